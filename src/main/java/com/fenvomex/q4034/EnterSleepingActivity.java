/*
 * A screen that puts the band into sleeping mode and takes it out again. On creation it stores the
 * sleeping flag as true and sends a band-mode command built from the stored flags. It then listens
 * for two broadcasts: a sleeping-mode status reply, whose set top bit triggers a disconnect
 * request, and a BLE state change. When the state is connected, it clears the flag, resends the
 * mode and closes. The back key asks for a connect instead of leaving. Every request goes to
 * BluetoothLeService as a started-service intent whose "cmd" extra names the action.
 */
package com.fenvomex.q4034;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

public class EnterSleepingActivity extends Activity {

	/**
	 * Static, so all instances share it. Each onCreate replaces it through initDb, and onDestroy
	 * closes it.
	 */
	public static IBraceletplusSQLiteHelper iBraceletplusHelper;	
	private static final String TAG = "SyncDataActivity";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.dialog_sleeping);
		init();
	}
	
	/**
	 * initDb must run first, because addRunningData and updateBandMode both go through
	 * iBraceletplusHelper. The flag is written before updateBandMode, so the command it builds
	 * already carries the sleep bit 128.
	 */
	private void init(){
		initDb();
		
		//set sleep mode
		IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper,
				CommonAttributes.P_SLEEPING_MODE,
				String.valueOf(true));
		
		//sync band status again
		for (int i=0;i<CommonAttributes.MAX_TRY_TIMES;i++){
			updateBandMode();
		}
		Log.i("BLE service","enter sleeping mode.");
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(CommonAttributes.ACTION_NOTIFY_BLE_SLEEPING_MODE_CHANGE);
		intentFilter.addAction(CommonAttributes.ACTION_NOTIFY_BLE_STATE_CHANGED);
		// The receiver is registered after the mode command has been sent, and it stays registered
		// until onDestroy unregisters it.
		registerReceiver(receiver, intentFilter);
	}
	
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {		
			String action = intent.getAction();
			if(action.equals(CommonAttributes.ACTION_NOTIFY_BLE_STATE_CHANGED)){ 
				int state = intent.getIntExtra("state", CommonAttributes.ble_disconnected);
				onNotifyBleState(state);
			}
			else if(action.equals(CommonAttributes.ACTION_NOTIFY_BLE_SLEEPING_MODE_CHANGE)){
				// The code reads index 2, so the payload must have at least three bytes. Both
				// operands are sign-extended to int, so the comparison still works. For example,
				// 0xA0 & 0x80 gives 0x80 and a disconnect is requested, while 0x60 & 0x80 gives 0
				// and nothing happens.
				byte[] bin_data = intent.getByteArrayExtra("bin_data");
				// high bit of the third byte: band is in sleeping mode
				if((bin_data[2]&CommonAttributes.BIT_OF_ALARM_CALL)==CommonAttributes.BIT_OF_ALARM_CALL){
					disconnect();
				}
			}
		}
	};
	
	/**
	 * Only ble_connected is handled, and every other state is ignored. Because the flag is cleared
	 * before updateBandMode, the resent mode byte lacks bit 128.
	 */
	public void onNotifyBleState(int state){
		switch (state) {
		case CommonAttributes.ble_connected:					
			IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper,
					CommonAttributes.P_SLEEPING_MODE,
					String.valueOf(false));			
			Log.i("BLE service","leave sleeping mode.");
			//notify band to exit sleeping mode			
			for (int i=0;i<CommonAttributes.MAX_TRY_TIMES;i++){
				updateBandMode();
			}
			finish();		
			break;
		}
	}
	
	private void initDb() {
		iBraceletplusHelper = new IBraceletplusSQLiteHelper(getApplicationContext(),
				CommonAttributes.APP_DBNAME, null, CommonAttributes.APP_DBVER);
	}
	
	/**
	 * Back calls connect() and returns false without calling super, so the default back handling
	 * doesn't run. The screen closes through finish() in onNotifyBleState once the connected state
	 * arrives.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		if(keyCode == KeyEvent.KEYCODE_BACK){
			connect();
			result = false;
		}else{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	@Override
	protected void onDestroy() {
		// The receiver is unregistered before the shared helper is closed, so no broadcast handled
		// later by this receiver can use a closed helper.
		unregisterReceiver(receiver);
		iBraceletplusHelper.close();
		super.onDestroy();
	}
	
	
	/**
	 * Packs "cmd" = "send" and the raw command bytes under "params" into a start-service intent
	 * for BluetoothLeService.
	 */
	private void writeBleCmd(byte[] paramCmd){
		Intent gattServiceIntent = new Intent(EnterSleepingActivity.this, BluetoothLeService.class);
		Bundle bundle = new Bundle();
		bundle.putString("cmd", "send");
		bundle.putByteArray("params", paramCmd);
		gattServiceIntent.putExtras(bundle);
		gattServiceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ComponentName result = startService(gattServiceIntent);
		Log.d(TAG, "writeBleCmd result=" + result.toString());
	}
	
	public void sendBleReq(byte[] alarmParam){		
		writeBleCmd(alarmParam);
	}
	
	/**
	 * Sleep adds 128, vibrate 64 and ring 32. Unstored values default to sleep false, vibrate true
	 * and ring true. For example, sleep true, vibrate true and ring false give 192 = 0xC0, so the
	 * bytes sent are F4 01 C0 C0, with the mode byte written twice.
	 */
	public void updateBandMode(){
		int bandMode = 0;
		boolean bEnableSleepMode = Boolean.valueOf(IBraceletplusSQLiteHelper.getRunningData(
				iBraceletplusHelper, CommonAttributes.P_SLEEPING_MODE,
				String.valueOf(false)));	
		boolean bEnableVibrateMode = Boolean.valueOf(IBraceletplusSQLiteHelper.getRunningData(
				iBraceletplusHelper, CommonAttributes.P_ENABLE_VIBRATE_MODE,
				String.valueOf(true)));	
		boolean bEnableRingMode = Boolean.valueOf(IBraceletplusSQLiteHelper.getRunningData(
				iBraceletplusHelper, CommonAttributes.P_ENABLE_RING_MODE,
				String.valueOf(true)));
		
		bandMode = bEnableSleepMode ? bandMode + 128 : bandMode + 0;
		bandMode = bEnableVibrateMode ? bandMode + 64 : bandMode + 0;
		bandMode = bEnableRingMode ? bandMode + 32 : bandMode + 0;
		byte[] params = new byte[] {(byte) 0xF4, (byte) 0x01,(byte) bandMode,
				(byte) bandMode};
		sendBleReq(params);	
		Log.d(TAG,"ble updateBandMode : ");
	}
	
	/**
	 * Same intent pattern as writeBleCmd, but with "cmd" set to "disconnect" and no params.
	 */
	public void disconnect(){
		Intent gattServiceIntent = new Intent(EnterSleepingActivity.this, BluetoothLeService.class);
		Bundle bundle = new Bundle();
		bundle.putString("cmd", "disconnect");
		gattServiceIntent.putExtras(bundle);
		gattServiceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ComponentName result = startService(gattServiceIntent);
		Log.d(TAG, "disconnect request result=" + result.toString());
	}
	
	/**
	 * Same pattern with "cmd" set to "connect". The back key calls it so the band reconnects, and
	 * the connected broadcast then ends sleeping mode.
	 */
	public void connect(){
		Intent gattServiceIntent = new Intent(EnterSleepingActivity.this, BluetoothLeService.class);
		Bundle bundle = new Bundle();
		bundle.putString("cmd", "connect");
		gattServiceIntent.putExtras(bundle);
		gattServiceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ComponentName result = startService(gattServiceIntent);
		Log.d(TAG, "disconnect request result=" + result.toString());
	}
}
