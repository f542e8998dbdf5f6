/*
 * Popup menu for a record screen, in two kinds chosen by menuKind. Kind 0 offers stepping back to
 * the first reachable record (only when ArbDeveloper.isApp), a reference and status report, help
 * and close; any other kind offers three state rows that set the screen's state icon. runWith
 * stores the screen before calling execute, because startMenu, setSizeTextView and clickMenu all
 * read it.
 */
package acc.db.accapp;

import android.view.View;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbDeveloper;
import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbMenu;

public final class ScreenMenu2 extends ArbMenu {

    /**
     * 0 selects the record navigation menu; any other value selects the state menu, and value 1
     * also uses the tool_01 icon.
     */
    public final int menuKind;
    public BaseRecordActivity screen;

    public ScreenMenu2(int value) {
        super();
        menuKind = value;
    }

    public void runWith(BaseRecordActivity target, View anchor) {
        switch (menuKind) {
            case 0:
                this.screen = target;
                super.execute(target, anchor);
                break;
            default:
                this.screen = target;
                super.execute(target, anchor);
                break;
        }
    }

    @Override
    public int getIcon(int position) {
        switch (menuKind) {
            // Only kind 1 replaces the icons; other non-zero kinds show the same state rows with
            // the default icons.
            case 1:
                return R.drawable.tool_01;
            default:
                return super.getIcon(position);
        }
    }

    @Override
    public void setSizeTextView(TextView object) {
        switch (menuKind) {
            case 0:
                AppContext.applyTextSize(screen, object);
                break;
            default:
                AppContext.applyTextSize(screen, object);
                break;
        }
    }

    @Override
    public void startMenu() {
        switch (menuKind) {
            case 0:
                menu = AppContext.getLang("menu");
                if (ArbDeveloper.isApp) {
                    addRow(0, AppContext.getLang(R.string.back_record));
                }
                // The status row needs admin visibility, the record_usage_status view and a
                // currentGuid other than the all-zero GUID; screen must already be set by runWith,
                // or this line throws.
                if (SettingsStore.isAdminVisible() && AccountUtils.hasViewId("record_usage_status")) {
                    if (!screen.currentGuid.equals("00000000-0000-0000-0000-000000000000")) {
                        addRow(8, AppContext.getLang(R.string.acc_reference_and_status));
                    }
                }
                // The help row depends on the SettingsStore.isShowHints setting, while the close
                // row below is always added.
                if (SettingsStore.isShowHints) {
                    addRow(10, AppContext.getLang(R.string.help));
                }
                addRow(1, AppContext.getLang(R.string.close));
                break;
            default:
                menu = AppContext.getLang("menu");
                // Row ids 1 to 3 map to updateStateIcon(0) through updateStateIcon(2) in
                // clickMenu.
                addRow(1, AppContext.getLang(R.string.state_unplanned));
                addRow(2, AppContext.getLang(R.string.state_planning));
                addRow(3, AppContext.getLang(R.string.state_completed));
                break;
        }
    }

    @Override
    public void clickMenu(int action) {
        switch (menuKind) {
            case 0:
                if (action == 0) {
                    BaseRecordActivity target = screen;
                    try {
                        // Controls are refreshed before stepping and again in the finally block,
                        // so the screen is redrawn even if stepping throws.
                        target.refreshControls();
                        int previousNumber;
                        // keeps stepping back while the current number still changes
                        do {
                            // Stops once loadPreviousRecord no longer changes currentPosition, which
                            // leaves the screen on the first reachable record.
                            previousNumber = target.currentPosition;
                            ArbGlobal.addMes("currentNumber00:" + Integer.toString(target.currentPosition));
                            target.loadPreviousRecord(false);
                            // Button state is updated after every step, not only after the last
                            // one.
                            target.updateButtonState(0);
                            ArbGlobal.addMes("currentNumber01:" + Integer.toString(target.currentPosition));
                        } while (previousNumber != target.currentPosition);
                    } catch (Exception ex) {
                        ArbGlobal.addError("DB162", ex);
                    } finally {
                        target.refreshControls();
                    }
                } else if (action == 1) {
                    screen.finish();
                } else if (action == 10) {
                    screen.clickHelpForm();
                } else if (action == 8) {
                    // Opens the status report for the record currently shown, using its
                    // currentGuid.
                    AppContext.mainActivity.openStatusRecordReport(screen.currentGuid);
                }
                break;
            default:
                try {
                    if (action == 1) {
                        // Each row id is one above its icon state, so choosing row 3 calls
                        // updateStateIcon(2).
                        screen.updateStateIcon(0);
                    } else if (action == 2) {
                        screen.updateStateIcon(1);
                    } else if (action == 3) {
                        screen.updateStateIcon(2);
                    }
                } catch (Exception ex) {
                    ArbGlobal.addError("DB323", ex);
                }
                break;
        }
    }
}
