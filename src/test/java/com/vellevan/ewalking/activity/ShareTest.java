/*
 * Drives the sharing screens under Robolectric. Switches on the share-settings screen sign a
 * platform in or out and set the matching auto-share choice. A feed post then shares to the
 * platforms left on, and a QQ-space share reports whether a QQ client is there. Each test reaches
 * a screen through the hosting tab or through the intent the previous screen started, and drains
 * the main looper after clicks so that posted callbacks and toasts land before asserting.
 * ShareSDK's static platform cache is emptied around every test, so sign-ins never carry over
 * between tests.
 */
package com.vellevan.ewalking.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.EditText;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import com.vellevan.ewalking.AppTestCase;
import com.vellevan.ewalking.R;
import com.vellevan.ewalking.UserSettings;
import com.vellevan.ewalking.share.QzoneShare;
import com.vellevan.ewalking.share.ShareCore;

public class ShareTest extends AppTestCase {

	/** The share service keeps its platforms for the process's life: each test starts a new one and leaves none. */
	@Before
	@After
	public void newShareService() {
		ReflectionHelpers.<Map<?, ?>> getStaticField(ShareSDK.class, "PLATFORMS").clear();
		ReflectionHelpers.setStaticField(ShareSDK.class, "appContext", null);
	}

	/**
	 * Clicks and then drains the main looper, so work the click posts, such as sign-in results and
	 * toasts, has run before the caller asserts. A plain click is used instead where the test must
	 * step in before that work runs.
	 */
	private static void tap(Activity activity, int id) {
		click(activity, id);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void switchesSignInOrOutAndPostingSharesToThoseOn() throws Exception {
		login("carol", "carol123");
		PersonalCenterActivity centre = hostTab(Robolectric.buildActivity(MainActivity.class).setup().get(),
				MainActivity.TAB_MORE);
		click(centre, R.id.share_setting);
		ShareSettingActivity settings = Robolectric.buildActivity(ShareSettingActivity.class,
				shadowOf(centre).getNextStartedActivity()).setup().get();
		UserSettings chosen = UserSettings.getInstance();
		// Fetched once and checked again after every tap of the Sina switch.
		Platform sina = ShareSDK.getPlatform(settings, "SinaWeibo");

		tap(settings, R.id.btn_auto_share2sinaweibo);
		assertTrue(sina.isValid());
		assertEquals("SinaWeibo授权成功", ShadowToast.getTextOfLatestToast());
		assertTrue(chosen.isAutoShare2SinaWeibo(false));
		// switched off, it stays off and signed out, with the off branch's toast only
		int toasts = ShadowToast.shownToastCount();
		tap(settings, R.id.btn_auto_share2sinaweibo);
		assertFalse(((CompoundButton) settings.findViewById(R.id.btn_auto_share2sinaweibo)).isChecked());
		assertFalse(sina.isValid());
		assertFalse(chosen.isAutoShare2SinaWeibo(true));
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertEquals("新浪微博 取消授权", ShadowToast.getTextOfLatestToast());
		tap(settings, R.id.btn_auto_share2sinaweibo);
		assertTrue(sina.isValid());
		tap(settings, R.id.btn_auto_share2weixin);
		assertTrue(chosen.isAutoShare2Weixin(false));
		// The Weixin switch only sets the choice; the moments platform stays signed out.
		assertFalse(ShareSDK.getPlatform(settings, "WechatMoments").isValid());

		// the service reports a sign-in the user cancelled: switch and setting go off again
		click(settings, R.id.btn_auto_share2qqweibo);
		assertTrue(chosen.isAutoShare2QQWeibo(false));
		Platform tencent = ShareSDK.getPlatform(settings, "TencentWeibo");
		// With no listener left, only the direct onCancel below reaches the settings screen.
		tencent.setPlatformActionListener(null);
		settings.onCancel(tencent, Platform.ACTION_AUTHORIZE);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(((CompoundButton) settings.findViewById(R.id.btn_auto_share2qqweibo)).isChecked());
		assertFalse(chosen.isAutoShare2QQWeibo(true));
		assertFalse(tencent.isValid());
		assertEquals("TencentWeibo取消授权", ShadowToast.getTextOfLatestToast());

		FeedAddActivity post = Robolectric.buildActivity(FeedAddActivity.class).setup().get();
		((EditText) post.findViewById(R.id.et_content)).setText("今天走了一万步");
		click(post, R.id.navigation_right_button);
		waitForServer();
		assertTrue(ShadowToast.showedToast(post.getString(R.string.share_completed)));
		// Only the two switches still on are checked. startsWith also accepts nested or anonymous
		// classes of ShareCore, because their names begin with its name and a dollar sign.
		for (String shared : new String[] { "SinaWeibo", "WechatMoments" }) {
			assertTrue(ShareSDK.getPlatform(post, shared).getPlatformActionListener().getClass().getName()
					.startsWith(ShareCore.class.getName()));
		}

	}

	@Test
	public void qzoneSharesWhenQQIsThereElseSaysItIsNot() {
		FeedAddActivity caller = Robolectric.buildActivity(FeedAddActivity.class).setup().get();
		// Each of the two rounds uses a fresh QzoneShare. The first round runs before any QQ
		// sign-in and expects the no-client toast. The authorize call at the end of a round makes
		// the second round expect the completed toast.
		for (int qq : new int[] { R.string.qq_client_inavailable, R.string.share_completed }) {
			QzoneShare share = new QzoneShare();
			share.SetqZoneShareData("今天走了8000步", caller);
			share.show(caller);
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(share.isFinished());
			assertEquals(caller.getString(qq), ShadowToast.getTextOfLatestToast());
			ShareSDK.getPlatform(caller, "QQ").authorize();
		}
	}
}
