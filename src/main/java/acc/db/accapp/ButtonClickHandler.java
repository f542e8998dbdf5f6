/*
 * Handles a dialog button press with one listener whose behavior is picked by type, which is fixed
 * at construction. owner and data are untyped, and each case casts them to what it expects, so a
 * constructor call must pair the type with matching objects or the cast throws. Depending on the
 * type, the listener opens another app, starts an offline sync, deletes a row and reloads its
 * list, or searches a journal or invoice list for text typed into an EditText. Other types run a
 * tax migration task, start background tasks, or pass a typed number to activation.
 */
package acc.db.accapp;

import acc.db.acclva.ActivationActivity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.EditText;

import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbInternet;

public final class ButtonClickHandler implements DialogInterface.OnClickListener {

    /**
     * The KeyEvent.Callback constructor puts its second argument here and its first in data. The
     * String constructor does the reverse: its first argument goes here and the text goes in data.
     */
    public final Object owner;
    public final Object data;
    public final int type;

    // Constructor
    public ButtonClickHandler(BaseActivity2 ctx) {
        // Type 0 pairs the activity with a fixed package-name string, which case 0 hands to
        // ArbInternet.openApp.
        type = 0;
        owner = ctx;
        data = "com.goldensoft.filemanager";
    }

    // Constructor
    public ButtonClickHandler(Object item, KeyEvent.Callback ctx, int type) {
        this.type = type;
        this.data = item;
        this.owner = ctx;

    }

    public ButtonClickHandler(Object item, String text, int type) {
        this.type = type;
        this.owner = item;
        this.data = text;
    }

    @Override
    public void onClick(DialogInterface v, int i) {

        BaseActivity2 act;
        OfflineSync sync;
        String mes;
        ProgressDialog pd;
        ClickHandler2 click;
        AssembleMaterialsAdapter adapter;
        JournalEntryAdapter journalAdapter;
        ItemRecord3 de;
        String value;
        String guid;
        String value2;
        ItemListAdapter translationAdapter;
        ActivationActivity act2;
        int id;
        InvoiceItemAdapter invoiceAdapter;
        ItemRecord2 di;

        switch (type) {
            case 0:
                act = (BaseActivity2) owner;
                value = (String) data;
                ArbInternet.openApp(act, value);
                break;
            case 1:
                // offline work
                sync = (OfflineSync) data;
                mes = AppContext.getLang(R.string.wait_for_connection_test);
                // The progress dialog is handed to the sync thread, which tests the connection
                // first and owns dismissing it.
                pd = ProgressDialog.show((BaseActivity2) owner, "", mes, true);
                new SyncThread(sync, owner, SyncMode.Auto, pd, 1).start();
                break;
            case 2:

                adapter = (AssembleMaterialsAdapter) owner;
                guid = (String) data;
                try {
                    // The row is deleted before loadItems, so the reloaded list no longer holds
                    // it. A failure in any of the three steps is logged as Acc217 and skips the
                    // steps after it.
                    AppContext.getDb().execSQL("delete from " + "AssembleMaterial" + " where GUID = '" + guid + "'");
                    adapter.loadItems();
                    adapter.refreshList();
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc217", ex);
                }
                break;
            case 3:

                click = (ClickHandler2) data;
                value2 = ((EditText) owner).getText().toString();
                journalAdapter = (JournalEntryAdapter) click.context;
                try {
                    // Each later pass runs only when the earlier ones found nothing, so the first
                    // hit in the earliest pass wins. Example: with code "100" at row 0 and "10" at
                    // row 1, typing 10 selects row 1. Null rows are skipped, and only the first
                    // depthLevel entries are scanned.
                    int index = -1;
                    // exact code match
                    for (int n = 0; n < journalAdapter.depthLevel; n++) {
                        de = journalAdapter.items[n];
                        if (de != null && de.code.equals(value2)) {
                            index = n;
                            break;
                        }
                    }
                    // exact name match
                    if (index == -1) {
                        for (int n = 0; n < journalAdapter.depthLevel; n++) {
                            de = journalAdapter.items[n];
                            if (de != null && de.name.equals(value2)) {
                                index = n;
                                break;
                            }
                        }
                    }
                    // partial name match
                    if (index == -1) {
                        for (int n = 0; n < journalAdapter.depthLevel; n++) {
                            de = journalAdapter.items[n];
                            // An empty search text is contained in every name, so when no exact
                            // pass matches, the first non-null row is picked.
                            if (de != null && de.name.contains(value2)) {
                                index = n;
                                break;
                            }
                        }
                    }
                    // partial details match
                    if (index == -1) {
                        for (int n = 0; n < journalAdapter.depthLevel; n++) {
                            de = journalAdapter.items[n];
                            if (de != null && de.colorCode.contains(value2)) {
                                index = n;
                                break;
                            }
                        }
                    }
                    // When no pass matches, the current selection is left unchanged.
                    if (index != -1) {
                        journalAdapter.setSelectedRow(index);
                    }
                } catch (Exception ex) {
                    ArbGlobal.addError("DB084", ex);
                }
                break;
            case 4:

                value2 = (String) data;
                new BackgroundDbTask(value2, 0).start();
                break;
            case 5:
                click = (ClickHandler2) data;
                value2 = ((EditText) owner).getText().toString();
                invoiceAdapter = (InvoiceItemAdapter) click.context;
                try {
                    // Same four-pass order as case 3, over rows up to rowCount. The last pass
                    // tests barcode instead of colorCode, and a hit goes to onRowSelected.
                    int index = -1;
                    // exact code match
                    for (int n = 0; n < invoiceAdapter.rowCount; n++) {
                        di = invoiceAdapter.rows[n];
                        if (di != null && di.code.equals(value2)) {
                            index = n;
                            break;
                        }
                    }
                    // exact name match
                    if (index == -1) {
                        for (int n = 0; n < invoiceAdapter.rowCount; n++) {
                            di = invoiceAdapter.rows[n];
                            if (di != null && di.name.equals(value2)) {
                                index = n;
                                break;
                            }
                        }
                    }
                    // partial name match
                    if (index == -1) {
                        for (int n = 0; n < invoiceAdapter.rowCount; n++) {
                            di = invoiceAdapter.rows[n];
                            if (di != null && di.name.contains(value2)) {
                                index = n;
                                break;
                            }
                        }
                    }
                    // partial details match
                    if (index == -1) {
                        for (int n = 0; n < invoiceAdapter.rowCount; n++) {
                            di = invoiceAdapter.rows[n];
                            if (di != null && di.barcode.contains(value2)) {
                                index = n;
                                break;
                            }
                        }
                    }
                    if (index != -1) {
                        invoiceAdapter.onRowSelected(index);
                    }
                } catch (Exception ex) {
                    ArbGlobal.addError("DB084", ex);
                }
                break;
            case 6:

                MigrateBillingClickListener ml = (MigrateBillingClickListener) data;
                try {
                    value2 = ((EditText) owner).getText().toString();
                    int taxId = ArbConvert.StrToInt(value2);
                    MigrateBilling mb = ml.billing;
                    // Pending tasks are cleared before the tax task is queued, so tasks left from
                    // an earlier run are dropped before runTasks.
                    mb.pendingTasks.clear();
                    mb.queueTaxTask(taxId);
                    mb.runTasks();
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc606", ex);
                }
                break;
            case 7:

                new AsyncTaskRunner(this, 9).start();
                break;
            case 8:

                translationAdapter = (ItemListAdapter) owner;
                value = (String) data;
                try {
                    // Same delete-then-reload order as case 2, for the Translation table; the
                    // empty catch below skips the reload and refresh if any step fails.
                    AppContext.getDb().execSQL("delete from " + "Translation" + " where GUID = '" + value + "'");
                    translationAdapter.loadTranslations();
                    translationAdapter.refreshUi();
                } catch (Exception ex) {
                    // errors are ignored here
                }
                break;
            default:

                // Any type not listed above lands here and expects data to be the activation
                // screen and owner the EditText holding the number.
                act2 = (ActivationActivity) data;
                value2 = ((EditText) owner).getText().toString();
                id = ArbConvert.StrToInt(value2);
                act2.activate(false, id, false);
                break;
        }
    }
}
