/* Stand-in for the Dropbox Android SDK v1 (not served here; the v1 service is gone): only the members the app calls. */
package com.dropbox.client2;

public abstract class ProgressListener {

    public abstract void onProgress(long bytes, long total);
}
