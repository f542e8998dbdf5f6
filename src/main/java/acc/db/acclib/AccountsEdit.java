/*
 * Account picker built on DbSearchEditText. loadAccountsWithFilter fills the inherited query
 * fields: table, name fields, code display, extra column and where clause. It then narrows the
 * where clause from the AccountUtils.helper lock settings and calls initialize with the app
 * database. createLookupDialog supplies the list adapter through a BillItemsLoader. getListClass
 * and getAddClass return the activity class the control may open, or null when the billing mode or
 * the user's view rights rule it out. getReportGUID may replace an all-zero selection with the
 * helper's unit GUID.
 */
package acc.db.acclib;

import acc.db.accapp.AppContext;

import acc.db.accapp.AccountUtils;
import acc.db.accapp.AppConstants;
import acc.db.accapp.BaseActivity2;
import acc.db.accapp.CardAccounts;
import acc.db.accapp.DbSearchEditText;
import acc.db.accapp.ItemListAdapter4;
import acc.db.accapp.LedgerReport;
import acc.db.accapp.SettingsStore;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;

import arb.mhm.arbsqlserver.ArbDbSQL;

import acc.db.tasks.BillItemsLoader;

public class AccountsEdit extends DbSearchEditText {
      
    // <editor-fold defaultstate="collapsed" desc="Constructor">    	    
    public AccountsEdit(Context context, AttributeSet attr) {
        super(context, attr);        
    }
    
    /**
     * Builds the lookup list through a BillItemsLoader created with 0, passing the current
     * showCode, nameField, the database folder and SettingsStore.isVisible, and returns the loader
     * itself as the adapter; the first argument is passed as null.
     */
    @Override
    public final ItemListAdapter4 createLookupDialog(Dialog dialog, ArbDbSQL db2, String tableName){
        final BillItemsLoader loader = new BillItemsLoader(0);
        loader.loadData(null, dialog, db2, tableName, showCode, AppConstants.getDatabaseFolder(), nameField, -1, SettingsStore.isVisible);
        return loader;
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Custom Functions">  
    @Override
    public String getReportText () {
        return AppContext.getLang(R.string.report_ledger);
    }
    
    /**
     * Returns the selected GUID unless four conditions all hold: the helper is locked, allBranches
     * is off, the selection equals the all-zero GUID and helper.unitGuid does not. In that case
     * the unit GUID is written into the control with setGUID and returned, so later getGUID calls
     * also see it.
     */
    public String getReportGUID(){
        final String guid = getGUID();
        if(
                AccountUtils.helper.isLocked 
                        && !AccountUtils.allBranches 
                        && guid.equals("00000000-0000-0000-0000-000000000000") 
                        && !AccountUtils.helper.unitGuid.equals("00000000-0000-0000-0000-000000000000")
        ){
            setGUID(AccountUtils.helper.unitGuid);
            return AccountUtils.helper.unitGuid;
        }
        return guid;
    }
    
    @Override
    public String getCardText () {
        return AppContext.getLang(R.string.card_accounts);
    } 
    
    /**
     * Sets the inherited query fields, applies ordering, builds the where clause and calls
     * initialize last, so every field is set before the query runs. The where argument must not be
     * null, since it is trimmed below.
     */
    public final void loadAccountsWithFilter (final BaseActivity2 activity, final String where) {
        
        tableName = "Accounts";
        nameField = AppContext.getNameField();
        nameFallbackField = AppContext.getAltNameField();
        
        // The code column follows SettingsStore.isShowPrices.
        showCode = SettingsStore.isShowPrices;
        // The extra Debit-Credit column is requested only when SettingsStore reports procedure
        // support; otherwise the field is cleared so a value from an earlier load is not kept.
        if (SettingsStore.isProcedureSupported()) {
            addition2Field = "Debit-Credit";
        } else {
            addition2Field = "";
        }
        
        extraWhere = where;
        
        // applyOrder runs while extraWhere still holds the caller's text, before the default or
        // the lock filter is added.
        applyOrder(false); 
                
        // Filter
        if (extraWhere.trim().equals("")) {
            // A blank or all-space where argument falls back to visible accounts only; for example
            // a where of two spaces is queried as (IsView = 1).
            extraWhere = " (IsView = 1) ";
        }
        
        // Filter to show only specified accounts for the user
        String filterStr = "";
        // Lock filtering applies only when helper.isLocked is set and allBranches is off;
        // otherwise filterStr stays empty and nothing is appended.
        if (AccountUtils.helper.isLocked && !AccountUtils.allBranches) {
            // With neither a unit nor a store GUID set, the filter comes from the cost parent or,
            // failing that, from the user's own account list.
            if(
                    AccountUtils.helper.unitGuid.equals("00000000-0000-0000-0000-000000000000")
                            && AccountUtils.helper.storeGuid.equals("00000000-0000-0000-0000-000000000000")
            ){
                if(!AccountUtils.helper.parentGuid.equals("00000000-0000-0000-0000-000000000000")) {
                    // Keeps accounts whose CostGUID is the parent itself, the all-zero GUID, or
                    // any direct child of the parent in the Cost table.
                    filterStr = new StringBuilder(" and (CostGUID = '")
                            .append(AccountUtils.helper.parentGuid)
                            .append("' or CostGUID = '")
                            .append("00000000-0000-0000-0000-000000000000")
                            .append("' or CostGUID in (select GUID from Cost where ParentGUID = '")
                            .append(AccountUtils.helper.parentGuid)                    
                    .append("')) ")
                    .toString();
                }
                else if(AccountUtils.helper.isActive) {
                    // Reached only when parentGuid is all-zero and helper.isActive is true;
                    // restricts the list to accounts listed in UserAcc for AppContext.userGuid.
                    // When isActive is false, no filter is added.
                    filterStr = new StringBuilder(" and GUID in (select UserAcc.AccountGUID from UserAcc where UserGUID = '")
                            .append(AppContext.userGuid)
                            .append("') ")
                    .toString();
                }
            }
            else{
                // Starting the group with the always-false (1=2) lets every later term begin with
                // or, whichever of them are present. Example: with only unitGuid U set the result
                // is and ((1=2) or GUID = 'U' or ParentGUID = 'U' or GUID in (select ... UserAcc
                // ...) ).
                filterStr = " and ((1=2) ";
                if(!AccountUtils.helper.unitGuid.equals("00000000-0000-0000-0000-000000000000")){
                    // Unit and store GUIDs match the account itself or its direct children by
                    // ParentGUID.
                    filterStr += " or GUID = '" + AccountUtils.helper.unitGuid + "' or ParentGUID = '" + AccountUtils.helper.unitGuid + "' ";
                }
                if(!AccountUtils.helper.storeGuid.equals("00000000-0000-0000-0000-000000000000")){
                    filterStr += " or GUID = '" + AccountUtils.helper.storeGuid + "' or ParentGUID = '" + AccountUtils.helper.storeGuid + "' ";
                }
                // In this branch the current user's UserAcc accounts are always included, whatever
                // the other GUIDs hold.
                filterStr += " or GUID in (select UserAcc.AccountGUID from UserAcc where UserGUID = '" + AppContext.userGuid + "') ";
                if(!AccountUtils.helper.partGuid.equals("00000000-0000-0000-0000-000000000000")){
                    // The part, table, item and supplier GUIDs each admit only the one account
                    // with that GUID, not its children.
                    filterStr += " or GUID = '" + AccountUtils.helper.partGuid + "' ";
                }
                if(!AccountUtils.helper.tableGuid.equals("00000000-0000-0000-0000-000000000000")){
                    filterStr += " or GUID = '" + AccountUtils.helper.tableGuid + "' ";
                }
                if(!AccountUtils.helper.itemGuid.equals("00000000-0000-0000-0000-000000000000")){
                    filterStr += " or GUID = '" + AccountUtils.helper.itemGuid + "' ";
                }
                if(!AccountUtils.helper.supplierGuid.equals("00000000-0000-0000-0000-000000000000")){
                    filterStr += " or GUID = '" + AccountUtils.helper.supplierGuid + "' ";
                }
                // Closes the group opened by and ((1=2).
                filterStr += " ) ";
                
            }
        }
        
        if(!filterStr.equals("")){
            // onFilterChanged is called only when a lock filter was appended, not for the caller's
            // where text alone.
            extraWhere += filterStr;
            onFilterChanged();
        }
        // Runs the query against AppContext.getDb() with all fields set above.
        initialize(activity, AppContext.getDb());
    }

    public final void loadLeafAccounts (final BaseActivity2 activity) {
        // Visible accounts of Type 1 whose GUID is not any account's ParentGuid, that is, accounts
        // with no children.
        loadAccountsWithFilter(activity, " (IsView = 1) and (Type = 1) and (Accounts.GUID not in (select ParentGuid from Accounts)) ");
    }
    
    public final void loadTypeOneAccounts (final BaseActivity2 activity) {
        // Same as loadLeafAccounts, but accounts that have children are not excluded.
        loadAccountsWithFilter(activity, " (IsView = 1) and (Type = 1) ");
    }      
    
    /**
     * Returns LedgerReport only for billing modes 1, 10, 12 and 15 and when the user has the
     * report_ledger view. Every other mode returns null before the view check.
     */
    @Override
    public final Class getListClass(){
        switch (AccountUtils.billingMode) {
            case 1:
                case 12:
                case 15:
                case 10:
                    break;
                default:
                return null;
            }        
        if(!AccountUtils.hasViewId("report_ledger")){
            return null;
        } 
        return LedgerReport.class;
    }
    
    /**
     * Adding is refused in read-only mode, in billing mode 7, or without the card_accounts view;
     * otherwise CardAccounts is returned.
     */
    @Override
    public final Class getAddClass(){
        if(AppContext.isReadOnlyMode() || AccountUtils.billingMode == 7){
            return null;
        }
        // Check user permissions before attempting to add
        if(!AccountUtils.hasViewId("card_accounts")){     
            return null;
        }
        return CardAccounts.class;
    }
    // </editor-fold>
    
}
