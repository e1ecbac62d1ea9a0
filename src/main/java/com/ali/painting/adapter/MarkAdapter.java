/*
 * Shows each AppreciationClassifyBean as a TextView with its classinfo text and a background image
 * loaded from its URL through AsyncImageLoader. A bitmap returned directly by loadDrawable is
 * applied at once; otherwise BackImageCallBack sets the background when the load finishes.
 */
package com.ali.painting.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ali.painting.R;
import com.ali.painting.mode.AsyncImageLoader;
import com.ali.painting.model.AppreciationClassifyBean;

import java.util.ArrayList;

public class MarkAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Kept by reference, so changes the caller makes to this list show up in getCount and getView.
	 */
	private ArrayList<AppreciationClassifyBean> mList;
	private LayoutInflater inflater;
	
	public MarkAdapter(Context c, ArrayList<AppreciationClassifyBean> mList) {
		this.mContext = c;
		this.mList = mList;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new TextView is inflated on every call, so each callback writes to a view that no
		// other position uses.
		TextView tv = (TextView) inflater.inflate(
				R.layout.sqare_fragment_item, null);
		tv.setText(mList.get(position).getClassinfo());
		Bitmap tempBit = AsyncImageLoader.getInstance().loadDrawable(
				mList.get(position).getUrl(), new BackImageCallBack(tv));

		// Null or recycled bitmaps leave the layout's own background in place.
		if (tempBit != null  && !tempBit.isRecycled()) {
            Drawable back = new BitmapDrawable(tempBit);
			tv.setBackgroundDrawable(back);
		}
		return tv;
	}
	
	/**
	 * Sets the loaded bitmap as the TextView's background and skips null or recycled results;
	 * there is no tag check, since getView never reuses views.
	 */
	class BackImageCallBack implements AsyncImageLoader.ImageCallBack {

		private TextView tv;

		public BackImageCallBack(TextView tv) {
			this.tv = tv;
		}

		@Override
		public void imageLoad(Bitmap b) {
			if (b != null && !b.isRecycled()) {
				tv.setBackgroundDrawable(new BitmapDrawable(b));
			}
		}

	}

}
