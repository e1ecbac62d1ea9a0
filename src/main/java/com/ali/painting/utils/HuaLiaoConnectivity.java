/*
 * Static helpers that ask Android system services whether a network is connected and what kind it
 * is: any active connection, a Wi-Fi association, or a mobile network type.
 */
package com.ali.painting.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

public final class HuaLiaoConnectivity
{
	private HuaLiaoConnectivity(){}

    /**
     * Cached from the first context passed to isConnected; later calls reuse it and ignore the
     * service of their own context.
     */
    static ConnectivityManager cm;
    
    public static boolean isConnected(Context ctx)
    {
    	if(cm==null)
    	{
    		cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
    	}
    	
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && ni.isConnected();
    }
    
    // reports true when the Wi-Fi connection is in the connected state
    public static boolean isWifi(Context ctx){
    	WifiManager wm = (WifiManager)ctx.getSystemService(Context.WIFI_SERVICE);
    	
    	WifiInfo wi = wm.getConnectionInfo();
    	if(wi!=null && 
    			WifiInfo.getDetailedStateOf(wi.getSupplicantState())!=NetworkInfo.DetailedState.OBTAINING_IPADDR &&
    			WifiInfo.getDetailedStateOf(wi.getSupplicantState())==NetworkInfo.DetailedState.CONNECTED)
    	{
    		return true;
    	}
    	return false;
    	
    }
    
    public static boolean isUmts(Context ctx) 
    {
        TelephonyManager tm = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);    
        // Compares numeric type constants, so any type numbered at or above UMTS counts, such as
        // HSDPA or LTE; EDGE and GPRS do not.
        return tm.getNetworkType() >= TelephonyManager.NETWORK_TYPE_UMTS;
    }
    
    public static boolean isEdge(Context ctx) 
    {
        TelephonyManager tm = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);    
        return tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_EDGE;
    }  
    
}
