/*
 * Drives the forum and message-centre screens under Robolectric against a backend store and an
 * XMPP server started once for the whole class, and checks each result both on screen and in the
 * store. Each test first signs in a fresh account by writing its name, password, nickname and
 * points into the app settings. It then starts screens through start, so that tearDown can destroy
 * them later. Tests that need server pushes call online, which creates and binds the chat service,
 * logs in and waits until the store marks the account online. The nested shadow routes
 * showDialog(id, bundle) to the bundle-taking onCreateDialog, so the moderator confirm dialogs
 * appear as they would on a device.
 */
package com.ali.painting.ui;

import static com.ali.painting.Standins.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.ali.painting.HuaLiaoService;
import com.ali.painting.HuabaApplication;
import com.ali.painting.R;
import com.ali.painting.Standins;
import com.ali.painting.adapter.CommentMesAdapter;
import com.ali.painting.adapter.ForumReplyAdapter;
import com.ali.painting.adapter.SystemMesAdapter;
import com.ali.painting.db.DBAdapter;
import com.ali.painting.http.HttpManager;
import com.ali.painting.mode.ListDialog;
import com.ali.painting.model.Comment;
import com.ali.painting.model.Feedback;
import com.ali.painting.model.LabelBean;
import com.ali.painting.model.LabelReplyBean;
import com.ali.painting.model.SectionBean;
import com.ali.painting.service.aidl.IXmppFacade;
import com.ali.painting.utils.PGUtil;

import java.io.File;
import java.io.FileOutputStream;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import standin.Store;
import standin.XmppServer;

/**
 * The forum and the message centre against the backend and XMPP stand-ins: the forum home, posting
 * and replying with a picture and a draft, the points check, moderator operations, a reward, a
 * system notice and a forum reply in the message centre.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ForumTest.ShadowBundleDialogActivity.class)
public class ForumTest {

    /**
     * Robolectric's showDialog(id, bundle) asks only onCreateDialog(id); Android asks
     * onCreateDialog(id, bundle), the one ForumActivity's confirm dialog comes from.
     */
    @Implements(Activity.class)
    public static class ShadowBundleDialogActivity extends ShadowActivity {
        /**
         * The shadowed activity itself, needed to call its protected onCreateDialog(int, Bundle)
         * by reflection.
         */
        @RealObject private Activity real;

        @Implementation
        @Override
        protected boolean showDialog(int id, Bundle bundle) {
            // Reflection reaches the protected two-argument overload, which Robolectric's own
            // showDialog never calls.
            Dialog dialog = ReflectionHelpers.callInstanceMethod(Activity.class, real, "onCreateDialog",
                    ClassParameter.from(int.class, id), ClassParameter.from(Bundle.class, bundle));
            // A null dialog means the activity builds nothing through the bundle overload, so
            // Robolectric's default path is used, and that path asks onCreateDialog(id).
            if (dialog == null) return super.showDialog(id, bundle);
            // Showing the dialog here makes it the one ShadowDialog.getLatestDialog returns, which
            // is how the moderator test reaches its confirm button.
            dialog.show();
            return true;
        }
    }

    /**
     * Most tests post into this plate; the forum-home test finds its grid cell by looking this id
     * up in PGUtil.allList.
     */
    private static final int PLATE = 20002;
    /**
     * Static because startServers fills it once and every test reads it; tests add their own
     * accounts and posts to it.
     */
    private static Store store;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every screen the tests open goes through start and lands here, so tearDown can close each
     * one.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();
    /**
     * Set only by online; tearDown skips it while it is null.
     */
    private ServiceController<HuaLiaoService> service;

    @BeforeClass
    public static void startServers() throws Exception {
        store = Standins.startBackend();
    }

    @AfterClass
    public static void stopServers() {
        Standins.stopAll();
    }

    @Before
    public void setUp() {
        // Set before any screen starts, so the app sees external storage as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // PGUtil keeps static state that the tests read, such as allList, systemNum and
        // forumReplyNum; its config is rebuilt before each test.
        PGUtil.initConfig();
    }

    @After
    public void tearDown() {
        // Controllers that are not yet destroyed go through pause, stop and destroy, so no
        // activity is driven through destroy a second time.
        for (ActivityController<?> c : started) if (!c.get().isDestroyed()) c.pause().stop().destroy();
        // Destroys the chat service that online created, if this test called it.
        if (service != null) service.destroy();
        // The image loader keeps the storage directory of the test that made it, and Robolectric
        // gives each test its own: later tests get a loader of their own.
        ReflectionHelpers.setStaticField(com.ali.painting.mode.AsyncImageLoader.class, "mAsyncImageLoader", null);
    }

    @Test
    public void postIsShownInItsPlateWithAReplyAndItsPicture() throws Exception {
        // Ten points is enough to post in PLATE; the points test signs in with 0 and is refused in
        // the same plate.
        Store.Account me = signIn("阿明", 10);
        // a first try is left as a draft and comes back
        SelectingSortActivity write = start(SelectingSortActivity.class, new Intent().putExtra("plateid", PLATE));
        ((EditText) write.findViewById(R.id.titleTxt)).setText("周末写生");
        ((EditText) write.findViewById(R.id.content)).setText("一起去公园");
        // Leaving with typed text stores a draft; the next editor opened for the same plate shows
        // the content again.
        write.onBackPressed();
        assertTrue(write.isFinishing());
        write = start(SelectingSortActivity.class, new Intent().putExtra("plateid", PLATE));
        assertEquals("一起去公园", ((EditText) write.findViewById(R.id.content)).getText().toString());
        // a picture from the gallery, uploaded before the post is sent
        write.findViewById(R.id.pic_add_btn).performClick();
        // The add-picture button opens a ListDialog, and position 1 of its list starts an activity
        // for a result, the one answered below.
        ListDialog pick = (ListDialog) ShadowDialog.getLatestDialog();
        pick.list.performItemClick(null, 1, 1);
        Intent gallery = shadowOf(write).getNextStartedActivityForResult().intent;
        // Answers that request as the gallery would, with a file URI of the small JPEG made by
        // picture().
        shadowOf(write).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));
        // Sending uploads the picture and then posts, both off the main thread, so the test awaits
        // the screen finishing.
        write.findViewById(R.id.top_right_btn).performClick();
        await(write::isFinishing);
        assertEquals(app.getString(R.string.label_create_success), ShadowToast.getTextOfLatestToast());
        // The store returns this plate's posts with the new one at index 0.
        Store.Post post = store.posts(PLATE).get(0);
        assertEquals("周末写生", post.headline);
        // The uploaded picture became the post's first attachment; its url is checked against the
        // viewer intent at the end.
        assertEquals(12, post.attach.get(0).type);

        ForumActivity forum = start(ForumActivity.class, new Intent().putExtra("plateid", PLATE));
        // The post is read from position 1, so the list must hold more than one item before
        // reading.
        await(() -> forum.adapter.getCount() > 1);
        assertEquals("周末写生", ((LabelBean) forum.adapter.getItem(1)).getLabelName());
        // The click switches the same ForumActivity to thread mode: isReply turns true and the
        // adapter is refilled with the post as its only item.
        forum.mListView.performItemClick(null, 1, 1); // opens the thread
        await(() -> forum.isReply && forum.adapter.getCount() == 1);
        forum.findViewById(R.id.top_right_btn).performClick();
        // Robolectric records activity starts without running them, so the reply screen is started
        // by hand from the recorded intent.
        Intent replyIntent = shadowOf(forum).getNextStartedActivity();
        SelectingSortActivity reply = start(SelectingSortActivity.class, replyIntent);
        ((EditText) reply.findViewById(R.id.content)).setText("算我一个");
        reply.findViewById(R.id.top_right_btn).performClick();
        await(reply::isFinishing);
        assertEquals(app.getString(R.string.forum_reply_success), ShadowToast.getTextOfLatestToast());

        // Pulling the list down reloads the thread: the post's own text comes back as item 0 and
        // the new reply as item 1.
        pullDown(forum.mListViewHeader);
        await(() -> forum.adapter.getCount() == 2);
        assertEquals("一起去公园", ((LabelReplyBean) forum.adapter.getItem(0)).getReplyCText());
        assertEquals("算我一个", ((LabelReplyBean) forum.adapter.getItem(1)).getReplyCText());
        // The reply carries the jid of the account signed in above, showing it was sent as that
        // user.
        assertEquals(me.jid, ((LabelReplyBean) forum.adapter.getItem(1)).getReplyJid());
        // the post's picture opens in the viewer
        GridView pictures = (GridView) forum.adapter.getView(0, null, forum.mListView).findViewById(R.id.attachment_view);
        pictures.performItemClick(null, 0, 0);
        Intent viewer = shadowOf(forum).getNextStartedActivity();
        assertEquals(HuabaPictureActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer gets the attachment's url under the key "path".
        assertEquals(post.attach.get(0).url, viewer.getStringExtra("path"));
    }

    @Test
    public void forumHomeShowsThePlatesAndTheLatestPostsAndOpensThem() throws Exception {
        // Zero points is enough here, since this test only reads and opens screens.
        Store.Account me = signIn("逛论坛", 0);
        Store.Post post = store.createPost(me, PLATE, "最新的帖子", "内容", new ArrayList<>());
        ForumMainActivity home = start(ForumMainActivity.class, new Intent());
        GridView plates = home.findViewById(R.id.graffiti_community_content);
        android.widget.ListView posts = home.findViewById(R.id.post_list);
        // The plate grid must hold five cells, and the post list must hold more than one item,
        // because its last item is the "more" row clicked below.
        await(() -> plates.getAdapter().getCount() == 5 && posts.getAdapter().getCount() > 1);
        assertEquals("最新的帖子", ((LabelBean) posts.getAdapter().getItem(0)).getLabelName());
        int shown = posts.getAdapter().getCount();
        TextView more = (TextView) posts.getAdapter().getView(shown - 1, null, posts);
        more.performClick(); // a short first page has nothing older
        // The "more" row shows its normal text again when loading ends, and since nothing older
        // exists the count stays the same.
        await(() -> app.getString(R.string.xlistview_more).equals(more.getText().toString()));
        assertEquals(shown, posts.getAdapter().getCount());

        posts.performItemClick(null, 0, 0);
        Intent thread = shadowOf(home).getNextStartedActivity();
        assertEquals(post.id, thread.getIntExtra("labelid", 0));
        // A thread opened from the home screen gets the post id as labelid and isfromout set to
        // true.
        assertTrue(thread.getBooleanExtra("isfromout", false));
        int at = 0;
        while (PGUtil.allList.get(at).getId() != PLATE) at++;
        plates.performItemClick(null, at, at);
        Intent plate = shadowOf(home).getNextStartedActivity();
        assertEquals(ForumActivity.class.getName(), plate.getComponent().getClassName());
        assertEquals(PLATE, plate.getIntExtra("plateid", 0));
    }

    @Test
    public void postingWithoutEnoughPointsIsRefusedExceptInThePlateForQuestions() throws Exception {
        signIn("新人", 0);
        // Posts across all plates are counted before and after, to show that exactly one post, the
        // one in plate 10002, is added.
        int before = store.posts(-1).size();
        SelectingSortActivity write = start(SelectingSortActivity.class, new Intent().putExtra("plateid", PLATE));
        ((EditText) write.findViewById(R.id.titleTxt)).setText("没有积分");
        ((EditText) write.findViewById(R.id.content)).setText("想发帖");
        write.findViewById(R.id.top_right_btn).performClick();
        // The points check refuses at once: the toast is there without awaiting, and the editor
        // stays open.
        assertEquals(app.getString(R.string.privilege_no_enough_points), ShadowToast.getTextOfLatestToast());
        assertFalse(write.isFinishing());
        ForumActivity forum = start(ForumActivity.class, new Intent().putExtra("plateid", PLATE));
        // ForumActivity's create button applies the same points check before any editor opens.
        forum.findViewById(R.id.top_right_btn).performClick(); // create a post
        assertEquals(app.getString(R.string.privilege_no_enough_points), ShadowToast.getTextOfLatestToast());

        // With the same 0 points, plate 10002 accepts the post.
        SelectingSortActivity ask = start(SelectingSortActivity.class, new Intent().putExtra("plateid", 10002));
        ((EditText) ask.findViewById(R.id.titleTxt)).setText("怎么画手");
        ((EditText) ask.findViewById(R.id.content)).setText("求教");
        ask.findViewById(R.id.top_right_btn).performClick();
        await(ask::isFinishing);
        assertEquals(before + 1, store.posts(-1).size());
        assertEquals(10002, store.posts(10002).get(0).forumid);
    }

    @Test
    public void postIsSentAfterASendRefusedForItsEmptyTitle() throws Exception {
        Store.Account me = signIn("忘写标题", 10);
        SelectingSortActivity write = start(SelectingSortActivity.class, new Intent().putExtra("plateid", PLATE));
        ((EditText) write.findViewById(R.id.content)).setText("先发正文");
        write.findViewById(R.id.top_right_btn).performClick();
        // The empty-title check runs before anything is sent and leaves the editor open, so the
        // same screen can send again once the title is filled in.
        assertEquals(app.getString(R.string.label_title_content_null), ShadowToast.getTextOfLatestToast());
        ((EditText) write.findViewById(R.id.titleTxt)).setText("补上标题");
        write.findViewById(R.id.top_right_btn).performClick();
        await(write::isFinishing);
        // The post that finally went out belongs to the signed-in account.
        assertEquals(me, store.posts(PLATE).get(0).author);
    }

    @Test
    public void moderatorPinsAndMovesAPostAndSeesTheResults() throws Exception {
        // The post belongs to another account, so the moderator acts on somebody else's post.
        Store.Account author = store.createAccount(null, "pw", "作者", null);
        Store.Post post = store.createPost(author, PLATE, "置顶我", "正文", new ArrayList<>());
        Store.Account me = signIn("版主", 0);
        // The moderator right is stored before online runs, so the privilege push that online
        // waits for already includes this plate.
        store.addModerator(store.plate(PLATE), me);
        AtomicInteger taken = online(me); // the stand-in tells the client its privileges (1009/2)
        await(() -> taken.get() > 0);
        // The client has saved the plate's privilege in its database; ForumActivity needs this to
        // offer the moderator menu.
        assertTrue(DBAdapter.getInstance(app).isPrivilegeOpened("" + PLATE));
        // Waiting for the five plates makes sure the plate list is loaded before the move dialog
        // lists plates.
        ForumMainActivity home = start(ForumMainActivity.class, new Intent()); // keeps the plates
        await(() -> ((GridView) home.findViewById(R.id.graffiti_community_content)).getAdapter().getCount() == 5);

        ForumActivity forum = start(ForumActivity.class, new Intent().putExtra("plateid", PLATE));
        await(() -> forum.adapter.getCount() > 1);
        forum.mListView.performItemClick(null, 1, 1);
        await(() -> forum.isReply && forum.adapter.getCount() == 1);
        forum.mListView.performItemClick(null, 0, 0); // the post: reply, copy, user, moderator
        // Position 3 of the post's menu opens the moderator submenu.
        listDialog().performItemClick(null, 3, 3);
        listDialog().performItemClick(null, 0, 0); // pin
        // This confirm dialog comes from onCreateDialog(id, bundle) through the nested shadow.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        await(() -> app.getString(R.string.operate_success).equals(ShadowToast.getTextOfLatestToast()));
        // The pin is checked in the store, where the post's status string now contains "1".
        assertTrue(post.status.contains("1"));

        forum.mListView.performItemClick(null, 0, 0);
        listDialog().performItemClick(null, 3, 3);
        listDialog().performItemClick(null, 4, 4); // move
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        // Confirming the move opens another ListDialog, this one listing the plates to move the
        // post to.
        android.widget.ListView plates = listDialog();
        int to = 0;
        while (((SectionBean) plates.getAdapter().getItem(to)).getId() != 20001) to++;
        plates.performItemClick(null, to, to);
        await(() -> post.forumid == 20001);
        // The earlier operate_success toast is still the latest one, so the test waits for the
        // move toast, which names the post.
        await(() -> ShadowToast.getTextOfLatestToast().contains("置顶我"));
        // The move message is formatted with the headline and the name of the target plate.
        assertEquals(app.getString(R.string.remove_label, "置顶我", "官方活动"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void moderatorGivesPointsAndTheRewardIsListed() throws Exception {
        Store.Account painter = store.createAccount(null, "pw", "画手", null);
        // The painter's starting points, whatever createAccount gives, so the check below only
        // adds the reward.
        int points = painter.points;
        // Fifty points at the start; after giving 20, the store holds 30 for the moderator.
        Store.Account me = signIn("赏金版主", 50);
        online(me);
        store.addModerator(store.plate(PLATE), me);
        // RewardActivity reads the plate under "plateId", with a capital I, unlike the "plateid"
        // the forum screens use.
        Intent intent = new Intent().putExtra("jid", painter.jid).putExtra("plateId", PLATE); // as ForumActivity opens it

        RewardActivity reward = start(RewardActivity.class, intent);
        // Waiting for the credit field shows the screen has finished loading before the form is
        // filled in.
        await(() -> "200".equals(text(reward, R.id.credit)));
        ((EditText) reward.findViewById(R.id.coinEdit)).setText("20");
        ((EditText) reward.findViewById(R.id.rewardReason)).setText("画得好");
        reward.findViewById(R.id.confirm_button).performClick();
        await(reward::isFinishing);
        assertEquals(app.getString(R.string.operate_success), ShadowToast.getTextOfLatestToast());
        assertEquals(points + 20, painter.points);
        assertEquals(30, me.points);

        RewardActivity history = start(RewardActivity.class, intent);
        // The credit shown falls by the 20 given, from 200 to 180.
        await(() -> "180".equals(text(history, R.id.credit)));
        android.widget.ListView list = history.findViewById(R.id.coinsList);
        // A fresh row view for the first reward shows who gave it and how much.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("赏金版主", ((TextView) row.findViewById(R.id.nickname)).getText().toString());
        assertEquals("20", ((TextView) row.findViewById(R.id.coins)).getText().toString());
    }

    @Test
    public void systemNoticeArrivesInTheMessageCentreWithItsBadge() throws Exception {
        Store.Account me = signIn("读者", 0);
        online(me);
        MessageList messages = start(MessageList.class, new Intent());
        // Sent only once the message list is up, so the badge is updated while that screen is
        // showing.
        XmppServer.instance().systemNotice(me.name, "画吧周末活动开始啦");

        TextView badge = messages.findViewById(R.id.system_msg_num);
        await(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("1", badge.getText().toString());
        // The right-hand button turns the pager to page 2; idling the main looper runs the page
        // change and the badge reset it posts.
        messages.findViewById(R.id.rightbut).performClick(); // the system page
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, badge.getVisibility());
        // Opening the page also clears the static unread count.
        assertEquals(0, PGUtil.systemNum);
        android.support.v4.view.ViewPager pages = messages.findViewById(R.id.message_view_pager);
        assertEquals(2, pages.getCurrentItem());
        // listWith finds the pager's list by its adapter type, and the notice is read from
        // position 1.
        android.widget.ListView notices = listWith(pages, SystemMesAdapter.class);
        assertEquals("画吧周末活动开始啦", ((Feedback) notices.getAdapter().getItem(1)).getContent());
    }

    @Test
    public void forumReplyIsBadgedListedAndAnsweredInTheMessageCentre() throws Exception {
        Store.Account me = signIn("楼主", 0);
        Store.Account other = store.createAccount(null, "pw", "路人", null);
        Store.Post post = store.createPost(me, PLATE, "求点评", "我的新画", new ArrayList<>());
        online(me);
        MessageList messages = start(MessageList.class, new Intent());
        // what the server pushes to a post's author when somebody replies (1009/8)
        XmppServer.instance().push(me.name, new JSONObject().put("btype", 1009).put("subtype", 8).put("reqid", post.id)
                .put("ctext", "画得真好").put("vsjid", other.jid).put("nickname", other.nickname)
                .put("comtime", Store.now()).put("headline", post.headline));

        TextView badge = messages.findViewById(R.id.forum_msg_num);
        await(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("1", badge.getText().toString());
        messages.findViewById(R.id.forumbut).performClick();
        // Idling runs the page switch, after which the badge hides and the forum reply count is
        // reset.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, badge.getVisibility());
        assertEquals(0, PGUtil.forumReplyNum);
        android.support.v4.view.ViewPager pages = messages.findViewById(R.id.message_view_pager);
        android.widget.ListView list = listWith(pages, ForumReplyAdapter.class);
        assertEquals("画得真好", ((LabelReplyBean) list.getAdapter().getItem(1)).getReplyCText());

        // Clicking the reply at position 1 opens the answer dialog.
        list.performItemClick(null, 1, 0); // answer it
        Dialog answer = ShadowDialog.getLatestDialog();
        ((EditText) answer.findViewById(R.id.comment_content_edit)).setText("谢谢 <画> & 鼓励");
        answer.findViewById(R.id.comment_confirm_button).performClick();
        await(() -> post.replies.size() == 1);
        // The answer is addressed to the user who wrote the reply.
        assertEquals(other.jid, post.replies.get(0).tojid);
        // The check allows text before the typed words, but those words must end the stored reply
        // unchanged.
        assertTrue(post.replies.get(0).ctext.endsWith("谢谢 <画> & 鼓励"));
    }

    @Test
    public void commentOnMyNoteIsPushedAndListedInTheMessageCentre() throws Exception {
        Store.Account me = signIn("画家", 10);
        Store.Account other = store.createAccount(null, "pw", "观众", null);
        Store.Note note = store.createNote(me, new JSONObject().put("headline", "晚霞").put("notetype", 3), "600000|10|10");
        online(me);
        MessageList messages = start(MessageList.class, new Intent());
        // another user comments as the comment screen does; the stand-in pushes 1009/4 to the author
        HttpManager.getInstance().actionNote(new android.os.Handler(Looper.getMainLooper()), other.name, note.id, 3,
                "颜色真美", other.nickname, "", me.jid, 3);

        TextView badge = messages.findViewById(R.id.comment_msg_num);
        await(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("1", badge.getText().toString());
        // The middle button turns to the comments page; idling lets the switch run before the list
        // is searched.
        messages.findViewById(R.id.midbut).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.support.v4.view.ViewPager pages = messages.findViewById(R.id.message_view_pager);
        android.widget.ListView list = listWith(pages, CommentMesAdapter.class);
        assertEquals("颜色真美", ((Comment) list.getAdapter().getItem(1)).getCommentContent());
    }

    // ------------------------------------------------------------------ helpers

    private Store.Account signIn(String nickname, int points) {
        // Each call makes a new account, so a test never sees the points or posts of another
        // test's user.
        Store.Account a = store.createAccount(null, "pw", nickname, null);
        a.points = points;
        // The points go into both the store and the settings, so the client's own points check and
        // the server agree; commit writes them at once, before the next screen reads them.
        HuabaApplication.mSettings.edit().putString(HuabaApplication.ACCOUNT_USERNAME_KEY, a.name)
                .putString(HuabaApplication.ACCOUNT_PASSWORD_KEY, "pw").putString("user_nickname", nickname)
                .putInt(HuabaApplication.MY_POINTS, points).commit();
        return a;
    }

    /**
     * The chat service, bound by the screens, logged in and online as the main screen leaves it;
     * the count of busiflow pushes it has taken since (ChatUsers.busiflowTaken).
     */
    private AtomicInteger online(Store.Account a) throws Exception {
        // Starts the XMPP server on the shared store for this test.
        XmppServer.start(store);
        service = Robolectric.buildService(HuaLiaoService.class).create();
        // Any screen that binds HuaLiaoService receives this service's binder, so the screens and
        // the test share one connection.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.ali.painting", "com.ali.painting.HuaLiaoService"), service.get().onBind(null));
        IXmppFacade facade = IXmppFacade.Stub.asInterface(service.get().onBind(null));
        assertTrue(facade.login());
        // The counter is taken before reqOnline, so it counts the pushes that come with going
        // online, the privilege push included.
        AtomicInteger taken = ChatUsers.busiflowTaken(service.get());
        facade.getGameAdapter().reqOnline();
        // Returns only once the store marks the account online, so later pushes have a connected
        // client to reach.
        await(() -> a.online);
        return taken;
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // setClass lets callers pass an intent with only extras; setup runs create, start and
        // resume before the activity is returned.
        ActivityController<T> c = Robolectric.buildActivity(type, intent.setClass(app, type)).setup();
        started.add(c);
        return c.get();
    }

    /** The list among the views under root whose adapter is of the given type. */
    private static android.widget.ListView listWith(View root, Class<?> type) {
        if (root instanceof android.widget.ListView) {
            android.widget.ListAdapter a = ((android.widget.ListView) root).getAdapter();
            // A list with headers or footers wraps its adapter, so the adapter inside is checked
            // instead.
            if (a instanceof android.widget.HeaderViewListAdapter) a = ((android.widget.HeaderViewListAdapter) a).getWrappedAdapter();
            if (type.isInstance(a)) return (android.widget.ListView) root;
        }
        // Children are searched depth first and the first match wins; null comes back if no list
        // has such an adapter.
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                android.widget.ListView l = listWith(g.getChildAt(i), type);
                if (l != null) return l;
            }
        }
        return null;
    }

    private static android.widget.ListView listDialog() {
        // The latest dialog must be a ListDialog; any other dialog fails the cast.
        return ((ListDialog) ShadowDialog.getLatestDialog()).list;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static File picture() throws Exception {
        // A real 40 by 30 JPEG at quality 90, so the upload has image data to send.
        File f = File.createTempFile("forum", ".jpg");
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    /** Pulls the list down past the threshold and lets go. */
    private static void pullDown(View header) {
        // All four events share one start time; the finger moves from y 10 to 400, 390 pixels in
        // all, before it lifts.
        long t = SystemClock.uptimeMillis();
        header.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        header.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 60, 0));
        header.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 400, 0));
        header.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 400, 0));
    }
}
