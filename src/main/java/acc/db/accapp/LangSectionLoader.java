package acc.db.accapp;

import android.widget.LinearLayout;

/**
 * Adds one titled section of menu buttons to a layout of the main menu; the mode tells which
 * builder of AppMenuBase made the section and so which title it shows. The three arrays are
 * parallel: id, caption and icon of each button ("-" marks a separator, "" a hidden item).
 */
public final class LangSectionLoader implements Runnable {

    public final AppMenuBase menu;
    public final LinearLayout layout;
    public final String[] ids;
    public final String[] names;
    public final int[] icons;
    public final int mode;

    public LangSectionLoader(AppMenuBase menu, LinearLayout layout, String[] ids, String[] names, int[] icons, int mode) {
        this.menu = menu;
        this.layout = layout;
        this.ids = ids;
        this.names = names;
        this.icons = icons;
        this.mode = mode;
    }

    @Override
    public final void run() {
        // mode chooses only the title. The button arrays are passed through unchanged.
        int title;
        switch (mode) {
            case 2:
                // the quick cards of the smart POS
                title = R.string.CreditorSaleFinal;
                break;
            case 1:
            case 4:
            case 5:
            case 6:
            case 7:
                // POS patterns, waiter and catalogue sections
                title = R.string.BuySale;
                break;
            case 3:
            case 8:
                // the combined list and the reports of the admin program
                title = R.string.SaleForGift;
                break;
            // Any mode not listed, for example 0, gets the titleApp title.
            default:
                // the activation and the customer screen sections
                title = R.string.titleApp;
                break;
        }
        // addView changes a view hierarchy, so this runnable must run on the UI thread.
        layout.addView(menu.getPartMain(menu.getLang(title), ids, names, icons, menu.isVerticalMain));
    }
}
