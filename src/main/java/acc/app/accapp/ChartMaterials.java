/*
 * Builds the materials chart as one flat, depth-first list of ChartNode entries in nodes, with a
 * level per entry. loadChart reads all visible groups into rows once and sizes nodes up front. It
 * then calls addChildGroups, which recurses through rows and calls openChart to append each
 * group's visible materials. lastIndex is the shared write cursor across these three methods, so
 * they must run in that order after a reset. openCard then opens a group or material card for a
 * selected node, and a developer-only pass reports visible rows that never made it into nodes.
 */
package acc.app.accapp;

import android.content.Intent;
import android.widget.TextView;

import acc.db.arbdatabase.ChartActivity;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbDeveloper;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.admin.R;

import core.AppContext;
import core.ChartNode;

import util.StringUtil;

public class ChartMaterials extends ChartActivity {

    // ------ Provate --------------------------------

    public ChartMaterialRow[] rows;

    // ------ private Class ------------------------
    public final class ChartMaterialRow {
        public String guid;
        public String code;
        public String name;
        public String parentGuid;
    }

    // ------ Global ---------------------------------

    public int lastIndex = -1;

    // ------ Functions--------------------------------

    public final void openChart(String p_parent_guid, int p_parent_level) {

        String CommandTxt;
        ArbDbCursor c;
        int level;

        // Materials sit one level below the group whose GUID is passed, so a group at level 0
        // yields materials at level 1.
        level = p_parent_level + 1;

        // Only the visible materials of the given group are read, ordered by Code, so siblings
        // appear sorted inside the chart.
        CommandTxt = StringUtil.newBuilder(" select GUID, Code, ").append(AppContext.getNameColumn())
                .append(" as Name from Materials  where GroupGUID = '").append(p_parent_guid)
                .append("' and IsView = 1  order by Code ").toString();

        try {
            c = AppContext.getDatabase().rawQuery(CommandTxt);
            try {

                for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {


                    // The cursor is advanced before writing, so after the -1 reset in loadChart
                    // the first node lands at slot 0.
                    lastIndex++;
                    // Max Array;
                    if (lastIndex < nodes.length) {
                        // The bound check keeps writes inside nodes, whose size loadChart fixed in
                        // advance; rows beyond it are not stored.
                        nodes[lastIndex] = new ChartNode();
                        nodes[lastIndex].guid = c.getGuid("GUID");
                        nodes[lastIndex].code = c.getStr("Code");
                        nodes[lastIndex].name = c.getStr("Name");
                        nodes[lastIndex].level = level;
                        // Materials are leaves, and openCard uses this flag to open the material
                        // card rather than the group card.
                        nodes[lastIndex].isGroup = false;
                    }
                }
            } catch (Exception ex) {
                throw ex;
            } finally {
                c.close();
            }

        } catch (Exception ex) {
            // Nodes already written stay in place, and the caller carries on with the next group.
            ArbGlobal.addError("Acc873", ex);
            return;
        }

    }

    @Override
    public final void openCard(ChartNode p_item) {

        Intent intent;

        // A null selection is ignored.
        if (p_item == null)
            return;

        try {
            if (p_item.isGroup) {
                intent = new Intent(this, CardGroups.class);
            } else {
                intent = new Intent(this, CardMaterials.class);
            }
            // Both card screens receive the node GUID under the same GUID extra key.
            intent.putExtra("GUID", p_item.guid);

            startActivity(intent);

        } catch (Exception ex) {
            ArbGlobal.addError("Acc553", ex);
        }

    }

    @Override
    public final void loadChart() {


        String CommandTxt;
        ArbDbCursor c;
        // Resetting the cursor makes a reload overwrite nodes from slot 0.
        lastIndex = -1;
        ((TextView) findViewById(R.id.textTitle)).setText(AppContext.getResString(R.string.chart_materials));


        // Groups are read once into rows, and the hierarchy is rebuilt in memory rather than
        // queried per level.
        CommandTxt =

                " select GUID, Code, " + AppContext.getNameColumn() + " as Name, ParentGUID" +
                        " from Groups " +
                        " Where IsView = 1 " +
                        " order by Code ";


        try {
            c = AppContext.getDatabase().rawQuery(CommandTxt);

            // Initial array
            rows = new ChartMaterialRow[c.getCountRow()];

            // Capacity is visible groups plus visible materials whose group is also visible or
            // which sit directly under the top level. Materials under a hidden group are not counted.
            int _fullData = c.getCountRow() + AppContext.getDatabase().getCount("Materials", "IsView = 1 and (GroupGUID in (select GUID from Groups Where IsView = 1) or GroupGUID = '00000000-0000-0000-0000-000000000000')");


            ArbGlobal.addMes("fullData: " + Integer.toString(_fullData));
            // For example, 3 visible groups plus 5 counted materials give 8 slots; any slots past
            // lastIndex stay null.
            nodes = new ChartNode[_fullData];

            try {
                int i = -1;

                // i follows the cursor row, so rows has exactly one entry per group returned.
                for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                    i++;
                    rows[i] = new ChartMaterialRow();
                    rows[i].guid = c.getGuid("GUID");
                    rows[i].code = c.getStr("Code");
                    rows[i].name = c.getStr("Name");
                    rows[i].parentGuid = c.getGuid("ParentGUID");
                } // For

            } catch (Exception ex) {
                throw ex;
            } finally {
                c.close();
            }

        } catch (Exception ex) {
            ArbGlobal.addError("Acc772", ex);
        }

        // Load Chart
        addChildGroups("00000000-0000-0000-0000-000000000000", -1);

        // قراءة حسابات لا تحمل المستوي الأول
        openChart("00000000-0000-0000-0000-000000000000", 0);

        // التحقق من حذف الحسابات
        if (ArbDeveloper.isApp) {

            // This developer-only check reports, through addMes, each visible group and material
            // that did not end up in nodes[0..lastIndex]. One example is a visible group whose
            // parent is not visible, because that parent is absent from rows.
            ArbDbCursor c1 = null;
            boolean serach = false;
            String guid;

            CommandTxt = " select GUID, Code, Name from Groups where IsView = 1 ";
            try {
                c1 = AppContext.getDatabase().rawQuery(CommandTxt);
                try {
                    for (c1.moveToFirst(); !c1.isAfterLast(); c1.moveToNext()) {
                        guid = c1.getGuid("GUID");
                        serach = false;
                        // Linear scan over the filled slots for each database row.
                        for (int i = 0; i <= lastIndex; i++) {
                            if (nodes[i].guid.equals(guid)) {
                                serach = true;
                            }
                        } // For

                        if (serach == false) {
                            ArbGlobal.addMes("Groups: " + c1.getStr("Code") + "-" + c1.getStr("Name"));
                        }
                    } // For

                } catch (Exception ex) {
                    throw ex;
                } finally {
                    c1.close();
                }

            } catch (Exception ex) {
                ArbGlobal.addError("Acc773", ex);
            }

            // The same check is run for materials, which also reports materials under a group that
            // was never placed.
            CommandTxt = " select GUID, Code, Name from Materials where IsView = 1 ";
            try {
                c1 = AppContext.getDatabase().rawQuery(CommandTxt);
                try {
                    for (c1.moveToFirst(); !c1.isAfterLast(); c1.moveToNext()) {
                        guid = c1.getGuid("GUID");
                        serach = false;
                        for (int i = 0; i <= lastIndex; i++) {
                            if (nodes[i].guid.equals(guid)) {
                                serach = true;
                            }
                        } // For

                        if (serach == false) {
                            ArbGlobal.addMes("Materials: " + c1.getStr("Code") + "-" + c1.getStr("Name"));
                        }
                    } // For

                } catch (Exception ex) {
                    throw ex;
                } finally {
                    c1.close();
                }

            } catch (Exception ex) {
                ArbGlobal.addError("Acc774", ex);
            }

        } // if develop

    }

    public final boolean addChildGroups(String p_parent_guid, int p_parent_level) {

        // Set once any row has p_parent_guid as its parent, so the result tells whether the group
        // has subgroups.
        boolean Ecsist = false;
        int level;

        try {
            level = p_parent_level + 1;

            // Every call scans all rows, and the recursion runs inside the loop, which gives
            // depth-first order. For example, root group A with subgroup B and material m gives A
            // at level 0, B at 1, B's materials at 2, then m at 1.
            for (int i = 0; i < rows.length; i++) {
                if (rows[i].parentGuid.equals(p_parent_guid)) {
                    lastIndex++;
                    // the recursive call below moves lastIndex, so keep this node's slot
                    int index = lastIndex;
                    nodes[index] = new ChartNode();
                    nodes[index].guid = rows[i].guid;
                    nodes[index].code = rows[i].code;
                    nodes[index].name = rows[i].name;
                    nodes[index].level = level;
                    nodes[index].isGroup = true;

                    // Subgroups are added before openChart appends this group's materials, so a
                    // group's materials follow all of its descendant groups.
                    addChildGroups(nodes[index].guid, nodes[index].level);

                    // قراءة ومصفوفة الحسابات الفرعية
                    openChart(nodes[index].guid, nodes[index].level);
                    Ecsist = true;

                }
            } // For

            return Ecsist;

        } catch (Exception ex) {
            // A failure is logged and reported as false, the same result as finding no children.
            ArbGlobal.addError("Acc553", ex);
        }

        return false;
    }

}
