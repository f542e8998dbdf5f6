package activation;

/**
 * Stand-in for the vendor's licence server, which is not rebuilt here. It answers every request
 * the way that server answers a device it has no licence for: no record, so no activation id, no
 * key and no flags; and it makes no key for the activation program (ActivationActivity). The
 * program's own checks (LicenseHelper, ActivationHelper.checkLicense) stay in force and see that
 * refusal.
 */
public final class LicenseServer {

    private LicenseServer() {
    }

    /** What the server holds for one device. */
    public static final class Record {
        /** The device's activation id; 0 when the server does not know the device. */
        public int id = 0;
        /** The licence key made for the device; empty when there is none. */
        public String key = "";
        public boolean blocked = false;
        public boolean blockedFull = false;
        /** The device asked to be registered and is not activated yet. */
        public boolean requested = false;
    }

    /**
     * The key of a full activation for a device key and its flags ("V3_" and six hex digits),
     * as the activation program asks the vendor for it; always none.
     */
    public static String fullKey(String deviceKey, String flags) {
        return "";
    }

    /** The key of an activation that ends on the date given (yyyy-MM-dd); always none. */
    public static String dailyKey(String deviceKey, String flags, String endDate) {
        return "";
    }

    /** The record the server holds for this device and product; always none. */
    public static Record request(String deviceKey, String product) {
        return new Record();
    }
}
