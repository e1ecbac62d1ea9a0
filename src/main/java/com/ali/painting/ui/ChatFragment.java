/*
 * Runs a chat header bar with a title, a subtitle and a message button, and a popup grid of chat
 * contacts read from the shared ChatList list. Clicking the button, the title or the bar toggles
 * that popup. A broadcast with action "chang.chat.action" posts handler message 0, which resizes
 * and refreshes the grid and then posts message 1. Message 1 starts the button's frame animation
 * when the hosting activity is on top, and in FriendList it also opens the popup after 500 ms.
 * PGUtil.isMsgClicked is static state shared with onResume, and the title setters need the views
 * that onCreateView creates.
 */
package com.ali.painting.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ali.painting.HuabaApplication;
import com.ali.painting.R;
import com.ali.painting.mode.ChatList;
import com.ali.painting.mode.CommonDialog;
import com.ali.painting.mode.ContactlistAdapter;
import com.ali.painting.mode.myFriend;
import com.ali.painting.utils.PGUtil;

import java.util.List;

public class ChatFragment extends Fragment implements OnClickListener{
	public static final String TITLE_KEY="title";
	private static final String tag = "ChatMessageFragment";
	private ActivityManager am;
	/**
	 * True once displayAnimation has started the button animation; it stops message 1 from
	 * restarting it, and stopAnimation clears it.
	 */
	private boolean isAnim = false;
	
	/**
	 * Frame animation taken from the button background; stays null until displayAnimation first
	 * runs.
	 */
	AnimationDrawable anim;
	

	private TextView title;
	private Button msm;
	private RelativeLayout layout;
	private TextView titleLow;

	private PopupWindow mTalkPop;
	private ContactlistAdapter contactAdapter;

	private myFriend mf;
	private Intent chatIntent;

	private CommonDialog mdeletechatDialog;

	
	private ItemClickListener itemClickListener = new ItemClickListener();

	private ItemLongClickListener itemLongClickListener = new ItemLongClickListener();

	GridView contactView;

	
	/*----------------------------------Callback Function-----------------------------------*/
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.i(tag, "---------onActivityCreated----------");
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.i(tag, "---------onAttach----------activity:"+activity.getClass().getSimpleName());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(tag, "---------onCreate----------");
		
	}

	/**
	 * A String is shown as text; any other object goes through toString and is parsed as a string
	 * resource id, so Integer 0 hides the title and a non-numeric object throws
	 * NumberFormatException.
	 */
	public void setTitle(Object obj){
		if(obj instanceof String){
			setTitle(obj.toString(),null);
		}else{
			setTitle(Integer.parseInt(obj.toString()),null);
		}
	}
	
	public void setTitle(Object obj,OnClickListener listener){
		if(obj instanceof String){
			setTitle(obj.toString(),listener);
		}else{
			setTitle(Integer.parseInt(obj.toString()),listener);
		}
	}
	
	/**
	 * Id 0 hides the title but keeps its space (INVISIBLE), -1 removes it from layout (GONE), and
	 * both detach click listeners from the title and the bar; any other id is a string resource
	 * shown with the given listener.
	 */
	public void setTitle(int id,OnClickListener listener) {
		if(id == 0){
		title.setVisibility(View.INVISIBLE);
		title.setOnClickListener(null);
		layout.setOnClickListener(null);
		}else if(id == -1){
			title.setVisibility(View.GONE);
			title.setOnClickListener(null);
			layout.setOnClickListener(null);
		}else{
		title.setVisibility(View.VISIBLE);
		title.setText(id);
		title.setOnClickListener(listener);
		layout.setOnClickListener(listener);
		}
	}

	/**
	 * A string that PGUtil.isStringNull rejects hides the title as INVISIBLE and detaches the
	 * listeners.
	 */
	public void setTitle(String str,OnClickListener listener) {
		if (!PGUtil.isStringNull(str)) {
			title.setVisibility(View.VISIBLE);
			title.setText(str);
			title.setOnClickListener(listener);
			layout.setOnClickListener(listener);
		} else {
			title.setVisibility(View.INVISIBLE);
			title.setOnClickListener(null);
			layout.setOnClickListener(null);
		}
	}
	
	/**
	 * After the subtitle is set, the shared contact list is scanned; if any contact has its
	 * new-message flag set, message 0 is posted so the grid refreshes and the animation check
	 * runs. A null list skips the scan.
	 */
	public void setTitleLow(Object obj){
		if(obj instanceof String){
			setTitleLow(obj.toString());
		}else{
			setTitleLow(Integer.parseInt(obj.toString()));
		}
		if(ChatList.getInstance().getListMap() != null){
			boolean isNewMsg=false;
			for(myFriend mf:ChatList.getInstance().getListMap()){
				if(mf.isNewMsg()){
					isNewMsg=true;
					break;
				}
			}
			if(isNewMsg){
				mHandler.sendEmptyMessage(0);
			}
		}
	}
	
	/**
	 * Id 0 hides the subtitle and shows the button, with this fragment listening on title, button
	 * and bar so their clicks toggle the popup; -1 hides both and clears the listeners; any other
	 * id shows the subtitle text and turns the popup triggers off.
	 */
	public void setTitleLow(int id) {
		if(id == 0){
		titleLow.setVisibility(View.GONE);
		title.setOnClickListener(this);
		msm.setVisibility(View.VISIBLE);
		msm.setOnClickListener(this);
		layout.setOnClickListener(this);
		}else if(id == -1){
			titleLow.setVisibility(View.GONE);
			title.setOnClickListener(null);
			msm.setVisibility(View.GONE);
			msm.setOnClickListener(null);
			layout.setOnClickListener(null);
		}else{
		titleLow.setVisibility(View.VISIBLE);
		titleLow.setText(id);
		title.setOnClickListener(null);
		msm.setVisibility(View.GONE);
		msm.setOnClickListener(null);
		layout.setOnClickListener(null);
		}
	}

	/**
	 * A string that isStringNull accepts shows the subtitle and turns the popup off; otherwise the
	 * subtitle is hidden, and unless str equals "-1" the button and popup triggers are turned on.
	 */
	public void setTitleLow(String str) {
		if (!PGUtil.isStringNull(str)) {
			titleLow.setVisibility(View.VISIBLE);
			titleLow.setText(str);
			title.setOnClickListener(null);
			msm.setVisibility(View.GONE);
			msm.setOnClickListener(null);
			layout.setOnClickListener(null);
		} else {
			if("-1".equals(str)){
				titleLow.setVisibility(View.GONE);
				title.setOnClickListener(null);
				msm.setVisibility(View.GONE);
				msm.setOnClickListener(null);
				layout.setOnClickListener(null);
			}else{
			titleLow.setVisibility(View.GONE);
			title.setOnClickListener(this);
			msm.setVisibility(View.VISIBLE);
			msm.setOnClickListener(this);
			layout.setOnClickListener(this);
			}
		}
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		Log.i(tag, "---------onCreateView----------");
		// Used by handler message 1 to read the top activity of the front task.
		am = (ActivityManager)getActivity().getSystemService(Context.ACTIVITY_SERVICE);
		IntentFilter myIntentFilter = new IntentFilter("chang.chat.action");  		              
		// Paired with unregisterReceiver in onDestroy.
		getActivity().registerReceiver(myReceiver, myIntentFilter);
		
        // With attachToRoot false the returned view is the inflated layout, which the fragment
        // manager adds to the container.
        View v = inflater.inflate(R.layout.chat_fragment, container, false);
        layout=(RelativeLayout)v.findViewById(R.id.msm1);
		layout.setOnClickListener(this);
		title = (TextView) v.findViewById(R.id.top_title);
		PGUtil.setTypeFace(getActivity(), "fzcyjt", title);
		titleLow = (TextView)v.findViewById(R.id.top_title_low);
		msm = (Button) v.findViewById(R.id.msm);
		
		// The popup needs the activity for its inflater and adapter, so it is built here, once the
		// activity is attached.
		initMsgPopWindow();
		
		return v;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(myReceiver);
		Log.i(tag, "---------onDestroy----------");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.i(tag, "---------onDestroyView----------");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		Log.i(tag, "---------onDetach----------");
	}

	@Override
	public void onPause() {
		super.onPause();
		// Clearing isAnim here lets the next onResume check start the animation again.
		stopAnimation();
		Log.i(tag, "---------onPause----------");
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only while the popup has not been opened since the last new-message broadcast, message 1
		// runs a second later to animate the button if this activity is in front.
		if(!PGUtil.isMsgClicked){
			mHandler.sendEmptyMessageDelayed(1, 1000);
		}
		Log.i(tag, "---------onResume----------");
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.i(tag, "---------onStart----------");
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.i(tag, "---------onStop----------");
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Log.i(tag, "---------onViewCreated----------view:"+view);
	}
	
	
	@Override
	public void onClick(View v) {
		// All three ids share one action, toggling the popup under the bar; any exception is
		// printed and ignored.
		int id=v.getId();
		switch (id) {
		case R.id.msm:
		case R.id.msm1:
		case R.id.top_title:
			try {
				showMsgPopWindow(layout);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		default:
			break;
		}
		
	}
/*----------------------------------Service Function-----------------------------------*/

	void setGrid(int j){
		// Without an activity, window manager or display, the grid keeps its current size.
		if(getActivity()==null || getActivity().getWindowManager()==null || getActivity().getWindowManager().getDefaultDisplay()==null){
			return;
		}
		DisplayMetrics dm=new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		float desity=dm.density;
		// Width is j columns of 70 dp in pixels, raised to the screen width when smaller, with 60
		// dp columns. Example: density 2 and j=3 give 420 px, which on a 1080 px screen becomes
		// 1080.
		int allWidth=(int)(j*70*desity);
		int width=HuabaApplication.getmScreenWidth();
		Log.e(tag, "allWidth=="+allWidth);
		Log.e(tag, "width=="+width);
		if(allWidth<width){
			allWidth=width;
		}
		int itemWidth = (int)(60*desity);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(allWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		contactView.setLayoutParams(params);
		contactView.setColumnWidth(itemWidth);
		contactView.setNumColumns(j);
	}
	private void initMsgPopWindow() {
		// Inflated with no parent because the popup window hosts this layout.
		LinearLayout mLayout = (LinearLayout)getActivity().getLayoutInflater().inflate(R.layout.contact_pop, null);

		mTalkPop = new PopupWindow(mLayout,
				HuabaApplication.getmScreenWidth(),
				LinearLayout.LayoutParams.WRAP_CONTENT, true);
		// An empty background together with outside-touchable lets a touch outside the popup
		// dismiss it.
		mTalkPop.setBackgroundDrawable(new BitmapDrawable());
		mTalkPop.setOutsideTouchable(true);
		contactAdapter = new ContactlistAdapter(getActivity());
		contactView = (GridView) mLayout.findViewById(R.id.talkpersonlist);
		Log.d(tag, "contactAdapter=="+contactAdapter);

		// The first sizing uses the list size for the width but then forces five columns; later
		// setGrid calls set the column count to the list size.
		setGrid(ChatList.getInstance().getListMap().size());
		contactView.setNumColumns(5);
		contactView.setAdapter(contactAdapter);
		contactView.setOnItemClickListener(itemClickListener);
		contactView.setOnItemLongClickListener(itemLongClickListener);
		mTalkPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});
	}
	
	private void showMsgPopWindow(View view) throws Exception {
		// Set before showing, so onResume stops scheduling the animation until message 0 resets
		// the flag.
		PGUtil.isMsgClicked=true;
		if(contactAdapter!=null){
			setGrid(ChatList.getInstance().getListMap().size());
			contactAdapter.notifyDataSetChanged();
		}
		// Toggle: a hidden popup drops down under the anchor and stops the button animation; a
		// showing one is dismissed.
		if (!mTalkPop.isShowing()) {
			mTalkPop.setFocusable(true);
			mTalkPop.showAsDropDown(view, 0, 0);
			stopAnimation();
		} else {
			mTalkPop.setFocusable(false);
			mTalkPop.dismiss();
		}
	}
	/**
	 * Does nothing when the popup was never built or is already hidden.
	 */
	private void dimmissMsgPopWindow() {
		if (mTalkPop != null && mTalkPop.isShowing()) {
			mTalkPop.setFocusable(false);
			mTalkPop.dismiss();
		}
	}
/*----------------------------------Some click listener-----------------------------------*/
	private class ItemClickListener implements OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			switch (parent.getId()) {
			case R.id.talkpersonlist:
				mf = (myFriend) parent.getItemAtPosition(position);
				// The flag is cleared before the grid refresh below, so the tapped contact no
				// longer counts as having a new message.
				mf.setNewMsg(false);
				Log.d("chatsms", "mf.isSystemMes()====="+mf.isSystemMes());
				// System messages open MessageList, and the break leaves the switch without
				// starting DrawPad.
				if(mf.isSystemMes()){
					dimmissMsgPopWindow();
					setGrid(ChatList.getInstance().getListMap().size());
					contactAdapter.notifyDataSetChanged();
					Intent intent=new Intent(getActivity(),MessageList.class);
					startActivity(intent);
					break;
				}
				chatIntent = new Intent(getActivity(), DrawPad.class);
				// Single top plus reorder-to-front brings a running DrawPad forward instead of
				// stacking a new one.
				chatIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				try {
					// If the URI cannot be set, the error is logged and DrawPad still starts
					// without data.
					chatIntent.setData(mf.getUri());
				} catch (Exception e) {
					Log.e(tag, e.getMessage());
				}
				dimmissMsgPopWindow();
				setGrid(ChatList.getInstance().getListMap().size());
				contactAdapter.notifyDataSetChanged();
				PGUtil.isMsgClicked=true;
				// A hosting DrawPad is told the contact's jid directly before the intent reaches
				// it.
				if(getActivity() instanceof DrawPad){
					((DrawPad)getActivity()).changeTextChatRecord(mf.getJid());
				}
				startActivity(chatIntent);
				break;
			default:
				break;
			}
		}
	}

	private class ItemLongClickListener implements OnItemLongClickListener {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				final int position, long id) {
			// A new dialog is built for each long press and kept in a field so both button
			// listeners can dismiss it; position is captured so confirm removes the pressed item.
			mdeletechatDialog = new CommonDialog(getActivity());
			View contentView = LayoutInflater.from(getActivity())
					.inflate(R.layout.two_button_dialog, null);

			View conView = contentView.findViewById(R.id.confirm_button);
			View cancelView = contentView.findViewById(R.id.cancel_button);
			conView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					contactAdapter.remove(position);
					mdeletechatDialog.dismiss();
				}
			});
			cancelView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mdeletechatDialog.dismiss();
				}
			});
			mdeletechatDialog.setContentView(contentView);
			mdeletechatDialog.setCancelable(true);
			mdeletechatDialog.show();
			// Returning true consumes the long press, so no item click follows.
			return true;
		}

	}

	/**
	 * Message 0 refreshes the grid, chains message 1 and resets isMsgClicked so the next onResume
	 * schedules the animation check again.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				setGrid(ChatList.getInstance().getListMap().size());
				contactAdapter.notifyDataSetChanged();
				mHandler.sendEmptyMessage(1);
				PGUtil.isMsgClicked=false;
				break;
			case 1:
				// getRunningTasks(1) asks only for the front task, whose top activity class name
				// is compared with the hosting activity's.
				List<RunningTaskInfo> taskList = am.getRunningTasks(1);
				RunningTaskInfo rti = taskList.get(0);
				ComponentName cn = rti.topActivity;
				boolean isCurActivity=false;
				if(cn!=null && getActivity()!=null && getActivity().getClass()!=null&& !PGUtil.isStringNull(cn.getClassName())){
					isCurActivity=cn.getClassName().equals(getActivity().getClass().getName());
				}
				// Animates only when this activity is in front and no animation has been started;
				// in FriendList the popup also opens half a second later.
				if (isCurActivity&&!isAnim) {
					displayAnimation();
					if(getActivity().getClass().getName().equals(FriendList.class.getName())){
						this.postDelayed(new Runnable() {
							public void run() {
								try {
									showMsgPopWindow(layout);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}, 500);
					}
				
				}
				break;
			}
		};
	};
	BroadcastReceiver myReceiver = new BroadcastReceiver() {  
        @Override  
        public void onReceive(Context context, Intent intent) {  
            String action = intent.getAction();  
            // Any matching broadcast refreshes the grid through message 0 on the handler's thread.
            if ("chang.chat.action".equals(action)) {  
            	mHandler.sendEmptyMessage(0);
            }  
        }  
    };
	private void displayAnimation() {
		try {
			// Only a button that is shown on screen is animated, and only then is isAnim set; a
			// running animation is stopped first so it restarts from its first frame.
			if(msm.isShown()){
			isAnim = true;
			msm.setBackgroundResource(R.anim.anim_list);
			anim = (AnimationDrawable) msm.getBackground();
			if(anim.isRunning()){
				anim.stop();
			}
			anim.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void stopAnimation() {
		// Clears the flag even when no animation ran, so message 1 may start one later.
		isAnim = false;
		stopAnimation1();

	}

	private void stopAnimation1() {
		// A running animation is stopped, and the static chat_point background is then restored
		// whether or not one ran.
		if (anim != null && anim.isRunning()) {
			anim.stop();
			msm.clearAnimation();
			msm.destroyDrawingCache();
		}
		msm.setBackgroundResource(R.drawable.chat_point);
	}
	
}
