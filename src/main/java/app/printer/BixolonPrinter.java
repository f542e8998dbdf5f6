/*
 * Drives a Bixolon printer through the JavaPOS POSPrinter held by a BxlPrinter wrapper.
 * isConnected opens the port through registerAndOpen, choosing a mode from the port type, then
 * polls portOpen and waitFlag. writeBitmap prints while the device is enabled, prepareDevice cuts
 * the paper, and afterPrint/closePort disable and close the claimed control.
 */
package app.printer;

import acc.db.accapp.R;

import android.graphics.Bitmap;

import arb.mhm.arbactivity.ArbCompatActivity;
import arb.mhm.arbstandard.ArbGlobal;

import java.nio.ByteBuffer;
import java.util.Arrays;

import jpos.BaseJposControl;
import jpos.JposException;
import jpos.POSPrinter;

public final class BixolonPrinter extends BasePrinter
{
  public BxlPrinter device = null;
  /**
   * isConnected waits for this to become true after the port opens; no code in this class sets it.
   */
  public boolean waitFlag = false;
  public String modelName = "";
  public boolean opened = false;
  /**
   * Counts isConnected calls made while the port is already open; it drives the periodic reopen.
   */
  public int openCount = 0;

  /**
   * The billType argument is stored in billCount and the billCount argument in pageIndex. billType
   * also indexes the bixolon_printers array to find the model name. An out-of-range index is
   * caught and logged, leaving modelName empty.
   */
  public BixolonPrinter(ArbCompatActivity context, String printerName, int billType, int portType, int billCount)
  {
    log("ArbPrinterBixolon: " + printerName);
    this.context = context;
    this.portType = portType;
    this.printerName = printerName.trim();
    this.billCount = billType;
    this.pageIndex = billCount;
    resetPages();
    device = null;
    portOpen = false;
    try
    {
      device = new BxlPrinter(this.context, this);
      modelName = Arrays.asList(context.getResources().getStringArray(R.array.bixolon_printers)).get(billType);
      log("modelPrinter: " + modelName);
    }
    catch (Exception ex)
    {
      log("_" + printerName);
      ArbGlobal.addError("Printer037", ex);
    }
  }

  @Override
  public final void prepareDevice()
  {
    try
    {
      log("cutPaper");
      POSPrinter posPrinter = device.printer;
      try
      {
        if (posPrinter.getDeviceEnabled())
        {
          ArbGlobal.addMes("cutPaper: Bixolon Printer");
          // JavaPOS treats 100 percent as a full cut.
          int percent = 100;
          posPrinter.cutPaper(percent);
        }
      }
      catch (JposException e)
      {
        e.printStackTrace();
      }
    }
    catch (Exception ex)
    {
      ArbGlobal.addError("Printer016", ex);
    }
  }

  /**
   * Does nothing unless the port is flagged open. The flag is cleared first, so a repeat call
   * returns immediately.
   */
  @Override
  public final void closePort()
  {
    if (!portOpen)
      return;
    try
    {
      portOpen = false;
      if (device != null)
      {
        BaseJposControl sample = device.printer;
        try
        {
          if (sample.getClaimed())
          {
            sample.setDeviceEnabled(false);
            sample.close();
          }
        }
        catch (JposException e)
        {
          e.printStackTrace();
        }
      }
    }
    catch (Exception ex)
    {
      ArbGlobal.addError("Printer014", ex);
    }
  }

  /**
   * Only disables and closes the cash drawer control if it is claimed; no drawer-open command is
   * sent here.
   */
  @Override
  public final void openDrawer()
  {
    try
    {
      log("openCashDrawer Bixolon");
      BaseJposControl sample = device.cashDrawer;
      try
      {
        if (sample.getClaimed())
        {
          sample.setDeviceEnabled(false);
          sample.close();
        }
      }
      catch (JposException e)
      {
        e.printStackTrace();
      }
    }
    catch (Exception ex)
    {
      ArbGlobal.addError("Drawer", ex);
    }
  }

  /**
   * Same release as closePort, but unconditional; it also clears opened so isConnected no longer
   * takes the network reuse shortcut.
   */
  @Override
  public final void afterPrint()
  {
    opened = false;
    log("Close: " + printerName);
    try
    {
      portOpen = false;
      if (device != null)
      {
        BaseJposControl sample = device.printer;
        try
        {
          if (sample.getClaimed())
          {
            sample.setDeviceEnabled(false);
            sample.close();
          }
        }
        catch (JposException e)
        {
          e.printStackTrace();
        }
      }
    }
    catch (Exception ex)
    {
      ArbGlobal.addError("Printer014", ex);
    }
  }

  @Override
  public final boolean isConnected()
  {
    try
    {
      log("portOpen: 00");
      // A network port opened earlier (autoClose was then turned off) is reused as-is, without
      // counting.
      if (autoClose == false && opened)
        if (portOpen)
          return true;

      log("portOpen: 01");
      // openCount is reset to 0 when a network port opens, so calls 1 to 49 reuse the port and the
      // 50th closes it, pauses, and falls through to reopen.
      if (portOpen)
      {
        // Reopen the port on every 50th call
        if (++openCount % 50 != 0)
          return true;

        log("portClose: Auto");
        afterPrint();
        ArbGlobal.sleepThread(100);
      }

      log("portOpen: 02");
      // Port type 1 opens with mode 0, type 3 with mode 2 and type 2 with mode 3. Any other type
      // opens nothing and just waits.
      switch (portType)
      {
        case 1: device.registerAndOpen(0, this.modelName, printerName); break;
        case 3: log("connectPrinter: USB"); device.registerAndOpen(2, modelName, printerName); break;
        case 2:
          openCount = 0;
          log("OpenNetwork: " + printerName);
          // Keeps the network port open across pages, because printPage calls afterPrint only when
          // autoClose is set.
          autoClose = false;
          device.registerAndOpen(3, this.modelName, printerName);
          opened = true;
          break;
      }

      // Each wait is capped at 5000 polls. Only portOpen decides the result, so a missing waitFlag
      // only delays the return.
      int counter = 0;
      while (!portOpen)
      {
        counter++;
        ArbGlobal.sleepThread(1);
        if (counter > 5000)
          break;
      }

      counter = 0;
      while (!waitFlag)
      {
        counter++;
        ArbGlobal.sleepThread(1);
        if (counter > 5000)
          break;
      }

      if (!portOpen)
      {
        showMessage(R.string.warning_printer_not_available);
        return false;
      }

      return true;
    }
    catch (Exception ex)
    {
      ArbGlobal.addError("Printer038", ex);
    }

    showMessage(R.string.printer_doesnt_supported);
    log("namePrinter: " + printerName);
    return false;
  }

  /**
   * Prints only while the device is enabled. Otherwise it returns without throwing, and printPage
   * counts that as a successful write. JposException is only printed, never rethrown.
   */
  @Override
  public final void writeBitmap(Bitmap bmp)
  {
    log("printBmp");
    POSPrinter posPrinter = device.printer;
    try
    {
      if (posPrinter.getDeviceEnabled())
      {
        // The four bytes are read back as one big-endian int for the first printBitmap argument;
        // 512 is passed as the width.
        ByteBuffer buffer = ByteBuffer.allocate(4);
        buffer.put((byte) 2);
        buffer.put((byte) 50);
        buffer.put((byte) 1);
        buffer.put((byte) 0);
        posPrinter.printBitmap(buffer.getInt(0), bmp, 512, -1);
      }
    }
    catch (JposException e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Only writes a log line; no buzzer command is sent.
   */
  @Override
  public final void buzz()
  {
    try
    {
      log("sendBuzzer");
    }
    catch (Exception ex)
    {
      ArbGlobal.addError("Printer016", ex);
    }
  }

  /**
   * Returns once deviceReady is true or after 50000 polls; printPage clears the flag just before
   * writing.
   */
  @Override
  public final void waitBeforeRetry()
  {
    try
    {
      int c = 0;
      while (!deviceReady)
      {
        ArbGlobal.sleepThread(1);
        c++;
        if (c > 50000)
          return;
      }
    }
    catch (Exception ignored)
    {
    }
  }
}
