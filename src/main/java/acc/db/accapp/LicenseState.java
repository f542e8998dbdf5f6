package acc.db.accapp;

/**
 * The licence state of this device, as LicenseHelper.validateKey reads it from the stored key.
 * Everything starts at 0 / false: without a valid key the program is in its expired trial state.
 */
public final class LicenseState {
    /** Days left of a dated key; 0 when there is none or it ran out. */
    public int remainingDays = 0;
    /** The key was made for this device by hand (no end date). */
    public boolean manuallyActivated = false;
    /** The flags of the validated key as bits ("1" set), one position per feature or module; empty without a key. */
    public String flags = "";
    /** The feature flags of the key. */
    public boolean featureC = false;
    /**
     * featureC to featureF are separate switches. Each stays false unless the key sets it.
     */
    public boolean featureD = false;
    public boolean featureE = false;
    public boolean featureF = false;
    /** The licence server has this device as activated. */
    public boolean activated = false;
    /** The licence server has blocked this device; the login refuses it. */
    public boolean isBlocked = false;
    /** The activation panel of the registration dialog is offered. */
    public boolean enabled = false;
}
