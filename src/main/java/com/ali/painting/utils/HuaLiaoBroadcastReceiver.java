/*
 * Handles system connectivity changes and three storage-error broadcasts. On a connectivity change
 * it records whether a network is connected in a shared application flag. It then sends the
 * reconnect broadcast whether connected or not. For a missing SD card, no space, or a write error,
 * it stores false under a matching key in the shared settings and opens an error screen with a
 * matching message. The receiving context is kept in a field so showWriteErrorDialog can start
 * that screen.
 */
package com.ali.painting.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.util.Log;

import com.ali.painting.HuabaApplication;
import com.ali.painting.R;
import com.ali.painting.ui.ErrorToastActivity;

public class HuaLiaoBroadcastReceiver extends BroadcastReceiver{
	public final static String TAG = "HuaLiaoBroadcastReceiver";
	public final static String HUALIAO_CONNECTION_CLOSED ="HuaLiaoConnectionClosed";
	public final static String HUALIAO_CONNECTION_RECONNECT ="HuaLiaoConnectionReconnect";
	public final static String HUALIAO_CONNECTION_RECONNECT_SUCCESS ="HuaLiaoConnectionReconnectSuccess";
	public final static String HUALIAO_CONNECTION_RECONNECT_FAIL ="HuaLiaoConnectionReconnectFail";	
	private Context mContext = null;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		mContext = context;
		String intentAction = intent.getAction();			
		Log.i(TAG, "-----------CONNECTIVITY_ACTION--------------intentAction:"+intentAction);
			
		if (intentAction.equals(ConnectivityManager.CONNECTIVITY_ACTION))
		{
				
			Log.i(TAG, "-----------CONNECTIVITY_ACTION--------------isconnected:"+HuaLiaoConnectivity.isConnected(context));
				
			if(HuaLiaoConnectivity.isConnected(context))
			{
				HuabaApplication.mIsNetworkConnect = true;
					
			}
			else
			{
				HuabaApplication.mIsNetworkConnect = false;					
			}
			
			Intent reconnectIntent = new Intent(HUALIAO_CONNECTION_RECONNECT);
			context.sendBroadcast(reconnectIntent);
		}
		else if(intentAction.equals("no.sdcard.action"))
		{
			
			// commit writes the flag synchronously before the error screen is launched.
			SharedPreferences.Editor ed = HuabaApplication.mSettings.edit();
			ed.putBoolean("no_sdard", false);
			ed.commit();
			showWriteErrorDialog(R.string.no_sd_save_fail);
		}
		else if(intentAction.equals("no.sdcard.space.action"))
		{
						
			SharedPreferences.Editor ed = HuabaApplication.mSettings.edit();
			ed.putBoolean("no_space", false);
			ed.commit();
			showWriteErrorDialog(R.string.no_space_save_fail);
		}
		else if(intentAction.equals("write.sdcard.error.action"))
		{
		
			SharedPreferences.Editor ed = HuabaApplication.mSettings.edit();
			ed.putBoolean("write_error", false);
			ed.commit();			
			showWriteErrorDialog(R.string.fail);
		}
	}

	private void showWriteErrorDialog(int msgId) {

		// The message resource id is passed as the titleid extra.
		Intent i = new Intent(mContext, ErrorToastActivity.class);		
		i.putExtra("titleid", msgId);		
		// FLAG_ACTIVITY_NEW_TASK is required because this context belongs to the receiver, not to
		// an activity.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(i);
	}
}
