/*
 * Menu for three kinds of screen, fixed at construction: kind 0 is a bill edit screen, kind 1 is
 * any BaseActivity2, and other kinds are a report. Each show method stores the owner and opens the
 * menu. The overrides cast owner by kind, so the show method must match the kind. Row IDs differ
 * by kind, and clickMenu maps each ID back to an action.
 */
package acc.db.accapp;

import android.view.View;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbMenu;

public final class ScreenMenu extends ArbMenu {
    public final int kind;
    /**
     * Set by a show method before execute and read by every override.
     */
    public BaseActivity2 owner;

    public ScreenMenu(int kind) {
        this.kind = kind;
    }

    public void showForBillEdit(BillEditActivity activity, View anchor) {
        this.owner = activity;
        super.execute(activity, anchor);
    }

    public void showForActivity(BaseActivity2 activity, View anchor) {
        this.owner = activity;
        super.execute(activity, anchor);
    }

    public void showForReport(ReportBaseActivity activity, View anchor) {
        this.owner = activity;
        super.execute(activity, anchor);
    }

    @Override
    public final void setSizeTextView(TextView view) {
        // Text sizing uses the owner cast to the class of its kind.
        switch (this.kind) {
            case 0:
                AppContext.applyTextSize((BillEditActivity) this.owner, view);
                break;
            case 1:
                AppContext.applyTextSize(this.owner, view);
                break;
            default:
                // Kinds other than 0 and 1 assume a report owner.
                AppContext.applyTextSize((ReportBaseActivity) this.owner, view);
        }

    }

    @Override
    public final void startMenu() {
        switch (this.kind) {
            case 0:
                menu = AppContext.getLang("menu");
                addRow(4, AppContext.getLang(R.string.properties));
                // The status row needs admin visibility, the record_usage_status permission and an
                // owner GUID other than the all-zero value.
                if (SettingsStore.isAdminVisible() && AccountUtils.hasViewId("record_usage_status") && !((BillEditActivity) this.owner).currentGuid.equals("00000000-0000-0000-0000-000000000000")) {
                    addRow(8, AppContext.getLang(R.string.status_charts_instant));
                }

                if (SettingsStore.isShowHints) {
                    addRow(10, AppContext.getLang(R.string.help));
                }

                addRow(2, AppContext.getLang(R.string.close));
                break;
            case 1:
                menu = AppContext.getLang("menu");
                if (SettingsStore.isShowHints) {
                    addRow(10, AppContext.getLang(R.string.help));
                }

                addRow(2, AppContext.getLang(R.string.close));
                break;
            // Reports close under ID 1, while the other kinds use ID 2 for close.
            default:
                menu = AppContext.getLang("menu");
                if (SettingsStore.isShowHints) {
                    addRow(10, AppContext.getLang(R.string.help));
                }

                addRow(1, AppContext.getLang(R.string.close_report));
        }

    }

    @Override
    public final void clickMenu(int menuId) {
        switch (this.kind) {
            case 0:
                try {
                    if (menuId == 2) {
                        ((BillEditActivity) this.owner).finish();
                    } else if (menuId == 4) {
                        ((BillEditActivity) this.owner).showProperties();
                    } else if (menuId == 8) {
                        // ID 8 opens the usage status report for the owner's current GUID.
                        AppContext.mainActivity.openStatusRecordReport(((BillEditActivity) this.owner).currentGuid);
                    } else if (menuId == 10) {
                        ((BillEditActivity) this.owner).clickHelpForm();
                    }
                } catch (Exception e) {
                    // Failures in kinds 0 and 1 are logged under separate codes; the report branch
                    // has no handler, so its exceptions propagate.
                    ArbGlobal.addError("Acc1091", e);
                }
                break;
            case 1:
                try {
                    if (menuId == 2) {
                        // Kind 1 offers only close and help.
                        this.owner.finish();
                    } else if (menuId == 10) {
                        this.owner.clickHelpForm();
                    }
                } catch (Exception e) {
                    ArbGlobal.addError("Acc1092", e);
                }

                break;
            default:
                // ID 1 closes the report and ID 10 opens its help.
                if (menuId == 1) {
                    ((ReportBaseActivity) this.owner).finish();
                } else if (menuId == 10) {
                    ((ReportBaseActivity) this.owner).clickHelpForm();
                }

        }

    }
}
