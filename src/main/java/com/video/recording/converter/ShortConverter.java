/*
 * Copies one 16-bit sample between short buffers, applying optional gains to the new and existing
 * values, and either overwrites or adds with the sum held to the short range.
 */
package com.video.recording.converter;

import java.nio.Buffer;
import java.nio.ShortBuffer;

public class ShortConverter extends SampleConverter 
{
	@Override
	public void Convert(Buffer input, Buffer output, int inPos, int outPos, float inModifier, float outModifer, ConversionType type) {
		short newValue = 0;
		short oldValue = 0;
		short inputValue = ((ShortBuffer) input).get(inPos);
		short oldOutputValue = ((ShortBuffer) output).get(outPos);

		if (inModifier != 1.0f) {
			// Gains are applied in float and truncated toward zero: 20001 at 0.5 gives 10000.
			newValue = (short) (inputValue * inModifier);
		}
		else {
			newValue = inputValue;
		}
		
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
		// Example: 30000 plus 10000 is 40000 and is stored as 32767.
		case ADDITIVE:
			// the sum is held at the short range rather than wrapping
			((ShortBuffer) output).put(outPos, (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, oldValue + newValue)));
			break;
		}
	}
}
