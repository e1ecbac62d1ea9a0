/*
 * Drives the settings, help, about, account-manager and restore screens under Robolectric. Each
 * test builds its activities with setup(), clicks views or list rows, then checks three things:
 * HuabaApplication.mSettings and PGUtil's account record, the started and stopped components
 * recorded by the shadows, and whether each screen is finishing. Preferences are read through the
 * static HuabaApplication.mSettings, so what one activity writes is visible to the next one built
 * in the same test.
 */
package com.ali.painting.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ali.painting.HuabaApplication;
import com.ali.painting.R;
import com.ali.painting.service.myservice.GameResponse;
import com.ali.painting.utils.PGUtil;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Settings, help and the account manager, through their screens. */
@RunWith(RobolectricTestRunner.class)
public class HelpSettingsTest {

    /**
     * Class name of the background service. Sign-out and exit must each stop a service with
     * exactly this name, compared as a string with the stopped intent's component.
     */
    private static final String SERVICE = "com.ali.painting.HuaLiaoService";

    @Test
    public void settingSwitchedIsKept() {
        ActivityController<SystemSettingActivity> c = Robolectric.buildActivity(SystemSettingActivity.class).setup();
        SystemSettingActivity a = c.get();
        ViewGroup soundRow = (ViewGroup) a.findViewById(R.id.sound_slipButton);
        // The switch is taken as the row's last child. Because it starts on, one click turns sound
        // effects off, and the read with a true fallback below confirms it.
        soundRow.getChildAt(soundRow.getChildCount() - 1).performClick(); // the SlipButton, on by default
        a.findViewById(R.id.green_skin).performClick();
        SharedPreferences prefs = HuabaApplication.mSettings;
        assertFalse(prefs.getBoolean(HuabaApplication.SOUND_EFFECTS, true));
        // The green skin stores 2; the fallback 1 would show if nothing had been written.
        assertEquals(2, prefs.getInt(HuabaApplication.SKIN_FLAG, 1));
        assertEquals(0xFF4CAE4C, ((ColorDrawable) a.findViewById(R.id.top_bar).getBackground()).getColor());
        // The first screen is fully destroyed before a second one is built, so the checks that
        // follow see state restored from the preferences, not from the live views.
        c.pause().stop().destroy();

        SystemSettingActivity again = Robolectric.buildActivity(SystemSettingActivity.class).setup().get();
        assertEquals(View.VISIBLE, again.findViewById(R.id.green_check).getVisibility());
        assertEquals(View.INVISIBLE, again.findViewById(R.id.blue_check).getVisibility());
        assertFalse(prefs.getBoolean(HuabaApplication.SOUND_EFFECTS, true));
    }

    @Test
    public void signOutClearsTheAccountAndReturnsToLogin() {
        // Both the preferences and PGUtil's record are filled, so the test can show that sign-out
        // clears each store on its own.
        HuabaApplication.mSettings.edit().putString("account_email", "mei@mail.example")
                .putString("account_username", "hb10001").putString("account_password", "secret1")
                .putInt("my_points", 50).commit();
        PGUtil.saveAccountInfo("mei@mail.example", "hb10001", "secret1");
        AccountManagerActivity a = Robolectric.buildActivity(AccountManagerActivity.class).setup().get();
        a.findViewById(R.id.account_manager_unregister_btn).performClick();
        SharedPreferences prefs = HuabaApplication.mSettings;
        // Sign-out writes empty strings instead of removing the keys: a removed key would return
        // the null fallback, so these asserts tell the two cases apart.
        assertEquals("", prefs.getString("account_username", null));
        assertEquals("", prefs.getString("account_password", null));
        assertEquals("", prefs.getString("account_email", null));
        assertNull(PGUtil.readAccountInfo()); // nothing left to log in with at the next start
        // Points are reset to 0, not removed, as the -1 fallback shows.
        assertEquals(0, prefs.getInt("my_points", -1));
        assertTrue(a.isFinishing());
        Application app = RuntimeEnvironment.getApplication();
        // One click must stop the service (seen on the application's shadow), start the login
        // screen (seen on the activity's shadow) and finish the account manager.
        assertEquals(SERVICE, shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(LoginAccountActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void exitFromHelpStopsTheServiceAndClosesTheScreens() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.about_proxy).performClick(); // the agreement
        assertEquals(ProxyActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
        SystemHelp help = Robolectric.buildActivity(SystemHelp.class).setup().get();
        ListView list = (ListView) help.findViewById(R.id.system_list);
        // Row 3 is the exit row and opens a confirmation dialog. The looper is idled after
        // confirming so the queued stop and finish work runs before the asserts.
        shadowOf(list).performItemClick(3);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(SERVICE, shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(help.isFinishing());
        // The about screen built earlier is also finishing, so exit closes screens other than the
        // one it was chosen on.
        assertTrue(about.isFinishing());

        // the other rows open about, settings, the account manager and feedback
        SystemHelp help2 = Robolectric.buildActivity(SystemHelp.class).setup().get();
        ListView list2 = (ListView) help2.findViewById(R.id.system_list);
        // Array index equals list position. The null at 3 skips the exit row, which would close
        // help2 instead of starting a screen.
        String[] opened = { AboutActivity.class.getName(), SystemSettingActivity.class.getName(), AccountManagerActivity.class.getName(), null, FeedbackActivity.class.getName() };
        for (int i = 0; i < opened.length; i++) {
            if (opened[i] == null) continue;
            shadowOf(list2).performItemClick(i);
            // getNextStartedActivity consumes the intent, so each pass sees only the screen its
            // own click started.
            Intent next = shadowOf(help2).getNextStartedActivity();
            assertEquals(opened[i], next.getComponent().getClassName());
        }
    }

    @Test
    public void restoreKeepsTheAccountTheServerFound() throws Exception {
        FishUserRestore a = Robolectric.buildActivity(FishUserRestore.class).setup().get();
        // A response with subtype 2 that carries jid and passwd is stored as the account name and
        // password, and the screen stays open with a confirm button. A subtype 3 response with no
        // account data makes the screen finish instead. Idling the looper lets the posted handling
        // run.
        a.handleEvent(new GameResponse(1016, new JSONObject().put("subtype", 2).put("jid", "hb10007").put("passwd", "pw7")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("hb10007", HuabaApplication.mSettings.getString("account_username", ""));
        assertEquals("pw7", HuabaApplication.mSettings.getString("account_password", ""));
        assertTrue(a.findViewById(R.id.confirm_button).isShown()); // asks to restart the app
        assertFalse(a.isFinishing());

        // nothing to restore: the screen closes
        FishUserRestore b = Robolectric.buildActivity(FishUserRestore.class).setup().get();
        b.handleEvent(new GameResponse(1016, new JSONObject().put("subtype", 3)));
        assertTrue(b.isFinishing());
    }
}
