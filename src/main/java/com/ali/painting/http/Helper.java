/*
 * App-wide helper singleton for a network availability check, one reusable progress dialog, one
 * reused Toast, the SD card path, date formatting and a blank-string test, plus shared URL and
 * separator constants. getInstance(Application) must run before netIsOpen can really query
 * connectivity; get() alone leaves the Application null and netIsOpen then reports true. Dialog
 * and toast state lives in fields, so later calls reuse or replace the earlier instance.
 */
package com.ali.painting.http;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 一些工具信息的整理，包括打开netIsOpen，写sdcard上等;
 *
 */
public class Helper {
	/**URL前缀**/
	public final static String URL_PREFIX = "http://203.0.113.10:1000/News/test01.aspx?case=";
	/**IP地址**/
	public final static String URL_IP = "http://203.0.113.10:1000";
	/**||用正则来表示**/
	public final static String SPLITE_SER ="\\|\\|";
	/**||写文件是用到**/
	public final static String SPLITE_ADD = "||";
	/**响应时间限制**/
	public final static int TIME_LIMIT = 30 * 1000;
	
  /**文件保存标记**/
  /**ID**/
  public final static String NEWS_ID_KEY = "id";
  /**页面标题**/
  public final static String NEWS_TITLE_KEY = "newstitle";
  /**文章出处**/
  public final static String NEWS_AUTHOR_KEY = "newsinfo";
  /**发布时间**/
  public final static String NEWS_TIME = "newstime";
  
	public void dismissProgressDlg(Context c){
		if(pDialog != null && pDialog.isShowing() ){
			pDialog.dismiss();
			pDialog = null;
		}
	}
  
	public boolean netIsOpen() {
		// Starts true, so without a stored Application the check reports the network as available.
		boolean bisConnFlag = true;
		if (app != null) {
			ConnectivityManager conManager = (ConnectivityManager) app
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
			// 判断当前网络是否可用
			if (networkInfo == null || !networkInfo.isAvailable()) {
				// No active network, or one reported as unavailable, counts as closed.
				bisConnFlag = false;
			}
			Log.d(TAG, "==========netIsOpen======" + bisConnFlag);
		}
		return bisConnFlag;

	}
	/**
	 * Reuses the stored dialog when it is not showing; a showing one is dismissed and replaced
	 * with a new dialog built on c, then the string resource is set as the message and shown.
	 */
	public void showProgressDlg(Context c, int strid){
		if(pDialog == null){
			pDialog= new ProgressDialog(c);
			pDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
	   		   public void onDismiss(DialogInterface dialog) {
	   			   Log.i("----------->", "-------onDismiss-------");
	   			   // Identity check, so a late dismiss callback from an older dialog does not
	   			   // clear a newer one already stored in pDialog.
	   			   if (pDialog == dialog) pDialog = null;
	   		   }
	   	   });
		}else if(pDialog.isShowing()) {
			pDialog.dismiss();
			pDialog = null;
			pDialog =new ProgressDialog(c);
		}
		pDialog.setMessage(c.getString(strid));
		pDialog.show();
	}
    private ProgressDialog pDialog;
    private static Application app;
    private static Helper mHelper;
    private Helper(){}
    /**
     * Stores the Application statically for netIsOpen, then returns the shared instance; each call
     * overwrites the stored Application.
     */
    public static Helper getInstance(Application temp){
    	app = temp;
    	return get();
    }
    public static Helper get(){
    	if(mHelper == null){
    		mHelper = new Helper();
    	}
    	return mHelper;
    }
    private static final String TAG = "Helper";
    /**获得SD卡路径**/
    public String getSdPath() {
    	String sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState()
				.equals(android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		// Returns null unless storage is mounted and its root directory is writable.
		if (sdCardExist && Environment.getExternalStorageDirectory().canWrite()) {
			sdDir = Environment.getExternalStorageDirectory().getPath();// 获取跟目录
		}

		return sdDir;
	}
    public String dateToString(long time){
    // A new formatter is built per call and uses the device's default time zone, e.g. 0L prints
    // 1970/01/01 00:00:00 only when that zone is UTC.
    SimpleDateFormat   formatter=new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");  
    Date date = new Date(time); 
    return formatter.format(date);
    }
    public boolean isStringNull(String str){
    	// Whitespace-only text counts as empty, e.g. "  " gives true.
    	return str == null || str.trim().length() <= 0;
    }
    private static Context mContext;
    private static Toast mToast;
    /**
     * Keeps one Toast tied to the application context: a new one is made on the first call or when
     * that context changes; otherwise only the text of the existing toast is swapped, so rapid
     * calls update one toast instead of queueing several.
     */
    public void showToast(Context c, int strId){
    	if(c != null){
    	   c = c.getApplicationContext();
    	   if(mContext != null){
    		   if(!c.equals(mContext)){
    			   mContext = c;
    			   mToast = Toast.makeText(mContext, strId, Toast.LENGTH_SHORT);
    		   }
    	   }else{
    		   mContext = c;
    		   mToast = Toast.makeText(mContext, strId, Toast.LENGTH_SHORT);
    	   }
    	   if (mToast == null) {
   			mToast = Toast.makeText(mContext, strId, Toast.LENGTH_SHORT);
   		} else {
   			mToast.setText(strId);
   		}
    	   mToast.show();
    	}
    }
    public static int screenW = 480;
    public static int screenH = 800;
}
