package com.fensavel.activity;

import android.content.Intent;
import android.os.Bundle;

import com.fensavel.activity.keys.ActivityStateKeys;
import com.fensavel.navigation.NavigationController;
import com.fensavel.navigation.PageHistoryItem;
import com.fensavel.navigation.ViewController;
import com.fensavel.utils.AppLog;
import com.fensavel.utils.data.DictionaryUtils;
import com.fensavel.utils.data.ParcelableArray;
import com.fensavel.utils.data.ParcelableInt;
import com.fensavel.utils.data.ParcelableMap;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;

/**************************************************************************
* Activity class that manages multiple application views using the 
* NavigationController
*/
public class PagedActivity extends StateActivity 
{
	private boolean firstStart = true;

	// The currently displayed page id
	protected int currentPageIndex = 0;

	// History of opened pages
	protected ArrayList<PageHistoryItem> pagesHistory = null;

	// The navigation controller used to manage view pages
	protected NavigationController navigationController = null;
	
	// Page data map
	protected ArrayList<HashMap<String, Object>> pageControllers = null;
	
	@Override
	protected void onCreate (Bundle savedInstanceState)
	{
		// Runs the navigation setup below even when this activity is recreated; any failure there
		// is only logged, and the activity keeps whatever fields were already set.
		AppLog.log("----- ON CREATE -----");
		super.onCreate(savedInstanceState); 

		try
		{
			// Create the navigation controller
			navigationController = new NavigationController();
			
			// Create the page history
			pagesHistory = new ArrayList<PageHistoryItem>();
				
			// Restore the saved navigation data
			restoreNavigationStack(savedInstanceState);
			
			boolean openedPage = false;
			
			// Get the launch page from the intent
			Intent intent = getIntent();
			if (intent != null)
			{
				// Get the intent data bundle
				Bundle bundle = intent.getExtras();
				
				if (bundle != null)
				{
					// Restore the saved navigation data
					restoreNavigationStack(bundle);
					
					try
					{
						// Get the active page id
						ParcelableInt activePageIndex = (ParcelableInt) bundle.getParcelable(ActivityStateKeys.PAGE_ID_KEY);
					
						if (activePageIndex != null)
						{
							// Open the active page
							openPage(activePageIndex.value, null);						
							// Only a page named by the intent counts here. Otherwise page 0 is
							// opened below, on top of any restored history, so a recreated
							// activity gains a page 0 entry.
							openedPage = true;
						}
					}
					catch(Exception ex)
					{
						AppLog.logFrom("ERROR opening initial page for PagedActivity: " + ex, AppLog.LogLevel.ERROR, this);							
					}
				}
			}
			
			// Make sure we have an active page
			if(!openedPage)
			{
				// Open page 0
				openPage(0, null);				
			}
		}
		catch(Exception ex)
		{
			AppLog.logFrom("ERROR creating activity: " + ex, AppLog.LogLevel.ERROR, this);							
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) 
	{
		// Save the navigation stack
		saveNavigationStack(savedInstanceState);
		
		super.onSaveInstanceState(savedInstanceState);
		
		if(navigationController != null)
		{
			// Save the current state
			navigationController.saveState(savedInstanceState);
		}						
	}	
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		
		// Restore the nagivation data bundle
		restoreNavigationStack(savedInstanceState);
		
		// Restore the navigation controller state
		if(navigationController != null)
		{
			navigationController.restoreState(savedInstanceState);
		}
	}

	public void saveNavigationStack(Bundle savedInstanceState)
	{
		// Check for page history
		if(pagesHistory != null && 
		   pagesHistory.size() > 0 &&
		   savedInstanceState != null)
		{
			try
			{
				// Store the data in a parcelable array
				ParcelableArray<Object> navigationData = new ParcelableArray<Object>();
				
				// Get each page
				for(int i = 0; i < pagesHistory.size(); i++)					
				{
					PageHistoryItem pageItem = pagesHistory.get(i);
					
					if(pageItem != null)
					{
						// Store the page data
						ParcelableMap<Object> pageItemData = new ParcelableMap<Object>();
						
						if(pageItemData != null)
						{
							// Store the page index and data
							pageItemData.put(ActivityStateKeys.PAGE_ID_KEY, new ParcelableInt(pageItem.pageIndex));
							
							if(pageItem.data != null)
							{
								pageItemData.put(ActivityStateKeys.DATA_KEY, pageItem.data);
							}
							
							// Add the page to the array
							navigationData.add(pageItemData);
						}						
					}						
				}
								
				// Store the navigation data
				savedInstanceState.putParcelable(ActivityStateKeys.NAVIGATION_DATA_KEY, navigationData);								
			}
			catch(Exception ex)
			{
				AppLog.logFrom("ERROR restoring navigation controller state: " + ex, AppLog.LogLevel.ERROR, this);							
			}
		}
	}

	public void restoreNavigationStack(Bundle savedInstanceState)
	{
		AppLog.log("_RE_STORE__ - bundle: " + savedInstanceState);

		// Check for page data
		if(savedInstanceState != null &&
		   savedInstanceState.containsKey(ActivityStateKeys.NAVIGATION_DATA_KEY))
		{
			try
			{
				// Get the object data
				Object objectData = savedInstanceState.get(ActivityStateKeys.NAVIGATION_DATA_KEY);
				if(objectData != null &&
				   objectData instanceof ParcelableArray)
				{
					// Get the parcelable object data
					ParcelableArray<Object> navigationData = (ParcelableArray<Object>) objectData;
				
					// Any other value under the key is logged, and the current history is kept.
					setActivityNavigationData(navigationData);
				}
				else
				{
					// Log an error
					AppLog.logFrom("ERROR restoring navigation controller data, invalid navigation data type: " + objectData,
								   AppLog.LogLevel.ERROR, this);
				}
			}
			catch(Exception ex)
			{
				AppLog.logFrom("ERROR restoring navigation controller: " + ex, 
						   	   AppLog.LogLevel.ERROR, this);			
			}
		}		
	}
	
	protected void setActivityNavigationData(ParcelableArray<Object> navigationData)
	{
		// Check for array data
		if(navigationData != null)
		{								
			// Start with an empty history stack
			ArrayList<PageHistoryItem> historyStack = new ArrayList<PageHistoryItem>();
				
			// Get each page
			Object pageObjectData = null;
			for(int i = 0; i < navigationData.size(); i++)					
			{
				try
				{
					// Get the next page data
					pageObjectData = navigationData.get(i);
				
					// Check for map data
					if(pageObjectData != null &&
					   (pageObjectData instanceof ParcelableMap))
					{
						// Get the parcelable object data
						ParcelableMap<Object> pageMapData = (ParcelableMap<Object>) pageObjectData;
											
						// Restore the page index and data
						int pageIndex = DictionaryUtils.asInt(pageMapData.get(ActivityStateKeys.PAGE_ID_KEY), -1);
						Object pageData = pageMapData.get(ActivityStateKeys.DATA_KEY);
								
						PageHistoryItem historyItem = new PageHistoryItem(pageIndex, pageData);
						historyStack.add(historyItem);
					}
					else
					{
						// Log an error
						AppLog.logFrom("ERROR restoring navigation controller data, invalid controller data type: " + pageObjectData,
						   			   AppLog.LogLevel.ERROR, this);
					}
				}
				catch(Exception e)
				{
					AppLog.logFrom("ERROR restoring navigation controller data, unable to create controller: " + pageObjectData,
					   			   AppLog.LogLevel.ERROR, this);
				}
			}
			
			// Set the navigation stack
			setPagesHistory(historyStack);			
		}
		else
		{
			// Log an error
			AppLog.logFrom("ERROR restoring navigation controller data, invalid navigation data type: " + navigationData,
			   			   AppLog.LogLevel.ERROR, this);
		}		
	}	
	
	public void closePage()
	{
		// Check for navigation data
		if(navigationController != null && 
		   pagesHistory != null &&
		   pagesHistory.size() > 1)
		{
			// Close the current page
			navigationController.popController();
			
			// Remove the top page from the history
			pagesHistory.remove(pagesHistory.size() - 1);
			
			// The new top page is the current page
			PageHistoryItem topItem = pagesHistory.get(pagesHistory.size() - 1);
			if(topItem != null)
			{
				// A null top entry leaves currentPageIndex at the closed page's value.
				currentPageIndex = topItem.pageIndex;
			}
		}
	}
	
	public void returnToPage(int pageIndex)
	{
		if(pageIndex >= 0 &&
		   pagesHistory != null)
		{
			// Close existing pages
			while(currentPageIndex > pageIndex &&
				  pagesHistory.size() > 1)
			{
				closePage();
			}
		}
	}

	public void openPage(int pageIndex, Object data)
	{		
		// Check for navigation data
		if(navigationController != null)
		{
			AppLog.log("OPEN page[" + pageIndex + " - get controller");
			
			// Get the controller for this page
			ViewController controller = getControllerForPage(pageIndex, data);
			// History and currentPageIndex change only when a controller was created; a failed
			// open leaves both as they were.
			if(controller != null)
			{
				// Push the controller
				navigationController.pushController(controller);
				
				// Store the new page index
				currentPageIndex = pageIndex;	
			
				// Add the page to the history
				pagesHistory.add(new PageHistoryItem(pageIndex, data));
			}			
			else
			{
				AppLog.logFrom("ERROR opening page[" + pageIndex + "], could not create view controller", 
						   	   AppLog.LogLevel.ERROR, this);								
			}
		}
		else
		{
			AppLog.logFrom("ERROR opening page[" + pageIndex + "], navigation controller does not exist", 
					   	   AppLog.LogLevel.ERROR, this);						
		}
	}
	
	/**
	 * pageControllers is indexed by page index. Each map names a ViewController class with a
	 * public no-argument constructor under CONTROLLER_CLASS_KEY, and may hold default data under
	 * DATA_KEY. Every call builds a new instance, and any failure returns null. Only the
	 * reflection exceptions below are caught; a non-String class name throws ClassCastException to
	 * the caller.
	 */
	public ViewController getControllerForPage(int pageIndex, Object data)
	{
		ViewController controller = null;
		
		if(pageControllers != null)
		{
			if(pageIndex >= 0 &&
			   pageIndex < pageControllers.size())
			{
				// Get the page data
				HashMap<String, Object> pageData = pageControllers.get(pageIndex);
				
				if(pageData != null)
				{
					// Get the controller class name
					String controllerClassName = (String) pageData.get(ActivityStateKeys.CONTROLLER_CLASS_KEY);
					
					if(controllerClassName != null &&
					   controllerClassName.length() > 0)
					{
						Object controllerObject = null;
						
						AppLog.log("get viewcontroller: " + controllerClassName);
						
						try
						{
							// Create the controller class by name ------------------------
							Class controllerClass = Class.forName(controllerClassName);
							if(controllerClass != null)
							{
								// Get the controller constructor
								Constructor constructor = controllerClass.getConstructor();
								if(constructor != null)
								{
									// Create the controller instance
									controllerObject = constructor.newInstance();
									if(controllerObject != null)
									{
										if (ViewController.class.isAssignableFrom(controllerObject.getClass()))
										{
											// Cast to ViewController
											controller = (ViewController) controllerObject;
											
											// Store the page data in the controller
											Object controllerData = pageData.get(ActivityStateKeys.DATA_KEY);
											// Configured data is set first and caller data second,
											// so when both exist setViewData runs twice and the
											// caller's data comes last.
											if(controllerData != null)
											{
												controller.setViewData(controllerData);
											}
											
											// Add input data
											if(data != null)
											{
												controller.setViewData(data);												
											}
										}
										else
										{
											AppLog.logFrom("ERROR creating controller for page[" + pageIndex + "], controller is not an instance of ViewController", 
														   AppLog.LogLevel.WARNING, this);								
										}
									}
									else
									{
										AppLog.logFrom("ERROR creating controller for page[" + pageIndex + "], could not create controller instance", 
										   			   AppLog.LogLevel.WARNING, this);								
									}
								}
								else
								{
									AppLog.logFrom("creating controller for page[" + pageIndex + "], class constuctor not found", 
							   			   AppLog.LogLevel.WARNING, this);								
								}
							}
							else
							{
								AppLog.logFrom("creating controller for page[" + pageIndex + "], controller class not found", 
								   			   AppLog.LogLevel.WARNING, this);								
							}
						}
						catch(ClassNotFoundException ex)
						{
							AppLog.logFrom("creating controller for page[" + pageIndex + "]: " + ex, 
						   			   AppLog.LogLevel.ERROR, this);													
						}
						catch(NoSuchMethodException ex)
						{
							AppLog.logFrom("creating controller for page[" + pageIndex + "]: " + ex, 
						   			   AppLog.LogLevel.ERROR, this);													
						}
						catch(InstantiationException ex)
						{
							AppLog.logFrom("creating controller for page[" + pageIndex + "]: " + ex, 
						   			   AppLog.LogLevel.ERROR, this);													
						}
						catch(IllegalAccessException ex)
						{
							AppLog.logFrom("creating controller for page[" + pageIndex + "]: " + ex, 
						   			   AppLog.LogLevel.ERROR, this);													
						}
						catch(InvocationTargetException ex)
						{
							AppLog.logFrom("creating controller for page[" + pageIndex + "]: " + ex, 
						   			   AppLog.LogLevel.ERROR, this);													
						}
					}
					else
					{
						AppLog.logFrom("creating controller for page[" + pageIndex + "], could not find class name", 
							   		   AppLog.LogLevel.WARNING, this);						
					}
				}
				else
				{
					AppLog.logFrom("creating controller for page[" + pageIndex + "], could not find page data", 
						   		   AppLog.LogLevel.WARNING, this);						
				}
			}
			else
			{
				AppLog.logFrom("creating controller for page[" + pageIndex + "], invalid page index", 
					   		   AppLog.LogLevel.WARNING, this);						
			}
		}
		else
		{
			AppLog.logFrom("creating controller for page[" + pageIndex + "], no page data set", 
				   		   AppLog.LogLevel.WARNING, this);						
		}
						
		return controller;
	}
	
	@Override
	protected void onRestart()
	{
		AppLog.log("---- RESTART CALLLED ----");
		super.onRestart();
		
		if (navigationController != null)
		{
			// The controllers restart after the activity's own onRestart, which makes it the
			// shared instance again.
			navigationController.restart();
		}
	}

	@Override
	protected void onResume()
	{
		AppLog.log("---- RESUME CALLLED ----");

		super.onResume();
	}
		
	@Override
	protected void onPause()
	{
		AppLog.log("---- PAUSE CALLLED ----");

		super.onPause();
	}
	
	@Override
	protected void onStop()
	{
		AppLog.log("---- STOP CALLLED ----");

		if(navigationController != null)
		{
			navigationController.stop();
			// onDestroy calls stop and release again, so the navigation controller has to accept
			// repeated calls.
			navigationController.release();
		}
		
		super.onStop();
	}
	
	@Override
	protected void onDestroy()
	{
		AppLog.log("---- DESTROY CALLLED ----");

		if(navigationController != null)
		{
			navigationController.stop();
			navigationController.release();
			
			// Remove controller views
			navigationController.unloadView();
		}

		super.onDestroy();
	}
	
	public void setPagesHistory (ArrayList<PageHistoryItem> stack)
	{
		// Use the history stack, or create a new one
		pagesHistory = (stack == null) ? new ArrayList<PageHistoryItem>() : stack;
		
		// Make sure we have history data
		if(pagesHistory.size() > 0)
		{
			// Get the last index (current page index)
			currentPageIndex = pagesHistory.get(pagesHistory.size() - 1).pageIndex;
		}
		
		// Rebuilds every controller from the history, so existing controller instances are
		// replaced.
		applyHistoryToNavigationStack();
	}
	
	private void applyHistoryToNavigationStack()
	{
		if (navigationController != null)
		{
			// Add to navigation controller stack
			ArrayList<ViewController> controllerStack = new ArrayList<ViewController>();
			if (pagesHistory != null && pagesHistory.size() > 0)
			{
				// Loop through each page
				for (int i = 0; i < pagesHistory.size(); i++)
				{
					// Get each page
					PageHistoryItem historyItem = pagesHistory.get(i);

					if (historyItem != null)
					{
						// Get the controller
						ViewController controller = getControllerForPage(historyItem.pageIndex, historyItem.data);

						// Pages whose controller cannot be created are skipped, so the controller
						// stack can be shorter than the history.
						if (controller != null)
						{
							controllerStack.add(controller);
						}
					}
					else
					{
						AppLog.logFrom("ERROR applying history stack, invalid controller data type: " + historyItem, AppLog.LogLevel.ERROR, this);
					}
				}
			}
			
			// Set the navigation stack
			navigationController.setControllers(controllerStack);
		}
	}
	
	public int getCurrentPageIndex()
	{
		return currentPageIndex;
	}
	
	@Override
	public void onBackPressed()
	{
		AppLog.log("BACK button pressed");
		boolean useDefaultHandling = true;
		if(navigationController != null)
		{
			// Get the current controllers
			ArrayList<ViewController> controllers = navigationController.getControllers();
			// The decision uses the controller count, while closePage checks the history size.
			// With several controllers and one history entry, back is consumed and nothing closes.
			if(controllers != null && controllers.size() > 1)
			{
				// close the current page
				closePage();
				
				useDefaultHandling = false;
			}
		}
		
		if(useDefaultHandling)
		{
			super.onBackPressed();
		}
	}	
	
	@Override
	public void onTrimMemory(int level)
	{
		AppLog.log("got Trim message - level: " + level);
		super.onTrimMemory (level);
	}	
}
