/*
 * A singleton that uploads a content Uri to Qiniu storage. upLoad records the context, uri and
 * caller handler. Without a cached token it asks HttpManager for one through the inner handler,
 * whose reply 41 stores the token and calls doUpload. Success sends 100 with the public URL
 * DOMAIN+key to the caller. Failure fetches a new token after 4 s and retries, and after three
 * retries it sends 101 with an empty string.
 */
package com.ali.painting.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ali.painting.HuabaApplication;
import com.ali.painting.http.HttpManager;
import com.qiniu.auth.JSONObjectRet;
import com.qiniu.io.IO;
import com.qiniu.io.PutExtra;
import com.qiniu.utils.QiniuException;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

public class SendToQN {
	
	private Context mContext;
	private Uri mUri;
	private Handler outHandler;
	
	/**
	 * The retry count is shared across uploads and is reset after a success or after giving up.
	 */
	private int uploadImageWrongNum = 0;
	private boolean uploading = false;
	private Object obj = new Object();
    private void setUploading(boolean uploading){
		synchronized (obj) {
			this.uploading = uploading;
		}
	}
	private boolean getUploading(){
		synchronized (obj) {
			return this.uploading;
		}
	}
    public static final String DOMAIN = "http://uploads.example/";  
	private static final String TAG = "SendToQN";
	/**
	 * The static token is overwritten from preferences on every upLoad and from each message-41
	 * reply.
	 */
	public static String uptoken = "";
	 
    private SendToQN(){
 		super();
 	}
 	
 	private static SendToQN mSendToQN;
 	public static SendToQN getInstance() {
		if (mSendToQN == null) {
			mSendToQN = new SendToQN();
		}
		return mSendToQN;
	}
 	
 	/**
 	 * 
 	 * @param c
 	 * @param handler	向外部通知返回结果
 	 * @param uri
 	 */
    public void upLoad(Context c, Handler handler, Uri uri){
    	// These fields are replaced per call, so a second upLoad before the first finishes makes
    	// pending retries use the newer uri and handler.
    	outHandler = handler;
		mContext = c;
		mUri = uri;

		uptoken = HuabaApplication.mSettings.getString("token_qiniu", "");
		Log.i(TAG, "------>uptoken empty:"+PGUtil.isStringNull(uptoken));
		if(PGUtil.isStringNull(uptoken)){
			mHandler.sendEmptyMessage(0);
		}else{
			doUpload(c, mUri);
		}	
    }
	 
	 public void doUpload(Context c, Uri uri){  
		Log.i(TAG, "-----doUpload-----uploading:"+getUploading()+",uri:"+uri);
		
		PutExtra extra = new PutExtra();
        extra.params = new HashMap<String, String>();
        extra.params.put("x:a", "测试中文信息");
    	// The key is the JID name plus milliseconds plus a random UUID, MD5-hashed and lowercased,
    	// so each upload gets its own hex key.
    	String key = PGUtil.getNameFromJID(HuabaApplication.mSettings)+System.currentTimeMillis()+UUID.randomUUID().toString();
        key = MD5Util.getMD5String(key).toLowerCase();
        IO.putFile(c, uptoken, key, uri, extra, new JSONObjectRet() { 
            @Override 
            public void onProcess(long current, long total) {
            	Log.i(TAG, "-----onProcess-----current:"+current+",total:"+total);
              // 进度通知
            } 
            
   
            @Override 
            public void onSuccess(JSONObject resp) {
              // 解析上传成功的结果 
            	resp.optString("hash", ""); 
            	resp.optString("x:a", ""); 
            	String key = resp.optString("key", ""); 
            	String redirect = DOMAIN+key;
            	Log.i(TAG, "----onSuccess----resp:"+resp);
            	
            	Log.i(TAG, "----onSuccess----redirect:"+redirect);
            	uploadImageWrongNum = 0;
            	Message msg = Message.obtain();
            	msg.what = 100;
            	msg.obj = redirect;
            	outHandler.sendMessage(msg);
            } 
   
            @Override 
            public void onFailure(QiniuException ex) {
              // 上传失败，重新获取token后重试，超过次数则通知外部
            	Log.i(TAG, "-----onFailure-----ex:"+ex.getMessage()+",uploadImageWrongNum:"+uploadImageWrongNum);
            	// Trace: the first three failures raise the counter from 0 to 3, and each
            	// schedules a token refetch. The fourth failure finds 3 and gives up, so there are
            	// at most four attempts.
            	if(uploadImageWrongNum < 3){
            		mHandler.sendEmptyMessageDelayed(0, 4000);
            		uploadImageWrongNum++;
            	}else{
            		uploadImageWrongNum = 0;
            		Message msg = Message.obtain();
                	msg.what = 101;
                	msg.obj = "";
                	outHandler.sendMessage(msg);
            	}
            } 
        }); 
      }  
	 
	 /**
	  * Created with the instance, so it is bound to the Looper of the thread that first calls
	  * getInstance. It runs message 0 (fetch token) and 41 (token received, upload).
	  */
	 Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				HttpManager.getInstance().getUpToken(mHandler);
				break;
			case 41:
				// A reply without obj keeps the previous token, and the upload is still retried.
				if(msg.obj != null){
					uptoken = msg.obj.toString();
				}
				doUpload(mContext, mUri);
				break;
			default:
				break;
			}
		}
	 };
}
