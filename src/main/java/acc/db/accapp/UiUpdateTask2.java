package acc.db.accapp;

import android.graphics.Color;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Performs one of three UI updates on a BaseActivity2, chosen by kind. Each kind casts target to
 * the subclass it needs, so the caller must pass a matching screen, or the cast fails and the
 * error is logged. Kind 0 shows value in a record screen's total field, kind 1 refreshes a POS
 * bill and reselects a row, and other kinds choose between a confirmation dialog and leaving an
 * account selection.
 */
public final class UiUpdateTask2 implements Runnable {

    public final BaseActivity2 target;
    public final boolean flag;
    public final int kind;
    public final int value;

    public UiUpdateTask2(BaseActivity2 screen, int number, boolean state, int type) {
        kind = type;
        target = screen;
        value = number;
        flag = state;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                final BaseRecordActivity screen = (BaseRecordActivity) target;
                try {
                    // A screen without a total field is skipped.
                    if (screen.totalEdit != null) {
                        // value -1 blanks the field; flag chooses red text, otherwise black.
                        if (value == -1) {
                            screen.totalEdit.setText("");
                        } else {
                            screen.totalEdit.setInt(value);
                        }
                        if (flag) {
                            screen.totalEdit.setTextColor(Color.RED);
                        } else {
                            screen.totalEdit.setTextColor(Color.BLACK);
                        }
                    }
                } catch (Exception ex) {
                    ArbGlobal.addError("DB502", ex);
                }
                break;
            }
            case 1: {
                final PosSalesBase source = (PosSalesBase) target;
                try {
                    source.refreshBillView(false);
                    // value is an index into billTable.rows; that row's GUID is selected again
                    // after the refresh. onAfterSave2 runs only when flag is set, and onBeforeSave
                    // runs every time.
                    source.billTable.selectItem(source.billTable.rows[value].guid);
                    if (flag) {
                        source.onAfterSave2();
                    }
                    source.onBeforeSave();
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc1013", ex);
                }
                break;
            }
            default:
                try {
                    // The dialog appears only when the feature is on, value differs from the
                    // default index, flag matches the receipt setting and one of the two indexes
                    // is 1. For example, with default index 0, value 1 opens the dialog, while
                    // value 2 exits directly.
                    if (SettingsStore.isFeatureOn && value != SettingsStore.defaultIndex &&
                            flag == SettingsStore.isPrintReceiptOn && (SettingsStore.defaultIndex == 1 || value == 1)) {
                        final AccountSelection dialog = (AccountSelection) target;
                        AccountSelection.showConfirmDialog(dialog, flag);
                    } else {
                        ((AccountSelection) target).exitWithSettingsChange();
                    }
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc1217", ex);
                }
                break;
        }
    }
}
