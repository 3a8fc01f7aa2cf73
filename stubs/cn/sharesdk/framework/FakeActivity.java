/*
 * Stand-in for the ShareSDK share and sign-in service's FakeActivity, written for this project (not the real
 * SDK).
 */
package cn.sharesdk.framework;

import android.content.Context;

/**
 * A screen-like object of the share service, driven without an Activity of its own: {@link #show(Context)}
 * attaches it to a context and runs {@link #onCreate()}; {@link #finish()} ends it.
 */
public class FakeActivity {

	private Context context;
	private boolean finished;

	/**
	 * Attaches to {@code context} and creates the screen.
	 */
	public void show(Context context) {
		this.context = context;
		finished = false;
		onCreate();
	}

	public void onCreate() {
		finished = false;
	}

	public Context getContext() {
		return context;
	}

	public void finish() {
		finished = true;
		context = null;
	}

	public boolean isFinished() {
		return finished;
	}
}
