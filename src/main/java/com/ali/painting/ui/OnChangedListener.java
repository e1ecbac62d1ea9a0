/*
 * Callback reporting a view's new checked state when it changes.
 */
package com.ali.painting.ui;

import android.view.View;

public interface OnChangedListener {
public void OnChanged(View v, boolean checkState);

}
