/* Stand-in for Google Play Services (not served here; the service is gone): only the members the app calls. */
package com.google.android.gms.drive;

public class MetadataChangeSet {

    public static class Builder {

        private final MetadataChangeSet changeSet = new MetadataChangeSet();

        public Builder setMimeType(String mimeType) {
            changeSet.mimeType = mimeType;
            return this;
        }

        public Builder setTitle(String title) {
            changeSet.title = title;
            return this;
        }

        public MetadataChangeSet build() {
            return changeSet;
        }
    }

    String title = null;
    String mimeType = null;
}
