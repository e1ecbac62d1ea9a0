/*
 * Adapter for a row of honor images that runs in one of two modes fixed by the constructor. In
 * type 0 each item is an integer code mapped to a medal or flower drawable. In type 1 each item is
 * an image URL loaded through AsyncImageLoader. Every cell holds one ImageView kept in a
 * ViewHolder. In type 1 the view's tag records the URL it is meant to show, so a late image is
 * dropped when the view has since been reused.
 */
package com.ali.painting.mode;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ali.painting.R;
import com.ali.painting.utils.PGUtil;

import java.util.ArrayList;
import java.util.List;

public class HonorAdapter extends BaseAdapter {
	//0 honor 1 badge 
	private int type = 0;
	private ArrayList<Integer> list;
	private List<String> sList;
	private LayoutInflater inflater;
	private Context context;

	/**
	 * This constructor leaves type at 0 and fills only list.
	 */
	public HonorAdapter(Context c, ArrayList<Integer> items) {
		list = items;
		context = c;
		this.inflater = LayoutInflater.from(context);
	}
	/**
	 * Fills only sList. type should be 0 or 1, because getCount returns 0 for any other value.
	 */
	public HonorAdapter(Context c, List<String> list,int type) {
		this.type = type;
		sList = list;
		context = c;
		this.inflater = LayoutInflater.from(context);
	}
	public List<String> getsList() {
		return sList;
	}
	public void setsList(List<String> sList) {
		this.sList = sList;
	}
	@Override
	public int getCount() {
		if(type == 0){
			return PGUtil.isListNull(list) ? 0:list.size();
		}else if(type == 1){
			return PGUtil.isListNull(sList) ? 0:sList.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		// For a type other than 0 or 1 the position itself is returned.
		return type == 0 ? list.get(position) : (type == 1 ? sList.get(position)  :position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.honor_item, null);
			holder = new ViewHolder();
			holder.honor = (ImageView) convertView.findViewById(R.id.honor_iv);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		if(type == 0){
			// Codes 0 to 3 map to gold, silver, bronze and flower. Any other code leaves a reused
			// view's earlier image and visibility in place.
			if (list.get(position) == 0) {
				holder.honor.setVisibility(View.VISIBLE);
				holder.honor.setImageResource(R.drawable.gold_medal_little);
			} else if (list.get(position) == 1) {
				holder.honor.setVisibility(View.VISIBLE);
				holder.honor.setImageResource(R.drawable.silver_medal_little);
			} else if (list.get(position) == 2) {
				holder.honor.setVisibility(View.VISIBLE);
				holder.honor.setImageResource(R.drawable.bronze_medal_little);
			} else if (list.get(position) == 3) {
				holder.honor.setVisibility(View.VISIBLE);
				holder.honor.setImageResource(R.drawable.flower_little);
			}
		}else if(type == 1){
			Log.i("HonorAdapter", "---------holder.honor--------");
			String url = sList.get(position);
			// The tag marks which URL this view now expects, and MyCallBack checks it before
			// setting a late bitmap.
			holder.honor.setTag(url);
			// Clears the recycled image so the old picture does not show while loading.
			holder.honor.setImageBitmap(null);
			MyCallBack cb = new MyCallBack(holder.honor);
			cb.url = url;
			// A cached, unrecycled bitmap is shown at once. Otherwise the callback sets it later.
			Bitmap bit = AsyncImageLoader.getInstance().loadDrawable(url,cb);
			if(bit != null && !bit.isRecycled()){
				holder.honor.setImageBitmap(bit);
			}
		}
		return convertView;
	}
	class ViewHolder {
		ImageView honor;
	}
	class MyCallBack implements AsyncImageLoader.ImageCallBack{
		ImageView view;
		String url;
		
		MyCallBack(ImageView iv){
			view = iv;
		}
		@Override
		public void imageLoad(Bitmap b) {
			// Compares by reference: the image is applied only if the tag is still the same String
			// object given to this callback.
			if(b != null && !b.isRecycled() && view.getTag() == url){
				view.setImageBitmap(b);
			}
		}
		
	}
}
