/*
 * Shows a list of Comment messages, each row giving author, title, formatted time and content,
 * with a separate background for unread comments. Items live in the inherited dataSource, which
 * setDataSource replaces and appendDataSource extends, and each of them notifies the list to
 * redraw.
 */
package com.ali.painting.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ali.painting.R;
import com.ali.painting.model.Comment;
import com.ali.painting.pulltorefresh.base.adapter.HuaBaBaseAdapter;
import com.ali.painting.utils.PGUtil;

import java.util.ArrayList;

public class CommentMesAdapter<T> extends HuaBaBaseAdapter<Comment> {

	/**
	 * Created from the context in the constructor and reused for every new row.
	 */
	private LayoutInflater inflater = null;

	@Override
	public void setDataSource(ArrayList<Comment> data) {
		// Null or empty batches are ignored, leaving the current items shown.
		if (data == null || data.size() == 0) {
			return;
		}
		dataSource.clear();
		dataSource.addAll(data);
		notifyDataSetChanged();
	}

	@Override
	public void appendDataSource(ArrayList<Comment> data) {
		if (data == null || data.size() == 0) {
			return;
		}
		dataSource.addAll(data);
		notifyDataSetChanged();
	}

	public CommentMesAdapter(Context context) {
		mContext = context;
		inflater = (LayoutInflater) mContext.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return dataSource.size();
	}

	@Override
	public long getItemId(int position) {
		// The row position serves as its id, so ids do not follow items when the list is replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Inflates only when no recycled row is offered; otherwise reuses the holder stored in the
		// view's tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.msglist_item, null);
			viewHolder = new ViewHolder();
			viewHolder.comRel = (RelativeLayout) convertView
					.findViewById(R.id.comRel);
			viewHolder.msg_name = (TextView) convertView
					.findViewById(R.id.msg_name);
			viewHolder.msg_title = (TextView) convertView
					.findViewById(R.id.msg_title);
			viewHolder.msg_time = (TextView) convertView
					.findViewById(R.id.msg_time);
			viewHolder.msg = (TextView) convertView.findViewById(R.id.msg);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		long data = dataSource.get(position).getCommentTime();
		dataSource.get(position).getCommentRead();
		// A read flag of 0 picks list_item_bg_selector1 and any other value picks
		// list_item_bg_selector; both branches set a background, so a recycled row never keeps the
		// previous item's background.
		if (dataSource.get(position).getCommentRead() == 0) {
			viewHolder.comRel
					.setBackgroundResource(R.drawable.list_item_bg_selector1);
		} else {
			viewHolder.comRel
					.setBackgroundResource(R.drawable.list_item_bg_selector);
		}
		viewHolder.msg_name.setText(dataSource.get(position).getCommentAuthor());
		viewHolder.msg_title.setText(dataSource.get(position).getCommentTitle());
		// The stored comment time goes through PGUtil.parseTime for display.
		viewHolder.msg_time.setText(PGUtil.parseTime(data));
		viewHolder.msg.setText(dataSource.get(position).getCommentContent());
		return convertView;
	}

	private class ViewHolder {
		TextView msg_name;
		TextView msg_title;
		TextView msg_time;
		TextView msg;
		RelativeLayout comRel;
	}
}
