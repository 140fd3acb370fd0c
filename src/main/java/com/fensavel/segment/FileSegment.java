/*
 * A segment backed by a media file, holding its path and the file's full length, which subclasses
 * fill in prepare. Duration may be shorter than that full length.
 */
package com.fensavel.segment;

@SuppressWarnings("serial")
public class FileSegment extends Segment 
{
	//Members	
	protected String filePath = null;
	protected long fullDuration = 0;
	
	//Constructor
	public FileSegment()
	{
		
	}
		
	public long getFullDuration()
	{
		return fullDuration;
	}
	
	public String getFilePath()
	{
		return filePath;
	}
	
	public void setFilePath(String file)
	{
		filePath = file;
	}
}
