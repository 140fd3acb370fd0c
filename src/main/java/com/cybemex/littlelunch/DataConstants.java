/*
 * Named string keys for project and page data: the active project key, then page keys for display,
 * navigation, form fields, stored activity and page IDs, project value and property keys, and the
 * file name and icon.
 */
package com.cybemex.littlelunch;

public class DataConstants {

	public static String ACTIVITY_KEY_PROJECT = "activeProject";
	

	/**
	 * Page keys follow; every one holds a distinct literal, so no two keys name the same entry.
	 */
	public static String PAGE_KEY_TITLE = "title";
	public static String PAGE_KEY_BACKGROUND = "backgroundImage";
	public static String PAGE_KEY_HIDE_BACK_BUTTON = "hideBackButton";
	public static String PAGE_KEY_HELP_TEXT = "helpText";
	public static String PAGE_KEY_NEXT_ACTIVITY = "nextActivity";
	public static String PAGE_KEY_NEXT_ACTIVITY_FLAG = "nextActivityFlag";
	public static String PAGE_KEY_NEXT_PAGE = "nextPage";

	public static String PAGE_KEY_FIELD_TITLE = "fieldTitle";
	public static String PAGE_KEY_FIELD_TEXT = "fieldText";

	public static String PAGE_KEY_STORE_ACTIVITY_ID = "storedActivityID";
	public static String PAGE_KEY_STORE_ACTIVITY_PAGE_ID = "storedActivityPageID";
	/**
	 * A page can name project entries through up to three value keys and two property keys.
	 */
	public static String PAGE_KEY_PROJECT_VALUE_KEY = "projectValueKey";
	public static String PAGE_KEY_PROJECT_SECONDARY_VALUE_KEY = "projectSecondaryValueKey";
	public static String PAGE_KEY_PROJECT_TERTIARY_VALUE_KEY = "projectTertiaryValueKey";
	public static String PAGE_KEY_PROJECT_PROPERTY_KEY = "projectPropertyKey";
	public static String PAGE_KEY_PROJECT_SECONDARY_PROPERTY_KEY = "projectSecondaryPropertyKey";

	public static String PAGE_KEY_FILE_NAME = "fileName";
	public static String PAGE_KEY_PAGE_ICON = "pageIcon";
	

}
