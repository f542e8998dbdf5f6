package acc.db.accapp;

import android.content.Intent;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbDeveloper;
import arb.mhm.arbstandard.ArbGlobal;

/**
 * Tree of visible groups with their visible materials: each group is followed by its subgroups
 * and then its own materials one level deeper. Group nodes are active; a picked node opens the
 * group or material card.
 */
public class ChartMaterials extends BaseListActivity {

    public PrintLabels[] rows;
    public int lastIndex = -1;

    // Adds the visible materials of one group one level below it.
    public final void addMaterials(String guidParent, int parentLevel) {
        int level = parentLevel + 1;
        // Quotes in the GUID are doubled for the SQL literal. Only visible materials are added, in
        // Code order.
        String sql = " select GUID, Code, " + AppContext.getNameField()
                + " as Name from Materials  where GroupGUID = '" + guidParent.replace("'", "''")
                + "' and IsView = 1  order by Code ";
        try {
            ArbDbCursor c = AppContext.getDb().rawQuery(sql);
            try {
                for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                    // lastIndex advances for every row; rows past the array are dropped.
                    lastIndex++;
                    if (lastIndex < items.length) {
                        items[lastIndex] = new FormState();
                        items[lastIndex].title = c.getGuid("GUID");
                        items[lastIndex].subtitle = c.getStr("Code");
                        items[lastIndex].note = c.getStr("Name");
                        items[lastIndex].sortOrder = level;
                        // active false marks a material node, and onItemPicked opens CardMaterials
                        // for it.
                        items[lastIndex].active = false;
                    }
                }
            } finally {
                c.close();
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc873", ex);
        }
    }

    @Override
    public final void onItemPicked(FormState item) {
        // A null pick does nothing.
        if (item == null) return;
        try {
            Intent intent = new Intent(this, item.active ? CardGroups.class : CardMaterials.class);
            intent.putExtra("GUID", item.title);
            startActivity(intent);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc553", ex);
        }
    }

    @Override
    public final void loadItems() {
        // The reset makes each load fill items from slot 0.
        lastIndex = -1;
        setTitleRes(R.string.chart_materials);
        String sql = " select GUID, Code, " + AppContext.getNameField() + " as Name, ParentGUID"
                + " from Groups  Where IsView = 1  order by Code ";
        try {
            ArbDbCursor c = AppContext.getDb().rawQuery(sql);
            rows = new PrintLabels[c.getCountRow()];
            // Capacity is visible groups plus visible materials whose group is also visible or that have no group.
            int fullData = c.getCountRow() + AppContext.getDb().getCount("Materials", "IsView = 1 and (GroupGUID in (select GUID from Groups Where IsView = 1) or GroupGUID = '00000000-0000-0000-0000-000000000000')");
            // The capacity is logged on every load.
            ArbGlobal.addMes("fullData: " + Integer.toString(fullData));
            items = new FormState[fullData];
            try {
                int i = -1;
                for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                    i++;
                    rows[i] = new PrintLabels();
                    rows[i].title = c.getGuid("GUID");
                    rows[i].subtitle = c.getStr("Code");
                    rows[i].amountText = c.getStr("Name");
                    // currencyText holds the ParentGUID, as in ChartCost.
                    rows[i].currencyText = c.getGuid("ParentGUID");
                }
            } finally {
                c.close();
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc772", ex);
        }
        // Root groups come out at level 0.
        addChildGroups("00000000-0000-0000-0000-000000000000", -1);
        // Materials without a group sit on the first level
        addMaterials("00000000-0000-0000-0000-000000000000", 0);
        // Developer builds log every visible group or material that never reached the tree
        if (ArbDeveloper.isApp) {
            logMissing("Groups", "Acc773");
            logMissing("Materials", "Acc774");
        }
    }

    /**
     * This is a developer-only check. A visible row counts as missing when its GUID matches none
     * of the filled slots, and only its Code and Name go to the log.
     */
    public final void logMissing(String table, String errorCode) {
        try {
            ArbDbCursor c = AppContext.getDb().rawQuery(" select GUID, Code, Name from " + table + " where IsView = 1 ");
            try {
                for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                    String guid = c.getGuid("GUID");
                    boolean found = false;
                    // i stops at lastIndex or at the array end, so only filled slots are compared.
                    for (int i = 0; i <= lastIndex && i < items.length; i++) {
                        if (items[i].title.equals(guid)) found = true;
                    }
                    if (!found) ArbGlobal.addMes(table + ": " + c.getStr("Code") + "-" + c.getStr("Name"));
                }
            } finally {
                c.close();
            }
        } catch (Exception ex) {
            ArbGlobal.addError(errorCode, ex);
        }
    }

    /**
     * Depth-first walk over the groups; returns true when at least one child group was added.
     */
    public final boolean addChildGroups(String guidParent, int parentLevel) {
        boolean exists = false;
        try {
            int level = parentLevel + 1;
            for (int i = 0; i < rows.length; i++) {
                // A group is placed only under its own parent, so a visible group under a hidden
                // or missing parent never shows, and neither do its materials.
                if (!rows[i].currencyText.equals(guidParent)) continue;
                lastIndex++;
                // the recursive call below moves lastIndex, so keep this node's slot
                int index = lastIndex;
                items[index] = new FormState();
                items[index].title = rows[i].title;
                items[index].subtitle = rows[i].subtitle;
                items[index].note = rows[i].amountText;
                items[index].sortOrder = level;
                items[index].active = true;
                // Subgroups come before the group's own materials.
                addChildGroups(items[index].title, items[index].sortOrder);
                addMaterials(items[index].title, items[index].sortOrder);
                exists = true;
            }
            return exists;
        } catch (Exception ex) {
            // A failure is logged as Acc553 and reported as false, even when some children were
            // already placed.
            ArbGlobal.addError("Acc553", ex);
        }
        return false;
    }
}
