package acc.db.accapp;

/**
 * Plain mutable holder: every field is public and set without checks.
 */
public final class AmountRecord
{
    // One tax group of a bill: the tax GUID and name, its rate, the VAT and the net it covers.
    public String guid;
    public String name;
    public double rate;
    public double vat;
    public double net;
}
