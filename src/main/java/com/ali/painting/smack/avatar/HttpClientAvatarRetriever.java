/*
 * Opens the given URL through HttpUtil, copies the whole response body into memory in 4 KB chunks
 * and returns it.
 */
package com.ali.painting.smack.avatar;

import com.ali.painting.http.HttpUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * Fetches an avatar from the URL its metadata names.
 */
public class HttpClientAvatarRetriever implements AvatarRetriever {

	private final String mUrl;

	public HttpClientAvatarRetriever(String url) {
		mUrl = url;
	}

	@Override
	public byte[] getAvatar() throws IOException {
		HttpURLConnection conn = HttpUtil.openHttpConnection(mUrl);
		try {
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// InputStream.read with a non-empty buffer either returns at least one byte or returns
			// -1, so this loop ends only at the end of the stream.
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			// The connection is released even when getInputStream or a read throws.
			conn.disconnect();
		}
	}
}
