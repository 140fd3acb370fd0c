/*
 * Introduction page that shows a field title and a description and lets the user pick past or
 * present. It records the choice as 0 or 1 and opens the matching recording page. Title and
 * description are kept in fields and pushed to the labels whenever a view exists. Values set
 * before loadView therefore appear once the layout is inflated.
 */
package com.cybemex.littlelunch.pages.video;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fensavel.graphics.ViewScaler;
import com.fensavel.utils.AppLog;
import com.fensavel.utils.data.DictionaryUtils;
import com.cybemex.littlelunch.DataConstants;
import com.cybemex.littlelunch.R;
import com.cybemex.littlelunch.config.PageConstants;

import java.util.HashMap;

public class VideoIntroductionViewController extends VideoBaseViewController
{
    protected String fieldTitle = null,
        descriptionText = null;

    /**
     * 0 for past and 1 for present, as set in onClick and returned by formValue.
     */
    protected int videoTime = 0;


    @Override
    public void loadView()
    {
        super.loadView();

        if(view != null && inflater != null)
        {
            AppLog.log("loaded video intro view");

            ViewGroup controllerView = (ViewGroup) inflater.inflate(R.layout.page_video_introduction, view, false);
            view.addView(controllerView);

            assignClickListenerToView(R.id.button_past, controllerView);
            assignClickListenerToView(R.id.button_present, controllerView);

            ViewScaler.scaleViewById(R.id.title_form, controllerView, 271L);
            ViewScaler.scaleViewById(R.id.title_field, controllerView, 271L);

            ViewScaler.scaleViewById(R.id.layout_frame, controllerView, 8975L);
            ViewScaler.scaleViewById(R.id.text_description, controllerView, 8975L);

            ViewScaler.scaleViewById(R.id.button_past, controllerView, 4879L);
            ViewScaler.scaleViewById(R.id.button_present, controllerView, 4879L);

            // form
            setFormTitle(formTitle);
            // Stored title, description and icon are applied after inflation, so values set before
            // the view existed now show.
            setFieldTitle(fieldTitle);
            setDescriptionText(descriptionText);
            updateIconImage();
        }
    }


    public void setFieldTitle(String title)
    {
        // The field keeps the value even without a view, for loadView to apply later.
        fieldTitle = title;

        // update label
        if(view != null)
        {
            TextView textView = (TextView)view.findViewById(R.id.title_field);
            if(textView != null)
                textView.setText(title);
        }
    }


    public void setDescriptionText(String text)
    {
        descriptionText = text;

        // update label
        if(view != null)
        {
            TextView textView = (TextView)view.findViewById(R.id.text_description);
            if(textView != null)
                textView.setText(text);
        }
    }


    /*
        Event Handlers
    */

    // on click handler functions
    @Override
    public void onClick(View inputView)
    {
        super.onClick(inputView);

        if(inputView != null)
        {
            switch(inputView.getId())
            {
                // past
                case R.id.button_past:
                    // nextPageID and videoTime are set before openNextPage, so the next page and
                    // formValue already reflect the choice when it runs.
                    nextPageID = PageConstants.VideoActivityPages.RECORD_VIDEO_PAST.ordinal();
                    videoTime = 0;
                    openNextPage();
                    break;

                // present
                case R.id.button_present:
                    nextPageID = PageConstants.VideoActivityPages.RECORD_VIDEO_PRESENT.ordinal();
                    videoTime = 1;
                    openNextPage();
                    break;
            }
        }
    }


    // form abstract methods

    // return the form value
    @Override
    public Object formValue()
    {
        // videoTime is returned as a boxed Integer.
        return videoTime;
    }


    // set the form value from the project
    @Override
    protected void applyProjectValue(Object value)
    {
        // the page names the main character
        if(value instanceof String)
            setFieldTitle((String)value);
    }


    // if the view is updated, we need to do same
    @Override
    public void setViewData(Object data)
    {
        super.setViewData(data);

        // update the content text
        if(data != null && data instanceof HashMap)
        {
            // Each label's current text is passed to DictionaryUtils as the fallback value.
            HashMap<String, Object> dictionary = (HashMap)data;

            // update the views
            setFieldTitle(DictionaryUtils.getString(dictionary, DataConstants.PAGE_KEY_FIELD_TITLE, fieldTitle));
            setDescriptionText(DictionaryUtils.getString(dictionary, DataConstants.PAGE_KEY_FIELD_TEXT, descriptionText));
        }
    }
}
