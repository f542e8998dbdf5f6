/*
 * Edits assemble operations, where each saved record ties together an input bill and an output
 * bill built from the same item rows. onCreate picks a layout and calls loadAssemblePattern, which
 * reads the assemble pattern named in the intent and its two bill patterns from the local database
 * before startSetting runs. On save, addRecord or updateRecord go through saveOperation to
 * insertAssemble or updateAssemble. Each of those first calls postJournal to post both bills from
 * the item list, then writes the AssembleOperation row. loadRecord reads a row back and fills the
 * screen on the UI thread, and deleteRecord removes both bills with their entries and items.
 */
package acc.app.accapp;

import base.AddedCallback;
import base.BaseEditActivity;
import base.ButtonLabelUpdater;
import base.PrintTask2;
import base.SqlBuilder;
import base.SqlFormat;
import base.UpdatedCallback;

import acc.app.acclib.CalendarEdit;
import acc.db.arbdatabase.ArbDbButton;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.admin.R;

import core.AccessLevel;
import core.AppContext;
import core.AppSettings;
import core.JournalLine;

public class AssembleOperation extends BaseEditActivity {

	/**
	 * The bill GUIDs get fresh values in newRecord or are read from the row in loadRecord. The
	 * pattern GUIDs are set only in loadRecord, from loadSourceBill, and clickSource00/01 pass
	 * them on when opening a bill.
	 */
	public String billInPatternGuid = "00000000-0000-0000-0000-000000000000", billOutPatternGuid = "00000000-0000-0000-0000-000000000000"
			, billInGuid = "00000000-0000-0000-0000-000000000000", billOutGuid = "00000000-0000-0000-0000-000000000000";
	public String assembleName = "";
	/**
	 * Read from AssemblePatterns.Type. A value of 1 makes postJournal post the input bill first
	 * and makes getBillGuid return the input bill; any other value does both for the output bill.
	 */
	public int assembleType = 0;
	/**
	 * Taken from the output pattern's IsAutoWarehouses, but forced to false when that pattern has
	 * IsNotPostWarehouses set. The same value is passed to both postBill calls.
	 */
	public boolean autoWarehouses = true;

	/**
	 * Defaults of the bill pattern referenced by AssemblePatterns.PatternsInGUID, used when
	 * posting the input bill.
	 */
	public String inputPatternGuid = "00000000-0000-0000-0000-000000000000", inCashAccountGuid = "00000000-0000-0000-0000-000000000000"
			, inStoreGuid = "00000000-0000-0000-0000-000000000000";

	/**
	 * Defaults of the bill pattern referenced by AssemblePatterns.PatternsOutGUID, used when
	 * posting the output bill.
	 */
	public String outPatternGuid = "00000000-0000-0000-0000-000000000000", outCashAccountGuid = "00000000-0000-0000-0000-000000000000"
			, outStoreGuid = "00000000-0000-0000-0000-000000000000";

	/**
	 * loadSourceBill labels these buttons: butSource01 shows the input bill and butSource00 shows
	 * the output bill, matching clickSource01 and clickSource00.
	 */
	public ArbDbButton sourceButton00, sourceButton01;

	// Removes the entries, item quantities and bills created for both assemble bills
	@Override
	public void deleteRecord() throws Exception {

		super.deleteRecord();

		// Each bill's EntryGUID is looked up and its entry is removed before the Bills rows are
		// deleted below, since the lookup reads those rows.
		deleteEntry(AppContext.getDb().getValueGuid("Bills", "EntryGUID",
				"GUID = '" + billInGuid + "'"));
		deleteEntry(AppContext.getDb().getValueGuid("Bills", "EntryGUID",
				"GUID = '" + billOutGuid + "'"));

		// updateQuantities is given the BillItems table and each bill's GUID, so it must run while
		// the item rows still exist. The input bill passes true and the output bill passes false
		// as the first flag.
		AppContext.updateQuantities("BillItems", billInGuid,
				"00000000-0000-0000-0000-000000000000", true, false);
		AppContext.updateQuantities("BillItems", billOutGuid,
				"00000000-0000-0000-0000-000000000000", false, false);

		AppContext.getDb().execSQL("delete from BillItems where parentGUID = '" + billInGuid
				+ "' or parentGUID = '" + billOutGuid + "'");
		AppContext.getDb().execSQL("delete from Bills where GUID = '" + billInGuid
				+ "' or GUID = '" + billOutGuid + "'");
	}

	@Override
	public void startSetting() {

		tableName = "AssembleOperation";
		numberField = "Number";
		dateField = "Date";
		sortField = "Date";

		// Numbering and search are both scoped to the current assemble pattern. escapeQuotes
		// doubles any quote in the GUID text so it stays inside the literal.
		numberWhere = "AssemblePatternsGUID = '" + escapeQuotes(patternsGuid) + "'" ;
		searchWhere = "AssemblePatternsGUID = '" + escapeQuotes(patternsGuid) + "'" ;

		isCurrencyEnabled = false;
		isCostEnabled = false;
		loadPattern(patternsGuid, true, false);
		setPriceVisible(false);

		dateEdit = (CalendarEdit)findViewById(R.id.editDate);
		dateEdit.setOwnerForm(this);
		sourceButton01 = (ArbDbButton)findViewById(R.id.butSource01);
		sourceButton00 = (ArbDbButton)findViewById(R.id.butSource00);
		
    	// assembleName must already be set here, which loadAssemblePattern does before it calls
    	// startSetting.
    	formTitle = assembleName;  	
    		
		super.startSetting();

		// This limits material search to items flagged both IsView and IsAssemble. It is set after
		// super.startSetting.
		materialSearch.whereFilter = "(IsView=1) and (IsAssemble = 1)";
		isAssemble = true;
		
		if (getAccessLevel() == AccessLevel.Block)
			findViewById(R.id.layoutSave).setVisibility(View.GONE);
	
		// Item details are hidden when the setting asks for it, when the user has neither view nor
		// edit access to this pattern, or when businessType is 10.
		if (AppSettings.hideItemDetails ||
				(!SqlFormat.hasViewAccess(patternsGuid)
						&& !SqlFormat.hasEditAccess(patternsGuid)) ||
				SqlFormat.businessType == 10)
			findViewById(R.id.layout_bill_details_items).setVisibility(View.GONE);
	}

	@Override
	public String getSearchSql(String SearchStr) {

		String mainHeaderWhereSQL = searchWhere, strSQL = "";

		String which = "";

		// The base result is not used; the query is rebuilt below.
		super.getSearchSql(SearchStr);

		try {

			if (!SearchStr.equals(""))
			{
				// quotes are doubled so the search text stays a literal
				String searchValue = SearchStr.replace("'", "''");

				if (AppContext.getDb().typeSQL == ArbSQLClass.TypeSQL.MSSQL)
				{
					// SQL Server converts the number column to varchar before comparing it with
					// the quoted text. Other engines compare the column with the text directly.
					which = " (CONVERT(varchar, "
							+ tableName + "." + numberField + ") = '" + searchValue
							+ "') ";
				}
				else
				{
					which = " (" + tableName + "." + numberField + " = '"
							+ searchValue + "') ";
				}
			}

			strSQL = " select ";

			if (AppContext.getDb().typeSQL == ArbSQLClass.TypeSQL.MSSQL)
			{
				// SQL Server caps rows with TOP; other engines get a LIMIT clause at the end
				// instead. Both use historyMaxSearch.
				strSQL = " select " + " top " + AppSettings.historyMaxSearch;
			}

			strSQL += " " + tableName + "." + numberField + " as Number,"
			+ " " + tableName + ".GUID as GUID, "
			+ " " + tableName + "." + numberField+" as Code, "
			+ " " + tableName + ".Notes as Name, "
			+ " " + tableName + "." + dateField+" as Date "
			+ " from " + tableName	;

			// The number match and the pattern scope are joined with AND. For example, searching
			// "12" on a non-SQL Server database gives "... from AssembleOperation where
			// (AssembleOperation.Number = '12') and AssemblePatternsGUID = '...' order by ... DESC
			// LIMIT n". With an empty search, only the pattern scope is used.
			if (!which.equals(""))
			{
				strSQL += " where " + which;

				if (!mainHeaderWhereSQL.equals(""))
				{
					strSQL += " and " + mainHeaderWhereSQL  ;
				}
			}
			else
			{
				if (!mainHeaderWhereSQL.equals(""))
				{
					strSQL += " where " + mainHeaderWhereSQL;
				}
			}

			strSQL += " order by " + tableName + "." + dateField + " DESC, "
					+ tableName + "." + numberField + " DESC ";

			if (AppContext.getDb().typeSQL != ArbSQLClass.TypeSQL.MSSQL)
			{
				strSQL +=   " LIMIT " + AppSettings.historyMaxSearch;
			}

		}
		catch(Exception e)
		{
			// On an exception the error is logged and whatever text has been built so far is
			// returned.
			ArbGlobal.addError("Acc259", e);
		}

		return strSQL;
	}
	
    /**
     * Looks up a bill and its bill pattern by GUID. When a row exists, it posts "PatternName:
     * Number" to the given button on the UI thread and returns the pattern GUID. When no row is
     * found or the query fails, it returns the default GUID it started with, and loadRecord uses
     * that to hide the matching source panel.
     */
    public static String loadSourceBill(
			AssembleOperation owner, String billGuid,
			Button sourceButton
	)
    {
    	String sql;
    	ArbDbCursor c = null ;
		String entryPatternGuid = "00000000-0000-0000-0000-000000000000"
				, entryPatternName
				, entryNumber ;
    	
    	try
    	{
    		sql = " select "
    				+ "Bills.Number, "
    				+ "Bills.StoreGUID, "
    				+ "BillsPatternsGUID, "
    				+ "BillsPatterns." + AppContext.getNameField() + " as Name "
    				+ "from Bills "
    				+ " inner join BillsPatterns "
    				+ "on BillsPatterns.Guid = BillsPatternsGUID "
    				+ " where Bills.GUID = '" + billGuid + "' "
    				;
    
    		c = AppContext.getDb().rawQuery(sql);
    		
    		c.moveToFirst();
    		if (!c.isAfterLast()) {
   				// The store GUID is read but not kept.
   				c.getGuid("StoreGUID") ;
   				entryPatternGuid = c.getGuid("BillsPatternsGUID") ;

   				entryPatternName = c.getStr("Name");
   				entryNumber = c.getStr("Number");
				
	   			owner.runOnUiThread(new ButtonLabelUpdater(
	   				sourceButton, entryPatternName + ": " + entryNumber));
    		}
    	}
    	catch (Exception e1) { ArbGlobal.addError("Acc791", e1); }
    	finally {
    		try {
    			if (c != null) c.close();
    		}
        	catch (Exception e1) { ArbGlobal.addError("Acc791", e1); }
		}
    	
    	return entryPatternGuid ;
    }

	/**
	 * Doubles single quotes so a value can sit inside a quoted SQL literal, for example a'b
	 * becomes a''b. Null is returned unchanged.
	 */
	private static String escapeQuotes(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Left empty, so a code lookup does nothing on this screen.
	 */
	@Override
	public void searchCode(String code,boolean isName
    	,boolean doForce) {
		
	}

	@Override
	public void loadRecord(String guid) throws Exception {
	
		super.loadRecord(guid);
		
		final ArbDbCursor c;
		String sql;

		String mainWhere = "";
		
		mainWhere += " where GUID = '"+guid+"'";

		sql = " select Number, Date, Notes, "
		+ "BillInGUID, BillOutGUID, "
		+ "SecurityID, ModifiedDate, UserGUID" 
		+ " from " + tableName
		 ;
		
		sql = SqlBuilder.addWhere(sql, mainWhere);
		
		c = AppContext.getDb().rawQuery(sql);
		
		c.moveToFirst();
		
		if (!c.isAfterLast()) {
			
			loadRecordInfo(c) ;
			
			// The cursor is read inside this Runnable, so it is closed here, after loadItems,
			// rather than when loadRecord returns. If no row matches, nothing is loaded.
			runOnUiThread(new Runnable() {			 
			    public void run() {
					try
					{
						
				        String strDate = c.getDate("Date") ;
				        dateEdit.setDate(strDate) ;
						notesEdit.setText(c.getStr("Notes"));						
						
						billInGuid = c.getGuid("BillInGUID") ;
						billOutGuid = c.getGuid("BillOutGUID");
						
						
						// Both bill GUIDs must be set before these calls, because each lookup uses
						// the GUID just read from the row.
						billInPatternGuid =
								loadSourceBill(AssembleOperation.this,
									billInGuid, sourceButton01);
						
						billOutPatternGuid =
								loadSourceBill(AssembleOperation.this,
									billOutGuid, sourceButton00);
						
						if (!billInPatternGuid.equals(
								"00000000-0000-0000-0000-000000000000"))
							findViewById(R.id.layoutSource00)
									.setVisibility(View.VISIBLE);
						else
							findViewById(R.id.layoutSource00)
									.setVisibility(View.GONE);
						
						if (!billOutPatternGuid.equals(
								"00000000-0000-0000-0000-000000000000"))
							findViewById(R.id.layoutSource01)
									.setVisibility(View.VISIBLE);
						else
							findViewById(R.id.layoutSource01)
									.setVisibility(View.GONE);

						// loadItems runs before setLoaded, updateTotals and updateButtons, so
						// totals and buttons reflect the loaded items.
						loadItems();			
						
						if (c != null) c.close();
						
						setLoaded(true);
						updateTotals();
						
						updateButtons();

					}
					catch(Exception e)
					{
						ArbGlobal.addError("Acc794", e);
					}						
				}				 
			});
		}
		
	}

	@Override
	public boolean addRecord(boolean showMessage, boolean isPost)
			throws Exception {
		super.addRecord(showMessage, isPost);
		// The base add runs first; the assemble row and both bills are then written by
		// saveOperation with isAdd true.
		return saveOperation(showMessage, isPost, true);
	}
	
	/**
	 * Posts both bills first and then inserts the header row. If postJournal throws, no row is
	 * inserted and false is returned.
	 */
	public boolean insertAssemble(
			String date, String dateTime, String note) {

		int max = 0;
		String guid, sql;		

		try{
			
			postJournal(date, dateTime);

			// The next number is one past the highest number within this pattern's numberWhere, so
			// if the pattern's highest is 41 the new record gets 42.
			max = AppContext.getMaxNumber(tableName
						, numberWhere) ;
			
			max +=1;

			guid =  ArbSQLGlobal.newGuid();

				sql = " insert into " + tableName + " "
					+ " (Number, GUID, Date, DateTime, "
					+ "Notes, BillInGUID, BillOutGUID, "
					+ "AssemblePatternsGUID, "
					+ "DeviceSave, SecurityID, IsOffline, "
					+ "ModifiedDate, UserGUID) " ;

				sql += " values " ;

				sql += " (?, ?, ?, ?, "
						+ "?, ?, ?, "
						+ "?, ?, ?, ?, ?, ?) " ;

			ArbDbStatement dbstat = AppContext.getDb().compileStatement(sql);

			dbstat.bindInt(1, max);
			dbstat.bindGuid(2, guid);
			dbstat.bindDate(3, date);
			dbstat.bindDateTime(4, dateTime);
			dbstat.bindStr(5, note);
			dbstat.bindGuid(6, billInGuid);
			dbstat.bindGuid(7, billOutGuid);
			dbstat.bindGuid(8, patternsGuid);
			dbstat.bindInt(9, AppContext.getDeviceId());
			dbstat.bindInt(10, securityId);
			dbstat.bindBool(11, AppContext.isOffline);
			dbstat.bindDateTime(12, AppContext.getDateTimeNow());
			dbstat.bindGuid(13, AppContext.userGuid);

			dbstat.executeInsert();

			// recordGuid is set before AddedCallback runs, so later updates and deletes address
			// this row.
			recordGuid = guid ;
			
			runOnUiThread(new AddedCallback(this));
			showMes(R.string.meg_added_successfully);

			return true;

		}
		catch(Exception e)
		{
			ArbGlobal.addError("Acc649"
				, e);
		}

		return false;
	}


	/**
	 * Reposts both bills under the current GUIDs, then rewrites the header row found by
	 * recordGuid. Number, pattern, device and security id are left as first inserted.
	 */
	public boolean updateAssemble(
			String date, String dateTime, String note) {

		String sql;		

		try{
			
			postJournal(date, dateTime);

				sql = " update " + tableName + " set  "
					+ "Date = ?, DateTime = ?, "
					+ "Notes = ?, BillInGUID = ?, "
					+ "BillOutGUID = ?, IsOffline = ?, "
					+ "ModifiedDate = ?, UserGUID = ? "
					+ " where GUID = ?" ;

			ArbDbStatement dbstat = AppContext.getDb().compileStatement(sql);

			dbstat.bindDate(1, date);
			// dateTime is bound with bindDateTime here, as in the insert.
			dbstat.bindDateTime(2, dateTime);
			dbstat.bindStr(3, note);
			dbstat.bindGuid(4, billInGuid);
			dbstat.bindGuid(5, billOutGuid);
			dbstat.bindBool(6, AppContext.isOffline);
			dbstat.bindDateTime(7, AppContext.getDateTimeNow());
			dbstat.bindGuid(8, AppContext.userGuid);
			dbstat.bindGuid(9, recordGuid);

			dbstat.executeUpdate();
			
			runOnUiThread(new UpdatedCallback(this));
			showMes(R.string.meg_update_successfully);

			return true;

		}
		catch(Exception e)
		{
			ArbGlobal.addError("Acc650"
				, e);
		}

		return false;
	}	
	
	/**
	 * Reads everything from the local database in three queries and then finishes setup. Query one
	 * gets the assemble name and type plus flags from the output bill pattern. Query two gets the
	 * output pattern's defaults, and query three gets the input pattern's defaults. startSetting
	 * runs only afterwards because it relies on patternsGuid and assembleName. Any failure,
	 * including missing intent extras, is logged and errorSettingClose is called.
	 */
	public void loadAssemblePattern()
	{
		ArbDbCursor c;
		String string;
    	
    	try{

			Bundle extras = getIntent().getExtras();

			patternsGuid = extras.getString("PatternsGUID") ;

			String patternsGuidValue = escapeQuotes(patternsGuid);

			string = " select AssemblePatterns." + AppContext.getNameField() + " as AssembleName, "
			+ "AssemblePatterns.Type as AssembleType, "
			+ " BillsPatterns.* "
			+ "from AssemblePatterns "
			+ " inner join BillsPatterns on BillsPatterns.GUID = AssemblePatterns.PatternsOutGUID "
			+ " where AssemblePatterns.GUID = '" + patternsGuidValue + "' " ;

			c = AppContext.getLocalDb().rawQuery(string);
			try {

				c.moveToFirst();

				if ( ! c.isAfterLast())
				{
					assembleType = c.getInt("AssembleType") ;
					assembleName = c.getStr("AssembleName") ;

					billSettings.isInput = c.getBool("IsInput") ;
					billSettings.isUnity = c.getBool("IsUnity") ;
					billSettings.isAutoEntry = c.getBool("IsAutoEntry") ;
				}
			}
			finally {
				c.close() ;
			}

			string = " select BillsPatterns.* "
			+ "from AssemblePatterns "
			+ " inner join BillsPatterns on BillsPatterns.GUID = AssemblePatterns.PatternsOutGUID "
			+ " where AssemblePatterns.GUID = '" + patternsGuidValue + "' " ;

			c = AppContext.getLocalDb().rawQuery(string);
			try {
			
				c.moveToFirst();

				if ( ! c.isAfterLast())
				{
					outPatternGuid = c.getGuid("GUID") ;
					// Several default columns are read without keeping their values; only the cash
					// account, store and pattern GUID are stored.
					c.getGuid("DefBillAccGUID") ;
					c.getGuid("DefDiscAccGUID") ;
					outCashAccountGuid = c.getGuid("DefCashAccGUID") ;
					c.getGuid("DefBankAccGUID") ;
					outStoreGuid = c.getGuid("DefStoreGUID") ;
					c.getGuid("DefExtraAccGUID") ;
					c.getGuid("DefTaxAccGUID") ;
					c.getGuid("CostGUID") ;
					billSettings.defCostPrice = c.getInt("DefCostPrice") ;
					c.getBool("IsAutoEntry");
					autoWarehouses = c.getBool("IsAutoWarehouses") ;
					
					boolean isNotPostWarehouses = c.getBool("IsNotPostWarehouses") ;
					// This reads the same output-pattern row as the first query, so isUnity is set
					// again from the same column.
					billSettings.isUnity = c.getBool("IsUnity") ;
					billSettings.isPrice = c.getBool("IsPrice") ;
					billSettings.isNotes = c.getBool("IsNotes") ;

					// IsNotPostWarehouses takes precedence over IsAutoWarehouses.
					if (isNotPostWarehouses) autoWarehouses = false;
				}
			}
			finally {
				c.close() ;
			}

			ArbGlobal.addMes("setAssemble: 03");

			string = " select BillsPatterns.* "
					+ "from AssemblePatterns "
					+ " inner join BillsPatterns on BillsPatterns.GUID = AssemblePatterns.PatternsInGUID "
					+ " where AssemblePatterns.GUID = '" + patternsGuidValue + "' " ;
			
			c = AppContext.getLocalDb().rawQuery(string);
			try {
				
				c.moveToFirst();

				if (! c.isAfterLast()) {

					inputPatternGuid = c.getGuid("GUID") ;
					c.getGuid("DefBillAccGUID") ;
					c.getGuid("DefDiscAccGUID") ;
					inCashAccountGuid = c.getGuid("DefCashAccGUID") ;
					c.getGuid("DefBankAccGUID") ;
					inStoreGuid = c.getGuid("DefStoreGUID") ;
					c.getGuid("DefExtraAccGUID");
					c.getGuid("DefTaxAccGUID");
					c.getGuid("CostGUID");
				}
			}
			finally {
				c.close() ;
			}

			startSetting();

			gravityTextView(R.id.layoutCards2);
			
			afterSetting();
	
		}
    	catch (Exception e1) {
    		ArbGlobal.addError("Acc1079", e1);
			errorSettingClose();
		}
		
	}	
	
    /**
     * Builds one journal line per usable item row and posts both bills from the same lines, date
     * and journal code. If no row qualifies, neither bill is posted.
     */
    public void postJournal
    (
    		String date, String strDateTime
    ) throws Exception
    {
    	
    	// The array is sized for every row, but only indexes 0 to counter are filled. For example,
    	// with 5 rows and 2 skipped, slots 0 to 2 hold lines and slots 3 and 4 stay null.
    	JournalLine[] journalLines = new JournalLine[itemList.count];
    	int i, counter = -1;
    	
       	for(i = 0; i < itemList.count ; i++)
    	{

       		// Rows whose guid findIndex locates in the list are skipped.
       		if (itemList.findIndex(itemList.rows[i].guid) != -1)
       			continue;

   			// Rows with zero quantity are skipped and produce no journal line.
   			if (itemList.rows[i].quantity == 0
   					|| itemList.rows[i].quantity == 0)
   				continue;
    		    		

    		// Quantity is converted to base units with the row's unit factor, and a factor of 0
    		// counts as 1. For example, 3 units with factor 12 gives 36, while 3 units with factor
    		// 0 gives 3.
    		double ext = itemList.rows[i].unitFactor;

   			if (ext == 0)
   				ext = 1;

    		counter ++;
    		
        	journalLines[counter] = new JournalLine();     		
    		journalLines[counter].materialGuid = itemList.rows[i].materialGuid;
    		journalLines[counter].unitGuid = itemList.rows[i].unitGuid;
    		journalLines[counter].quantity = itemList.rows[i].quantity * ext;
    		journalLines[counter].price = itemList.rows[i].price;
    		journalLines[counter].unitFactor = ext;
    	}


       	if (counter != -1)
    	{

    		final String journalCode = AppContext.session.journalCode ;
    		final SqlFormat bill = new SqlFormat();
    		
    		// The bill posted first gets false for the third argument and true for the fifth; the
    		// second bill gets the reverse. Type 1 posts the input bill first, and any other type
    		// posts the output bill first.
    		if (assembleType == 1)
    		{
                bill.postBill(billInGuid, billSettings.isAutoEntry, false, billSettings.defCostPrice, true, inputPatternGuid, date, strDateTime, ""
                		, 0, "00000000-0000-0000-0000-000000000000", inCashAccountGuid, inStoreGuid, 0, 0, 0, 0, 0
                		, 0, 0, false, AppContext.userGuid, journalCode, journalLines, autoWarehouses);
    				                 
                bill.postBill(billOutGuid, billSettings.isAutoEntry, true, billSettings.defCostPrice, false ,outPatternGuid, date, strDateTime, ""
                		, 0, "00000000-0000-0000-0000-000000000000", outCashAccountGuid, outStoreGuid, 0, 0, 0, 0, 0
                		, 0, 0, false, AppContext.userGuid, journalCode, journalLines, autoWarehouses);
    		}    			
    		else
    		{
                bill.postBill(billOutGuid, billSettings.isAutoEntry, false, billSettings.defCostPrice, true, outPatternGuid, date, strDateTime, ""
                		, 0, "00000000-0000-0000-0000-000000000000", outCashAccountGuid, outStoreGuid, 0, 0, 0, 0, 0
                		, 0, 0, false, AppContext.userGuid, journalCode, journalLines, this.autoWarehouses);
    				                 
                bill.postBill(billInGuid, billSettings.isAutoEntry, true, billSettings.defCostPrice, false ,inputPatternGuid, date, strDateTime, ""
                		, 0, "00000000-0000-0000-0000-000000000000", inCashAccountGuid, inStoreGuid, 0, 0, 0, 0, 0
                		, 0, 0, false, AppContext.userGuid, journalCode, journalLines, this.autoWarehouses);
    		}
    	}
    
    }
    
	/**
	 * Reads date, date-time and notes from the form and sends them to insert or update. Any
	 * exception from reading the form is logged and gives false.
	 */
	public boolean saveOperation(boolean showMessage, boolean isPost, boolean isAdd)  {

		String date, dateTime, note  ;
		
		try{
			
			date = dateEdit.getDate() ;
			dateTime = dateEdit.getDateTime() ;
			note = notesEdit.getStr() ;
			
			if (isAdd)
				return insertAssemble(date, dateTime, note);
			else
				return updateAssemble(date, dateTime, note);
			
		}			  
		catch (Exception e)
		{
			ArbGlobal.addError("Acc402"
					, e);
		}		

		return false;
	}

    @Override
    public void newRecord(){ 

		// New bill GUIDs are made before the base reset, so the next save posts fresh bills under
		// these ids.
		billInGuid = ArbSQLGlobal.newGuid();
		billOutGuid = ArbSQLGlobal.newGuid();
     
    	super.newRecord();
    	
    	try {

    		// A new record has no saved bills, so both source panels are hidden.
    		findViewById(R.id.layoutSource01).setVisibility(View.GONE);
    		findViewById(R.id.layoutSource00).setVisibility(View.GONE);

    		updateTotals();

			updateButtons();
    	}
    	catch(Exception e)
    	{
    		ArbGlobal.addError("Acc499", e);
    	}
    }

	@Override
	public void clickPrint(View view) {

		try {
			boolean preview = false;
			// Pending item edits are applied before printing starts on a separate task, behind a
			// progress dialog.
			applyItems(preview);
			ProgressDialog progressD = ProgressDialog.show(this, "",
				getLang(R.string.print_please_wait), true);
			new PrintTask2(progressD).start();
		}
		catch (Exception e) {
			ArbGlobal.addError("Acc904", e);
		}		
	}	
	
	@Override
	public void clickSource00(View view) {
		
		Intent intent ;
		
		try {

			// Opens the output bill in the Bills screen, passing the pattern that loadRecord found
			// for it. Nothing opens while the GUID is still the default.
			if (!billOutGuid.equals("00000000-0000-0000-0000-000000000000"))
			{
								
				intent = new Intent(this, Bills.class);
				intent.putExtra("PatternsGUID", billOutPatternGuid);
				intent.putExtra("GUID", billOutGuid);
				startActivity(intent);
				
			}
			
		}
		catch(Exception e)
		{
			ArbGlobal.addError("Acc793", e);
		}
		
	}

	@Override
	public void clickSource01(View view) {
		
		Intent intent ;
		
		try {

			// Opens the input bill, in the same way as clickSource00.
			if (!billInGuid.equals("00000000-0000-0000-0000-000000000000"))
			{
								
				intent = new Intent(this, Bills.class);
				intent.putExtra("PatternsGUID", billInPatternGuid);
				intent.putExtra("GUID", billInGuid);
				startActivity(intent);
				
			}
			
		}
		catch(Exception e)
		{
			ArbGlobal.addError("Acc792", e);
		}
		
	}

	@Override
	public double getRate()
	{

		// Currency is turned off in startSetting, so the rate is fixed at 1.
		return 1 ;
		
	}
	
	@Override
	public boolean checkSave() {
		
		try{

			// Items are applied first so the count reflects the current edits. A save with no
			// items is refused before the base checks run.
			applyItems(false);

			if(getItemCount() == 0) {

				showMes(R.string.meg_no_details);

				return false;
			}
			
			return super.checkSave();
		}
		catch(Exception e)
		{
			ArbGlobal.addError("Acc1127",
					e);
		}

		return false;
	}

	@Override
	public String getBillGuid() {

		// The GUID returned matches the bill that postJournal posts first for the same
		// assembleType.
		if (assembleType == 1)
			return billInGuid;
		else
			return billOutGuid;

	}
	
	@Override
	public boolean updateRecord(boolean showMessage, boolean isPost)
			throws Exception {
		super.updateRecord(showMessage, isPost);
		
		// The update path mirrors addRecord: the base update runs first, then saveOperation with
		// isAdd false.
		return saveOperation(showMessage, isPost, false);
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
		
		try {

			// The layout must be set before loadAssemblePattern, since startSetting looks up views
			// such as the date editor and the source buttons.
			int layoutId = AppSettings.isLandscape ?
					R.layout.assemble_operation_landscape
					: R.layout.assemble_operation_portrait;

			setContentView(layoutId);

			loadAssemblePattern();

			gravityLayoutView(R.id.layoutTitleMain);
			gravityLayoutView(R.id.layoutTitleMain2);
			gravityLayoutView(R.id.layoutTitleItems);
			
			// Printing starts disabled here.
			findViewById(R.id.butPrint).setEnabled(false);

		}			  
		catch (Exception e1) {
			ArbGlobal.addError("Acc286", e1);
		
		}
	
	}



}
