/*
 * Writes report pages into an Android PdfDocument kept under the app files folder, then shares or
 * opens the file. The main constructor creates the file, the output stream and the document;
 * addPage and addTablePage each start one page, draw it through a ReceiptPrinter on that page's
 * canvas and finish it, numbering pages from 1. save writes and closes the document and stream, so
 * it must be the last call. The fields are typed Object and cast back where they are used.
 */
package acc.db.accapp;

import android.graphics.pdf.PdfDocument;

import app.report.PageLayout;
import app.report.ReportItem;
import app.report.ReportPageRenderer;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbFile;
import arb.mhm.arbstandard.ArbGlobal;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public final class PdfReportWriter {

    /**
     * Owning activity, cast to BaseActivity2 in save.
     */
    public Object owner;
    public Object document;
    public Object outputStream;
    public Object file;
    public boolean openAfterSave;
    /**
     * Raised before each page is built, so the first page gets number 1.
     */
    public int pageNumber;

    public PdfReportWriter() {
        owner = "00000000-0000-0000-0000-000000000000";
        document = "";
        outputStream = "";
        file = "";
        openAfterSave = false;
        pageNumber = 0;
    }

    public PdfReportWriter(BaseActivity2 resources, String pathPart, String pdfFileName, boolean openAfterSave) {
        pageNumber = 0;
        try {
            this.openAfterSave = openAfterSave;
            // An empty file name falls back to the localized bill string before correctFileTitle;
            // a name Sales ends up as pathPart + documents/Sales.pdf under the files folder.
            if (pdfFileName.equals("")) pdfFileName = AppContext.getLang(R.string.bill);
            pdfFileName = ArbFile.correctFileTitle(pdfFileName);
            owner = resources;
            File folder = AccountUtils.getFilesDirectory(AppContext.context);
            String relativePath = pathPart + "documents" + File.separator + pdfFileName + ".pdf";
            file = new File(folder, relativePath);
            // Joined without a separator, so relativePath must begin with one through pathPart for
            // the path to match file.
            outputStream = new FileOutputStream(folder.getAbsolutePath() + relativePath);
            document = new PdfDocument();
        } catch (Exception err) {
            // A failure is logged under DB220, and fields assigned after the failing step stay
            // unset.
            ArbGlobal.addError("DB220", err);
        }
    }

    public void addPage(PageLayout pageLayout) {

        PdfDocument.Page pdfPage;
        PdfDocument.PageInfo pdfPageInfo;
        try {

            // The first argument sets the page width and the second the page height; pageNumber is
            // raised before create runs.
            pdfPageInfo = new PdfDocument.PageInfo.Builder(pageLayout.rowCount, pageLayout.colCount, ++pageNumber).create();
        } catch (Exception err) {
            ArbGlobal.addError("DB221", err);
            return;
        }
        PdfDocument pdfDocument = (PdfDocument) document;
        try {

            pdfPage = pdfDocument.startPage(pdfPageInfo);

            ReceiptPrinter renderer = new ReceiptPrinter(pdfPage.getCanvas());
            // renderPage draws pageLayout.currentPage onto the page canvas through the printer.
            pageLayout.renderPage(pageLayout.currentPage, renderer);
            pdfDocument.finishPage(pdfPage);
        } catch (Exception err) {
            ArbGlobal.addError("DB221", err);
            return;
        }
    }

    public void addTablePage(ReportPageRenderer renderer,
                             ReportItem[] satrItems,
                             ArbDbCursor cursor) {
        PdfDocument.Page pdfPage;
        PdfDocument.PageInfo pdfPageInfo;
        try {

            // measureHeight is called with the same items and cursor before the renderer's
            // rowCount and colCount are read for the page size.
            renderer.measureHeight(satrItems, cursor);

            pdfPageInfo = new PdfDocument.PageInfo.Builder(renderer.rowCount, renderer.colCount, ++pageNumber).create();
        } catch (Exception err) {
            ArbGlobal.addError("DB221", err);
            return;
        }
        PdfDocument pdfDocument = (PdfDocument) document;
        try {

            pdfPage = pdfDocument.startPage(pdfPageInfo);

            ReceiptPrinter receiptPrinter = new ReceiptPrinter(pdfPage.getCanvas());
            // render draws the items and cursor rows onto the page canvas.
            renderer.render(satrItems, cursor, receiptPrinter);

            pdfDocument.finishPage(pdfPage);
        } catch (Exception err) {
            ArbGlobal.addError("DB221", err);
            return;
        }
    }

    public void save() {

        // writeTo must come after the last finishPage; the document is closed before the stream is
        // flushed and closed.
        PdfDocument pdfDocument = (PdfDocument) document;
        OutputStream stream = (FileOutputStream) outputStream;
        try {
            pdfDocument.writeTo(stream);

            pdfDocument.close();
            stream.flush();
            stream.close();
        } catch (Exception err) {
            ArbGlobal.addError("DB222", err);
        }

        // Sharing runs even when writing failed, because the first catch only logs; openAfterSave
        // is passed through to shareFileOrWhatsapp.
        BaseActivity2 activity = (BaseActivity2) owner;
        try {
            AccountUtils.shareFileOrWhatsapp(activity,
                    (File) file,
                    "pdf",
                    openAfterSave);

        } catch (Exception err) {
            ArbGlobal.addError("DB222", err);
        }

    }
}
