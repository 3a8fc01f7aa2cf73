/*
 * Holds the session and the values derived from it as static fields shared across the process;
 * App.onCreate fills them through initUserInfo. initUserInfo reads the stored profile JSON and
 * sets userInfo, uid and vcode, clearing the saved UID and VCODE when there is no profile.
 * initStepValues then recomputes stepSize and calorie from that profile. These fields are copies,
 * so code that rewrites the profile file or those preferences has to call initUserInfo again for
 * them to follow. The nested classes hold app-wide switches and the enum values sent to the
 * server.
 */
package com.vellevan.ewalking;

import android.os.Environment;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.vellevan.ewalking.model.UserInfo;
import com.vellevan.ewalking.util.SportsTypeUtil;

import java.util.ArrayList;
import java.util.List;

import totem.util.FileUtil;
import totem.util.LogUtil;

/**
 * The session (user, uid, vcode), the values derived from the user's profile, and the app-wide
 * switches.
 */
public class Constants {
	private static final String TAG = "Constants";

	/**
	 * File the logged-in user's profile is kept in, as JSON.
	 */
	private static final String USER_INFO_FILE = "user_info";

	/**
	 * Step length used while nobody is logged in or the profile has neither step length nor
	 * height, in cm.
	 */
	private static final double DEFAULT_STEP_LENGTH_CM = 66.7;
	/**
	 * Weight used while nobody is logged in or the profile has no weight.
	 */
	private static final double DEFAULT_WEIGHT_KG = 60;
	/**
	 * Walking burns about 1.036 kcal per kg of body weight and km.
	 */
	private static final double KCAL_PER_KG_KM = 1.036;

	/**
	 * Logged-in user id; empty when logged out.
	 */
	public static String uid = "";
	/**
	 * Session code paired with uid; empty when logged out.
	 */
	public static String vcode = "";
	/**
	 * Logged-in user, or null when logged out.
	 */
	public static UserInfo userInfo = null;

	/**
	 * Screen width in pixels.
	 */
	public static int screenWidth;

	/**
	 * Metres per step.
	 */
	public static double stepSize = DEFAULT_STEP_LENGTH_CM / 100;

	/**
	 * kcal per step.
	 */
	public static double calorie = DEFAULT_WEIGHT_KG * stepSize / 1000 * KCAL_PER_KG_KM;

	/**
	 * The sports catalogue from yqz_sports.xml.
	 */
	public static List<SportsTypeUtil.SportsTypeXml> sportsTypeXmls = new ArrayList<SportsTypeUtil.SportsTypeXml>();

	/**
	 * Both are needed: a uid without a parsed profile, or a profile without a uid, counts as
	 * logged out.
	 */
	public static boolean hasLogin() {
		return !TextUtils.isEmpty(uid) && userInfo != null;
	}

	/**
	 * (Re)loads the session from the user_info file and the UID/VCODE preferences. Without a
	 * stored profile the session is cleared, preferences included.
	 */
	public static void initUserInfo() {
		PreferencesManager pref = App.getPreferenceManager();
		UserInfo info = null;
		// Null or empty content means there is no stored profile, and the session is cleared
		// below.
		String content = FileUtil.readFile(App.getCurrentApp(), USER_INFO_FILE);
		if (!TextUtils.isEmpty(content)) {
			// A file that fails to parse is logged and then treated like a missing one.
			try {
				info = JSON.parseObject(content, UserInfo.class);
			} catch (Exception e) {
				LogUtil.w(TAG, "user_info unreadable: " + e);
			}
		}
		userInfo = info;
		if (info == null) {
			uid = "";
			vcode = "";
			// The saved values are cleared too, so a later start cannot bring back the uid of an
			// ended session.
			pref.setUid("");
			pref.setVCode("");
		} else {
			// The profile is written before the preferences by every caller, so its values are
			// the newest; the preferences stand in for a profile that lacks them.
			uid = !TextUtils.isEmpty(info.getUser_id()) ? info.getUser_id() : pref.getUid("");
			vcode = !TextUtils.isEmpty(info.getVcode()) ? info.getVcode() : pref.getVCode("");
		}
		// Runs in both branches, so after a logout stepSize and calorie fall back to their
		// defaults.
		initStepValues();
	}

	/**
	 * Step length from the profile (its step length, else from height and sex as the profile
	 * screen works it out), calories per step from weight and step length.
	 */
	private static void initStepValues() {
		// With no profile the defaults give stepSize 0.667 m and calorie 60 × 0.667 / 1000 × 1.036
		// ≈ 0.0415 kcal per step.
		double stepLengthCm = DEFAULT_STEP_LENGTH_CM;
		double weightKg = DEFAULT_WEIGHT_KG;
		if (userInfo != null) {
			// A stored step length is taken as centimetres and wins over height.
			if (userInfo.getStep_size() > 0) {
				stepLengthCm = userInfo.getStep_size();
			} else if (userInfo.getHeight() > 0) {
				// Example: height 170 with sex 0 gives 170 × 0.413 = 70.21 cm; any other sex value
				// uses 0.415 and gives 70.55 cm.
				stepLengthCm = userInfo.getHeight() * (userInfo.getSex() == 0 ? 0.413 : 0.415);
			}
			if (userInfo.getWeight() > 0) {
				weightKg = userInfo.getWeight();
			}
		}
		stepSize = stepLengthCm / 100;
		// Example: 70 kg and 70.21 cm give stepSize 0.7021 m and calorie 70 × 0.7021 / 1000 ×
		// 1.036 ≈ 0.0509 kcal per step.
		calorie = weightKg * stepSize / 1000 * KCAL_PER_KG_KM;
	}

	public static class Config {
		/**
		 * Keep the screen bright while counting; saved as "mobileKeepLigint" in Preferences.
		 */
		public static boolean KEEP_SCREEN_BRIGHT = false;
	}

	/**
	 * TT_TEMP is worked out once, when this class is first loaded, from the external storage path
	 * at that moment.
	 */
	public static class Directorys {
		/**
		 * Temporary files on external storage (camera, upload, logcat below it).
		 */
		public static final String TT_TEMP = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/eWalking/temp";
	}

	public static class LogicControl {
		/**
		 * Set on login; the sport screen then takes today's steps from the server once.
		 */
		public static boolean FIRST_LOGIN_IN = false;

		/**
		 * Push device token, recorded by PushUtil.
		 */
		public static String UMENG_DEVICE_TOKEN = "";

		/**
		 * The phone platform sent with step uploads.
		 */
		public enum EnumPhoneType {
			/**
			 * The number sent to the server for this platform is 1.
			 */
			Android(1);

			public final int value;

			EnumPhoneType(int value) {
				this.value = value;
			}
		}

		/**
		 * How a step upload was started; the user's own upload sends 0.
		 */
		public enum EnumUploadDeviceStepType {
			/**
			 * An automatic upload sends 1.
			 */
			Auto(1);

			public final int value;

			EnumUploadDeviceStepType(int value) {
				this.value = value;
			}
		}

		/**
		 * Ranking types that get their own handling; the key matches match_types.json.
		 */
		public enum EnumMatchRankType {
			/**
			 * The key is compared with MatchTypes.getKey values read from the asset.
			 */
			User_In_Today("user_in_today");

			public final String key;

			EnumMatchRankType(String key) {
				this.key = key;
			}
		}
	}
}
