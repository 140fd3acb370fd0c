/*
 * Tests that the app keeps the user's place through back presses, leaving and returning,
 * destruction, process death and parcelling. Pages of one activity are ViewControllers stacked on
 * a NavigationController, taken from the activity's navigationController field by reflection. The
 * tests check which controllers remain and whether their views are let go. creditsTyped sets up a
 * credits page with typed, unsaved lines, which the leave and recreate tests expect back. The last
 * test writes ParcelableArray and ParcelableMap to a Parcel directly.
 */
package com.cybemex.littlelunch;

import android.os.Parcel;
import android.widget.EditText;
import android.widget.ListView;

import com.cybemex.littlelunch.activities.BasePagedActivity;
import com.cybemex.littlelunch.activities.LittleLunchActivity;
import com.cybemex.littlelunch.activities.LunchboxMenuActivity;
import com.cybemex.littlelunch.activities.ProjectFormActivity;
import com.cybemex.littlelunch.activities.VideoFormActivity;
import com.cybemex.littlelunch.config.PageConstants;
import com.fensavel.gui.advanced.VideoCaptureView;
import com.fensavel.gui.advanced.VideoPlayerView;
import com.fensavel.navigation.NavigationController;
import com.fensavel.navigation.ViewController;
import com.fensavel.utils.data.ParcelableArray;
import com.fensavel.utils.data.ParcelableInt;
import com.fensavel.utils.data.ParcelableMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class KeepingPlaceTest {

    private static String entry(AppDriver app) {
        return ((EditText) app.view(R.id.text_field_text_entry)).getText().toString();
    }

    /**
     * Looks up a child row, so the index is a position among the rows laid out.
     */
    private static EditText creditField(ListView list, int row) {
        return list.getChildAt(row).findViewById(R.id.text);
    }

    /** Back: the page before within an activity; from an activity's first page, its target at its page. */
    @Test
    public void backReturnsToThePageBeforeAndFromFirstPagesToTheirTargets() {
        AppDriver app = AppDriver.toMenu();
        app.tap(R.id.button_icon_intro);
        assertTrue(app.activity() instanceof VideoFormActivity);
        // Back from the video activity's first page returns to the lunchbox menu it came from.
        app.back();
        assertTrue(app.activity() instanceof LunchboxMenuActivity);
        assertNotNull(app.view(R.id.button_icon_intro));

        // Back from the menu's first page returns to the project activity at its last page, the
        // map canvas.
        app.back();
        assertTrue(app.activity() instanceof ProjectFormActivity);
        assertNotNull(app.view(R.id.canvas));
        app.back();
        assertNotNull(app.view(R.id.button_clock_middle));
        // One back per page below TIME_SELECTION, TIME_SELECTION.ordinal() in all, reaches page 0,
        // the author page where Ann was typed.
        for (int page = PageConstants.ProjectActivityPages.TIME_SELECTION.ordinal(); page > 0; page--) {
            app.back();
        }
        assertEquals("Ann", entry(app));

        // Back from the project activity's first page returns to Home.
        app.back();
        assertTrue(app.activity() instanceof LittleLunchActivity);
        assertNotNull(app.view(R.id.button_new_project));
    }

    /** Home key and back to the app: the photo page's camera stops and previews again; destroyed, every page lets go. */
    @Test
    public void aLeftPageShowsAgainOnReturnAndDestroyReleasesEveryPage() {
        AppDriver app = AppDriver.newProject("Ann");
        app.tap(R.id.button_next).tap(R.id.button_next);
        VideoCaptureView camera = app.view(R.id.video_capture);
        assertTrue(camera.isPreviewing());
        // Leaving pauses and stops the activity; the capture view must stop previewing and be
        // detached.
        app.leave();
        assertFalse(camera.isPreviewing());
        assertFalse(camera.isAttachedToWindow());
        app.comeBack();
        // Fetched again because the earlier view was detached, and the returned page must be
        // previewing.
        camera = app.view(R.id.video_capture);
        assertTrue(camera.isPreviewing());

        NavigationController navigation = ReflectionHelpers.getField(app.activity(), "navigationController");
        // Copied because the test checks these pages after the navigation may have dropped them.
        ArrayList<ViewController> pages = new ArrayList<>(navigation.getControllers());
        assertEquals(4, pages.size());
        app.leave();
        // Destroying the stopped activity must release every page's view, the navigation's own
        // view and the camera.
        app.destroy();
        for (ViewController page : pages) {
            assertNull(page.getView());
        }
        assertNull(navigation.getView());
        assertFalse(camera.isPreviewing());
        assertFalse(camera.isAttachedToWindow());
    }

    /** Going back to a page two below the top leaves it on top, with the pages below it. */
    @Test
    public void backToADeeperPageKeepsItAndThoseBelow() {
        AppDriver app = AppDriver.newProject("Ann");
        app.tap(R.id.button_next).tap(R.id.button_next);
        NavigationController navigation = ReflectionHelpers.getField(app.activity(), "navigationController");
        ArrayList<ViewController> pages = new ArrayList<>(navigation.getControllers());
        // Removing the second of three pages pops back to it: the top page goes, the first two
        // stay, and the kept page still has its view.
        navigation.remove(pages.get(1), null);
        assertEquals(pages.subList(0, 2), navigation.getControllers());
        assertNotNull(pages.get(1).getView());
    }

    /** A later page of the same activity opened: the stack is built anew, and the one page it replaces is hidden and let go. */
    @Test
    public void aReplacedOnePageStackIsUnloaded() {
        AppDriver app = AppDriver.start();
        NavigationController navigation = ReflectionHelpers.getField(app.activity(), "navigationController");
        ViewController home = navigation.getControllers().get(0);
        assertNotNull(home.getView());
        // Opens a later page of the file activity while Home is the stack's only page; Home's view
        // is released and the project list shows.
        BasePagedActivity.openPagedActivityWithHistory(PageConstants.Activites.FILE.ordinal(),
                PageConstants.FileActivityPages.EXISTING_PROJECT.ordinal(), 0, null);
        assertNull(home.getView());
        assertNotNull(app.view(R.id.list_view));
    }

    /** The film page left and returned to plays its film again. */
    @Test
    public void aLeftFilmPlaysAgainOnReturn() {
        AppDriver app = FilmTest.atMenuPage(PageConstants.MenuActivityPages.PRESENT_VIDEO, "finalVideo.mp4");
        VideoPlayerView player = app.view(R.id.video_view);
        app.tap(R.id.button_play);
        assertTrue(player.isPlaying());
        // Leaving stops playback.
        app.leave();
        assertFalse(player.isPlaying());
        app.comeBack();
        // The film must play again on return, through the view found anew.
        app.tap(R.id.button_play);
        assertTrue(((VideoPlayerView) app.view(R.id.video_view)).isPlaying());
    }

    /** The credits page of a new project, two lines typed and not yet stored. */
    private static AppDriver creditsTyped() {
        AppDriver app = AppDriver.newProject("Ann");
        app.tap(R.id.button_next).type(R.id.text_field_text_entry, "Rory").tap(R.id.button_next);
        // Taking and using the picture opens the credits page off the main thread, so the test
        // waits for its list.
        app.tap(R.id.button_take_picture).tap(R.id.button_use_image).await(() -> app.view(R.id.list_view_credits_list) != null);
        ListView list = app.view(R.id.list_view_credits_list);
        creditField(list, 0).setText("Ann");
        // Adding a line creates row 1; idling lets the list lay it out before it is filled.
        list.getChildAt(0).findViewById(R.id.button_add).performClick();
        app.idle();
        creditField(list, 1).setText("Bob");
        return app;
    }

    /** The credit lines typed before the app was left are there on return, and still grow. */
    @Test
    public void creditLinesOutlastLeavingTheApp() {
        AppDriver app = creditsTyped();
        app.leave();
        app.comeBack();
        ListView list = app.view(R.id.list_view_credits_list);
        // The add button on row 1 still works after return, so the list grows to a third line.
        list.getChildAt(1).findViewById(R.id.button_add).performClick();
        app.idle();
        creditField(list, 2).setText("Cat");
        // Next stores the credits in the saved project, and they are read back from disk as a
        // list.
        app.tap(R.id.button_next);
        assertEquals(Arrays.asList("Ann", "Bob", "Cat"), AppDriver.saved().get("credits"));
    }

    /** Recreated after its process was killed: the credits page with the lines being typed, its history, its project. */
    @Test
    public void aRecreatedActivityComesBackAtItsPageWithItsHistoryProjectAndLines() {
        AppDriver app = creditsTyped();
        File folder = AppDriver.projectFile("");
        // recreate saves instance state, closes the open project and rebuilds the activity from a
        // parcelled copy, so everything checked below must come from that state.
        app.recreate();
        ListView list = app.view(R.id.list_view_credits_list);
        assertEquals("Bob", creditField(list, 1).getText().toString());
        // The restored project is the same folder, not a new project.
        assertEquals(folder, AppDriver.projectFile(""));
        app.tap(R.id.button_next);
        assertEquals(Arrays.asList("Ann", "Bob"), AppDriver.saved().get("credits"));
        assertEquals("Rory", AppDriver.saved().get("leadActor"));

        // Three backs return to the page where Rory was typed, which shows the page history was
        // restored as well.
        app.back().back().back();
        assertEquals("Rory", entry(app));
    }

    /** Entries a parcel cannot hold are left out, and the ones after them still read back. */
    @Test
    @SuppressWarnings("unchecked")
    public void parcelledMapsAndArraysKeepTheEntriesAfterOnesLeftOut() {
        ParcelableMap<Object> map = new ParcelableMap<>();
        // A String is not one of the parcelable types, so "a" is dropped when written, and "b"
        // must still read back.
        map.put("a", "not parcelable");
        map.put("b", new ParcelableInt(7));
        ParcelableArray<Object> array = new ParcelableArray<>();
        // A null entry is written as well and must not stop the entries after it.
        array.add(null);
        array.add(map);
        array.add(new ParcelableInt(9));
        array.add(new ParcelableArray<>());                  // empty, as newly made
        array.add(new ParcelableMap<>());

        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(array, 0);
        // An int written after the array checks that reading consumes exactly what was written and
        // nothing more.
        parcel.writeInt(42);
        parcel.setDataPosition(0);
        ParcelableArray<Object> read = parcel.readParcelable(ParcelableArray.class.getClassLoader());
        assertEquals(42, parcel.readInt());

        // Five entries go in and four come out: the null is dropped, so the map moves to index 0
        // and the 9 to index 1, with the two empty containers after them.
        assertEquals(4, read.size());
        ParcelableMap<Object> readMap = (ParcelableMap<Object>) read.get(0);
        assertNull(readMap.get("a"));
        assertEquals(7, ((ParcelableInt) readMap.get("b")).value);
        assertEquals(9, ((ParcelableInt) read.get(1)).value);
    }
}
