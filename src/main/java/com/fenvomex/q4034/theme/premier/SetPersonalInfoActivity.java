/*
 * Shows the progress of writing personal info to the BLE device. On creation it opens the database
 * helper, registers a receiver for state and result broadcasts, and shows a starting message with
 * the close control hidden. It then asks BluetoothLeService to run the setpersonalinfo command.
 * Later broadcasts update the status text, and a connected state sends the command again.
 * onDestroy unregisters the receiver and closes the helper.
 */
package com.fenvomex.q4034.theme.premier;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvomex.q4034.BleDeviceItem;
import com.fenvomex.q4034.BluetoothLeService;
import com.fenvomex.q4034.CommonAttributes;
import com.fenvomex.q4034.IBraceletplusSQLiteHelper;
import com.fenvomex.q4034.R;

/**
 * Sends a set-personal-info command to BluetoothLeService on start and shows progress from
 * broadcasts. The close control appears only after a success or error result, a connect failure or
 * a timeout arrives.
 */
public class SetPersonalInfoActivity extends Activity {

	private static final String TAG = "SetPersonalInfoActivity";

	private LinearLayout llClose;
	private TextView tvState;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setpersonalinfo);

		init();
	}

	/**
	 * The receiver is registered before the command is sent, so a result broadcast that arrives
	 * soon after startService is still received.
	 */
	private void init() {

		initDb();

		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_GATT_STATE_CHANGE);
		filter.addAction(ACTION_NOTIFY_BLE_SET_PERSONAL_INFO_SUCCESS_INFO);
		filter.addAction(ACTION_NOTIFY_BLE_SET_PERSONAL_INFO_ERROR_INFO);
		filter.addAction(ACTION_NOTIFY_BLE_CONNECT_FALSE_ERROR_INFO);
		filter.addAction(ACTION_NOTIFY_BLE_SEND_CMD_TIMEOUT_INFO);
		registerReceiver(receiver, filter);

		tvState = (TextView) findViewById(R.id.tvState);
		tvState.setText(getResources().getString(R.string.app_set_personal_info_starting));
		llClose = (LinearLayout) findViewById(R.id.llClose);
		// INVISIBLE rather than GONE keeps the close control's space in the layout until it is
		// shown.
		llClose.setVisibility(View.INVISIBLE);
		llClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		setPersonalInfo();

		Log.i(TAG, "init finish.");
	}

	// 初始化数据库
	public static IBraceletplusSQLiteHelper iBraceletplusHelper;

	/**
	 * Replaces the shared static helper each time this activity is created; onDestroy closes it.
	 */
	private void initDb() {
		// The application context is passed, so the static field does not keep this activity
		// alive.
		iBraceletplusHelper = new IBraceletplusSQLiteHelper(getApplicationContext(), CommonAttributes.APP_DBNAME, null, CommonAttributes.APP_DBVER);
	}

	private boolean connectDevice() {

		boolean result = false;

		BleDeviceItem infoItem = IBraceletplusSQLiteHelper.getBleDeviceInfo(iBraceletplusHelper);
		if(infoItem.getBleDeviceAddress() != null) {
			
			String mDeviceAddress = infoItem.getBleDeviceAddress();
			Intent gattServiceIntent = new Intent(this, BluetoothLeService.class);
			Bundle bundle = new Bundle();
			bundle.putString("cmd", "connect");
			bundle.putString("address", mDeviceAddress);
			gattServiceIntent.putExtras(bundle);
			gattServiceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			ComponentName result2 = startService(gattServiceIntent);
			Log.d(TAG, "writeBleCmd result=" + result2.toString());
			result = true;
		}

		return result;
	}

	private void setPersonalInfo() {
		// The service learns which action to run from the cmd extra in the bundle. No device
		// address is sent with this command.
		Intent gattServiceIntent = new Intent(this, BluetoothLeService.class);
		Bundle bundle = new Bundle();
		bundle.putString("cmd", "setpersonalinfo");
		gattServiceIntent.putExtras(bundle);
		gattServiceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		ComponentName result = startService(gattServiceIntent);
		Log.d(TAG, "writeBleCmd result=" + result.toString());
	}

	// Receives BLE state changes and the result of setting the personal info
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the five actions added in init arrive here. Each result action replaces the
			// status text and reveals the close control, while state changes go to
			// onNotifyBleState.
			final String action = intent.getAction();
			
			if (action.equals(ACTION_GATT_STATE_CHANGE)) {
				// A missing state extra yields 0. That value is passed on like any other and
				// matches a case only if one of the state constants is 0.
				int newState = intent.getIntExtra("state", 0);
				onNotifyBleState(newState);
			} else if (action.equals(ACTION_NOTIFY_BLE_SET_PERSONAL_INFO_SUCCESS_INFO)) {
				tvState.setText(getResources().getString(R.string.app_set_personal_info_suceess));
								llClose.setVisibility(View.VISIBLE);
			} else if (action.equals(ACTION_NOTIFY_BLE_SET_PERSONAL_INFO_ERROR_INFO)) {
				tvState.setText(getResources().getString(R.string.app_set_personal_info_error));
								llClose.setVisibility(View.VISIBLE);
			} else if (action.equals(ACTION_NOTIFY_BLE_CONNECT_FALSE_ERROR_INFO)) {
				tvState.setText(getResources().getString(R.string.state_connected_failed));
				llClose.setVisibility(View.VISIBLE);
			} else if (action.equals(ACTION_NOTIFY_BLE_SEND_CMD_TIMEOUT_INFO)) {
				tvState.setText(getResources().getString(R.string.state_send_data_failed));
				llClose.setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * Aliases of the CommonAttributes action strings. They must equal what the service broadcasts
	 * for the filter built in init to match.
	 */
	private static final String ACTION_GATT_STATE_CHANGE  = CommonAttributes.ACTION_NOTIFY_BLE_STATE_CHANGED;
	private static final String ACTION_NOTIFY_BLE_CONNECT_FALSE_ERROR_INFO  = CommonAttributes.ACTION_NOTIFY_BLE_CONNECT_FALSE_ERROR;
	private static final String ACTION_NOTIFY_BLE_SEND_CMD_TIMEOUT_INFO  = CommonAttributes.ACTION_NOTIFY_BLE_SEND_CMD_TIMEOUT;
	private static final String ACTION_NOTIFY_BLE_SET_PERSONAL_INFO_SUCCESS_INFO  = CommonAttributes.ACTION_NOTIFY_BLE_SET_PERSONAL_INFO_SUCCESS;
	private static final String ACTION_NOTIFY_BLE_SET_PERSONAL_INFO_ERROR_INFO  = CommonAttributes.ACTION_NOTIFY_BLE_SET_PERSONAL_INFO_ERROR;

	/**
	 * Only updates the status text and never shows the close control. On ble_connected the command
	 * is sent again, and the connected text is replaced within the same call by the starting text,
	 * so the starting text is what shows. Every case checks tvState, which init sets.
	 */
	public void onNotifyBleState(int state) {
		Resources res = getResources();
		
		switch (state) {
		case CommonAttributes.ble_connected:
			if (tvState != null) {
				tvState.setText(res.getString(R.string.state_connected));	
				setPersonalInfo();
				tvState.setText(res.getString(R.string.app_set_personal_info_starting));
			}
			break;
		case CommonAttributes.ble_connected_completed:
			if (tvState != null) {
				tvState.setText(res.getString(R.string.state_connected_completed));
			}
			break;
		case CommonAttributes.ble_connected_failed:
			if (tvState != null) {
				tvState.setText(res.getString(R.string.state_connected_failed));
			}
			break;
		case CommonAttributes.ble_send_data_failed:
			if (tvState != null) {
				tvState.setText(res.getString(R.string.state_send_data_failed));
			}
			break;
		default:
			break;
		}

	}
	
	@Override
	protected void onDestroy() {
		// Removes the receiver registered in init, then closes whichever helper the static field
		// holds at this point.
		unregisterReceiver(receiver);
		iBraceletplusHelper.close();
		super.onDestroy();
	}
}
