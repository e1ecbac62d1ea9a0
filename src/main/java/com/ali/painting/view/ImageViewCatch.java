package com.ali.painting.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

/**
 * An ImageView that survives drawing a bitmap the image loaders have already recycled: it draws
 * nothing then, instead of failing the whole window.
 */
public class ImageViewCatch extends ImageView {

	public ImageViewCatch(Context context) {
		super(context);
	}

	public ImageViewCatch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		try {
			super.onDraw(canvas);
		} catch (RuntimeException e) {
			Log.w("ImageViewCatch", "image not drawn: " + e.getMessage());
		}
	}
}
