package acc.db.accapp;

/**
 * What the settings ask of the licence: a program without a valid key runs as a demo.
 */
public final class LicenseInfo {

    private LicenseInfo() {
    }

    public static boolean isDemo() {
        // Both methods read the same check, so isDemo and isServerLicensed always return opposite
        // values.
        return LicenseHelper.isTrialExpired();
    }

    /** The sync server may run only under a valid licence. */
    public static boolean isServerLicensed() {
        return !LicenseHelper.isTrialExpired();
    }
}
