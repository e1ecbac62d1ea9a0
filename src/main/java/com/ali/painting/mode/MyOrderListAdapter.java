/*
 * Lays out phone shell orders as a grid of five-cell rows. The first five positions are a grey
 * header row of column titles, and each order then fills the next five cells with its order field,
 * price, effect images, type text and status. getView maps a position to an order with
 * position/5-1 and to a column with position%5. The effect column swaps in a layout of two images
 * loaded through AsyncImageLoader.
 */
package com.ali.painting.mode;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ali.painting.R;
import com.ali.painting.model.PhoneShellOrderBean;
import com.ali.painting.utils.PGUtil;

import java.util.ArrayList;

public class MyOrderListAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<PhoneShellOrderBean> orderBeanList = new ArrayList<PhoneShellOrderBean>();
	private LayoutInflater inflater;

	public MyOrderListAdapter(Context context, ArrayList<PhoneShellOrderBean> list) {
		this.mContext = context;
		orderBeanList = list;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		// One header row plus one row per order, five cells each; e.g. 3 orders give 3*5+5 = 20
		// cells, and an empty list still gives the 5 header cells.
		return orderBeanList.size()*5+5;
	}

	@Override
	public Object getItem(int position) {
		// Header cells have no backing order.
		if (position<5) {
			return null;
		} else if((position-5)<(orderBeanList.size()*5)){
			// each order fills a row of five cells after the header row
			return orderBeanList.get((position-5)/5);
		}else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RelativeLayout r = (RelativeLayout) inflater.inflate(
				R.layout.shell_info, null);
		TextView t = (TextView) r.findViewById(R.id.shell_info_tv);
		if (position == 0) {
			t.setText(R.string.order_list_orderid);
			t.setBackgroundColor(0xffecebeb);
		}else if(position==1){
			t.setText(R.string.order_list_price);
			t.setBackgroundColor(0xffecebeb);
		} else if (position == 2) {
			t.setText(R.string.order_list_effect);
			t.setBackgroundColor(0xffecebeb);
		} else if (position == 3) {
			t.setText(R.string.order_list_type);
			t.setBackgroundColor(0xffecebeb);
		} else if (position == 4) {
			t.setText(R.string.order_list_status);
			t.setBackgroundColor(0xffecebeb);
		} else {
			t.setBackgroundColor(0xffffffff);
			// E.g. position 12 gives p = 12/5-1 = 1 and pp = 12%5 = 2, which is the effect cell of
			// the second order.
			int p = position/5-1;
			int pp = position%5;
			if (pp==0) {
				t.setText(""+orderBeanList.get(p).getHborders());
			} else if(pp==1){
				t.setText(""+orderBeanList.get(p).getPrice());
			}else if (pp==2) {
				// The effect column replaces the text cell with a separate layout, so for this
				// column r is rebound and t is not shown.
				r = (RelativeLayout) inflater
						.inflate(R.layout.shell_effect, null);
				ImageView iv_bg = (ImageView) r.findViewById(R.id.order_pic_bg2);
				ImageView iv = (ImageView) r.findViewById(R.id.order_pic2);
				if (!PGUtil.isStringNull(orderBeanList.get(p)
						.getUrl())) {
					// The bitmap returned by loadDrawable is set at once, and MyImageCallBack sets
					// any bitmap the loader hands to imageLoad.
					iv_bg.setImageBitmap(AsyncImageLoader
							.getInstance()
							.loadDrawable(
									orderBeanList.get(p)
											.getUrl(),
									new MyImageCallBack(iv_bg)));

				}
				if (!PGUtil.isStringNull(orderBeanList
						.get(p).getShellUrl())) {
					iv.setImageBitmap(AsyncImageLoader
							.getInstance()
							.loadDrawable(
									orderBeanList
											.get(p)
											.getShellUrl(),
									new MyImageCallBack(iv)));
				}
			} else if (pp==3) {
				t.setText(orderBeanList.get(p).getCtext());
			}else if (pp==4) {
				t.setText(orderBeanList.get(p).getStatus());
			}
		}
		return r;
	}

	/**
	 * Keeps the target ImageView so a loaded bitmap lands on the cell it was requested for.
	 */
	class MyImageCallBack implements AsyncImageLoader.ImageCallBack {
		ImageView iv;

		MyImageCallBack(ImageView iv) {
			this.iv = iv;
		}

		@Override
		public void imageLoad(Bitmap bitmap) {
			iv.setImageBitmap(bitmap);
		}
	}

}
