/*
 * Wraps the band SDK's LsDeviceInfo as a Parcelable, so a paired band can go into a Parcel or
 * Intent and come back out whole; the getters read straight through to it. The parcel holds
 * nothing but the nested LsDeviceInfo, written with writeParcelable and read back with its own
 * class loader. What survives the trip is exactly what LsDeviceInfo writes for itself. Every
 * getter dereferences deviceInfo, so it must not be null.
 */
package com.vellevan.ewalking.lifesense;

import android.os.Parcel;
import android.os.Parcelable;

import com.lifesense.ble.bean.LsDeviceInfo;

/**
 * A paired band as the app keeps it in its device list: the band SDK's device info, kept whole so
 * that the band can be registered for measuring again.
 */
public class BleDevice implements Parcelable
{
	private LsDeviceInfo deviceInfo;

	public BleDevice(LsDeviceInfo deviceInfo)
	{
		this.deviceInfo = deviceInfo;
	}

	protected BleDevice(Parcel in)
	{
		// LsDeviceInfo's own class loader is passed, because the framework's default loader cannot
		// find classes of the app or its libraries.
		deviceInfo = in.readParcelable(LsDeviceInfo.class.getClassLoader());
	}

	public LsDeviceInfo getLsDeviceInfo()
	{
		return deviceInfo;
	}

	public String getName()
	{
		return deviceInfo.getDeviceName();
	}

	public String getBroadcastId()
	{
		return deviceInfo.getBroadcastID();
	}

	public String getDeviceType()
	{
		return deviceInfo.getDeviceType();
	}

	public String getProtocolType()
	{
		return deviceInfo.getProtocolType();
	}

	public String getModelNumber()
	{
		return deviceInfo.getModelNumber();
	}

	public String getDeviceId()
	{
		return deviceInfo.getDeviceId();
	}

	public String getDeviceSn()
	{
		return deviceInfo.getDeviceSn();
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// Only the device info is written; the constructor that reads a Parcel reads it back in
		// the same single step.
		dest.writeParcelable(deviceInfo, flags);
	}

	/**
	 * Android uses this to rebuild BleDevice objects and arrays from a Parcel.
	 */
	public static final Creator<BleDevice> CREATOR = new Creator<BleDevice>()
	{
		@Override
		public BleDevice createFromParcel(Parcel in)
		{
			return new BleDevice(in);
		}

		@Override
		public BleDevice[] newArray(int size)
		{
			return new BleDevice[size];
		}
	};
}
