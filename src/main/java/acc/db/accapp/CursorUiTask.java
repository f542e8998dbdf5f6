/*
 * Holds one deferred UI action as a kind code, a target object and a payload, and run() switches
 * on the kind and casts both objects to the types that branch expects. Most branches push values
 * into a screen: several copy columns from an ArbDbCursor into editors and then refresh. Others
 * set texts, show dialogs, or start sync, print and loading threads. The cursor-filling branches
 * close the cursor and the screen adapter's cursor in a finally block. Some of them, on failure,
 * queue a follow-up runnable built around this same task with another code.
 */
package acc.db.accapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import acc.db.tasks.BackgroundTaskRunner;
import acc.db.tasks.BillItemsLoader;
import acc.db.tasks.DialogDismissListener;
import acc.db.tasks.TaskRunner;
import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbImage;

public final class CursorUiTask implements Runnable {
    /**
     * Selects the branch in run(); 11 and any value outside 0 to 28 fall to the default branch,
     * which builds the menu-item dialog.
     */
    public final int kind;
    /**
     * Object the action updates; its required runtime type depends on kind, and a mismatch throws
     * ClassCastException from run().
     */
    public final Object target;
    /**
     * Data for the action; for the cursor kinds it is an open ArbDbCursor that the chosen method
     * closes.
     */
    public final Object payload;

    /**
     * Fixes kind to 20, so run() calls showProgressAndStart. Unlike the three-argument
     * constructor, the first argument becomes the payload and the second the target, matching the
     * casts in that method.
     */
    public CursorUiTask(BaseActivity2 a, SyncMode b) {
        this.kind = 20;
        this.payload = a;
        this.target = b;
    }

    /**
     * Kind 19: the target is a BackgroundTaskRunner whose own target is the materials click
     * listener, and the payload is the print job. The dialog gets the user_edit title and the
     * edited group's name as subtitle. Constructing ItemPreviewDialog is the whole action; the
     * instance is not kept.
     */
    private void showEditDialog() {
        BackgroundTaskRunner a = (BackgroundTaskRunner)this.target;
        try {
            PrintOptions opt = new PrintOptions(0);
            opt.title = AppContext.getLang(R.string.user_edit);
            opt.subtitle = ((ListMaterialsClickListener) a.target).materials.groupsEdit.getName();
            new ItemPreviewDialog(((ListMaterialsClickListener) a.target).materials, SettingsStore.cachedLoginGUID, (BasePrintJob)this.payload, opt, false);
        } catch (Exception e) { ArbGlobal.addError("Acc454", e); }
    }

    /**
     * Kind 15: copies a bond row into the BondsPos screen, converting amounts by the screen's
     * currency rate before the setters run.
     */
    private void fillBondsPosFromCursor() {
        ArbDbCursor c = (ArbDbCursor)this.payload;
        BondsPos a = (BondsPos)this.target;
        try {
            String date = c.getDate("Date");
            a.dateEdit.setDate(date);
            String accountGuid = c.getGuid("AccountGUID");
            String contraGuid = c.getGuid("ContraAccGUID");
            a.accountEdit.setGUID(accountGuid);
            a.contraAccountEdit.setGUID(contraGuid);
            a.notesEdit.setText(c.getStr("Notes"));
            a.editorGuid = c.getGuid("EditorGUID");
            a.registerButton.setText(c.getStr("NumberRegester"));
            // VAT and the amount are divided by the currency rate, but VATCelsius is used as
            // stored. Example: VAT 30 at rate 1.5 shows 20.
            double vat = c.getDouble("VAT") / a.getCurrencyRate();
            double taxVal = c.getDouble("VATCelsius");
            double val = c.getDouble("Debit") / a.getCurrencyRate();
            // A zero debit falls back to the credit, divided by the same rate. Example: Debit 0,
            // Credit 150, rate 1.5 gives 100; if both are zero the amount stays 0.
            if (val == 0) val = c.getDouble("Credit") / a.getCurrencyRate();
            // IsExport is inverted before the screen's modes are set, so a non-export row sets the
            // modes with true.
            boolean inc = !c.getBool("IsExport");
            a.setModesFromFlag(inc);
            a.changeBalance(contraGuid);
            a.amountEdit2.setPrice(val);
            // totalsReady is false only while the price and VAT editors are set. It is back to
            // true before refreshView and reloadData run.
            a.totalsReady = false;
            a.priceEdit.setPrice(vat);
            a.vatEdit.setPrice(taxVal);
            a.totalsReady = true;
            a.refreshView();
            a.reloadData();
            c.close();
        }
        catch(Exception e) {
            ArbGlobal.addError("Acc818", e);
        }
    }

    /**
     * Kind 18: fills the EntryBonds screen, then resolves whether the entry came from a bill or a
     * bond and updates the source button.
     */
    private void fillEntryBondsFromCursor() {
        ArbDbCursor c = (ArbDbCursor)this.payload;
        EntryBonds a = (EntryBonds)this.target;
        boolean error = false;
        String billOrBondName = "";
        try {
            String date = c.getDate("Date");
            a.dateEdit.setDate(date);
            a.isPosted = c.getBool("IsPosted");
            a.notesEdit.setText(c.getStr("Notes"));
            a.currencySpinner.setGUID(c.getGuid("CurrencyGUID"));
            a.currencyIndex = a.currencySpinner.getIndex();
            a.rateTotal.setPrice(c.getDouble("CurrencyVal"));
            a.reloadItems(true);
            a.reloadData();
            a.refreshView();

            // The long-click listener is cleared before the source is known; the ActionRunnable
            // queued below receives a flag telling it whether a source was found.
            a.billButton.setOnLongClickListener(null);
            a.billGuid = c.getGuid("BillGUID");
            a.bondGuid = c.getGuid("BondGUID");
            // The bill GUID is tested first, so when both GUIDs differ from the all-zero constant
            // the bill's pattern and name are used and the bond fields are left untouched.
            if (!a.billGuid.equals("00000000-0000-0000-0000-000000000000")) {
                a.patternGuid = c.getGuid("BillsPatternsGUID");
                billOrBondName = c.getStr("BillName") + ": " + c.getStr("BillNumber");
            }
            else if (!a.bondGuid.equals("00000000-0000-0000-0000-000000000000")) {
                a.patternGuid = c.getGuid("BondsPatternsGUID");
                a.bondType = c.getInt("BondType");
                billOrBondName = c.getStr("BondName") + ": " + c.getStr("BondNumber");
            }
            ActionRunnable action;
            // The flag is false only when both GUIDs equal the constant. Otherwise the button
            // shows "name: number" built above before the action is queued.
            if (a.billGuid.equals("00000000-0000-0000-0000-000000000000") && a.bondGuid.equals("00000000-0000-0000-0000-000000000000")) {
                action = new ActionRunnable(false, 8, a);
            }
            else {
                ((Button)a.findViewById(R.id.entry_edit_bill_button)).setText(billOrBondName);
                action = new ActionRunnable(true, 8, a);
            }
            a.runOnUiThread(action);
        }
        catch(Exception e) {
            error = true;
            ArbGlobal.addError("Acc566", e);
            a.showMesDialog(R.string.error_loading_data, e.getMessage());
        }
        finally {
            try {
                if (c != null) c.close();
                a.itemsAdapter.closeCursor();
            }
            catch (Exception ex) { ArbGlobal.addError("Acc566", ex); }
            // Only after a failure, and after the error dialog, is a UiTaskRunnable built around
            // this task with code 6 queued on the UI thread.
            if (error) a.runOnUiThread(new UiTaskRunnable(this, 6));
        }

    }

    /**
     * Kind 24: the target chain owner of owner leads to the PosTouchBase screen, and the payload
     * is a path string. The screen shows the load_previous_sales message before a
     * BackgroundTaskRunner with code 18 is started on that path.
     */
    private void runWithProgress() {
        PosTouchBase a = (PosTouchBase)((ReceiptPrinter)((PosGuidCheckThread)this.target).owner).owner;
        String path = (String)this.payload;
        try {
            a.showDialogMessage(null, R.string.load_previous_sales, false);
            BackgroundTaskRunner task = new BackgroundTaskRunner(a, path, 18);
            task.start();
        }
        catch (Exception ex) { ArbGlobal.addError("Acc815", ex); }
    }

    /**
     * Kind 13: fills a BillActivity from a bill row. The NotEvent setters and the settingUp flag
     * keep the screen's change handlers out while fields are set.
     */
    private void fillEntryFromCursor() {
        ArbDbCursor c = (ArbDbCursor)this.payload;
        BillActivity b = (BillActivity)this.target;
        boolean error = false;
        // The flag is cleared in the finally block, so it drops back to false even when filling
        // throws.
        b.settingUp = true;
        try {
            int payType = c.getInt("PayType");
            b.paymentSpinner.setNumberNotEvent(payType);
            b.dateEdit.setDate(c.getDate("Date"));
            b.notesEdit.setText(c.getStr("Notes"));
            b.remarksEdit.setText(c.getStr("NumberRegester"));
            b.accountsEdit.setGUIDNotEvent(c.getGuid("CustAccGUID"));
            b.customersEdit.setGUIDNotEvent(c.getGuid("CustGUID"));
            String storeGUID = c.getGuid("StoreGUID");
            b.storesEdit2.setGUID(storeGUID);
            b.setColor(c.getColor("Color"));
            b.entryGuid = c.getGuid("EntryGUID");

            b.currencySpinner.setGUID(c.getGuid("CurrencyGUID"));
            b.costEdit.setGUID(c.getGuid("CostGUID"));

            b.editorGuid = c.getGuid("EditorGUID");
            b.currencyIndex = b.currencySpinner.getIndex();
            b.totalEdit3.setPrice(c.getDouble("CurrencyVal"));
            b.isPosted = c.getBool("IsPosted");

            // The customer's account name is loaded before the totals are read from the same
            // cursor row.
            b.loadAccountName(c.getGuid("CustGUID"), "00000000-0000-0000-0000-000000000000");
            b.loadTotals(c);

            boolean isImport = c.getBool("IsImport");
            // Details become read-only when the pay type cannot be edited and the Printer column
            // is above zero. The next test also forces read-only for a posted bill when not all
            // branches are allowed and the options forbid changing posted bills.
            boolean detailsAsReadOnly = !b.canEditPayType() && c.getInt("Printer") > 0;
            if (b.isPosted && AccountUtils.allBranches == false && (!b.options.modifyPost)) {
                detailsAsReadOnly = true;
            }
            b.setDetailsVisible(isImport, detailsAsReadOnly);
            // Saving is only re-decided when details stay editable, and it needs both counts at
            // zero. Example: TransferCount 0 and AssembleCount 2 disables saving.
            if (!isImport && !detailsAsReadOnly) {
                boolean canSave = c.getInt("TransferCount") == 0 && c.getInt("AssembleCount") == 0;
                b.setSaveEnabled(canSave);
            }
            b.updateEntryBondsButton(c.getInt("EntryNum"));
            b.clearInputs();
            b.refreshItemList(true);
            b.refreshTotals();
            b.refreshView();
        }
        catch(Exception e) {
            error = true;
            ArbGlobal.addError("Acc777", e);
            b.showMesDialog(R.string.error_loading_data, e.getMessage());
        }
        finally {
            try {
                if (c != null) c.close();
                b.itemAdapter.closeCursor();
            }
            catch (Exception ex) { ArbGlobal.addError("Acc777", ex); }
            b.settingUp = false;
            // On failure a TaskRunner carrying this task with code 22 is queued after the cursors
            // are closed.
            if (error) b.runOnUiThread(new TaskRunner(this, 22));
        }
    }

    /**
     * Kind 20: shows an indeterminate, synchronizing progress dialog and hands it, with a new
     * OfflineSync and the sync mode, to a SyncThread started with code 1.
     */
    private void showProgressAndStart() {
        try {
            OfflineSync o = new OfflineSync();
            BaseActivity2 a = (BaseActivity2) this.payload;
            SyncMode m = (SyncMode) this.target;
            ProgressDialog dialog = ProgressDialog.show(a, "", AppContext.getLang(R.string.synchronizing), true);
            SyncThread thread = new SyncThread(o, a, m, dialog, 1);
            thread.start();
        }
        catch (Exception ex) { ArbGlobal.addError("Acc247", ex); }
    }

    /**
     * Kind 25: copies an offer row into the OffersMaterials screen. Failures are only logged, with
     * no dialog, and both cursors are still closed.
     */
    private void fillOffersMaterialsFromCursor() {
        ArbDbCursor c = (ArbDbCursor) this.payload;
        OffersMaterials a = (OffersMaterials)this.target;
        try {
            a.nameEdit.setStr(c.getStr("Name"));
            a.groupsEdit.setGUID(c.getGuid("GroupGUID"));
            a.materialsEdit.setGUID(c.getGuid("MaterialGUID"));
            a.qtyEdit.setQty(c.getDouble("Qty"));
            a.discountEdit.setPrice(c.getDouble("DiscOffer"));
            a.offerTypeSpinner.setIndex(c.getInt("Type"));
            a.clearInputs();
            a.refreshItemList(true);
            a.refreshTotals();
        }
        catch (Exception ex) {
            ArbGlobal.addError("Acc783", ex);
        }
        finally {
            try {
                if (c != null) c.close();
                a.itemAdapter.closeCursor();
            }
            catch (Exception ex) { ArbGlobal.addError("Acc777", ex); }
        }
    }

    /**
     * Kind 17: puts the server name into the CardPrinters editor, re-enables it and hides the
     * progress bar. There is no try block, so a wrong cast or null propagates out of run().
     */
    private void updateCardPrinterText() {
        AsyncTaskRunner a = (AsyncTaskRunner)this.target;
        String serverName = (String)this.payload;
        ((CardPrinters) a.target).serverEdit.setText(serverName);
        ((CardPrinters) a.target).serverEdit.setEnabled(true);
        ((CardPrinters) a.target).progressBar.setVisibility(View.GONE);
    }

    /**
     * Kind 28: binds the adapter to the PosAdmin bond list and shows the adapter's total in the
     * header, formatted by formatAmountDigits.
     */
    private void updateListAndTotal() {
        DataListAdapter a = (DataListAdapter)this.payload;
        BackgroundTaskRunner b = (BackgroundTaskRunner)this.target;
        try {
            ListView view = (ListView) ((PosAdmin) b.target).findViewById(R.id.table_bond_list);
            view.setAdapter(a);
            TextView t = (TextView) ((PosAdmin) b.target).findViewById(R.id.pos_header_text_right);
            t.setText(AccountUtils.formatAmountDigits(a.getTotal(), false));
        }
        catch (Exception ex) { ArbGlobal.addError("Acc526", ex); }
    }

    /**
     * Kind 26. The bill is opened only for a GUID that passes isValueGUID; the table change
     * happens in every case, using StrToInt of the pay type (Hold1).
     */
    private void applyValueGuid() {
        ListItem a = (ListItem)this.payload;
        if (ArbSQLGlobal.isValueGUID(a.guid))
            ((AmountUpdateHandler)this.target).owner.onBillOpened(a.guid);
        ((AmountUpdateHandler)this.target).owner.onTableChanged(ArbConvert.StrToInt(a.hold1));
    }

    /**
     * Kind 27: an empty payload falls back to the barcode_title text. A null payload throws from
     * equals, since there is no try block here.
     */
    private void setTextOrDefault(){
        String balanceText = (String)this.payload;
        if (!balanceText.equals(""))
            ((PosSalesBase)this.target).balanceView.setText(balanceText);
        else
            ((PosSalesBase)this.target).balanceView.setText(((PosSalesBase)this.target).getLang(R.string.barcode_title));
    }

    /**
     * Kind 21: hands the AppMenuBase target to the LocationRequester payload; only exceptions are
     * handled here.
     */
    private void dispatchRequest() {
        try {
            ((LocationRequester)this.payload).request(((AppMenuBase)this.target));
        }
        catch (Exception ex) { ArbGlobal.addError("Acc753", ex); }
    }

    /**
     * Kind 23: the adapter is set before its count is checked. A load of zero hides the list; any
     * other count selects position 0.
     */
    private void applyListAdapter() {
        BillItemsLoader l = (BillItemsLoader)this.payload;
        MapTable a = (MapTable)this.target;
        try {
            a.showroomList.setAdapter(l);
            if (l.loadedCount == 0)
                a.showroomList.setVisibility(View.GONE);
            else
                l.selectPosition(0);
        } catch(Exception ex)
        { ArbGlobal.addError("Acc464", ex); }
    }

    /**
     * Kind 22: asks the shared printer manager to print the payload string for the target
     * activity, with preview taken from AccountSelection.isPrintPreview.
     */
    private void runStaticTask() {
        try {
            AppContext.printerManager.printInBackground((SocketBaseActivity)this.target, (String)this.payload, null, false, AccountSelection.isPrintPreview, false);
        }
        catch (Exception ex) { ArbGlobal.addError("Acc995", ex); }
    }

    @Override
    public void run() {
        Object a = this.target;
        Object b = this.payload;
        // Each case casts target and payload for its method. Code 11 has no case and reaches
        // default like any unknown value.
        switch (this.kind) {
            case  0: loadImage((String)b, (SyncDialogScreen)a); break;
            // The BackgroundTaskRunner's argument must be a TextView. The payload is rendered as
            // HTML with no image getter and no tag handler.
            case  1:
                try {
                    ((TextView) ((BackgroundTaskRunner) a).argument).setText(Html.fromHtml((String) b, null, null));
                }
                catch (Exception ex) { ArbGlobal.addError("DB054", ex); }
                break;
            case  2: setMsg((BaseDbActivity)a, (String)b); break;
            case  3: // Assign the card number and notify the user
                EditableRecordActivity t = (EditableRecordActivity)a;
                try {
                    t.mainEdit.setStr((String)b);
                    t.showMesDialog(R.string.card_assigned);
                }
                catch (Exception ex) { ArbGlobal.addError("DB126", ex); }
                break;
            case  4: startPrint((PrinterManager)a, (SettingsHolder)b); break;
            case  5: showRecoveryDialog((DbMigration)a, (BaseActivity2)b); break;
            case  6: showConfirmDialog((BaseActivity2)a, (String)b); break;
            case  7: startSync((FavLoader)a, (TextPair[])b); break;
            case  8: applyElement((LangBaseActivity)a, (LinearLayout)b); break;
            case  9: fillAssembleFromCursor((AssembleOperation)a, (ArbDbCursor)b); break;
            case 10: showScanResult((BaseBillActivity)a, (String)b); break;
            case 12: readListItem((ResultCallback2)a, (ListItem)b); break;
            case 13: fillEntryFromCursor(); break;
            case 14: fillBondFromCursor((Bonds)a, (ArbDbCursor) b); break;
            case 15: fillBondsPosFromCursor(); break;
            case 16: setCardServerText((CallbackDispatcher)a, (String)b); break;
            case 17: updateCardPrinterText(); break;
            case 18: fillEntryBondsFromCursor(); break;
            case 19: showEditDialog(); break;
            case 20: showProgressAndStart(); break;
            case 21: dispatchRequest(); break;
            case 22: runStaticTask(); break;
            case 23: applyListAdapter(); break;
            case 24: runWithProgress(); break;
            case 25: fillOffersMaterialsFromCursor(); break;
            case 26: applyValueGuid(); break;
            case 27: setTextOrDefault(); break;
            case 28: updateListAndTotal(); break;
            // Default: builds and shows the menu-item dialog on the PosMenu target for the
            // material whose GUID is the payload.
            default:
                String imgGuid = (String)b;
                PosMenu c = (PosMenu)a;
                try {
                    // A dialog still showing is cancelled before the field is replaced, so only
                    // the newest one stays on screen.
                    if (c.loadOrders != null && c.loadOrders.isShowing())
                        c.loadOrders.cancel();
                    c.loadOrders = new AlignedDialog(c, R.layout.dialog_pos_item, R.string.menu_item_information, 0);
                    // The image area is hidden while its buttons are wired and made visible again
                    // once they are ready.
                    c.loadOrders.findViewById(R.id.pos_dialog_image_layout).setVisibility(View.INVISIBLE);
                    final ImageView q1Btn = (ImageView) c.loadOrders.findViewById(R.id.box_title_button1);
                    q1Btn.setOnClickListener(new PosMenuClickListener(c, 5));
                    final ImageView q2Btn = (ImageView) c.loadOrders.findViewById(R.id.cust_pic_button);
                    q2Btn.setTag(imgGuid);
                    q2Btn.setOnClickListener(new PosMenuClickListener(c, 4));
                    final ArbDbButton q3Btn = (ArbDbButton) c.loadOrders.findViewById(R.id.cust_pic_acs_button);
                    q3Btn.loadIcon(R.drawable.pos_camera);
                    q3Btn.setTag(imgGuid);
                    q3Btn.setOnClickListener(new PosMenuClickListener(c, 0));
                    c.loadOrders.findViewById(R.id.pos_dialog_image_layout).setVisibility(View.VISIBLE);
                    final ImageView q4Btn = (ImageView) c.loadOrders.findViewById(R.id.cust_pic_less_button);
                    q4Btn.setTag(imgGuid);
                    q4Btn.setOnClickListener(new PosMenuClickListener(c, 0));
                    q4Btn.setImageResource(R.drawable.pos_camera);
                    ImageView inc = (ImageView) c.loadOrders.findViewById(R.id.dialog_button_previous);
                    ImageView dec = (ImageView) c.loadOrders.findViewById(R.id.dialog_button_next);
                    dec.setOnClickListener(new PosMenuClickListener(c, 8));
                    inc.setOnClickListener(new PosMenuClickListener(c, 2));
                    LinearLayout quantityLayout = (LinearLayout) c.loadOrders.findViewById(R.id.pos_qty_layout);
                    quantityLayout.setOnClickListener(new PosMenuClickListener(c, 1));
                    // The quantity row is only shown when billingMode is 5; in every other mode it
                    // is removed from the layout.
                    if (AccountUtils.billingMode != 5)
                        quantityLayout.setVisibility(View.GONE);
                    // The quantity starts at 1 and the pause flag is cleared, so each dialog opens
                    // from the same state.
                    c.scale = 1;
                    c.isPaused = false;
                    TextView quantityText = (TextView) c.loadOrders.findViewById(R.id.pos_qty_edit);
                    quantityText.setText(AccountUtils.formatPrice(c.scale, false));

                    String name,size,descr, query = "";
                    double price = 0.0;
                    // Name and price columns come from AppContext.getNameField and the screen's
                    // getPriceField, so the query follows the current language and price list.
                    query = " select " + AppContext.getNameField() + " as Name, " + c.getPriceField() +
                            " as Price, Size, Notes, CurrencyGUID, CurrencyVal from Materials " +
                            " where GUID = '" + imgGuid + "'";
                    ArbDbCursor cursor = null;
                    try {
                        cursor = AppContext.getDb().rawQuery(query);
                        // Only the first row is read; with no row the labels keep their layout
                        // defaults and the dialog is still shown.
                        cursor.moveToFirst();
                        if (!cursor.isAfterLast()) {
                            name = cursor.getStr("Name");
                            price = cursor.getDouble("Price");
                            size = cursor.getStr("Size");
                            descr = cursor.getStr("Notes");
                            // Conversion by the row's own currency happens only when
                            // SettingsStore.isConfirmEnabled is set. The division by the default
                            // rate and the rounding always run.
                            if (SettingsStore.isConfirmEnabled) {
                                String currencyGuid = cursor.getGuid("CurrencyGUID");
                                double currencyValue = cursor.getDouble("CurrencyVal");
                                price = AppContext.convertCurrency(currencyGuid, price, currencyValue);
                            }
                            // Example: a stored price of 30 with a default rate of 1.5 gives 20,
                            // then it is rounded to the configured decimal places.
                            price = price / c.getDefaultRate();
                            price = AppContext.roundValue(c.settings.decimalPlaces, price);

                            c.loadOrders.setTitleText(name);
                            ((TextView) c.loadOrders.findViewById(R.id.pos_dialog_title)).setText(name);
                            ((TextView) c.loadOrders.findViewById(R.id.pos_dialog_price)).setText(AccountUtils.formatAmountDigits(price, false));
                            ((TextView) c.loadOrders.findViewById(R.id.pos_dialog_alt_title)).setText(size);
                            // An empty size or note hides both the value view and its label, so no
                            // blank row is left.
                            if (size.equals("")) {
                                c.loadOrders.findViewById(R.id.pos_dialog_alt_label).setVisibility(View.GONE);
                                c.loadOrders.findViewById(R.id.pos_dialog_alt_title).setVisibility(View.GONE);
                            }
                            ((TextView) c.loadOrders.findViewById(R.id.pos_dialog_note)).setText(descr);
                            if (descr.equals("")) {
                                c.loadOrders.findViewById(R.id.pos_dialog_note).setVisibility(View.GONE);
                                c.loadOrders.findViewById(R.id.pos_dialog_note_label).setVisibility(View.GONE);
                            }
                            // A local logo is tried first, and loadImage is used only when that
                            // returns null. With neither, the button keeps its layout image.
                            Bitmap img = AccountUtils.loadLocalLogo(imgGuid);
                            if (img == null)
                                img = AccountUtils.loadImage(imgGuid, true);
                            if (img != null)
                                q2Btn.setImageBitmap(img);
                            ((TextView) c.loadOrders.findViewById(R.id.pos_header_text_right)).setText(name);
                        }
                    } finally {
                        // Closing in finally releases the cursor even when filling fails. The
                        // outer catch then logs, and the dialog is not shown.
                        if (cursor != null) cursor.close();
                    }
                    c.loadOrders.setCanceledOnTouchOutside(true);
                    c.loadOrders.show();
                } catch (Exception ex) { ArbGlobal.addError("Acc503", ex); }
                break;
        }
    }

    /**
     * General constructor: the kind picks the branch in run(), and the target and payload must
     * match the types that branch casts to.
     */
    public CursorUiTask(Object target, Object payload, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    /**
     * Kind 4: bills are printed through the printer from getOrCreatePrinter unless the holder's
     * left value is 1.
     */
    private void startPrint(PrinterManager a, SettingsHolder b) {
        try {
            if (b.left != 1) {
                PrinterManager.getOrCreatePrinter(a, b).printBills();
            }
        }
        catch (Exception ex) { ArbGlobal.addError("Acc345", ex); }
    }

    /**
     * Kind 7: a new DbSyncMenu gets the payload pairs as its items and is started with the loader
     * owner's activity and view.
     */
    private void startSync(FavLoader a, TextPair[] b) {
        DbSyncMenu menu = new DbSyncMenu();
        menu.items = b;
        menu.start(a.owner.activity, a.view);
    }

    private void applyElement(LangBaseActivity a, LinearLayout b) {
        a.setElement(b);
    }

    /**
     * Kind 9: fills an AssembleOperation screen. showBillLabel returns each bill's pattern GUID
     * and labels its button, and both patterns are set before updateSourceButtons runs.
     */
    private void fillAssembleFromCursor(AssembleOperation a, ArbDbCursor c) {
        try {
            String date = c.getDate("Date");
            a.dateEdit.setDate(date);
            a.notesEdit.setText(c.getStr("Notes"));
            a.billInGuid = c.getGuid("BillInGUID");
            a.billOutGuid = c.getGuid("BillOutGUID");
            a.patternInGuid = AssembleOperation.showBillLabel(a, a.billInGuid, a.inSourceButton);
            a.patternOutGuid = AssembleOperation.showBillLabel(a, a.billOutGuid, a.outSourceButton);
            a.updateSourceButtons();
            a.clearInputs();
            a.refreshItemList(true);
            a.refreshTotals();
            a.refreshView();
        }
        catch (Exception ex) {
            ArbGlobal.addError("Acc794", ex);
        }
        finally {
            try {
                if (c != null) c.close();
                a.itemAdapter.closeCursor();
            }
            catch (Exception ex) { ArbGlobal.addError("Acc777", ex); }
        }
    }

    /**
     * Kind 16: reaches the CardPrinters screen through two target links and only sets the server
     * text, with no error handling.
     */
    private void setCardServerText(CallbackDispatcher a, String b) {
        ((CardPrinters) ((AsyncTaskRunner) a.target).target).serverEdit.setText(b);
    }

    /**
     * Kind 12: the customer is set only for a GUID passing isValueGUID, but the payment spinner is
     * always set from StrToInt of hold1.
     */
    private void readListItem(ResultCallback2 a, ListItem b) {
        if (ArbSQLGlobal.isValueGUID(b.guid)) {
            a.activity.customersEdit.setGUID(b.guid);
        }
        a.activity.paymentSpinner.setNumber(ArbConvert.StrToInt(b.hold1));
    }

    /**
     * Kind 0: loads the bitmap at the payload path through ArbImage.loadBitmap and shows it in the
     * sync screen's logo view; failures are logged.
     */
    private void loadImage(String b, SyncDialogScreen a) {
        try {
            Bitmap img = ArbImage.loadBitmap(b, 600);
            a.logoView.setImageBitmap(img);
        }
        catch (Exception ex) { ArbGlobal.addError("DB055", ex); }
    }

    /**
     * Kind 2: forwards the activity and text to BaseDbActivity's static helper.
     */
    private void setMsg(BaseDbActivity a, String b) { BaseDbActivity._access$000(a, b); }

    /**
     * Kind 14: fills the Bonds screen from a bond row; errors show a dialog and queue a follow-up,
     * and the cursors are always closed.
     */
    private void fillBondFromCursor(Bonds a, ArbDbCursor c) {
        boolean error = false;

        try {
            String date = c.getDate("Date");
            a.dateEdit.setDate(date);
            String acsGUID = c.getGuid("AccountGUID");
            a.registerButton.setText(c.getStr("NumberRegester"));
            a.accountEdit.setGUID(acsGUID);
            a.notesEdit.setText(c.getStr("Notes"));

            a.currencySpinner.setGUID(c.getGuid("CurrencyGUID"));
            a.currencyIndex = a.currencySpinner.getIndex();
            a.rateTotal.setPrice(c.getDouble("CurrencyVal"));

            // IsImport is read only when the screen does not allow imports; otherwise the buttons
            // are updated as if the bond were not imported.
            boolean isImport = false;
            if (a.isImportAllowed == false)
                isImport = c.getBool("IsImport");
            String entryGuid = c.getGuid("EntryGUID");
            a.showEntryNumber(c.getInt("EntryNum"), entryGuid);
            a.updateButtonsState(isImport, false);
            a.reloadItems(true);
            a.reloadData();
            a.refreshView();
        }
        catch (Exception ex) {
            error = true;
            ArbGlobal.addError("Acc566", ex);
            a.showMesDialog(R.string.error_loading_data, ex.getMessage());
        }
        finally {
            try {
                if (c != null) c.close();
                a.itemsAdapter.closeCursor();
            }
            catch (Exception ex) { ArbGlobal.addError("Acc566", ex); }
            // On failure a TaskRunner carrying this task with code 23 is queued after cleanup.
            if (error) a.runOnUiThread(new TaskRunner(this, 23));
        }
    }

    /**
     * Kind 10: an empty payload puts the barcode_title text on the scan button instead.
     */
    private void showScanResult(BaseBillActivity a, String b) {
        if ((b.equals("") == false)) {
            ((TextView) a.scanButton).setText(b);
        }
        else {
            ((TextView) a.scanButton).setText(a.getLang(R.string.barcode_title));
        }
    }

    /**
     * Kind 6: the message is the payload followed by the rebuild and network-requirement lines.
     * Being non-cancelable, the dialog closes only through its yes or no button.
     */
    private void showConfirmDialog(BaseActivity2 a, String b) {
        AlertDialog.Builder d = new AlertDialog.Builder(a);
        d.setMessage(b + "\n" + a.getLang(R.string.rebuild_database) + "\n" + a.getLang(R.string.require_network_connection));
        d.setCancelable(false);
        d.setPositiveButton(a.getLang(R.string.yes_option), new DialogClickListener7(a, 0));
        d.setNegativeButton(a.getLang(R.string.no_option), new DialogClickListener4(14));

        AlertDialog alert = d.create();
        alert.show();
    }

    /**
     * Kind 5: opens the recovery dialog with radio buttons pre-checked from the migration's
     * version, then gates the yes button on database type and billing mode.
     */
    private void showRecoveryDialog(DbMigration a, BaseActivity2 b) {
        try {
            AlignedDialog recoveryDialog = new AlignedDialog(b, R.layout.dialog_view, arb.mhm.arbstandard.R.string.arb_recovery_database);
            RadioButton d0Button = (RadioButton) recoveryDialog.findViewById(R.id.c0_radio_button);
            RadioButton d1Button = (RadioButton) recoveryDialog.findViewById(R.id.c1_radio_button);
            RadioButton d2Button = (RadioButton) recoveryDialog.findViewById(R.id.c2_radio_button);
            RadioButton d3Button = (RadioButton) recoveryDialog.findViewById(R.id.c3_radio_button);
            RadioButton d4Button = (RadioButton) recoveryDialog.findViewById(R.id.c4_radio_button);
            RadioButton d5Button = (RadioButton) recoveryDialog.findViewById(R.id.c5_radio_button);
            RadioButton d6Button = (RadioButton) recoveryDialog.findViewById(R.id.c6_radio_button);
            RadioButton d7Button = (RadioButton) recoveryDialog.findViewById(R.id.c7_radio_button);

            d0Button.setChecked(true);
            // Each button past the first is checked when the version exceeds its threshold.
            // Example: version 205000 checks buttons 0 to 3 and leaves 4 to 7 unchecked.
            d1Button.setChecked(a.version > 180000);
            d2Button.setChecked(a.version > 190000);
            d3Button.setChecked(a.version > 200000);
            d4Button.setChecked(a.version > 210000);
            d5Button.setChecked(a.version > 220000);
            d6Button.setChecked(a.version > 230000);
            d7Button.setChecked(a.version > 240000);

            Button yesButton = (Button) recoveryDialog.findViewById(R.id.dialog_button_yes);
            yesButton.setOnClickListener(new DialogClickListener6(a, b, recoveryDialog, 0));

            Button noButton = (Button) recoveryDialog.findViewById(R.id.dialog_button_no);
            noButton.setOnClickListener(new DialogDismissListener(recoveryDialog, 4));

            // Either test below can disable yes and neither re-enables it, so on MSSQL the button
            // stays disabled in every billing mode.
            if (AppContext.getDb().typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
                yesButton.setEnabled(false);
            }
            // Recovery is only offered in these billing modes
            int mode = AccountUtils.billingMode;
            if (mode != 1 && mode != 15 && mode != 12 && mode != 11 && mode != 14) {
                yesButton.setEnabled(false);
            }

            recoveryDialog.show();
        }
        catch (Exception ex) { ArbGlobal.addError("DB331", ex); }
    }

}
