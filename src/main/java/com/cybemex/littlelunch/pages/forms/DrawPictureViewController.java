package com.cybemex.littlelunch.pages.forms;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.fensavel.file.FileUtils;
import com.fensavel.graphics.ViewScaler;
import com.fensavel.gui.advanced.SketchCanvasView;
import com.fensavel.utils.AppLog;
import com.fensavel.utils.AppLog.LogLevel;
import com.fensavel.utils.data.DictionaryUtils;
import com.cybemex.littlelunch.DataConstants;
import com.cybemex.littlelunch.R;
import com.cybemex.littlelunch.graphics.GUIFactory;

import java.util.HashMap;

/**
 * Drawing page. Its form value is the file name of the saved picture in the project folder.
 */
public class DrawPictureViewController extends FormSequenceViewController
{
	
	
	protected Bitmap selectedImage = null;
	protected String saveFilePath = null;
	protected String saveFileName = null;
	

	//
	//		Create view controller
	//
	
	@Override
	public void loadView()
	{
		super.loadView();
		
		if(view!=null && inflater!=null)
		{
			AppLog.log("loaded ic view");
					
			//inflate layout for controller
			ViewGroup controllerView = (ViewGroup) inflater.inflate(R.layout.page_draw_picture, view, false);
			view.addView(controllerView);
			
			
			//add click listeners			
			assignClickListenerToView(R.id.button_undo, controllerView);
			assignClickListenerToView(R.id.button_next, controllerView);
			
			
			//scale views
			ViewScaler.scaleViewById(R.id.title_form, controllerView, 271L);
			ViewScaler.scaleViewById(R.id.image_frame_drawing, controllerView, 2831L);
			ViewScaler.scaleViewById(R.id.canvas, controllerView, 2831L);
			ViewScaler.scaleViewById(R.id.layout_buttons, controllerView, 15L);
			ViewScaler.scaleViewById(R.id.button_undo, controllerView, 4879L);
			ViewScaler.scaleViewById(R.id.button_next, controllerView, 4879L);
			
			
			//setup view
			setFormTitle(formTitle);
		}
	}
	
	
	
	
	
	@Override
	public void viewWillShow(boolean animated)
	{
		// Re-applying the file name reloads the image from the project file each time the page
		// shows, because viewWillHide empties the canvas.
		super.viewWillShow(animated);
		
		//update image values
		setSaveFileName(saveFileName);
	}
	
	
	
	/**
	 * Removes the image ref when page will be hidden to ensure data is tidied away instead of hanging out in memory. 
	 * @see com.cybemex.littlelunch.pages.forms.FormSequenceViewController#viewWillHide(boolean)
	 */
	@Override
	public void viewWillHide(boolean animated)
	{
		// The canvas image and selectedImage are dropped so the bitmap is not held while the page
		// is hidden.
		super.viewWillHide(animated);
		
		
		//clear drawn data
		if(view!=null)
		{
			//release canvas drawn data
			SketchCanvasView canvasView = (SketchCanvasView) view.findViewById(R.id.canvas);
			if(canvasView != null)
			{
				canvasView.setImage(null);
				AppLog.log("unloaded draw picture canvas image: "+canvasView.getImage());
			}
			
			
			//clear image ref
			selectedImage = null;
		}
	}
	
	
	
	//
	//		Set form value
	//
	
	@Override
	public Object formValue()
	{
		return saveFileName;
	}
	
	
	
	@Override
	protected void applyProjectValue(Object value)
	{
		// A value that is not a String throws ClassCastException here.
		setSaveFileName((String)value);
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
						
				case R.id.button_next:
				{
					
					//ensure canvas has been updated
					nextButtonPressed();

					break;
				}
				case R.id.button_undo:
				{
					undoButtonPressed();
					break;
				}
				
			}
		}
	}
	
	
	/**
	 * Clears the whole canvas image, not just the last stroke.
	 */
	public void undoButtonPressed()
	{
		//get canvas
		SketchCanvasView canvas = (SketchCanvasView) view.findViewById(R.id.canvas);
		if(canvas != null)
		{
			//clear map image
			canvas.setImage(null);
		}
	}
	
	
	public void nextButtonPressed()
	{

		//save canvas data to image
		Bitmap canvasImage = null;
		
		SketchCanvasView canvas = (SketchCanvasView) view.findViewById(R.id.canvas);
		if(canvas != null)
		{
			canvasImage = canvas.getImage();
		}
		
		
		//only continue when no validation callback is set
		if(this.validationCallback==null)
		{
			// Reached only when validationCallback is null. When one is set, pressing next neither
			// saves nor advances here.
			if(canvasImage != null)
			{
				//save canvas image
				if(saveFilePath==null || saveFilePath.length()<=0)
				{
					//get path from project folder
					if(project!=null)
						saveFilePath = project.projectFilePathForFile(this.saveFileName);
				}
				
				// The path is taken from the project folder and saveFileName when it has not been
				// set.
				if(saveFilePath != null && saveFilePath.length()>0)
				{
					
					//only save if canvas valid
					AppLog.log("about to save map image - updated: "+canvas.touchReleased);
					// When touchReleased is false, the existing file is not rewritten and the page
					// advances anyway.
					if(canvas.touchReleased)
					{
						// The page advances only after a successful write. A failed write shows an
						// alert and stays on this page.
						if(FileUtils.writeObject(canvasImage, saveFilePath, true))
					    {
							 //add permission
					    	 FileUtils.makeReadable(this.saveFilePath);
					    	 
					    	 openNextPage();
					    }
						
						else
						{
							GUIFactory.displayAlert("Save Error", "An error occurred saving your image", view.getContext());
						}
					}
					
					
					//move on if valid map
					else 
					{
						AppLog.log("canvas NOT updated");
						openNextPage();
					}
				}
				
				else
				{
					AppLog.logFrom("ERROR no file path specified to save canvas image", LogLevel.WARNING, this);
				}
			}
			
			else
			{
				AppLog.logFrom("ERROR no canvas image set", LogLevel.WARNING, this);
				// With no image on the canvas, the user cannot move on.
				GUIFactory.displayAlert("No Image", "Please draw an image of your 'place' to move on.", view.getContext());
			}
		}
	}
	
	
	
	
	//
	//		Handle image change
	//
	
	
	/**
	 * Called when the image has been selected to use. Updates the canvas with the selected image.
	 * 
	 * @param image The image selected.
	 */
	public void setSelectedImage(Bitmap image)
	{
		
		//set image
		SketchCanvasView canvas = (SketchCanvasView) view.findViewById(R.id.canvas);
		
		//debug size
		try
		{
			AppLog.log("set image - canvase: "+canvas+" - image: "+image+" - size: "+((canvas!=null) ? canvas.getWidth() : 0)+", "+((canvas!=null) ? canvas.getHeight(): 0) );
		}
		catch(Exception ex)
		{
			AppLog.logFrom("ERROR setting canvas image: "+ex, LogLevel.ERROR, this);
		}
		
		//set values
		selectedImage = image;
		
		if(canvas != null)
		{
			//draw on canvas
			canvas.setImage(selectedImage);
		}
	}
	
	
	
	//
	//		Handle map file change
	//
	
	public void setSaveFilePath(String filePath)
	{
		//save path
		saveFilePath = filePath;
		
		//get image
		setSelectedImage( FileUtils.loadImage( saveFilePath ) );
	}
	
	
	public void setSaveFileName(String fileName)
	{
		// Setting the name derives the path, which loads that file's image onto the canvas.
		// Without a project, only the name is stored.
		saveFileName = fileName;
		
		//get file path
		if(project != null)
			setSaveFilePath( project.projectFilePathForFile(saveFileName) );
		
		else AppLog.logFrom("ERROR setting image path, no project found", LogLevel.DEBUG, this);
	}
	
	
	
	//
	//		Save & restore data
	//
    
    
    /**
     * Restores data for form to view - project values injected when loading
     */
    @Override
	public void setViewData(Object data)
	{
		super.setViewData(data);
		
		if(data!=null && data instanceof HashMap)
		{
			@SuppressWarnings("unchecked")
			HashMap<String,Object> dictionary = (HashMap<String,Object>) data;
			
			// A missing file-name key keeps the current name.
			setSaveFileName( DictionaryUtils.getString(dictionary,DataConstants.PAGE_KEY_FILE_NAME,saveFileName) );
		}
		
	}
}
