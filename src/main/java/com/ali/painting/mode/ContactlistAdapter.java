/*
 * Adapts the ChatList singleton's list of myFriend entries for a list view: each row shows the
 * name, a new-message icon and an avatar. The count and items are read live from the singleton on
 * every call. Avatars are looked up by jid in DBAdapter and loaded through AsyncImageLoader, with
 * row tags guarding against recycled views. remove drops an entry from the list and the database,
 * then refreshes the list.
 */
package com.ali.painting.mode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ali.painting.R;
import com.ali.painting.db.DBAdapter;
import com.ali.painting.providers.AvatarProvider;

import java.io.IOException;
import java.io.InputStream;

public class ContactlistAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;

	public ContactlistAdapter(Context context) {
	 
		this.context = context;	
		inflater = (LayoutInflater) 
		context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	public int getCount() {
		return ChatList.getInstance().getListMap().size();
	}

	/**
	 * getView casts this result to myFriend.
	 */
	public Object getItem(int position) {
		return ChatList.getInstance().getListMap().get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// New rows are inflated once and cache their child views in a tag; recycled rows reuse
		// that holder.
		if (convertView == null) {

			convertView = inflater.inflate(R.layout.contact_list, null);
			viewHolder = new ViewHolder();
			viewHolder.avatarImage = (ImageView) convertView
					.findViewById(R.id.avatar_image);
			viewHolder.msgImage = (ImageView) convertView
					.findViewById(R.id.msg_image);
			viewHolder.nameText = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		myFriend mf = (myFriend) getItem(position);

		Log.d("chatsms", "mf.isSystemMes()==" + mf.isSystemMes());

			String name = mf.getName();
			boolean isNewMsg = mf.isNewMsg();

			if (isNewMsg) {
				viewHolder.msgImage.setVisibility(View.VISIBLE);
			} else {
				viewHolder.msgImage.setVisibility(View.GONE);
			}
			viewHolder.nameText.setText(name);
			
			// Looked up in the database by jid each time a row is bound.
			String url = DBAdapter.getInstance(context).getPersonalUrl(
					mf.getJid());
			if (url != null && url != null && url.length() > 0) {
				ViewHolder holder = viewHolder;
				// The URL tag lets the callback check the row still shows this contact; a recycled
				// row bound to someone else ignores the late image.
				viewHolder.avatarImage.setTag(url);
				Bitmap mIconBitmap = AsyncImageLoader.getInstance().loadDrawable(
						url, new AsyncImageLoader.ImageCallBack() {
							public void imageLoad(Bitmap drawable) {
								if (url.equals(holder.avatarImage.getTag())) {
									holder.avatarImage.setImageBitmap(drawable);
								}
							}
						});
				// Whatever loadDrawable returns is shown at once; the callback covers an image
				// delivered later.
				viewHolder.avatarImage.setImageBitmap(mIconBitmap);
			} else {
				// Clearing the tag makes any pending callback for an earlier URL fail its check.
				viewHolder.avatarImage.setTag(null);
				viewHolder.avatarImage.setImageResource(R.drawable.small_avatar);
			}

		return convertView;
	}

	/**
	 * Removes by position from ChatList, deletes that contact's jid from the database, then
	 * redraws the list.
	 */
	public void remove(int index) {

		myFriend friend = ChatList.getInstance().removeIndex(index);
		DBAdapter.getInstance(context).deleteContact(friend.getJid());
		this.notifyDataSetChanged();
	}

	/**
	 * Opens the avatar through AvatarProvider with the id appended as a path segment. An empty id,
	 * an IOException or a null decode falls back to the small_avatar drawable; the inner finally
	 * closes the stream before any exception is swallowed.
	 */
	private Drawable getAvatarDrawable(String avatarId) {
		Drawable avatarDrawable = null;

		if (!"".equals(avatarId)) {
			Uri uri = AvatarProvider.CONTENT_URI.buildUpon()
					.appendPath(avatarId).build();
			InputStream in = null;
			try {
				try {
					in = context.getContentResolver().openInputStream(uri);
					avatarDrawable = Drawable.createFromStream(in, avatarId);
				} finally {
					if (in != null) {
						in.close();
					}
				}
			} catch (IOException e) {
			}
		}
		if (avatarDrawable == null) {
			avatarDrawable = context.getResources().getDrawable(
					R.drawable.small_avatar);
		}
		return avatarDrawable;
	}

	private class ViewHolder {
		ImageView avatarImage;
		TextView nameText;
		ImageView msgImage;
	}
}
