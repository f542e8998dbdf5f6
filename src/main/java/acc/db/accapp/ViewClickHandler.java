/*
 * One click listener reused across many screens: mode selects a case, and target is cast to the
 * type that case expects, so the pair passed to the constructor must match or a ClassCastException
 * follows. Most cases read an Integer tag from the clicked view to choose between confirm, cancel
 * or navigation actions. They then update the target, start an activity or run SQL through
 * AppContext.getDb(). Failures inside a case's try block are logged through ArbGlobal.addError
 * with a code, while casts and tag reads outside a try propagate. Mode 28 is delegated to
 * handleBillAction, and any mode not listed, including negative ones, treats target as a PosAdmin.
 */
package acc.db.accapp;

import acc.db.acclib.CustomersEdit;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbInternet;

import acc.db.tasks.BackgroundTaskRunner;

public final class ViewClickHandler implements View.OnClickListener {

    /**
     * Cast once per click to the screen, adapter or helper that the mode names; its type is not
     * checked before the cast.
     */
    public final Object target;
    public final int mode;

    public ViewClickHandler(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                // No try block here, so a wrong target type or a null dataHolder throws to the
                // caller.
                ConfigHolder dataHolder = (ConfigHolder) this.target;
                dataHolder.dataHolder.dismiss();
                break;
            case 1: {
                try {
                    // The tag is a position into adapter.items; the chosen item reaches the menu
                    // callback only when one is set, and a bad position is logged as DB058.
                    int position = (Integer) view.getTag();
                    ItemListAdapter3 adapter = (ItemListAdapter3) target;
                    ListItem selectedItem = adapter.items[position];
                    ResultCallback3 menu = adapter.menu;
                    if (menu != null)
                        menu.onResult(selectedItem);
                } catch (Exception e) {
                    ArbGlobal.addError("DB058", e);
                }
                break;
            }
            case 2: {
                try {
                    // The tag indexes buttons, and clickPart receives the button object rather
                    // than the index.
                    int index = (Integer) view.getTag();
                    ButtonPartBase partBase = (ButtonPartBase) this.target;
                    partBase.clickPart(partBase.buttons[index]);
                } catch (Exception e) {
                    ArbGlobal.addError("DB102", e);
                }
                break;
            }
            case 3: {
                ArbDbProcessorActivity processorActivity = (ArbDbProcessorActivity) target;
                try {
                    // Tags 3 to 7 return after their action and leave the screen open; tag 2
                    // shares the status texts then resets counters, tag 1 only resets, and tags 1,
                    // 2 and any other tag end in finish().
                    int id = (Integer) view.getTag();
                    if (id == 7) {
                        ArbInternet.shareText(AppContext.context, "", processorActivity.messageView.getText().toString());
                        return;
                    } else if (id == 6) {
                        processorActivity.executeFile(AppContext.getDb(), processorActivity.sqlEditor.getText().toString());
                        return;
                    } else if (id == 5) {
                        ArbDbProcessorActivity.executeSql(processorActivity, AppContext.getDb(), processorActivity.sqlEditor.getText().toString());
                        return;
                    } else if (id == 4) {
                        ArbDbProcessorActivity.runQuery(processorActivity, AppContext.getDb(), processorActivity.sqlEditor.getText().toString());
                        return;
                    } else if (id == 3) {
                        AppContext.startBarcodeScan(processorActivity, 6);
                        return;
                    } else if (id == 2) {
                        TextView clearDataMessage = (TextView) processorActivity.findViewById(R.id.txtState);
                        TextView vacuumMessage = (TextView) processorActivity.findViewById(R.id.txtVacuum);
                        TextView backupMessage = (TextView) processorActivity.findViewById(R.id.txtBackup);
                        ArbInternet.shareText(AppContext.context, "", clearDataMessage.getText().toString());
                        // The backup text is shared only when a sync database exists and the app
                        // is not in local mode; each text goes out in its own shareText call.
                        ArbInternet.shareText(AppContext.context, "", vacuumMessage.getText().toString());

                        if (AppContext.syncDb != null && !AppContext.isLocalMode())
                            ArbInternet.shareText(AppContext.context, "", backupMessage.getText().toString());

                        ArbDbProcessorActivity.resetCounters();
                    } else if (id == 1) {
                        ArbDbProcessorActivity.resetCounters();
                    }
                    processorActivity.finish();
                } catch (Exception e) {
                    ArbGlobal.addError("DB084", e);
                }
                break;
            }
            case 4: {
                try {
                    SearchDialogBase dialogBase = (SearchDialogBase) target;
                    // Uses the same scan request code 6 as cases 3 and 11.
                    AppContext.startBarcodeScan(dialogBase, 6);

                } catch (Exception e) {
                    ArbGlobal.addError("DB200", e);
                }
                break;
            }
            case 5: {
                BarcodePrinter barcodePrinter = (BarcodePrinter) target;
                // The preview flag comes from the shared AccountSelection setting, not from the
                // printer.
                barcodePrinter.printBarcodes(AccountSelection.isPrintPreview);
                break;
            }
            case 6: {
                Bills bills = (Bills) target;
                try {
                    BillsMenu billsMenu = new BillsMenu();
                    billsMenu.showCostPrices = false;
                    billsMenu.hidePost = false;
                    billsMenu.showEntry = false;
                    // Cost prices show for billType 1 or 3, and posting is hidden for read-only
                    // bills or when notPostWarehouses is set. The entry option appears only when
                    // entries may be generated, currentGuid differs from the zero GUID and
                    // entryGuid still equals it.
                    if (bills.options.billType == 1 || bills.options.billType == 3) {
                        billsMenu.showCostPrices = true;
                    }
                    billsMenu.hidePost = bills.isReadOnly || bills.options.notPostWarehouses;

                    if (!bills.options.notGenerateEntry && !bills.currentGuid.equals("00000000-0000-0000-0000-000000000000")
                            && bills.entryGuid.equals("00000000-0000-0000-0000-000000000000")) {
                        billsMenu.showEntry = true;
                    }

                    billsMenu.openFor(bills, view);

                } catch (Exception e) {
                    ArbGlobal.addError("Acc955", e);
                }
                break;
            }
            case 7: {
                BillActivity activity = (BillActivity) target;
                int action = (Integer) view.getTag();
                // Tag 6 moves the shown index back by one and tag 7 moves it forward; any other
                // tag does nothing, and a non-Integer tag throws uncaught.
                if (action == 6) {
                    activity.updateIndexView(-1);
                } else if (action == 7) {
                    activity.updateIndexView(1);
                }
                break;
            }

            case 8: {
                JournalEntryAdapter adapter = (JournalEntryAdapter) target;
                try {
                    int index = (Integer) view.getTag();
                    // Clicks on a negative tag, a null row or a row with an empty title are
                    // ignored; the title itself is the GUID being toggled.
                    if (index >= 0 && adapter.items[index] != null && !adapter.items[index].title.equals("")) {

                        try {
                            String guid = adapter.items[index].title;
                            // toggle the guid in the shared selection list
                            try {
                                // A found GUID's slot is overwritten with the zero GUID rather
                                // than removed, and new GUIDs always go after selectedIndex, so
                                // cleared slots are not reused. With selectedIndex 2, a new GUID
                                // lands in cachedNames[3] and selectedIndex becomes 3. A store
                                // past the array's end is logged as Acc534, and the list still
                                // refreshes.
                                index = adapter.indexOfGuid(guid);
                                if (index != -1) {
                                    AccountEditAdapter.cachedNames[index] = "00000000-0000-0000-0000-000000000000";
                                } else {
                                    AccountEditAdapter.cachedNames[++AccountEditAdapter.selectedIndex] = guid;
                                }
                            } catch (Exception e) {
                                ArbGlobal.addError("Acc534", e);
                            }
                            adapter.notifyDataSetChanged();
                            adapter.loadItems();
                        } catch (Exception e) {
                            ArbGlobal.addError("Acc008", e);
                        }
                    }
                } catch (Exception e) {
                    ArbGlobal.addError("Acc532", e);
                }
                break;
            }

            case 9:
                CardAccounts cardAccounts = (CardAccounts) this.target;
                try {
                    // The reconciliation screen opens only when currentGuid differs from the zero
                    // GUID, and it receives that GUID under the AccountGUID extra.
                    if (!cardAccounts.currentGuid.equals("00000000-0000-0000-0000-000000000000")) {

                        Intent intent = new Intent(cardAccounts, ReconciliationBalance.class);
                        intent.putExtra("AccountGUID", cardAccounts.currentGuid);
                        cardAccounts.startActivity(intent);
                    }
                } catch (Exception e) {
                    ArbGlobal.addError("Acc643", e);
                }
                break;

            case 10: {
                // The card itself is the Context that launches the chart screen; case 14 does the
                // same for parts.
                Context context = (CardCost) this.target;
                context.startActivity(new Intent(context, ChartCost.class));
                break;
            }

            case 11:
                CardEmployees cardEmployees = (CardEmployees) this.target;
                AppContext.startBarcodeScan(cardEmployees, 6);
                break;

            case 12:
                CardGroups cardGroups = (CardGroups) this.target;
                try {
                    // The color value is logged as a message and then written into Color for every
                    // Materials row whose GroupGUID is currentGuid; both values are joined
                    // straight into the SQL text.
                    ArbGlobal.addMes(Integer.toString(cardGroups.colorValue));
                    String sql = " update Materials set  Color = " + Integer.toString(cardGroups.colorValue)
                            + " where GroupGUID = '" + cardGroups.currentGuid + "' ";
                    AppContext.getDb().execSQL(sql);
                } catch (Exception e) {
                    ArbGlobal.addError("Acc643", e);
                }
                break;

            case 13:
                CardMaterials cardMaterials = (CardMaterials) target;
                try {
                    if (cardMaterials.currentGuid.equals("00000000-0000-0000-0000-000000000000")) {
                        cardMaterials.showMes(R.string.select_item_first);
                    } else {
                        cardMaterials.listAdapter.showEditDialog(true);
                    }

                } catch (Exception e) {
                    ArbGlobal.addError("Acc765", e);
                }
                break;

            case 14: {

                Context context = (CardParts) this.target;
                context.startActivity(new Intent(context, ChartParts.class));
                break;
            }
            case 15:
                CardTaxes cardTaxes = (CardTaxes) this.target;
                try {
                    ArbGlobal.addMes(Integer.toString(cardTaxes.colorValue));
                    // With no WHERE clause, execSQL sets TaxGUID to currentGuid on every Materials
                    // row; the message logs colorValue.
                    String sql = " update Materials set  TaxGUID = '" + cardTaxes.currentGuid + "' ";
                    AppContext.getDb().execSQL(sql);
                } catch (Exception e) {
                    ArbGlobal.addError("Acc643", e);
                }
                break;

            case 16: {
                FingerprintAuthHelper fpAuth = (FingerprintAuthHelper) target;
                try {
                    // FingerprintAuthHelper's fields carry other objects here: dialogHolder a
                    // BillItemsAdapter, keyguardManager a PosSalesBase, fingerprintManager a
                    // String GUID, cryptoObject a CustomersEdit and keyStore an AlignedDialog.
                    // Whoever fills them must store exactly these types.
                    int id = (Integer) view.getTag();
                    if (id == 0) {
                        BillItemsAdapter billItemsAdapter = (BillItemsAdapter) fpAuth.dialogHolder;
                        // If addAllItems returns false the dialog stays open; otherwise the
                        // reference GUID is set and shown before the bill opens for the chosen
                        // customer.
                        if (!billItemsAdapter.addAllItems())
                            return;
                        PosSalesBase posSales = (PosSalesBase) fpAuth.keyguardManager;

                        posSales.referenceGuid = (String) fpAuth.fingerprintManager;
                        posSales.showPosTitle(posSales.referenceGuid);
                        posSales.onBillOpened(((CustomersEdit) fpAuth.cryptoObject).getGUID());
                        ((AlignedDialog) fpAuth.keyStore).dismiss();
                    } else
                        ((AlignedDialog) fpAuth.keyStore).dismiss();
                } catch (Exception e) {
                    ArbGlobal.addError("Acc300", e);
                }
                break;

            }
            case 17: {
                AccountEditAdapter accountEditAdapter = (AccountEditAdapter) target;
                try {
                    // Tag 1 saves the editors into items[selectedPos]; without a chosen account it
                    // shows a message and returns with the dialog still open, while any other tag
                    // just closes the dialog.
                    int id = (Integer) view.getTag();
                    if (id == 1) {
                        String costGuid = accountEditAdapter.accountsEdit.getGUID();
                        if (costGuid.equals("00000000-0000-0000-0000-000000000000")) {
                            AppContext.showMessage(R.string.select_cost_first);
                            return;
                        }

                        // Fields are filled from the editors line by line, not by matching names;
                        // locked is then set, and the list is reloaded and refreshed before the
                        // dialog closes.
                        accountEditAdapter.items[accountEditAdapter.selectedPos].unitName = costGuid;
                        accountEditAdapter.items[accountEditAdapter.selectedPos].code = accountEditAdapter.accountsEdit.getCode();
                        accountEditAdapter.items[accountEditAdapter.selectedPos].name = accountEditAdapter.accountsEdit.getName();
                        accountEditAdapter.items[accountEditAdapter.selectedPos].price = accountEditAdapter.parentCodeEdit.getDouble();
                        accountEditAdapter.items[accountEditAdapter.selectedPos].cost = accountEditAdapter.accountCodeEdit.getDouble();

                        accountEditAdapter.items[accountEditAdapter.selectedPos].discount = accountEditAdapter.accountNameEdit.getDouble();
                        accountEditAdapter.items[accountEditAdapter.selectedPos].taxRate = accountEditAdapter.accountTypeEdit.getDouble();
                        accountEditAdapter.items[accountEditAdapter.selectedPos].colorCode = accountEditAdapter.accountNoteEdit.getStr();

                        accountEditAdapter.items[accountEditAdapter.selectedPos].notes = accountEditAdapter.currencySpinner.getName();
                        accountEditAdapter.items[accountEditAdapter.selectedPos].guid = accountEditAdapter.currencySpinner.getGUID();
                        accountEditAdapter.items[accountEditAdapter.selectedPos].factor = accountEditAdapter.balanceTotal.getDouble();
                        accountEditAdapter.items[accountEditAdapter.selectedPos].imagePath = accountEditAdapter.costEdit.getName();
                        accountEditAdapter.items[accountEditAdapter.selectedPos].categoryGuid = accountEditAdapter.costEdit.getGUID();

                        accountEditAdapter.items[accountEditAdapter.selectedPos].locked = true;

                        accountEditAdapter.loadItems();
                        accountEditAdapter.refresh();

                        accountEditAdapter.editDialog.dismiss();
                    } else
                        accountEditAdapter.editDialog.dismiss();
                } catch (Exception e) {
                    ArbGlobal.addError("Acc766", e);
                }
                break;
            }
            case 18: {
                try {
                    EntryBondsMenu billsMenu = new EntryBondsMenu();
                    billsMenu.hidePost = false;
                    EntryBonds entryBonds = (EntryBonds) target;
                    // The posting option is hidden once the entry is posted.
                    billsMenu.hidePost = entryBonds.isPosted;
                    billsMenu.showMenu(entryBonds, view);

                } catch (Exception e) {
                    ArbGlobal.addError("Acc955", e);
                }
                break;
            }
            case 19: {
                ImportExport importExport = (ImportExport) target;
                importExport.finish();
                break;
            }
            case 20: {
                MaterialsListAdapter listAdapter = (MaterialsListAdapter) target;
                try {
                    // Tag 1 reports a balance to onLoaded; any tag then closes parentForm.
                    int id = (Integer) view.getTag();
                    if (id == 1) {
                        int unitPos = listAdapter.unitSpinner.getSelectedItemPosition();
                        double unitQuantity = listAdapter.priceHolder.getPrice(unitPos);
                        // With no unit selected (a negative position) or a zero quantity for that
                        // unit, the selected row's own unitId and unitFact are used instead.
                        if (unitPos < 0 || unitQuantity == 0) {
                            unitPos = listAdapter.rows[listAdapter.selectedPosition].unitId;
                            unitQuantity = listAdapter.rows[listAdapter.selectedPosition].unitFact;
                        }

                        // For example, 10 in barcodeEdit and 4 in quantityEdit give 6; a failing
                        // listener is logged as Acc002 and the form still closes.
                        double balance = listAdapter.barcodeEdit.getDouble() - listAdapter.quantityEdit.getDouble();
                        MaterialItem materialItem = listAdapter.rows[listAdapter.selectedPosition];
                        try {
                            CallbackDispatcher listener = listAdapter.onLoaded;
                            if (listener != null)
                                listener.setBalance(balance, materialItem, listAdapter.selectedPosition, unitPos, unitQuantity);
                        } catch (Exception e) {
                            ArbGlobal.addError("Acc002", e);
                        }

                    }
                    listAdapter.parentForm.dismiss();
                } catch (Exception e) {
                    ArbGlobal.addError("Acc167", e);
                }
                break;
            }
            case 21: {
                AppMenuBase menuBase = (AppMenuBase) this.target;
                // The runner gets this handler, the indeterminate dialog and task code 13; nothing
                // in this case dismisses the dialog.
                ProgressDialog progressDialog = ProgressDialog.show(menuBase, "",
                        menuBase.getLang(R.string.loading_please_wait), true);
                BackgroundTaskRunner runner = new BackgroundTaskRunner(this, progressDialog, 13);
                runner.start();
                break;
            }
            case 22: {
                InventoryAdapter inventoryAdapter = (InventoryAdapter) this.target;
                try {
                    int id = (Integer) view.getTag();
                    if (id == 1) {
                        // The stored quantity is subtracted so startUpdate receives the difference,
                        // not the new total.
                        double balance = inventoryAdapter.filterBox.getDouble() - inventoryAdapter.rows[inventoryAdapter.selectedPosition].qty;
                        // With 12 entered and 9 stored, startUpdate gets 3, along with the store
                        // from storesEdit and the row's guid, unit, factor, size and color; the
                        // dialog closes for any tag.
                        inventoryAdapter.inventory.startUpdate(inventoryAdapter.inventory.storesEdit.getReportGUID(),
                                inventoryAdapter.rows[inventoryAdapter.selectedPosition].guid, balance,
                                inventoryAdapter.rows[inventoryAdapter.selectedPosition].unityId,
                                inventoryAdapter.rows[inventoryAdapter.selectedPosition].unitFactor,
                                inventoryAdapter.rows[inventoryAdapter.selectedPosition].size, inventoryAdapter.rows[inventoryAdapter.selectedPosition].color);
                    }
                    inventoryAdapter.dialog.dismiss();
                } catch (Exception e) {
                    ArbGlobal.addError("Acc167", e);
                }
                break;
            }
            case 23: {
                MapTable mapTable = (MapTable) this.target;
                // Reloads using the table GUID that the map currently has selected.
                mapTable.reloadTablesAsync(mapTable.selectedGuid);
            }
            break;
            case 24: {
                // this button has no action
                MaterialsPosReport materialsPosReport = (MaterialsPosReport) this.target;
            }
            break;

            case 25: {
                ReceiptPrinter receiptPrinter = (ReceiptPrinter) this.target;
                try {
                    int id = (Integer) view.getTag();

                    // Tag 1 starts the transfer and leaves the dialog open; any other tag closes
                    // it.
                    if (id == 1) {
                        receiptPrinter.startTransfer();

                    } else {
                        ((AlignedDialog) receiptPrinter.dialog).dismiss();
                    }

                } catch (Exception e) {
                    ArbGlobal.addError("Acc769", e);
                }
                break;
            }
            case 26: {
                BondEntryAdapter adapter = (BondEntryAdapter) target;

                // Same toggle as case 8, keyed on description and searchGuid but without
                // loadItems. The tag read and row checks sit outside the try, so a bad tag or
                // out-of-range index throws to the caller.
                int index = (Integer) view.getTag();
                if (index >= 0 && adapter.items[index] != null && !adapter.items[index].description.equals("")) {

                    try {
                        String guid = adapter.items[index].description;

                        index = adapter.searchGuid(guid);
                        if (index != -1) {
                            AccountEditAdapter.cachedNames[index] = "00000000-0000-0000-0000-000000000000";
                        } else {
                            AccountEditAdapter.cachedNames[++AccountEditAdapter.selectedIndex] = guid;
                        }
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        ArbGlobal.addError("Acc008", e);
                    }
                }
                break;
            }
            case 27: {
                AccountEditScreen editScreen = (AccountEditScreen) target;
                editScreen.updateFieldStates();
                break;
            }
            case 28:
                handleBillAction(view);
                break;

            default: {
                // Every mode above 28 or below 0 reaches here.
                PosAdmin posAdmin = (PosAdmin) this.target;
                posAdmin.loadAdminItems();
                break;
            }
        }
    }

    /**
     * onPriceLevelChanged(tag) runs first for every tag. Then a visible state closes the paid
     * bill, tag 0 with isShowCalculatorAfterPrinting opens the cash dialog with ratio, and
     * otherwise onPaymentTypeChanged is called with a final true.
     */
    private final void handleBillAction(View view) {
        ItemState state = (ItemState) this.target;
        try {
            int tag = (Integer) view.getTag();
            state.parent.onPriceLevelChanged(tag);
            if (state.visible)
                state.parent.cloaseBillPaid(state.rowView);
            else {
                // The two calls take the same flags in different orders: showCashDialog puts
                // expanded last, while onPaymentTypeChanged puts it third.
                if (AccountSelection.isShowCalculatorAfterPrinting && tag == 0)
                    state.parent.showCashDialog(state.ratio, state.rowView, state.selected,
                            state.enabled, state.checked, state.expanded);
                else
                    state.parent.onPaymentTypeChanged(state.rowView, state.selected, state.expanded,
                            state.enabled, state.checked, true);
            }
            // The controller dialog closes after whichever branch ran, unless that branch threw.
            state.controller.dismiss();
        } catch (Exception e) {
            ArbGlobal.addError("Acc639", e);
        }
    }
}
