package com.fensavel.reader;

import com.video.recording.VideoFrame;
import com.fensavel.segment.Segment;
import com.fensavel.segment.VideoSegment;
import com.fensavel.utils.AppLog;

import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.Frame;
import org.bytedeco.javacv.FrameGrabber;

/**
 * Reads the frames of one video segment in order, opening its file on the first read.
 */
public class VideoSegmentFrameReader
{
	//Members
	private VideoSegment segment = null;
	private FrameGrabber grabber = null;	
	
	/**
	 * Holds the most recent result, including null once the segment has ended.
	 */
	protected VideoFrame lastFrame = null;
	
	//Constructor
	public VideoSegmentFrameReader(VideoSegment segment)
	{
		this.segment = segment;
	}
	
	public Segment getSegment()
	{
		return segment;
	}
	
	public VideoFrame readNextFrame()
	{
		VideoFrame result = null;
		
		//Check
		if (segment != null)
		{
			//Check File
			String file = segment.getFilePath();				
			if (file != null && file.length() > 0)
			{						
				//Check Frame Grabber
				if (grabber == null)
				{
					// If opening throws, grabber stays null and the next call tries to open the
					// file again.
					try 
					{
						grabber = new FFmpegFrameGrabber(file);
						grabber.start();	
					}
					catch (Exception e)
					{
						AppLog.logFrom("ERROR creating frame grabber for video segment reader: " + e, AppLog.LogLevel.ERROR, this);
					}
				}
				
				//Check Grabber
				if (grabber != null)
				{
					Frame frame = null;
					// Skips frames whose image is null. Stops at a frame with data, a null frame,
					// grabber.getTimestamp() beyond segment.duration, or an exception. Only the first case
					// returns a frame.
					while (true)
					{
						try 
						{
							//Grab Frame
							if (grabber.getTimestamp() <= segment.duration)
							{
								frame = grabber.grab();
								
								//Calculate timestamp for reported frame
								long timestamp = segment.getStartTime() + grabber.getTimestamp();
								
								//Create Video Frame
								if (frame != null && frame.image != null)
								{	
									// The reported timestamp is the segment's start time plus
									// grabber.getTimestamp().
									result = new VideoFrame();	
									result.image = frame.clone(); // the grabber reuses its frame for the next grab
									result.timestamp = timestamp;
									result.duration = 0;
									result.segment = segment;
								}
							}
							
							//Stop past the segment end or once a frame with data was read
							if (frame == null || grabber.getTimestamp() > segment.duration)
							{
								break;
							}
							if (frame.image != null)
							{
								break;
							}
						}
						catch (Exception e)
						{
							AppLog.logFrom("ERROR reading frame for video segment: " + e, AppLog.LogLevel.ERROR, this);
							break;
						}
					}
				}
			}
		}
		
		//Set
		lastFrame = result;
		
		//Return
		return result;
	}
	
	/**
	 * The grabber is dropped even if stop() throws, so the next read reopens the file.
	 */
	public void release()
	{
		//Clear Grabber
		if (grabber != null)
		{
			try 
			{
				grabber.stop();
			}
			catch (Exception e)
			{
				AppLog.logFrom("ERROR stopping frame grabber for segment: " + e, AppLog.LogLevel.ERROR, this);
			}
		}
		grabber = null;
	}
}
