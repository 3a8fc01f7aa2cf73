/*
 * Stand-in for the ShareSDK share and sign-in service's PlatformActionListener, written for this project
 * (not the real SDK).
 */
package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * Hears how an action of a {@link Platform} (authorize, share, remove account) ended. {@code action} is one
 * of the Platform.ACTION_* values.
 */
public interface PlatformActionListener {

	void onComplete(Platform platform, int action, HashMap<String, Object> result);

	void onError(Platform platform, int action, Throwable error);

	void onCancel(Platform platform, int action);
}
