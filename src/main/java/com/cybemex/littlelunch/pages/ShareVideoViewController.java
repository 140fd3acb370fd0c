package com.cybemex.littlelunch.pages;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fensavel.file.FileUtils;
import com.fensavel.graphics.ViewScaler;
import com.fensavel.upload.DropboxUploader;
import com.fensavel.upload.GoogleDriveUploader;
import com.fensavel.upload.UploadCallback;
import com.fensavel.utils.AppLog;
import com.fensavel.utils.AppLog.LogLevel;
import com.fensavel.utils.PathUtils;
import com.fensavel.utils.callbacks.PointProcessor;
import com.fensavel.utils.data.DictionaryUtils;
import com.cybemex.littlelunch.DataConstants;
import com.cybemex.littlelunch.R;
import com.cybemex.littlelunch.config.PageConstants;
import com.cybemex.littlelunch.config.ProjectConstants;
import com.cybemex.littlelunch.graphics.GUIFactory;
import com.cybemex.littlelunch.models.ProjectManager;
import com.cybemex.littlelunch.models.ProjectModel;

import java.io.File;
import java.util.Date;
import java.util.HashMap;

/**
 * Share page for the finished project video. It lists Device, Dropbox and Google Drive, and it is
 * its own listener for that list, so the chosen index arrives in onClick(DialogInterface, int).
 */
public class ShareVideoViewController extends BaseViewController  implements DialogInterface.OnClickListener
{

	protected String descriptionText = null;
	private DownloadManager downloadManager = null;
	private PointProcessor progressCallback = null;
	
	
	//
	//		Create view controller
	//
	
	@Override
	public void loadView()
	{
		super.loadView();
		
		if(view!=null && inflater!=null)
		{
			AppLog.log("loaded share video view");
							
			//inflate layout for controller
			ViewGroup controllerView = (ViewGroup) inflater.inflate(R.layout.page_share_video, view, false);
			view.addView(controllerView);
			
			//add click listeners
			assignClickListenerToView(R.id.button_save, controllerView);
			assignClickListenerToView(R.id.button_home, controllerView);
			
			//scale views
			ViewScaler.scaleViewById(R.id.title_form, controllerView, 271L);
			ViewScaler.scaleViewById(R.id.layout_frame, controllerView, 4879L);
			ViewScaler.scaleViewById(R.id.text_description, controllerView, 4879L);
			ViewScaler.scaleViewById(R.id.button_save, controllerView, 4879L);
			ViewScaler.scaleViewById(R.id.button_home, controllerView, 4879L);
			
			//setup view
			setFormTitle(formTitle);
			// Re-applies a description that was stored before the view existed.
			setDescriptionText(descriptionText);
			
			
			//create callback to update the progress indicator as the upload is processed
			if(this.progressCallback==null)
			{
		
				// Created once and passed to both uploaders. process() may be called off the main
				// thread, so every update is posted to the main looper before it touches the
				// indicator.
				this.progressCallback = new PointProcessor() 
				{
					
					// This is only posted to a Handler and is never started as a thread, so run()
					// executes on the main thread.
					class MainTask extends Thread
					{
					    private float offset=0;
					    private float total=0;
					    
					    
					    public MainTask(float offset, float total) 
			            {
			            	this.offset = offset;
			            	this.total = total;
			            }
					    
					    
					    @Override
					    public void run()
					    {
					    	int progress = 0;
					    	
					    	// A total of zero or less leaves progress at 0 instead of dividing by
					    	// zero. For example, offset 512 of total 2048 gives 25. An offset past
					    	// the total is capped at 100.
					    	if(total>0)
					    		progress = (int)((offset / total)*100);
					    	if(progress > 100) progress = 100;
					    	
					    	ShareVideoViewController.this.showProgressivePageLoadIndicator(true, progress);
					    }
					    
					    
					}
					
					
					// A new main-looper Handler is made for each progress report.
					@Override
					public void process(float offset, float total, Object data)
					{
						//update the indicator on the main thread
						 Handler mainHandler = new Handler(getContext().getMainLooper());
						 MainTask mainTask = new MainTask(offset, total);
						 mainHandler.post(mainTask);
					}
						
					
				};
				
			}
		}
	}
	
	
	
	//
	//		Set page properties
	//
	

	public void setDescriptionText(String text)
	{
		
		// The text is stored before the view check so that a value set before loadView() survives
		// and is shown once the view is built.
		this.descriptionText = text;
		
		if(view!=null)
		{
			TextView textView = ((TextView)view.findViewById(R.id.text_description));
			if(textView!=null)
				textView.setText(text);
		}
	}
	
	
	//
	//		Handle events
	//
	
	
	@Override
	public void onClick(View inputView)
	{
		super.onClick(inputView);
		
		
		if(inputView!=null)
		{
			switch(inputView.getId())
			{
						
				case R.id.button_save:
				{
					
					
					// setup the alert builder
					AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
					if(builder!=null)
					{
						builder.setTitle("Share Video");
						
						// add a list
						CharSequence[] options = {"Device","Dropbox","Google Drive"};
					    // The order of these options fixes the indexes that the dialog's onClick
					    // switches on: 0 Device, 1 Dropbox, 2 Google Drive.
					    builder.setItems(options, this);
					    

					    // create and show the alert dialog
					    AlertDialog dialog = builder.create();
					    if(dialog!=null)
					    	dialog.show();
					}
					
					break;
				}
				
						
				case R.id.button_home:
				{
					openPagedActivity(PageConstants.Activites.FILE.ordinal(), PageConstants.FileActivityPages.HOME.ordinal(), Intent.FLAG_ACTIVITY_CLEAR_TOP, null);
					break;
				}
		
				
			}
		}
	}
	
	
	/**
	 * The same file name and title are built for every choice. Reordering the options list means
	 * reordering this switch.
	 */
	@Override
	public void onClick(DialogInterface dialog, int buttonID)
	{
		// The 'buttonID' argument contains the index position
		// of the selected item
		
		ProjectModel project = ProjectManager.currentProject();
		String sourcePath = project.projectFilePathForFile(ProjectConstants.PROJECT_FINAL_VIDEO_FILE_NAME);
		
		
		//get file name
		Date currentDate = new Date();
		DateFormat df = new DateFormat();
		
		// The time uses hyphens, so the title contains no colons.
		String dateString = ""+df.format("yyyy-MM-dd HH-mm-ss", currentDate); 
		String videoTitle = "Little Lunch "+dateString;
		
		// A null or empty author falls back to the plain "Little Lunch <date>" title.
		if(project.author != null && project.author.length()>0)
    	{
			videoTitle = project.author+"'s Little Lunch "+dateString;
    	}
		
		// A temporary name ending in ".mp4" is used as the destination for the device copy and
		// the Dropbox upload.
		String destinationFile = FileUtils.createTempFileName(".mp4", "LittleLunch");
		
		
		
		
	   switch(buttonID)
	   {
			case 0:		{ saveToCameraRoll(sourcePath, destinationFile, videoTitle);	break; }
			case 1:		{ saveToDropbox(sourcePath, destinationFile, videoTitle);	break; }
			// The Google Drive uploader takes only the source path and the title, so no
			// destination is passed.
			case 2:		{ saveToGoogleDrive(sourcePath, null, videoTitle);	break; }	
			case 3:		{ GUIFactory.displayAlert("Upload Error", "An error occurred uploading your video to YouTube", view.getContext());	break; }
			case 4:		{ GUIFactory.displayAlert("Upload Error", "An error occurred uploading your video to Vimeo", view.getContext());	break; }
				
	   }
	}

	
	
	
	//
	//		Save to device
	//
	
	
	/**
	 * Attempts to save the video to the external Downloads folder, or to the internal data storage if no external storage is mounted
	 * @param sourcePath The source file path
	 * @param destinationFileName The destination file name to save to
	 * @param videoTitle the title to use as metadata
	 */
	public void saveToCameraRoll(String sourcePath, String destinationFileName, String videoTitle)
	{
		
		//check valid file name to save as
		if(sourcePath!=null && sourcePath.length()>0)
		{
			if(destinationFileName!=null && destinationFileName.length()>0)
			{
				
				
				//attempt to save file on device
				try
				{
					File libraryPath = null;
					boolean useExternalDir = false;
					
					//attempt to save in sd card first
					if(FileUtils.isExternalStorageMounted())
					{
						//download path
						libraryPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
						// This flag only chooses which folder name the success alert reports.
						useExternalDir = true; //true: for device, false: for internal only
					}
					

					//or in device storage
					else
					{
						// Fallback used only when no external storage is mounted.
						libraryPath = this.getActivity().getFilesDir();
					}
					
					
					
					//save in downloads (if valid) and show alert...
					if(libraryPath != null)
					{
						
						//create save path
						AppLog.log("lib path: "+libraryPath.getAbsolutePath()+" - destinationFileName: "+destinationFileName+" - sourcePath: "+sourcePath);
						String fullPath = PathUtils.join(libraryPath.getAbsolutePath(), destinationFileName);
						
						//save
						if(FileUtils.copyFile(sourcePath, fullPath, true))
						{
							//add to download library
							FileUtils.makeReadable(fullPath);
							
							
							//get app
							Activity activity = this.getActivity();
							// If the controller has no activity, registration with the Downloads
							// list is skipped. The file is still copied and the success alert
							// still shows.
							if(activity != null)
							{
								//use downloads manager for app
								if(downloadManager==null)
									downloadManager =  (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
									
								//record in downloads
								if (downloadManager != null)
								{
									//add downloaded item to manager...
									downloadManager.addCompletedDownload(videoTitle, "Little Lunch video", true, "video/mp4", fullPath, new File(fullPath).length(), true);	
								}
							}
							
							
							//display alert to user if saved ok
							GUIFactory.displayAlert("Video Saved", "Your video has been saved to your "+((useExternalDir) ? "Downloads" : "Internal Data")+" folder", view.getContext());
						}
	
						//error saving
						else
						{
							GUIFactory.displayAlert("Error Saving", "An error occured saving you video to your device", view.getContext());
						}
					}
					
					
					
					
					
					//no save path found, exit
					else
					{
						AppLog.logFrom("ERROR saving video["+sourcePath+"] to device, storage path not found", LogLevel.WARNING, this);
					}
				}
				
				
				//error
				catch(Exception ex)
				{
					// Exceptions are only logged, and the user sees no alert for them.
					AppLog.logFrom("ERROR saving video["+sourcePath+"] to device: "+ex, LogLevel.ERROR, this);
				}
				
			}
		}
		
	}
	
	
	
	
	
	
	
	//
	//		Save to dropbox
	//
	
	
	/**
	 * Attempts to upload the video to Dropbox
	 * @param sourcePath The source file path
	 * @param destinationFileName The destination file name to save to
	 * @param videoTitle the title to upload to dropbox
	 */
	public void saveToDropbox(String sourcePath, String destinationFileName, String videoTitle)
	{
		
		//create uploader
		DropboxUploader.appKey = "YOUR_DROPBOX_APP_KEY";
		// These static credentials must be set before upload() is called.
		DropboxUploader.appSecret = "YOUR_DROPBOX_APP_SECRET";
		
	
		//upload file
		DropboxUploader.upload(sourcePath, destinationFileName, videoTitle, new UploadCallback() {
			
			
	        // The indicator is hidden for every result. Statuses other than ERROR and SUCCESS show
	        // no alert.
	        @Override
	        public void process(final Status result, Object data) 
	        {
	        	
	        	//hide indicator
	        	safeHideProgressivePageLoadIndicator();
	        	
	        	// called on the upload thread: the alert is built on the main thread
	        	view.post(new Runnable()
	        	{
	        		@Override
	        		public void run()
	        		{
			            switch(result)
			            {
			            	case ERROR:
							{
								AppLog.log("got DB error cb");
								GUIFactory.displayAlert("Upload Error", "An error occurred uploading your video to DropBox", view.getContext());	
						
								break;
							}
					
					
			            	case SUCCESS:
							{
								GUIFactory.displayAlert("Video Shared", "Your video has been uploaded to Dropbox", view.getContext());	
						
								break;
							}
					
			            }
	        		}
	        	});
	        }
	    
	        	
	    }, progressCallback);
	    
	    
	    
		
	}
	
	
	
	
	
	
	
	//
	//		Save to Google Drive
	//
	
	
	/**
	 * Attempts to upload the video to Google Drive
	 * @param sourcePath The source file path
	 * @param destinationFileName The destination file name to save to. Currently unused.
	 * @param videoTitle the title to upload to google drive
	 */
	public void saveToGoogleDrive(String sourcePath, String destinationFileName, String videoTitle)
	{
		
	    //upload file
		GoogleDriveUploader.upload(sourcePath, videoTitle, new UploadCallback() {
			
			
	        @Override
	        public void process(final Status result, Object data) 
	        {
	        	
	        	//hide indicator
	        	safeHideProgressivePageLoadIndicator();
	        	
	        	
	        	// a failed read is reported from the upload thread: the alert is built on the main thread
	        	view.post(new Runnable()
	        	{
	        		@Override
	        		public void run()
	        		{
	            switch(result)
	            {
	            	case ERROR:
					{
						GUIFactory.displayAlert("Upload Error", "An error occurred uploading your video to Google Drive", view.getContext());	
						
						break;
					}
					
					
	            	case SUCCESS:
					{
						GUIFactory.displayAlert("Video Shared", "Your video has been uploaded to your Google Drive", view.getContext());	
						
						break;
					}
					
	            }
	        		}
	        	});
	        }
	    
	        	
	    }, progressCallback);
	    
		
	}
	
	
	
	
	
	
	
	
	/**
	 * Upload callbacks may arrive off the main thread, so hiding goes through runOnUiThread.
	 * Nothing happens if the controller has no activity.
	 */
	private void safeHideProgressivePageLoadIndicator()
	{
		Activity activity = getActivity();
		if(activity != null)
		{
			activity.runOnUiThread(new Runnable() 
			{
				@Override
				public void run() 
				{	
					AppLog.log("SAFE end");
					ShareVideoViewController.this.showProgressivePageLoadIndicator(false);
					AppLog.log("SAFE ended");
				}
			});
		}
	}
	
	
	
	
	//
	//		Save & restore data
	//
    
    
    
    @Override
	public void setViewData(Object data)
	{
		super.setViewData(data);
		
		// Only HashMap data is applied. A missing text key keeps the current description as the
		// default.
		if(data!=null && data instanceof HashMap)
		{
			@SuppressWarnings("unchecked")
			HashMap<String,Object> dictionary = (HashMap<String,Object>) data;
			
			setDescriptionText( DictionaryUtils.getString(dictionary,DataConstants.PAGE_KEY_FIELD_TEXT,descriptionText) );
		}
		
	}
    
}
