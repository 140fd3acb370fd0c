/*
 * Lets the user draw freehand lines with one or more fingers onto a bitmap shown in a full-size
 * child ImageView, and hands that bitmap back through getImage. Touch events on the ImageView go
 * to onTouch, which keeps one TouchPoint per pointer id in the touches list. On moves and releases
 * it has drawTouches stroke a line from each point's previous position to its current one on the
 * shared canvas. The canvas, the bitmap on screen and the image field are kept together by
 * resizeImage. It runs at construction, on layout and size changes and from setImage, and
 * re-centres any existing drawing onto a fresh bitmap of the view's size.
 */
package com.fensavel.gui.advanced;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fensavel.utils.AppLog;
import com.fensavel.utils.geometry.Point2;

import java.util.ArrayList;

public class SketchCanvasView extends FrameLayout implements View.OnTouchListener
{
    protected ImageView imageView = null;
    /**
     * Draws into the bitmap that the ImageView shows; resizeImage rebinds this same object to each
     * new bitmap rather than replacing it.
     */
    protected Canvas canvas = null;
    /**
     * The drawing returned by getImage; it is null until something is drawn or set, and after
     * resizeImage or drawTouches it refers to the bitmap on screen.
     */
    protected Bitmap image = null;

    protected Paint paint = null;
    protected int brushColor = Color.BLACK;
    protected float brushSize = 5;
    /**
     * Set true on every pointer release and never cleared in this class, so it stays true until
     * other code resets it.
     */
    public boolean touchReleased = false;

    /**
     * One entry per pointer currently down, keyed by MotionEvent pointer id; the list is created
     * on the first touch.
     */
    private ArrayList<TouchPoint> touches = null;

    public SketchCanvasView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        try {
            // At construction the view is not measured yet and image is null, so this yields a 1x1
            // bitmap and creates the canvas; the real size arrives with onSizeChanged and
            // onLayout.
            resizeImage();

            paint = new Paint();
            paint.setColor(brushColor);
            paint.setStrokeWidth(brushSize);

            LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

            imageView = new ImageView(context);
            imageView.setLayoutParams(params);
            imageView.setImageBitmap(image);
            // Touches are taken from the child, which fills the frame, rather than from this view.
            imageView.setOnTouchListener(this);
            imageView.setBackgroundColor(Color.TRANSPARENT);
            addView(imageView);
        } catch (Exception ex) {
            AppLog.logFrom("ERROR creating sketch canvas view: " + ex, AppLog.LogLevel.ERROR, this);
        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b)
    {
        super.onLayout(changed, l, t, r, b);
        // Only when bounds changed, since resizeImage allocates a new bitmap on every call.
        if (changed) resizeImage();
    }

    public int getBrushColor()
    {
        return brushColor;
    }

    public void setBrushColor(int color)
    {
        this.brushColor = color;
        // paint is null only if the constructor failed before creating it; the value is still
        // stored and returned by getBrushColor.
        if (paint != null)
        {
            paint.setColor(brushColor);
        }
    }

    public float getBrushSize()
    {
        return brushSize;
    }

    public void setBrushSize(float size)
    {
        this.brushSize = size;
        if (paint != null)
        {
            paint.setStrokeWidth(brushSize);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent e)
    {
        // Always true, so the touch stream keeps delivering moves and releases even when an event
        // is ignored.
        boolean handledEvent = true;
        if (v == null || e == null) return handledEvent;

        int count = e.getPointerCount();
        if (count <= 0) return handledEvent;

        int actionIndex = e.getActionIndex();
        int eventPid = actionIndex;

        TouchPoint touchData = null;
        switch (e.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
            {
                // The key stored in pointerId is MotionEvent's pointer id, which stays with the finger.
                touchData = getOrCreateTouch(actionIndex, e);
                if (touchData != null)
                {
                    // With reset true, previous and current are both set to the touch point, so
                    // the first segment drawn from it has zero length instead of joining an old
                    // position.
                    touchData.updatePosition(e.getX(actionIndex), e.getY(actionIndex), true);
                }
                break;
            }

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
            {
                // when any touch is released, we mark it
                drawTouches(touches);

                // Drawing happens before removal, so the lifted pointer's last segment is stroked
                // once more; the entry is found by pointer id because the action index is only its
                // position within this event.
                int index = findTouchIndex(e.getPointerId(actionIndex));
                if (index >= 0 && touches != null && index < touches.size()) touches.remove(index);
                touchReleased = true;
                break;
            }

            case MotionEvent.ACTION_MOVE:
            {
                // track and draw touches
                for(int i = 0; i < count; i++)
                {
                    // The loop counter is the pointer's index in this event.
                    eventPid = i;
                    // A pointer not seen at down gets a new entry here, and its first setPosition
                    // gives a zero-length segment because its position is still null.
                    touchData = getOrCreateTouch(eventPid, e);
                    if (touchData != null)
                    {
                        touchData.setPosition(e.getX(eventPid), e.getY(eventPid));
                        // Each call strokes the segments of every tracked pointer, not only this
                        // one's.
                        drawTouches(touches);
                    }
                }
                break;
            }

            default:    // ignore
            {
            }
        }

        return handledEvent;
    }

    /**
     * Returns the list index of the entry with this pointer id, searching from the newest, or -1
     * when none matches or the list is empty or null.
     */
    private int findTouchIndex(int pointerId)
    {
        int index = -1;
        if (touches != null && touches.size() > 0)
        {
            for (int i=touches.size() - 1; i>=0; i--)
            {
                TouchPoint data = touches.get(i);
                if (data != null && data.pointerId == pointerId)
                {
                    index = i;
                    break;
                }
            }
        }

        return index;
    }

    /**
     * Maps a pointer index within the event to its stable pointer id and returns the matching
     * entry, adding one when missing; it returns null for an index outside 0 to pointerCount-1.
     */
    private TouchPoint getOrCreateTouch(int touchIndex, MotionEvent e)
    {
        TouchPoint touchData = null;
        if (e == null || touchIndex < 0 || touchIndex >= e.getPointerCount()) return touchData;

        if (touches == null)
        {
            touches = new ArrayList<TouchPoint>();
        }

        if (touches != null)
        {
            int index = findTouchIndex(e.getPointerId(touchIndex));
            if (index >= 0)
            {
                touchData = touches.get(index);
            } else {
                touchData = new TouchPoint();
                touchData.pointerId = e.getPointerId(touchIndex);
                touches.add(touchData);
            }
        }

        return touchData;
    }

    /**
     * Each nested check logs a warning naming the first missing piece and draws nothing.
     */
    private void drawTouches(ArrayList<TouchPoint> touches)
    {
        if (imageView != null)
        {
            if (canvas != null)
            {
                if (paint != null)
                {
                    if (touches != null)
                    {
                        for (TouchPoint touchData : touches)
                        {
                            if (touchData != null)
                            {
                                // A failing segment is logged and skipped so the remaining touches
                                // still draw.
                                try {
                                    Point2 position = touchData.getPosition();
                                    Point2 lastPosition = touchData.getPreviousPosition();
                                    if (position != null && lastPosition != null)
                                    {
                                        canvas.drawLine(lastPosition.x, lastPosition.y, position.x, position.y, paint);
                                    }
                                } catch (Exception ex) {
                                    AppLog.logFrom("ERROR drawing touch segment: " + ex, AppLog.LogLevel.ERROR, this);
                                }
                            }
                        }

                        // refresh the image view
                        image = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                        // Drawing straight into the bitmap does not redraw the view on its own.
                        imageView.invalidate();

                    } else {
                        AppLog.logFrom("ERROR drawing to canvas, no touch data found", AppLog.LogLevel.WARNING, this);
                    }
                } else {
                    AppLog.logFrom("ERROR drawing to canvas, no paint found", AppLog.LogLevel.WARNING, this);
                }    
            } else {
                AppLog.logFrom("ERROR drawing to canvas, no canvas found", AppLog.LogLevel.WARNING, this);
            }
        } else {
            AppLog.logFrom("ERROR drawing to canvas, no image view", AppLog.LogLevel.WARNING, this);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        AppLog.log("-----!!!! VIEW sized ---- " + w + ", " + h);

        // Each new size allocates a fresh bitmap and copies any existing drawing into it, centred.
        resizeImage();
    }

    public Bitmap getImage()
    {
        AppLog.log("SKETCH get image: " + image);
        if (image != null) AppLog.log("Sketch image size: " + image.getWidth() + ", " + image.getHeight());
        return image;
    }

    public void setImage(Bitmap bmp)
    {
        try {
            image = bmp;
            if (image != null)
            {
                AppLog.log("set SKETCH canvas image: " + image);
                resizeImage();
            } else {
                // A blank bitmap replaces the drawing on screen and takes the next strokes;
                // getImage returns null until one is drawn.
                resizeImage();
            }
        } catch (Exception ex) {
            AppLog.logFrom("ERROR applying bitmap image[" + bmp + "]: " + ex, AppLog.LogLevel.ERROR, this);
        }
    }

    /**
     * Allocates a bitmap of the measured size, shows it in the ImageView, points the canvas at it
     * and centres the previous drawing on it; a drawing larger than the view is cropped.
     */
    private void resizeImage()
    {
        try {
            int w,h;
            w = getMeasuredWidth();
            h = getMeasuredHeight();

            // if layout isn't done yet, but image isn't null, then resize to image size
            if (image != null && w == 0 && h == 0)
            {
                w = image.getWidth();
                h = image.getHeight();
            }

            Bitmap newImage = null;

            if (w > 0 && h > 0)
            {
                newImage = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            } else {
                // With no size known and no image, a 1x1 bitmap keeps canvas non-null so drawing
                // code has a target.
                newImage = Bitmap.createBitmap(1,1, Bitmap.Config.ARGB_8888);
            }

            if (imageView != null)
            {
                imageView.setImageBitmap(newImage);
            }

            // rebind image to canvas if present
            if (canvas != null)
            {
                // Rebinding keeps the same Canvas object that drawTouches uses.
                canvas.setBitmap(newImage);
            } else {
                canvas = new Canvas(newImage);
            }

            AppLog.log("draw new image onto canvas: " + image + " - CANVAS SIZE: " + w + ", " + h);
            // if there is a previous image, draw it onto the new canvas
            if (image != null && canvas != null)
            {
                AppLog.log("set SKETCH canvas image - drawing new image: " + image);

                // center image onto canvas
                int x = (int)((newImage.getWidth() - image.getWidth()) * 0.5f);
                int y = (int)((newImage.getHeight() - image.getHeight()) * 0.5f);

                canvas.drawBitmap(image, x, y, paint);
                AppLog.log("draw new image onto ccanvas ACTUAL - pos: " + x + ", " + y + " - image size: " + image.getWidth() + ", " + image.getHeight());
            }

            // From here getImage returns the bitmap the canvas draws into, not the one passed to
            // setImage; it stays null while nothing is drawn.
            if (image != null) image = newImage;
        } catch (Exception ex) {
            AppLog.logFrom("ERROR resizing image for sketch canvas: " + ex, AppLog.LogLevel.ERROR, this);
        }
    }

    private class TouchPoint {

        /**
         * MotionEvent pointer id, which stays the same while the finger is down, unlike its index.
         */
        public int pointerId = 0;
        private Point2 position = null;
        private Point2 previousPosition = null;

        public Point2 getPosition()
        {
            // Never returns null; an unset point reads as (0,0).
            if (position == null)
            {
                position = new Point2(0,0);
            }
            return position;
        }

        public void setPosition(float x, float y)
        {
            updatePosition(x, y, false);
        }

        /**
         * Without reset the old current point becomes the previous one, e.g. (10,10) then (15,12)
         * gives the segment (10,10)-(15,12); both Point2 objects are mutated in place.
         */
        public void updatePosition(float x, float y, boolean reset)
        {
            if (position == null || reset)
            {
                position = new Point2(x,y);
                previousPosition = new Point2(x,y);
            } else {
                previousPosition.x = position.x;
                previousPosition.y = position.y;

                position.x = x;
                position.y = y;
            }
        }

        public Point2 getPreviousPosition()
        {
            if (previousPosition == null)
            {
                previousPosition = new Point2(0,0);
            }
            return previousPosition;
        }
    }
}
