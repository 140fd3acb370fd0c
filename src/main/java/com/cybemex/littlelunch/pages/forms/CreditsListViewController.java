package com.cybemex.littlelunch.pages.forms;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.fensavel.activity.StateActivity;
import com.fensavel.graphics.ViewScaler;
import com.fensavel.gui.listeners.CellButtonListener;
import com.fensavel.gui.listeners.TextChangeListener;
import com.fensavel.utils.AppLog;
import com.fensavel.utils.AppLog.LogLevel;
import com.cybemex.littlelunch.R;
import com.cybemex.littlelunch.adapters.CreditsListAdapter;

import java.util.ArrayList;

/**
 * Form page for editing credit lines. Cell text edits are written back into credits, and a cell's
 * button inserts a blank line below that cell.
 */
public class CreditsListViewController extends FormSequenceViewController implements CellButtonListener, TextChangeListener
{

	
	
	/**
	 * This holds the same list object as project.credits when the project has one, so edits change
	 * the project's list directly.
	 */
	private ArrayList<String> credits = null;
	private CreditsListAdapter listAdapter = null;
	
	
	
	//
	//		Load view
	//
	
	@Override
	public void loadView()
	{
		super.loadView();
		
		if(view!=null && inflater!=null)
		{
			AppLog.log("loaded ic view");
					
			//inflate layout for controller
			ViewGroup controllerView = (ViewGroup) inflater.inflate(R.layout.page_credits_list, view, false);
			view.addView(controllerView);
			

			//add click listener
			assignClickListenerToView(R.id.button_next, controllerView);
			view.setOnClickListener(this);
			
			//scale views
			ViewScaler.scaleViewById(R.id.title_form, controllerView, 271L);
			ViewScaler.scaleViewById(R.id.list_view_credits_list, controllerView, 4879L);
			ViewScaler.scaleViewById(R.id.button_next, controllerView, 4879L);
			
			
			
			//setup list
			ListView list = (ListView)view.findViewById(R.id.list_view_credits_list);
			if(list!=null)
			{
				//load list data			
				AppLog.log("project: "+project);
				// A view loaded again keeps the lines typed so far while the project has none.
				if(project != null && project.credits != null)
					credits = project.credits;
				
				// There is always at least one empty line, so the list shows an editable cell.
				if(credits==null)
				{
					credits = new ArrayList<String>();
					credits.add("");
				}
				
				
				
				
				//create adapter
				try
				{
					AppLog.log("about to make adapter");
					// The adapter is built only once, with the credits list held at that time,
					// and bound to the list of each view loaded.
					if(this.listAdapter==null)
					{
						listAdapter = new CreditsListAdapter ( getActivity(), credits);
						listAdapter.setCellButtonClickListener( this );
						listAdapter.setTextListener(this);
					}
					
					listAdapter.listView = list;
					list.setAdapter(listAdapter);
					
				}
				catch(Exception ex)
				{
					AppLog.logFrom("ERROR creating adapter: "+ex, LogLevel.ERROR, this);
				}
			}

			
			//setup view
			setFormTitle(formTitle);
		}
		
		
		AppLog.log("END LOAD VIEW");
	
	}
	
	
	
	
	
	/**
	 * @see com.cybemex.littlelunch.pages.forms.FormSequenceViewController#viewWillShow(boolean animated)
	 */
	@Override
	public void viewWillShow(boolean animated)
	{
		// While this page shows, the window neither pans nor resizes for the keyboard.
		// viewWillHide restores panning.
		super.viewWillShow(animated);
		
		//ensure windows dont move up!
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
	}
	
	
	
	
	/**
	 * @see com.cybemex.littlelunch.pages.forms.FormSequenceViewController#viewWillHide(boolean animated)
	 */
	@Override
	public void viewWillHide(boolean animated)
	{
		// The keyboard is closed before the window goes back to panning with it.
		super.viewWillHide(animated);
		
		
		//close keyboard
		dismissKeyboard();
		
		
		//let the window pan with the keyboard again
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	}
	
	
	
	//
	//		Save & restore data
	//
    
    
	@Override
	public void storeViewState(Bundle bundle)
	{
		if(bundle != null)
		{
			// Saved as a string list, which a parcel keeps, under "creditsValue", the same key
			// restoreViewState reads.
			bundle.putStringArrayList("creditsValue", credits);
			AppLog.log("stored credits: "+credits);
		}
	}
	
	
	@Override
	public void restoreViewState(Bundle bundle)
	{

		if(bundle != null)
		{
			ArrayList<String> creditsData = bundle.getStringArrayList("creditsValue");
			AppLog.log("restored credits: "+creditsData);
			// A missing or empty restored list keeps the current credits.
			if(creditsData!=null && creditsData.size()>0)
			{
				AppLog.log("creditsData: "+creditsData);
				// The restored lines go into the list that the adapter shows.
				if(credits == null)
					credits = creditsData;
				else if(credits != creditsData)
				{
					credits.clear();
					credits.addAll(creditsData);
				}
				
				if(listAdapter!=null)
					listAdapter.notifyDataSetChanged();
			}
			
			
			AppLog.log("restored parecee - credits: "+credits+" - listAdapter: "+listAdapter);
		}
		
	}
	
	
	
	/**
	 * @see com.cybemex.littlelunch.pages.forms.FormSequenceViewController#formValue()
	 */
	@Override
	public Object formValue()
	{
		AppLog.log("get credits FORM VALUE: "+credits);
		return credits;
	}
	
	
	/**
	 * @see com.cybemex.littlelunch.pages.forms.FormSequenceViewController#applyProjectValue(java.lang.Object)
	 */
	@Override
	public void applyProjectValue(Object value)
	{
		AppLog.log("apply credits - adapter: "+listAdapter+" - value: "+value);
		if(value!=null && value instanceof ArrayList)
		{
			// Once the adapter shows a list, the value goes into that list.
			if(listAdapter!=null && credits!=null && credits!=value)
			{
				credits.clear();
				credits.addAll((ArrayList<String>) value);
			}
			else
				credits = (ArrayList<String>) value;
		}
		
		
		//create dummy cell
		if(credits==null)
			credits = new ArrayList<String>();
		
		// Guarantees one blank cell for an empty or missing value.
		if(credits.size()<=0)
			credits.add("");
		
		
		if(listAdapter!=null)
			listAdapter.notifyDataSetChanged();
			
	}
	
	
	
	
	
	//
	//		Handle events
	//
	
	
	@Override
	public void onTextChanged(ArrayAdapter adapter, View cellView, int position, String text, int start, int before, int count)
	{
		// Positions outside the list are ignored. The same check applies in onTextChangeEnd.
		if(credits!=null && position>=0 && position<credits.size())
		{
			//update array
			credits.set(position, text);
		}
	}	
	
	
	/**
	 * Called when the text change has finished - ie when the user has completed editing the field. Good for saving data.
	 * @param adapter The adapter that was changed
	 * @param cellView The cell view that was changed
	 * @param position The position of the cell that was changed
	 * @param text The new text of the cell
	 */
	@Override
	public void onTextChangeEnd(ArrayAdapter adapter, View cellView, int position, String text)
	{
		if(credits!=null && position>=0 && position<credits.size())
		{
			//update array
			credits.set(position, text);
			
			
			//refresh list to accomodate new tile
			if(listAdapter!=null)
				listAdapter.notifyDataSetChanged();
		}
	}
	
	
	
	
	/**
	 * Always false.
	 */
	public boolean allowCellEdit(ListView list, int position)
	{
		return false;
	}
	
	
	
	
	@Override
	public void onCellButtonClick(ArrayAdapter adapter, View button, int position) 
	{ 
		
		if(button != null)
		{
			//add a dummy cell to list
			credits.add(position+1, "");
			
			//refresh list to accomodate new tile
			if(listAdapter!=null)
			{
				listAdapter.notifyDataSetChanged();
				AppLog.log("u credits: "+credits);
			}
			
		}
	}
	
	
	
	@Override
	public void onClick(View inputView)
	{
		super.onClick(inputView);
		
		
		// Taps on the page background, which loadView registers, hide the keyboard. Other views go
		// through the id switch.
		if(inputView!=null)
		{
			//dismiss keyboards on bg click
			if(inputView == view)
			{
				dismissKeyboard();
			}
			
			else
			{
				switch(inputView.getId())
				{
							
					case R.id.button_next:
					{
						openNextPage();
						break;
					}
			
				}
			}
		}
	}
	

    
	public void dismissKeyboard()
	{
				
		// This walks only the list's current child views, which are the cells on screen, and hides
		// the keyboard for each cell's text field using the shared StateActivity.
		ListView list = ((ListView)view.findViewById(R.id.list_view_credits_list));
		if(list != null)
		{		
			//get parent activity refs
			StateActivity activity = StateActivity.sharedInstance();
			if(activity!=null)
			{
				//for all cells...
				for(int i=0;i<list.getChildCount();i++)
				{
					//get text field
					View cellView = (View) list.getChildAt(i);
					if(cellView!=null)
					{
						//finish editing
						EditText textView = (EditText) cellView.findViewById(R.id.text);
						if(textView!=null)
						{
							//close keyboard
							AppLog.log("dismiss keyboard");
							InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);
						}
					}
				}
			}
		}
	}
	
}
