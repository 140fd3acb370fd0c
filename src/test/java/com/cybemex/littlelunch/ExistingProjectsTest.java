/*
 * Tests the saved-project list reached from Home's old-project button, plus one check of FileUtils
 * copying into a folder. saveTwoProjects builds the fixture by running two new projects through
 * AppDriver and taking projectFile("") after each one, which resolves against the project made
 * last. The list tests then start the app afresh and find rows by their shown title with row. They
 * act on the rows through item clicks and a swipe gesture, then check the folders on disk and the
 * adapter's count.
 */
package com.cybemex.littlelunch;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cybemex.littlelunch.activities.ProjectFormActivity;
import com.fensavel.file.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ExistingProjectsTest {

    /** Two saved projects: Ann's left at the main character page, Bob's at the author page. */
    private static File[] saveTwoProjects() throws InterruptedException {
        AppDriver ann = AppDriver.newProject("Ann");
        ann.tap(R.id.button_next).type(R.id.text_field_text_entry, "Rory").tap(R.id.button_next);
        // Taken before Bob's project exists, because projectFile resolves against the current
        // project.
        File annFolder = AppDriver.projectFile("");
        Thread.sleep(1100); // project folders are named by the second they were made in
        AppDriver.newProject("Bob");
        return new File[] {annFolder, AppDriver.projectFile("")};
    }


    /**
     * Searches only the rows the list has laid out as children, so the index is a position among
     * the shown rows; it returns -1 when no row's text matches.
     */
    private static int row(ListView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (title.equals(((TextView) list.getChildAt(i).findViewById(R.id.text)).getText().toString())) {
                return i;
            }
        }
        return -1;
    }

    /** Copied into a folder, a file or a bundled resource keeps its name; a same-named file is kept unless overwritten. */
    @Test
    public void filesCopiedIntoAFolderKeepTheirNames() throws Exception {
        AppDriver app = AppDriver.start();
        File folder = new File(app.activity().getFilesDir(), "folder");
        assertTrue(folder.mkdirs());
        // Copying into a folder path should produce video_story_intro.mp4 there, the resource's
        // name with its extension, as the next lines check.
        assertTrue(FileUtils.copyResource(R.raw.video_story_intro, folder.getPath(), true));
        File film = new File(folder, "video_story_intro.mp4");
        assertTrue(film.length() > 0);
        File note = new File(app.activity().getFilesDir(), "video_story_intro.mp4");
        Files.write(note.toPath(), "note".getBytes());
        // With overwrite false, copying a same-named file into the folder returns false. The film
        // staying longer than the note's 4 bytes shows it was not replaced.
        assertFalse(FileUtils.copyFile(note, folder, false));
        assertTrue(film.length() > 4);
    }

    @Test
    public void aListedProjectReopensWhereItWasLeft() throws InterruptedException {
        saveTwoProjects();
        AppDriver app = AppDriver.start().tap(R.id.button_old_project);
        ListView list = app.view(R.id.list_view);
        // Both fixture projects are listed, each under its author's title and number 1.
        assertEquals(2, list.getChildCount());
        int ann = row(list, "Ann's Little Lunch 1");
        assertTrue(row(list, "Bob's Little Lunch 1") >= 0);

        // The row index serves as both position and id; follow() then starts the activity the
        // click opened.
        list.performItemClick(list.getChildAt(ann), ann, ann);
        app.follow();
        assertTrue(app.activity() instanceof ProjectFormActivity);
        // Ann's project was left after Rory was typed, so reopening it lands on the page whose
        // entry field still reads Rory.
        assertEquals("Rory", ((EditText) app.view(R.id.text_field_text_entry)).getText().toString());
    }

    @Test
    public void swipingLeftShowsDeleteWhichRemovesTheProject() throws InterruptedException {
        File[] folders = saveTwoProjects();
        AppDriver app = AppDriver.start().tap(R.id.button_old_project);
        ListView list = app.view(R.id.list_view);
        int bob = row(list, "Bob's Little Lunch 1");
        View delete = list.getChildAt(bob).findViewById(R.id.button_delete);
        // Delete starts hidden on the row until it is swiped.
        assertEquals(View.INVISIBLE, delete.getVisibility());

        float y = list.getChildAt(bob).getTop() + 20;
        // A leftward swipe at the row's height, from x 900 through 600 to 300, sent as DOWN, MOVE
        // and UP events.
        AppDriver.gesture(list, 900, y, 600, y, 300, y);
        assertEquals(View.VISIBLE, list.getChildAt(bob).findViewById(R.id.button_delete).getVisibility());
        // rows made anew keep it
        list.setAdapter(list.getAdapter());
        // Idling lets the list lay out the rows rebuilt from the same adapter. The shown delete
        // must therefore come from state kept outside the old row views.
        app.idle();
        assertEquals(View.VISIBLE, list.getChildAt(bob).findViewById(R.id.button_delete).getVisibility());
        list.getChildAt(bob).findViewById(R.id.button_delete).performClick();
        // Only Bob's folder is removed; Ann's remains, and the adapter drops to one entry.
        assertFalse(folders[1].exists());
        assertTrue(folders[0].exists());
        assertEquals(1, list.getAdapter().getCount());

        // the last project goes too, and its row with it
        y = list.getChildAt(0).getTop() + 20;
        // Ann's project is now the only row, at index 0, and is swiped the same way.
        AppDriver.gesture(list, 900, y, 600, y, 300, y);
        list.getChildAt(0).findViewById(R.id.button_delete).performClick();
        assertFalse(folders[0].exists());
        assertEquals(0, list.getAdapter().getCount());
    }
}
