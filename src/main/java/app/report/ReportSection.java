/*
 * Holds mutable public fields: a sign flag, currency and subunit names, the amount and its scale.
 */
package app.report;

public final class ReportSection {
    public boolean negative = false;

    public String currencyName = "";

    public String subunitName = "";

    public double amount = 0;

    public int decimalPlaces = 2;

    public int subunitScale = 100;
}
