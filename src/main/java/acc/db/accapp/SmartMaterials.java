/*
 * Bulk material entry built on CardMaterials. clickOK collects the edit fields and starts a
 * DataLoadThread under a progress dialog. saveNames, given this activity, inserts a Groups row per
 * non-empty group line and a Parts row per non-empty part line, then hands each non-empty
 * groupNames entry to the UI thread one at a time. splitLines fills a caller-supplied array from
 * newline-separated text. insertGroup and insertPart both skip a repeat of the previous name and
 * skip a name already in the table; otherwise they insert with the next Number, a generated code
 * and a new GUID.
 */
package acc.db.accapp;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.TabHost;

import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbGlobal;

@SuppressWarnings("all")
public class SmartMaterials extends CardMaterials {
    public String[] groupNames;
    public String[] codeLines;
    public String[] smallUnityLines;
    public String[] priceLines;
    public String[] groupLines;
    public String[] partLines;
    public String[] notesLines;
    public String[] quickLines;
    public String[] quickLines2;
    public String[] quickLines3;
    /**
     * Handshake flag: saveNames sets it before posting each UiUpdateRunnable and polls until it is
     * false again, so the loop only advances once something clears it.
     */
    public boolean busy = false;
    /**
     * Cleared at the start of saveNames; any text left in it at the end is shown in an alert.
     */
    public String groupError = "";
    /**
     * Last name passed to insertGroup and insertPart, so an immediate repeat is skipped without
     * querying the database.
     */
    public String lastGroupName = "";
    public String lastPartName = "";

    @Override
    public final void setupTabs() {
        try {
            TabHost tabHost = findViewById(R.id.tabHost);
            tabHost.setup();

            TabHost.TabSpec spec1 = tabHost.newTabSpec("tabGeneral");
            spec1.setIndicator(getLang(R.string.general));
            spec1.setContent(R.id.tab_general);

            TabHost.TabSpec spec2 = tabHost.newTabSpec("tabUnity");
            spec2.setIndicator(getLang(R.string.unity));
            spec2.setContent(R.id.tab_unity);

            TabHost.TabSpec spec3 = tabHost.newTabSpec("tabPrice");
            spec3.setIndicator(getLang(R.string.price));
            spec3.setContent(R.id.tab_price);

            TabHost.TabSpec spec4 = tabHost.newTabSpec("tabQuick");
            spec4.setIndicator(getLang(R.string.quickSell));
            spec4.setContent(R.id.tab_quick);

            tabHost.addTab(spec4);
            tabHost.setCurrentTab(0);
        } catch (Exception e) {
            ArbGlobal.addError("Acc196", e);
        }
    }

    @SuppressWarnings("all")
    public final void insertPart(String partName) {
        try {
            // lastPartName is updated before the existence check and the insert, so a name that
            // already exists or whose insert failed is also remembered. For lines A, A, B, the
            // second A returns at once.
            if(lastPartName.equals(partName))
                return;
            lastPartName = partName;

            // quotes doubled so the name stays a single SQL literal
            String safeName = partName.replace("'", "''");

            // Only a count of zero leads to an insert. The same escaped name is used in the check
            // and the insert, so O'Neil is matched and stored as written.
            int count = AppContext.getDb().getCount("Parts", "Name='" + safeName + "'");
            if (count > 0)
                return;

            // Number is one more than the current maximum, e.g. 42 when the highest is 41. The
            // code comes from CodeGenerator and each row gets a new GUID.
            int maxPart = AppContext.getMaxNumber("Parts", "") + 1;

            String partNumber = CodeGenerator.generateCode("Parts", "");

            String guid = ArbSQLGlobal.newGuid();

            // The name is written to both Name and LatinName, Notes is empty and IsView is 1.
            String sql = " Insert into Parts "
                    + " (Number, Code, Name, LatinName, Notes, IsView, PrinterGUID, ParentGUID, ModifiedDate, UserGUID, GUID) "
                    + " values (" + Integer.toString(maxPart)
                    + ", '" + partNumber
                    + "', '" + safeName
                    + "', '" + safeName
                    + "', '"
                    + "', 1"
                    + ", '00000000-0000-0000-0000-000000000000'"
                    + ", '00000000-0000-0000-0000-000000000000'"
                    + ", '" + AppContext.getDateTimeNow() + "'"
                    + ", '" + AppContext.userGuid + "'"
                    + ", '" + guid + "') ";
            AppContext.getDb().execSQL(sql);

        } catch (Exception e) {
            ArbGlobal.addError("Acc1057", e);
        }
    }

    /**
     * Same flow as insertPart but for the Groups table, with failures logged as Acc1056. The row
     * gets Ord 0, Color -1, IsViewPos, IsViewWaiters and IsView 1, and IsWeb 0.
     */
    @SuppressWarnings("all")
    public final void insertGroup(String groupName) {
        try {
            if(lastGroupName.equals(groupName))
                return;
            lastGroupName = groupName;

            // quotes doubled so the name stays a single SQL literal
            String safeName = groupName.replace("'", "''");

            int count = AppContext.getDb().getCount("Groups", "Name='" + safeName + "'");
            if (count > 0)
                return;

            int maxID = AppContext.getMaxNumber("Groups", "") + 1;

            String groupCode = CodeGenerator.generateCode("Groups", "");

            String guid = ArbSQLGlobal.newGuid();
            String insertSQL = " Insert into Groups "
                    + " (Number, Code, Name, LatinName, Notes, Ord, Color, IsViewPos, IsViewWaiters, IsView, IsWeb, ParentGUID, ModifiedDate, UserGUID, GUID) "
                    + " values (" + Integer.toString(maxID)
                    + ", '" + groupCode
                    + "', '" + safeName
                    + "', '" + safeName
                    + "', '"
                    + "', 0, -1, 1, 1, 1, 0"
                    + ", '00000000-0000-0000-0000-000000000000'"
                    + ", '" + AppContext.getDateTimeNow() + "'"
                    + ", '" + AppContext.userGuid + "'"
                    + ", '" + guid + "') ";
            AppContext.getDb().execSQL(insertSQL);

        } catch (Exception e) {
            ArbGlobal.addError("Acc1056", e);
        }
    }

    /**
     * Groups are inserted before parts, then group names are handed to the UI thread. Every array
     * must be non-null with no null entries. A null throws, is logged as Acc1059 and skips all
     * remaining work, yet the alert check at the end still runs.
     */
    public static void saveNames(SmartMaterials context) {
        context.groupError = "";
        try {
            for (int i = 0; i < context.groupLines.length; i++) {
                if (context.groupLines[i].equals(""))
                    continue;
                context.insertGroup(context.groupLines[i]);
            }

            for (int i = 0; i < context.partLines.length; i++) {
                if (context.partLines[i].equals(""))
                    continue;
                context.insertPart(context.partLines[i]);
            }

            for (int i = 0; i < context.groupNames.length; i++) {
                if (context.groupNames[i].equals(""))
                    continue;
                int index = i;

                // wait until the UI thread has handled this entry
                context.busy = true;
                // Each entry is posted with code 5 and the loop sleeps in 10 ms steps until busy
                // is false. Entries are therefore processed strictly in order, one per round trip.
                context.runOnUiThread(new UiUpdateRunnable(context, index, 5));
                while (context.busy)
                    ArbGlobal.sleepThread(10);
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc1059", e);
        }
        if (!context.groupError.equals(""))
            new ActivationHelper(context,
                    AppContext.getLang(R.string.alert),
                    context.groupError, true);
    }

    /**
     * Stores each trimmed line of txtLines in partsTxt from index 0, in order, and leaves later
     * slots untouched; empty input changes nothing. The whole text is trimmed first, so leading
     * and trailing blank lines vanish: a, a blank line, b and a final newline fill slots 0 to 2
     * with a, empty and b.
     */
    public static void splitLines(SmartMaterials context,
                                  String txtLines, String[] partsTxt) {
        try {
            if (txtLines.equals(""))
                return;
            int slot = -1;
            String strPart = txtLines.trim();
            // The check is >= 0, so a newline at position 0 (a blank line) is stored as an empty
            // entry and the remaining lines keep their own slots.
            while (strPart.indexOf("\n") >= 0) {
                int pos = strPart.indexOf("\n");
                String line = strPart.substring(0, pos);
                strPart = strPart.substring(pos + 1, strPart.length());
                slot += 1;
                partsTxt[slot] = line.trim();
            }
            // The text after the last newline is stored here. It is empty only when the trimmed
            // input was all whitespace; for example, three spaces trim to empty and nothing is
            // stored. An array with fewer slots than lines throws, is logged as Acc1055, and keeps
            // the slots already filled.
            if (!strPart.equals("")) {
                slot += 1;
                partsTxt[slot] = strPart.trim();
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc1055", e);
        }
    }

    /**
     * Does nothing while a sync is running. Otherwise the fields go to a DataLoadThread along with
     * an indeterminate progress dialog showing the save string, so the save work runs off the UI
     * thread.
     */
    public void clickOK(View view) {
        if (SettingsStore.isSyncRunning)
            return;
        try {
            ArbDBEditNull txtName = findViewById(R.id.editName);
            ArbDBEditNull txtCode = findViewById(R.id.editNumber);
            ArbDBEditNull txtSmallUnity = findViewById(R.id.editSmallUnity);
            ArbDBEditNull txtPrice = findViewById(R.id.editPrice);
            ArbDBEditNull txtNotes = findViewById(R.id.editNotes);
            ArbDBEditNull txtCode2 = findViewById(R.id.editCode2);
            ArbDBEditNull txtGroup = findViewById(R.id.editGroup);
            ArbDBEditNull txtQuick = findViewById(R.id.editPrice1);
            ArbDBEditNull txtQuick2 = findViewById(R.id.editPrice2);
            ArbDBEditNull txtQuick3 = findViewById(R.id.editPrice3);

            ProgressDialog progressDialog = ProgressDialog.show(SmartMaterials.this, "",
                    AppContext.getLang(R.string.save), true);
            new DataLoadThread(SmartMaterials.this,
                    txtName, txtCode, txtSmallUnity, txtPrice,
                    txtNotes, txtCode2, txtGroup, txtQuick,
                    txtQuick2, txtQuick3, progressDialog)
                    .start();
        } catch (Exception e) {
            ArbGlobal.addError("Acc733", e);
        }
    }

    @Override
    public final void startSetting() {
        // The base setup runs first, and rows are hidden on top of it. Below access level 2,
        // quick-sell prices 1 to 3 and their labels are hidden.
        super.startSetting();
        findViewById(R.id.l51).setVisibility(View.GONE);
        findViewById(R.id.l12).setVisibility(View.GONE);
        findViewById(R.id.l56).setVisibility(View.GONE);
        findViewById(R.id.l49).setVisibility(View.GONE);
        if (SettingsStore.getAccessLevel() < 2) {
            findViewById(R.id.txtEditPrice).setVisibility(View.GONE);
            findViewById(R.id.editPrice1).setVisibility(View.GONE);
            findViewById(R.id.txtEditPrice2).setVisibility(View.GONE);
            findViewById(R.id.editPrice2).setVisibility(View.GONE);
            findViewById(R.id.txtEditPrice3).setVisibility(View.GONE);
            findViewById(R.id.editPrice3).setVisibility(View.GONE);
        }
        // Hides the number field and its row l5 when Latin names are off.
        if (!SettingsStore.isShowLatinName) {
            findViewById(R.id.l5).setVisibility(View.GONE);
            findViewById(R.id.editNumber).setVisibility(View.GONE);
        }
        if (!SettingsStore.isShowLatinName) {
            findViewById(R.id.l5).setVisibility(View.GONE);
            findViewById(R.id.editNumber).setVisibility(View.GONE);
        }
        // The code-2 row stays only when print mode is single and billingMode is neither 12 nor
        // 13; mode 12 hides it even in single mode. Mode 14 also hides the group and price rows.
        if (!SettingsStore.isPrintModeSingle()
                || AccountUtils.billingMode == 12
                || AccountUtils.billingMode == 13) {
            findViewById(R.id.l13).setVisibility(View.GONE);
            findViewById(R.id.editCode2).setVisibility(View.GONE);
        }
        if (AccountUtils.billingMode == 14) {
            findViewById(R.id.l6).setVisibility(View.GONE);
            findViewById(R.id.editGroup).setVisibility(View.GONE);
            findViewById(R.id.l8).setVisibility(View.GONE);
            findViewById(R.id.editPrice).setVisibility(View.GONE);
        }
    }

}
