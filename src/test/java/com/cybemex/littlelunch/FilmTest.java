/*
 * End-to-end tests of the finished film: sections filmed from the lunchbox menu are compiled into
 * finalVideo.mp4, then played, remade after changes, saved to the device, uploaded to two cloud
 * folders and shown in a standalone player. film and compile drive the real UI through AppDriver.
 * atMenuPage instead saves a project straight at a chosen menu page and copies the bundled intro
 * in as its film, so the share and player tests skip filming. Media files are measured through
 * MediaEngineTest.Media and compared within assertNear tolerances.
 */
package com.cybemex.littlelunch;

import android.app.DownloadManager;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cybemex.littlelunch.activities.LittleLunchActivity;
import com.cybemex.littlelunch.activities.LunchboxMenuActivity;
import com.cybemex.littlelunch.config.PageConstants;
import com.cybemex.littlelunch.graphics.GUIFactory;
import com.cybemex.littlelunch.models.ProjectManager;
import com.cybemex.littlelunch.models.ProjectModel;
import com.fensavel.file.FileUtils;
import com.fensavel.gui.advanced.VideoPlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import static com.cybemex.littlelunch.MediaEngineTest.assertNear;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FilmTest {

    /**
     * Indexed by section state 0 to 4, the order in which compile films the sections.
     */
    static final int[] ICONS = {R.id.button_icon_intro, R.id.button_icon_conflict, R.id.button_icon_rising_action,
            R.id.button_icon_climax, R.id.button_icon_resolution};

    /** Films a section from the menu (anew: redo first): a take of the given length, no voice-over. */
    static void film(AppDriver app, int state, long ms) throws InterruptedException {
        // Even states tap button_present and odd ones tap button_past; for example, state 4 taps
        // button_present and state 1 taps button_past.
        app.tap(ICONS[state]).tap(state % 2 == 0 ? R.id.button_present : R.id.button_past);
        // Redo comes first, so a section that already has a take is filmed anew. The record tap
        // here starts a take that the tap after the sleep stops, making the take about ms long in
        // real time.
        app.tap(R.id.button_redo).tap(R.id.button_record);
        Thread.sleep(ms);
        app.tap(R.id.button_record);
        // The take is ready only once the video view becomes visible, so the test waits for it,
        // letting worker threads and the looper run.
        app.await(() -> app.view(R.id.video_view).getVisibility() == View.VISIBLE);
        // button_no answers the voice-over question, which opens the menu again for the next
        // section.
        app.tap(R.id.button_use).tap(R.id.button_no);
    }

    /** All five sections filmed, then the menu's Next: the film is compiled and presented. */
    static AppDriver compile() throws InterruptedException {
        AppDriver app = AppDriver.toMenu();
        for (int state = 0; state < ICONS.length; state++) {
            // Every section gets a 1000 ms take.
            film(app, state, 1000);
        }
        app.tap(R.id.button_next);
        // Checked straight after Next: compiling shows a progress dialog until the preview page
        // with its play button appears.
        assertTrue(AppDriver.progressShowing());
        return app.await(() -> app.view(R.id.button_play) != null);
    }

    static long length(String file) throws Exception {
        // The length of a project file as Media measures it, used to add up the parts of the film.
        return new MediaEngineTest.Media(AppDriver.projectFile(file)).length;
    }

    @Test
    public void theFilmIsCompiledFromItsPartsInOrder() throws Exception {
        AppDriver app = compile();
        assertEquals("Preview your film!", ((TextView) app.view(R.id.title_form)).getText().toString());
        assertFalse(AppDriver.progressShowing());
        MediaEngineTest.Media film = new MediaEngineTest.Media(AppDriver.projectFile("finalVideo.mp4"));
        // The expected length is the seven parts plus a fixed 2000, and the film must land within
        // 200 of that sum.
        long parts = 2000 + length("intro.mp4") + length("credits.mp4") + length("protagonistVideo.mp4") + length("conflictVideo.mp4")
                + length("escalationVideo.mp4") + length("climaxVideo.mp4") + length("resolutionVideo.mp4");
        assertNear(parts, film.length, 200);
        // The film is always 640x480, whatever its parts.
        assertEquals(640, film.width);
        assertEquals(480, film.height);
        // The sound track must run nearly as long as the picture, within 600.
        assertNear(film.length, film.soundLength, 600);
        MediaEngineTest.assertColor(0xFF6B3FA0, film.first.getPixel(320, 240));   // the bundled intro opens it
    }

    @Test
    public void theFilmPlaysAndAChangedFilmReplacesIt() throws Exception {
        AppDriver app = compile();
        VideoPlayerView player = app.view(R.id.video_view);
        app.tap(R.id.button_play);
        // The play button's selected state follows playback: the first tap plays and selects it,
        // and the second stops and clears it.
        assertTrue(player.isPlaying());
        assertTrue(app.view(R.id.button_play).isSelected());
        app.tap(R.id.button_play);
        assertFalse(player.isPlaying());
        assertFalse(app.view(R.id.button_play).isSelected());

        // Measured before the change so the recompiled film can be compared with it.
        long before = length("finalVideo.mp4");
        app.tap(R.id.button_make_changes);
        assertTrue(app.activity() instanceof LunchboxMenuActivity);
        // Section 4 is refilmed with a 2500 ms take in place of its 1000 ms one, so the new film
        // should be more than 1000 longer.
        film(app, 4, 2500);
        app.tap(R.id.button_next).await(() -> app.view(R.id.button_play) != null);
        assertTrue(length("finalVideo.mp4") > before + 1000);
        app.tap(R.id.button_finish).tap(R.id.button_back);
        app.tap(R.id.button_play);
        // Idling to 500 past the old film's length shows that playback outlasts the old film.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(before + 500));
        assertTrue(((VideoPlayerView) app.view(R.id.video_view)).isPlaying());      // the new, longer film
    }

    /** A saved project with its film, reopened from Home at a page after the menu as the app reopens projects. */
    static AppDriver atMenuPage(PageConstants.MenuActivityPages page, String film) {
        // Used only to create and save a project; this driver is dropped and a fresh app is
        // started below.
        AppDriver.newProject("Ann");
        ProjectModel project = AppDriver.project();
        // Moves the project's saved place to the menu activity at the given page, so reopening it
        // from the list lands there.
        project.currentActivityID = PageConstants.Activites.MENU.ordinal();
        project.currentPageID = page.ordinal();
        project.save();
        // Copies the bundled intro video into the project folder under the given name, so the page
        // has a film to play or share.
        FileUtils.copyResource(R.raw.video_story_intro, AppDriver.projectFile(film).getPath(), true);
        AppDriver app = AppDriver.start().tap(R.id.button_old_project);
        ListView list = app.view(R.id.list_view);
        // The project just saved is the list's only row.
        list.performItemClick(list.getChildAt(0), 0, 0);
        app.follow();
        return app;
    }

    /**
     * Opens the save button's chooser and picks an option by index; in these tests 0 saves to the
     * device, and 1 and 2 upload.
     */
    static void share(AppDriver app, int option) {
        app.tap(R.id.button_save);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
        app.idle();
    }

    static byte[] film() throws Exception {
        return Files.readAllBytes(AppDriver.projectFile("finalVideo.mp4").toPath());
    }

    @Test
    public void theFilmIsSavedToTheDevice() throws Exception {
        AppDriver app = atMenuPage(PageConstants.MenuActivityPages.SHARE_VIDEO, "finalVideo.mp4");
        share(app, 0);                                   // no external storage: the app's own folder
        assertEquals("Your video has been saved to your Internal Data folder", AppDriver.alert());
        // Without external storage, the copy goes to the app's files folder under a name starting
        // with LittleLunch.
        File[] kept = app.activity().getFilesDir().listFiles((dir, name) -> name.startsWith("LittleLunch"));
        assertArrayEquals(film(), Files.readAllBytes(kept[0].toPath()));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        share(app, 0);
        assertEquals("Your video has been saved to your Downloads folder", AppDriver.alert());
        // Downloads must hold exactly one file, named with LittleLunch first and byte-identical to
        // the film.
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().startsWith("LittleLunch"));
        assertArrayEquals(film(), Files.readAllBytes(saved[0].toPath()));
        // The saved copy is also registered with DownloadManager as completed download 1, with the
        // file's length.
        DownloadManager downloads = (DownloadManager) app.activity().getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(saved[0].length(), shadowOf(downloads).getCompletedDownload(1).getLength());
    }

    @Test
    public void theFilmIsUploadedToDropboxAgainAndAFailureIsReported() throws Exception {
        File folder = Files.createTempDirectory("dropbox").toFile();
        // The dropbox.folder system property points the upload at a temporary folder, so the
        // upload can be checked on disk.
        System.setProperty("dropbox.folder", folder.getPath());
        AppDriver app = atMenuPage(PageConstants.MenuActivityPages.SHARE_VIDEO, "finalVideo.mp4");
        // Two rounds: each share adds one file, so after round upload the folder holds upload
        // files.
        for (int upload = 1; upload <= 2; upload++) {
            share(app, 1);
            app.resumeAfterSignIn();
            // The upload finishes off the main thread, so the test waits for its alert.
            app.await(() -> AppDriver.alert() != null);
            assertEquals("Your video has been uploaded to Dropbox", AppDriver.alert());
            assertFalse(AppDriver.progressShowing());
            assertEquals(upload, folder.listFiles().length);
            // Every upload is the same film, so any listed file can be compared with it.
            assertArrayEquals(film(), Files.readAllBytes(folder.listFiles()[0].toPath()));
            ShadowAlertDialog.getLatestAlertDialog().dismiss();
            app.resumeAfterSignIn();                     // a later resume uploads nothing more
            Thread.sleep(300);
            app.idle();
            assertEquals(null, AppDriver.alert());
        }
        // A path under an existing file cannot be a folder, so the third upload fails and the
        // error alert shows.
        System.setProperty("dropbox.folder", new File(folder.listFiles()[0], "not a folder").getPath());
        share(app, 1);
        app.await(() -> AppDriver.alert() != null);
        assertEquals("An error occurred uploading your video to DropBox", AppDriver.alert());
        assertFalse(AppDriver.progressShowing());
        // Cleared so that later tests in the same run do not inherit the folder.
        System.clearProperty("dropbox.folder");
    }

    @Test
    public void theFilmIsUploadedToGoogleDriveUnderItsTitle() throws Exception {
        File folder = Files.createTempDirectory("drive").toFile();
        // The drive.folder property points the upload at a temporary folder.
        System.setProperty("drive.folder", folder.getPath());
        AppDriver app = atMenuPage(PageConstants.MenuActivityPages.SHARE_VIDEO, "finalVideo.mp4");
        share(app, 2);
        app.await(() -> AppDriver.alert() != null);
        assertEquals("Your video has been uploaded to your Google Drive", AppDriver.alert());
        File[] uploaded = folder.listFiles();
        assertEquals(1, uploaded.length);
        // The file is named after the project's title: "Ann's Little Lunch " followed by its
        // number.
        assertTrue(uploaded[0].getName().startsWith("Ann's Little Lunch "));
        assertArrayEquals(film(), Files.readAllBytes(uploaded[0].toPath()));
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        assertTrue(AppDriver.projectFile("finalVideo.mp4").delete());    // a film that cannot be read
        share(app, 2);
        app.await(() -> AppDriver.alert() != null);
        assertEquals("An error occurred uploading your video to Google Drive", AppDriver.alert());
        // The failed upload adds nothing, so one file remains.
        assertEquals(1, folder.listFiles().length);
        System.clearProperty("drive.folder");
    }

    @Test
    public void homeLeavesTheSharePageForHome() {
        AppDriver app = atMenuPage(PageConstants.MenuActivityPages.SHARE_VIDEO, "finalVideo.mp4");
        app.tap(R.id.button_home);
        assertTrue(app.activity() instanceof LittleLunchActivity);
        assertEquals(View.VISIBLE, app.view(R.id.button_new_project).getVisibility());
    }

    /** The present page's player: a film prepared on a shown surface is fitted; a new film replaces the old. */
    @Test
    public void thePlayerFitsItsFilmAndTakesANewOne() throws Exception {
        AppDriver app = AppDriver.start();
        VideoPlayerView player = new VideoPlayerView(app.activity(), null);
        // ASPECT_FIT keeps the film's shape inside the view, which the margin check below relies
        // on.
        player.setContentMode(VideoPlayerView.ContentMode.ASPECT_FIT);
        ((ViewGroup) app.activity().findViewById(android.R.id.content)).addView(player, new ViewGroup.LayoutParams(1400, 900));
        app.idle();
        File shortFilm = new File(app.activity().getFilesDir(), "short.mp4");     // 640x480, 2 s
        FileUtils.copyResource(R.raw.video_story_intro, shortFilm.getPath(), true);
        File longFilm = new File(app.activity().getFilesDir(), "long.mp4");       // 640x480, 9 s
        GUIFactory.compileIntroVideo(longFilm.getPath(), 640, 480, ProjectManager.createNewProject(), null);

        player.setVideoPath(shortFilm.getPath());
        app.idle();
        View surface = ((ViewGroup) player.getChildAt(0)).getChildAt(0);
        // A 4:3 film in 1400x900 is limited by height: 900 × 4 / 3 = 1200 wide, leaving (1400 −
        // 1200) / 2 = 100 on each side.
        assertEquals(1200, surface.getLayoutParams().width);                     // 4:3 fitted in 1400x900
        assertEquals(100, ((ViewGroup.MarginLayoutParams) surface.getLayoutParams()).leftMargin);

        player.setVideoPath(longFilm.getPath());
        player.play();
        // 4000 ms is past the short film's 2 s, so the player still playing shows the long film
        // replaced it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        assertTrue(player.isPlaying());

        ViewGroup parent = (ViewGroup) player.getParent();
        // Detaching and attaching the player again rebuilds it, and play must still find the long
        // film.
        parent.removeView(player);
        app.idle();
        parent.addView(player, new ViewGroup.LayoutParams(1400, 900));
        app.idle();
        player.play();                                   // the player rebuilt on attach has the film
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(player.isPlaying());
    }
}
