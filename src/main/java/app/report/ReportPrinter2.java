/*
 * Turns report items into drawing calls on a ReceiptPrinter. drawField takes its value from the
 * cursor's current row through fetchFieldValue, and drawStaticField uses the item's own text. Both
 * pick a barcode, a QR code, a stored image or a text cell by dataType, and for printType 3, 4 or
 * 6 they also record the cell in textGrid or cellGrid. Static helpers encode codes with ZXing,
 * apply key=value style strings to items and expand tags. cursor must be set before drawing, and a
 * subclass supplies resolvePrintField for expandPlaceholders.
 */
package app.report;

import acc.db.accapp.AccountUtils;
import acc.db.accapp.AppContext;
import acc.db.accapp.LicenseHelper;
import acc.db.accapp.ReceiptPrinter;
import acc.db.accapp.SettingsStore;
import acc.db.accapp.TextBuilder;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbCalculator;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbImage;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.util.EnumMap;
import java.util.Map;
import com.taldavik.admin.R;

public abstract class ReportPrinter2    {
    /**
     * 3 and 6 record cell text into textGrid, and 4 records CellInfo into cellGrid; both grids are
     * indexed by rect.left and rect.top.
     */
    public int printType;
    public int pageCount;
    public int currentPage;
    public String fieldNameValue;
    /**
     * Cursor column that holds the currency name for amounts in words; an empty value turns that
     * feature off.
     */
    public String currencyField;
    public ArbCalculator calculator;
    public ArbDbCursor cursor;
    public CellInfo[][] cellGrid;
    public String[][] textGrid;
    /**
     * Chooses localize over localizeApp for dataType 16 and changes the language flag in
     * formatAmountInWords.
     */
    public boolean arabicMode;

    /**
     * Expects lowercase names, as applyStyleAttribute supplies; any name that is not listed falls
     * back to white.
     */
    public static int parseColor (String colorName) {
        if (colorName.equals("white")) {
            return Color.WHITE;
        } else if (colorName.equals("red")) {
            return Color.RED;
        } else if (colorName.equals("blue")) {
            return Color.BLUE;
        } else if (colorName.equals("green")) {
            return Color.GREEN;
        } else if (colorName.equals("slategray")) {
            return -9404272;
        } else if (colorName.equals("gainsboro")) {
            return -2302756;
        } else {
            return Color.WHITE;
        }
    }

    /**
     * Draws an image only for values that pass isValueGUID and are not the all-zero GUID. The
     * bitmap is freed right after drawing, and load errors are logged under DB465 rather than
     * thrown.
     */
    public static void drawGuidImage(ReceiptPrinter printer, Rect rect, String imageId) {
        if (ArbSQLGlobal.isValueGUID(imageId) && !imageId.equals("00000000-0000-0000-0000-000000000000")) {
            try {
                Bitmap bmp = AccountUtils.loadImage(imageId, true);
                if (bmp != null) {
                    printer.drawBitmap2(bmp, rect);
                    ArbImage.freeBitmap(bmp);
                }
            } catch (Exception ex) {
                ArbGlobal.addError("DB465", ex);
            }
        }
    }

    /**
     * Returns false when no barcode could be made, so that callers can fall back to drawing the
     * value as text.
     */
    public static boolean drawBarcode(ReceiptPrinter printer, Rect rect, String fieldValue) {
        Bitmap bmp = encodeCode128(rect.width(), rect.height(), fieldValue);
        if (bmp != null) {
            printer.drawBitmap2(bmp, rect);
            ArbImage.freeBitmap(bmp);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns null for empty input, a null matrix or any encoder exception (logged under DB000).
     * Otherwise it builds a black-on-white ARGB bitmap whose size comes from the encoded matrix.
     */
    public static Bitmap encodeCode128(int width, int height, String source) {
        try {
            if (source.equals("")) {
                return null;
            }

            MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
            BitMatrix bitMatrix = multiFormatWriter.encode(source, BarcodeFormat.CODE_128, width, height, null);

            if (bitMatrix == null) {
                return null;
            }

            int w = bitMatrix.getWidth();
            int h = bitMatrix.getHeight();
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) {
                int offset = y * w;
                for (int x = 0; x < w; x++) {
                    pixels[offset + x] = bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
            return bitmap;
        } catch (Exception ex) {
            ArbGlobal.addError("DB000",ex);
        }
        return null;
    }

    /**
     * Draws a square code of the given size with a zero quiet-zone margin, so the code fills the
     * rectangle. An empty text gives null, and an expired trial returns a fixed drawable instead
     * of encoding.
     */
    public static Bitmap encodeQrCode(int size, String text) {
        try {
            if (text.equals("")) {
                return null;
            }

            if (LicenseHelper.isTrialExpired()) {
                return ArbImage.getDrawable(AppContext.context, R.drawable.qr_trial);
            }

            Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
            hints.put(EncodeHintType.MARGIN, 0);
            MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
            BitMatrix bitMatrix = multiFormatWriter.encode(text, BarcodeFormat.QR_CODE, size,size,hints);
            int width = bitMatrix.getWidth();
            int height = bitMatrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                int offset = y * width;
                for (int x = 0; x < width; x++) {
                    pixels[offset + x] = bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }

            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (Exception ex) {
            ArbGlobal.addError("DB000",ex);
        }
        return null;
    }

    /**
     * Parses one "key=value" attribute, ignoring case, surrounding spaces and non-breaking spaces;
     * for example "Font = Bold" sets bold. Input with no '=' or with an empty key is ignored, and
     * unknown keys or values change nothing.
     */
    public static void applyStyleAttribute(ReportItem item, String attr) {
        int idx = attr.indexOf("=");
        if (idx <= 0) {
            return;
        }

        String key = attr.substring(0, idx).toLowerCase().trim().toLowerCase().replace("\u00A0", "");
        String value = attr.substring(idx + 1, attr.length()).toLowerCase().trim().toLowerCase().replace("\u00A0", "");
        if (key.equals("font")) {
            if (value.equals("bold")) {
                item.bold = true;
                ArbGlobal.addMes("IsFontBold: " + item.fieldName);
            }

            if (value.equals("underline")) {
                item.underline = true;
            }

            if (value.equals("strikeout")) {
                item.strikeout = true;
            }

            if (value.equals("italic")) {
                item.italic = true;
            }

            if (value.equals("regular")) {
                item.regular = true;
            }
        }

        if (key.equals("visible")) {
            if (value.equals("false")) {
                item.visibility = 1;
            }
        }

        // Keeps the current style unless the value matches, ignoring case, the name of one of the
        // listed border styles.
        if (key.equals("borderstyle")) {
            int style = item.borderStyle;
            int[] borderStyles = TextBuilder.enumValues(15);

            for (int i = 0; i < borderStyles.length; i++) {
                if (ReportPrinter.borderStyleName(borderStyles[i]).equalsIgnoreCase(value)) {
                    style = borderStyles[i];
                    break;
                }
            }

            item.borderStyle = style;
        }

        if (key.equals("backcolor")) {
            item.transparent = false;
            item.backColor = parseColor(value);
        }

        int size;
        if (key.equals("fontsize")) {
            // A value that cannot be parsed gives font size 10.
            size = ArbConvert.StrToInt(value, 10);
            item.fontSize = size;
        }

        if (key.equals("textcolor")) {
            item.textColor = parseColor(value);
        }
    }

    /**
     * Copies the text, drops every <tag> and replaces <fieldname> (any case) with the quoted field
     * name; for example "SUM(<FieldName>)" with Qty gives "SUM('Qty')". Any exception is logged
     * under DB463 and gives an empty string.
     */
    public static String replaceFieldTags(final String text, String fieldName) {
        String txt = text;
        String output = "";

        try {
            while(txt.contains("<") && txt.indexOf(">") > 0) {
                int pos = txt.indexOf("<");
                String tag;
                if (pos > 0) {
                    tag = txt.substring(0, pos);
                    output = output + tag;
                }

                String rest = txt.substring(pos + 1, txt.length());
                pos = rest.indexOf(">");
                tag = rest.substring(0, pos);
                txt = rest.substring(pos + 1, rest.length());
                tag = tag.toLowerCase();
                if (tag.equals("fieldname")) {
                    output = output + "'" + fieldName + "'";
                }
            }

            output = output + txt;
            return output;
        } catch (Exception ex) {
            ArbGlobal.addError("DB463",ex);
            return "";
        }
    }

    /**
     * An image column is drawn directly and the method returns. Any other found field is formatted
     * and recorded in the grid before the dataType checks, so barcode values are still captured as
     * text. A missing field is logged, and its cell is drawn with an empty value. Errors are
     * logged under DB475.
     */
    public final void drawField(ReceiptPrinter printer, Rect rect, ReportItem item) {
        try {
            Bitmap bmp;
            int drawn;
            String value = "";
            String fieldName = this.cursor.isFieldFound(item.fieldName) ? "" : " Not Found";
            if (fieldName.equals("")) {
                if (this.cursor.getFieldType(item.fieldName) == ArbSQLClass.TypeField.Image) {
                    if (this.cursor.isFieldFound(item.fieldName)) {
                        bmp = this.cursor.getBitmap(item.fieldName);
                    } else {
                        bmp = null;
                        ArbGlobal.addMes("Not Found Report = " + item.fieldName);
                    }

                    printer.drawBitmap2(bmp, rect);
                    return;
                }

                fieldName = item.fieldName;
                // item.wordWrap is passed as the third argument, which fetchFieldValue hands to
                // the number formatters.
                value = this.fetchFieldValue(item.dataType, fieldName, item.wordWrap);

                switch(this.printType) {
                    case 3:
                    case 6:
                        this.textGrid[rect.left][rect.top] = value;
                        break;
                    case 4:
                        this.cellGrid[rect.left][rect.top] = new CellInfo(item, rect);
                        break;
                } // end of switch
            } else {
                fieldName = "Not Found Report = " + item.fieldName;
                ArbGlobal.addMes(fieldName);
            }

            // 17 barcode, 18 QR code, 19 stored image
            if (item.dataType == 17) {
                if (drawBarcode(printer, rect, value)) {
                    return;
                }
            } else if (item.dataType == 18) {
                bmp = encodeQrCode(rect.width(),value);
                drawn = 0;

                if (bmp != null) {
                    printer.drawBitmap2(bmp, rect);
                    ArbImage.freeBitmap(bmp);
                    drawn = 1;
                }

                if (drawn != 0) {
                    return;
                }
            } else {
                if (item.dataType == 19) {
                    drawGuidImage(printer, rect, value);
                    return;
                }

                // A field named FormBarcode is drawn as a barcode even without dataType 17, and
                // falls back to text if encoding fails.
                if (item.fieldName.equals("FormBarcode") && drawBarcode(printer, rect, value)) {
                    return;
                }
            }

            printer.drawCell(rect, value, item.textColor, item.backColor, item.borderColor, item.borderWidth, item.borderStyle, item.horizontalAlign, item.verticalAlign, item.fontSize, item.bold, item.italic, item.underline, item.strikeout, item.transparent, item.lineWidth);
        } catch (Exception ex) {
            ArbGlobal.addError("DB475",ex);
        }

    }

    /**
     * Records the raw item.text in the grid before any conversion, then converts it by dataType
     * and draws it. For 17 and 18, a failed encoding falls through to drawing the text.
     */
    public final void drawStaticField(ReceiptPrinter printer, Rect rect, ReportItem item) {
        switch(this.printType) {
            case 3:
            case 6:
                this.textGrid[rect.left][rect.top] = item.text;
                break;
            case 4:
                this.cellGrid[rect.left][rect.top] = new CellInfo(item, rect);
                break;
        }
        String text = item.text;

        if (item.dataType == 16) {
            if (this.arabicMode) {
                text = LangStrings.localize(text);
            } else {
                text = LangStrings.localizeApp(text);
            }
        } else if (item.dataType == 13) {
            // Static text is parsed as a number, so the item's text is expected to hold the
            // amount.
            double amount = ArbConvert.StrToDouble(text);
            text = this.formatAmountInWords(amount, false);
        } else if (item.dataType == 14) {
            double amount = ArbConvert.StrToDouble(text);
            text = this.formatAmountInWords(amount, true);
        } else if (item.dataType == 2 || item.dataType == 3) {
            if (SettingsStore.addPrefix) {
                text = "F" + text;
            }
        } else if (item.dataType == 17) {
            if (drawBarcode(printer, rect, text)) {
                return;
            }
        } else if (item.dataType == 18) {
            Bitmap qrBitmap = encodeQrCode(rect.width(), text);
            if (qrBitmap != null) {
                printer.drawBitmap2(qrBitmap, rect);
                ArbImage.freeBitmap(qrBitmap);
                return;
            }
        } else if (item.dataType == 19) {
            drawGuidImage(printer, rect, text);
            return;
        }

        printer.drawCell(rect, text, item.textColor, item.backColor, item.borderColor, item.borderWidth, item.borderStyle, item.horizontalAlign, item.verticalAlign, item.fontSize, item.bold, item.italic, item.underline, item.strikeout, item.transparent, item.lineWidth);
    }

    /**
     * Formats a column of the current row by its type. Dates use dataType 12 for date and time, 11
     * for time and anything else for the date, with '-' turned into '/'. Doubles use 6 for price,
     * 13 or 14 for words and anything else for digits. Strings with 16 are localized, and 2 or 3
     * add the "F" prefix whatever the column type. A missing field or an error gives an empty
     * string, and errors are logged under DB472.
     */
    public final String fetchFieldValue(int dataType, String fieldName, boolean isBold) {
        String result = "";

        try {
            if (!this.cursor.isFieldFound(fieldName)) {
                ArbGlobal.addMes(fieldName + " Not Found");
                return "";
            }

            result = this.cursor.getStr(fieldName);
            ArbSQLClass.TypeField fieldType = this.cursor.getFieldType(fieldName);

            if (fieldType == ArbSQLClass.TypeField.DateTime) {
                if (dataType == 12) {
                    result = AccountUtils.truncateToDateTime(result).replace("-", "/");
                } else if (dataType == 11) {
                    result = AccountUtils.extractTime(result).replace("-", "/");
                } else {
                    result = AccountUtils.truncateToDate(result).replace("-", "/");
                }
            } else if (fieldType == ArbSQLClass.TypeField.Double) {
                double amount = this.cursor.getDouble(fieldName);

                if (dataType == 6) {
                    result = AccountUtils.formatPrice(amount, isBold);
                } else if (dataType == 13) {
                    result = this.formatAmountInWords(amount, false);
                } else if (dataType == 14) {
                    result = this.formatAmountInWords(amount, true);
                } else {
                    result = AccountUtils.formatAmountDigits(amount, isBold);
                }
            } else if (fieldType == ArbSQLClass.TypeField.String && dataType == 16) {
                if (this.arabicMode) {
                    result = LangStrings.localize(result);
                } else {
                    result = LangStrings.localizeApp(result);
                }
            }

            if ((dataType == 2 || dataType == 3) && SettingsStore.addPrefix) {
                result = "F" + result;
            }

            return result;
        } catch (Exception ex) {
            ArbGlobal.addError("DB472", ex, fieldName);
        }

        return "";
    }

    /**
     * Reads the currency name from the current row and rounds the amount through
     * formatAmountDigits, so the words match the printed digits. For example, with arabicMode on,
     * useHundreds off and defaultIndex 1, arabicFlag is true and currencyIndex starts true, then
     * flips to false.
     */
    public final String formatAmountInWords(double amount, boolean useHundreds) {
        if (this.currencyField.equals("")) {
            return "";
        } else {
            try {
                boolean arabicFlag = this.arabicMode;
                if (useHundreds) {
                    arabicFlag = !arabicFlag;
                }

                String currencyName = this.cursor.getStr(this.currencyField);
                int idx = SettingsStore.defaultIndex;
                amount = ArbConvert.StrToDouble(AccountUtils.formatAmountDigits(amount, false));
                boolean currencyIndex = true;
                if (idx != 1) {
                    currencyIndex = false;
                }

                if (arabicFlag) {
                    currencyIndex = !currencyIndex;
                }

                currencyName = CurrencyUtil.currencyToWords(currencyName, amount, currencyIndex);
                return currencyName;
            } catch (Exception ex) {
                ArbGlobal.addError("DB000",ex);
                return "";
            }
        }
    }

    /**
     * Copies the text and replaces each [key]: "[/Name]" with resolvePrintField, "[\FieldName]"
     * with the quoted field name, and a plain key with that column's value. Results that come out
     * empty become '' and "[]" is dropped. For example, "[Name] is [\FieldName]" with an empty
     * Name column and Qty gives "'' is 'Qty'". Errors are logged under DB476 and give an empty
     * string.
     */
    public final String expandPlaceholders(final String text, String fieldName, boolean useHundreds) {
        String txt = text;
        String output = "";

        try {
            while(txt.contains("[") && txt.indexOf("]") > 0) {
                int pos = txt.indexOf("[");
                String segment;
                if (pos > 0) {
                    segment = txt.substring(0, pos);
                    output = output + segment;
                }

                segment = txt.substring(pos + 1, txt.length());
                pos = segment.indexOf("]");
                String key = segment.substring(0, pos);
                txt = segment.substring(pos + 1, segment.length());
                if (!key.equals("")) {
                    String value;
                    pos = key.indexOf("/");
                    if (pos == 0) {
                        // "/Name" resolves a PrintField by its name
                        String keyName = key.substring(1, key.length());
                        PrintField[] fieldTypes = PrintField.values();
                        PrintField printField = PrintField.None;

                        for (int index = 0; index < fieldTypes.length; index++) {
                            if (fieldTypes[index].name().equals(keyName)) {
                                printField = fieldTypes[index];
                                break;
                            }
                        }

                        // A name that is not found, or None itself, resolves to empty, which then
                        // becomes ''.
                        value = printField != PrintField.None
                                ? this.resolvePrintField(printField, "")
                                : "";
                        if (value.equals("")) {
                            value = "''";
                        }
                    } else {
                        pos = key.indexOf("\\");
                        if (pos == 0) {
                            String keyName = key.substring(1, key.length());
                            // Only \FieldName is recognised, and any other backslash key becomes
                            // ''.
                            value = keyName.equals("FieldName")
                                    ? "'" + fieldName + "'"
                                    : "";
                            if (value.equals("")) {
                                value = "''";
                            }
                        } else {
                            value = this.fetchFieldValue(1, key, useHundreds);
                            // Only string columns get '' for an empty value; an empty result from
                            // a column of any other type adds nothing.
                            if (value.equals("") && this.cursor.getFieldType(key) == ArbSQLClass.TypeField.String) {
                                value = "''";
                            }
                        }
                    }

                    output = output + value;
                }
            }

            output = output + txt;
            return output;
        } catch (Exception ex) {
            ArbGlobal.addError("DB476", ex, text);
        }
        return "";
    }

    /**
     * Supplies the text for a named print field; expandPlaceholders always passes an empty
     * textData.
     */
    public abstract String resolvePrintField(PrintField printField, String textData);
}
