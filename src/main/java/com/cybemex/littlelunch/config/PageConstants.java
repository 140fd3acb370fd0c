package com.cybemex.littlelunch.config;

/**
 * Enum sets naming the states and pages of each activity.
 */
public class PageConstants {
	
	/** Story element modes of the video activity **/
	public static enum VideoActivityStates {
		/**
		 * Declared in story-arc order, from introduction through conflict, rising action and
		 * climax to resolution.
		 */
		INTRODUCTION,
		CONFLICT,
		RISING_ACTION,
		CLIMAX,
		RESOLUTION,
		
	} // end enum VideoActivityStates
	
	/** Pages (i.e. sub-stacks of views) in video activity **/
	public static enum VideoActivityPages {
		INTRODUCTION,
		RECORD_VIDEO_PAST,
		RECORD_VIDEO_PRESENT,
		
		VOICE_OVER_MENU,
		RECORD_VOICE_OVER,
		
	} // end enum VideoActivityPages
	
	/** Pages (i.e. sub-stacks of views) in the menu activity **/
	public static enum MenuActivityPages {
		MENU,
		PRESENT_VIDEO,
		SHARE_VIDEO,		
		
	} // end enum MenuActivityPages
	
	/** Pages (i.e. sub-stacks of views) in the project activity **/
	public static enum ProjectActivityPages {
		AUTHOR,
		OUTLINE,
		
		CHARACTER,
		PROTAGONIST_PHOTO,
		CREDITS_LIST,
		
		TIME_SELECTION,
		DRAW_MAP,
		
	} // end enum ProjectActivityPages
	
	/** Pages (i.e. sub-stacks of views) in the file operations activity **/
	public static enum FileActivityPages {
		HOME,
		EXISTING_PROJECT, // for displaying list of user saved projects from which to choose
		
	} // end enum FileActivityPages
	
	/** Collection of the app's activities **/
	public static enum Activites {
		FILE,
		PROJECT,
		MENU,
		VIDEO,
		
	} // end enum Activites
	
	
} // end class PageConstants
