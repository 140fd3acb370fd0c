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
   * @param listView
   * @param editTarget
   * @param position
   * @param context
   * @param start
   * @param before
   * @param count
   */
  public void onTextChanged(ArrayAdapter listView, View editTarget, int position, String context, int start, int before, int count);
  
  /**
   * Listener event called when text change processing has completed.
   * At this point, the final text is known.
   * @param listView
   * @param editTarget
   * @param position
   * @param context
   */
  public void onTextChangeEnd(ArrayAdapter listView, View editTarget, int position, String context);
   
}
