/*
 * Captures what each launcher activity first shows: after starting the backend, it builds every
 * MAIN/LAUNCHER activity with the launcher's own intent, draws its window into a 1080×1920 bitmap
 * and writes it as a PNG under target.
 */
package com.lantenix.smartmeet.meetdoc;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The start command (README): starts the backend stand-in, launches each MAIN/LAUNCHER activity of the manifest
 * the way the launcher does and saves a screenshot of what it shows as target/start-screen-<activity>.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void launch() throws Exception {
        TestSupport.startBackend();
        List<Intent> launchers = TestSupport.launchers();
        // With no launcher activity in the manifest the loop would check nothing, so that case
        // fails.
        assertFalse(launchers.isEmpty());
        for (Intent launcher : launchers) {
            Class<? extends Activity> main = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
            // The launcher intent is passed in so the activity sees the same action, category and
            // flags as on a device.
            Activity activity = Robolectric.buildActivity(main, launcher).setup().visible().get();
            // Runs posted work so the drawn frame shows the screen after start-up rather than
            // midway.
            ShadowLooper.idleMainLooper();
            View decor = activity.getWindow().getDecorView();
            // The window is measured and laid out at exactly 1080×1920 before drawing, the
            // bitmap's size.
            decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, 1080, 1920);
            Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            File out = new File("target/start-screen-" + main.getSimpleName() + ".png");
            try (FileOutputStream stream = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            // A non-empty file shows the PNG was written.
            assertTrue(out.length() > 0);
        }
    }
}
