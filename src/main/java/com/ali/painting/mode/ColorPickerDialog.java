/*
 * Shows a colour-picker dialog with a square shade field and a hue strip below it, and reports the
 * chosen colour to a listener when OK is pressed. The inner view draws the field both on screen
 * and into an off-screen bitmap under the same origin shift, so a touch point in the field can be
 * read back as a pixel colour. Hue, marker position and shader colour are written back to the
 * shared RecordPaintInstance singleton, and the next picker view starts from them. A background
 * task places the hue thumb on the strip once at construction, posting the result to the UI
 * thread.
 */
package com.ali.painting.mode;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ali.painting.R;
import com.ali.painting.utils.ThreadPoolManager;

public class ColorPickerDialog extends Dialog implements View.OnClickListener {
	/**
	 * Called with finishColor only when the OK button is pressed and a listener is set.
	 */
	public interface OnColorChangedListener {
		void colorChanged(int color);
	}

	/**
	 * A single drawable shared by every tint call; each getDrable call recolours this same
	 * instance.
	 */
	Drawable btnDrawable;

	private Context context;
	private OnColorChangedListener mListener;
	private int mInitialColor;
	private Button okBtn;

	private ImageView circle_original_color;

	/**
	 * True selects the stored paint colour, false the brush colour, for the starting colour, title
	 * and swatches.
	 */
	private boolean isPaint = true;

	/**
	 * Starts from the stored paint colour, or the brush colour in brush mode, so pressing OK
	 * without touching anything reports that colour.
	 */
	private int finishColor = RecordPaintInstance.getInstance().color;

	public ColorPickerDialog(Context context, int initialColor, int order,
			OnColorChangedListener listener,boolean ispaint) 
	{
		super(context, R.style.theme_dialog_alert);
		this.context = context;
		mListener = listener;
		mInitialColor = initialColor;
		isPaint=ispaint;
		finishColor = ispaint ? RecordPaintInstance.getInstance().color : RecordPaintInstance.getInstance().brushColor;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		WindowManager systemService = getWindow().getWindowManager();
		// The picker view is sized to half the screen height and 80% of its width.
		int mHeight = (int) (systemService.getDefaultDisplay().getHeight() * 0.5f);
		int mWidth = (int) (systemService.getDefaultDisplay().getWidth() * 0.8f);
		View view = LayoutInflater.from(context).inflate(R.layout.setpallet, null);
		LinearLayout dialog=(LinearLayout) view.findViewById(R.id.dialog);
		ColorPickerView myView = new ColorPickerView(context, mHeight, mWidth);
		// Alpha byte is zero, so the picker view's own background is fully transparent.
		myView.setBackgroundColor(0x00FF00FF);
		okBtn = (Button) view.findViewById(R.id.sure_btn);
		okBtn.setOnClickListener(this);
		circle_original_color=(ImageView) view.findViewById(R.id.circle_original_color);
		btnDrawable=context.getResources().getDrawable(R.drawable.circle_bg);
		TextView titleTxt=(TextView)view.findViewById(R.id.titleTxt);
		// Title, OK button tint and the original-colour swatch all come from the one stored colour
		// chosen by isPaint.
		if (isPaint)
		{
			okBtn.setBackgroundDrawable(getDrable(RecordPaintInstance.getInstance().color));
			circle_original_color.setColorFilter(RecordPaintInstance.getInstance().color);
			titleTxt.setText(R.string.per_palette);
		}else
		{//为画笔壶
			okBtn.setBackgroundDrawable(getDrable(RecordPaintInstance.getInstance().brushColor));
			circle_original_color.setColorFilter(RecordPaintInstance.getInstance().brushColor);
			titleTxt.setText(R.string.per_paint_kettle);
		}
		
		dialog.addView(myView);
		setContentView(view);
	}
	
	/**
	 * SRC_IN keeps the drawable's shape and replaces its pixels with the colour; the same drawable
	 * object is returned on every call.
	 */
	private Drawable getDrable(int color)
	{
		btnDrawable.setColorFilter(color,PorterDuff.Mode.SRC_IN);
		return btnDrawable;
		
	}
	public int getmInitialColor() {
		return mInitialColor;
	}

	public void setmInitialColor(int mInitialColor) {
		this.mInitialColor = mInitialColor;
	}

	public OnColorChangedListener getmListener() {
		return mListener;
	}

	public void setmListener(OnColorChangedListener mListener) {
		this.mListener = mListener;
	}

	/**
	 * If no listener is set, the click does nothing and the dialog stays open.
	 */
	@Override
	public void onClick(View v) {
		if (mListener != null) {
			mListener.colorChanged(finishColor);
			dismiss();
		}
	}

	/**
	 * All drawing and touch maths use an origin at (mWidth/2, mHeight/2 - 30); the field covers
	 * [-r, r] on both axes and the strip sits just below it.
	 */
	private class ColorPickerView extends View {
		/**
		 * Seven stops give six equal segments across the strip, ending on the same red it starts
		 * with.
		 */
		private final int[] mCircleColors = new int[] { 0xFFFF0000, 0xFFFFFF00,
				0xFF00FF00, 0xFF00FFFF, 0xFF0000FF, 0xFFFF00FF, 0xFFFF0000 };
		private Paint mPaint;
		/**
		 * Current hue; it is the colour at the field's top-right corner.
		 */
		private int lineColor=RecordPaintInstance.getInstance().lineColor;
		private static final String TAG = "ColorPickerView";
		Bitmap pickColorBitmap, pickGrayBitmap;
		private float r;

		private Paint mRectPaint;
		private RectF rectf;
		Canvas mCanvas;
		private Paint mLinePaint;
		/**
		 * Off-screen copy of the field, read with getPixel when the field is touched.
		 */
		Bitmap mBitmap;
		private int mWidth;
		private int mHeight;
		private Shader shader;

		private Paint bitmapPaint = new Paint();

		private float rectLeft;
		private float rectTop;
		private float rectRight;
		private float rectBottom;

		/**
		 * Left edge of the strip thumb, in the same centred coordinates.
		 */
		private float colorX;
		private float grayX = 0;
		private float grayY = 0;
		/**
		 * Half the border stroke, so drawBound draws its outline just outside the filled area.
		 */
		float offset;
		/**
		 * Record which area the gesture began in; set on ACTION_DOWN and cleared on ACTION_UP.
		 */
		boolean inGrayRect = false;
		boolean inRect = false;


		public ColorPickerView(Context context, int mHeight, int mWidth) {
			super(context);
			this.mHeight = mHeight;
			this.mWidth = mWidth;
			setMinimumHeight(mHeight);
			setMinimumWidth(mWidth);
			pickColorBitmap = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.c_color_circle);
			pickGrayBitmap = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.c_gray_circle);

			// Stroke width is 20% of the view width, then forced to 35 below 80 and capped at 80;
			// e.g. width 300 gives 60, then 35, and width 500 gives 100, then 80.
			int strokeWidth = (int) (mWidth * 0.2);
			if (strokeWidth < 80) {
				strokeWidth = 35;
			}
			if (strokeWidth > 80) {
				strokeWidth = 80;
			}
			// mWidth / 2 is integer division; e.g. mWidth 600 gives r = 300 * 0.7 = 210.
			r = mWidth / 2 * 0.7f;
			rectf = new RectF(-r, -r, r, r);
			Log.i(TAG, "---------->r:" + r + ",paintwidth:" + strokeWidth);
			mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

			mPaint.setStrokeWidth(strokeWidth);
			setPaintShader();
			setBitmap(mWidth, mHeight);
			// Fills the bitmap once so field picks work before any hue change.
			mCanvas.drawRect(rectf, mPaint);

			
			// The field marker reappears where it was left the last time.
			grayX = RecordPaintInstance.getInstance().lineX;
			grayY =  RecordPaintInstance.getInstance().lineY;
			mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			mLinePaint.setStyle(Paint.Style.STROKE);
			mLinePaint.setColor(Color.parseColor("#b3b3b3"));
			mLinePaint.setStrokeWidth(2);
			offset = mLinePaint.getStrokeWidth() / 2;
			
			mRectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			mRectPaint.setStrokeWidth(1);
			
			// The strip is wider than the field by half the stroke width on each side and starts
			// 10 pixels plus half the border's miter below it; with r = 210 and stroke 80 it spans
			// -250 to 250, 30 high.
			rectLeft = -r - mPaint.getStrokeWidth() * 0.5f;
			rectTop = r + mPaint.getStrokeWidth() * 0.5f
					+ mLinePaint.getStrokeMiter() * 0.5f + 10;
			rectRight = r + mPaint.getStrokeWidth() * 0.5f;
			rectBottom = rectTop + 30;
			
			colorX = rectLeft;

			Log.i(TAG, "------>rectLeft:" + rectLeft + ",rectTop:" + rectTop
					+ ",rectRight:" + rectRight + ",rectBottom:" + rectBottom);

			// Uses the same stops as interpColor, so the colour under the thumb matches the
			// computed hue.
			Shader rectShader = new LinearGradient(rectLeft, 0, rectRight, 0,
					mCircleColors, null, Shader.TileMode.MIRROR);
			mRectPaint.setShader(rectShader);
			
			// The strip scan runs off the UI thread; only its result is posted back.
			ThreadPoolManager.getInstance().execute(new MyRunnable());
		}

		/**
		 * Applies the same centre shift as onDraw, so field point (x, y) lands on bitmap pixel
		 * (mWidth/2 + x, mHeight/2 - 30 + y).
		 */
		private void setBitmap(int width, int height) {
			mCanvas = new Canvas();
			mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			mBitmap.eraseColor(0);
			mCanvas.translate(width / 2, height / 2 - 30);
			mCanvas.setBitmap(mBitmap);
		
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// Draws in this order: field, its border, marker, strip, its border, thumb; the thumb
			// is scaled to a square as tall as the strip.
			canvas.translate(mWidth / 2, mHeight / 2 - 30);
			canvas.drawRect(rectf, mPaint);
			drawBound(canvas, -r, -r, r, r);
			canvas.drawBitmap(pickGrayBitmap, grayX, grayY, bitmapPaint);

			canvas.drawRect(rectLeft, rectTop, rectRight, rectBottom, mRectPaint);
			drawBound(canvas, rectLeft, rectTop, rectRight, rectBottom);
			
			//彩色白色拖动条
			RectF colorBmpRectF = new RectF(colorX, rectTop, colorX
					+ (rectBottom - rectTop), rectBottom);
			canvas.drawBitmap(pickColorBitmap, null, colorBmpRectF, bitmapPaint);

			super.onDraw(canvas);
		}

		/**
		 * The horizontal gradient runs from white at the left to the hue at the right, and the
		 * vertical one from white at the top to black at the bottom. Multiplying them gives white
		 * at the top-left, the pure hue at the top-right and black along the bottom edge.
		 */
		private void setPaintShader() {
			Shader s1 = new LinearGradient(r, -r, -r, -r, lineColor, 0xffffffff,Shader.TileMode.CLAMP);
			Shader s2 = new LinearGradient(-r, r, -r, -r, 0xff000000, 0xffffffff,Shader.TileMode.CLAMP);
			this.shader = new ComposeShader(s2, s1, PorterDuff.Mode.MULTIPLY);
			mPaint.setShader(shader);
		}
		
		/**
		 * Grows the rectangle by offset on every side before stroking it.
		 */
		private void drawBound(Canvas canvas, float rectLeft, float rectTop,
				float rectRight, float rectBottom) {
			canvas.drawRect(rectLeft - offset, rectTop - offset, rectRight
					+ offset, rectBottom + offset, mLinePaint);
		}

		/**
		 * Undoes onDraw's translation to get centred coordinates. ACTION_DOWN falls through into
		 * the move branch, so a tap alone also picks a colour. The area chosen on down keeps the
		 * drag even after the finger leaves it, because x and y are clamped.
		 */
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			float x = event.getX() - mWidth / 2;
			float y = event.getY() - mHeight / 2 + 30;
			Log.i("ColorPickerDialog", "--------onTouchEvent--->mWidth:"
					+ mWidth + ",mHeight:" + mHeight);
			Log.i("ColorPickerDialog", "--------onTouchEvent--->getx:"
					+ event.getX() + ",gety:" + event.getY());
			Log.i("ColorPickerDialog", "--------onTouchEvent--->x:" + x + ",y:"
					+ y);
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				inGrayRect = inGrayRect(x, y);
				inRect = inRect(x, y);
			case MotionEvent.ACTION_MOVE:
				if (inRect) {
					if (x < rectLeft)
						x = rectLeft;
					if (x > rectRight)
						x = rectRight;
					colorX = x - pickColorBitmap.getWidth() / 2;
				    // The fraction across the strip selects the hue; finishColor becomes the pure
				    // hue.
				    lineColor = interpColor(mCircleColors, (x - rectLeft)
							/ (rectRight - rectLeft));
					finishColor = lineColor;
					
					RecordPaintInstance.getInstance().lineColor=lineColor;
					okBtn.setBackgroundDrawable(getDrable(lineColor));
					// A new hue rebuilds the shader and repaints the bitmap, so later field picks
					// read the new shades.
					setPaintShader();
					mCanvas.drawRect(rectf, mPaint);
					// Moves the marker to the top-right corner, where the pure hue sits, and
					// stores that position.
					grayX = r-pickGrayBitmap.getWidth()+2;
					grayY = -r-2;
					RecordPaintInstance.getInstance().lineX=grayX;
					RecordPaintInstance.getInstance().lineY=grayY;
					invalidate();
				} else if (inGrayRect) {
					// Clamped to the field square so the marker never leaves it.
					if (x < -r)
						x = -r;
					if (x > r)
						x = r;
					if (y < -r)
						y = -r;
					if (y > r)
						y = r;
					// Keeps getPixel coordinates inside the bitmap. If the check fails, finishColor
					// keeps its previous value.
					if (mWidth/2 + x > 0&&mHeight/2 + y-30>0
							&& mWidth/2 + x < mBitmap.getWidth() && mHeight/2 + y-30 < mBitmap.getHeight()) {
						finishColor = mBitmap.getPixel((int)(mWidth/2 + x), (int)(mHeight/2 + y-30));
					}
					// The button is retinted even when the pixel read was skipped, showing the
					// previous finishColor.
					okBtn.setBackgroundDrawable(getDrable(finishColor));
					// The marker bitmap is centred on the finger.
					grayX = x - pickGrayBitmap.getWidth() / 2;
					grayY = y - pickGrayBitmap.getHeight() / 2;
					RecordPaintInstance.getInstance().lineX=grayX;
					RecordPaintInstance.getInstance().lineY=grayY;
					invalidate();
				}
				break;
			case MotionEvent.ACTION_UP:
				// After UP both flags are false, so stray moves without a new DOWN change nothing.
				inGrayRect = false;
				inRect = false;
				break;
			}
			return true;
		}

		/**
		 * Walks the strip looking for a point whose interpolated colour exactly equals the stored
		 * hue. On the first match it posts the thumb position to the UI thread and stops; with no
		 * match the thumb stays at the left edge. The posted code moves the thumb only if
		 * lineColor still equals the match, so a hue chosen in the meantime is not overwritten.
		 */
		class MyRunnable implements Runnable {

			@Override
			public void run() {

				for (float i = 0; i <= rectRight - rectLeft; i += 1 / (
						rectRight - rectLeft)) {
					int interpColor = interpColor(mCircleColors, i
							/ (rectRight - rectLeft));
					if (lineColor==interpColor) {
						final int found = interpColor;
						final float pos = rectLeft + i - pickColorBitmap.getWidth() / 2;
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (lineColor == found) {
									colorX = pos;
								}
								invalidate();
							}
						});
						break;
					}

				}
			}
		}
		/**
		 * The no-argument Handler binds to the looper of the thread that builds the view, so
		 * posted runnables run on the UI thread.
		 */
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case COLOR_LIST:
					invalidate();
					break;

				default:
					break;
				}
			};
		};
		private static final int COLOR_LIST = 0;

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			super.onMeasure(mWidth, mHeight);
		}

		/**
		 * Bounds are inclusive on both axes, matching the clamping in onTouchEvent.
		 */
		private boolean inGrayRect(float x, float y) {
			return x <= r && x >= -r && y <= r && y >= -r;
		}

		private boolean inRect(float x, float y) {
			return x <= rectRight && x >= rectLeft && y <= rectBottom
					&& y >= rectTop;
		}

		/**
		 * Below 0 and above 1 the ends are returned; otherwise unit is scaled over the segments.
		 * E.g. 0.25 gives p = 1.5, halfway from yellow to green: red 255 + round(-127.5) = 128,
		 * green 255, blue 0.
		 */
		private int interpColor(int colors[], float unit) {
			if (unit <= 0) {
				return colors[0];
			}
			if (unit >= 1) {
				return colors[colors.length - 1];
			}

			float p = unit * (colors.length - 1);
			int i = (int) p;
			p -= i;

			int c0 = colors[i];
			int c1 = colors[i + 1];
			int a = ave(Color.alpha(c0), Color.alpha(c1), p);
			int r = ave(Color.red(c0), Color.red(c1), p);
			int g = ave(Color.green(c0), Color.green(c1), p);
			int b = ave(Color.blue(c0), Color.blue(c1), p);

			return Color.argb(a, r, g, b);
		}

		/**
		 * Linear step from s toward d, rounded to the nearest integer.
		 */
		private int ave(int s, int d, float p) {
			return s + java.lang.Math.round(p * (d - s));
		}

	}
}
