/*
 * Exercises the media pipeline under Robolectric by making real files with the app's capture,
 * recording, compositing and export code, then reading them back with FFmpeg through Media and
 * loudness to check duration, size, frame count, pixels and sound level. Most tests start their
 * own AppDriver and write into the activity's files directory. Asynchronous recorders are followed
 * by an await on a flag that their delegate sets when encoding finishes, so the file is read only
 * once it is complete. The smaller tests check sample clamping in the converters, child segment
 * timing and AudioPlayer taking a new path.
 */
package com.cybemex.littlelunch;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.view.View;
import android.widget.FrameLayout;

import com.cybemex.littlelunch.config.ProjectConstants;
import com.cybemex.littlelunch.graphics.GUIFactory;
import com.cybemex.littlelunch.models.ProjectManager;
import com.cybemex.littlelunch.models.ProjectModel;
import com.fensavel.audio.AudioCaptureDelegate;
import com.fensavel.audio.AudioPlayer;
import com.fensavel.audio.AudioRecorder;
import com.fensavel.file.FileUtils;
import com.fensavel.graphics.ViewCapture;
import com.fensavel.gui.advanced.VideoCaptureView;
import com.fensavel.gui.advanced.VideoCaptureViewDelegate;
import com.fensavel.segment.AudioSegment;
import com.fensavel.segment.Segment;
import com.fensavel.segment.VideoSegment;
import com.fensavel.standin.StandInMediaRecorder;
import com.video.recording.MediaTrack;
import com.video.recording.VideoTrackExporter;
import com.video.recording.callback.ProgressCallback;
import com.video.recording.converter.FloatToShortConverter;
import com.video.recording.converter.SampleConverter;
import com.video.recording.converter.ShortConverter;

import org.bytedeco.javacv.AndroidFrameConverter;
import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.FFmpegFrameRecorder;
import org.bytedeco.javacv.Frame;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MediaEngineTest {

    /** What a media file holds, read back with FFmpeg. */
    static class Media {
        /**
         * Container duration in ms; getLengthInTime is in microseconds, hence the division by
         * 1000.
         */
        long length;
        /**
         * Video frames actually decoded, as opposed to length, which comes from the container.
         */
        int frames;
        int width;
        int height;
        int channels;
        /**
         * Decoded audio duration in ms, worked out from the sample count; compared with length to
         * show the sound covers the whole picture.
         */
        long soundLength;
        /**
         * First and last decoded pictures; with a single decoded frame both hold the same bitmap.
         */
        Bitmap first;
        Bitmap last;

        Media(File file) throws Exception {
            try (FFmpegFrameGrabber grabber = new FFmpegFrameGrabber(file)) {
                // RAW skips sample format conversion; soundLength counts the values in each audio
                // frame's first buffer.
                grabber.setSampleMode(FFmpegFrameGrabber.SampleMode.RAW);
                grabber.start();
                length = grabber.getLengthInTime() / 1000;
                width = grabber.getImageWidth();
                height = grabber.getImageHeight();
                channels = grabber.getAudioChannels();
                long samples = 0;
                AndroidFrameConverter converter = new AndroidFrameConverter();
                for (Frame frame; (frame = grabber.grab()) != null; ) {
                    if (frame.image != null) {
                        frames++;
                        // A copy, so first and last stay separate bitmaps rather than the
                        // converter's own output object.
                        last = converter.convert(frame).copy(Bitmap.Config.ARGB_8888, false);
                        if (first == null) {
                            first = last;
                        }
                    }
                    if (frame.samples != null) {
                        samples += frame.samples[0].limit();
                    }
                }
                // Example: 88200 counted values at 44100 Hz gives 88200 * 1000 / 44100 = 2000 ms;
                // a file without audio reports rate 0 and gets 0 instead of a division by zero.
                soundLength = grabber.getSampleRate() > 0 ? samples * 1000 / grabber.getSampleRate() : 0;
            }
        }
    }

    /**
     * Passes when the summed absolute red, green and blue differences are under 12, ignoring
     * alpha; channel errors of 4, 4 and 3 sum to 11 and pass. On failure the message is the actual
     * color in hex.
     */
    static void assertColor(int expected, int actual) {
        assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) + Math.abs(Color.green(expected) - Color.green(actual))
                + Math.abs(Color.blue(expected) - Color.blue(actual)) < 12);
    }

    /**
     * Inclusive on both sides: expected 2000 with tolerance 400 accepts 1600 through 2400.
     */
    static void assertNear(long expected, long actual, long tolerance) {
        assertTrue("expected about " + expected + " but was " + actual, Math.abs(expected - actual) <= tolerance);
    }

    @Test
    public void segmentsOfATakeAreJoinedWithTheirSoundAndFrontSegmentsMirrored() throws Exception {
        AppDriver app = AppDriver.start();
        Activity activity = app.activity();
        VideoCaptureView capture = new VideoCaptureView(activity, null);
        ((FrameLayout) activity.findViewById(android.R.id.content)).addView(capture, new FrameLayout.LayoutParams(320, 240));
        app.idle();
        // An array so the anonymous delegate can set the flag that await polls.
        boolean[] finished = {false};
        capture.setDelegate(new VideoCaptureViewDelegate() {
            public void videoCaptureViewDidStartRecording(VideoCaptureView view) {}
            public void videoCaptureViewDidPauseRecording(VideoCaptureView view, String path) {}
            public void videoCaptureViewDidStopRecording(VideoCaptureView view, String path) {}
            // The only callback the test relies on; the joined file is read only after it fires.
            public void videoCaptureViewDidFinishEncoding(VideoCaptureView view, String path) {
                finished[0] = true;
            }
            public void videoCaptureViewEncodingProgressUpdated(VideoCaptureView view, String path, float percent, int total, int done) {}
        });
        File take = new File(activity.getFilesDir(), "take.mp4");
        capture.setRecordFilePath(take.getPath());
        capture.startPreview();
        app.idle();

        capture.startRecording();
        Thread.sleep(1000);
        capture.pauseRecording();
        // Switched while paused, so the second segment comes from the other camera; the pixel
        // checks at the end depend on the first segment being from the back camera and the second
        // from the front.
        capture.switchCamera();
        app.idle();
        capture.startRecording();
        Thread.sleep(1000);
        capture.pauseRecording();
        capture.stopRecording();                              // stopped while paused
        app.await(() -> finished[0]);

        Media joined = new Media(take);
        assertNear(2000, joined.length, 400);                 // each segment as long as it ran
        // The sound must span the picture to within 100 ms.
        assertNear(joined.length, joined.soundLength, 100);
        assertEquals(320, joined.width);
        assertTrue(Color.red(joined.first.getPixel(5, 120)) > 200);                   // back: white block on the left
        assertTrue(Color.red(joined.last.getPixel(joined.width - 5, 120)) > 200);     // front: mirrored
        // The left edge of the last frame is dark, so the block really moved sides rather than the
        // frame being bright across.
        assertTrue(Color.red(joined.last.getPixel(5, 120)) < 60);
    }

    /** Loudness (mean absolute sample, 0..1) of the first channel between two times. */
    static double loudness(File file, long fromMs, long toMs) throws Exception {
        try (FFmpegFrameGrabber grabber = new FFmpegFrameGrabber(file)) {
            // FLOAT mode gives interleaved floats in samples[0], so stepping i by channels visits
            // only the first channel while index counts sample positions.
            grabber.setSampleMode(FFmpegFrameGrabber.SampleMode.FLOAT);
            grabber.start();
            int channels = grabber.getAudioChannels();
            double sum = 0;
            long count = 0;
            long index = 0;
            for (Frame frame; (frame = grabber.grabSamples()) != null; ) {
                FloatBuffer samples = (FloatBuffer) frame.samples[0];
                for (int i = 0; i < samples.limit(); i += channels, index++) {
                    // Position to ms: at 44100 Hz index 44100 lands on 1000 ms. The window is
                    // half-open, from fromMs up to but not including toMs.
                    long ms = index * 1000 / grabber.getSampleRate();
                    if (ms >= fromMs && ms < toMs) {
                        sum += Math.abs(samples.get(i));
                        count++;
                    }
                }
            }
            // An empty window yields 0, which callers read as silence.
            return count == 0 ? 0 : sum / count;
        }
    }

    /**
     * Builds an AudioRecorder writing to out whose delegate, on finishing encoding, fills spans
     * with each segment's start and end in ms and then sets finished[0]. spans needs at least as
     * many rows as there are segments.
     */
    private static AudioRecorder voiceRecorder(File out, boolean[] finished, long[][] spans) {
        AudioRecorder recorder = new AudioRecorder();
        recorder.setFilePath(out.getPath());
        recorder.setDelegate(new AudioCaptureDelegate() {
            public void audioCaptureDidStartRecording(AudioRecorder audioRecorder) {}
            public void audioCaptureDidPauseRecording(AudioRecorder audioRecorder, String file) {}
            public boolean audioCaptureDidFinishEncoding(AudioRecorder audioRecorder, String file, ArrayList<AudioSegment> segments) {
                for (int i = 0; i < segments.size(); i++) {       // where each segment lies, in ms
                    // prepare is called on each segment before its timing fields are read.
                    segments.get(i).prepare();
                    // Segment times are in microseconds: a start of 500000 becomes 500 ms.
                    long start = segments.get(i).getStartTime() / 1000;
                    spans[i] = new long[] {start, start + segments.get(i).duration / 1000};
                }
                // Set only after every span is filled, so the awaiting test never reads a partial
                // row.
                finished[0] = true;
                return true;
            }
            public void audioCaptureEncodingProgressUpdated(AudioRecorder audioRecorder, String file, float progress, int frame, int total) {}
        });
        return recorder;
    }

    @Test
    public void voiceOverSegmentsAreMixedAtTheirOffsetsWithSilenceBetween() throws Exception {
        AppDriver app = AppDriver.start();
        File out = new File(app.activity().getFilesDir(), "voice.mp4");
        boolean[] finished = {false};
        long[][] spans = new long[2][];
        AudioRecorder recorder = voiceRecorder(out, finished, spans);
        recorder.setMuted(true);
        // Started muted, so nothing is voiced until the first unmute.
        recorder.start();            // armed: the take starts
        Thread.sleep(500);
        recorder.setMuted(false);    // first segment at 0.5 s
        Thread.sleep(500);
        recorder.setMuted(true);
        Thread.sleep(700);
        recorder.setMuted(false);    // second segment at 1.7 s
        Thread.sleep(500);
        recorder.stop();
        app.await(() -> finished[0]);

        Media voice = new Media(out);
        // Each segment starts no earlier than its unmute, and the second follows the first by at
        // least the 700 ms muted gap.
        assertTrue(spans[0][0] >= 500 && spans[1][0] >= spans[0][1] + 700);
        // The file ends where the second segment ends, so nothing trails it.
        assertNear(spans[1][1], voice.length, 100);
        // Every window is trimmed by 100 ms at both ends so segment edges do not sway the
        // averages; muted stretches must be near silent and voiced ones clearly audible.
        assertTrue(loudness(out, 0, spans[0][0] - 100) < 0.01);
        assertTrue(loudness(out, spans[0][0] + 100, spans[0][1] - 100) > 0.1);
        assertTrue(loudness(out, spans[0][1] + 100, spans[1][0] - 100) < 0.01);
        assertTrue(loudness(out, spans[1][0] + 100, spans[1][1] - 100) > 0.1);
    }

    /** A microphone held elsewhere: the device refuses to start recording. */
    @Implements(MediaRecorder.class)
    public static class BusyMicrophone extends StandInMediaRecorder {
        /**
         * Through the test's Config this replaces MediaRecorder.start, so every recorder start in
         * that test throws.
         */
        @Implementation
        @Override
        protected void start() {
            throw new IllegalStateException("start failed");
        }
    }

    @Test
    @Config(shadows = BusyMicrophone.class)
    public void aVoiceOverThatCannotStartLeavesNothingToProcess() throws Exception {
        AppDriver app = AppDriver.start();
        boolean[] finished = {false};
        // A single spans row suffices since no segment is expected.
        AudioRecorder recorder = voiceRecorder(new File(app.activity().getFilesDir(), "voice.mp4"), finished, new long[1][]);
        recorder.start();
        // The failed start must leave the recorder not recording instead of propagating the
        // exception.
        assertFalse(recorder.isRecording());
        recorder.stop();             // the take ends
        Thread.sleep(1000);
        app.idle();
        // A second of waiting plus idling still brings no finish callback, so nothing was queued
        // for encoding.
        assertFalse(finished[0]);
    }

    @Test
    public void clipsAreMadeFromStillsAndFromAScrollingView() throws Exception {
        AppDriver app = AppDriver.start();
        ProjectModel project = ProjectManager.createNewProject();
        project.leadActor = "Rory";
        project.credits = new ArrayList<>(Arrays.asList("Ann", "Bob", "Cat"));
        File stills = new File(app.activity().getFilesDir(), "intro.mp4");
        // compileIntroVideo reports success as true; the intro is expected to last 9 s at 640x480.
        assertTrue(GUIFactory.compileIntroVideo(stills.getPath(), 640, 480, project, null));
        Media intro = new Media(stills);
        assertNear(9000, intro.length, 100);
        assertEquals(640, intro.width);
        assertEquals(480, intro.height);
        assertColor(0xFF6B3FA0, intro.first.getPixel(5, 5));      // the title still
        assertColor(0xFF3A6FD8, intro.last.getPixel(5, 5));       // the main character still

        File scroll = new File(app.activity().getFilesDir(), "credits.mp4");
        assertTrue(GUIFactory.compileCreditsVideo(scroll.getPath(), 320, 240, project, null));
        Media credits = new Media(scroll);
        assertEquals(320, credits.width);
        assertTrue(credits.length > 1000);
        // At least 30 frames per second of length: a 2000 ms clip needs 2000 * 30 / 1000 - 1 = 59
        // frames.
        assertTrue(credits.frames >= credits.length * 30 / 1000 - 1);
        assertFalse(credits.first.sameAs(credits.last));          // the view scrolls

        View screen = app.activity().findViewById(android.R.id.content);     // fill-parent: its measured size
        assertEquals(screen.getWidth(), ViewCapture.captureView(screen, true).getWidth());
    }

    /** The text's white ink lies whole in its view's box: some inside, none on the box's top or bottom row. */
    static void assertWhole(Bitmap frame, View text) {
        // One ink count per row of the text view's box, using its left, top and right in the
        // frame's coordinates.
        int[] ink = new int[text.getHeight()];
        for (int y = 0; y < ink.length; y++) {
            for (int x = text.getLeft(); x < text.getRight(); x++) {
                int pixel = frame.getPixel(x, text.getTop() + y);
                // Ink means all three channels above 240.
                ink[y] += Color.red(pixel) > 240 && Color.green(pixel) > 240 && Color.blue(pixel) > 240 ? 1 : 0;
            }
        }
        // Needs more than two rows, empty top and bottom rows, and over 200 ink pixels in total;
        // text cut off at an edge leaves ink on an edge row and fails. The message lists the row
        // counts.
        assertTrue(Arrays.toString(ink), ink.length > 2 && ink[0] == 0 && ink[ink.length - 1] == 0 && Arrays.stream(ink).sum() > 200);
    }

    @Test
    public void theFilmsStagesAndCreditsShowTheirTextsWholeAtTheFilmsSize() throws Exception {
        AppDriver.start();
        ProjectModel project = ProjectManager.createNewProject();
        project.leadActor = "Bella";
        project.timeOfSetting = ProjectConstants.VideoTimeSetting.END.ordinal();
        project.credits = new ArrayList<>(Arrays.asList("Kim as Bella"));
        // Saved first so the project's directory exists for the map file written next.
        project.save();
        Bitmap map = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        map.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(project.projectFilePathForFile(ProjectConstants.PROJECT_SAVE_MAP_FILE_NAME))) {
            map.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        View title = GUIFactory.createVideoTitleView(project, 640, 480);
        Bitmap frame = ViewCapture.captureView(title, true);
        assertWhole(frame, title.findViewById(R.id.text));                   // "Bella's / Little Lunch"
        assertColor(0xFFB52050, frame.getPixel(20, 240));                      // over the map, half seen
        View time = GUIFactory.createVideoTimeView(project, 640, 480);
        frame = ViewCapture.captureView(time, true);
        assertWhole(frame, time.findViewById(R.id.text_top));
        assertWhole(frame, time.findViewById(R.id.text_time));                // "End"
        View photo = GUIFactory.createVideoPhotoView(project, 640, 480);
        frame = ViewCapture.captureView(photo, true);
        assertWhole(frame, photo.findViewById(R.id.text));
        assertWhole(frame, photo.findViewById(R.id.text_protagonist));        // "Bella"

        View credits = GUIFactory.createVideoCreditsView(project, 640, 480);
        // Captured once so the credits are laid out; the scrolling layout is then drawn at its own
        // full size into a separate bitmap, so headings beyond the visible area can be checked
        // too.
        ViewCapture.captureView(credits, true);
        View lines = credits.findViewById(R.id.video_view_layout);            // all that scrolls by
        frame = Bitmap.createBitmap(lines.getWidth(), lines.getHeight(), Bitmap.Config.ARGB_8888);
        lines.draw(new Canvas(frame));
        for (int heading : new int[] {R.id.text_series, R.id.text_seen_on, R.id.text_developed}) {
            assertWhole(frame, lines.findViewById(heading));
        }
    }

    @Test
    public void aTrackWithLayersIsExportedScaledTintedAndWithBothSounds() throws Exception {
        AppDriver app = AppDriver.start();
        ProjectModel project = ProjectManager.createNewProject();
        project.save();
        File clip = AppDriver.projectFile("clip.mp4");        // 640x480, 2 s, stereo tone
        FileUtils.copyResource(R.raw.video_story_intro, clip.getPath(), true);
        File voice = new File(app.activity().getFilesDir(), "voice.mp4");
        // The voice-over is a 1 s mono 660 Hz tone at amplitude 0.3: 44100 samples at 44100 Hz.
        try (FFmpegFrameRecorder recorder = new FFmpegFrameRecorder(voice, 1)) {   // 1 s, mono
            recorder.setSampleRate(44100);
            recorder.start();
            float[] tone = new float[44100];
            for (int i = 0; i < tone.length; i++) {
                tone[i] = (float) (0.3 * Math.sin(2 * Math.PI * 660 * i / 44100));
            }
            recorder.recordSamples(FloatBuffer.wrap(tone));
        }
        AudioSegment voiceOver = new AudioSegment(voice.getPath());
        // 800000 µs is 0.8 s, so the 1 s voice covers 0.8 to 1.8 s of the 2 s take.
        voiceOver.setRelativeOffset(800000);

        MediaTrack track = new MediaTrack();
        VideoSegment take = GUIFactory.compileUserFilmedSegment(project, "clip.mp4", 0, new ArrayList<>(Arrays.asList(voiceOver)));
        take.transform = new Matrix();                           // used afresh for each frame
        track.addSegment(take);
        File out = new File(app.activity().getFilesDir(), "track.mp4");
        int[] framesDone = {0};
        // Exported at 320x240; the callback keeps the last reported frame number.
        assertTrue(VideoTrackExporter.exportTrack(track, out.getPath(), 320, 240, null, new ProgressCallback() {
            public void progressUpdated(String file, float progress, int frame, int total) {
                framesDone[0] = frame;
            }
        }));
        // 2 s at 30 frames per second gives 60 frames.
        assertEquals(60, framesDone[0]);
        assertEquals(44100, track.getAudioSampleRate());
        // Two audio tracks: the clip's own tone and the voice-over.
        assertEquals(2, track.getAudioTrackCount());

        Media exported = new Media(out);
        assertEquals(320, exported.width);
        assertEquals(60, exported.frames);
        assertNear(2000, exported.soundLength, 100);
        int pixel = exported.first.getPixel(160, 120);           // purple under the blue "past" tint
        // Blue must exceed 0xA0 by more than 10 and red fall short of 0x6B by more than 10.
        assertTrue(Integer.toHexString(pixel), Color.blue(pixel) > 0xA0 + 10 && Color.red(pixel) < 0x6B - 10);
        // 1000 to 1600 ms lies inside the voice-over and 100 to 700 ms before it; the mix must
        // make the former at least 1.5 times as loud.
        assertTrue(loudness(out, 1000, 1600) > 1.5 * loudness(out, 100, 700));
        // The last frame keeps the same tinted color as the first.
        assertColor(pixel, exported.last.getPixel(160, 120));

        VideoSegment overlay = new VideoSegment(clip.getPath());  // a layer above that ends after 1 s
        overlay.duration = 1000000;
        overlay.layer = 1;
        // A child layer that ends at 1 s must not change the track's length: the frame count stays
        // 60.
        take.addChild(overlay);
        assertTrue(VideoTrackExporter.exportTrack(track, out.getPath(), 320, 240, null, null));
        assertEquals(60, new Media(out).frames);
    }

    /** Loud samples mixed or raised are held at the loudest a short can be, not wrapped round. */
    @Test
    public void loudSamplesAreHeldAtTheirLimit() {
        ShortBuffer mix = ShortBuffer.wrap(new short[] {30000});
        // 30000 + 30000 exceeds 32767; the ADDITIVE mix must end at Short.MAX_VALUE rather than
        // wrap to a negative value.
        new ShortConverter().Convert(ShortBuffer.wrap(new short[] {30000}), mix, 0, 0, 1, 1, SampleConverter.ConversionType.ADDITIVE);
        assertEquals(Short.MAX_VALUE, mix.get(0));
        mix.put(0, (short) 30000);
        // A float sample of 0.9 added onto 30000 must also stop at the limit.
        new FloatToShortConverter().Convert(FloatBuffer.wrap(new float[] {0.9f}), mix, 0, 0, 1, 1, SampleConverter.ConversionType.ADDITIVE);
        assertEquals(Short.MAX_VALUE, mix.get(0));
        // REPLACE, with the fifth argument raised to 2, must hold at the limit as well.
        new FloatToShortConverter().Convert(FloatBuffer.wrap(new float[] {0.9f}), mix, 0, 0, 2, 1, SampleConverter.ConversionType.REPLACE);
        assertEquals(Short.MAX_VALUE, mix.get(0));
    }

    /** A child starts from its parent's start, at its anchor, and has one parent at a time. */
    @Test
    public void aChildSegmentStartsFromItsParent() {
        Segment parent = new Segment();
        parent.relativeOffset = 1000;
        parent.duration = 5000;
        Segment child = new Segment();
        child.relativeOffset = 200;
        parent.addChild(child);
        // Anchored at the parent's start by default: 1000 + 200 = 1200.
        assertEquals(1200, child.getStartTime());
        child.anchor = Segment.Anchor.END;
        // Anchored at END: 1000 + 5000 + 200 = 6200.
        assertEquals(6200, child.getStartTime());
        // Adopting the child elsewhere removes it from its first parent, which is left with no
        // children.
        new Segment().addChild(child);
        assertEquals(0, parent.getChildCount());
    }

    /** A player given a new file plays that one. */
    @Test
    public void theAudioPlayerTakesANewFile() throws Exception {
        AppDriver app = AppDriver.start();
        File first = new File(app.activity().getFilesDir(), "first.mp4");        // 2 s
        FileUtils.copyResource(R.raw.video_story_intro, first.getPath(), true);
        File second = new File(app.activity().getFilesDir(), "second.mp4");      // 9 s
        GUIFactory.compileIntroVideo(second.getPath(), 640, 480, ProjectManager.createNewProject(), null);
        MediaPlayer[] held = new MediaPlayer[1];
        // The instance initializer copies the inherited player field once construction is done, so
        // the test can query the underlying MediaPlayer.
        AudioPlayer audio = new AudioPlayer() {
            { held[0] = player; }
        };
        audio.setPath(first.getPath());
        audio.setPath(second.getPath());
        audio.play();
        // 9 s rather than the first file's 2 s shows the second path is the one loaded.
        assertNear(9000, held[0].getDuration(), 100);
    }
}
