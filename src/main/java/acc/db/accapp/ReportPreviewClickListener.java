/*
 * One click handler for several ReportPreview controls, with kind choosing the action. Kinds 0, 1
 * and 3 start the summary, detail and full reports, and kind 2 finishes the screen. Kind 4 shows a
 * wait dialog and starts a BackgroundTaskRunner, and any other kind toggles the search box.
 */
package acc.db.accapp;

import android.app.ProgressDialog;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import arb.mhm.arbstandard.ArbGlobal;
import acc.db.tasks.BackgroundTaskRunner;

public final class ReportPreviewClickListener implements View.OnClickListener {
   public final int kind;
   public final ReportPreview preview;

   public ReportPreviewClickListener(ReportPreview preview, int kind) {
      this.kind = kind;
      this.preview = preview;
   }

   @Override
   public final void onClick(View view) {
      switch(this.kind) {
      case 0:
         this.preview.startSummaryReport(false);
         return;
      case 1:
         this.preview.startDetailReport(false);
         return;
      case 2:
         this.preview.finish();
         return;
      case 3:
         this.preview.startFullReport(false);
         return;
      case 4:
         try {
            ReportPreview preview = this.preview;
            // The indeterminate dialog is passed to the runner along with the code 21; nothing
            // here closes it.
            ProgressDialog dialog = ProgressDialog.show(preview, "", preview.getLang(R.string.report_please_wait), true);
            new BackgroundTaskRunner(this, dialog, 21).start();
         } catch (Exception e) {
            ArbGlobal.addError("Acc454", e);
         }
         return;
      default: {
         // toggles between the report toolbar and the search box
         ReportPreview preview = this.preview;
         try {
            // Each branch flips searchVisible and swaps which of the title bar and the search box
            // is visible.
            if(preview.searchVisible) {
               preview.searchVisible = false;
               preview.findViewById(R.id.include_title_main).setVisibility(View.VISIBLE);
               preview.searchBox.setVisibility(View.GONE);
               // The search is applied when the box is closed.
               ReportPreview.applySearch(preview);
            } else {
               preview.searchVisible = true;
               preview.findViewById(R.id.include_title_main).setVisibility(View.GONE);
               preview.searchBox.setVisibility(View.VISIBLE);
               // Cleared on opening so the previous search term does not reappear.
               preview.searchBox.setText("");
               preview.searchBox.requestFocus();
               InputMethodManager manager = (InputMethodManager)preview.getSystemService("input_method");
               // getSystemService can return null, in which case the keyboard is not shown.
               if(manager != null) {
                  manager.toggleSoftInput(0, 0);
                  manager.showSoftInput(preview.searchBox, 2);
               }
            }
         } catch (Exception e) {
            ArbGlobal.addError("Acc1076", e);
         }
         return;
      }
      }
   }
}
