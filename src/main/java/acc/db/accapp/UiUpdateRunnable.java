/*
 * Runs one deferred UI action on a target view or activity, chosen by mode, with value as that
 * action's argument. Mode 0 colours a search field, 1 shows or hides a view by id, 2 restyles a
 * menu, 3 shows a queue-number board, 4 selects a spinner position, and any other mode fills a
 * materials form from one imported row and saves it. The target is cast to the type each mode
 * expects; only mode 4 catches a mismatched cast.
 */
package acc.db.accapp;

import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import acc.db.tasks.DialogDismissListener;
import arb.mhm.arbstandard.ArbGlobal;

/** Runnable targeting a View/Activity; mode selects the action */
    public final class UiUpdateRunnable implements Runnable {
        public final int mode;
        /**
         * Declared as KeyEvent.Callback so both views and activities fit; each mode casts it to
         * its own type.
         */
        public final KeyEvent.Callback target;
        /**
         * Meaning depends on mode: a colour, a view id, a style value, a queue number, a spinner
         * position or a row index.
         */
        public final int value;

        public UiUpdateRunnable(KeyEvent.Callback target, int value, int mode) {
            this.mode = mode;
            this.target = target;
            this.value = value;
        }

        @Override
        public final void run() {
            switch (mode) {
                case 0:
                    ((DbSearchEditText) target).setTextColor(value);
                    break;
                case 1:
                    BaseActivity2 context = (BaseActivity2) target;
                    int v = value;
                    try {
                        // Tablets and landscape screens show the view; a phone in portrait hides
                        // it when it exists.
                        if (ArbGlobal.isTab(context)) {
                            context.findViewById(v).setVisibility(View.VISIBLE);
                        } else if (context.isScreenLandscape()) {
                            context.findViewById(v).setVisibility(View.VISIBLE);
                        } else if (context.findViewById(v) != null) {
                            context.findViewById(v).setVisibility(View.GONE);
                        } else {
                            context.findViewById(v).setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        ArbGlobal.addError("DB343", e);
                    }
                    break;
                case 2:
                    AppMenuBase.refreshStyle((AppMenuBase) target, value);
                    break;
                case 3:
                    PosMenu menu = (PosMenu) target;
                    int number = value;
                    try {
                        // The totals layout is toggled off before the board opens if it is
                        // showing.
                        if (menu.showTotals) {
                            menu.toggleLayout();
                        }
                        AlignedDialog dialog = new AlignedDialog(menu, R.layout.queue_number_board, R.string.orders_board, 0);
                        dialog.findViewById(R.id.ll_footer).setVisibility(View.INVISIBLE);
                        ImageView cmdClose = (ImageView) dialog.findViewById(R.id.iv_close);
                        cmdClose.setOnClickListener(new DialogDismissListener(dialog, 10));
                        TextView txtQueueNumber = (TextView) dialog.findViewById(R.id.tv_number);
                        txtQueueNumber.setText(Integer.toString(number));
                        TextView txtOrders = (TextView) dialog.findViewById(R.id.tv_number_2);
                        TextView txtNumberZ = (TextView) dialog.findViewById(R.id.tv_last);
                        // Small gives 40 for the labels and 150 for the number, Medium 50 and 200,
                        // and any other size 60 and 300.
                        if (SettingsStore.typeSize == FontSize.Small) {
                            txtOrders.setTextSize(40.0f);
                            txtNumberZ.setTextSize(40.0f);
                            txtQueueNumber.setTextSize(150.0f);
                        } else if (SettingsStore.typeSize == FontSize.Medium) {
                            txtOrders.setTextSize(50.0f);
                            txtNumberZ.setTextSize(50.0f);
                            txtQueueNumber.setTextSize(200.0f);
                        } else {
                            txtOrders.setTextSize(60.0f);
                            txtNumberZ.setTextSize(60.0f);
                            txtQueueNumber.setTextSize(300.0f);
                        }
                        txtQueueNumber.setTextColor(0xff1901ff);
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.show();
                        // Close the number board automatically after five seconds
                        Handler handler = new Handler();
                        // new Handler() binds to the current thread's looper, so this runnable has
                        // to run on a thread with one, such as the main thread.
                        handler.postDelayed(new UiRunnable(dialog, 4), 5000L);
                    } catch (Exception e) {
                        ArbGlobal.addError("Acc503", e);
                    }
                    break;
                case 4:
                    try {
                        ((CodedSpinner) target).setSelection(value);
                    } catch (Exception e) {
                        ArbGlobal.addError("Acc458", e);
                    }
                    break;
                default:
                    // value indexes the parallel import arrays; each array must hold at least
                    // index+1 entries, or the out-of-bounds error is logged as Acc1058.
                    SmartMaterials owner = (SmartMaterials) target;
                    int index = value;
                    try {
                        owner.resetFields(true);
                        owner.nameEdit.setText(owner.groupNames[index]);
                        owner.latinNameEdit.setText(owner.codeLines[index]);
                        owner.unitName.setText(owner.smallUnityLines[index]);
                        owner.consumerPrice.setText(owner.priceLines[index]);
                        owner.amountEdit.setText(owner.notesLines[index]);
                        owner.wholesalePrice.setText(owner.quickLines[index]);
                        owner.wholesaleHalfPrice.setText(owner.quickLines2[index]);
                        owner.distributorPrice.setText(owner.quickLines3[index]);
                        
                        // Single quotes are doubled for the SQL literal, so the name Chef's Mix
                        // gives Name='Chef''s Mix'; String.valueOf turns a null entry into the
                        // text null.
                        String filter = "Name='" + String.valueOf(owner.groupLines[index]).replace("'", "''") + "'";
                        String partGuid = AppContext.getDb().getValueGuid("Groups", "GUID", filter);
                        owner.groupEdit.setGUID(partGuid);
                        
                        filter = "Name='" + String.valueOf(owner.partLines[index]).replace("'", "''") + "'";
                        partGuid = AppContext.getDb().getValueGuid("Parts", "GUID", filter);
                        owner.partEdit.setGUID(partGuid);
                        
                        // Each failed save appends a newline and the row's name to groupError and
                        // logs the name, so failures accumulate across rows.
                        if (!owner.trySave(true, true)) {
                            String message = "\n" + owner.groupNames[index];
                            owner.groupError = owner.groupError + message;
                            ArbGlobal.addMes(owner.groupNames[index]);
                        }
                    } catch (Exception e) {
                        ArbGlobal.addError("Acc1058", e);
                    } finally {
                        // busy is cleared whatever happens, including a caught failure.
                        owner.busy = false;
                    }
                    break;
            }
        }
    }
