/*
 * Replays a recorded drawing from the int array backPathResultInt, one command per call to
 * drawOneBackPathInt. The cursor cBackPathSize points at the next command, whose first int chooses
 * the action and sets how many ints to skip. Finished strokes go onto the cached bitmap through
 * mCanvas, while the stroke in progress stays in backPath and is drawn over the bitmap by onDraw.
 * Recorded coordinates and sizes are scaled by zoomw and zoomh, which a command derives from the
 * recording's screen size and this view's size.
 */
package com.ali.painting.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.ali.painting.R;
import com.ali.painting.mode.BitmapCache;
import com.ali.painting.utils.SoundsMgr;

public class MyView extends View {
	private static final String TAG = "MyView";
	Bitmap mBitmap;
	private Canvas mCanvas;
	public Path backPath;
	public byte[] backPathResult;
	public int[] backPathResultInt;
	protected Path mPath;
	protected int mX = 0;
	protected int mY = 0;
	private boolean isNotMove;
	private SoundsMgr soundsMgr;
	private int screenw, screenh;// 实际屏幕的宽高
	public float zoomw = 1.0f;// 缩放比例
	public float zoomh = 1.0f;// 缩放比例
	protected static final float TOUCH_TOLERANCE = 4;
	private float currSize;
	public int cDUSize = 0;
	int cBufferPathSize = 0;
	private Paint mPaint;
	/**
	 * -1 means no replay is loaded; set it to a start index after filling backPathResultInt, then
	 * send message 0 to h once per step.
	 */
	public int cBackPathSize = -1;

	public enum PaintStyles {
		NORMAL, EMBOSS, BLUR, ERASE, SRCATOP
	};

	// 创建位图
	private Bitmap createBitmap(int w, int h) {
		// The bitmap comes from a shared cache under a fixed key and can be null, so every bitmap
		// use below is guarded.
		return BitmapCache.getInstance().getBitmap("frontkbm", w, h);
	}

	// 构造函数
	public MyView(Context context, AttributeSet attr) {
		super(context, attr);
	}

	// 构造函数
	public MyView(Context context, int w, int h, Paint paint) {
		super(context);
		this.screenh = h;
		this.screenw = w;
		this.currSize = paint.getStrokeWidth();
		this.mPaint = paint;
		this.mBitmap = createBitmap(w, h);
		mCanvas = new Canvas();
		if (mBitmap != null) {
			// Clears the possibly reused cached bitmap to fully transparent before drawing.
			this.mBitmap.eraseColor(0);
			mCanvas.setBitmap(mBitmap);
		}
		backPath = new Path();
		mPath = new Path();
	}

	private boolean flag = false;

	// 绘制视图
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(0xAAAAAA);
		if (mBitmap != null)
			canvas.drawBitmap(mBitmap, 0f, 0f, null);
		// The stroke width is set again here because a size command may have changed currSize
		// since the last frame.
		mPaint.setStrokeWidth(currSize);
		canvas.drawPath(backPath, mPaint);
	}

	/**
	 * Each message 0 draws exactly one command, so the sender sets the replay speed.
	 */
	public Handler h = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				drawOneBackPathInt();
				break;
			}
		}
	};
	public void  drawOneBackPathInt() {
		// Returns when no replay is loaded or the cursor has passed the array's end; each command
		// assumes its following ints are present.
		if (cBackPathSize == -1 || cBackPathSize >= backPathResultInt.length)
			return;
		int k = cBackPathSize, point = backPathResultInt[k];
		
		switch (point) {
		case 100000:
			// Starts a stroke: three ints (code, x, y), and marks it as unmoved until a point pair
			// arrives.
			backPath.reset();
			mX = backPathResultInt[k + 1];
			mY = backPathResultInt[k + 2];
			isNotMove = true;
			backPath.moveTo(getX(mX) * zoomw, mY * zoomh);
			cBackPathSize = cBackPathSize + 3;
			if (soundsMgr != null)
				soundsMgr.play(R.raw.papa, 0);
			break;
		case 200000:
			int eex = backPathResultInt[k + 1];
			int eey = backPathResultInt[k + 2];
			backPath.lineTo(getX(eex) * zoomw, eey * zoomh);
			// Ends a stroke by drawing the built path onto the bitmap and resetting it, so onDraw
			// no longer shows it as in progress.
			mCanvas.drawPath(backPath, mPaint);

			if (isNotMove) {
				// A stroke with no point pairs in between leaves an empty path, so a single point
				// is drawn to keep a tap visible.
				mCanvas.drawPoint(getX(eex) * zoomw, eey * zoomh,mPaint);
			}
			
			backPath.reset();
			cBackPathSize = cBackPathSize + 3;
			break;
		case 300000:
			int newcolor  = backPathResultInt[k + 1];
			Log.i(TAG, "newcolor="+newcolor);
			Log.i(TAG, "BLACK=-16777216");
			Log.i(TAG, "transparent=-7829368");
			Log.i(TAG, "flag="+flag);
			
			// the eraser color switches the paint to clearing mode
			if (-7829368==newcolor) {
				// -7829368 is Color.GRAY; alpha 0 with DST_IN makes the paint clear bitmap pixels
				// under later strokes.
				mPaint.setAlpha(0);
				mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN)); 
			}
			else{
				// Removing the transfer mode and setting a normal color ends erasing, and setColor
				// also restores alpha from the color.
				mPaint.setXfermode(null);
				mPaint.setColor(newcolor);
			}
			cBackPathSize = cBackPathSize + 2;
			break;
		case 400000:  
			int newsize = backPathResultInt[k + 1];
			Log.i(TAG, "newsize="+newsize);
			// Recorded sizes are scaled by the width ratio only, e.g. size 4 at zoomw 1.5 gives a
			// 6 px stroke.
			currSize = newsize * zoomw;
			mPaint.setStrokeWidth(currSize);
			cBackPathSize = cBackPathSize + 2;
			break;
		case 500000:
			int bcolor = backPathResultInt[k + 1];
			if (mBitmap != null)
				mBitmap.eraseColor(bcolor);
			cBackPathSize = cBackPathSize + 2;
			break;
		case 600000:
			// The ratio is this view's size over the recorded size, e.g. 1080 / 720 gives zoomw
			// 1.5.
			zoomw = (float) screenw / backPathResultInt[k + 1];
			zoomh = (float) screenh / backPathResultInt[k + 2];
			cBackPathSize = cBackPathSize + 3;
			break;
		case 700000:
			int ecolor = backPathResultInt[k + 1];
			if (mBitmap != null)
				mBitmap.eraseColor(ecolor);
			cBackPathSize = cBackPathSize + 2;
			break;
		case 900000:
			// This command takes three ints, but only the third is read, as the new alpha.
			int alpha = backPathResultInt[k + 2];
			mPaint.setAlpha(alpha);
			cBackPathSize = cBackPathSize + 3;
			break;
		default:
			// Any other code above 100000 is skipped along with its payload, whose length is
			// stored at k+1.
			if (point > 100000) {
				int palength = backPathResultInt[k + 1];
				cBackPathSize = cBackPathSize + palength + 2;
			} else {
				// Values up to 100000 are a point pair (x, y) that extends the current stroke from
				// the last point.
				int by = backPathResultInt[k + 1];
				drawOneLine(getX(mX), mY, getX(point), by);
				cBackPathSize = cBackPathSize + 2;
				mX = point;
				mY = by;
			}
			break;
		}
		invalidate();
	}

	private int getX(int mX2) {
		return mX2;
	}

	// 画一条线
	private void drawOneLine(int bX, int bY, int eX, int eY) {
		Log.i(TAG, "----------drawOneLine--------->"+"bX:"+bX+",bY:"+bY+",eX:"+eX+",eY:"+eY);
		isNotMove = false;
		// The previous point is the control point and the midpoint the end, which smooths the
		// line; the midpoint uses integer division before scaling, so 3 and 4 give 3.
		backPath.quadTo(bX * zoomw, bY * zoomh, ((bX + eX) / 2) * zoomw,
				((bY + eY) / 2) * zoomh);
	}
}
