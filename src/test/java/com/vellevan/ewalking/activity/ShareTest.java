package com.vellevan.ewalking.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import com.vellevan.ewalking.AppTestCase;
import com.vellevan.ewalking.R;
import com.vellevan.ewalking.UserSettings;
import com.vellevan.ewalking.share.QzoneShare;
import com.vellevan.ewalking.share.ShareCore;

import totem.widget.SwitchButton;

public class ShareTest extends AppTestCase {

	/** The share service keeps its platforms for the life of the process: each test starts a new one. */
	@Before
	public void newShareService() {
		ReflectionHelpers.<Map<?, ?>> getStaticField(ShareSDK.class, "PLATFORMS").clear();
		ReflectionHelpers.setStaticField(ShareSDK.class, "appContext", null);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void shareSwitchesSignInOrOutAndPostingSharesToThePlatformsSwitchedOn() throws Exception {
		login("carol", "carol123");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		PersonalCenterActivity centre = hostTab(main, MainActivity.TAB_MORE);
		click(centre, R.id.share_setting);
		Intent next = shadowOf(centre).getNextStartedActivity();
		ShareSettingActivity settings = Robolectric.buildActivity(ShareSettingActivity.class, next).setup().get();
		SwitchButton sina = (SwitchButton) settings.findViewById(R.id.btn_auto_share2sinaweibo);
		SwitchButton tencent = (SwitchButton) settings.findViewById(R.id.btn_auto_share2qqweibo);
		Platform sinaWeibo = ShareSDK.getPlatform(settings, "SinaWeibo");

		sina.performClick();
		idle();
		assertTrue(sinaWeibo.isValid());
		assertEquals("SinaWeibo授权成功", ShadowToast.getTextOfLatestToast());
		assertTrue(UserSettings.getInstance().isAutoShare2SinaWeibo(false));
		settings.findViewById(R.id.btn_auto_share2weixin).performClick();
		assertTrue(UserSettings.getInstance().isAutoShare2Weixin(false));
		assertFalse(ShareSDK.getPlatform(settings, "WechatMoments").isValid());

		// a sign-in the user cancels turns the switch and the setting off again
		tencent.performClick();
		assertTrue(UserSettings.getInstance().isAutoShare2QQWeibo(false));
		Platform tencentWeibo = ShareSDK.getPlatform(settings, "TencentWeibo");
		tencentWeibo.setPlatformActionListener(null);
		settings.onCancel(tencentWeibo, Platform.ACTION_AUTHORIZE);
		idle();
		assertFalse(tencent.isChecked());
		assertFalse(UserSettings.getInstance().isAutoShare2QQWeibo(true));
		assertFalse(tencentWeibo.isValid());
		assertEquals("TencentWeibo取消授权", ShadowToast.getTextOfLatestToast());

		FeedAddActivity post = Robolectric.buildActivity(FeedAddActivity.class).setup().get();
		EditText content = (EditText) post.findViewById(R.id.et_content);
		assertTrue(content.getHint().toString().endsWith("新浪微博、微信"));
		content.setText("今天走了一万步");
		click(post, R.id.navigation_right_button);
		waitForServer();
		assertTrue(ShadowToast.showedToast(post.getString(R.string.share_completed)));
		for (String shared : new String[] { "SinaWeibo", "WechatMoments" }) {
			assertTrue(ShareSDK.getPlatform(post, shared).getPlatformActionListener().getClass().getName()
					.startsWith(ShareCore.class.getName()));
		}
		assertNull(ShareSDK.getPlatform(post, "Renren").getPlatformActionListener());

		sina.performClick();
		idle();
		assertFalse(sinaWeibo.isValid());
		assertFalse(UserSettings.getInstance().isAutoShare2SinaWeibo(true));
		assertEquals("新浪微博 取消授权", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void qzoneShareSharesTheTextWhenQQIsThereElseSaysItIsNot() {
		FeedAddActivity caller = Robolectric.buildActivity(FeedAddActivity.class).setup().get();
		QzoneShare share = new QzoneShare();
		share.SetqZoneShareData("今天走了8000步", caller);
		share.show(caller);
		idle();
		assertTrue(share.isFinished());
		assertEquals(caller.getString(R.string.qq_client_inavailable), ShadowToast.getTextOfLatestToast());

		ShareSDK.getPlatform(caller, "QQ").authorize();
		share = new QzoneShare();
		share.SetqZoneShareData("今天走了8000步", caller);
		share.show(caller);
		idle();
		assertTrue(share.isFinished());
		assertEquals(caller.getString(R.string.share_completed), ShadowToast.getTextOfLatestToast());
	}
}
