/*
 * Static app settings: log tags, the saved-project folder and file name, and the output video
 * size.
 */
package com.cybemex.littlelunch;

public class AppConstants {
	
	public static String APP_TAG = "SP.LL";
	
	/**
	 * These are built once when the class loads, so reassigning APP_TAG later leaves these tags
	 * unchanged.
	 */
	public static String ACT_TAG_FILE = APP_TAG+".FILE";
	public static String ACT_TAG_PROJECT = APP_TAG+".PROJ";
	public static String ACT_TAG_MENU = APP_TAG+".MENU";
	public static String ACT_TAG_VIDEO = APP_TAG+".VIDEO";

	
	public static String PROJECT_SAVE_FOLDER = "projects";
	public static String PROJECT_SAVE_FILE_NAME = "projectData.data";
	
	// app settings
	public static int OUTPUT_VIDEO_WIDTH = 640;
	public static int OUTPUT_VIDEO_HEIGHT = 480;
}
