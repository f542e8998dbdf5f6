/*
 * Closes the EditDialog given at construction when its view is clicked; any exception from dismiss
 * is logged under Acc754 and not rethrown.
 */
package acc.app.accapp;

import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

import d.EditDialog;

public final class DismissListener implements View.OnClickListener {
	public final EditDialog dialog;

	public DismissListener(EditDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View view) {
		try {
			dialog.dismiss();
		} catch (Exception e) {
			ArbGlobal.addError("Acc754", e);
		}
	}
}
