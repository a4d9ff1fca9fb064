// Stand-in for the fitness band, a device that is not rebuilt: it plays the band inside
// Robolectric. It answers the app's scan, accepts the GATT link, answers the byte table at the top
// of BluetoothLeService from its own state (clock, personal info, mode, counters, battery, 10-minute
// records), and can press its keys or drop the link.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import com.fenvomex.q4034.BluetoothLeService;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class StandInBand {

	/**
	 * One 10-minute record: its start, type (1 activity, 2 running, 3 sleep) and counts.
	 */
	public static class Record {
		final Calendar time;
		final int type, steps, distance, calorie;

		public Record(Calendar time, int type, int steps, int distance, int calorie) {
			this.time = (Calendar) time.clone();
			this.type = type;
			this.steps = steps;
			this.distance = distance;
			this.calorie = calorie;
		}
	}

	public final String name;
	public final String address;
	public int rssi = -60;
	public int steps = 0;
	public int calorie = 0;
	public int battery = 80;
	public int mode = 0x60;
	public boolean refusePersonalInfo = false;
	/** A band that takes commands but no longer answers them. */
	public boolean silent = false;
	public byte[] personalInfo;
	public Calendar clock;
	public final List<Record> records = new ArrayList<Record>();
	/** Every command the app wrote, in order. */
	public final List<byte[]> received = new ArrayList<byte[]>();

	private final BluetoothDevice device;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private BluetoothGatt gatt;
	private BluetoothGattCallback app;
	private BluetoothGattCharacteristic notifyCharacteristic;
	private boolean sendingHistory;

	/**
	 * Puts the band in range of the phone, whose Bluetooth is then on.
	 */
	public StandInBand(String name, String address) {
		this.name = name;
		this.address = address;
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		device = adapter.getRemoteDevice(address);
		ShadowBluetoothDevice shadowDevice = shadowOf(device);
		shadowDevice.setName(name);
		shadowDevice.setGattConnectionInterceptor(this::accept);
	}

	/**
	 * Answers every scan the app is running with the band's name, address and signal.
	 */
	public void advertise() {
		for (BluetoothAdapter.LeScanCallback callback : shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks()) {
			callback.onLeScan(device, rssi, new byte[0]);
		}
	}

	private void accept(BluetoothGatt newGatt) {
		gatt = newGatt;
		ShadowBluetoothGatt shadowGatt = shadowOf(newGatt);
		app = shadowGatt.getGattCallback();
		// sees every write the app makes, as the band's GATT server would
		shadowGatt.setGattCallback(new BluetoothGattCallback() {
			@Override
			public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
				app.onConnectionStateChange(g, status, newState);
			}

			@Override
			public void onServicesDiscovered(BluetoothGatt g, int status) {
				app.onServicesDiscovered(g, status);
			}

			@Override
			public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
				app.onDescriptorWrite(g, descriptor, status);
			}

			@Override
			public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
				byte[] cmd = characteristic.getValue().clone();
				received.add(cmd);
				handle(cmd);
				app.onCharacteristicWrite(g, characteristic, status);
			}

			@Override
			public void onReadRemoteRssi(BluetoothGatt g, int value, int status) {
				app.onReadRemoteRssi(g, value, status);
			}
		});

		BluetoothGattService service = new BluetoothGattService(BluetoothLeService.SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		notifyCharacteristic = new BluetoothGattCharacteristic(BluetoothLeService.NOTIFY_UUID,
				BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
		notifyCharacteristic.addDescriptor(new BluetoothGattDescriptor(BluetoothLeService.CCCD_UUID, BluetoothGattDescriptor.PERMISSION_WRITE));
		service.addCharacteristic(notifyCharacteristic);
		service.addCharacteristic(new BluetoothGattCharacteristic(BluetoothLeService.WRITE_UUID,
				BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
		shadowGatt.addDiscoverableService(service);
		shadowGatt.allowCharacteristicNotification(notifyCharacteristic);
		shadowGatt.setRssi(rssi);
		shadowGatt.notifyConnection(address);
	}

	public boolean isConnected() {
		return gatt != null && shadowOf(gatt).isConnected();
	}

	/**
	 * The last command the app wrote that starts with the byte op, or null.
	 */
	public byte[] lastReceived(int op) {
		for (int i = received.size() - 1; i >= 0; i--) {
			if ((received.get(i)[0] & 0xff) == op) {
				return received.get(i);
			}
		}
		return null;
	}

	public void pressKey(int key) {
		send(0xE3, 0x01, key);
	}

	public void dropLink() {
		shadowOf(gatt).notifyDisconnection(address);
	}

	private void handle(byte[] cmd) {
		if (silent) {
			return;
		}
		switch (cmd[0] & 0xff) {
		case 0xF1:
			clock = Calendar.getInstance();
			clock.set(2000 + cmd[2], cmd[3] - 1, cmd[4], cmd[5], cmd[6], cmd[7]);
			break;
		case 0xF2:
			personalInfo = cmd.clone();
			send(0xF2, 0x01, refusePersonalInfo ? 1 : 0);
			break;
		case 0xF4:
			if ((cmd[2] & 0xff) != mode) {
				mode = cmd[2] & 0xff;
				send(0xF4, 0x01, mode, mode);
			}
			break;
		case 0xF5:
			Calendar from = Calendar.getInstance();
			from.set(2000 + cmd[2], cmd[3] - 1, cmd[4], cmd[5], cmd[6], 0);
			from.set(Calendar.MILLISECOND, 0);
			sendingHistory = true;
			sendHistory(from, 0);
			break;
		case 0xF6:
			sendingHistory = false;
			break;
		case 0xE1:
			send(0xE1, 0x01, steps >> 24, steps >> 16, steps >> 8, steps, calorie >> 8, calorie);
			break;
		case 0xE2:
			send(0xE2, 0x01, battery);
			break;
		default:
			// F3 find band and F7 alerts only show on the band
			break;
		}
	}

	/**
	 * Sends the records from then one at a time, so that a stop (F6) can come in between, then
	 * F5 03.
	 */
	private void sendHistory(final Calendar from, final int index) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				int next = index;
				while (next < records.size() && records.get(next).time.before(from)) {
					next++;
				}
				if (!sendingHistory || next == records.size()) {
					sendingHistory = false;
					send(0xF5, 0x03);
					return;
				}
				Record r = records.get(next);
				send(0xF5, 0x02, r.time.get(Calendar.YEAR) - 2000, r.time.get(Calendar.MONTH) + 1, r.time.get(Calendar.DAY_OF_MONTH),
						r.time.get(Calendar.HOUR_OF_DAY), r.time.get(Calendar.MINUTE), r.type, r.steps >> 8, r.steps,
						r.distance >> 8, r.distance, r.calorie >> 8, r.calorie);
				sendHistory(from, next + 1);
			}
		});
	}

	/**
	 * Notifies the app of the bytes, after the write that asked for them has ended.
	 */
	private void send(final int... values) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				byte[] data = new byte[values.length];
				for (int i = 0; i < values.length; i++) {
					data[i] = (byte) values[i];
				}
				notifyCharacteristic.setValue(data);
				app.onCharacteristicChanged(gatt, notifyCharacteristic);
			}
		});
	}
}
