/*
 * Runs one of several background jobs on its own thread, chosen by taskType and fed through three
 * untyped fields whose meaning changes per case. owner is usually the screen or printer and
 * payload the input. progressDialog is usually a ProgressDialog closed in a finally block, but
 * some cases store a String or an UpdateSource there. A caller builds the task and starts the
 * thread; run does the blocking work, such as database queries, migration, CSV import or printing,
 * then posts a runnable to the owning activity's UI thread to hand back results. Errors are logged
 * through ArbGlobal.addError with a per-case code, except in cases 0 and 13, which have no catch.
 */
package acc.db.accapp;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;

import acc.db.tasks.TaskRunner;
import activation.LicenseManager;
import app.printer.BasePrinter;
import app.printer.EpsonPrinter;
import app.printer.LegacyEpsonPrinter;

import arb.mhm.arbstandard.ArbGlobal;

import com.epson.epos2.Epos2Exception;
import com.epson.epos2.discovery.Discovery;

import java.io.File;

public final class BackgroundTask4 extends Thread
{
    /**
     * Selects the branch in run; values 0 through 14 have their own case, and any other value runs
     * the legacy Epson print job.
     */
    public final int taskType;
    public final Object owner;
    public final Object payload;
    /**
     * Declared as Object because cases 8, 9 and 13 store a String here and case 12 an
     * UpdateSource; case 0 ignores it and every other case casts it to ProgressDialog.
     */
    public final Object progressDialog;

    /**
     * Fixed to task type 10, which builds the reconciliation list adapter from payload in the
     * background.
     */
    public BackgroundTask4(ReconciliationBalance dialog, String first, String second, ProgressDialog progDiag)
    {
        super();
        taskType = 10;
        owner = dialog;
        payload = first;
        progressDialog = progDiag;
    }

    /**
     * General form: the caller picks the task type and passes the objects that case casts back.
     */
    public BackgroundTask4(Object owner, Object payload, Object progDiag, int taskType)
    {
        super();
        this.taskType = taskType;
        this.owner = owner;
        this.payload = payload;
        this.progressDialog = progDiag;
    }

    @Override
    public final void run()
    {
        Dialog progDiag;
        
        switch (taskType)
        {
            case 0:
                try
                {
                    // The finally block posts TaskRunner mode 8 to the main activity even when
                    // this throws; the exception then still leaves run.
                    FingerprintDialog.runInBackground((FingerprintDialog) owner);
                }
                finally
                {
                    AppContext.mainActivity.runOnUiThread(new TaskRunner(this, 8));
                }
                break;
            case 1:
                progDiag = (ProgressDialog) progressDialog;
                
                try
                {
                    Thread.sleep(1000);
                    // The success dialog is shown only if the migration returns without throwing;
                    // the progress dialog is cancelled either way.
                    DbMigration.migrate((DbMigration) owner);
                    ((BaseActivity2) payload).showMesDialog(R.string.c037);
                }
                catch (Exception ex)
                {
                    ArbGlobal.addError("DB320", ex);
                }
                finally
                {
                    progDiag.cancel();
                }
                break;
            case 2:
            {
                final LegacyEpsonPrinter printer = (LegacyEpsonPrinter) payload;

                progDiag = (ProgressDialog) progressDialog;
                           
                try
                {
                    // Waits for the printer to clear warningShown, polling every millisecond; time
                    // counts polls, so the fallback below starts after more than 50000 polls, at
                    // least about 50 seconds.
                    int time = 0;

                    while (printer.warningShown)
                    {
                        time += 1;
                        Thread.sleep(1);
                        if (time > 50000)
                        {
                            // Stop the discovery, retrying while the printer reports status 6.
                            while (true)
                            {
                                try
                                {
                                    // Any other Epos2Exception, or a successful stop, falls
                                    // through to clearing the flag, which also ends the outer wait
                                    // loop.
                                    Discovery.stop();
                                }
                                catch (Epos2Exception e)
                                {
                                    ArbGlobal.addError("Printer012", e);
                                    if (e.getErrorStatus() == 6)
                                    {
                                        continue;
                                    }
                                }
                                printer.warningShown = false;
                                break;
                            }
                        }
                    }
                    ((CardPrinters) owner).runOnUiThread(new TaskRunner(this, 28));
                }
                catch (Exception ex)
                {
                    ArbGlobal.addError("Acc451", ex);
                }
                finally
                {
                    progDiag.cancel();
                }
                break;
            }
            case 3:
            {
                final EpsonPrinter printer = (EpsonPrinter) payload;

                progDiag = (ProgressDialog) progressDialog;

                try
                {
                    int time = 0;

                    // Same wait as the legacy printer case, but on the opened flag, and it ends
                    // with UiTaskRunnable mode 0.
                    while (printer.opened)
                    {
                        time += 1;
                        Thread.sleep(1);
                        if (time > 50000)
                        {
                            // Stop the discovery, retrying while the printer reports status 6.
                            while (true)
                            {
                                try
                                {
                                    Discovery.stop();
                                }
                                catch (Epos2Exception e)
                                {
                                    ArbGlobal.addError("Printer012", e);
                                    if (e.getErrorStatus() == 6)
                                    {
                                        continue;
                                    }
                                }
                                printer.opened = false;
                                break;
                            }
                        }
                    }
                    ((CardPrinters) owner).runOnUiThread(new UiTaskRunnable(this, 0));
                }
                catch (Exception ex)
                {
                    ArbGlobal.addError("Acc451", ex);
                }
                finally
                {
                    progDiag.cancel();
                }
                break;
            }
            case 4:
                EmployeePermanence o1 = (EmployeePermanence) owner;

                progDiag = (ProgressDialog) progressDialog;
                
                try
                {
                    // The payload string is handed to the CSV import; the UI refresh (mode 4) is
                    // posted only if the import returns normally.
                    new CsvTableManager(AppContext.getDb(), "").importPermanences(o1, (String) payload);
                    o1.runOnUiThread(new UiTaskRunnable(this, 4));
                }
                catch (Exception ex)
                {
                    ArbGlobal.addError("Acc1062", ex);
                }
                finally
                {
                    progDiag.cancel();
                }
                break;
            case 5:
                progDiag = (ProgressDialog) progressDialog;

                ExchangeCurrencies exCur = (ExchangeCurrencies)owner;
                
                try
                {
                    CurrencyAdapter rates = new CurrencyAdapter(exCur, (String) payload);
                    // The rates are loaded for payload but installed only if ratesDate still
                    // equals that date when loading ends, so a result for a date the screen has
                    // since left is dropped.
                    if (payload.equals(exCur.ratesDate))
                    {
                        exCur.rateAdapter = rates;
                        exCur.runOnUiThread(new UiTaskRunnable(this, 7));
                    }
                }
                catch (Exception ex)
                {
                    ArbGlobal.addError("Acc1193", ex);
                }
                finally
                {
                    progDiag.cancel();
                }
                break;
                
            case 6:
                progDiag = (ProgressDialog) progressDialog;
                
                try
                {
                    // An always-true first term is followed by the store filter, so only
                    // InventoryStore rows of the store GUID in payload are deleted; the screen
                    // refresh (mode 19) follows on the UI thread.
                    String whereClause = "(1 = 1) " + " and StoreGUID = '" + (String) payload + "'";
        
                    AppContext.getDb().execSQL("delete from InventoryStore where " + whereClause);
                    ((ManualInventory) owner).runOnUiThread(new UiTaskRunnable(this, 19));
                }
                catch (Exception ex)
                {
                    ArbGlobal.addError("Acc1178", ex);
                }
                finally
                {
                    progDiag.cancel();
                }
                break;
            case 7:
                progDiag = (ProgressDialog) progressDialog;
                
                try
                {
                    MapTable.loadTables((MapTable) owner, (String) payload);
                }
                catch (Exception ex)
                {
                    // After a failed table load, checkConnect is called on the database before the
                    // dialog is cancelled.
                    ArbGlobal.addError("Acc526", ex);
                    AppContext.getDb().checkConnect();
                }
                finally
                {
                    progDiag.cancel();
                }
                break;
                
            case 8:
                try
                {
                    // Here payload and progressDialog both carry strings passed to
                    // getAccountBalance; there is no dialog to close, and the balance reaches the
                    // sales screen through UiUpdateTask mode 3.
                    final double balance = AccountUtils2.getAccountBalance((String) payload, (String) progressDialog, false);
                    
                    ((PosSalesBase) owner).runOnUiThread(new UiUpdateTask(this, balance, 3));
                }
                catch (Exception ex)
                {
                    ArbGlobal.addError("Acc857", ex);
                }
                break;
            case 9:
            {
                double balance;

                try
                {
                    // payload holds the material GUID and progressDialog the store; both go into
                    // the stored-procedure call after a fixed date literal and before
                    // SettingsStore.materialBalanceParam.
                    String materialGUID = (String)payload, store = (String)progressDialog;

                    final String params = "'2050-01-01', " + materialGUID + ", "
                            + store + ", " + SettingsStore.materialBalanceParam;
                    final String q = "exec proGetBalanceMaterials " + params;
                    balance = AppContext.getDb().getDoubleSQL(q, "Balance", 0.0);
                }
                catch (Exception ex)
                {
                    ArbGlobal.addError("Acc1015", ex);
                    // A failed query yields a balance of 0.0, so the search screen is still
                    // updated below.
                    balance = 0.0;
                }

                // The balance is formatted as price text and posted to the search screen through
                // UiUpdateTask3 mode 2, whether or not the query succeeded.
                final String barcode = AccountUtils.formatPrice(balance, false);
                final UiUpdateTask3 upd = new UiUpdateTask3(this, barcode, 2);

                ((PosSearch)owner).runOnUiThread(upd);
                break;
            }
                
            case 10:
                progDiag = (ProgressDialog)progressDialog;

                ReconciliationBalance reconBal = (ReconciliationBalance) owner;
                
                try
                {
                    // The adapter is built on this thread and only handed to the UI thread through
                    // UiRunnable mode 11.
                    reconBal.listAdapter = new DataListAdapter(reconBal, reconBal.listView, (String) payload);
                    reconBal.runOnUiThread(new UiRunnable(this, 11));
                }
                catch (Exception ex)
                {
                    ArbGlobal.addError("Acc1177", ex);
                }
                finally
                {
                    progDiag.cancel();
                }
                break;
            case 11:
                progDiag = (ProgressDialog) progressDialog;

                try
                {
                    // When restoreDB returns false, no message is logged and no follow-up is
                    // posted, but the dialog is still dismissed.
                    if (AppContext.getDb().restoreDB((File)payload, ""))
                    {
                        ArbGlobal.addMes("------------------------------------------restoreDB: OK");
                        ((SettingMain) owner).runOnUiThread(new UiRunnable(this, 18));
                    }
                }
                catch (Exception ex)
                {
                    ArbGlobal.addError("Acc352", ex);
                }
                finally
                {
                    progDiag.dismiss();
                }
                break;
            case 12:
                // In this case owner is the UpdateChecker and progressDialog the UpdateSource;
                // only for a manual source is checker.owner treated as a ProgressDialog and
                // dismissed.
                UpdateSource source = (UpdateSource) progressDialog;
                UpdateChecker checker   = (UpdateChecker) owner;

                try
                {
                    UpdateChecker.checkUpdate(checker, (AppMenuBase) payload, source);
                }
                catch (Exception ex)
                {
                    ArbGlobal.addError("Acc1150", ex);
                }
                finally
                {
                    if (source == UpdateSource.Manual)
                        ((ProgressDialog) checker.owner).dismiss();
                }
                break;
            case 13:
                // Both strings go straight to updateLicensed outside any try block, so an
                // exception here ends the thread uncaught.
                LicenseManager.updateLicensed((String) payload, (String)progressDialog);
                break;
                
            case 14:
            {
                progDiag = (ProgressDialog) progressDialog;

                // Prints the bitmap in payload on the printer in owner: a 100 ms pause, the page,
                // a 2.5 s pause, then the port is closed; a failure skips closePort but still
                // dismisses the dialog.
                final BasePrinter printer14 = (BasePrinter) owner;

                try
                {
                    ArbGlobal.sleepThread(100);
                    BasePrinter.log("Base: open");
                    printer14.printPage((Bitmap) payload, true);
                    ArbGlobal.sleepThread(2500);
                    printer14.closePort();
                }
                catch (Exception ex)
                {
                    ArbGlobal.addError("Printer022", ex);
                }
                finally
                {
                    progDiag.dismiss();
                }
                break;
            }
                
            default:
            {
                progDiag = (ProgressDialog) progressDialog;

                final LegacyEpsonPrinter printer = (LegacyEpsonPrinter) owner;

                try
                {
                    // receiving is set before createPrinter is tried; when createPrinter returns
                    // false, nothing is printed and the dialog is only cancelled.
                    printer.receiving = true;
                    ArbGlobal.sleepThread(50);

                    if (printer.createPrinter())
                    {
                        ArbGlobal.sleepThread(500);

                        final Bitmap bitmap = (Bitmap) payload;

                        // A null bitmap skips printing but still goes on to open the connection.
                        if (bitmap != null) printer.printPage(bitmap, true);
                        ArbGlobal.sleepThread(500);
                        // When the connection opens, this thread blocks in waitForReceive;
                        // otherwise the printer object is released.
                        if (printer.openConnection())
                        {
                            printer.waitForReceive();
                        }
                        else
                        {
                            printer.releasePrinter();
                        }
                    }
                }
                catch (Exception ex)
                {
                    ArbGlobal.addError("Printer007", ex);
                }
                finally
                {
                    progDiag.cancel();
                }
                break;
            }
        }
    }
}
