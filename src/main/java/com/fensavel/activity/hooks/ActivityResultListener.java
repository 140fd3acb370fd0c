/*
 * Callback contract receiving an activity result's request code, result code and returned Intent
 * data.
 */
package com.fensavel.activity.hooks;

import android.content.Intent;

public interface ActivityResultListener {
    public void handleActivityResult(int requestCode, int resultCode, Intent data);
}
