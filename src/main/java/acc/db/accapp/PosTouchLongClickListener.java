/*
 * Long-click handler for PosTouchBase buttons that always consumes the event by returning true.
 * Mode 0 opens a PosActionMenu, hiding its status and primary rows in simple style. Mode 1 shows
 * notes. Other modes either print the order directly, show the host dialog, or open an
 * OrderPrintMenu, depending on billing and order settings.
 */
package acc.db.accapp;

import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

public final class PosTouchLongClickListener implements View.OnLongClickListener {
	public final int mode;
	public final PosTouchBase touchBase;

	public PosTouchLongClickListener(final PosTouchBase touchBase, final int mode) {
		this.mode = mode;
		this.touchBase = touchBase;
	}

	@Override
	public final boolean onLongClick(View buttonView) {
		switch (mode) {
			case 0: {
				try {
					PosActionMenu menu = new PosActionMenu();
					if (touchBase.isSimpleStyle) {
						menu.showStatusRow = false;
						menu.showPrimaryRow = false;
					}
					menu.showMenu(touchBase, buttonView);
				} catch (Exception e) {
					ArbGlobal.addError("Acc952", e);
				}
				return true;
			}

			case 1: {
				touchBase.showNotes(true);
				return true;
			}

			default: {
				int access = AccountUtils.billingMode;
				final PosTouchBase base = touchBase;
				// A direct print or password dialog happens only when billingMode is 5 and
				// administrator order saving is on; otherwise the OrderPrintMenu is shown.
				if (access == 5 && AccountSelection.isSaveOrdersAdministrator) {
					if (AccountSelection.isSaveOrdersPassword) {
						PosTouchBase.showHostDialog(base);
					} else {
						base.printOrder(buttonView, false, AccountSelection.isPrintPreview, false);
					}
				} else {
					OrderPrintMenu savePrintMenu = new OrderPrintMenu(0);
					savePrintMenu.startFor(base, buttonView);
				}
				return true;
			}
		}
	}
}
