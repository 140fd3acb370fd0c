/*
 * Builds editable list cells for a list of strings. Each newly inflated cell gets an EditText
 * wired to two listener objects, and every cell, new or reused, is tagged with its list position
 * on the cell, its text field and its add button. The listener objects read that tag back when
 * text changes or editing ends, then forward the cell's position and text to the shared
 * TextChangeListener. Each listener copies that callback when created, so setTextListener pushes a
 * new one into every listener recorded so far; it works whether called before or after cells
 * exist.
 */
package com.cybemex.littlelunch.adapters;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.fensavel.activity.StateActivity;
import com.fensavel.gui.CellEditAdapter;
import com.fensavel.gui.listeners.TextChangeListener;
import com.fensavel.graphics.ViewScaler;
import com.fensavel.utils.AppLog;
import com.fensavel.utils.AppLog.LogLevel;
import com.cybemex.littlelunch.R;

import java.util.ArrayList;

public class CreditsListAdapter extends CellEditAdapter {

	protected LayoutInflater inflater = null;
	
	/**
	 * Shared callback for text changes and edit-end events from all cells; while it is null, cell
	 * events are not forwarded anywhere.
	 */
	protected TextChangeListener cellTextListener = null;
	/**
	 * Every action listener and watcher created at cell inflation is recorded here so that
	 * setTextListener can retarget them later.
	 */
	protected ArrayList<ViewTextActionListener> textActionListeners = null;
	protected ArrayList<ViewTextWatcher> textWatchers = null;

	
	public CreditsListAdapter(final Context context,
							  final ArrayList<String> cellList) {

		super(context, 0, cellList);
		
		// The lists must exist before getCellView adds to them.
		if (textActionListeners == null) {
			textActionListeners = new ArrayList<ViewTextActionListener>();
		}
		if (textWatchers == null) {
			textWatchers = new ArrayList<ViewTextWatcher>();
		}
	}

	@Override
	public View getCellView(final int position,
							final View existingCell,
							final ViewGroup parent) {
		final String currentItem = (String) this.getItem(position);
		// A null item shows as an empty field rather than the text "null".
		final String text = (currentItem == null ? "" : currentItem);

		View cell = existingCell;
		// Listeners are attached only when a cell is inflated; a recycled cell keeps the listeners
		// it already has, and they find the current row through the tag set below.
		if (cell == null) {
			cell = LayoutInflater.from(getContext())
								 .inflate(R.layout.view_cell_credits, parent, false);
			
			// Scale cell UI elements
			if (cell != null) {
				
				// General
				ViewScaler.scaleViewById(R.id.image_frame_text, cell, 4879L);
				ViewScaler.scaleViewById(R.id.text, cell, 4879L);
				ViewScaler.scaleViewById(R.id.button_add, cell, 4879L);

				// Assign button click listeners to cells
				assignClickListenerToView(R.id.button_add, cell, this);
				
				final EditText textEdit = (EditText) cell.findViewById(R.id.text);
				if (textEdit != null) {
					// IME_ACTION_NONE asks the keyboard for no special action button on this
					// field.
					textEdit.setImeOptions(EditorInfo.IME_ACTION_NONE);
					
					// The listener captures the current cellTextListener, which may still be null;
					// setTextListener updates it later through the recorded list.
					final ViewTextActionListener actionListener = new ViewTextActionListener(this, cell, this.cellTextListener);
					textEdit.setOnEditorActionListener(actionListener);
					textActionListeners.add(actionListener);
					
					final ViewTextWatcher textWatcher = new ViewTextWatcher(this, cell, this.cellTextListener);
					textEdit.addTextChangedListener(textWatcher);
					// The same object serves as text watcher and key listener, so key events on
					// the field also reach its onKey handler.
					textEdit.setOnKeyListener(textWatcher);
					textWatchers.add(textWatcher);
				}
			}
		}
		
		if (cell != null) {
			// Position tags are refreshed on every call, including for recycled cells, so that
			// listeners bound at inflation report the row the cell now shows; for example, a cell
			// first made for row 0 and reused for row 7 reports 7.
			cell.setTag(Integer.valueOf(position));
			
			final EditText textEdit = (EditText) cell.findViewById(R.id.text);
			if (textEdit != null) {
				try {
					// The cell tag is set above, so the onTextChanged callback fired by this
					// programmatic fill already reports the new position.
					textEdit.setText(text);
				} catch (Exception ex) {
					AppLog.logFrom("ERROR setting cell text: " + ex, LogLevel.ERROR, this);
				}
				textEdit.setTag(Integer.valueOf(position));
			}
			
			final View buttonAdd = cell.findViewById(R.id.button_add);
			if (buttonAdd != null) {
				// The add button carries the row position so its click handling can tell which row
				// was tapped.
				buttonAdd.setTag(Integer.valueOf(position));
			}
			
		}
		return cell;
	}

	/**
	 * These cells have no editing-mode UI, so both hooks are empty.
	 */
	@Override protected void updateCellToShowEditing(final View cell, final int position) {}

	@Override protected void updateCellToHideEditing(final View cell, final int position) {}

	/**
	 * Each listener holds its own reference instead of reading this field, so the new callback is
	 * copied into every listener created so far.
	 */
	public void setTextListener(final TextChangeListener listener) {
		this.cellTextListener = listener;
		
		for (final ViewTextActionListener actionListener : textActionListeners) {
			actionListener.listener = this.cellTextListener;
			
		}
		for (final ViewTextWatcher textWatcher : textWatchers) {
			textWatcher.listener = this.cellTextListener;
		}
	}

	public TextChangeListener getTextListener() {
		return this.cellTextListener;
	}

	/** Text listeners class **/

	private static class ViewTextWatcher implements TextWatcher, OnKeyListener, OnEditorActionListener {

		public View view = null;
		
		private TextChangeListener listener = null;
		private ArrayAdapter adapter = null;
		
		
		public ViewTextWatcher(final ArrayAdapter cellAdapter, final View cellView, final TextChangeListener listener) {
			this.view = cellView;
			this.listener = listener;
			this.adapter = cellAdapter;
		}

		/** TextWatcher interface methods **/
		
		@Override
		public void afterTextChanged(Editable s) {}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
			// Exceptions from the callback are caught and logged so they don't escape into the
			// text field's change dispatch.
			try {
				final int position = cellPosition();
				if (listener != null) {
					listener.onTextChanged(adapter, view, position, s.toString(), start, before, count);
				}
			} catch (Exception ex) {
				AppLog.logFrom("ERROR handling cell text change event: " + ex, LogLevel.ERROR, this);
				
			}
		}

		/** OnEditorActionListener methods **/
		
		@Override
		public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
			AppLog.log("got editor action: " + actionId + " - event: " + event);
			
			try {
				final int position = cellPosition();
				
				// Because && binds tighter than ||, this hides the keyboard for a Done action, or
				// for an Enter key event with action down.
				if (actionId == EditorInfo.IME_ACTION_DONE ||
				    event.getKeyCode() == KeyEvent.KEYCODE_ENTER &&
				    event.getAction() == KeyEvent.ACTION_DOWN) {
					final StateActivity stateActivity = StateActivity.sharedInstance();

					if (stateActivity != null) {
						final InputMethodManager imm = (InputMethodManager) stateActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
						
						imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);
					}
					
				} // end if done pressed 
				
			} catch (Exception ex) {
				AppLog.logFrom("ERROR handling cell text editor action: " + ex, LogLevel.ERROR, this);
				
			}
			// Returning true reports the action as consumed whether or not the keyboard was
			// hidden.
			return true;
		}

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			AppLog.log("got key - code: " + keyCode + " - event: " + event);
			boolean handled = false;
			try {
				if (keyCode == EditorInfo.IME_ACTION_DONE ||
						event.getKeyCode() == KeyEvent.KEYCODE_ENTER &&
						event.getAction() == KeyEvent.ACTION_DOWN) {
					// handled is set only for the matching case, so any other key falls through to
					// the view's default handling.
					handled = true;
					final StateActivity stateActivity = StateActivity.sharedInstance();

					if (stateActivity != null) {
						// The keyboard's window token comes from the cell's own text field, looked
						// up from the stored cell view rather than the view passed in.
						final EditText credits = (EditText) view.findViewById(R.id.text);
						if (credits != null) {
							final InputMethodManager imm = (InputMethodManager) stateActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(credits.getWindowToken(), 0);
						}						
					}
				}
				
				
			} catch (Exception ex) {
				AppLog.logFrom("ERROR handling cell text editor action: " + ex, LogLevel.ERROR, this);
			}
			
			return handled;
		}
		
		/** Private methods **/
		
		private int cellPosition() {
			// Defaults to 0 when the cell is missing or its tag isn't an Integer, so such events
			// are reported as row 0.
			int result = 0;
			
			if (view != null) {
				final Object tag = view.getTag();
				if (tag != null && tag instanceof Integer) {
					result = ((Integer) view.getTag()).intValue();
				}
			}
			return result;
		}
		
	} // end class ViewTextWatcher
	

	/**
	 * Registered as the cell field's editor action listener. On any editor action it reports the
	 * finished text and row position to the shared callback through onTextChangeEnd, and it always
	 * consumes the action.
	 */
	private static class ViewTextActionListener implements OnEditorActionListener {

		public View view = null;
		
		private TextChangeListener listener = null;
		private ArrayAdapter adapter = null;
		
		
		public ViewTextActionListener(final ArrayAdapter cellAdapter, final View cellView, final TextChangeListener cellListener) {
			this.view = cellView;
			this.listener = cellListener;
			this.adapter = cellAdapter;
		}

		/** OnEditorActionListener methods **/
		
		@Override
		public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
			boolean result = true;

			try {
				// Same rule as cellPosition: row 0 unless the cell's tag is an Integer.
				int position = 0;
				if (view != null) {
					final Object tag = view.getTag();
					if (tag != null && tag instanceof Integer) {
						position = ((Integer) view.getTag()).intValue();
					}
				}
				if (listener != null) {
					// Passes the field's whole current text, not the changed range that
					// onTextChanged reports.
					listener.onTextChangeEnd(adapter, view, position, textView.getText().toString());
				}
				
			} catch (Exception ex) {
				AppLog.logFrom("ERROR handling cell text change event: " + ex, LogLevel.ERROR, this);
			}
			
			return result;
		}
		
	} // end class ViewTextActionListener 
	
	
} // end class CreditsListAdapter
