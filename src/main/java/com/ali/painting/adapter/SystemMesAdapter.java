/*
 * Shows system notices and feedback items, drawing from the inherited dataSource and mContext. The
 * first mSysNum rows, set through setSystemUnReadNum, get the highlighted background and plain
 * content. Later rows are styled by feedback type and read state, and every row shows its date.
 */
package com.ali.painting.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ali.painting.R;
import com.ali.painting.model.Feedback;
import com.ali.painting.pulltorefresh.base.adapter.HuaBaBaseAdapter;
import com.ali.painting.ui.AddFriendReqActivity;

import java.util.ArrayList;

public class SystemMesAdapter<T> extends HuaBaBaseAdapter<Feedback>{

	
	
	@Override
	public void setDataSource(ArrayList<Feedback> data) {
		// Replaces the rows but ignores null or empty input. Unlike appendDataSource, it does not
		// call notifyDataSetChanged.
		if (data == null || data.size() == 0) {
			return;
		}
		
		dataSource.clear();
		dataSource.addAll(data);		
	}
	
	@Override
	public void appendDataSource(ArrayList<Feedback> data) {
		if (data == null || data.size() == 0) {
			return;
		}
	
		dataSource.addAll(data);
		this.notifyDataSetChanged();		
	}
	
	private static final String TAG = "SystemMesAdapter";
	
	public SystemMesAdapter(Context cotext) {
		mContext = cotext;		
	}
	
	class ViewHolder{
		TextView feedbackText;
		TextView timeText;
		RelativeLayout root;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder ;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.feedback_item, null);
			holder = new ViewHolder();
			holder.feedbackText = (TextView) convertView.findViewById(R.id.feedback_text);
			holder.timeText = (TextView) convertView.findViewById(R.id.feedback_time);
			holder.root = (RelativeLayout)convertView.findViewById(R.id.feedback_root);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder)convertView.getTag();
		}
		Feedback feedback = dataSource.get(position);
		// With mSysNum 2, rows 0 and 1 take this branch and row 2 onward falls through to the type
		// checks. When mSysNum is 0, no row takes this branch.
		if (mSysNum > 0 && position <= mSysNum - 1) {
			holder.root.setBackgroundResource(R.drawable.list_item_bg_selector1);
			holder.feedbackText.setText(feedback.getContent());
		}else if(feedback.getType() == 1){
			holder.feedbackText.setText(AddFriendReqActivity.getFeedContent(mContext, -10598895, feedback));
			if (feedback.getIsRead() == 1) {
				holder.root.setBackgroundResource(R.drawable.list_item_bg_selector);
			}else {
				holder.root.setBackgroundResource(R.drawable.list_item_bg_selector1);
			}
		}else {
			holder.root.setBackgroundResource(R.drawable.list_item_bg_selector);
			holder.feedbackText.setText(feedback.getContent());	
		}
		
		
		try {
			String content = holder.feedbackText.getText().toString();;
			if (content != null) {
				content.length();
			}
		} catch (Exception e) {
			Log.d(TAG, "Exe-->"+e);
		}
		holder.timeText.setText(feedback.getDate());
		return convertView;
	}
	/**
	 * Number of leading rows shown as system messages; set it before the list redraws.
	 */
	private int mSysNum = 0;
	public void setSystemUnReadNum(int num){
		this.mSysNum = num;
	}
}
