/*
 * Edits one row of the Materials table as an Android card screen built on EditableRecordActivity.
 * startSetting finds and configures the views, hides controls by access level, billing mode and
 * settings, and builds the tabs. beforeLayout lists the extra columns, readExtraFields copies a
 * loaded row into the views, and nextBindIndex binds the views back into a statement at offsets
 * that follow that same list. Before a save, checkBeforeSave checks the barcodes and
 * validateForSave checks the group, tax and unit rules. The unitUpdating flag keeps the five
 * default-unit radio buttons exclusive, and loadingData controls whether resetFields asks the
 * server for a new code.
 */
package acc.db.accapp;

import acc.db.acclib.GroupsEdit;
import acc.db.acclib.MaterialTypeSpinner;
import acc.db.acclib.PartsEdit;
import acc.db.acclib.PricesEdit;
import acc.db.acclib.TaxesEdit;
import acc.db.tasks.TaskRunner;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbGlobal;

import java.sql.SQLException;

public class CardMaterials  extends EditableRecordActivity {


    /**
     * Unit index passed to setDefaultUnit on reset. Index 0 selects defaultUnitRadio, and 1 to 4
     * select unit2Radio to unit5Radio, the same numbering that nextBindIndex stores as DefUnit.
     */
    public static final int DEFAULT_UNIT = 0;
    /**
     * Starts with the initial all-zero value and is replaced in startSetting only in restricted
     * mode when exactly one visible tax exists. resetFields copies it into taxEdit only when it
     * differs from that initial value, so new records start with that single tax.
     */
    public String taxGuid = "00000000-0000-0000-0000-000000000000";
    /**
     * barcode1Edit and barcode1Field both show the Barcode column and both receive a scan with
     * request code 10. Only barcode1Edit is bound when saving, which is why validateForSave copies
     * barcode1Field into it below access level 2.
     */
    public ArbDbBarcodeEdit barcode4Edit
            ,barcode5Edit
            ,barcode3Edit
            ,barcode2Edit
            ,barcode1Edit
            ,barcode1Field;
    /**
     * Each check box is read from and written to one Is* column. resetFields clears expireCheck
     * and serialCheck but checks webCheck, viewPosCheck and viewWaitersCheck, so a new material
     * starts visible on the web, POS and waiter views.
     */
    public CheckBox expireCheck
            ,priceFromDetailCheck
            ,assembleCheck
            ,webCheck
            ,viewPosCheck
            ,viewWaitersCheck
            ,serialCheck;

    public PartsEdit partEdit;
    public GroupsEdit groupEdit;
    public PricesEdit priceEdit;
    /**
     * Each price kind has five fields, one per unit: the field without a number belongs to the
     * base unit and fields 2 to 5 to Unit2 to Unit5. Fields 2 to 5 are hidden when the access
     * level is below their number.
     */
    public ArbDBEditText
            unit2Factor,
            unit3Factor,
            unit4Factor,
            unit5Factor,
            unitName,
            unit2Name,
            unit3Name,
            unit4Name,
            unit5Name,
            wholesalePrice,
            wholesalePrice2,
            wholesalePrice3,
            wholesalePrice4,
            wholesalePrice5,
            wholesaleHalfPrice,
            wholesaleHalfPrice2,
            wholesaleHalfPrice3,
            wholesaleHalfPrice4,
            wholesaleHalfPrice5,
            distributorPrice,
            distributorPrice2,
            distributorPrice3,
            distributorPrice4,
            distributorPrice5,
            exportPrice,
            exportPrice2,
            exportPrice3,
            exportPrice4,
            exportPrice5,
            mafraqPrice,
            mafraqPrice2,
            mafraqPrice3,
            mafraqPrice4,
            mafraqPrice5,
            consumerPrice,
            consumerPrice2,
            consumerPrice3,
            consumerPrice4,
            consumerPrice5,
            lastPrice,
            lastPrice2,
            lastPrice3,
            lastPrice4,
            lastPrice5,
            offerPrice,
            offerPrice2,
            offerPrice3,
            offerPrice4,
            offerPrice5,
            quantity,
            extraPrice,
            factoryName,
            weight,
            sizeName,
            incQuantity,
            formName;

    /**
     * Bound as CurrencyGUID. nextBindIndex replaces the initial all-zero value with the default
     * currency before binding, and resetFields puts it back for each new record.
     */
    public String currencyGuid = "00000000-0000-0000-0000-000000000000";
    /**
     * Exchange values bound as CurrencyVal and LastCurrencyVal. They are set to 1 on reset and
     * whenever the default currency is filled in, and otherwise keep the values read from the
     * loaded row.
     */
    public double currencyValue = 1, lastCurrencyValue = 1;
    public MaterialTypeSpinner typeSpinner;
    public TaxesEdit taxEdit;
    public RadioButton unit2Radio,unit3Radio,unit4Radio,unit5Radio,defaultUnitRadio;
    public ListView resultList;
    public AssembleMaterialsAdapter listAdapter;
    /**
     * True while code is setting the unit radio buttons itself. checkDefaultUnit returns at once
     * while it is set, so the setChecked calls made during an update do not start a second update
     * from inside the radio listeners.
     */
    public boolean unitUpdating = false;
    /**
     * Stays true between loads. readExtraFields and loadRecordById set it to false while they run,
     * and resetFields requests an automatic code only while it is true.
     */
    public boolean loadingData = true;

    // Called when one of the unit radio buttons is checked; ignored while the radios are being updated
    public static void checkDefaultUnit(CardMaterials materials, int unitNum) {
        try {
            // Each setChecked below can fire a radio listener again. The flag makes those nested
            // calls return here instead of clearing the radios a second time.
            if (!materials.unitUpdating) {
                materials.unitUpdating = true;
                materials.defaultUnitRadio.setChecked(false);
                materials.unit2Radio.setChecked(false);
                materials.unit3Radio.setChecked(false);
                materials.unit4Radio.setChecked(false);
                materials.unit5Radio.setChecked(false);

                // Unit numbers are shifted by one against the radio names: unitNum 1 checks
                // unit2Radio and unitNum 4 checks unit5Radio. Any other value, including 0 or a
                // negative number, checks the default radio.
                switch (unitNum) {
                    case 4:
                        materials.unit5Radio.setChecked(true);
                        break;
                    case 3:
                        materials.unit4Radio.setChecked(true);
                        break;
                    case 2:
                        materials.unit3Radio.setChecked(true);
                        break;
                    case 1:
                        materials.unit2Radio.setChecked(true);
                        break;
                    default:
                        materials.defaultUnitRadio.setChecked(true);
                        break;
                }

                // Set back only after the switch, so every listener call made during the update
                // sees the flag set.
                materials.unitUpdating = false;
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc538", e);
        }
    }

    // Assembled materials are shown with a different color in the list
    @Override
    public final String extraSelectColumns() {
        // Adds a computed Color column to the list query: rows with IsAssemble = 1 get 65535 and
        // all other rows get -1.
        return " , case IsAssemble      when 1 then 65535      else -1    end as Color ";
    }

    @Override
    public void startSetting() {
        // Table name, permissions and flags are set before super.startSetting runs at the end of
        // this method.
        titleText = getLang(R.string.mf_menu_material);
        tableName = "Materials";
        loadPermissions("card_materials", false, false);

        // The five barcode columns are given as holdFilter1 to holdFilter5, in the same order as
        // the barcode fields.
        holdFilter1 = "Barcode";
        holdFilter2 = "Barcode2";
        holdFilter3 = "Barcode3";
        holdFilter4 = "Barcode4";
        holdFilter5 = "Barcode5";

        hasBarcode = true;
        showSecondGroup = false;
        // PosItems, BillItems and AssembleMaterial are registered as linked tables. The first two
        // are also the tables that readExtraFields counts when it decides whether a unit factor
        // may still be edited.
        addLinkedTable("PosItems");
        addLinkedTable("BillItems");
        addLinkedTable("AssembleMaterial");
        hasOrdColumn = true;
        autoCode = true;
        hasColor = true;

        unitName = (ArbDBEditText) findViewById(R.id.unity_edt);
        unit2Name = (ArbDBEditText) findViewById(R.id.unit2_edt);
        unit3Name = (ArbDBEditText) findViewById(R.id.unit3_edt);
        unit4Name = (ArbDBEditText) findViewById(R.id.unit4_edt);
        unit5Name = (ArbDBEditText) findViewById(R.id.unit5_edt);

        unit2Factor = (ArbDBEditText) findViewById(R.id.unit2_fact_edt);
        unit3Factor = (ArbDBEditText) findViewById(R.id.unit3_fact_edt);
        unit4Factor = (ArbDBEditText) findViewById(R.id.unit4_fact_edt);
        unit5Factor = (ArbDBEditText) findViewById(R.id.unit5_fact_edt);

        wholesalePrice = (ArbDBEditText) findViewById(R.id.wholesale_price_edt);
        wholesalePrice2 = (ArbDBEditText) findViewById(R.id.wholesale2_price_edt);
        wholesalePrice3 = (ArbDBEditText) findViewById(R.id.wholesale3_price_edt);
        wholesalePrice4 = (ArbDBEditText) findViewById(R.id.wholesale4_price_edt);
        wholesalePrice5 = (ArbDBEditText) findViewById(R.id.wholesale5_price_edt);

        wholesaleHalfPrice = (ArbDBEditText) findViewById(R.id.wholesale_half_price_edt);
        wholesaleHalfPrice2 = (ArbDBEditText) findViewById(R.id.wholesale_half2_price_edt);
        wholesaleHalfPrice3 = (ArbDBEditText) findViewById(R.id.wholesale_half3_price_edt);
        wholesaleHalfPrice4 = (ArbDBEditText) findViewById(R.id.wholesale_half4_price_edt);
        wholesaleHalfPrice5 = (ArbDBEditText) findViewById(R.id.wholesale_half5_price_edt);

        distributorPrice = (ArbDBEditText) findViewById(R.id.distributor_price_edt);
        distributorPrice2 = (ArbDBEditText) findViewById(R.id.distributor2_price_edt);
        distributorPrice3 = (ArbDBEditText) findViewById(R.id.distributor3_price_edt);
        distributorPrice4 = (ArbDBEditText) findViewById(R.id.distributor4_price_edt);
        distributorPrice5 = (ArbDBEditText) findViewById(R.id.distributor5_price_edt);

        exportPrice = (ArbDBEditText) findViewById(R.id.retail_price_edt);
        exportPrice2 = (ArbDBEditText) findViewById(R.id.retail2_price_edt);
        exportPrice3 = (ArbDBEditText) findViewById(R.id.retail3_price_edt);
        exportPrice4 = (ArbDBEditText) findViewById(R.id.retail4_price_edt);
        exportPrice5 = (ArbDBEditText) findViewById(R.id.retail5_price_edt);

        mafraqPrice = (ArbDBEditText) findViewById(R.id.mafraq_price_edt);
        mafraqPrice2 = (ArbDBEditText) findViewById(R.id.mafraq2_price_edt);
        mafraqPrice3 = (ArbDBEditText) findViewById(R.id.mafraq3_price_edt);
        mafraqPrice4 = (ArbDBEditText) findViewById(R.id.mafraq4_price_edt);
        mafraqPrice5 = (ArbDBEditText) findViewById(R.id.mafraq5_price_edt);

        consumerPrice = (ArbDBEditText) findViewById(R.id.end_user_price_edt);
        consumerPrice2 = (ArbDBEditText) findViewById(R.id.end_user2_price_edt);
        consumerPrice3 = (ArbDBEditText) findViewById(R.id.end_user3_price_edt);
        consumerPrice4 = (ArbDBEditText) findViewById(R.id.end_user4_price_edt);

        consumerPrice5 = (ArbDBEditText) findViewById(R.id.end_user5_price_edt);

        lastPrice = (ArbDBEditText) findViewById(R.id.last_buy_price_edt);
        lastPrice2 = (ArbDBEditText) findViewById(R.id.last2_buy_price_edt);
        lastPrice3 = (ArbDBEditText) findViewById(R.id.last3_buy_price_edt);
        lastPrice4 = (ArbDBEditText) findViewById(R.id.last4_buy_price_edt);
        lastPrice5 = (ArbDBEditText) findViewById(R.id.last5_buy_price_edt);

        offerPrice = (ArbDBEditText) findViewById(R.id.offer_edt);
        offerPrice2 = (ArbDBEditText) findViewById(R.id.offer2_edt);
        offerPrice3 = (ArbDBEditText) findViewById(R.id.offer3_edt);
        offerPrice4 = (ArbDBEditText) findViewById(R.id.offer4_edt);
        offerPrice5 = (ArbDBEditText) findViewById(R.id.offer5_edt);

        quantity = (ArbDBEditText) findViewById(R.id.quantity_edt);
        extraPrice = (ArbDBEditText) findViewById(R.id.hidden_amount_taxes_value);
        expireCheck = (CheckBox) findViewById(R.id.expire_check);
        assembleCheck = (CheckBox) findViewById(R.id.mat_is_assemble_check);
        priceFromDetailCheck  = (CheckBox) findViewById(R.id.price_from_detail_check);
        serialCheck = (CheckBox) findViewById(R.id.hasSerial_check);
        webCheck = (CheckBox)findViewById(R.id.IsWeb_check);
        viewPosCheck = (CheckBox)findViewById(R.id.view_pos_check);
        viewWaitersCheck = (CheckBox)findViewById(R.id.view_waiters_check);

        // The tax, group, part and price pickers each get a label view before they are configured,
        // filtered or initialized.
        taxEdit = (TaxesEdit) findViewById(R.id.taxes_edit);
        taxEdit.labelView = (TextView) findViewById(R.id.tax_text_edit);
        taxEdit.configure(this);

        barcode1Edit = (ArbDbBarcodeEdit) findViewById(R.id.barcode_text_edt);
        barcode1Field = (ArbDbBarcodeEdit) findViewById(R.id.Barcode_edt);
        barcode2Edit = (ArbDbBarcodeEdit) findViewById(R.id.barcode2_edt);
        barcode3Edit = (ArbDbBarcodeEdit) findViewById(R.id.bareode3_edt);
        barcode4Edit = (ArbDbBarcodeEdit) findViewById(R.id.barcode4_edt);
        barcode5Edit = (ArbDbBarcodeEdit) findViewById(R.id.barcode5_edt);

        factoryName = (ArbDBEditText) findViewById(R.id.origin_edt);
        weight = (ArbDBEditText) findViewById(R.id.weight_edt);
        sizeName = (ArbDBEditText) findViewById(R.id.size_edt);
        incQuantity = (ArbDBEditText)findViewById(R.id.inc_quantity_edt);
        formName = (ArbDBEditText) findViewById(R.id.form_edt);
        resultList = (ListView) findViewById(R.id.assemble_list);

        ImageView refreshImg = (ImageView) findViewById(R.id.refresh_image);
        refreshImg.setVisibility(View.VISIBLE);

        findViewById(R.id.auto_layout).setVisibility(View.GONE);

        groupEdit = (GroupsEdit) findViewById(R.id.groups_edit_text);
        groupEdit.labelView = (TextView) findViewById(R.id.groups_text_edit);
        groupEdit.applyFilter(this, false);
        // Group changes are routed through a CallbackDispatcher with id 13. The group GUID is read
        // again in resetFields to build an automatic code.
        groupEdit.setOnSetGuid(new CallbackDispatcher(this, 13));

        partEdit = (PartsEdit) findViewById(R.id.parts_edit);
        partEdit.labelView = (TextView) findViewById(R.id.parts_text_edit);
        partEdit.applyFilter(this);

        priceEdit = (PricesEdit) findViewById(R.id.price_edit);
        priceEdit.labelView = (TextView) findViewById(R.id.price_text_edit);
        // The price picker reads the Prices table, shows the name field from AppContext and offers
        // only rows with IsView = 1.
        priceEdit.tableName = "Prices";
        priceEdit.nameField = AppContext.getNameField();
        priceEdit.showCode = SettingsStore.isShowPrices;
        priceEdit.extraWhere = "(IsView=1)";
        priceEdit.applyOrder(false);
        priceEdit.initialize(this, AppContext.getDb());

        typeSpinner = (MaterialTypeSpinner)findViewById(R.id.materials_type_spinner);
        try {
            // A failure while filling the type spinner is logged under Acc229, and the rest of the
            // setup still runs.
            typeSpinner.setSimpleItems(this, null, LabelIdTables.materialTypes);
        } catch (Exception e) {
            ArbGlobal.addError("Acc229", e);
        }

        // Billing modes 12, 13 and 15 hide the whole price layout. Mode 14 also hides it further
        // down.
        if (AccountUtils.billingMode == 12 || AccountUtils.billingMode == 15 || AccountUtils.billingMode == 13) {
            findViewById(R.id.price_layout).setVisibility(View.GONE);
        }

        // Each barcode field gets its own request code: 10, 20, 30, 40 or 50. onActivityResult
        // uses that code to decide which field receives the scan result, and the two fields for
        // the first barcode share 10.
        barcode1Edit.activity = this;
        barcode1Edit.requestCode = 10;

        barcode1Field.activity = this;
        barcode1Field.requestCode = 10;

        barcode2Edit.activity = this;
        barcode2Edit.requestCode = 20;

        barcode3Edit.activity = this;
        barcode3Edit.requestCode = 30;

        barcode4Edit.activity = this;
        barcode4Edit.requestCode = 40;

        barcode5Edit.activity = this;
        barcode5Edit.requestCode = 50;

        // The add-form and add-size icons get a navigation listener with id 6 but are hidden
        // immediately afterwards.
        ImageView addFormImg = (ImageView) findViewById(R.id.plus_ic);
        addFormImg.setOnClickListener(new NavClickListener(6));
        addFormImg.setVisibility(View.GONE);

        ImageView addSizeImg = (ImageView) findViewById(R.id.size_ic);
        addSizeImg.setOnClickListener(new NavClickListener(6));
        addSizeImg.setVisibility(View.GONE);

        defaultUnitRadio = (RadioButton) findViewById(R.id.default_unit_radio);
        unit2Radio = (RadioButton) findViewById(R.id.unit2_radio);
        unit3Radio = (RadioButton) findViewById(R.id.unit3_radio);
        unit4Radio = (RadioButton) findViewById(R.id.unit4_radio);
        unit5Radio = (RadioButton) findViewById(R.id.unit5_radio);

        // The setting is done; a card opened for one record closes after its save.
        pendingLoad = true;
        // The radio listeners are attached after all five radios have been found, because a
        // listener that fires can touch every radio through checkDefaultUnit.
        defaultUnitRadio.setOnCheckedChangeListener(new FilterCheckListener(this, 0));
        unit2Radio.setOnCheckedChangeListener(new FilterCheckListener(this, 1));
        unit3Radio.setOnCheckedChangeListener(new FilterCheckListener(this, 2));
        unit4Radio.setOnCheckedChangeListener(new FilterCheckListener(this, 3));
        unit5Radio.setOnCheckedChangeListener(new FilterCheckListener(this, 4));

        // setupTabs runs before the access-level checks. It does not add the units tab below level
        // 2, and the checks below also hide the per-unit fields.
        setupTabs();
        // Control Access Level >>
        if (SettingsStore.getAccessLevel() < 2) {
            consumerPrice2.setVisibility(View.GONE);
            wholesalePrice2.setVisibility(View.GONE);
            wholesaleHalfPrice2.setVisibility(View.GONE);
            distributorPrice2.setVisibility(View.GONE);
            exportPrice2.setVisibility(View.GONE);
            mafraqPrice2.setVisibility(View.GONE);
            lastPrice2.setVisibility(View.GONE);
            offerPrice2.setVisibility(View.GONE);

            findViewById(R.id.unit2_layout).setVisibility(View.GONE);
            findViewById(R.id.unitcurrency_code2_text).setVisibility(View.GONE);
        }
        if (SettingsStore.getAccessLevel() < 3) {
            consumerPrice3.setVisibility(View.GONE);
            wholesalePrice3.setVisibility(View.GONE);
            wholesaleHalfPrice3.setVisibility(View.GONE);
            distributorPrice3.setVisibility(View.GONE);
            exportPrice3.setVisibility(View.GONE);
            mafraqPrice3.setVisibility(View.GONE);
            lastPrice3.setVisibility(View.GONE);
            offerPrice3.setVisibility(View.GONE);

            findViewById(R.id.unit3_layout).setVisibility(View.GONE);
            findViewById(R.id.unitcurrency_code3_text).setVisibility(View.GONE);
        }
        if (SettingsStore.getAccessLevel() < 4) {
            consumerPrice4.setVisibility(View.GONE);
            wholesalePrice4.setVisibility(View.GONE);
            wholesaleHalfPrice4.setVisibility(View.GONE);
            distributorPrice4.setVisibility(View.GONE);
            exportPrice4.setVisibility(View.GONE);
            mafraqPrice4.setVisibility(View.GONE);
            lastPrice4.setVisibility(View.GONE);
            offerPrice4.setVisibility(View.GONE);

            findViewById(R.id.unit4_layout).setVisibility(View.GONE);
            findViewById(R.id.unitcurrency_code4_text).setVisibility(View.GONE);
        }
        if (SettingsStore.getAccessLevel() < 5) {
            consumerPrice5.setVisibility(View.GONE);
            wholesalePrice5.setVisibility(View.GONE);
            wholesaleHalfPrice5.setVisibility(View.GONE);
            distributorPrice5.setVisibility(View.GONE);
            exportPrice5.setVisibility(View.GONE);
            mafraqPrice5.setVisibility(View.GONE);
            lastPrice5.setVisibility(View.GONE);
            offerPrice5.setVisibility(View.GONE);

            findViewById(R.id.unit5_layout).setVisibility(View.GONE);
            findViewById(R.id.unitcurrency_code5_text).setVisibility(View.GONE);
        }
        // Billing mode 13 also hides the barcode layout and the POS tabs option.
        if (AccountUtils.billingMode == 13) {
            findViewById(R.id.barcode_layout).setVisibility(View.GONE);
            findViewById(R.id.show_pos_tabs_check_layout).setVisibility(View.GONE);
        }
        // The quick layout is always hidden. The price-from-detail layout stays visible only when
        // accounts are enabled and the billing mode is 1, 11 or 7.
        findViewById(R.id.quick_layout).setVisibility(View.GONE);
        if (SettingsStore.isAccountEnabled) {
            if (AccountUtils.billingMode != 1 && AccountUtils.billingMode != 11 && AccountUtils.billingMode != 7) {
                findViewById( R.id.price_from_detail_data_layout ).setVisibility( View.GONE );
            }
        }
        else {
            findViewById( R.id.price_from_detail_data_layout ).setVisibility( View.GONE );
        }

        // The assemble layout is shown only when the print mode is single.
        if (! SettingsStore.isPrintModeSingle()) {
            findViewById(R.id.assemble_layout).setVisibility(View.GONE);
        }


        // Billing mode 14 hides many of the card sections across these two blocks, including
        // barcodes, prices, units, types, parts and the assemble options.
        if (AccountUtils.billingMode == 14) {
            findViewById(R.id.barcode_layout).setVisibility(View.GONE);
            findViewById(R.id.mafraq).setVisibility(View.GONE);
            findViewById(R.id.whole_burden).setVisibility(View.GONE);
            findViewById(R.id.IsAssemble_check_data_layout).setVisibility(View.GONE);
            findViewById(R.id.detail_options_layout).setVisibility(View.GONE);
        }

        if (AccountUtils.billingMode == 14) {
            findViewById(R.id.expire_layout).setVisibility(View.GONE);
            findViewById(R.id.OpenRequest_check_data_layout).setVisibility(View.GONE);
            findViewById(R.id.price_layout).setVisibility(View.GONE);
            findViewById(R.id.units).setVisibility(View.GONE);
            findViewById(R.id.types_layout).setVisibility(View.GONE);
            findViewById(R.id.part_search_layout).setVisibility(View.GONE);
            findViewById(R.id.weblist_check).setVisibility(View.GONE);
            findViewById(R.id.rcv_controls_layout).setVisibility(View.GONE);
            findViewById(R.id.box1).setVisibility(View.GONE);
            findViewById(R.id.converter_layout).setVisibility(View.GONE);
            findViewById(R.id.end_user_header).setVisibility(View.GONE);
            findViewById(R.id.assemble_layout).setVisibility(View.GONE);
        }
        // The refresh image, made visible earlier, uses a click handler with id 13.
        refreshImg.setOnClickListener(new ViewClickHandler(this, 13));

        // In restricted mode, a tax is preset only when exactly one tax row has IsView = 1. With
        // zero or several such rows, taxGuid keeps its initial value and the user must choose a
        // tax, because validateForSave rejects an empty tax in restricted mode.
        if (SettingsStore.isRestricted) {
            try {
                ArbDbCursor c = AppContext.getDb().rawQuery("select GUID from Taxes where IsView = 1 ");
                try {
                    if (c.getCountRow() == 1) {
                        c.moveToFirst();
                        if (!c.isAfterLast()) {
                            taxGuid = c.getGuid("GUID");
                        }
                    }
                } finally {
                    // The cursor is closed in finally, so it is released even when reading the
                    // GUID throws. Any error is then logged under Acc183.
                    c.close();
                }
            } catch (Exception e) {
                ArbGlobal.addError("Acc183", e);
            }
        }
        // The base setup runs only after every field, flag and listener above is in place. The
        // text views styled below are changed after it.
        super.startSetting();

        gravityTextView(R.id.wholesale_price_txt);
        gravityTextView(R.id.wholesale_half_txt);
        gravityTextView(R.id.distributor_txt);

        TextView searchView;
        searchView = (TextView) findViewById(R.id.common_echo_tv);
        searchView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        // Only the heading restyle is wrapped in a try block. A failure there is logged under
        // Acc009 and does not undo the centering above.
        try {
            searchView = (TextView) findViewById(R.id.common_heading_title);
            searchView.setTypeface(null, Typeface.BOLD);
            searchView.setTextColor(Color.BLUE);
        } catch (Exception e) {
            ArbGlobal.addError("Acc009", e);
        }
    }

    @Override
    public final void resetFields(boolean hideKeys) {
        // The base reset is always called with true, whatever hideKeys holds.
        super.resetFields(true);
        try {
            currencyGuid = "00000000-0000-0000-0000-000000000000";
            // Both exchange values return to 1 together with the currency GUID, so a new record
            // does not keep the rate of the last loaded one.
            currencyValue = lastCurrencyValue = 1;

            // setDefaultUnit(0) checks only the default radio while unitUpdating is set.
            setDefaultUnit(DEFAULT_UNIT);
            unitName.setText("");
            unit2Name.setText("");
            unit3Name.setText("");
            unit4Name.setText("");
            unit5Name.setText("");

            unit2Factor.setText("");
            unit3Factor.setText("");
            unit4Factor.setText("");
            unit5Factor.setText("");

            wholesalePrice.setText("");
            wholesalePrice2.setText("");
            wholesalePrice3.setText("");
            wholesalePrice4.setText("");
            wholesalePrice5.setText("");

            wholesaleHalfPrice.setText("");
            wholesaleHalfPrice2.setText("");
            wholesaleHalfPrice3.setText("");
            wholesaleHalfPrice4.setText("");
            wholesaleHalfPrice5.setText("");

            distributorPrice.setText("");
            distributorPrice2.setText("");
            distributorPrice3.setText("");
            distributorPrice4.setText("");
            distributorPrice5.setText("");

            exportPrice.setText("");
            exportPrice2.setText("");
            exportPrice3.setText("");
            exportPrice4.setText("");
            exportPrice5.setText("");

            mafraqPrice.setText("");
            mafraqPrice2.setText("");
            mafraqPrice3.setText("");
            mafraqPrice4.setText("");
            mafraqPrice5.setText("");

            consumerPrice.setText("");
            consumerPrice2.setText("");
            consumerPrice3.setText("");
            consumerPrice4.setText("");
            consumerPrice5.setText("");

            lastPrice.setText("");
            lastPrice2.setText("");
            lastPrice3.setText("");
            lastPrice4.setText("");
            lastPrice5.setText("");

            offerPrice.setText("");
            offerPrice2.setText("");
            offerPrice3.setText("");
            offerPrice4.setText("");
            offerPrice5.setText("");

            quantity.setText("");
            extraPrice.setText("");

            taxEdit.clear();

            barcode1Edit.setText("");
            barcode1Field.setText("");
            barcode2Edit.setText("");
            barcode3Edit.setText("");
            barcode4Edit.setText("");
            barcode5Edit.setText("");

            factoryName.setText("");
            weight.setText("");
            sizeName.setText("");

            incQuantity.setText("");

            formName.setText("");

            expireCheck.setChecked(false);
            serialCheck.setChecked(false);
            webCheck.setChecked(true);
            viewPosCheck.setChecked(true);
            viewWaitersCheck.setChecked(true);

            // readExtraFields may have disabled factor fields that are in use. They are enabled
            // again here so that a new record can set every factor.
            unit2Factor.setEnabled(true);
            unit3Factor.setEnabled(true);
            unit4Factor.setEnabled(true);
            unit5Factor.setEnabled(true);

            if (!taxGuid.equals("00000000-0000-0000-0000-000000000000")) {
                taxEdit.setGUID(taxGuid);
            }

            // The assembled list is rebuilt for currentGuid after the fields are cleared.
            reloadList();

            String groupGuid = groupEdit.getGUID();

            String autoCode;
            // A code is requested from the server only when no load is in progress and the group
            // differs from the all-zero value. The result replaces the text in mainEdit.
            if(loadingData && !groupGuid.equals("00000000-0000-0000-0000-000000000000")) {

                autoCode = CodeGenerator.createCodeFromServer(tableName, groupGuid, "", true);
                mainEdit.setText(autoCode);
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc183", e);
        }
    }

    @Override
    public final boolean checkBeforeSave() throws Exception {

        // All five barcodes are trimmed first, so a field that holds only spaces counts as empty
        // and is not checked.
        String bar_code = barcode1Edit.getStr().trim();
        String bar2_code = barcode2Edit.getStr().trim();
        String bar3_code = barcode3Edit.getStr().trim();
        String bar4_code = barcode4Edit.getStr().trim();
        String bar5_code = barcode5Edit.getStr().trim();

        // Each barcode is checked in turn against the Materials table with currentGuid, so a
        // barcode already stored on the record itself is not rejected. The first invalid barcode
        // shows a message and stops the save, and the barcodes after it are not checked.
        if (!bar_code.equals("")) {
            if (!AppContext.isBarcodeValid(tableName,  bar_code, currentGuid)) {
                AppContext.showMessage(R.string.invalid_barcode);
                return false;
            }
        }

        if (!bar2_code.equals("")) {
            if (!AppContext.isBarcodeValid(tableName,  bar2_code, currentGuid)) {
                AppContext.showMessage(R.string.invalid_barcode);
                return false;
            }
        }

        if (!bar3_code.equals("")) {
            if (!AppContext.isBarcodeValid(tableName,  bar3_code, currentGuid)) {
                AppContext.showMessage(R.string.invalid_barcode);
                return false;
            }
        }

        if (!bar4_code.equals("")) {
            if (!AppContext.isBarcodeValid(tableName,  bar4_code, currentGuid)) {
                AppContext.showMessage(R.string.invalid_barcode);
                return false;
            }
        }

        if (!bar5_code.equals("")) {
            if (!AppContext.isBarcodeValid(tableName,  bar5_code, currentGuid)) {
                AppContext.showMessage(R.string.invalid_barcode);
                return false;
            }
        }

        // The base checks run only after all five barcodes have passed.
        return super.checkBeforeSave();
    }

    @Override
    public final boolean validateForSave() {

        try {
            // Below access level 2 the units tab is not added, so the value in barcode1Field is
            // copied into barcode1Edit, the field that nextBindIndex binds as Barcode.
            if (SettingsStore.getAccessLevel() < 2) {
                barcode1Edit.setText(barcode1Field.getStr());
            }

            // A group is required. The check comes before the unit checks, so a card with no group
            // reports only the group error.
            if (groupEdit.isEmptyGuid()) {
                AppContext.showMessage(R.string.invalid_group);
                return false;
            }

            String unit2NameValue = unit2Name.getStr().trim();
            String barCode2Value = barcode2Edit.getStr().trim();
            // A unit's barcode needs a unit name. For example, an empty Unit2 name with barcode2
            // set to any text fails with invalid_unit2.
            if (unit2NameValue.equals("") && !barCode2Value.equals("")) {
                AppContext.showMessage(R.string.invalid_unit2);
                return false;
            }
            if (SettingsStore.isRestricted) {
                if (taxEdit.isEmptyGuid()) {
                    AppContext.showMessage(R.string.no_tax_val);
                    return false;
                }
            }

            boolean isUnit2CheckedValue = this.unit2Radio.isChecked();
            double unit2FactorValue = unit2Factor.getDouble();

            // A unit needs a non-zero factor when it has a name or is the checked default unit.
            // For example, unit2Radio checked with an empty factor field fails here when getDouble
            // returns 0.
            if ((!unit2NameValue.equals("")) || isUnit2CheckedValue) {
                if (unit2Factor.getDouble() == 0) {
                    AppContext.showMessage(R.string.invalid_unit2);
                    return false;
                }
            }

            String unit3NameValue = unit3Name.getStr().trim();
            String barCode3Value = barcode3Edit.getStr().trim();
            if (unit3NameValue.equals("") && !barCode3Value.equals("")) {
                AppContext.showMessage(R.string.invalid_unit3);
                return false;
            }
            boolean isUnit3CheckedValue = unit3Radio.isChecked();
            double unit3FactorValue = unit3Factor.getDouble();

            if ((!unit3NameValue.equals("")) || isUnit3CheckedValue) {
                if (unit3FactorValue == 0) {
                    AppContext.showMessage(R.string.invalid_unit3);
                    return false;
                }
            }
            String unit4NameValue = unit4Name.getStr().trim();
            // This check uses barcode4Edit for unit 4. The next block uses barcode5Edit for unit
            // 5, following the barcode-to-unit pairing used for units 2 and 3.
            String barCode5Value = barcode4Edit.getStr().trim();
            if (unit4NameValue.equals("") && !barCode5Value.equals("")) {
                AppContext.showMessage(R.string.invalid_unit4);
                return false;
            }
            boolean isUnit4CheckedValue = unit4Radio.isChecked();
            double unit4FactValue = unit4Factor.getDouble();

            if ((!unit4NameValue.equals("")) || isUnit4CheckedValue) {
                if (unit4FactValue == 0) {
                    AppContext.showMessage(R.string.invalid_unit4);
                    return false;
                }
            }

            String unit5NameValue = unit5Name.getStr().trim();
            String barCode6Value = barcode5Edit.getStr().trim();
            if (unit5NameValue.equals("") && !barCode6Value.equals("")) {
                AppContext.showMessage(R.string.invalid_unit5);
                return false;
            }
            boolean isUnit5CheckedValue = unit5Radio.isChecked();
            double unit5FactorValue = unit5Factor.getDouble();

            if ((!unit5NameValue.equals("")) || isUnit5CheckedValue) {
                if (unit5FactorValue == 0) {
                    AppContext.showMessage(R.string.invalid_unit5);
                    return false;
                }
            }

        } catch (Exception e) {
            // An exception in these checks is logged under Acc1010, and the result then comes from
            // the base validation.
            ArbGlobal.addError("Acc1010",e);
        }

        return super.validateForSave();
    }

    @Override
    public final int nextBindIndex(ArbDbStatement s, int i) throws SQLException {

        // If no currency has been chosen, the default currency is used, and both exchange values
        // are set to 1 before they are bound.
        if (currencyGuid.equals("00000000-0000-0000-0000-000000000000")) {
            currencyGuid = AppContext.defaultCurrency.guid;
            currencyValue = lastCurrencyValue = 1;
        }

        // Each TextBuilder call takes the index returned by the call before it. The fixed offsets
        // match the position of each column in beforeLayout: Unity is first and is bound at i + 1,
        // and Unit2Fact is seventh and is bound at i + 7. The last argument is the position of the
        // following column.
        int c = TextBuilder.bindString(unitName, s, i + 1, i, 2);
        c = TextBuilder.bindString(unit2Name, s, c, i, 3);
        c = TextBuilder.bindString(unit3Name, s, c, i, 4);
        c = TextBuilder.bindString(unit4Name, s, c, i, 5);
        c = TextBuilder.bindString(unit5Name, s, c, i, 6);

        // DefUnit is taken from the radios, checking the highest unit first. For example, with
        // unit3Radio checked the value is 2, and with none of the four unit radios checked it
        // stays 0.
        int defUnit = 0;
        try {
            if (unit5Radio.isChecked()) {
                defUnit = 4;
            } else if (unit4Radio.isChecked()) {
                defUnit = 3;
            } else if (unit3Radio.isChecked()) {
                defUnit = 2;
            } else if (unit2Radio.isChecked()) {
                defUnit = 1;
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc539", e);
        }
        // DefUnit, the sixth column, is bound at the index returned after Unit5. The factors then
        // start again at the fixed offset i + 7.
        s.bindInt(c, defUnit);

        c = TextBuilder.bindDouble(unit2Factor, s, i + 7, i, 8);
        c = TextBuilder.bindDouble(unit3Factor, s, c, i, 9);
        c = TextBuilder.bindDouble(unit4Factor, s, c, i, 10);
        c = TextBuilder.bindDouble(unit5Factor, s, c, i, 11);

        c = TextBuilder.bindDouble(wholesalePrice, s, c, i, 12);
        c = TextBuilder.bindDouble(wholesalePrice2, s, c, i, 13);
        c = TextBuilder.bindDouble(wholesalePrice3, s, c, i, 14);
        c = TextBuilder.bindDouble(wholesalePrice4, s, c, i, 15);
        c = TextBuilder.bindDouble(wholesalePrice5, s, c, i, 16);

        c = TextBuilder.bindDouble(wholesaleHalfPrice, s, c, i, 17);
        c = TextBuilder.bindDouble(wholesaleHalfPrice2, s, c, i, 18);
        c = TextBuilder.bindDouble(wholesaleHalfPrice3, s, c, i, 19);
        c = TextBuilder.bindDouble(wholesaleHalfPrice4, s, c, i, 20);
        c = TextBuilder.bindDouble(wholesaleHalfPrice5, s, c, i, 21);

        c = TextBuilder.bindDouble(distributorPrice, s, c, i, 22);
        c = TextBuilder.bindDouble(distributorPrice2, s, c, i, 23);
        c = TextBuilder.bindDouble(distributorPrice3, s, c, i, 24);
        c = TextBuilder.bindDouble(distributorPrice4, s, c, i, 25);
        c = TextBuilder.bindDouble(distributorPrice5, s, c, i, 26);

        c = TextBuilder.bindDouble(exportPrice, s, c, i, 27);
        c = TextBuilder.bindDouble(exportPrice2, s, c, i, 28);
        c = TextBuilder.bindDouble(exportPrice3, s, c, i, 29);
        c = TextBuilder.bindDouble(exportPrice4, s, c, i, 30);
        c = TextBuilder.bindDouble(exportPrice5, s, c, i, 31);

        c = TextBuilder.bindDouble(mafraqPrice, s, c, i, 32);
        c = TextBuilder.bindDouble(mafraqPrice2, s, c, i, 33);
        c = TextBuilder.bindDouble(mafraqPrice3, s, c, i, 34);
        c = TextBuilder.bindDouble(mafraqPrice4, s, c, i, 35);
        c = TextBuilder.bindDouble(mafraqPrice5, s, c, i, 36);

        c = TextBuilder.bindDouble(consumerPrice, s, c, i, 37);
        c = TextBuilder.bindDouble(consumerPrice2, s, c, i, 38);
        c = TextBuilder.bindDouble(consumerPrice3, s, c, i, 39);
        c = TextBuilder.bindDouble(consumerPrice4, s, c, i, 40);
        c = TextBuilder.bindDouble(consumerPrice5, s, c, i, 41);

        c = TextBuilder.bindDouble(lastPrice, s, c, i, 42);
        c = TextBuilder.bindDouble(lastPrice2, s, c, i, 43);
        c = TextBuilder.bindDouble(lastPrice3, s, c, i, 44);
        c = TextBuilder.bindDouble(lastPrice4, s, c, i, 45);
        c = TextBuilder.bindDouble(lastPrice5, s, c, i, 46);

        c = TextBuilder.bindDouble(offerPrice, s, c, i, 47);
        c = TextBuilder.bindDouble(offerPrice2, s, c, i, 48);
        c = TextBuilder.bindDouble(offerPrice3, s, c, i, 49);
        c = TextBuilder.bindDouble(offerPrice4, s, c, i, 50);
        c = TextBuilder.bindDouble(offerPrice5, s, c, i, 51);

        c = TextBuilder.bindDouble(quantity, s, c, i, 52);
        c = TextBuilder.bindDouble(extraPrice, s, c, i, 53);

        // TaxGUID, the 53rd column, is bound at the index returned after DefExtra. The five
        // barcodes then use fixed offsets 54 to 58 and are bound without trimming.
        s.bindGuid(c, taxEdit.getGUID());

        s.bindStr(i + 54, barcode1Edit.getStr());
        s.bindStr(i + 55, barcode2Edit.getStr());
        s.bindStr(i + 56, barcode3Edit.getStr());
        s.bindStr(i + 57, barcode4Edit.getStr());
        s.bindStr(i + 58, barcode5Edit.getStr());

        c = TextBuilder.bindString(factoryName, s, i + 59, i, 60);
        c = TextBuilder.bindDouble(weight, s, c, i, 61);
        c = TextBuilder.bindString(sizeName, s, c, i, 62);

        c = TextBuilder.bindDouble(incQuantity, s, c, i, 63);

        c = TextBuilder.bindString(formName, s, c, i, 64);
        // PartGUID, the 64th column, is bound at the index returned after Form. GroupGUID and
        // PriceGUID follow at the fixed offsets 65 and 66.
        s.bindStr(c, partEdit.getGUID());
        s.bindStr(i + 65, groupEdit.getGUID());
        s.bindStr(i + 66, priceEdit.getGUID());

        s.bindGuid(i + 67, currencyGuid);
        s.bindDouble(i + 68, currencyValue);
        s.bindDouble(i + 69, lastCurrencyValue);

        // Type is stored as the spinner index, and readExtraFields restores it with setIndex.
        s.bindInt(i + 70, typeSpinner.getIndex());

        // The seven flags start at offset 71 with IsExpire and follow the order of beforeLayout,
        // ending with IsViewWaiters at 77.
        c = TextBuilder.bindBool(expireCheck, s, i + 71, i, 72);
        c = TextBuilder.bindBool(serialCheck, s, c, i, 73);
        c = TextBuilder.bindBool(assembleCheck, s, c , i , 74);
        c = TextBuilder.bindBool(priceFromDetailCheck, s, c, i, 75);
        c = TextBuilder.bindBool(webCheck, s, c, i, 76);
        c = TextBuilder.bindBool(viewPosCheck, s, c , i , 77);
        s.bindBool(c, viewWaitersCheck.isChecked());
        // The index returned is the one used for IsViewWaiters.
        return c;

    }

    @Override
    public final void readExtraFields(ArbDbCursor c) throws Exception {

        // While loadingData is false, resetFields does not request a new code. It is set back to
        // true at the end of this method.
        loadingData = false;

        unitName.setText(c.getStr("Unity"));
        unit2Name.setText(c.getStr("Unit2"));
        unit3Name.setText(c.getStr("Unit3"));
        unit4Name.setText(c.getStr("Unit4"));
        unit5Name.setText(c.getStr("Unit5"));
        // DefUnit goes through setDefaultUnit, which sets the radios with unitUpdating held, so no
        // listener starts another radio update during the load.
        setDefaultUnit(c.getInt("DefUnit"));

        // Factors and quantities use setQty while all price columns use setPrice, so the two kinds
        // of value are shown with their own formatting.
        unit2Factor.setQty(c.getDouble("Unit2Fact"));
        unit3Factor.setQty(c.getDouble("Unit3Fact"));
        unit4Factor.setQty(c.getDouble("Unit4Fact"));
        unit5Factor.setQty(c.getDouble("Unit5Fact"));

        wholesalePrice.setPrice(c.getDouble("Wholesale"));
        wholesalePrice2.setPrice(c.getDouble("Wholesale2"));
        wholesalePrice3.setPrice(c.getDouble("Wholesale3"));
        wholesalePrice4.setPrice(c.getDouble("Wholesale4"));
        wholesalePrice5.setPrice(c.getDouble("Wholesale5"));

        wholesaleHalfPrice.setPrice(c.getDouble("WholesaleHalf"));
        wholesaleHalfPrice2.setPrice(c.getDouble("WholesaleHalf2"));
        wholesaleHalfPrice3.setPrice(c.getDouble("WholesaleHalf3"));
        wholesaleHalfPrice4.setPrice(c.getDouble("WholesaleHalf4"));
        wholesaleHalfPrice5.setPrice(c.getDouble("WholesaleHalf5"));

        distributorPrice.setPrice(c.getDouble("Distributor"));
        distributorPrice2.setPrice(c.getDouble("Distributor2"));
        distributorPrice3.setPrice(c.getDouble("Distributor3"));
        distributorPrice4.setPrice(c.getDouble("Distributor4"));
        distributorPrice5.setPrice(c.getDouble("Distributor5"));

        exportPrice.setPrice(c.getDouble("Export"));
        exportPrice2.setPrice(c.getDouble("Export2"));
        exportPrice3.setPrice(c.getDouble("Export3"));
        exportPrice4.setPrice(c.getDouble("Export4"));
        exportPrice5.setPrice(c.getDouble("Export5"));

        mafraqPrice.setPrice(c.getDouble("Mafraq"));
        mafraqPrice2.setPrice(c.getDouble("Mafraq2"));
        mafraqPrice3.setPrice(c.getDouble("Mafraq3"));
        mafraqPrice4.setPrice(c.getDouble("Mafraq4"));
        mafraqPrice5.setPrice(c.getDouble("Mafraq5"));

        consumerPrice.setPrice(c.getDouble("Consumer"));
        consumerPrice2.setPrice(c.getDouble("Consumer2"));
        consumerPrice3.setPrice(c.getDouble("Consumer3"));
        consumerPrice4.setPrice(c.getDouble("Consumer4"));
        consumerPrice5.setPrice(c.getDouble("Consumer5"));

        lastPrice.setPrice(c.getDouble("Last"));
        lastPrice2.setPrice(c.getDouble("Last2"));
        lastPrice3.setPrice(c.getDouble("Last3"));
        lastPrice4.setPrice(c.getDouble("Last4"));
        lastPrice5.setPrice(c.getDouble("Last5"));

        offerPrice.setPrice(c.getDouble("Offer"));
        offerPrice2.setPrice(c.getDouble("Offer2"));
        offerPrice3.setPrice(c.getDouble("Offer3"));
        offerPrice4.setPrice(c.getDouble("Offer4"));
        offerPrice5.setPrice(c.getDouble("Offer5"));


        quantity.setQty(c.getDouble("Qty"));
        extraPrice.setPrice(c.getDouble("DefExtra"));

        taxEdit.setGUID(c.getGuid("TaxGUID"));

        barcode1Edit.setText(c.getStr("Barcode"));
        // The Barcode column fills both barcode1Edit and barcode1Field, so whichever one is
        // visible shows the stored value.
        barcode1Field.setText(c.getStr("Barcode"));
        barcode2Edit.setText(c.getStr("Barcode2"));
        barcode3Edit.setText(c.getStr("Barcode3"));
        barcode4Edit.setText(c.getStr("Barcode4"));
        barcode5Edit.setText(c.getStr("Barcode5"));

        factoryName.setText(c.getStr("Factory"));
        weight.setQty(c.getDouble("Weigh"));
        sizeName.setText(c.getStr("Size"));

        incQuantity.setQty(c.getDouble("IncQty"));

        formName.setText(c.getStr("Form"));
        partEdit.setGUID(c.getStr("PartGUID"));
        groupEdit.setGUID(c.getStr("GroupGUID"));

        priceEdit.setGUID(c.getStr("PriceGUID"));

        // The currency and exchange values come straight from the row and are bound back unchanged
        // on save, unless the GUID is the all-zero value.
        currencyGuid = c.getGuid("CurrencyGUID");

        currencyValue = c.getDouble("CurrencyVal");
        lastCurrencyValue = c.getDouble("LastCurrencyVal");

        expireCheck.setChecked(c.getBool("IsExpire"));
        serialCheck.setChecked(c.getBool("IsSerial"));
        assembleCheck.setChecked(c.getBool("IsAssemble"));
        priceFromDetailCheck.setChecked(c.getBool("IsPriceFromDetail"));
        webCheck.setChecked(c.getBool("IsWeb"));
        viewPosCheck.setChecked(c.getBool("IsViewPos"));
        viewWaitersCheck.setChecked(c.getBool("IsViewWaiters"));

        // Without the usage check, a factor field stays editable only while its stored factor is
        // 0, so a factor cannot be changed once it has been set.
        if(!SettingsStore.checkUnitUsage){
            unit2Factor.setEnabled(c.getDouble("Unit2Fact") == 0);
            unit3Factor.setEnabled(c.getDouble("Unit3Fact") == 0);
            unit4Factor.setEnabled(c.getDouble("Unit4Fact") == 0);
            unit5Factor.setEnabled(c.getDouble("Unit5Fact") == 0);
        }
        else{

            // With the usage check, a factor that is already set stays editable when no BillItems
            // or PosItems rows use that unit. The Unity value in those tables is the DefUnit
            // index: 1 stands for Unit2 and 4 for Unit5. For example, Unit3Fact = 12 with two bill
            // items where Unity = 2 gives a count of 2, so the field is disabled.
            double Unit2Fact=c.getDouble("Unit2Fact");
            double Unit3Fact=c.getDouble("Unit3Fact");
            double Unit4Fact=c.getDouble("Unit4Fact");
            double Unit5Fact=c.getDouble("Unit5Fact");

            boolean BolUnit2Fact=Unit2Fact==0;
            boolean BolUnit3Fact=Unit3Fact==0;
            boolean BolUnit4Fact=Unit4Fact==0;
            boolean BolUnit5Fact=Unit5Fact==0;

            // A unit factor that is already set stays editable only while no bill or POS item uses that unit
            if(!BolUnit2Fact){
                int Unit2Count= AppContext.getDb().getCount("BillItems","Unity = 1 and MaterialGUID = '"+c.getGuid("GUID")+"'")
                        +AppContext.getDb().getCount("PosItems","Unity = 1 and MaterialGUID = '"+c.getGuid("GUID")+"'");
                BolUnit2Fact=Unit2Count==0;
            }

            if(!BolUnit3Fact){
                int Unit3Count= AppContext.getDb().getCount("BillItems","Unity = 2 and MaterialGUID = '"+c.getGuid("GUID")+"'")
                        +AppContext.getDb().getCount("PosItems","Unity = 2 and MaterialGUID = '"+c.getGuid("GUID")+"'");
                BolUnit3Fact=Unit3Count==0;
            }

            if(!BolUnit4Fact){
                int Unit4Count= AppContext.getDb().getCount("BillItems","Unity = 3 and MaterialGUID = '"+c.getGuid("GUID")+"'")
                        +AppContext.getDb().getCount("PosItems","Unity = 3 and MaterialGUID = '"+c.getGuid("GUID")+"'");
                BolUnit4Fact=Unit4Count==0;
            }

            if(!BolUnit5Fact){
                int Unit5Count= AppContext.getDb().getCount("BillItems","Unity = 4 and MaterialGUID = '"+c.getGuid("GUID")+"'")
                        +AppContext.getDb().getCount("PosItems","Unity = 4 and MaterialGUID = '"+c.getGuid("GUID")+"'");
                BolUnit5Fact=Unit5Count==0;
            }

            unit2Factor.setEnabled(BolUnit2Fact);
            unit3Factor.setEnabled(BolUnit3Fact);
            unit4Factor.setEnabled(BolUnit4Fact);
            unit5Factor.setEnabled(BolUnit5Fact);
        }

        typeSpinner.setIndex(c.getInt("Type"));

        // The flag is restored only when every read above succeeds. If a read throws, the
        // exception leaves this method with loadingData still false.
        loadingData = true;
    }

    @Override
    public final void initLayout() {
        // The layout must be set before startSetting, because startSetting looks up every view by
        // id.
        setContentView(R.layout.card_materials);
        startSetting();
    }

    @Override
    public final void beforeLayout() {
        // The order of this list sets the offsets in nextBindIndex, where the k-th column here is
        // bound at i + k. Adding, removing or moving a column means updating both methods.
        addExtraField("Unity");
        addExtraField("Unit2");
        addExtraField("Unit3");
        addExtraField("Unit4");
        addExtraField("Unit5");
        addExtraField("DefUnit");
        addExtraField("Unit2Fact");
        addExtraField("Unit3Fact");
        addExtraField("Unit4Fact");
        addExtraField("Unit5Fact");
        addExtraField("Wholesale");
        addExtraField("Wholesale2");
        addExtraField("Wholesale3");
        addExtraField("Wholesale4");
        addExtraField("Wholesale5");
        addExtraField("WholesaleHalf");
        addExtraField("WholesaleHalf2");
        addExtraField("WholesaleHalf3");
        addExtraField("WholesaleHalf4");
        addExtraField("WholesaleHalf5");
        addExtraField("Distributor");
        addExtraField("Distributor2");
        addExtraField("Distributor3");
        addExtraField("Distributor4");
        addExtraField("Distributor5");
        addExtraField("Export");
        addExtraField("Export2");
        addExtraField("Export3");
        addExtraField("Export4");
        addExtraField("Export5");
        addExtraField("Mafraq");
        addExtraField("Mafraq2");
        addExtraField("Mafraq3");
        addExtraField("Mafraq4");
        addExtraField("Mafraq5");
        addExtraField("Consumer");
        addExtraField("Consumer2");
        addExtraField("Consumer3");
        addExtraField("Consumer4");
        addExtraField("Consumer5");
        addExtraField("Last");
        addExtraField("Last2");
        addExtraField("Last3");
        addExtraField("Last4");
        addExtraField("Last5");
        addExtraField("Offer");
        addExtraField("Offer2");
        addExtraField("Offer3");
        addExtraField("Offer4");
        addExtraField("Offer5");
        addExtraField("Qty");
        addExtraField("DefExtra");
        addExtraField("TaxGUID");
        addExtraField("Barcode");
        addExtraField("Barcode2");
        addExtraField("Barcode3");
        addExtraField("Barcode4");
        addExtraField("Barcode5");
        addExtraField("Factory");
        addExtraField("Weigh");
        addExtraField("Size");
        addExtraField("IncQty");
        addExtraField("Form");
        addExtraField("PartGUID");
        addExtraField("GroupGUID");
        addExtraField("PriceGUID");
        addExtraField("CurrencyGUID");
        addExtraField("CurrencyVal");
        addExtraField("LastCurrencyVal");
        addExtraField("Type");
        addExtraField("IsExpire");
        addExtraField("IsSerial");
        addExtraField("IsAssemble");
        addExtraField("IsPriceFromDetail");
        addExtraField("IsWeb");
        addExtraField("IsViewPos");
        addExtraField("IsViewWaiters");
    }

    /**
     * Sets the radios from code in the same way as checkDefaultUnit, but it always runs and holds
     * unitUpdating for the whole update, so listener calls made by setChecked are ignored. An
     * exception is logged under Acc540.
     */
    public final void setDefaultUnit(int unitNum) {
        try {
            unitUpdating = true;
            defaultUnitRadio.setChecked(false);
            unit2Radio.setChecked(false);
            unit3Radio.setChecked(false);
            unit4Radio.setChecked(false);
            unit5Radio.setChecked(false);

            switch (unitNum) {
                case 4:
                    unit5Radio.setChecked(true);
                    break;
                case 3:
                    unit4Radio.setChecked(true);
                    break;
                case 2:
                    unit3Radio.setChecked(true);
                    break;
                case 1:
                    unit2Radio.setChecked(true);
                    break;
                default:
                    defaultUnitRadio.setChecked(true);
                    break;
            }

            unitUpdating = false;
        } catch (Exception e) {
            ArbGlobal.addError("Acc540", e);
        }
    }

    @Override
    public final void loadRecordById(int id, String code) {
        // loadingData stays false during the base load and the list reload, so resetFields will
        // not request a code while they run.
        loadingData = false;
        super.loadRecordById( id, code);
        // The assembled list is reloaded after the base load has set currentGuid for the new
        // record.
        reloadList();
        loadingData = true;
    }
    public final void reloadList() {
        // The adapter is rebuilt for the current currentGuid, and the fill is posted to the UI
        // thread as task 25.
        try {
            // A new adapter replaces the previous one each time.
            listAdapter = new AssembleMaterialsAdapter(this, resultList, currentGuid);
            runOnUiThread(new TaskRunner(this, 25));
        } catch (Exception e) {
            ArbGlobal.addError("Acc215", e);
        }
    }

    /**
     * The tabs are added in order, and tab 0, the general tab, is selected at the end. When a tab
     * is left out, the tabs after it move down by one position.
     */
    public void setupTabs() {
        try {
            TabHost tabs = (TabHost) findViewById(R.id.material_card_tabhost);
            tabs.setup();

            TabHost.TabSpec currSpec = tabs.newTabSpec("tabGeneral");
            currSpec.setIndicator(getLang(R.string.general));
            currSpec.setContent(R.id.general_container);
            tabs.addTab(currSpec);

            currSpec = tabs.newTabSpec("tabUnity");
            currSpec.setIndicator(getLang(R.string.units_and_price));
            currSpec.setContent(R.id.units_container);
            // Below access level 2, the units tab is not added and a demo limit notice is shown
            // instead.
            if (SettingsStore.getAccessLevel() < 2) {
                findViewById(R.id.tab_demo_limit).setVisibility(View.VISIBLE);
            } else {
                tabs.addTab(currSpec);
            }

            currSpec = tabs.newTabSpec("tabPrice");
            currSpec.setIndicator(getLang(R.string.misc));
            currSpec.setContent(R.id.price_container);
            tabs.addTab(currSpec);

            currSpec = tabs.newTabSpec("tabAssembled");
            currSpec.setIndicator(getLang(R.string.assemble_material));
            currSpec.setContent(R.id.assemble_container);

            // The assembled materials tab is added only in billing modes 1 and 12.
            if (AccountUtils.billingMode == 1 || AccountUtils.billingMode == 12) {
                tabs.addTab(currSpec);
            }

            currSpec = tabs.newTabSpec("tabQuick");
            currSpec.setIndicator(getLang(R.string.quick_gridview));
            currSpec.setContent(R.id.quick_view_container);

            tabs.setCurrentTab(0);
        } catch (Exception e) {
            ArbGlobal.addError("Acc196", e);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The base class handles the result first. Only the five barcode request codes are handled
        // here.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10 || requestCode == 20 || requestCode == 30 || requestCode == 40 || requestCode == 50) {

            try {
                if (resultCode == RESULT_OK) {
                    // The scan text is read from the SCAN_RESULT extra and trimmed before it is
                    // stored.
                    String contents = data.getStringExtra("SCAN_RESULT");
                    contents = contents.trim();
                    // The request code chooses the target field: 10 fills both fields for the
                    // first barcode, and 20 to 50 fill barcode2Edit to barcode5Edit.
                    if (requestCode == 10) {
                        barcode1Edit.setText(contents.trim());
                        barcode1Field.setText(contents.trim());
                    } else if (requestCode == 20) {
                        barcode2Edit.setText(contents.trim());
                    } else if (requestCode == 30) {
                        barcode3Edit.setText(contents.trim());
                    } else if (requestCode == 40) {
                        barcode4Edit.setText(contents.trim());
                    } else if (requestCode == 50) {
                        barcode5Edit.setText(contents.trim());
                    }
                } else if (resultCode == RESULT_CANCELED) {
                    AppContext.showMessage(R.string.scanner_error);
                }
            } catch (Exception e) {
                // An exception while reading the result, such as null data or a missing extra, is
                // logged under Acc347 and no field changes.
                ArbGlobal.addError("Acc347", e);
            }
        }
    }

}
