/*
 * Shows and edits the daily step and sleep goals, plus the distance and calorie goals derived from
 * the step goal, all kept as strings in the running-data store through IBraceletplusSQLiteHelper.
 * onCreateView reads the stored step goal, computes distance and calorie from it, writes both
 * back, and wires two wheel-picker dialogs. Confirming the step dialog saves the new step goal and
 * recomputes distance and calorie, while the sleep dialog saves whole hours. init then shows the
 * last known BLE state and registers a receiver for state broadcasts, which onDetach unregisters.
 */
package com.fenvomex.q4034.theme.premier;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvomex.q4034.BleFragmentActivity;
import com.fenvomex.q4034.CommonAttributes;
import com.fenvomex.q4034.IBraceletplusSQLiteHelper;
import com.fenvomex.q4034.R;
import com.wangjie.wheelview.WheelView;

import java.math.BigDecimal;
import java.util.Arrays;

public class PremierGoalSettingFragment extends Fragment {
	private View fragView = null;
	/**
	 * Assigned in init and read by onNotifyBleState, so it is null until init has run after the
	 * layout is inflated.
	 */
	private TextView tvConnectState = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		fragView = inflater.inflate(R.layout.fragment_goal_setting_premier, container, false);
		final PremierMainActivity mainActivity = (PremierMainActivity) getActivity();
		// Returning before init means the receiver is never registered, and onDetach's unregister
		// then has no matching registration.
		if (mainActivity == null)
			return null;
		
	    final LinearLayout llMenu = (LinearLayout) fragView.findViewById(R.id.llMenu);
		llMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mainActivity.openPane();
			}
		});
		
		// Initial goal data when first initialized
		// distance
	    final TextView tvDistance = (TextView) fragView.findViewById(R.id.tvDistance);
	    int iDefaultGoalStep = CommonAttributes.goal_step_default;
	    // The stored goal is parsed with Integer.valueOf, so a non-numeric stored value throws
	    // NumberFormatException here; the default goal is passed as a string so the same parse
	    // covers both cases.
	    int iDistance = PremierMainActivity.calcDistance(Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(BleFragmentActivity.iBraceletplusHelper, "goal_step", String.valueOf(iDefaultGoalStep))));
		int iUnitType = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(PremierMainActivity.iBraceletplusHelper, "distanceUnit", String.valueOf(0)));
		// Unit 0 shows metres and unit 1 shows miles; any other value leaves the distance text as
		// the layout set it.
		switch (iUnitType) {
	    case 0:
	    	tvDistance.setText(String.valueOf(iDistance) + mainActivity.getResources().getString(R.string.distance_unit_m));
	    	break;
	    case 1:
	    	// Metres are divided by 1000 and multiplied by KM2MILE, then rounded half-up to two
	    	// decimals through BigDecimal, so a product of 3.456 is shown as 3.46.
	    	float fDistance = new BigDecimal(iDistance * CommonAttributes.KM2MILE / 1000.0F)
			    				.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
	    	tvDistance.setText(String.valueOf(fDistance) + mainActivity.getResources().getString(R.string.distance_unit_mile));
	    	break;
	    }
		// The distance goal is always stored in metres, whatever unit is displayed.
		IBraceletplusSQLiteHelper.addRunningData(BleFragmentActivity.iBraceletplusHelper, "goal_distance", String.valueOf(iDistance));
	    // calorie
	    final TextView tvCalorie = (TextView) fragView.findViewById(R.id.tvCalorie);
	    int iCalorie = PremierMainActivity.calcCalorie(Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(BleFragmentActivity.iBraceletplusHelper, "goal_step", String.valueOf(iDefaultGoalStep))));
	    tvCalorie.setText(String.valueOf(iCalorie));
	    IBraceletplusSQLiteHelper.addRunningData(BleFragmentActivity.iBraceletplusHelper, "goal_calorie", String.valueOf(iCalorie));
	    
	    LinearLayout llStep = (LinearLayout) fragView.findViewById(R.id.llStep);
	    final TextView tvStep = (TextView) fragView.findViewById(R.id.tvStep);
	    String sGoalStep = IBraceletplusSQLiteHelper.getRunningData(BleFragmentActivity.iBraceletplusHelper, "goal_step", String.valueOf(CommonAttributes.goal_step_default));
	    tvStep.setText(sGoalStep);
	    llStep.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The wheel offers 69 goals in steps of 1000: index i maps to i*1000+2000, so
				// index 0 is 2000 and index 68 is 70000.
				final String items[] = new String[69];
				for(int i=0;i<items.length;i++) {
					items[i] = String.valueOf(i*1000 + 2000);
				}
				int iGoalStep = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(BleFragmentActivity.iBraceletplusHelper, "goal_step", String.valueOf(CommonAttributes.goal_step_default)));
				LayoutInflater inflater = LayoutInflater.from(mainActivity);
				View outerView = inflater.inflate(R.layout.wheel_view, null);
				
				final WheelView wv = (WheelView) outerView.findViewById(R.id.wheel_view_wv);
				wv.setItems(Arrays.asList(items));
				// This inverts the item mapping with integer division: a stored 8000 selects index
				// 6, and 8500 also selects index 6.
				wv.setSeletion((iGoalStep-2000)/1000);
				// The listener does nothing; the choice is only read when OK is pressed.
				wv.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
				    @Override
				    public void onSelected(int selectedIndex, String item) {
				    }
				});
				
				// A null listener on the negative button just dismisses the dialog, leaving the
				// stored goals unchanged.
				new AlertDialog.Builder(mainActivity)
							.setView(outerView)
							.setTitle(mainActivity.getResources().getString(R.string.goal_step_title))
							.setPositiveButton(mainActivity.getResources().getString(R.string.action_ok), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dlgInterface, int id) {
									// Index 6 gives 6*1000+2000 = 8000 steps, the same mapping
									// used to build the items.
									int iSeletedIndex = wv.getSeletedIndex();
									int iStep = iSeletedIndex*1000 + 2000;
									tvStep.setText(String.valueOf(iStep));
									IBraceletplusSQLiteHelper.addRunningData(BleFragmentActivity.iBraceletplusHelper, "goal_step", String.valueOf(iStep));
									
									// update distance
									int iDistance = PremierMainActivity.calcDistance(iStep);
									// The unit is read again on each confirm, so a unit change
									// saved since the view was built is applied here.
									int iUnitType = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(PremierMainActivity.iBraceletplusHelper, "distanceUnit", String.valueOf(0)));
									switch (iUnitType) {
								    case 0:
								    	tvDistance.setText(String.valueOf(iDistance) + mainActivity.getResources().getString(R.string.distance_unit_m));
								    	break;
								    case 1:
								    	float fDistance = new BigDecimal(iDistance * CommonAttributes.KM2MILE / 1000.0F)
										    				.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
								    	tvDistance.setText(String.valueOf(fDistance) + mainActivity.getResources().getString(R.string.distance_unit_mile));
								    	break;
								    }
									// Distance and calorie are rewritten together with the step
									// goal so the three stored goals stay consistent.
									IBraceletplusSQLiteHelper.addRunningData(BleFragmentActivity.iBraceletplusHelper, "goal_distance", String.valueOf(iDistance));
									
									
									// update calorie
									int iCalorie = PremierMainActivity.calcCalorie(iStep);
								    tvCalorie.setText(String.valueOf(iCalorie));
								    IBraceletplusSQLiteHelper.addRunningData(BleFragmentActivity.iBraceletplusHelper, "goal_calorie", String.valueOf(iCalorie));

								}
							}).setNegativeButton(mainActivity.getResources().getString(R.string.action_cancel), null).show();
			}
		});
	    
	    LinearLayout llSleep = (LinearLayout) fragView.findViewById(R.id.llSleep);
	    final TextView tvSleep = (TextView) fragView.findViewById(R.id.tvSleep);
	    String sGoalSleep = IBraceletplusSQLiteHelper.getRunningData(BleFragmentActivity.iBraceletplusHelper, "goal_sleep", String.valueOf(CommonAttributes.goal_sleep_default));
	    tvSleep.setText(sGoalSleep + mainActivity.getResources().getString(R.string.sleep_hour));
	    llSleep.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Items are "1" to "24", so a wheel index is always the hour count minus one.
				final String items[] = new String[24];
				for(int i=0;i<items.length;i++) {
					items[i] = String.valueOf(i+1);
				}
				// The fallback here is the literal "8", while the displayed text at creation falls
				// back to goal_sleep_default.
				int iGoalSleep = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(BleFragmentActivity.iBraceletplusHelper, "goal_sleep", "8"));
				LayoutInflater inflater = LayoutInflater.from(mainActivity);
				View outerView = inflater.inflate(R.layout.wheel_view, null);
				
				final WheelView wv = (WheelView) outerView.findViewById(R.id.wheel_view_wv);
				wv.setItems(Arrays.asList(items));
				// A stored 8 hours selects index 7, the item "8".
				wv.setSeletion(iGoalSleep-1);
				wv.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
				    @Override
				    public void onSelected(int selectedIndex, String item) {

				    }
				});
				
				new AlertDialog.Builder(mainActivity)
							.setView(outerView)
							.setTitle(mainActivity.getResources().getString(R.string.goal_sleep_title))
							.setPositiveButton(mainActivity.getResources().getString(R.string.action_ok), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dlgInterface, int id) {
									int iSeletedIndex = wv.getSeletedIndex();
									int iSleep = iSeletedIndex + 1;
									tvSleep.setText(String.valueOf(iSleep) + mainActivity.getResources().getString(R.string.sleep_hour));
									IBraceletplusSQLiteHelper.addRunningData(BleFragmentActivity.iBraceletplusHelper, "goal_sleep", String.valueOf(iSleep));
								}
							}).setNegativeButton(mainActivity.getResources().getString(R.string.action_cancel), null).show();
			}
		});
	    
	    // init runs after all views are built so tvConnectState can be found before any state is
	    // shown.
	    init(fragView);
		
		return fragView;
	}

	private void init(View view) {
		tvConnectState = (TextView) view.findViewById(R.id.tvConnectState);
		final PremierMainActivity mainActivity = (PremierMainActivity) getActivity();
		if (mainActivity == null)
			return;
		
		// The last saved BLE state is shown at once, because the receiver only reports later
		// changes.
		int iState = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(BleFragmentActivity.iBraceletplusHelper, CommonAttributes.P_CUR_BLE_STATE, String.valueOf(0)));
		onNotifyBleState(iState);
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(CommonAttributes.ACTION_NOTIFY_BLE_STATE_CHANGED);
		// Registered on the activity, not the fragment, so it keeps receiving until onDetach
		// unregisters it.
		mainActivity.registerReceiver(receiver, intentFilter);
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		BleFragmentActivity mainActivity = (BleFragmentActivity) getActivity();
		if (mainActivity == null)
			return;
		// Pairs with the registration in init; onNotifyBleState would otherwise keep running for a
		// fragment no longer attached.
		mainActivity.unregisterReceiver(receiver);
	}
	
	/**
	 * Called from init with the saved state and from the receiver on each broadcast; every
	 * unrecognised code is shown as disconnected.
	 */
	public void onNotifyBleState(int iState) {
		String sState = null;
		// Broadcasts may arrive after detaching, when getActivity returns null, so the update is
		// skipped.
		PremierMainActivity mainActivity = (PremierMainActivity) getActivity();
		if (mainActivity == null)
			return;
		Resources res = mainActivity.getResources();
		
		switch (iState) {
		case CommonAttributes.ble_disconnected:
			sState = res.getString(R.string.state_disconnected);
			break;
		case CommonAttributes.ble_connecting:
			sState = res.getString(R.string.state_connecting);
			break;
		case CommonAttributes.ble_connected:
			sState = res.getString(R.string.state_connected);
			break;
		case CommonAttributes.ble_connected_completed:
			sState = res.getString(R.string.state_connected_completed);
			break;
		case CommonAttributes.ble_connected_failed:
			sState = res.getString(R.string.state_connected_failed);
			break;
		case CommonAttributes.ble_send_data_failed:
			sState = res.getString(R.string.state_send_data_failed);
			break;
		default:
			sState = res.getString(R.string.state_disconnected);
			break;
		}
		tvConnectState.setText(sState);
	}
	
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The action is rechecked even though the filter holds only this one action.
			if (action.equals(CommonAttributes.ACTION_NOTIFY_BLE_STATE_CHANGED)) {
				// A broadcast without a "state" extra is treated as state 0, the same default init
				// uses when nothing is stored.
				int iState = intent.getIntExtra("state", 0);
				onNotifyBleState(iState);
			}
		}
	};
}
