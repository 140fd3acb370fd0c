/* Stand-in for Google Play Services (not served here; the service is gone): only the members the app calls. */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** A folder of the local drive: createFile writes the contents to a file named by the title. */
public class DriveFolder {

    public static class DriveFileResult implements Result {

        private final boolean success;

        DriveFileResult(boolean success) {
            this.success = success;
        }

        public Status getStatus() {
            return new Status(success);
        }
    }

    private final File folder;

    DriveFolder(File folder) {
        this.folder = folder;
    }

    public PendingResult<DriveFileResult> createFile(GoogleApiClient client, MetadataChangeSet changeSet, DriveContents contents) {
        boolean success = changeSet.title != null && changeSet.title.length() > 0 && (folder.isDirectory() || folder.mkdirs());
        if (success) {
            try (FileOutputStream output = new FileOutputStream(new File(folder, changeSet.title))) {
                contents.bytes.writeTo(output);
            } catch (IOException ex) {
                success = false;
            }
        }
        return new PendingResult<DriveFileResult>(new DriveFileResult(success));
    }
}
