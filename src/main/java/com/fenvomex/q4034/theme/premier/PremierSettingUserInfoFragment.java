package com.fenvomex.q4034.theme.premier;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jaga.wheel.widget.ArrayWheelAdapter;
import com.jaga.wheel.widget.OnWheelScrollListener;
import com.jaga.wheel.widget.WheelView;
import com.fenvomex.q4034.BleFragmentActivity;
import com.fenvomex.q4034.CommonAttributes;
import com.fenvomex.q4034.IBraceletplusSQLiteHelper;
import com.fenvomex.q4034.LoginActivity;
import com.fenvomex.q4034.R;

/**
 * PremierSettingUserInfoActivity's profile screen as a content-pane fragment. Every choice is
 * stored at once, sent to the band and marks update_userinfo_state, so that PremierMainActivity
 * uploads the profile when the app exits.
 */
public class PremierSettingUserInfoFragment extends Fragment {

	/**
	 * Told the index the wheel stopped on.
	 */
	private interface OnPicked {
		void onPicked(int index);
	}

	private IBraceletplusSQLiteHelper iBraceletplusHelper;
	private String username;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View fragView = inflater.inflate(R.layout.fragment_setting_userinfo_premier, container, false);
		final PremierMainActivity mainActivity = (PremierMainActivity) getActivity();
		// Without the main activity there is nothing to bind to, so no view is returned.
		if (mainActivity == null) {
			return null;
		}
		iBraceletplusHelper = BleFragmentActivity.iBraceletplusHelper;

		LinearLayout llMenu = (LinearLayout) fragView.findViewById(R.id.llMenu);
		llMenu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mainActivity.openPane();
			}
		});

		// logged in is decided by the token, as the slide menu does
		username = IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, CommonAttributes.P_USER_PASSPORT, "").length() == 0 ? ""
				: IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, CommonAttributes.P_USER_NAME, "");
		final TextView tvUserName = (TextView) fragView.findViewById(R.id.tvUserName);
		final TextView tvLogin = (TextView) fragView.findViewById(R.id.tvLogin);
		// An empty name means logged out; the name view then keeps its layout text.
		if (username.length() == 0) {
			tvLogin.setText(R.string.setting_user_info_login);
		} else {
			tvUserName.setText(username);
			tvLogin.setText(R.string.setting_user_info_logout);
		}
		fragView.findViewById(R.id.llLogin).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The row switches back at once, without waiting for the logout to finish.
				if (username.length() > 0) {
					mainActivity.startLogoutThread();
					username = "";
					tvLogin.setText(R.string.setting_user_info_login);
					tvUserName.setText(R.string.demo_user);
				} else {
					// username is read only in onCreateView, so this row shows a new login once
					// the view is created again.
					startActivity(new Intent(mainActivity, LoginActivity.class));
				}
			}
		});

		final ImageView ivMale = (ImageView) fragView.findViewById(R.id.ivMale);
		final ImageView ivFemale = (ImageView) fragView.findViewById(R.id.ivFemale);
		// Rows are indexed by gender (1 = male selected, 0 = female selected); column 0 is the
		// male icon and column 1 the female icon.
		final int[][] genderImages = { { R.drawable.male_unselected, R.drawable.female_selected },
				{ R.drawable.male_selected, R.drawable.female_unselected } };
		// Any stored value other than 1 shows female. The default is 1, so male.
		int nGender = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, CommonAttributes.P_USER_GENDER, String.valueOf(1))) == 1 ? 1 : 0;
		ivMale.setImageResource(genderImages[nGender][0]);
		ivFemale.setImageResource(genderImages[nGender][1]);
		OnClickListener genderListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// "1" for male, "0" for female, as the activity stores it
				int gender = v == ivMale ? 1 : 0;
				ivMale.setImageResource(genderImages[gender][0]);
				ivFemale.setImageResource(genderImages[gender][1]);
				store(CommonAttributes.P_USER_GENDER, gender);
			}
		};
		ivMale.setOnClickListener(genderListener);
		ivFemale.setOnClickListener(genderListener);

		// The ranges are base .. base + count - 1: birthday year 1900..2014, height 50..280,
		// weight 10..500, stride 10..200.
		bindNumberRow(fragView, R.id.llBirthday, R.id.tvBirthday, CommonAttributes.P_USER_BIRTHDAY, "1980-01-01", 1900, 115);
		bindNumberRow(fragView, R.id.llHeight, R.id.tvHeight, CommonAttributes.P_USER_HEIGHT, "170", 50, 231);
		bindNumberRow(fragView, R.id.llWeight, R.id.tvWeight, CommonAttributes.P_USER_WEIGHT, "70", 10, 491);
		bindNumberRow(fragView, R.id.llStepStride, R.id.tvStepStride, CommonAttributes.P_USER_STEPSTRIDE, "70", 10, 191);

		final TextView tvUnit = (TextView) fragView.findViewById(R.id.tvUnit);
		final String[] units = { getString(R.string.setting_user_info_unit_metric), getString(R.string.setting_user_info_unit_us) };
		// The stored index selects from units: 0 metric, 1 US.
		int unit = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "distanceUnit", String.valueOf(0)));
		tvUnit.setText(units[unit]);
		fragView.findViewById(R.id.llUnit).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int current = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "distanceUnit", String.valueOf(0)));
				showWheel(v, units, current, new OnPicked() {
					@Override
					public void onPicked(int index) {
						tvUnit.setText(units[index]);
						store("distanceUnit", index);
					}
				});
			}
		});
		return fragView;
	}

	/**
	 * A row whose number is picked from base .. base + count - 1 and stored under key. The stored
	 * value starts with that number; what follows it (a birthday's -MM-dd) stays.
	 */
	private void bindNumberRow(View fragView, int rowId, int textId, final String key, final String defaultValue, final int base, int count) {
		final TextView tvValue = (TextView) fragView.findViewById(textId);
		// Only the leading number is shown, e.g. "1980-01-01" shows 1980.
		tvValue.setText(stored(key, defaultValue)[0]);
		final String[] items = new String[count];
		for (int i = 0; i < count; i++) {
			items[i] = String.valueOf(base + i);
		}
		fragView.findViewById(rowId).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The value is re-read at tap time, so the kept suffix is the current one.
				final String[] value = stored(key, defaultValue);
				// The wheel index is the stored number minus base, e.g. height 170 gives index
				// 120.
				showWheel(v, items, Integer.valueOf(value[0]) - base, new OnPicked() {
					@Override
					public void onPicked(int index) {
						tvValue.setText(items[index]);
						// Picking 1985 over "1980-01-01" stores "1985-01-01"; for the other rows
						// the rest is "".
						store(key, items[index] + value[1]);
					}
				});
			}
		});
	}

	/**
	 * The value stored under key, as the number it starts with and the rest.
	 */
	private String[] stored(String key, String defaultValue) {
		String value = IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, key, defaultValue);
		// The split is at the first '-'. With none, the whole value is the number and the rest is
		// "".
		int end = value.indexOf('-') < 0 ? value.length() : value.indexOf('-');
		return new String[] { value.substring(0, end), value.substring(end) };
	}

	/**
	 * Shows a centred, focusable wheel popup. The pick is reported each time scrolling stops, not
	 * when the popup closes.
	 */
	private void showWheel(View anchor, String[] items, int current, final OnPicked picked) {
		View popup = LayoutInflater.from(anchor.getContext()).inflate(R.layout.popup_sport_purpose, null);
		WheelView wheel = (WheelView) popup.findViewById(R.id.sport_purpose);
		wheel.setAdapter(new ArrayWheelAdapter<String>(items));
		wheel.setCurrentItem(current);
		wheel.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
			}

			public void onScrollingFinished(WheelView wheel) {
				picked.onPicked(wheel.getCurrentItem());
			}
		});
		PopupWindow mPopupWindow = new PopupWindow(popup, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setOutsideTouchable(true);
		// A background is needed for an outside touch to close the popup on older platform
		// versions.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
		mPopupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
	}

	/**
	 * Every pick passes through here. The value is stored as a string (gender 1 becomes "1")
	 * before the profile is flagged as changed and settings are reapplied.
	 */
	private void store(String key, Object value) {
		IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper, key, String.valueOf(value));
		IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper, CommonAttributes.P_UPDATE_USERINFO_STATE, String.valueOf(true));
		((BleFragmentActivity) getActivity()).initSettings();
	}
}
