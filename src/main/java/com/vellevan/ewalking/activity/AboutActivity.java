/*
 * Shows the app's version, asks the server for its latest version and marks the screen with an
 * icon when a newer one exists. The server's version record is written as JSON to the "app_config"
 * file, and tapping the icon builds the update dialog from that file, so the file must be written
 * before the dialog can be created. The right title-bar button opens a chooser for feedback, email
 * or phone, and a long press on the logo shows a fixed configuration list. loadVersion runs before
 * initView but its callback uses newVersionIcon, which initView assigns, so it relies on the
 * response arriving after onCreate returns.
 */
package com.vellevan.ewalking.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.vellevan.ewalking.BaseActivity;
import com.vellevan.ewalking.Constants;
import com.vellevan.ewalking.R;
import com.vellevan.ewalking.http.APIClient;
import com.vellevan.ewalking.http.APIManager;
import com.vellevan.ewalking.model.net.VersionSettingRequest;
import com.vellevan.ewalking.model.net.VersionSettingResponse;

import totem.util.Engine;
import totem.util.FileUtil;
import totem.util.InstallAppTask;
import totem.util.VersionUtil;

/**
 * 关于
 */

public class AboutActivity extends BaseActivity {

	private String[] itemChooseString;

	private ImageView newVersionIcon;
	private ImageView mConfigInfoIcon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, and the nv* title-bar calls follow it.
		setContentView(R.layout.activity_about);
		super.onCreate(savedInstanceState);
		nvSetTitle(R.string.about);
		nvShowRightButton(true);
		nvSetRightButtonText(R.string.contact_us);

		initData();
		loadVersion();
		initView();

	}

	private void initData() {
		// The order here must match showDialogSelect's switch: index 0 feedback, 1 email, 2 phone.
		itemChooseString = new String[] { getString(R.string.options_feedback), getString(R.string.send_email), getString(R.string.contact_phone) };
	}

	private void initView() {
		newVersionIcon = (ImageView) findViewById(R.id.new_version_icon);
		mConfigInfoIcon = (ImageView) findViewById(R.id.iv_logo);
		((TextView) findViewById(R.id.tv_version)).setText(getString(R.string.more_version, Engine.getVersionName(this)));

		initListener();
	}

	private void loadVersion() {
		VersionSettingRequest request = new VersionSettingRequest();
		// KEEP_SCREEN_BRIGHT true sends "android_notlock", false sends "android_lock".
		request.setDevice_type(Constants.Config.KEEP_SCREEN_BRIGHT ? "android_notlock" : "android_lock");
		APIManager.checkVersion(request, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				VersionSettingResponse response = JSON.parseObject(content, VersionSettingResponse.class);
				if (response.getVersion() != null) {
					// Written before the version comparison so that onCreateDialog, reached only
					// from the icon, can read the same record back.
					FileUtil.writeFile(getApplication(), "app_config", JSON.toJSONString(response.getVersion()));

					if (VersionUtil.isNewVersion(response.getVersion().getLastest_version(), Engine.getVersionName(AboutActivity.this))) {
						// Only ever shown here, never hidden, so the icon stays as the layout
						// defines it unless a newer version is reported.
						newVersionIcon.setVisibility(View.VISIBLE);
					}
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
			}
		});
	}

	private void initListener() {

		nvGetRightButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialogSelect();
			}
		});

		newVersionIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				showDialog(DIALOG_UPDATE);
			}
		});

		mConfigInfoIcon.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View view) {
				// Only the url line is computed; the other three entries are fixed text.
				String realUrl = APIClient.getAbsoluteUrl("testme.php");
				String url = "url : " + realUrl;
				String debug = "debuge : " + false;
				String autoUploadStep = "autoUploadStep : 500";
				String saveFileStep = "saveFileStep : 50";

				new AlertDialog.Builder(AboutActivity.this).setTitle("配置查询").setItems(new String[] { url, debug, autoUploadStep, saveFileStep }, null)
						.setNegativeButton("确定", null).show();
				// Returning false means the long click is not reported as consumed.
				return false;
			}
		});
	}

	private void showDialogSelect() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.please_select);

		builder.setItems(itemChooseString, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					Intent intent = new Intent(AboutActivity.this, FeedbackActivity.class);
					startActivityForResult(intent, REQUEST_FEED_BACK);
					break;
				case 1:
					String mailId = getString(R.string.email_receiver);
					// ACTION_SENDTO with a mailto URI limits the choice to mail apps and prefills
					// the receiver, subject and body from resources.
					Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO, Uri.fromParts("mailto", mailId, null));
					emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.email_subject));
					emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.email_content));
					startActivity(emailIntent);

					break;
				case 2:
					// Dials the text of the third item itself, the contact_phone string, so that
					// resource must hold the number to call.
					Intent intentDial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + itemChooseString[which]));
					startActivity(Intent.createChooser(intentDial, null));
					break;
				}
			}
		});
		Dialog dialog = builder.create();
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

	}

	/**
	 * Request code passed to startActivityForResult when opening FeedbackActivity.
	 */
	public final int REQUEST_FEED_BACK = 0;

	/**
	 * Id passed to showDialog; Activity caches a managed dialog per id, so onCreateDialog runs
	 * once and later taps reuse that dialog.
	 */
	private final int DIALOG_UPDATE = 0;

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_UPDATE:
			// Reads the record cached by loadVersion; this case is reachable only after the icon
			// was made visible, which happens after the write.
			final VersionSettingResponse.Version version = JSON.parseObject(FileUtil.readFile(this, "app_config"), VersionSettingResponse.Version.class);

			// With enforce_update equal to 1 the dialog stays non-cancelable, so back and outside
			// taps do nothing and only a button closes it.
			if (version.getEnforce_update() == 1) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setIcon(android.R.drawable.ic_dialog_info);
				builder.setTitle(R.string.find_new_version);
				builder.setMessage(version.getRelease_notes());
				builder.setCancelable(false);
				builder.setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						// 下载更新
						new InstallAppTask(AboutActivity.this, getString(R.string.update), version.getUpdate_url()).execute();
					}
				});
				builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {

					// Empty handler; the button closes the dialog without further action.
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				});

				dialog = builder.create();

			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setIcon(android.R.drawable.ic_dialog_info);
				builder.setTitle(R.string.find_new_version);
				builder.setMessage(version.getRelease_notes());
				builder.setCancelable(false);
				builder.setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						// 下载更新
						new InstallAppTask(AboutActivity.this, getString(R.string.update), version.getUpdate_url()).execute();
					}
				});
				builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {

					}
				});

				dialog = builder.create();
				// The builder set this false, but it is overridden after create so the optional
				// update can be dismissed with back or an outside tap.
				dialog.setCancelable(true);
				dialog.setCanceledOnTouchOutside(true);

			}
			break;
		default:
			// Any other id is left to the base class.
			dialog = super.onCreateDialog(id);
		}

		return dialog;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only delegates, so the feedback screen's result is not acted on here.
		super.onActivityResult(requestCode, resultCode, data);
	}

}
