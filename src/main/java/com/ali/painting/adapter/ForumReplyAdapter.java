/*
 * Lists LabelReplyBean replies with headline, replier nickname, content and formatted creation
 * time, giving unread ones a different background. Rows recycle through a ViewHolder stored in the
 * view tag. The inherited dataSource is replaced by setDataSource or extended by appendDataSource,
 * and each call redraws the list.
 */
package com.ali.painting.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ali.painting.R;
import com.ali.painting.model.LabelReplyBean;
import com.ali.painting.pulltorefresh.base.adapter.HuaBaBaseAdapter;
import com.ali.painting.utils.PGUtil;

import java.util.ArrayList;

public class ForumReplyAdapter<T> extends HuaBaBaseAdapter<LabelReplyBean> {

	public ForumReplyAdapter(Context context) {
		mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// New rows inflate forum_reply and cache their child views; recycled rows fetch them from
		// the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.forum_reply, null);
			holder = new ViewHolder();
			holder.forumRel = (RelativeLayout) convertView
					.findViewById(R.id.forumRel);
			holder.headline = (TextView) convertView.findViewById(R.id.headline);
			holder.nickname = (TextView) convertView.findViewById(R.id.nickname);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// An isRead value of 0 selects the unread background; both branches set one, so a recycled
		// row never shows the prior item's state.
		if (dataSource.get(position).getIsRead() == 0) {
			holder.forumRel
					.setBackgroundResource(R.drawable.list_item_bg_selector1);
		} else {
			holder.forumRel
					.setBackgroundResource(R.drawable.list_item_bg_selector);
		}
		holder.headline.setText(dataSource.get(position).getHeadLine());
		holder.nickname.setText(dataSource.get(position).getReplyNickName());
		holder.content.setText(dataSource.get(position).getReplyCText());
		holder.time.setText(PGUtil.parseTime(dataSource.get(position)
				.getReplyCreateTime()));
		return convertView;
	}

	@Override
	public void setDataSource(ArrayList<LabelReplyBean> data) {
		// Empty or null input is ignored rather than clearing the list.
		if (data == null || data.size() == 0) {
			return;
		}
		dataSource.clear();
		dataSource.addAll(data);
		notifyDataSetChanged();
	}

	@Override
	public void appendDataSource(ArrayList<LabelReplyBean> data) {
		// New replies go after the existing ones; empty or null input changes nothing.
		if (data == null || data.size() == 0) {
			return;
		}
		dataSource.addAll(data);
		notifyDataSetChanged();
	}
	
	class ViewHolder {
		RelativeLayout forumRel;
		TextView headline;
		TextView nickname;
		TextView content;
		TextView time;
	}

}
