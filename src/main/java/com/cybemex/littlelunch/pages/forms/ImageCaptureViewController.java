/*
 * A form step that takes a photo from a camera preview, shows it, and writes it into the project's
 * folder before moving on. The file name comes from page data or the project value, and the
 * project turns it into a path; setting that path also loads any image already saved there into
 * the view. A new capture sets imageUpdated, so the use button writes the bitmap on a background
 * thread and then calls openNextPage on the main looper. formValue returns the file name, so the
 * project stores the name rather than the path. The preview runs while the page shows and is
 * stopped on hide, on unload, or once an image is selected.
 */
package com.cybemex.littlelunch.pages.forms;

import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fensavel.file.FileUtils;
import com.fensavel.graphics.ViewScaler;
import com.fensavel.gui.advanced.VideoCaptureView;
import com.fensavel.gui.advanced.capture.ImageCaptureHolder;
import com.fensavel.utils.AppLog;
import com.fensavel.utils.data.DictionaryUtils;
import com.cybemex.littlelunch.DataConstants;
import com.cybemex.littlelunch.R;
import com.cybemex.littlelunch.graphics.GUIFactory;

import java.util.HashMap;

public class ImageCaptureViewController extends FormSequenceViewController
{
    /**
     * Bitmap currently shown; viewWillHide clears it and viewWillShow reloads it from file.
     */
    protected Bitmap selectedImage = null;
    /**
     * Full path of the image file. Once it is non-empty, setSaveFileName no longer changes it.
     */
    protected String saveFilePath = null;
    protected String saveFileName = null;
    /**
     * Set to true only by a successful capture, so an image loaded from disk is not written again.
     */
    protected boolean imageUpdated = false;
    
    @Override
    public void loadView()
    {
        super.loadView();
        
        // The page is built only when the base controller supplied both a container and an
        // inflater.
        if( this.view != null && this.inflater != null )
        {
            AppLog.log("loaded ic view");
            // The layout is inflated with attachToRoot false and then added to the container
            // explicitly.
            ViewGroup page = (ViewGroup)this.inflater.inflate(R.layout.page_image_capture, this.view, false);
            this.view.addView(page);

            this.assignClickListenerToView( R.id.button_change_camera, page );
            this.assignClickListenerToView( R.id.button_take_picture, page );
            this.assignClickListenerToView( R.id.button_redo, page );
            this.assignClickListenerToView( R.id.button_use_image, page );
            
            ViewScaler.scaleViewById( R.id.title_form, page, 271 );
            ViewScaler.scaleViewById( R.id.image_frame_polaroid, page, 2831 );
            ViewScaler.scaleViewById( R.id.video_capture, page, 2831 );
            ViewScaler.scaleViewById( R.id.view_photo, page, 2831 );
            ViewScaler.scaleViewById( R.id.button_take_picture, page, 2879 );
            ViewScaler.scaleViewById( R.id.button_change_camera , page, 2879 );
            ViewScaler.scaleViewById( R.id.layout_buttons, page, 15 );
            ViewScaler.scaleViewById( R.id.button_redo, page, 4879 );
            ViewScaler.scaleViewById( R.id.button_use_image, page, 4879 );
            
            this.setFormTitle(formTitle);
            
        }
    }
    
    @Override
    public void unloadView()
    {
        // Stops the camera preview before the base controller tears the view down.
        if( this.view != null )
        {
            VideoCaptureView captureView = (VideoCaptureView)this.view.findViewById( R.id.video_capture );
            if( captureView != null )
            {
                captureView.stopPreview();
            }
        }
        super.unloadView();
        
        AppLog.log("UNLOADED capture view controller");
    }
    
    @Override
    public void viewWillShow( boolean animated )
    {
        super.viewWillShow(animated);
        if( this.view != null )
        {
            VideoCaptureView captureView = (VideoCaptureView)this.view.findViewById( R.id.video_capture );
            if( captureView != null )
            {
                captureView.startPreview();
            }
            // super.viewWillShow may already have set a path through applyProjectValue. Calling
            // setSaveFilePath again reloads the saved image; if one exists, setSelectedImage stops
            // the preview that was just started.
            this.setSaveFilePath(this.saveFilePath);
        }
    }
    
    @Override
    public void viewWillHide( boolean animated )
    {
        super.viewWillHide(animated);
        if( this.view != null )
        {
            VideoCaptureView captureView = (VideoCaptureView)this.view.findViewById( R.id.video_capture );
            if( captureView != null )
            {
                captureView.stopPreview();
            }
            
            ImageView selectedImageView = (ImageView)this.view.findViewById( R.id.view_photo );
            if( selectedImageView != null )
            {
                selectedImageView.setImageBitmap(null);
            }
            // Drops the bitmap while the page is hidden; the file on disk stays the source for the
            // next show.
            this.selectedImage = null;
        }
    }
    
    @Override
    public Object formValue()
    {
        // Returns an empty string instead of null, so the stored key always holds a String.
        return this.saveFileName != null ? this.saveFileName : "";
    }
    
    @Override
    protected void applyProjectValue(Object value)
    {
        AppLog.log("apply value: " + value);
        
        // Only a non-empty String is applied. setSaveFileName keeps the existing path if one is
        // already set.
        if( value != null && value instanceof String && ((String)value).length() > 0 )
        {
            this.setSaveFileName( (String)value );
        }
        
        
    }
    
    public void redoButtonPressed()
    {
        this.setSelectedImage(null);
    }
    
    /**
     * Accepts the current image if the validation callback allows it and an image exists. A new
     * capture is written to file first; an unchanged image goes straight to openNextPage.
     */
    public void useButtonPressed()
    {
        boolean savedFile = false;
        if( this.validationCallback == null || this.validationCallback.matches(this, this.selectedImage) )
        {
            if( this.selectedImage != null )
            {
                // The path is worked out lazily from the file name when nothing has set it yet.
                if( (this.saveFilePath == null || this.saveFilePath.length() <= 0) && project != null )
                {
                    this.saveFilePath = this.project.projectFilePathForFile( this.saveFileName );
                }
                
                if( this.saveFilePath != null && this.saveFilePath.length() > 0 )
                {
                    // Without a new capture the file already holds selectedImage, so writing is
                    // skipped.
                    if( this.imageUpdated == true )
                    {
                        this.showPageLoadIndicator(true);
                        
                        // write the image off the main thread, then continue on the main looper
                        Thread t = new Thread(new Runnable()
                        {
                            @Override
                            public void run() 
                            {
                                // Runs on the worker thread and reads the selectedImage field as
                                // it stands when the thread runs.
                                final boolean result = FileUtils.writeObject(ImageCaptureViewController.this.selectedImage, saveFilePath, true );
                                // Posting to the main looper keeps the alert, the navigation and
                                // the indicator changes on the UI thread.
                                Handler mainHandler = new Handler( ImageCaptureViewController.this.getActivity().getMainLooper() );
                                // This Thread subclass is only posted as a Runnable;
                                // initWithBoolean carries the write result into it.
                                final Runnable mainRunnable = new Thread()
                                { 
                                    public boolean success = false;
                                    
                                    public Thread initWithBoolean( boolean result )
                                    {
                                        this.success = result;
                                        return this;
                                    }
                                    
                                    @Override
                                    public void run() 
                                    {
                                        if( this.success )
                                        {
                                            FileUtils.makeReadable(ImageCaptureViewController.this.saveFilePath);
                                            ImageCaptureViewController.this.openNextPage();
                                        }
                                        else
                                        {
                                            GUIFactory.displayAlert("Save Error", "An error occurred saving your image", ImageCaptureViewController.this.view.getContext() );
                                        }
                                        // Hides the indicator whether the save succeeded or
                                        // failed.
                                        ImageCaptureViewController.this.showPageLoadIndicator(false);
                                    }
                                }.initWithBoolean(result);
                                
                                mainHandler.post( mainRunnable );
                            }
                        });
                        
                        t.start();
                        // Here true means the write was started, not finished; its result is
                        // handled in the posted runnable.
                        savedFile = true;
                        
                        
                    }
                    else
                    {
                        savedFile = true;
                        this.openNextPage();
                    }
                }
                
            }
            else
            {
                GUIFactory.displayAlert("Invalid Image", "Please take an image of your main character.", this.getActivity());
            }
        }
        // Reached when validation fails, there is no image, or no path could be found.
        if( savedFile == false )
        {
            AppLog.logFrom("ERROR did not save image[" +this.selectedImage + "] to file path: " + this.saveFilePath, AppLog.LogLevel.WARNING, this);
        }
    }
       
    @Override
    public void onClick( View inputView )
    {
        super.onClick( inputView );
        if( inputView != null )
        {
            
            switch( inputView.getId() )
            {
                case R.id.button_change_camera:
                {
                    VideoCaptureView captureView = (VideoCaptureView)this.view.findViewById( R.id.video_capture );
                    if( captureView != null )
                    {
                        captureView.switchCamera();
                    }
                    break;
                }
                case R.id.button_take_picture:
                {
                    VideoCaptureView captureView = (VideoCaptureView)this.view.findViewById( R.id.video_capture );
                    AppLog.log( "take picture - capture view: " + captureView );
                    if( captureView != null )
                    {
                        // Only a non-null bitmap replaces the selection and marks it for writing;
                        // a failed capture leaves the previous state.
                        captureView.captureImage(new ImageCaptureHolder(this)
                        {
                            
                            @Override
                            public void onCaptureImage(Object owner, Bitmap bitmap) 
                            {
                                AppLog.log( "got capture image: " + bitmap );
                                if( bitmap != null )
                                {
                                    ImageCaptureViewController.this.setSelectedImage(bitmap);
                                    ImageCaptureViewController.this.imageUpdated = true;
                                }
                            }
                        } );
                    }
                    
                    
                    break;
                }
                case R.id.button_redo:
                {
                    this.redoButtonPressed();
                    break;
                }
                case R.id.button_use_image:
                {
                    this.useButtonPressed();
                    break;
                }
            }
        }
    }
    
    /**
     * Shows the image and hides the live preview, or restarts the preview for null. this.view must
     * be non-null.
     */
    public void setSelectedImage( Bitmap image )
    {
        AppLog.log("set selected image: " + image );
        this.selectedImage = image;
        ImageView selectedImageView = (ImageView)this.view.findViewById( R.id.view_photo );
        if( selectedImageView != null )
        {
            selectedImageView.setImageBitmap(image);
            
            VideoCaptureView captureView = (VideoCaptureView)this.view.findViewById( R.id.video_capture );
            if( captureView != null )
            {
                if( image != null )
                {
                    captureView.stopPreview();
                    selectedImageView.setVisibility(View.VISIBLE);
                    captureView.setVisibility(View.INVISIBLE);
                }
                else
                {
                    captureView.startPreview();
                    captureView.setVisibility(View.VISIBLE);
                    selectedImageView.setVisibility(View.INVISIBLE);
                }
            }
        }
    }
    
    public void setSaveFilePath( String filePath )
    {
        AppLog.log("set save file path: " + filePath);
        this.saveFilePath = filePath;
        // Shows whatever image loads from the new path, replacing the current selection.
        this.setSelectedImage( FileUtils.loadImage(this.saveFilePath) );
    }
    
    public void setSaveFileName( String fileName )
    {
        AppLog.log("set save file name: " + fileName);
        this.saveFileName = fileName;
        // The path is fixed once set, but the name is still updated. After "a.png" sets the path,
        // a later "b.png" leaves the path for a.png while formValue returns "b.png".
        if( this.saveFilePath != null && this.saveFilePath.length() > 0 )
        {
            AppLog.logFrom("ERROR setting image path, image already set", AppLog.LogLevel.DEBUG, this);
        }
        else
        {
            if( this.project != null )
            {
                this.setSaveFilePath(this.project.projectFilePathForFile( this.saveFileName ));
            }
            else
            {
                AppLog.logFrom("ERROR setting image path, no project found", AppLog.LogLevel.DEBUG, this);
            }
        }
    }
    
    @Override
    public void setViewData(Object data)
    {
        super.setViewData(data);
        
        if( data != null && data instanceof HashMap )
        {
            HashMap<String,Object>dictionary = (HashMap<String,Object>)data;
            // The current name is the fallback, so a missing key applies the existing name again
            // and still derives the path if none is set.
            this.setSaveFileName(DictionaryUtils.getString( dictionary, DataConstants.PAGE_KEY_FILE_NAME, this.saveFileName ));
        }
    }
}
