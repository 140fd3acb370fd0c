/* Stand-in for Google Play Services (not served here; the service is gone): only the members the app calls. */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.io.File;

public class DriveApi {

    /** New, empty contents to write a file's bytes into. */
    public static class DriveContentsResult implements Result {

        private final DriveContents contents = new DriveContents();

        public Status getStatus() {
            return new Status(true);
        }

        public DriveContents getDriveContents() {
            return contents;
        }
    }

    private final File root;

    DriveApi(File root) {
        this.root = root;
    }

    public PendingResult<DriveContentsResult> newDriveContents(GoogleApiClient client) {
        return new PendingResult<DriveContentsResult>(new DriveContentsResult());
    }

    public DriveFolder getRootFolder(GoogleApiClient client) {
        return new DriveFolder(root);
    }
}
