package com.video.recording;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ScrollView;

import com.fensavel.graphics.ViewCapture;
import com.fensavel.utils.AppLog;
import com.fensavel.utils.AppLog.LogLevel;
import com.video.recording.callback.ProgressCallback;

import org.bytedeco.ffmpeg.global.avcodec;
import org.bytedeco.javacv.AndroidFrameConverter;
import org.bytedeco.javacv.FFmpegFrameRecorder;
import org.bytedeco.javacv.Frame;
import org.bytedeco.javacv.FrameRecorder;

/**
 * Mechanism to compile video from various sources including views and images, by recording
 * and exporting individual frames to video.
 */
public final class VideoCompiler {

	// Singleton instance
	private static VideoCompiler instance = null;

	/**
	 * Compiles a video from a collection of one or more raw images. Each image
	 * will be presented for an equal amount of time.
	 * @param images the array of images to compile to video
	 * @param duration the total duration in seconds of the compiled video
	 * @param outputPath the path to the compiled video
	 * @param outputWidth the width of the compiled video
	 * @param outputHeight the height of the compiled video
	 * @param videoCodec the output format passed to the recorder
	 * @param update optional update callback to receive progress, or null if no update capability is required
	 */
	public static boolean compileImages(Bitmap[] images, float duration, String outputPath, int outputWidth, int outputHeight, String videoCodec, ProgressCallback update) {
		boolean success = false;

		// An empty path or an empty image array logs a warning and returns false. A null entry
		// inside the array is skipped but still advances progress.
		if(outputPath != null && outputPath.length() > 0) {
			if(images != null && images.length > 0) {
				FrameRecorder recorder = null;
				AndroidFrameConverter imageConverter = null;

				// initialize video recorder
				recorder = new FFmpegFrameRecorder(outputPath, outputWidth, outputHeight, 0);

				if(recorder != null) {
					try {
						imageConverter = new AndroidFrameConverter();

						// configure and start recording
						recorder.setFormat(videoCodec);
						recorder.setVideoCodec(avcodec.AV_CODEC_ID_H264);

						recorder.start();

						// add each existing snapshot to video
						long timestamp = 0;
						// This is microseconds per image, with the fraction dropped. For example,
						// 5 s over 4 images gives 5,000,000 / 4 = 1,250,000.
						long stepTime = (long)(duration * 1000000) / images.length;
						// totalFrames feeds the progress, which advances once per image.
						int totalFrames = images.length;
						int frameNum = 0;
						float percentComplete = 0.0f;
						float percentStep = (totalFrames > 0) ? (100.0f / totalFrames) : 100.0f;

						for(int i = 0; i < images.length; i++) {
							Bitmap frame = images[i];

							if(frame != null) {
								Frame clip = imageConverter.convert(frame);

								if(clip != null) {
									// store this frame
									recorder.record(clip);

									// advance timestamp and record the frame again
									timestamp += stepTime;
									recorder.setTimestamp(timestamp);
									recorder.record(clip);

									// This counts images written, not the two writes made for each
									// one.
									frameNum++;
								}
							}

							// update progress if necessary
							percentComplete += percentStep;
							// The clamp keeps the accumulated float inside 0..100 for the
							// callback.
							if(percentComplete < 0) {
								percentComplete = 0;
							} else if(percentComplete > 100) {
								percentComplete = 100;
							}

							if(update != null)
								update.progressUpdated(outputPath, percentComplete, frameNum, totalFrames);
						}

						recorder.stop();
						recorder.release();

						success = true;

					} catch(Exception e) {
						AppLog.logAtLevel("ERROR compiling video from images, error recording output video: " + e, LogLevel.ERROR);
						// Any exception skips the closing calls above and returns false; the
						// recorder is let go here.
						e.printStackTrace();
						try { recorder.release(); } catch(Exception ex) { AppLog.logAtLevel("ERROR releasing recorder: " + ex, LogLevel.ERROR); }
					}
				} else {
					AppLog.logAtLevel("ERROR compiling video from images, could not create recorder", LogLevel.WARNING);
				}
			} else {
				AppLog.logAtLevel("ERROR compiling video from images, no images provided", LogLevel.WARNING);
			}
		} else {
			AppLog.logAtLevel("ERROR compiling video from images, invalid output path", LogLevel.WARNING);
		}
		return success;
	}

	
	/**
	 * Compiles a video from specified view, optionally including scroll activity if a valid 
	 * scroll view is provided.
	 * @param view the view to compile into a video
	 * @param scroller the scroll view attached to view, or null
	 * @param scrollStart the beginning scroll offset
	 * @param scrollEnd the ending scroll offset
	 * @param duration the total duration in seconds of compiled video
	 * @param outputPath the path to the compiled video
	 * @param outputWidth the width of the compiled video
	 * @param outputHeight the height of the compiled video
	 * @param videoCodec the output format passed to the recorder
	 * @param frameRate the desired output video frame rate
	 * @param update optional update callback to receive progress, or null if no update capability is required
	 */
	public static boolean compileView(View view, ScrollView scroller, float scrollStart, float scrollEnd, float duration, String outputPath, int outputWidth, int outputHeight, String videoCodec, float frameRate, ProgressCallback update) {
		boolean success = false;

		if(outputPath != null && outputPath.length() > 0) {
			// A non-positive rate is rejected here, before stepTime divides by it.
			if(frameRate > 0) {
				FrameRecorder recorder = null;
				AndroidFrameConverter imageConverter = null;

				// initialize video recorder
				recorder = new FFmpegFrameRecorder(outputPath, outputWidth, outputHeight, 0);

				if(recorder != null) {
					try {
						imageConverter = new AndroidFrameConverter();

						// configure and start recording
						recorder.setFormat(videoCodec);
						recorder.setVideoCodec(avcodec.AV_CODEC_ID_H264);

						recorder.start();

						// add each captured snapshot to video
						long totalTime = (long)(duration * 1000000);
						long timestamp = 0;
						// This is microseconds per frame, with the fraction dropped. For example,
						// 30 fps gives 33,333. Above 1,000,000 fps it becomes 0, the next division
						// throws, and the method returns false.
						long stepTime = (long)(1000000 / frameRate);
						// For example, 2 s at 30 fps gives 2,000,000 / 33,333 = 60. The truncated
						// step then lets the loop run a 61st time, and the progress clamp holds
						// the percentage at 100.
						int totalFrames = (int)(totalTime / stepTime);
						int frameNum = 0;

						float scrollPos = scrollStart;
						float scrollerTranslation = (scroller != null) ? scroller.getTranslationY() : 0;
						// When the duration is shorter than one step, totalFrames is 0. Float
						// division then makes scrollStep infinite or NaN, but the single capture
						// still uses scrollStart.
						float scrollStep = (scrollEnd - scrollStart) / totalFrames;

						float percentComplete = 0.0f;
						float percentStep = (totalFrames > 0) ? (100.0f / totalFrames) : 100.0f;

						// A zero or negative duration captures nothing, yet the recorder is still
						// closed and true is returned.
						while(timestamp < totalTime) {
							// set timestamp for this frame
							recorder.setTimestamp(timestamp);

							// scroll content, then capture the view
							if(scroller != null) {
								// This translates the content rather than scrolling it. The
								// position is applied before stepping, so the first frame shows
								// scrollStart.
								scroller.setTranslationY(-scrollPos);
								scrollPos += scrollStep;
							}

							Bitmap frame = ViewCapture.captureView(view, true);

							if(frame != null) {
								Frame clip = imageConverter.convert(frame);

								if(clip != null) {
									// store this frame
									recorder.record(clip);

									frameNum++;
								}
							}

							// increment step
							timestamp += stepTime;

							// update progress if necessary
							percentComplete += percentStep;
							if(percentComplete < 0) {
								percentComplete = 0;
							} else if(percentComplete > 100) {
								percentComplete = 100;
							}

							if(update != null) {
								update.progressUpdated(outputPath, percentComplete, frameNum, totalFrames);
							}

						}
						// the scrolled content is put back where it was
						if(scroller != null) {
							scroller.setTranslationY(scrollerTranslation);
						}

						recorder.stop();
						recorder.release();

						success = true;

					} catch(Exception e) {
						AppLog.logAtLevel("ERROR compiling video from view, error recording output video: " + e, LogLevel.ERROR);
						e.printStackTrace();
						try { recorder.release(); } catch(Exception ex) { AppLog.logAtLevel("ERROR releasing recorder: " + ex, LogLevel.ERROR); }
					}
				} else {
					AppLog.logAtLevel("ERROR compiling video from view, could not create recorder", LogLevel.WARNING);
				}
			} else {
				AppLog.logAtLevel("ERROR compiling video from view, invalid frame rate: " + frameRate, LogLevel.WARNING);
			}
		} else {
			AppLog.logAtLevel("ERROR compiling video from view, invalid output path", LogLevel.WARNING);
		}
		return success;
	}

}
