/*
 * Stores each conversation's chat history as a GBK-encoded text file with one message per line in
 * the form name|text|millis, where the name is "我" for messages the user sent. setMap builds a
 * line and passes it to WriteFiletoSD, which reads the whole file and rewrites it with the line
 * appended. The removal methods rewrite or delete the file in the same way, and ReadFilefromSD
 * parses it back into maps keyed name, text and time. The writing and removal methods are
 * synchronized on the single instance and, after a change, post a what=5 message to the static
 * mHandler when one is set. File paths depend on the account_username preference.
 */
package com.ali.painting.mode;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import com.ali.painting.utils.PGUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.util.EncodingUtils;

/**
 *聊天记录类
 */
public class HistoryTextRecod {
	private static String TAG = "HistoryTextRecod";
	/**
	 * Single shared instance. It is volatile so the unlocked null check in getInstance sees a
	 * fully built object.
	 */
	static volatile HistoryTextRecod hr;
	/**
	 * Static and set from outside. It receives the what=5 change notices, each sent with a 50 ms
	 * delay.
	 */
	public static Handler mHandler = null;
	 /**
	  * Marker put in place of newlines so that a multi-line body stays on one file line.
	  * ReadFilefromSD turns it back into "\n".
	  */
	 String lineBreak = "<换行>";
	 private Context context;
	 Intent intent;
		private SharedPreferences mSettings;
	/**
	 * Only the context from the first getInstance call is kept. Later calls ignore their argument.
	 */
	private HistoryTextRecod(Context context) {
		mSettings = PreferenceManager.getDefaultSharedPreferences(context);
		this.context=context;
	}

	private static synchronized void syncInit(Context context) {
		if (hr == null) {
			hr = new HistoryTextRecod(context);
		}
	}

	// 获取单利对象
	public static HistoryTextRecod getInstance(Context context) {
		// Double-checked locking: the lock in syncInit is taken only while no instance exists.
		if (hr == null) {
			syncInit(context);
		}
		return hr;
	}

	// 写入文件
	public synchronized void setMap(int type,String jid, String body) {

		// Current time in milliseconds becomes the third field. For example, type 0 with body "hi"
		// becomes "我|hi|<millis>\n".
		long dataString = System.currentTimeMillis();
		Log.d(TAG, "setMap body11=="+body);
		if(body.contains("\n")){
			Log.e(TAG, "setMap body.contains\n");
			body= body.replaceAll("\n", lineBreak);
		}
		Log.d(TAG, "setMap body22=="+body);
		// Type 0 marks the user's own message. Any other type uses the jid as the name field.
		if(type==0){//表示发信息人
			body = "我" + "|" + body+"|"+dataString+"\n";
		}else{
			body = jid + "|" + body +"|"+dataString+"\n";
		}
		
			// The jid is also the conversation's file name, so each peer gets one file.
			WriteFiletoSD(jid, body);
	}
	// 写文件
	public synchronized void WriteFiletoSD(String filename, String body) {
		try {
			// Waits 500 ms while holding the instance lock, so every other synchronized call on
			// this object also waits.
			Thread.sleep(500);
		} catch (InterruptedException e1) {
			Log.e(TAG, "WriteFiletoSD Exception", e1);
		}
		String path = getFilePath(filename);
		try {
			FileInputStream fin = null;
			String res = "";
			File f = new File(path);
			// A new file starts empty, so res stays "" and the file holds only this line.
			if (!f.exists()) {
				f.createNewFile();
			} else {
				fin = new FileInputStream(path);

				// available() is used as the file size, and the whole file is read in one read
				// call.
				int length = fin.available();
				byte[] buffer = new byte[length];
				if (fin != null) {
					fin.read(buffer);
					res = EncodingUtils.getString(buffer, "GBK");// 依Byte读取
					fin.close();
				}

			}
			Log.d(TAG, "WriteFiletoSD res + body ="+res + body);
			// The whole file is rewritten each time, so the cost of a write grows with the length
			// of the history.
			byte[] bytes = (res + body).getBytes("GBK");
			FileOutputStream fout = new FileOutputStream(path);
			if (fout != null) {
				try {
					fout.write(bytes);
				} finally {
					fout.close();
				}
			}
			String[] ms = (res + body).split("\n");

		} catch (Exception e) {
			// A failure whose message contains "space" sends the no-space broadcast. Any other
			// failure sends the write-error broadcast. Each broadcast is gated by a preference
			// that defaults to true.
			if(e.getMessage().toString().contains("space")){
				Log.e(TAG, "WriteFiletoSD Exception if-");
				  if(mSettings.getBoolean("no_space", true)){
					  intent = new Intent();
					  intent.setAction("no.sdcard.space.action");
					  context.sendBroadcast(intent);
				  }
			}else{
				Log.e(TAG, "WriteFiletoSD Exception else-");
				  if(mSettings.getBoolean("write_error", true)){
					  intent = new Intent();
					  intent.setAction("write.sdcard.error.action");
					  context.sendBroadcast(intent);
				  }
			}
			e.printStackTrace();
			
		}
		// Posted even when the write failed. obj carries the file name so the receiver knows which
		// conversation changed.
		if (mHandler != null) {
			Message m = new Message();
			m.what = 5;
			m.obj = filename;
			mHandler.sendMessageDelayed(m,50);
		}
	}
	
	
	/**
	 * Synchronized like the other writers. The what=5 message sent here carries no file
	 * name.
	 */
	public synchronized void removeAllMessFileBySD(String filename){
		//删除文件
		try {
			// Deletes the file if it exists. The notice is sent in either case.
			File f = new File(getFilePath(filename));
			if(f.exists()){
				f.delete();
			}
			if(mHandler != null){
				mHandler.sendEmptyMessageDelayed(5,50);
			}
		} catch(Exception e){
			e.printStackTrace();
			Log.e(TAG, "removeAllMessFileBySD--"+e);
		}
	}
	
	// 删除一条消息
	public synchronized void removeOneMessFromSd(String filename, int position) {
		// position counts lines in the file. It matches the index in ReadFilefromSD's list only
		// while every line parsed into an entry.
		try {
			FileInputStream fin = null;
			String res = "";
			String path = getFilePath(filename);
			File f = new File(path);
			// A missing file returns at once, so no what=5 message is sent.
			if (!f.exists()) {
				return;
			} else {
				fin = new FileInputStream(path);

				int length = fin.available();
				byte[] buffer = new byte[length];
				if (fin != null) {
					fin.read(buffer);
					res = EncodingUtils.getString(buffer, "GBK");// 依Byte读取
					String[] ms = res.split("\n");
					res = "";
					// Rebuilds the file without the chosen line. For lines a, b and c with
					// position 1 the result is "a\nc\n". An out-of-range position leaves the
					// content unchanged.
					for (int i = 0; i < ms.length; i++) {
						if (i != position) {
							res = res + ms[i] + "\n";
						}
					}
					fin.close();
				}
			}
			FileOutputStream fout = new FileOutputStream(path);
			byte[] bytes = res.getBytes("GBK");
			if (fout != null) {
				fout.write(bytes);
				fout.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "WriteFiletoSD e" + e);
		}
		if (mHandler != null) {
			mHandler.sendEmptyMessageDelayed(5,50);
		}
	}

	
	/**
	 * Drops the first 500 lines. HistroyAdaper calls this when its list exceeds 1500 entries.
	 */
	public synchronized void removeFiveFromSd(String filename) {
		try {
			FileInputStream fin = null;
			String res = "";
			String path = getFilePath(filename);
			File f = new File(path);
			if (!f.exists()) {
				return;
			} else {
				fin = new FileInputStream(path);

				int length = fin.available();
				byte[] buffer = new byte[length];
				if (fin != null) {
					fin.read(buffer);
					res = EncodingUtils.getString(buffer, "GBK");// 依Byte读取
					Log.d(TAG, "removeOneMessFromSd res==" + res);
					String[] ms = res.split("\n");
					res = "";
					for (int i = 0; i < ms.length; i++) {
						// Only lines from index 500 onward are kept. For example, 1600 lines leave
						// 1100, and a file of 500 lines or fewer becomes empty.
						if (i >= 500) {
							res = res + ms[i] + "\n";
						}
					}
					Log.d(TAG, "removeOneMessFromSd res==" + res);
					fin.close();
				}
			}
			FileOutputStream fout = new FileOutputStream(path);
			byte[] bytes = res.getBytes("GBK");
			if (fout != null) {
				fout.write(bytes);
				fout.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "WriteFiletoSD e" + e);
		}
		if (mHandler != null) {
			mHandler.sendEmptyMessageDelayed(5,50);
		}
	}

	/**
	 * Returns null when the file cannot be opened, for example when it does not exist. An empty
	 * file gives an empty list.
	 */
	public ArrayList<HashMap<String, String>> ReadFilefromSD(String filename) {
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		String line = "";
		try {
			String path = getFilePath(filename);

			FileInputStream fin = new FileInputStream(path);

			int length = fin.available();
			byte[] buffer = new byte[length];
			if (fin != null) {
				fin.read(buffer);
				line = EncodingUtils.getString(buffer, "GBK");// 依Byte读取
				fin.close();
			}

			if (line != null && line.length() > 0) {

				// The regex is an escaped newline, so the split happens on each newline.
				String[] ms = line.split("\\\n");
				for (int i = 0; i < ms.length; i++) {
					HashMap<String, String> map = new HashMap<String, String>();
					String[] msgs = ms[i].split("\\|");
					// More than three fields means the text itself held '|'. The name runs up to
					// the first '|', the time follows the last one, and everything between is the
					// text. For example, "我|a|b|123" gives name 我, text "a|b" and time 123.
					if (msgs.length > 3) {
						int cut = ms[i].lastIndexOf('|');
						msgs = new String[] { msgs[0], ms[i].substring(msgs[0].length() + 1, cut), ms[i].substring(cut + 1) };
					}
					// A line with no '|' has no msgs[1]. The exception is caught here and only
					// that line is skipped.
					try {
						map.put("name", msgs[0]);
						if(msgs[1].contains(lineBreak)){
							msgs[1] = msgs[1].replaceAll(lineBreak, "\n");
						}
						map.put("text", msgs[1]);
						// A line with just two fields gets time "0".
						if(msgs.length > 2){
							map.put("time", msgs[2]);
						}else{
							map.put("time", "0");
						}
						list.add(map);
					} catch (Exception e) {
						Log.e(TAG, "ReadFilefromSD");
						e.printStackTrace();
					}
				}
			}

		} catch (Exception e) {
			Log.e(TAG, "ReadFilefromSD-Exception-"+e);
			e.printStackTrace();
			return null;
		}
		return list;
	}

	/**
	 * Builds <sdPath>/huaba/user/<u>/talkfiles/<filename>_<u>.txt, where u is the account user
	 * name. It creates the directories when they are missing. For example, user bob and file amy
	 * give .../talkfiles/amy_bob.txt.
	 */
	private String getFilePath(String filename) {
		StringBuffer pathNameBuf = new StringBuffer(BitmapCache.getInstance().getSdPath());
		pathNameBuf.append("/huaba/user");
		pathNameBuf.append("/");
		pathNameBuf.append(getNameFromJID());
		pathNameBuf.append("/talkfiles");
		pathNameBuf.append("/");
		
		String pathName = pathNameBuf.toString();
		File file = new File(pathName);
		if (!file.exists()) {
			file.mkdirs();
		} 
		pathNameBuf.append(filename);
		pathNameBuf.append("_");
		pathNameBuf.append(getNameFromJID());
		pathNameBuf.append(".txt");
		Log.d(TAG, "getFilePath==="+pathNameBuf.toString());
		return pathNameBuf.toString();
	}
	/**
	 * The user name in account_username (the part before '@' of a jid).
	 */
	private String getNameFromJID(){
		// Defaults to "" when no account is stored.
		String jid = mSettings.getString("account_username", "");
		return PGUtil.cutJid(jid);
	}
}
