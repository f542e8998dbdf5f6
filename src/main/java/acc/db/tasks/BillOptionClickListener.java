/*
 * Handles the two action buttons of the dialog that RoleSystemSettings shows on a long press,
 * acting on the pressed item. Action 0 starts the PosWaiter screen with the item's guid and
 * extra2Guid as the GUID and PatternsGUID extras, and any other action asks the owner's roleSystem
 * to start a role save for the item's guid. Both paths then dismiss the dialog.
 */
package acc.db.tasks;

import acc.db.accapp.AlignedDialog;
import acc.db.accapp.ListItem;
import acc.db.accapp.PosWaiter;

import android.content.Intent;
import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

public final class BillOptionClickListener implements View.OnClickListener {
    /**
     * 0 opens the waiter screen; every other value runs the role save branch.
     */
    public final int action;


    public final RoleSystemSettings owner;
    public final ListItem item;
    public final AlignedDialog dialog;

    public BillOptionClickListener(final RoleSystemSettings owner, final ListItem item, final AlignedDialog dialog, int action) {
        this.action = action;

        this.owner = owner;
        this.item = item;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        switch (action) {
            case 0:
                try {
                    String guid = item.guid;
                    String patternsGuid = item.extra2Guid;
                    // A failure to start the activity is logged on its own, so the dialog below is
                    // still dismissed.
                    try {
                        Intent intent = new Intent(owner.activity, PosWaiter.class);
                        intent.putExtra("GUID", guid);
                        intent.putExtra("PatternsGUID", patternsGuid);
                        owner.activity.startActivity(intent);
                    } catch (Exception ex) {
                        ArbGlobal.addError("Acc465", ex);
                    }
                    dialog.dismiss();
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc754", ex);
                }
                break;
            default:
                try {
                    // roleSystem must already be set on the owner; if it is null or the save
                    // throws, the error is logged as Acc754 and the dialog stays open.
                    owner.roleSystem.startRoleSave(item.guid, true);
                    dialog.dismiss();
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc754", ex);
                }
        }
    }
}
