/*
 * Runs one UI-side follow-up chosen by taskId: most cases rebind an adapter, refresh a list or
 * change view visibility on the screen reached through target. The type target must have is fixed
 * by taskId; often it is a worker whose owner or target field leads to the screen. A wrong type
 * throws ClassCastException, which cases wrapped in try log with ArbGlobal.addError and the others
 * let escape run. Each case returns after its work, so none falls through.
 */
package acc.db.accapp;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import arb.mhm.arbstandard.ArbGlobal;


import acc.db.tasks.BackgroundTaskRunner;
import acc.db.tasks.TaskRunner;

public final class UiTaskRunnable implements Runnable {
    public final Object target;
    public final int taskId;

    public UiTaskRunnable(Object target, int taskId) {
        this.taskId = taskId;
        this.target = target;
    }

    @Override
    public final void run() {
        Object target = this.target;
        switch (taskId) {
            // Hands this runnable to a TaskRunner with code 29 through the CardPrinters screen's
            // runOnUiThread; only this posting is guarded.
            case 0:
                try {
                    ((CardPrinters) ((BackgroundTask4) target).owner).runOnUiThread(new TaskRunner(this, 29));
                } catch (Exception e) {
                    ArbGlobal.addError("Acc452", e);
                }
                return;
            case 1:
                try {
                    ((CardUsers) target).reloadLists();
                } catch (Exception e) {
                    ArbGlobal.addError("Acc194", e);
                }
                return;
            // There is no try here, so an exception from the cast or from refreshView leaves run.
            case 2:
                ((ChangeFingerprint) ((AsyncTaskRunner) target).target).refreshView();
                return;
            // Unlike the adapter refreshes in cases 8, 15, 23 and 28, this one is unguarded.
            case 3:
                ((BillItemsAdapter) target).notifyDataSetChanged();
                return;
            case 4: {
                EmployeePermanence owner = (EmployeePermanence) ((BackgroundTask4) target).owner;
                owner.loadPermanences();
                return;
            }
            case 5: {
                EmployeePermanence host = (EmployeePermanence) ((DelayedPostTask) target).target;
                try {
                    // one second after a scan is saved, the next scan starts
                    AppContext.startBarcodeScan(host, 6);
                } catch (Exception e) {
                    ArbGlobal.addError("Acc986", e);
                }
                return;
            }
            case 6:
                ((EntryBonds) ((CursorUiTask) target).target).createNewRecord();
                return;
            case 7: {
                ExchangeCurrencies owner = (ExchangeCurrencies) ((BackgroundTask4) target).owner;
                owner.listView.setAdapter(owner.rateAdapter);
                return;
            }
            case 8:
                try {
                    ((CurrencyAdapter) target).notifyDataSetChanged();
                } catch (Exception e) {
                    ArbGlobal.addError("Acc345", e);
                }
                return;
            // One ImageView is added per non-null bitmap: wrap-content wide, match-parent high,
            // with 10 px top and bottom padding; null entries are skipped. loadStarted is cleared
            // afterwards, also when bitmaps itself is null, but stays set if adding a view throws.
            case 9: {
                BackgroundTaskRunner worker = (BackgroundTaskRunner) target;
                try {
                    if (((ItemPreviewDialog) worker.target).bitmaps != null) {
                        for (int i = 0; i < ((ItemPreviewDialog) worker.target).bitmaps.length; i++) {
                            if (((ItemPreviewDialog) worker.target).bitmaps[i] != null) {
                                ImageView image = new ImageView(((ItemPreviewDialog) worker.target).dialog.getContext());
                                image.setImageBitmap(((ItemPreviewDialog) worker.target).bitmaps[i]);
                                image.setPadding(0, 10, 0, 10);
                                image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
                                image.setAdjustViewBounds(true);
                                ((ItemPreviewDialog) worker.target).layout.addView(image);
                            }
                        }
                    }
                    ((ItemPreviewDialog) worker.target).loadStarted = false;
                } catch (Exception e) {
                    ArbGlobal.addError("Acc358", e);
                }
                return;
            }
            // refreshCodes runs before the view held in argument is enabled again, so an exception
            // there leaves that view disabled.
            case 10: {
                ActionThread thread = (ActionThread) target;
                try {
                    ((ReportBaseActivity) thread.target).refreshCodes(thread.flag);
                    ((View) thread.argument).setEnabled(true);
                } catch (Exception e) {
                    ArbGlobal.addError("Acc272", e);
                }
                return;
            }
            // Cases 11 and 14 do the same thing: reload the materials list from position 0.
            case 11:
                ((ClearMaterialsThread) target).materials.reload(0);
                return;
            // A count of -1 means no row to select; any other value goes to selectPosition after
            // the adapter is set. Each run registers one more TextChangeHandler with code 9 on
            // barcodeEdit.
            case 12: {
                ReloadTask task = (ReloadTask) target;
                ListMaterials materials = task.listMaterials;
                int selectedId = task.count;
                try {
                    materials.listView.setAdapter(materials.materialLoader);
                    materials.barcodeEdit.addTextChangedListener(new TextChangeHandler(materials, 9));
                    if (selectedId != -1) {
                        materials.materialLoader.selectPosition(selectedId);
                        return;
                    }
                    return;
                } catch (Exception e) {
                    ArbGlobal.addError("Acc802", e);
                    return;
                }
            }
            // The reload happens only while the thread's active flag is set, so clearing active
            // before this runs skips it.
            case 13: {
                TransactionThread transactions = (TransactionThread) target;
                if (transactions.active) {
                    transactions.materials.reload(transactions.index);
                }
                return;
            }
            case 14:
                ((ClearMaterialsThread) target).materials.reload(0);
                return;
            case 15:
                try {
                    ((MaterialsListAdapter) target).notifyDataSetChanged();
                } catch (Exception e) {
                    ArbGlobal.addError("Acc345", e);
                }
                return;
            // The location is saved with 1 and the all-zero GUID text before the next periodic
            // check is scheduled through AppMenuBase; a failure in saveLocation skips the
            // scheduling.
            case 16: {
                DelayedPostTask task = (DelayedPostTask) target;
                try {
                    ((AppMenuBase) task.target).saveLocation(1, "00000000-0000-0000-0000-000000000000");
                    AppMenuBase.schedulePeriodicCheck((AppMenuBase) task.target);
                } catch (Exception e) {
                    ArbGlobal.addError("Acc752", e);
                }
                return;
            }
            // Only when payments are disabled is the payment image shown and the settings image
            // hidden; otherwise both are left as they are.
            case 17:
                if (!SettingsStore.isPaymentEnabled) {
                    BackgroundTaskRunner worker = (BackgroundTaskRunner) target;
                    ((AppMenuBase) ((ViewClickHandler) worker.target).target).findViewById(R.id.paymentImage).setVisibility(View.VISIBLE);
                    ((AppMenuBase) ((ViewClickHandler) worker.target).target).findViewById(R.id.settingsImage).setVisibility(View.GONE);
                }
                return;
            case 18:
                try {
                    ((SocketBaseActivity) target).findViewById(R.id.viewDeliver).setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    ArbGlobal.addError("Acc993", e);
                }
                return;
            case 19:
                ((ManualInventory) ((BackgroundTask4) target).owner).refreshList("00000000-0000-0000-0000-000000000000", false);
                return;
            case 20: {
                ManualInventory inventory = (ManualInventory) target;
                inventory.listView.setAdapter(inventory.adapter);
                return;
            }
            // The barcode field is emptied before refreshList runs with the thread's text2.
            case 21: {
                InventoryUpdateThread refresh = (InventoryUpdateThread) target;
                try {
                    refresh.inventory.barcodeEdit.setText("");
                    refresh.inventory.refreshList(refresh.text2, false);
                } catch (Exception e) {
                    ArbGlobal.addError("Acc1181", e);
                }
                return;
            }
            case 22:
                try {
                    ((ManualInventory) ((AsyncTaskRunner) target).target).barcodeEdit.requestFocus();
                } catch (Exception e) {
                    ArbGlobal.addError("Acc1015", e);
                }
                return;
            case 23:
                try {
                    ((InventoryAdapter) target).notifyDataSetChanged();
                } catch (Exception e) {
                    ArbGlobal.addError("Acc345", e);
                }
                return;
            // billCount counts the calls that pass the first refreshEnabled check, and only when
            // it exceeds AccountSelection.updateTime is it reset and checkNewBills run: with
            // updateTime 5, the check happens on the sixth call. refreshEnabled is read again
            // after that step. If it is still set, a DelayedPostTask with code 3 is scheduled 1000
            // ms later on a Handler created on the current thread; once it is false, nothing more
            // is scheduled here.
            case 24: {
                DelayedPostTask task = (DelayedPostTask) target;
                try {
                    if (!((MapDelivery) task.target).refreshEnabled) {
                        return;
                    }
                    MapDelivery map = (MapDelivery) task.target;
                    map.billCount++;
                    if (((MapDelivery) task.target).billCount > AccountSelection.updateTime) {
                        ((MapDelivery) task.target).billCount = 0;
                        MapDelivery.checkNewBills((MapDelivery) task.target);
                    }
                    if (!((MapDelivery) task.target).refreshEnabled) {
                        return;
                    }
                    Handler handler = new Handler();
                    UiRunnable.scheduleOnce(new DelayedPostTask((MapDelivery) task.target, handler, 3), 1000);
                    return;
                } catch (Exception e) {
                    ArbGlobal.addError("Acc270", e);
                    return;
                }
            }
            // callback may be null, in which case no view is enabled.
            case 25:
                try {
                    View view = (View) ((BillingMigrationThread) target).callback;
                    if (view != null) {
                        view.setEnabled(true);
                        return;
                    }
                    return;
                } catch (Exception e) {
                    ArbGlobal.addError("Acc1188", e);
                    return;
                }
            // loadUsers runs before the main activity's balance reload, so a failure in loadUsers
            // skips that reload.
            case 26:
                try {
                    MigrateBilling billing = (MigrateBilling) target;
                    billing.loadUsers();
                    AppContext.mainActivity.reloadBalance("migrateBilling2");
                } catch (Exception e) {
                    ArbGlobal.addError("Acc599", e);
                }
                return;
            // The adapter is set before the totals and the colours and language are applied; an
            // exception stops the remaining steps and is logged.
            case 27: {
                MovementFund activity = (MovementFund) target;
                try {
                    activity.listView.setAdapter(activity.adapter);
                    activity.updateTotals();
                    activity.setLayoutColorAndLang();
                    return;
                } catch (Exception e) {
                    ArbGlobal.addError("Acc152", e);
                    return;
                }
            }
            case 28:
                try {
                    ((OrderListAdapter) target).notifyDataSetChanged();
                } catch (Exception e) {
                    ArbGlobal.addError("Acc345", e);
                }
                return;
            // Every taskId not listed above, 29 included, lands here and needs a ReportThread
            // target whose screen is the keypad sales screen (ReportThread 1, started by PosSales).
            default:
                try {
                    ((PosSales) ((ReportThread) target).activity).amountField.requestFocus();
                } catch (Exception e) {
                    ArbGlobal.addError("Acc1015", e);
                }
                return;
        }
    }
}
