/*
 * Drives the drawing screen NoteWriteActivity and the replay screen NoteReadActivity under
 * Robolectric, against a local backend started before each test with an account of 100 points
 * signed in through the app's settings. Strokes go in as synthetic touch events on the FrontView
 * canvas. Results are read from three places: the canvas's pipe-separated stroke stream
 * (getDuContent), the drawing record Robolectric keeps for a bitmap, and the undo list of
 * RecordPaintInstance. Every activity built through start or replayed is kept in started, so
 * tearDown destroys it, and the backend is stopped once after all tests. The main looper runs
 * posted work only when a test idles it, which is why idle calls are placed after most steps.
 */
package com.ali.painting.ui;

import static com.ali.painting.Standins.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ali.painting.HuabaApplication;
import com.ali.painting.R;
import com.ali.painting.Standins;
import com.ali.painting.mode.RecordPaintInstance;
import com.ali.painting.mode.UIHelper;
import com.ali.painting.utils.PGUtil;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.BackendServer;
import standin.Store;

/**
 * The drawing editor: strokes drawn by touch, undo and redo, drafts, publishing and its replay
 * from the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class NoteWriteActivityTest {

    /**
     * Made afresh in each setUp; its name and password go into the settings so the screens sign in
     * as it.
     */
    private Store.Account account;

    @Before
    public void setUp() throws Exception {
        // The backend has to be running before BackendServer.store() is read on the next lines.
        Standins.startBackend();
        // A mounted card, so the screens find external storage to write drafts and pictures to.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Store store = BackendServer.store();
        account = store.createAccount(null, "secret", "painter", null);
        // Store and settings both hold 100 points; publishedNoteReplaysTheSameStrokes relies on
        // this and expects 95 after one publish.
        store.addPoints(account, 100);
        HuabaApplication.mSettings.edit().putString(HuabaApplication.ACCOUNT_USERNAME_KEY, account.name)
                .putString(HuabaApplication.ACCOUNT_PASSWORD_KEY, "secret")
                .putInt(HuabaApplication.MY_POINTS, 100).commit();
    }

    @AfterClass
    public static void stopStandin() {
        Standins.stopAll();
    }

    /**
     * Controllers of every activity a test started, in start order, so tearDown can destroy each
     * one that is still alive.
     */
    private final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();

    @After
    public void tearDown() {
        for (ActivityController<?> c : started) {
            // An activity the test already destroyed is skipped rather than driven through pause,
            // stop and destroy again.
            if (!c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
    }

    private NoteWriteActivity start() {
        // setup runs create, start and resume; idling 600 ms then lets delayed posts run, such as
        // the draft list the draft tests read right after start.
        ActivityController<NoteWriteActivity> c = Robolectric.buildActivity(NoteWriteActivity.class).setup();
        started.add(c);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        return c.get();
    }

    private static FrontView canvas(NoteWriteActivity a) {
        // The FrontView is the only drawn child looked for: child 0 of the paint_for_note
        // container.
        return (FrontView) ((ViewGroup) a.findViewById(R.id.paint_for_note)).getChildAt(0);
    }

    /** A stroke through the points (x0,y0,x1,y1,...) by touch events. */
    private static void stroke(View v, int... xy) {
        // All events share one down time, and each event time is t plus the pair's offset into the
        // array.
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < xy.length; i += 2) {
            // The first pair is DOWN, the last is UP and the rest are MOVE; with 4 points (8
            // ints), i=0 is DOWN, 2 and 4 are MOVE and 6 is UP, while a lone point would send only
            // DOWN.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(t, t + i, action, xy[i], xy[i + 1], 0);
            v.dispatchTouchEvent(e);
            // Each event is returned to the pool once dispatched, so obtain can reuse it.
            e.recycle();
        }
    }

    /** The points (x0,y0,x1,y1,...) of a zigzag stroke of n points. */
    private static int[] zigzag(int n) {
        int[] xy = new int[2 * n];
        for (int i = 0; i < n; i++) {
            // x alternates between 10 and 210, and y is 20 plus i mod 300, so n=3 gives (10,20),
            // (210,21), (10,22), and y wraps back to 20 every 300 points.
            xy[2 * i] = 10 + (i % 2) * 200;
            xy[2 * i + 1] = 20 + i % 300;
        }
        return xy;
    }

    private static String stream(FrontView v) {
        // The added bars let a contains check match whole values at either end of the stream, so
        // "|100000|" cannot match inside a longer number.
        return "|" + v.getDuContent() + "|";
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
        // Only the start and end points appear, written as floats with ".0", so the touch points
        // in between do not show in the expected record.
        return "Path [Point(" + x0 + ".0," + y0 + ".0,MOVE_TO), Point(" + x1 + ".0," + y1 + ".0,LINE_TO)]";
    }

    private static void tapMiddle(SeekBar bar) {
        long t = SystemClock.uptimeMillis();
        for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
            // DOWN and UP at the bar's centre at the same instant make a tap that sets the
            // progress to about half.
            MotionEvent e = MotionEvent.obtain(t, t, action, bar.getWidth() / 2, bar.getHeight() / 2, 0);
            bar.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    private static void click(Dialog d, int id) {
        d.findViewById(id).performClick();
        // Runs whatever the click posted before the test reads the next dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The "more" tab's publish action, a title, confirm (the looper is not idled after it). */
    private static void publish(NoteWriteActivity a, String title) {
        // The mood tab opens a popup whose actions list has the publish action at position 1, the
        // same item publishingIsRefusedWithTooFewPointsOrAnEmptyCanvas uses.
        a.findViewById(R.id.note_mood_tab).performClick();
        ListView actions = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.other_func_listview);
        actions.performItemClick(null, 1, 1);
        Dialog publish = ShadowDialog.getLatestDialog();
        ((EditText) publish.findViewById(R.id.note_name_edit)).setText(title);
        publish.findViewById(R.id.confirm_button).performClick();
    }

    /** Messages of that kind waiting on the main looper, which runs none while the test does not idle it. */
    private static int waiting(int what) {
        int n = 0;
        // Walks the MessageQueue's private linked list by reflection, from mMessages along each
        // next link, counting messages whose what matches.
        for (Message m = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages"); m != null; m = ReflectionHelpers.getField(m, "next")) {
            n += m.what == what ? 1 : 0;
        }
        return n;
    }

    @Test
    public void strokeIsRecordedAndDrawnAndUndoThenRedoRestoresIt() {
        NoteWriteActivity a = start();
        FrontView v = canvas(a);
        // Four touch points, from (40,40) to (100,100).
        stroke(v, 40, 40, 60, 60, 80, 80, 100, 100);
        String s = stream(v);
        // In the stream, 100000 opens a stroke with its start and move points, and 200000 comes
        // before the end point.
        assertTrue(s, s.contains("|100000|40|40|60|60|80|80|200000|100|100|"));
        // The brush settings are recorded before the stroke: black after 300000 and width 4 after
        // 400000.
        assertTrue(s, s.contains("|300000|" + Color.BLACK + "|400000|4|900000|1|255|"));
        assertEquals(path(40, 40, 100, 100), drawn(v.mBitmap));
        // The paint of the first path drawn on the canvas, checked against the stream's colour and
        // width.
        Paint brush = shadowOf(v.mCanvas).getDrawnPathPaint(0);
        assertEquals(Color.BLACK, brush.getColor());
        assertEquals(4f, brush.getStrokeWidth(), 0f);
        // One undo entry for the one stroke.
        assertEquals(1, RecordPaintInstance.getInstance().getList().size());

        // Undo erases the bitmap record and drops the stroke from the stream and from the undo
        // list.
        a.findViewById(R.id.note_one_back).performClick();
        assertFalse(drawn(v.mBitmap), drawn(v.mBitmap).contains("Path"));
        assertTrue(stream(v), !stream(v).contains("|100000|"));
        assertEquals(0, RecordPaintInstance.getInstance().getList().size());

        // Undo leaves a popup showing with the redo button; it is taken now, before another popup
        // becomes the latest.
        PopupWindow redo = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        redo.getContentView().findViewById(R.id.recover_image).performClick();
        // Redo draws the same single path again and puts the stroke's values back in the stream.
        assertEquals(path(40, 40, 100, 100), drawn(v.mBitmap));
        assertTrue(stream(v), stream(v).contains("|100000|40|40|60|60|80|80|200000|100|100|"));
        assertEquals(1, RecordPaintInstance.getInstance().getList().size());
    }

    @Test
    public void fillingTheCanvasAfterAnUndoLeavesNothingToRedo() {
        NoteWriteActivity a = start();
        FrontView v = canvas(a);
        stroke(v, 40, 40, 60, 60, 80, 80, 100, 100);
        a.findViewById(R.id.note_one_back).performClick();
        // The redo popup is kept before the tools popup replaces it as the latest popup.
        PopupWindow redo = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        a.findViewById(R.id.note_mood_tab).performClick();
        GridView tools = (GridView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.paint_func);
        // The fill becomes the one entry in the undo list, replacing the undone stroke, so the
        // redo below draws no path.
        tools.performItemClick(null, 2, 2); // the kettle fills the canvas
        assertEquals(1, RecordPaintInstance.getInstance().getList().size());

        redo.getContentView().findViewById(R.id.recover_image).performClick();
        assertFalse(drawn(v.mBitmap), drawn(v.mBitmap).contains("Path"));
        assertEquals(1, RecordPaintInstance.getInstance().getList().size());
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-land")
    public void colourPickedLowInTheSquareOfALandscapePickerIsTaken() {
        NoteWriteActivity a = start();
        a.findViewById(R.id.note_pickcolor_tab).performClick(); // shows the colour bar
        a.findViewById(R.id.palette_relative).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // The colour square is child 0 of the picker's dialog layout.
        View square = ((ViewGroup) picker.findViewById(R.id.dialog)).getChildAt(0);
        // the square's centre is at (width * 0.4, height / 4 - 30); 150 px below it is still inside
        int x = (int) (a.getWindowManager().getDefaultDisplay().getWidth() * 0.8f) / 2;
        // On a 640 by 360 px display this gives x = 256 and y = 90 - 30 + 150 = 210.
        int y = (int) (a.getWindowManager().getDefaultDisplay().getHeight() * 0.5f) / 2 - 30 + 150;
        // Two identical points make a DOWN and an UP at one spot: a tap inside the square.
        stroke(square, x, y, x, y);
        click(picker, R.id.sure_btn);
        // The picker closing on its sure button is what shows the pick was accepted.
        assertFalse(picker.isShowing());
    }

    @Test
    public void draftSavedOnLeavingIsOpenedAgain() {
        NoteWriteActivity a = start();
        FrontView v = canvas(a);
        int[] xy = new int[2 * 200];
        // Four rows of 50 points: x runs 10 to 255 in steps of 5, and y is 20, 60, 100 or 140 plus
        // 5 on odd points, so the last point (i=199) is (255,145), the end expected below.
        for (int i = 0; i < 200; i++) {
            xy[2 * i] = 10 + (i % 50) * 5;
            xy[2 * i + 1] = 20 + (i / 50) * 40 + (i % 2) * 5;
        }
        stroke(v, xy);
        int size = v.currDUSize;
        String saved = v.getDuContent();
        // currDUSize and the stream are kept to compare with the reopened draft.
        assertTrue(size > 300);

        // Back asks whether to save; confirming opens the name dialog.
        a.onBackPressed();
        click(ShadowDialog.getLatestDialog(), R.id.confirm_button);
        Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.nick_edit)).setText("sunset");
        click(name, R.id.confirm_button);
        assertTrue(a.isFinishing());

        // A new editor opens with the list of saved drafts, the one just named at position 0.
        NoteWriteActivity b = start();
        ListView drafts = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.native_note_list);
        assertEquals("sunset", ((com.ali.painting.model.Note) drafts.getItemAtPosition(0)).getNoteTitle());
        drafts.performItemClick(null, 0, 0);
        // 200 ms lets the chosen draft load into the new canvas.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        FrontView w = canvas(b);
        assertEquals(size, w.currDUSize);
        assertEquals(saved, w.getDuContent());
        assertEquals(path(10, 20, 255, 145), drawn(w.mBitmap)); // the one stroke, and nothing else
    }

    @Test
    public void draftWithAnEmptyNameIsNamedByTheTime() {
        NoteWriteActivity a = start();
        stroke(canvas(a), zigzag(200));
        a.onBackPressed();
        click(ShadowDialog.getLatestDialog(), R.id.confirm_button);
        Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.nick_edit)).setText("");
        click(name, R.id.confirm_button);
        // The toast confirms the save before the screen finishes.
        assertEquals(a.getString(R.string.have_saved), ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());

        start();
        ListView drafts = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.native_note_list);
        String title = ((com.ali.painting.model.Note) drafts.getItemAtPosition(0)).getNoteTitle();
        assertTrue(title, title.startsWith(a.getString(R.string.draft_title) + "20")); // draft_title and the time
    }

    @Test
    public void publishingIsRefusedWithTooFewPointsOrAnEmptyCanvas() {
        // One point short of PUBLISH_POINTS, so the points check refuses before anything else.
        HuabaApplication.mSettings.edit().putInt(HuabaApplication.MY_POINTS, PGUtil.PUBLISH_POINTS - 1).commit();
        NoteWriteActivity a = start();
        a.findViewById(R.id.note_mood_tab).performClick();
        ListView actions = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.other_func_listview);
        actions.performItemClick(null, 1, 1);
        assertEquals(a.getString(R.string.privilege_no_enough_points), ShadowToast.getTextOfLatestToast());

        // Exactly PUBLISH_POINTS passes the points check, so the empty canvas is what stops it
        // next.
        HuabaApplication.mSettings.edit().putInt(HuabaApplication.MY_POINTS, PGUtil.PUBLISH_POINTS).commit();
        // The same list is clicked again, since its popup is still open.
        actions.performItemClick(null, 1, 1);
        assertEquals(a.getString(R.string.note_content_null), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bigDrawingGoesInPartsAndAPartReplyAfterTheWholeNotesAnswerIsTaken() throws Exception {
        NoteWriteActivity a = start();
        FrontView v = canvas(a);
        // 21000 zigzag points make a stream long enough to go out in parts.
        stroke(v, zigzag(21000));
        // Ceiling division by 40960: a size of 50000 gives (50000 + 40959) / 40960 = 2, so the
        // assert holds for any size from 40961 to 81920.
        int parts = (v.currDUSize + 40959) / 40960;
        assertEquals(2, parts);
        publish(a, "big");
        // Both parts' replies wait together, the whole note's answer among them: the part's is
        // taken after the answer closed the progress dialog.
        long end = System.currentTimeMillis() + 20000;
        // The replies come from other threads, so this polls in real time, with a 20-second limit,
        // until one message with what 103 waits for each part.
        while (waiting(103) < parts) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        // One idle runs the waiting replies in queue order, the order the comment above describes.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(a.getString(R.string.submit_note_success),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.sd_text)).getText().toString());
        // The stored content is the whole stream, all parts joined.
        assertEquals(v.getDuContent(), BackendServer.store().notes(n -> true).get(0).content);
    }

    @Test
    public void publishedNoteReplaysTheSameStrokes() throws Exception {
        final NoteWriteActivity a = start();
        FrontView v = canvas(a);
        a.findViewById(R.id.note_mood_tab).performClick();
        View more = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((GridView) more.findViewById(R.id.paint_func)).performItemClick(null, 3, 3); // fill mode
        // Five points drawn in fill mode.
        stroke(v, 30, 200, 60, 180, 90, 220, 120, 190, 150, 230);
        a.findViewById(R.id.draw_blur).performClick(); // back to the plain brush
        stroke(v, 200, 60, 200, 90, 205, 120);
        // Switching from fill mode back to the brush leaves this sequence in the stream.
        assertTrue(stream(v), stream(v).contains("|1000001|1|3|"));
        // The canvas's record is kept to compare with the replay's.
        final String drawn = drawn(v.mBitmap);

        publish(a, "two lines");
        // Waits until the note is stored and the success dialog with its sd_text is showing.
        await(() -> BackendServer.store().notes(n -> true).size() > 0
                && ShadowDialog.getLatestDialog().findViewById(R.id.sd_text) != null);
        Store.Note note = BackendServer.store().notes(n -> true).get(0);
        assertEquals("two lines", note.headline);
        assertEquals(v.getDuContent(), note.content);
        // the fill mode needs a picture: it was uploaded through the Qiniu replacement first
        assertTrue(note.maxurl, note.maxurl.startsWith("http://uploads.example/"));
        assertNotNull(BackendServer.store().upload(note.maxurl.substring("http://uploads.example/".length())));
        // Publishing took 5 of the 100 points in the settings.
        assertEquals(95, HuabaApplication.mSettings.getInt(HuabaApplication.MY_POINTS, 0));

        // Confirming the success dialog starts the reader for the new note's id.
        click(ShadowDialog.getLatestDialog(), R.id.confirm_button);
        Intent read = shadowOf(a).getNextStartedActivity();
        assertEquals(NoteReadActivity.class.getName(), read.getComponent().getClassName());
        assertEquals(note.id, read.getIntExtra("noteId", 0));

        ActivityController<NoteReadActivity> rc = Robolectric.buildActivity(NoteReadActivity.class, read).setup();
        started.add(rc);
        NoteReadActivity r = rc.get();
        final ViewGroup display = (ViewGroup) r.findViewById(R.id.display_for_note);
        // The replay is over once cBackPathSize has reached the length of the replayed int array.
        await(() -> {
            if (display.getChildCount() == 0) {
                return false;
            }
            BackView b = (BackView) display.getChildAt(0);
            return b.cBackPathSize >= b.backPathResultInt.length;
        });
        BackView replay = (BackView) display.getChildAt(0);
        // The replayed ints, turned back into a string, equal the stored content.
        assertEquals(note.content, PGUtil.getStringByIntArray(replay.backPathResultInt, replay.backPathResultInt.length));
        // the replay draws the same two strokes, the first filled as on the canvas
        assertEquals(path(30, 200, 150, 230) + "\n" + path(200, 60, 205, 120), drawn);
        assertEquals(drawn, drawn(replay.mBitmap));
        Canvas replayed = ReflectionHelpers.getField(replay, "mCanvas");
        // The first path is painted filled, as it was drawn in fill mode, and the second with the
        // stroke style.
        assertEquals(Paint.Style.FILL, shadowOf(replayed).getDrawnPathPaint(0).getStyle());
        assertEquals(Paint.Style.STROKE, shadowOf(replayed).getDrawnPathPaint(1).getStyle());
        // Sets PGUtil's static play speed to 15, where the replays of later tests in the same run
        // start from.
        PGUtil.setPlaySpeed(15);
    }

    @Test
    public void draggingTheReplaysSeekBarMovesTheReplay() throws Exception {
        // 19 values: 3 in the 600000 header, 5 and 3 for the first stroke, and 5 and 3 for the
        // second.
        String strokes = "600000|480|800|100000|10|10|40|40|200000|80|80|100000|100|100|140|140|200000|180|180";
        Store.Note note = BackendServer.store().createNote(account, new JSONObject().put("headline", "seek"), strokes);
        ActivityController<NoteReadActivity> rc = Robolectric.buildActivity(NoteReadActivity.class,
                new Intent().putExtra("noteId", note.id)).setup();
        started.add(rc);
        ViewGroup display = (ViewGroup) rc.get().findViewById(R.id.display_for_note);
        TextView play = (TextView) rc.get().findViewById(R.id.note_play_tab);
        // The replay is done when all 19 values are played and the play tab again shows the play
        // text.
        await(() -> display.getChildCount() > 0 && ((BackView) display.getChildAt(0)).cBackPathSize == 19
                && rc.get().getString(R.string.play).equals(play.getText().toString())); // the replay is over
        BackView replay = (BackView) display.getChildAt(0);
        SeekBar bar = (SeekBar) rc.get().findViewById(R.id.note_seekbar);
        tapMiddle(bar);
        assertTrue(bar.getProgress() > 0 && bar.getProgress() < bar.getMax());
        // The position is 19 times progress over max, with integer division, so a progress of 50
        // out of 100 gives 9.
        assertEquals(19 * bar.getProgress() / bar.getMax(), replay.cBackPathSize);
        // After the seek, the bitmap's record holds no path.
        assertFalse(drawn(replay.mBitmap), drawn(replay.mBitmap).contains("Path")); // the canvas starts again
    }

    @Test
    public void seekingJustPastAClearRestartsTheReplayAtThatClear() throws Exception {
        // 25 values, with the 700000 clear and its colour at positions 11 and 12.
        String strokes = "600000|480|800|100000|10|10|40|40|200000|80|80|700000|" + Color.WHITE
                + "|100000|100|100|120|120|140|140|160|160|200000|180|180";
        NoteReadActivity r = replayed(BackendServer.store().createNote(account, new JSONObject().put("headline", "clear"), strokes), 25);
        BackView replay = (BackView) ((ViewGroup) r.findViewById(R.id.display_for_note)).getChildAt(0);
        SeekBar bar = (SeekBar) r.findViewById(R.id.note_seekbar);
        tapMiddle(bar);
        // 25 times progress over max gives 12, one past the clear at 11.
        assertEquals(12, 25 * bar.getProgress() / bar.getMax()); // the middle: just past the clear at 11
        // Seeking just past the clear restarts the replay at the clear itself.
        assertEquals(11, replay.cBackPathSize);
    }

    @Test
    public void afterASeekBackTheReplaysPaintHasTheColourOfThatPoint() throws Exception {
        // 23 values: red is set at 3 and 4, the red line runs from 5 to 12, and green is set at 13
        // and 14 before the second line.
        String strokes = "600000|480|800|300000|" + Color.RED + "|100000|10|10|40|40|200000|80|80|300000|"
                + Color.GREEN + "|100000|100|100|140|140|200000|180|180";
        NoteReadActivity r = replayed(BackendServer.store().createNote(account, new JSONObject().put("headline", "rg"), strokes), 23);
        BackView replay = (BackView) ((ViewGroup) r.findViewById(R.id.display_for_note)).getChildAt(0);
        // At the end of the replay the paint holds the last colour set, green.
        assertEquals(Color.GREEN, replay.mPaint.getColor());
        SeekBar bar = (SeekBar) r.findViewById(R.id.note_seekbar);
        tapMiddle(bar);
        assertTrue(replay.cBackPathSize > 4 && replay.cBackPathSize < 13); // within the red line
        // Seeking back into the red line gives the paint red again.
        assertEquals(Color.RED, replay.mPaint.getColor());
    }

    @Test
    public void theReplayIsSharedTwice() throws Exception {
        // 11 values: the header, then one line of two points and an end point.
        String strokes = "600000|480|800|100000|10|10|40|40|200000|80|80";
        NoteReadActivity r = replayed(BackendServer.store().createNote(account, new JSONObject().put("headline", "two"), strokes), 11);
        // The first share; its dialog is dismissed before sharing a second time.
        r.findViewById(R.id.note_ff_or_camera_tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog first = ShadowDialog.getLatestDialog();
        first.dismiss();
        r.findViewById(R.id.note_ff_or_camera_tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The second share opens a new dialog of its own, and it is showing.
        assertTrue(ShadowDialog.getLatestDialog() != first && ShadowDialog.getLatestDialog().isShowing());
        // the logo drawn on both pictures is the resources' own bitmap: still there to draw
        assertFalse(((BitmapDrawable) r.getResources().getDrawable(R.drawable.camera_logo)).getBitmap().isRecycled());
    }

    /** The note opened in the replay screen, once its n values are replayed. */
    private NoteReadActivity replayed(Store.Note note, int n) throws Exception {
        // Opens the note's id in the reader, keeps the controller for tearDown, and waits until
        // exactly n values are played and the play tab shows the play text.
        ActivityController<NoteReadActivity> rc = Robolectric.buildActivity(NoteReadActivity.class,
                new Intent().putExtra("noteId", note.id)).setup();
        started.add(rc);
        ViewGroup display = (ViewGroup) rc.get().findViewById(R.id.display_for_note);
        TextView play = (TextView) rc.get().findViewById(R.id.note_play_tab);
        await(() -> display.getChildCount() > 0 && ((BackView) display.getChildAt(0)).cBackPathSize == n
                && rc.get().getString(R.string.play).equals(play.getText().toString()));
        return rc.get();
    }
}
