package acc.db.accapp;

/**
 * How an offline sync was asked for: by the program itself after the login (Auto), or by the user
 * (Fast: the latest changes, Full: everything).
 */
public enum SyncMode {
    /**
     * Declaration order fixes ordinal(): Auto 0, Fast 1, Full 2.
     */
    Auto,
    Fast,
    Full
}
