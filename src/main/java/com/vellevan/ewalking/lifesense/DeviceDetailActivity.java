/*
 * Shows one paired device, received as the BleDevice intent extra "device": its model number, its
 * serial, and the last-use time stored in Preferences under the device id. The unbindDevice
 * handler asks for confirmation in a dialog; on confirmation it removes the device through
 * DeviceListActivity.unbindDevice and closes the screen.
 */
package com.vellevan.ewalking.lifesense;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.vellevan.ewalking.BaseActivity;
import com.vellevan.ewalking.Preferences;
import com.vellevan.ewalking.R;

public class DeviceDetailActivity extends BaseActivity implements View.OnClickListener{
	
	BleDevice device;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_detail);
		
		nvSetTitle("设备详情");
		Button backButton = (Button) findViewById(R.id.navigation_left_button);
		backButton.setOnClickListener(this);
		
		// Null if the extra is missing; the views then keep their layout defaults, and unbinding
		// skips the removal.
		device = getIntent().getParcelableExtra("device");
		
		if(device != null){
			TextView deviceNameView = (TextView) findViewById(R.id.device_name);
			deviceNameView.setText("智能手环计步器（" + device.getModelNumber() + "）");
			
			TextView deviceSNView = (TextView) findViewById(R.id.device_sn);
			deviceSNView.setText(device.getDeviceSn());
			
			// The key is the device id that DeviceListActivity.savePairedDevice writes the time
			// under; an empty string is shown if none is stored.
			String lastUseTime = Preferences.getPreferences(this).getString(device.getDeviceId(), "");
			TextView lastUseTimeView = (TextView) findViewById(R.id.last_use_time);
			lastUseTimeView.setText(lastUseTime);
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.navigation_left_button:
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 解绑设备响应事件
	 */
	public void unbindDevice(View v)
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("确认");
		alert.setMessage("删除这个设备吗？");

		alert.setPositiveButton("删除", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				if(device != null)
					DeviceListActivity.unbindDevice(getApplicationContext(), device.getDeviceId());
				
				// The success toast and finish() run even when device is null and nothing was
				// removed.
				showToast("设备删除成功");
				
				finish();
			}
		});
		alert.setNegativeButton("按错了", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				dialog.dismiss();
			}
		});
		alert.show();
	}
}
