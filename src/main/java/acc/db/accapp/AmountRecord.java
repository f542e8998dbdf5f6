package acc.db.accapp;

public final class AmountRecord
{
    public String code;
    public String name;
    public double quantity;
    public double price;
    public double total;
}
