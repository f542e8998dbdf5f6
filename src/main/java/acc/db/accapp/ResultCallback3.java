/*
 * Callback that receives a single ListItem result.
 */
package acc.db.accapp;

public interface ResultCallback3 {
    void onResult(ListItem item);
}
