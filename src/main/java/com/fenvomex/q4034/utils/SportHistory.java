/*
 * Stores SportHistoryItem entries in a HashMap keyed by a date string. The getter returns that
 * same map, and adding an existing date overwrites its item.
 */
package com.fenvomex.q4034.utils;

import java.util.HashMap;

public class SportHistory {
	
	private HashMap<String, SportHistoryItem> mapHistoryItem = new HashMap<String, SportHistoryItem>();
	
	public HashMap<String, SportHistoryItem> getAlHistoryItem() {
		return mapHistoryItem;
	}
	
	public void addHistoryItem(String adddate,SportHistoryItem historyItem) {
		mapHistoryItem.put(adddate, historyItem);
	}
}
