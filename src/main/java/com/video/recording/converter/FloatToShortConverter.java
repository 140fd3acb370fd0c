/*
 * Converts one float sample, full scale at ±1.0, to a 16-bit value and writes or adds it into a
 * short buffer, holding results to the short range.
 */
package com.video.recording.converter;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class FloatToShortConverter extends SampleConverter 
{
	private static float SHORT_SCALE = 32767.0f;

	@Override
	public void Convert(Buffer input, Buffer output, int inPos, int outPos, float inModifier, float outModifer, ConversionType type) {
		short newValue = 0;
		short oldValue = 0;
		float inputValue = ((FloatBuffer) input).get(inPos);
		short oldOutputValue = ((ShortBuffer) output).get(outPos);

		// Example: 0.8 becomes 26213.6; with an inModifier of 0.5 that is 13106.8, and the cast
		// keeps 13106. An input of 1.2 gives 39320.4 and is held at 32767.
		float scaleConverted = inputValue * SHORT_SCALE;
		// scaled before the clamp, so the cast below never wraps
		if (inModifier != 1.0f) {
			scaleConverted *= inModifier;
		}
		if (scaleConverted > Short.MAX_VALUE) {
			scaleConverted = Short.MAX_VALUE;
		}
		if (scaleConverted < Short.MIN_VALUE) {
			scaleConverted = Short.MIN_VALUE;
		}

		newValue = (short) scaleConverted;

		if (outModifer != 1.0f) {
			oldValue = (short) (oldOutputValue * outModifer);
		}
		else {
			oldValue = oldOutputValue;
		}
		
		switch (type) {
		case REPLACE:
			((ShortBuffer) output).put(outPos, newValue);
			break;
		case ADDITIVE:
			// the sum is held at the short range rather than wrapping
			((ShortBuffer) output).put(outPos, (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, oldValue + newValue)));
			break;
		}
	}
}
