/*
 * Lists the posted, non-recycled entry-bond lines for one account in a ListView and writes edits
 * back as bonds. The constructor works in a fixed order. It collects each matching bond and its
 * line counts into a null-terminated array. It adds an opening-balance row from bonds dated before
 * the given date, then loads the other-account lines of each bond, and finally appends the records
 * the caller passed in. depthLevel, shared with the base class, bounds every later loop. A hit in
 * searchGuid marks a row for deletion: the totals skip it, getView paints it red and
 * saveEntryBonds deletes its bond.
 */
package acc.db.accapp;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbGlobal;

import java.util.ArrayList;

/**
 * Lists the posted entry-bond lines that touch one account, showing the other side of each bond,
 * with an optional opening-balance row first and any new items passed in appended at the end.
 */
public final class BondEntryAdapter extends AccountEditAdapter {
    /**
     * GUID of the account the list is built for; saveEntryBonds puts it on the opposite side of
     * every line it writes.
     */
    public final String accountGuid;

    /**
     * Owning screen: it supplies resources, the inflater and updateTotals, and its deleteFinal
     * flag picks which delete call is used.
     */
    public final MovementFund fund;

    public BondEntryAdapter(MovementFund fund, ListView prtListView,
                            ItemRecord3[] pumpsTags, int pumpsCount, String account_guid, String date,
                            boolean resetSelection, boolean isrange, boolean showActions, boolean useCostCenter) {
        // Index of the last filled slot in items. It stays -1 when no opening row is added, so the
        // first record written then lands at index 0.
        int i = -1;

        // The shared selection is cleared only when asked; otherwise the previous selection
        // carries over to the rebuilt list.
        if (resetSelection) {
            selectedPos = selectedIndex = -1;
        }

        this.showActions = showActions;
        this.useCostCenter = useCostCenter;
        accountGuid = account_guid;
        listView = prtListView;
        this.fund = fund;
        context = fund;

        // colorPlain paints odd rows and pending paints the selected row in getView.
        colorPlain = fund.getResources().getColor(R.color.row_plain);
        pending = fund.getResources().getColor(R.color.row_marked);

        // Fixed capacity: the opening row, all bond lines and the appended items together must fit
        // in 5000 slots, or an ArrayIndexOutOfBoundsException is caught below and the list stops
        // short.
        items = new ItemRecord3[5000];

        // One entry per matching bond: label holds the bond GUID, first the number of its lines on
        // this account, and second the number on other accounts. A null entry ends the list.
        PairHolder[] times = new PairHolder[5000];
        ArbDbCursor dbResult = null;

        try {
            int count = -1;

            try {
                // Groups this account's lines by bond, so a bond with two lines on the account
                // gives one row with Num 2; ordering by Number fixes the order the bonds are shown
                // in.
                String query = " select EntryBonds.GUID, EntryBonds.Number, count(*) as Num from EntryBonds " +
                        " inner join EntryBondsItems on EntryBonds.GUID = EntryBondsItems.ParentGUID " +
                        " where AccountGUID = '" + sqlText(account_guid) + "' and (EntryBonds.IsRecycleBin = 0) and (EntryBonds.IsPosted = 1)  ";

                // With isrange every bond dated on or after date is listed; otherwise only bonds
                // dated exactly date.
                if (isrange) {
                    query += " and EntryBonds.Date >= '" + sqlText(date) + "'";
                } else {
                    query += " and EntryBonds.Date = '" + sqlText(date) + "'";
                }

                query += " group by EntryBonds.GUID, EntryBonds.Number order by EntryBonds.Number ";
                dbResult = AppContext.getDb().rawQuery(query);

                for (dbResult.moveToFirst(); !dbResult.isAfterLast(); dbResult.moveToNext()) {
                    // count starts at -1 and is raised before use, so the first bond goes to slot
                    // 0.
                    count++;
                    PairHolder time = new PairHolder();
                    time.label = "";
                    time.first = 0;
                    time.second = 0;
                    times[count] = time;

                    times[count].label = dbResult.getGuid("GUID");
                    times[count].first = dbResult.getInt("Num");
                    String find = " AccountGUID <> '" + sqlText(account_guid) + "' and ParentGUID = '" + sqlText(times[count].label) + "' ";
                    // Counts this bond's lines whose account differs from this one; together with
                    // Num it decides below whether the bond is editable.
                    times[count].second = AppContext.getDb().getCount("EntryBondsItems", find);
                }

                // Terminates the list for the loop below. With no bonds count is still -1, so slot
                // 0 becomes null and that loop runs zero times.
                times[count + 1] = null;
            } finally {
                if (dbResult != null) {
                    dbResult.close();
                }
            }

            // opening balance row
            try {
                // Net debit minus credit of this account over posted bonds dated strictly before
                // date. As an aggregate without group by, the query yields a single row.
                String query = " select sum(EntryBondsItems.Debit - EntryBondsItems.Credit) as Amount from EntryBonds " +
                        " inner join EntryBondsItems on EntryBonds.GUID = EntryBondsItems.ParentGUID " +
                        " where AccountGUID = '" + sqlText(account_guid) + "' " +
                        " and (EntryBonds.IsRecycleBin = 0) and (EntryBonds.IsPosted = 1) " +
                        " and EntryBonds.Date < '" + sqlText(date) + "' ";

                dbResult = AppContext.getDb().rawQuery(query);

                dbResult.moveToFirst();
                if (!dbResult.isAfterLast()) {
                    double val = dbResult.getDouble("Amount");
                    double debit = 0;
                    double credit = 0;

                    // A non-negative net goes to the credit column and a negative one, sign
                    // flipped, to debit. For example debit 300 and credit 100 give a net of 200,
                    // shown as credit 200 and debit 0.
                    if (val >= 0) {
                        credit = val;
                    } else {
                        debit = val*-1;
                    }

                    i = 0;

                    items[i] = new ItemRecord3();
                    items[i].sortOrder = 1;
                    // This row carries the zero GUID in place of bond, line and account GUIDs;
                    // being inactive, it gets no click handler in getView.
                    items[i].barcode = "00000000-0000-0000-0000-000000000000";
                    items[i].description = "00000000-0000-0000-0000-000000000000";
                    items[i].unitName = "00000000-0000-0000-0000-000000000000";
                    items[i].name = AppContext.getLang(R.string.previous_balance);
                    items[i].price = debit;
                    items[i].cost = credit;
                    items[i].active = false;
                }
            } finally {
                if (dbResult != null) {
                    dbResult.close();
                }
            }

            for(int k = 0; times[k] != null; k++) {
                // Loads only the lines of bond times[k] whose account differs from this one, with
                // the account code, the name column chosen by getNameField and an optional cost
                // center. The left join with Coalesce gives empty strings when a line has no cost
                // center.
                String query = " select EntryBondsItems.GUID as GUID, Accounts.GUID as AccGUID, Accounts.Code, Accounts." + AppContext.getNameField() + " as Name, " +
                        "EntryBondsItems.Debit, EntryBondsItems.Credit, EntryBondsItems.Notes as Notes " +
                        " , EntryBondsItems.CostGUID " +
                        ", Coalesce(Cost.Code, '') as CostCode, Coalesce(Cost." + AppContext.getNameField() + ", '') as CostName  " +
                        "from EntryBondsItems " +
                        " inner join Accounts on Accounts.GUID = AccountGUID " +
                        " left join Cost on Cost.GUID = EntryBondsItems.CostGUID "+
                        " where AccountGUID <> '" + sqlText(account_guid) + "' and EntryBondsItems.ParentGUID = '" + sqlText(times[k].label) + "' ";

                dbResult = AppContext.getDb().rawQuery(query);

                try {
                    for (dbResult.moveToFirst(); !dbResult.isAfterLast(); dbResult.moveToNext()) {
                        // Bond lines follow the opening row. With that row present, the first line
                        // gets index 1 and sortOrder 2; without it, index 0 and sortOrder 1.
                        i++;
                        items[i] = new ItemRecord3();
                        items[i].sortOrder = i + 1;
                        // barcode holds the bond GUID, description the line GUID, unitName the
                        // other account, price and cost the debit and credit, colorCode the notes,
                        // and categoryGuid and imagePath the cost-center GUID and name.
                        items[i].barcode = times[k].label;
                        items[i].description = dbResult.getGuid("GUID");

                        items[i].unitName = dbResult.getGuid("AccGUID");
                        items[i].code = dbResult.getStr("Code");
                        items[i].name = dbResult.getStr("Name");
                        items[i].price = dbResult.getDouble("Debit");
                        items[i].cost = dbResult.getDouble("Credit");
                        items[i].colorCode = dbResult.getStr("Notes");
                        dbResult.getStr("CostCode");
                        items[i].categoryGuid = dbResult.getGuid("CostGUID");
                        items[i].imagePath = dbResult.getStr("CostName");

                        // items belonging to bills, POS exports or split entries are read-only
                        if (AppContext.getDb().getCount("Bills", "EntryGUID = '" + sqlText(items[i].barcode) + "'") > 0) {
                            items[i].active = false;
                        } else {
                            if (AppContext.getDb().getCount("PosBonds", "ExportGUID = '" + sqlText(items[i].barcode) + "'") > 0) {
                                items[i].active = false;
                            } else {
                                // A bond stays editable only when it has exactly one line on this
                                // account and one on other accounts. first 1 with second 1 leaves
                                // active unchanged; first 1 with second 2, or first 2 with any
                                // second, replaces the name and locks the row.
                                if (times[k].first != 1 || times[k].first != times[k].second) {
                                    items[i].name = AppContext.getLang(R.string.bond_not_editable);
                                    items[i].active = false;
                                }
                            }
                        }
                    }
                } finally {
                    if (dbResult != null) {
                        dbResult.close();
                    }
                }
            }

            // New items are the same objects the caller passed in, so setting sortOrder and isNew
            // here changes the caller's array.
            for(int k = 0; k < pumpsCount; k++) {
                // Appended after every bond line, so their sortOrder continues the numbering;
                // isNew makes saveEntryBonds create a fresh bond for each.
                i++;
                items[i] = pumpsTags[k];
                items[i].sortOrder = i + 1;
                items[i].isNew = true;
            }

            // Number of filled items, which is the last index plus one. It stays at its previous
            // value if an exception skipped this line.
            depthLevel = i + 1;
        } catch (Exception e) {
            ArbGlobal.addError("Acc609", e);
        }

        // Attached after the try block, so the listener is set whether or not loading succeeded.
        prtListView.setOnItemClickListener(new ItemClickDispatcher(this, 11));
    }

    /**
     * Doubles each single quote so a value can sit inside a quoted SQL literal; for example a'b
     * becomes a''b.
     */
    private static String sqlText(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    @Override
    public final void refresh() {
        // Only redraws the rows; the queries run only in the constructor.
        notifyDataSetChanged();
    }

    @Override
    public final void loadItems() {
        // Does not reload rows; it asks the screen to update its totals.
        fund.updateTotals();
    }

    /**
     * Returns the first index into cachedNames whose entry equals guid, or -1; the methods of this
     * class treat a hit as a deletion mark.
     */
    public final int searchGuid(String guid) {
        // Scans indexes 0 through selectedIndex inclusive; with selectedIndex at -1 it finds nothing.
        for(int i = 0; i <= AccountEditAdapter.selectedIndex; i++) {
            if (cachedNames[i].equals(guid)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Sum of the debit (price) or credit (cost) column over the rows, the opening-balance row
     * included, leaving out rows marked for deletion.
     */
    public final double getTotalDebit() {
        double total = 0;
        // Only the first depthLevel slots hold rows, and null slots are skipped. For example, an
        // opening row with debit 40 plus lines of 10 and 25, with the 25 marked, totals 50.
        for (int i = 0; i < depthLevel; i++) {
            if (items[i] != null && searchGuid(items[i].description) == -1) {
                total += items[i].price;
            }
        }
        return total;
    }

    /**
     * Same loop as getTotalDebit, summing cost instead of price.
     */
    public final double getTotalCredit() {
        double total = 0;
        for (int i = 0; i < depthLevel; i++) {
            if (items[i] != null && searchGuid(items[i].description) == -1) {
                total += items[i].cost;
            }
        }
        return total;
    }

    /**
     * Rows that searchGuid finds delete their whole bond. New or locked items are written as a
     * two-line bond, with the row's account on one side and this adapter's account on the other.
     * Nothing runs while a sync is in progress.
     */
    public final void saveEntryBonds(String profilePicUrl, String totals) throws Exception {
        if (SettingsStore.isSyncRunning) {
            return;
        }

        // Every line written uses the default currency at exchange rate 1.0.
        String currencyGuid = AppContext.defaultCurrency.guid;

        for(int i = 0; i < depthLevel; i++) {
            // A marked row deletes the bond held in barcode, and the screen's deleteFinal picks
            // deleteEntryBond or deleteEntryBonds. The deletion check runs before isNew or locked
            // are looked at.
            if (searchGuid(items[i].description) != -1) {
                String bondGuid = items[i].barcode;

                if (fund.deleteFinal) {
                    AccountUtils.deleteEntryBond(bondGuid);
                } else {
                    AccountUtils.deleteEntryBonds(bondGuid);
                }
            } else if (items[i].isNew || items[i].locked) {
                // Locked rows reuse their existing bond GUID. New rows get a fresh GUID, and their
                // bond header is saved first so the lines below have a parent.
                String sglguid = items[i].barcode;

                if (items[i].isNew) {
                    sglguid = ArbSQLGlobal.newGuid();
                    AccountUtils.saveEntryBond(1, sglguid, profilePicUrl, totals, "", currencyGuid, 1.0, 0, true, AppContext.userGuid, "00000000-0000-0000-0000-000000000000", "00000000-0000-0000-0000-000000000000");
                }

                // costCenterGuid holds this adapter's account GUID; it goes into parentGuid of the
                // second record and costGuid of the first.
                String costCenterGuid = accountGuid;

                String forcedCostCenter = AccountUtils2.getForcedCostCenter(costCenterGuid);

                ArrayList<AccountRecord> accGuid = new ArrayList<>();

                // The first line posts the row's amounts to the row's account, and the second
                // posts them swapped to this account, so the two balance. With price 50 and cost
                // 0, the row's account is debited 50 and this account credited 50.
                AccountRecord accountRecord = new AccountRecord();
                accountRecord.documentGuid = ArbSQLGlobal.newGuid();
                accountRecord.parentGuid = items[i].unitName;
                accountRecord.costGuid = costCenterGuid;
                accountRecord.debitAmount = items[i].price;
                accountRecord.creditAmount = items[i].cost;
                accountRecord.creditCurrencyGuid = currencyGuid;
                accountRecord.exchangeRate = 1.0;
                accountRecord.totalText = profilePicUrl;
                accountRecord.costText = totals;
                accountRecord.note = items[i].colorCode;
                accountRecord.debitCurrencyGuid = items[i].categoryGuid;
                accGuid.add(accountRecord);

                accountRecord = new AccountRecord();
                accountRecord.documentGuid = ArbSQLGlobal.newGuid();
                accountRecord.parentGuid = costCenterGuid;
                accountRecord.costGuid = items[i].unitName;
                accountRecord.debitAmount = items[i].cost;
                accountRecord.creditAmount = items[i].price;
                accountRecord.creditCurrencyGuid = currencyGuid;
                accountRecord.exchangeRate = 1.0;
                accountRecord.totalText = profilePicUrl;
                accountRecord.costText = totals;
                accountRecord.note = items[i].colorCode;

                // With cost centers enabled, the row's own cost center goes on this account's line
                // too; otherwise the value getForcedCostCenter returned for this account is used.
                if (useCostCenter) {
                    accountRecord.debitCurrencyGuid = items[i].categoryGuid;
                } else {
                    accountRecord.debitCurrencyGuid = forcedCostCenter;
                }

                accGuid.add(accountRecord);

                // now manage transactions
                AccountUtils.saveEntryItems(fund, sglguid, accGuid, false, true, 1);
            }
        }
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ViewColorHolder holder;
        View v;

        // Rows are recycled: a view is inflated and its labels looked up only when convertView is
        // null, and the holder kept in the tag avoids repeated findViewById calls.
        LayoutInflater inflater = this.fund.getLayoutInflater();

        if (convertView == null) {
            holder = new ViewColorHolder();
            v = inflater.inflate(R.layout.bond_entry_adapter_v, null);

            holder.labelA = (TextView) v.findViewById(R.id.la);
            AppContext.applyTextSize(holder.labelA);

            holder.labelB = (TextView) v.findViewById(R.id.lb);
            AppContext.applyTextSize(holder.labelB);

            holder.labelC = (TextView) v.findViewById(R.id.lc);
            AppContext.applyTextSize(holder.labelC);

            holder.labelD = (TextView) v.findViewById(R.id.ld);
            AppContext.applyTextSize(holder.labelD);

            holder.labelE = (TextView) v.findViewById(R.id.le);
            AppContext.applyTextSize(holder.labelE);

            holder.labelF = (TextView) v.findViewById(R.id.lf);
            AppContext.applyTextSize(holder.labelF);

            holder.icon = (ImageView) v.findViewById(R.id.rowIcon);
            holder.rowLayout = (LinearLayout) v.findViewById(R.id.etr_layoutMain);
            holder.icon.setVisibility(View.VISIBLE);

            // The action row is hidden when showActions is false; the barcode, quantity and buy
            // views are always hidden.
            if (!showActions) {
                v.findViewById(R.id.row0).setVisibility(View.GONE);
            }

            ReportHelper.setViewsVisibility(v, R.id.etr_barcode, View.GONE, R.id.etb_quantity, View.GONE);
            v.findViewById(R.id.etb_buy).setVisibility(View.GONE);

            v.setTag(holder);
        } else {
            holder = (ViewColorHolder)convertView.getTag();
            v = convertView;
        }

        ItemRecord3 itm = items[position];

        if (itm != null) {
            // Columns are the sort number, display name, debit, credit, cost-center name and
            // notes.
            holder.labelA.setText(Integer.toString(items[position].sortOrder));
            holder.labelB.setText(items[position].getDisplayName());
            holder.labelC.setText(AccountUtils.formatAmountDigits(items[position].price, false));
            holder.labelD.setText(AccountUtils.formatAmountDigits(items[position].cost, false));
            holder.labelE.setText(items[position].imagePath);
            holder.labelF.setText(items[position].colorCode);

            // Only active rows get click handlers carrying their position in the tag. Inactive
            // rows have their listener removed and their icon hidden, so a reused view loses any
            // handler set earlier.
            if (items[position].active) {
                holder.rowLayout.setTag(position);
                holder.rowLayout.setOnClickListener(new ViewClickHandler(this, 26));
                holder.icon.setTag(position);
                holder.icon.setOnClickListener(new ViewClickHandler(this, 26));
                holder.icon.setVisibility(View.VISIBLE);
            } else {
                holder.rowLayout.setOnClickListener(null);
                holder.rowLayout.setClickable(false);
                holder.icon.setVisibility(View.GONE);
            }
        } else {
            holder.labelA.setText("");
            holder.labelB.setText("");

            holder.labelC.setText("");

            holder.labelD.setText("");

            holder.labelE.setText("");
            holder.labelF.setText("");
            holder.rowLayout.setTag(position);
            holder.rowLayout.setOnClickListener(new ViewClickHandler(this, 26));
            holder.icon.setTag(position);
            holder.icon.setOnClickListener(new ViewClickHandler(this, 26));
        }

        int rowColor = 0;

        // Background priority runs deletion mark, then selection, then firstIndex for even rows
        // and colorPlain for odd rows. For example, position 4, unmarked and unselected, gives 4 %
        // 2 = 0, so firstIndex.
        if (searchGuid(items[position].description) != -1) {
            rowColor = Color.RED;
        } else if (selectedPos == position) {
            rowColor = pending;
        } else if (position % 2 == 0) {
            rowColor = firstIndex;
        } else {
            rowColor = colorPlain;
        }

        holder.setRowBackground(rowColor);
        // Read-only items are drawn in grey text.
        holder.setTextColors(items[position].active ? Color.BLACK : Color.rgb(115, 108, 104));
        return v;
    }

    @Override
    public final int getCount() {
        // The adapter reports depthLevel rows, so slots past it are never shown.
        return depthLevel;
    }

    @Override
    public final Object getItem(int position) {
        // Returns the position itself, not the record; callers index items with it.
        return position;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }
}
