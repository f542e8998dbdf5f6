/*
 * Lets the user enter ledger lines against one main account under a bond pattern, which is read
 * from BondsPatterns using the GUID passed in the intent extras. onCreate reads the pattern's
 * flags and hands off to startSetting, which wires the views, sets ready and then calls
 * reloadAsync to build itemAdapter for the chosen account and date. Rows typed into the item
 * fields pass through addItemFromInput and addAccountItem into items, and the adapter is rebuilt
 * each time. updateTotals sums the adapter for the footer. save and saveAndPrint write the
 * adapter's entries in one transaction on a background thread, then reload, quit or print.
 */
package acc.app.accapp;

import support.AccountLoader;
import support.AppContext2;
import support.ItemList;
import support.ItemListAdapter;
import support.ReportPrintThread;
import support.SqlFormat;

import acc.app.acclib.AccountsEdit;
import acc.app.acclib.CalendarEdit;
import acc.app.acclib.CostEdit;
import acc.db.arbdatabase.AccBaseActivity;
import acc.db.arbdatabase.AccountsEditBase;
import acc.db.arbdatabase.ArbDBEditText;
import acc.db.arbdatabase.ArbDBEditTotal;
import acc.db.arbdatabase.ArbDbButton;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbDateTime;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.admin.R;

import core.AccountSelection;
import core.AppContext;
import core.AppSettings;
import core.BaseActivity;
import core.BillPreviewData;
import core.LedgerItem;

import java.util.Objects;

public class MovementFund extends BaseActivity {
    /**
     * patternGuid comes from the "PatternsGUID" extra; defaultAccountGuid is preselected in the
     * main account field only when patternType is not 5.
     */
    public String patternGuid = "", patternName = "", defaultAccountGuid = "";
    public boolean currencyEnabled = false;
    /**
     * Type 5 makes the screen step the date by months, limit the main account list with a stricter
     * filter and build the adapter with the monthly flag.
     */
    public int patternType = 0;
    public boolean deleteFinalEnabled = false;
    /**
     * While true, typing in debit or credit clears the other field; startSetting sets it true only
     * at its end, so setup-time text changes clear nothing.
     */
    public boolean syncingAmounts = false;
    public boolean costCenterEnabled = false;
    public boolean costAccountBoth = false;
    /**
     * Set in startSetting's finally; until then reloadItems and updateTotals return at once, so
     * loads triggered during setup are skipped.
     */
    public boolean ready = false;
    public static final int initialValue = 0 ;
    
    public ListView detailsList;
    /**
     * Index of the last row kept in items; -1 means none, and selectedIndex + 1 is the row count
     * handed to the adapter.
     */
    public int selectedIndex = -1;
    
    /**
     * Fixed capacity of 1000 rows; only slots 0..selectedIndex are meaningful, and a reload with
     * clear discards them by resetting selectedIndex.
     */
    public LedgerItem[] items = new LedgerItem[1000];

    /**
     * Replaced on every reloadItems, so updateTotals, the save paths and printReport read
     * whichever adapter was built last.
     */
    public ItemListAdapter itemAdapter ;
    
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String ROUTINE_NAME = "Acc287" ;
        if (AppSettings.isLandscape)
            setContentView(R.layout.movement_fund_landscape);
        else
            setContentView(R.layout.movement_fund_portrait);
        initActivity(this) ;
        try {
            Bundle bundle = getIntent().getExtras();
            patternGuid = bundle.getString("PatternsGUID");
            // Quotes are doubled so the GUID stays inside the SQL string literal.
            String sql = " select * from BondsPatterns where GUID = '"+String.valueOf(patternGuid).replace("'", "''")+"' ";
            ArbDbCursor cursor = null ;
            try {
                cursor = AppContext.getQueryDb().rawQuery(sql);
                cursor.moveToFirst();
                // A missing pattern row closes the screen through errorSettingClose; the finally
                // block still closes the cursor before returning.
                if (!cursor.isAfterLast()) {
                    patternName = cursor.getStr(AppContext.getNameField());
                    boolean fieldDebit = cursor.getBool("IsFieldDebit");
                    boolean fieldCredit = cursor.getBool("IsFieldCredit");
                    costCenterEnabled = cursor.getBool("IsCostCenter");
                    costAccountBoth = cursor.getBool("IsCostAccBoth");
                    currencyEnabled = cursor.getBool("IsFieldCurrency");
                    boolean fieldTie = cursor.getBool("IsFieldTie");
                    boolean fieldEquivalent = cursor.getBool("IsFieldEquivalent");
                    defaultAccountGuid = cursor.getGuid("DefAccGUID");
                    patternType = cursor.getInt("Type");
                    deleteFinalEnabled = cursor.getBool("IsDeleteFinal");
                } else {
                    errorSettingClose();
                    return;
                }
            } finally {
                if (cursor != null) cursor.close() ;
            }

            // The pattern's flags are narrowed by app settings: delete-final and cost centers stay
            // on only if the settings allow them, and currency is switched off in every case.
            if( !AppSettings.canDeleteFinal() )
                deleteFinalEnabled = false ;
            currencyEnabled = false ;
            if( !AppSettings.isCostCenterEnabled() )
                costCenterEnabled = false ;
            TextView textTitle = (TextView) findViewById(R.id.textTitle);
            textTitle.setOnClickListener(new AccBaseActivity.TitleClickListener());
            textTitle.setOnLongClickListener(new AccBaseActivity.TitleLongClickListener());
            textTitle.setText(patternName);
            ImageView imageFavorites = (ImageView) findViewById(R.id.imageFavorites);
            imageFavorites.setOnClickListener(new AccBaseActivity.FavoritesClickListener());
            imageFavorites.setOnLongClickListener(new AccBaseActivity.FavoritesLongClickListener());
            int businessType = SqlFormat.businessType ;
            // The favorites strip is shown only for business types 1 and 12.
            if( businessType == 1 || businessType == 12 )
                findViewById(R.id.layoutFavorites).setVisibility(View.VISIBLE);
            startSetting();
            refreshLayout() ;
            gravityLayoutView(R.id.layoutTitleMain);
            gravityLayoutView(R.id.layoutTitleItems);

            // Read-only mode, a pattern the user may not use or edit, or business type 10 hide the
            // save, print and item-entry areas, leaving a view-only screen.
            if( AppSettings.isReadOnly || !SqlFormat.isPatternAllowed(patternGuid) || !SqlFormat.isPatternEditable(patternGuid)
                    || SqlFormat.businessType == 10 ) {
                findViewById(R.id.layoutSave).setVisibility(View.GONE);
                findViewById(R.id.layoutPrint).setVisibility(View.GONE);
                findViewById(R.id.layout_entry_details_items).setVisibility(View.GONE);
            }
        } catch(Exception e) {
            // Any setup failure is logged and the screen closes instead of staying half-built.
            ArbGlobal.addError(ROUTINE_NAME, e) ;
            errorSettingClose();
        }
    }
    
    public AccountsEdit accountEdit;
    public CalendarEdit dateEdit;
    public AccountsEdit itemAccountEdit;
    public CostEdit costEdit;
    public ArbDBEditTotal debitTotalView;
    public ArbDBEditTotal creditTotalView;
    public ArbDBEditText debitEdit;
    public ArbDBEditText creditEdit;
    public ArbDBEditText notesEdit;
    
    /**
     * The tag set in startSetting chooses the action: 0 closes the screen, 1 moves the date back,
     * 2 moves it forward. The date field's text watcher then reloads the list.
     */
    public final class NavigateListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            final String ROUTINE_NAME = "Acc152" ;

            try {
                int i = (Integer) v.getTag();

                switch (i) {
                    case 0:
                        finish();
                        break;
                    case 1:

                        // For monthly patterns the step is a whole month; otherwise it is one day.
                        if( patternType == 5 )
                            dateEdit.setDate(ArbDateTime.incMonth( dateEdit.getDate(), -1 ));
                        else
                            dateEdit.addDays(-1);

                        break;
                    case 2:

                        if( patternType == 5 )
                            dateEdit.setDate( ArbDateTime.incMonth( dateEdit.getDate(), 1 ) );
                        else
                            dateEdit.addDays(1);

                        break;
                }

            } catch(Exception e){
                ArbGlobal.addError(ROUTINE_NAME, e);
            }
        }
    }

    public final class SaveListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            MovementFund.this.clickSave(v) ;
        }
    }

    /**
     * A long press also saves first, but passes preview = true to printReport.
     */
    public final class PrintLongClickListener implements View.OnLongClickListener {

        @Override
        public boolean onLongClick(View v) {
            saveAndPrint(true);
            return true;
        }
    }

    public final class RefreshListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            clickRefresh(v) ;
        }
    }

    public final class PrintListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            clickPrint(v) ;
        }
    }

    public final class AddItemsListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            clickAddItems(v) ;
        }
    }

    public void clickPrint(View view) {
        saveAndPrint(false);
    }
    /**
     * Saves the current entries and then prints them. It mirrors save, but it has no read-only
     * check, it always reloads afterwards, and it prints only when the save did not fail.
     */
    public final void saveAndPrint( final boolean preview ) {
        final String ROUTINE_NAME = "Acc996" ;

        // A row still in the input fields is added before saving; if it fails validation, nothing
        // is saved.
        if( !itemAccountEdit.getGUID().equals("00000000-0000-0000-0000-000000000000") ) {
            if( !addItemFromInput() )
                return;
        }

        // Date values are read here, before the thread starts, so the background work does not
        // read the date view.
        final String date = dateEdit.getDate();
        final String dateTime = dateEdit.getDateTime();

        openDialogWait(R.string.save_please_wait);

        // Start lengthy operation in a background thread
        new Thread() {
            public void run() {
                // The report is not printed when saving failed
                boolean failed = false;
                try {
                    // Returning from inside the try still runs the finally block below, and
                    // setting failed keeps the report from printing.
                    if( !AppContext.checkConnection(MovementFund.this) ) {
                        showMes(R.string.meg_error_connecting_database);
                        failed = true;
                        return;
                    }
                    AppContext.getTransactionDb().transactionBegin() ;
                    Thread.sleep(1);

                    itemAdapter.saveEntries(date, dateTime);

                    AppContext.getTransactionDb().transactionSuccess() ;
                } catch (Exception e) {
                    // On any error the transaction is rolled back, so entries already written for
                    // this save are discarded together.
                    AppContext.getTransactionDb().transactionRollback() ;
                    ArbGlobal.addError(ROUTINE_NAME, e);
                    AppContext.checkConnection(MovementFund.this) ;
                    failed = true;
                } finally {
                    // The wait dialog is closed and a reload is started before the report is
                    // requested.
                    closeDialogWait(null);
                    reloadAsync();
                    if( !failed )
                        printReport( preview );
                }
            }
        }.start();
    }

    public void clickRefresh(View view) {
        reloadAsync() ;
    }

    /**
     * Reads the account and date on the calling thread, then rebuilds the list on a background
     * thread with clear = true.
     */
    public final void reloadAsync(){
        final String date = dateEdit.getDate();
        final String guid = accountEdit.getGUID();

        openDialogWait(R.string.loading_please_wait);

        // Start lengthy operation in a background thread
        new Thread() {
            public void run() {
                try {
                    // Resetting to -1 drops rows kept in items, since the adapter is rebuilt with
                    // a count of 0 for them.
                    selectedIndex = -1 ;
                    reloadItems( guid, date, true );
                } catch(Exception e) {
                    ArbGlobal.addError( "Acc888", e );
                } finally {
                    closeDialogWait(null);
                }
            }
        }.start();
    }
    
    public void clickAddItems(View view) {
        addItemFromInput() ;
    }

    /**
     * Looks up the account by GUID and, if it exists, appends a new LedgerItem at the next slot of
     * items, marked isNew and given a fresh GUID. It then rebuilds the adapter without clearing,
     * and selects the new row in the list.
     */
    public final void addAccountItem(String accountGuid, double debit, double credit, String notes, String costName, String costGuid) {
        final String ROUTINE_NAME = "Acc126" ;

        try {
            String sql;
            ArbDbCursor cursor = null ;

            sql = " select GUID, Code, " + AppContext.getNameField() + " as Name from Accounts ";
            sql += " where GUID = '" + accountGuid + "'" ;

            try {
                cursor = AppContext.getQueryDb().rawQuery(sql) ;
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    // Example: with two rows kept, selectedIndex goes from 1 to 2, and the new row
                    // gets number 3.
                    selectedIndex++ ;

                    items[selectedIndex] = new LedgerItem();
                    items[selectedIndex].number = selectedIndex + 1 ;
                    items[selectedIndex].guid = ArbSQLGlobal.newGuid() ;
                    items[selectedIndex].accountGuid = cursor.getGuid("GUID");
                    items[selectedIndex].accountCode = cursor.getStr("Code");
                    items[selectedIndex].accountName = cursor.getStr("Name");
                    items[selectedIndex].debit = debit ;
                    items[selectedIndex].credit = credit ;
                    items[selectedIndex].notes = notes ;
                    items[selectedIndex].costName = costName ;
                    items[selectedIndex].costGuid = costGuid ;
                    items[selectedIndex].isNew = true;

                    // clear = false keeps the rows already in items, so the adapter receives
                    // selectedIndex + 1 of them, including this one.
                    reloadItems(accountEdit.getGUID(), dateEdit.getDate(), false);

                    // Scroll to the position
                    ItemList list = itemAdapter ;
                    // The row's position in the adapter is found by matching its fresh GUID,
                    // rather than assuming it sits at selectedIndex.
                    String itemGuid = items[selectedIndex].guid ;
                    for( int i = 0 ; i < list.count ; i ++ ) {
                        if( list.items[i].guid.equals(itemGuid) ) {
                            list.selectedPosition = i ;
                            list.listView.setSelection(i);
                            break;
                        }
                    }
                }
            } finally {
                if( cursor != null ) cursor.close() ;
            }

            updateTotals();
        } catch (Exception e) {
            ArbGlobal.addError(ROUTINE_NAME, e) ;
        }

        updateTotals();
    }

    /**
     * Sums credit and debit over every adapter row and shows only the net, in the column of the
     * larger side. For example, debits of 300 and credits of 500 show 200 under credit and leave
     * debit blank. Equal sums show the zero balance under debit.
     */
    public final void updateTotals() {
        final String ROUTINE_NAME = "Acc305" ;
        
        try {
            // Before startSetting finishes there is no adapter to sum.
            if( !ready ) return;
            
            ItemList creditList = itemAdapter ;
            // A missing adapter throws here and is logged by the outer catch, leaving the totals
            // unchanged.
            Objects.requireNonNull(creditList);
            double totalCredit = 0 ;
            try {
                // Each sum has its own catch, so a failing row is logged and the partial total so
                // far is still shown.
                for( int i = 0 ; i < creditList.count; i ++ )
                    totalCredit += creditList.items[i].credit ;
            } catch(Exception e) {
                ArbGlobal.addError( "Acc012", e );
            }
            
            ItemList debitList = itemAdapter ;
            Objects.requireNonNull(debitList);
            double totalDebit = 0 ;
            try {
                for( int i = 0 ; i < debitList.count; i ++ )
                    totalDebit += debitList.items[i].debit ;
            } catch( Exception e ) {
                ArbGlobal.addError( "Acc006", e );
            }
            
            double balance = totalDebit - totalCredit ;
            
            if( totalCredit > totalDebit ) {
                creditTotalView.setText(SqlFormat.formatAmount(totalCredit - totalDebit, false));
                debitTotalView.setText("");
            } else {
                creditTotalView.setText("");
                debitTotalView.setText(SqlFormat.formatAmount(balance, false));
            }
            creditTotalView.setTextColor( -14983909 );
            debitTotalView.setTextColor(Color.BLUE);
  
        } catch(Exception e) {
            ArbGlobal.addError(ROUTINE_NAME, e) ;
        }
    }
    
    /**
     * Builds a new ItemListAdapter for the account and date on the calling thread, then attaches
     * it and refreshes totals and layout on the UI thread. clear is passed through to the adapter,
     * and rows 0..selectedIndex of items are handed over.
     */
    public final void reloadItems( String accountGuid, String date, boolean clear ) {
        final String ROUTINE_NAME = "Acc152" ;

        // Calls made before setup completes, such as from the date watcher, do nothing.
        if( !ready ) return;
        
        // Nothing to load without an account
        if( accountGuid.equals("00000000-0000-0000-0000-000000000000") ) {
            return ;
        }

        isLoading = true;
        showDialogWait(null, R.string.loading_please_wait, false);

        try {
            boolean monthlyPeriod = patternType == 5 ;
            // patternType 5 is passed as the monthly flag, and both cost-center flags reach the
            // adapter so it can handle those columns.
            itemAdapter = new ItemListAdapter(this, detailsList, items, selectedIndex+1, accountGuid, date, clear, monthlyPeriod, costCenterEnabled, costAccountBoth);

            // setAdapter and the view updates must run on the UI thread because this method is
            // also reached from background threads.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        detailsList.setAdapter( itemAdapter );
                        updateTotals() ;
                        refreshLayout() ;
                     } catch(Exception e) {
                         ArbGlobal.addError(ROUTINE_NAME, e);
                     }
                }
            });
        } catch(Exception e) {
            ArbGlobal.addError( ROUTINE_NAME, e );
        } finally {
            closeDialogWait(null);
        }
    }
    
    @Override
    public final void startSetting() {
        final String ROUTINE_NAME = "Acc152" ;

        try {
            settingStarted = true ;

            detailsList = (ListView) findViewById(R.id.listDetails) ;

            ImageView buttonBack = (ImageView) findViewById(R.id.imageMenu);
            // These tags drive the switch in NavigateListener; the left image moves the date back
            // and the right image moves it forward.
            buttonBack.setTag(0);
            buttonBack.setOnClickListener(new NavigateListener());
            ImageView buttonNext = (ImageView) findViewById(R.id.imageLeft);
            buttonNext.setTag(1);
            buttonNext.setOnClickListener(new NavigateListener());
            ImageView buttonPrev = (ImageView) findViewById(R.id.imageRight);
            buttonPrev.setTag(2);
            buttonPrev.setOnClickListener(new NavigateListener());

            accountEdit = (AccountsEdit) findViewById(R.id.editAccounts);
            accountEdit.labelView = (TextView) findViewById(R.id.textAccounts) ;
            // For monthly patterns the main account list is limited to visible type-1 leaf
            // accounts linked to a visible employee.
            if( patternType == 5 )
                accountEdit.loadAccounts( MovementFund.this, " (IsView = 1) and (Type = 1) and (Accounts.GUID not in (select ParentGuid from Accounts))  and (GUID in (select AccountGUID from Employees where IsView = 1))" );
            else {
                accountEdit.loadPostableAccounts(MovementFund.this);
                // The default account is set before the selection listener below is attached, so
                // this preselection does not start an AccountLoader.
                accountEdit.setGUID(defaultAccountGuid);
            }

            dateEdit = (CalendarEdit) findViewById(R.id.editDate);
            dateEdit.setOwnerForm( this );

            // Monthly patterns start on the first of the month, so month steps stay aligned.
            if( patternType == 5 )
                dateEdit.setMonthStart();

            itemAccountEdit = (AccountsEdit) findViewById(R.id.editAccountsItems);
            itemAccountEdit.labelView = (TextView) findViewById(R.id.textAccountsItems) ;
            // These field names decide what getHold1 and getHold2 return in the selection listener
            // below.
            itemAccountEdit.hold1Field = "IsForceCostCenter" ;
            itemAccountEdit.hold2Field = "CostGUID" ;
            itemAccountEdit.loadPostableAccounts(MovementFund.this);
            itemAccountEdit.setOnSetGuid( new AccountsEditBase.OnSetGuidListener() {
                @Override
                public void onSetGuid( AccountSelection selection, String cd ) {
                    try {
                        // When cost centers are on and the chosen account's hold1 value is true, a
                        // non-empty, non-zero hold2 GUID is copied into the cost field.
                        if( costCenterEnabled && ArbConvert.StrToBool(itemAccountEdit.getHold1()) &&
                                ! itemAccountEdit.getHold2().equals("00000000-0000-0000-0000-000000000000") &&
                                ! itemAccountEdit.getHold2().equals("") )
                            costEdit.setGUID(itemAccountEdit.getHold2());
                    } catch(Exception e){
                        ArbGlobal.addError( "Acc524", e ) ;
                    }
                }
            });
            costEdit = (CostEdit) findViewById(R.id.editCostItems);
            costEdit.labelView = (TextView) findViewById(R.id.textCostItems) ;
            costEdit.loadCostCenters(MovementFund.this);
        
            ArbDbButton buttonPrint = (ArbDbButton) findViewById(R.id.butPrint);
            buttonPrint.setOnClickListener(new PrintListener());
            buttonPrint.setOnLongClickListener(new PrintLongClickListener());
            buttonPrint.setIcon(R.drawable.but_print);
            ArbDbButton buttonSave = (ArbDbButton) findViewById(R.id.butSave);
            buttonSave.setOnClickListener(new SaveListener());
            buttonSave.setIcon(R.drawable.but_save);
            ArbDbButton buttonRefresh = (ArbDbButton) findViewById(R.id.butRefresh);
            buttonRefresh.setOnClickListener(new RefreshListener());
            buttonRefresh.setIcon(R.drawable.but_refresh);
            ArbDbButton buttonAddItems = (ArbDbButton) findViewById(R.id.buttonAddItems);
            buttonAddItems.setOnClickListener(new AddItemsListener());
            buttonAddItems.setIcon(R.drawable.but_add);

            debitTotalView = (ArbDBEditTotal) findViewById(R.id.editDebitTotal);
            creditTotalView = (ArbDBEditTotal) findViewById(R.id.editCreditTotal);
            debitEdit = (ArbDBEditText) findViewById(R.id.editDebit) ;
            creditEdit = (ArbDBEditText) findViewById(R.id.editCredit) ;
            notesEdit = (ArbDBEditText) findViewById(R.id.editNotesItems) ;

            // Choosing a main account loads its entries through AccountLoader on its own thread,
            // using the date read at that moment.
            accountEdit.setOnSetGuid( new AccountsEditBase.OnSetGuidListener() {
                @Override
                public void onSetGuid( AccountSelection selection, String cd ) {
                    String accountGuid = selection.guid;

                    final String date = dateEdit.getDate();

                    openDialogWait(R.string.loading_please_wait);

                    // Start lengthy operation in a background thread
                    new AccountLoader(MovementFund.this,accountGuid,date).start();
                }
            });

            // Any change to the date text reloads the list; while ready is false that reload stops
            // in reloadItems.
            dateEdit.addTextChangedListener( new TextWatcher() {

                @Override
                public void afterTextChanged(Editable arg0) {
                    reloadAsync();
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

            });

            debitEdit.addTextChangedListener( new TextWatcher() {
                @Override
                public void afterTextChanged(Editable arg0) {
                    if( MovementFund.this.syncingAmounts ) {
                        syncingAmounts = false ;
                        creditEdit.setText("");
                        syncingAmounts = true ;
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

            });

            creditEdit.addTextChangedListener( new TextWatcher() {

                @Override
                public void afterTextChanged(Editable arg0) {

                    if( MovementFund.this.syncingAmounts ) {
                        syncingAmounts = false ;
                        debitEdit.setText("");
                        syncingAmounts = true ;
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

            });

            // currencyEnabled is forced off in onCreate, so these currency views end up hidden.
            if( !currencyEnabled ) {
                findViewById(R.id.textCurrencyItems).setVisibility(View.GONE);
                findViewById(R.id.layoutCurrencyItems).setVisibility(View.GONE);
                findViewById(R.id.linearCurrency).setVisibility(View.GONE);
            }

            if( !costCenterEnabled ) {
                findViewById(R.id.textCostItems).setVisibility(View.GONE);
                findViewById(R.id.editCostItems).setVisibility(View.GONE);
                findViewById(R.id.linearCost).setVisibility(View.GONE);
            }

            // VAT inputs are hidden on this screen whatever the pattern says.
            findViewById(R.id.layoutVatValue).setVisibility(View.GONE);
            findViewById(R.id.textVatValueItem).setVisibility(View.GONE);
            findViewById(R.id.editVatValue).setVisibility(View.GONE);

            findViewById(R.id.layoutVatRate).setVisibility(View.GONE);
            findViewById(R.id.textVatRateItem).setVisibility(View.GONE);
            findViewById(R.id.editVatRate).setVisibility(View.GONE);

            setLayoutColorAndLang();

            super.startSetting() ;

            selectedIndex = -1 ;

            // Enabled only after setup, so text set while loading does not clear the opposite
            // amount.
            syncingAmounts = true;

            gravityTextView(R.id.layoutCards);

        } catch(Exception e) {
            ArbGlobal.addError( ROUTINE_NAME, e ) ;
        } finally {
            // ready is set even when setup failed, so reloads and totals run from here on.
            ready = true;

            MovementFund.this.reloadAsync() ;
        }
    }

    /**
     * Writes the adapter's entries in one transaction on a background thread. Afterwards it quits
     * when exitAfter is true, otherwise it reloads. In read-only mode it does nothing.
     */
    public final void save( final boolean exitAfter ) {
        final String ROUTINE_NAME = "Acc887" ;

        if( AppSettings.isReadOnly ) {
            return;
        }

        // As in saveAndPrint, a pending input row is validated and added first, and a rejected row
        // cancels the save.
        if( !itemAccountEdit.getGUID().equals("00000000-0000-0000-0000-000000000000") ) {
            if( !addItemFromInput() )
                return;
        }

        final String date = dateEdit.getDate();
        final String dateTime = dateEdit.getDateTime();

        openDialogWait(R.string.save_please_wait);

        // Start lengthy operation in a background thread
        new Thread() {
            public void run() {
                try {
                    if( !AppContext.checkConnection(MovementFund.this) ) {
                        showMes(R.string.meg_error_connecting_database);
                        return;
                    }
                    AppContext.getTransactionDb().transactionBegin() ;

                    itemAdapter.saveEntries( date, dateTime );

                    AppContext.getTransactionDb().transactionSuccess();
                } catch (Exception e) {
                    AppContext.getTransactionDb().transactionRollback();
                    ArbGlobal.addError(ROUTINE_NAME, e);
                    AppContext.checkConnection(MovementFund.this);
                } finally {
                    closeDialogWait(null);
                    // The screen quits or reloads whether the save succeeded or was rolled back.
                    if( exitAfter )
                        quit();
                    else
                        reloadAsync();
                }
            }
        }.start();
    }

    public void clickSave(View view) {
        save(false);
    }

    @Override
    public final void saveAndExit() {
        final String ROUTINE_NAME = "Acc895" ;
        try {
            save(true);
        } catch (Exception e) {
            ArbGlobal.addError(ROUTINE_NAME, e);
        }
    }

    /**
     * Validates the item input fields and turns them into a new row through addAccountItem, then
     * clears the fields. It returns false when the pattern is not allowed or editable, when a
     * check fails, or when an exception is logged.
     */
    public final boolean addItemFromInput() {
        final String ROUTINE_NAME = "Acc022";

        try {
            if( SqlFormat.isPatternAllowed(patternGuid) && SqlFormat.isPatternEditable(patternGuid) ) {
                final double debit = debitEdit.getDouble() ;
                final double credit = creditEdit.getDouble();
                final String notes = notesEdit.getStr() ;
                final String accountGuid = itemAccountEdit.getGUID() ;
                final String costGuid = costEdit.getGUID() ;
                final String costName = costEdit.getName() ;
                // Reject incomplete rows
                if (accountGuid.equals("00000000-0000-0000-0000-000000000000")) {
                    AppContext.showMessage(R.string.meg_check_account) ;
                    return false ;
                }
                // Exactly one side must carry the amount. 100/0 passes, while 0/0, 100/100 and
                // 100/50 are rejected.
                if ((debit > 0 && credit > 0) || debit == credit) {
                    AppContext.showMessage(R.string.meg_check_amount) ;
                    return false ;
                }
                // A line may not use the main account itself.
                if (accountGuid.equals(accountEdit.getGUID())) {
                    AppContext.showMessage(R.string.meg_could_not_add_the_same_account) ;
                    return false ;
                }

                addAccountItem( accountGuid, debit, credit, notes, costName, costGuid );

                // The inputs are cleared only after the row is added, so a rejected row stays in
                // the fields for correction.
                itemAccountEdit.setGUID("00000000-0000-0000-0000-000000000000");
                debitEdit.setText("");
                creditEdit.setText("");
                notesEdit.setText("");
            } else {
                showMes(R.string.mes_you_have_power_modify);
                return false ;
            }
            updateTotals();
        }catch (Exception e) {
            ArbGlobal.addError(ROUTINE_NAME, e);
            return false ;
        }
        return true ;
    }

    /**
     * Fills a BillPreviewData and the shared print settings from the current screen, then prints
     * on a ReportPrintThread.
     */
    public final void printReport( boolean preview ) {
        BillPreviewData billPreviewData = new BillPreviewData(0);
        billPreviewData.title = patternName ;
        billPreviewData.accountName = accountEdit.getName() ;
        PrintSettings context = AppContext2.printSettings ;
        ItemListAdapter itemAdapter1 = itemAdapter ;
        // The header is the pattern name, the date text and the main account name, each followed
        // by a semicolon.
        String headerText = patternName + ";" + dateEdit.getText() + ";" + accountEdit.getName() + ";" ;
        String path = AppContext.reportPath ;
        boolean fileUpload = AppConfig.uploadFile ;

        // The shared print settings object is given this screen's current adapter as the data
        // source for the report thread.
        context.dataAdapter = itemAdapter1 ;
        try {
            ReportPrintThread t = new ReportPrintThread( context, this, headerText, preview, path, fileUpload, billPreviewData ) ;
            t.start();
        } catch( Exception e ) {
            ArbGlobal.addError( "Acc881", e );
        }
    }
}
