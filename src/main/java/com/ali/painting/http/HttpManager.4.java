package com.ali.painting.http;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import com.ali.painting.db.DBAdapter;
import com.ali.painting.model.AdminInfoBean;
import com.ali.painting.model.LabelBean;
import com.ali.painting.model.LabelReplyBean;
import com.ali.painting.model.Note;
import com.ali.painting.model.SectionBean;
import com.ali.painting.service.myservice.JsonContentMgr;
import com.ali.painting.utils.PGUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpManager {

	//获取版块下的帖子列表
	public void getPostList(final Handler handler,String jid, int forumid,
			int num, long comtime){
		StringBuffer buffer = new StringBuffer("http://s.server.example:8900/RegisterDemo1/servlet/");
		buffer.append("GetPostList?");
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
						JSONArray array = jsonObj.getJSONArray("relist");
						if(array != null){
							for(int i = 0; i < array.length(); i++){
								JSONObject contentObj = array.getJSONObject(i);
								if(contentObj != null){
									LabelBean bean = new LabelBean();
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
				msg.what = 33;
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
					handler.sendEmptyMessage(200);
			}
			
		};
		
		rw.fCallback = failture;

		HttpRequestUtil.setHttpsConnect(false);
		HttpRequestUtil.getInstance().sendRequest(rw);
	}

	//回复列表
	public void getReplyList(final Handler handler,String jid, int forumid,
			int postid, int num, int maxqid){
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
				int mNum = -1;
				if(!PGUtil.isStringNull(result)){
					JSONObject jsonObj;
					try {
						jsonObj = new JSONObject(result);
						if(jsonObj.has("comnum"))
							mComnum = jsonObj.getInt("comnum");
						if(jsonObj.has("num"))
							mNum = jsonObj.getInt("num");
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
									JSONArray attachArray = contentObj.getJSONArray("attach");
									if(attachArray != null && attachArray.length() > 0){
										ArrayList<Note> attachList = new ArrayList<Note>();
										for(int j = 0; j < attachArray.length(); j++){
											JSONObject attachObj = attachArray.getJSONObject(j);
											if(attachObj != null && attachObj.has("type") && attachObj.has("value")){
												Note note = new Note();
												try{
													note.setNoteType(attachObj.getInt("type"));
												}catch(Exception e){
													note.setNoteType(0);
													e.printStackTrace();
												}
												// type 12 attachments carry a url instead of a note id
												try{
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
												if(attachObj.has("url"))
													note.setNailPath(attachObj.getString("url"));
												
												attachList.add(note);
											}
										}
										bean.setReplyAttachList(attachList);
									}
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
				msg.what = 35;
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
					handler.sendEmptyMessage(200);
			}
			
		};
		
		rw.fCallback = failture;

		HttpRequestUtil.setHttpsConnect(false);
		HttpRequestUtil.getInstance().sendRequest(rw);
	}

	//版块列表
	public void getPlateList(final Context context,final Handler handler,String reqid){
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

				if(PGUtil.isStringNull(result))
					return result;
				try {
					JSONObject obj = new JSONObject(result);
					JSONArray array = obj.getJSONArray("relist");
					if(array == null || array.length() <= 0)
						return result;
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
					handler.sendEmptyMessage(32);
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
					handler.sendEmptyMessage(200);
			}
			
		};
		
		rw.fCallback = failture;

		HttpRequestUtil.setHttpsConnect(false);
		HttpRequestUtil.getInstance().sendRequest(rw);
	}

	//获取某版块的详细信息
	public void getPlateInfo(final Handler handler,int forumid){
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
								adminBean.setAdmin(adminObj.getString("nickname"));
								adminBean.setJid(adminObj.getString("jid"));
								
								list.add(adminBean);
							}
							bean.setAdminList(list);
						}
					}
					Message msg = Message.obtain();
					msg.what = 34;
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
				msg.what = 36;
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
					handler.sendEmptyMessage(200);
			}
		};
		
		rw.fCallback = failture;
		
		HttpRequestUtil.setHttpsConnect(false);
		HttpRequestUtil.getInstance().sendRequest(rw);
	}

	// 回复帖子
	public void replyPost(final Handler handler, final String jid,final String mTojid, final int postid, final String nickname,final String headline, final String ctext, final List<Note> list){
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
				msg.what = 37;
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
					handler.sendEmptyMessage(200);
			}
		};
		
		rw.fCallback = failture;
		
		HttpRequestUtil.setHttpsConnect(false);
		HttpRequestUtil.getInstance().sendRequest(rw);
	}

	//帖子操作
	public void forumOpt(final Handler handler,String jid,int subtype, int postid, String actiontype,int operate){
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
				msg.what = 38;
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
					handler.sendEmptyMessage(200);
			}
			
		};
		
		rw.fCallback = failture;

		HttpRequestUtil.setHttpsConnect(false);
		HttpRequestUtil.getInstance().sendRequest(rw);
	}

}
