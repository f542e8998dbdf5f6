package com.fenvilia.printer.builder;

import java.nio.ByteBuffer;

/**
 * Stand-in for the Bixolon SDK's raster encoder: it writes one-bit image rows as an ESC/POS
 * raster bit image (GS v 0), in bands of at most 255 rows, into the caller's buffer.
 */
final class RunLengthEncoder {

    private RunLengthEncoder() {
    }

    /** Room for a 2048-dot wide image of 4096 rows plus the band headers. */
    static final int BUFFER_CAPACITY = 2048 / 8 * 4096 + 4096;

    /** data: height rows of (width + 7) / 8 bytes, a 1 bit printing a dot. */
    static void encode(byte[] data, int width, int height, ByteBuffer buffer) {
        int bytesPerRow = (width + 7) / 8;
        for (int top = 0; top < height; top += 255) {
            int rows = Math.min(255, height - top);
            buffer.put(new byte[]{0x1d, 0x76, 0x30, 0x00,
                    (byte) (bytesPerRow % 256), (byte) (bytesPerRow / 256), (byte) rows, 0x00});
            buffer.put(data, top * bytesPerRow, rows * bytesPerRow);
        }
    }
}
