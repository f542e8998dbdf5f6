/*
 * Mutable option record whose defaults are position -1, enabled, visible and active all true, and
 * zero columns and rows.
 */
package acc.db.accapp;

public final class ReportOptions2 {
	public String title = "";
	public String subtitle = "";
	public int position = -1;
	public boolean enabled = true;
	public boolean visible = true;
	public boolean active = true;
	public int columnCount = 0;
	public int rowCount = 0;
}
