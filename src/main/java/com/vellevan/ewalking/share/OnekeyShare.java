/*
 * Sends one set of share fields to several platforms in a single call. The setters fill a shared
 * map keyed by ShareSDK field name, and a second call to the same setter replaces the earlier
 * value. show checks that at least one platform was chosen, then gives each platform its own copy
 * of the map, marked as text-only, and hands it to a new ShareCore.
 */
package com.vellevan.ewalking.share;

import android.content.Context;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;

import com.vellevan.ewalking.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shares one text to every platform of a list at once, without an edit page.
 */
public class OnekeyShare {

	/**
	 * Share type of a text-only share.
	 */
	private static final int SHARE_TEXT = 1;

	private HashMap<String, Object> shareParamsMap = new HashMap<String, Object>();
	private ArrayList<Platform> platforms = new ArrayList<Platform>();

	public void setText(String text) {
		shareParamsMap.put("text", text);
	}

	public void setTitle(String title) {
		shareParamsMap.put("title", title);
	}

	public void setTitleUrl(String titleUrl) {
		shareParamsMap.put("titleUrl", titleUrl);
	}

	public void setSite(String site) {
		shareParamsMap.put("site", site);
	}

	public void setSiteUrl(String siteUrl) {
		shareParamsMap.put("siteUrl", siteUrl);
	}

	public void setComment(String comment) {
		shareParamsMap.put("comment", comment);
	}

	public void setPlatforms(ArrayList<Platform> platforms) {
		// A null list becomes an empty one, so show reaches the "select at least one" toast
		// instead of iterating over null.
		this.platforms = platforms == null ? new ArrayList<Platform>() : platforms;
	}

	/**
	 * Starts the share to each platform; each one's result is shown as a toast when it comes.
	 */
	public void show(Context context) {
		if (platforms.isEmpty()) {
			Toast.makeText(context, R.string.select_one_plat_at_least, Toast.LENGTH_SHORT).show();
			return;
		}
		Toast.makeText(context, R.string.sharing, Toast.LENGTH_SHORT).show();
		for (Platform plat : platforms) {
			// Each platform gets its own copy, so adding shareType never changes shareParamsMap
			// and no two platforms share one map.
			HashMap<String, Object> data = new HashMap<String, Object>(shareParamsMap);
			data.put("shareType", SHARE_TEXT);
			new ShareCore().share(plat, data);
		}
	}
}
