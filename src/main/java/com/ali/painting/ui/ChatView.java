package com.ali.painting.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.view.MotionEvent;

import com.ali.painting.mode.BitmapCache;
import com.ali.painting.mode.RecordPaint;
import com.ali.painting.mode.UIHelper;
import com.ali.painting.utils.PGUtil;
import com.ali.painting.utils.SoundsMgr;

/**
 * The user's layer in live drawing chat (DrawPad): FrontView's canvas, recording into
 * UIHelper.currDU1, which DrawPad sends to the friend after each stroke and then empties
 * (resetCurrDU). Each stroke carries its own colour, size, alpha and mode, as it travels alone.
 * Without a base bitmap it draws on BitmapCache's UIHelper.FRONT_KEY bitmap, the one the friend
 * history shows too.
 */
public class ChatView extends FrontView {

	/** Lines of the gobang board each way. */
	private static final int BOARD_LINES = 15;

	/** Callbacks of the chat canvas to its screen. */
	public interface MyGestureListener {
		boolean saveNote();

		/** A stroke has been finished and recorded. */
		void sendDrawMessage();

		void onGetColorBegin(int x, int y, int color);

		void onGetColor(int x, int y, int color);

		void onGetColorEnd(int x, int y, int color);

		void onFictitiousPaintBegin(int x, int y);

		void onFictitiousPaint(int x, int y);

		void onFictitiousPaintEnd(int x, int y);

		void onOperateView(int type);
	}

	public ChatView(Context context, int w, int h, Paint paint, SoundsMgr soundsMgr, Bitmap shelter, Bitmap base) {
		super(context, w, h, paint, soundsMgr, shelter, base != null ? base : frontBitmap(w, h));
	}

	private static Bitmap frontBitmap(int w, int h) {
		Bitmap bitmap = BitmapCache.getInstance().getBitmap(UIHelper.FRONT_KEY, w, h);
		bitmap.eraseColor(Color.TRANSPARENT);
		return bitmap;
	}

	@Override
	protected int[] stream() {
		return UIHelper.currDU1;
	}

	@Override
	protected void setStream(int[] du) {
		UIHelper.currDU1 = du;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mIsChangeColor = true;
			mIsChangeMode = true;
		}
		return super.onTouchEvent(event);
	}

	/** Empties the stream once DrawPad has taken (sent) what it held. */
	public void resetCurrDU() {
		currDUSize = 0;
	}

	/**
	 * Draws a stroke history (the user's own, kept per contact) on the canvas; it is not sent
	 * again, so the stream is empty afterwards. The handler (may be null) gets 4 when done.
	 */
	public void drawDraft(int[] du, Handler handler) {
		UIHelper.currDU1 = du;
		drawDraft(du.length, handler);
		resetCurrDU();
	}

	/**
	 * The gobang board: BOARD_LINES black lines each way over x1..x2 and y1..y2 (screen pixels),
	 * drawn and recorded like strokes, so the friend gets the board with the next stroke sent.
	 */
	public void drawChessBoard(int x1, int x2, int y1, int y2) {
		int size = 2;
		recordPaintInfo(Color.BLACK, size, 255);
		for (int i = 0; i < BOARD_LINES; i++) {
			int x = x1 + (x2 - x1) * i / (BOARD_LINES - 1);
			int y = y1 + (y2 - y1) * i / (BOARD_LINES - 1);
			boardLine(x, y1, x, y2, size);
			boardLine(x1, y, x2, y, size);
		}
		mIsChangeColor = true;
		mIsChangeMode = true;
		invalidate();
	}

	private void boardLine(int sx, int sy, int ex, int ey, int size) {
		RecordPaint rp = new RecordPaint();
		rp.setColor(Color.BLACK);
		rp.setWidth(size);
		rp.setAlpha(255);
		rp.setStart_x(sx);
		rp.setStart_y(sy);
		rp.setEnd_x(ex);
		rp.setEnd_y(ey);
		drawOneStep(rp);
		recordDUAll(rp);
	}

	/**
	 * Lets go of the canvas when the screen closes: the stamp is freed, while the canvas bitmap
	 * stays in BitmapCache for the next screen that shows it (the friend history opens before
	 * DrawPad is destroyed).
	 */
	public void release() {
		PGUtil.clearBmp(printBitmap);
		printBitmap = null;
		mBitmap = null;
	}
}
