/*
 * Turns clicks on ItemEditor row widgets into row actions. Most branches read the row index from
 * the clicked view's tag and store it in host.selectedRowIndex before calling back into the host
 * or host2. The branches that use host2 do nothing when it is null. The row-guarded branches also
 * require a non-negative index and a non-null row. Every branch except action 2 catches its own
 * exceptions and logs them with a code, so a bad tag or a failing lookup does not reach the click
 * dispatcher.
 */
package acc.db.accapp;

import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * One click listener class for several row widgets of ItemEditor; action picks the behaviour.
 * Each view's tag must hold its Integer row index.
 */
public final class ItemClickListener implements View.OnClickListener {
    /**
     * Fixed at construction. It selects one switch branch for every click this instance handles.
     * Values outside 0 to 7 run the default branch.
     */
    public final int action;
    public final ItemEditor host;

    public ItemClickListener(ItemEditor host, int action) {
        this.action = action;
        this.host = host;
    }

    @Override
    public void onClick(View button) {
        switch (this.action) {
            // Color click: the row's note is used as the Materials GUID whose ColorGUID is looked
            // up. If the lookup returns the all-zero GUID, the click falls back to a plain row
            // tap. Otherwise host2.onPairSelected receives the colour GUID and the note.
            case 0: {
                try {
                    ArbGlobal.addMes("color_click");
                    if (this.host.host2 != null) {
                        // The unboxing cast throws when the tag is null or not an Integer, and the
                        // catch below logs it.
                        int rowIndex = (int) button.getTag();
                        if (rowIndex >= 0 && this.host.rows[rowIndex] != null) {
                            if (!this.host.rows[rowIndex].note.equals("") && !this.host.rows[rowIndex].guid.equals(
                                    "00000000-0000-0000-0000-000000000000")) {
                                this.host.selectedRowIndex = rowIndex;
                                String colorGuid = AppContext.getDb().getValueGuid("Materials",
                                        "ColorGUID", "GUID = '"
                                                + this.host.rows[rowIndex].note + "'");
                                if (colorGuid.equals(
                                        "00000000-0000-0000-0000-000000000000")) {
                                    this.host.onRowTap(button);
                                } else {
                                    this.host.host2.onPairSelected(colorGuid, this.host.rows[rowIndex].note);
                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc219", ex);
                }
                break;
            }
            case 1: {
                try {
                    // Decrease and increase (action 3) skip the row checks. They only set the
                    // selected index and leave validation to the host methods.
                    int position = (int) button.getTag();
                    this.host.selectedRowIndex = position;
                    this.host.decreaseQty();
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc974", ex);
                }
                break;
            }
            case 2: {
                // This branch has no try block, so exceptions from onRowTap propagate to the
                // caller.
                this.host.onRowTap(button);
                break;
            }
            case 3: {
                try {
                    int position = (int) button.getTag();
                    this.host.selectedRowIndex = position;
                    this.host.increaseQty();
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc975", ex);
                }
                break;
            }
            case 4: {
                try {
                    // Price click works only while allowPriceEdit is set.
                    if (this.host.host2 != null && this.host.allowPriceEdit) {
                        int rowIndex = (int) button.getTag();
                        if (rowIndex >= 0 && this.host.rows[rowIndex] != null) {
                            if (!this.host.rows[rowIndex].guid.equals("") && !this.host.rows[rowIndex].guid.equals(
                                    "00000000-0000-0000-0000-000000000000")) {
                                this.host.selectedRowIndex = rowIndex;
                                double defaultDisc = this.host.host2.getDefaultDiscount();
                                // A non-zero default from host2.getDefaultDiscount is written
                                // straight into the row's tax. The row is then re-adjusted and
                                // totals are refreshed, with no menu. With a zero default, the
                                // price menu opens instead. In both cases onCancelled runs
                                // afterwards.
                                if (defaultDisc != 0) {
                                    this.host.rows[rowIndex].tax = defaultDisc;
                                    this.host.rows[rowIndex].adjustIfNeeded(
                                            this.host.isEditingLocked, this.host.isWholesaleMode);
                                    this.host.notifyTotalsChanged();
                                } else {
                                    this.host.showPriceMenu(this.host.host2,
                                            this.host.rows[rowIndex]);
                                }
                                this.host.onCancelled();
                            }
                        }
                    }
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc219", ex);
                }
                break;
            }
            case 5: {
                try {
                    if (this.host.host2 != null) {
                        double defaultQty
                                = this.host.host2.getDefaultDiscount();
                        // A non-zero value from getDefaultDiscount becomes the row's qty, so 3
                        // sets qty to 3. Zero falls back to a row tap. onCancelled runs whenever
                        // host2 is set, even if the row checks fail.
                        if (defaultQty != 0.0) {
                            int rowIndex = (int) button.getTag();
                            if (rowIndex >= 0 && this.host.rows[rowIndex] != null) {
                                if (!this.host.rows[rowIndex].guid.equals("")
                                        && !this.host.rows[rowIndex].guid.equals(
                                        "00000000-0000-0000-0000-000000000000")) {
                                    this.host.rows[rowIndex].qty = defaultQty;
                                    this.host.rows[rowIndex].adjustIfNeeded(
                                            this.host.isEditingLocked, this.host.isWholesaleMode);
                                    this.host.notifyTotalsChanged();
                                }
                            }
                        } else {
                            this.host.onRowTap(button);
                        }
                        this.host.onCancelled();
                    }
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc069", ex);
                }
                break;
            }
            case 6: {
                try {
                    int rowIndex = (int) button.getTag();
                    // Selection toggling is allowed only for rows the host reports as editable.
                    // selectedRowIndex is set before the row checks.
                    boolean isEditActive = this.host.isEditable(rowIndex);
                    if (isEditActive) {
                        this.host.selectedRowIndex = rowIndex;
                        if (rowIndex >= 0 && this.host.rows[rowIndex] != null) {
                            if (!this.host.rows[rowIndex].guid.equals("") && !this.host.rows[rowIndex].guid.equals(
                                    "00000000-0000-0000-0000-000000000000")) {
                                String guidVal = this.host.rows[rowIndex].guid;
                                try {
                                    // toggle the row's guid in the selection list
                                    int i = this.host.findRowIndex(
                                            guidVal);
                                    // Removing a GUID overwrites its slot with the all-zero GUID,
                                    // so slots are not compacted. Adding pre-increments maxIndex,
                                    // so maxIndex always points at the last slot used. For
                                    // example, with maxIndex 2 the new GUID goes into slot 3.
                                    if (i != -1) {
                                        this.host.rowGuids[i] = "00000000-0000-0000-0000-000000000000";
                                    } else {
                                        this.host.maxIndex++;
                                        this.host.rowGuids[this.host.maxIndex] = guidVal;
                                    }
                                } catch (Exception ex) {
                                    // A failed toggle is logged here, and the refresh and cancel
                                    // calls below still run.
                                    ArbGlobal.addError("Acc221", ex);
                                }
                                this.host.onRowsChanged();
                                this.host.notifyTotalsChanged();
                                this.host.onCancelled();
                            }
                        }
                    }
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc217", ex);
                }
                break;
            }
            case 7: {
                try {
                    // Size click mirrors the colour branch. It looks up SizeGUID and reports a
                    // non-zero result through host2.onLookupResult.
                    ArbGlobal.addMes("size_click");
                    if (this.host.host2 != null) {
                        int rowIndex = (int) button.getTag();
                        if (rowIndex >= 0 && this.host.rows[rowIndex] != null) {
                            if (!this.host.rows[rowIndex].note.equals("") && !this.host.rows[rowIndex].guid.equals(
                                    "00000000-0000-0000-0000-000000000000")) {
                                this.host.selectedRowIndex = rowIndex;
                                String sizeGuid = AppContext.getDb().getValueGuid("Materials",
                                        "SizeGUID", "GUID = '"
                                                + this.host.rows[rowIndex].note + "'");
                                if (sizeGuid.equals(
                                        "00000000-0000-0000-0000-000000000000")) {
                                    this.host.onRowTap(button);
                                } else {
                                    this.host.host2.onLookupResult(sizeGuid, this.host.rows[rowIndex].note);
                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc219", ex);
                }
                break;
            }
            default: {
                try {
                    if (this.host.host2 != null) {
                        int rowIndex = (int) button.getTag();
                        if (rowIndex >= 0 && this.host.rows[rowIndex] != null) {
                            if (!this.host.rows[rowIndex].guid.equals("")
                                    && !this.host.rows[rowIndex].guid.equals(
                                    "00000000-0000-0000-0000-000000000000")) {
                                this.host.selectedRowIndex = rowIndex;
                                // Other actions ask host2 to order one unit of the row's note. A
                                // false result falls back to a normal row tap.
                                boolean res = this.host.host2.orderAction(null,
                                        this.host.rows[rowIndex].note, 1.0, rowIndex);
                                if (!res) {
                                    this.host.onRowTap(button);
                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc219", ex);
                }
                break;
            }
        }
    }

}
