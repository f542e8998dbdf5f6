/*
 * loadItems reads every Cost row into rows. addChildren then walks those rows recursively from the
 * all-zero parent and writes items in depth-first order, placing each node directly before its
 * whole subtree and storing its depth in sortOrder. rows and lastIndex are state shared by the two
 * methods.
 */
package acc.db.accapp;

import android.content.Intent;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

/**
 * Cost-center tree built from all Cost rows, in depth-first order under the all-zero root; a
 * picked node opens its cost card.
 */
public class ChartCost extends BaseListActivity {

    /**
     * Flat copy of the Cost rows in PrintLabels: title holds the GUID, subtitle the Code,
     * amountText the Name and currencyText the ParentGUID.
     */
    public PrintLabels[] rows;
    /**
     * Index of the last filled slot in items. It is reset to -1 before each walk.
     */
    public int lastIndex = -1;

    @Override
    public final void loadItems() {
        lastIndex = -1;
        setTitleRes(R.string.chart_cost);
        String sql = " select GUID, Code, " + AppContext.getNameField() + " as Name, ParentGUID from Cost "
                + " order by Code ";
        ArbDbCursor csAll;
        try {
            csAll = AppContext.getDb().rawQuery(sql);
            rows = new PrintLabels[csAll.getCountRow()];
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
            ArbGlobal.addError("Acc771", ex);
        }
        // Starting at level -1 gives top-level nodes sortOrder 0, their children 1, and so on.
        addChildren(-1, "00000000-0000-0000-0000-000000000000");
    }

    public final void addChildren(int level, String guidParent) {
        try {
            for (int i = 0; i < rows.length; i++) {
                // Each call scans all rows, so the walk is quadratic in the number of cost
                // centers.
                if (!rows[i].currencyText.equals(guidParent)) continue;
                lastIndex++;
                items[lastIndex] = new FormState();
                items[lastIndex].title = rows[i].title;
                items[lastIndex].subtitle = rows[i].subtitle;
                items[lastIndex].note = rows[i].amountText;
                items[lastIndex].sortOrder = level + 1;
                // Always marked as having children, even for leaves.
                items[lastIndex].active = true;
                addChildren(level + 1, rows[i].title);
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc553", ex);
        }
    }

    @Override
    public final void onItemPicked(FormState item) {
        // The item's title, which holds the GUID, goes to CardCost as the GUID extra.
        Intent intent = new Intent(this, CardCost.class);
        intent.putExtra("GUID", item.title);
        startActivity(intent);
    }
}
