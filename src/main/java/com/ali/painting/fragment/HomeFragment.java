package com.ali.painting.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ali.painting.R;
import com.ali.painting.mode.ChatList;
import com.ali.painting.mode.myFriend;
import com.ali.painting.utils.PGUtil;

@SuppressLint("ValidFragment")
public class HomeFragment extends Fragment implements View.OnClickListener{

	private static final String TAG = "HomeFragment";

	private View rootView = null;

	private Context mContext = null;

	private MenuFragment mMenuFragment = null;

	private TextView message_num;
	private TextView chat_message_num;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter filter = new IntentFilter("chang.have.forum.reply");
		filter.addAction("chang.have.comment.message");
		filter.addAction("chang.system.action");
		filter.addAction("chang.chat.action");
		getActivity().registerReceiver(myReceiver, filter);
	}
	@Override
	public void onResume() {
		super.onResume();
		setMessageNum();
		setChatMsgNum();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With attachToRoot true, inflate returns the container, so the view lookups below search
		// the container.
		rootView = inflater.inflate(R.layout.new_huaba_login, container, true);
		message_num = (TextView)rootView.findViewById(R.id.message_num);
		chat_message_num = (TextView)rootView.findViewById(R.id.chat_message_num);
		return rootView;
	}

	public void setMenuFragment(MenuFragment menuFragment){
		mMenuFragment = menuFragment;
	}

	@Override
	public View getView() {
		return rootView;
	}

	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(myReceiver);
		Log.i(TAG, "---------onDestroy----------");
	}

    /**
     * Forum reply, comment and system actions refresh the combined message badge (what 0); chat
     * actions refresh the chat badge (what 1).
     */
    BroadcastReceiver myReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if("chang.have.forum.reply".equals(action)||
					"chang.have.comment.message".equals(action)||
					"chang.system.action".equals(action)){
				mHandler.sendEmptyMessage(0);
			}else if("chang.chat.action".equals(action)){
				mHandler.sendEmptyMessage(1);
			}
		}
    };
    
    /**
     * The badge shows the sum of the three unread counters and is hidden when the sum is zero or
     * less. For example, 2 + 0 + 3 shows "5".
     */
    private void setMessageNum(){
    	int num = PGUtil.systemNum + PGUtil.forumReplyNum +PGUtil.commentNum;
    	if(num>0){
    		message_num.setVisibility(View.VISIBLE);
    		message_num.setText(String.valueOf(num));
    	}else{
    		message_num.setVisibility(View.GONE);
    	}
    }
    
    /**
     * Counts the friends that have unread chat messages. A null list counts as zero, which hides
     * the badge.
     */
    private void setChatMsgNum(){
    	int count = 0;
    	if(ChatList.getInstance().getListMap()!=null){
    		
    		for(int i=0;i<ChatList.getInstance().getListMap().size();i++){
    			myFriend mf = ChatList.getInstance().getListMap().get(i);
    			if(mf.isNewMsg())
    				count++;
    		}
    	}
    	
    	if(count>0){
    		chat_message_num.setVisibility(View.VISIBLE);
    		chat_message_num.setText(String.valueOf(count));
    	}else{
    		chat_message_num.setVisibility(View.GONE);
    	}
    }
    
	/**
	 * Runs the badge updates on the handler's thread, since they change views.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				setMessageNum();
				break;
			case 1:
				setChatMsgNum();
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		}
	}

}
