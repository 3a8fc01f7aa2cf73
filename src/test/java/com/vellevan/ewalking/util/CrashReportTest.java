/*
 * Checks the crash path. The installed default handler shows a dialog on the activity in front.
 * When the dialog button is pressed, it sends the report to the server, writes one line to
 * logcat.txt under TT_TEMP and exits with status 0. The test swaps in its own handler and a
 * SecurityManager whose checkExit throws. That turns the exit into a SecurityException carrying
 * the number of reports received so far, which the temporary handler catches.
 */
package com.vellevan.ewalking.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import android.app.AlertDialog;
import android.os.Build;
import android.os.Environment;
import android.view.ContextThemeWrapper;

import com.vellevan.ewalking.AppTestCase;
import com.vellevan.ewalking.Constants;
import com.vellevan.ewalking.activity.AboutActivity;

public class CrashReportTest extends AppTestCase {

	@Test
	public void crashDialogLogsAndSendsTheReportThenExits() throws Exception {
		login("alice", "alice123");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// a log past 3 MB is dropped before the report goes in
		File log = new File(Constants.Directorys.TT_TEMP, "logcat/logcat.txt");
		log.getParentFile().mkdirs();
		RandomAccessFile old = new RandomAccessFile(log, "rw");
		// The file is one byte over the limit; the final check that the log holds a single report
		// line proves the old content was dropped.
		old.setLength(3 * 1024 * 1024 + 1);
		old.close();
		AboutActivity front = Robolectric.buildActivity(AboutActivity.class).setup().get();

		// At this point the default handler is the app's crash handler; it is kept both to call
		// and to restore in finally.
		Thread.UncaughtExceptionHandler crashHandler = Thread.getDefaultUncaughtExceptionHandler();
		crashHandler.uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
		AlertDialog dialog = null;
		// The dialog appears from another thread, so the test polls up to 200 times at 50 ms,
		// about 10 s.
		for (int i = 0; i < 200 && (dialog == null || !dialog.isShowing()); i++) {
			Thread.sleep(50);
			dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		}
		assertTrue(dialog.isShowing());
		assertEquals("程序崩溃了...", shadowOf(dialog).getMessage().toString());
		// on the screen in front: the application context has no window to show a dialog on
		assertSame(front, ((ContextThemeWrapper) dialog.getContext()).getBaseContext());
		// No report reaches the server before the button is pressed.
		assertTrue(server.getCrashLogs().isEmpty());

		final Throwable[] ended = new Throwable[1];
		final CountDownLatch exited = new CountDownLatch(1);
		// The temporary handler receives the SecurityException from the dialog's thread, so the
		// test can await it instead of crashing.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread t, Throwable e) {
				ended[0] = e;
				exited.countDown();
			}
		});
		SecurityManager previous = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			// The empty checkPermission allows everything except exit, including restoring the
			// previous manager in finally.
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				// the report is already at the server when the process ends
				throw new SecurityException("exit " + status + " with " + server.getCrashLogs().size() + " report");
			}
		});
		try {
			// "我知道了", handled on the dialog's own thread
			dialog.getButton(AlertDialog.BUTTON_NEUTRAL).callOnClick();
			assertTrue(exited.await(30, TimeUnit.SECONDS));
		} finally {
			System.setSecurityManager(previous);
			Thread.setDefaultUncaughtExceptionHandler(crashHandler);
		}
		// The message shows exit status 0 and that exactly one report had reached the server
		// before the exit.
		assertEquals("exit 0 with 1 report", ended[0].getMessage());
		String report = server.getCrashLogs().get(0);
		assertTrue(report.startsWith("java.lang.IllegalStateException: boom"));
		String logged = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
		// The log line must be a 19-character timestamp of digits, dashes, colons and spaces, then
		// fields joined by "__", ending with the report text matched literally.
		assertTrue(logged.matches("[-: 0-9]{19}__1__1412__1____" + Build.MANUFACTURER + "__" + Build.MODEL + "__"
				+ Pattern.quote(report)));
	}
}
