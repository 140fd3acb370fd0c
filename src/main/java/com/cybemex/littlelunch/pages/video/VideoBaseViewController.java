/*
 * Shared base for the video pages. It composites a masked, framed copy of the page background into
 * the video frame and keeps the page icon in sync. It also guards leaving the page with a save
 * prompt. Subclasses set contentUpdated and confirmChangesText and override savePageChanges and
 * discardPageChanges. openPreviousPage shows a Save, Discard, Cancel dialog while changes are
 * pending, and the dialog's onClick runs the chosen hook before leaving.
 */
package com.cybemex.littlelunch.pages.video;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import android.widget.ImageView;

import com.fensavel.graphics.ViewCapture;
import com.fensavel.graphics.ViewScaler;
import com.fensavel.utils.data.DictionaryUtils;
import com.cybemex.littlelunch.DataConstants;
import com.cybemex.littlelunch.R;
import com.cybemex.littlelunch.pages.forms.FormSequenceViewController;

import java.util.HashMap;

public class VideoBaseViewController extends FormSequenceViewController
                                     implements DialogInterface.OnClickListener
{
    // content image
    protected int iconImageID = 0;
    /**
     * Subclasses set this when the page has unsaved work. Together with a non-empty
     * confirmChangesText, it makes openPreviousPage ask before leaving.
     */
    protected boolean contentUpdated = false;
    protected String confirmChangesText = null;

    // overlayView
    protected ImageView overlayView = null;


    @Override
    public void loadView()
    {
        // The overlay is built only while overlayView is null, and overlayView is set once a
        // composite succeeds.
        super.loadView();

        // create the image, blend it etc
        if(view != null && overlayView == null)
        {
            // build the overlay on the view's message queue
            view.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // Posted rather than run inline so the frame has been measured and laid out. A
                    // missing view or failed capture skips the overlay without any message.
                    View backgroundView = view.findViewById(R.id.background_view);
                    if(backgroundView != null)
                    {
                        View frameView = view.findViewById(R.id.image_frame_video);
                        if(frameView != null)
                        {
                            Bitmap backgroundImage = ViewCapture.captureView(backgroundView, false);
                            if(backgroundImage != null)
                            {
                                // set the dimensions of the target rect
                                int frameWidth = frameView.getMeasuredWidth();
                                int frameHeight = frameView.getMeasuredHeight();

                                // get the bitmaps
                                Resources res = getActivity().getResources();
                                Bitmap maskImage = BitmapFactory.decodeResource(res, R.drawable.image_mask_video);
                                Bitmap frameImage = BitmapFactory.decodeResource(res, R.drawable.image_frame_video);

                                // get the scale factor
                                float scaleX = (float)frameWidth / maskImage.getWidth();
                                float scaleY = (float)frameHeight / maskImage.getHeight();

                                // create the scaling matrix
                                Matrix matrix = new Matrix();
                                matrix.postScale(scaleX, scaleY);

                                // create the new image
                                Bitmap compositImage = Bitmap.createBitmap(frameWidth, frameHeight, Bitmap.Config.ARGB_8888);
                                Canvas canvas = new Canvas(compositImage);
                                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

                                // The background is shifted by the frame's left and top offsets,
                                // so the part under the frame lands at the canvas origin.
                                canvas.drawBitmap(backgroundImage, -frameView.getLeft(), -frameView.getTop(), paint);
                                // DST_IN keeps existing pixels only where the mask is opaque; the
                                // frame is drawn over the masked background afterwards.
                                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                                canvas.drawBitmap(maskImage, matrix, paint);
                                paint.setXfermode(null);
                                canvas.drawBitmap(frameImage, matrix, paint);

                                // create the image view to show the results
                                overlayView = new ImageView(view.getContext());
                                overlayView.setImageBitmap(compositImage);

                                // add to frame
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
        // Re-applies the stored icon each time the page shows.
        super.viewWillShow(animated);

        // assign the content image
        setIconImage(iconImageID);
    }


    protected void updateIconImage()
    {
        // set the icon image
        setIconImage(iconImageID);
        // Subclasses call this from loadView after inflating, since the icon view only exists
        // then.
        ViewScaler.scaleViewById(R.id.image_page_icon, view, 4879L);
    }


    public void setIconImage(int resourceID)
    {
        // The ID is stored even without a view, so viewWillShow and updateIconImage can apply it
        // later.
        iconImageID = resourceID;

        // update the content image
        if(view != null)
        {
            ImageView imageView = (ImageView)view.findViewById(R.id.image_page_icon);
            if(imageView != null)
                imageView.setImageResource(iconImageID);
        }
    }


    // save changes, keep content
    protected void savePageChanges() { }


    // discard changes
    protected void discardPageChanges() { }


    // called when using the save dialog
    @Override
    public void onClick(DialogInterface dialog, int buttonID)
    {
        // general handler for dialog
        boolean returnToPreviousPage = true;

        // setItems passes the index of the chosen item, so 0, 1 and 2 match the Save, Discard,
        // Cancel order built in openPreviousPage.
        switch(buttonID)
        {
            case 0: // save
                savePageChanges();
                storeProjectData();
                break;

            case 1: // discard
                discardPageChanges();
                break;

            case 2: // cancel
                returnToPreviousPage = false;
                break;
        }

        // Leaves through the parent's openPreviousPage, not this class's. contentUpdated is still
        // set here and would bring the dialog back.
        if(returnToPreviousPage)
            super.openPreviousPage();
    }


    @Override
    public void openPreviousPage()
    {
        // ask to save unsaved changes before leaving
        if(contentUpdated && confirmChangesText != null && confirmChangesText.length() > 0)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
            if(builder != null)
            {
                // The prompt text becomes the dialog title, and the three options become its list
                // items.
                builder.setTitle(confirmChangesText);
                builder.setItems(
                    new CharSequence[] { "Save", "Discard", "Cancel" },
                    this);

                AlertDialog dialog = builder.create();
                if(dialog != null)
                    dialog.show();
            }
        }
        else
            super.openPreviousPage();
    }


    // if the view is updated, we need to do same
    @Override
    public void setViewData(Object data)
    {
        super.setViewData(data);

        if(data != null && data instanceof HashMap)
        {
            HashMap<String, Object> dictionary = (HashMap)data;
            // iconImageID is passed as the fallback value for the icon read from the data.
            setIconImage(DictionaryUtils.getInt(dictionary, DataConstants.PAGE_KEY_PAGE_ICON, iconImageID));
        }
    }
}
