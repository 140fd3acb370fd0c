/*
 * Counts app launches in private SharedPreferences, keeping a total count, a count for the current
 * version name and a third bundle counter. processLaunch loads the stored counts through the
 * shared activity, increments each one and writes them back. It then sets a static flag, so later
 * calls in the same process change nothing. The counts stay in static fields for
 * getVersionLaunchCount to read.
 */
package com.fensavel.launch;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import com.fensavel.activity.StateActivity;
import com.fensavel.utils.AppLog;
import com.fensavel.utils.AppLog.LogLevel;

public class LaunchHandler {
    private static final String LAUNCH_PREFERENCES_KEY = "AMLaunchHandlerPreferences";
    private static final String LAST_APP_VERSION_KEY = "lastAppVersion";
    private static final String LAST_APP_BUNDLE_KEY = "lastBundleVersion";
    private static final String NUMBER_APP_LAUNCHES_KEY = "NumberOfAppLaunches";
    private static final String NUMBER_VERSION_LAUNCHES_KEY = "NumberOfVersionLaunches";
    private static final String NUMBER_BUNDLE_LAUNCHES_KEY = "NumberOfBundleLaunches";

    /**
     * Set only once package info has been read and the counts updated. If the activity,
     * preferences or package info is missing, or an exception is thrown, it stays false and the
     * next call tries again.
     */
    private static boolean launchesProcessed = false;
    private static int appLaunchCount = 0;
    private static int versionLaunchCount = 0;
    private static int bundleLaunchCount = 0;

    /**
     * Values stored by an earlier launch, or null when absent.
     */
    private static String lastAppVersion = null;
    private static String lastBundleVersion = null;

    public static void processLaunch() {
        // only bother if this is the first launch since the app started
        //  -> otherwise, we don't want to mess with launch counts
        if(launchesProcessed == false) {
            Activity currActivity = StateActivity.sharedInstance();
            if (currActivity != null) {
                SharedPreferences launchPreferences = currActivity.getSharedPreferences(LAUNCH_PREFERENCES_KEY, Activity.MODE_PRIVATE);
                if (launchPreferences != null) {
                    try {
                        PackageInfo packageInfo = currActivity.getPackageManager().getPackageInfo(currActivity.getPackageName(), 0);
                        if (packageInfo != null) {
                            String currAppVersion = packageInfo.versionName;

                            SharedPreferences.Editor launchPrefsEditor = null;
                            // Stored values are read only when present, so a first run keeps the
                            // field defaults of 0 and null.
                            if (launchPreferences.contains(LAST_APP_VERSION_KEY)) {
                                lastAppVersion = launchPreferences.getString(LAST_APP_VERSION_KEY, null);
                            }
                            if (launchPreferences.contains(LAST_APP_BUNDLE_KEY)) {
                                lastBundleVersion = launchPreferences.getString(LAST_APP_BUNDLE_KEY, null);
                            }

                            if (launchPreferences.contains(NUMBER_APP_LAUNCHES_KEY)) {
                                appLaunchCount = launchPreferences.getInt(NUMBER_APP_LAUNCHES_KEY, 0);
                            }
                            if (launchPreferences.contains(NUMBER_BUNDLE_LAUNCHES_KEY)) {
                                bundleLaunchCount = launchPreferences.getInt(NUMBER_BUNDLE_LAUNCHES_KEY, 0);
                            }

                            // lastAppVersion must already be loaded above for this comparison. For
                            // example, a stored version of 1.2 with 5 launches and a current
                            // version of 1.3 resets the count to 0, and it becomes 1 after the
                            // increment. A null version on either side keeps the old count.
                            if (launchPreferences.contains(NUMBER_VERSION_LAUNCHES_KEY)) {
                                versionLaunchCount = launchPreferences.getInt(NUMBER_VERSION_LAUNCHES_KEY, 0);
                                // reset the version launches to 0 if this isn't the same version as before
                                if (lastAppVersion != null && currAppVersion != null) {
                                    if (false == lastAppVersion.equals(currAppVersion)) {
                                        versionLaunchCount = 0;
                                    }
                                }
                            }

                            // Each processed launch increments all three counts, the first one
                            // included, so a fresh install ends with each count at 1.
                            appLaunchCount++;
                            versionLaunchCount++;
                            bundleLaunchCount++;

                            // apply writes asynchronously, but the static fields already hold the
                            // new values, so the getter reflects them at once.
                            launchPrefsEditor = launchPreferences.edit();
                            if (launchPrefsEditor != null) {
                                launchPrefsEditor.putInt(LaunchHandler.NUMBER_APP_LAUNCHES_KEY, LaunchHandler.appLaunchCount);
                                launchPrefsEditor.putInt(LaunchHandler.NUMBER_VERSION_LAUNCHES_KEY, LaunchHandler.versionLaunchCount);
                                launchPrefsEditor.putInt(LaunchHandler.NUMBER_BUNDLE_LAUNCHES_KEY, LaunchHandler.bundleLaunchCount);
                                launchPrefsEditor.putString(LaunchHandler.LAST_APP_VERSION_KEY, currAppVersion);
                                launchPrefsEditor.apply();
                            }
                            LaunchHandler.launchesProcessed = true;
                        }
                    } catch (Exception e) {
                        AppLog.logAtLevel("[LaunchHandler] ERROR processing values: " + e, LogLevel.ERROR);
                    }
                } else {
                    AppLog.logAtLevel("[LaunchHandler] ERROR processing values, unable to find preferences", LogLevel.ERROR);
                }
            } else {
                AppLog.logAtLevel("[LaunchHandler] ERROR processing values, could not find base activity", LogLevel.ERROR);
            }
        }
    }

    /**
     * Returns 0 until processLaunch has succeeded in this process. After that, it returns the
     * number of launches since the version name last changed, counting the current one.
     */
    public static int getVersionLaunchCount() {
        return LaunchHandler.versionLaunchCount;
    }
}
