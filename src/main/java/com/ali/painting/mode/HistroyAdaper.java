/*
 * Lists one conversation's history from HistoryTextRecod and inflates a "mine" or "friend" row
 * layout depending on whether the name field is "我". The constructor loads the list and
 * notifyChanged reloads it. Both keep the history at 1500 entries or fewer by dropping the oldest
 * 500 in memory and on disk. notifyChanged also decides which rows show their timestamp.
 * showAction opens a dialog to delete one message, clear the whole file after confirmation, or
 * copy a message's text. The deletions only change the file, and the list reflects them once
 * notifyChanged runs.
 */
package com.ali.painting.mode;

import android.content.Context;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ali.painting.R;
import com.ali.painting.utils.PGUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class HistroyAdaper extends BaseAdapter {

	private static final String TAG = "HistroyAdaper";
	/**
	 * mList, mContext and mJid are static, so a newly created adapter replaces the data that all
	 * instances read.
	 */
	private static ArrayList<HashMap<String, String>> mList = null;
	private static Context mContext;
	ListDialog mGuideDialog;
	private static String mJid;
	private CommonDialog mConfirmClearDialog;
	/**
	 * One show-time flag per row, sized to the 1500-row cap. Only notifyChanged sets the flags, so
	 * after construction every time is hidden until notifyChanged runs.
	 */
	boolean[] ifshow = new boolean[1500];
	private long mDate;
	public HistroyAdaper(Context context,String jid) {
		mContext = context;
		Log.d(TAG, "HistroyAdaper jid=="+jid);
		mJid = jid;
		mList = HistoryTextRecod.getInstance(context)
				.ReadFilefromSD(jid);
			// ReadFilefromSD returns null when the file is missing, so a new conversation starts
			// as an empty list.
			if(mList == null){
				mList = new ArrayList<HashMap<String,String>>();
			}
		// For example, 1600 entries become 1100 in memory, and removeFiveFromSd drops the same
		// first 500 lines from the file.
		if(mList != null && mList.size() > 1500){
			// drop the oldest 500 entries, matching removeFiveFromSd
			for (int i = 0; i < 500; i++) {
				mList.remove(0);
			}
			HistoryTextRecod.getInstance(context).removeFiveFromSd(jid);
			
		}
}

	@Override
	public int getCount() {
		int num = 0;
		// The count is capped at 1500 so that getView never indexes past ifshow.
		if(mList == null || mList.size() <= 1500){
			num = mList == null ? 0 : mList.size();
		}else if (mList.size() > 1500){
			num = 1500;
		}
		return num;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the entry map.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is not reused. Each call inflates a fresh row because the two layouts differ
		// by sender.
		String name = mList.get(position).get("name");
		View view;
		if ("我".equals(name)) {
			view = View.inflate(mContext, R.layout.histroy_talk_mineitem, null);
		} else {
			view = View.inflate(mContext, R.layout.histroy_talk_frienditem, null);
		}
		TextView contentText = (TextView) view.findViewById(R.id.contentText);
		// Stays "00:00" when the time is 0 or cannot be parsed.
		String datetime="00:00";
		long datach=0;
		try{
			datach = Long.parseLong(mList.get(position).get("time"));
		}catch(Exception e){
			e.printStackTrace();
		}
		if(datach!=0){
			datetime= PGUtil.parseTime(datach);	
		} 
		TextView timeText = (TextView) view.findViewById(R.id.timeText);
		if(ifshow[position]){
			timeText.setVisibility(View.VISIBLE);
		}else{
			timeText.setVisibility(View.GONE);
		}
		timeText.setText(datetime);
		String content = mList.get(position).get("text");
		contentText.setText(content);
		return view;
	}

	public void notifyChanged() {
		try{
			Log.i(TAG, "notifyChanged before mList.size()==="+(mList == null ? 0 : mList.size()));
			mList = HistoryTextRecod.getInstance(mContext)
					.ReadFilefromSD(mJid);
			Log.i(TAG, "notifyChanged after mList.size()==="+(mList == null ? 0 : mList.size()));
			if (mList == null){
				super.notifyDataSetChanged();
				return;
			}
			if(mList.size() > 1500){
				// drop the oldest 500 entries, matching removeFiveFromSd
				for (int i = 0; i < 500; i++) {
					mList.remove(0);
				}
				HistoryTextRecod.getInstance(mContext).removeFiveFromSd(mJid);
			}
			// The first row always shows its time and sets mDate. A later row shows its time only
			// when its timestamp is greater than mDate, and then mDate moves forward from that
			// timestamp. All other rows hide their time.
			for(int i =0 ; i< mList.size();i++){
				long datach = 0;
				try{
					datach = Long.parseLong(mList.get(i).get("time").trim());
				}catch(Exception e){
					e.printStackTrace();
				}
				if(i == 0){
					ifshow[0] = true;
					mDate = PGUtil.getLargeSecond(datach);
					continue;
				}
				// Indices of 1500 and above are skipped so the loop stays inside ifshow.
				if(i>=1500){
					continue;
				}
				if(i<1500){
					if(datach > mDate){
						mDate = PGUtil.getLargeSecond(datach);
						ifshow[i] = true;
					}else{
						ifshow[i] = false;
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		super.notifyDataSetChanged();
	}

	/**
	 * Row order in the dialog is delete, clear, copy, which matches cases 0, 1 and 2 in
	 * MyItemClickListener.
	 */
	public void showAction(int  position) {
		mGuideDialog = new ListDialog(mContext);
		int[][] list = new int[][]{
				{R.drawable.delete_mes ,R.drawable.clear_mes,R.drawable.copy_reply_content},
				{R.string.delete_mes, R.string.clear_mes,R.string.copy_reply_content}};
		mGuideDialog.setOperate(list, new MyItemClickListener(position));
	}
	/**
	 * Keeps the long-pressed row's position, because arg2 in onItemClick is the chosen action.
	 */
	class MyItemClickListener implements AdapterView.OnItemClickListener{
		private int position;
		@SuppressWarnings("deprecation")
		public void onItemClick(AdapterView<?> parent, View view, int arg2, long id) {
		
		switch(arg2){
		case 0:
			// Removes the file line at this position. mList is not reloaded here.
			HistoryTextRecod.getInstance(mContext).removeOneMessFromSd(mJid, position);
			break;
		case 1:
			
			showConfirmDialog();
			break;
		case 2:
			//复制内容
			
				   ClipboardManager cmb = (ClipboardManager)mContext.getSystemService(Context.CLIPBOARD_SERVICE);
				   cmb.setText(mList.get(position).get("text"));
				   mGuideDialog.dismiss();
			break;
		
		}
		// Runs after every choice. The confirmation dialog for case 1 is separate, so it stays
		// open.
		dismissDialog();
		
		}
		public MyItemClickListener(int pos) {
			position = pos;
		}
	}
	public void dismissDialog(){
		if(mGuideDialog != null && mGuideDialog.isShowing()){
			mGuideDialog.dismiss();
		}
	}
	/**
	 * Builds a two-button dialog. Confirm deletes the whole conversation file and cancel only
	 * closes the dialog.
	 */
	private void showConfirmDialog(){
		mConfirmClearDialog = new CommonDialog(mContext);
		View contentView = LayoutInflater.from(mContext).inflate(R.layout.two_button_dialog, null);
		View confirm = contentView.findViewById(R.id.confirm_button);
		View cancel = contentView.findViewById(R.id.cancel_button);
		TextView tv = (TextView) contentView.findViewById(R.id.delete);
		tv.setText(R.string.sure_delete_histroy);
		confirm.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				HistoryTextRecod.getInstance(mContext).removeAllMessFileBySD(mJid);
				mConfirmClearDialog.dismiss();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				mConfirmClearDialog.dismiss();
			}
		});
		mConfirmClearDialog.setContentView(contentView);
		mConfirmClearDialog.setCanceledOnTouchOutside(true);
		mConfirmClearDialog.setCancelable(true);
		mConfirmClearDialog.show();
	
	}
}
