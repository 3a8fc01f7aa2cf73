/*
 * Keeps the single Application instance reachable from static code and, when the process starts,
 * sets up image loading, crash reporting and the shared values in Constants. It also tracks
 * whether the app has come back from the background. The lifecycle callbacks count the screens
 * that are started. When that count falls to zero outside a configuration change, inBackground is
 * set, and the next start from zero turns it into wasInBackground. The resumed screen can read
 * that flag until a task posted to the main looper clears it. Lifecycle callbacks all run on the
 * main thread, so the counters are only touched there.
 */
package com.vellevan.ewalking;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.vellevan.ewalking.activity.PersonalCenterActivity;
import com.vellevan.ewalking.util.CrashHandler;
import com.vellevan.ewalking.util.SportsTypeUtil;

public class App extends Application {

	/**
	 * Null until onCreate runs; getPreferenceManager hands it to PreferencesManager as it stands.
	 */
	private static App currentApp = null;

	/**
	 * True from the moment the app comes back from the background (no activity of it was started)
	 * until the activity that came back has resumed, so that MainActivity.onResume sees it.
	 */
	public boolean wasInBackground = false;

	/**
	 * Number of screens between onStart and onStop, counted over all activities of the process.
	 */
	private int startedActivities = 0;
	private boolean inBackground = false;
	private Handler handler;

	public static App getCurrentApp() {
		return currentApp;
	}

	public static PreferencesManager getPreferenceManager() {
		return PreferencesManager.getInstance(currentApp);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before anything else, because Constants.initUserInfo below reaches the app through
		// getCurrentApp and getPreferenceManager.
		currentApp = this;
		// Bound to the main looper, so the posted reset of wasInBackground runs only after the
		// main-thread work now under way has finished.
		handler = new Handler(Looper.getMainLooper());

		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		CrashHandler.getInstance().init(this);

		Constants.screenWidth = getResources().getDisplayMetrics().widthPixels;
		Constants.sportsTypeXmls = SportsTypeUtil.getSportsType(this);
		// The keep-bright switch is copied from the settings once per process start and is off
		// when it was never saved.
		Constants.Config.KEEP_SCREEN_BRIGHT = Preferences.getPreferences(this)
				.getBoolean(PersonalCenterActivity.MOBIEL_KEEP_LIGHT, false);
		// Must come after currentApp is set, since it reads the stored profile and derives
		// stepSize and calorie from it.
		Constants.initUserInfo();

		registerActivityLifecycleCallbacks(lifecycleCallbacks);
	}

	private ActivityLifecycleCallbacks lifecycleCallbacks = new ActivityLifecycleCallbacks() {

		@Override
		public void onActivityStarted(Activity activity) {
			// Example: the home key stops the last screen, so the count goes from 1 to 0 and
			// inBackground is set. On return the start sees 0 and inBackground, marks
			// wasInBackground, and the count goes back to 1.
			if (startedActivities == 0 && inBackground) {
				inBackground = false;
				wasInBackground = true;
			}
			startedActivities++;
		}

		@Override
		public void onActivityResumed(Activity activity) {
			// The crash dialog needs a screen's window (the application context has none to show
			// it on): it is built on the screen last in front.
			CrashHandler.getInstance().init(activity);
			if (wasInBackground) {
				// Cleared only after this resume has run to its end: a tab host resumes its
				// children within its own onResume and reads the flag after that.
				handler.post(new Runnable() {
					@Override
					public void run() {
						wasInBackground = false;
					}
				});
			}
		}

		@Override
		public void onActivityStopped(Activity activity) {
			// The count is never taken below zero.
			if (startedActivities > 0) {
				startedActivities--;
			}
			// A screen rotation stops and starts again at once; that is no trip to the background.
			if (startedActivities == 0 && !activity.isChangingConfigurations()) {
				inBackground = true;
			}
		}

		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		}

		@Override
		public void onActivityPaused(Activity activity) {
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
		}
	};
}
