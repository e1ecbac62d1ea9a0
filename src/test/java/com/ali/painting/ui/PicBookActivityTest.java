/*
 * Drives the picture-book screens end to end against a backend store shared by the whole class,
 * signing in a new account in each test so books and points stay apart. The first test goes
 * through the book grid, the book editor, the page editor and the reader, moving between them by
 * starting the intent each screen records. Between steps it waits on the store or the views,
 * because replies arrive from other threads. The second test wraps the screen's handler to learn
 * when the BuyBook reply has been handled, then checks that nothing changed.
 */
package com.ali.painting.ui;

import static com.ali.painting.Standins.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ali.painting.HuabaApplication;
import com.ali.painting.R;
import com.ali.painting.Standins;
import com.ali.painting.http.HttpManager;
import com.ali.painting.mode.AsyncImageLoader;
import com.ali.painting.model.BookBean;
import com.ali.painting.model.Note;
import com.ali.painting.model.PageBean;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import standin.Store;

/** Picture books: create, fill a page, publish, read and vote; a purchase refused for want of points. */
@RunWith(RobolectricTestRunner.class)
public class PicBookActivityTest {

    /**
     * Set once for the class in startBackend; both tests and signIn use it.
     */
    private static Store store;

    @BeforeClass
    public static void startBackend() throws Exception {
        store = Standins.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        Standins.stopAll();
    }

    @Test
    public void bookCreatedPageSetPublishedAndRead() throws Exception {
        // A card, and an image loader of its own (the one a test made without a card writes into the project tree).
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Clears the loader's static singleton so it is built again while the card is mounted.
        ReflectionHelpers.setStaticField(AsyncImageLoader.class, "mAsyncImageLoader", null);
        Store.Account a = signIn();
        Store.Note drawing = store.createNote(a, new JSONObject().put("headline", "小猫").put("url", "http://uploads.example/cat.png"), "600000|10|10");
        // The settings are given the account's points so the screen's own count matches the
        // store's.
        int points = a.points;
        HuabaApplication.mSettings.edit().putInt(HuabaApplication.MY_POINTS, points).commit();
        PicBookActivity books = Robolectric.buildActivity(PicBookActivity.class).setup().get();
        GridView grid = books.findViewById(R.id.pic_book_grid);
        await(() -> ShadowDialog.getLatestDialog() != null); // no books yet: the advice
        ShadowDialog.getLatestDialog().dismiss();
        createBook(books, "我的绘本");
        await(() -> grid.getAdapter().getCount() == 1);
        assertEquals("我的绘本", ((BookBean) grid.getAdapter().getItem(0)).getBookname());
        // Creating a book took BOOK_COST from the account in the store and from the settings.
        assertEquals(points - Store.BOOK_COST, a.points);
        assertEquals(points - Store.BOOK_COST, HuabaApplication.mSettings.getInt(HuabaApplication.MY_POINTS, 0));

        // The book's pages; the cover gets the drawing and a text.
        grid.performItemClick(null, 0, 0);
        ActivityController<PicBookEditActivity> editor = Robolectric.buildActivity(PicBookEditActivity.class,
                shadowOf(books).getNextStartedActivity()).setup();
        ListView pages = editor.get().findViewById(R.id.book_edit_list);
        // The editor lists BOOK_PAGES + 1 rows; row 0 is the cover.
        await(() -> pages.getAdapter().getCount() == Store.BOOK_PAGES + 1);
        pages.performItemClick(null, 0, 0);
        PicPageEditActivity page = Robolectric.buildActivity(PicPageEditActivity.class,
                shadowOf(editor.get()).getNextStartedActivity()).setup().get();
        page.findViewById(R.id.pic_add_page).performClick();
        Intent pick = shadowOf(page).getNextStartedActivity();
        assertEquals("com.ali.painting.ui.AddAttachActivity", pick.getComponent().getClassName());
        Note note = new Note();
        note.setNoteId(drawing.id);
        // A Note carrying only the drawing's id comes back from the attach screen with result code
        // 1.
        shadowOf(page).receiveResult(pick, 1, new Intent().putExtra("note", (android.os.Parcelable) note));
        ((EditText) page.findViewById(R.id.pic_page_edit)).setText("从前有一只小猫");
        page.findViewById(R.id.top_right_btn).performClick();
        await(page::isFinishing);
        Store.Book book = store.books(b -> b.owner == a).get(0);
        assertEquals(drawing.id, book.pages.get(0).noteid);
        await(() -> store.book(book.bookid).status == 2); // marked edited after the page

        // Back in the editor the page shows again, and the book is published.
        editor.pause().stop().restart().start().resume();
        await(() -> "从前有一只小猫".equals(((PageBean) pages.getAdapter().getItem(0)).getPagetext()));
        editor.get().findViewById(R.id.top_right_btn).performClick();
        // Confirms the publish dialog; after it the book's status is 1, where editing had left it
        // at 2.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        await(editor.get()::isFinishing);
        assertEquals(1, store.book(book.bookid).status);

        // Read from the grid: the cover's text and votes; a vote counts.
        View cell = grid.getAdapter().getView(0, null, grid);
        cell.findViewById(R.id.book_read).performClick();
        Intent read = shadowOf(books).getNextStartedActivity();
        // The reader is started with the owner's jid.
        assertEquals(a.jid, read.getStringExtra("jid"));
        PicBookLookActivity reader = Robolectric.buildActivity(PicBookLookActivity.class, read).setup().get();
        TextView text = reader.findViewById(R.id.book_look_brif);
        TextView votes = reader.findViewById(R.id.book_bottom_pagenum);
        await(() -> "从前有一只小猫".equals(text.getText().toString()));
        assertEquals("0", votes.getText().toString());
        votes.performClick();
        await(() -> "1".equals(votes.getText().toString()));
        assertEquals(1, store.book(book.bookid).votes);
    }

    @Test
    public void bookNotCreatedWithoutEnoughPoints() throws Exception {
        Store.Account a = signIn();
        store.createBook(a, "旧绘本");
        // The account ends at 300 points in the store, which the settings are set to match.
        store.spendPoints(a, 200);
        HuabaApplication.mSettings.edit().putInt(HuabaApplication.MY_POINTS, 300).commit();
        PicBookActivity books = Robolectric.buildActivity(PicBookActivity.class).setup().get();
        GridView grid = books.findViewById(R.id.pic_book_grid);
        await(() -> grid.getAdapter().getCount() == 1);
        // Hear the BuyBook answer (23) before looking.
        List<Integer> heard = new CopyOnWriteArrayList<>();
        Handler screen = books.mHandler;
        // Records each message's what before passing it to the screen's own handler, so the test
        // can wait until the BuyBook reply has been handled.
        books.mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                heard.add(msg.what);
                screen.handleMessage(msg);
            }
        };
        createBook(books, "新绘本");
        // Once that reply is handled: no new book, the points unchanged in store and settings, and
        // the grid still showing only the old book.
        await(() -> heard.contains(HttpManager.BUY_BOOK));
        assertEquals(1, store.books(b -> b.owner == a).size());
        assertEquals(300, a.points);
        assertEquals(300, HuabaApplication.mSettings.getInt(HuabaApplication.MY_POINTS, 0));
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("旧绘本", ((BookBean) grid.getAdapter().getItem(0)).getBookname());
    }

    private static Store.Account signIn() {
        // A new account in the shared store, with its name and password written into the settings
        // so the screens sign in as it.
        Store.Account a = store.createAccount(null, "pw", "Ann", null);
        HuabaApplication.mSettings.edit().putString(HuabaApplication.ACCOUNT_USERNAME_KEY, a.name)
                .putString(HuabaApplication.ACCOUNT_PASSWORD_KEY, "pw").commit();
        return a;
    }

    /** The top bar's create button, a name, confirm. */
    private static void createBook(Activity books, String name) {
        // Opens the name dialog, fills in the name and confirms; the looper is not idled, so
        // callers wait on the result themselves.
        books.findViewById(R.id.top_right_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.nick_edit)).setText(name);
        dialog.findViewById(R.id.confirm_button).performClick();
    }
}
