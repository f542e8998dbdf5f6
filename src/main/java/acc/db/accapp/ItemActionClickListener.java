/*
 * Handles a confirming dialog button by acting on the item at a stored index, with the stored type
 * choosing the action. The row action sets the row's IsView flag to 0 in the connections database
 * and refreshes its host list. The menu action deletes an entry and closes the language dialog.
 * The report action takes a GUID from the report's active row and passes it to the report preview.
 */
package acc.db.accapp;

import android.content.DialogInterface;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Dialog button handler; type selects how owner is cast: 0 a DatabaseListAdapter, 1 a AppMenuBase,
 * anything else an ActionClickListener whose target is a ReportData.
 */
public final class ItemActionClickListener implements DialogInterface.OnClickListener
{
    public final int type;
    public final Object owner;
    /**
     * Index into the owner's item array for type 0, the item to delete for type 1, and the chosen
     * menu entry otherwise.
     */
    public final int index;

    public ItemActionClickListener(Object owner,int index, int type)
    {
        this.type = type;
        this.owner=owner;
        this.index = index;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        switch(this.type)
        {
            case 0:
                final DatabaseListAdapter databaseListAdapter=(DatabaseListAdapter) owner;
                try
                {
                    // Hides the database row rather than deleting it.
                    final String mes = "update db set IsView = 0 where GUID = '" + databaseListAdapter.items[this.index].guid + "' ";
                    AppContext.connectionsDb.execSQL(mes);
                    // The host list is refreshed after the update so the hidden row disappears
                    // from view.
                    databaseListAdapter.host.refresh(false);
                }
                catch (Exception ex)
                {
                    ArbGlobal.addError("DB236", ex);
                }
                finally
                {
                    // Runs whether the update succeeded or threw, so the confirmation dialog
                    // always closes in this branch.
                    dialog.cancel();
                }
                break;
            case 1:
                final AppMenuBase dbSession=(AppMenuBase) owner;
                try
                {
                    dbSession.deleteItem(this.index);
                    // This is skipped if deleteItem throws. This branch does not cancel the
                    // clicked dialog itself.
                    dbSession.dialogLanguage.dismiss();
                }
                catch (Exception ex)
                {
                    ArbGlobal.addError("DB092", ex);
                }
                break;
            default:
            {
                String qSQL;
                // The row used comes from the report's activeRow, not from this index. The index
                // only chooses which GUID field to read.
                final int item=this.index;
                final ActionClickListener listenerAction=(ActionClickListener) owner;
                final ReportPreview reportPreview;
                // Index 20 restores the record in the row's second restore slot; every other index
                // uses the first.
                if(item == 20)
                {
                    final ReportData reportData=  ((ReportData)listenerAction.target);
                    reportPreview= reportData.activity;
                    // For example, index 20 reads guidM of the active row, while index 3 or any
                    // other value reads guidL.
                    qSQL = reportData.rows[reportData.activeRow].guidM;
                }
                else
                {
                    final ReportData reportData=  ((ReportData)listenerAction.target);
                    reportPreview= reportData.activity;
                    qSQL = reportData.rows[reportData.activeRow].guidL;
                }
                // Both branches end here and pass the chosen GUID string to the preview.
                reportPreview.onReportNameSet(qSQL);
                break;
            }
        }

    }
}
