/*
 * Edits a customer record with contact, address, tax and POS fields, together with an account that
 * is created or updated on save. validateForSave fills empty free-text fields from their pickers.
 * checkBeforeSave then enforces phone uniqueness and length and, for customers on database version
 * 2, address and tax-number rules. nextBindIndex binds 24 slots after the base columns and calls
 * saveRecord to obtain the account GUID it binds last. The customer, supplier and both radios
 * drive the account balance type, the parent account returned by getParentGuid and where
 * onParentSelected stores a chosen parent. These settings live in static state shared through
 * SettingsStore and AccountSelection.
 */
package acc.db.accapp;

import acc.db.acclib.AddyEdit;
import acc.db.acclib.CostEdit;
import acc.db.acclib.PriceSpinner;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

public class CardCustomers extends AccountEditScreen {

    public static final int MODE_DEFAULT = 0;

    public ArbDBEditText passwordEdit;
    public ArbDBEditText phoneEdit2;
    public ArbDBEditText mobileEdit;
    public ArbDBEditText addressEdit2;
    public ArbDBEditText address2Edit;
    public ArbDBEditText latitudeEdit;
    public ArbDBEditText longitudeEdit;
    public ArbDBEditText emailEdit;
    public ArbDBEditText taxNumberEdit;
    public ArbDBEditText commercialRegistryEdit;
    public ArbDBEditText countryCodeEdit;
    public ArbDBEditText cityEdit;
    public ArbDBEditText streetNameEdit;
    public ArbDBEditText buildingNumberEdit;
    public ArbDBEditText postboxEdit;
    public CostEdit costEdit;
    public AddyEdit addyEdit;
    public AddyEdit addy2Edit;

    public CheckBox viewPosCheck;
    public CheckBox webCheck;
    public RadioButton bothRadio;
    public RadioButton customerRadio;
    public RadioButton supplierRadio;
    public LinearLayout fingerprintLayout;

    public PriceSpinner priceSpinner;
    public String joinDate;
    /**
     * Kept as a plain string, not a view. It is read from and bound to the Fingerprint column, and
     * fingerprintLayout is shown only while it is non-empty.
     */
    public String fingerprint = "";
    /**
     * Set from the "isSimpleCard" extra in startSetting. When true, the title changes and most
     * sections are hidden after the base setup.
     */
    public boolean simpleMode = false;

    /**
     * Points the card's primary account picker at getParentGuid. If the picker is still empty
     * afterwards and AccountUtils.helper.unitGuid is not the all-zero GUID, that unit GUID is used
     * instead. Does nothing when the picker is null, and logs any error under "Acc1069".
     */
    public static void updateParentAccount(CardCustomers customers)
    {
        try
        {
            if(customers.primaryAccountEdit != null)
            {
                customers.primaryAccountEdit.setGUID(customers.getParentGuid());
                if(!AccountUtils.helper.unitGuid.equals("00000000-0000-0000-0000-000000000000")
                        && customers.primaryAccountEdit.isEmptyGuid())
                {
                    customers.primaryAccountEdit.setGUID(AccountUtils.helper.unitGuid);
                }
            }
        }
        catch(Exception ex)
        {
            ArbGlobal.addError("Acc1069", ex);
        }
    }
    @Override
    public final boolean validateForSave()
    {
        try
        {

            // An empty free-text address takes the text of the selected address picker. A filled
            // text field is kept even when a picker value is set.
            if(addressEdit2.getStr().equals(""))
            {
                if(!addyEdit.isEmptyGuid())
                {
                    addressEdit2.setText(addyEdit.getStr());
                }
            }
            if(address2Edit.getStr().equals(""))
            {
                if(!addy2Edit.isEmptyGuid())
                    address2Edit.setText(addy2Edit.getStr());
            }
            // Copies the phone into an empty mobile field. For example, phone "12345" and a blank
            // mobile save as 12345 in both.
            String phone = phoneEdit2.getStr().trim();
            String mobile = mobileEdit.getStr().trim();
            if( !phone.equals("") && mobile.equals(""))
            {
                mobileEdit.setText(phone);
            }
            return super.validateForSave();
        }
        catch(Exception ex)
        {
            ArbGlobal.addError("Acc742", ex);
            return false;
        }
    }
    /**
     * Counts rows in tableName whose upper-cased fieldName equals the upper-cased value on a row
     * other than GUID, with filter ANDed on when non-empty. Returns true only for a count of 0.
     * Any exception, including a null value or filter, leaves the result false, so the value is
     * treated as repeated.
     */
    public static boolean isValueUnique(String tableName, String fieldName
            , String value, String GUID, String filter)
    {
        boolean result = false;
        try
        {
            // For example, fieldName "Phone", value "ab" and GUID g give " GUID <> 'g' and
            // upper(Phone) = 'AB' ", with the value first passed through
            // ArbGlobal.restoreCurrectSQL.
            String where = " GUID <> '" + GUID
                    + "' and upper(" + fieldName + ") = '" + ArbGlobal.restoreCurrectSQL(value.toUpperCase()) + "' ";
            if(!filter.equals(""))
                where += " and " + filter;
            int count = AppContext.getDb()
                    .getCount(tableName, where);
            result = count == 0;
        }
        catch(Exception ex)
        {
            ArbGlobal.addError("DB242", ex);
        }
        return result;
    }
    @Override
    public final boolean checkBeforeSave()
    {
        ArbGlobal.addMes("isBeforeTransactionSave:Customer");
        try
        {
            String phone = phoneEdit2.getStr().trim();
            String mobile = mobileEdit.getStr().trim();

            // Applies the same phone-to-mobile fallback as validateForSave, but only to the local
            // copy used for the checks below.
            if( !phone.equals("") && mobile.equals(""))
            {
                mobile = phone;
            }
            // Uniqueness checks use the current record GUID and extraFilter, and are skipped
            // entirely under remote access.
            if(!SettingsStore.isRemoteAccess && !phone.equals(""))
            {
                if(!isValueUnique(tableName, "Phone", phone, currentGuid, extraFilter))
                {
                    showMes(R.string.repeatedPhone);
                    return false;
                }
            }
            if(!SettingsStore.isRemoteAccess && !mobile.equals(""))
            {
                if(!isValueUnique(tableName, "Mobile", mobile, currentGuid, extraFilter))
                {
                    showMes(R.string.repeatedMobile);
                    return false;
                }
            }
            // A phoneLengthDef of 0 turns the length check off, and empty numbers always pass.
            // With a setting of 10, a 9-digit phone is rejected, and so is a mobile that is 9
            // digits or copied from such a phone.
            if(AccountSelection.phoneLengthDef!=0
                    && phone.length() != 0
                    && phone.length() != AccountSelection.phoneLengthDef)
            {
                showMes(R.string.phoneNumberNotValid);
                return false;
            }
            if(AccountSelection.phoneLengthDef!=0
                    && mobile.length() != 0
                    && mobile.length() != AccountSelection.phoneLengthDef)
            {
                showMes(R.string.mobileMustBeSameAsPhone);
                return false;
            }
            // These rules apply only to database version 2, only when the record is not
            // SettingsStore.cachedCustomerGUID, and only when the customer or both radio is
            // checked. Suppliers skip them.
            if(AccountUtils.getDbVersion() == 2
                    && !currentGuid.equals(SettingsStore.cachedCustomerGUID)
                    && (customerRadio.isChecked() || bothRadio.isChecked()))
            {
                // The default is written into the view, so "SA" is saved with the record.
                if(countryCodeEdit.getStr().equals(""))
                    countryCodeEdit.setStr("SA");
                if(!buildingNumberEdit.getStr().equals("")
                        && buildingNumberEdit.getStr().length() != 4)
                {
                    showMesDialog(R.string.buildingNumberLengthNeeded);
                    return false;
                }
                if(!postboxEdit.getStr().equals("")
                        && postboxEdit.getStr().length() != 5)
                {
                    showMesDialog(R.string.postBoxNeeded);
                    return false;
                }
                String taxNumber = taxNumberEdit.getStr().trim();
                if(!taxNumber.equals(""))
                {
                    // A non-empty tax number must be 15 characters that start and end with "3".
                    // For example, "300000000000003" passes, and "310000000000001" fails on its
                    // last character.
                    if(taxNumber.length() != 15
                            || !taxNumber.substring(0, 1).equals("3")
                            || !taxNumber.substring(taxNumber.length() - 1).equals("3"))
                    {
                        showMesDialog(R.string.taxNumberNotValid);
                        return false;
                    }
                }
                // Gathers every missing field as a separate line and shows them in one dialog, so
                // the user sees all gaps at once. A missing tax number appears here even though
                // the format check above skipped it.
                String notfills = "";
                if(taxNumberEdit.getStr().equals(""))
                    notfills += "\n" + getLang(R.string.taxNumberField);
                if(cityEdit.getStr().equals(""))
                    notfills += "\n" + getLang(R.string.city);
                if(streetNameEdit.getStr().equals(""))
                    notfills += "\n" + getLang(R.string.streetName);
                if(buildingNumberEdit.getStr().equals(""))
                    notfills += "\n" + getLang(R.string.buildingNumber);
                if(postboxEdit.getStr().equals(""))
                    notfills += "\n" + getLang(R.string.postBox);
                if(addyEdit.getStr().equals(""))
                    notfills += "\n" + getLang(R.string.address);
                if(!notfills.equals(""))
                {
                    showMesDialog(getLang(R.string.customersMustFillAddress) + notfills);
                    return false;
                }

            }
            return super.checkBeforeSave();
        }
        catch(Exception ex)
        {
            ArbGlobal.addError("Acc827", ex);
            return false;
        }
    }
    @Override
    public final void setNameText(String newName)
    {
        try
        {
            // Input that converts to a non-zero number is treated as a phone: it fills both phone
            // and mobile and leaves the name untouched. Input that converts to 0, such as "0",
            // goes into the name field.
            double phoneAsDouble = ArbConvert.StrToDouble(newName);

            TextView view;
            if(phoneAsDouble == 0)
            {
                view = nameEdit;
            }
            else
            {
                phoneEdit2.setText(newName);
                view = mobileEdit;
            }
            view.setText(newName);
        }
        catch(Exception ex)
        {
            ArbGlobal.addError("Acc746", ex);
        }
    }

    @Override
    public final void onPostSave(boolean addCycle, boolean closeCycle)
    {
        // In billing mode 15 with a license manager present, background task 13 receives the
        // record GUID and the trimmed name text after each save, before the base post-save
        // handling runs.
        if((AccountUtils.billingMode == 15)
                && (AppContext.licenseManager != null))
        {
            String newMobile = nameEdit.getStr().trim();
            new BackgroundTask4(AppContext.licenseManager, currentGuid, newMobile, 13).start();
        }
        super.onPostSave(addCycle, closeCycle);
    }

    @Override
    public final void onPreLoad()
    {
        // The secondary account GUID is captured before the dialog opens, so the OK handler uses
        // the value at that moment. The dialog cannot be dismissed without choosing a button.
        final String accountGuid = secondaryAccountEdit.getGUID();
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getLang(R.string.wantPutCustomerAlsoAsAccount));
        builder.setCancelable(false);
        builder.setPositiveButton(getLang(R.string.ok)
                , new ButtonClickHandler(this, accountGuid, 4));
        builder.setNegativeButton(getLang(R.string.no)
                , new DialogClickListener4(24));
        AlertDialog theAlert = builder.create();
        theAlert.show();
    }
    @Override
    public final void resetFields(boolean defaultOnly)
    {
        // Always passes true to the base, whatever defaultOnly is.
        super.resetFields(true);
        try
        {
            // Billing modes 7 and 11 force new records to the customer type. Other modes keep
            // whatever radio was last checked.
            if(AccountUtils.billingMode == 7
                    || AccountUtils.billingMode == 11)
            {
                bothRadio.setChecked(false);
                customerRadio.setChecked(true);
                supplierRadio.setChecked(false);
            }
            passwordEdit.setText("");
            phoneEdit2.setText("");
            mobileEdit.setText("");
            addressEdit2.setText("");
            address2Edit.setText("");
            latitudeEdit.setText("");
            longitudeEdit.setText("");
            emailEdit.setText("");
            taxNumberEdit.setText("");
            countryCodeEdit.setText("");
            cityEdit.setText("");
            streetNameEdit.setText("");
            buildingNumberEdit.setText("");
            postboxEdit.setText("");
            commercialRegistryEdit.setText("");
            // A new record's join date is today's date from AppContext, and its cost center is the
            // helper's default.
            joinDate = AppContext.getDateNow();
            costEdit.setGUID(AccountUtils.helper.defaultCostCenter);
            addyEdit.clear();
            addy2Edit.clear();

            fingerprint = "";
            viewPosCheck.setChecked(true);
            webCheck.setChecked(true);
            fingerprintLayout.setVisibility(View.GONE);
            priceSpinner.setSelection(0);
        }
        catch(Exception ex)
        {
            ArbGlobal.addError("Acc176", ex);
        }
    }
    @Override
    public final int nextBindIndex(ArbDbStatement statement, int bindIndex) throws Exception
    {
        // Slots follow the order of the columns in beforeLayout. Each TextBuilder call starts at
        // the index the previous one returned.
        int index = TextBuilder.bindString(passwordEdit, statement
                , bindIndex + 1, bindIndex, 2);
        index = TextBuilder.bindString(phoneEdit2, statement
                , index, bindIndex, 3);
        index = TextBuilder.bindString(mobileEdit, statement
                , index, bindIndex, 4);
        index = TextBuilder.bindString(addressEdit2, statement
                , index, bindIndex, 5);
        index = TextBuilder.bindString(address2Edit, statement
                , index, bindIndex, 6);
        index = TextBuilder.bindString(latitudeEdit, statement
                , index, bindIndex, 7);
        index = TextBuilder.bindString(longitudeEdit, statement
                , index, bindIndex, 8);
        // The fingerprint takes the slot returned after longitude. Email then resumes at the fixed
        // offset bindIndex + 9.
        statement.bindStr(index, fingerprint);
        index = TextBuilder.bindString(emailEdit, statement
                , bindIndex + 9, bindIndex, 10);
        index = TextBuilder.bindString(taxNumberEdit, statement
                , index, bindIndex, 11);
        index = TextBuilder.bindString(countryCodeEdit, statement
                , index, bindIndex, 12);
        index = TextBuilder.bindString(cityEdit, statement
                , index, bindIndex, 13);
        index = TextBuilder.bindString(streetNameEdit, statement
                , index, bindIndex, 14);
        index = TextBuilder.bindString(buildingNumberEdit, statement
                , index, bindIndex, 15);
        index = TextBuilder.bindString(postboxEdit, statement
                , index, bindIndex, 16);
        index = TextBuilder.bindString(commercialRegistryEdit, statement
                , index, bindIndex, 17);
        // The stored price is the spinner's index, the same value readExtraFields passes back to
        // setSelection.
        statement.bindInt(index, priceSpinner.getIndex());

        // The two check boxes restart at bindIndex + 18. The cost GUID goes in the slot they
        // return, and the remaining GUIDs and the join date use fixed offsets up to 23.
        index = TextBuilder.bindBool(viewPosCheck, statement
                , bindIndex + 18, bindIndex, 19);
        index = TextBuilder.bindBool(webCheck, statement
                , index, bindIndex, 20);
        statement.bindGuid(index, costEdit.getGUID());
        statement.bindGuid(bindIndex + 21, addyEdit.getGUID());
        statement.bindGuid(bindIndex + 22, addy2Edit.getGUID());
        statement.bindDate(bindIndex + 23, joinDate);

        // account balance type: 1 customer, 2 supplier, 0 both
        String accountGUID = saveRecord(customerRadio.isChecked() ? 1
                : supplierRadio.isChecked() ? 2
                : 0);
        // saveRecord runs during binding, so preparing this statement also saves the account. It
        // receives balance type 1 or 2 from the radios, or 0 when neither customer nor supplier is
        // checked.
        statement.bindGuid(bindIndex + 24, accountGUID);

        // 24 is the last slot used, and it is returned to the caller.
        return bindIndex + 24;
    }
    @Override
    public final void readExtraFields(ArbDbCursor cursor) throws Exception
    {
        // Base fields are read first, then the customer columns in the order beforeLayout
        // registered them.
        super.readExtraFields(cursor);
        passwordEdit.setText(cursor.getStr("Password"));
        phoneEdit2.setText(cursor.getStr("Phone"));
        mobileEdit.setText(cursor.getStr("Mobile"));
        addressEdit2.setText(cursor.getStr("Address"));
        address2Edit.setText(cursor.getStr("Address2"));
        latitudeEdit.setText(cursor.getStr("Latitude"));
        longitudeEdit.setText(cursor.getStr("Longitude"));
        fingerprint = cursor.getStr("Fingerprint");
        emailEdit.setText(cursor.getStr("Email"));
        taxNumberEdit.setText(cursor.getStr("TaxNumber"));
        countryCodeEdit.setText(cursor.getStr("CountryCode"));
        cityEdit.setText(cursor.getStr("City"));
        streetNameEdit.setText(cursor.getStr("StreetName"));
        buildingNumberEdit.setText(cursor.getStr("BuildingNumber"));
        postboxEdit.setText(cursor.getStr("Postbox"));
        commercialRegistryEdit.setText(cursor.getStr("CommercialRegistry"));

        priceSpinner.setSelection(cursor.getInt("DefPrice"));
        viewPosCheck.setChecked(cursor.getBool("IsViewPos"));
        webCheck.setChecked(cursor.getBool("IsWeb"));
        costEdit.setGUID(cursor.getGuid("CostGUID"));
        addyEdit.setGUID(cursor.getGuid("AddyGUID"));
        addy2Edit.setGUID(cursor.getGuid("Addy2GUID"));
        joinDate = cursor.getDate("DateJoin");

        String accountGUID = cursor.getGuid("AccountGUID");
        // Radios are set from the linked account's TypeBalance. A missing account row defaults to
        // 0 and checks "both", while an all-zero AccountGUID leaves the radios as they were.
        if(!accountGUID.equals("00000000-0000-0000-0000-000000000000"))
        {
            int supCus = AppContext.getDb().getValueInt("Accounts"
                    , "TypeBalance", "GUID = '" + accountGUID + "'", 0);
            bothRadio.setChecked(supCus == 0);
            customerRadio.setChecked(supCus == 1);
            supplierRadio.setChecked(supCus == 2);
        }
        if(fingerprint.equals(""))
            fingerprintLayout.setVisibility(View.GONE);
        else
            fingerprintLayout.setVisibility(View.VISIBLE);
    }
    @Override
    public final void initLayout()
    {
        setContentView(R.layout.card_customers);
        startSetting();
    }
    @Override
    public final void beforeLayout()
    {
        addExtraField("Password");
        addExtraField("Phone");
        addExtraField("Mobile");
        addExtraField("Address");
        addExtraField("Address2");
        addExtraField("Latitude");
        addExtraField("Longitude");
        addExtraField("Fingerprint");
        addExtraField("Email");
        addExtraField("TaxNumber");
        addExtraField("CountryCode");
        addExtraField("City");
        addExtraField("StreetName");
        addExtraField("BuildingNumber");
        addExtraField("Postbox");
        addExtraField("CommercialRegistry");
        addExtraField("DefPrice");
        addExtraField("IsViewPos");
        addExtraField("IsWeb");
        addExtraField("CostGUID");
        addExtraField("AddyGUID");
        addExtraField("Addy2GUID");
        addExtraField("DateJoin");
        addExtraField("AccountGUID");
    }
    @Override
    public final String getCostCenterGuid()
    {
        return costEdit.getGUID();
    }

    @Override
    public final String getParentGuid()
    {
        // The customer radio gives the unit GUID, or SettingsStore.defaultUserGUID when the unit
        // GUID is all zeros. The supplier radio gives parentSupplierDef, and any other state gives
        // parentCustomerSupplierDef.
        return (customerRadio.isChecked())
                ? (AccountUtils.helper.unitGuid.equals("00000000-0000-0000-0000-000000000000")
                    ? SettingsStore.defaultUserGUID
                    : AccountUtils.helper.unitGuid)
                : (supplierRadio.isChecked())
                    ? AccountSelection.parentSupplierDef
                    : AccountSelection.parentCustomerSupplierDef;
    }

    @Override
    public final void onParentSelected(String selectedGUID)
    {
        // An all-zero selection is ignored, so a cleared picker never overwrites the stored
        // defaults.
        if(selectedGUID.equals("00000000-0000-0000-0000-000000000000"))
            return;
        String tagName = "";
        // The combined default is saved per user through saveOptionForUser. Customer and supplier
        // defaults go through setStr. The customer choice updates SettingsStore.defaultUserGUID,
        // which getParentGuid reads when no unit GUID is set.
        if (bothRadio.isChecked()) {
            tagName = "parentCustomerSupplierDef";
            AccountSelection.parentCustomerSupplierDef = selectedGUID;
            SettingsStore.saveOptionForUser(tagName, selectedGUID);
        }
        else {
            if (customerRadio.isChecked()) {
                tagName = "parentCustomerDef";
                SettingsStore.defaultUserGUID = selectedGUID;
            }
            else {
                tagName = "parentSupplierDef";
                AccountSelection.parentSupplierDef = selectedGUID;
            }
            SettingsStore.setStr(tagName, selectedGUID);
        }
    }



    @Override
    public final void startSetting()
    {
        // Read before anything else because it chooses the title and, at the end, which sections
        // stay visible.
        simpleMode = getExtrasBool("isSimpleCard");
        titleText = AppContext.getLang(simpleMode ? R.string.customerCompact
                : R.string.Card);

        tableName = "Customers";
        hasPhoto = true;
        hasBarcode = true;
        autoCode = true;
        addLinkedTable("Pos");
        addLinkedTable("Bills", "CustGUID");
        // Phone and Mobile are handed to the base through holdFilter1 and holdFilter2.
        holdFilter1 = "Phone";
        holdFilter2 = "Mobile";
        loadPermissions("card_customers", true, false);

        bothRadio = (RadioButton) findViewById(R.id.customerSupplier);
        customerRadio = (RadioButton) findViewById(R.id.customerRadio);
        supplierRadio = (RadioButton) findViewById(R.id.supplierRadio);

        passwordEdit = (ArbDBEditText) findViewById(R.id.passwordEdit);
        phoneEdit2 = (ArbDBEditText) findViewById(R.id.phoneEdit2);
        mobileEdit = (ArbDBEditText) findViewById(R.id.mobileEdit2);
        addressEdit2 = (ArbDBEditText) findViewById(R.id.addressEdit2);
        address2Edit = (ArbDBEditText) findViewById(R.id.address2Edit);
        latitudeEdit = (ArbDBEditText) findViewById(R.id.latitudeEdit2);
        longitudeEdit = (ArbDBEditText) findViewById(R.id.longitudeEdit2);
        emailEdit = (ArbDBEditText) findViewById(R.id.emailEdit2);
        taxNumberEdit = (ArbDBEditText) findViewById(R.id.taxNumberEdit);
        countryCodeEdit = (ArbDBEditText) findViewById(R.id.countryCodeEdit);
        cityEdit = (ArbDBEditText) findViewById(R.id.cityEdit);
        streetNameEdit = (ArbDBEditText) findViewById(R.id.streetNameEdit);
        buildingNumberEdit = (ArbDBEditText) findViewById(R.id.buildingNumberEdit);
        postboxEdit = (ArbDBEditText) findViewById(R.id.postboxEdit);
        commercialRegistryEdit = (ArbDBEditText) findViewById(R.id.commercialRegistryEdit);

        viewPosCheck = (CheckBox) findViewById(R.id.viewPermission2);
        webCheck = (CheckBox) findViewById(R.id.viewWeb2);
        ((ImageView) findViewById(R.id.map_view_icon)).setOnClickListener(
                new CustomerClickListener(this, 1));

        ((ImageView) findViewById(R.id.calc_distance_icon)).setOnClickListener(
                new CustomerClickListener(this, 2));

        bothRadio.setOnCheckedChangeListener(new CheckChangeHandler(this, 0));
        customerRadio.setOnCheckedChangeListener(new CheckChangeHandler(this, 1));
        supplierRadio.setOnCheckedChangeListener(new CheckChangeHandler(this, 2));

        findViewById(R.id.usersLayout).setVisibility(View.GONE);

        // When account mode is off, the parent account row is hidden here. The simple card hides
        // it again below regardless of mode.
        if(!SettingsStore.isAccountEnabledMode())
        {
            View v = findViewById(R.id.accountParentRow);
            v.setVisibility(View.GONE);
        }

        priceSpinner = (PriceSpinner) findViewById(R.id.priceSpinner);
        priceSpinner.populate(this, false);

        costEdit = (CostEdit) findViewById(R.id.costEdit);
        costEdit.labelView = (TextView) findViewById(R.id.costLabel);
        costEdit.loadCosts(this);

        addyEdit = (AddyEdit) findViewById(R.id.addyEdit);
        addyEdit.labelView = (TextView) findViewById(R.id.addyLabel);
        addyEdit.loadAddresses(this);

        addy2Edit = (AddyEdit) findViewById(R.id.addy2Edit);
        addy2Edit.labelView = (TextView) findViewById(R.id.addy2Label);
        addy2Edit.loadAddresses(this);

        Button openDetails = (Button) findViewById(R.id.openDetails);
        openDetails.setOnClickListener(new CustomerClickListener(this, 0));

        fingerprintLayout = (LinearLayout) findViewById(R.id.fingerprintLayout);

        pendingLoad = true;
        // The tax section is shown for business mode, while the separate tax block is hidden when
        // taxes are off. The simple card later hides both.
        if(SettingsStore.isBusinessEnabled())
        {
            findViewById(R.id.taxLayout).setVisibility(View.VISIBLE);
        }
        if(!SettingsStore.isShowTaxes)
        {
            findViewById(R.id.proTaxLayout).setVisibility(View.GONE);

        }
        // Mode 11 preselects the customer type at setup, and resetFields also keeps it for new
        // records. With a unit GUID set, modes 7 and 11 also hide the combined account section.
        if(AccountUtils.billingMode == 11)
            customerRadio.setChecked(true);
        int billingModeCard = AccountUtils.billingMode;
        if((billingModeCard == 7 || billingModeCard == 11)
                && !AccountUtils.helper.unitGuid.equals("00000000-0000-0000-0000-000000000000"))
        {
            findViewById(R.id.combinedAccountLayout).setVisibility(View.GONE);
        }
        if(AccountUtils.billingMode == 15)
        {
            findViewById(R.id.cardCustomerLayout).setVisibility(View.GONE);
        }

        super.startSetting();
        // allowNameRepeat is assigned after the base setup. Repeated names are allowed by the
        // customer setting or when fingerprints are enabled.
        allowNameRepeat = AccountSelection.isAllowCustNameRepeat
                || SettingsStore.isFingerprintEnabled;

        // the compact card hides every extended section
        if(simpleMode) {

            // Runs after the base setup and all the visibility logic above, so these sections end
            // hidden even where an earlier check, such as business mode for taxLayout, made them
            // visible.
            findViewById(R.id.proTaxLayout).setVisibility(View.GONE);
            findViewById(R.id.record_first_group_layout).setVisibility(View.GONE);
            findViewById(R.id.card_customers_start_setting_12).setVisibility(View.GONE);
            findViewById(R.id.card_customers_start_setting).setVisibility(View.GONE);
            findViewById(R.id.card_customers_start_setting_2).setVisibility(View.GONE);
            findViewById(R.id.card_customers_start_setting_9).setVisibility(View.GONE);
            findViewById(R.id.card_customers_start_setting_8).setVisibility(View.GONE);
            findViewById(R.id.card_customers_start_setting_15).setVisibility(View.GONE);
            findViewById(R.id.card_customers_start_setting_6).setVisibility(View.GONE);
            findViewById(R.id.card_customers_start_setting_4).setVisibility(View.GONE);
            findViewById(R.id.card_customers_start_setting_14).setVisibility(View.GONE);
            findViewById(R.id.card_customers_start_setting_3).setVisibility(View.GONE);
            findViewById(R.id.layoutPreviousBalance).setVisibility(View.GONE);
            findViewById(R.id.card_customers_start_setting_5).setVisibility(View.GONE);
            findViewById(R.id.card_customers_start_setting_13).setVisibility(View.GONE);
            findViewById(R.id.card_customers_start_setting_7).setVisibility(View.GONE);
            findViewById(R.id.taxLayout).setVisibility(View.GONE);
            findViewById(R.id.combinedAccountLayout).setVisibility(View.GONE);
            findViewById(R.id.card_customers_start_setting_11).setVisibility(View.GONE);
            findViewById(R.id.accountParentRow).setVisibility(View.GONE);
            findViewById(R.id.card_customers_start_setting_10).setVisibility(View.GONE);
            findViewById(R.id.record_portrait_hidden_layout).setVisibility(View.GONE);
            findViewById(R.id.layoutFavorites).setVisibility(View.GONE);
            findViewById(R.id.record_modify_layout).setVisibility(View.GONE);
            findViewById(R.id.cardCustomerLayout).setVisibility(View.GONE);
            findViewById(R.id.base_record_activity_start_setting_3).setVisibility(View.GONE);
            findViewById(R.id.record_edit_layout).setVisibility(View.GONE);

        }
    }
}
