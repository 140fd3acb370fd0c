/*
 * Scales view margins and sizes from a fixed design resolution to the current screen, using static
 * per-axis ratios. setDesignSize stores the design size and calls updateScale, which reads the
 * display size through the shared activity and derives ratioX, ratioY and their min and max. The
 * scaleView methods then multiply layout parameters by ratios chosen through a bit mask. Until
 * setDesignSize runs, the ratios stay 1.0, so scaling leaves views unchanged. Two helpers fit a
 * size inside, or over, a bounding box while keeping its aspect ratio.
 */
package com.fensavel.graphics;

import android.app.Activity;
import android.graphics.Point;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.fensavel.activity.StateActivity;
import com.fensavel.utils.AppLog;
import com.fensavel.utils.geometry.Size;

public class ViewScaler {
    /**
     * Mask bits for scaleView, combined with bitwise OR. The edge bits choose which margins are
     * scaled. Each by-axis bit below takes effect only together with its edge bit.
     */
    private static final long SCALE_LEFT_MARGIN = 1L<<0;
    private static final long SCALE_RIGHT_MARGIN = 1L<<1;
    private static final long SCALE_TOP_MARGIN = 1L<<2;
    private static final long SCALE_BOTTOM_MARGIN = 1L<<3;

    // scale an edge by the ratio of the other axis (ex: left margin is scaled by Y-scale)
    private static final long SCALE_LEFT_MARGIN_BY_Y = 1L<<4;
    private static final long SCALE_RIGHT_MARGIN_BY_Y = 1L<<5;
    private static final long SCALE_TOP_MARGIN_BY_X = 1L<<6;
    private static final long SCALE_BOTTOM_MARGIN_BY_X = 1L<<7;

    /**
     * Width and height bits. SCALE_HEIGHT_BY_X and SCALE_WIDTH_BY_Y switch which axis ratio is
     * used.
     */
    private static final long SCALE_WIDTH = 1L<<8;
    private static final long SCALE_HEIGHT = 1L<<9;
    private static final long SCALE_HEIGHT_BY_X = 1L<<10;
    private static final long SCALE_WIDTH_BY_Y = 1L<<11;

    // uniformly scale (width and/or height)
    private static final long SCALE_MIN_ONLY = 1L<<12;
    /**
     * Tested after SCALE_MIN_ONLY, so it applies only when that bit is clear. Both outrank the
     * by-axis size bits.
     */
    private static final long SCALE_MAX_ONLY = 1L<<13;

    /**
     * Zero until setDesignSize runs. updateScale divides by these, so calling it earlier yields
     * infinite or NaN float ratios.
     */
    private static float designWidth = 0;
    private static float designHeight = 0;

    private static float screenWidth = 0;
    private static float screenHeight = 0;

    /**
     * Screen-to-design ratios per axis; e.g. a 1080x1920 screen with a 540x960 design gives 2.0
     * for both.
     */
    private static float ratioX = 1.0f;
    private static float ratioY = 1.0f;
    private static float minRatio = 1.0f;
    private static float maxRatio = 1.0f;
    private static float uniformRatio = 1.0f;

    public static void setDesignSize(float newDesignWidth, float newDesignHeight) {
        ViewScaler.designWidth = newDesignWidth;
        ViewScaler.designHeight = newDesignHeight;

        ViewScaler.updateScale();
    }

    /**
     * The ratios are cached, so this must be called again whenever the display size changes, such
     * as after rotation. With no shared activity the screen reads 0x0, both ratios become 0, and
     * scaled dimensions shrink to 0.
     */
    public static void updateScale() {
        Point currScreenSize = ViewScaler.getScreenSize();

        ViewScaler.screenWidth = currScreenSize.x;
        ViewScaler.screenHeight = currScreenSize.y;

        // A 1080x1920 screen against a 720x1080 design gives ratioX 1.5 and ratioY about 1.78, so
        // minRatio is 1.5 and maxRatio about 1.78.
        ViewScaler.ratioX = (ViewScaler.screenWidth / ViewScaler.designWidth);
        ViewScaler.ratioY = (ViewScaler.screenHeight / ViewScaler.designHeight);

        ViewScaler.minRatio = ViewScaler.ratioX;
        ViewScaler.maxRatio = ViewScaler.ratioY;
        if(ViewScaler.ratioX > ViewScaler.ratioY) {
            ViewScaler.minRatio = ViewScaler.ratioY;
            ViewScaler.maxRatio = ViewScaler.ratioX;
        }

        // set the default uniform scale to the minimum ratio
        ViewScaler.uniformRatio = ViewScaler.minRatio;
    }

    /**
     * Returns the default display size in pixels, or 0x0 when the activity, window manager or
     * display is unavailable.
     */
    public static Point getScreenSize() {
        Point displaySize = new Point(0,0);

        Activity currActivity = StateActivity.sharedInstance();
        if(currActivity != null) {
            WindowManager wm = currActivity.getWindowManager();
            if(wm != null) {
                Display display = wm.getDefaultDisplay();
                if(display != null) {
                    display.getSize(displaySize);
                }
            }
        }

        return displaySize;
    }

    public static float getDesignWidth() {
        return ViewScaler.designWidth;
    }

    public static float getDesignHeight() {
        return ViewScaler.designHeight;
    }

    /**
     * Uses the cached screen ratios. An ID that is not found gives a null view, which scaleView
     * ignores.
     */
    public static void scaleViewById(int sourceViewID, View containerView, long scaleMask) {
        if(containerView != null) {
            View sourceView = containerView.findViewById(sourceViewID);
            scaleView(sourceView, scaleMask, ViewScaler.ratioX, ViewScaler.ratioY);
        }
    }

    public static void scaleView(View sourceView, long scaleMask) {
        scaleView(sourceView, scaleMask, ViewScaler.ratioX, ViewScaler.ratioY);
    }

    public static void scaleViewById(int sourceViewID, View containerView, long scaleMask, float ratioX, float ratioY) {
        if(containerView != null) {
            View sourceView = containerView.findViewById(sourceViewID);
            scaleView(sourceView, scaleMask, ratioX, ratioY);
        }
    }

    /**
     * Scales the margins first, then width and height, truncating each product to int. It then
     * reassigns the params so the view requests a new layout. Any exception is logged and
     * swallowed.
     */
    public static void scaleView(View sourceView, long scaleMask, float ratioX, float ratioY) {
        try {
            if(sourceView != null) {
                // Recomputed from the arguments rather than taken from minRatio and maxRatio, so
                // the explicit ratios passed to the overload are honoured.
                float minScale = ratioX;
                float maxScale = ratioY;
                if(ratioX > ratioY) {
                    minScale = ratioY;
                    maxScale = ratioX;
                }

                ViewGroup.LayoutParams viewLayout = sourceView.getLayoutParams();
                ViewGroup.MarginLayoutParams marginLayout = null;
                // Only MarginLayoutParams carry margins. Other params, or null, skip margin
                // scaling, though width and height can still be scaled.
                if(false == (viewLayout instanceof ViewGroup.MarginLayoutParams)) {
                    marginLayout = null;
                }
                else {
                    marginLayout = (ViewGroup.MarginLayoutParams)viewLayout;
                }

                if(marginLayout != null) {
                    if((scaleMask & SCALE_LEFT_MARGIN) != 0) {
                        // The left margin uses ratioX unless SCALE_LEFT_MARGIN_BY_Y is also set;
                        // e.g. a margin of 20 with ratioX 1.5 becomes 30, and 15 becomes 22 after
                        // truncation.
                        if((scaleMask & SCALE_LEFT_MARGIN_BY_Y) != 0) {
                            marginLayout.leftMargin = (int)(marginLayout.leftMargin * ratioY);
                        }
                        else {
                            marginLayout.leftMargin = (int)(marginLayout.leftMargin * ratioX);
                        }
                    }
                    if((scaleMask & SCALE_RIGHT_MARGIN) != 0) {
                        if((scaleMask & SCALE_RIGHT_MARGIN_BY_Y) != 0) {
                            marginLayout.rightMargin = (int)(marginLayout.rightMargin * ratioY);
                        }
                        else {
                            marginLayout.rightMargin = (int)(marginLayout.rightMargin * ratioX);
                        }
                    }
                    // Vertical margins default to ratioY; their BY_X bits switch them to ratioX.
                    if((scaleMask & SCALE_TOP_MARGIN) != 0) {
                        if((scaleMask & SCALE_TOP_MARGIN_BY_X) != 0) {
                            marginLayout.topMargin = (int)(marginLayout.topMargin * ratioX);
                        }
                        else {
                            marginLayout.topMargin = (int)(marginLayout.topMargin * ratioY);
                        }
                    }
                    if((scaleMask & SCALE_BOTTOM_MARGIN) != 0) {
                        if((scaleMask & SCALE_BOTTOM_MARGIN_BY_X) != 0) {
                            marginLayout.bottomMargin = (int)(marginLayout.bottomMargin * ratioX);
                        }
                        else {
                            marginLayout.bottomMargin = (int)(marginLayout.bottomMargin * ratioY);
                        }
                    }
                }

                if(viewLayout != null) {
                    if((scaleMask & SCALE_WIDTH) != 0) {
                        // With ratios 1.5 and 2.0, a width of 100 becomes 150 under MIN_ONLY and
                        // 200 under MAX_ONLY, whichever axis each ratio belongs to.
                        if((scaleMask & SCALE_MIN_ONLY) != 0) {
                            viewLayout.width = (int)(viewLayout.width * minScale);
                        }
                        else if((scaleMask & SCALE_MAX_ONLY) != 0) {
                            viewLayout.width = (int)(viewLayout.width * maxScale);
                        }
                        else if((scaleMask & SCALE_WIDTH_BY_Y) != 0) {
                            viewLayout.width = (int)(viewLayout.width * ratioY);
                        }
                        else {
                            viewLayout.width = (int)(viewLayout.width * ratioX);
                        }
                    }
                    if((scaleMask & SCALE_HEIGHT) != 0) {
                        if((scaleMask & SCALE_MIN_ONLY) != 0) {
                            viewLayout.height = (int)(viewLayout.height * minScale);
                        }
                        else if((scaleMask & SCALE_MAX_ONLY) != 0) {
                            viewLayout.height = (int)(viewLayout.height * maxScale);
                        }
                        else if((scaleMask & SCALE_HEIGHT_BY_X) != 0) {
                            viewLayout.height = (int)(viewLayout.height * ratioX);
                        }
                        else {
                            viewLayout.height = (int)(viewLayout.height * ratioY);
                        }
                    }
                }

                if(viewLayout != null) {
                    sourceView.setLayoutParams(viewLayout);
                }
            }
        }
        catch(Exception e) {
            AppLog.logAtLevel("ERROR adjusting view size: " +e, AppLog.LogLevel.ERROR);
        }
    }

    /**
     * Scales targetSize by the smaller bound-to-target ratio, so the result fits inside
     * boundingSize and keeps its aspect ratio. For example, 400x200 into 300x300 gives ratios 0.75
     * and 1.5, and so 300x150. Returns targetSize itself if either argument is null.
     */
    public static Size fitWithin(Size targetSize, Size boundingSize) {
        Size newSize = targetSize;
        if( targetSize != null && boundingSize != null ) {
            float ratioX = (float)boundingSize.width / targetSize.width;
            float ratioY = (float)boundingSize.height / targetSize.height;

            // use the smaller of the two ratios
            float scaleRatio = ratioX;
            if(ratioY < scaleRatio) {
                scaleRatio = ratioY;
            }

            newSize = new Size( Math.round(targetSize.width * scaleRatio), Math.round(targetSize.height * scaleRatio));
        }

        return newSize;
    }

    /**
     * Uses the larger ratio, so the result covers boundingSize and may overflow one axis. For
     * example, 400x200 into 300x300 scales by 1.5 to give 600x300.
     */
    public static Size fitCover(Size targetSize, Size boundingSize) {
        Size newSize = targetSize;
        if( targetSize != null && boundingSize != null ) {
            float ratioX = (float)boundingSize.width / targetSize.width;
            float ratioY = (float)boundingSize.height / targetSize.height;

            // use the larger of the two ratios
            float scaleRatio = ratioY;
            if(ratioX > scaleRatio) {
                scaleRatio = ratioX;
            }

            newSize = new Size( Math.round(targetSize.width * scaleRatio), Math.round(targetSize.height * scaleRatio));
        }

        return newSize;
    }
}
