package com.ali.painting.mode;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.ali.painting.R;

/**
 * Shows one editable row per entry of title[0]. The rows of title hold string resource ids,
 * because setText and setHint receive them as ints.
 */
public class EditListAdapter extends BaseAdapter {
	/** 上下文对象 */
	private Context context;
	/** 加载xml视图 */
	private LayoutInflater inflater;

	public int[][] getTitle() {
		return title;
	}

	public void setTitle(int[][] title) {
		this.title = title;
	}
	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}
	private String nick;

	private int[][] title;
	/** Each position's one row, so what was typed stays when the row scrolls out of sight. */
	private View[] rows;

	/**
	 * 
	 * @param c
	 * @param titles
	 *            [0] 旁边的字, [1] 标题, [2] 右边EditText提示
	 */
	public EditListAdapter(Context c, int[][] titles) {
		this.context = c;
		this.title = titles;
		inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		// Every title row must be at least as long as title[0], or getView throws
		// ArrayIndexOutOfBoundsException.
		return title[0].length;
	}

	public Object getItem(int arg0) {
		return title[0][arg0];
	}

	public long getItemId(int arg0) {
		return arg0;
	}

	/** The rows are kept by position, so the list must not hand one to another position. */
	public int getItemViewType(int position) {
		return IGNORE_ITEM_VIEW_TYPE;
	}

	/**
	 * The row at a position, made once; the activities read the fields through it whether it is
	 * on screen or not.
	 */
	public View getView(int arg0, View arg1, ViewGroup arg2) {
		if (rows == null || rows.length != getCount()) {
			rows = new View[getCount()];
		} else if (rows[arg0] != null) {
			return rows[arg0];
		}
		View rowView = inflater.inflate(R.layout.editlist_item, null);
		TextView importent = (TextView) rowView
				.findViewById(R.id.importent_text);
		importent.setText(title[0][arg0]);
		TextView text = (TextView) rowView.findViewById(R.id.input_title);
		text.setText(title[1][arg0]);
		EditText view = (EditText) rowView.findViewById(R.id.input_content);
		view.setHint(title[2][arg0]);
		// Positions 1 and 2 take masked input of at most 16 characters, position 3 takes at most
		// 15 characters prefilled with nick, and position 4 takes digits only.
		if (arg0 == 1) {
			
			view.setFilters(new InputFilter[] { new InputFilter.LengthFilter(16) });
			view.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		} else if (arg0 == 2) {
			view.setFilters(new InputFilter[] { new InputFilter.LengthFilter(16) });
			view.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		} else if (arg0 == 3) {
			view.setFilters(new InputFilter[] { new InputFilter.LengthFilter(15) });
		view.setText(nick);
		} else if (arg0 == 4) {
			view.setInputType(InputType.TYPE_CLASS_NUMBER);
		}
		rows[arg0] = rowView;
		return rowView;
	}

}
