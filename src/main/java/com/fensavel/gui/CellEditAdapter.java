package com.fensavel.gui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fensavel.activity.StateActivity;
import com.fensavel.gui.listeners.CellButtonListener;
import com.fensavel.utils.AppLog;

import java.util.ArrayList;

/**
 * The CellEditAdapter class extends an ArrayAdapter with functionality to allow
 * cells to be edited in a ListView.
 */
public class CellEditAdapter extends ArrayAdapter implements View.OnClickListener
{	
	// Reference to list view which is bound to this list adapter
	public ListView listView = null;
	
	protected LayoutInflater inflater = null;
	
	protected CellButtonListener cellButtonClickListener = null;
	
	protected View currentEditCell = null;
	
	/**
	 * -1 means no cell is in edit state. It is always set together with currentEditCell.
	 */
	protected int editCellPosition = -1;
	
	/**
	 * The inflater comes from the shared StateActivity, not from the passed context. If there is
	 * no shared activity, it stays null and an error is logged.
	 */
	public CellEditAdapter(Context context, int resource, ArrayList<String> data)
	{
		super(context, resource, data);
		
		// Create inflater
		StateActivity activity = StateActivity.sharedInstance();
		
		if (activity != null)
		{
			if (inflater == null) inflater = LayoutInflater.from(activity);
		}
		
		else AppLog.logFrom("ERROR creating adapter, no activity found",
				AppLog.LogLevel.ERROR, this);
	}

	public CellEditAdapter(Context context, ArrayList<String> data)
	{
		// Resource 0 gives ArrayAdapter no layout. That default layout is not used, because
		// getView builds cells through getCellView.
		super(context, 0, data);
		
		// Create inflater
		StateActivity activity = StateActivity.sharedInstance();
		
		if (activity != null)
		{
			if (inflater == null) inflater = LayoutInflater.from(activity);
		}
		
		else AppLog.logFrom("ERROR creating adapter, no activity found",
				AppLog.LogLevel.ERROR, this);
	}
	
	// Override default getView implementation
	@Override
	public View getView(int position, View cellView, ViewGroup parent)
	{
		View view = null;

		// Request the cell view using the requested position
		try
		{
			// Exceptions from a subclass getCellView are logged and give a null view, so they do
			// not propagate to the list.
			view = getCellView(position, cellView, parent);

			if (view != null)
			{
				// Only the row at editCellPosition shows editing, and every other row is set to
				// hide it. This stops a reused view from keeping another row's edit look.
				if (editCellPosition >= 0 && position == editCellPosition)
				{
					updateCellToShowEditing(view, position);
				}

				else updateCellToHideEditing(view, position);
			}
		}

		catch (Exception ex)
		{
			AppLog
					.logFrom(
							"ERROR creating cell view at position[" + position
									+ "] for adapter:" + ex,
							AppLog.LogLevel.ERROR, this);
		}

		return view;
	}

	// Overridden by subclasses to supply the cell view
	public View getCellView(int position, View cellView, ViewGroup parent)
	{
		// The base version returns null, so getView yields null unless a subclass supplies cells.
		return null;
	}
	
	@Override
	public void notifyDataSetChanged()
	{
		// Edit state is cleared before a refresh, because positions can shift with the data. A
		// stale position would otherwise mark the wrong row.
		setCellForEditing(null, -1);
		
		super.notifyDataSetChanged();
	}
	
	/**
	 * Passing a null view with -1 clears edit state. The old cell is hidden before the fields
	 * change, so it is hidden with its own position.
	 */
	public void setCellForEditing(View cellView, int position)
	{
		// Hide current cell if necessary
		if (currentEditCell != null)
		{
			updateCellToHideEditing(currentEditCell, editCellPosition);
		}
		
		// Show new cell if necessary
		currentEditCell = cellView;
		
		editCellPosition = position;
		
		if (currentEditCell != null)
		{
			updateCellToShowEditing(currentEditCell, editCellPosition);
		}
	}
	
	// Method to update a cell to indicate it is being edited
	protected void updateCellToShowEditing(View cellView, int position)
	{
		
	}
	
	// Method to update a cell to indicate it is no longer being edited; the edit state stays
	protected void updateCellToHideEditing(View cellView, int position)
	{

	}
	
	/**
	 * A click reaches the listener only when listView is set and the clicked view lies inside one
	 * of its direct child cells.
	 */
	@Override
	public void onClick(View inputView)
	{
		// Notify listener of action
		if (inputView != null && cellButtonClickListener != null)
		{
			// Look for the cell view containing the clicked view
			View cellView = cellViewFromChildView(inputView);
		
			// Check this is a legitimate cell
			if (cellView != null)
			{
				// Establish position of cell
				int position = positionForCellView(cellView);
				
				// -1 from positionForCellView fails this check, as does a row beyond the current
				// data.
				if (position >= 0 && position < getCount())
				{
					// Notify listener of button click
					cellButtonClickListener.onCellButtonClick(this, inputView,
							position);
				}
				
				else AppLog.logFrom("ERROR handling cell view button click, invalid position",
						AppLog.LogLevel.WARNING, this);
			}
			
			else AppLog.logFrom(
					"ERROR handling cell view button click, no cell view found",
					AppLog.LogLevel.WARNING, this);
		}
	}
	
	public void setCellButtonClickListener(CellButtonListener listener)
	{
		cellButtonClickListener = listener;
	}
	
	public CellButtonListener getCellButtonClickListener()
	{
		return cellButtonClickListener;
	}
	
	public int getEditCellPosition()
	{
		return editCellPosition;
	}
	
	/**
	 * Returns -1 unless listView is set and the view is a direct child of it. The position is read
	 * from the cell's top-left corner.
	 */
	public int positionForCellView(View cellView)
	{
		int position = -1;
	
		if (listView != null)
		{
			if (cellView != null && cellView.getParent() == listView)
			{
				// Query the list view for the position
				position = listView.pointToPosition(cellView.getLeft(),
						cellView.getTop());
			}
			
			else AppLog.logFrom("ERROR finding position for cell view, invalid cell view provided",
					AppLog.LogLevel.WARNING, this);
		}
		
		else AppLog.logFrom("ERROR finding position for cell view, no list view specified",
				AppLog.LogLevel.WARNING, this);
		
		return position;
	}
	
	/**
	 * Climbs the parent chain to the ancestor whose parent is listView. Returns null for listView
	 * itself, for a detached view, or when listView is unset.
	 */
	public View cellViewFromChildView(View childView)
	{
		View cell = null;
		
		if (listView != null)
		{
			if (childView != null && childView != listView)
			{
				// Check if current view is cell
				ViewParent parent = childView.getParent();
				
				if (parent != null)
				{
					if (parent == listView)
					{
						cell = childView;
					}
					
					// Call method again to recursively trace up the view
					// hierarchy
					else if (parent instanceof View)
					{
						cell = cellViewFromChildView((View) parent);
					}
					
					else AppLog.logFrom(
							"ERROR finding cell view, no cell view found",
							AppLog.LogLevel.WARNING, this);
				}
			}
		}
		
		else AppLog.logFrom("ERROR finding cell view, no list view specified",
				AppLog.LogLevel.WARNING, this);
		
		return cell;
	}
	
	/**
	 * Each missing piece is only logged as a warning, and no listener is assigned.
	 */
	public void assignClickListenerToView(int viewID, View baseView,
			View.OnClickListener listener)
	{
		if (listener != null)
		{
			if (baseView != null)
			{
				View inputView = baseView.findViewById(viewID);
				
				if (inputView != null)
				{
					inputView.setOnClickListener(listener);
				}
				
				else AppLog.logFrom("ERROR assigning click listener, could not find view",
						AppLog.LogLevel.WARNING, this);
			}
			
			else AppLog.logFrom("ERROR assigning click listener, could not find base view",
					AppLog.LogLevel.WARNING, this);
		}
		
		else AppLog.logFrom("ERROR assigning click listener, invalid listener",
				AppLog.LogLevel.WARNING, this);
	}
}
