/*
 * Checks how the app learns of new versions. Opening the Sport tab or the About screen asks the
 * backend for the latest version and stores the answer in the "app_config" file. Depending on that
 * answer the app stays quiet, shows the About screen's new-version icon, or shows a dialog on
 * Sport for a forced update. The first test uses the default server. The second starts its own
 * BackendServer from an edited copy of the seed data and points APIClient at it, resetting the
 * screen flag and stopping that server in finally.
 */
package com.vellevan.ewalking.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import server.BackendServer;
import totem.util.FileUtil;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.vellevan.ewalking.App;
import com.vellevan.ewalking.AppTestCase;
import com.vellevan.ewalking.Constants;
import com.vellevan.ewalking.Preferences;
import com.vellevan.ewalking.R;
import com.vellevan.ewalking.http.APIClient;

public class VersionTest extends AppTestCase {

	/**
	 * Reads the "lastest_version" key, spelled as stored, from the JSON the app wrote after its
	 * last version check.
	 */
	private static String storedVersion() {
		return JSON.parseObject(FileUtil.readFile(App.getCurrentApp(), "app_config")).getString("lastest_version");
	}

	/**
	 * Waiting for the server lets the version request that Sport starts on opening answer before
	 * any assertion reads its result.
	 */
	private static SportActivity openSport() throws InterruptedException {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		SportActivity sport = hostTab(main, MainActivity.TAB_SPORT);
		waitForServer();
		return sport;
	}

	private static View openAboutIcon() throws InterruptedException {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		waitForServer();
		return about.findViewById(R.id.new_version_icon);
	}

	@Test
	public void theSameVersionIsStoredAndNothingIsOffered() throws Exception {
		openSport();
		assertEquals("1.0.0", storedVersion());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// Deleting the config first shows that the About screen writes it again on its own check
		// rather than relying on the file Sport left.
		FileUtil.deleteFile(App.getCurrentApp(), "app_config");
		assertEquals(View.GONE, openAboutIcon().getVisibility());
		assertEquals("1.0.0", storedVersion());
	}

	@Test
	public void aNewerVersionShowsTheIconAndForcedUpdateTheDialog() throws Exception {
		JSONObject seed = JSON.parseObject(new String(Files.readAllBytes(new File("stubs/server/seed.json").toPath()),
				StandardCharsets.UTF_8));
		JSONObject versions = seed.getJSONObject("versions");
		// The default build reads "android_lock", which becomes forced at 1.1.0; the keep-bright
		// build reads "android_notlock", which becomes 1.2 but not forced.
		versions.getJSONObject("android_lock").fluentPut("lastest_version", "1.1.0").put("enforce_update", 1);
		versions.getJSONObject("android_notlock").put("lastest_version", "1.2");
		File file = File.createTempFile("seed", ".json");
		file.deleteOnExit();
		Files.write(file.toPath(), seed.toJSONString().getBytes(StandardCharsets.UTF_8));
		// Port 0 lets the server pick a free port, which getPort returns for the base URL.
		BackendServer newer = BackendServer.start(0, file);
		APIClient.setBaseUrl("http://127.0.0.1:" + newer.getPort() + "/ewalking/");
		try {
			assertEquals(View.VISIBLE, openAboutIcon().getVisibility());
			assertEquals("1.1.0", storedVersion());

			SportActivity sport = openSport();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(dialog.isShowing());
			assertEquals(sport.getString(R.string.find_new_version), shadowOf(dialog).getTitle());
			assertEquals("首个版本。", shadowOf(dialog).getMessage());
			// "later": no check for three days
			dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			// With the postponement stored, the next Sport opening makes no request, so the
			// app_config deleted just before stays absent.
			assertTrue(Preferences.getPreferences(sport).getLong(SportActivity.Check_Version_DELAY_TIME, 0) > 0);
			FileUtil.deleteFile(App.getCurrentApp(), "app_config");
			openSport();
			assertFalse(FileUtil.exists(App.getCurrentApp(), "app_config"));

			// the keep-light build asks for its own config: newer but not forced, so no dialog
			Preferences.getPreferences(sport).putLong(SportActivity.Check_Version_DELAY_TIME, 0);
			Constants.Config.KEEP_SCREEN_BRIGHT = true;
			// After the reset, a null latest dialog means this opening showed none, rather than
			// only that the earlier dialog is gone.
			ShadowAlertDialog.reset();
			openSport();
			assertEquals("1.2", storedVersion());
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
		} finally {
			Constants.Config.KEEP_SCREEN_BRIGHT = false;
			newer.stop();
		}
	}
}
