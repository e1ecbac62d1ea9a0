/*
 * Shows one contact's chat history as a list in a drop-down popup. The constructor loads the
 * records for a jid into a static list, and the static adapter reads that list. Because the list
 * is static, a newer instance replaces the data that every adapter shows. Each record is a map
 * that needs the keys name, time and text.
 */
package com.ali.painting.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ali.painting.R;
import com.ali.painting.mode.HistoryTextRecod;
import com.ali.painting.utils.PGUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows the chat history with one contact in a drop-down list. The name and list are static, so the
 * newest instance's name and list serve every popup.
 */
public class HistroyTalkPop {
	private static final String TAG = "HistroyTalkPop";
	private PopupWindow mHistroyPop = null;
	private RelativeLayout mHistroyLayout = null;
	private Context mContext;
	private static String mNickName;
	private static ArrayList<HashMap<String, String>> mList = null;
	
	
	
	public HistroyTalkPop(Context context,String name,String jid){
		mContext = context;
		mNickName = name;
		Log.d(TAG, "mNickName=="+mNickName);
		Log.d(TAG, "jid=="+jid);
		// A null result becomes an empty list, so getCount never sees null.
		mList = HistoryTextRecod.getInstance(mContext).ReadFilefromSD(jid);
		if(mList ==null)
		{
			mList = new ArrayList<HashMap<String,String>>();
		}
		Log.d(TAG, "mList=="+mList.size());
		
	}
	public void showPop(View v){
		if (mHistroyLayout == null)
		{
			mHistroyLayout = (RelativeLayout) ((Activity)mContext).getLayoutInflater().inflate(R.layout.histroy_talk_pop,null);
		}
	
		if (mHistroyPop == null)
		{
			// The layout and popup are created once and reused; the size is fixed at 200 by 200
			// pixels.
			mHistroyPop = new PopupWindow(mHistroyLayout, 200, 200, true);
		}
		  // With a background set, outside touches can dismiss the popup.
		  mHistroyPop.setBackgroundDrawable(new BitmapDrawable());
		  mHistroyPop.setFocusable(false);
		mHistroyPop.setOutsideTouchable(true);
		if(!mHistroyPop.isShowing())
		{	
			mHistroyPop.showAsDropDown(v, 0, 25);
			// A new adapter is attached on every show, so the list reflects the current static
			// records.
			myAdapter adapter = new myAdapter();
			ListView listview = (ListView)mHistroyLayout.findViewById(R.id.talklist);
			listview.setAdapter(adapter);
		}
	}
	
	public void dismissPop(){
		if(mHistroyPop !=null&&mHistroyPop.isShowing())
		{
			mHistroyPop.dismiss();
		}
	}
	
	public static class myAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int pos) {
			
			return pos;
		}

		@Override
		public long getItemId(int pos) {
			
			return pos;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows whose name is the literal 我 use the mine layout, and all others use the friend
			// layout; a new row is inflated each time, as convertView is not reused.
			String nickName = mList.get(position).get("name");
			if ("我".equals(nickName))
			{
				convertView = View.inflate(parent.getContext(), R.layout.histroy_talk_mineitem, null);
			}else
			{
				convertView = View.inflate(parent.getContext(), R.layout.histroy_talk_frienditem, null);
			}
			TextView timeText = (TextView) convertView.findViewById(R.id.timeText);
			TextView contentText = (TextView) convertView.findViewById(R.id.contentText);
			String newTime = "00:00";
			// A missing or non-numeric time throws NumberFormatException; 0 keeps the 00:00 label.
			long time = Long.parseLong(mList.get(position).get("time"));
			if(time != 0)
			{
			 newTime= PGUtil.parseTime(time);		 
			}
 			timeText.setText(newTime);
			String content =mList.get(position).get("text");
			contentText.setText(content);
			
			return convertView;
		}
		
	}
	
	

}
