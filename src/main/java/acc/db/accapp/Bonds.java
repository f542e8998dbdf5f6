/*
 * Runs the screen for one bond pattern. onCreate reads the BondsPatterns row named by the
 * "PatternsGUID" extra into settings. It then turns features off according to the SettingsStore
 * and VAT checks, and startSetting builds the Bonds table filters before the base setup runs.
 * loadRecordById reads one Bonds row and its EntryBondsItems lines, then passes the header cursor
 * to the UI thread. defaultAccountGuid holds the pattern GUID used by every query and filter, and
 * defaultCustomerGuid holds the entry GUID that showEntryNumber stores and clickOrigin later
 * opens.
 */
package acc.db.accapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

public class Bonds extends BasePatternActivity {
    public static final int DEFAULT_TYPE = 0;

    /**
     * Doubles each single quote so the value can sit inside a quoted SQL literal, e.g. ab'c
     * becomes ab''c. A null value returns null.
     */
    private static String quoteText(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Stores the GUID in defaultCustomerGuid before any check, so clickOrigin sees it even when
     * the origin view ends up hidden. The label and origin view are shown only for a positive
     * number and the "entry_bonds" view right.
     */
    public final void showEntryNumber(int number, String guid) {
        try {


            boolean isSetVisibility = false;

            defaultCustomerGuid = guid;

            // clearForm passes -1 and onAfterAdd passes 0, so both take the hide branch.
            if(number > 0) {
                //---
                if (AccountUtils.hasViewId("entry_bonds")) {
                    findViewById(R.id.txt_origin).setVisibility(View.VISIBLE);
                    //---
                    entryNumberView.setText(getLang(R.string.str_entry_2) + ": " + Integer.toString(number));
                    entryNumberView.setVisibility(View.VISIBLE);
                } else {
                    isSetVisibility = true;
                }
            }else {
                isSetVisibility = true;
            }
            //---
            if (isSetVisibility) {
                findViewById(R.id.txt_origin).setVisibility(View.GONE);
            }
        }catch (Exception ex) {
            ArbGlobal.addError("Acc475", ex);
        }
    }
    //---


    @Override
    public final void clearForm() {
        super.clearForm();
        // -1 hides the origin view, and changeBalance then gets the same GUID.
        showEntryNumber(-1, "00000000-0000-0000-0000-000000000000");
        changeBalance("00000000-0000-0000-0000-000000000000");
    }

    //---
    @Override
	public final String getReportFile(boolean isGroup) {
        // A pattern Type of 1 switches the base name from "Bond" to "BondSmart".
        // appendReportSuffix then combines that name with the selected index and the A4 flag.
        int selectedIndex = SettingsStore.getSelectedIndex(isGroup);
        boolean useAlternativeLanguage = AppContext.isA4Print();
        String  reportFileName = "Bond";
        if(settings.type == 1) {
            reportFileName = "BondSmart";
        }
        return AccountUtils.appendReportSuffix(selectedIndex, reportFileName, useAlternativeLanguage);
    }

    //---
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate. loadExtras is called explicitly as the last step here, after
        // the layout, settings and views are in place.
        loadExtrasOnStart = false;
        //---
        super.onCreate(savedInstanceState);
        try {
            if (isScreenLandscape()) {
                setContentView(R.layout.acc_bonds_landscape);
            } else {
                setContentView(R.layout.acc_bonds_portrate);
            }
            //---
            defaultAccountGuid = getExtrasGUID("PatternsGUID");

            // The pattern GUID goes through quoteText before it is placed in the literal.
            String queryText = " select * from BondsPatterns where GUID = '" + quoteText(defaultAccountGuid) + "' ";
            //---
            ArbDbCursor cursor = null;
            try {
                cursor = AppContext.getDb().rawQuery(queryText);
                cursor.moveToFirst();
                // If no pattern row matches, the screen closes through errorSettingClose and the
                // method returns. The finally block still closes the cursor.
                if (!cursor.isAfterLast()) {
                    //---
                    settings.name = cursor.getStr(AppContext.getNameField());
                    settings.isFieldDebit = cursor.getBool("IsFieldDebit");
                    settings.isFieldCredit = cursor.getBool("IsFieldCredit");
                    settings.isFieldNotes = cursor.getBool("IsFieldNotes");
                    settings.isCostCenter = cursor.getBool("IsCostCenter");
                    settings.isCostAccBoth = cursor.getBool("IsCostAccBoth");
                    settings.isFieldVatValue = cursor.getBool("IsFieldVATValue");
                    settings.isFieldVatRate = cursor.getBool("IsFieldVATRate");
                    settings.isCalVat = cursor.getBool("IsCalVAT");
                    settings.isReadOnlyVat = cursor.getBool("IsReadOnlyVAT");
                    settings.defVatAccGuid = cursor.getGuid("DefVatAccGUID");
                    settings.isShowNumberRegester = cursor.getBool("IsShowNumberRegester");
                    settings.isFieldCurrency = cursor.getBool("IsFieldCurrency");
                    settings.isFieldTie = cursor.getBool("IsFieldTie");
                    cursor.getBool("IsFieldEquivalent");
                    settings.isEntryEachItem = cursor.getBool("IsEntryEachItem");
                    settings.isMandatoryNumberRegester = cursor.getBool("IsMandatoryNumberRegester");
                    settings.isForceCostCenter = cursor.getBool("IsForceCostCenter");
                    settings.isAllowModifiedDate = cursor.getBool("IsAllowModifiedDate");
                    cursor.getBool("IsAllowModifiedTime");
                    settings.isAutoPostingAccounts = cursor.getBool("IsAutoPostingAccounts");
                    settings.isDeleteFinal = cursor.getBool("IsDeleteFinal");
                    settings.isNotChangeAccount = cursor.getBool("IsNotChangeAccount");
                    settings.isShowAccInfo = cursor.getBool("isShowAccInfo");
                    settings.defCostGuid = cursor.getGuid("DefCostGUID");
                    settings.defAccGuid = cursor.getGuid("DefAccGUID");
                    settings.defAccFaceGuid = cursor.getGuid("DefAccFaceGUID");
                    // Read later by getReportFile to pick the report name.
                    settings.type = cursor.getInt("Type");
                    //---
                    settings.isShowUserOnlyBonds = cursor.getBool("IsShowUserOnlyBonds");
                    //---
                    settings.color1 = AppContext.toDisplayColor(cursor.getColor("Color1"));
                    settings.color2 = AppContext.toDisplayColor(cursor.getColor("Color2"));
                    //---
                } else {
                    errorSettingClose();
                    return;
                }
            }finally {
                if (cursor != null) {
                    cursor.close();
                }
            }//---
            //---
            if(!SettingsStore.isPrintDemoAllowed()) {
                // Final delete is forced off when print demo is not allowed. The result is copied
                // into deleteFinal further down.
                settings.isDeleteFinal = false;
            }
            //---

            if (!settings.defAccFaceGuid.equals("00000000-0000-0000-0000-000000000000")
                    && AppContext.getDb().getCount("Accounts", "ParentGuid = '" + settings.defAccFaceGuid + "'") > 0) {
                // Parent filtering is turned on only when the default face account GUID is not the
                // all-zero GUID and at least one account has it as ParentGuid.
                filterByParent = true;
            }


            //---
            if(settings.defVatAccGuid.equals("00000000-0000-0000-0000-000000000000")) {
                // When the default VAT account GUID is the all-zero GUID, VAT value, VAT rate and
                // VAT calculation are all turned off together.
                settings.isFieldVatValue = false;
                settings.isFieldVatRate = false;
                settings.isCalVat = false;
            }
            //---
            if (!SettingsStore.isDemoMode) {
                // The currency and tie fields stay enabled only in demo mode.
                settings.isFieldCurrency = false;
                settings.isFieldTie = false;
            }
            //---
            if(!SettingsStore.isBusinessEnabled()) {
                // The cost center field stays enabled only when business features are enabled.
                settings.isCostCenter = false;
            }

            // The title comes from the pattern name and is set before startSetting runs.
            titleText = settings.name;
            //---
            startSetting();
            //---
            if (!isSimpleMode) {
                // startSetting sets isSimpleMode to false just before calling the base version. A
                // click on this button sends code 0 to BondsClickListener, and a long click sends
                // 10 to LongClickHandler4.
                ArbDbButton btn = (ArbDbButton) findViewById(R.id.btn_from);
                btn.setOnClickListener(new BondsClickListener(this, 0));
                btn.setOnLongClickListener(new LongClickHandler4(this, 10));
                btn.loadIcon(R.drawable.eye);
            }
            //---
            deleteFinal = settings.isDeleteFinal;
            //---
            setLayoutColorAndLang();
            //---
            gravityLayoutView(R.id.view_number);
            gravityLayoutView(R.id.view_registar);
            //---
            if (getEditPermission() == 1) {
                // An edit permission of 1 hides the notes view.
                findViewById(R.id.view_notes).setVisibility(View.GONE);
            }
            //---
            ImageView refreshButton = (ImageView) findViewById(R.id.btn_refresh);
            refreshButton.setImageResource(R.drawable.refresh);
            // This button uses the same listener class as the from button, but with code 1.
            refreshButton.setOnClickListener(new BondsClickListener(this, 1));
            //---
            if (!SettingsStore.isSyncRunning&&
                    (AccountUtils.hasAddId(defaultAccountGuid) || AccountUtils.hasModifiedId(defaultAccountGuid))
                    &&(AccountUtils.billingMode!= 10)) {
                //---
            } else {
                // Advanced search is hidden if a sync is running, or if the pattern has neither
                // add nor modify rights, or if billingMode is 10.
                findViewById(R.id.view_adv_search).setVisibility(View.GONE);
            }
            //---
            loadExtras();
        } catch (Exception ex) {
            // Any failure during setup is logged under "Acc211" and the screen is closed.
            ArbGlobal.addError("Acc211", ex);
            errorSettingClose();
        }
    }

    @Override
    public final void onAfterAdd() {
        super.onAfterAdd();
        // 0 is not positive, so the origin view is hidden after a record is added.
        showEntryNumber(0, "00000000-0000-0000-0000-000000000000");
    }

    @Override
    public final void startSetting() {
        // Both filters limit rows to the current pattern. extraFilter also drops recycle-bin rows,
        // and it adds an EditorGUID match for the current user when IsShowUserOnlyBonds is set and
        // allBranches is false.
        tableName = "Bonds";
        secondaryFilter = " (BondsPatternsGUID = '" + quoteText(defaultAccountGuid) + "') ";
        extraFilter     = " (BondsPatternsGUID = '" + quoteText(defaultAccountGuid) + "') and (IsRecycleBin = 0) ";

        //---
        if (settings.isShowUserOnlyBonds && !AccountUtils.allBranches)
            extraFilter += " and (EditorGUID = '" + AppContext.userGuid + "') ";
        //---
        isSimpleMode = false;
        // Permissions are loaded for this pattern GUID before the base startSetting runs.
        loadPermissions(defaultAccountGuid, true, false);
        //---
        super.startSetting();
    }

    @Override
    public final void loadRecordById(int id, String guid) throws Exception {
        // The base load runs first. lastItemIndex is then reset to -1 so no line item counts as
        // selected for the new record.
        super.loadRecordById(id, guid);
        //---
        lastItemIndex   = -1;
        //---

        String  queryText = TextBuilder.concat2(
                " select" +
                        " GUID, EntryGUID, Number, Date, CurrencyGUID, CurrencyVal, Notes," +
                        " SecurityID, IsRecycleBin, ModifiedDate, UserGUID, AccountGUID," +
                        " NumberRegester, IsImport, " +
                        " (select Number from EntryBonds where EntryBonds.GUID = Bonds.EntryGUID) as EntryNum " +
                        " from Bonds ",
                TextBuilder.concat3(" where GUID = '", guid, "'"));
        //---
        ArbDbCursor cursor = AppContext.getDb().rawQuery(queryText);
        //---
        cursor.moveToFirst();
        // The EntryNum subquery fetches the Number of the linked EntryBonds row alongside the bond
        // header.
        if (!cursor.isAfterLast()) {
            readRecordInfo(cursor);
            //---
            String headGuid     = cursor.getGuid("EntryGUID");
            // The item query excludes lines whose AccountGUID equals the header account. Only the
            // other side of the entry shows as items, ordered by line Number, with cost, tax price
            // and tax type defaulting to empty or 0 through Coalesce when there is no match.
            String headAccGuid  = cursor.getGuid("AccountGUID");
            //---
            queryText = " select it.Number as Number, it.GUID as GUID, it.ParentVatGUID, it.AccountGUID as AccountGUID, Accounts.Code as AccountCode, Accounts."
                    + AppContext.getNameField() + " as AccountName, Currency.Code as CurrencyCode, Currency." + AppContext.getNameField()
                    + " as CurrencyName, Coalesce(Cost.Code, '') as CostCode, Coalesce(Cost." + AppContext.getNameField()
                    + ", '') as CostName, it.Debit as Debit, it.Credit as Credit, it.CostGUID, it.CurrencyGUID, it.CurrencyVal, it.Notes as Notes  , Accounts.Type as AccType, Accounts.TaxGUID  , Coalesce(Taxes.Price, 0) as TaxPrice  , Coalesce(Taxes.Type, 0) as TaxType  from EntryBondsItems as it  inner join Accounts on Accounts.GUID = it.AccountGUID  inner join Currency on Currency.GUID = it.CurrencyGUID  left join Taxes on Taxes.GUID = Accounts.TaxGUID  left join Cost on Cost.GUID = it.CostGUID  where it.ParentGUID = '"
                    + headGuid + "' and it.AccountGUID <> '" + headAccGuid + "' order by it.Number ";
            //---
            itemsAdapter.cursor = AppContext.getDb().rawQuery(queryText);
            // itemsAdapter.cursor is assigned first, so CursorUiTask (code 14) works on the UI
            // thread with both the header cursor and the items cursor ready.
            runOnUiThread(new CursorUiTask(this, cursor, 14));
        }
    }
    //---
    public void clickOrigin(View v) {
        try {
            // EntryBonds opens only when the stored entry GUID differs from the all-zero GUID and
            // the user has the "entry_bonds" view right. The GUID is passed under the "GUID"
            // extra.
            if (!defaultCustomerGuid.equals("00000000-0000-0000-0000-000000000000")
                    && AccountUtils.hasViewId("entry_bonds")) {
                //---
                Intent intent = new Intent(Bonds.this, EntryBonds.class);
                intent.putExtra("GUID", defaultCustomerGuid);
                startActivity(intent);
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc529", e);
        }
    }
}
