/*
 * Turns a MediaTrack's layers into output frames: prepare builds a SegmentReader for each video
 * layer and an AudioTrackReader for each audio layer, and totals their lengths. Each
 * nextVideoFrame call reads one frame per video layer and passes it through applyTransforms. Each
 * nextAudioFrame call mixes a fixed 1152-sample block from every audio layer into fresh buffers,
 * replacing with the first layer and adding the rest. The finished flag is true only after both
 * video and audio report done, and getProgress turns the frame counters into a whole percentage.
 */
package com.fensavel.reader;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.video.recording.converter.SampleConverter;
import com.fensavel.graphics.ViewScaler;
import com.fensavel.segment.AudioSegment;
import com.fensavel.segment.VideoSegment;
import com.fensavel.utils.AppLog;
import com.fensavel.utils.geometry.Size;
import com.video.recording.MediaTrack;
import com.video.recording.VideoFrame;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.DoubleBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;

import org.bytedeco.javacv.AndroidFrameConverter;
import org.bytedeco.javacv.Frame;

public class TrackComposer 
{
	/**
	 * Shared by every instance and created on first use in applyTransforms.
	 */
	private static AndroidFrameConverter frameConverter = null;
	
	private MediaTrack track = null;
	private ArrayList<SegmentReader> videoReaders = null;
	private ArrayList<AudioTrackReader> audioReaders = null;
	/**
	 * Samples per channel in each audio frame, and also the divisor for totalAudioFrames.
	 */
	private final int samplesPerFrame = 1152;
	/**
	 * Format of the mixed output buffers, passed to each AudioTrackReader as its output format.
	 */
	private AudioTrackReader.SampleFormat sampleFormat = AudioTrackReader.SampleFormat.FLOAT;
	private Size canvasSize = null;
	private int totalVideoFrames = 0;
	/**
	 * Length of the longest audio layer in samples; the audio total used for progress is based on
	 * it.
	 */
	private long maxAudioSamples = 0;
	private int totalAudioFrames = 0;
	
	private long audioSamplesWritten = 0l;
	private int audioFramesRead = 0;
	private long videoFramesRead = 0l;
	private boolean finished = false;
	private boolean audioFinished = false;
	private boolean videoFinished = false;
	
	public TrackComposer(MediaTrack input) {
		canvasSize = new Size(0,0);
		track = input;
		videoReaders = new ArrayList<SegmentReader>();
		audioReaders = new ArrayList<AudioTrackReader>();
	}

	/**
	 * Gives each channel a heap buffer of samplesPerFrame elements, which NIO fills with zeros;
	 * UNSET returns null.
	 */
	private Buffer[] allocateBuffers(AudioTrackReader.SampleFormat format, int channelCount) {
		Buffer[] newBuffers = null; 
		
		switch (format) {
			case BYTE:
				newBuffers = new ByteBuffer[channelCount];
				for (int i = 0; i < channelCount; ++i) {
					newBuffers[i] = ByteBuffer.allocate(samplesPerFrame);		
				}	
				break;
			case SHORT:
				newBuffers = new ShortBuffer[channelCount];
				for (int i = 0; i < channelCount; ++i) {
					newBuffers[i] = ShortBuffer.allocate(samplesPerFrame);		
				}	
				break;
			case INT:
				newBuffers = new IntBuffer[channelCount];
				for (int i = 0; i < channelCount; ++i) {
					newBuffers[i] = IntBuffer.allocate(samplesPerFrame);		
				}	
				break;
			case FLOAT:
				newBuffers = new FloatBuffer[channelCount];
				for (int i = 0; i < channelCount; ++i) {
					newBuffers[i] = FloatBuffer.allocate(samplesPerFrame);		
				}	
				break;
			case DOUBLE:
				newBuffers = new DoubleBuffer[channelCount];
				for (int i = 0; i < channelCount; ++i) {
					newBuffers[i] = DoubleBuffer.allocate(samplesPerFrame);		
				}	
				break;
		}
		
		return newBuffers;
	}

	/**
	 * Must run before the next*Frame calls; every audio reader is prepared here, which opens its
	 * first segment.
	 */
	public void prepare() {
		Reset();
		videoReaders.clear();
		audioReaders.clear();
		
		//create array of readers for each video layer
		if (track != null) {
			track.prepare();
			canvasSize = track.getSize();

			ArrayList<ArrayList<VideoSegment>> videoLayers = track.getVideoLayers();
			if (videoLayers != null) {
				for (int i = 0; i < videoLayers.size(); ++i) {
					ArrayList<VideoSegment> videoSegments = videoLayers.get(i);
					SegmentReader reader = new SegmentReader(videoSegments);
					if (reader != null) {
						reader.prepare();
						videoReaders.add(reader);
						this.totalVideoFrames += reader.getTotalFrames();
					}
				}
			}
			
			//create array of readers for each audio layer
			ArrayList<ArrayList<AudioSegment>> audioLayers = track.getAudioLayers();
			if (audioLayers != null) {
				// All audio layers share the track's sample rate, which their readers use for
				// gaps, limits and totals.
				int sampleRate = track.getAudioSampleRate();
				for (int i = 0; i < audioLayers.size(); ++i) {
					ArrayList<AudioSegment> audioSegments = audioLayers.get(i);
					AudioTrackReader reader = new AudioTrackReader(audioSegments, sampleRate, sampleFormat);
					if (reader != null) {
						reader.Prepare();
						audioReaders.add(reader);
						long length = reader.getTotalSamples();
						if (length > maxAudioSamples) {
							maxAudioSamples = length;
						}
					}
				}
				
				// Rounds down: 441000 samples give 441000 / 1152 = 382 frames, dropping the final
				// partial block.
				totalAudioFrames = (int) (maxAudioSamples / samplesPerFrame);
			}
		}
	}

	/**
	 * Clears the progress counters and done flags; the readers are rebuilt only by prepare.
	 */
	public void Reset() {
		
		this.audioSamplesWritten = 0l;
		this.audioFramesRead = 0;
		this.videoFramesRead = 0l;
		this.finished = false;
		this.audioFinished = false;
		this.videoFinished = false;
	}
	
	/**
	 * Reads one frame from every video layer in order. Each non-null layer frame replaces the
	 * previous one, so the frame returned comes from the highest-indexed layer that produced one,
	 * after its transforms. Video counts as done when no layer returns a frame.
	 */
	public VideoFrame nextVideoFrame() {
		VideoFrame combinedFrame = null;
		boolean videoDone = true;
		
		if (videoReaders != null && videoReaders.size() > 0) {
			for (int i = 0; i < videoReaders.size(); ++i) {
				SegmentReader reader = videoReaders.get(i);
				if (reader != null) {
					VideoFrame layerFrame = reader.readFrame(0); 
					if (layerFrame != null) {
						combinedFrame = layerFrame;
						//apply any transforms
						combinedFrame.image = applyTransforms(combinedFrame.image, canvasSize, (VideoSegment) combinedFrame.segment);
						
						videoDone = false;
					}
				}
			}
			
			// Counted once per call even when every layer is done, so the count can pass the
			// total; getProgress clamps the result.
			this.videoFramesRead++;
		}
		
		this.videoFinished = videoDone;
		this.finished = this.videoFinished && this.audioFinished;
		return combinedFrame;
	}
	
	/**
	 * Mixes one block of samplesPerFrame samples per channel from every audio layer. Audio is done
	 * only when every reader reports finished; a reader that runs out partway writes blanks for
	 * the rest of the block. With no audio readers the result is null and audio counts as done.
	 */
	public Frame nextAudioFrame() {
		boolean audioDone = true;
		Frame newFrame = null;

		if (audioReaders != null && audioReaders.size() > 0) {
			newFrame = new Frame();
			// The channel count from getAudioTrackCount sets how many output buffers are
			// allocated; a reader writes only the channels it also has.
			newFrame.audioChannels = track.getAudioTrackCount();
			newFrame.sampleRate = track.getAudioSampleRate();
			newFrame.keyFrame = true;
			
			newFrame.samples = allocateBuffers(sampleFormat, newFrame.audioChannels);

			for (int i = 0; i < audioReaders.size(); ++i) {
				AudioTrackReader reader = audioReaders.get(i);
				if (reader != null)  {
					// The first layer overwrites the fresh buffers and later layers add onto them,
					// so the block holds the sum of all layers.
					SampleConverter.ConversionType layerMixType = i > 0 ? SampleConverter.ConversionType.ADDITIVE : SampleConverter.ConversionType.REPLACE;
					reader.mixInto(newFrame.samples, 0, samplesPerFrame, 1.0f, 1.0f, layerMixType);
					if (!reader.isFinished()) {
						audioDone = false;
					}
				}
			}

			this.audioSamplesWritten += samplesPerFrame;
			this.audioFramesRead++;
		}

		this.audioFinished = audioDone;
		this.finished = this.videoFinished && this.audioFinished;
		return newFrame;
	}

	/**
	 * Whole percent of frames read over total frames: 30 audio plus 50 video frames of 400 give 80
	 * * 100 / 400 = 20. Integer division drops the fraction before the float is stored, and a
	 * total of 0 reports 0.
	 */
	public float getProgress() {
		float read = 0;
		long total = this.totalAudioFrames + this.totalVideoFrames;
		
		if (total != 0) {
			//whole percent
			read = (this.videoFramesRead + this.audioFramesRead) * 100 / total;
		}
		
		if (read < 0) {
			read = 0;
		}
		// Clamped because video counting goes on past the end and the audio total is rounded down.
		if (read > 100) {
			read = 100;
		}
		
		return read;
	}

	public boolean isFinished() {
		return finished;
	}

	public boolean isVideoFinished() {
		return videoFinished;
	}

	public boolean isAudioFinished() {
		return audioFinished;
	}
	
	//converts the frame to a bitmap and applies the segment's scale mode, transform and flags
	private static Frame applyTransforms(Frame inFrame, Size inSize, VideoSegment inSegment) {
		// The input frame comes back unchanged whenever there is nothing to draw or nothing to
		// change.
		Frame outFrame = inFrame;

		if (inFrame == null) {
			return null;
		}
		if (inFrame.image == null) {
			return outFrame;
		}
		if (inSegment == null) {
			return outFrame;
		}
		
		VideoSegment.ScaleMode aMode = inSegment.scaleMode;
		VideoSegment.Alignment alignX = inSegment.alignX;
		VideoSegment.Alignment alignY = inSegment.alignY;
		Matrix transform = inSegment.transform;
		
		if (inSize == null) {
			return outFrame;
		}
		
		// Work is needed only to scale to a different size, to apply an explicit transform, or for
		// mirrored or flipped segments.
		if ((aMode != VideoSegment.ScaleMode.NONE && (inSize.width != inFrame.imageWidth || inSize.height != inFrame.imageHeight)) ||
			transform != null || inSegment.mirrored || inSegment.flipped)
		{
			if (frameConverter == null) {
				frameConverter = new AndroidFrameConverter();
			}
			
			if (frameConverter != null) {
				//create bitmap for frame
				Bitmap sourceImage = frameConverter.convert(inFrame);
				if (sourceImage != null) {
					// Sizes from here on come from the bitmap, not from the frame's imageWidth and
					// imageHeight used in the check above.
					Size sourceSize = new Size(sourceImage.getWidth(), sourceImage.getHeight());
					Size canvasSize = inSize;
					//if no change, don't transform
					if (transform == null && inSize.width == sourceSize.width && inSize.height == sourceSize.height && 
						!inSegment.mirrored && !inSegment.flipped)
					{
						if (inSegment.flipped) {
							Canvas srcCanvas = new Canvas(sourceImage);
							Paint flipOverlay = new Paint();
							flipOverlay.setARGB(80, 0, 0, 255); 
							srcCanvas.drawRect(0, 0, canvasSize.width, canvasSize.height, flipOverlay);
							outFrame = frameConverter.convert(sourceImage);
						}
					}
					else {
						//create transparent bitmap and put image in it
						Bitmap resultImage = Bitmap.createBitmap(inSize.width, inSize.height, Bitmap.Config.ARGB_8888);
						// A new ARGB_8888 bitmap starts fully transparent, so canvas areas the
						// image does not cover stay transparent.
						if (resultImage != null) {
							Canvas canvas = new Canvas(resultImage);
							Paint paint = new Paint();
							
							//use identity transform, or a copy so the segment's own is not changed
							transform = (transform == null) ? new Matrix() : new Matrix(transform);

							// Offsets and scales stay neutral for ScaleMode.NONE, so only the
							// segment transform and mirroring apply.
							int moveX = 0;
							int moveY = 0;
							float scaleX = 1;
							float scaleY = 1;
							Size scaleSize = sourceSize;

							if (aMode != VideoSegment.ScaleMode.NONE) {
								switch (aMode) {
								case ASPECT_FIT:
									scaleSize = ViewScaler.fitWithin(sourceSize, canvasSize);
									break;
								case ASPECT_FILL:
									scaleSize = ViewScaler.fitCover(sourceSize, canvasSize);
									break;
								default:
									break;
								}
								
								//center the scaled image
								moveX = (int) ((canvasSize.width - scaleSize.width) * 0.5);
								// Example: a 720x405 scaled size on a 720x1280 canvas gives moveX
								// 0 and moveY (1280 - 405) * 0.5 = 437.5, truncated to 437. A
								// scaled size larger than the canvas makes the offset negative,
								// cropping both sides equally.
								moveY = (int) ((canvasSize.height - scaleSize.height) * 0.5);

								//determine scale
								if (sourceSize.width != 0) {
									// Continuing the example with a 1280x720 source: scaleX = 720
									// / 1280 = 0.5625 and scaleY = 405 / 720 = 0.5625. A zero
									// source dimension keeps a scale of 1 to avoid dividing by
									// zero.
									scaleX = (float) scaleSize.width / sourceSize.width;
								}
								else {
									scaleX = 1;
								}

								if (sourceSize.height != 0) {
									scaleY = (float) scaleSize.height / sourceSize.height;
								}
								else {
									scaleY = 1;
								}
							}

							// a mirrored segment is reversed left to right: a negative X scale, then a
							// shift right by the scaled width so the image stays on the canvas.
							if (inSegment.mirrored) {
								// Example: with a scaled width of 720 and moveX 0, source x 0
								// lands at 720 and x 1280 lands at 0.
								scaleX = -scaleX;
								moveX += scaleSize.width;
							}

							if (moveX != 0 || moveY != 0) {
								// Both calls prepend to the matrix, so a point is scaled first,
								// then shifted, then mapped by the segment's own transform.
								transform.preTranslate(moveX, moveY);
							}

							// Mirroring always moves scaleX away from 1, so a mirrored segment
							// always reaches preScale.
							if (scaleX != 1 || scaleY != 1) {
								transform.preScale(scaleX, scaleY);
							}

							//apply transforms to source image
							canvas.drawBitmap(sourceImage, transform, paint);

							// Draws a blue layer at alpha 80 of 255 over the whole canvas, after
							// the image.
							if (inSegment.flipped) {
								paint.setARGB(80, 0, 0, 255); 
								canvas.drawRect(0, 0, inSize.width, inSize.height, paint);
							}

							// The converted frame replaces the input, so its size is the canvas
							// size.
							outFrame = frameConverter.convert(resultImage);
						}
						else {
							AppLog.logAtLevel("ERROR applying image transforms, unable to create base image", AppLog.LogLevel.ERROR);
						}
					}
				}
				else {
					AppLog.logAtLevel("ERROR applying image transforms, could not convert frame to bitmap", AppLog.LogLevel.WARNING);
				}
			}
			else {
				AppLog.logAtLevel("ERROR applying image transforms, could not create frame converter", AppLog.LogLevel.WARNING);
			}
		}

		return outFrame;
	}
}
