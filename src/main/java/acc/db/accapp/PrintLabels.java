/*
 * Holder of four public text fields with no behaviour.
 */
package acc.db.accapp;

public final class PrintLabels {

    public String
        title,
        subtitle,
        currencyText,
        amountText;
}
