package acc.db.accapp;

/**
 * The licence server's answer for this device, as ActivationHelper.checkLicense returns it: the
 * key it holds (text, empty when none), the device's activation id there (index, 0 when the
 * device is not registered) and its flags: blocked (enabledC), fully blocked (enabledD) and a
 * registration that is not activated yet (enabledE).
 */
public final class ReportOptions {

    public boolean enabledC;
    public boolean enabledD;
    public boolean enabledE;
    public String text;
    public int index;

}
