/*
 * Checks the ESC/POS bytes a bitmap becomes once the encoder dithers it to bits and then
 * raster-encodes them. Every test starts from an all-white bitmap with a few black pixels set, so
 * each expected byte follows from those pixels. Each raster block opens with GS v 0: four fixed
 * bytes, then the width in bytes and the height in rows, each written low byte first.
 */
package printer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * The ESC/POS bytes a receipt bitmap becomes on its way to a network, Bluetooth or USB printer
 * (PrinterConnection.convertBitmap: dither, then raster encode).
 */
@RunWith(RobolectricTestRunner.class)
public class RasterImageEncoderTest {

    private static byte[] encode(Bitmap bitmap) {
        RasterImageEncoder encoder = new RasterImageEncoder();
        return encoder.encodeRaster(encoder.toDitheredBits(bitmap));
    }

    /**
     * A new ARGB_8888 bitmap starts transparent, so it is erased to white and only the pixels a
     * test sets print.
     */
    private static Bitmap white(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        return bitmap;
    }

    @Test
    public void printedRowsBecomeRasterAndBlankTailBecomesPaperFeed() {
        Bitmap receipt = white(16, 30);
        for (int y = 0; y < 2; y++)
            for (int x = 0; x < 8; x++)
                receipt.setPixel(x, y, Color.BLACK);

        // two rows of the one non-blank byte column, then ESC J for the 28 blank rows
        byte[] expected = {0x1d, 0x76, 0x30, 0x00, 1, 0, 2, 0, (byte) 0xff, (byte) 0xff, 0x1b, 0x4a, 28};
        // The width byte is 1 although the bitmap is 16 pixels wide, because the blank right byte
        // column is dropped. Pixels x 0 to 7 fill byte 0xff.
        assertArrayEquals(expected, encode(receipt));
    }

    @Test
    public void shortBlankRunStaysInsideTheRaster() {
        Bitmap receipt = white(8, 12);
        receipt.setPixel(0, 0, Color.BLACK);
        receipt.setPixel(0, 11, Color.BLACK);

        byte[] bytes = encode(receipt);
        // Header plus twelve one-byte rows: the ten blank rows between the two dots are sent as
        // zero bytes, not as a feed.
        assertEquals(8 + 12, bytes.length);
        assertArrayEquals(new byte[]{0x1d, 0x76, 0x30, 0x00, 1, 0, 12, 0}, Arrays.copyOf(bytes, 8));
        assertEquals((byte) 0x80, bytes[8]);
        assertEquals(0, bytes[9]);
        assertEquals((byte) 0x80, bytes[19]);
    }

    @Test
    public void wideRowAfterLongBlankRunKeepsItsRightBytes() {
        Bitmap receipt = white(16, 28);
        receipt.setPixel(0, 0, Color.BLACK);
        // x 15 is the lowest bit of the second byte, so the block after the feed is two bytes
        // wide, and row 27 is padded with 0x00.
        receipt.setPixel(15, 26, Color.BLACK);
        receipt.setPixel(0, 27, Color.BLACK);

        // one narrow row, ESC J for the 25 blank rows, then the wide row and the narrow row
        byte[] expected = {0x1d, 0x76, 0x30, 0x00, 1, 0, 1, 0, (byte) 0x80, 0x1b, 0x4a, 25,
                0x1d, 0x76, 0x30, 0x00, 2, 0, 2, 0, 0x00, 0x01, (byte) 0x80, 0x00};
        assertArrayEquals(expected, encode(receipt));
    }

    @Test
    public void tallImageIsSplitInBlocksOf2300Rows() {
        Bitmap receipt = white(16, 2400);
        for (int y = 0; y < 2400; y++) {
            receipt.setPixel(0, y, Color.BLACK);
            receipt.setPixel(15, y, Color.BLACK);
        }

        byte[] bytes = encode(receipt);
        // Offset of the second header: the first header plus 2300 two-byte rows, 4608 bytes.
        int second = 8 + 2300 * 2;
        assertEquals(second + 8 + 100 * 2, bytes.length);
        // 2300 is written as 252 then 8, since 8 * 256 + 252 = 2300.
        assertArrayEquals(new byte[]{0x1d, 0x76, 0x30, 0x00, 2, 0, (byte) (2300 % 256), (byte) (2300 / 256)}, Arrays.copyOf(bytes, 8));
        assertArrayEquals(new byte[]{0x1d, 0x76, 0x30, 0x00, 2, 0, 100, 0}, Arrays.copyOfRange(bytes, second, second + 8));
        for (int row = 0; row < 2300; row++) {
            // On every row, x 0 is the top bit of byte 0 (0x80) and x 15 the low bit of byte 1
            // (0x01).
            assertEquals((byte) 0x80, bytes[8 + row * 2]);
            assertEquals(0x01, bytes[9 + row * 2]);
        }
        for (int row = 0; row < 100; row++) {
            assertEquals((byte) 0x80, bytes[second + 8 + row * 2]);
            assertEquals(0x01, bytes[second + 9 + row * 2]);
        }
    }
}
