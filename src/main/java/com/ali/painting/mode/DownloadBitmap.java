/*
 * Loads a bitmap for an image URL from one of three places, in order: a shared in-memory map, a
 * file in the "huaba/common/fileface/" directory under the SD path from BitmapCache, or an HTTP
 * download run on ThreadPoolManager. A memory hit or a local decode returns the bitmap at once. A
 * download returns null, and the bitmap later reaches ImageCallBack through a Handler on the
 * calling thread, is cached, and is written as PNG to the same file. release recycles every cached
 * bitmap and empties the map, and it also runs after an OutOfMemoryError.
 */
package com.ali.painting.mode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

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
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public class DownloadBitmap {

	static DownloadBitmap mDownloadBitmap;
	private static final String TAG = "DownloadBitmap";
	/**
	 * Weak keys let entries drop once their URL string is no longer referenced elsewhere. Values
	 * may be null because failed decodes are stored too. release iterates the values while holding
	 * this map's lock.
	 */
	private static Map<String, Bitmap> imageCache = Collections.synchronizedMap(new WeakHashMap<String, Bitmap>());
	private String mPath = null;

	private DownloadBitmap() {
		if (mPath == null) {
			mPath = BitmapCache.getInstance().getSdPath()
					+ "/huaba/common/fileface/";
		}
		// The directory must exist here, so the later createNewFile and FileOutputStream calls
		// have a parent.
		File dirFile = new File(mPath);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}

	}

	public static DownloadBitmap getInstance() {
		if (mDownloadBitmap == null) {
			mDownloadBitmap = new DownloadBitmap();
		}
		return mDownloadBitmap;
	}

	/**
	 * x and y must be non-zero whenever the local file exists, because they divide its decoded
	 * size. The Handler created below means the caller's thread needs a Looper, and imageCallBack
	 * runs on that thread.
	 */
	public Bitmap loadDrawable(final String imageURL,
			final ImageCallBack imageCallBack, final int x, final int y) {

		if (imageURL != null && !imageURL.equals("")) {
			if (imageCache.containsKey(imageURL)) {
				Bitmap bitmp = imageCache.get(imageURL);
				// A null or recycled entry is dropped, and the lookup falls through to the file
				// and then the network.
				if (bitmp == null || bitmp.isRecycled()) {
					imageCache.remove(imageURL);
				} else {
					return bitmp;
				}
			}
			String imageName = "";
			if (imageURL.contains("/")) {
				imageName = imageURL
						.substring(imageURL.lastIndexOf("/") + 1);
			} else {
				imageName = imageURL;
			}

			if (imageName.endsWith(".png") || imageName.endsWith(".jpg")) {
				imageName = imageName.substring(0, imageName.length() - 4);
			}
			String tempPath = mPath + imageName;
			File f = new File(tempPath);
			if (f.exists()) {
				final BitmapFactory.Options op = new BitmapFactory.Options();
				// A bounds-only decode fills outWidth and outHeight without allocating pixels.
				op.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(tempPath, op);
				// outHeight stays -1 when the file can't be decoded, for example an empty file
				// left by a failed download. That file is deleted and fetched again.
				if (op.outHeight != -1) {
					Bitmap bmp = null;
					// The integer division runs before ceil. For an 800x600 file with x=200 and
					// y=300: yRatio=2, xRatio=4, so inSampleSize becomes 4.
					int yRatio = (int) Math.ceil(op.outHeight / y);
					int xRatio = (int) Math.ceil(op.outWidth / x);
					Log.i(TAG, "--------->xRatio:" + xRatio + ",yRatio:"
							+ yRatio);
					if (yRatio > 1 || xRatio > 1) {
						if (yRatio > xRatio) {
							op.inSampleSize = yRatio;
						} else {
							op.inSampleSize = xRatio;
						}
					}
					op.inJustDecodeBounds = false;
					op.inDither = false;
					op.inPurgeable = true;
					op.inInputShareable = true;
					FileInputStream fis = null;
					try {
						fis = new FileInputStream(f);
						bmp = BitmapFactory.decodeFileDescriptor(fis.getFD(),
								null, op);
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
						if (bmp != null && !bmp.isRecycled()) {
							bmp.recycle();
							bmp = null;
							System.gc();
						}
						// This frees the whole cache. bmp stays null and is cached as null below.
						release();
					} catch (Exception e) {
						e.printStackTrace();
						if (bmp != null && !bmp.isRecycled()) {
							bmp.recycle();
							bmp = null;
						}
					} finally {
						if (fis != null) {
							try {
								fis.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
					if (imageCache.containsKey(imageURL)) {
						imageCache.remove(imageURL);	
					}
					imageCache.put(imageURL, bmp);
					return bmp;
				} else {
					f.delete();
				}
			}

			// The Handler is bound to the caller's thread, so imageLoad runs there and not on the
			// pool thread.
			final Handler handle = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					imageCallBack.imageLoad((Bitmap) msg.obj);
				}
			};
			// The download decodes at full size, with no sampling from x and y.
			ThreadPoolManager.getInstance().execute(new Thread() {
				@Override
				public void run() {
					HttpUtil httputil = new HttpUtil();
					Bitmap bitmap = null;
					InputStream is = null;
					try {
						is = httputil.getStreamFromUrl(imageURL);
						BitmapFactory.Options options = new BitmapFactory.Options();

						options.inDither = false;
						options.inPurgeable = true;
						options.inInputShareable = true;

						bitmap = BitmapFactory
								.decodeStream(is, null, options);
						if (is != null) {
							is.close();
						}

						if (imageCache.containsKey(imageURL)) {
							imageCache.remove(imageURL);
						}
						imageCache.put(imageURL, bitmap);
						// nothing to deliver or save when decoding failed
						if (bitmap == null || bitmap.isRecycled()) {
							return;
						}
						Message msg = handle.obtainMessage(0, bitmap);
						handle.sendMessage(msg);

					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
						if (bitmap != null && !bitmap.isRecycled()) {
							bitmap.recycle();
							bitmap = null;
							System.gc();
						}
						release();
					} catch (IOException e) {
						e.printStackTrace();
					}
					// The path is derived the same way as the lookup above, so the next call finds
					// this file.
					String tempPath = "";
					if (imageURL.contains("/")) {
						tempPath = mPath
								+ imageURL.substring(imageURL.lastIndexOf("/") + 1);
					} else {
						tempPath = mPath + imageURL;
					}
					if (tempPath.endsWith(".png") || tempPath.endsWith(".jpg")) {
						tempPath = tempPath
								.substring(0, tempPath.length() - 4);
					}
					File f = new File(tempPath);
					if (!f.exists()) {
						try {
							f.createNewFile();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
					}
					try {
						FileOutputStream out = new FileOutputStream(f);
						if (bitmap != null) {
							// PNG is lossless, so the quality argument has no effect.
							bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
						}
						out.flush();
						out.close();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						System.gc();
						System.gc();
					}
				}
			});
			return null;
		}
		return null;
	}

	/**
	 * Bitmaps already handed out are recycled as well, so holders must check isRecycled before
	 * drawing.
	 */
	public void release() {
		Collection<Bitmap> col = imageCache.values();
		System.gc();
		synchronized (imageCache) {
			for (Bitmap bmp : col) {
				if (bmp != null && !bmp.isRecycled()) {
					bmp.recycle();
				}
			}
			imageCache.clear();
		}
	}

	public class HttpUtil {
		URL url = null;

		public InputStream getStreamFromUrl(String image)
				throws IOException, MalformedURLException {
			// The connection isn't kept. The caller owns the returned stream and closes it.
			url = new URL(image);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			InputStream is = conn.getInputStream();
			return is;
		}
	}

	/**
	 * Called only when a download decoded a non-null bitmap.
	 */
	public interface ImageCallBack {
		public void imageLoad(Bitmap bitmap);
	}
}
