/*
 * Base class for the app tests. Before each test it clears the app's static state, binds a
 * StepCounterService built under Robolectric, starts BackendServer on a free loopback port from
 * the seed file, and points APIClient at it. After each test it stops the servers. The helpers
 * drive the app as a user would: logging in through the screen, hosting a tab's activity, and
 * flushing pending HTTP answers onto the main looper.
 */
package com.vellevan.ewalking;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowTabHost;

import server.BackendServer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import android.app.Activity;
import android.app.TabActivity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.loopj.android.http.AsyncHttpClient;
import com.vellevan.ewalking.activity.LoginActivity;
import com.vellevan.ewalking.activity.SportActivity;
import com.vellevan.ewalking.pw.DeviceTypePW;
import com.vellevan.ewalking.service.StepCounterService;
import com.vellevan.ewalking.util.PushUtil;
import com.vellevan.ewalking.util.DurationRecordManager;
import com.vellevan.ewalking.util.StepDataManager;

/**
 * Runs the app under Robolectric (the host) against the backend's replacement on a free loopback port.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	/**
	 * Replaced by tests that need a different seed; stopServer stops whichever instance is
	 * current.
	 */
	protected BackendServer server;

	protected StepCounterService stepService;

	/**
	 * Null until answerEveryCallWith is first called; stopServer stops it only if it exists.
	 */
	private HttpServer fixedAnswer;

	@Before
	public void startServer() throws Exception {
		// Runs first so that the service and server built below start from a blank static state.
		resetSingletons();
		// The host binds the step service for the Sport tab.
		stepService = Robolectric.buildService(StepCounterService.class).create().get();
		// Any bindService call for StepCounterService now receives this instance's binder, so the
		// app talks to the service built here.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), StepCounterService.class), stepService.onBind(null));
		// Port 0 lets the system choose a free port; getPort gives the one actually chosen, which
		// the base URL needs on the next line.
		server = BackendServer.start(0, new File("stubs/server/seed.json"));
		com.vellevan.ewalking.http.APIClient.setBaseUrl("http://127.0.0.1:" + server.getPort() + "/ewalking/");
	}

	@After
	public void stopServer() {
		server.stop();
		if (fixedAnswer != null) {
			fixedAnswer.stop(0);
		}
	}

	/** Points the app at a server that answers every call with the same body, until the test ends. */
	protected void answerEveryCallWith(String body) throws IOException {
		// Encodes the body once; every request gets the same bytes.
		final byte[] bytes = body.getBytes("UTF-8");
		// Only one fixed-answer server runs at a time, so a second call replaces the first.
		if (fixedAnswer != null) {
			fixedAnswer.stop(0);
		}
		fixedAnswer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		fixedAnswer.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				// With the com.sun HttpServer, a length of 0 means chunked output of any size. The
				// status is always 200, whatever the path or method.
				exchange.sendResponseHeaders(200, 0);
				OutputStream out = exchange.getResponseBody();
				out.write(bytes);
				out.close();
			}
		});
		fixedAnswer.start();
		// The "/" context matches every path, so the /ewalking/ prefix and every API name reach
		// the same handler.
		com.vellevan.ewalking.http.APIClient.setBaseUrl("http://127.0.0.1:" + fixedAnswer.getAddress().getPort() + "/ewalking/");
	}

	/** The sandbox outlives a test, and so do the app's singletons: each test starts from a new process's state. */
	private static void resetSingletons() throws Exception {
		// Only the field declared on each class is changed; no instance methods run.
		setStatic(PreferencesManager.class, "instance", null);
		setStatic(Preferences.class, "instance", null);
		setStatic(UserSettings.class, "instance", null);
		setStatic(DurationRecordManager.class, "instance", null);
		setStatic(StepDataManager.class, "instance", null);
		setStatic(StepCounterService.class, "isValidStep", false);
		setStatic(StepCounterService.class, "isCounting", false);
		setStatic(StepCounterService.class, "stepNumberBeforeValid", 0);
		setStatic(StepCounterService.class, "preContinueNumber", 0);
		setStatic(StepCounterService.class, "preStepNumber", 0);
		// Must follow the reset of StepDataManager.instance above, so getInstance builds a fresh
		// manager and the service's static points at it instead of at the previous test's.
		setStatic(StepCounterService.class, "stepDataManager", StepDataManager.getInstance());
		setStatic(PushUtil.class, "instance", null);
		setStatic(LocalBroadcastManager.class, "mInstance", null);
		SportActivity.instance = null;
		SportActivity.deviceType = DeviceTypePW.deviceTypes[0];
		Constants.LogicControl.FIRST_LOGIN_IN = false;
		// Runs last, after the flags above, so the session is rebuilt from the cleared state; with
		// no stored login, Constants.hasLogin is false at the start of a test.
		Constants.initUserInfo();
	}

	private static void setStatic(Class<?> cls, String name, Object value) throws Exception {
		// getDeclaredField finds only fields declared by that class itself; a renamed field throws
		// here and fails every test at setup.
		Field field = cls.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/** Lets every request in flight answer and delivers the callbacks on the main looper. */
	protected static void waitForServer() throws InterruptedException {
		// Five rounds, because a callback delivered by idle can start a new request, which the
		// next round waits for. A chain longer than five is not waited for.
		for (int i = 0; i < 5; i++) {
			AsyncHttpClient.waitForPendingRequests(10000);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Logs in through the login screen, as a user does. */
	protected static void login(String username, String password) throws InterruptedException {
		// A new LoginActivity each time, so the fields start empty before the username and
		// password are typed.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_username)).setText(username);
		((EditText) login.findViewById(R.id.et_password)).setText(password);
		login.findViewById(R.id.navigation_right_button).performClick();
		// Lets the login request answer and its callback store the session before the caller
		// checks anything.
		waitForServer();
	}

	/** Plays the tab host's part: builds the tab's activity from its TabSpec intent, with the TabActivity as parent. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T hostTab(TabActivity main, String tag) {
		// The spec is looked up by tag; the tag must name a tab MainActivity added.
		ShadowTabHost.ShadowTabSpec spec = Shadows.shadowOf(Shadows.shadowOf(main.getTabHost()).getSpecByTag(tag));
		Intent intent = spec.getContentAsIntent();
		Class<T> cls;
		try {
			// The activity class comes from the intent's component, so the tab's own intent
			// decides what is built; an unknown name fails the test as an AssertionError.
			cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
		org.robolectric.android.controller.ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
		// The parent is set before setup so the tab activity already sees the TabActivity while it
		// is being created.
		shadowOf(controller.get()).setParent(main);
		return controller.setup().get();
	}

	/** The items a list holds, its header and footer aside. */
	protected static int rowCount(ListView lv) {
		// A list with 5 entries, 1 header and 1 footer gives 3.
		return lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		view.performClick();
	}
}
