/*
 * Follows the launcher's start path under Robolectric. It takes the package's launch intent,
 * builds and sets up each activity, lets 4 seconds of looper time pass, and moves on to the next
 * started activity only while the current one is finishing. The last activity built is the one
 * reported and rendered.
 */
package com.drarora.cocbasecopy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The README's start command: starts the app the way Android's launcher does, follows the
 * activities it opens (a first run goes through the splash), prints the screen's title and writes
 * a picture of the window to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = null;
        // The loop ends once an activity stays open, or when a finishing one started nothing.
        while (intent != null) {
            activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().get();
            // Advancing the clock lets posts delayed up to 4 seconds run, so timed hand-offs
            // happen here.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            intent = activity.isFinishing()
                    ? shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() : null;
        }
        // On AppCompat screens the title is read from the support action bar.
        CharSequence title = activity instanceof AppCompatActivity
                ? ((AppCompatActivity) activity).getSupportActionBar().getTitle() : activity.getTitle();
        System.out.println("Screen: " + activity.getClass().getSimpleName() + ", title: " + title);
        View window = activity.getWindow().getDecorView();
        // The decor view already has its laid-out size after setup.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The target directory must exist, or opening the file throws FileNotFoundException.
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
