/*
 * Converts one 16-bit sample to a float by dividing it by 32767 and writes or adds it into a float
 * buffer, with optional gains on the new and existing values.
 */
package com.video.recording.converter;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class ShortToFloatConverter extends SampleConverter 
{
	private static float INV_SHORT_SCALE = 1.0f / 32767.0f;

	@Override
	public void Convert(Buffer input, Buffer output, int inPos, int outPos, float inModifier, float outModifer, ConversionType type) {
		float newValue = 0;
		float oldValue = 0;
		float inputValue = ((ShortBuffer) input).get(inPos);
		float oldOutputValue = ((FloatBuffer) output).get(outPos);

		// Example: 16384 gives about 0.50002, 32767 about 1.0, and -32768 about -1.00003, slightly
		// beyond full scale.
		float scaleConverted = inputValue * INV_SHORT_SCALE;

		if (inModifier != 1.0f) {
			newValue = scaleConverted * inModifier;
		}
		else {
			newValue = scaleConverted;
		}

		if (outModifer != 1.0f) {
			oldValue = oldOutputValue * outModifer;
		}
		else {
			oldValue = oldOutputValue;
		}

		switch (type) {
		case REPLACE:
			((FloatBuffer) output).put(outPos, newValue);
			break;
		case ADDITIVE:
			((FloatBuffer) output).put(outPos, oldValue + newValue);
			break;
		}
	}
}
