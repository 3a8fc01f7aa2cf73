/*
 * Shows the feed list as a pull-to-refresh list paged by last id and filtered by a feed type
 * chosen from a popup. The first page of the type with id 0 is cached to a per-user file, which is
 * read back only when a request fails while firstShowInterface is still set. Pages load through
 * loadFeeds, which tracks the pending request so that a new request cancels the old one. The list
 * refreshes on three events: a feed added from this screen with RESULT_OK, the refresh broadcast
 * from FeedAddActivity, and a change of feed type.
 */
package com.vellevan.ewalking.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.vellevan.ewalking.BaseActivity;
import com.vellevan.ewalking.Constants;
import com.vellevan.ewalking.R;
import com.vellevan.ewalking.adapter.FeedListAdapter;
import com.vellevan.ewalking.http.APIManager;
import com.vellevan.ewalking.model.net.FeedListRequest;
import com.vellevan.ewalking.model.net.FeedListResponse;
import com.vellevan.ewalking.pw.FeedListTypePW;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import totem.util.FileUtil;
import totem.widget.PullRefreshListView;

//朋友圈列表界面
public class FeedListActivity extends BaseActivity implements PullRefreshListView.PullRefreshListener, View.OnClickListener{
	
	private final int REQUEST_CODE_ADD_FEED = 0;
	/**
	 * Computed with each screen, from Constants.uid as it is at that moment.
	 */
	public final String FEED_LIST_INFO = "feed_list"+Constants.uid;
	
	private PullRefreshListView lv;
	private TextView tvTitle;
	private FeedListAdapter adapter;
	/**
	 * Current filter, starting at the first entry; its id is sent with every request.
	 */
	private FeedListTypePW.FeedType feedType = FeedListTypePW.feedTypes[0]; 
	private final int PAGE_SIZE = 10;
	/**
	 * Last page loaded successfully; it is zero before any load and after a type change.
	 */
	private int pageIndex = 0;
	private AsyncHttpResponseHandler responseHandler;
	private String lastId;
	/**
	 * Becomes true once a request finishes, after which refreshes no longer show the loading
	 * dialog.
	 */
	private boolean hasLoadData = false;
	
	/**
	 * Cleared in each onFinish; while it is still true, a failure falls back to the cached feeds.
	 */
	public boolean firstShowInterface = true;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_feedlist);
		super.onCreate(savedInstanceState);

		initView();
		loadFeeds(1);
		addBroadCastReceiver();
	}
	
	private void initView() {
		
		try {
			lv = (PullRefreshListView) findViewById(R.id.lv);
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}
		lv.setCanLoadMore(false);
		lv.setCanRefresh(true);
		lv.setPullRefreshListener(this);
		adapter = new FeedListAdapter(this);
		lv.setAdapter(adapter);
		
		tvTitle = (TextView)findViewById(R.id.title_textView);
		setTitle(feedType);
		nvSetRightButtonText(R.string.add_new);
		nvShowRightButton(true);
		
		initListener();
	}
	
	/**
	 * Appends whatever the cache file parses to; a null parse result leaves the list unchanged.
	 */
	private void showCacheData() {
		List<FeedListResponse.Feed> feedLists = JSON.parseArray(FileUtil.readFile(this, FEED_LIST_INFO), FeedListResponse.Feed.class);
		if(feedLists != null) {
			adapter.getFeeds().addAll(feedLists);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Action broadcast by FeedAddActivity after a successful post or comment. The receiver for it
	 * is registered in onCreate and unregistered in onDestroy.
	 */
	public static final String BROADCAST_RECEIVER_REFRESH = "com.vellevan.ewalking.activity.FeedListActivity.refresh";
	private void addBroadCastReceiver() {
		IntentFilter filter = new IntentFilter(BROADCAST_RECEIVER_REFRESH);
		registerReceiver(receiver, filter);
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context,
				Intent intent) {
			String action = intent.getAction();
			if (BROADCAST_RECEIVER_REFRESH.equals(action)){
				lv.triggerRefresh(false);
			}
		};
	};
	
	private void initListener() {
		findViewById(R.id.layout_feed_type).setOnClickListener(this);
		lv.setPullRefreshListener(this);
		nvGetRightButton().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(FeedListActivity.this, FeedAddActivity.class), REQUEST_CODE_ADD_FEED);
			}
		});
	}
	
	private void setTitle(FeedListTypePW.FeedType feedType) {
		tvTitle.setText(feedType.getName());
	}
	/**
	 * A pageIndex of 1 sends last_id "0" and replaces the list; later pages send the id of the
	 * last feed shown and append. Example: a reply with 10 feeds keeps load more on and stores the
	 * tenth feed's id, while a reply with 4 feeds turns load more off.
	 */
	private void loadFeeds(final int pageIndex){
		FeedListRequest request = new FeedListRequest();
		request.setFeed_type(feedType .getId());
		request.setLast_id(pageIndex == 1 ? "0" :lastId);
		request.setLimit(PAGE_SIZE);
		request.setUser_id(Constants.uid);
		APIManager.getFeedList(request, new AsyncHttpResponseHandler(){
			@Override
			public void onStart() {
				super.onStart();
				if(pageIndex ==1 && !hasLoadData){
					showLoading(R.string.loading);
				}
			}
			@Override
			public void onFinish() {
				super.onFinish();
				
				firstShowInterface = false;
				
				if(pageIndex ==1 && !hasLoadData)
					hideLoading();
				hasLoadData = true;
				responseHandler = null;
				lv.onRefreshComplete(null);
				lv.onLoadMoreComplete();
			}
			
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				FeedListResponse response = null;
				try {
					response = JSON.parseObject(content, FeedListResponse.class);
					if(response.getFeeds() == null){
						response.setFeeds(new ArrayList<FeedListResponse.Feed>());
					}
				} catch (Exception e) {
					e.printStackTrace();
					showToast(R.string.data_format_error);
					return;
				}
				
				// Checked before isSuccess and for any page, so an empty reply shows the toast
				// even when it is appended to a longer list.
				if(response.getFeeds().size() == 0){
					showToast(R.string.has_no_feed);
				}
				
				if(response.isSuccess()) {
					if(pageIndex ==1){
						// Only the type with id 0 is written to the cache, and only for the first
						// page, replacing the earlier file content.
						if(feedType.getId() == 0) {
							FileUtil.writeFile(FeedListActivity.this, FEED_LIST_INFO, 
									JSON.toJSONString(response.getFeeds()));
						}
						
						adapter.getFeeds().clear();
						lv.onRefreshComplete(new Date());
					}
					
					adapter.getFeeds().addAll(response.getFeeds());
					adapter.notifyDataSetChanged();
					lv.setCanLoadMore(response.getFeeds().size() <PAGE_SIZE ? false : true);
					
					if(adapter.getFeeds().size()>0) {
						lastId = adapter.getFeeds().get(adapter.getFeeds().size() -1).getId();
					} else {
						lastId = "0";
					}
					
					// Advances only on success, so a failed load-more asks for the same page
					// again.
					FeedListActivity.this.pageIndex= pageIndex;
				} else {
					showToast(response.getMessage());
				}
			}
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				
				// Cached feeds are appended to whatever the adapter already holds.
				if(firstShowInterface) {
					showCacheData();
				}
				
				showToast(R.string.loading_server_failure);
			}
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Cancels the pending request's handler and records this one as current.
				if(responseHandler != null) {
					responseHandler.cancle();
				}
				responseHandler = this;
			}
		});
	}
	

	@Override
	public void onRefresh() {
		loadFeeds(1);
	}

	@Override
	public void onLoadMore() {
		loadFeeds(pageIndex + 1);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.layout_feed_type:
				FeedListTypePW.showPW(this, findViewById(R.id.navigation_layout), feedType, new FeedListTypePW.IListener() {
				
					@Override
					public void onFeedTypeSelected(FeedListTypePW.FeedType feedType) {
						// Changing the type resets paging and empties the list before the refresh,
						// so feeds of the old type are not shown and not used for last_id.
						FeedListActivity.this.feedType = feedType;
						setTitle(feedType);
						
						pageIndex = 0;
						lastId = "0";
						adapter.getFeeds().clear();
						adapter.notifyDataSetChanged();
						lv.setCanLoadMore(false);
						lv.triggerRefresh(false);
					}
				});
				break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode) {
			// Returning from FeedAddActivity with RESULT_OK refreshes the list; the broadcast that
			// activity also sends can ask for a second refresh.
			case REQUEST_CODE_ADD_FEED:
				if(resultCode==RESULT_OK)
					lv.triggerRefresh(false);
				break;
				default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call made in onCreate.
		unregisterReceiver(receiver);
	}
}
