/*
 * Runs the account screens (registration, e-mail login, guest upgrade, avatar upload) and
 * ReqUtil's silent register-or-login under Robolectric against the local backend. Forms are filled
 * through type() and buttons are pressed as a user would. Outcomes are checked in the backend
 * Store, in the HuabaApplication.mSettings preferences, and in the activity started or toast
 * shown. Background HTTP work is waited for with Standins.await, which idles the main looper until
 * a condition holds.
 */
package com.ali.painting.ui;

import static com.ali.painting.Standins.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.ali.painting.HuabaApplication;
import com.ali.painting.R;
import com.ali.painting.Standins;
import com.ali.painting.http.HttpManager;
import com.ali.painting.mode.BitmapCache;
import com.ali.painting.utils.PGUtil;
import com.ali.painting.utils.ReqUtil;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.BackendServer;
import standin.Store;

/** The account jobs through their screens, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @BeforeClass
    public static void startStandin() throws Exception {
        Standins.startBackend();
    }

    @AfterClass
    public static void stopStandin() {
        Standins.stopAll();
    }

    /** Types into row i of a screen's EditListAdapter list. */
    static void type(Activity a, int i, String text) {
        // getChildAt counts only rows currently laid out, so i must be a visible row; a row
        // scrolled out of view cannot be typed into this way.
        ListView list = (ListView) a.findViewById(R.id.edit_content);
        ((EditText) list.getChildAt(i).findViewById(R.id.input_content)).setText(text);
    }

    static String pref(String key) {
        // A missing key reads as the empty string.
        return HuabaApplication.mSettings.getString(key, "");
    }

    private static LoginAccountActivity login(String email, String pwd) {
        LoginAccountActivity a = Robolectric.buildActivity(LoginAccountActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // its prefill (message 2) runs first
        // Row 0 takes the e-mail and row 1 the password.
        type(a, 0, email);
        type(a, 1, pwd);
        a.findViewById(R.id.login_btn).performClick();
        return a;
    }

    @Test
    public void registerThenLogInByEmail() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a storage card
        Intent i = new Intent(RuntimeEnvironment.getApplication(), RegisterFindPwdActivity.class)
                .putExtra("register_findpwd", 0).putExtra("register_come", 0);
        RegisterFindPwdActivity reg = Robolectric.buildActivity(RegisterFindPwdActivity.class, i).setup().get();
        // Idling lets the list lay out its rows before type() looks them up.
        shadowOf(Looper.getMainLooper()).idle();
        type(reg, 0, "mei@mail.example");
        type(reg, 1, "secret1");
        type(reg, 2, "secret1");
        type(reg, 3, "小梅");
        reg.findViewById(R.id.operate_btn).performClick();
        // operate_btn opens a confirmation dialog, and only its confirm button sends the
        // registration.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        await(() -> shadowOf(reg).getNextStartedActivity() != null);
        Store.Account acct = BackendServer.store().accountByEmail("mei@mail.example");
        assertEquals("小梅", acct.nickname);
        assertEquals("mei@mail.example", pref("account_email"));
        // After registration the stored username needs cutJid to match the account name. After
        // e-mail login, further down, it equals the name directly.
        assertEquals(acct.name, PGUtil.cutJid(pref("account_username")));

        HuabaApplication.mSettings.edit().clear().commit(); // as after signing out
        LoginAccountActivity a = login("mei@mail.example", "secret1");
        // peek leaves the intent queued so the next line can still take it with
        // getNextStartedActivity.
        await(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals("com.ali.painting.ui.HuabaLogin", shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals(acct.name, pref("account_username"));
        assertEquals("secret1", pref("account_password"));
        assertEquals("mei@mail.example", pref("account_email"));
        assertFalse(new File(Environment.getExternalStorageDirectory(), ".bar").exists()); // no password on the card
    }

    @Test
    @Config(qualifiers = "h240dp")
    public void registeringReadsEveryRowWhenTheScreenShowsOnlySome() throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), RegisterFindPwdActivity.class)
                .putExtra("register_findpwd", 0).putExtra("register_come", 0);
        RegisterFindPwdActivity reg = Robolectric.buildActivity(RegisterFindPwdActivity.class, i).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = reg.findViewById(R.id.edit_content);
        // This checks the premise: on a 240dp-high screen not every form row is laid out.
        assertTrue(list.getChildCount() < 5);
        type(reg, 0, "lan@mail.example");
        type(reg, 1, "secret3");
        type(reg, 2, "secret3");
        list.setSelection(2); // the e-mail row scrolls out of sight
        shadowOf(Looper.getMainLooper()).idle();
        // Registration still succeeds, so the e-mail is read even though its row is no longer on
        // screen.
        reg.findViewById(R.id.operate_btn).performClick();
        View confirm = ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button);
        confirm.performClick();
        await(() -> shadowOf(reg).getNextStartedActivity() != null);
        assertNotNull(BackendServer.store().accountByEmail("lan@mail.example"));
    }

    @Test
    public void wrongPasswordIsRefusedWithTheCodesMessage() throws Exception {
        // The account is created directly with an e-mail and the correct password, so only the
        // password is wrong at login.
        BackendServer.store().createAccount("lin@mail.example", "right1", "林", "dev-lin");
        LoginAccountActivity a = login("lin@mail.example", "wrong1");
        String refused = a.getString(R.string.email_already_register);
        // The refusal is recognised by the toast text from R.string.email_already_register.
        await(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(a).getNextStartedActivity());
        // A refused login writes no username.
        assertEquals("", pref("account_username"));
    }

    @Test
    public void silentAutoRegisterThenLogsInWithTheStoredAccount() throws Exception {
        // isLogin is static and may be left true by an earlier test, so it is reset before the
        // check further down.
        PGUtil.isLogin = false;
        List<Integer> got = new ArrayList<>();
        Handler h = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) { got.add(msg.what); }
        };
        ReqUtil.autoRegisterOrLogin(RuntimeEnvironment.getApplication(), h);
        // AUTO_LOGIN arrives after AUTO_REGISTER in the chain, so waiting for it covers both.
        await(() -> got.contains(HttpManager.AUTO_LOGIN));
        assertTrue(got.contains(HttpManager.AUTO_REGISTER));
        Store.Account acct = BackendServer.store().account(pref("account_username"));
        assertNotNull(acct);
        assertEquals(acct.password, pref("account_password"));
        assertTrue(PGUtil.isLogin);

        // with an account stored, it only logs in
        got.clear();
        // An unchanged account count after the second run shows no new account was made.
        int accounts = BackendServer.store().accounts().size();
        ReqUtil.autoRegisterOrLogin(RuntimeEnvironment.getApplication(), h);
        await(() -> got.contains(HttpManager.AUTO_LOGIN));
        assertEquals(accounts, BackendServer.store().accounts().size());
        assertTrue(!got.contains(HttpManager.AUTO_REGISTER));
    }

    @Test
    public void guestAccountIsUpgradedByRegistering() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // keeps the server uuid
        List<Integer> got = new ArrayList<>();
        ReqUtil.autoRegisterOrLogin(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) { got.add(msg.what); }
        });
        await(() -> got.contains(HttpManager.AUTO_LOGIN));
        // Keeps the store's live Account object, so changes the upgrade makes show up on it later.
        Store.Account guest = BackendServer.store().account(pref("account_username"));

        AccountManagerActivity m = Robolectric.buildActivity(AccountManagerActivity.class).setup().get();
        // For a guest account the manager shows the register button.
        assertEquals(View.VISIBLE, m.findViewById(R.id.account_manager_register_btn).getVisibility());
        m.findViewById(R.id.account_manager_register_btn).performClick();
        RegisterFindPwdActivity reg = Robolectric.buildActivity(RegisterFindPwdActivity.class,
                shadowOf(m).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        type(reg, 0, "guest@mail.example");
        type(reg, 1, "secret2");
        type(reg, 2, "secret2");
        reg.findViewById(R.id.operate_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        await(() -> shadowOf(reg).getNextStartedActivity() != null);
        assertEquals("guest@mail.example", guest.email); // the same account, now with an e-mail
        assertEquals("secret2", guest.password);
        assertEquals(guest.name, PGUtil.cutJid(pref("account_username")));
    }

    /** Stores the account as a logged-in user has it. */
    static Store.Account signedIn(String nick) {
        // The username is stored as the plain account name, with no jid form.
        Store.Account a = BackendServer.store().createAccount(null, null, nick, "dev-" + nick);
        HuabaApplication.mSettings.edit().putString("account_username", a.name)
                .putString("account_password", a.password).commit();
        return a;
    }

    @Test
    public void avatarDrawnIsUploadedAndItsUrlSaved() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a storage card
        Store.Account me = signedIn("阿画");
        CustomAvatar a = Robolectric.buildActivity(CustomAvatar.class).setup().get();
        // Moves the main looper clock on 600 ms so work posted with a delay up to that runs before
        // touching.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        View canvas = ((ViewGroup) a.findViewById(R.id.avatarview)).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        // Down, move and up 50 ms apart draw one stroke from (100,100) to (200,180) on the avatar
        // view's first child.
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 200, 180, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 200, 180, 0));

        a.findViewById(R.id.note_mood_tab).performClick(); // more: delete, commit, save, share
        ListView more = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.other_func_listview);
        // Clicks index 1, the second entry of the more list.
        shadowOf(more).performItemClick(1);
        // The screen finishes once the upload is done, so isFinishing marks completion.
        await(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(me.face.startsWith("http://uploads.example/"));
        File server = new File(BitmapCache.getInstance().getSdPath() + "/huaba/user/" + me.name + "/server.har");
        // Stripping the URL prefix leaves the key the store filed the upload under. The file kept
        // locally must hold the same bytes.
        byte[] uploaded = BackendServer.store().upload(me.face.substring("http://uploads.example/".length())).data;
        assertTrue(java.util.Arrays.equals(Files.readAllBytes(server.toPath()), uploaded));
    }
}
