/*
 * Edits a stock transfer between two stores, kept as a TransferOperation row that points to an
 * outgoing bill and an incoming bill. onCreate picks a layout, then loadPatterns reads the
 * transfer pattern and its two bill patterns into options and calls startSetting, which binds the
 * views, filters and permissions. saveTransfer writes both bills from the same item rows and
 * totals, switching options.isReturn and the adapter's store between them, then inserts or updates
 * the transfer row. loadRecordById reads a saved transfer, its two stores and the outgoing bill's
 * items. Deleting is either final or moves the row to the recycle bin, depending on
 * options.deleteFinal.
 */
package acc.db.accapp;

import acc.db.acclib.CalendarEdit;
import acc.db.acclib.StoresEdit;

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

public class TransferOperation extends BaseBillActivity {

	/**
	 * Read from the pattern's localized name column in loadPatterns; used as the screen title and
	 * as the print title.
	 */
	public String transferName = "";

	/**
	 * clearForm gives both bill GUIDs fresh values, saveTransfer writes the bills under them, and
	 * the clickSource handlers open them.
	 */
	public String billOutGUID = "00000000-0000-0000-0000-000000000000";
	public String billInGUID = "00000000-0000-0000-0000-000000000000";

	/**
	 * Filled by loadPatterns from the in and out bill patterns; clearForm restores the default
	 * stores into the store editors, and deleteRecordRow passes them to the bill delete calls.
	 */
	public String billInPatternGuid = "00000000-0000-0000-0000-000000000000";
	public String defaultStoreInGuid = "00000000-0000-0000-0000-000000000000";
	public String billOutPatternGuid = "00000000-0000-0000-0000-000000000000";
	public String defaultStoreOutGuid = "00000000-0000-0000-0000-000000000000";

	public LinearLayout billInLayout, billOutLayout;

	public StoresEdit storeOutEdit, storeInEdit;

	public ArbDbButton firstButton, secondButton;

	/**
	 * Read from the pattern's IsChangeStores column; when false, startSetting disables each store
	 * editor whose default GUID differs from the all-zero GUID.
	 */
	public boolean isChangeStores = true;
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {

			// Both layouts need every id that startSetting looks up, since a missing view fails
			// when startSetting uses it, and the catch below then closes the screen.
			if (isScreenLandscape()) {
				setContentView(R.layout.layout_bill_transfer_20);
			} else {
				setContentView(R.layout.layout_bill_transfer_00);
			}

			// loadPatterns also runs startSetting, so the views are bound before the gravity calls
			// below.
			loadPatterns();

			gravityLayoutView(R.id.storeInLayout);
			gravityLayoutView(R.id.storeOutLayout);
			gravityLayoutView(R.id.linearStoreID);
			
		} catch (Exception ex) {
			ArbGlobal.addError("Acc286", ex);
			errorSettingClose();
		}
	}
	
	/**
	 * Reads the names from both store editors, so startSetting must have run first. With
	 * transferName "T", an out store "A" and an in store "B", the subtitle is "A", the localized
	 * "to" text and "B", joined by spaces.
	 */
	public static PrintOptions buildTitlePreview(TransferOperation activity){
		PrintOptions p = new PrintOptions(0);
		p.title = activity.transferName;
		p.subtitle = activity.storeOutEdit.getName() + " " + activity.getLang(R.string.stores_transfer_to)
				+ " " + activity.storeInEdit.getName();
		ArbGlobal.addMes("TitlePreview title: " + p.title);
		ArbGlobal.addMes("TitlePreview search: " + p.subtitle);
		return p;
	}

	@Override
	public final boolean validateForSave(){
		try {
			String billOutStoreGuid;
			String billInStoreGuid;

			addItemFromInputs(false);

			billOutStoreGuid = storeOutEdit.getGUID();
			billInStoreGuid = storeInEdit.getGUID();

			if (itemAdapter.countPricedRows() == 0){

				showMes(R.string.must_you_enter_the_records);
				return false;

			}else if(billOutStoreGuid.equals("00000000-0000-0000-0000-000000000000")){

				showMes(R.string.must_enter_a_store);
				return false;

			}else if(billInStoreGuid.equals("00000000-0000-0000-0000-000000000000")){

				showMes(R.string.must_enter_a_store);
				return false;

			}else if(billInStoreGuid.equals(billOutStoreGuid)){
				showMes(R.string.must_enter_a_store);
				return false;
			}

			return super.validateForSave();
		} catch (Exception ex) {
			ArbGlobal.addError("Acc1127", ex);
		}
		return false;
	}

	@Override
	public final boolean isNonStockBill(){
		if (options.isReturn) {
			return false;
		} else {
			return !AccountUtils.hasViewId("allow_sale_none_material");
		}
	}

	@Override
	public final boolean isWithoutStores() {
		if (options.isReturn) {
			return false;
		}
		return SettingsStore.isMultiBranch
				|| SettingsStore.isRoundingEnabled
				|| SettingsStore.isFirstRun;
	}

	@Override
	public final boolean isFixedBill(){
		return true;
	}

	@Override
	public final void loadRecordById(int number, String guid) throws Exception{

		super.loadRecordById(number, guid);

		String queryRecord = " select "
				+ tableName + ".Number, "
				+ tableName + ".Date, "
				+ tableName + ".Notes, "
				+ "BillOutGUID, BillInGUID , "
				+ "BillsOut.StoreGUID as StoreOutGUID , "
				+ "BillsIn.StoreGUID as StoreInGUID, "
				+ tableName + ".SecurityID, "
				+ tableName + ".ModifiedDate, "
				+ tableName + ".UserGUID from " + tableName
				+ " inner join Bills as BillsOut on BillsOut.GUID = " + tableName + ".BillOutGUID "
				+ " inner join Bills as BillsIn on BillsIn.GUID = " + tableName + ".BillInGUID ";

		queryRecord += " where " + tableName + ".GUID = '" + quoteLiteral(guid) + "'";
		ArbDbCursor c = AppContext.getDb().rawQuery(queryRecord);
		c.moveToFirst();
		if (!c.isAfterLast()) {
			readRecordInfo(c);

			// Items come only from the outgoing bill, since saveTransfer writes both bills from
			// the same item rows.
			String billGuid = c.getGuid("BillOutGUID");
			itemAdapter.queryItems(billGuid);

			// The fields are filled on the UI thread, which also closes the cursor.
			runOnUiThread(new UiUpdateTask3(this, c, 12));

		}

	}

	/**
	 * Runs two queries on the same TransferPatterns row, one joined through PatternsOutGUID and
	 * one through PatternsInGUID. The second query overwrites isPrice, isUnity, isNotes,
	 * isAutoEntry and notGenerateEntry, so the in pattern decides those; the name, priceLevel,
	 * deleteFinal and isChangeStores come only from the out pattern. If either lookup finds no
	 * row, the screen closes and startSetting is skipped.
	 */
	public final void loadPatterns() throws Exception {

		BillPatternSettings settings = options;

		// The transfer pattern GUID comes from the "PatternsGUID" intent extra and feeds both
		// queries and the list filters.
		patternGuid = getExtrasGUID("PatternsGUID");

		String queryPatternRef = " select "
				+ "TransferPatterns." + AppContext.getNameField() + " as TransferName, "
				+ "TransferPatterns.IsShowSuppliers, "
				+ "TransferPatterns.IsChangeStores, "
				+ "BillsPatterns.* from TransferPatterns"
				+ " inner join BillsPatterns on BillsPatterns.GUID = TransferPatterns.PatternsOutGUID"
				+ " where TransferPatterns.GUID = '" + quoteLiteral(patternGuid) + "' ";

		ArbDbCursor c = null;
		try {

			c = AppContext.getDb().rawQuery(queryPatternRef);
			c.moveToFirst();
			if (!c.isAfterLast()) {

				transferName = c.getStr("TransferName");
				billOutPatternGuid = c.getGuid("GUID");

				settings.name = c.getStr("TransferName");
				settings.isPrice  = c.getBool("IsPrice");
				settings.isUnity = c.getBool("IsUnity");
				settings.isNotes = c.getBool("IsNotes");
				settings.isAutoEntry = c.getBool("IsAutoEntry");
				settings.notGenerateEntry = c.getBool("IsNotGenerateEntry");

				isChangeStores  = c.getBool("IsChangeStores");

				int defPrice = c.getInt("DefPrice");
				// DefPrice is an index into AppConstants.priceLevels; a value outside the array
				// bounds throws, and onCreate catches it and closes the screen.
				settings.priceLevel = AppConstants.priceLevels[defPrice];

				defaultStoreOutGuid = c.getGuid("DefStoreGUID");

				settings.deleteFinal = c.getBool("IsDeleteFinal");

			}else{
				errorSettingClose();
				return;
			}

		} finally {
			if(c != null) c.close();
		}

		String queryPatternIn =  " select "
				+ "BillsPatterns.* from TransferPatterns"
				+ " inner join BillsPatterns on BillsPatterns.GUID = TransferPatterns.PatternsInGUID"
				+ " where TransferPatterns.GUID = '" + quoteLiteral(patternGuid) + "' ";

		c = null;
		try {

			c = AppContext.getDb().rawQuery(queryPatternIn);
			c.moveToFirst();
			if (!c.isAfterLast()) {

				billInPatternGuid = c.getGuid("GUID");

				settings.isPrice  = c.getBool("IsPrice");
				settings.isUnity = c.getBool("IsUnity");
				settings.isNotes = c.getBool("IsNotes");
				settings.isAutoEntry = c.getBool("IsAutoEntry");
				settings.notGenerateEntry= c.getBool("IsNotGenerateEntry");

				defaultStoreInGuid = c.getGuid("DefStoreGUID");

			}else{
				errorSettingClose();
				return;
			}

		} finally {
			if(c != null) c.close();
		}

		// Final delete is switched off unless isPrintDemoAllowed returns true.
		if(!SettingsStore.isPrintDemoAllowed()){
			settings.deleteFinal=false;
		}

		// notGenerateEntry clears isAutoEntry first, so only patterns with auto entry on and entry
		// generation on close the screen. For example IsAutoEntry=1 with IsNotGenerateEntry=0
		// closes, while IsAutoEntry=1 with IsNotGenerateEntry=1 goes on.
		if(settings.notGenerateEntry)settings.isAutoEntry = false;
		settings.isReturn = false;

		if(settings.isAutoEntry){
			ArbGlobal.addMes("isAutoEntry=true");
			errorSettingClose();
			return;
		}

		titleText = transferName;
		startSetting();
		gravityTextView(R.id.linearTotalBillID);

		// The && binds tighter than ||, so the paused-entry panel is hidden when sync is running,
		// when the user has neither add nor modify rights on this pattern, or when billingMode is
		// 10.
		if(SettingsStore.isSyncRunning
				|| !AccountUtils.hasAddId(patternGuid) && !AccountUtils.hasModifiedId(patternGuid)
				|| AccountUtils.billingMode == 10){
			findViewById(R.id.linearEntryPausedID).setVisibility(View.GONE);
		}
	}

	@Override
	public void clickSource00(View view){
		try{
			if(!billInGUID.equals("00000000-0000-0000-0000-000000000000")){

				Intent intent = new Intent(this, Bills.class);
				intent.putExtra("PatternsGUID", billInPatternGuid);
				intent.putExtra("GUID", billInGUID);

				startActivity(intent);

			}
		}catch (Exception ex){
			ArbGlobal.addError("Acc784", ex);
		}
	}

	@Override
	public void clickSource01(View view){
		try{
			if(!billOutGUID.equals("00000000-0000-0000-0000-000000000000")){

				Intent intent = new Intent(this, Bills.class);
				intent.putExtra("PatternsGUID", billOutPatternGuid);
				intent.putExtra("GUID", billOutGUID);

				startActivity(intent);

			}
		}catch (Exception ex){
			ArbGlobal.addError("Acc785", ex);
		}
	}

	@Override
	public void clickPrint(View view) {

		boolean isPreview = AccountSelection.isPrintPreview;

		if(isSaved()){
			boolean isAllHtml = false;
			showDialogMessage(view, R.string.creating_entry, isAllHtml);
			new TransferThread(this, isPreview, view).start();
		}else{
			if (validateForSave()) {
				try {
					boolean isAllHtml = false;
					showDialogMessage(view, R.string.creating_entry, isAllHtml);
					new TransferThread(this, view, isPreview).start();
				} catch (Exception ex) {
					ArbGlobal.addError("Acc906", ex);
				}
			}
		}
	}

	public final boolean saveTransfer (boolean isAndNew,
									 boolean isRemoteCmd,
									 boolean isInsert) throws Exception{

		String storeOutGuid;
		String storeInGuid;

		String billNotes;
		String billDate;
		String billDateTime;

		ArbDbStatement statement;

		double currencyFactor = 1;

		BillItemAdapter adapter = itemAdapter;
		BillPatternSettings settings = options;

		BillTotals totals;

		storeOutGuid = storeOutEdit.getGUID();
		storeInGuid = storeInEdit.getGUID();
		billDate = dateEdit.getDate();
		billDateTime = dateEdit.getDateTime();
		billNotes = notesEdit.getStr();

		if(isInsert){

			String currencyName = AppContext.defaultCurrency.name;

			totals = calculateTotals(currencyFactor);

			// Each filter limits its bill to its own bill pattern and is passed to insertBill.
			String filterOut = " (BillsPatternsGUID = '" + quoteLiteral(billOutPatternGuid) + "') ";
			String filterIn = " (BillsPatternsGUID = '" + quoteLiteral(billInPatternGuid) + "') ";

			settings.isReturn = false;
			adapter.setStoreGuid(storeOutGuid);

			insertBill(false, isRemoteCmd,
					billOutGUID, billDate, billDateTime,
					billOutPatternGuid, 0, billNotes,
					"00000000-0000-0000-0000-000000000000", "00000000-0000-0000-0000-000000000000",
					storeOutGuid, "00000000-0000-0000-0000-000000000000",
					totals, currencyName, currencyFactor, "", filterOut, false);

			settings.isReturn = true;

			adapter.setStoreGuid(storeInGuid);
			insertBill(false, isRemoteCmd,
					billInGUID, billDate,
					billDateTime, billInPatternGuid, 0, billNotes, "00000000-0000-0000-0000-000000000000",
					"00000000-0000-0000-0000-000000000000", storeInGuid, "00000000-0000-0000-0000-000000000000",
					totals, currencyName, currencyFactor, "", filterIn, true);

			settings.isReturn = false;

			// The new number is the current maximum plus one within extraFilter, so numbering runs
			// per transfer pattern and skips recycled rows; a database with no matching rows gives
			// 1 if getMaxNumber returns 0.
			final int Number = AppContext.getMaxNumber(tableName, extraFilter) + 1;
			// The transfer row gets its own GUID, separate from the two bill GUIDs it references.
			String Guid = ArbSQLGlobal.newGuid();

			String valueNames = " ( Number, GUID, Date, DateTime, Notes, "
					+ " BillInGUID, BillOutGUID, TransferPatternsGUID, "
					+ " DeviceSave, DeviceID, SecurityID, IsOffline, ModifiedDate, UserGUID) ";

			// There are 14 placeholders, and bind indexes 1 to 14 follow the column order in
			// valueNames.
			String holders = " ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";

			statement = AppContext.getDb().compileStatement(
					" insert into " + tableName + " " + valueNames + " values " + holders);

			statement.bindInt(1, Number);
			statement.bindGuid(2, Guid);
			statement.bindDate(3, billDate);
			statement.bindDateTime(4, billDateTime);
			statement.bindStr(5, billNotes);
			statement.bindGuid(6, billInGUID);
			statement.bindGuid(7, billOutGUID);
			// TransferPatternsGUID is stored so that the pattern filters built in startSetting
			// find this row.
			statement.bindGuid(8, patternGuid);

			statement.bindInt(9, AppContext.getDeviceSave());
			statement.bindInt(10, SettingsStore.activityID);
			statement.bindInt(11, securityId);
			statement.bindBool(12, AppContext.isOffline);
			statement.bindDateTime(13, AppContext.getDateTimeNow());
			statement.bindGuid(14, AppContext.userGuid);

			statement.executeInsert();

			// currentGuid and currentPosition are set only after the insert succeeds, so a failed
			// insert leaves the form still treated as new.
			currentGuid = Guid;
			currentPosition = Number;

			showMes(R.string.record_has_been_added);

		}else{

			String currencyName = AppContext.defaultCurrency.name;

			totals = calculateTotals(currencyFactor);

			settings.isReturn = false;
			adapter.setStoreGuid(storeOutGuid);

			updateBill(billOutGUID, billDate, billDateTime,
					billOutPatternGuid, 0, billNotes,
					"00000000-0000-0000-0000-000000000000", "00000000-0000-0000-0000-000000000000",
					storeOutGuid, "00000000-0000-0000-0000-000000000000",
					totals, currencyName, currencyFactor, "", false);

			settings.isReturn = true;

			adapter.setStoreGuid(storeInGuid);
			updateBill(billInGUID, billDate, billDateTime,
					billInPatternGuid, 0, billNotes,
					"00000000-0000-0000-0000-000000000000", "00000000-0000-0000-0000-000000000000",
					storeInGuid, "00000000-0000-0000-0000-000000000000",
					totals, currencyName, currencyFactor, "", true);

			settings.isReturn = false;

			// Number and TransferPatternsGUID are left out of the update, so a saved transfer
			// keeps its number and its pattern.
			String UpdateRecord = " update " + tableName
					+ " set "
					+ " Date = ?, DateTime = ?, Notes = ?, "
					+ " BillOutGUID = ?, BillInGUID = ?, "
					+ " SecurityID = ?, IsOffline = ?, DeviceSave = ?, DeviceID = ?, "
					+ " ModifiedDate = ?, UserGUID = ? "
					+ " where " + tableName + ".GUID = ? ";

			statement = AppContext.getDb().compileStatement(UpdateRecord);
			statement.bindDate(1, billDate);
			statement.bindDateTime(2, billDateTime);
			statement.bindStr(3, billNotes);
			statement.bindGuid(4, billOutGUID);
			statement.bindGuid(5, billInGUID);
			statement.bindInt(6, securityId);
			statement.bindBool(7, AppContext.isOffline);
			statement.bindInt(8, AppContext.getDeviceSave());
			statement.bindInt(9, SettingsStore.activityID);
			statement.bindDateTime(10, AppContext.getDateTimeNow());
			statement.bindGuid(11, AppContext.userGuid);
			// The row is matched by currentGuid, not by number, so renumbering cannot redirect the
			// update.
			statement.bindGuid(12, currentGuid);
			statement.executeUpdate();

			showMes(R.string.record_has_been_updated);

		}
		return true;
	}

	@Override
	public final boolean saveRecord(boolean isAndNew, boolean isRemoteCmd) throws Exception {

		super.saveRecord(isAndNew, isRemoteCmd);

		saveTransfer(isAndNew, isRemoteCmd, false);

		return true;

	}

	@Override
	public final boolean onSaveNew(boolean isAddAndNew, boolean isRemoteCmd) throws Exception{

		super.onSaveNew(isAddAndNew, isRemoteCmd);

    	saveTransfer(isAddAndNew, isRemoteCmd, true);

		return true;

	}
	
	@Override
    public final void onDataChanged(boolean isInsert, boolean isAndNew) {
    	super.onDataChanged(isInsert, isAndNew);
		runOnUiThread(new TransferTask(this, isInsert, 0));
	}

	@Override
	public final void onPostSave(boolean isInsert, boolean isAndNew) {
		super.onPostSave(isInsert, isAndNew);
		runOnUiThread(new TransferTask(this, isInsert, 1));
	}

	public static String loadBillPatternGuid(TransferOperation activity, String billGuid, Button template) {

		ArbDbCursor cursor = null;
		String billPatternGuid = "00000000-0000-0000-0000-000000000000";
		try{

			String queryPatternRef = " select Bills.Number, BillsPatternsGUID, "
					+ "BillsPatterns." + AppContext.getNameField() + " as Name "
					+ " from Bills "
					+ " inner join BillsPatterns on BillsPatterns.Guid = BillsPatternsGUID "
					+ " where Bills.GUID = '" + quoteLiteral(billGuid) + "' ";

			cursor = AppContext.getDb().rawQuery(queryPatternRef);
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {

				billPatternGuid = cursor.getGuid("BillsPatternsGUID");

				String patternName = cursor.getStr("Name");
				String billNumber = cursor.getStr("Number");

				String infoTxt = patternName + ": " + billNumber;

				activity.runOnUiThread(new ButtonTextTask(template, infoTxt, 1));

			}

		}catch(Exception ex){
			ArbGlobal.addError("Acc788", ex);
		} finally {
			try {
				if (cursor != null) cursor.close();
			} catch (Exception e) {
				ArbGlobal.addError("Acc788", e);
			}
		}
		return billPatternGuid;
	}

	@Override
	public final void clearForm(){

		// A new bill GUID pair is made for every cleared form, so the next insert writes fresh
		// bill rows.
		billOutGUID = ArbSQLGlobal.newGuid();
		billInGUID = ArbSQLGlobal.newGuid();

		super.clearForm();

		try{
			billOutLayout.setVisibility(View.GONE);
			billInLayout.setVisibility(View.GONE);

			// Both store editors go back to the pattern defaults read by loadPatterns.
			storeOutEdit.setGUID(defaultStoreOutGuid);
			storeInEdit.setGUID(defaultStoreInGuid);

			refreshTotals();

			refreshView();

		}catch (Exception ex){
			ArbGlobal.addError("Acc490", ex);
		}
	}

	public final void updateBillLayouts(){
		// Visibility follows the pattern GUIDs, not the bill GUIDs.
		if(!billOutPatternGuid.equals("00000000-0000-0000-0000-000000000000")){
			billOutLayout.setVisibility(View.VISIBLE);
		}else{
			billOutLayout.setVisibility(View.GONE);
		}
		if(!billInPatternGuid.equals("00000000-0000-0000-0000-000000000000")){
			billInLayout.setVisibility(View.VISIBLE);
		}else{
			billInLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public final String getSelectedBillGuid(){
		return billOutGUID;
	}
	@Override
	public final String getDefaultStoreGuid(){
		// Follows options.isReturn, which saveTransfer switches while each bill is written.
		if(options.isReturn){
			return storeInEdit.getGUID();
		}else{
			return storeOutEdit.getGUID();
		}
	}

	@Override
	public final String buildWhereClause(String search) {
		super.buildWhereClause(search);

		String sql = "";
		String textWhere;
		String filterWhere = extraFilter;

		try{

			// An empty search gives no number filter, so only extraFilter and the page limit
			// apply.
			if(!search.equals("")){
				// quotes doubled so the search text stays a literal
				String safeSearch = search.replace("'", "''");
				//filter number
				if (AppContext.getDb().typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
					textWhere = " (CONVERT(varchar, Number) = '" + safeSearch + "') ";
				} else {
					textWhere = " (Number = '" + safeSearch + "') ";
				}
			}else{
				textWhere = "";
			}

			//limit
			sql = " select ";
			if (AppContext.getDb().typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
				sql = " select  top " + Integer.toString(SettingsStore.pageLimit);
			}

			// The list shows an empty Code column and Number in the Name column.
			sql = sql + " Number, GUID, '' as Code, Number as Name, Date as Date from " + tableName;

			if (!textWhere.equals("")) {
				sql = sql + " where " + textWhere;
				if (!filterWhere.equals("")){
					sql = sql + " and " + filterWhere;
				}
			} else if (!filterWhere.equals("")) {
				sql = sql + " where " + filterWhere;
			}

			sql = sql + " order by " + orderField + " DESC, " + numberColumn + " DESC ";

			if (AppContext.getDb().typeSQL != ArbSQLClass.TypeSQL.MSSQL) {
				sql = sql + " LIMIT " + Integer.toString(SettingsStore.pageLimit);
			}

		}catch(Exception ex){
			ArbGlobal.addError("Acc259", ex);
			ArbGlobal.addMes(sql);
		}
		return sql;
	}
	@Override
	public final void deleteRecordRow() throws Exception {

		if (options.deleteFinal) {
			super.deleteRecordRow();

			AccountUtils.deleteBill(billInGUID, defaultStoreInGuid, true);
			AccountUtils.deleteBill(billOutGUID, defaultStoreOutGuid, false);

		} else {

			final String finalInGuid = billInGUID;
			final String finalOutGuid = billOutGUID;

			CodeGenerator.moveToRecycleBin(tableName, currentGuid);
			if (!SettingsStore.usesProcedures()) {
				AccountUtils.deleteBill2(finalInGuid, defaultStoreInGuid, true);
				AccountUtils.deleteBill2(finalOutGuid, defaultStoreOutGuid, false);
			}
			executeSql("");
		}

	}
	@Override
	public final void startSetting(){

		tableName = "TransferOperation";
		numberColumn = "Number";
		dateField = "Date";
		orderField = "Date";

		// secondaryFilter matches only on the pattern, while extraFilter also leaves out recycled
		// rows.
		secondaryFilter = " (TransferPatternsGUID = '" + quoteLiteral(patternGuid) + "') ";
		extraFilter = " (TransferPatternsGUID = '" + quoteLiteral(patternGuid) + "') ";

		// Recycled transfers are left out of lists and numbering but not of secondaryFilter.
		extraFilter += " and (IsRecycleBin = 0) ";

		isFiltered = true;
		isCodeEnabled = false;
		isNameEnabled = false;

		loadPermissions(patternGuid, true, false);

		bindButtons(false);

		dateEdit = (CalendarEdit) findViewById(R.id.dateEdit);
		dateEdit.setDataAndRefresh(this);

		storeOutEdit = (StoresEdit) findViewById(R.id.storeOutEdit);
		storeOutEdit.labelView = (TextView) findViewById(R.id.storeOutLabel);
		storeOutEdit.configure(this);

		storeInEdit = (StoresEdit) findViewById(R.id.storeInEdit);
		storeInEdit.labelView = (TextView) findViewById(R.id.storeInLabel);
		storeInEdit.configure(this);

		firstButton = (ArbDbButton) findViewById(R.id.firstButton);
		secondButton = (ArbDbButton) findViewById(R.id.secondButton);

		billInLayout = (LinearLayout) findViewById(R.id.billInLayout);
		billOutLayout = (LinearLayout) findViewById(R.id.billOutLayout);

		// Only a side with a default store other than the all-zero GUID is locked; the other side
		// stays editable.
		if(!isChangeStores){
			if(!defaultStoreInGuid.equals("00000000-0000-0000-0000-000000000000")){
				storeInEdit.setEnabled(false);
			}
			if(!defaultStoreOutGuid.equals("00000000-0000-0000-0000-000000000000")){
				storeOutEdit.setEnabled(false);
			}
		}

		super.startSetting();

		updateButtonVisibility();
	}

	/**
	 * Doubles single quotes, so "a'b" becomes "a''b"; null comes back as null, and string
	 * concatenation then writes the text "null".
	 */
	private static String quoteLiteral(String value) {
		// quotes doubled so the value stays a literal
		return value == null ? null : value.replace("'", "''");
	}
}
