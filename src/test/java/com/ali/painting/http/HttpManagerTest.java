/*
 * Drives HttpManager's requests against the local backend and checks the Message each one posts
 * back to a main-looper Handler. The message's what names the job; arg1, arg2 and obj carry result
 * codes, new ids and parsed models; what=LOAD_MORE_WRONG marks a failure. Fixtures such as
 * accounts and notes are created directly in BackendServer.store(). Results are then read back
 * through later HttpManager calls or from the store. Captured messages build up in a per-test list
 * that await() drains one at a time.
 */
package com.ali.painting.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ali.painting.HuabaApplication;
import com.ali.painting.Standins;
import com.ali.painting.model.AppreciationClassifyBean;
import com.ali.painting.model.BookBean;
import com.ali.painting.model.Comment;
import com.ali.painting.model.LabelBean;
import com.ali.painting.model.LabelReplyBean;
import com.ali.painting.model.Note;
import com.ali.painting.model.PageBean;
import com.ali.painting.utils.PGUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.BackendServer;
import standin.Store;

/** The HTTP jobs through HttpManager, called as the screens call it, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HttpManagerTest {

    /**
     * JUnit makes a new instance for each test method, so each test starts with an empty list.
     */
    private final List<Message> got = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Message.obtain(msg) keeps a copy because the looper recycles the original once
            // handleMessage returns.
            got.add(Message.obtain(msg));
        }
    };
    /**
     * HttpManager is a single shared instance, so every test drives the same object.
     */
    private final HttpManager http = HttpManager.getInstance();

    @BeforeClass
    public static void startStandin() throws Exception {
        // One backend serves the whole class; tests keep apart by creating fresh accounts rather
        // than resetting the store.
        Standins.startBackend();
    }

    @AfterClass
    public static void stopStandin() {
        Standins.stopAll();
    }

    /** The first message with this what (or the failure what=200), idling the main looper meanwhile. */
    private Message await(int what) throws InterruptedException {
        // A one-element array lets the lambda store the match it finds.
        Message[] found = new Message[1];
        // Matching LOAD_MORE_WRONG as well makes a failed request end the wait instead of running
        // to the 20 s timeout; callers then check the what they got.
        Standins.await(() -> (found[0] = got.stream().filter(m -> m.what == what || m.what == HttpManager.LOAD_MORE_WRONG)
                .findFirst().orElse(null)) != null);
        // Removing the match lets a later await for the same what find a newer message.
        got.remove(found[0]);
        return found[0];
    }

    private static Store.Account account() {
        // Creates an account straight in the store with no e-mail or password, skipping the
        // registration request.
        return BackendServer.store().createAccount(null, null, "画友", "test-device");
    }

    private static Store.Note note(Store.Account a) throws Exception {
        // The stroke string has 6 pipe-separated fields.
        return BackendServer.store().createNote(a, new JSONObject().put("headline", "树"), "600000|320|480|100001|5|6");
    }

    // ---------------------------------------------------------------- notes

    @SuppressWarnings("unchecked")
    @Test
    public void notePublishedIsListedAndReadBackWithItsStrokes() throws Exception {
        Store.Account a = account();
        String strokes = "600000|480|800|100001|12|30|40|31|41|100002";
        // as NoteWriteActivity sends a drawing of up to 40960 ints
        http.submitNote(handler, a.name, 3, 1, "小猫", strokes, "http://uploads.example/k1", "描述",
                new ArrayList<AppreciationClassifyBean>(), -1, 0, 0, null, 0, 480, 800);
        // On success arg1 is 1 and arg2 carries the new note's id.
        Message sent = await(HttpManager.SUBMIT_NOTE);
        assertEquals(1, sent.arg1);
        int id = sent.arg2;
        assertNotEquals(0, id);

        http.getPersonalNotes(handler, a.name, 0, 0);
        // The account is new, so the note just sent is the only one listed.
        List<Note> mine = (List<Note>) await(HttpManager.GET_PERSON_NOTE).obj;
        assertEquals(id, mine.get(0).getNoteId());
        assertEquals("小猫", mine.get(0).getNoteTitle());

        // getNoteInfo takes the id as a String, hence the concatenation with "".
        http.getNoteInfo(handler, "" + id);
        Note info = (Note) await(HttpManager.GET_NOTE_INFO).obj;
        assertEquals("小猫", info.getNoteTitle());
        assertEquals(480, info.getWidth());

        // the stroke content, fetched as NoteReadActivity.getNoteContent does
        final String[] content = new String[1];
        // A hand-built RequestWrapper: mParser receives the response body, keeps it and signals
        // GET_NOTE_CONTENT. fCallback turns any nonzero code into a failure message, so await()
        // ends either way.
        RequestWrapper<String> rw = new RequestWrapper<String>();
        rw.mUrl = "http://s.painting.example:8900/RegisterDemo1/servlet/GetNoteContent?noteid=" + id;
        rw.mParser = r -> { content[0] = r; handler.sendEmptyMessage(HttpManager.GET_NOTE_CONTENT); return r; };
        rw.fCallback = code -> { if (code != 0) handler.sendEmptyMessage(HttpManager.LOAD_MORE_WRONG); };
        HttpRequestUtil.getInstance().sendRequest(rw);
        assertEquals(HttpManager.GET_NOTE_CONTENT, await(HttpManager.GET_NOTE_CONTENT).what);
        // The stroke string has 10 pipe-separated fields, so it parses into 10 ints and comes back
        // unchanged.
        assertEquals(10, PGUtil.getIntArrayByString(content[0]).length);
        assertEquals(strokes, content[0]);
    }

    @Test
    public void unknownNoteReachesTheHandlerAsFailure() throws Exception {
        http.getNoteInfo(handler, "987654");
        // Awaiting GET_NOTE_INFO also returns the failure message, so the test checks which what
        // arrived.
        assertEquals(HttpManager.LOAD_MORE_WRONG, await(HttpManager.GET_NOTE_INFO).what);
    }

    // ---------------------------------------------------------------- comments

    @SuppressWarnings("unchecked")
    @Test
    public void commentAddedIsListed() throws Exception {
        Store.Account author = account(), me = account();
        Store.Note n = note(author);
        // as NoteCommentActivity sends a top-level comment (empty hint)
        http.actionNote(handler, me.name, n.id, 3, "" + "画得真好", me.nickname, "", author.jid, 3);
        Message done = await(HttpManager.ACTION_NOTE);
        // assertEquals(Object, Object) with an autoboxed 3 means obj must hold an Integer of value
        // 3.
        assertEquals(1, done.arg1);
        assertEquals(3, done.obj);

        http.getComList(handler, n.id, 0);
        List<Comment> list = (List<Comment>) await(HttpManager.GET_COM_LIST).obj;
        assertEquals(1, list.size());
        assertEquals("画得真好", list.get(0).getCommentContent());
        // The comment's author id is the commenter's jid, not the account name.
        assertEquals(me.jid, list.get(0).getCommentAuthorId());
    }

    @Test
    public void commentOnUnknownNoteIsRefused() throws Exception {
        Store.Account me = account();
        http.actionNote(handler, me.name, 987654, 3, "画得真好", me.nickname, "", "", 3);
        // Refusal is reported as arg1 2, unlike 1 for success.
        assertEquals(2, await(HttpManager.ACTION_NOTE).arg1);
    }

    // ---------------------------------------------------------------- picture books

    @Test
    public void bookCreatedPageSetAndReadBack() throws Exception {
        Store.Account a = account();
        Store.Note n = note(a);
        http.buyBook(handler, a.name, "我的画本");
        Message bought = await(HttpManager.BUY_BOOK);
        assertEquals(1, bought.arg1);
        // arg2 carries the new book's id.
        int bookid = bought.arg2;

        http.getBookInfo(handler, a.name, bookid, 2); // PicBookEditActivity
        // In the edit listing (last argument 2) the first page sits at index 1. The look listing
        // below (argument 1) puts it at index 0.
        PageBean first = ((BookBean) await(HttpManager.GET_BOOK_INFO).obj).getList().get(1);
        // PicPageEditActivity encodes the text itself
        http.setPageInfo(handler, a.name, first.getPageid(), n.id, PGUtil.encodeUTF8("第一页 & 完"));
        assertEquals(1, await(HttpManager.SET_PAGE_INFO).arg1);

        http.getBookInfo(handler, a.name, bookid, 1); // PicBookLookActivity
        BookBean book = (BookBean) await(HttpManager.GET_BOOK_INFO).obj;
        assertEquals(bookid, book.getBookid());
        PageBean page = book.getList().get(0);
        assertEquals(n.id, page.getPagenoteid());
        // The text comes back decoded, with its space and ampersand intact.
        assertEquals("第一页 & 完", page.getPagetext());
    }

    @Test
    public void bookNotBoughtWithoutPoints() throws Exception {
        Store.Account a = account();
        // Spending the whole balance leaves the account with zero points.
        BackendServer.store().spendPoints(a, a.points);
        http.buyBook(handler, a.name, "我的画本");
        // Without points the purchase is refused with arg1 2.
        assertEquals(2, await(HttpManager.BUY_BOOK).arg1);
    }

    // ---------------------------------------------------------------- forum

    @SuppressWarnings("unchecked")
    @Test
    public void postCreatedIsListedWithItsReply() throws Exception {
        Store.Account a = account(), b = account();
        http.createPost(handler, a.name, 20002, "周末画什么", "求题目", new ArrayList<Note>());
        assertEquals(0, await(HttpManager.CREATE_POST).arg1); // 0 = success here

        // ForumMainActivity's first page: all plates, comtime bound MAXTIME
        http.getPostList(handler, a.name, -1, -1, 1600000000L);
        // The new post is expected at index 0 of the first page.
        LabelBean post = ((List<LabelBean>) await(HttpManager.GET_POSTLIST).obj).get(0);
        assertEquals("周末画什么", post.getLabelName());

        http.replyPost(handler, b.name, a.jid, post.getId(), b.nickname, "周末画什么", "画猫", new ArrayList<Note>());
        assertEquals(0, await(HttpManager.REPLY_POST).arg1);

        http.getReplyList(handler, a.name, 20002, post.getId(), 1, 0); // ForumActivity, page 1
        List<LabelReplyBean> items = (List<LabelReplyBean>) await(HttpManager.GET_REPLYLIST).obj;
        // Page 1 begins with the post's own text at index 0, followed by the replies.
        assertEquals("求题目", items.get(0).getReplyCText());
        assertEquals("画猫", items.get(1).getReplyCText());
        // The reply's author is given by jid.
        assertEquals(b.jid, items.get(1).getReplyJid());
    }

    @Test
    public void replyToUnknownPostFails() throws Exception {
        Store.Account a = account();
        http.replyPost(handler, a.name, "", 987654, a.nickname, "", "画猫", new ArrayList<Note>());
        // In the forum calls success is 0, so failure here is 1.
        assertEquals(1, await(HttpManager.REPLY_POST).arg1);
    }

    // ---------------------------------------------------------------- account

    @Test
    public void autoRegisterThenLogsIn() throws Exception {
        // as ReqUtil.autoRegisterOrLogin does on a first start
        http.autoRegister(RuntimeEnvironment.getApplication(), handler, "");
        // The what is checked because await() would also have returned a failure message.
        assertEquals(HttpManager.AUTO_REGISTER, await(HttpManager.AUTO_REGISTER).what);
        String name = HuabaApplication.mSettings.getString("account_username", "");
        Store.Account a = BackendServer.store().account(name);
        assertEquals(a.password, HuabaApplication.mSettings.getString("account_password", ""));

        // Registration chains into a login with no further call from the test; this waits for that
        // second message.
        assertEquals(HttpManager.AUTO_LOGIN, await(HttpManager.AUTO_LOGIN).what);
        assertTrue(PGUtil.isLogin);
        assertEquals(1, HuabaApplication.mSettings.getInt("thumbswitch", 0)); // written only on resultcode 1
        // A newly registered account starts with Store.START_POINTS, and the login copies that
        // balance into the preferences.
        assertEquals(Store.START_POINTS, HuabaApplication.mSettings.getInt("my_points", 0));
    }

    @Test
    public void loginWithWrongPasswordStoresNothing() throws Exception {
        Store.Account a = account();
        http.autoLogin(RuntimeEnvironment.getApplication(), handler, a.name, "wrong");
        assertEquals(HttpManager.AUTO_LOGIN, await(HttpManager.AUTO_LOGIN).what);
        // Reading back the default -1 shows the key was never written.
        assertEquals(-1, HuabaApplication.mSettings.getInt("thumbswitch", -1));
    }
}
