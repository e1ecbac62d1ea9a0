/*
 * Puts a PNG twice the screen's size on the backend, binds IBitmapHelperService through
 * BitmapUtils.CONNECTION, then asks BitmapUtils.downLoadBitmap for that picture. It checks that
 * the listener receives a bitmap scaled to exactly the screen size and that a copy was written to
 * external storage. Robolectric does not start a service on bindService, so the service's binder
 * is registered with the shadow application first.
 */
package com.ali.painting.service.myservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;

import com.ali.painting.HuabaApplication;
import com.ali.painting.Standins;
import com.waterfall.android.bitmapfun.util.BitmapUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import standin.BackendServer;

/** Pictures downloaded through the bound image helper service, as the replay screens ask for them. */
@RunWith(RobolectricTestRunner.class)
public class IBitmapHelperServiceTest {

    @BeforeClass
    public static void startStandin() throws Exception {
        Standins.startBackend();
    }

    @AfterClass
    public static void stopStandin() {
        Standins.stopAll();
    }

    @Test
    public void pictureIsDownloadedScaledToScreenAndHandedToListener() throws Exception {
        int sw = HuabaApplication.getmScreenWidth(), sh = HuabaApplication.getmScreenHeight();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Making the source twice as large in each direction means matching screen-size results
        // can only come from scaling.
        Bitmap.createBitmap(sw * 2, sh * 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        BackendServer.store().putUpload("bg.png", png.toByteArray(), null, "image/png");
        // External storage is reported as mounted so the service can write its file cache.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        // Bound as NoteInfoActivity binds it, through BitmapUtils.CONNECTION.
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, IBitmapHelperService.class);
        // After this registration, bindService hands back this binder to the connection for that
        // component.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, IBitmapHelperService.class),
                Robolectric.setupService(IBitmapHelperService.class).onBind(intent));
        app.bindService(intent, BitmapUtils.CONNECTION, Context.BIND_AUTO_CREATE);
        // Idling delivers the connection callback, so BitmapUtils holds the service before the
        // download is requested.
        shadowOf(Looper.getMainLooper()).idle();

        Bitmap[] got = new Bitmap[1];
        // The latch is released from the listener; await with a 20 s limit returns false on
        // timeout, which fails the assertTrue.
        CountDownLatch done = new CountDownLatch(1);
        BitmapUtils.downLoadBitmap("http://img.painting.example:8900/bg.png", sw, sh, b -> {
            got[0] = b;
            done.countDown();
        });
        assertTrue(done.await(20, TimeUnit.SECONDS));
        Bitmap b = got[0];
        // Width and height both equal the screen's, so the 2x source was scaled down to exactly
        // screen size.
        assertEquals(sw, b.getWidth());
        assertEquals(sh, b.getHeight());
        // The service keeps the scaled copy in the card's face cache.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "huaba/common/fileface/bg").length() > 0);
    }
}
