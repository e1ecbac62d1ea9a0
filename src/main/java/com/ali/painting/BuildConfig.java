package com.ali.painting;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
