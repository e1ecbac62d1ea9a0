/*
 * Builds every request string the client sends. Each public static method fills a new org.json
 * JSONObject with a "btype" business code, usually a "subtype", and its own fields. It then hands
 * the object to jcontentFormat, which serializes it, converts emoji through FourBytesCheck,
 * restores slashes and swaps double quotes for &quot;. The int and String constants supply the
 * codes and the JSON key names. The only shared state is the public mutable mynoteid, which the
 * attachment builders read. When an exception is caught, the stack trace is printed and the partly
 * filled object is still formatted and returned.
 */
package com.ali.painting.service.myservice;

import android.util.Log;

import com.ali.painting.model.Note;
import com.ali.painting.utils.FourBytesCheck;
import com.ali.painting.utils.PGUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members, so callers use it without an instance. Each method builds its own
 * JSONObject, so calls share nothing except mynoteid.
 */
public class JsonContentMgr {
	/**
	 * Action codes sent under "actiontype". Methods such as reqUpdateNote and reqHistoryNoteList
	 * take the code from the caller rather than choosing one.
	 */
	public static final int ACTION_TYPE_READ = 0;
	public static final int ACTION_TYPE_UPDATE = 1;
	public static final int ACTION_TYPE_VOTE = 2;
	public static final int ACTION_TYPE_REPLY = 3;

	/**
	 * Reconnect result codes, kept in a range apart from the business codes that start at 1001.
	 */
	public static final int BUSI_TYPE_RE_CONNECT_SUCCESS = 200;
	public static final int BUSI_TYPE_RE_CONNECT_FAIL = 201;

	/**
	 * Business type codes. Every request method puts exactly one of these under "btype", and the
	 * subtype constants below only have meaning next to the btype they are sent with.
	 */
	public static final int BUSI_TYPE_NEW_USER = 1001;
	public static final int BUSI_TYPE_CREATE_GAME = 1002;
	public static final int BUSI_TYPE_HOT_QLIST = 1003;
	public static final int BUSI_TYPE_HHCC = 1004;
	public static final int BUSI_TYPE_SYS_NOTIFY = 1005;
	public static final int BUSI_TYPE_UPDATE_NICK = 1006;
	public static final int BUSI_TYPE_ADD_FRIEND = 1007;
	public static final int BUSI_TYPE_NOTE = 1008;
	public static final int BUSI_TYPE_BACKGROUND = 1009;
	public static final int BUSI_TYPE_INVITATION = 1010;
	public static final int BUSI_TYPE_INFO = 1011;
	public static final int BUSI_TYPE_ORDER_PROPS = 1012;
	public static final int BUSI_TYPE_NEW_VERSION = 1013;
	public static final int BUSI_TYPE_REPORT = 1014;
	public static final int BUSI_TYPE_USER_BYKEY = 1015;
	public static final int BUSI_TYPE_FISH = 1016;
	public static final int BUSI_TYPE_FORUM = 1017;
	public static final int BUSI_TYPE_COLLECT = 1018;
	public static final int BUSI_TYPE_CHANGE_ACCOUNT = 1019;
	public static final int BUSI_TYPE_ADD_ATTENTION = 1020;
	public static final int BUSI_TYPE_PHONE_SHELL = 1021;
	public static final int BUSI_TYPE_MARKET = 1022;
	public static final int BUSI_TYPE_SEARCH = 1023;
	public static final int BUSI_TYPE_ONLINE = 1024;

	/**
	 * Note categories that callers pass as the note type argument, sent under "notetype" by
	 * reqWriteNote and reqWriteNoteWithPart.
	 */
	public static final int NOTE_TYPE_MOOD_ESSAYS = 1;
	public static final int NOTE_TYPE_SEEK_CONTACTS = 2;
	public static final int NOTE_TYPE_ARTISTIC_MASTERPIECE = 3;
	public static final int NOTE_TYPE_GRAFFITI_SOLITAIRE = 5;

	/**
	 * Equals 12, the literal that reqReply, reqNewLabel and reqCreateNeed compare each
	 * attachment's note type against. Changing this constant does not change those comparisons.
	 */
	public static final int UP_TYPE_NOTE = 12;

	/**
	 * Subtype numbers restart in each group, so one number means different things under different
	 * btypes. For example, 1 is both SUBTYPE_NOTIFY_FISH and SUBTYPE_ORDER_PHONE_INFO, and
	 * reqPhoneShellInfo sends the latter with BUSI_TYPE_PHONE_SHELL.
	 */
	public static final int SUBTYPE_NOTIFY_FISH = 1;
	/**
	 * Phone-shell subtypes 1 to 7, each sent with BUSI_TYPE_PHONE_SHELL by one of the phone-shell
	 * methods near the end of the class.
	 */
	public static final int SUBTYPE_ORDER_PHONE_INFO = 1;
	public static final int SUBTYPE_ORDER_PHONE_BRAND = 2;
	public static final int SUBTYPE_ORDER_PHONE_TYPE = 3;
	public static final int SUBTYPE_ORDER_PHONE_SHELL = 4;
	public static final int SUBTYPE_ORDER_QUERY_SHELL = 5;
	public static final int SUBTYPE_ORDER_TYPE_PIC = 6;
	public static final int SUBTYPE_ORDER_SERVICE = 7;

	/**
	 * Forum subtypes sent with BUSI_TYPE_FORUM. The reward methods use the literals 11 and 12,
	 * which have no constant here. SUBTYPE_DELETE_NOTE_REPLY is sent by reqDeleteNoteReply with
	 * BUSI_TYPE_NOTE instead.
	 */
	public static final int SUBTYPE_GET_PLATE_LIST = 1;
	public static final int SUBTYPE_GET_PLATE_INFO = 2;
	public static final int SUBTYPE_GET_LABEL_LIST = 3;
	public static final int SUBTYPE_GET_LABEL_INFO = 4;
	public static final int SUBTYPE_CREATE_LABEL = 5;
	public static final int SUBTYPE_REPLY_LABEL = 6;
	public static final int SUBTYPE_MANAGER_LABEL = 7;
	public static final int SUBTYPE_PERSONAL_LABEL = 8;
	public static final int SUBTYPE_TURNING_PAGE = 9;
	public static final int SUBTYPE_TURNING_LABEL = 10;
	public static final int SUBTYPE_REMOVE_LABEL = 14;
	public static final int SUBTYPE_DELETE_NOTE_REPLY = 15;

	/**
	 * Collection subtypes, used with BUSI_TYPE_COLLECT by reqCollectNote, reqCollectList and
	 * reqCollectDel.
	 */
	public static final int SUBTYPE_COLLECT_NOTE = 1;
	public static final int SUBTYPE_COLLECT_LIST = 2;
	public static final int SUBTYPE_COLLECT_DEL = 3;

	/**
	 * ADD, CANCEL and DYNAMIC go with BUSI_TYPE_ADD_ATTENTION. The two friend-request subtypes go
	 * with BUSI_TYPE_INVITATION in reqForAddFriend and reqConfirmAdd, not with
	 * BUSI_TYPE_ADD_FRIEND.
	 */
	public static final int SUBTYPE_ADD = 1;
	public static final int SUBTYPE_CANCEL = 2;
	public static final int SUBTYPE_DYNAMIC = 3;
	public static final int SUBTYPE_REQ_ADD_FRIEND = 4;
	public static final int SUBTYPE_REQ_ADD_CONFIRM = 5;

	/**
	 * Note subtypes for segmented posting (reqWriteNoteWithPart) and sending flowers
	 * (reqAddFlowers), both under BUSI_TYPE_NOTE.
	 */
	public static final int SUBTYPE_REQ_WRITE_NOTE_PART = 20;
	public static final int SUBTYPE_REQ_GIVE_FLOWERS = 21;

	/**
	 * Market subtypes under BUSI_TYPE_MARKET. reqCreateNeed and reqDelNeed hard-wire CREATE and
	 * DELSELF, while reqMarketNeed takes its subtype from the caller.
	 */
	public static final int SUBTYPE_MARKET_CREATE = 1;
	public static final int SUBTYPE_MARKET_ALL = 2;
	public static final int SUBTYPE_MARKET_SELF = 3;
	public static final int SUBTYPE_MARKET_DELSELF = 4;

	/**
	 * Under BUSI_TYPE_SEARCH, 3 runs a keyword search in reqSearchNote, while 1 and 2 below read
	 * and store a search mark.
	 */
	public static final int SUBTYPE_SEARCH = 3;

	public static final int SUBTYPE_GETMARK = 1;
	public static final int SUBTYPE_SETMARK = 2;

	/**
	 * Values a caller can pass to creatGame, which writes its gender argument under "gender"
	 * without any range check.
	 */
	public static final int GENDER_MALE = 1;
	public static final int GENDER_FEMALE = 2;

	/**
	 * Guess-game step codes sent under "hhcctype" with BUSI_TYPE_HHCC. reqWordsList sends GETWORDS
	 * and startGuess sends START.
	 */
	public static final int HHCC_TYPE_GETWORDS = 1;
	public static final int HHCC_TYPE_START = 2;
	public static final int HHCC_TYPE_SUBMIT = 3;
	public static final int HHCC_TYPE_RESULT = 4;
	public static final int HHCC_TYPE_ADDSCORE = 5;

	/**
	 * Fixed question id that askGuess writes under "qId" as a JSON number.
	 */
	public static final int HHCC_QID = 101;

	/**
	 * Note subtypes under BUSI_TYPE_NOTE, some of which share a value. UPDATE_NOTE and
	 * RECEIVE_REPLY are both 4, and REFRESH_POINTS and GET_INFO are both 5, so the same number
	 * goes on the wire whichever name a caller uses.
	 */
	public static final int SUBTYPE_REQ_LOADING = 1;
	public static final int SUBTYPE_REQ_WRITE_NOTE = 2;
	public static final int SUBTYPE_REQ_READ_NOTE = 3;
	public static final int SUBTYPE_REQ_UPDATE_NOTE = 4;
	public static final int SUBTYPE_REQ_RECEIVE_REPLY = 4;
	public static final int SUBTYPE_REQ_REFRESH_POINTS = 5;
	public static final int SUBTYPE_REQ_GET_INFO = 5;
	public static final int SUBTYPE_REQ_GET_REPLY = 6;
	public static final int SUBTYPE_REQ_GET_CONTENT = 7;
	public static final int SUBTYPE_REQ_ADD_FORUM_COMMENT = 8;

	public static final int SUBTYPE_REQ_HISTORY_NOTE_LIST = 10;
	public static final int SUBTYPE_REQ_GET_PERSONAL_NOTES = 11;

	/**
	 * More BUSI_TYPE_NOTE subtypes. GOOD_FACE and SEND_CRASH are both 13, and reqPushImage sends
	 * 13 with BUSI_TYPE_NOTE through the SEND_CRASH name.
	 */
	public static final int SUBTYPE_REQ_NOTE_NUMBER = 1;
	public static final int SUBTYPE_REQ_PUBLIC_ANNOUNCEMENT = 6;
	public static final int SUBTYPE_REQ_ADD_FRIEND_REQ = 7;
	public static final int SUBTYPE_REQ_ARTISTIC_MASTERPIECE_RANKING_LIST = 8;
	public static final int SUBTYPE_REQ_GRAFFITI_SOLITAIRE_RANKING_LIST = 9;
	public static final int SUBTYPE_REQ_GOOD_FACE = 13;
	public static final int SUBTYPE_SEND_DEL = 12;
	
	/**
	 * Sent with BUSI_TYPE_BACKGROUND by reqSendCrash and with BUSI_TYPE_NOTE by reqPushImage.
	 */
	public static final int SUBTYPE_SEND_CRASH = 13;
	
	
	/**
	 * Invitation subtypes 1 to 3 under BUSI_TYPE_INVITATION. The privilege pair below reuses 2 and
	 * 3, and reqPrivilege sends whatever type it is given under BUSI_TYPE_BACKGROUND.
	 */
	public static final int SUBTYPE_REQ_GET_INVITATION_CODE = 1;
	public static final int SUBTYPE_REQ_REGISTER_BY_INVITATION_CODE = 2;
	public static final int SUBTYPE_REQ_ADD_FRIEND_BY_INVITATION_CODE = 3;
	public static final int SUBTYPE_REQ_OPEN_PRIVILEGE = 2;// 打开后台权限
	public static final int SUBTYPE_REQ_CLOSE_PRIVILEGE = 3;// 关闭后台权限

	public static final int SUBTYPE_NO_UUID = 3;// 本地无uuid登录
	public static final int SUBTYPE_HAVE_UUID = 2;// 本地有uuid登录

	/**
	 * Prop codes are Strings, not ints, so reqOrderProps and reqPrivilege send them as JSON
	 * strings. SPCODE_PIANO goes out as the string "4", not the number 4.
	 */
	public static final String SPCODE_KEYBOARD = "1";
	public static final String SPCODE_PALETTE = "2";
	public static final String SPCODE_MAGIC_EXPRESSION = "3";
	public static final String SPCODE_PIANO = "4";
	public static final String SPCODE_HAMMER = "5";
	public static final String SPCODE_GOBANG = "6";
	public static final String SPCODE_GETCOLOR = "8";
	public static final String SPCODE_BLUR = "9";

	/**
	 * JSON key for an item's type; the type field further down holds the same text.
	 */
	public static final String TYPE_KEY = "type";

	public static final String COVERNOTEURL_KEY = "covernoteurl";
	public static final String COVERMINURL_KEY = "coverminurl";
	public static final String BOOKNAME_KEY = "bookname";
	public static final String AUTHOE_KEY = "author";
	public static final String COVERNOTEID_KEY = "covernoteid";
	public static final String BOOKID_KEY = "bookid";
	public static final String UPDATETIME_KEY = "updatetime";
	public static final String BOOKLIST_KEY = "booklist";
	public static final String BOOKVOTES_KEY = "bookvotes";
	public static final String BOOKSCORE_KEY = "bookscore";
	public static final String BOOKCOMNUM_KEY = "bookcomnum";
	public static final String BOOKSTATUS_KEY = "bookstatus";
	public static final String BOOKBRIEF_KEY = "bookbrief";

	public static final String PAGETEXT_KEY = "pagetext";
	public static final String PAGEMINURL_KEY = "pageminurl";
	public static final String PAGEURL_KEY = "pageurl";
	public static final String PAGEORDER_KEY = "pageorder";
	public static final String PAGEID_KEY = "pageid";
	public static final String PAGENOTEID_KEY = "pagenoteid";
	public static final String PAGECOMNUM_KEY = "pagecomnum";
	public static final String PAGELIST_KEY = "pagelist";

	/**
	 * Wire key names. Several methods reuse these names for parameters or locals (subtype, jid,
	 * nickname, ctext, noteid, type). Those methods write JsonContentMgr.subtype and similar to
	 * reach the key string instead of the local value.
	 */
	public static final String postid = "postid";
	public static final String jid = "jid";
	public static final String nickname = "nickname";
	public static final String classid = "classid";
	public static final String price = "price";
	public static final String forumid = "forumid";
	public static final String reqid = "reqid";
	public static final String reqid2 = "reqid2";
	public static final String subtype = "subtype";
	public static final String btype = "btype";
	public static final String headline = "headline";
	public static final String ctext = "ctext";
	public static final String attach = "attach";
	public static final String maxqid = "maxqid";
	public static final String actiontype = "actiontype";
	public static final String qtext = "qtext";
	/**
	 * Some fields differ from the key they hold: noteobject is "noteobj", addobject is "addobj"
	 * and add is "addfriend". Further down, notenumber is "notesum" and fromsys is
	 * "comefromsystem". Match server fields by the key text, not the field name.
	 */
	public static final String noteobject = "noteobj";
	public static final String wscore = "wscore";
	public static final String value = "value";
	public static final String noteid = "noteid";
	public static final String type = "type";
	public static final String name = "name";
	public static final String url = "url";
	public static final String addobject = "addobj";
	public static final String add = "addfriend";
	public static final String collectionid = "collectionid";
	public static final String stamp = "stamp";
	public static final String anonymous = "anonymous";
	public static final String hborders = "hborders";
	public static final String comtime = "comtime";
	public static final String createtime = "createtime";
	public static final String face = "face";
	/**
	 * maxQid repeats maxqid and ugender repeats gender, so either name writes the same key. mktid,
	 * qId and wId hold mixed-case keys, and JSON keys are case sensitive.
	 */
	public static final String maxQid = "maxqid";
	public static final String ugender = "gender";
	public static final String qId = "qId";
	public static final String wId = "wId";
	public static final String result = "result";
	public static final String mktid = "mktId";
	public static final String operate = "operate";
	public static final String wtext = "wtext";
	public static final String wmore1 = "wmore1";
	public static final String wmore2 = "wmore2";
	public static final String spcode = "spcode";
	public static final String qlist = "qlist";
	public static final String relist = "relist";
	public static final String wlist = "wlist";
	public static final String gender = "gender";
	public static final String id = "id";
	public static final String uuid = "uuid";
	public static final String langu = "langu";
	public static final String version = "version";
	public static final String passwd = "passwd";
	public static final String unit = "unit";
	public static final String amount = "amount";
	public static final String expiretime = "expiretime";
	public static final String keyword = "keyword";
	public static final String hhcctype = "hhcctype";
	public static final String about = "about";
	public static final String sign = "sign";
	public static final String onoff = "onoff";
	public static final String praise = "praise";

	public static final String grade = "grade";
	public static final String notecontent = "notecontent";
	public static final String notetitle = "notetitle";
	public static final String follow = "follow";
	public static final String isfriend = "isfriend";
	public static final String anon = "anon";
	public static final String points = "points";
	public static final String notetype = "notetype";
	public static final String notenumber = "notesum";
	public static final String comnum = "comnum";
	public static final String notesize = "notesize";
	public static final String stage = "stage";
	public static final String num = "num";
	public static final String mynum = "mynum";
	public static final String vsnum = "vsnum";

	public static final String age = "age";
	public static final String zone = "zone";
	public static final String credit = "credit";
	public static final String exp = "exp";

	public static final String status = "status";

	public static final String top10 = "top10";
	public static final String invcode = "invcode";
	public static final String remark = "remark";
	public static final String midurl = "midurl";
	public static final String vercode = "vercode";
	public static final String adurl = "adurl";
	public static final String newfea = "newfea";
	public static final String newlogo = "newlogo";
	public static final String honour = "honour";
	public static final String device = "device";
	public static final String admin = "admin";
	public static final String posts = "posts";
	public static final String votes = "votes";
	public static final String replys = "replys";
	public static final String pv = "pv";
	public static final String phone = "phone";
	public static final String phoneurl = "phoneurl";
	public static final String vsjid = "vsjid";

	public static final String resultcode = "resultcode";
	public static final String fromsys = "comefromsystem";

	/**
	 * Public and mutable. reqReply, reqNewLabel and reqCreateNeed send its current value as the
	 * "value" of every type-12 attachment in place of the note's own id. Any assignment elsewhere
	 * therefore changes what later requests carry; unchanged, they send 89522.
	 */
	public static int mynoteid = 89522;

	/**
	 * Registration request under BUSI_TYPE_NEW_USER. With org.json, putting a null String removes
	 * the key, so a null uuid or password gives a request where that field is simply absent.
	 */
	public static String creatUserReq(String puuid, String deviceType,
			String versionName, String language, String password) {
		JSONObject jcontent = new JSONObject();
		try {
			jcontent.put(btype, BUSI_TYPE_NEW_USER);
			jcontent.put(uuid, puuid);
			jcontent.put(device, deviceType);
			jcontent.put(JsonContentMgr.version, versionName);
			jcontent.put(langu, language);
			jcontent.put(passwd, password);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jcontentFormat(jcontent);
	}

	/**
	 * Starts a game with only btype and the caller's gender.
	 */
	public static String creatGame(int gender) {
		JSONObject jcontent = new JSONObject();
		try {
			jcontent.put(btype, BUSI_TYPE_CREATE_GAME);
			jcontent.put(ugender, gender);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jcontentFormat(jcontent);
	}

	/**
	 * Game invitation with the fixed qId 101 and a fixed Chinese invitation text; nothing else is
	 * taken from the caller.
	 */
	public static String askGuess() {
		JSONObject jcontent = new JSONObject();
		try {
			jcontent.put(btype, BUSI_TYPE_HOT_QLIST);
			jcontent.put(qId, HHCC_QID);
			jcontent.put(qtext, "邀请你玩你画我猜！");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jcontentFormat(jcontent);
	}

	public static String startGuess(String wdtext, String wdmore1, String wdmore2) {
		JSONObject jcontent = new JSONObject();
		try {
			jcontent.put(btype, BUSI_TYPE_HHCC);
			jcontent.put(hhcctype, HHCC_TYPE_START);
			jcontent.put(wtext, wdtext);
			jcontent.put(wmore1, wdmore1);
			jcontent.put(wmore2, wdmore2);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jcontentFormat(jcontent);
	}

	/**
	 * Uses the same btype as askGuess, but qId arrives as a String and is sent quoted
	 * ("qId":"101"), where askGuess sends the number 101.
	 */
	public static String setText(String id, String text) {
		JSONObject jcontent = new JSONObject();
		try {
			jcontent.put(btype, BUSI_TYPE_HOT_QLIST);
			jcontent.put(qId, id);
			// The text is converted here, and jcontentFormat converts the whole serialized object
			// again, so this value passes through emoji2hbsign twice.
			jcontent.put(qtext, FourBytesCheck.emoji2hbsign(text));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jcontentFormat(jcontent);
	}

	/**
	 * Asks for the word list; only btype and hhcctype are sent.
	 */
	public static String reqWordsList() {
		JSONObject jcontent = new JSONObject();
		try {
			jcontent.put(btype, BUSI_TYPE_HHCC);
			jcontent.put(hhcctype, HHCC_TYPE_GETWORDS);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jcontentFormat(jcontent);
	}

	/**
	 * Shares btype 1003 with askGuess and setText, but sends only "maxqid" holding the caller's
	 * qid.
	 */
	public static String reqHotQueList(int qid) {
		JSONObject jcontent = new JSONObject();
		try {
			jcontent.put(btype, BUSI_TYPE_HOT_QLIST);
			jcontent.put(maxqid, qid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jcontentFormat(jcontent);
	}

	/**
	 * 获取历史笔记列表
	 * 
	 * @param subtype
	 * @param actiontype
	 * @param noteid
	 *            笔记id
	 * @return
	 */
	public static String reqHistoryNoteList(int subtype, int actiontype,
			int noteid) {
		// The parameters named subtype, actiontype and noteid hide the key fields, so the keys are
		// reached through JsonContentMgr. Writing plain subtype as the key would pass the int and
		// not compile.
		JSONObject jcontent = new JSONObject();
		try {
			jcontent.put(btype, BUSI_TYPE_NOTE);
			jcontent.put(JsonContentMgr.subtype, subtype);
			jcontent.put(JsonContentMgr.actiontype, actiontype);
			jcontent.put(JsonContentMgr.noteid, noteid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jcontentFormat(jcontent);
	}

	/**
	 * Feedback text goes under "ctext" with BUSI_TYPE_SYS_NOTIFY; a null question leaves the key
	 * out.
	 */
	public static String reqFeedback(String question) {
		JSONObject jcontent = new JSONObject();
		try {
			jcontent.put(btype, BUSI_TYPE_SYS_NOTIFY);
			jcontent.put(ctext, question);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jcontentFormat(jcontent);

	}

	/**
	 * Every request string leaves through here. The serialized JSON goes through
	 * FourBytesCheck.emoji2hbsign, then "\/" is turned back into "/", then every double quote
	 * becomes &quot;. For example {"btype":1005} comes out as {&quot;btype&quot;:1005}, and a
	 * quote inside a value, serialized as \", ends up as \&quot;. The result is no longer
	 * parseable as JSON until the quote step is reversed.
	 */
	private static String jcontentFormat(JSONObject jc) {
		// Android's org.json writes "/" as "\/" in toString, which the next step undoes, so URLs
		// such as those put by reqWriteNote leave with plain slashes. The method only reads the
		// object, so calling it twice gives the same text.
		String ctext2 = FourBytesCheck.emoji2hbsign(jc.toString());
		return ctext2.replace("\\/", "/").replace("\"", "&quot;");
	}

	/**
	 * Subtypes 3 and 4 carry a number, so ctext is converted with StringToInt. For example,
	 * reqUpdate("25", 3) sends "ctext":25, reqUpdate("abc", 4) sends "ctext":0, and
	 * reqUpdate("abc", 1) sends "ctext":"abc". The type argument is also sent as the subtype.
	 */
	public static String reqUpdate(String messValue, int type) {
		JSONObject jcontent = new JSONObject();
		try {
			jcontent.put(btype, BUSI_TYPE_UPDATE_NICK);
			if (type == 4 || type == 3) {

				jcontent.put(ctext, StringToInt(messValue));
			} else {
				jcontent.put(ctext, messValue);
			}
			jcontent.put(subtype, type);
		} catch (JSONException e) {

			e.printStackTrace();
		}
		// Formats once for the log and again for the return; both strings are identical because
		// formatting does not change the object.
		if (PGUtil.DEBUG) {
			Log.d("yj", "reqUpdateUserMessage reqUpdate jcontent=="
					+ jcontentFormat(jcontent));
		}
		return jcontentFormat(jcontent);
	}

	/**
	 * Returns 0 for anything Integer.parseInt rejects, such as null, "", "12a" or "3000000000",
	 * which is beyond int range. A caller cannot tell a real 0 from a failed parse.
	 */
	private static int StringToInt(String s) {
		int result = 0;
		try {
			result = Integer.parseInt(s);
		} catch (Exception e) {
			Log.d("JsonContentMgr", "StringToInt Exception");
		}
		return result;
	}

	/**
	 * Friend request identified by the two users' numbers, both sent as strings under "mynum" and
	 * "vsnum".
	 */
	public static String reqAddFriend(String myNum, String vsNum) {
		JSONObject jcontent = new JSONObject();
		try {
			jcontent.put(btype, BUSI_TYPE_ADD_FRIEND);
			jcontent.put(mynum, myNum);
			jcontent.put(vsnum, vsNum);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jcontentFormat(jcontent);
	}

	/**
	 * Sends only btype and subtype 1, with no other fields.
	 */
	public static String reqNoteNumber() {
		JSONObject jcontent = new JSONObject();
		try {
			jcontent.put(btype, BUSI_TYPE_NOTE);
			jcontent.put(subtype, SUBTYPE_REQ_NOTE_NUMBER);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jcontentFormat(jcontent);
	}

	/**
	 * 发表文章
	 * 
	 * @param noteType
	 *            笔记类型
	 * @param Annon
	 *            是否匿名
	 * @param pointValues
	 *            积分
	 * @param noteTitle
	 *            文章标题
	 * @param mUrl
	 *            上传服务器后的图片地址
	 * @param noteObject
	 *            本地当前笔记的存对象字段
	 * @return
	 */
	public static String reqWriteNote(int noteType, int Annon,
			int pointValues, String noteTitle, String mUrl, String noteObject) {
		JSONObject jcontent = new JSONObject();
		try {
			jcontent.put(btype, BUSI_TYPE_NOTE);
			jcontent.put(subtype, SUBTYPE_REQ_WRITE_NOTE);
			jcontent.put(notetype, noteType);
			jcontent.put(JsonContentMgr.noteobject, noteObject);

			// The url key is added only when PGUtil.isStringNull(mUrl) is false, so otherwise the
			// request carries no url key at all.
			if (!PGUtil.isStringNull(mUrl)) {
				jcontent.put(JsonContentMgr.url, mUrl);
			}
			jcontent.put(JsonContentMgr.anon, Annon);

			jcontent.put(headline, noteTitle);
			jcontent.put(JsonContentMgr.points, pointValues);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jcontentFormat(jcontent);
	}

	/**
	 * 分段发表文章
	 * 
	 * @param mUuid
	 *            uuid
	 * @param mNum
	 *            操作类型
	 * @param mComnum
	 *            缓存编号
	 * @param mNotetype
	 *            笔记类型
	 * @param mHeadline
	 *            文章标题
	 * @param mUrl
	 *            上传服务器后的图片地址
	 * @param mAnno
	 *            是否匿名
	 * @param mPoints
	 *            积分
	 * @param mNoteobj
	 *            本地当前笔记的存对象字段
	 * @return
	 */
	public static String reqWriteNoteWithPart(String mUuid, int mNum,
			int mComnum, int mNotetype, String mHeadline, String mUrl,
			int mAnno, int mPoints, String mNoteobj) {
		JSONObject jcontent = new JSONObject();
		try {
			// Unlike reqWriteNote, this uses subtype 20 and adds uuid, num and comnum; the
			// remaining note fields are the same.
			jcontent.put(btype, BUSI_TYPE_NOTE);
			jcontent.put(JsonContentMgr.subtype, SUBTYPE_REQ_WRITE_NOTE_PART);
			jcontent.put(JsonContentMgr.uuid, mUuid);
			jcontent.put(JsonContentMgr.num, mNum);
			jcontent.put(JsonContentMgr.comnum, mComnum);
			jcontent.put(JsonContentMgr.notetype, mNotetype);
			jcontent.put(JsonContentMgr.headline, mHeadline);
			if (!PGUtil.isStringNull(mUrl)) {
				jcontent.put(JsonContentMgr.url, mUrl);
			}
			jcontent.put(JsonContentMgr.anon, mAnno);
			jcontent.put(JsonContentMgr.points, mPoints);
			jcontent.put(JsonContentMgr.noteobject, mNoteobj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jcontentFormat(jcontent);
	}

	/**
	 * Sends subtype 3 with no note id or other field.
	 */
	public static String reqReadNote() {
		JSONObject jcontent = new JSONObject();
		try {
			jcontent.put(btype, BUSI_TYPE_NOTE);
			jcontent.put(subtype, SUBTYPE_REQ_READ_NOTE);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jcontentFormat(jcontent);
	}

	/**
	 * Subtype 4. The jid parameter is written under "vsjid", not "jid", and addObject goes under
	 * "addobj". The jid parameter hides the jid field, so the key constants are written qualified.
	 */
	public static String reqUpdateNote(int noteId, int actionType,
			String addObject, String jid, String nick) {
		JSONObject jcontent = new JSONObject();
		try {
			jcontent.put(btype, BUSI_TYPE_NOTE);
			jcontent.put(subtype, SUBTYPE_REQ_UPDATE_NOTE);
			jcontent.put(JsonContentMgr.noteid, noteId);
			jcontent.put(JsonContentMgr.actiontype, actionType);
			jcontent.put(JsonContentMgr.addobject, addObject);
			jcontent.put(JsonContentMgr.vsjid, jid);
			jcontent.put(JsonContentMgr.nickname, nick);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jcontentFormat(jcontent);
	}

	/**
	 * Presence request carrying only btype 1024.
	 */
	public static String reqOnline() {
		JSONObject jcontent = new JSONObject();
		try {
			jcontent.put(btype, BUSI_TYPE_ONLINE);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jcontentFormat(jcontent);
	}

	/**
	 * Invitation subtype 1 with no other fields.
	 */
	public static String reqGetInvitationCode() {
		JSONObject jcontent = new JSONObject();
		try {
			jcontent.put(JsonContentMgr.btype, BUSI_TYPE_INVITATION);
			jcontent.put(subtype, SUBTYPE_REQ_GET_INVITATION_CODE);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jcontentFormat(jcontent);
	}

	/**
	 * invcode is an int here and goes out as a JSON number; remark is free text.
	 */
	public static String reqRegisterByInvitationCode(int invitationCode,
			String remarkString) {
		JSONObject jcontent = new JSONObject();
		try {
			jcontent.put(JsonContentMgr.btype, BUSI_TYPE_INVITATION);
			jcontent.put(subtype, SUBTYPE_REQ_REGISTER_BY_INVITATION_CODE);
			jcontent.put(JsonContentMgr.invcode, invitationCode);
			jcontent.put(JsonContentMgr.remark, remarkString);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jcontentFormat(jcontent);
	}

	/**
	 * Same fields as reqRegisterByInvitationCode; only the subtype differs, 3 instead of 2.
	 */
	public static String reqAddFriendByInvitationCode(int invitationCode,
			String remarkString) {
		JSONObject jcontent = new JSONObject();
		try {
			jcontent.put(JsonContentMgr.btype, BUSI_TYPE_INVITATION);
			jcontent.put(subtype, SUBTYPE_REQ_ADD_FRIEND_BY_INVITATION_CODE);
			jcontent.put(JsonContentMgr.invcode, invitationCode);
			jcontent.put(JsonContentMgr.remark, remarkString);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jcontentFormat(jcontent);
	}

	/**
	 * The local jid hides the jid field, hence JsonContentMgr.jid as the key. The id passes
	 * through PGUtil.checkJid before it is sent.
	 */
	public static String reqGetInfo(String id) {
		JSONObject jcontent = new JSONObject();
		try {
			String jid = PGUtil.checkJid(id);
			jcontent.put(btype, BUSI_TYPE_INFO);
			jcontent.put(JsonContentMgr.jid, jid);
			if (PGUtil.DEBUG) {
				Log.d("yangjie", "reqGetInfo jid==" + jid + "/" + "HuaLiao");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jcontentFormat(jcontent);
	}

	/**
	 * sp is expected to be one of the SPCODE_ strings, for example SPCODE_HAMMER "5", and is sent
	 * as a string.
	 */
	public static String reqOrderProps(String sp) {
		JSONObject jcontent = new JSONObject();
		try {
			jcontent.put(JsonContentMgr.btype, BUSI_TYPE_ORDER_PROPS);
			jcontent.put(spcode, sp);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jcontentFormat(jcontent);
	}

	/**
	 * The type argument goes out as the subtype; SUBTYPE_REQ_OPEN_PRIVILEGE (2) and
	 * SUBTYPE_REQ_CLOSE_PRIVILEGE (3) are defined alongside, and sp names the prop.
	 */
	public static String reqPrivilege(int type, String sp) {
		JSONObject jcontent = new JSONObject();
		try {
			jcontent.put(JsonContentMgr.btype, BUSI_TYPE_BACKGROUND);
			jcontent.put(subtype, type);
			jcontent.put(spcode, sp);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jcontentFormat(jcontent);
	}
	
	/**
	 * Shares BUSI_TYPE_BACKGROUND with reqPrivilege and sends subtype 13 with the error text as
	 * ctext. The info log runs on every call, whatever the value of PGUtil.DEBUG.
	 */
	public static String reqSendCrash(String error){
		JSONObject jcontent = new JSONObject();
		try {
			Log.i("JsonContentMgr", "--------------->error:"+error);
			jcontent.put(JsonContentMgr.btype, BUSI_TYPE_BACKGROUND);
			jcontent.put(JsonContentMgr.subtype, SUBTYPE_SEND_CRASH);
			jcontent.put(ctext, error);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jcontentFormat(jcontent);
	}

	/**
	 * Subtype 7 requests a note's content by id. reqNoteInfo below has the same shape with subtype
	 * 5.
	 */
	public static String reqNoteContent(int noteId) {
		JSONObject jcontent = new JSONObject();
		try {
			jcontent.put(JsonContentMgr.btype, BUSI_TYPE_NOTE);
			jcontent.put(subtype, SUBTYPE_REQ_GET_CONTENT);
			jcontent.put(noteid, noteId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jcontentFormat(jcontent);
	}

	public static String reqNoteInfo(int noteId) {
		JSONObject jcontent = new JSONObject();
		try {
			jcontent.put(JsonContentMgr.btype, BUSI_TYPE_NOTE);
			jcontent.put(subtype, SUBTYPE_REQ_GET_INFO);
			jcontent.put(noteid, noteId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jcontentFormat(jcontent);
	}

	/**
	 * Subtype 6. number goes under "num", and time is a long written as a JSON number without
	 * narrowing to int.
	 */
	public static String reqNoteReply(int noteId, int number, long time) {
		JSONObject jcontent = new JSONObject();
		try {
			jcontent.put(JsonContentMgr.btype, BUSI_TYPE_NOTE);
			jcontent.put(subtype, SUBTYPE_REQ_GET_REPLY);
			jcontent.put(noteid, noteId);
			jcontent.put(num, number);
			jcontent.put(comtime, time);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jcontentFormat(jcontent);
	}

	/**
	 * 获取笔记排行榜
	 * @param subType
	 * @param value
	 * @return
	 */
	public static String reqNoteRankList(int subType, int value) {
		// The caller supplies the subtype; the ranking subtypes defined here are 8 and 9. value
		// goes under "stage".
		JSONObject jcontent = new JSONObject();
		try {
			jcontent.put(JsonContentMgr.btype, BUSI_TYPE_NOTE);
			jcontent.put(subtype, subType);
			jcontent.put(stage, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jcontentFormat(jcontent);
	}

	/**
	 * Always sends type 1 next to the caller's version code.
	 */
	public static String reqNewVersion(int versionCode) {
		JSONObject jcontent = new JSONObject();
		try {
			jcontent.put(JsonContentMgr.btype, BUSI_TYPE_NEW_VERSION);
			jcontent.put(vercode, versionCode);
			jcontent.put(type, 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jcontentFormat(jcontent);
	}

	/**
	 * Unlike reqGetInfo, this sends myjid as given, without PGUtil.checkJid.
	 */
	public static String reqSearchUser(String myjid, String keyValue) {
		JSONObject jcontent = new JSONObject();
		try {
			jcontent.put(JsonContentMgr.btype, BUSI_TYPE_USER_BYKEY);
			jcontent.put(keyword, keyValue);
			jcontent.put(jid, myjid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jcontentFormat(jcontent);
	}

	/**
	 * Friend requests go out under BUSI_TYPE_INVITATION with subtype 4, not under
	 * BUSI_TYPE_ADD_FRIEND. The target jid is normalized by PGUtil.checkJid and written as
	 * "vsjid".
	 */
	public static String reqForAddFriend(String newjid, String nicknames,
			String remarks) {
		JSONObject jcontent = new JSONObject();
		try {
			String jjid = PGUtil.checkJid(newjid);
			jcontent.put(JsonContentMgr.btype, BUSI_TYPE_INVITATION);
			jcontent.put(subtype, SUBTYPE_REQ_ADD_FRIEND);
			jcontent.put(vsjid, jjid);
			jcontent.put(JsonContentMgr.nickname, nicknames);
			jcontent.put(remark, remarks);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jcontentFormat(jcontent);
	}

	/**
	 * Answers a friend request with the same target fields as reqForAddFriend, subtype 5, and the
	 * caller's code under "resultcode".
	 */
	public static String reqConfirmAdd(String newjid, String nicknames,
			int resultcodes) {
		JSONObject jcontent = new JSONObject();
		try {
			String jjid = PGUtil.checkJid(newjid);
			jcontent.put(JsonContentMgr.btype, BUSI_TYPE_INVITATION);
			jcontent.put(subtype, SUBTYPE_REQ_ADD_CONFIRM);
			jcontent.put(vsjid, jjid);
			jcontent.put(JsonContentMgr.nickname, nicknames);
			jcontent.put(JsonContentMgr.resultcode, resultcodes);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jcontentFormat(jcontent);
	}

	/**
	 * The report type goes under "actiontype" rather than "subtype", and the target jid is
	 * normalized first.
	 */
	public static String reqReport(int type, String newjid, int noteids,
			String remarks) {
		JSONObject jcontent = new JSONObject();
		try {
			String jjid = PGUtil.checkJid(newjid);
			jcontent.put(JsonContentMgr.btype, BUSI_TYPE_REPORT);
			jcontent.put(actiontype, type);
			jcontent.put(JsonContentMgr.vsjid, jjid);
			jcontent.put(JsonContentMgr.noteid, noteids);
			jcontent.put(JsonContentMgr.remark, remarks);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jcontentFormat(jcontent);
	}

	/**
	 * Subtype 11 with the normalized jid; noteids is a single int written under "noteid".
	 */
	public static String reqPersonalNotes(String njid, int noteids) {
		JSONObject jcontent = new JSONObject();
		try {
			String jjid = PGUtil.checkJid(njid);
			jcontent.put(JsonContentMgr.btype, BUSI_TYPE_NOTE);
			jcontent.put(subtype, SUBTYPE_REQ_GET_PERSONAL_NOTES);
			jcontent.put(JsonContentMgr.jid, jjid);
			jcontent.put(JsonContentMgr.noteid, noteids);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jcontentFormat(jcontent);
	}

	/**
	 * Same account fields as creatUserReq, but under BUSI_TYPE_FISH with a caller-chosen
	 * actiontype. No parameter hides version, so the unqualified name works here.
	 */
	public static String reqRestoreAccount(int mactiontype, String muuid,
			String mdevice, String mlangu, String mpasswd, String mversion) {
		JSONObject jcontent = new JSONObject();
		try {
			jcontent.put(JsonContentMgr.btype, BUSI_TYPE_FISH);
			jcontent.put(actiontype, mactiontype);
			jcontent.put(uuid, muuid);
			jcontent.put(device, mdevice);
			jcontent.put(langu, mlangu);
			jcontent.put(passwd, mpasswd);
			jcontent.put(version, mversion);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jcontentFormat(jcontent);
	}

	/**
	 * 获取帖子列表
	 * @param mReqid 版块ID
	 * @param mReqid2 帖子的ID
	 * @param mComtime 时间戳
	 * @return
	 */
	public static String reqLabel(int mReqid, int mReqid2, long mComtime) {
		JSONObject jcontent = new JSONObject();
		try {
			jcontent.put(btype, BUSI_TYPE_FORUM);
			jcontent.put(subtype, SUBTYPE_GET_LABEL_LIST);
			jcontent.put(JsonContentMgr.reqid, mReqid);
			jcontent.put(JsonContentMgr.reqid2, mReqid2);
			jcontent.put(comtime, mComtime);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jcontentFormat(jcontent);
	}
	/**
	 * 获取帖子信息
	 * @param mReqid 此项为请求帖子的版块ID
	 * @param mMaxqid 此项为请求帖子的起始ID
	 * @return
	 */
	public static String reqLabelContent(int mReqid, int mMaxqid) {
		JSONObject jcontent = new JSONObject();
		try {
			jcontent.put(btype, BUSI_TYPE_FORUM);
			jcontent.put(subtype, SUBTYPE_GET_LABEL_INFO);
			jcontent.put(JsonContentMgr.reqid, mReqid);
			jcontent.put(JsonContentMgr.maxqid, mMaxqid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jcontentFormat(jcontent);
	}
	
	/**
	 * 回复帖子的方法
	 * @param mReqid 此项为回复帖子所在的版块ｉｄ
	 * @param mReqid2 此项为帖子的ｉｄ
	 * @param mCtext 回复帖子的公用信息
	 * @param mJid 
	 * @param mNickName 
	 * @param mHeadline 回复帖子的标题
	 * @param list 回复帖子的附件
	 * @return
	 */
	public static String reqReply(int mReqid, int mReqid2, String mCtext,
			String mJid, String mNickName, String mHeadline ,List<Note> list) {
		JSONObject jcontent = new JSONObject();
		JSONArray array = null;
		try {
			jcontent.put(btype, BUSI_TYPE_FORUM);
			jcontent.put(subtype, SUBTYPE_REPLY_LABEL);
			jcontent.put(JsonContentMgr.reqid, mReqid);
			jcontent.put(JsonContentMgr.ctext, mCtext);
			jcontent.put(JsonContentMgr.reqid2, mReqid2);
			jcontent.put(jid, mJid);
			jcontent.put(nickname, mNickName);
			jcontent.put(headline, mHeadline);
			// The array is always created, so a null or empty list still sends "attach":[] rather
			// than leaving the key out.
			array = new JSONArray();
			if (list != null && !list.isEmpty()) {
				for (int i = 0; i < list.size(); i++) {
					JSONObject obj = new JSONObject();
					obj.put(type, list.get(i).getNoteType());

					// A type-12 note sends mynoteid as its value and its path as url; every other
					// type sends its own id and an empty url. With mynoteid unchanged, a type-12
					// note with path p gives {"type":12,"value":89522,"url":"p",...}, and a type-3
					// note with id 57 gives {"type":3,"value":57,"url":"",...}.
					if(list.get(i).getNoteType()==12){

						obj.put(value, mynoteid);
						obj.put(url, list.get(i).getNotePath());


					}else {
						obj.put(value, list.get(i).getNoteId());
						obj.put(url,"");
					}
					
					obj.put(name, list.get(i).getNoteTitle());
					array.put(obj);
				}

			}
			
			jcontent.put(attach, array);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jcontentFormat(jcontent);

	}

	/**
	 * 收藏笔记
	 * @param mNoteid
	 * @return
	 */

	public static String reqCollectNote(int mNoteid) {

		JSONObject jcontent = new JSONObject();
		try {
			jcontent.put(btype, BUSI_TYPE_COLLECT);
			jcontent.put(subtype, SUBTYPE_COLLECT_NOTE);
			jcontent.put(noteid, mNoteid);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jcontentFormat(jcontent);
	}

	/**
	 * 获取我的全部收藏笔记
	 * @return
	 */

	public static String reqCollectList(int mId) {

		// mId is written under the plain "id" key with collection subtype 2.
		JSONObject jcontent = new JSONObject();
		try {
			jcontent.put(btype, BUSI_TYPE_COLLECT);
			jcontent.put(subtype, SUBTYPE_COLLECT_LIST);
			jcontent.put(id, mId);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jcontentFormat(jcontent);
	}

	/**
	 * 删除收藏笔记.
	 * @param list
	 * @return
	 */
	public static String reqCollectDel(List<String> list) {

		JSONObject jcontent = new JSONObject();

		try {
			jcontent.put(btype, BUSI_TYPE_COLLECT);
			jcontent.put(subtype, SUBTYPE_COLLECT_DEL);

			JSONArray array = new JSONArray();
			if (list != null && !list.isEmpty()) {
				for (int i = 0; i < list.size(); i++) {
					JSONObject obj = new JSONObject();
					try {
						// Each string is parsed on its own. A non-numeric or null entry throws
						// NumberFormatException, which is printed and skipped, so ["12","x","7"]
						// yields relist [{"id":12},{"id":7}].
						obj.put(id, Integer.parseInt(list.get(i)));
						array.put(obj);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
			}
			// relist is always sent, and is empty when the list is null or empty or every entry
			// fails to parse.
			jcontent.put(relist, array);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jcontentFormat(jcontent);
	}

	/**
	 * 删除发送的笔记.
	 * @param list
	 * @return
	 */
	public static String reqSendDel(List<String> list) {

		JSONObject jcontent = new JSONObject();

		try {
			jcontent.put(btype, BUSI_TYPE_NOTE);
			jcontent.put(subtype, SUBTYPE_SEND_DEL);

			JSONArray array = new JSONArray();
			if (list != null && !list.isEmpty()) {
				for (int i = 0; i < list.size(); i++) {
					JSONObject obj = new JSONObject();
					try {
						// Parses like reqCollectDel, but each entry uses the "noteid" key and the
						// request goes out as BUSI_TYPE_NOTE subtype 12.
						obj.put(noteid, Integer.parseInt(list.get(i)));
						array.put(obj);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
			}
			jcontent.put(relist, array);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jcontentFormat(jcontent);
	}

	/**
	 * 获取版块列表
	 * @return
	 */

	public static String reqSectionList(String id) {

		JSONObject jcontent = new JSONObject();
		try {
			jcontent.put(btype, BUSI_TYPE_FORUM);
			jcontent.put(subtype, SUBTYPE_GET_PLATE_LIST);
			// id is a String here, so reqid goes out quoted ("reqid":"5"), while reqLabel and
			// reqTurnPage send reqid as a number.
			jcontent.put(JsonContentMgr.reqid, id);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jcontentFormat(jcontent);
	}

	/**
	 * 获取版块信息
	 * @return
	 */
	public static String reqSectionInfo(String mReqid) {

		JSONObject jcontent = new JSONObject();
		try {
			jcontent.put(btype, BUSI_TYPE_FORUM);
			// Same String-typed reqid as reqSectionList, with subtype 2.
			jcontent.put(subtype, SUBTYPE_GET_PLATE_INFO);
			jcontent.put(JsonContentMgr.reqid, mReqid);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jcontentFormat(jcontent);
	}

	/**
	 * 发表帖子
	 * @param mHeadline 标题
	 * @param cText
	 * @param forumId
	 * @param classId
	 * @param list
	 * @return
	 */

	public static String reqNewLabel(String mHeadline, String cText,
			int forumId, int classId, List<Note> list) {

		JSONObject jcontent = new JSONObject();
		JSONArray array = null;

		try {
			jcontent.put(btype, BUSI_TYPE_FORUM);
			jcontent.put(subtype, SUBTYPE_CREATE_LABEL);
			jcontent.put(headline, mHeadline);
			jcontent.put(ctext, cText);
			jcontent.put(forumid, forumId);
			jcontent.put(classid, classId);
			array = new JSONArray();
			if (list != null && !list.isEmpty()) {
				for (int i = 0; i < list.size(); i++) {
					JSONObject obj = new JSONObject();
					obj.put(type, list.get(i).getNoteType());
					// Unlike reqReply, both branches send the note path as url; only the value
					// differs. A type-12 note sends mynoteid (89522 unless reassigned), and any
					// other type sends its own note id.
					if(list.get(i).getNoteType()==12){

						obj.put(value, mynoteid);
						obj.put(url, list.get(i).getNotePath());

					}else {
						obj.put(value, list.get(i).getNoteId());
						obj.put(url,list.get(i).getNotePath());
					}
					obj.put(name, list.get(i).getNoteTitle());
					array.put(obj);
				}
			}
			jcontent.put(attach, array);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Formatting again for the log leaves the object unchanged, so the logged and returned
		// strings match.
		if (PGUtil.DEBUG) {
			Log.i("JsonContentMgr",
					"--jcontentFormat(jcontent):" + jcontentFormat(jcontent));
		}
		return jcontentFormat(jcontent);

	}

	/**
	 * 管理员操作
	 * @param mSubtype 子类型
	 * @param mReqid 帖子ID
	 * @param mOperate 操作类型
	 * @param mActiontype
	 * @return
	 */
	public static String reqManagerOperate(int mSubtype, int mReqid,
			int mOperate, String mActiontype) {

		JSONObject jcontent = new JSONObject();

		try {
			jcontent.put(btype, BUSI_TYPE_FORUM);
			// mActiontype is a String, so actiontype goes out quoted here, while other methods
			// send it as a number.
			jcontent.put(subtype, mSubtype);
			jcontent.put(JsonContentMgr.reqid, mReqid);
			jcontent.put(operate, mOperate);
			jcontent.put(actiontype, mActiontype);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jcontentFormat(jcontent);
	}

	public static String reqTurnPage(int msubType, int mReqid, int mNum) {

		JSONObject jcontent = new JSONObject();

		try {
			jcontent.put(btype, BUSI_TYPE_FORUM);
			// The caller supplies the subtype; the paging subtypes defined for the forum are 9 and
			// 10.
			jcontent.put(subtype, msubType);
			jcontent.put(JsonContentMgr.reqid, mReqid);
			jcontent.put(JsonContentMgr.num, mNum);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jcontentFormat(jcontent);
	}

	/**
	 * 送出积分历史记录
	 * @param forumId
	 * @param mComtime 时间戳
	 * @return
	 */
	public static String reqRewardHistroy(int forumId, long mComtime) {

		JSONObject jcontent = new JSONObject();

		try {

			jcontent.put(btype, BUSI_TYPE_FORUM);
			// Subtype 11 is written as a literal; no named constant in this class holds it.
			jcontent.put(subtype, 11);
			jcontent.put(JsonContentMgr.forumid, forumId);
			jcontent.put(comtime, mComtime);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jcontentFormat(jcontent);
	}

	/**
	 * 打赏积分
	 * @param mCredit
	 * @param forumId
	 * @param mJid
	 * @param mRemark
	 * @return
	 */
	public static String reqRewardCounts(int mCredit, int forumId,
			String mJid, String mRemark) {

		JSONObject jcontent = new JSONObject();

		try {
			jcontent.put(btype, BUSI_TYPE_FORUM);
			// Subtype 12 is a literal. mCredit goes under "credit" for the user mJid, together
			// with forumid and a remark.
			jcontent.put(subtype, 12);
			jcontent.put(credit, mCredit);
			jcontent.put(JsonContentMgr.forumid, forumId);
			jcontent.put(jid, mJid);
			jcontent.put(JsonContentMgr.remark, mRemark);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jcontentFormat(jcontent);
	}

	/**
	 * 获取照片排行榜
	 * @param mRanktype
	 * @param mPeriod
	 * @param mStage
	 * @return
	 */
	public static String reqHuabaBillBoard(int mRanktype, int mPeriod,
			int mStage) {

		JSONObject jcontent = new JSONObject();

		try {
			jcontent.put(btype, BUSI_TYPE_NOTE);
			// Subtype 14 is a literal under BUSI_TYPE_NOTE, and "ranktype" and "period" are
			// literal keys with no constant in this class.
			jcontent.put(subtype, 14);
			jcontent.put("ranktype", mRanktype);
			jcontent.put("period", mPeriod);
			jcontent.put(stage, mStage);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jcontentFormat(jcontent);
	}

	/**
	 * 发送图片到服务器
	 * @param mUrl
	 * @param mJid
	 * @return
	 */
	public static String reqPushImage(String mUrl, String mJid) {

		JSONObject jcontent = new JSONObject();

		try {
			jcontent.put(btype, BUSI_TYPE_NOTE);
			// Sends subtype 13 under BUSI_TYPE_NOTE through the SUBTYPE_SEND_CRASH name. The catch
			// below takes any Exception, not only JSONException.
			jcontent.put(subtype, SUBTYPE_SEND_CRASH);
			jcontent.put(url, mUrl);
			jcontent.put(jid, mJid);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return jcontentFormat(jcontent);
	}

	public static String reqChangeAccount(int mSubtype, String mId) {

		JSONObject jcontent = new JSONObject();

		try {
			jcontent.put(btype, BUSI_TYPE_CHANGE_ACCOUNT);
			jcontent.put(subtype, mSubtype);

			// When mId is null the id key is left out, and only btype and subtype are sent.
			if (mId != null) {
				jcontent.put(id, mId);
			}
		} catch (Exception e) {

			e.printStackTrace();
		}

		return jcontentFormat(jcontent);
	}

	/**
	 * 关注
	 * @param jid
	 * @param nickname
	 * @param ctext
	 * @return
	 */
	public static String reqAddFocus(String jid, String nickname, String ctext) {

		JSONObject jcontent = new JSONObject();

		try {
			jcontent.put(btype, BUSI_TYPE_ADD_ATTENTION);
			jcontent.put(subtype, SUBTYPE_ADD);
			// The parameters jid, nickname and ctext hide the fields of the same name. Dropping
			// the JsonContentMgr prefix would use the argument text itself as the key.
			jcontent.put(JsonContentMgr.jid, jid);
			jcontent.put(JsonContentMgr.nickname, nickname);
			jcontent.put(JsonContentMgr.ctext, ctext);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jcontentFormat(jcontent);
	}

	/**
	 * 取消关注
	 * @param jid
	 * @return
	 */
	public static String reqCancelFocus(String jid) {

		JSONObject jcontent = new JSONObject();

		try {
			jcontent.put(btype, BUSI_TYPE_ADD_ATTENTION);
			jcontent.put(subtype, SUBTYPE_CANCEL);
			// The same shadowing as reqAddFocus applies; only the jid is sent with the cancel
			// subtype.
			jcontent.put(JsonContentMgr.jid, jid);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jcontentFormat(jcontent);
	}

	/**
	 * 删除帖子
	 * @param mId
	 *            回复帖子的ID
	 * @return
	 */
	public static String reqDeleteNoteReply(int mId) {

		// Logs the id at info level on every call, independent of PGUtil.DEBUG.
		Log.i("JsonContentMgr", "----------->mId:" + mId);

		JSONObject jcontent = new JSONObject();

		try {
			jcontent.put(btype, BUSI_TYPE_NOTE);
			// Subtype 15 comes from the forum constants but is sent with BUSI_TYPE_NOTE.
			jcontent.put(subtype, SUBTYPE_DELETE_NOTE_REPLY);
			jcontent.put(id, mId);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jcontentFormat(jcontent);
	}

	/**
	 * 获取动态数据
	 * @param mId
	 * @param mActionType
	 * @return
	 */
	public static String reqDynamicData(int mId, int mActionType) {

		JSONObject jcontent = new JSONObject();

		try {
			// The caller's id and actiontype are sent with SUBTYPE_DYNAMIC under
			// BUSI_TYPE_ADD_ATTENTION.
			jcontent.put(btype, BUSI_TYPE_ADD_ATTENTION);
			jcontent.put(subtype, SUBTYPE_DYNAMIC);
			jcontent.put(actiontype, mActionType);
			jcontent.put(id, mId);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jcontentFormat(jcontent);
	}

	/**
	 * 送花
	 * @param mNoteid
	 * @param mJid
	 * @param mNick
	 * @param noteTitle
	 * @param mNum
	 * @param mCtext
	 * @return
	 */
	public static String reqAddFlowers(int mNoteid, String mJid, String mNick,
			String noteTitle, int mNum, String mCtext) {

		JSONObject jcontent = new JSONObject();

		try {
			jcontent.put(btype, BUSI_TYPE_NOTE);
			jcontent.put(subtype, SUBTYPE_REQ_GIVE_FLOWERS);
			jcontent.put(noteid, mNoteid);
			jcontent.put(jid, mJid);
			// noteTitle goes under "headline" and mNum under "num", with subtype 21.
			jcontent.put(headline, noteTitle);
			jcontent.put(nickname, mNick);
			jcontent.put(JsonContentMgr.num, mNum);
			jcontent.put(JsonContentMgr.ctext, mCtext);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jcontentFormat(jcontent);
	}

	/**
	 * 获取手机壳款式信息
	 * @param mNoteid
	 * @param mJid
	 * @return
	 */
	public static String reqPhoneShellInfo(int mNoteid, String mJid) {

		JSONObject jcontent = new JSONObject();

		try {
			jcontent.put(btype, BUSI_TYPE_PHONE_SHELL);
			jcontent.put(subtype, SUBTYPE_ORDER_PHONE_INFO);
			jcontent.put(noteid, mNoteid);
			jcontent.put(jid, mJid);
		} catch (JSONException e) {

			e.printStackTrace();
		}

		return jcontentFormat(jcontent);
	}

	/**
	 *获取手机品牌
	 * @param mVersion
	 * @return
	 */
	public static String reqPhoneBrand(int mVersion) {

		JSONObject jcontent = new JSONObject();

		try {
			jcontent.put(btype, BUSI_TYPE_PHONE_SHELL);
			jcontent.put(subtype, SUBTYPE_ORDER_PHONE_BRAND);
			// version is an int here, while creatUserReq and reqRestoreAccount send version as a
			// String.
			jcontent.put(JsonContentMgr.version, mVersion);
		} catch (JSONException e) {

			e.printStackTrace();
		}

		return jcontentFormat(jcontent);
	}

	/**
	 * 获取手机类型
	 * @param mTypeNum
	 * @return
	 */
	public static String reqPhoneType(int mTypeNum) {

		JSONObject jcontent = new JSONObject();

		try {
			jcontent.put(btype, BUSI_TYPE_PHONE_SHELL);
			jcontent.put(subtype, SUBTYPE_ORDER_PHONE_TYPE);
			jcontent.put(num, mTypeNum);
		} catch (JSONException e) {

			e.printStackTrace();
		}

		return jcontentFormat(jcontent);
	}

	/**
	 * 定制手机壳
	 * @param mNoteid
	 * @param mJid
	 * @param mCtext
	 * @param mRemark
	 * @param mPrice
	 * @param shellUrl
	 * @param picUrl
	 * @return
	 */

	public static String reqOrderPhoneShell(int mNoteid, String mJid,
			String mCtext, String mRemark, int mPrice, String shellUrl,String picUrl) {

		JSONObject jcontent = new JSONObject();

		try {

			jcontent.put(btype, BUSI_TYPE_PHONE_SHELL);
			jcontent.put(subtype, SUBTYPE_ORDER_PHONE_SHELL);
			jcontent.put(noteid, mNoteid);
			jcontent.put(jid, mJid);
			jcontent.put(ctext, mCtext);
			jcontent.put(remark, mRemark);
			// price is an int. shellUrl goes under "phoneurl" and picUrl under "url", two separate
			// keys.
			jcontent.put(price, mPrice);
			jcontent.put(phoneurl, shellUrl);
			jcontent.put(url, picUrl);
		} catch (JSONException e) {

			e.printStackTrace();
		}

		return jcontentFormat(jcontent);

	}

	/**
	 * 查询可定制的壳
	 * @return
	 */

	public static String reqQueryPhoneShell() {

		JSONObject jcontent = new JSONObject();

		try {

			jcontent.put(btype, BUSI_TYPE_PHONE_SHELL);
			jcontent.put(subtype, SUBTYPE_ORDER_QUERY_SHELL);
		} catch (JSONException e) {

			e.printStackTrace();
		}

		return jcontentFormat(jcontent);
	}

	/**
	 * 获取某类手机条数
	 * @param mNum
	 * @param type
	 * @return
	 */
	public static String reqPhoneTypeShell(int mNum, String type) {
		JSONObject jcontent = new JSONObject();

		try {

			jcontent.put(btype, BUSI_TYPE_PHONE_SHELL);
			jcontent.put(subtype, SUBTYPE_ORDER_TYPE_PIC);
			jcontent.put(num, mNum);
			// type is a String parameter that hides the type field, which is why the key is
			// qualified.
			jcontent.put(JsonContentMgr.type, type);

		} catch (JSONException e) {

			e.printStackTrace();
		}

		return jcontentFormat(jcontent);
	}

	/**
	 * 获取手机壳客服信息
	 * @return
	 */
	public static String reqPhoneShellClientService() {
		JSONObject jcontent = new JSONObject();

		try {

			jcontent.put(btype, BUSI_TYPE_PHONE_SHELL);
			jcontent.put(subtype, SUBTYPE_ORDER_SERVICE);

		} catch (JSONException e) {

			e.printStackTrace();
		}

		return jcontentFormat(jcontent);
	}

	/**
	 * 移动帖子
	 * @param forumId
	 * @param postId
	 * @param mHeadline
	 * @return
	 */

	public static String reqMoveLabel(int forumId, int postId, String mHeadline) {

		JSONObject jcontent = new JSONObject();

		try {

			jcontent.put(btype, BUSI_TYPE_FORUM);
			// Moving a post uses SUBTYPE_REMOVE_LABEL (14), with forumid, postid and the headline.
			jcontent.put(subtype, SUBTYPE_REMOVE_LABEL);
			jcontent.put(JsonContentMgr.forumid, forumId);
			jcontent.put(JsonContentMgr.postid, postId);
			jcontent.put(JsonContentMgr.headline, mHeadline);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jcontentFormat(jcontent);
	}

	// 市场部分

	public static String reqMarketNeed(int mSubtype, int mktId) {
		JSONObject jcontent = new JSONObject();

		try {
			jcontent.put(btype, BUSI_TYPE_MARKET);
			jcontent.put(subtype, mSubtype);
			// The caller chooses the subtype, such as SUBTYPE_MARKET_ALL or SUBTYPE_MARKET_SELF,
			// and the id goes under the mixed-case key "mktId".
			jcontent.put(JsonContentMgr.mktid, mktId);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jcontentFormat(jcontent);
	}

	/**
	 * 创建采购需求
	 * @param mHeadline
	 * @param cText
	 * @param mAmount
	 * @param mUnit
	 * @param mExpiretime
	 * @param list
	 * @return
	 */

	public static String reqCreateNeed(String mHeadline, String cText,
			int mAmount, String mUnit, int mExpiretime, List<Note> list) {
		JSONObject jcontent = new JSONObject();
		JSONArray array = null;

		try {
			jcontent.put(btype, BUSI_TYPE_MARKET);
			jcontent.put(subtype, SUBTYPE_MARKET_CREATE);
			jcontent.put(headline, mHeadline);
			jcontent.put(ctext, cText);
			jcontent.put(amount, mAmount);
			jcontent.put(unit, mUnit);
			jcontent.put(expiretime, mExpiretime);
			// Attachments follow the same rules as reqNewLabel, and a null or empty list still
			// sends "attach":[].
			array = new JSONArray();
			if(list != null && !list.isEmpty()){
				for (int i = 0; i < list.size(); i++) {
					JSONObject obj = new JSONObject();
					obj.put(type, list.get(i).getNoteType());
					
					if(list.get(i).getNoteType()==12){
						obj.put(value, mynoteid);
						obj.put(url, list.get(i).getNotePath());
					}else {
						obj.put(value, list.get(i).getNoteId());
						obj.put(url,list.get(i).getNotePath());
					}
					obj.put(name, list.get(i).getNoteTitle());
					array.put(obj);
				}
			}
			jcontent.put(attach, array);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jcontentFormat(jcontent);
	}
	
	public static String reqDelNeed(int mktId, int mActiontype) {
		JSONObject jcontent = new JSONObject();

		try {
			jcontent.put(btype, BUSI_TYPE_MARKET);
			// Deletion always uses SUBTYPE_MARKET_DELSELF (4); the caller supplies mktId and
			// actiontype.
			jcontent.put(subtype, SUBTYPE_MARKET_DELSELF);
			jcontent.put(JsonContentMgr.mktid, mktId);
			jcontent.put(JsonContentMgr.actiontype, mActiontype);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jcontentFormat(jcontent);
	}
	
	public static String reqSearchNote(int mNum, int mNoteid, int mReqid, String mKeyword) {
		JSONObject jcontent = new JSONObject();

		try {
			jcontent.put(btype, BUSI_TYPE_SEARCH);
			// Keyword search, subtype 3, with the caller's num, noteid and reqid sent alongside
			// the keyword.
			jcontent.put(subtype, SUBTYPE_SEARCH);
			jcontent.put(num, mNum);
			jcontent.put(noteid, mNoteid);
			jcontent.put(reqid, mReqid);
			jcontent.put(keyword, mKeyword);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jcontentFormat(jcontent);
	}
	
	public static String reqGetSearchMark() {
		JSONObject jcontent = new JSONObject();

		try {
			jcontent.put(btype, BUSI_TYPE_SEARCH);
			// Reads the stored search mark using only btype and subtype 1.
			jcontent.put(subtype, SUBTYPE_GETMARK);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jcontentFormat(jcontent);
	}
	
	public static String reqSetSearchMark(int mNoteid, int mReqid, String mKeyword) {
		JSONObject jcontent = new JSONObject();

		try {
			jcontent.put(btype, BUSI_TYPE_SEARCH);
			// Stores a search mark with subtype 2, using the same noteid, reqid and keyword fields
			// that reqSearchNote sends.
			jcontent.put(subtype, SUBTYPE_SETMARK);
			jcontent.put(noteid, mNoteid);
			jcontent.put(reqid, mReqid);
			jcontent.put(keyword, mKeyword);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jcontentFormat(jcontent);
	}
}
