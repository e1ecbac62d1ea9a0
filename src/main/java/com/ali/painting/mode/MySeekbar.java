/*
 * Draws a SeekBar with extra grey tick marks at pixel x positions supplied through setParameter.
 * onDraw paints each tick as two short bars, one above and one below the vertical centre.
 * blankPointLength, not the list itself, decides how many ticks are drawn, so initPointLength
 * hides all ticks while keeping the list.
 */
package com.ali.painting.mode;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.SeekBar;

import java.util.ArrayList;

public class MySeekbar extends SeekBar {
	private ArrayList<Object> blankList = new ArrayList<Object>();
	private Paint paint;
	private int blankPointLength = 0;
	public MySeekbar(Context context) {
		super(context);
		paint = new Paint();
		paint.setColor(Color.GRAY);
	}

	public MySeekbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint();
		paint.setColor(Color.GRAY);
	}

	public MySeekbar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paint = new Paint();
		paint.setColor(Color.GRAY);
	}

	public ArrayList<Object> getBlankPoint() {
		return blankList;
	}

	/**
	 * Each element must be an int[] whose first value is the tick's x in pixels. A null or empty
	 * list clears the ticks.
	 */
	public void setParameter(ArrayList<Object> list) {
		blankList = list;
		blankPointLength = list != null ? list.size() : 0;
	}
	
	public void initPointLength(){
		blankPointLength = 0;
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (blankPointLength > 0) {
			int i0 = this.getHeight() / 2;
			for (int i = 0; i < blankPointLength; i++) {
				int x = ((int[]) blankList.get(i))[0];
				// Each tick is 2 px wide, with the upper bar from centre-10 to centre-5 and the
				// lower from centre+3 to centre+8; e.g. height 40 and x 100 give rects
				// (99,10,101,15) and (99,23,101,28).
				canvas.drawRect(x-1, i0 - 10, x+1, i0 - 5, paint);
				canvas.drawRect(x-1, i0 + 3, x+1, i0 + 8, paint);
			}
		}
	}

}
