package com.fensavel.gui.listeners;

import android.view.View;
import android.widget.ArrayAdapter;

/**
 * Interface for listeners to receive events when text editing events
 * occur. Also provides an event for when the text change has completed.
 *
 */
public interface TextChangeListener
{
  /**
   * Listener for text changes. This event is triggered whenever the text
   * changes.
   * @param adapter
   * @param cellView
   * @param position
   * @param text
   * @param start
   * @param before
   * @param count
   */
  public void onTextChanged(ArrayAdapter adapter, View cellView, int position, String text, int start, int before, int count);
  
  /**
   * Listener event called when text change processing has completed.
   * At this point, the final text is known.
   * @param adapter
   * @param cellView
   * @param position
   * @param text
   */
  public void onTextChangeEnd(ArrayAdapter adapter, View cellView, int position, String text);
   
}
