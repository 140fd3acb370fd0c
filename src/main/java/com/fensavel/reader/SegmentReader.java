/*
 * Reads video frames in order across a list of video segments, using one frame reader per segment
 * and always holding the next frame ready. prepare() must run first. It resets state, builds a
 * reader for each non-null segment, sums their visible frame counts and prefetches the first
 * frame. readFrame hands out the prefetched frame and fetches the next one, moving to the next
 * segment when the current one runs out, until every segment is done.
 */
package com.fensavel.reader;

import com.video.recording.VideoFrame;
import com.fensavel.segment.VideoSegment;

import java.util.ArrayList;

public class SegmentReader
{
	//Members
	private ArrayList<VideoSegment> segments = null;
	/**
	 * Holds only non-null segments, so positions here can differ from positions in segments.
	 */
	private ArrayList<VideoSegmentFrameReader> readers = null;
	
	/**
	 * The value -1 means that advance has not yet moved to any reader.
	 */
	protected int segmentIndex = -1;
	protected VideoSegmentFrameReader currentReader = null;		
	protected VideoSegment currentSegment = null;
	/**
	 * The lookahead frame that the next readFrame call returns.
	 */
	protected VideoFrame currentFrame = null;
	
	private int totalFrames = 0;
	
	private boolean finished = false;
	
	//Constructor
	public SegmentReader(ArrayList<VideoSegment> segments)
	{
		readers = new ArrayList<VideoSegmentFrameReader>();
		this.segments = segments;
	}
	
	public void prepare()
	{
		//Reset
		reset();
		
		//Copy to readers
		readers.clear();
		if (segments != null)
		{
			for (int i = 0; i < segments.size(); i++)
			{
				VideoSegment segment = segments.get(i);
				if (segment != null)
				{
					readers.add(new VideoSegmentFrameReader(segment));
					
					// For example, segments with 60 and 90 visible frames give a total of 150.
					// reset zeroes the total first, so calling prepare again does not double it.
					int frames = segment.getVisibleFrameCount();
					totalFrames += frames;
				}
			}
		}
		
		//Advance
		advance();
	}
	
	public void reset()
	{
		currentReader = null;
		currentSegment = null;
		currentFrame = null;
		
		segmentIndex = -1;
		totalFrames = 0;
		
		finished = false;
	}
	
	private void advance()
	{
		//Reset
		boolean reachedEnd = true;
		if (currentReader != null)
		{
			// Stops the previous segment's grabber before moving on.
			currentReader.release();
		}
		currentReader = null;		
		currentSegment = null;
		
		//Advance
		if (readers != null && readers.size() > 0 && segmentIndex < readers.size())
		{
			do
			{
				//Advance
				segmentIndex++;
				if (segmentIndex < readers.size())
				{
					currentReader = readers.get(segmentIndex);
				}
				else
				{
					currentReader = null;
				}
				
				
			} while (currentReader == null && segmentIndex < readers.size());
			
			//Check
			if (currentReader != null)
			{
				//Reset
				currentReader.release();	
				
				//Get Segment and read first frame
				currentSegment = (VideoSegment)currentReader.getSegment();
				if (currentSegment != null)
				{
					// If this segment yields no frame, fetchFrame calls advance again and so skips
					// to the following segment.
					fetchFrame();
				}
				
				//Set
				reachedEnd = false;
			}
		}			
		
		//Set
		finished = reachedEnd;
	}
	
	/**
	 * A null frame ends the current segment and moves on to the next one. A frame whose image or
	 * image.image is null is skipped by reading again.
	 */
	private void fetchFrame()
	{
		currentFrame = null;		
		if (currentReader != null)
		{
			currentFrame = currentReader.readNextFrame();
			if (currentFrame == null)
			{
				advance();
			}
			else if (currentFrame.image == null || currentFrame.image.image == null)
			{
				fetchFrame();
			}
		}			
	}
	
	public VideoFrame readFrame(long timestamp)
	{
		VideoFrame result = null;
		// Once finished, every call returns null. With 3 readers, the third one running dry moves
		// segmentIndex to 3, finds no reader and sets finished.
		if (!finished)
		{			
			result = currentFrame;
			fetchFrame();
		}
		return result;
	}
	
	public long getTotalFrames()
	{
		return totalFrames;
	}
}
