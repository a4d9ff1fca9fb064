package com.jaga.wheel.widget;

/**
 * The items of a wheel, taken from an array and shown as text.
 */
public class ArrayWheelAdapter<T> {
	private T[] items;

	public ArrayWheelAdapter(T[] items) {
		this.items = items;
	}

	public int getItemsCount() {
		return items.length;
	}

	public String getItem(int index) {
		// A null element shows as "null"; an index out of range throws.
		return String.valueOf(items[index]);
	}
}
