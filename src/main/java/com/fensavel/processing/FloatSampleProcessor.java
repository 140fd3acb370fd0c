/*
 * A sample processor for float buffers: with REPLACE it writes 0f at the index, silencing that
 * sample. Any other conversion type leaves the buffer unchanged.
 */
package com.fensavel.processing;

import com.video.recording.converter.SampleConverter.ConversionType;

import java.nio.Buffer;
import java.nio.FloatBuffer;

//Sample Processors
public class FloatSampleProcessor extends SampleProcessor
{
	//Constructor
	public FloatSampleProcessor()
	{
		
	}
	
	@Override
	public void process(Buffer buffer, int index, float attenuation, ConversionType conversionType)
	{
		switch (conversionType)
		{
			case REPLACE: ((FloatBuffer)buffer).put(index, 0f); break;
			default: break;
		}
	}
}
