package acc.db.accapp;

/**
 * Field names and types do not match: date and notes are doubles, credit and balance are strings.
 */
public final class JournalEntry {
	public String code;
	public String name;
	public double date;
	public double debit;
	public String credit;
	public String balance;
	public double notes;
	public String userName;
}
