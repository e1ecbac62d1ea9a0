package com.waterfall.android.bitmapfun.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Stand-in for BitmapFun's ImageResizer (not served in this package): decodes image files at the
 * size they are shown. Only the members the app calls.
 */
public class ImageResizer {

	/**
	 * Decodes the file sampled down by a power of two so that it is still at least reqWidth x
	 * reqHeight; null when it can't be decoded.
	 */
	public static Bitmap decodeSampledBitmapFromFile(String filename, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filename, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		options.inSampleSize = ImageFetcher.calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filename, options);
	}

	/**
	 * Decodes the file at exactly reqWidth x reqHeight (its own size when either is not positive).
	 */
	public static Bitmap decodeBitmapFromFile(String filename, int reqWidth, int reqHeight) {
		Bitmap sampled = decodeSampledBitmapFromFile(filename, reqWidth, reqHeight);
		if (sampled == null || reqWidth <= 0 || reqHeight <= 0
				|| (sampled.getWidth() == reqWidth && sampled.getHeight() == reqHeight)) {
			return sampled;
		}
		Bitmap scaled = Bitmap.createScaledBitmap(sampled, reqWidth, reqHeight, true);
		if (scaled != sampled) {
			sampled.recycle();
		}
		return scaled;
	}
}
