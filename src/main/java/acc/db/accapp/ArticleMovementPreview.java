/*
 * Turns a report's movement rows, one per article transaction, into display rows.
 * onSearchHelperSet either only formats rows that are already built (formatRows) or builds them
 * here (buildRows). buildRows can load previous balances from sqlQuery2. It then groups
 * consecutive input rows by article and unit into a header row, an optional previous-balance row
 * and the detail rows, carrying a running balance and a weighted average cost through each group.
 * Both paths format the quantity and amount columns and set the GUIDs on r.rows for each output
 * row.
 */
package acc.db.accapp;

import android.graphics.Color;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import java.lang.reflect.Array;

public class ArticleMovementPreview extends ReportPreview
{
    
    /**
     * Result of sqlQuery2 stored column-major as [column][row]. Columns 0 and 4 are matched
     * against the article and unit GUIDs, and columns 1 to 3 feed the previous balance and ratio.
     */
    public String[][] previousBalanceRows;
    public boolean effectPrice = false;
    public boolean previousBalanceEnabled = true;
    /**
     * Recomputed at each group header in buildRows, so after it returns these hold the values of
     * the last group.
     */
    public double previousBalanceDiff = 0;
    public double previousBalanceRatio = 0;
    
    @Override
    public final void onSearchHelperSet(ReportData r)
    {
        try
        {
            // formatRows writes into r.rows[i] for every cell row, so r.rows must already be
            // allocated; buildRows allocates it itself. An exception on either path is logged
            // under Acc364, including one from passing the 100000-row buffers in buildRows.
            if (useStoredProc)
            {
                formatRows(r);
            } else
            {
                buildRows(r);
            }
        } catch (Exception e)
        {
            ArbGlobal.addError("Acc364", e);
        }
        
    }
    
    public final void buildRows(ReportData r)
    {
        
        String CurrencyGUID = getExtrasGUID("CurrencyGUID");
        effectPrice = getExtrasBool("isEffectPrice");
        previousBalanceEnabled = getExtrasBool("isPreviousBalance");
        
        if (previousBalanceEnabled)
        {
            ArbDbCursor cur = null;
            try
            {
                try
                {
                    
                    cur = AppContext.getDb().rawQuery(sqlQuery2);
                    cur.moveToFirst();
                    int columns = cur.getColumnCount();
                    String[] colNames = new String[columns];
                    
                    for (int i = 0; i < columns; i++)
                    {
                        colNames[i] = cur.getColumnName(i);
                    }
                    
                    // Creates a String[columns][rowCount], so each column's values sit in one
                    // inner array.
                    previousBalanceRows = (String[][]) Array.newInstance(String.class, columns, cur.getCountRow());
                    int row = -1;
                    while (!cur.isAfterLast())
                    {
                        row++;
                        for (int col = 0; col < columns; col++)
                        {
                            previousBalanceRows[col][row] = cur.getStr(colNames[col]);
                        }
                        cur.moveToNext();
                    }
                } finally
                {
                    if (cur != null)
                    {
                        cur.close();
                    }
                }
            } catch (Exception ex)
            {
                // On failure previousBalanceRows may be left null, which makes the later lookup
                // skip every group.
                ArbGlobal.addError("Acc023", ex);
            }
        }
        
        // Fixed working capacity of 100000 output rows, which must also hold the header and
        // previous-balance rows. At most r.cells.length columns are kept.
        String[][] rows = new String[r.cells.length][100000];
        int[] backColors = new int[100000];
        int[] textColors = new int[100000];
        String[] guids = new String[100000];
        String[] parent = new String[100000];
        
        // Rows the loop never recolors keep -1 and -2, and rows without a group or parent keep the
        // all-zero GUID.
        for (int i = 0; i < 100000; i++)
        {
            backColors[i] = -1;
            textColors[i] = -2;
            guids[i] = "00000000-0000-0000-0000-000000000000";
            parent[i] = "00000000-0000-0000-0000-000000000000";
        }
        
        // Every cell starts empty, so header and balance rows show blanks in the columns they do
        // not set.
        for (int i = 0; i < rows[0].length; i++)
        {
            for (int col = 0; col < rows.length; col++)
            {
                rows[col][i] = "";
            }
        }
        
        int[] colsToConvert = new int[]
        {
            22, 9, 11
        };
        
        // Columns 22, 9 and 11 of every input row are converted for CurrencyGUID before they are
        // read below.
        convertAllRows(r.cells, CurrencyGUID, 2, 26, 27, colsToConvert);
        
        String previousArticle = "";
        String previousUnit = "";
        int groupIndex = -1;
        
        double balance = 0;
        double value = 0;
        double price1 = 0;
        double qtyBonus = 0;
        double qtyRet = 0;
        double qtyIn = 0;
        double cof1 = 0;
        boolean posIn = false;
        double newBalance = 0;
        
        for (int i = 0; i < r.cells[0].length; i++)
        {
            // cof1 keeps the converted cost from before the adjustments below, and the weighted
            // average further down uses this value.
            price1 = ArbConvert.StrToDouble(r.cells[22][i]);
            cof1 = ArbConvert.StrToDouble(r.cells[9][i]);
            qtyBonus = ArbConvert.StrToDouble(r.cells[11][i]);
            qtyIn = ArbConvert.StrToDouble(r.cells[8][i]);
            qtyRet = ArbConvert.StrToDouble(r.cells[10][i]);
            posIn = ArbConvert.StrToBool(r.cells[23][i]);
            
            if (cof1 > 0 && price1 > 0 && qtyIn != 0)
            {
                // Example: price 100, quantity 4 and cof1 5 give 100 / 4 + 5 = 30.
                r.cells[9][i] = Double.toString((price1 / qtyIn) + cof1);
            }
            
            if (qtyBonus > 0 && price1 > 0 && qtyRet != 0)
            {
                r.cells[11][i] = Double.toString((price1 / qtyRet) + qtyBonus);
            }
            
            if (ArbConvert.StrToDouble(r.cells[20][i]) != 0 && effectPrice)
            {
                
                // tax is column 21 as a percentage of column 20. Example: 230 over 200 gives 115,
                // so a column 9 value of 10 becomes 11.5.
                double tax = (ArbConvert.StrToDouble(r.cells[21][i]) * 100 / ArbConvert.StrToDouble(r.cells[20][i]));
                
                double col9Value = ArbConvert.StrToDouble(r.cells[9][i]);
                if (col9Value != 0)
                {
                    r.cells[9][i] = Double.toString((col9Value * tax / 100));
                }
                
                double col11Value = ArbConvert.StrToDouble(r.cells[11][i]);
                if (col11Value != 0)
                {
                    r.cells[11][i] = Double.toString((col11Value * tax / 100));
                }
                
            }
            
            // header row when the article or unit changes
            if (!previousArticle.equals(r.cells[17][i]) || !previousUnit.equals(r.cells[19][i]))
            {
                // Only consecutive rows are compared, so the input must be ordered by article and
                // unit. Otherwise the same pair would open several groups.
                previousArticle = r.cells[17][i];
                previousUnit = r.cells[19][i];
                groupIndex++;
                // Column 1 comes from the group's first row and appears only on the header,
                // because detail rows skip column 1.
                rows[1][groupIndex] = r.cells[1][i];
                backColors[groupIndex] = Color.RED;
                textColors[groupIndex] = 0xfff0ffff;
                backColors[groupIndex] = 0xff2b36e3;
                textColors[groupIndex] = 0xffc5f4c5;
                
                // Only header rows get the article GUID in guidA; every other row keeps the
                // all-zero GUID.
                guids[groupIndex] = r.cells[17][i];
                
                String articleGUID = r.cells[17][i];
                String unitGUID = r.cells[19][i];
                // The running balance and average restart at each group, then are seeded from the
                // previous balance and its unit price when a matching row is found.
                balance = 0;
                value = 0;
                
                // previous balance panel
                if (previousBalanceEnabled && previousBalanceRows != null)
                {
                    boolean lookupFailed = false;
                    previousBalanceDiff = 0;
                    previousBalanceRatio = 0;
                    try
                    {
                        // If no row matches, previousBalanceDiff and previousBalanceRatio stay 0
                        // for this group, and the panel still shows them.
                        for (int zi = 0; zi < previousBalanceRows[0].length; zi++)
                        {
                            // The first row matching both article and unit is used, and the break
                            // ignores any later duplicates.
                            if (previousBalanceRows[0][zi].equals(articleGUID)
                                    && previousBalanceRows[4][zi].equals(unitGUID))
                            {
                                // Example: column 1 = 50, column 3 = 20 and column 2 = 400 give
                                // diff 30 and ratio 400 / 50 = 8.
                                previousBalanceDiff = (ArbConvert.StrToDouble(previousBalanceRows[1][zi]))
                                        - (ArbConvert.StrToDouble(previousBalanceRows[3][zi]));
                                if (ArbConvert.StrToDouble(previousBalanceRows[1][zi]) == 0)
                                {
                                    previousBalanceRatio = 0;
                                } else
                                {
                                    previousBalanceRatio = (ArbConvert.StrToDouble(previousBalanceRows[2][zi]))
                                            / (ArbConvert.StrToDouble(previousBalanceRows[1][zi]));
                                }
                                
                                break;
                            }
                        }
                    } catch (Exception ex)
                    {
                        ArbGlobal.addError("Acc519", ex);
                        lookupFailed = true;
                    }
                    // A failed lookup adds no balance row, so the group starts from balance 0 and
                    // value 0.
                    if (!lookupFailed)
                    {
                        // panel of previous balance
                        groupIndex++;
                        rows[1][groupIndex] = AppContext.getLang(R.string.movement_balanceLast);
                        rows[12][groupIndex] = Double.toString(previousBalanceDiff);
                        rows[13][groupIndex] = Double.toString(previousBalanceRatio);
                        
                        backColors[groupIndex] = 0xff009640;
                        
                        balance = previousBalanceDiff;
                        value = previousBalanceRatio;
                    }
                }
                
            }
            
            groupIndex++;
            for (int col = 0; col < rows.length; col++)
            {
                if (1 != col)
                {
                    // Copies every column except 1 from the input row, including the adjusted
                    // columns 9 and 11.
                    rows[col][groupIndex] = r.cells[col][i];
                }
            }
            
            // Column 5 is parsed with true as the fallback value passed to StrToBool. Only rows
            // where it is true update the average cost.
            if (ArbConvert.StrToBool(r.cells[5][i], true))
            {
                backColors[groupIndex] = Color.BLACK;
                // Weighted average. Example: balance 10 at value 5, plus an incoming 10 at cof1 8,
                // gives newBalance 20 and value (80 + 50) / 20 = 6.5. The newBalance check avoids
                // dividing by zero.
                if (qtyIn != 0 && posIn && (newBalance = balance + qtyIn) != 0 && balance >= 0)
                {
                    value = (cof1 * qtyIn + (value * balance)) / newBalance;
                } else if (balance < 0)
                {
                    // Once the balance is negative, the average restarts at this row's cost
                    // instead of mixing in the negative stock.
                    value = cof1;
                }
            } else
            {
                // These rows leave value unchanged, but their quantities still move the balance.
                backColors[groupIndex] = -13026817;
            }
            
            rows[13][groupIndex] = Double.toString(value);
            
            // Column 13 holds the value before this line runs, while column 12 shows the balance
            // after this row's incoming and returned quantities.
            balance = balance + qtyIn - qtyRet;
            rows[12][groupIndex] = Double.toString(balance);
            
            if (rows[12][groupIndex].equals(""))
            {
                rows[12][groupIndex] = "0";
            }
            
        }
        
        // dump all rows in result rows
        r.cells = new String[rows.length][groupIndex + 1];
        
        for (int row = 0; row < r.cells[0].length; row++)
        {
            for (int col = 0; col < r.cells.length; col++)
            {
                r.cells[col][row] = rows[col][row];
            }
        }
        
        for (int i = 0; i < r.cells[0].length; i++)
        {
            // Header and balance rows have an empty column 6 and are skipped. Only detail rows
            // with a column 6 value get column 3 appended and a parent GUID from column 18.
            if (!r.cells[6][i].equals(""))
            {
                r.cells[6][i] = r.cells[6][i] + ": " + r.cells[3][i];
                parent[i] = r.cells[18][i];
            }
            // Runs before formatting, so only cells holding exactly "0" are blanked.
            for (int col = 8; col <= 11; col++)
            {
                if (r.cells[col][i].equals("0"))
                {
                    r.cells[col][i] = "";
                }
            }
            
            r.cells[8][i] = AccountUtils.formatPriceFromString(r.cells[8][i]);
            r.cells[9][i] = AccountUtils.formatAmountFromString(r.cells[9][i]);
            r.cells[10][i] = AccountUtils.formatPriceFromString(r.cells[10][i]);
            r.cells[11][i] = AccountUtils.formatAmountFromString(r.cells[11][i]);
            r.cells[12][i] = AccountUtils.formatPriceFromString(r.cells[12][i]);
            r.cells[13][i] = AccountUtils.formatAmountFromString(r.cells[13][i]);
            
            // A negative balance overrides any background chosen earlier, including black and the
            // header or balance colors.
            if (ArbConvert.StrToDouble(r.cells[12][i]) < 0)
            {
                backColors[i] = Color.RED;
            }
        }
        
        // All per-row outputs are sized to the rows actually built, and the temporary arrays are
        // trimmed to match.
        r.rowCount = groupIndex + 1;
        r.backColors = new int[r.rowCount];
        r.textColors = new int[r.rowCount];
        r.rows = new GuidSet[r.rowCount];
        
        for (int i = 0; i < r.rowCount; i++)
        {
            r.backColors[i] = backColors[i];
            r.textColors[i] = textColors[i];
            r.rows[i] = new GuidSet();
            r.rows[i].guidA = guids[i];
            r.rows[i].guidF = parent[i];
        }
    }
    
    public final void formatRows(ReportData r)
    {
        // Colors come from columns 24 and 25 of the rows instead of being computed here as
        // buildRows does.
        r.applyColors(24, 25);
        for (int i = 0; i < r.cells[0].length; i++)
        {
            r.cells[8][i] = AccountUtils.formatPriceFromString(r.cells[8][i]);
            r.cells[9][i] = AccountUtils.formatAmountFromString(r.cells[9][i]);
            r.cells[10][i] = AccountUtils.formatPriceFromString(r.cells[10][i]);
            r.cells[11][i] = AccountUtils.formatAmountFromString(r.cells[11][i]);
            r.cells[12][i] = AccountUtils.formatPriceFromString(r.cells[12][i]);
            r.cells[13][i] = AccountUtils.formatAmountFromString(r.cells[13][i]);
            
            if (!r.cells[6][i].equals(""))
            {
                r.cells[6][i] = r.cells[6][i] + ": " + r.cells[3][i];
                r.rows[i].guidF = r.cells[18][i];
            }
            // Unlike buildRows, every row here gets the article GUID from column 17, not just the
            // group headers.
            r.rows[i].guidA = r.cells[17][i];
        }
    }
    
}
