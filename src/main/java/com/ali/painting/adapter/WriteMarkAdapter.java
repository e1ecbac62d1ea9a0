/*
 * Binds AppreciationClassifyBean items to rows that show each item's classinfo text and, when the
 * delete flag is on, a delete button. The button removes its item from the held list and redraws.
 * The list is the same object that was passed in or set, so a removal is also seen by whoever else
 * holds it.
 */
package com.ali.painting.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ali.painting.R;
import com.ali.painting.model.AppreciationClassifyBean;

import java.util.ArrayList;

public class WriteMarkAdapter extends BaseAdapter{
	private Context mContext;

	private LayoutInflater inflater;
	private ArrayList<AppreciationClassifyBean> list;
	private boolean isShowDel = false;

	public WriteMarkAdapter(Context context) {
		this.mContext = context;
		this.inflater = LayoutInflater.from(context);
	}

	public WriteMarkAdapter(Context context,
			ArrayList<AppreciationClassifyBean> list, boolean isShowDel) {
		this.mContext = context;
		this.list = list;
		this.isShowDel = isShowDel;
		this.inflater = LayoutInflater.from(context);
	}

	public ArrayList<AppreciationClassifyBean> getList() {
		return list;
	}

	public void setList(ArrayList<AppreciationClassifyBean> list) {
		this.list = list;
	}

	/**
	 * Despite its name, this reads the delete-button flag. setDownload changes it, and rows pick
	 * up the new value when getView next builds them, for example after notifyDataSetChanged.
	 */
	public boolean isDownload() {
		return isShowDel;
	}

	public void setDownload(boolean isDownload) {
		this.isShowDel = isDownload;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return (long) position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout mark_item = (LinearLayout) inflater.inflate(R.layout.mark_item_view, null);
		ImageButton btn = (ImageButton) mark_item.findViewById(R.id.mark_del);
		// The button is made non-focusable so it does not take focus from the row, which lets row
		// clicks still reach the list.
		btn.setFocusable(false);
		if (!isShowDel)
			btn.setVisibility(View.INVISIBLE);
		else {
			btn.setVisibility(View.VISIBLE);
			btn.setTag(list.get(position));
			btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The tag is an Object, so remove(Object) drops the first element equal to the
					// bound item rather than going by position, which may have shifted since the
					// row was built.
					list.remove(v.getTag());
					notifyDataSetChanged();
				}
			});
		}

		TextView mark_name = (TextView) mark_item.findViewById(R.id.mark_name);
		if (list.get(position) != null)
			mark_name.setText(list.get(position).getClassinfo());
		return mark_item;
	}
}
