/*
 * Plain data holders shared by the library: a latitude and longitude pair, the fields of a tax QR
 * code, and a text paired with an int.
 */
package arb.mhm.arbstandard;

public class ArbClass {

    public static class ArbTLocation {
        public double lat = 0;
        public double lon = 0;
    }

    /**
     * The fields of a tax QR code (see ArbConvert.getQrBill); each *Hex field holds the field's
     * whole tag-length-value text.
     */
    public static class TFullQR {
        /**
         * Defaults are disabled, every text empty and both amounts zero.
         */
        public boolean isEnable = false;
        public String companyName = "";
        public String companyNameHex = "";
        public String taxNumber = "";
        public String taxNumberHex = "";
        public String datetime = "";
        public String datetimeHex = "";
        public double totalFinal = 0;
        public String totalFinalHex = "";
        public double totalVat = 0;
        public String totalVatHex = "";
        public String hash = "";
        public String hashHex = "";
        public String signature = "";
        public String signatureHex = "";
        public String key = "";
        public String keyHex = "";
        public String zatca = "";
        public String zatcaHex = "";
        public String billGUID = "";
        public String billGUIDHex = "";
    }

    /**
     * Both members start empty or zero, and nothing shown here sets them.
     */
    public static class THexRes {
        public String text = "";
        public int len = 0;
    }
}
