/*
 * Covers the Sport tab's phone-counted steps against the in-test server. The upload button stores
 * today's count and shares it to the enabled platforms, and it says why when there is no network
 * or no login. Opening the tab after login replaces the shown count with the server's total, or
 * reports a refused or unreadable sync. Steps come from walk in the phone-step base case, and
 * serverHolds seeds the server through the same upload API. listenToShares wraps each platform's
 * share listener once the tab broadcasts its reset, so the shared text can be read back.
 */
package com.vellevan.ewalking.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.vellevan.ewalking.App;
import com.vellevan.ewalking.Constants;
import com.vellevan.ewalking.R;
import com.vellevan.ewalking.UserSettings;
import com.vellevan.ewalking.http.APIManager;
import com.vellevan.ewalking.model.net.UploadDeviceStepRequest;
import com.vellevan.ewalking.service.PhoneStepTestCase;
import com.vellevan.ewalking.util.DurationRecordManager;
import com.vellevan.ewalking.widget.PieView;

public class SportUploadAndSyncTest extends PhoneStepTestCase {

	private static final String[] PLATFORMS = { "SinaWeibo", "Renren", "TencentWeibo", "WechatMoments" };

	private final Context app = RuntimeEnvironment.getApplication();
	private final String today = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());

	/** Notes the text each platform shares, listening after the Sport tab to its upload broadcast. */
	private HashMap<String, String> listenToShares() {
		final HashMap<String, String> shared = new HashMap<String, String>();
		// The receiver runs when the reset broadcast arrives, so it wraps whatever listener each
		// platform holds at that moment. The wrapper records the text of share completions and
		// forwards every completion to the listener it replaced, while errors and cancels stop at
		// the wrapper.
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				for (String name : PLATFORMS) {
					Platform platform = ShareSDK.getPlatform(app, name);
					final PlatformActionListener sharer = platform.getPlatformActionListener();
					platform.setPlatformActionListener(new PlatformActionListener() {
						public void onComplete(Platform p, int action, HashMap<String, Object> result) {
							if (action == Platform.ACTION_SHARE) {
								shared.put(p.getName(), (String) result.get("text"));
							}
							// A platform that had no listener still gets its share recorded; there
							// is simply nothing to forward to.
							if (sharer != null) {
								sharer.onComplete(p, action, result);
							}
						}

						public void onError(Platform p, int action, Throwable error) {
						}

						public void onCancel(Platform p, int action) {
						}
					});
				}
			}
		}, new IntentFilter(SportActivity.RECEIVER_RESET_DATA));
		return shared;
	}

	/** Earlier today this account uploaded from elsewhere: the server holds the day's total. */
	private void serverHolds(int steps) throws InterruptedException {
		UploadDeviceStepRequest request = new UploadDeviceStepRequest();
		request.setUser_id("1");
		request.setVcode(App.getPreferenceManager().getVCode(""));
		request.setDevice_type(1);
		request.setAuto(1);
		// Builds a one-entry JSON object that maps today's yyyy-MM-dd date to the count, for
		// example {"<today>":2000}.
		request.setSteps("{\"" + today + "\":" + steps + "}");
		APIManager.uploadDeviceStep(request, new AsyncHttpResponseHandler());
		waitForServer();
	}

	private SportActivity openSportAfterLogin() throws InterruptedException {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		SportActivity sport = hostTab(main, MainActivity.TAB_SPORT);
		waitForServer();
		return sport;
	}

	private static int shownSteps(SportActivity sport) {
		return ((PieView) sport.findViewById(R.id.pieView)).getCurrentValue();
	}

	@Test
	public void theUploadButtonSharesAndUploadsTodaysSteps() throws InterruptedException {
		login("alice", "alice123");
		UserSettings.getInstance().setAutoShare2SinaWeibo(true);
		UserSettings.getInstance().setAutoShare2Weixin(true);
		SportActivity sport = openSport();
		waitForServer();
		walk(20);
		HashMap<String, String> shared = listenToShares();

		click(sport, R.id.upload);
		waitForServer();
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		assertEquals(20, server.getStoredSteps("1", today));
		// The expected text joins the month and day, the step count and the fuel text the screen
		// shows, in the form the app writes it.
		String text = new SimpleDateFormat("MM月dd日").format(new Date()) + "我走了20步，消耗"
				+ text(sport, R.id.tv_step_fule) + "。";
		// Renren and TencentWeibo were never switched on, so only the two enabled platforms appear
		// in the map.
		assertEquals(2, shared.size());
		assertEquals(text, shared.get("SinaWeibo"));
		assertEquals(text, shared.get("WechatMoments"));
	}

	@Test
	public void withoutNetworkOrLoginTheUploadButtonOnlySaysWhy() throws InterruptedException {
		SportActivity sport = openSport();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The real network info is kept so the second click can run with a network again; setting
		// null makes the device look offline.
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		click(sport, R.id.upload);
		waitForServer();
		assertEquals(sport.getString(R.string.loading_server_failure), ShadowToast.getTextOfLatestToast());

		shadowOf(cm).setActiveNetworkInfo(network);
		click(sport, R.id.upload);
		waitForServer();
		// This test never logs in, so with the network back the refusal is for the missing login.
		assertEquals(sport.getString(R.string.you_have_not_login), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void afterLoginTheServersTotalBecomesTodaysCount() throws InterruptedException {
		openSport();
		walk(10);
		login("alice", "alice123");
		serverHolds(2000);

		SportActivity sport = openSportAfterLogin();
		assertEquals(2000, shownSteps(sport));
		// 2000 steps at alice's 0.68 m per step is 1360 m, which shows as 1.36 to two decimals.
		assertEquals("1.36公里", text(sport, R.id.tv_step_distance));
		// The steps walked logged out were put aside as a day of their own, to upload with the next upload.
		assertEquals(10, DurationRecordManager.getInstance().getTotalStepNumber(app, today));
	}

	@Test
	public void aRefusedSyncSaysWhyAndKeepsThePhonesCount() throws Exception {
		login("alice", "alice123");
		serverHolds(2000);
		// A wrong verification code makes the server refuse the sync, and the shown count stays at
		// the phone's 0.
		App.getPreferenceManager().setVCode("stale");

		SportActivity sport = openSportAfterLogin();
		assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
		assertEquals(0, shownSteps(sport));

		// an empty answer is no sync either
		Constants.LogicControl.FIRST_LOGIN_IN = true;
		answerEveryCallWith("");
		sport = openSportAfterLogin();
		assertEquals(sport.getString(R.string.data_format_error), ShadowToast.getTextOfLatestToast());
		assertEquals(0, shownSteps(sport));
	}
}
