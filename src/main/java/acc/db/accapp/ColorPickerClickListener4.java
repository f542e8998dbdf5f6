package acc.db.accapp;

import android.app.Dialog;
import android.view.View;

import arb.mhm.arbstandard.ArbColorPickerDialog;
import arb.mhm.arbstandard.ArbGlobal;

/**
 * Opens a color picker dialog.
 */
public final class ColorPickerClickListener4 implements View.OnClickListener {

    public final CardBondsPatterns owner;

    public ColorPickerClickListener4(CardBondsPatterns owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {

        Dialog dialog;

        try {

            // A card in form mode 1 and view mode 1 is read-only, so its color cannot be changed.
            if (owner.getFormMode() == 1 && owner.getViewMode() == 1) {
                return;
            }

            // The picker starts at the card's current color2; the chosen color comes back through
            // ColorSelectedListener2.
            dialog = new ArbColorPickerDialog(
                    owner,
                    owner.color2,
                    new ColorSelectedListener2(this)
            );

            dialog.setTitle(owner.getLang(2131888111));

            dialog.show();
        }
        catch (Exception e) {
            ArbGlobal.addError("Acc1108", e);
        }
    }
}
