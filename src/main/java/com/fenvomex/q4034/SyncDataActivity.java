/*
 * Shows the progress of a history-data sync from a Bluetooth LE band by listening for broadcasts
 * and updating a progress bar, the latest synced time and a status line. init reads the last read
 * time from the running-data store, derives the window to sync (startSyncDatetime and
 * expiredHours) and registers receiver. Each SYNC_DATETIME broadcast carries the time reached so
 * far, which becomes a percentage of that window. Finish, cancel and error broadcasts reveal the
 * close button, and a back press while connected asks BluetoothLeService to cancel. onDestroy
 * unregisters the receiver and closes the database helper.
 */
package com.fenvomex.q4034;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Syncdata activity
 */
public class SyncDataActivity extends Activity {
	private static final String TAG = "SyncDataActivity";
	private static final String TAG_CONTENT = "ble ";

	private LinearLayout llClose;

	// the total sync date hours.
	private long startSyncDatetime;
	/**
	 * Whole hours from startSyncDatetime to the moment init ran; used as the progress denominator.
	 */
	private long expiredHours;

	// sqlite service
	public static IBraceletplusSQLiteHelper iBraceletplusHelper;

	// view controls
	private TextView tvLastSyncDatetime;
	private TextView tvState;
	private ProgressBar pbSyncState;

	/**
	 * on create
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.syncdata);

		// init logic
		init();
	}

	/**
	 * init components and controls
	 */
	private void init() {
		// init sqlite database
		initDb();

		// Each action added here is dispatched by an if chain in receiver; the registration is
		// undone in onDestroy.
		IntentFilter intentFilter = new IntentFilter();

		// sync data
		intentFilter.addAction(CommonAttributes.ACTION_NOTIFY_BLE_SYNC_DATETIME);// 同步对应时间数据
		intentFilter.addAction(CommonAttributes.ACTION_NOTIFY_BLE_SYNC_DATA_FINISH);// 同步完成
		intentFilter.addAction(CommonAttributes.ACTION_NOTIFY_BLE_SYNC_DATA_FINISH_CANCELING);// 同步取消中
		intentFilter.addAction(CommonAttributes.ACTION_NOTIFY_BLE_SYNC_DATA_FINISH_BY_CANCEL);// 同步取消
		intentFilter.addAction(CommonAttributes.ACTION_NOTIFY_BLE_SYNC_DATA_UPDATE_PERSONAL_ERROR); // 个人信息更新错误
		intentFilter.addAction(CommonAttributes.ACTION_NOTIFY_BLE_SYNC_DATA_ERROR); // 同步数据错误
		intentFilter.addAction(CommonAttributes.ACTION_NOTIFY_BLE_CONNECT_FALSE_ERROR); // 连接错误
		intentFilter.addAction(CommonAttributes.ACTION_NOTIFY_BLE_SEND_CMD_TIMEOUT); // 发送命令超时

		intentFilter.addAction(CommonAttributes.ACTION_NOTIFY_BLE_STATE_CHANGED);// 状态信息改变

		// register receiver
		registerReceiver(receiver, intentFilter);

		// init view controls
		tvLastSyncDatetime = (TextView) findViewById(R.id.tvLastSyncDatetime);
		pbSyncState = (ProgressBar) findViewById(R.id.pbSyncState);
		tvState = (TextView) findViewById(R.id.tvState);

		llClose = (LinearLayout) findViewById(R.id.llClose);
		// Hidden until a finish, cancel or error broadcast arrives.
		llClose.setVisibility(View.INVISIBLE);

		llClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		// read last sync data, format finish datetime
		long lastReadTimeMillis = Long.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, CommonAttributes.P_LAST_READ_BAND_DATA_TIME,
				String.valueOf(0)));

		// The stored value defaults to "0" when nothing is saved; 0 gives an hour count far above
		// 168, so the never-synced case always takes the reset branch below.
		Date lastReadDatetime = new Date(lastReadTimeMillis);
		Calendar c = Calendar.getInstance();

		long curTimeMillis = c.getTimeInMillis();
		// hours since the last sync
		expiredHours = (curTimeMillis - lastReadTimeMillis) / 3600000L;

		// older than a week: restart from midnight one day back (never synced) or six days back
		if (expiredHours > 168L) {
			Log.e(TAG, TAG_CONTENT + String.format("SyncDataActivity init : lastReadTimeMillis[%1$d] ", lastReadTimeMillis));

			// Example at Tue 15:30: never synced gives Mon 00:00 (a 39-hour window); otherwise the
			// start is the previous Wed 00:00 (159 hours).
			if (lastReadTimeMillis == 0) {
				c.add(Calendar.DATE, -1);
			} else {
				c.add(Calendar.DATE, -6);
			}

			c.set(Calendar.HOUR_OF_DAY, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);

			lastReadTimeMillis = c.getTimeInMillis();
			lastReadDatetime = new Date(lastReadTimeMillis);
		}

		startSyncDatetime = lastReadTimeMillis;

		// Recomputed so the window matches the possibly reset start; integer division truncates,
		// e.g. 159.5 hours becomes 159.
		expiredHours = (curTimeMillis - lastReadTimeMillis) / 3600000L;

		// The receiver parses broadcast times with this same pattern, so the label and the
		// incoming timestamps share one format.
		SimpleDateFormat sdfaLast = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String recordDate = sdfaLast.format(lastReadDatetime);

		// set date to UI
		tvLastSyncDatetime.setText(recordDate);

		Log.i("BLE service", TAG_CONTENT + "SyncDataActivity init finish.");
	}

	/**
	 * init sqlite database
	 */
	private void initDb() {
		iBraceletplusHelper = new IBraceletplusSQLiteHelper(getApplicationContext(), CommonAttributes.APP_DBNAME, null, CommonAttributes.APP_DBVER);
	}

	/**
	 * notify and display ble state to UI
	 * 
	 * @param state ble state code
	 */
	public void onNotifyBleState(int state) {
		// Unknown state codes leave the status text unchanged.
		Resources res = getResources();
		switch (state) {
		case CommonAttributes.ble_disconnected:
			if (tvState != null)
				tvState.setText(res.getString(R.string.state_disconnected));
			break;
		case CommonAttributes.ble_connecting:
			if (tvState != null)
				tvState.setText(res.getString(R.string.state_connecting));
			break;
		case CommonAttributes.ble_connected:
			if (tvState != null)
				tvState.setText(res.getString(R.string.state_connected));
			break;
		case CommonAttributes.ble_connected_completed:
			if (tvState != null)
				tvState.setText(res.getString(R.string.state_connected_completed));
			break;
		case CommonAttributes.ble_connected_failed:
			if (tvState != null)
				tvState.setText(res.getString(R.string.state_connected_failed));
			break;
		case CommonAttributes.ble_send_data_failed:
			if (tvState != null)
				tvState.setText(res.getString(R.string.state_send_data_failed));
			break;
		default:
			break;
		}
	}

	/**
	 * receive ble state and sync progress broadcasts
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (action.equals(CommonAttributes.ACTION_NOTIFY_BLE_STATE_CHANGED)) {
				// A missing state extra reads as 0.
				int state = intent.getIntExtra("state", 0);
				onNotifyBleState(state);
			}
			else if (action.equals(CommonAttributes.ACTION_NOTIFY_BLE_SYNC_DATETIME)) {
				tvState.setText(getResources().getString(R.string.app_history_data_title));

				String lastSyncDatetime = intent.getStringExtra("datetime");

				// rate = 100 * elapsed ms / (window hours * 3,600,000); e.g. a 39-hour window and
				// a broadcast time 19.5 hours after the start give 70,200,000 / 140,400,000 = 50.
				// Because the window was rounded down, the value can slightly exceed 100 near the
				// end.
				long curStartSyncHistoryDatetime = startSyncDatetime;
				long expiredSyncHistoryDataHours = expiredHours;

				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
				ParsePosition pos = new ParsePosition(0);
				// The datetime extra must match the yyyy-MM-dd HH:mm:ss pattern for parsing to
				// succeed.
				Date strtodate = formatter.parse(lastSyncDatetime, pos);

				Calendar c = Calendar.getInstance();
				c.setTime(strtodate);

				long curSyncHistoryDatetime = c.getTimeInMillis();

				long deltaSyncDatetime = curSyncHistoryDatetime - curStartSyncHistoryDatetime;

				Log.d("BLE service", TAG_CONTENT + "SyncDataActivity expired : " + expiredHours);

				int rate;
				// A window under one hour truncates to 0, so full progress is shown instead of
				// dividing by zero.
				if (expiredSyncHistoryDataHours != 0) {
					rate = (int) (100 * deltaSyncDatetime / (expiredSyncHistoryDataHours * 3600000L));
				} else {
					rate = 100;
				}
				pbSyncState.setProgress(rate);

				tvLastSyncDatetime.setText(lastSyncDatetime);
			}
			// sync finish
			else if (action.equals(CommonAttributes.ACTION_NOTIFY_BLE_SYNC_DATA_FINISH)) {
				tvState.setText(getResources().getString(R.string.app_history_data_reach_newest));

				// Finish, cancel, personal-info error, connect failure and command timeout each
				// reveal the close button; the sync-data-error branch changes nothing.
				llClose.setVisibility(View.VISIBLE);
			}
			else if (action.equals(CommonAttributes.ACTION_NOTIFY_BLE_SYNC_DATA_FINISH_BY_CANCEL)) {
				tvState.setText(getResources().getString(R.string.app_history_data_canceled));

				llClose.setVisibility(View.VISIBLE);
			}
			else if (action.equals(CommonAttributes.ACTION_NOTIFY_BLE_SYNC_DATA_UPDATE_PERSONAL_ERROR)) {
				tvState.setText(getResources().getString(R.string.app_history_data_update_personal_info_error));

				llClose.setVisibility(View.VISIBLE);
			}
			else if (action.equals(CommonAttributes.ACTION_NOTIFY_BLE_SYNC_DATA_ERROR)) {

			}
			else if (action.equals(CommonAttributes.ACTION_NOTIFY_BLE_CONNECT_FALSE_ERROR)) {
				tvState.setText(getResources().getString(R.string.state_connected_failed));

				llClose.setVisibility(View.VISIBLE);
			}
			else if (action.equals(CommonAttributes.ACTION_NOTIFY_BLE_SEND_CMD_TIMEOUT)) {
				tvState.setText(getResources().getString(R.string.state_send_data_failed));

				llClose.setVisibility(View.VISIBLE);
			}

		}
	};

	/**
	 * on Key down
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The cancel request goes to BluetoothLeService as cmd "cancelsynchistory", and the close
		// button stays hidden until a cancel-finished or error broadcast shows it again.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && isBleStateConnected()) {
			tvState.setText(getResources().getString(R.string.app_history_data_cancel_proceeding));
			llClose.setVisibility(View.INVISIBLE);

			Intent gattServiceIntent = new Intent(SyncDataActivity.this, BluetoothLeService.class);

			Bundle bundle = new Bundle();
			bundle.putString("cmd", "cancelsynchistory");

			gattServiceIntent.putExtras(bundle);
			gattServiceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			ComponentName name = startService(gattServiceIntent);

			Log.d(TAG, "cancelsynchistory request result=" + name.toString());
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		iBraceletplusHelper.close();

		super.onDestroy();
	}

	public boolean isBleStateConnected() {
		// Reads the BLE state saved in the running-data store, defaulting to 0; every state other
		// than disconnected or connecting counts as connected, including the failed states.
		int state = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, CommonAttributes.P_CUR_BLE_STATE, String.valueOf(0)));

		return (state != CommonAttributes.ble_disconnected && state != CommonAttributes.ble_connecting);
	}
}
