package com.fenvilia.printer;

/**
 * Stand-in for the Bixolon SDK's mobile-printer 2D symbol commands (GS ( k; cn 50 = MaxiCode,
 * cn 54 = DataMatrix).
 */
public final class MobileCommand {

    private MobileCommand() {
    }

    public static final byte[] DATAMATRIX_SET_CODE_SIZE = {0x1d, 0x28, 0x6b, 0x03, 0x00, 0x36, 0x43};
    public static final byte[] DATAMATRIX_STORE_DATA_IN_SYMBOL_STORAGE_AREA = {0x1d, 0x28, 0x6b};
    public static final byte[] DATAMATRIX_STORE_DATA_IN_SYMBOL_STORAGE_AREA_FUNCTION = {0x36, 0x50, 0x30};
    public static final byte[] DATAMATRIX_PRINT_SYMBOL_DATA = {0x1d, 0x28, 0x6b, 0x03, 0x00, 0x36, 0x51, 0x30};

    public static final byte[] MAXICODE_STORE_DATA_IN_SYMBOL_STORAGE_AREA = {0x1d, 0x28, 0x6b};
    public static final byte[] MAXICODE_STORE_DATA_IN_SYMBOL_STORAGE_AREA_FUNCTION = {0x32, 0x50, 0x30};
    public static final byte[] MAXICODE_PRINT_SYMBOL_DATA = {0x1d, 0x28, 0x6b, 0x03, 0x00, 0x32, 0x51, 0x30};
}
