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
            switch (flagKind) {
                case 0:
                    UserPowerAdapter outer = adapter;
                    try {
                        // The owner is marked changed before the row is looked up, so a bad tag
                        // still leaves it flagged.
                        outer.owner.setConfirmExit(true);
                        // The view tag must hold an Integer row position within rows.
                        int pos = (Integer) v.getTag();
                        UserPowerItem row = outer.rows[pos];
                        // Any value other than 1 becomes 1.
                        if (row.addId == 1) {
                            row.addId = 0;
                        } else {
                            row.addId = 1;
                        }
                        outer.notifyDataSetChanged();
                    } catch (Exception e) {
                        ArbGlobal.addError("Acc342", e);
                        return;
                    }
                    break;
                case 1:
                    UserPowerAdapter outer2 = adapter;
                    try {
                        outer2.owner.setConfirmExit(true);
                        int pos2 = (Integer) v.getTag();
                        UserPowerItem row2 = outer2.rows[pos2];
                        if (row2.browseId == 1) {
                            row2.browseId = 0;
                        } else {
                            row2.browseId = 1;
                        }
                        outer2.notifyDataSetChanged();
                    } catch (Exception e2) {
                        ArbGlobal.addError("Acc344", e2);
                        return;
                    }
                    break;
                case 2:
                    UserPowerAdapter outer3 = adapter;
                    try {
                        outer3.owner.setConfirmExit(true);
                        int pos3 = (Integer) v.getTag();
                        UserPowerItem row3 = outer3.rows[pos3];
                        if (row3.deleteId == 1) {
                            row3.deleteId = 0;
                        } else {
                            row3.deleteId = 1;
                        }
                        outer3.notifyDataSetChanged();
                    } catch (Exception e3) {
                        ArbGlobal.addError("Acc344", e3);
                        return;
                    }
                    break;
                case 3:
                    UserPowerAdapter outer4 = adapter;
                    try {
                        outer4.owner.setConfirmExit(true);
                        int pos4 = (Integer) v.getTag();
                        UserPowerItem row4 = outer4.rows[pos4];
                        if (row4.modifiedId == 1) {
                            row4.modifiedId = 0;
                        } else {
                            row4.modifiedId = 1;
                        }
                        outer4.notifyDataSetChanged();
                    } catch (Exception e4) {
                        ArbGlobal.addError("Acc343", e4);
                        return;
                    }
                    break;
                default:
                    UserPowerAdapter outer5 = adapter;
                    try {
                        outer5.owner.setConfirmExit(true);
                        int pos5 = (Integer) v.getTag();
                        UserPowerItem row5 = outer5.rows[pos5];
                        if (row5.viewId == 1) {
                            row5.viewId = 0;
                        } else {
                            row5.viewId = 1;
                        }
                        outer5.notifyDataSetChanged();
                    } catch (Exception e5) {
                        ArbGlobal.addError("Acc341", e5);
                        return;
                    }
                    break;
            }
        }
    }
