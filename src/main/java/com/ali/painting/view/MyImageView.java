/*
 * An ImageView that fills itself from a URL through AsyncImageLoader and ignores results that
 * arrive after its URL has changed.
 */
package com.ali.painting.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ali.painting.mode.AsyncImageLoader;
import com.ali.painting.utils.PGUtil;

public class MyImageView extends ImageView {
	private String url;
	private Bitmap bitmap;

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyImageView(Context context, String url) {
		super(context);
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setImage(String url) {
		// A null or empty argument keeps the current URL, so calling setImage with one reloads the
		// last image.
		if (!PGUtil.isStringNull(url)) {
			this.url = url;
		}
		// The URL is captured at request time so the callback can tell whether this view was given
		// a different URL meanwhile.
		final String requestUrl = this.url;
		bitmap = AsyncImageLoader.getInstance().loadDrawable(this.url,
				new AsyncImageLoader.ImageCallBack() {

					public void imageLoad(final Bitmap cBitmap) {
						// A result for an older URL is dropped, so a reused view does not show a
						// stale image.
						if (requestUrl == null ? MyImageView.this.url != null
								: !requestUrl.equals(MyImageView.this.url)) {
							return;
						}
						bitmap = cBitmap;
						setImageBitmap(bitmap);
					}

				});
		// Shows whatever loadDrawable returned at once; the callback replaces it when the load
		// finishes.
		setImageBitmap(bitmap);
	}

	/**
	 * Frees the last bitmap stored by setImage or the load callback.
	 */
	public void recycle() {
		if (bitmap != null) {
			bitmap.recycle();
		}
	}
}
