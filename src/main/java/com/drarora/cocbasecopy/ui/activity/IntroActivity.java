/*
 * onCreate posts an empty Handler message delayed by 3000 ms. When it fires, the "is_first_time"
 * preference is set to false, MainActivity is started and the splash finishes itself, so back from
 * the main screen does not return to it.
 */
package com.drarora.cocbasecopy.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.drarora.cocbasecopy.R;
import com.drarora.cocbasecopy.persistance.PreferenceBackend;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Splash screen that opens the main screen after a short delay.
 */
public class IntroActivity extends Activity {
    private static final String TAG = IntroActivity.class.getSimpleName();

    private Handler handler = new Handler() {
        @Override public void handleMessage(Message msg) {
            PreferenceBackend.storeBooleanValueTo(IntroActivity.this, "is_first_time", false);
            gotoMainScreen();
        }
    };

    private void gotoMainScreen() {
        startActivity(new Intent(IntroActivity.this, MainActivity.class));
        finish();
    }

    /**
     * Wraps the base context with Calligraphy so the views in this activity get its font handling.
     */
    @Override protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        handler.sendEmptyMessageDelayed(0, 3000);
    }

    @Override
    protected void onDestroy() {
        // A splash left by back or a rotation must not open the main screen later.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
