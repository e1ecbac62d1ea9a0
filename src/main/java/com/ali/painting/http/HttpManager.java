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

public class HttpManager {
	private static final String TAG = "HttpManager";

	private static HttpManager hManager;

	// 这里是服务器的地址定义。
	public static final String HTTPS_URL = "https://server.host-c.example:8008/RegisterDemo1/servlet/";
	public static final String HTTP_URL = "http://server.host-c.example:8900/RegisterDemo1/servlet/";
	public static final String REPAIR_HTTP_URL = "http://server.host-c.example:10900/RegisterDemo1/servlet/";

	// ---------------------------------找茬api-------------------------------------
	public static final int GET_NOTE_INFO = 100;
	public static final int GET_NOTE_CONTENT = 101;
	public static final int SUBMIT_NOTE = 102;
	public static final int SUBMIT_PART_NOTE = 103;
	public static final int UPIMAGE_SUCCESS = 100;
	public static final int UPIMAGE_FAILED = 101;
	public static final int LOAD_MORE_WRONG = 200;
	public static final int SUB_PART_WRONG = 201;

	public static final String ALI_HTTP = "https://api.host-a.example/api/";
	public static final String ALI_HTTP_TEST = "http://test.host-b.example/api/";
	public static final String accessToken = "YOUR_ACCESS_TOKEN";
	public static final String ALI_USER_ID = "user_id";
	public static final String ALI_USER_NAME = "username";
	public static int minNoteid = 0;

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

	private HttpManager() {
	}

	public static HttpManager getInstance() {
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
				if (!PGUtil.isStringNull(result)) {
					try {
						JSONObject obj = new JSONObject(result);
						int resultCode = obj.getInt("result");
						SharedPreferences.Editor editor = HuabaApplication.mSettings.edit();
						editor.putInt("my_points", obj.getInt("allcredit"));
						editor.commit();
						DBAdapter.getInstance(c).deleteBuyPoint(obj.getString("markid"));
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
					showNetToast(c, handler);

			}

		};
		rw.fCallback = failture;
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
				List<Note> list = new ArrayList<Note>();
				if (!PGUtil.isStringNull(result)) {
					try {
						JSONObject obj = new JSONObject(result);
						if (obj.has("relist")) {
							JSONArray array = obj.getJSONArray("relist");
							list = parserJsonArray(array, 2);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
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
				if (code != 0)
					handler.sendEmptyMessage(LOAD_MORE_WRONG);

			}

		};
		rw.fCallback = failture;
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
							list = parserJsonArray(array, 1);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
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

						if (obj.has("high")) {
							note.setHeight(obj.getInt("high"));
						}

						if (obj.has("isfantan")) {
							note.setIsfantan(obj.getInt("isfantan"));
						}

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
		StringBuffer buffer = new StringBuffer(HTTP_URL);
		buffer.append("SubmitNote");
		RequestWrapper<String> rw = new RequestWrapper<String>();
		ParserJson<String> parser = new ParserJson<String>() {

			@Override
			public String parse(String result) {
				Log.i(TAG, "----------->result:" + result);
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
		rw.mMethod = "POST";
		rw.mUrl = buffer.toString();
		Log.i(TAG, rw.mUrl);
		rw.mParamWraper = new ParamWraper() {

			@Override
			public void writeParam(OutputStream out) {
				try {
					JSONObject obj = new JSONObject();
					obj.put("jid", PGUtil.checkJid(jid));
					obj.put("notetype", notetype);
					obj.put("anon", anon);
					obj.put("headline", headline);
					obj.put("maxurl", maxurl);
					obj.put("notebrief", notebrief);
					obj.put("device", PGUtil.encodeUTF8(Build.MODEL));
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
				if (code != 0)
					handler.sendEmptyMessage(LOAD_MORE_WRONG);
			}

		};
		rw.fCallback = failture;
		HttpRequestUtil.setHttpsConnect(false);
		HttpRequestUtil.getInstance().sendRequest(rw);
	}
}
