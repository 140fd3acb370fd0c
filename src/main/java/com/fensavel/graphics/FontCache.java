/*
 * Loads Typeface objects by asset file name from the current shared activity and keeps them in a
 * lazily created static map, so later requests for the same name return the stored instance.
 * Failures are logged and give null.
 */
package com.fensavel.graphics;

import android.app.Activity;
import android.graphics.Typeface;

import com.fensavel.activity.StateActivity;
import com.fensavel.utils.AppLog;
import com.fensavel.utils.AppLog.LogLevel;

import java.util.HashMap;

public class FontCache {
	private static HashMap<String, Typeface> fonts = null;
	private static HashMap<String, Typeface> getFontMap() {
		if(fonts == null) {
			fonts = new HashMap<String, Typeface>();
		}
		
		return fonts;
	}
	
	/**
	 * Returns null for a null or empty name, when no shared activity exists, or when asset loading
	 * throws. Only successful loads are stored, so a name that failed is tried again on the next
	 * call.
	 */
	public static Typeface loadTypeface(String fontName) {
		Typeface newTypeface = null;
		
		if(fontName != null && fontName.length() > 0) {
			HashMap<String, Typeface> fontList = getFontMap();
			if(fontList != null && fontList.containsKey(fontName)) {
				newTypeface = fontList.get(fontName);
			}
			else {
				Activity currActivity = StateActivity.sharedInstance();
				if(currActivity != null) {
					try {
						newTypeface = Typeface.createFromAsset(currActivity.getAssets(), fontName);
						if(newTypeface != null) {
							fonts.put(fontName, newTypeface);
						}
					}
					catch(Exception e) {
						AppLog.logAtLevel("ERROR creating typeface[" + fontName + "]: " + e, LogLevel.ERROR);
					}
				}
				else {
					AppLog.logAtLevel("ERROR creating typeface[" + fontName + "], could not find activity context", LogLevel.WARNING);
				}
			}
		}
		else {
			AppLog.logAtLevel("ERROR creating typeface, invalid font name", LogLevel.ERROR);
		}
		
		return newTypeface;
	}
}
