/*
 * Edits a stock transfer between two stores, stored as a TransferOperation row that links an out
 * bill and an in bill. onCreate calls loadPatterns, which reads the transfer pattern's two bill
 * patterns from the settings database into billSettings and the default-store fields, then calls
 * startSetting to bind the views. Saving goes through insertRecord or updateRecord into
 * saveTransfer, which writes the out bill, then the in bill, then the transfer row, flipping the
 * shared billSettings.isIn around each bill. loadRecord restores the stores and bill GUIDs from
 * the two joined bills, and resetForm gives each new transfer fresh bill GUIDs.
 */
package acc.app.accapp;

import base.BaseEditActivity;
import base.ButtonTextUpdate;
import base.PrintAfterCheckTask;
import base.PrintTask;
import base.SqlFormat;

import acc.app.acclib.CalendarEdit;
import acc.app.acclib.StoresEdit;
import acc.db.arbdatabase.ArbDbButton;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.admin.R;

import core.AppContext;
import core.AppSettings;
import core.BillData;
import core.BillPreviewData;
import core.PriceTypes;

public class TransferOperation extends BaseEditActivity {
	/**
	 * Set from the pattern's localized name in loadPatterns; used as the form title and as the
	 * print preview title.
	 */
	public String transferTitle = "";
	
  	/**
  	 * Source store (out) and destination store (in); validateForm requires both to be set and to
  	 * differ.
  	 */
  	public StoresEdit storesOut;
	public StoresEdit storesIn;

	
	/**
	 * GUIDs of the two bills this transfer owns: resetForm replaces them with new GUIDs and
	 * loadRecord with the stored ones, and saveTransfer, deleteRelatedBills and the source buttons
	 * all read them.
	 */
	public String outBillGuid = "00000000-0000-0000-0000-000000000000";
	public String inBillGuid = "00000000-0000-0000-0000-000000000000";
	
	/**
	 * Filled by loadPatterns from the transfer pattern's PatternsInGUID and PatternsOutGUID rows;
	 * loadRecord overwrites the two pattern GUIDs with those of the stored bills.
	 */
	public String inBillPatternGuid = "00000000-0000-0000-0000-000000000000";
	public String inDefaultStoreGuid = "00000000-0000-0000-0000-000000000000";
	public String outBillPatternGuid = "00000000-0000-0000-0000-000000000000";
	public String outDefaultStoreGuid = "00000000-0000-0000-0000-000000000000";
 	/**
 	 * Read from IsChangeStores in loadPatterns before it calls startSetting, so the store locks in
 	 * startSetting see the pattern's value.
 	 */
 	public boolean isChangeStores = true;


	/**
	 * Slot 00 shows the in bill and slot 01 the out bill, both here and in the layouts below; see
	 * loadRecord and the click handlers.
	 */
	public ArbDbButton sourceButton00;
	public ArbDbButton sourceButton01;

	public LinearLayout layoutSource00;
	public LinearLayout layoutSource01;


	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 	
		try {
			setContentView(AppSettings.isLandscape ? R.layout.move_stores_landscape : R.layout.move_stores_portrait);

			// The layout must be set first, because loadPatterns ends by calling startSetting,
			// which looks up views by ID.
			loadPatterns();
			gravityLayoutView(R.id.layoutTitleMain);
			gravityLayoutView(R.id.layoutTitleMain2);
			gravityLayoutView(R.id.layoutTitleItems);
		 	 
	  	} catch (Exception e) {
			ArbGlobal.addError("Acc286", e);
		}  
	}

	/**
	 * Called from loadPatterns once the pattern is read, so patternsGuid is already set when the
	 * filters below embed it.
	 */
	@Override
	public final void startSetting() {
		tableName = "TransferOperation";
 		numberColumn = "Number";
		dateColumn = "Date";
		dateOrderColumn = "Date";
		// Both filters limit numbering and search to records of this transfer pattern;
		// escapeQuotes doubles any quote in the GUID.
		whereFilter = " (TransferPatternsGUID = '" + escapeQuotes(patternsGuid) + "') ";
		extraFilter = " (TransferPatternsGUID = '" + escapeQuotes(patternsGuid) + "') ";
		useDate = true;
	    useCode = false;
		useName = false;
		TitleMain2 = getLang(R.string.stock_transfer); 	
 		
		initPattern(patternsGuid, true, false);
  
		initDetails(false);
	
 		editDate = (CalendarEdit)findViewById(R.id.editDate);
 		editDate.setOwnerForm(this);

  		storesOut = (StoresEdit)findViewById(R.id.editStoresOut);
  		storesOut.label = (TextView)findViewById(R.id.textStoresOut);
  		storesOut.initStoresEdit(this);

 		storesIn = (StoresEdit)findViewById(R.id.editStoresIn);
 		storesIn.label = (TextView)findViewById(R.id.textStoresIn);
 		storesIn.initStoresEdit(this);

 		sourceButton00 = (ArbDbButton)findViewById(R.id.butSource00);
 		sourceButton01 = (ArbDbButton)findViewById(R.id.butSource01);

 		layoutSource00 = (LinearLayout)findViewById(R.id.layoutSource00);
 		layoutSource01 = (LinearLayout)findViewById(R.id.layoutSource01);
	  	

		// a pattern that forbids changing stores locks the store edits that have a default
		if (isChangeStores == false && !inDefaultStoreGuid.equals("00000000-0000-0000-0000-000000000000")) {
	 		storesIn.setEnabled(false);
 		} 
		if (isChangeStores == false && !outDefaultStoreGuid.equals("00000000-0000-0000-0000-000000000000")) {
			storesOut.setEnabled(false);
 		} 

	 
	
		super.startSetting();
		afterStartSetting();
	}


	/**
	 * The transfer and its bills are written only when the base insert succeeds; saveTransfer
	 * returns true on every path, so a failed save reaches the caller only as an exception.
	 */
	@Override
	public final boolean insertRecord(boolean isDraft, boolean isNew) throws Exception { 
		if (!super.insertRecord(isDraft, isNew)) {
			return false;
		}  
		saveTransfer(isDraft, isNew, true); 
		return true;  
	} 

	/**
	 * With isInsert it writes both bills through insertBill with per-pattern filters and inserts a
	 * new transfer row; otherwise it rewrites both bills through insertBillSimple and updates the
	 * row keyed by recordGuid.
	 */
	public final boolean saveTransfer(boolean isDraft, boolean isNew, boolean isInsert) throws Exception {  
		String storeGuidOut = storesOut.getGUID();
		String storeGuidIn = storesIn.getGUID();

		String newGuid; 
		String date = editDate.getDate();
		String dateTime = editDate.getDateTime();
		String n = notesEdit.getStr();
		
		if (isInsert) {
 			String sqlText;
			ArbDbStatement statement; 

			// The bill GUIDs come from the fields, which resetForm sets to new values before a new
			// record, so the transfer row links to the same GUIDs the bills are written under.
			String outBillGuidNew = outBillGuid;
			String inBillGuidNew = inBillGuid;
 			// Both bills use the default currency at rate 1.0.
 			String currencyIdOut = AppContext.defCurrency.guid;
  			// The same item data goes into both bills, so the out bill and in bill carry identical
  			// lines.
  			BillData billData = getBillData();
 			String billsPatternGuidOut = outBillPatternGuid;
			String billsPatternGuidIn = inBillPatternGuid;
			String filterGuidOut = " (BillsPatternsGUID = '" + billsPatternGuidOut + "') ";
			String filterGuidIn = " (BillsPatternsGUID = '" + billsPatternGuidIn + "') ";
			// the out bill is written with isIn off, the in bill with isIn on
  			billSettings.isIn = false;
 			// billInfo gets the store of the bill being written, set together with isIn;
 			// getCurrentStoreGuid reads isIn to pick the matching store during the write.
 			billInfo.setGuid(storeGuidOut);
			this.insertBill(false, isNew, outBillGuidNew, date, dateTime, billsPatternGuidOut, 
					0, n, "00000000-0000-0000-0000-000000000000",
					"00000000-0000-0000-0000-000000000000",
					storeGuidOut, "00000000-0000-0000-0000-000000000000",
					billData, currencyIdOut, 1.0, "", filterGuidOut, false);
			billSettings.isIn = true;
			billInfo.setGuid(storeGuidIn);
			this.insertBill(false, isNew, inBillGuidNew, date, dateTime, billsPatternGuidIn,
					0, n,  "00000000-0000-0000-0000-000000000000",
					"00000000-0000-0000-0000-000000000000",
					storeGuidIn, "00000000-0000-0000-0000-000000000000",
					billData, currencyIdOut, 1.0, "", filterGuidIn, true);
			// isIn returns to false after both bills, so getCurrentStoreGuid falls back to the out
			// store outside a save.
			billSettings.isIn = false; 

			// Numbers run per transfer pattern through whereFilter; for example, if the highest
			// Number for this pattern is 41, the new transfer gets 42.
			int number = AppContext.getMaxNumber(tableName, whereFilter) + 1;
			newGuid = ArbSQLGlobal.newGuid();

 				// Thirteen columns match the thirteen placeholders, and bind indexes 1 to 13
 				// follow this column order, with BillInGUID at 6 before BillOutGUID at 7.
 				sqlText = " insert into " + tableName + " " + 
						" (Number, GUID, Date, DateTime, Notes, BillInGUID, BillOutGUID, TransferPatternsGUID, " +
						"DeviceSave, SecurityID, IsOffline, ModifiedDate, UserGUID" + ") " +
						" values ";
			 
				sqlText +=  " (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?" + ") ";
	 
			statement = AppContext.getDataDb().compileStatement(sqlText); 

 			statement.bindInt(1, number);
			statement.bindGuid(2, newGuid);
			statement.bindDate(3, date);
			statement.bindDateTime(4, dateTime);
			statement.bindStr(5, n);
			statement.bindGuid(6, inBillGuidNew);
			statement.bindGuid(7, outBillGuidNew);
			statement.bindGuid(8, patternsGuid);
  			statement.bindInt(9, AppContext.getDeviceId());
			statement.bindInt(10, securityId);
			statement.bindBool(11, AppContext.isOffline);
			statement.bindDateTime(12, AppContext.getDateTimeNow());
			statement.bindGuid(13, AppContext.userGuid);
			 			
			statement.executeInsert(); 
			// recordGuid now identifies the saved row, and a later update uses it as its key.
			recordGuid = newGuid;
			recordNumber = number;
 			showMes(R.string.meg_added_successfully); 
			return true;
		} else {	
 			String sqlText; 

			// The update keeps the record's GUID and number; only the bills and the columns in the
			// SET list are rewritten.
			newGuid = recordGuid;
   			String outBillGuidNew = outBillGuid;
			String inBillGuidNew = inBillGuid;
 			// The currency is the settings row with IsDef = 1, rather than AppContext.defCurrency
 			// as in the insert path.
 			String currencyIdOut = AppContext.getSettingsDb().getValueGuid("Currency", "GUID", "IsDef = 1");
  			BillData billData = getBillData();
 			String billsPatternGuidOut = outBillPatternGuid;
			String billsPatternGuidIn = inBillPatternGuid;
 
			billSettings.isIn = false;
 			billInfo.setGuid(storeGuidOut);
			this.insertBillSimple(outBillGuidNew, date, dateTime, billsPatternGuidOut, 
					0, n, "00000000-0000-0000-0000-000000000000",
					"00000000-0000-0000-0000-000000000000",
					storeGuidOut, "00000000-0000-0000-0000-000000000000",
					billData, currencyIdOut, 1.0, "", false);
			billSettings.isIn = true;
			billInfo.setGuid(storeGuidIn);
			this.insertBillSimple(inBillGuidNew, date, dateTime, billsPatternGuidIn,
					0, n,  "00000000-0000-0000-0000-000000000000",
					"00000000-0000-0000-0000-000000000000",
					storeGuidIn, "00000000-0000-0000-0000-000000000000",
					billData, currencyIdOut, 1.0, "",  true);
			billSettings.isIn = false; 
		
				// Number, GUID and TransferPatternsGUID are not in the SET list, so they keep
				// their inserted values; here BillOutGUID binds at 4 and BillInGUID at 5, the
				// reverse of the insert order.
				sqlText = " update " + tableName + 
 						" set " +  
						" Date = ?, DateTime = ?, Notes = ?, BillOutGUID = ?, BillInGUID = ?, SecurityID = ?, IsOffline = ?, ModifiedDate = ?, UserGUID = ? " + 
						 " where GUID = ? ";

 			ArbDbStatement statement = AppContext.getDataDb().compileStatement(sqlText); 

	 		statement.bindDate(1, date);
			statement.bindDateTime(2, dateTime);
			statement.bindStr(3, n);
			statement.bindGuid(4, outBillGuidNew);
			statement.bindGuid(5, inBillGuidNew);
			statement.bindInt(6, securityId);
			statement.bindBool(7, AppContext.isOffline);
			statement.bindDateTime(8, AppContext.getDateTimeNow());
			statement.bindGuid(9, AppContext.userGuid);
	 		statement.bindGuid(10, newGuid); 
			statement.executeUpdate(); 

			showMes(R.string.meg_update_successfully);

			return true;
		}  
	}  
   
	/**
	 * Deletes both bills' items before the bills themselves, then runs the base cleanup; it relies
	 * on outBillGuid and inBillGuid holding the current record's bills, as loadRecord sets them.
	 */
	@Override
	public final void deleteRelatedBills() throws Exception {
		AppContext.getDataDb().execSQL("delete from BillItems where parentGUID = '" + escapeQuotes(outBillGuid) + "' or parentGUID = '" + escapeQuotes(inBillGuid) + "'"); 
		AppContext.getDataDb().execSQL("delete from Bills where GUID = '" + escapeQuotes(outBillGuid) + "' or GUID = '" + escapeQuotes(inBillGuid) + "'");  
		super.deleteRelatedBills();
	}

	/**
	 * The inner joins need both bills to exist, so a transfer missing either bill returns no row
	 * and the form keeps its state after super.loadRecord.
	 */
	@Override
	public final void loadRecord(String guid) throws Exception {
		super.loadRecord(guid);
		String sqlText;

		sqlText = "  select TransferOperation.Number, TransferOperation.Date, TransferOperation.Notes, "
				+ "BillOutGUID, BillInGUID , "
				+ "BillsOut.StoreGUID as StoreOutGUID , "
				+ "BillsIn.StoreGUID as StoreInGUID, "
				+ "TransferOperation.SecurityID, TransferOperation.ModifiedDate, "
				+ "TransferOperation.UserGUID from TransferOperation   "
				+ "inner join Bills as BillsOut on BillsOut.GUID = TransferOperation.BillOutGUID   "
				+ "inner join Bills as BillsIn on BillsIn.GUID = TransferOperation.BillInGUID ";
		sqlText += " where TransferOperation.GUID = '" + escapeQuotes(guid) + "'"; 
		
		final ArbDbCursor dataCursor = AppContext.getDataDb().rawQuery(sqlText);
				
		dataCursor.moveToFirst();
		if (dataCursor.isAfterLast() == false) { 

			loadRecordFields(dataCursor);

			// The cursor is read and closed inside this UI runnable, because the fields are still
			// being taken from it there.
			runOnUiThread(new Runnable() {
				@Override
				public void run() { 
					try {
		    			final String date = dataCursor.getDate("Date");

		    			editDate.setDate(date); 
						notesEdit.setText(dataCursor.getStr("Notes"));
						storesOut.setGUID(dataCursor.getGuid("StoreOutGUID"));
						storesIn.setGUID(dataCursor.getGuid("StoreInGUID"));
						outBillGuid = dataCursor.getGuid("BillOutGUID");
						inBillGuid = dataCursor.getGuid("BillInGUID");

						// Each pattern GUID stays all-zero when its bill has no row or the lookup
						// fails, and that hides the matching source layout below.
						outBillPatternGuid = loadBillPatternName(TransferOperation.this, outBillGuid, sourceButton01);
						inBillPatternGuid = loadBillPatternName(TransferOperation.this, inBillGuid, sourceButton00);

						if (!outBillPatternGuid.equals("00000000-0000-0000-0000-000000000000")) {
			 				layoutSource01.setVisibility(View.VISIBLE);
			 			} else {
			 				layoutSource01.setVisibility(View.GONE);
			 			}
						if (!inBillPatternGuid.equals("00000000-0000-0000-0000-000000000000")) {
			 				layoutSource00.setVisibility(View.VISIBLE);
			 			} else {
			 				layoutSource00.setVisibility(View.GONE);
			 			}
				
												  
	    				loadDetails(); 
						
						if (dataCursor != null) {
							dataCursor.close();
						}
						// Saved mode and the refreshes come after the details load, so totals and
						// controls reflect the loaded record.
						setSavedMode(true);
						refreshTotals();

			   			refreshControls();
			   		} catch (Exception e) {
						ArbGlobal.addError("Acc787", e);
					}
    			}
			});

		}
	}  

	// shows the bill's pattern name and number on the button and returns the bill's pattern GUID
	public static String loadBillPatternName(final TransferOperation form, final String explorId, final Button textButton) {
		// Stays the all-zero GUID when the bill has no row or the query throws; the error is
		// logged and not rethrown.
		String billPatternGUID = "00000000-0000-0000-0000-000000000000";
		ArbDbCursor objectCursor = null;

		try {
			try {
				String sqlText;
				sqlText = "select Bills.Number, BillsPatternsGUID, BillsPatterns." + AppContext.getNameField() + " as Name"
						+" from Bills "
						+" inner join BillsPatterns on BillsPatterns.Guid = BillsPatternsGUID "
						+" where Bills.GUID = '" + escapeQuotes(explorId) + "' ";
		 		 
				objectCursor = AppContext.getDataDb().rawQuery(sqlText);
				 
				objectCursor.moveToFirst();
	 			if (objectCursor.isAfterLast() == false) { 
					billPatternGUID = objectCursor.getGuid("BillsPatternsGUID");
					String buttonText = objectCursor.getStr("Name") + ": "
							+objectCursor.getStr("Number");
					
					// The text is posted to the UI thread; for example, pattern name "Out" and
					// bill number 7 give "Out: 7".
					form.runOnUiThread(new ButtonTextUpdate(textButton, buttonText));
	 			} 
			} finally {
				if (objectCursor != null) {
					objectCursor.close();
				}
			}
		} catch (Exception e) {
			ArbGlobal.addError("Acc788", e);
		}
		
		return billPatternGUID;  
	}
	   
	/**
	 * The reset is posted to the UI thread and runs only when the save went through (doit) and
	 * resetAfterInsert is on.
	 */
	@Override
 	public final void afterInsert(final boolean doit, final boolean doitAllowMultible) {
		super.afterInsert(doit, doitAllowMultible);
		
		runOnUiThread(new Runnable() {
			public void run() {
				
				if (doit && AppSettings.resetAfterInsert) {
					resetForm();
				}
			}
		});
	}
   
	/**
	 * Same as afterInsert, but governed by resetAfterUpdate.
	 */
	@Override
	public final void afterUpdate(final boolean doit, final boolean doitAllowMultible) {
		super.afterUpdate(doit, doitAllowMultible);
		
		runOnUiThread(new Runnable() {
			public void run() {
				
				if (doit && AppSettings.resetAfterUpdate) {
					resetForm();
				}
			}
		});
	}
  
	@Override
 	public final void resetForm() {		
		// New bill GUIDs are set before the base reset, so the next insert writes its bills under
		// GUIDs the previous transfer did not use.
		outBillGuid = ArbSQLGlobal.newGuid();
		inBillGuid = ArbSQLGlobal.newGuid();
		super.resetForm();

		try {
			layoutSource01.setVisibility(View.GONE);
			layoutSource00.setVisibility(View.GONE);

 			// The stores go back to the pattern defaults from loadPatterns, and the source links
 			// stay hidden until a saved record is loaded.
 			storesOut.setGUID(outDefaultStoreGuid);
 			storesIn.setGUID(inDefaultStoreGuid);

			refreshTotals();

			refreshControls();
	 	} catch (Exception e) {
			ArbGlobal.addError("Acc490", e);
		}
	}  
	
	/**
	 * Opens the in bill, shown on sourceButton00, in the Bills activity with its pattern and GUID;
	 * it does nothing while inBillGuid is all-zero.
	 */
	@Override
	public void clickSource00(View v) {
		try {
 			if (!inBillGuid.equals("00000000-0000-0000-0000-000000000000")) {
 				Intent i = new Intent(this, Bills.class);
		 		i.putExtra("PatternsGUID", inBillPatternGuid);
				i.putExtra("GUID", inBillGuid);
 	 			startActivity(i);
 			}
		} catch (Exception e) {
			ArbGlobal.addError("Acc784", e);
		}
	}

	/**
	 * Opens the out bill, shown on sourceButton01, in the same way as clickSource00.
	 */
	@Override
	public void clickSource01(View v) {
		try {
			if (!outBillGuid.equals("00000000-0000-0000-0000-000000000000")) {
 				Intent i = new Intent(this, Bills.class);
				i.putExtra("PatternsGUID", outBillPatternGuid);
				i.putExtra("GUID", outBillGuid);
 	 			startActivity(i);
			}
		} catch (Exception e) {
			ArbGlobal.addError("Acc785", e);
		}
	}

	@Override
	public final String getOutBillGuid() { 
		return outBillGuid;
	} 

	/**
	 * isIn is true only between the two bill writes in saveTransfer, so this returns the in store
	 * while the in bill is written and the out store otherwise.
	 */
	@Override
	public final String getCurrentStoreGuid() { 
 			if (billSettings.isIn == true) {
				return storesIn.getGUID();
			} else  {
				return storesOut.getGUID();
			}  
 	} 
 	
	/**
	 * Mirrors insertRecord with isInsert false, so saveTransfer updates the existing row.
	 */
	@Override
	public final boolean updateRecord(boolean isDraft, boolean isNew) throws Exception {
		if (!super.updateRecord(isDraft, isNew)) {
			return false;
		}
 		 
		saveTransfer(isDraft, isNew, false);
		
 		return true;
	} 

	/**
	 * The search line joins the two store names with the localized word; for example, stores
	 * "Main" and "Branch" give "Main to Branch" when R.string.to is "to".
	 */
	public static BillPreviewData buildPreview(TransferOperation form) {
		BillPreviewData data = new BillPreviewData(0);
		
		data.title = form.transferTitle;
		data.search = form.storesOut.getName() + " " + form.getLang(R.string.to) + " " + form.storesIn.getName();
		
		ArbGlobal.addMes("TitlePreview title: " + data.title);
		ArbGlobal.addMes("TitlePreview search: " + data.search);

 		return data; 
	} 

	/**
	 * A saved record prints directly; an unsaved one must pass validateForm first and then prints
	 * through PrintAfterCheckTask, otherwise nothing prints and validateForm has already shown the
	 * reason.
	 */
	@Override
	public void clickPrint(View v) {
		boolean isPrintPreview = BaseSettingActivity.printPreview;

			if (isSavedRecord()) {
				showWaiting(v, R.string.print_please_wait, false);
 				new PrintTask(this, isPrintPreview, v).start();	
			} else if (validateForm()) {
				try {
					showWaiting(v, R.string.print_please_wait, false);
 			 				
					PrintAfterCheckTask task;
					task = new PrintAfterCheckTask(this, v, isPrintPreview);
					task.start();
					
				} catch (Exception e) {
					ArbGlobal.addError("Acc906", e);
				}
 			}
 	}   
	
	@Override
	public final boolean validateForm() {
		try {
			// Pending edits are committed first, so the item count and store checks see the
			// current input.
			finishEditing(false);
			
 			String storeGuidOut = storesOut.getGUID();
			String storeGuidIn = storesIn.getGUID();

 			// The checks run in order: no items, missing out store, missing in store, then the
 			// same store on both sides; each stops with a message before the base checks run, and
 			// any exception counts as invalid.
 			if (getItemsCount() == 0) {
				showMes(R.string.meg_no_details);
				return false;
			}
			if (storeGuidOut.equals("00000000-0000-0000-0000-000000000000")) {
				showMes(R.string.meg_check_store);
				return false;
			}	
			if (storeGuidIn.equals("00000000-0000-0000-0000-000000000000")) {
				showMes(R.string.meg_check_store);
				return false;
			}	
			if (storeGuidIn.equals(storeGuidOut)) {
				showMes(R.string.meg_check_store);
				return false;
			}	
			
			
			return super.validateForm();
		} catch (Exception e) {
			ArbGlobal.addError("Acc1127", e);

			return false;
		} 
	}
      
	/**
	 * The first query joins the transfer pattern with its out bill pattern and the second with its
	 * in bill pattern; both fill the same billSettings flags, so the in pattern's values overwrite
	 * the out pattern's, while DefPrice and IsChangeStores come only from the first query.
	 */
	public final void loadPatterns() { 
		String sqlText;
 
		try {

			Bundle extras = getIntent().getExtras();
			// Without extras this throws, and the outer catch closes the form through
			// errorSettingClose.
			patternsGuid = extras.getString("PatternsGUID");

			sqlText = " select TransferPatterns." +AppContext.getNameField() +" as TransferName,  TransferPatterns.IsShowSuppliers, " + 
					"TransferPatterns.IsChangeStores, BillsPatterns.* from TransferPatterns  " +
					"inner join BillsPatterns on BillsPatterns.GUID = TransferPatterns.PatternsOutGUID " +
					"where TransferPatterns.GUID = '" + escapeQuotes(patternsGuid) + "' ";
			
			ArbDbCursor cursor = null;
			try {
		 		cursor = AppContext.getSettingsDb().rawQuery(sqlText);
		 		cursor.moveToFirst();
				if (!cursor.isAfterLast()) {
					transferTitle = cursor.getStr("TransferName");

					outBillPatternGuid = cursor.getGuid("GUID");
					billSettings.isPrice = cursor.getBool("IsPrice");
					billSettings.isUnity = cursor.getBool("IsUnity");
					billSettings.isNotes = cursor.getBool("IsNotes");
					billSettings.isAutoEntry = cursor.getBool("IsAutoEntry");
					billSettings.isNotGenerateEntry = cursor.getBool("IsNotGenerateEntry");

					isChangeStores = cursor.getBool("IsChangeStores");
		 				
					// DefPrice indexes PriceTypes.types directly, so it must lie within that
					// array; an out-of-range value throws and the form closes.
					billSettings.defPrice = PriceTypes.types[cursor.getInt("DefPrice")];

					outDefaultStoreGuid = cursor.getGuid("DefStoreGUID");
				} else {
					// A missing transfer pattern or bill pattern closes the form before
					// startSetting runs.
					errorSettingClose();
					return; 
				}  
 			} finally { 
				if (cursor != null) {
					cursor.close();
				}
   			}  
		   	 
			sqlText = " select BillsPatterns.* from TransferPatterns  " +
					"inner join BillsPatterns on BillsPatterns.GUID = TransferPatterns.PatternsInGUID  " +
 					"where TransferPatterns.GUID = '" + escapeQuotes(patternsGuid) + "' ";
			
			cursor = null;
 			try { 
		 		cursor = AppContext.getSettingsDb().rawQuery(sqlText);
		 		cursor.moveToFirst();
				if (!cursor.isAfterLast()) {
 					inBillPatternGuid = cursor.getGuid("GUID");
					billSettings.isPrice = cursor.getBool("IsPrice");
					billSettings.isUnity = cursor.getBool("IsUnity");
					billSettings.isNotes = cursor.getBool("IsNotes");
					billSettings.isAutoEntry = cursor.getBool("IsAutoEntry");
					billSettings.isNotGenerateEntry = cursor.getBool("IsNotGenerateEntry");
 		 				
					inDefaultStoreGuid = cursor.getGuid("DefStoreGUID");

				} else {
					errorSettingClose();
					return; 
				}  
 			} finally {
				if (cursor != null) {
					cursor.close();
				} 
				
   			} 
 
 			// IsNotGenerateEntry overrides IsAutoEntry: IsAutoEntry 1 with IsNotGenerateEntry 0
 			// closes the form below, while both set to 1 continues.
 			if (billSettings.isNotGenerateEntry == true) {
 				billSettings.isAutoEntry = false;
			} 
 			billSettings.isIn = false;
  				   
			if (billSettings.isAutoEntry == true) {
				ArbGlobal.addMes("isAutoEntry=true");
 				errorSettingClose();
 				 
				return;
			} 
			
	 		TitleMain2 = transferTitle;
	 		
	    	// Runs only after every pattern field is set, because it builds the filters from
	    	// patternsGuid and applies the store locks from isChangeStores and the default stores.
	    	startSetting();	

			gravityTextView(R.id.layoutCards2);

	 		// The details section stays visible only when details are not hidden, the pattern is a
	 		// details or extra-details pattern, and businessType is not 10; the empty branch
	 		// leaves the layout as it is.
	 		if (AppSettings.hideBillItemsDetails == false &&
 					(SqlFormat.isDetailsPattern(patternsGuid) || SqlFormat.isExtraDetailsPattern(patternsGuid) )
					
					&& SqlFormat.businessType != 10) {
 
			} else { 
				findViewById(R.id.layout_bill_details_items).setVisibility(View.GONE);
			}

 		} catch (Exception e) {
			ArbGlobal.addError("Acc286", e);
			errorSettingClose();
		}
	}
  
	// quotes in a value are doubled so it stays inside its SQL literal
	private static String escapeQuotes(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	@Override
	public final String buildSearchQuery(String search) {

		// Builds a listing of this pattern's transfers, newest first and capped at searchLimit
		// rows; on an exception the partial SQL is logged and still returned.
		String newSearch = "", sql = "";
 
		super.buildSearchQuery(search);
  		try {
  			if (!search.equals("")) {
				// quotes in the typed number are doubled so they stay inside the literal
				String searchText = search.replace("'", "''");
					// MSSQL compares Number as varchar text; other engines compare it with the
					// quoted string directly.
					if (AppContext.getDataDb().typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
					newSearch += " (CONVERT(varchar, Number) = '" + searchText + "') ";
				} else {
					newSearch += " (Number = '" + searchText + "') ";
 				}  
   			}

 			// For example, search "12" with searchLimit 50 on a non-MSSQL database gives "select
 			// Number, GUID, '' as Code, Number as Name, Date as Date from TransferOperation where
 			// (Number = '12') and whereFilter order by Date DESC, Number DESC LIMIT 50".
 			sql = " select ";
 			if (AppContext.getDataDb().typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
				sql += " top " + Integer.toString(AppSettings.searchLimit);
			}
 			sql += " Number, GUID, '' as Code, Number as Name, Date as Date" +
 					" from " + tableName;
			// An empty search skips the Number condition, so only whereFilter restricts the rows.
			if (!newSearch.equals("")) {
				sql += " where " + newSearch;
				if (!whereFilter.equals(""))  {
					sql += " and " + whereFilter;
				}
	 		} else {
				if (!whereFilter.equals(""))  {
 					sql += " where " + whereFilter;
 				}
	 		}
		   	 			   	
 			sql += " order by Date DESC, Number DESC ";
		    // The row cap is TOP for MSSQL and LIMIT for other engines, so exactly one of the two
		    // is added.
		    if (AppContext.getDataDb().typeSQL != ArbSQLClass.TypeSQL.MSSQL) {
 		    	sql += " LIMIT " + Integer.toString(AppSettings.searchLimit);
		    }
		   	
		} catch (Exception e) {
			ArbGlobal.addError("Acc259", e);
			
			ArbGlobal.addMes(sql);
		}
		
 		return sql;
	}  
  
}
