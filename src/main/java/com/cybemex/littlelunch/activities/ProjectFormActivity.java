package com.cybemex.littlelunch.activities;

import android.os.Bundle;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.fensavel.utils.AppLog;
import com.cybemex.littlelunch.AppConstants;
import com.cybemex.littlelunch.config.PageConstants;
import com.cybemex.littlelunch.config.PagesData;

/**
 * Back with one controller left opens the file activity at its home page.
 */
public class ProjectFormActivity extends BasePagedActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// set tag
		AppLog.TAG = AppConstants.ACT_TAG_PROJECT;

		// The page set is assigned before super.onCreate, and the zero-size surface view is added
		// only after it.
		pageControllers = PagesData.getProjectActivityPagesData();

		super.onCreate(savedInstanceState);

		// crash
		try {

			// initialise surface
			SurfaceView sw = new SurfaceView(this);

			// define layout
			FrameLayout.LayoutParams swParams = new FrameLayout.LayoutParams(0, 0);

			// set layout and surface
			addContentView(sw, swParams);

			// define up action
			backActivityID = PageConstants.Activites.FILE.ordinal();
			backActivityPageID = PageConstants.FileActivityPages.HOME.ordinal();

		} // end try
		catch (Exception ex) {
			AppLog.logFrom("Exception: " + ex, AppLog.LogLevel.ERROR, this);

		} // end catch

	} // end onCreate

} // end ProjectFormActivity
