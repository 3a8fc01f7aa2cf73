/*
 * Menu screen with four buttons that open the feedback, personal center, about and add-sports
 * screens. When personal center returns OK with the "logout" flag, it finishes its parent activity
 * and starts the login screen in a new task.
 */
package com.vellevan.ewalking.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.vellevan.ewalking.App;
import com.vellevan.ewalking.BaseActivity;
import com.vellevan.ewalking.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MoreActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_more);
		super.onCreate(savedInstanceState);

		nvSetTitle(R.string.more);

		initView();
	}

	private void initView() {
		initListeners();
	}

	private void initListeners() {
		findViewById(R.id.btn_feedback).setOnClickListener(this);
		findViewById(R.id.btn_personal_center).setOnClickListener(this);
		findViewById(R.id.btn_about).setOnClickListener(this);
		// 添加运动
		findViewById(R.id.btn_add_sports).setOnClickListener(this);
	}

	/**
	 * Request code that onActivityResult uses to recognise the personal center result.
	 */
	private final int REQUEST_CODE_PERSONAL_CENTER = 0;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_feedback:
			startActivity(new Intent(MoreActivity.this, FeedbackActivity.class));
			break;
		case R.id.btn_personal_center:
			startActivityForResult(new Intent(MoreActivity.this,
					PersonalCenterActivity.class),
					REQUEST_CODE_PERSONAL_CENTER);
			break;
		case R.id.btn_about:
			startActivity(new Intent(MoreActivity.this, AboutActivity.class));
			break;
		case R.id.btn_add_sports:
			startActivity(new Intent(MoreActivity.this,
					AddSportsActivity.class).putExtra("currentDate", new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_CODE_PERSONAL_CENTER:
			// data is read only when the result is RESULT_OK, and logout happens only if "logout"
			// is true; the default is false.
			if (resultCode == RESULT_OK
					&& data.getBooleanExtra("logout", false)) {
				getParent().finish();
				// Starting from the application context rather than an Activity requires
				// FLAG_ACTIVITY_NEW_TASK.
				App.getCurrentApp().startActivity(
						new Intent(App.getCurrentApp(), LoginActivity.class)
								.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			}
			break;
		}
	}

}
