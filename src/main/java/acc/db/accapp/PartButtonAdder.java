/*
 * Runnable that, when run, asks the host for a main-menu button part titled with titleApp, built
 * from the two string arrays and the host's isVerticalMain flag, and adds it to the given layout.
 */
package acc.db.accapp;

import android.widget.LinearLayout;

public final class PartButtonAdder implements Runnable {

    public final AppMenuBase host;
    public final LinearLayout forAdd;
    public final String[] mainMenu;
    public final String[] codeNames;
    public final int mode;

    public PartButtonAdder(AppMenuBase appMenuBase, LinearLayout linareAdd, String[] mainMenu2, String[] codeNames2, int type)
    {
        this.mode = type;
        this.host = appMenuBase;
        this.forAdd = linareAdd;
        this.mainMenu = mainMenu2;
        this.codeNames = codeNames2;
    }

    @Override
    public final void run()
    {
        // mode selects a branch, but both branches make the same call, so every mode adds the same
        // part.
        switch (mode) {
            case 0:
                forAdd.addView(this.host.getPartMainButton(this.host.getLang(R.string.titleApp), this.mainMenu, this.codeNames, this.host.isVerticalMain));
                break;
            default:
                forAdd.addView(this.host.getPartMainButton(this.host.getLang(R.string.titleApp), this.mainMenu, this.codeNames, this.host.isVerticalMain));
                break;
        }
    }
}
