/*
 * Wraps one audio segment's file in a frame grabber that opens on the first readFrame call and
 * stops on close. readFrame skips frames that have no sample buffers and returns null once the
 * grabber's timestamp passes the segment's duration, so AudioTrackReader gets a stream of sample
 * frames stamped in track time.
 */
package com.fensavel.reader;

import com.video.recording.VideoFrame;
import com.fensavel.segment.AudioSegment;
import com.fensavel.segment.Segment;
import com.fensavel.utils.AppLog;

import java.nio.Buffer;

import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.Frame;
import org.bytedeco.javacv.FrameGrabber;

public class SegmentFrameReader 
{
	private AudioSegment segment = null;
	private FrameGrabber grabber = null;
	
	protected VideoFrame lastFrame = null;

	public SegmentFrameReader(AudioSegment segment) {
		this.segment = segment;
	}

	public Segment getSegment() {
		return segment;
	}

	//grabs frames from the segment's file until one carries sample buffers or the segment's duration is reached
	public VideoFrame readFrame() {
		VideoFrame frame = null;
		
		if (segment != null) {
			String segmentPath = segment.getFilePath();
			if (segmentPath != null && segmentPath.length() > 0) {
				if (grabber == null)  {
					try {
						// A failed open is logged and readFrame returns null; the next call tries
						// to open again if grabber is still null.
						grabber = new FFmpegFrameGrabber(segmentPath);
						grabber.setSampleMode(FrameGrabber.SampleMode.RAW); // one buffer per channel
						grabber.start();
					} 
					catch (Exception e) {
						AppLog.logFrom("ERROR creating frame grabber for audio segment reader: " + e, AppLog.LogLevel.ERROR, this);
					}
				}
				
				if (grabber != null) {
					Frame grabberFrame = null;
					do {
						try 
						{
							//check elapsed duration
							if (grabber.getTimestamp() <= segment.duration)
							{
								grabberFrame = grabber.grab();
								// Grabber timestamps are microseconds from the start of the file;
								// adding the segment start places the frame on the track's
								// timeline.
								long timestamp = segment.getStartTime() + grabber.getTimestamp();
								
								if (grabberFrame != null && grabberFrame.samples != null && grabberFrame.samples.length > 0) {
									frame = new VideoFrame();
									frame.image = grabberFrame;
									frame.timestamp = timestamp;
									frame.duration = 0;
									
									//approximate duration
									if (segment.sampleRate > 0) {
										Buffer buffer = grabberFrame.samples[0];
										if (buffer != null) {
											int count = buffer.limit();
											// Example: 1024 samples at 44100 Hz give 1000000 *
											// 1024 / 44100 = 23219 µs, truncated.
											frame.duration = (1000000l * count) / segment.sampleRate;
										}
									}
								} 
							}
						} 
						catch (Exception e) {
							AppLog.logFrom("ERROR reading frame for audio segment: " + e, AppLog.LogLevel.ERROR, this);
							// A read error ends the loop and returns whatever frame was built,
							// which may be null.
							break;
						} 
					} 
					while (grabberFrame != null && grabber.getTimestamp() <= segment.duration && (grabberFrame.samples == null));
				}
			}
		}
		
		lastFrame = frame;
		return frame;
	}
	
	/**
	 * Sets grabber to null even when stop fails, so a later readFrame opens the file again from
	 * the start.
	 */
	public void close() {
		if (grabber != null)  {
			try {
				grabber.stop();
			} 
			catch (Exception e) {
				AppLog.logFrom("ERROR stopping frame grabber for segment: " + e, AppLog.LogLevel.ERROR, this);
			}
		}
		
		grabber = null;
	}
}
