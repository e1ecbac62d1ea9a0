/*
 * Checks the share screen's buttons under Robolectric. A real JPEG is written to external storage
 * and passed as the pic extra, together with a note id. Each test clicks a logo and inspects the
 * next started intent and whether the activity is finishing. The SMS button hands off to the
 * system share, while the WeChat buttons start nothing.
 */
package com.ali.painting.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import com.ali.painting.R;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    /**
     * A 300 by 200 bitmap compressed as JPEG at quality 90 gives a non-empty file that the
     * activity can load from the pic path.
     */
    private File screenshot() throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), "shot.jpg");
        Bitmap b = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    private ActivityController<ShareActivity> open(File pic) {
        Intent intent = new Intent().putExtra("pic", pic.getPath()).putExtra("noteid", "7");
        ActivityController<ShareActivity> c =
                Robolectric.buildActivity(ShareActivity.class, intent).setup();
        // Runs the tasks that setup posted to the main looper, so they finish before any click.
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    @Test
    public void smsButtonHandsScreenshotAndInviteToSystemShare() throws Exception {
        File pic = screenshot();
        ShareActivity a = open(pic).get();
        a.findViewById(R.id.logo_sms).performClick();
        Intent sent = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("image/*", sent.getType());
        assertEquals(Uri.fromFile(pic), sent.getParcelableExtra(Intent.EXTRA_STREAM));
        // Only the part of the invite text that holds the code is checked.
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("邀请码0注册"));
    }

    @Test
    public void weChatButtonsWithoutWeChatSendNothing() throws Exception {
        ShareActivity a = open(screenshot()).get();
        a.findViewById(R.id.logo_haoyou).performClick();
        // The friend button neither starts an activity nor finishes the screen.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(a.isFinishing());
        // The timeline share hands the picture to WeChat and leaves at once.
        a.findViewById(R.id.logo_pengyouquan).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
        assertTrue(a.isFinishing());
    }
}
