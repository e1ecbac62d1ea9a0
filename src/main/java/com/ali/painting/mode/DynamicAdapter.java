package com.ali.painting.mode;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ali.painting.R;
import com.ali.painting.model.DynamicBean;
import com.ali.painting.pulltorefresh.base.adapter.HuaBaBaseAdapter;
import com.ali.painting.utils.PGUtil;

import java.util.ArrayList;

/**
 * The feed of the followed users (news items, DynamicBean): who, what (a new thread, a new note,
 * a follow) and when. The list given at construction is copied, so the caller's list and the
 * adapter's rows are separate lists.
 */
public class DynamicAdapter<T> extends HuaBaBaseAdapter<T> {
	private LayoutInflater inflater;

	public DynamicAdapter(Context context, ArrayList<T> list) {
		mContext = context;
		inflater = LayoutInflater.from(context);
		if (list != null) {
			dataSource.addAll(list);
		}
	}

	@Override
	public void setDataSource(ArrayList<T> list) {
		if (list == null) {
			return;
		}
		ArrayList<T> copy = new ArrayList<T>(list);
		dataSource.clear();
		dataSource.addAll(copy);
	}

	@Override
	public void appendDataSource(ArrayList<T> list) {
		if (list != null) {
			dataSource.addAll(list);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.dynamic_list_item, null);
		}
		DynamicBean bean = (DynamicBean) dataSource.get(position);
		((TextView) convertView.findViewById(R.id.dynamic_name)).setText(bean.getDynamicName());
		((TextView) convertView.findViewById(R.id.dynamic_time)).setText(PGUtil.parseTime(bean.getDynamicCreatetime()));
		String what;
		switch (bean.getDynamicType()) {
		case 1:
			what = mContext.getString(R.string.dynamic_new_label, bean.getDynamicHeadline());
			break;
		case 2:
			what = mContext.getString(R.string.dynamic_new_note, bean.getDynamicHeadline());
			break;
		default:
			what = bean.getDynamicHeadline();
			break;
		}
		((TextView) convertView.findViewById(R.id.dynamic_content)).setText(what);
		return convertView;
	}
}
