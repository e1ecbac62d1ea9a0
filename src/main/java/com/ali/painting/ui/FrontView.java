package com.ali.painting.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.ali.painting.R;
import com.ali.painting.mode.RecordPaint;
import com.ali.painting.mode.RecordPaintInstance;
import com.ali.painting.mode.UIHelper;
import com.ali.painting.utils.BezierUtil;
import com.ali.painting.utils.DrawUnit;
import com.ali.painting.utils.ImageUtil;
import com.ali.painting.utils.PGUtil;
import com.ali.painting.utils.SoundsMgr;

import java.util.ArrayList;

/**
 * The local drawing canvas. Each stroke drawn by touch goes onto mBitmap, into the shared int
 * stream UIHelper.currDU (codes of utils/DrawUnit, exactly as ui/BackView replays them) and, as
 * one RecordPaint, into RecordPaintInstance's list that undo replays.
 *
 * Stream: 300000 colour, 400000 size, 900000 1 alpha, 600000 w h, 1000001 1 mode,
 * 1000000 2 blur radius, then per stroke 100000 x y, x y..., 200000 x y; 700000 colour clears.
 * Coordinates are those of mBitmap (the recorded canvas); the view shows it scaled by setZoomWH
 * and centred.
 */
public class FrontView extends View {

	/** Colour, size or alpha changed: the next stroke records them again. */
	public static boolean mIsChangeColor = true;
	/** Brush mode changed: the next stroke records it again. */
	public static boolean mIsChangeMode = true;
	/** A touch picks the colour under the finger instead of drawing. */
	public static boolean isPickColorMode = false;

	/** A point nearer than this to the last one (on both axes) is skipped. */
	private static final int TOUCH_TOLERANCE = 4;

	public Bitmap mBitmap;
	public Canvas mCanvas;
	/** The stamp of mode 1. */
	public Bitmap printBitmap;
	/** Ints of the stream (stream()) in use. */
	public int currDUSize = 0;

	private final Context context;
	private final Paint mPaint;
	private final SoundsMgr soundsMgr;
	private Bitmap mShelterBitmap;
	private final int width;
	private final int height;
	private int yTran = 0;
	private float zoomw = 1, zoomh = 1;
	private final Matrix matrix = new Matrix();
	private final Matrix inverse = new Matrix();
	private ChatView.MyGestureListener mGestureListener;

	// the stroke being drawn or replayed
	private final Path mPath = new Path();
	private RecordPaint recordPaint;
	private boolean isDrawing;
	private boolean isNotMove;
	private int stepMode;
	private int mX, mY, preX, preY;
	private int lineStartX, lineStartY;

	/** Callbacks of the canvas to its screen: ChatView's, with undo and redo. */
	public interface MyGestureListener extends ChatView.MyGestureListener {
		/** Undo the last step. */
		void forward();

		/** Redo the last undone step. */
		void recover();
	}

	/**
	 * The drawing screen's canvas, w x h on screen, drawing onto base (a mutable bitmap, the
	 * recorded canvas) with paint; shelter (may be null) is drawn over it.
	 */
	public FrontView(Context context, int w, int h, Paint paint, SoundsMgr soundsMgr, Bitmap shelter, Bitmap base) {
		super(context);
		this.context = context;
		this.width = w;
		this.height = h;
		this.mPaint = paint;
		this.soundsMgr = soundsMgr;
		this.mShelterBitmap = shelter;
		this.mBitmap = base;
		mCanvas = new Canvas();
		if (mBitmap != null) {
			mCanvas.setBitmap(mBitmap);
		}
		mIsChangeColor = true;
		mIsChangeMode = true;
		updateMatrix();
	}

	/** The avatar canvas: base w x h with the frame shelter drawn over it. */
	public FrontView(Context context, int w, int h, Paint paint, Bitmap base, Bitmap shelter) {
		this(context, w, h, paint, null, shelter, base);
	}

	public void setmGestureListener(ChatView.MyGestureListener listener) {
		mGestureListener = listener;
	}

	/** The status-bar height hidden above the view; the canvas is centred in what is left. */
	public void setyTran(int yTran) {
		this.yTran = yTran;
		updateMatrix();
	}

	/** The scale the recorded canvas is shown at. */
	public void setZoomWH(float zoomw, float zoomh) {
		this.zoomw = zoomw;
		this.zoomh = zoomh;
		updateMatrix();
	}

	/**
	 * The start of the next line in line mode (each line then starts where the last one ended);
	 * 0,0 starts it where the finger goes down.
	 */
	public void setStartXY(int x, int y) {
		lineStartX = x;
		lineStartY = y;
	}

	private void updateMatrix() {
		int bw = mBitmap != null ? mBitmap.getWidth() : width;
		int bh = mBitmap != null ? mBitmap.getHeight() : height;
		float offX = Math.max(0, (width - bw * zoomw) / 2);
		float offY = Math.max(0, (height - yTran - bh * zoomh) / 2);
		matrix.setScale(zoomw, zoomh);
		matrix.postTranslate(offX, offY);
		matrix.invert(inverse);
	}

	// ------------------------------------------------------------------ the stream

	/** The array the strokes are recorded into: UIHelper.currDU (ChatView's is currDU1). */
	protected int[] stream() {
		return UIHelper.currDU;
	}

	protected void setStream(int[] du) {
		UIHelper.currDU = du;
	}

	private void record(int... values) {
		int[] du = stream();
		if (currDUSize + values.length > du.length) {
			int[] bigger = new int[Math.max(du.length * 2, currDUSize + values.length)];
			System.arraycopy(du, 0, bigger, 0, currDUSize);
			setStream(bigger);
			du = bigger;
		}
		System.arraycopy(values, 0, du, currDUSize, values.length);
		currDUSize += values.length;
	}

	/** Records colour, size and alpha: 300000 c, 400000 s, 900000 1 a. */
	public void recordPaintInfo(int color, int size, int alpha) {
		record(DrawUnit.CHANGE_STROKE_COLOR, color);
		record(DrawUnit.CHANGE_STROKE_WIDTH, size);
		record(DrawUnit.CHANGE_STROKE_ALPHA, 1, alpha);
	}

	/** Records the size of the recorded canvas: 600000 w h. */
	public void recordSceenSize(int w, int h) {
		record(DrawUnit.INIT_BMAP_WIDTH, w, h);
	}

	/** Records a clear of the canvas to a colour: 700000 c. */
	public void recordClean(int color) {
		record(DrawUnit.BMAP_CLEAN, color);
	}

	/** Records the brush mode: 1000001 1 mode, 1000000 2 blur radius. */
	private void recordMode(int mode, int maskFilter, int blur) {
		record(DrawUnit.DRAW_BLUR_IMG, 1, mode);
		record(DrawUnit.CHANGE_STROKE_BLUR, 2, maskFilter, blur);
	}

	/** Records a whole stroke again (redo): its mode, then start, points and end. */
	public void recordDUAll(RecordPaint rp) {
		recordMode(rp.getPaintMode(), rp.getPaintMaskFilter(), rp.getBlur());
		record(DrawUnit.START_DRAW, (int) rp.getStart_x(), (int) rp.getStart_y());
		if (rp.getPointList() != null) {
			for (PointF p : rp.getPointList()) {
				record((int) p.x, (int) p.y);
			}
		}
		record(DrawUnit.END_DRAW, (int) rp.getEnd_x(), (int) rp.getEnd_y());
		mIsChangeColor = true;
		mIsChangeMode = true;
	}

	/** The stream in use as "a|b|c", as publishing and replay read it. */
	public String getDuContent() {
		return PGUtil.getStringByIntArray(stream(), currDUSize);
	}

	// ------------------------------------------------------------------ drawing

	private void setupPaint(Paint p, int color, int size, int alpha, int mode, int maskFilter, int blur) {
		p.setAntiAlias(true);
		p.setDither(true);
		p.setStrokeJoin(Paint.Join.ROUND);
		p.setStrokeCap(Paint.Cap.ROUND);
		p.setStyle(mode == 3 ? Paint.Style.FILL : Paint.Style.STROKE);
		p.setStrokeWidth(size);
		if (color == Color.GRAY) {
			// the eraser clears to transparent
			p.setColor(Color.TRANSPARENT);
			p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		} else {
			p.setXfermode(null);
			p.setColor(color);
			p.setAlpha(alpha);
		}
		PGUtil.setPaintBlur(maskFilter, blur, p);
		if (mode == 1) {
			PGUtil.clearBmp(printBitmap);
			printBitmap = ImageUtil.convertDrawable(context.getResources().getDrawable(R.drawable.point), size, color);
		}
	}

	private void beginStep(int x, int y) {
		mPath.reset();
		mPath.moveTo(x, y);
		mX = x;
		mY = y;
		preX = x;
		preY = y;
		isNotMove = true;
		BezierUtil.getInstance().init();
	}

	/**
	 * Continues the stroke to x,y as BackView does: a curve through the midpoints, or stamps along
	 * it in mode 1. Unless all, a point within the tolerance is skipped (false).
	 */
	private boolean moveStep(int x, int y, boolean all, Paint p, int size) {
		if (!all && Math.abs(x - mX) < TOUCH_TOLERANCE && Math.abs(y - mY) < TOUCH_TOLERANCE) {
			return false;
		}
		isNotMove = false;
		if (stepMode == 1) {
			ArrayList<PointF> points = BezierUtil.getInstance().getBesierPoints(new PointF(preX, preY),
					new PointF(x, y), new PointF(mX, mY), new PointF(mX, mY), size);
			for (PointF pt : points) {
				stamp(pt.x, pt.y, p);
			}
			preX = mX;
			preY = mY;
		} else {
			mPath.quadTo(mX, mY, (mX + x) / 2, (mY + y) / 2);
		}
		mX = x;
		mY = y;
		return true;
	}

	private void endStep(int x, int y, Paint p) {
		if (stepMode == 1) {
			if (isNotMove) {
				stamp(x, y, p);
			}
		} else {
			mPath.lineTo(x, y);
			mCanvas.drawPath(mPath, p);
			if (isNotMove) {
				mCanvas.drawPoint(x, y, p);
			}
		}
		mPath.reset();
	}

	private void stamp(float x, float y, Paint p) {
		if (printBitmap != null && mBitmap != null) {
			mCanvas.drawBitmap(printBitmap, x - printBitmap.getWidth() / 2, y - printBitmap.getHeight() / 2, p);
		}
	}

	/** Draws one recorded step on mBitmap; width -1 is a clear to its colour. */
	public void drawOneStep(RecordPaint rp) {
		if (mBitmap == null || mBitmap.isRecycled()) {
			return;
		}
		if (rp.getWidth() == -1) {
			mBitmap.eraseColor(rp.getColor());
			return;
		}
		Paint p = new Paint();
		stepMode = rp.getPaintMode();
		setupPaint(p, rp.getColor(), rp.getWidth(), rp.getAlpha(), stepMode, rp.getPaintMaskFilter(), rp.getBlur());
		beginStep((int) rp.getStart_x(), (int) rp.getStart_y());
		if (rp.getPointList() != null) {
			for (PointF pt : rp.getPointList()) {
				moveStep((int) pt.x, (int) pt.y, true, p, rp.getWidth());
			}
		}
		endStep((int) rp.getEnd_x(), (int) rp.getEnd_y(), p);
	}

	/** Clears the canvas to a colour, as an undoable step that is recorded. */
	public void drawClean(int color) {
		RecordPaint rp = new RecordPaint();
		rp.setColor(color);
		rp.setWidth(-1);
		RecordPaintInstance.getInstance().setList(rp);
		RecordPaintInstance.getInstance().clearRecomendList();
		if (mBitmap != null) {
			mBitmap.eraseColor(color);
		}
		recordClean(color);
		invalidate();
	}

	/**
	 * Draws a draft: the first count ints of UIHelper.currDU (as loaded from its file) become the
	 * stream in use; each of its strokes and clears is drawn and kept as an undoable step. The
	 * handler gets 4 when done.
	 */
	public void drawDraft(int count, Handler handler) {
		int[] du = stream();
		count = Math.min(count, du.length);
		int color = Color.BLACK, size = 4, alpha = 255, mode = 0, maskFilter = 0, blur = 0;
		RecordPaint rp = null;
		int i = 0;
		while (i < count) {
			int v = du[i];
			if (v == DrawUnit.START_DRAW && i + 2 < count) {
				rp = new RecordPaint();
				rp.setColor(color);
				rp.setWidth(size);
				rp.setAlpha(alpha);
				rp.setPaintMode(mode);
				rp.setPaintMaskFilter(maskFilter);
				rp.setBlur(blur);
				rp.setStart_x(du[i + 1]);
				rp.setStart_y(du[i + 2]);
				i += 3;
			} else if (v == DrawUnit.END_DRAW && i + 2 < count) {
				if (rp != null) {
					rp.setEnd_x(du[i + 1]);
					rp.setEnd_y(du[i + 2]);
					drawOneStep(rp);
					RecordPaintInstance.getInstance().setList(rp);
					rp = null;
				}
				i += 3;
			} else if ((v == DrawUnit.BMAP_CLEAN || v == DrawUnit.CHANGE_BACK_COLOR) && i + 1 < count) {
				RecordPaint clean = new RecordPaint();
				clean.setColor(du[i + 1]);
				clean.setWidth(-1);
				drawOneStep(clean);
				RecordPaintInstance.getInstance().setList(clean);
				i += 2;
			} else if (v == DrawUnit.CHANGE_STROKE_COLOR || v == DrawUnit.CHANGE_STROKE_WIDTH) {
				if (i + 1 < count) {
					if (v == DrawUnit.CHANGE_STROKE_COLOR) {
						color = du[i + 1];
					} else {
						size = du[i + 1];
					}
				}
				i += 2;
			} else if (v == DrawUnit.INIT_BMAP_WIDTH) {
				i += 3;
			} else if (v > 100000) {
				// length-prefixed codes: 900000 1 a, 1000000 2 blur r, 1000001 1 mode, 800000 1 n
				if (i + 2 < count) {
					if (v == DrawUnit.CHANGE_STROKE_ALPHA) {
						alpha = du[i + 2];
					} else if (v == DrawUnit.DRAW_BLUR_IMG) {
						mode = du[i + 2];
					} else if (v == DrawUnit.CHANGE_STROKE_BLUR && i + 3 < count) {
						maskFilter = du[i + 2];
						blur = du[i + 3];
					}
				}
				i += (i + 1 < count ? du[i + 1] : 0) + 2;
			} else {
				if (rp != null && i + 1 < count) {
					rp.addPointList(new PointF(v, du[i + 1]));
				}
				i += 2;
			}
		}
		currDUSize = count;
		mIsChangeColor = true;
		mIsChangeMode = true;
		invalidate();
		if (handler != null) {
			handler.sendEmptyMessage(4);
		}
	}

	/** Ends a stroke still open, so that mBitmap holds all that was drawn. */
	public void preview() {
		if (isDrawing) {
			touchUp(mX, mY);
		}
		invalidate();
	}

	/** Frees the bitmaps. */
	public void clear() {
		PGUtil.clearBmp(mBitmap);
		PGUtil.clearBmp(printBitmap);
		PGUtil.clearBmp(mShelterBitmap);
	}

	// ------------------------------------------------------------------ touch

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getPointerCount() != 1) {
			return true;
		}
		float[] pt = { event.getX(), event.getY() };
		inverse.mapPoints(pt);
		int bx = Math.round(pt[0]);
		int by = Math.round(pt[1]);
		if (isPickColorMode) {
			pickColor(event.getAction(), (int) event.getX(), (int) event.getY(), bx, by);
			return true;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchStart(bx, by);
			break;
		case MotionEvent.ACTION_MOVE:
			touchMove(bx, by);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			touchUp(bx, by);
			break;
		}
		invalidate();
		return true;
	}

	private void pickColor(int action, int x, int y, int bx, int by) {
		int color = 0;
		if (mBitmap != null && !mBitmap.isRecycled()) {
			color = mBitmap.getPixel(Math.max(0, Math.min(bx, mBitmap.getWidth() - 1)),
					Math.max(0, Math.min(by, mBitmap.getHeight() - 1)));
		}
		if (mGestureListener == null) {
			return;
		}
		if (action == MotionEvent.ACTION_DOWN) {
			mGestureListener.onGetColorBegin(x, y, color);
		} else if (action == MotionEvent.ACTION_MOVE) {
			mGestureListener.onGetColor(x, y, color);
		} else if (action == MotionEvent.ACTION_UP) {
			mGestureListener.onGetColorEnd(x, y, color);
		}
	}

	private void touchStart(int x, int y) {
		PGUtil.dismissPop();
		RecordPaintInstance r = RecordPaintInstance.getInstance();
		if (mIsChangeColor) {
			recordPaintInfo(r.color, r.size, r.alpha);
			mIsChangeColor = false;
		}
		if (mIsChangeMode) {
			recordMode(r.paintMode, r.paintMaskFilter, r.blur);
			mIsChangeMode = false;
		}
		stepMode = r.paintMode;
		recordPaint = new RecordPaint();
		recordPaint.setColor(r.color);
		recordPaint.setWidth(r.size);
		recordPaint.setAlpha(r.alpha);
		recordPaint.setPaintMode(stepMode);
		recordPaint.setPaintMaskFilterBlur(r.paintMaskFilter);
		setupPaint(mPaint, r.color, r.size, r.alpha, stepMode, r.paintMaskFilter, recordPaint.getBlur());
		if (stepMode == 2 && (lineStartX != 0 || lineStartY != 0)) {
			x = lineStartX;
			y = lineStartY;
		}
		recordPaint.setStart_x(x);
		recordPaint.setStart_y(y);
		record(DrawUnit.START_DRAW, x, y);
		beginStep(x, y);
		isDrawing = true;
		if (soundsMgr != null) {
			soundsMgr.play(R.raw.soundstart1, 0);
		}
	}

	private void touchMove(int x, int y) {
		if (!isDrawing) {
			return;
		}
		if (stepMode == 2) {
			// line mode: only the end moves; the preview is the straight line
			mPath.reset();
			mPath.moveTo(mX, mY);
			mPath.lineTo(x, y);
			return;
		}
		if (moveStep(x, y, false, mPaint, recordPaint.getWidth())) {
			record(x, y);
			recordPaint.addPointList(new PointF(x, y));
			if (recordPaint.getColor() == Color.GRAY) {
				// the eraser shows at once
				mCanvas.drawPath(mPath, mPaint);
			}
		}
	}

	private void touchUp(int x, int y) {
		if (!isDrawing) {
			return;
		}
		isDrawing = false;
		if (stepMode == 2) {
			mPath.reset();
			mPath.moveTo(mX, mY);
			lineStartX = x;
			lineStartY = y;
		}
		record(DrawUnit.END_DRAW, x, y);
		recordPaint.setEnd_x(x);
		recordPaint.setEnd_y(y);
		endStep(x, y, mPaint);
		RecordPaintInstance.getInstance().setList(recordPaint);
		RecordPaintInstance.getInstance().clearRecomendList();
		recordPaint = null;
		if (mGestureListener != null) {
			mGestureListener.sendDrawMessage();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.save();
		canvas.concat(matrix);
		if (mBitmap != null && !mBitmap.isRecycled()) {
			canvas.drawBitmap(mBitmap, 0, 0, null);
		}
		if (isDrawing && stepMode != 1 && RecordPaintInstance.getInstance().color != Color.GRAY) {
			canvas.drawPath(mPath, mPaint);
		}
		if (mShelterBitmap != null && !mShelterBitmap.isRecycled()) {
			canvas.drawBitmap(mShelterBitmap, 0, 0, null);
		}
		canvas.restore();
	}
}
