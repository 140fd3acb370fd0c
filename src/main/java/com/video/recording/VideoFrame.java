package com.video.recording;

import com.fensavel.segment.Segment;

import org.bytedeco.javacv.Frame;
import org.bytedeco.javacv.FrameGrabber;

/**
 * Represents a single video frame at a specific point in time, with corresponding
 * image buffer and audio buffer.
 */
public class VideoFrame {
	/** Timestamp when this frame begins */
	public long timestamp = 0;
	/** Duration of frame */
	public long duration = 0;
	
	/** Image buffer for this frame, or null */
	public Frame image = null;
	/** Timeline segment that this frame belongs to, or null */
	public Segment segment = null;
	/** Audio buffer for this frame, or null */
	public FrameGrabber audio = null;

	/** True if this video frame is a keyframe */
	public boolean keyFrame = false;

	/** Index of frame */
	public int index = 0;
	
	/**
	 * Only the timestamp and duration are printed. The image, audio, segment and index are left
	 * out.
	 */
	@Override
	public String toString() {
		StringBuffer out = new StringBuffer();
		out.append("[VideoFrame@");
		// The identity hash labels each instance even if hashCode() is overridden.
		out.append(System.identityHashCode(this));
		out.append(" time:");
		out.append(timestamp);
		out.append(" - duration: ");
		out.append(duration);
		out.append(" - duration: ");
		out.append("]]\n");

		return out.toString();
	}
}
