/*
 * Turns fling gestures reported by an Android GestureDetector into direction events for a
 * ValueChangeListener. onFling decides whether the motion is mainly horizontal or vertical and
 * checks it against the distance and speed thresholds and the enabledDirections bit flags.
 * dispatchSwipe then passes the direction flag with the start and end points to the listener. The
 * thresholds and flags are public fields read on each fling, so they can be changed between
 * gestures.
 */
package com.fensavel.gui.swipe;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.fensavel.gui.listeners.ValueChangeListener;
import com.fensavel.utils.AppLog;
import com.fensavel.utils.geometry.Point2;

public class SwipeDetector extends GestureDetector.SimpleOnGestureListener
{
    // direction flags: 1 = left, 2 = right, 4 = up, 8 = down
    public short enabledDirections = 0;

    /**
     * Distances are in pixels and velocities in pixels per second, and a swipe must strictly
     * exceed each threshold.
     */
    public int minDistanceX = 100;
    public int minDistanceY = 100;
    public int minVelocityX = 100;
    public int minVelocityY = 100;

    public ValueChangeListener listener = null;

    public SwipeDetector() { }

    public SwipeDetector(ValueChangeListener swipeListener)
    {
        this();
        listener = swipeListener;
    }

    // accept every down event so that flings can be detected
    @Override
    public boolean onDown(MotionEvent e)
    {
        return true;
    } 

    // called when a touch is pressed, moved quickly and released on the touchscreen
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
        boolean result = false;
        try {

            float diffY = e2.getY() - e1.getY();
            float diffX = e2.getX() - e1.getX();
            // When horizontal movement dominates but neither horizontal flag is set, the else
            // branch still tests vertical movement, so with only up enabled, diffX=200 and
            // diffY=-150 can report an up swipe.
            if (Math.abs(diffX) > Math.abs(diffY)
                    && ((enabledDirections & 1) != 0 || (enabledDirections & 2) != 0))
                {
                    // Example: diffX=150, diffY=40 and velocityX=300 with the default thresholds
                    // and flags 3 dispatch 2, a right swipe.
                    if (Math.abs(diffX) > minDistanceX && Math.abs(velocityX) > minVelocityX)
                        {
                            if (diffX > 0)
                            {
                                //Right swipe
                                if ((enabledDirections & 2) != 0)
                                {
                                    dispatchSwipe((short) 2, e1, e2);
                                }
                            } else {
                                //Left swipe
                                if ((enabledDirections & 1) != 0)
                                {
                                    dispatchSwipe((short) 1, e1, e2);
                                }
                            }
                            // Set once the thresholds pass even if that direction's flag is off,
                            // so a fling right with only left enabled is consumed without a
                            // dispatch.
                            result = true;
                        }
                } else if ((enabledDirections & 4) != 0 || (enabledDirections & 8) != 0) {
                    if (Math.abs(diffY) > minDistanceY  && Math.abs(velocityY) > minVelocityY)
                    {
                        if (diffY > 0)
                        {
                            //Down swipe
                            if ((enabledDirections & 8) != 0)
                            {
                                dispatchSwipe((short) 8, e1, e2);
                            }
                        } else {
                            //Up swipe
                            if ((enabledDirections & 4) != 0)
                            {
                                dispatchSwipe((short) 4, e1, e2);
                            }
                        }
                        result = true;
                    }
                }
        } catch (Exception ex) {
            // Any exception is logged and the fling is reported as not handled.
            AppLog.logFrom("ERROR processing swipe gesture: " + ex, AppLog.LogLevel.ERROR, this);
        }
        return result;
    }

    /**
     * Builds new Point2 values from both event positions; the listener gets this detector as the
     * source and the direction flag as the value.
     */
    public void dispatchSwipe(short direction, MotionEvent startEvent, MotionEvent endEvent)
    {
        AppLog.log("trigger swipe: " + direction + " - listener: " + listener);
        if (listener != null)
        {
            Point2 startPosition = new Point2(startEvent.getX(), startEvent.getY());
            Point2 endPosition = new Point2(endEvent.getX(), endEvent.getY());
            listener.onItemChanged(this, direction, startPosition, endPosition);
        }
    }

}
