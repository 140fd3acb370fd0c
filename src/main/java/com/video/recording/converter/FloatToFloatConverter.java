/*
 * Mixes one float sample into a float buffer after applying the input and output gains, either
 * overwriting or adding.
 */
package com.video.recording.converter;

import java.nio.Buffer;
import java.nio.FloatBuffer;

public class FloatToFloatConverter extends SampleConverter
{
	@Override
	public void Convert(Buffer input, Buffer output, int inPos, int outPos, float inModifier, float outModifer, ConversionType type) {
		float newValue = 0;
		float oldValue = 0;
		// Absolute get and put leave both buffers' positions unchanged, so samples are addressed
		// only through inPos and outPos.
		float inputValue = ((FloatBuffer) input).get(inPos);
		float oldOutputValue = ((FloatBuffer) output).get(outPos);

		if (inModifier != 1.0f) {
			newValue = inputValue * inModifier;
		}
		else {
			newValue = inputValue;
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
			// Float sums are not clamped, so two full-scale layers can reach 2.0.
			case ADDITIVE:
				((FloatBuffer) output).put(outPos, oldValue + newValue);
				break;
		}
	}
}
