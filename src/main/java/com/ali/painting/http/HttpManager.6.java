package com.ali.painting.http;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ali.painting.HuabaApplication;
import com.ali.painting.model.AppreciationClassifyBean;
import com.ali.painting.model.Note;
import com.ali.painting.utils.PGUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpManager {
	
	
	
	/**
	 * 获取欣赏排行信息
	 * @param handler
	 * @param jid
	 * @param stage
	 * @param id
	 */
	public void getAppreciationRank(final Handler handler,final String jid,final int stage,final int id){
		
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
				Message msg = Message.obtain();
				msg.what = 47;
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
					handler.sendEmptyMessage(200);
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
				msg.what = 48;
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
					handler.sendEmptyMessage(200);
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
				msg.what = 60;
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
					handler.sendEmptyMessage(200);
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
								if(PGUtil.dyncActList != null){
									PGUtil.dyncActList.clear();
								}
								PGUtil.dyncActList = classifylist;
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Message msg = Message.obtain();
				msg.what = 49;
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
					handler.sendEmptyMessage(200);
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
				msg.what = 51;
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
					handler.sendEmptyMessage(200);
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
				msg.what = 52;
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
					handler.sendEmptyMessage(200);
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
				msg.what = 53;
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
					handler.sendEmptyMessage(200);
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
				msg.what = 54;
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
					handler.sendEmptyMessage(200);
				}
			}
		};
		requestWrapper.fCallback = failture;
		HttpRequestUtil.setHttpsConnect(false);
		HttpRequestUtil.getInstance().sendRequest(requestWrapper);
	}
	
	
}
