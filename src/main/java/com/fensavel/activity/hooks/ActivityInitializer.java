/*
 * Callback contract that receives an activity together with a StateActivity.ActivityEvent to act
 * on.
 */
package com.fensavel.activity.hooks;

import android.app.Activity;

import com.fensavel.activity.StateActivity;

public interface ActivityInitializer {
    public void initialize(Activity activity, StateActivity.ActivityEvent event);
}
