/*
 * Routes picker results to a PosTouchBase screen, with the mode given at construction deciding how
 * a selected list item is handled. In mode 0 the item names a customer whose bill is loaded, with
 * hold5 parsed as a number. In any other mode the item is a print confirmation when
 * autoSyncEnabled is set, and a table pick otherwise. A table pick first switches to an existing
 * open bill on that table; failing that, it resets the bill type and may add up to two opening
 * materials. The screen's loadingBill flag blocks re-entry while a table is handled.
 */
package acc.db.accapp;

import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

public final class PosTouchCallback implements SyncCallback,  StringCallback2 {
    public final int mode;
    public final PosTouchBase posTouch;

    public PosTouchCallback(PosTouchBase posTouch, int mode) {
        this.mode = mode;
        this.posTouch = posTouch;
    }

    @Override
    public void onResult(ListItem item, String text) {
        switch (mode) {
            case 0: {
                ArbGlobal.addMes("hold5: " + item.hold5);
                posTouch.loadCustomerBill(item.guid, item.name, ArbConvert.StrToDouble(item.hold5));
                break;
            }
            default: {
                // autoSyncEnabled is cleared before printing, so only the first result after it
                // was set prints; an item with the zero GUID skips printing.
                if (posTouch.autoSyncEnabled) {
                    posTouch.autoSyncEnabled = false;
                    if (!item.guid.equals("00000000-0000-0000-0000-000000000000")) {
                        posTouch.printOrder(posTouch.saveButton, false, AccountSelection.isPrintPreview, false);
                    }
                } else {
                    String tableGuid = item.guid;
                    boolean isOpenTable = ArbConvert.StrToBool(item.hold1);
                    // Nothing happens when no table is picked or a table is still being loaded;
                    // loadingBill is reset in the finally block even after the early returns
                    // below.
                    if (!tableGuid.equals("00000000-0000-0000-0000-000000000000")
                            && !posTouch.loadingBill) {
                        posTouch.loadingBill = true;
                        try {
                            boolean isNewRecord = posTouch.currentIndex == -1;

                            // Only for an empty new bill: an existing bill on this table that is
                            // not recycled, not exported and has StateBill below 2 is opened
                            // instead, and the table setup is skipped.
                            if (posTouch.currentGuid.equals("00000000-0000-0000-0000-000000000000") && isNewRecord) {
                                String selected = AppContext.getDb().getValueGuid("Pos", "GUID", " TableGUID = '" + sqlText(tableGuid) + "' and IsRecycleBin = 0 and IsExport = 0 and StateBill < " + Integer.toString(2));

                                if (!selected.equals("00000000-0000-0000-0000-000000000000")) {
                                    posTouch.onItemSelected(-1, selected);
                                    return;
                                }
                            }

                            posTouch.typeBillSpinner.setIndex(0);

                            // check if to add open table items
                            if (isOpenTable) {
                                // Opening materials are added only for an open table, when the
                                // first material is configured and currentGuid is the zero GUID.
                                // If the bill total's rate is already nonzero, a message is shown
                                // and nothing is added.
                                if (!AccountSelection.openTableMaterials1.equals("00000000-0000-0000-0000-000000000000") && posTouch.currentGuid.equals("00000000-0000-0000-0000-000000000000")) {
                                    if (posTouch.billTable.calculateTotals().rate != 0.0) {
                                        posTouch.showMes(R.string.mes_opening_materials_connot_added);
                                        return;
                                    }

                                    posTouch.addMaterial(AccountSelection.openTableMaterials1, 1.0, 0.0, "", "", "", true);
                                    // The line at currentIndex after each addMaterial is locked; a
                                    // negative index locks nothing.
                                    int idx = posTouch.currentIndex;
                                    ItemRecord2[] lines = posTouch.billTable.rows;
                                    if (idx >= 0) {
                                        lines[idx].locked = true;
                                    }
                                    if (!AccountSelection.openTableMaterials2.equals("00000000-0000-0000-0000-000000000000")) {
                                        posTouch.addMaterial(AccountSelection.openTableMaterials2, 1.0, 0.0, "", "", "", true);
                                        idx = posTouch.currentIndex;
                                        if (idx >= 0) {
                                            lines[idx].locked = true;
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            ArbGlobal.addError("Acc1161", e);
                        } finally {
                            posTouch.loadingBill = false;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onResult(String itemGuid) {
        // Single-GUID results go straight to onItemChosen regardless of mode.
        posTouch.onItemChosen(itemGuid, false);
    }

    /**
     * Doubles single quotes so tableGuid can be embedded in the SQL literal.
     */
    private static String sqlText(String value) {
        return value == null ? null : value.replace("'", "''");
    }
}
