/*
 * Customer picker on DbSearchEditText. loadCustomers points the inherited query at visible
 * Customers rows, adds Phone and Mobile as search fields, appends the AccountUtils filter and then
 * calls initialize. addBalanceFilter can narrow extraWhere further afterwards. getTitle looks up
 * the linked account's TypeBalance to label the selection as customer or supplier. The public
 * hasSecondReport flag controls both the second report text and getEditClass. getListClass and
 * getAddClass choose the statement report and card classes from the billing mode and view rights.
 */
package acc.db.acclib;

import acc.db.accapp.AppContext;

import acc.db.accapp.AccountUtils;
import acc.db.accapp.BaseActivity2;
import acc.db.accapp.AccountSelection;
import acc.db.accapp.CardCustomers;
import acc.db.accapp.CustomerAccountStatementReport;
import acc.db.accapp.DbSearchEditText;
import acc.db.accapp.ItemListAdapter4;
import acc.db.accapp.SalesPosReport;
import acc.db.accapp.SettingsStore;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;

import arb.mhm.arbsqlserver.ArbDbSQL;

import acc.db.tasks.BillItemsLoader;

public class CustomersEdit extends DbSearchEditText {
            
    // <editor-fold defaultstate="collapsed" desc="Variables">    	    
    
    public boolean hasSecondReport = false;
    
    // </editor-fold>
      
    // <editor-fold defaultstate="collapsed" desc="Constructor">    	        
    public CustomersEdit(Context context, AttributeSet attr) {
        super(context, attr);
    }
    
    /**
     * Loader created with 2 and an empty folder string, returned as the list adapter.
     */
    @Override
    public final ItemListAdapter4 createLookupDialog(Dialog dialog, ArbDbSQL db2, String tableName) {
        final BillItemsLoader loader = new BillItemsLoader(2);
        loader.loadData(null, dialog, db2, tableName, showCode, "", nameField, -1, SettingsStore.isVisible);
        return loader;
    }         
    // </editor-fold>
    
    // <editor-fold defaultstate="collapsed" desc="Custom Functions">  
    public int getTitle () {
        // Reads Accounts.TypeBalance for the account linked through Customers.AccountGUID, passing
        // 0 as the last argument, and maps 2 to the supplier label. Any other value, or any
        // exception, yields the customer label.
        try{
            final String tmpGUID = getGUID();
            // An all-zero selection skips the database lookup.
            if(tmpGUID.equals("00000000-0000-0000-0000-000000000000")){
                return R.string.customer;
            }
            
            final int typeBalance = AppContext.getDb().getValueInt("Accounts", "TypeBalance", 
                    "GUID in (select AccountGUID from Customers where GUID = '" + tmpGUID + "') ", 0);
            if(typeBalance == 2) {
                return R.string.supplier;
            }
            return R.string.customer;
        }
        catch(Exception e) {
            
        }
        // Reached only when the lookup threw.
        return R.string.customer;
    }
    
    @Override
    public String getCardText () {
        return AppContext.getLang(R.string.card_customers_supplier);
    }      

    @Override
    public String getReportText () {
        return AppContext.getLang(R.string.account_statement);
    }
    /**
     * Returns an empty string while hasSecondReport is false, otherwise the sales report label.
     */
    @Override
    public String getReport2Text () {
        if(!hasSecondReport){
            return "";
        }
        return AppContext.getLang(R.string.sales_report);
    }
        
    /**
     * Sets the query fields, then appends the AccountUtils filter, then runs initialize, so the
     * filter is part of the first query.
     */
    public final void loadCustomers(final BaseActivity2 activity){
        tableName = "Customers";
        
        //  Setup Fields
        nameField = AppContext.getNameField();
        nameFallbackField = AppContext.getAltNameField();
        // Phone and Mobile become the two extra search fields.
        searchField1 = "Phone";
        searchField2 = "Mobile";
                
        // Codes are shown only when isShowPrices, isShowTaxes and
        // AccountSelection.isAllowCustNameRepeat are all true; any false setting hides them.
        showCode = SettingsStore.isShowPrices;
        showCode = showCode && SettingsStore.isShowTaxes;
        if(showCode && !AccountSelection.isAllowCustNameRepeat){
            showCode = false;
        }
        
        extraWhere = "(IsView=1)";            
        applyOrder(false);
        
        int alertPurchaseID = AccountSelection.alertPurchaseID;
        
        // The text from buildAccountFilter is appended only when non-empty, and onFilterChanged is
        // called only in that case.
        final String filterStr = AccountUtils.buildAccountFilter();

        if(!filterStr.equals("")){
            extraWhere += filterStr;
            onFilterChanged();
        }
                    
        initialize(activity, AppContext.getDb());
    }
    
    /**
     * Billing mode 7 does not block adding here; only read-only mode or a missing card_customers
     * view returns null.
     */
    @Override
    public final Class getAddClass(){
        if(AppContext.isReadOnlyMode()){
            return null;
        }
        if(!AccountUtils.hasViewId("card_customers")){     
            return null;
        }
        return CardCustomers.class;
    }
    
    /**
     * Returns SalesPosReport only for billing modes 1, 7, 10, 11, 12 and 15, and only when
     * hasSecondReport is set and the sales_report view is present; each other case returns null.
     */
    @Override
    public final Class getEditClass(){
        switch (AccountUtils.billingMode) {
            case 1:
            case 12:
            case 15:
            case 10:
            case 7:
            case 11:
            break;                
            default:
            return null;
        }   
        if(!hasSecondReport){
            return null;
        }
        if(!AccountUtils.hasViewId("sales_report")){
            return null;
        } 
        return SalesPosReport.class;
    }
    
    /**
     * Uses the same mode list as getEditClass without mode 11, with no hasSecondReport check, and
     * needs the account_statement view.
     */
    @Override
    public final Class getListClass(){
        switch (AccountUtils.billingMode) {
            case 1:
            case 12:
            case 15:
            case 10:
            case 7:
            break;
                default:
            return null;
        }
        if(!AccountUtils.hasViewId("account_statement")){
            return null;
        }        
        return CustomerAccountStatementReport.class;
    }
    
    /**
     * Appends to the current extraWhere, so it must run after loadCustomers, which overwrites the
     * field; it calls neither onFilterChanged nor initialize.
     */
    public final void addBalanceFilter(final String currencyGuid, final boolean addCurrFilter){
        // Filter by IsViewPos
        extraWhere += " and (IsViewPos=1) ";
        
        // With addCurrFilter, the linked account must also have UseCurrencyID 0 or 1 or match
        // currencyGuid; for example, guid G admits accounts with CurrencyGUID = 'G' even when
        // UseCurrencyID is 2.
        if(addCurrFilter){
            extraWhere += " and (AccountGUID in (select GUID from Accounts "
                    + "where (TypeBalance = 0" +
                    " or TypeBalance = 1" +
                    ") and (IsView = 1) "
                    + "and (UseCurrencyID = 0 or UseCurrencyID = 1 or CurrencyGUID = '"+ currencyGuid +"' )"
                    + " )) ";
        }
        else {
            // Without the currency test, the linked account only needs TypeBalance 0 or 1 and
            // IsView = 1.
            extraWhere += " and (AccountGUID in (select GUID from Accounts "
                    + "where (TypeBalance = 0" +
                    " or TypeBalance = 1" +
                    ") and (IsView = 1) )) ";
        }
    }     
    // </editor-fold>  
    
}
