package com.fenvomex.q4034.utils;

import com.fenvomex.q4034.BleDeviceItem;

import java.util.Comparator;

/**
 * Orders bands strongest signal first.
 */
public class ComparatorBleDeviceItem implements Comparator<BleDeviceItem> {

	@Override
	public int compare(BleDeviceItem lhs, BleDeviceItem rhs) {
		// This sorts by descending RSSI, so -40 comes before -70.
		return rhs.getRssi() - lhs.getRssi();
	}
}
