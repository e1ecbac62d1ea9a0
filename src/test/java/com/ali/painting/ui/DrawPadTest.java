/*
 * Runs two users' live drawing chat side by side in one Robolectric process. Before each test the
 * two accounts are made friends, each logs in on a HuaLiaoService of its own, and the test waits
 * until each roster shows the other online. start() binds the given service first, so the screen
 * opened next talks through that user's connection, then idles the main looper. Tests draw by
 * dispatching touch events into one pad's front ChatView and read the friend's BackView through
 * what Robolectric's shadows record as drawn. RecordPaintInstance is one shared brush, so it is
 * reset before each test.
 */
package com.ali.painting.ui;

import static com.ali.painting.Standins.await;
import static com.ali.painting.ui.ChatUsers.account;
import static com.ali.painting.ui.ChatUsers.bind;
import static com.ali.painting.ui.ChatUsers.contact;
import static com.ali.painting.ui.ChatUsers.login;
import static com.ali.painting.ui.ChatUsers.online;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ali.painting.HuaLiaoService;
import com.ali.painting.HuabaApplication;
import com.ali.painting.R;
import com.ali.painting.Standins;
import com.ali.painting.db.DBAdapter;
import com.ali.painting.mode.HistoryRecod;
import com.ali.painting.mode.RecordPaintInstance;
import com.ali.painting.service.myservice.JsonContentMgr;
import com.ali.painting.utils.SoundsMgr;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.BackendServer;
import standin.Store;

/**
 * Live drawing chat between two accounts, each logged in to the XMPP stand-in on a service of
 * its own: ann's DrawPad with bob and bob's with ann.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawPadTest {

    /**
     * Set afresh in friends() before each test; close() destroys both services, so both must be
     * set by the time any test ends.
     */
    private Store.Account ann, bob;
    private HuaLiaoService annService, bobService;
    private final List<ActivityController<? extends Activity>> started = new ArrayList<>();

    @BeforeClass
    public static void servers() throws Exception {
        Standins.startChat();
    }

    @AfterClass
    public static void stopServers() {
        Standins.stopAll();
    }

    @Before
    public void friends() throws Exception {
        // DrawPad is made the top task, and storage is mounted, before either account logs in.
        ChatUsers.device(DrawPad.class);
        ann = account("ann");
        bob = account("bob");
        BackendServer.store().addFriend(ann, bob);
        // bob logs in first and ann last. login writes the account it logs in to the preferences,
        // so ann remains the app's user.
        bobService = login(bob);
        annService = login(ann);
        // Waits for presence in both directions, so every test starts with each user online on the
        // other's roster.
        await(() -> online(annService, bob) && online(bobService, ann));
        // The brush is a single shared instance that earlier tests change, so its colour, size,
        // alpha and mode are reset here.
        RecordPaintInstance paint = RecordPaintInstance.getInstance();
        paint.color = Color.BLACK;
        paint.size = 4;
        paint.alpha = 255;
        paint.paintMode = 0;
    }

    @After
    public void close() {
        for (ActivityController<? extends Activity> c : started) {
            if (!c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
        // The services come from login() and are not kept in started, so they are destroyed here
        // by hand.
        annService.onDestroy();
        bobService.onDestroy();
    }

    private <T extends Activity> T start(Class<T> type, Intent intent, HuaLiaoService service) {
        // The binding must be in place before setup(), because the screen binds to HuaLiaoService
        // while it is being set up.
        bind(service);
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        started.add(c);
        // Idling lets the bind's connection callback and any posted work run, so the screen is
        // ready when it is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return c.get();
    }

    /** The user of the service chatting with the friend. */
    private DrawPad open(HuaLiaoService service, Store.Account friend) {
        // The intent's data is the friend's contact URI, which tells DrawPad who the chat is with.
        return start(DrawPad.class, new Intent(RuntimeEnvironment.getApplication(), DrawPad.class)
                .setData(contact(friend).toUri()), service);
    }

    /**
     * Destroys only the given activity; its controller stays in started, and close() then skips it
     * because it is already destroyed.
     */
    private void leave(Activity a) {
        for (ActivityController<? extends Activity> c : started) {
            if (c.get() == a) {
                c.pause().stop().destroy();
            }
        }
    }

    /**
     * Each pad draws its own strokes on the first child of paintview1 and the friend's strokes on
     * the first child of paintview2.
     */
    private static ChatView front(DrawPad pad) {
        return (ChatView) ((ViewGroup) pad.findViewById(R.id.paintview1)).getChildAt(0);
    }

    private static BackView back(DrawPad pad) {
        return (BackView) ((ViewGroup) pad.findViewById(R.id.paintview2)).getChildAt(0);
    }

    /**
     * xy holds x,y pairs: the first pair is the down, the last the up, and any between them are
     * moves, each timed at t + i. For example, 100,100,150,150,200,200,250,250 gives a down at
     * 100,100, moves at 150 and 200, and an up at 250,250.
     */
    private static void stroke(View v, int... xy) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < xy.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(t, t + i, action, xy[i], xy[i + 1], 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    /**
     * What the bitmap had drawn on it, as Robolectric's legacy graphics records it (no pixels):
     * each path drawn is a line "Path [...]"; an erase starts the record again.
     */
    private static String drawn(Bitmap b) {
        return shadowOf(b).getDescription();
    }

    /** The record of a stroke from x0,y0 to x1,y1: its path moves to the start and ends in a line. */
    private static String path(int x0, int y0, int x1, int y1) {
        // The .0 is there because the record prints floats; the tests expect a whole stroke to be
        // recorded as one move and one line.
        return "Path [Point(" + x0 + ".0," + y0 + ".0,MOVE_TO), Point(" + x1 + ".0," + y1 + ".0,LINE_TO)]";
    }

    /** The paint of the i-th path drawn on the canvas. */
    private static Paint brush(Canvas c, int i) {
        return shadowOf(c).getDrawnPathPaint(i);
    }

    /** Item i of the "more" pop-up's functions (history, gobang, piano, share). */
    private static void more(DrawPad pad, int i) {
        pad.findViewById(R.id.note_mood_tab).performClick();
        ListView functions = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.other_func_listview);
        // performItemClick takes a position and an id, and both are i here.
        functions.performItemClick(null, i, i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void strokesInTheChosenColourAndSizeReachTheFriendAndComeBack() throws Exception {
        DrawPad a = open(annService, bob);
        DrawPad b = open(bobService, ann);
        ((GridView) a.findViewById(R.id.gridcolor1)).performItemClick(null, 2, 2);
        ((SeekBar) a.findViewById(R.id.size_seekbar)).setProgress(100); // size 50
        int color = RecordPaintInstance.getInstance().color;
        assertEquals(50, RecordPaintInstance.getInstance().size);
        stroke(front(a), 100, 100, 150, 150, 200, 200, 250, 250);
        String line = path(100, 100, 250, 250);
        // The message argument prints the whole record when the check fails.
        assertTrue(drawn(front(a).mBitmap), drawn(front(a).mBitmap).endsWith(line));
        assertEquals(color, brush(front(a).mCanvas, 0).getColor());
        assertEquals(50f, brush(front(a).mCanvas, 0).getStrokeWidth(), 0f);
        BackView bobsBack = back(b);
        // BackView's canvas is reached by reflection, so the brush of the path drawn on it can be
        // checked.
        Canvas bobsCanvas = ReflectionHelpers.getField(bobsBack, "mCanvas");
        await(() -> drawn(bobsBack.mBitmap).contains(line));
        String bobs = drawn(bobsBack.mBitmap);
        assertTrue(bobs, bobs.endsWith(line) && bobs.indexOf("Path") == bobs.lastIndexOf("Path")); // and nothing else
        assertEquals(color, brush(bobsCanvas, 0).getColor());
        assertEquals(50f, brush(bobsCanvas, 0).getStrokeWidth(), 0f);

        // both come back to the chat: each side is drawn again from the history
        await(() -> HistoryRecod.getInstance(a).ReadLastFilefromSD(ann.name, 1) != null
                && HistoryRecod.getInstance(a).ReadLastFilefromSD(bob.name, 0) != null);
        // bob's pad is closed and reopened, and ann's stroke must come back on his back view; then
        // ann's pad is, and her own stroke must come back on her front view.
        leave(b);
        DrawPad b2 = open(bobService, ann);
        await(() -> drawn(back(b2).mBitmap).contains(line));
        leave(a);
        DrawPad a2 = open(annService, bob);
        await(() -> drawn(front(a2).mBitmap).contains(line));

        // bob looks through ann's drawings in the friend history
        more(b2, 0);
        Intent history = shadowOf(b2).getNextStartedActivity();
        assertEquals(FriendHistoryActivity.class.getName(), history.getComponent().getClassName());
        // Opening the friend history also finishes the pad.
        assertTrue(b2.isFinishing());
        leave(b2);
        // The history screen is started only once ann's drawings are stored as exactly one file,
        // which it must show as page 1/1.
        await(() -> HistoryRecod.getInstance(a).ReadFilefromSD(ann.name) != null
                && HistoryRecod.getInstance(a).ReadFilefromSD(ann.name).size() == 1);
        FriendHistoryActivity h = start(FriendHistoryActivity.class, history, bobService);
        assertEquals("1/1", ((TextView) h.findViewById(R.id.showpage_txt)).getText().toString());
        FriendView his = (FriendView) ((ViewGroup) h.findViewById(R.id.friendview)).getChildAt(0);
        await(() -> drawn(his.mBitmap).contains(line));
    }

    @Test
    public void textReachesTheFriendsHistoryAndClearingReachesHisCanvas() throws Exception {
        DrawPad a = open(annService, bob);
        DrawPad b = open(bobService, ann);
        // note_one_back opens the text input for a result. receiveResult hands that result back by
        // hand, using the code and intent that the input screen set.
        a.findViewById(R.id.note_one_back).performClick();
        Intent input = shadowOf(a).getNextStartedActivityForResult().intent;
        TextInputActivity t = start(TextInputActivity.class, input, annService);
        ((EditText) t.findViewById(R.id.inputedit)).setText("晚上好");
        t.findViewById(R.id.confirm_button).performClick();
        assertTrue(t.isFinishing());
        shadowOf(a).receiveResult(input, shadowOf(t).getResultCode(), shadowOf(t).getResultIntent());
        ListView talk = b.findViewById(R.id.talklistview);
        // DrawPad shows the text 200 ms after it arrives: the looper clock must move on
        await(50, () -> talk.getVisibility() == View.VISIBLE && talk.getAdapter().getCount() == 1);
        View row = talk.getAdapter().getView(0, null, talk);
        assertEquals("晚上好", ((TextView) row.findViewById(R.id.contentText)).getText().toString());

        stroke(front(a), 100, 100, 150, 150, 200, 200, 250, 250);
        BackView bobsBack = back(b);
        await(() -> drawn(bobsBack.mBitmap).contains(path(100, 100, 250, 250)));
        // note_pickcolor_tab clears ann's canvas, so her record must lose every path.
        a.findViewById(R.id.note_pickcolor_tab).performClick();
        assertFalse(drawn(front(a).mBitmap), drawn(front(a).mBitmap).contains("Path"));
        stroke(front(a), 100, 400, 150, 400, 200, 400);
        await(() -> drawn(bobsBack.mBitmap).contains(path(100, 400, 200, 400)));
        // the clear went with it and was done first: the earlier stroke is gone
        assertFalse(drawn(bobsBack.mBitmap), drawn(bobsBack.mBitmap).contains("Path [Point(100.0,100.0"));
    }

    @Test
    public void pianoNeedsThePrivilegeAndTheFriendHearsIt() throws Exception {
        DrawPad a = open(annService, bob);
        DrawPad b = open(bobService, ann);
        // The purchase below takes 100 points from the account, so 20 points is too few;
        // confirming must show no_total and start nothing.
        HuabaApplication.mSettings.edit().putInt(HuabaApplication.MY_POINTS, 20).commit();
        more(a, 2);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        assertEquals(a.getString(R.string.no_total), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());

        // With the account's real points the purchase goes through. Privilege 4 must then be
        // opened both in the local database and in the store.
        HuabaApplication.mSettings.edit().putInt(HuabaApplication.MY_POINTS, ann.points).commit();
        more(a, 2);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        // (bob's pad hears the reply too: one busiflow provider serves both accounts here)
        Intent[] piano = new Intent[1];
        // Each poll pops one started intent, and the wait ends on the one carrying bob's jid,
        // which must be the piano screen.
        await(() -> (piano[0] = shadowOf(a).getNextStartedActivity()) != null
                && ChatUsers.jid(bob).equals(piano[0].getStringExtra("jid")));
        assertEquals(PianoActivity.class.getName(), piano[0].getComponent().getClassName());
        assertTrue(DBAdapter.getInstance(a).isPrivilegeOpened("4"));
        assertTrue(BackendServer.store().hasPrivilege(ann, "4"));
        assertEquals(Store.START_POINTS - 100, ann.points);

        // Pressing white3 plays it locally; bob's pad must then play the same sound but not
        // white1, so only the pressed key reaches him.
        PianoActivity p = start(PianoActivity.class, piano[0], annService);
        p.findViewById(R.id.white3).performClick();
        assertTrue(shadowOf(((SoundsMgr) ReflectionHelpers.getField(p, "soundsMgr")).soundPool).wasResourcePlayed(R.raw.white3));
        SoundsMgr bobsSounds = ReflectionHelpers.getField(b, "soundsMgr");
        await(() -> shadowOf(bobsSounds.soundPool).wasResourcePlayed(R.raw.white3));
        assertFalse(shadowOf(bobsSounds.soundPool).wasResourcePlayed(R.raw.white1));
    }

    @Test
    public void gobangBoardAndTheWordToGuessReachTheFriendAndAScreenshotIsOffered() throws Exception {
        DrawPad a = open(annService, bob);
        DrawPad b = open(bobService, ann);
        // Item 1 of the more menu draws a gobang board on ann's front view.
        more(a, 1);
        ChatView mine = front(a);
        // The board's left edge is a twentieth of the display width but at least 20, and its top a
        // fifth of the height but at least 100. On a 480x800 display, for example, x1 is 24 and y1
        // is 160, so the left line runs from y 160 down to 640.
        int x1 = Math.max(a.getWindowManager().getDefaultDisplay().getWidth() / 20, 20);
        int y1 = Math.max(a.getWindowManager().getDefaultDisplay().getHeight() / 5, 100);
        // the board's first line, down its left side, in black
        String left = path(x1, y1, x1, a.getWindowManager().getDefaultDisplay().getHeight() - y1);
        assertTrue(drawn(mine.mBitmap), drawn(mine.mBitmap).contains(left));
        assertEquals(Color.BLACK, brush(mine.mCanvas, 0).getColor());
        // A short stroke is made in the corner, after which bob's back view must show the board's
        // left line in black.
        stroke(mine, 5, 5, 8, 8);
        BackView bobsBack = back(b);
        await(() -> drawn(bobsBack.mBitmap).contains(left));
        assertEquals(Color.BLACK, brush(ReflectionHelpers.getField(bobsBack, "mCanvas"), 0).getColor());

        // The huaba/common folder is created first. The share dialog from item 3 shows the
        // screenshot's folder, and that folder must then hold exactly one file.
        new java.io.File(android.os.Environment.getExternalStorageDirectory(), "huaba/common").mkdirs();
        more(a, 3);
        Dialog share = ShadowDialog.getLatestDialog();
        String dir = ((TextView) share.findViewById(R.id.position)).getText().toString();
        assertEquals(1, new java.io.File(dir).list().length);

        // Once the word to guess reaches bob, the pixel just below the board's top-left corner on
        // his back view must turn white, so the board is gone.
        a.sendMessage(0, JsonContentMgr.startGuess("cat", "animal", "pet"));
        await(() -> bobsBack.mBitmap.getPixel(x1, y1 + 3) == Color.WHITE);
    }
}
