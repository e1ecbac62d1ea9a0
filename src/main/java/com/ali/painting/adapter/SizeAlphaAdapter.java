/*
 * Fills a picker of brush sizes, opacities or plain icons from a table whose rows hold a drawable
 * id, a label string id and a value. The type field chooses the layout. Type 1 sizes the icon as a
 * stroke preview and marks the row matching RecordPaintInstance's current size. Type 2 applies the
 * row's percent as icon alpha and marks the row matching the current alpha. Any other type shows a
 * fixed-height icon, and every getView call inflates a new row.
 */
package com.ali.painting.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ali.painting.HuabaApplication;
import com.ali.painting.R;
import com.ali.painting.mode.RecordPaintInstance;
import com.ali.painting.utils.PGUtil;

public class SizeAlphaAdapter extends BaseAdapter{
	private Context c;
	/**
	 * Rows are {drawable, label string id, value}. Types 1 and 2 read all three entries; other
	 * types read only the drawable.
	 */
	private int[][] resid;
	private LayoutInflater inflater;
	private int type;
	private int lineWidth;
	
	private boolean isShowSizeAlpha = false;
	public SizeAlphaAdapter(Context c,int[][] resid,int type) {
		this.c = c;
		this.resid = resid;
		this.type = type;
		this.inflater = LayoutInflater.from(c);
		// 20dp in pixels, the height of the tallest stroke preview.
		lineWidth = PGUtil.dip2px(c, 20);
	}
	
	public SizeAlphaAdapter(Context c,int[][] resid,int type,boolean isShowSizeAlpha) {
		this.c = c;
		this.resid = resid;
		this.type = type;
		this.isShowSizeAlpha = isShowSizeAlpha;
		this.inflater = LayoutInflater.from(c);
		lineWidth = PGUtil.dip2px(c, 20);
	}
	
	public boolean isShowSizeAlpha() {
		return isShowSizeAlpha;
	}

	public void setShowSizeAlpha(boolean isShowSizeAlpha) {
		this.isShowSizeAlpha = isShowSizeAlpha;
	}



	@Override
	public int getCount() {
		return resid.length;
	}

	@Override
	public Object getItem(int position) {
		// The third entry is the row's value; rows shorter than three entries report 0.
		return resid[position].length >= 3 ? resid[position][2] : 0;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = inflater.inflate(R.layout.size_alpha_item, null);
		ImageView iv = (ImageView) view.findViewById(R.id.image_item);
		TextView tv = (TextView) view.findViewById(R.id.text_item);
		ImageView selectIv = (ImageView)view.findViewById(R.id.image_select);
		if(type == 1){
			iv.setImageResource(resid[position][0]);
			if(position <= 2){
			// Preview height grows with position: lineWidth is divided by 6, 4.5 and 3 for
			// positions 0 to 2, by 1.5 at position 3, and used in full beyond that. With lineWidth
			// 60px the heights are 10, 13, 20, 40 and 60. Only rows from position 3 on get a
			// label.
			iv.getLayoutParams().height = (int) (lineWidth/(6.0 - (position*1.5)));
			}else if(position == 3){
				iv.getLayoutParams().height = (int)(lineWidth /1.5);
				tv.setText(resid[position][1]);
			} else {
				iv.getLayoutParams().height = lineWidth;
				tv.setText(resid[position][1]);
			}
			for (int i = 0; i < resid.length; i++) {
				// The marker shows when the current brush size equals this row's value.
				if(RecordPaintInstance.getInstance().size == resid[position][2]){
					selectIv.setVisibility(View.VISIBLE);
				} else {
					selectIv.setVisibility(View.INVISIBLE);
				}
			}
			return view;
		} else if(type == 2){
			iv.setImageResource(resid[position][0]);
			// Converts the percent to a 0–255 alpha with integer division; for example, 50 gives
			// 127. The selection check below uses the same formula, so the comparison matches
			// exactly. Only rows before position 4 get a percent label and can be marked.
			iv.setAlpha(resid[position][2]*255/100);
			if(position <4){
			tv.setText(c.getResources().getString(resid[position][1])+"%");
			}else{
				if(!isShowSizeAlpha){
					iv.setImageResource(resid[position][0]);
				}
			}
			for (int i = 0; i < resid.length; i++) {
				if((position <4) &&(RecordPaintInstance.getInstance().alpha == resid[position][2]*255/100)){
					selectIv.setVisibility(View.VISIBLE);
				} else {
					selectIv.setVisibility(View.INVISIBLE);
				}

			}	
		} else {
			iv.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
			iv.getLayoutParams().height = HuabaApplication.getmScreenWidth()/7;
			iv.setImageResource(resid[position][0]);
		}
		
		return view;
	}
}
