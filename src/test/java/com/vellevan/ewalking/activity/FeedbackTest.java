/*
 * Checks the feedback flow: About's right button opens a dialog whose first item starts
 * FeedbackActivity, and sending content and contact stores both on the local server, shows a
 * success toast and closes the screen half a second later with RESULT_OK. The second test covers
 * the two required fields and an unreachable server, after which the screen stays open.
 */
package com.vellevan.ewalking.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.vellevan.ewalking.AppTestCase;
import com.vellevan.ewalking.R;
import com.vellevan.ewalking.http.APIClient;

/** About's "contact us" → feedback. */
public class FeedbackTest extends AppTestCase {

	@Test
	public void contactUsLeadsToFeedbackWhichIsSentAndTheScreenCloses() throws Exception {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		waitForServer();
		about.nvGetRightButton().performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("意见反馈", dialog.getListView().getAdapter().getItem(0).toString());
		// Only the dialog's item click starts the next activity; the button alone does not.
		shadowOf(dialog).clickOnItem(0);
		Intent next = shadowOf(about).getNextStartedActivity();
		assertEquals(FeedbackActivity.class.getName(), next.getComponent().getClassName());

		FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, next).setup().get();
		((EditText) feedback.findViewById(R.id.et_content)).setText("希望加上夜间模式");
		((EditText) feedback.findViewById(R.id.et_contact)).setText("alice@example.com");
		feedback.nvGetRightButton().performClick();
		waitForServer();
		// The server keeps each feedback as content and contact joined by " | ".
		assertEquals(Arrays.asList("希望加上夜间模式 | alice@example.com"), server.getFeedbacks());
		assertEquals(feedback.getString(R.string.feedback_success), ShadowToast.getTextOfLatestToast());
		// The screen closes with a delay: not right after the toast, but once 500 ms of looper
		// time have run.
		assertFalse(feedback.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(feedback.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(feedback).getResultCode());
	}

	@Test
	public void contentAndContactAreBothRequiredAndAFailureIsShown() throws Exception {
		FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		EditText content = (EditText) feedback.findViewById(R.id.et_content);
		EditText contact = (EditText) feedback.findViewById(R.id.et_contact);
		// Content of only spaces counts as empty; the error goes on the content field alone.
		content.setText("   ");
		contact.setText("13800000000");
		feedback.nvGetRightButton().performClick();
		assertEquals("请输入反馈内容", content.getError().toString());
		assertNull(contact.getError());

		content.setText("计步不准");
		contact.setText("");
		feedback.nvGetRightButton().performClick();
		waitForServer();
		assertEquals("请输入联系方式", contact.getError().toString());
		// Neither invalid attempt reached the server.
		assertEquals(Collections.emptyList(), server.getFeedbacks());

		// Binding port 0 gets a free port; closing it leaves nothing listening there, so the next
		// request is refused.
		ServerSocket socket = new ServerSocket(0);
		APIClient.setBaseUrl("http://127.0.0.1:" + socket.getLocalPort() + "/ewalking/");
		socket.close();
		contact.setText("13800000000");
		feedback.nvGetRightButton().performClick();
		waitForServer();
		assertEquals(feedback.getString(R.string.loading_server_failure), ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// A failed send keeps the screen open, even after the same 500 ms.
		assertFalse(feedback.isFinishing());
	}
}
