/*
 * Keeps NoticeItem objects in a HashMap keyed by an Integer id, and adding under an id already
 * present replaces the earlier item.
 */
package com.fenvomex.q4034.utils;

import java.util.HashMap;

public class NoticeItems {
	
	private HashMap<Integer, NoticeItem> mapNoticeItems = new HashMap<Integer, NoticeItem>();
	
	/**
	 * Returns the field's own map rather than a copy, so changes a caller makes to it show up
	 * here.
	 */
	public HashMap<Integer, NoticeItem> getAllNoticeItems() {
		return mapNoticeItems;
	}
	
	public void addHistoryItem(Integer id,NoticeItem historyItem) {
		mapNoticeItems.put(id, historyItem);
	}
}
