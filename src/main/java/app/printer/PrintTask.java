/*
 * A thread that runs BasePrinter.printAbiderBills for mode 0 and BasePrinter.printBills for any
 * other mode, off the thread that starts it.
 */
package app.printer;

public final class PrintTask extends Thread
{
  public final BasePrinter printer;
  public final int mode;

  public PrintTask(BasePrinter printer, int mode)
  {
    this.mode = mode;
    this.printer = printer;
  }

  @Override
  public final void run()
  {
    switch (mode)
    {
      case 0:
        BasePrinter.printAbiderBills(printer);
        break;
      default:
        BasePrinter.printBills(printer);
        break;
    }
  }
}
