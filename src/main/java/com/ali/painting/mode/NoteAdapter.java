/*
 * Shows search result notes as rows of an image and a name. It uses a ViewHolder so recycled row
 * views keep their looked-up children. Each row's container background is chosen from the note
 * type. The note image is fetched by an ImageFetcher sized to half the screen width, but only
 * while the if_loadimage setting, which defaults to true, is on.
 */
package com.ali.painting.mode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ali.painting.HuabaApplication;
import com.ali.painting.R;
import com.ali.painting.model.SearchNoteBean;
import com.ali.painting.utils.PGUtil;
import com.waterfall.android.bitmapfun.util.ImageFetcher;

import java.util.ArrayList;

public class NoteAdapter extends BaseAdapter {
	Context c;
	ArrayList<SearchNoteBean> list;
	LayoutInflater inflater;
	ImageFetcher mImageFetcher = null;

	public NoteAdapter(Context c, ArrayList<SearchNoteBean> list) {
		this.c = c;
		this.list = list;
		this.inflater = LayoutInflater.from(c);
		// Built once per adapter and shared by every row, with images requested at half the screen
		// width.
		mImageFetcher = new ImageFetcher(c, HuabaApplication.getmScreenWidth() / 2);
		mImageFetcher.setLoadingImage(R.drawable.default_load_icon);
	}

	@Override
	public int getCount() {
		// Reads the caller's list directly, so it must not be null.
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

	class ViewHolder {
		RelativeLayout note_image_layout;
		Drawable defaultBackground;
		ImageView noteImage;
		TextView noteName;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.search_note_item, null);
			holder.note_image_layout = (RelativeLayout) convertView
					.findViewById(R.id.note_image_layout);
			// The layout's own background is captured once per new row view, before any note type
			// replaces it, so the default branch can restore it on reuse.
			holder.defaultBackground = holder.note_image_layout.getBackground();
			holder.noteImage = (ImageView) convertView
					.findViewById(R.id.note_image);
			holder.noteName = (TextView) convertView
					.findViewById(R.id.note_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Log.i("NoteAdapter", "------------->getNotetype:"
				+ list.get(position).getNotetype());
		// Types other than 1, 3 and 4 get the layout's original background back, so a recycled
		// view does not keep the background of the note it showed before.
		switch (list.get(position).getNotetype()) {
		case 1:
			holder.note_image_layout
					.setBackgroundResource(R.drawable.note_mood_bg);
			break;
		case 3:
			holder.note_image_layout
					.setBackgroundResource(R.drawable.note_art_bg);
			break;
		case 4:
			holder.note_image_layout
					.setBackgroundResource(R.drawable.note_graffiti_bg);
			break;
		default:
			holder.note_image_layout
					.setBackgroundDrawable(holder.defaultBackground);
			break;
		}
		// When loading is off or the URL is empty, noteImage is left untouched, so a recycled row
		// keeps whatever image it showed before.
		if (HuabaApplication.mSettings.getBoolean("if_loadimage", true)) {
			if (!PGUtil.isStringNull(list.get(position).getNoteurl())) {
				mImageFetcher.loadImageByHandler(list.get(position)
						.getNoteurl(), holder.noteImage);
			}
		}
		holder.noteName.setText(list.get(position).getNotename());

		return convertView;
	}

	/**
	 * Sets a loaded bitmap directly on the ImageView given at construction.
	 */
	class MyImageCallBack implements AsyncImageLoader.ImageCallBack {
		ImageView iv;

		MyImageCallBack(ImageView iv) {
			this.iv = iv;
		}

		@Override
		public void imageLoad(Bitmap bitmap) {
			iv.setImageBitmap(bitmap);
		}
	}

}
