/*
 * Defines the schema of the app's local SQLite database file paintgame.db and brings an installed
 * copy up to schema version 9. SQLiteOpenHelper calls onCreate when the file has no schema yet,
 * and onUpgrade when the stored version is below DB_Ver. onUpgrade first reruns onCreate, whose
 * CREATE TABLE IF NOT EXISTS statements add only the tables that are missing, and then adds
 * columns to older tables through ALTER TABLE blocks chosen by the old version. The public table
 * and column name constants are the shared names for building queries. Renaming one changes the
 * schema only for fresh installs, because existing tables are never recreated.
 */
package com.ali.painting.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.ali.painting.mode.PersonalInfo;

/**
 * The class has no access modifier, so only classes in com.ali.painting.db can open the database
 * through it, even though its constants are public. It holds no instance state beyond what
 * SQLiteOpenHelper keeps, so every table name and column name is a static constant.
 */
class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * SQLiteOpenHelper compares this number with the version stored in the file. A stored version
	 * of 0 leads to onCreate, and a lower version leads to onUpgrade with that old value. Any
	 * schema change must raise this number and also get a matching block in onUpgrade, or
	 * installed copies never receive it. The class does not override onDowngrade, so lowering the
	 * number below an installed version reaches SQLiteOpenHelper's default downgrade handling,
	 * which throws.
	 */
	private final static int DB_Ver = 9;// 数据库版本号
	// 数据库名
	private final static String DB_NAME = "paintgame.db";

	// 创建表语句前缀
	private static final String CREATE_PREFIX = "CREATE TABLE IF NOT EXISTS ";
	// 数据库表
	// 热门作品表
	public static final String TABLE_HOT = "hot_opus";
	// 联系人表
	public static final String TABLE_CONTACT = "contact";
	// 友谊点表
	public static final String TABLE_POINT = "point";
	// 手机壳表
	public static final String TABLE_PHONE_SHELL = "phone_shell";
	// 电子版本地图书表
	public static final String TABLE_NOTE_PART = "note_part";
	// 问候表
	public static final String TABLE_GREETING = "greeting";
	// 反馈表
	public static final String TABLE_FEEDBACK = "feedback";
	// 读图间loading表
	public static final String TABLE_LOADING = "loading";
	// 备注表
	public static final String TABLE_REMARK = "remark";
	// 获取珍宝AND珍宝币的表
	public static final String TABLE_ODER_PROPS = "oder_props";
	// 宝蛋的往期表
	public static final String TABLE_NOTE_HISTORY = "note_history";
	// 宝蛋评论表
	public static final String TABLE_NOTE_COMMENT = "note_comment";
	// 个人信息表
	public static final String PERSONINFO = "personalinfo";
	// 消息盒子里系统公告表
	public static final String TABLE_ANNOUNCEMENT = "announcement";
	// 本地宝蛋表
	public static final String TABLE_NATIVENOTE = "nativenote";
	// 收藏表
	public static final String TABLE_COLLECT = "collect";
	// 版区表
	public static final String TABLE_SECTION = "section";
	// 论坛回复留言表
	public static final String TABLE_FORUM_REPLY = "forum_reply";
    // 好友表
    public static final String TABLE_FRIEND = "friend";
	// 话吧版区表
	public static final String TABLE_HUABA_FORUM = "huaba_forum";
	// 话吧会话表
	public static final String TABLE_HUABA_BILL = "huaba_bill";
    
	// 数据库表字段（表列名）
	public static final String ID = "_id";

	// HOT表字段
	public static final String HOT_APPREID = "hot_appreid";
	/**
	 * These are the columns of hot_opus apart from its _id key. hot_aspectratio is declared FLOAT
	 * and hot_noteid INTEGER; the rest are VARCHAR text columns.
	 */
	public static final String HOT_JID = "hot_jid";
	public static final String HOT_NICKNAME = "hot_nickname";
	public static final String HOT_HEADLINE = "hot_headline";
	public static final String HOT_URL = "hot_url";
	public static final String HOT_FACEURL = "hot_faceurl";
	public static final String HOT_ASPECTRATIO = "hot_aspectratio";
	public static final String HOT_NOTEID = "hot_noteid";

	// CONTACT表字段
	public static final String CONTACT_JID = "jid";
	/**
	 * CONTACT_JID is the plain string "jid", the same as FEEDBACK_JID and FRIEND_JID, and
	 * CONTACT_TIME is "time", the same as FEEDBACK_TIME. The constants are interchangeable in SQL,
	 * but each still refers to its own table.
	 */
	public static final String CONTACT_AVATARID = "avatarid";
	public static final String CONTACT_NAME = "name";
	public static final String CONTACT_TIME = "time";

	// POINT表字段
	public static final String POINT_ID = "id";
	/**
	 * The point table has no _id column. Its primary key is POINT_ID ("id"), so a caller that
	 * needs a column named _id cannot read this table as created.
	 */
	public static final String POINT_CODE = "code";
	public static final String POINT_MARK = "mark";

	// PHONE_SHELL表字段
	public static final String PHONE_NAME = "phone_name";
	/**
	 * The phone_shell table holds a name and an integer count next to the _id key.
	 */
	public static final String PHONE_NUM = "phone_num";

	// NOTE_PART表字段
	public static final String PART_UUID = "uuid";
	/**
	 * These columns belong to note_part. uuid and path are text, headline is text, and the other
	 * five are INTEGER.
	 */
	public static final String PART_NUM = "num";
	public static final String PART_COMNUM = "comnum";
	public static final String PART_NOTETYPE = "notetype";
	public static final String PART_HEADLINE = "headline";
	public static final String PART_ANON = "anon";
	public static final String PART_POINTS = "points";
	public static final String PART_PATH = "path";

	// GREETING表字段
	public static final String QID = "qid";
	/**
	 * The greeting table stores qid as INTEGER next to the content text. Because its key is the
	 * separate _id column, nothing in the schema stops two rows from sharing one qid.
	 */
	public static final String GREETING_CONTENT = "greeting_content";

	// FEEDBACK表字段
	public static final String FEEDBACK_IS_READ = "isread";
	/**
	 * The feedback table reuses the generic column names "jid", "nickname", "type", "content" and
	 * "time". Any query that joins feedback with contact must qualify "jid" and "time" with the
	 * table name, because both tables have those columns.
	 */
	public static final String FEEDBACK_JID = "jid";
	public static final String FEEDBACK_NICKNAME = "nickname";
	public static final String FEEDBACK_TYPE = "type";
	public static final String FEEDBACK_CONTENT = "content";
	public static final String FEEDBACK_TIME = "time";
	// LOADING表字段
	public static final String LOADING_CONTENT = "loading_content";

	// REMARK表字段
	public static final String REMARK_JID = "remark_jid";
	/**
	 * The remark table stores one text note against a jid string. Nothing here makes remark_jid
	 * unique, so uniqueness per jid is up to the callers.
	 */
	public static final String REMARK_CONTENT = "remark_content";

	// ODER_PROPS表字段
	public static final String ODER_ID = "oder_id";
	/**
	 * Each row of oder_props pairs an order id string with an INTEGER status.
	 */
	public static final String ODER_STATUS = "oder_status";

	// NOTE_HISTORY
	public final static String NOTE_ID = "note_id";
	/**
	 * COLLECT_NOTE_ID and NOTE_ID hold the same string "note_id". onCreate uses COLLECT_NOTE_ID
	 * when it builds note_history, note_comment and collect, so a query on any of those tables
	 * gets the same column whichever constant it uses.
	 */
	public final static String COLLECT_NOTE_ID = "note_id";
	public final static String NOTE_TYPE = "note_type";
	public final static String NOTE_STYLE = "note_style";
	public final static String NOTE_AUTHOR = "note_author";
	public final static String NOTE_NAME = "note_name";
	public final static String NOTE_AUTHOR_ID = "note_author_id";
	/**
	 * All of these columns belong to note_history. note_nail_path, note_author_photo and the seven
	 * columns from note_ofnoteid to note_maxurl were added to existing installs by onUpgrade.
	 * note_path appears only in onCreate, so a note_history table that existed before this schema
	 * and was upgraded in place has no note_path column.
	 */
	public final static String NOTE_NAILPATH = "note_nail_path";
	public final static String NOTE_AUTHOR_PHOTO = "note_author_photo";
	public final static String NOTE_CREATE_TIME = "note_create_time";
	public final static String NOTE_OFNOTEID = "note_ofnoteid";
	public final static String NOTE_LASTNOTEID = "note_lastnoteid";
	public final static String NOTE_FROMJID = "note_fromjid";
	public final static String NOTE_DIRECTION = "note_direction";
	public final static String NOTE_WIDTH = "note_width";
	public final static String NOTE_HEIGHT = "note_height";
	public final static String NOTE_MAXURL = "note_maxurl";
	public final static String NOTE_PATH = "note_path";
	// NOTE_COMMENT表字段
	public final static String COMMENT_TIME = "comment_time";
	/**
	 * These columns belong to note_comment, which also reuses "note_id" and "note_type" from the
	 * note constants above. comment_read is stored as INTEGER, and comment_time is declared LONG.
	 */
	public final static String COMMENT_READ = "comment_read";
	public final static String COMMENT_AUTHOR = "comment_author";
	public final static String COMMENT_CONTENT = "comment_content";
	public final static String COMMENT_AUTHOR_ID = "comment_author_id";
	public final static String COMMENT_TITLE = "comment_title";

	// 公告表
	public final static String ANNO_ID = "anno_id";
	/**
	 * announcement keeps anno_id as text rather than a number, next to its own autoincrementing
	 * _id.
	 */
	public final static String ANNO_CONTENT = "anno_content";
	public final static String ANNO_TIME = "anno_time";

	// 本地宝蛋表
	public final static String NATIVE_NOTE_NAME = "native_note_name";
	/**
	 * nativenote records a name, an INTEGER size, and two LONG timestamps for each local note.
	 */
	public final static String NATIVE_NOTE_SIZE = "native_note_size";
	public final static String NATIVE_NOTE_CREATE_TIME = "native_note_create_time";
	public final static String NATIVE_NOTE_MODIFY_TIME = "native_note_modify_time";

	// 收藏表
	public final static String COLLECT_ID = "collect_id";
	/**
	 * These columns belong to collect, whose key is collect_id rather than _id.
	 * collect_note_nailpath was added by the oldVersion <= 4 upgrade block for installs that
	 * already had the table.
	 */
	public final static String COLLECT_NOTE_JID = "collect_jid";
	public final static String COLLECT_NOTE_NICK = "collect_nickname";
	public final static String COLLECT_NOTE_PATH = "collect_path";
	public final static String COLLECT_NOTE_NAILPATH = "collect_note_nailpath";
	public final static String COLLECT_NOTE_CREATE = "collect_create_time";
	public final static String COLLECT_NOTE_TYPE = "collect_type";
    public final static String COLLECT_NOTE_NAME = "collect_name";
	
	// 版块表
	public final static String SECTION_ID = "section_id";
	/**
	 * The section table stores section_array and section_about as VARCHAR text, and
	 * section_comtime is declared LONG. Its section_id is a plain INTEGER column, separate from
	 * the _id key, and is not declared unique.
	 */
	public final static String SECTION_VERSION = "section_version";
	public final static String SECTION_COMTIME = "section_comtime";
	public final static String SECTION_POSTS = "section_posts";
	public final static String SECTION_NAME = "section_name";
	public final static String SECTION_LOGO = "section_logo";
	public final static String SECTION_ARRAY= "section_array";
	public final static String SECTION_ABOUT = "section_about";

	//论坛留言表
	public final static String FORUM_ID = "forum_id";
	/**
	 * These columns belong to forum_reply. forum_replay_id2 is the column added only when
	 * upgrading from version 1, with DEFAULT 0, so upgraded rows read 0 there. Freshly created
	 * tables declare it without a default, so an insert that omits it stores NULL.
	 */
	public final static String FORUM_JID = "forum_jid";
	public final static String FORUM_HEADLINE = "forum_headline";
	public final static String FORUM_CTEXT = "forum_ctext";
	public final static String FORUM_REPLAY_ID2 = "forum_replay_id2";
	public final static String FORUM_REPLY_TIME = "forum_reply_time";
	public final static String FORUM_NICKNAME = "forum_nickname";
	public final static String FORUM_READ = "forum_read";
	public final static String FORUM_NUM = "forum_num";
	
	// 好友表字段
    public static final String FRIEND_JID = "jid";

	// 话吧版区表字段
	public final static String HUABA_FORUM_HEADLINE = "forum_headline";
	/**
	 * HUABA_FORUM_HEADLINE has the same string as FORUM_HEADLINE, "forum_headline". The
	 * huaba_forum and forum_reply tables each have a column with that name.
	 */
	public final static String HUABA_FORUM_FORUMID = "forum_forumid";
	public final static String HUABA_FORUM_POSTID = "forum_postid";

	// 话吧会话表字段
	public final static String HUABA_BILL_STATUS = "bill_status";
	/**
	 * These columns belong to huaba_bill. bill_status and bill_type are INTEGER codes. bill_noteid
	 * is VARCHAR here even though hot_noteid and note_id are INTEGER elsewhere, so comparisons
	 * across those tables mix text and numbers.
	 */
	public final static String HUABA_BILL_CTEXT = "bill_ctext";
	public final static String HUABA_BILL_TYPE = "bill_type";
	public final static String HUABA_BILL_NUM = "bill_num";
	public final static String HUABA_BILL_URL = "bill_url";
	public final static String HUABA_BILL_ZONE = "bill_zone";
	public final static String HUABA_BILL_NICKNAME = "bill_nickname";
	public final static String HUABA_BILL_HEADLINE = "bill_headline";
	public final static String HUABA_BILL_NOTEID = "bill_noteid";
	public final static String HUABA_BILL_JID = "bill_jid";
	
	/**
	 * The null CursorFactory makes queries return SQLite's default cursor. Building the helper
	 * does not open the file; that happens on the first getReadableDatabase or getWritableDatabase
	 * call, which is also when onCreate or onUpgrade runs.
	 */
	public DatabaseHelper(Context ctx) {
		super(ctx, DB_NAME, null, DB_Ver);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// SQLiteOpenHelper runs this method, as well as onUpgrade, inside a transaction. If any
		// execSQL below throws, every table created so far is rolled back, the version is not
		// stored, and the next open tries again.
		Log.d("DatabaseHelper", "SQLiteDatabase  onCreate");
		// 创建作品表(热门>版块>作品)
		StringBuffer DB_CREATE_HOT = new StringBuffer(CREATE_PREFIX);
		// Each table is built by appending name, type pairs to a shared prefix. For this table
		// that gives "CREATE TABLE IF NOT EXISTS hot_opus (_id INTEGER PRIMARY KEY,hot_appreid
		// INTEGER,...,hot_noteid INTEGER)". Every pair except the last must end in a comma, and
		// the last must end in ")".
		DB_CREATE_HOT.append(TABLE_HOT);
		DB_CREATE_HOT.append(" (");
		DB_CREATE_HOT.append(ID);
		// INTEGER PRIMARY KEY without AUTOINCREMENT makes _id an alias of SQLite's rowid. SQLite
		// picks one more than the largest current id, so the id of a deleted highest row can be
		// given out again.
		DB_CREATE_HOT.append(" INTEGER PRIMARY KEY,");
		DB_CREATE_HOT.append(HOT_APPREID);
		DB_CREATE_HOT.append(" INTEGER,");
		DB_CREATE_HOT.append(HOT_JID);
		DB_CREATE_HOT.append(" VARCHAR,");
		DB_CREATE_HOT.append(HOT_NICKNAME);
		DB_CREATE_HOT.append(" VARCHAR,");
		DB_CREATE_HOT.append(HOT_HEADLINE);
		DB_CREATE_HOT.append(" VARCHAR,");
		DB_CREATE_HOT.append(HOT_URL);
		DB_CREATE_HOT.append(" VARCHAR,");
		DB_CREATE_HOT.append(HOT_FACEURL);
		DB_CREATE_HOT.append(" VARCHAR,");
		DB_CREATE_HOT.append(HOT_ASPECTRATIO);
		// SQLite gives any declared type containing "FLOA" REAL affinity, so the aspect ratio is
		// stored as a floating-point value.
		DB_CREATE_HOT.append(" FLOAT,");
		DB_CREATE_HOT.append(HOT_NOTEID);
		DB_CREATE_HOT.append(" INTEGER)");
		db.execSQL(DB_CREATE_HOT.toString());
		// 创建联系人表(联系人)
		StringBuffer DB_CREATE_CONTACT = new StringBuffer(CREATE_PREFIX);
		DB_CREATE_CONTACT.append(TABLE_CONTACT);
		DB_CREATE_CONTACT.append(" (");
		DB_CREATE_CONTACT.append(ID);
		DB_CREATE_CONTACT.append(" INTEGER PRIMARY KEY,");
		DB_CREATE_CONTACT.append(CONTACT_JID);
		DB_CREATE_CONTACT.append(" VARCHAR,");
		DB_CREATE_CONTACT.append(CONTACT_AVATARID);
		DB_CREATE_CONTACT.append(" VARCHAR,");
		DB_CREATE_CONTACT.append(CONTACT_NAME);
		DB_CREATE_CONTACT.append(" VARCHAR,");
		DB_CREATE_CONTACT.append(CONTACT_TIME);
		// LONG is not a SQLite keyword. A type name that contains none of INT, CHAR, CLOB, TEXT,
		// BLOB, REAL, FLOA or DOUB gets NUMERIC affinity, so these time columns still hold whole
		// numbers as integers.
		DB_CREATE_CONTACT.append(" LONG)");
		db.execSQL(DB_CREATE_CONTACT.toString());
		// 创建友谊点表(友谊点)
		StringBuffer DB_CREATE_POINT = new StringBuffer(CREATE_PREFIX);
		DB_CREATE_POINT.append(TABLE_POINT);
		DB_CREATE_POINT.append(" (");
		// The key here is POINT_ID instead of ID, so the point table differs from the others in
		// its key column name.
		DB_CREATE_POINT.append(POINT_ID);
		DB_CREATE_POINT.append(" INTEGER PRIMARY KEY,");
		DB_CREATE_POINT.append(POINT_CODE);
		DB_CREATE_POINT.append(" VARCHAR,");
		DB_CREATE_POINT.append(POINT_MARK);
		DB_CREATE_POINT.append(" VARCHAR)");
		db.execSQL(DB_CREATE_POINT.toString());
		// 创建手机壳表
		StringBuffer DB_CREATE_PHONE_SHELL = new StringBuffer(CREATE_PREFIX);
		DB_CREATE_PHONE_SHELL.append(TABLE_PHONE_SHELL);
		DB_CREATE_PHONE_SHELL.append(" (");
		DB_CREATE_PHONE_SHELL.append(ID);
		DB_CREATE_PHONE_SHELL.append(" INTEGER PRIMARY KEY,");
		DB_CREATE_PHONE_SHELL.append(PHONE_NAME);
		DB_CREATE_PHONE_SHELL.append(" VARCHAR,");
		DB_CREATE_PHONE_SHELL.append(PHONE_NUM);
		DB_CREATE_PHONE_SHELL.append(" INTEGER)");
		db.execSQL(DB_CREATE_PHONE_SHELL.toString());

		// 创建电子版地图书(我的)
		// num是第几册，comnum是评论数
		StringBuffer DB_CREATE_NOTE_PART_TABLE = new StringBuffer(CREATE_PREFIX);
		DB_CREATE_NOTE_PART_TABLE.append(TABLE_NOTE_PART);
		DB_CREATE_NOTE_PART_TABLE.append(" (");
		DB_CREATE_NOTE_PART_TABLE.append(ID);
		DB_CREATE_NOTE_PART_TABLE.append(" INTEGER PRIMARY KEY,");
		DB_CREATE_NOTE_PART_TABLE.append(PART_UUID);
		DB_CREATE_NOTE_PART_TABLE.append(" VARCHAR,");
		DB_CREATE_NOTE_PART_TABLE.append(PART_NUM);
		DB_CREATE_NOTE_PART_TABLE.append(" INTEGER,");
		DB_CREATE_NOTE_PART_TABLE.append(PART_COMNUM);
		DB_CREATE_NOTE_PART_TABLE.append(" INTEGER,");
		DB_CREATE_NOTE_PART_TABLE.append(PART_NOTETYPE);
		DB_CREATE_NOTE_PART_TABLE.append(" INTEGER,");
		DB_CREATE_NOTE_PART_TABLE.append(PART_HEADLINE);
		DB_CREATE_NOTE_PART_TABLE.append(" VARCHAR,");
		DB_CREATE_NOTE_PART_TABLE.append(PART_ANON);
		DB_CREATE_NOTE_PART_TABLE.append(" INTEGER,");
		DB_CREATE_NOTE_PART_TABLE.append(PART_POINTS);
		DB_CREATE_NOTE_PART_TABLE.append(" INTEGER,");
		DB_CREATE_NOTE_PART_TABLE.append(PART_PATH);
		DB_CREATE_NOTE_PART_TABLE.append(" VARCHAR)");
		db.execSQL(DB_CREATE_NOTE_PART_TABLE.toString());
		// 创建问候表
		StringBuffer DB_Create_Greeting_Table = new StringBuffer(CREATE_PREFIX);
		DB_Create_Greeting_Table.append(TABLE_GREETING);
		DB_Create_Greeting_Table.append(" (");
		DB_Create_Greeting_Table.append(ID);
		DB_Create_Greeting_Table.append(" INTEGER PRIMARY KEY,");
		DB_Create_Greeting_Table.append(QID);
		DB_Create_Greeting_Table.append(" INTEGER,");
		DB_Create_Greeting_Table.append(GREETING_CONTENT);
		DB_Create_Greeting_Table.append(" VARCHAR)");
		db.execSQL(DB_Create_Greeting_Table.toString());
		// 创建反馈表
		StringBuffer DB_Create_Feedback_Table = new StringBuffer(CREATE_PREFIX);
		DB_Create_Feedback_Table.append(TABLE_FEEDBACK);
		DB_Create_Feedback_Table.append(" (");
		DB_Create_Feedback_Table.append(ID);
		// From the feedback table onward, keys use AUTOINCREMENT. SQLite then tracks the highest
		// id ever used in sqlite_sequence and never hands out an id again, even after the row
		// holding it is deleted.
		DB_Create_Feedback_Table.append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
		DB_Create_Feedback_Table.append(FEEDBACK_IS_READ);
		// DEFAULT 0 means an insert that leaves out isread or type stores 0 instead of NULL.
		DB_Create_Feedback_Table.append(" INTEGER DEFAULT 0,");
		DB_Create_Feedback_Table.append(FEEDBACK_JID);
		DB_Create_Feedback_Table.append(" VARCHAR,");
		DB_Create_Feedback_Table.append(FEEDBACK_NICKNAME);
		DB_Create_Feedback_Table.append(" VARCHAR,");
		DB_Create_Feedback_Table.append(FEEDBACK_TYPE);
		DB_Create_Feedback_Table.append(" INTEGER DEFAULT 0,");
		DB_Create_Feedback_Table.append(FEEDBACK_CONTENT);
		DB_Create_Feedback_Table.append(" VARCHAR,");
		DB_Create_Feedback_Table.append(FEEDBACK_TIME);
		DB_Create_Feedback_Table.append(" LONG)");
		db.execSQL(DB_Create_Feedback_Table.toString());
		// 创建读图间Loading表
		StringBuffer DB_Create_Loading_Table = new StringBuffer(CREATE_PREFIX);
		DB_Create_Loading_Table.append(TABLE_LOADING);
		DB_Create_Loading_Table.append(" (");
		DB_Create_Loading_Table.append(ID);
		DB_Create_Loading_Table.append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
		DB_Create_Loading_Table.append(LOADING_CONTENT);
		DB_Create_Loading_Table.append(" VARCHAR)");
		db.execSQL(DB_Create_Loading_Table.toString());
		// 创建存储备注的表
		StringBuffer DB_Create_Remark_Table = new StringBuffer(CREATE_PREFIX);
		DB_Create_Remark_Table.append(TABLE_REMARK);
		DB_Create_Remark_Table.append(" (");
		DB_Create_Remark_Table.append(ID);
		DB_Create_Remark_Table.append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
		DB_Create_Remark_Table.append(REMARK_JID);
		DB_Create_Remark_Table.append(" VARCHAR,");
		DB_Create_Remark_Table.append(REMARK_CONTENT);
		DB_Create_Remark_Table.append(" VARCHAR)");
		db.execSQL(DB_Create_Remark_Table.toString());
		// 创建存储获取珍宝金币和珍宝币的购买流程表
		StringBuffer DB_Create_Oder_Table = new StringBuffer(CREATE_PREFIX);
		DB_Create_Oder_Table.append(TABLE_ODER_PROPS);
		DB_Create_Oder_Table.append(" (");
		DB_Create_Oder_Table.append(ID);
		DB_Create_Oder_Table.append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
		DB_Create_Oder_Table.append(ODER_ID);
		DB_Create_Oder_Table.append(" VARCHAR,");
		DB_Create_Oder_Table.append(ODER_STATUS);
		DB_Create_Oder_Table.append(" INTEGER)");
		db.execSQL(DB_Create_Oder_Table.toString());

		// 创建宝蛋往期表
		StringBuffer DB_Create_Note_History_Table = new StringBuffer(
				CREATE_PREFIX);
		DB_Create_Note_History_Table.append(TABLE_NOTE_HISTORY);
		DB_Create_Note_History_Table.append(" (");
		DB_Create_Note_History_Table.append(ID);
		DB_Create_Note_History_Table
				.append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
		// COLLECT_NOTE_ID is used rather than NOTE_ID, but both are "note_id", so the column name
		// is the same.
		DB_Create_Note_History_Table.append(COLLECT_NOTE_ID);
		DB_Create_Note_History_Table.append(" INTEGER,");
		DB_Create_Note_History_Table.append(NOTE_TYPE);
		DB_Create_Note_History_Table.append(" INTEGER,");
		DB_Create_Note_History_Table.append(NOTE_STYLE);
		DB_Create_Note_History_Table.append(" INTEGER,");
		DB_Create_Note_History_Table.append(NOTE_AUTHOR);
		DB_Create_Note_History_Table.append(" VARCHAR,");

		DB_Create_Note_History_Table.append(NOTE_NAME);
		DB_Create_Note_History_Table.append(" VARCHAR,");

		DB_Create_Note_History_Table.append(NOTE_AUTHOR_ID);
		DB_Create_Note_History_Table.append(" VARCHAR,");

		DB_Create_Note_History_Table.append(NOTE_NAILPATH);
		DB_Create_Note_History_Table.append(" VARCHAR,");
		
		DB_Create_Note_History_Table.append(NOTE_AUTHOR_PHOTO);
		DB_Create_Note_History_Table.append(" VARCHAR,");
		DB_Create_Note_History_Table.append(NOTE_CREATE_TIME);
		// With NOTE_AUTHOR_PHOTO, the note_history columns from here down to note_maxurl, except
		// note_create_time, are the ones the upgrade path adds to older tables. The upgrade path
		// does not add note_path, the last column.
		DB_Create_Note_History_Table.append(" LONG,");
		DB_Create_Note_History_Table.append(NOTE_OFNOTEID);
		DB_Create_Note_History_Table.append(" INTEGER,");
		DB_Create_Note_History_Table.append(NOTE_LASTNOTEID);
		DB_Create_Note_History_Table.append(" INTEGER,");
		DB_Create_Note_History_Table.append(NOTE_FROMJID);
		DB_Create_Note_History_Table.append(" VARCHAR,");
		DB_Create_Note_History_Table.append(NOTE_DIRECTION);
		DB_Create_Note_History_Table.append(" INTEGER,");
		DB_Create_Note_History_Table.append(NOTE_WIDTH);
		DB_Create_Note_History_Table.append(" INTEGER,");
		DB_Create_Note_History_Table.append(NOTE_HEIGHT);
		DB_Create_Note_History_Table.append(" INTEGER,");
		DB_Create_Note_History_Table.append(NOTE_MAXURL);
		DB_Create_Note_History_Table.append(" VARCHAR,");
		DB_Create_Note_History_Table.append(NOTE_PATH);
		DB_Create_Note_History_Table.append(" VARCHAR)");
		db.execSQL(DB_Create_Note_History_Table.toString());

		// 创建宝蛋评论表
		StringBuffer DB_Create_Note_Comment_Table = new StringBuffer(
				CREATE_PREFIX);
		DB_Create_Note_Comment_Table.append(TABLE_NOTE_COMMENT);
		DB_Create_Note_Comment_Table.append(" (");
		DB_Create_Note_Comment_Table.append(ID);
		DB_Create_Note_Comment_Table
				.append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
		// note_comment links a comment to a note through note_id and note_type, but no foreign key
		// is declared. Deleting a note does not remove its comments.
		DB_Create_Note_Comment_Table.append(COLLECT_NOTE_ID);
		DB_Create_Note_Comment_Table.append(" INTEGER,");
		DB_Create_Note_Comment_Table.append(NOTE_TYPE);
		DB_Create_Note_Comment_Table.append(" INTEGER,");
		DB_Create_Note_Comment_Table.append(COMMENT_TIME);
		DB_Create_Note_Comment_Table.append(" LONG,");
		DB_Create_Note_Comment_Table.append(COMMENT_READ);
		DB_Create_Note_Comment_Table.append(" INTEGER,");
		DB_Create_Note_Comment_Table.append(COMMENT_AUTHOR);
		DB_Create_Note_Comment_Table.append(" VARCHAR,");
		DB_Create_Note_Comment_Table.append(COMMENT_CONTENT);
		DB_Create_Note_Comment_Table.append(" VARCHAR,");
		DB_Create_Note_Comment_Table.append(COMMENT_AUTHOR_ID);
		DB_Create_Note_Comment_Table.append(" VARCHAR,");
		DB_Create_Note_Comment_Table.append(COMMENT_TITLE);
		DB_Create_Note_Comment_Table.append(" VARCHAR)");
		db.execSQL(DB_Create_Note_Comment_Table.toString());

		// 创建公告表
		StringBuffer DB_Create_Anno_Table = new StringBuffer(CREATE_PREFIX);
		DB_Create_Anno_Table.append(TABLE_ANNOUNCEMENT);
		DB_Create_Anno_Table.append(" (");
		DB_Create_Anno_Table.append(ID);
		DB_Create_Anno_Table.append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
		DB_Create_Anno_Table.append(ANNO_ID);
		DB_Create_Anno_Table.append(" VARCHAR,");
		DB_Create_Anno_Table.append(ANNO_CONTENT);
		DB_Create_Anno_Table.append(" VARCHAR,");
		DB_Create_Anno_Table.append(ANNO_TIME);
		DB_Create_Anno_Table.append(" LONG)");
		db.execSQL(DB_Create_Anno_Table.toString());

		// 创建个人信息表

		StringBuffer DB_CREATE_PERSONAL_INFO_TABLE = new StringBuffer(
				CREATE_PREFIX);
		DB_CREATE_PERSONAL_INFO_TABLE.append(PERSONINFO);
		DB_CREATE_PERSONAL_INFO_TABLE.append(" (");
		DB_CREATE_PERSONAL_INFO_TABLE.append(PersonalInfo.JID);
		// The personal info table is keyed on the JID column from PersonalInfo instead of an _id.
		// Because the key is VARCHAR, it is a unique index beside the hidden rowid, and an insert
		// with an existing jid fails unless the caller asks for replace or ignore.
		DB_CREATE_PERSONAL_INFO_TABLE.append(" VARCHAR PRIMARY KEY ,");
		DB_CREATE_PERSONAL_INFO_TABLE.append(PersonalInfo.NICKNAME);
		DB_CREATE_PERSONAL_INFO_TABLE.append(" VARCHAR,");
		DB_CREATE_PERSONAL_INFO_TABLE.append(PersonalInfo.SIGN);
		DB_CREATE_PERSONAL_INFO_TABLE.append(" VARCHAR,");
		DB_CREATE_PERSONAL_INFO_TABLE.append(PersonalInfo.POINTS);
		DB_CREATE_PERSONAL_INFO_TABLE.append(" INTEGER,");
		DB_CREATE_PERSONAL_INFO_TABLE.append(PersonalInfo.GENDER);
		DB_CREATE_PERSONAL_INFO_TABLE.append(" INTEGER,");
		DB_CREATE_PERSONAL_INFO_TABLE.append(PersonalInfo.AGE);
		DB_CREATE_PERSONAL_INFO_TABLE.append(" INTEGER,");
		DB_CREATE_PERSONAL_INFO_TABLE.append(PersonalInfo.ZONE);
		DB_CREATE_PERSONAL_INFO_TABLE.append(" VARCHAR,");
		DB_CREATE_PERSONAL_INFO_TABLE.append(PersonalInfo.URL);
		DB_CREATE_PERSONAL_INFO_TABLE.append(" VARCHAR,");
		DB_CREATE_PERSONAL_INFO_TABLE.append(PersonalInfo.FANSNUM);
		DB_CREATE_PERSONAL_INFO_TABLE.append(" INTEGER,");
		DB_CREATE_PERSONAL_INFO_TABLE.append(PersonalInfo.ISATTENTION);
		DB_CREATE_PERSONAL_INFO_TABLE.append(" INTEGER,");
		DB_CREATE_PERSONAL_INFO_TABLE.append(PersonalInfo.ISFRIEND);
		DB_CREATE_PERSONAL_INFO_TABLE.append(" INTEGER,");
		DB_CREATE_PERSONAL_INFO_TABLE.append(PersonalInfo.HONOUR);
		DB_CREATE_PERSONAL_INFO_TABLE.append(" VARCHAR,");
		DB_CREATE_PERSONAL_INFO_TABLE.append(PersonalInfo.ONOFF);
		DB_CREATE_PERSONAL_INFO_TABLE.append(" INTEGER)");
		db.execSQL(DB_CREATE_PERSONAL_INFO_TABLE.toString());

		// 创建本地宝蛋表
		StringBuffer DB_Create_Nativenote_Table =
				new StringBuffer(CREATE_PREFIX);
		DB_Create_Nativenote_Table.append(TABLE_NATIVENOTE);
		DB_Create_Nativenote_Table.append(" (");
		DB_Create_Nativenote_Table.append(ID);
		DB_Create_Nativenote_Table.append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
		DB_Create_Nativenote_Table.append(NATIVE_NOTE_NAME);
		DB_Create_Nativenote_Table.append(" VARCHAR,");
		DB_Create_Nativenote_Table.append(NATIVE_NOTE_SIZE);
		DB_Create_Nativenote_Table.append(" INTEGER,");
		DB_Create_Nativenote_Table.append(NATIVE_NOTE_CREATE_TIME);
		DB_Create_Nativenote_Table.append(" LONG,");
		DB_Create_Nativenote_Table.append(NATIVE_NOTE_MODIFY_TIME);
		DB_Create_Nativenote_Table.append(" LONG)");
		db.execSQL(DB_Create_Nativenote_Table.toString());

		// 创建收藏表
		StringBuffer DB_CREATE_COLLECT_TABLE = new StringBuffer(CREATE_PREFIX);
		DB_CREATE_COLLECT_TABLE.append(TABLE_COLLECT);
		DB_CREATE_COLLECT_TABLE.append(" (");
		// collect uses COLLECT_ID as its autoincrementing key and has no _id column.
		DB_CREATE_COLLECT_TABLE.append(COLLECT_ID);
		DB_CREATE_COLLECT_TABLE
				.append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
		DB_CREATE_COLLECT_TABLE.append(COLLECT_NOTE_ID);
		DB_CREATE_COLLECT_TABLE.append(" INTEGER,");
		DB_CREATE_COLLECT_TABLE.append(COLLECT_NOTE_TYPE);
		DB_CREATE_COLLECT_TABLE.append(" INTEGER,");
		DB_CREATE_COLLECT_TABLE.append(COLLECT_NOTE_NAME);
		DB_CREATE_COLLECT_TABLE.append(" VARCHAR,");
		DB_CREATE_COLLECT_TABLE.append(COLLECT_NOTE_JID);
		DB_CREATE_COLLECT_TABLE.append(" VARCHAR,");
		DB_CREATE_COLLECT_TABLE.append(COLLECT_NOTE_NICK);
		DB_CREATE_COLLECT_TABLE.append(" VARCHAR,");
		DB_CREATE_COLLECT_TABLE.append(COLLECT_NOTE_PATH);
		DB_CREATE_COLLECT_TABLE.append(" VARCHAR,");
		DB_CREATE_COLLECT_TABLE.append(COLLECT_NOTE_NAILPATH);
		DB_CREATE_COLLECT_TABLE.append(" VARCHAR,");
		DB_CREATE_COLLECT_TABLE.append(COLLECT_NOTE_CREATE);
		DB_CREATE_COLLECT_TABLE.append(" LONG)");
		db.execSQL(DB_CREATE_COLLECT_TABLE.toString());
		
		//创建版区表
		StringBuffer DB_CREATE_SECTION_TABLE = new StringBuffer(CREATE_PREFIX);
		DB_CREATE_SECTION_TABLE.append(TABLE_SECTION);
		DB_CREATE_SECTION_TABLE.append(" (");
		DB_CREATE_SECTION_TABLE.append(ID);
		DB_CREATE_SECTION_TABLE.append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
		DB_CREATE_SECTION_TABLE.append(SECTION_ID);
		DB_CREATE_SECTION_TABLE.append(" INTEGER,");
		DB_CREATE_SECTION_TABLE.append(SECTION_VERSION);
		DB_CREATE_SECTION_TABLE.append(" INTEGER,");
		DB_CREATE_SECTION_TABLE.append(SECTION_POSTS);
		DB_CREATE_SECTION_TABLE.append(" INTEGER,");
		DB_CREATE_SECTION_TABLE.append(SECTION_COMTIME);
		DB_CREATE_SECTION_TABLE.append(" LONG,");
		DB_CREATE_SECTION_TABLE.append(SECTION_NAME);
		DB_CREATE_SECTION_TABLE.append(" VARCHAR,");
		DB_CREATE_SECTION_TABLE.append(SECTION_LOGO);
		DB_CREATE_SECTION_TABLE.append(" VARCHAR,");
		DB_CREATE_SECTION_TABLE.append(SECTION_ARRAY);
		DB_CREATE_SECTION_TABLE.append(" VARCHAR,");
		DB_CREATE_SECTION_TABLE.append(SECTION_ABOUT);
		DB_CREATE_SECTION_TABLE.append(" VARCHAR)");
		db.execSQL(DB_CREATE_SECTION_TABLE.toString());
		
		//创建回复留言表
		StringBuffer DB_CREATE_FORUM_REPLY = new StringBuffer(CREATE_PREFIX);
		DB_CREATE_FORUM_REPLY.append(TABLE_FORUM_REPLY);
		DB_CREATE_FORUM_REPLY.append(" (");
		DB_CREATE_FORUM_REPLY.append(ID);
		DB_CREATE_FORUM_REPLY
				.append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
		DB_CREATE_FORUM_REPLY.append(FORUM_ID);
		DB_CREATE_FORUM_REPLY.append(" INTEGER,");
		
		DB_CREATE_FORUM_REPLY.append(FORUM_JID);
		DB_CREATE_FORUM_REPLY.append(" VARCHAR,");
		DB_CREATE_FORUM_REPLY.append(FORUM_HEADLINE);
		DB_CREATE_FORUM_REPLY.append(" VARCHAR,");
		DB_CREATE_FORUM_REPLY.append(FORUM_CTEXT);
		DB_CREATE_FORUM_REPLY.append(" VARCHAR,");
		DB_CREATE_FORUM_REPLY.append(FORUM_REPLAY_ID2);
		DB_CREATE_FORUM_REPLY.append(" INTEGER,");
		DB_CREATE_FORUM_REPLY.append(FORUM_REPLY_TIME);
		DB_CREATE_FORUM_REPLY.append(" LONG,");
		DB_CREATE_FORUM_REPLY.append(FORUM_NICKNAME);
		DB_CREATE_FORUM_REPLY.append(" VARCHAR,");
		DB_CREATE_FORUM_REPLY.append(FORUM_READ);
		DB_CREATE_FORUM_REPLY.append(" INTEGER,");
		DB_CREATE_FORUM_REPLY.append(FORUM_NUM);
		DB_CREATE_FORUM_REPLY.append(" INTEGER)");
		db.execSQL(DB_CREATE_FORUM_REPLY.toString());
		
		//创建好友表
		StringBuffer DB_CREATE_FRIEND_TABLE = new StringBuffer(CREATE_PREFIX);
		DB_CREATE_FRIEND_TABLE.append(TABLE_FRIEND);
		DB_CREATE_FRIEND_TABLE.append(" (");
		DB_CREATE_FRIEND_TABLE.append(ID);
		DB_CREATE_FRIEND_TABLE.append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
		// The friend table holds only jid strings, and jid is not declared unique. Adding the same
		// friend twice gives two rows unless the caller checks first.
		DB_CREATE_FRIEND_TABLE.append(FRIEND_JID);
		DB_CREATE_FRIEND_TABLE.append(" VARCHAR)");
		db.execSQL(DB_CREATE_FRIEND_TABLE.toString());

		// 创建话吧版区表
		StringBuffer DB_CREATE_HUABA_FORUM_TABLE = new StringBuffer(CREATE_PREFIX);
		DB_CREATE_HUABA_FORUM_TABLE.append(TABLE_HUABA_FORUM);
		DB_CREATE_HUABA_FORUM_TABLE.append(" (");
		DB_CREATE_HUABA_FORUM_TABLE.append(ID);
		DB_CREATE_HUABA_FORUM_TABLE.append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
		DB_CREATE_HUABA_FORUM_TABLE.append(HUABA_FORUM_HEADLINE);
		DB_CREATE_HUABA_FORUM_TABLE.append(" VARCHAR,");
		DB_CREATE_HUABA_FORUM_TABLE.append(HUABA_FORUM_FORUMID);
		DB_CREATE_HUABA_FORUM_TABLE.append(" INTEGER,");
		DB_CREATE_HUABA_FORUM_TABLE.append(HUABA_FORUM_POSTID);
		DB_CREATE_HUABA_FORUM_TABLE.append(" INTEGER)");
		db.execSQL(DB_CREATE_HUABA_FORUM_TABLE.toString());

		// 创建话吧单图会话表（私信，回复，@等）
		StringBuffer DB_CREATR_HUABA_BILL_TABLE = new StringBuffer(CREATE_PREFIX);
		// The identifier's spelling "CREATR" is local to this method; the table name itself comes
		// from TABLE_HUABA_BILL.
		DB_CREATR_HUABA_BILL_TABLE.append(TABLE_HUABA_BILL);
		DB_CREATR_HUABA_BILL_TABLE.append(" (");
		DB_CREATR_HUABA_BILL_TABLE.append(ID);
		DB_CREATR_HUABA_BILL_TABLE.append(" INTEGER PRIMARY KEY AUTOINCREMENT,");

		DB_CREATR_HUABA_BILL_TABLE.append(HUABA_BILL_STATUS); // 消息状态
		DB_CREATR_HUABA_BILL_TABLE.append(" INTEGER,");
		DB_CREATR_HUABA_BILL_TABLE.append(HUABA_BILL_CTEXT);
		DB_CREATR_HUABA_BILL_TABLE.append(" VARCHAR,");
		DB_CREATR_HUABA_BILL_TABLE.append(HUABA_BILL_TYPE); // 消息类型
		DB_CREATR_HUABA_BILL_TABLE.append(" INTEGER,");
		DB_CREATR_HUABA_BILL_TABLE.append(HUABA_BILL_NUM);
		DB_CREATR_HUABA_BILL_TABLE.append(" INTEGER,");
		DB_CREATR_HUABA_BILL_TABLE.append(HUABA_BILL_URL);
		DB_CREATR_HUABA_BILL_TABLE.append(" VARCHAR,");

		DB_CREATR_HUABA_BILL_TABLE.append(HUABA_BILL_ZONE);//版区
		DB_CREATR_HUABA_BILL_TABLE.append(" VARCHAR,");
		DB_CREATR_HUABA_BILL_TABLE.append(HUABA_BILL_NICKNAME);//昵称
		DB_CREATR_HUABA_BILL_TABLE.append(" VARCHAR,");
		DB_CREATR_HUABA_BILL_TABLE.append(HUABA_BILL_HEADLINE); // 帖子标题
		DB_CREATR_HUABA_BILL_TABLE.append(" VARCHAR,");
		// The note id in huaba_bill is stored as text.
		DB_CREATR_HUABA_BILL_TABLE.append(HUABA_BILL_NOTEID);
		DB_CREATR_HUABA_BILL_TABLE.append(" VARCHAR,");
		DB_CREATR_HUABA_BILL_TABLE.append(HUABA_BILL_JID);
		DB_CREATR_HUABA_BILL_TABLE.append(" VARCHAR)");
		db.execSQL(DB_CREATR_HUABA_BILL_TABLE.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// This runs only when the stored version is lower than DB_Ver, and it runs in the same
		// kind of transaction as onCreate. A failing statement leaves the old version in place.
		Log.d("DatabaseHelper", "SQLiteDatabase  onUpgrade");
		// Because every statement in onCreate uses IF NOT EXISTS, this call creates only the
		// tables that this install lacks and leaves existing tables and their rows untouched. The
		// ALTER blocks below then add columns to tables that already existed.
		onCreate(db);
		// This block is the only one keyed on an exact version. Only a database written at version
		// 1 gains forum_replay_id2, and it is added with DEFAULT 0 so that existing reply rows
		// read 0.
		if (oldVersion == 1) {
			// 添加表字段
			StringBuffer update1 = new StringBuffer("ALTER TABLE ");
			update1.append(TABLE_FORUM_REPLY);
			update1.append(" ADD COLUMN ");
			update1.append(FORUM_REPLAY_ID2);
			update1.append(" INTEGER DEFAULT 0");
			db.execSQL(update1.toString());
		}
		// The remaining blocks test "<=", so they add up. Upgrading from 1 runs all four blocks: 1
		// + 1 + 2 + 7 = 11 ALTER statements. Upgrading from 4 runs the last two blocks: 2 + 7 = 9.
		// Upgrading from any version from 5 to 8 runs only the last block's 7. The blocks run in
		// version order, and newBVersion is never read.
		if (oldVersion <= 3) {
			// 添加表字段
			StringBuffer update1 = new StringBuffer("ALTER TABLE ");
			update1.append(TABLE_NOTE_HISTORY);
			update1.append(" ADD COLUMN ");
			update1.append(NOTE_AUTHOR_PHOTO);
			update1.append(" VARCHAR");
			db.execSQL(update1.toString());
		}
		// This block adds the thumbnail path column to two tables, collect and note_history.
		if (oldVersion <= 4) {
			// 添加表字段
			StringBuffer update1 = new StringBuffer("ALTER TABLE ");
			update1.append(TABLE_COLLECT);
			update1.append(" ADD COLUMN ");
			update1.append(COLLECT_NOTE_NAILPATH);
			update1.append(" VARCHAR");
			db.execSQL(update1.toString());
			StringBuffer update2 = new StringBuffer("ALTER TABLE ");
			update2.append(TABLE_NOTE_HISTORY);
			update2.append(" ADD COLUMN ");
			update2.append(NOTE_NAILPATH);
			update2.append(" VARCHAR");
			db.execSQL(update2.toString());
		}
		// This block adds seven columns to note_history. None of them has a default, so rows that
		// already existed read NULL in all seven.
		if (oldVersion <= 8) {
			// 添加表字段
			StringBuffer update1 = new StringBuffer("ALTER TABLE ");
			update1.append(TABLE_NOTE_HISTORY);
			update1.append(" ADD COLUMN ");
			update1.append(NOTE_OFNOTEID);
			update1.append(" INTEGER");
			db.execSQL(update1.toString());
			StringBuffer update2 = new StringBuffer("ALTER TABLE ");
			update2.append(TABLE_NOTE_HISTORY);
			update2.append(" ADD COLUMN ");
			update2.append(NOTE_LASTNOTEID);
			update2.append(" INTEGER");
			db.execSQL(update2.toString());
			StringBuffer update3 = new StringBuffer("ALTER TABLE ");
			update3.append(TABLE_NOTE_HISTORY);
			update3.append(" ADD COLUMN ");
			update3.append(NOTE_FROMJID);
			// SQLite gives TEXT affinity to any declared type that contains "CHAR", so this column
			// stores text just like the VARCHAR columns.
			update3.append(" VERCHAR");
			db.execSQL(update3.toString());
			StringBuffer update4 = new StringBuffer("ALTER TABLE ");
			update4.append(TABLE_NOTE_HISTORY);
			update4.append(" ADD COLUMN ");
			update4.append(NOTE_DIRECTION);
			update4.append(" INTEGER");
			db.execSQL(update4.toString());
			StringBuffer update5 = new StringBuffer("ALTER TABLE ");
			update5.append(TABLE_NOTE_HISTORY);
			update5.append(" ADD COLUMN ");
			update5.append(NOTE_WIDTH);
			update5.append(" INTEGER");
			db.execSQL(update5.toString());
			StringBuffer update6 = new StringBuffer("ALTER TABLE ");
			update6.append(TABLE_NOTE_HISTORY);
			update6.append(" ADD COLUMN ");
			update6.append(NOTE_HEIGHT);
			update6.append(" INTEGER");
			db.execSQL(update6.toString());
			StringBuffer update7 = new StringBuffer("ALTER TABLE ");
			update7.append(TABLE_NOTE_HISTORY);
			update7.append(" ADD COLUMN ");
			update7.append(NOTE_MAXURL);
			// This column's declared type likewise contains "CHAR" and gets TEXT affinity.
			update7.append(" VERCHAR");
			db.execSQL(update7.toString());
		}
	}

	/**
	 * This method returns the result of Context.deleteDatabase: true when the paintgame.db file
	 * was removed, and false otherwise. It works by file name and reads no state from this helper
	 * instance, so it can be called on any instance.
	 */
	public boolean deleteDatabase(Context context) {
		return context.deleteDatabase(DB_NAME);
	}
}
