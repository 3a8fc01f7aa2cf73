/*
 * Stand-in for the ShareSDK share and sign-in service's Platform, written for this project (not the real SDK).
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

/**
 * One share and sign-in platform (by name, e.g. "SinaWeibo"). This stand-in talks to no network: authorize
 * marks the platform authorized, removeAccount clears that (and reports nothing), share sends nothing
 * anywhere; authorize and share are reported to the listener's onComplete on the main looper, as the real
 * service reports its results later (the state itself changes at the call).
 * Sharing through a platform that is not authorized authorizes it first. The authorized state is kept in
 * memory per platform name (one Platform object per name, see {@link ShareSDK#getPlatform}).
 */
public class Platform {

	public static final int ACTION_AUTHORIZE = 1;
	public static final int ACTION_SHARE = 9;

	private final String name;
	private final Context context;
	private volatile PlatformActionListener listener;
	private volatile boolean authorized;
	private volatile String userId;

	Platform(Context context, String name) {
		this.context = context;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public Context getContext() {
		return context;
	}

	/**
	 * True after a completed authorize until removeAccount.
	 */
	public boolean isValid() {
		return authorized;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public PlatformActionListener getPlatformActionListener() {
		return listener;
	}

	/**
	 * Signs in to the platform; the result (the user id and name) reaches onComplete with ACTION_AUTHORIZE.
	 */
	public void authorize() {
		authorized = true;
		if (userId == null) {
			// The user id is made from the platform name and the clock, where the real service
			// gives the id of the account the user signed in with.
			userId = name + "-" + Long.toHexString(System.nanoTime());
		}
		final HashMap<String, Object> result = new HashMap<String, Object>();
		result.put("platform", name);
		result.put("userId", userId);
		post(new Runnable() {
			@Override
			public void run() {
				PlatformActionListener l = listener;
				if (l != null) {
					l.onComplete(Platform.this, ACTION_AUTHORIZE, result);
				}
			}
		});
	}

	/**
	 * Signs out: isValid() is false from now on. No listener is called.
	 */
	public void removeAccount() {
		authorized = false;
		userId = null;
	}

	/**
	 * Shares the params: onComplete with ACTION_SHARE and the shared fields. A platform not yet authorized is
	 * authorized first, as the service asks the user to sign in before sharing (reported as by authorize).
	 */
	public void share(ShareParams params) {
		if (!authorized) {
			authorize();
		}
		final HashMap<String, Object> result = new HashMap<String, Object>();
		if (params != null) {
			result.putAll(params.toMap());
		}
		result.put("platform", name);
		post(new Runnable() {
			@Override
			public void run() {
				PlatformActionListener l = listener;
				if (l != null) {
					l.onComplete(Platform.this, ACTION_SHARE, result);
				}
			}
		});
	}

	@Override
	public String toString() {
		return "Platform[" + name + (authorized ? ", authorized" : "") + "]";
	}

	private static void post(Runnable r) {
		Looper main = Looper.getMainLooper();
		if (main == null) {
			r.run();
		} else {
			new Handler(main).post(r);
		}
	}

	/**
	 * What to share: named fields (text, title, titleUrl, site, siteUrl, comment ...).
	 */
	public static class ShareParams {

		private final HashMap<String, Object> fields = new HashMap<String, Object>();

		public ShareParams() {
		}

		public ShareParams(HashMap<String, Object> fields) {
			if (fields != null) {
				this.fields.putAll(fields);
			}
		}

		public void set(String key, Object value) {
			fields.put(key, value);
		}

		public Object get(String key) {
			return fields.get(key);
		}

		public HashMap<String, Object> toMap() {
			return new HashMap<String, Object>(fields);
		}

		public void setText(String text) {
			set("text", text);
		}

		public String getText() {
			Object v = get("text");
			return v == null ? null : v.toString();
		}

		public void setTitle(String title) {
			set("title", title);
		}

		public void setTitleUrl(String titleUrl) {
			set("titleUrl", titleUrl);
		}

		public void setSite(String site) {
			set("site", site);
		}

		public void setSiteUrl(String siteUrl) {
			set("siteUrl", siteUrl);
		}

		public void setComment(String comment) {
			set("comment", comment);
		}
	}
}
