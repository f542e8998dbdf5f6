/*
 * Flips one permission flag of the tapped row in a UserPowerAdapter and redraws the list. The
 * clicked view's tag must hold the row's Integer position in adapter.rows. The owner is marked as
 * needing exit confirmation before the flip. Each branch repeats the same steps on a different
 * field of UserPowerItem.
 */
package acc.db.accapp;

import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Toggles one 0/1 right of a UserPowerItem; flagKind 0 to 3 pick add, browse, delete and modify,
 * and any other value picks view.
 */
public final class FlagToggleListener implements View.OnClickListener {
        public final int flagKind;
        public final UserPowerAdapter adapter;

        public FlagToggleListener(UserPowerAdapter adapter, int flagKind) {
            this.flagKind = flagKind;
            this.adapter = adapter;
        }

        @Override
        public final void onClick(View v) {
            // Every branch calls setConfirmExit(true) first, so a bad tag still leaves the exit
            // confirmation set even though nothing is toggled.
            switch (flagKind) {
                case 0:
                    try {
                        adapter.owner.setConfirmExit(true);
                        // A tag that is not an Integer, or a position outside rows, throws; the
                        // catch logs it and returns before notifyDataSetChanged.
                        int pos = (Integer) v.getTag();
                        UserPowerItem row = adapter.rows[pos];
                        // Only the value 1 turns into 0; any other value, such as 0 or 2, becomes
                        // 1, so after a click the field holds 0 or 1.
                        if (row.addId == 1) {
                            row.addId = 0;
                        } else {
                            row.addId = 1;
                        }
                        // The list rebinds so the rows are redrawn from the changed flag.
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        ArbGlobal.addError("Acc342", e);
                        return;
                    }
                    break;
                case 1:
                    try {
                        adapter.owner.setConfirmExit(true);
                        int pos = (Integer) v.getTag();
                        UserPowerItem row = adapter.rows[pos];
                        // The browse flag flips by the same rule: 1 goes to 0, anything else to 1.
                        if (row.browseId == 1) {
                            row.browseId = 0;
                        } else {
                            row.browseId = 1;
                        }
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        ArbGlobal.addError("Acc344", e);
                        return;
                    }
                    break;
                case 2:
                    try {
                        adapter.owner.setConfirmExit(true);
                        int pos = (Integer) v.getTag();
                        UserPowerItem row = adapter.rows[pos];
                        // The delete flag follows the same rule, and its failure is logged under
                        // the same code as the browse branch.
                        if (row.deleteId == 1) {
                            row.deleteId = 0;
                        } else {
                            row.deleteId = 1;
                        }
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        ArbGlobal.addError("Acc344", e);
                        return;
                    }
                    break;
                case 3:
                    try {
                        adapter.owner.setConfirmExit(true);
                        int pos = (Integer) v.getTag();
                        UserPowerItem row = adapter.rows[pos];
                        // The modify flag follows the same rule.
                        if (row.modifiedId == 1) {
                            row.modifiedId = 0;
                        } else {
                            row.modifiedId = 1;
                        }
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        ArbGlobal.addError("Acc343", e);
                        return;
                    }
                    break;
                // Any flagKind outside 0 to 3, such as 4 or -1, toggles viewId.
                default:
                    try {
                        adapter.owner.setConfirmExit(true);
                        int pos = (Integer) v.getTag();
                        UserPowerItem row = adapter.rows[pos];
                        if (row.viewId == 1) {
                            row.viewId = 0;
                        } else {
                            row.viewId = 1;
                        }
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        ArbGlobal.addError("Acc341", e);
                        return;
                    }
                    break;
            }
        }
    }
