/*
 * Holds helpers for the XMPP session. It checks the service facade together with the app-wide
 * network flag. It pushes the nickname and signature as presence status. At startup it decides
 * whether to log in with the stored account, restore the account from temporarily saved info, or
 * auto-register with the server uuid.
 */
package com.ali.painting.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.RemoteException;
import android.util.Log;

import com.ali.painting.HuabaApplication;
import com.ali.painting.http.HttpManager;
import com.ali.painting.service.aidl.IXmppFacade;

public class ReqUtil {

	/**
	 * Joins fields in one string: the status is name + tag + signature, and the temporary account
	 * info is email + tag + jid + tag + password.
	 */
	public static final String SPLIT_TAG = "#*#**#*#";
	
	private ReqUtil() {
		super();
	}
	
	private static ReqUtil reqUtil;	
	/**
	 * Creates the instance lazily without synchronization.
	 */
	public static ReqUtil getInstance(){
		if(reqUtil == null)
			reqUtil = new ReqUtil();
		return reqUtil;
	}
	
	/**
	 * 获取IXmppFacade服务不为null，并且没有关闭网络
	 */
	public boolean isFacadeNotNull(IXmppFacade mXmppFacade, Context ctx){
		// True only when the facade exists and the network flag is set; ctx plays no part in the
		// check.
		if(mXmppFacade != null && HuabaApplication.mIsNetworkConnect){
			return true;
		}
		
		return false;
	}
	
	public void changeStatusUtil(IXmppFacade mXmppFacade, SharedPreferences mSettings, Context ctx) {
		String name = PGUtil.getNickName(mSettings);
		String signature = PGUtil.getSignText(mSettings);
	
		String status_msg = name + SPLIT_TAG + signature;
		try {
			// Nothing is sent when the check fails; a RemoteException is printed and any other
			// exception is swallowed.
			if(isFacadeNotNull(mXmppFacade, ctx)){
				Log.i("ReqUtil", "--------changeStatusUtil--------");
				mXmppFacade.changeStatus(500, FourBytesCheck.emoji2hbsign(status_msg));
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (Exception e) {
		}
	}
	
	//如果没有账号，自动连接校验
	public static String autoRegisterOrLogin(Context context, Handler mHandler){
		// Returns the jid read from preferences or from the temporary info. On the registration
		// paths it returns the empty value, and the outcome of registration arrives later through
		// mHandler.
		String userJid;
		
		String userEmail = HuabaApplication.mSettings.getString("account_email", "");
		userJid = PGUtil.cutJid(HuabaApplication.mSettings.getString("account_username", ""));
		String userPass = HuabaApplication.mSettings.getString("account_password", "");
		
		if(!PGUtil.isStringNull(userJid)){			//直接开始登陆
			PGUtil.saveAccountInfo(userEmail, userJid, userPass);
			PGUtil.autoLogin(context, mHandler);
		}else{					//检查临时保存的账号信息中是否有用户信息
			String tempAccountInfo = PGUtil.readAccountInfo();
			if(!PGUtil.isStringNull(tempAccountInfo)){
				String email = tempAccountInfo.substring(0, tempAccountInfo.indexOf(SPLIT_TAG));
				tempAccountInfo = tempAccountInfo.substring(tempAccountInfo.indexOf(SPLIT_TAG) + SPLIT_TAG.length());
				userJid = PGUtil.cutJid(tempAccountInfo.substring(0, tempAccountInfo.indexOf(SPLIT_TAG)));
				Log.i("ReqUtil", "-------------->jid:"+userJid);
				
				// 如果临时账号信息中也没有用户jid，则自动注册
				if(!PGUtil.isStringNull(userJid)){
						String pswd = tempAccountInfo.substring(tempAccountInfo.indexOf(SPLIT_TAG) + SPLIT_TAG.length());
						String jid = PGUtil.removePrefix(userJid);
						SharedPreferences.Editor editor = HuabaApplication.mSettings.edit();
						editor.putString("account_email", email);
						editor.putString("account_username", jid);
						// An empty stored password is replaced with a default before it is saved,
						// so autoLogin always finds a password.
						if("".equals(pswd))
							pswd = "123456";
						editor.putString("account_password", pswd);
						editor.commit();
						PGUtil.autoLogin(context, mHandler);
				}else{
					// The server uuid comes from preferences first and falls back to
					// PGUtil.readServeruuid when empty.
					String serveruuid = HuabaApplication.mSettings.getString("account_serveruuid", "");
					if(PGUtil.isStringNull(serveruuid))
						serveruuid = PGUtil.readServeruuid();
					HttpManager.getInstance().autoRegister(context, mHandler, serveruuid);
				}
			}else{
				String serveruuid = HuabaApplication.mSettings.getString("account_serveruuid", "");
				if(PGUtil.isStringNull(serveruuid))
					serveruuid = PGUtil.readServeruuid();	
				
				HttpManager.getInstance().autoRegister(context, mHandler, serveruuid);
			}
		}
		
		return userJid;
	}
	
}
