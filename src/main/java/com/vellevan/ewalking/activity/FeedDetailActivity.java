/*
 * Shows one feed and its comments in a pull-to-refresh list, paging comments from the server two
 * at a time. The feed arrives as a serializable "feed" extra and must be read before the adapter
 * is built and before any request, since both use it. Each page request sends the id of the last
 * comment already shown, or "0" for the first page. The comment button opens FeedAddActivity with
 * the feed's id, and a successful comment refreshes the list.
 */
package com.vellevan.ewalking.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.vellevan.ewalking.BaseActivity;
import com.vellevan.ewalking.Constants;
import com.vellevan.ewalking.R;
import com.vellevan.ewalking.adapter.FeedDetailAdapter;
import com.vellevan.ewalking.http.APIManager;
import com.vellevan.ewalking.model.net.FeedDetailRequest;
import com.vellevan.ewalking.model.net.FeedDetailResponse;
import com.vellevan.ewalking.model.net.FeedListResponse;

import java.util.ArrayList;
import java.util.Date;

import totem.widget.PullRefreshListView;

@SuppressLint("ParserError")
public class FeedDetailActivity extends BaseActivity implements
		PullRefreshListView.PullRefreshListener {

	private PullRefreshListView comtentLv;
	/**
	 * Number of comments per request; a reply with fewer than this turns off loading more.
	 */
	private final int PAGE_SIZE = 2;

	private FeedListResponse.Feed feed;
	private FeedDetailAdapter adapter;
	/**
	 * Index of the last page loaded successfully; onLoadMore asks for the one after it.
	 */
	private int pageIndex = 0;
	private String lastId;
	/**
	 * Handler of the request in flight, cleared when that request finishes.
	 */
	private AsyncHttpResponseHandler responseHandler;
	public final int REQUEST_COMMENT_CODE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_feed_detail);
		super.onCreate(savedInstanceState);
		nvSetTitle(R.string.feed_detail_title);
		getIntentData();
		initView();
		initListener();
		loadFeedDetails(1);

	}

	private void initView() {
		nvShowRightButton(true);
		nvSetRightButtonText(R.string.comment);
		comtentLv = (PullRefreshListView) findViewById(R.id.comtent_lv);
		// Load more starts off and is switched on only when a full page arrives.
		comtentLv.setCanLoadMore(false);
		comtentLv.setCanRefresh(true);
		comtentLv.setPullRefreshListener(this);
		adapter = new FeedDetailAdapter(this, feed);
		comtentLv.setAdapter(adapter);
	}
	private void initListener(){
		nvGetRightButton().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(FeedDetailActivity.this, FeedAddActivity.class).putExtra("feed_id", feed.getId()), REQUEST_COMMENT_CODE);
				
			}
		});
	}
	
	

	private void getIntentData() {
		Intent intent = getIntent();
		feed = (FeedListResponse.Feed) intent.getSerializableExtra("feed");
	}

	/**
	 * A pageIndex of 1 replaces the list, and higher values append to it. Example: two comments
	 * come back, so load more is enabled and lastId becomes the second comment's id; the next
	 * onLoadMore then sends that id as last_id.
	 */
	private void loadFeedDetails(final int pageIndex) {
		FeedDetailRequest request = new FeedDetailRequest();
		request.setUser_id(Constants.uid);
		request.setFeed_id(feed.getId());
		request.setLimit(PAGE_SIZE);
		request.setLast_id(pageIndex ==1?"0":lastId);
		
		APIManager.getFeedDetail(request, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				if (pageIndex == 1) {
					showLoading(R.string.loading);
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Only the first page shows the blocking loading dialog, so paging runs without
				// it.
				if (pageIndex == 1)
					hideLoading();
				responseHandler = null;

				comtentLv.onRefreshComplete(null);
				comtentLv.onLoadMoreComplete();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				FeedDetailResponse response = null;
				try {

					response = JSON.parseObject(content,
							FeedDetailResponse.class);
					if (response.getFeeds() == null) {
						response.setFeeds(new ArrayList<FeedDetailResponse.FeedDetail>());
					}
				} catch (Exception e) {
					e.printStackTrace();
					showToast(R.string.data_format_error);
					return;
				}

				if (response.isSuccess()) {
					if (pageIndex == 1) {
						// A refreshed first page clears the existing comments before the new ones
						// are added.
						adapter.getFeeds().clear();
						comtentLv.onRefreshComplete(new Date());
					}

					adapter.getFeeds().addAll(response.getFeeds());
					adapter.notifyDataSetChanged();
					comtentLv.setCanLoadMore(response.getFeeds().size() < PAGE_SIZE ? false
							: true);

					if (adapter.getFeeds().size() > 0) {
						lastId = adapter.getFeeds()
								.get(adapter.getFeeds().size() - 1).getId();
					} else {
						lastId = "0";
					}
					// The field advances only on success, so a failed load-more retries the same
					// index.
					FeedDetailActivity.this.pageIndex = pageIndex;
				} else {
					showToast(response.getMessage());
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				showToast(R.string.loading_server_failure);
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Cancels the request still pending, so only the latest request's handler is kept.
				if (responseHandler != null) {
					responseHandler.cancle();
				}
				responseHandler = this;
			}
		});
	}

	@Override
	public void onRefresh() {
		loadFeedDetails(1);
	}

	@Override
	public void onLoadMore() {
		loadFeedDetails(pageIndex + 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// A comment returned with RESULT_OK asks the list to refresh.
		case REQUEST_COMMENT_CODE:
			if (resultCode == RESULT_OK)
				comtentLv.triggerRefresh(false);
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}
}
