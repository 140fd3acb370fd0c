/*
 * A base sample processor whose process does nothing; subclasses override it to alter one sample
 * in a buffer.
 */
package com.fensavel.processing;

import com.video.recording.converter.SampleConverter.ConversionType;

import java.nio.Buffer;

public class SampleProcessor
{
	//Constructor
	public SampleProcessor()
	{
		
	}
	
	public void process(Buffer buffer, int index, float attenuation, ConversionType conversionType)
	{
		//To Override
	}
}
