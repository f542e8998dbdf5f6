package com.fenvilia.printer;

/** Stand-in for the Bixolon SDK's ESC/POS command table (standard ESC/POS byte sequences). */
public final class PrinterCommand {

    private PrinterCommand() {
    }

    public static final byte[] LEFT_ALIGNMENT = {0x1b, 0x61, 0x00};
    public static final byte[] CENTER_ALIGNMENT = {0x1b, 0x61, 0x01};
    public static final byte[] RIGHT_ALIGNMENT = {0x1b, 0x61, 0x02};

    public static final byte[] SET_BAR_CODE_HEIGHT = {0x1d, 0x68};
    public static final byte[] SET_BAR_CODE_WIDTH = {0x1d, 0x77};
    public static final byte[] SELECT_HRI_CHARACTER_FONT_A = {0x1d, 0x66, 0x00};
    public static final byte[] SELECT_HRI_CHARACTER_FONT_B = {0x1d, 0x66, 0x01};
    public static final byte[] SELECT_HRI_CHARACTERS_PRINT_POSITION_NOT_PRINTED = {0x1d, 0x48, 0x00};
    public static final byte[] SELECT_HRI_CHARACTERS_PRINT_POSITION_ABOVE_BAR_CODE = {0x1d, 0x48, 0x01};
    public static final byte[] SELECT_HRI_CHARACTERS_PRINT_POSITION_BELOW_BAR_CODE = {0x1d, 0x48, 0x02};

    // GS k m n d1...dn
    public static final byte[] PRINT_BAR_CODE_UPC_A = {0x1d, 0x6b, 0x41};
    public static final byte[] PRINT_BAR_CODE_UPC_E = {0x1d, 0x6b, 0x42};
    public static final byte[] PRINT_BAR_CODE_EAN13 = {0x1d, 0x6b, 0x43};
    public static final byte[] PRINT_BAR_CODE_EAN8 = {0x1d, 0x6b, 0x44};
    public static final byte[] PRINT_BAR_CODE_CODE39 = {0x1d, 0x6b, 0x45};
    public static final byte[] PRINT_BAR_CODE_ITF = {0x1d, 0x6b, 0x46};
    public static final byte[] PRINT_BAR_CODE_CODABAR = {0x1d, 0x6b, 0x47};
    public static final byte[] PRINT_BAR_CODE_CODE93 = {0x1d, 0x6b, 0x48};
    public static final byte[] PRINT_BAR_CODE_CODE128 = {0x1d, 0x6b, 0x49};

    // GS ( k pL pH cn fn ...: cn 48 = PDF417, 49 = QR code
    public static final byte[] PDF417_SET_MODULE_WIDTH = {0x1d, 0x28, 0x6b, 0x03, 0x00, 0x30, 0x43};
    public static final byte[] PDF417_SET_MODULE_HEIGHT = {0x1d, 0x28, 0x6b, 0x03, 0x00, 0x30, 0x44};
    public static final byte[] PDF417_STORE_DATA_IN_SYMBOL_STORAGE_AREA = {0x1d, 0x28, 0x6b};
    public static final byte[] PDF417_STORE_DATA_IN_SYMBOL_STORAGE_AREA_FUNCTION = {0x30, 0x50, 0x30};
    public static final byte[] PDF417_PRINT_SYMBOL_DATA = {0x1d, 0x28, 0x6b, 0x03, 0x00, 0x30, 0x51, 0x30};

    public static final byte[] QR_CODE_SET_MODULE_SIZE = {0x1d, 0x28, 0x6b, 0x03, 0x00, 0x31, 0x43};
    public static final byte[] QR_CODE_STORE_DATA_IN_SYMBOL_STORAGE_AREA = {0x1d, 0x28, 0x6b};
    public static final byte[] QR_CODE_STORE_DATA_IN_SYMBOL_STORAGE_AREA_FUNCTION = {0x31, 0x50, 0x30};
    public static final byte[] QR_CODE_PRINT_SYMBOL_DATA = {0x1d, 0x28, 0x6b, 0x03, 0x00, 0x31, 0x51, 0x30};
}
