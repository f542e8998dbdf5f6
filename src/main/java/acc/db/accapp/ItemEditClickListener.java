/*
 * Handles clicks in the item edit dialogs of an InvoiceItemAdapter; the mode fixed at construction
 * picks the behaviour. Mode 0 reads a double from the clicked view's tag and writes it to the tax
 * field of the selected row, then dismisses priceDialog. Any other mode reads an int tag. Tag 1
 * fills the selected row from the material's database record and from every dialog field, then
 * saves and refreshes. Other tags only close the dialog. Both paths write to adapter.rows at
 * selectedRowIndex, so that index must be valid at click time.
 */
package acc.db.accapp;

import android.view.View;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

public final class ItemEditClickListener implements View.OnClickListener {
    public final InvoiceItemAdapter owner;
    public final int mode;

    public ItemEditClickListener(InvoiceItemAdapter owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        switch (mode) {
            case 0: {
                final double value;

                try {
                    // The tag must be a boxed Double. An Integer or null tag throws here, and the
                    // click is logged and ignored.
                    value = (double) view.getTag();
                } catch (Exception e) {
                    ArbGlobal.addError("Acc488", e);
                    return;
                }

                InvoiceItemAdapter adapter = owner;

                try {
                    // -1.0 means no value: the row and totals are left alone and the dialog still
                    // closes.
                    if (value != -1.0) {
                        adapter.rows[adapter.selectedRowIndex].tax = value;
                        adapter.notifyTotalsChanged();
                        adapter.onCancelled();
                    }

                    adapter.priceDialog.dismiss();
                } catch (Exception e) {
                    ArbGlobal.addError("Acc488", e);
                }
                return;
            }

            default: {
                final int action;

                try {
                    // Tag 1 saves the edited row. Any other int closes the dialog without changing
                    // the row.
                    action = (int) view.getTag();
                } catch (Exception e) {
                    ArbGlobal.addError("Acc765", e);
                    return;
                }

                InvoiceItemAdapter adapter = owner;

                try {
                    if (action == 1) {
                        double qty = adapter.qtyText.getDouble();

                        // A negative quantity is rejected unless allowStoreChange is set. Zero
                        // passes.
                        if (!adapter.allowStoreChange && qty < 0.0) {
                            AppContext.showMessage(R.string.stock_qty_zero);
                            return;
                        }

                        final String GUID = adapter.materialsEdit.getGUID();
                        if (GUID.equals("00000000-0000-0000-0000-000000000000")) {
                            AppContext.showMessage(R.string.select_material);
                            return;
                        }

                        // The SQL is built by concatenation. Price is the filterText expression,
                        // or the constant 0 when filterText is empty. Taxes are left-joined, so a
                        // material without a tax gives an empty TaxName and a 0 TaxPrice and
                        // TaxType through Coalesce.
                        String where = " select Materials.GUID, Materials." + AppContext.getNameField() + " as Name, Materials.Barcode, ";

                        if (adapter.filterText.equals("")) {
                            where += " 0 as Price ";
                        } else {
                            where += adapter.filterText + " as Price ";
                        }

                        // Taxes
                        where += " , Coalesce(Taxes." + AppContext.getNameField() + ", '') as TaxName ";
                        where += " , Coalesce(Taxes.Price, 0) as TaxPrice ";
                        where += " , Coalesce(Taxes.Type, 0) as TaxType ";

                        where += " from Materials ";
                        where += " left join Taxes on Taxes.GUID = Materials.TaxGUID ";
                        where += " where Materials.GUID = '" + GUID + "' ";

                        ArbDbCursor c = null;

                        try {
                            c = AppContext.getDb().rawQuery(where);
                            c.moveToFirst();

                            // If no material matches, the row keeps its earlier name and tax
                            // fields. The dialog values below are still written.
                            if (!c.isAfterLast()) {
                                adapter.rows[adapter.selectedRowIndex].note = c.getGuid("GUID");
                                adapter.rows[adapter.selectedRowIndex].name = c.getStr("Name");
                                adapter.rows[adapter.selectedRowIndex].barcode = c.getStr("Barcode");
                                // the tax name is read but not kept on the row
                                c.getStr("TaxName");
                                adapter.rows[adapter.selectedRowIndex].margin = c.getDouble("TaxPrice");
                                adapter.rows[adapter.selectedRowIndex].level = c.getInt("TaxType");
                                // adjustIfNeeded runs on the database values before the dialog
                                // fields are copied. Any field it changes that is assigned below
                                // is overwritten.
                                adapter.rows[adapter.selectedRowIndex].adjustIfNeeded(adapter.isEditingLocked, adapter.isWholesaleMode);
                            }
                        } finally {
                            if (c != null) {
                                c.close();
                            }
                        }

                        // The dialog values are written after the query, so they take precedence
                        // over anything read from the database.
                        adapter.rows[adapter.selectedRowIndex].qty = qty;
                        adapter.rows[adapter.selectedRowIndex].tax = adapter.unitPriceText.getDouble();

                        // -1 means no unit is selected; the unit-related fields are then left as
                        // they were.
                        if (adapter.selectedUnitIndex != -1) {
                            adapter.rows[adapter.selectedRowIndex].sequence = adapter.spinnerAdapter.units[adapter.selectedUnitIndex].quantity;
                            adapter.rows[adapter.selectedRowIndex].label2 = adapter.spinnerAdapter.units[adapter.selectedUnitIndex].label;
                            adapter.rows[adapter.selectedRowIndex].rate = adapter.spinnerAdapter.units[adapter.selectedUnitIndex].factor;
                            adapter.rows[adapter.selectedRowIndex].barcode = adapter.spinnerAdapter.units[adapter.selectedUnitIndex].description;
                        }

                        adapter.rows[adapter.selectedRowIndex].total = adapter.discountAmountText.getDouble();
                        adapter.rows[adapter.selectedRowIndex].cost = adapter.discountPercentText.getDouble();
                        adapter.rows[adapter.selectedRowIndex].stock = adapter.extraAmountText.getDouble();
                        adapter.rows[adapter.selectedRowIndex].paid = adapter.extraPercentText.getDouble();

                        adapter.rows[adapter.selectedRowIndex].tolerance = adapter.taxAmountText.getDouble();
                        adapter.rows[adapter.selectedRowIndex].adjust = adapter.taxRateText.getDouble();
                        adapter.rows[adapter.selectedRowIndex].discount = adapter.bonusText.getDouble();

                        ArbDBEditText notesEdit = (ArbDBEditText) adapter.dialog.findViewById(R.id.amount_edit);

                        adapter.rows[adapter.selectedRowIndex].remark = adapter.costEdit.getStr();
                        adapter.rows[adapter.selectedRowIndex].reference = adapter.storesEdit.getStr();

                        adapter.rows[adapter.selectedRowIndex].customerId = adapter.costEdit.getGUID();
                        adapter.rows[adapter.selectedRowIndex].supplierId = adapter.storesEdit.getGUID();

                        // barcode is assigned up to three times in this method. The last write
                        // wins, so it ends as the text of the amount_edit field.
                        adapter.rows[adapter.selectedRowIndex].barcode = notesEdit.getStr();

                        // onSaved runs before the list and totals are refreshed and before the
                        // dialog is dismissed.
                        adapter.onSaved();
                        adapter.notifyDataSetChanged();
                        adapter.notifyTotalsChanged();

                        adapter.dialog.dismiss();

                        // host may be null, in which case the keyboard is not touched.
                        if (adapter.host != null) {
                            adapter.host.hideKeyboard();
                        }
                    } else {
                        adapter.dialog.dismiss();

                        if (adapter.host != null) {
                            adapter.host.hideKeyboard();
                        }
                    }
                } catch (Exception e) {
                    ArbGlobal.addError("Acc765", e);
                }
            }
        }
    }
}
