/*
 * Builds a menu list from a two-row array: res[0] holds drawable ids and res[1] holds string
 * resource ids, matched by index. The third row can show a count badge taken from the public num
 * field.
 */
package com.ali.painting.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ali.painting.R;

public class ImageTextAdapter extends BaseAdapter {
	private Context c;
	private LayoutInflater inflater;
	/**
	 * res[0] needs at least as many entries as res[1], because getCount uses res[1] while getView
	 * indexes both.
	 */
	private int[][] res;
	public String tf;
	/**
	 * Badge count for position 2; it is shown only when above 0 and is read on each getView, so a
	 * new value appears when the rows are rebound.
	 */
	public int num=0;//第三项显示的角标数

	public ImageTextAdapter(Context c,int[][] res,String tf){
		this.c=c;
		this.res=res;
		this.tf=tf;
		this.inflater = LayoutInflater.from(this.c);
	}
	@Override
	public int getCount() {
		return res[1].length;
	}

	@Override
	public Object getItem(int arg0) {
		return res[1][arg0];
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Every call inflates a fresh row; convertView is not reused.
		View view=inflater.inflate(R.layout.personal_item, null);
		TextView tv=(TextView) view.findViewById(R.id.personal_item_text);
		tv.setText(res[1][position]);
		ImageView iv=(ImageView) view.findViewById(R.id.personal_item_image);
		iv.setImageResource(res[0][position]);
		TextView numIv=(TextView) view.findViewById(R.id.personal_item_num);
		// INVISIBLE rather than GONE keeps the badge's space in the layout.
		if(position==2&&num>0){
			numIv.setVisibility(View.VISIBLE);
			numIv.setText(num+"");
		}else{
			numIv.setVisibility(View.INVISIBLE);
		}
		return view;
	}
}
