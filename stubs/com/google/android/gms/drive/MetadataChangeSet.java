package com.google.android.gms.drive;

/**
 * Stand-in for the metadata of a new Drive file (play-services-drive, see Drive): its title is
 * the name the file is kept under.
 */
public final class MetadataChangeSet {

    public static final class Builder {
        private String title = "";
        private String mimeType = "";
        private boolean starred;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMimeType(String mimeType) {
            this.mimeType = mimeType;
            return this;
        }

        public Builder setStarred(boolean starred) {
            this.starred = starred;
            return this;
        }

        public MetadataChangeSet build() {
            return new MetadataChangeSet(title, mimeType, starred);
        }
    }

    final String title;
    /**
     * Mime type and star are never used here, but Drive itself stores them.
     */
    final String mimeType;
    final boolean starred;

    MetadataChangeSet(String title, String mimeType, boolean starred) {
        this.title = title;
        this.mimeType = mimeType;
        this.starred = starred;
    }
}
