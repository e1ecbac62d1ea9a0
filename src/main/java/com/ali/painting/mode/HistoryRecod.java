/*
 * Keeps per-conversation records in the app's private files, GBK-encoded, named jid + "_" +
 * account user name + ".du". A variant inserts a numeric id before ".du" for partial content.
 * setMap(int, ...) appends each body to the id file, or deletes that file when the body contains
 * "700000". It also builds pending text in a map keyed by jid+id from bodies containing "100000",
 * until a "700000" body closes it into a "t"+millis line in the main file. setMap(String, String)
 * and getMap flush pending text. Write failures broadcast an action chosen by whether the
 * exception message mentions "space", if the matching preference allows it.
 */
package com.ali.painting.mode;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.ali.painting.utils.PGUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * @文件名称：HistoryRecod.java
 * @描述：聊天记录存取类
 */
public class HistoryRecod {
	/** log日志打印 */
	private String TAG = "HistoryRecod";
	/** 获取sd卡的路径 */
	private String sd = null;
	/**
	 * Created once, so the Context from the first getInstance call is used for all later file
	 * access and broadcasts.
	 */
	static HistoryRecod instance;
	/** 上下文对象 */
	private Context context;
	/** 已聊天未结束标识用map */
	private HashMap<String, String> map = new HashMap<String, String>();
	/** 获取首选项设置 */
	private SharedPreferences mSettings;
	/** intent对象 */
	Intent intent;

	/**
	 * 
	 * 构造函数
	 * 
	 * @param context
	 */
	private HistoryRecod(Context context) {
		// The default preferences supply account_username and the no_space and write_error flags.
		mSettings = PreferenceManager.getDefaultSharedPreferences(context);
		this.context = context;
	}

	private static synchronized void syncInit(Context context) {
		if (instance == null) {
			instance = new HistoryRecod(context);
		}
	}

	/**
	 * 
	 * 方法描述：单例
	 * 
	 * @param context
	 * @return HistoryRecod
	 */
	public static HistoryRecod getInstance(Context context) {
		// The check here is unsynchronized. syncInit checks again under the class lock, so only
		// one instance is built.
		if (instance == null) {
			syncInit(context);
		}
		return instance;
	}

	/**
	 * 
	 * 方法描述：操作map 判断消息类型写入sd卡
	 * 
	 * @param capitalPacksId
	 * @param jid
	 * @param body
	 *            void
	 */
	public synchronized void setMap(int capitalPacksId, String jid, String body) {
		// The id file holds the running partial body. A "700000" body deletes it, and any other
		// body is appended with a trailing "|".
		if (body.contains("700000")) {
			removeLastFile(jid, capitalPacksId);
		} else {
			// /写入缓存
			WriteLastFiletoSD(jid, body, capitalPacksId);

		}
		// Trace with jid "a" and id 3: body "100000x" stores map["a3"]="3or100000x|". A later body
		// "700000" writes "3or100000x|t<millis>\n" and removes the entry.
		if (map.containsKey(jid + capitalPacksId)) {
			if (body.contains("700000") && !body.contains("100000")) {

				// 写入sd卡
				long data = System.currentTimeMillis();
				String s = map.get(jid + capitalPacksId);
				s = s + "t" + data + "\n";
				map.remove(jid + capitalPacksId);
				WriteFiletoSD(jid, s);
			} else if (body.contains("700000") && body.contains("100000")) {
				long data = System.currentTimeMillis();
				String regx = "700000\\|0";
				// Each piece split on "700000|0" becomes its own line with the same timestamp. The
				// first piece extends the pending text and removes the entry, and later pieces
				// start fresh with "3or".
				String[] tt = body.split(regx);
				
				for (int i = 0; i < tt.length; i++) {
					String s = map.get(jid + capitalPacksId);
					if (s == null) {
						s = capitalPacksId + "or" + tt[i] + "|" + "t" + data
								+ "\n";
					} else {
						s = s + tt[i] + "|" + "t" + data + "\n";
						map.remove(jid + capitalPacksId);
					}
					WriteFiletoSD(jid, s);
				}
			} else if (!body.contains("700000") && body.contains("100000")) {
				String s = map.get(jid + capitalPacksId);
				s = s + body + "|";
				map.put(jid + capitalPacksId, s);
			}
		} else {
			if (body.contains("700000") && !body.contains("100000")) {
				long data = System.currentTimeMillis();
				// With no pending text, the line holds only the id, "or" and the time.
				String s = capitalPacksId + "or" + "t" + data + "\n";
				map.remove(jid + capitalPacksId);
				WriteFiletoSD(jid, s);
			} else if (body.contains("700000") && body.contains("100000")) {
				long data = System.currentTimeMillis();
				String regx = "700000\\|0";
				String[] tt = body.split(regx);
				
				for (int i = 0; i < tt.length; i++) {
					String s = capitalPacksId + "or" + tt[i] + "|" + "t" + data
							+ "\n";
					map.remove(jid + capitalPacksId);
					WriteFiletoSD(jid, s);
				}
			} else if (!body.contains("700000") && body.contains("100000")) {
				body = capitalPacksId +"or"+ body + "|";
				map.put(jid + capitalPacksId, body);
			}
		}
	}

	/**
	 * 
	 * 方法描述：只操作map 写入sd卡
	 * 
	 * @param jid
	 * @param body
	 *            void
	 */
	public synchronized void setMap(String jid, String body) {
		// 判断是否已聊天写入缓存txt
		if (map.containsKey(jid + body)) {
			// The key here is jid+body, so body must be the id as text. For example setMap("a",
			// "3") flushes the entry "a3" with "|t"+millis.
			long data = System.currentTimeMillis();
			String s = map.get(jid + body);
			s = s + "|" + "t" + data + "\n";
			map.remove(jid + body);
			// 写进sd卡
			WriteFiletoSD(jid, s);
		}
	}

	/**
	 * 
	 * 方法描述：私有的map写入sd卡
	 */
	public synchronized void getMap() {
		// The jid is recovered by dropping the key's last character, so key "a3" gives "a".
		// Entries are written in reverse collection order, then the map is emptied.
		if (map.size() > 0) {
			ArrayList<myFriend> list = new ArrayList<myFriend>();
			for (Iterator<Map.Entry<String, String>> it = map.entrySet().iterator(); it
					.hasNext();) {
				long data = System.currentTimeMillis();
				Map.Entry<String, String> entry = it
						.next();
				myFriend myf = new myFriend();
				myf.setJid(entry.getKey().substring(0,
						entry.getKey().length() - 1));
				myf.setBody(entry.getValue() + "t" + data + "\n");
				list.add(myf);
			}
			for (int j = list.size() - 1; j >= 0; j--) {
				myFriend myf = list.get(j);
				WriteFiletoSD(myf.getJid(), myf.getBody());
			}
			map.clear();
		}
	}

	/**
	 * 
	 * 方法描述：写入txt
	 * 
	 * @param jid
	 * @param body
	 *            void
	 */
	public synchronized void WriteFiletoSD(String jid, String body) {
		try {
			// The sleep holds the instance lock, so every synchronized call on this object waits
			// at least 500 ms per write.
			Thread.sleep(500);
		} catch (InterruptedException e1) {
			Log.e("HistoryRecod", "Exception", e1);
		}
		// 写入
		FileOutputStream fos = null;
		try {
			// MODE_APPEND adds each line to the end of the conversation file.
			fos = context.openFileOutput(jid + "_" + getNameFromJID() + ".du",
					Context.MODE_APPEND);
			byte[] buffer = body.getBytes("GBK");
			fos.write(buffer);
			fos.flush();
			fos.close();
		} catch (Exception e) {
			// A null exception or null message sends no broadcast. The preference flags default to
			// true.
			if (e != null && e.getMessage() != null) {
				if (e.getMessage().toString().contains("space")) {
					if (mSettings.getBoolean("no_space", true)) {
						intent = new Intent();
						intent.setAction("no.sdcard.space.action");
						context.sendBroadcast(intent);
					}

				} else {
					if (mSettings.getBoolean("write_error", true)) {
						intent = new Intent();
						intent.setAction("write.sdcard.error.action");
						context.sendBroadcast(intent);
					}
				}
			}
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (Exception e) {
				Log.e("HistoryRecod", "Exception", e);
			}
		}
	}

	/**
	 * 
	 * 方法描述：读取txt
	 * 
	 * @param jid
	 * @return ArrayList<String>
	 */
	public ArrayList<String> ReadFilefromSD(String jid) {
		// 获取aLL
		ArrayList<String> list = new ArrayList<String>();
		FileInputStream fis = null;
		InputStreamReader is = null;
		BufferedReader br = null;
		try {
			// Only lines containing "100000" are kept. Any exception, such as a missing file,
			// returns null rather than an empty list.
			fis = context.openFileInput(jid + "_" + getNameFromJID() + ".du");
			is = new InputStreamReader(fis, "GBK");
			br = new BufferedReader(is);
			while (br.ready()) {
				String s = br.readLine();
				if (s.trim() != null && !"".equals(s.trim())) {
					if (s.trim().contains("100000")) {
						list.add(s);
					}
				}
			}
			if (is != null) {
				is.close();
			}
			if (fis != null) {
				fis.close();
			}
			if (br != null) {
				br.close();
			}
			return list;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 
	 * 方法描述：删除缓片文件
	 * 
	 * @param jid
	 * @param id
	 */
	public void removeLastFile(String jid, int id) {
		// The same file that WriteLastFiletoSD opens under the app's files directory.
		File f = context.getFileStreamPath(jid + "_" + getNameFromJID() + id + ".du");
		Log.d(TAG, "s===" + f);
		// A missing file is left as it is, with no error.
		if (f.exists()) {
			f.delete();
		}
	}

	/**
	 * 
	 * 方法描述：写入最后的内容的缓片到txt
	 * 
	 * @param jid
	 * @param body
	 * @param id
	 *            void
	 */
	public synchronized void WriteLastFiletoSD(String jid, String body,
			int id) {
		try {
			// The pause is shorter here, 50 ms, also under the instance lock.
			Thread.sleep(50);
		} catch (InterruptedException e1) {
			Log.e("HistoryRecod", "Exception", e1);
		}
		// 写入
		FileOutputStream fos = null;
		try {
			fos = context.openFileOutput(jid + "_" + getNameFromJID() + id
					+ ".du", Context.MODE_APPEND);
			// Parts are joined by "|" with no newline, so the whole partial body is one line.
			byte[] buffer = (body + "|").getBytes("GBK");
			fos.write(buffer);
			fos.flush();
			fos.close();
		} catch (Exception e) {

			if (e.getMessage().toString().contains("space")) {
				if (mSettings.getBoolean("no_space", true)) {
					intent = new Intent();
					intent.setAction("no.sdcard.space.action");
					context.sendBroadcast(intent);
				}
			} else {
				if (mSettings.getBoolean("write_error", true)) {
					intent = new Intent();
					intent.setAction("write.sdcard.error.action");
					context.sendBroadcast(intent);
				}
			}
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (Exception e) {
				Log.e("HistoryRecod", "Exception", e);
			}
		}
	}

	/**
	 * 
	 * 方法描述：读出未聊天结束的内容缓片
	 * 
	 * @param connect
	 * @param id
	 * @return String
	 */
	public String ReadLastFilefromSD(String connect, int id) {
		FileInputStream fis = null;
		InputStreamReader is = null;
		BufferedReader br = null;
		try {
			fis = context.openFileInput(connect + "_" + getNameFromJID() + id
					+ ".du");
			is = new InputStreamReader(fis, "GBK");
			br = new BufferedReader(is);
			// Only the first line is read, since WriteLastFiletoSD never writes newlines. For
			// example "100000a|100000b|" returns "100000a|100000b". A line without "100000", an
			// empty line, or any exception returns null.
			String body = br.readLine();
			String s = body.trim();
			if (s != null && !"".equals(s)) {
				if (s.contains("100000")) {
					if (s.endsWith("|")) {
						s = s.substring(0, s.length() - 1);
					}
					if (is != null) {
						is.close();
					}
					if (fis != null) {
						fis.close();
					}
					if (br != null) {
						br.close();
					}
					return s;
				} else {
					return null;
				}
			} else {
				return null;
			}
		} catch (Exception e) {

		} finally {
			try {
				if (br != null) {
					br.close();
				} else if (fis != null) {
					fis.close();
				}
			} catch (Exception e) {
				Log.e("HistoryRecod", "Exception", e);
			}
		}
		return null;
	}

	/**
	 * The user name in account_username (the part before '@' of a jid), which every file name
	 * built here ends with.
	 */
	public String getNameFromJID() {
		// Defaults to "" when no account is saved, and the result of PGUtil.cutJid ends every file
		// name built here.
		String b = mSettings.getString("account_username", "");
		b = PGUtil.cutJid(b);
		return b;
	}
}
