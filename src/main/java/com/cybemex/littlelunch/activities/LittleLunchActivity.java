/*
 * Sets the file log tag and file pages, runs the shared base setup, then logs free memory.
 */
package com.cybemex.littlelunch.activities;

import android.os.Bundle;

import com.fensavel.activity.StateActivity;
import com.fensavel.utils.AppLog;
import com.cybemex.littlelunch.AppConstants;
import com.cybemex.littlelunch.config.PagesData;

public class LittleLunchActivity extends BasePagedActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// set tag
		AppLog.TAG = AppConstants.ACT_TAG_FILE;
		
		pageControllers = PagesData.getFileActivityPagesData();
		
		// The base onCreate resets AppLog.TAG to APP_TAG, so the file tag applies only to logging
		// before this call.
		super.onCreate(savedInstanceState);
		
		// crash
		try {
			AppLog.log("Initial free MEMORY: " + StateActivity.freeMemory());
		}
		catch (Exception ex) {
			AppLog.logFrom("Exception: " + ex, AppLog.LogLevel.ERROR, this);
		}
	}
}
