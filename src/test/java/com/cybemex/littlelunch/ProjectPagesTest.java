/*
 * Walks the new-project form under Robolectric through AppDriver: taps, typing and drawing move
 * through the pages, and each test checks help texts, alerts, what a page shows, and what ends up
 * in AppDriver.saved() and the project's image files. Page numbers index PagesData's project
 * pages, and atPage reaches a page by the same taps the full walk uses. fingers builds
 * multi-finger MotionEvents to drive the map canvas directly.
 */
package com.cybemex.littlelunch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.cybemex.littlelunch.activities.LunchboxMenuActivity;
import com.cybemex.littlelunch.activities.ProjectFormActivity;
import com.cybemex.littlelunch.config.PagesData;
import com.cybemex.littlelunch.config.ProjectConstants;
import com.fensavel.activity.keys.ActivityStateKeys;
import com.fensavel.file.FileUtils;
import com.fensavel.gui.advanced.VideoCaptureView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProjectPagesTest {

    /**
     * A page's configured help text: its data map under DATA_KEY, then that map's
     * PAGE_KEY_HELP_TEXT entry.
     */
    private static String help(int page) {
        return (String) ((HashMap<?, ?>) PagesData.getProjectActivityPagesData().get(page).get(ActivityStateKeys.DATA_KEY)).get(DataConstants.PAGE_KEY_HELP_TEXT);
    }

    /**
     * Tapping help must show exactly the text configured for that page, which keeps these checks
     * in step with PagesData.
     */
    private static void assertHelp(AppDriver app, int page) {
        app.tap(R.id.button_help);
        assertEquals(help(page), AppDriver.alert());
    }

    /** Home to the menu through every project page, each with its help, each value saved. */
    @Test
    public void newProjectRunsFromAuthorToTheMenu() {
        AppDriver app = AppDriver.start();
        app.tap(R.id.button_new_project);
        assertTrue(app.activity() instanceof ProjectFormActivity);
        assertHelp(app, 0);
        // Page 0 takes the author, which is saved as soon as Next is tapped.
        app.type(R.id.text_field_text_entry, "Ann").tap(R.id.button_next);
        assertEquals("Ann", AppDriver.saved().get("author"));
        assertHelp(app, 1);
        app.tap(R.id.button_next);
        assertHelp(app, 2);
        app.type(R.id.text_field_text_entry, "Rory").tap(R.id.button_next);
        assertHelp(app, 3);
        // Using the picture moves on asynchronously, so the walk waits until page 4's credits list
        // exists.
        app.tap(R.id.button_take_picture).tap(R.id.button_use_image).await(() -> app.view(R.id.list_view_credits_list) != null);
        assertHelp(app, 4);
        app.tap(R.id.button_next);
        assertHelp(app, 5);
        app.tap(R.id.button_clock_end).tap(R.id.button_next);
        assertHelp(app, 6);
        // The map page needs a drawing before Next will leave the form.
        app.draw();
        app.tap(R.id.button_next);

        assertTrue(app.activity() instanceof LunchboxMenuActivity);
        HashMap<String, Object> saved = AppDriver.saved();
        assertEquals("Rory", saved.get("leadActor"));
        assertEquals("protagonistImage.png", saved.get("protagonistImageURL"));
        assertEquals(ProjectConstants.VideoTimeSetting.END.ordinal(), saved.get("timeOfSetting"));
        assertEquals("mapImage.png", saved.get("locationMap"));
        assertNotNull(FileUtils.loadImage(AppDriver.projectFile("protagonistImage.png").getPath()));
        assertNotNull(FileUtils.loadImage(AppDriver.projectFile("mapImage.png").getPath()));
    }

    /** A page opened again shows its stored value. */
    @Test
    public void pagesShowTheirStoredValuesAgain() {
        AppDriver app = AppDriver.newProject("Ann");
        // The author page is already filled, so Next passes it and the next page; the lead actor
        // is typed on page 2.
        app.tap(R.id.button_next).type(R.id.text_field_text_entry, "Rory").tap(R.id.button_next);
        app.tap(R.id.button_back);
        assertEquals("Rory", ((EditText) app.view(R.id.text_field_text_entry)).getText().toString());
        // Two more backs from page 2 reach page 0, which again shows the author.
        app.tap(R.id.button_back).tap(R.id.button_back);
        assertEquals("Ann", ((EditText) app.view(R.id.text_field_text_entry)).getText().toString());
    }

    @Test
    public void characterPhotoIsTakenCroppedMirroredRedoneAndSaved() {
        AppDriver app = AppDriver.newProject("Ann");
        app.tap(R.id.button_next).tap(R.id.button_next);
        // Using an image before one is taken is refused with an alert, and the take-picture button
        // remains.
        app.tap(R.id.button_use_image);
        assertEquals("Please take an image of your main character.", AppDriver.alert());
        assertNotNull(app.view(R.id.button_take_picture));

        // back camera: a square crop of the 4:3 test card, red block on the left
        app.tap(R.id.button_take_picture);
        ImageView photo = app.view(R.id.view_photo);
        Bitmap back = ((BitmapDrawable) photo.getDrawable()).getBitmap();
        assertEquals(View.VISIBLE, photo.getVisibility());
        assertEquals(back.getWidth(), back.getHeight());
        assertTrue(Color.red(back.getPixel(5, back.getHeight() / 2)) > 200);
        assertTrue(Color.blue(back.getPixel(back.getWidth() - 5, back.getHeight() / 2)) > 200);

        // Redo returns to the live preview and hides the photo.
        app.tap(R.id.button_redo);
        assertTrue(((VideoCaptureView) app.view(R.id.video_capture)).isPreviewing());
        assertEquals(View.VISIBLE, app.view(R.id.video_capture).getVisibility());
        assertEquals(View.INVISIBLE, photo.getVisibility());

        // front camera: mirrored, red block on the right
        app.tap(R.id.button_change_camera).tap(R.id.button_take_picture);
        Bitmap front = ((BitmapDrawable) photo.getDrawable()).getBitmap();
        assertTrue(Color.red(front.getPixel(front.getWidth() - 5, front.getHeight() / 2)) > 200);
        assertTrue(Color.blue(front.getPixel(5, front.getHeight() / 2)) > 200);

        // Only the accepted front-camera photo is saved, at the width shown.
        app.tap(R.id.button_use_image).await(() -> app.view(R.id.list_view_credits_list) != null);
        Bitmap saved = FileUtils.loadImage(AppDriver.projectFile("protagonistImage.png").getPath());
        assertEquals(front.getWidth(), saved.getWidth());
        assertEquals("protagonistImage.png", AppDriver.saved().get("protagonistImageURL"));
    }

    /**
     * Reaches the given page of a project authored by Ann with lead actor Rory; beyond page 3 it
     * also takes and uses a photo, then taps Next once for each page from 5 on. atPage(6) ends
     * with two Nexts after the photo; atPage(4) with none.
     */
    private static AppDriver atPage(int page) {
        AppDriver app = AppDriver.newProject("Ann");
        app.tap(R.id.button_next).type(R.id.text_field_text_entry, "Rory").tap(R.id.button_next);
        if (page > 3) {
            app.tap(R.id.button_take_picture).tap(R.id.button_use_image).await(() -> app.view(R.id.list_view_credits_list) != null);
        }
        for (int i = 5; i <= page; i++) {
            app.tap(R.id.button_next);
        }
        return app;
    }

    /**
     * Text field of the row-th child view of the list, so only rows currently laid out are
     * reachable.
     */
    private static EditText creditField(ListView list, int row) {
        return list.getChildAt(row).findViewById(R.id.text);
    }

    @Test
    public void creditLinesAreTypedAddedAfterTheirRowAndStored() {
        AppDriver app = atPage(4);
        ListView list = app.view(R.id.list_view_credits_list);
        creditField(list, 0).setText("Ann");
        list.getChildAt(0).findViewById(R.id.button_add).performClick();
        app.idle();
        creditField(list, 1).setText("Bob");
        // Add on row 0 inserts directly after row 0, so Cat's row goes in at 1 and Bob moves to
        // row 2.
        list.getChildAt(0).findViewById(R.id.button_add).performClick();
        app.idle();
        creditField(list, 1).setText("Cat");

        // keys other than Done and Enter reach the field
        EditText field = creditField(list, 2);
        // Cursor after Bob's third letter; the delete key removes it.
        field.setSelection(3);
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        assertEquals("Bo", field.getText().toString());

        app.tap(R.id.button_next);
        // Stored in list order: Ann, Cat, Bo.
        assertEquals(Arrays.asList("Ann", "Cat", "Bo"), AppDriver.saved().get("credits"));
    }

    @Test
    public void chosenTimeOfDayShowsSelectedAndIsStored() {
        AppDriver app = atPage(5);
        // Choosing middle after beginning must move the selection, not add to it.
        app.tap(R.id.button_clock_beginning).tap(R.id.button_clock_middle);
        assertTrue(app.view(R.id.button_clock_middle).isSelected());
        assertFalse(app.view(R.id.button_clock_beginning).isSelected());
        app.tap(R.id.button_next);
        assertEquals(ProjectConstants.VideoTimeSetting.MIDDLE.ordinal(), AppDriver.saved().get("timeOfSetting"));
    }

    @Test
    public void mapNeedsADrawingAndUndoClearsIt() {
        AppDriver app = atPage(6);
        app.tap(R.id.button_next);
        assertEquals("Please draw an image of your 'place' to move on.", AppDriver.alert());

        app.draw();
        app.tap(R.id.button_undo);
        ImageView shown = (ImageView) ((ViewGroup) app.view(R.id.canvas)).getChildAt(0);
        Bitmap cleared = ((BitmapDrawable) shown.getDrawable()).getBitmap();
        // A pixel value of 0 is fully transparent: undo cleared the stroke there.
        assertEquals(0, cleared.getPixel(200, 150));
        // With only an undone drawing, Next is refused and the form stays.
        app.tap(R.id.button_next);
        assertTrue(app.activity() instanceof ProjectFormActivity);

        app.draw();
        app.tap(R.id.button_next);
        assertTrue(app.activity() instanceof LunchboxMenuActivity);
        Bitmap map = FileUtils.loadImage(AppDriver.projectFile("mapImage.png").getPath());
        // The saved map holds black at the same point undo had cleared.
        assertEquals(Color.BLACK, map.getPixel(200, 150));
    }

    /** A touch event of the given fingers, each as id, x, y. */
    static MotionEvent fingers(int action, float... idXY) {
        // idXY holds triples of id, x and y; leftover values beyond the last full triple are
        // ignored.
        int count = idXY.length / 3;
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] points = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = (int) idXY[3 * i];
            points[i] = new MotionEvent.PointerCoords();
            points[i].x = idXY[3 * i + 1];
            points[i].y = idXY[3 * i + 2];
        }
        // Down and event time 0, no meta state or buttons, precision 1, device 0, no edge flags,
        // source 0, flags 0.
        return MotionEvent.obtain(0, 0, action, count, ids, points, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** The second finger keeps drawing once the first is lifted. */
    @Test
    public void theMapIsDrawnWithTwoFingers() {
        AppDriver app = atPage(6);
        View canvas = ((ViewGroup) app.view(R.id.canvas)).getChildAt(0);
        canvas.dispatchTouchEvent(fingers(MotionEvent.ACTION_DOWN, 0, 100, 100));
        // The pointer index of the new finger, 1, is encoded into the action; it goes down at
        // (100, 300).
        canvas.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 0, 100, 100, 1, 100, 300));
        // ACTION_POINTER_UP with no index shift lifts pointer index 0, the first finger.
        canvas.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_UP, 0, 100, 100, 1, 100, 300));
        // Only finger 1 remains and moves to (400, 300); black at (250, 300), on that line, shows
        // it kept drawing.
        canvas.dispatchTouchEvent(fingers(MotionEvent.ACTION_MOVE, 1, 400, 300));
        canvas.dispatchTouchEvent(fingers(MotionEvent.ACTION_UP, 1, 400, 300));
        Bitmap drawn = ((BitmapDrawable) ((ImageView) canvas).getDrawable()).getBitmap();
        assertEquals(Color.BLACK, drawn.getPixel(250, 300));
    }

    @Test
    public void tappingTheAuthorPageHidesTheKeyboard() {
        AppDriver app = AppDriver.start().tap(R.id.button_new_project);
        EditText field = app.view(R.id.text_field_text_entry);
        InputMethodManager keyboard = (InputMethodManager) app.activity().getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.showSoftInput(field, 0);
        assertTrue(shadowOf(keyboard).isSoftInputVisible());
        ((View) field.getParent().getParent()).performClick();
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
    }
}
