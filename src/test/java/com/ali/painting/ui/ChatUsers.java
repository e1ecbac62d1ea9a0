package com.ali.painting.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Environment;

import com.ali.painting.HuaLiaoService;
import com.ali.painting.HuabaApplication;
import com.ali.painting.service.Contact;
import com.ali.painting.service.myservice.BusiFlowIQ;
import com.ali.painting.utils.PGUtil;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import standin.BackendServer;
import standin.Store;

/**
 * Users of the friends screens in one test, on the stand-ins of Standins.startChat(): one
 * HuaLiaoService logged in per account (the app's own service and connection), and the service
 * the next screen that binds gets.
 */
final class ChatUsers {

    static final String PASSWORD = "secret";

    private ChatUsers() {
    }

    /** Storage mounted, and the running task topped by the given screen (ChatFragment asks). */
    static void device(Class<?> top) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), top);
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setTasks(Collections.singletonList(task));
        PGUtil.isFirstReqOnline = true;
    }

    static Store.Account account(String nickname) {
        return BackendServer.store().createAccount(null, PASSWORD, nickname, null);
    }

    static String jid(Store.Account a) {
        return Store.fullJid(a.name);
    }

    static Contact contact(Store.Account a) {
        return new Contact(jid(a));
    }

    /** The account becomes the app's user (preferences). */
    static void use(Store.Account a) {
        HuabaApplication.mSettings.edit().putString(HuabaApplication.ACCOUNT_USERNAME_KEY, a.name)
                .putString(HuabaApplication.ACCOUNT_PASSWORD_KEY, PASSWORD).commit();
    }

    /** A service of its own logged in as the account, which stays the app's user. */
    static HuaLiaoService login(Store.Account a) {
        use(a);
        HuaLiaoService service = Robolectric.buildService(HuaLiaoService.class).create().get();
        assertTrue(service.mConnection.login());
        return service;
    }

    /** The next screen that binds HuaLiaoService gets this one. */
    static void bind(HuaLiaoService service) {
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.ali.painting", "com.ali.painting.HuaLiaoService"), service.onBind(null));
    }

    /**
     * Counts the busiflow packets the service's connection takes from now on. Smack hands a packet
     * on only after BusiFlowProvider has parsed it, and the parse stores what it carries (such as a
     * privilege, 1009/2), so the database can be read then without racing the parse.
     */
    static AtomicInteger busiflowTaken(HuaLiaoService service) {
        AtomicInteger taken = new AtomicInteger();
        XMPPConnection connection = ReflectionHelpers.getField(service.mConnection, "mAdaptee");
        connection.addPacketListener(p -> taken.incrementAndGet(), new PacketTypeFilter(BusiFlowIQ.class));
        return taken;
    }

    /** Whether the service's roster shows the account online. */
    static boolean online(HuaLiaoService service, Store.Account a) {
        Contact c = service.mConnection.getRoster().getContact(jid(a));
        return c != null && c.getStatus() == 500;
    }
}
