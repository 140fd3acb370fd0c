/*
 * Single callback through which both uploaders report an outcome with optional data.
 */
package com.fensavel.upload;

public interface UploadCallback {
    public enum Status {
        SUCCESS, ERROR, SUSPENDED, CANCELED
    }

    public void process(Status status, Object data);
} // End UploadCallback
