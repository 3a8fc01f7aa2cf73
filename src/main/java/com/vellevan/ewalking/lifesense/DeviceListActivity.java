/*
 * Shows the paired-device list, held in a static field shared with the other screens and backed by
 * a parcelable file named DEVICE_LIST. The static helpers load the file into pairDeviceList when
 * the field is null, change the list, and write the whole list back. savePairedDevice also stores
 * a last-use time per device id and sets the "device_type" preference to 1; unbindDevice resets it
 * to 0 once the list is empty. onResume rereads the list each time the screen comes back, so
 * changes made by the binding and detail screens appear.
 */
package com.vellevan.ewalking.lifesense;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.lifesense.ble.bean.LsDeviceInfo;
import com.vellevan.ewalking.App;
import com.vellevan.ewalking.BaseActivity;
import com.vellevan.ewalking.Preferences;
import com.vellevan.ewalking.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import totem.util.FileUtil;

@SuppressLint("NewApi")
public class DeviceListActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Name of the file that holds the paired list.
	 */
	public static final String DEVICE_LIST = "com.vellevan.ewalking.devicelist2";

	/**
	 * Null until first loaded; read and replaced both by this activity and by the static helpers
	 * called from other screens.
	 */
	public static List<BleDevice> pairDeviceList = null;

	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_list);

		nvSetTitle("穿戴设备列表");
		Button backButton = (Button) findViewById(R.id.navigation_left_button);
		backButton.setOnClickListener(this);

		listView = (ListView) findViewById(R.id.listview);
		listView.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Replaces the shared list with a fresh read, so the adapter and onItemClick work from the
		// same list.
		pairDeviceList = readParcelableList(DEVICE_LIST,
				BleDevice.class.getClassLoader());
		DeviceListAdapter adapter = new DeviceListAdapter(this, pairDeviceList);
		listView.setAdapter(adapter);
	}

	public void bindDevice(View v) {
		Intent i = new Intent(this, DeviceBindingActivity.class);
		startActivity(i);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.navigation_left_button:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long id) {
		BleDevice device = pairDeviceList.get(position);

		// 显示设备详情页面
		Intent i = new Intent(this, DeviceDetailActivity.class);
		i.putExtra("device", device);
		startActivity(i);
	}

	/**
	 * 记录配对的设备数据
	 */
	public static void savePairedDevice(LsDeviceInfo deviceInfo,
			Context appContext) {
		// Duplicates are judged by serial number, not device id; if the serial is already paired,
		// the list, the file and the preferences are left unchanged.
		BleDevice device = new BleDevice(deviceInfo);

		if (!isPaired(device.getDeviceSn(), appContext)) {
			if (pairDeviceList == null) {
				pairDeviceList = new ArrayList<BleDevice>();
			}
			// Appends the device, then rewrites the whole list to the file.
			pairDeviceList.add(device);
			// 保存到配置文件中
			FileUtil.writeParcelableList(appContext, DEVICE_LIST,
					pairDeviceList);

			// 设备的使用时间
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm",
					Locale.CHINA);
			// Stored as "yyyy-MM-dd HH:mm" text under the device id key, which
			// DeviceDetailActivity reads back.
			String lastUseTime = format.format(new Date());
			Preferences.getPreferences(App.getCurrentApp()).putString(
					device.getDeviceId(), lastUseTime);

			// 记录类型
			Preferences.getPreferences(appContext).putInt("device_type", 1);

			// Reads back the value just written, only for the log line.
			int type = Preferences.getPreferences(appContext).getInt(
					"device_type", 0);
			Log.i("EWalking", "device_type=" + type);

		}
	}

	public static void unbindDevice(Context appContext, String deviceId) {
		// A null id does nothing.
		if (deviceId == null) {
			return;
		}
		if (pairDeviceList == null) {
			pairDeviceList = FileUtil.readParcelableList(appContext, DEVICE_LIST, BleDevice.class.getClassLoader());
		}
		
		if(pairDeviceList == null){
			return;
		}

		BleDevice device = null;
		// Matches by device id, unlike isPaired, which matches by serial; only the first match is
		// removed.
		for (BleDevice d : pairDeviceList) {
			if (deviceId.equals(d.getDeviceId())) {
				device = d;
				break;
			}
		}

		if (device != null) {
			pairDeviceList.remove(device);
			// 保存到配置文件中
			FileUtil.writeParcelableList(appContext, DEVICE_LIST, pairDeviceList);
			
			// Removing the last device sets device_type back to 0.
			if(pairDeviceList.size() == 0){
				// 记录类型
				Preferences.getPreferences(appContext).putInt("device_type", 0);
			}
		}
	}

	/**
	 * Never returns null: if nothing can be read, an empty list is created and kept in the static
	 * field.
	 */
	public static List<BleDevice> getDeviceList(Context appContext) {
		if (pairDeviceList == null) {
			pairDeviceList = FileUtil.readParcelableList(appContext, DEVICE_LIST, BleDevice.class.getClassLoader());
		}
		if(pairDeviceList == null){
			pairDeviceList = new ArrayList<BleDevice>();
		}
		return pairDeviceList;
	}
	
	private static boolean isPaired(String deviceSN, Context appContext) {

		if (pairDeviceList == null) {
			pairDeviceList = FileUtil
					.readParcelableList(appContext, DEVICE_LIST, BleDevice.class.getClassLoader());
		}
		
		// Stored devices with a null serial never match, and a null deviceSN never matches.
		if (pairDeviceList != null && pairDeviceList.size() > 0) {
			for (BleDevice device : pairDeviceList) {
				if (device.getDeviceSn() != null && device.getDeviceSn().equals(deviceSN)) {
					return true;
				}
			}
		}
		return false;
	}

}
