/*
 * Start page offering two choices: start a new project in the project activity at its author page,
 * or open the existing-projects page in the current activity. Every time this page shows, it
 * closes any open project, so returning here drops the in-memory project.
 */
package com.cybemex.littlelunch.pages;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.fensavel.graphics.ViewScaler;
import com.fensavel.utils.AppLog;
import com.cybemex.littlelunch.R;
import com.cybemex.littlelunch.config.PageConstants;
import com.cybemex.littlelunch.models.ProjectManager;

public class HomeViewController extends BaseViewController {

    //----------------------------------------------------------------------------------------------
    //region VIEW CONTROLLER OVERRIDES
    //----------------------------------------------------------------------------------------------
    @Override
    public void loadView() {
        super.loadView();

        // if attached to view
        if (view != null && inflater != null) {
            AppLog.log("loaded home view");

            try {
                // load page view
                ViewGroup pageView = (ViewGroup) inflater.inflate(R.layout.page_home, view, false);
                // Inflation and wiring sit inside a try, so a layout failure is logged instead of
                // thrown.
                view.addView(pageView);

                // assign self as button click listener
                assignClickListenerToView(R.id.button_new_project, pageView);
                // Both buttons report to onClick below, which switches on their ids.
                assignClickListenerToView(R.id.button_old_project, pageView);

                // scale ui elements
                ViewScaler.scaleViewById(R.id.title_little_lunch, pageView, 4879);
                ViewScaler.scaleViewById(R.id.button_new_project, pageView, 4879);
                ViewScaler.scaleViewById(R.id.button_old_project, pageView, 4879);

            } catch (Exception ex) {
                AppLog.logFrom("ERROR loading home view controller: " + ex, AppLog.LogLevel.ERROR, this);
            }
        }
    }


    @Override
    public void viewDidShow(boolean animate) {
        // Runs on every show, so coming back here from any page discards the project loaded in
        // memory.
        super.viewDidShow(animate);
        // clear any open project from memory
        ProjectManager.closeProject();
    }
    //endregion


    //----------------------------------------------------------------------------------------------
    //region USER INTERACTION
    //----------------------------------------------------------------------------------------------
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == null) {
            return;
        }

        switch (v.getId()) {
            case R.id.button_new_project:
               // The activity and page IDs are enum ordinals, so reordering those enums changes
               // which screen opens.
               openPagedActivity(PageConstants.Activites.PROJECT.ordinal(), PageConstants.ProjectActivityPages.AUTHOR.ordinal(), Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT, null);
            break;

            case R.id.button_old_project:
                // Opens within the current host activity through openPage, using the ordinal of
                // the FileActivityPages value.
                openPage(PageConstants.FileActivityPages.EXISTING_PROJECT.ordinal(), null);
                break;
        }
    }
    //endregion
}
