/*
 * Callback that receives a ListItem together with the name of its sub-table.
 */
package acc.db.accapp;

public interface SyncCallback {
    public void onResult(ListItem lE,String subTable);
}
