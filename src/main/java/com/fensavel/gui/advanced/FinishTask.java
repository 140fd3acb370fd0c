/*
 * EncodingTask posts this to the main looper, where it runs the view's segment cleanup.
 */
package com.fensavel.gui.advanced;

class FinishTask
extends Thread
{
	final EncodingTask task;
	
	private VideoCaptureView captureView = null;

	public FinishTask(EncodingTask task, VideoCaptureView captureView)
	{
		super();
		this.task = task;
		this.captureView = captureView;
	}

	@Override
	public void run() {
		task.owner.cleanupSegments();
	}

}
