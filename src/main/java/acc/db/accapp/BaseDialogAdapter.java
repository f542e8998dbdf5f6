/*
 * Adds shared public state to a list adapter: the items, a selected index starting at zero, two
 * callbacks and the owning dialog.
 */
package acc.db.accapp;

import android.app.Dialog;

import arb.mhm.arbstandard.ArbBaseAdapter;

public abstract class BaseDialogAdapter extends ArbBaseAdapter {
    public int selectedIndex = 0;
    public ListItem[] items;
    public MapTableCallback listener;
    public Dialog dialog;
    public ResultCallback3 menu;
}
