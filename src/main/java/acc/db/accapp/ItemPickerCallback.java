package acc.db.accapp;

import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

/**
 * Mode 0 opens or closes a bill from a picked pattern, mode 2 adds a picked note to the selected
 * line. Any other mode adds a material with the picked quantity.
 */
public final class ItemPickerCallback implements ResultCallback3 {
    public final int mode;
    public final SearchDialog dialog;
    public final PosTouchBase base;

    public ItemPickerCallback(PosTouchBase base, SearchDialog dialog, int mode) {
        this.mode = mode;
        this.base = base;
        this.dialog = dialog;
    }

    @Override
    public final void onResult(ListItem m) {

        try {
            switch (mode) {
                case 0:
                    // The all-zero pattern GUID means no pattern, so the picked title is passed on
                    // instead.
                    if (!m.extra0Guid.equals("00000000-0000-0000-0000-000000000000"))
                        base.onBillOpened(m.extra0Guid);
                    else
                        base.onBillClosed(m.notes);
                    dialog.dismissDialog();

                    break;
                case 2:
                    // A note picked for the selected line is added to its notes.
                    base.billTable.appendNote(m.name);
                    dialog.dismissDialog();
                    break;
                default:
                    // The picked quantity is added with the material; 0 adds the default one.
                    double quantity = ArbConvert.StrToDouble(m.qty);
                    base.addMaterial(m.guid, quantity != 0.0 ? quantity : base.getDefaultQuantity(), 0, "", "", "", true);
                    dialog.dismissDialog();
                    break;
            }
        } catch (Exception err) {
            ArbGlobal.addError("Acc830", err);
        }
    }
}
