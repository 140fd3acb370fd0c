/*
 * Renders a view into a new ARGB_8888 bitmap of its measured size. When asked to, or when the view
 * has never been measured, it first re-measures the view from its layout parameters. It then lays
 * the view out at the origin and draws it onto a canvas backed by the bitmap. Any failure is
 * logged and gives null.
 */
package com.fensavel.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import com.fensavel.utils.AppLog;
import com.fensavel.utils.AppLog.LogLevel;

public class ViewCapture {
    public static Bitmap captureView(View targetView, boolean forceUpdate) {
        Bitmap newBitmap = null;
        if(targetView != null) {
            int finalWidth = targetView.getMeasuredWidth();
            int finalHeight = targetView.getMeasuredHeight();

            // try to get the final width
            if(forceUpdate || (finalWidth == 0 && finalHeight==0)) {
                ViewGroup.LayoutParams layoutParams = targetView.getLayoutParams();
                if(layoutParams != null) {
                    // fill-parent and wrap-content (negative) keep the measured size
                    finalWidth = layoutParams.width >= 0 ? layoutParams.width : finalWidth;
                    finalHeight = layoutParams.height >= 0 ? layoutParams.height : finalHeight;

                    // EXACTLY forces the view to take these sizes; e.g. params width 200 and a
                    // match-parent height on an unmeasured view give specs of 200 and 0.
                    int withSpec = View.MeasureSpec.makeMeasureSpec(finalWidth, View.MeasureSpec.EXACTLY);
                    int heightSpec = View.MeasureSpec.makeMeasureSpec(finalHeight, View.MeasureSpec.EXACTLY);
                    targetView.measure(withSpec, heightSpec);
                }
                else {
                    AppLog.logAtLevel("ERROR creating image from view["+targetView+"], could not find layout parameters", LogLevel.WARNING);
                }
            }

            // A zero or negative dimension, such as the 0 height in the example above, skips
            // drawing and returns null.
            if(finalWidth > 0 && finalHeight > 0) {
                // create a bitmap based on the final measured size of the view
                newBitmap = Bitmap.createBitmap(finalWidth, finalHeight, Bitmap.Config.ARGB_8888);
                if (newBitmap != null) {
                    Canvas renderCanvas = new Canvas(newBitmap);
                    if (renderCanvas != null) {
                        // Layout has to run before draw so the view and its children have bounds
                        // that match the bitmap.
                        targetView.layout(0, 0, finalWidth, finalHeight);
                        targetView.draw(renderCanvas);
                    } else {
                        AppLog.logAtLevel("ERROR creating image from view["+targetView+"], could not create canvas", LogLevel.WARNING);
                    }
                } else {
                    AppLog.logAtLevel("ERROR creating image from view["+targetView+"], could not create image", LogLevel.WARNING);
                }
            }
            else {
                AppLog.logAtLevel("ERROR creating image from view["+targetView+"], invalid view dimensions: " + finalWidth + ", " + finalHeight, LogLevel.WARNING);
            }
        }
        else {
            AppLog.logAtLevel("ERROR creating image from view, invalid view specified", LogLevel.WARNING);
        }

        return newBitmap;
    }
}
