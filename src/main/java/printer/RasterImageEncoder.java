package printer;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.ArrayList;

// ═══════════════════════════════════════════════════════════════════════════
//  RasterImageEncoder — converts a Bitmap into ESC/POS raster bit-image bytes
// ═══════════════════════════════════════════════════════════════════════════
public final class RasterImageEncoder {

    // ─── Instance state ──────────────────────────────────────────────────────
    public int rowCount;        // total pixel rows in the image
    /**
     * Row stride of the packed image; a width of 9 gives (7 + 9) >> 3 = 2 bytes, with the last 7
     * bits of the second byte left 0.
     */
    public int bytesPerRow;     // bytes per row (ceil(width / 8))
    /**
     * Raster blocks copy only byte columns startOffset..endOffset of each row, so pixels left of
     * this column never print.
     */
    public int startOffset;     // leftmost non-blank byte column
    public int endOffset;       // rightmost non-blank byte column

    // ─── Public utility: build feed-paper commands from blank rows ──────────

    /**
     * Converts a list of blank (all-zero) raster row arrays into ESC/POS
     * {@code ESC J n} feed-paper commands (max 240 lines per command).
     *
     * @param blankRows list of blank raster rows to feed
     * @return ESC/POS feed-paper byte stream
     */
    public static byte[] buildFeedCommands(ArrayList<byte[]> blankRows) {
        // Each ESC J n feeds n motion units, so a run of 500 blank rows becomes three commands: n
        // = 240, 240, 20.
        try {
            ArrayList<byte[]> cmds = new ArrayList<>();
            int total = blankRows.size();
            for (int i = 0; i < total; i += 240) {
                byte[] cmd = {0x1B, 0x4A, 0x00};          // ESC J n
                int remain = total - i;
                // 0xF0 is 240, the largest n this method emits in one command; smaller remainders
                // fit in the single byte as they are.
                cmd[2] = remain > 240 ? (byte) 0xF0 : (byte) remain;
                cmds.add(cmd);
            }
            // An empty list gives no loop passes, so the result is a zero-length array and not
            // null.
            return concatBytes(cmds);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    // ─── Utility: concatenate a list of byte arrays into one ────────────────

    public static byte[] concatBytes(ArrayList<byte[]> parts) {
        // The output is sized exactly from the parts, so every element must be non-null or the
        // length sum throws.
        int totalLen = 0;
        for (byte[] part : parts) totalLen += part.length;
        byte[] result = new byte[totalLen];
        int offset = 0;
        for (byte[] part : parts) {
            System.arraycopy(part, 0, result, offset, part.length);
            offset += part.length;
        }
        return result;
    }

    // ─── Dithering + 1-bit packing ──────────────────────────────────────────

    /**
     * Converts a {@link Bitmap} to a 1-bit packed byte array using
     * Floyd-Steinberg dithering. Each byte holds 8 pixels; a bit of 1 means
     * the pixel is black (luminance &lt;= 128 after dithering).
     * Updates {@link #rowCount} and {@link #bytesPerRow}.
     */
    public final byte[] toDitheredBits(Bitmap src) {
        int width           = src.getWidth();
        int height          = src.getHeight();
        // Rounds the width up to whole bytes so that a partial final group of pixels still gets
        // its own byte.
        int bytesPerRowLcl  = (7 + width) >> 3;
        this.rowCount       = height;
        this.bytesPerRow    = bytesPerRowLcl;
        try {
            // Integer product; a very large bitmap could overflow int here before the array is
            // allocated.
            int totalPixels = width * height;
            int totalBytes  = bytesPerRowLcl * height;
            int[] luminance = new int[totalPixels];
            src.getPixels(luminance, 0, width, 0, 0, width, height);

            // Step 1: convert RGB to weighted luminance
            for (int k = 0; k < totalPixels; k++) {
                int rgb = luminance[k];
                double r = Color.red(rgb)   * 0.29891;
                double g = Color.green(rgb) * 0.58661;
                double b = Color.blue(rgb)  * 0.11448;
                // The weights add up to 1.0, so the sum stays in 0..255; the byte cast and mask
                // keep the low 8 bits.
                luminance[k] = (((byte)(b + (g + r))) & 0xFF);
            }

            // Step 2: Floyd-Steinberg error diffusion (serpentine-free)
            for (int row = 0; row < height; row++) {
                int idx = row * width;
                for (int col = 0; col < width; col++) {
                    int    old   = luminance[idx];
                    // Quantization error, positive toward white and negative toward black; a pixel
                    // of 200 becomes 255 with an error of -55.
                    double err   = old > 128 ? old - 255 : old;
                    // The pixel is fixed before its error spreads, and neighbours already passed
                    // in this row are never touched again.
                    luminance[idx] = (old > 128 ? 255 : 0);
                    // Distribute error to neighbours
                    if (col < width - 1)
                        luminance[idx + 1] += (int) (err * 0.4375);
                    // The last row has no row below it, so its error going down is dropped.
                    if (row < height - 1) {
                        if (col > 1)
                            luminance[idx + width - 1] += (int) (err * 0.1875);
                        // Neighbours can be pushed below 0 or above 255; the threshold in the
                        // packing step reads them as they are, with no clamping.
                        luminance[idx + width]          += (int) (err * 0.3125);
                        if (col < width - 1)
                            luminance[idx + width + 1]  += (int) (err * 0.0625);
                    }
                    // idx walks the row in step with col, so idx + width always points to the
                    // pixel directly below.
                    idx++;
                }
            }

            // Step 3: pack 8 pixels per byte (1 = black, 0 = white)
            byte[] bits = new byte[totalBytes];
            for (int row = 0; row < height; row++) {
                int idx = row * width;
                int bIdx = row * bytesPerRowLcl;
                int pos = 0;
                for (int col = 0; col < width; col++) {
                    // Bit 7, the most significant, holds the leftmost pixel of each group of 8,
                    // which matches the ESC/POS raster bit order.
                    int bit = col % 8;
                    if (luminance[idx++] <= 128)
                        pos |= 128 >> bit;
                    // A row ends with a flush even when its last byte is partial, so every row
                    // writes exactly bytesPerRow bytes.
                    if (bit == 7 || col == width - 1) {
                        bits[bIdx++] = (byte) pos;
                        pos = 0;
                    }
                }
            }
            return bits;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    // ─── Raster block builder (GS v 0) ──────────────────────────────────────

    /**
     * Builds ESC/POS {@code GS v 0} raster blocks, splitting into chunks
     * of at most 2300 rows each.
     */
    public final byte[] buildRasterBlocks(ArrayList<byte[]> rows) {
        int lineBytes;
        int totalRows;
        byte[] result;
        int readAt;       // current read offset in rows
        int chunkIndex;   // number of chunks written so far
        try {
            // Width of the cropped region in bytes, inclusive at both ends; offsets 2..5 give 4
            // bytes per row.
            lineBytes      = (endOffset - startOffset) + 1;
            totalRows      = rows.size();
            // Ceiling of totalRows / 2300; 4601 rows give 3 chunks.
            int numChunks  = totalRows % 2300 > 0 ? totalRows / 2300 + 1 : totalRows / 2300;
            // Each chunk carries an 8-byte GS v 0 header ahead of its row data.
            int totalBytes = (numChunks * 8) + (lineBytes * totalRows);
            result         = new byte[totalBytes];
            readAt         = 0;
            chunkIndex     = 0;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        while (true) {
            int nextChunk;
            int header;
            try {
                // The offsets are reset once all rows are written, so the next group of rows
                // collects its own column bounds.
                if (readAt >= totalRows) {
                    startOffset = 0;
                    endOffset   = 0;
                    return result;
                }
                nextChunk  = readAt + 2300;
                int chunkH = nextChunk < totalRows ? 2300 : totalRows - readAt;
                // Every earlier chunk is full: its 8-byte header and 2300 rows of lineBytes.
                header     = chunkIndex * (8 + 2300 * lineBytes);
                // Write GS v 0 header (8 bytes)
                result[header]     =  0x1D;       // GS
                result[header + 1] =  0x76;       // v
                result[header + 2] =   '0';       // 0
                result[header + 3] =  0x00;       // mode m
                // xL/xH and yL/yH are little-endian 16-bit counts of bytes per row and rows in the
                // chunk.
                result[header + 4] = (byte)(lineBytes % 256);
                result[header + 5] = (byte)(lineBytes / 256);
                result[header + 6] = (byte)(chunkH   % 256);
                result[header + 7] = (byte)(chunkH   / 256);
            } catch (Exception ex) {
                ex.printStackTrace();
                return null;
            }
            // Copy rows into block; the copy runs to the end of the list, not only to the chunk end,
            // and the next chunk writes its own header and rows over what went past it
            while (readAt < totalRows) {
                Object row;
                int from;
                int dest;
                try {
                    row  = rows.get(readAt);
                    from = startOffset;
                    dest = header + 8 + (readAt - (nextChunk - 2300)) * lineBytes;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return null;
                }
                // Reads lineBytes bytes starting at startOffset, so every row must be at least
                // endOffset + 1 bytes long.
                System.arraycopy(row, from, result, dest, lineBytes);
                readAt++;
            }
            chunkIndex++;
            // Moves on to the next chunk boundary after the inner copy has run to the end of the
            // list.
            readAt = nextChunk;
        }
    }

    // ─── Full image encode pipeline ──────────────────────────────────────────

    /**
     * Encodes a monochrome byte array (as produced by {@link #toDitheredBits})
     * into ESC/POS raster image data. Runs of more than 24 blank rows are
     * emitted as feed-paper commands; all other rows go into {@code GS v 0} blocks.
     */
    public final byte[] encodeRaster(byte[] mono) {
        try {
            ArrayList<byte[]> rasterBlocks = new ArrayList<>();
            ArrayList<byte[]> pending      = new ArrayList<>();  // non-blank rows
            ArrayList<byte[]> blanks       = new ArrayList<>();  // blank rows
            for (int row = 0; row < rowCount; row++) {
                // mono must hold at least rowCount * bytesPerRow bytes, so toDitheredBits has to
                // run first on the same instance.
                int srcIdx  = row * bytesPerRow;
                byte[] r    = new byte[bytesPerRow];
                boolean allZero = true;
                int localMin = 0;
                int localMax = 0;
                for (int k = 0; k < bytesPerRow; k++) {
                    byte v = mono[srcIdx + k];
                    if (v != 0) {
                        // On the first non-zero byte of a row, localMax is still 0, so localMin
                        // ends up as 0 or stays below localMax.
                        localMin = (k == 0) ? 0 : (localMin > localMax ? localMax : localMin);
                        localMax = k;
                        allZero  = false;
                    }
                    r[k] = v;
                }
                if (!allZero) {
                    // Non-blank row: flush any accumulated blanks first
                    int pendingSize = blanks.size();
                    if (pendingSize > 0) {
                        // More than 24 blank rows are sent as a paper feed instead of zero raster
                        // data; shorter runs stay inline.
                        if (pendingSize > 24) {
                            // Too many blank rows — emit accumulated raster first, then feed
                            if (pending.size() > 0)
                                rasterBlocks.add(buildRasterBlocks(pending));
                            rasterBlocks.add(buildFeedCommands(blanks));
                            // Rows already encoded are dropped so they are not written again in a
                            // later block.
                            pending = new ArrayList<>();
                        } else {
                            // Short run of blanks — fold them into the raster block
                            pending.addAll(blanks);
                        }
                        // The blank run has been used either way, so counting starts again for the
                        // next run.
                        blanks = new ArrayList<>();
                    }
                    startOffset = (startOffset != 0 && startOffset < localMin)
                            ? startOffset : localMin;
                    endOffset   = endOffset >= localMax ? endOffset : localMax;
                    pending.add(r);
                } else {
                    blanks.add(r);
                }
            }
            // Flush remaining rows
            int remaining = blanks.size();
            // Blank rows at the end are handled by the same 24-row rule as runs in the middle.
            if (remaining > 0) {
                if (remaining > 24) {
                    if (pending.size() > 0)
                        rasterBlocks.add(buildRasterBlocks(pending));
                    rasterBlocks.add(buildFeedCommands(blanks));
                } else {
                    pending.addAll(blanks);
                    rasterBlocks.add(buildRasterBlocks(pending));
                }
            } else {
                // Runs even when pending is empty, which yields a zero-length block.
                rasterBlocks.add(buildRasterBlocks(pending));
            }
            // If any step added a null block, the length sum in concatBytes throws and this
            // returns null.
            return concatBytes(rasterBlocks);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
}
