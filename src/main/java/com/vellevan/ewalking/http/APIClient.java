/*
 * Builds absolute URLs from baseUrl and sends form POSTs: post goes through one shared
 * asynchronous client, and postSync through a new synchronous client that returns once the answer
 * is in. APIManager sends every request through post or postSync, and BrowseActivity uses
 * getAbsoluteUrl for page URLs.
 */
package com.vellevan.ewalking.http;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

/**
 * Where the server is and how requests go to it. The base URL comes from the system property
 * "ewalking.server" and can be changed with setBaseUrl.
 */
public class APIClient {

	private static final String DEFAULT_BASE_URL = "http://localhost:8080/ewalking/";

	/**
	 * Read once, when the class loads. A value from the property is used as given, so it must end
	 * with '/' itself for the joins in getAbsoluteUrl to work.
	 */
	public static String baseUrl = System.getProperty("ewalking.server", DEFAULT_BASE_URL);

	/**
	 * One client shared by all asynchronous posts.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();

	public static void setBaseUrl(String url) {
		// A URL without a trailing slash gets one, so getAbsoluteUrl("login.php") always joins as
		// base + "/" + "login.php".
		baseUrl = url.endsWith("/") ? url : url + "/";
	}

	public static String getAbsoluteUrl(String relativeUrl) {
		return baseUrl + relativeUrl;
	}

	/**
	 * POSTs the params; the handler hears of the answer on the main thread.
	 */
	static void post(String relativeUrl, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		client.post(getAbsoluteUrl(relativeUrl), params, responseHandler);
	}

	/**
	 * POSTs the params and returns only when the answer is in, for the last words before the
	 * process ends. Not for the main thread.
	 */
	static void postSync(String relativeUrl, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		// A new client on each call, kept apart from the shared asynchronous one.
		new SyncHttpClient().post(getAbsoluteUrl(relativeUrl), params, responseHandler);
	}
}
