/*
 * A node in a tree of timeline segments. A segment's start time is its base offset plus its
 * relative offset, plus, when it has a parent, either the parent's start (START anchor) or the
 * parent's end (END anchor). This is computed recursively, and any parent that is not ready is
 * prepared along the way. addChild keeps parent links and child lists consistent by moving a
 * segment from its old parent.
 */
package com.fensavel.segment;

import com.video.recording.VideoFrame;

import java.io.Serializable;
import java.util.ArrayList;

public class Segment implements Serializable 
{
	//Enums
	public enum Anchor
	{
		START,
		END
	}
	
	//Members
	public Segment parent = null;	
	public int index = -1;
	
	protected ArrayList<Segment> children = null;
	
	public Anchor anchor = Anchor.START;
	public long relativeOffset = 0;
	public long baseOffset = 0;
	protected long cachedOffset = 0;
	public long duration = 0;
	public int layer = 0;
	
	protected VideoFrame frame = null;
	
	/**
	 * Plain segments count as ready. File segments start false until their prepare succeeds.
	 */
	protected boolean ready = true;
	
	//Constructor
	public Segment()
	{
		
	}
	
	public boolean isReady()
	{
		return ready;
	}
	
	public void prepare()
	{
		
	}
	
	public Segment getChild(int index)
	{
		Segment result = null;
		if (children != null)
		{
			if (index >= 0 && index < children.size())
			{
				result = children.get(index);
			}
		}
		return result;
	}
	
	/**
	 * Detaches the segment from any other parent first, and never stores the same segment twice in
	 * one list.
	 */
	public void addChild(Segment segment)
	{
		if (segment != null)
		{
			//Check
			if (children == null)
			{
				children = new ArrayList<Segment>();
			}
			
			//Clean Parent
			if (segment.parent != null && segment.parent != this)
			{
				segment.parent.removeChild(segment);
			}
			
			//Add
			if (children.indexOf(segment) < 0)
			{
				children.add(segment);
			}
			segment.parent = this;
		}
	}
	
	public void removeChild(Segment segment)
	{
		if (segment != null)
		{
			if (children != null && children.size() > 0)
			{
				int index = children.indexOf(segment);
				if (index >= 0 && index < children.size())
				{
					children.remove(index);
					
					segment.parent = null;
				}
			}
		}
	}
	
	public long getChildCount()
	{
		return children != null ? children.size() : 0;
	}
	
	public void setRelativeOffset(long offset)
	{
		relativeOffset = offset;
	}
	
	public long getStartTime()
	{
		//Init
		long result = 0;
		
		//Calculate
		result = baseOffset + relativeOffset;
		if (parent != null)
		{
			if (!parent.isReady())
			{
				// Preparing first gives the parent its duration before an END anchor reads it.
				parent.prepare();
			}
			switch (anchor)
			{
				case START: result += parent.getStartTime(); break;
				// For example, a parent starting at 1000 with duration 5000 and a child offset of
				// 200 give the child a start of 6200.
				case END: result += parent.getStartTime() + parent.duration; break;
			}
		}
		
		//Return
		return result;
	}
}
