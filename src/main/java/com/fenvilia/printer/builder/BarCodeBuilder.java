/*
 * Turns barcode text and numeric settings into one printer command byte array. getBarCodeData is
 * the entry point. Modes below 201 are one-dimensional: validateData checks them, then
 * get1DBarCode frames them, and for the two Code128 modes it first re-encodes the text through
 * getCode128. Modes 201 to 204 go to the PDF417, MaxiCode, DataMatrix and QR builders. Each
 * builder sizes a ByteBuffer from its command constants, puts settings, alignment and data in a
 * fixed order, and returns the backing array; only DataMatrix reads outside state, the current
 * printer from CommonService.
 */
package com.fenvilia.printer.builder;

import com.fenvilia.printer.MobileCommand;
import com.fenvilia.printer.POSCommand;
import com.fenvilia.printer.POSPrinter;
import com.fenvilia.printer.PrinterCommand;
import com.fenvilia.services.CommonService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Holds static helpers only. getBarCodeData is the single public method, and every other method is
 * reached through it.
 */
public final class BarCodeBuilder {

    /**
     * Frames a 1D barcode in this order: height, module width, HRI font, optional alignment,
     * optional HRI position, symbology command, one length byte, then the payload. Its arguments
     * arrive already checked by validateData.
     */
    private static byte[] get1DBarCode(String data, int barcodeMode, int barcodeHeight, int barcodeWidth, int alignment, int barcodeTextPosition) {
        byte[] bcmode = null;
        // 110: Code128, 123: Code128 parsed
        if (barcodeMode == 110 || barcodeMode == 123) {
            // Code128 payloads are rewritten into subset-marked bytes, so the length byte below
            // counts encoded bytes, not characters. For example, "12345" in mode 123 becomes
            // "{B1{C" plus two packed bytes, which is 7 bytes.
            bcmode = getCode128(data, barcodeMode);
        } else {
            // Other symbologies send the characters unchanged, using the default charset of
            // String.getBytes.
            bcmode = data.getBytes();
        }
        // Capacity counts the font A, UPC-A, left-alignment and not-printed constants for the
        // slots where one of several commands is chosen. It adds one byte each for height, width
        // and the payload length byte.
        ByteBuffer bf = ByteBuffer.allocate(
                PrinterCommand.SET_BAR_CODE_HEIGHT.length + 1 +
                        PrinterCommand.SET_BAR_CODE_WIDTH.length + 1 +
                        PrinterCommand.SELECT_HRI_CHARACTER_FONT_A.length +
                        PrinterCommand.PRINT_BAR_CODE_UPC_A.length +
                        1 +
                        bcmode.length +
                        PrinterCommand.LEFT_ALIGNMENT.length +
                        PrinterCommand.SELECT_HRI_CHARACTERS_PRINT_POSITION_NOT_PRINTED.length);

        bf.put(PrinterCommand.SET_BAR_CODE_HEIGHT);
        // Height goes out as a single byte, and validateData keeps it in 1 to 255. So 200 is sent
        // as 0xC8 even though the Java byte value is negative.
        bf.put((byte) barcodeHeight);

        bf.put(PrinterCommand.SET_BAR_CODE_WIDTH);
        bf.put((byte) barcodeWidth);

        // Width 1, the narrowest module, is paired with HRI font B; widths 2 to 6 use font A.
        if (barcodeWidth == 1) 
        {
            bf.put(PrinterCommand.SELECT_HRI_CHARACTER_FONT_B);
        } 
        else 
        {
            bf.put(PrinterCommand.SELECT_HRI_CHARACTER_FONT_A);
        }

        // Codes -1, -2 and -3 pick left, center or right. Any other value writes no alignment
        // command, which leaves the printer's current alignment in force.
        switch (alignment) 
        {
            case -1: // left
                bf.put(PrinterCommand.LEFT_ALIGNMENT);
                break;
            case -2: // center
                bf.put(PrinterCommand.CENTER_ALIGNMENT);
                break;
            case -3: // right
                bf.put(PrinterCommand.RIGHT_ALIGNMENT);
                break;
            default:
                break;
        }

        // Codes -11, -12 and -13 choose no human-readable text, text above or text below. Any
        // other value writes nothing here.
        switch (barcodeTextPosition) {
            case -11: // no text
                bf.put(PrinterCommand.SELECT_HRI_CHARACTERS_PRINT_POSITION_NOT_PRINTED);
                break;
            case -12: // text above
                bf.put(PrinterCommand.SELECT_HRI_CHARACTERS_PRINT_POSITION_ABOVE_BAR_CODE);
                break;
            case -13: // text below
                bf.put(PrinterCommand.SELECT_HRI_CHARACTERS_PRINT_POSITION_BELOW_BAR_CODE);
                break;
            default:
                ;
        }

        // Maps the mode code to its symbology command. Modes 110 and 123 share one command and
        // differ only in how getCode128 encoded the payload; an unknown mode writes no command.
        switch (barcodeMode) { 
            case 101: // UPC-A
                bf.put(PrinterCommand.PRINT_BAR_CODE_UPC_A);
                break;
            case 102: // UPC-E
                bf.put(PrinterCommand.PRINT_BAR_CODE_UPC_E);
                break;
            case 103: // EAN8 / JAN8
                bf.put(PrinterCommand.PRINT_BAR_CODE_EAN8);
                break;
            case 104: // EAN13 / JAN13
                bf.put(PrinterCommand.PRINT_BAR_CODE_EAN13);
                break;
            case 108: // Code39
                bf.put(PrinterCommand.PRINT_BAR_CODE_CODE39);
                break;
            case 106: // ITF
                bf.put(PrinterCommand.PRINT_BAR_CODE_ITF);
                break;
            case 107: // Codabar
                bf.put(PrinterCommand.PRINT_BAR_CODE_CODABAR);
                break;
            case 110: // Code128
                bf.put(PrinterCommand.PRINT_BAR_CODE_CODE128);
                break;
            case 109: // Code93
                bf.put(PrinterCommand.PRINT_BAR_CODE_CODE93);
                break;
            case 123: // Code128 parsed
                bf.put(PrinterCommand.PRINT_BAR_CODE_CODE128);
                break;
            default:
                ;
        }

        // One byte holds the payload length, so the cast keeps only the low 8 bits and only
        // lengths 0 to 255 are representable.
        bf.put((byte) bcmode.length);
        bf.put(bcmode);

        // Returns the backing array as a whole, so every allocated byte is part of the result.
        return bf.array();
    }

    /**
     * Returns the full command bytes for one barcode. It returns null when barcodeMode is 205 or
     * higher, because the switch below has no case for those values.
     */
    public static byte[] getBarCodeData(String data, int barcodeMode, int barcodeHeight, int barcodeWidth, int alignment, int barcodeTextPosition) {
        byte[] barcodeData = null;
        // modes below 201 are one-dimensional symbologies
        if (barcodeMode < 201) 
        {
            // Throws IllegalArgumentException for bad data, sizes, alignment or text position, and
            // for any code below 201 that is not a listed symbology. As a result, get1DBarCode
            // only sees supported modes.
            validateData(data, barcodeMode, barcodeHeight, barcodeWidth, alignment, barcodeTextPosition);
            barcodeData = BarCodeBuilder.get1DBarCode(data, barcodeMode, barcodeHeight, barcodeWidth, alignment, barcodeTextPosition);
        } 
        else 
        {
            // Two-dimensional modes go straight to their builders without calling validateData, so
            // their width, height and alignment reach the printer as given.
            switch (barcodeMode) {
                case 202: // MaxiCode
                    barcodeData = BarCodeBuilder.getMaxicode(data, alignment);
                    break;
                case 203: // DataMatrix
                    barcodeData = BarCodeBuilder.getDatamatrix(data, barcodeWidth, alignment);
                    break;
                case 204: // QR code
                    barcodeData = BarCodeBuilder.getQRCode(data, barcodeWidth, alignment);
                    break;
                case 201: // PDF417
                    barcodeData = BarCodeBuilder.getPDF417(data, barcodeHeight, barcodeWidth, alignment);
                    break;
                default:
                    ;
            }
        }
        return barcodeData;
    }

    /**
     * Encodes Code128 text into subset runs. Explicit markers "{A", "{B" and "{C" each start a run
     * that takes the characters up to the next brace, and all runs of one subset append to the
     * same builder. Unmarked text becomes one subset A run in mode 110, while mode 123 packs an
     * all-digit string into subset C. The output writes the A, B and C builders in that order,
     * with subset C digits written as one byte per pair.
     */
    private static byte[] getCode128(String data, int barcodeMode) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Each builder starts empty and is only written to when a run of its subset is found, so
        // builders left empty are skipped when the output is written.
        StringBuilder codeA = new StringBuilder("");
        StringBuilder codeB = new StringBuilder("");
        StringBuilder codeC = new StringBuilder("");
        try {
            int i = 0;
            // Holds the index just past the last character a run consumed. The marker branch only
            // runs when i equals it, so only a brace that begins a new segment is parsed as a
            // marker.
            int currentPos = 0;
            int length = data.length();
            // the subset run that a brace which is not a subset marker belongs to
            StringBuilder run = codeA;
            // After the first pass, every iteration starts on a brace, because each run stops at
            // the next '{' and i jumps there. So the unmarked-data branch can only handle text
            // from the first character on.
            while (i < length) {
                // explicit subsets are introduced by "{A", "{B" or "{C"
                if (data.charAt(i) == '{' && i == currentPos) {
                    // For example, "{Babc{C1234" puts "{Babc" in codeB. The loop then lands on the
                    // second brace and puts "{C1234" in codeC.
                    if (i < length && data.charAt(i + 1) == 'A') {
                        run = codeA;
                        // The two marker characters are copied into the run as well, so they are
                        // written to the output ahead of the run's text.
                        codeA.append(data.charAt(i++));
                        codeA.append(data.charAt(i++));
                        // Copies characters until the next brace or the end of the text.
                        // currentPos stops on that brace, which becomes the next value of i.
                        for (currentPos = i; currentPos < length && data.charAt(currentPos) != '{'; currentPos++) {
                            codeA.append(data.charAt(currentPos));
                        }
                    } else if (i < length && data.charAt(i + 1) == 'B') {
                        run = codeB;
                        codeB.append(data.charAt(i++));
                        codeB.append(data.charAt(i++));
                        for (currentPos = i; currentPos < length && data.charAt(currentPos) != '{'; currentPos++) {
                            codeB.append(data.charAt(currentPos));
                        }
                    } else if (i < length && data.charAt(i + 1) == 'C') {
                        run = codeC;
                        codeC.append(data.charAt(i++));
                        codeC.append(data.charAt(i++));
                        for (currentPos = i; currentPos < length && data.charAt(currentPos) != '{'; currentPos++) {
                            codeC.append(data.charAt(currentPos));
                        }
                    } else if (i > 0) {
                        // not a subset marker (e.g. "{1" or "{{"): the brace is data of the run before it
                        run.append(data.charAt(i++));
                        // In "{A12{1x", the brace before the 1 is not a marker, so "{1x" is
                        // appended to codeA, the run that was open, giving "{A12{1x".
                        for (currentPos = i; currentPos < length && data.charAt(currentPos) != '{'; currentPos++) {
                            run.append(data.charAt(currentPos));
                        }
                    } else {
                        // not a subset marker: handle the text as unmarked data below
                        currentPos = -1;
                        // With currentPos at -1, on the next pass i (which is 0) no longer equals
                        // currentPos. So the leading brace is handled by the unmarked-data branch
                        // instead of being parsed again as a marker.
                        continue;
                    }
                    // Resumes at the brace that ended the run, or at length, which ends the loop.
                    i = currentPos;
                    continue;
                } else {
                    // Plain Code128 (mode 110) turns the whole text, braces included, into a
                    // single subset A run.
                    if (barcodeMode == 110) {
                        codeA.append("{A");
                    } else {
                        // Mode 123 checks every character with a single-digit parse, and parseInt
                        // also rejects a lone sign. The first character outside 0 to 9 sends the
                        // whole text to subset A.
                        boolean numeric = true;
                        for (int p = 0; p < length; p++) {
                            try {
                                Integer.parseInt(data.substring(p, p + 1), 10);
                            } catch (NumberFormatException e) {
                                codeA.append("{A");
                                numeric = false;
                                break;
                            }
                        }
                        if (numeric) {
                            // all digits: subset C, with a leading subset B digit for odd lengths
                            if (length % 2 == 0) {
                                codeC.append("{C");
                            } else {
                                codeB.append("{B");
                                codeB.append(data.substring(0, 1));
                                codeC.append("{C");
                                // Drops the digit that moved to subset B from data, so it is not
                                // repeated in subset C.
                                data = data.substring(1, data.length());
                            }
                            codeC.append(data);
                            // The whole string has been placed in a run, so the loop ends.
                            break;
                        }
                    }
                    codeA.append(data);
                    break;
                }
            }
            // trim() strips leading and trailing whitespace from each run, so spaces at the ends
            // of the data are not sent.
            if (!codeA.toString().trim().equals("")) {
                baos.write(codeA.toString().trim().getBytes());
            }
            if (!codeB.toString().trim().equals("")) {
                baos.write(codeB.toString().trim().getBytes());
            }
            if (!codeC.toString().trim().equals("")) {
                // Counts the digits after the two marker characters; the loop below consumes them
                // two at a time.
                int cnt = codeC.toString().trim().length() - 2;
                // The "{C" marker is written as text, and only the digits after it are packed.
                baos.write(codeC.toString().trim().substring(0, 2).getBytes());
                String cSet = codeC.toString().trim().substring(2);
                // Each pair of decimal digits becomes one byte with a value from 0 to 99; for
                // example, "2345" yields the bytes 23 and 45. A non-digit in a subset C run makes
                // parseInt throw NumberFormatException out of this method, since only IOException
                // is caught.
                for (int p = 0; p < cnt; ) {
                    int code = Integer.parseInt(cSet.substring(p, p + 1), 10);
                    p++;
                    code = code * 10 + Integer.parseInt(cSet.substring(p, p + 1), 10);
                    p++;
                    baos.write((byte) code);
                }
            }
        } catch (IOException e) {
            // ByteArrayOutputStream.write(byte[]) inherits the IOException declaration from
            // OutputStream. This catch only prints the trace, and the method then returns whatever
            // was written.
            e.printStackTrace();
        }
        // Returns the bytes written: the A run first, then B, then C.
        return baos.toByteArray();
    }
    /**
     * Builds a DataMatrix command: module size from barcodeWidth, optional alignment, a store-data
     * header with a two-byte count, the data, then the print command. The byte layout is the same
     * for both printer kinds; only the command constants differ.
     */
    private static byte[] getDatamatrix(String data, int barcodeWidth, int alignment) {
        byte[] qrcodedata = data.getBytes();
        ByteBuffer bf = null;
        // A POSPrinter gets POSCommand constants. Any other printer object, including null, gets
        // MobileCommand constants, since instanceof is false for null.
        if (CommonService.getPrinter() instanceof POSPrinter) {
            // Reserves the left-alignment constant's length for the alignment slot and 2 bytes for
            // the count.
            bf = ByteBuffer.allocate(
                    POSCommand.DATAMATRIX_SET_CODE_SIZE.length + 1 +
                            PrinterCommand.LEFT_ALIGNMENT.length +
                            POSCommand.DATAMATRIX_STORE_DATA_IN_SYMBOL_STORAGE_AREA.length + 2 +
                            POSCommand.DATAMATRIX_STORE_DATA_IN_SYMBOL_STORAGE_AREA_FUNCTION.length +
                            qrcodedata.length +
                            POSCommand.DATAMATRIX_PRINT_SYMBOL_DATA.length);

            bf.put(POSCommand.DATAMATRIX_SET_CODE_SIZE);
            bf.put((byte) barcodeWidth);

            switch (alignment) {
                case -1: // left
                    bf.put(PrinterCommand.LEFT_ALIGNMENT);
                    break;
                case -2: // center
                    bf.put(PrinterCommand.CENTER_ALIGNMENT);
                    break;
                case -3: // right
                    bf.put(PrinterCommand.RIGHT_ALIGNMENT);
                    break;
                default:
                    ;
            }

            bf.put(POSCommand.DATAMATRIX_STORE_DATA_IN_SYMBOL_STORAGE_AREA);
            // The count is the data length plus 3, written low byte first, then high byte. For
            // example, 300 data bytes give 303, written as 47 then 1; a count above 65535 loses
            // its high bits in the cast.
            bf.put((byte) ((qrcodedata.length + 3) % 256));
            bf.put((byte) ((qrcodedata.length + 3) / 256));

            bf.put(POSCommand.DATAMATRIX_STORE_DATA_IN_SYMBOL_STORAGE_AREA_FUNCTION);
            bf.put(qrcodedata);

            bf.put(POSCommand.DATAMATRIX_PRINT_SYMBOL_DATA);
        } else {
            bf = ByteBuffer.allocate(
                    MobileCommand.DATAMATRIX_SET_CODE_SIZE.length + 1 +
                            PrinterCommand.LEFT_ALIGNMENT.length +
                            MobileCommand.DATAMATRIX_STORE_DATA_IN_SYMBOL_STORAGE_AREA.length + 2 +
                            MobileCommand.DATAMATRIX_STORE_DATA_IN_SYMBOL_STORAGE_AREA_FUNCTION.length +
                            qrcodedata.length +
                            MobileCommand.DATAMATRIX_PRINT_SYMBOL_DATA.length);

            // Uses the same layout as the POSPrinter branch, with MobileCommand constants.
            bf.put(MobileCommand.DATAMATRIX_SET_CODE_SIZE);
            bf.put((byte) barcodeWidth);

            switch (alignment) {
                case -1: // left
                    bf.put(PrinterCommand.LEFT_ALIGNMENT);
                    break;
                case -2: // center
                    bf.put(PrinterCommand.CENTER_ALIGNMENT);
                    break;
                case -3: // right
                    bf.put(PrinterCommand.RIGHT_ALIGNMENT);
                    break;
                default:
                    ;
            }

            bf.put(MobileCommand.DATAMATRIX_STORE_DATA_IN_SYMBOL_STORAGE_AREA);
            bf.put((byte) ((qrcodedata.length + 3) % 256));
            bf.put((byte) ((qrcodedata.length + 3) / 256));

            bf.put(MobileCommand.DATAMATRIX_STORE_DATA_IN_SYMBOL_STORAGE_AREA_FUNCTION);
            bf.put(qrcodedata);

            bf.put(MobileCommand.DATAMATRIX_PRINT_SYMBOL_DATA);
        }
        return bf.array();
    }

    /**
     * Builds a MaxiCode command: optional alignment, a store-data header with a two-byte count,
     * the data, then the print command. No size parameter is sent, and MobileCommand constants are
     * used whatever the current printer is.
     */
    private static byte[] getMaxicode(String data, int alignment) {
        byte[] qrcodedata = data.getBytes();
        ByteBuffer bf = ByteBuffer.allocate(
                PrinterCommand.LEFT_ALIGNMENT.length +
                        MobileCommand.MAXICODE_STORE_DATA_IN_SYMBOL_STORAGE_AREA.length + 2 +
                        MobileCommand.MAXICODE_STORE_DATA_IN_SYMBOL_STORAGE_AREA_FUNCTION.length +
                        qrcodedata.length +
                        MobileCommand.MAXICODE_PRINT_SYMBOL_DATA.length);

        switch (alignment) {
            case -1: // left
                bf.put(PrinterCommand.LEFT_ALIGNMENT);
                break;
            case -2: // center
                bf.put(PrinterCommand.CENTER_ALIGNMENT);
                break;
            case -3: // right
                bf.put(PrinterCommand.RIGHT_ALIGNMENT);
                break;
            default:
                ;
        }

        bf.put(MobileCommand.MAXICODE_STORE_DATA_IN_SYMBOL_STORAGE_AREA);
        // Uses the same low-then-high count as the other 2D builders; for example, 10 data bytes
        // give 13, written as 13 then 0.
        bf.put((byte) ((qrcodedata.length + 3) % 256));
        bf.put((byte) ((qrcodedata.length + 3) / 256));

        bf.put(MobileCommand.MAXICODE_STORE_DATA_IN_SYMBOL_STORAGE_AREA_FUNCTION);
        bf.put(qrcodedata);

        bf.put(MobileCommand.MAXICODE_PRINT_SYMBOL_DATA);

        return bf.array();
    }

    /**
     * Builds a PDF417 command: module height, module width, optional alignment, a store-data
     * header, the data, then the print command. Both sizes go out as single bytes.
     */
    private static byte[] getPDF417(String data, int barcodeHeight, int barcodeWidth, int alignment) {
        byte[] qrcodedata = data.getBytes();
        ByteBuffer bf = ByteBuffer.allocate(
                PrinterCommand.PDF417_SET_MODULE_HEIGHT.length + 1 +
                        PrinterCommand.PDF417_SET_MODULE_WIDTH.length + 1 +
                        PrinterCommand.LEFT_ALIGNMENT.length +
                        PrinterCommand.PDF417_STORE_DATA_IN_SYMBOL_STORAGE_AREA.length + 2 +
                        PrinterCommand.PDF417_STORE_DATA_IN_SYMBOL_STORAGE_AREA_FUNCTION.length +
                        qrcodedata.length +
                        PrinterCommand.PDF417_PRINT_SYMBOL_DATA.length);

        bf.put(PrinterCommand.PDF417_SET_MODULE_HEIGHT);
        bf.put((byte) (barcodeHeight));

        bf.put(PrinterCommand.PDF417_SET_MODULE_WIDTH);
        bf.put((byte) (barcodeWidth));

        switch (alignment) {
            case -1: // left
                bf.put(PrinterCommand.LEFT_ALIGNMENT);
                break;
            case -2: // center
                bf.put(PrinterCommand.CENTER_ALIGNMENT);
                break;
            case -3: // right
                bf.put(PrinterCommand.RIGHT_ALIGNMENT);
                break;
            default:
                ;
        }

        bf.put(PrinterCommand.PDF417_STORE_DATA_IN_SYMBOL_STORAGE_AREA);
        bf.put((byte) ((qrcodedata.length + 3) % 256));
        bf.put((byte) ((qrcodedata.length + 3) / 256));

        bf.put(PrinterCommand.PDF417_STORE_DATA_IN_SYMBOL_STORAGE_AREA_FUNCTION);
        bf.put(qrcodedata);

        bf.put(PrinterCommand.PDF417_PRINT_SYMBOL_DATA);

        return bf.array();
    }

    /**
     * Builds a QR command: module size taken from barcodeWidth, optional alignment, a store-data
     * header with a two-byte count, the data, then the print command.
     */
    private static byte[] getQRCode(String data, int barcodeWidth, int alignment) {
        byte[] qrcodedata = data.getBytes();
        ByteBuffer bf = ByteBuffer.allocate(
                PrinterCommand.QR_CODE_SET_MODULE_SIZE.length + 1 +
                        PrinterCommand.LEFT_ALIGNMENT.length +
                        PrinterCommand.QR_CODE_STORE_DATA_IN_SYMBOL_STORAGE_AREA.length + 2 +
                        PrinterCommand.QR_CODE_STORE_DATA_IN_SYMBOL_STORAGE_AREA_FUNCTION.length +
                        qrcodedata.length +
                        PrinterCommand.QR_CODE_PRINT_SYMBOL_DATA.length);

        bf.put(PrinterCommand.QR_CODE_SET_MODULE_SIZE);
        bf.put((byte) (barcodeWidth));

        switch (alignment) {
            case -1: // left
                bf.put(PrinterCommand.LEFT_ALIGNMENT);
                break;
            case -2: // center
                bf.put(PrinterCommand.CENTER_ALIGNMENT);
                break;
            case -3: // right
                bf.put(PrinterCommand.RIGHT_ALIGNMENT);
                break;
            default:
                ;
        }

        bf.put(PrinterCommand.QR_CODE_STORE_DATA_IN_SYMBOL_STORAGE_AREA);
        // For example, 1000 data bytes give 1003, which is written as 235 then 3 (3 × 256 + 235).
        bf.put((byte) ((qrcodedata.length + 3) % 256));
        bf.put((byte) ((qrcodedata.length + 3) / 256));

        bf.put(PrinterCommand.QR_CODE_STORE_DATA_IN_SYMBOL_STORAGE_AREA_FUNCTION);
        bf.put(qrcodedata);

        bf.put(PrinterCommand.QR_CODE_PRINT_SYMBOL_DATA);

        return bf.array();
    }

    /**
     * Throws IllegalArgumentException at the first rule broken and returns normally otherwise.
     * Length errors reuse the unsupported-characters message, so the message alone does not tell
     * which check failed.
     */
    private static void validateData(String data, int barcodeMode, int barcodeHeight, int barcodeWidth, int alignment, int barcodeTextPosition) {
        // Null or empty data is rejected before any mode check.
        if (data == null || data.length() == 0) {
            throw new IllegalArgumentException("Not all characters in data are supported by symbology");
        }

        switch (barcodeMode) {
            case 101: // UPC-A
                // UPC-A accepts 11 or 12 characters; their content is not checked here.
                if (data.length() < 11 || data.length() > 12) {
                    throw new IllegalArgumentException("Not all characters in data are supported by symbology");
                }
                break;
            case 102: // UPC-E
                // UPC-E takes the same 11 or 12 characters, all of them digits, and the first must
                // be '0'.
                if (data.length() < 11 || data.length() > 12) {
                    throw new IllegalArgumentException("Not all characters in data are supported by symbology");
                }
                for (int i = 0; i < data.length(); i++) {
                    if (i == 0 && data.charAt(i) != '0') {
                        throw new IllegalArgumentException("Not all characters in data are supported by symbology");
                    }
                    if (data.charAt(i) < '0' || data.charAt(i) > '9') {
                        throw new IllegalArgumentException("Not all characters in data are supported by symbology");
                    }
                }
                break;
            case 103: // EAN8 / JAN8
                // EAN8 takes 7 or 8 digits; EAN13 below takes 12 or 13. Both accept digits only.
                if (data.length() < 7 || data.length() > 8) {
                    throw new IllegalArgumentException("Not all characters in data are supported by symbology");
                }
                for (int i = 0; i < data.length(); i++) {
                    if (data.charAt(i) < '0' || data.charAt(i) > '9') {
                        throw new IllegalArgumentException("Not all characters in data are supported by symbology");
                    }
                }
                break;
            case 104: // EAN13 / JAN13
                if (data.length() < 12 || data.length() > 13) {
                    throw new IllegalArgumentException("Not all characters in data are supported by symbology");
                }
                for (int i = 0; i < data.length(); i++) {
                    if (data.charAt(i) < '0' || data.charAt(i) > '9') {
                        throw new IllegalArgumentException("Not all characters in data are supported by symbology");
                    }
                }
                break;
            case 123: // Code128 parsed
                // Both Code128 modes take 2 to 255 characters in the 7-bit range. Since char is
                // unsigned, the < 0 test never fires, and only values above 127 are rejected.
                if (data.length() < 2 || data.length() > 255) {
                    throw new IllegalArgumentException("Not all characters in data are supported by symbology");
                }
                for (int i = 0; i < data.length(); i++) {
                    if (data.charAt(i) < 0 || data.charAt(i) > 127) {
                        throw new IllegalArgumentException("Not all characters in data are supported by symbology");
                    }
                }
                break;
            case 108: // Code39
                if (data.length() < 1 || data.length() > 255) {
                    throw new IllegalArgumentException("Not all characters in data are supported by symbology");
                }
                for (int i = 0; i < data.length(); i++) {
                    // Code39 allows space, $ % * + - . /, digits and upper-case letters;
                    // lower-case letters are rejected.
                    if (data.charAt(i) != ' ' && data.charAt(i) != '$' && data.charAt(i) != '%' &&
                            data.charAt(i) != '*' && data.charAt(i) != '+' && data.charAt(i) != '-' &&
                            data.charAt(i) != '.' && data.charAt(i) != '/' && (data.charAt(i) < '0' || data.charAt(i) > '9') &&
                            (data.charAt(i) < 'A' || data.charAt(i) > 'Z')) {
                        throw new IllegalArgumentException("Not all characters in data are supported by symbology");
                    }
                }
                break;
            case 106: // ITF
                // ITF needs an even number of digits. Because the length is capped at 255, that
                // means 2 to 254 digits.
                if (data.length() < 1 || data.length() > 255 || data.length() % 2 != 0) {
                    throw new IllegalArgumentException("Not all characters in data are supported by symbology");
                }
                for (int i = 0; i < data.length(); i++) {
                    if (data.charAt(i) < '0' || data.charAt(i) > '9') {
                        throw new IllegalArgumentException("Not all characters in data are supported by symbology");
                    }
                }
                break;
            case 107: // Codabar
                if (data.length() < 1 || data.length() > 255) {
                    throw new IllegalArgumentException("Not all characters in data are supported by symbology");
                }
                for (int i = 0; i < data.length(); i++) {
                    // Codabar's first character must be a letter, and the character-set check
                    // right after narrows it to A through D. The remaining characters may be
                    // digits, $ + - . / : or A through D.
                    if (i == 0 && (data.charAt(i) < 'A' || data.charAt(i) > 'Z')) {
                        throw new IllegalArgumentException("Not all characters in data are supported by symbology");
                    }
                    if ((data.charAt(i) < '0' || data.charAt(i) > '9') && data.charAt(i) != '$' &&
                            data.charAt(i) != '+' && data.charAt(i) != '-' && data.charAt(i) != '.' &&
                            data.charAt(i) != '/' && data.charAt(i) != ':' && data.charAt(i) != 'A' &&
                            data.charAt(i) != 'B' && data.charAt(i) != 'C' && data.charAt(i) != 'D') {
                        throw new IllegalArgumentException("Not all characters in data are supported by symbology");
                    }
                }
                break;
            case 109: // Code93
                if (data.length() < 1 || data.length() > 255) {
                    throw new IllegalArgumentException("Not all characters in data are supported by symbology");
                }
                for (int i = 0; i < data.length(); i++) {
                    // Code93 takes 1 to 255 characters, any of them in the 7-bit range.
                    if (data.charAt(i) < 0 || data.charAt(i) > 127) {
                        throw new IllegalArgumentException("Not all characters in data are supported by symbology");
                    }
                }
                break;
            case 110: // Code128
                if (data.length() < 2 || data.length() > 255) {
                    throw new IllegalArgumentException("Not all characters in data are supported by symbology");
                }
                for (int i = 0; i < data.length(); i++) {
                    if (data.charAt(i) < 0 || data.charAt(i) > 127) {
                        throw new IllegalArgumentException("Not all characters in data are supported by symbology");
                    }
                }
                break;
            case 201: // PDF417
                // For 2D modes, PDF417 takes height 2 to 8 and width 2 to 3, QR takes width 1 to
                // 8, DataMatrix takes width 2 to 3, and MaxiCode has no size rule.
                if (barcodeHeight < 2 || barcodeHeight > 8) {
                    throw new IllegalArgumentException("Height or width is zero or too big");
                }
                if (barcodeWidth < 2 || barcodeWidth > 3) {
                    throw new IllegalArgumentException("Height or width is zero or too big");
                }
                break;
            case 204: // QR code
                if (barcodeWidth < 1 || barcodeWidth > 8) {
                    throw new IllegalArgumentException("Height or width is zero or too big");
                }
                break;
            case 202: // MaxiCode
                break;
            case 203: // DataMatrix
                if (barcodeWidth < 2 || barcodeWidth > 3) {
                    throw new IllegalArgumentException("Height or width is zero or too big");
                }
                break;
            default:
                // Any other mode is rejected here, including an unlisted code below 201.
                throw new IllegalArgumentException("Symbology is not supported");
        }

        // These are the shared 1D size limits: height must fit in one byte as 1 to 255, and module
        // width must be 1 to 6.
        if (barcodeMode < 201) {
            if (barcodeHeight < 1 || barcodeHeight > 255) {
                throw new IllegalArgumentException("Height or width is zero or too big");
            }
            if (barcodeWidth < 1 || barcodeWidth > 6) {
                throw new IllegalArgumentException("Height or width is zero or too big");
            }
        }

        // -1: left, -2: center, -3: right
        if (alignment != -1 && alignment != -2 && alignment != -3) {
            // Because of this check, the default alignment branch in get1DBarCode is never taken
            // for validated 1D codes.
            throw new IllegalArgumentException("Alignment is invalid or too big");
        }

        // Text position must be -11, -12 or -13. The check applies to every mode passed in, even
        // though only get1DBarCode writes the position.
        switch (barcodeTextPosition) {
            case -13: // below
            case -12: // above
            case -11: // none
                break;
            default:
                throw new IllegalArgumentException("textPosition is invalid");
        }
    }
}
