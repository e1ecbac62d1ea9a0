/*
 * Dialog that shows a list, with an optional title, taken from common_list_dialog. Each set method
 * installs an adapter and a click listener and then calls commonDialogOperate, so calling a set
 * method is what shows the dialog. Only the one-argument constructor inflates the layout. The
 * other two leave contentView, list and title unset, so the set methods rely on the one-argument
 * constructor. setAdminParam supplies its own listener, which opens the chosen admin's personal
 * page.
 */
package com.ali.painting.mode;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ali.painting.R;
import com.ali.painting.model.AppreciationClassifyBean;
import com.ali.painting.model.SectionBean;
import com.ali.painting.ui.PersonalPageActivity;

import java.util.ArrayList;
import java.util.List;

public class ListDialog extends Dialog {
	public TextView title;
	public Context mContext;
	public View contentView;
	public ListView list;

	public ListDialog(Context context, int theme) {
		super(context, theme);
	}

	protected ListDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public ListDialog(Context context) {
		super(context, R.style.theme_dialog_alert);
		mContext = context;
		contentView = LayoutInflater.from(mContext).inflate(R.layout.common_list_dialog, null);
		list = (ListView) contentView.findViewById(R.id.dialog_list);
		title = (TextView) contentView.findViewById(R.id.dialog_head);
	}

	/**
	 * Makes the title visible and sets its text. It needs the one-argument constructor, which
	 * finds the title view.
	 */
	public void setListTitle(int strid) {
		title.setVisibility(View.VISIBLE);
		title.setText(strid);
	}

	/**
	 * Sets the content view, allows cancelling by back and by touching outside, then shows the
	 * dialog. It must come after the adapter is set.
	 */
	private void commonDialogOperate() {
		setContentView(contentView);
		setCancelable(true);
		setCanceledOnTouchOutside(true);
		show();
	}
	/**
	 * Lists the section's admins. A click opens that admin's page with addfriend set to true.
	 */
	public void setAdminParam(SectionBean bean) {
		list.setAdapter(new ListDialogAdapter(bean, mContext));
		list.setOnItemClickListener(new AdminItemClickListener(bean, mContext));
		commonDialogOperate();
	}

	/**
	 * arrayList is passed to ListDialogAdapter as rows of icon and label resources, as in
	 * HistroyAdaper.showAction.
	 */
	public void setOperate(int[][] arrayList, AdapterView.OnItemClickListener listener) {
		list.setAdapter(new ListDialogAdapter(arrayList, mContext));
		list.setOnItemClickListener(listener);
		commonDialogOperate();
	}
	public void setTransferListList(List<SectionBean> secList,AdapterView.OnItemClickListener listener) {
		list.setAdapter(new ListDialogAdapter(secList, mContext));
		list.setOnItemClickListener(listener);
		commonDialogOperate();
	}
	public void setAppreciationManager(ArrayList<AppreciationClassifyBean> secList,AdapterView.OnItemClickListener listener){
		list.setAdapter(new ListDialogAdapter(secList, mContext));
		list.setOnItemClickListener(listener);
		commonDialogOperate();
	}
	class AdminItemClickListener implements AdapterView.OnItemClickListener {
		private SectionBean bean;
		private Context c;

		AdminItemClickListener(SectionBean mBean, Context context) {
			bean = mBean;
			c = context;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(c, PersonalPageActivity.class);
			// position indexes bean.getAdminList() directly, which is the same bean given to the
			// adapter.
			intent.putExtra("jid", bean.getAdminList().get(position).getJid());
			intent.putExtra("addfriend", true);
			c.startActivity(intent);
		}
		
	}
}
