/*
 * Exercises the main screen HuabaLogin against a backend that Standins starts once for the whole
 * class. The tests cover registration on first start, the square's lists, unread badges, the
 * sliding menu and its entries, the draw button, login from a saved account and the refresh of the
 * profile card. Tests that need an existing account write its name and password into
 * HuabaApplication.mSettings before building the activity. Network results arrive asynchronously,
 * so tests wait with Standins.await polling a condition. After each test, PGUtil's config and the
 * ChatList map are reset so counters do not carry into the next test.
 */
package com.ali.painting.ui;

import static com.ali.painting.Standins.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ali.painting.HuabaApplication;
import com.ali.painting.R;
import com.ali.painting.Standins;
import com.ali.painting.mode.ChatList;
import com.ali.painting.mode.myFriend;
import com.ali.painting.utils.PGUtil;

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

import standin.BackendServer;
import standin.Store;

@RunWith(RobolectricTestRunner.class)
public class HuabaLoginTest {

    /**
     * Every test shares the store of this one backend, so counts are compared against
     * BackendServer.store() rather than fixed numbers.
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        Standins.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        Standins.stopAll();
    }

    /** The card mounted, so the image cache goes there and not into the working directory. */
    @Before
    public void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void clearCounters() {
        // initConfig resets static counters such as systemNum and commentNum, which the badge test
        // sets. ChatList is a singleton, so its friend entries would otherwise persist.
        PGUtil.initConfig();
        ChatList.getInstance().getListMap().clear();
    }

    @Test
    public void opensWithAccountMenuBadgesAndTheSquaresClasses() throws Exception {
        HuabaLogin main = Robolectric.buildActivity(HuabaLogin.class).setup().get();
        // No account yet: one is registered on the server, and the square shows its classes.
        ListView current = main.findViewById(R.id.square_curr_act);
        GridView classes = main.findViewById(R.id.square_normal_act);
        // Waits for the grid to fill and for a username to be stored, because with no account the
        // screen first registers one.
        await(() -> classes.getCount() > 3 && !HuabaApplication.mSettings.getString("account_username", "").isEmpty());
        assertEquals(View.VISIBLE, current.getVisibility());
        // Three entries go to the current-activity list and the store's remaining classes to the
        // grid, so the two counts together equal the class count plus 3.
        assertEquals(BackendServer.store().classes().size() + 3, current.getCount() + classes.getCount());

        // Badge sums: systemNum 2 plus commentNum 1 gives "3" in message_num, and one friend
        // flagged with a new message gives "1" in chat_message_num. Each broadcast triggers a
        // refresh, and idling the looper lets the receivers run.
        PGUtil.systemNum = 2;
        PGUtil.commentNum = 1;
        main.sendBroadcast(new Intent("chang.system.action"));
        myFriend friend = new myFriend();
        friend.setJid("ann@" + PGUtil.JID_DOMAIN);
        friend.setNewMsg(true);
        ChatList.getInstance().setListMap(friend);
        main.sendBroadcast(new Intent("chang.chat.action"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3", ((TextView) main.findViewById(R.id.message_num)).getText().toString());
        assertEquals("1", ((TextView) main.findViewById(R.id.chat_message_num)).getText().toString());

        assertFalse(main.getSlidingMenu().isMenuShowing());
        main.findViewById(R.id.menu_btn).performClick();
        assertTrue(main.getSlidingMenu().isMenuShowing());
        assertEquals(View.VISIBLE, main.findViewById(R.id.my_owner_grid).getVisibility());
    }

    @Test
    public void menuItemsOpenWorksCollectionMessagesAndSettings() {
        HuabaApplication.mSettings.edit().putString("account_username", "tom").putString("account_password", "pw").commit();
        HuabaLogin main = Robolectric.buildActivity(HuabaLogin.class).setup().get();
        GridView menu = main.findViewById(R.id.my_owner_grid);
        // Grid positions 0 to 3. The first two both open HuabaHistroy and differ only in key_type,
        // 1 and 0. A -1 means no key_type extra is expected. The menu is reopened before each
        // click because every click must leave it closed.
        String[] screens = { "HuabaHistroy", "HuabaHistroy", "MessageList", "SystemHelp" };
        int[] types = { 1, 0, -1, -1 };
        for (int i = 0; i < screens.length; i++) {
            main.getSlidingMenu().showMenu(false);
            menu.performItemClick(menu.getChildAt(i), i, i);
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals("com.ali.painting.ui." + screens[i], next.getComponent().getClassName());
            assertEquals(types[i], next.getIntExtra("key_type", -1));
            assertFalse(main.getSlidingMenu().isMenuShowing());
        }
    }

    @Test
    public void drawButtonOpensTheEditorFromTheMainScreen() {
        HuabaApplication.mSettings.edit().putString("account_username", "tom").putString("account_password", "pw").commit();
        HuabaLogin main = Robolectric.buildActivity(HuabaLogin.class).setup().get();
        main.findViewById(R.id.draw_btn).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals("com.ali.painting.ui.NoteWriteActivity", next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("frommain", false));
    }

    @Test
    public void savedAccountLogsInOverHttpAtStart() throws Exception {
        Store.Account me = BackendServer.store().createAccount(null, null, "老用户", "dev-老用户");
        // With an empty email, only PGUtil's record is written, so the login at start can come
        // only from that record. my_points appears once the HTTP login has answered, and a single
        // bound connection shows the service was bound.
        PGUtil.saveAccountInfo("", me.name, me.password); // only the storage card's record, no settings
        HuabaLogin main = Robolectric.buildActivity(HuabaLogin.class).setup().get();
        await(() -> HuabaApplication.mSettings.contains("my_points"));
        assertEquals(me.points, HuabaApplication.mSettings.getInt("my_points", 0));
        assertEquals(1, shadowOf(main.getApplication()).getBoundServiceConnections().size());
    }

    @Test
    public void menuCardShowsTheProfilesNicknameAndGradeOnReturn() throws Exception {
        Store.Account me = AccountTest.signedIn("旧名");
        ActivityController<HuabaLogin> main = Robolectric.buildActivity(HuabaLogin.class).setup();
        TextView gold = main.get().findViewById(R.id.gold_coin_number);
        // Once the gold count shows the account's points, the login from start has finished, so
        // the avatar click does not race it.
        await(() -> String.valueOf(me.points).equals(gold.getText().toString())); // the start's login is shown
        main.get().findViewById(R.id.account_avatar).performClick();
        // The main screen stays paused while the profile screen, built from the intent the avatar
        // click started, changes the nickname. It is resumed only after the server holds "新名", so
        // the text in the menu card comes from the refresh on resume.
        main.pause();
        AccountSettings profile = Robolectric.buildActivity(AccountSettings.class,
                shadowOf(main.get()).getNextStartedActivity()).setup().get();
        await(() -> HuabaApplication.mSettings.contains("my_grade")); // read back from the server
        profile.findViewById(R.id.setting_nickname).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.nick_edit)).setText("新名");
        edit.findViewById(R.id.confirm_button).performClick();
        await(() -> "新名".equals(me.nickname));
        main.resume();
        TextView nick = main.get().findViewById(R.id.nickname), level = main.get().findViewById(R.id.level_curr);
        assertEquals("新名 Lv" + me.grade, nick.getText() + " " + level.getText());
    }
}
