/*
 * Tests the picture viewer HuabaPictureActivity. The first test loads a picture from the image
 * loader's cache, pinch-zooms its ImageView and saves it to the gallery through the content
 * resolver. The second checks that the loading dialog closes when the server lacks the picture.
 * Both tests clear AsyncImageLoader's static instance by reflection, so the loader is rebuilt
 * after the storage state for that test is set. The touch helper builds multi-pointer MotionEvents
 * so a gesture can be replayed on the view.
 */
package com.ali.painting.ui;

import static com.ali.painting.Standins.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.ali.painting.R;
import com.ali.painting.Standins;
import com.ali.painting.mode.AsyncImageLoader;
import com.ali.painting.mode.BitmapCache;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HuabaPictureActivityTest {

    @AfterClass
    public static void stopStandin() {
        Standins.stopAll();
    }

    @Test
    public void showsZoomsAndSavesThePictureToTheGallery() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The loader keeps the storage directory of the test that made it: this test needs its own.
        ReflectionHelpers.setStaticField(AsyncImageLoader.class, "mAsyncImageLoader", null);
        // The forum's picture, already in the loader's cache directory.
        File cached = new File(BitmapCache.getInstance().getSdPath() + "/huaba/common/fileface/forum_pic");
        // The file is written before the activity starts, so the picture can be shown without a
        // download. The test expects the loader to look under the name forum_pic for the URL
        // below.
        cached.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cached)) {
            // A blank 40 by 30 PNG is enough for the drawable to become non-null.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HuabaPictureActivity.class)
                .putExtra("path", "http://s.server.example:8900/forum_pic.png");
        HuabaPictureActivity activity = Robolectric.buildActivity(HuabaPictureActivity.class, intent).setup().get();
        ImageView image = activity.findViewById(R.id.images);
        await(() -> image.getDrawable() != null);
        assertNotNull(image.getDrawable());

        // Two fingers moving apart zoom the picture in.
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 1, 100, 100, 0, 0));
        // Pinch trace: the fingers start 40 apart (100 and 140) and move to 80 apart (80 and 160),
        // so the expected scale is 80 / 40 = 2, within 0.01. The pointer-down action carries the
        // new pointer's index, 1, shifted into its index bits.
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 100, 100, 140, 100));
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 2, 80, 100, 160, 100));
        float[] values = new float[9];
        image.getImageMatrix().getValues(values);
        assertEquals(2f, values[Matrix.MSCALE_X], 0.01f);

        activity.findViewById(R.id.save_image).performClick();
        String saved = activity.getString(R.string.save_to_album);
        await(() -> saved.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(saved, ShadowToast.getTextOfLatestToast());
        // At least one insert shows the picture went into the media store.
        assertTrue(shadowOf(activity.getContentResolver()).getInsertStatements().size() > 0);
        // the row stays: the picture's bytes were written into it
        assertTrue(shadowOf(activity.getContentResolver()).getDeletedUris().isEmpty());
    }

    @Test
    public void aPictureTheServerLacksStillClosesTheLoadingDialog() throws Exception {
        // This test starts the backend itself; the class teardown stops it.
        Standins.startBackend();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ReflectionHelpers.setStaticField(AsyncImageLoader.class, "mAsyncImageLoader", null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HuabaPictureActivity.class)
                .putExtra("path", "http://s.server.example:8900/removed_pic.png");
        Robolectric.buildActivity(HuabaPictureActivity.class, intent).setup();
        // Right after setup, the latest dialog is the loading one. The await then shows that a
        // failed load still dismisses it.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof ProgressDialog);
        await(() -> !loading.isShowing());
        assertFalse(loading.isShowing());
    }

    /**
     * pointers must be 1 or 2, matching the rows of xy; pointer ids are 0 and 1. Down time and
     * event time are both the current uptime, both precisions are 1 and every other field is 0.
     */
    private static MotionEvent touch(int action, int pointers, float x0, float y0, float x1, float y1) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[pointers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
        float[][] xy = { { x0, y0 }, { x1, y1 } };
        for (int i = 0; i < pointers; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[i][0];
            coords[i].y = xy[i][1];
        }
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, pointers, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
