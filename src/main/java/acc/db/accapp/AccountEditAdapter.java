package acc.db.accapp;

import acc.db.acclib.AccountsEdit;
import acc.db.acclib.CostEdit;
import acc.db.acclib.CurrencySpinner;

import android.app.Dialog;
import android.widget.BaseAdapter;
import android.widget.ListView;

/**
 * Base of the lists of account lines (journal voucher lines, fund movement lines). items holds
 * depthLevel rows; the first childCount of them were loaded from the database and the rest were
 * added on the screen. cachedNames lists, up to selectedIndex, the row GUIDs the user has marked
 * to leave out; it is shared by every list.
 */
public abstract class AccountEditAdapter extends BaseAdapter {

    /**
     * Shared by every list because it is static; only entries 0 to selectedIndex hold marks, so
     * selectedIndex -1 means nothing is marked and at most 5000 GUIDs can be marked.
     */
    public static final String[] cachedNames = new String[5000];
    public static int selectedIndex = -1;

    public ItemRecord3[] items;
    public int depthLevel = 0;
    /**
     * Rows at an index of childCount or more were added on the screen and have no database row
     * yet.
     */
    public int childCount = 0;

    public BaseActivity2 context;
    public ListView listView;

    public int selectedPos = -1;
    /**
     * The all-zero GUID means no row is selected.
     */
    public String selectedGuid = "00000000-0000-0000-0000-000000000000";
    /**
     * 1.0 leaves amounts unchanged, as for the base currency.
     */
    public double exchangeRate = 1.0;
    public String searchText = "";

    // Row colours: firstIndex and lastIndex stripe the rows, pendingPos marks the selected row.
    public int firstIndex;
    public int lastIndex;
    public int pendingPos;
    public int colorPlain;
    public int pending;

    public boolean dirty = false;
    public boolean readOnly = false;
    public boolean locked = false;
    public boolean enabledFlag = true;
    public boolean changedFlag = false;
    public boolean hasChildren = false;
    public boolean hasMoreLevels = false;
    public boolean showCodeField = true;
    public boolean showNameField = true;
    public boolean showCostField = true;
    public boolean showCurrencyField = true;
    public boolean showActions = true;
    public boolean useCostCenter = false;

    // Views of the dialog that edits the selected row; shown guards their watchers while the
    // dialog fills them.
    public Dialog editDialog;
    public AccountsEdit accountsEdit;
    public ArbDBEditText parentCodeEdit;
    public ArbDBEditText accountCodeEdit;
    public ArbDBEditText accountNameEdit;
    public ArbDBEditText accountTypeEdit;
    public ArbDBEditText accountNoteEdit;
    public CurrencySpinner currencySpinner;
    public ArbDBEditTotal balanceTotal;
    public CostEdit costEdit;
    public boolean shown = true;
    public int activeIndex = -1;

    /**
     * Recomputes what depends on the rows after they change and refreshes the owner's totals.
     */
    public abstract void loadItems();

    /**
     * This only redraws the rows; it does not call loadItems, so the owner's totals stay as they
     * were.
     */
    public void refresh() {
        notifyDataSetChanged();
    }
}
