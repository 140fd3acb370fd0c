/*
 * Base for per-sample converters; its Convert does nothing, and ConversionType chooses between
 * overwrite and add.
 */
package com.video.recording.converter;

import java.nio.Buffer;

public class SampleConverter
{
	public void Convert(Buffer input, Buffer output, int inPos, int outPos, float inModifier, float outModifer, ConversionType type) {
		// to override
	}

	public enum ConversionType {
		REPLACE,
		ADDITIVE
	}

}
