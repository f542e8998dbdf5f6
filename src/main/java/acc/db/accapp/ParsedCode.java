package acc.db.accapp;

/**
 * A scanned code resolved through BarcodeMat (MaterialCostCalc.lookupBarcode): the material
 * barcode of the entry's unit, and the size and colour the entry stands for. Empty strings when
 * the code is not a BarcodeMat code.
 */
public final class ParsedCode {
    /**
     * The fields default to empty rather than null, so callers can compare them with equals
     * directly.
     */
    public String barcode = "";
    public String size = "";
    public String color = "";
}
