package com.fensavel.navigation;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fensavel.activity.StateActivity;
import com.fensavel.utils.AppLog;
import com.fensavel.utils.AppLog.LogLevel;
import com.fensavel.utils.BaseLogger;

/**
 * Base controller that owns one ViewGroup. Subclasses override the will/did hooks, the state
 * methods, and loadView/unloadView. It also acts as the default click and touch listener for its
 * views.
 */
public class ViewController extends BaseLogger implements View.OnClickListener, View.OnTouchListener
{
	//******************************************************************************************************************************************//
	// VARIABLES																															//
	//******************************************************************************************************************************************//
	
	/** If true, will prevent other controllers from automatically removing this one from the stack. */
	public boolean				preserveInStack		= true;
	
	
	/** Base view object. */
	protected ViewGroup			view				= null;
	
	
	/** Layout inflater for the current controller. */
	protected LayoutInflater	inflater			= null;
	
	
	//******************************************************************************************************************************************//
    // EVENT HANDLING																															//
    //******************************************************************************************************************************************//
	
	@Override
	public boolean onTouch(View inputView, MotionEvent event) {
		// Returning false leaves the touch unconsumed, so the view's own handling still runs.
		return false;
		
	}
	
	/** Default implementation of button OnClickListener - intended for overriding in subclass. */
	@Override
	public void onClick(View inputView){}
	
	//******************************************************************************************************************************************//
	// UTILITIES																															//
	//******************************************************************************************************************************************//
	
	public Activity getActivity()
	{
		// The activity that shows this controller's view; without a view, the shared instance,
		// which can be null.
		return view != null ? (Activity)view.getContext() : StateActivity.sharedInstance();
	}
	
	//******************************************************************************************************************************************//
	// ACCESSORS																															//
	//******************************************************************************************************************************************//
	
	public ViewGroup getView()
	{
		return view;
	}
	
	
	/** Sets the base view, replacing the current one in its parent if it is shown. */
	public void setView(ViewGroup viewGroup)
	{
		//should the new view replace the current one
		if(view != null)
		{
			//only add the new one if current is already shown
			ViewGroup parent = (ViewGroup)view.getParent();
			// The new view is added only if the old one is attached. Otherwise it is just stored,
			// and a null viewGroup simply detaches the old view.
			if(parent != null)
			{
				//add new view
				if(viewGroup != null)
				{
					int index = parent.indexOfChild(view);
					// Inserting at the old view's index pushes the old view up by one, so the new
					// view takes its place in the sibling order. viewGroup must not already have a
					// parent.
					parent.addView(viewGroup, index);
				}
				
				//remove old
				parent.removeView(view);
			}
		}
		
		//set as new view
		view = viewGroup;
	}
	
	//******************************************************************************************************************************************//
	// VIEW MANAGEMENT																														//
	//******************************************************************************************************************************************//
	
	/** Creates the base view object for this controller. */
	public void loadView()
	{
		//get activity reference
		StateActivity activity = StateActivity.sharedInstance();
		// With no activity, nothing is created and view stays null. NavigationController treats
		// that as a failed load.
		if(activity != null)
		{
			// An existing view is kept, so repeated calls do not replace content built by a
			// subclass.
			if(view == null)
			{
				//create controller view
				view = new FrameLayout(activity);
				// Fills the parent and pins to the top-left, matching the navigation containers.
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
				params.gravity = Gravity.TOP | Gravity.LEFT;
				view.setLayoutParams(params);
			}
			
			//create layout inflater
			if(inflater == null)
			{
				inflater = LayoutInflater.from(activity);
			}
		}
		else
		{
			AppLog.logAtLevel(getClass().getSimpleName() +" Error creating ViewController view, no activity found", LogLevel.ERROR);
		}
	}
	
	
	/** Removes all known subviews and other presentation elements.
	  * 
	  * Note: Methods overriding this function should ensure they call super.unloadView() so that
	  *			the default unload view actions can be performed.
	  */
	public void unloadView()
	{
		// Overrides must call this. Afterwards view is null, so the next loadView builds a fresh
		// one.
		if(view != null)
		{
			//remove the view from its parent
			ViewGroup parent = (ViewGroup)view.getParent();
			if(parent != null)
			{
				parent.removeView(view);
			}
			
			//free view
			view = null;
		}
	}
	
	
	/** Notifies the delegate that the view will be visible. */
	public void viewWillShow(boolean animated){}
	
	
	/** Notifies the delegate that the view will not be visible. */
	public void viewWillHide(boolean animated){}
	
	
	/** Notifies the delegate that the view is now visible. */
	public void viewDidShow(boolean animated){}
	
	
	/** Notifies the delegate that the view is no longer visible. */
	public void viewDidHide(boolean animated){}
	
	
	//******************************************************************************************************************************************//
	// STATE MANAGEMENT																														//
	//******************************************************************************************************************************************//
	
	/** Stores current view state - call from activity onSaveInstanceState. */
	public void storeViewState(Bundle bundle){}
	
	
	/** Restores state of current active view - call from activity onRestoreInstanceState. */
	public void restoreViewState(Bundle bundle){}
	
	
	//******************************************************************************************************************************************//
	// DATA MANAGEMENT																														//
	//******************************************************************************************************************************************//
	
	/** Set the display data to use instead of parcelable or state data. */
	public void setViewData(Object data){}
	
	
	/** Get the current instance data - to be saved in view group parcelable. */
	public Parcelable getInstanceData()
	{
		// The default of null means no instance data.
		return null;
	}
	
	
	
	public Context getContext()
    {
    	Context context = null;
    	
    	//get activity reference
		StateActivity activity = StateActivity.sharedInstance();
		// Null when there is no shared activity.
		if(activity != null) context = activity.getBaseContext();
    	
    	return context;
    }
	
	
	
	//******************************************************************************************************************************************//
    // UTILITIES																																//
    //******************************************************************************************************************************************//
    
	/** Generic method used to assign the ViewController as the listener for the specified view. */
	public void assignClickListenerToView(int viewID)
	{
		// These overloads search this controller's view, so call them after loadView. Before that,
		// the base view is missing and only a warning is logged.
		assignClickListenerToView(viewID, view, this);
	}
	
	
	/** Generic method used to assign the given listener to the specified view. */
	public void assignClickListenerToView(int viewID, View.OnClickListener listener)
	{
		assignClickListenerToView(viewID, view, listener);
	}
	
	
	/** Generic method used to assign the ViewController as the listener for the specified view. */
	public void assignClickListenerToView(int viewID, View viewGroup)
	{
		assignClickListenerToView(viewID, viewGroup, this);
    }
	
    
    /** Generic method used to assign the given listener to the specified view. */
    public void assignClickListenerToView(int viewID, View viewGroup, View.OnClickListener listener)
    {
    	//check for reference
		if(listener != null)
		{
		    //check for base view
			if(viewGroup != null)
			{
				//obtain requested view
				View inputView = viewGroup.findViewById(viewID);
				// findViewById searches the given view and its descendants. A missing ID is logged
				// as a warning, not thrown.
				if(inputView != null)
				{
					//assign listener
					inputView.setOnClickListener(listener);
				}
				else
				{
					//ERROR assigning click listener, could not find view
					AppLog.logFrom("ERROR assigning click listener, could not find view", LogLevel.WARNING, this);
				}
			}
			else
			{
				//ERROR assigning click listener, base view does not exist
				AppLog.logFrom("ERROR assigning click listener, could not find base view", LogLevel.WARNING, this);
			}
		}
		else
		{
			//ERROR assigning click listener, invalid listener
			AppLog.logFrom("ERROR assigning click listener, invalid listener", LogLevel.WARNING, this);
		}
    }
    
    
    /** Generic method used to assign the ViewController as the listener for the specified view. */
	public void assignTouchListenerToView(int viewID)
	{
		// Needs a loaded view, just like the click overloads.
		assignTouchListenerToView(viewID, view, this);
	}
	
	
	/** Generic method used to assign the given listener to the specified view. */
	public void assignTouchListenerToView(int viewID, View.OnTouchListener listener)
	{
		assignTouchListenerToView(viewID, view, listener);
	}
	
	
	/** Generic method used to assign the ViewController as the listener for the specified view. */
	public void assignTouchListenerToView(int viewID, View viewGroup)
	{
		assignTouchListenerToView(viewID, viewGroup, this);
    }
	
    
    /** Generic method used to assign the given listener to the specified view. */
    public void assignTouchListenerToView(int viewID, View viewGroup, View.OnTouchListener listener)
    {
    	//check for reference
		if(listener != null)
		{
		    //check for base view
			if(viewGroup != null)
			{
				//obtain requested view
				View inputView = viewGroup.findViewById(viewID);
				if(inputView != null)
				{
					//assign listener
					inputView.setOnTouchListener(listener);
				}
				else
				{
					//ERROR assigning touch listener, could not find view
					AppLog.logFrom("ERROR assigning touch listener, could not find view", LogLevel.WARNING, this);
				}
			}
			else
			{
				//ERROR assigning touch listener, base view does not exist
				AppLog.logFrom("ERROR assigning touch listener, could not find base view", LogLevel.WARNING, this);
			}
		}
		else
		{
			//ERROR assigning touch listener, invalid listener
			AppLog.logFrom("ERROR assigning touch listener, invalid listener", LogLevel.WARNING, this);
		}
    }
	
	
}
