/*
 * Feeds a ListView from one of four row sources, chosen by the constructor and recorded in
 * viewType: form rows that have a non-zero amount, employee permanence records, balance
 * reconciliation entries for one account, and today's visits for the current user. Each
 * database-backed constructor builds a SQL string, reads the cursor into a row array sized from
 * its row count, and normally registers an ItemClickDispatcher on the list. getCount and getView
 * then switch on viewType. The same int and Object fields carry different roles per mode (count,
 * highlighted position, color), so the field a branch reads must match what its constructor wrote
 * there.
 */
package acc.db.accapp;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

public final class DataListAdapter extends BaseAdapter {
    /**
     * Fixed per constructor: 0 for the FormValues-array constructor, 1 for EmployeePermanence, 2
     * for ReconciliationBalance and 3 for VisitedList. getView sends 3 and any other value to its
     * default branch, and getCount treats 2 and above alike.
     */
    public final int viewType;
    /**
     * Holds the row array in modes 0, 2 and 3 (FormValues, ReconciliationRow, EntryDetails). In
     * mode 1 it holds the EmployeePermanence activity, whose layout inflater getView uses. It
     * stays null in mode 0 when the input array is null.
     */
    public Object items;
    /**
     * Holds the hosting activity in modes 0, 2 and 3, where it is used only for getLayoutInflater.
     * In mode 1 it holds the PermanenceRow array built from the query.
     */
    public Object activity;
    /**
     * Mode 0: the number of kept rows, which getCount returns. Mode 1: the row_plain color painted
     * on odd positions. Modes 2 and 3: the highlighted position, left at -1 so no position
     * matches.
     */
    public int itemCount;
    /**
     * Mode 0: the row_plain color for odd positions. Mode 1: the highlighted position, set to the
     * last row index. Modes 2 and 3: the number of cursor rows, which getCount returns.
     */
    public int stripeColor;
    /**
     * Mode 0: the highlighted position, starting at -1 so none is highlighted. Mode 1: the
     * row_marked color for the highlighted row. Modes 2 and 3: AppContext.getSelectedColor() for
     * the highlighted row.
     */
    public int selectedPosition;
    /**
     * Mode 0: the row_marked color used when a position equals selectedPosition. Mode 1: the
     * number of cursor rows, which getCount returns; it is reset to 0 when loading fails. Modes 2
     * and 3: AppContext.getRowColor() for odd positions.
     */
    public int rowCount;

    /**
     * Keeps only the input rows with at least one non-zero value among amount, price, total,
     * discount, tax, paid and balance, in their original order, and never touches the database.
     * The colors are read last, so a failure while filtering leaves stripeColor and rowCount at
     * their initial values, and the failure is logged under Acc417.
     */
    public DataListAdapter(BaseActivity2 activity, FormValues[] dataRows) {
        super();
        viewType = 0;
        itemCount = 0;
        stripeColor = 0;
        selectedPosition = -1;
        rowCount = -1;
        try {
            // A null input leaves items null, activity unset and itemCount 0, so getCount reports
            // an empty list.
            if (dataRows == null) {
                itemCount = 0;
            } else {
                selectedPosition = -1;
                this.activity = activity;
                itemCount = 0;

                // The first pass only counts qualifying rows so the array below can be sized
                // exactly. The second pass repeats the same seven-field test, and the two tests
                // must stay identical or the stores overrun or leave null slots. Example: rows
                // (all zero), (amount 5), (tax -2) give itemCount 2, since a negative value also
                // counts as non-zero.
                for (int i = 0; i < dataRows.length; i++) {
                    FormValues row = dataRows[i];
                    if (row.amount != 0.0 || row.price != 0.0 || row.total != 0.0 || row.discount != 0.0 || row.tax != 0.0 || row.paid != 0.0 || row.balance != 0.0) {
                        itemCount++;
                    }
                }

                items = new FormValues[itemCount];
                // index starts at -1 and is incremented before each store, so kept rows fill slots
                // 0 through itemCount-1 in input order. In the example above, items becomes
                // [amount-5 row, tax-2 row].
                int index = -1;

                for (int i = 0; i < dataRows.length; i++) {
                    FormValues row = dataRows[i];
                    if (row.amount != 0.0 || row.price != 0.0 || row.total != 0.0 || row.discount != 0.0 || row.tax != 0.0 || row.paid != 0.0 || row.balance != 0.0) {
                        index++;
                        ((FormValues[])items)[index] = row;
                    }
                }

                // Colors come from the activity's Resources. stripeColor paints odd positions and
                // rowCount the selected position in getView mode 0.
                stripeColor = activity.getResources().getColor(R.color.row_plain);
                rowCount = activity.getResources().getColor(R.color.row_marked);
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc417", ex);
        }
    }

    // Sum of all amounts of the rows that are not flagged.
    public double getTotal() {
        double total = 0.0;
        // Treats the first itemCount entries of items as FormValues, which is the layout the
        // FormValues constructor builds. With no kept rows the loop is skipped and 0 is returned.
        try {
            for (int i = 0; i < itemCount; i++) {
                FormValues row = ((FormValues[])items)[i];
                if (!row.flagged) {
                    // Adds the same seven fields whose sum cell9 shows in getView, so the total
                    // equals the sum of the unflagged rows' last column. Example: an unflagged row
                    // with amount 10 and tax 1.5, plus a flagged row with amount 100, gives 11.5.
                    total = row.amount + row.price + row.total + row.discount + row.tax + row.paid + row.balance + total;
                }
            }
        } catch (Exception ex) {
            // A failure mid-loop is logged, and the partial sum reached so far is still returned.
            ArbGlobal.addError("Acc734", ex);
        }
        return total;
    }

    @Override
    public final int getCount() {
        // The count comes from a different field per mode: itemCount for mode 0, rowCount for mode
        // 1, and stripeColor for mode 2 and every other value. These match where each constructor
        // stored its number of rows.
        switch (viewType) {
            case 0:
                return itemCount;
            case 1:
                return rowCount;
            case 2:
                return stripeColor;
            default:
                return stripeColor;
        }
    }

    @Override
    public final Object getItem(int position) {
        // Every branch returns the position itself, autoboxed to Integer, not a row object.
        switch (viewType) {
            case 0:
                return position;
            case 1:
                return position;
            case 2:
                return position;
            default:
                return position;
        }
    }

    @Override
    public final long getItemId(int position) {
        // Ids are plain positions, so the same id refers to whatever row sits at that index after
        // a reload.
        switch (viewType) {
            case 0:
                return position;
            case 1:
                return position;
            case 2:
                return position;
            default:
                return position;
        }
    }

    @Override
    public final View getView(int position, View contentView, ViewGroup parent) {
        // Each branch uses the view-holder pattern. It inflates its row layout and caches the
        // TextViews in a holder only when no view is recycled; otherwise it reuses the holder
        // stored in the tag. It then fills the texts and paints a background. A recycled view must
        // come from the same mode, because the tag is cast to that mode's holder type.
        switch (viewType) {
            case 0: {
                CellColorHolder holder;
                View rowView = contentView;
                FormValues[] dataRows = (FormValues[])items;
                try {
                    LayoutInflater inflater = ((BaseActivity2)activity).getLayoutInflater();

                    if (contentView == null) {
                        holder = new CellColorHolder();
                        rowView = inflater.inflate(R.layout.data_list_adapter_row_view, null);

                        holder.cell1 = (TextView)rowView.findViewById(R.id.cell1);
                        // applyTextSize runs only at inflation, so recycled rows keep the text
                        // size they were created with.
                        AppContext.applyTextSize(holder.cell1);

                        holder.cell2 = (TextView)rowView.findViewById(R.id.cell2);
                        AppContext.applyTextSize(holder.cell2);

                        holder.cell8 = (TextView)rowView.findViewById(R.id.cell8);
                        AppContext.applyTextSize(holder.cell8);

                        holder.cell3 = (TextView)rowView.findViewById(R.id.cell3);
                        AppContext.applyTextSize(holder.cell3);

                        holder.cell4 = (TextView)rowView.findViewById(R.id.cell4);
                        AppContext.applyTextSize(holder.cell4);

                        holder.cell5 = (TextView)rowView.findViewById(R.id.cell5);
                        AppContext.applyTextSize(holder.cell5);

                        holder.cell6 = (TextView)rowView.findViewById(R.id.cell6);
                        AppContext.applyTextSize(holder.cell6);

                        holder.cell7 = (TextView)rowView.findViewById(R.id.cell7);
                        AppContext.applyTextSize(holder.cell7);

                        holder.cell9 = (TextView)rowView.findViewById(R.id.cell9);
                        AppContext.applyTextSize(holder.cell9);

                        // These visibility choices are made only when a row is first inflated, and
                        // a recycled row keeps them. Changing billingMode or the SettingsStore
                        // flags therefore affects only newly inflated rows. billingMode 14 hides
                        // five labels; each flag check below hides one more label when its flag is
                        // false.
                        if (AccountUtils.billingMode == 14) {
                            rowView.findViewById(R.id.labeltext00).setVisibility(View.GONE);
                            rowView.findViewById(R.id.labeltext0).setVisibility(View.GONE);
                            rowView.findViewById(R.id.labeltext2).setVisibility(View.GONE);
                            rowView.findViewById(R.id.labeltext3).setVisibility(View.GONE);
                            rowView.findViewById(R.id.labeltext4).setVisibility(View.GONE);
                        }

                        if (!SettingsStore.isHelpActive) {
                            rowView.findViewById(R.id.labeltext2).setVisibility(View.GONE);
                        }

                        if (!SettingsStore.isReadonly) {
                            rowView.findViewById(R.id.labeltext0).setVisibility(View.GONE);
                        }

                        if (!SettingsStore.isLicensed) {
                            rowView.findViewById(R.id.labeltext00).setVisibility(View.GONE);
                        }

                        rowView.setTag(holder);
                    } else {
                        holder = (CellColorHolder)contentView.getTag();
                    }

                    // position indexes items directly, so it must be below itemCount. A null entry
                    // blanks all nine cells, so a recycled view shows no stale text.
                    FormValues row = dataRows[position];
                    if (row != null) {
                        holder.cell1.setText(row.name);
                        holder.cell2.setText(AccountUtils.formatAmountDigits(dataRows[position].amount, false));
                        holder.cell8.setText(AccountUtils.formatAmountDigits(dataRows[position].discount, false));
                        holder.cell3.setText(AccountUtils.formatAmountDigits(dataRows[position].price, false));
                        holder.cell4.setText(AccountUtils.formatAmountDigits(dataRows[position].total, false));
                        holder.cell5.setText(AccountUtils.formatAmountDigits(dataRows[position].tax, false));
                        holder.cell6.setText(AccountUtils.formatAmountDigits(dataRows[position].paid, false));
                        holder.cell7.setText(AccountUtils.formatAmountDigits(dataRows[position].balance, false));
                        // cell9 shows the sum of the seven amounts, the same sum getTotal
                        // accumulates. Example: amount 10, price 2, tax 1.5 and the rest zero
                        // shows 13.5.
                        holder.cell9.setText(AccountUtils.formatAmountDigits(dataRows[position].amount + dataRows[position].price + dataRows[position].total + dataRows[position].discount + dataRows[position].tax + dataRows[position].paid + dataRows[position].balance, false));
                    } else {
                        holder.cell1.setText("");
                        holder.cell2.setText("");
                        holder.cell8.setText("");
                        holder.cell3.setText("");
                        holder.cell4.setText("");
                        holder.cell5.setText("");
                        holder.cell6.setText("");
                        holder.cell7.setText("");
                        holder.cell9.setText("");
                    }

                    // Background precedence: a flagged row gets the fixed flagged color; otherwise
                    // the selected position gets rowCount; otherwise even positions are white and
                    // odd ones get stripeColor. With selectedPosition at -1, an unflagged row at
                    // position 3 gets stripeColor and one at position 4 gets white.
                    if (dataRows[position] != null && dataRows[position].flagged) {
                        holder.setBackgroundColors(-3803963);
                    } else {
                        if (selectedPosition == position) {
                            holder.setBackgroundColors(rowCount);
                        } else {
                            if (position % 2 == 0) {
                                holder.setBackgroundColors(Color.WHITE);
                            } else {
                                holder.setBackgroundColors(stripeColor);
                            }
                        }
                    }

                    holder.resetTextColors();
                }
                catch (Exception ex) {
                    // A failure is logged under Acc324, and the view as built so far is returned:
                    // either contentView or the freshly inflated row.
                    ArbGlobal.addError("Acc324", ex);
                }

                return rowView;
            }
            case 1: {
                SixColumnHighlighter holder;
                View rowView = contentView;
                // In mode 1, activity and items swap roles compared with the other modes: activity
                // holds the PermanenceRow array, and items holds the EmployeePermanence that
                // supplies the inflater.
                PermanenceRow[] dataRows = (PermanenceRow[])activity;
                try {
                    LayoutInflater inflater = ((EmployeePermanence)items).getLayoutInflater();

                    if (contentView == null) {
                        holder = new SixColumnHighlighter();

                        rowView = inflater.inflate(R.layout.data_list_adapter_row_view_2, null);

                        holder.label1 = (TextView)rowView.findViewById(R.id.number);
                        holder.label2 = (TextView)rowView.findViewById(R.id.name);
                        holder.label3 = (TextView)rowView.findViewById(R.id.date);
                        holder.label4 = (TextView)rowView.findViewById(R.id.user);
                        holder.label5 = (TextView)rowView.findViewById(R.id.day);
                        holder.label6 = (TextView)rowView.findViewById(R.id.address);

                        AppContext.applyTextSize(holder.label1);
                        AppContext.applyTextSize(holder.label2);
                        AppContext.applyTextSize(holder.label3);
                        AppContext.applyTextSize(holder.label4);
                        AppContext.applyTextSize(holder.label5);
                        AppContext.applyTextSize(holder.label6);

                        rowView.setTag(holder);
                    } else {
                        holder = (SixColumnHighlighter)contentView.getTag();
                    }

                    PermanenceRow row = dataRows[position];
                    if (row != null) {
                        holder.label1.setText(row.number);
                        holder.label2.setText(dataRows[position].name);
                        holder.label3.setText(dataRows[position].date);
                        holder.label4.setText(dataRows[position].dateTime);
                        holder.label5.setText(dataRows[position].weekday);
                        holder.label6.setText(dataRows[position].typeName);
                    } else {
                        holder.label1.setText("");
                        holder.label2.setText("");
                        holder.label3.setText("");
                        holder.label4.setText("");
                        holder.label5.setText("");
                        holder.label6.setText("");
                    }

                    // Here stripeColor holds the last row's index, so only the final row gets the
                    // selectedPosition color (row_marked). Other odd positions get itemCount
                    // (row_plain), and even ones get white. With 5 rows, position 4 is highlighted
                    // even though it is even.
                    if (stripeColor == position) {
                        holder.setRowBackground(selectedPosition);
                    } else {
                        if (position % 2 == 0) {
                            holder.setRowBackground(Color.WHITE);
                        } else {
                            holder.setRowBackground(itemCount);
                        }
                    }

                    // All six labels are set to black on every bind, after the background is
                    // chosen.
                    holder.label1.setTextColor(Color.BLACK);
                    holder.label2.setTextColor(Color.BLACK);
                    holder.label3.setTextColor(Color.BLACK);
                    holder.label4.setTextColor(Color.BLACK);
                    holder.label5.setTextColor(Color.BLACK);
                    holder.label6.setTextColor(Color.BLACK);
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc308", ex);
                }

                return rowView;
            }
            case 2: {
                TextCellGroup holder;
                View rowView = contentView;
                // Mode 2 keeps the usual roles: items is the ReconciliationRow array, and activity
                // is the ReconciliationBalance that supplies the inflater.
                ReconciliationRow[] dataRows = (ReconciliationRow[])items;
                try {
                    LayoutInflater inflater = ((ReconciliationBalance)activity).getLayoutInflater();

                    if (contentView == null) {
                        holder = new TextCellGroup();

                        rowView = inflater.inflate(R.layout.data_list_adapter_row_view_3, null);

                        holder.labelA = (TextView)rowView.findViewById(R.id.textNumber);
                        AppContext.applyTextSize(holder.labelA);

                        holder.labelB = (TextView)rowView.findViewById(R.id.name);
                        AppContext.applyTextSize(holder.labelB);

                        holder.labelC = (TextView)rowView.findViewById(R.id.date);
                        AppContext.applyTextSize(holder.labelC);

                        holder.labelD = (TextView)rowView.findViewById(R.id.start);
                        AppContext.applyTextSize(holder.labelD);

                        holder.labelE = (TextView)rowView.findViewById(R.id.deposit);
                        AppContext.applyTextSize(holder.labelE);

                        holder.labelF = (TextView)rowView.findViewById(R.id.credits);
                        AppContext.applyTextSize(holder.labelF);

                        holder.labelG = (TextView)rowView.findViewById(R.id.title);
                        AppContext.applyTextSize(holder.labelG);

                        holder.labelH = (TextView)rowView.findViewById(R.id.cell1);
                        AppContext.applyTextSize(holder.labelH);

                        rowView.setTag(holder);
                    } else {
                        holder = (TextCellGroup)contentView.getTag();
                    }

                    ReconciliationRow row = dataRows[position];
                    if (row != null) {
                        holder.labelA.setText(Integer.toString(row.number));
                        // With isShowPrices set, the name cell is prefixed by the account code and
                        // "- ". For example, code 101 and name Cash give "101- Cash".
                        if (SettingsStore.isShowPrices) {
                            holder.labelB.setText(dataRows[position].accountCode + "- " + dataRows[position].accountName);
                        } else {
                            holder.labelB.setText(dataRows[position].accountName);
                        }

                        holder.labelC.setText(dataRows[position].date);
                        holder.labelD.setText(AccountUtils.formatAmountDigits(dataRows[position].debit, false));
                        holder.labelE.setText(AccountUtils.formatAmountDigits(dataRows[position].credit, false));
                        // labelF shows debit minus credit for this single entry, not a running
                        // balance. Debit 100 and credit 40 give 60; debit 0 and credit 40 give
                        // -40.
                        holder.labelF.setText(AccountUtils.formatAmountDigits(dataRows[position].debit - dataRows[position].credit, false));

                        holder.labelG.setText(dataRows[position].notes);
                        holder.labelH.setText(dataRows[position].userName);
                        // The text tint depends on which side is filled. Any non-zero debit gives
                        // the fixed debit color, even when credit is also set. A credit-only entry
                        // stays black, and an entry with both at zero is red.
                        if (dataRows[position].debit != 0.0) {
                            holder.tintText(-16738752);
                        } else {
                            if (dataRows[position].credit != 0.0) {
                                holder.tintText(Color.BLACK);
                            } else {
                                holder.tintText(Color.RED);
                            }
                        }

                        // itemCount is -1 in this mode, so this highlight fires only if that
                        // public field is changed elsewhere. Odd positions get rowCount and return
                        // early, while even positions fall through to the white background below.
                        if (itemCount == position) {
                            holder.tintBackground(selectedPosition);
                            return rowView;
                        }
                        if (position % 2 != 0) {
                            holder.tintBackground(rowCount);
                            return rowView;
                        }

                    } else {
                        holder.labelA.setText("");
                        holder.labelB.setText("");
                        holder.labelC.setText("");
                        holder.labelD.setText("");
                        holder.labelE.setText("");
                        holder.labelF.setText("");
                        holder.labelG.setText("");
                        holder.labelH.setText("");
                        // A null row blanks all eight labels, resets the tint to black, and then
                        // also gets the white background.
                        holder.tintText(Color.BLACK);
                    }

                    holder.tintBackground(Color.WHITE);
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc980", ex);
                }

                return rowView;
            }
            default: {
                TriViewHighlighter holder;
                View rowView = contentView;
                // Mode 3, and any other viewType value, binds EntryDetails rows from the visits
                // query: account name, Addy name and notes.
                EntryDetails[] dataRows = (EntryDetails[])items;

                try {
                    LayoutInflater inflater = ((VisitedList)activity).getLayoutInflater();
                    if (contentView == null) {
                        holder = new TriViewHighlighter();

                        rowView = inflater.inflate(R.layout.data_list_adapter_row_view_4, null);

                        holder.firstView = (TextView)rowView.findViewById(R.id.accountname);
                        AppContext.applyTextSize(holder.firstView);

                        holder.secondView = (TextView)rowView.findViewById(R.id.addyname);
                        AppContext.applyTextSize(holder.secondView);

                        holder.thirdView = (TextView)rowView.findViewById(R.id.title);
                        AppContext.applyTextSize(holder.thirdView);

                        LinearLayout layout1 = (LinearLayout)rowView.findViewById(R.id.row1);
                        LinearLayout layout2 = (LinearLayout)rowView.findViewById(R.id.row2);
                        LinearLayout layout3 = (LinearLayout)rowView.findViewById(R.id.row3);

                        rowView.setTag(holder);
                    } else {
                        holder = (TriViewHighlighter)contentView.getTag();
                    }

                    EntryDetails entry = dataRows[position];
                    if (entry != null) {
                        holder.firstView.setText(entry.name);
                        holder.secondView.setText(dataRows[position].accountType);
                        holder.thirdView.setText(dataRows[position].notes);
                        holder.firstView.setTextColor(Color.BLACK);
                        holder.secondView.setTextColor(Color.BLACK);
                        holder.thirdView.setTextColor(Color.BLACK);

                        // Background precedence: an IsConform visit gets the fixed active color;
                        // then the highlighted position (itemCount, -1 by default) gets
                        // selectedPosition; then odd positions get rowCount. Each of these returns
                        // early, which leaves even positions and null entries to the white
                        // background below.
                        if (dataRows[position].active) {
                            holder.applyBackground(-345692);
                            return rowView;
                        }
                        if (itemCount == position) {
                            holder.applyBackground(selectedPosition);
                            return rowView;
                        }
                        if (position % 2 != 0) {
                            holder.applyBackground(rowCount);
                            return rowView;
                        }
                    } else {
                        holder.firstView.setText("");
                        holder.secondView.setText("");
                        holder.thirdView.setText("");
                        holder.firstView.setTextColor(Color.BLACK);
                        holder.secondView.setTextColor(Color.BLACK);
                        holder.thirdView.setTextColor(Color.BLACK);
                    }

                    holder.applyBackground(Color.WHITE);
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc977", ex);
                }
                return rowView;
            }
        }
    }

    // Doubles single quotes so a value can sit inside a SQL string literal.
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Loads permanence records for the EmployeePermanence screen into a PermanenceRow array.
     * guidParam is compared against Permanences.Date in the plain query and is passed as the
     * procedure's first argument. The colors and the loaded count land in itemCount,
     * selectedPosition and rowCount. stripeColor is set last, to the final row index.
     */
    public DataListAdapter(EmployeePermanence activity, ListView listViewParam, String guidParam) {
        super();
        viewType = 1;
        itemCount = 0;
        stripeColor = -1;
        selectedPosition = -1;
        rowCount = 0;

        this.items = activity;

        try {
            String selectQuery;
            // With stored procedures, proPermanences runs with thirteen positional arguments:
            // guidParam, today's date, fixed GUID literals, a bit from isPrintReceiptOn,
            // typeMoveHR, four localized labels and two zeros. Their order must match the
            // procedure's parameter list. Otherwise, a plain select joins Permanences to
            // Employees.
            if (SettingsStore.usesProcedures()) {
                selectQuery = " execute proPermanences '" + escapeSql(guidParam) + "'";
                selectQuery += ", " + SqlLiterals.quoteString(AppContext.getDateNow());
                selectQuery += ", " + SqlLiterals.quoteGuid("00000000-0000-0000-0000-000000000000");
                selectQuery += ", " + SqlLiterals.toSqlBit(SettingsStore.isPrintReceiptOn);
                selectQuery += ", " + 0;
                selectQuery += ", " + Integer.toString(AccountSelection.typeMoveHR);
                selectQuery += ", " + SqlLiterals.quoteGuid("00000000-0000-0000-0000-000000000000");
                selectQuery += ", " + SqlLiterals.quoteGuid("00000000-0000-0000-0000-000000000000");
                selectQuery += ", " + SqlLiterals.quoteSqlString(AppContext.getLang(R.string.attendance_late));
                selectQuery += ", " + SqlLiterals.quoteSqlString(AppContext.getLang(R.string.attendance_present));
                selectQuery += ", " + SqlLiterals.quoteSqlString(AppContext.getLang(R.string.attendance_overtime));
                selectQuery += ", " + SqlLiterals.quoteSqlString(AppContext.getLang(R.string.attendance_left));
                selectQuery += ", " + Integer.toString(0);
            } else {
                // The plain select returns '' as TypeName, so the loop below reads the same
                // columns from either query form. It keeps rows whose Date is on or after
                // guidParam, ordered by DateTime.
                selectQuery = " select Permanences.GUID, Permanences.Date, Permanences.DateTime, Employees." + AppContext.getNameField() + " as Name, '' as TypeName from Permanences ";
                selectQuery += " inner join Employees on Employees.GUID = EmployeeGUID ";
                selectQuery += " where Permanences.Date >= '" + escapeSql(guidParam) + "'";
                selectQuery += " order by Permanences.DateTime ";
            }

            int dataIndex = -1;

            // The colors are read before the query runs, so they are set even when the query
            // fails.
            itemCount = activity.getResources().getColor(R.color.row_plain);
            selectedPosition = activity.getResources().getColor(R.color.row_marked);

            ArbDbCursor cursor = null;

            try {
                cursor = AppContext.getDb().rawQuery(selectQuery);
                // The array is sized from getCountRow before iterating. dataIndex starts at -1 and
                // is incremented before each store, so rows fill slots 0 to rowCount-1 in query
                // order.
                rowCount = cursor.getCountRow();
                this.activity = new PermanenceRow[rowCount];
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    dataIndex++;
                    PermanenceRow[] rows = (PermanenceRow[])this.activity;
                    rows[dataIndex] = new PermanenceRow();
                    rows[dataIndex].number = "";
                    rows[dataIndex].guid = "";
                    rows[dataIndex].name = "";
                    rows[dataIndex].date = "";
                    rows[dataIndex].dateTime = "";
                    rows[dataIndex].weekday = "";
                    rows[dataIndex].typeName = "";

                    // number is the 1-based display position as text, for example "1" for the
                    // first row, not a database value.
                    rows[dataIndex].number = Integer.toString(dataIndex + 1);

                    rows[dataIndex].guid = cursor.getGuid("GUID");
                    rows[dataIndex].name = cursor.getStr("Name");
                    rows[dataIndex].date = AccountUtils.truncateToDate(cursor.getDate("Date"));
                    rows[dataIndex].dateTime = AccountUtils.extractTime(cursor.getDateTime("DateTime"));
                    rows[dataIndex].weekday = AppContext.getLang(AccountUtils.getWeekdayName(cursor.getDate("Date")));
                    rows[dataIndex].typeName = cursor.getStr("TypeName");

                    cursor.moveToNext();
                }
            } finally {
                // The cursor is closed on both success and failure; any exception still reaches
                // the outer catch after closing.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        catch (Exception ex) {
            ArbGlobal.addError("Acc090", ex);
            // Any failure in building or running the query is logged, and rowCount is forced to 0,
            // so getCount reports an empty list even if the array was partly filled.
            rowCount = 0;
        }

        // This runs after the try, so it also runs on failure. 5 loaded rows give stripeColor 4,
        // which highlights the last row in getView; 0 rows give -1, which no position matches.
        stripeColor = rowCount - 1;
        // Registered outside the try, so the list gets its click dispatcher even when loading
        // failed.
        listViewParam.setOnItemClickListener(new ItemClickDispatcher(this, 13));
    }

    /**
     * Loads the balance reconciliation entries of the account whose GUID is guidParam, ordered by
     * date, into a ReconciliationRow array kept in items. stripeColor gets the row count, and
     * selectedPosition and rowCount get the selected and row colors from AppContext.
     */
    public DataListAdapter(ReconciliationBalance activity, ListView listViewParam, String guidParam) {
        super();
        viewType = 2;
        stripeColor = 0;
        selectedPosition = -1;
        rowCount = 0;
        try {
            // itemCount serves as the highlighted position here; -1 matches no row, so no entry is
            // highlighted by default.
            itemCount = -1;
            int dataIndex = -1;
            this.activity = activity;
            selectedPosition = AppContext.getSelectedColor();
            rowCount = AppContext.getRowColor();

            String selectQuery = " select BalanceReconciliation.GUID, BalanceReconciliation.Date, BalanceReconciliation.Debit, BalanceReconciliation.Credit, BalanceReconciliation.Notes,  ";
            selectQuery += "BalanceReconciliation.AccountGUID, BalanceReconciliation.UserGUID, Accounts.Code as AccountCode, Users.Code as UserCode, Accounts." + AppContext.getNameField() + " as AccountName, ";
            selectQuery += "Users." + AppContext.getNameField() + " as UserName from BalanceReconciliation ";

            // Both joins are inner joins, so an entry whose account or user row is missing is left
            // out of the list.
            selectQuery += " inner join Accounts on Accounts.GUID = BalanceReconciliation.AccountGUID ";
            selectQuery += " inner join Users on Users.GUID = BalanceReconciliation.UserGUID ";

            selectQuery += " where BalanceReconciliation.AccountGUID = '" + escapeSql(guidParam) + "'";
            selectQuery += " order by BalanceReconciliation.Date";
            ArbDbCursor cursor = null;

            try {
                cursor = AppContext.getDb().rawQuery(selectQuery);

                // This is the count getCount returns for this mode; if the query fails before this
                // point, it stays 0.
                stripeColor = cursor.getCountRow();
                items = new ReconciliationRow[stripeColor];
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    dataIndex++;

                    ReconciliationRow[] rows = (ReconciliationRow[])items;
                    rows[dataIndex] = new ReconciliationRow();

                    rows[dataIndex].number = 0;
                    rows[dataIndex].guid = "00000000-0000-0000-0000-000000000000";
                    rows[dataIndex].accountName = "";
                    rows[dataIndex].accountCode = "";
                    rows[dataIndex].date = "";
                    rows[dataIndex].debit = 0.0;
                    rows[dataIndex].credit = 0.0;
                    rows[dataIndex].notes = "";
                    rows[dataIndex].userName = "";

                    ((ReconciliationRow[])items)[dataIndex].number = dataIndex + 1;

                    ((ReconciliationRow[])items)[dataIndex].guid = cursor.getGuid("GUID");
                    cursor.getGuid("AccountGUID");
                    ((ReconciliationRow[])items)[dataIndex].accountCode = cursor.getStr("AccountCode");
                    ((ReconciliationRow[])items)[dataIndex].accountName = cursor.getStr("AccountName");
                    ((ReconciliationRow[])items)[dataIndex].date = cursor.getDate("Date");
                    ((ReconciliationRow[])items)[dataIndex].debit = cursor.getDouble("Debit");
                    ((ReconciliationRow[])items)[dataIndex].credit = cursor.getDouble("Credit");
                    ((ReconciliationRow[])items)[dataIndex].notes = cursor.getStr("Notes");
                    ((ReconciliationRow[])items)[dataIndex].userName = cursor.getStr("UserName");
                    cursor.moveToNext();
                }

                ArbGlobal.addMes("rowCount: " + Integer.toString(stripeColor));
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            // Registered inside the try, so a failed load leaves the list without this click
            // dispatcher.
            listViewParam.setOnItemClickListener(new ItemClickDispatcher(this, 17));
        } catch (Exception ex) {
            ArbGlobal.addError("Acc808", ex);
        }
    }

    /**
     * Loads today's visits for the current user (AppContext.userGuid and AppContext.getDateNow()),
     * ordered by visit number, into an EntryDetails array in items. stripeColor gets the count,
     * and the colors come from AppContext as in the reconciliation constructor.
     */
    public DataListAdapter(VisitedList activity, ListView listViewParam) {
        super();
        viewType = 3;
        stripeColor = 0;
        selectedPosition = -1;
        rowCount = 0;
        // Declared before the try so the catch can log the query text along with the error.
        String selectQuery = "";
        try {
            int index = -1;
            itemCount = -1;
            this.activity = activity;
            selectedPosition = AppContext.getSelectedColor();
            rowCount = AppContext.getRowColor();
            selectQuery = " select VisitsList.GUID, Customers.GUID as CustomerGUID, Accounts.GUID as AccountGUID, Accounts.Code as AccountCode, Accounts." +
                    AppContext.getNameField() + " as AccountName, Addy." + AppContext.getNameField() + " as AddyName, VisitsList.Notes, VisitsList.IsConform from VisitsList ";

            selectQuery += " inner join Customers on Customers.GUID = VisitsList.CustomerGUID ";
            selectQuery += "inner join Accounts on Accounts.GUID = Customers.AccountGUID ";
            // Addy is left-joined, so a customer without an Addy row still appears. Customers and
            // Accounts are inner-joined, so visits lacking either are dropped.
            selectQuery += "left join Addy on Addy.GUID = Customers.AddyGUID ";
            selectQuery += "where VisitsList.UserGUID = '" + AppContext.userGuid + "' ";
            selectQuery += "and VisitsList.Date = '" + AppContext.getDateNow() + "'";
            selectQuery += " order by VisitsList.Number ";

            ArbDbCursor cursor = null;

            try {
                cursor = AppContext.getDb().rawQuery(selectQuery);
                stripeColor = cursor.getCountRow();
                items = new EntryDetails[stripeColor];
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    index++;
                    EntryDetails[] rows = (EntryDetails[])items;
                    rows[index] = new EntryDetails();

                    // After these defaults, code receives the visit GUID, latinName the customer
                    // GUID, name the account name, accountType the Addy name, and active the
                    // IsConform flag. getView shows name, accountType and notes.
                    rows[index].code = "";
                    rows[index].name = "";
                    rows[index].latinName = "";
                    rows[index].accountType = "";
                    rows[index].notes = "";
                    rows[index].active = false;

                    ((EntryDetails[])items)[index].code = cursor.getGuid("GUID");
                    ((EntryDetails[])items)[index].latinName = cursor.getGuid("CustomerGUID");
                    ((EntryDetails[])items)[index].name = cursor.getStr("AccountName");
                    ((EntryDetails[])items)[index].accountType = cursor.getStr("AddyName");
                    ((EntryDetails[])items)[index].notes = cursor.getStr("Notes");
                    ((EntryDetails[])items)[index].active = cursor.getBool("IsConform");
                    cursor.moveToNext();
                }

                ArbGlobal.addMes("rowCount: " + Integer.toString(stripeColor));
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            // As in the reconciliation constructor, this is registered only when the load
            // succeeds.
            listViewParam.setOnItemClickListener(new ItemClickDispatcher(this, 19));
        } catch (Exception ex) {
            ArbGlobal.addError("Acc1169", ex, selectQuery);
        }
    }
}
