/*
 * Works in three modes that share the four Object slots: it builds a dialog for moving one bill's
 * items into another, draws receipt cells onto a Canvas, and releases a Sunmi printer service
 * binding. In the dialog mode, the OK and Cancel buttons go to ViewClickHandler action 25, and
 * startTransfer shows a progress dialog and hands both bill GUIDs to a PosGuidCheckThread. In the
 * drawing mode, drawCell paints the background and border lines and splits the text on newlines.
 * It then calls drawWrappedText for each line, which wraps long text at spaces and draws each
 * piece with drawSingleLineText. Every method casts the slots to the types its own constructor
 * stored, so each method works only on an instance built the matching way.
 */
package acc.db.accapp;

import acc.db.acclib.TablesEdit;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;

import androidx.core.content.res.ResourcesCompat;

import app.printer.SunmiCallback;
import app.printer.SunmiPrinter;
import app.report.CurrencyUtil;

import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbText;

import com.sunmi.peripheral.printer.InnerPrinterException;
import com.sunmi.peripheral.printer.InnerPrinterManager;
import com.sunmi.peripheral.printer.SunmiPrinterService;

public final class ReceiptPrinter {
    // Shared slots: depending on the constructor they hold the dialog and its edits,
    // the canvas with its dash patterns, or the printer service binding.
    public Object owner;
    public Object dialog;
    public Object totalEdit;
    public Object guidEdit;
    public ReceiptPrinter(){
    }
    /**
     * Opens the transfer dialog: the first picker is preset to guidValue and the second is left
     * for choosing the target bill.
     */
    public ReceiptPrinter(PosTouchBase appContext,String guidValue){
        try {
            owner = appContext;
            if (dialog == null || !((AlignedDialog) dialog).isShowing()) {
                dialog =new AlignedDialog(appContext,R.layout.cashback_dlg,R.string.ReTransfer);
                ((AlignedDialog) dialog).applyAutoArabicLayout(true);
                TablesEdit billGuidEdit = ((AlignedDialog) dialog).findViewById(R.id.eReceiptBill);
                guidEdit = billGuidEdit;
                billGuidEdit.configureByPos(appContext);
                billGuidEdit.setGUID(guidValue);
                TablesEdit targetGuidEdit = ((AlignedDialog) dialog).findViewById(R.id.eReceiptTarget);
                totalEdit = targetGuidEdit;
                targetGuidEdit.configureByPos(appContext);
                Button saveButton = ((AlignedDialog) dialog).findViewById(R.id.btnOk);
                // The tags let the shared handler tell the buttons apart: 1 for OK and 0 for
                // Cancel.
                saveButton.setTag(1);
                saveButton.setOnClickListener(new ViewClickHandler(this, 25));
                Button cancelButton = ((AlignedDialog) dialog).findViewById(R.id.btnCancel);
                cancelButton.setTag(0);
                cancelButton.setOnClickListener(new ViewClickHandler(this, 25));
                ((AlignedDialog) dialog).setCanceledOnTouchOutside(false);
                ((AlignedDialog) dialog).show();
            }
        }catch (Exception ex){
            ArbGlobal.addError("Acc707",ex);
        }
    }
    /**
     * Wraps the bitmap in a new Canvas so that every later draw call paints into that bitmap; the
     * three arrays are the dash intervals for border patterns 3, 4 and 5.
     */
    public ReceiptPrinter(Bitmap bitmap) {
        guidEdit = new float[]{4.0F, 2.0F, 1.0F};
        totalEdit = new float[]{1.0F, 2.0F};
        owner = new float[]{10.0F, 2.0F, 2.0F, 2.0F};
        this.dialog=new Canvas(bitmap);
           }
    public ReceiptPrinter(Canvas canvas){
        guidEdit = new float[]{4.0F, 2.0F, 1.0F};
        totalEdit = new float[]{1.0F, 2.0F};
        owner = new float[]{10.0F, 2.0F, 2.0F, 2.0F};
        this.dialog=canvas;
    }

    // Moves all items of the source bill to the target bill and sends the emptied source bill to the recycle bin.
    public static void transferBill(ReceiptPrinter printer, String targetGUID, String sourceGUID, String notes) {
        AppContext.getDb().transactionBegin();
        try {
            ArbDbStatement itemsStatement = AppContext.getDb()
                    .compileStatement("update PosItems set ParentGUID = ? where ParentGUID = ?");
            itemsStatement.bindGuid(1, targetGUID);
            itemsStatement.bindGuid(2, sourceGUID);
            itemsStatement.executeUpdate();
            ArbDbStatement statement = AppContext.getDb()
                    .compileStatement(" update Pos set  TotalMats=0,  Total=0,  TotalFinal=0,  TotalNet=0,  Disc=0,  DiscCelsius=0,  Extra=0,  ExtraCelsius=0,  Tax=0,  TaxCelsius=0,  PayPoints=0,  PayCash=0,  PayBank=0,  StateBill = ?, IsRecycleBin= ?,  Notes = ?, DeviceSave = ?, ModifiedDate = ?, UserGUID = ?  where GUID = ? ");
            // The source bill keeps its row, with all totals zeroed, StateBill set to 2 and the
            // recycle-bin flag set, and it is stamped with this device, the current time and the
            // current user.
            statement.bindInt(1, 2);
            statement.bindBool(2, true);
            statement.bindStr(3, notes);
            statement.bindInt(4, AppContext.getDeviceSave());
            statement.bindDateTime(5, AppContext.getDateTimeNow());
            statement.bindGuid(6, AppContext.userGuid);
            statement.bindGuid(7, sourceGUID);
            statement.executeUpdate();
            AppContext.getDb().transactionSuccess();
        } catch (Exception ex) {
            AppContext.getDb().transactionRollback();
            ArbGlobal.addError("Acc1164", ex);
        }
    }

    /**
     * Expects totalEdit to hold the sales screen, owner the clicked View, guidEdit the amount
     * field and dialog the open AlignedDialog.
     */
    public static void printBillWithAmount(ReceiptPrinter printer) {
        try {
            PosSalesBase sales = (PosSalesBase) printer.totalEdit;
            View view = (View) printer.owner;
            double amount = ((ArbDBEditTotal) printer.guidEdit).getDouble();
            // The entered amount is stored as paidAmount before printingBill runs; the dialog is
            // dismissed only if printing does not throw.
            sales.paidAmount = amount;
            sales.printingBill(view);
            ((AlignedDialog) printer.dialog).dismiss();
        } catch (Exception ex) {
            ArbGlobal.addError("Acc638", ex);
        }
    }

    public static Bitmap loadResourceBitmap(int imagId) {
        Resources resources = AppContext.mainActivity.getResources();
        return BitmapFactory.decodeResource(resources, imagId);
    }

    /**
     * Turns a width and height into right and bottom edges, so (10, 20, 100, 30) gives the
     * rectangle 10,20 to 110,50.
     */
    public static Rect createRect(int left, int top, int width, int height) {
        return new Rect(left, top, left + width, top + height);
    }

    /**
     * Skips null or recycled bitmaps; with no source rectangle the whole bitmap is scaled to fill
     * dst.
     */
    public void drawBitmap2(Bitmap bitmap, Rect dst) {
        if (bitmap == null) return;
        if ((bitmap.isRecycled())) return;
        ((Canvas) dialog).drawBitmap(bitmap, null, dst, null);
    }

    public void drawCell(Rect rect, String text, int textColor, int backgroundColor, int strokeColor, int strokePattern,
                         int borderSides, int textAlignment, int verticalAlignment, int fontSize, boolean isBold, boolean isItalic, boolean isUnderlined,
                         boolean isStrikeThrough, boolean isBackgroundWhite,int strokeWidth) {
        // The background is painted only when isBackgroundWhite is false.
        if (!isBackgroundWhite) {
            Paint paint = new Paint();
            paint.setColor(backgroundColor);
            ((Canvas) dialog).drawRect(rect, paint);
        }
        // Pattern 1 means no border; 3, 4 and 5 are dashed, anything else is solid.
        if (strokePattern != 1) {
            Paint paint = new Paint();
            paint.setColor(strokeColor);
            paint.setStrokeWidth(strokeWidth);
            if (strokePattern == 5) {
                paint.setStyle(Paint.Style.STROKE);
                DashPathEffect effect = new DashPathEffect((float[]) owner, 0);
                paint.setPathEffect(effect);
            } else if (strokePattern == 3) {
                paint.setStyle(Paint.Style.STROKE);
                DashPathEffect effect = new DashPathEffect((float[]) guidEdit, 0);
                paint.setPathEffect(effect);
            } else if (strokePattern == 4) {
                paint.setStyle(Paint.Style.STROKE);
                DashPathEffect effect = new DashPathEffect((float[]) totalEdit, 0);
                paint.setPathEffect(effect);
            } else paint.setStyle(Paint.Style.FILL);
            // The four checks on borderSides each switch one side of the rectangle on or off.
            boolean isTop = CurrencyUtil.isPluralForm(borderSides);
            boolean isBottom = CurrencyUtil.isThreeDigitGroup(borderSides);
            boolean isLeft = CurrencyUtil.isFeminineForm(borderSides);
            boolean isRight =CurrencyUtil.isDualForm(borderSides);
            if (isTop) {
                float left = rect.left;
                float right = rect.right;
                float top = rect.top;
                float bottom = rect.top;
                ((Canvas) dialog).drawLine(left, top, right, bottom, paint);
            }
            if (isBottom) {
                float left = rect.left;
                float right = rect.right;
                float top = rect.bottom;
                float bottom = rect.bottom;
                ((Canvas) dialog).drawLine(left, top, right, bottom, paint);
            }

            if (isLeft) {
                float left = rect.left;
                float right = rect.left;
                float top = rect.top;
                float bottom = rect.bottom;
                ((Canvas) dialog).drawLine(left, top, right, bottom, paint);
            }
            if (isRight) {
                float left = rect.right;
                float right = rect.right;
                float top = rect.top;
                float bottom = rect.bottom;
                ((Canvas) dialog).drawLine(left, top, right, bottom, paint);
            }
        }
        // An empty string stops here, after the background and border are drawn; a null text would
        // throw before the try block.
        if (text.equals("")) return;
        Paint paint = new Paint();
        Typeface tf = Typeface.DEFAULT;
        if (SettingsStore.indexPrintFont==1) tf = ResourcesCompat.getFont(AppContext.mainActivity, R.font.amiri);
        else if (SettingsStore.indexPrintFont==2) tf = ResourcesCompat.getFont(AppContext.mainActivity, R.font.cairo);
        else if (SettingsStore.indexPrintFont==3) tf = ResourcesCompat.getFont(AppContext.mainActivity, R.font.doppio);
        else if (SettingsStore.indexPrintFont==4) tf = ResourcesCompat.getFont(AppContext.mainActivity,R.font.janna);
        // The style is applied on top of the chosen print font, and the bold, italic or
        // bold-italic variant is built from that face.
        if (isBold && isItalic) tf = Typeface.create(tf, Typeface.BOLD_ITALIC);
        else if (isBold) tf = Typeface.create(tf, Typeface.BOLD);
        else if (isItalic) tf = Typeface.create(tf, Typeface.ITALIC);
        paint.setTypeface(tf);
        paint.setTextSize(fontSize);
        paint.setColor(textColor);
        // Alignment 1 is left, 3 is right, and any other value is centre; drawSingleLineText uses
        // the same codes for its x position.
        paint.setTextAlign(textAlignment == 1 ? Paint.Align.LEFT : textAlignment == 3 ? Paint.Align.RIGHT : Paint.Align.CENTER);
        try {
            Rect bounds = new Rect();
            paint.getTextBounds(text, 0, text.length(), bounds);
            if (text.contains("\n") ) {
                String[] lines = ArbText.getArray(text, "\n");
                // Each line gets the larger of an equal share of the cell and the measured text
                // height; a 90-pixel cell with 3 lines and text 20 high gives 30 pixels each.
                int recH = rect.height() / lines.length;
                int h = recH < bounds.height() ? bounds.height() : recH;
                int t = rect.top;
                for (int n = 0; n < lines.length; n++) {
                    Rect lineRect = new Rect();
                    lineRect.left = rect.left;
                    lineRect.right = rect.right;
                    lineRect.top = t;
                    t += h;
                    lineRect.bottom = t;
                    drawWrappedText(lineRect, paint, textAlignment, verticalAlignment, lines[n], isUnderlined, isStrikeThrough);
                    // Stops before a line that would pass the cell bottom: with top 0, bottom 90
                    // and h 30, all three lines draw, and the check after the third (120 > 90)
                    // ends the loop.
                    if (t + h > rect.bottom) return;
                }
            } else {
                drawWrappedText(rect, paint, textAlignment, verticalAlignment, text, isUnderlined, isStrikeThrough);
            }

        } catch (Exception ex) {
            ArbGlobal.addError("DB000", ex);
        }
    }
    /**
     * Takes the bill and target GUIDs from the two pickers and shows a progress dialog that cannot
     * be cancelled, then leaves the transfer to a background thread with action 3.
     */
    public void startTransfer() {
        TablesEdit billEdit = (TablesEdit) guidEdit;
        String billGUID = billEdit.getGUID();
        String targetGUID = ((TablesEdit) totalEdit).getGUID();
        String title = AppContext.getLang(R.string.ReTransfer) +
                ": " + billEdit.getText();
        String msg = AppContext.getLang(R.string.msg_SplittingBill);
        ProgressDialog progressDialog = ProgressDialog.show((PosTouchBase) owner, "", msg, true);
        new PosGuidCheckThread(this,billGUID, targetGUID, title, progressDialog,3).start();
    }
    public void closePrinter() {
        ArbGlobal.addMes("printerClose" );
        try {
            // Expects dialog to hold the bound service, guidEdit the Context, owner the
            // SunmiCallback and totalEdit the SunmiPrinter; only InnerPrinterException is caught
            // here, and any other exception reaches the caller.
            if ((SunmiPrinterService) dialog != null) {
                InnerPrinterManager.getInstance().unBindService((Context) guidEdit, (SunmiCallback) owner);
                // Clearing the service and the portOpen flag makes a second call skip the unbind.
                dialog = null;
                ((SunmiPrinter) totalEdit).portOpen=false;
                ArbGlobal.addMes("printerClose01" );
            }
        } catch (InnerPrinterException e) {
            e.printStackTrace();
        }
    }
    public void drawSingleLineText(Rect rect, Paint textPaint, int textAlignment, int verticalAlignment, String text, boolean isUnderlined, boolean isStrikeThrough) {

        if (text.length() == 0) return;
        Rect bounds = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), bounds);
        String shownText = text;
        // Shrink the font or cut characters until the text fits the cell width.
        while (bounds.width() > rect.width() && shownText.length() > 0 && textPaint.getTextSize() > 2) {
            if (SettingsStore.isSyncEnabled) {
                float textSize = (float) (textPaint.getTextSize() - 0.1);
                textPaint.setTextSize(textSize);
                ArbGlobal.addMes("size: " + textSize);
                bounds = new Rect();
            } else {
                shownText = shownText.substring(0, shownText.length() - 1);
                bounds = new Rect();
            }
            textPaint.getTextBounds(shownText, 0, shownText.length(), bounds);
        }
        int y;
        // Vertical 1 puts the baseline one text height below the top, 3 puts it half a text height
        // above the bottom, and any other value centres the text.
        if (verticalAlignment == 1) y = rect.top + bounds.height();
        else if (verticalAlignment == 3) y = rect.top + rect.height() - (bounds.height() / 2);
        else y = rect.top + rect.height() / 2 + (bounds.height() / 2);
        // Left and right alignment keep a 5-pixel inset from the cell edge.
        float x = textAlignment == 1 ? rect.left + 5 : textAlignment == 3 ? rect.right - 5 : rect.left + rect.width() / 2;
        ((Canvas) dialog).drawText(shownText, x, y, textPaint);

        if (isStrikeThrough || isUnderlined) {
            // The stroke width and style set here stay on the passed Paint for later calls.
            textPaint.setStrokeWidth(1);
            textPaint.setStyle(Paint.Style.FILL);
            int left = rect.left;
            int right = rect.right;
            int t = rect.top;
            int center = rect.height() / 2 + t;
            if (bounds.width() < rect.width()) {
                // The line is shortened to the text width: with cell 200 and text 120, sx is 40,
                // so a left-aligned line covers the first 120 pixels and a centred line runs from
                // left+40 to right-40.
                int sx = (rect.width() - bounds.width()) / 2;
                if (textAlignment == 1) {
                    right -= sx * 2;
                } else if (textAlignment == 3) {
                    left += sx * 2;
                } else {
                    left += sx;
                    right -= sx;
                }
            }
            if (isStrikeThrough)
                ((Canvas) dialog).drawLine(left,  center, right, center, textPaint);
            if (isUnderlined)
                ((Canvas) dialog).drawLine(left, 1 + center + (bounds.height() / 2), right, 1 + center + (bounds.height() / 2), textPaint);
        }
    }
    public void drawWrappedText(Rect rect, Paint textPaint, int textAlignment, int verticalAlignment, String text, boolean isUnderlined, boolean isStrikeThrough) {
        Rect bounds = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), bounds);
        // Wrapping happens only when the text is too wide, the cell is at least two text heights
        // tall and the text has a space; otherwise the text goes to drawSingleLineText to be
        // shrunk or cut.
        if (bounds.width() > rect.width() && bounds.height() * 2 <= rect.height() && text.contains(" ")) {
            String[] words = ArbText.getArray(text, " ");
            // The line height is the larger of an equal share per word and the text height; a
            // 60-pixel cell with 3 words and text 15 high gives 20 per line.
            int recH = rect.height() / words.length;
            int h = recH < bounds.height() ? bounds.height() : recH;
            int t = rect.top;
            for (int n = 0; n < words.length; n++) {
                String line = words[n];
                // Join following words while the line still fits the width.
                while (n < words.length - 1) {
                    String joined = TextBuilder.newBuilder2(line, " ").append(words[n + 1]).toString();
                    Rect joinedBounds = new Rect();
                    textPaint.getTextBounds(joined, 0, joined.length(), joinedBounds);
                    // Words are joined greedily, and a joined line must be strictly narrower than
                    // the cell to be kept; a single word wider than the cell still gets its own
                    // line and is shrunk or cut later.
                    if (joinedBounds.width() >= rect.width()) break;
                    line = joined;
                    n++;
                }
                Rect lineRect = new Rect();
                lineRect.left = rect.left;
                lineRect.right = rect.right;
                lineRect.top = t;
                t += h;
                lineRect.bottom = t;
                drawSingleLineText(lineRect, textPaint, textAlignment, verticalAlignment, line, isUnderlined, isStrikeThrough);
                // Stops once the next line would pass the cell bottom, so any words left over are
                // not drawn.
                if (t + h > rect.bottom) return;
            }
        } else {
            drawSingleLineText(rect, textPaint, textAlignment, verticalAlignment, text, isUnderlined, isStrikeThrough);
        }
    }
}
