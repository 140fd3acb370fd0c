package com.fensavel.gui.listeners;

import android.widget.ListView;

/**
 * Interface for listeners to intercept cell edit events
 * before they are used to update a cell.
 *
 */
public interface CellEditValidator
{
  /**
   * Determine whether editing on the cell is allowed. If true, then an editor is created
   * to save any user modifications.
   * Even if true is returned, the value changed listener may not execute if an error
   * is encountered during cell updates.
   * @param listView
   * @param position
   * @return True if edit is allowed, else false
   */
  public boolean allowCellEdit(ListView listView, int position);
}
