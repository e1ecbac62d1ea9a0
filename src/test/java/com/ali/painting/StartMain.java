/*
 * Launches the app's launcher activity against the local backend, waits until its class grid has
 * filled, and saves a rendering of the whole window as a PNG. The activity class is looked up
 * through the package manager's launch intent rather than named in the code, so the run follows
 * whatever the manifest marks as the launcher. Native graphics mode is what makes drawing onto the
 * Bitmap produce real pixels.
 */
package com.ali.painting;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): runs the stand-in backend, launches the app's launcher activity under
 * Robolectric, waits for the square's classes and writes the main screen to
 * target/main-screen.png. Not part of the plain test run: mvn -q test -Dtest=StartMain
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartMain {

    @Test
    public void start() throws Exception {
        // The backend is started first so that requests made while setup() creates the activity
        // can reach it.
        Standins.startBackend();
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("no launcher activity", launch);
        Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() drives create, start, resume and a first layout, so the decor view has a size by
        // the time it is drawn.
        Activity activity = Robolectric.buildActivity(main, launch).setup().get();
        GridView classes = activity.findViewById(R.id.square_normal_act);
        // Polls up to 500 times, 10 ms apart (about 5 s plus idle time), until the grid holds more
        // than 3 items. Idling the main looper delivers results that other threads posted back. If
        // the grid never fills, the screenshot is taken anyway.
        for (int i = 0; i < 500 && classes.getCount() <= 3; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View screen = activity.getWindow().getDecorView();
        // The bitmap is sized to the laid-out decor view, so the PNG has the window's pixel
        // dimensions.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The servers are stopped before the path is printed, so a failed write skips both.
        Standins.stopAll();
        System.out.println("main screen of " + main.getSimpleName() + ": " + png.getAbsolutePath());
    }
}
