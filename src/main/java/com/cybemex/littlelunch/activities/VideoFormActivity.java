package com.cybemex.littlelunch.activities;

import android.os.Bundle;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.fensavel.utils.AppLog;
import com.cybemex.littlelunch.AppConstants;
import com.cybemex.littlelunch.config.PageConstants;
import com.cybemex.littlelunch.config.PagesData;

public class VideoFormActivity extends BasePagedActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// set tag
		AppLog.TAG = AppConstants.ACT_TAG_VIDEO;

		// apply sent data
		applyActivityData(getIntent().getExtras());

		// Intent extras are applied first, so the page set is built from state that already
		// includes them.
		pageControllers = PagesData.getVideoActivityPagesData(this.state);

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
			backActivityID = PageConstants.Activites.MENU.ordinal();
			// Back with one controller left returns to the menu page of the menu activity,
			// addressed by enum ordinals.
			backActivityPageID = PageConstants.MenuActivityPages.MENU.ordinal();

		} // end try
		catch (Exception ex) {
			AppLog.logFrom("Exception: " + ex, AppLog.LogLevel.ERROR, this);

		} // end catch

	} // end onCreate

} // end VideoFormActivity
