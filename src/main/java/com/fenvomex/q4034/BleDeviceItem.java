package com.fenvomex.q4034;

/**
 * One band: its advertised name, address, the nickname it is bound under, the binding's timestamp
 * and the last signal strength seen.
 */
public class BleDeviceItem {
	private String mBleDeviceName;
	private String mBleDeviceAddress;
	private String mNickname;
	private String mTimestamp;
	private int mRssi;

	/**
	 * Bands read from device_info get empty nickname and timestamp and rssi 0; only the name and
	 * rssi can change after construction.
	 */
	public BleDeviceItem(String name, String address, String nickname, String timestamp, int rssi) {
		this.mBleDeviceName = name;
		this.mBleDeviceAddress = address;
		this.mNickname = nickname;
		this.mTimestamp = timestamp;
		this.mRssi = rssi;
	}

	public String getBleDeviceName() {
		return mBleDeviceName;
	}

	public void setBleDeviceName(String name) {
		this.mBleDeviceName = name;
	}

	public String getBleDeviceAddress() {
		return mBleDeviceAddress;
	}

	public String getNickname() {
		return mNickname;
	}

	public int getRssi() {
		return mRssi;
	}

	public void setRssi(int rssi) {
		this.mRssi = rssi;
	}
}
