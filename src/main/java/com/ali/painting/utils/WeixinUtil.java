/*
 * Shares a note to WeChat in three ways. The first is a chooser dialog that offers a friend chat,
 * Moments, or a general share sheet. The second is a ShareSDK webpage share in wxShare, which
 * makes this object the result listener. The third is sending requests straight through the WeChat
 * SDK in sendToWX and wechatShare. One instance holds the context from its first creation, and
 * regWX creates and registers the WeChat API object when it is first needed. The ShareSDK
 * callbacks at the end only log.
 */
package com.ali.painting.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.ali.painting.R;
import com.ali.painting.mode.ListDialog;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXAppExtendObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

public class WeixinUtil implements PlatformActionListener{

	public static final String OFFICIAL_WEBSITE = "http://www.painting-site.example";
	private static final String TAG = "WeixinUtil";
	
	/**
	 * Passed both to createWXAPI and registerApp wherever the WeChat API object is built.
	 */
	public static final String WXAPP_ID = "YOUR_WX_APP_ID";
	
	/**
	 * wxShare appends the note id to this prefix to make the shared page's URL.
	 */
	public static final String DYN_PRE = "http://s.painting-site.example:9900/RegisterDemo1/servlet/GetHtml5?noteid=";
	
	private static WeixinUtil weixinUtil;
	
	private IWXAPI wxapi;
	
	private static final int THUMB_SIZE = 48;
	
	private Context mContext;
	
	private WeixinUtil(Context context) {
		mContext = context;
	}
	
	/**
	 * The first call creates the instance. Later calls return that same instance and ignore their
	 * context argument.
	 */
	public static WeixinUtil getInstance(Context context) {
		if(weixinUtil == null) {
			weixinUtil = new WeixinUtil(context);
		}
		
		return weixinUtil;
	}
	
	/**
	 * Creates and registers the API only once. sendToWX calls this first so that wxapi is set
	 * before sendReq.
	 */
	private void regWX() {
		if(wxapi == null) {
			wxapi = WXAPIFactory.createWXAPI(mContext, WXAPP_ID, true);
			wxapi.registerApp(WXAPP_ID);
		}
	}

	/**
	 * 
	* 弹出选择分享方式的对话框
	* @param mContext
	* @param title
	* @param content
	* @param noteid
	* @param path
	 */
	public void showWXDialog(final Context mContext, final String title, final String content, final String noteid, final String path) {
		
		// Row 0 holds the icons and row 1 holds the label strings. Column i of both rows describes
		// list position i, which the click handler below handles.
		final int[][] resid = new int[2][3];
		
		resid[0][0] = R.drawable.ic_tencent;
		resid[0][1] = R.drawable.ic_pengyouquan;
		resid[0][2] = R.drawable.ic_moreshare;
		
		resid[1][0] = R.string.send_to_weixin;
		resid[1][1] = R.string.send_to_pengyouquan;
		resid[1][2] = R.string.per_more;
		
		final ListDialog wxDialog = new ListDialog(mContext);
		wxDialog.setListTitle(R.string.choose_send_method);
		wxDialog.setOperate(resid, new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position,
					long id) {
				// Positions 0 and 1 share through the ShareSDK platforms named Wechat and
				// WechatMoments. Position 2 opens the general share sheet from ShareUtil. Each
				// case closes the dialog after starting its share.
				switch (position) {
				case 0:
					wxShare(mContext,"Wechat", title, content, noteid, path);
					wxDialog.dismiss();
					break;
				case 1:
					wxShare(mContext,"WechatMoments", title, content, noteid, path);	
					wxDialog.dismiss();
					break;
					
				case 2:		//更多分享方式
					ShareUtil.getInstance().showShare(mContext, title, content, noteid, path);
					wxDialog.dismiss();
					break;

				default:
					break;			
				}
			}
		});
	}
	
	/**
	 * 支持微信分享、朋友圈分享
	 * optName：要分享的平台名称，比如：Wechat、WechatMoments
	 */
	@SuppressWarnings("unchecked")
	public Platform wxShare(Context context,String optName, String title, String content, String noteid, String path) {
		// The SDK is initialised on every call, before the platform settings below are applied.
		ShareSDK.initSDK(context);
		HashMap bp = new HashMap();
		// One map sets BypassApproval to false for both WeChat platforms.
		bp.put("BypassApproval", false);
		ShareSDK.setPlatformDevInfo("Wechat", bp);
		ShareSDK.setPlatformDevInfo("WechatMoments", bp);
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle(title);
		// When PGUtil.isStringNull reports the content as empty, the app's default share_content
		// text is used instead.
		sp.setText(PGUtil.isStringNull(content) ? context.getString(R.string.share_content) : content);
		sp.setShareType(Platform.SHARE_WEBPAGE);
		// The link is DYN_PRE followed by noteid, so note id 42 gives the prefix plus 42.
		sp.setUrl(DYN_PRE + noteid);
		sp.setImagePath(path);
		Platform plat = ShareSDK.getPlatform(optName);
		// Share results arrive later through onComplete, onError and onCancel below, which only
		// write to the log.
		plat.setPlatformActionListener(this);
		plat.share(sp);
		
		return plat;
	}
	
	
	/**
	 * 暂无图片，返回null
	 * @return
	 */
	private Bitmap getBitmap() {
		// Callers check for null, so no file data or thumbnail is attached while this returns
		// null.
		return null;
	}
	
	public void shareToWX(int type, String mNoteid) {
	}
	
	//以应用扩展消息发送给微信好友
	public void sendToWX(Context context, String cid, String bonusid, Bitmap b, String title, String description) {
		
		regWX();
		
        WXAppExtendObject appdata = new WXAppExtendObject();
        Bitmap fileBmp = getBitmap();
        if (fileBmp != null) {
        	appdata.fileData = bmpToByteArray(fileBmp, true);
        }
        appdata.extInfo = cid;

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = appdata;
        
        // b is compressed and recycled, so the caller must not use it after this call.
        msg.thumbData = bmpToByteArray(b, true);
        msg.title = title;
        msg.description = description;
        
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // bonusid becomes the transaction id that WeChat returns with its response.
        req.transaction = bonusid;	
        req.message = msg;
        req.scene= 0;		//0 聊天界面   1 朋友圈  2 收藏 
        
        wxapi.sendReq(req);
	}
	//将Bitmap位图转化成byte[]数组
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		// Compresses to JPEG at quality 100. When needRecycle is true, the bitmap's pixels are
		// freed after compression.
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 100, output);
		
		if (needRecycle)
		{
			bmp.recycle();
		}
		byte[] result = output.toByteArray();
		// The bytes have already been copied out, so a failure to close is only printed.
		try {
			output.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
    private String buildTransaction(final String type) {
    	// For example, type "img" at time 1000 gives "img1000", and a null type gives "1000".
    	return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
    
	/**
	 * 分享网页到微信好友或朋友圈
	 */
	public void wechatShare(int flag,String noteid) {
		// Creates and registers a local API object on every call, separate from the wxapi field
		// that regWX sets.
		IWXAPI wxapi = WXAPIFactory.createWXAPI(mContext, WXAPP_ID,true);
		wxapi.registerApp(WXAPP_ID);
		//初始化一个WXWebpageObject对象
        WXWebpageObject webpage = new WXWebpageObject();
        //填写网页的url
        webpage.webpageUrl="www.baidu.com";
        //用WXWebpageObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title="标题";
        msg.description="内容";
        Bitmap thumbBmp = getBitmap();
        if (thumbBmp != null) {
        	msg.thumbData = bmpToByteArray(thumbBmp, true);
        }
        //构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Uses the current time to make each request's transaction id distinct.
        req.transaction=buildTransaction("img");
        req.message=msg;
        //flag为0发送到聊天界面，否则发送到朋友圈
        if(0 == flag){
        	req.scene = SendMessageToWX.Req.WXSceneSession;
        }
        else{
        	req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }
        //调用api接口发送数据到微信
        wxapi.sendReq(req);
		}

	/**
	 * Like onComplete and onError, this only logs the action code ShareSDK reports.
	 */
	@Override
	public void onCancel(Platform platform, int arg1) {
		Log.i(TAG, "----onCancel----arg1:" + arg1); 			
	}

	@Override
	public void onComplete(Platform platform, int arg1,
			HashMap<String, Object> arg2) {
		Log.i(TAG, "----onComplete----arg1:" + arg1);
	}

	@Override
	public void onError(Platform platform, int arg1, Throwable arg2) {
		Log.i(TAG, "----onError----arg1:" + arg1); 			
	}
}
