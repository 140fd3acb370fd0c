package com.fensavel.reader;

import com.video.recording.VideoFrame;
import com.fensavel.segment.Segment;
import com.fensavel.segment.VideoSegment;
import com.fensavel.utils.AppLog;

import org.bytedeco.javacv.g;

/**
 * Reads the frames of one video segment in order, opening its file on the first read.
 */
public class SegmentFrameReader2
{
	//Members
	private VideoSegment segment = null;
	private g grabber = null;	
	
	/**
	 * Holds the most recent result, including null once the segment has ended.
	 */
	protected VideoFrame lastFrame = null;
	
	//Constructor
	public SegmentFrameReader2(VideoSegment segment)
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
						grabber = new org.bytedeco.javacv.c(file);
						grabber.o();	
					}
					catch (Exception e)
					{
						AppLog.logFrom("ERROR creating frame grabber for audio segment reader: " + e, AppLog.LogLevel.ERROR, this);
					}
				}
				
				//Check Grabber
				if (grabber != null)
				{
					org.bytedeco.javacv.e frame = null;
					// Skips frames whose g is null. Stops at a frame with data, a null frame,
					// grabber.s() beyond segment.duration, or an exception. Only the first case
					// returns a frame.
					while (true)
					{
						try 
						{
							//Grab Frame
							if (grabber.s() <= segment.duration)
							{
								frame = grabber.r();
								
								//Calculate timestamp for reported frame
								long timestamp = segment.getStartTime() + grabber.s();
								
								//Create Video Frame
								if (frame != null && frame.g != null)
								{	
									// The reported timestamp is the segment's start time plus
									// grabber.s().
									result = new VideoFrame();	
									result.image = frame;
									result.timestamp = timestamp;
									result.duration = 0;
									result.segment = segment;
								}
							}
							
							//Stop past the segment end or once a frame with data was read
							if (frame == null || grabber.s() > segment.duration)
							{
								break;
							}
							if (frame.g != null)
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
	 * The grabber is dropped even if q() throws, so the next read reopens the file.
	 */
	public void release()
	{
		//Clear Grabber
		if (grabber != null)
		{
			try 
			{
				grabber.q();
			}
			catch (Exception e)
			{
				AppLog.logFrom("ERROR stopping frame grabber for segment: " + e, AppLog.LogLevel.ERROR, this);
			}
		}
		grabber = null;
	}
}
