/*
 * A base Android activity that keeps a static pointer to its most recently started, restarted or
 * resumed instance, and restores an integer state from saved-instance or launch extras. It passes
 * lifecycle and activity-result callbacks on to registered listeners. onCreate records the
 * instance, runs the launch handler and gives the static design size to the view scaler. It then
 * applies the saved bundle and the intent extras, in that order. The static openActivity helpers
 * start new activities from the shared instance, so they work only while one is current.
 */
package com.fensavel.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.fensavel.activity.hooks.ActivityInitializer;
import com.fensavel.activity.hooks.ActivityResultListener;
import com.fensavel.activity.keys.ActivityStateKeys;
import com.fensavel.graphics.ViewScaler;
import com.fensavel.launch.LaunchHandler;
import com.fensavel.utils.AppLog;
import com.fensavel.utils.data.ParcelableInt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class StateActivity extends Activity
{
	//Static
	public static StateActivity instance = null;
	
	/**
	 * The design width and height passed to ViewScaler.setDesignSize in onCreate. Because they are
	 * static, they must be set before the activity is created, or they stay 0.
	 */
	public static int baseScreenX = 0;
	public static int baseScreenY = 0;
	
	//Enums
	public enum ActivityEvent
	{
		STARTED,
		RESTARTED,
		PAUSED,
		RESUMED,
		DESTROYED
	}
	
	//Members		
	protected int state = 0;
		
	/**
	 * Receives every lifecycle event. The list is created on the first add, so null means no
	 * listener was ever registered.
	 */
	private ArrayList<ActivityInitializer> activityStateChangeListeners = null;
	/**
	 * Receives each onActivityResult call in registration order. This list is also created on the
	 * first add.
	 */
	private ArrayList<ActivityResultListener> activityResultListeners = null;
	
	//Constructor
	public StateActivity()
	{
		super();		
	}
	
	/**
	 * The saved bundle is applied before the intent's extras, so when both carry the state key,
	 * the intent's value is the one left in state.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		//Super
		super.onCreate(savedInstanceState);
		
		//Set Instance
		instance = this;
		
		//Process Launch
		LaunchHandler.processLaunch();
		
		//Set Base Size
		ViewScaler.setDesignSize(baseScreenX, baseScreenY);
		
		//Apply
		applyActivityData(savedInstanceState);
		applyActivityData(getIntent().getExtras());		
	}
	
	/**
	 * Reads a ParcelableInt under ActivityStateKeys.STATE_KEY and copies its value into state. A
	 * null bundle or a missing key leaves state unchanged.
	 */
	public void applyActivityData(Bundle data)
	{
		//Check
		if (data != null)
		{
			//Get State Data
			ParcelableInt stateData = (ParcelableInt)getExtraWithKey(ActivityStateKeys.STATE_KEY, null, data);
			if (stateData != null && stateData instanceof ParcelableInt)
			{
				//Set
				setState(stateData.value);
			}
		}
	}
	
	/**
	 * Returns defaultValue for a null or empty key, or when the key is absent. A null bundle falls
	 * back to this activity's intent extras.
	 */
	public Parcelable getExtraWithKey(String key, Parcelable defaultValue, Bundle bundle)
	{
		Parcelable result = defaultValue;
		
		//Check
		if (key != null && key.length() > 0)
		{
			//Check
			if (bundle == null)
			{
				Intent intent = getIntent();
				if (intent != null)
				{
					bundle = intent.getExtras();
				}
			}
			
			//Check Key
			if (bundle != null && bundle.containsKey(key))
			{
				result = bundle.getParcelable(key);
			}
		}
				
		//Return
		return result;			
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
        super.onActivityResult(requestCode, resultCode, data);
        
        //Dispatch event
        if (activityResultListeners != null)
        {
        	Iterator<ActivityResultListener> itr = activityResultListeners.iterator();
        	while (itr.hasNext())
        	{
        		ActivityResultListener listener = itr.next();
        		listener.handleActivityResult(requestCode, resultCode, data);
        	}
        }
    }
	
	public void addActivityResultListener(ActivityResultListener listener)
	{
		if (listener != null)
		{
			//Check
			if (activityResultListeners == null)
			{
				activityResultListeners = new ArrayList<ActivityResultListener>();
			}			
			if (activityResultListeners != null)
			{
				activityResultListeners.add(listener);
			}
		}					
	}
	
	public void removeActivityResultListener(ActivityResultListener listener)
	{
		if (listener != null)
		{			
			if (activityResultListeners != null)
			{
				// ArrayList.remove drops only the first match, so a listener that was added twice
				// stays registered once.
				activityResultListeners.remove(listener);
			}
		}					
	}
	
	public void addActivityStateChangeListener(ActivityInitializer listener)
	{
		if (listener != null)
		{
			//Check
			if (activityStateChangeListeners == null)
			{
				activityStateChangeListeners = new ArrayList<ActivityInitializer>();
			}			
			if (activityStateChangeListeners != null)
			{
				activityStateChangeListeners.add(listener);
			}
		}					
	}
	
	public void removeActivityStateChangeListener(ActivityInitializer listener)
	{
		if (listener != null)
		{			
			if (activityStateChangeListeners != null)
			{
				activityStateChangeListeners.remove(listener);
			}
		}					
	}
	
	/**
	 * Runs after the super call in each lifecycle method. A copy of the list is dispatched, so a
	 * listener may add or remove listeners, itself included, while it is told.
	 */
	private void triggerActivityStateChangeEvent(ActivityEvent eventID)
	{
		if (activityStateChangeListeners != null)
		{
			Iterator<ActivityInitializer> itr = new ArrayList<ActivityInitializer>(activityStateChangeListeners).iterator();
			while (itr.hasNext())
			{
				ActivityInitializer initializer = itr.next();
				initializer.initialize(this, eventID);
			}
		}
	}
	
	/**
	 * The instance is set before super.onStart, so it already points here while the superclass and
	 * then the STARTED listeners run.
	 */
	@Override
	protected void onStart()
	{
		//Set Instance
		instance = this;
		
		//Super
		super.onStart();
		
		//Trigger Event
		triggerActivityStateChangeEvent(ActivityEvent.STARTED);
	}
	
	@Override
	protected void onRestart()
	{
		//Set Instance
		instance = this;
		
		//Super
		super.onRestart();
		
		//Trigger Event
		triggerActivityStateChangeEvent(ActivityEvent.RESTARTED);
	}
	
	@Override
	protected void onResume()
	{		
		//Set Instance
		instance = this;
		
		//Super
		super.onResume();
		
		//Trigger Event
		triggerActivityStateChangeEvent(ActivityEvent.RESUMED);
	}
	
	/**
	 * The instance is cleared before super.onPause, so the PAUSED listeners see no shared instance
	 * unless another activity has set itself.
	 */
	@Override
	protected void onPause()
	{
		//Clear references
		clearActivityReferences();
		
		//Super
		super.onPause();
		
		//Trigger Event
		triggerActivityStateChangeEvent(ActivityEvent.PAUSED);
	}	
	
	@Override
	protected void onDestroy()
	{
		//Clear references
		clearActivityReferences();
		
		//Super
		super.onDestroy();
		
		//Trigger Event
		triggerActivityStateChangeEvent(ActivityEvent.DESTROYED);
	}
	
	/**
	 * Clears the static instance only while it still refers to this activity, so an older activity
	 * pausing or being destroyed does not clear a newer one.
	 */
	private void clearActivityReferences()
	{
		if (equals(instance))
		{
			instance = null;			
		}
	}
	
	//Accessors
	public void setState(int newState)
	{
		state = newState;
	}
	
	public int getState()
	{
		return state;
	}
	
	//Static
	public static boolean openActivity(String activityClassName, HashMap<String, Parcelable> activityData, int flags)
	{
		// Resolves the class by name and delegates to the Class overload. An empty or unknown name
		// is logged and yields false.
		boolean result = false;
		
		//Check
		if (activityClassName != null && activityClassName.length() > 0)
		{
			//Get Class
			try
			{
				Class<?> newActivity = Class.forName(activityClassName);
				if (newActivity != null)
				{
					result = openActivity(newActivity, activityData, flags);
				}
			}
			catch (ClassNotFoundException classNotFound)
			{
				AppLog.logAtLevel("ERROR opening activity[" + activityClassName + "] class not found", AppLog.LogLevel.ERROR);
			}
		}
		else
		{
			AppLog.logAtLevel("ERROR opening activity, invalid activity name", AppLog.LogLevel.ERROR);
		}
		
		//Return
		return result;
	}
	
	/**
	 * Builds the intent from the shared instance with the given flags and copies each entry whose
	 * key is non-empty into its extras. It returns true once startActivity has been called.
	 */
	public static boolean openActivity(Class<?> newActivity, HashMap<String, Parcelable> activityData, int flags)
	{
		boolean result = false;
		
		//Check
		if (newActivity != null)
		{
			//Get Current Activity
			Activity currentActivity = StateActivity.sharedInstance();
			// The shared instance is null between a pause or destroy and the next start, restart
			// or resume, so calls made then log an error and return false.
			if (currentActivity != null)
			{
				//Create Intent
				Intent activityIntent = new Intent(currentActivity.getBaseContext(), newActivity);
				if (activityIntent != null)
				{
					//Add Flags
					activityIntent.addFlags(flags);
					
					//Create Extras
					if (activityData != null)
					{
						Set<String> keys = activityData.keySet();
						if (keys != null)
						{
							Iterator<String> itr = keys.iterator();
							while(itr.hasNext())
							{
								//Get Key
								String key = itr.next();
								if (key != null && key.length() > 0)
								{
									// Add Extra
									activityIntent.putExtra(key, activityData.get(key));
								}
							}
						}
					}
					
					//Start
					currentActivity.startActivity(activityIntent);
					
					//Set
					result = true;
				}
				else
				{
					AppLog.logAtLevel("ERROR opening activity, unable to create intent", AppLog.LogLevel.ERROR);
				}
			}
			else
			{
				AppLog.logAtLevel("ERROR opening activity, invalid activity class", AppLog.LogLevel.ERROR);
			}
		}
		else
		{
			AppLog.logAtLevel("ERROR opening activity, null activity class", AppLog.LogLevel.ERROR);
		}
		
		//Return
		return result;
	}
	
	//Accessors
	public static long freeMemory()
	{
		// Returns the free heap in bytes as reported by Runtime.freeMemory, or 0 if no runtime is
		// returned.
		long result = 0;
		
		//Get Free Memory
		Runtime runtime = Runtime.getRuntime();
		if (runtime != null)
		{
			result = runtime.freeMemory();
		}
		
		//Return
		return result;
	}
	
	//Accessors
	public static StateActivity sharedInstance()
	{
		return instance;
	}
}
