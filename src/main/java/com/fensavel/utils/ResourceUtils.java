package com.fensavel.utils;

import android.app.Activity;
import android.content.res.Resources;

import com.fensavel.activity.StateActivity;

/**
 * Collection of helpful functions for resolving application resource requests
 * (strings, etc.) within application space.
 *
 */
public class ResourceUtils
{
  /**
   * Get the string from application resources
   * @param resourceID ID of the string to retrieve
   * @return The resolved string, or null if no activity or resources are available
   */
  public static String getString(int resourceID)
  {
    // Stays null when there is no shared activity or it has no resources.
    String resolvedString = null;
    
    Activity activity = StateActivity.sharedInstance();
    if (activity != null)
    {
      Resources res = activity.getResources();
      if (res != null)
      {
        // Goes through the shared activity, so it only resolves while one is set. An unknown ID
        // makes the resources lookup throw instead of returning null.
        resolvedString = res.getString(resourceID);
      }
    }
    
    return resolvedString;
  }
  
  
}
