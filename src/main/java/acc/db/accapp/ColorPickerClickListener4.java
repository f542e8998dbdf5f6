package acc.db.accapp;

import android.app.Dialog;
import android.view.View;

import arb.mhm.arbstandard.ArbColorPickerDialog;
import arb.mhm.arbstandard.ArbGlobal;

/**
 * Opens the color picker for one of the two colors of a bond pattern card.
 */
public final class ColorPickerClickListener4 implements View.OnClickListener {

    public final CardBondsPatterns owner;
    /** 1 for the pattern's first color, 2 for its second. */
    public final int which;

    public ColorPickerClickListener4(CardBondsPatterns owner, int which) {
        this.owner = owner;
        this.which = which;
    }

    @Override
    public void onClick(View v) {

        Dialog dialog;

        try {

            // A card where adding and editing are both blocked is read-only, so its color cannot be
            // changed.
            if (owner.getAddPermission() == 1 && owner.getEditPermission() == 1) {
                return;
            }

            // The picker starts at the card's current color; the chosen color comes back through
            // ColorSelectedListener2.
            dialog = new ArbColorPickerDialog(
                    owner,
                    which == 1 ? owner.color1 : owner.color2,
                    new ColorSelectedListener2(this)
            );

            dialog.setTitle(owner.getLang(R.string.pick_color));

            dialog.show();
        }
        catch (Exception e) {
            ArbGlobal.addError("Acc1108", e);
        }
    }
}
