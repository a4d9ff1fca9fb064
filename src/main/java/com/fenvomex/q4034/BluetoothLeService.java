package com.fenvomex.q4034;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.UUID;

/**
 * Keeps the one GATT link to the band and tells the app everything through broadcasts.
 *
 * The band's bytes, written to WRITE_UUID and notified on NOTIFY_UUID; numbers of more than one
 * byte are big-endian, YY is the year - 2000.
 * <pre>
 * app -> band
 *   F1 01 YY MM DD hh mm ss        set the clock (after each connect)
 *   F2 01 gender age height(2) weight(2) stride
 *                                  personal info (age in years); answer F2 01 00 ok, F2 01 01 refused
 *   F3 01 01 01 / F3 01 A1 A1      find band on / off
 *   F4 01 m m                      mode: 0x80 sleep, 0x40 vibrate, 0x20 ring; the band reports its
 *                                  mode the same way whenever it changes
 *   F5 01 YY MM DD hh mm           send the history from then; answers, one per 10-minute record,
 *                                  F5 02 YY MM DD hh mm type steps(2) distance(2) calorie(2)
 *                                  (type 1 activity, 2 running, 3 sleep), then F5 03
 *   F6 01                          stop sending history; answer F5 03
 *   F7 01 bits                     alert the wearer (CommonAttributes.BIT_OF_ALARM_*)
 *   E1 01                          running totals; answer E1 01 steps(4) calorie(2)
 *   E2 01                          battery; answer E2 01 percent
 * band -> app
 *   E3 01 key                      a key was pressed: 01 camera, 02 music play/pause
 * </pre>
 */
public class BluetoothLeService extends Service {
	private static final String TAG = "BluetoothLeService";

	public static final UUID SERVICE_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
	public static final UUID NOTIFY_UUID = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
	public static final UUID WRITE_UUID = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
	public static final UUID CCCD_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	private static final int[] RECORD_TYPES = { 0, CommonAttributes.history_date_daily,
			CommonAttributes.history_date_running, CommonAttributes.history_date_sleep };

	private IBraceletplusSQLiteHelper iBraceletplusHelper;
	private Handler mHandler;

	private BluetoothGatt mGatt;
	private BluetoothGattCharacteristic mWriteCharacteristic;
	private String mAddress;
	private String mDeviceName;
	/**
	 * true stops reconnecting and suppresses the notice and alarm for a lost link.
	 */
	private boolean mUserDisconnect = false;

	/**
	 * Only one GATT write runs at a time; the next leaves when onCharacteristicWrite or
	 * onDescriptorWrite reports the last one.
	 */
	private final LinkedList<byte[]> mWriteQueue = new LinkedList<byte[]>();
	private boolean mWriting = false;
	// an answer is awaited and cmdTimeout is armed for it
	private boolean mAwaiting = false;

	/**
	 * Set from "synchistory" until F5 03, cmdTimeout or closeGatt ends it.
	 */
	private boolean mSyncing = false;
	/**
	 * Marks the next F2 answer as the first step of a sync rather than a plain settings change.
	 */
	private boolean mSyncPersonalInfo = false;
	private boolean mCanceling = false;
	/**
	 * Time in ms of the newest record read in this sync, 0 while none was.
	 */
	private long mNewestRecord = 0;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mHandler = new Handler(Looper.getMainLooper());
		iBraceletplusHelper = new IBraceletplusSQLiteHelper(this, CommonAttributes.APP_DBNAME, null, CommonAttributes.APP_DBVER);
		// Read once here; "startRssiMode" changes it afterwards.
		CommonAttributes.enable_rssi_alarm = Boolean.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper,
				CommonAttributes.P_ENABLE_ANTI_LOST, String.valueOf(CommonAttributes.ENABLE_ANTI_LOST_DEFAULT)));

		IntentFilter filter = new IntentFilter();
		filter.addAction(CommonAttributes.ACTION_NEW_CALL);
		filter.addAction(CommonAttributes.ACTION_NEW_SMS);
		registerReceiver(phoneReceiver, filter);
	}

	@Override
	public void onDestroy() {
		// mUserDisconnect is set and all posted runnables, including a pending reconnect, are
		// removed before the link closes, so nothing reconnects after the service ends.
		unregisterReceiver(phoneReceiver);
		mUserDisconnect = true;
		mHandler.removeCallbacksAndMessages(null);
		closeGatt();
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A sticky restart delivers a null intent; it is ignored.
		if (intent == null || intent.getStringExtra("cmd") == null) {
			return START_STICKY;
		}
		String cmd = intent.getStringExtra("cmd");
		Log.d(TAG, "cmd " + cmd);
		if (cmd.equals("connect")) {
			String address = intent.getStringExtra("address");
			if (address == null) {
				// Without an address the stored band is used.
				address = IBraceletplusSQLiteHelper.getBleDeviceInfo(iBraceletplusHelper).getBleDeviceAddress();
			}
			if (address != null && address.length() > 0) {
				mUserDisconnect = false;
				connect(address);
			}
		} else if (cmd.equals("disconnect")) {
			mUserDisconnect = true;
			closeGatt();
			setState(CommonAttributes.ble_disconnected);
		} else if (cmd.equals("send")) {
			write(intent.getByteArrayExtra("params"));
		} else if (cmd.equals("synchistory")) {
			mSyncing = true;
			mSyncPersonalInfo = true;
			mCanceling = false;
			mNewestRecord = 0;
			// A sync first sends the personal info; the history request follows only when the band
			// answers F2 with ok.
			write(personalInfoCmd());
		} else if (cmd.equals("cancelsynchistory")) {
			// A cancel is sent once per running sync; the band's F5 03 answer then ends it as
			// canceled.
			if (mSyncing && !mCanceling) {
				mCanceling = true;
				broadcast(new Intent(CommonAttributes.ACTION_NOTIFY_BLE_SYNC_DATA_FINISH_CANCELING));
				write(new byte[] { (byte) 0xF6, 0x01 });
			}
		} else if (cmd.equals("setpersonalinfo")) {
			write(personalInfoCmd());
		} else if (cmd.equals("startRssiMode")) {
			CommonAttributes.enable_rssi_alarm = intent.getBooleanExtra("enable", false);
		}
		return START_STICKY;
	}

	private void connect(String address) {
		// Only one link exists; callbacks of the closed one are dropped because their gatt no
		// longer equals mGatt.
		closeGatt();
		mAddress = address;
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null) {
			setState(CommonAttributes.ble_connected_failed);
			return;
		}
		setState(CommonAttributes.ble_connecting);
		BluetoothDevice device = adapter.getRemoteDevice(address);
		// The address stands in for a band with no name in the disconnect notice.
		mDeviceName = device.getName() != null ? device.getName() : address;
		// Cleared on STATE_CONNECTED; otherwise it closes the attempt and schedules a reconnect.
		mHandler.postDelayed(connectTimeout, CommonAttributes.connectBleDeviceTimeout);
		mGatt = device.connectGatt(this, false, gattCallback);
	}

	private void closeGatt() {
		mHandler.removeCallbacks(connectTimeout);
		mHandler.removeCallbacks(reconnect);
		mHandler.removeCallbacks(pollRunningData);
		mHandler.removeCallbacks(readRssi);
		mHandler.removeCallbacks(cmdTimeout);
		// Closing drops every queued command and ends a sync without any finish broadcast.
		mAwaiting = false;
		mWriteQueue.clear();
		mWriting = false;
		mWriteCharacteristic = null;
		mSyncing = false;
		if (mGatt != null) {
			mGatt.disconnect();
			mGatt.close();
			mGatt = null;
		}
	}

	private final Runnable connectTimeout = new Runnable() {
		@Override
		public void run() {
			closeGatt();
			setState(CommonAttributes.ble_connected_failed);
			// Retries repeat every reconnectBleDevicePeriod until a link is made or the user
			// disconnects.
			mHandler.postDelayed(reconnect, CommonAttributes.reconnectBleDevicePeriod);
		}
	};

	private final Runnable reconnect = new Runnable() {
		@Override
		public void run() {
			if (!mUserDisconnect && mAddress != null) {
				connect(mAddress);
			}
		}
	};

	private final Runnable pollRunningData = new Runnable() {
		@Override
		public void run() {
			// Only the first write arms cmdTimeout while no answer is awaited; any notification
			// clears it.
			write(new byte[] { (byte) 0xE1, 0x01 });
			write(new byte[] { (byte) 0xE2, 0x01 });
			mHandler.postDelayed(this, CommonAttributes.syncBandCurDataPeriod);
		}
	};

	private final Runnable readRssi = new Runnable() {
		@Override
		public void run() {
			if (mGatt != null) {
				mGatt.readRemoteRssi();
			}
			// Reposts itself even without a link; only closeGatt stops it.
			mHandler.postDelayed(this, CommonAttributes.readRssiPeriod);
		}
	};

	private final Runnable cmdTimeout = new Runnable() {
		@Override
		public void run() {
			// A missing answer ends a running sync; only ACTION_NOTIFY_BLE_SEND_CMD_TIMEOUT is
			// broadcast.
			mAwaiting = false;
			mSyncing = false;
			broadcast(new Intent(CommonAttributes.ACTION_NOTIFY_BLE_SEND_CMD_TIMEOUT));
		}
	};

	// every callback is handled on the main thread, one at a time
	private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(final BluetoothGatt gatt, int status, final int newState) {
			// GATT callbacks arrive on a binder thread; posting them to the main looper serializes
			// them with commands and timers, and the gatt check drops events of a closed link.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (gatt != mGatt) {
						return;
					}
					if (newState == BluetoothProfile.STATE_CONNECTED) {
						mHandler.removeCallbacks(connectTimeout);
						setState(CommonAttributes.ble_connected);
						gatt.discoverServices();
					} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
						onLinkLost();
					}
				}
			});
		}

		@Override
		public void onServicesDiscovered(final BluetoothGatt gatt, int status) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (gatt == mGatt) {
						onServicesReady(gatt);
					}
				}
			});
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			onWritten(gatt);
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			onWritten(gatt);
		}

		@Override
		public void onCharacteristicChanged(final BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			// Copied before posting, since the characteristic object is reused for later
			// notifications.
			final byte[] data = characteristic.getValue().clone();
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (gatt == mGatt) {
						onBandData(data);
					}
				}
			});
		}

		@Override
		public void onReadRemoteRssi(BluetoothGatt gatt, final int rssi, int status) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(CommonAttributes.ACTION_NOTIFY_RSSI_DATA);
					intent.putExtra("rssi", rssi);
					broadcast(intent);
					// The alarm plays on every reading below the threshold, so once each
					// readRssiPeriod while the band is far.
					if (CommonAttributes.enable_rssi_alarm && rssi < CommonAttributes.outOfDistanceRssi) {
						playAlarm();
					}
				}
			});
		}
	};

	/**
	 * The write status is not checked; a failed write still lets the queue advance.
	 */
	private void onWritten(final BluetoothGatt gatt) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (gatt == mGatt) {
					mWriting = false;
					writeNext();
				}
			}
		});
	}

	private void onServicesReady(BluetoothGatt gatt) {
		BluetoothGattService service = gatt.getService(SERVICE_UUID);
		if (service == null) {
			closeGatt();
			setState(CommonAttributes.ble_connected_failed);
			return;
		}
		mWriteCharacteristic = service.getCharacteristic(WRITE_UUID);
		BluetoothGattCharacteristic notify = service.getCharacteristic(NOTIFY_UUID);
		gatt.setCharacteristicNotification(notify, true);
		BluetoothGattDescriptor cccd = notify.getDescriptor(CCCD_UUID);
		if (cccd != null) {
			cccd.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			// the queue waits for this write to end
			mWriting = gatt.writeDescriptor(cccd);
		}
		// Commands written from here on wait in the queue until the descriptor write ends.
		setState(CommonAttributes.ble_connected_completed);

		Calendar now = Calendar.getInstance();
		// Calendar.MONTH counts from 0, so March (2) goes out as 3.
		write(new byte[] { (byte) 0xF1, 0x01, (byte) (now.get(Calendar.YEAR) - 2000), (byte) (now.get(Calendar.MONTH) + 1),
				(byte) now.get(Calendar.DAY_OF_MONTH), (byte) now.get(Calendar.HOUR_OF_DAY), (byte) now.get(Calendar.MINUTE),
				(byte) now.get(Calendar.SECOND) });
		// Both start now and repeat until closeGatt.
		pollRunningData.run();
		readRssi.run();
	}

	private void onLinkLost() {
		closeGatt();
		setState(CommonAttributes.ble_disconnected);
		if (mUserDisconnect) {
			return;
		}
		String date = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
		IBraceletplusSQLiteHelper.insertNotice(iBraceletplusHelper, CommonAttributes.notice_type_disconnected_system,
				getString(R.string.notice_band_disconnected, mDeviceName), date);
		// Reads the stored anti-lost setting, not enable_rssi_alarm.
		if (Boolean.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, CommonAttributes.P_ENABLE_ANTI_LOST,
				String.valueOf(CommonAttributes.ENABLE_ANTI_LOST_DEFAULT)))) {
			playAlarm();
		}
		mHandler.postDelayed(reconnect, CommonAttributes.reconnectBleDevicePeriod);
	}

	private void playAlarm() {
		Ringtone ringtone = RingtoneManager.getRingtone(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
		if (ringtone != null) {
			ringtone.play();
		}
	}

	/**
	 * Queues a command; one asked for while the link is still being set up goes out once it is
	 * ready.
	 */
	private void write(byte[] cmd) {
		// mGatt is set as soon as connectGatt returns, so only commands sent with no link attempt
		// at all are dropped.
		if (mGatt == null) {
			Log.w(TAG, "no link, dropped a command");
			return;
		}
		mWriteQueue.add(cmd);
		writeNext();
	}

	private void writeNext() {
		// mWriteCharacteristic stays null until services are found, so commands wait in the queue
		// until then.
		if (mWriting || mWriteQueue.isEmpty() || mWriteCharacteristic == null) {
			return;
		}
		byte[] cmd = mWriteQueue.removeFirst();
		int op = cmd[0] & 0xff;
		// Only the commands the band answers arm the timeout; F1, F3, F4 and F7 have no answer.
		// One timer serves all, armed only when none is pending.
		if ((op == 0xF2 || op == 0xF5 || op == 0xF6 || op == 0xE1 || op == 0xE2) && !mAwaiting) {
			mAwaiting = true;
			mHandler.postDelayed(cmdTimeout, CommonAttributes.detectBleCmdTimeout);
		}
		mWriting = true;
		mWriteCharacteristic.setValue(cmd);
		// When a write cannot start, that command is dropped and the rest of the queue waits for
		// the next write() call.
		if (!mGatt.writeCharacteristic(mWriteCharacteristic)) {
			mWriting = false;
			setState(CommonAttributes.ble_send_data_failed);
		}
	}

	private byte[] personalInfoCmd() {
		int gender = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, CommonAttributes.P_USER_GENDER, "1"));
		// the birthday is yyyy-MM-dd
		int birthYear = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, CommonAttributes.P_USER_BIRTHDAY,
				"1980-01-01").split("-")[0]);
		int height = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, CommonAttributes.P_USER_HEIGHT, "170"));
		int weight = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, CommonAttributes.P_USER_WEIGHT, "70"));
		int stride = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, CommonAttributes.P_USER_STEPSTRIDE, "70"));
		// Age is the difference of years only, so a birthday not yet reached this year still
		// counts.
		int age = Calendar.getInstance().get(Calendar.YEAR) - birthYear;
		// Two-byte fields go high byte first: height 170 is 0x00 0xAA. Gender, age and stride keep
		// only their low 8 bits.
		return new byte[] { (byte) 0xF2, 0x01, (byte) gender, (byte) age, (byte) (height >> 8), (byte) height,
				(byte) (weight >> 8), (byte) weight, (byte) stride };
	}

	/**
	 * Where a history read starts: the newest record read before, or midnight a day back when none
	 * was, or six days back when that is more than a week ago (as SyncDataActivity shows it).
	 */
	private byte[] historyCmd() {
		long lastRead = Long.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper,
				CommonAttributes.P_LAST_READ_BAND_DATA_TIME, "0"));
		Calendar from = Calendar.getInstance();
		// More than 168 hours (a week) since the last read, or never read (lastRead 0), starts the
		// read at midnight one day back for a first read and six days back otherwise.
		if ((from.getTimeInMillis() - lastRead) / 3600000L > 168L) {
			from.add(Calendar.DATE, lastRead == 0 ? -1 : -6);
			from.set(Calendar.HOUR_OF_DAY, 0);
			from.set(Calendar.MINUTE, 0);
		} else {
			// Otherwise the read starts at the newest record's minute; that record comes again and
			// replaces the stored one.
			from.setTimeInMillis(lastRead);
		}
		return new byte[] { (byte) 0xF5, 0x01, (byte) (from.get(Calendar.YEAR) - 2000), (byte) (from.get(Calendar.MONTH) + 1),
				(byte) from.get(Calendar.DAY_OF_MONTH), (byte) from.get(Calendar.HOUR_OF_DAY), (byte) from.get(Calendar.MINUTE) };
	}

	private static int u16(byte[] data, int at) {
		// Big-endian: 0x01 0x2C gives 300.
		return ((data[at] & 0xff) << 8) | (data[at + 1] & 0xff);
	}

	private void onBandData(byte[] data) {
		// Any notification clears the timeout, unsolicited F4 and E3 included.
		mHandler.removeCallbacks(cmdTimeout);
		mAwaiting = false;
		int op = data[0] & 0xff;
		if (op == 0xF2) {
			boolean ok = data[2] == 0;
			if (mSyncing && mSyncPersonalInfo) {
				mSyncPersonalInfo = false;
				if (ok) {
					write(historyCmd());
				} else {
					mSyncing = false;
					broadcast(new Intent(CommonAttributes.ACTION_NOTIFY_BLE_SYNC_DATA_UPDATE_PERSONAL_ERROR));
				}
			} else {
				broadcast(new Intent(ok ? CommonAttributes.ACTION_NOTIFY_BLE_SET_PERSONAL_INFO_SUCCESS
						: CommonAttributes.ACTION_NOTIFY_BLE_SET_PERSONAL_INFO_ERROR));
			}
		} else if (op == 0xF4) {
			Intent intent = new Intent(CommonAttributes.ACTION_NOTIFY_BLE_SLEEPING_MODE_CHANGE);
			intent.putExtra("bin_data", data);
			broadcast(intent);
		} else if (op == 0xF5 && data[1] == 0x02) {
			Calendar time = Calendar.getInstance();
			// Record types 1 to 3 index RECORD_TYPES; slot 0 is unused. The month byte counts from
			// 1, Calendar's from 0.
			time.set(2000 + data[2], data[3] - 1, data[4], data[5], data[6], 0);
			time.set(Calendar.MILLISECOND, 0);
			String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(time.getTime());
			IBraceletplusSQLiteHelper.insertSportHistory(iBraceletplusHelper, date, RECORD_TYPES[data[7]],
					u16(data, 8), u16(data, 10), u16(data, 12));
			// Saved at F5 03 so the next read starts where this one ended.
			mNewestRecord = Math.max(mNewestRecord, time.getTimeInMillis());
			mAwaiting = true;
			// Each record restarts the timeout with the longer sync period, so a long history does
			// not time out while records keep coming.
			mHandler.postDelayed(cmdTimeout, CommonAttributes.detectBleSyncHistoryCmdTimeout);
			Intent intent = new Intent(CommonAttributes.ACTION_NOTIFY_BLE_SYNC_DATETIME);
			intent.putExtra("datetime", date);
			broadcast(intent);
		} else if (op == 0xF5 && data[1] == 0x03) {
			mSyncing = false;
			// A canceled read saves no progress; the next one starts from the earlier point again.
			if (mCanceling) {
				mCanceling = false;
				broadcast(new Intent(CommonAttributes.ACTION_NOTIFY_BLE_SYNC_DATA_FINISH_BY_CANCEL));
				return;
			}
			if (mNewestRecord > 0) {
				IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper, CommonAttributes.P_LAST_READ_BAND_DATA_TIME,
						String.valueOf(mNewestRecord));
			}
			broadcast(new Intent(CommonAttributes.ACTION_NOTIFY_BLE_SYNC_DATA_FINISH));
		} else if (op == 0xE1) {
			// Four bytes big-endian: 00 01 86 A0 gives 100000.
			int steps = (u16(data, 2) << 16) | u16(data, 4);
			int calorie = u16(data, 6);
			IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper, CommonAttributes.P_TEMP_RUNNING_DATA_STEP, String.valueOf(steps));
			IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper, CommonAttributes.P_TEMP_RUNNING_DATA_DISTANCE,
					String.valueOf(BleFragmentActivity.calcDistance(iBraceletplusHelper, steps)));
			IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper, CommonAttributes.P_TEMP_RUNNING_DATA_CALORIE, String.valueOf(calorie));
			Intent intent = new Intent(CommonAttributes.ACTION_NOTIFY_RUNNING_DATA);
			intent.putExtra("stepCount", steps);
			intent.putExtra("calorieCount", calorie);
			broadcast(intent);
		} else if (op == 0xE2) {
			Intent intent = new Intent(CommonAttributes.ACTION_NOTIFY_BATTERY_DATA);
			// Masked to read 0 to 255 rather than a signed byte.
			intent.putExtra("battery", data[2] & 0xff);
			broadcast(intent);
		} else if (op == 0xE3) {
			onBandKey(data[2]);
		}
	}

	private void onBandKey(int key) {
		// isEnabled treats a setting never stored as on.
		if (key == 0x01 && isEnabled(CommonAttributes.P_ENABLE_REMOTE_CONTROL_CAMERA)) {
			broadcast(new Intent(CommonAttributes.ACTION_TAKE_PICTURE));
		} else if (key == 0x02 && isEnabled(CommonAttributes.P_ENABLE_REMOTE_CONTROL_MUSIC)) {
			AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			// Down then up makes one play/pause press.
			audio.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
			audio.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
		}
	}

	private boolean isEnabled(String key) {
		return Boolean.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, key, String.valueOf(true)));
	}

	// the call state ReceiverHelper reported last
	private int mCallState = TelephonyManager.CALL_STATE_IDLE;

	// ReceiverHelper's incoming call and SMS broadcasts alert the wearer; each of its listeners
	// reports every call state, so a call alerts once, when the state changes to ringing
	private final BroadcastReceiver phoneReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(CommonAttributes.ACTION_NEW_CALL)) {
				int state = intent.getIntExtra("state", -1);
				// IDLE to RINGING alerts; a repeated RINGING from another listener does not.
				boolean rang = state == TelephonyManager.CALL_STATE_RINGING && mCallState != state;
				mCallState = state;
				if (rang && isEnabled(CommonAttributes.P_ENABLE_NEW_CALL)) {
					write(new byte[] { (byte) 0xF7, 0x01, CommonAttributes.BIT_OF_ALARM_CALL });
				}
			} else if (isEnabled(CommonAttributes.P_ENABLE_NEW_SMS)) {
				write(new byte[] { (byte) 0xF7, 0x01, CommonAttributes.BIT_OF_ALARM_SMS });
			}
		}
	};

	private void setState(int state) {
		// Stored so screens opened later can read the current state.
		IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper, CommonAttributes.P_CUR_BLE_STATE, String.valueOf(state));
		Intent intent = new Intent(CommonAttributes.ACTION_NOTIFY_BLE_STATE_CHANGED);
		intent.putExtra("state", state);
		broadcast(intent);
	}

	private void broadcast(Intent intent) {
		// setPackage keeps every broadcast inside this app.
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}
}
