/*
 * Replays a recorded drawing, stored as an int command stream, onto a SurfaceView. drawReceivedMsg
 * installs the stream and resets the cursor cBackPathSize. Each drawOneBackPathInt call then
 * consumes one command, draws committed strokes onto mBitmap through mCanvas, and advances the
 * cursor by that command's length. The render thread started in surfaceCreated redraws every 30
 * ms: mBitmap first, then the in-progress backPath. The replay code and the render thread share
 * backPath, and they lock on obj whenever they touch it. zoomw, zoomh, shiftx and shifty map
 * recorded coordinates onto this view.
 */
package com.ali.painting.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.MaskFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.ali.painting.HuabaApplication;
import com.ali.painting.R;
import com.ali.painting.mode.BitmapCache;
import com.ali.painting.mode.RecordPaintInstance;
import com.ali.painting.utils.BezierUtil;
import com.ali.painting.utils.ImageUtil;
import com.ali.painting.utils.PGUtil;
import com.ali.painting.utils.PianoSounds;
import com.ali.painting.utils.SoundsMgr;

import java.util.ArrayList;

public class BackView extends SurfaceView implements SurfaceHolder.Callback {

	private static final String TAG = "BackView";
	protected static final float TOUCH_TOLERANCE = 4.0F;
	public SurfaceHolder holder = null;
	/**
	 * Keeps the render loop alive; surfaceDestroyed clears it, and the thread exits after its
	 * current frame.
	 */
	public boolean isRuning = true;
	public int tempSpeed = PGUtil.getPlaySpeed();
	PorterDuffXfermode port1 = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
	/**
	 * Lock shared by replay calls and the render thread around every use of backPath.
	 */
	public Object obj = new Object();

	/**
	 * Scale from the recorded canvas to this view, set by command 600000 to the same value on both
	 * axes.
	 */
	public float zoomw = 1;
	public float zoomh = 1;
	public int shiftx = 0;
	public int shifty = 0;

	public static enum PaintStyles {
		NORMAL, EMBOSS, BLUR, ERASE, SRCATOP
	}

	public int cDUSize = 0;

	private Context context;
	public Bitmap mBitmap;
	private Canvas mCanvas;
	public Path backPath;
	private Paint mBitmapPaint;
	public Paint mPaint;
	public Bitmap printBitmap;
	private int currColor;
	private float currSize;

	private int newsize;
	private MaskFilter mEmboss;

	private int screenh;

	private int screenw;

	public byte[] backPathResult;
	public int[] backPathResultInt;

	int cBufferPathSize = 0;
	/**
	 * Index of the next command in backPathResultInt; -1 means no stream has been installed, so
	 * replay does nothing.
	 */
	public int cBackPathSize = -1;
	private boolean flag = false;
	private PianoSounds ps;
	private boolean isOldLeaf = false;

	public Thread mThread;
	/**
	 * Message 2 repaints; if repainting throws, the cursor jumps to the end of the stream so
	 * replay stops.
	 */
	public Handler h = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				try {
					invalidate();
				} catch (Exception e) {
					cBackPathSize = backPathResultInt.length;
					Log.e(TAG, "ERROR", e);
				}
				break;
			}
		}
	};
	private SoundsMgr soundsMgr;

	public BackView(Context c, Bitmap b, Paint paint) {
		super(c);
		context = c;
		mBitmap = b;
		commonOpt(paint);
	}

	/**
	 * Reuses b unless it is null or recycled; otherwise takes a w by h bitmap from BitmapCache.
	 */
	public BackView(Context c, int w, int h, Paint paint, SoundsMgr s,
			Bitmap b, boolean bl) {
		super(c);
		context = c;
		soundsMgr = s;
		screenh = h;
		screenw = w;
		flag = bl;
		if (b != null && !b.isRecycled()) {
			mBitmap = b;
		} else {
			mBitmap = createBitmap(w, h);
		}

		commonOpt(paint);
	}

	/**
	 * Skips commonOpt, so holder, mPaint and mCanvas stay null for views built this way.
	 */
	public BackView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Bitmap createBitmap(int w, int h) {
		return BitmapCache.getInstance().getBitmap(w, h);
	}

	/**
	 * Registers the surface callback so the render thread starts once the surface exists, and
	 * resets both shared paint modes to 0. It also wraps mBitmap in mCanvas so committed strokes
	 * persist between frames.
	 */
	private void commonOpt(Paint paint) {
		holder = this.getHolder();
		holder.addCallback(this);
		RecordPaintInstance.getInstance().paintMode = 0;
		RecordPaintInstance.getInstance().tempPaintMode = 0;

		printBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.point);
		currSize = paint.getStrokeWidth();
		mPaint = paint;
		backPath = new Path();
		mBitmapPaint = new Paint(Paint.DITHER_FLAG);
		initScaleTran();
		mCanvas = new Canvas();
		if (mBitmap != null) {
			mCanvas.setBitmap(mBitmap);
		}
	}

	Matrix matrix = new Matrix();

	float tranX = 0;
	float tranY = 0;

	/**
	 * Centers the bitmap on screen; with an 1080-wide screen and a 720-wide bitmap, tranX = (1080
	 * - 720) / 2 = 180. The subtraction and division are integer, so odd gaps round down.
	 */
	private void initScaleTran() {
		int bw = 0;
		int bh = 0;
		if (mBitmap != null) {
			bw = mBitmap.getWidth();
			bh = mBitmap.getHeight();
		}

		tranX = (HuabaApplication.getmScreenWidth() - bw) / 2;
		tranY = (HuabaApplication.getmScreenHeight() - bh) / 2;

		matrix.postTranslate(tranX, tranY);
	}

	public void clean() {
		if (mBitmap != null)
			mBitmap.eraseColor(Color.TRANSPARENT);
		invalidate();
	}

	public void reSetBitmap(Bitmap bitmap) {
		mBitmap = bitmap;
		mCanvas.setBitmap(mBitmap);
	}

	public void setPaintColor(int color) {
		mPaint.setColor(color);
	}

	public int getPaintColor() {
		return mPaint.getColor();
	}

	public float getCurrSize() {
		return currSize;
	}

	public void setCurrSize(float currSize) {
		mPaint.setStrokeWidth(currSize);
		this.currSize = currSize;
	}

	public void setPianoSounds(PianoSounds ps) {
		this.ps = ps;
	}

	public void setPaintStyle(PaintStyles style) {
		switch (style) {
		case NORMAL:
			mPaint.setAntiAlias(true);
			mPaint.setDither(true);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeJoin(Paint.Join.ROUND);
			mPaint.setStrokeCap(Paint.Cap.ROUND);
			break;
		case EMBOSS:
			// Toggles: it sets mEmboss when that is not the current mask filter, and clears the
			// mask otherwise.
			if (mPaint.getMaskFilter() != mEmboss) {
				mPaint.setXfermode(null);
				mPaint.setMaskFilter(mEmboss);
			} else {
				mPaint.setMaskFilter(null);
			}
			break;
		case ERASE:
			mPaint.setMaskFilter(null);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			break;
		case SRCATOP:
			mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
			// 128 of 255 draws at about half opacity.
			mPaint.setAlpha(128);
			break;
		default:
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {

		super.onSizeChanged(w, h, oldw, oldh);
	}

	protected int mX = 0;
	protected int mY = 0;
	private boolean isBegin = false;
	private boolean isStartDraw = false;

	/**
	 * The live path is normally drawn only on the screen canvas. When the current color is GRAY,
	 * it is drawn straight into mBitmap, where command 300000 has made the paint use this same
	 * background color.
	 */
	protected void doDraw(Canvas canvas) {
		canvas.drawColor(0xffe8e0d6);
		canvas.setMatrix(matrix);
		if (mBitmap != null) {
			canvas.drawBitmap(mBitmap, 0, 0, null);
		}
		synchronized (obj) {
			if (Color.GRAY != currColor) {
				canvas.drawPath(backPath, mPaint);
			} else {
				mCanvas.drawPath(backPath, mPaint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	/**
	 * Each bar is stroked at width shiftx around x = shiftx / 2, so shiftx = 40 covers pixels 0 to
	 * 40 on each edge. Shifts of 10 or less draw nothing.
	 */
	public void drawBlackLine() {
		mPaint.setColor(Color.BLACK);
		mPaint.setMaskFilter(null);
		if (shiftx > 10) {
			mPaint.setStrokeWidth(shiftx);
			mCanvas.drawLine(shiftx / 2, 0, shiftx / 2, screenh, mPaint);
			mCanvas.drawLine(screenw - shiftx / 2, 0, screenw - shiftx / 2,
					screenh, mPaint);
		}
		if (shifty > 10) {
			mPaint.setStrokeWidth(shifty);
			mCanvas.drawLine(0, shifty / 2, screenw, shifty / 2, mPaint);
			mCanvas.drawLine(0, screenh - shifty / 2, screenw, screenh
					- shifty / 2, mPaint);
		}
	}

	/**
	 * Values of 100000 and above are commands with fixed argument slots; smaller values are x, y
	 * pairs that continue the current stroke. A command cut off at the end of the array makes an
	 * index read throw.
	 */
	public void drawOneBackPathInt() throws Exception {
		if (cBackPathSize == -1 || cBackPathSize >= backPathResultInt.length)
			return;
		int i = cBackPathSize;
		int firstX = backPathResultInt[i];
		switch (firstX) {
		// Stroke start [code, x, y]: resets the path and Bezier state and moves to the scaled
		// point. Mode 3 switches to fill, and mode 1 rebuilds the stamp bitmap at the current size
		// and color after recycling the old one.
		case 100000:
			synchronized (obj) {
				backPath.reset();
				isNotMove = true;
				isBegin = true;
				isStartDraw = true;
				mX = backPathResultInt[i + 1];
				mY = backPathResultInt[i + 2];
				preX = mX;
				preY = mY;
				backPath.moveTo((getX(mX) * zoomw) + shiftx, (mY * zoomh)
						+ shifty);
				cBackPathSize += 3;
				BezierUtil.getInstance().init();
				if (RecordPaintInstance.getInstance().tempPaintMode == 3) {
					mPaint.setXfermode(null);
					mPaint.setStyle(Paint.Style.FILL);
				} else {
					mPaint.setStyle(Paint.Style.STROKE);
				}
				if (RecordPaintInstance.getInstance().tempPaintMode == 1) {
					mPaint.setXfermode(null);
					if (printBitmap != null) {
						printBitmap.recycle();
					}
					printBitmap = ImageUtil.convertDrawable(getResources()
							.getDrawable(R.drawable.point), (int) currSize,
							currColor);
				}
				if (soundsMgr != null) {
					if (PGUtil.getPlaySpeed() > 1) {
						soundsMgr.play(R.raw.soundstart1, 0);
					}
				}
			}
			break;
		// Stroke end [code, x, y]. isBegin is set only by a start and cleared here, so a repeated
		// end does not commit the path twice. A stroke with no middle points gets an extra dot or
		// stamp so a tap still leaves a mark. Resetting the path empties the live overlay drawn by
		// doDraw.
		case 200000:
			synchronized (obj) {
				int eex = backPathResultInt[i + 1];
				int eey = backPathResultInt[i + 2];
				if (RecordPaintInstance.getInstance().tempPaintMode == 1) {
					if (isNotMove) {
						drawImageLine(getX(eex), eey);
					}
				} else {
					backPath.lineTo((getX(eex) * zoomw) + shiftx, (eey * zoomh)
							+ shifty);
					if (isBegin) {
						mCanvas.drawPath(backPath, mPaint);
						if (isNotMove) {
							mCanvas.drawPoint((getX(eex) * zoomw) + shiftx,
									(eey * zoomh) + shifty, mPaint);
						}
					}
					backPath.reset();
				}
				isBegin = false;
				cBackPathSize += 3;
			}
			break;
		// Color [code, color]; GRAY is swapped for doDraw's background color.
		case 300000:
			int newcolor = backPathResultInt[i + 1];
			currColor = newcolor;
			if (Color.GRAY == newcolor) {
				mPaint.setXfermode(null);
				mPaint.setColor(0xffe8e0d6);
			} else {
				mPaint.setXfermode(null);
				mPaint.setColor(newcolor);
			}
			cBackPathSize += 2;
			break;
		// newsize keeps the unscaled size for the pencil check in command 1000000; currSize is the
		// scaled width. For example, 6 at zoom 0.5 gives 3.
		case 400000:
			newsize = backPathResultInt[i + 1];
			currSize = newsize * zoomw;
			mPaint.setStrokeWidth(currSize);
			cBackPathSize += 2;
			break;
		case 500000:
			int bcolor = backPathResultInt[i + 1];
			if (mBitmap != null) {
				mBitmap.eraseColor(bcolor);
			}
			cBackPathSize += 2;
			break;
		// [code, recorded width, recorded height]; the smaller ratio is used on both axes to keep
		// the aspect ratio. A 720x1280 view replaying 1080x1080 gives 0.667 and 1.185, so both
		// become 0.667.
		case 600000:
			isStartDraw = false;
			zoomw = (float) screenw / backPathResultInt[i + 1];
			zoomh = (float) screenh / backPathResultInt[i + 2];
			if (zoomw > zoomh) {
				zoomw = zoomh;
			} else {
				zoomh = zoomw;
			}
			cBackPathSize += 3;
			break;
		// If play speed is nonzero and a stroke has begun since the last 600000, this blocks the
		// calling thread for one second. Meanwhile the play speed is set to 1000, and it is
		// restored before the fill.
		case 700000:
			tempSpeed = PGUtil.getPlaySpeed();
			// 延时1秒钟，再继续播放
			if (tempSpeed != 0 && isStartDraw) {
				PGUtil.setPlaySpeed(1000);
				Thread.sleep(1000);
				PGUtil.setPlaySpeed(tempSpeed);
			}
			int ecolor = backPathResultInt[i + 1];
			if (mBitmap != null) {
				mBitmap.eraseColor(ecolor);
			}
			cBackPathSize += 2;
			break;
		// Only the third slot is read, as a sound number from 1 to 13.
		case 800000:
			int x = backPathResultInt[i + 2];
			processSound(x);
			cBackPathSize += 3;
			break;
		case 900000:
			int palpha = backPathResultInt[i + 2];
			mPaint.setAlpha(palpha);
			cBackPathSize += 3;
			break;
		// Four slots: the third is the blur flag and the fourth is the blur radius. A size of 1 or
		// less switches to fill mode 3 and records that in isOldLeaf, so a later plain or blurred
		// brush can return mode to 0.
		case 1000000:
			int blur = backPathResultInt[i + 2];
			if (blur == 0) {// 普通画笔
				mPaint.setMaskFilter(null);
				// 当前画笔是老铅笔，解锁？
				if (isOldLeaf) {
					RecordPaintInstance.getInstance().tempPaintMode = 0;
					isOldLeaf = false;
				}
			} else if (blur == 1) {
				// When newsize and currSize fall on opposite sides of 1, the width is reset to the
				// unscaled newsize.
				if ((newsize > 1 && currSize <= 1)
						|| (newsize <= 1 && currSize > 1)) {// 笔转铅 铅转笔
					currSize = newsize;
					mPaint.setStrokeWidth(currSize);
				}

				if (currSize <= 1) {// 使用老铅笔效果
					mPaint.setMaskFilter(null);
					RecordPaintInstance.getInstance().tempPaintMode = 3;
					isOldLeaf = true;
				} else {
					// 当前画笔为旧铅后果，需要解锁画笔
					if (isOldLeaf) {
						RecordPaintInstance.getInstance().tempPaintMode = 0;
						isOldLeaf = false;
					}
					PGUtil.setBlur(mPaint, (int) (backPathResultInt[i + 3]
							* zoomw));
				}
			}

			cBackPathSize += 4;
			break;
		case 1000001:
			RecordPaintInstance.getInstance().tempPaintMode = backPathResultInt[i + 2];
			cBackPathSize += 3;
			break;
		default:
			// unknown command: skip it using its length field
			if (firstX > 100000) {
				int palength = backPathResultInt[i + 1];
				cBackPathSize += palength + 2;
				break;
			}
			int by = backPathResultInt[i + 1];

			// Marks that the stroke moved, so the end command does not add a tap dot.
			isNotMove = false;
			if (RecordPaintInstance.getInstance().tempPaintMode == 1) {
				// In stamp mode, the stamp bitmap is drawn, centered, at each Bezier point between
				// the previous and current points, spaced by the current size.
				bezierPoint = BezierUtil.getInstance().getBesierPoints(
						new PointF((preX * zoomw) + shiftx,
								(preY * zoomh) + shifty),
						new PointF((getX(firstX) * zoomw) + shiftx,
								(by * zoomh) + shifty),
						new PointF((mX * zoomw) + shiftx, (mY * zoomh)
								+ shifty),
						new PointF((mX * zoomw) + shiftx, (mY * zoomh)
								+ shifty), (int) currSize);

				for (int j = 0; j < bezierPoint.size(); j++) {
					mCanvas.drawBitmap(
							printBitmap,
							bezierPoint.get(j).x - printBitmap.getWidth() / 2,
							bezierPoint.get(j).y - printBitmap.getHeight() / 2,
							mPaint);
				}
				preX = mX;
				preY = mY;
			} else {
				// The previous point becomes the control point and the integer midpoint becomes
				// the end point. For (10,20) to (30,40), that means control (10,20) and end
				// (20,30), both before scaling.
				drawOneLine(getX(mX), mY, getX(firstX), by);
			}
			cBackPathSize += 2;
			mX = firstX;
			mY = by;
			break;
		}
	}

	private boolean isNotMove;
	private ArrayList<PointF> bezierPoint;
	private int preX;
	private int preY;

	/**
	 * Numbers 1 to 8 play the white sounds and 9 to 13 the black ones; other numbers, or a null
	 * ps, play nothing.
	 */
	private void processSound(int x) {
		if (ps != null) {
			switch (x) {
			case 1:
				ps.play(R.raw.white1, 0);
				break;
			case 2:
				ps.play(R.raw.white2, 0);
				break;
			case 3:
				ps.play(R.raw.white3, 0);
				break;
			case 4:
				ps.play(R.raw.white4, 0);
				break;
			case 5:
				ps.play(R.raw.white5, 0);
				break;
			case 6:
				ps.play(R.raw.white6, 0);
				break;
			case 7:
				ps.play(R.raw.white7, 0);
				break;
			case 8:
				ps.play(R.raw.white8, 0);
				break;
			case 9:
				ps.play(R.raw.black1, 0);
				break;
			case 10:
				ps.play(R.raw.black2, 0);
				break;
			case 11:
				ps.play(R.raw.black3, 0);
				break;
			case 12:
				ps.play(R.raw.black4, 0);
				break;
			case 13:
				ps.play(R.raw.black5, 0);
				break;

			}
		}
	}

	private int getX(int x) {
		if (flag) {
			int mirrored = screenw - x;
		}

		return x;
	}

	private void drawOneLine(int bX, int bY, int eX, int eY) {
		synchronized (obj) {
			backPath.quadTo((bX * zoomw) + shiftx, (bY * zoomh) + shifty,
					((bX + eX) / 2 * zoomw) + shiftx, ((bY + eY) / 2 * zoomh)
							+ shifty);
		}
	}

	/**
	 * Centers the stamp bitmap on the scaled point.
	 */
	private void drawImageLine(int x, int y) {
		mCanvas.drawBitmap(printBitmap, (x * zoomw) + shiftx
				- printBitmap.getWidth() / 2, (y * zoomh) + shifty
				- printBitmap.getHeight() / 2, mPaint);
	}

	/**
	 * Resets the cursor to 0 and clears the live path under the lock. The stroke width is
	 * multiplied by the current zoomw, and each call multiplies it again.
	 */
	public void drawReceivedMsg(int[] receicedDu) {
		backPathResultInt = receicedDu;
		cBackPathSize = 0;
		synchronized (obj) {
			backPath.reset();
		}
		mPaint.setStrokeWidth(mPaint.getStrokeWidth() * zoomw);
	}

	public void clear() {
		PGUtil.clearBmp(mBitmap);
		PGUtil.clearBmp(printBitmap);
	}

	/**
	 * Locks the canvas, draws, posts and sleeps 30 ms, or about 33 frames a second. Exceptions are
	 * printed and the loop carries on, so a null canvas only skips that frame.
	 */
	class MyLoop implements Runnable {
		@Override
		public void run() {
			while (isRuning) {
				Canvas c = null;
				try {
					c = holder.lockCanvas();
					doDraw(c);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						if (c != null) {
							holder.unlockCanvasAndPost(c);
						}
						Thread.sleep(30);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {
	}

	/**
	 * Starts a new render thread each time the surface is created; surfaceDestroyed only clears
	 * the flag.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder arg0) {
		isRuning = true;
		mThread = new Thread(new MyLoop());
		mThread.start();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder arg0) {
		isRuning = false;
	}

}
