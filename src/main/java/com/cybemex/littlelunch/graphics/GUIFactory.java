/*
 * Builds the pieces of a finished movie: one video segment from a filmed clip and its audio, and
 * three off-screen title cards plus a scrolling credits view that are rendered into short mp4
 * clips. Each view builder takes the current StateActivity as its context, inflates a layout into
 * a FrameLayout sized to the video frame, fills it from the ProjectModel and scales its children
 * by the ratio of the video size to the design size. compileIntroVideo and compileCreditsVideo
 * call those builders, capture or render the views and pass the result to VideoCompiler.
 * displayAlert is a separate helper that shows a one-button dialog.
 */
package com.cybemex.littlelunch.graphics;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fensavel.activity.StateActivity;
import com.fensavel.file.FileUtils;
import com.fensavel.graphics.FontCache;
import com.fensavel.graphics.ViewCapture;
import com.fensavel.graphics.ViewScaler;
import com.fensavel.gui.BaseTextView;
import com.fensavel.utils.AppLog;
import com.cybemex.littlelunch.R;
import com.cybemex.littlelunch.config.ProjectConstants;
import com.cybemex.littlelunch.models.ProjectModel;
import com.video.recording.VideoCompiler;
import com.video.recording.callback.ProgressCallback;
import com.fensavel.segment.AudioSegment;
import com.fensavel.segment.VideoSegment;

import java.util.ArrayList;

public class GUIFactory
{
    /**
     * Returns null, not an empty segment, when the model is null, the clip ID is null or empty, or
     * the model resolves no file path for the clip. Otherwise the one resolved file supplies both
     * the picture and the first audio child. Each non-null recorded segment is then added after
     * it. Note that the caller's AudioSegment objects are changed in place: their layer is
     * overwritten before they are attached.
     */
    public static VideoSegment compileUserFilmedSegment(ProjectModel projectModel, String filmedClipID, int cameraID, ArrayList<AudioSegment> recordedSegments)
    {
        VideoSegment compiledSegment = null;

        //Run some checks.
        if(projectModel==null || filmedClipID==null || filmedClipID.length()<=0)
        {
            return compiledSegment;
        }

        String filePath = projectModel.projectFilePathForFile(filmedClipID);
        if(filePath==null || filePath.length()<=0)
        {
            return compiledSegment;
        }

        //Create the video segment element.
        compiledSegment = new VideoSegment(filePath, VideoSegment.ScaleMode.ASPECT_FILL, VideoSegment.Alignment.CENTER, VideoSegment.Alignment.CENTER);
        // Any cameraID of zero or below marks the segment as flipped; for example 0 gives flipped
        // true and 1 gives false.
        compiledSegment.flipped = cameraID<=0;

        //Append the original audio to the video.
        AudioSegment paraSegment = new AudioSegment(filePath);
        // The original sound is added with whatever layer AudioSegment starts with, so it stays
        // apart from the voiceovers set to layer 1 below.
        compiledSegment.addChild(paraSegment);

        //Add the recorded voiceover to compiled video, if found.
        if(recordedSegments!=null)
        {
            for(AudioSegment segment: recordedSegments)
            {
                // Null entries in the list are skipped silently, so a list of only nulls yields a
                // segment with just the original audio.
                if(segment!=null)
                {
                    //Set the clip to play on a separate audio layer.
                    segment.layer = 1;

                    compiledSegment.addChild(segment);
                }
            }
        }

        return compiledSegment;
    }

    /**
     * Returns null when no StateActivity instance is available; otherwise returns the sized
     * FrameLayout even if inflation or data binding fails partway. The view is never attached to a
     * window, so callers such as compileIntroVideo must capture it directly.
     */
    public static View createVideoTitleView(ProjectModel projectModel, int videoWidth, int videoHeight)
    {
        FrameLayout videoTitleView = null;

        StateActivity currentActivity = StateActivity.sharedInstance();
        if(currentActivity!=null)
        {
            //Create the view.
            videoTitleView = new FrameLayout(currentActivity);
            if(videoTitleView!=null)
            {
                //Apply frame size.
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(videoWidth, videoHeight);
                videoTitleView.setLayoutParams(layoutParams);

                //Inflate the layout into the view.
                LayoutInflater inflater = LayoutInflater.from(currentActivity);
                if(inflater!=null)
                {
                    // With a non-null root, inflate attaches the layout to that root and returns
                    // the root itself, so subView is the FrameLayout and findViewById searches the
                    // inflated children.
                    View subView = inflater.inflate(R.layout.video_view_title, videoTitleView);
                    if(subView!=null)
                    {
                        //Apply data to the GUI elements.
                        if(projectModel!=null)
                        {
                            //Set the title from the lead actor's name.
                            BaseTextView titleText = (BaseTextView)subView.findViewById(R.id.text);
                            if(titleText!=null)
                            {
                                // The title is always two lines, the actor's name with an
                                // apostrophe-s on the first and the fixed series name on the
                                // second.
                                titleText.setText(projectModel.leadActor + "\'s\nLittle Lunch");

                                //Resize to fix text overflow issue.
                                int lineHeight = titleText.getLineCount() * titleText.getLineHeight();
                                if(lineHeight>titleText.getHeight())
                                {
                                    titleText.setHeight(lineHeight);
                                }
                            }

                            //Set the image provided.
                            ImageView image = (ImageView)subView.findViewById(R.id.image);
                            if(image!=null)
                            {
                                // The picture shown here is loaded from the project's saved map
                                // file, not from the protagonist photo used by
                                // createVideoPhotoView.
                                String imagePath = projectModel.projectFilePathForFile(ProjectConstants.PROJECT_SAVE_MAP_FILE_NAME);
                                Bitmap projectBitmap = FileUtils.loadImage(imagePath);
                                image.setImageBitmap(projectBitmap);
                            }
                        }

                        //Resize contents.
                        float widthRatio = videoWidth / ViewScaler.getDesignWidth();
                        float heightRatio = videoHeight / ViewScaler.getDesignHeight();
                        ViewScaler.scaleViewById(R.id.text, subView, 4879L, widthRatio, heightRatio);
                        ViewScaler.scaleViewById(R.id.image, subView, 4879L, widthRatio, heightRatio);
                    }
                }
            }
        }

        return videoTitleView;
    }

    /**
     * Builds the second intro card, which shows a clock picture and a word for the project's time
     * setting. Unlike the title card, the children are scaled before the text and image are set.
     */
    public static View createVideoTimeView(ProjectModel projectModel, int videoWidth, int videoHeight)
    {
        FrameLayout videoTimeView = null;

        StateActivity currentActivity = StateActivity.sharedInstance();
        if(currentActivity!=null)
        {
            //Create the view.
            videoTimeView = new FrameLayout(currentActivity);
            if(videoTimeView!=null)
            {
                //Apply frame size.
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(videoWidth, videoHeight);
                videoTimeView.setLayoutParams(layoutParams);

                //Inflate the layout into the view.
                LayoutInflater inflater = LayoutInflater.from(currentActivity);
                if(inflater!=null)
                {
                    View subView = inflater.inflate(R.layout.video_view_time, videoTimeView);
                    if(subView!=null)
                    {
                        //Resize contents.
                        float widthRatio = videoWidth / ViewScaler.getDesignWidth();
                        float heightRatio = videoHeight / ViewScaler.getDesignHeight();
                        ViewScaler.scaleViewById(R.id.text_top, subView, 4879L, widthRatio, heightRatio);
                        ViewScaler.scaleViewById(R.id.image, subView, 4879L, widthRatio, heightRatio);
                        ViewScaler.scaleViewById(R.id.text_time, subView, 4879L, widthRatio, heightRatio);
                        ViewScaler.scaleViewById(R.id.text_bottom, subView, 4879L, widthRatio, heightRatio);

                        //Apply data to the GUI elements.
                        if(projectModel!=null)
                        {
                            //Set the style of clock icon based on the settings.
                            int clockImage = R.drawable.image_clock_inverted_begining;
                            // Start and its clock image are the fallback for any timeOfSetting
                            // that matches neither the MIDDLE nor the END ordinal, including
                            // out-of-range values.
                            String settingText = "Start";
                            // timeOfSetting is stored as an int, so it is compared against enum
                            // ordinals; reordering VideoTimeSetting would change which label is
                            // picked.
                            if(projectModel.timeOfSetting==ProjectConstants.VideoTimeSetting.MIDDLE.ordinal())
                            {
                                settingText = "Middle";
                                clockImage = R.drawable.image_clock_inverted_middle;
                            }
                            else if(projectModel.timeOfSetting==ProjectConstants.VideoTimeSetting.END.ordinal())
                            {
                                settingText = "End";
                                clockImage = R.drawable.image_clock_inverted_end;
                            }

                            //Set the description of the time setting.
                            BaseTextView timeSetting = (BaseTextView)subView.findViewById(R.id.text_time);
                            if(timeSetting!=null)
                            {
                                timeSetting.setText(settingText);

                                //Resize to fix text overflow issue.
                                int lineHeight = timeSetting.getLineCount() * timeSetting.getLineHeight();
                                if(lineHeight>timeSetting.getHeight())
                                {
                                    timeSetting.setHeight(lineHeight);
                                }
                            }

                            //Set the clock image based on the time settings.
                            ImageView image = (ImageView)subView.findViewById(R.id.image);
                            if(image!=null)
                            {
                                image.setImageResource(clockImage);
                            }
                        }
                    }
                }
            }
        }

        return videoTimeView;
    }

    /**
     * Builds the third intro card: the lead actor's photo in a framed picture with the actor's
     * name set below it. All four children are scaled before any data is applied.
     */
    public static View createVideoPhotoView(ProjectModel projectModel, int videoWidth, int videoHeight)
    {
        FrameLayout videoPhotoView = null;

        StateActivity currentActivity = StateActivity.sharedInstance();
        if(currentActivity!=null)
        {
            //Create the view.
            videoPhotoView = new FrameLayout(currentActivity);
            if(videoPhotoView!=null)
            {
                //Apply frame size.
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(videoWidth, videoHeight);
                videoPhotoView.setLayoutParams(layoutParams);

                //Inflate the layout into the view.
                LayoutInflater inflater = LayoutInflater.from(currentActivity);
                if(inflater!=null)
                {
                    View subView = inflater.inflate(R.layout.video_view_protagonist, videoPhotoView);
                    if(subView!=null)
                    {
                        //Resize contents.
                        float widthRatio = videoWidth / ViewScaler.getDesignWidth();
                        float heightRatio = videoHeight / ViewScaler.getDesignHeight();
                        ViewScaler.scaleViewById(R.id.text, subView, 4879L, widthRatio, heightRatio);
                        ViewScaler.scaleViewById(R.id.view_photo, subView, 4879L, widthRatio, heightRatio);
                        ViewScaler.scaleViewById(R.id.image_frame_polaroid, subView, 4879L, widthRatio, heightRatio);
                        ViewScaler.scaleViewById(R.id.text_protagonist, subView, 4879L, widthRatio, heightRatio);

                        //Apply data to the GUI elements.
                        if(projectModel!=null)
                        {
                            //Set the lead actors name under the image.
                            BaseTextView actorText = (BaseTextView)subView.findViewById(R.id.text_protagonist);
                            if(actorText!=null)
                            {
                                actorText.setText(projectModel.leadActor);

                                //Resize to fix text overflow issue.
                                int lineHeight = actorText.getLineCount() * actorText.getLineHeight();
                                if(lineHeight>actorText.getHeight())
                                {
                                    actorText.setHeight(lineHeight);
                                }
                            }

                            //Set the leading actor image.
                            ImageView actorImage = (ImageView)subView.findViewById(R.id.view_photo);
                            if(actorImage!=null)
                            {
                                // The photo is read from the project's saved protagonist image
                                // file; the result of loadImage is passed straight to
                                // setImageBitmap.
                                String imagePath = projectModel.projectFilePathForFile(ProjectConstants.PROJECT_SAVE_PROTAGONIST_IMAGE_FILE_NAME);
                                Bitmap actorBitmap = FileUtils.loadImage(imagePath);
                                actorImage.setImageBitmap(actorBitmap);
                            }

                        }
                    }
                }
            }
        }

        return videoPhotoView;
    }

    /**
     * Builds the credits view that compileCreditsVideo scrolls through. Each string in
     * projectModel.credits becomes a white, centred TextView inserted into the layout's
     * video_view_layout. The frame gets a black background, and clipping is turned off so content
     * taller than the video frame can still be drawn.
     */
    public static View createVideoCreditsView(ProjectModel projectModel, int videoWidth, int videoHeight)
    {
        FrameLayout videoCreditsView = null;

        StateActivity currentActivity = StateActivity.sharedInstance();
        if(currentActivity!=null)
        {
            //Create the view.
            videoCreditsView = new FrameLayout(currentActivity);
            if(videoCreditsView!=null)
            {
                //Flag the credits view as unclipped.
                videoCreditsView.setClipChildren(false);
                videoCreditsView.setClipToPadding(false);

                //Make sure we have a black backing for the text.
                videoCreditsView.setBackgroundColor(Color.BLACK);

                //Apply frame size.
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(videoWidth, videoHeight);
                videoCreditsView.setLayoutParams(layoutParams);

                //Inflate the layout into the view.
                LayoutInflater inflater = LayoutInflater.from(currentActivity);
                if(inflater!=null)
                {
                    View subView = inflater.inflate(R.layout.video_view_credits, videoCreditsView);
                    if(subView!=null)
                    {
                        //Resize contents.
                        float widthRatio = videoWidth / ViewScaler.getDesignWidth();
                        float heightRatio = videoHeight / ViewScaler.getDesignHeight();

                        //Apply data to the GUI elements.
                        if(projectModel!=null && projectModel.credits!=null)
                        {
                            LinearLayout creditsLinearLayout = (LinearLayout)subView.findViewById(R.id.video_view_layout);
                            if(creditsLinearLayout!=null)
                            {
                                Context context = creditsLinearLayout.getContext();
                                // The typeface is loaded once and shared by every credit line; if
                                // it comes back null the lines keep the default font.
                                Typeface typeface = FontCache.loadTypeface("fonts/LittleLunchHeavy3.ttf");
                                for(int i=0;i<projectModel.credits.size();i++)
                                {
                                    TextView creditsText = new TextView(context);
                                    if(creditsText!=null)
                                    {
                                        // A failure to build the layout parameters is only logged,
                                        // and the line is still styled and added with whatever
                                        // parameters addView supplies.
                                        try
                                        {
                                            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                                                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                            creditsText.setLayoutParams(textParams);
                                        }
                                        catch(Exception ex)
                                        {
                                            AppLog.logAtLevel("ERROR creating credits view parameters: " + ex, AppLog.LogLevel.ERROR);
                                        }

                                        if(typeface!=null)
                                        {
                                            creditsText.setTypeface(typeface);
                                        }
                                        creditsText.setText(projectModel.credits.get(i));
                                        creditsText.setTextColor(Color.WHITE);

                                        // setTextAlignment exists only from API 17, so older
                                        // devices rely on the gravity setting that follows, which
                                        // is applied on every version.
                                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                                        {
                                            creditsText.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
                                        }
                                        creditsText.setGravity(Gravity.CENTER);

                                        //Resize to fix text overflow issue.
                                        int lineHeight = creditsText.getLineCount() * creditsText.getLineHeight();
                                        if(lineHeight>creditsText.getHeight())
                                        {
                                            creditsText.setHeight(lineHeight);
                                        }

                                        // Inserting at i+1 keeps the layout's existing first child
                                        // ahead of every credit, and credits appear in list order.
                                        // addView throws if the index is past the child count, so
                                        // the layout must already hold at least one child.
                                        creditsLinearLayout.addView(creditsText, (i+1));

                                        // measure(0, 0) passes an UNSPECIFIED spec, so the view
                                        // takes its own desired size, and layout places it at the
                                        // origin. This is needed because a detached view never
                                        // receives a layout pass.
                                        creditsText.measure(0, 0);
                                        creditsText.layout(0, 0, creditsText.getMeasuredWidth(), creditsText.getMeasuredHeight());
                                    }
                                }
                                // Re-measuring the whole frame after all lines are added makes its
                                // measured size include every credit, which the credits renderer
                                // later relies on.
                                videoCreditsView.measure(0, 0);
                                videoCreditsView.layout(0, 0, videoCreditsView.getMeasuredWidth(), videoCreditsView.getMeasuredHeight());
                            }
                        }

                        ViewScaler.scaleViewById(R.id.text_series, subView, 4879L, widthRatio, heightRatio);
                        ViewScaler.scaleViewById(R.id.image_gristmill, subView, 4879L, widthRatio, heightRatio);
                        ViewScaler.scaleViewById(R.id.text_seen_on, subView, 4879L, widthRatio, heightRatio);
                        ViewScaler.scaleViewById(R.id.image_abc3, subView, 4879L, widthRatio, heightRatio);
                        ViewScaler.scaleViewById(R.id.text_developed, subView, 4879L, widthRatio, heightRatio);
                        ViewScaler.scaleViewById(R.id.image_actf, subView, 4879L, widthRatio, heightRatio);
                        ViewScaler.scaleViewById(R.id.image_cybemex, subView, 4879L, widthRatio, heightRatio);
                    }
                }
            }
        }

        return videoCreditsView;
    }
    
    /**
     * Captures the title, time and photo cards as bitmaps and compiles them into one mp4 at
     * videoPath, returning VideoCompiler's result. The array always has three slots in that order;
     * a slot stays null when its builder returned null.
     */
    public static boolean compileIntroVideo(String videoPath, int videoWidth, int videoHeight, ProjectModel projectModel, ProgressCallback progressCallback)
    {
        //Set the duration of the partial clips.
        float introDuration = 3.0f;

        //Render each stage of the intro clip to a bitmap.
        Bitmap titleImage = null;
        View titleView = GUIFactory.createVideoTitleView(projectModel, videoWidth, videoHeight);
        if(titleView!=null)
        {
            // Capturing right after building works because the builders fill the views
            // synchronously; the views are never shown on screen.
            titleImage = ViewCapture.captureView(titleView, true);
        }

        Bitmap timeImage = null;
        View timeView = GUIFactory.createVideoTimeView(projectModel, videoWidth, videoHeight);
        if(timeView!=null)
        {
            timeImage = ViewCapture.captureView(timeView, true);
        }

        Bitmap actorImage = null;
        View actorView = GUIFactory.createVideoPhotoView(projectModel, videoWidth, videoHeight);
        if(actorView!=null)
        {
            actorImage = ViewCapture.captureView(actorView, true);
        }

        //Order the images as they appear in the video output.
        Bitmap[] introImageList = new Bitmap[]{titleImage, timeImage, actorImage};

        //Create the video clip.
        return VideoCompiler.compileImages(introImageList, introDuration*introImageList.length, videoPath, videoWidth, videoHeight, "mp4", progressCallback);
    }

    /**
     * Generates an audio segment element from a recording.
     *
     * @param recordingName  Recording name.
     * @return  Audio segment.
     */
    public static AudioSegment createAudioSegment(String recordingName, int videoIndex)
    {
        //Create the audio segment.
        AudioSegment audioSegment = new AudioSegment();
        // The name is stored as the file path as given, without resolving it against a project
        // folder, and videoIndex is kept in index.
        audioSegment.setFilePath(recordingName);
        audioSegment.index = videoIndex;

        return audioSegment;
    }

    /**
     * Builds the credits view and renders it into an mp4 by scrolling its ScrollView at 30 frames
     * per second. It returns false without compiling when the credits view cannot be created.
     */
    public static boolean compileCreditsVideo(String videoPath, int videoWidth, int videoHeight, ProjectModel projectModel, ProgressCallback progressCallback)
    {
        boolean result = false;

        //Create the credits view.
        View creditsView = GUIFactory.createVideoCreditsView(projectModel, videoWidth, videoHeight);
        if(creditsView!=null)
        {
            //There is a scrollview to render, search for it.
            View videoLayout = creditsView.findViewById(R.id.video_view);
            // creditsScrollView stays null when video_view is missing or is not a ScrollView.
            ScrollView creditsScrollView = null;
            if(videoLayout!=null && videoLayout instanceof ScrollView)
            {
                creditsScrollView = (ScrollView)videoLayout;
            }

            //Calculate the time interval for the scroller.
            //Currently setting the time factor to be based on the height of the credit section.
            videoLayout.measure(0, 0);
            videoLayout.layout(0, 0, videoLayout.getMeasuredWidth(), videoLayout.getMeasuredHeight());
            
            // The time factor grows with the measured height; for example a 2000-pixel layout
            // gives 2000 × 0.003 = 6.0.
            float timeFactor = videoLayout.getMeasuredHeight() * 0.003f; //0.003f * viewHeight

            //Create the video.
            result = VideoCompiler.compileView(creditsView, creditsScrollView, 0.0f, creditsScrollView.getMeasuredHeight(), timeFactor, videoPath,
                    videoWidth, videoHeight, "mp4", 30.0f, progressCallback);
        }

        return result;
    }

    /**
     * Builds and shows a dialog with the given title and body and a single OK button. It returns
     * the shown dialog, or null when the context is null or the builder or dialog could not be
     * made, logging a warning in each of those cases.
     */
    public static AlertDialog displayAlert(String alertTitle, String alertBody, Context appContext)
    {
        AlertDialog dialog = null;
        
        if(appContext!=null)
        {
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(appContext);
            if(alertBuilder!=null)
            {
                alertBuilder.setTitle(alertTitle);
                alertBuilder.setMessage(alertBody);

                // The listener does nothing itself; a positive button on an AlertDialog dismisses
                // the dialog by default, so OK simply closes it.
                alertBuilder.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int id)
                    {
                    }
                });
                
                
                dialog = alertBuilder.create();
                if(dialog!=null)
                {
                    // show() is called here, so callers get back a dialog that is already visible
                    // and must not show it again.
                    dialog.show();
                }
                else
                {
                    AppLog.logAtLevel("ERROR displaying dialog, unable to create alert dialog", AppLog.LogLevel.WARNING);
                }
            }
            else
            {
                AppLog.logAtLevel("ERROR displaying dialog, unable to create alert builder", AppLog.LogLevel.WARNING);
            }
        }
        else
        {
            AppLog.logAtLevel("ERROR displaying dialog, no context provided", AppLog.LogLevel.WARNING);
        }
        
        return dialog;
    }
}
