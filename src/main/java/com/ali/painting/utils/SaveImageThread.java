/*
 * Runs on a background thread and inserts an image into the MediaStore gallery, from a file path,
 * a bitmap, or both. Each attempt reports to a handler with what 9 on success or 10 on failure.
 * When no handler is given, a default one shows a toast on success and ignores failures.
 */
package com.ali.painting.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;

import com.ali.painting.R;

import java.io.FileNotFoundException;

public class SaveImageThread extends Thread{

	private Handler mHandler;
	private Context mContext;
	private Bitmap mBitmap;
	private String mPath;
	
	public SaveImageThread(Context c, String path, Bitmap b, Handler handler){
		mContext = c;
		mPath = path;
		mBitmap = b;
		
		// The default handler is created in the constructor, so it is bound to the constructing
		// thread's Looper, and that thread must have one.
		if(handler == null){
			mHandler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					// 9: 保存成功
					if(msg.what == 9){
						getLooper();
						try{
							PGUtil.showToast(mContext, R.string.save_to_album);
						}catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			};
		}else{
			mHandler = handler;
		}
	}
	
	@Override
	public void run() {
		super.run();
		
		// Both blocks run independently: given a path and a bitmap, two gallery entries are
		// created and two messages are sent. Given neither, no message is sent.
		if(!PGUtil.isStringNull(mPath)){
			try {
				// The title is the current time in milliseconds plus ".jpg", for example
				// "1700000000000.jpg".
				String tempName = String.valueOf(System.currentTimeMillis()) + ".jpg";
				ContentResolver cr = mContext.getContentResolver();
				String url = MediaStore.Images.Media.insertImage(cr, mPath, tempName, mContext.getString(R.string.image_from_huaba));

				// insertImage returns a null URL string when the insert did not happen, and that
				// maps to failure code 10.
				mHandler.sendEmptyMessage(url != null ? 9 : 10);
			} catch (FileNotFoundException e) {
				mHandler.sendEmptyMessage(10);
				e.printStackTrace();
			} catch (Exception e) {
				mHandler.sendEmptyMessage(10);
				e.printStackTrace();
			}
		}
		
		// A null or recycled bitmap is skipped silently, with no message.
		if(mBitmap != null && !mBitmap.isRecycled()){
			try {
				String tempName = String.valueOf(System.currentTimeMillis()) + ".jpg";
				ContentResolver cr = mContext.getContentResolver();
				String url = MediaStore.Images.Media.insertImage(cr, mBitmap, tempName, mContext.getString(R.string.image_from_huaba));

				mHandler.sendEmptyMessage(url != null ? 9 : 10);
			} catch (Exception e) {
				mHandler.sendEmptyMessage(10);
				e.printStackTrace();
			}
		}
	}
	
}
