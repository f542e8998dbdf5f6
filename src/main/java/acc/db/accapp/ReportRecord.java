/*
 * Plain mutable holder grouping a GUID, numbers, text, two amounts and a flag.
 */
package acc.db.accapp;

public final class ReportRecord
{
    public String guid;
    public int number;
    public int accountType;
    public String text;
    public double amount;
    public double balance;
    public String billGuid;
    public boolean flag;
    public int count;
}
