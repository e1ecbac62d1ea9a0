/*
 * Feeds a list view with rows built from an array of string resource IDs: getView inflates or
 * reuses a row, sets its underlined title and, on the first row only, a message-count badge.
 * showChatMessageIcon stores the count and asks the list to redraw, which is the only way the
 * badge changes.
 */
package com.ali.painting.mode;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ali.painting.R;
import com.ali.painting.utils.PGUtil;

public class TextAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private int[] resId;
	private int textColor;
	private int textSize;
	private int mMessageCount=0;

	public TextAdapter(Context context, int[] resid, int size, int color) {
		this.resId = resid;
		textSize = size;
		textColor = color;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return resId.length;
	}

	@Override
	public Object getItem(int position) {
		return resId[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.text, null);
			holder.title = (TextView) convertView.findViewById(R.id.item_title);
			holder.icon=(TextView) convertView.findViewById(R.id.chat_message_icon);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
	// Rows are recycled and one may still carry the badge it showed at position 0, so every other
	// row sets the badge back to GONE.
	if(position==0&&mMessageCount>0){
		holder.icon.setVisibility(View.VISIBLE);
		holder.icon.setText(mMessageCount+"");
	}else{
		holder.icon.setVisibility(View.GONE);
	}
	
		// A size of 0 leaves both the layout's text size and its color untouched; the color is
		// applied only together with a nonzero size.
		if (textSize != 0) {
			holder.title.setTextColor(textColor);
			holder.title.setTextSize(textSize);
		}
		holder.title.setText(resId[position]);
		PGUtil.setTextUnderLine(holder.title);
		return convertView;
	}

	private class ViewHolder {
		TextView title;
		TextView icon;
	}
	
	public void showChatMessageIcon(int messageCount){
		mMessageCount=messageCount;
		notifyDataSetChanged();
	}

}
