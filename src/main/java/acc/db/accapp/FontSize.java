package acc.db.accapp;

/**
 * The text size of the screens (setting typeSize: 0 Small, 1 Medium, 2 Large).
 */
public enum FontSize {
    /**
     * The order is the stored typeSize value, so reordering changes what saved settings mean.
     */
    Small,
    Medium,
    Large
}
