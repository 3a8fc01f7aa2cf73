/*
 * Scans for pedometer wristbands over Bluetooth Low Energy, lists each newly found device that
 * reports pair status 1, and pairs it automatically. onCreate builds the list and starts the scan.
 * The search callback adds devices to mDeviceList, refreshes the adapter on the UI thread and then
 * calls pairPedometerDevice, which stops the search before pairing. When pairing returns status 0,
 * the pair callback sends a binding request to the server; on a successful response it records the
 * device through DeviceListActivity.savePairedDevice and closes the screen after an alert.
 * progressDialog is shared between the scanning and pairing steps, so only one of these dialogs is
 * tracked at a time.
 */
package com.vellevan.ewalking.lifesense;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.lifesense.ble.LsBleManager;
import com.lifesense.ble.PairCallback;
import com.lifesense.ble.SearchCallback;
import com.lifesense.ble.bean.LsDeviceInfo;
import com.lifesense.ble.commom.BroadcastType;
import com.lifesense.ble.commom.DeviceType;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.vellevan.ewalking.BaseActivity;
import com.vellevan.ewalking.Constants;
import com.vellevan.ewalking.R;
import com.vellevan.ewalking.http.APIManager;
import com.vellevan.ewalking.model.net.BaseResponse;
import com.vellevan.ewalking.model.net.BindingBLEDeviceRequest;

import java.util.ArrayList;
import java.util.List;

import totem.util.LogUtil;

@SuppressLint("NewApi")
public class DeviceBindingActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener
{
	/**
	 * Log tag passed to LogUtil by the callbacks.
	 */
	public static final String TAG = "DeviceBindingActivity";

	private ListView listview;
	private DeviceListAdapter deviceListAdapter;
	private ProgressDialog progressDialog;

	private LsBleManager bleDeviceManager;
	/**
	 * Devices in the order they were found; list rows follow this order, which lets onItemClick
	 * look a device up by row position.
	 */
	private ArrayList<BleDevice> mDeviceList;

	/**
	 * Last device reported by either the scan callback or the pair callback.
	 */
	protected LsDeviceInfo mDevice;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_binding);

		listview = (ListView) findViewById(R.id.listview);
		mDeviceList = new ArrayList<>();

		nvSetTitle("智能手环计步器");
		Button backButton = (Button) findViewById(R.id.navigation_left_button);
		backButton.setOnClickListener(this);

		// The adapter has to exist before any scan result arrives, because the search callback
		// calls deviceListAdapter.setData.
		initListView();

		startSearchScan();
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
	 * 自动配对计步器设备数据
	 */
	public void autoPairPedometerDevice(LsDeviceInfo deviceInfo)
	{
		// Goes straight to pairPedometerDevice, so a device found by the scan gets the same
		// pair-status check as a tapped one.
		this.pairPedometerDevice(deviceInfo);
	}

	/**
	 * 请求配对计步器设备
	 */
	public void pairPedometerDevice(LsDeviceInfo deviceInfo)
	{
		// 1 表示设备处于配对状态
		if (deviceInfo.getPairStatus() != 1)
		{
			// A device not in pair status 1 is not paired; the user is only asked to long-press
			// the band.
			showToast("请长按手环进入配对状态");
		} else
		{
			// Scanning is stopped before pairing starts; if startPairing returns false, only an
			// error toast is shown and the search is not restarted.
			bleDeviceManager.stopSearch();
			boolean flags = bleDeviceManager.startPairing(deviceInfo, pairCallback);
			if (flags)
			{
				// This dialog stays up until onPairResults calls hiddenProgressDialog.
				showProgressDialog("配对中", "请长按手环进行配对...");
			} else
			{
				showToast("配对出错，请稍后重试");
			}

		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long id)
	{
		// The row position indexes mDeviceList directly.
		BleDevice device = mDeviceList.get(position);

		// Builds a fresh LsDeviceInfo from the BleDevice's fields; the pair status is taken from
		// the wrapped LsDeviceInfo kept from the scan, so the check in pairPedometerDevice sees
		// the scanned status.
		LsDeviceInfo deviceInfo = new LsDeviceInfo();
		deviceInfo.setDeviceName(device.getName());
		deviceInfo.setBroadcastID(device.getBroadcastId());
		deviceInfo.setDeviceType(device.getDeviceType());
		deviceInfo.setProtocolType(device.getProtocolType());
		deviceInfo.setModelNumber(device.getModelNumber());
		deviceInfo.setDeviceId(device.getDeviceId());
		deviceInfo.setPairStatus(device.getLsDeviceInfo().getPairStatus());

		pairPedometerDevice(deviceInfo);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Ends any running scan when the screen is destroyed.
		if (bleDeviceManager != null)
			bleDeviceManager.stopSearch();
	}

	public void startSearchScan()
	{
		// A new manager is obtained for each scan, and stopSearch is called before searchLsDevice
		// so that any search still running is ended first.
		bleDeviceManager = LsBleManager.newInstance();
		bleDeviceManager.stopSearch();
		if (bleDeviceManager != null && bleDeviceManager.isOpenBluetooth())
		{
			if (bleDeviceManager.isSupportLowEnergy())
			{
				// Searches only for the types from getScanDeviceList, across all broadcast types;
				// a false return ends the search and shows a toast asking the user to close the
				// app completely and retry.
				boolean flags = bleDeviceManager.searchLsDevice(mLsScanCallback,
						getScanDeviceList(), BroadcastType.ALL);
				if (!flags)
				{
					showToast("其他任务正在运行，请彻底关闭程序重试");
					bleDeviceManager.stopSearch();

				} else
				{
					showProgressDialog("扫描中", "请长按手环...");
				}
			} else
			{
				// Reached when the phone has no BLE support; the toast names Bluetooth 4.0 and
				// Android 4.3 as the requirement.
				showToast("需要蓝牙4.0，Android4.3以上版本");
			}
		} else
		{
			showToast("请打开蓝牙");
		}
	}

	/**
	 * 要扫描的设备类型
	 */
	private List<DeviceType> getScanDeviceList()
	{
		// Holds a single entry, DeviceType.PEDOMETER.
		List<DeviceType> typeList = new ArrayList<DeviceType>();

		typeList.add(DeviceType.PEDOMETER); // 计步器

		return typeList;
	}

	/**
	 * 设备扫描回调，扫描到设备之后的处理，操作建议放在UI线程中
	 */
	private SearchCallback mLsScanCallback = new SearchCallback()
	{
		@Override
		public void onSearchResults(final LsDeviceInfo lsDevice)
		{
			// 在主线程中进行处理
			DeviceBindingActivity.this.runOnUiThread(new Runnable()
			{
				public void run()
				{
					// Results that are not in pair status 1 are ignored, and the scanning dialog
					// stays up.
					if (lsDevice != null
							&& lsDevice.getPairStatus() == 1)
					{
						hiddenProgressDialog(); // 隐藏“扫描中”对话框
						mDevice = lsDevice;
						LogUtil.dd(TAG, "lsDevice = " + lsDevice.toString());

						// Duplicates are detected by device name. For example, if two results
						// arrive for a band with the same name, the first is added and paired, and
						// the second neither grows the list nor starts another pairing.
						if (!deviceExists(lsDevice.getDeviceName()))
						{
							BleDevice bleDevice = new BleDevice(lsDevice);
							mDeviceList.add(bleDevice);
							deviceListAdapter.setData(mDeviceList);

							// 自动配对新扫描到的设备
							autoPairPedometerDevice(lsDevice);
						}

					}
				}

			});

		}

	};

	private void initListView()
	{
		// The adapter is built over mDeviceList, the same list that onItemClick reads.
		deviceListAdapter = new DeviceListAdapter(this, mDeviceList);
		listview.setAdapter(deviceListAdapter);
		listview.setOnItemClickListener(this);
	}

	/**
	 * 设备是否已经存在
	 * 
	 * @param name 设备名称
	 */
	private boolean deviceExists(String name)
	{
		// A linear search: entries with a null name never match, and a null argument never matches
		// because equals(null) is false.
		boolean flag = false;
		for (int i = 0; i < mDeviceList.size(); i++)
		{
			String deviceName = mDeviceList.get(i).getName();
			if (deviceName != null && deviceName.equals(name))
			{
				flag = true;
				break;
			}
		}
		return flag;
	}

	/**
	 * 配对过程回调信息
	 */
	private PairCallback pairCallback = new PairCallback()
	{
		@Override
		public void onPairResults(final LsDeviceInfo lsDevice, final int status)
		{
			// Runs for both success and failure, so the pairing dialog is always dismissed.
			hiddenProgressDialog();
			mDevice = lsDevice;
			LogUtil.dd(TAG, "[pairCallback] status = " + status + ";lsDevice = "
					+ lsDevice);
			// 0 表示配对成功
			if (lsDevice != null && status == 0)
			{
				// A non-null device with status 0 counts as paired; the server call and the
				// dialogs are posted to the UI thread.
				DeviceBindingActivity.this.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						// The request carries the paired device's id as device_code, the current
						// user from Constants.uid, and status 1.
						BindingBLEDeviceRequest request = new BindingBLEDeviceRequest();
						request.setDevice_code(lsDevice.getDeviceId());
						request.setUser_id(Constants.uid);
						request.setStatus(1);

						// onStart and onFinish show and then hide a system progress dialog around
						// the request.
						APIManager.checkMamboSN(request,
								new AsyncHttpResponseHandler()
						{

									@Override
									public void onStart()
									{
										super.onStart();
										showSystemProgressDialog(
												null,
												getString(R.string.checkingMamboSN));
									}

									@Override
									public void onFinish()
									{
										super.onFinish();
										hideSystemProgressDialog();
									}

									@Override
									public void onSuccess(int statusCode,
											String content)
									{
										super.onSuccess(statusCode, content);
										BaseResponse response;
										try
										{
											// If the body cannot be parsed as a BaseResponse, a
											// data-format toast is shown and nothing is saved.
											response = JSON.parseObject(
													content, BaseResponse.class);

											LogUtil.dd(TAG,
													"[pairCallback] response = "
															+ response);

										} catch (Exception e)
										{
											e.printStackTrace();
											showToast(R.string.data_format_error);
											return;
										}

										// On success, the device is saved to the paired list
										// first; the alert's OK button then closes this screen.
										if (response.isSuccess())
										{
											// 记录已配对的设备
											DeviceListActivity.savePairedDevice(
													lsDevice,
													getApplicationContext());

											// 弹出对话框提示绑定成功
											AlertDialog.Builder builder = new AlertDialog.Builder(
													DeviceBindingActivity.this)
													.setTitle(
															"一起走")
													.setMessage(
															"恭喜您，成功绑定智能手环计步器")
													.setPositiveButton(
															"OK",
															new DialogInterface.OnClickListener()
															{
																@Override
																public void onClick(
																		DialogInterface dialogInterface,
																		int i)
																{
																	finish();
																}
															});

											builder.create().show();
										} else
										{
											// On refusal, the server's message is shown. Tapping
											// the button removes the last adapter row, which is
											// the most recently appended device, and then
											// finishes. Dismissing the dialog by back or an
											// outside tap leaves both the row and the screen in
											// place.
											AlertDialog.Builder builder = new AlertDialog.Builder(
													DeviceBindingActivity.this);
											builder.setTitle(R.string.prompt_warning);
											builder.setIcon(android.R.drawable.ic_dialog_info);
											builder.setMessage(response
													.getMessage());

											builder.setCancelable(true);
											builder.setPositiveButton(
													R.string.iKnow,
													new DialogInterface.OnClickListener()
													{
														public void onClick(
																DialogInterface dialog,
																int whichButton)
														{
															deviceListAdapter
																	.remove(deviceListAdapter
																			.getCount() - 1);
															finish();
														}
													});
											Dialog dialog = builder.create();
											dialog.setCanceledOnTouchOutside(true);
											dialog.show();
										}
									}
								});

					}
				});
			} else
			{
				// Covers a null device and any non-zero status.
				showToast("配对失败，请稍后重试");
			}
		}
	};

	/**
	 * 显示进度对话框
	 * 
	 * @param title
	 * @param message
	 */
	private void showProgressDialog(String title, String message)
	{
		// Shows an indeterminate, cancelable dialog. Each call replaces the field, so
		// hiddenProgressDialog can dismiss only the most recent dialog.
		progressDialog = ProgressDialog.show(this, title, message, true);
		progressDialog.setCancelable(true);
	}

	/**
	 * 隐藏对话框
	 */
	private void hiddenProgressDialog()
	{
		if (progressDialog != null)
			progressDialog.dismiss();

		// Clearing the field means repeated calls do nothing.
		progressDialog = null;
	}

}
