/*
 * Loads bitmaps by URL, keeps them in a memory cache shared with WaterBitmapDownload, and stores
 * them as files in one directory on the SD path. Each URL maps to a file named after its last path
 * segment with a lowercase .png or .jpg suffix removed. loadDrawable answers synchronously from
 * the memory cache; otherwise a background thread tries the file, then the network, caches the
 * result, posts it to the callback and writes it back as a file. loadBigBitmap skips the memory
 * cache: it reads the file scaled to the screen, or downloads it to a JPEG file and reads that
 * file again. Both create a Handler on the calling thread, so they must be called from a thread
 * with a Looper.
 */
package com.ali.painting.mode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.util.Log;

import com.ali.painting.HuabaApplication;
import com.ali.painting.utils.PGUtil;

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
import java.util.Map;

/**
 * 异步加载图片通用类
 */
public class AsyncImageLoader {

	/**
	 * Storage directory; names are appended to it directly, so it must end with a slash.
	 */
	private String mPath = null;
	/**
	 * The same cache object as WaterBitmapDownload.IMAGE_CACHE, so evicting or recycling here also
	 * affects bitmaps held through that class.
	 */
	private static LruCache<String, Bitmap> imageCache = WaterBitmapDownload.IMAGE_CACHE;
	static AsyncImageLoader mAsyncImageLoader = null;
	
	private static final String TAG = "AsyncImageLoader";

	/**
	 * Builds the storage path and creates the directory, so later file writes have a place to go.
	 */
	private AsyncImageLoader() {

		if (mPath == null) {
			mPath = BitmapCache.getInstance().getSdPath() + "/huaba/common/fileface/";
		}
		File file = new File(mPath);
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	/**
	 * Creates the instance lazily on first use; that first call also creates the storage
	 * directory.
	 */
	public static AsyncImageLoader getInstance() {
		if(null == mAsyncImageLoader){
			mAsyncImageLoader = new AsyncImageLoader();
		}
		return mAsyncImageLoader;
	}
	
	/**
	 * Receives an empty message with what == 1 from loadDrawable on the empty-URL, cache-hit,
	 * decoded and null-result paths.
	 */
	public Handler mFinishHandler = null;
	private void cancelWaitDialog() {
		if(mFinishHandler != null){
			mFinishHandler.sendEmptyMessage(1);
		}
	}

	/** 图片回调接口 */
	public interface ImageCallBack {
		public void imageLoad(Bitmap bitmap);
	}

	private String getBitmapFilePath(String imageURL) {
		String bitmapName = null;
		// 取得图片名字
		if (imageURL.contains("/")) {
			bitmapName = imageURL.substring(imageURL.lastIndexOf("/") + 1);
		} else {
			bitmapName = imageURL;
		}
		bitmapName = dismissPrefix(bitmapName);
		String tempPath = mPath + bitmapName;
		return tempPath;
	}
	private Bitmap getBitmapFromNative(String imageURL) {
		/** 先读取本地的 */
		Bitmap tempBit = null;
		String tempPath = getBitmapFilePath(imageURL);
		File bitFile = new File(tempPath);
		if(bitFile.exists()){
			BitmapFactory.Options op = new BitmapFactory.Options();   
			// A bounds-only decode checks the file cheaply; outHeight stays -1 when it is not a
			// decodable image, and deleting it lets the next load download it again.
			op.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(tempPath, op);
			if(op.outHeight ==-1){
				bitFile.delete();
			}else{
				Bitmap bitmap=null;
				FileInputStream fis = null;
				
				op.inJustDecodeBounds = false;
				op.inPurgeable = true;
				op.inInputShareable = true;
				
				//再次解码图像
				try {
					fis = new FileInputStream(bitFile);
					// Decodes through the file descriptor with purgeable options, then scales to
					// the screen size; the unscaled decode is passed to PGUtil.clearBmp in
					// finally, whether or not scaling succeeded.
					bitmap = BitmapFactory.decodeFileDescriptor(fis.getFD(), null, op);
					tempBit = PGUtil.scaleBitmap(bitmap, HuabaApplication.getmScreenWidth(), HuabaApplication.getmScreenHeight());
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					PGUtil.clearBmp(bitmap);
					if(fis!=null){
						try {
							fis.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
						fis=null;
					}
				}
			}
		}
		return tempBit;
	}

	/**
	 * Downloads the image and stores it as a JPEG at quality 80. If the download fails, or the
	 * response cannot be decoded, an empty file is left behind; getBitmapFromNative later deletes
	 * it through its bounds check.
	 */
	public void saveNetFileToNative(String imageURL) {
		HttpUtil httpUtil = new HttpUtil();
		InputStream is = null;
		FileOutputStream fos = null;
		Bitmap bitmap = null;
		File bitFile = new File(getBitmapFilePath(imageURL));
		if (!bitFile.exists()) {
			try {
				// If creation fails, the directory is recreated but the file is not; the
				// FileOutputStream below then reports the failure.
				bitFile.createNewFile();
			} catch (IOException e) {
				if (mPath == null) {
					mPath = BitmapCache.getInstance().getSdPath()
							+ "/huaba/common/fileface/";
				}
				File file = new File(mPath);
				if (!file.exists()) {
					file.mkdirs();
				}
				e.printStackTrace();
			}
		}
		
		try {
			is= httpUtil.getStreamFromUrl(imageURL);
			bitmap = BitmapFactory.decodeStream(is);
			 fos = new FileOutputStream(bitFile);
			// 返回的数据无法解码时不写入
			if (bitmap != null) {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			if(bitmap!=null && !bitmap.isRecycled()){
				bitmap.recycle();
				bitmap=null;
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				is=null;
			}
			if(fos!=null){
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				fos=null;
			}
		}
	}

	/**
	 * Returns nothing directly; callBack receives the screen-scaled bitmap, or null when neither
	 * the file nor the download yields one. Empty URLs return with no callback.
	 */
	public void loadBigBitmap(final String imageURL, final ImageCallBack callBack) {
		if (PGUtil.isStringNull(imageURL)) {
			return;
		}
		final Handler handler = new Handler() {
			public void handleMessage(Message message) {
				callBack.imageLoad((Bitmap) message.obj);
			};
		};
		new Thread() {
			public void run() {
				Bitmap tempBit = getBitmapFromNative(imageURL);
				// A recycled bitmap counts as missing, so the file is fetched again.
				if(tempBit==null || tempBit.isRecycled()){
					saveNetFileToNative(imageURL);
					/** 再读取本地的 */
					tempBit = getBitmapFromNative(imageURL);
				}
				Message message = Message.obtain();
				message.obj = tempBit;
				handler.sendMessage(message);
			};
		}.start();
	}
	
	
	
	/** 
	 * 加载图片drawable
	 * @param imageURL
	 *            图片的URL地址
	 * @param imageCallBack
	 *            图片加载完成后的回调接口
	 * @return 缓存中已有的图片,没有则返回null并异步加载
	 */
	public Bitmap loadDrawable(final String imageURL,
			final ImageCallBack imageCallBack) {
		// Returns a usable cached bitmap at once; otherwise loads on a background thread and
		// delivers through imageCallBack.
		Bitmap bmp=null;
		if (PGUtil.isStringNull(imageURL)) {
			cancelWaitDialog();
			return bmp;
		}
		/** 缓存存在,则直接读取缓存中的 */
		bmp = imageCache.get(imageURL);
		if (bmp != null && !bmp.isRecycled()) {
			cancelWaitDialog();
			return bmp;
		}
		final Handler handler = new Handler() {
			public void handleMessage(Message message) {
				imageCallBack.imageLoad((Bitmap) message.obj);
			}

		};
		new Thread() {
			@Override
			public void run() {
				String bitmapName = null;
				// 取得图片名字
				if (imageURL.contains("/")) {
					bitmapName = imageURL.substring(imageURL.lastIndexOf("/") + 1);
				} else {
					bitmapName = imageURL;
				}
				bitmapName = dismissPrefix(bitmapName);
				
				/** 先读取本地的 */
				Bitmap tempBit = null;
				String tempPath = mPath + bitmapName;
				File bitFile = new File(tempPath);
				
				if(bitFile.exists()){
					BitmapFactory.Options op = new BitmapFactory.Options();   
					op.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(tempPath, op);
					// Undecodable files are deleted and the network path below runs instead.
					if(op.outHeight ==-1){
						bitFile.delete();
					}else{
						try {
							// Unlike getBitmapFromNative, this decodes at full size with no
							// scaling.
							tempBit = BitmapFactory.decodeFile(tempPath);
						} catch (OutOfMemoryError e) {
							e.printStackTrace();
							if(tempBit!=null && !tempBit.isRecycled()){
								tempBit.recycle();
								tempBit=null;	
								System.gc();
							}
							// After an OutOfMemoryError, every bitmap in the shared cache is
							// evicted.
							imageCache.evictAll();
						} catch (Exception e){
							e.printStackTrace();
							if(tempBit!=null && !tempBit.isRecycled()){
								tempBit.recycle();
								tempBit=null;
							}
						}
						if(tempBit != null){
							// The stale entry is removed first so the put replaces it.
							if (imageCache.get(imageURL) != null) {
								imageCache.remove(imageURL);
							}
							imageCache.put(imageURL, tempBit);
							
							Message message = handler.obtainMessage(0, tempBit);
							handler.sendMessage(message);
							cancelWaitDialog();
							// A good file ends the thread here, so no download or write happens.
							return;
						}
					}
					
				}
				
				Bitmap tempNetBit=null;
				/** 本地没有,加载网络图片 */
				HttpUtil httpUtil = new HttpUtil();
				InputStream is = null;
				try {
					is = httpUtil.getStreamFromUrl(imageURL);
					 tempNetBit = BitmapFactory.decodeStream(is);
					if (is != null) {
						is.close();
					}
					is = null;
					// When the response cannot be decoded, imageCallBack receives null.
					if(tempNetBit==null){
						handler.sendMessage(handler.obtainMessage(0, null));
						cancelWaitDialog();
						return;
					}
					/** 加入缓存 */
					if (imageCache.get(imageURL) != null) {
						imageCache.remove(imageURL);
					}
					imageCache.put(imageURL, tempNetBit);
					
					Message message = handler.obtainMessage(0, tempNetBit);
					handler.sendMessage(message);
					cancelWaitDialog();
					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (OutOfMemoryError e) { // 内存不足
						e.printStackTrace();
						if(tempNetBit!=null && !tempNetBit.isRecycled()){
							tempNetBit.recycle();
							tempNetBit=null;	
							System.gc();
						}
						imageCache.evictAll();
					} catch (IOException e) {
						e.printStackTrace();
						// Network failures give the callback null; execution then continues to the
						// file write below.
						handler.sendMessage(handler.obtainMessage(0, null));
						cancelWaitDialog();
					} finally {
						if (is != null) {
							try {
								is.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
				}
					// Reached after a successful download and after the IOException,
					// MalformedURLException and OutOfMemoryError paths. With no bitmap, an empty
					// file is created, which the next local read deletes. dismissPrefix on the
					// full path gives the same result, since the suffix is at the end.
					String filePath=null;
					if(imageURL.contains("/")){
						filePath=mPath+imageURL.substring(imageURL.lastIndexOf("/") + 1);
					}else{
						filePath=mPath+imageURL;
					}
					filePath = dismissPrefix(filePath);
					File file = new File(filePath);
					if(!file.exists()){
						try {
							file.createNewFile();
						} catch (IOException e){
							if(mPath == null){
								mPath = BitmapCache.getInstance().getSdPath() + "/huaba/common/fileface/";
							}
							File dir = new File(mPath);
							if(!dir.exists()){
								dir.mkdirs();
							}
							e.printStackTrace();
						}
					}
					FileOutputStream fos=null;
					try {
						fos=new FileOutputStream(file);
						if(tempNetBit!=null && !tempNetBit.isRecycled()){
							// PNG is lossless; the quality value 100 does not affect it.
							tempNetBit.compress(Bitmap.CompressFormat.PNG, 100, fos);
						}
						fos.flush();
						fos.close();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}finally{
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
			};
		}.start();
		// This returns null when the cache held no usable bitmap. A freshly loaded bitmap arrives
		// only through imageCallBack.
		return null;
	}

	/**
	 * 去除尾部的.png等扩展名
	 * 
	 * @param fileName
	 * @return
	 */
	private String dismissPrefix(String fileName) {
		// Only lowercase suffixes are removed: "pic.jpg" becomes "pic", while "pic.PNG" and
		// "pic.jpeg" stay unchanged.
		if (fileName.endsWith(".png") || fileName.endsWith(".jpg")) {
			fileName = fileName.substring(0, fileName.length() - 4);
		}
		return fileName;
	}

	/**
	 * 通过url地址判断图片是否已存在
	 * 
	 * @param url
	 * @return
	 */
	public boolean ifURLExises(String url) {
		// Reports true for any non-empty file at the mapped path; it does not check that the file
		// decodes.
		String name = null;

		// 取得图片名字
		if (url.contains("/")) {
			name = url.substring(url.lastIndexOf("/") + 1);
		} else {
			name = url;
		}

		name = dismissPrefix(name);

		File file = new File(mPath + name);
		if (file.exists() && file.length() > 0) {
			return true;
		} else {
			return false;
		}
	}
	
	/**通过URL地址获取固化存储路径*/
	public String getPath(String url){
		String name = null;

		// 取得图片名字
		if (url.contains("/")) {
			name = url.substring(url.lastIndexOf("/") + 1);
		} else {
			name = url;
		}

		name = dismissPrefix(name);
		// The same path getBitmapFilePath computes, so callers can locate the stored file.
		return mPath + name;
	}

	/**
	 * 根据图片的URL从本地存储中得到Bitmap对象
	 * 
	 * @param url
	 * @return
	 */
	public Bitmap getBitmapByUrl(String url) {
		String name = null;

		// 取得图片名字
		if (url.contains("/")) {
			name = url.substring(url.lastIndexOf("/") + 1);
		} else {
			name = url;
		}

		name = dismissPrefix(name);
		String bitmapName = mPath + name;

		Bitmap bitmap=null;
		try {
			// Reads the stored file at full size with no memory cache; decodeFile gives null when
			// the file is missing or undecodable.
			bitmap = BitmapFactory.decodeFile(bitmapName);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			if(bitmap!=null && !bitmap.isRecycled()){
				bitmap.recycle();
				bitmap=null;
				System.gc();
			}
		}catch (Exception e) {
			e.printStackTrace();
			if(bitmap!=null && !bitmap.isRecycled()){
				bitmap.recycle();
				bitmap=null;
			}
		}
		return bitmap;
	}

	public void release() {
		Log.i(TAG, "---release---");
		// Iterates over a snapshot so eviction does not disturb the loop. Every cached bitmap is
		// recycled, so callers still holding one must not draw it afterwards.
		Map<String, Bitmap> snapshotMap  = imageCache.snapshot();
		Collection<Bitmap> list = snapshotMap.values();
		System.gc();
		for(Bitmap b : list){
			if(b != null && !b.isRecycled()){
				Log.i(TAG, "-------release-----b:" + b );
				b.recycle();
			}
		}
		imageCache.evictAll();
	}

	/**
	 * Opens an HTTP stream for a URL; the caller must close the returned stream.
	 */
	public static class HttpUtil {
		URL url = null;

		/**
		 * 根据URL得到输入流
		 * 
		 * @param strUrl
		 * @return
		 * @throws IOException
		 * @throws MalformedURLException
		 */
		public InputStream getStreamFromUrl(String strUrl)
				throws IOException, MalformedURLException {
			InputStream is = null;

			// The URL is first passed through com.ali.painting.http.HttpUtil.localize, and the
			// field url is overwritten on each call.
			url = new URL(com.ali.painting.http.HttpUtil.localize(strUrl));
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			is = conn.getInputStream();

			return is;
		}
	}

}
