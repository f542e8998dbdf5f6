/*
 * Backs a list of journal-entry rows in a bill edit screen. It loads rows from a database cursor,
 * or from the rows it already holds, into the items array, then renders them, totals their debits
 * and credits, and writes them out as account records. bind must run first: it copies display and
 * posting flags from the pattern settings, stores the host activity and calls fillRows, which
 * sizes items and sets depthLevel, the row count that getCount and every loop use. Rows whose
 * title indexOfGuid finds in cachedNames are drawn red and left out of sums, counts and saved
 * entries. The public cursor field is set from outside and read by fillRows; closeCursor releases
 * it.
 */
package acc.db.accapp;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbGlobal;

import java.util.ArrayList;

/**
 * In each row, price holds the debit and cost the credit, both in row currency. discount holds the
 * VAT amount, either merged from child rows or computed from taxRate, and taxRate holds the VAT
 * percentage. guid and factor hold the row's own currency and rate.
 */
public final class JournalEntryAdapter extends AccountEditAdapter {
	/**
	 * Activity that supplies the layout inflater, is asked to redraw after loadItems and is passed
	 * to the save helpers; set in bind.
	 */
	public BillEditActivity host;
	/**
	 * Query result read by fillRows when fillNewRows is true; while it is null, fillRows keeps no
	 * stored rows and starts with only the new records.
	 */
	public ArbDbCursor cursor;
	/**
	 * Chooses the flat loading path in fillRows, where every cursor row becomes one list row; when
	 * false, VAT child rows are folded into their parent rows instead.
	 */
	public boolean sqlMode;
	
	public JournalEntryAdapter() {
		sqlMode = false;
	}
	
	/**
	 * Recomputes the VAT amount (discount) of every unmatched row that has a non-zero taxRate,
	 * then asks the host to redraw. The base is price when price is non-zero, otherwise cost,
	 * taken as an absolute value. A negative rate passes flag 0 to applyPercentMargin and a
	 * positive rate passes flag 1, together with the rate's absolute value. For example, price 0,
	 * cost 200 and taxRate -5 call applyPercentMargin(0, 200, 5).
	 */
	@Override
	public final void loadItems() {
		ItemRecord3 rec;
		for (int r = 0; r < depthLevel; r++) {
            rec = items[r];
            if (indexOfGuid(rec.title) == -1 && (rec.taxRate != 0)) {
                double dPercent = rec.taxRate;
                double dScore = rec.price == 0 ? rec.cost : rec.price;
                double perSymbol = 1;

                if (dPercent < 0) {
                    perSymbol = 0;
                    dPercent *= -1;
                } else
                    perSymbol = 1;
                if (dScore < 0 && dPercent != 0) {
                    dScore *= -1;
                }
                // A zero base yields a zero amount without calling the helper; the rate itself
                // cannot be zero here because of the guard above.
                if (dScore == 0 || dPercent == 0)
                    dScore = 0;
                else
                    dScore = MaterialCostCalc.applyPercentMargin((int) perSymbol, dScore, dPercent);
                items[r].discount = dScore;
            }
		}
		// Runs after the loop so the host redraws once, with all amounts already updated.
		host.reloadData();
	}
	
	/**
	 * Setting the field to null after closing makes a later fillRows treat the list as having no
	 * stored rows, and a second call does nothing.
	 */
	public final void closeCursor() {
		if (cursor != null) {
			cursor.close();
			cursor = null;
		}
	}
	
	/**
	 * Rebuilds items and depthLevel along one of three paths, then appends unitCount new records
	 * after whatever was loaded. When both GUIDs equal the zero GUID, or dirty is set, stored rows
	 * are dropped; when fillNewRows is true they are read from cursor; otherwise the first
	 * childCount rows already held are kept. The local i tracks the last filled slot, so the
	 * append loop continues from there. Example: three parent rows plus unitCount 2 give
	 * depthLevel 5, i ends at 2, and the new records land in slots 3 and 4 with sortOrder 4 and 5.
	 */
	public final void fillRows(ItemRecord3[] newRecords, int unitCount, String accountGUID, String costGUID, String billCurrencyGUID, double billCurrencyValue, boolean fillNewRows) throws Exception {
		int i,row;
		// Only the new records are kept here. items is sized to unitCount and i starts at -1, so
		// they fill from slot 0, and childCount is left as it was.
		if ((accountGUID.equals("00000000-0000-0000-0000-000000000000") && costGUID.equals("00000000-0000-0000-0000-000000000000")) || dirty) {
            depthLevel = unitCount;
			items = new ItemRecord3[unitCount];
			i = -1;
		} else if (fillNewRows){
			if (sqlMode) {
                if (cursor != null) {
                    // childCount records how many stored rows precede the new ones; the keep-rows
                    // path reads it on a later call.
                    childCount = cursor.getCountRow();
                    depthLevel = childCount + unitCount;
                    this.items = new ItemRecord3[depthLevel];
                    cursor.moveToFirst();
                    int cntRow = -1;
                    while (!cursor.isAfterLast()) {
                        cntRow++;
                        items[cntRow] = new ItemRecord3();
                        items[cntRow].sortOrder = cntRow + 1;
                        items[cntRow].title = cursor.getGuid("GUID");
                        items[cntRow].unitName = cursor.getGuid("AccountGUID");
                        items[cntRow].code = cursor.getStr("AccountCode");
                        items[cntRow].name = cursor.getStr("AccountName");
                        // Amounts are turned into row currency by dividing by the row's rate. For
                        // example, Debit 150 at CurrencyVal 1.5 gives price 100.
                        items[cntRow].price = cursor.getDouble("Debit") / cursor.getDouble("CurrencyVal");
                        items[cntRow].cost = cursor.getDouble("Credit") / cursor.getDouble("CurrencyVal");
                        items[cntRow].colorCode = cursor.getStr("Notes");
                        // the cost code is read but not kept
                        cursor.getStr("CostCode");
                        items[cntRow].categoryGuid = cursor.getGuid("CostGUID");
                        items[cntRow].imagePath = cursor.getStr("CostName");
                        // A row in the bill currency at the bill's rate stores the zero GUID and
                        // factor 1, so getRowRate and the posting methods apply the bill's rate to
                        // it. A bill-currency row at a different rate keeps its own currency and
                        // rate. This path compares the GUIDs case-sensitively.
                        if (billCurrencyGUID.equals(cursor.getGuid("CurrencyGUID"))) {
                            if (cursor.getDouble("CurrencyVal") == billCurrencyValue) {
                                items[cntRow].notes = "";
                                items[cntRow].guid = "00000000-0000-0000-0000-000000000000";
                                items[cntRow].factor = 1;
                            } else if (!cursor.getGuid("CurrencyGUID").equals("00000000-0000-0000-0000-000000000000")) {
                                items[cntRow].notes = cursor.getStr("CurrencyName");
                                items[cntRow].guid = cursor.getGuid("CurrencyGUID");
                                items[cntRow].factor = cursor.getDouble("CurrencyVal");
                            } else {
                                items[cntRow].notes = "";
                                items[cntRow].guid = "00000000-0000-0000-0000-000000000000";
                                items[cntRow].factor = 1;
                            }
                        } else if (!cursor.getGuid("CurrencyGUID").equals("00000000-0000-0000-0000-000000000000")) {
                            items[cntRow].notes = cursor.getStr("CurrencyName");
                            items[cntRow].guid = cursor.getGuid("CurrencyGUID");
                            items[cntRow].factor = cursor.getDouble("CurrencyVal");
                        } else {
                            items[cntRow].notes = "";
                            items[cntRow].guid = "00000000-0000-0000-0000-000000000000";
                            items[cntRow].factor = 1;
                        }
                        cursor.moveToNext();
                    }
                    // i is the last filled index, or -1 when the cursor was empty, so appending
                    // starts right after the stored rows.
                    i = cntRow;
                } else {
                    childCount = 0;
                    depthLevel = unitCount;
                    this.items = new ItemRecord3[unitCount];
                    i = -1;
                }
			} else {
				ArbGlobal.addMes("fillSQLBond:00");
				if (cursor != null) {
					ArbGlobal.addMes("fillSQLBond:01");
                    double rowDah = 0, rowBedah = 0, valTax = 0;
                    int cntRow = 0;
                    cursor.moveToFirst();
                    // The first pass counts only parent rows: the total less each row whose
                    // ParentVatGUID is not the zero GUID. This gives items one slot per parent
                    // plus one per new record.
                    cntRow = cursor.getCountRow();
                    // VAT child rows are merged into their parent rows
                    while (!cursor.isAfterLast()) {
                        if (!cursor.getGuid("ParentVatGUID").equals("00000000-0000-0000-0000-000000000000")) {
                            cntRow--;
                        }
                        cursor.moveToNext();
                    }
                    childCount = cntRow;
                    depthLevel = cntRow + unitCount;
                    items = new ItemRecord3[depthLevel];
                    cursor.moveToFirst();
                    cntRow = -1;
                    while (!cursor.isAfterLast()) {
                        // The second pass creates one list row per parent, in cursor order; child
                        // rows are skipped here and folded in by the third pass.
                        if (cursor.getGuid("ParentVatGUID").equals("00000000-0000-0000-0000-000000000000")) {
                            cntRow++;
                            items[cntRow] = new ItemRecord3();
                            items[cntRow].sortOrder = cntRow + 1;
                            items[cntRow].title = cursor.getGuid("GUID");
                            items[cntRow].unitName = cursor.getGuid("AccountGUID");
                            items[cntRow].code = cursor.getStr("AccountCode");
                            items[cntRow].name = cursor.getStr("AccountName");
                            items[cntRow].price = cursor.getDouble("Debit") / cursor.getDouble("CurrencyVal");
                            items[cntRow].cost = cursor.getDouble("Credit") / cursor.getDouble("CurrencyVal");
                            items[cntRow].colorCode = cursor.getStr("Notes");
                            // the cost code is read but not kept
                            cursor.getStr("CostCode");
                            items[cntRow].categoryGuid = cursor.getGuid("CostGUID");
                            items[cntRow].imagePath = cursor.getStr("CostName");
                            // TaxGUID, TaxPrice and TaxType are kept in branchGuid, weight and
                            // rank. The third pass uses them to decide how child VAT is merged and
                            // whether taxRate is set.
                            items[cntRow].branchGuid = cursor.getGuid("TaxGUID");
                            items[cntRow].weight = cursor.getDouble("TaxPrice");
                            items[cntRow].rank = cursor.getInt("TaxType");
                            // Unlike the flat path, currency GUIDs are compared here ignoring
                            // case.
                            if (billCurrencyGUID.toUpperCase().equals(cursor.getGuid("CurrencyGUID").toUpperCase())) {
                                if (cursor.getDouble("CurrencyVal") == billCurrencyValue) {
                                    items[cntRow].notes = "";
                                    items[cntRow].guid = "00000000-0000-0000-0000-000000000000";
                                    items[cntRow].factor = 1;
                                } else if (!cursor.getGuid("CurrencyGUID").equals("00000000-0000-0000-0000-000000000000")) {
                                    items[cntRow].notes = cursor.getStr("CurrencyName");
                                    items[cntRow].guid = cursor.getGuid("CurrencyGUID");
                                    items[cntRow].factor = cursor.getDouble("CurrencyVal");
                                } else {
                                    items[cntRow].notes = "";
                                    items[cntRow].guid = "00000000-0000-0000-0000-000000000000";
                                    items[cntRow].factor = 1;
                                }
                            } else if (!cursor.getGuid("CurrencyGUID").equals("00000000-0000-0000-0000-000000000000")) {
                                items[cntRow].notes = cursor.getStr("CurrencyName");
                                items[cntRow].guid = cursor.getGuid("CurrencyGUID");
                                items[cntRow].factor = cursor.getDouble("CurrencyVal");
                            } else {
                                items[cntRow].notes = "";
                                items[cntRow].guid = "00000000-0000-0000-0000-000000000000";
                                items[cntRow].factor = 1;
                            }
                        }
                        cursor.moveToNext();
                    }
                    i = cntRow;

                    // The third pass matches each child row, ignoring case, to the parent whose
                    // title equals its ParentVatGUID; a child with no matching parent changes
                    // nothing. The scan covers all of items, skips the null slots left for new
                    // records, and does not stop at the first match.
                    String strValVat = "";
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        strValVat = cursor.getGuid("ParentVatGUID");
                        if (!strValVat.equals("00000000-0000-0000-0000-000000000000")) {
                            for (int j = 0; j < items.length; j++) {
                                if (items[j] != null) {
                                    if (!items[j].title.toUpperCase().equals(strValVat.toUpperCase())) {
                                        continue;
                                    }
                                    rowDah = cursor.getDouble("Debit") / cursor.getDouble("CurrencyVal");
                                    rowBedah = cursor.getDouble("Credit") / cursor.getDouble("CurrencyVal");
                                    // When the parent has the zero TaxGUID or a non-zero TaxType,
                                    // the child amount only becomes the parent's discount. A
                                    // credit amount overrides a debit amount when both are
                                    // non-zero.
                                    if (items[j].branchGuid.equals("00000000-0000-0000-0000-000000000000")
                                            || items[j].rank != 0) {
                                        if (rowDah != 0)
                                            items[j].discount = rowDah;
                                        if (rowBedah != 0)
                                            items[j].discount = rowBedah;
                                    } else {
                                        // Otherwise the child amount is added into the parent's
                                        // non-zero debit or credit and stored negated in discount.
                                        // For example, parent debit 100 with child debit 15 gives
                                        // price 115 and discount -15; postEntries later splits
                                        // this back into 100 and 15.
                                        if (items[j].price != 0 && rowDah != 0) {
                                            items[j].price += rowDah;
                                        }
                                        if (items[j].cost != 0 && rowBedah != 0) {
                                            items[j].cost += rowBedah;
                                        }
                                        if (rowDah != 0) items[j].discount = (rowDah * -1);
                                        if (rowBedah != 0) items[j].discount = (rowBedah * -1);
                                    }
                                    // taxRate is derived only when readOnly is set, which bind
                                    // copies from isCalVat.
                                    if (!readOnly)
                                        continue;
                                    // The stored TaxPrice is kept as taxRate only if that
                                    // percentage of the row total (price plus cost) reproduces the
                                    // VAT amount. Both sides are scaled by 100 before isZero
                                    // compares their difference, and any mismatch stores 0. A
                                    // TaxType of 0 negates the rate before the comparison.
                                    rowDah = items[j].discount;
                                    rowBedah = items[j].price + items[j].cost;
                                    valTax = items[j].weight;	//TaxPrice
                                    if (valTax != 0 && rowDah != 0 && rowBedah != 0) {
                                        if (items[j].rank == 0)
                                            valTax *= -1;
                                        rowBedah = MaterialCostCalc.percentAmountSigned(rowBedah, valTax) * 100;
                                        rowDah = rowDah * 100;
                                        double dif = rowBedah - rowDah;
                                        if (!AppContext.isZero(dif))
                                            valTax = 0;
                                        items[j].taxRate = valTax;
                                    }
                                } else
                                    continue;
                            }
                        }
                        cursor.moveToNext();
                    }
                } else {
                    childCount = 0;
                    depthLevel = unitCount;
                    items = new ItemRecord3[unitCount];
                    i = -1;
				}
			}
		} else {
			// On the keep-rows path, the first childCount rows are copied field by field into a
			// temporary array because items is replaced below, then copied back into the new,
			// larger array. Only the listed fields survive; any other field of a kept row is
			// whatever a new ItemRecord3 starts with.
			ItemRecord3[] arrItemRec = new ItemRecord3[this.childCount];
			for (row = 0; row < childCount; row++) {
				arrItemRec[row] = new ItemRecord3();

				arrItemRec[row].title = items[row].title;
				arrItemRec[row].description = items[row].description;
				arrItemRec[row].barcode = items[row].barcode;
				arrItemRec[row].sortOrder = items[row].sortOrder;

				arrItemRec[row].code = items[row].code;
				arrItemRec[row].name = items[row].name;
				arrItemRec[row].unitName = items[row].unitName;
				arrItemRec[row].price = items[row].price;
				arrItemRec[row].cost = items[row].cost;
				arrItemRec[row].discount = items[row].discount;
				arrItemRec[row].taxRate = items[row].taxRate;
				arrItemRec[row].notes = items[row].notes;
				arrItemRec[row].guid = items[row].guid;
				arrItemRec[row].factor = items[row].factor;
				arrItemRec[row].categoryGuid = items[row].categoryGuid;
				arrItemRec[row].imagePath = items[row].imagePath;
				arrItemRec[row].branchGuid = items[row].branchGuid;
				arrItemRec[row].weight = items[row].weight;
				arrItemRec[row].colorCode = items[row].colorCode;
				arrItemRec[row].rank = items[row].rank;
			}
			// Slots past childCount in the old array, such as records appended by an earlier call,
			// are not carried over.
			depthLevel = childCount + unitCount;
			items = new ItemRecord3[depthLevel];
			i = -1;
			for (int savedRow = 0; savedRow < childCount; savedRow++) {
				i++;
				items[i] = new ItemRecord3();
				items[i].title = arrItemRec[savedRow].title;
				items[i].description = arrItemRec[savedRow].description;
				items[i].barcode = arrItemRec[savedRow].barcode;
				items[i].sortOrder = arrItemRec[savedRow].sortOrder;
				items[i].code = arrItemRec[savedRow].code;
				items[i].name = arrItemRec[savedRow].name;
				items[i].unitName = arrItemRec[savedRow].unitName;
				items[i].price = arrItemRec[savedRow].price;
				items[i].cost = arrItemRec[savedRow].cost;
				items[i].discount = arrItemRec[savedRow].discount;
				items[i].taxRate = arrItemRec[savedRow].taxRate;
				items[i].notes = arrItemRec[savedRow].notes;
				items[i].guid = arrItemRec[savedRow].guid;
				items[i].factor = arrItemRec[savedRow].factor;
				items[i].categoryGuid = arrItemRec[savedRow].categoryGuid;
				items[i].imagePath = arrItemRec[savedRow].imagePath;
				items[i].branchGuid = arrItemRec[savedRow].branchGuid;
				items[i].weight = arrItemRec[savedRow].weight;
				items[i].colorCode = arrItemRec[savedRow].colorCode;
				items[i].rank = arrItemRec[savedRow].rank;
			}
		}

		// new records are appended after the loaded rows
		for(int newRow = 0; newRow < unitCount;newRow++){
			i++;
			// newRecords must hold at least unitCount entries. The same objects are stored rather
			// than copies, and each is marked active and numbered from its slot.
			items[i] = newRecords[newRow];
			items[i].sortOrder = i + 1;
			items[i].active = true;
		}
	}
	
	/**
	 * Configures the adapter from the pattern settings and the host, then loads rows by calling
	 * fillRows with unitCount 0, so billItems are not appended. resetFillData clears the selection
	 * and, passed on as fillNewRows, chooses reloading from cursor over keeping the current rows.
	 */
	public final void bind(BillEditActivity bEditActivity, ListView listView, ItemRecord3[] billItems, String accountGUID,
                           String costGUID, String costCode, String billCurrencyGUID, final double billCurrencyValue,
                           PatternSettings patternSettings, boolean sqlMode, boolean resetFillData, boolean dirty) throws Exception{
		// Setting selectedIndex to -1 also empties the range that indexOfGuid scans, so no row
		// counts as matched until selectedIndex is raised again.
		if (resetFillData){selectedPos = -1;selectedIndex = -1;}
		this.dirty = dirty;
		this.sqlMode = sqlMode;
		this.showCodeField = patternSettings.showCode;
		this.showNameField = patternSettings.showName;
		this.showCostField = patternSettings.isCostCenter;
		this.showCurrencyField = patternSettings.isFieldCurrency;
		this.enabledFlag = patternSettings.isFieldNotes;
		this.changedFlag = patternSettings.isCostAccBoth;
		hasChildren = patternSettings.isFieldVatValue;
		hasMoreLevels = patternSettings.isFieldVatRate;
		selectedGuid = patternSettings.defVatAccGuid;
		// readOnly later gates taxRate derivation in fillRows; locked suppresses the counter
		// records in postEntries.
		readOnly = patternSettings.isCalVat;
		locked = patternSettings.locked;
		this.listView = listView;
		// exchangeRate is the bill's rate, used by getRowRate, sumDebit and sumCredit.
		exchangeRate = billCurrencyValue;
		this.host = bEditActivity;
		this.context = bEditActivity;
		
		// getView uses firstIndex and lastIndex as the even- and odd-row backgrounds and
		// pendingPos as the selected-row background; lastIndex starts from the even_row resource
		// color.
		lastIndex = bEditActivity.getResources().getColor(R.color.even_row);
		
		pendingPos = bEditActivity.getResources().getColor(R.color.selected_row);
		// If either pattern color is not -1, both replace the defaults, so the other one is copied
		// as-is even when it is -1.
		if (patternSettings.color2 != -1 || patternSettings.color1 != -1){
			lastIndex = patternSettings.color2;
			firstIndex = patternSettings.color1;
		}
		
		searchText = costCode;
		// Called only after dirty and sqlMode are set, because fillRows reads both.
		this.fillRows(billItems, 0, accountGUID, costGUID, billCurrencyGUID, billCurrencyValue, resetFillData);
		
		// Tapping a row selects it through setSelectedRow.
		if (listView != null)
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> a, View v, int i, long id) {
					setSelectedRow(i);
				}
			});
		// If the host has no list_head view, the call on it throws; the error is logged under
		// DB084 and bind returns normally.
		try {
			LinearLayout listHead = (LinearLayout) bEditActivity.findViewById(R.id.list_head);
			listHead.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					host.hideKeyboard();
				}
			});
		} catch (Exception e){ArbGlobal.addError("DB084", e);}
	}
	
	/**
	 * Builds or reuses a row view; the holder caches the cell views, so later calls skip
	 * findViewById. Cells hidden by the flags are hidden only when a view is first inflated, so
	 * recycled views keep the visibility they got then. Any exception is logged, and the view is
	 * returned as far as it was set up.
	 */
	@Override
	public final View getView(final int i, View convertView, ViewGroup parent) {
		try {
			RowViewHolder holder;
			LayoutInflater inflater = host.getLayoutInflater();
			if (convertView == null) {
				holder = new RowViewHolder();
				convertView = inflater.inflate(R.layout.list_pay_journal, null);

				holder.codeView = convertView.findViewById(R.id.bond_code);
				AppContext.applyTextSize(holder.codeView);

				holder.nameView = convertView.findViewById(R.id.bond_name);
				AppContext.applyTextSize(holder.nameView);
				holder.previousDebitView = convertView.findViewById(R.id.bond_debit);
				AppContext.applyTextSize(holder.previousDebitView);
				holder.previousCreditView = convertView.findViewById(R.id.bond_cost);
				AppContext.applyTextSize(holder.previousCreditView);
				holder.periodDebitView = convertView.findViewById(R.id.bond_discount);
				AppContext.applyTextSize(holder.periodDebitView);
				holder.periodCreditView = convertView.findViewById(R.id.bond_tax);
				AppContext.applyTextSize(holder.periodCreditView);
				holder.lastDebitView = convertView.findViewById(R.id.bond_card);
				AppContext.applyTextSize(holder.lastDebitView);
				holder.lastCreditView = convertView.findViewById(R.id.bond_bank);
				AppContext.applyTextSize(holder.lastCreditView);
				holder.balanceView = convertView.findViewById(R.id.bond_score);
				AppContext.applyTextSize(holder.balanceView);
				holder.iconView = convertView.findViewById(R.id.efCheckImage);
				holder.rowLayout = convertView.findViewById(R.id.list_row_linear_layout);

				holder.iconView.setVisibility(View.VISIBLE);
				if (!showCodeField)
					convertView.findViewById(R.id.entry_code_cell).setVisibility(View.GONE);
				if (!showNameField)
					convertView.findViewById(R.id.entry_name_cell).setVisibility(View.GONE);
				if (!hasChildren)
					convertView.findViewById(R.id.entry_children_cell).setVisibility(View.GONE);
				if (!hasMoreLevels)
					convertView.findViewById(R.id.entry_levels_cell).setVisibility(View.GONE);
				if(!showCostField)
					convertView.findViewById(R.id.entry_cost_cell).setVisibility(View.GONE);
				if(!showCurrencyField)
					convertView.findViewById(R.id.entry_currency_cell).setVisibility(View.GONE);
				if(!enabledFlag)
					convertView.findViewById(R.id.item_dialog_store_row).setVisibility(View.GONE);
				
				convertView.setTag(holder);
			} else
				holder = (RowViewHolder) convertView.getTag();

			ItemRecord3 rec = items[i];
			
			if (rec != null) {
				// The first column shows sortOrder, the row's position number, not the account
				// code.
				holder.codeView.setText(Integer.toString(rec.sortOrder));
				holder.nameView.setText(items[i].getDisplayName());
				// Rows marked active, such as appended new records, use formatDecimalString; the
				// others use formatAmountDigits.
				if(rec.active){
					holder.previousDebitView.setText(AccountUtils.formatDecimalString(items[i].price, false));
					holder.previousCreditView.setText(AccountUtils.formatDecimalString(items[i].cost, false));
					holder.periodDebitView.setText(AccountUtils.formatDecimalString(items[i].discount, false));
					holder.periodCreditView.setText(AccountUtils.formatDecimalString(items[i].taxRate, false));
				} else {
					holder.previousDebitView.setText(AccountUtils.formatAmountDigits(items[i].price, false));
					holder.previousCreditView.setText(AccountUtils.formatAmountDigits(items[i].cost, false));
					holder.periodDebitView.setText(AccountUtils.formatAmountDigits(items[i].discount, false));
					holder.periodCreditView.setText(AccountUtils.formatAmountDigits(items[i].taxRate,false));
				}
				// colorCode holds the row's Notes, notes its currency name and imagePath its cost
				// center name, as filled in by fillRows.
				holder.lastDebitView.setText(items[i].colorCode);
				holder.lastCreditView.setText(items[i].notes);
				holder.balanceView.setText(items[i].imagePath);
				holder.rowLayout.setTag(i);
				// Clicks only set selectedPos without redrawing; the highlight appears on the next
				// getView.
				holder.rowLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						selectedPos = i;
					}
				});
				holder.iconView.setTag(i);
				holder.iconView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						selectedPos = i;
					}
				});
			} else {
				// An empty slot is cleared so a recycled view shows no stale values; its click
				// handlers read the position from the view tag.
				holder.codeView.setText("");
				holder.nameView.setText("");
				holder.previousDebitView.setText("");
				holder.previousCreditView.setText("");
				holder.periodDebitView.setText("");
				holder.periodCreditView.setText("");
				holder.lastCreditView.setText("");
				holder.balanceView.setText("");
				holder.lastDebitView.setText("");
				holder.rowLayout.setTag(i);
				holder.rowLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						selectedPos = (int) v.getTag();
					}
				});
				holder.iconView.setTag(i);
				holder.iconView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						selectedPos = (int) v.getTag();
					}
				});
			}
			
			// Matched rows are red whatever the selection. Otherwise the selected row gets
			// pendingPos and the others alternate, so position 3, for example, gets lastIndex.
			if(indexOfGuid(items[i].title) != -1){
				holder.setRowBackground(Color.RED);
			} else {
				if(selectedPos == i)
					holder.setRowBackground(pendingPos);
				else
					holder.setRowBackground(i % 2 == 0 ? firstIndex : lastIndex);
			}
			
			holder.resetTextColors();
			
		} catch(Exception e){ArbGlobal.addError("Acc531", e);}
		
		return convertView;
	}
	
	@Override
	public final int getCount() {
		// The count is depthLevel, not items.length, so depthLevel must match the array fillRows
		// built.
		return depthLevel;
	}
	
	@Override
	public final Object getItem(int position) {
		// Returns the position itself, boxed, rather than a row record.
		return position;
	}
	
	@Override
	public final long getItemId(int position) {
		return position;
	}
	
	/**
	 * Totals the debits of unmatched rows in bill currency: each price is multiplied by its row
	 * rate and divided by exchangeRate. A row with the zero currency GUID contributes its price
	 * unchanged, such as 50 for price 50. A row with price 100 at factor 3.75 and bill rate 1
	 * contributes 375. On an exception the error is logged and the partial sum is returned.
	 */
	public final double sumDebit() {
		double dOut = 0;
		try{
			for (int i = 0; i < depthLevel; i++) {
				if(indexOfGuid(items[i].title) == -1){
					dOut += ((items[i].price * getRowRate(i)) / exchangeRate);
				}
			}
		} catch (Exception e) {ArbGlobal.addError("Acc006", e);}
		return dOut;
	}
	
	/**
	 * Uses the same conversion as sumDebit, applied to each unmatched row's cost.
	 */
	public final double sumCredit() {
		double dOut = 0;
		try{
			for (int i = 0; i < depthLevel; i++) {
				if(indexOfGuid(items[i].title) == -1){
					dOut += ((items[i].cost * getRowRate(i)) / exchangeRate);
				}
			}
		} catch (Exception e) {ArbGlobal.addError("Acc012", e);}
		return dOut;
	}
		
	/**
	 * Rows stored with the zero currency GUID use the bill's exchangeRate; others use their own
	 * factor.
	 */
	public final double getRowRate(int i){
		return items[i].guid.equals(
				"00000000-0000-0000-0000-000000000000") ?
				exchangeRate : items[i].factor;
	}

	/**
	 * Counts the rows not listed in cachedNames, which are the rows that the sums and the save
	 * methods include.
	 */
	public final int countUnmatched() {
		int i, n = 0;
		try{
			for (i = 0; i < depthLevel; i++) {
				if(indexOfGuid(items[i].title) == -1){
					n++;
				}
			}
		} catch (Exception e) {ArbGlobal.addError("Acc687", e);}
		return n;
	}
	
	/**
	 * Scans cachedNames linearly from 0 through selectedIndex inclusive and returns the first
	 * matching index, or -1 if none matches. With selectedIndex at -1 nothing is scanned. A null
	 * entry throws before any match, so the error is logged and -1 is returned.
	 */
	public final int indexOfGuid(String bondGUID){
		int n = -1;
		try{
			for (int i = 0; i <= selectedIndex; i++) {
				if (cachedNames[i].equals(bondGUID)) {
					n = i;
					break;
				}
			}
		} catch (Exception e) {ArbGlobal.addError("Acc533", e);}
		return n;
	}

	/**
	 * Saves a journal header through saveEntryBond, then builds one record per unmatched row plus,
	 * unless locked, a counter record, and passes them all to saveEntryItems under the header's
	 * GUID. Rows are first collected as JournalLine objects with the VAT split out, then turned
	 * into AccountRecord amounts at the row rate.
	 */
	public  final void postEntries(String entryGUID, String refFirst, String refSecond,
								   String rootAccountGUID, String billCurrencyGUID, String billMainCurrencyGUID,
								   double billCurrencyValue, int billState) throws Exception {
		String financeDocGUID;
		String accountReceivableGUID;
		String rowAccountName, rowCostGUID;
		String accountCostGUID = "00000000-0000-0000-0000-000000000000";
		double debitValue, costValue, balanceValue;
		String rowCurrency = "", rowCurrencyGUID = "00000000-0000-0000-0000-000000000000";
		double rowCurrencyValue = 0;
		
		financeDocGUID = AccountUtils.saveEntryBond(1, rootAccountGUID, refFirst,
		refSecond, "", billMainCurrencyGUID, billCurrencyValue, billState,
		host.settings.isAutoPostingAccounts, AppContext.userGuid, "00000000-0000-0000-0000-000000000000", entryGUID);
        
		ArrayList<JournalLine> arrJournalV = new ArrayList<>();
		for(int i = 0; i < depthLevel; i++){
			if(indexOfGuid(items[i].title) == -1){
				debitValue = items[i].price;
				costValue = items[i].cost;
				balanceValue = items[i].discount;
				// A negative discount marks VAT included in the amount. It is taken off each
				// non-zero side and stored as a positive balance, so price 115 with discount -15
				// gives debit 100 and balance 15.
				if (balanceValue < 0){
					if (debitValue != 0)
						debitValue += balanceValue;
					if (costValue != 0)
						costValue += balanceValue;
					balanceValue *= -1;
				}
                // Rows with the zero title get a fresh GUID written back into items, so a later
                // call posts them under that same GUID.
                if (items[i].title.equals("00000000-0000-0000-0000-000000000000")) {
                    items[i].title = ArbSQLGlobal.newGuid();
                }
				rowCurrencyGUID = items[i].guid;
				// Rows without their own currency are posted in the bill's main currency at the
				// bill rate.
				if (rowCurrencyGUID.equals("00000000-0000-0000-0000-000000000000")) {
					rowCurrencyGUID = billMainCurrencyGUID;
					rowCurrencyValue = billCurrencyValue;
				} else
					rowCurrencyValue = items[i].factor;
				
				JournalLine line = new JournalLine();
				line.guid = "00000000-0000-0000-0000-000000000000";
				line.accountName = "";
				line.firstRef = "";
				line.secondRef = "";
				line.guid = items[i].title;
				line.accountGuid = items[i].unitName;
				line.accountName = items[i].name;
				line.debit = debitValue;
				line.credit = costValue;
				line.balance = balanceValue;
				line.costGuid = items[i].categoryGuid;
				line.currencyGuid = rowCurrencyGUID;
				line.rate = rowCurrencyValue;
				line.firstRef = refFirst;
				line.secondRef = refSecond;
				line.notes = items[i].colorCode;
				arrJournalV.add(line);
			}
		}
		
		// A zero bill rate stops posting before any AccountRecord is built.
		if(billCurrencyValue == 0)
			throw new Exception(AppContext.getLang("Error Tie Main"));
		
		// In business mode, Accounts is queried for rows whose GUID is billCurrencyGUID or, when
		// it is not the zero GUID, selectedGuid. If the billCurrencyGUID account forces a cost
		// center, its CostGUID becomes accountCostGUID for the counter records.
		if (SettingsStore.isBusinessEnabled()) {
			String accountSql = " select GUID, IsForceCostCenter, CostGUID from Accounts  where GUID = '" + billCurrencyGUID + "'";
			if(!selectedGuid.equals("00000000-0000-0000-0000-000000000000"))
				accountSql = accountSql + "or GUID = '" + selectedGuid + "'";
			ArbDbCursor cursorC = AppContext.getDb().rawQuery(accountSql);
			try {
				cursorC.moveToFirst();
				while (!cursorC.isAfterLast()) {
					if (cursorC.getBool("IsForceCostCenter")) {
						if (billCurrencyGUID.equals(cursorC.getGuid("GUID"))) {
							accountCostGUID = cursorC.getGuid("CostGUID");
						}
						if (selectedGuid.equals(cursorC.getGuid("GUID"))) {
							cursorC.getGuid("CostGUID");
						}
					}
					cursorC.moveToNext();
				}
			} catch (Throwable th) {
				if (cursorC != null) {
					cursorC.close();
				}
				throw th;
			}
			cursorC.close();
		}
		
		ArrayList<AccountRecord> records = new ArrayList<>();
		String refGuid;
		for (int b = 0; b < arrJournalV.size(); b++) {
			if (arrJournalV.get(b) == null)
				continue;
			
			if (arrJournalV.get(b).balance < 0) {
				throw new Exception("Error VAT");
			}
			refFirst = arrJournalV.get(b).firstRef;
			refSecond = arrJournalV.get(b).secondRef;
			refGuid = arrJournalV.get(b).guid;
			accountReceivableGUID = arrJournalV.get(b).accountGuid;
			rowAccountName = arrJournalV.get(b).accountName;
			rowCurrencyGUID = arrJournalV.get(b).currencyGuid;
			rowCostGUID = arrJournalV.get(b).costGuid;
			// With changedFlag set, each line's own cost GUID replaces the value from the account
			// query; without it, the queried value applies to every line.
			if (changedFlag)
				accountCostGUID = rowCostGUID;
			debitValue = arrJournalV.get(b).debit;
			costValue = arrJournalV.get(b).credit;
			rowCurrencyValue = arrJournalV.get(b).rate;
			rowCurrency = arrJournalV.get(b).notes;
			balanceValue = arrJournalV.get(b).balance;
			// dActiveVat and dPassiveVat add the VAT balance back onto the non-zero side. The
			// counter record therefore carries the gross amount, while the main record keeps the
			// net debit and credit with the balance separate. For example, debit 100 with balance
			// 15 gives a counter credit of 115.
			double dActiveVat = debitValue;
			double dPassiveVat = costValue;
			
			if (arrJournalV.get(b).balance > 0) {
				if (debitValue != 0)
					dActiveVat = arrJournalV.get(b).balance + debitValue;
				if (costValue != 0)
					dPassiveVat = arrJournalV.get(b).balance + costValue;
			}
			
			AccountRecord rec1 = new AccountRecord();
			rec1.documentGuid = refGuid;
			rec1.parentGuid = accountReceivableGUID;
			rec1.accountName = rowAccountName;
			rec1.costGuid = billCurrencyGUID;
			// All amounts are multiplied by the row rate, so a debit of 100 at rate 3.75 gives
			// 375.
			rec1.debitAmount = debitValue * rowCurrencyValue;
			rec1.creditAmount = costValue * rowCurrencyValue;
			rec1.balance = balanceValue * rowCurrencyValue;
			rec1.debitCurrencyGuid = rowCostGUID;
			rec1.creditCurrencyGuid = rowCurrencyGUID;
			rec1.exchangeRate = rowCurrencyValue;
			rec1.note = rowCurrency;
			rec1.totalText = refFirst;
			rec1.costText = refSecond;
			rec1.branchGuid = selectedGuid;
			
			records.add(rec1);
			
			// counter entry for the same line
			if (!locked) {
				// The counter record swaps sides, crediting the gross debit and debiting the gross
				// credit. It posts to billCurrencyGUID and puts the row's account in costGuid.
				AccountRecord rev1 = new AccountRecord();
				rev1.parentGuid = billCurrencyGUID;
				rev1.costGuid = accountReceivableGUID;
				rev1.debitAmount = dPassiveVat * rowCurrencyValue;
				rev1.creditAmount = dActiveVat * rowCurrencyValue;
				rev1.balance = 0;
				rev1.debitCurrencyGuid = accountCostGUID;
				// A counter record in the main currency, compared ignoring case, keeps the row
				// rate; any other currency is recorded as the main currency at the bill rate.
				if (rowCurrencyGUID.toUpperCase().equals(billMainCurrencyGUID.toUpperCase())) {
					rev1.creditCurrencyGuid = rowCurrencyGUID;
					rev1.exchangeRate = rowCurrencyValue;
				} else {
					rev1.creditCurrencyGuid = billMainCurrencyGUID;
					rev1.exchangeRate = billCurrencyValue;
				}
				rev1.note = rowCurrency;
				rev1.totalText = refFirst;
				rev1.costText = refSecond;
				rev1.branchGuid = selectedGuid;
				
				records.add(rev1);
			}
		}
		
		// Records are saved once, after all are built, so an exception thrown earlier in this call
		// reaches saveEntryItems with nothing.
		AccountUtils.saveEntryItems(host, financeDocGUID, records,
									false, true,
									1);
	}
	
	/**
	 * Saves one record per unmatched row under bondGuid, each with a new GUID, without any VAT
	 * split or counter records.
	 */
	public final void buildEntries(String bondGuid, String billMainCurrencyGUID, double billCurrencyValue,
								   String refFirst, String refSecond) throws Exception {
		ArrayList<AccountRecord> records = new ArrayList<>();
		
		for (int i = 0; i < depthLevel; i++) {
			if (indexOfGuid(items[i].title) == -1) {
				AccountRecord rec = new AccountRecord();
				
				rec.documentGuid = ArbSQLGlobal.newGuid();
				rec.parentGuid = items[i].unitName;
				// With exactly two rows, each record names the other row's account. The test uses
				// depthLevel, so matched rows still count toward the two.
				if (depthLevel == 2) {
					
					if (i == 0)
						rec.costGuid = items[1].unitName;
					else
						rec.costGuid = items[0].unitName;
				} else
					rec.costGuid = "00000000-0000-0000-0000-000000000000";
				// Rows with the zero currency GUID use the bill's rate and main currency; others
				// use their own factor and currency. For example, price 100 at factor 3.75 gives
				// 375.
				if (items[i].guid.equals("00000000-0000-0000-0000-000000000000")) {
					rec.debitAmount = items[i].price * billCurrencyValue;
					rec.creditAmount = items[i].cost * billCurrencyValue;
					rec.creditCurrencyGuid = billMainCurrencyGUID;
					rec.exchangeRate = billCurrencyValue;
				} else {
					rec.debitAmount = items[i].price * items[i].factor;
					rec.creditAmount = items[i].cost * items[i].factor;
					rec.creditCurrencyGuid = items[i].guid;
					rec.exchangeRate = items[i].factor;
				}
				rec.note = items[i].colorCode;
				rec.debitCurrencyGuid = items[i].categoryGuid;
				
				rec.totalText = refFirst;
				rec.costText = refSecond;
				
				records.add(rec);
			}
		}
		AccountUtils.saveEntryItems(host, bondGuid, records,
				false, true,
				1);
	}
	
	/**
	 * With a list view, it scrolls to the row; otherwise it only calls notifyDataSetChanged so
	 * getView redraws the highlight. Errors are logged.
	 */
	public final void setSelectedRow(int position) {
		try{
			selectedPos = position;
			if (listView != null)
				listView.setSelection(position);
			else
				notifyDataSetChanged();
		} catch(Exception e) {ArbGlobal.addError("Acc258", e);}
	}
	
	/**
	 * Works like loadItems, but the base is the absolute difference of price and cost, so price 50
	 * and cost 20 give 30, and the host is not asked to redraw. An error stops the loop and is
	 * logged, leaving the rows after the failing one unchanged.
	 */
	public final void recalculateDiffAmounts() {
		ItemRecord3 rec;
        try {
            for (int r = 0; r < depthLevel; r++) {
                rec = items[r];
                if (indexOfGuid(rec.title) == -1 && (rec.taxRate != 0)) {
                    double dPercent = rec.taxRate;
                    double dScore = Math.abs(rec.price - rec.cost);
                    double perSymbol = 1;

                    if (dPercent < 0) {
                        perSymbol = 0;
                        dPercent *= -1;
                    } else
                        perSymbol = 1;
                    // Equal debit and credit give a zero base and so a zero VAT amount.
                    if (dScore == 0 || dPercent == 0)
                        dScore = 0;
                    else
                        dScore = MaterialCostCalc.applyPercentMargin((int) perSymbol, dScore, dPercent);

                    items[r].discount = dScore;
                }
            }
        } catch (Exception e) {ArbGlobal.addError("Acc012", e);}
	}
	
}
