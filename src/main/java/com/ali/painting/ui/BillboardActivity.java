/*
 * Shows a ranking list of notes fetched by stage number, with a popup menu for picking which stage
 * to show. Each request goes through HttpManager.getAppreciationRank, and its reply arrives on
 * billHandler as message code 47. That handler optionally reverses the list, then either replaces
 * or appends the adapter's data, depending on the append flag set by whoever started the request:
 * the popup, pull-to-refresh or load-more. Row clicks open NoteInfoActivity or
 * PersonalPageActivity. Flower clicks go through PGUtil.flower with a MyHandler bound to the
 * clicked row's views.
 */
package com.ali.painting.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ali.painting.HuabaApplication;
import com.ali.painting.R;
import com.ali.painting.adapter.BillBoardAdapter;
import com.ali.painting.http.HttpManager;
import com.ali.painting.mode.BaseActivity;
import com.ali.painting.mode.ExitApplication;
import com.ali.painting.model.BillNoteNumber;
import com.ali.painting.model.Note;
import com.ali.painting.pulltorefresh.refreshlist.RefreshListView;
import com.ali.painting.utils.PGUtil;
import com.ali.painting.utils.SoundsMgr;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 热门排行榜界面
 * 
 */
public class BillboardActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "BillboardActivity";

    /**
     * Item clicks on this list skip position 0 and read adapter item position minus one.
     */
    private RefreshListView billboard_list;

    private PopupWindow mPlatePop;

    private LayoutInflater labelSwitchInflater;
    private SwitchAdapter sAdapter;

    private BillBoardAdapter<Note> mbBillBoardAdapter = null;

    private TextView mNavTabTitle = null;

    private TextView mNavTabSubTitle = null;

    private SharedPreferences mSettings;

    private ProgressDialog progressDialog;

    private SoundsMgr soundsMgr;

    Message msg;
    /**
     * Code 3 shows a failure toast; code 2 sets the subtitle: arg1 of -1 shows the final-ranking
     * label, any other value is formatted into stage_str, e.g. arg1 5 gives stage_str with 5.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 3:
                Toast.makeText(BillboardActivity.this, R.string.data_fail,
                        Toast.LENGTH_SHORT).show();
                break;
            case 2:
                if (msg.arg1 == -1) {
                    mNavTabSubTitle.setText(R.string.final_ranked);
                } else {
                    mNavTabSubTitle.setText(getString(R.string.stage_str,
                            msg.arg1));
                }
                break;
            default:
                break;
            }
        }
    };

    @Override
    protected void onResume() {
            super.onResume();
    	MobclickAgent.onResume(this);
      }
      protected void onPause() {
    	super.onPause();
    	MobclickAgent.onPause(this);
      }


	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.billboard_activity);
        // Created here, closed in onDestroy, and passed to the flower animation in MyHandler.
        soundsMgr = new SoundsMgr(this, 1);
        mSettings = PreferenceManager.getDefaultSharedPreferences(this);
        // Registers with the ExitApplication singleton; onDestroy removes it again, so the two
        // calls must stay paired.
        ExitApplication.getInstance().addActivity(this);
        initResourceFromRef();
        initPlatePopWindow();

        // The first load asks for stage number 0; the account name comes from default preferences,
        // or an empty string if none is stored.
        HttpManager.getInstance().getAppreciationRank(billHandler,
                mSettings.getString("account_username", ""), 0,
                0);
    }

    private void initResourceFromRef() {

        findViewById(R.id.top_left_btn).setOnClickListener(this);

        findViewById(R.id.top_right_btn).setOnClickListener(this);

        mNavTabTitle = (TextView) findViewById(R.id.note_display_tab_title);

        mNavTabSubTitle = (TextView) findViewById(R.id.note_display_tab_sub_title);

        mbBillBoardAdapter = new BillBoardAdapter<Note>(this);
        // The listener field is declared further down, but field initializers run before onCreate,
        // so it is already non-null here.
        mbBillBoardAdapter.setOnBillListItemClickListener(this.mBillListItemClickListner);

        billboard_list = (RefreshListView) findViewById(R.id.billboard_list);
        billboard_list.setAdapter(mbBillBoardAdapter);

        // 绑定适配器周数回调
        mbBillBoardAdapter.setOnChangeWeekCallback(new BillBoardAdapter.OnChangeWeekCallBack() {
            @Override
            public void onChangeWeek(String weekText) {
                mNavTabSubTitle.setText(weekText);

            }
        });
        // 绑定刷新listenner
        billboard_list
                .setRefreshListViewListener(this.onRefreshListViewListener);

        billboard_list
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
                        // Position 0 is skipped and the rest shift down by one, e.g. tapping
                        // position 3 reads adapter item 2.
                        if (position != 0) {

                            Note note = (Note) mbBillBoardAdapter
                                    .getItem(position - 1);
                            // Entries of the BillNoteNumber subclass sit in the same list but open
                            // nothing.
                            if (note instanceof BillNoteNumber == false) {
                                Intent intent = new Intent(BillboardActivity.this, NoteInfoActivity.class);
                                intent.putExtra("jid", note.getNoteAuthorId());
                                intent.putExtra("noteType", note.getNoteType());
                                intent.putExtra("noteId", note.getNoteId());
                                startActivity(intent);
                            }
                        }
                    }
                });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (soundsMgr != null) {
			soundsMgr.close();
		}
        ExitApplication.getInstance().removeActivity(this);
    }

    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.top_left_btn:
            finish();
            break;
        case R.id.top_right_btn:
            showPlatePopWindow();
            break;

        default:
            break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Toggles the popup: if hidden, it refreshes the stage list, whose count follows the adapter's
     * latest bill number, then drops it under the right button. The x offset is screen width minus
     * popup width; with a 1080-pixel screen the popup is 360 wide, so the offset is 720.
     */
    private void showPlatePopWindow() {
        if (!mPlatePop.isShowing()) {
            mPlatePop.setFocusable(true);
            if (sAdapter != null) {
                sAdapter.notifyDataSetChanged();
            }
            mPlatePop
                    .showAsDropDown(findViewById(R.id.top_right_btn),
                            HuabaApplication.getmScreenWidth()
                                    - mPlatePop.getWidth(), 0);
        } else {
            mPlatePop.setFocusable(false);
            mPlatePop.dismiss();
        }
    }

    private void dismissPlatePop() {
        if (mPlatePop != null && mPlatePop.isShowing()) {
            mPlatePop.dismiss();
        }
    }

	/**
	 * Built once from onCreate; the same popup and SwitchAdapter are reused on every toggle.
	 */
	private void initPlatePopWindow() {
        LinearLayout mLayout = (LinearLayout) getLayoutInflater().inflate(
                R.layout.plate_pop, null);
        ListView listView = (ListView) mLayout.findViewById(R.id.platelist);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {

                // Row 0 is the overall ranking, so it requests -1; row p requests p-1. With a bill
                // number of 10 the count is 11, so row 1 shows "第10期" and requests 0. Row 0 first
                // gets "第11期", then is overwritten with "总排行".
                int curNumber = position - 1;

                mNavTabSubTitle.setText("第" + (sAdapter.getCount() - position)
                        + "期");

                if(curNumber < 0) {
                	mNavTabSubTitle.setText("总排行");
                }

                // The list is scrolled to the top and the reply replaces the data instead of
                // appending to it.
                billboard_list.setSelection(0);
                mbBillBoardAdapter.setIsNeedAppendDataSource(false);
                HttpManager
                        .getInstance()
                        .getAppreciationRank(
                                billHandler,
                                mSettings
                                        .getString(
                                                "account_username",
                                                ""), curNumber, 0);
                dismissPlatePop();
            }
        });
        sAdapter = new SwitchAdapter();
        listView.setAdapter(sAdapter);
        // The popup is a third of the screen wide and two thirds tall, and focusable.
        mPlatePop = new PopupWindow(mLayout,
                HuabaApplication.getmScreenWidth() / 3,
                HuabaApplication.getmScreenHeight() * 2 / 3, true);
        // A background drawable is set together with outside-touchable so that touches outside the
        // popup dismiss it.
        mPlatePop.setBackgroundDrawable(new BitmapDrawable());
        mPlatePop.setOutsideTouchable(true);

    }

    // 排行榜处理handler
    private Handler billHandler = new Handler() {
        // The unchecked cast relies on code 47 replies carrying an ArrayList of Note in obj and
        // the bill number in arg1.
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {

            case 47: {

                ArrayList<Note> tempData = (ArrayList<Note>) msg.obj;
                int number = msg.arg1;

                // The bill number is stored first; SwitchAdapter's row count reads it back through
                // getCurBillNumber.
                mbBillBoardAdapter.setBillNoteNumber(number);

                if (mbBillBoardAdapter.isNeedSort(number)) {
                    // Inserting each item at index 0 reverses the order, e.g. [a, b, c] becomes
                    // [c, b, a].
                    ArrayList<Note> sortArray = new ArrayList<Note>();
                    for (Note item : tempData) {
                        sortArray.add(0, item);
                    }
                    tempData = sortArray;
                }

                // The flag set by the request's starter decides between a replace with the refresh
                // spinner stopped and an append with the load-more footer stopped.
                if (mbBillBoardAdapter.isNeedAppendDataSource() == false) {
                    mbBillBoardAdapter.setDataSource(tempData);
                    billboard_list.stopRefresh();

                } else {
                    mbBillBoardAdapter.appendDataSource(tempData);
                    billboard_list.stopLoadMore();
                }

            }
                break;
            }

        }
    };

    private RefreshListView.RefreshListViewListener onRefreshListViewListener = new RefreshListView.RefreshListViewListener() {

        @Override
        public void onRefresh() {

            // Values below -1 mean there is nothing to refresh, so only the spinner is stopped;
            // -1, the overall ranking, is still requested.
            int number = mbBillBoardAdapter.getOnRefreshDataNumber();

            if (number < -1) {
                billboard_list.stopRefresh();
                return;

            }
            mbBillBoardAdapter.setIsNeedAppendDataSource(false);

            HttpManager.getInstance().getAppreciationRank(billHandler,
                    mSettings.getString("account_username", ""),
                    number, 0);
        }

        @Override
        public void onLoadMore() {
            // Any negative number stops load-more, so -1 is never loaded as more data.
            int number = mbBillBoardAdapter.getOnLoadMoreDataNumber();

            if (number < 0) {
                billboard_list.stopLoadMore();
                return;
            }

            mbBillBoardAdapter.setIsNeedAppendDataSource(true);

            HttpManager.getInstance().getAppreciationRank(billHandler,
                    mSettings.getString("account_username", ""),
                    number, 0);

        }

    };

    private BillBoardAdapter.OnBillListItemClickListner<Note> mBillListItemClickListner = new BillBoardAdapter.OnBillListItemClickListner<Note>() {
        @Override
        public void onNoteItemClick(View flowBtn, View animView,
                TextView animText, Note object, int clickType) {
            final Note note = object;
            // Type 1 opens the note, type 2 the author's page, type 3 sends a flower; other values
            // do nothing.
            if (clickType == 1) {

                Intent intent = new Intent(BillboardActivity.this,
                        NoteInfoActivity.class);
                intent.putExtra("jid", note.getNoteAuthorId());
                intent.putExtra("noteType", note.getNoteType());
                intent.putExtra("noteId", note.getNoteId());
                startActivity(intent);

            } else if (clickType == 2) {

                Intent intent = new Intent(BillboardActivity.this,
                        PersonalPageActivity.class);
                intent.putExtra("jid", note.getNoteAuthorId());
                intent.putExtra("addfriend", true);
                // The anonymous extra is added only when getAnon() is 0; otherwise it is left out.
                if (note.getAnon() == 0)
                    intent.putExtra("anonymous", 0);
                startActivity(intent);

            } else if (clickType == 3) {

                // The button stays unclickable until MyHandler receives code 26 or 200, both of
                // which re-enable it.
                flowBtn.setClickable(false);
                PGUtil.flower(BillboardActivity.this, new MyHandler(object,
                                flowBtn, animView, animText), object.getNoteId(), object.getNoteTitle(),
                        object.getNoteAuthorId(), object.getNoteType());

            }
        }
    };

	/**
	 * One instance is made per flower click, holding that row's note, flower button and animation
	 * views.
	 */
	class MyHandler extends Handler {

		private Note info;
		private TextView flowerView;
		private View animView;
		private TextView animText;

		private MyHandler(Note info, View view, View animView, TextView animText) {
			this.info = info;
			// The flower button is treated as a TextView whose text is the current flower count.
			flowerView = (TextView) view;
			this.animView = animView;
			this.animText = animText;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 26:
				
				flowerView.setClickable(true);
				int result = msg.arg1;
				int num = msg.arg2;

				// If obj's text is not an integer, action keeps the default 21.
				int action = 21;
				try {
					action = Integer.parseInt(msg.obj.toString());
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}

				// With result 1, actions 21 and 5 both add num to the shown count; e.g. text "12"
				// and num 3 become "15" with "+3" animated. Unparsable text counts as 0.
				if (result == 1) {

					if (action == 21) {
						
						int count = 0;
						try {
							count = Integer.parseInt(flowerView.getText()
									.toString());
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
						
						animText.setText("+" + num);
						PGUtil.showFlowerAnim(mContext, soundsMgr, animView,
								animText);
						flowerView.setText((count + num) + "");

						PGUtil.showToast(mContext, R.string.vote_success); // 投票成功

					} else if (action == 5) {

						int count = 0;
						try {
							count = Integer.parseInt(flowerView.getText()
									.toString());
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}

						// Action 5 also spends twice num in points, e.g. num 3 spends 6.
						PGUtil.spendPoint(num * 2);

						animText.setText("+" + num);
						PGUtil.showFlowerAnim(mContext, soundsMgr, animView,
								 animText);
						flowerView.setText((count + num) + "");

						PGUtil.showToast(mContext, R.string.vote_success); // 投票成功

					}
				} else {
					// The failure toast appears only for actions 21 and 5.
					if (action == 21 || action == 5) {
						
						PGUtil.showToast(mContext, R.string.vote_failed);
					}
				}
				
				// Runs for every code 26 message, whatever the result, and passes this handler
				// along.
				PGUtil.addFlower(mContext, this,action, result, info.getNoteId(), info.getNoteTitle(),
						info.getNoteAuthorId(), num, info.getNoteType());
				break;
			case 200:
				flowerView.setClickable(true);
				PGUtil.showToast(mContext, R.string.service_unavailable); 
				break;
			}
		}
		
	}
	/**
	 * A field initializer referring to the activity; MyHandler uses it for toasts and animations.
	 */
	private final  Context mContext = this;


    /**
     * Row 0 is the overall ranking and row p shows stage count minus p; with a bill number of 4
     * the rows read overall, 4, 3, 2, 1.
     */
    class SwitchAdapter extends BaseAdapter {

        SwitchAdapter() {
            // Fills the activity's labelSwitchInflater field, which getView reads.
            labelSwitchInflater = LayoutInflater.from(BillboardActivity.this);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on each call with a fixed text size of 16.
            LinearLayout linear = (LinearLayout) labelSwitchInflater.inflate(
                    R.layout.label_switch_item, null);
            TextView tv = (TextView) linear
                    .findViewById(R.id.label_switch_item_text);
            tv.setTextSize(16);

            if(position == 0) {
            	tv.setText(R.string.final_ranked);
            } else {
            	tv.setText(getString(R.string.stage_str, getCount()
                                - position));
            }

            return linear;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, boxed as an Integer.
            return position;
        }

        @Override
        public int getCount() {
            return mbBillBoardAdapter.getCurBillNumber() + 1;
        }

    }
}
