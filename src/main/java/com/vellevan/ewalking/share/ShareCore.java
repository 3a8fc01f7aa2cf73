/*
 * Shares one set of fields to one platform and reports the outcome. share attaches a listener and
 * starts the share; the platform later calls onComplete, onError or onCancel, and the listener
 * shows a toast through the platform's own context. Only share actions produce a toast.
 */
package com.vellevan.ewalking.share;

import android.content.Context;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.vellevan.ewalking.R;

import java.util.HashMap;

/**
 * Shares one set of fields to one platform and tells the user how it went.
 */
public class ShareCore {

	/**
	 * @param data
	 *            the fields to share by name: text, title, titleUrl, site, siteUrl, comment,
	 *            shareType ...
	 * @return false when there is nothing to share or nowhere to share it
	 */
	public boolean share(Platform plat, HashMap<String, Object> data) {
		if (plat == null || data == null) {
			return false;
		}
		// The listener must be attached before share starts so that every result reaches it.
		// Setting it again on a reused platform replaces the earlier one.
		plat.setPlatformActionListener(resultListener);
		plat.share(new Platform.ShareParams(data));
		return true;
	}

	/**
	 * One listener per ShareCore. A callback for any action other than ACTION_SHARE is ignored, so
	 * other actions on the same platform show nothing.
	 */
	private PlatformActionListener resultListener = new PlatformActionListener() {

		@Override
		public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
			if (action == Platform.ACTION_SHARE) {
				toast(platform, R.string.share_completed);
			}
		}

		@Override
		public void onError(Platform platform, int action, Throwable error) {
			if (action == Platform.ACTION_SHARE) {
				toast(platform, R.string.share_failed);
			}
		}

		@Override
		public void onCancel(Platform platform, int action) {
			if (action == Platform.ACTION_SHARE) {
				toast(platform, R.string.share_canceled);
			}
		}
	};

	private static void toast(Platform platform, int resId) {
		// The context comes from the platform, not the caller, so a platform without a context
		// finishes silently.
		Context context = platform.getContext();
		if (context != null) {
			Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
		}
	}
}
