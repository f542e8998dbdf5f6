/*
 * Dispatches item clicks from a list to one of many handlers, chosen by the integer kind fixed at
 * construction; each kind casts target to the adapter, screen or dialog it expects and acts on the
 * clicked position i. Most kinds use a two-click scheme: a click on a new row stores i as the
 * owner's selection and redraws, while a click on the row already selected opens an editor, a
 * dialog or a follow-up action. Kind 15 goes to showActionDialog, which builds a per-row action
 * menu from a ReportData row, and any kind without its own case treats target as a Bluetooth
 * device picker. Selection and dialog state live on the owner objects, not in this listener, and
 * many branches log failures through ArbGlobal.addError under a tag instead of letting them leave
 * onItemClick.
 */
package acc.db.accapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbInternet;
import arb.mhm.arbstandard.ArbSystem;

import app.printer.BluetoothPickerDialog;

// Routes list item clicks to the owner object chosen by kind.
public final class ItemClickDispatcher implements AdapterView.OnItemClickListener {
    /**
     * Selects the branch taken in onItemClick; it is final, so one listener instance always
     * handles one kind of list.
     */
    public final int kind;
    /**
     * Object the chosen branch acts on; its runtime type must match the cast in that branch, for
     * example BillItemAdapter for kind 3 and BluetoothPickerDialog for any kind without its own
     * case.
     */
    public final Object target;

    /**
     * Takes target first and kind second and checks neither, so a wrong pairing only shows up on
     * the first click as a ClassCastException, which escapes in kinds whose cast sits outside a
     * try.
     */
    public ItemClickDispatcher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * i is the clicked position and indexes the owner's row arrays in every branch that reads
     * rows; view is read only by the default branch, which expects a TextView.
     */
    @Override
    public final void onItemClick(AdapterView adapterView, View view, int i, long j) {
        switch (kind) {
            case 0:
                {
                    // The selection is held in selectedPosition; the whole branch is wrapped so
                    // any failure is logged under one tag, except the redraw, which has its own.
                    DatabaseListAdapter owner = (DatabaseListAdapter) target;
                    try {
                        if (owner.selectedPosition != i) {
                            owner.selectedPosition = i;
                            try {
                                // The redraw has its own try so a failure here is logged and
                                // updateButtonState still runs against the new selection.
                                owner.notifyDataSetChanged();
                            } catch (Exception e) {
                                ArbGlobal.addError("DB166", e);
                            }
                            // Runs after selectedPosition has been set, so the button state is
                            // computed for the row just clicked.
                            owner.updateButtonState();
                        } else {
                            // A second click on the selected row does not reselect it; it asks the
                            // host to refresh instead.
                            owner.host.refresh();
                        }
                    } catch (Exception ex) {
                        ArbGlobal.addError("DB281", ex);
                    }
                    break;
                }
            case 1:
                {
                    // Inverts the usual test: a click on the index already selected hands that
                    // row's FormState to the BaseListActivity behind treeView, and every click
                    // then stores i and refreshes. With selectedIndex 2, clicking 2 calls
                    // onItemPicked(items[2]) and refreshes; clicking 4 only moves the selection to
                    // 4.
                    DbTreeAdapter owner = (DbTreeAdapter) target;
                    if (owner.selectedIndex == i) {
                        FormState item = owner.items[i];
                        CallbackDispatcher holder = owner.treeView;
                        // treeView may be null; the tree then only updates its own selection.
                        if (holder != null) {
                            ((BaseListActivity) holder.target).onItemPicked(item);
                        }
                    }
                    // Stored after the pick so that the comparison above sees the previous
                    // selection, not the row just clicked.
                    owner.selectedIndex = i;
                    owner.refresh();
                    break;
                }
            case 2:
                try {
                    AssembleMaterialsAdapter owner = (AssembleMaterialsAdapter) target;
                    // A repeat click opens the edit dialog, unless the list is read-only, in
                    // which case it does nothing.
                    if (owner.selectedPosition != i) {
                        // A first click only records the row and redraws through refreshList
                        // rather than notifyDataSetChanged.
                        owner.selectedPosition = i;
                        owner.refreshList();
                    } else if (!owner.readOnly) {
                        owner.showEditDialog(false);
                    }
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc041", ex);
                }
                break;
            case 3:
                try {
                    // Same two-click scheme keyed on selectedRowIndex, but the second click always
                    // opens showEditDialog, with no read-only check as in kinds 2 and 14.
                    BillItemAdapter owner = (BillItemAdapter) target;
                    if (owner.selectedRowIndex != i) {
                        owner.selectedRowIndex = i;
                        owner.notifyDataSetChanged();
                    } else {
                        owner.showEditDialog();
                    }
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc041", ex);
                }
                break;
            case 4:
                {
                    // The first click redraws outside any try, so a failing notifyDataSetChanged
                    // leaves onItemClick; only the loadItems call on a repeat click is caught and
                    // logged.
                    JournalEntryAdapter owner = (JournalEntryAdapter) target;
                    if (owner.selectedPos != i) {
                        owner.selectedPos = i;
                        owner.notifyDataSetChanged();
                    } else {
                        try {
                            owner.loadItems();
                        } catch (Exception ex) {
                            ArbGlobal.addError("Acc535", ex);
                        }
                    }
                    break;
                }
            case 5:
                {
                    // Acts only when the clicked row differs from selectedIndex; a second click on
                    // the selected row does nothing at all, not even a redraw.
                    ItemListAdapter2 owner = (ItemListAdapter2) target;
                    if (owner.selectedIndex != i) {
                        owner.selectedIndex = i;
                        // items must hold an EntityKey[] for this cast; the row's type field picks
                        // the action below.
                        EntityKey entry = ((EntityKey[]) owner.items)[i];
                        int type = entry.type;
                        String entryText;
                        // Types 3 and 2 open an sms: URI; types 4 and 5 open a map link and copy
                        // text. The row's value (extra) is used, text being its label. Any other
                        // type only moves the selection.
                        if (type == 3 || type == 2) {
                            entryText = entry.extra;
                            try {
                                // Trimming keeps surrounding spaces out of the URI, so " 12345 "
                                // becomes "sms:12345", and a value of only spaces sends nothing; a
                                // null extra throws inside the try and is logged.
                                String trimmed = entryText.trim();
                                if (!trimmed.equals("")) {
                                    // A VIEW intent with the sms: scheme is resolved by the
                                    // platform to an app that can handle that scheme, started from
                                    // the adapter's context.
                                    Intent smsIntent = new Intent("android.intent.action.VIEW", Uri.parse("sms:" + trimmed));
                                    owner.context.startActivity(smsIntent);
                                }
                            } catch (Exception ex) {
                                ArbGlobal.addError("Acc466", ex);
                            }
                        } else if (type == 4) {
                            entryText = entry.extra;
                            try {
                                // The row's value is appended as it stands, without encoding, and
                                // the result is handed to ArbInternet.openURL with the adapter's
                                // context.
                                String url = "http://maps.google.com/maps?q=loc:" + entryText;
                                ArbInternet.openURL(owner.context, url);
                            } catch (Exception ex) {
                                ArbGlobal.addError("Acc466", ex);
                            }
                        } else if (type == 5) {
                            entryText = entry.extra;
                            try {
                                // The row's value is copied as it stands, untrimmed, to the
                                // clipboard through ArbSystem.
                                ArbSystem.copyToClipboard(owner.context, entryText);
                            } catch (Exception ex) {
                                ArbGlobal.addError("Acc754", ex);
                            }
                        }
                        try {
                            // The redraw runs after whichever action the type chose, including
                            // types with no action, so the highlight moves even when the action
                            // failed and was logged.
                            owner.notifyDataSetChanged();
                        } catch (Exception ex) {
                            ArbGlobal.addError("Acc325", ex);
                        }
                    }
                    break;
                }
            case 6:
                {
                    ItemListAdapter2 owner = (ItemListAdapter2) target;
                    // Same as kind 5 (the row's value, extra, is used), except that the context is
                    // cast to MapDelivery; any other context throws ClassCastException, which is
                    // not caught here.
                    if (owner.selectedIndex != i) {
                        owner.selectedIndex = i;
                        EntityKey entry = ((EntityKey[]) owner.items)[i];
                        int type = entry.type;
                        String entryText;
                        if (type == 3 || type == 2) {
                            // The cast result is held as a plain Context here, but every typed
                            // branch needs owner.context to be a MapDelivery; rows of other types
                            // never cast, so they work with any context.
                            Context mapCtx = (MapDelivery) owner.context;
                            entryText = entry.extra;
                            try {
                                String trimmed = entryText.trim();
                                if (!trimmed.equals("")) {
                                    Intent smsIntent = new Intent("android.intent.action.VIEW", Uri.parse("sms:" + trimmed));
                                    mapCtx.startActivity(smsIntent);
                                }
                            } catch (Exception ex) {
                                ArbGlobal.addError("Acc466", ex);
                            }
                        } else if (type == 4) {
                            MapDelivery mapCtx = (MapDelivery) owner.context;
                            entryText = entry.extra;
                            try {
                                String url = "http://maps.google.com/maps?q=loc:" + entryText;
                                // Same unencoded link as kind 5, opened with the MapDelivery
                                // screen as context.
                                ArbInternet.openURL(mapCtx, url);
                            } catch (Exception ex) {
                                ArbGlobal.addError("Acc466", ex);
                            }
                        } else if (type == 5) {
                            MapDelivery mapCtx = (MapDelivery) owner.context;
                            entryText = entry.extra;
                            try {
                                ArbSystem.copyToClipboard(mapCtx, entryText);
                            } catch (Exception ex) {
                                ArbGlobal.addError("Acc754", ex);
                            }
                        }
                        try {
                            // As in kind 5, the selection is redrawn after the type action,
                            // whether or not that action succeeded.
                            owner.notifyDataSetChanged();
                        } catch (Exception ex) {
                            ArbGlobal.addError("Acc325", ex);
                        }
                    }
                    break;
                }
            case 7:
                try {
                    // No repeat-click distinction: each click on a non-null row both adds to its
                    // count and selects it.
                    BillItemsAdapter owner = (BillItemsAdapter) target;
                    BillItem entry = owner.rows[i];
                    // A null row changes nothing, neither the count nor the selected position.
                    if (entry != null) {
                        double qty = entry.quantity;
                        double count = entry.count;
                        // Each click takes one more of the line while the chosen count is below
                        // the line's quantity: qty 5 with count 2 gives count 3.
                        if (qty > count) {
                            // With qty 3 and count 3 the test fails and count stays 3, so further
                            // clicks only reselect the row.
                            entry.count = count + 1.0;
                        }
                        // The row is selected whether or not its count could grow.
                        owner.selectedPosition = i;
                        try {
                            Activity act = owner.owner;
                            if (act != null) {
                                // The redraw is posted as UiTaskRunnable code 3 to the owner
                                // activity's UI thread; when owner is null the count and selection
                                // still change but nothing is posted.
                                act.runOnUiThread(new UiTaskRunnable(owner, 3));
                            }
                        } catch (Exception ex) {
                            ArbGlobal.addError("Acc1229", ex);
                        }
                    }
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc092", ex);
                }
                break;
            case 8:
                {
                    // Every click, first or repeat, copies row i into the form: its code into the
                    // currency spinner and its rate, formatted, into the total field, then posts a
                    // refresh.
                    ExchangeCurrencies owner = (ExchangeCurrencies) target;
                    try {
                        CurrencyAdapter adapter = owner.rateAdapter;
                        // rows must be long enough for i; an out-of-range index or null row throws
                        // and the outer catch logs it before any later step runs.
                        String guid = adapter.rows[i].code;
                        owner.currencySpinner.setGUID(guid);
                        adapter = owner.rateAdapter;
                        double rate = adapter.rows[i].rate;
                        // formatAmountDigits turns the row's rate into the text shown in
                        // totalEdit, with its second argument false.
                        String formatted = AccountUtils.formatAmountDigits(rate, false);
                        owner.totalEdit.setText(formatted);
                        adapter = owner.rateAdapter;
                        try {
                            // The refresh goes through the adapter's own owner activity as
                            // UiTaskRunnable code 8; its failure is logged under a separate tag,
                            // so the spinner and text changes already made stay.
                            adapter.owner.runOnUiThread(new UiTaskRunnable(adapter, 8));
                        } catch (Exception ex) {
                            ArbGlobal.addError("Acc1230", ex);
                        }
                    } catch (Exception ex) {
                        ArbGlobal.addError("Acc1191", ex);
                    }
                    break;
                }
            case 9:
                {
                    // First click selects and calls refreshOnUiThread; a repeat click opens the
                    // price dialog only when both pattern stores differ from the zero-GUID
                    // constant and billingMode is not 7.
                    MaterialsListAdapter owner = (MaterialsListAdapter) target;
                    if (owner.selectedPosition != i) {
                        owner.selectedPosition = i;
                        owner.refreshOnUiThread();
                    } else if (!AccountSelection.patternsStoreIn.equals("00000000-0000-0000-0000-000000000000") && !AccountSelection.patternsStoreOut.equals("00000000-0000-0000-0000-000000000000")) {
                        // activity is the parent for the dialog and the unit adapter; items is
                        // read with selectedPosition, which equals i on this path.
                        ListMaterials activity = owner.activity;
                        MaterialItem[] items = owner.rows;
                        // With billingMode 7 the repeat click is ignored silently, without the
                        // message shown in the else branch below.
                        if (AccountUtils.billingMode != 7) {
                            try {
                                Dialog existing = owner.parentForm;
                                // A new dialog is built only when none exists or the last one is
                                // no longer showing, so a repeat click never stacks a second price
                                // dialog over a visible one.
                                if (existing == null || !existing.isShowing()) {
                                    AlignedDialog priceDialog = new AlignedDialog(activity, R.layout.material_price_dialog, R.string.titleele_material_price);
                                    // Stored on the owner before the lookups, since every
                                    // findViewById below goes through owner.parentForm.
                                    owner.parentForm = priceDialog;
                                    priceDialog.applyAutoArabicLayout(true);
                                    // The material name is shown read-only; the user cannot change
                                    // which material the dialog is for.
                                    owner.codeEdit = (ArbDBEditText) owner.parentForm.findViewById(R.id.inpMaterialName);
                                    owner.codeEdit.setText(items[owner.selectedPosition].name);
                                    owner.codeEdit.setReadOnly();
                                    owner.unitSpinner = (Spinner) owner.parentForm.findViewById(R.id.cmbUnitSelect);
                                    String guid = items[owner.selectedPosition].guid;
                                    try {
                                        // Builds the unit list for the row's guid; if this throws,
                                        // the failure is logged and the spinner keeps no adapter
                                        // from here, but the steps after the catch still run.
                                        MaterialUnitAdapter unitAdapter = new MaterialUnitAdapter(activity, guid, "PriceNull", "00000000-0000-0000-0000-000000000000");
                                        owner.priceHolder = unitAdapter;
                                        owner.unitSpinner.setAdapter(unitAdapter);
                                        int defIdx = owner.priceHolder.defaultUnitIndex;
                                        // Index 0 is skipped because it is the spinner's starting
                                        // position, so only a non-zero default needs an explicit
                                        // setSelection.
                                        if (defIdx != 0) {
                                            owner.unitSpinner.setSelection(defIdx);
                                        }
                                    } catch (Exception e) {
                                        ArbGlobal.addError("Acc416", e);
                                    }
                                    // The row's own unitId is applied after the default, so it
                                    // takes precedence over defaultUnitIndex.
                                    owner.unitSpinner.setSelection(items[owner.selectedPosition].unitId);
                                    // The field bound to edtMaterialQuantity shows the row's
                                    // quantity, rounded by formatRoundedNumber, and cannot be
                                    // edited.
                                    owner.barcodeEdit = (ArbDBEditText) owner.parentForm.findViewById(R.id.edtMaterialQuantity);
                                    owner.barcodeEdit.setText(AccountUtils.formatRoundedNumber(items[owner.selectedPosition].qty));
                                    owner.barcodeEdit.setReadOnly();
                                    // The field bound to edtPriceNotes starts empty and carries
                                    // tag 1, the same tag as the save button.
                                    owner.quantityEdit = (ArbDBEditText) owner.parentForm.findViewById(R.id.edtPriceNotes);
                                    owner.quantityEdit.setText("");
                                    owner.quantityEdit.setTag(Integer.valueOf(1));
                                    // Unit changes go to SpinnerSelectionHandler with code 12; it
                                    // is attached after the initial selections are made.
                                    owner.unitSpinner.setOnItemSelectedListener(new SpinnerSelectionHandler(owner, 12));
                                    Button saveButton = (Button) owner.parentForm.findViewById(R.id.btnSave);
                                    // Save and cancel share one ViewClickHandler with code 20 and
                                    // are told apart only by their tags, 1 for save and 0 for
                                    // cancel.
                                    saveButton.setTag(Integer.valueOf(1));
                                    saveButton.setOnClickListener(new ViewClickHandler(owner, 20));
                                    Button cancelButton = (Button) owner.parentForm.findViewById(R.id.btnCancel);
                                    cancelButton.setTag(Integer.valueOf(0));
                                    cancelButton.setOnClickListener(new ViewClickHandler(owner, 20));
                                    // Touching outside does not close the dialog, so it is closed
                                    // through its own buttons.
                                    owner.parentForm.setCanceledOnTouchOutside(false);
                                    owner.parentForm.show();
                                }
                            } catch (Exception ex) {
                                ArbGlobal.addError("Acc708", ex);
                            }
                        }
                    } else {
                        // Shown when either pattern store equals the zero-GUID constant; no dialog
                        // is built.
                        AppContext.showMessage(R.string.titleele_activation_recomendation);
                    }
                    break;
                }
            case 10:
                {
                    // First click selects and posts UiTaskRunnable code 23 to the inventory
                    // activity; a repeat click opens the quantity dialog for the selected row.
                    InventoryAdapter owner = (InventoryAdapter) target;
                    if (owner.selectedPosition != i) {
                        owner.selectedPosition = i;
                        try {
                            Activity act = owner.inventory;
                            // A null inventory activity throws here and is logged under its own
                            // tag; the selection has already been stored.
                            act.runOnUiThread(new UiTaskRunnable(owner, 23));
                        } catch (Exception ex) {
                            ArbGlobal.addError("Acc1232", ex);
                        }
                    } else {
                        RecordData[] rows = owner.rows;
                        try {
                            // Same guard as the price dialog: a visible quantity dialog is never
                            // replaced.
                            Dialog existing = owner.dialog;
                            if (existing == null || !existing.isShowing()) {
                                AlignedDialog quantityDialog = new AlignedDialog(owner.inventory, R.layout.selinventory_quantity_dialog, R.string.titleele_set_quantity);
                                owner.dialog = quantityDialog;
                                quantityDialog.applyAutoArabicLayout(true);
                                // searchBox holds the read-only material name, while filterBox
                                // below holds the editable quantity.
                                owner.searchBox = (ArbDBEditText) owner.dialog.findViewById(R.id.inpMaterialName);
                                owner.searchBox.setText(rows[owner.selectedPosition].name);
                                owner.searchBox.setReadOnly();
                                owner.filterBox = (ArbDBEditText) owner.dialog.findViewById(R.id.edtMaterialQuantity);
                                // The editable quantity field starts from the row's quantity, rounded
                                // by formatRoundedNumber.
                                owner.filterBox.setText(AccountUtils.formatRoundedNumber(rows[owner.selectedPosition].qty));
                                Button saveButton = (Button) owner.dialog.findViewById(R.id.btnSave);
                                saveButton.setTag(Integer.valueOf(1));
                                // Save and cancel share ViewClickHandler code 22 and differ only
                                // by tags 1 and 0.
                                saveButton.setOnClickListener(new ViewClickHandler(owner, 22));
                                Button cancelButton = (Button) owner.dialog.findViewById(R.id.btnCancel);
                                cancelButton.setTag(Integer.valueOf(0));
                                cancelButton.setOnClickListener(new ViewClickHandler(owner, 22));
                                // As with the price dialog, touching outside does not dismiss it.
                                owner.dialog.setCanceledOnTouchOutside(false);
                                owner.dialog.show();
                            }
                        } catch (Exception ex) {
                            ArbGlobal.addError("Acc708", ex);
                        }
                    }
                    break;
                }
            case 11:
                {
                    // Selection moves only to rows whose active flag is true: with selectedPos 1,
                    // clicking an inactive row 3 keeps 1 and skips the redraw.
                    BondEntryAdapter owner = (BondEntryAdapter) target;
                    if (owner.selectedPos != i) {
                        ItemRecord3 entry = owner.items[i];
                        boolean enabled = entry.active;
                        if (enabled) {
                            owner.selectedPos = i;
                            owner.notifyDataSetChanged();
                        }
                    } else {
                        // The repeat-click loadItems is not wrapped, so its exceptions leave
                        // onItemClick.
                        owner.loadItems();
                    }
                    break;
                }
            case 12:
                {
                    // Only a click on a new row does anything; a second click on the selected row
                    // is ignored.
                    OrderListAdapter owner = (OrderListAdapter) target;
                    if (owner.selectedPosition != i) {
                        owner.selectedPosition = i;
                        try {
                            Activity act = owner.activity;
                            // Posts UiTaskRunnable code 28; a null activity throws and is logged,
                            // leaving the new selection stored.
                            act.runOnUiThread(new UiTaskRunnable(owner, 28));
                        } catch (Exception ex) {
                            ArbGlobal.addError("Acc1233", ex);
                        }
                    }
                    break;
                }
            case 13:
                {
                    DataListAdapter owner = (DataListAdapter) target;
                    // stripeColor is the selected position in this kind (see DataListAdapter). It
                    // is captured before it changes so the repeat-click branch can test it for -1.
                    int selPos = owner.stripeColor;
                    if (selPos != i) {
                        owner.stripeColor = i;
                        // The redraw is posted as UiRunnable code 1 on the screen that items holds
                        // in this kind.
                        try {
                            ((EmployeePermanence) owner.items).runOnUiThread(new UiRunnable(owner, 1));
                        } catch (Exception ex) {
                            ArbGlobal.addError("Acc1234", ex);
                        }
                    } else {
                        // On a repeat click selPos equals i, so the -1 test below only fails when
                        // -1 itself was clicked.
                        Context ctx = (EmployeePermanence) owner.items;
                        // The card opens only when a row is selected and the store does not use
                        // procedures. On failure rowCount is reset to 0 after logging.
                        if (selPos != -1 && !SettingsStore.usesProcedures()) {
                            try {
                                // The card screen receives the selected row's guid under the
                                // "GUID" extra.
                                Intent intent = new Intent(ctx, CardPermanences.class);
                                // activity holds the row array in this kind, while items holds
                                // the screen.
                                PermanenceRow[] cache = (PermanenceRow[]) owner.activity;
                                // stripeColor already equals i here, so this reads the clicked row
                                // from the array held in activity.
                                PermanenceRow entry = cache[owner.stripeColor];
                                intent.putExtra("GUID", entry.guid);
                                ctx.startActivity(intent);
                            } catch (Exception ex) {
                                ArbGlobal.addError("Acc090", ex);
                                owner.rowCount = 0;
                            }
                        }
                    }
                    break;
                }
            case 14:
                {
                    ItemEditor owner = (ItemEditor) target;
                    // Captured before the field changes; on a repeat click it equals i, and
                    // isEditable is asked about that row.
                    int selPos = owner.selectedRowIndex;
                    if (selPos != i) {
                        owner.selectedRowIndex = i;
                        owner.notifyDataSetChanged();
                    } else {
                        boolean readOnly = owner.readOnly;
                        // Edits only when the list is not read-only and the row is editable.
                        if (!readOnly && owner.isEditable(selPos)) {
                            owner.showEditDialog();
                        }
                    }
                    break;
                }
            case 15:
                // Kind 15 is handled in its own method, which receives all four click arguments.
                showActionDialog(adapterView, view, i, j);
                break;
            case 16:
                {
                    // Selection-only use of ItemListAdapter2: unlike kinds 5 and 6, no per-type
                    // action runs and a repeat click does nothing.
                    ItemListAdapter2 owner = (ItemListAdapter2) target;
                    if (owner.selectedIndex != i) {
                        owner.selectedIndex = i;
                        try {
                            owner.notifyDataSetChanged();
                        } catch (Exception ex) {
                            ArbGlobal.addError("Acc325", ex);
                        }
                    }
                    break;
                }
            case 17:
                {
                    // itemCount serves as the selected row here; first click posts UiRunnable code
                    // 12 on the ReconciliationBalance screen, and a repeat click asks a yes/no
                    // question.
                    DataListAdapter owner = (DataListAdapter) target;
                    if (owner.itemCount != i) {
                        owner.itemCount = i;
                        try {
                            ((ReconciliationBalance) owner.activity).runOnUiThread(new UiRunnable(owner, 12));
                        } catch (Exception ex) {
                            ArbGlobal.addError("Acc1235", ex);
                        }
                    } else {
                        // Typed as BaseActivity2 so getLang can supply the localized message and
                        // button texts.
                        BaseActivity2 parent = (ReconciliationBalance) owner.activity;
                        try {
                            AlertDialog.Builder builder = new AlertDialog.Builder(parent);
                            String desc = parent.getLang(R.string.desc_no_draft_assessment);
                            builder.setMessage(desc);
                            // Not cancelable, so the dialog closes only through its yes or no
                            // button.
                            builder.setCancelable(false);
                            String yesTxt = parent.getLang(R.string.txt_yes);
                            // Yes goes to DialogActionListener code 9 with the adapter; no goes to
                            // DialogButtonListener code 6, which gets no owner.
                            DialogActionListener yesL = new DialogActionListener(owner, 9);
                            builder.setPositiveButton(yesTxt, yesL);
                            String noTxt = parent.getLang(R.string.txt_no);
                            DialogButtonListener noL = new DialogButtonListener(6);
                            builder.setNegativeButton(noTxt, noL);
                            AlertDialog created = builder.create();
                            created.show();
                        } catch (Exception ex) {
                            ArbGlobal.addError("Acc809", ex);
                        }
                    }
                    break;
                }
            case 18:
                {
                    SettingRename owner = (SettingRename) target;
                    try {
                        ItemListAdapter adapter = owner.adapter;
                        // Every click selects and loads both fields, so there is no repeat-click
                        // distinction. In this mode itemCount is the highlighted row.
                        adapter.itemCount = i;
                        // items must hold a ConfigValues[]; the row's second value fills the name
                        // field and its third the code field.
                        ConfigValues[] cachedValues = (ConfigValues[]) adapter.items;
                        owner.nameEditText.setText(cachedValues[i].second);
                        // items is read again from owner.adapter; it is the same adapter as above,
                        // so the same row is read.
                        cachedValues = (ConfigValues[]) owner.adapter.items;
                        owner.codeEditText.setText(cachedValues[i].third);
                        // Called last, after the highlighted row and both fields have been set.
                        owner.adapter.loadTranslations();
                    } catch (Exception ex) {
                        ArbGlobal.addError("Acc1174", ex);
                    }
                    break;
                }
            case 19:
                {
                    // itemCount is the selected row; first click posts UiRunnable code 23 on
                    // VisitedList, and a repeat click opens the customer dialog for that row.
                    DataListAdapter owner = (DataListAdapter) target;
                    try {
                        if (owner.itemCount != i) {
                            owner.itemCount = i;
                            try {
                                ((VisitedList) owner.activity).runOnUiThread(new UiRunnable(owner, 23));
                            } catch (Exception ex) {
                                ArbGlobal.addError("Acc1237", ex);
                            }
                        } else {
                            // The callback carries a ValueHolder2 holding this listener and the
                            // clicked position, so whatever the dialog calls back can find the row
                            // again.
                            CallbackDispatcher listener = new CallbackDispatcher();
                            ValueHolder2 callbackData = new ValueHolder2();
                            callbackData.value = this;
                            callbackData.position = i;
                            listener.target = callbackData;
                            // The message passed to the dialog comes from VisitedList's localized
                            // strings.
                            String desc = ((VisitedList) owner.activity).getLang(R.string.desc_no_entry_assessment);
                            VisitedList dest = (VisitedList) owner.activity;
                            // latinName holds the visit's CustomerGUID in this kind.
                            EntryDetails cached = ((EntryDetails[]) owner.items)[i];
                            // Passes the row's latinName and notes together with the message to
                            // showCustomerDialog on the VisitedList screen.
                            listener.showCustomerDialog(dest, cached.latinName, cached.notes, desc);
                        }
                    } catch (Exception ex) {
                        ArbGlobal.addError("Acc706", ex);
                    }
                    break;
                }
            default:
                {
                    // Any kind without its own case lands here, so target must be a
                    // BluetoothPickerDialog and the clicked view a TextView.
                    BluetoothPickerDialog dialog = (BluetoothPickerDialog) target;
                    try {
                        String text = ((TextView) view).getText().toString();
                        // The none and other entries are matched by their localized resource text,
                        // not by position.
                        String none = dialog.activity.getResources().getText(R.string.select_bluetooth_none).toString();
                        String other = dialog.activity.getResources().getText(R.string.select_bluetooth_other).toString();
                        // Each clicked row's text is written to the info log under the tag "tag".
                        Log.i("tag", text);
                        // Only device rows pass: for a row of 25 characters the address taken
                        // below is the substring from index 8 to the end.
                        if (!text.equals(none) && !text.equals(other)) {
                            // the trailing 17 characters hold the device address
                            String address = text.substring(text.length() - 17);
                            // Without a callback the address is not written anywhere, yet the
                            // picker is still dismissed.
                            CallbackDispatcher callback = dialog.callback;
                            if (callback != null) {
                                ((PrintButtonListener) callback.target).printers.serverEdit.setText(address);
                            }
                            dialog.dialog.dismiss();
                        }
                        // Discovery is cancelled for every click that reaches this line, including
                        // the none and other rows, which leave the dialog open.
                        dialog.bluetoothAdapter.cancelDiscovery();
                    } catch (Exception e) {
                    }
                    break;
                }
        }
    }

    /**
     * Handles kind 15 for a ReportData list: a click on the row already selected builds an action
     * dialog whose buttons depend on which GUIDs the row carries; every click then selects the row
     * and redraws.
     */
    private final void showActionDialog(AdapterView adapterView, View view, int i, long j) {
        ReportData owner = (ReportData) target;
        // The dialog path runs only when this row was already selected, so a first click just
        // falls through to the selection update at the end.
        if (owner.selectedRow == i) {
            try {
                int billingMode = AccountUtils.billingMode;
                // Billing mode 7 skips the dialog entirely; the selection is still updated at the
                // end.
                if (billingMode != 7) {
                    // activeRow is set only here, on a repeat click outside billing mode 7, while
                    // selectedRow is set on every click.
                    owner.activeRow = i;
                    GuidSet[] reportRows = owner.rows;
                    GuidSet rawRow = reportRows[i];
                    String entityId = rawRow.guidA;
                    String ownerId = rawRow.guidB;
                    String prodId = rawRow.guidK;
                    String transId = rawRow.guidC;
                    String partId = rawRow.guidD;
                    String taxId = rawRow.guidE;
                    String resId = rawRow.guidF;
                    String costId = rawRow.guidG;
                    String profId = rawRow.guidH;
                    String renId = rawRow.guidI;
                    String assignId = rawRow.guidJ;
                    String mgmtId = rawRow.guidL;
                    String fundId = rawRow.guidM;
                    // count serves as a flag: non-zero shows the resubmit section below when the
                    // other activation conditions hold.
                    int resubFlag = rawRow.count;
                    String zeroId = "00000000-0000-0000-0000-000000000000";
                    boolean drivingMatch = transId.equals(zeroId);
                    // No dialog opens when count is 0 and all thirteen GUIDs equal zeroId; any
                    // non-zero count or any GUID differing from zeroId, empty string included,
                    // lets it open.
                    if (!(resubFlag == 0 && drivingMatch && entityId.equals(zeroId) && ownerId.equals(zeroId) && prodId.equals(zeroId) && assignId.equals(zeroId) && renId.equals(zeroId) && partId.equals(zeroId) && taxId.equals(zeroId) && mgmtId.equals(zeroId) && fundId.equals(zeroId) && resId.equals(zeroId) && costId.equals(zeroId) && profId.equals(zeroId))) {
                        if (resubFlag == 0 && transId.equals("") && entityId.equals("") && ownerId.equals("")) {
                            // no effect: the dialog below is built either way
                            prodId.equals("");
                        }
                        Dialog existingDlg = owner.dialog;
                        // As elsewhere, a visible action dialog is reused instead of being
                        // replaced.
                        if (existingDlg == null || !existingDlg.isShowing()) {
                            owner.dialog = new AlignedDialog(owner.activity, R.layout.activation_dialog, R.string.titleele_action);
                            // Needs all three: non-zero count, the activation_options view id and
                            // a locked activation; otherwise the result title and result list
                            // wrapper are hidden, while the buttons inside keep no listeners.
                            if (resubFlag != 0 && AccountUtils.hasViewId("activation_options") && LicenseHelper.isActivationLocked()) {
                                Button btnResub = (Button) owner.dialog.findViewById(R.id.btnResubmit);
                                btnResub.setTag(Integer.valueOf(16));
                                btnResub.setOnClickListener(new ActionClickListener(owner, 0));
                                owner.dialog.findViewById(R.id.ele_result_title).setVisibility(View.VISIBLE);
                                Button btnMgmt = (Button) owner.dialog.findViewById(R.id.btnSetManagement);
                                btnMgmt.setTag(Integer.valueOf(21));
                                btnMgmt.setOnClickListener(new ActionClickListener(owner, 0));
                                owner.dialog.findViewById(R.id.res_list_wrp).setVisibility(View.VISIBLE);
                            } else {
                                owner.dialog.findViewById(R.id.ele_result_title).setVisibility(View.GONE);
                                owner.dialog.findViewById(R.id.res_list_wrp).setVisibility(View.GONE);
                            }
                            // Each button from here on is wired only when its GUID is neither
                            // zeroId nor empty and its feature and mode tests pass; otherwise its
                            // surrounding row is hidden with GONE. All buttons share
                            // ActionClickListener code 0 and differ only by tag.
                            if (!partId.equals(zeroId) && !partId.equals("")
                                    && AccountUtils.hasViewId("entry_bonds") && AccountUtils.billingMode != 10) {
                                Button btnBond = (Button) owner.dialog.findViewById(R.id.btnBill_rc_bond);
                                btnBond.setTag(Integer.valueOf(1));
                                btnBond.setOnClickListener(new ActionClickListener(owner, 0));
                            } else {
                                owner.dialog.findViewById(R.id.ele_bill_rc_bond).setVisibility(View.GONE);
                            }
                            // ownerId gates three entries: trial balance here, the ledger and the
                            // printed card below, the last also requiring billingMode not 10.
                            if (!ownerId.equals(zeroId) && !ownerId.equals("")
                                    && AccountUtils.hasViewId("trial_balance")) {
                                Button btnTrial = (Button) owner.dialog.findViewById(R.id.btnrb_trial_balance);
                                btnTrial.setTag(Integer.valueOf(2));
                                btnTrial.setOnClickListener(new ActionClickListener(owner, 0));
                            } else {
                                owner.dialog.findViewById(R.id.ele_rb_trial_balance).setVisibility(View.GONE);
                            }
                            if (!ownerId.equals(zeroId) && !ownerId.equals("")
                                    && AccountUtils.hasViewId("report_ledger")) {
                                Button btnLedger = (Button) owner.dialog.findViewById(R.id.btnrb_ledger);
                                btnLedger.setTag(Integer.valueOf(3));
                                btnLedger.setOnClickListener(new ActionClickListener(owner, 0));
                            } else {
                                owner.dialog.findViewById(R.id.ele_rb_ledger).setVisibility(View.GONE);
                            }
                            if (!ownerId.equals(zeroId) && !ownerId.equals("")
                                    && AccountUtils.hasViewId("card_accounts") && AccountUtils.billingMode != 10) {
                                Button btnPrint = (Button) owner.dialog.findViewById(R.id.btnBill_rc_PrintCard);
                                btnPrint.setTag(Integer.valueOf(4));
                                btnPrint.setOnClickListener(new ActionClickListener(owner, 0));
                            } else {
                                owner.dialog.findViewById(R.id.ele_bill_rc_print_card).setVisibility(View.GONE);
                            }
                            // prodId alone decides this entry; no view id or billing mode test
                            // applies.
                            if (!prodId.equals(zeroId) && !prodId.equals("")) {
                                Button btnActivate = (Button) owner.dialog.findViewById(R.id.btnBill_rc_Bond);
                                btnActivate.setTag(Integer.valueOf(15));
                                btnActivate.setOnClickListener(new ActionClickListener(owner, 0));
                            } else {
                                owner.dialog.findViewById(R.id.ele_bill_rc_Bond).setVisibility(View.GONE);
                            }
                            // The part data button is hidden for every row, whatever its GUIDs.
                            owner.dialog.findViewById(R.id.btnBill_rc_part_data).setVisibility(View.GONE);
                            // renId gates the employee card and assignId the appointments entry,
                            // each with its own view id and billingMode not 10.
                            if (!renId.equals(zeroId) && !renId.equals("")
                                    && AccountUtils.hasViewId("card_employees") && AccountUtils.billingMode != 10) {
                                Button btnEmp = (Button) owner.dialog.findViewById(R.id.btnEmployee_card);
                                btnEmp.setTag(Integer.valueOf(11));
                                btnEmp.setOnClickListener(new ActionClickListener(owner, 0));
                            } else {
                                owner.dialog.findViewById(R.id.ele_employee_card).setVisibility(View.GONE);
                            }
                            if (!assignId.equals(zeroId) && !assignId.equals("")
                                    && AccountUtils.hasViewId("appointments") && AccountUtils.billingMode != 10) {
                                Button btnApp = (Button) owner.dialog.findViewById(R.id.btnEmployee_appointment);
                                btnApp.setTag(Integer.valueOf(12));
                                btnApp.setOnClickListener(new ActionClickListener(owner, 0));
                            } else {
                                owner.dialog.findViewById(R.id.ele_employee_appointment).setVisibility(View.GONE);
                            }
                            int mode;
                            // The customer card and menu need transId, the card_customers view id
                            // and a billing mode other than 10, 11 and 14; mode is assigned inside
                            // the condition and only read once the earlier tests pass.
                            if (!transId.equals(zeroId) && !transId.equals("")
                                    && AccountUtils.hasViewId("card_customers")
                                    && (mode = AccountUtils.billingMode) != 10 && mode != 11 && mode != 14) {
                                Button btnCust = (Button) owner.dialog.findViewById(R.id.btnCustomer_card);
                                btnCust.setTag(Integer.valueOf(9));
                                btnCust.setOnClickListener(new ActionClickListener(owner, 0));
                                Button btnMenu = (Button) owner.dialog.findViewById(R.id.btnCustomer_menu);
                                btnMenu.setTag(Integer.valueOf(17));
                                btnMenu.setOnClickListener(new ActionClickListener(owner, 0));
                                // The activation report entry is made visible only under both
                                // extra conditions; otherwise, on this branch, it keeps whatever
                                // visibility the layout gives it.
                                if (AccountUtils.hasViewId("activation_report") && LicenseHelper.isActivationLocked()) {
                                    Button btnActRep = (Button) owner.dialog.findViewById(R.id.btnActivation_report);
                                    btnActRep.setTag(Integer.valueOf(22));
                                    btnActRep.setOnClickListener(new ActionClickListener(owner, 0));
                                    owner.dialog.findViewById(R.id.ele_activation_report).setVisibility(View.VISIBLE);
                                }
                            } else {
                                // Without a customer all three customer-related rows are hidden,
                                // including the activation report.
                                owner.dialog.findViewById(R.id.ele_customer_card).setVisibility(View.GONE);
                                owner.dialog.findViewById(R.id.ele_customer_menu).setVisibility(View.GONE);
                                owner.dialog.findViewById(R.id.ele_activation_report).setVisibility(View.GONE);
                            }
                            // entityId gates the material card here and the inventory and movement
                            // reports below; the card excludes billing mode 10, the reports
                            // exclude modes 11 and 14.
                            if (!entityId.equals(zeroId) && !entityId.equals("")
                                    && AccountUtils.hasViewId("card_materials") && AccountUtils.billingMode != 10) {
                                Button btnMat = (Button) owner.dialog.findViewById(R.id.btnMaterial_card);
                                btnMat.setTag(Integer.valueOf(5));
                                btnMat.setOnClickListener(new ActionClickListener(owner, 0));
                            } else {
                                owner.dialog.findViewById(R.id.ele_material_card).setVisibility(View.GONE);
                            }
                            // resId gates the cost menu with billingMode not 10 and no view id
                            // test.
                            if (!resId.equals(zeroId) && !resId.equals("") && AccountUtils.billingMode != 10) {
                                Button btnCost = (Button) owner.dialog.findViewById(R.id.btnMaterialCost_menu);
                                btnCost.setTag(Integer.valueOf(6));
                                btnCost.setOnClickListener(new ActionClickListener(owner, 0));
                            } else {
                                owner.dialog.findViewById(R.id.ele_material_cost_menu).setVisibility(View.GONE);
                            }
                            int mode2;
                            if (!entityId.equals(zeroId) && !entityId.equals("")
                                    && AccountUtils.hasViewId("materials_inventory_report")
                                    && (mode2 = AccountUtils.billingMode) != 11 && mode2 != 14) {
                                Button btnInv = (Button) owner.dialog.findViewById(R.id.btnMaterial_inventory_repot);
                                btnInv.setTag(Integer.valueOf(7));
                                btnInv.setOnClickListener(new ActionClickListener(owner, 0));
                            } else {
                                owner.dialog.findViewById(R.id.ele_material_inventory_repot).setVisibility(View.GONE);
                            }
                            int mode3;
                            if (!entityId.equals(zeroId) && !entityId.equals("")
                                    && AccountUtils.hasViewId("article_movement_report")
                                    && (mode3 = AccountUtils.billingMode) != 11 && mode3 != 14) {
                                Button btnMove = (Button) owner.dialog.findViewById(R.id.btnMaterial_movementMenu);
                                btnMove.setTag(Integer.valueOf(10));
                                btnMove.setOnClickListener(new ActionClickListener(owner, 0));
                            } else {
                                owner.dialog.findViewById(R.id.ele_material_movementMenu).setVisibility(View.GONE);
                            }
                            // taxId alone gates the result menu entry, and profId below the tax
                            // menu entry.
                            if (!taxId.equals(zeroId) && !taxId.equals("")) {
                                Button btnResult = (Button) owner.dialog.findViewById(R.id.btnResult_menu);
                                btnResult.setTag(Integer.valueOf(8));
                                btnResult.setOnClickListener(new ActionClickListener(owner, 0));
                            } else {
                                owner.dialog.findViewById(R.id.ele_result_menu).setVisibility(View.GONE);
                            }
                            if (!profId.equals(zeroId) && !profId.equals("")) {
                                Button btnTax = (Button) owner.dialog.findViewById(R.id.btnTax_menu);
                                btnTax.setTag(Integer.valueOf(13));
                                btnTax.setOnClickListener(new ActionClickListener(owner, 0));
                            } else {
                                owner.dialog.findViewById(R.id.ele_tax_menu).setVisibility(View.GONE);
                            }
                            // The print entry needs isAdminVisible plus at least one of taxId,
                            // resId, costId or profId present; costId is read only in this test.
                            if (SettingsStore.isAdminVisible() && (!taxId.equals(zeroId) && !taxId.equals("")
                                    || !resId.equals(zeroId) && !resId.equals("")
                                    || !costId.equals(zeroId) && !costId.equals("")
                                    || !profId.equals(zeroId) && !profId.equals(""))) {
                                Button btnPrintLit = (Button) owner.dialog.findViewById(R.id.btnPrintLit);
                                btnPrintLit.setTag(Integer.valueOf(14));
                                btnPrintLit.setOnClickListener(new ActionClickListener(owner, 0));
                            } else {
                                owner.dialog.findViewById(R.id.ele_print_lit).setVisibility(View.GONE);
                            }
                            // mgmtId and fundId each gate one menu entry with no feature or mode
                            // test.
                            if (!mgmtId.equals(zeroId) && !mgmtId.equals("")) {
                                Button btnMgmtMenu = (Button) owner.dialog.findViewById(R.id.btnManagement_menu);
                                btnMgmtMenu.setTag(Integer.valueOf(19));
                                btnMgmtMenu.setOnClickListener(new ActionClickListener(owner, 0));
                            } else {
                                owner.dialog.findViewById(R.id.ele_management_menu).setVisibility(View.GONE);
                            }
                            if (!fundId.equals(zeroId) && !fundId.equals("")) {
                                Button btnFund = (Button) owner.dialog.findViewById(R.id.btnFund_menu);
                                btnFund.setTag(Integer.valueOf(20));
                                btnFund.setOnClickListener(new ActionClickListener(owner, 0));
                            } else {
                                owner.dialog.findViewById(R.id.ele_fund_menu).setVisibility(View.GONE);
                            }
                            // Unlike the price and quantity dialogs, this one closes when the user
                            // touches outside it.
                            owner.dialog.setCanceledOnTouchOutside(true);
                            owner.dialog.show();
                        }
                    }
                }
            } catch (Exception ex) {
                // Any failure while building is logged, and control still reaches the selection
                // update below, since it sits outside this try.
                ArbGlobal.addError("Acc744", ex);
            }
        }
        // Runs on every click, so the first click on a row only selects it and the next click on
        // the same row opens the dialog.
        owner.selectedRow = i;
        owner.notifyDataSetChanged();
    }
}
