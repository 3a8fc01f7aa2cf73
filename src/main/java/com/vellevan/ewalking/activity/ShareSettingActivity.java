/*
 * Holds four auto-share switches, each loaded from UserSettings with a default of false and saved
 * back when toggled. The Sina Weibo, Tencent Weibo and Renren switches also start ShareSDK
 * authorization when turned on, and remove the account when turned off if it is still valid. The
 * Weixin switch only stores its flag. ShareSDK reports through the PlatformActionListener
 * callbacks, which pack the outcome into a Message for the handler. handleMessage then updates the
 * switch through syncSwitch and shows a toast.
 */
package com.vellevan.ewalking.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.vellevan.ewalking.BaseActivity;
import com.vellevan.ewalking.R;
import com.vellevan.ewalking.UserSettings;

import java.util.HashMap;

import totem.widget.SwitchButton;

public class ShareSettingActivity extends BaseActivity implements View.OnClickListener, PlatformActionListener, Handler.Callback
{
	private Handler handler;
	private SwitchButton btnAutoShare2SinaWeibo;
	private SwitchButton btnAutoShare2qqWeibo;
	private SwitchButton btnAutoShare2Weixin;
	private SwitchButton btnAutoShare2renren;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_setting);
		// The handler is created in onCreate, so messages from the platform callbacks are handled
		// on the UI thread, where views may be changed.
		handler = new Handler(this);

		initView();
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.navigation_left_button:
			onBackPressed();
			break;

		default:
			break;
		}
	}
	
	private void initView()
	{
		nvSetTitle(R.string.share_settings);
		Button backButton =(Button) findViewById(R.id.navigation_left_button);
		backButton.setOnClickListener(this);
		btnAutoShare2SinaWeibo = (SwitchButton) findViewById(R.id.btn_auto_share2sinaweibo);
		btnAutoShare2Weixin = (SwitchButton) findViewById(R.id.btn_auto_share2weixin);
		btnAutoShare2qqWeibo = (SwitchButton) findViewById(R.id.btn_auto_share2qqweibo);
		btnAutoShare2renren = (SwitchButton) findViewById(R.id.btn_auto_share2renren);
		
		// The stored values are applied before initListener attaches the listeners, so restoring
		// them starts no authorization.
		btnAutoShare2SinaWeibo.setChecked(UserSettings.getInstance().isAutoShare2SinaWeibo(false));
		btnAutoShare2Weixin.setChecked(UserSettings.getInstance().isAutoShare2Weixin(false));
		btnAutoShare2qqWeibo.setChecked(UserSettings.getInstance().isAutoShare2QQWeibo(false));
		btnAutoShare2renren.setChecked(UserSettings.getInstance().isAutoShare2RenRen(false));
		
		initListener();
	}
	
	private void initListener()
	{
		btnAutoShare2SinaWeibo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				
				// Enabling stores true at once, before authorize reports back. On error or cancel,
				// syncSwitch only unchecks the switch and writes no setting itself.
				Platform plat = ShareSDK.getPlatform(ShareSettingActivity.this, "SinaWeibo");
				// 若开启,则获取授权
				if (isChecked)
				{
					plat.setPlatformActionListener(ShareSettingActivity.this);
					// 授权
					plat.authorize();
					UserSettings.getInstance().setAutoShare2SinaWeibo(true);
				}
				else
				{
					UserSettings.getInstance().setAutoShare2SinaWeibo(false);
					if (plat.isValid())
					{
						plat.removeAccount();
						showToast("新浪微博 取消授权");
					}
				}
			}
		});

		btnAutoShare2qqWeibo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// Same pattern as the Sina Weibo switch.
				Platform plat = ShareSDK.getPlatform(ShareSettingActivity.this, "TencentWeibo");
				// 若开启,则获取授权
				if (isChecked)
				{
					// The listener is set before authorize is called, so the result reaches this
					// activity's callbacks.
					plat.setPlatformActionListener(ShareSettingActivity.this);
					// 授权
					plat.authorize();
					UserSettings.getInstance().setAutoShare2QQWeibo(true);
				}
				else
				{
					UserSettings.getInstance().setAutoShare2QQWeibo(false);

					if (plat.isValid())
					{
						plat.removeAccount();
						showToast("腾讯微博 取消授权");
					}
				}
			}
		});
		
		btnAutoShare2Weixin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// Weixin has no authorization step here; the switch only writes the setting.
				UserSettings.getInstance().setAutoShare2Weixin(isChecked);
			}
		});
		
		
		btnAutoShare2renren.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{

				Platform plat = ShareSDK.getPlatform(ShareSettingActivity.this, "Renren");
				
				// 若开启,则获取授权
				if (isChecked)
				{
					plat.setPlatformActionListener(ShareSettingActivity.this);
					// 授权
					plat.authorize();
					UserSettings.getInstance().setAutoShare2RenRen(true);
				}
				else
				{
					UserSettings.getInstance().setAutoShare2RenRen(false);

					if (plat.isValid())
					{
						plat.removeAccount();
						showToast("人人网 取消授权");
					}
				}

			}
		});
	}

	@Override
	public void onCancel(Platform plat, int action)
	{
		Message msg = new Message();
		// arg1 encodes the outcome for handleMessage: 1 complete, 2 error, 3 cancel. arg2 carries
		// the action code and obj the platform.
		msg.arg1 = 3;
		msg.arg2 = action;
		msg.obj = plat;
		handler.sendMessage(msg);
	}

	@Override
	public void onComplete(Platform plat, int action, HashMap<String, Object> arg2)
	{
		Message msg = new Message();
		msg.arg1 = 1;
		msg.arg2 = action;
		msg.obj = plat;
		handler.sendMessage(msg);
	}

	@Override
	public void onError(Platform plat, int action, Throwable arg2)
	{
		Message msg = new Message();
		msg.arg1 = 2;
		msg.arg2 = action;
		msg.obj = plat;
		handler.sendMessage(msg);
	}
	
	/**
	 * Maps a platform name to its switch. On success it checks the switch and stores true; on
	 * failure it only unchecks the switch. Both "TencentWeibo" and "QQ" drive the same Tencent
	 * Weibo switch. A null platform, a null name or any other name changes nothing.
	 */
	private void syncSwitch(Platform plat, boolean bChecked)
	{
		if (plat != null)
		{
			String name = plat.getName();
			if (name != null)
			{
				if ("SinaWeibo".equals(name))
				{
					if (bChecked)
					{
						btnAutoShare2SinaWeibo.setChecked(true);
						UserSettings.getInstance().setAutoShare2SinaWeibo(true);
					}
					else
					{
						btnAutoShare2SinaWeibo.setChecked(false);
					}
				}
				else if ("Renren".equals(name))
				{
					if (bChecked)
					{
						btnAutoShare2renren.setChecked(true);
						UserSettings.getInstance().setAutoShare2RenRen(true);
					}
					else
					{
						btnAutoShare2renren.setChecked(false);
					}
				}
				else if ("TencentWeibo".equals(name))
				{
					if (bChecked)
					{
						btnAutoShare2qqWeibo.setChecked(true);
						UserSettings.getInstance().setAutoShare2QQWeibo(true);
					}
					else
					{
						btnAutoShare2qqWeibo.setChecked(false);
					}
				}
				else if ("QQ".equals(name))
				{
					if (bChecked)
					{
						btnAutoShare2qqWeibo.setChecked(true);
						UserSettings.getInstance().setAutoShare2QQWeibo(true);
					}
					else
					{
						btnAutoShare2qqWeibo.setChecked(false);
					}
				}
			}
		}
	}

	/**
	 * Returning false lets the Handler's own handleMessage run as well, and a plain Handler does
	 * nothing there.
	 */
	@Override
	public boolean handleMessage(Message msg)
	{
		// 从msg对象中获取相应参数
		Platform plat = (Platform) msg.obj;
		String text = plat.getName();
		// For example, a cancelled Renren authorization arrives with arg1 3. It unchecks the
		// Renren switch and shows "Renren" followed by the cancel text.
		switch (msg.arg1)
		{
		case 1:
		{
			syncSwitch(plat, true);
			showToast(text + "授权成功");
		}
			break;
		case 2:
		{
			syncSwitch(plat, false);
			// 失败的时候
			showToast(text + "授权失败");
		}
			break;
		case 3:
		{
			syncSwitch(plat, false);
			// 取消的时候
			showToast(text + "取消授权");
		}
			break;
		}
		return false;
	}
}
