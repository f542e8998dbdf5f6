/*
 * A point-of-sale settings screen that binds about seventy widgets, shows or hides them according
 * to SqlUtils.businessType, and moves values between those widgets and the setting fields.
 * onCreate inflates the layout, assigns every widget field, gives each custom editor this
 * activity, runs updateVisibility and then loadSettings. loadSettings copies setting values into
 * the widgets, and saveSettings copies them back. Some values live in static fields of AppSettings
 * and the rest in inherited fields, and each pair of methods must use the same target. Failures in
 * onCreate are logged under "Acc330" and close the screen; failures in saveSettings are only
 * logged.
 */
package acc.app.accapp;

import acc.app.acclib.AssemblePatternsEdit;
import acc.app.acclib.GroupsEdit;
import acc.app.acclib.MaterialsEdit;
import acc.app.acclib.PosPatternsEdit;
import acc.app.acclib.ShowroomsEdit;
import acc.app.acclib.TimeEdit;
import acc.db.arbdatabase.AccBaseActivity;
import acc.db.arbdatabase.ArbDBEditText;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.admin.R;

import common.SqlUtils;

import settings.AppSettings;

/**
 * Keeps one public field per widget so that onCreate, loadSettings, saveSettings and
 * updateVisibility all work on the same views; every field is null until onCreate binds it.
 */
public class SettingPOS extends BaseSettingActivity  
{

    /**
     * Host and call-log toggles; updateVisibility hides showHost and the whole call-log layout for
     * business types 2, 3, 5, 6, 7 and 8.
     */
    public CheckBox showHost;
    public CheckBox activeCallLog;
    public CheckBox saveCallLog;
    public CheckBox showCallLog;
    public CheckBox saveOrdersQuickly;
    public CheckBox allowModifyAfterPrinting;
    public CheckBox printOrdersDepartments;
    public CheckBox printRemoteSystem;
    public CheckBox accumulationMaterialInPrinter;
    public CheckBox accumulationMaterial;
    public CheckBox saveDatePrinting;
    public CheckBox printBillPos;
    public CheckBox showQty;
    public CheckBox showPrice;
    public CheckBox useBarcodeCard;
    public CheckBox fieldCustomerPos;
    public CheckBox changeTables;
    public CheckBox showMergeTable;
    public CheckBox showGiftPos;
    public CheckBox showCalculatorAfterMaterial;
    public CheckBox showButtonSavePos;
    public CheckBox allowModifyAfterClosed;

    public CheckBox showBalancesQuick;
    /**
     * Numeric entry fields: saveSettings reads them with getInt and loadSettings fills them with
     * setInt.
     */
    public ArbDBEditText groupCountPos; 
    public ArbDBEditText materialCountPos; 
    public CheckBox showBillNumber;

    /**
     * The three offer radio buttons (offersDiscount, offersGrantOne, offersGrantTotal) are each
     * saved and restored as a separate boolean field, not as one combined choice.
     */
    public RadioButton offersDiscount; 
    public RadioButton offersGrantOne; 
    public CheckBox closeAfterDrawer;
    public CheckBox showOpenDrawer;
    public CheckBox showButtonPaid;
    public CheckBox allowNegativeStocks;
    public CheckBox banningSaleZeroPrice;
    public RadioButton offersGrantTotal;
    public CheckBox offersMoreMats;
    public CheckBox offersShowUnity;
    public CheckBox showAddressCust;
    
    public CheckBox showImagePos;
    public CheckBox showImageCard;
    public CheckBox restartNumberDay;
    public CheckBox quickPriceTotal;
    public CheckBox notShowGroups;
    public CheckBox usePosRequestsOnly;
    public CheckBox showCalculatorAfterPrinting;
    public CheckBox showCalculatorBank;
    /**
     * The only fractional entry: saveSettings reads it with getDouble and loadSettings writes it
     * with setDouble2.
     */
    public ArbDBEditText addQty;
    public CheckBox showPaymentPrint;
    public CheckBox showTypeBillPrint;
    public CheckBox changePriceTotalPos;
    public CheckBox useSpecialDesignDeliveryBill;
    public ArbDBEditText tableCount;
    public ArbDBEditText priceCount;
    public ArbDBEditText groupHeight;
    public ArbDBEditText detailsWidth;
    /**
     * Its row, layoutMaxDaily, stays visible only for business types 1, 11, 12, 13 and 14.
     */
    public ArbDBEditText maxDaily;
    public CheckBox printBillByGroupsPos;
    /**
     * Lookup editors that hold a chosen record by GUID: loadSettings selects the record with
     * setGUID and saveSettings reads it back with getGUID.
     */
    public PosPatternsEdit posPatterns;
    /**
     * Both editors share the AssemblePatternsEdit type and differ only in the flag passed to
     * loadPatterns in onCreate: false for this one and true for disassemblyPatterns.
     */
    public AssemblePatternsEdit assemblePatterns;
    public AssemblePatternsEdit disassemblyPatterns;
    public ArbDBEditText updateTime;
    public CheckBox showGroupsOneScreen;
    public CheckBox printLatinOrderDef;
    public CheckBox printPosLatinDefault;
    public CheckBox useUnityOneSales;
    public MaterialsEdit openTableMaterials1;
    public MaterialsEdit openTableMaterials2;
    /**
     * Holds a time string; saveSettings turns an empty value into "00:00", and onCreate disables
     * the editor unless businessType is 1, 11 or 14.
     */
    public TimeEdit mergeTime;
    public ShowroomsEdit showroomsDef;
    public GroupsEdit groupsPosDef;

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The layout has to be inflated before the findViewById calls below, because each lookup
        // searches this content view.
        setContentView(R.layout.setting_pos);

        // A bad cast or a null view anywhere in binding, setup or loadSettings lands in the catch
        // below, which closes the screen instead of leaving a half-filled form.
        try
        {
            ((ImageView) findViewById(R.id.imageMenu)).setOnClickListener(new MenuClickListener());

            TextView titleText = (TextView) findViewById(R.id.textTitle);

            titleText.setText(R.string.pos_setting);

            titleText.setOnClickListener(new AccBaseActivity.TitleClickListener());
            titleText.setOnLongClickListener(new AccBaseActivity.TitleLongClickListener());

            setLayoutColorAndLang();

            // Each view is looked up by id and cast to the field's type; if the layout's view is a
            // different type, a ClassCastException is thrown and handled by the catch.
            showHost = (CheckBox)findViewById(R.id.checkShowHost);
            activeCallLog = (CheckBox)findViewById(R.id.checkActiveCallLog);
            saveCallLog = (CheckBox)findViewById(R.id.checkSaveCallLog);
            showCallLog = (CheckBox)findViewById(R.id.checkShowCallLog);

            showBillNumber = (CheckBox) findViewById(R.id.checkShowBillNumber);
            showBalancesQuick = (CheckBox) findViewById(R.id.checkShowBalancesQuick);
            showPrice = (CheckBox) findViewById(R.id.checkShowPrice);
            showQty = (CheckBox) findViewById(R.id.checkShowQty);
            printBillPos = (CheckBox) findViewById(R.id.checkPrintBillPos);
            saveDatePrinting = (CheckBox) findViewById(R.id.checkSaveDatePrinting);
            accumulationMaterial = (CheckBox) findViewById(R.id.checkAccumulationMaterial);
            accumulationMaterialInPrinter = (CheckBox) findViewById(R.id.checkAccumulationMaterialInPrinter);
            printRemoteSystem = (CheckBox) findViewById(R.id.checkPrintRemoteSystem);
            printOrdersDepartments = (CheckBox) findViewById(R.id.checkPrintOrdersDepartments);
            allowModifyAfterPrinting = (CheckBox) findViewById(R.id.checkAllowModifyAfterPrinting);
            saveOrdersQuickly = (CheckBox) findViewById(R.id.checkSaveOrdersQuickly);
            changeTables = (CheckBox) findViewById(R.id.checkChangeTables);
            useBarcodeCard = (CheckBox) findViewById(R.id.checkUseBarcodeCard);
            fieldCustomerPos = (CheckBox) findViewById(R.id.checkFieldCustomerPos);
            showMergeTable = (CheckBox) findViewById(R.id.checkShowMergeTable);
            showGiftPos = (CheckBox) findViewById(R.id.checkShowGiftPos);
            showCalculatorAfterMaterial = (CheckBox) findViewById(R.id.checkShowCalculatorAfterMaterial);
            showButtonSavePos = (CheckBox) findViewById(R.id.checkShowButtonSavePos);
            allowModifyAfterClosed = (CheckBox)findViewById(R.id.checkAllowModifyAfterClosed);
            

            closeAfterDrawer = (CheckBox) findViewById(R.id.checkCloseAfterDrawer);
            showOpenDrawer = (CheckBox) findViewById(R.id.checkShowOpenDrawer);
            showButtonPaid = (CheckBox) findViewById(R.id.checkShowButtonPaid);
            allowNegativeStocks = (CheckBox) findViewById(R.id.checkAllowNegativeStocks);
            banningSaleZeroPrice = (CheckBox) findViewById(R.id.checkBanningSaleZeroPrice);
            offersDiscount = (RadioButton) findViewById(R.id.checkOffersDiscount);
            offersGrantOne = (RadioButton) findViewById(R.id.checkOffersGrantOne);
            offersGrantTotal = (RadioButton) findViewById(R.id.checkOffersGrantTotal);
            offersMoreMats = (CheckBox) findViewById(R.id.checkOffersMoreMats);
            offersShowUnity = (CheckBox) findViewById(R.id.checkOffersShowUnity);
            showAddressCust = (CheckBox) findViewById(R.id.checkShowAddressCust);
            
            showImagePos = (CheckBox)findViewById(R.id.checkShowImagePOS);
            showImageCard = (CheckBox)findViewById(R.id.checkShowImageCard);
            restartNumberDay = (CheckBox) findViewById(R.id.checkRestartNumberDay);
            quickPriceTotal = (CheckBox) findViewById(R.id.checkQuickPriceTotal);
            
            notShowGroups = (CheckBox) findViewById(R.id.checkNotShowGroups); 
            usePosRequestsOnly = (CheckBox) findViewById(R.id.checkUsePosRequestsOnly);
            showCalculatorAfterPrinting = (CheckBox) findViewById(R.id.checkShowCalculatorAfterPrinting);
            showCalculatorBank = (CheckBox) findViewById(R.id.checkShowCalculatorBank);
            showPaymentPrint = (CheckBox) findViewById(R.id.checkShowPaymentPrint);
            showTypeBillPrint = (CheckBox) findViewById(R.id.checkShowTypeBillPrint);
            showGroupsOneScreen = (CheckBox)findViewById(R.id.checkShowGroupsOneScreenPos);
            printLatinOrderDef = (CheckBox)findViewById(R.id.checkPrintLatinOrderDef);
            printPosLatinDefault = (CheckBox)findViewById(R.id.checkPrintPosLatinDefault);            
            changePriceTotalPos = (CheckBox)findViewById(R.id.checkChangePriceTotalPos);
            useSpecialDesignDeliveryBill = (CheckBox)findViewById(R.id.checkUseSpecialDesignDeliveryBill);
            printBillByGroupsPos = (CheckBox)findViewById(R.id.checkPrintBillByGroupsPos);
            
              
            groupCountPos = (ArbDBEditText) findViewById(R.id.editGroupCountPos);
            materialCountPos = (ArbDBEditText) findViewById(R.id.editMaterialCountPos);
            tableCount = (ArbDBEditText) findViewById(R.id.editTableCount);
            priceCount = (ArbDBEditText) findViewById(R.id.editPriceCount);
            groupHeight = (ArbDBEditText) findViewById(R.id.editGroupHeight);
            detailsWidth = (ArbDBEditText) findViewById(R.id.editDetailsWidth);
            updateTime = (ArbDBEditText) findViewById(R.id.editUpdateTime);
            addQty = (ArbDBEditText) findViewById(R.id.editAddQty);
            maxDaily = (ArbDBEditText) findViewById(R.id.editMaxDaily);


            // Each custom editor gets this activity right after it is found, so its setup has run
            // before loadSettings sets its value.
            posPatterns = (PosPatternsEdit)findViewById(R.id.editPosPatternsDef);
            posPatterns.initPatternsEdit(this);
            
            assemblePatterns = (AssemblePatternsEdit)findViewById(R.id.editAssemblePos);
            // The boolean flag is the only difference in setup between the assemble editor (false)
            // and the disassembly editor (true, below).
            assemblePatterns.loadPatterns(this, false);

            disassemblyPatterns = (AssemblePatternsEdit)findViewById(R.id.editDisassemblyPos);
            disassemblyPatterns.loadPatterns(this, true);

            openTableMaterials1 = (MaterialsEdit)findViewById(R.id.editOpenTableMaterials1);
            openTableMaterials1.setupMaterialList(this);

            openTableMaterials2 = (MaterialsEdit)findViewById(R.id.editOpenTableMaterials2);
            openTableMaterials2.setupMaterialList(this);

            mergeTime = (TimeEdit)findViewById(R.id.editMergeTime);
            mergeTime.setSource(this);
            
            // This is separate from updateVisibility. For example, types 12 and 13 keep
            // layoutMergeTime visible but see it disabled here, while types 1, 11 and 14 can edit
            // it.
            if (!(SqlUtils.businessType == 1||SqlUtils.businessType == 11||SqlUtils.businessType == 14))
            mergeTime.setEnabled(false);

            
            showroomsDef = (ShowroomsEdit)findViewById(R.id.editShowroomsDef);
            showroomsDef.initShowroomsEdit(this);
            
            groupsPosDef = (GroupsEdit)findViewById(R.id.editGroupsPosDef);
            groupsPosDef.setupGroupList(this, false);
            
            // Bound last, but it must still be assigned before updateVisibility, which hides it,
            // and before loadSettings, which sets it.
            useUnityOneSales = (CheckBox)findViewById(R.id.checkUseUnityOneSales);
            
            // Visibility is settled before any values are loaded. Hidden widgets are still filled
            // by loadSettings, so a later save writes their loaded values back unchanged.
            updateVisibility();
  
            // Must run last, because it dereferences every widget field assigned above.
            loadSettings();
        }
        catch (Exception ex)
        {
            // The same error code is used in saveSettings, so the logged exception is what tells
            // the two failures apart.
            ArbGlobal.addError("Acc330", ex);
            // After a setup failure the screen is handed to errorSettingClose rather than left
            // open with unbound fields.
            errorSettingClose();
        }
    }

    /**
     * Copies each widget's current state into its setting field, in the mirror order of
     * loadSettings. Plain names are inherited fields, and the AppSettings ones are static.
     */
    @Override
    public final void saveSettings()
    {
        try
        {
            posGroupCount = groupCountPos.getInt();
            posMaterialCount = materialCountPos.getInt();
            
            // A few flags go to AppSettings statics, and the rest go to inherited fields.
            // loadSettings reads each one from the same place, so moving a flag means changing
            // both methods.
            AppSettings.isShowBillNumber = showBillNumber.isChecked();
            isShowBalancesQuick = showBalancesQuick.isChecked();
            isShowPrice = showPrice.isChecked();
            AppSettings.isShowQty = showQty.isChecked();
            AppSettings.isShowQty = showQty.isChecked();
            

            isPrintBillPos = printBillPos.isChecked();
            isSaveDatePrinting = saveDatePrinting.isChecked();
            isAccumulationMaterial = accumulationMaterial.isChecked();
            isAccumulationMaterialInPrinter = accumulationMaterialInPrinter.isChecked();
            isPrintRemoteSystem = printRemoteSystem.isChecked();
            isPrintOrdersDepartments = printOrdersDepartments.isChecked();
            isAllowModifyAfterPrinting = allowModifyAfterPrinting.isChecked();
            isSaveOrdersQuickly = saveOrdersQuickly.isChecked();
            isChangeTables = changeTables.isChecked();
            isUseBarcodeCard = useBarcodeCard.isChecked();
            isFieldCustomerPos = fieldCustomerPos.isChecked();
            isShowMergeTable = showMergeTable.isChecked();
            isShowGiftPos = showGiftPos.isChecked();
            isShowCalculatorAfterMaterial = showCalculatorAfterMaterial.isChecked();
            isShowButtonSavePos = showButtonSavePos.isChecked();
            isAllowModifyAfterClosed = allowModifyAfterClosed.isChecked();
            // Each radio button's checked state is stored on its own, so three separate flags
            // describe the offer mode.
            isOffersGrantOne = offersGrantOne.isChecked();
            isOffersDiscount = offersDiscount.isChecked();
            isCloseAfterDrawer = closeAfterDrawer.isChecked();
            isShowOpenDrawer = showOpenDrawer.isChecked();
            isShowButtonPaid = showButtonPaid.isChecked();
            isAllowNegativeStocks = allowNegativeStocks.isChecked();
            isBanningSaleZeroPrice = banningSaleZeroPrice.isChecked();
            isOffersGrantTotal = offersGrantTotal.isChecked();
            isOffersMoreMats = offersMoreMats.isChecked();
            isOffersShowUnity = offersShowUnity.isChecked();
            isShowAddressCust = showAddressCust.isChecked();
            AppSettings.isShowImagePos = showImagePos.isChecked();
            AppSettings.isShowImageCard = showImageCard.isChecked();
            isRestartNumberDay = restartNumberDay.isChecked();
            isQuickPriceTotal = quickPriceTotal.isChecked();
            isNotShowGroups = notShowGroups.isChecked();
            isUsePosRequestsOnly = usePosRequestsOnly.isChecked();
            isShowCalculatorAfterPrinting = showCalculatorAfterPrinting.isChecked();
            isShowCalculatorBank = showCalculatorBank.isChecked();
            isShowPaymentPrint = showPaymentPrint.isChecked();
            isShowTypeBillPrint = showTypeBillPrint.isChecked();
            isChangePriceTotalPos = changePriceTotalPos.isChecked();
            AppSettings.isUseSpecialDesignDeliveryBill = useSpecialDesignDeliveryBill.isChecked();
            AppSettings.isPrintBillByGroupsPos = printBillByGroupsPos.isChecked();

            isUseUnityOneSales = useUnityOneSales.isChecked();
            isShowGroupsOneScreenPos = showGroupsOneScreen.isChecked();
            isPrintLatinOrderDef = printLatinOrderDef.isChecked();
            isPrintPosLatinDefault = printPosLatinDefault.isChecked();

            // These layout and count values are taken as entered, with no range check; only the
            // update time below gets a fallback.
            posTableCount = tableCount.getInt();
            posPriceCount = priceCount.getInt();
            posGroupHeight = groupHeight.getInt();
            posDetailsWidth = detailsWidth.getInt();
            
            // Fall back to 30 when the update time is not positive
            posUpdateTime = updateTime.getInt();
            // Worked values: an entry of 0 or -5 is saved as 30, and 1 is kept as 1. After a save,
            // loadSettings therefore shows a value of at least 1.
            if (posUpdateTime<1) posUpdateTime=30;
            
            // Read as a double, unlike the other numeric fields, to match the setDouble2 call in
            // loadSettings.
            posAddQty = addQty.getDouble();
            posMaxDaily = maxDaily.getInt();
            
            // The call-log flags are saved here but loaded near the top of loadSettings; each flag
            // is independent, so the order makes no difference.
            isShowHost = showHost.isChecked();  
            isActiveCallLog = activeCallLog.isChecked();  
            isSaveCallLog = saveCallLog.isChecked();  
            isShowCallLog = showCallLog.isChecked();  

            // Each lookup editor's selection is stored as its GUID, which loadSettings passes back
            // through setGUID.
            posPatternsGUID = posPatterns.getGUID();
            assemblePosGUID = assemblePatterns.getGUID();
            disassemblyPosGUID = disassemblyPatterns.getGUID();
            openTableMaterials1GUID = openTableMaterials1.getGUID();
            openTableMaterials2GUID = openTableMaterials2.getGUID();
            
            AppSettings.posMergeTime = mergeTime.getTime();
            
            // An empty time is stored as "00:00", so setTime in loadSettings later receives a time
            // string rather than an empty value.
            if (AppSettings.posMergeTime.equals("")) 
            AppSettings.posMergeTime="00:00";
            
            showroomsDefGUID = showroomsDef.getGUID();
            groupsPosDefGUID = groupsPosDef.getGUID();
        }
        catch (Exception ex)
        {
            // The failure is only logged, and the screen stays open. Fields assigned before the
            // failing line keep their new values, and the later ones keep their previous values.
            ArbGlobal.addError("Acc330", ex);
        }
    }

    /**
     * Fills every widget from its setting field, in the reverse direction of saveSettings. It has
     * no try block of its own, so an exception reaches the caller; from onCreate it is caught
     * there.
     */
    public final void loadSettings()
    {
        // These four read from the same places that saveSettings writes: AppSettings for bill
        // number and quantity, and inherited fields for balances and price.
        showBillNumber.setChecked(AppSettings.isShowBillNumber);
        showBalancesQuick.setChecked(isShowBalancesQuick);
        showPrice.setChecked(isShowPrice);
        showQty.setChecked(AppSettings.isShowQty);

        printBillPos.setChecked(isPrintBillPos);
        saveDatePrinting.setChecked(isSaveDatePrinting);
        accumulationMaterial.setChecked(isAccumulationMaterial);
        accumulationMaterialInPrinter.setChecked(isAccumulationMaterialInPrinter);
        printRemoteSystem.setChecked(isPrintRemoteSystem);
        printOrdersDepartments.setChecked(isPrintOrdersDepartments);
        allowModifyAfterPrinting.setChecked(isAllowModifyAfterPrinting);
        saveOrdersQuickly.setChecked(isSaveOrdersQuickly);
        changeTables.setChecked(isChangeTables);

        showHost.setChecked(isShowHost);
        activeCallLog.setChecked(isActiveCallLog);
        saveCallLog.setChecked(isSaveCallLog);
        showCallLog.setChecked(isShowCallLog);
        
        useBarcodeCard.setChecked(isUseBarcodeCard);
        fieldCustomerPos.setChecked(isFieldCustomerPos);
        showMergeTable.setChecked(isShowMergeTable);
        showGiftPos.setChecked(isShowGiftPos);
        showCalculatorAfterMaterial.setChecked(isShowCalculatorAfterMaterial);
        showButtonSavePos.setChecked(isShowButtonSavePos);
        allowModifyAfterClosed.setChecked(isAllowModifyAfterClosed);

        offersGrantOne.setChecked(isOffersGrantOne);
        offersDiscount.setChecked(isOffersDiscount);
        closeAfterDrawer.setChecked(isCloseAfterDrawer);
        showOpenDrawer.setChecked(isShowOpenDrawer); 
        showButtonPaid.setChecked(isShowButtonPaid);
        allowNegativeStocks.setChecked(isAllowNegativeStocks); 
        banningSaleZeroPrice.setChecked(isBanningSaleZeroPrice); 
        offersGrantTotal.setChecked(isOffersGrantTotal);
        offersMoreMats.setChecked(isOffersMoreMats);
        offersShowUnity.setChecked(isOffersShowUnity);
        showAddressCust.setChecked(isShowAddressCust);
        
        // The image toggles, and the delivery and group-print flags further down, come from
        // AppSettings statics, matching where saveSettings stores them.
        showImagePos.setChecked(AppSettings.isShowImagePos);
        showImageCard.setChecked(AppSettings.isShowImageCard);
        restartNumberDay.setChecked(isRestartNumberDay);
        quickPriceTotal.setChecked(isQuickPriceTotal); 
        
        notShowGroups.setChecked(isNotShowGroups); 
        usePosRequestsOnly.setChecked(isUsePosRequestsOnly);
        showCalculatorAfterPrinting.setChecked(isShowCalculatorAfterPrinting);
        showCalculatorBank.setChecked(isShowCalculatorBank);
        showPaymentPrint.setChecked(isShowPaymentPrint);
        showTypeBillPrint.setChecked(isShowTypeBillPrint);
        changePriceTotalPos.setChecked(isChangePriceTotalPos);
        
        useSpecialDesignDeliveryBill.setChecked(AppSettings.isUseSpecialDesignDeliveryBill);
        printBillByGroupsPos.setChecked(AppSettings.isPrintBillByGroupsPos);

        showGroupsOneScreen.setChecked(isShowGroupsOneScreenPos);
        printLatinOrderDef.setChecked(isPrintLatinOrderDef);
        printPosLatinDefault.setChecked(isPrintPosLatinDefault); 

      
        // Numeric fields are restored with setInt, except addQty, which is restored with
        // setDouble2 below.
        groupCountPos.setInt(posGroupCount); 
        materialCountPos.setInt(posMaterialCount); 
        tableCount.setInt(posTableCount);
        priceCount.setInt(posPriceCount);
        groupHeight.setInt(posGroupHeight);
        detailsWidth.setInt(posDetailsWidth);
        // Placed among the numeric fields, but it is a checkbox paired with isUseUnityOneSales in
        // saveSettings.
        useUnityOneSales.setChecked(isUseUnityOneSales);
        updateTime.setInt(posUpdateTime);
        addQty.setDouble2(posAddQty);
        maxDaily.setInt(posMaxDaily);

        // Reselects each lookup editor's record by its stored GUID.
        posPatterns.setGUID(posPatternsGUID);
        assemblePatterns.setGUID(assemblePosGUID);
        disassemblyPatterns.setGUID(disassemblyPosGUID);
        openTableMaterials1.setGUID(openTableMaterials1GUID);
        openTableMaterials2.setGUID(openTableMaterials2GUID);
        // After a save this is "00:00" rather than empty, because of the fallback in saveSettings.
        mergeTime.setTime(AppSettings.posMergeTime);
        showroomsDef.setGUID(showroomsDefGUID);
        groupsPosDef.setGUID(groupsPosDefGUID);
    }  
     
    // Shows or hides options depending on the business type code
    public final void updateVisibility()
    {
        // Hides the daily-maximum and merge-time rows and three checkboxes for every business type
        // outside 1, 11, 12, 13 and 14. Type 7, for example, loses all of them here.
        if (!(SqlUtils.businessType == 1||
              SqlUtils.businessType == 12||
              SqlUtils.businessType == 11||
              SqlUtils.businessType == 14||
              SqlUtils.businessType == 13))
        {
          findViewById(R.id.layoutMaxDaily).setVisibility(View.GONE);
          findViewById(R.id.layoutMergeTime).setVisibility(View.GONE);
          restartNumberDay.setVisibility(View.GONE);
          quickPriceTotal.setVisibility(View.GONE);
          useUnityOneSales.setVisibility(View.GONE);

          // Inside the block above, so among the types that reach it only type 6 keeps
          // printOrdersDepartments; types 1, 11, 12, 13 and 14 keep it too, because they skip the
          // block.
          if (SqlUtils.businessType != 6)
            printOrdersDepartments.setVisibility(View.GONE);
          }
        
        // The request-only option is shown only for types 1 and 11. It is found by id, which is
        // the same view bound to usePosRequestsOnly in onCreate.
        if (!(SqlUtils.businessType == 1||
              SqlUtils.businessType == 11))
            findViewById(R.id.checkUsePosRequestsOnly).setVisibility(View.GONE);
        
        // The assembly row stays only for types 1 and 12. Types 2, 3, 5, 6 and 8 get
        // showBalancesQuick made visible here, but the block further down hides it again, so the
        // order of these blocks decides the result.
        if (!(SqlUtils.businessType == 1||
              SqlUtils.businessType == 12))
        {
        	findViewById(R.id.layoutAssemblePos).setVisibility(View.GONE);
        	showBalancesQuick.setVisibility(View.VISIBLE);
        }
        
        // Type 7 hides table, host, drawer, remote-print and call-log options on top of what the
        // earlier blocks already hid.
        if (SqlUtils.businessType == 7)
        {
            saveOrdersQuickly.setVisibility(View.GONE);
            changeTables.setVisibility(View.GONE);
            showMergeTable.setVisibility(View.GONE);
            showHost.setVisibility(View.GONE);
            showOpenDrawer.setVisibility(View.GONE);
            showCalculatorAfterMaterial.setVisibility(View.GONE);
            printRemoteSystem.setVisibility(View.GONE);
            closeAfterDrawer.setVisibility(View.GONE);
            printLatinOrderDef.setVisibility(View.GONE);
            
            findViewById(R.id.layoutTableCount).setVisibility(View.GONE);
            findViewById(R.id.layoutShowroomsDef).setVisibility(View.GONE);
            findViewById(R.id.layoutUpdateTime).setVisibility(View.GONE);
            findViewById(R.id.layoutOpenTableMaterials).setVisibility(View.GONE);
            findViewById(R.id.layoutCallLogMain).setVisibility(View.GONE);
        }

        // Type 14 passed the first block, so its daily-maximum and merge-time rows stay visible,
        // while these pattern, showroom, group, quantity, price and table rows are hidden.
        if (SqlUtils.businessType == 14)
        {
        findViewById(R.id.layoutOrderOption00).setVisibility(View.GONE);
        findViewById(R.id.layoutOpenTableMaterials).setVisibility(View.GONE);
        findViewById(R.id.layoutUpdateTime).setVisibility(View.GONE);
           
        findViewById(R.id.layoutPosPatternsDef).setVisibility(View.GONE);
        findViewById(R.id.layoutShowroomsDef).setVisibility(View.GONE);
        findViewById(R.id.layoutGroupsPosDef).setVisibility(View.GONE);
        findViewById(R.id.layoutAddQty).setVisibility(View.GONE);
        findViewById(R.id.layoutPriceCount).setVisibility(View.GONE);
        findViewById(R.id.layoutTableCount).setVisibility(View.GONE);

        }
        
        // Hides barcode, remote-print, balance, host and drawer options and the call-log layout
        // for types 2, 3, 5, 6 and 8. Running after the earlier blocks, it overrides their
        // showBalancesQuick setting.
        if (SqlUtils.businessType == 2||
            SqlUtils.businessType == 5||
            SqlUtils.businessType == 3||
            SqlUtils.businessType == 8||
            SqlUtils.businessType == 6)
        {
            useBarcodeCard.setVisibility(View.GONE);
            printRemoteSystem.setVisibility(View.GONE);
            showBalancesQuick.setVisibility(View.GONE);
            showHost.setVisibility(View.GONE);
            showOpenDrawer.setVisibility(View.GONE);
            closeAfterDrawer.setVisibility(View.GONE);
            findViewById(R.id.layoutCallLogMain).setVisibility(View.GONE);
        }

        // Independent of business type: when SqlUtils.enabled is false, these four controls stay
        // visible but cannot be edited.
        if (!SqlUtils.enabled) 
        {
            accumulationMaterialInPrinter.setEnabled(false);
            openTableMaterials1.setEnabled(false);
            openTableMaterials2.setEnabled(false);
            assemblePatterns.setEnabled(false); 
        }
    }
}
