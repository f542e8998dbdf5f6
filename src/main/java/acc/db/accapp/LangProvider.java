package acc.db.accapp;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

// Builds the bond pattern menu and the card menu, filling their id, label and icon arrays from
// settings and the database. An id of "-" marks a separator row, an empty id a hidden row.
public abstract class LangProvider extends BaseLangProvider {
    /**
     * Every id field below keeps its value between calls. A branch that does not reassign one
     * leaves the value from an earlier call in the menu.
     */
    private String searchWindowBusinessID = "";

    private String cardOffersMaterialsID = "";
    private String chartAccountsID = "";
    private String chartMaterialsID = "";
    private String listMaterialsID = "";
    private String manualInventoryID = "";
    private String cardAccountsID = "";
    private String cardCustomersID = "";
    private String cardWaitersID = "";
    private String cardTablesID = "";
    private String cardShowroomsID = "";
    private String cardPartsID = "";
    private String cardGroupsID = "";
    private String cardBranchsID = "";
    private String cardCurrencyID = "";
    private String cardCostCenterID = "";
    private String exchangeCurrenciesID = "";
    private String cardMaterialsID = "";
    private String cardStoresID = "";
    private String cardTaxesID = "";
    private String cardPricesID = "";
    private String cardNotesID = "";
    private String cardNotesCancelID = "";
    private String cardPrintersID = "";
    private String barcodePrinterID = "";
    private String smartMaterialsID = "";
    private String cardUsersID = "";
    private String entryBondsID = "";
    private String appointmentsID = "";
    private String cardAppointmentsID = "";
    private String cardTypeAppointmentsID = "";

    private String employeePermanenceID = "";
    private String cardEmployeesID = "";
    private String cardSalarySystemID = "";
    private String cardPermanencesID = "";
    private String cardHrPartsID = "";
    private String cardJobsID = "";
    private String cardWorkShiftID = "";

    /**
     * Filled by bondsHeader. Rows are ordered as the query orders them, and hidden patterns keep
     * their row with an empty title.
     */
    private BondPattern[] bondsPatternsID;

    /**
     * Returns null if the query or the layout throws. The error is recorded under "Acc521".
     */
    public final BillHeader bondsHeader() {
        BillHeader result = new BillHeader(2);
        try {
            String query = " select GUID, " + AppContext.nameColumn()
                    + " as Name, Type, IsEntryEachItem, IsFieldDebit, IsFieldCredit from BondsPatterns  where IsView = 1 ";
            // Outside single user mode, patterns of Type 3 and 5 are never loaded.
            if (!SettingsStore.isSingleUserMode())
                query += " and Type <> 3 and Type <> 5";
            // Rows are sorted on IsEntryEachItem first, so a Type can appear again after the
            // per-item patterns. Each time the Type changes, the layout loop adds another
            // separator.
            query += " order by IsEntryEachItem DESC, Type, IsFieldDebit, IsFieldCredit, Ord ";
            ArbDbCursor cursor = null;
            try {
                cursor = AppContext.database().rawQuery(query);
                // The array is sized from the row count, and the loop fills exactly that many
                // slots. The count and the cursor must describe the same rows.
                bondsPatternsID = new BondPattern[cursor.getCountRow()];
                cursor.moveToFirst();
                int currentIndex = -1;
                while (!cursor.isAfterLast()) {
                    currentIndex++;
                    bondsPatternsID[currentIndex] = new BondPattern();
                    // The BondPattern fields are reused here: title holds the GUID, position the
                    // Type, enabled IsFieldDebit, visible IsFieldCredit and active
                    // IsEntryEachItem.
                    bondsPatternsID[currentIndex].title = cursor.getGuid("GUID");
                    bondsPatternsID[currentIndex].subtitle = cursor.getStr("Name");
                    bondsPatternsID[currentIndex].position = cursor.getInt("Type");
                    bondsPatternsID[currentIndex].enabled = cursor.getBool("IsFieldDebit");
                    bondsPatternsID[currentIndex].visible = cursor.getBool("IsFieldCredit");
                    bondsPatternsID[currentIndex].active = cursor.getBool("IsEntryEachItem");
                    // A pattern the user may not view still takes a row, but with an empty id. The
                    // count skips it, and a separator can still be placed before it.
                    if (!AccountUtils.hasViewId(bondsPatternsID[currentIndex].title)) {
                        bondsPatternsID[currentIndex].title = "";
                        bondsPatternsID[currentIndex].subtitle = "";
                    }
                    cursor.moveToNext();
                }
            } finally {
                // The cursor is closed even when reading fails. A failure then falls through to
                // the outer catch and null.
                if (cursor != null) {
                    cursor.close();
                }
            }

            result.count = 0;
            // Fifteen slots beyond the patterns cover the two leading rows and one separator per
            // Type change. That allows up to thirteen changes; more would overrun the array and
            // end in null.
            String[] ids = new String[15 + bondsPatternsID.length];
            String[] labels = new String[15 + bondsPatternsID.length];
            int[] icons = new int[15 + bondsPatternsID.length];
            result.ids = ids;
            result.labels = labels;
            result.icons = icons;

            if (AccountUtils.hasViewId("entry_bonds"))
                entryBondsID = "entry_bonds";
            else
                entryBondsID = "";
            ids[0] = entryBondsID;
            labels[0] = getLang(2131887160);
            icons[0] = 2131231146;

            // Row 1 is a separator only when either entry view is allowed. Otherwise its id stays
            // empty and the row is hidden, even though the label is "-".
            ids[1] = "";
            labels[1] = "-";
            icons[1] = 0;
            if (AccountUtils.hasViewId("entry_bonds") || AccountUtils.hasViewId("entry_open_bond"))
                ids[1] = "-";
            // The first group is assumed to be Type 1, so no separator comes before leading Type 1
            // rows. Any other first Type gets one.
            int currentType = 1;
            // position points at the last written slot. Patterns start at slot 2, or later if a
            // separator comes first.
            int position = 1;
            for (int i = 0; i < bondsPatternsID.length; i++) {
                if (currentType != bondsPatternsID[i].position) {
                    position++;
                    ids[position] = "-";
                    labels[position] = "-";
                    icons[position] = 0;
                    currentType = bondsPatternsID[i].position;
                }
                position++;
                ids[position] = bondsPatternsID[i].title;
                labels[position] = bondsPatternsID[i].subtitle;

                // Type 1 icons depend on the flags in priority order. Per-item entry wins, then
                // debit together with credit, then debit alone.
                if (bondsPatternsID[i].position == 1) {
                    if (bondsPatternsID[i].active) {
                        icons[position] = 2131231130;
                    } else if (bondsPatternsID[i].enabled && bondsPatternsID[i].visible) {
                        icons[position] = 2131231159;
                    } else if (bondsPatternsID[i].enabled) {
                        icons[position] = 2131231170;
                    } else {
                        icons[position] = 2131231174;
                    }
                } else if (bondsPatternsID[i].position == 2) {
                    icons[position] = 2131231164;
                } else {
                    if (bondsPatternsID[i].enabled) {
                        icons[position] = 2131231148;
                    } else {
                        icons[position] = 2131231185;
                    }
                }
            }
            // Slots left over from the fifteen spare ones are cleared, so no null id reaches the
            // count loop.
            for (int i = position + 1; i < ids.length; i++) {
                ids[i] = "";
                labels[i] = "";
                icons[i] = 0;
            }
            // count covers only visible rows. Separators and hidden rows are left out. For
            // example, with entry bonds allowed and two viewable Type 1 patterns, the ids are
            // entry, "-", p1, p2, which gives a count of 3.
            for (int i = 0; i < ids.length; i++) {
                if (!ids[i].equals("") && !ids[i].equals("-")) {
                    result.count++;
                }
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc521", ex);
            return null;
        }
        return result;
    }

    /**
     * Returns null and records "Acc557" on any exception. The three arrays are parallel, and each
     * index is one menu row.
     */
    public final BillHeader cardsHeader() {
        BillHeader result = new BillHeader(2);
        try {
            // In billing mode 11 the chart of accounts id is not recomputed, so it keeps its
            // previous value.
            if (AccountUtils.billingMode != 11) {
                if (AccountUtils.hasViewId("chart_accounts"))
                    chartAccountsID = "chart_accounts";
                else
                    chartAccountsID = "";
            }
            if (AccountUtils.hasViewId("chart_materials"))
                chartMaterialsID = "chart_materials";
            else
                chartMaterialsID = "";

            if (AccountUtils.hasViewId("list_materials"))
                listMaterialsID = "list_materials";
            else
                listMaterialsID = "";

            if (AccountUtils.hasViewId("inventory_store"))
                manualInventoryID = "inventory_store";
            else
                manualInventoryID = "";

            // The field keeps its last value when appointments are not shown; only the menu row is cleared.
            String shownAppointmentsID;
            if (SettingsStore.isPosEnabled() && (AccountUtils.billingMode != 1 || !SettingsStore.isAccountEnabled)) {
                if (AccountUtils.hasViewId("appointments"))
                    appointmentsID = "appointments";
                else
                    appointmentsID = "";
                shownAppointmentsID = appointmentsID;
            } else {
                shownAppointmentsID = "";
            }

            if (AccountUtils.billingMode != 11) {
                if (AccountUtils.hasViewId("card_accounts"))
                    cardAccountsID = "card_accounts";
                else
                    cardAccountsID = "";
            }

            if (AccountUtils.hasViewId("card_customers"))
                cardCustomersID = "card_customers";
            else
                cardCustomersID = "";

            // Printers are set either here or inside the else branch, so every mode assigns
            // cardPrintersID.
            if (AccountUtils.billingMode != 1
                    && AccountUtils.billingMode != 12
                    && AccountUtils.billingMode != 13
                    && AccountUtils.billingMode != 11) {
                if (AccountUtils.hasViewId("card_printers"))
                    cardPrintersID = "card_printers";
                else
                    cardPrintersID = "";
            } else {
                // Modes 12 and 13 leave the waiter, table, showroom and note ids at their earlier
                // values.
                if (AccountUtils.billingMode != 12
                        && AccountUtils.billingMode != 13) {
                    // These rows also require SettingsStore.isPrintModeSingle(), in addition to
                    // view permission.
                    if (AccountUtils.hasViewId("card_waiters") && SettingsStore.isPrintModeSingle())
                        cardWaitersID = "card_waiters";
                    else
                        cardWaitersID = "";

                    if (AccountUtils.hasViewId("card_tables") && SettingsStore.isPrintModeSingle())
                        cardTablesID = "card_tables";
                    else
                        cardTablesID = "";

                    if (AccountUtils.hasViewId("card_showrooms") && SettingsStore.isPrintModeSingle())
                        cardShowroomsID = "card_showrooms";
                    else
                        cardShowroomsID = "";

                    if (AccountUtils.hasViewId("card_notes") && SettingsStore.isPrintModeSingle())
                        cardNotesID = "card_notes";
                    else
                        cardNotesID = "";

                    if (AccountUtils.hasViewId("card_notes_cancel") && SettingsStore.isPrintModeSingle())
                        cardNotesCancelID = "card_notes_cancel";
                    else
                        cardNotesCancelID = "";
                }

                if (AccountUtils.hasViewId("card_groups"))
                    cardGroupsID = "card_groups";
                else
                    cardGroupsID = "";

                if (AccountUtils.hasViewId("card_currencies"))
                    cardCurrencyID = "card_currencies";
                else
                    cardCurrencyID = "";

                if (AccountUtils.hasViewId("cost_center_card") && SettingsStore.isBusinessEnabled())
                    cardCostCenterID = "cost_center_card";
                else
                    cardCostCenterID = "";

                if (AccountUtils.hasViewId("exchange_currencies") && SettingsStore.isDemoMode) {
                    exchangeCurrenciesID = "exchange_currencies";
                } else {
                    exchangeCurrenciesID = "";
                }
                if (AccountUtils.hasViewId("card_materials"))
                    cardMaterialsID = "card_materials";
                else
                    cardMaterialsID = "";

                if (AccountUtils.hasViewId("card_printers"))
                    cardPrintersID = "card_printers";
                else
                    cardPrintersID = "";

                if (AccountUtils.hasViewId("card_taxes"))
                    cardTaxesID = "card_taxes";
                else
                    cardTaxesID = "";

                if (AccountUtils.hasViewId("card_parts"))
                    cardPartsID = "card_parts";
                else
                    cardPartsID = "";

                if (AccountUtils.billingMode == 1 || AccountUtils.billingMode == 11) {
                    if (AccountUtils.hasViewId("card_prices"))
                        cardPricesID = "card_prices";
                    else
                        cardPricesID = "";
                }

                if (AccountUtils.billingMode == 1
                        || AccountUtils.billingMode == 12
                        || AccountUtils.billingMode == 11) {
                    if (AccountUtils.hasViewId("barcode_printer"))
                        barcodePrinterID = "barcode_printer";
                    else
                        barcodePrinterID = "";
                }

                // Stores and appointment cards apply only in modes 1, 12 and 13. Mode 13 also
                // skips stores.
                if (AccountUtils.billingMode == 1
                        || AccountUtils.billingMode == 12
                        || AccountUtils.billingMode == 13) {
                    if (AccountUtils.billingMode != 13) {
                        if (AccountUtils.hasViewId("card_stores"))
                            cardStoresID = "card_stores";
                        else
                            cardStoresID = "";
                    }

                    if (SettingsStore.isPosEnabled() && AccountUtils.hasViewId("card_appointments"))
                        cardAppointmentsID = "card_appointments";
                    else
                        cardAppointmentsID = "";

                    if (SettingsStore.isPosEnabled() && AccountUtils.hasViewId("card_type_appointments"))
                        cardTypeAppointmentsID = "card_type_appointments";
                    else
                        cardTypeAppointmentsID = "";
                }

                // Branches need both view permission and mode 1, 12 or 11. In every other case the
                // id is cleared.
                if (AccountUtils.hasViewId("card_branchs"))
                    if (AccountUtils.billingMode == 1 || AccountUtils.billingMode == 12 || AccountUtils.billingMode == 11)
                        cardBranchsID = "card_branchs";
                    else {
                        cardBranchsID = "";
                    }
                else
                    cardBranchsID = "";

                if (AccountUtils.billingMode == 12) {
                    if (AccountUtils.hasViewId("search_window"))
                        searchWindowBusinessID = "search_window";
                    else
                        searchWindowBusinessID = "";
                }

                if (AccountUtils.hasViewId("smart_materials"))
                    smartMaterialsID = "smart_materials";
                else
                    smartMaterialsID = "";

                if (AccountUtils.hasViewId("offers_materials") && AccountUtils.billingMode != 7)
                    cardOffersMaterialsID = "offers_materials";
                else
                    cardOffersMaterialsID = "";
                cardOffersMaterialsID = "";

                if (AccountUtils.hasViewId("card_users"))
                    cardUsersID = "card_users";
                else
                    cardUsersID = "";

            }

            // Employee ids change only in single user mode. Otherwise the list shows what an
            // earlier call left.
            if (SettingsStore.isSingleUserMode()) {
                if (AccountUtils.hasViewId("card_employees"))
                    cardEmployeesID = "card_employees";
                else
                    cardEmployeesID = "";
                if (AccountUtils.hasViewId("card_salary_system"))
                    this.cardSalarySystemID = "card_salary_system";
                else
                    this.cardSalarySystemID = "";
                if (AccountUtils.hasViewId("card_parts_hr"))
                    this.cardHrPartsID = "card_parts_hr";
                else
                    this.cardHrPartsID = "";
                if (AccountUtils.hasViewId("card_jobs"))
                    this.cardJobsID = "card_jobs";
                else
                    this.cardJobsID = "";
                if (AccountUtils.hasViewId("card_work_shift"))
                    cardWorkShiftID = "card_work_shift";
                else
                    this.cardWorkShiftID = "";
                if (BaseSettingsActivity.isPermanenceHR && AccountUtils.hasViewId("card_permanences"))
                    cardPermanencesID = "card_permanences";
                else
                    cardPermanencesID = "";
                if (AccountUtils.hasViewId("employee_permanence"))
                    employeePermanenceID = "employee_permanence";
                else
                    employeePermanenceID = "";
            }

            // Entries in locIds, locLabels and locIcons must line up one to one: 35 each. A row
            // added to one array and not the others shifts every label and icon after it.
            String[] locIds = new String[]{
                    chartAccountsID,
                    chartMaterialsID,
                    listMaterialsID,
                    manualInventoryID,
                    shownAppointmentsID,
                    "-",

                    cardAccountsID,
                    cardCustomersID,
                    cardMaterialsID,
                    cardGroupsID,
                    "-",

                    cardWaitersID,
                    cardTablesID,
                    cardShowroomsID,
                    cardPartsID,
                    cardStoresID,

                    cardNotesID,
                    cardNotesCancelID,
                    cardPrintersID,
                    barcodePrinterID,
                    cardTaxesID,
                    cardPricesID,
                    cardBranchsID,
                    searchWindowBusinessID,
                    cardAppointmentsID,
                    cardTypeAppointmentsID,
                    smartMaterialsID,

                    cardCostCenterID,
                    cardCurrencyID,
                    exchangeCurrenciesID,
                    cardOffersMaterialsID,
                    cardEmployeesID,
                    cardPermanencesID,
                    employeePermanenceID,
                    cardUsersID
            };

            String[] locLabels = new String[]{
                    getLang(2131886876),
                    getLang(2131886878),
                    getLang(2131888885),
                    getLang(2131887449),
                    getLang(2131886297),
                    "-",

                    getLang(2131886831),
                    getLang(2131886837),
                    getLang(2131886841),
                    getLang(2131886840),
                    "-",

                    getLang(2131886857),
                    getLang(2131886854),
                    getLang(2131886852),
                    getLang(2131886845),
                    getLang(2131886853),

                    getLang(2131886842),
                    getLang(2131886843),
                    getLang(2131886850),
                    getLang(2131886730),
                    getLang(2131886855),
                    getLang(2131886849),
                    getLang(2131886834),
                    getLang(2131888408),
                    getLang(2131886832),
                    getLang(2131888787),
                    getLang(2131888620),
                    getLang(2131886835),
                    getLang(2131886836),
                    getLang(2131887168),
                    getLang(2131888019),
                    getLang(2131886838),
                    getLang(2131886848),
                    getLang(2131887145),
                    getLang(2131886856)
            };

            int[] locIcons = new int[]{
                    2131231135,
                    2131231136,
                    2131231153,
                    2131231153,
                    2131231126,
                    0,

                    2131231123,
                    2131231140,
                    2131231162,
                    2131231152,
                    0,

                    2131231199,
                    2131231192,
                    2131231190,
                    2131231168,
                    2131231191,
                    2131231165,
                    2131231165,
                    2131231173,
                    2131231128,
                    2131231193,
                    2131231171,
                    2131231131,
                    2131231162,
                    2131231126,
                    2131231197,
                    2131231162,
                    2131231138,
                    2131231139,
                    2131231147,
                    2131231166,
                    2131231145,
                    2131231133,
                    2131231126,
                    2131231198
            };

            // Thirty-five must match the length of the three lists above. A shorter list throws
            // during the copy, and a longer one loses its tail.
            String[] ids = new String[35];
            String[] labels = new String[35];
            int[] icons = new int[35];
            result.ids = ids;
            result.labels = labels;
            result.icons = icons;

            for (int i = 0; i < ids.length; i++) {
                ids[i] = locIds[i];
                labels[i] = locLabels[i];
                icons[i] = locIcons[i];
            }

            // As in bondsHeader, count skips the hidden rows with an empty id and the separator
            // rows marked "-".
            for (int i = 0; i < ids.length; i++) {
                if (!ids[i].equals("") && !ids[i].equals("-")) {
                    result.count++;
                }
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc557", ex);
            return null;
        }
        return result;
    }

}
