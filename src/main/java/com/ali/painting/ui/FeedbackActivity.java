/*
 * Shows a feedback screen where the user types a message and submits it through
 * HttpManager.feedBack, which is handed mHandler for the result. A link opens the forum on a fixed
 * board. A list of fixed questions opens or closes each answer when tapped. Each row's open state
 * lives in SpeechListAdapter's mExpanded array, and getView applies it to new and recycled
 * SpeechView rows. The activity adds itself to ExitApplication in onCreate and removes itself in
 * onDestroy.
 */
package com.ali.painting.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ali.painting.HuabaApplication;
import com.ali.painting.R;
import com.ali.painting.http.HttpManager;
import com.ali.painting.mode.BaseActivity;
import com.ali.painting.mode.ExitApplication;
import com.ali.painting.utils.PGUtil;
import com.umeng.analytics.MobclickAgent;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "FeedbackActivity";

	private EditText mFeedbackEdit;
	private View mConfirmBtn;
	private TextView mForumFeedText;
	private ListView mListView;

	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Only 55 and 200 have cases; a message with any other code is dropped without a
			// toast.
			switch (msg.what) {
			// 反馈提交成功
			case 55:
				// Clears the text only after the submit succeeds (arg1 1), so a failed submit
				// leaves the text in place to be sent again.
				if (msg.arg1 == 1) {
					mFeedbackEdit.setText("");
					PGUtil.showToast(FeedbackActivity.this, R.string.feedback_success);
					// This break sits inside the success branch; without it, a success would also
					// show the service-unavailable toast.
					break;
				}
				// a refused feedback is shown as below
			// 服务不可用
			case 200:
				PGUtil.showToast(FeedbackActivity.this, R.string.service_unavailable);
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_suggestion);
		PGUtil.updateTopBar(this, R.string.device_player, -1, -1, 0, this);
		// Must run after setContentView, because it looks up views of the feedback_suggestion
		// layout.
		initResourceFromRef();
		ExitApplication.getInstance().addActivity(this);
	}

	private void initResourceFromRef() {
		mFeedbackEdit = (EditText) findViewById(R.id.feedback_edit);

		mConfirmBtn = findViewById(R.id.feedback_confirm_button);
		mConfirmBtn.setOnClickListener(this);
		mConfirmBtn.requestFocus();
		
		//进入论坛
		mForumFeedText=(TextView) findViewById(R.id.toforum);
		// setFlags replaces all of the paint's flags with the underline flag alone, so any flag
		// set earlier on this paint, such as anti-aliasing, is cleared.
		mForumFeedText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		mForumFeedText.getPaint().setFakeBoldText(true);
		mForumFeedText.setOnClickListener(this);
		
		mListView = (ListView)findViewById(R.id.questionlist);
		mListView.setAdapter(new SpeechListAdapter(this));
		// A tap only flips that row's expanded flag; the adapter then redraws the rows.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				((SpeechListAdapter)mListView.getAdapter()).toggle(position);
			}
		});
		
		
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause in onPause, so Umeng analytics can track the time this
		// screen is in the foreground.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.top_left_btn:
			onBackPressed();
			break;
		case R.id.toforum:
			Intent i=new Intent(this,ForumActivity.class);
			i.putExtra("plateid",10002);
			i.putExtra("plateName","问题反馈");
			startActivity(i);
			break;
		case R.id.feedback_confirm_button:
			// Surrounding whitespace is trimmed before the check, so a message of only spaces
			// reaches checkInput as an empty string.
			String question = mFeedbackEdit.getText().toString().trim();
			// Input that checkInput rejects ends here with a toast, and no request is sent.
			if (!PGUtil.checkInput(question)) {
				PGUtil.showComfirmToast(this);
				return;
			}

			// An empty username is sent when no account_username has been stored in the settings.
			String username = HuabaApplication.mSettings.getString("account_username", "");
			// mHandler was created on the UI thread, so any message posted to it is handled there
			// by the switch above.
			HttpManager.getInstance().feedBack(mHandler, username, question);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the addActivity call made in onCreate.
		ExitApplication.getInstance().removeActivity(this);
	}
	
	
	/**
	 * Serves one row per entry of mTitles; mDialogue needs at least as many entries, because
	 * getView indexes both arrays with the same position.
	 */
	private class SpeechListAdapter extends BaseAdapter{

		private String[] mTitles = {"画吧如何跨终端登录？", "画画过程中程序异常终止怎么办？", "积分有什么用？如何获取？",  
				"exp和等级是什么关系？如何升级？", "如何查看自己的和收藏的作品？","为何作品加速播放过程会卡？",
				"画画时如何放大移动画布？"};
		private String[] mDialogue = {
				"       在系统帮助-账号管理中，画吧老用户可以切换其他帐号登录，画吧新用户升级为注册用户，即可使用邮箱/密码在其他android或ios设备登录画吧。",
				"       重新启动画吧，点击画画，打开自动保存，基本可以恢复终止前所画的内容，创作重要作品时经常手动保存也是好习惯。",
				"       发表作品花费5个积分，追加投花每朵花2个积分，新用户安装奖励200积分，首次登录奖励10积分，l连续登录每天2积分，作品得花每朵奖励1积分，次日体现。积分数在个人资料中可查看。",
				"       exp是经验值，每天登录+1,发表作品+1,作品上周榜+5-40,exp决定等级，0-10为0级，11-20为1级，21-40为2级，41-80为3级...依此类推。等级决定你可以追加投花的数量，未来还会有更多高等级用户的特权。",
				"       在个人资料中点击我的作品，我的收藏。",
				"       绘画过程播放对设备性能要求较高，部分作品在加速播放时会出现卡顿的现象。",
				"       画画时两个手指同时触摸屏幕，两指分开，可放大画布，两指平行移动，可拖动画布。"
				};
		/**
		 * Holds more slots than there are questions; only the first mTitles.length slots are ever
		 * read or toggled, since positions come from this adapter's rows.
		 */
		private boolean[] mExpanded = new boolean[14];
		private Context mContext;

		public SpeechListAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			return mTitles.length;
		}

		@Override
		public Object getItem(int position) {
			// The position is the item itself, because rows carry no data object beyond their
			// index.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SpeechView sv = null;
			// A row is built only when the list has no view to recycle; otherwise the recycled
			// SpeechView is refilled, expanded state included, so a reused row never shows another
			// question's open answer.
			if (convertView == null) {
				sv = new SpeechView(mContext, mTitles[position], mDialogue[position], mExpanded[position]);
			} else {
				sv = (SpeechView) convertView;
				sv.setTitle(mTitles[position]);
				sv.setDialogue(mDialogue[position]);
				sv.setExpanded(mExpanded[position]);
			}
			return sv;
		}

		public void toggle(int position) {
			mExpanded[position] = !mExpanded[position];
			// notifyDataSetChanged makes the list call getView again, and that is how the new flag
			// reaches setExpanded on the visible row.
			this.notifyDataSetChanged();
		}
	}

	/**
	 * One question row: the inflated question_item layout wrapped in a vertical LinearLayout, with
	 * the arrow switched and the answer shown when expanded.
	 */
	private class SpeechView extends LinearLayout {

		private TextView mTitle;
		private ImageView mImage;
		private TextView mDialogue;

		public SpeechView(Context context, String title, String dialogue, boolean expanded) {
			super(context);
			this.setOrientation(VERTICAL);

			LayoutInflater inflater = LayoutInflater.from(context);
			View contentView = inflater.inflate(R.layout.question_item, null);
			mTitle = (TextView) contentView.findViewById(R.id.question_title);
			mTitle.setText(title);
			mImage = (ImageView) contentView.findViewById(R.id.question_image);
			mImage.setBackgroundResource(expanded ? R.drawable.help_arrow_select : R.drawable.help_arrow);
			mDialogue = (TextView) contentView.findViewById(R.id.question_content);
			mDialogue.setText(dialogue);
			// GONE rather than INVISIBLE, so a closed row takes up no space for its answer.
			mDialogue.setVisibility(expanded ? View.VISIBLE : View.GONE);
			addView(contentView);
		}

		public void setTitle(String title) {
			mTitle.setText(title);
		}

		public void setDialogue(String words) {
			mDialogue.setText(words);
		}

		public void setExpanded(boolean expanded) {
			// Repeats the constructor's expanded logic, so a recycled row can change state without
			// being rebuilt.
			mImage.setBackgroundResource(expanded ? R.drawable.help_arrow_select : R.drawable.help_arrow);
			mDialogue.setVisibility(expanded ? View.VISIBLE : View.GONE);
		}
	}
	
}
