/*
 * Feeds a report to the Android print framework. onLayout records the chosen print attributes and
 * reports the page count from the PageLayout. onWrite rescales the report to the paper, draws each
 * page into a PrintedPdfDocument and writes it to the destination, and onFinish closes the cursor.
 * onWrite builds its document from the attributes stored by onLayout, so it relies on the
 * framework calling onLayout first. The printer and page layout are changed while writing.
 */
package app.report;

import acc.db.accapp.BaseActivity2;
import acc.db.accapp.PendingCounts;
import acc.db.accapp.ReceiptPrinter;

import android.graphics.pdf.PdfDocument;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.pdf.PrintedPdfDocument;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

import java.io.FileOutputStream;
import java.io.IOException;

public final class ReportPrintAdapter extends PrintDocumentAdapter {
  public final BaseActivity2 activity;
  public final ReportPrinter3 printer;
  public final PageLayout pages;
  public final String title;
  /**
   * Its count and otherCount act as the report's unscaled width and height, compared with the
   * paper size in onWrite.
   */
  public final PendingCounts pageSetup;
  public final ArbDbCursor cursor;
  public PrintAttributes attributes;

  public ReportPrintAdapter(
    ReportPrinter3 printer,
    String title,
    PageLayout pages,
    BaseActivity2 activity,
    PendingCounts pageSetup,
    ArbDbCursor cursor) {
    this.printer = printer;
    this.title = title;
    this.pages = pages;
    this.activity = activity;
    this.pageSetup = pageSetup;
    this.cursor = cursor;
  }

  @Override
  public final void onFinish() {
    try {
      ArbGlobal.addMes("*******onFinish: Start");
      if (this.cursor != null)
        this.cursor.close();
    } catch (Exception e) {
    }
  }

  @Override
  public final void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle extras) {
    this.attributes = newAttributes;
    // True whenever the attributes differ, including the first layout when there are no old
    // attributes.
    boolean changed = newAttributes.equals(oldAttributes) ^ true;
    // Content type 0 is PrintDocumentInfo.CONTENT_TYPE_DOCUMENT.
    PrintDocumentInfo info = new PrintDocumentInfo.Builder(this.title).setContentType(0).setPageCount(this.pages.pageCount).build();
    callback.onLayoutFinished(info, changed);
  }

  @Override
  public final void onWrite(PageRange[] pageRanges, ParcelFileDescriptor destination, CancellationSignal cancellationSignal, WriteResultCallback callback) {
    ReportPrinter3 reportPrinter = this.printer;
    PageLayout pageLayout = this.pages;
    ArbGlobal.addMes("onWrite: Start");
    PrintedPdfDocument document = new PrintedPdfDocument(this.activity, this.attributes);
    try {
      pageLayout.currentPage = 0;
      try {
        PendingCounts setup = this.pageSetup;
        // The smaller of the height and width ratios is kept so the report fits both ways; e.g.
        // paper 842x595 with a 1684x1000 report gives 0.5 and 0.595, so 0.5 is used, and a
        // non-positive result falls back to 1.
        double rate = (double) document.getPageHeight() / setup.otherCount;
        double widthRate = (double) document.getPageWidth() / setup.count;
        if (rate > widthRate)
          rate = widthRate;
        if (rate <= 0.0D)
          rate = 1.0D;
        // The layout is regenerated only when the scale changes, and printRate is updated only
        // after setup succeeds, so a failed regeneration is attempted again on the next write.
        if (reportPrinter.printRate != rate) {
          ArbGlobal.addMes("RateGeneral: " + rate);
          reportPrinter.generateReport(rate);
          pageLayout.setup(reportPrinter.pageRows, this.cursor);
          reportPrinter.printRate = rate;
        }
        // Pages are numbered from 1 and all of them are drawn whatever pageRanges asks; finishPage
        // runs even when drawing throws, so every started page is closed.
        while (pageLayout.currentPage < pageLayout.pageCount) {
          pageLayout.currentPage++;
          ArbGlobal.addMes("printGeneral IndexPage: " + pageLayout.currentPage);
          PdfDocument.Page page = document.startPage(pageLayout.currentPage);
          try {
            pageLayout.renderPage(pageLayout.currentPage, new ReceiptPrinter(page.getCanvas()));
          } finally {
            document.finishPage(page);
          }
        }
      } catch (Exception e) {
        // A drawing error is reported to the framework as a failed write.
        ArbGlobal.addMes("Error: " + e.getMessage());
        callback.onWriteFailed(e.getMessage());
        return;
      }
      try {
        FileOutputStream output = new FileOutputStream(destination.getFileDescriptor());
        document.writeTo(output);
        // Since every page was written, ALL_PAGES is reported back.
        callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
      } catch (IOException e) {
        callback.onWriteFailed(null);
      }
    } finally {
      // The document and destination descriptor are closed on every path, including the early
      // return after a failed draw.
      document.close();
      if (destination != null)
        try {
          destination.close();
        } catch (IOException e) {
        }
      ArbGlobal.addMes("onWrite: Close");
    }
  }
}
