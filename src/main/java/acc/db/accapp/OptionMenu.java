/*
 * showMenu records the search edit that owns the menu and then runs the ArbMenu display; startMenu
 * titles the menu through the language lookup and adds a row per filled label, and clickMenu
 * forwards the chosen id to that edit. All four labels must be non-null before the menu starts,
 * and screen must be set through showMenu before any click.
 */
package acc.db.accapp;

import android.view.View;

import arb.mhm.arbactivity.ArbCompatActivity;
import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbMenu;

/**
 * Popup menu of a search edit's record links with up to four entries. Each label that is not empty becomes an
 * entry whose id, 1 to 4, clickMenu maps to an action.
 */
public final class OptionMenu extends ArbMenu {

    public DbSearchEditText screen;

    public final void showMenu(ArbCompatActivity activity, View view, DbSearchEditText screen) {
        this.screen = screen;
        super.execute(activity, view);
    }

    @Override
    public final void clickMenu(int itemId) {
        try {
            if (itemId == 1) {
                screen.openCurrentRecord();
            } else if (itemId == 2) {
                screen.openRecord(screen.recordGuid, screen.currentText, screen.getListClass());
            } else if (itemId == 3) {
                screen.openRecord(screen.recordGuid, screen.currentText, screen.getEditClass());
            } else if (itemId == 4) {
                screen.openRecord(screen.recordGuid, screen.currentText, screen.getViewClass());
            }
        } catch (Exception ex) {
            ArbGlobal.addError("DB140", ex);
        }
    }

    @Override
    public final void startMenu() {
        menu = AppContext.getLang ( "menu");
        if (!firstLabel.equals("")) {
            addRow(1, firstLabel);
        }
        if (!secondLabel.equals("")) {
            addRow(2, secondLabel);
        }
        if (!thirdLabel.equals("")) {
            addRow(3, thirdLabel);
        }
        if (!fourthLabel.equals("")) {
            addRow(4, fourthLabel);
        }
    }

    public String firstLabel;

    public String secondLabel;

    public String thirdLabel;

    public String fourthLabel;
}
