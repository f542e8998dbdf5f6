/*
 * Completes a search dialog selection for a bill screen, choosing its behaviour by action code.
 * Code 0 stores the picked item's GUID as the reference, shows its name, closes the dialog and
 * queues a UI task. Any other code looks up the pattern type of the picked order and opens a POS
 * screen for it with the order and pattern GUIDs as extras.
 */
package acc.db.accapp;

import android.content.Intent;

import arb.mhm.arbstandard.ArbGlobal;

public final class ResultCallback2 implements ResultCallback3 {
    public final int action;
    public final BillActivity activity;
    public final SearchDialog screen;

    public ResultCallback2(BillActivity cls, SearchDialog n, int id) {
        this.action = id;
        this.activity = cls;
        this.screen = n;
    }

    @Override
    public void onResult(ListItem item) {
        BillActivity cls = this.activity;
        SearchDialog n = this.screen;
        switch (this.action) {
            case 0: {
                try {
                    // The GUID is stored before the UI work so the task queued below can see it.
                    cls.referenceGuid = item.guid;
                    cls.runOnUiAction(item.name);
                    n.dismissDialog();
                    cls.runOnUiThread(new CursorUiTask(this, item, 12));
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc149", ex);
                }
                break;
            }
            default: {
                try {
                    Intent playSoundIntent;
                    String orderGuidValue = item.guid;
                    int posType = 0;
                    // The inner try keeps a failed type query from stopping navigation; posType
                    // then stays 0 and the touch screen is used.
                    try {
                        String query = " select PosPatterns.Type from Pos " +
                                       " inner join PosPatterns on PosPatterns.Guid = Pos.PosPatternsGUID " +
                                       " where Pos.GUID = '" + quoteText(orderGuidValue) + "' ";
                        posType = AppContext.getDb().getIntSQL(query, "Type", 0);
                    } catch (Exception ex) {
                        ArbGlobal.addError("Acc320", ex);
                    }
                    // Only type 1 opens PosSales; 0 and every other value open PosTouchBase.
                    if (posType == 1) {
                        playSoundIntent = new Intent(cls, PosSales.class);
                    } else {
                        playSoundIntent = new Intent(cls, PosTouchBase.class);
                    }
                    playSoundIntent.putExtra("GUID", orderGuidValue);
                    playSoundIntent.putExtra("PatternsGUID", AppContext.getDb().getValueGuid("Pos", "PosPatternsGUID", "GUID = '" +
                            quoteText(orderGuidValue) + "'"));
                    cls.startActivity(playSoundIntent);
                    // The dialog is closed only after the activity starts, so an error leaves it
                    // open.
                    n.dismissDialog();
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc149", ex);
                }
                break;
            }
        }
    }

    private static String quoteText(String value) {
        // Doubles single quotes for SQL literals, e.g. a'b becomes a''b; String.valueOf turns null
        // into the text "null".
        return String.valueOf(value).replace("'", "''");
    }
}
