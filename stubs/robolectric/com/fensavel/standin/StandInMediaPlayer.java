/*
 * Stand-in for the device's media player (Robolectric shadow, registered in
 * robolectric.properties): Robolectric's MediaPlayer plays each source for the length it is told
 * and knows no picture size; this one tells it the length and picture size of the file itself,
 * read with JavaCV. Like a device's player it refuses calls made in the wrong state (a new source
 * needs a reset first).
 */
package com.fensavel.standin;

import android.media.MediaPlayer;

import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayInputStream;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

@Implements(MediaPlayer.class)
public class StandInMediaPlayer extends ShadowMediaPlayer {

    private int width = 0;
    private int height = 0;

    @Implementation
    @Override
    protected void __constructor__() {
        super.__constructor__();
        setInvalidStateBehavior(InvalidStateBehavior.EMULATE);
    }

    /** Reads the media's length and picture size; the file's own position is left as it was. */
    @Implementation
    @Override
    protected void setDataSource(FileDescriptor fd, long offset, long length) throws IOException {
        FileChannel channel = new FileInputStream(fd).getChannel();
        ByteBuffer bytes = ByteBuffer.allocate((int) Math.min(length, channel.size() - offset));
        channel.read(bytes, offset);
        try (FFmpegFrameGrabber grabber = new FFmpegFrameGrabber(new ByteArrayInputStream(bytes.array()), bytes.capacity())) {
            grabber.start();
            width = grabber.getImageWidth();
            height = grabber.getImageHeight();
            addMediaInfo(DataSource.toDataSource(fd, offset, length), new MediaInfo((int) (grabber.getLengthInTime() / 1000), 0));
        }
        super.setDataSource(fd, offset, length);
    }

    @Implementation
    @Override
    protected int getVideoWidth() {
        return width;
    }

    @Implementation
    @Override
    protected int getVideoHeight() {
        return height;
    }
}
