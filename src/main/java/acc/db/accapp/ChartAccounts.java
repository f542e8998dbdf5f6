/*
 * Builds the chart of accounts as a tree flattened depth-first. loadItems reads every account with
 * IsView = 1, ordered by Code, into rows. addChildren walks rows from a fixed root parent GUID and
 * writes each account into nodes directly after its parent, with its depth in sortOrder. loadItems
 * then copies nodes into items with depths shifted to start at zero. rows, nodes and lastIndex are
 * shared, so addChildren relies on loadItems having filled rows and reset lastIndex first. Picking
 * an item opens the account card for its GUID.
 */
package acc.db.accapp;

import android.content.Intent;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

public class ChartAccounts extends BaseListActivity {

    // region Data

    // الأسماء
    public PrintLabels[] rows;

    // الترتيب
    public FormState[] nodes;

    // الترقيم
    public int lastIndex = -1;

    // endregion Data

    // -------------------------------------------------------------------------------- Methods : Load Items
    // region Methods : Load Items
    @Override
    public final void loadItems() {
        // lastIndex is the last filled slot of nodes, and it must restart at -1 so that each
        // reload writes from slot 0.
        lastIndex = -1;
        setTitleRes(R.string.app_name_charts_of_accounts_title);

        String sql = " select GUID, "
                + "Code, "
                + AppContext.getNameField() + " as Name, "
                + "ParentGUID"
                + " from Accounts "
                + " where IsView = 1 "
                + " order by Code ";
        ArbDbCursor csAll = null;
        try {
            try {
                csAll = AppContext.getDb().rawQuery(sql);
                // Each row keeps GUID in title, Code in subtitle, Name in amountText and the
                // parent GUID in currencyText; nodes is sized to the row count as the walk fills
                // it one slot per account.
                rows = new PrintLabels[csAll.getCountRow()];
                nodes = new FormState[csAll.getCountRow()];
                int i = -1;
                csAll.moveToFirst();
                while (!csAll.isAfterLast()) {
                    i++;
                    rows[i] = new PrintLabels();
                    rows[i].title = csAll.getGuid("GUID");
                    rows[i].subtitle = csAll.getStr("Code");
                    rows[i].amountText = csAll.getStr("Name");
                    rows[i].currencyText = csAll.getGuid("ParentGUID");
                    csAll.moveToNext();
                }
            } finally {
                if (csAll != null) csAll.close();
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc486", ex);
        }

        // بدأ الترتيب
        addChildren(0, "00000000-0000-0000-0000-000000000000");

        // النهاية
        try {
            // When no account hangs under the root parent GUID, items is left as it was.
            if (lastIndex == -1) return;
            int dest = -1;
            items = new FormState[lastIndex + 1];
            for (int i = 0; i < items.length; i++) {
                // Only top-level nodes (depth 1) start a group, and the inner loop copies the
                // nodes after it until the next top-level one, so each subtree stays in
                // depth-first order. For example, nodes A(1), A1(2), B(1) become items A(0),
                // A1(1), B(0).
                if (nodes[i].sortOrder != 1) continue;
                dest++;
                items[dest] = new FormState();
                items[dest].title = nodes[i].title;
                items[dest].sortOrder = nodes[i].sortOrder - 1;
                items[dest].subtitle = nodes[i].subtitle;
                items[dest].note = nodes[i].note;
                items[dest].active = nodes[i].active;
                boolean allow = true;
                for (int j = i + 1; j < items.length; j++) {
                    // After the next top-level node is reached, allow stays false and later nodes
                    // are skipped here; they are copied when the outer loop reaches their own
                    // top-level node.
                    if (allow && nodes[j].sortOrder == 1) {
                        allow = false;
                        continue;
                    }
                    if (allow) {
                        dest++;
                        items[dest] = new FormState();
                        items[dest].title = nodes[j].title;
                        items[dest].sortOrder = nodes[j].sortOrder - 1;
                        items[dest].subtitle = nodes[j].subtitle;
                        items[dest].note = nodes[j].note;
                        items[dest].active = nodes[j].active;
                    }
                }
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc484", ex);
        }
    }

    // يضيف فروع الأب بشكل متداخل ويعيد true إذا وجد فرعاً
    public final boolean addChildren(int level, String guidParent) {
        // rows is in Code order, so siblings come out sorted by Code.
        boolean parent = false;
        try {
            for (int i = 0; i < rows.length; i++) {
                if (!rows[i].currencyText.equals(guidParent)) continue;
                lastIndex++;
                // The slot is saved in index because the recursive call below advances lastIndex
                // once for each descendant.
                int index = lastIndex;
                nodes[index] = new FormState(0);
                nodes[index].title = "00000000-0000-0000-0000-000000000000";
                nodes[index].subtitle = "";
                nodes[index].note = "";
                nodes[index].active = false;
                nodes[index].sortOrder = 0;
                nodes[index].title = rows[i].title;
                nodes[index].subtitle = rows[i].subtitle;
                nodes[index].note = rows[i].amountText;
                // Depth is level + 1, so accounts directly under the root call (level 0) get 1.
                nodes[index].sortOrder = level + 1;
                // active ends up true only for accounts that have at least one child account.
                if (addChildren(level + 1, rows[i].title))
                    nodes[index].active = true;
                parent = true;
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc552", ex);
            // Returning false leaves the caller's node marked inactive.
            return false;
        }
        return parent;
    }
    // endregion Methods : Load Items

    // -------------------------------------------------------------------------------- Methods : Menu
    // region Methods : Menu
    @Override
    public final void onItemPicked(FormState item) {
        if (item == null) return;
        try {
            // The picked item's GUID is passed to CardAccounts under the key GUID.
            Intent intent = new Intent(this, CardAccounts.class);
            intent.putExtra("GUID", item.title);
            startActivity(intent);
        } catch (Exception e) {
            ArbGlobal.addError("Acc553", e);
        }
    }
    // endregion Methods : Menu

}
