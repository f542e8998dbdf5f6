/*
 * Plain holder for one payment line: identifiers, label, balance and amount.
 */
package acc.db.accapp;

public final class PaymentSummary {
    public String guid;
    public String code;
    public String label;
    public double balance;
    public double amount;
}
