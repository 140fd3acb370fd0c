package com.video.recording;

import com.fensavel.utils.AppLog;
import com.fensavel.utils.AppLog.LogLevel;
import com.fensavel.utils.geometry.Size;
import com.video.recording.callback.ProgressCallback;
import com.fensavel.reader.TrackComposer;

import org.bytedeco.javacv.FFmpegFrameRecorder;
import org.bytedeco.javacv.Frame;
import org.bytedeco.javacv.FrameRecorder;

/**
 * Mechanism to export a video track using pre-existing JavaCV components.
 */
public class VideoTrackExporter {

	/**
	 * Exports the video track & segments to a new video file.
	 * @param track the track to be exported
	 * @param path the output path of the exported track
	 * @param width output video width
	 * @param height output video height
	 * @param fmt output format, or null/empty to use "mp4"
	 * @param callback callback to provide progress updates for compiling, or null if no updates required
	 * @return true for success; false otherwise. 
	 */
	public static boolean exportTrack(MediaTrack track, String path, int width, int height, String fmt, ProgressCallback callback) {
		boolean success = false;
		FrameRecorder recorder = null;

		final int AUDIO_SAMPLE_RATE = 48000;
		final int AUDIO_BIT_RATE = 96000;

		try {
			// A null track or an empty path skips all work and returns false without logging. A
			// null or empty format falls back to "mp4".
			if(path != null && path.length() > 0 && track != null) {
				if(fmt == null || fmt.length() <= 0) {
					fmt = "mp4";
				}
				// first notify caller
				if(callback != null) {
					// This first update goes out before the track is prepared, so the frame total
					// it reports may still be zero or from an earlier prepare().
					callback.progressUpdated(path, 0, 0, track.videoFrameCount);
				}

				// next prepare track if necessary
				if(!track.isPrepared()) {
					track.prepare();
				}

				recorder = new FFmpegFrameRecorder(path, width, height, track.audioTrackCount);
				if(recorder != null) {

					recorder.setFormat(fmt);
					recorder.setAudioBitrate(AUDIO_BIT_RATE);
					recorder.setSampleRate(AUDIO_SAMPLE_RATE);
					recorder.setAudioChannels(track.audioTrackCount);
					recorder.setAudioQuality(0.0);
					recorder.start();

					Size size = new Size(width, height);
					// setSize() does not clear the prepared flag, so the track is not laid out
					// again for the new size.
					track.setSize(size);

					int frameCount = 0;
					TrackComposer reader = new TrackComposer(track);
					if(reader != null) {
						reader.prepare();
						// Each pass takes at most one video frame and one audio frame. When one
						// stream ends first, its branch is skipped until the reader reports both
						// finished.
						do {
							if(!reader.isVideoFinished()) {
								VideoFrame frame = reader.nextVideoFrame();
								if(frame != null) {
									if(frame.image != null && frame.image.image != null) {
										// only move the recorder timestamp forward
										long timestamp = recorder.getTimestamp();
										// A frame whose timestamp is equal to or earlier than the
										// recorder's is still written, just without moving the
										// time.
										if(frame.timestamp > timestamp) {
											recorder.setTimestamp(frame.timestamp);
										}
										recorder.record(frame.image);
										frameCount++;
									}
								}
							}

							if(!reader.isAudioFinished()) {
								Frame audioFrame = reader.nextAudioFrame();
								if(audioFrame != null) {
									recorder.record(audioFrame);
								}
							}

							float progress = reader.getProgress();

							if(callback != null) {
								callback.progressUpdated(path, progress, frameCount, track.videoFrameCount);
							}
						} while(!reader.isFinished());

						recorder.stop();
						recorder.release();

						if(callback != null) {
							// The final update always reports 100, whatever getProgress() last
							// returned.
							callback.progressUpdated(path, 100, frameCount, track.videoFrameCount);
						}

						success = true;
					}
				}

			}
		} catch(Exception e) {
			// Every exception ends up here, and the caller only sees false.
			AppLog.logAtLevel("ERROR recording track: " + e, LogLevel.ERROR);
			AppLog.logException("ERROR recording track: ", e, null);
			// the recorder and its output file are let go
			try { if(recorder != null) recorder.release(); } catch(Exception ex) { AppLog.logAtLevel("ERROR releasing recorder: " + ex, LogLevel.ERROR); }
		}

		return success;
	}

}
