package com.ali.painting.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The spinner shown while a replay runs at full speed.
 */
public class ProgressBarItem extends ProgressBar {

	public ProgressBarItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		setIndeterminate(true);
	}
}
