/*
 * Opens a color picker for a CardPosPatterns screen, starting from its backColor2 and titled with
 * the localized pick_color text. The picked color comes back through ColorSelectListener, which
 * calls setColor2 on the same screen. Any exception while building or showing the dialog is logged
 * as Acc1103.
 */
package acc.db.accapp;

import android.view.View;

import arb.mhm.arbstandard.ArbColorPickerDialog;
import arb.mhm.arbstandard.ArbGlobal;

public final class ColorPickClickListener2 implements View.OnClickListener {

    public final CardPosPatterns owner;

    public ColorPickClickListener2(CardPosPatterns a) {
        this.owner = a;
    }


    @Override
    public void onClick(View view) {
        CardPosPatterns ml = this.owner;
        try {
            // The picker is blocked only when adding and editing are both blocked (1).
            if(ml.getAddPermission() != 1 || ml.getEditPermission() != 1) {
                ArbColorPickerDialog dialog = new ArbColorPickerDialog(ml, ml.backColor2, new ColorSelectListener(this));
                dialog.setTitle(ml.getLang(R.string.pick_color));
                dialog.show();
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc1103", e);
        }
    }
}
