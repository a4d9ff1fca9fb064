// Stand-in for the wheelview library (com.wangjie.wheelview), which no registry serves: the
// platform's vertical NumberPicker showing the given items.
package com.wangjie.wheelview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.List;

public class WheelView extends NumberPicker {

	public interface OnWheelViewListener {
		void onSelected(int selectedIndex, String item);
	}

	private List<String> items;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
	}

	public void setItems(List<String> items) {
		this.items = items;
		setDisplayedValues(null);
		setMinValue(0);
		setMaxValue(items.size() - 1);
		setDisplayedValues(items.toArray(new String[items.size()]));
	}

	public void setSeletion(int index) {
		setValue(index);
	}

	public int getSeletedIndex() {
		return getValue();
	}

	public void setOnWheelViewListener(final OnWheelViewListener listener) {
		setOnValueChangedListener(new OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				listener.onSelected(newVal, items.get(newVal));
			}
		});
	}
}
