/* Stand-in for Google Play Services (not served here; the service is gone): only the members the app calls. */
package com.google.android.gms.common.api;

/** Names a service API that a client is built with. */
public class Api {
}
