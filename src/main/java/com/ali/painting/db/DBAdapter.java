/*
 * Reads and writes the app's local SQLite tables through one shared adapter: greetings, feedback,
 * remarks, privilege orders, note drafts, comments, user profiles, favourites, forum sections and
 * replies, rankings, hot works, note parts, phone shells, point purchases and recent contacts.
 * Most public methods bracket their work with open() and close(), and those two share openCount,
 * the helper and the writable SQLiteDatabase under the obj lock. Rows are mapped to and from the
 * model beans with ContentValues on the way in and Cursor column lookups on the way out. Several
 * readers push their results into static collections on PGUtil or into the ChatList singleton
 * instead of returning them. Many bulk writers delete a whole table and then insert the given
 * list, so each of those tables mirrors the last list written.
 */
package com.ali.painting.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ali.painting.HuabaApplication;
import com.ali.painting.mode.BitmapCache;
import com.ali.painting.mode.ChatList;
import com.ali.painting.mode.PersonalInfo;
import com.ali.painting.mode.myFriend;
import com.ali.painting.model.AdminInfoBean;
import com.ali.painting.model.BuyPointBean;
import com.ali.painting.model.Comment;
import com.ali.painting.model.Feedback;
import com.ali.painting.model.LabelBean;
import com.ali.painting.model.LabelReplyBean;
import com.ali.painting.model.NativeNote;
import com.ali.painting.model.Note;
import com.ali.painting.model.NotePartBean;
import com.ali.painting.model.PhoneShellBean;
import com.ali.painting.model.RankInfo;
import com.ali.painting.model.Remark;
import com.ali.painting.model.SectionBean;
import com.ali.painting.service.Contact;
import com.ali.painting.utils.FourBytesCheck;
import com.ali.painting.utils.PGUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Singleton over all local tables. Each public method opens the writable database itself and
 * calls close() before returning. The helper is closed only once every open() has been matched by
 * a close(), so a nested or concurrent call leaves another session open.
 */
public class DBAdapter {
	/**
	 * Taken from the first getInstance call that passes a non-null context and handed to
	 * DatabaseHelper; the static instance keeps holding it afterwards.
	 */
	private Context context;
	private DatabaseHelper DBHelper;
	/**
	 * Replaced by each open() with the helper's writable database; deleteContact() reads this
	 * field directly, while the other methods go through getDb().
	 */
	private SQLiteDatabase db;
	private static DBAdapter instance;
	/**
	 * While true, close() leaves the helper open even when openCount reaches zero. insertHuabaBill
	 * and insertHotOpus both set it around their insert loops and reset it on success or failure.
	 */
	public boolean isBillInserting = false;
	/**
	 * Set only around the insert loop in insertHuabaForum, so a close() from another thread cannot
	 * shut the helper halfway through the batch.
	 */
	private boolean isForumInserting = false;
	/**
	 * Set by updateOrInsertOder between its lookup and its write, and cleared in its finally block
	 * before its own close() runs, so it only holds off close() calls made by other threads in
	 * between.
	 */
	private boolean isUpdateOder = false;//标识是否正在更新特权订购表

	/**
	 * Monitor for openCount, DBHelper and db. isPrivilegeOpened synchronizes on the adapter itself
	 * instead, which is a separate lock.
	 */
	private Object obj = new Object();
	/**
	 * Counts open() calls not yet matched by close(). close() decrements it only while it is
	 * positive, so extra close() calls leave it at zero rather than going negative.
	 */
	private int openCount = 0;

	/**
	 * jid to avatar URL cache filled by getPersonalUrl(). Once it holds any entry that method
	 * returns it without reading the table, and insertPersonalInfo() writes only to the table, not
	 * to this map.
	 */
	public HashMap<String, String> hMap = new HashMap<String, String>();

	/**
	 * Private so that getInstance is the only way in; builds the helper once, and later calls
	 * reuse it.
	 */
	private DBAdapter(Context ctx) {
		context = ctx;
		setDBHelper(new DatabaseHelper(context));
	}

	/**
	 * Lazy creation: the first call with a non-null context builds the adapter, and later contexts
	 * are ignored. A call with a null context before creation returns null.
	 */
	public static DBAdapter getInstance(Context context) {
		if (instance == null && context != null) {
			instance = new DBAdapter(context);
		}
		return instance;
	}

	/**
	 * Reads under obj so a concurrent setDBHelper is seen whole; open(), close() and deleteDB()
	 * all reach the helper through this getter.
	 */
	public DatabaseHelper getDBHelper() {
		synchronized (obj) {
			return DBHelper;
		}
	}

	public void setDBHelper(DatabaseHelper dBHelper) {
		synchronized (obj) {
			DBHelper = dBHelper;
		}
	}

	public void setDb(SQLiteDatabase db) {
		synchronized (obj) {
			this.db = db;
		}
	}

	public SQLiteDatabase getDb() {
		synchronized (obj) {
			return db;
		}
	}

	/**
	 * Bumps the counter before fetching the database, so the counter rises even if the fetch
	 * throws. Each call fetches the writable database again and stores it in db for the following
	 * getDb() calls; the returned this is not used by callers in this class.
	 */
	private DBAdapter open() {
		Log.e("Database", "==open==");
		synchronized (obj) {
			openCount++;
			setDb(getDBHelper().getWritableDatabase());
		}
		return this;
	}

	/**
	 * Example: two overlapping sessions raise openCount to 2; the first close() brings it to 1 and
	 * returns early, and the second brings it to 0 and closes the helper unless one of the three
	 * insert flags is set.
	 */
	private void close() {
		if (PGUtil.isDEBUG()) {
			Log.d("Database", "==close()==");
		}
		synchronized (obj) {
			if (openCount > 0) {
				openCount--;
			}
			// Any of the three insert flags keeps the helper open even at zero, so a batch running
			// on another thread keeps its database handle.
			if (openCount > 0 || isBillInserting || isForumInserting || isUpdateOder) {
				return;
			}
			getDBHelper().close();
		}
		if (PGUtil.isDEBUG()) {
			Log.e("Database", "==close() success==");
		}
	}

	/**
	 * Skips open()/close() and leaves openCount untouched; the helper performs the deletion with
	 * the given context.
	 */
	public boolean deleteDB(Context c) {
		Log.i("DBAdapter", "-------------deleteDB------------");
		return this.getDBHelper().deleteDatabase(c);
	}

	// 查询打招呼文案列表
	public ArrayList<HashMap<String, String>> getGreetingList() {

		// Each map has key "id" holding qid as a string and key "text" holding the greeting, in
		// ascending qid order. Exceptions are swallowed, so a failed read returns whatever maps
		// were built before the error.
		ArrayList<HashMap<String, String>> greetingList = new ArrayList<HashMap<String, String>>();
		open();
		Cursor cur = null;
		try {
			cur = getDb().query("greeting",
					new String[] { "_id", "greeting_content", "qid" }, null,
					null, null, null, "qid" + " ASC");

			// The count check keeps moveToFirst from running on an empty cursor; the loop then
			// steps exactly getCount() rows with moveToNext.
			if (cur != null && cur.getCount() > 0) {
				cur.moveToFirst();
				for (int i = 0; i < cur.getCount(); i++) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("id",
							cur.getString(cur
									.getColumnIndex("qid")));
					map.put(
							"text",
							cur.getString(cur
									.getColumnIndex("greeting_content")));
					greetingList.add(map);
					cur.moveToNext();
				}
			}
		} catch (Exception e) {

		} finally {
			closeCursor(cur);
			close();
		}
		return greetingList;
	}

	// 插入打招呼文案
	public void insertGreeting(int id, String content) {
		// Inserts without looking up qid first, so whether a second insert with the same qid adds
		// a row is left to the table itself.
		open();
		ContentValues values = new ContentValues();
		values.put("qid", id);
		values.put("greeting_content", content);
		getDb().insert("greeting", null, values);
		close();
	}

	// 反馈消息数目
	public int getNotReadFeedNum() {
		// Counts rows with isread 0 and type 1 by the cursor's row count; it returns 0 if the
		// query throws.
		open();
		Cursor cur = null;
		int num = 0;
		try {
			StringBuffer str = new StringBuffer("isread");
			str.append(" = ? AND ");
			str.append("type");
			str.append(" = ?");
			cur = getDb().query("feedback", null, str.toString(),
					new String[] { "0", "1" }, null, null, null);
			num = cur.getCount();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cur);
			close();
		}
		return num;
	}

	// 查询反馈信息
	public ArrayList<Feedback> getFeedbackList(String feedback_time,
			int QUERY_COUNT) {

		// One page of feedback with time strictly before feedback_time, newest first. The page
		// size is appended to the order clause, e.g. QUERY_COUNT 20 gives "time DESC limit 20";
		// passing the oldest time of the previous page fetches the next page.
		ArrayList<Feedback> feedbackList = new ArrayList<Feedback>();
		open();
		Cursor cur = null;
		try {
			cur = getDb().query("feedback", null, "time" + " <?",
					new String[] { feedback_time }, null, null,
					"time" + " DESC limit " + QUERY_COUNT);
			if (cur != null && !cur.isClosed() && cur.getCount() > 0) {
				cur.moveToFirst();
				for (int i = 0; i < cur.getCount(); i++) {
					Feedback feedback = new Feedback();
					// Content and nickname pass through FourBytesCheck.hbsign2emoji on the way
					// out; jid, time, isread and type are read as stored.
					feedback.setContent(FourBytesCheck.hbsign2emoji(cur
							.getString(cur
									.getColumnIndex("content"))));
					feedback.setTime(cur.getLong(cur
							.getColumnIndex("time")));
					feedback.setIsRead(cur.getInt(cur
							.getColumnIndex("isread")));
					feedback.setJid(cur.getString(cur
							.getColumnIndex("jid")));
					feedback.setNickName(FourBytesCheck.hbsign2emoji(cur
							.getString(cur
									.getColumnIndex("nickname"))));
					feedback.setType(cur.getInt(cur
							.getColumnIndex("type")));
					feedbackList.add(feedback);
					cur.moveToNext();
				}
			}
		} catch (Exception e) {
		} finally {
			closeCursor(cur);
			close();
		}
		return feedbackList;
	}

	/**
	 * isread is not put, so a new row gets whatever the table defines for that column;
	 * updateFeedback() is what changes it afterwards.
	 */
	public void insertFeedback(Feedback feedback) {
		open();
		ContentValues contentValues = new ContentValues();
		contentValues.put("content", feedback.getContent());
		contentValues.put("time", feedback.getTime());
		contentValues.put("jid", feedback.getJid());
		contentValues.put("nickname", feedback.getNickName());
		contentValues.put("type", feedback.getType());
		getDb().insert("feedback", null, contentValues);
		close();
	}

	/**
	 * The read flag is written into the SQL text as a number, while jid and content are bound, so
	 * every row that matches both jid and content is updated at once.
	 */
	public void updateFeedback(Feedback feedback) {
		open();

		StringBuffer update = new StringBuffer("update ");
		update.append("feedback");
		update.append(" set ");

		update.append("isread");
		update.append(" = ");
		update.append(feedback.getIsRead());

		update.append(" where ");
		update.append("jid");
		update.append(" = ?");
		update.append(" and ");
		update.append("content");
		update.append(" = ?");

		getDb().execSQL(update.toString(),
				new Object[] { feedback.getJid(), feedback.getContent() });
		close();
	}

	// 插入加载页文案
	public void insertLoading(String content) {
		// Appends a row; getLoadingContent() always reads the one with the highest _id.
		open();
		ContentValues values = new ContentValues();
		values.put("loading_content", content);
		getDb().insert("loading", null, values);
		close();
	}

	// 获取最新的加载页文案
	public String getLoadingContent() {
		// Returns null when the table is empty or the query throws; otherwise the content of the
		// row with the largest _id.
		String content = null;
		open();
		Cursor cur = null;
		try {
			cur = getDb().query("loading",
					new String[] { "_id", "loading_content" }, null, null,
					null, null, "_id DESC limit 1");
			if (cur.moveToFirst()) {
				content = cur.getString(cur.getColumnIndex("loading_content"));
			}
		} catch (Exception e) {

		} finally {
			closeCursor(cur);
			close();
		}
		return content;

	}

	// 插入备注
	public void insertRemark(Remark mark) {

		// The lookup opens and closes the database itself, before open() here. An
		// existing remark for the jid is updated; otherwise a row is inserted.
		String jid = mark.getRemark_jid();
		Remark m = queryRemarkByJID(jid);
		open();
		// Both branches write the same content and jid values; on update the jid match selects the
		// rows to change.
		ContentValues values = new ContentValues();
		values.put("remark_content", mark.getRemark_content());
		values.put("remark_jid", mark.getRemark_jid());
		if (m == null) {
			try {
				getDb().insert("remark", null, values);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			StringBuffer update = new StringBuffer("remark_jid");
			update.append("=?");
			getDb().update("remark", values, update.toString(),
					new String[] { jid });
		}
		close();
		// Runs after close() so it opens its own session, and it refreshes PGUtil.friendRemarkMap
		// from the table, including the row just written.
		queryRemark();
	}

	// 查询备注根据jid
	public Remark queryRemarkByJID(String jid) {
		// Returns the first row matching the jid, or null when there is none or the query throws.
		// On a fresh cursor moveToNext lands on the first row.
		open();
		Remark remark = null;
		Cursor cur = null;
		try {
			StringBuffer update = new StringBuffer("remark_jid");
			update.append("=?");
			cur = getDb()
					.query("remark", null, update.toString(),
							new String[] { jid }, null, null, null);
			if (cur.moveToNext()) {
				remark = new Remark();
				remark.setRemark_content(cur.getString(cur
						.getColumnIndex("remark_content")));
				remark.setRemark_jid(jid);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cur);
			close();
		}
		return remark;
	}

	// 查询备注
	public void queryRemark() {
		// Copies each remark row into PGUtil.friendRemarkMap keyed by jid. Keys already present
		// are overwritten, and map entries with no row are left in place.
		open();
		Cursor cur = null;
		try {
			cur = getDb().query("remark", null, null, null, null, null, null);
			if (cur != null && cur.getCount() > 0) {
				while (cur.moveToNext()) {
					String remark_content = cur.getString(cur
							.getColumnIndex("remark_content"));
					String remark_jid = cur.getString(cur
							.getColumnIndex("remark_jid"));
					PGUtil.friendRemarkMap.put(remark_jid, remark_content);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			closeCursor(cur);
			close();
		}

	}

	/**
	 * 更新或插入oder
	 *
	 * @param oderId
	 *            订购者id
	 */
	public void updateOrInsertOder(String oderId, int status) {
		Log.i("DBAdapter", "updateOrInsertOder,id:" + oderId + ",status:"
				+ status);
		// Upsert by oder_id: a lookup decides between update and insert. Errors are only printed,
		// and the cursor and session are released in finally.
		open();
		Cursor cur = null;
		ContentValues contentValues = new ContentValues();
		contentValues.put("oder_id", oderId);
		contentValues.put("oder_status", status);
		try {
			StringBuffer str = new StringBuffer("oder_id");
			str.append(" =?");
			cur = getDb().query("oder_props", null, str.toString(),
					new String[] { oderId }, null, null, null);
			isUpdateOder = true;
			if (cur != null && cur.getCount() > 0) {
				getDb().update("oder_props", contentValues, str.toString(),
						new String[] { oderId });
			} else {
				getDb().insert("oder_props", null, contentValues);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cur);
			isUpdateOder = false;
			close();
		}
	}

	// 更新订购表
	public void updateOrder(ArrayList<String> jidList) {
		// Replaces the whole table: all rows are deleted, then each jid is inserted with status 1.
		// An empty list leaves the table empty.
		open();
		try {
			getDb().delete("oder_props", null, null);
			for (int i = 0; i < jidList.size(); i++) {
				ContentValues contentValues = new ContentValues();
				contentValues.put("oder_id", jidList.get(i));
				contentValues.put("oder_status", 1);
				getDb().insert("oder_props", null, contentValues);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close();
		}
	}

	/**
	 * 根据订购者id获取订购状态
	 *
	 * @param oderId
	 *            订购者id
	 */
	public synchronized boolean isPrivilegeOpened(String oderId) {
		// True only when the first row for the id has oder_status 1. Example: status 0 or 2 gives
		// false, no row gives false, and a query error also gives false.
		boolean isResult = false;
		open();
		Cursor cur = null;
		try {
			cur = getDb().query("oder_props", null, "oder_id =?",
					new String[] { oderId }, null, null, null);
			if (cur != null && (cur.getCount() > 0)) {
				if (cur.moveToFirst()) {
					int status = cur.getInt(cur.getColumnIndex("oder_status"));
					if (status == 1) {
						isResult = true;
					} else {
						isResult = false;
					}
				} else {
					isResult = false;
				}
			}
		} catch (Exception e) {
			isResult = false;
			e.printStackTrace();
		} finally {
			Log.i("DBAdapter", "----isPrivilegeOpened------>id:" + oderId
					+ ",isResult:" + isResult);
			closeCursor(cur);
			close();
		}
		return isResult;
	}

	public void insertNoteHistory(Note noteHistory) {
		// Plain insert of every Note field, with no lookup by title, so repeated calls add more
		// rows; insertNoteHistory1 is the variant that replaces by title.
		open();
		ContentValues values = new ContentValues();
		values.put("note_id", noteHistory.getNoteId());
		values.put("note_type", noteHistory.getNoteType());
		values.put("note_style", noteHistory.getNoteStyle());
		values.put("note_author", noteHistory.getNoteAuthor());
		values.put("note_author_id", noteHistory.getNoteAuthorId());
		values.put("note_name", noteHistory.getNoteTitle());
		values.put("note_path", noteHistory.getNotePath());
		values.put("note_create_time", noteHistory.getNoteCreateTime());
		values.put("note_author_photo", noteHistory.getNoteAuthorPhoto());
		values.put("note_nail_path", noteHistory.getNailPath());
		values.put("note_ofnoteid", noteHistory.getOfnoteid());
		values.put("note_lastnoteid", noteHistory.getfNoteid());
		values.put("note_fromjid", noteHistory.getfJid());
		values.put("note_direction", noteHistory.getDirection());
		values.put("note_width", noteHistory.getWidth());
		values.put("note_height", noteHistory.getHeight());
		values.put("note_maxurl", noteHistory.getMaxUrl());
		getDb().insert("note_history", null, values);
		close();
	}

	// 保存草稿
	public void insertNoteHistory1(Note noteHistory) {
		// Deleting every row with the same note_name before inserting makes saving a draft
		// overwrite earlier saves of that title. The delete and the insert are separate statements
		// with no transaction around them.
		open();
		getDb().delete("note_history", "note_name =?",
				new String[] { noteHistory.getNoteTitle() });
		ContentValues values = new ContentValues();
		values.put("note_id", noteHistory.getNoteId());
		values.put("note_type", noteHistory.getNoteType());
		values.put("note_style", noteHistory.getNoteStyle());
		values.put("note_author", noteHistory.getNoteAuthor());
		values.put("note_author_id", noteHistory.getNoteAuthorId());
		values.put("note_name", noteHistory.getNoteTitle());
		values.put("note_path", noteHistory.getNotePath());
		values.put("note_create_time", noteHistory.getNoteCreateTime());
		values.put("note_author_photo", noteHistory.getNoteAuthorPhoto());
		values.put("note_nail_path", noteHistory.getNailPath());
		values.put("note_ofnoteid", noteHistory.getOfnoteid());
		values.put("note_lastnoteid", noteHistory.getfNoteid());
		values.put("note_fromjid", noteHistory.getfJid());
		values.put("note_direction", noteHistory.getDirection());
		values.put("note_width", noteHistory.getWidth());
		values.put("note_height", noteHistory.getHeight());
		values.put("note_maxurl", noteHistory.getMaxUrl());
		getDb().insert("note_history", null, values);
		close();
	}

	// 删除草稿
	public void deleteDraft(String noteName) {
		// Removes every note_history row with that name whatever its note_style; a failure is only
		// printed.
		open();
		try {
			getDb().delete("note_history", "note_name=?",
					new String[] { noteName });
		} catch (Exception e) {
			e.printStackTrace();
		}
		close();

	}

	/**
	 *
	 * @param noteStyle
	 *            笔记类型(note_style)，用于区分查询的画布或草稿
	 * @param create_time
	 *            时间。从这个时间戳往前一次批量查询画布或草稿
	 * @param mLimit
	 *            批量查询条数
	 * @return 笔记列表
	 */
	public ArrayList<Note> queryNoteHistoryByStyle(String noteStyle,
			String create_time, String mLimit) {
		// Example: create_time "5000" and style "2" give "note_create_time <? AND note_style =?"
		// with args ["5000","2"]; an empty create_time gives "note_style =?" with args ["2"]. The
		// argument order must follow the placeholder order.
		ArrayList<Note> aList = new ArrayList<Note>();
		open();
		Cursor cursor = null;
		String[] selectionArgs;
		StringBuffer sBuffer = new StringBuffer();
		if (!PGUtil.isStringNull(create_time)) {
			sBuffer.append("note_create_time");
			sBuffer.append(" <?");
			sBuffer.append(" AND ");
			selectionArgs = new String[] { create_time, noteStyle };
		} else {
			selectionArgs = new String[] { noteStyle };
		}

		sBuffer.append("note_style");
		sBuffer.append(" =?");

		try {
			// Rows come back newest first and mLimit goes in as the LIMIT; a null limit means no
			// limit.
			cursor = getDb().query("note_history", null, sBuffer.toString(),
					selectionArgs, null, null, "note_create_time DESC", mLimit);

			// note_author_photo is stored by the insert methods but not read back here.
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					Note noteHistory = new Note();
					noteHistory.setNoteId(cursor.getInt(cursor
							.getColumnIndex("note_id")));
					noteHistory.setNoteType(cursor.getInt(cursor
							.getColumnIndex("note_type")));

					noteHistory.setNoteStyle(cursor.getInt(cursor
							.getColumnIndex("note_style")));

					noteHistory.setNoteAuthor(cursor.getString(cursor
							.getColumnIndex("note_author")));
					noteHistory.setNoteAuthorId(cursor.getString(cursor
							.getColumnIndex("note_author_id")));
					noteHistory.setNoteTitle(cursor.getString(cursor
							.getColumnIndex("note_name")));
					noteHistory.setNotePath(cursor.getString(cursor
							.getColumnIndex("note_path")));
					noteHistory.setNoteCreateTime(cursor.getLong(cursor
							.getColumnIndex("note_create_time")));
					noteHistory.setNailPath(cursor.getString(cursor
							.getColumnIndex("note_nail_path")));
					noteHistory.setOfnoteid(cursor.getInt(cursor
							.getColumnIndex("note_ofnoteid")));
					noteHistory.setfNoteid(cursor.getInt(cursor
							.getColumnIndex("note_lastnoteid")));
					noteHistory.setfJid(cursor.getString(cursor
							.getColumnIndex("note_fromjid")));
					noteHistory.setDirection(cursor.getInt(cursor
							.getColumnIndex("note_direction")));
					noteHistory.setWidth(cursor.getInt(cursor
							.getColumnIndex("note_width")));
					noteHistory.setHeight(cursor.getInt(cursor
							.getColumnIndex("note_height")));
					noteHistory.setMaxUrl(cursor.getString(cursor
							.getColumnIndex("note_maxurl")));
					aList.add(noteHistory);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
			close();
		}
		return aList;
	}

	public ArrayList<String> queryNoteHistoryByStyle(ArrayList<Note> list) {
		ArrayList<String> list1 = new ArrayList<String>();
		// Scans <sdPath>/huaba/user/<name>/nativenote, creating it if missing, and inserts a
		// note_history row with note_style 4 for each file whose checked name is not already a
		// title in list.
		open();
		try {
			// With no SD path nothing is scanned and nothing is inserted.
			if (BitmapCache.getInstance().getSdPath() != null) {
				StringBuffer sBuffer = new StringBuffer(BitmapCache
						.getInstance().getSdPath());
				sBuffer.append("/huaba/user");
				sBuffer.append("/");
				sBuffer.append(PGUtil.getNameFromJID(HuabaApplication.mSettings));
				sBuffer.append("/nativenote");
				File file = new File(sBuffer.toString());
				if (!file.exists()) {
					file.mkdirs();
				}

				File[] files = file.listFiles();
				// An empty directory, or one that cannot be listed, returns at once; the finally
				// block still calls close().
				if (files == null || files.length <= 0) {
					return list1;
				}
				for (int i = 0; i < files.length; i++) {
					File cFile = files[i];
					final String name = PGUtil.checkNativeNoteName(cFile
							.getName());
					// Names are compared only with the titles in list, not with rows already in
					// note_history.
					if (isExist(name, list)) {
						continue;
					}
					ContentValues values = new ContentValues();
					values.put("note_name", name);
					values.put("note_create_time", cFile.lastModified());
					values.put("note_style", 4);// 本地图片为4
					values.put("note_path", cFile.getAbsolutePath());

					// When either reported dimension is 0 both are replaced by the screen size.
					// Example: a file reported as 0 by 600 is stored with the screen width and
					// height.
					int[] temp = PGUtil.getWidthHeight(cFile.getAbsolutePath());
					if (temp[0] == 0 || temp[1] == 0) {
						temp = new int[] { HuabaApplication.getmScreenWidth(),
								HuabaApplication.getmScreenHeight() };
					}
					values.put("note_width", temp[0]);
					values.put("note_height", temp[1]);

					getDb().insert("note_history", null, values);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close();
		}
		return list1;
	}

	/**
	 * Linear search by equals on note titles; a list that PGUtil.isListNull treats as empty gives
	 * false.
	 */
	private boolean isExist(String name, ArrayList<Note> list) {
		if (!PGUtil.isListNull(list)) {
			for (int i = 0; i < list.size(); i++) {
				if (name.equals(list.get(i).getNoteTitle())) {
					return true;
				}
			}
		}
		return false;
	}

	/****************************** 插入评论 ************************************/
	public void insertNoteComment(Comment comment) {
		// Stores comment_read as supplied; makeCommentRead() later sets it to 1 for all rows.
		open();
		ContentValues values = new ContentValues();
		values.put("note_id", comment.getNoteId());
		values.put("note_type", comment.getNoteType());
		values.put("comment_author", comment.getCommentAuthor());
		values.put("comment_author_id", comment.getCommentAuthorId());
		values.put("comment_content", comment.getCommentContent());
		values.put("comment_time", comment.getCommentTime());
		values.put("comment_title", comment.getCommentTitle());
		values.put("comment_read", comment.getCommentRead());
			getDb().insert("note_comment", null, values);

		close();
	}

	// 查询评论列表
	/**
	 * @param comment_time
	 *            此time之前的评论
	 * @param mLimit
	 *            批量查询
	 * @return 评论列表
	 */
	public ArrayList<Comment> queryNoteComment(String comment_time,
			String mLimit) {
		// One page of comments with time strictly before comment_time, newest first, at most
		// mLimit rows. Author, content and title are turned back by hbsign2emoji.
		open();
		ArrayList<Comment> mlist = new ArrayList<Comment>();
		String selection = "comment_time <?";
		String[] selectionArgs = new String[] { comment_time };
		String limit = mLimit;
		Cursor cursor = null;
		try {

			cursor = getDb()
					.query("note_comment", null, selection, selectionArgs,
							null, null, "comment_time DESC", limit);

			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					Comment comment = new Comment();
					comment.setNoteId(cursor.getInt(cursor
							.getColumnIndex("note_id")));
					comment.setNoteType(cursor.getInt(cursor
							.getColumnIndex("note_type")));
					comment.setCommentAuthor(FourBytesCheck.hbsign2emoji(cursor
							.getString(cursor
									.getColumnIndex("comment_author"))));
					comment.setCommentAuthorId((cursor.getString(cursor
							.getColumnIndex("comment_author_id"))));
					comment.setCommentContent(FourBytesCheck.hbsign2emoji(cursor
							.getString(cursor
									.getColumnIndex("comment_content"))));
					comment.setCommentTitle(FourBytesCheck.hbsign2emoji(cursor
							.getString(cursor.getColumnIndex("comment_title"))));
					comment.setCommentTime(cursor.getLong(cursor
							.getColumnIndex("comment_time")));
					comment.setCommentRead(cursor.getInt(cursor
							.getColumnIndex("comment_read")));
					mlist.add(comment);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
			close();
		}
		return mlist;
	}

	/**
	 * Counts unread comments, those with comment_read 0; it returns 0 if the query throws.
	 */
	public int queryNewCommentNumber() {
		open();
		int number = 0;
		Cursor cur = null;
		try {
			String selection = "comment_read=0";
			cur = getDb().query("note_comment", null, selection, null, null, null, null);
			number = cur.getCount();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cur);
			close();
		}
		return number;
	}

	public boolean queryComForNum() {
		// Writes the unread counts of comments and forum replies into PGUtil.commentNum and
		// PGUtil.forumReplyNum. Returns false if either query throws, in which case the first
		// count may already be updated.
		boolean flag = true;
		open();
		Cursor cur = null;
		try {
			String selection = "comment_read=0";
			cur = getDb().query("note_comment", null, selection, null, null, null, null);
			if (cur != null) {
				PGUtil.commentNum = cur.getCount();
			}
			// The first cursor is closed before cur is reused, because the finally block can only
			// close the second one.
			closeCursor(cur);

			cur = getDb().query("forum_reply", null, "forum_read=0", null, null, null, null);
			if (cur != null) {
				PGUtil.forumReplyNum = cur.getCount();
			}
		} catch (Exception e) {
			e.printStackTrace();
			flag = false;
		} finally {
			closeCursor(cur);
			close();
		}
		return flag;
	}

	// 将所有评论标记为已读
	public void makeCommentRead() {
		// No where clause: every comment row is marked read.
		open();
		ContentValues values = new ContentValues();
		values.put("comment_read", 1);
		getDb().update("note_comment", values, null, null);
		close();
	}

	/********************************* 用户信息插入 ************************************************/

	public void insertPersonalInfo(PersonalInfo pInfo) {
		// A null info or null jid writes nothing. Any existing row for the jid is deleted and a
		// fresh one inserted, so each jid keeps a single row with the latest values.
		if (pInfo == null)
			return;
		String jid = pInfo.getjId();
		if (jid == null) {
			return;
		}
		// Example: "user@host/HuaLiao" becomes "user@host". The getters strip the same suffix, so
		// lookups use the same key as writes.
		if (jid.endsWith("/HuaLiao")) {
			jid = jid.substring(0, jid.indexOf("/HuaLiao"));
		}
		open();
		ContentValues values = new ContentValues();
		Log.d("yj", "insertPersonalInfo-jid->" + jid);
		values.put(PersonalInfo.JID, jid);

		values.put(PersonalInfo.NICKNAME, pInfo.getNickName());
		values.put(PersonalInfo.SIGN, pInfo.getSign());
		values.put(PersonalInfo.POINTS, pInfo.getPoints());
		values.put(PersonalInfo.GENDER, pInfo.getGender());
		values.put(PersonalInfo.AGE, pInfo.getAge());
		values.put(PersonalInfo.ZONE, pInfo.getZone());
		values.put(PersonalInfo.ONOFF, pInfo.getOnOff());
		values.put(PersonalInfo.URL, pInfo.getUrl());
		values.put(PersonalInfo.FANSNUM, pInfo.getFansNum());
		values.put(PersonalInfo.HONOUR, pInfo.getHonour());
		values.put(PersonalInfo.ISATTENTION, pInfo.getIsAttention());
		values.put(PersonalInfo.ISFRIEND, pInfo.getIsFriend());

		try {
			getDb().delete(
					"personalinfo",
					new StringBuilder(PersonalInfo.JID).append("=?")
							.toString(), new String[] { jid });
			getDb().insert("personalinfo", null, values);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close();
		}
	}

	/********************** 获取用户头像URL *****************/

	public String getPersonalUrl(String jid) {
		// Returns only the URL column for the stripped jid, or null when the jid is null, no row
		// matches, or the query throws.
		String url = null;
		if (jid == null) {
			return url;
		}
		if (jid.endsWith("/HuaLiao")) {
			jid = jid.substring(0, jid.indexOf("/HuaLiao"));
		}
		Cursor cur = null;
		open();
		try {
			cur = getDb()
					.query("personalinfo",
							new String[] { PersonalInfo.URL },
							new StringBuilder(PersonalInfo.JID).append("=?")
									.toString(), new String[] { jid }, null,
							null, null);
			if (cur != null && cur.moveToFirst()) {
				url = cur.getString(cur.getColumnIndex(PersonalInfo.URL));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cur);
			close();
		}
		return url;
	}

	/********************* 获取头像名字nickname **************************/
	public String getPersonalName(String jid) {

		// Same lookup as getPersonalUrl(jid) but returns the nickname column; null when absent.
		String nickName = null;
		if (jid == null) {
			return nickName;
		}
		if (jid.endsWith("/HuaLiao")) {
			jid = jid.substring(0, jid.indexOf("/HuaLiao"));
		}
		Cursor cur = null;
		open();
		try {
			StringBuffer str = new StringBuffer(PersonalInfo.JID);
			str.append("=?");
			cur = getDb().query("personalinfo", null, str.toString(),
					new String[] { jid }, null, null, null);
			if (cur != null && cur.moveToNext()) {
				nickName = cur.getString(cur
						.getColumnIndex(PersonalInfo.NICKNAME));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cur);
			close();
		}
		return nickName;
	}

	public HashMap<String, String> getPersonalUrl() {
		// A non-empty cache short-circuits the query, so rows written after the first fill are not
		// picked up here.
		if (hMap != null && !hMap.isEmpty()) {
			return hMap;
		}
		open();
		Cursor cur = null;
		try {
			cur = getDb().query(
					"personalinfo",
					new String[] { PersonalInfo.JID, PersonalInfo.URL }, null,
					null, null, null, null);
			if (cur != null) {
				cur.moveToFirst();
				for (int i = 0; i < cur.getCount(); i++) {
					String jid = cur.getString(cur
							.getColumnIndex(PersonalInfo.JID));
					// Keys are stripped of "/HuaLiao" the same way as in the single-jid lookups.
					// Exceptions are swallowed, so a failure leaves a partly filled map.
					if (jid.endsWith("/HuaLiao")) {
						jid = jid.substring(0, jid.indexOf("/HuaLiao"));

					}
					hMap.put(jid, cur.getString(cur
							.getColumnIndex(PersonalInfo.URL)));
					cur.moveToNext();
				}
			}
		} catch (Exception e) {

		} finally {
			closeCursor(cur);
			close();
		}
		return hMap;
	}

	/**
	 * Returns null for a null jid or when no row matches. jId is set from the stripped argument,
	 * not read from the row.
	 */
	public PersonalInfo getPersonalInfo(String jid) {
		if (jid == null) {
			return null;
		}
		if (jid.endsWith("/HuaLiao")) {
			jid = jid.substring(0, jid.indexOf("/HuaLiao"));
		}
		Log.d("yj", "getPersonalInfo-jid->" + jid);
		PersonalInfo pInfo = null;
		Cursor cur = null;
		open();
		try {
			StringBuffer str = new StringBuffer(PersonalInfo.JID);
			str.append("=?");
			cur = getDb().query("personalinfo", null, str.toString(),
					new String[] { jid }, null, null, null);
			if (cur != null && cur.moveToNext()) {
				pInfo = new PersonalInfo();
				pInfo.setjId(jid);
				pInfo.setAge(cur.getInt(cur
						.getColumnIndex(PersonalInfo.AGE)));
				pInfo.setGender(cur.getInt(cur
						.getColumnIndex(PersonalInfo.GENDER)));
				pInfo.setNickName(cur.getString(cur
						.getColumnIndex(PersonalInfo.NICKNAME)));
				pInfo.setOnOff(cur.getInt(cur
						.getColumnIndex(PersonalInfo.ONOFF)));
				pInfo.setPoints(cur.getInt(cur
						.getColumnIndex(PersonalInfo.POINTS)));
				pInfo.setSign(cur.getString(cur
						.getColumnIndex(PersonalInfo.SIGN)));
				pInfo.setUrl(cur.getString(cur
						.getColumnIndex(PersonalInfo.URL)));
				pInfo.setZone(cur.getString(cur
						.getColumnIndex(PersonalInfo.ZONE)));
				pInfo.setFansNum(cur.getInt(cur
						.getColumnIndex(PersonalInfo.FANSNUM)));
				pInfo.setHonour(cur.getString(cur
						.getColumnIndex(PersonalInfo.HONOUR)));
				pInfo.setIsAttention(cur.getInt(cur
						.getColumnIndex(PersonalInfo.ISATTENTION)));
				pInfo.setIsFriend(cur.getInt(cur
						.getColumnIndex(PersonalInfo.ISFRIEND)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cur);
			close();
		}
		return pInfo;
	}

	public Object queryOrInsertNativeNotes(String noteTitle, long createTime) {
		// Two modes chosen by the title: a null or empty title returns an ArrayList of NativeNote,
		// newest first, or null when the table is empty; any other title inserts a row and returns
		// the stored title as a String. Callers must cast according to the mode.
		open();
		Cursor cur = null;
		Object value = null;
		try {
			if (noteTitle == null || "".equals(noteTitle)) {
				cur = getDb().query(
						"nativenote",
						new String[] { "native_note_name",
								"native_note_create_time" }, null, null, null,
						null, "native_note_create_time DESC");

				if (cur != null && cur.getCount() > 0) {
					ArrayList<NativeNote> list = new ArrayList<NativeNote>();
					cur.moveToFirst();
					for (int i = 0; i < cur.getCount(); i++) {
						NativeNote nativeNote = new NativeNote();
						nativeNote.setNoteTitle(cur.getString(cur
								.getColumnIndex("native_note_name")));
						nativeNote.setCreateTime(cur.getLong(cur
								.getColumnIndex("native_note_create_time")));
						list.add(nativeNote);
						cur.moveToNext();
					}
					value = list;
					// Returning inside try still runs the finally block, so the cursor and session
					// are released.
					return value;
				}
			} else {
				// An existing row with the same name triggers the timestamp suffix below;
				// otherwise the title is stored unchanged.
				cur = getDb().query("nativenote", null,
						"native_note_name = ?", new String[] { noteTitle },
						null, null, null);
				// 重名时在标题后追加创建时间
				if (cur != null && cur.getCount() > 0) {
					// The suffix is createTime formatted as yyyyMMddHHmmss, so the stored title is
					// the requested one followed by 14 digits. The new title is not looked up
					// again.
					noteTitle = noteTitle
							+ new SimpleDateFormat("yyyyMMddHHmmss", Locale
									.getDefault()).format(createTime);
				}
				// The cursor is closed before inserting; the finally call then finds it closed and
				// does nothing.
				closeCursor(cur);
				ContentValues values = new ContentValues();
				values.put("native_note_name", noteTitle);
				values.put("native_note_create_time", createTime);
				getDb().insert("nativenote", null, values);
				// The returned String is the title as stored, including any suffix, so callers
				// should use it rather than the title they passed.
				value = noteTitle;

			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cur);
			close();
		}
		return value;
	}

	/***************************** 更新 native note(本地笔记) ********************************/
	public void updateNativeNote(String title, long createName) {
		// Changes note_create_time in note_history, not in nativenote, for every row named title;
		// the createName argument carries the time value. Errors are silently dropped.
		open();
		ContentValues values = new ContentValues();
		values.put("note_create_time", createName);
		try {
			getDb()
					.update("note_history", values, "note_name = ?",
							new String[] { title });
		} catch (Exception e) {
		}

		close();
	}

	// 新增收藏笔记
	public void insertCollectNotes(ArrayList<Note> list) {
		// One collect row per Note, with the author id in collect_jid and the author name in
		// collect_nickname. A null or empty list writes nothing, but the session is still opened
		// and closed.
		open();
		try {
			if (list != null && list.size() > 0) {
				for (int i = 0; i < list.size(); i++) {
					Note collectNote = list.get(i);
					ContentValues values = new ContentValues();
					values.put("collect_id", collectNote.getCollectId());
					values.put("note_id", collectNote.getNoteId());
					values.put("collect_jid", collectNote.getNoteAuthorId());
					values.put("collect_name", collectNote.getNoteTitle());
					values.put("collect_nickname", collectNote.getNoteAuthor());
					values.put("collect_path", collectNote.getNotePath());
					values.put("collect_type", collectNote.getNoteType());
					values.put("collect_create_time",
							collectNote.getNoteCreateTime());
					values.put("collect_note_nailpath", collectNote.getNailPath());
					getDb().insert("collect", null, values);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close();
		}

	}

	/**
	 * Single-note form of insertCollectNotes with the same column mapping.
	 */
	public void insertCollectNote(Note collectNote) {
		open();
		try {
			ContentValues values = new ContentValues();
			values.put("collect_id", collectNote.getCollectId());
			values.put("note_id", collectNote.getNoteId());
			values.put("collect_jid", collectNote.getNoteAuthorId());
			values.put("collect_name", collectNote.getNoteTitle());
			values.put("collect_nickname", collectNote.getNoteAuthor());
			values.put("collect_path", collectNote.getNotePath());
			values.put("collect_type", collectNote.getNoteType());
			values.put("collect_create_time",
					collectNote.getNoteCreateTime());
			values.put("collect_note_nailpath", collectNote.getNailPath());
			getDb().insert("collect", null, values);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close();
		}
	}

	// 查询收藏笔记
	public ArrayList<Note> queryCollectNotes(int collectId, String limit) {
		// Keyset paging by collect_id. Example: collectId 50 with limit "10" returns up to ten
		// rows with ids 49 and below, highest first.
		ArrayList<Note> collectList = new ArrayList<Note>();
		open();
		Cursor cur = null;
		try {
			String coll = String.valueOf(collectId);
			String[] selectionArgs = new String[] { coll };
			String mLimit = limit;
			StringBuffer selection = new StringBuffer("collect_id");
			selection.append(" <?");
			StringBuffer orderby = new StringBuffer("collect_id");
			orderby.append(" DESC");
			cur = getDb().query("collect", null, selection.toString(),
					selectionArgs, null, null, orderby.toString(), mLimit);
			if (cur != null && cur.getCount() > 0) {
				cur.moveToFirst();
				for (int i = 0; i < cur.getCount(); i++) {
					Note note = new Note();
					note.setCollectId(cur.getInt(cur
							.getColumnIndex("collect_id")));
					note.setNoteAuthor(cur.getString(cur
							.getColumnIndex("collect_nickname")));
					note.setNoteAuthorId(cur.getString(cur
							.getColumnIndex("collect_jid")));
					note.setNoteCreateTime(cur.getLong(cur
							.getColumnIndex("collect_create_time")));
					note.setNoteId(cur.getInt(cur
							.getColumnIndex("note_id")));
					note.setNotePath(cur.getString(cur
							.getColumnIndex("collect_path")));
					note.setNoteTitle(cur.getString(cur
							.getColumnIndex("collect_name")));
					note.setNoteType(cur.getInt(cur
							.getColumnIndex("collect_type")));
						note.setNailPath(cur.getString(cur.getColumnIndex("collect_note_nailpath")));
					collectList.add(note);
					cur.moveToNext();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cur);
			close();
		}
		return collectList;
	}

	// 查询收藏笔记
	public ArrayList<Note> queryCollectNotes(String limit) {
		// First page of favourites: no lower bound, highest collect_id first, at most limit rows.
		ArrayList<Note> collectList = new ArrayList<Note>();
		open();
		Cursor cur = null;
		try {
			String mLimit = limit;
			cur = getDb().query("collect", null, null, null, null, null,
					"collect_id DESC", mLimit);
			if (cur != null && cur.getCount() > 0) {
				cur.moveToFirst();
				for (int i = 0; i < cur.getCount(); i++) {
					Note note = new Note();
					note.setCollectId(cur.getInt(cur
							.getColumnIndex("collect_id")));
					note.setNoteAuthor(cur.getString(cur
							.getColumnIndex("collect_nickname")));
					note.setNoteAuthorId(cur.getString(cur
							.getColumnIndex("collect_jid")));
					note.setNoteCreateTime(cur.getLong(cur
							.getColumnIndex("collect_create_time")));
					note.setNoteId(cur.getInt(cur
							.getColumnIndex("note_id")));
					note.setNotePath(cur.getString(cur
							.getColumnIndex("collect_path")));
					note.setNoteTitle(cur.getString(cur
							.getColumnIndex("collect_name")));
					note.setNoteType(cur.getInt(cur
							.getColumnIndex("collect_type")));
					note.setNailPath(cur.getString(cur
							.getColumnIndex("collect_note_nailpath")));
					Log.i("DBAdapter", "----------nailPath:"+note.getNailPath());
					collectList.add(note);
					cur.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cur);
			close();
		}
		return collectList;
	}

	// 插入板块
	public void insertSection(List<SectionBean> list) {
		// Replaces the section table with ids and names only; about, logo, admins, posts and
		// version are filled in later by updateSection. A null or empty list leaves the table as
		// it was.
		try {
			open();
			if (!PGUtil.isListNull(list)) {
				//删除版块
				getDb().delete("section", null, null);
				for (int i = 0; i < list.size(); i++) {
					SectionBean mSectionBean = list.get(i);
					ContentValues values = new ContentValues();
					values.put("section_id", mSectionBean.getId());
					values.put("section_name", mSectionBean.getName());
					getDb().insert("section", null, values);
				}
			}
		} catch (Exception e) {
		} finally {
			close();
		}

	}

	// 更新板块
	public void updateSection(List<SectionBean> list) {

		// Updates rows by section_id; sections not already in the table match no row, and nothing
		// is inserted for them.
		try {
			open();
			if (list != null && !list.isEmpty()) {
				for (int i = 0; i < list.size(); i++) {
					SectionBean mSectionBean = list.get(i);
					ContentValues values = new ContentValues();
					values.put("section_about", mSectionBean.getAbout());
					values.put("section_array", mSectionBean.getJsonArray());
					values.put("section_logo", mSectionBean.getLogo());
					values.put("section_name", mSectionBean.getName());
					values.put("section_posts", mSectionBean.getPosts());
					values.put("section_comtime", mSectionBean.getComtime());
					values.put("section_version", mSectionBean.getVersion());
					getDb().update(
							"section",
							values,
							"section_id" + "=?",
							new String[] { String.valueOf(mSectionBean.getId()) });
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close();
		}

	}

	public void updateSectionPosts(int section_id, int section_posts,
			long setion_commetTime) {
		// Sets the post count and last comment time of one section; an id with no row changes
		// nothing.
		try {
			open();
			ContentValues values = new ContentValues();
			values.put("section_posts", section_posts);
			values.put("section_comtime", setion_commetTime);
			getDb().update("section", values, "section_id" + "=?",
					new String[] { String.valueOf(section_id) });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close();
		}

	}

	// 查询板块
	public void querySection() {
		// PGUtil.allList is cleared before the query, so a failed read leaves it empty; it is then
		// refilled with id and name in ascending id order.
		PGUtil.allList.clear();
		open();
		Cursor cur = null;
		try {
			cur = getDb().query("section", null, null, null, null, null,
					"section_id" + " ASC");
			if (cur != null && cur.moveToFirst()) {
				for (int i = 0; i < cur.getCount(); i++) {
					SectionBean mSectionBean = new SectionBean();
					mSectionBean.setId(cur.getInt(cur
							.getColumnIndex("section_id")));
					mSectionBean.setName(cur.getString(cur
							.getColumnIndex("section_name")));
					PGUtil.allList.add(mSectionBean);
					cur.moveToNext();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cur);
			close();
		}

	}

	public List<SectionBean> querySection(List<SectionBean> graffitiList,
			List<SectionBean> allList) {
		// Splits the sections into the returned list and graffitiList while appending every
		// section to allList, and wipes everything when an id repeats. allList must not be null.
		List<SectionBean> stationList = new ArrayList<SectionBean>();
		open();
		Cursor cur = null;
		try {
			cur = getDb().query("section", null, null, null, null, null,
					"section_id" + " ASC");
			if (cur != null && cur.moveToFirst()) {
				for (int i = 0; i < cur.getCount(); i++) {
					SectionBean mSectionBean = new SectionBean();
					mSectionBean.setAbout(cur.getString(cur
							.getColumnIndex("section_about")));
					mSectionBean.setJsonArray(cur.getString(cur
							.getColumnIndex("section_array")));
					String jsonArray = mSectionBean.getJsonArray();
					// section_array holds a JSON array of objects with nickname and jid; null
					// elements are skipped. A JSON error jumps to the catch, and the method
					// returns the station list built so far.
					if (!PGUtil.isStringNull(jsonArray)) {
						JSONArray mJsonArray = new JSONArray(jsonArray);
						if (mJsonArray.length() > 0) {
							ArrayList<AdminInfoBean> listA = new ArrayList<AdminInfoBean>();
							for (int j = 0; j < mJsonArray.length(); j++) {
								if (!mJsonArray.isNull(j)) {
									JSONObject jsonObj = (JSONObject) mJsonArray
											.get(j);
									AdminInfoBean adminInfoBean = new AdminInfoBean();
									adminInfoBean.setAdmin(jsonObj
											.getString("nickname"));
									adminInfoBean.setJid(jsonObj
											.getString("jid"));
									listA.add(adminInfoBean);
								}
							}
							mSectionBean.setAdminList(listA);
						}
					}
					int section_id = cur.getInt(cur
							.getColumnIndex("section_id"));
					mSectionBean.setId(section_id);
					mSectionBean.setLogo(cur.getString(cur
							.getColumnIndex("section_logo")));
					mSectionBean.setName(cur.getString(cur
							.getColumnIndex("section_name")));
					mSectionBean.setPosts(cur.getInt(cur
							.getColumnIndex("section_posts")));
					mSectionBean.setComtime(cur.getLong(cur
							.getColumnIndex("section_comtime")));
					mSectionBean.setVersion(cur.getInt(cur
							.getColumnIndex("section_version")));
					// Example: id 19999 goes to the returned list, while id 20000 goes to
					// graffitiList, or is not added to either list when graffitiList is null.
					if (section_id < 20000) {
						stationList.add(mSectionBean);
					} else {
						if (graffitiList != null) {
							graffitiList.add(mSectionBean);
						}
					}
					// 出现重复板块时清空板块表并返回空列表
					for (int s = 0; s < allList.size(); s++) {
						if (section_id == allList.get(s).getId()) {
							getDb().delete("section", null, null);
							allList.clear();
							if (graffitiList != null) {
								graffitiList.clear();
							}
							stationList = new ArrayList<SectionBean>();
							return stationList;
						}
					}
					allList.add(mSectionBean);
					cur.moveToNext();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cur);
			close();
		}
		return stationList;

	}

	/**
	 * Each string is matched against collect_id, one delete per entry; exceptions are silently
	 * dropped.
	 */
	public void deleteCollectNotes(List<String> deleteList) {
		try {

			open();
			if (deleteList != null && !deleteList.isEmpty()) {
				for (int i = 0; i < deleteList.size(); i++) {
					getDb().delete("collect", "collect_id =?",
							new String[] { deleteList.get(i) });
				}
			}
		} catch (Exception e) {

		} finally {
			close();
		}

	}

	/**
	 * Null-safe and repeatable: a cursor already closed, or never opened, is skipped.
	 */
	private void closeCursor(Cursor cur) {
		if (cur != null && !cur.isClosed()) {
			cur.close();
		}
	}

	// 插入论坛回复
	public void insertForumReply(LabelReplyBean mLabelReplyBean) {
		// forum_read is stored as supplied; makeForumReplyRead() later sets every row to 1.
		try {
			open();
			ContentValues values = new ContentValues();
			values.put("forum_jid", mLabelReplyBean.getReplyJid());
			values.put("forum_headline", mLabelReplyBean.getHeadLine());
			values.put("forum_id", mLabelReplyBean.getReplyId());
			values.put("forum_ctext", mLabelReplyBean.getReplyCText());
			values.put("forum_reply_time", mLabelReplyBean.getReplyCreateTime());
			values.put("forum_nickname", mLabelReplyBean.getReplyNickName());
			values.put("forum_read", mLabelReplyBean.getIsRead());
			values.put("forum_num", mLabelReplyBean.getNum());
			values.put("forum_replay_id2", mLabelReplyBean.getReplayid2());
			getDb().insert("forum_reply", null, values);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close();
		}

	}

	// 查询论坛回复
	public int queryForumReplyNumber() {
		// Counts replies with forum_read 0; it returns 0 if the query throws.
		open();
		int number = 0;
		Cursor cur = null;
		try {
			String selection = "forum_read=0";
			cur = getDb().query("forum_reply", null, selection, null, null, null, null);
			number = cur.getCount();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cur);
			close();
		}
		return number;
	}

	/**
	 * No where clause: every forum reply is marked read.
	 */
	public void makeForumReplyRead() {
		open();
		ContentValues values = new ContentValues();
		values.put("forum_read", 1);
		try {
			getDb().update("forum_reply", values, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close();
		}

	}

	/**
	 * Returns the value reported by delete for a whole-table delete, or 0 if it throws.
	 */
	public int deleteForumFeply() {
		open();
		int number = 0;
		try {
			number = getDb().delete("forum_reply", null, null);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close();
		}
		return number;
	}

	// 查询论坛回复列表
	/**
	 * @param reply_time
	 *            此time之前的回复
	 * @param mLimit
	 *            批量查询
	 * @return 回复列表
	 */
	public ArrayList<LabelReplyBean> queryForumReply(String reply_time,
			String mLimit) {
		// One page of replies with time strictly before reply_time, newest first, at most mLimit
		// rows. Text, nickname and headline are turned back by hbsign2emoji.
		ArrayList<LabelReplyBean> mlist = new ArrayList<LabelReplyBean>();
		open();
		StringBuffer selection = new StringBuffer("forum_reply_time");
		selection.append(" <?");
		StringBuffer orderby = new StringBuffer("forum_reply_time");
		orderby.append(" DESC");
		String[] selectionArgs = new String[] { reply_time };
		String limit = mLimit;
		Cursor cursor = null;
		try {
			cursor = getDb().query("forum_reply", null, selection.toString(),
					selectionArgs, null, null, orderby.toString(), limit);

			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					LabelReplyBean replyBean = new LabelReplyBean();
					replyBean
							.setReplyId(cursor.getInt(cursor
									.getColumnIndex("forum_id")));
					replyBean.setReplyCText(FourBytesCheck
							.hbsign2emoji(cursor.getString(cursor
									.getColumnIndex("forum_ctext"))));
					replyBean.setReplyJid(cursor.getString(cursor
							.getColumnIndex("forum_jid")));
					replyBean.setReplyNickName(FourBytesCheck
							.hbsign2emoji((cursor.getString(cursor
									.getColumnIndex("forum_nickname")))));
					replyBean.setReplyCreateTime(cursor.getLong(cursor
							.getColumnIndex("forum_reply_time")));
					replyBean.setHeadLine(FourBytesCheck.hbsign2emoji(cursor
							.getString(cursor.getColumnIndex("forum_headline"))));
					replyBean
							.setIsRead(cursor.getInt(cursor
									.getColumnIndex("forum_read")));
					replyBean
							.setNum(cursor.getInt(cursor.getColumnIndex("forum_num")));
					replyBean.setReplayid2(cursor.getInt(cursor
							.getColumnIndex("forum_replay_id2")));
					mlist.add(replyBean);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
			close();
		}
		return mlist;
	}

	// 向数据库中插入jid值
	public void insertFriendJid(String jid) {
		// Plain insert with no lookup first; queryFriendJid(jid) only checks whether at least one
		// row exists.
		open();
		ContentValues values = new ContentValues();
		values.put("jid", jid);
		try {
			getDb().insert("friend", null, values);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close();
		}
	}

	/**
	 * Only logs each stored jid; nothing is returned or cached.
	 */
	public void queryFriendJid() {
		Cursor cur = null;
		try {
			open();
			cur = getDb().query("friend", null, null, null, null, null, null);
			if (cur != null) {
				while (cur.moveToNext()) {
					String jid = cur.getString(cur.getColumnIndex("jid"));
					Log.i("yyziye", "jid==" + jid);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cur);
			close();
		}

	}

	/**
	 * True when at least one friend row has this jid; false when there is none or the query
	 * throws.
	 */
	public boolean queryFriendJid(String jid) {
		boolean flag = false;
		Cursor cur = null;
		StringBuffer str = new StringBuffer("jid");
		str.append("=?");
		open();
		try {
			cur = getDb().query("friend", null, str.toString(),
					new String[] { jid }, null, null, null);

			if (cur != null && cur.getCount() > 0) {
				flag = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cur);
			close();
		}

		return flag;
	}

	// 清空好友jid表
	public void cleanFriendTable() {
		// Empties the friend table; errors are only printed.
		open();

		try {
			getDb().delete("friend", null, null);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close();
		}

	}

	/**
	 * Replaces the forum list with headline, forum id and post id. The flag is raised after the
	 * delete and before the inserts, so other threads cannot close the helper while the batch
	 * runs. A null or empty list keeps the old rows.
	 */
	public void insertHuabaForum(List<RankInfo> rankInfoList) {
		try {
			open();
			if (rankInfoList != null && rankInfoList.size() > 0) {
				// 清空表
				getDb().delete("huaba_forum", null, null);
				isForumInserting = true;
				for (int i = 0; i < rankInfoList.size(); i++) {
					RankInfo rankInfo = rankInfoList.get(i);
					ContentValues contentValues = new ContentValues();
					contentValues
							.put("forum_headline", rankInfo.getHeadline());
					contentValues.put("forum_forumid", rankInfo.getForumid());
					contentValues.put("forum_postid", rankInfo.getPostid());

					getDb().insert("huaba_forum", null, contentValues);
				}
				isForumInserting = false;
			}
		} catch (Exception e) {
			isForumInserting = false;
		} finally {
			close();
		}

	}

	/**
	 * Rows come back in the table's natural order, since no ORDER BY is given.
	 */
	public ArrayList<RankInfo> queryHuabaForum() {

		Log.d("Database", "queryHuabaForum open");
		open();
		Cursor cursor = null;
		ArrayList<RankInfo> rankInfoList = new ArrayList<RankInfo>();
		try {
			cursor = getDb().query("huaba_forum", null, null, null, null, null,
					null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				for (int i = 0; i < cursor.getCount(); i++) {
					RankInfo rankInfo = new RankInfo();
					rankInfo.setHeadline(cursor.getString(cursor
							.getColumnIndex("forum_headline")));
					rankInfo.setForumid(cursor.getInt(cursor
							.getColumnIndex("forum_forumid")));
					rankInfo.setPostid(cursor.getInt(cursor
							.getColumnIndex("forum_postid")));
					rankInfoList.add(rankInfo);
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
			close();

		}
		return rankInfoList;

	}

	/**
	 * Reads the same huaba_forum rows as queryHuabaForum but maps them into LabelBean: headline to
	 * label name, forum id to plateid, post id to id, and status fixed to "1".
	 */
	public List<LabelBean> queryPost() {

		Log.d("Database", "queryHuabaForum open");
		open();
		Cursor cursor = null;
		ArrayList<LabelBean> rankInfoList = new ArrayList<LabelBean>();
		try {
			cursor = getDb().query("huaba_forum", null, null, null, null, null,
					null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				for (int i = 0; i < cursor.getCount(); i++) {
					LabelBean rankInfo = new LabelBean();
					rankInfo.setLabelName(cursor.getString(cursor
							.getColumnIndex("forum_headline")));
					rankInfo.setPlateid(cursor.getInt(cursor
							.getColumnIndex("forum_forumid")));
					rankInfo.setId(cursor.getInt(cursor
							.getColumnIndex("forum_postid")));
					rankInfo.setStatus("1");
					rankInfoList.add(rankInfo);
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
			close();

		}
		return rankInfoList;

	}

	// 保存榜单数据
	public void insertHuabaBill(List<RankInfo> rankInfoList) {
		// Replaces the ranking table with the given list while isBillInserting keeps the helper
		// open. A null or empty list keeps the old rows, and any exception resets the flag.
		try {
			open();
			if (rankInfoList != null && rankInfoList.size() > 0) {
				isBillInserting = true;
				Log.d("Databases", "insertHuabaBill list.size=="
						+ rankInfoList.size());
				getDb().delete("huaba_bill", null, null);
				for (int i = 0; i < rankInfoList.size(); i++) {
					RankInfo rankInfo = rankInfoList.get(i);
					ContentValues contentValues = new ContentValues();
					contentValues.put("bill_ctext", rankInfo.getCtext());
					contentValues.put("bill_type", rankInfo.getNotetype());
					contentValues.put("bill_url", rankInfo.getUrl());
					contentValues.put("bill_nickname", rankInfo.getNickname());
					contentValues.put("bill_headline", rankInfo.getHeadline());
					contentValues.put("bill_noteid", rankInfo.getNoteid());
					contentValues.put("bill_jid", rankInfo.getJid());
					getDb().insert("huaba_bill", null, contentValues);
					Log.i("DBAdapter", "----------->i:" + i);
				}
				isBillInserting = false;
			}
		} catch (Exception e) {
			isBillInserting = false;
		} finally {
			close();
		}

	}

	// 查询榜单数据

	public List<RankInfo> queryHuabaBill() {
		// Maps each ranking row back into a RankInfo in the table's natural order; an empty table
		// gives an empty list.
		open();
		Cursor cursor = null;
		ArrayList<RankInfo> rankInfoList = new ArrayList<RankInfo>();
		try {
			cursor = getDb().query("huaba_bill", null, null, null, null, null,
					null);
			if (cursor != null && cursor.getCount() > 0) {
				Log.i("DBAdapter",
						"-------queryHuabaBill-------->cur.getcount:"
								+ cursor.getCount());
				cursor.moveToFirst();
				for (int i = 0; i < cursor.getCount(); i++) {
					RankInfo rankInfo = new RankInfo();
					rankInfo.setCtext(cursor.getString(cursor
							.getColumnIndex("bill_ctext")));
					rankInfo.setNotetype(cursor.getInt(cursor
							.getColumnIndex("bill_type")));
					rankInfo.setUrl(cursor.getString(cursor
							.getColumnIndex("bill_url")));
					rankInfo.setNickname(cursor.getString(cursor
							.getColumnIndex("bill_nickname")));
					rankInfo.setHeadline(cursor.getString(cursor
							.getColumnIndex("bill_headline")));
					rankInfo.setNoteid(cursor.getString(cursor
							.getColumnIndex("bill_noteid")));
					rankInfo.setJid(cursor.getString(cursor
							.getColumnIndex("bill_jid")));
					rankInfoList.add(rankInfo);
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
			close();

		}
		return rankInfoList;

	}

	/*
	 * 存储最热佳作内容
	 */
	public void insertHotOpus(List<Note> list) {
		// Same replace-then-insert pattern as insertHuabaBill on hot_opus, and it raises the same
		// isBillInserting flag.
		try {
			open();
			if (!PGUtil.isListNull(list)) {
				isBillInserting = true;
				Log.d("Databases", "insertHuabaBill list.size=="
						+ list.size());
				getDb().delete("hot_opus", null, null);
				for (int i = 0; i < list.size(); i++) {
					Note note = list.get(i);
					ContentValues contentValues = new ContentValues();
					contentValues.put("hot_appreid", note.getAppreid());
					contentValues.put("hot_faceurl", note.getNoteAuthorPhoto());
					contentValues.put("hot_headline", note.getNoteTitle());
					contentValues.put("hot_jid", note.getNoteAuthorId());
					contentValues.put("hot_nickname", note.getNoteAuthor());
					contentValues.put("hot_noteid", note.getNoteId());
					contentValues.put("hot_url", note.getNailPath());
					contentValues.put("hot_aspectratio", note.getAspectratio());
					getDb().insert("hot_opus", null, contentValues);
				}
				isBillInserting = false;
			}
		} catch (Exception e) {
			isBillInserting = false;
		} finally {
			close();
		}

	}

	/*
	 * 返回最热佳作集合
	 */
	public ArrayList<Note> queryHotOpus() {
		// Sorted by hot_appreid descending; the aspect ratio is read as a float to match the value
		// stored from the Note.
		open();
		Cursor cursor = null;
		ArrayList<Note> notes = new ArrayList<Note>();
		try {
			cursor = getDb().query("hot_opus", null, null, null, null, null,
					"hot_appreid DESC");
			if (cursor != null && cursor.getCount() > 0) {
				Log.i("DBAdapter",
						"-------queryHotOpus-------->cur.getcount:"
								+ cursor.getCount());
				cursor.moveToFirst();
				for (int i = 0; i < cursor.getCount(); i++) {
					Note note = new Note();
					note.setAppreid(cursor.getInt(cursor
							.getColumnIndex("hot_appreid")));
					note.setNoteAuthorPhoto(cursor.getString(cursor
							.getColumnIndex("hot_faceurl")));
					note.setNoteTitle(cursor.getString(cursor
							.getColumnIndex("hot_headline")));
					note.setNoteAuthorId(cursor.getString(cursor
							.getColumnIndex("hot_jid")));
					note.setNoteAuthor(cursor.getString(cursor
							.getColumnIndex("hot_nickname")));
					note.setNoteId(cursor.getInt(cursor
							.getColumnIndex("hot_noteid")));
					note.setNailPath(cursor.getString(cursor
							.getColumnIndex("hot_url")));
					note.setAspectratio(cursor.getFloat(cursor
							.getColumnIndex("hot_aspectratio")));

					notes.add(note);
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			closeCursor(cursor);
			close();

		}
		return notes;

	}

	// 插入部分内容
	public void insertPart(NotePartBean bean) {
		// The part text goes into the path column, taken from getNotepart.
		try {
			open();
			ContentValues values = new ContentValues();
			values.put("uuid", bean.getUuid());
			values.put("num", bean.getNum());
			values.put("comnum", bean.getComnum());
			values.put("notetype", bean.getNotetype());
			values.put("headline", bean.getHeadline());
			values.put("anon", bean.getAnon());
			values.put("points", bean.getPoints());
			values.put("path", bean.getNotepart());
			getDb().insert("note_part", null, values);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close();
		}

	}

	/**
	 * Both keys must match. Example: uuid "u" and comnum 3 bind as ["u","3"] and delete only that
	 * part.
	 */
	public void deletePart(String uuid, int comnum) {
		try {
			open();
			StringBuffer stringBuffer = new StringBuffer("uuid");
			stringBuffer.append(" =?");
			stringBuffer.append(" AND ");
			stringBuffer.append("comnum");
			stringBuffer.append(" =?");
			getDb()
					.delete("note_part", stringBuffer.toString(),
							new String[] { uuid, String.valueOf(comnum) });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close();
		}
	}

	/**
	 * All parts stored under the uuid, in table order; an empty list when there are none or the
	 * query throws.
	 */
	public ArrayList<NotePartBean> queryPart(String uuid) {
		ArrayList<NotePartBean> list = new ArrayList<NotePartBean>();
		Cursor c = null;
		try {
			open();
			c = getDb().query("note_part", null, "uuid=?",
					new String[] { uuid }, null, null, null);
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				for (int i = 0; i < c.getCount(); i++) {
					NotePartBean bean = new NotePartBean();
					bean.setUuid(c.getString(c.getColumnIndex("uuid")));
					bean.setNum(c.getInt(c.getColumnIndex("num")));
					bean.setComnum(c.getInt(c.getColumnIndex("comnum")));
					bean.setNotetype(c.getInt(c.getColumnIndex("notetype")));
					bean.setHeadline(c.getString(c.getColumnIndex("headline")));
					bean.setAnon(c.getInt(c.getColumnIndex("anon")));
					bean.setPoints(c.getInt(c.getColumnIndex("points")));
					bean.setNotepart(c.getString(c.getColumnIndex("path")));
					list.add(bean);
					c.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(c);
			close();
		}
		return list;
	}

	/**
	 * First part matching uuid and comnum, or null when absent or on error.
	 */
	public NotePartBean queryPart(String uuid, int comnum) {
		NotePartBean bean = null;
		Cursor c = null;
		try {
			open();
			StringBuffer stringBuffer = new StringBuffer("uuid");
			stringBuffer.append(" =?");
			stringBuffer.append(" AND ");
			stringBuffer.append("comnum");
			stringBuffer.append(" =?");
			c = getDb().query("note_part", null, stringBuffer.toString(),
					new String[] { uuid, String.valueOf(comnum) }, null, null,
					null);
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				bean = new NotePartBean();
				bean.setUuid(c.getString(c.getColumnIndex("uuid")));
				bean.setNum(c.getInt(c.getColumnIndex("num")));
				bean.setComnum(c.getInt(c.getColumnIndex("comnum")));
				bean.setNotetype(c.getInt(c.getColumnIndex("notetype")));
				bean.setHeadline(c.getString(c.getColumnIndex("headline")));
				bean.setAnon(c.getInt(c.getColumnIndex("anon")));
				bean.setPoints(c.getInt(c.getColumnIndex("points")));
				bean.setNotepart(c.getString(c.getColumnIndex("path")));
			}
		} catch (Exception e) {
			e.printStackTrace();
			bean = null;
		} finally {
			closeCursor(c);
			close();
		}
		return bean;
	}

	// 保存机型数据
	public void insertPhoneShell(ArrayList<PhoneShellBean> list) {
		// Replaces the phone_shell table with the given list; unlike most writers here, this
		// method has no try block around its work.
		open();
		getDb().delete("phone_shell", null, null);
		for (int i = 0; i < list.size(); i++) {
			ContentValues values = new ContentValues();
			values.put("phone_name", list.get(i).getPhoneShellName());
			values.put("phone_num", list.get(i).getPhoneShellNum());
			getDb().insert("phone_shell", null, values);
		}
		close();

	}

	// 查询存储在手机中机型数据库数据
	public ArrayList<PhoneShellBean> queryPhoneShell() {
		// Reads every stored phone model name and number back into beans, in table order.
		open();
		ArrayList<PhoneShellBean> list = new ArrayList<PhoneShellBean>();
		Cursor cur = null;
		try {
			cur = getDb().query("phone_shell", null, null, null, null, null,
					null);
			if (cur != null && cur.getCount() > 0) {
				cur.moveToFirst();
				for (int i = 0; i < cur.getCount(); i++) {
					PhoneShellBean bean = new PhoneShellBean();

					bean.setPhoneShellName(cur.getString(cur
							.getColumnIndex("phone_name")));
					bean.setPhoneShellNum(cur.getInt(cur
							.getColumnIndex("phone_num")));
					list.add(bean);
					cur.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cur);
			close();
		}
		return list;
	}

	/***********************************购买积分记录**************************************/
	public void insertBuyPoint(String code, String mark) {
		// Appends a code and mark pair; deleteBuyPoint removes pairs by mark.
		open();

		try {
			ContentValues values = new ContentValues();
			values.put("code", code);
			values.put("mark", mark);
			getDb().insert("point", null, values);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close();
		}
	}

	/**
	 * Removes every row carrying this mark.
	 */
	public void deleteBuyPoint(String mark) {
		open();
		try {
			getDb().delete("point", "mark=?", new String[] { mark });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close();
		}
	}

	/**
	 * Returns null, not an empty list, when the table is empty or the query throws, so callers
	 * must check for null.
	 */
	public ArrayList<BuyPointBean> queryBuyPoint() {
		open();
		Cursor c = null;
		try {
			c = getDb().query("point", null, null, null, null, null, null);
			if (c != null && c.getCount() > 0) {
				ArrayList<BuyPointBean> list = new ArrayList<BuyPointBean>();
				c.moveToFirst();
				for (int i = 0; i < c.getCount(); i++) {
					BuyPointBean bean = new BuyPointBean();
					bean.setCode(c.getString(c.getColumnIndex("code")));
					bean.setMark(c.getString(c.getColumnIndex("mark")));
					list.add(bean);
					c.moveToNext();
				}
				return list;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close();
			closeCursor(c);
		}
		return null;
	}

	/*********************** 更新好友表，保存最近聊天的人 ******************************/
	public void updateOrinsertContact(myFriend friend) {

		// Delete-then-insert keyed by jid keeps one contact row per jid, holding the latest time.
		// The log shows the deleted row count and the new row id, which is -1 when the insert
		// fails.
		open();
		try {
			ContentValues values = new ContentValues();
			values.put("jid", friend.getJid());
			values.put("avatarid", friend.getAvatarID());
			values.put("name", friend.getName());
			values.put("time", friend.getTime());
			int i = getDb().delete("contact", "jid=?",
					new String[] { friend.getJid() });
			long j = getDb().insert("contact", null, values);
			Log.i("DBAdapter", "---updateOrinsertContact---i:" + i + ",j:" + j);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close();
		}

	}

	/**
	 * Loads stored contacts oldest first into the ChatList singleton, building each XMPP URI from
	 * the jid and clearing the new-message flag.
	 */
	public void queryAllContact() {
		Cursor cur = null;
		open();
		try {
			cur = getDb().query("contact", null, null, null, null, null,
					"time ASC");
			Log.i("DBAdapter", "---queryAllContact----cur:" + cur);
			if (cur != null && cur.getCount() > 0) {
				myFriend mFriend = null;
				cur.moveToFirst();
				for (int i = 0; i < cur.getCount(); i++) {
					mFriend = new myFriend();
					mFriend.setAvatarID(cur.getString(cur
							.getColumnIndex("avatarid")));
					mFriend.setName(cur.getString(cur.getColumnIndex("name")));
					mFriend.setTime(cur.getLong(cur.getColumnIndex("time")));
					mFriend.setJid(cur.getString(cur.getColumnIndex("jid")));

					mFriend.setUri(Contact.makeXmppUri(mFriend.getJid()));
					mFriend.setNewMsg(false);
					Log.i("DBAdapter", "------------->friendName:"
							+ mFriend.getName());
					ChatList.getInstance().setListMap(mFriend);
					cur.moveToNext();
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cur);
			close();
		}
	}

	/**
	 * Removes contacts whose time is below the current time minus 184800000. Example: at
	 * 1000000000 the cutoff is 815200000. The SQL is built by concatenation and run on the db
	 * field that open() has just set.
	 */
	public void deleteContact() {
		open();
		try {
			String sql = "delete from contact where time<"
					+ (System.currentTimeMillis() - 184800000L);
			Log.i("DBAdapter", "-------deleteContact------sql:" + sql);
			db.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close();
		}
	}

	/**
	 * Removes the recent-contact row for one jid; errors are only printed.
	 */
	public void deleteContact(String jid) {
		open();
		try {
			getDb().delete("contact", "jid=?", new String[] { jid });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close();
		}
	}
}
