package com.waterfall.huewu.pla.lib.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.ScrollView;

/**
 * Stand-in for the PLA (pinterest-like adapter view) library's PLA_AdapterView, not served in this
 * package: a vertically scrolling view over an adapter that reports clicks on its items. Only the
 * members the app calls.
 */
public abstract class PLA_AdapterView<T extends Adapter> extends ScrollView {

	/** Called when an item of the view is clicked. */
	public interface OnItemClickListener {
		void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id);
	}

	private OnItemClickListener mOnItemClickListener;

	public PLA_AdapterView(Context context) {
		super(context);
	}

	public PLA_AdapterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public abstract T getAdapter();

	public abstract void setAdapter(T adapter);

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	public final OnItemClickListener getOnItemClickListener() {
		return mOnItemClickListener;
	}

	/** Tells the listener, if any, that the view at position was clicked. */
	public boolean performItemClick(View view, int position, long id) {
		if (mOnItemClickListener == null) {
			return false;
		}
		mOnItemClickListener.onItemClick(this, view, position, id);
		return true;
	}
}
