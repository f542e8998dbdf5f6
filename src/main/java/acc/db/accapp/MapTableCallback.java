/*
 * Receives a row picked in a MapTable search dialog. Mode 0 reloads the tables for the picked
 * GUID. Any other mode opens the POS screen with the row's two extra GUIDs and its own GUID, and
 * only that path catches and logs failures, as Acc481.
 */
package acc.db.accapp;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Handles search dialog results from the map table.
 */
public final class MapTableCallback implements ResultCallback3 {

    public final MapTable table;
    public final int mode;

    public MapTableCallback(MapTable table, int mode) {
        this.table = table;
        this.mode = mode;
    }

    @Override
    public void onResult(ListItem dialogItem) {

        switch (mode) {

            case 0:
                table.reloadTablesAsync(dialogItem.guid);
                break;

            default:

                try {
                    MapTable.openPosScreen(
                            table,
                            dialogItem.extra0Guid,
                            dialogItem.extra1Guid,
                            dialogItem.guid
                    );
                }
                catch (Exception e) {
                    ArbGlobal.addError("Acc481", e);
                }

                break;

        }
    }

}
