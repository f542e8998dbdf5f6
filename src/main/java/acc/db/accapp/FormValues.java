/*
 * Mutable holder of one form's values, starting from the all-zero GUID, an empty name, zero for
 * all seven amounts and flagged set to false.
 */
package acc.db.accapp;

public final class FormValues {

    public String uuid = "00000000-0000-0000-0000-000000000000";
    public String name = "";
    public double amount = 0.0d;
    public double price = 0.0d;
    public double total = 0.0d;
    public double discount = 0.0d;
    public double tax = 0.0d;
    public double paid = 0.0d;
    public double balance = 0.0d;
    public boolean flagged = false;
}
