/*
 * Stand-in for the async HTTP library's AsyncHttpClient, written for this project (not the real
 * android-async-http library).
 */
package com.loopj.android.http;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Sends HTTP requests with java.net.HttpURLConnection on a worker thread and reports to an
 * {@link AsyncHttpResponseHandler} on the main looper (directly on the worker where there is no main looper,
 * as on a plain JVM). The handler's onPreExecute runs on the calling thread before the request is submitted.
 * See {@link SyncHttpClient} for requests that must complete before the call returns.
 */
public class AsyncHttpClient {

	private static final int DEFAULT_TIMEOUT = 20 * 1000;

	private static final AtomicInteger THREAD_NUMBER = new AtomicInteger();
	private static final ExecutorService POOL = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "AsyncHttpClient-" + THREAD_NUMBER.incrementAndGet());
			t.setDaemon(true);
			return t;
		}
	});

	/** Requests submitted whose callbacks have not all been handed to the main looper yet. */
	private static final Object PENDING_LOCK = new Object();
	private static int pending;

	private static Handler mainHandler;

	public AsyncHttpClient() {
	}

	/**
	 * POST the params to {@code url}: urlencoded, or multipart/form-data when a file is attached.
	 */
	public void post(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		send(url, params == null ? new RequestParams() : params, handler);
	}

	/**
	 * Waits until every request submitted so far (by any client) has handed all its callbacks to the main
	 * looper, for tests and runs that then drain the looper.
	 *
	 * @return true if none is pending any more, false if the time ran out
	 */
	public static boolean waitForPendingRequests(long timeoutMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMillis;
		synchronized (PENDING_LOCK) {
			while (pending > 0) {
				long left = end - System.currentTimeMillis();
				if (left <= 0) {
					return false;
				}
				PENDING_LOCK.wait(left);
			}
			return true;
		}
	}

	private void send(final String url, final RequestParams params,
			final AsyncHttpResponseHandler handler) {
		final AsyncHttpResponseHandler h = handler != null ? handler : new AsyncHttpResponseHandler();
		h.dispatchPreExecute();
		synchronized (PENDING_LOCK) {
			pending++;
		}
		Runnable task = new Runnable() {
			@Override
			public void run() {
				try {
					execute(url, params, h);
				} finally {
					synchronized (PENDING_LOCK) {
						pending--;
						PENDING_LOCK.notifyAll();
					}
				}
			}
		};
		try {
			submit(task);
		} catch (RuntimeException e) {
			synchronized (PENDING_LOCK) {
				pending--;
				PENDING_LOCK.notifyAll();
			}
			throw e;
		}
	}

	/**
	 * Runs a request task; here on the shared worker pool.
	 */
	protected void submit(Runnable task) {
		POOL.execute(task);
	}

	/**
	 * Hands a callback to the thread that delivers them; here the main looper, if there is one.
	 */
	protected void deliver(Runnable callback) {
		Handler handler = mainHandler();
		if (handler == null) {
			callback.run();
		} else {
			handler.post(callback);
		}
	}

	private static synchronized Handler mainHandler() {
		Looper main;
		try {
			main = Looper.getMainLooper();
		} catch (RuntimeException notOnAndroid) {
			main = null;
		}
		if (main == null) {
			return null;
		}
		if (mainHandler == null || mainHandler.getLooper() != main) {
			mainHandler = new Handler(main);
		}
		return mainHandler;
	}

	private void execute(String url, RequestParams params, final AsyncHttpResponseHandler h) {
		deliver(new Runnable() {
			@Override
			public void run() {
				h.dispatchStart();
			}
		});
		int code = -1;
		String body = null;
		Throwable error = null;
		if (!h.isCancelled()) {
			HttpURLConnection conn = null;
			try {
				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(DEFAULT_TIMEOUT);
				conn.setReadTimeout(DEFAULT_TIMEOUT);
				conn.setUseCaches(false);
				conn.setRequestMethod("POST");
				String boundary = "----FormBoundary" + UUID.randomUUID().toString().replace("-", "");
				byte[] payload = params.toBody(boundary);
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", params.contentType(boundary));
				conn.setFixedLengthStreamingMode(payload.length);
				OutputStream out = conn.getOutputStream();
				try {
					out.write(payload);
					out.flush();
				} finally {
					out.close();
				}
				code = conn.getResponseCode();
				InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
				body = in == null ? null : readBody(in, charsetOf(conn.getContentType()));
				if (code < 200 || code >= 300) {
					error = new Exception("HTTP " + code);
				}
			} catch (IOException e) {
				error = e;
			} catch (RuntimeException e) {
				// e.g. a malformed URL
				error = e;
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
		final int statusCode = code;
		final String content = body;
		final Throwable failure = error;
		if (!h.isCancelled()) {
			deliver(new Runnable() {
				@Override
				public void run() {
					if (failure == null) {
						h.dispatchSuccess(statusCode, content);
					} else {
						h.dispatchFailure(failure, content);
					}
				}
			});
		}
		deliver(new Runnable() {
			@Override
			public void run() {
				h.dispatchFinish();
			}
		});
	}

	private static String charsetOf(String contentType) {
		if (contentType != null) {
			for (String part : contentType.split(";")) {
				String p = part.trim();
				if (p.toLowerCase().startsWith("charset=")) {
					String cs = p.substring(8).trim().replace("\"", "");
					if (cs.length() > 0) {
						return cs;
					}
				}
			}
		}
		return "UTF-8";
	}

	private static String readBody(InputStream in, String charset) throws IOException {
		try {
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] chunk = new byte[8192];
			int n;
			while ((n = in.read(chunk)) != -1) {
				buffer.write(chunk, 0, n);
			}
			try {
				return new String(buffer.toByteArray(), charset);
			} catch (java.io.UnsupportedEncodingException e) {
				return new String(buffer.toByteArray(), "UTF-8");
			}
		} finally {
			in.close();
		}
	}
}
