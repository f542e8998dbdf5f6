/*
 * Shows a Dialog listing rows from a database query, with optional text search. The caller sets
 * orderBy, the search columns and showFooter, then calls open, which stores the database and base
 * query, inflates the layout (the rtl variant when isPrintingCopies is set), wires listeners on
 * the icon and search field, and lists every row through applySearch(""). Each applySearch adds
 * conditions for the non-empty search columns and an order by, then swaps in a new
 * ItemListAdapter3. showWithAdapter instead shows an adapter built by the caller. openCard starts
 * an activity for one row.
 */
package acc.db.accapp;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;

import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbstandard.ArbGlobal;

public final class SearchDialog {

    public final Dialog dialog;
    /**
     * Used by openCard as the Context that starts the card activity.
     */
    public final BaseActivity2 ownerActivity;

    public ActivationHelper ownerHelper;
    public ActionHandler listHelper;
    public UpdateChecker detailHelper;

    /**
     * Set by open; applySearch reads it and builds a new adapter on every call.
     */
    public ArbDbSQL database = null;
    public String baseQuery;
    public String orderBy = "";
    /**
     * searchColumn1 is matched with LIKE '%text%', and columns 2 to 4 with exact equality. An
     * empty name skips that column.
     */
    public String searchColumn1 = "";
    public String searchColumn2 = "";
    public String searchColumn3 = "";
    public String searchColumn4 = "";
    public boolean showFooter;
    public boolean searchEnabled;
    public boolean showSearchIcon;
    public ArbDBEditText searchField;
    /**
     * Captured once at construction, so later changes to SettingsStore.isSearchRunning do not
     * affect this dialog.
     */
    public final boolean useLocalMode;

    public SearchDialog(BaseActivity2 context) {
        this.showFooter = true;
        this.searchEnabled = false;
        this.showSearchIcon = true;
        this.useLocalMode = SettingsStore.isSearchRunning;
        this.dialog = new Dialog(context);
        this.ownerActivity = context;
    }

    public final void dismissDialog() {
        try {
            dialog.dismiss();
        } catch (Exception exception) {
            ArbGlobal.addError("DB440", exception);
        }
    }

    public final void showWithAdapter(ItemListAdapter4 adapter, boolean isCancelable) {
        Dialog dialog = this.dialog;
        try {
            // requestWindowFeature has to come before setContentView on an Android Dialog.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            if (SettingsStore.isPrintingCopies) {
                dialog.setContentView(R.layout.select_item_printitem_rtl);
            } else {
                dialog.setContentView(R.layout.select_item_printitem);
            }

            AppContext.applyDialogStyle(dialog);
            AppContext.setLayoutStyle(null, dialog, R.id.dialog_layout, false);
            String title = AppContext.getLang(R.string.label_itemsearch);
            dialog.setTitle(title);
            dialog.setCanceledOnTouchOutside(isCancelable);
            // The icon is hidden here when showSearchIcon is false, and also below whenever search
            // is disabled.
            if (!this.showSearchIcon) {
                View searchIconView = dialog.findViewById(R.id.select_item_searchicon);
                searchIconView.setVisibility(View.GONE);
            }

            if (!this.searchEnabled) {
                dialog.findViewById(R.id.select_item_search_layout).setVisibility(View.GONE);
                dialog.findViewById(R.id.select_item_searchicon).setVisibility(View.GONE);
            } else {
                // searchField is set only on this path, so it stays null when search is disabled.
                this.searchField = (ArbDBEditText)dialog.findViewById(R.id.select_item_search);
                ArbDBEditText editText = this.searchField;
                editText.addTextChangedListener(new TextChangeHandler(this, 3));
            }

            ((ListView)dialog.findViewById(R.id.mothrif_list)).setAdapter(adapter);
            dialog.show();
        } catch (Exception exception) {
            ArbGlobal.addError("DB478", exception);
        }

    }

    /**
     * baseQuery must already end in a where clause, because applySearch appends " and (...)"
     * straight onto it.
     */
    public final void open(final ArbDbSQL database, String baseQuery, boolean showIconFlag) {
        this.database = database;
        this.baseQuery = baseQuery;
        Dialog dialog = this.dialog;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        int layoutId = SettingsStore.isPrintingCopies ? R.layout.select_item_printitem_rtl : R.layout.select_item_printitem;
        dialog.setContentView(layoutId);

        AppContext.applyDialogStyle(dialog);

        AppContext.setLayoutStyle(null, dialog, R.id.dialog_layout, false);
        dialog.setTitle("");
        dialog.setCanceledOnTouchOutside(true);
        ImageView iconView = (ImageView)dialog.findViewById(R.id.select_item_icon);
        iconView.setOnClickListener(new CustomerClickListener2(
                this, 0));
        // When the flag is false, the icon keeps the visibility the layout gives it.
        if (showIconFlag) {
            iconView.setVisibility(View.VISIBLE);
        }

        ArbDBEditText editText = (ArbDBEditText)dialog.findViewById(R.id.select_item_search);
        this.searchField = editText;
        editText.setOnEditorActionListener(new EditorDoneListener(this, 1));
        editText.setOnClickListener(new CustomerClickListener2(
                this, 1));
        editText.addTextChangedListener(new SearchTextWatcher2(this));
        // An empty query adds no filter, so the list first shows every row of the base query.
        this.applySearch("");
        dialog.show();
    }

    public final void openCard(String guid, String label, Class cls) {
        Context context = this.ownerActivity;
        // A null class returns quietly, without logging anything.
        if (cls == null) {
            return;
        }

        Intent intent;
        try {
            ArbGlobal.addMes("openCard:" + guid);
            ArbGlobal.addMes("openCard:" + label);
            intent = new Intent(context, cls);
            // A real guid is passed as the "GUID" extra; a zero or empty guid sends the label as
            // "Name" instead. A null guid throws here, and the exception is logged as DB140.
            if (!guid.equals("00000000-0000-0000-0000-000000000000") && !guid.equals("")) {
                intent.putExtra("GUID", guid);
            } else {
                intent.putExtra("Name", label);
            }

            context.startActivity(intent);
        } catch (Exception ex) {
            ArbGlobal.addError("DB140", ex);
        }
    }

    /**
     * For example, with searchColumn1 "Name", searchColumn2 "Code" and the query a'b, the base
     * query gets "and ((1 = 2)  or (Name LIKE '%a''b%')  or (Code = 'a''b'))" appended.
     */
    public final void applySearch(String query) {
        try {
            String baseQuery = this.baseQuery;
            if (!query.equals("")) {
                // quotes are doubled so the text stays inside the SQL literals
                String escaped = query.replace("'", "''");
                // (1 = 2) starts the OR chain of the search columns
                baseQuery = baseQuery + " and ((1 = 2) ";
                // If no search column is set, the condition becomes "((1 = 2) )", so a non-empty
                // query matches no rows.
                if (!this.searchColumn1.equals("")) {
                    baseQuery += " or (" + this.searchColumn1 + " LIKE '%" + escaped + "%') ";
                }

                if (!this.searchColumn2.equals("")) {
                    baseQuery += " or (" + this.searchColumn2 + " = '" + escaped + "')";
                }

                if (!this.searchColumn3.equals("")) {
                    baseQuery += " or (" + this.searchColumn3 + " = '" + escaped + "')";
                }

                if (!this.searchColumn4.equals("")) {
                    baseQuery += " or (" + this.searchColumn4 + " = '" + escaped + "')";
                }

                baseQuery = baseQuery + ")";
            }

            // The order by goes after the filter so that the result stays valid SQL.
            if (!this.orderBy.equals("")) {
                baseQuery = baseQuery + " order by " + this.orderBy;
            }

            Dialog dialog = this.dialog;
            ArbDbSQL database = this.database;
            // A new adapter is built on every call and replaces the list's previous one; the last
            // argument is always an empty string.
            BaseDialogAdapter adapter = new ItemListAdapter3(dialog, database, baseQuery,
                    this.showFooter, this.useLocalMode, "");
            // Once hidden, the footer is never shown again by this class.
            if (!this.showFooter) {
                dialog.findViewById(R.id.select_item_footer).setVisibility(View.GONE);
            }

            ListView listView = (ListView)dialog.findViewById(R.id.mothrif_list);
            listView.setAdapter(adapter);
            listView.setClickable(true);
            listView.setCacheColorHint(0);
            // The menu callback is attached after the adapter is set on the list, and it is
            // replaced along with the adapter on each search.
            adapter.menu = new CallbackDispatcher(this, 3);
        } catch (Exception exception) {
            // a failed search leaves the list as it is
        }

    }
}
