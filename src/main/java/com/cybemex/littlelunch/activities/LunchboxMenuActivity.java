/*
 * Menu activity: sets its log tag and menu pages, runs the base setup, then points back navigation
 * at the project activity's draw-map page.
 */
package com.cybemex.littlelunch.activities;

import android.os.Bundle;

import com.fensavel.utils.AppLog;
import com.cybemex.littlelunch.AppConstants;
import com.cybemex.littlelunch.config.PageConstants;
import com.cybemex.littlelunch.config.PagesData;

public class LunchboxMenuActivity extends BasePagedActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AppLog.TAG = AppConstants.ACT_TAG_MENU;

		pageControllers = PagesData.getMenuActivityPagesData();
		
		super.onCreate(savedInstanceState);
		
		// crash
		try {
			
			// define up action
			backActivityID = PageConstants.Activites.PROJECT.ordinal();
			// With backActivityID non-negative, the base onBackPressed opens this target when at
			// most one view controller remains.
			backActivityPageID = PageConstants.ProjectActivityPages.DRAW_MAP.ordinal();

		} // end try
		catch (Exception ex) {
			AppLog.logFrom("Exception: " + ex, AppLog.LogLevel.ERROR, this);

		} // end catch
		
	}
}
