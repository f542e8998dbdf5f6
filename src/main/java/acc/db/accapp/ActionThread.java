/*
 * Runs one of four slow jobs on a background thread, chosen by mode: queue a bill bitmap on a
 * printer, render a preview dialog's print job, check report access and hand the screen work to
 * the UI thread, or load roles. The fields target, flag and argument are cast to a different type
 * in each branch, so a caller must pair them with the mode it picks. The branches for modes 0 and
 * 2 close their progress dialog in a finally block, so the dialog goes away even when the job
 * fails.
 */
package acc.db.accapp;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.view.KeyEvent;

import app.printer.BasePrinter;
import app.printer.PrintPage;
import arb.mhm.arbstandard.ArbGlobal;

public final class ActionThread extends Thread {
    /**
     * Selects the branch in run(): 0, 1 and 2 have their own cases, and every other value,
     * including the 3 set by the printer constructor, runs the bill printing branch.
     */
    public final int mode;
    public final Object target;
    public final boolean flag;
    /**
     * Typed as Object but filled from a KeyEvent.Callback by the general constructor; a
     * ProgressDialog fits there because Android dialogs implement that interface, and modes 0 and
     * 2 cast it back.
     */
    public final Object argument;

    public ActionThread(Object target, boolean flag, KeyEvent.Callback argument, int mode) {
        super();

        this.mode = mode;
        this.target = target;
        this.flag = flag;
        this.argument = argument;
    }

    /**
     * Sets mode 3, which no case names, so run() falls into the default print branch with the
     * printer, bitmap and two-sided flag.
     */
    public ActionThread(BasePrinter printer, Bitmap bitmap, boolean isTwoSided) {
        super();

        this.mode = 3;
        this.target = printer;
        this.argument = bitmap;
        this.flag = isTwoSided;
    }

    @Override
    public final void run() {
        BasePrinter printer;
        Bitmap bitmap;
        boolean found;
        int index;
        int maxCount;
        int previousPage;
        int mXPosAdded;
        boolean isTwoSided;

        final ReportBaseActivity reportActivity;
        final RoleSystem roleSystem;
        final ProgressDialog progress;

        ItemPreviewDialog previewDialog;

        switch (this.mode) {
            default: // printBill
                printer = (BasePrinter) target;
                isTwoSided = flag;
                bitmap = (Bitmap) argument;

                try {
                    BasePrinter.log("printBill:01");

                    // Check If Printed
                    found = false;
                    // Looks for any slot from 0 to lastPage that the printer has already printed;
                    // when lastPage is -1 the loop runs zero times and found stays false.
                    for (index = 0; index <= printer.lastPage; index++) {
                        if (printer.pages[index].printed) {
                            found = true;
                            break;
                        }
                    }

                    // If nothing queued so far has been printed, the whole queue is dropped: each
                    // live bitmap is recycled to free its memory, every slot is nulled and
                    // lastPage returns to -1, so the new page lands in slot 0.
                    if (!found) {
                        BasePrinter.log("printBill:02");

                        printer.lastPage = -1;
                        for (index = 0; index < printer.pages.length;  index++) {
                            if (printer.pages[index] != null) {
                                if (printer.pages[index].bitmap != null && !printer.pages[index].bitmap.isRecycled()) {
                                    BasePrinter.recycleCount++;
                                    printer.pages[index].bitmap.recycle();
                                    printer.pages[index].bitmap = null;
                                }

                                printer.pages[index] = null;
                            }
                        }
                    }

                    BasePrinter.log("printBill:03");
                    // previousPage lets the increment be undone when the array is full; e.g. with
                    // 10 slots and lastPage 9, the new index 10 fails the bound check below and
                    // lastPage is set back to 9.
                    previousPage = printer.lastPage;
                    mXPosAdded = ++printer.lastPage;
                    BasePrinter.pageCount++;
                    maxCount = printer.pages.length;

                    if (mXPosAdded >= maxCount) {
                        printer.lastPage = previousPage;

                        BasePrinter.log("----------Full Memory----------");
                        // With the array full, the new page replaces the first stored slot that is
                        // not yet printed; if every stored slot is printed, no slot matches and
                        // the page is not stored.
                        for (index = 0; index < printer.pages.length; index++) {
                            if (printer.pages[index] != null && !printer.pages[index].printed) {
                                printer.pages[index] = new PrintPage(bitmap, isTwoSided);

                                if (!printer.inPrintCheck)
                                    printer.hasPendingPages();

                                break;
                            }
                        }
                    } else {
                        BasePrinter.log("printBill:04");
                        printer.pages[printer.lastPage] = new PrintPage(bitmap, isTwoSided);
                        BasePrinter.log("printBill:05");

                        // Waits until no print check is running, sleeping briefly between tries;
                        // if another thread moves lastPage meanwhile, this thread stops waiting
                        // and leaves the check to that thread's own loop.
                        while (true) {
                            if (!printer.inPrintCheck) {
                                BasePrinter.log("printBill:06");

                                found = printer.hasPendingPages();
                                BasePrinter.log("printBill:07");

                                if (!found) { // No Pending Bills
                                    BasePrinter.log("printBill:08");

                                    printer.abiderCount = 0;
                                    printer.checkAbiderBills();
                                }
                                else
                                    printer.checkingBills = false;

                                BasePrinter.log("printBill:09");
                                break;
                            }

                            ArbGlobal.sleepThread(1);
                            if (mXPosAdded != printer.lastPage) {
                                break;
                            }
                        }
                    }
                } catch (Exception ex) {
                    // ignored
                }
                break;


            // Renders the preview dialog's print job after giving it the dialog's activity and
            // display name; flag becomes openAfterSave.
            case 0:
                try {
                    previewDialog = (ItemPreviewDialog) target;
                    BasePrintJob report = previewDialog.callback;
                    BaseActivity2 baseActivity = previewDialog.context;
                    String reportName =  ItemPreviewDialog.getDisplayName(previewDialog);

                    report.activity = baseActivity;
                    report.documentName = reportName;
                    report.openAfterSave = flag;
                    report.renderPages(3);
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc359", ex);
                } finally {
                    ((ProgressDialog) argument).dismiss();
                }
                break;

            case 1:
                reportActivity = (ReportBaseActivity)target;

                try {
                    if (!AccountUtils.hasViewId(reportActivity.prefix)) {
                        reportActivity.showMes(R.string.does_not_have_access_report);
                    } else {
                        // run() executes off the main thread, so the view work for the report is
                        // posted to the UI thread, with this thread passed along as its data.
                        reportActivity.runOnUiThread(new UiTaskRunnable(this, 10));
                    }
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc713", ex);
                }
                break;

            case 2:
                progress = (ProgressDialog)argument;

                try {
                    roleSystem = (RoleSystem)target;
                    int mode = RoleSystem.DEFAULT_MODE;
                    // The flag is passed straight to loadRoles; the progress dialog is cancelled
                    // in finally whether loading succeeds or throws.
                    roleSystem.loadRoles(flag);
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc526", ex);
                } finally {
                    progress.cancel();
                }
                break;
        }


    }
}
