/*
 * Runs the HTTP request described by a RequestWrapper through HttpURLConnection and reports a
 * Failure result code to the wrapper's callback. Work goes sendRequest, then send, then
 * sendHttpRequest, either on the ThreadPoolManager pool or on the calling thread. sendHttpRequest
 * checks connectivity through Helper and opens HTTPS or HTTP according to the static
 * isHttpsConnect flag. It writes the optional ParamWraper body and, on status 200, reads the whole
 * body as UTF-8 and hands it to the wrapper's parser. The callback runs on whichever thread did
 * the request.
 */
package com.ali.painting.http;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

public class HttpRequestUtil {
	/** mUtil，本类的全局变量 **/
	private static HttpRequestUtil mUtil = new HttpRequestUtil();
	// 编写私有的构造方法
	private HttpRequestUtil() {
	}
	/**
	 * 获得HttpRequestUtil对象单例
	 * @return
	 */
	public static HttpRequestUtil getInstance() {
		return mUtil;
	}
	/**是否走https进行连接**/
	private static boolean isHttpsConnect = true;

	/**异步将请求发布到线程池中去进行请求**/
	@SuppressWarnings("unchecked")
	public <T> void sendRequest(RequestWrapper<T> wraper) {
		// Defaults to asynchronous execution on the pool.
		sendRequest(wraper, false);
	}

	@SuppressWarnings("unchecked")
	public <T> void sendRequest(RequestWrapper<T> wraper, boolean snyc) {
		// The task is built in both modes but only submitted when asynchronous; synchronous mode
		// calls send directly on this thread.
		SendRequestTask<T> task = new SendRequestTask<T>();
		task.mWraper = wraper;
		if (!snyc) {// 异步
			ThreadPoolManager.getInstance().execute(task);
		} else {// 同步
			send(wraper);
		}

	}

	/*
	 * 请求任务
	 */
	private static final class SendRequestTask<T> implements Runnable {
		public RequestWrapper<T> mWraper;
		@Override
		public void run() {
			if (mWraper != null) {
				send(mWraper);
			}
		}
	}

	private static <T> void send(RequestWrapper<T> mWraper) {
		int res = sendHttpRequest(mWraper);
		// Every outcome, SUCCESS included, reaches the callback unchanged; fCallback must be set
		// or this throws NullPointerException.
		mWraper.fCallback.doException(res);
	}

	private static int sendHttpRequest(RequestWrapper<?> mWraper) {
		// 网络不可用
		if (!Helper.get().netIsOpen())
			return Failure.NET_IS_CLOSE;
		// 获得流
		InputStream in = null;
		HttpURLConnection conn = null;
		OutputStream out = null;

		try {
			if (isHttpsConnect()) {
				conn = HttpUtil.openHttpsConnection(mWraper.mUrl);
			} else {
				conn = HttpUtil.openHttpConnection(mWraper.mUrl);
			}

			conn.setConnectTimeout(Helper.TIME_LIMIT);
			conn.setReadTimeout(Helper.TIME_LIMIT);
			// Any method other than exactly "POST", null included, is sent as GET.
			if ("POST".equals(mWraper.mMethod)) {
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "application/octet-stream");

			} else {
				conn.setRequestMethod("GET");
			}
			Log.i("HttpRequestUtil", "-----method:"+conn.getRequestMethod());
			conn.setDoInput(true);
			conn.setDoOutput("POST".equals(mWraper.mMethod));
			if (conn == null)
				return Failure.URL_CAN_NOT_OPEN;
		} catch (Exception e) {
			e.printStackTrace();
			return Failure.URL_CAN_NOT_OPEN;
		}

		try {
			// 获得输出流（根据客户端的需求决定是否输出）
			if (mWraper.mParamWraper != null) {
				out = conn.getOutputStream();
				mWraper.mParamWraper.writeParam(out);
				out.flush();
			}
			// 获得输入流
			int code = conn.getResponseCode();
			Log.i("HttpRequestUtil", "-------code:" + code);
			// Nothing is read for any other status; the result is ERROER.
			if (200 == code) {
				in = conn.getInputStream();
				// 解析返回内容并返回结果码
				return inputStreamToString(in, mWraper);
			} else {
				return Failure.ERROER;
			}

		} catch (IOException e) {
			// An IOException falls through, after the finally block, to the IO_ERROR return at the
			// end.
			e.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
			// Runtime exceptions, including ones thrown by the parser, map to ERROER.
			return Failure.ERROER;
		} finally {
			// Runs on every return path of this try, closing the streams before disconnecting.
			closeConnection(conn, in, out);
		}
		return Failure.IO_ERROR;
	}

	/**
	 * @return 判断是否是用htps连接
	 */
	public static boolean isHttpsConnect() {
		return isHttpsConnect;
	}

	/**
	 * 设置是否是用https来连接
	 * 
	 * @param isHttpsConnect
	 */
	public static void setHttpsConnect(boolean isHttpsConnect) {
		HttpRequestUtil.isHttpsConnect = isHttpsConnect;
	}

	/**
	 * 关闭相关流操作
	 * 
	 * @param conn
	 * @param in
	 * @param out
	 */
	public static void closeConnection(HttpURLConnection conn, InputStream in,
			OutputStream out) {
		if (out != null) {
			try {
				out.close();
			} catch (IOException e) {
			}
		}
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
		if (conn != null) {
			conn.disconnect();
		}
	}

	/**
	 * 将in流转为String型并交给解析器
	 * 
	 * @param in
	 * @return
	 */
	private static <T> int inputStreamToString(InputStream in, RequestWrapper<T> mWraper) {
		// Reads in 20 KB chunks into memory and decodes only after the whole body is buffered, so
		// a multi-byte UTF-8 character split across two reads still decodes correctly.
		byte[] temp = new byte[20 * 1024];
		int ch;
		String str = null;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			while ((ch = in.read(temp)) != -1) {
				bos.write(temp, 0, ch);
			}
			str = new String(bos.toByteArray(), "UTF-8");
			// 在此将信息传到请求接口中去 要在释放in之前进行
			mWraper.mParser.parse(str);
		} catch (IOException e) {
			return Failure.IO_ERROR;
		} catch (OutOfMemoryError e) {// 内存溢出，必须处理，尽快释放内存
			// An OutOfMemoryError on a very large body is caught and reported as IO_ERROR instead
			// of ending the worker thread.
			System.gc();
			e.printStackTrace();
			return Failure.IO_ERROR;
		} finally {
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
				}
			}
		}

		// SUCCESS means the body was read and the parser returned without throwing; the parser's
		// return value is not used here.
		return Failure.SUCCESS;
	}

}
