/*
 * Edits one row of the PosPatterns table in a form card built on BaseEditActivity. createView
 * inflates the layout and calls startSetting, which finds every widget, fills the lookups and
 * spinners, and sets the table name, relation and card key before calling the base class. The base
 * class then drives the data path: addFields lists the columns, loadFields copies a cursor row
 * into the widgets by column name, bindFields writes the widgets back into a statement by position
 * in the same column order, and validate decides whether a save may go ahead. The two colors live
 * in the int fields color1 and color2 and change only through setColor1 and setColor2, which
 * update the stored value and the button swatch together.
 */
package acc.app.accapp;

import acc.app.acclib.BillsPatternsEdit;
import acc.app.acclib.CurrencySpinner;
import acc.app.acclib.CustomersEdit;
import acc.app.acclib.GroupsEdit;
import acc.app.acclib.PaymentSpinner;
import acc.app.acclib.PosPatternsEdit;
import acc.app.acclib.PosTypeMergeSpinner;
import acc.app.acclib.PosTypeSpinner;
import acc.app.acclib.PriceSpinner;
import acc.app.acclib.PrintersEdit;
import acc.app.acclib.StateBillSpinner;
import acc.app.acclib.StoresEdit;
import acc.app.acclib.TaxesEdit;
import acc.app.acclib.TypeBillSpinner;
import acc.app.acclib.UnitySpinner;
import acc.db.arbdatabase.ArbDBEditText;
import acc.db.arbdatabase.DbCard;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbColorPickerDialog;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.admin.R;

import sql.SqlFormat;
import core.AccessLevel;
import core.AppContext;
import core.AppSettings;
import core.BaseEditActivity;

/**
 * Every public widget field is assigned in startSetting and then read or written by loadFields,
 * bindFields and clearFields. If startSetting throws partway, the fields after that point stay
 * null, and the methods that use them end in their own catch blocks.
 */
public class CardPosPatterns extends BaseEditActivity
{
	//Components
	public CustomersEdit defCustomer;
	public StoresEdit stores;
	public GroupsEdit defGroups;
	public PosTypeSpinner posType;
	public PosTypeMergeSpinner posTypeMerge;
	public PaymentSpinner defPayType;
	public PaymentSpinner defPayCust;
	public TypeBillSpinner defTypeBill;
	public TypeBillSpinner defTypeBillHost;
	public StateBillSpinner defStateBill;
	public StateBillSpinner defStateExternal;
	public PriceSpinner defPrice0;
	public PriceSpinner defPrice1;
	public PriceSpinner defPrice2;
	public PriceSpinner defPrice3;
	public UnitySpinner defUnit;
	/**
	 * Lookup for the linked bills pattern, stored as BillsPatternsGUID; validate refuses to save
	 * while its GUID equals the all-zero GUID.
	 */
	public BillsPatternsEdit billsPatterns;
	/**
	 * Lookup for another POS pattern, stored as PosReturnGUID and narrowed in startSetting by a
	 * condition on IsView and TypeMerge.
	 */
	public PosPatternsEdit posReturn;
	/**
	 * Numeric edits for DefExtra, DefDisc and DefTax: loadFields fills them with setPrice and
	 * bindFields reads them back with getDouble.
	 */
	public ArbDBEditText defExtra;
	public ArbDBEditText defDisc;
	public ArbDBEditText defTax;
	public ArbDBEditText printInfo;
	public TaxesEdit internalVat;
	public CurrencySpinner currency;
	public PrintersEdit printers;
	public CheckBox tableUsed;
	public CheckBox showNumberRegister;
	public CheckBox mandatoryNumberRegister;
	public CheckBox allowRepeatNumberRegister;
	public CheckBox validationNumberRegister;
	public CheckBox printOrdersAuto;
	public CheckBox useQuickPrice;
	public CheckBox showUserOnlyBills;
	public CheckBox showHangingBills;
	public CheckBox showClosedBills;
	public CheckBox closeAfterPrint;
	public CheckBox showPrint;
	public CheckBox showGroupMaster;
	public CheckBox table;
	public CheckBox showTable;
	public CheckBox mandatoryDeliver;
	public CheckBox showHost;
	public CheckBox showType;
	public CheckBox showStateBill;
	public CheckBox showPayType;
	public CheckBox showDelivery;
	public CheckBox showSearch;
	public CheckBox showBarcode;
	public CheckBox showOrder;
	public CheckBox showDate;
	public CheckBox showLocation;
	public CheckBox showState;
	public CheckBox showGift;
	public CheckBox allowCancel;
	public CheckBox deleteFinal;
	public CheckBox butDelivery;
	public CheckBox newAfterOrder;
	public CheckBox showMerge;
	public CheckBox unity;
	public CheckBox vat;
	public CheckBox vatRate;
	public CheckBox calVat;
	public CheckBox readOnlyVat;
	public CheckBox fieldBonusQty;
	public CheckBox extraValue;
	public CheckBox extraRate;
	public CheckBox discValue;
	public CheckBox discRate;
	public CheckBox useExtraRatio;
	public CheckBox useTaxRatio;
	public CheckBox useDiscRatio;
	public CheckBox showDiscTable;
	public CheckBox showExtraTable;
	public CheckBox showDisc;
	public CheckBox showTax;
	public CheckBox showExtra;
	public CheckBox showPayFirstCash;
	public CheckBox showPayFirstBank;
	public CheckBox showEditor;
	public CheckBox changePrice;
	public CheckBox barcode;
	public CheckBox address;
	public CheckBox notes;
	/**
	 * Swatch buttons: each shows its color as the button background and opens the picker through
	 * Color1ClickListener or Color2ClickListener.
	 */
	public Button color1Button;
	public Button color2Button;
	/**
	 * Colors as returned by AppContext.toStoredColor. These ints are what bindFields writes to
	 * Color1 and Color2 and what the picker opens with. startSetting replaces these initial values
	 * at once by calling setColor1 and setColor2 with Color.WHITE.
	 */
	public int color1 = 0xFFFFFF;
	public int color2 = 0xFFFFFF;

	@Override
	public final void createView()
	{
		// The content view must be set before startSetting, because every findViewById call there
		// looks up views in this layout.
		setContentView(R.layout.card_pospatterns);
		startSetting();
	}

	/**
	 * Finds each widget, loads its list, and sets tableName, the relation and the card key for the
	 * base class. Everything up to isSetting = true runs in one try block. An exception stops the
	 * rest of that setup and is logged as Acc615, and super.startSetting() still runs. Heading
	 * alignment follows in a separate try block, so a failure there cannot undo the setup above.
	 */
	@Override
	public final void startSetting()
	{
		//Init
		try
		{
			//Start up
			String title = getLang(R.string.pos_patterns);
			TextView textTitle = (TextView)findViewById(R.id.textTitle);
			textTitle.setText(title);

			//Set table
			tableName = "PosPatterns";
			// The array is sized for exactly one relation, filled at index 0 on the next line. It
			// links this table to table Pos through the column PosPatternsGUID, the same column
			// that afterLoad counts.
			relations = new DbCard.TableRelation[1];
			setRelation(0,"Pos","PosPatternsGUID");

			setCardKey("bills_patterns",false,false);
			isPatternCard = true;

			//Customer combo
			defCustomer = (CustomersEdit)findViewById(R.id.editDefCustGUID);
			defCustomer.setupCustomerList(this);

			//Store combo
			stores = (StoresEdit)findViewById(R.id.editStores);
			stores.initStoresEdit(this);

			//Groups combo
			defGroups = (GroupsEdit)findViewById(R.id.editGroupsDef);
			defGroups.setupGroupList(this,false);

			//Type spinner
			posType = (PosTypeSpinner)findViewById(R.id.spinnerPosType);
			posType.loadItems(this);

			//Type merge spinner
			posTypeMerge = (PosTypeMergeSpinner)findViewById(R.id.spinnerPosTypeMerge);
			posTypeMerge.loadItems(this);

			//Pay spinner
			defPayType = (PaymentSpinner)findViewById(R.id.spinnerPayType);
			defPayType.loadItems(this);

			//Pay customer spinner
			defPayCust = (PaymentSpinner)findViewById(R.id.spinnerPayCust);
			defPayCust.loadItems(this);

			//Price spinners
			defPrice0 = (PriceSpinner)findViewById(R.id.spinnerDefPrice0);
			defPrice0.loadPriceItems(this,false);
			defPrice1 = (PriceSpinner)findViewById(R.id.spinnerDefPrice1);
			defPrice1.loadPriceItems(this,false);
			defPrice2 = (PriceSpinner)findViewById(R.id.spinnerDefPrice2);
			defPrice2.loadPriceItems(this,false);
			defPrice3 = (PriceSpinner)findViewById(R.id.spinnerDefPrice3);
			defPrice3.loadPriceItems(this,false);

			//Unity spinner
			defUnit = (UnitySpinner)findViewById(R.id.spinnerDefUnit);
			defUnit.loadItems(this);

			//Type bill spinner
			defTypeBill = (TypeBillSpinner)findViewById(R.id.spinnerTypeBill);
			defTypeBill.loadItems(this,false);

			//Type bill host spinner
			defTypeBillHost = (TypeBillSpinner)findViewById(R.id.spinnerTypeBillHost);
			defTypeBillHost.loadItems(this,false);

			//State bill spinner
			defStateBill = (StateBillSpinner)findViewById(R.id.spinnerStateBill);
			defStateBill.loadStateBillItems(this,false);

			//State external spinner
			defStateExternal = (StateBillSpinner)findViewById(R.id.spinnerStateExternal);
			defStateExternal.loadStateBillItems(this,true);

			//Bills patterns combo
			billsPatterns = (BillsPatternsEdit)findViewById(R.id.editBillsPatterns);
			billsPatterns.loadBillsPatterns(this);

			//Pos combo
			posReturn = (PosPatternsEdit)findViewById(R.id.editPosReturn);
			posReturn.initPatternsEdit(this);
			// A condition on IsView and TypeMerge narrows the return-pattern lookup; TypeMerge is
			// also the column this card stores from posTypeMerge. It is assigned after
			// initPatternsEdit.
			posReturn.whereFilter = "IsView = 1 and TypeMerge = 1";

			//Edits
			defExtra = (ArbDBEditText)findViewById(R.id.editDefExtra);
			defDisc = (ArbDBEditText)findViewById(R.id.editDefDisc);
			defTax = (ArbDBEditText)findViewById(R.id.editDefTax);
			printInfo = (ArbDBEditText)findViewById(R.id.editPrintInfo);

			//Internal vat combo
			internalVat = (TaxesEdit)findViewById(R.id.editInternalVatGUID);
			// labelView is assigned before initTaxesEdit, so the label is already in place when
			// the edit initializes; the printer combo below uses the same order.
			internalVat.labelView = (TextView)findViewById(R.id.textInternalVatGUID);
			internalVat.initTaxesEdit(this);

			//Printer combo
			printers = (PrintersEdit)findViewById(R.id.editPrinters);
			printers.labelView = (TextView)findViewById(R.id.textPrinters);
			printers.initPrintersEdit(this);

			//Currency spinner
			currency = (CurrencySpinner)findViewById(R.id.spinnerCurrency);
			currency.loadCurrencies(this,false,false);

			//Check
			tableUsed = (CheckBox)findViewById(R.id.checkTableUsed);
			// The view ids and database columns keep the spelling Regester; the four
			// number-register checkboxes map to IsShowNumberRegester, IsMandatoryNumberRegester,
			// IsAllowRepeatNumberRegester and IsValidationNumberRegester.
			showNumberRegister = (CheckBox)findViewById(R.id.checkShowNumberRegester);
			mandatoryNumberRegister = (CheckBox)findViewById(R.id.checkMandatoryNumberRegester);
			allowRepeatNumberRegister = (CheckBox)findViewById(R.id.checkAllowRepeatNumberRegester);
			validationNumberRegister = (CheckBox)findViewById(R.id.checkValidationNumberRegester);
			printOrdersAuto = (CheckBox)findViewById(R.id.checkPrintOrdersAuto);
			useQuickPrice = (CheckBox)findViewById(R.id.checkUseQuickPrice);
			showUserOnlyBills = (CheckBox)findViewById(R.id.checkShowUserOnlyBills);
			showHangingBills = (CheckBox)findViewById(R.id.checkShowHangingBills);
			showClosedBills = (CheckBox)findViewById(R.id.checkShowClosedBills);
			closeAfterPrint = (CheckBox)findViewById(R.id.checkCloseAfterPrint);
			showPrint = (CheckBox)findViewById(R.id.checkShowPrint);
			showGroupMaster = (CheckBox)findViewById(R.id.checkShowGroupMaster);
			table = (CheckBox)findViewById(R.id.checkTable);
			showTable = (CheckBox)findViewById(R.id.checkShowTable);
			mandatoryDeliver = (CheckBox)findViewById(R.id.checkMandatoryDeliver);
			showHost = (CheckBox)findViewById(R.id.checkShowHost);
			showType = (CheckBox)findViewById(R.id.checkShowType);
			showStateBill = (CheckBox)findViewById(R.id.checkShowStateBill);
			showPayType = (CheckBox)findViewById(R.id.checkShowPayType);
			showDelivery = (CheckBox)findViewById(R.id.checkShowDelivery);
			showSearch = (CheckBox)findViewById(R.id.checkShowSearch);
			showBarcode = (CheckBox)findViewById(R.id.checkShowBarcode);
			unity = (CheckBox)findViewById(R.id.checkUnity);
			vat = (CheckBox)findViewById(R.id.checkVAT);
			vatRate = (CheckBox)findViewById(R.id.checkVATRate);
			calVat = (CheckBox)findViewById(R.id.checkCalVAT);
			readOnlyVat = (CheckBox)findViewById(R.id.checkReadOnlyVAT);
			changePrice = (CheckBox)findViewById(R.id.checkChangePrice);
			barcode = (CheckBox)findViewById(R.id.checkBarcode);
			address = (CheckBox)findViewById(R.id.checkAddress);
			notes = (CheckBox)findViewById(R.id.checkNotes);
			showOrder = (CheckBox)findViewById(R.id.checkShowOrder);
			showDate = (CheckBox)findViewById(R.id.checkShowDate);
			showLocation = (CheckBox)findViewById(R.id.checkShowLocation);
			showState = (CheckBox)findViewById(R.id.checkShowState);
			showGift = (CheckBox)findViewById(R.id.checkShowGift);
			allowCancel = (CheckBox)findViewById(R.id.checkAllowCancel);
			deleteFinal = (CheckBox)findViewById(R.id.checkDeleteFinal);
			butDelivery = (CheckBox)findViewById(R.id.checkButDelivery);
			newAfterOrder = (CheckBox)findViewById(R.id.checkNewAfterOrder);
			showMerge = (CheckBox)findViewById(R.id.checkShowMerge);
			fieldBonusQty = (CheckBox)findViewById(R.id.checkFieldBonusQty);
			extraValue = (CheckBox)findViewById(R.id.checkExtraValue);
			extraRate = (CheckBox)findViewById(R.id.checkExtraRate);
			discValue = (CheckBox)findViewById(R.id.checkDiscValue);
			discRate = (CheckBox)findViewById(R.id.checkDiscRate);
			useExtraRatio = (CheckBox)findViewById(R.id.checkUseExtraRatio);
			useTaxRatio = (CheckBox)findViewById(R.id.checkUseTaxRatio);
			useDiscRatio = (CheckBox)findViewById(R.id.checkUseDiscRatio);
			showDiscTable = (CheckBox)findViewById(R.id.checkShowDiscTable);
			showExtraTable = (CheckBox)findViewById(R.id.checkShowExtraTable);
			showDisc = (CheckBox)findViewById(R.id.checkShowDisc);
			showTax = (CheckBox)findViewById(R.id.checkShowTax);
			showExtra = (CheckBox)findViewById(R.id.checkShowExtra);
			showPayFirstCash = (CheckBox)findViewById(R.id.checkShowPayFirstCash);
			showPayFirstBank = (CheckBox)findViewById(R.id.checkShowPayFirstBank);
			showEditor = (CheckBox)findViewById(R.id.checkShowEditor);

			//Choose color
			color1Button = (Button)findViewById(R.id.buttontColor1);
			// The starting swatch goes through setColor1, so color1 and the button background
			// start in step. loadFields overwrites both when a row is loaded.
			color1Button.setOnClickListener(new Color1ClickListener());
			setColor1(Color.WHITE);

			//Choose color
			color2Button = (Button)findViewById(R.id.buttontColor2);
			color2Button.setOnClickListener(new Color2ClickListener());
			setColor2(Color.WHITE);

			//Table stuff
			if (!AppSettings.hasTables())
			{
				findViewById(R.id.layoutTableUsed).setVisibility(View.GONE);
				findViewById(R.id.layoutTable).setVisibility(View.GONE);
				findViewById(R.id.layoutShowTable).setVisibility(View.GONE);
				findViewById(R.id.layoutTypeBillHost).setVisibility(View.GONE);
				findViewById(R.id.layoutShowHost).setVisibility(View.GONE);
				findViewById(R.id.layoutNewAfterOrder).setVisibility(View.GONE);
				findViewById(R.id.layoutShowMerge).setVisibility(View.GONE);
				findViewById(R.id.layoutShowOrder).setVisibility(View.GONE);
			}

			//Options
			if(!AppSettings.canDeleteFinal())
				deleteFinal.setEnabled(false);

			//Is setting
			isSetting = true;
		} catch (Exception e) {
			ArbGlobal.addError("Acc615", e);
		}
		// Runs whether or not the setup block threw, so the base class always completes its own
		// setting.
		super.startSetting();

		//Post work
		try
		{
			// Centers the five section headings; a failure here is logged as Acc591 and does not
			// affect the data widgets.
			TextView textTableFields = (TextView)findViewById(R.id.textTableFields);
			textTableFields.setGravity(Gravity.CENTER);
			TextView textBillingProperties = (TextView)findViewById(R.id.textBillingProperties);
			textBillingProperties.setGravity(Gravity.CENTER);
			TextView textOptionsShow = (TextView)findViewById(R.id.textOptionsShow);
			textOptionsShow.setGravity(Gravity.CENTER);
			TextView textValidityOptions = (TextView)findViewById(R.id.textValidityOptions);
			textValidityOptions.setGravity(Gravity.CENTER);
			TextView textTotalsFields = (TextView)findViewById(R.id.textTotalsFields);
			textTotalsFields.setGravity(Gravity.CENTER);
		} catch (Exception e) {
			ArbGlobal.addError("Acc591", e);
		}
	}

	/**
	 * Lists the 85 columns of the table. loadFields reads them by name, but bindFields binds them
	 * by position in this exact order. To add a column, add it here and at the same position in
	 * bindFields, and read it in loadFields.
	 */
	@Override
	public final void addFields()
	{
		addField("DefCustGUID",7);
		addField("BillsPatternsGUID",7);
		addField("PosReturnGUID",7);
		addField("StoreGUID",7);
		addField("DefGroupGUID",7);
		addField("PrinterGUID", 7);
		addField("DefCurrencyGUID",7);
		addField("Type",3);
		addField("TypeMerge",3);
		addField("DefPayType",3);
		addField("DefPayCust",3);
		addField("DefTypeBill",3);
		addField("DefTypeBillHost",3);
		addField("DefStateBill",3);
		addField("DefStateExternal",3);
		addField("DefPrice0",3);
		addField("DefPrice1",3);
		addField("DefPrice2",3);
		addField("DefPrice3",3);
		addField("DefUnit",3);
		addField("DefExtra",5);
		addField("DefDisc",5);
		addField("DefTax",5);
		addField("PrintInfo",2);
		addField("InternalVatGUID",7);
		addField("IsTableUsed",6);
		addField("IsShowNumberRegester",6);
		addField("IsMandatoryNumberRegester",6);
		addField("IsAllowRepeatNumberRegester",6);
		addField("IsValidationNumberRegester",6);
		addField("IsPrintOrdersAuto",6);
		addField("IsUseQuickPrice",6);
		addField("IsShowUserOnlyBills",6);
		// Column names do not always match the field names. IsShowHoldBills holds
		// showHangingBills, and IsShowCloseBills holds showClosedBills.
		addField("IsShowHoldBills",6);
		addField("IsShowCloseBills",6);
		addField("IsCloseAfterPrint",6);
		addField("IsShowPrint",6);
		addField("IsShowGroupMaster",6);
		addField("IsTable",6);
		addField("IsShowTable",6);
		addField("IsMandatoryDeliver",6);
		addField("IsShowHost",6);
		addField("IsShowType",6);
		addField("IsShowStateBill",6);
		addField("IsShowPayType",6);
		addField("IsShowDelivery",6);
		addField("IsShowSearch",6);
		addField("IsShowBarcode",6);
		addField("IsShowOrder",6);
		addField("IsShowDate",6);
		addField("IsShowLocation",6);
		addField("IsShowState",6);
		addField("IsShowGift",6);
		addField("IsAllowCancel",6);
		addField("IsDeleteFinal",6);
		addField("IsButDelivery",6);
		addField("IsNewAfterOrder",6);
		addField("IsShowMerge",6);
		addField("IsUnity",6);
		addField("IsVAT",6);
		addField("IsVATRate",6);
		addField("IsCalVAT",6);
		addField("IsReadOnlyVAT",6);
		addField("IsFieldBonusQty",6);
		addField("IsExtraValue",6);
		addField("IsExtraRate",6);
		addField("IsDiscValue",6);
		addField("IsDiscRate",6);
		addField("IsUseExtraRatio",6);
		addField("IsUseTaxRatio",6);
		addField("IsUseDiscRatio",6);
		addField("IsShowDiscTable",6);
		addField("IsShowExtraTable",6);
		addField("IsShowDisc",6);
		addField("IsShowTax",6);
		addField("IsShowExtra",6);
		// IsShowPayFirst holds the checkbox field showPayFirstCash; the bank variant has a
		// matching name.
		addField("IsShowPayFirst",6);
		addField("IsShowPayFirstBank",6);
		addField("IsShowEditor",6);
		addField("IsChangePrice",6);
		addField("IsBarcode",6);
		addField("IsAddress",6);
		addField("IsNotes",6);
		addField("Color1",3);
		addField("Color2",3);
	}

	/**
	 * Copies one cursor row into the widgets by column name. The whole method runs in one try
	 * block, so a failure on any column skips the remaining columns, is logged as Acc171, and
	 * leaves the later widgets with their previous values.
	 */
	@Override
	public final void loadFields(ArbDbCursor r)
	{
		//Get
		try
		{
			defCustomer.setGUID(r.getGuid("DefCustGUID"));
			billsPatterns.setGUID(r.getGuid("BillsPatternsGUID"));
			posReturn.setGUID(r.getGuid("PosReturnGUID"));
			stores.setGUID(r.getGuid("StoreGUID"));
			defGroups.setGUID(r.getGuid("DefGroupGUID"));
			printers.setGUID(r.getGuid("PrinterGUID"));
			// Only the currency falls back to a default. When the stored DefCurrencyGUID equals
			// the all-zero GUID, AppContext.settings.defaultCurrencyGuid is selected instead. The
			// other GUID lookups get the stored value as it is.
			String currencyGuid = r.getGuid("DefCurrencyGUID");
			if(currencyGuid.equals("00000000-0000-0000-0000-000000000000"))
				currencyGuid = AppContext.settings.defaultCurrencyGuid;
			currency.selectGUID(currencyGuid);
			// Each integer column is applied as a spinner index, and bindFields writes the same
			// index back with getIndex. The stored numbers are therefore positions in each
			// spinner's loaded list.
			posType.setIndex(r.getInt("Type"));
			posTypeMerge.setIndex(r.getInt("TypeMerge"));
			defPayType.setIndex(r.getInt("DefPayType"));
			defPayCust.setIndex(r.getInt("DefPayCust"));
			defTypeBill.setIndex(r.getInt("DefTypeBill"));
			defTypeBillHost.setIndex(r.getInt("DefTypeBillHost"));
			defStateBill.setIndex(r.getInt("DefStateBill"));
			defStateExternal.setIndex(r.getInt("DefStateExternal"));
			defPrice0.setIndex(r.getInt("DefPrice0"));
			defPrice1.setIndex(r.getInt("DefPrice1"));
			defPrice2.setIndex(r.getInt("DefPrice2"));
			defPrice3.setIndex(r.getInt("DefPrice3"));
			defUnit.setIndex(r.getInt("DefUnit"));
			defExtra.setPrice(r.getDouble("DefExtra"));
			defDisc.setPrice(r.getDouble("DefDisc"));
			defTax.setPrice(r.getDouble("DefTax"));
			printInfo.setStr(r.getStr("PrintInfo"));
			internalVat.setGUID(r.getGuid("InternalVatGUID"));
			tableUsed.setChecked(r.getBool("IsTableUsed"));
			showNumberRegister.setChecked(r.getBool("IsShowNumberRegester"));
			mandatoryNumberRegister.setChecked(r.getBool("IsMandatoryNumberRegester"));
			allowRepeatNumberRegister.setChecked(r.getBool("IsAllowRepeatNumberRegester"));
			validationNumberRegister.setChecked(r.getBool("IsValidationNumberRegester"));
			printOrdersAuto.setChecked(r.getBool("IsPrintOrdersAuto"));
			useQuickPrice.setChecked(r.getBool("IsUseQuickPrice"));
			showUserOnlyBills.setChecked(r.getBool("IsShowUserOnlyBills"));
			showHangingBills.setChecked(r.getBool("IsShowHoldBills"));
			showClosedBills.setChecked(r.getBool("IsShowCloseBills"));
			closeAfterPrint.setChecked(r.getBool("IsCloseAfterPrint"));
			showPrint.setChecked(r.getBool("IsShowPrint"));
			showGroupMaster.setChecked(r.getBool("IsShowGroupMaster"));
			table.setChecked(r.getBool("IsTable"));
			showTable.setChecked(r.getBool("IsShowTable"));
			mandatoryDeliver.setChecked(r.getBool("IsMandatoryDeliver"));
			showHost.setChecked(r.getBool("IsShowHost"));
			showType.setChecked(r.getBool("IsShowType"));
			showStateBill.setChecked(r.getBool("IsShowStateBill"));
			showPayType.setChecked(r.getBool("IsShowPayType"));
			showDelivery.setChecked(r.getBool("IsShowDelivery"));
			showSearch.setChecked(r.getBool("IsShowSearch"));
			showBarcode.setChecked(r.getBool("IsShowBarcode"));
			showOrder.setChecked(r.getBool("IsShowOrder"));
			showDate.setChecked(r.getBool("IsShowDate"));
			showLocation.setChecked(r.getBool("IsShowLocation"));
			showState.setChecked(r.getBool("IsShowState"));
			showGift.setChecked(r.getBool("IsShowGift"));
			allowCancel.setChecked(r.getBool("IsAllowCancel"));
			deleteFinal.setChecked(r.getBool("IsDeleteFinal"));
			butDelivery.setChecked(r.getBool("IsButDelivery"));
			newAfterOrder.setChecked(r.getBool("IsNewAfterOrder"));
			showMerge.setChecked(r.getBool("IsShowMerge"));
			unity.setChecked(r.getBool("IsUnity"));
			vat.setChecked(r.getBool("IsVAT"));
			vatRate.setChecked(r.getBool("IsVATRate"));
			calVat.setChecked(r.getBool("IsCalVAT"));
			readOnlyVat.setChecked(r.getBool("IsReadOnlyVAT"));
			fieldBonusQty.setChecked(r.getBool("IsFieldBonusQty"));
			extraValue.setChecked(r.getBool("IsExtraValue"));
			extraRate.setChecked(r.getBool("IsExtraRate"));
			discValue.setChecked(r.getBool("IsDiscValue"));
			discRate.setChecked(r.getBool("IsDiscRate"));
			useExtraRatio.setChecked(r.getBool("IsUseExtraRatio"));
			useTaxRatio.setChecked(r.getBool("IsUseTaxRatio"));
			useDiscRatio.setChecked(r.getBool("IsUseDiscRatio"));
			showDiscTable.setChecked(r.getBool("IsShowDiscTable"));
			showExtraTable.setChecked(r.getBool("IsShowExtraTable"));
			showDisc.setChecked(r.getBool("IsShowDisc"));
			showTax.setChecked(r.getBool("IsShowTax"));
			showExtra.setChecked(r.getBool("IsShowExtra"));
			showPayFirstCash.setChecked(r.getBool("IsShowPayFirst"));
			showPayFirstBank.setChecked(r.getBool("IsShowPayFirstBank"));
			showEditor.setChecked(r.getBool("IsShowEditor"));
			changePrice.setChecked(r.getBool("IsChangePrice"));
			barcode.setChecked(r.getBool("IsBarcode"));
			address.setChecked(r.getBool("IsAddress"));
			notes.setChecked(r.getBool("IsNotes"));
			// The colors go through setColor1 and setColor2 and not straight into the fields, so
			// they are converted to stored form and the buttons are repainted.
			setColor1(r.getColor("Color1"));
			setColor2(r.getColor("Color2"));
		} catch (Exception e) {
			ArbGlobal.addError("Acc171", e);
		}
	}

	/**
	 * b is the index of the last parameter already bound. Each ++b pre-increments, so the first
	 * value goes to b+1. With 85 binds, a call with b = 0 fills parameters 1 to 85 and returns 85.
	 * If a bind throws, the error is logged as Acc174 and the method returns the index reached at
	 * that point, which is smaller.
	 */
	@Override
	public final int bindFields(ArbDbStatement s, int b)
	{
		//Set
		try
		{
			s.bindGuid(++b,defCustomer.getGUID());
			s.bindGuid(++b,billsPatterns.getGUID());
			s.bindGuid(++b,posReturn.getGUID());
			s.bindGuid(++b,stores.getGUID());
			s.bindGuid(++b,defGroups.getGUID());
			s.bindGuid(++b,printers.getGUID());
			// Writes the currency the spinner currently shows. A row that loaded with the all-zero
			// GUID and fell back to the default currency is saved with the default currency's
			// GUID.
			s.bindGuid(++b,currency.getGUID());
			s.bindInt(++b,posType.getIndex());
			s.bindInt(++b,posTypeMerge.getIndex());
			s.bindInt(++b,defPayType.getIndex());
			s.bindInt(++b,defPayCust.getIndex());
			s.bindInt(++b,defTypeBill.getIndex());
			s.bindInt(++b,defTypeBillHost.getIndex());
			s.bindInt(++b,defStateBill.getIndex());
			s.bindInt(++b,defStateExternal.getIndex());
			s.bindInt(++b,defPrice0.getIndex());
			s.bindInt(++b,defPrice1.getIndex());
			s.bindInt(++b,defPrice2.getIndex());
			s.bindInt(++b,defPrice3.getIndex());
			s.bindInt(++b,defUnit.getIndex());
			s.bindDouble(++b, defExtra.getDouble());
			s.bindDouble(++b, defDisc.getDouble());
			s.bindDouble(++b, defTax.getDouble());
			s.bindStr(++b,printInfo.getStr());
			s.bindGuid(++b,internalVat.getGUID());
			s.bindBool(++b,tableUsed.isChecked());
			s.bindBool(++b,showNumberRegister.isChecked());
			s.bindBool(++b,mandatoryNumberRegister.isChecked());
			s.bindBool(++b,allowRepeatNumberRegister.isChecked());
			s.bindBool(++b,validationNumberRegister.isChecked());
			s.bindBool(++b,printOrdersAuto.isChecked());
			s.bindBool(++b,useQuickPrice.isChecked());
			s.bindBool(++b,showUserOnlyBills.isChecked());
			s.bindBool(++b,showHangingBills.isChecked());
			s.bindBool(++b,showClosedBills.isChecked());
			s.bindBool(++b,closeAfterPrint.isChecked());
			s.bindBool(++b,showPrint.isChecked());
			s.bindBool(++b,showGroupMaster.isChecked());
			s.bindBool(++b,table.isChecked());
			s.bindBool(++b,showTable.isChecked());
			s.bindBool(++b,mandatoryDeliver.isChecked());
			s.bindBool(++b,showHost.isChecked());
			s.bindBool(++b,showType.isChecked());
			s.bindBool(++b,showStateBill.isChecked());
			s.bindBool(++b,showPayType.isChecked());
			s.bindBool(++b,showDelivery.isChecked());
			s.bindBool(++b,showSearch.isChecked());
			s.bindBool(++b,showBarcode.isChecked());
			s.bindBool(++b,showOrder.isChecked());
			s.bindBool(++b,showDate.isChecked());
			s.bindBool(++b,showLocation.isChecked());
			s.bindBool(++b,showState.isChecked());
			s.bindBool(++b,showGift.isChecked());
			s.bindBool(++b,allowCancel.isChecked());
			s.bindBool(++b,deleteFinal.isChecked());
			s.bindBool(++b,butDelivery.isChecked());
			s.bindBool(++b,newAfterOrder.isChecked());
			s.bindBool(++b,showMerge.isChecked());
			s.bindBool(++b,unity.isChecked());
			s.bindBool(++b,vat.isChecked());
			s.bindBool(++b,vatRate.isChecked());
			s.bindBool(++b,calVat.isChecked());
			s.bindBool(++b,readOnlyVat.isChecked());
			s.bindBool(++b,fieldBonusQty.isChecked());
			s.bindBool(++b,extraValue.isChecked());
			s.bindBool(++b,extraRate.isChecked());
			s.bindBool(++b,discValue.isChecked());
			s.bindBool(++b,discRate.isChecked());
			s.bindBool(++b,useExtraRatio.isChecked());
			s.bindBool(++b,useTaxRatio.isChecked());
			s.bindBool(++b,useDiscRatio.isChecked());
			s.bindBool(++b,showDiscTable.isChecked());
			s.bindBool(++b,showExtraTable.isChecked());
			s.bindBool(++b,showDisc.isChecked());
			s.bindBool(++b,showTax.isChecked());
			s.bindBool(++b,showExtra.isChecked());
			s.bindBool(++b,showPayFirstCash.isChecked());
			s.bindBool(++b,showPayFirstBank.isChecked());
			s.bindBool(++b,showEditor.isChecked());
			s.bindBool(++b,changePrice.isChecked());
			s.bindBool(++b,barcode.isChecked());
			s.bindBool(++b,address.isChecked());
			s.bindBool(++b,notes.isChecked());
			// The raw ints are written, and they are already in stored form because setColor1 and
			// setColor2 converted them.
			s.bindInt(++b,color1);
			s.bindInt(++b,color2);
		} catch (Exception e) {
			ArbGlobal.addError("Acc174", e);
		}

		//Return
		return b;
	}

	/**
	 * Always passes true to the base class, whatever withNewValues is. It then resets both colors
	 * to white through the setters and clears printInfo. A failure is logged as Acc172.
	 */
	@Override
	public final void clearFields(boolean withNewValues)
	{
		//Normal
		super.clearFields(true);

		//Custom
		try
		{
			//Color
			setColor1(Color.WHITE);
			setColor2(Color.WHITE);

			//Print info
			printInfo.resetText();
		} catch (Exception e) {
			ArbGlobal.addError("Acc172", e);
		}
	}

	/**
	 * Checks the bills pattern first and the store second, so at most one message is shown per
	 * attempt. Only when both GUIDs differ from the all-zero GUID does the base validation run. An
	 * exception is logged and the method returns false, which blocks the save.
	 */
	@Override
	public final boolean validate()
	{
		//Normal
		try
		{
			if(billsPatterns.getGUID().equals("00000000-0000-0000-0000-000000000000"))
			{
				AppContext.showMessage(R.string.meg_check_bill);
				return false;
			}
			if(stores.getGUID().equals("00000000-0000-0000-0000-000000000000"))
			{
				AppContext.showMessage(R.string.meg_check_store);
				return false;
			}
			return super.validate();
		} catch (Exception e) {
			ArbGlobal.addError("Acc174", e);
		}
		return false;
	}

	/**
	 * Leaves the currency spinner editable only when oldGuid is the all-zero GUID or no Pos row
	 * references it. For example, a pattern used by two Pos rows gives a count of 2, and the
	 * spinner is disabled. The result is applied through runOnUiThread, so the widget change runs
	 * on the UI thread whichever thread calls afterLoad.
	 */
	@Override
	public final void afterLoad(String oldGuid)
	{
		super.afterLoad(oldGuid);
		try
		{
			// The || short-circuits, so the count query runs only when oldGuid is not the all-zero
			// GUID. Any exception while building or running the query is swallowed by the outer
			// catch, and the currency spinner keeps its current enabled state.
			final boolean enabled = oldGuid.equals("00000000-0000-0000-0000-000000000000") || AppContext.getDatabase().getCount("Pos", "PosPatternsGUID = " + ((SqlFormat) null).formatGuid(oldGuid)) == 0;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						currency.setEnabled(enabled);
					} catch (Exception e) {
						ArbGlobal.addError("DB189", e);
					}
				}
			});
		} catch (Exception ignored) {}
	}

	/**
	 * Holds two forms of one input: color1 gets toStoredColor(color), and the button gets
	 * toDisplayColor(color). color1 is what gets saved and what the picker opens with. Callers
	 * pass Color.WHITE, cursor colors from getColor, and picker selections.
	 */
	public final void setColor1(int color)
	{
		try
		{
			this.color1 = AppContext.toStoredColor(color);
			color1Button.setBackgroundColor(AppContext.toDisplayColor(color));
		} catch (Exception e) {
			ArbGlobal.addError("Acc1105", e);
		}
	}

	/**
	 * Works like setColor1 for the second color and button; failures are logged as Acc1106.
	 */
	public final void setColor2(int color)
	{
		try
		{
			this.color2 = AppContext.toStoredColor(color);
			color2Button.setBackgroundColor(AppContext.toDisplayColor(color));
		} catch (Exception e) {
			ArbGlobal.addError("Acc1106", e);
		}
	}

	//Color
	public final class Color1ClickListener implements View.OnClickListener
	{
		/**
		 * Opens a color picker seeded with color1 and titled from pick_color. A selection goes
		 * through setColor1, so the stored value and the swatch change together. Failures are
		 * logged as Acc1104.
		 */
		@Override
		public final void onClick(View view)
		{
			try
			{
				// The picker stays closed only when user access and card access are both Block; if
				// either one is anything else, it opens.
				if(getUserAccess() != AccessLevel.Block || getCardAccess() != AccessLevel.Block)
				{
					ArbColorPickerDialog colorSelector = new ArbColorPickerDialog(CardPosPatterns.this, color1, new ArbColorPickerDialog.OnColorSelectedListener() {
						@Override
						public final void colorSelected(Integer color)
						{
							setColor1(color);
						}
					});
					colorSelector.setTitle(getLang(R.string.pick_color));
					colorSelector.show();
				}
			} catch (Exception e) {
				ArbGlobal.addError("Acc1104", e);
			}
		}
	}
	/**
	 * Works like Color1ClickListener but reads and writes color2 through setColor2; failures are
	 * logged as Acc1103.
	 */
	public final class Color2ClickListener implements View.OnClickListener
	{
		@Override
		public final void onClick(View view)
		{
			try
			{
				// As with the first color, the picker is skipped only when both access levels are
				// Block.
				if(getUserAccess() != AccessLevel.Block || getCardAccess() != AccessLevel.Block)
				{
					ArbColorPickerDialog colorSelector = new ArbColorPickerDialog(CardPosPatterns.this, color2, new ArbColorPickerDialog.OnColorSelectedListener() {
						@Override
						public final void colorSelected(Integer color)
						{
							setColor2(color);
						}
					});
					colorSelector.setTitle(getLang(R.string.pick_color));
					colorSelector.show();
				}
			} catch (Exception e) {
				ArbGlobal.addError("Acc1103", e);
			}
		}
	}
}
