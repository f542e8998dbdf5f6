package acc.db.accapp;

/**
 * Label lists of the printer card's spinners. Their positions are what the Printers table stores:
 * Company 0 general (Android printing), 1 ESC/POS, 2 Epson, 3 Bixolon, 4 Sunmi; Contact 0
 * Bluetooth, 1 network, 2 USB; Size the paper size index that ReportPrinter3 takes as its zoom.
 */
public final class PrinterLists {

    /**
     * Holds constants only, so it is never instantiated.
     */
    private PrinterLists() {
    }

    /**
     * The order is stored data. Reordering or inserting entries changes the meaning of existing
     * Printers rows, so new entries go only at the end.
     */
    public static final int[] companies = new int[]{
            R.string.general,
            R.string.printer_company_escpos,
            R.string.printer_company_epson,
            R.string.printer_company_bixolon,
            R.string.printer_company_sunmi
    };

    /**
     * Same rule as above: Printers rows store these positions.
     */
    public static final int[] contacts = new int[]{
            R.string.printer_contact_bluetooth,
            R.string.printer_contact_network,
            R.string.printer_contact_usb
    };

    /**
     * This is the same array object as LabelIdTables.labelIdsN, so a change to its elements shows
     * in both places.
     */
    public static final int[] paperSizes = LabelIdTables.labelIdsN;
}
