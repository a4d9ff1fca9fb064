package com.fenvomex.q4034;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

/**
 * The activity every band screen runs in. It opens the app's store before the subclass lays out
 * its views, scans for bands, and hands every band command to BluetoothLeService, which keeps the
 * link and tells the screens what happens through broadcasts.
 */
public class BleFragmentActivity extends FragmentActivity {
	private static final String TAG = "BleFragmentActivity";

	/**
	 * Replaced in every onCreate; calcDistance and calcCalorie without a helper read it, so
	 * calling them before any such activity is created throws NullPointerException.
	 */
	public static IBraceletplusSQLiteHelper iBraceletplusHelper;

	private android.app.Fragment mFragment;
	private String mCurFragmentName;
	protected String mDeviceName = "";
	protected String mDeviceAddress = "";

	private final BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
			Intent intent = new Intent(CommonAttributes.ACTION_NOTIFY_SCAN_DEVICE_DATA);
			intent.putExtra("device_name", device.getName());
			intent.putExtra("device_mac_address", device.getAddress());
			intent.putExtra("device_rssi", rssi);
			// setPackage keeps scan results inside this app.
			intent.setPackage(getPackageName());
			sendBroadcast(intent);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		iBraceletplusHelper = new IBraceletplusSQLiteHelper(this, CommonAttributes.APP_DBNAME, null, CommonAttributes.APP_DBVER);

		BleDeviceItem item = IBraceletplusSQLiteHelper.getBleDeviceInfo(iBraceletplusHelper);
		// A null address means no band is stored, so nothing is reconnected.
		if (item.getBleDeviceAddress() != null) {
			setDeviceInfo(item.getBleDeviceName(), item.getBleDeviceAddress());
			reconnectBleDevice(item.getBleDeviceAddress());
		}
	}

	/**
	 * Metres walked in the steps, with the stored stride in cm (70 when none is stored).
	 */
	public static int calcDistance(int steps) {
		return calcDistance(iBraceletplusHelper, steps);
	}

	static int calcDistance(IBraceletplusSQLiteHelper helper, int steps) {
		// A stored stride that is not a whole number makes Integer.valueOf throw
		// NumberFormatException.
		int stride = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(helper,
				CommonAttributes.P_USER_STEPSTRIDE, String.valueOf(70)));
		// 1000 steps at 70 cm give 1000 * 70 / 100 = 700 m; the division truncates, and steps *
		// stride overflows int above about 30 million steps at a 70 cm stride.
		return steps * stride / 100;
	}

	/**
	 * kcal burned in the steps: kilometres times the stored weight in kg (70 when none is stored)
	 * times CALORIEQUOTE.
	 */
	public static int calcCalorie(int steps) {
		int weight = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper,
				CommonAttributes.P_USER_WEIGHT, String.valueOf(70)));
		// 10000 steps at 70 cm and 70 kg give 7000 m, so 7.0 * 70 * CALORIEQUOTE, truncated by the
		// cast.
		return (int) (calcDistance(steps) / 1000f * weight * CommonAttributes.CALORIEQUOTE);
	}

	public void setFragment(android.app.Fragment fragment) {
		mFragment = fragment;
	}

	public void setmCurFragmentName(String name) {
		mCurFragmentName = name;
	}

	public void setDeviceInfo(String name, String address) {
		mDeviceName = name;
		mDeviceAddress = address;
	}

	public void scanLeDevice(boolean enable) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null) {
			return;
		}
		if (enable) {
			// stopLeScan must get the same callback instance that started the scan, which is why
			// it is a final field.
			adapter.startLeScan(mLeScanCallback);
		} else {
			adapter.stopLeScan(mLeScanCallback);
		}
	}

	private void startBleService(Bundle bundle) {
		Intent gattServiceIntent = new Intent(this, BluetoothLeService.class);
		gattServiceIntent.putExtras(bundle);
		gattServiceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startService(gattServiceIntent);
		Log.d(TAG, "ble service cmd " + bundle.getString("cmd"));
	}

	private void sendCmd(String cmd) {
		Bundle bundle = new Bundle();
		bundle.putString("cmd", cmd);
		startBleService(bundle);
	}

	public void sendBleReq(byte[] params) {
		Bundle bundle = new Bundle();
		bundle.putString("cmd", "send");
		bundle.putByteArray("params", params);
		startBleService(bundle);
	}

	public void reconnectBleDevice(String address) {
		Bundle bundle = new Bundle();
		bundle.putString("cmd", "connect");
		bundle.putString("address", address);
		startBleService(bundle);
	}

	public void disconnect() {
		sendCmd("disconnect");
	}

	/**
	 * true starts reading the band's history, false cancels a read still running.
	 */
	public void syncHistoryDataManual(boolean start) {
		sendCmd(start ? "synchistory" : "cancelsynchistory");
	}

	/**
	 * Sends the user's changed settings (personal info) to the band.
	 */
	public void initSettings() {
		sendCmd("setpersonalinfo");
	}

	public void finishService() {
		stopService(new Intent(this, BluetoothLeService.class));
	}
}
