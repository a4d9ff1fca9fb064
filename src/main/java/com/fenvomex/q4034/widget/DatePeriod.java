/*
 * Holds a begin date and an end date as plain strings, with no parsing and no check that the begin
 * comes before the end.
 */
package com.fenvomex.q4034.widget;

public class DatePeriod {
	
	private String mBeginDate;
	private String mEndDate;

	public String getmBeginDate() {
		return mBeginDate;
	}

	public void setmBeginDate(String mBeginDate) {
		this.mBeginDate = mBeginDate;
	}

	public String getmEndDate() {
		return mEndDate;
	}

	public void setmEndDate(String mEndDate) {
		this.mEndDate = mEndDate;
	}
}
