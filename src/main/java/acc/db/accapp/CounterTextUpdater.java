/*
 * Builds bill-counter label text from two counts and sets it on a sales panel. The mode picks one
 * of two layouts, and each branch casts the shared target to the panel type that layout needs.
 * Exceptions, including a failed cast, are logged under a code rather than thrown.
 */
package acc.db.accapp;

import arb.mhm.arbstandard.ArbGlobal;

public final class CounterTextUpdater implements Runnable {
    public final int mode;
    public final PosSalesBase target;
    public final int firstCount;
    public final int secondCount;

    public CounterTextUpdater(
            PosSalesBase paramPanel,
            int paramCount1,
            int paramCount2,
            int paramMode
    ) {
        mode = paramMode;
        target = paramPanel;
        firstCount = paramCount1;
        secondCount = paramCount2;
    }

    @Override
    public final void run() {
        // Mode 0 runs run1, which sets the PosSales header; any other mode runs run0, which sets
        // the touch panel's two info labels.
        switch (mode) {
            case 0:
                run1();
                break;
            default:
                run0();
        }
    }

    private void run0() {
        try {
            PosTouchBase touchPanel = (PosTouchBase) target;

            // The first label always shows firstCount as the total bill number; for example,
            // firstCount 42 yields the localized caption, then ": ", then "42".
            touchPanel.infoLabel.setText(
                    touchPanel.getLang(R.string.strTotalBillNumber)
                            + ": "
                            + Integer.toString(firstCount)
            );

            String shownText;
            // With daily restart numbering, the caption comes from AppContext.formatDayNumber
            // applied to secondCount itself, not from the fixed bill-number string.
            if (AccountSelection.isRestartNumberDay) {
                shownText = AppContext
                        .formatDayNumber(secondCount)
                        + ": "
                        + Integer.toString(secondCount);
            } else {
                shownText = touchPanel
                        .getLang(R.string.strBillNumber7)
                        + ": "
                        + Integer.toString(secondCount);
            }

            touchPanel.infoLabel2.setText(shownText);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc813", ex);
        }
    }

    private void run1() {
        try {
            PosSales panel = (PosSales) target;
            String shownText;
            // The auto-backup setting decides which count is shown: off shows secondCount, on
            // shows firstCount. Small screens drop the caption and show the bare number.
            if (!SettingsStore.isAutoBackup) {
                if (panel.isSmallScreen) {
                    shownText = Integer.toString(secondCount);
                } else {
                    shownText = panel
                            .getLang(R.string.strBillNumber7)
                            + ": "
                            + Integer.toString(secondCount);
                }
            } else {
                if (panel.isSmallScreen) {
                    shownText = Integer.toString(firstCount);
                } else {
                    shownText = panel
                            .getLang(
                                    R.string.strTotal
                            )
                            + ": "
                            + Integer.toString(firstCount);
                }
            }

            panel.headerView.setText(shownText);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc1219", ex);
        }
    }
}
