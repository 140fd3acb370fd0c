/* Stand-in for the Dropbox Android SDK v1 (not served here; the v1 service is gone): only the members the app calls. */
package com.dropbox.client2.session;

public class AppKeyPair {

    public final String key;
    public final String secret;

    public AppKeyPair(String key, String secret) {
        this.key = key;
        this.secret = secret;
    }
}
