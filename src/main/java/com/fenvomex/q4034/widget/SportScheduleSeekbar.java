package com.fenvomex.q4034.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * A seek bar from 0 to 100 that reports each change of its progress.
 */
public class SportScheduleSeekbar extends SeekBar {

	public interface IProgressChanged {
		public void onProgressChanged(int progress);
	}

	private IProgressChanged mListener;

	public SportScheduleSeekbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Set after the super constructor reads the attributes, so the range is 0..100 whatever
		// the layout says.
		setMax(100);
		setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Until a listener is set, changes are dropped.
				if (mListener != null) {
					mListener.onProgressChanged(progress);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
	}

	public void setOnProgressChangedListener(IProgressChanged listener) {
		this.mListener = listener;
	}
}
