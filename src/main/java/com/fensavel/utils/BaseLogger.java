/*
 * Instance logger that writes through android.util.Log, using the runtime class's simple name as
 * the tag, so subclasses such as the parcelable data types log under their own names.
 */
package com.fensavel.utils;

import android.util.Log;

public class BaseLogger
{
    
  // --------------------------------------------------------------------------------------------
  public enum Severity {
      VERBOSE,
      DEBUG,
      INFO,
      WARNING,
      ERROR
  }
  
  // --------------------------------------------------------------------------------------------
  public void log(String data)
  {
      log(data, Severity.INFO);
  }
  
  // --------------------------------------------------------------------------------------------
  public void log(String data, Severity severity)
  {
    // VERBOSE and any unmatched severity fall through to Log.v; a null severity throws
    // NullPointerException at the switch.
    switch(severity)
    {
      case ERROR:
        Log.e(this.getClass().getSimpleName(), data);
        break;
      case WARNING:
        Log.w(this.getClass().getSimpleName(), data);
        break;
      case INFO:
        Log.i(this.getClass().getSimpleName(), data);
        break;
      case DEBUG:
        Log.d(this.getClass().getSimpleName(), data);
        break;
      case VERBOSE:
      default:
        Log.v(this.getClass().getSimpleName(), data);
        break;
    }
  }
  
}
