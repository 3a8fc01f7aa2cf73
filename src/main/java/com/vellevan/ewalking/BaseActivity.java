/*
 * Base for the app's screens. Setting the layout wires the navigation bar's back action. The bar's
 * title and buttons can be changed through lookups that do nothing when the bar is absent. Loading
 * and progress dialogs and toasts can be shown from any thread. FileUtil is wrapped for
 * app-private files. Every dialog and toast call goes through runOnUiThread, and a dialog is shown
 * only when neither this screen nor its tab host is finishing; dialogs are built on the host's
 * window when there is a host. onDestroy dismisses both dialogs while the window still exists.
 */
package com.vellevan.ewalking;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import totem.util.FileUtil;

/**
 * Base of the app's screens: the navigation bar of R.layout.navigation, loading and progress
 * dialogs, toasts and the app-private files.
 */
public class BaseActivity extends Activity {

	/**
	 * Built on the first showLoading and reused for later messages; dropped in onDestroy.
	 */
	private ProgressDialog loadingDialog;
	/**
	 * Replaced by each showSystemProgressDialog and set to null by hideSystemProgressDialog.
	 */
	private ProgressDialog systemProgressDialog;

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Runs after super, so the bar from the new layout can be found; a listener a screen sets
		// later replaces this one.
		initNavigationLeftButton();
	}

	/**
	 * The left button goes back unless a screen sets its own listener after setContentView.
	 */
	private void initNavigationLeftButton() {
		// Null when the layout has no navigation bar, and then nothing is wired.
		View leftButton = findViewById(R.id.navigation_left_button);
		if (leftButton != null) {
			leftButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
		}
	}

	// ----------------- navigation bar -----------------
	// The views are looked up on each call, because some screens call these before or without
	// setContentView having put the bar in place.

	public void nvSetTitle(int resId) {
		nvSetTitle(getString(resId));
	}

	public void nvSetTitle(String title) {
		TextView titleView = (TextView) findViewById(R.id.navigation_title_textView);
		if (titleView != null) {
			titleView.setText(title);
		}
	}

	public void nvShowLeftButton(boolean show) {
		setVisible(findViewById(R.id.navigation_left_button), show);
	}

	public void nvSetLeftButtonText(int resId) {
		Button leftButton = (Button) findViewById(R.id.navigation_left_button);
		if (leftButton != null) {
			leftButton.setText(resId);
		}
	}

	public void nvShowRightButton(boolean show) {
		setVisible(findViewById(R.id.navigation_right_button), show);
	}

	public void nvSetRightButtonText(int resId) {
		Button rightButton = nvGetRightButton();
		if (rightButton != null) {
			rightButton.setText(resId);
		}
	}

	public Button nvGetRightButton() {
		return (Button) findViewById(R.id.navigation_right_button);
	}

	private void setVisible(View view, boolean show) {
		if (view != null) {
			// INVISIBLE keeps the button's space, so the rest of the bar does not move when a
			// button is hidden.
			view.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
		}
	}

	// ----------------- loading, progress, toast -----------------

	/**
	 * Shows a modal loading dialog with the message; a second call only changes the message.
	 */
	public void showLoading(final int msgResId) {
		// runOnUiThread runs the task at once on the UI thread and posts it from any other thread,
		// so network callbacks and worker threads can call this.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!canShowDialog()) {
					return;
				}
				if (loadingDialog == null) {
					// Created on the host's window for a screen inside a tab host, because such a
					// screen has no window of its own.
					loadingDialog = new ProgressDialog(getDialogContext());
					loadingDialog.setIndeterminate(true);
					loadingDialog.setCanceledOnTouchOutside(false);
				}
				// Changing the message of a dialog that is already showing updates its text in
				// place.
				loadingDialog.setMessage(getString(msgResId));
				if (!loadingDialog.isShowing()) {
					loadingDialog.show();
				}
			}
		});
	}

	public void hideLoading() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dismiss(loadingDialog);
			}
		});
	}

	public void showSystemProgressDialog(final String title, final String message) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!canShowDialog()) {
					return;
				}
				// The earlier dialog is dismissed first, so that a second call does not leave it
				// on screen with nothing holding it.
				dismiss(systemProgressDialog);
				// Indeterminate and cancelable: the back key can close it, and a later hide then
				// finds it not showing and does nothing.
				systemProgressDialog = ProgressDialog.show(getDialogContext(), title, message, true, true);
			}
		});
	}

	public void hideSystemProgressDialog() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dismiss(systemProgressDialog);
				// Cleared so that the next show starts from a new dialog.
				systemProgressDialog = null;
			}
		});
	}

	public void showToast(final int resId) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The application context is used, so the toast does not depend on this screen's
				// window.
				Toast.makeText(getApplicationContext(), resId, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Nothing is shown for a null or empty text.
	 */
	public void showToast(final String text) {
		// Checked before posting, so an empty text costs no trip to the UI thread.
		if (TextUtils.isEmpty(text)) {
			return;
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * A screen inside the tab host has no window of its own for dialogs; its host has.
	 */
	private Context getDialogContext() {
		// getParent is the embedding activity for a screen hosted in a tab host, and null
		// otherwise.
		return getParent() != null ? getParent() : this;
	}

	private boolean canShowDialog() {
		Activity host = getParent() != null ? getParent() : this;
		// Showing a dialog on the window of a finishing activity can fail, so both this screen and
		// its host are checked.
		return !isFinishing() && !host.isFinishing();
	}

	private void dismiss(ProgressDialog dialog) {
		// A dialog that is null or already closed is skipped.
		if (dialog != null && dialog.isShowing()) {
			try {
				dialog.dismiss();
			} catch (IllegalArgumentException e) {
				// its window is already gone
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Runs before super.onDestroy, while the window the dialogs are attached to still exists.
		dismiss(loadingDialog);
		dismiss(systemProgressDialog);
		loadingDialog = null;
		systemProgressDialog = null;
		super.onDestroy();
	}

	// ----------------- app-private files -----------------

	public String readFile(String name) {
		return FileUtil.readFile(this, name);
	}

	public boolean writeFile(String name, String content) {
		return FileUtil.writeFile(this, name, content);
	}

	/**
	 * The loader is passed on to FileUtil together with the file name.
	 */
	public <T extends Parcelable> List<T> readParcelableList(String name, ClassLoader loader) {
		return FileUtil.readParcelableList(this, name, loader);
	}
}
