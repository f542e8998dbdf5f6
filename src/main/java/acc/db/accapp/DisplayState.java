/*
 * Plain mutable holder: starts disabled, amount zero, visible.
 */
package acc.db.accapp;

public final class DisplayState {
    public boolean enabled = false;
    public double amount = 0;
    public boolean visible = true;
}
