package com.fensavel.navigation;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.InflateException;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fensavel.activity.StateActivity;
import com.fensavel.base.ActivityBase;
import com.fensavel.utils.AppLog;
import com.fensavel.utils.AppLog.LogLevel;
import com.fensavel.utils.callbacks.Tag;

import java.util.ArrayList;

/**
 * Hosts a stack of controllers and shows the top one inside its own FrameLayout, which holds two
 * stacked containers. Each new controller view goes into the hidden container, and the two
 * containers then swap roles. The last entry of controllerStack is the controller on screen.
 */
public class NavigationController extends ViewController
{
	/**
	 * checkMemory unloads older controllers when freeMemory / maxMemory is above this value. For
	 * example, 14,000,000 free of 16,000,000 max gives 0.875, which triggers an unload.
	 */
	public double memoryRatioThreshold	=	0.85;
	/**
	 * In bytes, the unit of Runtime.freeMemory(). For example, 1,500,000 free is below 2,000,000
	 * and triggers an unload whatever the ratio is.
	 */
	public double minFreeMemory 		= 	2000000;
	
	//******************************************************************************************************************************************//
	// VARIABLES																																//
	//******************************************************************************************************************************************//
	
	/** The currently active view controller component. */
	private ViewController					currentController		= null;
	
	
	/** The controller stack. */
	private ArrayList<ViewController>	controllerStack			= null;
	
	
	/** Flag indicating that a transition is currently in progress. */
    private boolean							transitionActive		= false;
    
    /**
     * Set by pause() and cleared by resume(). unloadOldControllers only keeps the top controllers
     * while this is false.
     */
    private boolean							paused					= false;
	
	
	/** Visible 'container' view. */
    public ViewGroup						visibleContainer		= null;
    
    
    /** Hidden 'container' view, receives the next controller view before the swap. */
    private ViewGroup						hiddenContainer			= null;
	
	
	//******************************************************************************************************************************************//
	// INITIALIZATION																															//
	//******************************************************************************************************************************************//

	/** Default constructor, creates new component instance. */
	public NavigationController()
	{
		// Starts empty. present() pushes onto it, and remove() pops from the top.
		controllerStack = new ArrayList<ViewController>();
	}
	
	
	/** Display the specified view. */
	public void pushController(ViewController controller)
	{
		present(controller, null);
	}
	
	
	//******************************************************************************************************************************************//
    // EVENT HANDLING																															//
    //******************************************************************************************************************************************//
	
	/** Display the specified view. */
	public void	present(ViewController controller, ActivityBase transition)
	{
		// Only one transition runs at a time. A call made while one is active is logged at debug
		// level and dropped.
		if(!transitionActive)
		{
			//create view if needed
			loadView();
			
			if(view != null)
			{
				if(controller != null)
				{
					//mark transition to active
					transitionActive = true;
					
					// With a non-null transition the result is ACTIVE, which matches neither case
					// below. transitionActive then stays set and the stack is not updated here.
					TransitionResult result = transitionBetween(currentController, controller, transition, new Tag() {});
					switch(result)
					{
						case COMPLETE:
							//on complete, update controller stack
							updateStack(controller);
							
							//mark transition to complete
							transitionActive = false;
							
							break;
						case ERROR:
							//problem occured - show warning
							AppLog.logFrom("ERROR presenting ViewController, could not transition between views",LogLevel.WARNING,this);
							
							//mark transition to complete
							transitionActive = false;
							break;
					}
					
					//check memory
					checkMemory();
				}
				else
				{
					//ERROR present view controller, null reference provided
					AppLog.logFrom("ERROR presenting ViewController, null reference provided",LogLevel.WARNING,this);
				}
			}
			else
			{
				//ERROR present view controller, failed to create view
				AppLog.logFrom("ERROR presenting ViewController, NavigationController view does not exist",LogLevel.WARNING,this);
			}
		}
		else
		{
			//ERROR loading view, transition in progress
			AppLog.logFrom("ERROR presenting ViewController, transition already active",LogLevel.DEBUG,this);
		}
	}
	
	
	/** Remove current view controller, going back in stack. */
	public void popController()
	{
		//if we have a stack to pop and it has more than one item, we can remove the top
		if(controllerStack != null && controllerStack.size() > 1)
		{
			//get next-to-last item index
			int topIndex = (controllerStack.size() - 2);
			// The size > 1 check above keeps this at 0 or more. For example, size 3 gives index 1,
			// the controller just under the top.
			if(topIndex < 0) topIndex = 0;
			
			//get controller reference
			ViewController controller = controllerStack.get(topIndex);
			// The stack can hold whatever list setStack was given, so null entries are possible.
			if(controller != null)
			{
				//remove controller
				remove(controller, null);
			}
			else
			{
				//failed to find reference to target controller
				AppLog.logFrom("ERROR removing ViewController, could not find controller reference",LogLevel.WARNING,this);
			}
		}
		else
		{
			//failed to find view controller to remove
			AppLog.logFrom("ERROR removing ViewController, already at root controller",LogLevel.WARNING,this);
		}
	}
	
	
	/** Goes back to the specified controller, unloading controllers in between. */
	public void remove(ViewController target, ActivityBase transition)
	{
		// Unlike present(), a call made during an active transition returns without logging.
		if(!transitionActive)
		{
			//create view if needed
			loadView();
			
			if(view != null)
			{
				if(target != null)
				{
					//get index of target controller
					int targetIndex = controllerStack.lastIndexOf(target);
					// lastIndexOf picks the uppermost occurrence, so if a controller is stacked
					// twice, the higher entry is the target.
					if(targetIndex >= 0)
					{
						//mark transition to active
						transitionActive = true;
						
						//if target is not the top controller
						if(targetIndex < controllerStack.size() - 1)
						{
							//unload all controllers between target and current
							unloadControllersInRange(targetIndex + 1, controllerStack.size() - 2);
						}
						
						//attempt to transition
						TransitionResult result = transitionBetween(currentController, target, transition, new Tag() {});
						switch(result)
						{
							// The top entry is the controller being left. For example, pop() on
							// [A, B, C] leaves [A, B] with B current, because the range passed
							// above is empty when the target sits just below the top.
							case COMPLETE:
								//on complete, update controller stack
								if(controllerStack.size() > 0) controllerStack.remove(controllerStack.size() - 1);
								currentController = target;
								
								//mark transition to complete
								transitionActive = false;
								break;
							case ERROR:
								//problem occured - show warning
								AppLog.logFrom("ERROR removing ViewController["+ target +"], could not transition between views",LogLevel.WARNING,this);
								
								//mark transition to complete
								transitionActive = false;
								break;
						}
						
						//check memory
						checkMemory();
					}
					else
					{
						//ERROR target controller does not exist in stack
						AppLog.logFrom("ERROR removing ViewController["+ target +"], controller does not exist in stack",LogLevel.WARNING,this);
					}
				}
				else
				{
					//ERROR target controller, null reference provided
					AppLog.logFrom("ERROR removing ViewController["+ target +"], null reference provided",LogLevel.WARNING,this);
				}
			}
			else
			{
				//ERROR present view controller, failed to create view
				AppLog.logFrom("ERROR removing ViewController["+ target +"], NavigationController view does not exist",LogLevel.WARNING,this);
			}
		}
	}
	
	
	//******************************************************************************************************************************************//
	// CONTROLLER LIFE CYCLE																													//
	//******************************************************************************************************************************************//
	

	/** Transition from old controller view to new controller view. */
	private TransitionResult transitionBetween(ViewController oldController, ViewController newController, ActivityBase transition, Tag callback)
	{
		//default to error result
		TransitionResult result		= TransitionResult.ERROR;
		
		// Returns COMPLETE only when the new view was swapped in immediately, and ACTIVE when it
		// was only parked in the hidden container. Every failure path ends as ERROR.
		AppLog.log("transition to controller: " + newController);
		try
		{
			if(newController != null)
			{
				//create controller view if needed
				if(newController.getView() == null)
				{
					//view does not exist, try to create
					try
					{
						// Exceptions from loadView are logged here and fall through to the
						// null-view check below, which yields ERROR.
						newController.loadView();
					}
					//catch any exception from creating view
					catch (Exception ex)
					{
						AppLog.logFrom("ERROR transitioning ViewController["+ newController +"], exception loading controller view: "+ ex, LogLevel.ERROR, this);
						AppLog.logException("ERROR transitioning ViewController["+ newController +"], exception loading controller view: ", ex, this);
					}
				}
				
				//check for view
				if(newController.view != null)
				{
					//notify controllers of the change
					newController.viewWillShow(transition != null);
					
					// Both will-notifications go out before any view moves. The animated flag is
					// true only when a transition object is given.
					if(oldController != null) oldController.viewWillHide(transition != null);
					
					//if view has a previous parent, remove
					ViewGroup parent = (ViewGroup)newController.view.getParent();
					// An Android view can have only one parent. Adding it while it is still
					// attached elsewhere throws IllegalStateException.
					if(parent != null) parent.removeView(newController.getView());

					
					//check for transition
					if(transition != null)
					{
						//add new view to hidden container
						hiddenContainer.addView(newController.getView());
						
						// The hidden container stays invisible, and no did-show or did-hide is
						// sent on this path.
						result = TransitionResult.ACTIVE;
					}
					//no transition specified - finish immediately
					else
					{
						hiddenContainer.addView(newController.getView());
						// Must be made visible before the swap, because swapContainers only sets
						// visibility on the outgoing container.
						hiddenContainer.setVisibility(View.VISIBLE);
						swapContainers();
						
						//swap views
						newController.viewDidShow(false);
						
						//hide previous controller
						if(oldController != null)
						{
							// A failing viewDidHide is only logged, so the new controller is still
							// enabled and COMPLETE is still returned.
							try
							{
								//hide old view
								oldController.viewDidHide(false);
							}
							catch (Exception ex)
							{
								AppLog.logFrom("ERROR presenting ViewController["+ newController +"], exception hiding controller["+ oldController +"] view: "+ ex,LogLevel.ERROR,this);
								AppLog.logException("ERROR presenting ViewController["+ newController +"], exception hiding controller["+ oldController +"] view: ", ex, this);
							}
							
							// swapContainers has already detached this view through
							// removeAllViews. Disabling it stops input if it is attached again
							// later.
							if(oldController.view != null) oldController.view.setEnabled(false);
						}
						
						//after load, new controller should be enable
						newController.view.setEnabled(true);
						
						
						//transition complete
						result = TransitionResult.COMPLETE;
					}
				}
				else
				{
					//ERROR present view controller, failed to create view
					AppLog.logFrom("ERROR presenting ViewController["+ newController +"], could not create view ",LogLevel.WARNING,this);
				}
			}
		}
		//catch any out of memory fails and try to clear out some views
		catch (OutOfMemoryError error)
		{
			// OutOfMemoryError is an Error, not an Exception, so the final catch would not see it.
			AppLog.logFrom("ERROR transitioning ViewController["+ newController +"], insufficient memory: "+ error, LogLevel.ERROR, this);
			
			//might be able to free something up if its not the current view
			unloadOldControllers();
		}
		//catch any exception from inflating view
		catch (InflateException ex)
		{
			// InflateException is a RuntimeException, so this catch must stay above the Exception
			// catch.
			AppLog.logFrom("ERROR transitioning ViewController["+ newController +"], inflate exception: "+ ex, LogLevel.ERROR, this);
			
			//might be able to free something up if its not the current view
			unloadOldControllers();
		}
		//catch any exception from creating view
		catch (Exception ex)
		{
			AppLog.logFrom("ERROR transitioning ViewController["+ newController +"], could not create view, exception: "+ ex, LogLevel.ERROR, this);
			AppLog.logException("ERROR transitioning ViewController["+ newController +"], could not create view, exception: ", ex,  this);
		}
		
		// Stays ERROR unless the new view was placed in the hidden container.
		return result;
	}
	
	
	//******************************************************************************************************************************************//
	// CONTROLLER LIFE CYCLE																													//
	//******************************************************************************************************************************************//
	
	/** Swap container views */
	private void swapContainers()
	{
		// The outgoing container is hidden, detached and emptied. The roles are then exchanged,
		// and the emptied container is re-added invisible directly above the new visible one. Only
		// the visible container stays a child of view during the swap.
		if(view != null)
		{
			//remove old frame from view
			visibleContainer.setVisibility(View.INVISIBLE);
			// Removing the container first means removeAllViews detaches the old controller view
			// while it is off screen.
			view.removeView(visibleContainer);
			visibleContainer.removeAllViews();
			
			//swap new to old
			ViewGroup oldView = visibleContainer;
			
			visibleContainer = hiddenContainer;
			hiddenContainer = oldView;
			
			//add new frame to view
			view.addView(hiddenContainer, view.indexOfChild(visibleContainer) + 1);
		}
	}
	
	
	//******************************************************************************************************************************************//
	// STATE MANAGEMENT																														//
	//******************************************************************************************************************************************//
	
	/** Stores the view state of the current controller. */
	public void saveState(Bundle bundle)
	{
		// Only the current controller's state is written. Controllers lower in the stack are not
		// asked.
		if(currentController != null) currentController.storeViewState(bundle);
	}
	
	
	/** Restores the view state of the current controller. */
	public void restoreState(Bundle bundle)
	{
		if(currentController != null) currentController.restoreViewState(bundle);
	}
	
	
	//******************************************************************************************************************************************//
	// LIFE CYCLE																															//
	//******************************************************************************************************************************************//
	
	/** Pauses current view controller. */
	public void pause()
	{
		// Both hide notifications are sent back to back, unanimated, because there is no
		// transition on pause.
		if(currentController != null)
		{
			//notify ON HIDE
			currentController.viewWillHide(false);
			currentController.viewDidHide(false);
		}
		
		//set paused flag
	    paused = true;
	}
	
	
	/** Resumes current view controller. */
	public void resume()
	{
		if(currentController != null)
		{
			//notify ON SHOW
			currentController.viewWillShow(false);
			currentController.viewDidShow(false);
		}
		
		//set resumed flag
	    paused = false;
	}

	/** Stops the current view controller when the activity stops; repeated calls do nothing more. */
	public void stop()
	{
		if(!paused) pause();
	}

	/**
	 * Shows the current view controller again when the stopped activity restarts, loading its
	 * view anew if release() unloaded it.
	 */
	public void restart()
	{
		if(paused && currentController != null && currentController.getView() == null)
		{
			paused = false;
			transitionBetween(null, currentController, null, null);
		}
		else if(paused) resume();
	}

	/** Releases the views of the controllers that are not on screen; while stopped, the current one's too. */
	public void release()
	{
		unloadOldControllers();
	}

	//******************************************************************************************************************************************//
	// MANAGEMENT																															//
	//******************************************************************************************************************************************//
	
	/** Unloads all controllers in the specified stack index range. */
	private void unloadControllersInRange(int firstIndex, int lastIndex)
	{
		//move to safe range
		if(controllerStack != null && controllerStack.size() > 0 && firstIndex <= lastIndex)
		{
			// The firstIndex <= lastIndex test runs before this clamping, so clamping can still
			// leave an empty range.
			if(firstIndex < 0) firstIndex = 0;
			if(lastIndex >= controllerStack.size()) lastIndex = controllerStack.size() - 1;
			
			//unload controllers
			int count = lastIndex - firstIndex;
			// For example, size 3 with range (2, 5) clamps to (2, 2), giving a count of 0, and
			// only index 2 is removed.
			if(count >= 0)
			{
				// Both ends are inclusive. Walking from the top down means removing index i never
				// shifts indexes still to be visited.
				for(int i=lastIndex; i>= firstIndex; i--)
				{
					//get reference
					ViewController controller = controllerStack.get(i);
					
					//if exists, check view
					if(controller != null)
					{
						try
						{
							//if this is the current controller, remove
							if(controller == currentController)
							{
							    //notify controller ON HIDE
								AppLog.log("a0");
							    controller.viewWillHide(false);
							    
							    AppLog.log("a1");
							    controller.viewDidHide(false);
							    
							    AppLog.log("a2");
							    
							    //remove view from active containers
							    ViewGroup controllerView = controller.getView();
							    if(controllerView != null)
							    {
							    	// The view may sit in either container mid-transition.
							    	// Removing a view that is not a child is harmless.
							    	visibleContainer.removeView(controllerView);
							    	hiddenContainer.removeView(controllerView);
							    }
							    
							    //reset current controller reference
							    currentController = null;
							}
							
							AppLog.log("a3");
							
							//unload view
							controller.unloadView();
							
							AppLog.log("a4");
						}
						catch (Exception ex)
						{
							AppLog.logFrom("ERROR removing ViewController["+ controller +"], failed to unload view, exception: "+ ex, LogLevel.ERROR, this);
							AppLog.logException("ERROR removing ViewController["+ controller +"], failed to unload view, exception: ", ex, this);
						}
					}
					
					//remove reference
					controllerStack.remove(i);
				}
			}
		}
	}
	
	
	/** Updates the controller stack with the specified controller.
	  * 
	  * If the currently active controller is not preserved in the stack, it is replaced by the new one.
	  */
	private void updateStack(ViewController controller)
	{
		//check stack/update
		if(currentController != null && !currentController.preserveInStack && controllerStack.size() > 0)
		{
			//remove last controller from controller stack
			controllerStack.remove(controllerStack.size() - 1);
			
		}
		
		//update stack
		currentController = controller;
		// For example, stack [A, B] with B.preserveInStack false and presenting C gives [A, C].
		// With B preserved it gives [A, B, C].
		controllerStack.add(controller);
	}
	
	
	//******************************************************************************************************************************************//
	// MEMORY																																	//
	//******************************************************************************************************************************************//
	
	public void checkMemory()
	{
		Runtime runtime = Runtime.getRuntime();
    	if(runtime != null)
    	{
    		long freeSize	= runtime.freeMemory();
    		long maxSize	= runtime.maxMemory();
    		// freeMemory counts free space in the heap allocated so far, and maxMemory is the
    		// ceiling the heap may grow to; the ratio is the share of that ceiling in use.
    		double ratio = (double)(runtime.totalMemory() - freeSize) / maxSize;

    		//check memory threshold
    		if(ratio > memoryRatioThreshold || freeSize < minFreeMemory)
    		{
    			unloadOldControllers();
    			
    			AppLog.log("Nav unloaded old controllers because low memory - free: "+ freeSize +" - max: "+ maxSize +" - ratio: "+ ratio);
    		}
    	}
	}
	
	
	//******************************************************************************************************************************************//
    // VIEW MANAGEMENT																															//
    //******************************************************************************************************************************************//

	/** Creates base view and other presentation elements. */
	@Override
	public void loadView()
	{
		//create base view if needed
		if(view == null)
		{
			//get activity reference
			Activity activity = StateActivity.sharedInstance();
			// The view is built only once. A null activity or content view leaves view null, which
			// present() and remove() treat as failure.
			if(activity != null)
			{
			    //get default root view
			    ViewGroup activityView = (ViewGroup)activity.findViewById(android.R.id.content);
			    if(activityView != null)
			    {
			    	//setup view frame params
			    	FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
					// FILL_PARENT is the older name for MATCH_PARENT. The same params object is
					// shared by the base view and both containers.
					params.gravity = Gravity.TOP | Gravity.LEFT;
			    	
			    	//create controller view
			    	view = new FrameLayout(activity);
			    	view.setLayoutParams(params);
				    
				    //add new view to activity
				    activityView.addView(view);
				    
				    visibleContainer = new FrameLayout(activity);
				    visibleContainer.setLayoutParams(params);
				    
				    hiddenContainer = new FrameLayout(activity);
				    hiddenContainer.setLayoutParams(params);
				    
				    view.addView(visibleContainer, params);
				    // Added second, so the hidden container is drawn above the visible one.
				    view.addView(hiddenContainer, params);
				    
				    // Starts invisible, so anything added to it stays unseen until swapContainers.
				    hiddenContainer.setVisibility(View.INVISIBLE);
				    
			    }
			    else
			    {
			    	AppLog.logAtLevel(getClass().getSimpleName() +" Error creating NavigationController view, could not find activity view", LogLevel.ERROR);
			    }
			}
			else
			{
				AppLog.logAtLevel(getClass().getSimpleName() +" Error creating NavigationController view, no activity found", LogLevel.ERROR);
			}
		}
	}

	
	/** Removes all known subviews and other presentation elements. */
	@Override
	public void unloadView()
	{
		//call up
		super.unloadView();
		
		//clear items
		view				= null;
		// After this, the next loadView builds a new base view and containers.
		visibleContainer	= null;
		hiddenContainer		= null;
		
		//create new stack
		controllerStack = new ArrayList<ViewController>();
	}
	
	
	/** Unloads the views of all but the top view controllers in an attempt to fix memory problems. */
	public void unloadOldControllers()
	{
		// Unloads views only and leaves the stack entries in place. transitionBetween reloads a
		// view when its controller is shown again.
		if(controllerStack != null && controllerStack.size() > 0)
		{
			//if paused, can remove current controller, otherwise must keep
			int lastIndex = controllerStack.size();
			if(!paused && lastIndex > 1)
			{
				//if a transition is active, must keep at least two controllers in stack
				if(transitionActive && lastIndex > 2)
				{
					// For example, size 3 with a transition active gives 1, so only index 0 is
					// unloaded.
					lastIndex -= 2;
				}
				//otherwise, just keep last controller
				else
				{
					// For example, size 3 gives 2, so indexes 0 and 1 are unloaded and the top
					// keeps its view.
					lastIndex--;
				}
			}
			
			if(lastIndex > 0) unloadControllers(0, lastIndex);
		}
	}
	
	
	/**
	 * lastIndex is exclusive and at most the stack size. Each notification and the unload are
	 * caught separately, so one failure does not skip the rest.
	 */
	public void unloadControllers(int firstIndex, int lastIndex)
	{
		if(controllerStack != null && firstIndex >= 0 && lastIndex <= controllerStack.size() && lastIndex > firstIndex)
		{
			//individually unload view for each controller in range
			for(int i=firstIndex; i<lastIndex; i++)
			{
				//get reference
				ViewController controller = controllerStack.get(i);
				
				//if exists, check view
				if(controller != null && controller instanceof ViewController)
				{
					//notify controller
				    if(controller == currentController)
				    {
				    	try
						{
							controller.viewWillHide(false);
						}
				        catch (Exception ex)
				        {
				        	AppLog.logFrom("ERROR notifying view controller[" + controller + "] viewWillHide(): " + ex, LogLevel.ERROR, this);
				        	AppLog.logException("ERROR notifying view controller[" + controller + "] viewWillHide(): ", ex, this);
				        }
				    	
				    	try
						{
							controller.viewDidHide(false);
						}
				        catch (Exception ex)
				        {
				        	AppLog.logFrom("ERROR hiding view controller[" + controller + "]: " + ex, LogLevel.ERROR, this);
				        	AppLog.logException("ERROR hiding view controller[" + controller + "]: ", ex, this);
				        }
				    }
				    
					//unload view
					try
					{
						controller.unloadView();
					}
					catch (Exception ex)
					{
						AppLog.logFrom("ERROR unloading view controller[" + controller + "]: " + ex, LogLevel.ERROR, this);
						AppLog.logException("ERROR unloading view controller[" + controller + "]: " , ex, this);
					}
				}
			}
		}
	}
	

	//******************************************************************************************************************************************//
	// DATA MANAGEMENT																															//
	//******************************************************************************************************************************************//
	
	public void setControllers(ArrayList<ViewController> stack)
    {
    	//clear out any old views & references
    	if(controllerStack != null) unloadControllersInRange(0, controllerStack.size());
    	
    	//update with new stack
    	controllerStack = stack;
    	// Cleared so the top of the new stack is shown with no controller to hide.
    	currentController = null;
    	
    	//show top controller in new stack
    	if(controllerStack != null && controllerStack.size() > 0)
    	{
    		//create view if needed
			loadView();
    		
    		// Becomes current before its view is shown, whatever transitionBetween returns. The
    		// stack itself is used as given, without updateStack.
    		currentController = controllerStack.get(controllerStack.size() - 1);
	    	
	    	AppLog.log("transition to controller: " + currentController);
	    	
	    	//show without transition
	    	transitionBetween(null, currentController, null, null);
    	}
    }
    
	
	/**
	 * Returns the live list rather than a copy, so changes made by the caller change navigation.
	 */
	public ArrayList<ViewController> getControllers()
    {
    	return controllerStack;
    }
    
	
	//******************************************************************************************************************************************//
	// STATE TRANSITION ENUM																													//
	//******************************************************************************************************************************************//
    
	/** Represents the various transition states available while loading a view controller. */
	private enum TransitionResult
	{
		/** Unable to complete transition. */
		ERROR,
		
		
		/** A delay is needed to complete the transition. */
		ACTIVE,
		
		
		/** The transition was successfully completed. */
		COMPLETE
	}
}
