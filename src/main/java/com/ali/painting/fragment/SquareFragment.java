/*
 * Builds a square screen from four tiles, sized from the screen width, which open the billboard, a
 * curved category, the newest works or search. It also holds a list of current activities and a
 * grid of other categories, each of which opens HuabaHistroy with its class id and name. The grid
 * starts from locally stored categories. A request to HttpManager then reports back to mHandler,
 * which splits the result by flag into PGUtil's shared static lists and appends it to this
 * fragment's two lists. initView must run before initData, because initClassData uses the list
 * views it finds.
 */
package com.ali.painting.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.ali.painting.HuabaApplication;
import com.ali.painting.R;
import com.ali.painting.adapter.SquareFragmentAdapter;
import com.ali.painting.http.HttpManager;
import com.ali.painting.model.AppreciationClassifyBean;
import com.ali.painting.ui.BillboardActivity;
import com.ali.painting.ui.HuabaHistroy;
import com.ali.painting.ui.SearchNoteActivity;
import com.ali.painting.utils.PGUtil;
import com.ali.painting.utils.SoundsMgr;
import com.ali.painting.view.NoScrollGridView;
import com.ali.painting.view.NoScrollListView;

import java.util.ArrayList;

public class SquareFragment extends Fragment implements AdapterView.OnItemClickListener {
	private static final String TAG = "SquareFragment";
	private LinearLayout rootLayout = null;
	private NoScrollListView squareCurrAct;
	private NoScrollGridView squareNormalAct;
	private ArrayList<AppreciationClassifyBean> currActList = new ArrayList<AppreciationClassifyBean>();
	private ArrayList<AppreciationClassifyBean> normalActList = new ArrayList<AppreciationClassifyBean>();
	private SquareFragmentAdapter currAdapter, normalAdapter;
	private SoundsMgr mSoundsMgr;
	private String mJid;
	private AppreciationClassifyBean squareCurvedBean;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "-----onCreate------");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.i(TAG, "-----onCreateView------");
		// With a null parent, the layout_* attributes on the root element of the XML are not
		// applied.
		rootLayout = (LinearLayout) inflater.inflate(R.layout.square_fragment_layout, null);
		initView(rootLayout);
		initData();
		return rootLayout;
	}

	private void initData() {
		// Kept for the search tile, which plays a sound on click.
		mSoundsMgr = new SoundsMgr(getActivity(), 1);
		// Falls back to an empty string when no account name is stored.
		mJid = HuabaApplication.mSettings.getString("account_username", "");
		initClassData();
	}

	private void initClassData() {
		// Read once here; the curved tile's click uses this bean's id and name.
		squareCurvedBean = PGUtil.getSquareCurved(getActivity());
		// The fragment instance, and so these lists, can outlive its view; clearing first keeps a
		// rebuilt view from showing entries twice.
		normalActList.clear();
		currActList.clear();
		normalActList.addAll(PGUtil.getNativeClassify(getActivity()));
		Log.i(TAG, "---------------->normalActList:" + normalActList);

		// The last argument selects layout type 1 for the current-activity list and 2 for the
		// category grid, so mHandler later adds to these same lists and calls notifyDataSetChanged
		// on these adapters.
		currAdapter = new SquareFragmentAdapter(getActivity(), currActList, 1);
		normalAdapter = new SquareFragmentAdapter(getActivity(), normalActList, 2);
		squareCurrAct.setAdapter(currAdapter);
		squareNormalAct.setAdapter(normalAdapter);
		// currActList is empty at this point, so the list starts hidden until a server result
		// fills it.
		setCurrActListView();
		// The answer is handled in mHandler under message code 45.
		HttpManager.getInstance().getAppreciationClassify(mHandler, mJid);
	}

	private void setCurrActListView() {
		if (PGUtil.isListNull(currActList)) {
			squareCurrAct.setVisibility(View.GONE);
		} else {
			squareCurrAct.setVisibility(View.VISIBLE);
		}
	}

	private void initView(View view) {
		int width = HuabaApplication.getmScreenWidth();
		// The banner keeps a 720:130 ratio; on a 720 px wide screen it is 130 px tall, on 1080 px
		// it is 195 px.
		int artistH = width * 130 / 720;
		View artist_opus = view.findViewById(R.id.square_artist_opus_titile);
		LinearLayout.LayoutParams artist_opus_lp = new LinearLayout.LayoutParams(width, artistH);
		artist_opus.setLayoutParams(artist_opus_lp);
		artist_opus.setOnClickListener(onClickListener);

		// For width 720: curvedHeight 420, newWH 210 and curvedWidth 510, so the curved tile plus
		// one square column of side newWH fill the width, and the two stacked squares roughly
		// match the curved tile's height.
		int curvedHeight = width * 7 / 12;
		int newWH = curvedHeight / 2;
		int curvedWidth = width - newWH;
		View square_curved_titile = view.findViewById(R.id.square_curved_titile);
		LinearLayout.LayoutParams curvedLP = new LinearLayout.LayoutParams(curvedWidth, curvedHeight);
		square_curved_titile.setLayoutParams(curvedLP);
		square_curved_titile.setOnClickListener(onClickListener);

		View square_newest_title = view.findViewById(R.id.square_newest_title);
		LinearLayout.LayoutParams newestLP = new LinearLayout.LayoutParams(newWH, newWH);
		square_newest_title.setLayoutParams(newestLP);
		square_newest_title.setOnClickListener(onClickListener);

		View square_search_titile = view.findViewById(R.id.square_search_titile);
		LinearLayout.LayoutParams searchLP = new LinearLayout.LayoutParams(newWH, newWH);
		// Spacing between the newest and search squares in the right-hand column.
		searchLP.topMargin = PGUtil.dip2px(getActivity(), 5);
		square_search_titile.setLayoutParams(searchLP);
		square_search_titile.setOnClickListener(onClickListener);

		squareCurrAct = (NoScrollListView) view.findViewById(R.id.square_curr_act);
		squareNormalAct = (NoScrollGridView) view.findViewById(R.id.square_normal_act);

		squareCurrAct.setOnItemClickListener(this);
		squareNormalAct.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The same listener serves both views, so the parent id picks which list to index;
		// position maps straight to the list because neither view adds header rows.
		switch (parent.getId()) {
		case R.id.square_curr_act:
			Intent tempIntent = new Intent(getActivity(), HuabaHistroy.class);
			tempIntent.putExtra("key_type", currActList.get(position).getClassid());
			tempIntent.putExtra("key_name", currActList.get(position).getClassinfo());
			startActivity(tempIntent);
			break;
		case R.id.square_normal_act:
			Intent intent = new Intent(getActivity(), HuabaHistroy.class);
			intent.putExtra("key_type", normalActList.get(position).getClassid());
			intent.putExtra("key_name", normalActList.get(position).getClassinfo());
			startActivity(intent);
			break;
		}
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Log.i("square", "view onclick--------->" + v.getId());
			switch (v.getId()) {
			case R.id.square_artist_opus_titile:
				Intent billBoardIntent = new Intent(getActivity(), BillboardActivity.class);
				startActivity(billBoardIntent);
				break;

			case R.id.square_curved_titile:
				Intent curvedIntent = new Intent(getActivity(), HuabaHistroy.class);
				curvedIntent.putExtra("key_type", squareCurvedBean.getClassid());
				curvedIntent.putExtra("key_name", squareCurvedBean.getClassinfo());
				startActivity(curvedIntent);
				break;
			case R.id.square_newest_title:
				Intent newestIntent = new Intent(getActivity(), HuabaHistroy.class);
				// The newest tile uses a fixed type 2 and a fixed display name instead of a bean.
				newestIntent.putExtra("key_type", 2);
				newestIntent.putExtra("key_name", "最新");
				startActivity(newestIntent);
				break;
			case R.id.square_search_titile:
				// Plays the click sound before opening search.
				mSoundsMgr.play(R.raw.papa, 0);
				Intent addIntent = new Intent(getActivity(), SearchNoteActivity.class);
				startActivity(addIntent);
				break;
			default:
				break;
			}
		}
	};

	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Only code 45 is handled; a null payload leaves both lists as they were.
			case 45:
				if (msg.obj != null) {
					ArrayList<AppreciationClassifyBean> tempList = (ArrayList<AppreciationClassifyBean>) msg.obj;
					// PGUtil's static lists are emptied first so they hold only this response's
					// split, since other screens can read them.
					if (PGUtil.currActList != null) {
						PGUtil.currActList.clear();
					}
					if (PGUtil.periodActList != null) {
						PGUtil.periodActList.clear();
					}
					// flag 1 marks a current activity, everything else is a past one
					for (int i = 0; i < tempList.size(); i++) {
						if (tempList.get(i).getFlag() == 1) {
							PGUtil.currActList.add(tempList.get(i));
						} else {
							PGUtil.periodActList.add(tempList.get(i));
						}
					}
					// Appends rather than replaces: with 3 local categories and 4 past activities
					// the grid shows 7 cells, local ones first.
					currActList.addAll(PGUtil.currActList);
					normalActList.addAll(PGUtil.periodActList);
					// Shows the current-activity list now that it may have items, then both
					// adapters redraw.
					setCurrActListView();
					currAdapter.notifyDataSetChanged();
					normalAdapter.notifyDataSetChanged();
				}
				break;
			}
		}

	};
}
