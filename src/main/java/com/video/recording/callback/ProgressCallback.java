/*
 * Listener for progress reports by phase and item counts; userData carries an object the caller
 * chooses.
 */
package com.video.recording.callback;

public abstract class ProgressCallback {
    public Object userData = null;

    public ProgressCallback() {
    }

    public ProgressCallback(Object userData) {
        this.userData = userData;
    }

    public abstract void progressUpdated(String aPhase, float aProgress, int processedItems, int totalItems);
}
