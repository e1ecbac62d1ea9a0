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
 * Rows of the followed users' feed: who, what (type 1 a new post, 2 a new note, 3 followed you)
 * with its headline, and when.
 */
public class DynamicAdapter<T> extends HuaBaBaseAdapter<DynamicBean> {

	private final LayoutInflater inflater;

	/** The rows are copied, so the caller's list can be cleared and refilled. */
	public DynamicAdapter(Context context, ArrayList<DynamicBean> list) {
		mContext = context;
		inflater = LayoutInflater.from(context);
		if (list != null) {
			dataSource.addAll(list);
		}
	}

	/** Null or empty input keeps the rows shown, as in the other message adapters. */
	@Override
	public void setDataSource(ArrayList<DynamicBean> data) {
		if (data == null || data.size() == 0) {
			return;
		}
		ArrayList<DynamicBean> copy = new ArrayList<DynamicBean>(data);
		dataSource.clear();
		dataSource.addAll(copy);
	}

	@Override
	public void appendDataSource(ArrayList<DynamicBean> data) {
		if (data == null || data.size() == 0) {
			return;
		}
		dataSource.addAll(data);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.dynamic_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.dynamic_name);
			holder.content = (TextView) convertView.findViewById(R.id.dynamic_content);
			holder.time = (TextView) convertView.findViewById(R.id.dynamic_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		DynamicBean bean = dataSource.get(position);
		holder.name.setText(bean.getDynamicName());
		String headline = bean.getDynamicHeadline() == null ? "" : bean.getDynamicHeadline();
		switch (bean.getDynamicType()) {
		case 1:
			holder.content.setText(mContext.getString(R.string.dynamic_new_post, headline));
			break;
		case 2:
			holder.content.setText(mContext.getString(R.string.dynamic_new_note, headline));
			break;
		case 3:
			holder.content.setText(R.string.dynamic_follow);
			break;
		default:
			holder.content.setText(headline);
			break;
		}
		holder.time.setText(PGUtil.parseTime(bean.getDynamicCreatetime()));
		return convertView;
	}

	private static class ViewHolder {
		TextView name, content, time;
	}
}
