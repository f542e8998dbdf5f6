/*
 * Mutable holder of one entry's text fields and debit, credit and balance amounts.
 */
package acc.db.accapp;

public final class JournalEntry {
	public String code;
	public String name;
	public String date;
	public double debit;
	public double credit;
	public double balance;
	public String notes;
	public String userName;
}
