/*
 * Loads bitmaps by URL through three layers: a shared in-memory LRU cache, a file under the local
 * cache directory, then an HTTP download that is written back to that directory. loadDrawable and
 * loadNoteInfoDrawable return a cached bitmap at once; otherwise they return null, start a worker
 * thread, and deliver any bitmap later to an ImageCallBack through a Handler bound to the calling
 * thread. The cache is static and shared by both load methods, and release recycles and empties
 * it.
 */
package com.ali.painting.mode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.util.Log;

import com.ali.painting.utils.PGUtil;
import com.waterfall.android.bitmapfun.util.ImageResizer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

/**
 * 用户提供传入一个String 名称的图片,类似一个静态bitmap
 */
public class WaterBitmapDownload {

	private static final String TAG = "WaterBitmapDownload";
	private static WaterBitmapDownload mAsyncImageLoader;
	/**
	 * Byte budget for the cache, 2 MiB = 2,097,152 bytes, because sizeOf counts bytes rather than
	 * entries.
	 */
	public static final int CACHE_SIZE = 1024 * 1024 * 2;
	public static LruCache<String, Bitmap> IMAGE_CACHE = new LruCache<String, Bitmap>(
			CACHE_SIZE) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			// Counts a bitmap's pixel bytes; a 100x100 ARGB_8888 bitmap has 400-byte rows, so it
			// costs 40,000 bytes and about 52 such bitmaps fill the cache.
			return value.getRowBytes() * value.getHeight();
		}

		@Override
		protected Bitmap create(String key) {
			// Called by get on a miss; it only logs the key, and the base create returns null, so
			// a miss still yields null.
			Log.i(TAG, "------->key:" + key);
			return super.create(key);
		}
	};

	/**
	 * Set once by the constructor to the storage root plus IMAGE_PATH; it ends with a slash, so
	 * file names are appended directly.
	 */
	private String mPath = null;

	/**
	 * Runs once through getInstance and makes sure the cache directory exists before any read or
	 * write.
	 */
	private WaterBitmapDownload() {
		// 创建所需的目录
		if (mPath == null)
			mPath = BitmapCache.getInstance().getSdPath() + UIHelper.IMAGE_PATH;
		File temp = new File(mPath);
		if (!temp.exists()) {
			temp.mkdirs();
		}
	}

	/**
	 * Creates the instance lazily on the first call and returns the same one afterwards.
	 */
	public static WaterBitmapDownload getInstance() {

		if (mAsyncImageLoader == null)
			mAsyncImageLoader = new WaterBitmapDownload();

		return mAsyncImageLoader;
	}

	// 从网络获取文件的类
	public class HttpUtil {

		URL url = null;

		public InputStream getStreamFromUrl(String urlStr)
				throws IOException, MalformedURLException {
			// The URL passes through localize before the connection opens; the caller owns the
			// returned stream and must close it.
			url = new URL(com.ali.painting.http.HttpUtil.localize(urlStr));
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			InputStream is = conn.getInputStream();
			return is;
		}

	}

	/**
	 * 回调接口
	 */
	public interface ImageCallBack {
		/**
		 * Receives a bitmap loaded off-thread; it is only called when loading produced one, never
		 * on a cache hit or a failure.
		 */
		public void imageLoad(Bitmap bitmap);
	}

	/*
	 * imageUrl:为以http://头的地址，如http://host:8000//avatar/90.har 
	 * imageCallBack:为网络加载成功后，传递内容画面的回调
	 * width:为所填宽度，与Height连用
	 * Height:与最大宽度连用
	 * 
	 */
	public Bitmap loadDrawable(final String imageURL,
			final ImageCallBack imageCallBack, final int width,
			final int height) {
		Bitmap drawable = null;
		if (PGUtil.isStringNull(imageURL)) {
			drawable = null;
		} else {
			drawable = IMAGE_CACHE.get(imageURL);
			// A live cached bitmap is returned synchronously and the callback is not used; a
			// recycled one is treated as a miss.
			if (drawable != null && !drawable.isRecycled()) {
			} else {
				// Created on the calling thread, which must have a Looper; imageLoad therefore
				// runs on that thread, not on the worker.
				final Handler handler = new Handler() {
					@Override
					public void handleMessage(Message message) {
						imageCallBack.imageLoad((Bitmap) message.obj);
					}
				};

				// Each miss starts its own thread, so two calls for the same URL before the first
				// finishes both load it.
				new Thread() {
					@Override
					public void run() {
						Bitmap drawable = null;
						// 先从本地读取缓存
						String tempImageName = imageURL;
						// The local file name is the last path segment minus a .png or .jpg
						// suffix: a URL ending in /a/pic.png maps to mPath + "pic". Different URLs
						// with the same last segment share one file.
						if (tempImageName.contains("/")) {
							tempImageName = tempImageName.substring(tempImageName.lastIndexOf("/") + 1);
						}
						// 将.png和.jpg后缀名字去掉
						if (tempImageName.endsWith(".png")
								|| tempImageName.endsWith(".jpg")) {
							tempImageName = tempImageName.substring(0,
									tempImageName.length() - 4);
						}
						String cacheFilePath = mPath + tempImageName;
						File cacheFile = new File(cacheFilePath);
						if (cacheFile.exists()) {
							// Only this local-file path decodes at the requested width and height.
							drawable = ImageResizer.decodeSampledBitmapFromFile(cacheFile.toString(),
									width, height);
							if (drawable != null && !drawable.isRecycled()) {
								if (IMAGE_CACHE.get(imageURL) != null)
									IMAGE_CACHE.remove(imageURL);
								IMAGE_CACHE.put(imageURL, drawable);
								Message message = handler.obtainMessage(0,
										drawable);
								handler.sendMessage(message);
								// Returning here skips the download and the save below; if the
								// file decodes to null, the code falls through to the download.
								return;
							}
						}

						// 本地没有，就从网上下载
						HttpUtil httpUtil = new HttpUtil();
						try {
							InputStream is = httpUtil
									.getStreamFromUrl(imageURL);
							BitmapFactory.Options opts=new BitmapFactory.Options();
							opts.inPurgeable = true; //如果系统存储空间不够会自动回收设置
							try {
								// The downloaded bitmap is decoded at full size; width and height
								// are not applied on this path.
								drawable = BitmapFactory.decodeStream(is, null,opts);
							} finally {
								if (is != null)
									is.close();
							}
							// A failed decode ends the thread with no callback and no file
							// written.
							if (drawable == null || drawable.isRecycled()) {
								return;
							}
							// The caller gets the bitmap before it is saved and cached.
							Message message = handler.obtainMessage(0,
									drawable);
							handler.sendMessage(message);
						} catch (MalformedURLException e) {
							e.printStackTrace();
						} catch (OutOfMemoryError e) {
							e.printStackTrace();
							if (drawable != null && !drawable.isRecycled()) {
								drawable.recycle();
								drawable = null;
								System.gc();
							}
							// Drops every cached bitmap without recycling, since callers may still
							// be showing them.
							IMAGE_CACHE.evictAll();
						} catch (IOException e) {
							e.printStackTrace();
						}
						// 保存到本地
						String bmpName = "";
						if (imageURL.contains("/")) {
							bmpName = mPath
									+ imageURL.substring(imageURL
											.lastIndexOf("/") + 1);
						} else {
							bmpName = mPath + imageURL;
						}
						// 判断bmpName有没有.png和.jpg后缀名
						if (bmpName.endsWith(".png") || bmpName.endsWith(".jpg")) {
							bmpName = bmpName.substring(0, bmpName.length() - 4);
						}
						File bitmapFile = new File(bmpName);

						if (!bitmapFile.exists()) {
							try {
								bitmapFile.createNewFile();
							} catch (IOException e) {
								e.printStackTrace();
							}

						}

						FileOutputStream fos = null;
						try {
							fos = new FileOutputStream(
									bitmapFile);
							// After a caught exception drawable is still null, so nothing is
							// compressed or cached, although the file has been opened for writing.
							if (drawable != null && !drawable.isRecycled()) {
								drawable.compress(Bitmap.CompressFormat.PNG,
										100, fos);
								if (IMAGE_CACHE.get(imageURL) != null)
									IMAGE_CACHE.remove(imageURL);
								IMAGE_CACHE.put(imageURL, drawable);
							}
							fos.flush();
							fos.close();
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} finally {
							if (fos != null) {
								try {
									fos.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
							// Garbage collection is requested after every save attempt, successful
							// or not.
							System.gc();
							System.gc();
						}

					}
				}.start();

				// A miss always returns null here; the bitmap, if any, arrives through the
				// callback.
				drawable = null;
			}
		}
		return drawable;
	}
	
	/**
	 * Same three-layer flow and threading as loadDrawable; the only difference is that a local
	 * file is decoded with decodeBitmapFromFile instead of the sampled variant.
	 */
	public Bitmap loadNoteInfoDrawable(final String imageURL,
			final ImageCallBack imageCallBack, final int width,
			final int height) {
		Bitmap drawable = null;
		if (PGUtil.isStringNull(imageURL)) {
			drawable = null;
		} else {
			drawable = IMAGE_CACHE.get(imageURL);
			if (drawable != null && !drawable.isRecycled()) {
			} else {
				final Handler handler = new Handler() {
					@Override
					public void handleMessage(Message message) {
						imageCallBack.imageLoad((Bitmap) message.obj);
					}
				};

				new Thread() {
					@Override
					public void run() {
						Bitmap drawable = null;
						// 先从本地读取缓存
						String tempImageName = imageURL;
						if (tempImageName.contains("/")) {
							tempImageName = tempImageName.substring(tempImageName.lastIndexOf("/") + 1);
						}
						// 将.png和.jpg后缀名字去掉
						if (tempImageName.endsWith(".png")
								|| tempImageName.endsWith(".jpg")) {
							tempImageName = tempImageName.substring(0,
									tempImageName.length() - 4);
						}
						String cacheFilePath = mPath + tempImageName;
						File cacheFile = new File(cacheFilePath);
						if (cacheFile.exists()) {
							drawable = ImageResizer.decodeBitmapFromFile(cacheFile.toString(),
									width, height);
							if (drawable != null && !drawable.isRecycled()) {
								if (IMAGE_CACHE.get(imageURL) != null)
									IMAGE_CACHE.remove(imageURL);
								IMAGE_CACHE.put(imageURL, drawable);
								Message message = handler.obtainMessage(0,
										drawable);
								handler.sendMessage(message);
								return;
							}
						}

						// 本地没有，就从网上下载
						HttpUtil httpUtil = new HttpUtil();
						try {
							InputStream is = httpUtil
									.getStreamFromUrl(imageURL);
							BitmapFactory.Options opts=new BitmapFactory.Options();
							opts.inPurgeable = true; //如果系统存储空间不够会自动回收设置
							try {
								drawable = BitmapFactory.decodeStream(is, null,opts);
							} finally {
								if (is != null)
									is.close();
							}
							if (drawable == null || drawable.isRecycled()) {
								return;
							}
							Message message = handler.obtainMessage(0,
									drawable);
							handler.sendMessage(message);
						} catch (MalformedURLException e) {
							e.printStackTrace();
						} catch (OutOfMemoryError e) {
							e.printStackTrace();
							if (drawable != null && !drawable.isRecycled()) {
								drawable.recycle();
								drawable = null;
								System.gc();
							}
							IMAGE_CACHE.evictAll();
						} catch (IOException e) {
							e.printStackTrace();
						}
						// 保存到本地
						String bmpName = "";
						if (imageURL.contains("/")) {
							bmpName = mPath
									+ imageURL.substring(imageURL
											.lastIndexOf("/") + 1);
						} else {
							bmpName = mPath + imageURL;
						}
						// 判断bmpName有没有.png和.jpg后缀名
						if (bmpName.endsWith(".png") || bmpName.endsWith(".jpg")) {
							bmpName = bmpName.substring(0, bmpName.length() - 4);
						}
						File bitmapFile = new File(bmpName);

						if (!bitmapFile.exists()) {
							try {
								bitmapFile.createNewFile();
							} catch (IOException e) {
								e.printStackTrace();
							}

						}

						FileOutputStream fos = null;
						try {
							fos = new FileOutputStream(
									bitmapFile);
							if (drawable != null && !drawable.isRecycled()) {
								drawable.compress(Bitmap.CompressFormat.PNG,
										100, fos);
								if (IMAGE_CACHE.get(imageURL) != null)
									IMAGE_CACHE.remove(imageURL);
								IMAGE_CACHE.put(imageURL, drawable);
							}
							fos.flush();
							fos.close();
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} finally {
							if (fos != null) {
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
				}.start();

				drawable = null;
			}
		}
		return drawable;
	}

	/**
	 * Recycles every live bitmap in the cache and then empties it; any bitmap earlier returned or
	 * delivered by the load methods is unusable afterwards, and since the cache is static this
	 * affects both methods.
	 */
	public void release() {
		Log.i(TAG, "---release---");
		if (IMAGE_CACHE != null) {
			// Iterates a copy of the entries, so the live cache is not walked while bitmaps are
			// recycled and then evicted.
			Map<String, Bitmap> map = IMAGE_CACHE.snapshot();
			Collection<Bitmap> c = map.values();
			Iterator<Bitmap> it = c.iterator();
			Bitmap b;
			while (it.hasNext()) {
				b = it.next();
				if (b != null && !b.isRecycled()) {
					Log.i(TAG, "---release---b:" + b);
					b.recycle();
				}
			}
			IMAGE_CACHE.evictAll();
		}
		System.gc();
	}
	
}
