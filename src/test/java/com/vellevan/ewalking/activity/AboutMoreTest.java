/*
 * Tests the About and More screens against the local backend. They check the version label, the
 * contact dialog and the mail and dial intents, and the configuration dialog opened by a long
 * click on the logo. They also check a newer version offered by a changed seed, downloaded and
 * handed to the installer, and that the More buttons open their screens.
 */
package com.vellevan.ewalking.activity;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import server.BackendServer;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.vellevan.ewalking.AppTestCase;
import com.vellevan.ewalking.R;
import com.vellevan.ewalking.http.APIClient;

public class AboutMoreTest extends AppTestCase {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Each call clicks again and takes the newest dialog, so every clickOnItem acts on a freshly
	 * opened dialog.
	 */
	private static ShadowAlertDialog contactUs(AboutActivity about) {
		click(about, R.id.navigation_right_button);
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void aboutShowsVersionContactsAndConfiguration() throws Exception {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		// The screen's request must answer before the version label and dialogs are checked.
		waitForServer();
		assertEquals("版本 1.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());

		String phone = about.getString(R.string.contact_phone);
		// Item order matters: index 1 sends mail and index 2 dials, as the clicks below assume.
		assertArrayEquals(new String[] { "意见反馈", "发送邮件", phone }, contactUs(about).getItems());
		contactUs(about).clickOnItem(1);
		Intent mail = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO + " mailto:" + about.getString(R.string.email_receiver), mail.getAction() + " "
				+ mail.getData().getScheme() + ":" + mail.getData().getSchemeSpecificPart());
		contactUs(about).clickOnItem(2);
		// The started activity carries the dial intent inside EXTRA_INTENT, so the test unwraps it
		// before checking action and number.
		Intent dial = shadowOf(about).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_DIAL + " tel:" + phone, dial.getAction() + " " + dial.getData());
		// Digits and hyphens only, so the tel: URI holds the number unchanged.
		assertTrue("the number dialled", phone.matches("[0-9-]+"));

		about.findViewById(R.id.iv_logo).performLongClick();
		ShadowAlertDialog config = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("配置查询", config.getTitle().toString());
		// The item shows the absolute URL built from the base URL set in startServer.
		assertEquals("url : " + APIClient.getAbsoluteUrl("testme.php"), config.getItems()[0].toString());
	}

	@Test
	public void newerVersionIsDownloadedAndInstalled() throws Exception {
		// a server that offers version 1.1 (to phones that lock) and serves its package
		String seed = new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), UTF_8);
		File seedFile = folder.newFile("seed.json");
		// The replace must match the seed text exactly; if the seed changes, nothing is replaced,
		// no newer version is offered, and the test fails.
		Files.write(seedFile.toPath(), seed.replace("\"1.0.0\", \"release_notes\": \"首个版本。", "\"1.1\", \"release_notes\": \"更快")
				.getBytes(UTF_8));
		// These bytes are compared with the downloaded file at the end of the test.
		byte[] apk = "PK-new-version".getBytes(UTF_8);
		Files.write(folder.newFolder("files").toPath().resolve("ewalking.apk"), apk);
		// The server restarts with the new seed on a new port, so the base URL has to be set
		// again.
		server.stop();
		server = BackendServer.start(0, seedFile);
		APIClient.setBaseUrl("http://127.0.0.1:" + server.getPort() + "/ewalking/");

		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		waitForServer();
		about.findViewById(R.id.new_version_icon).performClick();
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("更快", shadowOf(update).getMessage().toString());
		update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent install = null;
		// The download finishes off the main looper, so the test polls up to 200 times at 50 ms,
		// about 10 seconds, idling each time to deliver callbacks. If nothing is started, install
		// stays null and the assertion below fails.
		for (int i = 0; i < 200 && install == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			install = shadowOf(about).getNextStartedActivity();
		}
		assertEquals(Intent.ACTION_VIEW + " application/vnd.android.package-archive", install.getAction() + " "
				+ install.getType());
		// The file the install intent points at must hold exactly the bytes written above.
		assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
	}

	@Test
	public void moreMenuOpensItsScreensAndAddsASportToday() throws Exception {
		// The More screens are checked with a user logged in.
		login("alice", "alice123");
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		// buttons and screens are paired by index: each click must start the class at the same
		// position.
		int[] buttons = { R.id.btn_feedback, R.id.btn_personal_center, R.id.btn_about };
		Class<?>[] screens = { FeedbackActivity.class, PersonalCenterActivity.class, AboutActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			click(more, buttons[i]);
			assertEquals(screens[i].getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
		}
		click(more, R.id.btn_add_sports);
		Intent add = shadowOf(more).getNextStartedActivity();
		// The extra must be today's date in yyyy-MM-dd form.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), add.getStringExtra("currentDate"));
		AddSportsActivity sports = Robolectric.buildActivity(AddSportsActivity.class, add).setup().get();
		waitForServer();
		// After its requests answer, the screen stays open with the date it was given.
		assertFalse(sports.isFinishing());
	}
}
