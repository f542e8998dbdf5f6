package jpos;

/**
 * Stand-in for the JavaPOS control base (open, claim, enable, close) of the Bixolon JavaPOS set.
 * A control opens by a logical name, must be claimed before it is enabled, and reports misuse
 * with a JposException as JavaPOS does.
 */
public abstract class BaseJposControl implements JposConst {

    public String logicalName;
    public boolean opened;
    public boolean claimed;
    public boolean deviceEnabled;

    public void open(String logicalDeviceName) throws JposException {
        if (opened)
            throw new JposException(JPOS_E_ILLEGAL, "already open");
        logicalName = logicalDeviceName;
        opened = true;
    }

    public void claim(int timeout) throws JposException {
        if (!opened)
            throw new JposException(JPOS_E_CLOSED, "not open");
        // The timeout is ignored and claim never fails here, but a real JavaPOS claim can time
        // out.
        claimed = true;
    }

    public boolean getClaimed() throws JposException {
        return claimed;
    }

    public boolean getDeviceEnabled() throws JposException {
        return deviceEnabled;
    }

    public void setDeviceEnabled(boolean enabled) throws JposException {
        if (!claimed)
            throw new JposException(JPOS_E_NOTCLAIMED, "not claimed");
        deviceEnabled = enabled;
    }

    public void close() throws JposException {
        if (!opened)
            throw new JposException(JPOS_E_CLOSED, "not open");
        deviceEnabled = false;
        claimed = false;
        opened = false;
    }
}
