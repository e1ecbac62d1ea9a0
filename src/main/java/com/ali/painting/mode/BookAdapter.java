package com.ali.painting.mode;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ali.painting.R;
import com.ali.painting.model.BookBean;
import com.ali.painting.ui.PicBookLookActivity;
import com.ali.painting.utils.MyImageCallback;

import java.util.ArrayList;

/**
 * The picture-book grid: cover, name and author of each book, and a button that opens the book to
 * read (PicBookLookActivity with the book's id and its author's jid). The list is the caller's
 * own, so the caller changes it and calls notifyDataSetChanged.
 */
public class BookAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<BookBean> list;
	private LayoutInflater inflater;

	/**
	 * @param type which books the grid shows; PicBookActivity passes 1, its own books, and every
	 *            book is shown the same way
	 */
	public BookAdapter(Context context, ArrayList<BookBean> list, int type) {
		this.mContext = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.book_item, null);
		}
		final BookBean bean = list.get(position);
		ImageView cover = (ImageView) convertView.findViewById(R.id.book_cover);
		cover.setImageBitmap(AsyncImageLoader.getInstance().loadDrawable(bean.getCovernotesmallurl(),
				new MyImageCallback(cover)));
		((TextView) convertView.findViewById(R.id.book_name)).setText(bean.getBookname());
		((TextView) convertView.findViewById(R.id.book_author)).setText(bean.getAuthor());
		convertView.findViewById(R.id.book_read).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, PicBookLookActivity.class);
				intent.putExtra("bookid", bean.getBookid());
				intent.putExtra("jid", bean.getJid());
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}
}
