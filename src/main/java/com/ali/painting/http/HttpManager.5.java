package com.ali.painting.http;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ali.painting.HuabaApplication;
import com.ali.painting.model.AppreciationClassifyBean;
import com.ali.painting.model.Note;
import com.ali.painting.model.RankInfo;
import com.ali.painting.utils.PGUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpManager {

	/**
	 * query if give point
	 */
	public void queryGivePoint(final Handler handler, String jid, String vsjid,
			int forumid, long comtime) {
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
						new JSONObject(result);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Message msg = Message.obtain();
				msg.what = 39;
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
					handler.sendEmptyMessage(200);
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
		StringBuffer buffer = new StringBuffer("https://s.server.example:8008/RegisterDemo1/servlet/");
		buffer.append("ChangeInfo");
		RequestWrapper<String> rw = new RequestWrapper<String>();
		ParserJson<String> parser = new ParserJson<String>() {
			 
			@Override
			public String parse(String result) {
				if (PGUtil.DEBUG)
					Log.i("HttpManager", "----------->result:" + result);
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
				msg.what = 50;
				msg.arg2 = resultCode;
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
					handler.sendEmptyMessage(200);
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
		StringBuffer buffer = new StringBuffer("https://s.server.example:8008/RegisterDemo1/servlet/");
		buffer.append("AutoRegister?os=");
		buffer.append("android");
		buffer.append("&uuid=");
		buffer.append(PGUtil.encodeUTF8(PGUtil.getUUID(c)));
		buffer.append("&serveruuid=");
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
						String tempJid = "", tempPwd = "", serveruuid = "";
						//获取用户名和密码
						if(jo.has("jid")){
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
						edt.commit();
						
						PGUtil.saveAccountInfo(PGUtil.readAccountEmail(null),
								tempJid, tempPwd);
						PGUtil.saveServeruuid(serveruuid);
						
						//发送消息
						if(handler != null)
							handler.sendEmptyMessage(42);//发送消息
						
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
				if(code != 0 && handler != null){
					handler.sendEmptyMessage(200);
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

		StringBuffer buffer = new StringBuffer("https://s.server.example:8008/RegisterDemo1/servlet/");
		buffer.append("Login?os=");
		buffer.append("android");
		buffer.append("&jid=");
		buffer.append(PGUtil.checkJid(jid));
		buffer.append("&passwd=");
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
						int resultcode = 2;
						if(jo.has("resultcode")){
							resultcode = jo.getInt("resultcode");
						}
	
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
						}
						//登录完成
						PGUtil.isLogin = true;
						
						//缓存精品画吧详情
						HashMap<String, List<RankInfo>> dataMap = new HashMap<String, List<RankInfo>>();
						if(jo.has("latestGood")){
							dataMap.put("latestGood", insertHuabaBillToDB(c, jo.getJSONObject("latestGood")));
						}
						if(jo.has("recomPost")){
							dataMap.put("recomPost", insertHuabaForumToDB(c, jo.getJSONArray("recomPost")));
						}

						if(handler != null){
							Message msg = Message.obtain();
							msg.what = 43;//发送消息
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
					handler.sendEmptyMessage(200);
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
		if ((!PGUtil.isStringNull(aliemail)) && (!PGUtil.isStringNull(alipwd))) {
			aliLogin(handler, aliemail, alipwd);
		}
		
	}

	/**
	 * 获取精品画吧及推荐帖子
	 */
	public void getGoodWork(final Context c, final Handler handler) {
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

						Message msg = Message.obtain();
						msg.what = 40;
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
					handler.sendEmptyMessage(200);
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
						String token = "";
						if(jo.has("uptoken")){
							token = jo.getString("uptoken");
							SharedPreferences.Editor edt = HuabaApplication.mSettings.edit();
							edt.putString("token_qiniu", token);
							edt.commit();
						}
						
						Message msg = Message.obtain();
						msg.what = 41;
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
					handler.sendEmptyMessage(200);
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
						
						if(jo.has("relist")){
							ArrayList<AppreciationClassifyBean> list = new ArrayList<AppreciationClassifyBean>();
							JSONArray array = jo.getJSONArray("relist");
							if(array != null && array.length() > 0){
								JSONObject temp = null;
								AppreciationClassifyBean bean;
								for(int i = 0; i < array.length(); i++){
									temp = array.getJSONObject(i);
									bean = new AppreciationClassifyBean();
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
							msg.what = 45;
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
					handler.sendEmptyMessage(200);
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
						msg.what = 46;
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
					handler.sendEmptyMessage(200);
				}
			}
		};
		rw.fCallback = failture;
		HttpRequestUtil.setHttpsConnect(false);
		HttpRequestUtil.getInstance().sendRequest(rw);
	}
}
