package com.fenvomex.q4034.widget;

/**
 * One row of the slide menu: its row type, icon, title, menu id and selection state (1 selected).
 */
public class SlideMenuItem {
	/**
	 * Every field except mState is set once in the constructor.
	 */
	private int mType;
	private int mIconRes;
	private String mTitle;
	private int mTag;
	private int mState;

	public SlideMenuItem(int type, int iconRes, String title, int tag, int state) {
		this.mType = type;
		this.mIconRes = iconRes;
		this.mTitle = title;
		this.mTag = tag;
		this.mState = state;
	}

	public int getmType() {
		return mType;
	}

	public int getmIconRes() {
		return mIconRes;
	}

	public String getmTitle() {
		return mTitle;
	}

	public int getmTag() {
		return mTag;
	}

	public int getmState() {
		return mState;
	}

	/**
	 * The state is the only mutable field; setting 1 marks this row as selected.
	 */
	public void setmState(int mState) {
		this.mState = mState;
	}
}
