package com.fensavel.gui.listeners;

import com.fensavel.gui.swipe.SwipeDetector;
import com.fensavel.utils.geometry.Point2;

/**
 * Interface for listeners to receive events when item values change.
 *
 */
public interface ValueChangeListener
{  
  /**
   * Listener for when item values change in some manner other than
   * general modification. This indicates that some transformation
   * has occurred onthe values and may indicate some visual change
   * may have occurred.
   * @param gestureListener
   * @param direction
   * @param startPos
   * @param endPos
   */
  public void onItemChanged(SwipeDetector gestureListener, short direction, Point2 startPos, Point2 endPos);
  
}
