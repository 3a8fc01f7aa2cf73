/*
 * Maps each server call to the relative path "<name>.php". A request object becomes form fields by
 * converting it to JSON with fastjson and keeping every non-null property as text. Most calls go
 * through the private post helper to APIClient.post and answer asynchronously. modifyProfile adds
 * a multipart file part to those fields. uploadCrashLog builds its own fields and blocks through
 * APIClient.postSync.
 */
package com.vellevan.ewalking.http;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.vellevan.ewalking.Constants;
import com.vellevan.ewalking.model.FileToUpload;
import com.vellevan.ewalking.model.net.AddCalendarRequest;
import com.vellevan.ewalking.model.net.BaseRequest;
import com.vellevan.ewalking.model.net.BindingBLEDeviceRequest;
import com.vellevan.ewalking.model.net.FeedAddRequest;
import com.vellevan.ewalking.model.net.FeedBackRequest;
import com.vellevan.ewalking.model.net.FeedDetailRequest;
import com.vellevan.ewalking.model.net.FeedListRequest;
import com.vellevan.ewalking.model.net.LoginRequest;
import com.vellevan.ewalking.model.net.LogoutRequest;
import com.vellevan.ewalking.model.net.MatchListRequest;
import com.vellevan.ewalking.model.net.MatchRankItemRequest;
import com.vellevan.ewalking.model.net.MatchRankRequest;
import com.vellevan.ewalking.model.net.MatchRankToadyRequest;
import com.vellevan.ewalking.model.net.ModifyProfileRequest;
import com.vellevan.ewalking.model.net.MyFavSportRequest;
import com.vellevan.ewalking.model.net.RefreshUserDataRequest;
import com.vellevan.ewalking.model.net.SportsCalendarRequest;
import com.vellevan.ewalking.model.net.SyncConfigRequest;
import com.vellevan.ewalking.model.net.UploadDeviceStepRequest;
import com.vellevan.ewalking.model.net.VersionSettingRequest;

import java.io.FileNotFoundException;
import java.util.Map;

import totem.util.LogUtil;

/**
 * The server's calls. Each one POSTs the request's properties as form fields to
 * "&lt;call name&gt;.php"; the handler gets the answer text.
 */
public class APIManager {

	private static final String TAG = "APIManager";

	public static void login(LoginRequest request, AsyncHttpResponseHandler responseHandler) {
		post("login", request, responseHandler);
	}

	public static void refreshUserData(RefreshUserDataRequest request, AsyncHttpResponseHandler responseHandler) {
		post("refreshUserData", request, responseHandler);
	}

	public static void logout(LogoutRequest request, AsyncHttpResponseHandler responseHandler) {
		post("logout", request, responseHandler);
	}

	public static void sycnConfig(SyncConfigRequest request, AsyncHttpResponseHandler responseHandler) {
		post("sycnConfig", request, responseHandler);
	}

	public static void checkVersion(VersionSettingRequest request, AsyncHttpResponseHandler responseHandler) {
		post("checkVersion", request, responseHandler);
	}

	public static void uploadDeviceStep(UploadDeviceStepRequest request, AsyncHttpResponseHandler responseHandler) {
		post("uploadDeviceStep", request, responseHandler);
	}

	public static void loadSportsCalendar(SportsCalendarRequest request, AsyncHttpResponseHandler responseHandler) {
		post("loadSportsCalendar", request, responseHandler);
	}

	public static void addCalendar(AddCalendarRequest request, AsyncHttpResponseHandler responseHandler) {
		post("addCalendar", request, responseHandler);
	}

	public static void getMyfavSports(MyFavSportRequest request, AsyncHttpResponseHandler responseHandler) {
		post("getMyfavSports", request, responseHandler);
	}

	public static void matchList(MatchListRequest request, AsyncHttpResponseHandler responseHandler) {
		post("matchList", request, responseHandler);
	}

	public static void matchRank(MatchRankRequest request, AsyncHttpResponseHandler responseHandler) {
		post("matchRank", request, responseHandler);
	}

	public static void matchRankToday(MatchRankToadyRequest request, AsyncHttpResponseHandler responseHandler) {
		post("matchRankToday", request, responseHandler);
	}

	public static void matchRankItemData(MatchRankItemRequest request, AsyncHttpResponseHandler responseHandler) {
		post("matchRankItemData", request, responseHandler);
	}

	public static void getFeedList(FeedListRequest request, AsyncHttpResponseHandler responseHandler) {
		post("getFeedList", request, responseHandler);
	}

	public static void getFeedDetail(FeedDetailRequest request, AsyncHttpResponseHandler responseHandler) {
		post("getFeedDetail", request, responseHandler);
	}

	public static void feedAdd(FeedAddRequest request, AsyncHttpResponseHandler responseHandler) {
		post("feedAdd", request, responseHandler);
	}

	public static void feedback(FeedBackRequest request, AsyncHttpResponseHandler responseHandler) {
		post("feedback", request, responseHandler);
	}

	public static void checkMamboSN(BindingBLEDeviceRequest request, AsyncHttpResponseHandler responseHandler) {
		post("checkMamboSN", request, responseHandler);
	}

	/**
	 * Sent as multipart/form-data; the new avatar, if any, goes in the file field "icon".
	 */
	public static void modifyProfile(ModifyProfileRequest request, AsyncHttpResponseHandler responseHandler) {
		// The ordinary fields are built the same way as for every other call, and the avatar file
		// is added to them.
		RequestParams params = toParams(request);
		FileToUpload icon = request.getIcon();
		if (icon != null) {
			try {
				// If the file cannot be opened, the profile fields are still sent without the
				// avatar.
				params.put("icon", icon, icon.getContentType());
			} catch (FileNotFoundException e) {
				LogUtil.w(TAG, "[modifyProfile] icon not sent: " + e.getMessage());
			}
		}
		APIClient.post("modifyProfile.php", params, responseHandler);
	}

	/**
	 * Sends the crash report and returns when the server has it (or the sending failed), so that
	 * the process can end right after. Not for the main thread.
	 */
	public static void uploadCrashLog(String error, Context context) {
		RequestParams params = new RequestParams();
		// The error text is sent as it is given.
		params.put("error", error);
		// user_id is sent only while logged in; a report from a logged-out session goes without
		// it.
		if (!TextUtils.isEmpty(Constants.uid)) {
			params.put("user_id", Constants.uid);
		}
		// Only a failure is handled, by logging it; nothing is done on success.
		APIClient.postSync("uploadCrashLog.php", params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable e, String content) {
				LogUtil.w(TAG, "[uploadCrashLog] not sent: " + e);
			}
		});
	}

	private static void post(String callName, BaseRequest request, AsyncHttpResponseHandler responseHandler) {
		// Example: callName "login" posts to baseUrl + "login.php" with the request's fields.
		APIClient.post(callName + ".php", toParams(request), responseHandler);
	}

	/**
	 * Each property of the request that is not null becomes a form field, its value as text.
	 */
	private static RequestParams toParams(BaseRequest request) {
		RequestParams params = new RequestParams();
		// fastjson reads the request's bean properties, and their JSON names become the form field
		// names.
		JSONObject fields = (JSONObject) JSON.toJSON(request);
		for (Map.Entry<String, Object> field : fields.entrySet()) {
			// Null properties are left out, so the server finds the field absent rather than the
			// text "null".
			if (field.getValue() != null) {
				// Example: an int property of 1200 is sent as "1200" and a boolean true as "true".
				params.put(field.getKey(), String.valueOf(field.getValue()));
			}
		}
		return params;
	}
}
