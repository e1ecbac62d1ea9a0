/*
 * Lays out category tiles whose width comes from the column count given at construction and whose
 * height follows the image's aspect ratio. A tile with a bundled resource id uses that image
 * directly. Otherwise the tile asks AsyncImageLoaderSquare for the URL and sizes itself from any
 * bitmap returned at once. BackImageCallBack then resizes and fills the tile when the loader
 * delivers, and every getView call inflates a fresh row.
 */
package com.ali.painting.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ali.painting.HuabaApplication;
import com.ali.painting.R;
import com.ali.painting.mode.AsyncImageLoaderSquare;
import com.ali.painting.model.AppreciationClassifyBean;
import com.ali.painting.utils.PGUtil;
import com.ali.painting.view.ImageViewCatch;

import java.util.ArrayList;

public class SquareFragmentAdapter extends BaseAdapter{
	private Context mContext;
	private int width = 0;
	private ArrayList<AppreciationClassifyBean> mList;
	LayoutInflater inflater;
	public SquareFragmentAdapter(Context c, ArrayList<AppreciationClassifyBean> list, int num) {
		this.mContext = c;
		inflater = LayoutInflater.from(c);
		// One column spans the whole screen. More columns split the width and subtract 3dp from
		// each; for example, a 720px screen with 2 columns at 2x density gives 360 - 6 = 354px.
		if (num == 1) {
            width = HuabaApplication.getmScreenWidth();
        } else {
            width = HuabaApplication.getmScreenWidth() / num
			- PGUtil.dip2px(mContext, 3);
        }
		
		this.mList = list;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.square_item, null);
		ImageViewCatch tv = (ImageViewCatch) layout.findViewById(R.id.square_item_bg);
		ImageViewCatch image = (ImageViewCatch) layout.findViewById(R.id.square_item_image);
		if (mList.get(position).getNativeImageId() != 0) {
			// Fixed 356:162 shape. Multiplying before dividing keeps integer precision, so a width
			// of 356 gives a height of exactly 162.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, width * 162/356);
	        tv.setLayoutParams(lp);
	        tv.setImageResource(mList.get(position).getNativeImageId());
		} else {
			Bitmap tempBit = AsyncImageLoaderSquare.getInstance().loadDrawable(mList.get(position).getUrl(),
					new BackImageCallBack(tv));
			// With no usable bitmap yet, the tile reserves the default-ratio height until the
			// callback runs.
			if (tempBit == null || tempBit.isRecycled()) {
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, width * 162/356);
		        tv.setLayoutParams(lp);
			} else {

				// Height follows the bitmap's shape; for example, width 300 with a 600x400 bitmap
				// gives 300*400/600 = 200.
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, width * tempBit.getHeight()/tempBit.getWidth());
		        tv.setLayoutParams(lp);
		        tv.setImageBitmap(tempBit);
			}
			
			// The overlay image is visible only for flag 0, and INVISIBLE keeps its space in the
			// layout. Only URL-based tiles set this overlay.
			if (mList.get(position).getFlag() == 0) {
				image.setVisibility(View.VISIBLE);
			} else {
				image.setVisibility(View.INVISIBLE);
			}
		}
		
		return layout;
	}
	
	/**
	 * Holds the tile view for one request and applies the same sizing as getView once a bitmap
	 * arrives. It falls back to the default ratio for a null or recycled bitmap.
	 */
	class BackImageCallBack implements AsyncImageLoaderSquare.ImageCallBack {
		private ImageView tv;

		public BackImageCallBack(ImageView tv) {
			this.tv = tv;
		}

		@Override
		public void imageLoad(Bitmap b) {
			if (b == null || b.isRecycled()) {
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, width * 162/356);
		        tv.setLayoutParams(lp);
			} else {
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, width * b.getHeight()/b.getWidth());
		        tv.setLayoutParams(lp);
		        tv.setImageBitmap(b);
			}
		}
	}
	
	
}
