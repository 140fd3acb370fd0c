/* Stand-in for the Dropbox Android SDK v1 (not served here; the v1 service is gone): only the members the app calls. */
package com.dropbox.client2;

import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The stand-in's Dropbox is a local folder: the system property "dropbox.folder" names it (by
 * default "dropbox" in the temporary folder); putFile writes the bytes under the given path.
 */
public class DropboxAPI<SESS_T extends AndroidAuthSession> {

    private final SESS_T session;

    public DropboxAPI(SESS_T session) {
        this.session = session;
    }

    public SESS_T getSession() {
        return session;
    }

    public void putFile(String path, InputStream input, long length, String parentRev, ProgressListener listener) throws DropboxException {
        if (!session.isLinked()) {
            throw new DropboxException("session is not linked");
        }
        File root = new File(System.getProperty("dropbox.folder", new File(System.getProperty("java.io.tmpdir"), "dropbox").getPath()));
        File target = new File(root, path);
        target.getParentFile().mkdirs();
        try (FileOutputStream output = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            long written = 0;
            int count;
            while ((count = input.read(buffer)) != -1) {
                output.write(buffer, 0, count);
                written += count;
                if (listener != null) {
                    listener.onProgress(written, length);
                }
            }
        } catch (IOException ex) {
            throw new DropboxException("upload failed: " + ex);
        }
    }
}
