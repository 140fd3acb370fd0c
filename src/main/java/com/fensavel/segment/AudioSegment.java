/*
 * A file-backed audio segment whose metadata comes from an FFmpeg frame grabber. It starts out not
 * ready. prepare() opens the file and records its full length, fills duration only when none is
 * set yet, stores the channel count, sample rate, sample format and codec id, and then marks the
 * segment ready. Failures are logged and leave ready false.
 */
package com.fensavel.segment;

import com.fensavel.utils.AppLog;

import java.io.Serializable;

import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.FrameGrabber;

@SuppressWarnings("serial")
public class AudioSegment extends FileSegment implements Serializable
{
	//Members
	public int channels = 0;
	public int sampleRate = 0;
	/**
	 * Filled from grabber.getSampleFormat(), so it holds a sample-format code rather than a count
	 * of bits.
	 */
	public int bitDepth = 0;
	public int codecId = 0;
	
	//Constructor
	public AudioSegment()
	{
		// Not ready until prepare succeeds, so a child's getStartTime triggers prepare on this
		// segment first.
		ready = false;
	}
	
	public AudioSegment(String audioFile)
	{
		this();
		filePath = audioFile;
	}
	
	@Override
	public void prepare()
	{		
		//Check
		if (filePath != null && filePath.length() > 0)
		{
			//Create grabber to get metadata; it is closed however the reads end
			try (FrameGrabber grabber = new FFmpegFrameGrabber(filePath))
			{
				if (grabber != null)
				{
					//Start grabber
					grabber.start();
					
					//Extract metadata
					fullDuration = grabber.getLengthInTime();
					// A duration set beforehand is kept; for example, 3 s stays when the file runs
					// 10 s, while fullDuration becomes 10 s.
					if (duration <= 0)
					{
						duration = grabber.getLengthInTime();
					}
				
					channels = grabber.getAudioChannels();
					sampleRate = grabber.getSampleRate();
					bitDepth = grabber.getSampleFormat();
					codecId = grabber.getAudioCodec();
					
					//Release grabber
					grabber.stop();
					
					//Set
					ready = true;
				}
			}
			catch (Exception e)
			{
				AppLog.logFrom("ERROR preparing audio segment: " + e, AppLog.LogLevel.ERROR, this);
			}
		}
		else
		{
			AppLog.logFrom("ERROR preparing audio segment, invalid file specified", AppLog.LogLevel.WARNING, this);
		}
	}
	
	
	@Override
	public String toString()
	{
		// Includes the computed start time, which walks the parent chain and may prepare unready
		// parents.
		StringBuffer buffer = new StringBuffer();
		
		buffer.append("[AudioSegment@");
		buffer.append(System.identityHashCode(this));

		buffer.append(" file:");
		buffer.append(filePath);
		
		buffer.append(" sampleRate["); 
		buffer.append(sampleRate);
		buffer.append("]");
		
		buffer.append(" start: ");
		buffer.append(getStartTime());
		
		buffer.append(" - duration: ");
		buffer.append(duration);
		
		buffer.append(" - full duration: ");
		buffer.append(fullDuration);
		
		buffer.append(" - children[");
		buffer.append(children != null ? children.size() : 0);
		buffer.append("]");
		
		buffer.append("]");
		buffer.append("\n");
		
		return buffer.toString();
	}
}
