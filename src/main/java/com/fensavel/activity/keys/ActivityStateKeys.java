/*
 * Holds the string keys, all sharing one package-style prefix, for state, data, page ID,
 * navigation data and controller class entries.
 */
package com.fensavel.activity.keys;

public class ActivityStateKeys {
    public static String STATE_KEY = "com.fensavel.activity.state";
    public static String DATA_KEY = "com.fensavel.activity.data";
    public static String PAGE_ID_KEY = "com.fensavel.activity.pageID";
    public static String NAVIGATION_DATA_KEY = "com.fensavel.activity.navigationController.data";
    public static String CONTROLLER_CLASS_KEY = "com.fensavel.activity.controller.class";
}
