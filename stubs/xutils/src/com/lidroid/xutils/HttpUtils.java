package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.HttpEntity;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for xUtils 2's HttpUtils (com.lidroid.xutils.HttpUtils): sends a request over
 * HttpURLConnection on a thread of its own and reports to the RequestCallBack on the main thread.
 */
public class HttpUtils {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private int timeout = 15000;
	private int soTimeout = 15000;

	/** xUtils caches GET replies this long; the app sends POST and PUT only, so nothing is cached. */
	public HttpUtils configCurrentHttpCacheExpiry(long expiry) {
		return this;
	}

	public HttpUtils configTimeout(int timeout) {
		this.timeout = timeout;
		return this;
	}

	public HttpUtils configSoTimeout(int soTimeout) {
		this.soTimeout = soTimeout;
		return this;
	}

	/**
	 * xUtils returns an HttpHandler that can cancel the request, and it retries failed requests;
	 * this stub returns nothing and tries once.
	 */
	public void send(final HttpRequest.HttpMethod method, String url, final RequestParams params,
			final RequestCallBack<String> callBack) {
		final String requestUrl = params.buildUrl(url);
		handler.post(callBack::onStart);
		new Thread(() -> {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(requestUrl).openConnection();
				conn.setConnectTimeout(timeout);
				conn.setReadTimeout(soTimeout);
				conn.setRequestMethod(method.name());
				HttpEntity entity = params.getEntity();
				if (entity != null) {
					writeBody(conn, entity, params.getContentType(entity), callBack);
				}
				final int code = conn.getResponseCode();
				if (code / 100 == 2) {
					try (InputStream in = conn.getInputStream()) {
						final String result = new String(in.readAllBytes(), StandardCharsets.UTF_8);
						handler.post(() -> callBack.onSuccess(new ResponseInfo<>(result)));
					}
				} else {
					fail(callBack, code, conn.getResponseMessage());
				}
				conn.disconnect();
			} catch (IOException e) {
				fail(callBack, 0, e.getMessage());
			}
		}).start();
	}

	private void writeBody(HttpURLConnection conn, HttpEntity entity, String contentType,
			final RequestCallBack<String> callBack) throws IOException {
		final long total = entity.getContentLength();
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", contentType);
		if (total >= 0) {
			conn.setFixedLengthStreamingMode(total);
		} else {
			conn.setChunkedStreamingMode(0);
		}
		try (OutputStream out = new FilterOutputStream(conn.getOutputStream()) {
			private long current;

			@Override
			public void write(int b) throws IOException {
				write(new byte[] { (byte) b }, 0, 1);
			}

			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				out.write(b, off, len);
				final long now = current += len;
				handler.post(() -> callBack.onLoading(total, now, true));
			}
		}) {
			entity.writeTo(out);
		}
	}

	private void fail(final RequestCallBack<String> callBack, final int code, final String msg) {
		handler.post(() -> callBack.onFailure(new HttpException(code, msg), msg));
	}
}
