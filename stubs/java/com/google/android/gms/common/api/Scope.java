/* Stand-in for Google Play Services (not served here; the service is gone): only the members the app calls. */
package com.google.android.gms.common.api;

/** An access scope that a client asks for. */
public class Scope {

    public final String name;

    public Scope(String name) {
        this.name = name;
    }
}
