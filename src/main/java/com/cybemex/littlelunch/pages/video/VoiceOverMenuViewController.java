/*
 * Builds the voice-over question page inside the base video page's view and routes its two
 * buttons: yes goes to the next page, and no opens the menu activity at its menu page with
 * FLAG_ACTIVITY_CLEAR_TOP. loadView wires both buttons through assignClickListenerToView, so
 * onClick only sees them after loadView has run. onClick calls the base handler first and then its
 * own switch.
 */
package com.cybemex.littlelunch.pages.video;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.fensavel.graphics.ViewScaler;
import com.fensavel.utils.AppLog;
import com.cybemex.littlelunch.R;
import com.cybemex.littlelunch.config.PageConstants;

/**
 * Page that asks whether to add a voice-over to the section's video. Yes opens the voice-over
 * recording page (the next page), no returns to the lunchbox menu.
 */
public class VoiceOverMenuViewController extends VideoBaseViewController
{
    @Override
    public void loadView()
    {
        super.loadView();

        // Both view and inflater come from super.loadView(); if either is missing, the page stays
        // empty and no button gets a listener.
        if(view != null && inflater != null)
        {
            AppLog.log("loaded voice over menu view");

            // With attachToRoot false, inflate returns the inflated layout itself rather than
            // view. It is then added by hand and serves as the root for the id lookups that
            // follow.
            ViewGroup controllerView = (ViewGroup) inflater.inflate(R.layout.page_voice_over_menu, view, false);
            view.addView(controllerView);

            assignClickListenerToView(R.id.button_yes, controllerView);
            assignClickListenerToView(R.id.button_no, controllerView);

            ViewScaler.scaleViewById(R.id.title_form, controllerView, 271L);
            ViewScaler.scaleViewById(R.id.button_yes, controllerView, 4879L);
            ViewScaler.scaleViewById(R.id.button_no, controllerView, 4879L);

            // The title and icon are set only after the layout is attached, so the views they
            // update exist by then.
            setFormTitle(formTitle);
            updateIconImage();
        }
    }

    /*
        Event Handlers
    */
    @Override
    public void onClick(View inputView)
    {
        super.onClick(inputView);

        if(inputView != null)
        {
            // Ids other than the two buttons fall through the switch, leaving only the base
            // handler's work.
            switch(inputView.getId())
            {
                case R.id.button_yes:
                    openNextPage();
                    break;

                case R.id.button_no:
                    openPagedActivity(
                        PageConstants.Activites.MENU.ordinal(),
                        PageConstants.MenuActivityPages.MENU.ordinal(),
                        Intent.FLAG_ACTIVITY_CLEAR_TOP,
                        null);
                    break;
            }
        }
    }
}
