package com.fenvomex.q4034;

import java.util.HashMap;

/**
 * Bands keyed by integer id; adding an existing id replaces the earlier band.
 */
public class BleDeviceItems {

	/**
	 * HashMap iterates in no fixed order, neither by id nor by insertion.
	 */
	private HashMap<Integer, BleDeviceItem> mapItems = new HashMap<Integer, BleDeviceItem>();

	/**
	 * Returns the live map, so changes made by callers affect this object.
	 */
	public HashMap<Integer, BleDeviceItem> getAllItems() {
		return mapItems;
	}

	public void addItem(Integer id, BleDeviceItem item) {
		mapItems.put(id, item);
	}
}
