/*
 * Stores SleepHistoryItem entries in a HashMap keyed by a date string. getAlHistoryItem returns
 * that same map, and adding an existing date overwrites its item.
 */
package com.fenvomex.q4034.utils;

import java.util.HashMap;

public class SleepHistory {
	
	private HashMap<String, SleepHistoryItem> mapHistoryItem = new HashMap<String, SleepHistoryItem>();
	
	public HashMap<String, SleepHistoryItem> getAlHistoryItem() {
		return mapHistoryItem;
	}
	
	public void addHistoryItem(String adddate,SleepHistoryItem historyItem) {
		mapHistoryItem.put(adddate, historyItem);
	}
}
