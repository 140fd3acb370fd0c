/*
 * Stand-in for the device's pixel memory (Robolectric shadow, registered in
 * robolectric.properties): on a device an ARGB_8888 bitmap's pixels lie in memory as R, G, B, A
 * bytes, while Robolectric's native graphics keeps the host's B, G, R, A order. Pixels copied to
 * and from byte buffers are handed over in the device's order, as JavaCV's AndroidFrameConverter
 * expects.
 */
package com.fensavel.standin;

import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowNativeBitmap;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import static org.robolectric.util.reflector.Reflector.reflector;

@Implements(value = Bitmap.class, callNativeMethodsByDefault = true)
public class StandInBitmap extends ShadowNativeBitmap {

    @RealObject
    private Bitmap bitmap;

    @Implementation
    protected void copyPixelsToBuffer(Buffer dst) {
        int start = dst.position();
        reflector(BitmapReflector.class, bitmap).copyPixelsToBuffer(dst);
        swapRedAndBlue(dst, start);
    }

    @Implementation
    protected void copyPixelsFromBuffer(Buffer src) {
        int start = src.position();
        swapRedAndBlue(src, start);
        reflector(BitmapReflector.class, bitmap).copyPixelsFromBuffer(src);
        swapRedAndBlue(src, start);
    }

    private void swapRedAndBlue(Buffer buffer, int start) {
        if (bitmap.getConfig() == Bitmap.Config.ARGB_8888 && buffer instanceof ByteBuffer) {
            ByteBuffer bytes = (ByteBuffer) buffer;
            int end = Math.min(start + bitmap.getByteCount(), bytes.limit());
            for (int i = start; i + 3 < end; i += 4) {
                byte red = bytes.get(i + 2);
                bytes.put(i + 2, bytes.get(i));
                bytes.put(i, red);
            }
        }
    }

    @ForType(Bitmap.class)
    interface BitmapReflector {

        @Direct
        void copyPixelsToBuffer(Buffer dst);

        @Direct
        void copyPixelsFromBuffer(Buffer src);
    }
}
