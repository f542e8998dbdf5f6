/*
 * Holds one queued page bitmap; printed starts true and stays so until BasePrinter.recyclePage
 * clears it.
 */
package app.printer;

import android.graphics.Bitmap;

public final class PrintPage
{
  public Bitmap bitmap;
  public boolean printed;
  public final boolean printable;

  public PrintPage(Bitmap bitmap, boolean printable)
  {
    this.bitmap = bitmap;
    this.printed = true;
    this.printable = printable;
  }
}
