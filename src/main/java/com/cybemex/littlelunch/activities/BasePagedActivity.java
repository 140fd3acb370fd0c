package com.cybemex.littlelunch.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.fensavel.activity.PagedActivity;
import com.fensavel.activity.StateActivity;
import com.fensavel.activity.keys.ActivityStateKeys;
import com.fensavel.navigation.PageController;
import com.fensavel.navigation.PageHistoryItem;
import com.fensavel.navigation.ViewController;
import com.fensavel.utils.AppLog;
import com.fensavel.utils.data.ParcelableArray;
import com.fensavel.utils.data.ParcelableInt;
import com.fensavel.utils.data.ParcelableMap;
import com.cybemex.littlelunch.AppConstants;
import com.cybemex.littlelunch.config.PagesData;
import com.cybemex.littlelunch.models.ProjectManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Base for the paged activities. It holds the shared page controller and an optional back target
 * used when the navigation stack is nearly empty.
 */
public class BasePagedActivity extends PagedActivity {

	public PageController	pageController	= null;

	/**
	 * -1 means no custom back target; onBackPressed only redirects when backActivityID is 0 or
	 * more.
	 */
	protected int			backActivityID		= -1;
	protected int			backActivityPageID	= -1;

	// basic initialization
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// apply reference size
		baseScreenX = 2048;
		baseScreenY = 1496;

		// Subclasses assign pageControllers before calling this, and the reference size is set
		// first so both are in place during base creation.
		super.onCreate(savedInstanceState);

		// crash
		try {

			// set tag
			AppLog.TAG = AppConstants.APP_TAG;

			// define basics
			pageController = new PageController();

			// If anything above throws, the error is logged and pageController may stay null;
			// openPagedActivityWithHistory then returns false.
			pageController.activityClasses = PagesData.getActivitiesData();

		} // end try
		catch (Exception ex) {

			// log error
			AppLog.logFrom("ERROR creating activity: " + ex, AppLog.LogLevel.ERROR, this);

		} // end catch

	} // end onCreate

	// shortcut
	public static boolean openPagedActivityWithHistory(int activityID, int pageID, int flags, HashMap<String, Parcelable> data) {

		// Returns false when there is no shared instance or controller, or when the target is the
		// current class and already at pageID. A different class gets a new activity with a
		// built-up page history.
		boolean didOpen = false;

		AppLog.log("==OPEN - activity: " + activityID + " - page: " + pageID);

		// get shared instance for next activity
		BasePagedActivity sharedActivity = (BasePagedActivity) StateActivity.sharedInstance();

		if (sharedActivity != null) {

			if (sharedActivity.pageController != null) {

				// get controller
				PageController pageController = sharedActivity.pageController;

				// store current page
				int currentPageID = sharedActivity.getCurrentPageIndex();

				// get class for activity
				String classString = pageController.getActivityClass(activityID);

				// check if we need to switch pages or activities
				// if target has same class name, it's the same activity
				// switch state to active
				if (instance.getClass().getName().equals(classString)) {

					// check if we're going back or forward
					if (currentPageID > pageID) {

						// back is simple
						sharedActivity.returnToPage(pageID);

						didOpen = true;

					} // end if (currentPageID > pageID)
					else

					if (currentPageID < pageID) {

						// Forward moves append pages currentPageID+1 through pageID, e.g. from
						// page 1 to page 4 adds items 2, 3 and 4.
						ArrayList<PageHistoryItem> pageHistory = sharedActivity.pagesHistory;

						if (pageHistory == null) {

							// no page history, create array
							pageHistory = new ArrayList<PageHistoryItem>();

						} // end if (pageHistory == null)

						// forward requires moving history items to the history queue...
						if (pageHistory != null) {

							// start at current page INDEX, and add until we find our next page
							for (int i = currentPageID + 1; i <= pageID; i++) {

								// create item
								PageHistoryItem historyItem = new PageHistoryItem(i, null);

								// add to queue
								pageHistory.add(historyItem);

							} // end for

							// set updated page history
							sharedActivity.setPagesHistory(pageHistory);

							// if we have shared data, re-apply it to the activity
							if (data != null && data.size() > 0) {
								// Caller data is applied to the existing instance only when there
								// is at least one entry.
								Bundle extras = new Bundle();

								for (Map.Entry<String, Parcelable> datum : data.entrySet())
									extras.putParcelable(datum.getKey(), datum.getValue());

								// set data
								sharedActivity.applyActivityData(extras);

							} // end if (data != null && data.size() > 0)

							// done
							didOpen = true;

						} // end if (pageHistory != null)

					} // end if (currentPageID < pageID)

				} // end if (class names match)
				else
				{

					// create new data that builds up the correct page history
					HashMap<String, Parcelable> newData = new HashMap<String, Parcelable>();

					// The new activity gets history entries for pages 0 to pageID-1, e.g. pageID 3
					// gives 0, 1, 2. pageID 0 sends no navigation data.
					if (pageID > 0) {

						ParcelableArray<Object> navigationData = new ParcelableArray<Object>();

						for (int i = 0; i < pageID; i++) {

							// create page history item
							ParcelableMap<Object> pageHistoryData = new ParcelableMap<Object>();

							if (pageHistoryData != null) {

								// add page data (page that was viewed)
								pageHistoryData.put(ActivityStateKeys.PAGE_ID_KEY, new ParcelableInt(i));

								// add to array
								navigationData.add(pageHistoryData);

							} // end if (pageHistoryData != null)

						} // end for (int i = 0; i < pageID; i++)

						// add data
						newData.put(ActivityStateKeys.NAVIGATION_DATA_KEY, navigationData);

					} // end if (pageID > 0)

					// Added after the navigation data, so a caller entry under NAVIGATION_DATA_KEY
					// replaces the built history.
					if (data != null) {

						// add all elements
						newData.putAll(data);

					} // end if (data != null)

					// construct new activity with given flag
					didOpen = pageController.openPage(activityID, pageID, flags, newData);

				}// end if (class names match)... ELSE

			} // end if (sharedActivity.pageController != null)

		} // end if (sharedActivity != null)
		else
		{
			// Only a missing shared instance is logged; a null pageController returns false
			// without a log entry.
			AppLog.logAtLevel("ERROR opening activity page, could not find activity", AppLog.LogLevel.WARNING);
		}// end if (sharedActivity != null)...ELSE

		// done
		return didOpen;

	} // end openPagedActivityWithHistory

	@Override
	public void onSaveInstanceState(Bundle outState) {

		// Project state is stored in the same bundle after the base state.
		super.onSaveInstanceState(outState);

		// store
		ProjectManager.storeProjectInstance(outState);

	} // end onSaveInstanceState

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {

		// Restores the project that onSaveInstanceState stored in this bundle, before the pages
		// that use it are built again.
		ProjectManager.restoreProjectInstance(savedInstanceState);

		super.onRestoreInstanceState(savedInstanceState);

	} // end onRestoreInstanceState

	@Override
	public void onBackPressed() {

		// The custom back only applies when a target is set and at most one view controller
		// remains. It reopens the target with FLAG_ACTIVITY_CLEAR_TOP.
		boolean shouldHandleDefault = true;

		// custom action for returning to a given screen
		if (backActivityID >= 0 && navigationController != null) {

			// get view controllers
			ArrayList<ViewController> viewControllers = navigationController.getControllers();

			// clear up any old stacked activities
			if (viewControllers == null || viewControllers.size() <= 1) {

				// activities are empty, return to next configured menu
				openPagedActivityWithHistory(backActivityID, backActivityPageID, Intent.FLAG_ACTIVITY_CLEAR_TOP, null);

				// done
				shouldHandleDefault = false;

			} // end if (viewControllers.size() <= 1)

		} // end if (backActivityID >= 0 && navigationController != null)

		// Normal back handling whenever the custom redirect did not run.
		if (shouldHandleDefault) {

			// call super
			super.onBackPressed();

		} // end if (shouldHandleDefault)

	} // end onBackPressed

} // end BasePagedActivity
