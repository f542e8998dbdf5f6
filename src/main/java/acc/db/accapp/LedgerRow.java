/*
 * Groups ten ItemViews references in public fields with no behavior; callers fill and read them
 * directly.
 */
package acc.db.accapp;

public final class LedgerRow {
	public ItemViews amount1;
	public ItemViews amount2;
	public ItemViews amount3;
	public ItemViews amount4;
	public ItemViews amount5;
	public ItemViews amount6;
	public ItemViews amount7;
	public ItemViews amount8;
	public ItemViews amount9;
	public ItemViews amount10;
}
