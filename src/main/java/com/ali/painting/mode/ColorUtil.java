package com.ali.painting.mode;

import android.content.Context;

import com.ali.painting.utils.PGUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The colours used last, kept in the app's file "usedcolor" as "c1|c2|..." (decimal ints), at most
 * MAX_COLORS, newest last.
 */
public class ColorUtil {

	public static final int MAX_COLORS = 9;
	private static final String FILE_NAME = "usedcolor";

	/**
	 * Adds a colour as the newest; a colour already kept moves to the end, and the oldest drops out
	 * past MAX_COLORS.
	 */
	public static void WriteColortoFile(Context context, String decimalColor) {
		if (PGUtil.isStringNull(decimalColor)) {
			return;
		}
		String old = readColortoFile(context);
		List<String> colors = new ArrayList<String>();
		if (!PGUtil.isStringNull(old)) {
			colors.addAll(Arrays.asList(old.split("\\|")));
		}
		colors.remove(decimalColor.trim());
		colors.add(decimalColor.trim());
		while (colors.size() > MAX_COLORS) {
			colors.remove(0);
		}
		StringBuilder sb = new StringBuilder();
		for (String c : colors) {
			sb.append(sb.length() > 0 ? "|" : "").append(c);
		}
		try {
			FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), FILE_NAME));
			try {
				out.write(sb.toString().getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The kept colours "c1|c2|...", or "" when none is kept.
	 */
	public static String readColortoFile(Context context) {
		File file = new File(context.getFilesDir(), FILE_NAME);
		if (!file.exists()) {
			return "";
		}
		try {
			FileInputStream in = new FileInputStream(file);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[256];
			for (int n; (n = in.read(buffer)) > 0;) {
				bytes.write(buffer, 0, n);
			}
			in.close();
			return bytes.toString("UTF-8").trim();
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}
}
