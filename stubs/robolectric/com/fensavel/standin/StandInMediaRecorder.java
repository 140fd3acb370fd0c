/*
 * Stand-in for the device's recorder (Robolectric shadow, registered in robolectric.properties):
 * Robolectric's MediaRecorder writes no file. On stop this one writes, at the output path, a real
 * mp4 as long as the recording ran by the wall clock: plain test-card frames of the configured
 * size when a video source is set, a plain tone when an audio source is set. JavaCV encodes it.
 */
package com.fensavel.standin;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaRecorder;

import org.bytedeco.ffmpeg.global.avcodec;
import org.bytedeco.javacv.AndroidFrameConverter;
import org.bytedeco.javacv.FFmpegFrameRecorder;
import org.bytedeco.javacv.Frame;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.nio.ShortBuffer;

@Implements(MediaRecorder.class)
public class StandInMediaRecorder extends ShadowMediaRecorder {

    private static final int FRAME_RATE = 30;

    /** When the recording started by the wall clock; 0 while not recording. */
    private long startTime = 0;

    @Implementation
    @Override
    protected void start() {
        super.start();
        startTime = System.currentTimeMillis();
    }

    @Implementation
    @Override
    protected void stop() {
        if (startTime == 0) {
            throw new IllegalStateException("stop called while not recording"); // as on a device
        }
        super.stop();
        long length = System.currentTimeMillis() - startTime;
        startTime = 0;
        boolean video = getVideoSource() == MediaRecorder.VideoSource.CAMERA;
        boolean audio = getAudioSource() == MediaRecorder.AudioSource.MIC;
        int sampleRate = getAudioSamplingRate() > 0 ? getAudioSamplingRate() : 44100;
        int channels = audio ? Math.max(1, getAudioChannels()) : 0;
        try (FFmpegFrameRecorder recorder = new FFmpegFrameRecorder(getOutputPath(), video ? getVideoWidth() : 0, video ? getVideoHeight() : 0, channels)) {
            recorder.setFormat("mp4");
            recorder.setFrameRate(FRAME_RATE);
            recorder.setVideoCodec(avcodec.AV_CODEC_ID_H264);
            recorder.setAudioCodec(avcodec.AV_CODEC_ID_AAC);
            recorder.setSampleRate(sampleRate);
            recorder.start();
            if (video) {
                Frame card = new AndroidFrameConverter().convert(testCard(getVideoWidth(), getVideoHeight()));
                for (long i = 0; i < length * FRAME_RATE / 1000; i++) {
                    recorder.record(card);
                }
            }
            if (audio) {
                recorder.recordSamples(sampleRate, channels, tone(sampleRate, channels, length));
            }
            recorder.stop();
        } catch (Exception ex) {
            throw new IllegalStateException("stand-in recorder could not write " + getOutputPath(), ex);
        }
    }

    /** Green, with a white block on the left and a black disc at the top right. */
    private static Bitmap testCard(int width, int height) {
        Bitmap card = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(card);
        canvas.drawColor(Color.GREEN);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        canvas.drawRect(0, 0, width / 3f, height, paint);
        paint.setColor(Color.BLACK);
        canvas.drawCircle(width * 0.8f, height * 0.25f, height * 0.15f, paint);
        return card;
    }

    /** A 440 Hz tone, interleaved over the channels. */
    private static ShortBuffer tone(int sampleRate, int channels, long lengthMs) {
        int count = (int) (sampleRate * lengthMs / 1000);
        ShortBuffer samples = ShortBuffer.allocate(count * channels);
        for (int i = 0; i < count; i++) {
            short value = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / sampleRate));
            for (int c = 0; c < channels; c++) {
                samples.put(value);
            }
        }
        samples.flip();
        return samples;
    }
}
