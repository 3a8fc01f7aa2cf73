/*
 * Shows the server's map page for one match ranking in a WebView below the navigation bar. The URL
 * is built from the intent extras and loaded with JavaScript on.
 */
package com.vellevan.ewalking.activity;

import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.vellevan.ewalking.BaseActivity;
import com.vellevan.ewalking.R;
import com.vellevan.ewalking.http.APIClient;

/**
 * The map page of a match ranking, served by the server. Extras: "titleText" (match name), "mid"
 * (match id), "type" (ranking type key).
 */
public class BrowseActivity extends BaseActivity {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_map_web);
		super.onCreate(savedInstanceState);

		String titleText = getIntent().getStringExtra("titleText");
		String mid = getIntent().getStringExtra("mid");
		String type = getIntent().getStringExtra("type");

		// A missing title extra shows an empty title.
		nvSetTitle(titleText == null ? "" : titleText);
		nvShowRightButton(false);

		webView = (WebView) findViewById(R.id.web_view);
		webView.getSettings().setJavaScriptEnabled(true);
		// Links open inside this view, not in a browser.
		webView.setWebViewClient(new WebViewClient());
		// Uri.encode escapes the extras, so a space or & inside them cannot break the query.
		// Example: mid "12" and type "user_in_today" add matchMap.php?mid=12&type=user_in_today to
		// the base URL.
		webView.loadUrl(APIClient.getAbsoluteUrl("matchMap.php?mid=" + Uri.encode(mid) + "&type="
				+ Uri.encode(type)));
	}

	@Override
	protected void onDestroy() {
		// Releases the WebView before the screen itself is torn down.
		webView.destroy();
		super.onDestroy();
	}
}
