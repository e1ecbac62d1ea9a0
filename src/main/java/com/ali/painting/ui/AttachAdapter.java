/*
 * Shows a list of Note attachments as inflated rows, each with a thumbnail, a title and a delete
 * button. getView inflates a new row on every call and picks the image from the note type and the
 * isDownload mode. In download mode, thumbnails come from AsyncImageLoader, and MyImageCallBack
 * replaces the image when the bitmap arrives. Otherwise the delete button removes its note from
 * the shared list and refreshes the view.
 */
package com.ali.painting.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ali.painting.R;
import com.ali.painting.mode.AsyncImageLoader;
import com.ali.painting.model.Note;
import com.ali.painting.utils.PGUtil;

import java.util.ArrayList;

public class AttachAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<Note> list;
	/**
	 * When true, delete buttons are hidden and thumbnails are loaded from each note's nail path;
	 * when false, every non-add row shows the default icon.
	 */
	private boolean isDownload = false;
	private LayoutInflater inflater;

	/**
	 * Leaves list null, so setList must be called before getCount or getView run.
	 */
	public AttachAdapter(Context c) {
		mContext = c;
		inflater = LayoutInflater.from(c);
	}

	public AttachAdapter(Context c, ArrayList<Note> list, boolean isDownload) {
		mContext = c;
		this.list = list;
		this.isDownload = isDownload;
		inflater = LayoutInflater.from(c);
	}

	public ArrayList<Note> getList() {
		return list;
	}

	public void setList(ArrayList<Note> list) {
		this.list = list;
	}

	public boolean isDownload() {
		return isDownload;
	}

	public void setDownload(boolean isDownload) {
		this.isDownload = isDownload;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout lay = (LinearLayout) inflater.inflate(
				R.layout.attachment_add_view, null);

		ImageView imgV = (ImageView) lay.findViewById(R.id.attachment_img);
		// note type 12 is the "add attachment" entry
		if(list.get(position).getNoteType() == 12){
			imgV.setImageResource(R.drawable.add_pic_selector);
		}else{
			if (!isDownload) {
				imgV.setImageResource(R.drawable.icon_personal_notes);
			}else{
				// The "if_loadimage" preference defaults to true, so thumbnails load unless the
				// user turned them off.
				if (PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean("if_loadimage", true)) {
					// 通过线程下载并设置图片
					if(!PGUtil.isStringNull(list.get(position).getNailPath())){
						// Whatever loadDrawable returns right away is shown at once;
						// MyImageCallBack sets the real bitmap, or the default icon if it is null,
						// when loading finishes.
						imgV.setImageBitmap(AsyncImageLoader.getInstance().loadDrawable(list.get(position).getNailPath(),
								new MyImageCallBack(imgV)));
					}else{
						imgV.setImageResource(R.drawable.icon_personal_notes);
					}
				}else{//不载入图片的模式
					imgV.setImageResource(R.drawable.icon_personal_notes);
				}
			}			
		}

		ImageButton imgB = (ImageButton) lay.findViewById(R.id.attachment_del);
		imgB.setFocusable(false);
		if (isDownload) {
			imgB.setVisibility(View.INVISIBLE);
		} else {
			imgB.setVisibility(View.VISIBLE);
			// The Note itself is the tag, so the click removes that object from the list instead
			// of a captured position that could be stale after earlier removals.
			imgB.setTag(list.get(position));
			imgB.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					list.remove(v.getTag());
					notifyDataSetChanged();
				}
			});
		}

		TextView name = (TextView) lay.findViewById(R.id.attachment_name);
		if(list.get(position)!=null){
			name.setText(list.get(position).getNoteTitle());
		}
		return lay;
	}

	/**
	 * Keeps the target ImageView so the loader can update the right row.
	 */
	class MyImageCallBack implements AsyncImageLoader.ImageCallBack{

		ImageView holder;
		
		public MyImageCallBack(ImageView img){
			holder = img;
		}
		@Override
		public void imageLoad(Bitmap b) {
			if(b==null){
				holder.setImageResource(R.drawable.icon_personal_notes);
			} else {
				holder.setImageBitmap(b);
			}
		}
		
	}
}
