package com.fensavel.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.fensavel.gui.listeners.CellEditValidator;
import com.fensavel.gui.listeners.ValueChangeListener;
import com.fensavel.gui.swipe.SwipeDetector;
import com.fensavel.utils.AppLog;
import com.fensavel.utils.geometry.Point2;

/**
 * List view that turns swipes into showing or hiding a cell's edit state. The delegate decides
 * which cells may be edited. The adapter shows the change only if it is a CellEditAdapter.
 */
public class BaseListView extends ListView implements View.OnTouchListener,
		ValueChangeListener
{
	protected CellEditValidator		delegate		= null;

	private GestureDetector			gestureDetector	= null;
	private SwipeDetector			gestureListener	= null;

	public BaseListView(Context context)
	{
		super(context);

		initGestures();
	}

	public BaseListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		initGestures();
	}

	public BaseListView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		initGestures();
	}

	public BaseListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
	{
		super(context, attrs, defStyleAttr);

		initGestures();
	}

	private void initGestures()
	{
		// Registering itself as touch listener is what sends touches to the gesture detector.
		// Replacing this listener elsewhere stops swipe detection.
		setOnTouchListener(this);

		// Swipe
		gestureListener = new SwipeDetector(this);
		gestureListener.enabledDirections = 3;

		// Gesture detection
		gestureDetector = new GestureDetector(getContext(), gestureListener);
	}

	/**
	 * Returns the requested cell view if it is currently visible, if not a new
	 * cell is created using the parent list adapter
	 */
	public View getCellAt(int pos)
	{
		View view = null;

		// Determine first and last visible cell positions
		int firstListItemPosition = getFirstVisiblePosition();
		// Example: with first visible position 10 and 5 child views, the last visible position is
		// 14. Positions 10 to 14 map to child indices 0 to 4.
		int lastListItemPosition = getChildCount() + firstListItemPosition - 1;

		// If requested position is on screen, return the cell from the child
		// views
		if (pos >= firstListItemPosition && pos <= lastListItemPosition)
		{
			// Position is on screen, this cell will have been used to create
			// view in the list
			int childIndex = pos - firstListItemPosition;

			// Child indices count from the first visible row, not from adapter position 0.
			view = getChildAt(childIndex);
		}

		// Cell is off screen, look to adapter to get a cell
		else
		{
			// Use adapter to get a cell view to return
			view = getAdapter().getView(pos, null, this);

			// A view built here has no recycled view to reuse and is not attached to the list.
			AppLog.log("create cell view");
		}

		return view;
	}

	public void setDelegate(CellEditValidator listDelegate)
	{
		delegate = listDelegate;
	}

	public CellEditValidator getDelegate()
	{
		return delegate;
	}

	/**
	 * Touch event, here the event is passed to the gesture detector to identify
	 * any swipe actions
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// Returning false lets the list handle the touch itself, so normal scrolling still works.
		return (gestureDetector != null) ? gestureDetector.onTouchEvent(event)
				: false;
	}

	/**
	 * Implementation of method from ValueChangeListener, used by the custom
	 * list view gesture detection class to notify when cells should be updated
	 * to show swipe actions.
	 */
	@Override
	public void onItemChanged(SwipeDetector gestureListener, short direction,
			Point2 startPos, Point2 endPos)
	{
		// Show swipe menu
		if (direction == 1)
		{
			// Get the position of the swiped cell
			int cellPosition = super.pointToPosition((int) startPos.x,
					(int) startPos.y);

			// Check position is valid
			if (cellPosition >= 0 && cellPosition < getCount())
			{
				// The row is taken from the swipe's start point, so a swipe that ends over another
				// row still acts on the row where it began.
				ListAdapter adapter = getAdapter();

				// The current edit cell is cleared even when the delegate is null or refuses. In
				// that case no cell is left in edit state.
				if (adapter != null)
				{
					// Hide current cell if visible (same cell will be
					// processed below if it should be made visible again)
					if (adapter instanceof CellEditAdapter)
					{
						((CellEditAdapter) adapter).setCellForEditing(null, -1);
					}

					// Check if swipe action is allowed on this cell
					if (delegate != null
							&& delegate.allowCellEdit(this, cellPosition))
					{
						// Get the cell view
						View cellView = getCellAt(cellPosition);

						// Allow adapter to show which cell has a swipe action
						// performed on it
						if (adapter instanceof CellEditAdapter)
						{
							((CellEditAdapter) adapter).setCellForEditing(
									cellView, cellPosition);
						}
					}
				}
			}

			else AppLog.logFrom("No cell found for swipe action",
					AppLog.LogLevel.INFO, this);
		}

		// Hide swipe menu
		else if (direction == 2)
		{
			// Get the position of the swiped cell
			int cellPosition = super.pointToPosition((int) startPos.x,
					(int) startPos.y);

			// Check position is valid
			if (cellPosition >= 0 && cellPosition < getCount())
			{
				ListAdapter adapter = getAdapter();

				if (adapter != null && adapter instanceof CellEditAdapter)
				{
					// Hide the cell if it is the one currently being edited
					CellEditAdapter baseAdapter = (CellEditAdapter) adapter;

					// Only the row being edited is hidden. A hide swipe over any other row leaves
					// the current edit cell shown.
					if (cellPosition == baseAdapter.getEditCellPosition())
					{
						baseAdapter.setCellForEditing(null, -1);
					}
				}
			}

			else AppLog.logFrom("No cell found for swipe action",
					AppLog.LogLevel.INFO, this);
		}
	}
}
