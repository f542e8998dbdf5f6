/*
 * Abstract base for bitmap receipt printers. It keeps a page buffer, connection flags and a static
 * table of device slots, and subclasses supply the port, drawer, cut and write operations.
 * printPage drives one bitmap through isConnected, beforePrint, an optional openDrawer,
 * writeBitmap, waitBeforeRetry and finishPrint, then endPrint and recyclePage, and calls
 * afterPrint when autoClose is set. A page stays pending while its printed flag is true, and only
 * recyclePage clears that flag. PrintTask threads run printBills (mode 1) or printAbiderBills
 * (mode 0), which re-prints pending pages through hasPendingPages.
 */
package app.printer;

import acc.db.accapp.ActionThread;
import acc.db.accapp.BackgroundTask4;
import acc.db.accapp.IpScanner;
import acc.db.accapp.R;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import arb.mhm.arbactivity.ArbCompatActivity;
import arb.mhm.arbstandard.ArbGlobal;

import java.io.IOException;

public abstract class BasePrinter
{
  /**
   * Gates log(); when false, log messages are dropped.
   */
  public static boolean logEnabled = true;
  /**
   * Shared by every printer instance; registerSlot creates it lazily with 25 slots.
   */
  public static IpScanner [] ipScanners = null;
  public boolean busy;
  public int connectMode;
  public boolean autoClose;

  public static int pageCount =0;
  /**
   * Incremented once for each bitmap that recyclePage actually frees.
   */
  public static int recycleCount =0;

  public int billCount;
  public boolean connected;
  public int portType;
  public ArbCompatActivity context;
  public int pageIndex;
  public String printerName;
  public String deviceName;
  public String deviceTarget;
  /**
   * Re-entry guard for hasPendingPages; printAbiderBills also waits while it is set.
   */
  public boolean inPrintCheck;
  /**
   * Index of the page printAllPages is printing, so printPage recycles that page after a
   * successful write; -1 means none.
   */
  public int currentPage;
  /**
   * Inclusive upper bound of the pages scanned; -1 means the buffer is empty. Entries 0..lastPage
   * are dereferenced without null checks.
   */
  public int lastPage;
  public PrintPage[] pages;
  /**
   * printPage clears this before each write, and the Bixolon override of waitBeforeRetry polls for
   * it to become true again.
   */
  public boolean deviceReady;
  // Label jobs (barcode labels): a label printer prints each bitmap labelCount times.
  public boolean barcodeMode;
  public int labelCount;


  public boolean portOpen;

  /**
   * When set, finishPrint sounds the buzzer after each printed page.
   */
  public boolean pendingBills;
  /**
   * Set while an abider check is running so checkAbiderBills will not start another one; clearing
   * it also stops the polling loop in printAbiderBills.
   */
  public boolean checkingBills;
  /**
   * Counts abider checks started; printAbiderBills re-arms a check only while this is below 10.
   */
  public int abiderCount;

  /**
   * Defaults: port type 2 (the path that printBills and resetPages treat specially), autoClose on,
   * and currentPage/lastPage at -1 for an empty buffer.
   */
  public BasePrinter()
  {
    busy = false;
    connectMode = 1;
    autoClose = true;
    billCount = 0;
    connected = false;
    portType = 2;
    printerName = "";
    pageIndex = 1;
    deviceName = "";
    deviceTarget = "";
    inPrintCheck = false;
    deviceReady = true;
    portOpen = false;
    pendingBills = false;
    checkingBills = false;
    currentPage = -1;
    lastPage = -1;
    abiderCount = 0;
  }

  // Leaves all instance fields at their default values.
  public BasePrinter(int i)
  {
  }

  public static void log(String msg)
  {
    if (logEnabled)
      ArbGlobal.addMes(msg);
  }

  /**
   * Updates the slot whose listener equals deviceIdentifier, otherwise fills the first empty slot.
   * If all 25 slots are taken, nothing is stored. Any exception, such as a listener that is not a
   * String, is logged under Printer018.
   */
  public static void registerSlot(int bindingType, String deviceIdentifier, boolean cancelAction)
  {
    try
    {
      if(ipScanners == null)
        ipScanners = new IpScanner[25];

      for (int c = 0; c < ipScanners.length; c++)
      {
        // The listener is cast to String, so a slot holding another type throws and ends the
        // method through the catch.
        if (ipScanners[c] != null && ((String)ipScanners[c].listener).equals(deviceIdentifier))
        {
          ipScanners[c].cancelled = cancelAction;
          ipScanners[c].port = bindingType;
          return;
        }
      }

      // Runs only when no slot matched, so each identifier occupies at most one slot.
      for (int c = 0; c < ipScanners.length; c++)
      {
        if (ipScanners[c] == null)
        {
          ipScanners[c] = new IpScanner();
          ipScanners[c].listener = "";
          ipScanners[c].cancelled = true;
          ipScanners[c].port = 0;
          ipScanners[c].listener = deviceIdentifier;
          ipScanners[c].cancelled = cancelAction;
          ipScanners[c].port = bindingType;

          return;
        }
      }
    }
    catch (Exception ex)
    {
      ArbGlobal.addError("Printer018", ex);
    }
  }

  /**
   * Ignores -1, a null buffer and indexes past the array. Otherwise it marks the page done and
   * frees its bitmap once, leaving the slot's bitmap null.
   */
  public final void recyclePage(int pageNum)
  {
    if (pageNum == -1)
      return;

    try
    {
      if (pages == null)
        return;

      if (pageNum >= pages.length)
        return;

      PrintPage page = pages[pageNum];
      if (page != null)
      {
        // Cleared before the bitmap checks, so a page whose bitmap is already null or recycled
        // also stops being pending.
        pages[pageNum].printed = false;
        if (page.bitmap == null)
          return;

        if (page.bitmap.isRecycled())
          return;

        recycleCount++;
        pages[pageNum].bitmap.recycle();
        pages[pageNum].bitmap = null;
      }
    }
    catch (Exception ex)
    {
      ArbGlobal.addError("Printer018", ex);
    }
  }

  public void printBills()
  {
    new PrintTask(this, 1).start();
  }

  /**
   * Only opens the cash drawer. For port type 2 the call is wrapped in a connection check and in
   * beforePrint/endPrint, with afterPrint when autoClose is set. Other port types call openDrawer
   * directly.
   */
  static void printBills(BasePrinter printer)
  {
    try
    {
      if (printer.portType == 2)
      {
        if (printer.isConnected())
        {
          printer.beforePrint();
          try
          {
            printer.openDrawer();
          }
          finally
          {
            // In finally, so endPrint still runs when openDrawer throws.
            printer.endPrint();
          }

          if (printer.autoClose)
            printer.afterPrint();
        }
      }
      else
        printer.openDrawer();
    }
    catch (Exception e)
    {
      ArbGlobal.addError("Printer034", e);
    }
  }

  public abstract void closePort();

  public void beforePrint()
  {

  }

  public void endPrint() throws Exception
  {
  }

  public void afterPrint()
  {

  }

  /**
   * Returns false when no page in 0..lastPage is pending, for example when lastPage is -1. Returns
   * true without printing when a check is already in progress. Otherwise it returns the result of
   * printAllPages, and any exception yields false.
   */
  public final boolean hasPendingPages()
  {
    boolean result = false;

    for (int i = 0; i <= lastPage; i++)
    {
      PrintPage page = pages[i];
      if (page.printed)
      {
        result = true;
        break;
      }
    }

    if (!result)
      return result;

    if (inPrintCheck)
      return true;

    // The guard is cleared in finally, so a failed print cannot leave later checks blocked.
    inPrintCheck = true;
    try
    {
      return printAllPages();
    }
    catch (Exception ex)
    {
    }
    finally
    {
      inPrintCheck = false;
    }

    return false;
  }


  /**
   * Prints pending pages in index order and stops at the first page that printPage reports as
   * failed. Earlier pages are already recycled and are not printed again.
   */
  public boolean printAllPages()
  {
    try
    {
      for (int i = 0; i <= lastPage; i++)
      {
        PrintPage page = pages[i];
        if (page.printed)
        {
          currentPage = i;
          if (!printPage(page.bitmap, page.printable))
          {
            return false;
          }
        }
      }

      return true;
    }
    catch (Exception ex)
    {
      ArbGlobal.addError("Printer025", ex);
    }

    return false;
  }

  /**
   * Returns true when there is nothing to print (a null or recycled bitmap) and also after an
   * unexpected exception. When connected it returns whether writeBitmap completed, and it returns
   * false when isConnected fails.
   */
  public boolean printPage(Bitmap bmp, boolean printable)
  {
    if (bmp == null)
      return true;

    try
    {
      if (bmp.isRecycled())
        return true;

      try
      {
        if (isConnected())
        {
          boolean printed = false;
          boolean result = false;
          beforePrint();
          try
          {
            if (connected)
            {
              deviceReady = false;
              if (printable)
              {
                // The drawer is opened before the bitmap is written, and only for printable pages
                // while connected, followed by a short pause.
                openDrawer();
                ArbGlobal.sleepThread(10);
              }
            }

            deviceReady = false;

            try
            {
              writeBitmap(bmp);
              result = true;
            }
            catch (Exception ex)
            {
              ArbGlobal.addError("Printer020", ex);
              // The log labels port type 1 as Bluetooth. Clearing portOpen makes the next
              // isConnected reopen the port.
              if (portType == 1)
              {
                log("isConnected Bluetooth: False");
                portOpen = false;
              }
            }

            if (result)
            {
              // After a successful write: wait for the device, then finishPrint runs prepareDevice
              // and buzzes if pendingBills is set.
              waitBeforeRetry();
              finishPrint();
              printed = true;
            }

            ArbGlobal.sleepThread(10);
          }
          finally
          {
            // endPrint always runs. The page is recycled only after success, so a failed page
            // stays pending for the next hasPendingPages call.
            endPrint();
            if (printed)
              recyclePage(currentPage);
          }

          return result;
        }

        // On a network port that is not reachable, the printer name is recorded in the slot table,
        // with a string resource id passed as the binding type.
        if (portType == 2)
        {
          if (autoClose)
            registerSlot(R.string.warning_printer_not_available, printerName, false);
        }
      }
      finally
      {
        // afterPrint runs on both the connected and the unconnected path whenever autoClose is
        // set.
        if (autoClose)
          afterPrint();
      }

      return false;
    }
    catch (Exception ex)
    {
      ArbGlobal.addError("Printer030", ex);
      return true;
    }
  }

  public abstract void prepareDevice() throws IOException;

  public abstract void buzz();

  public void writeBitmap(Bitmap bmp) throws IOException
  {
  }

  public abstract void openDrawer();

  /**
   * Default completion step: prepareDevice (a paper cut in the Bixolon subclass), then the buzzer
   * when bills are pending.
   */
  public void finishPrint() throws IOException
  {
    prepareDevice();
    if (pendingBills)
      buzz();
  }

  public void waitBeforeRetry()
  {
    try
    {
      ArbGlobal.sleepThread(10);
    }
    catch (Exception ex)
    {
      ArbGlobal.addError("Printer029", ex);
    }
  }

  /**
   * The base class reports no connection, so printPage never writes unless a subclass overrides
   * this.
   */
  public boolean isConnected()
  {
    return false;
  }

  /**
   * Copies below 1 become 1. For a single copy the caller's bitmap goes straight to one
   * ActionThread. For n copies, n separate ARGB_8888 copies each get their own thread; for
   * example, copies = 3 starts three threads and then recycles the source.
   */
  public final void printBill(Bitmap bmp, int copies, boolean printable)
  {
    int idx;
    Bitmap bmp2;
    Canvas c;
    Rect src, dst;
    if (copies < 1)
      copies = 1;

    try
    {
      if (copies == 1)
      {
        log("printBill:00");
        new ActionThread(this, bmp, printable).start();
        return;
      }

      for (idx = 0; idx < copies; idx++)
      {
        bmp2 = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
        src = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
        dst = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
        c = new Canvas(bmp2);
        c.drawBitmap(bmp, src, dst, null);
        log("printBill:00");
        new ActionThread(this, bmp2, printable).start();
      }
      // Each thread received its own copy, so the source bitmap is no longer referenced by any of
      // them.
      bmp.recycle();
    }
    catch (Exception ex)
    {
      ArbGlobal.addError("Printer028", ex);
    }
  }

  /**
   * Requires context to be set; the message text is looked up again for the log.
   */
  public final void showMessage(int messageResourceId)
  {
    ArbGlobal.showMes(context, messageResourceId);
    log("mes: " + context.getString(messageResourceId));
  }

  /**
   * Shows an indeterminate "printing" dialog and hands it, with the bitmap, to BackgroundTask4
   * using code 14.
   */
  public final void showProgress(final Bitmap bmp)
  {
    try
    {
      final ProgressDialog prog = ProgressDialog.show(context, "", context.getString(R.string.printing), true);
      new BackgroundTask4(this, bmp, prog, 14).start();
    }
    catch (Exception ex)
    {
      ArbGlobal.addError("Printer023", ex);
    }
  }

  /**
   * autoClose becomes true only for port type 2. The buffer is replaced by an empty 250-slot array
   * without recycling the bitmaps of the old pages.
   */
  public final void resetPages()
  {
    autoClose = portType == 2;
    currentPage = -1;
    lastPage = -1;
    pages = new PrintPage[250];
  }

  /**
   * Returns at once while a check is running; otherwise it counts the attempt and starts a mode-0
   * PrintTask.
   */
  public final void checkAbiderBills()
  {
    if (checkingBills)
      return;

    log("---------------checkAbiderBills: " + Integer.toString(abiderCount));
    abiderCount++;
    checkingBills = true;
    new PrintTask(this, 0).start();
  }

  /**
   * Waits for any hasPendingPages call to finish, then makes up to 1000 sleepThread(1) calls. It
   * quits early if checkingBills is cleared by someone else. After the 1000th call it re-prints
   * pending pages.
   */
  static void printAbiderBills(BasePrinter printer)
  {
    try
    {
      while (printer.inPrintCheck)
        ArbGlobal.sleepThread(1);

      int n = 0;
      while (true)
      {
        if (n >= 1000)
        {
          log("---------------printAbiderBills: " + Integer.toString(printer.abiderCount));

          if (!printer.hasPendingPages())
          {
            // Cleared before checkAbiderBills is called, because that method returns early while
            // the flag is set. Re-arming stops once abiderCount reaches 10.
            printer.checkingBills = false;
            if (printer.abiderCount < 10)
              printer.checkAbiderBills();
          }
          else
            printer.checkingBills = false;
          break;
        }

        ArbGlobal.sleepThread(1);

        if (!printer.checkingBills)
          break;

        n++;
      }
    }
    catch (Exception ex)
    {
      ArbGlobal.addError("Printer015", ex);
    }
  }

}
