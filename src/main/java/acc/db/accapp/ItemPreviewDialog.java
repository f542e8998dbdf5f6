/*
 * Shows a preview dialog for one print item and starts loading its content in the background. The
 * constructor builds the caption from the item's title and subtitle, attaches the caption and
 * button handlers by action code, shows the dialog, then starts a BackgroundTaskRunner behind a
 * progress dialog. The static helpers work on a dialog instance: startLoading runs an ActionThread
 * when a callback exists and AccountUtils.ensureWritable passes, getDisplayName picks the name
 * text, and recycleBitmaps frees the cached bitmaps.
 */
package acc.db.accapp;

import arb.mhm.arbstandard.ArbImage;

import acc.db.tasks.BackgroundTaskRunner;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;

public final class ItemPreviewDialog {

    public BaseActivity2 context;
    public PrintOptions item;
    public boolean editable;
    public AlignedDialog dialog;
    public BasePrintJob callback;
    public String guid;
    public boolean loadStarted = false;
    public Bitmap[] bitmaps;
    public LinearLayout layout;

    public ItemPreviewDialog(BaseActivity2 context, String guid, BasePrintJob callback, PrintOptions item, boolean editable) {
        super();
        try {
            // A null item is replaced by new PrintOptions(0) titled with the general-note string.
            // The check on the next line tests the parameter, so a caller's own title is never
            // overwritten.
            this.item = (item == null) ? new PrintOptions(0) : item;
            if (item == null) {
                this.item.title = AppContext.getLang(R.string.general_note);
            }
            ArbGlobal.addMes("GeneralPreview");
            this.context = context;
            this.callback = callback;
            this.guid = guid;
            this.editable = editable;
            this.dialog = new AlignedDialog(context, R.layout.item_preview_dialog, 0, 0);
            // set title
            String title = this.item.title;
            // A non-empty subtitle is appended after " / ", for example "Sales / Main".
            if (!this.item.subtitle.equals("")) {
                String spacer = " / ";
                title += spacer + this.item.subtitle;
            }
            TextView captionLabel = dialog.findViewById(R.id.items_preview_dialog_caption_label);
            captionLabel.setText(title);
            captionLabel.setOnClickListener(new NavClickListener(7));
            captionLabel.setOnLongClickListener(new LongClickHandler4(this, 15));

            ImageView costsButton = dialog.findViewById(R.id.items_preview_dialog_costs_button);
            costsButton.setOnClickListener(new ClickHandler4(this, 0));

            ImageView receiptButton = dialog.findViewById(R.id.items_preview_dialog_receipt_button);
            receiptButton.setOnClickListener(new ClickHandler4(this, 1));

            ImageView tableButton = dialog.findViewById(R.id.items_preview_dialog_table_button);
            tableButton.setOnClickListener(new ClickHandler4(this, 2));

            ImageView firstButton = dialog.findViewById(R.id.items_preview_dialog_first_button);
            firstButton.setOnClickListener(new ClickHandler4(this, 3));

            this.layout = dialog.findViewById(R.id.items_preview_dialog_content);
            dialog.setOnDismissListener(new DismissAction(this, 3));
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
            // loadStarted is set before the runner starts, marking that the load has been launched
            // for this dialog.
            if (!this.loadStarted) {
                this.loadStarted = true;
                ProgressDialog progressDialog = ProgressDialog.show(this.context, "", AppContext.getLang(R.string.loading), true);
                BackgroundTaskRunner backgroundTaskRunner = new BackgroundTaskRunner(this, progressDialog, 9);
                backgroundTaskRunner.start();
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc875", ex);
        }
    }

    public static void startLoading(final ItemPreviewDialog host, boolean showCost) {
        // Without a callback there is nothing to run. A failed ensureWritable check also returns
        // early, before any progress dialog is shown.
        if (host.callback == null) {
            return;
        }
        BaseActivity2 context = host.context;
        String captionStr = context.getLang(R.string.printing_general);
        if (!AccountUtils.ensureWritable(context, captionStr, true)) {
            return;
        }
        ProgressDialog progressDialog = ProgressDialog.show(context, "", AppContext.getLang(R.string.loading), true);
        ActionThread actionThread = new ActionThread(host, showCost, progressDialog, 0);
        actionThread.start();
    }

    public static String getDisplayName(ItemPreviewDialog item) {
        String name;
        // With isShowNameReportSend, the result is the title, or "title=subtitle" when a subtitle
        // exists ("Sales=Main"). Otherwise the subtitle wins when it is non-empty, and the title
        // is used as the fallback.
        if (AccountSelection.isShowNameReportSend) {
            name = item.item.title;
            if (!item.item.subtitle.equals("")) {
                name = TextBuilder.newBuilder2(name, "=").append(item.item.subtitle).toString();
            }
        } else if (!item.item.subtitle.equals("")) {
            name = item.item.subtitle;
        } else {
            name = item.item.title;
        }
        return name;
    }

    public static void recycleBitmaps(ItemPreviewDialog host) {
        try {
            // Each non-null bitmap is freed and its slot cleared, then the array itself is
            // dropped. A second call finds bitmaps null and does nothing.
            if (host.bitmaps != null) {
                for (int i = 0; i < host.bitmaps.length; i++) {
                    if (host.bitmaps[i] != null) {
                        ArbImage.freeBitmap(host.bitmaps[i]);
                        host.bitmaps[i] = null;
                    }
                }
                host.bitmaps = null;
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc339", ex);
        }
    }

}
