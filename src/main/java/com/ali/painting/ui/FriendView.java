/*
 * Replays a recorded drawing from a flat int command stream, one command per call of
 * drawOneBackPathInt(), which a handler message 0 also triggers. Finished strokes are drawn into
 * the off-screen bitmap. onDraw shows that bitmap with the unfinished stroke on top. Commands can
 * set colour, eraser, size, alpha, clear colour and a scale from recorded to view size. The caller
 * must fill backPathResultInt and set cBackPathSize to a start index before replay does anything.
 */
package com.ali.painting.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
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

/*
 * Replays a recorded drawing, one command per call of drawOneBackPathInt().
 * Strokes are built with quadTo: (x1,y1) is the control point, (x2,y2) the end point.
 */
public class FriendView extends View {
	
	private static final String TAG = "HistoryView";
	private int screenw;
	private int screenh;
	private   Paint       mPaint;
	Bitmap mBitmap;
	private Canvas mCanvas;
	public Path backPath;		//	当前笔画
	public byte[] backPathResult;
	/**
	 * Each command starts with a marker such as 100000 or 600000, or with an x value below 100000
	 * that is followed by its y.
	 */
	public int[] backPathResultInt;
	/**
	 * Set by the 600000 command and left at 1 until then, so earlier coordinates are not scaled.
	 */
	public float zoomw=1;
	public float zoomh=1;
	/**
	 * Stays true from a stroke start until a point pair extends it, so a stroke with no movement
	 * still leaves a dot when it ends.
	 */
	private boolean isNotMove;
	private float currSize;
	private SoundsMgr soundsMgr;
	public enum PaintStyles {NORMAL, EMBOSS, BLUR,ERASE,SRCATOP}
	
	public 	int cDUSize=0;		//	当前笔画暂时点
	int cBufferPathSize=0;
	/**
	 * Read position in backPathResultInt; -1 means no replay has been started.
	 */
	public int cBackPathSize=-1;
	private boolean flag = false;
	protected Path mPath;
	protected int mX, mY;
    protected static final float TOUCH_TOLERANCE = 4;

    public Handler h = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
            case 0:
			    drawOneBackPathInt();
                break;
            }
        }
    };	
	
   public FriendView(Context c,int w,int h,Paint m) {
      super(c);

      screenh=h;
      screenw=w;
      currSize=m.getStrokeWidth();
      mPaint=m;
      // The cache may return null, so every later bitmap use is guarded.
      mBitmap = createBitmap(w, h);
      mCanvas = new Canvas();
     if (mBitmap != null) {
            mBitmap.eraseColor(Color.TRANSPARENT);
            mCanvas.setBitmap(mBitmap);
        }
      
      backPath = new Path();
      mPath = new Path();
   }

	public FriendView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
   
   private Bitmap createBitmap(int w, int h) {
      Bitmap localBitmap=BitmapCache.getInstance().getBitmap("backbm", w, h);
       return localBitmap;
   }




@Override
protected void onDraw(Canvas canvas) {
	canvas.drawColor(0xAAAAAA);  //背景
    if(mBitmap!=null)
    canvas.drawBitmap(mBitmap, 0, 0, null);
    // The current path is drawn on the view; strokes go into mBitmap when they end.
    mPaint.setStrokeWidth(currSize);
    canvas.drawPath(backPath, mPaint);
	
}

/**
 * Each case advances cBackPathSize past its own arguments, so the next call starts at the next
 * command.
 */
public void drawOneBackPathInt() {
	if(cBackPathSize==-1)
		return;
	// Only the marker is bounds-checked; a command cut short at the end of the array throws
	// ArrayIndexOutOfBoundsException.
	if(cBackPathSize>=backPathResultInt.length)
		return;
	int sindex=cBackPathSize;
	int firstX=backPathResultInt[sindex];

	switch(firstX) {
	case 100000:		//	sx sy
		backPath.reset();

		isNotMove=true;
		mX=backPathResultInt[sindex+1];
		mY=backPathResultInt[sindex+2];
		backPath.moveTo(getX(mX)*zoomw, mY*zoomh);
	
		cBackPathSize+=3;
		if(soundsMgr != null)
		{
			 		soundsMgr.play(R.raw.papa, 0);
		}
		break;
	case 200000:		//	sx sy
	{
		int eex=backPathResultInt[sindex+1];
		int eey=backPathResultInt[sindex+2];
		backPath.lineTo(getX(eex)*zoomw,eey*zoomh);
		// Commits the finished stroke to the bitmap before the path is reset.
		mCanvas.drawPath(backPath, mPaint);
		
		if(isNotMove) {
			mCanvas.drawPoint(getX(eex)*zoomw, eey*zoomh, mPaint);
		}	
		backPath.reset();
		cBackPathSize+=3;
		break;
	}
	case 300000:
		int newcolor=backPathResultInt[sindex+1];
		Log.i(TAG, "newcolor="+newcolor );
		Log.i(TAG, "BLACK="+Color.BLACK);
		Log.i(TAG, "transparent="+Color.GRAY);
		Log.i(TAG, "flag="+flag);
		// Gray selects the eraser: DST_IN with source alpha 0 clears the bitmap pixels under the
		// stroke.
		if(Color.GRAY==newcolor){
			mPaint.setAlpha(0);
			mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		}
		else{
			mPaint.setXfermode(null);
			mPaint.setColor(newcolor);
		}
		
		cBackPathSize+=2;
		break;
	case 400000:
		int newsize=backPathResultInt[sindex+1];
		Log.i(TAG, "newsize="+newsize );
		// Only the width scale applies, e.g. size 4 at zoomw 1.5 gives 6.
		currSize=newsize*zoomw;
		mPaint.setStrokeWidth(currSize);
		cBackPathSize+=2;
		break;
	case 500000:
		int bcolor=backPathResultInt[sindex+1];
		if(mBitmap!=null)
		    mBitmap.eraseColor(bcolor);
		cBackPathSize+=2;
		break;
	case 600000:
		// E.g. recorded width 480 on a 720-pixel view gives zoomw 1.5.
		zoomw=(float)screenw/backPathResultInt[sindex+1];
		zoomh=(float)screenh/backPathResultInt[sindex+2];
		cBackPathSize+=3;
		break;
	case 700000:
		int ecolor=backPathResultInt[sindex+1];
		if(mBitmap!=null)
		mBitmap.eraseColor(ecolor);
		cBackPathSize+=2;
		break;
	case 900000:
			// The alpha value is at offset 2; the int at offset 1 is skipped.
			int alpha=backPathResultInt[sindex+2];
			mPaint.setAlpha(alpha);
			cBackPathSize+=3;
		
		break;
	default:		//	bx by
		// An unknown marker carries its own length, e.g. [150000, 5, …] skips 7 ints.
		if(firstX>100000) {
			 int palength = backPathResultInt[sindex+1];
			 cBackPathSize+=(palength+2);
			 break;
		}
		int by=backPathResultInt[sindex+1];
		
		
		 // Smooths from the previous point to this one; mX and mY then move forward to this point.
		 drawOneLine(getX(mX),mY,getX(firstX),by);
		cBackPathSize+=2;
	
		
		mX=firstX;
		mY=by;
		break;
		
	}

	invalidate();
}

private int getX(int x) {
	return x;
	
}


private void drawOneLine(int bX,int bY,int eX,int eY) {
	isNotMove=false;
	// The previous point is the control point and the midpoint is the end point; integer division
	// truncates, e.g. (10+31)/2 = 20, before scaling.
	backPath.quadTo(bX*zoomw, bY*zoomh,(bX+eX)/2*zoomw, (bY+eY)/2*zoomh);
}


}
