package com.fenvomex.q4034.utils;

/**
 * One row of the notice list: the notice's id, its title and its date.
 */
public class NoticeInfo {
	/**
	 * All fields start as 0 or null and are filled only through the setters.
	 */
	private int mKey;
	private String mTitle;
	private String mDate;

	public int getKey() {
		return mKey;
	}

	public void setKey(int key) {
		this.mKey = key;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		this.mTitle = title;
	}

	public String getDate() {
		return mDate;
	}

	public void setDate(String date) {
		this.mDate = date;
	}
}
