/*
 * Opens a color picker on a BaseRecordActivity, starting from its colorValue. The choice returns
 * through BillingColorListener, which reaches this opener's owner to store the color.
 */
package acc.db.accapp;

import android.view.View;

import arb.mhm.arbstandard.ArbColorPickerDialog;
import arb.mhm.arbstandard.ArbGlobal;

public final class ColorPickerOpener implements View.OnClickListener {
    public final BaseRecordActivity owner;

    public ColorPickerOpener(BaseRecordActivity owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        BaseRecordActivity activity = owner;
        try {
            // Add and edit permission both 1 block editing the color.
            if (activity.getAddPermission() == 1 && activity.getEditPermission() == 1)
                return;
            // Passing this opener gives the selection listener its route back to the activity.
            ArbColorPickerDialog cp2 = new ArbColorPickerDialog(activity, activity.colorValue, new BillingColorListener(this));
            cp2.setTitle(activity.getLang(R.string.colors_del));
            cp2.show();
        } catch (Exception ex) {
            ArbGlobal.addError("DB037", ex);
        }
    }
}
