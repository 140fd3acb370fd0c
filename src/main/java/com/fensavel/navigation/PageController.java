/*
 * Opens an activity picked by index from a list of class names and returns whether it opened.
 * openPage wraps the page ID in a ParcelableInt, adds any caller data to the same map, and hands
 * the class name, map and flags to StateActivity.openActivity. getActivityClass runs the same
 * index lookup without opening anything. activityClasses must be set before either call, or both
 * calls fail.
 */
package com.fensavel.navigation;

import android.os.Parcelable;

import com.fensavel.activity.StateActivity;
import com.fensavel.activity.keys.ActivityStateKeys;
import com.fensavel.base.ActivityBase;
import com.fensavel.utils.AppLog;
import com.fensavel.utils.AppLog.LogLevel;
import com.fensavel.utils.data.ParcelableInt;

import java.util.ArrayList;
import java.util.HashMap;

public class PageController
{
	public ArrayList<String>				activityClasses			=	null;
	public ArrayList<HashMap<String, Object>> pageData					=	null;
	protected int							currentActivityId		=	-1;
	
	
	public ActivityBase						primaryTransition		=	null;
	public ActivityBase						secondaryTransition		=	null;
	
	
	public boolean openPage(int id, int pageID, int flags, HashMap<String,Parcelable> data)
	{
		boolean success = false;
		
		//check for data
		if(activityClasses != null)
		{
			// Valid ids run from 0 to size - 1. For example, with 3 classes, ids 0, 1 and 2 pass,
			// while -1 or 3 log a warning and return false.
			if(id >= 0 && id < activityClasses.size())
			{
				//get activity class
				String activityClass = activityClasses.get(id);
				if(activityClass != null && activityClass.length() > 0)
				{
					try
					{
						//setup data
						HashMap<String, Parcelable> activityData = new HashMap<String, Parcelable>();
						
						//add page ID
						ParcelableInt pageIdData = new ParcelableInt(pageID);
						// The page ID goes in before the caller's data, so a caller entry under
						// the same key replaces it.
						if(pageIdData != null) activityData.put(ActivityStateKeys.PAGE_ID_KEY, pageIdData);
						
						//if data exists, add
						if(data != null && data instanceof HashMap<?, ?>) activityData.putAll(data);
						
						
						//open
						boolean opened = StateActivity.openActivity(activityClass, activityData, flags);
						if(opened)
						{
							// Only a true result from openActivity updates the id. It stays -1
							// until the first successful open.
							currentActivityId = id;
							success = true;
						}
					}
					catch (Exception ex)
					{
						// Any exception while opening leaves success false, so the method returns
						// false instead of throwing.
						AppLog.logFrom("ERROR opening paged activity: " + ex, LogLevel.ERROR, this);
					}
				}
				else
				{
					//ERROR opening activity view, invalid class name for activity
					AppLog.logFrom("ERROR opening activity page, invalid class name for activity", LogLevel.WARNING, this);
				}
			}
			else
			{
				//ERROR opening activity view, invalid activity id
				AppLog.logFrom("ERROR opening activity page, invalid activity ID", LogLevel.WARNING, this);
			}
		}
		else
		{
			//ERROR opening activity view, no data object found
			AppLog.logFrom("ERROR opening activity page, no activities data found", LogLevel.WARNING, this);
		}
		
		return success;
	}
	
	
	public String getActivityClass(int activityID)
	{
		String className = null;
		
		// A missing list or an out-of-range id returns null.
		if(activityClasses != null && activityID >= 0 && activityID < activityClasses.size())
		{
			className = activityClasses.get(activityID);
		}
		
		return className;
	}
}
