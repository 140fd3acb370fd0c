package com.fensavel.utils;

/**
 * Utility class to provide different path related functions
 * for consistent implicit coding. These are agnostic to file system
 * implementation.
 *
 */
public class PathUtils
{
  /**
   * Create a new path from two segments, providing any
   * path building operations required. Does not create local storage
   * of any kind. Resolving of of '.' and other resolution
   * is NOT supported.
   * @param basePath Base path to use for joining
   * @param extendedRelativePath Relative path to append to base path
   * @return A path representing both segments
   */
  public static String join(String basePath, String extendedRelativePath)
  {
    // If both parts are null or empty, the result is the base value unchanged, so it can be null.
    String extendedPath = null;
    
    // Basic joins include when either is not null or empty string
    // In this case, build and return the appropriate string
    if (basePath == null || basePath.length() == 0)
    { // includes null case
      extendedPath = extendedRelativePath;
    }
    else if (extendedRelativePath == null || extendedRelativePath.length() == 0)
    { // includes empty and null case
      extendedPath = basePath;
    }
    else
    {
      // Both paths are valid. Find out what and how to combine
      StringBuilder pathBuilder = new StringBuilder(basePath);
      
      // If the slash does not exist in either one, provide it
      char t1 = basePath.charAt(basePath.length()-1);
      // A separator is added only when neither side has one at the join. For example, "usr" +
      // "lib" gives "usr/lib" and "usr/" + "lib" gives "usr/lib".
      char t2 = extendedRelativePath.charAt(0);

      // Append the supplied path component to existing
      if (t1 != '/' && t2 != '/')
      { // neither are slash
        pathBuilder.append('/');
      }
      
      // The relative part is appended as given, with no normalising of "." or ".." segments.
      pathBuilder.append(extendedRelativePath);
      extendedPath = pathBuilder.toString();
    }
    
    return extendedPath;
  }
  
}
