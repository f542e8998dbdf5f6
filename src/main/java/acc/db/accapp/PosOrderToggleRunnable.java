/*
 * Detaches or reattaches the PosOrder order list's adapter, choosing by mode: 0 sets it to null
 * and any other value restores orderAdapter. holder.target must be a PosOrder, and any failure is
 * logged under Acc270.
 */
package acc.db.accapp;

import arb.mhm.arbstandard.ArbGlobal;
import acc.db.tasks.BackgroundTaskRunner;

public final class PosOrderToggleRunnable implements Runnable {
	public final int mode;
	public final BackgroundTaskRunner holder;
	public PosOrderToggleRunnable(BackgroundTaskRunner runner, int mode) {
		this.mode = mode;
		this.holder = runner;
	}

	@Override
	public final void run() {
		switch (mode) {
			case 0: {
				try {
					((PosOrder) holder.target).orderList.setAdapter(null);
				} catch (Exception e) {
					ArbGlobal.addError("Acc270", e);
				}
				return;
			}
			default: {
				try {
					((PosOrder) holder.target).orderList.setAdapter(((PosOrder) holder.target).orderAdapter);
				} catch (Exception e) {
					ArbGlobal.addError("Acc270", e);
				}
				return;
			}
		}
	}
}
