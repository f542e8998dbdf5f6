/*
 * Callback that receives a boolean and an int when a state changes.
 */
package acc.db.accapp;

public interface OnStateChangeListener {
    void onStateChanged(boolean z, int i);
}
