/*
 * Runs one ReportPreview report action on a background thread while a progress dialog is shown,
 * and logs any failure. Mode 0 opens the printable report, mode 1 opens the export report after a
 * 1 ms sleep, and any other value writes the export to a file. option is passed to each action
 * unchanged.
 */
package acc.db.accapp;

import android.app.Dialog;
import android.app.ProgressDialog;

import arb.mhm.arbstandard.ArbGlobal;

public final class ReportPreviewThread extends Thread {
   public final int mode;
   public final ReportPreview preview;
   public final boolean option;
   public final ProgressDialog dialog;

   public ReportPreviewThread(ReportPreview preview, boolean option, ProgressDialog dialog, int mode) {
      this.mode = mode;
      this.preview = preview;
      this.option = option;
      this.dialog = dialog;
   }

   @Override
   public final void run() {
      // the mode picks the report action; the wait dialog is closed in every case
      switch(this.mode) {
      case 0: {
         Dialog dialog = this.dialog;
         try {
            ReportPreview.openPrintableReport(this.preview, this.option);
         } catch (Exception e) {
            ArbGlobal.addError("Acc454", e);
         } finally {
            dialog.cancel();
         }
         return;
      }
      case 1: {
         Dialog dialog = this.dialog;
         try {
            // If the thread is interrupted during the sleep, the exception is caught and the
            // export is skipped.
            Thread.sleep(1L);
            ReportPreview.openExportReport(this.preview, this.option);
         } catch (Exception e) {
            ArbGlobal.addError("Acc454", e);
         } finally {
            dialog.cancel();
         }
         return;
      }
      default: {
         Dialog dialog = this.dialog;
         try {
            ReportPreview.exportReportToFile(this.preview, this.option);
         } catch (Exception e) {
            ArbGlobal.addError("Acc454", e);
         } finally {
            dialog.cancel();
         }
         return;
      }
      }
   }
}
