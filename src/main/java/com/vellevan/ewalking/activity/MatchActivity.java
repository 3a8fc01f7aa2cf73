/*
 * Shows the user's match list from the server in a pull-to-refresh list, with a file cache to fall
 * back on. load sends the request, and its handler fills the adapter, writes the cache, or reads
 * the cache back when the request fails. An icon is shown when there are no matches. Only the
 * latest request is kept, and the loading dialog appears only before the first response.
 */
package com.vellevan.ewalking.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.vellevan.ewalking.BaseActivity;
import com.vellevan.ewalking.Constants;
import com.vellevan.ewalking.R;
import com.vellevan.ewalking.adapter.MatchAdapter;
import com.vellevan.ewalking.http.APIManager;
import com.vellevan.ewalking.model.net.MatchListRequest;
import com.vellevan.ewalking.model.net.MatchListResponse;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import totem.util.FileUtil;
import totem.widget.PullRefreshListView;

public class MatchActivity extends BaseActivity implements PullRefreshListView.PullRefreshListener {
	/**
	 * The cache file name is fixed when the activity object is created, from the uid at that
	 * moment, so each user has a separate cache.
	 */
	public final String MATCH_RANK_INFO = "match_rank_list"
			+ Constants.uid;
	private MatchAdapter adapter;
	private PullRefreshListView lv;
	private ImageView noMatchIcon;
	private AsyncHttpResponseHandler responseHandler;
	private boolean hasLoadData = false;
	public boolean firstShowInterface = true;

	@Override
	protected void onCreate(Bundle b) {
		setContentView(R.layout.activity_match);
		super.onCreate(b);
		
		initView();
		load();
	}

	private void initView() {
		nvSetTitle(R.string.match);
		noMatchIcon = (ImageView) findViewById(R.id.no_match_icon);
		lv = (PullRefreshListView) findViewById(R.id.match_lv);
		lv.setPullRefreshListener(this);
		lv.setCanRefresh(true);
		lv.setCanLoadMore(false);
		adapter = new MatchAdapter(this);
		lv.setAdapter(adapter);
	}

	/**
	 * A missing or unparseable cache gives null and changes nothing. An empty cached list shows
	 * the no-match icon.
	 */
	private void showCacheData() {
		List<MatchListResponse.Match> matchLists = JSON.parseArray(
				FileUtil.readFile(this, MATCH_RANK_INFO), MatchListResponse.Match.class);
		if (matchLists != null) {
			if (matchLists.size() != 0) {
				adapter.getMatches().clear();
				adapter.getMatches().addAll(matchLists);
				adapter.notifyDataSetChanged();
			} else {
				changeView();
			}
		}
	}

	@Override
	public void onRefresh() {
		load();
	}

	@Override
	public void onLoadMore() {
	}

	private void changeView() {
		// The empty list stays under the icon, so it can still be pulled to refresh.
		adapter.getMatches().clear();
		adapter.notifyDataSetChanged();
		noMatchIcon.setVisibility(View.VISIBLE);
	}

	private void load() {
		MatchListRequest param = new MatchListRequest();
		param.setUser_id(Constants.uid);
		APIManager.matchList(param, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				// hasLoadData becomes true in onFinish, so only the first request shows the
				// loading dialog; later pull refreshes rely on the list's own indicator.
				if (!hasLoadData) {
					showLoading(R.string.loading);
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				firstShowInterface = false;
				
				if (!hasLoadData) {
					hideLoading();
				}
				lv.onRefreshComplete(null);
				hasLoadData = true;
				responseHandler = null;
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				MatchListResponse rsp;
				// An empty body parses to null, so the getMatches call throws, and that is caught
				// here as a format error.
				try {
					rsp = JSON.parseObject(content, MatchListResponse.class);
					if (rsp.getMatches() == null) {
						rsp.setMatches(new ArrayList<MatchListResponse.Match>());
					}
				} catch (Exception e) {
					e.printStackTrace();
					showToast(R.string.data_format_error);
					return;
				}
				
				if (rsp.isSuccess()) {
					// The cache is written on every successful response, so an empty result also
					// empties the cache.
					FileUtil.writeFile(MatchActivity.this, MATCH_RANK_INFO,
							JSON.toJSONString(rsp.getMatches()));
					if (rsp.getMatches().size() == 0) {
						changeView();
					} else {
						noMatchIcon.setVisibility(View.GONE);
						adapter.getMatches().clear();
						adapter.getMatches().addAll(rsp.getMatches());
						adapter.notifyDataSetChanged();
						lv.onRefreshComplete(new Date());
					}
				} else {
					showCacheData();
					showToast(rsp.getMessage());
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				// fall back to cached matches only on the first load
				if (firstShowInterface) {
					showCacheData();
				}
				showToast(R.string.loading_server_failure);
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				if (responseHandler != null) {
					responseHandler.cancle();
				}
				responseHandler = this;
			}
		});
	}
}
