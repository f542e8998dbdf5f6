/*
 * A single click listener shared by many buttons of a POS touch screen. action picks the
 * behaviour, and for several actions the view's Integer tag picks a sub-action. Almost every
 * branch delegates to the PosTouchBase host for work such as quantity changes, printing, saving,
 * dialogs and menus. Only some branches catch and log exceptions with an error code, and the rest
 * let exceptions reach the caller.
 */
package acc.db.accapp;

import android.content.Intent;
import android.view.View;

import acc.db.tasks.BillItemsLoader;

import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbGlobal;

public final class PosClickListener implements View.OnClickListener {

    /**
     * action is fixed for each listener instance, and host is the screen that every branch acts
     * on.
     */
    public final int action; public final PosTouchBase host;

    public PosClickListener(PosTouchBase host,int action) {
        this.action = action; this.host=host;
    }

    @Override
    public final void onClick(View view) {
        final PosTouchBase b=host;
        switch(action) {
            case 0:
                // The (int) cast unboxes the tag, so the tag must be an Integer. 0 opens
                // CardGroups and any other value opens CardMaterials.
                int targetIndex =(int) view.getTag();
                b.startActivity(targetIndex==0 ? new Intent(b, CardGroups.class) : new Intent(b, CardMaterials.class));
                break;
            case 1:
                try {
                    // The tag is the chosen address index, stored on the host before
                    // showCustomerHold runs and the address dialog closes.
                    b.addressIndex = (int) view.getTag();
                    b.showCustomerHold();
                    b.addressDialog.dismiss();
                } catch (Exception e) {ArbGlobal.addError("Acc723",e);}
                break;
            case 2:
                // Tags without a branch below do nothing.
                int targetIndex1 = (int) view.getTag();
                    if (targetIndex1==0){
                    b.billTable.increaseQty();
                } else if (targetIndex1==1){
                    b.billTable.decreaseQty();
                } else if (targetIndex1==2) {
                    b.showNotes(false);
                } else if (targetIndex1==3) {
                    // Toggles logoLoaded, then PosRefreshRunnable mode 7 runs on the UI thread.
                    b.logoLoaded=!b.logoLoaded;
                    b.runOnUiThread(new PosRefreshRunnable(b,7));
                } else if (targetIndex1==4) {
                    b.openCashDrawerNew(view);
                } else if (targetIndex1==5) {
                    ItemEditor lines = b.billTable;
                    int selected = lines.selectedRowIndex;
                    // -1 means no row is selected. The tax is zeroed only for an editable row, and
                    // then rows, totals and totals listeners are refreshed in that order.
                    if (selected != -1) {
                        try {
                            if (lines.isEditable(selected)) {
                                lines.rows[lines.selectedRowIndex].tax = 0.0;
                                lines.onRowsChanged();
                                lines.calculateTotals();
                                lines.notifyTotalsChanged();
                            }
                        } catch (Exception e) {ArbGlobal.addError("Acc722", e);}
                    }
                } else if (targetIndex1==6) {
                    b.changeVisibleColumns(-1);
                } else if (targetIndex1==7) {
                    b.changeVisibleColumns(1);
                } else if (targetIndex1==8) {
                        try{
                        // Building the ReceiptPrinter with the table GUID is the whole action, and
                        // the instance is not kept.
                        new ReceiptPrinter(b, b.tableEdit.getGUID());
                        } catch (Exception e) {ArbGlobal.addError("Acc331", e);}
                }else if (targetIndex1==10) {
                    b.clickDelivery(view);
                } else if (targetIndex1==17) {
                    b.showReturnsDialog();
                } else if (targetIndex1==9) {
                    try {
                        LocationRequester requester = new LocationRequester();
                        requester.callback=new LocationListenerImpl(b);
                        requester.request(b);
                    } catch (Exception e) {ArbGlobal.addError("Acc982",e);}
                } else if (targetIndex1==11) {
                                        try {
                        // Only the dialog's priceUpdateListener is set here, using
                        // CallbackDispatcher mode 24.
                        new MaterialSearchDialog(b, b.getPriceField(), b.getStoreGuid(), b.settings.groupsFilter, b.isSimpleStyle).priceUpdateListener = new CallbackDispatcher(b, 24);
                    } catch (Exception e) {ArbGlobal.addError("Acc331", e);}
                } else if (targetIndex1==14) {
                    b.showNotesDialog();
                } else if (targetIndex1==15) {
                    b.clickPaid(view);
                }else if (targetIndex1==16) {
                    try{
                        // Filters by branch unless the branch GUID equals the all-zero value, in
                        // which case "(1 = 1)" keeps all rows.
                        String whereText =!AppContext.branch.guid.equals("00000000-0000-0000-0000-000000000000")? " BranchGUID = "+SqlLiterals.quoteGuid(AppContext.branch.guid): "(1 = 1)";
                        String nameField=AppContext.getNameField();
                        String whereNamesClip ="CallLog.Phone";
                        String query=AppContext.getDb().typeSQL==ArbSQLClass.TypeSQL.MSSQL?" select  top 9 ":" select ";
                        // The left join on phone or mobile keeps calls with no matching customer,
                        // whose Extra0GUID then falls back to the all-zero GUID.
                        query+=" CallLog.GUID, Coalesce(Customers.GUID, '00000000-0000-0000-0000-000000000000') as Extra0GUID, Customers.Number, Customers.Code, Customers."+nameField+" as Name, CallLog.DateTime, CallLog.DateTime as Time, "+whereNamesClip+" as Notes from CallLog  left join Customers on (Customers.Phone = CallLog.Phone or Customers.Mobile = CallLog.Phone) ";
                        query+=" where " + whereText;
                        query+=" order by CallLog.DateTime DESC ";
                        // Returns the nine newest calls, limited with TOP on MSSQL and with LIMIT
                        // on other databases.
                        if (AppContext.getDb().typeSQL!=ArbSQLClass.TypeSQL.MSSQL) query+=" LIMIT 9 ";
                        SearchDialog searchDialog=new SearchDialog(b);
                        BillItemsLoader loader=new BillItemsLoader(9);
                        loader.loadData(null,searchDialog.dialog,AppContext.getDb(),query,false, AppConstants.getDatabaseFolder(),"Name",-1,false);
                        searchDialog.showWithAdapter(loader,true);
                        // The menu callback is attached only after the loader has been shown.
                        loader.menu=new ItemPickerCallback(b,searchDialog,0);
                    } catch (Exception e) {ArbGlobal.addError("Acc831",e);}
                } else if (targetIndex1 == 12) {
                    b.openCustomer(b.customerEdit.getGUID(), false);
                } else if (targetIndex1 == 13) {
                    AppContext.mainActivity.syncInActivity(b);
                }

                break;
            case 3:
                b.clickGroups(view); break;
            case 4:
                try {
                    // When extras are loaded, this button closes the screen instead of opening the
                    // menu.
                    if (b.extrasLoaded) {
                        b.finish();
                    } else {
                        PosActionMenu menu = new PosActionMenu();
                        // Simple style hides five of the menu's rows.
                        if (b.isSimpleStyle) {
                            menu.showPrimaryRow = false;
                            menu.showCostRow = false;
                            menu.showSearchRow = false;
                            menu.showStatusRow = false;
                            menu.showSettingsRow = false;
                        }
                        menu.showMenu(b, view);
                    }
                } catch (Exception e) {ArbGlobal.addError("Acc955", e);}
                break;
            case 5: try {
                // Tag 1 confirms a host code and number, and any other tag only dismisses the
                // dialog.
                if ((int) view.getTag()==1) {
                    NumberEditText codeEdit = (ArbDBEditText) b.hostDialog.findViewById(R.id.pos_host_code);
                    ArbDBEditText mnumber = (ArbDBEditText) b.hostDialog.findViewById(R.id.pos_host_number);
                    String guid=PosTouchBase.findHostGuid(b, codeEdit.getStr().trim(), mnumber.getStr().trim());
                    // A failed lookup clears the number and returns before dismiss, so the dialog
                    // stays open for another try.
                    if (guid.equals("00000000-0000-0000-0000-000000000000")) {
                        mnumber.setText("");
                        b.showMes(R.string.meg_check_Password);
                        return;
                    }
                    // The waiter is set before printOrder, so the order is printed with that
                    // waiter.
                    b.waiterEdit.setGUID(guid);
                    b.printOrder(b.saveButton, false, AccountSelection.isPrintPreview,false);
                }
                b.hostDialog.dismiss();
            } catch (Exception e) {ArbGlobal.addError("Acc738", e);}
            break;
            case 6: b.clickPrint(view); break;
            case 7: {
                // With billingMode 5, administrator-only saving shows a message and password
                // saving opens the host dialog, whose confirm button (action 5) prints. Every
                // other case prints directly.
                if (AccountUtils.billingMode==5
                        && AccountSelection.isSaveOrdersAdministrator) {
                    b.showMesDialog(R.string.mes_only_system_administrator);
                } else if (AccountUtils.billingMode==5
                        && AccountSelection.isSaveOrdersPassword){
                    PosTouchBase.showHostDialog(b);
                } else {
                    b.printOrder(view, false,AccountSelection.isPrintPreview,false);
                }
            } break;
            case 8:
                // The print-preview setting is passed as the confirm argument.
                boolean bConfirm=AccountSelection.isPrintPreview;
                this.host.printBill(view, false, false,bConfirm, false, true, true);
                break;
            default:
                // Any action above 8 runs applyDefaultState before clickSave.
                b.applyDefaultState();
                b.clickSave(view);
        }
    }

}
