/*
 * Bill screen driven by a bill pattern: onCreate picks a landscape or portrait layout, and
 * loadPattern reads the pattern row named by the PatternsGUID extra into billSettings. After
 * loading, several flags are switched on or off depending on other flags, license level, user
 * rights and account GUIDs. Only then does startSetting build the table filter and call into
 * BillsBase, which uses the finished settings. The pattern and user GUIDs are put into SQL text
 * after quoteText doubles their single quotes. A failure while loading is logged and the screen
 * closes through errorSettingClose.
 */
package acc.app.accapp;

import a.BillMenu;
import a.BillsBase;
import a.SqlFormat;

import acc.app.acclib.CustomersEdit;
import acc.db.arbdatabase.ArbDbButton;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.admin.R;

import d.AccessLevel;
import d.AppContext;
import d.AppSettings;
import d.PriceTypes;

@SuppressWarnings("deprecation")
public class Bills extends BillsBase{
	
	@Override public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
     	try {
     		// The layout must be set before loadPattern, which looks up views such as editCost and
     		// imageMenu.
     		setContentView(AppSettings.isLandscape ? R.layout.bills_landscape : R.layout.bills_portrait);
     		loadPattern();
		} catch (Exception e) { ArbGlobal.addError("Acc1077",e);}
	}
	

	

	public final void loadPattern(){
		try {
			Bundle IncomeExtras = getIntent().getExtras();
        	// If getExtras() returns null this line throws, and the outer catch then logs Acc1078
        	// and calls errorSettingClose.
        	patternGuid = IncomeExtras.getString("PatternsGUID"); 
        	ArbDbCursor csrPat = null;
        	// Selects the localized name as NameMain plus every pattern column. The GUID goes
        	// through quoteText so that a single quote cannot end the literal.
        	String sql = " select "+AppContext.localizedNameColumn()+" as NameMain, BillsPatterns.* from BillsPatterns where GUID = '"+quoteText(patternGuid)+"' ";
        	try{
        		csrPat = AppContext.getDb().rawQuery(sql);
        		csrPat.moveToFirst();
        		// No row for this GUID: the screen closes, and the finally block still closes the
        		// cursor.
        		if(csrPat.isAfterLast()){errorSettingClose(); return;}
        		billSettings.isInput           = csrPat.getBool("IsInput");
                billSettings.isUnity           = csrPat.getBool("IsUnity");
                billSettings.isPrice           = csrPat.getBool("IsPrice");
                billSettings.isNotes           = csrPat.getBool("IsNotes");
                billSettings.name              = csrPat.getStr("NameMain");
                billSettings.isAutoEntry       = csrPat.getBool("IsAutoEntry");
                billSettings.defCashAccGuid    = csrPat.getGuid("DefCashAccGUID");
                billSettings.defBankAccGuid    = csrPat.getGuid("DefBankAccGUID");
                billSettings.defPointsAccGuid  = csrPat.getGuid("DefPointsAccGUID");
                billSettings.defCardAccGuid    = csrPat.getGuid("DefCardAccGUID");
                billSettings.defGiftAccGuid    = csrPat.getGuid("DefGiftAccGUID");
                billSettings.defPaypalAccGuid  = csrPat.getGuid("DefPaypalAccGUID");
                billSettings.defBillAccGuid    = csrPat.getGuid("DefBillAccGUID");
                billSettings.defDiscAccGuid    = csrPat.getGuid("DefDiscAccGUID");
                billSettings.defExtraAccGuid   = csrPat.getGuid("DefExtraAccGUID");
                billSettings.defTaxAccGuid     = csrPat.getGuid("DefTaxAccGUID");
                billSettings.defVatAccGuid     = csrPat.getGuid("DefVatAccGUID");
                billSettings.defGroupGuid      = csrPat.getGuid("DefGroupGUID");
                billSettings.costGuid          = csrPat.getGuid("CostGUID");
                billSettings.branchGuid        = csrPat.getGuid("BranchGUID");
                csrPat.getDouble("RoundTotal");
                // The stored DefUnit is shifted down by one, so a column value of 1 gives 0 and 0
                // gives -1.
                billSettings.defUnit           = csrPat.getInt("DefUnit") -1;
                billSettings.isShowUserOnlyBills = csrPat.getBool("IsShowUserOnlyBills");
                billSettings.isAccReadonly= csrPat.getBool("IsAccReadonly");
                billSettings.isNotGenerateEntry 	= csrPat.getBool("IsNotGenerateEntry");
                billSettings.isAllowModifiedDate 	= csrPat.getBool("IsAllowModifiedDate");
                csrPat.getBool("IsAllowModifiedTime");
                billSettings.isShowEditor        = csrPat.getBool("IsShowEditor");
                billSettings.isCostCenter        	= csrPat.getBool("IsCostCenter");
                billSettings.isForceCostCenter  = csrPat.getBool("IsForceCostCenter");
                billSettings.isAutoWarehouses    = csrPat.getBool("IsAutoWarehouses");
                billSettings.isNotPostWarehouses = csrPat.getBool("IsNotPostWarehouses");
                csrPat.getBool("IsTableAdditional");
                billSettings.isShowNumberRegester = csrPat.getBool("IsShowNumberRegester");
                billSettings.isMandatoryNumberRegester = csrPat.getBool("IsMandatoryNumberRegester");
                billSettings.isAllowRepeatNumberRegester = csrPat.getBool("IsAllowRepeatNumberRegester");
                billSettings.isValidationNumberRegester = csrPat.getBool("IsValidationNumberRegester");
                // DefPrice is used as an index into PriceTypes.types. A value outside the array
                // throws, and loading ends through the outer catch.
                billSettings.defPrice          = PriceTypes.types[csrPat.getInt("DefPrice")];
                billSettings.isDeleteFinal       = csrPat.getBool("IsDeleteFinal");
                billSettings.isPerpetualInventory = csrPat.getBool("IsPerpetualInventory");
                billSettings.defStoreGuid        = csrPat.getGuid("DefStoreGUID");
                billSettings.type                = csrPat.getInt("Type");
                billSettings.billType            = csrPat.getInt("BillType");
                billSettings.defPayType          = csrPat.getInt("DefPayType");
                billSettings.isImposeCustomer = csrPat.getBool("IsImposeCustomer");
                billSettings.isDiscValue      = csrPat.getBool("IsDiscValue");
                billSettings.isDiscRate       = csrPat.getBool("IsDiscRate");
                billSettings.isExtraValue     = csrPat.getBool("IsExtraValue");
                billSettings.isExtraRate      = csrPat.getBool("IsExtraRate");
                billSettings.isFieldBonusQty  = csrPat.getBool("IsFieldBonusQty");
                billSettings.isVat            = csrPat.getBool("IsVAT");
                billSettings.isVatRate        = csrPat.getBool("IsVATRate");
                billSettings.isReadOnlyVat    = csrPat.getBool("IsReadOnlyVAT");
                billSettings.isCalVat         = csrPat.getBool("IsCalVAT");
                billSettings.isCostCenterItems= csrPat.getBool("IsCostCenterItems");
                billSettings.isFieldStore     = csrPat.getBool("IsFieldStore");
                billSettings.isModifyPost     = csrPat.getBool("IsModifyPost");
                billSettings.isUseDiscRatio   = csrPat.getBool("IsUseDiscRatio");
                billSettings.isUseTaxRatio    = csrPat.getBool("IsUseTaxRatio");
                billSettings.isUseExtraRatio  = csrPat.getBool("IsUseExtraRatio");
                billSettings.defExtra         = csrPat.getDouble("DefExtra");
                billSettings.defTax           = csrPat.getDouble("DefTax");
                billSettings.defDisc          = csrPat.getDouble("DefDisc");
                billSettings.isShowDiscTable  = csrPat.getBool("IsShowDiscTable");
                billSettings.isShowExtraTable = csrPat.getBool("IsShowExtraTable");
                billSettings.isShowDisc       = csrPat.getBool("IsShowDisc");
                billSettings.isShowExtra      = csrPat.getBool("IsShowExtra");
                billSettings.isShowTax        = csrPat.getBool("IsShowTax");
                billSettings.isShowPayFirst   = csrPat.getBool("IsShowPayFirst");
                billSettings.isShowPayFirstBank   = csrPat.getBool("IsShowPayFirstBank");
                billSettings.isShowPayFirstPoints   = csrPat.getBool("IsShowPayFirstPoints");
                billSettings.color1           = AppContext.toColor(csrPat.getColor("Color1"));
                billSettings.color2           = AppContext.toColor(csrPat.getColor("Color2"));

                // Inventory is loaded while the cursor is still open, right after all columns are
                // read.
                if(billSettings.isPerpetualInventory ){ loadInventory();}
                // Not posting to warehouses overrides automatic warehouses.
                if(billSettings.isNotPostWarehouses ){ billSettings.isAutoWarehouses = false;}
                // When the discount account is the all-zero GUID, every discount input and table
                // flag is cleared. The next block does the same for extras, checked against the
                // extra account.
                if(billSettings.defDiscAccGuid.equals("00000000-0000-0000-0000-000000000000")){
                	billSettings.isDiscValue = false;
                	billSettings.isDiscRate = false;
                	billSettings.isShowDisc = false;
                	billSettings.isShowDiscTable = false;
                }
                if(billSettings.defExtraAccGuid.equals("00000000-0000-0000-0000-000000000000")){
                	billSettings.isShowExtra = false;
                	billSettings.isExtraValue = false;
                	billSettings.isExtraRate = false;
                	billSettings.isShowExtraTable = false;
                }
                // Set only after every column was read and adjusted without an exception.
                settingsLoaded = true;
                
        	} finally {
        		if (csrPat != null) {
        			csrPat.close();
        		}
        	}
			// Number validation is kept only when canValidateNumbers allows it. When kept, it
			// takes over the register number: the field is hidden, repeats are allowed, and the
			// field is no longer mandatory.
			if(billSettings.isValidationNumberRegester && !canValidateNumbers()){billSettings.isValidationNumberRegester = false;}
			if(billSettings.isValidationNumberRegester){
				billSettings.isShowNumberRegester = false;
				billSettings.isAllowRepeatNumberRegester = true;
				billSettings.isMandatoryNumberRegester = false;
			}
			// For bill types 0 to 3, with multi-branch and branches enabled, a pattern whose
			// branch is the all-zero GUID shows a message and finishes the activity.
			if((billSettings.billType==0||billSettings.billType==1||billSettings.billType==2||billSettings.billType==3) && AppSettings.multiBranch && AppSettings.branchEnabled){
				if(billSettings.branchGuid.equals("00000000-0000-0000-0000-000000000000")){showMes(R.string.mes_please_make_sure_branch);finish();}}
			// These overrides run before startSetting and before deleteFinal is copied, so
			// BillsBase sees the reduced rights. There is no auto entry when entries are not
			// generated, no final delete without permission from the settings, and no units below
			// license level 2.
			if(billSettings.isNotGenerateEntry){billSettings.isAutoEntry = false;}
			if(!AppSettings.canDeleteFinal()){billSettings.isDeleteFinal = false;}
			if(AppSettings.getLicenseLevel()<2){billSettings.isUnity = false;}
			screenTitle = billSettings.name;
			// Type 2 patterns lock the customer field and disable its label and layout.
			if(billSettings.type == 2){findViewById(R.id.textCustomers).setEnabled(false);findViewById(R.id.layoutCustomers).setEnabled(false);((CustomersEdit)findViewById(R.id.editCustomers)).setReadOnly();}
			if(!billSettings.isCostCenter){findViewById(R.id.editCost).setVisibility(View.GONE);}
			// Automatic entries need both the bill account and the cash account. If either is the
			// all-zero GUID, the screen closes before any further setup.
			if(billSettings.isAutoEntry && (billSettings.defBillAccGuid.equals("00000000-0000-0000-0000-000000000000") || billSettings.defCashAccGuid.equals("00000000-0000-0000-0000-000000000000"))){errorSettingClose(); return;}
			originalBillsButton = (ArbDbButton)findViewById(R.id.butOriginalBills); 
			
			// startSetting reads billType, branchGuid and isShowUserOnlyBills, so it must come
			// after the adjustments above.
			startSetting();
			deleteFinal = billSettings.isDeleteFinal;
			gravityLayoutView(R.id.layoutTitleMain);
			gravityLayoutView(R.id.layoutTitleMain2);
			gravityLayoutView(R.id.layoutTitleItems);
			// Each first-payment layout is shown when its flag is set; nothing here hides them.
			if(billSettings.isShowPayFirst){findViewById(R.id.layoutFirstPaymentCash).setVisibility(View.VISIBLE);}
			if(billSettings.isShowPayFirstBank){findViewById(R.id.layoutFirstPaymentBank).setVisibility(View.VISIBLE);}
			if(billSettings.isShowPayFirstPoints){findViewById(R.id.layoutFirstPaymentPoints).setVisibility(View.VISIBLE);}
			ImageView imageMenu = (ImageView) findViewById(R.id.imageMenu);
			imageMenu.setImageResource(R.drawable.arb_db_menu);
			imageMenu.setOnClickListener(new MenuClickListener());
			// The Block access level removes the save area.
			if(accessLevel == AccessLevel.Block){findViewById(R.id.layoutSave).setVisibility(View.GONE);}
			// Item details are hidden when the setting asks for it, when the pattern has neither
			// items nor entries, or when businessType is 10.
			if(AppSettings.hideItemDetails || !(SqlFormat.hasItems(patternGuid) || SqlFormat.hasEntries(patternGuid)) || SqlFormat.businessType == 10){findViewById(R.id.layout_bill_details_items).setVisibility(View.GONE);}
		} catch (Exception e) {	ArbGlobal.addError("Acc1078",e);errorSettingClose();}
	}

	/**
	 * Sets the table name, pattern filter and where clause, then calls super.startSetting, which
	 * uses them. For pattern ab'c the clause is (BillsPatternsGUID = 'ab''c') and (IsRecycleBin =
	 * 0), so bills in the recycle bin are left out.
	 */
	@Override
	public final void startSetting() {
		tableName = "Bills";
		patternFilter = AppContext.getPatternFilter(patternGuid, billSettings.billType, billSettings.branchGuid);
		whereClause = " (BillsPatternsGUID = '" + quoteText(patternGuid) + "') and (IsRecycleBin = 0) ";
		// restrict the list to the current user's bills
		if (billSettings.isShowUserOnlyBills && !SqlFormat.isAdminUser) {
			whereClause = whereClause + " and (EditorGUID = '" + quoteText(AppContext.userGuid) + "') ";
		}
		int businessType = SqlFormat.businessType;
		// Business types 11 and 14 are passed to setupPattern as true; every other type gives
		// false.
		boolean specialBusinessType = businessType == 11 || businessType == 14;
		setupPattern(patternGuid, true, specialBusinessType);
		super.startSetting();
	}
	
	/**
	 * Doubles each single quote for use inside a SQL string literal, so it's becomes it''s. A null
	 * value is returned as null.
	 */
	private static String quoteText(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * Builds a BillMenu from the current bill state and shows it anchored to the tapped view;
	 * errors are logged as Acc955.
	 */
	public final class MenuClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			try {
				BillMenu m = new BillMenu();
				// Bill types 1 and 3 mark the menu as sales.
				if(billSettings.billType == 1 || billSettings.billType == 3){m.isSales = true;}
				m.isLinked = isPostedView || billSettings.isNotPostWarehouses;
				// Editing is offered only when entries are generated, sourceGuid differs from the
				// all-zero GUID, and targetGuid equals it. For example, a bill with a source and
				// no target gets allowEdit true.
				m.allowEdit = (billSettings.isNotGenerateEntry || sourceGuid.equals("00000000-0000-0000-0000-000000000000") || !targetGuid.equals("00000000-0000-0000-0000-000000000000")) ? false : true;
				m.show(Bills.this,v);
			 }catch (Exception e) { ArbGlobal.addError("Acc955",e);}
		}
	}
}
