package com.cybemex.littlelunch.pages;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.fensavel.graphics.ViewCapture;
import com.fensavel.graphics.ViewScaler;
import com.fensavel.gui.advanced.VideoPlayerView;
import com.fensavel.gui.advanced.VideoPlayerViewDelegate;
import com.fensavel.utils.AppLog;
import com.cybemex.littlelunch.R;
import com.cybemex.littlelunch.config.PageConstants;
import com.cybemex.littlelunch.config.ProjectConstants;
import com.cybemex.littlelunch.models.ProjectManager;
import com.cybemex.littlelunch.models.ProjectModel;

/**
 *
 * View Controller for the final video present/play/share view
 *
 * Subclass BaseViewController to handle all aspects.
 * 
 */
public class PresentVideoViewController extends BaseViewController implements VideoPlayerViewDelegate
{	
	/** Path to the video file to preview. */
	protected String videoFilePath;
	
	/**
	 * An optional overlay asset used to make the playing video look as if it is within a real frame.
	 */
	protected ImageView overlayView;
	
	public PresentVideoViewController()
	{
		super();
		videoFilePath = null;
		overlayView = null;
	}
	
	@Override
	public void loadView()
	{
		super.loadView();
		
		if (view == null || inflater == null)
		{
			return;
		}
		
		AppLog.log("loaded present video view");
		
		ViewGroup controllerView = (ViewGroup)inflater.inflate(R.layout.page_present_video, view, false);
		view.addView(controllerView);
		
		VideoPlayerView videoView = (VideoPlayerView)view.findViewById(R.id.video_view);
		if (videoView != null)
		{
			videoView.setContentMode(VideoPlayerView.ContentMode.ASPECT_FIT);
			videoView.setDelegate(this);
		}
		
		
		assignClickListenerToView(R.id.button_make_changes, controllerView);
		assignClickListenerToView(R.id.button_finish, controllerView);
		assignClickListenerToView(R.id.button_play, controllerView);
		
		//Set up layout
		ViewScaler.scaleViewById(R.id.title_form, controllerView, 271L);
		
		ViewScaler.scaleViewById(R.id.image_frame_video, controllerView, 2816L);
		ViewScaler.scaleViewById(R.id.video_view, controllerView, 2816L);
		
		ViewScaler.scaleViewById(R.id.layout_buttons, controllerView, 15L);	
		ViewScaler.scaleViewById(R.id.button_make_changes, controllerView, 4879L);
		ViewScaler.scaleViewById(R.id.button_finish, controllerView, 4879L);
		ViewScaler.scaleViewById(R.id.button_play, controllerView, 4879L);
		
		//Apply the form title
		setFormTitle(this.formTitle);
		
		//Handle drawing of mask overlay.
		if (overlayView == null)
		{
			//Build the overlay once the view has been laid out.
			view.post(new Runnable()
			{
				@Override
				public void run()
				{
					//Generate frame overlay from the background, frame and mask.
					View backgroundView = view.findViewById(R.id.background_view);
					if (backgroundView != null)
					{
						View frameView = view.findViewById(R.id.image_frame_video);
						if (frameView != null)
						{
							Bitmap backgroundImage = ViewCapture.captureView(backgroundView, false);
							if (backgroundImage != null)
							{
								int frameWidth = frameView.getMeasuredWidth();
								int frameHeight = frameView.getMeasuredHeight();
								
								Resources res = getActivity().getResources();
								Bitmap maskImage = BitmapFactory.decodeResource(res, R.drawable.image_mask_video);
								Bitmap frameImage = BitmapFactory.decodeResource(res, R.drawable.image_frame_video);
								
								//Scale mask to match frame image.
								float maskScaleW = (float)frameWidth / maskImage.getWidth();
								float maskScaleH = (float)frameHeight / maskImage.getHeight();
								Matrix maskTransform = new Matrix();
								maskTransform.postScale(maskScaleW, maskScaleH);
								
								Bitmap compositImage = Bitmap.createBitmap(frameWidth, frameHeight, Bitmap.Config.ARGB_8888);
								Canvas maskCanvas = new Canvas(compositImage);
								
								Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
								
								// The background is drawn offset by the frame's position, so the
								// patch behind the frame lands at the bitmap origin.
								maskCanvas.drawBitmap(backgroundImage, -frameView.getLeft(), -frameView.getTop(), paint);
								maskCanvas.drawBitmap(frameImage, maskTransform, paint);
								
								// DST_IN keeps the background and frame pixels only where the mask
								// is opaque.
								paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
								maskCanvas.drawBitmap(maskImage, maskTransform, paint);
								
								overlayView = new ImageView(view.getContext());
								overlayView.setImageBitmap(compositImage);
								
								//Add overlay post-layout.
								((ViewGroup)frameView).addView(overlayView);
							}
						}
					}
				}
			});
		}
	}
	
	@Override
	public void viewWillShow(boolean animated)
	{
		super.viewWillShow(animated);
		
		ProjectModel project = ProjectManager.currentProject();
		if (project != null)
		{
			// The flag is set in memory only; nothing here saves the project.
			project.videoCompiled = true;	//Set compiled flag on project
			
			this.setVideoFilePath(project.projectFilePathForFile(ProjectConstants.PROJECT_FINAL_VIDEO_FILE_NAME));
		}
	}
	
	@Override
	public void viewWillHide(boolean animated)
	{
		super.viewWillHide(animated);
		
		if (view != null)
		{
			VideoPlayerView videoPlayer = (VideoPlayerView)view.findViewById(R.id.video_view);
			if (videoPlayer != null)
			{
				// Stops playback so it does not continue after the page is hidden.
				videoPlayer.stop();
			}
		}
	}

	/**
	 * Return whatever form value is most appropriate for the form type.
	 * 
	 * @return Form value, or null.
	 */
	public Object formValue()
	{
		// Always null, so this form writes nothing back to the project.
		return null;	//Don't link to/from project. Just applies existing output video.
	}

	/**
	 * Applies a value from the project model that corresponds to the currently active form.
	 * 
	 * @param value Value to apply; only a String video path is used.
	 */
	public void applyProjectValue(Object value)
	{
		if (value instanceof String)
		{
			this.setVideoFilePath( (String)value );
		}
	}
	
	/**
	 * Set the path for the video file to render. Updates the video view. 
	 * 
	 * @param filePath	Path for the video file to display.
	 */
	public void setVideoFilePath(String filePath)
	{
		this.videoFilePath = filePath;
		
		if (view != null)
		{
			VideoPlayerView videoPlayer = (VideoPlayerView)view.findViewById(R.id.video_view);
			if (videoPlayer != null)
			{
				videoPlayer.setVideoPath(videoFilePath);
			}
		}
	}
	

	
	/**
	 * Handle pressing of the playback button.
	 */
	public void startButtonPressed()
	{
		AppLog.log("player - path: " + videoFilePath);
		if (view != null)
		{
			VideoPlayerView videoPlayer = (VideoPlayerView)view.findViewById(R.id.video_view);
			if (videoPlayer != null)
			{
				// The single play button toggles between playing and stopped.
				if (videoPlayer.isPlaying())
				{
					videoPlayer.stop();
				}
				else
				{
					videoPlayer.play();
				}
			}
		}
	}
	
	@Override
	public void onClick(final View inputView) 
	{
		super.onClick(inputView);
		
		if (inputView != null)
		{
			switch(inputView.getId())
			{
				case R.id.button_make_changes:
					openPreviousPage();
					break;
					
				case R.id.button_finish:
					openPage(PageConstants.MenuActivityPages.SHARE_VIDEO.ordinal(), null);
					break;
					
				case R.id.button_play:
					startButtonPressed();
					break;
			}
		}
	}
	
	@Override
	public void videoPlayerViewDidStartPlaying(VideoPlayerView videoView) 
	{
		// The play button's selected state follows the player's actual start and stop events, not
		// button presses.
		ImageButton button = (ImageButton)view.findViewById(R.id.button_play);
		if (button != null)
		{
			button.setSelected(true);
		}
	}
	 
	@Override
	public void videoPlayerViewDidStopPlaying(VideoPlayerView videoView) 
	{
		ImageButton button = (ImageButton)view.findViewById(R.id.button_play);
		if (button != null)
		{
			button.setSelected(false);
		}
	}
}
