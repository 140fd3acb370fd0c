/*
 * Joins the view's recorded segments into its output file through VideoTrackExporter, on a thread
 * of its own, and forwards each progress report to the main looper as an EncodingProgressTask.
 * After the export call returns, or at once when there is no output path or no segment, it posts a
 * FinishTask to the main looper, which deletes the segment files and tells the delegate that
 * encoding finished.
 */
package com.fensavel.gui.advanced;

import android.os.Handler;

import com.fensavel.utils.AppLog;
import com.video.recording.MediaTrack;
import com.video.recording.VideoTrackExporter;
import com.video.recording.callback.ProgressCallback;
import com.fensavel.segment.AudioSegment;
import com.fensavel.segment.VideoSegment;

class EncodingTask
extends Thread
{
	final VideoCaptureView owner;
	VideoCaptureView captureView = null;

	public EncodingTask(VideoCaptureView view, VideoCaptureView captureView)
	{
		super();
		this.owner = view;
		this.captureView = captureView;
	}

	@Override
	public void run() {
		// Stays true only when nothing is exported; then the segment list is cleared and the pause
		// state reset here.
		boolean triggerCallback = true;
		String outputPath = owner.recordFilePath;
		if (outputPath != null  &&  outputPath.length() > 0) {
			if (this.owner.segments != null  &&  this.owner.segments.size() > 0) {
				triggerCallback = false;
				MediaTrack track = new MediaTrack();
				track.setSequential(true);
				for (VideoSegment data : this.owner.segments) {
					if (data == null) {
						continue;
					}
					track.addSegment(data);
					// Each segment gets an audio child read from its own file, so its sound goes
					// into the export as well as its picture.
					AudioSegment audioSegment = new AudioSegment(data.getFilePath());
					data.addChild(audioSegment);
				}
				int vidWidth = this.owner.videoSize.width;
				int vidHeight = this.owner.videoSize.height;
				VideoTrackExporter.exportTrack(track, outputPath, vidWidth, vidHeight, null, new ProgressCallback() {
					@Override
					public void progressUpdated(String outputFile, float progress, int frame, int totalFrames) {
						// Each report is handed to the main looper, so the delegate is called
						// there and not on the exporting thread.
						Handler mainHandler = new Handler(owner.getContext().getMainLooper());
						EncodingProgressTask mainTask = new EncodingProgressTask(EncodingTask.this, captureView, progress, frame, totalFrames);
						mainHandler.post(mainTask);
					}
				});
			}
		}

		if (triggerCallback) {
			try {
				if (this.owner.segments != null) {
					this.owner.segments.clear();
				}
			}
			catch (Exception ex) {
				AppLog.logFrom("ERROR processing recorded video: " + ex, AppLog.LogLevel.ERROR, this);
				AppLog.logException("ERROR processing recorded video: ", ex, this);
			}
			this.owner.paused = false;
		}
		// Posted whether or not an export ran, so cleanup and the finish callback always follow.
		Handler mainHandler = new Handler(owner.getContext().getMainLooper());
		FinishTask mainTask = new FinishTask(this, captureView);
		mainHandler.post(mainTask);
	}

}
