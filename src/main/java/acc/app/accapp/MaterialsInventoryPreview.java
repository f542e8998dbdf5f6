/*
 * Adjusts a material inventory report after its data loads. loadData reads the report options from
 * the intent. onAdapterChanged then works on data.cells, which is indexed as [column][row]: it can
 * drop zero-quantity rows, can recompute prices from cost, colors each row by the sign of its
 * quantity, formats the numbers and sets quantity and amount totals. Column 5 holds quantity, 7
 * price and 8 amount, and column 10 is used as the row label and as the conversion-factor key.
 */
package acc.app.accapp;

import a.SqlFormat;

import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.admin.R;

import d.BarcodeParser;

import java.lang.reflect.Array;

public class MaterialsInventoryPreview extends ReportPreview {
    public boolean costMode;
    public int costIndex;
    public String fromDate;
    public String toDate;
    public boolean includeTax;
    public boolean includeEmptyMaterials;
    /**
     * Scratch copy used while filtering. It has the original row count, and only the first
     * rowCount rows get filled.
     */
    public String[][] filteredRows;

    public MaterialsInventoryPreview() {
        super();
        this.costMode = false;
        this.costIndex = 0;
        this.fromDate = "";
        this.toDate = "";
        this.includeTax = true;
        this.includeEmptyMaterials = true;
    }

    @Override
    public final void onAdapterChanged(ReportData data) {
        try {
            // Drop the rows whose quantity is zero
            if(!this.includeEmptyMaterials && !this.useMssql) {
                // lastRow is the index of the last row kept, so -1 means none yet. Example:
                // quantities 3, 0 and -2 keep rows 0 and 2, which leaves lastRow at 1 and rowCount
                // at 2.
                int lastRow = -1;
                String[][] cells = data.cells;
                this.filteredRows = (String[][])Array.newInstance(String.class, new int[]{cells.length, cells[1].length});
                for(int row = 0; row < data.cells[1].length; ++row) {
                    if(ArbConvert.StrToDouble(data.cells[5][row]) != 0.0) {
                        ++lastRow;
                        for(int field = 0; field < data.cells.length; ++field) {
                            this.filteredRows[field][lastRow] = data.cells[field][row];
                        }
                    }
                }

                int rowCount = lastRow + 1;
                data.setRowCount(rowCount);
                // cells is rebuilt at the new size so later loops, which use cells[1].length as
                // the row count, only see the kept rows.
                data.cells = (String[][])Array.newInstance(String.class, new int[]{this.filteredRows.length, rowCount});
                for(int row = 0; row < data.cells[1].length; ++row) {
                    for(int field = 0; field < data.cells.length; ++field) {
                        data.cells[field][row] = this.filteredRows[field][row];
                    }
                }
            }

            double totalQty = 0.0;
            double totalAmount = 0.0;
            for(int row = 0; row < data.cells[1].length; ++row) {
                double qty = ArbConvert.StrToDouble(data.cells[5][row]);
                double price = ArbConvert.StrToDouble(data.cells[7][row]);
                // In cost mode, the report's price is replaced by column 11 times a conversion
                // factor, but not when useMssql is set. Example: a cost of 2 with a factor of 12
                // gives a price of 24.
                if(this.costMode && !this.useMssql) {
                    double factor = BarcodeParser.getConversionFactor(data.cells[10][row], this.costIndex, this.includeTax, false, this.fromDate, this.toDate);
                    price = ArbConvert.StrToDouble(data.cells[11][row]) * factor;
                }

                // Zero, positive and negative quantities each get their own row color.
                if(qty == 0.0) {
                    data.colors[row] = -16738752;
                }
                else if(qty > 0.0) {
                    data.colors[row] = -16777216;
                }
                else {
                    data.colors[row] = -65536;
                }

                data.cells[5][row] = SqlFormat.formatQty(qty, false);
                data.cells[7][row] = SqlFormat.formatAmount(price, false);
                // The amount is worked out from the price actually shown. For example, a price of
                // 24 and a quantity of 3 give 72, which also goes into totalAmount.
                double amount = price * qty;
                data.cells[8][row] = SqlFormat.formatAmount(amount, false);
                data.setLabel(row, data.cells[10][row]);
                totalQty += qty;
                totalAmount += amount;
            }

            this.setTotal(0, this.getLang(R.string.qty) + ": " + SqlFormat.formatAmount(totalQty, true));
            if(this.showPrices) {
                // The amount total is only shown when prices are shown, but the quantity total is
                // always set.
                this.setTotal(1, this.getLang(R.string.total) + ": " + SqlFormat.formatAmount(totalAmount, true));
            }

            return;
        }
        catch(Exception error) {
            ArbGlobal.addError("Acc1023", error);
        }

    }

    @Override
    public final void loadData() {
        try {
            // Bundle getters give false, 0 or null for missing keys. So a missing isIncludeTax or
            // isEmptyMaterials overrides the constructor's true with false.
            this.costMode = this.getIntent().getExtras().getBoolean("isCost");
            this.costIndex = this.getIntent().getExtras().getInt("indexCost");
            this.fromDate = this.getIntent().getExtras().getString("dateFrom");
            this.toDate = this.getIntent().getExtras().getString("dateTo");
            this.includeTax = this.getIntent().getExtras().getBoolean("isIncludeTax");
            this.includeEmptyMaterials = this.getIntent().getExtras().getBoolean("isEmptyMaterials");
            if(this.costMode) {
                String message = "indexCost: " + Integer.toString(this.costIndex);
                ArbGlobal.addMes(message);
            }

        }
        catch(Exception error) {
            ArbGlobal.addError("Acc493", error);
        }
    }
}
