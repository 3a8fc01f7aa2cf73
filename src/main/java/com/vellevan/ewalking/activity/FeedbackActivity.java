/*
 * Collects a feedback message and a contact string, checks that both are non-blank, and sends them
 * with APIManager.feedback when the navigation bar's right button is pressed. The HTTP handler
 * shows a loading indicator from onStart until onFinish and parses the reply as a
 * FeedBackResponse. On success it shows a toast and closes the screen with RESULT_OK after a short
 * delay. Every other outcome shows a toast and leaves the screen open with the typed text, so the
 * user can try again.
 */
package com.vellevan.ewalking.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.vellevan.ewalking.BaseActivity;
import com.vellevan.ewalking.R;
import com.vellevan.ewalking.http.APIManager;
import com.vellevan.ewalking.model.net.FeedBackRequest;
import com.vellevan.ewalking.model.net.FeedBackResponse;

import totem.util.KeyboardUtil;

public class FeedbackActivity extends BaseActivity {

	private EditText etContent;
	private EditText etContact;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		setContentView(R.layout.activity_feedback);
		super.onCreate(savedInstanceState);

		nvSetTitle(R.string.options_feedback);
		nvShowRightButton(true);
		nvSetRightButtonText(R.string.submit);
		
		initView();
	}
	
	private void initView() {
		etContent = (EditText) findViewById(R.id.et_content);
		etContact = (EditText) findViewById(R.id.et_contact);
		
		initListener();
	}
	
	private void initListener() {
		nvGetRightButton().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				KeyboardUtil.hideSoftInput(FeedbackActivity.this);
				// Both fields are trimmed, so input made only of spaces counts as empty and is
				// rejected.
				String content = etContent.getText().toString().trim();
				String contact = etContact.getText().toString().trim();
				
				// Each empty field gets its own error mark, so both can be flagged in one press
				// instead of stopping at the first.
				boolean isInputOk = true;
				if (TextUtils.isEmpty(content)) {
					etContent.setError(getString(R.string.prompt_please_input_feedback_content));
					isInputOk = false;
				}
				if (TextUtils.isEmpty(contact)) {
					etContact.setError(getString(R.string.prompt_please_input_feedback_contact));
					isInputOk = false;
				}
				
				if (isInputOk) {
					FeedBackRequest request = new FeedBackRequest();
					request.setContent(content);
					request.setContact(contact);
					
					// The request is built and sent only when both fields passed; otherwise the
					// click ends after marking the errors.
					APIManager.feedback(request, new AsyncHttpResponseHandler() {
						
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
							
							FeedBackResponse response = null;
							// A reply that cannot be parsed shows a data-format toast and returns
							// early; onFinish still hides the loading indicator.
							try {
								response = JSON.parseObject(content, FeedBackResponse.class);
							} catch (Exception e) {
								e.printStackTrace();
								showToast(R.string.data_format_error);
								return;
							}
							
							if (response.isSuccess()) {
								showToast(R.string.feedback_success);
								delayFinish();
							}else {
								// The server rejected the feedback: its own message is shown and
								// the screen stays open.
								showToast(response.getMessage());
							}
						}
						
						@Override
						public void onFailure(Throwable error, String content) {
							super.onFailure(error, content);
							// Covers network errors and error HTTP statuses, as opposed to a reply
							// that was received but not accepted.
							showToast(R.string.loading_server_failure);
						}
					});
				}
			}
		});
	}
	
	// Closes the screen shortly after the success toast appears
	private void delayFinish() {
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// setResult must come before finish so that the calling screen receives RESULT_OK.
				setResult(RESULT_OK);
				finish();
			}
		}, 500);
	}
}
