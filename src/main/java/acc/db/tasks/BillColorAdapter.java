/*
 * Colors the rows of a list adapter by the state of the bills linked to each row. loadData first
 * lets the parent load the rows. When colorEnabled is set, it joins the loaded row GUIDs into a
 * quoted list and passes it to applyBillColors, directly for an SQLite2 database and through
 * BackgroundTaskRunner otherwise. applyBillColors writes a color into each matching item, then
 * posts TaskRunner kind 0, whose notifyDataSetChanged call redraws the list.
 */
package acc.db.tasks;

import acc.db.accapp.AppContext;
import acc.db.accapp.BaseActivity2;
import acc.db.accapp.AccountSelection;
import acc.db.accapp.ItemListAdapter4;
import acc.db.accapp.R;
import acc.db.accapp.TextBuilder;

import android.app.Dialog;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbGlobal;

public final class BillColorAdapter extends ItemListAdapter4 {
    /**
     * When false, loadData stops after the parent load and no bill query runs.
     */
    public boolean colorEnabled;

    @Override
    public final void loadData(
            BaseActivity2 activity,
            Dialog dialog,
            ArbDbSQL sql,
            String guid,
            boolean loadingGui,
            String tableNameA,
            String buffer,
            int take,
            boolean sharedRecords) {
        super.loadData(null, dialog, sql, guid, loadingGui, "", buffer, -1, sharedRecords);
        emptyImageRes = R.mipmap.ic_reasons;
        if (colorEnabled) {
            try {
                String guidList = "";
                // Builds a SQL IN list from the first loadedCount items; GUIDs a and b give 'a',
                // 'b'. With no loaded rows it stays empty and no query is made.
                for (int i = 0; i < this.loadedCount; ++i) {
                    if (guidList.equals("")) {
                        guidList = "'" + items[i].guid + "'";
                    } else {
                        guidList = guidList + ", '" + items[i].guid + "'";
                    }
                }

                if (!guidList.equals("")) {
                    if (AppContext.getDb().typeSQL == ArbSQLClass.TypeSQL.SQLite2) {
                        applyBillColors(guidList);
                    } else {
                        // Query on a background thread
                        new BackgroundTaskRunner(this, guidList, 0).start();
                    }
                }
            } catch (Exception e) {
                // A failure while building the list or querying is logged here, and the rows keep
                // the colors they already had.
                ArbGlobal.addError("Acc237", e);
            }
        }

    }

    @Override
    public final void onBeforeLoad() {
        columnCount = AccountSelection.tableCount2;
    }

    public final void applyBillColors(String guidList) throws Exception {
        // Bills in the recycle bin are left out, and the StateBill bound is the number appended by
        // TextBuilder.appendInt.
        String query = TextBuilder.appendInt(2, TextBuilder.newBuilder3(
                "select StateBill, TypeBill, TableGUID, Printer from Pos where TableGUID in (",
                guidList,
                ") and IsRecycleBin = 0 and StateBill < "));

        ArbDbCursor cursor = null;
        try {
            cursor = AppContext.getDb().rawQuery(query);
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                int stateBill = cursor.getInt("StateBill");
                String tableGuid = cursor.getGuid("TableGUID");
                int typeBill = cursor.getInt("TypeBill");
                int printer = cursor.getInt("Printer");

                // Each item whose GUID matches is set. When several bill rows share a GUID, the
                // last one read wins; items with no bill keep their color.
                for (int i = 0; i < loadedCount; i++) {
                    if (tableGuid.equals(this.items[i].guid)) {
                        // Example: StateBill 0, TypeBill 1, Printer 2 skips the TypeBill 3 branch
                        // and takes -814592. StateBill 1 takes -4730521 whatever the other columns
                        // hold.
                        if (stateBill == 0) {
                            if (typeBill == 3) {
                                this.items[i].color = -3430795;
                            } else if (printer > 0) {
                                this.items[i].color = -814592;
                            } else {
                                this.items[i].color = -1218694;
                            }
                        } else if (stateBill == 1) {
                            this.items[i].color = -4730521;
                        } else {
                            this.items[i].color = -1;
                        }
                    }
                }
                cursor.moveToNext();
            }
        } finally {
            // Closing in finally frees the cursor even when a column read throws. The exception
            // still reaches the caller, so the UI refresh below is skipped.
            if (cursor != null) {
                cursor.close();
            }
        }

        // Refresh the list on the UI thread.
        AppContext.mainActivity.runOnUiThread(new TaskRunner(this, 0));
    }
}
