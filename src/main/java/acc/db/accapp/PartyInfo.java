/*
 * Mutable record of one party: code, name, address, phone, flags and rank.
 */
package acc.db.accapp;

public final class PartyInfo {
    public String code;
    public String name;
    public String address;
    public String phone;
    public boolean locked;
    public int rank;
    public boolean active;
}
