/*
 * Builds the parts chart as a flat, depth-first list of ChartNode entries in nodes, each with its
 * tree level. loadChart reads every part into rows and sizes nodes to the same count. It then
 * starts addChildParts, which recurses through rows by parentGuid and shares the lastIndex write
 * cursor. openCard opens the part card for any selected node.
 */
package acc.app.accapp;

import android.content.Intent;
import android.widget.TextView;

import acc.db.arbdatabase.ChartActivity;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.admin.R;

import core.AppContext;
import core.ChartNode;

public class ChartParts extends ChartActivity {

    // ------ Provate --------------------------------
    public ChartPartRow[] rows;

    // ------ private Class ------------------------
    public final class ChartPartRow {
        public String guid;
        public String code;
        public String name;
        public String parentGuid;
    }

    // ------ Global ---------------------------------

    public int lastIndex = -1;

    // ------ Functions--------------------------------

    @Override
    public final void openCard(ChartNode p_item) {
        Intent intent;
        // Every node opens the part card, since all nodes here are parts.
        intent = new Intent(this, CardParts.class);
        intent.putExtra("GUID", p_item.guid);
        startActivity(intent);
    }

    @Override
    public final void loadChart() {


        String CommandTxt;
        ArbDbCursor c;
        lastIndex = -1;
        ((TextView) findViewById(R.id.textTitle)).setText(AppContext.getResString(R.string.chart_parts));


        // Unlike materials and groups, parts are read with no visibility filter.
        CommandTxt =

                " select GUID, Code, " + AppContext.getNameColumn() + " as Name, ParentGUID" +
                        " from Parts " +
                        " order by Code ";


        try {
            c = AppContext.getDatabase().rawQuery(CommandTxt);

            // Initial array
            rows = new ChartPartRow[c.getCountRow()];
            // nodes has one slot per part read; parts whose parents are never reached are not
            // placed and leave trailing slots null.
            nodes = new ChartNode[c.getCountRow()];

            try {
                int i = -1;
                for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                    i++;
                    rows[i] = new ChartPartRow();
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
            ArbGlobal.addError("Acc776", ex);
        }

        // Starting at level -1 makes parts whose parent is this GUID level 0.
        addChildParts("00000000-0000-0000-0000-000000000000", -1);

    }

    public final boolean addChildParts(String p_parent_guid, int p_parent_level) {

        boolean Ecsist = false;
        int level;

        try {
            level = p_parent_level + 1;

            for (int i = 0; i < rows.length; i++) {
                if (rows[i].parentGuid.equals(p_parent_guid)) {
                    // This is the shared cursor, and the recursive call below advances it further.
                    lastIndex++;
                    nodes[lastIndex] = new ChartNode();
                    nodes[lastIndex].guid = rows[i].guid;
                    nodes[lastIndex].code = rows[i].code;
                    nodes[lastIndex].name = rows[i].name;
                    nodes[lastIndex].level = level;
                    // Every part is flagged as a group, whatever its position in the tree.
                    nodes[lastIndex].isGroup = true;

                    // lastIndex is read before the nested call changes it, so the call receives
                    // the node just written. Descendants then follow their parent in depth-first,
                    // Code-sorted order.
                    addChildParts(nodes[lastIndex].guid, nodes[lastIndex].level);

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
