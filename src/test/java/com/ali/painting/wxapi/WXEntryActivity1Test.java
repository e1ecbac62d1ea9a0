package com.ali.painting.wxapi;

import static com.ali.painting.Standins.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ali.painting.R;
import com.ali.painting.Standins;
import com.ali.painting.ui.BackView;
import com.ali.painting.ui.ShareActivity;

import java.io.File;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import standin.BackendServer;
import standin.Store;

/** A drawing opened from a WeChat message: fetched from the backend stand-in and replayed. */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivity1Test {

    @BeforeClass
    public static void startStandin() throws Exception {
        Standins.startBackend();
    }

    @AfterClass
    public static void stopStandin() {
        Standins.stopAll();
    }

    @Test
    public void sharedNoteIsFetchedReplayedAndShotForSharing() throws Exception {
        // A card with the app's folder (its image caches make it); the note and shot folders go
        // one level below it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        new File(Environment.getExternalStorageDirectory(), "huaba/common").mkdirs();
        Store store = BackendServer.store();
        Store.Account author = store.createAccount(null, "pw", "小画家", null);
        String strokes = "600000|480|800|300000|-16777216|400000|6|100000|10|10|40|40|200000|80|80";
        Store.Note note = store.createNote(author, new JSONObject().put("headline", "小猫"), strokes);

        // What WeChat puts in the intent when the user opens the app message carrying the note id.
        Intent fromWeChat = new Intent().putExtra("_wxapi_command_type", 4)
                .putExtra("_wxappextendobject_extInfo", String.valueOf(note.id));
        WXEntryActivity1 a = Robolectric.buildActivity(WXEntryActivity1.class, fromWeChat).setup().get();
        TextView title = a.findViewById(R.id.note_title_text);
        await(() -> "小猫".equals(title.getText().toString()));
        assertEquals("小画家", ((TextView) a.findViewById(R.id.note_author_text)).getText().toString());

        TextView play = a.findViewById(R.id.note_play_tab);
        play.performClick();
        ViewGroup canvas = a.findViewById(R.id.display_for_note);
        await(() -> canvas.getChildCount() == 1
                && ((BackView) canvas.getChildAt(0)).cBackPathSize == 15
                && a.getString(R.string.play).equals(play.getText().toString()));

        // Replay over, the second tab shares: a screenshot goes to the share screen.
        a.findViewById(R.id.note_ff_or_camera_tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(String.valueOf(note.id), share.getStringExtra("noteid"));
        assertTrue(new File(share.getStringExtra("pic")).length() > 0);
    }
}
