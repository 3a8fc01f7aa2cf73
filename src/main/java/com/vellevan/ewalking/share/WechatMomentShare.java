/*
 * Shares text to WeChat Moments. The setters fill a field map, and wechantShare looks the platform
 * up by name and passes it to ShareCore with a copy of that map. If the lookup returns null,
 * ShareCore returns false and nothing is shared or shown.
 */
package com.vellevan.ewalking.share;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import java.util.HashMap;

/**
 * Shares a text to the WeChat Moments platform.
 */
public class WechatMomentShare {

	private static final String PLATFORM_NAME = "WechatMoments";

	private Context context;
	private HashMap<String, Object> shareParamsMap = new HashMap<String, Object>();

	public WechatMomentShare(Context context) {
		this.context = context;
	}

	public void shareText(String text) {
		shareParamsMap.put("text", text);
	}

	public void shareTitle(String title) {
		shareParamsMap.put("title", title);
	}

	/**
	 * 1 shares text only.
	 */
	public void shareType(int shareType) {
		shareParamsMap.put("shareType", shareType);
	}

	public void wechantShare() {
		Platform plat = ShareSDK.getPlatform(context, PLATFORM_NAME);
		// Passes a copy, so setter calls after this point do not change the fields of this share;
		// the boolean result is discarded.
		new ShareCore().share(plat, new HashMap<String, Object>(shareParamsMap));
	}
}
