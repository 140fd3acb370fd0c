package com.cybemex.littlelunch;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cybemex.littlelunch.activities.LittleLunchActivity;
import com.cybemex.littlelunch.models.ProjectManager;
import com.cybemex.littlelunch.models.ProjectModel;

import org.bytedeco.ffmpeg.global.avutil;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Runs the app as its host would: starts it, taps its views and starts the activities it opens. */
class AppDriver {

    private ActivityController<? extends Activity> current;

    static AppDriver start() {
        avutil.av_log_set_level(avutil.AV_LOG_ERROR); // FFmpeg's notes on every file read or written
        AppDriver driver = new AppDriver();
        driver.current = Robolectric.buildActivity(LittleLunchActivity.class).setup();
        driver.idle();
        return driver;
    }

    Activity activity() {
        return current.get();
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    <T extends View> T view(int id) {
        return activity().findViewById(id);
    }

    AppDriver tap(int id) {
        view(id).performClick();
        idle();
        follow();
        return this;
    }

    AppDriver type(int id, String text) {
        ((EditText) view(id)).setText(text);
        return this;
    }

    /** Starts the activity that the current one opened, if any, as the system would: the old one stops once the new one shows. */
    void follow() {
        Intent next = shadowOf(activity()).getNextStartedActivity();
        if (next != null) {
            ActivityController<? extends Activity> left = current.pause();
            current = Robolectric.buildActivity(classOf(next), next).setup();
            left.stop();
            idle();
        }
    }

    /** The device's back key. */
    AppDriver back() {
        activity().onBackPressed();
        idle();
        follow();
        return this;
    }

    /** The app is left for another (home key): its activity pauses and stops. */
    void leave() {
        current.pause().stop();
        idle();
    }

    /** The app is brought back. */
    void comeBack() {
        current.restart().start().resume();
        idle();
    }

    /** The stopped app's activity is destroyed. */
    void destroy() {
        current.destroy();
        idle();
    }

    /** The stopped app's process is killed, and its activity is built again from its state, parcelled as the system keeps it. */
    void recreate() {
        Bundle state = new Bundle();
        current.pause().stop().saveInstanceState(state).destroy();
        ProjectManager.closeProject();
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(state);
        byte[] bytes = parcel.marshall();
        parcel.recycle();
        parcel = Parcel.obtain();
        parcel.unmarshall(bytes, 0, bytes.length);
        parcel.setDataPosition(0);
        Bundle restored = parcel.readBundle(AppDriver.class.getClassLoader());
        current = Robolectric.buildActivity(activity().getClass(), activity().getIntent()).setup(restored);
        idle();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /** The host's part in a sign-in: the app's activity pauses for it and resumes after. */
    void resumeAfterSignIn() {
        current.pause().resume();
        idle();
    }

    /** Lets the main looper and the app's worker threads run until the condition holds. */
    AppDriver await(BooleanSupplier condition) {
        for (int i = 0; i < 3000 && !condition.getAsBoolean(); i++) { // at most a minute
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException ex) {
                throw new IllegalStateException(ex);
            }
        }
        idle();
        follow();
        return this;
    }

    /** The message of the alert shown last, while it shows. */
    static String alert() {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        TextView message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** Whether a progress dialog shows. */
    static boolean progressShowing() {
        return ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> dialog instanceof ProgressDialog && dialog.isShowing());
    }

    /** A touch gesture through the given points on the view, as a finger would make it. */
    static void gesture(View view, float... xy) {
        long start = SystemClock.uptimeMillis();
        int last = xy.length / 2 - 1;
        for (int i = 0; i <= last; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == last ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(start, start + 10L * i, action, xy[2 * i], xy[2 * i + 1], 0));
        }
    }

    /** Starts a new project from Home and fills in its author page. */
    static AppDriver newProject(String author) {
        AppDriver app = start();
        app.tap(R.id.button_new_project).type(R.id.text_field_text_entry, author).tap(R.id.button_next);
        return app;
    }

    /** A stroke across the map page's canvas. */
    void draw() {
        gesture(((android.view.ViewGroup) view(R.id.canvas)).getChildAt(0), 100, 100, 300, 200, 500, 400);
    }

    /** Starts a new project from Home and runs through its pages to the lunchbox menu. */
    static AppDriver toMenu() {
        AppDriver app = newProject("Ann");
        app.tap(R.id.button_next).type(R.id.text_field_text_entry, "Rory").tap(R.id.button_next);
        app.tap(R.id.button_take_picture).tap(R.id.button_use_image).await(() -> app.view(R.id.list_view_credits_list) != null);
        app.tap(R.id.button_next).tap(R.id.button_next);
        app.draw();
        return app.tap(R.id.button_next);
    }

    /** The saved properties of the current project, read back from its folder. */
    @SuppressWarnings("unchecked")
    static HashMap<String, Object> saved() {
        return (HashMap<String, Object>) com.fensavel.file.FileUtils.readObject(project().projectFilePathForFile(AppConstants.PROJECT_SAVE_FILE_NAME));
    }

    static File projectFile(String name) {
        return new File(project().projectFilePathForFile(name));
    }

    static ProjectModel project() {
        return ProjectManager.currentProject();
    }
}
