/*
 * Stand-in for the device's media player (Robolectric shadow, registered in
 * robolectric.properties): Robolectric's MediaPlayer plays each source for the length it is told;
 * this one tells it the length of the file itself, read with JavaCV.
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

    @Implementation
    @Override
    protected void setDataSource(FileDescriptor fd, long offset, long length) throws IOException {
        addMediaInfo(DataSource.toDataSource(fd, offset, length), new MediaInfo(lengthOf(fd, offset, length), 0));
        super.setDataSource(fd, offset, length);
    }

    /** The media's length in milliseconds; the file's own position is left as it was. */
    private static int lengthOf(FileDescriptor fd, long offset, long length) throws IOException {
        FileChannel channel = new FileInputStream(fd).getChannel();
        ByteBuffer bytes = ByteBuffer.allocate((int) Math.min(length, channel.size() - offset));
        channel.read(bytes, offset);
        try (FFmpegFrameGrabber grabber = new FFmpegFrameGrabber(new ByteArrayInputStream(bytes.array()), bytes.capacity())) {
            grabber.start();
            return (int) (grabber.getLengthInTime() / 1000);
        }
    }
}
