package com.fenvomex.q4034.utils;

/**
 * One stored notice: its text and date.
 */
public class NoticeItem {
	private String mContent;
	private String mDate;

	/**
	 * Both values are fixed here; the date is kept as a string.
	 */
	public NoticeItem(String content, String date) {
		this.mContent = content;
		this.mDate = date;
	}

	public String getmContent() {
		return mContent;
	}

	public String getmDate() {
		return mDate;
	}
}
