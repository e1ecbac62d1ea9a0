/*
 * Tests the friend screens over the XMPP server, with each user logged in through ChatUsers.login
 * on a HuaLiaoService of their own. Before each test the device is set up for DrawPad, the shared
 * ChatList map is emptied and PGUtil.isMsgClicked is reset. After each test every started activity
 * and every service made through in is torn down. Screens open through start, which binds the
 * chosen user's service before building the activity and then idles the main looper, so each
 * screen talks to that user's connection. Results are checked both on the rows and in the Store.
 */
package com.ali.painting.ui;

import static com.ali.painting.Standins.await;
import static com.ali.painting.ui.ChatUsers.account;
import static com.ali.painting.ui.ChatUsers.bind;
import static com.ali.painting.ui.ChatUsers.contact;
import static com.ali.painting.ui.ChatUsers.jid;
import static com.ali.painting.ui.ChatUsers.login;
import static com.ali.painting.ui.ChatUsers.online;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ali.painting.HuaLiaoService;
import com.ali.painting.R;
import com.ali.painting.Standins;
import com.ali.painting.mode.ChatList;
import com.ali.painting.service.Contact;
import com.ali.painting.service.Message;
import com.ali.painting.utils.PGUtil;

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

import standin.BackendServer;
import standin.Store;

/**
 * Friends over the XMPP stand-in: the list with presence, deleting, finding and asking a friend
 * (by account or invitation code), accepting, and the recent chats of ChatFragment.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendListTest {

    /**
     * The store behind the backend server, where friendships, friend requests and invitation codes
     * are read and changed.
     */
    private final Store store = BackendServer.store();
    /**
     * Built with each test instance, after the class's servers have started.
     */
    private final Store.Account ann = account("ann"), bob = account("bob");
    private final List<HuaLiaoService> services = new ArrayList<>();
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
    public void device() {
        ChatUsers.device(DrawPad.class);
        // ChatList's map is static, so recent chats left by an earlier test would otherwise appear
        // in the chat popup counted below.
        ChatList.getInstance().getListMap().clear();
        PGUtil.isMsgClicked = false;
    }

    @After
    public void close() {
        for (ActivityController<? extends Activity> c : started) {
            if (!c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
        for (HuaLiaoService s : services) {
            // Services have no controller, so each is destroyed directly.
            s.onDestroy();
        }
    }

    /**
     * Logs the account in and records the service so close can destroy it.
     */
    private HuaLiaoService in(Store.Account a) {
        HuaLiaoService s = login(a);
        services.add(s);
        return s;
    }

    private <T extends Activity> T start(Class<T> type, Intent intent, HuaLiaoService service) {
        // Binding first means the activity's own bind in setup reaches this user's service.
        bind(service);
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        started.add(c);
        // Idling runs the work that setup posted, so callers see a loaded screen.
        shadowOf(Looper.getMainLooper()).idle();
        return c.get();
    }

    private <T extends Activity> T start(Class<T> type, HuaLiaoService service) {
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type), service);
    }

    /**
     * Builds a fresh row view from the adapter to read what the list would show.
     */
    private static View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    @Test
    public void friendsShowOnlineFirstAndOneIsDeleted() throws Exception {
        Store.Account cat = account("cat");
        store.addFriend(ann, bob);
        store.addFriend(ann, cat);
        // Bob logs in before Ann, so Ann's roster already shows him online.
        HuaLiaoService bobService = in(bob);
        HuaLiaoService annService = in(ann);
        await(() -> online(annService, bob));
        FriendList list = start(FriendList.class, annService);
        ListView friends = list.findViewById(R.id.contactlist);
        await(() -> friends.getAdapter().getCount() == 2);
        // One of the two friends is online.
        assertEquals(list.getString(R.string.friend_num_str, 1, 2),
                ((TextView) list.findViewById(R.id.friend_num)).getText().toString());
        View first = row(friends, 0), second = row(friends, 1);
        assertEquals("bob", ((TextView) first.findViewById(R.id.friend_remark)).getText().toString());
        // Bob, who is online, is drawn at level 500; cat, who is offline, at 100, and the online
        // friend comes first.
        assertEquals(500, ((ImageView) first.findViewById(R.id.friend_avatar_status)).getDrawable().getLevel());
        assertEquals("cat", ((TextView) second.findViewById(R.id.friend_remark)).getText().toString());
        assertEquals(100, ((ImageView) second.findViewById(R.id.friend_avatar_status)).getDrawable().getLevel());

        // Clicking a friend opens DrawPad with the friend's jid as the scheme-specific part of its
        // data.
        first.performClick();
        Intent chat = shadowOf(list).getNextStartedActivity();
        assertEquals(DrawPad.class.getName(), chat.getComponent().getClassName());
        assertEquals(jid(bob), chat.getData().getSchemeSpecificPart());

        second.findViewById(R.id.friend_item_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        // The row goes from the adapter at once, before the server has confirmed the deletion.
        assertEquals(1, friends.getAdapter().getCount());
        await(() -> !store.areFriends(ann, cat));
        await(() -> annService.mConnection.getRoster().getContact(jid(cat)) == null);
        bobService.mConnection.changeStatus(500, "hi"); // comes after the roster push
        // Bob's new status reaching his row shows the list refreshed after cat's removal and still
        // holds one friend.
        await(() -> "hi".equals(((Contact) friends.getAdapter().getItem(0)).getMsgState()));
        assertEquals(1, friends.getAdapter().getCount());
        assertEquals(list.getString(R.string.friend_num_str, 1, 1),
                ((TextView) list.findViewById(R.id.friend_num)).getText().toString());
        assertTrue(store.areFriends(ann, bob));
    }

    /** Bob, online before Ann logs in, goes and comes back with his status: his row and the count follow each time. */
    @Test
    public void aFriendGoingAndComingTurnsHisRowOffAndOn() throws Exception {
        store.addFriend(ann, bob);
        HuaLiaoService bobService = in(bob);
        HuaLiaoService annService = in(ann);
        await(() -> online(annService, bob));
        FriendList list = start(FriendList.class, annService);
        ListView friends = list.findViewById(R.id.contactlist);
        TextView num = list.findViewById(R.id.friend_num);
        String off = list.getString(R.string.friend_num_str, 0, 1), on = list.getString(R.string.friend_num_str, 1, 1);
        assertEquals(on, num.getText().toString());
        bobService.mConnection.disconnect();
        // Bob's disconnect reaches Ann as a presence change, which turns the count to 0 of 1 and
        // his row to level 100.
        await(() -> num.getText().toString().equals(off));
        assertEquals(100, ((ImageView) row(friends, 0).findViewById(R.id.friend_avatar_status)).getDrawable().getLevel());
        in(bob).mConnection.changeStatus(500, "hi"); // a second available presence, as HuabaLogin sends
        await(() -> "hi".equals(((Contact) friends.getAdapter().getItem(0)).getMsgState()));
        assertEquals(on, num.getText().toString());
        assertEquals(500, ((ImageView) row(friends, 0).findViewById(R.id.friend_avatar_status)).getDrawable().getLevel());
    }

    /** Ann finds the account by the key and asks it to be her friend through the add button. */
    private FriendGuideActivity ask(HuaLiaoService annService, String key) throws Exception {
        FriendGuideActivity guide = start(FriendGuideActivity.class, annService);
        TextView code = guide.findViewById(R.id.my_invitation_code_text);
        // The screen is ready once Ann's own invitation code is shown.
        await(() -> code.getText().toString().equals(String.valueOf(ann.invcode)));
        ((EditText) guide.findViewById(R.id.my_search_edit)).setText(key);
        guide.findViewById(R.id.my_search_but).performClick();
        ListView found = guide.findViewById(R.id.searchList);
        await(() -> found.getAdapter().getCount() == 1);
        assertEquals("bob", ((TextView) row(found, 0).findViewById(R.id.person_nickname)).getText().toString());
        // The add button opens a dialog for a remark, which the request carries to the other user.
        row(found, 0).findViewById(R.id.add_friend).performClick();
        Dialog remark = ShadowDialog.getLatestDialog();
        ((EditText) remark.findViewById(R.id.nick_edit)).setText("我是ann");
        remark.findViewById(R.id.confirm_button).performClick();
        // The toast appears as soon as the request is confirmed, without waiting for the server.
        assertEquals(guide.getString(R.string.operate_success), ShadowToast.getTextOfLatestToast());
        return guide;
    }

    @Test
    public void anAcceptedRequestMakesBothFriends() throws Exception {
        HuaLiaoService bobService = in(bob);
        HuaLiaoService annService = in(ann);
        ask(annService, bob.name);
        // The request screen is started from the application rather than from a screen, so it is
        // read from the application's shadow, and the test awaits it because it comes over XMPP.
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AddFriendReqActivity.class.getName(), request.getComponent().getClassName());

        // Opened with Bob's service, as the screen on his device.
        AddFriendReqActivity answer = start(AddFriendReqActivity.class, request, bobService);
        assertEquals("ann", ((TextView) answer.findViewById(R.id.req_content1)).getText().toString());
        // The request shows Ann's name, then req_content2 followed by her remark.
        assertEquals(answer.getString(R.string.req_content2) + "我是ann",
                ((TextView) answer.findViewById(R.id.req_content3)).getText().toString());
        answer.findViewById(R.id.req_confirm_button).performClick();
        assertTrue(answer.isFinishing());
        // Accepting makes each of them see the other online.
        await(() -> online(annService, bob) && online(bobService, ann));
        assertTrue(store.areFriends(ann, bob));

        ListView friends = start(FriendList.class, annService).findViewById(R.id.contactlist);
        await(() -> friends.getAdapter().getCount() == 1);
        assertEquals("bob", ((TextView) row(friends, 0).findViewById(R.id.friend_remark)).getText().toString());
    }

    @Test
    public void theInvitationCodeResultIsShown() throws Exception {
        HuaLiaoService bobService = in(bob);
        HuaLiaoService annService = in(ann);
        String done = RuntimeEnvironment.getApplication().getString(R.string.operate_success);
        FriendGuideActivity guide = ask(annService, String.valueOf(bob.invcode));
        // A second toast, replacing operate_success, carries the server's answer to the code.
        await(() -> !done.equals(ShadowToast.getTextOfLatestToast()));
        String accepted = ShadowToast.getTextOfLatestToast();
        await(() -> online(annService, bob) && online(bobService, ann)); // friends at once, no request
        assertTrue(store.areFriends(ann, bob) && store.friendRequestsTo(bob).isEmpty());

        // Clearing the code in the store makes the second try fail on the server.
        bob.invcode = 0; // the code no longer names anybody
        ListView found = guide.findViewById(R.id.searchList);
        // The same search row is used again, without searching anew.
        row(found, 0).findViewById(R.id.add_friend).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        await(() -> !done.equals(ShadowToast.getTextOfLatestToast()));
        // The failed answer must differ from the earlier accepted one.
        assertNotEquals(accepted, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aMessageFromAnotherFriendBlinksAndOpensHisChat() throws Exception {
        Store.Account cat = account("cat");
        store.addFriend(ann, bob);
        store.addFriend(ann, cat);
        HuaLiaoService catService = in(cat);
        HuaLiaoService annService = in(ann);
        // Ann's pad is open on her chat with Bob.
        DrawPad pad = start(DrawPad.class, new Intent(RuntimeEnvironment.getApplication(), DrawPad.class)
                .setData(contact(bob).toUri()), annService);
        Message hello = new Message(jid(ann), Message.MSG_TYPE_CHAT);
        hello.setBody("hello");
        // Cat writes to Ann while Ann is chatting with Bob.
        catService.mConnection.getChatManager().createChat(contact(ann), null).sendMessage(hello);

        View chats = pad.findViewById(R.id.msm);
        // A message from a friend other than the open chat makes the chats button blink with a
        // running animation.
        await(() -> chats.getBackground() instanceof AnimationDrawable
                && ((AnimationDrawable) chats.getBackground()).isRunning());
        chats.performClick();
        // The recent chats open in a popup window, reached through the application's shadow.
        GridView recent = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.talkpersonlist);
        assertEquals(2, recent.getAdapter().getCount()); // bob, whose chat is open, and cat
        View open = recent.getAdapter().getView(0, null, recent);
        assertEquals("bob", ((TextView) open.findViewById(R.id.name)).getText().toString());
        assertEquals(View.GONE, open.findViewById(R.id.msg_image).getVisibility());
        View cell = recent.getAdapter().getView(1, null, recent);
        assertEquals("cat", ((TextView) cell.findViewById(R.id.name)).getText().toString());
        assertEquals(View.VISIBLE, cell.findViewById(R.id.msg_image).getVisibility());
        // Opening the list stops the blinking.
        assertFalse(chats.getBackground() instanceof AnimationDrawable);

        // Clicking cat's cell opens DrawPad with cat's jid.
        recent.performItemClick(cell, 1, 1);
        Intent chat = shadowOf(pad).getNextStartedActivity();
        assertEquals(DrawPad.class.getName(), chat.getComponent().getClassName());
        assertEquals(jid(cat), chat.getData().getSchemeSpecificPart());
    }

    /** Back from bob's page, Ann opens cat's chat on her pad with bob: the pad turns to cat. */
    @Test
    public void aChatOpenedOnThePadAfterASubScreenTurnsItToTheNewFriend() throws Exception {
        Store.Account cat = account("cat");
        store.addFriend(ann, bob);
        store.addFriend(ann, cat);
        HuaLiaoService annService = in(ann);
        DrawPad pad = start(DrawPad.class, new Intent(RuntimeEnvironment.getApplication(), DrawPad.class)
                .setData(contact(bob).toUri()), annService);
        TextView name = pad.findViewById(R.id.mname);
        await(() -> "bob".equals(name.getText().toString()));
        pad.findViewById(R.id.mface).performClick();
        assertEquals(PersonalPageActivity.class.getName(),
                shadowOf(pad).getNextStartedActivity().getComponent().getClassName());
        // The pad's controller is the last one start added.
        ActivityController<? extends Activity> c = started.get(started.size() - 1);
        // Pausing and resuming acts out the return from Bob's personal page.
        c.pause().resume();
        // The new intent reaches the pad that is already running, between a pause and a resume, as
        // Android delivers it.
        c.pause().newIntent(new Intent(RuntimeEnvironment.getApplication(), DrawPad.class)
                .setData(contact(cat).toUri())).resume();
        await(() -> "cat".equals(name.getText().toString()));
    }
}
