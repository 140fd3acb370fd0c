/*
 * Reads one audio layer, a list of segments played one after another, as a stream of samples mixed
 * into buffers the caller supplies per channel. Prepare builds a SegmentFrameReader for each
 * non-null segment, works out the layer length and opens the first segment. mixInto then handles
 * one position across all channels per step and calls advanceSample, which moves through blank gap
 * samples, the current frame's buffer, the next frame and the next segment, in that order. Gaps
 * before a segment become blank samples counted at the track sample rate, and each segment's input
 * type is paired with a converter to the fixed output format.
 */
package com.fensavel.reader;

import com.fensavel.processing.FloatSampleProcessor;
import com.fensavel.processing.SampleProcessor;
import com.fensavel.processing.ShortSampleProcessor;
import com.fensavel.segment.AudioSegment;
import com.fensavel.segment.Segment;
import com.fensavel.utils.AppLog;
import com.video.recording.converter.FloatToFloatConverter;
import com.video.recording.converter.FloatToShortConverter;
import com.video.recording.converter.SampleConverter;
import com.video.recording.converter.ShortConverter;
import com.video.recording.converter.ShortToFloatConverter;
import com.video.recording.VideoFrame;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.DoubleBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;

public class AudioTrackReader 
{	
	/**
	 * Sample types a frame's buffers can hold; UNSET means not yet detected or not recognised.
	 */
	public enum SampleFormat
	{
		UNSET,
		BYTE,
		SHORT,
		INT,
		FLOAT,
		DOUBLE
	};
	
	private ArrayList<AudioSegment> audioSegments = null;
	/**
	 * One reader per non-null segment, kept in list order.
	 */
	private ArrayList<SegmentFrameReader> segmentReaders =  new ArrayList<SegmentFrameReader>();
	
	/**
	 * Is -1 before the first segment is selected, and reaches segmentReaders.size() once every
	 * segment has been passed.
	 */
	protected int segmentIndex = -1;
	protected SegmentFrameReader currentReader = null;
	protected VideoFrame currentFrame = null;
	protected Buffer[] currentBuffers = null;
	protected AudioSegment currentSegment = null;
	protected int segmentSampleRate = 0;
	protected int segmentChannels = 0;
	protected int sampleCounter = 0;
	protected SampleFormat inputFormat = SampleFormat.UNSET;
	protected SampleFormat outputFormat = SampleFormat.UNSET;
	@SuppressWarnings("rawtypes")
	protected Class bufferClass = null;
	
	/**
	 * Index of the next sample within each channel buffer of currentFrame; set back to 0 for each
	 * new frame.
	 */
	private int bufferPosition = 0;
	/**
	 * Blank samples still owed before the current segment starts, counted at the track rate; while
	 * this is above zero no input is read.
	 */
	private long blankRemaining = 0;
	private long samplesRead = 0;
	private int frameCount = 0;
	private long seekOffset = 0;
	/**
	 * Steps taken within the current segment, compared against segmentLimit.
	 */
	private long segmentSamplesRead = 0;
	/**
	 * Caps how many samples are taken from the current segment when its playback duration is
	 * shorter than its file; 0 means no cap.
	 */
	private long segmentLimit = 0;
	
	private long totalDurationMicros = 0;
	/**
	 * Layer length in samples at the track rate, taken from the last segment's end time.
	 */
	private long totalSamples = 0;
	private int sampleRate = 0;
	private float volume = 1.0f;
	private boolean finished = false;
	
	private SampleConverter converter = null;
	/**
	 * Used instead of the converter for positions that have no input sample; chosen once from
	 * outputFormat.
	 */
	private SampleProcessor blankWriter = null;
	
	/**
	 * Stores the caller's segment list as is, without copying it; nothing is opened until Prepare
	 * runs.
	 */
	public AudioTrackReader(ArrayList<AudioSegment> audioSegments, int sampleRate, SampleFormat outputFormat) {
		this.audioSegments = audioSegments;
		this.outputFormat = outputFormat;
		this.sampleRate = sampleRate;
		
		//create the blank writer based on outputFormat
		createBlankWriter();
	}

	/**
	 * Must run before mixInto: it rebuilds the reader list, recomputes totalSamples and opens the
	 * first segment. totalDurationMicros ends as the start plus duration of the last non-null
	 * segment in list order.
	 */
	public void Prepare() {
		Reset();
		
		segmentReaders.clear();
		
		//create a SegmentFrameReader for each segment, keep track of the last segment's end time
		if (audioSegments != null && audioSegments.size() > 0) {
			for (int s = 0; s < audioSegments.size(); ++s) {
				AudioSegment aSegment = audioSegments.get(s);
				// Null segments get no reader, so indexes in segmentReaders can differ from those
				// in audioSegments.
				if (aSegment == null) { continue; }
				
				SegmentFrameReader sReader = new SegmentFrameReader(aSegment);
				segmentReaders.add(sReader);
				
				this.totalDurationMicros = aSegment.getStartTime() + aSegment.duration;
			}
		}
		
		this.totalSamples = toSamples(totalDurationMicros);
		
		//select first reader
		advanceSegment();
	}
	
	/**
	 * Clears the playback position, totals and finished flag; the reader list is left for Prepare
	 * to rebuild.
	 */
	public void Reset() {
		this.currentReader = null; 
		this.currentSegment = null; 
		this.currentBuffers = null; 
		this.currentFrame = null; 
		
		this.segmentSamplesRead = 0;
		this.segmentLimit = 0;
		this.bufferPosition = 0;
		this.segmentIndex = -1;
		this.seekOffset = 0;
		this.samplesRead = 0;
		this.blankRemaining = 0;
		this.totalDurationMicros = 0;
		this.totalSamples = 0;
		this.finished = false;
	}
	
	/**
	 * Closes the current reader, clears all per-segment state and selects the next reader. Once
	 * the index runs past the list, finished is set and nothing is opened. With 3 readers and
	 * segmentIndex 2, the loop moves to 3, finds no reader and ends the layer.
	 */
	private void advanceSegment() {
		//cleanup old reader
		if (currentReader != null) {
			currentReader.close();
		}
		currentReader = null;
		currentSegment = null;
		bufferClass = null;
		segmentSamplesRead = 0;
		segmentLimit = 0;
		converter = null;
		inputFormat = SampleFormat.UNSET;
		currentFrame = null;
		currentBuffers = null;
		boolean reachedEnd = true;
		
		if (segmentReaders != null && segmentReaders.size() > 0 && segmentIndex < segmentReaders.size()) {
			SegmentFrameReader aNewReader = null;
			
			do {
				segmentIndex++;
				if (segmentIndex < segmentReaders.size()) {
					aNewReader = segmentReaders.get(segmentIndex);
				}
			}
			while (aNewReader == null && segmentIndex < segmentReaders.size());
			
			//get the last segment's end time
			long lastSegmentTime = 0;
			// The gap is measured from the end time of the previous reader's segment.
			int lastSegment = segmentIndex - 1;
			// For the first segment lastSegment is -1, so the gap is measured from time 0: a first
			// segment starting at 2,000,000 µs gets two seconds of blank samples.
			if (lastSegment >= 0 && lastSegment < segmentReaders.size()) {
				Segment aSegment = segmentReaders.get(lastSegment).getSegment();
				if (aSegment != null)  {
					lastSegmentTime = aSegment.getStartTime() + aSegment.duration;
				}
			}
			
			currentReader = aNewReader;
			if (currentReader != null) {
				// Closing before reading drops any grabber left from earlier use, so readFrame
				// reopens the file from its start.
				currentReader.close();
				
				currentSegment = (AudioSegment) currentReader.getSegment(); 
				if (currentSegment != null) {
					this.segmentChannels = currentSegment.channels;
					this.bufferClass = ShortBuffer.class;
					this.segmentSampleRate = currentSegment.sampleRate;
					// A segment that starts at or before the previous segment's end gets no
					// lead-in, because gaps are measured only between neighbours in list order.
					long startOffset = currentSegment.getStartTime(); 
					
					//create blank samples if needed
					if (startOffset > lastSegmentTime) {
						long offsetMic = startOffset - lastSegmentTime;
						this.blankRemaining = toSamples(offsetMic);
						AppLog.log("CREATED blank samples: " + this.blankRemaining + " - time: " + offsetMic + " - samplerate: " + this.segmentSampleRate + " - startTime: " + startOffset + " - lastSegmentTime: " + lastSegmentTime + " - file: " + currentSegment.getFilePath());
					}
					
					AppLog.log("NEXT SEGMENT - lastSegmentTime: " + lastSegmentTime + " - samplerate: " + this.segmentSampleRate + " - startTime: " + startOffset + " - lastSegmentTime: " + lastSegmentTime + " - file: " + currentSegment.getFilePath());
					
					//playback duration may be set to a limit shorter than the file's duration
					long fullDuration = currentSegment.getFullDuration();
					// Only a playback duration shorter than the file sets a cap; otherwise
					// segmentLimit stays 0 and the segment runs until readFrame returns null.
					if (currentSegment.duration < fullDuration) {
						this.segmentLimit = toSamples(currentSegment.duration);
					}
					
					// Loads the first frame at once, so during a gap currentBuffers already holds
					// the new segment's data and mixInto takes its blank branch for each channel.
					advanceFrame();
				}
				reachedEnd = false;
			}
		}
		
		finished = reachedEnd;
	}
	
	/**
	 * Loads the next frame of the current segment into currentBuffers. When the segment has no
	 * more frames it moves to the next segment, which loads that segment's first frame in turn, so
	 * empty segments are passed over until one gives a frame or the list ends.
	 */
	private void advanceFrame() 
	{
		currentFrame = null;
		bufferPosition = 0;
		
		if (this.currentReader == null && !this.finished) {
			advanceSegment();
		}
		
		if (this.currentReader != null) {
			currentFrame = currentReader.readFrame(); 
			if (currentFrame == null) {
				advanceSegment();
			}
			//only frames with sample buffers are used
			else if (currentFrame.image != null && currentFrame.image.samples != null) {
				frameCount++;
				this.currentBuffers = currentFrame.image.samples;
				
				// The converter is cleared for each segment, so the format is detected from the
				// first frame of every segment and reused for the rest of it.
				if (converter == null) {
					if (inputFormat == SampleFormat.UNSET) {
						inputFormat = detectFormat(currentBuffers);
					}
					createConverter();
				}
			}
		}
	}
	
	//increases position in currently selected buffer
	public void advanceSample() {
		//while blank space remains, count blank samples instead of reading
		if (this.blankRemaining > 0) {
			// Blank steps leave the buffer position alone, so input resumes exactly where it
			// stopped.
			this.blankRemaining -= 1;
			samplesRead += 1;
		}
		else {
			if (currentBuffers == null && !finished) {
				advanceFrame();
			}
			
			if (currentBuffers != null && this.currentBuffers.length > 0) {
				// Counted before the limit check, so with segmentLimit 1000 the segment is left on
				// its 1000th step.
				segmentSamplesRead++;
				//check if playback limit is set, move to the next segment if we've reached it
				if (segmentLimit > 0 && segmentSamplesRead >= segmentLimit) {
					advanceSegment();
				}
				//check if current buffer still has more to read
				else if (bufferPosition < this.currentBuffers[0].limit() - 1) {
					bufferPosition++;
					samplesRead += 1;
				}
				else {
					advanceFrame();
				}
			}
			else {
				advanceFrame();
			}
		}
	}
	
	//mixes count samples of each channel into the matching output buffer, starting at outPos
	//inModifier, outModifier can be used to adjust the output of the reader as well as the existing sample in the output
	public void mixInto(Buffer[] output, int outPos, int count, float inModifier, float outModifier, SampleConverter.ConversionType type) {
		// A null output writes nothing and leaves the read position where it was.
		if (output == null) {
			return;
		}
		
		// With no frame loaded, one advanceSample step runs first; outside a gap that loads the
		// next frame before any sample is written.
		if (currentBuffers == null && !finished) {
			advanceSample();
		}
		
		for (int i = 0; i < count; ++i) {
			// Once finished, or when the input format has no converter, every output channel gets
			// the blank writer for the rest of the call and the reader stays finished.
			if (finished || currentBuffers == null || converter == null) {
				for (int chn = 0; chn < output.length; ++chn) {
					blankWriter.process(output[chn], outPos, outModifier, type);
				}
				
				finished = true;
			}
			else {
				//read/mix samples from reader
				for (int chn = 0; chn < currentBuffers.length && chn < output.length; ++chn) {
					if (this.blankRemaining > 0) {
						blankWriter.process(output[chn], outPos, outModifier, type);
					}
					else {
						converter.Convert(currentBuffers[chn], output[chn], bufferPosition, outPos, inModifier, outModifier, type);
					}
				}
			}
			
			// One step per output position covers all channels, so count is the number of samples
			// per channel.
			advanceSample();
			outPos++;
		}
	}
	
	/**
	 * Uses the track sample rate, not the segment's. Example: at 44100 Hz, 1,500,000 µs gives
	 * 44100 * 1500000 / 1000000 = 66150; the product is a long, and the division truncates.
	 */
	private long toSamples(long microseconds) {
		return (sampleRate * microseconds) / 1000000;
	}
	
	/**
	 * The format comes from the class of the first channel buffer alone, and the other channels
	 * are taken to match. Null or empty arrays and unknown buffer types give UNSET.
	 */
	private SampleFormat detectFormat(Buffer[] buffers) {
		SampleFormat detected = SampleFormat.UNSET;
		
		Buffer firstBuffer = buffers != null && buffers.length > 0 ? buffers[0] : null;
		if (firstBuffer == null) {
			return detected;
		}
		
		if (firstBuffer instanceof ByteBuffer)
		{
			detected = SampleFormat.BYTE;
		}
		else if (firstBuffer instanceof ShortBuffer) {
			detected = SampleFormat.SHORT;
		}
		else if (firstBuffer instanceof IntBuffer) {
			detected = SampleFormat.INT;
		}
		else if (firstBuffer instanceof FloatBuffer) {
			detected = SampleFormat.FLOAT;
		}
		else if (firstBuffer instanceof DoubleBuffer) {
			detected = SampleFormat.DOUBLE;
		}
		
		return detected;
	}
	
	/**
	 * Only SHORT or FLOAT input paired with SHORT or FLOAT output gets a converter; any other pair
	 * leaves it null, which makes mixInto write blanks and mark the reader finished.
	 */
	private void createConverter() {
		converter = null;
		
		switch (inputFormat) {
		case SHORT:
			switch (outputFormat) {
			case SHORT:
				converter = new ShortConverter();
				break;
			case FLOAT:
				converter = new ShortToFloatConverter();
				break;
			default:
				break;
			}	
			break;
		case FLOAT:
			switch (outputFormat) {
			case SHORT:
				converter = new FloatToShortConverter();
				break;
			case FLOAT:
				converter = new FloatToFloatConverter();
				break;
			default:
				break;
			}	
			break;
		default:
			break;
		}	
	}
	
	/**
	 * Only the SHORT and FLOAT output formats get a blank writer; other formats leave it null.
	 */
	private void createBlankWriter() {
		blankWriter = null;
		
		switch (this.outputFormat) {
		case SHORT:
			blankWriter = new ShortSampleProcessor();
			break;
		case FLOAT:
			blankWriter = new FloatSampleProcessor();
			break;
		}	
	}

	/**
	 * Set when the segment list runs out, or when mixInto reaches a position it cannot read.
	 */
	public boolean isFinished() {
		return finished;
	}

	/**
	 * Valid after Prepare; TrackComposer uses it to size its audio frame count.
	 */
	public long getTotalSamples() {
		return totalSamples;
	}
}
