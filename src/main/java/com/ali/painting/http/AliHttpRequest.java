/*
 * Sends a form-encoded POST with Apache HttpClient and returns the response body as text. One
 * static method builds the request with 8-second connect and read timeouts and encodes the map as
 * UTF-8 form fields. It then runs the request on a fresh client and shuts that client's connection
 * manager down in the finally block. A response with any status returns its body, and any
 * exception gives null.
 */
package com.ali.painting.http;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class AliHttpRequest {
	private static final String TAG = "AliHttpRequest";

	/**
	 * 利用HttpClient发送Post请求
	 * 
	 * @param url
	 * @param params
	 * @return 通过HttpResponse获得服务器的响应,返回String类型
	 */
	public static String sendPost(String url, Map<String, String> params) {
		// Declared outside the try so the finally block can shut it down; if something fails
		// before the client is created it stays null and nothing is shut down.
		AbstractHttpClient client = null;
		try {
			HttpPost post = new HttpPost(url);// 要访问的服务器地址
			Log.i(TAG, "===11===============post url:" + url + "params:" + params);
			HttpParams httpParams = new BasicHttpParams();
			httpParams = new BasicHttpParams();
			// 设置连接响应超时8s
			HttpConnectionParams.setConnectionTimeout(httpParams, 8000);
			// 设置服务器返回超时8s
			HttpConnectionParams.setSoTimeout(httpParams, 8000);
			// The timeouts are attached to the request's own params rather than to the client
			// built later.
			post.setParams(httpParams);

			post.addHeader("Content-Type", "application/x-www-form-urlencoded");

			// A null or empty map adds no entity, so the POST goes out with an empty body and only
			// the header.
			if (params != null && params.size() > 0) {
				// 添加http头信息is params
				List<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
				BasicNameValuePair pair = null;
				for (Map.Entry<String, String> tmp : params.entrySet()) {
					pair = new BasicNameValuePair(tmp.getKey(), tmp.getValue());
					Log.i(TAG, "post params:" + tmp.getKey() + "<-->"+ tmp.getValue());
					parameters.add(pair);
				}
				Log.i(TAG, "----->parameters:" + parameters.toString());
				// Example: a map holding a=1 and b="x y" becomes a=1&b=x+y in UTF-8, with pairs in
				// the map's iteration order.
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(parameters, "utf-8");
				Log.i(TAG, "----->entity:" + entity.toString());
				post.setEntity(entity);
			}
			client = new DefaultHttpClient();
			HttpResponse response = client.execute(post);// 得到HttpResponse对象
			Log.i(TAG, "Code:" + response.getStatusLine().getStatusCode());
			// The status code only changes what is logged; both branches read and return the body,
			// so an error page also comes back as text.
			if (response.getStatusLine().getStatusCode() == 200) {// 成功
																	// 返回响应码200
				String entStr = EntityUtils.toString(response.getEntity());
				Log.i(TAG, "entStr:" + entStr);
				return entStr;// 得到返回的字符串
			} else {
				String entStr = EntityUtils.toString(response.getEntity());
				Log.i(TAG, "entStr:" + entStr);
				return entStr;// 得到返回的字符串
			}
		} catch (Exception e) {// 捕获异常
			// Any failure, such as a timeout, an unreachable host or an encoding error, is printed
			// and the method yields null.
			e.printStackTrace();
			try {
				return null;
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		} finally {
			if (client != null) {
				client.getConnectionManager().shutdown();
			}
		}
		return null;
	}
}
