/*
 * Launches the app's first activity directly with Robolectric and checks Home: the new- and
 * old-project buttons show and back is hidden. Help opens an alert whose message must match the
 * Home page's help text from PagesData.
 */
package com.cybemex.littlelunch;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.cybemex.littlelunch.activities.LittleLunchActivity;
import com.cybemex.littlelunch.config.PagesData;
import com.fensavel.activity.keys.ActivityStateKeys;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void startShowsHomeWithItsButtonsAndHelp() {
        // setup() runs the activity through create, start and resume; idling the main looper then
        // runs any work it posted.
        Activity activity = Robolectric.buildActivity(LittleLunchActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.button_new_project).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button_old_project).getVisibility());
        // Back is INVISIBLE on Home rather than GONE, so the layout keeps its space.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.button_back).getVisibility());

        activity.findViewById(R.id.button_help).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The latest dialog is the one opened by the help tap.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        @SuppressWarnings("unchecked")
        HashMap<String, Object> home = (HashMap<String, Object>) PagesData.getFileActivityPagesData().get(0).get(ActivityStateKeys.DATA_KEY);
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals(home.get(DataConstants.PAGE_KEY_HELP_TEXT), message.getText().toString());
        assertTrue(dialog.isShowing());
    }
}
