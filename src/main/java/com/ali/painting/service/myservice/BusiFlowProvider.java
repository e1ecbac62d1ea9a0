/*
 * Parses incoming busiflow IQs for Smack and acts on their JSON payload by btype and subtype.
 * Depending on the type, it stores comments, forum replies, feedback, rank lists and user stats
 * through DBAdapter and SharedPreferences, raises notifications and broadcasts, or starts
 * activities. A single instance is shared and created lazily by getInstance. getInstance(service)
 * stores the service in a static field, which every branch that needs a Context relies on, so it
 * has to be called before packets arrive. Registered GameListeners receive a GameResponse for
 * generic types, for fish subtypes other than 1, on reconnect, and when parsing runs out of
 * memory.
 */
package com.ali.painting.service.myservice;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import com.ali.painting.HuaLiaoService;
import com.ali.painting.R;
import com.ali.painting.db.DBAdapter;
import com.ali.painting.model.Comment;
import com.ali.painting.model.Feedback;
import com.ali.painting.model.LabelReplyBean;
import com.ali.painting.model.RankInfo;
import com.ali.painting.ui.AddFriendReqActivity;
import com.ali.painting.ui.FishUserRestore;
import com.ali.painting.ui.MessageList;
import com.ali.painting.utils.PGUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.xmlpull.v1.XmlPullParser;

/**
 * 数据包提供者
 */
public class BusiFlowProvider implements IQProvider {
	private static BusiFlowProvider instance = null;
	/**
	 * Static, so the service passed to any getInstance(service) call is the one the single
	 * instance uses.
	 */
	private static HuaLiaoService mService = null;
	/**
	 * Created by the first registerCallback and null until then; notify handles the null case by
	 * only logging.
	 */
	private ArrayList<GameListener> gListenerList = null;
	/**
	 * Loaded on first use by the subtype 14 and profile-info branches, then reused.
	 */
	private SharedPreferences mSettings = null;
	private String TAG = "BusiFlowProvider";

	public static BusiFlowProvider getInstance(HuaLiaoService service) {
		mService = service;
		return BusiFlowProvider.getInstance();
	}

	/**
	 * The first call of either overload builds the instance, and later calls return that same
	 * object.
	 */
	public static BusiFlowProvider getInstance() {

		if (null == instance) {
			instance = new BusiFlowProvider();
		}

		return instance;
	}

	private BusiFlowProvider() {

	}

	/**
	 * A listener that is already present is ignored, so registering twice still gives one
	 * handleEvent per notify. The result is 0 in every case.
	 */
	public int registerCallback(GameListener cb) {
		if (this.gListenerList == null) {

			this.gListenerList = new ArrayList<GameListener>();
		}

		synchronized (this.gListenerList) {

			if (!this.gListenerList.contains(cb)) {
				gListenerList.add(cb);
			}

			return 0;
		}

	}

	/**
	 * Synchronizes on the list that registerCallback creates, so at least one registerCallback
	 * must have run first.
	 */
	public void unRegisterCallback(GameListener cb) {

		synchronized (this.gListenerList) {
			if (this.gListenerList.contains(cb)) {
				this.gListenerList.remove(cb);
			}

		}
	}

	/**
	 * Calls each listener in registration order on the caller's thread while holding the list
	 * lock. Registration from other threads therefore waits until all handlers return.
	 */
	private void notify(GameResponse gRes) {

		if (this.gListenerList != null) {
			synchronized (this.gListenerList) {
				for (GameListener listener : this.gListenerList) {
					listener.handleEvent(gRes);
				}
			}
		} else {
			Log.d("notifier", "notify mListenerList is null");

		}
	}

	/**
	 * Smack calls this with the parser inside the busiflow element. The loop reads events up to
	 * the busiflow end tag and leaves the parser there. The result is a RESULT-type BusiFlowIQ.
	 * Its JSON content is set only on the fish-other-than-1, generic and out-of-memory paths;
	 * system notices and background messages return it with empty content.
	 */
	public IQ parseIQ(XmlPullParser parser) throws Exception {

		Log.d("BusiFlowProvider", "in BusiFlowProvider!");

		BusiFlowIQ bf = new BusiFlowIQ();
		bf.setType(IQ.Type.RESULT);

		boolean done = false;
		// Keeps the last jsoncon text so the out-of-memory handler can still attach what was read.
		String value = "";
		while (!done) {

			try {
				int eventType = parser.next();
				if (eventType == XmlPullParser.START_TAG) {

					// Start tags from other namespaces are skipped. So is a jsoncon element whose
					// next event is not text, such as an empty element.
					if (parser.getNamespace().equals(BusiFlowManager.SUB_XMLNS)) {

						String name = parser.getName();
						Log.d("BusiFlowProvider", "name is:" + name);

						if (name.equals("jsoncon")) {
							if (parser.next() == XmlPullParser.TEXT) {
								value = parser.getText();
								value = value.replaceAll("&quot;", "\"");// 将&quot;转义字符转化为"
								if (PGUtil.isDEBUG()) {
									Log.d("BusiFlowProvider", "value is:"
											+ value);
								}
								// nextValue is cast to JSONObject, so text holding a JSON array or
								// a plain value throws ClassCastException. That exception, like
								// any JSONException, leaves parseIQ, because the loop catches only
								// OutOfMemoryError.
								JSONTokener jsonParser = new JSONTokener(value);
								JSONObject jcontent = (JSONObject) jsonParser
										.nextValue();

								int busiType = jcontent.getInt("btype");
								// System notice: raise the unread counter, store the text as
								// Feedback, show the status-bar notification, then broadcast so
								// open screens can refresh. The intent field is replaced each
								// time.
								if (busiType == JsonContentMgr.BUSI_TYPE_SYS_NOTIFY) {
									Log.i(TAG,"----------1005-------------");
									PGUtil.systemNum++;
									this.insertNewsToDB(jcontent);
									this.notifySystemNews(jcontent);
									intent = new Intent();
									intent.setAction("chang.system.action");
									mService.sendBroadcast(intent);
									
								}else if(busiType == JsonContentMgr.BUSI_TYPE_BACKGROUND){
									// Every background subtype is handled here and nothing reaches
									// the listeners; a subtype not listed below does nothing.
									final int subType = jcontent.getInt("subtype");
									Log.i(TAG,"------BUSI_TYPE_BACKGROUND------>jcontent:"+jcontent.toString());
									if(4 == subType){//回复评论消息的广播
										PGUtil.commentNum++;
										insertCommentToDB(jcontent);
										intent = new Intent();
										intent.setAction("chang.have.comment.message");
										mService.sendBroadcast(intent);
										
									}else if(5 == subType){//点数更新的消息
										// Without a service there is no Context for preferences,
										// so the points update is dropped.
										if(mService != null){
											SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mService);
											int points = jcontent.getInt("points");
											sp.edit().putInt("my_points", points).commit();
										}
										
									}else if(2 == subType){
										try{
											String code = jcontent.getString("ctext");
											DBAdapter db = DBAdapter.getInstance(mService);
											// The order code is recorded with state 1, and a
											// privilege request goes out only if the database
											// already shows the privilege opened. Subtype 3 below
											// records state 2 and requests only when it is not
											// opened.
											db.updateOrInsertOder(code, 1);
											if(db.isPrivilegeOpened(code)){
												mService.mConnection.getGameAdapter()
													.reqPrivilege(2, code);
											}
										}catch(Exception e){
											Log.e("BusiFlowProvider", "Exception", e);
										}
									}else if(3 == subType){
										try{
											String code = jcontent.getString("ctext");
											DBAdapter db = DBAdapter.getInstance(mService);
											db.updateOrInsertOder(code, 2);
											if(!db.isPrivilegeOpened(code)){
												mService.mConnection.getGameAdapter()
													.reqPrivilege(3, code);
											}
										}catch(Exception e){
											Log.e("BusiFlowProvider", "Exception", e);
										}
									}else if(7 == subType){//接受系统公告栏数据库消息
										if(PGUtil.isDEBUG())Log.i("BusiFlowProvider", "--------------->jcontent:" + jcontent.toString());
										try {
											 // remark, jid and nickname are all required; a
											 // missing one throws before anything is stored or
											 // shown. The Feedback is saved with type 1 and unread
											 // state 0.
											 Feedback feedback = new Feedback();//初始化feedback对象
											 feedback.setContent(jcontent.getString("remark"));
											 feedback.setIsRead(0);
											 feedback.setJid(jcontent.getString("jid"));
											 feedback.setNickName(jcontent.getString("nickname"));
											 feedback.setTime(System.currentTimeMillis());
											 feedback.setType(1);
											 DBAdapter.getInstance(mService).insertFeedback(feedback);
											 Intent intent = new Intent(mService, AddFriendReqActivity.class);
											 intent.putExtra("feedkey", feedback);
											 // NEW_TASK is needed because the activity is started
											 // from a service rather than from an activity.
											 intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											 mService.startActivity(intent);
									
										} catch (Exception e) {
											e.printStackTrace();
										}
									}else if(8 == subType){//后台公告栏回复评论消息
										Log.d(TAG,"后台公告栏回复评论消息 jcontent=="+jcontent);
										PGUtil.forumReplyNum++;
										insertForumToDB(jcontent);
										intent = new Intent();
										intent.setAction("chang.have.forum.reply");
										mService.sendBroadcast(intent);
									}else if(9 == subType){//接受榜单信息
										insertHuabaForumToDB(jcontent);
									}else if(10 == subType){//榜单列表更新
										insertHuabaBillToDB(jcontent);
									}else if(14 == subType){//经验值，等级更新
										// A missing exp or grade falls back to 0 and still
										// overwrites the stored value. For example, {"exp":120}
										// stores my_exps 120 and my_grade 0.
										int exps = 0;
										if(jcontent.has("exp"))
										exps = jcontent.getInt("exp");
										int grade = 0;
										if(jcontent.has("grade"))
										grade = jcontent.getInt("grade");
										Log.i(TAG, "---------------exps:"+exps+",grade："+grade);
										if(mSettings == null)
											mSettings = PreferenceManager.getDefaultSharedPreferences(mService);
										SharedPreferences.Editor editor = mSettings.edit();
										editor.putInt("my_exps", exps);
										editor.putInt("my_grade", grade);
										editor.commit();
									}
									
								}

								else if (busiType == JsonContentMgr.BUSI_TYPE_FISH) {
									final int subType = jcontent
											.getInt("subtype");
									
									Log.i(TAG, "fish用户接口------------->subType:"+subType);

									// Subtype 1 opens the restore screen and skips the listeners.
									// Every other fish subtype is passed to the listeners, with
									// the raw JSON attached to the result.
									if (1 == subType) {
										// 恢复分享数据
										Intent intent = new Intent(mService,
												FishUserRestore.class);
										intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										mService.startActivity(intent);
									} else {
										GameResponse gres = new GameResponse(
												busiType, jcontent);
										this.notify(gres);
										bf.setJsonContent(value);
									}
								} else {
									if(JsonContentMgr.BUSI_TYPE_INFO == busiType){
										 if(mSettings == null)
											 mSettings = PreferenceManager.getDefaultSharedPreferences(mService);
										 if(PGUtil.isDEBUG()){
											 Log.i(TAG, "--------->jid1:"+jcontent.getString("jid"));
											 Log.i(TAG, "--------->jid2:"+mSettings.getString("account_username", ""));
										 }
										 // Profile info is applied only when the message's jid
										 // equals the logged-in account after PGUtil.checkJid.
										 // Data about other users still goes on to the listeners
										 // below.
										 if(PGUtil.checkJid(mSettings.getString("account_username", "")).equals(jcontent.getString("jid"))){
											 try {
												if(PGUtil.isDEBUG())Log.i(TAG, "---------1011------jsonContent.toString()---" + jcontent.toString());
												// Each optional field defaults to 0 or an empty
												// string when absent. nickname is the one required
												// key; if it is missing, the exception comes before
												// commit, so nothing is stored.
												int points = 0;
												 if(jcontent.has("points")){
													 points = jcontent.getInt("points");
												 }
												 int exps = 0;
												 if(jcontent.has("exp")){
													 exps = jcontent.getInt("exp");
												 }
												 int grade = 0;
												 if(jcontent.has("grade")){
													 grade = jcontent.getInt("grade");
												 }
												 int gender = 0;
												 if(jcontent.has("gender")){
													 gender = jcontent.getInt("gender");
												 }
												 int age = 0;
												 if(jcontent.has("age")){
													 age = jcontent.getInt("age");
												 }
												 String zone = "";
												 if(jcontent.has("zone")){
													 zone = jcontent.getString("zone");
												 }
												 String url = "";
												 if(jcontent.has("face")){
													url = jcontent.getString("face");
												 }
												 if(PGUtil.isDEBUG()){
													Log.d(TAG, "1011 gender=="+gender);
													Log.d(TAG, "1011 age=="+age);
													Log.d(TAG, "1011 zone=="+zone);
													Log.d(TAG, "1011 url=="+url);
												 }
												 String sex = "";
												 // Maps 1 and 2 to the localized boy and girl
												 // strings, and anything else, including the 0
												 // default, to unknown.
												 if(gender == 1){
													 sex = mService.getString(R.string.boy);
												 }else if(gender == 2){
													 sex = mService.getString(R.string.girl);
												 }else{
													 sex = mService.getString(R.string.unknown);
												 }
												 
												 // Stays null when relist is absent, and the editor
												 // is then given null for the honor list.
												 String honorlist = null;
												 if(jcontent.has("relist")){
													 honorlist = jcontent.getJSONArray("relist").toString();
												 }
												 
												 SharedPreferences.Editor editor = mSettings.edit();
												 editor.putString("user_nickname", jcontent.getString("nickname"));
												 editor.putInt("my_points", points);
												 editor.putInt("my_exps", exps);
												 editor.putInt("my_grade", grade);
												 editor.putInt("user_sex", gender);
												 // Age is stored as a string, so 25 becomes "25",
												 // while points, exps, grade and gender are stored as
												 // ints.
												 editor.putString("user_age", age+"");
												 editor.putString("user_area", zone);
												 editor.putString("user_url", url);
												 editor.putString("user_honor_list", honorlist);
												 editor.commit();
											} catch (JSONException e) {
												e.printStackTrace();
											}
										 }
									}
									// Every type that reaches this branch, including profile info
									// about another user, is passed on to the listeners.
									GameResponse gres = new GameResponse(busiType, jcontent);
									this.notify(gres);
									bf.setJsonContent(value);
								}
							}
						}

					}
				} else if (eventType == XmlPullParser.END_TAG) {
					// Only the busiflow end tag stops the loop; end tags of inner elements such as
					// jsoncon are passed over.
					if (parser.getName().equals(BusiFlowManager.SUB_NAME)) {
						done = true;
					}
				}
			} catch (OutOfMemoryError e) {
				// An out-of-memory error does not end parsing. It is reported to the listeners as
				// a note response of subtype 7 with an empty noteobj, and the loop keeps reading
				// events.
				JSONObject obj  = new JSONObject();
				obj.put("subtype", 7);
				obj.put("noteobj", "");
				GameResponse gres = new GameResponse(JsonContentMgr.BUSI_TYPE_NOTE, obj);
				this.notify(gres);
				bf.setJsonContent(value);
				e.printStackTrace();
			}
			
		}

		return bf;
	}

	/**
	 * Every field from noteid to ctext is required. A missing one is caught and logged, and no
	 * comment row is written. New comments are stored as unread.
	 */
	private void insertCommentToDB(JSONObject jcontent) {
		if(mService != null){
			try {
				Comment comment = new Comment();
				comment.setNoteId(jcontent.getInt("noteid"));
				comment.setNoteType(jcontent.getInt("notetype"));
				comment.setCommentTime(jcontent.getLong("comtime"));
				comment.setCommentAuthor(jcontent.getString("nickname"));
				comment.setCommentTitle(jcontent.getString("headline"));
				comment.setCommentAuthorId(jcontent.getString("vsjid"));
				comment.setCommentContent(jcontent.getString("ctext"));
				comment.setCommentRead(0);
				
				DBAdapter dbAdapter = DBAdapter.getInstance(mService);
				dbAdapter.insertNoteComment(comment);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * reqid, ctext, vsjid, nickname, comtime and headline are required; num and reqid2 are set
	 * only when present.
	 */
	private void insertForumToDB(JSONObject jcontent) {
		if(mService != null){
			try {
				LabelReplyBean bean=new LabelReplyBean();
				bean.setReplyId(jcontent.getInt("reqid"));
				bean.setReplyCText(jcontent.getString("ctext"));
				bean.setReplyJid(jcontent.getString("vsjid"));
				bean.setReplyNickName(jcontent.getString("nickname"));
				bean.setReplyCreateTime(jcontent.getLong("comtime"));
				bean.setHeadLine(jcontent.getString("headline"));
				bean.setIsRead(0);
				if(jcontent.has("num"))
				bean.setNum(jcontent.getInt("num"));
				if(jcontent.has("reqid2"))
				bean.setReplayid2(jcontent.getInt("reqid2"));
				
				DBAdapter dbAdapter = DBAdapter.getInstance(mService);
				dbAdapter.insertForumReply(bean);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**加载内容，主要是对于loading加载内容，将这些加载过的内容保存下来
	 * @param jcontent
	 */
	private void insertLoadingContentToDB(JSONObject jcontent) {
		// Runs only when external storage is mounted and writable. It writes ctext as GBK bytes to
		// a new file named from the current time under the loading folder, then records that path
		// in the database. Any exception while creating or writing the file returns before the
		// path is recorded.
		if(mService != null){
			String state = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				if(Environment.getExternalStorageDirectory().canWrite()){
					StringBuffer buffer = new StringBuffer(Environment.getExternalStorageDirectory().getPath());
					buffer.append("/huaba/common");//获取根目录文件夹路径名字
					buffer.append("/loading");
					File dirFile = new File(buffer.toString());
					if(!dirFile.exists()){
						dirFile.mkdirs();
					}
					buffer.append("/");
					buffer.append("loading");
					buffer.append(System.currentTimeMillis());
					buffer.append(".du");
					String path = buffer.toString();
					File newFile = new File(path);
					FileOutputStream fos = null;
					try {
						String loadingContent = jcontent.getString("ctext");
						newFile.createNewFile();
						if (newFile.exists() && newFile.canWrite()) {
							fos = new FileOutputStream(newFile);
							fos.write(loadingContent.getBytes("GBK"));
						}
						fos.flush();
						fos.close();
					} catch (Exception e) {
						e.printStackTrace();
						return;
					}
					DBAdapter dbAdapter = DBAdapter.getInstance(mService);
					dbAdapter.insertLoading(path);
				}
			}
		}
	}
	
	/**
	 * Shared by the broadcast branches of parseIQ, each of which replaces it with a new Intent
	 * before sending.
	 */
	Intent intent;
	/**
	 * A missing ctext still posts the notification, with null text. The fixed id 200 means each
	 * new system notice replaces the previous one in the status bar.
	 */
	private void notifySystemNews(JSONObject jcontent) {
		if(mService != null){
			String feedbackContent = null;
			try {
				feedbackContent = jcontent.getString("ctext");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Notification mNotification = new Notification(R.drawable.notify, feedbackContent, System.currentTimeMillis());
			mNotification.defaults = Notification.DEFAULT_LIGHTS;
			mNotification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;
			Intent intent = new Intent(mService,  MessageList.class);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("issystem", true);// 用于点击系统消息通知后, 区分跳转到哪个界面
			mNotification.setLatestEventInfo(mService, "通知", feedbackContent, PendingIntent.getActivity(mService, 0, intent, 0));
			String ringtoneStr = Settings.System.DEFAULT_NOTIFICATION_URI.toString();//设置通知的声音，默认是系统默认的声音
			mNotification.sound = Uri.parse(ringtoneStr);//设置通知的声音，默认是系统默认的声音
			mService.getNotificationManager().notify(200, mNotification);
		}
	}
	/**
	 * Stores the notice text with the current time. A missing ctext is logged, and an entry with
	 * null content is still inserted.
	 */
	private void insertNewsToDB(JSONObject jcontent) {
		if(mService != null){
			String feedbackContent = null;
			try {
				feedbackContent = jcontent.getString("ctext");
				Log.i(TAG, "---------->feedbackContent:"+feedbackContent);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Feedback feedback = new Feedback();
			feedback.setContent(feedbackContent);
			feedback.setTime(System.currentTimeMillis());
			
			DBAdapter dbAdapter = DBAdapter.getInstance(mService);
			dbAdapter.insertFeedback(feedback);
		}
	}

	/**
	 * The result code travels as the response type and the JSON is null, so listeners need to
	 * check the type before reading the JSON.
	 */
	public void notifyReConnectDone(int result) {

		GameResponse response = new GameResponse(result, null);

		this.notify(response);

	}
	
	/**
	 * Builds a RankInfo for each relist entry, which needs forumid and postid, with headline
	 * optional. The batch is inserted only after the whole array has been read, so any failure
	 * discards all of it. An empty list skips the database call.
	 */
	private void insertHuabaForumToDB(JSONObject jcontent){
		if(mService != null){
			try {
				if(PGUtil.isDEBUG())Log.e(TAG,"画吧论坛jcontent.toString()=="+jcontent.toString());
				JSONArray array = jcontent.getJSONArray("relist");
				if(PGUtil.isDEBUG())Log.d(TAG,"array.toString()=="+array.toString());
				List<RankInfo> list = new ArrayList<RankInfo>();
				if(array != null && array.length() > 0){
					for(int i=0;i<array.length();i++){
						RankInfo info = new RankInfo();
						JSONObject js = array.getJSONObject(i);
						info.setForumid(js.getInt("forumid"));
						info.setPostid(js.getInt("postid"));
						if(js.has("headline")){
							info.setHeadline(js.getString("headline"));
						}
						list.add(info);
					}
				}
				if(list.size() > 0){
					DBAdapter dbAdapter = DBAdapter.getInstance(mService);
					dbAdapter.insertHuabaForum(list);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private void insertHuabaBillToDB(JSONObject jcontent){
	}
	

}
