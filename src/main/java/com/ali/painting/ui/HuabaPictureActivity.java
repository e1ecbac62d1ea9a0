/*
 * Shows one image named by the "path" extra, with multi-touch zoom, and saves it to local storage
 * on request. While the image loads, a progress dialog is shown and the activity's handler is
 * given to AsyncImageLoader as mFinishHandler, and a what 1 message closes the dialog. The save
 * button runs SaveImageThread, and messages 9 and 10 report success or a missing image.
 */
package com.ali.painting.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.ali.painting.R;
import com.ali.painting.mode.AsyncImageLoader;
import com.ali.painting.mode.ExitApplication;
import com.ali.painting.mode.MulitPointTouchListener;
import com.ali.painting.utils.PGUtil;
import com.ali.painting.utils.SaveImageThread;
import com.umeng.analytics.MobclickAgent;

/**
 * 查看单张图片，支持多点触控缩放，可以将图片保存到本地
 */

public class HuabaPictureActivity extends Activity{

    private String path;
    private ImageView image;
    private ProgressDialog mProgressDialog;
    private Context mContext;
    private Button saveImage;
    private Handler mHandler = new Handler(){
    	@Override
		public void handleMessage(Message msg) {
    		switch (msg.what) {
    		case 1:
    			// Closes the loading dialog and detaches the handler from the loader.
    			cancelProgress();
    			
    			break;
			case 9:
				PGUtil.showToast(mContext, R.string.save_to_album);
				PGUtil.dismissProgressDialog();
				break;
			case 10:
				PGUtil.showToast(mContext, R.string.save_failed_noimage);
				PGUtil.dismissProgressDialog();
				break;
			}
    	}
    };
    
    @Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.huaba_forum_picture);
        ExitApplication.getInstance().addActivity(this);
        mContext = this;
        path = getIntent().getStringExtra("path");
        Log.e("HuabaPictureActivity", "path==" + path);
        image = (ImageView)findViewById(R.id.images);
        try {
			startProgress();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// The returned bitmap is shown at once; the callback sets both the field and the view when
		// it delivers a bitmap.
		mIconBitmap = AsyncImageLoader.getInstance().loadDrawable(path,
				new AsyncImageLoader.ImageCallBack() {

					@Override
					public void imageLoad(Bitmap b) {
						mIconBitmap = b;
						image.setImageBitmap(b);
					}
				});
		image.setImageBitmap(mIconBitmap);
        image.setOnTouchListener(new MulitPointTouchListener(image));
        saveImage = (Button)findViewById(R.id.save_image);
        saveImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Saves whatever bitmap mIconBitmap holds at click time; the thread's reply closes
				// the PGUtil dialog.
				PGUtil.showProgressDialog(mContext, mHandler, R.string.image_saving);
				(new SaveImageThread(mContext, null, mIconBitmap, mHandler)).start(); // 图片存储为本地
			}
		});
    }
    
    /**
     * Owned by this activity and recycled in onDestroy, so the save button and the loader callback
     * share this one reference.
     */
    private Bitmap mIconBitmap; // 保存绘吧图片
    
    @Override
	protected void onDestroy() {
    	ExitApplication.getInstance().removeActivity(this);
		// Recycling frees the pixels at once; the field is nulled so nothing reuses a recycled
		// bitmap.
		if (mIconBitmap != null && !mIconBitmap.isRecycled()) {
			mIconBitmap.recycle();
			mIconBitmap=null;
		}
		cancelProgress();
		super.onDestroy();
	}

	/**
	 * 取消等待框
	 */
	private void cancelProgress() {
		// mFinishHandler is cleared only while the dialog is showing, so the loader stops
		// messaging this activity once it closes.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			AsyncImageLoader.getInstance().mFinishHandler=null;
		}
	}

	/**
	 * 开启等待框
	 * 
	 * @throws Exception
	 */
	private void startProgress() throws Exception {
		// The handler is installed before the dialog opens; an already showing dialog is reused
		// rather than stacked.
		AsyncImageLoader.getInstance().mFinishHandler=mHandler;
		if (mProgressDialog == null || !mProgressDialog.isShowing()) {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.show();
			mProgressDialog.setMessage(getString(R.string.is_loading_section));
			mProgressDialog.setCancelable(true);
			mProgressDialog.setCanceledOnTouchOutside(false);
		}
	}
}
