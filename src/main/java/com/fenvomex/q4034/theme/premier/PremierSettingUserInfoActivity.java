/*
 * Shows and edits the user's profile, stored as string key/value pairs through
 * IBraceletplusSQLiteHelper's getRunningData and addRunningData: login state, gender, birth year,
 * height, weight, step stride and distance unit. onCreate opens the helper into a static field
 * before init reads the stored values into the views and attaches click listeners, and onDestroy
 * closes it. Each numeric row opens a popup wheel whose item index maps to a value by adding a
 * fixed base. Every wheel writes its value back as soon as scrolling finishes, so there is no
 * separate save step. All listeners reach the store through the one static helper, which must stay
 * open while they can fire.
 */
package com.fenvomex.q4034.theme.premier;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jaga.wheel.widget.ArrayWheelAdapter;
import com.jaga.wheel.widget.OnWheelScrollListener;
import com.jaga.wheel.widget.WheelView;
import com.fenvomex.q4034.CommonAttributes;
import com.fenvomex.q4034.IBraceletplusSQLiteHelper;
import com.fenvomex.q4034.LoginActivity;
import com.fenvomex.q4034.R;

public class PremierSettingUserInfoActivity extends Activity{
	/**
	 * Name read from the store in init; an empty string means no user is logged in, and the login
	 * row's click handler tests this to choose between logging out and opening the login screen.
	 */
	private String username;
	/**
	 * Static, so it is one reference for the class rather than per instance; each onCreate
	 * replaces it with a newly opened helper, and every listener below reads it at click time
	 * rather than capturing it.
	 */
	public static IBraceletplusSQLiteHelper iBraceletplusHelper;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_userinfo_premier);
		// Must run before init, because init immediately reads stored values through the helper.
		initDb();
		init();
	}
	private void initDb(){
        iBraceletplusHelper =new IBraceletplusSQLiteHelper( getApplicationContext(), CommonAttributes.APP_DBNAME,null, CommonAttributes.APP_DBVER);
	}
	@Override
	protected void onDestroy() {
		// Closed here because no listener of this screen can fire once it is being destroyed.
		iBraceletplusHelper.close();
		super.onDestroy();
	}
	private void backToLogin(){
		// Opens the login screen and finishes this one so it is not left on the back stack.
		Intent intent = new Intent(this,LoginActivity.class);
		startActivity(intent);
		finish();
	}
	private void init(){
		LinearLayout llBack = (LinearLayout)findViewById(R.id.llBack);
		llBack.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				finish();			
			}
		});
		//登录
        username=IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, CommonAttributes.P_USER_NAME, "");
        // An absent name defaults to "", which the checks below treat as logged out.
        final TextView tvUserName = (TextView)findViewById(R.id.tvUserName);
        final TextView tvLogin = (TextView)findViewById(R.id.tvLogin);
		// With no user, the row offers login and the name view keeps its layout text; otherwise it
		// shows the stored name and offers logout.
		if(username.length()==0){
			tvLogin.setText(getResources().getString(R.string.setting_user_info_login));
		}else{
	        tvUserName.setText(username);
			tvLogin.setText(getResources().getString(R.string.setting_user_info_logout));
			
		}
		LinearLayout llLogin = (LinearLayout)findViewById(R.id.llLogin);
		llLogin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Logging out clears the stored name and the field together, so the next click on
				// this row takes the login branch; the name view falls back to the demo user
				// label.
				if(username.length()>0){
					IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper, CommonAttributes.P_USER_NAME, "");
					username="";
					tvLogin.setText(getResources().getString(R.string.action_login));
					tvUserName.setText(getResources().getString(R.string.demo_user));
				}else{
					// No user is stored, so the click leaves for the login screen instead.
					backToLogin();
					finish();
				}
			}
		});
		//性别选择
		final ImageView ivMale = (ImageView)findViewById(R.id.ivMale);
		final ImageView ivFemale = (ImageView)findViewById(R.id.ivFemale);
		ivMale.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ivMale.setImageResource(R.drawable.male_selected);
				ivFemale.setImageResource(R.drawable.female_unselected);
				// Gender is stored as a string code: "1" for male here and "0" for female in the
				// other listener.
				IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper, CommonAttributes.P_USER_GENDER, String.valueOf(1));
			}
		});
		ivFemale.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ivMale.setImageResource(R.drawable.male_unselected);
				ivFemale.setImageResource(R.drawable.female_selected);
				IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper, CommonAttributes.P_USER_GENDER, String.valueOf(0));
			}
		});
		// Defaults to "1", so a missing value shows male; any stored code other than 1 shows
		// female.
		int nGender = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, CommonAttributes.P_USER_GENDER, String.valueOf(1)));
		if(nGender==1){
			ivMale.setImageResource(R.drawable.male_selected);
			ivFemale.setImageResource(R.drawable.female_unselected);
		}else{
			ivMale.setImageResource(R.drawable.male_unselected);
			ivFemale.setImageResource(R.drawable.female_selected);
		}
		//出生年份选择
		LinearLayout llBirthday = (LinearLayout)findViewById(R.id.llBirthday);
		final TextView tvBirthday = (TextView)findViewById(R.id.tvBirthday);
		// The key "Age" holds a birth year, not an age, defaulting to 1980; the value is parsed
		// and reformatted, so it must be a decimal integer string.
		tvBirthday.setText(String.valueOf(Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "Age", String.valueOf(1980)))));
		llBirthday.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				//获取自定义布局文件的视图
				LayoutInflater mLayoutInflater = (LayoutInflater)v.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Each click inflates a fresh popup and wheel; nothing from an earlier popup is
				// reused.
				View popup = mLayoutInflater.inflate(R.layout.popup_sport_purpose, null);
				final WheelView sportPurposeView = (WheelView)popup.findViewById(R.id.sport_purpose);
				//1900
				String[] itemsType = new String[115];
				// 115 items, index i showing year 1900 + i, so the wheel spans 1900 to 2014.
				for(int i=0;i<115;i++)itemsType[i]=String.valueOf(1900+i);
				sportPurposeView.setAdapter(new ArrayWheelAdapter<String>(itemsType));
				// Set up listener			
				OnWheelScrollListener scrollDayListener = new OnWheelScrollListener() {
					public void onScrollingStarted(WheelView wheel) {
					    }
					public void onScrollingFinished(WheelView wheel) {
						// The index is turned back into a year with the same base, for example
						// index 80 gives 1980, which is shown and stored at once.
						int birthday = 1900 + sportPurposeView.getCurrentItem();
						tvBirthday.setText(String.valueOf(birthday) );
						IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper, "Age", String.valueOf(birthday));
					    }
					  };
				// Starts the wheel on the stored year: 1980 minus 1900 gives index 80.
				sportPurposeView.setCurrentItem(Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "Age", "1980")) - 1900);
				sportPurposeView.addScrollingListener(scrollDayListener);
				//创建PopupWindow实例
				PopupWindow mPopupWindow = new PopupWindow(popup,LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT, true);
				//必须设置， outside touch 才能有效
				mPopupWindow.setTouchable(true);
				// Together with the focusable flag passed to the constructor, this lets a touch
				// outside the popup dismiss it.
				mPopupWindow.setOutsideTouchable(true);
				// A drawable built from a null bitmap draws nothing, so the popup gets a
				// transparent background while still having one set.
				BitmapDrawable dw = new BitmapDrawable(getResources(), (Bitmap)null);
				mPopupWindow.setBackgroundDrawable(dw);
				// Centred in the window that holds the clicked row.
				mPopupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
			}
		});
		//身高选择
		LinearLayout llHeight = (LinearLayout)findViewById(R.id.llHeight);
		final TextView tvHeight = (TextView)findViewById(R.id.tvHeight);
		// Height in centimetres, defaulting to 170 when nothing is stored.
		tvHeight.setText(String.valueOf(Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, CommonAttributes.P_USER_HEIGHT, String.valueOf(170)))));
		llHeight.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				//获取自定义布局文件的视图
				LayoutInflater mLayoutInflater = (LayoutInflater)v.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View popup = mLayoutInflater.inflate(R.layout.popup_sport_purpose, null);
				final WheelView sportPurposeView = (WheelView)popup.findViewById(R.id.sport_purpose);
				//50-cm
				String[] itemsType = new String[231];
				// 231 items showing 50 + i, so the wheel spans 50 to 280 cm.
				for(int i=0;i<231;i++)itemsType[i]=String.valueOf(50+i);
				sportPurposeView.setAdapter(new ArrayWheelAdapter<String>(itemsType));
				// Set up listener			
				OnWheelScrollListener scrollDayListener = new OnWheelScrollListener() {
					public void onScrollingStarted(WheelView wheel) {
					    }
					public void onScrollingFinished(WheelView wheel) {
						// Same offset in reverse: index 120 gives 170 cm, shown and stored
						// immediately.
						int height = 50 + sportPurposeView.getCurrentItem();
						tvHeight.setText(String.valueOf(height) );
						IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper, CommonAttributes.P_USER_HEIGHT, String.valueOf(height));
					    }
					  };
				// A stored 170 starts the wheel at index 120.
				sportPurposeView.setCurrentItem(Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, CommonAttributes.P_USER_HEIGHT, "170")) - 50);
				sportPurposeView.addScrollingListener(scrollDayListener);
				//创建PopupWindow实例
				PopupWindow mPopupWindow = new PopupWindow(popup,LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT, true);
				//必须设置， outside touch 才能有效
				mPopupWindow.setTouchable(true);
				mPopupWindow.setOutsideTouchable(true);
				mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap)null));
				mPopupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
			}
		});
		//体重选择
		LinearLayout llWeight = (LinearLayout)findViewById(R.id.llWeight);
		final TextView tvWeight = (TextView)findViewById(R.id.tvWeight);
		// Weight, defaulting to 70 when nothing is stored.
		tvWeight.setText(String.valueOf(Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, CommonAttributes.P_USER_WEIGHT, String.valueOf(70)))));
		llWeight.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				//获取自定义布局文件的视图
				LayoutInflater mLayoutInflater = (LayoutInflater)v.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View popup = mLayoutInflater.inflate(R.layout.popup_sport_purpose, null);
				final WheelView sportPurposeView = (WheelView)popup.findViewById(R.id.sport_purpose);
				//10-kg
				String[] itemsType = new String[491];
				// 491 items showing 10 + i, so the wheel spans 10 to 500.
				for(int i=0;i<491;i++)itemsType[i]=String.valueOf(10+i);
				sportPurposeView.setAdapter(new ArrayWheelAdapter<String>(itemsType));
				// Set up listener			
				OnWheelScrollListener scrollDayListener = new OnWheelScrollListener() {
					public void onScrollingStarted(WheelView wheel) {
					    }
					public void onScrollingFinished(WheelView wheel) {
						// Index 60 gives 70, the value written back under the weight key.
						int weight = 10 + sportPurposeView.getCurrentItem();
						tvWeight.setText(String.valueOf(weight) );
						IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper, CommonAttributes.P_USER_WEIGHT, String.valueOf(weight) );
					    }
					  };
				// A stored 70 starts the wheel at index 60.
				sportPurposeView.setCurrentItem(Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, CommonAttributes.P_USER_WEIGHT, "70")) - 10);
				sportPurposeView.addScrollingListener(scrollDayListener);
				//创建PopupWindow实例
				PopupWindow mPopupWindow = new PopupWindow(popup,LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT, true);
				//必须设置， outside touch 才能有效
				mPopupWindow.setTouchable(true);
				mPopupWindow.setOutsideTouchable(true);
				mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap)null));
				mPopupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
			}
		});
		//步幅选择
		LinearLayout llStepStride = (LinearLayout)findViewById(R.id.llStepStride);
		final TextView tvStepStride = (TextView)findViewById(R.id.tvStepStride);
		// Step stride, also defaulting to 70 when nothing is stored.
		tvStepStride.setText(String.valueOf(Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, CommonAttributes.P_USER_STEPSTRIDE, String.valueOf(70)))));
		llStepStride.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				//获取自定义布局文件的视图
				LayoutInflater mLayoutInflater = (LayoutInflater)v.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View popup = mLayoutInflater.inflate(R.layout.popup_sport_purpose, null);
				final WheelView sportPurposeView = (WheelView)popup.findViewById(R.id.sport_purpose);
				String[] itemsType = new String[191];
				// 191 items showing 10 + i, so the wheel spans 10 to 200, with the same base as
				// weight but a shorter range.
				for(int i=0;i<191;i++)itemsType[i]=String.valueOf(10+i);
				sportPurposeView.setAdapter(new ArrayWheelAdapter<String>(itemsType));
				// Set up listener			
				OnWheelScrollListener scrollDayListener = new OnWheelScrollListener() {
					public void onScrollingStarted(WheelView wheel) {
					    }
					public void onScrollingFinished(WheelView wheel) {
						// Index 60 gives a stride of 70, shown and stored at once.
						int stepStride = 10 + sportPurposeView.getCurrentItem();
						tvStepStride.setText(String.valueOf(stepStride) );
						IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper, CommonAttributes.P_USER_STEPSTRIDE, String.valueOf(stepStride) );
					    }
					  };
				// A stored 70 again maps to index 60.
				sportPurposeView.setCurrentItem(Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, CommonAttributes.P_USER_STEPSTRIDE, "70")) - 10);
				sportPurposeView.addScrollingListener(scrollDayListener);
				//创建PopupWindow实例
				PopupWindow mPopupWindow = new PopupWindow(popup,LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT, true);
				//必须设置， outside touch 才能有效
				mPopupWindow.setTouchable(true);
				mPopupWindow.setOutsideTouchable(true);
				mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap)null));
				mPopupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
			}
		});
		//单位设置
		LinearLayout llUnit = (LinearLayout)findViewById(R.id.llUnit);
		final TextView tvUnit = (TextView)findViewById(R.id.tvUnit);
		// The unit is stored as a code defaulting to "0"; codes 0 and 1 set the label, and any
		// other code leaves the layout's text.
		switch(Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "distanceUnit", String.valueOf(0)))){
		case 0://公制
			tvUnit.setText(getResources().getString(R.string.setting_user_info_unit_metric));
			break;
		case 1://英制
			tvUnit.setText(getResources().getString(R.string.setting_user_info_unit_us));
			break;
		}
		llUnit.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				//获取自定义布局文件的视图
				LayoutInflater mLayoutInflater = (LayoutInflater)v.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View popup = mLayoutInflater.inflate(R.layout.popup_sport_purpose, null);
				final WheelView sportPurposeView = (WheelView)popup.findViewById(R.id.sport_purpose);
				String[] itemsType = new String[2];
				// Item order matches the stored codes, index 0 metric and index 1 US, so the index
				// is used as the code with no offset.
				itemsType[0]=getResources().getString(R.string.setting_user_info_unit_metric);
				itemsType[1]=getResources().getString(R.string.setting_user_info_unit_us);				
				sportPurposeView.setAdapter(new ArrayWheelAdapter<String>(itemsType));
				// Set up listener			
				OnWheelScrollListener scrollDayListener = new OnWheelScrollListener() {
					public void onScrollingStarted(WheelView wheel) {
					    }
					public void onScrollingFinished(WheelView wheel) {
						// Unlike the numeric wheels, the index itself is the unit code.
						int distanceUnit = sportPurposeView.getCurrentItem();
						switch(distanceUnit){
						case 0://公制
							tvUnit.setText(getResources().getString(R.string.setting_user_info_unit_metric));
							break;
						case 1://英制
							tvUnit.setText(getResources().getString(R.string.setting_user_info_unit_us));
							break;
						}
						// Stored as "0" or "1", the same codes init reads to choose the label.
						IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper, "distanceUnit",	String.valueOf(distanceUnit) );
					    }
					  };
				// The stored code is used directly as the starting wheel index.
				sportPurposeView.setCurrentItem(Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "distanceUnit", String.valueOf(0))));
				sportPurposeView.addScrollingListener(scrollDayListener);
				//创建PopupWindow实例
				PopupWindow mPopupWindow = new PopupWindow(popup,LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT, true);
				//必须设置， outside touch 才能有效
				mPopupWindow.setTouchable(true);
				mPopupWindow.setOutsideTouchable(true);
				BitmapDrawable dw = new BitmapDrawable(getResources(), (Bitmap)null);
				mPopupWindow.setBackgroundDrawable(dw);
				mPopupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
			}
		});

	}
}
