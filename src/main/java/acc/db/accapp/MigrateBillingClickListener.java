/*
 * Handles three buttons on the billing migration screen, chosen by mode. Mode 0 and any mode above
 * 1 start a migration from the picked GUID and the checked GUIDs; they differ only in the boolean
 * passed to startMigration, false versus true. Mode 1 opens a confirmation dialog with a text
 * field.
 */
package acc.db.accapp;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

public final class MigrateBillingClickListener implements View.OnClickListener {
    public final int mode;
    public final MigrateBilling billing;

    public MigrateBillingClickListener(MigrateBilling paramPanel, int paramMode) {
        mode = paramMode;
        billing = paramPanel;
    }

    @Override
    public final void onClick(View paramView) {
        switch (mode) {
            case 0:
                onClick0(paramView);
                break;
            case 1:
                onClick1(paramView);
                break;
            default:
                onClick2(paramView);
        }
    }

    private void onClick0(View paramView) {
        // Clicks are ignored while a sync is running, so a migration cannot be started during one.
        if (!SettingsStore.isSyncRunning) {
            MigrateBilling panel = billing;
            // Pending tasks are cleared and the picker's GUID is stored on the panel before
            // startMigration is called.
            panel.pendingTasks.clear();
            panel.selectedGuid = panel.guidPicker.getGUID();
            MigrateBilling.startMigration(
                    panel,
                    paramView,
                    false,
                    panel.getCheckedGuids()
            );
        }
    }

    private void onClick1(View paramView) {
        AlertDialog.Builder builder =
                new AlertDialog.Builder(billing);

        builder.setTitle(
                billing.getLang(R.string.strPrintFacturNoted)
        );

        builder.setMessage(
                billing.getLang(R.string.strAreYouShureRevertThisBill)
        );

        // The typed text goes with this listener to ButtonClickHandler code 6, which handles the
        // positive button. The negative button uses DialogButtonListener code 2.
        EditText input = new EditText(billing);
        builder.setView(input);

        builder.setPositiveButton(
                billing.getLang(R.string.strYesPrint),
                new ButtonClickHandler(this, input, 6)
        );

        builder.setNegativeButton(
                billing
                        .getLang(R.string.strClose),
                new DialogButtonListener(2)
        );

        builder.show();
    }

    private void onClick2(View paramView) {
        if (!SettingsStore.isSyncRunning) {
            MigrateBilling panel = billing;
            panel.pendingTasks.clear();
            panel.selectedGuid = panel.guidPicker.getGUID();
            MigrateBilling.startMigration(
                    panel,
                    paramView,
                    true, panel.getCheckedGuids()
            );
        }
    }
}
