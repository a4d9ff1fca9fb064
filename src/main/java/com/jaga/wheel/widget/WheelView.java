package com.jaga.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of text items. The current item sits in the middle row; dragging up or down
 * moves it one item per row height, and the scrolling listeners hear when a drag starts and ends.
 */
public class WheelView extends View {
	private static final int VISIBLE_ITEMS = 5;

	private ArrayWheelAdapter<?> adapter;
	private int currentItem = 0;
	/**
	 * Listeners are never removed, and one added twice is told twice.
	 */
	private List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	private Paint textPaint;
	private Paint currentPaint;
	private float itemHeight;
	private float lastY;
	private float dragged;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		itemHeight = 40 * density;
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(Color.GRAY);
		textPaint.setTextSize(18 * density);
		textPaint.setTextAlign(Paint.Align.CENTER);
		// Copies size and centering, so only the color differs; centering is why x is half the
		// width.
		currentPaint = new Paint(textPaint);
		currentPaint.setColor(Color.BLACK);
	}

	public void setAdapter(ArrayWheelAdapter<?> adapter) {
		this.adapter = adapter;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		// Clamped to the item range; with no items the upper bound is -1, so the result is 0.
		currentItem = Math.max(0, Math.min(index, adapter.getItemsCount() - 1));
		invalidate();
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Always five rows high, whatever the parent allows: 400 px at density 2.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), (int) (itemHeight * VISIBLE_ITEMS));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (adapter == null) {
			return;
		}
		float x = getWidth() / 2f;
		for (int row = 0; row < VISIBLE_ITEMS; row++) {
			// Row 2 is the middle, so the rows show currentItem - 2 to currentItem + 2; an index
			// off either end leaves its row empty.
			int index = currentItem + row - VISIBLE_ITEMS / 2;
			if (index >= 0 && index < adapter.getItemsCount()) {
				// The baseline sits 70% down its row, e.g. 56 px in an 80 px row.
				canvas.drawText(adapter.getItem(index), x, itemHeight * (row + 0.7f), row == VISIBLE_ITEMS / 2 ? currentPaint : textPaint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			dragged = 0;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			dragged += lastY - event.getY();
			lastY = event.getY();
			// dragging up brings the later items to the middle
			int rows = (int) (dragged / itemHeight);
			if (rows != 0) {
				setCurrentItem(currentItem + rows);
				dragged -= rows * itemHeight;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
			break;
		}
		// Returning true on ACTION_DOWN is what makes the later move and up events arrive here.
		return true;
	}
}
