/*
 * A file-backed video segment that reads a video file's metadata with an FFmpeg frame grabber and
 * works out how many of its frames lie within its duration. It starts out not ready. prepare()
 * checks that the file exists, then records the total frame count and full length, and fills
 * frameCount and duration only when no duration is set. It also stores the format, frame rate and
 * image size, and marks the segment ready. Scale mode, alignment, transform, mirrored and flipped
 * are settings stored here and not read by this class.
 */
package com.fensavel.segment;

import android.graphics.Matrix;

import com.fensavel.file.FileUtils;
import com.fensavel.utils.AppLog;

import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.FrameGrabber;

@SuppressWarnings("serial")
public class VideoSegment extends FileSegment
{
	//Enums
	public enum ScaleMode
	{
		NONE,
		ASPECT_FIT,
		ASPECT_FILL
	}
	
	public enum Alignment
	{
		LEFT,
		RIGHT,
		TOP,
		BOTTOM,
		CENTER
	}
	
	//Members
	public int width = 0;
	public int height = 0;
	/**
	 * Filled only when prepare finds no preset duration, unlike totalFrames.
	 */
	public int frameCount = 0;
	public String codecName = null;
	public double frameRate = 0;
	public boolean mirrored = false;
	
	public ScaleMode scaleMode = ScaleMode.NONE;
	public Alignment alignX = Alignment.LEFT;
	public Alignment alignY = Alignment.TOP;
	public Matrix transform = null;
	
	/**
	 * Always set by a successful prepare, and used by getVisibleFrameCount.
	 */
	private int totalFrames = 0;
	
	private FrameGrabber grabber = null;
	
	public boolean flipped = false;
	
	//Constructor
	public VideoSegment()
	{
		ready = false;
	}
	
	public VideoSegment(String videoFile)
	{
		this();
		filePath = videoFile;
	}
	
	public VideoSegment(String videoFile, ScaleMode scaleMode, Alignment alignX, Alignment alignY)
	{
		this(videoFile);
		
		this.scaleMode = scaleMode;
		this.alignX = alignX;
		this.alignY = alignY;
	}
	
	@Override
	public void prepare()
	{		
		//Check
		if (filePath != null && filePath.length() > 0)
		{
			if (FileUtils.fileExists(filePath))
			{			
				//Create grabber to get metadata; it is closed however the reads end
				try (FrameGrabber grabber = new FFmpegFrameGrabber(filePath))
				{
					if (grabber != null)
					{
						//Start grabber
						grabber.start();
						
						//Extract metadata
						totalFrames = grabber.getLengthInFrames();
						
						fullDuration = grabber.getLengthInTime();
						// A duration set before prepare is kept, so the segment can cover less
						// than the whole file.
						if (duration <= 0)
						{
							frameCount = grabber.getLengthInFrames();
							duration = grabber.getLengthInTime();		
						}
						
						codecName = grabber.getFormat();
						frameRate = grabber.getFrameRate();
						width = grabber.getImageWidth();
						height = grabber.getImageHeight();	
						
						//Release grabber
						grabber.stop();
						
						//Set
						ready = true;
					}
				}
				catch (Exception e)
				{
					AppLog.logFrom("ERROR preparing video segment: " + e, AppLog.LogLevel.ERROR, this);
				}
			}
			else
			{
				AppLog.logFrom("ERROR preparing video segment, file does not exist[" + filePath + "]", AppLog.LogLevel.WARNING, this);
			}
		}
		else
		{
			AppLog.logFrom("ERROR preparing video segment, invalid file specified", AppLog.LogLevel.WARNING, this);
		}
	}
	
	public int getVisibleFrameCount()
	{
		//Init
		int result = 0;
		
		//Check
		if ((duration > fullDuration) || (fullDuration <= 0))
		{
			result = totalFrames;
		}
		else
		{
			// For example, a duration of 2 s of a 4 s file with 120 frames gives 60. The cast
			// truncates, so 2.5 s gives 75 and 2.51 s gives 75.
			result = (int)(((double)duration / fullDuration) * totalFrames); 
		}
		
		//Return
		return result;
	}
	
	@Override
	public String toString()
	{
		StringBuffer buffer = new StringBuffer();
		
		buffer.append("[VideoSegment@");
		buffer.append(System.identityHashCode(this));

		buffer.append(" file:");
		buffer.append(filePath);
		
		buffer.append(" - start: ");
		buffer.append(getStartTime());
		
		buffer.append(" - duration: ");
		buffer.append(duration);
		
		buffer.append(" - children[");
		buffer.append(children != null ? children.size() : 0);
		buffer.append("]");
		
		buffer.append("]");
		buffer.append("\n");
		
		return buffer.toString();
	}
}
