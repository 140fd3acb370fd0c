/*
 * Static logging facade over android.util.Log. The plain message overloads all funnel into
 * logWithLabelFrom, which may prefix the caller's simple class name and then picks the Log method
 * that matches the level. logException, reached directly or through the exception overload of log,
 * instead renders the full stack trace and logs it at error under TAG. When errorDialogEnabled is
 * set, it also posts an alert dialog to the main thread of StateActivity.sharedInstance(). TAG and
 * errorDialogEnabled are mutable statics shared by all callers, so changing either one affects
 * every later log call.
 */
package com.fensavel.utils;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.Log;

import com.fensavel.activity.StateActivity;

import java.io.PrintWriter;
import java.io.StringWriter;

public class AppLog
{
    // --------------------------------------------------------------------------------------------
    public static String TAG = "MyApplication";
    /**
     * When true, logException also shows each logged exception in a dialog; the plain message
     * methods never show one.
     */
    public static boolean errorDialogEnabled = false;
    // --------------------------------------------------------------------------------------------
    public enum LogLevel {
        VERBOSE,
        DEBUG,
        INFO,
        WARNING,
        ERROR
    }
    // --------------------------------------------------------------------------------------------
    public static void log(String data) { logAtLevel(data); }
    /**
     * fromClass is an instance whose runtime class name becomes the prefix, so passing a Class
     * object would give the prefix [Class].
     */
    public static void log(String context, LogLevel level, Object fromClass) { logFrom(context, level, fromClass); }
    public static void log(String context, Exception exception, Object fromClass) { logException(context, exception, fromClass); }
    // --------------------------------------------------------------------------------------------
    public static void logAtLevel(String data)
    {
        logAtLevel(data, LogLevel.INFO);
    }
    
    // --------------------------------------------------------------------------------------------
    public static void logAtLevel(String context, LogLevel level)
    {
      logWithLabel(AppLog.TAG, context, level);
    }
  
  
    // --------------------------------------------------------------------------------------------
    public static void logFrom(String context, LogLevel level, Object fromClass)
    {
      logWithLabelFrom(AppLog.TAG, context, level, fromClass);
    }

    // --------------------------------------------------------------------------------------------
    public static void logWithLabel(String label, String context, LogLevel level)
    {
      logWithLabelFrom(label, context, level, null);
    }
    
    // --------------------------------------------------------------------------------------------
    public static void logWithLabelFrom(String label, String context, LogLevel level, Object fromClass)
    {
      // Contextualize the log entry by prepending name of class requesting log
      // do this only if there is a valid 'from' object and non-empty string
      if (fromClass != null)
      {
        // Uses the runtime class, so a subclass instance logs its own name; e.g. a ParcelableMap
        // instance with context "read failed" gives "[ParcelableMap] read failed". Anonymous
        // classes have an empty simple name, which the length check skips, leaving the message
        // without a prefix.
        String fromTag = fromClass.getClass().getSimpleName();
        if (fromTag != null && fromTag.length() > 0)
        {
          context = "[" + fromTag + "] " + context;
        }
      }
      
      // level must be non-null, since switching on a null enum throws NullPointerException;
      // VERBOSE and any unmatched value go to Log.v.
      switch(level)
      {
        case ERROR:
          Log.e(label, context);
          break;
        case WARNING:
          Log.w(label, context);
          break;
        case INFO:
          Log.i(label, context);
          break;
        case DEBUG:
          Log.d(label, context);
          break;
        case VERBOSE:
        default:
          Log.v(label, context);
          break;
      }
    }
    
    
    // --------------------------------------------------------------------------------------------
    /**
     * Log the exception to the main log, and optionally show it in an error dialog
     * @param context Context message to display with the exception
     * @param exception
     */
    public static void logException(String context, Exception exception, Object fromClass)
    {
        String exceptionString = null;
        // The stack trace is captured into a string so it lands in the same single log entry; with
        // a null exception, exceptionString stays null and is concatenated as the text null.
        if( exception != null )
        {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            exception.printStackTrace(pw);
            exceptionString = sw.toString();
        }
        
        // Contextualize the log entry by adding name of class, if provided
        // and valid
        if (fromClass != null)
        {
          String fromTag = fromClass.getClass().getSimpleName();
          if (fromTag != null && fromTag.length() > 0)
          {
            context = "[" + fromTag + "] " + context;
          }
        }
        
        // The entry is the context, then the exception's toString, then the stack trace on the
        // following lines, and the dialog shows the same text.
        String entry = context + exception + "\n" + exceptionString;
        Log.e(TAG, entry);
        // When enabled, show dialog on detected error
        if (errorDialogEnabled == true)
        {
            showErrorDialog(entry);
        }
    }
    
  // Shows the message in an alert dialog, posted to the main thread
  public static void showErrorDialog(String message)
  {
      final StateActivity activity = StateActivity.sharedInstance();
      // Dialogs have to be built on the UI thread, so the work is posted to a Handler bound to the
      // activity's main looper; this line needs sharedInstance() to return a live activity.
      Handler uiThread = new Handler(activity.getMainLooper());
      class ErrorDialogThread extends Thread
      {
          public String message = null;
          public ErrorDialogThread(String message)
          {
              this.message = message;
          }
          
          @Override
          public void run()
          {
              // The activity is looked up again when the posted code runs, so the dialog attaches
              // to whichever instance is current at that moment.
              final StateActivity activityFinal = StateActivity.sharedInstance();
              AlertDialog.Builder builder = new AlertDialog.Builder( activityFinal );
              if( builder != null )
              {
                  builder.setTitle("ERROR");
                  builder.setMessage(message);
            
                  builder.setPositiveButton( "OK", new DialogInterface.OnClickListener() {
                      @Override
                      public void onClick(DialogInterface dialog, int id)
                      {
                          // nothing
                      }
                  } );
                  
                  AlertDialog errorDialog = builder.create();
                  if( errorDialog != null )
                  {
                      errorDialog.show();
                  }
                  else
                  {
                     logAtLevel("ERROR displaying dialog, unable to create alert dialog", LogLevel.WARNING);
                  }
              }
              else
              {
                  logAtLevel("ERROR displaying dialog, unable to create alert builder", LogLevel.WARNING);
              }
          }
      }
      
      Thread thread = new ErrorDialogThread(message);
      // The Thread subclass serves only as a Runnable: the Handler calls its run() on the main
      // thread, and no separate thread is ever started.
      uiThread.post(thread);
  }
    
}
