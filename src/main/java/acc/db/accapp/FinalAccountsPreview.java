/*
 * Builds a final-accounts report from transaction rows passed in through ReportData, or, when
 * useStoredProc is set, only formats rows that were already produced. onSearchHelperSet reads the
 * report options from extras and picks the path. On the built path, loadChildAccounts reads the
 * Accounts table recursively into a depth-first list, and buildReport copies that list into the
 * parallel grids involvedAccounts and rows. distributeAmount then posts each transaction and the
 * stock value to its account and to the enabled accounts above it. buildReport nets the amounts
 * onto final-type accounts, lays them out on two sides with one amount column per level, writes
 * the result back into data.cells, colours the rows and shows the two side totals.
 */
package acc.db.accapp;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import java.util.ArrayList;

public class FinalAccountsPreview extends ReportPreview
{
    /**
     * Passed with COSTREPORTINDEX, costGUID, ptrField and the two dates to
     * AccountUtils2.getStockValue when the stock value is computed; all of them are set from
     * extras in onSearchHelperSet.
     */
    public boolean isCost = false;

    public int COSTREPORTINDEX = 0;

    /**
     * Column-major working grid indexed [column][row], with as many columns as the incoming
     * data.cells and 10000 rows, one per loaded account: column 6 holds the account GUID, column
     * 13 its code-name label, and columns 1 and 8 its two amounts as strings.
     */
    public String[][] involvedAccounts;
    /**
     * Output grid with one row slot per loaded account: one side uses columns 0 to 5 for amounts
     * and column 6 for the label, the other side uses 7 to 12 and 13, and account level picks the
     * amount column.
     */
    public String[][] resultAccounts;

    public String ptrField = "";

    public String costGUID = "00000000-0000-0000-0000-000000000000";

    /**
     * Depth-first list filled by loadChildAccounts, where each account is followed directly by its
     * whole subtree; the ancestor walk and the reverse roll-up in buildReport rely on this order.
     */
    public ArrayList<AccountNode> accounts;

    public String startDate = "";
    public String endDate = "";
    /**
     * Both GUIDs come from SettingsStore, not from extras; the row matching endAccountGUID
     * receives the stock value on the column-8 side and the row matching startAccountGUID on the
     * column-1 side.
     */
    public String startAccountGUID = "";
    public String endAccountGUID = "";
    /**
     * When true, buildReport lists accounts under a final account even when their net amount is
     * zero.
     */
    public boolean isEmptyAccounts = true;
    /**
     * When false, a negative stock value is replaced by zero before it is distributed.
     */
    public boolean isNegativeBalance = true;

    /**
     * Per-account flags parallel to the rows of involvedAccounts: enabled means the account has
     * children, checked means its Type is 2, guid holds its FinalGUID, parentGuid its own GUID,
     * groupGuid its parent's GUID and index its level.
     */
    public SearchCriteria[] rows;
    /**
     * Row attributes parallel to the emitted result rows, read only when the row colours are
     * chosen.
     */
    public SearchCriteria[] rowsOutput;

    /**
     * Loads the options from extras, then either formats the stored-procedure output or builds the
     * report itself; an exception from either path is recorded under Acc1067 and is not rethrown.
     */
    @Override
    public final void onSearchHelperSet(ReportData data)
    {
        try
        {
            this.startDate = this.getExtrasStr("StartDate");
            this.endDate = this.getExtrasStr("EndDate");
            this.startAccountGUID = SettingsStore.defaultSystemGUID;
            this.endAccountGUID = SettingsStore.cachedCompanyGUID;
            this.isEmptyAccounts = this.getExtrasBool("isEmptyAccounts");
            this.isNegativeBalance = this.getExtrasBool("isNegativeBalance");
            this.isCost = this.getExtrasBool("isCost");
            this.COSTREPORTINDEX = this.getExtrasInt("indexCost");
            this.ptrField = this.getExtrasStr("fieldPrice");
            this.costGUID = this.getExtrasGUID("costGUID");

            if (this.useStoredProc) {
                this.prepareSimpleReport(data);
            } else {
                this.buildReport(data);
            }
        }
        catch (Exception e)
        {
            ArbGlobal.addError("Acc1067", e);
        }
    }

    /**
     * Adds one amount pair to each row from 0 to lastRowIndex whose column-6 GUID equals
     * destinedGUID. The row itself gets only the net: debit 100 and credit 40 raise column 1 by
     * 60, while 40 and 100 raise column 8 by 60. Each enabled ancestor found above it gets both
     * gross amounts, dblDebit into column 1 and dblCredit into column 8. A GUID that matches no
     * row changes nothing.
     */
    public final void distributeAmount(String destinedGUID, int lastRowIndex, double dblDebit, double dblCredit)
    {
        boolean finished = false;
        int parentIndex = -1;

        for (int tranRow = 0; tranRow <= lastRowIndex; tranRow++)
        {
            if (involvedAccounts[6][tranRow].equals(destinedGUID))
            {
                if (dblDebit > dblCredit)
                {
                    involvedAccounts[1][tranRow] = Double.toString(ArbConvert.StrToDouble(involvedAccounts[1][tranRow]) +
                            (dblDebit - dblCredit));
                }
                else
                {
                    involvedAccounts[8][tranRow] = Double.toString(ArbConvert.StrToDouble(involvedAccounts[8][tranRow]) +
                            (dblCredit - dblDebit));
                }

                // A level-1 account has no ancestors, so the walk is skipped.
                finished = rows[tranRow].index <= 1;
                parentIndex = rows[tranRow].index - 1;

                // add the amounts to the enabled ancestors, one level up at a time
                for (int ancestorsRow = tranRow - 1; ancestorsRow >= 0 && !finished ; ancestorsRow--)
                {
                    // Rows are in depth-first order, so ancestors sit above the account. The level
                    // to match starts one above the account's own level, and each match lowers it
                    // by one. For a leaf at level 3 under rows of levels 2 and 1, the level-2 row
                    // gets the amounts, then the level-1 row, and the walk stops when the level
                    // reaches 0.
                    if (rows[ancestorsRow].enabled)
                    {
                        if (parentIndex == -1)
                        {
                            parentIndex = rows[ancestorsRow].index;
                        }
                        if (rows[ancestorsRow].index == parentIndex)
                        {
                            involvedAccounts[8][ancestorsRow] = Double.toString(ArbConvert.StrToDouble(involvedAccounts[8][ancestorsRow]) + dblCredit);
                            involvedAccounts[1][ancestorsRow] = Double.toString(ArbConvert.StrToDouble(involvedAccounts[1][ancestorsRow]) + dblDebit);

                            if (--parentIndex == 0)
                            {
                                finished = true;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the report from the transaction rows already in data. Each input row carries its
     * account GUID in column 6 and its two amounts in columns 8 and 1, and data.cells needs at
     * least 14 columns because column 13 holds the labels. The working grids hold at most 10000
     * accounts. On return, data.cells, its colours and its row count are replaced by the result.
     */
    public final void buildReport(ReportData data) throws Exception
    {
        double initialValue = 0.0;

        // The stock value is looked up unless both account GUIDs equal the zero-GUID constant.
        if (!(startAccountGUID.equals("00000000-0000-0000-0000-000000000000") && endAccountGUID
                .equals("00000000-0000-0000-0000-000000000000")))
        {
            initialValue = AccountUtils2.getStockValue(ptrField, isCost, startDate, endDate, costGUID, COSTREPORTINDEX);
        }

        if (initialValue < 0.0 && !isNegativeBalance)
        {
            initialValue = 0;
        }
        int titleColor = AppContext.getSelectedColor();

        // Every cell starts as an empty string and every criteria slot as a fresh object, so later
        // string comparisons and field reads find an object in each slot, including unused rows.
        involvedAccounts = new String[data.cells.length][10000];
        rows = new SearchCriteria[10000];
        rowsOutput = new SearchCriteria[10000];
        for (int row = 0; row < involvedAccounts[1].length; row++)
        {
            for (int col = 0; col < involvedAccounts.length; col++)
            {
                involvedAccounts[col][row] = "";

                rows[row] = new SearchCriteria();
                rowsOutput[row] = new SearchCriteria();

            }
        }


        accounts = new ArrayList<>();
        // Starts at the top of the tree, whose accounts have the zero GUID as parent, and gives
        // them level 1.
        loadChildAccounts(0, "00000000-0000-0000-0000-000000000000");

        // Ends as the index of the last filled row, accounts.size() - 1, or -1 when no account was
        // loaded; it bounds the distribution and sets the size of resultAccounts.
        int tranRow = -1;

        for (int countersAccount = 0; countersAccount < accounts.size(); countersAccount++)
        {
            tranRow++;
            // The label uses the Latin name only when receipt printing is on and that name is not
            // empty; otherwise it uses the name.
            if (SettingsStore.isPrintReceiptOn && !accounts.get(countersAccount).latinName.equals(""))
            {
                involvedAccounts[13][tranRow] =
                        accounts.get(countersAccount).code + "-" + accounts.get(countersAccount).latinName;
            }
            else
            {
                involvedAccounts[13][tranRow] =
                        accounts.get(countersAccount).code + "-" + accounts.get(countersAccount).name;
            }

            involvedAccounts[6][tranRow] = accounts.get(countersAccount).guid;
            rows[tranRow].enabled = accounts.get(countersAccount).hasChildren;
            rows[tranRow].checked = accounts.get(countersAccount).isFinal;
            // guid takes the FinalGUID and parentGuid the account's own GUID, which are the fields
            // the matching loops below compare.
            rows[tranRow].guid = accounts.get(countersAccount).finalGuid;
            rows[tranRow].parentGuid = accounts.get(countersAccount).guid;
            rows[tranRow].index = accounts.get(countersAccount).level;
            rows[tranRow].groupGuid = accounts.get(countersAccount).parentGuid;
        }

        // Input column 8 is passed as dblDebit and column 1 as dblCredit, so input column 8
        // amounts collect in involvedAccounts column 1 on ancestors, and column 1 amounts collect
        // in column 8.
        for (int row = 0; row < data.cells[0].length; row++)
        {
            distributeAmount(data.cells[6][row], tranRow,
                    ArbConvert.StrToDouble(data.cells[8][row]),
                    ArbConvert.StrToDouble(data.cells[1][row]));
        }

        // With a stock value of 250, the endAccountGUID row gains 250 in column 8 and the
        // startAccountGUID row gains 250 in column 1, and each also passes the gross amount to its
        // enabled ancestors. A negative value puts its magnitude on the row's other column, while
        // the ancestors still get the signed value.
        if (initialValue != 0)
        {
            for (int row = 0; row <= tranRow; row++)
            {
                if (involvedAccounts[6][row].equals(endAccountGUID))
                {
                    distributeAmount(involvedAccounts[6][row], tranRow, 0.0d, initialValue);
                }
                else if (involvedAccounts[6][row].equals(startAccountGUID))
                {
                    distributeAmount(involvedAccounts[6][row], tranRow, initialValue, 0.0d);
                }
            }
        }

        // Total of direct child of non editable parent would be calculated
        for (int row = 0; row < involvedAccounts[1].length; row++)
        {
            double CrTotal = 0.0d;
            double DrTotal = 0.0d;
            // Each final-type row has its contents replaced by the net of all leaf rows whose
            // FinalGUID points at it. Leaves with 100 in column 8 and 30 in column 1 give column 8
            // = 70.0 and an empty column 1; equal sums give 0.0 in column 1.
            if (rows[row].checked)
            {
                String parentGUID = rows[row].parentGuid;
                for (int j = 0; j < involvedAccounts[1].length; j++)
                {
                    if (!rows[j].enabled && rows[j].guid.equals(parentGUID))
                    {
                        CrTotal += ArbConvert.StrToDouble(involvedAccounts[8][j]);
                        DrTotal += ArbConvert.StrToDouble(involvedAccounts[1][j]);

                    }
                }
                if (CrTotal > DrTotal)
                {
                    involvedAccounts[8][row] = Double.toString(CrTotal - DrTotal);
                    involvedAccounts[1][row] = "";
                }
                else
                {
                    involvedAccounts[1][row] = Double.toString(DrTotal - CrTotal);
                    involvedAccounts[8][row] = "";
                }
            }
        }

        // Total of editable parent would be calculated
        for (int row = involvedAccounts[1].length - 1; row >= 0; row--)
        {
            double CrTotal = 0.0d;
            double DrTotal = 0.0d;
            // In depth-first order the final-type children sit below their parent, so walking up
            // from the last row finishes each child before its parent adds the child's net to its
            // own. A parent with net 70 in column 8 and one child with net 20 in column 1 ends
            // with 50.0 in column 8.
            if (rows[row].checked)
            {
                String parentGUID = rows[row].parentGuid;

                CrTotal = ArbConvert.StrToDouble(involvedAccounts[8][row]);
                DrTotal = ArbConvert.StrToDouble(involvedAccounts[1][row]);

                for (int j = 0; j < involvedAccounts[1].length; j++)
                {
                    if (rows[j].checked && rows[j].groupGuid.equals(parentGUID))
                    {
                        CrTotal += ArbConvert.StrToDouble(involvedAccounts[8][j]);
                        DrTotal += ArbConvert.StrToDouble(involvedAccounts[1][j]);
                    }
                }
                if (CrTotal > DrTotal)
                {
                    involvedAccounts[8][row] = Double.toString(CrTotal - DrTotal);
                    involvedAccounts[1][row] = "";
                }
                else
                {
                    involvedAccounts[1][row] = Double.toString(DrTotal - CrTotal);
                    involvedAccounts[8][row] = "";
                }
            }
        }

        double totalDr = 0.0d;
        double totalCr = 0.0d;
        int editableParentRow = -1;

        // One slot per loaded account; heading and detail rows are written into these slots in the
        // order they are emitted.
        resultAccounts = new String[involvedAccounts.length][tranRow + 1];
        for (int col = 0; col < resultAccounts.length; col++)
        {
            for (int row = 0; row < resultAccounts[1].length; row++)
            {
                resultAccounts[col][row] = "";
            }
        }

        String strColTitles = TextBuilder.concat2("00\n01\n01\n03\n04\n05\n06", "\n07");

        for (int row = 0; row < involvedAccounts[1].length; row++)
        {
            // Each final-type row emits a heading, labelled on the side where its net lies, or in
            // column 13 with no amount when both columns are zero or empty. The accounts attached
            // to it follow the heading.
            if (rows[row].checked)
            {
                if (ArbConvert.StrToDouble(involvedAccounts[8][row]) > 0.0d)
                {
                    editableParentRow++;
                    resultAccounts[13][editableParentRow] = involvedAccounts[13][row];
                    resultAccounts[7][editableParentRow] = involvedAccounts[8][row];
                    rowsOutput[editableParentRow] = rows[row];
                }
                else if (ArbConvert.StrToDouble(involvedAccounts[1][row]) > 0.0d)
                {
                    editableParentRow++;
                    resultAccounts[6][editableParentRow] = involvedAccounts[13][row];
                    resultAccounts[0][editableParentRow] = involvedAccounts[1][row];
                    rowsOutput[editableParentRow] = rows[row];
                }
                else
                {
                    editableParentRow++;
                    resultAccounts[13][editableParentRow] = involvedAccounts[13][row];
                    rowsOutput[editableParentRow] = rows[row];
                }

                String parentGUID = rows[row].parentGuid;
                int indentLevel = 0;

                for (int tranRow7 = 0; tranRow7 < resultAccounts[1].length; tranRow7++)
                {
                    // The accounts attached to this final row are those whose FinalGUID equals its
                    // GUID, taken in tree order from the first tranRow + 1 rows.
                    if (rows[tranRow7].guid.equals(parentGUID))
                    {
                        double debitValue = ArbConvert.StrToDouble(involvedAccounts[8][tranRow7]);
                        double creditValue = ArbConvert.StrToDouble(involvedAccounts[1][tranRow7]);

                        boolean isChecked = false;

                        // a first-level parent decides the side for the rows that follow it
                        if (rows[tranRow7].enabled && rows[tranRow7].index == 1)
                        {
                            // indentLevel starts at 0 for each final row and keeps the side of the
                            // most recent top-level parent, so that parent's descendants follow it
                            // even when their own net points the other way.
                            if (debitValue > creditValue)
                            {
                                indentLevel = 1;
                            }
                            else
                            {
                                indentLevel = 0;
                            }
                        }

                        if (rows[tranRow7].checked)
                        {
                            isChecked = true;
                        }

                        // A row is emitted when it is final-type, when empty accounts are shown,
                        // or when its net is not zero.
                        if (isChecked || isEmptyAccounts || (debitValue - creditValue) != 0)
                        {
                            editableParentRow++;

                            // Side 1 puts the label in column 13 and column 8 minus column 1 in
                            // column 6 + level, capped at 12. A top-level account with 500 and 200
                            // writes 300.0 to column 7 and adds 300 to totalDr. A descendant whose
                            // net runs the other way shows a negative amount.
                            if (indentLevel == 1)
                            {
                                resultAccounts[13][editableParentRow] = involvedAccounts[13][tranRow7];

                                if (rows[tranRow7].index == 1)
                                {
                                    resultAccounts[7][editableParentRow] = Double.toString(debitValue - creditValue);
                                    totalDr += debitValue - creditValue;
                                }
                                else if (rows[tranRow7].index == 2)
                                {
                                    resultAccounts[8][editableParentRow] = Double.toString(debitValue - creditValue);
                                }
                                else if (rows[tranRow7].index == 3)
                                {
                                    resultAccounts[9][editableParentRow] = Double.toString(debitValue - creditValue);
                                }
                                else if (rows[tranRow7].index == 4)
                                {
                                    resultAccounts[10][editableParentRow] = Double.toString(debitValue - creditValue);
                                }
                                else if (rows[tranRow7].index == 5)
                                {
                                    resultAccounts[11][editableParentRow] = Double.toString(debitValue - creditValue);
                                }
                                else
                                {
                                    resultAccounts[12][editableParentRow] = Double.toString(debitValue - creditValue);
                                }

                                rowsOutput[editableParentRow] = rows[tranRow7];
                            }
                            else
                            {
                                // Mirror of side 1: the label goes in column 6, column 1 minus
                                // column 8 goes in column level - 1, capped at 5, and only
                                // top-level accounts add to totalCr.
                                resultAccounts[6][editableParentRow] = involvedAccounts[13][tranRow7];

                                if (rows[tranRow7].index == 1)
                                {
                                    resultAccounts[0][editableParentRow] = Double.toString(creditValue - debitValue);
                                    totalCr += creditValue - debitValue;
                                }
                                else if (rows[tranRow7].index == 2)
                                {
                                    resultAccounts[1][editableParentRow] = Double.toString(creditValue - debitValue);
                                }
                                else if (rows[tranRow7].index == 3)
                                {
                                    resultAccounts[2][editableParentRow] = Double.toString(creditValue - debitValue);
                                }
                                else if (rows[tranRow7].index == 4)
                                {
                                    resultAccounts[3][editableParentRow] = Double.toString(creditValue - debitValue);
                                }
                                else if (rows[tranRow7].index == 5)
                                {
                                    resultAccounts[4][editableParentRow] = Double.toString(creditValue - debitValue);
                                }
                                else
                                {
                                    resultAccounts[5][editableParentRow] = Double.toString(creditValue - debitValue);
                                }

                                rowsOutput[editableParentRow] = rows[tranRow7];
                            }
                        }
                    }
                }
            }
        }

        strColTitles = TextBuilder.concat2(strColTitles, "\n08");

        // The result height is the number of rows emitted; data.initRows gets that count, and
        // cells is then replaced by a grid of exactly that height.
        int len = editableParentRow + 1;
        data.initRows(len);

        data.cells = new String[involvedAccounts.length][len];
        // Despite their names, the outer loop runs over rows and the inner loop over columns;
        // cells keep the [column][row] layout.
        for (int col = 0; col < data.cells[1].length; col++)
        {
            for (int row = 0; row < data.cells.length; row++)
            {
                data.cells[row][col] = resultAccounts[row][col];
            }
        }

        String headerText = strColTitles + "\n09";
        for (int row = 0; row < data.cells[1].length; row++)
        {
            // Only the amount columns 0 to 5 and 7 to 12 are formatted; the label columns 6 and 13
            // are left as they are.
            data.cells[8][row] = AccountUtils.formatAmountFromString(data.cells[8][row]);
            data.cells[1][row] = AccountUtils.formatAmountFromString(data.cells[1][row]);

            data.cells[9][row] = AccountUtils.formatAmountFromString(data.cells[9][row]);
            data.cells[2][row] = AccountUtils.formatAmountFromString(data.cells[2][row]);

            data.cells[10][row] = AccountUtils.formatAmountFromString(data.cells[10][row]);
            data.cells[3][row] = AccountUtils.formatAmountFromString(data.cells[3][row]);

            data.cells[11][row] = AccountUtils.formatAmountFromString(data.cells[11][row]);
            data.cells[4][row] = AccountUtils.formatAmountFromString(data.cells[4][row]);

            data.cells[12][row] = AccountUtils.formatAmountFromString(data.cells[12][row]);
            data.cells[5][row] = AccountUtils.formatAmountFromString(data.cells[5][row]);

            data.cells[7][row] = AccountUtils.formatAmountFromString(data.cells[7][row]);
            data.cells[0][row] = AccountUtils.formatAmountFromString(data.cells[0][row]);
        }
        int maxRow = data.cells[1].length;
        data.backColors = new int[maxRow];
        data.textColors = new int[maxRow];
        data.rowCount = maxRow;

        for (int row = 0; row < data.cells[1].length; row++)
        {
            data.backColors[row] = -1;
            // Final-type rows get the selected title colour on a fixed background, rows with no
            // children get a second background, and parent rows get a third; the checks run in
            // that order, so a final-type leaf takes the first style.
            if (rowsOutput[row].checked)
            {
                data.textColors[row] = titleColor;
                data.backColors[row] = 0xFF008001;
            }
            else if (!rowsOutput[row].enabled)
            {
                data.textColors[row] = -2;
                data.backColors[row] = 0xFF4635D8;
            }
            else
            {
                data.textColors[row] = -2;
                data.backColors[row] = 0xFF000000;

            }

        }

        // Message slot 0 shows the side-1 total of the top-level accounts and slot 1 shows the
        // side-0 total.
        StringBuilder msg = new StringBuilder();
        TextBuilder.appendNamed(": ", R.string.Global_EntryTotal, msg);
        double d = totalDr;
        showMessageOnUi(0, TextBuilder.appendFormattedDouble(d, false, msg));

        msg = new StringBuilder();
        TextBuilder.appendNamed(": ", R.string.Global_OutTotal, msg);
        d = totalCr;
        showMessageOnUi(1, TextBuilder.appendFormattedDouble(d, false, msg));
    }

    /**
     * Formats rows already produced by the stored procedure instead of building them. Amount
     * columns 0 to 5 and 7 to 12 are formatted in place. Each row's guidB is taken from column 14,
     * or from column 15 when 14 is empty; when both are empty, guidB keeps its earlier value.
     * data.rows needs one entry per cell row.
     */
    public final void prepareSimpleReport(ReportData data)
    {
        data.applyColors(16, 17);
        for (int row = 0; row < data.cells[0].length; row++)
        {
            // fitting to money format
            data.cells[1][row] = AccountUtils.formatAmountFromString(data.cells[1][row]);
            data.cells[2][row] = AccountUtils.formatAmountFromString(data.cells[2][row]);
            data.cells[3][row] = AccountUtils.formatAmountFromString(data.cells[3][row]);
            data.cells[4][row] = AccountUtils.formatAmountFromString(data.cells[4][row]);
            data.cells[5][row] = AccountUtils.formatAmountFromString(data.cells[5][row]);

            data.cells[0][row] = AccountUtils.formatAmountFromString(data.cells[0][row]);
            data.cells[8][row] = AccountUtils.formatAmountFromString(data.cells[8][row]);
            data.cells[9][row] = AccountUtils.formatAmountFromString(data.cells[9][row]);
            data.cells[10][row] = AccountUtils.formatAmountFromString(data.cells[10][row]);
            data.cells[11][row] = AccountUtils.formatAmountFromString(data.cells[11][row]);
            data.cells[12][row] = AccountUtils.formatAmountFromString(data.cells[12][row]);

            data.cells[7][row] = AccountUtils.formatAmountFromString(data.cells[7][row]);

            if (!data.cells[14][row].equals(""))
            {
                data.rows[row].guidB = data.cells[14][row];
            }
            else
            if (!data.cells[15][row].equals(""))
            {
                data.rows[row].guidB = data.cells[15][row];
            }
        }

    }

    /**
     * Appends each account whose ParentGUID is parentGUID, ordered by Code, at level currentIndex
     * + 1, and recurses into its children before reading the next one, giving depth-first
     * pre-order. Returns true when at least one child was found. Recursion depth equals tree
     * depth, with one cursor open per level.
     */
    public final boolean loadChildAccounts(int currentIndex, String parentGUID)
            throws Exception
    {
        boolean hasChildren = false;

        String querySQL = TextBuilder.concat3(" select GUID, Name, Code, LatinName, Type, FinalGUID from Accounts  where ParentGUID = '",
                parentGUID, "'  order by Code ");

        ArbDbCursor querycursor = AppContext.getDb().rawQuery(querySQL);


        try
        {
            for (querycursor.moveToFirst(); !querycursor.isAfterLast(); querycursor.moveToNext())
            {
                AccountNode node = new AccountNode();
                node.guid = "00000000-0000-0000-0000-000000000000";
                node.finalGuid = "00000000-0000-0000-0000-000000000000";
                node.parentGuid = "00000000-0000-0000-0000-000000000000";
                node.code = "";
                node.name = "";
                node.latinName = "";
                node.hasChildren = false;
                node.isFinal = false;
                node.level = 0;
                node.guid = querycursor.getGuid("GUID");
                node.code = querycursor.getStr("Code");
                node.name = querycursor.getStr("Name");
                node.latinName = querycursor.getStr("LatinName");
                // Type 2 marks a final-type account; any other type leaves isFinal false.
                if (querycursor.getInt("Type") == 2)
                {
                    node.isFinal = true;
                }
                node.finalGuid = querycursor.getGuid("FinalGUID");
                node.parentGuid = parentGUID;
                node.level = (currentIndex + 1);
                accounts.add(node);

                int lastIndex = accounts.size() - 1;
                String str = accounts.get(lastIndex).guid;
                // lastIndex is taken before the call because accounts grows during the recursion;
                // hasChildren is set only when the subtree had at least one account.
                if (loadChildAccounts(accounts.get(lastIndex).level, str))
                {
                    accounts.get(lastIndex).hasChildren = true;
                }
                hasChildren = true;
            }
        }
        finally
        {
            // The finally block closes the cursor even when a deeper call throws.
            if (querycursor != null)
            {
                querycursor.close();
            }
        }
        return hasChildren;
    }

}
