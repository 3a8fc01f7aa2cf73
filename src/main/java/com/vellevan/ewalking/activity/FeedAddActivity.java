/*
 * Lets the user write either a new feed post or a comment on an existing feed, depending on
 * whether the launching intent carries a "feed_id" extra. Text length is checked against a
 * 150-character limit in two places: a remaining-count label updated on every edit, and a check on
 * submit. On submit the text is first handed to ShareManager and then sent through
 * APIManager.feedAdd. A successful reply sets RESULT_OK, broadcasts FeedListActivity's refresh
 * action and closes the screen half a second later.
 */
package com.vellevan.ewalking.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.vellevan.ewalking.BaseActivity;
import com.vellevan.ewalking.Constants;
import com.vellevan.ewalking.R;
import com.vellevan.ewalking.http.APIManager;
import com.vellevan.ewalking.model.net.FeedAddRequest;
import com.vellevan.ewalking.model.net.FeedAddResponse;
import com.vellevan.ewalking.share.ShareManager;

import totem.util.KeyboardUtil;

public class FeedAddActivity extends BaseActivity {

	/**
	 * Upper bound on content length, used both for the live remaining count and for the submit
	 * check.
	 */
	private final int MAX_TEXT_COUNT = 150;
     private final int WEIBO_MAX_TEXT_COUNT = 140;
     
	private boolean isAddFeed;
	private String feedId;

	private EditText etContent;
	private TextView tvLeftCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_feed_add);
		super.onCreate(savedInstanceState);

		initData();
		initView();
	}

	/**
	 * With a "feed_id" extra the screen comments on that feed, which is how FeedDetailActivity
	 * launches it. Without one it publishes a new feed and feedId stays null, which is the value
	 * the request later carries.
	 */
	private void initData() {
		Intent intent = getIntent();
		if (intent.hasExtra("feed_id")) {
			this.isAddFeed = false;
			this.feedId = intent.getStringExtra("feed_id");
		} else {
			this.isAddFeed = true;
			this.feedId = null;
		}
	}

	private void initView() {
		etContent = (EditText) findViewById(R.id.et_content);
		tvLeftCount = (TextView) findViewById(R.id.tv_left_count);
		nvShowRightButton(true);
		if (isAddFeed) {
			nvSetTitle(R.string.publish_feed);
			nvSetRightButtonText(R.string.publish);
			// When ShareManager returns an empty string the hint is the plain prompt. Otherwise
			// the share_to_plaform text and ShareManager's string are appended to the prompt.
			if("".equals(ShareManager.showEditTextHintData())) {
				etContent.setHint(getString(R.string.hint_feed_add));
			} else {
				etContent.setHint(getString(R.string.hint_feed_add)+getString(R.string.share_to_plaform)+ShareManager.showEditTextHintData());
			}
		} else {
			nvSetTitle(R.string.comment);
			nvSetRightButtonText(R.string.comment);
			if("".equals(ShareManager.showEditTextHintData())) {
				etContent.setHint(getString(R.string.hint_feed_comment));
			} else {
				etContent.setHint(getString(R.string.hint_feed_comment)+getString(R.string.share_to_plaform)+ShareManager.showEditTextHintData());
			}
		}

		// Runs before the listener is attached so the label shows the count for the initial text,
		// which is 150 for an empty field.
		changeLeftCountBaseOnContent();
		initListener();
	}

	private String getContent() {
		return etContent.getText().toString();
	}

	/**
	 * The remaining count can go negative: 160 typed characters show -10, and the submit check
	 * then refuses the text.
	 */
	private void changeLeftCountBaseOnContent() {
		String content = getContent();
		int count = MAX_TEXT_COUNT - content.length();
		tvLeftCount.setText(String.valueOf(count));
	}

	private void initListener() {
		KeyboardUtil.hideSoftInput(this);
		etContent.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				changeLeftCountBaseOnContent();
			}
		});
		nvGetRightButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				KeyboardUtil.hideSoftInput(FeedAddActivity.this);
				boolean isInputOk = true;

				String content = getContent();

				// Empty text puts an error on the field, with a message that depends on whether a
				// feed or a comment is being written.
				if (TextUtils.isEmpty(content)) {
					isInputOk = false;
					if (isAddFeed) {
						etContent
								.setError(getString(R.string.prompt_please_input_feed_content));
					} else {
						etContent
								.setError(getString(R.string.prompt_please_input_feed_comment_content));
					}
				}

				// Over-length text is rejected with a toast naming the 150 limit, not with a field
				// error.
				if (content.length() > MAX_TEXT_COUNT) {
					isInputOk = false;
					if (isAddFeed) {
						showToast(getString(
								R.string.feed_length_cannot_exceed_n,
								MAX_TEXT_COUNT));
					} else {
						showToast(getString(
								R.string.comment_length_cannot_exceed_n,
								MAX_TEXT_COUNT));
					}
				}
				
				// Sharing runs before the request is sent, so it happens whatever the server later
				// replies.
				if (isInputOk) {
					
					//分享第三方平台
					ShareManager.sharePlaform(FeedAddActivity.this, etContent.getText().toString());
					
					FeedAddRequest request = new FeedAddRequest();
					request.setUser_id(Constants.uid);
					request.setContent(content);
					// Null for a new feed, or the target feed's id for a comment.
					request.setFeed_id(feedId);
					APIManager.feedAdd(request, new AsyncHttpResponseHandler() {
						@Override
						public void onStart() {
							super.onStart();
							showLoading(R.string.submiting);
						}

						@Override
						public void onFinish() {
							super.onFinish();
							hideLoading();
						}

						@Override
						public void onSuccess(int statusCode, String content) {
							super.onSuccess(statusCode, content);
							FeedAddResponse response = null;
							try {
								response = JSON.parseObject(content,
										FeedAddResponse.class);

							} catch (Exception e) {
								e.printStackTrace();
								showToast(R.string.data_format_error);
								return;
							}
							// On success the result intent echoes feedId back to the caller, and
							// the broadcast makes a registered FeedListActivity refresh its list.
							if (response.isSuccess()) {
								showToast(isAddFeed ? R.string.publish_success
										: R.string.comment_success);
								Intent data = new Intent();
								data.putExtra("feed_id", feedId);
								setResult(RESULT_OK, data);
								sendBroadcast(new Intent(
										FeedListActivity.BROADCAST_RECEIVER_REFRESH));
								delayFinish();
							} else {
								// When the server rejects the post, its message is shown and the
								// screen stays open.
								showToast(response.getMessage());
							}
						}

						@Override
						public void onFailure(Throwable error, String content) {
							super.onFailure(error, content);
							showToast(R.string.loading_server_failure);
						}
					});
				}
			}
		});
	}

	/**
	 * Finishes 500 ms later through a Handler bound to the calling thread's looper, rather than
	 * immediately.
	 */
	private void delayFinish() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				FeedAddActivity.this.finish();
			}
		}, 500);
	}
}
