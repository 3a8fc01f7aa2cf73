/*
 * Stand-in for the LifeSense BLE device SDK's LsDeviceInfo, written for this project (not the real SDK).
 */
package com.lifesense.ble.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What is known of one band: its name, broadcast id, type, protocol, model number, device id (set when it is
 * paired), serial number, and whether it is in pairing mode ({@code pairStatus} 1).
 */
public class LsDeviceInfo implements Parcelable {

	private String deviceName;
	private String broadcastID;
	private String deviceType;
	private String protocolType;
	private String modelNumber;
	private String deviceId;
	private String deviceSn;
	private int pairStatus;

	public LsDeviceInfo() {
	}

	protected LsDeviceInfo(Parcel in) {
		deviceName = in.readString();
		broadcastID = in.readString();
		deviceType = in.readString();
		protocolType = in.readString();
		modelNumber = in.readString();
		deviceId = in.readString();
		deviceSn = in.readString();
		pairStatus = in.readInt();
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getBroadcastID() {
		return broadcastID;
	}

	public void setBroadcastID(String broadcastID) {
		this.broadcastID = broadcastID;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public String getProtocolType() {
		return protocolType;
	}

	public void setProtocolType(String protocolType) {
		this.protocolType = protocolType;
	}

	public String getModelNumber() {
		return modelNumber;
	}

	public void setModelNumber(String modelNumber) {
		this.modelNumber = modelNumber;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getDeviceSn() {
		return deviceSn;
	}

	public void setDeviceSn(String deviceSn) {
		this.deviceSn = deviceSn;
	}

	/**
	 * 1 while the band is in pairing mode, 0 otherwise.
	 */
	public int getPairStatus() {
		return pairStatus;
	}

	public void setPairStatus(int pairStatus) {
		this.pairStatus = pairStatus;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(deviceName);
		dest.writeString(broadcastID);
		dest.writeString(deviceType);
		dest.writeString(protocolType);
		dest.writeString(modelNumber);
		dest.writeString(deviceId);
		dest.writeString(deviceSn);
		dest.writeInt(pairStatus);
	}

	public static final Creator<LsDeviceInfo> CREATOR = new Creator<LsDeviceInfo>() {
		@Override
		public LsDeviceInfo createFromParcel(Parcel in) {
			return new LsDeviceInfo(in);
		}

		@Override
		public LsDeviceInfo[] newArray(int size) {
			return new LsDeviceInfo[size];
		}
	};

	@Override
	public String toString() {
		return "LsDeviceInfo [deviceName=" + deviceName + ", broadcastID=" + broadcastID + ", deviceType="
				+ deviceType + ", protocolType=" + protocolType + ", modelNumber=" + modelNumber + ", deviceId="
				+ deviceId + ", deviceSn=" + deviceSn + ", pairStatus=" + pairStatus + "]";
	}
}
