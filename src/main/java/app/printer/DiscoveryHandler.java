/*
 * A Runnable whose mode selects one of three actions on its untyped holder and info. Mode 0 copies
 * a discovered Epson device's name, model code, target and port type into the EpsonPrinter behind
 * a CallbackDispatcher, then stops discovery. Mode 1 shows status warnings on a LegacyEpsonPrinter
 * and starts a UiRunnable with code 24. Any other mode does the same copy-and-stop for the
 * LegacyEpsonPrinter owned by a PrinterDiscovery.
 */
package app.printer;

import acc.db.accapp.CallbackDispatcher;
import acc.db.accapp.UiRunnable;

import arb.mhm.arbstandard.ArbGlobal;

import com.epson.epos2.Epos2Exception;
import com.epson.epos2.discovery.DeviceInfo;
import com.epson.epos2.discovery.Discovery;
import com.epson.epos2.printer.PrinterStatusInfo;

public final class DiscoveryHandler implements Runnable
{
  public final int mode;
  /**
   * holder and info are cast according to mode, so a mismatched pair makes run throw
   * ClassCastException.
   */
  public final Object holder;
  public final Object info;

  public DiscoveryHandler(Object holder, Object info, int mode)
  {
    this.mode = mode;
    this.holder = holder;
    this.info = info;
  }

  /**
   * Also clears the printer's opened flag after discovery stops.
   */
  private synchronized void handleBixolonOption()
  {
    ((EpsonPrinter) ((CallbackDispatcher) holder).target).printerName = ((DeviceInfo) info).getDeviceName();
    ((EpsonPrinter) ((CallbackDispatcher) holder).target).deviceName = ((EpsonPrinter) ((CallbackDispatcher) holder).target).printerName;
    ((EpsonPrinter) ((CallbackDispatcher) holder).target).billCount = ((EpsonPrinter) ((CallbackDispatcher) holder).target).modelCodeOf(((DeviceInfo) info).getDeviceName());
    ((EpsonPrinter) ((CallbackDispatcher) holder).target).deviceTarget = ((DeviceInfo) info).getTarget();
    // Matching ignores case and tests USB first: a target containing USB gives port type 3, one
    // containing TCP: gives 2, and anything else gives 1.
    if(((EpsonPrinter) ((CallbackDispatcher) holder).target).deviceTarget.toUpperCase().contains("USB"))
        ((EpsonPrinter) ((CallbackDispatcher) holder).target).portType = 3;
    else if(((EpsonPrinter) ((CallbackDispatcher) holder).target).deviceTarget.toUpperCase().contains("TCP:"))
        ((EpsonPrinter) ((CallbackDispatcher) holder).target).portType = 2;
    else
        ((EpsonPrinter) ((CallbackDispatcher) holder).target).portType = 1;

    // Retry while discovery is still processing (status 6)
    for (;;)
    {
      // Retries immediately with no delay and logs every failed attempt. Any error status other
      // than 6 ends the loop.
      try
      {
        Discovery.stop();
      }
      catch (Epos2Exception ex)
      {
        ArbGlobal.addError("Printer012", ex);
        if (ex.getErrorStatus() == 6)
          continue;
      }
      break;
    }
    ((EpsonPrinter) ((CallbackDispatcher) holder).target).opened = false;
  }

  /**
   * Runs on the thread that called run; the follow-up UiRunnable gets its own new thread.
   */
  private synchronized void notifyStatus()
  {
    ((LegacyEpsonPrinter) holder).showPrinterWarnings((PrinterStatusInfo) info);
    new Thread(new UiRunnable(this, 24)).start();
  }


  /**
   * Same flow as mode 0, but the model code comes from parseModel, and warningShown is reset at
   * the end.
   */
  private synchronized void handleEpsonOption()
  {
    ((LegacyEpsonPrinter) ((PrinterDiscovery) holder).owner).printerName = ((DeviceInfo) info).getDeviceName();
    ((LegacyEpsonPrinter) ((PrinterDiscovery) holder).owner).deviceName = ((LegacyEpsonPrinter) ((PrinterDiscovery) holder).owner).printerName;
    ((LegacyEpsonPrinter) ((PrinterDiscovery) holder).owner).billCount = ((LegacyEpsonPrinter) ((PrinterDiscovery) holder).owner).parseModel(((DeviceInfo) info).getDeviceName());
    ((LegacyEpsonPrinter) ((PrinterDiscovery) holder).owner).deviceTarget = ((DeviceInfo) info).getTarget();
    if(((LegacyEpsonPrinter) ((PrinterDiscovery) holder).owner).deviceTarget.toUpperCase().indexOf("USB") >= 0)
      ((LegacyEpsonPrinter) ((PrinterDiscovery) holder).owner).portType = 3;
    else if(((LegacyEpsonPrinter) ((PrinterDiscovery) holder).owner).deviceTarget.toUpperCase().indexOf("TCP:") >= 0)
      ((LegacyEpsonPrinter) ((PrinterDiscovery) holder).owner).portType = 2;
    else
      ((LegacyEpsonPrinter) ((PrinterDiscovery) holder).owner).portType = 1;

    // Retry while discovery is still processing (status 6)
    for (;;)
    {
      try
      {
        Discovery.stop();
      }
      catch (Epos2Exception ex)
      {
        ArbGlobal.addError("Printer012", ex);
        if (ex.getErrorStatus() == 6)
          continue;
      }
      break;
    }
    ((LegacyEpsonPrinter) ((PrinterDiscovery) holder).owner).warningShown = false;
  }

  @Override
  public final void run()
  {
    switch (mode)
    {
      case 0:
        handleBixolonOption();
        break;
      case 1:
        notifyStatus();
        break;
      default:
        handleEpsonOption();
    }
  }
}
