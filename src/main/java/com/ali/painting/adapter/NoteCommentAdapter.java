/*
 * Backs a pull-up comment list in which each row shows one Comment's author, formatted time and
 * text. Callers load a page with setDataSource, add later pages with appendDataSource, and track
 * whether another page is pending with the need-append flag, which appendDataSource clears. After
 * the data changes, checkListViewShowEmptyHint updates the attached PullUpListView, so
 * setmPullUpListView must be called first.
 */
package com.ali.painting.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ali.painting.R;
import com.ali.painting.model.Comment;
import com.ali.painting.utils.PGUtil;
import com.ali.painting.view.pullulistview.PullUpListView;

import java.util.ArrayList;

public class NoteCommentAdapter extends BaseAdapter {
	private static final String TAG = "NoteCommentAdapter";
	private ArrayList<Comment> commentList = new ArrayList<Comment>();
	private Context mContext = null;
	private boolean isNeedAppendDataSource = false;
	private PullUpListView mPullUpListView = null;
	public NoteCommentAdapter(Context context) {
		mContext = context;
	}
	
	/**
	 * Replaces the whole list and redraws it. A null or empty argument returns early, so the
	 * previous comments stay; use clearnDataSource to empty the list.
	 */
	public void setDataSource(ArrayList<Comment> dataSource) {
		if (dataSource == null || dataSource.size() == 0) {
			return;
		}
		
		commentList.clear();
		commentList.addAll(dataSource);
		this.notifyDataSetChanged();
	}
	
	/**
	 * Adds a page after the current rows. Null or empty input leaves both the list and the append
	 * flag unchanged, so a pending flag stays set.
	 */
	public void appendDataSource(ArrayList<Comment> dataSource){
		if (dataSource == null || dataSource.size() == 0) {
			return;
		}
		commentList.addAll(dataSource);
		this.notifyDataSetChanged();
		isNeedAppendDataSource = false;
	}
	
	@Override
	public int getCount() {
		return commentList.size();
	}

	@Override
	public Object getItem(int position) {
		return commentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	private class ViewHolder {
		TextView comment_author;
		TextView comment_time;
		TextView comment_content;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder viewHolder;
        // Only a fresh row inflates the layout and caches its three TextViews; a recycled row
        // reuses the holder stored in its tag.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(
                    R.layout.comment_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.comment_author = (TextView) view
                    .findViewById(R.id.comment_author);
            viewHolder.comment_time = (TextView) view
                    .findViewById(R.id.comment_time);
            viewHolder.comment_content = (TextView) view
                    .findViewById(R.id.comment_content);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
		
		long date = commentList.get(position).getCommentTime();
		viewHolder.comment_author.setText(commentList.get(position).getCommentAuthor());
		// The comment time is stored as a long, and PGUtil.parseTime turns it into the displayed
		// text.
		viewHolder.comment_time.setText(PGUtil.parseTime(date));
		viewHolder.comment_content.setText(commentList.get(position).getCommentContent());
		
		return view;
	}
	
	/**
	 * 评论/加载更多 数据是否加载
	 * return
	 */
	public boolean isNeedAppendDataSource() {
		return isNeedAppendDataSource;
	}
	
	/**
	 * 评论/加载更多 数据是否加载
	 * @param isAppend
	 */
	public void setNeedAppendDataSource(boolean isAppend){
		isNeedAppendDataSource = isAppend;
	}
	
	/**
	 * 设置拉动显示的 ListView
	 * @param mPullUpListView
	 */
	public void setmPullUpListView(PullUpListView mPullUpListView) {
		this.mPullUpListView = mPullUpListView;
	}
	
	public void clearnDataSource(){
		commentList.clear();
		notifyDataSetChanged();
	}
	
	/**
	 * 有无评论显示 加锁监听 
	 */
	public void checkListViewShowEmptyHint(){
        // An empty list shows the empty hint and locks load-more; otherwise load-more is unlocked
        // and the see-more hint is shown. This throws NullPointerException if no PullUpListView
        // was set.
        if (commentList.size() == 0) {
            mPullUpListView.setListViewShowEmptyHint("暂无评论");
            mPullUpListView.setLockLoadMore(true);
        }  else {
            mPullUpListView.setLockLoadMore(false);
            mPullUpListView.setListViewShowEmptyHint("查看更多");
        }
	}
}
