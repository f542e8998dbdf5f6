package jpos;

/** Stand-in for the JavaPOS constants the project uses (standard JavaPOS values). */
public interface JposConst {

    int JPOS_S_CLOSED = 1;
    int JPOS_S_IDLE = 2;
    int JPOS_E_CLOSED = 101;
    int JPOS_E_CLAIMED = 102;
    int JPOS_E_NOTCLAIMED = 103;
    int JPOS_E_DISABLED = 105;
    int JPOS_E_ILLEGAL = 106;
    int JPOS_E_NOEXIST = 109;
    int JPOS_PS_OFF_OFFLINE = 2004;
    int JPOS_SUE_POWER_ONLINE = 2001;
    int JPOS_SUE_POWER_OFF_OFFLINE = 2004;
}
