package com.fenvomex.q4034.utils;

/**
 * Steps, distance and calories of one record or of one period's sum.
 */
public class SportHistoryItem {
	private int mStep;
	private int mDistance;
	private int mCalorie;

	/**
	 * The three values are set only here and cannot change afterwards.
	 */
	public SportHistoryItem(int step, int distance, int calorie) {
		this.mStep = step;
		this.mDistance = distance;
		this.mCalorie = calorie;
	}

	public int getStep() {
		return mStep;
	}

	public int getDistance() {
		return mDistance;
	}

	public int getCalorie() {
		return mCalorie;
	}
}
