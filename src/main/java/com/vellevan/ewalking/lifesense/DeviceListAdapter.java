/*
 * Fills each device_list_item row from a BleDevice: the title shows the model number, and the
 * second line shows the serial, or the device name when the serial is null or empty.
 */
package com.vellevan.ewalking.lifesense;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.vellevan.ewalking.R;

import java.util.List;

import totem.widget.SimpleBaseAdapter;

public class DeviceListAdapter extends SimpleBaseAdapter<BleDevice>
{
	
	public DeviceListAdapter(Context context, List<BleDevice> data)
	{
		super(context, data, R.layout.device_list_item);
	}

	@Override
	public void reuseItemView(int position, View convertView,
			ViewHolder holder)
	{
		BleDevice device = getItem(position);
		TextView nameView = (TextView) holder.getView(R.id.device_name);
		TextView modalView = (TextView) holder.getView(R.id.device_model);
		
		nameView.setText("智能手环计步器（" + device.getModelNumber() + "）");
		
		String deviceSN = device.getDeviceSn();
		if(deviceSN == null || deviceSN.length() == 0){
			deviceSN = device.getName();
		}
		modalView.setText(deviceSN);
	}
}
