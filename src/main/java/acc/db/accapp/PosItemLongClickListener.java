/*
 * Long-click handler for a point-of-sale screen: mode 0 opens the referenced sale in the screen
 * that matches its pattern type, and other modes show a print menu anchored on the pressed view.
 */
package acc.db.accapp;

import android.content.Intent;
import android.view.View;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

public final class PosItemLongClickListener implements View.OnLongClickListener {
    public final PosSalesBase activity;
    public final int mode;

    public PosItemLongClickListener(PosSalesBase activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final boolean onLongClick(View view) {
        switch (this.mode) {
            case 0: {
                PosSalesBase pos = this.activity;

                try {
                    // Nothing happens when the reference GUID is the all-zero value.
                    if (!pos.referenceGuid.equals("00000000-0000-0000-0000-000000000000")) {
                        String sql = " select Pos.PosPatternsGUID, PosPatterns.Type, Pos.CustomerGUID from Pos  inner join PosPatterns on PosPatterns.GUID = Pos.PosPatternsGUID  where Pos.GUID = '" + pos.referenceGuid + "' ";
                        ArbDbCursor cursor = AppContext.getDb().rawQuery(sql);

                        try {
                            cursor.moveToFirst();
                            // A GUID with no matching row opens nothing.
                            if (!cursor.isAfterLast()) {
                                int type = cursor.getInt("Type");
                                String patternsGuid = cursor.getGuid("PosPatternsGUID");
                                // The screen opens only if the user has permission for the
                                // pattern's GUID. Type 1 uses PosSales and any other type uses
                                // PosTouchBase, and both get the sale and pattern GUIDs.
                                if (AccountUtils.hasViewId(patternsGuid)) {
                                    Intent intent;
                                    if (type == 1) {
                                        intent = new Intent(pos, PosSales.class);
                                    } else {
                                        intent = new Intent(pos, PosTouchBase.class);
                                    }

                                    intent.putExtra("GUID", pos.referenceGuid);
                                    intent.putExtra("PatternsGUID", patternsGuid);
                                    pos.startActivity(intent);
                                }
                            }
                        } finally {
                            // The cursor is closed whether or not a row was found.
                            cursor.close();
                        }
                    }
                } catch (Exception e) {
                    ArbGlobal.addError("Acc136", e);
                }

                // Returning true marks the long click as consumed, so Android does not also fire a
                // normal click.
                return true;
            }
            default:
                (new OrderPrintMenu(1)).startFor(this.activity, view);
                return true;
        }
    }
}
