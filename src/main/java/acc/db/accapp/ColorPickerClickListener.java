package acc.db.accapp;

import android.app.Dialog;
import android.view.View;

import arb.mhm.arbstandard.ArbColorPickerDialog;
import arb.mhm.arbstandard.ArbGlobal;

public final class ColorPickerClickListener implements View.OnClickListener {
	public final CardBillsPatterns owner;

	public ColorPickerClickListener(CardBillsPatterns owner) {
		this.owner = owner;
	}

	/**
	 * Opens the color picker on the pattern's first color, unless the card is locked. When
	 * getAddPermission() and getEditPermission() both return 1, the click is ignored.
	 */
	@Override
	public void onClick(View v) {
		CardBillsPatterns s = this.owner;
		try {
			if(s.getAddPermission() == 1 && s.getEditPermission() == 1)
				return;

			Dialog dialog = new ArbColorPickerDialog(s, s.color1, new ColorPickerListener(this));
			dialog.setTitle(s.getLang(R.string.color));
			dialog.show();
		} catch (Exception error) {
			ArbGlobal.addError("Acc1104", error);
		}
	}
}
