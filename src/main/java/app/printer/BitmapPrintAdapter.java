/*
 * Supplies the Android print framework with a one-page PDF holding one bitmap. onLayout keeps the
 * latest PrintAttributes in the attributes field and onWrite reads them to size the PDF page, so a
 * write relies on a layout having run first. The Context for the PDF comes from host.owner.
 */
package app.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.pdf.PdfDocument;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.pdf.PrintedPdfDocument;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;

// Prints a single bitmap, scaled and centered on one page
public final class BitmapPrintAdapter extends PrintDocumentAdapter {
    public final String docName;
    public final Bitmap bitmap;
    public final PrinterDiscovery host;
    /**
     * Set by each onLayout and read by onWrite; null until the first layout.
     */
    public PrintAttributes attributes;

    public BitmapPrintAdapter(PrinterDiscovery host, String docName, Bitmap bitmap) {
        this.host = host;
        this.docName = docName;
        this.bitmap = bitmap;
    }

    @Override
    public final void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes,
                         CancellationSignal cancellationSignal,
                         LayoutResultCallback layoutResultCallback, Bundle metadata) {
        attributes = newAttributes;
        PrintDocumentInfo info = new PrintDocumentInfo.Builder(docName)
                .setContentType(PrintDocumentInfo.CONTENT_TYPE_PHOTO)
                .setPageCount(1)
                .build();
        // Reports a changed layout whenever the new attributes differ from the old ones, which
        // lets the framework ask for a fresh write; the page count stays one whatever the bitmap.
        layoutResultCallback.onLayoutFinished(info, !newAttributes.equals(oldAttributes));
    }

    @Override
    public final void onWrite(PageRange[] pages, ParcelFileDescriptor destination,
                        CancellationSignal cancellationSignal, WriteResultCallback callback) {
        Bitmap bmp = bitmap;
        PrintedPdfDocument pdfDoc = new PrintedPdfDocument((Context) host.owner, attributes);
        try {
            PdfDocument.Page page = pdfDoc.startPage(1);
            RectF content = new RectF(page.getInfo().getContentRect());
            Matrix matrix = new Matrix();
            // Taking the larger ratio makes the bitmap cover the whole content area and crop the
            // overflow: a 1000x1000 bitmap in a 500x700 area gets max(0.5, 0.7) = 0.7, becomes
            // 700x700, and is shifted by (500 - 700) / 2 = -100, so 100 units are cut off each
            // side.
            float scale = Math.max(content.width() / bmp.getWidth(), content.height() / bmp.getHeight());
            matrix.postScale(scale, scale);
            matrix.postTranslate((content.width() - bmp.getWidth() * scale) / 2f,
                    (content.height() - bmp.getHeight() * scale) / 2f);
            page.getCanvas().drawBitmap(bmp, matrix, null);
            pdfDoc.finishPage(page);
            try {
                FileOutputStream out = new FileOutputStream(destination.getFileDescriptor());
                pdfDoc.writeTo(out);
                callback.onWriteFinished(new PageRange[] { PageRange.ALL_PAGES });
            } catch (IOException e) {
                Log.e("PrintHelperKitkat", "Error writing printed content", e);
                callback.onWriteFailed(null);
            }
        } finally {
            // Runs on success and on failure alike, releasing the PDF and the destination
            // descriptor; an error while closing the descriptor is ignored.
            pdfDoc.close();
            ParcelFileDescriptor fdToClose = destination;
            if (fdToClose != null) {
                try { fdToClose.close(); } catch (IOException ignored) { }
            }
        }
    }
}
