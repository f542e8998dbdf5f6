package com.fenvilia.cximage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

/**
 * Stand-in for the CxImage image library the Bixolon SDK wraps natively (not served by any
 * registry). The image is decoded with Android's BitmapFactory and held as one grey level (0..255)
 * a pixel, rows stored bottom-up as in a DIB (so flip() gives top-down rows). After decreaseBpp(1)
 * or dither() each pixel is 0 or 255 and getBits packs a row, a light pixel as a 1 bit.
 */
public class CxImage {

    private int width;
    private int height;
    private int bpp;
    private int[] grey;

    /** type: the CxImage format code; BitmapFactory recognises the format itself. */
    public boolean load(String fileName, int type) {
        Bitmap bitmap = BitmapFactory.decodeFile(fileName);
        if (bitmap == null)
            return false;
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        bpp = 24;
        grey = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int p = bitmap.getPixel(x, y);
                int g = (Color.red(p) * 30 + Color.green(p) * 59 + Color.blue(p) * 11) / 100;
                // transparent counts as white paper
                grey[(height - 1 - y) * width + x] = Color.alpha(p) < 128 ? 255 : g;
            }
        }
        bitmap.recycle();
        return true;
    }

    public boolean isValid() {
        return grey != null;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getBpp() {
        return bpp;
    }

    public boolean flip() {
        int[] out = new int[grey.length];
        for (int y = 0; y < height; y++)
            System.arraycopy(grey, y * width, out, (height - 1 - y) * width, width);
        grey = out;
        return true;
    }

    /** mode 0 nearest neighbour, 1 and 2 bilinear. */
    public boolean resample(int newWidth, int newHeight, int mode) {
        if (newWidth <= 0 || newHeight <= 0)
            return false;
        int[] out = new int[newWidth * newHeight];
        for (int y = 0; y < newHeight; y++) {
            for (int x = 0; x < newWidth; x++) {
                float sx = (x + 0.5f) * width / newWidth - 0.5f;
                float sy = (y + 0.5f) * height / newHeight - 0.5f;
                if (mode == 0) {
                    out[y * newWidth + x] = at(Math.round(sx), Math.round(sy));
                } else {
                    int x0 = (int) Math.floor(sx), y0 = (int) Math.floor(sy);
                    float fx = sx - x0, fy = sy - y0;
                    float top = at(x0, y0) * (1 - fx) + at(x0 + 1, y0) * fx;
                    float bottom = at(x0, y0 + 1) * (1 - fx) + at(x0 + 1, y0 + 1) * fx;
                    out[y * newWidth + x] = Math.round(top * (1 - fy) + bottom * fy);
                }
            }
        }
        grey = out;
        width = newWidth;
        height = newHeight;
        return true;
    }

    private int at(int x, int y) {
        x = Math.max(0, Math.min(width - 1, x));
        y = Math.max(0, Math.min(height - 1, y));
        return grey[y * width + x];
    }

    /** brightness -255..255 is added; contrast -100..100 stretches around the middle grey. */
    public boolean light(int brightness, int contrast) {
        float c = (100 + contrast) / 100f;
        for (int i = 0; i < grey.length; i++)
            grey[i] = clamp(Math.round((grey[i] - 128) * c + 128 + brightness));
        return true;
    }

    public boolean negative() {
        for (int i = 0; i < grey.length; i++)
            grey[i] = 255 - grey[i];
        return true;
    }

    /** Reduces to bpp bits a pixel by a threshold at middle grey (only 1 is used). */
    public boolean decreaseBpp(int nbit, boolean errorDiffusion, int[] palette, int clrImportant) {
        // Palette and clrImportant are ignored, and every nbit gives two levels. CxImage keeps up
        // to 2^nbit colours.
        if (errorDiffusion)
            return dither(0);
        for (int i = 0; i < grey.length; i++)
            grey[i] = grey[i] >= 128 ? 255 : 0;
        bpp = nbit;
        return true;
    }

    /** Floyd-Steinberg error diffusion to one bit a pixel (every method number is handled so). */
    public boolean dither(int method) {
        int[] err = grey.clone();
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int i = y * width + x;
                int v = err[i] >= 128 ? 255 : 0;
                int e = err[i] - v;
                grey[i] = v;
                if (x + 1 < width) err[i + 1] += e * 7 / 16;
                if (y + 1 < height) {
                    if (x > 0) err[i + width - 1] += e * 3 / 16;
                    err[i + width] += e * 5 / 16;
                    if (x + 1 < width) err[i + width + 1] += e / 16;
                }
            }
        }
        bpp = 1;
        return true;
    }

    /** One row packed eight pixels a byte, most significant bit first. */
    public byte[] getBits(int row) {
        byte[] bits = new byte[(width + 7) / 8];
        for (int x = 0; x < width; x++)
            if (grey[row * width + x] >= 128)
                bits[x / 8] |= (byte) (0x80 >> (x % 8));
        return bits;
    }

    /** The image as one grey byte a pixel, row after row. */
    public byte[] grayScale() {
        byte[] out = new byte[grey.length];
        for (int i = 0; i < grey.length; i++)
            out[i] = (byte) grey[i];
        bpp = 8;
        return out;
    }

    public void destroy() {
        grey = null;
        width = 0;
        height = 0;
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : (v > 255 ? 255 : v);
    }
}
