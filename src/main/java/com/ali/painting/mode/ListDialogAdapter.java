/*
 * Adapts one of five data sources to a dialog list, chosen by which constructor runs. Each
 * constructor stores its own source and sets type, and getCount, getItem and getView all switch on
 * that type to read the matching field. Operate lists are two-row tables, with row 0 holding
 * drawable ids and row 1 string ids, and their count comes from row 0's length. Type 4 inflates a
 * separate row layout that has an icon it can reveal, while the other types fill the single
 * TextView of the common layout.
 */
package com.ali.painting.mode;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ali.painting.HuabaApplication;
import com.ali.painting.R;
import com.ali.painting.model.AdminInfoBean;
import com.ali.painting.model.AppreciationClassifyBean;
import com.ali.painting.model.Note;
import com.ali.painting.model.SectionBean;
import com.ali.painting.utils.PGUtil;

import java.util.ArrayList;
import java.util.List;

public class ListDialogAdapter extends BaseAdapter {
	static final String TAG = "ListDialogAdapter";
	ArrayList<AppreciationClassifyBean> appreList;
	Context context;
	/**
	 * Indexed as [row][position]: row 0 holds drawable resource ids, used as the left icon in type
	 * 2 and returned by getItem, and row 1 holds string resource ids; both rows need at least
	 * getCount() entries.
	 */
	int[][] mOperateList;
	LayoutInflater inflater;
	// 1 admin list, 2 operate list, 3 section list, 4 system operate list, 5 appreciation classes
	int type = 0;
	SectionBean bean;
	List<SectionBean> mSectionList;
	Note mNote;
	/**
	 * Minimum text height for each type 4 row; color is that row's text color, and only the type 4
	 * constructor sets either.
	 */
	int width;
	int color;

	public ListDialogAdapter(SectionBean sBean, Context c) {
		context = c;
		type = 1;
		bean = sBean;
		inflater = LayoutInflater.from(context);
	}

	public ListDialogAdapter(int[][] operateList, Context c) {
		context = c;
		type = 2;
		mOperateList = operateList;
		inflater = LayoutInflater.from(context);
	}

	public ListDialogAdapter(List<SectionBean> sectionList, Context c) {
		context = c;
		type = 3;
		mSectionList = sectionList;
		inflater = LayoutInflater.from(context);
	}

	public ListDialogAdapter(int operateList[][], int width, int color,
			Context c) {
		context = c;
		this.width = width;
		this.color = color;
		type = 4;
		mOperateList = operateList;
		inflater = LayoutInflater.from(context);
	}

	/***
	 * 欣赏现实东西
	 * */
	public ListDialogAdapter(ArrayList<AppreciationClassifyBean> list,
			Context c) {
		context = c;
		type = 5;
		appreList = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		int i = 0;
		switch (type) {

		case 1:
			if (bean != null && bean.getAdminList() != null
					&& bean.getAdminList().size() > 0) {
				i = bean.getAdminList().size();
			}
			break;
		case 2:
			if (mOperateList != null) {
				// Only row 0's length is counted, so row 1 must be at least as long; e.g.
				// {{a,b,c},{x,y,z}} gives three rows.
				i = mOperateList[0].length;
			}
			break;
		case 3:
			if (!PGUtil.isListNull(mSectionList)) {
				i = mSectionList.size();
			}
			break;
		case 4:
			if (mOperateList != null) {
				i = mOperateList[0].length;
			}
			break;
		case 5:
			if (appreList != null) {
				i = appreList.size();
			}
			break;
		default:
			break;

		}
		return i;
	}

	@Override
	public Object getItem(int position) {
		switch (type) {
		case 1:
			if (bean != null && bean.getAdminList() != null
					&& bean.getAdminList().size() > 0) {
				return bean.getAdminList().get(position);
			}
			break;
		case 2:
			if (mOperateList != null) {
				return mOperateList[0][position];
			}
			break;
		case 3:
			if (!PGUtil.isListNull(mSectionList)) {
				return mSectionList.get(position);
			}
			break;
		case 4:
			if (mOperateList != null) {
				return mOperateList[0][position];
			}
			// 系统设置的listdialog
			break;
		case 5:
			if (appreList != null) {
				return appreList.get(position);
			}
			break;
		default:
			break;
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call instead of reusing convertView; types 1, 2, 3 and
		// 5 treat the layout's root as the TextView itself.
		View view = (TextView) inflater.inflate(R.layout.common_list_item, null);
		switch (type) {
		case 1:
			// Unlike getCount, this compares the admin list's size with position, so a position
			// past its end leaves the row blank.
			if (bean != null && bean.getAdminList() != null
					&& bean.getAdminList().size() > position) {
				AdminInfoBean mAdminInfoBean = bean
						.getAdminList().get(position);
				((TextView) view).setText(mAdminInfoBean.getAdmin());
			}
			break;
		case 2:
			// The row 0 icon goes on the left and a fixed arrow on the right, with transparent
			// drawables above and below.
			if (mOperateList != null) {
				((TextView) view)
						.setCompoundDrawablesWithIntrinsicBounds(
								mOperateList[0][position],
								R.drawable.transparent,
								R.drawable.help_arrow,
								R.drawable.transparent);
				((TextView) view).setText(mOperateList[1][position]);
			}
			break;
		case 3:
			if (!PGUtil.isListNull(mSectionList)) {
				((TextView) view).setText(mSectionList.get(position).getName());
			}
			break;
		case 4:
			view = (RelativeLayout) inflater
					.inflate(R.layout.system_item, null);
			TextView tv = (TextView) view
					.findViewById(R.id.system_item_text);
			ImageView iv = (ImageView) view
					.findViewById(R.id.system_item_icon);
			if (mOperateList != null) {
				tv.setText(mOperateList[1][position]);
				tv.setMinHeight(width);
				tv.setTextColor(color);
				// Only the third row (position 2) can reveal its icon, and only while the saved
				// new_version_dialog setting is true; otherwise the icon keeps the layout's own
				// visibility.
				if(position==2&&HuabaApplication.mSettings.getBoolean("new_version_dialog", false)){
					iv.setVisibility(View.VISIBLE);
				}
			}
			break;
		case 5:
			if (!PGUtil.isListNull(appreList)) {
				((TextView) view).setText(appreList.get(position).getClassinfo());
			}
			break;	
		default:
			break;
		}
		return view;
	}

}
