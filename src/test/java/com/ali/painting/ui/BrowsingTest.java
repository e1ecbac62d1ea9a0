/*
 * Drives the app's browsing screens under Robolectric against a backend server that is started
 * once for the class and stopped after it. Each test seeds accounts and notes directly into
 * BackendServer.store(), opens a screen through start(), then waits with await until the screen
 * has loaded from the server. Only then does it assert on views, started intents, dialogs and
 * toasts. signIn writes the account into the app's preferences, so it must run before a screen
 * starts if that screen is to act as the user. The server-down test stops the backend and restarts
 * it in a finally block, so the tests that run after it still find it.
 */
package com.ali.painting.ui;

import static com.ali.painting.Standins.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ali.painting.HuaLiaoService;
import com.ali.painting.HuabaApplication;
import com.ali.painting.R;
import com.ali.painting.Standins;
import com.ali.painting.db.DBAdapter;
import com.ali.painting.model.DynamicBean;
import com.ali.painting.model.Note;
import com.ali.painting.pulltorefresh.refreshlist.RefreshListView;
import com.ali.painting.service.aidl.IXmppFacade;
import com.ali.painting.service.myservice.GameResponse;
import com.ali.painting.utils.PGUtil;
import com.ali.painting.view.XListView;
import com.waterfall.view.WaterfallXListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.BackendServer;
import standin.Store;
import standin.XmppServer;

/** Browsing notes against the backend stand-in: lists, details, comments, search, ranking, feed. */
@RunWith(RobolectricTestRunner.class)
public class BrowsingTest {

    /**
     * Runs once before any test, and serviceDownShowsServiceUnavailable calls it again to bring
     * the backend back after stopping it.
     */
    @BeforeClass
    public static void startStandin() throws Exception {
        Standins.startBackend();
    }

    /**
     * Runs after every test of the class, including after that restart, so the backend does not
     * outlive the class.
     */
    @AfterClass
    public static void stopStandin() {
        Standins.stopAll();
    }

    /**
     * Holds the controllers of the activities the current test started, in start order. JUnit
     * makes a new instance for each test method, so this list only ever holds that test's screens.
     */
    private final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();

    /** The card mounted, so the image cache goes there and not into the working directory. */
    @Before
    public void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * Skips controllers whose activity is already destroyed, so only live activities are taken
     * through pause, stop and destroy.
     */
    @After
    public void tearDown() {
        for (ActivityController<?> c : started) {
            if (!c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
    }

    /**
     * setup() runs create, start, post-create, resume and visible, so the returned activity
     * already has its views inflated and its onCreate and onResume work done.
     */
    private <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        started.add(c);
        return c.get();
    }

    /** A new account, signed in on the device. */
    private static Store.Account signIn(String nickname) {
        Store.Account a = BackendServer.store().createAccount(null, "secret", nickname, null);
        // commit() writes synchronously, so the preferences hold this account before the next
        // screen starts and reads them; the password must match the one given to the store.
        HuabaApplication.mSettings.edit().putString(HuabaApplication.ACCOUNT_USERNAME_KEY, a.name)
                .putString(HuabaApplication.ACCOUNT_PASSWORD_KEY, "secret")
                .putString(HuabaApplication.USER_NICKNAME_KEY, nickname).commit();
        return a;
    }

    private static Store.Note publish(Store.Account a, String headline) throws Exception {
        // Every note made here is notetype 3, anon 1, 400 wide and 300 high; that 400x300 size is
        // what the details screen later shows in its time description.
        return BackendServer.store().createNote(a, new JSONObject().put("headline", headline).put("notetype", 3)
                .put("anon", 1).put("width", 400).put("high", 300), "600000|400|300|100001|5|6");
    }

    /**
     * The cast is unchecked, so the id must name a TextView in the activity's current layout.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void publishedNoteIsInTheLatestListAndItsDetailsShowIt() throws Exception {
        Store.Account author = signIn("小画家");
        final Store.Note n = publish(author, "海边日落");
        final HuabaHistroy list = start(HuabaHistroy.class, new Intent().putExtra(HuabaHistroy.TYPE_KEY, 2));
        // The list starts out empty and its adapter can still be null while the first page loads,
        // so the wait checks each step before counting items.
        await(() -> {
            WaterfallXListView w = list.findViewById(R.id.pullableview);
            return w != null && w.getAdapter() != null && w.getAdapter().getCount() > 0;
        });
        WaterfallXListView w = list.findViewById(R.id.pullableview);
        Note first = (Note) w.getAdapter().getItem(0);
        // The first item must be the note just published, which shows the latest list puts the
        // newest note at the top.
        assertEquals(n.id, first.getNoteId());
        assertEquals("海边日落", first.getNoteTitle());

        w.findViewById(R.id.images_vertical).performClick(); // the newest note's picture
        // The click only asks for a start; getNextStartedActivity pops that intent, and the test
        // later opens NoteInfoActivity itself from it.
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(NoteInfoActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(n.id, open.getIntExtra("noteId", 0));

        // The comment and the entry are added after the list loaded but before the details screen
        // starts, so they can only appear through NoteInfoActivity's own fetch.
        BackendServer.store().addComment(n, author, "第一条", "");
        BackendServer.store().addEntry(6, n, "");
        final NoteInfoActivity info = start(NoteInfoActivity.class, open);
        await(() -> text(info, R.id.note_display_tab_title).equals("海边日落")
                && ((ListView) info.findViewById(R.id.list_page_container)).getCount() == 3);
        // The sub-title must end with the nickname that signIn stored for the author.
        assertTrue(text(info, R.id.note_display_tab_sub_title).endsWith("小画家"));
        assertTrue(text(info, R.id.opus_time_description).contains("400x300 " + info.getString(R.string.artistic_masterpiece)));
        // header, the comment, the load-more footer: a tap on the footer is no comment
        ListView comments = info.findViewById(R.id.list_page_container);
        // The latest dialog is kept from before the tap, so finding the same one afterwards proves
        // the footer tap at position 2 opened nothing.
        Dialog before = ShadowDialog.getLatestDialog();
        comments.performItemClick(null, 2, 0);
        assertSame(before, ShadowDialog.getLatestDialog());
        // Position 1 is the comment row just below the header; tapping it opens the operations
        // dialog whose list is read next.
        comments.performItemClick(null, 1, 0);
        ListView operations = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list);
        assertEquals(4, operations.getCount()); // the author may delete the reply
    }

    @Test
    public void aTappedChainNoteOpensItsDetails() throws Exception {
        Store.Account me = signIn("接龙者");
        // The root is notetype 5, and the second note is notetype 6 pointing back at it through
        // both ofnoteid and lastnoteid, which is what lists it in the root's grid.
        Store.Note root = BackendServer.store().createNote(me, new JSONObject().put("headline", "接龙开头")
                .put("notetype", 5).put("anon", 1), "600000|400|300|100001|5|6");
        BackendServer.store().createNote(me, new JSONObject().put("headline", "接龙第二").put("notetype", 6)
                .put("anon", 1).put("ofnoteid", root.id).put("lastnoteid", root.id), "600000|400|300|100001|5|6");
        final NoteInfoActivity info = start(NoteInfoActivity.class, new Intent().putExtra("noteId", root.id));
        ListView grid = info.findViewById(R.id.list_page_container);
        // The grid's count includes its headers, so a count above getHeaderViewsCount() means at
        // least one chained note has loaded.
        await(() -> text(info, R.id.note_display_tab_title).equals("接龙开头") && grid.getCount() > grid.getHeaderViewsCount());
        // getView builds a fresh row for the first position after the headers instead of finding
        // one on screen. Clicking its first cell must switch this same activity to the tapped
        // note, which the next wait checks by its title.
        grid.getAdapter().getView(grid.getHeaderViewsCount(), null, grid).findViewById(R.id.gride_list_cell_one).performClick();
        await(() -> text(info, R.id.note_display_tab_title).equals("接龙第二"));
    }

    @Test
    public void aNoteRecommendedToABuiltInClassIsListedThere() throws Exception {
        Store.Account admin = signIn("小编");
        // The privilege is granted only in the backend's store; the local database learns of it
        // through the service below.
        BackendServer.store().grantPrivilege(admin, "10001");
        // the stand-in tells the client its privileges (1009/2) when it reports online
        XmppServer.start(BackendServer.store());
        // login gives the admin a HuaLiaoService of its own. busiflowTaken counts busiflow packets
        // from this point on, so the wait below ends only after the privilege packet has been
        // parsed and stored.
        HuaLiaoService service = ChatUsers.login(admin);
        AtomicInteger taken = ChatUsers.busiflowTaken(service);
        // reqOnline makes the server answer with the account's privileges, so reading the local
        // database is only valid once taken is above zero.
        IXmppFacade.Stub.asInterface(service.onBind(null)).getGameAdapter().reqOnline();
        await(() -> taken.get() > 0);
        assertTrue(DBAdapter.getInstance(HuabaApplication.getNewsApplicationContext()).isPrivilegeOpened("10001"));
        // The service is only needed to bring the privilege into the local database; the rest of
        // the test drives the list screens against the backend.
        service.onDestroy();
        // The note belongs to a different account, so the admin is acting on someone else's work.
        Store.Note n = publish(BackendServer.store().createAccount(null, "x", "画家", null), "艺术之作");
        final HuabaHistroy latest = start(HuabaHistroy.class, new Intent().putExtra(HuabaHistroy.TYPE_KEY, 2));
        await(() -> latest.findViewById(R.id.images_vertical) != null);
        latest.findViewById(R.id.images_vertical).performLongClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list)).performItemClick(null, 0, 0);
        // current activities, 精华 (5), 精品 (4), then the built-in tiles: 艺术大作 (6) first
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list))
                .performItemClick(null, PGUtil.currActList.size() + 2, 0);
        // Confirming sends the recommendation, and the success toast is the only sign on screen
        // that the backend accepted it.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        await(() -> ShadowToast.showedToast(latest.getString(R.string.operate_success)));

        // Type 6 lists the class the note was just put into, so its first item must be this note.
        final HuabaHistroy tile = start(HuabaHistroy.class, new Intent().putExtra(HuabaHistroy.TYPE_KEY, 6));
        await(() -> {
            WaterfallXListView w = tile.findViewById(R.id.pullableview);
            return w != null && w.getAdapter() != null && w.getAdapter().getCount() > 0;
        });
        assertEquals(n.id, ((Note) ((WaterfallXListView) tile.findViewById(R.id.pullableview)).getAdapter().getItem(0)).getNoteId());

        BackendServer.store().setGood(n, true, null); // deleted from class 4's list (newest good notes)
        final HuabaHistroy good = start(HuabaHistroy.class, new Intent().putExtra(HuabaHistroy.TYPE_KEY, 4));
        await(() -> good.findViewById(R.id.images_vertical) != null);
        good.findViewById(R.id.images_vertical).performLongClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list)).performItemClick(null, 1, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        await(() -> !n.good);
    }

    @Test
    public void aLongPressOnAWorkOpensTheManagementMenuAndNotTheWork() throws Exception {
        signIn("管理员");
        // Writing privilege 10001 directly into the local database, without the service used in
        // the test above, is enough to give this user the management menu.
        DBAdapter.getInstance(HuabaApplication.getNewsApplicationContext()).updateOrInsertOder("10001", 1);
        publish(BackendServer.store().createAccount(null, "x", "画家", null), "长按之作");
        final HuabaHistroy latest = start(HuabaHistroy.class, new Intent().putExtra(HuabaHistroy.TYPE_KEY, 2));
        await(() -> latest.findViewById(R.id.images_vertical) != null);
        View image = latest.findViewById(R.id.images_vertical);
        // The press is replayed by hand so it lasts past the long-press timeout. The looper clock
        // moves 100 ms beyond that timeout before the up event, which lets the view's pending
        // long-press check fire first.
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0);
        image.dispatchTouchEvent(down);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        MotionEvent up = MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0);
        image.dispatchTouchEvent(up);
        // obtain draws events from a shared pool, so both events go back to it once they have been
        // dispatched.
        down.recycle();
        up.recycle();
        shadowOf(Looper.getMainLooper()).idle();
        // Six rows in the menu and no started intent show that the press was taken as a long
        // press, not as the tap that opens the work.
        assertEquals(6, ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list)).getCount());
        assertNull(shadowOf(latest).getNextStartedActivity());
    }

    @Test
    public void commentWrittenIsListedOnceAlsoAfterAReload() throws Exception {
        Store.Account me = signIn("评论者");
        Store.Note n = publish(me, "小猫");
        final NoteCommentActivity a = start(NoteCommentActivity.class,
                new Intent().putExtra("noteId", n.id).putExtra("jid", me.jid));
        final XListView list = a.findViewById(R.id.content_list);
        // The tab opens the write dialog, so the latest dialog right after the click is that one.
        a.findViewById(R.id.comtent_tab).performClick();
        Dialog write = ShadowDialog.getLatestDialog();
        ((EditText) write.findViewById(R.id.comment_content_edit)).setText("画得真好");
        write.findViewById(R.id.comment_confirm_button).performClick();
        // The adapter count includes the footer, so subtracting getFooterViewsCount() leaves only
        // the comment rows.
        await(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 1);
        assertEquals(a.getString(R.string.reply_success), ShadowToast.getTextOfLatestToast());
        assertEquals("画得真好", BackendServer.store().comments(n).get(0).text);
        assertEquals("画得真好", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.comment_content))
                .getText().toString());

        // a reply deleted (1008/15 from the service) reloads the first page: one row a comment
        BackendServer.store().addComment(n, me, "再来一条", "");
        // handleEvent is called directly with the event the service would deliver; the extra
        // comment added just before makes the reloaded page show two rows.
        a.handleEvent(new GameResponse(1008, new JSONObject().put("subtype", 15)));
        await(() -> list.getAdapter().getCount() - list.getFooterViewsCount() >= 2);
        // Idling 300 ms longer gives any second, late reload the chance to land; the count must
        // still be 2, so the written comment is not listed twice.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(2, list.getAdapter().getCount() - list.getFooterViewsCount());
    }

    @Test
    public void searchFindsTheNoteAndReportsNone() throws Exception {
        signIn("搜索者");
        Store.Note n = publish(BackendServer.store().createAccount(null, "x", "某人", null), "独一无二的灯塔");
        final SearchNoteActivity a = start(SearchNoteActivity.class, new Intent());
        final XListView list = a.findViewById(R.id.search_list);
        ((EditText) a.findViewById(R.id.search_edit)).setText("灯塔");
        a.findViewById(R.id.search_btn).performClick();
        // A footer is only added once the result list has been filled, which marks the search as
        // answered.
        await(() -> list.getFooterViewsCount() > 0);
        // Subtracting 1 drops the single footer, so one row means only this note matched.
        assertEquals(1, list.getAdapter().getCount() - 1);
        // Position 0 is the found note's row, and its click must ask to open that note by its id.
        list.performItemClick(null, 0, 0);
        assertEquals(n.id, shadowOf(a).getNextStartedActivity().getIntExtra("noteId", 0));

        ((EditText) a.findViewById(R.id.search_edit)).setText("不存在的东西");
        a.findViewById(R.id.search_btn).performClick();
        await(() -> a.getString(R.string.no_search_record).equals(ShadowToast.getTextOfLatestToast()));
        // After the failed search only the footer is left, so the earlier result was cleared.
        assertEquals(0, list.getAdapter().getCount() - 1);
    }

    @Test
    public void rankingShowsThisPeriodAndAFlowerIsCounted() throws Exception {
        Store.Account me = signIn("投票者");
        Store s = BackendServer.store();
        Store.Note top = publish(me, "冠军之作");
        // Vote counts of 1000 and 999 fix the order of the two notes in the ranking.
        s.addVotes(top, 1000);
        Store.Note second = publish(me, "亚军之作");
        s.addVotes(second, 999);
        final BillboardActivity a = start(BillboardActivity.class, new Intent());
        final ListView list = a.findViewById(R.id.billboard_list);
        await(() -> list.getAdapter().getCount() > 2);
        // The sub-title must be the stage string formatted with the store's current period.
        assertEquals(a.getString(R.string.stage_str, s.currentPeriod()), text(a, R.id.note_display_tab_sub_title));
        // the current period counts down to its winner, the last row
        int rows = list.getAdapter().getCount() - 2;
        Note last = (Note) list.getAdapter().getItem(rows), before = (Note) list.getAdapter().getItem(rows - 1);
        assertEquals("冠军之作", last.getNoteTitle());
        assertEquals("亚军之作", before.getNoteTitle());

        // On this row bill_opus_nick_name shows the vote count rather than a name, and clicking it
        // sends a flower.
        TextView flowers = list.getAdapter().getView(rows, null, list).findViewById(R.id.bill_opus_nick_name);
        assertEquals("1000", flowers.getText().toString());
        flowers.performClick();
        // The wait ends when the count on screen reaches 1001; the store's own note must then show
        // the same vote.
        await(() -> flowers.getText().toString().equals("1001"));
        assertEquals(a.getString(R.string.vote_success), ShadowToast.getTextOfLatestToast());
        assertEquals(1001, top.votes);
    }

    @Test
    public void feedShowsTheFollowedUsersNewNotesAfterARefresh() throws Exception {
        Store s = BackendServer.store();
        Store.Account friend = s.createAccount(null, "x", "关注的人", null);
        Store.Account me = signIn("粉丝");
        s.follow(me, friend);
        Store.Note older = publish(friend, "旧作");
        final DynamicActivity a = start(DynamicActivity.class, new Intent());
        await(() -> feed(a) != null && feed(a).getAdapter().getCount() == 3); // header, the note, footer
        // Index 1 skips the header, and the entry's request id must be the note's id, which ties
        // the row to the note.
        DynamicBean item = (DynamicBean) feed(a).getAdapter().getItem(1);
        assertEquals(a.getString(R.string.dynamic_new_note, "旧作"),
                ((TextView) feed(a).getAdapter().getView(1, null, feed(a)).findViewById(R.id.dynamic_content)).getText().toString());
        assertEquals(older.id, item.getDynamicReqid());

        Store.Note newer = publish(friend, "新作");
        // The newer note is published after the feed has loaded, so it can only appear through the
        // pull-to-refresh, which raises the count from 3 to 4.
        pullDown(feed(a));
        await(() -> feed(a).getAdapter().getCount() == 4);
        // After the refresh the newest entry sits at index 1, so its click must open the newer
        // note.
        feed(a).performItemClick(null, 1, 0);
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(NoteInfoActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(newer.id, open.getIntExtra("noteId", 0));
    }

    /** Pulls the list down at its top and lets go. */
    private static void pullDown(ListView list) {
        // The events go straight to onTouchEvent rather than being dispatched, so the list's own
        // pull handling sees them with no parent intercepting. y runs from 10 to 600 in 50 ms
        // steps, with the first event a down and the last an up.
        long t = SystemClock.uptimeMillis();
        float[] ys = { 10, 200, 400, 600 };
        for (int i = 0; i < ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(t, t + 50 * i, action, 20, ys[i], 0);
            list.onTouchEvent(e);
            e.recycle();
        }
    }

    /**
     * The feed list sits somewhere inside the view pager's pages, so it is found by its type
     * rather than by an id.
     */
    private static ListView feed(DynamicActivity a) {
        return find(a.findViewById(R.id.attention_view_pager), RefreshListView.class);
    }

    /**
     * Searches depth-first with children in order. It returns the view itself if it matches,
     * otherwise the first match below it, or null when there is none; for a view that is not a
     * ViewGroup the loop condition fails at once.
     */
    private static <V extends View> V find(View v, Class<V> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            V found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void serviceDownShowsServiceUnavailable() throws Exception {
        signIn("离线");
        // Stopping the backend before the screen starts makes the screen's first load fail; the
        // finally block restarts it even if the wait fails, so the tests after this one still have
        // a server.
        BackendServer.stop();
        try {
            final HuabaHistroy a = start(HuabaHistroy.class, new Intent().putExtra(HuabaHistroy.TYPE_KEY, 1));
            await(() -> a.getString(R.string.service_unavailable).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            startStandin();
        }
    }
}
