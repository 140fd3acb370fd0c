package com.fensavel.gui.listeners;

import android.view.View;
import android.widget.ArrayAdapter;

/**
 * Intereface for listening for cell button clicks. Buttons are task specific
 * and not processed by framework. This listener is notified of targeted
 * clicks for button controls embeded in CellViews (subviews oft ListView).
 *
 */
public interface CellButtonListener
{
  /**
   * Called when a button embedded in a cell is clicked.
   * @param adapter
   * @param button
   * @param position
   */
  public void onCellButtonClick(ArrayAdapter adapter, View button, int position);
}
