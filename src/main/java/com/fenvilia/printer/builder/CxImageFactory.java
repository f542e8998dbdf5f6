package com.fenvilia.printer.builder;

import android.webkit.MimeTypeMap;

import com.fenvilia.cximage.CxImage;
import com.fenvilia.printer.PrinterCommand;
import com.fenvilia.util.BXLUtility;

import java.io.File;
import java.nio.ByteBuffer;

import jpos.POSPrinter;
import jpos.POSPrinterConst;

/**
 * Implements the facility that handles CxImage.
 */
public final class CxImageFactory {

    /** class name */
    private static final String TAG = "CxImageFactory";

    /** The height of an image. */
    private static int height;

    /**
     * Decode a bitmap file to binary data required by the <code>RunLengthEncoder</code>.
     *
     * @param fileName
     *            The file name of an image.
     * @param width
     *            The width of an image to resample.
     * @param alignment
     *            The alignment of a printing target such as left, center or right.
     * @param bitmapOptions
     *            The option to indicate how to decode an image.
     *
     * @return data
     *            The binary data of an image.
     * @exception IllegalArgumentException
     *            If fileName is null or not exist.
     * @exception IllegalArgumentException
     *            If the alignment is invalid.
     * @exception IllegalArgumentException
     *            If an invalid value is set to the parameters of bitmapOptions.
     * @exception ClassNotFoundException
     *            If the CxImage library does not exist in the class path.
     */
    public static byte[] decode(final String fileName, final int width,
            final int alignment, final POSPrinter.BitmapOptions bitmapOptions)
            throws ClassNotFoundException {

        /*
         * Throws ClassNotFoundException
         * if the library has not been loaded.
         */
        Class.forName("com.fenvilia.cximage.CxImage");

        // The file check runs before decoding so a missing path is reported as an argument error
        // instead of a load failure.
        if (fileName == null || fileName.length() == 0
                || (!new File(fileName).exists())) {
            throw new IllegalArgumentException("Invalid file name.");
        }

        byte[] data = decodeFile(fileName, width, alignment, bitmapOptions);
        // A file that exists but cannot be loaded or is not a valid image yields null rather than
        // an exception.
        if (data == null) {
            return null;
        }

        boolean inGrayScale = bitmapOptions.inGrayScale;
        // Gray scale data is copied as is, so the buffer holds exactly the alignment command plus
        // the data; this assumes all three alignment commands have the same length as
        // LEFT_ALIGNMENT.
        ByteBuffer buffer = ByteBuffer.allocate(inGrayScale ?
                (data.length + PrinterCommand.LEFT_ALIGNMENT.length)
                : RunLengthEncoder.BUFFER_CAPACITY);

        switch (alignment) {
        case POSPrinterConst.PTR_BM_LEFT:
            buffer.put(PrinterCommand.LEFT_ALIGNMENT);
            break;
        case POSPrinterConst.PTR_BM_CENTER:
            buffer.put(PrinterCommand.CENTER_ALIGNMENT);
            break;
        case POSPrinterConst.PTR_BM_RIGHT:
            buffer.put(PrinterCommand.RIGHT_ALIGNMENT);
            break;
        default:
            throw new IllegalArgumentException("Alignment is invalid or "
                    + "too big");
        }

        if (inGrayScale) {
            buffer.put(data);
            return buffer.array();
        }

        // height is the static field set by decodeFile during this call, so two threads decoding
        // at once can pair one image's width with another's height.
        RunLengthEncoder.encode(data, width, height, buffer);
        // Only the bytes the encoder wrote are returned, not the whole fixed capacity buffer.
        return BXLUtility.copyOfRange(
                buffer.array(), 0, buffer.position());
    }

    /**
     * Decode a bitmap file to binary data.
     *
     * @param fileName
     *            The file name of an image.
     * @param width
     *            The width of an image to resample.
     * @param alignment
     *            The alignment of a printing target such as left, center or right.
     * @param bitmapOptions
     *            The option to indicate how to decode an image.
     *
     * @return data
     *            The binary data of an image.
     *
     * @exception IllegalArgumentException
     *            If an invalid value is set to the parameters of bitmapOptions.
     *
     * @see CxImage
     */
    private static byte[] decodeFile(final String fileName, final int width,
            final int alignment, final POSPrinter.BitmapOptions bitmapOptions) {
        byte[] data = null;
        CxImage cxImage = new CxImage();

        boolean isSuccess = cxImage.load(fileName, getType(fileName));

        if (isSuccess && cxImage.isValid()) {
            // The flip runs before any resampling or conversion, so every later step works on the
            // flipped rows.
            cxImage.flip();

            int origWidth = cxImage.getWidth();
            int origHeight = cxImage.getHeight();
            if (width != origWidth) {
                int inResizeMode = bitmapOptions.inResizeMode;
                if (inResizeMode < 0
                        || inResizeMode > 2) {
                    throw new IllegalArgumentException(
                            "Invalid resize mode.");
                }

                double ratio = (double) width / (double) origWidth;
                // The height is scaled by the same ratio as the width to keep the aspect ratio;
                // for example 640x480 resampled to width 512 gives 384, with the fraction
                // truncated.
                cxImage.resample(width, (int) ((double) origHeight * ratio),
                        inResizeMode);
            }

            int inBrightness = bitmapOptions.inBrightness;
            if (inBrightness < -255
                    || inBrightness > 255) {
                throw new IllegalArgumentException(
                        "Invalid brightness value.");
            }

            int inContrast = bitmapOptions.inContrast;
            if (inContrast < -100
                    || inContrast > 100) {
                throw new IllegalArgumentException("Invalid contrast value.");
            }
            cxImage.light(inBrightness, inContrast);

            if (!bitmapOptions.inGrayScale) {
                // In the monochrome path the image is inverted before reduction to one bit per
                // pixel; gray scale output is never inverted.
                cxImage.negative();
                int inDitherMethod = bitmapOptions.inDitherMethod;
                // A negative dither method selects plain reduction to one bit per pixel, which is
                // skipped when the image already has one bit per pixel; 0 to 6 select a dither
                // method and 7 or more is rejected.
                if (inDitherMethod < 0) {
                    if (cxImage.getBpp() > 1) {
                        // RGB2BW
                        cxImage.decreaseBpp(1, false, null, 2);

                    }

                } else if (inDitherMethod < 7) {
                    cxImage.dither(inDitherMethod);

                } else {
                    throw new IllegalArgumentException(
                            "Invalid dither method.");
                }

                cxImage.getWidth();
                height = cxImage.getHeight();
                ByteBuffer buffer = ByteBuffer.allocate(
                        (width / 8 + (width % 8 == 0 ? 0 : 1)) * height);
                for (int h = 0; h < height; h++) {
                    buffer.put(cxImage.getBits(h));
                }
                data = buffer.array();

            } else {
                data = cxImage.grayScale();
            }
        }

        // The native image is destroyed on the success and load failure paths, but an
        // IllegalArgumentException thrown above skips this call.
        cxImage.destroy();

        return data;
    }

    /**
     * Return the supported file format in the CxImage library.
     * The type or format is one of defined in its format conversion.
     *
     * @param fileName
     *            The file name of an image.
     */
    private static int getType(final String fileName) {
        // A name without a dot makes lastIndexOf return -1, so no extension is taken.
        int dot = fileName.lastIndexOf('.');
        String extension = dot < 0 ? null : MimeTypeMap.getFileExtensionFromUrl(
                fileName.substring(dot));

        // CxImage format codes; -1 means an unknown format
        int type = -1;
        // An unrecognised or missing extension leaves the type at -1, which is passed to load
        // unchanged.
        if (extension == null) {
            type = -1;

        } else if (extension.equalsIgnoreCase("bmp")) {
            type = 1;

        } else if (extension.equalsIgnoreCase("gif")) {
            type = 2;

        } else if (extension.equalsIgnoreCase("ico")) {
            type = 5;

        } else if (extension.equalsIgnoreCase("tga")) {
            type = 7;

        } else if (extension.equalsIgnoreCase("jpg")) {
            type = 3;

        } else if (extension.equalsIgnoreCase("tif")
                || extension.equalsIgnoreCase("tiff")) {
            type = 6;

        } else if (extension.equalsIgnoreCase("png")) {
            type = 4;

        } else if (extension.equalsIgnoreCase("wbmp")) {
            type = 9;

        } else if (extension.equalsIgnoreCase("pcx")) {
            type = 8;

        } else if (extension.equalsIgnoreCase("j2k")
                || extension.equalsIgnoreCase("jp2")) {
            type = 11;

        } else if (extension.equalsIgnoreCase("jpc")) {
            type = 12;

        } else if (extension.equalsIgnoreCase("pgx")) {
            type = 13;

        } else if (extension.equalsIgnoreCase("pnm")) {
            type = 14;

        } else if (extension.equalsIgnoreCase("ras")) {
            type = 15;

        }

        return type;
    }

}
