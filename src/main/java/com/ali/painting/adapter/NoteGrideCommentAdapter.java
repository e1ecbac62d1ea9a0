/*
 * Shows notes as a grid built from ListView rows. Each row holds up to four image cells and covers
 * columnCount notes: 4 by default, or 3 once setAspectratio receives a ratio of at least 1.
 * getCount turns the note count into a row count. getView maps the row position to note indices,
 * sizes the cells, loads images through one shared ImageFetcher and tags each cell with its note
 * index as a string. The shared click listener reads that tag back to pass the matching NoteSimple
 * to the OnListGrideItemClickListener, and checkListViewShowEmptyHint needs setmPullUpListView
 * first.
 */
package com.ali.painting.adapter;

import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ali.painting.HuabaApplication;
import com.ali.painting.R;
import com.ali.painting.model.NoteSimple;
import com.ali.painting.utils.PGUtil;
import com.ali.painting.view.pullulistview.PullUpListView;
import com.waterfall.android.bitmapfun.util.ImageFetcher;

import java.util.ArrayList;

public class NoteGrideCommentAdapter extends BaseAdapter {

	private static final String TAG = "NoteGrideCommentAdapter";
    private ArrayList<NoteSimple> commentList = new ArrayList<NoteSimple>();
    private Context context = null;
    private OnListGrideItemClickListener listGrideItemClickListener = null;
    private PullUpListView mPullUpListView = null;
	private boolean isNeedAppendDataSource = false;
	/**
	 * Notes per row, read by both getCount and getView. Change it through setAspectratio before
	 * any data is shown so that the row count and the cell mapping agree.
	 */
	private int columnCount = 4;
	/**
	 * Cell shape ratio passed to PGUtil.getHeight. A value below 1 keeps four columns and shows
	 * the fourth cell.
	 */
	private float aspectratio = 1.0f;/*长宽比*/
	ImageFetcher mImageFetcher = null;
    
    public NoteGrideCommentAdapter(Context context) {
        this.context = context;
        // The fetcher's image size is half the screen width, and the placeholder drawable shows in
        // each cell until its image arrives.
        mImageFetcher = new ImageFetcher(context, HuabaApplication.getmScreenWidth() / 2);
        mImageFetcher.setLoadingImage(R.drawable.default_load_icon);
    }
    /**
     * Null or empty input is ignored, so the old notes stay.
     */
    public void setDataSource(ArrayList<NoteSimple> dataSource) {
        if (dataSource == null || dataSource.size() == 0) {
            return;
        }

        commentList.clear();
        commentList.addAll(dataSource);
        this.notifyDataSetChanged();
    }
    
    public void appendDataSource(ArrayList<NoteSimple> dataSource){
    	if (dataSource == null || dataSource.size() == 0) {
    		return;
    	}
    	commentList.addAll(dataSource);
		isNeedAppendDataSource = false;
    	this.notifyDataSetChanged();
    }

    public void setOnListGrideItemClickListener(
            OnListGrideItemClickListener listGrideItemClickListener) {
        this.listGrideItemClickListener = listGrideItemClickListener;
    }
    
    @Override
    public int getCount() {

    	// Rounds the row count up, because the float quotient equals the integer quotient only
    	// when the count divides evenly. With 4 columns, 8 notes give 2.0 == 2, so 2 rows; 10
    	// notes give 2.5 != 2, so 3 rows. No notes give 0 rows.
    	if((commentList.size()*1.0f/columnCount)==(commentList.size()/columnCount)){
    		return commentList.size()/columnCount;
    	}else{
    		return commentList.size()/columnCount+1;
    	}
    }

    @Override
    public Object getItem(int position) {
        // A row has no single item, so note objects reach callers through the click listener
        // instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    private class ViewHolder {
    	LinearLayout linearLayout;
        ImageView grideListCellFirst;
        ImageView grideListCellSecond;
        ImageView grideListCellThird;
        ImageView grideListCellFourth;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            if (listGrideItemClickListener != null) {
            	// The tag holds the note index as a decimal string set in getView. A negative
            	// value goes to onAddViewClick and any other value to onItemClick with that note;
            	// without a listener nothing happens.
            	String position = (String) arg0.getTag();
                if (Integer.parseInt(position) < 0) {
                    listGrideItemClickListener.onAddViewClick(arg0);
                } else {
                    listGrideItemClickListener.onItemClick(arg0,
                            commentList.get(Integer.parseInt(position)));
                }
            }
        }
    };

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder viewHolder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(
                    R.layout.comment_gride_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.linearLayout = (LinearLayout) view
                    .findViewById(R.id.root_container);
            viewHolder.grideListCellFirst = (ImageView) view
                    .findViewById(R.id.gride_list_cell_one);
            viewHolder.grideListCellSecond = (ImageView) view
                    .findViewById(R.id.gride_list_cell_seconde);
            viewHolder.grideListCellThird = (ImageView) view
                    .findViewById(R.id.gride_list_cell_third);
            viewHolder.grideListCellFourth = (ImageView) view
                    .findViewById(R.id.gride_list_cell_fourth);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

      
        /*单元格宽高*/
        int width = (HuabaApplication.getmScreenWidth() - PGUtil.dip2px(context,15))/columnCount;
        // Cell width splits the screen width, minus 15dp, among the columns. For example, a 1080px
        // screen at 3x density gives (1080 - 45) / 4 = 258px. Height comes from PGUtil.getHeight,
        // using the full screen width divided by the column count, together with aspectratio.
        int height = PGUtil.getHeight(HuabaApplication.getmScreenWidth()/columnCount,aspectratio);
        
        viewHolder.linearLayout.setMinimumHeight(height);
        ViewGroup.LayoutParams layout = viewHolder.grideListCellFirst.getLayoutParams();
        layout.width = width;
        layout.height = height;
        viewHolder.grideListCellFirst.setLayoutParams(layout);
        layout = viewHolder.grideListCellSecond.getLayoutParams();
        layout.width = width;
        layout.height = height;
        viewHolder.grideListCellSecond.setLayoutParams(layout);
        layout = viewHolder.grideListCellThird.getLayoutParams();
        layout.width = width;
        layout.height = height;
        viewHolder.grideListCellThird.setLayoutParams(layout);
        // Recycled rows may still have cells hidden by an earlier partial row, so the first three
        // cells are made visible again before the tail checks below hide the unused ones.
        viewHolder.grideListCellFirst.setVisibility(View.VISIBLE);
        viewHolder.grideListCellSecond.setVisibility(View.VISIBLE);
        viewHolder.grideListCellThird.setVisibility(View.VISIBLE);
        
        // The fourth cell is used only in four-column mode (ratio below 1). In three-column mode
        // it stays gone and gets no click listener.
        if(aspectratio>=1.0f){
        	viewHolder.grideListCellFourth.setVisibility(View.GONE);
        }else{
        	viewHolder.grideListCellFourth.setVisibility(View.VISIBLE);
        	layout = viewHolder.grideListCellFourth.getLayoutParams();
        	layout.width = width;
        	layout.height = height;
        	viewHolder.grideListCellFourth.setLayoutParams(layout);
        	viewHolder.grideListCellFourth.setOnClickListener(clickListener);
        }
        
        viewHolder.grideListCellFirst.setOnClickListener(clickListener);
        viewHolder.grideListCellSecond.setOnClickListener(clickListener);
        viewHolder.grideListCellThird.setOnClickListener(clickListener);

        // Converts the row position to its first note index; for example, row 2 with 4 columns
        // starts at note 8. The first cell is always filled, because getCount reports only rows
        // that start before the end of the list.
        int firstPosition = position * columnCount;
        viewHolder.grideListCellFirst.setTag(firstPosition+"");
        mImageFetcher.loadImage(commentList.get(firstPosition).getUrl(),
        		viewHolder.grideListCellFirst, new Point(width, height));
        
        // Chooses by how many notes remain from firstPosition: one, two, three, or a full row.
        // With 10 notes and 4 columns, row 2 starts at 8. Since 9 < 10 the first test fails, and
        // 10 >= 10 matches the second, so notes 8 and 9 are shown and the third and fourth cells
        // are hidden. Tags are set alongside the loads so clicks map to the notes shown.
        if((firstPosition+1)>=commentList.size()){
        	viewHolder.grideListCellSecond.setVisibility(View.GONE);
        	viewHolder.grideListCellThird.setVisibility(View.GONE);
        	viewHolder.grideListCellFourth.setVisibility(View.GONE);
        }else if((firstPosition+2)>=commentList.size()){
        	viewHolder.grideListCellSecond.setTag((firstPosition+1)+"");
        	mImageFetcher.loadImage(commentList.get(firstPosition + 1).getUrl(),
        			viewHolder.grideListCellSecond, new Point(width, height));
        	viewHolder.grideListCellThird.setVisibility(View.GONE);
        	viewHolder.grideListCellFourth.setVisibility(View.GONE);
        }else if((firstPosition+3)>=commentList.size()){
        	viewHolder.grideListCellSecond.setTag((firstPosition+1)+"");
        	viewHolder.grideListCellThird.setTag((firstPosition+2)+"");
        	mImageFetcher.loadImage(commentList.get(firstPosition + 1).getUrl(),
        			viewHolder.grideListCellSecond, new Point(width, height));
            mImageFetcher.loadImage(commentList.get(firstPosition + 2).getUrl(),
            		viewHolder.grideListCellThird, new Point(width, height));
        	viewHolder.grideListCellFourth.setVisibility(View.GONE);
        }else {
        	viewHolder.grideListCellSecond.setTag((firstPosition+1)+"");
        	viewHolder.grideListCellThird.setTag((firstPosition+2)+"");
        	mImageFetcher.loadImage(commentList.get(firstPosition + 1).getUrl(),
        			viewHolder.grideListCellSecond, new Point(width, height));
            mImageFetcher.loadImage(commentList.get(firstPosition + 2).getUrl(),
            		viewHolder.grideListCellThird, new Point(width, height));
            // In three-column mode a full row ends at the third cell, and the fourth cell stays
            // gone from the earlier visibility step.
            if(aspectratio<1.0f){
            	viewHolder.grideListCellFourth.setTag((firstPosition+3)+"");
        		mImageFetcher.loadImage(commentList.get(firstPosition + 3).getUrl(),
        				viewHolder.grideListCellFourth, new Point(width, height));
            }
        }
        return view;
    }

	public void setNeedAppendDataSource(boolean isNeedAppendDataSource) {
		this.isNeedAppendDataSource = isNeedAppendDataSource;
	}

    public interface OnListGrideItemClickListener {
        void onItemClick(View view, Object bean);

        void onAddViewClick(View view);
    }
    
	/**
	 * Returns the last loaded note, or null instead of throwing when the list is empty.
	 */
	public NoteSimple getLastObject(){
		return commentList.size() == 0? null : commentList.get(commentList.size() - 1);
	}
	/**
	 * 设置拉动显示的 ListView
	 * @param mPullUpListView
	 */
	public void setmPullUpListView(PullUpListView mPullUpListView) {
		this.mPullUpListView = mPullUpListView;
	}
	
	/**
	 * 有无评论显示 加锁监听 
	 */
	public void checkListViewShowEmptyHint(){
        // An empty list shows the empty hint and locks load-more; otherwise load-more is unlocked
        // and the see-more hint is shown. Requires setmPullUpListView beforehand.
        if (commentList.size() == 0) {
            mPullUpListView.setListViewShowEmptyHint("暂无接龙");
            mPullUpListView.setLockLoadMore(true);
        }  else {
            mPullUpListView.setLockLoadMore(false);
            mPullUpListView.setListViewShowEmptyHint("查看更多");
        }
	}
	
	/**
	 * A ratio of 1 or more switches to three columns. A lower ratio leaves columnCount unchanged,
	 * so this method never sets it back to four.
	 */
	public void setAspectratio(float aspectratio) {
		this.aspectratio = aspectratio;
		if(aspectratio>=1.0f){
			columnCount = 3;
		}
	}
	
	/**
	 * Empties the list and requests a garbage collection; it does not call notifyDataSetChanged
	 * itself.
	 */
	public void clearData(){
		commentList.clear();
		System.gc();
	}

}
