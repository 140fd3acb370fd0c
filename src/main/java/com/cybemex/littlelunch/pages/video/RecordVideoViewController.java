/*
 * Runs a record-then-review video page: a camera preview with record, pause and stop, then
 * playback of the finished clip, and on save moves the clip into the project's files. The videoSet
 * flag, derived in setVideoFilePath, sends each button either to the player (review mode) or to
 * the capture view (camera mode). Recording always targets a temporary project file while a
 * project is active. When the capture view reports that encoding has finished, the page switches
 * to review mode. savePageChanges then copies the temp file to the saveFileName path, removes the
 * audio stored under the secondary and tertiary keys, and saves the project. Lifecycle calls start
 * and stop the preview and player to match the current mode.
 */
package com.cybemex.littlelunch.pages.video;

import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.fensavel.file.FileUtils;
import com.fensavel.graphics.ViewScaler;
import com.fensavel.gui.advanced.VideoCaptureView;
import com.fensavel.gui.advanced.VideoCaptureViewDelegate;
import com.fensavel.gui.advanced.VideoPlayerView;
import com.fensavel.utils.AppLog;
import com.fensavel.utils.AppLog.LogLevel;
import com.fensavel.utils.data.DictionaryUtils;
import com.fensavel.segment.AudioSegment;
import com.cybemex.littlelunch.DataConstants;
import com.cybemex.littlelunch.R;
import com.cybemex.littlelunch.graphics.GUIFactory;
import com.cybemex.littlelunch.models.ProjectModel;

import java.util.ArrayList;
import java.util.HashMap;

public class RecordVideoViewController extends VideoBaseViewController
		implements VideoCaptureViewDelegate {

	protected String fieldTitle = null;
	protected String descriptionText = null;

	/**
	 * True exactly when videoFilePath is non-empty; only setVideoFilePath recomputes it, and every
	 * button handler branches on it.
	 */
	protected boolean videoSet = false;
	/**
	 * Set true only when redo discards an existing video, and cleared again when a new recording
	 * starts.
	 */
	protected boolean videoUpdated = false;

	/**
	 * Path loaded into the player. Null or empty means camera mode.
	 */
	protected String videoFilePath = null;
	/**
	 * Project-relative name the finished clip is saved under and returned as the form value. When
	 * videoFilePath is empty, it is used to derive that path.
	 */
	protected String saveFileName = null;

	/**
	 * Bare file name; each user resolves it against the current project with
	 * projectFilePathForFile, so the real temp path follows the active project.
	 */
	private final String tempVideoFileName;

	/**
	 * Initializes a new instance of a <code>RecordVideoViewController</code> with default configuration.
	 */
	public RecordVideoViewController() {
		// Defaults
		tempVideoFileName = "tempVideo.mp4";
	}

	@Override
	public void loadView() {
		// Runs first so that view and inflater are available for the checks below; if either is
		// null, nothing is wired and only the log line runs.
		super.loadView();

		confirmChangesText = "Your recording has not been saved, would you like to save your changes?.";

		if (view != null && inflater != null) {
			ViewGroup controllerView = (ViewGroup) inflater
					.inflate(R.layout.page_video_record, view, false);
			view.addView(controllerView);

			// All six buttons route their clicks to onClick, which dispatches by view id.
			assignClickListenerToView(R.id.button_playback, controllerView);
			assignClickListenerToView(R.id.button_redo, controllerView);
			assignClickListenerToView(R.id.button_use, controllerView);
			assignClickListenerToView(R.id.button_record, controllerView);
			assignClickListenerToView(R.id.button_pause, controllerView);
			assignClickListenerToView(R.id.button_change_camera, controllerView);

			ViewScaler.scaleViewById(R.id.title_form, controllerView, 271L);

			ViewScaler.scaleViewById(R.id.image_frame_video, controllerView, 2816L);
			ViewScaler.scaleViewById(R.id.video_capture, controllerView, 2816L);
			ViewScaler.scaleViewById(R.id.video_view, controllerView, 2816L);

			ViewScaler.scaleViewById(R.id.layout_buttons, controllerView, 15L);

			ViewScaler.scaleViewById(R.id.layout_video_buttons, controllerView, 0x3fL);

			ViewScaler.scaleViewById(R.id.button_playback, controllerView, 4879L);
			ViewScaler.scaleViewById(R.id.button_redo, controllerView, 4879L);
			ViewScaler.scaleViewById(R.id.button_use, controllerView, 4879L);
			ViewScaler.scaleViewById(R.id.button_record, controllerView, 4879L);
			ViewScaler.scaleViewById(R.id.button_pause, controllerView, 4879L);
			ViewScaler.scaleViewById(R.id.button_change_camera, controllerView, 4879L);

			VideoCaptureView captureView = (VideoCaptureView) view
					.findViewById(R.id.video_capture);
			if (captureView != null) {
				// Makes the recording callbacks below (start, pause, stop, encoding progress and
				// finish) arrive at this controller.
				captureView.setDelegate(this);

				// May still be null here if no save file name has been applied yet;
				// setVideoFilePath later replaces this target.
				captureView.setRecordFilePath(videoFilePath);

				currentProject();
			}

			setFormTitle(formTitle);
			updateIconImage();
		}
		
		AppLog.log("REC load view - path: " + videoFilePath);
	}

	/**
	 * Stops the camera and player before calling super, while the child views can still be found
	 * through view.
	 */
	@Override
	public void unloadView() {
		// Make sure the camera isn't running/previewing before we unload the view
		if (view != null) {
			VideoCaptureView captureView = (VideoCaptureView) view
					.findViewById(R.id.video_capture);
			if (captureView != null) {
				captureView.stopPreview();
			}

			VideoPlayerView playerView = (VideoPlayerView) view.findViewById(R.id.video_view);
			if (playerView != null) {
				playerView.stop();
			}
		}

		super.unloadView();
	}

	@Override
	public void viewWillShow(boolean animated) {
		super.viewWillShow(animated);
		
		AppLog.log("REC will show view - path: " + videoFilePath+ " - videoSet: " + videoSet);

		if (view != null) {
			// In review mode the preview stays off, because changeToPlayState(true) has stopped
			// and hidden the capture view.
			if (!videoSet) {
				// Start the preview of video view
				VideoCaptureView captureView = (VideoCaptureView) view
						.findViewById(R.id.video_capture);
				if (captureView != null) {
					captureView.startPreview();
				}
			}
		}
	}

	@Override
	public void viewDidShow(boolean animated) {
		super.viewDidShow(animated);
		
		getActivity().getWindow().setFormat(PixelFormat.UNKNOWN);
		
		AppLog.log("REC DID show view - path: " + videoFilePath
				+ " - videoSet: " + videoSet);
		
		if (view != null) {
			if (videoSet) {
				// Load the video for playback
				VideoPlayerView playerView = (VideoPlayerView) view.findViewById(R.id.video_view);
				if (playerView != null) {
					String playerPath = playerView.getVideoPath();
					
					// A player that already has a path, for example one set by setVideoFilePath,
					// only needs preparing again; otherwise the current videoFilePath is loaded
					// and rewound to the start.
					if (playerPath != null && playerPath.length() > 0) {
						// A path is already set, prepare the player again
						playerView.prepare();
					} else {
						playerView.setVideoPath(videoFilePath);
						playerView.seekTo(0);
					}
				}
			}
		}
	}

	/**
	 * Same shutdown as unloadView, but the view stays loaded so viewWillShow and viewDidShow can
	 * restart whichever mode applies.
	 */
	@Override
	public void viewWillHide(boolean animated) {
		super.viewWillHide(animated);

		if (view != null) {
			VideoCaptureView captureView = (VideoCaptureView) view
					.findViewById(R.id.video_capture);
			if (captureView != null) {
				captureView.stopPreview();
			}

			VideoPlayerView playerView = (VideoPlayerView) view.findViewById(R.id.video_view);
			if (playerView != null) {
				playerView.stop();
			}
		}
	}

	/**
	 * Returns the file name, not the full path; it is null until a name has been set.
	 */
	@Override
	public Object formValue() {
		return saveFileName;
	}

	@Override
	protected void applyProjectValue(Object value) {
		// Non-String values and empty names are ignored, so a blank stored value leaves the
		// current saveFileName in place.
		if (value instanceof String) {
			String fileName = (String) value;
			if (fileName != null && fileName.length() > 0) {
				setSaveFileName(fileName);
			}
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void savePageChanges() {
		// Nothing happens without an active project and a non-empty saveFileName. Example: with
		// saveFileName "clip.mp4", the temp path and the final path both resolve inside the
		// project, the temp clip is copied over "clip.mp4", and then the temp is deleted.
		ProjectModel activeProject = currentProject();
		AppLog.log("save");
		if (activeProject != null && saveFileName != null
				&& saveFileName.length() > 0) {
			String tempPath = activeProject.projectFilePathForFile(
					tempVideoFileName);

			String finalPath = activeProject.projectFilePathForFile(
					saveFileName);
			
			AppLog.log("save - tempPath: " + tempPath + " - finalPath: " + finalPath);

			// Copy the temp video to the output location
			FileUtils.copyFile(tempPath, finalPath, true);

			// Make readable for others
			FileUtils.makeReadable(finalPath);

			// Delete temp video
			FileUtils.deleteFile(tempPath);

			// Delete all audio segments
			if (projectTertiaryValueKey != null
					&& projectTertiaryValueKey.length() > 0) {
				// Delete previous segments
				ArrayList<AudioSegment> previousSegments = (ArrayList<AudioSegment>) activeProject
						.getValueForKey(projectTertiaryValueKey);
				// Each segment's file is deleted, and the key is then set to null even when no
				// list was stored.
				if (previousSegments != null) {
					for (AudioSegment segment : previousSegments) {
						AppLog.log("delete file: " + segment.getFilePath());

						FileUtils.deleteFile(segment.getFilePath());
					}
				}
				activeProject.setValueForKey(projectTertiaryValueKey, null);
			}

			// Delete the merged audio
			if (projectSecondaryValueKey != null
					&& projectSecondaryValueKey.length() > 0) {
				// Whatever path is stored is deleted, and then the reference is cleared so the
				// project no longer points at the removed file.
				String previousAudio = (String) activeProject
						.getValueForKey(projectSecondaryValueKey);

				// Delete merged audio
				FileUtils.deleteFile(previousAudio);

				AppLog.log("delete audio file: " + previousAudio);

				// Delete reference
				activeProject.setValueForKey(projectSecondaryValueKey, null);
			}

			// Persists the cleared audio keys together with the new video file.
			activeProject.save();
		}
	}

	@Override
	protected void discardPageChanges() {
		// Only the temp recording is removed; the saved file and project values are left as they
		// were.
		ProjectModel activeProject = currentProject();
		if (activeProject != null) {
			// Get temp video path
			String tempPath = activeProject.projectFilePathForFile(
					tempVideoFileName);

			// Delete the temp video
			FileUtils.deleteFile(tempPath);
		}
	}

	public void playButtonPressed() {
		if (view != null) {
			// In camera mode there is nothing to play, so the press is only logged.
			if (videoSet) {
				// Play back the recorded video
				VideoPlayerView videoPlayer = (VideoPlayerView) view.findViewById(R.id.video_view);
				if (videoPlayer != null) {
					videoPlayer.play();
				}
			} else {
				// Can't playback video, no video is loaded
				AppLog.logFrom(
						"ERROR no video selected for playback - videoFilePath: "
								+ videoFilePath, LogLevel.WARNING, this);
			}
		}
	}

	public void recordButtonPressed() {
		if (view != null) {
			// In review mode this button only stops playback that is running. In camera mode it
			// toggles: a running recording is stopped; otherwise a new one starts, unless
			// itemLoading is set.
			if (videoSet) {
				// Stop the playback of the recorded video
				VideoPlayerView videoPlayer = (VideoPlayerView) view.findViewById(R.id.video_view);
				if (videoPlayer != null) {
					if (videoPlayer.isPlaying()) {
						videoPlayer.stop();
					}
				}
			} else {
				// Record video
				VideoCaptureView captureView = (VideoCaptureView) view
						.findViewById(R.id.video_capture);
				if (captureView != null) {
					if (captureView.isRecording()) {
						// Stop recording
						captureView.stopRecording();
					} else if (!itemLoading) {
						// Make sure the file path is set before starting recording
						if (videoFilePath == null || videoFilePath.length() <= 0) {
							// Recording path is not set, fix it
							if (project != null) {
								// Falls back to the saveFileName location when no path is set yet;
								// this uses the project field, not currentProject().
								videoFilePath = project.projectFilePathForFile(saveFileName);
							}
						}

						// Recording needs a live preview. The stop callback turns the preview off,
						// so another take is only possible after it restarts, for example through
						// redo and changeToPlayState(false).
						if (captureView.hasCamera() && captureView.isPreviewing()) {
							captureView.setRecordFilePath(videoFilePath);
							ProjectModel activeProject = currentProject();
							if (activeProject != null) {
								String tempPath = activeProject.projectFilePathForFile(tempVideoFileName);
								// With an active project, the temp path replaces videoFilePath as
								// the recording target.
								captureView.setRecordFilePath(tempPath);
							}
							
							// Start the recording
							captureView.startRecording();
						}
					}
				} else {
					AppLog.logFrom(
							"ERROR recording video, no capture view found",
							LogLevel.WARNING, this);
				}
			}
		} else {
			AppLog.logFrom("ERROR recording video, base view not found",
					LogLevel.WARNING, this);
		}
	}

	public void pauseButtonPressed() {
		if (view != null) {
			// In review mode it toggles pause and resume. In camera mode a running recording is
			// paused and a paused one is continued with startRecording; in any other state it does
			// nothing.
			if (videoSet) {
				// Pause or resume the playback of the recorded video
				VideoPlayerView videoPlayer = (VideoPlayerView) view.findViewById(R.id.video_view);
				if (videoPlayer != null) {
					if (videoPlayer.isPlaying()) {
						videoPlayer.pause();
					} else {
						videoPlayer.resume();
					}
				}
			} else {
				// Pause recording video
				VideoCaptureView captureView = (VideoCaptureView) view
						.findViewById(R.id.video_capture);
				if (captureView != null) {
					if (captureView.isRecording()) {
						captureView.pauseRecording();
					} else if (captureView.isPaused()) {
						// Continue recording
						captureView.startRecording();
					}
				}
			}
		} else {
			AppLog.logFrom("ERROR recording video, base view not found",
					LogLevel.WARNING, this);
		}
	}

	public void redoButtonPressed() {
		if (videoSet) {
			videoUpdated = true;
		}
		// A null path clears videoSet, and the page goes back to camera mode with the preview
		// restarted.
		setVideoFilePath(null);
	}

	public void setSaveFileName(String fileName) {
		// The name is always stored, but a path is derived only when none exists yet. Example:
		// with videoFilePath null, name "a.mp4" and a project set, the player is given the project
		// path of "a.mp4" and the page enters review mode.
		saveFileName = fileName;
		if (videoFilePath == null || videoFilePath.length() <= 0) {
			if (saveFileName != null && saveFileName.length() > 0) {
				if (project != null) {
					setVideoFilePath(project.projectFilePathForFile(saveFileName));
				} else {
					AppLog.logFrom(
							"ERROR setting save file name, project not set",
							LogLevel.WARNING, this);
				}
			} else {
				AppLog.logFrom(
						"ERROR setting save file name, no value specified",
						LogLevel.WARNING, this);
			}
		}
	}

	public void setVideoFilePath(String filePath) {
		videoFilePath = filePath;

		// Empty and null paths both count as no video.
		videoSet = videoFilePath != null && videoFilePath.length() > 0;

		// Without a view only the fields change; viewWillShow and viewDidShow act on them later.
		if (view != null) {
			VideoPlayerView videoPlayer = (VideoPlayerView) view.findViewById(R.id.video_view);
			if (videoPlayer != null) {
				try {
					// Make the video readable before loading it into the player
					if (videoSet) {
						FileUtils.makeReadable(videoFilePath);
					}
					videoPlayer.setVideoPath(videoFilePath);
				} catch (Exception ex) {
					AppLog.logFrom("ERROR setting video player path: " + ex,
							LogLevel.ERROR, this);
					AppLog.logException("ERROR setting video player path: ",
							ex, this);
				}
			}

			// Pass the new file path to the video capture view
			VideoCaptureView captureView = (VideoCaptureView) view
					.findViewById(R.id.video_capture);
			if (captureView != null) {
				// Without an active project, this path stays the recording target.
				captureView.setRecordFilePath(videoFilePath);

				ProjectModel activeProject = currentProject();
				if (activeProject != null) {
					final String tempVideoPath = activeProject.projectFilePathForFile(
							tempVideoFileName);

					// Keep intermediate path apart from finished file
					captureView.setRecordFilePath(tempVideoPath);
				}
			}

			// Switches the whole UI to review or camera mode to match the new flag.
			changeToPlayState(videoSet);
		}
	}

	public void nextButtonPressed() {
		if (videoSet) {
			// contentUpdated is set when encoding finishes, so an unchanged video is not copied
			// again.
			if (contentUpdated) {
				savePageChanges();
			}

			openNextPage();
		} else {
			GUIFactory.displayAlert("No Video",
					"Please select a video to use.", view.getContext());
		}
	}

	@Override
	public void onClick(View view) {
		// Runs super first; ids other than these six are left to the superclass. The parameter
		// hides the field, so the camera case reaches the layout through this.view.
		super.onClick(view);

		if (view != null) {
			switch (view.getId()) {
				case R.id.button_change_camera:
					// Switch between the back and forward cameras
					VideoCaptureView captureView =
							(VideoCaptureView) this.view.findViewById(R.id.video_capture);
					if (captureView != null) {
						captureView.switchCamera();
					}
					break;
				
				case R.id.button_redo:
					redoButtonPressed();
					break;
					
				case R.id.button_playback:
					playButtonPressed();
					break;
					
				case R.id.button_use:
					nextButtonPressed();
					break;
					
				case R.id.button_record:
					recordButtonPressed();
					break;
					
				case R.id.button_pause:
					pauseButtonPressed();
					break;
			}
		}
	}

	@Override
	public void videoCaptureViewDidStartRecording(VideoCaptureView captureView) {
		// Starting a take resets the redo marker and forces camera mode; changeToPlayState(false)
		// also refreshes the buttons through updateRecordState.
		videoUpdated = false;

		changeToPlayState(false);
	}

	@Override
	public void videoCaptureViewDidPauseRecording(VideoCaptureView captureView,
			String filePath) {
		// Update record state
		updateRecordState();
	}

	/**
	 * Turns the preview off once recording stops; the clip is shown only after the encoding
	 * callback delivers its path.
	 */
	@Override
	public void videoCaptureViewDidStopRecording(VideoCaptureView captureView,
			String filePath) {
		AppLog.log("stopped REC-=");
		if (captureView != null) {
			captureView.stopPreview();
		}

		// Update record state
		updateRecordState();
	}

	@Override
	public void videoCaptureViewDidFinishEncoding(VideoCaptureView captureView,
			String finalPath) {
		// Marks the page as changed even when no path arrives, so nextButtonPressed will save it.
		contentUpdated = true;

		// Set the output file path on the video player
		if (finalPath != null && finalPath.length() > 0) {
			setVideoFilePath(finalPath);
		}

		// Hides the progress indicator whether or not a path was delivered.
		showProgressivePageLoadIndicator(false);
	}

	@Override
	public void videoCaptureViewEncodingProgressUpdated(
			VideoCaptureView captureView, String filePath, float progress,
			int framesEncoded, int totalFrames) {
		// Update the user on the encoding progress
		showProgressivePageLoadIndicator(true, (int) progress);
	}

	/**
	 * Assumes view is loaded, since it is dereferenced directly. Review mode shows the player at
	 * the start, hides and stops the camera, and disables camera switching. Camera mode does the
	 * reverse and then refreshes the record and pause buttons.
	 */
	public void changeToPlayState(boolean showPlayState) {
		if (showPlayState) {
			ImageButton recordButton = (ImageButton) view
					.findViewById(R.id.button_record);
			if (recordButton != null) {
				Drawable image = view.getResources().getDrawable(
						R.drawable.selector_button_record_video_playback);
				recordButton.setImageDrawable(image);
			}

			VideoPlayerView videoView = (VideoPlayerView) view.findViewById(R.id.video_view);
			if (videoView != null) {
				videoView.setVisibility(View.VISIBLE);
				videoView.seekTo(0);
			}

			VideoCaptureView captureView = (VideoCaptureView) view.findViewById(R.id.video_capture);
			if (captureView != null) {
				captureView.stopPreview();
				captureView.setVisibility(View.INVISIBLE);
			}
			
			ImageButton toggleCameraButton = (ImageButton) view
					.findViewById(R.id.button_change_camera);
			if (toggleCameraButton != null) {
				toggleCameraButton.setEnabled(false);
			}
		} else {
			ImageButton recordButton = (ImageButton) view
					.findViewById(R.id.button_record);
			if (recordButton != null) {
				Drawable image = view.getResources().getDrawable(
						R.drawable.selector_button_record_video);
				recordButton.setImageDrawable(image);
			}

			VideoPlayerView videoView = (VideoPlayerView) view.findViewById(R.id.video_view);
			if (videoView != null) {
				videoView.stop();
				videoView.setVisibility(View.INVISIBLE);
			}

			VideoCaptureView captureView = (VideoCaptureView) view
					.findViewById(R.id.video_capture);
			if (captureView != null) {
				captureView.startPreview();
				captureView.setVisibility(View.VISIBLE);

				ImageButton toggleCameraButton = (ImageButton) view
						.findViewById(R.id.button_change_camera);
				// Camera switching is re-enabled only when the capture view is neither recording
				// nor paused.
				if (toggleCameraButton != null &&
						!captureView.isRecording() && !captureView.isPaused()) {
					toggleCameraButton.setEnabled(true);
				}
			}

			updateRecordState();
		}
	}

	public void updateRecordState() {
		// Acts only in camera mode, and only when all four views are found. Paused shows the
		// paused record image with both buttons selected. Recording shows the record button
		// selected and disables camera switching. Idle deselects both buttons.
		if (!videoSet) {
			VideoCaptureView captureView = (VideoCaptureView) view
					.findViewById(R.id.video_capture);
			ImageButton recordButton = (ImageButton) view
					.findViewById(R.id.button_record);
			ImageButton pauseButton = (ImageButton) view
					.findViewById(R.id.button_pause);
			ImageButton toggleCameraButton = (ImageButton) view
					.findViewById(R.id.button_change_camera);

			if (recordButton != null && pauseButton != null
					&& captureView != null && toggleCameraButton != null) {
				if (captureView.isPaused()) {
					// Set the record button to proceed recording
					Drawable image = view
							.getResources()
							.getDrawable(
									R.drawable.selector_button_record_video_paused);
					recordButton.setImageDrawable(image);
					recordButton.setSelected(true);
					pauseButton.setSelected(true);
					toggleCameraButton.setEnabled(true);
				} else if (captureView.isRecording()) {
					// Set the record button to stop recording
					Drawable image = view.getResources().getDrawable(
							R.drawable.selector_button_record_video);
					recordButton.setImageDrawable(image);
					recordButton.setSelected(true);
					pauseButton.setSelected(false);
					toggleCameraButton.setEnabled(false);
				} else {
					// Not recording, set the record button to initiate record
					Drawable image = view.getResources().getDrawable(
							R.drawable.selector_button_record_video);
					recordButton.setImageDrawable(image);
					recordButton.setSelected(false);
					pauseButton.setSelected(false);
					toggleCameraButton.setEnabled(true);
				}
			}
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public void setViewData(Object data) {
		super.setViewData(data);

		if (data != null) {
			if (data instanceof HashMap) {
				// Only HashMap data is read. The current saveFileName is passed as the default, so
				// a missing key keeps the existing name.
				HashMap<String, Object> dictionary = (HashMap<String, Object>) data;

				// File attributes
				setSaveFileName(DictionaryUtils.getString(dictionary,
						DataConstants.PAGE_KEY_FILE_NAME, saveFileName));
			}
		}
	}
}
