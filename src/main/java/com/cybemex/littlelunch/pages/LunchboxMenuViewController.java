/*
 * Drives the story menu page: it inflates and scales the menu layout, marks which of the five
 * story-part videos have been recorded, and sends taps either to the video recording activity for
 * one part or to building the final film. Each completion check reads
 * ProjectManager.currentProject() again, so check marks and the Next button reflect the project as
 * it is when the page is about to show. Pressing Next runs compileFinalVideo on a new thread,
 * which renders intro and credits clips, arranges them around the five user segments with music,
 * exports the film, then posts back to the main looper to open the present-video page.
 */
package com.cybemex.littlelunch.pages;

import android.content.Intent;
import android.os.Handler;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.fensavel.activity.keys.ActivityStateKeys;
import com.fensavel.graphics.ViewScaler;
import com.fensavel.file.FileUtils;
import com.fensavel.gui.BaseButton;
import com.fensavel.launch.LaunchHandler;
import com.fensavel.utils.AppLog;
import com.fensavel.utils.data.ParcelableInt;
import com.cybemex.littlelunch.AppConstants;
import com.cybemex.littlelunch.R;
import com.cybemex.littlelunch.config.PageConstants;
import com.cybemex.littlelunch.config.ProjectConstants;
import com.cybemex.littlelunch.graphics.GUIFactory;
import com.cybemex.littlelunch.models.ProjectManager;
import com.cybemex.littlelunch.models.ProjectModel;
import com.video.recording.MediaTrack;
import com.video.recording.VideoTrackExporter;
import com.video.recording.callback.ProgressCallback;
import com.fensavel.segment.AudioSegment;
import com.fensavel.segment.VideoSegment;

import java.util.HashMap;

/**
 *
 * View Controller for the main "Lunchbox" menu page
 *
 * Subclass BaseViewController to handle all aspects.
 * 
 */
public class LunchboxMenuViewController extends BaseViewController 
{

	@Override
	public void loadView()
	{
		super.loadView();
		
		// The base loadView may leave no container or inflater; in that case nothing is inflated,
		// no click listeners are set and no views are scaled.
		if (view == null || inflater == null)
		{
			return;
		}
		
		// Inflated with attachToRoot false so the layout parameters come from the container, and
		// then added explicitly on the next line.
		ViewGroup controllerView = (ViewGroup)inflater.inflate(R.layout.page_lunchbox_menu, view, false);
		view.addView(controllerView);
		
		// Every view registered here is routed to onClick below; for the intro only the icon is
		// registered, while the other four parts register both their title and their icon.
		assignClickListenerToView(R.id.button_icon_intro, controllerView);
		assignClickListenerToView(R.id.button_title_conflict, controllerView);
		assignClickListenerToView(R.id.button_icon_conflict, controllerView);
		assignClickListenerToView(R.id.button_title_rising_action, controllerView);
		assignClickListenerToView(R.id.button_icon_rising_action, controllerView);
		assignClickListenerToView(R.id.button_title_climax, controllerView);
		assignClickListenerToView(R.id.button_icon_climax, controllerView);
		assignClickListenerToView(R.id.button_title_resolution, controllerView);
		assignClickListenerToView(R.id.button_icon_resolution, controllerView);
		assignClickListenerToView(R.id.button_next, controllerView);
		
		//Layout
		ViewScaler.scaleViewById(R.id.layout_lunchbox, controllerView, 15L);	
		ViewScaler.scaleViewById(R.id.image_frame_lunchbox, controllerView, 4879L);
		ViewScaler.scaleViewById(R.id.button_next, controllerView, 4879L);
	
		//Intro
		ViewScaler.scaleViewById(R.id.layout_intro, controllerView, 4879L);
		ViewScaler.scaleViewById(R.id.button_title_intro, controllerView, 63L);	
		ViewScaler.scaleViewById(R.id.button_icon_intro, controllerView, 4879L);
		ViewScaler.scaleViewById(R.id.image_arrow_intro, controllerView, 4879L);
	
		//Conflict
		ViewScaler.scaleViewById(R.id.layout_conflict, controllerView, 15L);	
		ViewScaler.scaleViewById(R.id.button_title_conflict, controllerView, 15L);	
		ViewScaler.scaleViewById(R.id.layout_icon_conflict, controllerView, 15L);	
		ViewScaler.scaleViewById(R.id.button_icon_conflict, controllerView, 4879L);
		ViewScaler.scaleViewById(R.id.image_arrow_conflict, controllerView, 4879L);
		
		//Rising Action
		ViewScaler.scaleViewById(R.id.layout_rising_action, controllerView, 15L);	
		ViewScaler.scaleViewById(R.id.button_title_rising_action, controllerView, 15L);	
		ViewScaler.scaleViewById(R.id.layout_icon_rising_action, controllerView, 271L);
		ViewScaler.scaleViewById(R.id.button_icon_rising_action, controllerView, 4879L);
		ViewScaler.scaleViewById(R.id.image_arrow_rising_action, controllerView, 4879L);
		
		//Climax
		ViewScaler.scaleViewById(R.id.layout_climax, controllerView, 15L);	
		ViewScaler.scaleViewById(R.id.button_title_climax, controllerView, 15L);	
		ViewScaler.scaleViewById(R.id.layout_icon_climax, controllerView, 15L);	
		ViewScaler.scaleViewById(R.id.button_icon_climax, controllerView, 4879L);
		ViewScaler.scaleViewById(R.id.image_arrow_climax, controllerView, 4879L);
		
		//Resolution
		ViewScaler.scaleViewById(R.id.layout_resolution, controllerView, 15L);	
		ViewScaler.scaleViewById(R.id.button_title_resolution, controllerView, 15L);	
		ViewScaler.scaleViewById(R.id.layout_icon_resolution, controllerView, 15L);	
		ViewScaler.scaleViewById(R.id.button_icon_resolution, controllerView, 4879L);
		ViewScaler.scaleViewById(R.id.image_arrow_resolution, controllerView, 4879L);
	}
	
	@Override
	public void viewWillShow(boolean animated)
	{
		super.viewWillShow(animated);
		
		//Toggle selected state for completed buttons
		setSelectedStateForButtonID(R.id.button_icon_intro,				introComplete());	
		setSelectedStateForButtonID(R.id.button_icon_conflict,			conflictComplete());	
		setSelectedStateForButtonID(R.id.button_icon_rising_action,		escalationComplete());	
		setSelectedStateForButtonID(R.id.button_icon_climax,			climaxComplete());	
		setSelectedStateForButtonID(R.id.button_icon_resolution,		resolutionComplete());	
		
		BaseButton introButton = (BaseButton)view.findViewById(R.id.button_title_intro);
		if (introButton != null)
		{
			String buttonTitle = "INTRO";
			ProjectModel project = ProjectManager.currentProject();
			// The default title is kept for a missing project or a null or empty lead actor; a
			// lead actor of "sam" gives the two-line title "SAM'S\nINTRO".
			if (project != null && project.leadActor != null && project.leadActor.length() > 0)
			{
				buttonTitle = project.leadActor.toUpperCase() + "'S\nINTRO";
			}
			introButton.setText(buttonTitle);
		}
		
		ImageButton nextButton = (ImageButton)view.findViewById(R.id.button_next);	
		if (nextButton != null)
		{
			// INVISIBLE rather than GONE keeps the button's space in the layout, so the page does
			// not shift when the last part is recorded.
			nextButton.setVisibility(allVideosComplete() ? View.VISIBLE : View.INVISIBLE);
		}
		
		AppLog.log("VIDS completed: " + allVideosComplete());
	}
	
	@Override
	public void viewDidShow(boolean animated)
	{
		super.viewDidShow(animated);
	
		ProjectModel project = ProjectManager.currentProject();
		if (project != null)
		{
			// Stores the menu activity and page ordinals on the project and saves it, so the
			// project records that the user last reached this menu.
			project.currentActivityID = PageConstants.Activites.MENU.ordinal();
			project.currentPageID = PageConstants.MenuActivityPages.MENU.ordinal();
			project.save();
		}
		
		AppLog.log("VIDS completed DID show: " + allVideosComplete());
	}
	
	/**
	 * Set the selected state for a button given a button resource ID.
	 * 
	 * @param resourceID	Resource ID of button to toggle.
	 * @param selected		Whether the button should be selected or not.
	 */
	private void setSelectedStateForButtonID(int resourceID, boolean selected)
	{
		// view can still be null if loadView bailed out early, in which case the call does
		// nothing.
		if (view != null)
		{
			ImageButton button = (ImageButton)view.findViewById(resourceID);
			if (button != null)
			{
				button.setSelected(selected);
			}
		}
	}
	
	public boolean allVideosComplete()
	{
		// True only when all five parts have a non-empty video path; the && chain stops at the
		// first part that is missing.
		return (introComplete() && conflictComplete() && escalationComplete() && climaxComplete() && resolutionComplete());
	}
	
	public boolean introComplete()
	{
		ProjectModel currentProject = ProjectManager.currentProject();
		// Each part check has the same shape: no current project, a null path or an empty string
		// all give false, and any non-empty path counts as complete without checking that the file
		// exists.
		return (currentProject != null && currentProject.protagonistVideoURL != null && currentProject.protagonistVideoURL.length() > 0);
	}
	
	public boolean conflictComplete()
	{
		ProjectModel currentProject = ProjectManager.currentProject();
		return (currentProject != null && currentProject.conflictVideoURL != null && currentProject.conflictVideoURL.length() > 0);
	}
	
	public boolean escalationComplete()
	{
		ProjectModel currentProject = ProjectManager.currentProject();
		return (currentProject != null && currentProject.escalationVideoURL != null && currentProject.escalationVideoURL.length() > 0);
	}
	
	public boolean climaxComplete()
	{
		ProjectModel currentProject = ProjectManager.currentProject();
		return (currentProject != null && currentProject.climaxVideoURL != null && currentProject.climaxVideoURL.length() > 0);
	}
	
	public boolean resolutionComplete()
	{
		ProjectModel currentProject = ProjectManager.currentProject();
		return (currentProject != null && currentProject.resolutionVideoURL != null && currentProject.resolutionVideoURL.length() > 0);
	}
	
	

	/**
	 * Blocking build of the final film, called from the worker thread started in onClick; with no
	 * current project it does nothing, and onClick still opens the present-video page afterwards.
	 */
	private void compileFinalVideo()
	{
		ProjectModel currentProject = ProjectManager.currentProject();
		
		if (currentProject != null)
		{
			// True when the version launch count is 0 or 1; it is passed only to the copy of the
			// story intro clip, while both music copies pass false.
			boolean firstLaunch = (LaunchHandler.getVersionLaunchCount() <= 1);
			
			int width = AppConstants.OUTPUT_VIDEO_WIDTH;
			int height = AppConstants.OUTPUT_VIDEO_HEIGHT;
			
			//Create intro. (2%)
			String introPath = currentProject.projectFilePathForFile("intro.mp4");
			// Each render stage scales its own progress before reporting, so the intro reports
			// progress times .02, the credits add an offset of 2 and the export an offset of 7.
			boolean createdIntro = GUIFactory.compileIntroVideo(introPath, width, height, currentProject, new ProgressCallback()
			{
				@Override
				public void progressUpdated(String outputFile, float progress, int frame, int totalFrames) 
				{
					setProgressivePageLoadIndicatorProgress(progress * .02f);
				}
			});
			
			// Only a clip that was actually created is made readable, but the intro segment is
			// still added to the track further down either way.
			if (createdIntro)
			{
				FileUtils.makeReadable(introPath);
			}
			
			//Create outro. (5%)
			String endPath = currentProject.projectFilePathForFile("credits.mp4");
			boolean createdOutro = GUIFactory.compileCreditsVideo(endPath, width, height, currentProject, new ProgressCallback()
			{
				@Override
				public void progressUpdated(String outputFile, float progress, int frame, int totalFrames) 
				{
					setProgressivePageLoadIndicatorProgress(2f + (progress * .05f));
				}
			});
			
			if (createdOutro)
			{
				FileUtils.makeReadable(endPath);
			}
			
			//Copy or prepare 'back to file' intro
			String backToFilmsIntroPath = getActivity().getCacheDir() + "/" + ProjectConstants.PROJECT_VIDEO_INTRO_FILE_NAME;
			// The bundled raw resources are copied into the activity's cache directory so the
			// track can refer to them by file path like the other segments.
			FileUtils.copyResource(R.raw.video_story_intro, backToFilmsIntroPath, firstLaunch);
			FileUtils.makeReadable(backToFilmsIntroPath);
			
			//Copy or prepare 'back to file' audio (music) tracks.
			String introAudioPath =  getActivity().getCacheDir() + "/" + ProjectConstants.PROJECT_AUDIO_INTRO_FILE_NAME;
			FileUtils.copyResource(R.raw.audio_intro_music, introAudioPath, false);
			FileUtils.makeReadable(introAudioPath);
			
			String creditsAudioPath =  getActivity().getCacheDir() + "/" + ProjectConstants.PROJECT_AUDIO_CREDITS_FILE_NAME;
			FileUtils.copyResource(R.raw.audio_credits_music, creditsAudioPath, false);
			FileUtils.makeReadable(creditsAudioPath);
			
			//Create video track
			MediaTrack videoTrack = new MediaTrack();
			
			//Back-to-file intro
			VideoSegment backToFilmsIntroSegment = new VideoSegment(backToFilmsIntroPath);
			// Segments play in the order they are added: story intro, rendered intro, the five
			// user parts from protagonist to resolution, then the credits clip.
			videoTrack.addSegment(backToFilmsIntroSegment);
			
			//'Lunchbox' intro
			VideoSegment introSegment = new VideoSegment(introPath);
			videoTrack.addSegment(introSegment);
			
			//User-filmed video
			videoTrack.addSegment(GUIFactory.compileUserFilmedSegment(currentProject, currentProject.protagonistVideoURL, currentProject.protagonistVideoTime, currentProject.protagonistAudioSegments));
			
			videoTrack.addSegment(GUIFactory.compileUserFilmedSegment(currentProject, currentProject.conflictVideoURL, currentProject.conflictVideoTime, currentProject.conflictAudioSegments));
			
			videoTrack.addSegment(GUIFactory.compileUserFilmedSegment(currentProject, currentProject.escalationVideoURL, currentProject.escalationVideoTime, currentProject.escalationAudioSegments));
			
			videoTrack.addSegment(GUIFactory.compileUserFilmedSegment(currentProject, currentProject.climaxVideoURL, currentProject.climaxVideoTime, currentProject.climaxAudioSegments));
			
			videoTrack.addSegment(GUIFactory.compileUserFilmedSegment(currentProject, currentProject.resolutionVideoURL, currentProject.resolutionVideoTime, currentProject.resolutionAudioSegments));
			
			//Outro
			VideoSegment finalSegment = new VideoSegment(endPath);
			// The credits segment is prepared before its duration is read below for the credits
			// music.
			finalSegment.prepare();
			videoTrack.addSegment(finalSegment);
			
			//Add music to back to file
			AudioSegment introMusicSegment = new AudioSegment(introAudioPath);
			introMusicSegment.setRelativeOffset(0);
			introMusicSegment.layer = 1;
			// The intro music starts at relative offset 0 on layer 1 and is attached to the track
			// through addChildSegment with index 0.
			videoTrack.addChildSegment(introMusicSegment, 0);
			
			AudioSegment creditsMusicSegment = new AudioSegment(creditsAudioPath);
			creditsMusicSegment.setRelativeOffset(0);
			// The credits music is given the outro clip's duration so both end together.
			creditsMusicSegment.duration = finalSegment.duration;
			creditsMusicSegment.layer = 1;
			finalSegment.addChild(creditsMusicSegment);		//Attach as child for simultaneous play.
			
			//Render
			String outputPath = currentProject.projectFilePathForFile(ProjectConstants.PROJECT_FINAL_VIDEO_FILE_NAME);
			
			// The export stage reports 7 plus progress times .93; halfway through the export,
			// progress 0.5 gives 7 + 0.465 = 7.465.
			VideoTrackExporter.exportTrack(videoTrack, outputPath, width, height, null, new ProgressCallback()
			{
				@Override
				public void progressUpdated(String outputFile, float progress, int frame, int totalFrames) 
				{
					setProgressivePageLoadIndicatorProgress(7f + (progress * .93f));
				}
			});
			
			// Called once the export call returns, on the worker thread, before control goes back
			// to the main thread.
			FileUtils.makeReadable(outputPath);
			AppLog.log("compile vid-------outputPath: " + outputPath);
		}
	}
	
	/**
	 * Wraps the story-part state ordinal in a ParcelableInt under ActivityStateKeys.STATE_KEY and
	 * opens the video activity at its introduction page with FLAG_ACTIVITY_BROUGHT_TO_FRONT.
	 */
	public void openVideoPage(int state)
	{
		HashMap<String, Parcelable> data = new HashMap<String, Parcelable>(); 
		if (data != null)
		{
			data.put(ActivityStateKeys.STATE_KEY, new ParcelableInt(state));
		}
		openPagedActivity(PageConstants.Activites.VIDEO.ordinal(), PageConstants.VideoActivityPages.INTRODUCTION.ordinal(), Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT, data);
	}
	
	
	@Override
	public void onClick(final View inputView) 
	{
		super.onClick(inputView);
		
		if (inputView != null)
		{
			switch(inputView.getId())
			{
				//'Next' button.
				case R.id.button_next:
					// The load indicator is shown on the UI thread before the worker starts, so
					// the compile progress has something to update.
					showProgressivePageLoadIndicator(true);
					
					// Compiling renders and exports video files, so it runs on a separate thread
					// to keep the UI thread free while it works.
					Thread t = new Thread(new Runnable()
					{
						@Override
						public void run() 
						{
							compileFinalVideo();
							
							//Return to UI thread to open next page.
							Handler mainHandler = new Handler(getContext().getMainLooper());

							Runnable myRunnable = new Runnable()
							{
								@Override
								public void run()
								{
									openPage(PageConstants.MenuActivityPages.PRESENT_VIDEO.ordinal(), null);
									
									showProgressivePageLoadIndicator(false);
								}
							};

							// Posting to a Handler on the main looper makes openPage and hiding
							// the indicator run on the UI thread, after compileFinalVideo has
							// finished.
							mainHandler.post(myRunnable);
						}
					});
					t.start();
					break;

				//Videos
				case R.id.button_icon_intro:
					openVideoPage(PageConstants.VideoActivityStates.INTRODUCTION.ordinal());
					break;
					
				// Title and icon of the same part fall through to one case, so either of them
				// opens the recording activity in that part's state.
				case R.id.button_title_conflict:
				case R.id.button_icon_conflict:
					openVideoPage(PageConstants.VideoActivityStates.CONFLICT.ordinal());
					break;
					
				case R.id.button_title_rising_action:
				case R.id.button_icon_rising_action:
					openVideoPage(PageConstants.VideoActivityStates.RISING_ACTION.ordinal());
					break;
					
				case R.id.button_title_climax:
				case R.id.button_icon_climax:
					openVideoPage(PageConstants.VideoActivityStates.CLIMAX.ordinal());
					break;
					
				case R.id.button_title_resolution:
				case R.id.button_icon_resolution:
					openVideoPage(PageConstants.VideoActivityStates.RESOLUTION.ordinal());
					break;
			}
		}
	}
}
