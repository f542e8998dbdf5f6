/*
 * Opens a color picker on a CardBillsPatterns screen, starting from its color2 value. The chosen
 * color is handed back through ColorSelectedListener, and any error while opening is logged.
 */
package acc.db.accapp;

import android.view.View;

import arb.mhm.arbstandard.ArbColorPickerDialog;
import arb.mhm.arbstandard.ArbGlobal;

public final class ColorPickerClickListener2 implements View.OnClickListener {
    public final CardBillsPatterns owner;

    public ColorPickerClickListener2(CardBillsPatterns owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        CardBillsPatterns activity = owner;
        try {
            // When adding and editing are both blocked (1) the picker is not shown, so the color
            // cannot be changed.
            if (activity.getAddPermission() == 1 && activity.getEditPermission() == 1)
                return;
            // The listener receives this click handler, which is how the picked color reaches the
            // same screen.
            ArbColorPickerDialog cp2 = new ArbColorPickerDialog(activity, activity.color2, new ColorSelectedListener(this));
            cp2.setTitle(activity.getLang(R.string.colors_del));
            cp2.show();
        } catch (Exception ex) {
            ArbGlobal.addError("Acc1103", ex);
        }
    }
}
