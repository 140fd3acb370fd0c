/*
 * Uploads a local file to a Dropbox path, linking the Dropbox session first when it is not already
 * linked. upload checks its arguments and wraps them in an UploadTask, which authenticate either
 * starts at once on a linked session or registers as an activity-state listener while the OAuth2
 * flow runs from StateActivity. On the next RESUMED event the task removes itself, finishes
 * authentication and starts the upload. The upload runs on its own thread, forwards progress to
 * the PointProcessor and reports SUCCESS or ERROR through the UploadCallback. The Dropbox client
 * and the outer instance are static, built on first use and shared by every request.
 */
package com.fensavel.upload;

import android.app.Activity;

import com.fensavel.activity.StateActivity;
import com.fensavel.activity.StateActivity.ActivityEvent;
import com.fensavel.activity.hooks.ActivityInitializer;
import com.fensavel.utils.AppLog;
import com.fensavel.utils.AppLog.LogLevel;
import com.fensavel.utils.callbacks.PointProcessor;
import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.ProgressListener;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.session.AppKeyPair;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class DropboxUploader {
    // **************************
    // Variables
    // **************************
    public static String appKey = "";
    /**
     * appKey and appSecret are read only when getDbClient first builds the client, so they must be
     * set before the first authenticate or upload; changing them afterwards does not affect the
     * cached client.
     */
    public static String appSecret = "";

    /**
     * Built on first use by getDbClient and then kept; the inner listeners read this field
     * directly instead of calling getDbClient, so they rely on authenticate having run first.
     */
    private static DropboxAPI<AndroidAuthSession> dbClient = null;

    /**
     * Lazy singleton whose use here is to create UploadTask objects, which are inner classes and
     * need an enclosing instance.
     */
    public static DropboxUploader instance = null;

    // **************************
    // Private Functions
    // **************************
    private static DropboxAPI<AndroidAuthSession> getDbClient() {
        // The client is built only once; later calls return the same object and session, so a
        // session linked by one upload is reused by the next.
        if (dbClient == null) {
            AppKeyPair appKeys = new AppKeyPair(appKey, appSecret);

            AndroidAuthSession session = new AndroidAuthSession(appKeys);
            dbClient = new DropboxAPI<AndroidAuthSession>(session);
        }

        return dbClient;
    }

    // **************************
    // Public Functions
    // **************************
    public static void authenticate(DropboxAuthListener callback) {
        DropboxAPI<AndroidAuthSession> dbClient = getDbClient();

        // A linked session uploads at once.
        if (dbClient != null && dbClient.getSession().isLinked()) {
            callback.startUpload();
        }
        else if (dbClient != null) {
            // The listener is added before the startOAuth2Authentication call so that it is in place when the
            // activity resumes.
            StateActivity.sharedInstance().addActivityStateChangeListener(callback);
            // Launches the Dropbox OAuth2 flow from the shared StateActivity; its outcome is read
            // in DropboxAuthListener.initialize when that activity next resumes.
            dbClient.getSession().startOAuth2Authentication(StateActivity.sharedInstance());
        }
    }

    /**
     * Rejects a null or empty path or destination with a WARNING log and a synchronous ERROR with
     * null data; otherwise an UploadTask takes over the callback and reports the outcome itself.
     */
    public static void upload(String path, String destination, String videoTitle, UploadCallback callback,
            PointProcessor progressCallback) {
        boolean callbackCalled = false;

        if (path != null && path.length() > 0) {
            if (destination != null && destination.length() > 0) {
                DropboxUploader handler = DropboxUploader.getInstance();
                if (handler != null) {
                    UploadTask task = handler.new UploadTask(path, destination, callback, progressCallback);
                    authenticate(task);
                    // From here the task owns the callback, so the ERROR below is skipped;
                    // authentication or upload failures reach the caller later through the task's
                    // reportError.
                    callbackCalled = true;
                }
            } else {
                AppLog.logAtLevel("ERROR uploading file, invalid destination path", LogLevel.WARNING);
            }
        } else {
            AppLog.logAtLevel("ERROR uploading file, invalid source file", LogLevel.WARNING);
        }

        if (!callbackCalled) {
            if (callback != null) {
                callback.process(UploadCallback.Status.ERROR, null);
            }
        }
    }

    // **************************
    // Getters / Setters
    // **************************
    public static DropboxUploader getInstance() {
        if (instance == null) {
            instance = new DropboxUploader();
        }

        return instance;
    }

    // **************************
    // Inner Classes
    // **************************
    private abstract class DropboxAuthListener implements ActivityInitializer {
        /**
         * Subclasses supply the two outcomes; initialize chooses which one to call once the OAuth2
         * flow returns.
         */
        public abstract void reportError();

        public abstract void startUpload();

        // **************************
        // ActivityInitializer Interface Functions
        // **************************
        @Override
        public void initialize(Activity owner, ActivityEvent type) {
            // Only RESUMED is acted on, as the first event after the OAuth2 activity hands control
            // back to StateActivity; other events are ignored and the listener stays registered.
            switch (type) {
            case RESUMED:
                // Resume

                StateActivity baseActivity = StateActivity.sharedInstance();
                if (baseActivity != null) {
                    // Removing itself before checking the result means one resume is handled per
                    // request, so a later resume cannot start a second upload.
                    baseActivity.removeActivityStateChangeListener(this);
                }

                if (dbClient != null) {
                    AndroidAuthSession session = dbClient.getSession();

                    if (session != null) {
                        // A flow the user left without linking takes the reportError branch.
                        if (session.authenticationSuccessful()) {
                            // Get the finished authentication
                            try {
                                // finishAuthentication stores the result in the session, which
                                // then counts as linked for putFile and for later authenticate
                                // calls.
                                dbClient.getSession().finishAuthentication();
                            } catch (IllegalStateException ex) {
                                AppLog.logFrom("ERROR finalising authentication: " + ex, LogLevel.ERROR, this);
                            }

                            // Reached even when finishAuthentication threw, because that exception
                            // is only logged.
                            startUpload();
                        } else {
                            reportError();
                        }
                    } else {
                        AppLog.logFrom("ERROR authenticating with Dropbox, unable to find session", LogLevel.WARNING,
                                this);

                        reportError();
                    }
                } else {
                    AppLog.logFrom("ERROR authenticating with Dropbox, unable to find client", LogLevel.WARNING, this);
                    reportError();
                }

                break;

            default:
                break;
            }
        }
    } // End DropboxAuthListener

    /**
     * Carries one upload request through authentication; both outcomes go to the same
     * UploadCallback.
     */
    private class UploadTask extends DropboxAuthListener {
        public String sourcePath = null;
        public String destinationPath = null;
        public UploadCallback callback = null;
        public PointProcessor progressCallback = null;

        public UploadTask(String source, String destination, UploadCallback callback, PointProcessor progressCallback) {
            super();

            sourcePath = source;
            destinationPath = destination;
            this.callback = callback;
            this.progressCallback = progressCallback;
        }

        // **************************
        // DropboxAuthListener Overrides
        // **************************
        @Override
        public void startUpload() {
            if (dbClient != null) {
                // putFile gets a path rooted at '/', so "videos/clip.mp4" becomes
                // "/videos/clip.mp4"; upload has already rejected an empty destination, so index 0
                // exists.
                if (destinationPath.charAt(0) != '/') {
                    destinationPath = "/" + destinationPath;
                }

                // putFile blocks on network I/O, so it runs on a new thread, and the progress and
                // completion calls below arrive on that thread rather than the caller's.
                Thread uploadThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ProgressListener progress = new ProgressListener() {
                                @Override
                                public void onProgress(long bytes, long totalBytes) {
                                    if (progressCallback != null) {
                                        // Forwarded as bytes sent so far, the file size and null.
                                        progressCallback.process(bytes, totalBytes, null);
                                    }
                                }
                            };

                            File file = new File(sourcePath);
                            try (FileInputStream inputStream = new FileInputStream(file)) {
                                // file.length() tells putFile how many bytes to read from the
                                // stream, which try-with-resources closes once putFile returns or
                                // throws.
                                dbClient.putFile(destinationPath, inputStream, file.length(), null, progress);
                            }

                            if (callback != null) {
                                // Sent only after putFile returns without throwing.
                                callback.process(UploadCallback.Status.SUCCESS, null);
                            }
                        } catch (FileNotFoundException ex) {
                            // Failures inside the thread are logged and reported as ERROR.
                            AppLog.logAtLevel("ERROR uploading file, could not open stream: " + ex, LogLevel.ERROR);
                            reportError();
                        } catch (DropboxException ex) {
                            AppLog.logAtLevel("ERROR uploading file to Dropbox: " + ex, LogLevel.ERROR);
                            reportError();
                        } catch (Exception ex) {
                            AppLog.logAtLevel("ERROR uploading file: " + ex, LogLevel.ERROR);
                            reportError();
                        }
                    }
                });

                uploadThread.start();
            } else {
                // This branch logs only and makes no callback, so the caller receives neither
                // SUCCESS nor ERROR.
                AppLog.logAtLevel("ERROR uploading file, could not find session", LogLevel.WARNING);
            }
        }

        @Override
        public void reportError() {
            // Called from initialize on the activity's thread and from the upload thread.
            if (callback != null) {
                callback.process(UploadCallback.Status.ERROR, null);
            }
        }
    } // End UploadTask
} // End DropboxUploader
