/*
 * Loads a report layout from a text file into a fixed array of ReportItem slots, reshapes that
 * layout before drawing, and turns a rendered bitmap into ESC/POS raster bytes for a receipt
 * printer. loadReport marks every slot free, meaning visibility 1, and then passes each line to
 * parseLine, which fills one slot per Index line. fixNumberFields, shrinkPageItems and layoutItems
 * then edit the same array in place; layoutItems scales every used slot, so each call scales them
 * again. On the image side, toEscPosBytes and toAlignedEscPosBytes run toGrayscale, then
 * thresholdByMean or ditherFloydSteinberg, then packMonochromeBits, and cut the result into 24-row
 * strips. The instance field alignment is written both by parseLine and by the two conversion
 * methods.
 */
package app.report;

import acc.db.accapp.AccountUtils;
import acc.db.accapp.AppContext;
import acc.db.accapp.LicenseHelper;
import acc.db.accapp.SettingsStore;
import acc.db.accapp.AppConstants;
import acc.db.accapp.TextBuilder;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import com.taldavik.admin.R;

public final class ReportPrinter {
    /**
     * Shared by two paths: parseLine stores a report's VersionCode here, and each image conversion
     * stores its alignment argument here. Whichever ran last decides the value.
     */
    public int alignment = 1;

    /**
     * Turns a gray bitmap into pure black and white, cutting at the image's own average brightness
     * rather than a fixed level. Only the red channel is read, so the input must already be gray,
     * as toGrayscale makes it.
     */
    public static Bitmap thresholdByMean(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int count = w * h;
        int[] pixels = new int[count];
         bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        double sum = 0;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int idx = y * w + x;
                int r = (pixels[idx] & 0x00FF0000) >> 16; // grayscale, so R=G=B
                sum += r;
            }
        }
        // The cast rounds the average down, e.g. a sum of 1000 over 3 pixels gives 333.
        int mean = (int) (sum / count);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int idx = y * w + x;
                int r = (pixels[idx] & 0x00FF0000) >> 16;
                // Pixels at or above the mean become white, so a pixel exactly at the average is
                // white; for example, with mean 120, a pixel of 119 turns black and one of 120
                // turns white.
                int bw = r >= mean ? 255 : 0;
                pixels[idx] = 0xFF000000 | (bw << 16) | (bw << 8) | bw;
            }
        }
         // The output is a new RGB_565 bitmap; the input bitmap is only read.
         Bitmap result=Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        result .setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    /**
     * Makes a black-and-white bitmap from a gray one, spreading each pixel's rounding error onto
     * pixels not yet visited so that mid-tones become dot patterns. It uses a fixed cut at 128
     * instead of the image mean.
     */
    public static Bitmap ditherFloydSteinberg(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);

        // Works on an int copy of the red channel, because the pushed-on errors can take values
        // below 0 or above 255, which a pixel could not hold.
        int[] gray = new int[w * h];
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++) {
                int idx = y * w + x;
                gray[idx] = (pixels[idx] & 0x00FF0000) >> 16;
            }

        // Left to right, top to bottom: error only ever moves right, down, or down-right, so each
        // pixel already holds every share sent to it when it is reached.
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int idx = y * w + x;
                int oldPixel = gray[idx];
                // Example: a value of 100 becomes black with error 100; one of 200 becomes white
                // with error -55.
                int newPixel = oldPixel >= 128 ? 255 : 0;
                int err = oldPixel - newPixel;

                // نقطه سیاه/سفید
                pixels[idx] = newPixel == 255 ? 0xFFFFFFFF : 0xFF000000;

                // توزیع خطا
                if (x < w - 1 && y < h - 1) {
                    // For an inner pixel, 3/8 of the error goes right, 3/8 goes down and 1/4 goes
                    // down-right. An error of 100 gives 37, 37 and 25, with integer division
                    // dropping the remainder.
                    gray[idx + 1] += err * 3 / 8;
                    gray[(y + 1) * w + x] += err * 3 / 8;
                    gray[(y + 1) * w + x + 1] += err / 4;
                } else if (x == w - 1 && y < h - 1) {
                    // In the last column, only the pixel below takes a share, since there is
                    // nothing to the right.
                    gray[(y + 1) * w + x] += err * 3 / 8;
                } else if (x < w - 1 && y == h - 1) {
                    // In the last row, only the pixel to the right takes a share. The bottom-right
                    // pixel passes nothing on.
                    gray[idx + 1] += err / 4;
                }
            }
        }
        // The result is an RGB_565 bitmap holding only 0xFF000000 and 0xFFFFFFFF pixels.
        Bitmap result=Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    /**
     * Reads the value of name="value" from one report line. Example: getAttribute("<Index3
     * Left=\"10\" Top=\"5\">", "Left") returns "10". The key is found by plain text search, so its
     * first place in the line wins. A missing key, or a value with no closing quote, gives "".
     */
    public static String getAttribute(String line, String inside) {
        line = line.trim();
        // The search includes the equals sign and the opening quote, so a value that merely
        // contains the key's text does not match.
        int strind = line.indexOf(inside + "=\"");
        if (strind >= 0)
            line = line.substring(strind + (inside + "=\"").length());
        else
            return "";
        // The value runs to the next double quote; quotes inside a value are not handled.
        strind = line.indexOf("\"");
        if (strind >= 0) {

            return line.substring(0, strind);
        }
        return "";
    }

    /**
     * Returns the first slot whose visibility is 2, the Page type in itemTypeName, or null if no
     * slot has it.
     */
    public static ReportItem findPageItem(ReportItem[] reportItems) {
        for (int i = 0; i < reportItems.length; i++) {
            ReportItem item = reportItems[i];
            if (item.visibility == 2)
                return item;
        }
        return null;
    }

    /**
     * Shrinks a large general-paper report in place. The page item is capped at 583 in height and
     * 827 in width. Every item that is not the page, a band or a free slot has its left, height
     * and font size cut by 30%.
     */
    public static void shrinkPageItems(ReportItem[] reportItems) {
        // Only tabStop 1 takes part, which parseLine maps from SizePaper "GeneralPaper". The
        // default ThermalPaper value of 2 returns here.
        if (!(findPageItem(reportItems).tabStop == 1)) return;
        int imgHeight = findPageItem(reportItems).height;
        int imgWidth = findPageItem(reportItems).width;
        // Both fields must be over the limit. A page with height 600 and width 800 is left as it
        // is, because 800 is not over 827.
        if (imgHeight <= 583 || imgWidth <= 827) return;

        findPageItem(reportItems).height = 583;
        findPageItem(reportItems).width = 827;

        // Types 1 to 8 are skipped (free slot, page and the six bands), so only labels, lines,
        // rectangles and fields, types 9 to 13, are reduced.
        for (int i = 0; i < reportItems.length; i++) {
            ReportItem item = reportItems[i];
            if (item.visibility == 2 ||
                    item.visibility == 3 ||
                    item.visibility == 4 ||
                    item.visibility == 5 ||
                    item.visibility == 6 ||
                    item.visibility == 7 ||
                    item.visibility == 8 ||
                    item.visibility == 1) continue;
            // The cut is truncated before being taken away: left 100 becomes 70, and left 15
            // becomes 11, because 4.5 truncates to 4. Top and width are not changed here.
            item.left -= (int) (item.left * 0.3D);
            item.height -= (int) (item.height * 0.3D);
            item.fontSize -= (int) (item.fontSize * 0.3D);
        }
    }

    /**
     * Returns a new RGB_565 gray copy of src, the same size, drawn through a color matrix with
     * saturation 0.
     */
    public static Bitmap toGrayscale(Bitmap src) {
        int h = src.getHeight();
        int w = src.getWidth();
        Bitmap grayBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        Canvas c = new Canvas(grayBitmap);
        // Filling with white first means transparent areas of src come out white, not black, once
        // drawn onto the bitmap, which has no alpha channel.
        c.drawColor(Color.WHITE);
        Paint p = new Paint();
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        p.setColorFilter(f);
        c.drawBitmap(src, 0f, 0f, p);
        return grayBitmap;
    }

    /**
     * Packs pixels into 1 bit per dot, most significant bit first, with each row padded to whole
     * bytes. A set bit means a dark dot, the form the GS v 0 command uses. Any pixel whose red
     * channel is not zero counts as light.
     */
    public static byte[] packMonochromeBits(int[] pixels, int width, int height) {
        // Rounds up to whole bytes: width 10 gives 2 bytes per row, so each row carries 6 padding
        // bits.
        int bytesPerRow = (width + 7) / 8;
        byte[] bitmapData = new byte[bytesPerRow * height];

        for (int y = 0; y < height; y++) {
            // Runs over the padded width, so the padding columns are visited as well.
            for (int x = 0; x < bytesPerRow * 8; x++) {
                if (x < width) {
                    int pixel = pixels[y * width + x];
                    int r = (pixel & 0x00FF0000) >> 16;

                    if (r != 0) { // light pixel
                        int byteIndex = x / 8 + y * bytesPerRow;
                        // The leftmost dot of each byte goes in bit 7. Example: x = 9 goes to byte
                        // 1 of its row, bit 6.
                        int bitIndex = 7 - x % 8;
                        bitmapData[byteIndex] |= (byte) (1 << bitIndex);
                    }

                } else if (x >= width) {
                    // Padding bits are set here as if they were light, so the inversion below
                    // clears them.
                    int byteIndex = x / 8 + y * bytesPerRow;
                    int bitIndex = 7 - x % 8;
                    bitmapData[byteIndex] |= (byte) (1 << bitIndex);
                }

            }
        }

        // invert, so that dark pixels become set bits and the row padding stays blank
        for (int i = 0; i < bitmapData.length; i++) {
            // Example: a row byte of 0b11110000, four light dots then four dark ones, becomes
            // 0b00001111.
            bitmapData[i] = (byte) ~bitmapData[i];
        }
        return bitmapData;
    }

    /**
     * Builds printer raster bytes from a bitmap without any horizontal positioning. alignment 2
     * picks dithering and any other value picks the mean threshold. The result is a run of GS v 0
     * blocks, one per 24-row strip, each with an 8-byte header followed by its rows.
     */
    public byte[] toEscPosBytes(Bitmap exceedBitmap, int alignment) {
        this.alignment = alignment;
        // reduce the image to black and white
        Bitmap bitmap_v2 = toGrayscale(exceedBitmap);
        // Dithering suits photos and mid-tones; the mean threshold gives hard edges. The value is
        // also stored on the instance field.
        if (alignment == 2) {
            bitmap_v2 = ditherFloydSteinberg(bitmap_v2);
        } else {
            bitmap_v2 = thresholdByMean(bitmap_v2);
        }

        int width = bitmap_v2.getWidth();
        int height = bitmap_v2.getHeight();

        // crop to the widest printable width
        final int MAX_WIDTH = 1016;
        // The image is cut from the left, so anything past 1016 dots on the right is dropped. At
        // 1016 dots, bytesPerRow is 127.
        if (width > MAX_WIDTH) {
            bitmap_v2 = Bitmap.createBitmap(bitmap_v2, 0, 0, MAX_WIDTH, height);
            width = MAX_WIDTH;
        }

        int[] pixels = new int[width * height];
        bitmap_v2.getPixels(pixels, 0, width, 0, 0, width, height);
        // After a crop, width is 1016 and the pixel array is read at that width, so the row stride
        // matches the cropped bitmap.
        byte[] escPosImageData = packMonochromeBits(pixels, width, height);

        // ESC/POS GS v 0
        int bytesPerRow = (width + 7) / 8;
        // The row width in bytes, split into low and high bytes as GS v 0 expects. 127 gives nL
        // 127 and nH 0.
        byte nL = (byte) (bytesPerRow % 256);
        byte nH = (byte) (bytesPerRow / 256);

        int stripHeight = 24;
        // Rounds up: a height of 50 gives 3 strips of 24, 24 and 2 rows.
        int numStrips = (height + stripHeight - 1) / stripHeight;

        ArrayList<Byte> imgBytes = new ArrayList<>();

        // GS v 0 header: bytes 29 118 48, mode 0, width bytes nL nH, then height in rows, low and
        // high. The height starts at 24 with a high byte of 0, so each strip stays under 256 rows.
        byte[] command = new byte[]{
                29, 118, 48, 0, nL, nH, (byte) stripHeight, 0
        };

        for (int i = 0; i < numStrips; i++) {
            byte[] stripData;
            // Only the last strip can be short. The header's height byte is changed in the shared
            // array just for that strip; earlier headers were copied into the list already, so
            // they keep 24.
            if (i == numStrips - 1) {
                //last strip
                int lastStripHeight = height % 24;
                // A height that is an exact multiple of 24, such as 48, leaves a remainder of 0,
                // so the last strip is a full 24 rows and not empty.
                if (lastStripHeight == 0) {
                    //if last=24 all ok
                    command[6] = 24;
                    stripData = new byte[bytesPerRow * 24];
                    // Strip i starts at row 24 × i; packed rows are bytesPerRow long, so the byte
                    // offset is i × 24 × bytesPerRow.
                    System.arraycopy(escPosImageData, i * 24 * bytesPerRow, stripData, 0, stripData.length);
                } else {
                    command[6] = (byte) lastStripHeight;
                    stripData = new byte[bytesPerRow * lastStripHeight];
                    System.arraycopy(escPosImageData, i * 24 * bytesPerRow, stripData, 0, stripData.length);
                }
            } else {
                stripData = new byte[bytesPerRow * 24];
                System.arraycopy(escPosImageData, i * 24 * bytesPerRow, stripData, 0, stripData.length);
            }
            // add headers.
            for (int j = 0; j < 8; j++) {
                // Each strip is sent as its own GS v 0 command, with the header before the strip's
                // rows. The total length is 8 × strips + bytesPerRow × height.
                imgBytes.add(command[j]);
            }
            //add strip data
            for (byte b : stripData) {
                imgBytes.add(b);
            }

        }
        // Unboxes the list into a plain byte array for the caller.
        byte[] result = new byte[imgBytes.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = imgBytes.get(i);
        }
        return result;

    }

    /**
     * Does the same as toEscPosBytes, but places each strip on a 576-dot line first: alignment 2
     * centers it and 3 pushes it to the right. Other values, including 1, leave the offset at 0,
     * the left edge.
     */
    public byte[] toAlignedEscPosBytes(Bitmap exceedBitmap, int alignment) {
        this.alignment = alignment;
        // reduce the image to black and white
        Bitmap bitmap_v2 = toGrayscale(exceedBitmap);
        if (alignment == 2) {
            bitmap_v2 = ditherFloydSteinberg(bitmap_v2);
        } else {
            bitmap_v2 = thresholdByMean(bitmap_v2);
        }
        int width = bitmap_v2.getWidth();
        int height = bitmap_v2.getHeight();

        // crop to the widest printable width
        final int MAX_WIDTH = 1016;
        if (width > MAX_WIDTH) {
            bitmap_v2 = Bitmap.createBitmap(bitmap_v2, 0, 0, MAX_WIDTH, height);
            width = MAX_WIDTH;
        }

        int[] pixels = new int[width * height];
        bitmap_v2.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] escPosImageData = packMonochromeBits(pixels, width, height);

        // ESC/POS GS v 0
        int bytesPerRow = (width + 7) / 8;
        byte nL = (byte) (bytesPerRow % 256);
        byte nH = (byte) (bytesPerRow / 256);

        int stripHeight = 24;
        int numStrips = (height + stripHeight - 1) / stripHeight;

        ArrayList<Byte> imgBytes = new ArrayList<>();

        byte[] command = new byte[]{
                29, 118, 48, 0, nL, nH, (byte) stripHeight, 0
        };
        // The offset is in dots and stays 0 unless alignment is 2 or 3.
        int offsetLow = 0;
        int offsetHigh = 0;

        // horizontal offset on a 576 dot line: 2 = centered, 3 = right
        switch (alignment) {
            case 2:
                // Centered: width 376 gives (576 − 376) / 2 = 100, so low byte 100 and high byte
                // 0.
                offsetLow = (576 - width) / 2 % 256;
                offsetHigh = (576 - width) / 2 / 256;
                break;
            case 3:
                // Right-aligned: width 376 gives 200, so the image ends at dot 576.
                offsetLow = (576 - width) % 256;
                offsetHigh = (576 - width) / 256;
                break;
        }

        // ESC $ absolute print position
        byte[] alignCommand = new byte[]{0x1B, 36, (byte) offsetLow, (byte) offsetHigh};


        // The strip loop matches toEscPosBytes; the only change is the position prefix.
        for (int i = 0; i < numStrips; i++) {
            byte[] stripData;
            if (i == numStrips - 1) {
                //last strip
                int lastStripHeight = height % 24;
                if (lastStripHeight == 0) {
                    //if last=24 all ok
                    command[6] = 24;
                    stripData = new byte[bytesPerRow * 24];
                    System.arraycopy(escPosImageData, i * 24 * bytesPerRow, stripData, 0, stripData.length);
                } else {
                    command[6] = (byte) lastStripHeight;
                    stripData = new byte[bytesPerRow * lastStripHeight];
                    System.arraycopy(escPosImageData, i * 24 * bytesPerRow, stripData, 0, stripData.length);
                }
            } else {
                stripData = new byte[bytesPerRow * 24];
                System.arraycopy(escPosImageData, i * 24 * bytesPerRow, stripData, 0, stripData.length);
            }
            // Images 576 dots or wider get no prefix, so the offset is never sent for them.
            // Otherwise the 4-byte ESC $ command goes before every strip's header, because each
            // strip starts a fresh print line.
            if (width < 576) {
                for (int j = 0; j < 4; j++) {
                    imgBytes.add(alignCommand[j]);
                }
            }
            // add headers.
            for (int j = 0; j < 8; j++) {
                imgBytes.add(command[j]);
            }
            //add strip data
            for (byte b : stripData) {
                imgBytes.add(b);
            }

        }
        byte[] result = new byte[imgBytes.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = imgBytes.get(i);
        }
        return result;

    }

    /**
     * Reshapes the parsed items before drawing. A trial notice is added in a free slot when the
     * trial has run out, a caret marker is added per copy, and a black line is added for each
     * non-empty band when autoColor is set. After that every used slot is scaled by rate. Added
     * items come from free slots (visibility 1) and are reset before use; if no slot is free, that
     * item is skipped.
     */
    public static void layoutItems(ReportItem[] items, double rate, int duplicate, boolean autoColor) {
        // Fonts grow faster than geometry: rate 1.5 gives 1.5 / 3 + 1.5 = 2.0, and rate 3 gives 4.
        double increaseRatio = rate / 3 + rate;
        if (SettingsStore.defaultRate > 1)
            increaseRatio = increaseRatio + SettingsStore.defaultRate / 10;
        ArbGlobal.addMes("plusRate: " + rate);

        //EXPIRED
        if (LicenseHelper.isTrialExpired()) {
            // The page value comes from the page item's height field. The band bottom is the
            // largest top + width over the page-footer bands (type 8). The text span is the
            // smallest left and the largest left + height over labels and fields (types 9 and 13);
            // −1 means none was found yet.
            int pageHeightExpire = 0, headMaxRight = -1, headMinLeft = -1,
                    anotherHeadHEI = -1, headMax = 0, listScrollExpire = 0, autoFullExpire = 1;
            // parseLine stores the file's Width attribute in height and its Height attribute in
            // width, so the page's height field and each label's left + height are read here as
            // horizontal sizes.
            for (int i = 0; i < items.length; i++) {
                ReportItem item = items[i];
                if (item.visibility == 2) {
                    pageHeightExpire = item.height;
                    autoFullExpire = item.autoHeight ? 1 : 0;
                } else if (item.visibility == 8) {
                    // Tracks the lowest band bottom, and keeps the index of the last page-footer
                    // band seen so it can be enlarged below.
                    int findMaxi = (item.top + item.width);
                    if (headMax < findMaxi)
                        headMax = findMaxi;
                    listScrollExpire = i;
                } else if (item.visibility == 9 || item.visibility == 13) {
                    // Only labels and data fields set the horizontal span that the notice spans.
                    int hei = item.left;
                    if (headMinLeft > hei || headMinLeft == -1)
                        headMinLeft = hei;
                    int minus = (hei + item.height);
                    if (headMaxRight < minus || headMaxRight == -1)
                        headMaxRight = minus;
                }
            }
            // Takes the first free slot and clears it for the notice.
            for (int i = 0; i < items.length; i++) {
                ReportItem item = items[i];
                if (item.visibility == 1) {
                    anotherHeadHEI = i;
                    item.reset();
                    break;
                }
            }
            // Without a free slot no notice is added.
            if (anotherHeadHEI != -1) {
                // With no labels or fields, the notice spans the middle three quarters: a page of
                // 800 gives 100 to 700, a span of 600.
                if (headMinLeft == -1) {
                    headMinLeft = pageHeightExpire / 8;
                }
                if (headMaxRight == -1) {
                    headMaxRight = pageHeightExpire - headMinLeft;
                }

                // The page-footer band grows by 20 so the 20-unit notice placed at its former
                // bottom fits inside it.
                items[listScrollExpire].width += 20;
                // The notice becomes a label (type 9) whose parent, kept in the alignment field,
                // is the page footer (type 8), in italics at font size 9.
                ReportItem group2 = items[anotherHeadHEI];
                group2.visibility = 9;
                group2.alignment = 8;
                group2.left = headMinLeft;
                group2.top = headMax;
                group2.width = 20;
                group2.height = headMaxRight - headMinLeft;
                group2.text = AppContext.getLang(R.string.printed_by);
                group2.italic = true;
                group2.autoHeight = autoFullExpire > 0;
                group2.fontSize = 9;
                group2.verticalAlign = 1;
                // horizontalAlign 3 is Right and 1 is Left in parseLine's TextAlign mapping,
                // chosen here by the page's autoHeight.
                if (group2.autoHeight) {
                    group2.horizontalAlign = 3;
                } else {
                    group2.horizontalAlign = 1;
                }
            }
        }
        //EXPIRED

        if (duplicate > 0) {
            // Each copy number gets its own marker: copy 1 is "^", copy 2 is "^^". duplicate 0 or
            // less adds none.
            for (int dup = 1; dup <= duplicate; dup++) {
                String dupName = "";
                for (int repDup = 0; repDup < dup; repDup++)
                    dupName += "^";
                // Rescanned on every pass because the previous pass enlarged the last page-footer
                // band. With a single page footer, each marker sits 20 below the last one.
                int headMax = 0, listScroll = 0, clientRight = 0;
                for (int i = 0; i < items.length; i++) {
                    ReportItem item = items[i];
                    if (item.visibility == 2) {
                        clientRight = item.height;
                    } else if (item.visibility == 8) {
                        int findMaxi = (item.top + item.width);
                        listScroll = i;

                        if (headMax < findMaxi)
                            headMax = findMaxi;
                    }
                }
                int anotherHead = -1;
                for (int i = 0; i < items.length; i++) {
                    ReportItem item = items[i];
                    if (item.visibility == 1) {
                        anotherHead = i;
                        item.reset();
                        break;
                    }
                }
                if (anotherHead != -1) {
                    // Same growth as for the trial notice: 20 units, the marker's width.
                    items[listScroll].width += 20;
                    ReportItem marker = items[anotherHead];
                    marker.visibility = 9;
                    marker.alignment = 8;
                    // The marker is centered on the middle half of the page: a page value of 800
                    // gives left 200 and a span of 400, with text centered (horizontalAlign 2).
                    marker.left = clientRight / 4;
                    marker.top = headMax;
                    marker.width = 20;
                    marker.height = clientRight / 2;
                    marker.text = dupName;
                    marker.horizontalAlign = 2;
                }
            }
        }

        // Adds one black line item (type 10) per band of types 3 to 8 with a positive width,
        // parented to that band through the alignment field.
        if (autoColor) {
            for (int i = 0; i < items.length; i++) {
                ReportItem item = items[i];
                // The added lines are type 10, so the loop never adds lines for them. Their slots
                // may lie further on in the array.
                if (item.visibility == 3 ||
                        item.visibility == 4 ||
                        item.visibility == 5 ||
                        item.visibility == 6 ||
                        item.visibility == 7 ||
                        item.visibility == 8) {
                    // A band of width 0 gets no line; the width is read before any scaling.
                    int findWidth = item.width;
                    if (findWidth > 0) {
                        int anotherHead = -1;
                        for (int j = 0; j < items.length; j++) {
                            ReportItem itemLast = items[j];
                            if (itemLast.visibility == 1) {
                                anotherHead = j;
                                itemLast.reset();
                                break;
                            }
                        }
                        if (anotherHead != -1) {
                            //Add Line
                            ReportItem line = items[anotherHead];
                            line.visibility = 10;
                            line.alignment = items[i].visibility;
                            line.left = 1;
                            line.top = 0;
                            line.width = findWidth;
                            line.height = 1;
                            // borderWidth 2 is the value parseLine maps from LineStyle "Single".
                            line.borderWidth = 2;
                            line.backColor = Color.BLACK;
                            line.borderColor = Color.BLACK;
                            ArbGlobal.addMes("Add Line" + anotherHead);
                        }
                    }
                }

            }
        }

        // Runs last so the notice, markers and lines added above are scaled with the rest. For
        // example, at rate 1.5 a marker's width of 20 becomes 30. Free slots are left alone.
        for (int i = 0; i < items.length; i++) {
            ReportItem item = items[i];
            // Every int is truncated after scaling, so a height of 1 at rate 0.5 becomes 0.
            if (item.visibility != 1) {
                item.left = (int) (item.left * rate);
                item.top = (int) (item.top * rate);
                item.padding = (int) (item.padding * rate);

                item.height = (int) (item.height * rate);
                item.width = (int) (item.width * rate);
                item.lineWidth = (int) (item.lineWidth * rate);

                // Fonts use increaseRatio instead of rate: size 9 at rate 1.5 becomes 18.
                item.fontSize = (int) (item.fontSize * increaseRatio);

                // Each of the three colors is passed through ArbConvert.getColorHexTrans and
                // written back.
                int oldInt = item.borderColor;
                item.borderColor = ArbConvert.getColorHexTrans(oldInt);
                oldInt = item.backColor;
                item.backColor = ArbConvert.getColorHexTrans(oldInt);
                oldInt = item.textColor;
                item.textColor = ArbConvert.getColorHexTrans(oldInt);

                // The CR LF pair is replaced first, so it becomes one newline; if the single forms
                // were replaced first, it would become two.
                item.text = item.text.replace("&#xD;&#xA;", "\n").replace("&#xA;", "\n").replace("&#xD;", "\n");
                item.caption = item.caption.replace("&#xD;&#xA;", "\n").replace("&#xA;", "\n").replace("&#xD;", "\n");

                // When this setting is on, every used item is forced to bold.
                if (SettingsStore.fontScale)
                    item.bold = true;
            }
        }
    }

    /**
     * For report names starting with Bill, Pos or Bond, each data field (type 13) named "Number"
     * that has dataType 1 ("None") is switched to dataType 2, which parseLine maps from "NoBill".
     * Other names leave the items unchanged.
     */
    public static void fixNumberFields(String vernew, ReportItem[] items) {
        // indexOf == 0 means the name starts with the word, so "Bill2" matches but "MyBill" does
        // not.
        if (vernew.indexOf("Bill") == 0 || vernew.indexOf("Pos") == 0 || vernew.indexOf("Bond") == 0) {
            ArbGlobal.addMes("***UpdateFile_V2***");
            for (int i = 0; i < items.length; i++) {
                ReportItem item = items[i];
                if (item.visibility == 13 && item.dataType == 1 && item.fieldName.equals("Number"))
                    items[i].dataType = 2;
            }
        }
    }

    /**
     * Name of an item Type (and of a Parent band) in a report file: 1 a free slot, 2 the page, 3 to
     * 8 the bands (report header on the first page, page header, column header, detail row, report
     * footer on the last page, page footer), 9 a label, 10 a line, 11 a rectangle, 12 a special
     * field, 13 a data field.
     */
    public static String itemTypeName(int type) {
        // Used by parseLine for both the Type and the Parent attribute; the case values are the
        // numbers kept in visibility and alignment.
        switch (type) {
            case 1: return "None";
            case 2: return "Page";
            case 3: return "ReportHeader";
            case 4: return "PageHeader";
            case 5: return "ColumnHeader";
            case 6: return "Detail";
            case 7: return "ReportFooter";
            case 8: return "PageFooter";
            case 9: return "Label";
            case 10: return "Line";
            case 11: return "Rectangle";
            case 12: return "SpecialField";
            case 13: return "Field";
            // Any value outside 1 to 13 throws, so the values given to this method in parseLine
            // must stay within that range.
            default: throw new IllegalArgumentException("item type " + type);
        }
    }

    /**
     * Name of a BorderStyle: the edges of a cell or rectangle that get a border (CurrencyUtil
     * tests them: isPluralForm top, isThreeDigitGroup bottom, isFeminineForm left, isDualForm
     * right).
     */
    public static String borderStyleName(int style) {
        // parseLine compares the BorderStyle attribute with these names; the matched number goes
        // into borderStyle.
        switch (style) {
            case 1: return "All";
            case 2: return "Left";
            case 3: return "Right";
            case 4: return "Top";
            case 5: return "Bottom";
            case 6: return "LeftRight";
            case 7: return "TopLeft";
            case 8: return "TopRight";
            case 9: return "BottomLeft";
            case 10: return "BottomRight";
            case 11: return "TopBottom";
            case 12: return "TopLeftRight";
            case 13: return "BottomLeftRight";
            case 14: return "TopBottomLeft";
            case 15: return "TopBottomRight";
            // Any value outside 1 to 15 throws.
            default: throw new IllegalArgumentException("border style " + style);
        }
    }

    /**
     * Handles one line of a report file. A line starting with <IndexN fills one item from its
     * attributes, and a line starting with <Information stores VersionCode in the alignment field.
     * Every other line is ignored. For each attribute that names a choice, the text is matched
     * against a fixed name list, and an unknown or missing name gives a default value.
     */
    public void parseLine(String lineStr, ReportItem[] reportItems) {
        // Here is the processing line by line in the file after reading on the device.
        if ((lineStr.trim().indexOf("<" + "Index") == 0)) {
            // The tag name runs from '<' to the first space: "<Index12 Type=..." gives "Index12",
            // then 12. A line with no space gives "" and then −1, so it is skipped.
            String trimmed = lineStr.trim();
            int tagStart = trimmed.indexOf("<");
            int tagEnd;
            String indx;
            if (tagStart >= 0 && (tagEnd = trimmed.indexOf(" ")) >= 0)
                indx = trimmed.substring(tagStart + 1, tagEnd);
            else
                indx = "";
            int index = ArbConvert.StrToInt(indx.replace("Index", ""), -1);
            // The number picks the slot directly; if that slot is taken, the first free slot is
            // used. If no slot is free, the taken slot is overwritten.
            if (index >= 0) {
                // slot already in use: take the first free item instead
                if (reportItems[index].visibility != 1) {
                    for (int i = 0; i < reportItems.length; i++) {
                        ReportItem item = reportItems[i];
                        if (item.visibility == 1) {
                            item.reset();
                            index = i;
                            break;
                        }
                    }
                }

                // An unmatched Type gives 1, so the item stays a free slot that later lines can
                // take.
                String typeName = getAttribute(lineStr, "Type");
                // Every value from enumValues is passed to itemTypeName, which throws outside 1 to
                // 13.
                int[] typeValues = TextBuilder.enumValues(13);
                int visibility = 1;
                for (int i = 0; i < typeValues.length; i++) {
                    if (itemTypeName(typeValues[i]).equals(typeName)) {
                        visibility = typeValues[i];
                        break;
                    }
                }
                reportItems[index].visibility = visibility;

                String parentName = getAttribute(lineStr, "Parent");
                int[] parentValues = TextBuilder.enumValues(13);
                int parent = 1;
                for (int i = 0; i < parentValues.length; i++) {
                    if (itemTypeName(parentValues[i]).equals(parentName)) {
                        parent = parentValues[i];
                        break;
                    }
                }
                // The parent band's type number is kept in the alignment field, which layoutItems
                // reads as the parent too.
                reportItems[index].alignment = parent;

                reportItems[index].left = ArbConvert.StrToInt(getAttribute(lineStr, "Left"));
                reportItems[index].top = ArbConvert.StrToInt(getAttribute(lineStr, "Top"));
                // The file's Height goes into width and its Width into height; shrinkPageItems and
                // layoutItems read the two fields that way round.
                reportItems[index].width = ArbConvert.StrToInt(getAttribute(lineStr, "Height"));
                reportItems[index].height = ArbConvert.StrToInt(getAttribute(lineStr, "Width"));
                reportItems[index].padding = ArbConvert.StrToInt(getAttribute(lineStr, "Margins"));
                // Line thickness defaults to 1 when the attribute is missing or not a number.
                reportItems[index].lineWidth = ArbConvert.StrToInt(getAttribute(lineStr, "LineThickness"), 1);
                reportItems[index].text = getAttribute(lineStr, "Text");
                reportItems[index].fieldName = getAttribute(lineStr, "FieldName");
                reportItems[index].formatString = getAttribute(lineStr, "FieldList");
                // Formula goes into caption, WorkFormula into mask, and MathFormula into hint.
                reportItems[index].caption = getAttribute(lineStr, "Formula");
                reportItems[index].mask = getAttribute(lineStr, "WorkFormula");
                reportItems[index].hint = getAttribute(lineStr, "MathFormula");
                reportItems[index].borderColor = ArbConvert.StrToInt(getAttribute(lineStr, "BorderColor"));
                reportItems[index].backColor = ArbConvert.StrToInt(getAttribute(lineStr, "BackColor"));
                reportItems[index].textColor = ArbConvert.StrToInt(getAttribute(lineStr, "TextColor"));

                // LineStyle names map to 1 to 5 and are kept in borderWidth; unknown names give 1
                // ("None").
                String lineStyle = getAttribute(lineStr, "LineStyle");
                int[] lineStyles = TextBuilder.enumValues(5);
                int borderWidth = 1;
                for (int i = 0; i < lineStyles.length; i++) {
                    String name;
                    switch (lineStyles[i]) {
                        case 1:
                            name = "None";
                            break;
                        case 2:
                            name = "Single";
                            break;
                        case 3:
                            name = "Stroke";
                            break;
                        case 4:
                            name = "Point";
                            break;
                        case 5:
                            name = "DottedDashed";
                            break;
                        default:
                            // Any value outside 1 to 5 here throws a NullPointerException, because
                            // the statement throws null; the same holds for each name list below.
                            throw null;
                    }
                    if (name.equals(lineStyle)) {
                        borderWidth = lineStyles[i];
                        break;
                    }
                }
                reportItems[index].borderWidth = borderWidth;

                // Unknown or missing TextAlign gives 2, "Center".
                String textAlign = getAttribute(lineStr, "TextAlign");
                int[] textAligns = TextBuilder.enumValues(3);
                int horizontalAlign = 2;
                for (int i = 0; i < textAligns.length; i++) {
                    String name;
                    switch (textAligns[i]) {
                        case 1:
                            name = "Left";
                            break;
                        case 2:
                            name = "Center";
                            break;
                        case 3:
                            name = "Right";
                            break;
                        default:
                            throw null;
                    }
                    if (name.equals(textAlign)) {
                        horizontalAlign = textAligns[i];
                        break;
                    }
                }
                reportItems[index].horizontalAlign = horizontalAlign;

                // Unknown or missing LineAlign gives 2, "Middle".
                String lineAlign = getAttribute(lineStr, "LineAlign");
                int[] lineAligns = TextBuilder.enumValues(3);
                int verticalAlign = 2;
                for (int i = 0; i < lineAligns.length; i++) {
                    String name;
                    switch (lineAligns[i]) {
                        case 1:
                            name = "Top";
                            break;
                        case 2:
                            name = "Middle";
                            break;
                        case 3:
                            name = "Bottom";
                            break;
                        default:
                            throw null;
                    }
                    if (name.equals(lineAlign)) {
                        verticalAlign = lineAligns[i];
                        break;
                    }
                }
                reportItems[index].verticalAlign = verticalAlign;

                // FormatField chooses how the value is shown, from 19 names; unknown names give 1,
                // "None".
                String formatField = getAttribute(lineStr, "FormatField");
                int[] formats = TextBuilder.enumValues(19);
                int dataType = 1;
                for (int i = 0; i < formats.length; i++) {
                    String name;
                    switch (formats[i]) {
                        case 1:
                            name = "None";
                            break;
                        case 2:
                            name = "NoBill";
                            break;
                        case 3:
                            name = "NoBond";
                            break;
                        case 4:
                            name = "Text";
                            break;
                        case 5:
                            name = "Price";
                            break;
                        case 6:
                            name = "Qty";
                            break;
                        case 7:
                            name = "PriceDecimalZero";
                            break;
                        case 8:
                            name = "PriceSecondCurrency";
                            break;
                        case 9:
                            name = "PriceDecimalZeroCurrency";
                            break;
                        case 10:
                            name = "Date";
                            break;
                        case 11:
                            name = "Time";
                            break;
                        case 12:
                            name = "DateTime";
                            break;
                        case 13:
                            name = "NumberToText";
                            break;
                        case 14:
                            name = "NumberToTextLatin";
                            break;
                        case 15:
                            name = "NumberToTextSecond";
                            break;
                        case 16:
                            name = "Translation";
                            break;
                        case 17:
                            name = "NumberToBarcode";
                            break;
                        case 18:
                            name = "TextToQR";
                            break;
                        case 19:
                            name = "GuidToImage";
                            break;
                        default:
                            throw null;
                    }
                    if (name.equals(formatField)) {
                        dataType = formats[i];
                        break;
                    }
                }
                reportItems[index].dataType = dataType;

                // Unknown or missing BorderStyle gives 1, "All".
                String borderStyleName = getAttribute(lineStr, "BorderStyle");
                int[] borderStyles = TextBuilder.enumValues(15);
                int borderStyle = 1;
                for (int i = 0; i < borderStyles.length; i++) {
                    if (borderStyleName(borderStyles[i]).equals(borderStyleName)) {
                        borderStyle = borderStyles[i];
                        break;
                    }
                }
                reportItems[index].borderStyle = borderStyle;

                // SpecialField is matched against the PrintField constant names and defaults to
                // PrintField.None.
                String specialField = getAttribute(lineStr, "SpecialField");
                PrintField[] printFields = PrintField.values();
                PrintField printInfo = PrintField.None;
                for (int i = 0; i < printFields.length; i++) {
                    if (printFields[i].name().equals(specialField)) {
                        printInfo = printFields[i];
                        break;
                    }
                }
                reportItems[index].printInfo = printInfo;

                // ImageBox names map to 1 to 11 and are kept in rotation; unknown names give 1,
                // "None".
                String imageBox = getAttribute(lineStr, "ImageBox");
                int[] imageBoxes = TextBuilder.enumValues(11);
                int rotation = 1;
                for (int i = 0; i < imageBoxes.length; i++) {
                    String name;
                    switch (imageBoxes[i]) {
                        case 1:
                            name = "None";
                            break;
                        case 2:
                            name = "Whatsapp";
                            break;
                        case 3:
                            name = "Facebook";
                            break;
                        case 4:
                            name = "Twitter";
                            break;
                        case 5:
                            name = "Instagram";
                            break;
                        case 6:
                            name = "YouTube";
                            break;
                        case 7:
                            name = "Android";
                            break;
                        case 8:
                            name = "Apple";
                            break;
                        case 9:
                            name = "Web";
                            break;
                        case 10:
                            name = "Phone";
                            break;
                        case 11:
                            name = "Mobile";
                            break;
                        default:
                            throw null;
                    }
                    if (name.equals(imageBox)) {
                        rotation = imageBoxes[i];
                        break;
                    }
                }
                reportItems[index].rotation = rotation;

                String sizePaper = getAttribute(lineStr, "SizePaper");
                int[] paperSizes = TextBuilder.enumValues(3);
                // Unknown or missing SizePaper gives 2, "ThermalPaper". Only 1, "GeneralPaper",
                // lets shrinkPageItems act.
                int tabStop = 2;
                for (int i = 0; i < paperSizes.length; i++) {
                    String name;
                    switch (paperSizes[i]) {
                        case 1:
                            name = "GeneralPaper";
                            break;
                        case 2:
                            name = "ThermalPaper";
                            break;
                        case 3:
                            name = "StickerPaper";
                            break;
                        default:
                            throw null;
                    }
                    if (name.equals(sizePaper)) {
                        tabStop = paperSizes[i];
                        break;
                    }
                }
                reportItems[index].tabStop = tabStop;

                reportItems[index].fontName = getAttribute(lineStr, "FontName");
                reportItems[index].fontSize = ArbConvert.StrToInt(getAttribute(lineStr, "FontSize"));
                reportItems[index].bold = ArbConvert.StrToBool(getAttribute(lineStr, "IsFontBold"));
                reportItems[index].italic = ArbConvert.StrToBool(getAttribute(lineStr, "IsFontItalic"));
                reportItems[index].underline = ArbConvert.StrToBool(getAttribute(lineStr, "IsFontUnderline"));
                reportItems[index].strikeout = ArbConvert.StrToBool(getAttribute(lineStr, "IsFontStrikeout"));
                reportItems[index].transparent = ArbConvert.StrToBool(getAttribute(lineStr, "IsTransparent"));
                // IsZero goes into wordWrap, IsAutoHide into shrinkToFit, and IsRightToLeft into
                // autoHeight, which defaults to true when the attribute is missing.
                reportItems[index].wordWrap = ArbConvert.StrToBool(getAttribute(lineStr, "IsZero"));
                reportItems[index].shrinkToFit = ArbConvert.StrToBool(getAttribute(lineStr, "IsAutoHide"));
                reportItems[index].autoHeight = ArbConvert.StrToBool(getAttribute(lineStr, "IsRightToLeft"), true);

                // Both sizes are clamped to at least 1.
                if (reportItems[index].height < 1)
                    reportItems[index].height = 1;
                if (reportItems[index].width < 1)
                    reportItems[index].width = 1;
            }
        } else if ((lineStr.trim().indexOf("<" + "Information") == 0)) {
            // VersionCode shares the alignment field with the image methods.
            alignment = ArbConvert.StrToInt(getAttribute(lineStr, "VersionCode"));
        }
    }

    /**
     * @param cod         report name, or the full path of the report file
     * @param reportItems items filled from the report file
     * @param isFullName  true when cod is already a full file path
     */

    public void loadReport(String cod, ReportItem[] reportItems, boolean isFullName) throws IOException {

        // Every slot is marked free first, so parseLine's search for a free slot sees the whole
        // array as free, and items from an earlier load do not stay active.
        for (int i = 0; i < reportItems.length; i++) {
            ReportItem item = reportItems[i];
            item.visibility = 1;
        }

        // An empty path means "read from the app's assets instead".
        String fullPathName = "";
        if (isFullName)
            fullPathName = cod;
        else {
            String repGold = cod + ".rpg";
            if (!repGold.equals("")) {
                // The file is looked for under the files directory, in the database folder's
                // reports subfolder, as cod + ".rpg".
                File file = new File(AccountUtils.getFilesDirectory(AppContext.context), AppConstants.getDatabaseFolder() + "reports" + File.separator + repGold);
                if (file.exists())
                    fullPathName = file.getPath();
                else
                    fullPathName = "";
            } else
                fullPathName = null;
        }

        InputStreamReader reader;

        // A full name is opened directly, so it must be a readable file path; an empty string
        // falls through to the assets.
        if (!fullPathName.equals("")) {
            ArbGlobal.addMes("----------loadFile: " + fullPathName);
            FileInputStream fis = new FileInputStream(fullPathName);
            reader = new InputStreamReader(fis);
        } else {
            // no copy in the files directory: read the bundled report
            ArbGlobal.addMes("----------loadFile Assets: " + cod);
            // The assets copy uses the same name under reports/; if it is missing too, open throws
            // IOException.
            reader = new InputStreamReader(AppContext.context.getAssets().open("reports/" + cod + ".rpg"));
        }

        // Lines are read with the platform's default charset, since the reader is built without
        // one.
        BufferedReader reportReader = new BufferedReader(reader);
        try {
            String lineStr;
            while ((lineStr = reportReader.readLine()) != null) {
                parseLine(lineStr, reportItems);
            }
        } finally {
            // Both readers are closed in finally, so the file is released even if parseLine throws
            // partway through.
            reportReader.close();
            reader.close();
        }
    }

}
