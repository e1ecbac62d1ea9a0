/*
 * Binds a leaderboard of Note items into list rows showing a period heading, a rank number or
 * medal, the vote count, title, author, avatar and a scaled artwork image. Items are grouped into
 * periods whose length is the size of the last non-empty batch given to setDataSource. getView
 * finds a row's place in its period as position modulo that length, and compares the note's period
 * number with mCurBillNumber to decide whether ranks count down or up. Images come from
 * AsyncImageLoader, and the view tags set just before each load let the callbacks drop results for
 * rows that were rebound. setBillNoteNumber records the period numbers that the refresh, load-more
 * and sort getters compute from.
 */
package com.ali.painting.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ali.painting.HuabaApplication;
import com.ali.painting.R;
import com.ali.painting.mode.AsyncImageLoader;
import com.ali.painting.model.Note;
import com.ali.painting.pulltorefresh.base.adapter.HuaBaBaseAdapter;
import com.ali.painting.utils.PGUtil;

import java.util.ArrayList;

public class BillBoardAdapter<T> extends HuaBaBaseAdapter<Note> {
	/**
	 * Period length used in every modulo below; it starts at 30 and is replaced by the size of
	 * each non-empty batch given to setDataSource, while appended batches leave it unchanged.
	 */
	private int PER_BILL_NOTE_COUNT = 30; //排行榜每期上榜数
	/**
	 * Latest period number passed to setBillNoteNumber.
	 */
	private int mBillNumber = 0;
	/**
	 * -100 means not yet set; the first setBillNoteNumber call copies its number here and later
	 * calls leave it alone, so it keeps the first period loaded.
	 */
	private int mCurBillNumber = -100;
	/**
	 * Period number last reported through onChangeWeek from getView; starting at -100 means the
	 * first bound row normally reports.
	 */
	private int mLastNumber = -100;
	/**
	 * Flag read by callers deciding whether to append; appendDataSource clears it only when it
	 * actually adds items.
	 */
	private boolean isNeedAppendDataSource = false;


	private OnBillListItemClickListner<T> onBillListItemClickListner = null;
	private OnChangeWeekCallBack mOnChangeWeekCallBack = null;

	private static final String TAG = "BillBoardAdapter";

	public BillBoardAdapter(Context context) {
		mContext = context;
	}

	@Override
	public void setDataSource(ArrayList<Note> data) {
		// A null or empty batch is ignored, so the list keeps its previous items instead of being
		// cleared.
		if (data == null || data.size() == 0) {
			return;
		}
		// The batch size becomes the period length, so a first page of 20 notes makes positions 0,
		// 20 and 40 the period starts.
		PER_BILL_NOTE_COUNT = data.size();
		dataSource.clear();
		dataSource.addAll(data);
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return dataSource.size();
	}
	
	@Override
	public void appendDataSource(ArrayList<Note> data) {
		if (data == null || data.size() == 0) {
			return;
		}
		dataSource.addAll(data);
		isNeedAppendDataSource = false;
		notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Child views are looked up only for a new row; recycled rows reuse the holder stored in
		// their tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.billboard_list_item, null);
			holder = new ViewHolder();
			holder.cupIcon = (TextView) convertView.findViewById(R.id.bill_cup_icon);
			holder.noteImage = (ImageView) convertView.findViewById(R.id.bill_opus_thumbnail_image);
			holder.avatarImage = (ImageView) convertView.findViewById(R.id.bill_avatar_icon);
			holder.contentContainer = (RelativeLayout) convertView.findViewById(R.id.bill_content_container);
			holder.numberText = (TextView) convertView.findViewById(R.id.bill_opus_number);
			holder.opusName = (TextView) convertView.findViewById(R.id.bill_opus_title);
			holder.supportFlower = (TextView) convertView.findViewById(R.id.bill_opus_nick_name);
			holder.animView = convertView.findViewById(R.id.anim_image);
			holder.animText = (TextView) convertView.findViewById(R.id.anim_text);
			holder.authorName = (TextView) convertView.findViewById(R.id.bill_opus_author_name);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		Note aNote = dataSource.get(position);
		// Position 0 of each period shows the heading: "第N期" for period N, or "总排行" when the
		// note's number is -1, and the heading text is passed to onChangeWeek.
		if (position % PER_BILL_NOTE_COUNT == 0) {
			holder.numberText.setVisibility(View.VISIBLE);
			holder.contentContainer.setVisibility(View.VISIBLE);
			holder.numberText.setText("第" + aNote.getNoteNumber() + "期");
			if (aNote.getNoteNumber() == -1) {
				holder.numberText.setText("总排行");
			}
			if (mOnChangeWeekCallBack != null) {
				mOnChangeWeekCallBack.onChangeWeek(holder.numberText.getText().toString());
			}
		} else {
			holder.numberText.setVisibility(View.GONE);
		}
		ViewGroup.LayoutParams paramss = holder.contentContainer.getLayoutParams();
		int width = 0;
		int height = 50;
		// Wide notes (aspect ratio above 1) take the full screen width and the height
		// PGUtil.getHeight gives for it; other notes take 55% of the screen height. Both then add
		// 150, so a 1920-pixel-tall screen gives 1056 + 150 = 1206 for a tall note.
		if (aNote.getAspectratio() > 1) {
			width = HuabaApplication.getmScreenWidth();
			height = PGUtil.getHeight(width, aNote);
			height += 150;
		} else {
			height = (int) (0.55 * HuabaApplication.getmScreenHeight()) + 150;
		}
		
		paramss.height = height;
		paramss.width = HuabaApplication.getmScreenWidth();
		holder.contentContainer.setLayoutParams(paramss);
		holder.contentContainer.setMinimumHeight(height);
		
		// Reports again whenever the bound note belongs to a different period than the last
		// report, so the heading updates as rows from another period come into view, not only at
		// period starts.
		if (mOnChangeWeekCallBack != null && mLastNumber != aNote.getNoteNumber()) {
			String number1 = "第" + aNote.getNoteNumber() + "期";
			if (aNote.getNoteNumber() == -1) {
				number1 = "总排行";
			}
			mOnChangeWeekCallBack.onChangeWeek(number1);
			mLastNumber = aNote.getNoteNumber();
		}
		
		holder.contentContainer.setVisibility(View.VISIBLE);
	
		// Rows of the first period loaded rank in reverse: with 30 per period, position 0 shows 30
		// and position 29 shows 1, and the last three positions get bronze, silver and gold medals
		// in place of numbers.
		if (mCurBillNumber == aNote.getNoteNumber()) {
			int num = PER_BILL_NOTE_COUNT - (position % PER_BILL_NOTE_COUNT);
			holder.cupIcon.setText("" + num);
			// Clearing the background resets a recycled view that may still carry a medal
			// drawable.
			holder.cupIcon.setBackgroundColor(Color.TRANSPARENT);
			if(position % PER_BILL_NOTE_COUNT == (PER_BILL_NOTE_COUNT - 3)){
				holder.cupIcon.setText("");
				holder.cupIcon.setVisibility(View.VISIBLE);
				holder.cupIcon.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bronze_medal_little));
			} else if (position % PER_BILL_NOTE_COUNT == (PER_BILL_NOTE_COUNT - 2)){
				holder.cupIcon.setText("");
				holder.cupIcon.setVisibility(View.VISIBLE);
				holder.cupIcon.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.silver_medal_little));
			} else if (position % PER_BILL_NOTE_COUNT == (PER_BILL_NOTE_COUNT - 1)){
				holder.cupIcon.setText("");
				holder.cupIcon.setVisibility(View.VISIBLE);
				holder.cupIcon.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.gold_medal_little));
			}
			
		} else {
			// Other periods rank forwards as position%count + 1, so positions 0, 1 and 2 get gold,
			// silver and bronze, and position 3 shows 4.
			int num = position % PER_BILL_NOTE_COUNT;
			holder.cupIcon.setText("" + (num + 1));
			holder.cupIcon.setBackgroundColor(Color.TRANSPARENT);
			if(position % PER_BILL_NOTE_COUNT == 2){
				holder.cupIcon.setText("");
				holder.cupIcon.setVisibility(View.VISIBLE);
				holder.cupIcon.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bronze_medal_little));
			} else if (position % PER_BILL_NOTE_COUNT == 1){
				holder.cupIcon.setText("");
				holder.cupIcon.setVisibility(View.VISIBLE);
				holder.cupIcon.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.silver_medal_little));
			} else if (position % PER_BILL_NOTE_COUNT == 0){
				holder.cupIcon.setText("");
				holder.cupIcon.setVisibility(View.VISIBLE);
				holder.cupIcon.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.gold_medal_little));
			}
		}
	
		// Tags carry the row position after a colon. They are set before the image loads so that
		// the callbacks capture this row's tag, and MyOnClickListener parses the position back out
		// of them.
		holder.supportFlower.setTag("nickName:" + position);
		holder.avatarImage.setTag("avatar:" + position);
		holder.noteImage.setTag("thumbnail:" + position);
		
		holder.supportFlower.setText("" + aNote.getVotes());
		holder.opusName.setText(aNote.getNoteTitle());
		holder.authorName.setText(aNote.getNoteAuthor());
		
		// A usable bitmap returned directly is shown at once; a null or recycled result shows the
		// default avatar until AvatarImageCallBack supplies one.
		if (!TextUtils.isEmpty(aNote.getNoteAuthorPhoto())) {
			holder.avatarImage.setVisibility(View.VISIBLE);
			Bitmap mBitmap = AsyncImageLoader.getInstance().loadDrawable(aNote.getNoteAuthorPhoto(), 
					new AvatarImageCallBack(holder.avatarImage));
			if (mBitmap == null || mBitmap.isRecycled()) {
				holder.avatarImage.setImageResource(R.drawable.nml_avatar_small);
			} else {
				holder.avatarImage.setImageBitmap(mBitmap);
			}
		} else {
			holder.avatarImage.setImageResource(R.drawable.nml_avatar_small);
		}

		// Falls back to the nail path when there is no mid-size URL.
		String imgUrl = aNote.getMidurl();
		if(TextUtils.isEmpty(imgUrl)){
			imgUrl = aNote.getNailPath();
		}
		
		Bitmap b = AsyncImageLoader.getInstance().loadDrawable(imgUrl, 
				new BillImageCallBack(holder.noteImage));
		if (b == null || b.isRecycled()) {
			holder.noteImage.setImageResource(R.drawable.default_load_icon);
		} else {
			b.getWidth();
			b.getHeight();
			// Landscape bitmaps are scaled to 90% of the screen width and others to 55% of the
			// screen height, keeping the aspect ratio: an 800x600 bitmap on a 1080-wide screen
			// becomes 972x729.
			if (b.getWidth() > b.getHeight()) {
				width = (int) (0.9 * HuabaApplication.getmScreenWidth());
				float ratio = width * 1.0f / b.getWidth();
				height = (int) (b.getHeight() * ratio);
			} else {
				height = (int) (0.55 * HuabaApplication.getmScreenHeight());
				float ratio = height * 1.0f / b.getHeight();
				width = (int) (b.getWidth() * ratio);
			}
			ViewGroup.LayoutParams ps = holder.noteImage.getLayoutParams();
			ps.width = width;
			ps.height = height;
			holder.noteImage.setLayoutParams(ps);
			holder.noteImage.setImageBitmap(b);
		}
		
		// One listener per bind holds this row's animation views and serves all three clickable
		// views.
		MyOnClickListener mListener = new MyOnClickListener(holder.animView, holder.animText);
		holder.supportFlower.setOnClickListener(mListener);
		holder.avatarImage.setOnClickListener(mListener);
		holder.noteImage.setOnClickListener(mListener);
		
		return convertView;
	}

	/**
	 * Turns a click on a row's vote count, avatar or image into an onNoteItemClick call carrying
	 * the row's Note and an index for which view was hit.
	 */
	class MyOnClickListener implements View.OnClickListener {
		private View animView;
		private TextView animText;

		public MyOnClickListener(View animView, TextView tv) {
			this.animView = animView;
			this.animText = tv;
		}

		@Override
		public void onClick(View v) {
			// Expects the "name:position" tag set in getView and takes the part after the colon as
			// the list position.
			int position = Integer.parseInt(((String) v.getTag()).split(":")[1]);
			// Index stays 1 unless the id matches a later check: 2 for the avatar and 3 for the
			// vote-count text view.
			int index = 1;
			if (R.id.opus_thumbnail_image == v.getId()) {
				index = 1;
			} else if(R.id.bill_avatar_icon == v.getId()) {
				index = 2;
			} else if(R.id.bill_opus_nick_name == v.getId()) {
				index = 3;
			}
			
			if (onBillListItemClickListner != null) {
				onBillListItemClickListner.onNoteItemClick(
						v, animView, animText, (T) getItem(position), index);
			}
		}
		
	}

	/**
	 * Applies a loaded avatar only if the ImageView still carries the tag it had when the load
	 * started; a changed tag means the row was rebound to another position, so the bitmap is
	 * dropped.
	 */
	private class AvatarImageCallBack implements AsyncImageLoader.ImageCallBack {
		private ImageView img = null;

		private Object tag = null;

		public AvatarImageCallBack(ImageView imageView) {
			img = imageView;
			tag = imageView.getTag();
		}

		@Override
		public void imageLoad(Bitmap b) {
			if (tag != null && !tag.equals(img.getTag())) {
				return;
			}
			// A failed or recycled result falls back to the default avatar.
			if (b == null || b.isRecycled()) {
				img.setImageResource(R.drawable.nml_avatar_small);
			} else {
				img.setImageBitmap(b);
				Log.i("bilBoard", "img width->"+ b.getWidth() + " , height-> " + b.getHeight());
			}
		}
	}
	
	/**
	 * Makes the same stale-tag check as the avatar callback, then sizes the ImageView with the
	 * same landscape/portrait rule as getView before showing the bitmap; null or recycled results
	 * leave the placeholder.
	 */
	private class BillImageCallBack implements AsyncImageLoader.ImageCallBack {
		private ImageView img = null;
		private Object tag = null;
		public BillImageCallBack(ImageView imageView) {
			img = imageView;
			tag = imageView.getTag();
		}
		@Override
		public void imageLoad(Bitmap b) {
			if (tag != null && !tag.equals(img.getTag())) {
				return;
			}
			if (b != null && !b.isRecycled()) {
				int width = b.getWidth();
				int height = b.getHeight();
				if (b.getWidth() > b.getHeight()) {
					width = (int) (0.9 * HuabaApplication.getmScreenWidth());
					float ratio = width * 1.0f / b.getWidth();

					height = (int) (b.getHeight() * ratio);
				} else {
					height = (int) (0.55 * HuabaApplication.getmScreenHeight());
					float ratio = height * 1.0f / b.getHeight();
					width = (int) (b.getWidth() * ratio);
				}
				ViewGroup.LayoutParams ps = img.getLayoutParams();
				ps.width = width;
				ps.height = height;
				img.setLayoutParams(ps);
				img.setImageBitmap(b);
				Log.i("bilBoard", "img width->"+ b.getWidth() + " , height-> " + b.getHeight());
			}
		}
	}
	
	private class ViewHolder {
		ImageView noteImage;
		ImageView avatarImage;
		TextView cupIcon;
		TextView opusName;
		TextView authorName;
		TextView supportFlower;
		TextView numberText;
		RelativeLayout contentContainer;
		View animView;
		TextView animText;
	}
	
	/**
	 * index is 1, 2 or 3, as chosen in MyOnClickListener.
	 */
	public interface OnBillListItemClickListner<T> {
		
		void onNoteItemClick(View view, View animView, TextView animText, T data, int index);
	}
	
	/**
	 * Receives the heading text, "第N期" or "总排行", of the period whose rows are being bound.
	 */
	public interface OnChangeWeekCallBack {
		
		void onChangeWeek(String week);
	}
	
	public void setOnBillListItemClickListener(OnBillListItemClickListner<T> listItemClickListner) {
		this.onBillListItemClickListner = listItemClickListner;
	}

	/**
	 * Always records the latest number, but sets mCurBillNumber only while it is still below -1,
	 * the unset sentinel.
	 */
	public void setBillNoteNumber(int number) {
		this.mBillNumber = number;
		if (mCurBillNumber < -1) {
			mCurBillNumber = mBillNumber;
		}
	}
	
	public int getCurBillNumber() {
		return mCurBillNumber;
	}
	//刷新获取前一周数据值
	public int getOnRefreshDataNumber() {
		int ret = -100;
		if (mCurBillNumber > 0 && mCurBillNumber == mBillNumber) {
			ret = -1;
		} else if (mBillNumber == -1){
			ret = -100;
		} else {
			ret = mCurBillNumber - (mBillNumber + 1);
		}
		return ret;
	}
	//加载更多时获取数据的期数
	public int getOnLoadMoreDataNumber() {
		int ret = -100;
		if (mCurBillNumber < -1) {
			ret = -1;
		} else if (mBillNumber == 1) {
			ret = -1;
		} else if (mBillNumber == -1) {
			ret = 0;
		} else {
			ret = mCurBillNumber - (mBillNumber - 1);
		}
		return ret;
	}
	
	public void setIsNeedAppendDataSource(Boolean flag) {
		isNeedAppendDataSource = flag;
	}
	
	public Boolean isNeedAppendDataSource() {
		return isNeedAppendDataSource;
	}
	//是否需要获取数据进行排序
	public Boolean isNeedSort(int curNum) {
		Boolean ret = true;
		if(mCurBillNumber >= -1 && curNum != mCurBillNumber) {
			ret = false;
		} 
		return ret;
	}
	
	public void setOnChangeWeekCallback(OnChangeWeekCallBack callBack) {
		mOnChangeWeekCallBack = callBack;
	}
	
}
