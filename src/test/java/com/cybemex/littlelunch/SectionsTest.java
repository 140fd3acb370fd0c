/*
 * Drives the app through its section menu and video pages under Robolectric, checking what each
 * tap shows and what it stores in the saved project. Every test starts at the menu through
 * AppDriver, taps views by id and compares page titles with the PagesData entry for that section
 * and page. The recording tests pair Thread.sleep with looper time, and they check the saved
 * files' lengths against those sleeps with a tolerance. recordTake builds a take of about two
 * seconds that three tests reuse.
 */
package com.cybemex.littlelunch;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.cybemex.littlelunch.activities.LunchboxMenuActivity;
import com.cybemex.littlelunch.activities.VideoFormActivity;
import com.cybemex.littlelunch.config.PageConstants;
import com.cybemex.littlelunch.config.PagesData;
import com.fensavel.activity.keys.ActivityStateKeys;
import com.fensavel.gui.advanced.VideoCaptureView;
import com.fensavel.gui.advanced.VideoPlayerView;
import com.fensavel.segment.AudioSegment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;

import static com.cybemex.littlelunch.MediaEngineTest.assertNear;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SectionsTest {

    /**
     * The index into this array is the section's state number. It must follow the order of the URL
     * keys in the first test and the state argument of pageValue.
     */
    private static final int[] ICONS = FilmTest.ICONS;

    /**
     * Throws ClassCastException if the view with this id is not a TextView.
     */
    private static String text(AppDriver app, int id) {
        return ((TextView) app.view(id)).getText().toString();
    }

    /**
     * Looks up the section's page list, takes the page at that index, then its DATA_KEY map, then
     * the key. Callers pass enum ordinals as the page, so the list order must match
     * VideoActivityPages.
     */
    private static Object pageValue(int state, int page, String key) {
        return ((HashMap<?, ?>) PagesData.getVideoActivityPagesData(state).get(page).get(ActivityStateKeys.DATA_KEY)).get(key);
    }

    /** Lets the app's clock and the wall clock run on together, as they do on a device. */
    private static void pass(long ms) throws InterruptedException {
        // Sleeping first lets code that reads the real clock see the time pass; idleFor then moves
        // the looper by the same amount, so pass(400) advances both clocks by 400 ms.
        Thread.sleep(ms);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** From the menu: the introduction section, filmed in the present, record - pause - resume - stop. */
    private static AppDriver recordTake() throws InterruptedException {
        // Recording runs for two 1000 ms stretches with a 300 ms pause between them, so the take
        // should last about 2000 ms. The next test checks that with a tolerance of 500.
        AppDriver app = AppDriver.toMenu();
        app.tap(R.id.button_icon_intro).tap(R.id.button_present);
        app.tap(R.id.button_record);
        Thread.sleep(1000);
        app.tap(R.id.button_pause);
        Thread.sleep(300);
        // A second tap on the pause button resumes the recording.
        app.tap(R.id.button_pause);
        Thread.sleep(1000);
        // A second tap on the record button stops the take.
        app.tap(R.id.button_record);
        // The player view becomes visible only once the stopped take is shown, so the caller gets
        // a finished take.
        app.await(() -> app.view(R.id.video_view).getVisibility() == View.VISIBLE);
        return app;
    }

    @Test
    public void menuShowsTheSectionsTheirStateAndOpensEach() {
        AppDriver app = AppDriver.toMenu();
        assertEquals("RORY'S\nINTRO", text(app, R.id.button_title_intro));
        assertEquals(View.INVISIBLE, app.view(R.id.button_next).getVisibility());
        // Kept in the same order as ICONS so that urls[state] belongs to the section just opened.
        String[] urls = {"protagonistVideoURL", "conflictVideoURL", "escalationVideoURL", "climaxVideoURL", "resolutionVideoURL"};
        for (int state = 0; state < ICONS.length; state++) {
            assertFalse(app.view(ICONS[state]).isSelected());
            app.tap(ICONS[state]);
            assertTrue(app.activity() instanceof VideoFormActivity);
            assertEquals(pageValue(state, 0, DataConstants.PAGE_KEY_TITLE), text(app, R.id.title_form));
            // Sets the section's video URL directly instead of recording a take; after going back,
            // the menu shows the icon as selected.
            AppDriver.project().setValueForKey(urls[state], "take.mp4");
            app.tap(R.id.button_back);
            assertTrue(app.activity() instanceof LunchboxMenuActivity);
            assertTrue(app.view(ICONS[state]).isSelected());
            // URLs set in earlier passes stay set. Next stays invisible for states 0 to 3 and
            // becomes visible at state 4, once all five sections have a URL.
            assertEquals(state == 4 ? View.VISIBLE : View.INVISIBLE, app.view(R.id.button_next).getVisibility());
        }
    }

    @Test
    public void pastOrPresentIsStoredAndOpensItsRecordPage() {
        AppDriver app = AppDriver.toMenu();
        app.tap(R.id.button_icon_conflict).tap(R.id.button_past);
        // Past stores 0 under the section's time key; present stores 1, as checked below for the
        // intro.
        assertEquals(0, AppDriver.saved().get("conflictVideoTime"));
        assertEquals(pageValue(1, PageConstants.VideoActivityPages.RECORD_VIDEO_PAST.ordinal(), DataConstants.PAGE_KEY_TITLE), text(app, R.id.title_form));
        // Goes back from the record page to the section's first page, then to the menu.
        app.tap(R.id.button_back).tap(R.id.button_back);

        app.tap(R.id.button_icon_intro);
        assertEquals("Rory", text(app, R.id.title_field));
        app.tap(R.id.button_present);
        assertEquals(1, AppDriver.saved().get("protagonistVideoTime"));
        assertEquals(pageValue(0, PageConstants.VideoActivityPages.RECORD_VIDEO_PRESENT.ordinal(), DataConstants.PAGE_KEY_TITLE), text(app, R.id.title_form));
    }

    @Test
    public void aTakeIsRecordedPlayedRedoneAndUsed() throws Exception {
        AppDriver app = AppDriver.toMenu();
        app.tap(R.id.button_icon_intro).tap(R.id.button_present).tap(R.id.button_use);
        // With no take yet, Use shows an alert and the page stays where it is.
        assertEquals("Please select a video to use.", AppDriver.alert());
        app.tap(R.id.button_change_camera);
        assertTrue(((VideoCaptureView) app.view(R.id.video_capture)).isPreviewing());
        app.tap(R.id.button_back).tap(R.id.button_back);

        app = recordTake();
        VideoPlayerView player = app.view(R.id.video_view);
        assertEquals(View.INVISIBLE, app.view(R.id.video_capture).getVisibility());
        app.tap(R.id.button_playback);
        assertTrue(player.isPlaying());
        app.tap(R.id.button_pause);
        assertFalse(player.isPlaying());

        // Redo goes back to the camera preview and hides the player.
        app.tap(R.id.button_redo);
        assertEquals(View.VISIBLE, app.view(R.id.video_capture).getVisibility());
        assertEquals(View.INVISIBLE, player.getVisibility());
        app.tap(R.id.button_record);
        Thread.sleep(1500);
        app.tap(R.id.button_record);
        // app was reassigned above, so the lambda needs this effectively final copy.
        AppDriver take = app;
        app.await(() -> take.view(R.id.video_view).getVisibility() == View.VISIBLE);

        app.tap(R.id.button_use);
        assertEquals(pageValue(0, PageConstants.VideoActivityPages.VOICE_OVER_MENU.ordinal(), DataConstants.PAGE_KEY_TITLE), text(app, R.id.title_form));
        assertEquals("protagonistVideo.mp4", AppDriver.saved().get("protagonistVideoURL"));
        // The range 1100 to 1900 ms takes the new 1500 ms take but not the earlier take of about
        // 2000 ms. This shows that redo replaced it.
        assertNear(1500, new MediaEngineTest.Media(AppDriver.projectFile("protagonistVideo.mp4")).length, 400);
    }

    @Test
    public void leavingWithAnUnsavedTakeSavesItAsUseWould() throws Exception {
        AppDriver app = recordTake();
        app.tap(R.id.button_back);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Item 0 of the dialog's list is Save.
        shadowOf(dialog).clickOnItem(0);    // Save
        app.idle();
        app.follow();
        assertTrue(app.activity() instanceof VideoFormActivity);
        assertEquals("protagonistVideo.mp4", AppDriver.saved().get("protagonistVideoURL"));
        // Matches recordTake's two 1000 ms stretches; the 300 ms pause is not counted.
        assertNear(2000, new MediaEngineTest.Media(AppDriver.projectFile("protagonistVideo.mp4")).length, 500);
        app.tap(R.id.button_back);
        assertTrue(app.view(R.id.button_icon_intro).isSelected());
    }

    @Test
    public void voiceOverQuestionLeadsToRecordingOrBackToTheMenu() throws Exception {
        AppDriver app = recordTake();
        app.tap(R.id.button_use).tap(R.id.button_no);
        assertTrue(app.activity() instanceof LunchboxMenuActivity);
        assertTrue(app.view(R.id.button_icon_intro).isSelected());

        app.tap(R.id.button_icon_intro).tap(R.id.button_present);
        // Reopening the present page shows the take already saved, not the camera.
        assertEquals(View.VISIBLE, app.view(R.id.video_view).getVisibility());   // the saved take is shown again
        app.tap(R.id.button_use).tap(R.id.button_yes);
        assertEquals(pageValue(0, PageConstants.VideoActivityPages.RECORD_VOICE_OVER.ordinal(), DataConstants.PAGE_KEY_TITLE), text(app, R.id.title_form));
    }

    @Test
    public void aVoiceOverIsRecordedAgainstThePlayingTakeAndUsed() throws Exception {
        AppDriver app = recordTake();
        app.tap(R.id.button_use).tap(R.id.button_yes);
        VideoPlayerView player = app.view(R.id.video_view);
        View record = app.view(R.id.button_record);
        // The same time is used as both down time and event time for every touch event below.
        long now = SystemClock.uptimeMillis();

        // a first try, stopped and redone
        app.tap(R.id.button_start);
        assertTrue(player.isPlaying());
        // Holding the button between down and up is what records; this first hold lasts 400 ms.
        record.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pass(400);
        record.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        app.tap(R.id.button_stop);
        // The start button turns disabled once the stopped recording is done.
        app.await(() -> !app.view(R.id.button_start).isEnabled());
        assertFalse(player.isPlaying());
        app.tap(R.id.button_redo);
        // Redo enables start again and drops the first try, which is why only one segment is
        // saved.
        assertTrue(app.view(R.id.button_start).isEnabled());

        // the take plays from its beginning; its end stops the recording
        app.tap(R.id.button_start);
        // Position 0 shows that a new start plays the take from its beginning.
        assertEquals(0, player.getCurrentPosition());
        // Worked example: the press comes about 500 ms into the take and is held for 800 ms. The
        // further 1000 ms runs past the end of the take, near 2000 ms, and the take's end stops
        // the recording.
        pass(500);
        record.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pass(800);
        record.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        pass(1000);
        app.await(() -> !app.view(R.id.button_start).isEnabled());
        app.tap(R.id.button_playback);
        assertFalse(player.isPlaying());

        app.tap(R.id.button_use);
        assertTrue(app.activity() instanceof LunchboxMenuActivity);
        assertTrue(app.view(R.id.button_icon_intro).isSelected());
        HashMap<String, Object> saved = AppDriver.saved();
        assertEquals("protagonistAudio.mp4", saved.get("protagonistAudioURL"));
        @SuppressWarnings("unchecked")
        ArrayList<AudioSegment> segments = (ArrayList<AudioSegment>) saved.get("protagonistAudioSegments");
        assertEquals(1, segments.size());
        AudioSegment segment = segments.get(0);
        // The start time is divided by 1000 to compare it in ms, so a start of 600000 reads as 600
        // and falls in the range 500 to 1000.
        assertTrue(segment.getStartTime() / 1000 >= 500 && segment.getStartTime() / 1000 < 1000);
        assertTrue(new java.io.File(segment.getFilePath()).exists());
        MediaEngineTest.Media voice = new MediaEngineTest.Media(AppDriver.projectFile("protagonistAudio.mp4"));
        // The voice file should end where the segment ends. For example, 550000 + 800000 gives
        // 1350 ms, allowed to differ by 150.
        assertNear((segment.getStartTime() + segment.duration) / 1000, voice.length, 150);
    }
}
