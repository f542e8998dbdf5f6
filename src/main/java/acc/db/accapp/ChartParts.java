/*
 * Lists every part as a tree flattened depth-first. loadItems reads all parts, ordered by Code,
 * into rows, then addChildren writes each part into items directly after its parent, with its
 * depth in sortOrder. Both methods share rows, items and lastIndex, and picking an item opens the
 * part card for its GUID.
 */
package acc.db.accapp;

import android.content.Intent;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

public class ChartParts extends BaseListActivity {

    // region Data

    public PrintLabels[] rows;
    /**
     * Last filled slot of items, reset to -1 before each walk so it starts writing at slot 0.
     */
    public int lastIndex = -1;

    // endregion Data

    // -------------------------------------------------------------------------------- Methods : Load Items
    // region Methods : Load Items
    @Override
    public final void loadItems() {
        lastIndex = -1;
        setTitleRes(R.string.app_name_charts_of_parts_title);
        String sql = " select GUID, "
                + "Code, "
                + AppContext.getNameField() + " as Name, "
                + "ParentGUID"
                + " from Parts "
                + " order by Code ";
        ArbDbCursor csAll;
        try {
            csAll = AppContext.getDb().rawQuery(sql);
            rows = new PrintLabels[csAll.getCountRow()];
            // items is sized to the full row count, so slots past lastIndex stay null for any part
            // not reached from the root parent GUID.
            items = new FormState[csAll.getCountRow()];
            int i = -1;
            try {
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
                csAll.close();
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc776", ex);
        }
        // بدأ الترتيب
        addChildren(-1, "00000000-0000-0000-0000-000000000000");
    }

    // يضيف فروع الأب بشكل متداخل
    public final void addChildren(int level, String guidParent) {
        try {
            for (int i = 0; i < rows.length; i++) {
                // Matches are taken in Code order, so siblings stay sorted by Code; each is
                // written at the next slot, and its subtree follows right after it through the
                // recursive call.
                if (!rows[i].currencyText.equals(guidParent)) continue;
                lastIndex++;
                items[lastIndex] = new FormState();
                items[lastIndex].title = rows[i].title;
                items[lastIndex].subtitle = rows[i].subtitle;
                items[lastIndex].note = rows[i].amountText;
                // The walk starts at level -1, so top-level parts get depth 0, their children 1,
                // and so on.
                items[lastIndex].sortOrder = level + 1;
                // Every part is marked active, whether or not it has children.
                items[lastIndex].active = true;
                addChildren(level + 1, rows[i].title);
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc553", ex);
        }
    }
    // endregion Methods : Load Items

    // -------------------------------------------------------------------------------- Methods : Menu
    // region Methods : Menu

    @Override
    public final void onItemPicked(FormState item) {
        // The picked item's GUID is passed to CardParts under the key GUID.
        Intent intent = new Intent(this, CardParts.class);
        intent.putExtra("GUID", item.title);
        startActivity(intent);
    }
    // endregion Methods : Menu

}
