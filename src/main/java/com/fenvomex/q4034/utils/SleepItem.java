/*
 * Pairs a sleep type code with a float angle. Both are set through the setters in the constructor
 * and can be changed freely afterwards.
 */
package com.fenvomex.q4034.utils;

/**
 * 睡眠分析中单次睡眠的实体类
 *
 */
public class SleepItem {
	private int mType;// 睡眠类型
	private float mAngle;// 角度，饼状图扇形角度

	public SleepItem(int type, float angle) {
		this.setmType(type);
		this.setmAngle(angle);
	}

	public int getmType() {
		return mType;
	}

	public void setmType(int mType) {
		this.mType = mType;
	}

	public float getmAngle() {
		return mAngle;
	}

	public void setmAngle(float mAngle) {
		this.mAngle = mAngle;
	}
	
}
