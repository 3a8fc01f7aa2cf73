/*
 * Stand-in for the async HTTP library's SyncHttpClient, written for this project (not the real
 * android-async-http library).
 */
package com.loopj.android.http;

import java.util.ArrayList;
import java.util.List;

/**
 * An {@link AsyncHttpClient} whose post returns only after the request is over and the handler's callbacks
 * (onPreExecute, onStart, onSuccess or onFailure, onFinish) have all been made, on the calling thread. For
 * work that must be done before the caller goes on, such as sending a crash report right before the process
 * exits. The network part runs on a helper thread that the caller waits for, so that the platform's ban on
 * network use from the main thread does not apply.
 */
public class SyncHttpClient extends AsyncHttpClient {

	/** One request at a time per client. */
	private final Object requestLock = new Object();
	/** Callbacks of the request running now, kept for the calling thread; null between requests. */
	private List<Runnable> callbacks;

	public SyncHttpClient() {
	}

	@Override
	protected void submit(Runnable task) {
		synchronized (requestLock) {
			synchronized (this) {
				callbacks = new ArrayList<Runnable>();
			}
			Thread worker = new Thread(task, "SyncHttpClient");
			worker.start();
			boolean interrupted = false;
			while (worker.isAlive()) {
				try {
					worker.join();
				} catch (InterruptedException e) {
					interrupted = true;
				}
			}
			List<Runnable> toRun;
			synchronized (this) {
				toRun = callbacks;
				callbacks = null;
			}
			for (Runnable callback : toRun) {
				callback.run();
			}
			if (interrupted) {
				Thread.currentThread().interrupt();
			}
		}
	}

	@Override
	protected void deliver(Runnable callback) {
		synchronized (this) {
			if (callbacks != null) {
				callbacks.add(callback);
				return;
			}
		}
		callback.run();
	}
}
