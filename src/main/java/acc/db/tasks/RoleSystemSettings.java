/*
 * A list adapter for role system rows, with a static helper that records a row for an owner GUID.
 * updateRoleSystem either runs the proUpdateRoleSystem procedure or, without procedures, inserts a
 * new RoleSystem row or refreshes the DateTime of the existing one. A long press on an item opens
 * a dialog whose buttons are wired to BillOptionClickListener, which reads this adapter's activity
 * and roleSystem, and to DialogDismissListener.
 */
package acc.db.tasks;

import acc.db.accapp.AlignedDialog;
import acc.db.accapp.AppContext;
import acc.db.accapp.AccountSelection;
import acc.db.accapp.ItemListAdapter4;
import acc.db.accapp.ListItem;
import acc.db.accapp.R;
import acc.db.accapp.RoleSystem;
import acc.db.accapp.SettingsStore;
import acc.db.accapp.TextBuilder;

import android.widget.Button;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

public final class RoleSystemSettings extends ItemListAdapter4 {
    /**
     * Read by BillOptionClickListener for its role save button and must be set before that button
     * is used; when it is null the save fails and is logged as Acc754.
     */
    public RoleSystem roleSystem;

    public static void updateRoleSystem(String ownerID, boolean system)
            throws Exception {
        if (SettingsStore.usesProcedures()) {
            // The procedure call is built as text with the encoded owner ID; the system flag is
            // appended after a comma only when true, so false sends just the ID.
            String sql = TextBuilder.appendEncoded(ownerID, new StringBuilder(" exec proUpdateRoleSystem "));
            if (system) {
                sql = TextBuilder.appendAndBuild(TextBuilder.newBuilder2(sql, ", "), system);
            }
            AppContext.getDb().execSQL(sql);
        } else {
            final ArbDbStatement stmt;
            // Single quotes in the ID are doubled before it is placed in the count filter.
            if (AppContext.getDb().getCount("RoleSystem",
                    "GUID = '" + (ownerID == null ? null : ownerID.replace("'", "''")) + "'") == 0) {
                // A new row gets the current time and State 0.
                stmt = AppContext.getDb().compileStatement("insert into RoleSystem " +
                        " (GUID, DateTime, State) " +
                        " values " + " (?, ?, ?)");
                stmt.bindGuid(1, ownerID);
                stmt.bindDateTime(2, AppContext.getDateTimeNow());
                stmt.bindInt(3, 0);
                stmt.executeInsert();
            } else {
                // An existing row only has its DateTime refreshed and keeps its State.
                stmt = AppContext.getDb().compileStatement("update RoleSystem" +
                        " set  DateTime = ? " +
                        " where GUID = ?");
                stmt.bindDateTime(1, AppContext.getDateTimeNow());
                stmt.bindGuid(2, ownerID);
                stmt.executeUpdate();
            }
        }
    }

    @Override
    public final void onItemLongPressed(final ListItem item) {
        try {
            // Submit opens the waiter screen through action 0, partition runs the role save
            // through action 1, and cancel only dismisses.
            final AlignedDialog dialog = new AlignedDialog(activity, R.layout.role_system_settings_dialog, R.string.information);
            ((Button) dialog.findViewById(R.id.submitBordoro_id))
                    .setOnClickListener(new BillOptionClickListener(this, item, dialog, 0));
            ((Button) dialog.findViewById(R.id.partitionBordoro_id))
                    .setOnClickListener(new BillOptionClickListener(this, item, dialog, 1));
            Button cancelButton = dialog.findViewById(R.id.cancelPartitionBordoro_id);
            cancelButton.setOnClickListener(new DialogDismissListener(dialog, 0));
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        } catch (Exception ex) {
            ArbGlobal.addError("Acc465", ex);
        }
    }

    /**
     * Fills notes2 of the bound item from its name, converted with ArbConvert.StrToInt and
     * formatted as a day number; the cursor is not read.
     */
    @Override
    public final void bindExtra(ArbDbCursor cursor, int index) {
        final ListItem item = items[index];
        item.notes2 = AppContext.formatDayNumber(ArbConvert.StrToInt(item.name));
    }

    /**
     * The page width comes from AccountSelection.roteCount.
     */
    @Override
    public final void onBeforeLoad() {
        columnCount = AccountSelection.roteCount;
    }
}
