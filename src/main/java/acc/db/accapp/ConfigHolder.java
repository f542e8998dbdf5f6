package acc.db.accapp;

public final class ConfigHolder {

    /**
     * Holder for a single BaseDialog reference.
     */
    public BaseDialog dataHolder;
}
