/*
 * Opens a colour picker seeded with the pattern card's backColor1 and hands colour changes to a
 * ColorChangeListener built around this listener.
 */
package acc.db.accapp;

import android.app.Dialog;
import android.view.View;

import arb.mhm.arbstandard.ArbColorPickerDialog;
import arb.mhm.arbstandard.ArbGlobal;

public final class ColorPickClickListener implements View.OnClickListener {

	public final CardPosPatterns resources;

	public ColorPickClickListener(CardPosPatterns resources) {
		this.resources = resources;
	}

	@Override
	public void onClick(View s) {
		try {
			// The dialog is skipped only when both permissions equal 1; any other pair of values
			// lets it open.
			if (resources.getAddPermission() == 1 && resources.getEditPermission() == 1)
				return;
			Dialog dlg = new ArbColorPickerDialog(resources, resources.backColor1, new ColorChangeListener(this));
			dlg.setTitle(resources.getLang(R.string.color));
			dlg.show();
		} catch (Exception err) {
			ArbGlobal.addError("Acc1104", err);
		}
	}
}
