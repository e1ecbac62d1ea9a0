package com.ali.painting.http;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ali.painting.HuabaApplication;
import com.ali.painting.mode.PersonalInfo;
import com.ali.painting.model.Comment;
import com.ali.painting.model.DynamicBean;
import com.ali.painting.model.Note;
import com.ali.painting.utils.PGUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络请求处理类;
 * 
 */
public class HttpManager {

	/**
	 * 删除我的收藏 ;
	 * 
	 * @param handler
	 * @param list
	 *            收藏id集合 ;
	 */
	public void deleteCollectList(final Handler handler,
			final List<String> list, final String jid) {
		String urlStr = "http://s.painting.example:8900/RegisterDemo1/servlet/"
				+ "Collecting";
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
					temp.put("subtype", 3);
					temp.put("jid", PGUtil.checkJid(jid));
					JSONArray array = new JSONArray();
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
					handler.sendEmptyMessage(200);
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
					int mNoteid = 0;
					ArrayList<Comment> recList = new ArrayList<Comment>();
					if(!PGUtil.isStringNull(json)){
						try {
							JSONObject temp = new JSONObject(json);
							if(temp.has("noteid")){
								mNoteid = temp.getInt("noteid");
							}
							if(temp.has("relist")){
								JSONArray array = temp.getJSONArray("relist");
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
					Message msg = Message.obtain();
					msg.what = 29;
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
						handler.sendEmptyMessage(200);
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
				msg.what = 27;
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
					handler.sendEmptyMessage(200);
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
					temp.put("passwd", passwd);
					JSONArray array = new JSONArray();
					if(!PGUtil.isListNull(list)){
						for(int i = 0; i < list.size(); i++){
							JSONObject obj = new JSONObject();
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
					handler.sendEmptyMessage(200);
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
					msg.what = 28;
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
						handler.sendEmptyMessage(200);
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
					PersonalInfo info = null;
					if(!PGUtil.isStringNull(json)){
						try {
							JSONObject temp = new JSONObject(json);
							info = new PersonalInfo();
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
								ArrayList<String> urlList = HttpManager.parserJsonArray(array);
								info.setHonorList(urlList);
							}
							if(temp.has("vsjid")){
							     String vjid = temp.getString("vsjid");
							     //判断当前更新的是否为登录用户自己;
							     if(!PGUtil.isStringNull(jid) && PGUtil.checkJid(jid).equals(vjid)){
							    	 SharedPreferences.Editor editor = HuabaApplication.mSettings.edit();
								     editor.putString("user_nickname", info.getNickName());
								     editor.putInt("my_exps", info.getExp());
								     editor.putInt("my_grade", info.getGrade());
								     editor.putInt("user_sex", info.getGender());
								     editor.putString("user_age", info.getAge() + "");
								     editor.putString("user_area", info.getZone());
								     editor.putString("user_url", info.getUrl());
								     //保存勋章列表 ;
								     if(temp.has("relist")){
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
					msg.what = 30;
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
						handler.sendEmptyMessage(200);
					}
				}
			};
			rw.fCallback = fCallback;
			HttpRequestUtil.setHttpsConnect(false);
			HttpRequestUtil.getInstance().sendRequest(rw);
	}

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
					msg.what = 31;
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
						handler.sendEmptyMessage(200);
					}
				}
			};
			rw.fCallback = fCallback;
			HttpRequestUtil.setHttpsConnect(false);
			HttpRequestUtil.getInstance().sendRequest(rw);
	}
	
}
