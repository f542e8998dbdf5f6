/*
 * Menu of two kinds chosen by the constructor index. Kind 0 lists social media links plus
 * what's-new and about rows, and every other kind lists six color styles; both kinds preselect row
 * SettingsStore.appMode. clickMenu dispatches on the row id: link rows open a web page with
 * AppContext.getUrlParams() appended, and style rows call setStyle with the same id. Click errors
 * are logged under "Acc1078" and menu building errors under "Acc462".
 */
package acc.db.accapp;

import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbInternet;
import arb.mhm.arbstandard.ArbMenu;

public final class SocialStyleMenu extends ArbMenu {

    public final int kind;

    public SocialStyleMenu(int index) {
        super();
        kind = index;
        switch (kind) {
            case 0:
                // Both branches preselect the same row, SettingsStore.appMode, whatever the kind.
                rowSelect = SettingsStore.appMode;
                break;
            default:
                rowSelect = SettingsStore.appMode;
                break;
        }
    }

    @Override
    public void setSizeTextView(TextView value) {
        switch (kind) {
            case 0:
                AppContext.applyTextSize(value);
                break;
            default:
                AppContext.applyTextSize(value);
                break;
        }
    }

    @Override
    public void clickMenu(int action) {
        switch (kind) {
            case 0:
                try {
                    if (action == 0) {
                        // Every link row appends AppContext.getUrlParams() to its base address and
                        // opens it through ArbInternet, using act as the context.
                        ArbInternet.openURL(act, "http://vendor.example/youtube/?".concat(AppContext.getUrlParams()));
                    } else if (action == 3) {
                        ArbInternet.openURL(act, "http://vendor.example/twitter/?".concat(AppContext.getUrlParams()));
                    } else if (action == 1) {
                        ArbInternet.openURL(act, "http://vendor.example/facebook/?".concat(AppContext.getUrlParams()));
                    } else if (action == 2) {
                        ArbInternet.openURL(act, "http://vendor.example/instagram/?".concat(AppContext.getUrlParams()));
                    } else if (action == 4) {
                        ArbInternet.openURL(act, "http://vendor.example/channel/?".concat(AppContext.getUrlParams()));
                    } else if (action == 5) {
                        // Row 5 calls showNewWhat with false.
                        AppContext.mainActivity.showNewWhat(false);
                    } else {
                        // Row 6 and any other id open the about screen.
                        AppContext.mainActivity.openActive1();
                    }
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc1078", ex);
                }
                break;
            default:
                try {
                    // Style rows pass their id straight to setStyle; any id outside 0 to 5 does
                    // nothing.
                    if (action == 0) {
                        AppContext.mainActivity.setStyle(0);
                    } else if (action == 1) {
                        AppContext.mainActivity.setStyle(1);
                    } else if (action == 2) {
                        AppContext.mainActivity.setStyle(2);
                    } else if (action == 3) {
                        AppContext.mainActivity.setStyle(3);
                    } else if (action == 4) {
                        AppContext.mainActivity.setStyle(4);
                    } else if (action == 5) {
                        AppContext.mainActivity.setStyle(5);
                    }
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc1078", ex);
                }
                break;
        }
    }

    @Override
    public void startMenu() {
        switch (kind) {
            case 0:
                try {
                    menu = AppContext.getLang(R.string.social_media);
                    // Row ids do not follow display order: Facebook is id 1, while YouTube, shown
                    // fourth, is id 0. clickMenu dispatches on these ids, so changing one here
                    // means changing its branch there too.
                    addRow(1, AppContext.getLang(R.string.acc_follow_facebook));
                    addRow(2, AppContext.getLang(R.string.acc_follow_instagram));
                    addRow(3, AppContext.getLang(R.string.acc_follow_twitter));
                    addRow(0, AppContext.getLang(R.string.acc_follow_youtube));
                    addRow(4, AppContext.getLang(R.string.Subscribe_us));
                    addRow(5, AppContext.getLang(R.string.acc_what_new));
                    addRow(6, AppContext.getLang(R.string.about_program));
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc462", ex);
                }
                break;
            default:
                try {
                    // The style kind also takes its title from R.string.social_media.
                    menu = AppContext.getLang(R.string.social_media);
                    // Each row id equals the style number given to setStyle, so sky blue, row 5,
                    // calls setStyle(5).
                    addRow(0, AppContext.getLang(R.string.acc_gray_and_powder));
                    addRow(1, AppContext.getLang(R.string.acc_green_and_yellow));
                    addRow(2, AppContext.getLang(R.string.acc_sweet_orange));
                    addRow(3, AppContext.getLang(R.string.acc_olive_green));
                    addRow(4, AppContext.getLang(R.string.acc_royal_blue));
                    addRow(5, AppContext.getLang(R.string.acc_sky_blue));
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc462", ex);
                }
                break;
        }
    }
}
