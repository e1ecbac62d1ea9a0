package com.ali.painting.http;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import com.ali.painting.R;
import com.ali.painting.db.DBAdapter;
import com.ali.painting.model.Note;
import com.ali.painting.model.NoteSimple;
import com.ali.painting.model.RankInfo;
import com.ali.painting.model.SearchNoteBean;
import com.ali.painting.utils.PGUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpManager {
	public static int minNoteid = 0;
	
	/**
	 * 取消喜欢，不在显示
	 *@Title: eightyForbid
	 * @param jid
	 * @param noteid
	 * @param actioninfo
	 */
	public void eightyForbid(final Handler handler,final String jid,final int noteid,final int actioninfo){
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
				msg.what=59;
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
					handler.sendEmptyMessage(200);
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
				msg.what=61;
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
					handler.sendEmptyMessage(200);
				}
			}
		};
		rw.fCallback = failture;
		HttpRequestUtil.setHttpsConnect(false);
		HttpRequestUtil.getInstance().sendRequest(rw);
	}
	
	public void reDrawPic(final Handler handler,final String noteid){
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
					handler.sendEmptyMessage(200);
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
		StringBuffer sb = new StringBuffer("http://painting-api.example:8900/RegisterDemo1/servlet/");
		sb.append("FeedBack?jid=");
		sb.append(PGUtil.checkJid(jid));
		sb.append("&ctext=");
		sb.append(ctext);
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
				msg.what=55;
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
					handler.sendEmptyMessage(200);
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
		StringBuffer sb = new StringBuffer("http://painting-api.example:8900/RegisterDemo1/servlet/");
		sb.append("UpLoadUmToken?jid=");
		sb.append(PGUtil.checkJid(jid));
		sb.append("&passwd=");
		sb.append(passwd);
		sb.append("&token=");
		sb.append(token);
		String url = sb.toString();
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
				msg.what=58;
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
					handler.sendEmptyMessage(200);
				}
			}
		};
		rw.fCallback = failture;
		HttpRequestUtil.setHttpsConnect(false);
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
						JSONArray array = obj.getJSONArray("relist");
						if(array!=null&&array.length()>0){
							for(int i =0;i<array.length();i++){
								JSONObject tempObj =array.getJSONObject(i);
								SearchNoteBean bean = new SearchNoteBean();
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
				msg.what=57;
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
					handler.sendEmptyMessage(200);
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
				msg.what=56;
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
					handler.sendEmptyMessage(200);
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
		List<RankInfo> list = new ArrayList<RankInfo>();
		try {
		if(c!=null){
			if(PGUtil.isDEBUG())Log.i("HttpManager","作品推荐："+jcontent.toString());
			String ctext="";
			if(jcontent.has("ctext"))ctext= jcontent.getString("ctext");
			JSONArray array=jcontent.getJSONArray("relist");
			if(array!=null&&array.length()>0){
				for(int i=0;i<array.length();i++){
					RankInfo info=new RankInfo();
					JSONObject js=array.getJSONObject(i);
					info.setCtext(ctext);
					info.setNotetype(3);
					info.setAnon(js.getInt("anon"));
					info.setHeadline(js.getString("headline"));
					info.setNoteid(js.getInt("noteid")+"");
					info.setUrl(js.getString("url"));
					info.setNickname(js.getString("nickname"));
					info.setJid(js.getString("jid"));
					list.add(info);
				}
			}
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
		handler.post(new Runnable() {
			public void run() {
				PGUtil.showToast(c,R.string.service_unavailable);
			}
		});
	}
	
	
	private List<Note> parserJsonArray(JSONArray array,int type) throws JSONException{
		List<Note> list=new ArrayList<Note>();
		if(array!=null&&array.length()>0){
			for(int i=0;i<array.length();i++){
				JSONObject tempObj =array.getJSONObject(i);
				Note note=new Note();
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
					if(minNoteid==0){
						minNoteid=noteid;
					}else if(minNoteid>noteid){
						minNoteid=noteid;
					}
				}
			}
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
