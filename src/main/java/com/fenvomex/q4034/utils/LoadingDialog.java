package com.fenvomex.q4034.utils;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

/**
 * A plain dialog that shows what is in progress while a request runs.
 */
public class LoadingDialog extends Dialog {
	private TextView tvTips;

	public LoadingDialog(Context context) {
		super(context);
		// The only content is one text view with 48 px padding on each side; setTips fills it.
		tvTips = new TextView(context);
		tvTips.setPadding(48, 48, 48, 48);
		setContentView(tvTips);
	}

	public void setTips(String tips) {
		tvTips.setText(tips);
	}
}
