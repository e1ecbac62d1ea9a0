/*
 * Wraps ShareSDK. wxShare shares straight to a named platform as a web page. showShare opens the
 * OnekeyShare dialog linking to the note's HTML5 page and adds that link to Sina Weibo text.
 * showShare1 opens the same dialog with the home link. The singleton is its own
 * PlatformActionListener, and its callbacks are empty, so share results are ignored.
 */
package com.ali.painting.utils;

import android.content.Context;
import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.ali.painting.R;

import java.util.HashMap;

public class ShareUtil implements PlatformActionListener{
	
	private ShareUtil(){}
	
	private static ShareUtil shareUtil;
	public static ShareUtil getInstance(){
		if(shareUtil == null)
			shareUtil = new ShareUtil();
		return shareUtil;
	}
	
	/**
	 * 微信分享
	 */
	public Platform wxShare(Context c, String optName, String noteid, String path){
		// Title and text are fixed strings; only the page URL (built from noteid) and the image
		// path vary per call.
		cn.sharesdk.framework.Platform.ShareParams sp = new cn.sharesdk.framework.Platform.ShareParams();
		sp.setTitle("title");
		sp.setText("content");
		// 4: 网页分享
		sp.setShareType(4);
		sp.setUrl("http://share.example:9900/RegisterDemo1/servlet/GetHtml5?noteid="+noteid);
		sp.setImagePath(path);
		// optName must be a platform name registered with ShareSDK. The listener is set before
		// share so callbacks reach this instance.
		Platform plat = cn.sharesdk.framework.ShareSDK.getPlatform(optName);
		plat.setPlatformActionListener(this); 
		// 执行图文分享
		plat.share(sp); 
		return plat;
	}
	
	// 初始化分享
	public void showShare(Context c, String name, String content, String noteid, String filePath) {
		// The SDK is initialized on every call, before the dialog is built.
		ShareSDK.initSDK(c);
		OnekeyShare oks = new OnekeyShare();
		//关闭sso授权
		oks.disableSSOWhenAuthorize(); 
		
		// title标题
		oks.setTitle(name);
		// titleUrl是标题的网络链接
		oks.setTitleUrl("http://share.example:9900/RegisterDemo1/servlet/GetHtml5?noteid="+noteid);
		// An empty content string falls back to the share_content resource.
		if(PGUtil.isStringNull(content)){
			content = c.getString(R.string.share_content);
		}
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
		    @Override
		    public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
		    	Log.i("ShareUtil","------>"+platform.getName());
		    	// Only the platform named "SinaWeibo" gets the note link appended to its text;
		    	// every other platform keeps the text unchanged.
		    	if("SinaWeibo".equals(platform.getName())){
			    	paramsToShare.setText(paramsToShare.getText() + " 欣赏绘画过程:" + "http://share.example:9900/RegisterDemo1/servlet/GetHtml5?noteid=" + noteid);
		    	}
		    }
		});
		oks.setText(content);
		oks.setImagePath(filePath);
		// 分享程序的备注
		oks.setComment(c.getString(R.string.share_content));
		
		// site是分享此内容的网站名称
		oks.setSite(c.getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl("http://home.example");
		
		oks.show(c);
	}
	
	// 初始化分享
	public void showShare1(Context c, String name, String content, String filePath) {
		ShareSDK.initSDK(c);
		OnekeyShare oks = new OnekeyShare();
		//关闭sso授权
		oks.disableSSOWhenAuthorize(); 
		
		// title标题
		oks.setTitle(name);
		// titleUrl是标题的网络链接
		oks.setTitleUrl("http://home.example");
		if(PGUtil.isStringNull(content)){
			content = c.getString(R.string.share_content);
		}
		oks.setText(content);
		oks.setImagePath(filePath);
		// 分享程序的备注
		oks.setComment(c.getString(R.string.share_content));
		
		// site是分享此内容的网站名称
		oks.setSite(c.getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl("http://home.example");
		
		oks.show(c);
	}
	
	
	/**
	 * The three listener callbacks are empty, so cancel, completion and error pass unhandled.
	 */
	@Override
	public void onCancel(Platform arg0, int arg1) {
	}

	@Override
	public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
	}

	@Override
	public void onError(Platform arg0, int arg1, Throwable arg2) {
	}

}
