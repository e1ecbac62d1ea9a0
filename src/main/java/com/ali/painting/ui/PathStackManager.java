/*
 * Thread-safe shared queue of Path copies, held as a singleton. Paths are copied on push, so later
 * edits by the caller do not affect queued entries. Removal takes the oldest entry first.
 */
package com.ali.painting.ui;

import android.graphics.Path;
import android.util.Log;

import java.util.ArrayList;

public class PathStackManager {

	private static final String TAG = "PathStackManager";

	public static PathStackManager INSTANCE = new PathStackManager();

	private PathStackManager() {

	}

	ArrayList<Path> PATH_STACK = new ArrayList<Path>();

	public synchronized void pushPathToStack(Path path) {
		if (path != null) {
			synchronized (PATH_STACK) {
				PATH_STACK.add(new Path(path));
				Log.i(TAG, "stack ---size -->" + PATH_STACK.size());
			}
		}
	}

	public synchronized Path getStackOrderPath() {
		synchronized (PATH_STACK) {
			Path path = null;
			if(PATH_STACK.size() == 0){
				Log.i(TAG, "getStackOrderPath------null");
			}else{
				// Removing index 0 returns the earliest pushed path; an empty queue returns null.
				path = PATH_STACK.remove(0);
				Log.i(TAG, "getStackOrderPath ---size -->" + PATH_STACK.size());
			}
			return path;
		}
	}
}
