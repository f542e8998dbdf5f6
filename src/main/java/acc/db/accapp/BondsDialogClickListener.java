/*
 * Handles a dialog button for a Bonds screen, working from that screen's currentGuid and
 * currentPosition.
 */
package acc.db.accapp;

import android.content.DialogInterface;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * actionType 0 clears the export marks of the current export; any other value prints the bond.
 */
public final class BondsDialogClickListener implements android.content.DialogInterface.OnClickListener
{
    public final int actionType;
    public final Bonds bonds;

    public BondsDialogClickListener(Bonds bonds, int actionType)
    {
        this.actionType = actionType;
        this.bonds = bonds;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        switch (actionType)
        {
            case 0:
                Bonds bonds = this.bonds;
                try {
                    // Every PosBonds row whose ExportGUID equals currentGuid is reset. The screen
                    // is then reloaded at the same position so that it reflects the reset rows,
                    // and a new record is started.
                    AppContext.getDb().execSQL("update PosBonds set IsExport = 0, ExportGUID = '00000000-0000-0000-0000-000000000000' where ExportGUID = '" + bonds.currentGuid + "'");
                    bonds.loadByPosition(bonds.currentPosition, bonds.currentGuid);
                    bonds.createNewRecord();
                } catch (Exception e) {
                    ArbGlobal.addError("Acc901", e);
                }
                return;

            default:
                // Printing uses the constant GUID and three false flags, together with the result
                // of the screen's getSummary().
                String guid = "00000000-0000-0000-0000-000000000000";
                Bonds bonds1 = this.bonds;
                bonds1.printBond(false, guid, false, false, bonds1.getSummary());
        }
    }
}
