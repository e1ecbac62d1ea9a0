/*
 * Shows a drop-down popup of color swatches above the drawing and writes the chosen color into the
 * shared RecordPaintInstance. The popup has a fixed palette grid, a grid of recently used colors,
 * a palette button that opens ColorPickerDialog, and an eraser button. show() inflates the view
 * through getView() and sizes it from the screen width. Each choice raises
 * FrontView.mIsChangeColor, calls the ColorOperate callback if one is set, and closes the popup.
 * The static isPaint flag decides whether the picker edits the paint color and size or the brush
 * color.
 */
package com.ali.painting.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.ali.painting.HuabaApplication;
import com.ali.painting.R;
import com.ali.painting.mode.ColorAdapter;
import com.ali.painting.mode.ColorPickerDialog;
import com.ali.painting.mode.ColorUtil;
import com.ali.painting.mode.RecordPaintInstance;
import com.ali.painting.ui.FrontView;
import com.ali.painting.utils.PGUtil;

public class ColorPopWindow {
	private ColorOperate cOperate;
	/**
	 * Fixed palette for the top grid; item clicks index this array by grid position, so its order
	 * must match what ColorAdapter draws.
	 */
	private int[] color = { Color.BLACK, Color.WHITE, Color.rgb(239, 116, 116),Color.rgb(234, 223, 28), Color.rgb(139, 189, 90),Color.rgb(62, 124, 191), Color.rgb(215, 129, 242),Color. rgb(247, 192, 155),Color.rgb(254, 220, 186) };
	/**
	 * Color.GRAY is the int -7829368, the value MyView's replay checks for to switch its paint
	 * into clearing mode.
	 */
	private int eraser = Color.GRAY;
	/**
	 * Starts as a copy of the palette; getView() overwrites its tail with saved colors, and since
	 * the field outlives each popup, replaced slots keep their new values on later showings.
	 */
	private int[] useColor = { Color.BLACK, Color.WHITE, Color.rgb(239, 116, 116),Color.rgb(234, 223, 28), Color.rgb(139, 189, 90),Color.rgb(62, 124, 191), Color.rgb(215, 129, 242),Color. rgb(247, 192, 155),Color.rgb(254, 220, 186) };
	public PopupWindow colorPop;
	private LayoutInflater inflater;
	private Context c;
	private ColorPickerDialog dialog;
	private int itemWidth;
	/**
	 * Static, so every instance and the picker callback share it; true makes the picker edit color
	 * and size, false makes it edit brushColor.
	 */
	public static boolean isPaint = true;

	public ColorPopWindow(Context c, ColorOperate colorOperate) {
		this.c = c;
		this.cOperate = colorOperate;
		this.inflater = LayoutInflater.from(c);
	}

	public ColorOperate getcOperate() {
		return cOperate;
	}

	public void setcOperate(ColorOperate cOperate) {
		this.cOperate = cOperate;
	}

	private View getView() {
		// Each swatch is a tenth of the screen width and each grid is 8.5 swatches wide, e.g. a
		// 1080 px screen gives 108 px swatches and 918 px grids.
		itemWidth = HuabaApplication.getmScreenWidth() / 10;
		View view = inflater.inflate(R.layout.color_pop_layout, null);
		GridView baseColorView = (GridView) view.findViewById(R.id.gridcolor1);
		baseColorView.getLayoutParams().width = (int) (itemWidth * (8.5));
		baseColorView.setAdapter(new ColorAdapter(c, color, itemWidth, true));
		baseColorView.setOnItemClickListener(itemclick);
		baseColorView.requestFocus();

		// Colors saved by the picker are read back here, so picks from earlier sessions show in
		// the used-color grid.
		String usedColor = ColorUtil.readColortoFile(c);
		if (!PGUtil.isStringNull(usedColor)) {
			int[] tempColor = PGUtil.getIntArrayByString(usedColor);
			// fill the used colors from the end of the array
			for (int i = tempColor.length - 1; i >= 0; i--) {
				// Saved colors fill the last slots in their stored order: with 9 slots and 3 saved
				// values, i=2 goes to index 8 and i=0 to index 6. The saved list must hold at most
				// nine values, or the index drops below zero.
				useColor[useColor.length - 1 - (tempColor.length - 1 - i)] = tempColor[i];
			}
		}
		GridView usedGrid = (GridView) view.findViewById(R.id.usedGrid1);
		usedGrid.getLayoutParams().width = (int) (itemWidth * (8.5));
		usedGrid.setAdapter(new ColorAdapter(c, useColor, itemWidth, false));
		usedGrid.setOnItemClickListener(itemclick);
		usedGrid.requestFocus();

		ImageView palette_iv = (ImageView) view.findViewById(R.id.palette_iv);
		// Icons are 15 px shorter than their rows, so they sit inside the clickable row height.
		palette_iv.getLayoutParams().height = itemWidth - 15;
		RelativeLayout palette_relative = (RelativeLayout) view
				.findViewById(R.id.palette_relative);
		palette_relative.getLayoutParams().height = itemWidth;
		palette_relative.setOnClickListener(clickListener);

		ImageView eraser_iv = (ImageView) view.findViewById(R.id.eraser_iv);
		eraser_iv.getLayoutParams().height = itemWidth - 15;
		RelativeLayout eraser_relative = (RelativeLayout) view
				.findViewById(R.id.eraser_relative);
		eraser_relative.getLayoutParams().height = itemWidth;
		eraser_relative.setOnClickListener(clickListener);

		return view;
	}

	public void show(View v) {
		// dismiss() always leaves colorPop null, so the check below always passes and a fresh view
		// is inflated on every call.
		dismiss();
		if (colorPop == null || !colorPop.isShowing()) {
			// Height fits three rows of swatches plus 20 dp; the window is created focusable, then
			// setFocusable(false) turns that off before it is shown.
			colorPop = new PopupWindow(getView(),
					HuabaApplication.getmScreenWidth(), (itemWidth * 3)
							+ PGUtil.dip2px(c, 20.0F), true);
			colorPop.setBackgroundDrawable(new BitmapDrawable());
			colorPop.setFocusable(false);
			colorPop.setOutsideTouchable(false);
			colorPop.showAsDropDown(v, 0, 2);
		}
	}

	public void dismiss() {
		// Safe to call at any time; it also drops the reference so show() builds a new window.
		if (colorPop != null && colorPop.isShowing())
			colorPop.dismiss();
		colorPop = null;
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// isPaint is forced to true so the picker opens on the current paint color and size.
			case R.id.palette_relative:
				ColorPopWindow.isPaint = true;
				showColorPickerDialog();
				if (cOperate != null)
					cOperate.pickColor();
				break;
			case R.id.eraser_relative:
				// The eraser is just the gray color stored as the paint color; the popup is left
				// open, unlike a swatch pick.
				FrontView.mIsChangeColor = true;
				RecordPaintInstance.getInstance().color = eraser;
				if (cOperate != null)
					cOperate.pickColor();
				break;
			default:
				break;
			}
		}
	};
	AdapterView.OnItemClickListener itemclick = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			Log.i("PaintPopWindow", "-------------arg0.getId():"+arg0.getId());
			// One listener serves both grids, so the grid's view id picks the array and arg2 is
			// the tapped position in it.
			switch (arg0.getId()) {
			case R.id.usedGrid1:
				FrontView.mIsChangeColor = true;
				RecordPaintInstance.getInstance().color = useColor[arg2];
				if (cOperate != null)
					cOperate.pickColor();
				dismiss();
				break;
			case R.id.gridcolor1:
				FrontView.mIsChangeColor = true;
				RecordPaintInstance.getInstance().color = color[arg2];
				if (cOperate != null)
					cOperate.pickColor();
				dismiss();
				break;
			}
		}
	};

	private void showColorPickerDialog() {
		// In brush mode the size passed to the picker is -1, since only brushColor is read.
		int initcolor = 0,initSize= 0;
		if (isPaint) {
			initcolor = RecordPaintInstance.getInstance().color;
			initSize=RecordPaintInstance.getInstance().size;
		} else{
			initcolor = RecordPaintInstance.getInstance().brushColor;
			initSize=-1;
		}

		// A new dialog is built only when none is showing, which avoids stacking pickers on
		// repeated taps.
		if (dialog == null || !dialog.isShowing()) {
			dialog = new ColorPickerDialog(c, initcolor,initSize,
					new ColorPickerDialog.OnColorChangedListener() {
						public void colorChanged(int color) {
							FrontView.mIsChangeColor = true;
							if (isPaint) {
								RecordPaintInstance.getInstance().color = color;
								int initSize=RecordPaintInstance.getInstance().size;
							} else{
								RecordPaintInstance.getInstance().brushColor = color;
							}
							// Each picked color is written to the file that getView() reads, so it
							// appears among the used colors next time.
							ColorUtil.WriteColortoFile(c, color + "");
							dismiss();
						}

					}, isPaint);
			dialog.show();
			// Closing the popup right after the dialog shows leaves only the picker on screen.
			dismiss();
		}
	}

	/**
	 * Callback fired after any color change made through this popup, so the host can refresh its
	 * state.
	 */
	public interface ColorOperate {
		public void pickColor();
	}
}
