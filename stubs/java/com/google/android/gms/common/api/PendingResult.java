/* Stand-in for Google Play Services (not served here; the service is gone): only the members the app calls. */
package com.google.android.gms.common.api;

/** A result that the stand-in has already worked out; the callback gets it at once. */
public class PendingResult<R extends Result> {

    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        callback.onResult(result);
    }
}
