/*
 * Stand-in for the device's display surfaces (Robolectric shadow, registered in
 * robolectric.properties): as on a device, a SurfaceView's surface is created after the view is
 * attached to its window, on the main thread's next turn, and its holder's callbacks are told so
 * (Robolectric's own tells none).
 */
package com.fensavel.standin;

import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;

@Implements(SurfaceView.class)
public class StandInSurfaceView extends ShadowSurfaceView {

    @RealObject
    private SurfaceView surfaceView;

    @Implementation
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        surfaceView.post(() -> {
            if (surfaceView.isAttachedToWindow()) {
                FakeSurfaceHolder holder = getFakeSurfaceHolder();
                for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                    callback.surfaceCreated(holder);
                }
            }
        });
    }
}
