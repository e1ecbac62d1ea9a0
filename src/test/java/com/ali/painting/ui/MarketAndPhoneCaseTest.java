/*
 * Tests the needs market, phone-case ordering and customer-service screens against a chat backend
 * and its Store, which Standins.startChat starts once per class. Each test calls loggedIn. That
 * method creates an account in the store, writes its credentials to the preferences, creates a
 * HuaLiaoService, logs it in through its IXmppFacade binder and registers that binder, so the
 * screens' bindService calls receive it. Every service controller is destroyed after its test.
 * Results are checked directly in the store, and asynchronous screen updates are awaited by
 * polling.
 */
package com.ali.painting.ui;

import static com.ali.painting.Standins.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ali.painting.HuaLiaoService;
import com.ali.painting.HuabaApplication;
import com.ali.painting.R;
import com.ali.painting.Standins;
import com.ali.painting.db.DBAdapter;
import com.ali.painting.model.MarketBean;
import com.ali.painting.model.PhoneShellOrderBean;
import com.ali.painting.service.aidl.IXmppFacade;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.Store;

/** The market of needs, phone-case orders and customer service, over XMPP to the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MarketAndPhoneCaseTest {

    private static final ComponentName SERVICE = new ComponentName("com.ali.painting", "com.ali.painting.HuaLiaoService");
    /**
     * Shared by the whole class because the server starts once, so tests count what earlier tests
     * left instead of assuming an empty store.
     */
    private static Store store;
    /**
     * loggedIn adds every controller it creates, and stopServices destroys them, so no logged-in
     * service survives into the next test.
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

    /** The card mounted: the write screen and the image cache keep their files there. */
    @Before
    public void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void stopServices() {
        for (ServiceController<HuaLiaoService> s : services) s.destroy();
    }

    @Test
    public void needsListedAndOwnNeedDeleted() throws Exception {
        Store.Account a = loggedIn();
        // Needs left by other tests are counted first. The full list must then hold that count
        // plus the two made here, and one fewer after the deletion.
        int others = store.needs(null, 0).size(); // left by the other market test
        store.createNeed(store.createAccount(null, "pw", "Bob", null), "画一只猫", "", 50, "元", 86400, null);
        Store.MarketNeed mine = store.createNeed(a, "画头像", "", 30, "元", 86400, null);
        HuabaMarketActivity market = Robolectric.buildActivity(HuabaMarketActivity.class).setup().get();
        idle();
        ListView list = market.findViewById(R.id.market_list);
        // The all-needs query is awaited before the own-needs query. The own list must hold
        // exactly this account's need, matched by mktId.
        market.findViewById(R.id.query_all_need).performClick();
        await(() -> list.getAdapter().getCount() == others + 2);
        market.findViewById(R.id.query_self_need).performClick();
        await(() -> list.getAdapter().getCount() == 1);
        assertEquals(mine.mktId, ((MarketBean) list.getAdapter().getItem(0)).getMktId());

        // Clicking an own need deletes it. The toast confirms, and the store checks show that only
        // this account's need is gone.
        list.performItemClick(null, 0, 0);
        await(() -> market.getString(R.string.delete_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(others + 1, store.needs(null, 0).size());
        assertTrue(store.needs(a, 0).isEmpty());
    }

    @Test
    public void needCreatedFromTheMarketIsStoredAndListed() throws Exception {
        Store.Account a = loggedIn();
        HuabaMarketActivity market = Robolectric.buildActivity(HuabaMarketActivity.class).setup().get();
        market.findViewById(R.id.create_new_need).performClick();
        Intent create = shadowOf(market).getNextStartedActivity();
        // The write screen is built from the intent the create button started, so it gets whatever
        // extras the market passes.
        SelectingSortActivity write = Robolectric.buildActivity(SelectingSortActivity.class, create).setup().get();
        ((EditText) write.findViewById(R.id.titleTxt)).setText("画一张海报");
        ((EditText) write.findViewById(R.id.content)).setText("要蓝色的");
        ((EditText) write.findViewById(R.id.market_amount)).setText("40");
        ((EditText) write.findViewById(R.id.market_expiretime)).setText("3");
        write.findViewById(R.id.top_right_btn).performClick();
        await(write::isFinishing);
        await(() -> store.needs(a, 0).size() == 1);
        Store.MarketNeed need = store.needs(a, 0).get(0);
        assertEquals(40, need.amount);
        // The expiry entered as "3" is stored as three days of seconds after the creation time.
        // The content becomes a post in forum 30001.
        assertEquals(3 * 86400, need.expiretime - need.createtime);
        assertEquals("要蓝色的", store.post(need.postid).ctext);
        assertEquals(30001, store.post(need.postid).forumid);

        ListView list = market.findViewById(R.id.market_list);
        market.findViewById(R.id.query_self_need).performClick();
        await(() -> list.getAdapter().getCount() == 1);
        assertEquals("画一张海报", ((MarketBean) list.getAdapter().getItem(0)).getHeadline());
    }

    @Test
    public void phoneCaseOrderedAndShownInMyOrders() throws Exception {
        Store.Account a = loggedIn();
        Store.Note drawing = store.createNote(a, new JSONObject().put("headline", "小猫").put("url", "http://uploads.example/cat.png"), "600000|10|10");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), OrderPhoneShellActivity.class)
                .putExtra("jid", a.jid).putExtra("noteId", drawing.id).putExtra("nickname", "Ann").putExtra("notename", "小猫");
        OrderPhoneShellActivity order = Robolectric.buildActivity(OrderPhoneShellActivity.class, open).setup().get();
        TextView price = order.findViewById(R.id.order_price_content);
        // The price loads asynchronously, so the test waits for 68 before choosing a brand.
        await(() -> "68".equals(price.getText().toString()));

        // Brands come from the server once, then from the database.
        order.findViewById(R.id.order_brand_content).performClick();
        ListView brands = shownDialog(R.id.dialog_list).findViewById(R.id.dialog_list);
        // Three catalogue brands plus an "others" row. The three are saved to the database, and
        // brand_version moves from its default 1 to 2.
        assertEquals(3 + 1, brands.getAdapter().getCount()); // the catalogue and "others"
        assertEquals(3, DBAdapter.getInstance(order).queryPhoneShell().size());
        assertEquals(2, HuabaApplication.mSettings.getInt("brand_version", 1));
        // Choosing the first brand and idling prepares the type dialog for that brand. Choosing
        // the first type then loads its case picture.
        brands.performItemClick(null, 0, 0);
        idle();
        order.findViewById(R.id.order_type_content).performClick();
        ListView types = shownDialog(R.id.dialog_list).findViewById(R.id.dialog_list);
        types.performItemClick(null, 0, 0);
        ImageView shell = order.findViewById(R.id.order_pic);
        await(() -> shell.getDrawable() != null); // the case picture of that type

        order.findViewById(R.id.order_buy_btn).performClick();
        // The confirmation dialog's button places the order, and the order grid becoming visible
        // marks completion. The stored order joins brand and type with a comma, costs 68 and
        // points to the drawing's note id.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        GridView placed = order.findViewById(R.id.order_list);
        await(() -> placed.getVisibility() == View.VISIBLE);
        Store.PhoneOrder stored = store.orders(a).get(0);
        assertEquals("苹果,iPhone 5", stored.ctext);
        assertEquals(68, stored.price);
        assertEquals(drawing.id, stored.noteid);

        order.findViewById(R.id.order_list_btn).performClick();
        GridView mine = shownDialog(R.id.order_list_gv).findViewById(R.id.order_list_gv);
        // The header row takes five cells, so the single order starts at cell 5.
        assertEquals(5 + 5, mine.getAdapter().getCount()); // the header row and one order
        PhoneShellOrderBean shown = (PhoneShellOrderBean) mine.getAdapter().getItem(5);
        assertEquals(stored.hborders, shown.getHborders());
        assertEquals("苹果,iPhone 5", shown.getCtext());
        assertEquals(stored.status, shown.getStatus());
    }

    @Test
    public void questionsReachCustomerServiceAsAThreadAndItsReplies() throws Exception {
        Store.Account a = loggedIn();
        ContactServiceActivity service = Robolectric.buildActivity(ContactServiceActivity.class).setup().get();
        TextView greeting = service.findViewById(R.id.service_text);
        // The greeting appears once the screen's setup exchange has finished, so the question is
        // only sent after it.
        await(() -> greeting.length() > 0);
        ((EditText) service.findViewById(R.id.service_edit)).setText("手机壳什么时候发货？");
        service.findViewById(R.id.service_commit_btn).performClick();
        await(service::isFinishing);
        // Questions go to forum 10003; the first creates a single post authored by this account.
        List<Store.Post> thread = store.posts(10003);
        assertEquals(1, thread.size());
        assertEquals(a, thread.get(0).author);
        assertEquals("手机壳什么时候发货？", thread.get(0).ctext);

        // Asked again, the question goes to the same thread.
        ContactServiceActivity again = Robolectric.buildActivity(ContactServiceActivity.class).setup().get();
        await(() -> ((TextView) again.findViewById(R.id.service_text)).length() > 0);
        ((EditText) again.findViewById(R.id.service_edit)).setText("有别的颜色吗？");
        again.findViewById(R.id.service_commit_btn).performClick();
        // The reply count is polled through store.post by id. The reply's text is then read from
        // the post object listed earlier, and the forum still holds one post.
        await(() -> store.post(thread.get(0).id).replies.size() == 1);
        assertEquals("有别的颜色吗？", thread.get(0).replies.get(0).ctext);
        assertEquals(1, store.posts(10003).size());
    }

    /** A new account, signed in, its XMPP service logged in and bound for the screens. */
    private Store.Account loggedIn() throws Exception {
        // The preferences get this account's name and the same "pw" given to the store, before the
        // service is created and logged in.
        Store.Account a = store.createAccount(null, "pw", "Ann", null);
        HuabaApplication.mSettings.edit().putString(HuabaApplication.ACCOUNT_USERNAME_KEY, a.name)
                .putString(HuabaApplication.ACCOUNT_PASSWORD_KEY, "pw").commit();
        ServiceController<HuaLiaoService> controller = Robolectric.buildService(HuaLiaoService.class).create();
        services.add(controller);
        // onBind is called directly with a null intent. The binder is wrapped to call login, which
        // must return true, then registered for SERVICE so a bindService to that component returns
        // this logged-in binder.
        IBinder binder = controller.get().onBind(null);
        assertTrue(IXmppFacade.Stub.asInterface(binder).login());
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(SERVICE, binder);
        return a;
    }

    /** The dialog on screen that holds this view, once it shows. */
    private static Dialog shownDialog(int viewId) throws InterruptedException {
        // The dialog must be showing and must contain the view, so an older dialog still known to
        // ShadowDialog, such as a closed list, is not returned.
        await(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(viewId) != null;
        });
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Runs everything queued on the main looper, such as posted handler messages, before the test
     * continues.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
