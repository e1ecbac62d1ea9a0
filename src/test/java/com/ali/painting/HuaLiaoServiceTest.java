/*
 * Runs HuaLiaoService under Robolectric against the chat server and account Store that
 * Standins.startChat starts once for the class. Each test creates fresh accounts and writes the
 * credentials to default preferences through signIn. It then starts a service and logs in through
 * its IXmppFacade binder. Replies arrive on other threads, so results are polled with await rather
 * than read at once. Every service controller is recorded and destroyed after each test.
 */
package com.ali.painting;

import static com.ali.painting.Standins.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.RemoteException;
import android.preference.PreferenceManager;

import com.ali.painting.db.DBAdapter;
import com.ali.painting.mode.ChatList;
import com.ali.painting.mode.myFriend;
import com.ali.painting.model.Feedback;
import com.ali.painting.service.Contact;
import com.ali.painting.service.Message;
import com.ali.painting.service.aidl.IChat;
import com.ali.painting.service.aidl.IChatManagerListener;
import com.ali.painting.service.aidl.IMessageListener;
import com.ali.painting.service.aidl.IXmppFacade;
import com.ali.painting.service.myservice.BFProviderFactory;
import com.ali.painting.service.myservice.GameListener;
import com.ali.painting.service.myservice.GameResponse;
import com.ali.painting.service.myservice.JsonContentMgr;
import com.ali.painting.utils.PGUtil;
import com.ali.painting.ui.SystemHelp;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import org.jivesoftware.smack.packet.Packet;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.Store;
import standin.XmppServer;

/**
 * The XMPP service against the stand-in server: log-in as the screens do it, chat, busiflow, pushes.
 */
@RunWith(RobolectricTestRunner.class)
public class HuaLiaoServiceTest {

    private static Store store;
    /**
     * Controllers started by the current test. stopServices destroys each one, so no connection
     * outlives its test.
     */
    private final List<ServiceController<HuaLiaoService>> services = new CopyOnWriteArrayList<>();

    @BeforeClass
    public static void startServers() throws Exception {
        store = Standins.startChat();
    }

    @AfterClass
    public static void stopServers() {
        Standins.stopAll();
    }

    @After
    public void stopServices() {
        for (ServiceController<HuaLiaoService> s : services) s.destroy();
    }

    static final ComponentName SERVICE = new ComponentName("com.ali.painting", "com.ali.painting.HuaLiaoService");

    @Test
    public void screenLogsInOnReconnectGoesOnlineAndGetsWaitingSystemNotice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Store.Account a = store.createAccount(null, "pw-a", "Ann", null);
        XmppServer.instance().systemNotice(a.name, "欢迎来到画吧");
        // PGUtil.systemNum is a static counter shared across tests. The check therefore compares
        // against its value before the run.
        int systemNum = PGUtil.systemNum;
        PGUtil.isFirstReqOnline = true;
        signIn(a.name, "pw-a");
        // Registers the started service's binder for SERVICE, so the activity's bindService
        // connects to this service.
        shadowOf(app).setComponentNameAndServiceForBindService(SERVICE, startService().onBind(null));
        Robolectric.buildActivity(SystemHelp.class).setup();
        // Runs the queued main-looper tasks so binding and the activity start finish before the
        // broadcast is sent.
        idle();

        // a network change reaches the service's receiver; the screen's MyTask logs in and goes online
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(() -> a.online);
        await(() -> shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "chang.system.action".equals(i.getAction())));
        assertEquals(app.getString(R.string.network_success), ShadowToast.getTextOfLatestToast());
        // Exactly one more notice is counted: the one queued before log-in.
        assertEquals(systemNum + 1, PGUtil.systemNum);
        // Reads the stored notices. The notice queued before log-in must be the first entry.
        List<Feedback> notices = DBAdapter.getInstance(app).getFeedbackList("" + Long.MAX_VALUE, 10);
        assertEquals("欢迎来到画吧", notices.get(0).getContent());
    }

    @Test
    public void twoAccountsChatAndSeeEachOthersPresence() throws Exception {
        Store.Account a = store.createAccount(null, "pw-a", "Ann", null);
        Store.Account b = store.createAccount(null, "pw-b", "Bob", null);
        // The accounts are made friends before either logs in, so each roster lists the other.
        store.addFriend(a, b);
        IXmppFacade ann = loggedIn(a.name, "pw-a");
        IXmppFacade bob = loggedIn(b.name, "pw-b");
        ann.changeStatus(500, "Ann#*#**#*#hi");
        // Ann's log-in presence may reach Bob first: wait for the one with her text
        await(() -> status(bob, a.jid) == 500 && "Ann#*#**#*#hi".equals(msgState(bob, a.jid)));

        List<String> bobGot = new CopyOnWriteArrayList<>();
        // A one-element array lets the anonymous listener hand the chat it receives back to the
        // test.
        IChat[] bobChat = new IChat[1];
        bob.getChatManager().addChatCreationListener(new IChatManagerListener.Stub() {
            public void chatCreated(IChat chat, boolean locally) throws RemoteException {
                bobChat[0] = chat;
                chat.addMessageListener(collector(bobGot));
            }
        });
        List<String> annGot = new CopyOnWriteArrayList<>();
        IChat annChat = ann.getChatManager().createChat(ann.getRoster().getContact(b.jid), collector(annGot));
        // Ann's chat is open, unlike Bob's. The assertions below contrast where each side's
        // messages end up.
        annChat.setOpen(true);
        Message strokes = new Message(b.jid, Message.MSG_TYPE_CHAT);
        strokes.setBody("100000|3|4|5");
        annChat.sendMessage(strokes);

        await(() -> bobGot.contains("100000|3|4|5"));
        assertEquals(a.jid, bobChat[0].getParticipant().getJID());
        // Bob's chat is not open: the message waits in it, and the recent-chat bar is told.
        assertEquals("100000|3|4|5", bobChat[0].getMessages().get(0).getBody());
        // ChatList is a process-wide singleton. The entry for Ann's jid must be flagged as having
        // a new message.
        myFriend sender = ChatList.getInstance().getListMap().stream()
                .filter(f -> a.jid.equals(f.getJid())).findFirst().get();
        assertTrue(sender.isNewMsg());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "chang.chat.action".equals(i.getAction())));

        Message reply = new Message(a.jid, Message.MSG_TYPE_CHAT);
        reply.setBody("800000|1|5");
        bobChat[0].sendMessage(reply);
        await(() -> annGot.contains("800000|1|5"));
        // Ann's open chat passes the reply to her listener and keeps nothing in its message list.
        assertTrue(annChat.getMessages().isEmpty());
    }

    @Test
    public void friendRequestIsPushedAndItsAcceptReplyReachesTheGameListener() throws Exception {
        Store.Account a = store.createAccount(null, "pw-a", "Ann", null);
        Store.Account b = store.createAccount(null, "pw-b", "Bob", null);
        IXmppFacade bob = loggedIn(b.name, "pw-b");
        IXmppFacade ann = loggedIn(a.name, "pw-a");
        List<GameResponse> replies = new CopyOnWriteArrayList<>();
        GameListener listener = replies::add;
        // Registered before the request is sent, so the accept reply cannot arrive unheard. The
        // finally block unregisters it, so later tests never fill this list.
        BFProviderFactory.createBFProvider().registerCallback(listener);
        try {
            ann.getGameAdapter().reqForAddFriend(b.jid, "Ann", "一起画画吧");
            // Bob's service stores the request and opens the screen to answer it.
            Application app = RuntimeEnvironment.getApplication();
            Intent[] opened = new Intent[1];
            // The assignment inside the lambda keeps the intent. getNextStartedActivity consumes
            // each one, so polling without keeping it would lose it.
            await(() -> (opened[0] = shadowOf(app).getNextStartedActivity()) != null);
            assertEquals("com.ali.painting.ui.AddFriendReqActivity", opened[0].getComponent().getClassName());
            Feedback request = (Feedback) opened[0].getSerializableExtra("feedkey");
            assertEquals(a.jid, request.getJid());
            assertEquals("一起画画吧", request.getContent());

            bob.getGameAdapter().reqConfirmAdd(a.jid, "Ann", 1);
            // Waits for the invitation event with subtype 5 that Bob's acceptance produces on
            // Ann's side.
            await(() -> replies.stream().anyMatch(r -> r.event == JsonContentMgr.BUSI_TYPE_INVITATION && r.jsonContent.optInt("subtype") == 5));
            // Takes the first invitation event received; its resultcode must echo the 1 Bob sent.
            GameResponse confirm = replies.stream().filter(r -> r.event == JsonContentMgr.BUSI_TYPE_INVITATION).findFirst().get();
            assertEquals(1, confirm.jsonContent.getInt("resultcode"));
            assertTrue(store.areFriends(a, b));
            // Both rosters must come to list the other. contact() is true once status is not -1.
            await(() -> contact(ann, b.jid) && contact(bob, a.jid));
        } finally {
            BFProviderFactory.createBFProvider().unRegisterCallback(listener);
        }
    }

    @Test
    public void wrongPasswordDoesNotLogIn() throws Exception {
        Store.Account a = store.createAccount(null, "right", "Ann", null);
        signIn(a.name, "wrong");
        // Binds without an activity, so login() works only from the credentials signIn stored.
        IXmppFacade facade = IXmppFacade.Stub.asInterface(startService().onBind(null));
        assertFalse(facade.login());
        // A failed log-in leaves no roster to read.
        assertEquals(null, facade.getRoster());
        // The same facade succeeds after the stored password changes, because login reads the
        // preferences on each call.
        signIn(a.name, "right");
        assertTrue(facade.login());
    }

    /**
     * Smack 3.2.1's packet writer can miss the wake-up of its shutdown and never end the stream;
     * here it waits on a queue that is no longer its own, and the connection still closes.
     */
    @Test
    public void disconnectEndsWhenTheWriterMissesItsShutdown() throws Exception {
        Store.Account a = store.createAccount(null, "pw-a", "Ann", null);
        signIn(a.name, "pw-a");
        HuaLiaoService service = startService();
        assertTrue(service.mConnection.login());
        // Reflection reaches through the adapter's mAdaptee connection to its packetWriter and
        // that writer's thread.
        Object writer = ReflectionHelpers.getField(ReflectionHelpers.getField(service.mConnection, "mAdaptee"), "packetWriter");
        Thread writing = ReflectionHelpers.getField(writer, "writerThread");
        // The queue may be replaced only once the writer thread is parked on the old one.
        await(() -> writing.getState() == Thread.State.WAITING);
        ReflectionHelpers.setField(writer, "queue", new LinkedBlockingQueue<Packet>());
        Thread stop = new Thread(service.mConnection::disconnect);
        stop.start();
        // Disconnect runs on its own thread with a ten-second join. A hang then fails the
        // assertion instead of blocking the whole run.
        stop.join(10000);
        assertFalse(stop.isAlive());
    }

    // ------------------------------------------------------------------ helpers

    private HuaLiaoService startService() {
        // create() runs only onCreate; callers bind through onBind(null). Recording the controller
        // lets stopServices destroy it.
        ServiceController<HuaLiaoService> controller = Robolectric.buildService(HuaLiaoService.class).create();
        services.add(controller);
        return controller.get();
    }

    private IXmppFacade loggedIn(String name, String password) throws RemoteException {
        signIn(name, password);
        IXmppFacade facade = IXmppFacade.Stub.asInterface(startService().onBind(null));
        assertTrue(facade.login());
        return facade;
    }

    private static void signIn(String name, String password) {
        // commit writes synchronously, so the service started next already sees these values.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("account_username", name).putString("account_password", password).commit();
    }

    private static String msgState(IXmppFacade facade, String jid) {
        try {
            // A RemoteException gives null, which never equals the expected text, so await keeps
            // polling.
            return facade.getRoster().getContact(jid).getMsgState();
        } catch (RemoteException e) {
            return null;
        }
    }

    private static int status(IXmppFacade facade, String jid) {
        try {
            Contact c = facade.getRoster().getContact(jid);
            // Returns -1 for a contact missing from the roster or for a failed call. contact()
            // relies on this value.
            return c == null ? -1 : c.getStatus();
        } catch (RemoteException e) {
            return -1;
        }
    }

    private static boolean contact(IXmppFacade facade, String jid) {
        return status(facade, jid) != -1;
    }

    /**
     * Appends each message body in arrival order. The list is copy-on-write because listener calls
     * and the test's polling can run on different threads.
     */
    private static IMessageListener collector(List<String> bodies) {
        return new IMessageListener.Stub() {
            public void processMessage(IChat chat, Message msg) {
                bodies.add(msg.getBody());
            }

            public void stateChanged(IChat chat) {
            }

            public void otrStateChanged(String otrState) {
            }
        };
    }

    private static void idle() {
        // Runs every task queued on the paused main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
