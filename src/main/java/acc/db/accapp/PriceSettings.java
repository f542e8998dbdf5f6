/*
 * Plain holder of counts, flags, amounts and text fields, all public and mutable with no methods,
 * so callers set and read them directly.
 */
package acc.db.accapp;

public final class PriceSettings {
    public int count;
    public boolean enabled;
    public double minPrice;
    public double maxPrice;
    public double total;
    public double tax;
    public double discount;
    public String code;
    public String name;
    public String unitName;
    public String currency;
    public String phone;
    public String email;
    public String address;
    public String note;
}
