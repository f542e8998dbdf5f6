/*
 * Builds and handles a popup menu of print, preview and reset entries for one of four activity
 * types, selected by kind. Each run method stores the activity in target and calls execute from
 * ChangeTrackingMenu. startMenu adds rows whose ids come back through clickMenu, and
 * setSizeTextView and clickMenu cast target according to kind. The activity passed in must
 * therefore be of the type that kind expects, or those casts throw ClassCastException. Which rows
 * appear depends on SettingsStore flags and ChangeTrackingMenu.isValueChanged() at the moment the
 * menu is built.
 */
package acc.db.accapp;

import android.view.View;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;

public final class ContextMenuAction extends ChangeTrackingMenu {
    /**
     * Set by each run method before execute, and read back by the overrides below.
     */
    public BaseActivity2 target;

    // kind: 0 = BarcodePrinter, 1 = BaseBillActivity, 2 = BillEditActivity, else ReportBaseActivity
    public final int kind;

    /**
     * kind is fixed for the instance, so one object serves one activity type.
     */
    public ContextMenuAction(int kind) {
        this.kind = kind;
    }

    /**
     * Pairs with kind 0, whose branches cast target to BarcodePrinter.
     */
    public void runBarcode(BarcodePrinter activity, View view) {
        target = activity;
        execute(activity, view);
    }

    /**
     * Pairs with kind 2, whose branches cast target to BillEditActivity.
     */
    public void runInvoice(BillEditActivity activity, View view) {
        target = activity;
        execute(activity, view);
    }

    /**
     * Name and type do not line up with each other: runSettings takes a ReportBaseActivity, which kind
     * values other than 0 to 2 cast to.
     */
    public void runSettings(ReportBaseActivity activity, View view) {
        target = activity;
        execute(activity, view);
    }

    /**
     * Pairs with kind 1, whose branches cast target to BaseBillActivity.
     */
    public void runReport(BaseBillActivity activity, View view) {
        target = activity;
        execute(activity, view);
    }

    @Override
    public final void startMenu() {
        // Every kind sets the same menu title and includes reset (id 8); the ids are passed back
        // unchanged to clickMenu.
        switch (kind) {
            // Kind 0 always shows exactly two rows: Arabic-style printing (2) and reset (8).
            case 0:
                menu = AppContext.getLang("menu");
                addRow(2, AppContext.getLang(R.string.printing_arabic_style));
                addRow(8, AppContext.getLang(R.string.reset));
                break;
            // For kind 1 with sync not allowed, no tracked change and A4 preview shown, the rows
            // are 2, 5, 11, 4 and 8, in that order.
            case 1:
                menu = AppContext.getLang("menu");
                // Rows 6 and 7, for printing and previewing without prices, appear only when
                // SettingsStore.isSyncServerAllowed() is true.
                if (SettingsStore.isSyncServerAllowed()) {
                    addRow(6, AppContext.getLang(R.string.print_without_prices));
                    addRow(7, AppContext.getLang(R.string.preview_without_prices));
                }
                // isValueChanged() is read again for each optional row, and each of rows 1, 3, 9
                // and 10 follows its current value.
                if (ChangeTrackingMenu.isValueChanged()) {
                    addRow(1, AppContext.getLang(R.string.printing_english_style));
                }
                addRow(2, AppContext.getLang(R.string.printing_arabic_style));
                if (ChangeTrackingMenu.isValueChanged()) {
                    addRow(3, AppContext.getLang(R.string.printing_english));
                }
                if (!SettingsStore.isA4PreviewHidden) {
                    addRow(5, AppContext.getLang(R.string.preview_A4));
                    addRow(11, AppContext.getLang(R.string.preview_A4_english));
                }
                // Kind 1 uses id 5 for A4 preview and 4 for printing the bill; kind 2 uses 4 for
                // A4 preview and 7 for printing.
                addRow(4, AppContext.getLang(R.string.print_Bill));
                if (ChangeTrackingMenu.isValueChanged()) {
                    addRow(9, AppContext.getLang(R.string.print_Bill_Details));
                }
                addRow(8, AppContext.getLang(R.string.reset));
                if (ChangeTrackingMenu.isValueChanged()) {
                    addRow(10, AppContext.getLang(R.string.reset_all));
                }
                break;
            // Kind 2 has the same rows as kind 1 with different ids: the without-prices rows are 5
            // and 6, A4 preview is 4 and bill printing is 7. The kind 2 branch of clickMenu uses
            // these ids.
            case 2:
                menu = AppContext.getLang("menu");
                if (SettingsStore.isSyncServerAllowed()) {
                    addRow(5, AppContext.getLang(R.string.print_without_prices));
                    addRow(6, AppContext.getLang(R.string.preview_without_prices));
                }
                if (ChangeTrackingMenu.isValueChanged()) {
                    addRow(1, AppContext.getLang(R.string.printing_english_style));
                }
                addRow(2, AppContext.getLang(R.string.printing_arabic_style));
                if (ChangeTrackingMenu.isValueChanged()) {
                    addRow(3, AppContext.getLang(R.string.printing_english));
                }
                if (!SettingsStore.isA4PreviewHidden) {
                    addRow(4, AppContext.getLang(R.string.preview_A4));
                    addRow(11, AppContext.getLang(R.string.preview_A4_english));
                }
                addRow(7, AppContext.getLang(R.string.print_Bill));
                if (ChangeTrackingMenu.isValueChanged()) {
                    addRow(9, AppContext.getLang(R.string.print_Bill_Details));
                }
                addRow(8, AppContext.getLang(R.string.reset));
                if (ChangeTrackingMenu.isValueChanged()) {
                    addRow(10, AppContext.getLang(R.string.reset_all));
                }
                break;
            // Other kinds offer only reset (8) and, after a tracked change, reset all (10).
            default:
                menu = AppContext.getLang("menu");
                addRow(8, AppContext.getLang(R.string.reset));
                if (ChangeTrackingMenu.isValueChanged()) {
                    addRow(10, AppContext.getLang(R.string.reset_all));
                }
                break;
        }
    }

    @Override
    public final void setSizeTextView(TextView tv) {
        // Casts target to the class that kind names, so the matching applyTextSize overload runs
        // for each menu text view.
        switch (kind) {
            case 0:
                AppContext.applyTextSize((BarcodePrinter) target, tv);
                break;
            case 1:
                AppContext.applyTextSize((BaseBillActivity) target, tv);
                break;
            case 2:
                AppContext.applyTextSize((BillEditActivity) target, tv);
                break;
            default:
                AppContext.applyTextSize((ReportBaseActivity) target, tv);
                break;
        }
    }

    @Override
    public final void clickMenu(int item) {
        // Ids that match no branch do nothing, and exceptions from casts or actions are logged
        // with a code per kind.
        switch (kind) {
            case 0:
                try {
                    // Reset checks write access using the status text, then opens a chooser for
                    // any file type with request code 15.
                    if (item == 8) {
                        BarcodePrinter t = (BarcodePrinter) target;
                        AccountUtils.ensureWritable(t, t.getLang(R.string.status), true);
                        AppContext.openFileChooser(t, "file/*", 15, false);
                    } else if (item == 2) {
                        ((BarcodePrinter) target).printBarcodes(true);
                    }
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc1097", ex);
                }
                break;
            case 1:
                try {
                    if (item == 6) {
                        ((BaseBillActivity) target).printingWithout(view);
                    } else if (item == 7) {
                        ((BaseBillActivity) target).previewWithout(view);
                    } else if (item == 1) {
                        ((BaseBillActivity) target).printingLatin(view);
                    } else if (item == 2) {
                        ((BaseBillActivity) target).previewBill(view);
                    } else if (item == 3) {
                        ((BaseBillActivity) target).previewLatin(view);
                    } else if (item == 5) {
                        ((BaseBillActivity) target).previewA4(view);
                    } else if (item == 11) {
                        ((BaseBillActivity) target).previewA4Latin(view);
                    } else if (item == 4) {
                        ((BaseBillActivity) target).clickPrint(view);
                    } else if (item == 9) {
                        ((BaseBillActivity) target).printPreview(view, false, AccountSelection.isPrintPreview, true, true);
                    } else if (item == 8) {
                        // Reset (8) and reset all (10) open the same chooser and differ only in
                        // isLatinPrint: item 8 copies SettingsStore.isOfflineMode, and item 10
                        // stores its negation.
                        BaseBillActivity t = (BaseBillActivity) target;
                        t.isLatinPrint = SettingsStore.isOfflineMode;
                        AccountUtils.ensureWritable(t, t.getLang(R.string.status), true);
                        AppContext.openFileChooser(t, "file/*", 15, false);
                    } else if (item == 10) {
                        BaseBillActivity t = (BaseBillActivity) target;
                        t.isLatinPrint = !SettingsStore.isOfflineMode;
                        AccountUtils.ensureWritable(t, t.getLang(R.string.status), true);
                        AppContext.openFileChooser(t, "file/*", 15, false);
                    }
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc1094", ex);
                }
                break;
            case 2:
                try {
                    // Items 7 and 9 both call printBill, passing false and true respectively.
                    if (item == 5) {
                        ((BillEditActivity) target).printingWithout(view);
                    } else if (item == 6) {
                        ((BillEditActivity) target).previewWithout(view);
                    } else if (item == 1) {
                        ((BillEditActivity) target).printingLatin(view);
                    } else if (item == 2) {
                        ((BillEditActivity) target).previewBill(view);
                    } else if (item == 3) {
                        ((BillEditActivity) target).previewLatin(view);
                    } else if (item == 4) {
                        ((BillEditActivity) target).previewA4(view);
                    } else if (item == 11) {
                        ((BillEditActivity) target).previewA4Latin(view);
                    } else if (item == 7) {
                        ((BillEditActivity) target).printBill(false);
                    } else if (item == 9) {
                        ((BillEditActivity) target).printBill(true);
                    } else if (item == 8) {
                        // Works as in kind 1, except that the flag set before opening the chooser
                        // is isLatin.
                        BillEditActivity t = (BillEditActivity) target;
                        t.isLatin = SettingsStore.isOfflineMode;
                        AccountUtils.ensureWritable(t, t.getLang(R.string.status), true);
                        AppContext.openFileChooser(t, "file/*", 15, false);
                    } else if (item == 10) {
                        BillEditActivity t = (BillEditActivity) target;
                        t.isLatin = !SettingsStore.isOfflineMode;
                        AccountUtils.ensureWritable(t, t.getLang(R.string.status), true);
                        AppContext.openFileChooser(t, "file/*", 15, false);
                    }
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc1095", ex);
                }
                break;
            default:
                try {
                    // For report screens, items 8 and 10 differ only in selectionMode, false for 8
                    // and true for 10, before the same chooser opens.
                    if (item == 8) {
                        ReportBaseActivity t = (ReportBaseActivity) target;
                        t.selectionMode = false;
                        AccountUtils.ensureWritable(t, t.getLang(R.string.status), true);
                        AppContext.openFileChooser(t, "file/*", 15, false);
                    } else if (item == 10) {
                        ReportBaseActivity t = (ReportBaseActivity) target;
                        t.selectionMode = true;
                        AccountUtils.ensureWritable(t, t.getLang(R.string.status), true);
                        AppContext.openFileChooser(t, "file/*", 15, false);
                    }
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc1095", ex);
                }
                break;
        }
    }
}
