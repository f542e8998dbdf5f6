package activation;

/**
 * Stand-in for the vendor's licence server, which is not rebuilt here. It answers every request
 * the way that server answers a device it has no licence for: with no key. The program's own
 * checks (LicenseHelper, ActivationHelper.checkLicense) stay in force and see that refusal.
 */
public final class LicenseServer {

    private LicenseServer() {
    }

    /** The licence key the server holds for this device and product; always none. */
    public static String requestKey(String deviceKey, String product) {
        return "";
    }
}
