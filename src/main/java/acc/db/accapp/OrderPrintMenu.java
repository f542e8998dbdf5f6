/*
 * Print and preview popup for a PosSalesBase screen. startMenu picks rows from settings, and
 * clickMenu sends the chosen row id to the order variants in mode 0 and to the bill variants in
 * any other mode. The same id is the parallel action in both modes: 2 previews, 4 prints, 9 prints
 * Latin, and 8 and 10 start the print flows. startFor must set order before the menu runs.
 */
package acc.db.accapp;

import android.view.View;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;

public final class OrderPrintMenu extends PopupMenuBase {
    public PosSalesBase order;
    public final int mode;

    public OrderPrintMenu(int mode) {
        this.mode = mode;
    }

    public final void startFor(PosSalesBase order, View v) {
        this.order = order;
        super.execute(order, v);
    }

    @Override
    public final void startMenu() {
        menu = AppContext.getLang("menu");
        // Rows 6 and 7 (print and preview without values) appear only outside mode 0 and only when
        // the sync server is allowed; mode 0's clickMenu has no branch for them.
        if (mode != 0 && SettingsStore.isSyncServerAllowed()) {
            addRow(6, AppContext.getLang(R.string.print_without_values));
            addRow(7, AppContext.getLang(R.string.preview_without_values));
        }
        // Rows 1, 3, 9 and 10 are added only when Latin is enabled.
        if (PopupMenuBase.isLatinEnabled()) {
            addRow(1, AppContext.getLang(R.string.fast_price_p));
        }
        addRow(2, AppContext.getLang(R.string.bill_print_prev));
        if (PopupMenuBase.isLatinEnabled()) {
            addRow(3, AppContext.getLang(R.string.bill_print_prev_latin));
        }
        // Both A4 rows are hidden in compact mode. Row 11 is the Latin A4 variant, yet it is not
        // gated by isLatinEnabled.
        if (!SettingsStore.isCompactMode) {
            addRow(5, AppContext.getLang(R.string.sale_A4));
            addRow(11, AppContext.getLang(R.string.sale_A4_latin));
        }
        addRow(4, AppContext.getLang(R.string.bill_print));
        if (PopupMenuBase.isLatinEnabled()) {
            addRow(9, AppContext.getLang(R.string.bill_print_latin));
        }
        addRow(8, AppContext.getLang(R.string.offline_mode_add));
        if (PopupMenuBase.isLatinEnabled()) {
            addRow(10, AppContext.getLang(R.string.online_mode_add));
        }
    }

    @Override
    public final void clickMenu(int id) {
        switch (mode) {
            // Ids without a matching branch fall through and do nothing.
            case 0:
                try {
                    if (id == 1) {
                        order.printingOrderLatin(view);
                    } else if (id == 2) {
                        order.previewOrder(this.view);
                    } else if (id == 3) {
                        order.previewOrderLatin(this.view);
                    } else if (id == 5) {
                        order.previewOrderA4(this.view);
                    } else if (id == 11) {
                        order.previewOrderA4Latin(this.view);
                    } else if (id == 4) {
                        // Rows 4 and 9 call the same print method; the boolean picks the variant
                        // matching the row label, false for normal and true for Latin.
                        order.printOrder(false);
                    } else if (id == 9) {
                        order.printOrder(true);
                    } else if (id == 8) {
                        // Rows 8 and 10 mirror each other through the boolean in the same way.
                        order.startOrderPrintFlow(false);
                    } else if (id == 10) {
                        order.startOrderPrintFlow(true);
                    }
                } catch (Exception ex) {
                    // Each mode logs failures under its own error code, which shows whether an
                    // order or a bill action failed.
                    ArbGlobal.addError("Acc1096", ex);
                }
                return;
            default:
                try {
                    if (id == 6) {
                        order.printingWithout(this.view);
                    } else if (id == 7) {
                        order.previewWithout(this.view);
                    } else if (id == 1) {
                        order.printingLatin(this.view);
                    } else if (id == 2) {
                        order.previewBill(this.view);
                    } else if (id == 3) {
                        order.previewLatin(this.view);
                    } else if (id == 5) {
                        order.previewA4(this.view);
                    } else if (id == 11) {
                        order.previewA4Latin(this.view);
                    } else if (id == 4) {
                        order.printBill(false);
                    } else if (id == 9) {
                        order.printBill(true);
                    } else if (id == 8) {
                        order.startBillPrintFlow(false);
                    } else if (id == 10) {
                        order.startBillPrintFlow(true);
                    }
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc1097", ex);
                }
                return;
        }
    }

    @Override
    public final void setSizeTextView(TextView view) {
        // Text size follows the order screen's settings, so order must already be set when rows
        // are drawn.
        AppContext.applyTextSize(order, view);
    }
}
