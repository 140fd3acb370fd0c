/* Stand-in for the Dropbox Android SDK v1 (not served here; the v1 service is gone): only the members the app calls. */
package com.dropbox.client2.android;

import android.content.Context;

import com.dropbox.client2.session.AppKeyPair;

/**
 * A session whose sign-in succeeds at once: after startOAuth2Authentication the authentication
 * counts as successful, and finishAuthentication links the session (the app finishes it when its
 * activity resumes).
 */
public class AndroidAuthSession {

    private boolean authenticated = false;
    private boolean linked = false;

    public AndroidAuthSession(AppKeyPair keys) {
    }

    public boolean isLinked() {
        return linked;
    }

    public void startOAuth2Authentication(Context context) {
        authenticated = true;
    }

    public boolean authenticationSuccessful() {
        return authenticated;
    }

    public void finishAuthentication() throws IllegalStateException {
        if (!authenticated) {
            throw new IllegalStateException("authentication was not started");
        }
        linked = true;
    }
}
