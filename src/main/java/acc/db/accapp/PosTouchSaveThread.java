/*
 * Runs a point-of-sale bill action off the UI thread, chosen by which constructor built it. Id 0
 * prints the current bill with the given flags; id 1 checks preconditions, saves the bill inside a
 * database transaction and then runs the update step. Both close the wait dialog for the given
 * view.
 */
package acc.db.accapp;

import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

public final class PosTouchSaveThread extends Thread {

	public final boolean isPrintReceipt;
	public final boolean isSendEmail;
	public final boolean isPrintPrice;
	public final PosTouchBase resources;
	public final View view;
	public final int resourceId;


	/**
	 * Parameter order alone tells this constructor (id 0, print) from the other (id 1, save).
	 */
	public PosTouchSaveThread(PosTouchBase resources, boolean isPrintReceipt, boolean isSendEmail, boolean isPrintPrice, View view) {
		super();
		this.resourceId = 0;
		this.resources = resources;
		this.isPrintReceipt = isPrintReceipt;
		this.isSendEmail = isSendEmail;
		this.isPrintPrice = isPrintPrice;
		this.view = view;
	}


	public PosTouchSaveThread(PosTouchBase menuActivity, View view, boolean isPrintReceipt, boolean isSendEmail, boolean isPrintPrice) {
		super();
		this.resourceId = 1;
		this.resources = menuActivity;
		this.view = view;
		this.isPrintReceipt = isPrintReceipt;
		this.isSendEmail = isSendEmail;
		this.isPrintPrice = isPrintPrice;
	}

	@Override
	public void run() {
		View view = this.view;
		switch (resourceId) {
			case 0:
				try {
					// The print options take the settings name as title and the customer name as
					// subtitle; isSendEmail is passed to posPrint negated.
					PrintOptions printOptions = new PrintOptions(0);
					printOptions.title = resources.settings.name;
					printOptions.subtitle = resources.customerEdit.getName();
					resources.posPrint(resources.currentGuid, resources.settings.code, false, isPrintReceipt, AppContext.userGuid, !isSendEmail, isPrintPrice, resources.settings.closeAfterPrint, printOptions);
				} catch (Exception err) {
					ArbGlobal.addError("Acc1130", err);
				} finally {
					resources.closeDialogWait(view);
				}
				break;

			default:
				try {
					if (!resources.checkPreconditions(view)) {
						resources.closeDialogWait(view);
						return;
					}
					if (!resources.isLocked()) {
						// newBill is taken before saving so a failed save resets the GUID only on
						// a new bill.
						boolean newBill = resources.currentGuid.equals("00000000-0000-0000-0000-000000000000");
						boolean result = false;

						// The transaction is marked successful even when saveBill returns false;
						// only an exception rolls back, closes the dialog, resets a new bill's
						// GUID and shows the message, or the exception text when the message is
						// null.
						AppContext.getDb().transactionBegin();
						try {
							try {
								if (resources.saveBill(false, false)) {
									result = true;
									resources.paymentInProgress = true;
								}
								AppContext.getDb().transactionSuccess();
							} catch (Exception err) {
								result = false;
								ArbGlobal.addError("Acc468", err);
								AppContext.getDb().transactionRollback();
								resources.closeDialogWait(view);
								if (newBill)
									resources.resetGuid();
								resources.showMesDialog(R.string.error_save_operation, err.getMessage() != null ? err.getMessage() : err.toString());
							}
						} finally {
							// onBillUpdate runs only after saveBill returned true; its failure is
							// logged under Acc272 and the dialog still closes.
							if (result) {
								try {
									PosTouchBase.onBillUpdate(resources, newBill, isPrintReceipt, isSendEmail, isPrintPrice);
								} catch (Exception err) {
									ArbGlobal.addError("Acc272", err);
								}
							}
							resources.closeDialogWait(view);
						}
					} else resources.closeDialogWait(view);
				} finally {
					// orderPrinting is cleared on every exit from this branch, including the early
					// return.
					resources.orderPrinting = false;
				}
				break;
		}
	}
}
