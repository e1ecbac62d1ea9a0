/*
 * Receives a decoded bitmap through AsyncImageLoader's callback and shows it in the ImageView
 * given at construction.
 */
package com.ali.painting.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.ali.painting.mode.AsyncImageLoader;

public class MyImageCallback implements AsyncImageLoader.ImageCallBack {

	private ImageView iv;
	
	public MyImageCallback(ImageView iv){
		this.iv = iv;
	}
	
	@Override
	public void imageLoad(Bitmap b) {
		iv.setImageBitmap(b);
	}

}
