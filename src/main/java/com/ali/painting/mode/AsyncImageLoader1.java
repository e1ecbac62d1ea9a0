/*
 * Loads a bitmap for a URL by trying three places in turn: an in-memory weak map keyed by URL plus
 * page number, then a file in a folder under the SD path, then a network download on the shared
 * thread pool. The file is named after the URL's last path segment with any .png/.jpg ending
 * removed. A memory or disk hit returns the bitmap at once. A miss returns null, later passes the
 * downloaded bitmap to the caller's ImageCallBack on the calling thread, and writes it to disk as
 * PNG. When mFinishHandler is set, it receives message 1 as each branch of loadDrawable finishes.
 */
package com.ali.painting.mode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ali.painting.utils.PGUtil;
import com.ali.painting.utils.ThreadPoolManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.WeakHashMap;

public class AsyncImageLoader1 {
	private final static String TAG = "AsyncImageLoader";
	
	/**
	 * Shared by all callers and the download threads, and every access here synchronizes on the
	 * map itself. Being a WeakHashMap, an entry can vanish once its key string is no longer
	 * strongly held.
	 */
	public static WeakHashMap<String,Bitmap> imageCache=new WeakHashMap<String,Bitmap>();
	
	private String mPath=null;
	
	public Handler mFinishHandler=null;
	
	/**
	 * Single instance, created on the first getInstance call.
	 */
	static AsyncImageLoader1 mAsyncImageLoader=null;
	
	/**
	 * Builds the folder path from BitmapCache's SD path and creates the folder, so later file
	 * reads and writes have a place to go.
	 */
	private AsyncImageLoader1(){
		if(mPath==null){
			mPath=BitmapCache.getInstance().getSdPath()+"/huaba/common/fileface/";
		}	
	    File f=new File(mPath);
	    if(!f.exists()){
	    	f.mkdirs();
	    }
	}
	
	public static AsyncImageLoader1 getInstance(){
		if(mAsyncImageLoader==null){
			mAsyncImageLoader=new AsyncImageLoader1();
		}
		return mAsyncImageLoader;
	}
	
	/**
	 * Returns the bitmap at once when memory or disk has it, otherwise null. The Handler built
	 * below binds to the calling thread, so that thread needs a Looper.
	 */
	public Bitmap loadDrawable(final String imageURL, final int pageNum, final ImageCallBack imageCallBack) {
		if (imageURL==null||imageURL.equals("")) {
			if(PGUtil.isDEBUG()){
				Log.e(TAG, "imageURL is null!");
			}
			if(mFinishHandler!=null)
				mFinishHandler.sendEmptyMessage(1);
			return null;
		}
		//加入手机界面缓存
		final String urlKey=imageURL+pageNum;
		synchronized(imageCache){
			if(imageCache.containsKey(urlKey)){
				Bitmap bmp=imageCache.get(urlKey);
				if(PGUtil.isDEBUG()){
					Log.i(TAG, "imageCache bmp ==> "+bmp);
				}
				// A null or recycled entry is removed so the disk or network path loads the image
				// again.
				if(bmp!=null&&!bmp.isRecycled()){
					if(mFinishHandler!=null)
						mFinishHandler.sendEmptyMessage(1);
					return bmp;
				}else{
					imageCache.remove(urlKey);
				}
			}
		}
		String bitmapName=null;
		// Text after the last slash becomes the file name: "img/a.png" gives "a.png", which
		// dismissPrefix turns into "a".
		if(imageURL.contains("/")){
			bitmapName=imageURL.substring(imageURL.lastIndexOf("/")+1);
		}else{
			bitmapName=imageURL;
		}
		bitmapName=dismissPrefix(bitmapName);
		String tempPath=mPath+bitmapName;
		File bitmapFile=new File(tempPath);
		if(bitmapFile.exists()){
			BitmapFactory.Options options = new BitmapFactory.Options();
			// This first pass reads only the size. outHeight stays -1 when the file cannot be
			// decoded, and such a file is deleted so the network path replaces it.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(tempPath, options);
			if(options.outHeight!=-1){
				Bitmap bit=null;
				boolean isUsed=false;
				options.inJustDecodeBounds = false;
				options.inDither = false; 
				options.inPurgeable = true; 
				options.inInputShareable = true;
				FileInputStream is=null;
				try {
					is=new FileInputStream(bitmapFile);
					// Decoding through the file descriptor reuses the options from the size pass
					// with bounds-only turned off.
					bit=BitmapFactory.decodeFileDescriptor(is.getFD(), null, options);
				} catch(OutOfMemoryError e){
					e.printStackTrace();
					isUsed=true;
					if(!isUsed&&!bit.isRecycled()){
						bit.recycle();
						bit=null;
						System.gc();
					}
					// On out-of-memory the whole memory cache is emptied. bit stays null, so
					// control falls through to the network load.
					synchronized(imageCache){
						imageCache.clear();
					}
				} catch (Exception e) {
					e.printStackTrace();
					isUsed=true;
				}finally {
					if(is!=null){
						try {
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				if(PGUtil.isDEBUG()){
					Log.i(TAG, "return bitmap==>"+bit);
				}
				if(bit!=null){
					synchronized(imageCache){
						if(imageCache.containsKey(urlKey)){
							imageCache.remove(urlKey);
						}
						imageCache.put(urlKey, bit);
					}
					if(mFinishHandler!=null)
						mFinishHandler.sendEmptyMessage(1);
					return bit;
				}
			}else{
				bitmapFile.delete();
			}
		}
		// Created on the caller's thread so that imageLoad runs there and not on the pool thread.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				imageCallBack.imageLoad((Bitmap) message.obj);
			}
		};
		// The Thread object is used only as a Runnable handed to the pool.
		ThreadPoolManager.getInstance().execute(new Thread() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				HttpUtil httpUtil=new HttpUtil();
				InputStream is = null;
				try {
					is = httpUtil.getStreamFromUrl(imageURL);
					
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inDither = false; 
					options.inPurgeable = true; 
					options.inInputShareable = true;
					bitmap = BitmapFactory.decodeStream(is,null,options);
					if(is!=null){
						is.close();
					}
					if(bitmap==null){
						Log.e(TAG,"imageURL = " + imageURL);
						Log.e(TAG,"After decode, the return bitmap is null");
					}
					synchronized(imageCache){
						if(imageCache.containsKey(urlKey)){
							imageCache.remove(urlKey);
						}
						imageCache.put(urlKey, bitmap);
					}
					if(bitmap==null){
						return;
					}else{
						if(PGUtil.isDEBUG()){
							Log.d("----->",bitmap.getWidth()+"   ");
						}
					}
					// The message has what 0 and carries the bitmap as obj, and it goes to the
					// handler above.
					Message msg = handler.obtainMessage(0, bitmap);
					handler.sendMessage(msg);
					
					if(mFinishHandler!=null)
						mFinishHandler.sendEmptyMessage(1);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch(OutOfMemoryError e){
					e.printStackTrace();
					if(bitmap!=null&&!bitmap.isRecycled()){
						bitmap.recycle();
						bitmap=null;
						System.gc();
					}
					synchronized(imageCache){
						imageCache.clear();
					}
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if(is!=null){
						try {
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				
				//SD卡缓存机制开始
				String bitmapName;
				// Uses the same naming as loadDrawable so a later disk lookup finds this file.
				// dismissPrefix trims only the end, so adding mPath first gives the same result.
				if(imageURL.contains("/")){
					bitmapName=mPath+imageURL.substring(imageURL.lastIndexOf("/")+1);
				}else{
					bitmapName=mPath+imageURL;
				}
				bitmapName=dismissPrefix(bitmapName);
				File bitmapFile=new File(bitmapName);
				if(!bitmapFile.exists()){
					try {
						bitmapFile.createNewFile();
					} catch (IOException e) {
						// When creating the file fails, the folder is made again. The
						// FileOutputStream below then creates the file if the folder now exists.
						if(mPath==null){
							mPath=BitmapCache.getInstance().getSdPath()+"/huaba/common/fileface/";
						}	
					    File f=new File(mPath);
					    if(!f.exists()){
					    	f.mkdirs();
					    }
						e.printStackTrace();
					}
				}
				FileOutputStream fos=null;
				try {
					fos = new FileOutputStream(bitmapFile);
					// Only a live bitmap is written. PNG is lossless, so the quality value 100
					// does not change the output.
					if(bitmap!=null&&!bitmap.isRecycled()){
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
					}
					fos.flush();
					fos.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch(Exception e){
					e.printStackTrace();
				}finally {
					if(fos!=null){
						try {
							fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					System.gc();
					System.gc();
				}
			}
		});
		// On a miss, this runs right after the task is queued, before the download ends, so
		// mFinishHandler gets 1 here as well.
		if(mFinishHandler!=null)
			mFinishHandler.sendEmptyMessage(1);
		return null;
	}
	
	// Strips a trailing ".png" or ".jpg" extension
	private String dismissPrefix(String bitmapName){
		// Removes only a lowercase four-character ending: "a.png" becomes "a", while "a.PNG" and
		// "a.jpeg" are left as they are.
		if(bitmapName.endsWith(".png")||bitmapName.endsWith(".jpg")){
			bitmapName=bitmapName.substring(0,bitmapName.length()-4);
		}
		return bitmapName;
	}

	public interface ImageCallBack {
		public void imageLoad(Bitmap bitmap);
	}
	
	// 根据URL的前缀名在SD卡中判断该图片是否存在
	public boolean ifURLExises(String url) {
		String bitmapName = null;
		if (url.contains("/")) {
			bitmapName = url.substring(url.lastIndexOf("/") + 1);
		} else {
			bitmapName = url;
		}
		bitmapName = dismissPrefix(bitmapName);
		File bitmapFile = new File(mPath + bitmapName);
		// A file of zero length counts as not present.
		if (bitmapFile.exists() && bitmapFile.length() > 0) {
			Log.d(TAG, "ifURLExises exists url==" + url);
			return true;
		} else {
			Log.d(TAG, "ifURLExises not exists url==" + url);
			return false;
		}
	}

	/**
	 * Returns the path that loadDrawable reads and writes for this URL, whether or not the file
	 * exists.
	 */
	public String getPath(String url) {
		String bitmapName = null;
		if (url.contains("/")) {
			bitmapName = url.substring(url.lastIndexOf("/") + 1);
		} else {
			bitmapName = url;
		}
		bitmapName = dismissPrefix(bitmapName);
		return mPath + bitmapName;
	}
	
	//根据URL的前缀名在SD卡中截取图片Bitmap
	public Bitmap getBitmapByUrl(String url){
		// Decodes the disk copy directly, skipping the memory cache and the size check. The result
		// is null when the file is missing or cannot be decoded.
		String bitmapName=null;
		if(url.contains("/")){
			bitmapName=url.substring(url.lastIndexOf("/")+1);
		}else{
			bitmapName=url;
		}
		bitmapName=dismissPrefix(bitmapName);
		bitmapName=mPath+bitmapName;
		Bitmap bitmap=null;
		boolean isUsed=false;
		try {
			bitmap=BitmapFactory.decodeFile(bitmapName);
		} catch(OutOfMemoryError e){
			e.printStackTrace();
			isUsed=true;
			if(!isUsed&&!bitmap.isRecycled()){
				bitmap.recycle();
				bitmap=null;
				System.gc();
			}
		} catch (Exception e) {
			e.printStackTrace();
			isUsed=true;
			if(!isUsed&&!bitmap.isRecycled()){
				bitmap.recycle();
				bitmap=null;
			}
		}
		return bitmap;
	}
	
	//释放缓存
	public void releaseOne(String key,int pageNum){
		// The key must be the URL and page passed to loadDrawable. The bitmap is recycled, so
		// callers still holding it must not draw it again.
		synchronized(imageCache){
			Bitmap b=imageCache.get(key+pageNum);
			if(b!=null&&!b.isRecycled()){
				b.recycle();
			}
			imageCache.remove(key+pageNum);
		}
		System.gc();
	}
	
	//释放缓存
	public void release(){
		synchronized(imageCache){
			// Recycles every cached bitmap, then empties the map, so views still showing these
			// bitmaps must reload them through loadDrawable.
			Collection<Bitmap> c=imageCache.values();
			System.gc();
			for(Bitmap b:c){
				if(b!=null&&!b.isRecycled()){
					b.recycle();
				}
			}
			imageCache.clear();
		}
	}

	/**
	 * Opens a plain connection and returns its input stream, which the caller must close;
	 * loadDrawable closes it in its finally block.
	 */
	public class HttpUtil {
		URL url = null;	
		public InputStream getStreamFromUrl(String urlStr)throws IOException,MalformedURLException {
			url = new URL(urlStr);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			InputStream is = conn.getInputStream();
			return is;
		}
	}
}
