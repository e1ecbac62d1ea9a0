/*
 * Saves editor changes with apply when SharedPreferences.Editor has that method, and otherwise
 * with commit. The method is looked up once by reflection.
 */
package com.ali.painting.utils;

import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SharedPreferencesCompat {
	/**
	 * The lookup runs once when the class loads; null means apply is absent.
	 */
	private static final Method sApplyMethod = findApplyMethod();

	private static Method findApplyMethod() {
		try {
			Class<SharedPreferences.Editor> cls = SharedPreferences.Editor.class;
			return cls.getMethod("apply");
		} catch (NoSuchMethodException e) {
		}
		return null;
	}

	public static void apply(SharedPreferences.Editor editor) {
		if (sApplyMethod != null) {
			try {
				sApplyMethod.invoke(editor);
				return;
			} catch (InvocationTargetException e) {
			} catch (IllegalAccessException e) {
			}
		}
		// Reached when apply is absent or its invocation fails, so the changes are still written,
		// synchronously.
		editor.commit();
	}
}
