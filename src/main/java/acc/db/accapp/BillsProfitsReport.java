/*
 * Builds the bills profits report query from the filter widgets and sends it, with display
 * options, to BillsProfitsPreview. startReport binds and loads the widgets and the pattern picker,
 * and loadReportData registers the result columns. onCodeScanned reads the widgets and builds
 * either a call to the proBillsProfits stored procedure, when isSimpleReport is set, or a plain
 * select over Bills. The select returns its 23 columns in the same order as the items registered
 * in loadReportData. The intent also carries the current visibility of six of those items.
 */
package acc.db.accapp;

import acc.db.acclib.CostEdit;
import acc.db.acclib.CurrencySpinner;
import acc.db.acclib.CustomersEdit;
import acc.db.acclib.PaymentSpinner;
import acc.db.acclib.PricePolicySpinner;
import acc.db.acclib.PriceSpinner;
import acc.db.acclib.StoresEdit;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;

public class BillsProfitsReport extends ReportBaseActivity {

	public static final int DEFAULT_VALUE = 0;

	public TextView infoText;

	public ArbDbBarcodeEdit billNumberEdit;
	public CustomersEdit customersEdit;
	public CostEdit costEdit;
	public PaymentSpinner paymentSpinner;
	public StoresEdit storesEdit;
	public CurrencySpinner currencySpinner;
	public CheckBox includeTaxBox;

	public PriceSpinner priceSpinner;
	public PricePolicySpinner pricePolicySpinner;

	/**
	 * Runs the report by checking the selections, collecting every filter, building the SQL and
	 * passing it on with putReportExtras. Any exception is logged under Acc307, and the rest of
	 * the method is skipped.
	 */
	@Override
    public final void onCodeScanned(boolean simplifiedScreenMode, EntityKey code) {
	    super.onCodeScanned(simplifiedScreenMode, code);
		try {
			String currencyGuid = currencySpinner.getGUID();
			// Stops when checkSelectionValid returns true for the chosen currency, so no query is
			// built or sent.
			if (checkSelectionValid(currencyGuid)){
				return;
			}

			// A price must be selectable. When the price index is 0, the price policy must be
			// selectable too, because the simple report then takes its price type from the policy
			// index.
			if (!priceSpinner.isSelectionAllowed()){
				return;
			}

			if (priceSpinner.getIndex() == 0 && !pricePolicySpinner.isSelectionAllowed()){
				return;
			}

			String fieldPrice = priceSpinner.getGUID();
			int indexPricePolicy = pricePolicySpinner.getIndex();

			int payType = paymentSpinner.getNumber();

			// Simplified mode switches every name column in the select, and the final ordering, to
			// the alternative name field.
			String colName = AppContext.getNameField();
			if (simplifiedScreenMode) {
				colName = AppContext.getAltNameField();
			}

			int BillNumber = billNumberEdit.getInt(); 
			
			// dateFrom and dateTo are inherited fields, so these values stay set on the activity
			// after this call.
			dateFrom = fromDate.getDate();
			dateTo = toDate.getDateEnd();

			String custGuid = customersEdit.getGUID();
			String costGuid = costEdit.getReportGUID();
			String userGuid  = usersEdit.getGUID();
			String storeGuid = storesEdit.getReportGUID();

            boolean isIncludeTax = includeTaxBox.isChecked();

            // This report has no accounts widget, so null is passed in that slot.
            applyAccountFilter(customersEdit, null, currencySpinner, costEdit);
            int typePrice = 0;

			String sql;
			if (isSimpleReport){
                // Index 0 means the price comes from a policy, so the policy index is added after
                // the default prices: with 4 default prices and policy index 2, typePrice is 4 + 2
                // = 6.
                typePrice = priceSpinner.getIndex();
                if (typePrice == 0){
                    int numberDefaultPrices = priceSpinner.getCount();
                    typePrice = numberDefaultPrices + pricePolicySpinner.getIndex();
                }
				ArbGlobal.addMes("typePrice: " + typePrice);
				// The procedure takes its arguments by position in this order: dates, customer,
				// user, bill number, pay type, store, cost, currency, price type, checked
				// patterns, mode bit, three localized labels, include-tax bit, VAT label, three
				// fixed values and the last-price setting. Reordering these lines changes what the
				// procedure receives.
				sql = "EXECUTE proBillsProfits '" + dateFrom +
						"', '" + dateTo + "' ";
				sql += ", " + SqlLiterals.quoteGuid(custGuid);
				sql += ", " + SqlLiterals.quoteGuid(userGuid);
				sql += ", " + Integer.toString(BillNumber);
				// The procedure gets the spinner number plus one, so 0 is sent as 1, while the
				// select branch compares Bills.PayType with the number as read.
				sql += ", " + Integer.toString(payType + 1);
				sql += ", " + SqlLiterals.quoteGuid(storeGuid);
				sql += ", " + SqlLiterals.quoteGuid(costGuid);
				sql += ", " + SqlLiterals.quoteGuid(currencyGuid);
				sql += ", " + Integer.toString(typePrice);
				sql += ", " + SqlLiterals.quoteGuidOrEmpty(getCheckedGuids());
				sql += ", " + SqlLiterals.toSqlBit(simplifiedScreenMode);
				
				sql += ", " + SqlLiterals.quoteUnicode(getLang(R.string.text_total_cash));
				sql += ", " + SqlLiterals.quoteUnicode(getLang(R.string.futures));
				sql += ", " + SqlLiterals.quoteUnicode(getLang(R.string.bank));

                sql += ", " + SqlLiterals.toSqlBit(isIncludeTax);
                sql += ", " + SqlLiterals.quoteUnicode(getLang(R.string.text_vat));

				sql += ", 1";
				sql += ", " + SqlLiterals.quoteGuid("00000000-0000-0000-0000-000000000000");
				sql += ", 0";
				sql += ", " + SqlLiterals.toSqlBit(AccountSelection.isUsePriceLastCardReport);
			}
			else {
				// labelIdsH supplies pay type label ids: index 0 is the fallback label, and
				// indices 1 to 5 match the PayType values in the Case below.
				int[] payTypeNames = LabelIdTables.labelIdsH;
				sql = " select Bills.Number , BillsPatterns." + colName + " as TypeBill , ";
				sql += "Bills.Date, ";
				sql += "Coalesce(Customers." + colName + ", '') as CustomerName , ";			
				sql += "Coalesce(Bills.TotalMats, 0) as TotalMats , ";
				sql += "Coalesce(Bills.Total, 0) as Total, ";
				sql += "Coalesce(Bills.Disc, 0) as Disc , ";
				sql += "Coalesce(Bills.Extra, 0) as Extra , ";
				sql += "Coalesce(Bills.Tax, 0) as Tax , ";
				sql += "Coalesce(Bills.TotalFinal, 0) as TotalFinal , ";
				sql += "Coalesce(Bills.PayCash, 0) as PayCash , ";
				sql += "Coalesce(Bills.PayBank, 0) as PayBank , ";  
				sql += "Coalesce(Bills.TotalNet, 0) as TotalNet , ";
				// For PayType 1 or 2, only the cash part counts as Cash; every other pay type
				// counts the full net amount.
				sql += "Case Bills.PayType ";
			    sql += "    When 1 then Bills.PayCash ";
			    sql += "    When 2 then Bills.PayCash ";
			    sql += "     else Bills.TotalNet "; 
			    sql += "  end "; 
			    sql += "as Cash , ";
			    // Cost, Profit and ProfitRatio come back from this query as literal zeros.
			    sql += "0 as Cost , 0 as Profit , 0 as ProfitRatio , ";
				sql += "Bills.Notes , ";
			    
			    sql += "Case Bills.PayType ";
			    sql += "    When 1 then '" + AppContext.getLang(payTypeNames[1]) + "'";
			    sql += "    When 2 then '" + AppContext.getLang(payTypeNames[2]) + "'";
			    sql += "    When 3 then '" + AppContext.getLang(payTypeNames[3]) + "'";
			    sql += "    When 4 then '" + AppContext.getLang(payTypeNames[4]) + "'";
			    sql += "    When 5 then '" + AppContext.getLang(payTypeNames[5]) + "'";
			    sql += "    else '" + AppContext.getLang(payTypeNames[0]) + "'";
			    sql += "  end "; 
			    sql += "as PayType , ";
			    
			    sql += "BillsPatterns.IsInput as IsInput , ";
			    sql += "Coalesce(Users." + colName + ", '') as UserName , ";
			    
				sql += 	"Bills.GUID as BillGUID ";
				
				// The correlated subquery sums VAT over the bill's items, and SQL SUM gives null
				// for a bill with no items.
				sql += ", (select sum(VAT) from BillItems where ParentGUID = Bills.GUID) as VAT ";
				
				// The inner join drops bills without a matching pattern, while the left joins keep
				// bills that have no customer or user, and Coalesce turns those names into empty
				// text.
				sql += " from Bills  inner join BillsPatterns on BillsPatterns.Guid = Bills.BillsPatternsGUID ";
				
				sql += " left join Customers on Customers.Guid = Bills.CustGUID ";
				sql += " left join Users on Users.Guid = Bills.UserGUID ";
				
				// The common conditions are collected apart in sqlSec because a scanned bill GUID
				// replaces all of them.
				String sqlSec = "";
				sqlSec += " where Bills.Date >= '" + dateFrom + "' ";
				sqlSec += " and Bills.Date <= '" + dateTo + "'";
				sqlSec += " and (Bills.IsRecycleBin = 0) ";
				sqlSec += " and (Bills.IsPosted = 1) ";

				// Each optional filter is appended only when its GUID differs from the all-zero
				// GUID it is compared with.
				if (!custGuid.equals("00000000-0000-0000-0000-000000000000")) 
					sqlSec += " and Bills.CustGUID = '" + custGuid + "' ";
				
				
				// Matches any GUID in the list AppContext.guidTree builds for the chosen cost; the
				// store filter below uses the same call.
				if (!costGuid.equals("00000000-0000-0000-0000-000000000000")){
					sqlSec += " and (Bills.CostGUID in (" + AppContext.guidTree("Cost", costGuid, true) + ")) ";	
				}
				
				// A negative pay type number adds no pay type condition.
				if (payType >= 0) 
					sqlSec += " and Bills.PayType = " + Integer.toString(payType);
				
				if (!userGuid .equals("00000000-0000-0000-0000-000000000000")) 
					sqlSec += " and Bills.UserGUID = '" + userGuid  + "' ";
				
				// A bill number of 0 adds no condition. Otherwise it matches either the numeric
				// Number or the text NumberRegester: 57 matches Number = 57 or NumberRegester =
				// '57'.
				if (BillNumber != 0){
					sqlSec += " and (Bills.Number = " + Integer.toString(BillNumber);
					sqlSec += " or Bills.NumberRegester = '" + Integer.toString(BillNumber) + "')";
				}

				if (!storeGuid .equals("00000000-0000-0000-0000-000000000000")){
					sqlSec += " and (Bills.StoreGUID in (" + AppContext.guidTree("Stores", storeGuid, true) + ")) ";
				}
				
				// A code other than the all-zero GUID restricts the query to that single bill and
				// skips the date, posting, filter and pattern conditions. Doubling single quotes
				// keeps the code text inside its literal.
				if (!code.text.equals("00000000-0000-0000-0000-000000000000")){
					sql += " where Bills.GUID = '" + code.text.replace("'", "''") + "'";
				}
				else {

					sql += sqlSec;
					// The pattern condition is added only when getCheckedNames returns non-empty
					// text, which is used as the IN list.
					String Patterns = getCheckedNames();
					if (!Patterns.equals("")){
						sql += " and BillsPatternsGUID in (" + Patterns + ")";
					}			

				}
				sql += " order by Bills.Number, Bills.Date, BillsPatterns." + colName;
				
	    	}
			
			// reportType is set before putReportExtras so the extras are built with this report's
			// title.
			reportType = getLang(R.string.bills_profits_preview);

			Intent intent = new Intent(this, BillsProfitsPreview.class);
			intent.putExtra("fieldPrice", fieldPrice);
			intent.putExtra("indexPricePolicy", indexPricePolicy);
			intent.putExtra("isIncludeTax", isIncludeTax);
			intent.putExtra("sql", sql);

            // Each flag copies the current visible state of a column registered in loadReportData,
            // found by its key, so the keys here must match the keys given there.
            intent.putExtra("isShowTotal", findItemByKey("Total").visible);
            intent.putExtra("isShowDisc", findItemByKey("Disc").visible);
            intent.putExtra("isShowExtra", findItemByKey("Extra").visible);
            intent.putExtra("isShowTax", findItemByKey("Tax").visible);
            intent.putExtra("isShowFinal", findItemByKey("TotalFinal").visible);
            intent.putExtra("isShowTotalNet", findItemByKey("TotalNet").visible);

			putReportExtras(intent, simplifiedScreenMode);
			
		}
		catch (Exception e){	
			ArbGlobal.addError("Acc307", e);	
		}
	}

	/**
	 * Registers the columns in the order the select returns them. Items set to visible = false
	 * start hidden, and IsInput, BillGUID and VAT are added as note items.
	 */
	@Override
	public final void loadReportData() {
		addItem(1.0, 2, R.string.text_number, "Number");		
		addItem(1.5, 2, R.string.text_type, "TypeBill");
		addDateItem(2.0);
		addItem(2.0, 2, R.string.text_customer_name, "CustomerName");
		
		addItem(1.0, 5, R.string.text_total_mat, "TotalMats").visible = false;
		addItem(1.0, 5, R.string.text_total, "Total").visible = false;
		addItem(1.0, 5, R.string.text_discount, "Disc").visible = false;
		addItem(1.0, 5, R.string.text_extra, "Extra").visible = false;
		addItem(1.0, 5, R.string.text_tax, "Tax").visible = false;
		addSwitchItem(R.string.text_total_final, "TotalFinal");
		addItem(1.0, 5, R.string.text_cash, "PayCash").visible = false;
		addItem(1.0, 5, R.string.text_havale, "PayBank").visible = false;
		addItem(1.0, 5, R.string.text_due, "TotalNet").visible = false;	
		addItem(1.0, 5, R.string.text_total_cash, "Cash").visible = false;
		
		addSwitchItem(R.string.text_cost, "Cost");
		addSwitchItem(R.string.text_profit, "Profit");
		addSwitchItem(R.string.text_profit_ratio, "ProfitRatio");
	
		addItem(1.0, 2, R.string.text_notes, "Notes").visible = false;
		addItem(1.0, 2, R.string.text_bills_type, "PayType");
		
		addNoteItem("IsInput");
		
		addItem(1.0, 2, R.string.text_user, "UserName").visible = false;
	
		addNoteItem("BillGUID");
		
		addNoteItem("VAT");
	}
	
	/**
	 * Besides returning the layout, this sets the inherited prefix field each time it is called.
	 */
	@Override
	public final int getLayoutId(){
        prefix = "bills_profits_report";
		return R.layout.bills_profits_report;
	}

    @Override
    public final int getTitleResId() {
        return R.string.text_pro_bills;
    }
	
	/**
	 * Calls super first, then binds each widget and loads its data. The price and price-policy
	 * spinners start at indices 0 and 1, which onCodeScanned reads.
	 */
	@Override
	public void startReport(View layout_report){
		super.startReport(layout_report);
		
		billNumberEdit = (ArbDbBarcodeEdit)layout_report.findViewById(R.id.billNumberEdit);
		billNumberEdit.bindActivity(this);
		
		customersEdit = (CustomersEdit)layout_report.findViewById(R.id.customersEdit);
		customersEdit.loadCustomers(this);
		
		costEdit = (CostEdit)layout_report.findViewById(R.id.costEdit);
		costEdit.loadCosts(this);
		
		paymentSpinner = (PaymentSpinner)layout_report.findViewById(R.id.paymentSpinner);
		paymentSpinner.loadAll(this);
		
		storesEdit = (StoresEdit)layout_report.findViewById(R.id.storesEdit);
		storesEdit.configure(this);
		
		currencySpinner  = (CurrencySpinner)layout_report.findViewById(R.id.currencySpinner);
		currencySpinner.loadCurrencies(this, false, false);
		
		includeTaxBox = (CheckBox)layout_report.findViewById(R.id.includeTaxBox);

		// The include-tax row is hidden when billingMode is 13.
		if (AccountUtils.billingMode == 13)
			layout_report.findViewById(R.id.rayIncludeTax).setVisibility(View.GONE);
		
		if (SettingsStore.isBusinessEnabled()){
			layout_report.findViewById(R.id.rayFieldCost).setVisibility(View.VISIBLE);
		}
		
		// The raw mode row is shown only when demo mode and the simple report are both on.
		if (SettingsStore.isDemoMode && isSimpleReport){
			layout_report.findViewById(R.id.rayRawMode).setVisibility(View.VISIBLE);			
		}

		infoText = (TextView)layout_report.findViewById(R.id.infoPriceText);
		priceSpinner = (PriceSpinner)layout_report.findViewById(R.id.priceSpinner);
		
		boolean isListener = true;

		priceSpinner.populate(this, isListener);
		priceSpinner.setSelection(0);
		priceSpinner.setOnItemSelectedListener(new SpinnerSelectionHandler(this, 5));

		pricePolicySpinner = (PricePolicySpinner)layout_report.findViewById(R.id.pricePolicySpinner);
		pricePolicySpinner.populate(this);
		pricePolicySpinner.setSelection(1);

		// Limits the pattern picker to patterns with BillType 1 or 3 and IsAffectProfit = 1. The
		// checked patterns feed getCheckedNames and getCheckedGuids in onCodeScanned.
		String filter = "(BillType = 1 or BillType = 3) and (IsAffectProfit = 1)";
		openPatternPicker(filter, true, false, false, false, false);

	}
	
}
