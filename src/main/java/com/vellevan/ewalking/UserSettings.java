/*
 * Keeps per-user settings (target steps and auto-share flags) in a store whose name ends with the
 * current Constants.uid, so each user has separate values. getInstance compares the uid the
 * instance was built with against the current one and builds a new instance when they differ,
 * giving a user switch its own store on the next call.
 */
package com.vellevan.ewalking;

import android.content.Context;
import android.text.TextUtils;

import totem.util.BasePerferencesManager;

public class UserSettings extends BasePerferencesManager {

	private static UserSettings instance;

	/**
	 * Captured at construction and used only by getInstance to notice that Constants.uid has
	 * changed since.
	 */
	private String uid = Constants.uid;

	private UserSettings(Context context) {
		// For a uid of "42" the store name becomes "user_settings_42".
		super(context, "user_settings_" + Constants.uid);
	}

	/**
	 * TextUtils.equals treats two nulls as equal, so a null uid keeps the existing instance; the
	 * replaced instance is simply dropped.
	 */
	public static UserSettings getInstance() {
		if (instance == null) {
			instance = new UserSettings(App.getCurrentApp());
		} else if (!TextUtils.equals(instance.uid, Constants.uid)) {
			instance = new UserSettings(App.getCurrentApp());
		}
		return instance;
	}

	private static final String TARGET_STEPS = "TARGET_STEPS";

	public void setTargetSteps(int targetSteps) {
		saveInt(TARGET_STEPS, targetSteps);
	}

	public int getTargetSteps(int defValue) {
		return getInt(TARGET_STEPS, defValue);
	}

	private static final String AUTTO_SHARE_TO_SINA_WIBO = "AUTTO_SHARE_TO_SINA_WIBO";

	public void setAutoShare2SinaWeibo(boolean auto) {
		saveBoolean(AUTTO_SHARE_TO_SINA_WIBO, auto);
	}

	public boolean isAutoShare2SinaWeibo(boolean defValue) {
		return getBoolean(AUTTO_SHARE_TO_SINA_WIBO, defValue);
	};

	/**
	 * The key stored is the string on the right, not the constant's name, so values already saved
	 * live under AUTTO_SHARE_TO_QQSPACE.
	 */
	private static final String AUTO_SHARE_TO_QQ_WEIBO = "AUTTO_SHARE_TO_QQSPACE";

	public void setAutoShare2QQWeibo(boolean auto) {
		saveBoolean(AUTO_SHARE_TO_QQ_WEIBO, auto);
	}

	public boolean isAutoShare2QQWeibo(boolean defValue) {
		return getBoolean(AUTO_SHARE_TO_QQ_WEIBO, defValue);
	};

	private static final String AUTO_SHARE_TO_RENREN = "AUTTO_SHARE_TO_RENREN";

	public void setAutoShare2RenRen(boolean auto) {
		saveBoolean(AUTO_SHARE_TO_RENREN, auto);
	}

	public boolean isAutoShare2RenRen(boolean defValue) {
		return getBoolean(AUTO_SHARE_TO_RENREN, defValue);
	};

	private static final String AUTTO_SHARE_TO_WEIXIN = "AUTTO_SHARE_TO_WEIXIN";

	public void setAutoShare2Weixin(boolean auto) {
		saveBoolean(AUTTO_SHARE_TO_WEIXIN, auto);
	}

	public boolean isAutoShare2Weixin(boolean defValue) {
		return getBoolean(AUTTO_SHARE_TO_WEIXIN, defValue);
	};
}
