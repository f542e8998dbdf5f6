/*
 * Loads a stock listing of materials per store once, in the constructor, into the rows array, then
 * serves it to a ListView. The data comes either from the proWarehouseSettlement procedure or from
 * a grouped SELECT over posted bills. Per row it can also add manual-count and POS quantities.
 * selectMatching finds a row by barcode, code or name, and selectPosition stores the choice and
 * posts a UI refresh. getView then renders rows, colouring each by its stock position and
 * highlighting the selected one.
 */
package acc.db.accapp;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

public final class MaterialsListAdapter extends BaseAdapter
{
	public AlignedDialog parentForm;
	public ArbDBEditText codeEdit;
	public ArbDBEditText barcodeEdit;
	public ArbDBEditText quantityEdit;
	public Spinner unitSpinner;
	public MaterialUnitAdapter priceHolder;
	public CallbackDispatcher onLoaded;
	/**
	 * Filled by the constructor with count entries, one per result row; it stays null if the query
	 * fails.
	 */
	public MaterialItem[] rows;
	public final ListMaterials activity;
	public int count = 0;
	/**
	 * Index of the highlighted row, or −1 when nothing is selected; getView compares each position
	 * against it.
	 */
	public int selectedPosition = -1;
	public final ListView listView;
	public int selectedColor = -1;
	public int alternateColor = 0;


	/**
	 * When unitIndex is non-zero it picks a fixed unit. In the SELECT branch it is shifted down by
	 * one to match the CASE values. The group and store GUIDs add filters only when they differ
	 * from the all-zero GUID.
	 */
	public MaterialsListAdapter(ListMaterials activity, ListView listView, String goupGuid,
								String storeGuid, int unitIndex, String date)
	{
		this.listView = listView;
		this.activity = activity;
		String sql = "";
		try
		{
			selectedColor = AppContext.getSelectedColor();
			alternateColor = AppContext.getRowColor();

			String unitIndexStr;
			// For 0 the SQL reads each material's own DefUnit column; otherwise a literal is used,
			// e.g. unitIndex 3 gives "2", so the CASEs below pick Unit3, Unit3Fact and Barcode3.
			if ( unitIndex == 0 )
				unitIndexStr = "Materials.DefUnit";
			else
				unitIndexStr = Integer.toString(unitIndex - 1);

			// Arguments are positional, so their order must match the procedure's parameter list;
			// here unitIndex is passed unshifted.
			if(SettingsStore.usesProcedures()) {
				sql = " exec proWarehouseSettlement " + SqlLiterals.quoteString(date);
				sql += ", " + SqlLiterals.quoteGuid("00000000-0000-0000-0000-000000000000");
				sql += ", " + SqlLiterals.quoteGuid(storeGuid);
				sql += ", " + Integer.toString(unitIndex);
				sql += ", " + SqlLiterals.toSqlBit(SettingsStore.isPrintReceiptOn);
				sql += ", " + SqlLiterals.toSqlBit(AccountSelection.isShowManualInventory);
				sql += ", " + Integer.toString(-1);
				sql += ", " + Double.toString(0);
				sql += ", " + "1";
				sql += ", " + SqlLiterals.toSqlBit(AccountSelection.isIncludePosInventory);
				sql += ", " + "0";
				sql += ", " + "0";
				sql += ", " + "0";
				sql += ", " + SqlLiterals.quoteGuid(AccountSelection.patternsStoreIn);
				sql += ", " + SqlLiterals.quoteGuid(AccountSelection.patternsStoreOut);
				sql += ", " + Integer.toString(AccountSelection.inventoryPeriod);
				sql += ", " + SqlLiterals.quoteGuid(goupGuid);
				sql += ", " + SqlLiterals.toSqlBit(AccountSelection.isInvisibleInventory);
				sql += ", " + SqlLiterals.toSqlBit(AccountSelection.isEmptyMaterialsInventory);
				sql += ", " + SqlLiterals.quoteSqlString("");
				sql += ", " + SqlLiterals.quoteSqlString("");
				sql += ", " + SqlLiterals.quoteGuid("00000000-0000-0000-0000-000000000000");
			} else {

				sql = " select ";
				sql = " select  Groups.GUID as GroupGUID, Groups." + AppContext.getNameField() + " as GroupName, ";
				sql += " Materials.Code as MaterialCode, Materials.Guid as MaterialGUID, Materials." + AppContext.getNameField() + " as MaterialName, ";

				// Signed quantity in the chosen unit: input patterns add and others subtract, each
				// divided by the unit factor. With unitIndexStr "1", Unit2Fact 12, 24 pieces in
				// and 6 out, the result is 24/12 − 6/12 = 1.5.
				sql += " sum( (BillItems.Qty + BillItems.BonusQty) * " +
						" Case BillsPatterns.IsInput " +
						"   When 0" +
						" then -1" +
						"    else 1  end " +
						" /" +
						" Case " + unitIndexStr +
						"   When 1" +
						" then Materials.Unit2Fact" +
						"    When 2" +
						" then Materials.Unit3Fact" +
						"    When 3" +
						" then Materials.Unit4Fact" +
						"    When 4" +
						" then Materials.Unit5Fact" +
						"    else 1 " +
						" end ) as Qty";

				// The same CASE picks the unit name, and each falls back to the base unit when the
				// index is 0 or out of range.
				sql += "," +
						"Case " + unitIndexStr +
						"   When 1" +
						" then Materials.Unit2" +
						"    When 2" +
						" then Materials.Unit3" +
						"    When 3" +
						" then Materials.Unit4" +
						"    When 4" +
						" then Materials.Unit5" +
						"    else Materials.Unity " +
						" end as Unity ";

				sql += "," +
						"Case " + unitIndexStr +
						"   When 1" +
						" then Materials.Unit2Fact" +
						"    When 2" +
						" then Materials.Unit3Fact" +
						"    When 3" +
						" then Materials.Unit4Fact" +
						"    When 4" +
						" then Materials.Unit5Fact" +
						"    else 1 " +
						" end as UnitFact ";

				sql += "," +
						"Case " + unitIndexStr +
						"   When 1" +
						" then Materials.Barcode2" +
						"    When 2" +
						" then Materials.Barcode3" +
						"    When 3" +
						" then Materials.Barcode4" +
						"    When 4" +
						" then Materials.Barcode5" +
						"    else Materials.Barcode " +
						" end as Barcode ";


				sql += " , Coalesce(Stores.GUID, '00000000-0000-0000-0000-000000000000') as StoreGUID ";
				sql += " , Coalesce(Stores." + AppContext.getNameField() + ", '') as StoreName ";
				// UnityID is unitIndexStr itself, so it is either the material's DefUnit or the
				// shifted literal.
				sql += " , " + unitIndexStr + " as UnityID ";

				sql += " from BillItems ";
				sql += " inner join Bills on Bills.Guid = BillItems.ParentGUID ";
				sql += " inner join BillsPatterns on BillsPatterns.Guid = BillsPatternsGUID ";
				sql += " inner join Materials on Materials.Guid = BillItems.MaterialGUID ";
				sql += " inner join Groups on Groups.Guid = Materials.GroupGUID ";
				sql += " inner join Stores on Stores.Guid = BillItems.StoreGUID ";

				// Single quotes in the date are doubled so the value stays inside the SQL string
				// literal.
				sql += " where (Bills.Date <= '" + String.valueOf(date).replace("'", "''") + "') ";
				sql += " and (Materials.Type = 0) ";
				sql += " and (Materials.IsView = 1 and Bills.IsRecycleBin = 0) ";
				sql += " and (Bills.IsPosted = 1) ";
				if (!goupGuid.equals("00000000-0000-0000-0000-000000000000")) {
					// guidTree expands the chosen group into a GUID list for the IN clause, as is
					// done for stores below.
					sql += " and (Materials.GroupGUID in (" + AppContext.guidTree("Groups", goupGuid) + ")) ";
				}
				if (!storeGuid.equals("00000000-0000-0000-0000-000000000000")) {
					sql += " and (BillItems.StoreGUID in (" + AppContext.guidTree("Stores", storeGuid, true) + ")) ";
				}

				// Grouping by BillItems.StoreGUID yields one row per material per store. The unit,
				// factor and barcode columns are listed because the CASE expressions read them.
				sql += " group by Materials.Guid, Materials.Code, BillItems.StoreGUID, Materials." + AppContext.getNameField();
				sql += " , Materials.Barcode, Materials.Barcode2, Materials.Barcode3, Materials.Barcode4, Materials.Barcode5 ";
				sql += " , Groups.GUID, Groups." + AppContext.getNameField();
				sql += " , Materials.DefUnit, Materials.Unity, " +
						"Materials.Unit2, Materials.Unit3, Materials.Unit4, Materials.Unit5, " +
						"Materials.Unit2Fact, Materials.Unit3Fact, Materials.Unit4Fact, Materials.Unit5Fact, " +
						"Stores.GUID, Stores." + AppContext.getNameField();
				sql += " order by Materials.Code ";
			}
			ArbDbCursor cursor = null;
			try
			{
				// The array is sized from getCountRow, and the loop below assumes the cursor then
				// yields exactly that many rows.
				cursor = AppContext.getDb().rawQuery(sql);
				count = cursor.getCountRow();
				rows = new MaterialItem[count];

				// ii starts at −1 and is incremented first, so the first row is index 0 and its
				// displayed rowNumber is 1.
				int ii = -1;
				cursor.moveToFirst();
				while ( !cursor.isAfterLast() ) {
					ii++;
					rows[ii] = new MaterialItem();
					rows[ii].rowNumber = ii + 1;
					rows[ii].guid = cursor.getGuid("MaterialGUID");
					rows[ii].code = cursor.getStr("MaterialCode");
					rows[ii].name = cursor.getStr("MaterialName");
					// the group GUID is read but not kept
					cursor.getGuid("GroupGUID");
					rows[ii].groupName = cursor.getStr("GroupName");
					rows[ii].qty = cursor.getDouble("Qty");
					rows[ii].unitName = cursor.getStr("Unity");
					rows[ii].storeGuid = cursor.getGuid("StoreGUID");
					rows[ii].storeName = cursor.getStr("StoreName");
					rows[ii].unitFact = cursor.getDouble("UnitFact");
					rows[ii].unitId = cursor.getInt("UnityID");
					rows[ii].barcode = cursor.getStr("Barcode");

					// The manual count comes from the procedure's QtyManual column, or from a
					// separate query per row on InventoryStore for that material and store.
					if ( AccountSelection.isShowManualInventory ) {
						if(SettingsStore.usesProcedures()){
							rows[ii].manualQty = cursor.getDouble("QtyManual");
						}else {
							sql = " select sum(Qty) as Qty from InventoryStore " +
									" where MaterialGUID = '" + rows[ii].guid + "'" +
									" and (StoreGUID = '" + rows[ii].storeGuid + "')";
							rows[ii].manualQty = AppContext.getDb().getDoubleSQL(sql, "Qty", 0);
						}
					}


					if ( AccountSelection.isIncludePosInventory ) {
						if(SettingsStore.usesProcedures()){
							rows[ii].posQty = cursor.getDouble("QtyPos");
						}else {
							// POS movements that are not exported or recycled are signed by
							// TypeMerge. The store compared is the editing user's StoreGUID, or
							// the pattern's store when the user's is 0x0.
							sql = " select " +
									"  sum(" +
									"    (PosItems.Qty + PosItems.BonusQty) *" +
									"    Case PosPatterns.TypeMerge" +
									"      When 0" +
									" then -1" +
									"      else 1 " +
									"   end) as Qty " +
									" from PosItems " +
									" inner join Pos on Pos.Guid = PosItems.ParentGUID " +
									" inner join PosPatterns on PosPatterns.Guid = Pos.PosPatternsGUID " +
									" inner join Users on Users.GUID = Pos.EditorGUID " +
									" where (Pos.IsExport = 0) and (Pos.IsRecycleBin = 0) " +
									"and PosItems.MaterialGUID = '" + rows[ii].guid + "' " +
									" and " +
									"    (" +
									"       case Users.StoreGUID " +
									"        when 0x0" +
									" then PosPatterns.StoreGUID" +
									"         else Users.StoreGUID" +
									"       end = '" + rows[ii].storeGuid + "'" +
									"    ) ";
							rows[ii].posQty = AppContext.getDb().getDoubleSQL(sql, "Qty", 0);
						}

						// POS quantity is folded into qty, so the displayed stock includes it,
						// while posQty is still shown on its own.
						rows[ii].qty = rows[ii].qty + rows[ii].posQty;
					}

					cursor.moveToNext();
				}
				ArbGlobal.addMes("rowCount: " + Integer.toString(count));
			}
			finally
			{
				// Runs even when reading fails, so the cursor is closed on every path.
				if ( cursor != null )
					cursor.close();
			}

			// Reached only if the query and loop succeed; on an exception the list gets no
			// item-click listener from here.
			listView.setOnItemClickListener(new ItemClickDispatcher(this, 9));
		}
		catch ( Exception e )
		{
			// The SQL text is logged with the error. If rawQuery itself failed, count stays 0 and
			// the list shows nothing.
			ArbGlobal.addError("Acc1166", e, sql);
		}
	}

	public final void refreshOnUiThread()
	{
		try
			{
				// Posts a UiTaskRunnable with code 15 for this adapter to the activity's UI
				// thread, so callers may be on any thread.
				activity.runOnUiThread(new UiTaskRunnable(this, 15));
			}
		catch ( Exception e )
			{
				ArbGlobal.addError("Acc1231", e);
			}

	}

	public final void selectPosition(int po)
	{
		try
		{
			// Set before the refresh so the redrawn rows see the new highlight.
			selectedPosition = po;

			refreshOnUiThread();
			listView.setSelection(po);
		}
		catch (Exception e)
		{
			ArbGlobal.addError("Acc706", e);
		}
	}


	/**
	 * Passes run in priority order, and the first hit of the earliest pass wins. Exact barcode
	 * comes first, then exact code, code substring, exact name, name substring, and finally
	 * case-insensitive name substring. Searching "12" over codes "112" then "12" picks "12",
	 * because the exact-code pass runs before the substring pass. An empty code matches row 0 in
	 * the code-substring pass unless an earlier pass hits. A null field throws, and the catch
	 * returns false.
	 */
	public final boolean selectMatching(String code)
	{
		try
		{
			for (int po = 0; po < count; po++)
				{
					if (rows[po].barcode.equals(code))
						{
							selectPosition(po);
							return true;
						}
				}

			for (int po = 0; po < count; po++)
				{
					if (rows[po].code.equals(code) )
						{
							selectPosition(po);
							return true;
						}
				}

			for (int po = 0; po < count; po++)
				{
					if (rows[po].code.contains(code) )
						{
							selectPosition(po);
							return true;
						}
				}

			for (int po = 0; po < count; po++)
				{
					if (rows[po].name.equals(code) )
						{
							selectPosition(po);
							return true;
						}
				}

			for (int po = 0; po < count; po++)
				{
					if (rows[po].name.contains(code) )
						{
							selectPosition(po);
							return true;
						}
				}

			for (int po = 0; po < count; po++)
				{
					if (rows[po].name.toUpperCase().contains(code.toUpperCase()) )
						{
							selectPosition(po);
							return true;
						}
				}

			// No match clears the selection and redraws so no stale highlight remains.
			selectedPosition = -1;
			refreshOnUiThread();

			return false;
		}
		catch (Exception e)
		{
			ArbGlobal.addError("Acc705", e);

			return false;
		}
	}


	@Override
	public long getItemId(int position) { return position; }

	/**
	 * Returns the position itself, not the MaterialItem.
	 */
	@Override
	public Object getItem(int position) { return position; }

	@Override
	public int getCount() { return count; }

	@Override
	public View getView(int position, View convertView, ViewGroup arg2)
	{
		LabelColorizer lc = null;
		View mView = convertView;

		try
		{
			LayoutInflater inflater =  activity.getLayoutInflater();
			// New views get a LabelColorizer stored as their tag; recycled views reuse it,
			// avoiding repeated findViewById calls.
			if (mView == null)
				{
					lc = new LabelColorizer();
					mView = inflater.inflate(R.layout.material_item, null);

					lc.label1 = (TextView)mView.findViewById(R.id.mQtyEdit);
					AppContext.applyTextSize(lc.label1);
					lc.label2 = (TextView)mView.findViewById(R.id.name1Edit);
					AppContext.applyTextSize(lc.label2);
					lc.label3 = (TextView)mView.findViewById(R.id.groupEdit);
					AppContext.applyTextSize(lc.label3);
					lc.label4 = (TextView)mView.findViewById(R.id.unitEdit);
					AppContext.applyTextSize(lc.label4);

					lc.label5 = (TextView)mView.findViewById(R.id.editPrice1);
					AppContext.applyTextSize(lc.label5);
					lc.label6 = (TextView)mView.findViewById(R.id.inventoryQtyEdit);
					AppContext.applyTextSize(lc.label6);
					lc.label7 = (TextView)mView.findViewById(R.id.unitNameEdit);
					AppContext.applyTextSize(lc.label7);
					lc.label8 = (TextView)mView.findViewById(R.id.storeNameEdit);
					AppContext.applyTextSize(lc.label8);

					LinearLayout mInventoryQtyLayout = (LinearLayout)mView.findViewById(R.id.inventoryLabelsLayout);
					LinearLayout mPriceLayout    = (LinearLayout)mView.findViewById(R.id.priceLayout);
					LinearLayout mOfferPriceLayout   = (LinearLayout)mView.findViewById(R.id.offerPriceLayout);
																		lc.rowLayout1 = (LinearLayout)mView.findViewById(R.id.posQtyLayout);
					lc.rowLayout2 = (LinearLayout)mView.findViewById(R.id.manualQtyLayout);
					LinearLayout mStatisticsLayout   = (LinearLayout)mView.findViewById(R.id.statisticsLayout);
					LinearLayout mStatisticsLayout2   = (LinearLayout)mView.findViewById(R.id.statisticsLayout2);

					// The POS and manual rows are hidden once, at inflation, according to the
					// flags at that time.
					if(AccountSelection.isIncludePosInventory == false) {
						lc.rowLayout1.setVisibility(View.GONE);
					}
					if(AccountSelection.isShowManualInventory == false) {
						lc.rowLayout2.setVisibility(View.GONE);
					}

					mView.setTag(lc);
				}
			else
				lc = (LabelColorizer)mView.getTag();

			MaterialItem pi = rows[position];

			if ( pi != null )
				{
					// label5 shows the total qty, label4 the POS quantity and label6 the manual
					// count, whatever their layout ids suggest.
					lc.label1.setText(Integer.toString(rows[position].rowNumber));

					if(SettingsStore.isShowPrices)
						lc.label2.setText(rows[position].code + "- " + rows[position].name);
					else
						lc.label2.setText(rows[position].name);

					lc.label3.setText(rows[position].groupName);
					lc.label5.setText(AccountUtils.formatPrice(rows[position].qty, false));
					lc.label4.setText(AccountUtils.formatPrice(rows[position].posQty, false));
					lc.label6.setText(AccountUtils.formatPrice(rows[position].manualQty, false));
					lc.label7.setText(rows[position].unitName);
					lc.label8.setText(rows[position].storeName);

					// With manual counts shown, colour reflects qty minus manual count, e.g. 5 − 8
					// = −3 is blue, a positive difference is red and zero is black.
					if ( AccountSelection.isShowManualInventory )
						{
							if ( ( rows[position].qty - rows[position].manualQty ) < 0 )
								lc.setTextColors(Color.BLUE);
							else if ( ( rows[position].qty - rows[position].manualQty ) > 0 )
								lc.setTextColors(Color.RED);
							else
								lc.setTextColors(Color.BLACK);
						}
					else
						{
							// Without manual counts, zero stock is opaque green, positive is black
							// and negative is red.
							if ( rows[position].qty == 0 )
								lc.setTextColors(0xFF009640);
							else if ( rows[position].qty > 0 )
								lc.setTextColors(Color.BLACK);
							else
								lc.setTextColors(Color.RED);
						}

						// Selection overrides striping. Odd positions get the alternate colour,
						// and even unselected rows fall through to white. Every path sets a
						// background because views are recycled.
						if ( selectedPosition == position )
							{
								lc.setBackgroundColors(selectedColor);
								return mView;
							}
						else if ( position%2 != 0 )
							{
								lc.setBackgroundColors(alternateColor);
								return mView;
							}
				}
			else
			{
				// A null entry blanks every label so a recycled view shows no leftover data.
				lc.label1.setText("");
				lc.label2.setText("");
				lc.label3.setText("");
				lc.label5.setText("");
				lc.label4.setText("");
				lc.label6.setText("");
				lc.label7.setText("");
				lc.label8.setText("");

				lc.setTextColors(Color.BLACK);
			}
			lc.setBackgroundColors(Color.WHITE);
		}
		catch ( Exception e )
		{
			// After an exception the method still returns mView, which is null if inflation itself
			// failed.
			ArbGlobal.addError("Acc977", e);
		}

		return mView;
	}
}
