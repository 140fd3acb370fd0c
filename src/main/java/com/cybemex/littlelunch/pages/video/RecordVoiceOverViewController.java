/*
 * Runs a voice-over page. A project video is loaded, and Start plays it while an audio recorder
 * begins muted. Audio is written only while the record button is held. When encoding finishes, the
 * recorder returns a file path and a list of audio segments. The path enables playback and locks
 * recording, and the segments are kept until Use copies them into the project directory or Redo
 * deletes them. Project values come in through the apply methods and go back out through formValue
 * and secondaryFormValue. The recorder and player are created in loadView, so the button handlers
 * rely on it having run first.
 */
package com.cybemex.littlelunch.pages.video;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.fensavel.audio.AudioCaptureDelegate;
import com.fensavel.audio.AudioPlayer;
import com.fensavel.audio.AudioRecorder;
import com.fensavel.file.FileUtils;
import com.fensavel.graphics.ViewScaler;
import com.fensavel.gui.advanced.VideoPlayerView;
import com.fensavel.gui.advanced.VideoPlayerViewDelegate;
import com.fensavel.utils.AppLog;
import com.fensavel.utils.data.DictionaryUtils;
import com.fensavel.segment.AudioSegment;
import com.cybemex.littlelunch.DataConstants;
import com.cybemex.littlelunch.R;
import com.cybemex.littlelunch.config.PageConstants;
import com.cybemex.littlelunch.models.ProjectModel;

import java.util.ArrayList;
import java.util.HashMap;

public class RecordVoiceOverViewController extends VideoBaseViewController implements
    AudioCaptureDelegate,
    VideoPlayerViewDelegate
{
    /**
     * Once non-empty, audioFilePath and videoFilePath are not re-derived by setSaveFileName or
     * setVideoFileName. Only setAudioFilePath, startButtonPressed and setVideoFilePath assign
     * them.
     */
    protected String fieldTitle = null,
        descriptionText = null,
        audioFilePath = null,
        saveFileName = null,
        videoFilePath = null,
        videoFileName = null;

    /**
     * Set by setAudioFilePath to whether the path it received is non-empty. It gates formValue,
     * locks the recording buttons through changeToPlayState and keeps record disabled when the
     * video starts.
     */
    private boolean audioSet = false;

    private AudioRecorder audioRecorder = null;
    private AudioPlayer audioPlayer = null;
    /**
     * Holds segments from an earlier save, handed in by applyProjectTertiaryValue. savePageChanges
     * deletes their files and empties this list before copying the new take.
     */
    private ArrayList<AudioSegment> savedAudioSegments = null;
    /**
     * Holds segments from the latest encoding. Each finished encoding deletes the previous list's
     * files, and savePageChanges rewrites each segment's path to its copy in the project
     * directory.
     */
    private ArrayList<AudioSegment> audioSegments = null;


    @Override
    public void loadView()
    {
        super.loadView();

        // Because this text is non-empty, the base openPreviousPage asks Save, Discard or Cancel
        // once recording has started and contentUpdated is set.
        confirmChangesText = "Your recording has not been saved, would you like to save your changes?.";

        // Inflation and view wiring need both a container and an inflater, but the audio player
        // and recorder below are created either way.
        if(view != null && inflater != null)
        {
            ViewGroup controllerView = (ViewGroup) inflater.inflate(R.layout.page_video_record_voice_over, view, false);
            view.addView(controllerView);

            assignClickListenerToView(R.id.button_playback, controllerView);
            assignClickListenerToView(R.id.button_redo, controllerView);
            assignClickListenerToView(R.id.button_use, controllerView);

            assignClickListenerToView(R.id.button_start, controllerView);
            assignClickListenerToView(R.id.button_stop, controllerView);
            // Record gets a touch listener instead of a click listener, so onTouch can handle
            // press and release separately.
            assignTouchListenerToView(R.id.button_record, controllerView);

            ViewScaler.scaleViewById(R.id.title_form, controllerView, 271L);
            ViewScaler.scaleViewById(R.id.image_frame_video, controllerView, 2816L);

            ViewScaler.scaleViewById(R.id.video_view, controllerView, 2816L);
            ViewScaler.scaleViewById(R.id.layout_buttons, controllerView, 15L);
            ViewScaler.scaleViewById(R.id.layout_video_buttons, controllerView, 63L);
            ViewScaler.scaleViewById(R.id.button_playback, controllerView, 4879L);
            ViewScaler.scaleViewById(R.id.button_redo, controllerView, 4879L);
            ViewScaler.scaleViewById(R.id.button_use, controllerView, 4879L);

            ViewScaler.scaleViewById(R.id.button_start, controllerView, 4879L);
            ViewScaler.scaleViewById(R.id.button_record, controllerView, 4879L);
            ViewScaler.scaleViewById(R.id.button_stop, controllerView, 4879L);

            // configure video player
            VideoPlayerView videoPlayer = (VideoPlayerView)view.findViewById(R.id.video_view);
            // As delegate, this controller gets playback start and stop in
            // videoPlayerViewDidStartPlaying and videoPlayerViewDidStopPlaying, which enable and
            // disable the record button.
            if(videoPlayer != null)
                videoPlayer.setDelegate(this);

            // form
            setFormTitle(formTitle);
            updateIconImage();
        }

        // create the audio player
        if(audioPlayer == null)
            audioPlayer = new AudioPlayer();

        // create the audio recorder
        if(audioRecorder == null)
        {
            // The null checks keep one recorder and one player across repeated loadView calls. The
            // recorder's delegate is this controller, so encoding results arrive in
            // audioCaptureDidFinishEncoding.
            audioRecorder = new AudioRecorder();
            audioRecorder.setDelegate(this);
        }
    }


    @Override
    public void viewDidShow(boolean animated)
    {
        super.viewDidShow(animated);

        // reset the video
        VideoPlayerView videoPlayer = (VideoPlayerView)view.findViewById(R.id.video_view);
        if(videoPlayer != null)
            videoPlayer.seekTo(0);

        AppLog.log("--- CURRENT PROJECT -- - " + currentProject());
    }


    @Override
    public void viewWillHide(boolean animated)
    {
        super.viewWillHide(animated);

        // Both the recording playback and the video are stopped when the page hides, so neither
        // keeps running off screen.
        if(audioPlayer != null)
            audioPlayer.stop();

        if(view != null)
        {
            VideoPlayerView playerView = (VideoPlayerView)view.findViewById(R.id.video_view);
            if(playerView != null)
                playerView.stop();
        }
    }


    /*
        Form Would holds the file name of the pages data,
        not the actual data
    */
    @Override
    public Object formValue()
    {
        // Returns the name only while a recording path is set. After Redo clears the path this
        // yields an empty string, even though saveFileName is kept.
        return (saveFileName != null && audioSet)
                ? saveFileName
                : "";
    }


    /*
        The secondary form value will hold the segmented audio data
    */
    @Override
    public Object secondaryFormValue()
    {
        // This is the live field and may be null before any encoding finishes. Path rewrites made
        // by savePageChanges therefore show through here.
        return audioSegments;
    }


    // set the save file name from the project value
    @Override
    public void applyProjectValue(Object value)
    {
        // Null and non-string values are ignored, and an empty string also leaves the current name
        // in place.
        if(value instanceof String)
        {
            AppLog.log("SET VO audio file name: " + value);

            String stringValue = (String)value;
            if(stringValue != null && stringValue.length() > 0)
                setSaveFileName(stringValue);
        }
    }


    // associate the video file name
    @Override
    public void applyProjectSecondaryValue(Object value)
    {
        if(value instanceof String)
            setVideoFileName((String)value);
    }

    // keep the previously saved audio segments
    @Override
    public void applyProjectTertiaryValue(Object value)
    {
        // Stored as given. A null value leaves nothing for savePageChanges to delete.
        savedAudioSegments = (ArrayList<AudioSegment>)value;
    }


    /**
     * Stores the name and derives the audio path from the project directory only while no path
     * exists yet. A later name does not move an existing path.
     */
    public void setSaveFileName(String fileName)
    {
        saveFileName = fileName;

        // set the audio file path
        if(audioFilePath == null || audioFilePath.length() <= 0)
        {
            if(saveFileName != null && saveFileName.length() > 0)
            {
                if(project != null)
                    setAudioFilePath(project.projectFilePathForFile(saveFileName));
                else
                    AppLog.logFrom("ERROR setting save file name, project not set", AppLog.LogLevel.WARNING, this);
            }
            else
                AppLog.logFrom("ERROR setting save file name, no value specified", AppLog.LogLevel.WARNING, this);
        }
    }


    public void setAudioFilePath(String filePath)
    {
        audioFilePath = filePath;
        // A null or empty path counts as no recording. For example, Redo passes null, which turns
        // audioSet off and re-enables the recording buttons below.
        audioSet = (audioFilePath != null && audioFilePath.length() > 0);

        // set the audio player's path
        if(audioPlayer != null)
        {
            // Any exception from making the file readable or setting the player path is only
            // logged, and changeToPlayState still runs with the new audioSet.
            try
            {
                if(audioSet)
                    FileUtils.makeReadable(audioFilePath);
                audioPlayer.stop();
                audioPlayer.setPath(audioFilePath);

                AppLog.log("set player path: " + audioFilePath);
            }
            catch(Exception ex)
            {
                AppLog.logFrom("ERROR setting audio player path: " + ex, AppLog.LogLevel.ERROR, this);
                AppLog.logException("ERROR setting audio player path: ", ex, this);
            }
        }

        // update the play button state
        changeToPlayState(audioSet);
    }


    public void setVideoFileName(String fileName)
    {
        videoFileName = fileName;

        // The video path is derived only when none exists and a project is set, so a later name
        // does not replace it.
        if((videoFilePath == null || videoFilePath.length() <= 0) && project != null)
            setVideoFilePath(project.projectFilePathForFile(videoFileName));
    }


    public void setVideoFilePath(String filePath)
    {
        videoFilePath = filePath;

        // set the path of the video player
        VideoPlayerView videoPlayer = (VideoPlayerView)view.findViewById(R.id.video_view);
        if(videoPlayer != null)
        {
            videoPlayer.setVideoPath(videoFilePath);
            videoPlayer.seekTo(0);
        }
    }


    /**
     * True means a recording exists: start, record and change-camera are disabled so a new take
     * needs Redo first. False re-enables all three. Buttons missing from the layout are skipped.
     */
    public void changeToPlayState(boolean showPlayState)
    {
        if(showPlayState)
        {
            // disable the recording buttons
            ImageButton startButton = (ImageButton)view.findViewById(R.id.button_start);
            if(startButton != null)
                startButton.setEnabled(false);

            ImageButton recordButton = (ImageButton)view.findViewById(R.id.button_record);
            if(recordButton != null)
                recordButton.setEnabled(false);

            ImageButton toggleCameraButton = (ImageButton)view.findViewById(R.id.button_change_camera);
            if(toggleCameraButton != null)
                toggleCameraButton.setEnabled(false);
        }
        else
        {
            // enable the recording buttons
            ImageButton startButton = (ImageButton)view.findViewById(R.id.button_start);
            if(startButton != null)
                startButton.setEnabled(true);

            ImageButton recordButton = (ImageButton)view.findViewById(R.id.button_record);
            if(recordButton != null)
                recordButton.setEnabled(true);

            ImageButton toggleCameraButton = (ImageButton)view.findViewById(R.id.button_change_camera);
            if(toggleCameraButton != null)
                toggleCameraButton.setEnabled(true);
        }
    }


    public void playButtonPressed()
    {
        // pause the video if it is currently playing
        VideoPlayerView videoPlayer = (VideoPlayerView)view.findViewById(R.id.video_view);
        // Pausing keeps the video position, unlike stopButtonPressed, which stops the video.
        if(videoPlayer != null)
            videoPlayer.pause();

        // play the recorded audio
        if(audioPlayer != null)
            audioPlayer.play();
    }


    public void redoButtonPressed()
    {
        // clear a recording, show record
        setAudioFilePath(null);
        // The path is cleared first so the play state unlocks recording. Then the segment files of
        // the dropped take are deleted.
        discardPageChanges();
    }


    public void startButtonPressed()
    {
        // play the video from where it stands (its beginning once shown or stopped)
        VideoPlayerView videoPlayer = (VideoPlayerView)view.findViewById(R.id.video_view);
        if(videoPlayer != null)
            videoPlayer.play();

        // start recording
        if(audioRecorder != null)
        {
            // With no path yet, the path is derived from saveFileName and assigned directly.
            // audioSet and the buttons stay as they are until encoding reports a file.
            if((audioFilePath == null || audioFilePath.length() <= 0) && project != null)
                audioFilePath = project.projectFilePathForFile(saveFileName);

            audioRecorder.setFilePath(audioFilePath);
            // Starts muted, so nothing is written until the record button is held.
            audioRecorder.setMuted(true);
            audioRecorder.start();
        }
    }


    public void stopButtonPressed()
    {
        AppLog.log("stop");

        // stop the video, audio playback and recording
        VideoPlayerView videoPlayer = (VideoPlayerView)view.findViewById(R.id.video_view);
        if(videoPlayer != null)
            videoPlayer.stop();

        if(audioPlayer != null)
            audioPlayer.stop();

        if(audioRecorder != null)
        {
            audioRecorder.stop();
            // Re-muted after stopping, so the next Start begins silent even if record was still
            // held.
            audioRecorder.setMuted(true);
        }
    }


    public void recordButtonPressed()
    {
        // unmute the recorder while the button is held
        if(audioRecorder != null)
        {
            // if playing, show the record button press
            VideoPlayerView videoPlayer = (VideoPlayerView)view.findViewById(R.id.video_view);
            // The pressed look is shown only during playback, but unmuting happens whether or not
            // the video plays.
            if(videoPlayer != null && videoPlayer.isPlaying())
            {
                ImageButton recordButton = (ImageButton)view.findViewById(R.id.button_record);
                if(recordButton != null)
                    recordButton.setPressed(true);
            }

            // unmute writing
            audioRecorder.setMuted(false);
        }
    }


    public void recordButtonReleased()
    {
        // release the record button
        ImageButton recordButton = (ImageButton)view.findViewById(R.id.button_record);
        // Release always re-mutes, whether or not the press set the pressed look.
        if(recordButton != null)
            recordButton.setPressed(false);

        // mute the audio recorder
        if(audioRecorder != null)
            audioRecorder.setMuted(true);
    }


    // save changes, keep content
    @Override
    protected void savePageChanges()
    {
        ProjectModel activeProject = currentProject();

        AppLog.log("save file changes");
        if(activeProject != null)
        {
            AppLog.log("save file changes2 - savedAudioSegments: " + savedAudioSegments);

            // delete the old audio segment data
            if(savedAudioSegments != null && savedAudioSegments.size() > 0)
            {
                for(AudioSegment data : savedAudioSegments)
                    FileUtils.deleteFile(data.getFilePath());
                savedAudioSegments.clear();
            }

            AppLog.log("audioSegments TO SAVE: " + audioSegments);

            // copy each recorded segment into the project directory
            if(audioSegments != null && audioSegments.size() > 0 && projectPropertyKey != null && projectPropertyKey.length() > 0)
            {
                // The index and ".mp4" are appended to the project path for projectPropertyKey
                // plus "Segment". For example, with key "voiceOver" the segment at index 1 goes to
                // that path followed by "1.mp4".
                String basePath = activeProject.projectFilePathForFile(projectPropertyKey + "Segment");
                if(basePath != null && basePath.length() > 0)
                {
                    for(int i = 0; i < audioSegments.size(); i ++)
                    {
                        AudioSegment segment = audioSegments.get(i);
                        // Null entries are skipped but still use up their index, so file numbers
                        // match list positions.
                        if(segment != null)
                        {
                            String finalPath = basePath + i + ".mp4";
                            String tempFile = segment.getFilePath();

                            FileUtils.copyFile(tempFile, finalPath, true);
                            FileUtils.makeReadable(finalPath);
                            // The segment now points at its copy, so secondaryFormValue reports
                            // final paths. The temporary file is removed afterwards.
                            segment.setFilePath(finalPath);

                            // delete the temp file
                            FileUtils.deleteFile(tempFile);
                        }
                    }
                }
            }
        }
    }


    // delete the recorded audio segments
    @Override
    protected void discardPageChanges()
    {
        AppLog.log("audioSegments TO DELETE: " + audioSegments);

        // Deletes only the current take's files and empties its list. savedAudioSegments from an
        // earlier save are left alone.
        if(audioSegments != null && audioSegments.size() > 0)
        {
            for(AudioSegment data : audioSegments)
                FileUtils.deleteFile(data.getFilePath());
            audioSegments.clear();
        }
    }


    /*
        Event Handlers
    */

    // touch events for the record button
    @Override
    public boolean onTouch(View inputView, MotionEvent event)
    {
        // super handles the event first. Only record-button DOWN and UP set processed here; every
        // other view or action keeps super's result.
        boolean processed = super.onTouch(inputView, event);

        if(inputView != null)
        {
            switch(inputView.getId())
            {
                case R.id.button_record:
                    if(event.getAction() == MotionEvent.ACTION_DOWN)
                    {
                        recordButtonPressed();
                        processed = true;
                    }
                    else if(event.getAction() == MotionEvent.ACTION_UP)
                    {
                        recordButtonReleased();
                        processed = true;
                    }
                    break;
            }
        }

        return processed;
    }


    // on click handler functions
    @Override
    public void onClick(View inputView)
    {
        super.onClick(inputView);

        if(inputView != null)
        {
            switch(inputView.getId())
            {
                case R.id.button_redo:
                    redoButtonPressed();
                    break;

                case R.id.button_playback:
                    playButtonPressed();
                    break;

                // save and go to menu
                case R.id.button_use:
                    // Segments are moved into the project before storeProjectData so their paths
                    // are already final. The menu then opens with FLAG_ACTIVITY_CLEAR_TOP.
                    savePageChanges();
                    storeProjectData();

                    openPagedActivity(
                        PageConstants.Activites.MENU.ordinal(),
                        PageConstants.MenuActivityPages.MENU.ordinal(),
                        Intent.FLAG_ACTIVITY_CLEAR_TOP,
                        null);
                    break;

                // audio
                case R.id.button_start:
                    startButtonPressed();
                    break;

                case R.id.button_stop:
                    stopButtonPressed();
                    break;
            }
        }
    }


    // video player delegate functions

    @Override
    public void videoPlayerViewDidStartPlaying(VideoPlayerView playerView)
    {
        // enable the audio recording button, unless a kept recording locks it
        ImageButton recordButton = (ImageButton)view.findViewById(R.id.button_record);
        // !audioSet keeps recording locked while a kept recording exists, matching
        // changeToPlayState(true).
        if(recordButton != null)
            recordButton.setEnabled(!audioSet);
    }


    @Override
    public void videoPlayerViewDidStopPlaying(VideoPlayerView playerView)
    {
        // stop the audio capture
        if(audioRecorder != null)
            audioRecorder.stop();

        // disable the audio recording button
        ImageButton recordButton = (ImageButton)view.findViewById(R.id.button_record);
        if(recordButton != null)
            recordButton.setEnabled(false);
    }


    // AudioCaptureDelegate functions
    @Override
    public void audioCaptureDidStartRecording(AudioRecorder recorder)
    {
        // content updated
        contentUpdated = true;
    }


    @Override
    public void audioCaptureDidPauseRecording(AudioRecorder recorder, String outputFile)
    {
    }


    public void audioCaptureDidStopRecording(AudioRecorder recorder, String outputFile)
    {
        // mute the recorder
        if(recorder != null)
            recorder.setMuted(true);
    }


    @Override
    public boolean audioCaptureDidFinishEncoding(AudioRecorder recorder, String filePath, ArrayList<AudioSegment> segments)
    {
        // clean up any previous files
        if(audioSegments != null && audioSegments.size() > 0)
        {
            for(AudioSegment data : audioSegments)
            {
                if(data != null)
                    FileUtils.deleteFile(data.getFilePath());
            }
            audioSegments.clear();
        }

        audioSegments = segments;

        AppLog.log("capture encoding finished");

        // audio as file has been exported
        if(recorder != null)
            recorder.setMuted(true);


        // set the path of the generated audio file
        // and show the play button
        if(filePath != null && filePath.length() > 0)
            setAudioFilePath(filePath);
        else
            AppLog.logFrom("ERROR recording audio, invalid file path", AppLog.LogLevel.WARNING, this);

        // hide the progress indicator
        showProgressivePageLoadIndicator(false);

        return false;
    }


    // update progress indicator
    @Override
    public void audioCaptureEncodingProgressUpdated(AudioRecorder recorder, String outputFile, float progress, int frame, int totalFrames)
    {
        // Progress is cast to int, which truncates it; for example, 42.9 becomes 42.
        showProgressivePageLoadIndicator(true, (int)progress);
    }


    // if the view is updated, we need to do same
    @Override
    public void setViewData(Object data)
    {
        // saveFileName is passed as the fallback value, and the result still goes through
        // setSaveFileName, which derives a path only if none exists.
        super.setViewData(data);

        if(data != null && data instanceof HashMap)
        {
            HashMap<String, Object> dictionary = (HashMap)data;

            // update the save file name
            setSaveFileName(DictionaryUtils.getString(dictionary, DataConstants.PAGE_KEY_FILE_NAME, saveFileName));
        }
    }
}
