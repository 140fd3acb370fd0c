/*
 * Callback interface through which a VideoCaptureView reports that recording started, paused or
 * stopped, how far encoding has progressed and when encoding finished, passing a path string with
 * every event except the start.
 */
package com.fensavel.gui.advanced;

public interface VideoCaptureViewDelegate  {
	public void videoCaptureViewDidStartRecording(VideoCaptureView videoCaptureView);
	public void videoCaptureViewDidPauseRecording(VideoCaptureView videoCaptureView, String path);
	public void videoCaptureViewDidStopRecording(VideoCaptureView videoCaptureView, String path);
	public void videoCaptureViewDidFinishEncoding(VideoCaptureView videoCaptureView, String path);
	public void videoCaptureViewEncodingProgressUpdated(VideoCaptureView videoCaptureView, String path, float percentComplete, int framesEncoded, int totalFrames);
}
