/*
 * A sample processor for short buffers: with REPLACE it writes 0 at the index, silencing that
 * sample. Any other conversion type leaves the buffer unchanged.
 */
package com.fensavel.processing;

import com.video.recording.converter.SampleConverter.ConversionType;

import java.nio.Buffer;
import java.nio.ShortBuffer;

//Sample Processors
public class ShortSampleProcessor extends SampleProcessor
{
	//Constructor
	public ShortSampleProcessor()
	{
		
	}
	
	@Override
	public void process(Buffer buffer, int index, float attenuation, ConversionType conversionType)
	{
		switch (conversionType)
		{
			case REPLACE: ((ShortBuffer)buffer).put(index, (short)0); break;
			default: break;
		}
	}
}
