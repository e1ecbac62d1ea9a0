/*
 * Drives the profile, another user's page and feedback screens under Robolectric against one
 * backend started for the whole class, then checks both the widgets and the server's Store
 * records. Each test signs in an account under its own name through AccountTest.signedIn, clicks
 * views and the dialogs they open, and then polls with await. It polls rather than asserting at
 * once because the values reach the Store and the screen only after a round trip to the backend.
 */
package com.ali.painting.ui;

import static com.ali.painting.Standins.await;
import static com.ali.painting.ui.AccountTest.signedIn;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.TextView;

import com.ali.painting.HuabaApplication;
import com.ali.painting.R;
import com.ali.painting.Standins;

import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.BackendServer;
import standin.Store;

/** Own profile, another user's page and feedback, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Runs once before any test, so one backend, and so one Store, serves every test in this
     * class.
     */
    @BeforeClass
    public static void startStandin() throws Exception {
        Standins.startBackend();
    }

    @AfterClass
    public static void stopStandin() {
        Standins.stopAll();
    }

    /** The card mounted, so the image cache goes there and not into the working directory. */
    @Before
    public void mountStorage() {
        // Mounted state makes Environment report an external storage directory for the caches to
        // use.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void profileChangedIsReadBackFromTheServer() throws Exception {
        Store.Account me = signedIn("老王");
        AccountSettings a = Robolectric.buildActivity(AccountSettings.class).setup().get();
        a.findViewById(R.id.setting_nickname).performClick();
        // The latest dialog is the one opened by the click just above, so the click must come
        // before this fetch.
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.nick_edit)).setText("王小画");
        edit.findViewById(R.id.confirm_button).performClick();
        // Robolectric only records the started activity here and does not launch it; the server
        // state is checked separately below.
        assertEquals(ChangeInfoActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.setting_sex).performClick();
        Dialog sex = ShadowDialog.getLatestDialog();
        sex.findViewById(R.id.girllayout).performClick();
        sex.findViewById(R.id.confirm_button).performClick();
        // Waits until the account in the Store holds both changes. Picking girllayout is stored as
        // gender 2.
        await(() -> "王小画".equals(me.nickname) && me.gender == 2);

        // Every kept setting but the credentials is wiped, so whatever the second screen shows
        // must come from a fresh read from the server.
        HuabaApplication.mSettings.edit().clear().putString("account_username", me.name)
                .putString("account_password", me.password).commit(); // nothing kept on the device
        AccountSettings again = Robolectric.buildActivity(AccountSettings.class).setup().get();
        TextView nick = (TextView) again.findViewById(R.id.setting_nickname);
        await(() -> "王小画".equals(nick.getText().toString()));
        // This is checked only after the nickname has arrived, so the screen has already been
        // filled from the server.
        assertEquals(again.getString(R.string.girl), ((TextView) again.findViewById(R.id.setting_sex)).getText().toString());
    }

    @Test
    public void levelReadBackReplacesTheOneKeptOnTheDevice() throws Exception {
        Store.Account me = signedIn("升级");
        BackendServer.store().addExp(me, 250); // grade 3 on the server
        // A stale grade 1 with 0 exp is written on the device, so a shown 3 proves that the
        // server's value replaced the local one.
        HuabaApplication.mSettings.edit().putInt(HuabaApplication.MY_GRADE, 1).putInt(HuabaApplication.MY_EXPS, 0).commit();
        AccountSettings a = Robolectric.buildActivity(AccountSettings.class).setup().get();
        TextView level = (TextView) a.findViewById(R.id.lv);
        await(() -> "3".equals(level.getText().toString()));
    }

    @Test
    public void followThenUnfollowAnotherUser() throws Exception {
        Store.Account me = signedIn("粉丝");
        // A second account is made straight in the Store; its page is opened through the jid
        // extra.
        Store.Account her = BackendServer.store().createAccount(null, null, "小红", "dev-her");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PersonalPageActivity.class).putExtra("jid", her.jid);
        PersonalPageActivity a = Robolectric.buildActivity(PersonalPageActivity.class, i).setup().get();
        TextView nick = (TextView) a.findViewById(R.id.person_nickname);
        await(() -> "小红".equals(nick.getText().toString()));
        TextView follow = (TextView) a.findViewById(R.id.add_fans_btn);
        TextView fans = (TextView) a.findViewById(R.id.person_fans);
        follow.performClick();
        // Waits for both sides of the follow: the server-side fan list gains this user, and the
        // count on screen goes from 0 to 1.
        await(() -> her.fans.contains(me.name) && "1".equals(fans.getText().toString()));
        assertEquals(a.getString(R.string.already_attention_str), follow.getText().toString());

        follow.performClick(); // asks first
        // Only confirming the dialog unfollows. The Store list then empties and the shown count
        // returns to 0.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        await(() -> her.fans.isEmpty() && "0".equals(fans.getText().toString()));
        assertEquals(a.getString(R.string.add_attention_str), follow.getText().toString());
    }

    @Test
    public void feedbackIsSentWithItsText() throws Exception {
        Store.Account me = signedIn("反馈人");
        FeedbackActivity a = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // Spaces, & and # would be mangled by bad form or URL encoding, so the assertion below
        // proves the text arrives unchanged.
        String text = "画画时 闪退 & 卡#2";
        ((EditText) a.findViewById(R.id.feedback_edit)).setText(text);
        a.findViewById(R.id.feedback_confirm_button).performClick();
        String sent = a.getString(R.string.feedback_success);
        await(() -> sent.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", ((EditText) a.findViewById(R.id.feedback_edit)).getText().toString());
        // The newest feedback is the last entry, so entries left by earlier tests do not affect
        // the check.
        List<Store.Feedback> all = BackendServer.store().feedback();
        assertEquals(text, all.get(all.size() - 1).ctext);
        assertEquals(me.jid, all.get(all.size() - 1).jid);
    }

    @Test
    public void profileOpenedFromTheMenuShowsItsHelpButton() throws Exception {
        signedIn("求助");
        HuabaLogin main = Robolectric.buildActivity(HuabaLogin.class).setup().get();
        main.findViewById(R.id.account_avatar).performClick();
        // The avatar click only records an intent; building AccountSettings from that intent
        // reproduces opening it from the menu.
        AccountSettings a = Robolectric.buildActivity(AccountSettings.class, shadowOf(main).getNextStartedActivity()).setup().get();
        TextView help = (TextView) a.findViewById(R.id.top_right_btn);
        // isShown is folded into the comparison: a hidden button yields null, which fails against
        // the expected text.
        assertEquals(a.getString(R.string.system_help), help.isShown() ? help.getText().toString() : null);
    }
}
