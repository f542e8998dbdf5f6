package activation;

/**
 * One row of the licence server's table activates, as ActivationActivity loads it.
 */
public final class ActivationRecord {
    public int dailyTotal = 0;
    public int id = 0;
    public String joinDate = "";
    /** The device key the device registered with. */
    public String imei = "";
    /** The activation type, as LicenseManager.getActivationType gives it from bills. */
    public String activationType = "";
    /**
     * LicenseManager.isFull and getActivationType call methods on this, so it starts empty rather
     * than null for records not yet filled.
     */
    public String bills = "";
    public String country = "";
    public String countryRegister = "";
    public String agent = "";
    public String appId = "";
    public boolean isWindows = false;
    public boolean fullActive = false;
    public boolean blocked = false;
    /** The device's internet address, from which its country is found. */
    public String address = "";
    public String typeLabel = "";
}
