/*
 * Client side of a servlet API for a drawing and forum app. Most public methods build either a GET
 * query string or a JSON POST body, then wrap it in a RequestWrapper together with a ParserJson
 * and a FailtureCallback and pass it to HttpRequestUtil.getInstance().sendRequest. Results reach
 * the UI as Messages sent to the caller's Handler: what is one of the int constants below, and
 * arg1, arg2 and obj carry result codes, ids, beans or lists parsed from the reply. Most failure
 * callbacks send LOAD_MORE_WRONG for a non-zero code and ignore code 0. Several parsers also write
 * shared state: HuabaApplication.mSettings preferences, DBAdapter tables, the static lists in
 * PGUtil and this class's minNoteid. Each request method sets HttpRequestUtil's static HTTPS
 * switch right before sending, and autoRegister chains into autoLogin.
 */
package com.ali.painting.http;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ali.painting.HuabaApplication;
import com.ali.painting.db.DBAdapter;
import com.ali.painting.model.AppreciationClassifyBean;
import com.ali.painting.model.Note;
import com.ali.painting.model.NoteSimple;
import com.ali.painting.utils.PGUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.ali.painting.model.BookBean;
import com.ali.painting.model.NotePartResBean;
import com.ali.painting.model.PageBean;
import com.ali.painting.mode.PersonalInfo;
import com.ali.painting.model.Comment;
import com.ali.painting.model.DynamicBean;
import com.ali.painting.model.AdminInfoBean;
import com.ali.painting.model.LabelBean;
import com.ali.painting.model.LabelReplyBean;
import com.ali.painting.model.SectionBean;
import com.ali.painting.service.myservice.JsonContentMgr;
import com.ali.painting.model.RankInfo;
import java.util.HashMap;
import java.util.Locale;
import com.ali.painting.R;
import com.ali.painting.model.SearchNoteBean;

public class HttpManager {
	private static final String TAG = "HttpManager";

	/**
	 * Shared instance, created lazily by getInstance. Apart from the static minNoteid, the class
	 * keeps no other mutable state, so one instance serves every caller.
	 */
	private static HttpManager hManager;

	// 这里是服务器的地址定义。
	public static final String HTTPS_URL = "https://server.host-c.example:8008/RegisterDemo1/servlet/";
	/**
	 * HTTPS_URL above and HTTP_URL here are the bases for buyPoints (HTTPS) and for getGoodNote,
	 * getLatestNote, getNoteInfo and submitNote (HTTP). The other methods start from their own
	 * literal base strings, so changing these constants does not move them.
	 */
	public static final String HTTP_URL = "http://server.host-c.example:8900/RegisterDemo1/servlet/";
	public static final String REPAIR_HTTP_URL = "http://server.host-c.example:10900/RegisterDemo1/servlet/";

	// ---------------------------------找茬api-------------------------------------
	public static final int GET_NOTE_INFO = 100;
	public static final int GET_NOTE_CONTENT = 101;
	public static final int SUBMIT_NOTE = 102;
	public static final int SUBMIT_PART_NOTE = 103;
	/**
	 * UPIMAGE_SUCCESS and UPIMAGE_FAILED reuse the values 100 and 101 of GET_NOTE_INFO and
	 * GET_NOTE_CONTENT. A Handler that receives messages from both groups has to tell them apart
	 * by context, not by what alone.
	 */
	public static final int UPIMAGE_SUCCESS = 100;
	public static final int UPIMAGE_FAILED = 101;
	public static final int LOAD_MORE_WRONG = 200;
	public static final int SUB_PART_WRONG = 201;

	public static final String ALI_HTTP = "https://api.host-a.example/api/";
	public static final String ALI_HTTP_TEST = "http://test.host-b.example/api/";
	public static final String accessToken = "YOUR_ACCESS_TOKEN";
	public static final String ALI_USER_ID = "user_id";
	public static final String ALI_USER_NAME = "username";
	/**
	 * Smallest noteid seen by parserJsonArray when it is called with type 1, which only
	 * getLatestNote does; 0 means nothing has been recorded yet. It is static and public, and this
	 * class only sets it from 0 or lowers it, so the value carries across calls.
	 */
	public static int minNoteid = 0;

	/**
	 * JSON field names read by getNoteInfo's parser. Reply keys that have no constant here are
	 * spelled inline in that parser.
	 */
	private static final String KEY_JID = "jid";
	private static final String KEY_NOTEID = "noteid";
	private static final String KEY_NOTETYPE = "notetype";
	private static final String KEY_UUID = "uuid";
	private static final String KEY_STAMP = "stamp";
	private static final String KEY_STORE = "store";
	private static final String KEY_ANON = "anon";

	private static final String KEY_NOTENAME = "notename";
	private static final String KEY_AUTHORNAME = "authorname";
	private static final String KEY_AUTHORURL = "authorurl";
	private static final String KEY_NOTETIME = "notetime";
	private static final String KEY_NOTEURL = "noteurl";
	private static final String KEY_NOTESIZE = "notesize";
	private static final String KEY_NOTECONTENT = "notecontent";
	private static final String KEY_PRAISE = "praise";
	private static final String KEY_COMNUM = "comnum";
	private static final String KEY_FANTANNUM = "fantannum";
	private static final String KEY_DEVICE = "device";

	/**
	 * Message codes for the replies of autoLogin, actionUser and actionNote. They share one int
	 * space with the numbered list below, 18 to 61, so none of them may collide with those values.
	 */
	public static final int AUTO_LOGIN = 43;
	public static final int ACTION_USER = 31;
	public static final int ACTION_NOTE = 26;

	// 购买积分
	public static final int BUY_POINTS = 18;
	// 获取精华帖子列表
	public static final int GOOD_NOTE = 19;
	// 获取最新帖子列表
	public static final int LATEST_NOTE = 20;
	// 获取笔记本数目
	public static final int GET_BOOK_LIST = 21;
	// 获取笔记本项目
	public static final int GET_BOOK_INFO = 22;
	// 购买笔记本
	public static final int BUY_BOOK = 23;
	// 设置笔记本信息
	public static final int SET_BOOK_INFO = 24;
	// 设置笔记页信息
	public static final int SET_PAGE_INFO = 25;
	// 获取个人笔记列表
	public static final int GET_PERSON_NOTE = 27;
	// 获取新闻列表
	public static final int GET_NEWS_LIST = 28;
	// 获取社区列表
	public static final int GET_COM_LIST = 29;
	// 获取用户信息
	public static final int GET_USER_INFO = 30;

	// 获取板块列表
	public static final int GET_PLATELIST = 32;
	// 获取某一个版块的所有帖子列表
	public static final int GET_POSTLIST = 33;
	// 查看某一个帖子的所有回复列表
	public static final int GET_PLATEINFO = 34;
	// 回复回帖
	public static final int GET_REPLYLIST = 35;
	// 发帖
	public static final int CREATE_POST = 36;
	// 回复帖子
	public static final int REPLY_POST = 37;
	// 论坛操作
	public static final int FORUM_OPT = 38;
	// 查看是否有帖子赠送积分
	public static final int QUERY_GIVEPOINT = 39;
	// 获取优秀作品
	public static final int GET_GOOD_WORK = 40;
	// 获取七牛上传图片的token
	public static final int GET_UP_TOKEN = 41;
	// 自动注册
	public static final int AUTO_REGISTER = 42;

	// 获取资料收藏列表
	public static final int GET_COLLECT_LIST = 44;
	// 获取美术分类列表
	public static final int APPRECIATION_CLASSIFY = 45;
	// 获取美术分类的图列表
	public static final int APPRECIATION_CONTENT = 46;
	// 获取美术分类的固定排次
	public static final int APPRECIATION_RANK = 47;
	// 分类获取实时最热
	public static final int APPRECIATION_HOT = 48;
	// 获取美术分类信息
	public static final int APPRECIATION_CLASS_INFO = 49;
	// 修改个人信息：头像、性别、呢称、姓名、生日、地区、个性签名等（不包括手机号）
	public static final int CHANGE_PERSONAL_INFO = 50;
	// 使图片进入个人分类
	public static final int RECOMMEND_TO_CLASSIFY = 51;
	// 使图片从个人分类中删除
	public static final int DELETE_FROM_CLASSIFY = 52;
	// 置顶笔记，资料
	public static final int SET_NOTE_TOP = 53;
	// 获取设备屏幕宽高比
	public static final int ASPECTRATIO = 54;
	// 意见反馈
	public static final int FEED_BACK = 55;
	// 获取关联的画单和资料
	public static final int GET_RELATEDNOTE = 56;
	// 搜索画单和资料
	public static final int SEARCH_NOTE = 57;
	// 上传友盟token
	public static final int UPLOAD_UM_TOKEN = 58;
	// 开启八零后
	public static final int EIGHTY_FORBID = 59;
	// 新增精华画单
	public static final int APPRECIATION_NEW_GOOD = 60;
	// 删除历史画单
	public static final int DELETE_HISTROY_GOOD = 61;

	/**
	 * Private, so getInstance is the only way to obtain an instance.
	 */
	private HttpManager() {
	}

	public static HttpManager getInstance() {
		// The first call creates the instance; every later call returns the same object.
		if (hManager == null) {
			hManager = new HttpManager();
		}
		return hManager;
	}

	/**
	 * 购买积分
	 * 
	 * @param c
	 * @param handler
	 * @param jid
	 * @param buycode
	 * @param markid
	 * @param type
	 */
	public void buyPoints(final Context c, final Handler handler, String jid,
			String buycode, String markid, int type) {
		// GET request on the HTTPS base. jid passes through PGUtil.checkJid, but buycode, markid
		// and type are appended as given, so callers must pass values that are already fit for a
		// query string.
		StringBuffer buffer = new StringBuffer(HTTPS_URL);
		buffer.append("BuyCredit?jid=").append(PGUtil.checkJid(jid));
		buffer.append("&buycode=").append(buycode);
		buffer.append("&markid=").append(markid);
		buffer.append("&type=").append(type);
		String url = buffer.toString();
		if (PGUtil.DEBUG) {
			Log.i(TAG, "----------->url:" + url);
		}

		RequestWrapper<String> rw = new RequestWrapper<String>();
		ParserJson<String> parser = new ParserJson<String>() {

			@Override
			public String parse(String result) {
				if (PGUtil.DEBUG) {
					Log.i(TAG, "----------->result:" + result);
				}
				// A non-empty reply must carry result, allcredit and markid. A missing one throws
				// JSONException, which is only printed, and every step after the failing read is
				// skipped: the points update, the local row deletion and the message.
				if (!PGUtil.isStringNull(result)) {
					try {
						JSONObject obj = new JSONObject(result);
						int resultCode = obj.getInt("result");
						// The new total is stored as my_points, and the pending purchase row for
						// markid is deleted, before the result code is checked, so both happen for
						// any result. For example, result 0, allcredit 50 and markid m1 set
						// my_points to 50 and remove row m1 without sending any message.
						SharedPreferences.Editor editor = HuabaApplication.mSettings.edit();
						editor.putInt("my_points", obj.getInt("allcredit"));
						editor.commit();
						DBAdapter.getInstance(c).deleteBuyPoint(obj.getString("markid"));
						// Only result 1 reaches the Handler, as BUY_POINTS with arg1 set to
						// addcredit. Any other result code produces no message at all.
						if (resultCode == 1) {
							Message msg = Message.obtain();
							msg.what = BUY_POINTS;
							msg.arg1 = obj.getInt("addcredit");
							handler.sendMessage(msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// The raw reply is returned unchanged, as in every parser here. Parsed values
				// travel only through the Handler, preferences or the database.
				return result;
			}

		};
		rw.mParser = parser;
		rw.mUrl = url;

		FailtureCallback failture = new FailtureCallback() {

			@Override
			public void doException(int code) {
				if (PGUtil.DEBUG) {
					Log.i("RegisterActivity", "----------code:" + code);
				}
				// Code 0 is ignored. Any other code shows the service-unavailable toast through
				// showNetToast, instead of sending LOAD_MORE_WRONG as most other methods do.
				if (code != 0)
					showNetToast(c, handler);

			}

		};
		rw.fCallback = failture;
		// HTTPS switch on, matching the https base of this URL.
		HttpRequestUtil.setHttpsConnect(true);
		HttpRequestUtil.getInstance().sendRequest(rw);
	}

	/**
	 * 获取精华帖子
	 * 
	 * @param handler
	 * @param currentnum
	 *            地一条帖子 从1开始
	 * @param noteid
	 *            0获取最新的；
	 */
	public void getGoodNote(final Handler handler, int currentnum,
			final int noteid) {
		// Plain GET on the HTTP base, with currentnum and noteid as query values.
		StringBuffer buffer = new StringBuffer(HTTP_URL);
		buffer.append("GetGoodNote?currentnum=").append(currentnum);
		buffer.append("&noteid=").append(noteid);
		String url = buffer.toString();
		if (PGUtil.DEBUG) {
			Log.i(TAG, "----------->url:" + url);
		}

		RequestWrapper<String> rw = new RequestWrapper<String>();
		ParserJson<String> parser = new ParserJson<String>() {

			@Override
			public String parse(String result) {
				if (PGUtil.DEBUG) {
					Log.i(TAG, "----------->result:" + result);
				}
				// Starts as an empty list, so the Handler receives a non-null List even for an
				// empty reply, a reply without relist or a malformed one. If parserJsonArray
				// throws, this empty list is kept rather than a partial one, because the
				// assignment never happens.
				List<Note> list = new ArrayList<Note>();
				if (!PGUtil.isStringNull(result)) {
					try {
						JSONObject obj = new JSONObject(result);
						if (obj.has("relist")) {
							JSONArray array = obj.getJSONArray("relist");
							// Type 2 leaves minNoteid untouched; only getLatestNote's type 1
							// updates it.
							list = parserJsonArray(array, 2);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// GOOD_NOTE is sent after the try block, so it goes out even when parsing failed,
				// just with an empty list.
				Message msg = Message.obtain();
				msg.what = GOOD_NOTE;
				msg.obj = list;
				handler.sendMessage(msg);
				return result;
			}

		};
		rw.mParser = parser;
		rw.mUrl = url;

		FailtureCallback failture = new FailtureCallback() {

			@Override
			public void doException(int code) {
				if (PGUtil.DEBUG) {
					Log.i("RegisterActivity", "----------code:" + code);
				}
				// A non-zero transport code becomes LOAD_MORE_WRONG; code 0 is ignored.
				if (code != 0)
					handler.sendEmptyMessage(LOAD_MORE_WRONG);

			}

		};
		rw.fCallback = failture;
		// HTTPS switch off, matching the http base.
		HttpRequestUtil.setHttpsConnect(false);
		HttpRequestUtil.getInstance().sendRequest(rw);
	}

	/**
	 * 获取某一个帖子或作品
	 * 
	 * @param handler
	 * @param noteid
	 *            获取某个帖子或者作品 0获取最新的；
	 * @param reqtype
	 *            0表示向后加载，1表示向前加载
	 */
	public void getLatestNote(final Handler handler, final int noteid,
			int reqtype) {
		// The requested noteid is saved as break_read before the URL is built, so it is recorded
		// even if the request later fails.
		SharedPreferences.Editor editor = HuabaApplication.mSettings.edit();
		editor.putInt("break_read", noteid);
		editor.commit();

		StringBuffer buffer = new StringBuffer(HTTP_URL);
		buffer.append("GetLatestNote?noteid=").append(noteid);
		buffer.append("&reqtype=").append(reqtype);
		String url = buffer.toString();
		if (PGUtil.DEBUG) {
			Log.i(TAG, "----------->url:" + url);
		}

		RequestWrapper<String> rw = new RequestWrapper<String>();
		ParserJson<String> parser = new ParserJson<String>() {

			@Override
			public String parse(String result) {
				if (PGUtil.DEBUG) {
					Log.i(TAG, "----------->result:" + result);
				}
				List<Note> list = new ArrayList<Note>();
				if (!PGUtil.isStringNull(result)) {
					try {
						JSONObject obj = new JSONObject(result);
						if (obj.has("relist")) {
							JSONArray array = obj.getJSONArray("relist");
							// Type 1 makes parserJsonArray lower the static minNoteid to the
							// smallest noteid in this page. With minNoteid at 0 and ids 57, 52 and
							// 60 it becomes 52, and a later page that holds 45 lowers it to 45.
							list = parserJsonArray(array, 1);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// LATEST_NOTE is sent for any reply that reaches the parser, with an empty list
				// when nothing could be parsed.
				Message msg = Message.obtain();
				msg.what = LATEST_NOTE;
				msg.obj = list;
				handler.sendMessage(msg);
				return result;
			}

		};
		rw.mParser = parser;
		rw.mUrl = url;

		FailtureCallback failture = new FailtureCallback() {

			@Override
			public void doException(int code) {
				if (PGUtil.DEBUG) {
					Log.i("RegisterActivity", "----------code:" + code);
				}
				if (code != 0)
					handler.sendEmptyMessage(LOAD_MORE_WRONG);

			}

		};
		rw.fCallback = failture;
		HttpRequestUtil.setHttpsConnect(false);
		HttpRequestUtil.getInstance().sendRequest(rw);
	}

	/**
	 * 获取帖子基本信息
	 * 
	 * @param handler
	 * @param noteid
	 */
	public void getNoteInfo(final Handler handler, String noteid) {
		// noteid is a String appended without checking. This method logs its URL and its reply
		// unconditionally, not under PGUtil.DEBUG.
		StringBuffer buffer = new StringBuffer(HTTP_URL);
		buffer.append("GetNoteInfo?noteid=").append(noteid);

		RequestWrapper<String> rw = new RequestWrapper<String>();
		ParserJson<String> parser = new ParserJson<String>() {

			@Override
			public String parse(String result) {
				Log.i(TAG, "----------->result:" + result);
				if (!PGUtil.isStringNull(result)) {
					try {
						JSONObject obj = new JSONObject(result);
						// Each field is guarded by has, so absent keys keep the Note defaults. A
						// key that is present with the wrong type throws JSONException, and then
						// no GET_NOTE_INFO message is sent at all.
						Note note = new Note();

						if (obj.has(KEY_NOTENAME))
							note.setNoteTitle(obj.getString(KEY_NOTENAME));// 设置笔记标题

						if (obj.has(KEY_AUTHORNAME))
							note.setNoteAuthor(obj.getString(KEY_AUTHORNAME));

						if (obj.has(KEY_AUTHORURL))
							note.setNoteAuthorPhoto(obj.getString(KEY_AUTHORURL));

						if (obj.has(KEY_NOTETIME))
							note.setNoteCreateTime(obj.getLong(KEY_NOTETIME));

						if (obj.has(KEY_NOTEURL))
							note.setNailPath(obj.getString(KEY_NOTEURL));

						if (obj.has(KEY_NOTESIZE))
							note.setNoteSize(obj.getLong(KEY_NOTESIZE));

						if (obj.has(KEY_STAMP))
							note.setStamp(obj.getInt(KEY_STAMP));

						if (obj.has(KEY_STORE))
							note.setStore(obj.getInt(KEY_STORE));

						if (obj.has(KEY_ANON))
							note.setAnon(obj.getInt(KEY_ANON));

						if (obj.has(KEY_NOTETYPE)) {
							note.setNoteType(obj.getInt(KEY_NOTETYPE));
						}

						// 作者ID
						if (obj.has(KEY_JID)) {
							note.setNoteAuthorId(obj.getString(KEY_JID));
						}
						if (obj.has(KEY_PRAISE)) {
							note.setVotes(obj.getInt(KEY_PRAISE));
						}
						if (obj.has(KEY_COMNUM)) {
							note.setComnum(obj.getInt(KEY_COMNUM));
						}
						if (obj.has(KEY_FANTANNUM)) {
							note.setFantannum(obj.getInt(KEY_FANTANNUM));
						}

						// aspectratio is read as a JSON double and narrowed to float.
						if (obj.has("aspectratio")) {
							note.setAspectratio((float) obj
									.getDouble("aspectratio"));
						}

						if (obj.has("notebrief")) {
							note.setNotebrief(obj.getString("notebrief"));
						}

						if (obj.has("direction")) {
							note.setDirection(obj.getInt("direction"));
						}

						if (obj.has("furl")) {
							note.setFurl(obj.getString("furl"));
						}
						if (obj.has("fnickname")) {
							note.setFnickname(obj.getString("fnickname"));
						}
						if (obj.has("ffaceurl")) {
							note.setFfaceurl(obj.getString("ffaceurl"));
						}

						if (obj.has("foriginalurl")) {
							note.setForiginalurl(obj.getString("foriginalurl"));
						}

						if (obj.has("rankrule")) {
							note.setRankrule(obj.getInt("rankrule"));
						}
						if (obj.has("maxurl")) {
							note.setMaxUrl(obj.getString("maxurl"));
						}

						if (obj.has("ofnoteid")) {
							note.setOfnoteid(obj.getInt("ofnoteid"));
						}

						if (obj.has("device")) {
							note.setDevice(obj.getString("device"));
						}

						if (obj.has("width")) {
							note.setWidth(obj.getInt("width"));
						}

						// The server key is high; it is stored as the note's height.
						if (obj.has("high")) {
							note.setHeight(obj.getInt("high"));
						}

						if (obj.has("isfantan")) {
							note.setIsfantan(obj.getInt("isfantan"));
						}

						// relist becomes a list of NoteSimple. An entry that lacks every key is
						// still added as an empty NoteSimple. An element that is not a JSON object
						// makes getJSONObject throw, which aborts the whole parse and suppresses
						// the message.
						if (obj.has("relist")) {
							ArrayList<NoteSimple> list = new ArrayList<NoteSimple>();
							JSONArray array = obj.getJSONArray("relist");
							if (array != null && array.length() > 0) {
								for (int i = 0; i < array.length(); i++) {
									JSONObject tempObj = array
											.getJSONObject(i);
									if (tempObj != null) {
										NoteSimple tempNote = new NoteSimple();
										if (tempObj.has("noteid")) {
											tempNote.setNoteid(tempObj
													.getInt("noteid"));
										}

										if (tempObj.has("url")) {
											tempNote.setUrl(tempObj
													.getString("url"));
										}

										if (tempObj.has("jid")) {
											tempNote.setJid(tempObj
													.getString("jid"));
										}
										if (tempObj.has("faceurl")) {
											tempNote.setFaceurl(tempObj
													.getString("faceurl"));
										}
										if (tempObj.has("relation")) {
											tempNote.setRelation(tempObj
													.getString("relation"));
										}
										list.add(tempNote);
									}
								}
							}
							note.setRelist(list);
						}

						// relist2 is read more leniently than relist: only elements that are JSON
						// objects with a classid are kept, and the rest are skipped. For example,
						// [{classid:3}, 5, {x:1}] yields [3].
						if (obj.has("relist2")) {
							ArrayList<Integer> list = new ArrayList<Integer>();
							JSONArray array = obj.getJSONArray("relist2");
							if (array != null && array.length() > 0) {
								for (int i = 0; i < array.length(); i++) {
									if (array.get(i) instanceof JSONObject){
										JSONObject tempObj = array
												.getJSONObject(i);
										if (tempObj.has("classid")) {
											list.add(tempObj.getInt("classid"));
										}
									}
								}
							}
							note.setRelist2(list);
						}

						// The message is built only after every field has been parsed, so the
						// Handler gets either a fully parsed Note or nothing from this parser.
						Message msg = Message.obtain();
						msg.obj = note;
						msg.what = GET_NOTE_INFO;
						handler.sendMessage(msg);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				return result;
			}
		};
		rw.mParser = parser;
		rw.mUrl = buffer.toString();
		Log.i(TAG, "---------->url:" + rw.mUrl);

		FailtureCallback failture = new FailtureCallback() {

			@Override
			public void doException(int code) {
				Log.i(TAG, "----------code:" + code);
				// A non-zero failure code becomes LOAD_MORE_WRONG.
				if (code != 0)
					handler.sendEmptyMessage(LOAD_MORE_WRONG);
			}
		};
		rw.fCallback = failture;
		HttpRequestUtil.setHttpsConnect(false);
		HttpRequestUtil.getInstance().sendRequest(rw);
	}

	/**
	 * 
	 * @param handler
	 * @param jid
	 * @param notetype
	 * @param anon
	 * @param headline
	 * @param noteobj
	 * @param maxurl
	 * @param notebrief
	 * @param list
	 * @param credit
	 *            悬赏积分
	 * @param ofnoteid
	 * @param lastnoteid
	 * @param fromjid
	 * @param direction
	 * @param width
	 * @param high
	 */
	public void submitNote(final Handler handler, final String jid,
			final int notetype, final int anon, final String headline,
			final String noteobj, final String maxurl,
			final String notebrief, final ArrayList<AppreciationClassifyBean> list, final int credit,
			final int ofnoteid, final int lastnoteid, final String fromjid,
			final int direction, final int width, final int high) {
		// POST to SubmitNote with no query string; all data goes in the JSON body that writeParam
		// produces.
		StringBuffer buffer = new StringBuffer(HTTP_URL);
		buffer.append("SubmitNote");
		RequestWrapper<String> rw = new RequestWrapper<String>();
		ParserJson<String> parser = new ParserJson<String>() {

			@Override
			public String parse(String result) {
				Log.i(TAG, "----------->result:" + result);
				// resultcode and noteid default to 0, so an empty or unparseable reply still sends
				// SUBMIT_NOTE with arg1 and arg2 both set to 0.
				int r = 0;
				int noteid = 0;
				if (!PGUtil.isStringNull(result)) {
					try {
						JSONObject obj = new JSONObject(result);
						if (obj.has("resultcode")) {
							r = obj.getInt("resultcode");
						}
						if (obj.has("noteid")) {
							noteid = obj.getInt("noteid");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Message msg = Message.obtain();
				msg.what = SUBMIT_NOTE;
				msg.arg1 = r;
				msg.arg2 = noteid;
				handler.sendMessage(msg);
				return result;
			}

		};
		rw.mParser = parser;
		// POST together with the ParamWraper below carries the data. The URL has no query part.
		rw.mMethod = "POST";
		rw.mUrl = buffer.toString();
		Log.i(TAG, rw.mUrl);
		rw.mParamWraper = new ParamWraper() {

			@Override
			public void writeParam(OutputStream out) {
				try {
					JSONObject obj = new JSONObject();
					// jid goes through PGUtil.checkJid. headline, maxurl, notebrief and noteobj
					// are put as given; org.json escapes them inside the body.
					obj.put("jid", PGUtil.checkJid(jid));
					obj.put("notetype", notetype);
					obj.put("anon", anon);
					obj.put("headline", headline);
					obj.put("maxurl", maxurl);
					obj.put("notebrief", notebrief);
					// The device model is run through PGUtil.encodeUTF8 even though it sits inside
					// a JSON body, so the server receives it in that encoded form.
					obj.put("device", PGUtil.encodeUTF8(Build.MODEL));
					// Optional fields: credit is sent only when above -1, ofnoteid and lastnoteid
					// only when positive, and fromjid only when not empty. For example, credit -1,
					// ofnoteid 0 and lastnoteid 12 add only lastnoteid 12 to the body.
					if (credit > -1)
						obj.put("credit", credit);
					if (ofnoteid > 0)
						obj.put("ofnoteid", ofnoteid);
					if (lastnoteid > 0)
						obj.put("lastnoteid", lastnoteid);
					if (!PGUtil.isStringNull(fromjid))
						obj.put("fromjid", fromjid);
					obj.put("direction", direction);
					obj.put("width", width);
					obj.put("high", high);
					// 添加分类
					JSONArray array = new JSONArray();
					if (!PGUtil.isListNull(list)) {
						for (int i = 0; i < list.size(); i++) {
							JSONObject tempObj = new JSONObject();
							tempObj.put("classid", list.get(i).getClassid());
							array.put(tempObj);
						}
					}
					obj.put("relist", array);

					obj.put("noteobj", noteobj);
					Log.i(TAG, "---------->obj.toString():" + obj.toString());
					// The body is written as UTF-8 in a single write. A JSONException before this
					// point means nothing is written, and both exception types are only printed.
					out.write(obj.toString().getBytes("UTF-8"));
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		};
		FailtureCallback failture = new FailtureCallback() {

			@Override
			public void doException(int code) {
				Log.i(TAG, "----------code:" + code);
				// A non-zero failure code becomes LOAD_MORE_WRONG.
				if (code != 0)
					handler.sendEmptyMessage(LOAD_MORE_WRONG);
			}

		};
		rw.fCallback = failture;
		HttpRequestUtil.setHttpsConnect(false);
		HttpRequestUtil.getInstance().sendRequest(rw);
	}

    /**
     * Sends the same fields as submitNote to SubmitPartNote, adding uuid, num and comnum. The
     * reply is reported as a NotePartResBean under SUBMIT_PART_NOTE.
     */
    public void submitPartNote(final Handler handler, final String jid, final int notetype, final int anon, final String headline, final String noteobj, final String uuid, final int num,
                               final int comnum, final String maxurl, final String notebrief, final ArrayList<AppreciationClassifyBean> list, final int credit, final int ofnoteid, final int lastnoteid, final String fromjid,
                               final int direction, final int width, final int high)
    {
        // Literal base string here, not HTTP_URL, so editing that constant does not affect this
        // call.
        StringBuffer buffer = new StringBuffer("http://s.painting.example:8900/RegisterDemo1/servlet/");

        buffer.append("SubmitPartNote");

        RequestWrapper<String> rw = new RequestWrapper<String>();
        ParserJson<String> parser = new ParserJson<String>()
        {

            @Override
            public String parse(String result)
            {
                Log.i("HttpManager", "----------->result:" + result);
                // The bean is created before parsing and sent in every case. Fields absent from
                // the reply, or left unread after a JSON error, keep the bean's defaults.
                NotePartResBean bean = new NotePartResBean();
                if (!PGUtil.isStringNull(result))
                {
                    try
                    {
                        JSONObject obj = new JSONObject(result);
                        if (obj.has("resultcode"))
                        {
                            bean.setResultcode(obj.getInt("resultcode"));
                        }
                        if (obj.has("noteid"))
                        {
                            bean.setNoteid(obj.getInt("noteid"));
                        }
                        if (obj.has("comnum"))
                        {
                            bean.setComnum(obj.getInt("comnum"));
                        }
                        if (obj.has("uuid"))
                        {
                            bean.setUuid(obj.getString("uuid"));
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
                Message msg = Message.obtain();
                msg.what = SUBMIT_PART_NOTE;
                msg.obj = bean;
                handler.sendMessage(msg);
                return result;
            }

        };
        rw.mParser = parser;
        rw.mMethod = "POST";
        rw.mUrl = buffer.toString();
        Log.i("HttpManager", "---------->url:" + rw.mUrl);
        rw.mParamWraper = new ParamWraper()
        {
            @Override
            public void writeParam(OutputStream out)
            {
                try
                {
                    JSONObject obj = new JSONObject();
                    obj.put("jid", PGUtil.checkJid(jid));
                    obj.put("notetype", notetype);
                    obj.put("anon", anon);
                    obj.put("headline", headline);
                    obj.put("maxurl", maxurl);
                    // uuid, num and comnum are passed through unchanged. The parser above reads
                    // comnum and uuid back from the reply into the bean.
                    obj.put("uuid", uuid);
                    obj.put("num", num);
                    obj.put("comnum", comnum);
                    obj.put("notebrief", notebrief);
                    obj.put("device", PGUtil.encodeUTF8(Build.MODEL));
                    // Unlike submitNote, credit is left out only when it is exactly -1. So a
                    // credit of -2 is sent here but omitted by submitNote.
                    if (credit != -1)
                    {
                        obj.put("credit", credit);
                    }
                    if (ofnoteid > 0)
                    {
                        obj.put("ofnoteid", ofnoteid);
                    }
                    if (lastnoteid > 0)
                    {
                        obj.put("lastnoteid", lastnoteid);
                    }
                    if (!PGUtil.isStringNull(fromjid))
                    {
                        obj.put("fromjid", fromjid);
                    }
                    obj.put("direction", direction);
                    obj.put("width", width);
                    obj.put("high", high);

                    // relist follows the same rule as in submitNote: an empty array when
                    // isListNull is true.
                    JSONArray array = new JSONArray();
                    if (!PGUtil.isListNull(list))
                    {
                        for (int i = 0; i < list.size(); i++)
                        {
                            JSONObject tempObj = new JSONObject();
                            tempObj.put("classid", list.get(i).getClassid());
                            array.put(tempObj);
                        }
                    }
                    obj.put("relist", array);

                    obj.put("noteobj", noteobj);

                    Log.i("HttpManager", "---------->obj.toString():" + obj.toString());
                    out.write(obj.toString().getBytes("UTF-8"));
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }

            }
        };

        FailtureCallback failture = new FailtureCallback()
        {
            @Override
            public void doException(int code)
            {
                Log.i("HttpManager", "----------code:" + code);
                if (code != 0)
                {
                    handler.sendEmptyMessage(LOAD_MORE_WRONG);
                }
            }
        };
        rw.fCallback = failture;
        HttpRequestUtil.setHttpsConnect(false);
        HttpRequestUtil.getInstance().sendRequest(rw);
    }


    /**
     * GET to BuyBook. The reply's result and bookid come back as arg1 and arg2 of BUY_BOOK.
     */
    public void buyBook(final Handler handler, final String jid, final String bookname)
    {
        StringBuffer buffer = new StringBuffer("http://s.painting.example:8900/RegisterDemo1/servlet/");

        buffer.append("BuyBook?jid=");
        buffer.append(PGUtil.checkJid(jid));
        buffer.append("&bookname=");
        // bookname is free text, so it goes through PGUtil.encodeUTF8, while jid goes through
        // checkJid.
        buffer.append(PGUtil.encodeUTF8(bookname));
        String url = buffer.toString();

        if (PGUtil.DEBUG)
        {
            Log.i("HttpManager", "----------->url:" + url);
        }

        RequestWrapper<String> rw = new RequestWrapper<String>();
        ParserJson<String> parser = new ParserJson<String>()
        {

            @Override
            public String parse(String result)
            {
                if (PGUtil.DEBUG)
                {
                    Log.i("HttpManager", "----------->result:" + result);
                }

                // Both default to 0, so a missing field or a parse error reports 0 rather than
                // skipping the message.
                int r = 0;
                int bookid = 0;
                if (!PGUtil.isStringNull(result))
                {

                    try
                    {
                        JSONObject obj = new JSONObject(result);

                        if (obj.has("result"))
                        {
                            r = obj.getInt("result");
                        }
                        if (obj.has("bookid"))
                        {
                            bookid = obj.getInt("bookid");
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }

                Message msg = Message.obtain();
                msg.what = BUY_BOOK;
                msg.arg1 = r;
                msg.arg2 = bookid;

                handler.sendMessage(msg);
                return result;
            }

        };
        rw.mParser = parser;
        rw.mUrl = url;

        FailtureCallback failture = new FailtureCallback()
        {
            @Override
            public void doException(int code)
            {
                if (PGUtil.DEBUG)
                {
                    Log.i("HttpManager", "----------code:" + code);
                }
                if (code != 0)
                {
                    handler.sendEmptyMessage(LOAD_MORE_WRONG);
                }
            }
        };
        rw.fCallback = failture;
        HttpRequestUtil.setHttpsConnect(false);
        HttpRequestUtil.getInstance().sendRequest(rw);
    }

    /**
     * GET to SetBookInfo with the book's cover note, brief and status. The reply's result and
     * bookid come back as arg1 and arg2 of SET_BOOK_INFO.
     */
    public void setBookInfo(final Handler handler, final String jid, final int bookid, final int covernoteid, final String bookbrief, final int bookstatus)
    {
        StringBuffer buffer = new StringBuffer("http://s.painting.example:8900/RegisterDemo1/servlet/");

        buffer.append("SetBookInfo?jid=");
        buffer.append(PGUtil.checkJid(jid));
        buffer.append("&bookid=");
        buffer.append(bookid);
        buffer.append("&covernoteid=");
        buffer.append(covernoteid);
        buffer.append("&bookbrief=");
        // Only the free-text bookbrief is encoded; the int values are appended directly.
        buffer.append(PGUtil.encodeUTF8(bookbrief));
        buffer.append("&bookstatus=");
        buffer.append(bookstatus);

        String url = buffer.toString();

        if (PGUtil.DEBUG)
        {
            Log.i("HttpManager", "----------->url:" + url);
        }

        RequestWrapper<String> rw = new RequestWrapper<String>();
        ParserJson<String> parser = new ParserJson<String>()
        {

            @Override
            public String parse(String result)
            {
                if (PGUtil.DEBUG)
                {
                    Log.i("HttpManager", "----------->result:" + result);
                }

                int r = 0;
                // This local bookid shadows the parameter, so arg2 carries the reply's value, or
                // 0, not the id the caller passed.
                int bookid = 0;
                if (!PGUtil.isStringNull(result))
                {

                    try
                    {
                        JSONObject obj = new JSONObject(result);

                        if (obj.has("result"))
                        {
                            r = obj.getInt("result");
                        }
                        if (obj.has("bookid"))
                        {
                            bookid = obj.getInt("bookid");
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }

                Message msg = Message.obtain();
                msg.what = SET_BOOK_INFO;
                msg.arg1 = r;
                msg.arg2 = bookid;

                handler.sendMessage(msg);
                return result;
            }

        };
        rw.mParser = parser;
        rw.mUrl = url;

        FailtureCallback failture = new FailtureCallback()
        {
            @Override
            public void doException(int code)
            {
                if (PGUtil.DEBUG)
                {
                    Log.i("RegisterActivity", "----------code:" + code);
                }
                if (code != 0)
                {
                    handler.sendEmptyMessage(LOAD_MORE_WRONG);
                }
            }
        };
        rw.fCallback = failture;
        HttpRequestUtil.setHttpsConnect(false);
        HttpRequestUtil.getInstance().sendRequest(rw);
    }

    /**
     * GET to SetPageInfo. The reply's result and pageid come back as arg1 and arg2 of
     * SET_PAGE_INFO.
     */
    public void setPageInfo(final Handler handler, final String jid, final int pageid, final int pagenoteid, final String pagetext)
    {
        StringBuffer buffer = new StringBuffer("http://s.painting.example:8900/RegisterDemo1/servlet/");

        buffer.append("SetPageInfo?jid=");
        buffer.append(PGUtil.checkJid(jid));
        buffer.append("&pageid=");
        buffer.append(pageid);
        buffer.append("&pagenoteid=");
        buffer.append(pagenoteid);
        buffer.append("&pagetext=");
        // pagetext is appended without encodeUTF8, so callers must pass text that is already fit
        // for a query string.
        buffer.append(pagetext);

        String url = buffer.toString();

        if (PGUtil.DEBUG)
        {
            Log.i("HttpManager", "----------->url:" + url);
        }

        RequestWrapper<String> rw = new RequestWrapper<String>();
        ParserJson<String> parser = new ParserJson<String>()
        {

            @Override
            public String parse(String result)
            {
                if (PGUtil.DEBUG)
                {
                    Log.i("HttpManager", "----------->result:" + result);
                }

                int r = 0;
                // This local pageid shadows the parameter and stays 0 unless the reply carries
                // one.
                int pageid = 0;
                if (!PGUtil.isStringNull(result))
                {

                    try
                    {
                        JSONObject obj = new JSONObject(result);

                        if (obj.has("result"))
                        {
                            r = obj.getInt("result");
                        }
                        if (obj.has("pageid"))
                        {
                            pageid = obj.getInt("pageid");
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }

                Message msg = Message.obtain();
                msg.what = SET_PAGE_INFO;
                msg.arg1 = r;
                msg.arg2 = pageid;

                handler.sendMessage(msg);
                return result;
            }

        };
        rw.mParser = parser;
        rw.mUrl = url;

        FailtureCallback failture = new FailtureCallback()
        {
            @Override
            public void doException(int code)
            {
                if (PGUtil.DEBUG)
                {
                    Log.i("HttpManager", "----------code:" + code);
                }
                if (code != 0)
                {
                    handler.sendEmptyMessage(LOAD_MORE_WRONG);
                }
            }
        };
        rw.fCallback = failture;
        HttpRequestUtil.setHttpsConnect(false);
        HttpRequestUtil.getInstance().sendRequest(rw);
    }

    /**
     * GET to GetBookInfo. The reply becomes a BookBean with its pages, sent as obj of
     * GET_BOOK_INFO.
     */
    public void getBookInfo(final Handler handler, final String jid, final int bookid, final int type)
    {
        StringBuffer buffer = new StringBuffer("http://s.painting.example:8900/RegisterDemo1/servlet/");

        buffer.append("GetBookInfo?jid=");
        buffer.append(PGUtil.checkJid(jid));
        buffer.append("&bookid=");
        buffer.append(bookid);
        buffer.append("&type=");
        buffer.append(type);

        String url = buffer.toString();

        if (PGUtil.DEBUG)
        {
            Log.i("HttpManager", "----------->url:" + url);
        }

        RequestWrapper<String> rw = new RequestWrapper<String>();
        ParserJson<String> parser = new ParserJson<String>()
        {

            @Override
            public String parse(String result)
            {
                if (PGUtil.DEBUG)
                {
                    Log.i("HttpManager", "----------->result:" + result);
                }

                // Stays null when the reply is empty, in which case obj is left unset on the
                // message.
                BookBean bean = null;
                if (!PGUtil.isStringNull(result))
                {
                    try
                    {
                        // The bean is created before any read, so if a later read throws, the
                        // partly filled bean is still sent. For example, a reply without bookvotes
                        // yields a bean with bookid, covernoteid and bookstatus set and no pages.
                        bean = new BookBean();
                        JSONObject obj = new JSONObject(result);

                        // bookid, covernoteid, bookstatus and bookvotes are required; every other
                        // field is guarded by has.
                        bean.setBookid(obj.getInt("bookid"));
                        bean.setCovernoteid(obj.getInt("covernoteid"));

                        bean.setBookstatus(obj.getInt("bookstatus"));
                        bean.setBookvotes(obj.getInt("bookvotes"));

                        if (obj.has("coverminurl"))
                        {
                            // coverminurl maps to the small cover URL and covernoteurl to the big
                            // one.
                            bean.setCovernotesmallurl(obj.getString("coverminurl"));
                        }
                        if (obj.has("covernoteurl"))
                        {
                            bean.setCovernotebigurl(obj.getString("covernoteurl"));
                        }

                        if (obj.has("bookbrief"))
                        {
                            bean.setBookbrief(obj.getString("bookbrief"));
                        }
                        if (obj.has("bookcomnum"))
                        {
                            bean.setBookcomnum(obj.getInt("bookcomnum"));
                        }

                        if (obj.has("pagelist"))
                        {
                            JSONArray array = obj.getJSONArray("pagelist");
                            // An empty pagelist leaves the bean's list unset rather than setting
                            // an empty list.
                            if (array != null && array.length() > 0)
                            {
                                ArrayList<PageBean> list = new ArrayList<PageBean>();
                                for (int i = 0; i < array.length(); i++)
                                {
                                    JSONObject temp = array.getJSONObject(i);
                                    PageBean page = new PageBean();
                                    // pageid, pagenoteid and pageorder are required on each page.
                                    // If one is missing, the loop aborts and setList is never
                                    // reached, so the bean carries no pages at all, not even the
                                    // ones already parsed.
                                    page.setPageid(temp.getInt("pageid"));
                                    page.setPagenoteid(temp.getInt("pagenoteid"));
                                    page.setPageorder(temp.getInt("pageorder"));

                                    if (temp.has("pagecomnum"))
                                    {
                                        page.setPagecomnum(temp.getInt("pagecomnum"));
                                    }
                                    if (temp.has("pageminurl"))
                                    {
                                        page.setPageminurl(temp.getString("pageminurl"));
                                    }
                                    if (temp.has("pagetext"))
                                    {
                                        page.setPagetext(temp.getString("pagetext"));
                                    }
                                    if (temp.has("pageurl"))
                                    {
                                        page.setPageurl(temp.getString("pageurl"));
                                    }
                                    list.add(page);
                                }
                                bean.setList(list);
                            }
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }

                Message msg = Message.obtain();
                msg.what = GET_BOOK_INFO;
                // Receivers must cope with a null obj when the reply was empty.
                if (bean != null)
                {
                    msg.obj = bean;
                }
                handler.sendMessage(msg);
                return result;
            }

        };
        rw.mParser = parser;
        rw.mUrl = url;

        FailtureCallback failture = new FailtureCallback()
        {
            @Override
            public void doException(int code)
            {
                if (PGUtil.DEBUG)
                {
                    Log.i("RegisterActivity", "----------code:" + code);
                }
                if (code != 0)
                {
                    handler.sendEmptyMessage(LOAD_MORE_WRONG);
                }
            }
        };
        rw.fCallback = failture;
        HttpRequestUtil.setHttpsConnect(false);
        HttpRequestUtil.getInstance().sendRequest(rw);
    }

    /**
     * GET to GetBookList, filtered by bookscore and type. The parsed books go out as obj of
     * GET_BOOK_LIST.
     */
    public void getBookList(final Handler handler, final String jid, final int bookscore, final int type)
    {
        StringBuffer buffer = new StringBuffer("http://s.painting.example:8900/RegisterDemo1/servlet/");

        buffer.append("GetBookList?jid=");
        buffer.append(PGUtil.checkJid(jid));
        buffer.append("&bookscore=");
        buffer.append(bookscore);
        buffer.append("&type=");
        buffer.append(type);

        String url = buffer.toString();

        if (PGUtil.DEBUG)
        {
            Log.i("HttpManager", "----------->url:" + url);
        }

        RequestWrapper<String> rw = new RequestWrapper<String>();
        ParserJson<String> parser = new ParserJson<String>()
        {

            @Override
            public String parse(String result)
            {
                if (PGUtil.DEBUG)
                {
                    Log.i("HttpManager", "----------->result:" + result);
                }

                // Stays null unless booklist has entries, so obj is null both for an empty
                // booklist and for a reply without one.
                ArrayList<BookBean> list = null;
                if (!PGUtil.isStringNull(result))
                {
                    try
                    {
                        JSONObject obj = new JSONObject(result);

                        if (obj.has("booklist"))
                        {
                            JSONArray array = obj.getJSONArray("booklist");
                            if (array != null && array.length() > 0)
                            {
                                // Created before the loop, so a JSON error in the third book still
                                // sends the first two.
                                list = new ArrayList<BookBean>();
                                for (int i = 0; i < array.length(); i++)
                                {
                                    JSONObject temp = array.getJSONObject(i);
                                    BookBean bean = new BookBean();
                                    // bookid, bookscore, bookname, author, jid and updatetime are
                                    // required. covernoteurl is optional and stored as the small
                                    // cover URL.
                                    bean.setBookid(temp.getInt("bookid"));
                                    bean.setBookscore(temp.getInt("bookscore"));
                                    bean.setBookname(temp.getString("bookname"));
                                    if (temp.has("covernoteurl"))
                                    {
                                        bean.setCovernotesmallurl(temp.getString("covernoteurl"));
                                    }
                                    bean.setAuthor(temp.getString("author"));
                                    bean.setJid(temp.getString("jid"));

                                    bean.setUpdatetime(temp.getLong("updatetime"));
                                    list.add(bean);
                                }
                            }
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }

                Message msg = Message.obtain();
                msg.what = GET_BOOK_LIST;
                if (list != null)
                {
                    msg.obj = list;
                }
                handler.sendMessage(msg);
                return result;
            }

        };
        rw.mParser = parser;
        rw.mUrl = url;

        FailtureCallback failture = new FailtureCallback()
        {
            @Override
            public void doException(int code)
            {
                if (PGUtil.DEBUG)
                {
                    Log.i("RegisterActivity", "----------code:" + code);
                }
                if (code != 0)
                {
                    handler.sendEmptyMessage(LOAD_MORE_WRONG);
                }
            }
        };
        rw.fCallback = failture;
        HttpRequestUtil.setHttpsConnect(false);
        HttpRequestUtil.getInstance().sendRequest(rw);
    }

    /**
     * GET to ActionNote, applying actiontype with actioninfo to note noteid. The reply's
     * resultcode, num and actiontype come back in a single ACTION_NOTE message.
     */
    public void actionNote(final Handler handler, final String jid, final int noteid, final int actiontype, final String actioninfo, final String nickname, final String headline, final String vsjid, final int notetype)
    {
        StringBuffer buffer = new StringBuffer("http://s.painting.example:8900/RegisterDemo1/servlet/");

        buffer.append("ActionNote?jid=");
        buffer.append(PGUtil.checkJid(jid));
        buffer.append("&noteid=");
        buffer.append(noteid);
        buffer.append("&actiontype=");
        buffer.append(actiontype);
        buffer.append("&actioninfo=");
        // The free-text actioninfo, nickname and headline are encoded. vsjid is appended without
        // checkJid, unlike jid.
        buffer.append(PGUtil.encodeUTF8(actioninfo));
        buffer.append("&nickname=");
        buffer.append(PGUtil.encodeUTF8(nickname));
        buffer.append("&headline=");
        buffer.append(PGUtil.encodeUTF8(headline));
        buffer.append("&vsjid=");
        buffer.append(vsjid);
        buffer.append("&notetype=");
        buffer.append(notetype);

        String url = buffer.toString();

        if (PGUtil.DEBUG)
        {
            Log.i("HttpManager", "----------->url:" + url);
        }

        RequestWrapper<String> rw = new RequestWrapper<String>();
        ParserJson<String> parser = new ParserJson<String>()
        {

            @Override
            public String parse(String result)
            {
                if (PGUtil.DEBUG)
                {
                    Log.i("HttpManager", "----------->result:" + result);
                }
                // resultCode and actiontype default to 2 when the reply lacks them or cannot be
                // parsed; num defaults to 0.
                int resultCode = 2;
                // This local actiontype shadows the parameter. obj therefore carries the reply's
                // value boxed as an Integer, not the value that was requested.
                int actiontype = 2;
                int num = 0;
                if (!PGUtil.isStringNull(result))
                {
                    try
                    {
                        JSONObject obj = new JSONObject(result);

                        if (obj.has("resultcode"))
                        {
                            resultCode = obj.getInt("resultcode");
                        }
                        if (obj.has("noteid"))
                        {
                            obj.getInt("noteid");
                        }
                        if (obj.has("num"))
                        {
                            num = obj.getInt("num");
                        }
                        if (obj.has("actiontype"))
                        {
                            actiontype = obj.getInt("actiontype");
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }

                Message msg = Message.obtain();
                msg.what = ACTION_NOTE;
                msg.arg1 = resultCode;
                msg.arg2 = num;
                msg.obj = actiontype;
                handler.sendMessage(msg);
                return result;
            }

        };
        rw.mParser = parser;
        rw.mUrl = url;

        FailtureCallback failture = new FailtureCallback()
        {
            @Override
            public void doException(int code)
            {
                if (PGUtil.DEBUG)
                {
                    Log.i("RegisterActivity", "----------code:" + code);
                }
                if (code != 0)
                {
                    handler.sendEmptyMessage(LOAD_MORE_WRONG);
                }
            }
        };
        rw.fCallback = failture;
        HttpRequestUtil.setHttpsConnect(false);
        HttpRequestUtil.getInstance().sendRequest(rw);
    }

    /**
     * POST to Collecting with subtype 2, which lists the collected notes. deleteCollectList posts
     * to the same servlet with subtype 3.
     */
    public void getCollectList(final Handler handler, final int collectid, final String jid)
    {
        StringBuffer buffer = new StringBuffer("http://s.painting.example:8900/RegisterDemo1/servlet/");
        buffer.append("Collecting");
        RequestWrapper<String> rw = new RequestWrapper<String>();
        ParserJson<String> parser = new ParserJson<String>()
        {

            @Override
            public String parse(String result)
            {
                Log.i("HttpManager", "----------->result:" + result);
                ArrayList<Note> list = new ArrayList<Note>();
                // subtype starts at 0, so a reply without subtype, or with any value other than 2,
                // sends an empty list.
                int subtype = 0;
                if (!PGUtil.isStringNull(result))
                {
                    try
                    {
                        JSONObject jsonObj = new JSONObject(result);
                        if (jsonObj.has("subtype"))
                        {
                            subtype = jsonObj.getInt("subtype");
                        }
                        if (subtype == 2)
                        {
                            JSONArray qlist = jsonObj.getJSONArray("relist");
                            if (qlist != null && qlist.length() > 0)
                            {
                                for (int i = 0; i < qlist.length(); i++)
                                {
                                    JSONObject ject = qlist.getJSONObject(i);
                                    if (ject != null)
                                    {
                                        Note note = new Note();
                                        // noteid, notetype, headline, jid, nickname and
                                        // collectionid are required. A missing one throws and ends
                                        // the loop; the notes parsed so far are still sent.
                                        note.setNoteId(ject.getInt("noteid"));
                                        // Collected notes get an empty note path. Only the nail
                                        // path and the author photo come from URLs in the reply.
                                        note.setNotePath("");
                                        note.setNoteType(ject.getInt("notetype"));
                                        note.setNoteTitle(ject.getString("headline"));
                                        note.setNoteAuthorId(ject.getString("jid"));
                                        note.setNoteAuthor(ject.getString("nickname"));
                                        note.setCollectId(ject.getInt("collectionid"));
                                        if (ject.has("notetype"))
                                        {
                                            note.setNoteType(ject.getInt("notetype"));
                                        }
                                        if (ject.has("aspectratio"))
                                        {
                                            note.setAspectratio((float) ject.getDouble("aspectratio"));
                                        }
                                        if (ject.has("url"))
                                        {
                                            note.setNailPath(ject.getString("url"));
                                        }
                                        if (ject.has("faceurl"))
                                        {
                                            note.setNoteAuthorPhoto(ject.getString("faceurl"));
                                        }
                                        list.add(note);
                                    }
                                }
                            }
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
                Message msg = Message.obtain();
                msg.what = GET_COLLECT_LIST;
                msg.obj = list;
                handler.sendMessage(msg);
                return result;
            }

        };
        rw.mParser = parser;
        rw.mMethod = "POST";
        rw.mUrl = buffer.toString();
        rw.mParamWraper = new ParamWraper()
        {
            @Override
            public void writeParam(OutputStream out)
            {
                try
                {
                    JSONObject obj = new JSONObject();
                    // subtype 2 marks the listing request, the same value the parser expects back.
                    obj.put("subtype", 2);
                    obj.put("collectionid", collectid);
                    obj.put("jid", PGUtil.checkJid(jid));
                    out.write(obj.toString().getBytes("UTF-8"));
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }

            }
        };

        FailtureCallback failture = new FailtureCallback()
        {
            @Override
            public void doException(int code)
            {
                Log.i("HttpManager", "----------code:" + code);
                if (code != 0)
                {
                    handler.sendEmptyMessage(LOAD_MORE_WRONG);
                }
            }
        };
        rw.fCallback = failture;
        HttpRequestUtil.setHttpsConnect(false);
        HttpRequestUtil.getInstance().sendRequest(rw);
    }


	/**
	 * 删除我的收藏 ;
	 * 
	 * @param handler
	 * @param list
	 *            收藏id集合 ;
	 */
	public void deleteCollectList(final Handler handler,
			final List<String> list, final String jid) {
		// POST to Collecting with subtype 3 and a list of collection ids. The reply's resultcode
		// comes back as arg1.
		String urlStr = "http://s.painting.example:8900/RegisterDemo1/servlet/"
				+ "Collecting";
		RequestWrapper<String> rw = new RequestWrapper<>();
		ParserJson<String> pasr = new ParserJson<String>() {

			@Override
			public String parse(String json) {
				Log.i("HttpManager", "----------->result:" + json);
				// 2 is reported when the reply is empty, lacks resultcode or fails to parse.
				int r = 2;
				if(!PGUtil.isStringNull(json)){
					try {
						JSONObject temp = new JSONObject(json);
						if(temp.has("resultcode")){
							r = temp.getInt("resultcode");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Message msg = Message.obtain();
				// what is the literal 9, which matches none of the named codes in this class.
				// deleteNoteList also sends 9, so a Handler that serves both cannot tell them
				// apart by what.
				msg.what = 9;
				msg.arg1 = r;
				handler.sendMessage(msg);
				return json;
			}
		};
		rw.mParser = pasr;
		rw.mMethod = "POST";
		rw.mUrl = urlStr;
		rw.mParamWraper = new ParamWraper() {

			@Override
			public void writeParam(OutputStream os) {
				try {
					JSONObject temp = new JSONObject();
					temp.put("subtype", 3);
					temp.put("jid", PGUtil.checkJid(jid));
					JSONArray array = new JSONArray();
					// relist holds one collectionid object per string in list, or is empty when
					// isListNull is true. The ids stay strings in the JSON.
					if(!PGUtil.isListNull(list)){
						for(int i = 0; i < list.size(); i++){
							JSONObject obj = new JSONObject();
							obj.put("collectionid", list.get(i));
							array.put(obj);
						}
					}
					temp.put("relist", array);
					os.write(temp.toString().getBytes("UTF-8"));
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		};
		FailtureCallback fCallback = new FailtureCallback() {
			
			@Override
			public void doException(int code) {
				Log.i("HttpManager", "----------code:" + code);
				if(code != 0){
					handler.sendEmptyMessage(LOAD_MORE_WRONG);
				}
			}
		};
		rw.fCallback = fCallback;
		HttpRequestUtil.setHttpsConnect(false);
		HttpRequestUtil.getInstance().sendRequest(rw);
	}
	
	/**
	 * 获取评论列表 ;
	 * 
	 * @param handler
	 *             通知界面更新 ;
	 * @param noteid  笔记的id ;
	 * @param visid
	 */
	public void getComList(final Handler handler, final int noteid, final int visid) {
		   // GET to GetComList for note noteid, starting from visid. Each reply entry becomes a
		   // Comment in the list sent under GET_COM_LIST.
		   StringBuffer temp = new StringBuffer();
		   temp.append("http://s.painting.example:8900/RegisterDemo1/servlet/");
		   temp.append("GetComList");
		   temp.append("?");
		   temp.append("noteid=");
		   temp.append(noteid);
		   temp.append("&visid=");
		   temp.append(visid);
		   String urlStr = temp.toString();
		   if(PGUtil.DEBUG){
			   Log.i("HttpManager", "----------->url:" + urlStr);
		   }
			RequestWrapper<String> rw = new RequestWrapper<>();
			ParserJson<String> pasr = new ParserJson<String>() {

				@Override
				public String parse(String json) {
					if(PGUtil.DEBUG){
						Log.i("HttpManager", "----------->result:" + json);
					}
					// noteid is taken from the reply, not from the parameter, and defaults to 0.
					int mNoteid = 0;
					ArrayList<Comment> recList = new ArrayList<Comment>();
					if(!PGUtil.isStringNull(json)){
						try {
							JSONObject temp = new JSONObject(json);
							// Read before relist so that it can be stamped onto every Comment
							// below.
							if(temp.has("noteid")){
								mNoteid = temp.getInt("noteid");
							}
							if(temp.has("relist")){
								JSONArray array = temp.getJSONArray("relist");
								// Every comment field is optional. An element that is not a JSON
								// object throws and stops the loop, keeping the comments already
								// added.
								for(int i = 0; i < array.length(); i++){
									JSONObject jecObj = array.getJSONObject(i);
									Comment comment = new Comment();
									if(jecObj.has("nickname")){
										comment.setCommentAuthor(jecObj.getString("nickname"));
									}
									if(jecObj.has("visjid")){
										comment.setCommentAuthorId(jecObj.getString("visjid"));
									}
									if(jecObj.has("addcontent")){
										comment.setCommentContent(jecObj.getString("addcontent"));
									}
									if(jecObj.has("createtime")){
										comment.setCommentTime(jecObj.getLong("createtime"));
									}
									if(jecObj.has("visid")){
										// The reply's visid becomes the comment's reply id.
										comment.setNoteReplyId(jecObj.getInt("visid"));
									}
									comment.setNoteId(mNoteid);
									recList.add(comment);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// The list is sent in every case, empty when nothing was parsed.
					Message msg = Message.obtain();
					msg.what = GET_COM_LIST;
					msg.obj = recList;
					handler.sendMessage(msg);
					return json;
				}
			};
			rw.mParser = pasr;
			rw.mUrl = urlStr;
			FailtureCallback fCallback = new FailtureCallback() {
				
				@Override
				public void doException(int code) {
					if(PGUtil.DEBUG){
						Log.i("HttpManager", "----------code:" + code);
					}
					if(code != 0){
						handler.sendEmptyMessage(LOAD_MORE_WRONG);
					}
				}
			};
			rw.fCallback = fCallback;
			HttpRequestUtil.setHttpsConnect(false);
			HttpRequestUtil.getInstance().sendRequest(rw);
	}
	
	/**
	 * 获取个人笔记 ;
	 * 
	 * @param handler
	 *             通知界面更新 ;
	 * @param jid  用户的 jid  ;
	 * @param noteid  笔记的id ;
	 * @param reqtype  请求类型 ;
	 */
	public void getPersonalNotes(final Handler handler,
			final String jid, final int noteid, int reqtype) {
		// GET to GetPersonalNotes for jid, with noteid and reqtype as query values. Entries become
		// Notes sent under GET_PERSON_NOTE.
		StringBuffer temp = new StringBuffer();
		temp.append("http://s.painting.example:8900/RegisterDemo1/servlet/");
		temp.append("GetPersonalNotes");
		temp.append("?");
		temp.append("jid=");
		temp.append(PGUtil.checkJid(jid));
		temp.append("&noteid=");
		temp.append(noteid);
		temp.append("&reqtype=");
		temp.append(reqtype);
		String urlStr = temp.toString();
		if(PGUtil.DEBUG){
			Log.i("HttpManager", "----------->url:" + urlStr);
		}
		RequestWrapper<String> rw = new RequestWrapper<>();
		ParserJson<String> pasr = new ParserJson<String>() {

			@Override
			public String parse(String json) {
				if(PGUtil.DEBUG){
					Log.i("HttpManager", "----------->result:" + json);
				}
				ArrayList<Note> recList = new ArrayList<Note>();
				if(!PGUtil.isStringNull(json)){
					try {
						JSONObject temp = new JSONObject(json);
						if(temp.has("relist")){
							JSONArray array = temp.getJSONArray("relist");
							for(int i = 0; i < array.length(); i++){
								JSONObject jnObj = array.getJSONObject(i);
								Note note = new Note();
								// noteid, notetype, headline and createtime are required. A
								// missing one stops the loop, and the notes parsed so far are
								// sent.
								note.setNoteId(jnObj.getInt("noteid"));
								note.setNoteType(jnObj.getInt("notetype"));
								note.setNoteTitle(jnObj.getString("headline"));
								note.setNoteCreateTime(jnObj.getLong("createtime"));
								if(jnObj.has("aspectratio")){
									note.setAspectratio((float) jnObj.getDouble("aspectratio"));
								}
								if(jnObj.has("url")){
									note.setNailPath(jnObj.getString("url"));
								}
								// jid is optional here; notes without it carry no author id.
								if(jnObj.has("jid")){
									note.setNoteAuthorId(jnObj.getString("jid"));
								}
								if(jnObj.has("notetype")){
									note.setNoteType(jnObj.getInt("notetype"));
								}
								recList.add(note);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Message msg = Message.obtain();
				msg.what = GET_PERSON_NOTE;
				msg.obj = recList;
				handler.sendMessage(msg);
				return json;
			}
		};
		rw.mParser = pasr;
		rw.mUrl = urlStr;
		FailtureCallback fCallback = new FailtureCallback() {
			
			@Override
			public void doException(int code) {
				if(PGUtil.DEBUG){
					Log.i("HttpManager", "----------code:" + code);
				}
				if(code != 0){
					handler.sendEmptyMessage(LOAD_MORE_WRONG);
				}
			}
		};
		rw.fCallback = fCallback;
		HttpRequestUtil.setHttpsConnect(false);
		HttpRequestUtil.getInstance().sendRequest(rw);
	}
	
	/**
	 * 删除我的笔记 ;
	 * 
	 * @param handler
	 * @param jid
	 *             jid ;
	 * @param list
	 *             笔记id集合 ;
	 */
	public void deleteNoteList(final Handler handler, final String jid, 
			final String passwd, final List<String> list) {
		// POST to DeleteNote with jid, passwd and a list of note ids. The reply's resultcode comes
		// back as arg1 of a message whose what is 9, defaulting to 2.
		String urlStr = "http://s.painting.example:8900/RegisterDemo1/servlet/"
				+ "DeleteNote";
		RequestWrapper<String> rw = new RequestWrapper<>();
		ParserJson<String> pasr = new ParserJson<String>() {

			@Override
			public String parse(String json) {
				Log.i("HttpManager", "----------->result:" + json);
				int r = 2;
				if(!PGUtil.isStringNull(json)){
					try {
						JSONObject temp = new JSONObject(json);
						if(temp.has("resultcode")){
							r = temp.getInt("resultcode");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Message msg = Message.obtain();
				msg.what = 9;
				msg.arg1 = r;
				handler.sendMessage(msg);
				return json;
			}
		};
		rw.mParser = pasr;
		rw.mMethod = "POST";
		rw.mUrl = urlStr;
		rw.mParamWraper = new ParamWraper() {

			@Override
			public void writeParam(OutputStream os) {
				try {
					JSONObject temp = new JSONObject();
					temp.put("jid", PGUtil.checkJid(jid));
					// passwd goes into the JSON body as given and is not added to the URL.
					temp.put("passwd", passwd);
					JSONArray array = new JSONArray();
					if(!PGUtil.isListNull(list)){
						for(int i = 0; i < list.size(); i++){
							JSONObject obj = new JSONObject();
							// Each element of list becomes one object whose noteid is a string.
							obj.put("noteid", list.get(i));
							array.put(obj);
						}
					}
					temp.put("relist", array);
					os.write(temp.toString().getBytes("UTF-8"));
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		};
		FailtureCallback fCallback = new FailtureCallback() {
			
			@Override
			public void doException(int code) {
				Log.i("HttpManager", "----------code:" + code);
				if(code != 0){
					handler.sendEmptyMessage(LOAD_MORE_WRONG);
				}
			}
		};
		rw.fCallback = fCallback;
		HttpRequestUtil.setHttpsConnect(false);
		HttpRequestUtil.getInstance().sendRequest(rw);
	}
	
	/**
	 * 获取动态列表 ;
	 * 
	 * @param handler
	 *             控制界面更新 ;
	 * @param jid 
	 *             jid ;
	 * @param newsid
	 *              动态id ;
	 */
	public void getNewsList(final Handler handler, final String jid, final int newsid) {
		   // GET to GetNewsList for jid, starting from newsid. Entries become DynamicBeans sent
		   // under GET_NEWS_LIST.
		   StringBuffer temp = new StringBuffer();
		   temp.append("http://s.painting.example:8900/RegisterDemo1/servlet/");
		   temp.append("GetNewsList");
		   temp.append("?");
		   temp.append("jid=");
		   temp.append(PGUtil.checkJid(jid));
		   temp.append("&newsid=");
		   temp.append(newsid);
		   String urlStr = temp.toString();
		   if(PGUtil.DEBUG){
			   Log.i("HttpManager", "----------->url:" + urlStr);
		   }
			RequestWrapper<String> rw = new RequestWrapper<>();
			ParserJson<String> pasr = new ParserJson<String>() {

				@Override
				public String parse(String json) {
					if(PGUtil.DEBUG){
						Log.i("HttpManager", "----------->result:" + json);
					}
					ArrayList<DynamicBean> recList = new ArrayList<DynamicBean>();
					if(!PGUtil.isStringNull(json)){
						try {
							JSONObject temp = new JSONObject(json);
							if(temp.has("relist")){
								JSONArray array = temp.getJSONArray("relist");
								if(array != null && array.length() > 0){
									for(int i = 0; i < array.length(); i++){
										DynamicBean dybean = new DynamicBean();
										JSONObject dObj = array.getJSONObject(i);
										// createtime, headline, id, jid, nickname, reqid, reqid2
										// and type are required; url is optional. A missing
										// required field stops the loop with the beans kept so
										// far.
										dybean.setDynamicCreatetime(dObj.getLong("createtime"));
										dybean.setDynamicHeadline(dObj.getString("headline"));
										dybean.setDynamicId(dObj.getString("id"));
										dybean.setDynamicJid(dObj.getString("jid"));
										dybean.setDynamicName(dObj.getString("nickname"));
										dybean.setDynamicReqid(dObj.getInt("reqid"));
										dybean.setDynamicReqid2(dObj.getInt("reqid2"));
										dybean.setDynamicType(dObj.getInt("type"));
										if(dObj.has("url")){
											dybean.setDynamicUrl(dObj.getString("url"));
										}
										// Entries of type 1 are parsed and then dropped. With
										// types 1, 2 and 3 in the reply, the list holds two beans.
										if(dybean.getDynamicType() != 1){
											recList.add(dybean);
										}
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					Message msg = Message.obtain();
					msg.what = GET_NEWS_LIST;
					msg.obj = recList;
					handler.sendMessage(msg);
					return json;
				}
			};
			rw.mParser = pasr;
			rw.mUrl = urlStr;
			FailtureCallback fCallback = new FailtureCallback() {
				
				@Override
				public void doException(int code) {
					if(PGUtil.DEBUG){
						Log.i("HttpManager", "----------code:" + code);
					}
					if(code != 0){
						handler.sendEmptyMessage(LOAD_MORE_WRONG);
					}
				}
			};
			rw.fCallback = fCallback;
			HttpRequestUtil.setHttpsConnect(false);
			HttpRequestUtil.getInstance().sendRequest(rw);
	}

	/**
	 * 获取对方的信息 ;
	 * 
	 * @param handler
	 *             控制界面的更新 ;
	 * jid
	 *             自己的jid ;
	 * vsjid
	 *             vsjid ;
	 */
	public void getUserInfo(final Handler handler, final String jid,
			final String vsjid) {
		   // GET to GetUserInfo. jid is the caller's own account and vsjid is the profile being
		   // viewed; both pass through checkJid.
		   StringBuffer temp = new StringBuffer();
		   temp.append("http://s.painting.example:8900/RegisterDemo1/servlet/");
		   temp.append("GetUserInfo");
		   temp.append("?");
		   temp.append("jid=");
		   temp.append(PGUtil.checkJid(jid));
		   temp.append("&vsjid=");
		   temp.append(PGUtil.checkJid(vsjid));
		   String urlStr = temp.toString();
		   if(PGUtil.DEBUG){
			   Log.i("HttpManager", "----------->url:" + urlStr);
		   }
			RequestWrapper<String> rw = new RequestWrapper<>();
			ParserJson<String> pasr = new ParserJson<String>() {

				@Override
				public String parse(String json) {
					if(PGUtil.DEBUG){
						Log.i("HttpManager", "----------->result:" + json);
					}
					// Stays null for an empty reply, so GET_USER_INFO can carry a null obj.
					PersonalInfo info = null;
					if(!PGUtil.isStringNull(json)){
						try {
							JSONObject temp = new JSONObject(json);
							// Created before the required reads. A reply that lacks honour, for
							// example, still sends a PersonalInfo holding the fields read before
							// that point.
							info = new PersonalInfo();
							// age, gender, vsjid, nickname, onoff, sign, address, honour, follow
							// and fansnum are required. exp, grade, face and isfriend are
							// optional.
							info.setAge(temp.getInt("age"));
							info.setGender(temp.getInt("gender"));
							info.setjId(temp.getString("vsjid"));
							info.setNickName(temp.getString("nickname"));
							info.setOnOff(temp.getInt("onoff"));
							info.setSign(temp.getString("sign"));
							info.setZone(temp.getString("address"));
							info.setHonour(temp.getString("honour"));
							info.setIsAttention(temp.getInt("follow"));
							info.setFansNum(temp.getInt("fansnum"));
							if(temp.has("exp")){
								info.setExp(temp.getInt("exp"));
							}
							if(temp.has("grade")){
								info.setGrade(temp.getInt("grade"));
							}
							if(temp.has("face")){
								info.setUrl(temp.getString("face"));
							}
							//是否为好友;
							if(temp.has("isfriend")){
								info.setIsFriend(temp.getInt("isfriend"));
							}
							/*****   勋章列表  ****/
							if(temp.has("relist")){
								JSONArray array = temp.getJSONArray("relist");
								// The honour list is the url of each relist object, collected by
								// the static parserJsonArray below.
								ArrayList<String> urlList = HttpManager.parserJsonArray(array);
								info.setHonorList(urlList);
							}
							if(temp.has("vsjid")){
							     // When the reply's vsjid equals checkJid of the caller's jid, the
							     // profile is the logged-in user's own. Its nickname, exp, grade,
							     // gender, age, area, photo URL and honour list are then copied
							     // into preferences.
							     String vjid = temp.getString("vsjid");
							     //判断当前更新的是否为登录用户自己;
							     if(!PGUtil.isStringNull(jid) && PGUtil.checkJid(jid).equals(vjid)){
							    	 SharedPreferences.Editor editor = HuabaApplication.mSettings.edit();
								     editor.putString("user_nickname", info.getNickName());
								     editor.putInt("my_exps", info.getExp());
								     editor.putInt("my_grade", info.getGrade());
								     editor.putInt("user_sex", info.getGender());
								     // Age is stored as a string in preferences, although it was
								     // read as an int.
								     editor.putString("user_age", info.getAge() + "");
								     editor.putString("user_area", info.getZone());
								     editor.putString("user_url", info.getUrl());
								     //保存勋章列表 ;
								     if(temp.has("relist")){
								    	 // The raw relist JSON text is cached, so readers of
								    	 // user_honor_list have to parse it again.
								    	 editor.putString("user_honor_list", temp.getJSONArray("relist").toString());
								     }
								     editor.commit();
							     }
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					Message msg = Message.obtain();
					msg.what = GET_USER_INFO;
					msg.obj = info;
					handler.sendMessage(msg);
					return json;
				}
			};
			rw.mParser = pasr;
			rw.mUrl = urlStr;
			FailtureCallback fCallback = new FailtureCallback() {
				
				@Override
				public void doException(int code) {
					if(PGUtil.DEBUG){
						Log.i("HttpManager", "----------code:" + code);
					}
					if(code != 0){
						handler.sendEmptyMessage(LOAD_MORE_WRONG);
					}
				}
			};
			rw.fCallback = fCallback;
			HttpRequestUtil.setHttpsConnect(false);
			HttpRequestUtil.getInstance().sendRequest(rw);
	}

	/**
	 * Returns the url of each object in array and skips objects without url. A null or empty array
	 * gives an empty list, and a non-object element throws JSONException to the caller.
	 */
	public static ArrayList<String> parserJsonArray(JSONArray array) throws JSONException {
		ArrayList<String> list = new ArrayList<String>();
		if(array != null && array.length() > 0){
			for(int i = 0; i < array.length(); i++){
				JSONObject obj = array.getJSONObject(i);
				if(obj != null){
					if(obj.has("url")){
						String url = obj.getString("url");
						list.add(url);
					}
				}
			}
		}
		return list;
	}
	
	/**
	 * 同步sp数 ;
	 * 
	 * @param jid 
	 *             jid ;
	 */
	public void syncSp(final String jid) {
		   // GET to SyncSp with no Handler. The reply's resultcode is stored as the sync_sp
		   // preference, and nothing reports success or failure to the UI.
		   StringBuffer temp = new StringBuffer();
		   temp.append("http://s.painting.example:8900/RegisterDemo1/servlet/");
		   temp.append("SyncSp");
		   temp.append("?");
		   temp.append("jid=");
		   temp.append(PGUtil.checkJid(jid));
		   String urlStr = temp.toString();
		   if(PGUtil.DEBUG){
			   Log.i("HttpManager", "----------->url:" + urlStr);
		   }
			RequestWrapper<String> rw = new RequestWrapper<>();
			ParserJson<String> pasr = new ParserJson<String>() {

				@Override
				public String parse(String json) {
					if(PGUtil.DEBUG){
						Log.i("HttpManager", "----------->result:" + json);
					}
					if(!PGUtil.isStringNull(json)){
						try {
							JSONObject temp = new JSONObject(json);
							if(temp.has("resultcode")){
								SharedPreferences.Editor editor = HuabaApplication.mSettings.edit();
								editor.putInt("sync_sp", temp.getInt("resultcode"));
								editor.commit();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					return json;
				}
			};
			rw.mParser = pasr;
			rw.mUrl = urlStr;
			FailtureCallback fCallback = new FailtureCallback() {
				
				// Failures are ignored completely.
				@Override
				public void doException(int code) {
				}
			};
			rw.fCallback = fCallback;
			HttpRequestUtil.setHttpsConnect(false);
			HttpRequestUtil.getInstance().sendRequest(rw);
	}
	
	/**
	 * 对某个用户执行操作 ;
	 * 
	 * @param handler
	 * @param jid
	 *            自己的jid ;
	 * @param vsjid
	 *            对方的jid ;
	 * @param actiontype
	 *            请求操作类型 ;
	 * @param actioninfo
	 *            请求操作的内容 ;
	 */
	public void actionUser(final Handler handler, final String jid,
			final String vsjid, final int actiontype, final String actioninfo) {
		   // GET to ActionUser, applying actiontype with actioninfo from jid to vsjid. The reply's
		   // result and vsjid come back as arg1 and obj of ACTION_USER.
		   StringBuffer temp = new StringBuffer();
		   temp.append("http://s.painting.example:8900/RegisterDemo1/servlet/");
		   temp.append("ActionUser");
		   temp.append("?");
		   temp.append("jid=");
		   temp.append(PGUtil.checkJid(jid));
		   temp.append("&");
		   temp.append("vsjid=");
		   temp.append(PGUtil.checkJid(vsjid));
		   temp.append("&actiontype=");
		   temp.append(actiontype);
		   temp.append("&actioninfo=");
		   // Only the free-text actioninfo is encoded.
		   temp.append(PGUtil.encodeUTF8(actioninfo));
		   String urlStr = temp.toString();
		   if(PGUtil.DEBUG){
			   Log.i("HttpManager", "----------->url:" + urlStr);
		   }
			RequestWrapper<String> rw = new RequestWrapper<>();
			ParserJson<String> pasr = new ParserJson<String>() {

				@Override
				public String parse(String json) {
					if(PGUtil.DEBUG){
						Log.i("HttpManager", "----------->result:" + json);
					}
					// r defaults to 2 and rjid to null, so an unusable reply sends ACTION_USER
					// with arg1 set to 2 and a null obj.
					int r = 2;
					String rjid = null;
					if(!PGUtil.isStringNull(json)){
						try {
							JSONObject temp = new JSONObject(json);
							if(temp.has("vsjid")){
								rjid = temp.getString("vsjid");
							}
							if(temp.has("result")){
								r = temp.getInt("result");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					Message msg = Message.obtain();
					msg.what = ACTION_USER;
					msg.arg1 = r;
					msg.obj = rjid;
					handler.sendMessage(msg);
					return json;
				}
			};
			rw.mParser = pasr;
			rw.mUrl = urlStr;
			FailtureCallback fCallback = new FailtureCallback() {
				
				@Override
				public void doException(int code) {
					if(PGUtil.DEBUG){
						Log.i("HttpManager", "----------code:" + code);
					}
					if(code != 0){
						handler.sendEmptyMessage(LOAD_MORE_WRONG);
					}
				}
			};
			rw.fCallback = fCallback;
			HttpRequestUtil.setHttpsConnect(false);
			HttpRequestUtil.getInstance().sendRequest(rw);
	}
	

	//获取版块下的帖子列表
	public void getPostList(final Handler handler,String jid, int forumid,
			int num, long comtime){
		// GET to GetPostList for forum forumid, with num and comtime. Posts become LabelBeans sent
		// with comnum and num in GET_POSTLIST.
		StringBuffer buffer = new StringBuffer("http://s.server.example:8900/RegisterDemo1/servlet/");
		buffer.append("GetPostList?");
		// Values are joined by string concatenation inside append; only jid is normalised.
		buffer.append("jid=" + PGUtil.checkJid(jid));
		buffer.append("&forumid=" + forumid);
		buffer.append("&num=" + num);
		buffer.append("&comtime=" + comtime);
		
		final String url = buffer.toString();
		
		if(PGUtil.DEBUG)
			Log.i("HttpManager", "-----getPostList------>url:" + url);
		
		RequestWrapper<String> rw = new RequestWrapper<String>();
		ParserJson<String> parser = new ParserJson<String>() {

			@Override
			public String parse(String result) {
				
				if(PGUtil.DEBUG)
					Log.i("HttpManager", "------getPostList----->result:" + result);

				// mNum starts at -1, so arg2 is -1 whenever the reply has no num. mComnum starts
				// at 0.
				int mComnum = 0;
				int mNum = -1;
				ArrayList<LabelBean> tempList = new ArrayList<LabelBean>();
				
				if(!PGUtil.isStringNull(result)){
					JSONObject jsonObj;
					try {
						jsonObj = new JSONObject(result);
						if(jsonObj.has("num"))
							mNum = jsonObj.getInt("num");
						if(jsonObj.has("comnum"))
							mComnum = jsonObj.getInt("comnum");
						// relist is required. Without it, getJSONArray throws after num and comnum
						// were already read, and the message goes out with those counts and an
						// empty list.
						JSONArray array = jsonObj.getJSONArray("relist");
						if(array != null){
							for(int i = 0; i < array.length(); i++){
								JSONObject contentObj = array.getJSONObject(i);
								if(contentObj != null){
									LabelBean bean = new LabelBean();
									// id, name, vsjid and comtime are required on each post. pv
									// and replys default to 0, and forumid, nickname and status
									// are optional.
									bean.setId(contentObj.getInt("id"));
									if(contentObj.has("forumid"))
										bean.setPlateid(contentObj.getInt("forumid"));
									bean.setLabelName(contentObj.getString("name"));
									bean.setJid(contentObj.getString("vsjid"));
									if(contentObj.has("nickname"))
										bean.setNickName(contentObj.getString("nickname"));
									int pv = 0;
									int replys = 0;
									if(contentObj.has("pv"))
										pv = contentObj.getInt("pv");
									bean.setPv(pv);
									if(contentObj.has("replys"))
										replys = contentObj.getInt("replys");
									bean.setReplys(replys);
									if(contentObj.has("status"))
										bean.setStatus(contentObj.getString("status"));
									bean.setComtime(contentObj.getLong("comtime"));
									
									tempList.add(bean);
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				Message msg = Message.obtain();
				msg.what = GET_POSTLIST;
				msg.arg1 = mComnum;
				msg.arg2 = mNum;
				msg.obj = tempList;
				handler.sendMessage(msg);
				
				return result;
			}
			
		};
		
		rw.mParser = parser;
		rw.mUrl = url;

		FailtureCallback failture = new FailtureCallback() {

			@Override
			public void doException(int code) {
				if(PGUtil.DEBUG)
					Log.i("HttpManager", "-----getPostList-----code:" + code);
				if(code != 0)
					handler.sendEmptyMessage(LOAD_MORE_WRONG);
			}
			
		};
		
		rw.fCallback = failture;

		HttpRequestUtil.setHttpsConnect(false);
		HttpRequestUtil.getInstance().sendRequest(rw);
	}

	//回复列表
	public void getReplyList(final Handler handler,String jid, int forumid,
			int postid, int num, int maxqid){
		// GET to GetReplyList for post postid in forum forumid, with num and maxqid. Replies
		// become LabelReplyBeans sent with comnum and num in GET_REPLYLIST.
		StringBuffer buffer = new StringBuffer("http://s.server.example:8900/RegisterDemo1/servlet/");
		buffer.append("GetReplyList?");
		buffer.append("jid=" + PGUtil.checkJid(jid));
		buffer.append("&forumid=" + forumid);
		buffer.append("&postid=" + postid);
		buffer.append("&num=" + num);
		buffer.append("&maxqid=" + maxqid);
		
		final String url = buffer.toString();
		
		if(PGUtil.DEBUG)
			Log.i("HttpManager", "----------->url:" + url);
		
		RequestWrapper<String> rw = new RequestWrapper<String>();
		ParserJson<String> parser = new ParserJson<String>() {

			@Override
			public String parse(String result) {

				if(PGUtil.DEBUG)
					Log.i("HttpManager", "----------->result:" + result);

				ArrayList<LabelReplyBean> tempReList = new ArrayList<LabelReplyBean>();
				int mComnum = 0;
				// As in getPostList, arg2 is -1 when the reply has no num.
				int mNum = -1;
				if(!PGUtil.isStringNull(result)){
					JSONObject jsonObj;
					try {
						jsonObj = new JSONObject(result);
						if(jsonObj.has("comnum"))
							mComnum = jsonObj.getInt("comnum");
						if(jsonObj.has("num"))
							mNum = jsonObj.getInt("num");
						// relist is required; without it the message carries the counts and an
						// empty list.
						JSONArray array = jsonObj.getJSONArray("relist");
						if(array != null){
							for(int i = 0; i < array.length(); i++){
								JSONObject contentObj = array.getJSONObject(i);
								if(contentObj != null){
									LabelReplyBean bean = new LabelReplyBean();
									bean.setReplyId(contentObj.getInt("id"));
									bean.setReplyCText(contentObj.getString("ctext"));
									bean.setReplyJid(contentObj.getString("jid"));
									if(contentObj.has("nickname"))
										bean.setReplyNickName(contentObj.getString("nickname"));
									bean.setReplyCreateTime(contentObj.getLong("createtime"));
									if(contentObj.has("face"))
										bean.setReplayPhoto(contentObj.getString("face"));
									// A reply without attach throws and ends the loop. An empty
									// attach array leaves the bean's attachment list unset.
									JSONArray attachArray = contentObj.getJSONArray("attach");
									if(attachArray != null && attachArray.length() > 0){
										ArrayList<Note> attachList = new ArrayList<Note>();
										for(int j = 0; j < attachArray.length(); j++){
											JSONObject attachObj = attachArray.getJSONObject(j);
											// Attachments that lack type or value are skipped.
											if(attachObj != null && attachObj.has("type") && attachObj.has("value")){
												Note note = new Note();
												// If type cannot be read as an int, the note type
												// falls back to 0.
												try{
													note.setNoteType(attachObj.getInt("type"));
												}catch(Exception e){
													note.setNoteType(0);
													e.printStackTrace();
												}
												// type 12 attachments carry a url instead of a note id
												try{
													// Type 12 attachments take their url as the note
													// path and leave noteId unset; other types use value
													// as noteId. If type cannot be read, the catch uses
													// value as noteId. If value is not an int either,
													// that read throws to the outer catch and parsing
													// ends.
													if(attachObj.getInt("type") == 12){
														if(attachObj.has("url"))
															note.setNotePath(attachObj.getString("url"));
													}else{
														note.setNoteId(attachObj.getInt("value"));
													}
												}catch(Exception e){
													note.setNoteId(attachObj.getInt("value"));
													e.printStackTrace();
												}
												if(attachObj.has("name"))
													note.setNoteTitle(attachObj.getString("name"));
												// url also becomes the nail path, for every
												// attachment type.
												if(attachObj.has("url"))
													note.setNailPath(attachObj.getString("url"));
												
												attachList.add(note);
											}
										}
										bean.setReplyAttachList(attachList);
									}
									// status falls back to an empty string when absent.
									if(contentObj.has("status"))
										bean.setReplyStatus(contentObj.getString("status"));
									else
										 bean.setReplyStatus("");

									tempReList.add(bean);
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				Message msg = Message.obtain();
				msg.what = GET_REPLYLIST;
				msg.arg1 = mComnum;
				msg.arg2 = mNum;
				msg.obj = tempReList;
				handler.sendMessage(msg);
				
				return result;
			}
			
		};
		rw.mParser = parser;
		rw.mUrl = url;

		FailtureCallback failture = new FailtureCallback() {

			@Override
			public void doException(int code) {
				if(PGUtil.DEBUG)
					Log.i("HttpManager", "----------code:" + code);
				if(code != 0)
					handler.sendEmptyMessage(LOAD_MORE_WRONG);
			}
			
		};
		
		rw.fCallback = failture;

		HttpRequestUtil.setHttpsConnect(false);
		HttpRequestUtil.getInstance().sendRequest(rw);
	}

	//版块列表
	public void getPlateList(final Context context,final Handler handler,String reqid){
		// GET to GetForumList with reqid appended as given. The forum list replaces PGUtil.allList
		// and is stored through DBAdapter.
		StringBuffer buffer = new StringBuffer("http://s.server.example:8900/RegisterDemo1/servlet/");
		buffer.append("GetForumList?");
		buffer.append("reqid=" + reqid);
		
		final String url = buffer.toString();
		
		if(PGUtil.DEBUG)
			Log.i("HttpManager", "----------->url:" + url);
		
		RequestWrapper<String> rw = new RequestWrapper<String>();
		ParserJson<String> parser = new ParserJson<String>() {
			
			@Override
			public String parse(String result) {

				if(PGUtil.DEBUG)
					Log.i("HttpManager", "----------->result:" + result);

				// An empty reply returns at once, with no message to the Handler.
				if(PGUtil.isStringNull(result))
					return result;
				try {
					JSONObject obj = new JSONObject(result);
					JSONArray array = obj.getJSONArray("relist");
					// A missing or empty relist also ends the parse before allList is cleared. The
					// previous forums stay in place and no message is sent.
					if(array == null || array.length() <= 0)
						return result;
					// The shared static list is cleared and refilled in place. If an entry fails
					// to parse, allList is left partly filled, and neither the database write nor
					// the message happens.
					PGUtil.allList.clear();
					for(int i = 0; i < array.length(); i++){
						JSONObject temp = array.getJSONObject(i);
						SectionBean bean = new SectionBean();
						if(temp.has("forumid"))
							bean.setId(temp.getInt("forumid"));
						if(temp.has("forumname"))
							bean.setName(temp.getString("forumname"));
						
						PGUtil.allList.add(bean);
					}
					DBAdapter.getInstance(context).insertSection(PGUtil.allList);
					// GET_PLATELIST carries no payload; receivers read PGUtil.allList, which is
					// filled before this line.
					handler.sendEmptyMessage(GET_PLATELIST);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return result;
			}
		};
		rw.mParser = parser;
		rw.mUrl = url;

		FailtureCallback failture = new FailtureCallback() {

			@Override
			public void doException(int code) {
				if(PGUtil.DEBUG)
					Log.i("HttpManager", "----------code:" + code);
				if(code != 0)
					handler.sendEmptyMessage(LOAD_MORE_WRONG);
			}
			
		};
		
		rw.fCallback = failture;

		HttpRequestUtil.setHttpsConnect(false);
		HttpRequestUtil.getInstance().sendRequest(rw);
	}

	//获取某版块的详细信息
	public void getPlateInfo(final Handler handler,int forumid){
		// GET to GetForumInfo for one forum. Its details and its admin list become a SectionBean
		// sent under GET_PLATEINFO.
		StringBuffer buffer = new StringBuffer("http://s.server.example:8900/RegisterDemo1/servlet/");
		buffer.append("GetForumInfo?");
		buffer.append("forumid=" + forumid);
		
		final String url = buffer.toString();
		
		if(PGUtil.DEBUG)
			Log.i("HttpManager", "----------->url:" + url);
		
		RequestWrapper<String> rw = new RequestWrapper<String>();
		ParserJson<String> parser = new ParserJson<String>() {
			
			@Override
			public String parse(String result) {

				if(PGUtil.DEBUG)
					Log.i("HttpManager", "----------->result:" + result);

				// An empty reply returns without a message.
				if(PGUtil.isStringNull(result))	return result;
				try {
					JSONObject temp = new JSONObject(result);
					SectionBean bean = new SectionBean();
					if(temp.has("forumid"))
						bean.setId(temp.getInt("forumid"));
					if(temp.has("forumname"))
						bean.setName(temp.getString("forumname"));
					if(temp.has("logo"))
						bean.setLogo(temp.getString("logo"));
					if(temp.has("about"))
						bean.setAbout(temp.getString("about"));
					if(temp.has("comtime"))
						bean.setComtime(temp.getLong("comtime"));
					if(temp.has("postcount"))
						bean.setPosts(temp.getInt("postcount"));
					if(temp.has("comtime"))
						bean.setComtime(temp.getLong("comtime"));
					if(temp.has("admin")){
						JSONArray array = temp.getJSONArray("admin");
						if(array != null && array.length() > 0){
							ArrayList<AdminInfoBean> list = new ArrayList<AdminInfoBean>();
							for(int i = 0; i < array.length(); i++){
								JSONObject adminObj = array.getJSONObject(i);
								AdminInfoBean adminBean = new AdminInfoBean();
								// Each admin needs nickname and jid. A missing one aborts the
								// parse, and no message is sent.
								adminBean.setAdmin(adminObj.getString("nickname"));
								adminBean.setJid(adminObj.getString("jid"));
								
								list.add(adminBean);
							}
							bean.setAdminList(list);
						}
					}
					// Sent only after the whole reply has parsed.
					Message msg = Message.obtain();
					msg.what = GET_PLATEINFO;
					msg.obj = bean;
					handler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return result;
			}
		};
		rw.mParser = parser;
		rw.mUrl = url;

		// Failures are only logged here. No LOAD_MORE_WRONG is sent, so the Handler hears nothing
		// when the request fails.
		FailtureCallback failture = new FailtureCallback() {

			@Override
			public void doException(int code) {
				if(PGUtil.DEBUG)
					Log.i("HttpManager", "----------code:" + code);
			}
			
		};
		
		rw.fCallback = failture;

		HttpRequestUtil.setHttpsConnect(false);
		HttpRequestUtil.getInstance().sendRequest(rw);
	}

	// 创建帖子
	public void createPost(final Handler handler, final String jid, final int forumid, final String headline, final String ctext, final List<Note> list){
		// POST to CreatePost with a headline, text and attached notes in forum forumid. The
		// reply's resultcode comes back as arg1 of CREATE_POST, 0 by default.
		StringBuffer buffer = new StringBuffer("http://s.server.example:8900/RegisterDemo1/servlet/");
		buffer.append("CreatePost");
		
		RequestWrapper<String> rw = new RequestWrapper<String>();
		ParserJson<String> parser = new ParserJson<String>() {
			
			@Override
			public String parse(String result) {

				Log.i("HttpManager", "----------->result:" + result);

				int r = 0;
				if(!PGUtil.isStringNull(result)){
					try {
						JSONObject obj = new JSONObject(result);
						if(obj.has("resultcode"))
							r = obj.getInt("resultcode");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				Message msg = Message.obtain();
				msg.what = CREATE_POST;
				msg.arg1 = r;
				handler.sendMessage(msg);
				
				return result;
			}
		};
		rw.mParser = parser;
		rw.mMethod = "POST";
		rw.mUrl = buffer.toString();
		Log.i("HttpManager", "---------->url:" + rw.mUrl);
		rw.mParamWraper = new ParamWraper() {
			
			@Override
			public void writeParam(OutputStream out) {
				try {
					JSONObject obj1 = new JSONObject();
					obj1.put("jid", PGUtil.checkJid(jid));
					obj1.put("forumid", forumid);
					obj1.put("headline", headline);
					obj1.put("ctext", ctext);
					
					JSONArray array = new JSONArray();
					// attach holds one object per note, or is empty when isListNull is true.
					if(!PGUtil.isListNull(list)){
						for(int i = 0; i < list.size(); i++){
							JSONObject obj = new JSONObject();
							obj.put("type", list.get(i).getNoteType());
							// Type 12 attachments send JsonContentMgr.mynoteid as value instead of
							// the note's own id; other types send getNoteId. url and name are sent
							// for every type, matching the fields getReplyList reads back.
							if(list.get(i).getNoteType() == 12){
								obj.put("value", JsonContentMgr.mynoteid);
								obj.put("url", list.get(i).getNailPath());
							}else{
								obj.put("value", list.get(i).getNoteId());
								obj.put("url", list.get(i).getNailPath());
							}
							obj.put("name", list.get(i).getNoteTitle());
							array.put(obj);
						}
					}
					obj1.put("attach", array);
					Log.i("HttpManager", "---------->obj.toString():" + obj1.toString());
					out.write(obj1.toString().getBytes("UTF-8"));
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		};
		
		FailtureCallback failture = new FailtureCallback() {
			
			@Override
			public void doException(int code) {
				Log.i("HttpManager", "----------code:" + code);
				if(code != 0)
					handler.sendEmptyMessage(LOAD_MORE_WRONG);
			}
		};
		
		rw.fCallback = failture;
		
		HttpRequestUtil.setHttpsConnect(false);
		HttpRequestUtil.getInstance().sendRequest(rw);
	}

	// 回复帖子
	public void replyPost(final Handler handler, final String jid,final String mTojid, final int postid, final String nickname,final String headline, final String ctext, final List<Note> list){
		// POST to ReplyPost. Attachments are encoded as in createPost, with tojid, postid and
		// nickname added. The reply's resultcode comes back as arg1 of REPLY_POST.
		StringBuffer buffer = new StringBuffer("http://s.server.example:8900/RegisterDemo1/servlet/");
		buffer.append("ReplyPost");
		
		RequestWrapper<String> rw = new RequestWrapper<String>();
		ParserJson<String> parser = new ParserJson<String>() {
			
			@Override
			public String parse(String result) {
				
				Log.i("HttpManager", "----------->result:" + result);
				
				int r = 0;
				if(!PGUtil.isStringNull(result)){
					try {
						JSONObject obj = new JSONObject(result);
						if(obj.has("resultcode"))
							r = obj.getInt("resultcode");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				Message msg = Message.obtain();
				msg.what = REPLY_POST;
				msg.arg1 = r;
				handler.sendMessage(msg);
				
				return result;
			}
		};
		rw.mParser = parser;
		rw.mMethod = "POST";
		rw.mUrl = buffer.toString();
		Log.i("HttpManager", "---------->url:" + rw.mUrl);
		rw.mParamWraper = new ParamWraper() {
			
			@Override
			public void writeParam(OutputStream out) {
				try {
					JSONObject obj1 = new JSONObject();
					obj1.put("jid", PGUtil.checkJid(jid));
					// tojid is put as given, without checkJid.
					obj1.put("tojid", mTojid);
					obj1.put("postid",postid);
					obj1.put("nickname", nickname);
					obj1.put("headline", headline);
					obj1.put("ctext", ctext);
					
					JSONArray array = new JSONArray();
					if(!PGUtil.isListNull(list)){
						for(int i = 0; i < list.size(); i++){
							JSONObject obj = new JSONObject();
							obj.put("type", list.get(i).getNoteType());
							if(list.get(i).getNoteType() == 12){
								obj.put("value", JsonContentMgr.mynoteid);
								obj.put("url", list.get(i).getNailPath());
							}else{
								obj.put("value", list.get(i).getNoteId());
								obj.put("url", list.get(i).getNailPath());
							}
							obj.put("name", list.get(i).getNoteTitle());
							array.put(obj);
						}
					}
					obj1.put("attach", array);
					Log.i("HttpManager", "---------->obj.toString():" + obj1.toString());
					out.write(obj1.toString().getBytes("UTF-8"));
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		};
		
		FailtureCallback failture = new FailtureCallback() {
			
			@Override
			public void doException(int code) {
				Log.i("HttpManager", "----------code:" + code);
				if(code != 0)
					handler.sendEmptyMessage(LOAD_MORE_WRONG);
			}
		};
		
		rw.fCallback = failture;
		
		HttpRequestUtil.setHttpsConnect(false);
		HttpRequestUtil.getInstance().sendRequest(rw);
	}

	//帖子操作
	public void forumOpt(final Handler handler,String jid,int subtype, int postid, String actiontype,int operate){
		// GET to ForumOpt. Unlike most methods here, jid is appended without checkJid, and
		// actiontype is a String in this call.
		StringBuffer buffer = new StringBuffer("http://s.server.example:8900/RegisterDemo1/servlet/");
		buffer.append("ForumOpt?");
		buffer.append("jid=" + jid);
		buffer.append("&subtype=" + subtype);
		buffer.append("&postid=" + postid);
		buffer.append("&actiontype=" + actiontype);
		buffer.append("&operate=" + operate);
		
		final String url = buffer.toString();
		
		if(PGUtil.DEBUG)
			Log.i("HttpManager", "----------->url:" + url);
		
		RequestWrapper<String> rw = new RequestWrapper<String>();
		ParserJson<String> parser = new ParserJson<String>() {
			
			@Override
			public String parse(String result) {

				if(PGUtil.DEBUG)
					Log.i("HttpManager", "----------->result:" + result);

				// res defaults to 0 and becomes arg1 of FORUM_OPT.
				int res = 0;
				if(!PGUtil.isStringNull(result)){
					try {
						JSONObject obj = new JSONObject(result);
						if(obj.has("result"))
							res = obj.getInt("result");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				Message msg = Message.obtain();
				msg.what = FORUM_OPT;
				msg.arg1 = res;
				handler.sendMessage(msg);
				
				return result;
			}
		};
		rw.mParser = parser;
		rw.mUrl = url;

		FailtureCallback failture = new FailtureCallback() {

			@Override
			public void doException(int code) {
				if(PGUtil.DEBUG)
					Log.i("HttpManager", "----------code:" + code);
				if(code != 0)
					handler.sendEmptyMessage(LOAD_MORE_WRONG);
			}
			
		};
		
		rw.fCallback = failture;

		HttpRequestUtil.setHttpsConnect(false);
		HttpRequestUtil.getInstance().sendRequest(rw);
	}


	/**
	 * query if give point
	 */
	public void queryGivePoint(final Handler handler, String jid, String vsjid,
			int forumid, long comtime) {
		// GET to the same ForumOpt servlet as forumOpt, with vsjid, forumid and comtime. jid and
		// vsjid are appended without checkJid.
		StringBuffer buffer = new StringBuffer("http://s.server.example:8900/RegisterDemo1/servlet/");
		buffer.append("ForumOpt?jid=");
		buffer.append(jid);
		buffer.append("&vsjid=");
		buffer.append(vsjid);
		buffer.append("&forumid=");
		buffer.append(forumid);
		buffer.append("&comtime=");
		buffer.append(comtime);
		final String url = buffer.toString();
		if (PGUtil.DEBUG)
			Log.i("HttpManager", "----------->url:" + url);
		RequestWrapper<String> rw = new RequestWrapper<String>();
		ParserJson<String> parser = new ParserJson<String>() {
			@Override
			public String parse(String result) {
				if (PGUtil.DEBUG)
					Log.i("HttpManager", "----------->result:" + result);
				if (!PGUtil.isStringNull(result)) {
					try {
						// The reply is only checked to be valid JSON; none of its fields are read.
						new JSONObject(result);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// QUERY_GIVEPOINT is sent with no arguments whenever the parser runs, whether or
				// not the reply parsed.
				Message msg = Message.obtain();
				msg.what = QUERY_GIVEPOINT;
				handler.sendMessage(msg);
				return result;
			}
		};
		rw.mParser = parser;
		rw.mUrl = url;
		FailtureCallback failture = new FailtureCallback() {

			@Override
			public void doException(int code) {
				if (PGUtil.DEBUG)
					Log.i("HttpManager", "----------code:" + code);
				if(code != 0){
					handler.sendEmptyMessage(LOAD_MORE_WRONG);
				}
			}
		};
		rw.fCallback = failture;
		HttpRequestUtil.setHttpsConnect(false);
		HttpRequestUtil.getInstance().sendRequest(rw);
	}
	
	/**
	 * 获取用户invitation code
	 */
	public void getInvcode(final String jid) {
		// GET to GetInvcode with no Handler. When present, invcode is stored as
		// my_invitation_code; failures are only logged.
		StringBuffer buffer = new StringBuffer("http://s.server.example:8900/RegisterDemo1/servlet/");
		buffer.append("GetInvcode?jid=");
		buffer.append(PGUtil.checkJid(jid));
		final String url = buffer.toString();
		if (PGUtil.DEBUG)
			Log.i("HttpManager", "----------->url:" + url);
		RequestWrapper<String> rw = new RequestWrapper<String>();
		ParserJson<String> parser = new ParserJson<String>() {
			@Override
			public String parse(String result) {
				if (PGUtil.DEBUG)
					Log.i("HttpManager", "----------->result:" + result);
				if (!PGUtil.isStringNull(result)) {
					try {
						JSONObject jo = new JSONObject(result);
						if (jo.has("invcode")) {
							SharedPreferences.Editor edt = HuabaApplication.mSettings.edit();
							edt.putInt("my_invitation_code", jo.getInt("invcode"));
							edt.commit();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				return result;
			}
		};
		rw.mParser = parser;
		rw.mUrl = url;
		FailtureCallback failture = new FailtureCallback() {

			@Override
			public void doException(int code) {
				if (PGUtil.DEBUG)
					Log.i("HttpManager", "----------code:" + code);
			}
		};
		rw.fCallback = failture;
		HttpRequestUtil.setHttpsConnect(false);
		HttpRequestUtil.getInstance().sendRequest(rw);
	}
	
	/**
	 * 修改用户信息
	 */
	public void changeInfo(final Handler handler, final int subtype, final String ctext) {
		// HTTPS POST to ChangeInfo with subtype and ctext taken from the parameters.
		StringBuffer buffer = new StringBuffer("https://s.server.example:8008/RegisterDemo1/servlet/");
		buffer.append("ChangeInfo");
		RequestWrapper<String> rw = new RequestWrapper<String>();
		ParserJson<String> parser = new ParserJson<String>() {
			 
			@Override
			public String parse(String result) {
				if (PGUtil.DEBUG)
					Log.i("HttpManager", "----------->result:" + result);
				// resultcode defaults to 0 and becomes arg1 of CHANGE_PERSONAL_INFO.
				int resultCode = 0;
				if (!PGUtil.isStringNull(result)) {
					try {
						JSONObject jo = new JSONObject(result);
						if (jo.has("subtype"))
							jo.getString("subtype");
						if (jo.has("resultcode"))
							resultCode = jo.getInt("resultcode");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Message msg = Message.obtain();
				msg.what = CHANGE_PERSONAL_INFO;
				msg.arg1 = resultCode;
				handler.sendMessage(msg);
				return result;
			}
		};
		rw.mParser = parser;
		rw.mMethod = "POST";
		rw.mUrl = buffer.toString();
		//参数
		rw.mParamWraper = new ParamWraper() {

			@Override
			public void writeParam(OutputStream o) {
				try {
					JSONObject jo = new JSONObject();
					jo.put("subtype", subtype);
					jo.put("ctext", ctext);
					
					// jid and passwd come from the account_username and account_password
					// preferences that autoRegister writes, not from parameters. Empty strings are
					// sent when those preferences are missing.
					jo.put("jid", PGUtil.checkJid(HuabaApplication.mSettings
								.getString("account_username", "")));
					jo.put("passwd", HuabaApplication.mSettings
							.getString("account_password", ""));
					o.write(jo.toString().getBytes("UTF-8"));
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		};

		FailtureCallback failture = new FailtureCallback() {

			@Override
			public void doException(int code) {
				if (PGUtil.DEBUG)
					Log.i("HttpManager", "----------code:" + code);
				if(code != 0){
					handler.sendEmptyMessage(LOAD_MORE_WRONG);
				}
			}
		};
		rw.fCallback = failture;
		HttpRequestUtil.setHttpsConnect(true);
		HttpRequestUtil.getInstance().sendRequest(rw);
	}

	/**
	 * 自动注册
	 */
	public void autoRegister(final Context c, final Handler handler, final String serveruuid) {
		// HTTPS GET to AutoRegister. It identifies the device by its PGUtil.getUUID value, the
		// previous serveruuid, the app version, the language and the model.
		StringBuffer buffer = new StringBuffer("https://s.server.example:8008/RegisterDemo1/servlet/");
		buffer.append("AutoRegister?os=");
		buffer.append("android");
		buffer.append("&uuid=");
		buffer.append(PGUtil.encodeUTF8(PGUtil.getUUID(c)));
		buffer.append("&serveruuid=");
		// The serveruuid key is always present; with an empty serveruuid the URL contains
		// serveruuid= followed directly by &version=.
		if(!PGUtil.isStringNull(serveruuid))
			buffer.append(PGUtil.encodeUTF8(serveruuid));
		buffer.append("&version=");
		buffer.append(HuabaApplication.appVersion);
		buffer.append("&language=");
		buffer.append(Locale.getDefault().getLanguage());
		buffer.append("&device=");
		buffer.append(PGUtil.encodeUTF8(Build.MODEL));
		String registerUrl = buffer.toString();
		if(PGUtil.DEBUG)
			Log.i("HttpManager", "------autoRegister------->register url:" + registerUrl);
		
		RequestWrapper<String> rw = new RequestWrapper<String>();
		// 获取应答消息
		ParserJson<String> parser = new ParserJson<String>() {
			
			@Override
			public String parse(String result) {
				// the response carries the account password, so it is not logged
				Log.i("HttpManager", "-----autoRegister------>result received");
				try {
					if(!PGUtil.isStringNull(result)){
						SharedPreferences.Editor edt = HuabaApplication.mSettings.edit();
						JSONObject jo = new JSONObject(result);
						// Defaults are empty strings, so fields absent from the reply still flow
						// into saveAccountInfo and autoLogin as empty values.
						String tempJid = "", tempPwd = "", serveruuid = "";
						//获取用户名和密码
						if(jo.has("jid")){
							// The jid is stored after PGUtil.removePrefix; autoLogin later runs it
							// back through checkJid.
							tempJid = PGUtil.removePrefix(jo.getString("jid"));
							edt.putString("account_username", tempJid);
						}
						if(jo.has("passwd")){
							tempPwd = jo.getString("passwd");
							edt.putString("account_password", tempPwd);
						}
						if(jo.has("serveruuid")){
							serveruuid = jo.getString("serveruuid");
							edt.putString("account_serveruuid", serveruuid);
						}
						if(jo.has("credit"))
							edt.putInt("my_points", jo.getInt("credit"));
						if(jo.has("invcode"))
							edt.putInt("my_invitation_code", jo.getInt("invcode"));
						// Preferences are committed before saveAccountInfo and saveServeruuid run,
						// and before any message is sent.
						edt.commit();
						
						PGUtil.saveAccountInfo(PGUtil.readAccountEmail(null),
								tempJid, tempPwd);
						// Next, AUTO_REGISTER goes to the Handler if one was given, and autoLogin
						// starts with the new credentials and the same Handler. A caller may
						// therefore see AUTO_REGISTER and later AUTO_LOGIN.
						PGUtil.saveServeruuid(serveruuid);
						
						//发送消息
						if(handler != null)
							handler.sendEmptyMessage(AUTO_REGISTER);//发送消息
						
						//自动登录
						autoLogin(c, handler, tempJid,tempPwd);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return result;
			}
		};
		rw.mParser = parser;
		rw.mUrl = registerUrl;
		FailtureCallback failture = new FailtureCallback() {

			@Override
			public void doException(int code) {
				Log.i("RegisterActivity", "----------code:" + code);
				// handler may be null here, so the failure message is guarded.
				if(code != 0 && handler != null){
					handler.sendEmptyMessage(LOAD_MORE_WRONG);
				}
			}
		};
		rw.fCallback = failture;
		HttpRequestUtil.setHttpsConnect(true);
		HttpRequestUtil.getInstance().sendRequest(rw);
	}
	
	/**
	 * 自动登录
	 * 
	 */
	public void autoLogin(final Context c, final Handler handler, String jid, String pwd) {

		// HTTPS GET to Login with jid, password and app version.
		StringBuffer buffer = new StringBuffer("https://s.server.example:8008/RegisterDemo1/servlet/");
		buffer.append("Login?os=");
		buffer.append("android");
		buffer.append("&jid=");
		buffer.append(PGUtil.checkJid(jid));
		buffer.append("&passwd=");
		// pwd is appended as given, without encoding.
		buffer.append(pwd);
		buffer.append("&version=");
		buffer.append(HuabaApplication.appVersion);
		final String loginUrl = buffer.toString();
		// the url carries the password, so only the account is logged
		if(PGUtil.DEBUG)
			Log.i("HttpManager", "------autoLogin------->login jid:" + PGUtil.checkJid(jid));
		
		RequestWrapper<String> rw = new RequestWrapper<String>();
		// 获取应答消息
		ParserJson<String> parser = new ParserJson<String>() {
			
			@Override
			public String parse(String result) {
				Log.i("HttpManager", "-----autoLogin------>result:" + result);
				if(!PGUtil.isStringNull(result)){
					try {
						JSONObject jo = new JSONObject(result);
						// Stays 2 unless the reply carries resultcode.
						int resultcode = 2;
						if(jo.has("resultcode")){
							resultcode = jo.getInt("resultcode");
						}
	
						// Only resultcode 1 stores the login data and sets PGUtil.isLogin. A
						// resultcode of 2, for example, leaves isLogin as it was.
						if(resultcode == 1) {
							SharedPreferences.Editor edt = HuabaApplication.mSettings.edit();
							if(jo.has("credit"))
								edt.putInt("my_points", jo.getInt("credit"));
							if(jo.has("loadingurl"))//loading页地址
								edt.putString("loading_key", jo.getString("loadingurl"));
							if(jo.has("loadingurl2"))
								edt.putString("loading_key2", jo.getString("loadingurl2"));
							if(jo.has("brief"))//loading描述
								edt.putString("loading_brief", jo.getString("brief"));
							if(jo.has("thumbswitch"))//缩图开关
								edt.putInt("thumbswitch", jo.getInt("thumbswitch"));
							edt.commit();
							//登录完成
							PGUtil.isLogin = true;
						}
						
						//缓存精品画吧详情
						HashMap<String, List<RankInfo>> dataMap = new HashMap<String, List<RankInfo>>();
						// The latestGood and recomPost caches are written to the database and
						// added to dataMap whatever the resultcode. A key appears in the map only
						// when the reply has that field.
						if(jo.has("latestGood")){
							dataMap.put("latestGood", insertHuabaBillToDB(c, jo.getJSONObject("latestGood")));
						}
						if(jo.has("recomPost")){
							dataMap.put("recomPost", insertHuabaForumToDB(c, jo.getJSONArray("recomPost")));
						}

						// AUTO_LOGIN with the map is sent only when a Handler was given.
						if(handler != null){
							Message msg = Message.obtain();
							msg.what = AUTO_LOGIN;//发送消息
							msg.obj = dataMap;
							handler.sendMessage(msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				return result;
			}
		};
		rw.mParser = parser;
		rw.mUrl = loginUrl;
		FailtureCallback failture = new FailtureCallback() {

			@Override
			public void doException(int code) {
				Log.i("RegisterActivity", "----------code:" + code);
				if(code != 0 && handler != null){
					handler.sendEmptyMessage(LOAD_MORE_WRONG);
				}
			}
		};
		rw.fCallback = failture;
		HttpRequestUtil.setHttpsConnect(true);
		HttpRequestUtil.getInstance().sendRequest(rw);
		
		//登录同时，重新登录ali账号
		String aliemail = HuabaApplication.mSettings.getString(
				"ali_user_email", "");
		String alipwd = HuabaApplication.mSettings.getString(
				"ali_user_pwd", "");
		// When both ali_user_email and ali_user_pwd are stored, aliLogin is called right after the
		// request is handed off, independent of this login's reply.
		if ((!PGUtil.isStringNull(aliemail)) && (!PGUtil.isStringNull(alipwd))) {
			aliLogin(handler, aliemail, alipwd);
		}
		
	}

	/**
	 * 获取精品画吧及推荐帖子
	 */
	public void getGoodWork(final Context c, final Handler handler) {
		// GET to GetGoodWork. It caches latestGood and recomPost in the same way as autoLogin and
		// sends the map under GET_GOOD_WORK.
		StringBuffer buffer = new StringBuffer("http://s.server.example:8900/RegisterDemo1/servlet/");
		buffer.append("GetGoodWork");
		final String url = buffer.toString();
		if (PGUtil.DEBUG)
			Log.i("HttpManager", "----------->url:" + url);
		RequestWrapper<String> rw = new RequestWrapper<String>();
		ParserJson<String> parser = new ParserJson<String>() {
			@Override
			public String parse(String result) {
				if (PGUtil.DEBUG)
					Log.i("HttpManager", "----------->result:" + result);
				if (!PGUtil.isStringNull(result)) {
					try {
						JSONObject jo = new JSONObject(result);
						//缓存精品画吧详情
						HashMap<String, List<RankInfo>> dataMap = new HashMap<String, List<RankInfo>>();
						if(jo.has("latestGood")){
							dataMap.put("latestGood",
									insertHuabaBillToDB(c,
											jo.getJSONObject("latestGood")));
						}
						if(jo.has("recomPost")){
							dataMap.put("recomPost",
									insertHuabaForumToDB(c,
											jo.getJSONArray("recomPost")));
						}

						// Sent only when the reply parsed; an empty reply sends nothing.
						Message msg = Message.obtain();
						msg.what = GET_GOOD_WORK;
						msg.obj = dataMap;
						handler.sendMessage(msg);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				return result;
			}
		};
		rw.mParser = parser;
		rw.mUrl = url;
		FailtureCallback failture = new FailtureCallback() {

			@Override
			public void doException(int code) {
				if (PGUtil.DEBUG)
					Log.i("HttpManager", "----------code:" + code);
				if(code != 0){
					handler.sendEmptyMessage(LOAD_MORE_WRONG);
				}
			}
		};
		rw.fCallback = failture;
		HttpRequestUtil.setHttpsConnect(false);
		HttpRequestUtil.getInstance().sendRequest(rw);
	}
	
	/**
	 * 获取七牛token
	 * @param handler
	 */
	public void getUpToken(final Handler handler) {
		// HTTPS GET to GetUpToken for the stored account_username. The upload token is saved in
		// preferences and sent as obj of GET_UP_TOKEN.
		StringBuffer buffer = new StringBuffer("https://s.server.example:8008/RegisterDemo1/servlet/");
		buffer.append("GetUpToken?jid=");
		buffer.append(PGUtil.checkJid(HuabaApplication.mSettings
				.getString("account_username", "")));
		final String url = buffer.toString();
		if (PGUtil.DEBUG)
			Log.i("HttpManager", "----------->url:" + url);
		RequestWrapper<String> rw = new RequestWrapper<String>();
		ParserJson<String> parser = new ParserJson<String>() {
			@Override
			public String parse(String result) {
				if (PGUtil.DEBUG)
					Log.i("HttpManager", "----------->result:" + result);
				if (!PGUtil.isStringNull(result)) {
					try {
						JSONObject jo = new JSONObject(result);
						// Starts empty. A reply without uptoken still sends GET_UP_TOKEN with an
						// empty string and leaves the stored token unchanged.
						String token = "";
						if(jo.has("uptoken")){
							token = jo.getString("uptoken");
							SharedPreferences.Editor edt = HuabaApplication.mSettings.edit();
							edt.putString("token_qiniu", token);
							edt.commit();
						}
						
						Message msg = Message.obtain();
						msg.what = GET_UP_TOKEN;
						msg.obj = token;
						handler.sendMessage(msg);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				return result;
			}
		};
		rw.mParser = parser;
		rw.mUrl = url;
		FailtureCallback failture = new FailtureCallback() {

			@Override
			public void doException(int code) {
				if (PGUtil.DEBUG)
					Log.i("HttpManager", "----------code:" + code);
				if(code != 0){
					handler.sendEmptyMessage(LOAD_MORE_WRONG);
				}
			}
		};
		rw.fCallback = failture;
		rw.mMethod = "GET";
		HttpRequestUtil.setHttpsConnect(true);
		HttpRequestUtil.getInstance().sendRequest(rw);
	}
	
	/**
	 * 获取作品鉴赏分类
	 * */
	public void getAppreciationClassify(final Handler handler, final String jid) {
		// GET to GetAppreciation with actioninfo 1, the classify list. actioninfo values 2 to 5
		// select the other appreciation queries below.
		StringBuffer buffer = new StringBuffer("http://s.server.example:8900/RegisterDemo1/servlet/");
		buffer.append("GetAppreciation?jid=");
		buffer.append(PGUtil.checkJid(jid));
		buffer.append("&actioninfo=1");
		final String url = buffer.toString();
		if (PGUtil.DEBUG)
			Log.i("HttpManager", "----------->url:" + url);
		RequestWrapper<String> rw = new RequestWrapper<String>();
		ParserJson<String> parser = new ParserJson<String>() {
			@Override
			public String parse(String result) {
				if (PGUtil.DEBUG)
					Log.i("HttpManager", "----------->result:" + result);
				if (!PGUtil.isStringNull(result)) {
					try {
						JSONObject jo = new JSONObject(result);
						
						// Only a reply with relist sends APPRECIATION_CLASSIFY; otherwise the
						// Handler gets nothing.
						if(jo.has("relist")){
							ArrayList<AppreciationClassifyBean> list = new ArrayList<AppreciationClassifyBean>();
							JSONArray array = jo.getJSONArray("relist");
							if(array != null && array.length() > 0){
								JSONObject temp = null;
								AppreciationClassifyBean bean;
								for(int i = 0; i < array.length(); i++){
									temp = array.getJSONObject(i);
									bean = new AppreciationClassifyBean();
									// Every classify field is optional, so an entry with none of
									// them is still added with defaults.
									if(temp.has("classid"))
										bean.setClassid(temp.getInt("classid"));
									if(temp.has("classinfo"))
										bean.setClassinfo(temp.getString("classinfo"));
									if(temp.has("flag"))
										bean.setFlag(temp.getInt("flag"));
									if(temp.has("url"))
										bean.setUrl(temp.getString("url"));
									list.add(bean);
								}
							}
							//发送消息
							Message msg = Message.obtain();
							msg.what = APPRECIATION_CLASSIFY;
							msg.obj = list;
							handler.sendMessage(msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				return result;
			}
		};
		rw.mParser = parser;
		rw.mUrl = url;
		FailtureCallback failture = new FailtureCallback() {

			@Override
			public void doException(int code) {
				if (PGUtil.DEBUG)
					Log.i("HttpManager", "----------code:" + code);
				if(code != 0){
					handler.sendEmptyMessage(LOAD_MORE_WRONG);
				}
			}
		};
		rw.fCallback = failture;
		rw.mMethod = "get";
		HttpRequestUtil.setHttpsConnect(false);
		HttpRequestUtil.getInstance().sendRequest(rw);
	}
	
	/**
	 * 获取作品鉴赏内容
	 * */
	public void getAppreciationContent(final Handler handler, final String jid, final String classid,
			final int appreid, final int reqtype, final int num) {
		// actioninfo 2: the pictures of class classid, with appreid, reqtype and num as paging
		// values.
		StringBuffer buffer = new StringBuffer("http://s.server.example:8900/RegisterDemo1/servlet/");
		buffer.append("GetAppreciation?jid=");
		buffer.append(PGUtil.checkJid(jid));
		buffer.append("&actioninfo=2");
		buffer.append("&classid=");
		buffer.append(classid);
		buffer.append("&appreid=");
		buffer.append(appreid);
		buffer.append("&reqtype=");
		buffer.append(reqtype);
		buffer.append("&num=");
		buffer.append(num);
		final String url = buffer.toString();
		if (PGUtil.DEBUG)
			Log.i("HttpManager", "----------->url:" + url);
		RequestWrapper<String> rw = new RequestWrapper<String>();
		ParserJson<String> parser = new ParserJson<String>() {
			@Override
			public String parse(String result) {
				if (PGUtil.DEBUG)
					Log.i("HttpManager", "----------->result:" + result);
				if (!PGUtil.isStringNull(result)) {
					try {
						JSONObject jo = new JSONObject(result);
						ArrayList<Note> list = new ArrayList<Note>();
						if(jo.has("classid")){
							String getClassid = jo.getString("classid");
							// Entries are kept only when the reply's classid string equals the
							// requested one. Asking for 7 and getting 8, or getting no classid at
							// all, sends an empty list.
							if(getClassid.equals(classid)){
								if(jo.has("relist")){
									JSONArray array = jo.getJSONArray("relist");
									if(array != null && array.length() > 0){
										JSONObject temp = null;
										Note bean;
										for(int i = 0; i < array.length(); i++){
											temp = array.getJSONObject(i);
											bean = new Note();
											if(temp.has("classid"))
												bean.setClassid(temp.getString("classid"));
											if(temp.has("appreid"))
												bean.setAppreid(temp.getInt("appreid"));
											if(temp.has("jid"))
												bean.setNoteAuthorId(temp.getString("jid"));
											if(temp.has("nickname"))
												bean.setNoteAuthor(temp.getString("nickname"));
											if(temp.has("noteid"))
												bean.setNoteId(temp.getInt("noteid"));
											if(temp.has("headline"))
												bean.setNoteTitle(temp.getString("headline"));
											if(temp.has("faceurl"))
												bean.setNoteAuthorPhoto(temp.getString("faceurl"));
											if(temp.has("url"))
												bean.setNailPath(temp.getString("url"));
											if(temp.has("aspectratio"))
												bean.setAspectratio(((float)temp.getDouble("aspectratio")));
											if(temp.has("notetype"))
												bean.setNoteType(temp.getInt("notetype"));
											if(temp.has("num"))
												bean.setNum(temp.getInt("num"));
											list.add(bean);
										}
									}
								}
							}
						}
						
						//发送消息
						Message msg = Message.obtain();
						// Sent for any reply that parsed; a JSON error anywhere means nothing is
						// sent.
						msg.what = APPRECIATION_CONTENT;
						msg.obj = list;
						handler.sendMessage(msg);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				return result;
			}
		};
		rw.mParser = parser;
		rw.mUrl = url;
		FailtureCallback failture = new FailtureCallback() {

			@Override
			public void doException(int code) {
				if (PGUtil.DEBUG)
					Log.i("HttpManager", "----------code:" + code);
				if(code != 0){
					handler.sendEmptyMessage(LOAD_MORE_WRONG);
				}
			}
		};
		rw.fCallback = failture;
		HttpRequestUtil.setHttpsConnect(false);
		HttpRequestUtil.getInstance().sendRequest(rw);
	}
	
	
	
	/**
	 * 获取欣赏排行信息
	 * @param handler
	 * @param jid
	 * @param stage
	 * @param id
	 */
	public void getAppreciationRank(final Handler handler,final String jid,final int stage,final int id){
		
		// actioninfo 3 on a separate base host: the ranking for stage and id.
		StringBuffer strUrl = new StringBuffer();
		strUrl.append("http://api.drawing-server.example:8900/RegisterDemo1/servlet/");
		strUrl.append("GetAppreciation?jid=");
		strUrl.append(PGUtil.checkJid(jid));
		strUrl.append("&actioninfo=3");
		strUrl.append("&stage=");
		strUrl.append(stage);
		strUrl.append("&id=");
		strUrl.append(id);
		String url = strUrl.toString();
		if (PGUtil.DEBUG) {
			Log.i("HttpManager", "----------->url:"+url);
		}
		
		RequestWrapper<String> requestWrapper = new RequestWrapper<String>();
		ParserJson<String> parser = new ParserJson<String>() {

			@Override
			public String parse(String result) {
				if (PGUtil.DEBUG) {
					Log.i("HttpManager", "----------->result:"+result);
				}
				ArrayList<Note> notelist = new ArrayList<Note>();
				// This local stage shadows the parameter. It is read from the reply, defaults to
				// 0, and is stamped onto every Note and onto arg1.
				int stage = 0;
				if(!PGUtil.isStringNull(result)){
					
					try {
						JSONObject obj = new JSONObject(result);
						if(obj.has("stage")){
							stage = obj.getInt("stage");
						}
						if(obj.has("relist")){
							JSONArray array = obj.getJSONArray("relist");
							if(array!=null && array.length()>0){
								for(int i=0;i<array.length();i++){
									JSONObject tempObj = array.getJSONObject(i);
									Note bean = new Note();
									bean.setNoteNumber(stage);
									if(tempObj.has("jid")){
										bean.setNoteAuthorId(tempObj.getString("jid"));
									}
									if(tempObj.has("nickname")){
										bean.setNoteAuthor(tempObj.getString("nickname"));
									}
									
									if(tempObj.has("noteid")){
										bean.setNoteId(tempObj.getInt("noteid"));
									}
									if(tempObj.has("headline")){
										bean.setNoteTitle(tempObj.getString("headline"));
									}
									
									if(tempObj.has("url")){
										bean.setNailPath(tempObj.getString("url"));
									}
									
									if(tempObj.has("midurl")){
										bean.setMidurl(tempObj.getString("midurl"));
									}
									
									if(tempObj.has("faceurl")){
										bean.setNoteAuthorPhoto(tempObj.getString("faceurl"));
									}
									
									if(tempObj.has("anon")){
										bean.setAnon(tempObj.getInt("anon"));
									}
									
									if(tempObj.has("votes")){
										bean.setVotes(tempObj.getInt("votes"));
									}
									if(tempObj.has("createtime")){
										bean.setNoteCreateTime(tempObj.getLong("createtime"));
									}
									if(tempObj.has("aspectratio")){
										bean.setAspectratio((float)tempObj.getDouble("aspectratio"));
									}
									if(tempObj.has("notetype")){
										bean.setNoteType(tempObj.getInt("notetype"));
									}
									notelist.add(bean);
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// APPRECIATION_RANK goes out for any reply the parser sees, with an empty list
				// when nothing parsed.
				Message msg = Message.obtain();
				msg.what = APPRECIATION_RANK;
				msg.obj = notelist;
				msg.arg1 = stage;
				handler.sendMessage(msg);
				return result;
			}
		};
		
		requestWrapper.mParser = parser;
		requestWrapper.mUrl = url ;
		FailtureCallback failture = new FailtureCallback() {

			@Override
			public void doException(int code) {
				if (PGUtil.DEBUG) {
					Log.i("HttpManager", "----------code:"+code);
				}
				if (code != 0) {
					handler.sendEmptyMessage(LOAD_MORE_WRONG);
				}
			}
		};
		requestWrapper.fCallback = failture;
		HttpRequestUtil.setHttpsConnect(false);
		HttpRequestUtil.getInstance().sendRequest(requestWrapper);
	}
	
	
	/**
	 * 获取欣赏最热列表
	 * @param handler
	 * @param jid
	 * @param appreid
	 */
	public void getAppreciationHot(final Handler handler,final String jid,final int appreid){
		
		// actioninfo 4: the hot list after appreid. Entries become Notes sent under
		// APPRECIATION_HOT, and every entry field is optional.
		StringBuffer strUrl = new StringBuffer();
		strUrl.append("http://api.drawing-server.example:8900/RegisterDemo1/servlet/");
		strUrl.append("GetAppreciation?jid=");
		strUrl.append(PGUtil.checkJid(jid));
		strUrl.append("&actioninfo=4");
		strUrl.append("&appreid=");
		strUrl.append(appreid);
		String url = strUrl.toString();
		if (PGUtil.DEBUG) {
			Log.i("HttpManager", "----------->url:"+url);
		}
		
		RequestWrapper<String> requestWrapper = new RequestWrapper<String>();
		ParserJson<String> parser = new ParserJson<String>() {

			@Override
			public String parse(String result) {
				if (PGUtil.DEBUG) {
					Log.i("HttpManager", "----------->result:"+result);
				}
				ArrayList<Note> notelist = new ArrayList<Note>();
				if(!PGUtil.isStringNull(result)){
					try {
						JSONObject obj = new JSONObject(result);
						if(obj.has("relist")){
							JSONArray array = obj.getJSONArray("relist");
							if(array!=null && array.length()>0){
								for(int i=0;i<array.length();i++){
									JSONObject tempObj = array.getJSONObject(i);
									Note bean = new Note();
									if(tempObj.has("appreid")){
										// This local appreid shadows the parameter inside the
										// loop.
										int appreid = tempObj.getInt("appreid");
										bean.setAppreid(appreid);
									}
									if(tempObj.has("jid")){
										bean.setNoteAuthorId(tempObj.getString("jid"));
									}
									if(tempObj.has("nickname")){
										bean.setNoteAuthor(tempObj.getString("nickname"));
									}
									
									if(tempObj.has("noteid")){
										bean.setNoteId(tempObj.getInt("noteid"));
									}
									if(tempObj.has("headline")){
										bean.setNoteTitle(tempObj.getString("headline"));
									}
									
									if(tempObj.has("url")){
										bean.setNailPath(tempObj.getString("url"));
									}
									
									if(tempObj.has("faceurl")){
										bean.setNoteAuthorPhoto(tempObj.getString("faceurl"));
									}
									
									if(tempObj.has("aspectratio")){
										bean.setAspectratio((float)tempObj.getDouble("aspectratio"));
									}
									if(tempObj.has("notetype")){
										bean.setNoteType(tempObj.getInt("notetype"));
									}
									
									notelist.add(bean);
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Message msg = Message.obtain();
				msg.what = APPRECIATION_HOT;
				msg.obj = notelist;
				handler.sendMessage(msg);
				return result;
			}
		};
		
		requestWrapper.mParser = parser;
		requestWrapper.mUrl = url ;
		FailtureCallback failture = new FailtureCallback() {

			@Override
			public void doException(int code) {
				if (PGUtil.DEBUG) {
					Log.i("HttpManager", "----------code:"+code);
				}
				if (code != 0) {
					handler.sendEmptyMessage(LOAD_MORE_WRONG);
				}
			}
		};
		requestWrapper.fCallback = failture;
		HttpRequestUtil.setHttpsConnect(false);
		HttpRequestUtil.getInstance().sendRequest(requestWrapper);
	}
	
	
	/**
	 * 获取欣赏最新最热
	 * @param handler
	 * @param jid
	 * @param noteid
	 */
	public void getAppreciationNewGood(final Handler handler,final String jid,final int noteid){
		
		// actioninfo 5: the newest good pictures relative to noteid, parsed like
		// getAppreciationHot and sent under APPRECIATION_NEW_GOOD.
		StringBuffer strUrl = new StringBuffer();
		strUrl.append("http://api.drawing-server.example:8900/RegisterDemo1/servlet/");
		strUrl.append("GetAppreciation?jid=");
		strUrl.append(PGUtil.checkJid(jid));
		strUrl.append("&actioninfo=5");
		strUrl.append("&noteid=");
		strUrl.append(noteid);
		String url = strUrl.toString();
		if (PGUtil.DEBUG) {
			Log.i("HttpManager", "----------->url:"+url);
		}
		
		RequestWrapper<String> requestWrapper = new RequestWrapper<String>();
		ParserJson<String> parser = new ParserJson<String>() {

			@Override
			public String parse(String result) {
				if (PGUtil.DEBUG) {
					Log.i("HttpManager", "----------->result:"+result);
				}
				ArrayList<Note> notelist = new ArrayList<Note>();
				if(!PGUtil.isStringNull(result)){
					try {
						JSONObject obj = new JSONObject(result);
						if(obj.has("relist")){
							JSONArray array = obj.getJSONArray("relist");
							if(array!=null && array.length()>0){
								for(int i=0;i<array.length();i++){
									JSONObject tempObj = array.getJSONObject(i);
									Note bean = new Note();
									if(tempObj.has("appreid")){
										int appreid = tempObj.getInt("appreid");
										bean.setAppreid(appreid);
									}
									if(tempObj.has("jid")){
										bean.setNoteAuthorId(tempObj.getString("jid"));
									}
									if(tempObj.has("nickname")){
										bean.setNoteAuthor(tempObj.getString("nickname"));
									}
									
									if(tempObj.has("noteid")){
										bean.setNoteId(tempObj.getInt("noteid"));
									}
									if(tempObj.has("headline")){
										bean.setNoteTitle(tempObj.getString("headline"));
									}
									
									if(tempObj.has("url")){
										bean.setNailPath(tempObj.getString("url"));
									}
									
									if(tempObj.has("faceurl")){
										bean.setNoteAuthorPhoto(tempObj.getString("faceurl"));
									}
									if(tempObj.has("aspectratio")){
										bean.setAspectratio((float)tempObj.getDouble("aspectratio"));
									}
									if(tempObj.has("notetype")){
										bean.setNoteType(tempObj.getInt("notetype"));
									}
									notelist.add(bean);
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Message msg = Message.obtain();
				msg.what = APPRECIATION_NEW_GOOD;
				msg.obj = notelist;
				handler.sendMessage(msg);
				return result;
			}
		};
		
		requestWrapper.mParser = parser;
		requestWrapper.mUrl = url ;
		FailtureCallback failture = new FailtureCallback() {

			@Override
			public void doException(int code) {
				if (PGUtil.DEBUG) {
					Log.i("HttpManager", "----------code:"+code);
				}
				if (code != 0) {
					handler.sendEmptyMessage(LOAD_MORE_WRONG);
				}
			}
		};
		requestWrapper.fCallback = failture;
		HttpRequestUtil.setHttpsConnect(false);
		HttpRequestUtil.getInstance().sendRequest(requestWrapper);
	}
	
	
	
	/**
	 * 获取欣赏分类信息
	 * @param handler
	 * @param jid
	 */
	public void getAppreClassInfo(final Handler handler,final String jid){
		
		// GET to GetAppreClassInfo. The class list goes to the Handler and also replaces
		// PGUtil.dyncActList.
		StringBuffer strUrl = new StringBuffer();
		strUrl.append("http://api.drawing-server.example:8900/RegisterDemo1/servlet/");
		strUrl.append("GetAppreClassInfo?jid=");
		strUrl.append(PGUtil.checkJid(jid));
		String url = strUrl.toString();
		if (PGUtil.DEBUG) {
			Log.i("HttpManager", "----------->url:"+url);
		}
		
		RequestWrapper<String> requestWrapper = new RequestWrapper<String>();
		ParserJson<String> parser = new ParserJson<String>() {

			@Override
			public String parse(String result) {
				if (PGUtil.DEBUG) {
					Log.i("HttpManager", "----------->result:"+result);
				}
				ArrayList<AppreciationClassifyBean> classifylist = new ArrayList<AppreciationClassifyBean>();
				if(!PGUtil.isStringNull(result)){
					try {
						JSONObject obj = new JSONObject(result);
						if(obj.has("relist")){
							JSONArray array = obj.getJSONArray("relist");
							if(array!=null && array.length()>0){
								for(int i=0;i<array.length();i++){
									JSONObject tempObj = array.getJSONObject(i);
									AppreciationClassifyBean bean = new AppreciationClassifyBean();
									if(tempObj.has("classid")){
										bean.setClassid(tempObj.getInt("classid"));
									}
									if(tempObj.has("classinfo")){
										bean.setClassinfo(tempObj.getString("classinfo"));
									}
									if(tempObj.has("flag")){
										bean.setFlag(tempObj.getInt("flag"));
									}
									
									classifylist.add(bean);
								}
								// dyncActList is replaced only when relist has entries. An empty
								// reply keeps the old list, while the Handler still receives an
								// empty one.
								PGUtil.dyncActList = classifylist;
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Message msg = Message.obtain();
				msg.what = APPRECIATION_CLASS_INFO;
				msg.obj = classifylist;
				handler.sendMessage(msg);
				return result;
			}
		};
		
		requestWrapper.mParser = parser;
		requestWrapper.mUrl = url ;
		FailtureCallback failture = new FailtureCallback() {

			@Override
			public void doException(int code) {
				if (PGUtil.DEBUG) {
					Log.i("HttpManager", "----------code:"+code);
				}
				if (code != 0) {
					handler.sendEmptyMessage(LOAD_MORE_WRONG);
				}
			}
		};
		requestWrapper.fCallback = failture;
		HttpRequestUtil.setHttpsConnect(false);
		HttpRequestUtil.getInstance().sendRequest(requestWrapper);
	}
	
	
	/**
	 * 管理员推荐欣赏至特定分类名语
	 * @param handler
	 * @param jid
	 * @param noteid
	 * @param classid
	 * @param recomtitle
	 */
	public void recommendToClassify(final Handler handler,final String jid,final int noteid,final int classid,final String recomtitle){
		
		// POST to AdminOperate. The admin methods share this servlet and differ by actiontype: 1
		// here, 2 deleteFromClassify, 3 setNoteTop, 4 aspectratio, 5 eightyForbid, 6
		// deleteHistroyGood.
		StringBuffer strUrl = new StringBuffer();
		strUrl.append("http://api.drawing-server.example:8900/RegisterDemo1/servlet/");
		strUrl.append("AdminOperate");
		String url = strUrl.toString();
		if (PGUtil.DEBUG) {
			Log.i("HttpManager", "----------->url:"+url);
		}
		
		RequestWrapper<String> requestWrapper = new RequestWrapper<String>();
		ParserJson<String> parser = new ParserJson<String>() {

			@Override
			public String parse(String result) {
				if (PGUtil.DEBUG) {
					Log.i("HttpManager", "----------->result:"+result);
				}
				// result defaults to 2 and ctext to empty; they go out as arg1 and obj.
				int resultcode = 2;
				String ctext = "";
				if(!PGUtil.isStringNull(result)){
					try {
						JSONObject obj = new JSONObject(result);
						if(obj.has("result")){
							resultcode = obj.getInt("result");
						}
						if(obj.has("ctext")){
							ctext = obj.getString("ctext");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Message msg = Message.obtain();
				msg.what = RECOMMEND_TO_CLASSIFY;
				msg.obj = ctext;
				msg.arg1 = resultcode;
				handler.sendMessage(msg);
				return result;
			}
		};
		
		requestWrapper.mParser = parser;
		requestWrapper.mUrl = url ;
		requestWrapper.mMethod = "POST";
		requestWrapper.mParamWraper = new ParamWraper() {
			
			@Override
			public void writeParam(OutputStream out) {
				JSONObject obj1;
				try {
					obj1 = new JSONObject();
					obj1.put("jid", PGUtil.checkJid(jid));
					obj1.put("actiontype", 1);
					obj1.put("noteid", noteid);
					obj1.put("classid", classid);
					obj1.put("recomtitle", recomtitle);
					// adminjid is the stored account_username, while jid comes from the caller's
					// parameter.
					obj1.put("adminjid", PGUtil.checkJid(HuabaApplication.mSettings.getString("account_username", "")));
					Log.i("HttpManager", "------->obj1:"+obj1.toString());
					out.write(obj1.toString().getBytes("UTF-8"));
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		};
		FailtureCallback failture = new FailtureCallback() {

			@Override
			public void doException(int code) {
				if (PGUtil.DEBUG) {
					Log.i("HttpManager", "----------code:"+code);
				}
				if (code != 0) {
					handler.sendEmptyMessage(LOAD_MORE_WRONG);
				}
			}
		};
		requestWrapper.fCallback = failture;
		HttpRequestUtil.setHttpsConnect(false);
		HttpRequestUtil.getInstance().sendRequest(requestWrapper);
	}
	
	
	/**
	 * 管理员删除特定分类中的欣赏
	 * @param handler
	 * @param jid
	 * @param appreid
	 * @param classid
	 */
	public void deleteFromClassify(final Handler handler,final String jid,final int appreid,final int classid){
		
		// actiontype 2 on AdminOperate, identifying the entry by appreid and classid. The result
		// comes back as arg1 of DELETE_FROM_CLASSIFY, 2 by default.
		StringBuffer strUrl = new StringBuffer();
		strUrl.append("http://api.drawing-server.example:8900/RegisterDemo1/servlet/");
		strUrl.append("AdminOperate");
		String url = strUrl.toString();
		if (PGUtil.DEBUG) {
			Log.i("HttpManager", "----------->url:"+url);
		}
		
		RequestWrapper<String> requestWrapper = new RequestWrapper<String>();
		ParserJson<String> parser = new ParserJson<String>() {

			@Override
			public String parse(String result) {
				if (PGUtil.DEBUG) {
					Log.i("HttpManager", "----------->result:"+result);
				}
				int resultcode = 2;
				if(!PGUtil.isStringNull(result)){
					try {
						JSONObject obj = new JSONObject(result);
						if(obj.has("result")){
							resultcode = obj.getInt("result");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Message msg = Message.obtain();
				msg.what = DELETE_FROM_CLASSIFY;
				msg.arg1 = resultcode;
				handler.sendMessage(msg);
				return result;
			}
		};
		
		requestWrapper.mParser = parser;
		requestWrapper.mUrl = url ;
		requestWrapper.mMethod = "POST";
		requestWrapper.mParamWraper = new ParamWraper() {
			
			@Override
			public void writeParam(OutputStream out) {
				JSONObject obj1;
				try {
					obj1 = new JSONObject();
					obj1.put("jid", PGUtil.checkJid(jid));
					obj1.put("actiontype", 2);
					obj1.put("appreid", appreid);
					obj1.put("classid", classid);
					out.write(obj1.toString().getBytes("UTF-8"));
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		};
		FailtureCallback failture = new FailtureCallback() {

			@Override
			public void doException(int code) {
				if (PGUtil.DEBUG) {
					Log.i("HttpManager", "----------code:"+code);
				}
				if (code != 0) {
					handler.sendEmptyMessage(LOAD_MORE_WRONG);
				}
			}
		};
		requestWrapper.fCallback = failture;
		HttpRequestUtil.setHttpsConnect(false);
		HttpRequestUtil.getInstance().sendRequest(requestWrapper);
	}
	
	
	/**
	 * 管理员将特定分类中的欣赏置顶
	 * @param handler
	 * @param jid
	 * @param appreid
	 * @param classid
	 */
	public void setNoteTop(final Handler handler,final String jid,final int appreid,final int classid){
		
		// actiontype 3 on AdminOperate, with the same appreid and classid body as
		// deleteFromClassify. The result comes back as arg1 of SET_NOTE_TOP, 2 by default.
		StringBuffer strUrl = new StringBuffer();
		strUrl.append("http://api.drawing-server.example:8900/RegisterDemo1/servlet/");
		strUrl.append("AdminOperate");
		String url = strUrl.toString();
		if (PGUtil.DEBUG) {
			Log.i("HttpManager", "----------->url:"+url);
		}
		
		RequestWrapper<String> requestWrapper = new RequestWrapper<String>();
		ParserJson<String> parser = new ParserJson<String>() {

			@Override
			public String parse(String result) {
				if (PGUtil.DEBUG) {
					Log.i("HttpManager", "----------->result:"+result);
				}
				int resultcode = 2;
				if(!PGUtil.isStringNull(result)){
					try {
						JSONObject obj = new JSONObject(result);
						if(obj.has("result")){
							resultcode = obj.getInt("result");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Message msg = Message.obtain();
				msg.what = SET_NOTE_TOP;
				msg.arg1 = resultcode;
				handler.sendMessage(msg);
				return result;
			}
		};
		
		requestWrapper.mParser = parser;
		requestWrapper.mUrl = url ;
		requestWrapper.mMethod = "POST";
		requestWrapper.mParamWraper = new ParamWraper() {
			
			@Override
			public void writeParam(OutputStream out) {
				JSONObject obj1;
				try {
					obj1 = new JSONObject();
					obj1.put("jid", PGUtil.checkJid(jid));
					obj1.put("actiontype", 3);
					obj1.put("appreid", appreid);
					obj1.put("classid", classid);
					out.write(obj1.toString().getBytes("UTF-8"));
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		};
		FailtureCallback failture = new FailtureCallback() {

			@Override
			public void doException(int code) {
				if (PGUtil.DEBUG) {
					Log.i("HttpManager", "----------code:"+code);
				}
				if (code != 0) {
					handler.sendEmptyMessage(LOAD_MORE_WRONG);
				}
			}
		};
		requestWrapper.fCallback = failture;
		HttpRequestUtil.setHttpsConnect(false);
		HttpRequestUtil.getInstance().sendRequest(requestWrapper);
	}
	
	
	/**
	 * 管理员为欣赏图片设置横竖屏显示
	 * @param handler
	 * @param jid
	 * @param noteid
	 * @param actioninfo
	 */
	public void aspectratio(final Handler handler,final String jid,final int noteid,final int actioninfo){
		
		// actiontype 4 on AdminOperate, with noteid and the actioninfo value. The result comes
		// back as arg1 of ASPECTRATIO, 2 by default.
		StringBuffer strUrl = new StringBuffer();
		strUrl.append("http://api.drawing-server.example:8900/RegisterDemo1/servlet/");
		strUrl.append("AdminOperate");
		String url = strUrl.toString();
		if (PGUtil.DEBUG) {
			Log.i("HttpManager", "----------->url:"+url);
		}
		
		RequestWrapper<String> requestWrapper = new RequestWrapper<String>();
		ParserJson<String> parser = new ParserJson<String>() {

			@Override
			public String parse(String result) {
				if (PGUtil.DEBUG) {
					Log.i("HttpManager", "----------->result:"+result);
				}
				int resultcode = 2;
				if(!PGUtil.isStringNull(result)){
					try {
						JSONObject obj = new JSONObject(result);
						if(obj.has("result")){
							resultcode = obj.getInt("result");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Message msg = Message.obtain();
				msg.what = ASPECTRATIO;
				msg.arg1 = resultcode;
				handler.sendMessage(msg);
				return result;
			}
		};
		
		requestWrapper.mParser = parser;
		requestWrapper.mUrl = url ;
		requestWrapper.mMethod = "POST";
		requestWrapper.mParamWraper = new ParamWraper() {
			
			@Override
			public void writeParam(OutputStream out) {
				JSONObject obj1;
				try {
					obj1 = new JSONObject();
					obj1.put("jid", PGUtil.checkJid(jid));
					obj1.put("actiontype", 4);
					obj1.put("noteid", noteid);
					obj1.put("actioninfo", actioninfo);
					out.write(obj1.toString().getBytes("UTF-8"));
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		};
		FailtureCallback failture = new FailtureCallback() {

			@Override
			public void doException(int code) {
				if (PGUtil.DEBUG) {
					Log.i("HttpManager", "----------code:"+code);
				}
				if (code != 0) {
					handler.sendEmptyMessage(LOAD_MORE_WRONG);
				}
			}
		};
		requestWrapper.fCallback = failture;
		HttpRequestUtil.setHttpsConnect(false);
		HttpRequestUtil.getInstance().sendRequest(requestWrapper);
	}
	
	
	
	/**
	 * 取消喜欢，不在显示
	 *@Title: eightyForbid
	 * @param jid
	 * @param noteid
	 * @param actioninfo
	 */
	public void eightyForbid(final Handler handler,final String jid,final int noteid,final int actioninfo){
		// actiontype 5 on AdminOperate, built from its own literal base string, with noteid and
		// actioninfo. The result comes back as arg1 of EIGHTY_FORBID, 2 by default.
		StringBuffer sb = new StringBuffer("http://painting-api.example:8900/RegisterDemo1/servlet/");
		sb.append("AdminOperate");
		String url = sb.toString();
		if (PGUtil.DEBUG) {
			Log.i("HttpManager","----------->url:" + url);
		}
		RequestWrapper<String> rw=new RequestWrapper<String>();
		ParserJson<String> parser = new ParserJson<String>() {
			@Override
			public String parse(String result) {
				if (PGUtil.DEBUG) {
					Log.i("HttpManager","----------->result:" + result);
				}
				int resultcode = 2;
				if (!PGUtil.isStringNull(result)) {
					try {
						JSONObject obj = new JSONObject(result);
						if (obj.has("result")) {
							resultcode = obj.getInt("result");
						}
					} catch (JSONException je) {
						je.printStackTrace();
					}
				}
				Message msg = Message.obtain();
				msg.what=EIGHTY_FORBID;
				msg.arg1=resultcode;
				handler.sendMessage(msg);
				return result;
			}
			
		};
		rw.mParser=parser;
		rw.mUrl=url;
		rw.mMethod="POST";
		rw.mParamWraper = new ParamWraper() {
			@Override
			public void writeParam(OutputStream os) {
				try {
					JSONObject obj = new JSONObject();
					obj.put("jid", PGUtil.checkJid(jid));
					obj.put("actiontype", 5);
					obj.put("noteid", noteid);
					obj.put("actioninfo", actioninfo);
					os.write(obj.toString().getBytes("UTF-8"));
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
        };
		FailtureCallback failture=new FailtureCallback(){
			@Override
			public void doException(int code) {
				if (PGUtil.DEBUG) {
					Log.i("HttpManager","----------code:" + code);
				}
				if(code!= 0){
					handler.sendEmptyMessage(LOAD_MORE_WRONG);
				}
			}
		};
		rw.fCallback = failture;
		HttpRequestUtil.setHttpsConnect(false);
		HttpRequestUtil.getInstance().sendRequest(rw);
	}
	
	/**
	 * 恢复作品喜欢
	 *@Title: deleteHistroyGood
	 * @param handler
	 * @param jid
	 */
	public void deleteHistroyGood(final Handler handler,final String jid,final int noteid){
		// actiontype 6 on AdminOperate, with only jid and noteid in the body. The result comes
		// back as arg1 of DELETE_HISTROY_GOOD, 2 by default.
		StringBuffer sb = new StringBuffer("http://painting-api.example:8900/RegisterDemo1/servlet/");
		sb.append("AdminOperate");
		String url = sb.toString();
		if (PGUtil.DEBUG) {
			Log.i("HttpManager","----------->url:" + url);
		}
		RequestWrapper<String> rw=new RequestWrapper<String>();
		ParserJson<String> parser = new ParserJson<String>() {
			@Override
			public String parse(String result) {
				if (PGUtil.DEBUG) {
					Log.i("HttpManager","----------->result:" + result);
				}
				int resultcode = 2;
				if (!PGUtil.isStringNull(result)) {
					try {
						JSONObject obj = new JSONObject(result);
						if (obj.has("result")) {
							resultcode = obj.getInt("result");
						}
					} catch (JSONException je) {
						je.printStackTrace();
					}
				}
				Message msg = Message.obtain();
				msg.what=DELETE_HISTROY_GOOD;
				msg.arg1=resultcode;
				handler.sendMessage(msg);
				return result;
			}
			
		};
		rw.mParser=parser;
		rw.mUrl=url;
		rw.mMethod="POST";
		rw.mParamWraper = new ParamWraper() {
			@Override
			public void writeParam(OutputStream os) {
				try {
					JSONObject obj = new JSONObject();
					obj.put("jid", PGUtil.checkJid(jid));
					obj.put("actiontype", 6);
					obj.put("noteid", noteid);
					os.write(obj.toString().getBytes("UTF-8"));
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
        };
		FailtureCallback failture=new FailtureCallback(){
			@Override
			public void doException(int code) {
				if (PGUtil.DEBUG) {
					Log.i("HttpManager","----------code:" + code);
				}
				if(code!= 0){
					handler.sendEmptyMessage(LOAD_MORE_WRONG);
				}
			}
		};
		rw.fCallback = failture;
		HttpRequestUtil.setHttpsConnect(false);
		HttpRequestUtil.getInstance().sendRequest(rw);
	}
	
	public void reDrawPic(final Handler handler,final String noteid){
		// POST to RedrawPic on its own port. The parser only logs, so success sends nothing to the
		// Handler, while a non-zero failure code still sends LOAD_MORE_WRONG.
		StringBuffer sb = new StringBuffer("http://painting-api.example:10900/RegisterDemo1/servlet/");
		sb.append("RedrawPic");
		String url = sb.toString();
		if (PGUtil.DEBUG) {
			Log.i("HttpManager","----------->url:" + url);
		}
		RequestWrapper<String> rw=new RequestWrapper<String>();
		ParserJson<String> parser = new ParserJson<String>() {
			@Override
			public String parse(String result) {
				if (PGUtil.DEBUG) {
					Log.i("HttpManager","----------->result:" + result);
				}
				return result;
			}
			
		};
		rw.mParser=parser;
		rw.mUrl=url;
		rw.mMethod="POST";
		rw.mParamWraper = new ParamWraper() {
			@Override
			public void writeParam(OutputStream os) {
				try {
					JSONObject obj = new JSONObject();
					obj.put("noteid", noteid);
					obj.put("passwd", "<REDRAW_PASSWD>");
					os.write(obj.toString().getBytes("UTF-8"));
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
        };
		FailtureCallback failture=new FailtureCallback(){
			@Override
			public void doException(int code) {
				if (PGUtil.DEBUG) {
					Log.i("HttpManager","----------code:" + code);
				}
				if(code!= 0){
					handler.sendEmptyMessage(LOAD_MORE_WRONG);
				}
			}
		};
		rw.fCallback = failture;
		HttpRequestUtil.setHttpsConnect(false);
		HttpRequestUtil.getInstance().sendRequest(rw);
	}
	
	
	/**
	 * 反馈
	 *@Title: feedBack
	 * @param handler
	 * @param jid
	 * @param ctext
	 */
	public void feedBack(final Handler handler,final String jid,final String ctext){
		// GET to FeedBack with the text and device model encoded into the query. The result comes
		// back as arg1 of FEED_BACK, 2 by default.
		StringBuffer sb = new StringBuffer("http://painting-api.example:8900/RegisterDemo1/servlet/");
		sb.append("FeedBack?jid=");
		sb.append(PGUtil.checkJid(jid));
		sb.append("&ctext=");
		sb.append(PGUtil.encodeUTF8(ctext));
		sb.append("&device=");
		sb.append(PGUtil.encodeUTF8(Build.MODEL));
		String url = sb.toString();
		if (PGUtil.DEBUG) {
			Log.i("HttpManager","----------->url:" + url);
		}
		RequestWrapper<String> rw=new RequestWrapper<String>();
		ParserJson<String> parser = new ParserJson<String>() {
			@Override
			public String parse(String result) {
				if (PGUtil.DEBUG) {
					Log.i("HttpManager","----------->result:" + result);
				}
				int resultcode = 2;
				if (!PGUtil.isStringNull(result)) {
					try {
						JSONObject obj = new JSONObject(result);
						if (obj.has("result")) {
							resultcode = obj.getInt("result");
						}
					} catch (JSONException je) {
						je.printStackTrace();
					}
				}
				Message msg = Message.obtain();
				msg.what=FEED_BACK;
				msg.arg1=resultcode;
				handler.sendMessage(msg);
				return result;
			}
			
		};
		rw.mParser=parser;
		rw.mUrl=url;
		FailtureCallback failture=new FailtureCallback(){
			@Override
			public void doException(int code) {
				if (PGUtil.DEBUG) {
					Log.i("HttpManager","----------code:" + code);
				}
				if(code!= 0){
					handler.sendEmptyMessage(LOAD_MORE_WRONG);
				}
			}
		};
		rw.fCallback = failture;
		HttpRequestUtil.setHttpsConnect(false);
		HttpRequestUtil.getInstance().sendRequest(rw);
	}
	
	
	/**
	 * 保存 um 消息token到后台
	 *@Title: upLoadUmToken
	 * @param handler
	 * @param jid
	 */
	public void upLoadUmToken(final Handler handler,final String jid,final String passwd,final String token){
		// HTTPS GET that stores a push token for jid. passwd and token are appended without
		// encoding, and the result comes back as arg1 of UPLOAD_UM_TOKEN.
		StringBuffer sb = new StringBuffer("https://painting-api.example:8008/RegisterDemo1/servlet/");
		sb.append("UpLoadUmToken?jid=");
		sb.append(PGUtil.checkJid(jid));
		sb.append("&passwd=");
		sb.append(passwd);
		sb.append("&token=");
		sb.append(token);
		String url = sb.toString();
		// The &passwd= marker is appended just above, so indexOf cannot return -1 here, and the
		// logged substring ends right after the jid.
		if (PGUtil.DEBUG) {
			// the password part of the url is left out of the log
			Log.i("HttpManager","----------->url:" + url.substring(0, url.indexOf("&passwd=")));
		}
		RequestWrapper<String> rw=new RequestWrapper<String>();
		ParserJson<String> parser = new ParserJson<String>() {
			@Override
			public String parse(String result) {
				if (PGUtil.DEBUG) {
					Log.i("HttpManager","----------->result:" + result);
				}
				int resultcode = 2;
				if (!PGUtil.isStringNull(result)) {
					try {
						JSONObject obj = new JSONObject(result);
						if (obj.has("result")) {
							resultcode = obj.getInt("result");
						}
					} catch (JSONException je) {
						je.printStackTrace();
					}
				}
				Message msg = Message.obtain();
				msg.what=UPLOAD_UM_TOKEN;
				msg.arg1=resultcode;
				handler.sendMessage(msg);
				return result;
			}
			
		};
		rw.mParser=parser;
		rw.mUrl=url;
		FailtureCallback failture=new FailtureCallback(){
			@Override
			public void doException(int code) {
				if (PGUtil.DEBUG) {
					Log.i("HttpManager","----------code:" + code);
				}
				if(code!= 0){
					handler.sendEmptyMessage(LOAD_MORE_WRONG);
				}
			}
		};
		rw.fCallback = failture;
		HttpRequestUtil.setHttpsConnect(true);
		HttpRequestUtil.getInstance().sendRequest(rw);
	}
		
	
	/**
	 * 媒体跳转接口
	 * @param handler
	 * @param reqid
	 * @param noteid
	 * @param num
	 * @param keyword
	 */
	public void searchNote(final Handler handler,final int reqid,final int noteid,final int num,final String keyword){
		// POST to SearchNote with reqid, noteid, num and keyword in the body. Matches become
		// SearchNoteBeans sent under SEARCH_NOTE.
		StringBuffer sb = new StringBuffer("http://painting-api.example:8900/RegisterDemo1/servlet/");
		sb.append("SearchNote");
		String url = sb.toString();
		if (PGUtil.DEBUG) {
			Log.i("HttpManager","----------->url:" + url);
		}
		RequestWrapper<String> rw=new RequestWrapper<String>();
		ParserJson<String> parser = new ParserJson<String>() {
			@Override
			public String parse(String result) {
				if (PGUtil.DEBUG) {
					Log.i("HttpManager","----------->result:" + result);
				}
				ArrayList<SearchNoteBean> notelist = new ArrayList<SearchNoteBean>();
				if (!PGUtil.isStringNull(result)) {
					try {
						JSONObject obj = new JSONObject(result);
						// relist is required; without it the Handler gets an empty list.
						JSONArray array = obj.getJSONArray("relist");
						if(array!=null&&array.length()>0){
							for(int i =0;i<array.length();i++){
								JSONObject tempObj =array.getJSONObject(i);
								SearchNoteBean bean = new SearchNoteBean();
								// noteid, headline and type are required on each match; headline
								// and type map to notename and notetype.
								bean.setNoteid(tempObj.getInt("noteid"));
								bean.setNotename(tempObj.getString("headline"));
								bean.setNotetype(tempObj.getInt("type"));
								if(tempObj.has("url")){
									bean.setNoteurl(tempObj.getString("url"));
								}
								if(tempObj.has("num")){
									bean.setNum(tempObj.getInt("num"));
								}
								notelist.add(bean);
							}
						}
					} catch (JSONException je) {
						je.printStackTrace();
					}
				}
				Message msg = Message.obtain();
				msg.what=SEARCH_NOTE;
				msg.obj=notelist;
				handler.sendMessage(msg);
				return result;
			}
			
		};
		rw.mParser=parser;
		rw.mUrl=url;
		rw.mMethod="POST";
		rw.mParamWraper = new ParamWraper() {
			@Override
			public void writeParam(OutputStream os) {
				try {
					JSONObject obj = new JSONObject();
					obj.put("reqid", reqid);
					obj.put("noteid", noteid);
					obj.put("num", num);
					obj.put("keyword", keyword);
					
					os.write(obj.toString().getBytes("UTF-8"));
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
        };
		FailtureCallback failture=new FailtureCallback(){
			@Override
			public void doException(int code) {
				if (PGUtil.DEBUG) {
					Log.i("HttpManager","----------code:" + code);
				}
				if(code!= 0){
					handler.sendEmptyMessage(LOAD_MORE_WRONG);
				}
			}
		};
		rw.fCallback = failture;
		HttpRequestUtil.setHttpsConnect(false);
		HttpRequestUtil.getInstance().sendRequest(rw);
	}
	
	
	
	/**
	 * 获取作品相关的殿堂
	 * @param handler
	 * @param reqid
	 * @param noteid
	 */
	public void getRelatedNote(final Handler handler,final int ofnoteid,final int noteid,final int reqid,final int rankrule){
		// GET to GetRelatedNote. Entries are parsed into NoteSimple in the same way as
		// getNoteInfo's relist and sent under GET_RELATEDNOTE.
		StringBuffer sb = new StringBuffer("http://painting-api.example:8900/RegisterDemo1/servlet/");
		sb.append("GetRelatedNote?ofnoteid=");
		sb.append(ofnoteid);
		sb.append("&noteid=");
		sb.append(noteid);
		sb.append("&reqid=");
		sb.append(reqid);
		sb.append("&rankrule=");
		sb.append(rankrule);
		String url = sb.toString();
		if (PGUtil.DEBUG) {
			Log.i("HttpManager","----------->url:" + url);
		}
		RequestWrapper<String> rw=new RequestWrapper<String>();
		ParserJson<String> parser = new ParserJson<String>() {
			@Override
			public String parse(String result) {
				if (PGUtil.DEBUG) {
					Log.i("HttpManager","----------->result:" + result);
				}
				ArrayList<NoteSimple> list=new ArrayList<NoteSimple>();
				if (!PGUtil.isStringNull(result)) {
					try {
						JSONObject obj = new JSONObject(result);
						if(obj.has("relist")){
							JSONArray array = obj.getJSONArray("relist");
							if(array!=null&&array.length()>0){
								for(int i =0;i<array.length();i++){
									JSONObject tempObj =array.getJSONObject(i);
									if(tempObj!=null){
										NoteSimple tempNote=new NoteSimple();
										if(tempObj.has("noteid")){
											tempNote.setNoteid(tempObj.getInt("noteid"));
										}
										if(tempObj.has("url")){
											tempNote.setUrl(tempObj.getString("url"));
										}
										if(tempObj.has("jid")){
											tempNote.setJid(tempObj.getString("jid"));
										}
										if(tempObj.has("faceurl")){
											tempNote.setFaceurl(tempObj.getString("faceurl"));
										}
										if(tempObj.has("relation")){
											tempNote.setRelation(tempObj.getString("relation"));
										}
										list.add(tempNote);
									}
								}
							}
						}
					} catch (JSONException je) {
						je.printStackTrace();
					}
				}
				Message msg = Message.obtain();
				msg.what=GET_RELATEDNOTE;
				msg.obj=list;
				handler.sendMessage(msg);
				return result;
			}
			
		};
		rw.mParser=parser;
		rw.mUrl=url;
		FailtureCallback failture=new FailtureCallback(){
			@Override
			public void doException(int code) {
				if (PGUtil.DEBUG) {
					Log.i("HttpManager","----------code:" + code);
				}
				if(code!= 0){
					handler.sendEmptyMessage(LOAD_MORE_WRONG);
				}
			}
		};
		rw.fCallback = failture;
		HttpRequestUtil.setHttpsConnect(false);
		HttpRequestUtil.getInstance().sendRequest(rw);
	}
	
	
	/**
	 * 存储作品推荐到本地数据库
	 *@Title: insertHuabaBillToDB
	 * @param c
	 * @param jcontent
	 * @return
	 */
	private List<RankInfo> insertHuabaBillToDB(Context c,JSONObject jcontent){
		// Parses a latestGood block into RankInfo rows and stores them. A null Context returns an
		// empty list without parsing anything.
		List<RankInfo> list = new ArrayList<RankInfo>();
		try {
		if(c!=null){
			if(PGUtil.isDEBUG())Log.i("HttpManager","作品推荐："+jcontent.toString());
			String ctext="";
			// The block-level ctext is copied onto every row.
			if(jcontent.has("ctext"))ctext= jcontent.getString("ctext");
			JSONArray array=jcontent.getJSONArray("relist");
			if(array!=null&&array.length()>0){
				for(int i=0;i<array.length();i++){
					RankInfo info=new RankInfo();
					JSONObject js=array.getJSONObject(i);
					info.setCtext(ctext);
					// notetype is fixed at 3 for these rows, whatever the reply says.
					info.setNotetype(3);
					// anon, headline, noteid, url, nickname and jid are required, and noteid is
					// stored as a string.
					info.setAnon(js.getInt("anon"));
					info.setHeadline(js.getString("headline"));
					info.setNoteid(js.getInt("noteid")+"");
					info.setUrl(js.getString("url"));
					info.setNickname(js.getString("nickname"));
					info.setJid(js.getString("jid"));
					list.add(info);
				}
			}
			// The insert runs only after the whole loop, and the catch covers any exception. If
			// the second of three entries lacks url, the caller gets the first row back and
			// nothing is written to the database.
			if(list.size()>0){
				DBAdapter dbAdapter = DBAdapter.getInstance(c);
				dbAdapter.insertHuabaBill(list);
			}
		}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	
	/**
	 * 存储论坛推荐到本地数据库
	 *@Title: insertHuabaForumToDB
	 * @param c
	 * @param array
	 * @return
	 */
	private ArrayList<RankInfo> insertHuabaForumToDB(Context c,JSONArray array){
		// Same pattern for recomPost: forumid and postid are required and headline is optional.
		// Rows are inserted only when the loop finished without an exception, and a null Context
		// returns an empty list.
		ArrayList<RankInfo> list = new ArrayList<RankInfo>();
		try {
		if(c!=null){
			if(PGUtil.isDEBUG())Log.d("HttpManager","array.toString()=="+array.toString());
			if(array!=null&&array.length()>0){
				for(int i=0;i<array.length();i++){
					RankInfo info=new RankInfo();
					JSONObject js=array.getJSONObject(i);
					info.setForumid(js.getInt("forumid"));
					info.setPostid(js.getInt("postid"));
					if(js.has("headline"))info.setHeadline(js.getString("headline"));
					list.add(info);
				}
			}
			if(list.size()>0){
				DBAdapter.getInstance(c).insertHuabaForum(list);
			}
		}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * 在主线程显示服务不可用的Toast
	 * 
	 * @param c
	 * @param handler
	 */
	private void showNetToast(final Context c, Handler handler) {
		// Posting the Runnable makes the toast run on the Handler's thread, not on the thread that
		// called the failure callback.
		handler.post(new Runnable() {
			public void run() {
				PGUtil.showToast(c,R.string.service_unavailable);
			}
		});
	}
	
	
	/**
	 * Turns note entries into Notes. jid, noteid and headline are required, and a missing one
	 * throws to the caller; getGoodNote and getLatestNote then keep their empty list.
	 */
	private List<Note> parserJsonArray(JSONArray array,int type) throws JSONException{
		List<Note> list=new ArrayList<Note>();
		if(array!=null&&array.length()>0){
			for(int i=0;i<array.length();i++){
				JSONObject tempObj =array.getJSONObject(i);
				Note note=new Note();
				// jid is read here as required; the later has check on jid does not make it
				// optional.
				note.setNoteAuthorId(tempObj.getString("jid"));
				if(tempObj.has("nickname")){
					note.setNoteAuthor(tempObj.getString("nickname"));
				}
				if(tempObj.has("currentnum")){
					note.setCurrentnum(tempObj.getInt("currentnum"));
				}
				if(tempObj.has("anon")){
					note.setAnon(tempObj.getInt("anon"));
				}
				int noteid=tempObj.getInt("noteid");
				note.setNoteId(noteid);
				note.setNoteTitle(tempObj.getString("headline"));
				if(tempObj.has("url")){
					note.setNailPath(tempObj.getString("url"));
				}
				if(tempObj.has("faceurl")){
					note.setNoteAuthorPhoto(tempObj.getString("faceurl"));
				}
				if(tempObj.has("aspectratio")){
					note.setAspectratio((float) tempObj.getDouble("aspectratio"));
				}
				if(tempObj.has("jid")){
					note.setNoteAuthorId(tempObj.getString("jid"));
				}
				if(tempObj.has("notetype")){
					note.setNoteType(tempObj.getInt("notetype"));
				}
				list.add(note);
				// on a refresh, remember the smallest note id seen
				if(type==1){
					// 0 means unset, so the first note seen sets the value and later notes can
					// only lower it.
					if(minNoteid==0){
						minNoteid=noteid;
					}else if(minNoteid>noteid){
						minNoteid=noteid;
					}
				}
			}
			// Both branches return the list, which is empty for a null or empty array.
			return list;
		}else{
			return list;
		}
	}
	
	public void aliRegister(final Handler handler, String name, String email, String mobile,
			String pwd) {
	}
	
	public void aliLogin(final Handler handler, final String email, String pwd) {
	}
}
