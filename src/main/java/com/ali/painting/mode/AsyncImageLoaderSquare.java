/*
 * Loads images by URL through three tiers: an in-memory LruCache keyed by the full URL, a file
 * under mPath named after the URL's last path segment with any .png or .jpg ending removed, and a
 * download through HttpUtil. loadDrawable and loadBigBitmap do disk and network work on a new
 * thread and hand the Bitmap back through a Handler built on the calling thread. getBitmapByUrl,
 * getPath and ifURLExises work synchronously on the same file names. The instance from getInstance
 * sets up the cache and the directory, and release recycles every cached bitmap and empties the
 * cache.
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

public class AsyncImageLoaderSquare {
	private static final String TAG = "AsyncImageLoader";

	/**
	 * Static, but assigned in the constructor, so it exists only after getInstance has run once.
	 */
	private static LruCache<String, Bitmap> imageCache;
	static AsyncImageLoaderSquare mAsyncImageLoader;

	private AsyncImageLoaderSquare() {
		super();
		//cache less than 1M
		imageCache = new LruCache<String, Bitmap>(1024 * 1024) {
			// 获取每张图片的大小
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Sizes entries in bytes of pixel data, so the 1024 * 1024 limit is about 1 MiB; a
				// 100x100 ARGB_8888 bitmap has 400 row bytes, giving 40,000 bytes, so about 26 of
				// them fit before the least recently used one is evicted.
				return value.getRowBytes() * value.getHeight();
			}

			@Override
			protected Bitmap create(String key) {
				return super.create(key);
			}

		};

		// The field initializer has already set mPath to null by this point, so the cache
		// directory is always derived here from the SD path, and the directory is created if
		// missing.
		if (mPath == null) {
			mPath = BitmapCache.getInstance().getSdPath() + "/huaba/common/fileface/";


		}

		File file = new File(mPath);
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	public static AsyncImageLoaderSquare getInstance() {
		if (mAsyncImageLoader == null) {
			mAsyncImageLoader = new AsyncImageLoaderSquare();
		}
		return mAsyncImageLoader;
	}

	private String mPath = null;

	public interface ImageCallBack {
		public void imageLoad(Bitmap drawable);
	}

	/**
	 * Sends an empty message with what = 1 to whatever handler a caller stored in mFinishHandler;
	 * nothing happens while it is null.
	 */
	private void cancelWaitDialog() {
		if (mFinishHandler != null) mFinishHandler.sendEmptyMessage(1);
	}

	/**
	 * Maps a URL to its cache file: for "a/b/pic.png" the segment after the last slash is
	 * "pic.png", dismissPrefix cuts it to "pic", and the result is mPath + "pic".
	 */
	private String getBitmapFilePath(String imageURL) {
		String bitmapName = "";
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
		Bitmap tempBit = null;
		String tempPath = getBitmapFilePath(imageURL);
		File file = new File(tempPath);
		if (file.exists()) {
			BitmapFactory.Options op = new BitmapFactory.Options();
			// Reads only the header first, so an unreadable file can be detected without
			// allocating pixels.
			op.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(tempPath, op);
			// An outHeight of -1 means the header could not be decoded; the file is deleted so a
			// later load downloads it again.
			if (op.outHeight == -1) {
				file.delete();
			} else {
				Bitmap bitmap = null;
				FileInputStream fis = null;
				try
				{
					op.inJustDecodeBounds = false;
					op.inPurgeable = true;
					op.inInputShareable = true;
					fis = new FileInputStream(file);
					bitmap = BitmapFactory.decodeFileDescriptor(fis.getFD(), null, op);
					// The full decode is passed to PGUtil.scaleBitmap with the screen size, and
					// tempBit, not the first decode, is what gets returned.
					tempBit = PGUtil.scaleBitmap(bitmap, HuabaApplication.getmScreenWidth(), HuabaApplication.getmScreenHeight());
				} catch (OutOfMemoryError e)
				{
					e.printStackTrace();
				} catch (Exception e)
				{
					e.printStackTrace();
				} finally
				{
					// Runs on success and failure alike, so the first decode is always handed to
					// PGUtil.clearBmp; the method returns null for a missing, unreadable or failed
					// file.
					PGUtil.clearBmp(bitmap);

					if (fis != null)
					{
						try
						{
							fis.close();
						} catch (IOException e)
						{
							e.printStackTrace();
						}
					}
				}
			}
		}
		return tempBit;
	}

	/**
	 * Downloads the image, decodes it and writes it to its cache file as JPEG at quality 80, then
	 * recycles the decoded bitmap, so callers must read the file to use it.
	 */
	public void saveNetFileToNative(String imageURL) {
		HttpUtil httpUtil = new HttpUtil();
		InputStream is = null;
		Bitmap bitmap = null;
		FileOutputStream fos = null;
		String tempPath = getBitmapFilePath(imageURL);
		File bitmapFile = new File(tempPath);
		if (!bitmapFile.exists()) {
			try {
				bitmapFile.createNewFile();
			} catch (IOException e) {
				// When the file cannot be created, the cache directory is rebuilt, so a later call
				// can succeed.
				if (mPath == null) {
					mPath = BitmapCache.getInstance().getSdPath() + "/huaba/common/fileface/";


				}

				File file = new File(mPath);
				if (!file.exists()) {
					file.mkdirs();
				}
				e.printStackTrace();
			}
		}
		try {
			is = httpUtil.getStreamFromUrl(imageURL);
			bitmap = BitmapFactory.decodeStream(is);
			// Opening the stream truncates the file; if decoding gave null the file stays empty,
			// and ifURLExises reports it as absent because of its length check.
			fos = new FileOutputStream(bitmapFile);
			if (bitmap != null) {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}

			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Does nothing when PGUtil.isStringNull reports the URL as empty. Otherwise it reads the
	 * cached file, downloading and saving it first when needed, and always calls the callback on
	 * the caller's thread, possibly with null. It never touches imageCache.
	 */
	public void loadBigBitmap(final String imageURL, final ImageCallBack callBack) {
		if (!PGUtil.isStringNull(imageURL)) {
			// A Handler built this way binds to the current thread's Looper, so this method must
			// be called from a thread that has one, usually the UI thread.
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message message) {
					callBack.imageLoad((Bitmap) message.obj);
				}
			};

			new Thread() {
				@Override
				public void run() {
					// first check in the file
					Bitmap bitmap = getBitmapFromNative(imageURL);
					if (bitmap == null || bitmap.isRecycled()) {
						// there if there is no cache of this picture, then we
						// cache it first and then load it from file
						saveNetFileToNative(imageURL);
						// Reads the freshly written file back, so the callback gets the
						// screen-scaled copy and not the downloaded bitmap, which
						// saveNetFileToNative has already recycled.
						bitmap = getBitmapFromNative(imageURL);
					}
					Message message = Message.obtain();
					message.obj = bitmap;
					handler.sendMessage(message);
				}
			}.start();

		}
	}

	/**
	 * Returns a cached bitmap at once, without calling imageCallBack. On a miss it returns null
	 * and delivers the bitmap to imageCallBack later from a background thread. An empty URL only
	 * triggers cancelWaitDialog.
	 */
	public Bitmap loadDrawable(final String imageURL, final ImageCallBack imageCallBack) {
		Bitmap bmp = null;
		if (PGUtil.isStringNull(imageURL)) {
			cancelWaitDialog();
		} else {
			bmp = imageCache.get(imageURL);
			// A recycled bitmap still in the cache counts as a miss and is reloaded.
			if (bmp == null || bmp.isRecycled() == true) {
				final Handler handler = new Handler() {
					@Override
					public void handleMessage(Message message) {
						imageCallBack.imageLoad((Bitmap) message.obj);
					}
				};

				new Thread() {
					@Override
					public void run() {

						String bitmapName = "";
						if (imageURL.contains("/")) {
							bitmapName = imageURL.substring(imageURL.lastIndexOf("/") + 1);
						} else {
							bitmapName = imageURL;
						}
						bitmapName = dismissPrefix(bitmapName);
						String tempPath = mPath + bitmapName;
						File cacheFile = new File(tempPath);
						if (cacheFile.exists()) {
							BitmapFactory.Options op = new BitmapFactory.Options();
							op.inJustDecodeBounds = true;
							BitmapFactory.decodeFile(tempPath, op);
							if (op.outHeight == -1) {
								cacheFile.delete();
							} else {
								Bitmap tempBitmap = null;
								try {
									// Unlike getBitmapFromNative, this decodes the file at full
									// size with no scaling.
									tempBitmap = BitmapFactory.decodeFile(tempPath);
								} catch (OutOfMemoryError e) {
									e.printStackTrace();
									if (tempBitmap != null && !tempBitmap.isRecycled()) {
										tempBitmap.recycle();
										tempBitmap = null;
										System.gc();
									}
								} catch (Exception e) {
									e.printStackTrace();
									if (tempBitmap != null && !tempBitmap.isRecycled()) {
										tempBitmap.recycle();
										tempBitmap = null;
									}
								}

								if (tempBitmap != null) {
									// Removing before put means an entry put in by another thread
									// meanwhile is replaced, not kept.
									if (imageCache.get(imageURL) != null) {
										imageCache.remove(imageURL);
									}
									imageCache.put(imageURL, tempBitmap);
									Message message = handler.obtainMessage(0, tempBitmap);
									handler.sendMessage(message);
									cancelWaitDialog();
									// Returning here skips the network step, so a readable file
									// always wins over a download.
									return;
								}
							}
						}

						HttpUtil httpUtil = new HttpUtil();
						InputStream is = null;
						Bitmap bitmap = null;
						try {
							is = httpUtil.getStreamFromUrl(imageURL);
							bitmap = BitmapFactory.decodeStream(is);
							if (is != null)
								is.close();
							// When the download does not decode, the thread ends here; neither the
							// callback nor mFinishHandler gets a message.
							if (bitmap == null)
								return;
							if (imageCache.get(imageURL) != null) {
								imageCache.remove(imageURL);
							}
							imageCache.put(imageURL, bitmap);
							Message message = handler.obtainMessage(0, bitmap);
							handler.sendMessage(message);
							cancelWaitDialog();
						} catch (MalformedURLException e) {
							e.printStackTrace();

						} catch (OutOfMemoryError e) {
							e.printStackTrace();

							if (bitmap != null && !bitmap.isRecycled()) {
								bitmap.recycle();
								bitmap = null;
								System.gc();
							}
						} catch (IOException e) {
							e.printStackTrace();
						} finally {
							if (is != null) {
								try {
									is.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}

						String path = "";
						if (imageURL.contains("/")) {
							path = mPath + imageURL.substring(imageURL.lastIndexOf("/") + 1);
						} else {
							path = mPath + imageURL;
						}
						// Stripping the suffix from the full path gives the same name as
						// getBitmapFilePath, because the extension is at the end of both.
						path = dismissPrefix(path);
						File file = new File(path);
						if (!file.exists()) {
							try {
								file.createNewFile();
							} catch (IOException e) {
								if (mPath == null) {
									mPath = BitmapCache.getInstance().getSdPath() + "/huaba/common/fileface/";

								}

								File ff = new File(mPath);
								if (!ff.exists()) {
									ff.mkdirs();
								}
								e.printStackTrace();
							}
						}

						FileOutputStream fos = null;
						try {
							fos = new FileOutputStream(file);
							if (bitmap != null && !bitmap.isRecycled()) {
								// Saved as lossless PNG at quality 100, unlike
								// saveNetFileToNative, which writes JPEG at 80. The same Bitmap
								// object stays in imageCache.
								bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);

							}
							fos.flush();
							fos.close();
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (Exception e) {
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
				bmp = null;

			} else {
				cancelWaitDialog();
				return bmp;

			}
		}

		return bmp;
	}

	/**
	 * Each call opens a new HttpURLConnection on the URL after it has passed through the http
	 * package's localize. The caller owns and must close the returned stream.
	 */
	public static class HttpUtil {
		URL url = null;

		public InputStream getStreamFromUrl(String urlStr) throws IOException, MalformedURLException {
			InputStream is = null;
			url = new URL(com.ali.painting.http.HttpUtil.localize(urlStr));
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			is = conn.getInputStream();

			return is;
		}
	}

	/**
	 * Only a lowercase .png or .jpg ending is removed, so "pic.PNG" and "pic.gif" keep their
	 * suffixes.
	 */
	private String dismissPrefix(String fileName) {
		if (fileName.endsWith(".png") || fileName.endsWith(".jpg")) {
			return fileName.substring(0, fileName.length() - 4);
		} else {
			return fileName;
		}
	}

	/**
	 * True only when the cache file exists and is non-empty, so an empty file left by a failed
	 * download counts as absent.
	 */
	public boolean ifURLExises(String imageURL) {
		String bitmapName = "";
		if (imageURL.contains("/")) {
			bitmapName = imageURL.substring(imageURL.lastIndexOf("/") + 1);
		} else {
			bitmapName = imageURL;
		}
		bitmapName = dismissPrefix(bitmapName);
		String path = mPath + bitmapName;
		File fileTest = new File(path);
		if (fileTest.exists() && fileTest.length() > 0) {
			return true;
		} else {
			return false;
		}
	}

	public String getPath(String imageURL) {
		String bitmapName = "";
		if (imageURL.contains("/")) {
			bitmapName = imageURL.substring(imageURL.lastIndexOf("/") + 1);
		} else {
			bitmapName = imageURL;
		}
		bitmapName = dismissPrefix(bitmapName);
		String path = mPath + bitmapName;
		return path;
	}

	/**
	 * Decodes the cache file synchronously at full size with no header check; it returns null when
	 * the file is missing or cannot be decoded.
	 */
	public Bitmap getBitmapByUrl(String imageURL) {
		Bitmap tempBitmap = null;
		String bitmapName = "";
		if (imageURL.contains("/")) {
			bitmapName = imageURL.substring(imageURL.lastIndexOf("/") + 1);
		} else {
			bitmapName = imageURL;
		}
		bitmapName = dismissPrefix(bitmapName);
		bitmapName = mPath + bitmapName;
		try {
			tempBitmap = BitmapFactory.decodeFile(bitmapName);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			if (tempBitmap != null && !tempBitmap.isRecycled()) {
				tempBitmap.recycle();
				tempBitmap = null;
				System.gc();
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (tempBitmap != null && !tempBitmap.isRecycled()) {
				tempBitmap.recycle();
				tempBitmap = null;
			}
		}

		return tempBitmap;
	}

	public void release() {
		Log.i(TAG, "---release---");
		// Iterates over a snapshot copy, so recycling cannot disturb the live cache map.
		Map<String, Bitmap> map = imageCache.snapshot();
		Collection<Bitmap> collection = map.values();
		System.gc();
		for (Bitmap b : collection) {
			if (b != null && !b.isRecycled()) {
				Log.i(TAG, "-------release-----b:" + b);
				// Recycles bitmaps that callers may still hold from loadDrawable, so views must
				// stop drawing them before release is called.
				b.recycle();
			}
		}
		imageCache.evictAll();
	}

	/**
	 * Set by callers who want to hear, as message what = 1, when a loadDrawable request has been
	 * delivered or served from the cache.
	 */
	public Handler mFinishHandler = null;
}
