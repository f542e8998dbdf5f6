/*
 * Builds the rows and footer totals of a trial balance preview. The first path only formats rows
 * already computed by a query. The second path assembles the account tree itself.
 * onSearchHelperSet reads the option flags and the selected account from the extras, then calls
 * buildSummary when useStoredProc is set and buildRows otherwise. buildRows places period movement
 * from searchHelper.cells and opening balances from sqlQuery2 onto the tree rows, rolls each
 * detail amount up into its main accounts, nets every debit/credit pair, and filters the rows. It
 * then writes them back into searchHelper.cells with colors. Both paths end by showing a debit and
 * a credit figure through showMessageOnUi slots 0 and 1.
 */
package acc.db.accapp;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

public class TrialBalancePreview extends ReportPreview {
    public String[] rowTexts;
    /**
     * The all-zero GUID loads through loadAccountTree(0, ...); any other value loads that one
     * account as a level-1 root, followed by whatever loadAccountTree(1, ...) adds.
     */
    public String accountGuid;
    /**
     * Column-major working grid, indexed as [column][row]: 0 code, 1 name, 2 and 3 opening credit
     * and debit, 4 and 5 credit and debit balance, 6 and 7 total credit and debit, 8 account GUID.
     */
    public String[][] table;
    /**
     * Rows of table that pass both filters, compacted to the front; it has lastRow + 1 slots, but
     * only the first row + 1 are filled.
     */
    public String[][] filtered;
    /**
     * Column-major opening balances from sqlQuery2: column 0 is the account GUID, 1 the opening
     * debit, 2 the opening credit.
     */
    public String[][] queryRows;
    /**
     * True marks a main account; only flagged rows receive amounts rolled up from the rows below
     * them.
     */
    public boolean[] rowFlags;
    /**
     * Tree depth per row; the roll-up finds each ancestor by looking for a flagged row exactly one
     * level shallower.
     */
    public int[] rowLevels;
    public boolean[] filteredFlags;
    /**
     * These three flags are read in onSearchHelperSet and are used only by buildRows' filter;
     * buildSummary ignores them.
     */
    public boolean childAccounts = false;//حسابات فرعية
    public boolean mainAccounts = false;//حسابات رئيسية
    public boolean emptyAccounts = false;//حسابات بدون حركة

    /**
     * The flags must be set before building, because buildRows filters on them; any exception is
     * logged under Acc1067 and ends the build at that point.
     */
    @Override
    public final void onSearchHelperSet(ReportData searchHelper) {
        //-------------------------------------------------------------------------------------------
        try {
            childAccounts = getExtrasBool("isChildAccounts");  //حسابات فرعية
            mainAccounts = getExtrasBool("isMainAccounts"); //حسابات رئيسية
            emptyAccounts = getExtrasBool("isEmptyAccounts");  //حسابات بدون حركة
            accountGuid = getExtrasStr("AccountGUID");

            if (useStoredProc){
                buildSummary(searchHelper);
            }else{
                buildRows(searchHelper);
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc1067", e);
        }
        //----------------------------------------------------------------------------------------
    }

    //اعداد عمود الرصيد المدين ، والرصيد الدائن بالنسبة للحسابات الرئيسية ------------------------------------
    public final void buildRows(ReportData searchHelper) {
        // Steps: read opening balances, load the tree into table, add movement, add opening
        // balances, net each pair, filter, then copy the result back into searchHelper with totals
        // and colors.
        int i, j;
        int lastRow;
        int rowCount = 0;
        //--سحب بيانات الأرصدة الافتتاحية
        ArbDbCursor cur = null;
        // A failing opening-balance query is only logged under Acc027, and the rest of the build
        // still runs.
        try {
            try {
                cur = AppContext.getDb().rawQuery(sqlQuery2);
                int columnCount = cur.getColumnCount();
                String[] columns = new String[columnCount];
                for (i = 0; i < columnCount; i++) {
                    columns[i] = cur.getColumnName(i);
                }
                // rowCount starts at -1 and is incremented before each write, so the first cursor
                // row lands in index 0.
                queryRows = new String[columnCount][cur.getCountRow()];
                for (cur.moveToFirst(), rowCount = -1; !cur.isAfterLast();
                    cur.moveToNext()) {
                    rowCount++;
                    for (j = 0; j < columnCount; j++) {
                        queryRows[j][rowCount] = cur.getStr(columns[j]);
                    }
                }
            } finally {
                if (cur != null) {
                    cur.close();
                }
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc027", e);
        }

        // Used only as the text color of main rows.
        int branchId = AppContext.getSelectedColor();
        String currencyGuid = getExtrasGUID("CurrencyGUID");
        String costGuid = getExtrasGUID("CostGUID");
        String dateFrom = getExtrasStr("dateFrom");
        String dateTo = getExtrasStr("dateTo");
        String patternsWhere = getExtrasStr("patternsWhere");
        boolean isEntryBond = getExtrasBool("isEntryBond");
        // Decides whether amounts come from the passed cells and queryRows or are recomputed per
        // account through getAccountTotals.
        boolean isBaseCurrency = AppContext.isBaseCurrency(currencyGuid);
        //----------------------------------------------------------------------------------------
        table = new String[searchHelper.cells.length][10000];
        rowFlags = new boolean[10000];
        rowTexts = new String[10000];
        rowLevels = new int[10000];
        //----------------------------------------------------------------------------------------
        for (i = 0; i < table[1].length; i++) {
            for (j = 0; j < table.length; j++) {
                table[j][i] = "";
            }
            rowFlags[i] = false;
            rowTexts[i] = "";
            rowLevels[i] = 0;
        }
        //----------------------------------------------------------------------------------------
        AccountUtils2 accountUtils = new AccountUtils2();
        //إسناد الأرقام التسلسلية لجميع الحسابات
        accountUtils.count = -1;
        if (accountGuid.equals("00000000-0000-0000-0000-000000000000")) {
            accountUtils.loadAccountTree(0, accountGuid);
        } else {
            //مباشرة
            try {
                if (accountUtils.nodes == null) {
                    // Sized once from the Accounts row count, so there is a slot for every
                    // account.
                    accountUtils.nodes = new PdfReportWriter[AppContext.getDb().getCount("Accounts")];
                }
                // Doubling single quotes keeps the GUID inside the SQL string literal.
                String where = " where GUID = '" + accountGuid.replace("'", "''") + "' ";
                String sql = " select GUID, Name, Code, LatinName from Accounts " + where + " order by Code ";
                ArbDbCursor accountCursur = AppContext.getDb().rawQuery(sql);
                try {
                    for (accountCursur.moveToFirst(); !accountCursur.isAfterLast(); accountCursur.moveToNext()) {
                        accountUtils.count++;
                        // The PdfReportWriter fields carry account data here: owner is the GUID,
                        // document the code, outputStream the name, file the Latin name,
                        // pageNumber the level, and openAfterSave the main-account flag.
                        accountUtils.nodes[accountUtils.count] = new PdfReportWriter();
                        accountUtils.nodes[accountUtils.count].owner = accountCursur.getGuid("GUID");
                        accountUtils.nodes[accountUtils.count].document = accountCursur.getStr("Code");
                        accountUtils.nodes[accountUtils.count].outputStream = accountCursur.getStr("Name");
                        accountUtils.nodes[accountUtils.count].file = accountCursur.getStr("LatinName");
                        accountUtils.nodes[accountUtils.count].pageNumber = 1;
                        // A true result from loadAccountTree marks the selected account as a main
                        // account.
                        if (accountUtils.loadAccountTree(1, (String) accountUtils.nodes[accountUtils.count].owner)) {
                            accountUtils.nodes[accountUtils.count].openAfterSave = true;
                        }
                    }
                } finally {
                    if (accountCursur != null) {
                        accountCursur.close();
                    }
                }
            } catch (Exception e) {
                // On failure the error is logged under DB342, and nodes keeps whatever was loaded
                // up to that point.
                ArbGlobal.addError("DB342", e);
            }
        }

        //جدول الحسابات المحسوبة
        rowCount = -1;
        // Null slots are skipped, so table rows stay compact and in nodes order; the roll-up only
        // looks at rows above each detail row, so ancestors must come before their children.
        PdfReportWriter[] nodes = accountUtils.nodes;
        for (i = 0; i < nodes.length; i++) {
            if (nodes[i] != null) {
                rowCount++;
                // The Latin name replaces the name only when the print option is on and the Latin
                // name is not empty.
                if (SettingsStore.isPrintReceiptOn && !((String) nodes[i].file).equals("")) {
                    table[1][rowCount] = (String) nodes[i].file;
                } else {
                    table[1][rowCount] = (String) nodes[i].outputStream;
                }
                table[0][rowCount] = (String) nodes[i].document;
                table[8][rowCount] = (String) nodes[i].owner;
                rowFlags[rowCount] = nodes[i].openAfterSave;

                rowLevels[rowCount] = nodes[i].pageNumber;

            }
        }
        // Index of the last filled row, or -1 when no node was loaded.
        lastRow = rowCount;
        //----------------------------------------------------------------------------------------
        double value1;
        double value2;
        double value3;
        double value4;

        //جلب الحسابات المفصلة بالمبالغ المالية بطريقة سريعة واسنادها للحسابات الرئيسية
        for (i = 0; i < searchHelper.cells[0].length; i++) {
            String guid = searchHelper.cells[8][i];
            for (j = 0; j <= lastRow; j++) {
                if (table[8][j].equals(guid)) {
                    value2 = ArbConvert.StrToDouble(searchHelper.cells[4][i]);//إجمالي المدين
                    value3 = ArbConvert.StrToDouble(searchHelper.cells[5][i]);//إجمالي الدائن
                    if (!isBaseCurrency) {
                        //العملة ليست الأساسية: جلب المجاميع من الحركات
                        AmountPair amountPair = AccountUtils2.getAccountTotals(dateFrom, dateTo, guid, currencyGuid, costGuid, patternsWhere, false, isEntryBond);
                        value2 = amountPair.total;
                        value3 = amountPair.amount;
                    }
                    // The detail row keeps only the difference; when debit and credit are equal,
                    // the credit balance gets 0 added.
                    if (value2 > value3) {//ناتج الرصيد
                        table[5][j] = Double.toString(ArbConvert.StrToDouble(table[5][j]) + (value2 - value3));//الرصيد المدين
                    } else {
                        table[4][j] = Double.toString(ArbConvert.StrToDouble(table[4][j]) + (value3 - value2));//الرصيد الدائن
                    }
                    //إسناد المجاميع التي تعود للحساب المفصل للحسابات الأب
                    int childLevel = rowLevels[j] - 1;
                    boolean doneNode = false;
                    // Walks upward from the detail row to add its raw debit and credit into each
                    // ancestor. The walk starts one level above the detail row's own level; after
                    // that only flagged rows one level shallower count, so each parent gets the amount
                    // once, and the walk stops after level 1.
                    for (int k = j - 1; k >= 0; k--) {
                        if (!doneNode) {
                            if (rowFlags[k]) {
                                // childLevel is -1 only for a level-0 detail row; the first main
                                // row above it then sets the level to follow.
                                if (childLevel == -1 || rowLevels[k] == childLevel) {
                                    if (childLevel == -1) {
                                        childLevel = rowLevels[k];
                                    }
                                    table[4][k] = Double.toString(ArbConvert.StrToDouble(table[4][k]) + value3);//الرصيد الدائن
                                    //معالجة الرصيد المدين
                                    table[5][k] = Double.toString(ArbConvert.StrToDouble(table[5][k]) + value2);//الرصيد المدين
                                    childLevel--;
                                    if (childLevel == 0) {
                                        doneNode = true;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        //----------------------------------------------------------------------------------------
        //جلب الحسابات المفصلة بالأرصدة الافتتاحية واسنادها للحسابات الرئيسية
        for (i = 0; i < queryRows[0].length; i++) {
            String guidTag = queryRows[0][i];
            for (j = 0; j <= lastRow; j++) {
                if (table[8][j].equals(guidTag)) {
                    value1 = ArbConvert.StrToDouble(queryRows[1][i]);//رصيد افتتاحي مدين
                    value2 = ArbConvert.StrToDouble(queryRows[2][i]);//رصيد افتتاحي دائن
                    if (!isBaseCurrency) {
                        //العملة ليست الأساسية: جلب المجاميع من الحركات
                        AmountPair amountPair = AccountUtils2.getAccountTotals("2000-01-01", dateFrom, guidTag, currencyGuid, costGuid, patternsWhere, true, isEntryBond);
                        value1 = amountPair.total;
                        value2 = amountPair.amount;
                    }
                    // When the opening debit and credit are equal, 0 is added on the credit side.
                    if (value1 > value2) {//ناتج الرصيد
                        table[3][j] = Double.toString(ArbConvert.StrToDouble(table[3][j]) + (value1 - value2));//الرصيد الافتتاحي المدين
                    } else {
                        table[2][j] = Double.toString(ArbConvert.StrToDouble(table[2][j]) + (value2 - value1));//الرصيد الافتتاحي الدائن
                    }

                    //إسناد المجاميع التي تعود للحساب المفصل للحسابات الأب
                    int childLevel = rowLevels[j] - 1;
                    boolean doneNode = false;
                    for (int k = j - 1; k >= 0; k--) {
                        if (!doneNode) {
                            if (rowFlags[k]) {
                                if (childLevel == -1 || rowLevels[k] == childLevel) {
                                    if (childLevel == -1) {
                                        childLevel = rowLevels[k];
                                    }
                                    table[2][k] = Double.toString(ArbConvert.StrToDouble(table[2][k]) + value2);//الرصيد الافتتاحي الدائن
                                    table[3][k] = Double.toString(ArbConvert.StrToDouble(table[3][k]) + value1);//الرصيد الافتتاحي المدين
                                    childLevel--;
                                    if (childLevel == 0) {
                                        doneNode = true;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        //----------------------------------------------------------------------------------------
        //تصحيح حساب الأرصدة بحيث لا يصبح هناك رقم بالعمودين
        for (i = 0; i <= lastRow; i++) {
            value2 = ArbConvert.StrToDouble(table[2][i]);//الرصيد الافتتاحي الدائن
            value3 = ArbConvert.StrToDouble(table[3][i]);//الرصيد الافتتاحي المدين
            if (value2 > value3) {
                table[2][i] = Double.toString(value2 - value3);//الرصيد الافتتاحي الدائن
                table[3][i] = "";
            } else {
                table[2][i] = "";
                table[3][i] = Double.toString(value3 - value2);//الرصيد الافتتاحي المدين
            }
            //----------------------------
            value4 = ArbConvert.StrToDouble(table[4][i]);//الرصيد الدائن
            value1 = ArbConvert.StrToDouble(table[5][i]);//الرصيد المدين
            if (value4 > value1) {
                table[4][i] = Double.toString(value4 - value1);//الرصيد الدائن
                table[5][i] = "";
            } else {
                table[4][i] = "";
                table[5][i] = Double.toString(value1 - value4);//الرصيد المدين
            }
            //----------------------------
            table[6][i] = Double.toString(ArbConvert.StrToDouble(table[2][i]) + ArbConvert.StrToDouble(table[4][i]));//إجمالي الدائن
            table[7][i] = Double.toString(ArbConvert.StrToDouble(table[3][i]) + ArbConvert.StrToDouble(table[5][i]));//إجمالي المدين
            //---------------------------
            value2 = ArbConvert.StrToDouble(table[6][i]);//الإجمالي الكلي الدائن
            value3 = ArbConvert.StrToDouble(table[7][i]);//الإجمالي الكلي المدين
            if (value2 > value3) {
                table[6][i] = Double.toString(value2 - value3);//ناتج إجمالي الدائن
                table[7][i] = "";
            } else {
                table[6][i] = "";
                table[7][i] = Double.toString(value3 - value2);//ناتج إجمالي المدين
            }
            //----------------------------------------------------------------------------------------
        }
        //--عدم إظهار الحسابات التي ليس لها حركات خلال الفترة ------------------------------------------------
        filtered = new String[table.length][lastRow + 1];
        filteredFlags = new boolean[lastRow + 1];
        int[] filteredLevels = new int[lastRow + 1];
        int row = -1;
        //----------------------------------------------------------------------------------------
        for (i = 0; i < filtered[1].length; i++) {
            value3 = ArbConvert.StrToDouble(table[6][i]);//الإجمالي الكلي الدائن
            value4 = ArbConvert.StrToDouble(table[7][i]);//الإجمالي الكلي المدين
            // Rows whose totals cancel exactly net to zero and are dropped just like rows with no
            // movement, unless emptyAccounts is set.
            if (emptyAccounts || value3 != 0 || value4 != 0) {//مع إظهار الحسابات التي ليس لها حركة
                // Main rows are kept only with mainAccounts, and detail rows only with
                // childAccounts; with both off, no row survives.
                if ((rowFlags[i] && mainAccounts) || (!rowFlags[i] && childAccounts)) {
                    row++;
                    for (j = 0; j < filtered.length; j++) {
                        filtered[j][row] = table[j][i];
                    }
                    filteredFlags[row] = rowFlags[i];
                    filteredLevels[row] = rowLevels[i];
                }
            }
        }
        //----------------------------------------------------------------------------------------
        searchHelper.cells = new String[table.length][row + 1];
        for (i = 0; i < searchHelper.cells[1].length; i++) {
            for (j = 0; j < searchHelper.cells.length; j++) {
                searchHelper.cells[j][i] = filtered[j][i];
            }
        }
        //----------------------------------------------------------------------------------------
        searchHelper.initRows(searchHelper.cells[1].length);

        double totalDebit = 0.0;
        double totalCredit = 0.0;

        for (i = 0; i < searchHelper.cells[1].length; i++) {
            searchHelper.cells[2][i] = AccountUtils.formatAmountFromString(searchHelper.cells[2][i]);
            searchHelper.cells[3][i] = AccountUtils.formatAmountFromString(searchHelper.cells[3][i]);
            searchHelper.cells[4][i] = AccountUtils.formatAmountFromString(searchHelper.cells[4][i]);
            searchHelper.cells[5][i] = AccountUtils.formatAmountFromString(searchHelper.cells[5][i]);
            searchHelper.cells[6][i] = AccountUtils.formatAmountFromString(searchHelper.cells[6][i]);
            searchHelper.cells[7][i] = AccountUtils.formatAmountFromString(searchHelper.cells[7][i]);
            // These sums are taken after formatting, so they only come out right if StrToDouble
            // can read the formatted text back.
            // Main rows already hold their children's amounts, so only the detail rows are added
            // up when they are shown, and only the top-level main rows otherwise.
            if (childAccounts ? !filteredFlags[i] : filteredLevels[i] == 1) {
                totalDebit += ArbConvert.StrToDouble(searchHelper.cells[6][i]);
                totalCredit += ArbConvert.StrToDouble(searchHelper.cells[7][i]);
            }

            // Every row gets guidB; only detail rows also get guidK, so main rows keep whatever
            // initRows gave them.
            searchHelper.rows[i].guidB = searchHelper.cells[8][i];
            if (!filteredFlags[i]) {
                searchHelper.rows[i].guidK = searchHelper.rows[i].guidB;
            }
        }

        // Main rows use the branch color as text on their own background, and detail rows get the
        // fixed normal pair.
        for (i = 0; i < searchHelper.cells[1].length; i++) {
            searchHelper.backColors[i] = -1;
            if (filteredFlags[i]) {
                searchHelper.textColors[i] = branchId;
                searchHelper.backColors[i] = -16744447;//ضبط ألوان الحسابات الرئيسية
            } else {
                searchHelper.textColors[i] = -2;
                searchHelper.backColors[i] = -16777216;//ضبط الألوان الطبيعية لباقي الحسابات
            }
        }

        // Shows the sums collected in the loop above in message slots 0 and 1.
        showMessageOnUi(0, TextBuilder.appendFormattedDouble(totalDebit, true, new StringBuilder().append(getLang(R.string.str_total_debit)).append(": ")));
        showMessageOnUi(1, TextBuilder.appendFormattedDouble(totalCredit, true, new StringBuilder().append(getLang(R.string.str_total_credit)).append(": ")));
    }

    /**
     * Used when the query already produced finished rows: it formats columns 2 to 7, links each
     * row to its GUID, and shows only the net of the level-0 totals; colors come from applyColors
     * with columns 9 and 10.
     */
    public final void buildSummary(ReportData searchHelper) {
        searchHelper.applyColors(9, 10);

        double totalDebit = 0.0;
        double totalCredit = 0.0;
        double lastUnexported = 0.0;
        double lastUnexportedCredit = 0.0;

        for (int i = 0; i < searchHelper.cells[0].length; i++) {
            searchHelper.cells[2][i] = AccountUtils.formatAmountFromString(searchHelper.cells[2][i]);
            searchHelper.cells[3][i] = AccountUtils.formatAmountFromString(searchHelper.cells[3][i]);
            searchHelper.cells[4][i] = AccountUtils.formatAmountFromString(searchHelper.cells[4][i]);
            searchHelper.cells[5][i] = AccountUtils.formatAmountFromString(searchHelper.cells[5][i]);
            searchHelper.cells[6][i] = AccountUtils.formatAmountFromString(searchHelper.cells[6][i]);
            searchHelper.cells[7][i] = AccountUtils.formatAmountFromString(searchHelper.cells[7][i]);

            searchHelper.rows[i].guidB = searchHelper.cells[8][i];
            // Only rows whose column 11 reads as 0 add to the totals.
            int levelName = ArbConvert.StrToInt(searchHelper.cells[11][i]);
            if (levelName == 0) {
                totalDebit += ArbConvert.StrToDouble(searchHelper.cells[6][i]);
                totalCredit += ArbConvert.StrToDouble(searchHelper.cells[7][i]);
            }
        }
        // Only the larger side keeps the difference: totals of 1000 and 400 show 600 as debit and
        // 0 as credit, and equal totals show 0 on both.
        if (totalDebit > totalCredit) {
            lastUnexported = totalDebit - totalCredit;
        } else {
            lastUnexportedCredit = totalCredit - totalDebit;
        }
        showMessageOnUi(0, TextBuilder.appendFormattedDouble(lastUnexported, true, new StringBuilder().append(getLang(R.string.str_total_debit)).append(": ")));
        showMessageOnUi(1, TextBuilder.appendFormattedDouble(lastUnexportedCredit, true, new StringBuilder().append(getLang(R.string.str_total_credit)).append(": ")));
    }

}
