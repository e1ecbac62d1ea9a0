package com.ali.painting.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.ali.painting.R;
import com.ali.painting.mode.RecordPaintInstance;
import com.ali.painting.utils.PGUtil;

/**
 * One toast that shows the brush while it is being changed: its colour, size or opacity, with a
 * swatch of the current colour. Each show replaces the text of the one toast.
 */
public class MyToast {

	private static MyToast instance;
	private final Context context;
	private Toast toast;
	private TextView text;

	private MyToast(Context context) {
		this.context = context.getApplicationContext();
	}

	public static MyToast getInstance(Context context) {
		if (instance == null) {
			instance = new MyToast(context);
		}
		return instance;
	}

	public void showColorToast() {
		show(context.getString(R.string.toast_paint_color), false);
	}

	/** The brush size; isLong keeps the toast up longer. */
	public void showSizeToast(int size, boolean isLong) {
		show(context.getString(R.string.toast_paint_size, size), isLong);
	}

	/** The opacity in percent; isLong keeps the toast up longer. */
	public void showTranToast(int percent, boolean isLong) {
		show(context.getString(R.string.toast_paint_alpha, percent), isLong);
	}

	public void dismissToast() {
		if (toast != null) {
			toast.cancel();
			toast = null;
		}
	}

	private void show(String message, boolean isLong) {
		if (toast == null) {
			text = new TextView(context);
			text.setGravity(Gravity.CENTER_VERTICAL);
			text.setTextColor(0xffffffff);
			text.setBackgroundColor(0xcc333333);
			int pad = PGUtil.dip2px(context, 8);
			text.setPadding(pad, pad, pad, pad);
			text.setCompoundDrawablePadding(pad);
			toast = new Toast(context);
			toast.setView(text);
			toast.setGravity(Gravity.CENTER, 0, 0);
		}
		GradientDrawable swatch = new GradientDrawable();
		swatch.setShape(GradientDrawable.OVAL);
		swatch.setColor(RecordPaintInstance.getInstance().color);
		swatch.setAlpha(RecordPaintInstance.getInstance().alpha);
		int size = PGUtil.dip2px(context, 20);
		swatch.setBounds(0, 0, size, size);
		text.setCompoundDrawables(swatch, null, null, null);
		text.setText(message);
		toast.setDuration(isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
		toast.show();
	}
}
