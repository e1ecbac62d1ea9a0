/*
 * Receives a bitmap through DownloadBitmap's callback and puts it into the ImageView passed to the
 * constructor.
 */
package com.ali.painting.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.ali.painting.mode.DownloadBitmap;

public class MyImageDownCallback implements DownloadBitmap.ImageCallBack {

	private ImageView iv;
	
	public MyImageDownCallback(ImageView view){
		this.iv = view;
	}
	
	@Override
	public void imageLoad(Bitmap b) {
		iv.setImageBitmap(b);
	}
}
