/*
 * Creates a new accounting database, registers it in the connections list and fills it from the
 * current one, in one of two modes chosen by the isRebuild extra. A recycle (resetDatabase) copies
 * master tables, then can post opening-stock bills and an opening entry dated at the new period
 * start; a rebuild (exportDatabase) copies every table and compares row counts. Both follow the
 * same order: generateUniqueName, insertDbEntry, then connectToDatabase, which opens the target
 * and runs the schema script, then the table copies. The target handle lives in the database and
 * connection fields, so every copy or insert needs a successful connectToDatabase first.
 */
package acc.db.accapp;

import acc.db.acclib.AccountsEdit;
import acc.db.acclib.BillsPatternsEdit;
import acc.db.acclib.CalendarEdit;
import acc.db.acclib.PricePolicySpinner;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbAES;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import java.util.ArrayList;

/**
 * Screen and worker for both modes; the static resetDatabase and exportDatabase take the activity
 * so they can read its form fields and use its open target database.
 */
public class RecyclingDatabase extends BaseActivity2 {

	/**
	 * Threshold that the double quantities, balances and unit factors are compared against.
	 */
	public static final int ZERO = 0;
    public ArbDBEditText textEdit;
    public ArbDBEditText serverEdit;
    public ArbDBEditText databaseEdit;
    public ArbDBEditText userEdit;
    public ArbDBEditText passwordEdit;
    public ArbDBEditText portEdit;
    public BillsPatternsEdit billsPatternEdit;
    public RadioButton sqliteRadio;
    public RadioButton mySqlRadio;
    public RadioButton msSqlRadio;
    public RadioButton webRadio;
    public PricePolicySpinner pricePolicySpinner;
    public AccountsEdit accountEdit;
    public AccountsEdit profitAccountEdit;
    public RadioButton consolidateRadio;
    public RadioButton sumRadio;
    public RadioButton transferRadio;
    public BillsPatternsEdit defaultBillsPatternEdit;
    public CheckBox checkBox;
    public CalendarEdit startDateEdit;
    public CalendarEdit endDateEdit;
    /**
     * Handle to the newly created target database; set by openConnection and used by every copy,
     * renumber and insert step afterwards.
     */
    public ArbDbSQL database;
    /**
     * Account used by postBondEntries to limit opening balances to accounts whose FinalGUID
     * matches it; onCreate replaces this starting value with a database lookup.
     */
    public String budgetGuid = "00000000-0000-0000-0000-000000000000";
    /**
     * Start of the new period as a year-month-day string; set by setDefaultDates, overwritten from
     * the start picker on recycle, and used as the date of every opening bill and bond and saved
     * as an option.
     */
    public String beginningDate;
    /**
     * End of the new period in the same form; only stored as the closingDate option of the new
     * database.
     */
    public String closingDate;

    /**
     * True when the screen was opened to rebuild, which hides the recycle panels and the general
     * tab.
     */
    public boolean isRebuild = false;
    /**
     * Connection settings built by connectToDatabase from the form; openConnection opens database
     * from it, and its database name is written into the Version option.
     */
    public ArbSQLClass.TConnection connection;
    /**
     * Set by exportDatabase to whether the source and target row totals match; cleared before each
     * rebuild so an earlier result cannot carry over.
     */
    public boolean isVerified = false;
 	@Override
 	public final void onCreate(Bundle savedInstanceState) {
 		super.onCreate(savedInstanceState);
 		setContentView(R.layout.recycling_database);

 		try {
 			// The mode must be known before any view is touched, because it decides which panels,
 			// buttons and tabs exist.
 			isRebuild = getExtrasBool("isRebuild");
 			
 			// A rebuild copies everything as it is, so the account, table, price, store, pattern,
 			// price policy and POS option panels and the Create button are hidden; a recycle hides
 			// only the Rebuild button.
 			if(isRebuild) {
 		        TextView textViewTitle = (TextView) findViewById(R.id.title_text);
 		        textViewTitle.setText(getLang(R.string.rebuild_database));
 		        
 		        findViewById(R.id.panelAccounts).setVisibility(View.GONE);
 		        findViewById(R.id.panelTables).setVisibility(View.GONE);
 		        findViewById(R.id.panelPrices).setVisibility(View.GONE);
 		        findViewById(R.id.panelStores).setVisibility(View.GONE);
 		        findViewById(R.id.panelPatterns).setVisibility(View.GONE);
 		        findViewById(R.id.panelPricePolicy).setVisibility(View.GONE);
 		        findViewById(R.id.panelPosOptions).setVisibility(View.GONE);
 		        findViewById(R.id.btnCreate).setVisibility(View.GONE);
 			}else {
 		        TextView textViewTitle = (TextView) findViewById(R.id.title_text);
 		        textViewTitle.setText(getLang(R.string.recycle_balances));
 		        
 		        findViewById(R.id.btnRebuild).setVisibility(View.GONE);
 			}
			
	        TextView titleLabel = (TextView) findViewById(R.id.title_text);
	        
	        // The title gets both a click and a long-click handler; their codes 5 and 1 are passed
	        // through to those listener classes.
	        titleLabel.setOnClickListener( new NavClickListener(5));
	        titleLabel.setOnLongClickListener(new LongClickHandler2(this, 1));

	        setLayoutColorAndLang();

            // First looks up an account whose GUID equals the cached waiter GUID, which yields
            // that GUID only when such an account exists; the result is logged before and after
            // the fallback.
            budgetGuid = AppContext.getDb().getValueGuid("Accounts", "GUID", "GUID = '"+ SettingsStore.cachedWaiterGUID+ "'");

            ArbGlobal.addMes("accBudget: " + budgetGuid);
			// When the first lookup returns the placeholder value, the fallback takes an account
			// of Type 2 that has no parent and no final account.
			if(budgetGuid.equals("00000000-0000-0000-0000-000000000000"))
                budgetGuid = AppContext.getDb().getValueGuid("Accounts", "GUID", "ParentGUID = '00000000-0000-0000-0000-000000000000' and " +
                        "FinalGUID = '00000000-0000-0000-0000-000000000000' and " +
                        "Type = 2");
            ArbGlobal.addMes("accBudget: " + budgetGuid);

            this.textEdit = (ArbDBEditText) this.findViewById(R.id.textEdit);
  			this.serverEdit = (ArbDBEditText) this.findViewById(R.id.serverEdit);
  			this.databaseEdit = (ArbDBEditText) this.findViewById(R.id.databaseEdit);
 			this.userEdit = (ArbDBEditText) this.findViewById(R.id.usernameEdit);
 			this.passwordEdit = (ArbDBEditText) this.findViewById(R.id.passwordEdit);
 			this.portEdit = (ArbDBEditText) this.findViewById(R.id.portEdit);
 			this.sqliteRadio = (RadioButton) this.findViewById(R.id.sqliteRadio);
 		    // The local database option is hidden, leaving SQLite, MySQL, MSSQL and Web as the
 		    // choices.
 		    this.findViewById(R.id.localRadio).setVisibility(View.GONE);

 			this.mySqlRadio = (RadioButton) this.findViewById(R.id.mySqlRadio);
 			this.msSqlRadio = (RadioButton) this.findViewById(R.id.msSqlRadio);
 			this.webRadio = (RadioButton) this.findViewById(R.id.webRadio);

 			this.checkBox = (CheckBox) this.findViewById(R.id.checkBox);
 			
 			this.consolidateRadio = (RadioButton) this.findViewById(R.id.consolidateRadio);
 			this.sumRadio = (RadioButton) this.findViewById(R.id.sumRadio);
 			this.transferRadio = (RadioButton) this.findViewById(R.id.transferRadio);
 			RadioButton itemRadio = (RadioButton) this.findViewById(R.id.itemRadio);
 			
 			this.billsPatternEdit = (BillsPatternsEdit) this.findViewById(R.id.billsPatternEdit);
 			// Each bill pattern picker is loaded before its GUID is set, so the preselected value
 			// can be matched against the loaded list.
 			this.billsPatternEdit.loadBillPatterns(this);
 			this.billsPatternEdit.setGUID(SettingsStore.cachedShiftGUID);

 			this.defaultBillsPatternEdit = (BillsPatternsEdit) this.findViewById(R.id.defaultBillsPatternEdit);
 			this.defaultBillsPatternEdit.loadBillPatterns(this);
 			this.defaultBillsPatternEdit.setGUID(AccountSelection.patternsStoreIn);

 			this.pricePolicySpinner = (PricePolicySpinner) this.findViewById(R.id.pricePolicySpinner);
 			this.pricePolicySpinner.populate(this);
 			// Index 1 becomes the default price policy; its index is what createBillsFromPatterns
 			// hands to the cost calculation.
 			this.pricePolicySpinner.setSelection(1);

 			this.accountEdit = (AccountsEdit) this.findViewById(R.id.accountEdit);
 			this.accountEdit.loadLeafAccounts(this);
 			// The opening stock value is posted to this account in postBondEntries.
 			this.accountEdit.setGUID(SettingsStore.cachedOrderGUID);
 			// If the cached GUID matched no loaded account the picker keeps the placeholder, so
 			// the lowercase form is tried in case the stored GUID differs only in case.
 			if(this.accountEdit.getGUID().equals("00000000-0000-0000-0000-000000000000")) {
 				this.accountEdit.setGUID(SettingsStore.cachedOrderGUID.toLowerCase());
 			}

 			this.profitAccountEdit = (AccountsEdit) this.findViewById(R.id.profitAccountEdit);
 			// The profit account picker gets its label view before loading, so the label is
 			// available when accounts are loaded.
 			this.profitAccountEdit.labelView = (TextView)this.findViewById(R.id.profitTextView);
 			this.profitAccountEdit.loadLeafAccounts(this);
 			
 			this.startDateEdit = (CalendarEdit) this.findViewById(R.id.startDateEdit);
 			this.startDateEdit.setDataAndRefresh(this);

 			this.endDateEdit = (CalendarEdit) this.findViewById(R.id.endDateEdit);
 			this.endDateEdit.setDataAndRefresh(this);

 			// Must run after both calendar pickers are bound, because it writes the default period
 			// into them.
 			setDefaultDates();
 			
 			// The codes 0, 1 and 2 identify SQLite, MySQL and MSSQL to the listener; the Web radio
 			// gets no listener here.
 			this.sqliteRadio.setOnCheckedChangeListener(new DatabaseCheckListener(this, 0));
 			this.mySqlRadio.setOnCheckedChangeListener(new DatabaseCheckListener(this, 1));
 			this.msSqlRadio.setOnCheckedChangeListener(new DatabaseCheckListener(this, 2));
 			
 			((ImageView)findViewById(R.id.ok_image)).setOnClickListener(new FinishClickListener(this, 0));
 			((ImageView)findViewById(R.id.back_image)).setOnClickListener(new FinishClickListener(this, 1));

 			// The default name is the localized word for database plus the current year;
 			// generateUniqueName then adds a numbered suffix if that name is already registered.
 			this.textEdit.setText(getLang(R.string.database)+" "+ AppContext.getYear());
 			this.generateUniqueName();
 			
 			// Runs once the radios are bound so the server fields start disabled when SQLite is
 			// checked.
 			this.updateFieldsEnabled();

 			// Both action panels and their captions are laid out and centred the same way
 			// whichever mode is active.
 			gravityLayoutView(R.id.panelCreate);
 			gravityLayoutView(R.id.panelRebuild);
 			((TextView) this.findViewById(R.id.createTextView)).setGravity(Gravity.CENTER);
 			((TextView) this.findViewById(R.id.rebuildTextView)).setGravity(Gravity.CENTER);
 			((TextView) this.findViewById(R.id.import_text)).setGravity(Gravity.CENTER);
 			
 			this.setupTabs(isRebuild);
 		} catch (Exception e) {
 			// Any failure during setup is only logged, so the screen can appear with part of its
 			// setup skipped.
 			ArbGlobal.addError("Acc334", e);
 		}
 	}
 	
    public final void updateFieldsEnabled() {
    	try{
	    	// SQLite needs no server, database, user, password or port, so those fields are
	    	// enabled only for the other three types.
	    	boolean isEnabled = !this.sqliteRadio.isChecked();
			
			this.serverEdit.setEnabled(isEnabled);
			this.databaseEdit.setEnabled(isEnabled);
			this.userEdit.setEnabled(isEnabled);
			this.passwordEdit.setEnabled(isEnabled);
			this.portEdit.setEnabled(isEnabled);
    	}catch(Exception e){
 			ArbGlobal.addError("Acc653", e);
    	}
	}

	/**
	 * Finds a display name not yet used in the connections list and also writes it back into the
	 * name field.
	 */
	public final String generateUniqueName() {
    	try{
	 		String text = this.textEdit.getStr().trim();
	 		String newText = text;
	 		int extValue = 0;
	 		
	 		// Counts registered entries with this exact Text, doubling single quotes for the SQL
	 		// literal; for example, if "Database X" and "Database X(1)" both exist, the loop stops
	 		// at "Database X(2)".
	 		while (AppContext.connectionsDb.getCount("db", "Text = '" + newText.replace("'", "''") + "'") > 0) {
	 			extValue++;
	 			newText = text + "(" + Integer.toString(extValue) + ")";
	 		}

	 		// The field update is posted to the UI thread, since this method is also called from
	 		// resetDatabase and exportDatabase.
	 		runOnUiThread(new UiUpdateTask3(this, newText, 6));
	 		
	 		return newText;
    	}catch(Exception e){
 			ArbGlobal.addError("Acc629", e);
    		// On any error a fresh GUID is returned as the name, so callers still get a non-empty
    		// and almost surely unused name.
    		return ArbSQLGlobal.newGuid();
    	}
 	}
 	
 	/**
 	 * Fills beginningDate and closingDate with a whole calendar year and shows them in the two
 	 * pickers.
 	 */
 	public final void setDefaultDates() {
		int defaultYear = AppContext.getYear();
		// In month 12 the next year is assumed to be the one being opened; in month 12 of year Y
		// the range becomes (Y+1)-01-01 to (Y+1)-12-31, otherwise Y-01-01 to Y-12-31.
		if(AppContext.getMonth() == 12) {
			defaultYear++;
		}
		
		this.beginningDate = Integer.toString(defaultYear)+"-01-01";
		this.closingDate = Integer.toString(defaultYear)+"-12-31";
		
		ArbGlobal.addMes("beginningDate: "+this.beginningDate);
		ArbGlobal.addMes("closingDate: "+this.closingDate);

		this.startDateEdit.setDate(this.beginningDate);
		this.endDateEdit.setDate(this.closingDate);
	}
    
    public void clickRebuildDatabase(View v) {
    	// Both actions refuse to start while any employee record lacks a salary system, HR part,
    	// shift or job.
    	if(this.hasUnassignedEmployees())
    		return;
    	
    	this.isVerified = false;

        // The dialog is indeterminate and not cancelable; ProgressWaitThread receives it with code
        // 1 here and 0 in the recycle handler.
        ProgressDialog dialog = ProgressDialog.show( this, "", getLang(R.string.sync_please_wait),true);
        new ProgressWaitThread(this, dialog, 1).start();
    }
    
    public void clickRecyclingDatabase(View v) {
    	if(this.hasUnassignedEmployees())
    		return;
    	
		try {
			// Without a chosen profit account, a new leaf "Net profit" account for the current
			// year is created under the cached table account and selected.
			if(this.profitAccountEdit.isEmptyGuid()){
                String tableGUID =  SettingsStore.cachedTableGUID;
                String accGUID = ArbSQLGlobal.newGuid();
                String accName = getLang("Net profit")+" "+AppContext.getYear();
                String accLName = "Net profit "+AppContext.getYear();
                
                // Only done when the parent account exists exactly once in the current database;
                // otherwise the profit account stays empty and postBondEntries writes no profit
                // line.
                if(AppContext.getDb().getCount("Accounts", "GUID = '"+ tableGUID +"'") == 1){
                    AccountUtils2.insertAccount(tableGUID, true, accName, accLName, accGUID, 0);
                    
                    this.profitAccountEdit.setGUID(accGUID);
                }
			}
		} catch (Exception e) {
			ArbGlobal.addError("Acc133", e);
		}

		// The picker values replace the defaults here, so a changed period is used for the bills,
		// the bond and the saved options.
		this.beginningDate = this.startDateEdit.getDate();
		this.closingDate = this.endDateEdit.getDate();
		
        ProgressDialog dialog = ProgressDialog.show( this, "", getLang(R.string.loading_please_wait),true);
        new ProgressWaitThread(this, dialog, 0).start();
    }

	/**
	 * Returns true, after showing a message, when any employee has the placeholder GUID in any of
	 * the four assignment fields; a query failure is logged and returns false, letting the action
	 * go ahead.
	 */
	public final boolean hasUnassignedEmployees() {
		try {
			if(AppContext.getDb().getCount("Employees",
				"SalarySystemGUID = '00000000-0000-0000-0000-000000000000' " +
				" or HrPartGUID = '00000000-0000-0000-0000-000000000000' " +
				" or ShiftGUID = '00000000-0000-0000-0000-000000000000' " +
				" or JobGUID = '00000000-0000-0000-0000-000000000000' "
			)>0){
				showMes(R.string.mes_please_check_employee_records);
				return true;
			}
		} catch (Exception e) {
			ArbGlobal.addError("Acc1149", e);
		}

		return false;
	}

	/**
	 * Adds a row for the new database to the connections list and returns its Number, or -1 when
	 * no connection is available, required server fields are empty, or the insert fails.
	 */
	public final int insertDbEntry(String text)  {
		try{
			if(!AppContext.checkConnection(this))
				return -1;
			
	    	int newDbNumber;
	    	int dbType = 0;
	    	String server = this.serverEdit.getStr().trim();
	    	String database = this.databaseEdit.getStr().trim();
	    	String username = this.userEdit.getStr().trim();
	    	String password = this.passwordEdit.getStr().trim();
	    	int port = ArbConvert.StrToInt(this.portEdit.getStr().trim());
			
			// Only MySQL and MSSQL require server, database, user and password; SQLite and Web
			// pass with any of them empty.
			if(this.mySqlRadio.isChecked() || this.msSqlRadio.isChecked()){
				if (server.equals("") || database.equals("") || username.equals("") || password.equals("")) {
					return -1;
				}
			}

			// Number is one more than the current highest, so with entries 1 to 4 the new entry
			// becomes 5; connectToDatabase derives its connection index from this number.
			newDbNumber = AppContext.connectionsDb.getValueMax("db", "Number", "") + 1;

			String sql = " insert into db " +  " (Number, Text, Server, [Database], Username, Password, Date, Type, Port, IsView, GUID) values " +
			" (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";

			ArbDbStatement stat = AppContext.connectionsDb.compileStatement(sql);

			stat.bindInt(1, newDbNumber);
			stat.bindStr(2, text);
			stat.bindStr(3, server);
			stat.bindStr(4, database);
			stat.bindStr(5, username);
			// The password is stored encrypted, matching the encrypted value connectToDatabase
			// puts into the connection.
			stat.bindStr(6, ArbSQLGlobal.encrypt(password));
			stat.bindStr(7, AppContext.getDateNow());

			// Type codes are 1 for MySQL, 2 for MSSQL, 3 for Web and 0 otherwise, which covers
			// SQLite.
			if(this.mySqlRadio.isChecked())
				dbType = 1;
			else if(this.msSqlRadio.isChecked())
				dbType = 2;
			else if(this.webRadio.isChecked())
				dbType = 3;
			
			stat.bindInt(8, dbType);
			stat.bindInt(9, port);
			// IsView is set to 1 for the new entry.
			stat.bindInt(10, 1);
			stat.bindStr(11, ArbSQLGlobal.newGuid());
			stat.executeInsert();

			return newDbNumber;
		}catch(Exception e){
 			ArbGlobal.addError("Acc173", e);
 			// On failure -1 is returned, the value callers treat as failure.
 			return -1;
		}
	}
	
	/**
	 * Fills the connection form from a scanned code holding newline-separated values; a value
	 * starting with "v3_" is an encrypted payload.
	 */
	public final void applyScanResult(String scanResult) {
		try{
			int count = -1;
			String line;

			// After the prefix is stripped and the rest decrypted, the plain text must itself
			// start with "v3_"; if not, a password message is shown and nothing in the form
			// changes.
			if(scanResult.indexOf("v3_") == 0){
				ArbAES aes = new ArbAES();
				scanResult = aes.decrypt(scanResult.replace("v3_", ""), "YOUR_AES_PASSWORD");
				if(scanResult.indexOf("v3_") == 0){
					scanResult = scanResult.replace("v3_", "");
				}else{
	                AppContext.showMessage(arb.mhm.arbstandard.R.string.arb_meg_sure_password);
	                return ;
				}
			}

			// The port is cleared before parsing so a scan without a port line leaves it empty
			// instead of keeping the old value.
			this.portEdit.setText("");

			if(scanResult.equals(""))
				return;
			
			// Lines: text, server, database, user, password, port, type
			while(scanResult.indexOf("\n") > 0){
                // Splits off the text before the next newline and keeps the remainder for the next
                // round.
                line = scanResult.substring(0, scanResult.indexOf("\n"));
                scanResult = scanResult.substring(scanResult.indexOf("\n")+1, scanResult.length());
                // Blank lines are skipped and not counted, so the position of each value ignores
                // empty lines.
                if(!line.equals("")){
        			count++;

        			// The type value maps 1 to MySQL, 3 to Web and anything else to MSSQL; all
        			// four radios are set each time so exactly one ends up checked.
        			if(count == 0)
	                	this.textEdit.setText(line);
        			else if(count == 1)
	                	this.serverEdit.setText(line);
        			else if(count == 2)
	                	this.databaseEdit.setText(line);
        			else if(count == 3)
	                	this.userEdit.setText(line);
        			else if(count == 4)
	                	this.passwordEdit.setText(line);
        			else if(count == 5)
	                	this.portEdit.setText(line);
        			else if(count == 6)
        				if (ArbConvert.StrToInt(line) == 1) {
        					this.sqliteRadio.setChecked(false);
        					this.msSqlRadio.setChecked(false);
        					this.mySqlRadio.setChecked(true);
        					this.webRadio.setChecked(false);
        				}else if (ArbConvert.StrToInt(line) == 3) {
        					this.sqliteRadio.setChecked(false);
        					this.msSqlRadio.setChecked(false);
        					this.mySqlRadio.setChecked(false);
        					this.webRadio.setChecked(true);
        				}else {
        					this.sqliteRadio.setChecked(false);
        					this.mySqlRadio.setChecked(false);
        					this.msSqlRadio.setChecked(true);
        					this.webRadio.setChecked(false);
        				}
                }
			}
			
			// Text after the last newline is a final value and is applied only when it falls in
			// the type position; for example "A\nsrv\ndb\nu\np\n1433\n2" sets name, server,
			// database, user, password and port in the loop, and the trailing "2" selects MSSQL.
			if(!scanResult.equals("")){
    			count++;

    			if(count == 6) {
    				if (ArbConvert.StrToInt(scanResult) == 1) {
    					this.sqliteRadio.setChecked(false);
    					this.msSqlRadio.setChecked(false);
    					this.mySqlRadio.setChecked(true);
    					this.webRadio.setChecked(false);
    				}else if (ArbConvert.StrToInt(scanResult) == 3) {
    					this.sqliteRadio.setChecked(false);
    					this.msSqlRadio.setChecked(false);
    					this.mySqlRadio.setChecked(false);
    					this.webRadio.setChecked(true);
    				}else {
    					this.sqliteRadio.setChecked(false);
    					this.mySqlRadio.setChecked(false);
    					this.msSqlRadio.setChecked(true);
    					this.webRadio.setChecked(false);
    				}
    			}
			}
	
			// The database field is cleared after parsing, so a scanned database name does not
			// stay in the form.
			this.databaseEdit.setText("");
		}catch(Exception e){
 			ArbGlobal.addError("Acc630", e);
		}
	}
	
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		
		switch (requestCode) {
		  // Request code 6 carries a scan result; an OK result fills the form, a cancel shows a
		  // message, and other codes are ignored.
		  case 6 :
			  try{
					if(resultCode == RESULT_OK){
							applyScanResult(intent.getStringExtra("SCAN_RESULT"));
					} else if (resultCode == RESULT_CANCELED) {
						this.showMes(this.getLang(R.string.cancel_barcode));
					}
					break;
			  }catch(Exception e){
				  ArbGlobal.addError("Acc631", e);
			  }
		}
	}
	
    /**
     * In rebuild mode only the database tab is added, so setCurrentTab(0) opens the general tab
     * for a recycle and the database tab for a rebuild.
     */
    public final void setupTabs(boolean isRebuild) {
		try{
	  		final TabHost tabHost = (TabHost) findViewById(R.id.host);   
	  		
	  		tabHost.setup();
	        
            TabHost.TabSpec spec;
            
	        spec = tabHost.newTabSpec("tabGeneral");
	        spec.setIndicator(getLang(R.string.general));
	        spec.setContent(R.id.tab1);
	        if(!isRebuild)
	        	tabHost.addTab(spec);
	  		
	        spec = tabHost.newTabSpec("tabInfo");
	        spec.setIndicator(getLang(R.string.database));
	        spec.setContent(R.id.tab2);
	  		tabHost.addTab(spec);
	  		
	  		tabHost.setCurrentTab(0);
		}catch(Exception e){
 			ArbGlobal.addError("Acc196", e);
		}
	}

    public static String buildMessageLine(RecyclingDatabase activity, boolean isDone) {
    	// Both branches replace the starting title with a newline plus the success or error text;
    	// the title is returned only if a branch throws.
    	String message = activity.getLang(R.string.rebuild_database);
    	try {
    		if(isDone)
    			message = "\n" + activity.getLang(R.string.meg_export_success);
    		else
    			message = "\n" + activity.getLang(R.string.meg_export_error);
    	} catch (Exception e) {
    		ArbGlobal.addError("Acc1159", e);
    	}
    	return message;
    }

    /**
     * Returns false and shows the first material with a negative stock balance in any store, true
     * when none is negative; a query failure also returns false.
     */
    public static boolean checkNegativeStock(RecyclingDatabase activity) {
    	ArbDbCursor cursor = null;
    	try {
    		// Mode -1 gives quantities in each material's default unit together with that unit's
    		// factor.
    		String sql = getStockQuery(-1);
    		cursor = AppContext.getDb().rawQuery(sql);

    		cursor.moveToFirst();
    		while (!cursor.isAfterLast()) {
    			double unitFact = cursor.getDouble("UnitFact");
    			// A zero factor is treated as 1 so the product below keeps the quantity; for
    			// example -2.5 boxes with factor 12 becomes -30 base units.
    			if(unitFact == ZERO)
    				unitFact = 1;
    			double qty = cursor.getDouble("Qty") * unitFact;

    			// Values that format to an empty string or count as zero are ignored, so tiny
    			// rounding remainders do not block the recycle.
    			if(qty < ZERO && !AccountUtils.formatDecimalString(qty, false).equals("") && !AppContext.isZero(qty)) {
    				ArbGlobal.addMes(cursor.getGuid("MaterialGUID") + ": " + cursor.getGuid("Name") + ": " + AccountUtils.formatDecimalString(qty, false));
    				AppContext.showMessage(R.string.mes_balances_materials_negative);
    				AppContext.showMessage(cursor.getStr("Code") + "-" + cursor.getStr("Name") + "\n" + AccountUtils.formatDecimalString(qty, false));
    				return false;
    			}

    			cursor.moveToNext();
    		}

    		return true;
    	} catch (Exception e) {
    		ArbGlobal.addError("Acc207", e);
    		return false;
    	} finally {
    		if (cursor != null)
    			try {
    				cursor.close();
    			} catch (Exception e) {
    			}
    	}
    }

    // Creates one input bill per store that brings every negative material quantity back to zero
    public static boolean postNegativeStockEntries(RecyclingDatabase activity) throws Exception {
    	// The input bills use the pattern picked in the default bill pattern field; with none
    	// picked the user is asked to choose one and nothing is written.
    	String billsPatternsGUID = activity.defaultBillsPatternEdit.getGUID();

    	if(billsPatternsGUID.equals("00000000-0000-0000-0000-000000000000")) {
    		activity.showMesDialog(R.string.mes_please_choose_bill_pattern);
    		return false;
    	}

    	// Mode 0 makes every factor 1, so Qty is already in base units and each item can use unity
    	// 0.
    	String sql = getStockQuery(0);
    	ArbDbCursor cursor = AppContext.getDb().rawQuery(sql);

    	try {
    		// All stores' bills are written in one transaction; any error rolls back every bill,
    		// shows the error text and returns false.
    		AppContext.getDb().transactionBegin();
    		try {
    			int defPrice = AppContext.getDb().getValueInt("BillsPatterns", "DefPrice", "GUID = '" + billsPatternsGUID + "'", 0);
    			String priceField = AppConstants.priceLevels[defPrice];
    			String currencyGUID = AppContext.defaultCurrency.guid;

    			// A first pass over the cursor collects each distinct store, and the cursor is
    			// then rescanned once per store to build that store's items.
    			ArrayList<String> storeGUIDs = new ArrayList<>();
    			cursor.moveToFirst();
    			while (!cursor.isAfterLast()) {
    				String storeGUID = cursor.getGuid("StoreGUID");
    				if(storeGUIDs.indexOf(storeGUID) == -1)
    					storeGUIDs.add(storeGUID);
    				cursor.moveToNext();
    			}

    			ArrayList<ItemTotals> items = new ArrayList<>();
    			for(int i = 0; i < storeGUIDs.size(); i++) {
    				items.clear();

    				cursor.moveToFirst();
    				while (!cursor.isAfterLast()) {
    					// The quantity is rounded through its formatted string before the sign
    					// test, so only amounts still negative after formatting produce items.
    					double qty = ArbConvert.StrToDouble(AccountUtils.formatDecimalString(cursor.getDouble("Qty") * cursor.getDouble("UnitFact"), false));
    					String storeGUID = cursor.getGuid("StoreGUID");

    					if(storeGUIDs.get(i).equals(storeGUID) && qty < ZERO && !AppContext.isZero(qty)) {
    						String materialGUID = cursor.getGuid("MaterialGUID");
    						priceField.equals("PriceNull");

    						ItemTotals item = new ItemTotals();
    						item.materialGuid = materialGUID;
    						item.price = 0;
    						// The bill quantity is the absolute negative amount, in base units
    						// with unityFactor 1, so the input brings stock back to zero.
    						item.qty = qty * -1;
    						item.unity = 0;
    						item.unityFactor = 1;
    						item.notes = "";
    						item.costGuid = "00000000-0000-0000-0000-000000000000";
    						items.add(item);
    					}

    					cursor.moveToNext();
    				}

    				// A store with no negative material gets no bill.
    				if(items.size() > 0) {
    					String billGUID = ArbSQLGlobal.newGuid();
    					String notes = activity.getLang(R.string.mes_negative_stock_fix_note);
    					String dateNow = AppContext.getDateNow();
    					String dateTimeNow = AppContext.getDateTimeNow();
    					String storeGUID = storeGUIDs.get(i);
    					String userGUID = AppContext.userGuid;
    					new ArrayList<>();

    					AccountUtils.saveBill(activity, billGUID, billsPatternsGUID, dateNow, dateTimeNow, notes, 0,
    							"00000000-0000-0000-0000-000000000000",
    							"00000000-0000-0000-0000-000000000000", storeGUID, 0.0, 0.0, 0.0, 0.0, 0.0,
    							false, userGUID, currencyGUID, 1.0, items, true);
    				}
    			}

    			AppContext.getDb().transactionSuccess();
    			return true;
    		} catch (Exception e) {
    			AppContext.getDb().transactionRollback();
    			activity.showMesDialog(e.getMessage());
    			ArbGlobal.addError("Acc704", e);
    			return false;
    		}
    	} finally {
    		cursor.close();
    	}
    }

    // unitMode 0 reports quantities in the base unit, any other value in each material's default unit
    public static String getStockQuery(int unitMode) {
    	String unit;
    	if(unitMode == 0)
    		unit = "0";
    	else
    		unit = "Materials.DefUnit";

    	// Input patterns add BillItems.Qty and all others subtract it, and each item is divided by
    	// the factor of the reporting unit; for example 24 in and 6 out with factor 12 gives (24 -
    	// 6) / 12 = 1.5.
    	return " select  Materials.Code, Materials.Name, Materials.Guid as MaterialGUID,  sum(  Case BillsPatterns.IsInput    When 0 then BillItems.Qty * -1    else BillItems.Qty  end  / Case " +
    			unit +
    			"   When 1 then Materials.Unit2Fact    When 2 then Materials.Unit3Fact    When 3 then Materials.Unit4Fact    When 4 then Materials.Unit5Fact    else 1  end ) as Qty,Case " +
    			unit +
    			"   When 1 then Materials.Unit2    When 2 then Materials.Unit3    When 3 then Materials.Unit4    When 4 then Materials.Unit5    else Materials.Unity  end as Unity " +
    			",Case " + unit +
    			"   When 1 then Materials.Unit2Fact    When 2 then Materials.Unit3Fact    When 3 then Materials.Unit4Fact    When 4 then Materials.Unit5Fact    else 1  end as UnitFact" +
    			" , Bills.StoreGUID " +
    			" , " + unit + " as UnityID " +
    			" from BillItems  inner join Bills on Bills.Guid = BillItems.ParentGUID  inner join BillsPatterns on BillsPatterns.Guid = BillsPatternsGUID  inner join Materials on Materials.Guid = BillItems.MaterialGUID " +
    			" where (Materials.Type = 0) and (Bills.IsRecycleBin = 0) " +
    			" and (Bills.IsPosted = 1) " +
    			" group by Bills.StoreGUID, " +
    			" Materials.Guid, Materials.Code, Materials.Name, Materials.DefUnit, Materials.Unity, Materials.Unit2, Materials.Unit3, Materials.Unit4, Materials.Unit5, Materials.Unit2Fact, Materials.Unit3Fact, Materials.Unit4Fact, Materials.Unit5Fact" +
    			" order by Materials.Code ";
    }

    /**
     * Builds a recycled database: new registry entry and connection, master data copied or
     * renumbered, optional opening bills and bond, then options and a repair pass; returns true
     * only if every step finishes.
     */
    public static boolean resetDatabase(RecyclingDatabase activity) {
		boolean isDone = false;
		
    	try {
    		String dbName = activity.generateUniqueName();
        	int newDbNumber = activity.insertDbEntry(dbName);	
    		
        	// isDone is set only when the entry row was added and the new database was connected
        	// and filled.
        	if(newDbNumber != -1) {
	        	if(activity.connectToDatabase(newDbNumber, dbName)) {
		        	// renumberTable copies only rows with IsView = 1, while copyTable copies every
		        	// row; Users is copied before UserPower and Options, which the screen copies
		        	// as they are.
		        	activity.renumberTable("Users");
		        	activity.copyTable("UserPower");
					activity.copyTable("Options");
			        
			        // The Version option of the new database is set to the target database name,
			        // with single quotes doubled.
			        String sql = "update Options set Name = '" + activity.connection.database.replace("'", "''") + "' where KeyName = 'Version'";
					activity.database.execSQL(sql);

					activity.renumberTable("Accounts");

					activity.renumberTable("Currency");

					activity.renumberTable("Parts");
					activity.renumberTable("Groups");
					activity.renumberTable("Materials");
					activity.renumberTable("Customers");
					activity.renumberTable("Hosts");
					activity.renumberTable("Tables");
					activity.renumberTable("Stores");
					activity.renumberTable("Notes");
					activity.renumberTable("Printers");
					activity.renumberTable("Taxes");
					activity.renumberTable("Prices");

					activity.renumberTable("Gallery");
					activity.renumberTable("Property");
					activity.renumberTable("Cost");

					activity.renumberTable("SalarySystems");
					activity.renumberTable("HrParts");
					activity.renumberTable("Shifts");
					activity.renumberTable("Jobs");
					activity.renumberTable("Employees");

					activity.renumberTable("PosPatterns");
					activity.renumberTable("PosBondsPatterns");
					activity.renumberTable("BillsPatterns");
					activity.renumberTable("TransferPatterns");
					activity.renumberTable("AssemblePatterns");
					activity.renumberTable("BondsPatterns");
					
					activity.copyTable("AssembleMaterial");
					
					activity.copyTable("Fav");
					
					activity.copyTable("CostItems");

					activity.copyTable("GroupItems");
					activity.copyTable("PartItems");
					activity.copyTable("PropertyItems");
					activity.copyTable("AccountItems");
					
			        // Opening stock bills are written for consolidate and sum, while the stock
			        // total is computed in every mode.
			        double totalFinal = activity.createBillsFromPatterns(activity.consolidateRadio.isChecked() || activity.sumRadio.isChecked());
			        
					// The opening bond is written for consolidate and transfer, so consolidate
					// gets both bills and bond, sum only bills and transfer only the bond.
					if(activity.consolidateRadio.isChecked() || activity.transferRadio.isChecked()) {
						activity.postBondEntries(totalFinal);
					}
					
					// The isConsolidateTypePOS option is replaced by a fixed row set to false.
					activity.database.execSQL("delete from Options where KeyName = 'isConsolidateTypePOS'");
					activity.database.execSQL("insert into Options (GUID, KeyName, Name, UserGUID, SystemID) values ('3DD5CF8C-6376-7FD3-B4DD-89FD4D713CF6', 'isConsolidateTypePOS', 'false', '00000000-0000-0000-0000-000000000000', '')");

					// The period chosen on screen is stored in the new database as its
					// beginningDate and closingDate options.
					SettingsStore.saveOptionToDb(activity.database,  "beginningDate", activity.beginningDate, "00000000-0000-0000-0000-000000000000");
					SettingsStore.saveOptionToDb(activity.database,  "closingDate", activity.closingDate, "00000000-0000-0000-0000-000000000000");

					new DatabaseRepair(activity.database).repairDatabase(false);

					isDone = true;
	        	}
				
        	}
		} catch (Exception e) {
			ArbGlobal.addError("Acc133", e);
			// The error text is shown with a failure message and false is returned; whatever was
			// already written to the new database stays there.
			activity.showMesDialog(activity.getLang(R.string.mes_database_recycle_failed)+"\n"+e.getMessage());
		}
		
		return isDone;
    }

	/**
	 * Builds a full copy of the current database in a new registered database, checks row counts
	 * table by table and returns true once the copy and clean-up finish.
	 */
	public static boolean exportDatabase(RecyclingDatabase activity) {
		boolean isDone = false;

		try {
			String dbName = activity.generateUniqueName();
        	int newDbNumber = activity.insertDbEntry(dbName);	
    		
        	if(newDbNumber == -1)
        		return isDone;
        	
        	if(!activity.connectToDatabase(newDbNumber, dbName)) {
				ArbGlobal.addMes("Error "+"Export Database");
        		return isDone;
        	}

			ArbGlobal.addMes("Start "+"Export Database");
            // Copies the first 86 entries of CodeGenerator.tableNames, showing a progress message
            // for each; a failing table is logged and the loop moves on.
            for(int i=0; i<86; i++){

                try {
                    AppContext.showMessage(CodeGenerator.tableNames[i] + "_" + Integer.toString(i + 1) + "/" + Integer.toString(86));

					activity.copyTable(CodeGenerator.tableNames[i].equals("Serial")
							|| CodeGenerator.tableNames[i].equals("Network")
							|| CodeGenerator.tableNames[i].equals("StoresInventory")
							|| CodeGenerator.tableNames[i].equals("StoresPos")
							|| CodeGenerator.tableNames[i].equals("UserAcc")
							|| CodeGenerator.tableNames[i].equals("Options")
							|| CodeGenerator.tableNames[i].equals("CurrencyBulletin")
							|| CodeGenerator.tableNames[i].equals("LocationUser")
							|| CodeGenerator.tableNames[i].equals("PosSeparate")
							|| CodeGenerator.tableNames[i].equals("BarcodeMat")
							|| CodeGenerator.tableNames[i].equals("Banknotes")
							|| CodeGenerator.tableNames[i].equals("BalanceReconciliation")
							|| CodeGenerator.tableNames[i].equals("RoleSystem")
							|| CodeGenerator.tableNames[i].equals("PaymentTerms")
							|| CodeGenerator.tableNames[i].equals("InventoryStore") ? CodeGenerator.tableNames[i] : CodeGenerator.tableNames[i]
					);

                }catch(Exception e){
    				ArbGlobal.addError("Acc623", e);
                }

            }

            int sourceTotal = 0, targetTotal = 0;
            // Compares source and target row counts per table, logging OK or an error line with
            // both counts, and sums them for the overall check.
            for(int i=0; i<86; i++){
            	String table = CodeGenerator.tableNames[i];

            	int cloudCount = AppContext.getDb().getCount(table);
            	int localCount = activity.database.getCount(table);

            	sourceTotal = sourceTotal+cloudCount;
            	targetTotal = targetTotal+localCount;

				ArbGlobal.addMes(cloudCount == localCount ? "OK" : "---------------------------ERROR");
				ArbGlobal.addMes(table+"_"+Integer.toString(cloudCount)+"_"+Integer.toString(localCount));

            }

			String dbText = activity.connection.database;

			// For server types the Version option takes the database name typed in the form rather
			// than the connection's database field.
			if(activity.database.typeSQL == ArbSQLClass.TypeSQL.MySQL || activity.database.typeSQL == ArbSQLClass.TypeSQL.MSSQL || activity.database.typeSQL == ArbSQLClass.TypeSQL.Web){
				dbText = activity.databaseEdit.getStr().trim();
				ArbGlobal.addMes("db:_____0_____"+dbText);
			}
			ArbGlobal.addMes("db:_____1_____"+dbText);

	        String sql = "update Options set Name = '"+dbText.replace("'", "''")+"' where KeyName = 'Version'";
			activity.database.execSQL(sql);
			// Removes entry bond, bill and POS items whose parent row is not present in the
			// target.
			activity.database.execSQL("delete from EntryBondsItems where ParentGUID not in (select GUID from EntryBonds)");
			activity.database.execSQL("delete from BillItems where ParentGUID not in (select GUID from Bills)");
			activity.database.execSQL("delete from PosItems where ParentGUID not in (select GUID from Pos)");

			new DatabaseRepair(activity.database).repairDatabase(false);

			// isVerified is only updated when the source had rows; with a source total of zero it
			// keeps the false set by clickRebuildDatabase.
			if(sourceTotal != 0)
				activity.isVerified = sourceTotal == targetTotal;
			
			isDone = true;

		} catch (Exception e) {
			ArbGlobal.addError("Acc178", e);
		}

		return isDone;
	}

	/**
	 * Copies rows with IsView = 1 from the main database into the target; only the two pattern
	 * tables pass false as the last flag and are renumbered here afterwards.
	 */
	public final void renumberTable(String table) throws Exception {
		boolean isSync = table.equals("BillsPatterns") || table.equals("BondsPatterns");

        TableSyncer tableSyncerThread = new TableSyncer(AppContext.mainDb, this.database);
        tableSyncerThread.showProgress = false;
		tableSyncerThread.syncTableOrdered(table, " IsView = 1 ", false, !isSync);
		
		// Patterns are numbered again from 1 within each type
		if(isSync) {
			// Reads the copied rows back from the target, ordered by type and old number, so the
			// new numbers keep the old order.
			String sql = " select * from "+table+" order by Type, Number ";
			ArbDbCursor cursor = this.database.rawQuery(sql);
		 
			try{
				cursor.moveToFirst();
				
				String typeGuid = "";
				int number = 0;
				while (!cursor.isAfterLast()) {
					// The counter restarts whenever the type changes; rows of types A, A, B get
					// numbers 1, 2, 1.
					if(!typeGuid.equals(cursor.getStr("Type"))) {
						number = 0;
					}
					
					typeGuid = cursor.getStr("Type");
					number++;
		
					database.execSQL("update "+table+" set Number = "+Integer.toString(number) +" where GUID = "+ SqlLiterals.quoteGuid(cursor.getGuid("GUID")));
					
					cursor.moveToNext();
				}
				
			} finally {
				cursor.close();
			}
		}
	}


	/**
	 * Copies every row of the table from the main database into the target, with no filter.
	 */
	public final void copyTable(String table) throws Exception {
        TableSyncer tableSyncerThread = new TableSyncer(AppContext.mainDb, this.database);
        tableSyncerThread.showProgress = false;
		tableSyncerThread.syncTableOrdered(table, "", false, false);
	}

	/**
	 * Sums the value of positive stock per store and material at cost, and, when isPostBill is
	 * set, also writes that stock as items of one opening bill per store in the target; returns
	 * the total value either way.
	 */
	public final double createBillsFromPatterns(boolean isPostBill) throws Exception {
		double totalFinal = 0;

		ArbDbCursor cursor = null;
		ArbDbStatement stat = null;
		
		try {
			// Up to 100 stores are tracked; a slot holding the placeholder GUID is free, and
			// findOrCreateBill fills slots in order.
			String[] billGUIDs = new String[100];
			String[] patternsGUIDs = new String[100];

			for(int i=0; i<billGUIDs.length; i++){
				billGUIDs[i] = "00000000-0000-0000-0000-000000000000";
				patternsGUIDs[i] = "00000000-0000-0000-0000-000000000000";
			}

			String billsPatternsGUID = this.billsPatternEdit.getGUID();

			String defCashAccGUID = "00000000-0000-0000-0000-000000000000";
		
	        // The cash account of the selected pattern is read from the source; if the pattern is
	        // not found it stays the placeholder and the bills get that as customer account.
	        String sql = " select DefStoreGUID, DefCashAccGUID, IsAutoEntry from BillsPatterns  where GUID = '" + billsPatternsGUID + "'";
			cursor = AppContext.getDb().rawQuery(sql);
		        
	        cursor.moveToFirst();
		
	        if (!cursor.isAfterLast()) {
	            defCashAccGUID = cursor.getGuid("DefCashAccGUID");
	            
	        }

			cursor.close();
			cursor = null;

			// Compiled once and rebound for every item row.
			stat = this.database.compileStatement(" insert into BillItems  (Number, GUID, MaterialGUID, StoreGUID, Price, Qty, Unity, VAT, Notes, Printer, TotalFinal, ParentGUID)  values " +
			"  (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ");
		            
		    // Same stock query as getStockQuery with the default unit, without the material name.
		    sql = " select " +
		    		" Materials.Code, Materials.Guid as MaterialGUID,  sum(  Case BillsPatterns.IsInput    When 0 then BillItems.Qty * -1    else BillItems.Qty  end  / Case " +
		    		"Materials.DefUnit" +
		    		"   When 1 then Materials.Unit2Fact    When 2 then Materials.Unit3Fact    When 3 then Materials.Unit4Fact    When 4 then Materials.Unit5Fact    else 1  end ) as Qty,Case " +
		    		"Materials.DefUnit" +
		    		"   When 1 then Materials.Unit2    When 2 then Materials.Unit3    When 3 then Materials.Unit4    When 4 then Materials.Unit5    else Materials.Unity  end as Unity " +
		    		",Case Materials.DefUnit   When 1 then Materials.Unit2Fact    When 2 then Materials.Unit3Fact    When 3 then Materials.Unit4Fact    When 4 then Materials.Unit5Fact    else 1  end as UnitFact" +
		    		" , Bills.StoreGUID " +
		    		" , Materials.DefUnit as UnityID " +
		    		" from BillItems  inner join Bills on Bills.Guid = BillItems.ParentGUID  inner join BillsPatterns on BillsPatterns.Guid = BillsPatternsGUID  inner join Materials on Materials.Guid = BillItems.MaterialGUID " +
		    		" where (Materials.Type = 0) and (Bills.IsRecycleBin = 0) " +
		    		" and (Bills.IsPosted = 1) " +
		    		" group by Bills.StoreGUID, " +
		    		" Materials.Guid, Materials.Code, Materials.DefUnit, Materials.Unity, Materials.Unit2, Materials.Unit3, Materials.Unit4, Materials.Unit5, Materials.Unit2Fact, Materials.Unit3Fact, Materials.Unit4Fact, Materials.Unit5Fact" +
		    		" order by Materials.Code ";

			cursor = AppContext.getDb().rawQuery(sql);

			cursor.moveToFirst();

			int numberItem = 0;
			while (!cursor.isAfterLast()) {
				String storeGUID = cursor.getGuid("StoreGUID");
				String materialGUID = cursor.getGuid("MaterialGUID");
				double unitFact = cursor.getDouble("UnitFact");
				if(unitFact == ZERO)
					unitFact = 1;
	            // Converts the default-unit quantity to base units, with a zero factor treated as
	            // 1.
	            double qty = cursor.getDouble("Qty") * unitFact;
				int unityID = cursor.getInt("UnityID");
				// The policy cost is per base unit, so multiplying by the unit factor gives a
				// price per default unit; for example a cost of 2 with factor 12 gives 24.
				double price = MaterialCostCalc.getCostByMethod(materialGUID, this.pricePolicySpinner.getIndex(), false, false, "", "") * cursor.getDouble("UnitFact");

				if(isPostBill) {
					// The store's bill is found or created before the quantity test, so a store
					// whose rows are all zero or negative still gets a bill with no items.
					String BillGUID = this.findOrCreateBill(billGUIDs, patternsGUIDs, billsPatternsGUID, defCashAccGUID, storeGUID);

					if(qty > ZERO && !AppContext.isZero(qty)){
						// Item numbers run on across all stores rather than restarting for each
						// bill.
						numberItem++;

						int BillItemNumber = numberItem;
						
						stat.bindInt(1, BillItemNumber);
						stat.bindGuid(2, ArbSQLGlobal.newGuid());
						stat.bindGuid(3, materialGUID);
						stat.bindGuid(4, storeGUID);
						stat.bindDouble(5, price);
						stat.bindDouble(6, qty);
						stat.bindInt(7, unityID);
						stat.bindDouble(8, 0);
						stat.bindStr(9, "");
						stat.bindInt(10, 0);
						// Line total is price per default unit times base quantity divided by the
						// factor; with price 24, 18 base units and factor 12 the total is 36.
						stat.bindDouble(11, (price*qty)/unitFact);
						stat.bindGuid(12, BillGUID);

						stat.executeInsert();
					}
				}

				// Only positive quantities add to the returned total, matching the items written
				// above.
				if(qty > ZERO && !AppContext.isZero(qty)){
					totalFinal = totalFinal + ((price*qty)/unitFact);
		    	}

				cursor.moveToNext();
			}

			if(isPostBill) {
				// Writes each bill's item sum into its Total, TotalMats, TotalFinal and TotalNet,
				// since the bills were created with zero totals; bills without items are not in
				// this result.
				sql = " select sum(TotalFinal) as TotalFinal, ParentGUID from BillItems " +
				" group by ParentGUID ";
				cursor = this.database.rawQuery(sql);
				
				cursor.moveToFirst();
			
				while (!cursor.isAfterLast()) {
					double totalFinalBill = cursor.getDouble("TotalFinal");

					String parentGUID = cursor.getGuid("ParentGUID");

					sql = "update Bills set Total = " + totalFinalBill + ", TotalMats = " + totalFinalBill + ", TotalFinal = " + totalFinalBill;
					sql = sql + ", TotalNet = "+ totalFinalBill +" where GUID = '" + parentGUID + "'";
					this.database.execSQL(sql);

					cursor.moveToNext();
				}
			}
		
		} finally {
			if (cursor != null)
				try {
					cursor.close();
				} catch (Exception e) {
				}
		}
		
		return totalFinal;
	}

	// Returns the opening bill of the store, creating it on first use; patternsGUIDs holds the store of each bill
	public final String findOrCreateBill(String[] billGUIDs, String[] patternsGUIDs, String billsPatternsGUID, String defCashAccGUID, String storeGUID) throws Exception {
		// Looks first for a slot already holding this store; if none, the first free slot gets a
		// newly inserted bill.
		String BillGUID = "00000000-0000-0000-0000-000000000000";

		for(int j=0; j<billGUIDs.length; j++) {
			if(patternsGUIDs[j].equals(storeGUID)) {
				BillGUID = billGUIDs[j];
				return BillGUID;
			}
		}

		for(int j=0; j<billGUIDs.length; j++) {
			if(patternsGUIDs[j].equals("00000000-0000-0000-0000-000000000000")) {
				// The bill number continues after the highest number of this pattern in the
				// target.
				int BillNumber = this.database.getValueMax("Bills", "Number", "BillsPatternsGUID = '" + billsPatternsGUID + "'") + 1;

				BillGUID = ArbSQLGlobal.newGuid();

	            String insertSql = " insert into Bills  (Number, Date, DateTime, DeliveryDate, IsPosted, Notes, BillsPatternsGUID, PayType, CustGUID, CustAccGUID, StoreGUID, Total, TotalNet, Disc, DiscCelsius, Extra, ExtraCelsius, Tax, TaxCelsius, IsImport, CurrencyGUID, CurrencyVal, Color, EntryGUID, GUID, ModifiedDate, UserGUID)  values  " +
	            			" (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";

	            
	            ArbDbStatement insertStat = this.database.compileStatement(insertSql);

	            insertStat.bindInt(1, BillNumber);
	            // The bill is dated at the start of the new period, marked posted, and uses the
	            // pattern's cash account as customer account.
	            insertStat.bindDate(2, this.beginningDate);
	            insertStat.bindDateTime(3, this.beginningDate);
	            insertStat.bindDate(4, this.beginningDate);
	            insertStat.bindInt(5, 1);
	            insertStat.bindStr(6, "");
	            insertStat.bindGuid(7, billsPatternsGUID);
	            insertStat.bindInt(8, 0);
	            insertStat.bindGuid(9, "00000000-0000-0000-0000-000000000000");
	            insertStat.bindGuid(10, defCashAccGUID);
	            insertStat.bindGuid(11, storeGUID);
	            insertStat.bindDouble(12, 0);
	            insertStat.bindDouble(13, 0);
                insertStat.bindDouble(14, 0);
                insertStat.bindDouble(15, 0);
                insertStat.bindDouble(16, 0);
	            insertStat.bindDouble(17, 0);
	            insertStat.bindDouble(18, 0);
	            insertStat.bindDouble(19, 0);
	            insertStat.bindBool(20, false);
				insertStat.bindGuid(21, AppContext.defaultCurrency.guid);
	            insertStat.bindDouble(22, 1);
	            insertStat.bindInt(23, 16777215);
	            insertStat.bindGuid(24, "00000000-0000-0000-0000-000000000000");
	            insertStat.bindGuid(25, BillGUID);
	            insertStat.bindDateTime(26, AppContext.getDateTimeNow());
	            insertStat.bindGuid(27, AppContext.userGuid);

	            insertStat.executeInsert();


	            // The slot pair records the bill and its store so later rows of the same store
	            // reuse it.
	            billGUIDs[j] = BillGUID;
				patternsGUIDs[j] = storeGUID;

				return BillGUID;
			}
		}


		// Reached only when all 100 slots hold other stores; no bill is created and the
		// placeholder GUID is returned.
		return BillGUID;
	}

	/**
	 * Builds the connection for the new entry from the form and opens it; returns false on any
	 * failure.
	 */
	public final boolean connectToDatabase(int newDbNumber, String dbName) {
		boolean isConnected = false;
		try {		
			String server = this.serverEdit.getStr().trim();
			String database = this.databaseEdit.getStr().trim();
	    	String username = this.userEdit.getStr().trim();
			String password = this.passwordEdit.getStr().trim();
			
	    	int port = this.portEdit.getInt();

	    	// The connection index is the registry number minus one.
	    	this.connection = new ArbSQLClass.TConnection(newDbNumber-1);
	    	// Timeout of 1000 * 60 * 5 = 300000 milliseconds, five minutes.
	    	this.connection.timeout = 1000*60*1*5;
	    	
			if(this.sqliteRadio.isChecked())
				this.connection.type = ArbSQLClass.TypeSQL.SQLite2;
			else if(this.mySqlRadio.isChecked())
				this.connection.type = ArbSQLClass.TypeSQL.MySQL;
			else if(this.msSqlRadio.isChecked())
				this.connection.type = ArbSQLClass.TypeSQL.MSSQL;
			else if(this.webRadio.isChecked())
				this.connection.type = ArbSQLClass.TypeSQL.Web;
			
			this.connection.server = server;
			this.connection.username = username;
			// Holds the encrypted password, the same form insertDbEntry stores.
			this.connection.password = ArbSQLGlobal.encrypt(password);
			this.connection.port = port;
			
			// SQLite connections get no database name from the form.
			if(!sqliteRadio.isChecked())
				this.connection.database = database;
			this.connection.text = dbName;
			
			isConnected = this.openConnection();
			// MSSQL gets one extra attempt when the first open fails.
			if(!isConnected && this.connection.type == ArbSQLClass.TypeSQL.MSSQL)
				isConnected = this.openConnection();
		}catch(Exception e){
			ArbGlobal.addError("Acc627", e);
		}

		return isConnected;
	}

	/**
	 * Opens the target database from connection and creates its tables from the schema script;
	 * returns false when the open fails or throws.
	 */
	public final boolean openConnection(){
		try {
			this.database = new ArbDbSQL(this, this.connection, false);
			
			if(this.database.open()){
				// IsTransaction is set to true right after a successful open.
				this.database.IsTransaction = true;
				
                AppContext.showMessage(arb.mhm.arbstandard.R.string.arb_open_database);

				// The same MSSQL script is converted for each engine: to SQLite for SQLite2 and
				// ClientSQL, to MySQL for MySQL and Web, and run unchanged on MSSQL.
				if(this.connection.type == ArbSQLClass.TypeSQL.SQLite2 || this.connection.type == ArbSQLClass.TypeSQL.ClientSQL)
					this.database.executeFile(R.raw.tables_mssql, ArbSQLClass.ConvertFile.MssqlToSqlite);
				else if(this.connection.type == ArbSQLClass.TypeSQL.MySQL)
					this.database.executeFile(R.raw.tables_mssql, ArbSQLClass.ConvertFile.MssqlToMySQL);
				else if(this.connection.type == ArbSQLClass.TypeSQL.MSSQL)
					this.database.executeFile(R.raw.tables_mssql, ArbSQLClass.ConvertFile.None);
				else if(this.connection.type == ArbSQLClass.TypeSQL.Web)
					this.database.executeFile(R.raw.tables_mssql, ArbSQLClass.ConvertFile.MssqlToMySQL);
	            
				return true;
			}else {
				// On failure the engine's message is logged between two markers.
				ArbGlobal.addMes("openConnectionDB: Error");
				ArbGlobal.addMes(this.database.mesSQL);
				ArbGlobal.addMes("openConnectionDB: Error------------------------------------------------------");
			}
		}catch (Exception e) {
			ArbGlobal.addError("Acc628", e);
		}
		
		return false;
	}
	
    /**
     * Writes the opening bond into the target: one Bonds row and one EntryBonds row sharing the
     * entry GUID, then a line per non-zero account balance, a line for the stock value and a
     * balancing line on the profit account.
     */
    public final void postBondEntries(double totalFinal) throws Exception {
		ArbDbCursor cursor = null;
		try {
	        boolean isProfitAccEmpty = this.profitAccountEdit.getGUID().equals("00000000-0000-0000-0000-000000000000");

	    	String string1 = getLang(R.string.open_entry_bond);

	    	String entryBondGUID = ArbSQLGlobal.newGuid();

			String currencyGUID = AppContext.defaultCurrency.guid;

	        ArbDbStatement billStat = this.database.compileStatement(" insert into Bonds " +
				" (Number, Date, DateTime, Notes, BondsPatternsGUID, AccountGUID, EntryGUID, CurrencyGUID, CurrencyVal, GUID, ModifiedDate, EditorGUID, UserGUID) " +
				" values " +
				" (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");

        	billStat.bindInt(1, 1);
	        billStat.bindDate(2, this.beginningDate);
	        billStat.bindDateTime(3, this.beginningDate);
	        billStat.bindStr(4, string1);
	        // Number 1, dated at the period start, with the cached supplier GUID as its bond
	        // pattern.
	        billStat.bindGuid(5, SettingsStore.cachedSupplierGUID);
	        billStat.bindGuid(6, "00000000-0000-0000-0000-000000000000");
	        billStat.bindGuid(7, entryBondGUID);
			billStat.bindGuid(8, currencyGUID);
			billStat.bindDouble(9, 1);
			billStat.bindGuid(10, ArbSQLGlobal.newGuid());
            billStat.bindDateTime(11, AppContext.getDateTimeNow());
            billStat.bindGuid(12, AppContext.userGuid);
            billStat.bindGuid(13, AppContext.userGuid);

        	billStat.executeInsert();

        	ArbDbStatement entryStat = this.database.compileStatement(" insert into EntryBonds " +
        			" (Number, Date, DateTime, Notes, CurrencyGUID, CurrencyVal, GUID, ModifiedDate, UserGUID) " +
        			" values " +
					" (?, ?, ?, ?, ?, ?, ?, ?, ?)");

        	entryStat.bindInt(1, 1);
        	entryStat.bindDate(2, this.beginningDate);
        	entryStat.bindDateTime(3, this.beginningDate);
        	entryStat.bindStr(4, string1);
			entryStat.bindGuid(5, currencyGUID);
			entryStat.bindDouble(6, 0);
			entryStat.bindGuid(7, entryBondGUID);
            entryStat.bindDateTime(8, AppContext.getDateTimeNow());
			entryStat.bindGuid(9, AppContext.userGuid);

            entryStat.executeInsert();

        	ArbDbStatement billItemStat = this.database.compileStatement(" insert into EntryBondsItems " +
        			" (Number, AccountGUID, ContraAccGUID, Debit, Credit, Notes, CurrencyGUID, CurrencyVal, CostGUID, ParentGUID, GUID) " +
        			" values " +
        			" (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");

	        String sql;

	        if(!isProfitAccEmpty){
		        // With a profit account chosen, only accounts whose final account is budgetGuid
		        // are carried; without one every account's posted balance is carried.
		        sql = " select sum(EntryBondsItems.Debit - EntryBondsItems.Credit) as Balance, EntryBondsItems.AccountGUID from EntryBondsItems " +
				" inner join Accounts on Accounts.GUID = EntryBondsItems.AccountGUID " +
				" inner join EntryBonds on EntryBonds.GUID = EntryBondsItems.ParentGUID " +
				" where (EntryBonds.IsRecycleBin = 0) and (EntryBonds.IsPosted = 1) " +
				" and (Accounts.FinalGUID = '" + this.budgetGuid + "')" +
				" group by EntryBondsItems.AccountGUID ";
			}else{
		        sql = " select sum(EntryBondsItems.Debit - EntryBondsItems.Credit) as Balance, EntryBondsItems.AccountGUID from EntryBondsItems " +
				" inner join Accounts on Accounts.GUID = EntryBondsItems.AccountGUID " +
				" inner join EntryBonds on EntryBonds.GUID = EntryBondsItems.ParentGUID " +
				" where (EntryBonds.IsRecycleBin = 0) and (EntryBonds.IsPosted = 1) " +
				" group by EntryBondsItems.AccountGUID ";
			}

	        cursor = AppContext.getDb().rawQuery(sql);

	        cursor.moveToFirst();

	        double totalBalance = 0;

	        int EntryBondItemNumber = 0;
	        while (!cursor.isAfterLast()) {
	        	
	        	// Each balance is the posted debit minus credit summed per account in the source.
	        	String accountGUID = cursor.getStr("AccountGUID");

	        	String costGUID = AccountUtils2.getForcedCostCenter(accountGUID);
	        	
	        	double balance = cursor.getDouble("Balance");
				ArbGlobal.addMes("-------------acc: "+accountGUID);
				ArbGlobal.addMes("Balance: "+Double.toString(balance));

	        	// Balances that are zero or format to an empty string are skipped, so rounding
	        	// remainders create no lines.
	        	if(balance != ZERO && !AccountUtils.formatAmountDigits(balance, false).equals("")){
	        		EntryBondItemNumber++;
	            
	            	int entryBondItemNumber = EntryBondItemNumber;
	            
		        	billItemStat.bindInt(1, entryBondItemNumber);
		        	billItemStat.bindGuid(2, accountGUID);
		        	billItemStat.bindGuid(3, "00000000-0000-0000-0000-000000000000");
		        	
		        	// A positive balance is written as a debit and a negative one as a credit of
		        	// its absolute amount.
		        	if(balance > 0){
		        		billItemStat.bindDouble(4, balance);
		        		billItemStat.bindDouble(5, 0);
		        	}else{
		        		billItemStat.bindDouble(4, 0);
		        		billItemStat.bindDouble(5, balance*-1);
		        	}
		        	
		        	billItemStat.bindStr(6, getLang(R.string.opening_balance));
					billItemStat.bindGuid(7, AppContext.defaultCurrency.guid);
					billItemStat.bindDouble(8, 1);
		        	billItemStat.bindGuid(9, costGUID);
		        	billItemStat.bindGuid(10, entryBondGUID);
                    billItemStat.bindGuid(11, ArbSQLGlobal.newGuid());

		        	billItemStat.executeInsert();
		        	
		        	// Only balances actually written are added to the running total used for the
		        	// profit line.
		        	totalBalance = totalBalance + balance;
	        	}

	        	cursor.moveToNext();
			}

	        // The stock value from createBillsFromPatterns is debited to the chosen account when
	        // positive and credited when negative.
	        if(totalFinal != ZERO && !AccountUtils.formatAmountDigits(totalFinal, false).equals("")){
	        	String costGUID = AccountUtils2.getForcedCostCenter(this.accountEdit.getGUID());
	        	
	        	EntryBondItemNumber++;
            
            	int entryBondItemNumber = EntryBondItemNumber;
            
	        	billItemStat.bindInt(1, entryBondItemNumber);
	        	billItemStat.bindGuid(2, this.accountEdit.getGUID());
	        	billItemStat.bindGuid(3, "00000000-0000-0000-0000-000000000000");
	        	
	        	if(totalFinal > 0){
	        		billItemStat.bindDouble(4, totalFinal);
	        		billItemStat.bindDouble(5, 0);
	        	}else{
	        		billItemStat.bindDouble(4, 0);
	        		billItemStat.bindDouble(5, totalFinal*-1);
	        	}
	        	
	        	billItemStat.bindStr(6, getLang(R.string.opening_balance));
				billItemStat.bindGuid(7, AppContext.defaultCurrency.guid);
				billItemStat.bindDouble(8, 1);
	        	billItemStat.bindGuid(9, costGUID);
	        	billItemStat.bindGuid(10, entryBondGUID);
                billItemStat.bindGuid(11, ArbSQLGlobal.newGuid());

	        	billItemStat.executeInsert();
	        }
	        
	        if(!isProfitAccEmpty){
	        	// The profit line is posted on the opposite side of balances plus stock value, so
	        	// the entry balances; with balances +500 and -200 and stock 100 the total is 400
	        	// and is credited, giving debits 600 and credits 600.
	        	totalBalance = totalBalance + totalFinal;

	        	if(totalBalance != ZERO && !AccountUtils.formatAmountDigits(totalBalance, false).equals("")){
		        	String costGUID = AccountUtils2.getForcedCostCenter(this.profitAccountEdit.getGUID());
		        	
		        	// Numbered one after the last line; the running counter is not advanced
		        	// because this is the final line.
		        	int entryBondItemNumber = EntryBondItemNumber + 1;
		            
		        	billItemStat.bindInt(1, entryBondItemNumber);
		        	billItemStat.bindGuid(2, this.profitAccountEdit.getGUID());
		        	billItemStat.bindGuid(3, "00000000-0000-0000-0000-000000000000");
		        	
		        	if(totalBalance > 0){
		        		billItemStat.bindDouble(4, 0);
		        		billItemStat.bindDouble(5, totalBalance);
		        	}else{
		        		billItemStat.bindDouble(4, totalBalance*-1);
		        		billItemStat.bindDouble(5, 0);
		        	}
		        	
		        	billItemStat.bindStr(6, getLang(R.string.opening_balance));
					billItemStat.bindGuid(7, AppContext.defaultCurrency.guid);
					billItemStat.bindDouble(8, 1);
		        	billItemStat.bindGuid(9, costGUID);
		        	billItemStat.bindGuid(10, entryBondGUID);
                    billItemStat.bindGuid(11, ArbSQLGlobal.newGuid());

		        	billItemStat.executeInsert();
		        }
	        }
		
		} finally {
			if (cursor != null)
				try {
					cursor.close();
				} catch (Exception e) {
				}
		}
	}
}
