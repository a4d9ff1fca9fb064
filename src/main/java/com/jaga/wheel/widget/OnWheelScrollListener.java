package com.jaga.wheel.widget;

/**
 * Told when the user starts dragging a wheel and when the drag ends on an item.
 */
public interface OnWheelScrollListener {
	/**
	 * Called on each touch down, before any movement.
	 */
	void onScrollingStarted(WheelView wheel);

	/**
	 * Also called when the gesture is canceled.
	 */
	void onScrollingFinished(WheelView wheel);
}
