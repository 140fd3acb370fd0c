/*
 * Base controller for one step of a multi-page form that reads and writes fields of the current
 * project. setViewData fills its settings from a page dictionary: where to go next, which project
 * keys to show on the page and which to store into, and which activity and page numbers to record
 * on the project. When the page shows, values under the value keys are read from the project and
 * passed to the applyProject*Value hooks. openNextPage first checks the optional
 * storeDataCallback, then writes formValue and secondaryFormValue under the property keys, saves
 * the project, and opens either a paged activity or a page in this activity. Subclasses override
 * the hooks and the form value methods.
 */
package com.cybemex.littlelunch.pages.forms;

import android.content.Intent;
import android.os.Parcelable;

import com.fensavel.utils.AppLog;
import com.fensavel.utils.callbacks.EqualityPredicate;
import com.fensavel.utils.data.DictionaryUtils;
import com.cybemex.littlelunch.DataConstants;
import com.cybemex.littlelunch.models.ProjectManager;
import com.cybemex.littlelunch.models.ProjectModel;
import com.cybemex.littlelunch.pages.BaseViewController;

import java.util.HashMap;

public class FormSequenceViewController extends BaseViewController
{
    /**
     * Activity to open after this step; any value of 0 or more takes priority over nextPageID in
     * openNextPage.
     */
    public int nextActivityID = -1;
    /**
     * Flags passed to openPagedActivity; page data can replace this default.
     */
    public int nextActivityFlags = Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT;
    /**
     * Page to open in this activity; used only when nextActivityID is negative.
     */
    public int nextPageID = -1;
    /**
     * Entries copied into the page data when the next page is in this activity.
     */
    public HashMap<String,Object> nextPageData = null;

    /**
     * Checked by subclasses before they accept input; ImageCaptureViewController passes it the
     * selected image. Null means the input is accepted.
     */
    protected EqualityPredicate validationCallback = null;
    /**
     * When set, openNextPage goes ahead only if matches(this, project) returns true; null means
     * always go ahead.
     */
    public EqualityPredicate storeDataCallback = null;
    
    /**
     * Cached by currentProject(); storeFormValue and viewDidShow work on this field.
     */
    public ProjectModel project = null;
    /**
     * Keys that storeFormValue writes formValue() and secondaryFormValue() under. A null or empty
     * key is skipped.
     */
    public String projectPropertyKey = null;
    public String projectSecondaryPropertyKey = null;
    /**
     * Keys read from the project in viewWillShow. They are separate from the property keys, so a
     * page can display one key and store to another.
     */
    public String projectValueKey = null;
    public String projectSecondaryValueKey = null;
    public String projectTertiaryValueKey = null;
    
    /**
     * Recorded on the project in viewDidShow; any negative value, including the default, is stored
     * as -1.
     */
    protected int storeProjectActivityNumber = -1;
    protected int storeProjectActivityPageNumber = -1;
    
    // constructor
    public FormSequenceViewController() 
    {

    }
    
    @Override
    public void loadView()
    {
        // Resolves and caches the project when the view loads.
        super.loadView();
        
        currentProject();
        AppLog.log("FORM project: " + project);
    }
    
    @Override
    public void viewWillShow( boolean animated )
    {
        super.viewWillShow(animated);
        
        // Fetches the current project again on every show, so it picks up a project that was
        // switched while this page was hidden.
        ProjectModel activeProject = currentProject();
        Object value = null;
        if( projectValueKey != null && projectValueKey.length() > 0 )
        {
            value = activeProject.getValueForKey(projectValueKey);
        }
        Object secondaryValue = null;
        if( projectSecondaryValueKey != null && projectSecondaryValueKey.length() > 0 )
        {
            secondaryValue = activeProject.getValueForKey(projectSecondaryValueKey);
        }
        Object tertiaryValue = null;
        if( projectTertiaryValueKey != null && projectTertiaryValueKey.length() > 0 )
        {
            tertiaryValue = activeProject.getValueForKey(projectTertiaryValueKey);
        }
        
        AppLog.log("PROJECT: " + activeProject);
        AppLog.log("Form view will show - value[" + projectValueKey + "]: " + value + " - " + "secondaryValue[" + projectSecondaryValueKey + "]: " + secondaryValue + " - tertiaryValue[" + projectTertiaryValueKey + "]: " + tertiaryValue);
        // Hooks get only non-null values, so a key the project lacks leaves the page as it is.
        if( activeProject != null )
        {
            if( value != null )
            {
                applyProjectValue(value);
            }
            if( secondaryValue != null )
            {
                applyProjectSecondaryValue(secondaryValue);
            }
            if( tertiaryValue != null )
            {
                applyProjectTertiaryValue(tertiaryValue);
            }
        }
    }
    
    @Override
    public void viewDidShow( boolean animated )
    {
        super.viewDidShow(animated);
        
        // Records this step's position on the project. For example, activity number 2 with page
        // number -5 gives currentActivityID 2 and currentPageID -1.
        if( project != null )
        {
            if( storeProjectActivityNumber >= 0 )
            {
                project.currentActivityID = storeProjectActivityNumber;
            }
            else
            {
                project.currentActivityID = -1;
            }
            
            if( storeProjectActivityPageNumber >= 0 )
            {
                project.currentPageID = storeProjectActivityPageNumber;
            }
            else
            {
                project.currentPageID = -1;
            }
        }
    }
    
    /**
     * The default does nothing. It is called from viewWillShow with a non-null value, after
     * super.viewWillShow has run.
     */
    protected void applyProjectValue(Object value)
    {
        // optional implementation to set value on page controller
    }
    protected void applyProjectSecondaryValue(Object value)
    {
        // optional implementation to set value on page controller
    }
    protected void applyProjectTertiaryValue(Object value)
    {
        // optional implementation to set value on page controller
    }
    
    
    
    /**
     * Leaves this step once the callback agrees. The form values are stored first; if neither
     * target is set, it only logs a warning.
     */
    public void openNextPage()
    {
        AppLog.log("open next page - nextActivityID: " + nextActivityID + " - nextPageID: " + nextPageID);
        if( storeDataCallback == null || storeDataCallback.matches(this, project) )
        {
            // If both targets are set, the activity wins: nextActivityID 3 and nextPageID 1 open
            // activity 3 at page 1.
            if( nextActivityID >= 0 )
            {
                HashMap<String,Parcelable>activityData = new HashMap<String, Parcelable>();
                if( nextPageData != null && nextPageData instanceof HashMap )
                {
                }
                if( this.storeProjectData() )
                {
                    this.openPagedActivity(nextActivityID, nextPageID, nextActivityFlags, activityData);
                }
            }
            else if( nextPageID >= 0 )
            {
                HashMap<String,Object>pageData = new HashMap<String, Object>();
                // Entries are copied into a fresh map, so the receiving page never gets
                // nextPageData itself.
                if( nextPageData != null && nextPageData instanceof HashMap )
                {
                    pageData.putAll(nextPageData);
                }
                if( this.storeProjectData() )
                {
                    this.openPage(nextPageID, pageData);
                }
            }
            else
            {
                AppLog.logFrom("ERROR opening form page, could not find next page or activity data", AppLog.LogLevel.WARNING, this);
            }
        }
    }
    
    /**
     * The default is null; if a property key is set, null is what gets stored.
     */
    public Object formValue()
    {
        // optional implementation to supply the value stored on the project
        return null;
    }
    
    public Object secondaryFormValue()
    {
        // optional implementation to supply the value stored on the project
        return null;
    }
    
    /**
     * Uses the manager's current project and creates a new one when there is none; it also
     * overwrites the project field.
     */
    public ProjectModel currentProject()
    {
        this.project = ProjectManager.currentProject();
        if( this.project == null )
        {
            this.project = ProjectManager.createNewProject();
        }
        
        return this.project;
    }
    
    /**
     * Always returns true, so openNextPage navigates even when the save fails; storeFormValue only
     * logs a failed save.
     */
    public boolean storeProjectData()
    {
        ProjectManager.currentProject();
        this.storeFormValue();
        return true;
    }
    
    protected void storeFormValue()
    {
        if( this.project != null )
        {
            // The project is saved only when at least one property key was written.
            boolean saveData = false;
            
            if( this.projectPropertyKey != null && this.projectPropertyKey.length() > 0 )
            {
                Object value = this.formValue();
                this.project.setValueForKey(this.projectPropertyKey, value);
                saveData = true;
            }
            if( this.projectSecondaryPropertyKey != null && this.projectSecondaryPropertyKey.length() > 0 )
            {
                Object value = this.secondaryFormValue();
                this.project.setValueForKey(this.projectSecondaryPropertyKey, value);
                saveData = true;
            }
            
            if( saveData )
            {
                // Clears videoCompiled whenever any form value is stored, even if the value is
                // unchanged.
                this.project.videoCompiled = false;
                if ( this.project.save() == false )
                {
                    AppLog.log("saved project: " + this.project);
                    AppLog.logFrom("Failed to save project", AppLog.LogLevel.WARNING, this);
                }
            }
        }
    }
    
    @Override
    public void setViewData(Object data)
    {
        super.setViewData(data);
        
        // Each lookup falls back to the field's current value, so keys missing from the dictionary
        // keep their defaults or earlier values.
        if( data != null && data instanceof HashMap )
        {
            HashMap<String,Object>dictionary = (HashMap<String,Object>)data;
            this.nextActivityID = DictionaryUtils.getInt(dictionary, DataConstants.PAGE_KEY_NEXT_ACTIVITY, this.nextActivityID);
            this.nextActivityFlags = DictionaryUtils.getInt(dictionary, DataConstants.PAGE_KEY_NEXT_ACTIVITY_FLAG, this.nextActivityFlags);
            this.nextPageID = DictionaryUtils.getInt(dictionary, DataConstants.PAGE_KEY_NEXT_PAGE, this.nextPageID);
            this.projectPropertyKey = DictionaryUtils.getString( dictionary, DataConstants.PAGE_KEY_PROJECT_PROPERTY_KEY, this.projectPropertyKey);
            this.projectSecondaryPropertyKey = DictionaryUtils.getString( dictionary, DataConstants.PAGE_KEY_PROJECT_SECONDARY_PROPERTY_KEY, this.projectSecondaryPropertyKey);
            this.projectValueKey = DictionaryUtils.getString(dictionary, DataConstants.PAGE_KEY_PROJECT_VALUE_KEY, this.projectValueKey);
            this.projectSecondaryValueKey = DictionaryUtils.getString(dictionary, DataConstants.PAGE_KEY_PROJECT_SECONDARY_VALUE_KEY, this.projectSecondaryValueKey);
            this.projectTertiaryValueKey = DictionaryUtils.getString(dictionary, DataConstants.PAGE_KEY_PROJECT_TERTIARY_VALUE_KEY, this.projectTertiaryValueKey);
            
            this.storeProjectActivityNumber = DictionaryUtils.getInt(dictionary, DataConstants.PAGE_KEY_STORE_ACTIVITY_ID, this.storeProjectActivityNumber);
            this.storeProjectActivityPageNumber = DictionaryUtils.getInt(dictionary, DataConstants.PAGE_KEY_STORE_ACTIVITY_PAGE_ID, this.storeProjectActivityPageNumber);
        }
    }
}
