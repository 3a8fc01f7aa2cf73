/*
 * Stand-in for the async HTTP library's AsyncHttpResponseHandler, written for this project (not the real
 * android-async-http library): only the members the app overrides and calls.
 */
package com.loopj.android.http;

/**
 * Receives the outcome of one request made through {@link AsyncHttpClient}. In order:
 * {@link #onPreExecute()} on the calling thread just before the request is submitted; then, on the main
 * thread, {@link #onStart()}, one of {@link #onSuccess(int, String)} (a 2xx reply) or
 * {@link #onFailure(Throwable, String)} (a non-2xx reply, with the body, or an I/O error, with null), and
 * {@link #onFinish()}. After {@link #cancle()} none of the later callbacks is made, onFinish included.
 * The callbacks here do nothing; subclasses override the ones they need.
 */
public class AsyncHttpResponseHandler {

	private volatile boolean cancelled;

	/** The request is about to be submitted (called on the calling thread). */
	protected void onPreExecute() {
		// a hook for subclasses
	}

	/** The request has started. */
	public void onStart() {
		// a hook for subclasses
	}

	/** The server answered with a 2xx status; {@code content} is the body. */
	public void onSuccess(int statusCode, String content) {
		// a hook for subclasses
	}

	/**
	 * The request failed: {@code content} is the body of a non-2xx reply (the error's message says
	 * "HTTP &lt;code&gt;"), or null when no reply arrived.
	 */
	public void onFailure(Throwable error, String content) {
		// a hook for subclasses
	}

	/** The request is over, after onSuccess or onFailure. */
	public void onFinish() {
		// a hook for subclasses
	}

	/**
	 * Stops every later callback of this handler, onFinish included. The request itself is abandoned if it
	 * has not been sent yet.
	 */
	public void cancle() {
		cancelled = true;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	// Called by AsyncHttpClient on the delivering thread; each drops the call once cancelled.

	void dispatchPreExecute() {
		if (!cancelled) {
			onPreExecute();
		}
	}

	void dispatchStart() {
		if (!cancelled) {
			onStart();
		}
	}

	void dispatchSuccess(int statusCode, String content) {
		if (!cancelled) {
			onSuccess(statusCode, content);
		}
	}

	void dispatchFailure(Throwable error, String content) {
		if (!cancelled) {
			onFailure(error, content);
		}
	}

	void dispatchFinish() {
		if (!cancelled) {
			onFinish();
		}
	}
}
