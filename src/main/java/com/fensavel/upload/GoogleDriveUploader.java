/*
 * Uploads a local video file to the root folder of the user's Google Drive through a chain of
 * callbacks. upload wraps the request in a DriveAuthCallback and passes it to connectClient, which
 * builds the shared GoogleApiClient once and either reports SUCCESS straight away if it is
 * connected or connects with a DriveConnectionListener that relays the outcome, including a
 * resolution that returns as an activity result. On SUCCESS the auth callback requests new Drive
 * contents; DriveUploadTask copies the file into them on a background executor and asks Drive to
 * create the file, and CreateFileCallback reports the final status. Each stage forwards its
 * failures to the caller's UploadCallback.
 */
package com.fensavel.upload;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Bundle;

import com.fensavel.activity.StateActivity;
import com.fensavel.activity.hooks.ActivityResultListener;
import com.fensavel.utils.AppLog;
import com.fensavel.utils.AppLog.LogLevel;
import com.fensavel.utils.callbacks.PointProcessor;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.MetadataChangeSet;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

public class GoogleDriveUploader {
    // **********************
    // Variables
    // **********************
    public static GoogleApiClient apiClient = null;

    /**
     * Lazy singleton used to create the inner listener and callback objects, which need an
     * enclosing instance.
     */
    public static GoogleDriveUploader instance = null;

    // **********************
    // Private Functions
    // **********************
    private static GoogleApiClient connectClient(UploadCallback callback) {
        // Fetched first because DriveConnectionListener is an inner class and needs this instance.
        GoogleDriveUploader handler = GoogleDriveUploader.getInstance();

        // Built once from the shared StateActivity with the Drive API and file scope, then kept in
        // the static field so every later upload reuses the same client.
        if (apiClient == null) {
            // Generate an API Client
            GoogleApiClient.Builder builder = new GoogleApiClient.Builder(
                    StateActivity.sharedInstance());

            builder.addApi(Drive.API);
            builder.addScope(Drive.SCOPE_FILE);

            apiClient = builder.build();
        }

        // A client that is not connected gets a fresh DriveConnectionListener for this callback
        // before connect(); each listener removes its own registrations in disconnect() when it
        // finishes.
        if (apiClient != null && !apiClient.isConnected()) {
            if (callback != null) {
                DriveConnectionListener listener = handler.new DriveConnectionListener(callback);
                apiClient.registerConnectionCallbacks(listener);
                apiClient.registerConnectionFailedListener(listener);

                // Also listens for activity results, because a resolution started in
                // onConnectionFailed(ConnectionResult) comes back through handleActivityResult.
                StateActivity.sharedInstance().addActivityResultListener(listener);
            }

            // connect() returns at once; the outcome arrives later in onConnected,
            // onConnectionSuspended or onConnectionFailed.
            apiClient.connect();
        } else {
            // Client is already connected, report success
            if (callback != null) {
                // With an already connected client no listener is made, so the upload continues
                // synchronously on the caller's thread.
                callback.process(UploadCallback.Status.SUCCESS, null);
            }
        }

        return apiClient;
    }

    // **********************
    // Public Functions
    // **********************
    public static void upload(String source, String videoTitle, UploadCallback callback,
            PointProcessor progressCallback) {
        // The DriveAuthCallback holds the upload parameters and acts as the connection callback,
        // so the upload only begins once the client reports SUCCESS.
        GoogleDriveUploader instance = GoogleDriveUploader.getInstance();
        if (instance != null) {
            DriveAuthCallback authCallback = instance.new DriveAuthCallback(source, videoTitle, callback,
                    progressCallback);

            connectClient(authCallback);
        } else {
            AppLog.logAtLevel("ERROR uploading file to Goodle Drive, could not find handler instance",
                    LogLevel.WARNING);

            if (callback != null) {
                callback.process(UploadCallback.Status.ERROR, null);
            }
        }
    }

    // **********************
    // Getters / Setters
    // **********************
    public static GoogleDriveUploader getInstance() {
        if (instance == null) {
            instance = new GoogleDriveUploader();
        }

        return instance;
    }

    // *****************************
    // Inner Classes
    // *****************************
    private class DriveAuthCallback implements UploadCallback {
        public String sourcePath = null;
        public String videoTitle = null;
        public UploadCallback callback = null;
        public PointProcessor progressCallback = null;

        public DriveAuthCallback(String source, String videoTitle, UploadCallback callback, PointProcessor progressCallback) {
            sourcePath = source;
            this.videoTitle = videoTitle;
            this.callback = callback;
            this.progressCallback = progressCallback;
        }

        @Override
        public void process(Status status, Object extra) {
            // Maps the connection outcome: SUCCESS continues the upload, CANCELED is passed on as
            // CANCELED, and ERROR or SUSPENDED both reach the caller as ERROR.
            if (status == Status.SUCCESS) {
                // Continue with upload
                if (sourcePath != null && sourcePath.length() > 0) {
                    // newDriveContents asks Drive for new, empty contents; the result is delivered
                    // to a DriveUploadTask that fills them from sourcePath.
                    PendingResult<DriveApi.DriveContentsResult> driveResult = Drive.DriveApi
                            .newDriveContents(apiClient);
                    driveResult.setResultCallback(new DriveUploadTask(sourcePath, videoTitle, callback, progressCallback));
                } else {
                    if (callback != null) {
                        callback.process(UploadCallback.Status.ERROR, null);
                    }
                }
            } else if (status == Status.CANCELED) {
                if (callback != null) {
                    callback.process(UploadCallback.Status.CANCELED, null);
                }
            } else {
                // Error
                if (callback != null) {
                    callback.process(UploadCallback.Status.ERROR, null);
                }
            }
        }
    } // End DriveAuthCallback

    /**
     * Serves both as result handler and Runnable: onResult(Result) stores the contents, then run()
     * executes on AsyncTask's executor.
     */
    private class DriveUploadTask implements ResultCallback, Runnable {
        private String sourcePath = null;
        private String videoTitle = null;
        private UploadCallback callback = null;
        private PointProcessor progressCallback = null;
        /**
         * Set by onResult before run() is queued; run() reads it without a null check, so run()
         * must only be reached through onResult.
         */
        private DriveApi.DriveContentsResult driveContents = null;

        public DriveUploadTask(String source, String videoTitle, UploadCallback callback, PointProcessor progressCallback) {
            sourcePath = source;
            this.videoTitle = videoTitle;
            this.callback = callback;
            this.progressCallback = progressCallback;
        }

        @Override
        public void onResult(Result result) {
            // The callback uses the raw ResultCallback type, so the result type is checked here
            // and anything else reports ERROR.
            if (result instanceof DriveApi.DriveContentsResult) {
                driveContents = (DriveApi.DriveContentsResult) result;

                // Now use an async task to write to a new drive file
                AsyncTask.execute(this);
            } else {
                // Error
                if (callback != null) {
                    callback.process(UploadCallback.Status.ERROR, null);
                }
            }
        }

        @Override
        public void run() {
            // Data needs to come from somewhere, read it from a file.
            if (driveContents.getStatus().isSuccess()) {
                // Both streams are opened in the try header and closed when the block ends, so the
                // Drive contents are written and closed before createFile uses them below.
                try (OutputStream driveStream = driveContents.getDriveContents().getOutputStream();
                        FileInputStream input = new FileInputStream(sourcePath)) {
                    long totalBytes = 0;
                    long byteCount = 0;

                    File sourceFile = new File(sourcePath);
                    if (sourceFile != null) {
                        // The file size is the total passed with every progress report.
                        totalBytes = sourceFile.length();
                    }

                    // The whole file is gathered in memory and written to Drive in one call, so
                    // memory use grows with the file size.
                    ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

                    byte[] buffer = new byte[1024];
                    int length = 0;
                    // Progress counts bytes read from the local file, not bytes sent to Drive; for
                    // a 2500-byte file read in full 1024-byte chunks the reports are 1024/2500,
                    // 2048/2500 and 2500/2500, all before the single write below.
                    while ((length = input.read(buffer)) != -1) {
                        byteBuffer.write(buffer, 0, length);
                        byteCount += length;

                        if (progressCallback != null) {
                            progressCallback.process(byteCount, totalBytes, null);
                        }
                    }

                    driveStream.write(byteBuffer.toByteArray());

                    byteBuffer.flush();
                } catch (FileNotFoundException ex) {
                    // After either catch no file is created and the caller gets ERROR.
                    AppLog.logFrom("Unable to open output stream on drive file: " + ex, LogLevel.ERROR, this);
                    if (callback != null) {
                        callback.process(UploadCallback.Status.ERROR, null);
                    }
                    return;
                } catch (IOException ex) {
                    AppLog.logFrom("Failed to write drive file contents: " + ex, LogLevel.ERROR, this);
                    if (callback != null) {
                        callback.process(UploadCallback.Status.ERROR, null);
                    }
                    return;
                }

                // Now create a video file
                MetadataChangeSet.Builder meta = new MetadataChangeSet.Builder();
                // The new file is always typed as MP4 video, whatever the source file holds.
                meta.setMimeType("video/mp4");
                // videoTitle becomes the title of the file in Drive.
                meta.setTitle(videoTitle);

                MetadataChangeSet changeSet = meta.build();

                // Write that new file
                DriveFolder folder = Drive.DriveApi.getRootFolder(apiClient);

                // createFile commits the written contents as a new file in the root folder;
                // CreateFileCallback receives the result and sends the final SUCCESS or ERROR.
                PendingResult pending = folder.createFile(apiClient, changeSet, driveContents.getDriveContents());
                pending.setResultCallback(new CreateFileCallback(callback));

                // Logged when the request is queued, before Drive confirms it.
                AppLog.log("Creating new video on Drive (" + videoTitle + ")");
            } else {
                AppLog.logFrom("Failed to create new contents.", LogLevel.ERROR, this);
                if (callback != null) {
                    callback.process(UploadCallback.Status.ERROR, null);
                }
            }
        }
    } // End DriveUploadTask

    /**
     * Last step of the flow. Only a DriveFileResult whose status check passes gives SUCCESS; anything
     * else, including null, reports ERROR.
     */
    private class CreateFileCallback implements ResultCallback {
        public UploadCallback callback = null;

        public CreateFileCallback(UploadCallback callback) {
            this.callback = callback;
        }

        // **********************
        // Result callback functions
        // **********************
        @Override
        public void onResult(Result result) {
            if (result != null && result instanceof DriveFolder.DriveFileResult) {
                DriveFolder.DriveFileResult file = (DriveFolder.DriveFileResult) result;

                if (result.getStatus().isSuccess()) {
                    // Success
                    if (callback != null) {
                        callback.process(UploadCallback.Status.SUCCESS, null);
                    }
                } else {
                    // File error
                    AppLog.logFrom("File error", LogLevel.WARNING, this);
                    if (callback != null) {
                        callback.process(UploadCallback.Status.ERROR, null);
                    }
                }
            } else {
                if (callback != null) {
                    callback.process(UploadCallback.Status.ERROR, null);
                }
            }
        }
    } // End CreateFileCallback

    /**
     * Relays one connection attempt, and the activity result of any resolution it starts, to a
     * single UploadCallback; each final outcome removes its registrations through disconnect().
     */
    private class DriveConnectionListener implements ActivityResultListener, GoogleApiClient.ConnectionCallbacks,
            GoogleApiClient.OnConnectionFailedListener {

        private UploadCallback callback = null;

        public DriveConnectionListener(UploadCallback callback) {
            this.callback = callback;
        }

        // **********************
        // OnConnectionFailedListener Interface Functions
        // **********************
        @Override
        public void onConnectionFailed(ConnectionResult result) {
            AppLog.logFrom("GoogleApiClient connection failed: " + result.toString(), LogLevel.DEBUG, this);
            // Without a resolution the failure is final; with one, an activity is started for the
            // user to resolve it and this listener stays registered for the result.
            if (!result.hasResolution()) {
                // Show no resolution error
                AppLog.log("no ERROR resolution");
                disconnect();

                if (callback != null) {
                    // The ConnectionResult travels as the data argument.
                    callback.process(UploadCallback.Status.ERROR, result);
                }
                return;
            }

            // Resolve error
            try {
                // handleActivityResult does not check this request code and treats any result it
                // receives the same way.
                result.startResolutionForResult(StateActivity.sharedInstance(), 1);
            } catch (IntentSender.SendIntentException ex) {
                AppLog.logFrom("Exception while starting resolution activity: " + ex, LogLevel.ERROR, this);
                // Disconnect if failed to start the intent
                disconnect();

                if (callback != null) {
                    callback.process(UploadCallback.Status.ERROR, ex);
                }
            }
        }

        // **********************
        // Connection callback functions
        // **********************
        @Override
        public void onConnected(Bundle connectionHint) {
            AppLog.log("API client connected.");

            // Unregistering before reporting means this listener serves only this attempt; the
            // client itself stays connected for the Drive calls that follow.
            disconnect();

            if (callback != null) {
                callback.process(UploadCallback.Status.SUCCESS, null);
            }
        }

        @Override
        public void onConnectionSuspended(int cause) {
            AppLog.log("GoogleApiClient connection suspended");
            disconnect();

            if (callback != null) {
                // The suspension cause is passed as the data argument; DriveAuthCallback turns
                // SUSPENDED into ERROR for the caller.
                callback.process(UploadCallback.Status.SUSPENDED, cause);
            }
        }

        // **********************
        // ActivityResultListener Override Functions
        // **********************
        @Override
        public void handleActivityResult(int requestCode, int resultCode, Intent data) {
            // RESULT_OK means the resolution finished, so connect() is retried while this listener
            // is still registered, and onConnected or onConnectionFailed reports the outcome.
            if (resultCode == Activity.RESULT_OK) {
                if (apiClient != null) {
                    apiClient.connect();
                } else {
                    if (callback != null) {
                        callback.process(UploadCallback.Status.ERROR, null);
                    }

                    disconnect();
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // A user who backed out gets CANCELED rather than ERROR, and DriveAuthCallback
                // passes it through unchanged.
                disconnect();

                if (callback != null) {
                    callback.process(UploadCallback.Status.CANCELED, null);
                }
            } else {
                disconnect();

                if (callback != null) {
                    callback.process(UploadCallback.Status.ERROR, null);
                }
            }
        }

        // **********************
        // Private Functions
        // **********************
        private void disconnect() {
            // Removes this listener's registrations only; GoogleApiClient.disconnect is not
            // called, so the shared client keeps its connection.
            if (apiClient != null) {
                apiClient.unregisterConnectionCallbacks(this);
                apiClient.unregisterConnectionFailedListener(this);
            }

            StateActivity activity = StateActivity.sharedInstance();
            if (activity != null) {
                activity.removeActivityResultListener(this);
            }
        }
    } // End DriveConnectionListener
} // End GoogleDriveUploader
