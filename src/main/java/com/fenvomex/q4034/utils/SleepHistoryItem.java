/*
 * Holds one set of sleep figures (awake, light and deep time) as plain ints with getters and
 * setters. No units or range checks are applied, so any int value is accepted.
 */
package com.fenvomex.q4034.utils;

public class SleepHistoryItem {
	private int mAwake;// 清醒时间
	private int mLight;// 浅睡时间
	private int mDeep;// 深睡时间
	
	public SleepHistoryItem(int awake,int light,int deep){
		this.mAwake = awake;
		this.mLight = light;
		this.mDeep = deep;
	}

	public int getmAwake() {
		return mAwake;
	}

	public void setmAwake(int mAwake) {
		this.mAwake = mAwake;
	}

	public int getmLight() {
		return mLight;
	}

	public void setmLight(int mLight) {
		this.mLight = mLight;
	}

	public int getmDeep() {
		return mDeep;
	}

	public void setmDeep(int mDeep) {
		this.mDeep = mDeep;
	}
}
