/*
 * Edits an assembly operation record that is backed by two bills, an in bill and an out bill,
 * whose patterns come from the AssemblePatterns row named by the PatternsGUID extra. onCreate
 * picks the layout and calls loadPatterns, which reads the assembly type and both bill patterns'
 * defaults and then calls startSetting to configure table, filters and buttons. Saving goes
 * through saveAssemble to insertAssemble or updateAssemble, and each first calls createDocuments
 * to write both bills from the item rows before the record row is written. assembleType decides
 * which bill gets the entered items and which gets their expanded sub-items, and which bill is
 * read back. Deleting either removes both bills or moves the record to the recycle bin.
 */
package acc.db.accapp;

import acc.db.acclib.CalendarEdit;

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

import java.util.ArrayList;

public class AssembleOperation extends BaseBillActivity
{

	/**
	 * Bound in startSetting from the inBillButton and outBillButton views.
	 */
	public ArbDbButton inSourceButton;
	public ArbDbButton outSourceButton;

	/**
	 * Pattern GUIDs passed with a bill GUID to the Bills screen by clickSource01 (in) and
	 * clickSource00 (out); updateSourceButtons shows each source button only when its value
	 * differs from the initial one.
	 */
	public String patternInGuid = "00000000-0000-0000-0000-000000000000";
	public String patternOutGuid = "00000000-0000-0000-0000-000000000000";


	/**
	 * GUIDs of the two bills written with this record; clearForm draws fresh ones, and
	 * createDocuments, deleteRecordRow, getSelectedBillGuid and the source buttons use them.
	 */
	public String billInGuid = "00000000-0000-0000-0000-000000000000";
	public String billOutGuid = "00000000-0000-0000-0000-000000000000";


	/**
	 * Display name of the assembly pattern, read in loadPatterns and used as the screen title in
	 * startSetting.
	 */
	public String assemblePatternName = "";


	/**
	 * Type column of the assembly pattern, read in loadPatterns; 1 sends the entered items to the
	 * in bill and the sub-items to the out bill, any other value the reverse.
	 */
	public int assembleType = 0;

	/**
	 * Passed to every saveBill call; loadPatterns takes it from the out pattern's IsAutoWarehouses
	 * and forces it false when IsNotPostWarehouses is set.
	 */
	public boolean autoWarehouses = true;


	/**
	 * Bill pattern, cash account and store GUIDs of the in (PatternsInGUID) and out
	 * (PatternsOutGUID) bill patterns, filled by loadPatterns and passed to saveBill; the store
	 * GUIDs also go to the bill deletes.
	 */
	public String inPatternBillGuid = "00000000-0000-0000-0000-000000000000";
	public String inPatternCashAccGuid = "00000000-0000-0000-0000-000000000000";
	public String inPatternStoreGuid = "00000000-0000-0000-0000-000000000000";
	public String outPatternBillGuid = "00000000-0000-0000-0000-000000000000";
	public String outPatternCashAccGuid = "00000000-0000-0000-0000-000000000000";
	public String outPatternStoreGuid = "00000000-0000-0000-0000-000000000000";





	/**
	 * Doubles each single quote so the value can sit inside a quoted SQL literal built by
	 * concatenation, e.g. ab'c becomes ab''c; null comes back as null.
	 */
	private static String escapeLiteral(String value)
	{
		return value == null ? null : value.replace("'", "''");
	}


	/**
	 * Looks up a bill by GUID joined to its pattern, posts "PatternName: Number" to the button on
	 * the UI thread through ButtonTextTask, and returns the bill's pattern GUID. The loop breaks
	 * after its first pass, so at most one row is read. When no row matches or the query fails,
	 * the initial value is returned and the button is left unchanged; errors are logged, not
	 * thrown.
	 */
	public static String showBillLabel(AssembleOperation activity, String guid, final Button button)
	{

		String patternGUID = "00000000-0000-0000-0000-000000000000";
		ArbDbCursor cursor = null;
		try
		{
			try
			{
				String queryString = " select Bills.Number, Bills.StoreGUID, BillsPatternsGUID, BillsPatterns." + AppContext.getNameField() + " as Name " +
					" from Bills " +
					" inner join BillsPatterns on BillsPatterns.Guid = BillsPatternsGUID " +
					" where Bills.GUID = '" + escapeLiteral(guid) + "' ";

				cursor = AppContext.getDb().rawQuery(queryString);

				cursor.moveToFirst();
				while(!cursor.isAfterLast())
				{

					cursor.getGuid("StoreGUID");
					patternGUID = cursor.getGuid("BillsPatternsGUID");
					final String info = cursor.getStr("Name") + ": " + cursor.getStr("Number");
					activity.runOnUiThread(new ButtonTextTask(button, info, 0));
					break;
				}
			}
			finally
			{
				if (cursor != null)
					cursor.close();
			}
		}
		catch (Exception e)
		{
			ArbGlobal.addError("Acc791", e);
		}
		return patternGUID;

	}




	/**
	 * Pending input fields are added as an item first so they are counted; with no priced rows the
	 * user gets msg_no_items and saving is refused, otherwise the base checks decide. Any
	 * exception is logged and counts as invalid.
	 */
	@Override
	public final boolean validateForSave()
	{
		try
		{
			addItemFromInputs(false);

			if (itemAdapter.countPricedRows() == 0)
			{
				showMes(R.string.msg_no_items);
				return false;
			}
			return super.validateForSave();
		}
		catch (Exception e)
		{
			ArbGlobal.addError("Acc1127", e);
			return false;
		}
	}




	/**
	 * Builds the whole list query: Number (also as Code), GUID, Notes as Name and Date, newest
	 * first. A non-empty term must equal Number exactly, with its quotes doubled; on MSSQL Number
	 * is converted to varchar for that comparison. SettingsStore.pageLimit goes in as TOP on MSSQL
	 * and as LIMIT otherwise; e.g. term 12 elsewhere gives "... where (AssembleOperation.Number =
	 * '12') and <extraFilter> order by ... LIMIT n".
	 */
	@Override
	public final String buildWhereClause(String term)
	{
		super.buildWhereClause(term);
		String result = "";
		try
		{
			String sqlFilterWhere = extraFilter;
			String sqlSearchWhere = "";
			if (!term.equals(""))
			{
				if (AppContext.getDb().typeSQL == ArbSQLClass.TypeSQL.MSSQL)
					sqlSearchWhere = " (CONVERT(varchar, AssembleOperation.Number) = '" + term.replace("'", "''") + "') ";
				else
					sqlSearchWhere = " (AssembleOperation.Number = '" + term.replace("'", "''") + "') ";
			}
			result = " select ";
			if (AppContext.getDb().typeSQL == ArbSQLClass.TypeSQL.MSSQL)
				result = " select " + " top " + Integer.toString(SettingsStore.pageLimit);

			result = result + " AssembleOperation.Number as Number, AssembleOperation.GUID as GUID, AssembleOperation.Number as Code,  ";
			result = result + " AssembleOperation.Notes as Name, ";
			result = result + " AssembleOperation.Date as Date ";
			result = result + " from AssembleOperation ";

			// The search term comes first and extraFilter is joined with and; with an empty term
			// the filter alone forms the where clause.
			if (!sqlSearchWhere.equals(""))
			{
				result = result + " where " + sqlSearchWhere;
				if (!sqlFilterWhere.equals(""))
				{
					result = result + " and " + sqlFilterWhere;
				}
			}
			else if (!sqlFilterWhere.equals(""))
				result = result + " where " + sqlFilterWhere;

			result = result + " order by AssembleOperation.Date DESC, AssembleOperation.Number DESC ";

			if (AppContext.getDb().typeSQL != ArbSQLClass.TypeSQL.MSSQL)
				result = result + " LIMIT " + Integer.toString(SettingsStore.pageLimit);
		}
		catch (Exception e)
		{
			ArbGlobal.addError("Acc259", e);
		}
		return result;
	}




	/**
	 * The base save runs first; the value returned is that of saveAssemble in update mode.
	 */
	@Override
	public final boolean saveRecord(boolean isFinished, boolean validate) throws Exception
	{
		super.saveRecord(isFinished, validate);
		return saveAssemble(isFinished, validate, false);
	}



	/**
	 * Left empty: the items are handed to AccountUtils.saveBill in createDocuments instead of
	 * being saved per item here.
	 */
	@Override
	public final void saveBillItems(String sourceGUID, boolean isSave, boolean showMessage)
	{
	}




	/**
	 * As saveRecord, but saveAssemble inserts a new record.
	 */
	@Override
	public final boolean onSaveNew(boolean isFinished, boolean validate) throws Exception
	{
		super.onSaveNew(isFinished, validate);
		return saveAssemble(isFinished, validate, true);
	}





	/**
	 * Writes both bills first, then inserts the record with a new GUID, the next number and links
	 * to billInGuid, billOutGuid and patternGuid. On success currentGuid becomes the new GUID, the
	 * screen is refreshed and a success message shown. Any failure, including one in
	 * createDocuments, is logged and returns false.
	 */
	public final boolean insertAssemble(String dateStr, String dateTimeStr, String notesStr)
	{
		try
		{
			createDocuments(dateStr, dateTimeStr);

			// secondaryFilter limits the max to this assembly pattern, so numbering runs per
			// pattern; e.g. a highest Number of 41 gives 42.
			int nextNumber = AppContext.getMaxNumber(tableName, secondaryFilter) + 1;
			String newGuid = ArbSQLGlobal.newGuid();

			String query = " insert into " + tableName + "  (Number, GUID, Date, DateTime, Notes, BillInGUID, BillOutGUID, AssemblePatternsGUID, DeviceSave, DeviceID, SecurityID, IsOffline, ModifiedDate, UserGUID) ";

			query = query + " values ";

			query = query + " (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";
			ArbDbStatement statement = AppContext.getDb().compileStatement(query);
			statement.bindInt(1, nextNumber);
			statement.bindGuid(2, newGuid);
			statement.bindDate(3, dateStr);
			statement.bindDateTime(4, dateTimeStr);
			statement.bindStr(5, notesStr);
			statement.bindGuid(6, billInGuid);
			statement.bindGuid(7, billOutGuid);
			statement.bindGuid(8, patternGuid);
			statement.bindInt(9, AppContext.getDeviceSave());
			statement.bindInt(10, SettingsStore.activityID);
			statement.bindInt(11, securityId);
			statement.bindBool(12, AppContext.isOffline);
			statement.bindDateTime(13, AppContext.getDateTimeNow());
			statement.bindGuid(14, AppContext.userGuid);

			statement.executeInsert();
			currentGuid = newGuid;

			// AssembleOperationTask mode 0 is posted after an insert and mode 1 after an update.
			runOnUiThread(new AssembleOperationTask(AssembleOperation.this, 0));
			showMes(R.string.msg_save_success);
			return true;
		}
		catch (Exception e)
		{
			ArbGlobal.addError("Acc649", e);
			return false;
		}
	}





	/**
	 * Rewrites both bills from the current items, then updates date, notes, bill links and sync
	 * fields of the row whose GUID is currentGuid; Number, AssemblePatternsGUID and SecurityID
	 * stay unchanged. Errors are logged and return false.
	 */
	public final boolean updateAssemble(String dateStr, String dateTimeStr, String notesStr)
	{
		try
		{
			createDocuments(dateStr, dateTimeStr);

			String query = " update " + tableName + " set  Date = ?, DateTime = ?, Notes = ?, BillInGUID = ?, BillOutGUID = ?, IsOffline = ?, DeviceSave = ?, DeviceID = ?, ModifiedDate = ?, UserGUID = ?  where GUID = ? ";
			ArbDbStatement statement = AppContext.getDb().compileStatement(query);
			statement.bindDate(1, dateStr);
			statement.bindDateTime(2, dateTimeStr);
			statement.bindStr(3, notesStr);
			statement.bindGuid(4, billInGuid);
			statement.bindGuid(5, billOutGuid);
			statement.bindBool(6, AppContext.isOffline);
			statement.bindInt(7, AppContext.getDeviceSave());
			statement.bindInt(8, SettingsStore.activityID);
			statement.bindDateTime(9, AppContext.getDateTimeNow());
			statement.bindGuid(10, AppContext.userGuid);
			statement.bindGuid(11, currentGuid);

			statement.executeUpdate();

			runOnUiThread(new AssembleOperationTask(AssembleOperation.this, 1));
			showMes(R.string.msg_update_success);
			return true;
		}
		catch (Exception e)
		{
			ArbGlobal.addError("Acc650", e);
			return false;
		}
	}




	/**
	 * Adds pending input as an item, then shows an indeterminate progress dialog that
	 * DialogDismissThread mode 0 takes over; ProgressDialog.show needs the UI thread, so this must
	 * be called there.
	 */
	@Override
	public void clickPrint(View view)
	{
		try
		{
			addItemFromInputs(false);
			final ProgressDialog dialog = ProgressDialog.show(this, "", getLang(R.string.proc_printing), true);
			new DialogDismissThread(dialog, 0).start();
		}
		catch (Exception e)
		{
			ArbGlobal.addError("Acc904", e);
		}
	}






	/**
	 * Runs three queries on the AssemblePatterns row named by the PatternsGUID extra: its name and
	 * type with options of the out bill pattern, then the out bill pattern's defaults, then the in
	 * bill pattern's defaults. startSetting is called at the end because it needs patternGuid,
	 * assembleType and assemblePatternName set here. Any failure is logged and errorSettingClose
	 * is called.
	 */
	public final void loadPatterns()
	{
		try
		{
			patternGuid = getExtrasGUID("PatternsGUID");

			String queryString = " select AssemblePatterns." + AppContext.getNameField() + " as AssembleName, AssemblePatterns.Type as AssembleType,  BillsPatterns.* from AssemblePatterns " +

				" inner join BillsPatterns on BillsPatterns.GUID = AssemblePatterns.PatternsOutGUID " +

				" where AssemblePatterns.GUID = '" + escapeLiteral(patternGuid) + "' ";

			ArbDbCursor cursor = null;
			try
			{
				cursor = AppContext.getDb().rawQuery(queryString);
				cursor.moveToFirst();
				// Only the first row is read; if none matches, the fields keep their current
				// values.
				if (!cursor.isAfterLast())
				{
					assembleType = cursor.getInt("AssembleType");
					assemblePatternName = cursor.getStr("AssembleName");
					options.name = cursor.getStr("AssembleName");
					options.isInput = cursor.getBool("IsInput");
					options.isUnity = cursor.getBool("IsUnity");
					options.isAutoEntry = cursor.getBool("IsAutoEntry");
					options.deleteFinal = cursor.getBool("IsDeleteFinal");
				}
			}
			finally
			{
				if (cursor != null)
					cursor.close();
			}

			queryString = " select BillsPatterns.* from AssemblePatterns " +

				" inner join BillsPatterns on BillsPatterns.GUID = AssemblePatterns.PatternsOutGUID " +

				" where AssemblePatterns.GUID = '" + escapeLiteral(patternGuid) + "' ";

			cursor = AppContext.getDb().rawQuery(queryString);
			try
			{
				cursor.moveToFirst();
				if (!cursor.isAfterLast())
				{
					outPatternBillGuid = cursor.getGuid("GUID");
					cursor.getGuid("DefBillAccGUID");
					cursor.getGuid("DefDiscAccGUID");
					outPatternCashAccGuid = cursor.getGuid("DefCashAccGUID");
					cursor.getGuid("DefBankAccGUID");
					outPatternStoreGuid = cursor.getGuid("DefStoreGUID");
					cursor.getGuid("DefExtraAccGUID");
					cursor.getGuid("DefTaxAccGUID");
					cursor.getGuid("CostGUID");
					options.defCostPrice = cursor.getInt("DefCostPrice");
					cursor.getBool("IsAutoEntry");
					autoWarehouses = cursor.getBool("IsAutoWarehouses");
					boolean isNotPostWarehouses = cursor.getBool("IsNotPostWarehouses");
					options.isUnity = cursor.getBool("IsUnity");
					options.isPrice = cursor.getBool("IsPrice");
					options.isNotes = cursor.getBool("IsNotes");
					// IsNotPostWarehouses wins over IsAutoWarehouses: with both set,
					// autoWarehouses ends false.
					if (isNotPostWarehouses)
						autoWarehouses = false;
				}
			}
			finally
			{
				if (cursor != null)
					cursor.close();
			}

			ArbGlobal.addMes("setAssemble: 03");
			queryString = " select BillsPatterns.* from AssemblePatterns " +

				" inner join BillsPatterns on BillsPatterns.GUID = AssemblePatterns.PatternsInGUID " +

				" where AssemblePatterns.GUID = '" + escapeLiteral(patternGuid) + "' ";

			cursor = AppContext.getDb().rawQuery(queryString);
			try
			{
				cursor.moveToFirst();
				if (!cursor.isAfterLast())
				{
					inPatternBillGuid = cursor.getGuid("GUID");
					cursor.getGuid("DefBillAccGUID");
					cursor.getGuid("DefDiscAccGUID");
					inPatternCashAccGuid = cursor.getGuid("DefCashAccGUID");
					cursor.getGuid("DefBankAccGUID");
					inPatternStoreGuid = cursor.getGuid("DefStoreGUID");
					cursor.getGuid("DefExtraAccGUID");
					cursor.getGuid("DefTaxAccGUID");
					cursor.getGuid("CostGUID");
				}
			}
			finally
			{
				if (cursor != null)
					cursor.close();
			}

			// Final deletion is switched off whenever SettingsStore.isPrintDemoAllowed() is false,
			// so deleteRecordRow then takes the recycle bin path.
			if (!SettingsStore.isPrintDemoAllowed())
				options.deleteFinal = false;

			startSetting();

			gravityTextView(R.id.patternNameTextView);

			updateButtonVisibility();
		}
		catch (Exception e)
		{
			ArbGlobal.addError("Acc1079", e);
			errorSettingClose();
		}
	};





	/**
	 * Fresh GUIDs for both bills are drawn before the base clear, so the next insert writes new
	 * bills rather than those of a previously loaded record; the source buttons are then hidden
	 * and totals and view refreshed.
	 */
	@Override
	public final void clearForm()
	{
		billInGuid = ArbSQLGlobal.newGuid();
		billOutGuid = ArbSQLGlobal.newGuid();
		super.clearForm();
		try
		{
			findViewById(R.id.outSourceButton).setVisibility(View.GONE);
			findViewById(R.id.inSourceButton).setVisibility(View.GONE);
			refreshTotals();
			refreshView();
		}
		catch (Exception e)
		{
			ArbGlobal.addError("Acc499", e);
		}
	};




	/**
	 * Turns the item rows into ItemTotals and writes both bills through AccountUtils.saveBill with
	 * the default currency at rate 1. Each kept row gives its note as materialGuid, sequence as
	 * unity, tax as price and qty times rate as quantity. The list goes to calculateListTotals,
	 * and expandSubItems derives the second list from it. With no kept rows, no bill is written.
	 */
	public final void createDocuments(String sDate, String sDateTime) throws Exception
	{
		ArrayList<ItemTotals> totalPrices = new ArrayList<ItemTotals>();

		for (int j = 0; j < itemAdapter.rowCount; j++)
		{
			// rows that belong to another row are left out
			if (itemAdapter.findRowIndex(itemAdapter.rows[j].guid) == -1)
			{
				double qty = itemAdapter.rows[j].qty;
				if (qty != 0 && qty != 0)
				{
					double itemRate = itemAdapter.rows[j].rate;
					// A rate of 0 counts as 1 so the quantity is not zeroed; e.g. qty 3 at rate 12
					// gives 36, at rate 0 gives 3.
					if (itemRate == 0)
						itemRate = 1;

					ItemTotals totals = new ItemTotals();
					totals.materialGuid = itemAdapter.rows[j].note;
					totals.unity = itemAdapter.rows[j].sequence;
					totals.qty = qty * itemRate;
					totals.price = itemAdapter.rows[j].tax;
					totals.unityFactor = itemRate;
					totalPrices.add(totals);
				}
			}
		}

		if (totalPrices.size() > 0)
		{
			String currencyGuid = AppContext.defaultCurrency.guid;

			AccountUtils.calculateListTotals(options.defCostPrice, sDate, totalPrices);
			ArrayList<ItemTotals> subItemTotals = AccountUtils.expandSubItems(options.defCostPrice, sDate, totalPrices);


			// Type 1 writes the entered items to the in bill and the sub-items to the out bill;
			// other types swap the lists, each bill keeping its own pattern, cash account and
			// store.
			if (assembleType == 1)
			{

				AccountUtils.saveBill(AssembleOperation.this, billInGuid, inPatternBillGuid, sDate, sDateTime, "", 0, "00000000-0000-0000-0000-000000000000", inPatternCashAccGuid, inPatternStoreGuid, 0, 0, 0, 0, 0, false, AppContext.userGuid, currencyGuid, 1, totalPrices, autoWarehouses);
				AccountUtils.saveBill(AssembleOperation.this, billOutGuid, outPatternBillGuid, sDate, sDateTime, "", 0, "00000000-0000-0000-0000-000000000000", outPatternCashAccGuid, outPatternStoreGuid, 0, 0, 0, 0, 0, false, AppContext.userGuid, currencyGuid, 1, subItemTotals, autoWarehouses);
			}
			else
			{
				AccountUtils.saveBill(AssembleOperation.this, billOutGuid, outPatternBillGuid, sDate, sDateTime, "", 0, "00000000-0000-0000-0000-000000000000", outPatternCashAccGuid, outPatternStoreGuid, 0, 0, 0, 0, 0, false, AppContext.userGuid, currencyGuid, 1, totalPrices, autoWarehouses);
				AccountUtils.saveBill(AssembleOperation.this, billInGuid, inPatternBillGuid, sDate, sDateTime, "", 0, "00000000-0000-0000-0000-000000000000", inPatternCashAccGuid, inPatternStoreGuid, 0, 0, 0, 0, 0, false, AppContext.userGuid, currencyGuid, 1, subItemTotals, autoWarehouses);
			}
		}
	}




	/**
	 * Reads date, date-time and notes from the form and dispatches to insert or update by isNew;
	 * read errors are logged and return false.
	 */
	public final boolean saveAssemble(boolean isFinished, boolean validate, boolean isNew)
	{
		try
		{
			String sDate = dateEdit.getDate();
			String sDateTime = dateEdit.getDateTime();
			String notes = notesEdit.getStr();

			if (isNew)
				return insertAssemble(sDate, sDateTime, notes);
			else
				return updateAssemble(sDate, sDateTime, notes);
		}
		catch (Exception e)
		{
			ArbGlobal.addError("Acc402", e);
			return false;
		}
	}



	/**
	 * Shows each source button only when its pattern GUID differs from the initial value of these
	 * fields, and hides it otherwise.
	 */
	public final void updateSourceButtons()
	{
		if (!patternInGuid.equals("00000000-0000-0000-0000-000000000000"))
			findViewById(R.id.inSourceButton).setVisibility(View.VISIBLE);
		else
			findViewById(R.id.inSourceButton).setVisibility(View.GONE);

		if (!patternOutGuid.equals("00000000-0000-0000-0000-000000000000"))
			findViewById(R.id.outSourceButton).setVisibility(View.VISIBLE);
		else
			findViewById(R.id.outSourceButton).setVisibility(View.GONE);
	}








	/**
	 * With deleteFinal set, the base delete runs and both bills are deleted with their stores
	 * (true for the in bill, false for the out bill). Otherwise the record is moved to the recycle
	 * bin, and its bills are removed with deleteBill2 only when SettingsStore.usesProcedures() is
	 * false.
	 */
	@Override
	public final void deleteRecordRow() throws Exception
	{
		if (options.deleteFinal)
		{
			super.deleteRecordRow();
			AccountUtils.deleteBill(billInGuid, inPatternStoreGuid, true);
			AccountUtils.deleteBill(billOutGuid, outPatternStoreGuid, false);
		}
		else
		{
			String inBillGuid = billInGuid;
			String inStoreGuid = inPatternStoreGuid;
			String outBillGuid = billOutGuid;
			String outStoreGuid = outPatternStoreGuid;
			CodeGenerator.moveToRecycleBin("AssembleOperation", currentGuid);

			if (!SettingsStore.usesProcedures())
			{
				AccountUtils.deleteBill2(inBillGuid, inStoreGuid, true);
				AccountUtils.deleteBill2(outBillGuid, outStoreGuid, false);
			}

			executeSql("");
		}
	}



	/**
	 * Configures the base form for the AssembleOperation table: secondaryFilter limits it to this
	 * pattern (used for numbering) and extraFilter also drops recycle bin rows (used by the list
	 * query). Must run after loadPatterns has set patternGuid and assemblePatternName. Date edit,
	 * source buttons and title are set before super.startSetting, the material filter and assemble
	 * mode after it.
	 */
	@Override
	public final void startSetting()
	{
		tableName = "AssembleOperation";
		numberColumn = "Number";
		dateField = "Date";
		orderField = "Date";

		secondaryFilter = "(AssemblePatternsGUID = '" + escapeLiteral(patternGuid) + "')";
		extraFilter = "(AssemblePatternsGUID = '" + escapeLiteral(patternGuid) + "')";
		extraFilter += " and (IsRecycleBin = 0) ";

		useCustomer = useAccount = false;
		loadPermissions(patternGuid, true, false);
		bindButtons(false);

		dateEdit = (CalendarEdit) findViewById(R.id.dateEdit);
		dateEdit.setDataAndRefresh(AssembleOperation.this);


		inSourceButton = (ArbDbButton) findViewById(R.id.inBillButton);
		outSourceButton = (ArbDbButton) findViewById(R.id.outBillButton);

		titleText = assemblePatternName;

		super.startSetting();

		materialEdit.extraWhere = "(IsView=1) and (IsAssemble = 1)";

		isAssembleMode = true;

		findViewById(R.id.sourceButton).setVisibility(View.GONE);

		// The print button is hidden when AccountUtils.billingMode is 1.
		int billingMode = AccountUtils.billingMode;
		if (billingMode == 1)
		{
			findViewById(R.id.printButton).setVisibility(View.GONE);
		}

		// The sync button is hidden while a sync runs, when the pattern has neither an add id nor
		// a modified id, or when billingMode is 10.
		if (SettingsStore.isSyncRunning || (!AccountUtils.hasAddId(patternGuid) && !AccountUtils.hasModifiedId(patternGuid)) || AccountUtils.billingMode == 10)
		{
			findViewById(R.id.syncButton).setVisibility(View.GONE);
		}
	}




	/**
	 * After the base load, reads the record by GUID, using only the first row. Items come from the
	 * in bill when assembleType is 1 and from the out bill otherwise, the same bill that got the
	 * entered items in createDocuments; CursorUiTask mode 9 then applies the cursor on the UI
	 * thread.
	 */
	@Override
	public final void loadRecordById(final int recordID, String guid) throws Exception
	{
		super.loadRecordById(recordID, guid);
		String filter = " where GUID = '" + escapeLiteral(guid) + "'";
		String queryString = " select Number, Date, Notes, BillInGUID, BillOutGUID, SecurityID, ModifiedDate, UserGUID from " + tableName;
		queryString = queryString + filter;
		ArbDbCursor cursor = AppContext.getDb().rawQuery(queryString);

		cursor.moveToFirst();
		while(!cursor.isAfterLast())
		{
			readRecordInfo(cursor);



			itemAdapter.queryItems(cursor.getGuid(assembleType == 1 ? "BillInGUID" : "BillOutGUID"));
			runOnUiThread(new CursorUiTask(AssembleOperation.this, cursor, 9));

			break;
		}

	}




	/**
	 * Fixed at 1, matching the rate 1 that createDocuments passes to saveBill.
	 */
	@Override
	public final double getCurrencyRate()
	{
		return 1;
	}



	/**
	 * Returns the bill that holds the entered items for this assembleType, the same one
	 * loadRecordById reads items from.
	 */
	@Override
	public final String getSelectedBillGuid()
	{
		if (assembleType == 1)
			return billInGuid;
		else
			return billOutGuid;
	}



	/**
	 * Opens the out bill in the Bills screen with patternOutGuid; clickSource01 below does the
	 * same for the in bill.
	 */
	@Override
	public void clickSource00(View view)
	{
		try
		{
			if (!billOutGuid.equals("00000000-0000-0000-0000-000000000000"))
			{
				Intent intent = new Intent(AssembleOperation.this, Bills.class);
				intent.putExtra("PatternsGUID", patternOutGuid);
				intent.putExtra("GUID", billOutGuid);
				startActivity(intent);
			}
		}
		catch (Exception e)
		{
			ArbGlobal.addError("Acc793", e);
		}
	}



	@Override
	public void clickSource01(View view)
	{
		try
		{
			if (!billInGuid.equals("00000000-0000-0000-0000-000000000000"))
			{
				Intent intent = new Intent(AssembleOperation.this, Bills.class);
				intent.putExtra("PatternsGUID", patternInGuid);
				intent.putExtra("GUID", billInGuid);
				startActivity(intent);
			}
		}
		catch (Exception e)
		{
			ArbGlobal.addError("Acc792", e);
		}
	}


	/**
	 * The layout is set before loadPatterns because loadPatterns and startSetting look up views by
	 * id; the currency edit is then disabled.
	 */
	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		try
		{
			if (isScreenLandscape())
			{
				setContentView(R.layout.assemble_operation_land);
			}
			else
			{
				setContentView(R.layout.assemble_operation);
			}
			loadPatterns();
			gravityLayoutView(R.id.mainInfo);
			gravityLayoutView(R.id.billSubClass);
			gravityLayoutView(R.id.billClass);
			findViewById(R.id.currencyEdit).setEnabled(false);
		}
		catch (Exception e)
		{
			ArbGlobal.addError("Acc286", e);
		}
	}
}
