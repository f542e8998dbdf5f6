/*
 * Plain mutable holder of a line's default label, description, quantity, factor and offset.
 */
package acc.db.accapp;

public final class LineDefaults
{
	public String label = "";
	public String description = "";
	public int quantity = 0;
	public double factor = 1.0;
	public double offset = 0.0;
}
