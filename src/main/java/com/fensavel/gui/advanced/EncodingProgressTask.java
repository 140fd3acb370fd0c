/*
 * Carries one export progress report and, when run, passes it with the output path to the view's
 * delegate, if one is set.
 */
package com.fensavel.gui.advanced;

class EncodingProgressTask
extends Thread
{
	final EncodingTask task;
	
	private VideoCaptureView captureView = null;
	private float progress = 0;
	private int frame = 0;
	private int totalFrames = 0;

	public EncodingProgressTask(EncodingTask task, VideoCaptureView captureView, float videoProgress, int videoFrame, int videoTotalFrames)
	{
		super();
		this.task = task;
		this.captureView = captureView;
		this.progress = videoProgress;
		this.frame = videoFrame;
		this.totalFrames = videoTotalFrames;
	}

	/**
	 * EncodingTask posts this object to a main-looper Handler, so run executes there as a plain
	 * Runnable rather than as a started thread.
	 */
	@Override
	public void run() {
		if (task.owner.delegate != null) {
			task.owner.delegate.videoCaptureViewEncodingProgressUpdated(captureView, task.owner.recordFilePath, progress, frame, totalFrames);
		}
	}

}
