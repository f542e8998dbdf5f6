package acc.db.accapp;

public final class ConfigHolder {

    /**
     * Holder for a single AlignedDialog reference.
     */
    public AlignedDialog dataHolder;
}
