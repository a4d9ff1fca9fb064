package com.fenvomex.q4034;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvomex.q4034.theme.premier.PremierMainActivity;
import com.fenvomex.q4034.theme.premier.PremierRecordFragment;
import com.fenvomex.q4034.theme.premier.PremierSettingDeviceInfoFragment;
import com.fenvomex.q4034.theme.premier.SetPersonalInfoActivity;
import com.fenvomex.q4034.utils.ReceiverHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;

import standin.StandInBand;

@RunWith(RobolectricTestRunner.class)
public class BandTest {
	private static final String ADDRESS = "C0:FF:EE:00:40:34";
	private StandInBand band;
	private IBraceletplusSQLiteHelper helper;
	private Application app;

	@Before
	public void setUp() {
		AppHost.reset();
		app = RuntimeEnvironment.getApplication();
		band = new StandInBand("Band Q4034", ADDRESS);
		band.steps = 3456;
		band.calorie = 121;
		helper = new IBraceletplusSQLiteHelper(app, CommonAttributes.APP_DBNAME, null, CommonAttributes.APP_DBVER);
	}

	/** The app as a returning user starts it: the band is stored, so it connects on start. */
	private PremierMainActivity startConnected() {
		// Stored before launch, so the app connects on start as for a returning user.
		IBraceletplusSQLiteHelper.insertDeviceInfoData(helper, band.name, ADDRESS);
		PremierMainActivity activity = Robolectric.buildActivity(PremierMainActivity.class).setup().get();
		AppHost.run();
		assertTrue(band.isConnected());
		return activity;
	}

	private String state() {
		// The connection state as last stored by the app; "" if none was stored.
		return IBraceletplusSQLiteHelper.getRunningData(helper, CommonAttributes.P_CUR_BLE_STATE, "");
	}

	private int scanReceivers() {
		// Counts receivers for the scan broadcast, to check that a screen lets its receiver go.
		return shadowOf(app).getReceiversForIntent(new Intent("com.fenvomex.q4034.SCANDEVICEDATA_BROADCAST")).size();
	}

	@Test
	public void scanListsTheBandAndConnectingStoresIt() {
		PremierMainActivity activity = Robolectric.buildActivity(PremierMainActivity.class).setup().get();
		// Counted before the screen opens, so the later check measures only the screen's own
		// receiver.
		int receivers = scanReceivers();
		View root = AppHost.show(activity, new PremierSettingDeviceInfoFragment());
		root.findViewById(R.id.ivBleScan).performClick();
		// Advertises after the scan starts, so the scan finds it.
		band.advertise();
		AppHost.run();

		ListView nearby = (ListView) root.findViewById(R.id.nearby_device_listView);
		assertEquals(1, nearby.getAdapter().getCount());
		View row = nearby.getAdapter().getView(0, null, nearby);
		assertEquals("Band Q4034", ((TextView) row.findViewById(R.id.ItemTitle)).getText().toString());

		row.findViewById(R.id.btConnect).performClick();
		AppHost.run();
		assertEquals(ADDRESS, IBraceletplusSQLiteHelper.getBleDeviceInfo(helper).getBleDeviceAddress());
		assertTrue(band.isConnected());
		assertEquals(activity.getString(R.string.state_connected_completed),
				((TextView) root.findViewById(R.id.tvConnectState)).getText().toString());

		// leaving the screen lets its receiver go
		AppHost.show(activity, new PremierRecordFragment());
		assertEquals(receivers, scanReceivers());
	}

	@Test
	public void connectingShowsStateAndRunningTotalsOnTheMainScreen() throws Exception {
		PremierMainActivity activity = startConnected();
		View root = activity.getFragmentManager().findFragmentById(R.id.content_pane).getView();
		assertEquals(activity.getString(R.string.state_connected_completed),
				((TextView) root.findViewById(R.id.tvConnectState)).getText().toString());
		assertEquals("3456", DataLayerTest.countOf(root, R.id.step_sport_tasks_view));
		assertEquals("2.4km", DataLayerTest.countOf(root, R.id.distance_sport_tasks_view));
		assertEquals("121", IBraceletplusSQLiteHelper.getRunningData(helper, CommonAttributes.P_TEMP_RUNNING_DATA_CALORIE, ""));
		// the clock was set on connect
		assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_MONTH), band.clock.get(Calendar.DAY_OF_MONTH));

		band.steps = 5000;
		// Running totals are read again on this period, so the new step count shows after it.
		AppHost.advance(CommonAttributes.syncBandCurDataPeriod);
		assertEquals("5000", DataLayerTest.countOf(root, R.id.step_sport_tasks_view));
	}

	@Test
	public void historySyncStoresRecordsAndFinishesTheProgress() {
		Calendar time = Calendar.getInstance();
		time.add(Calendar.DATE, -1);
		time.set(Calendar.HOUR_OF_DAY, 8);
		time.set(Calendar.MINUTE, 0);
		// Seconds and milliseconds are zeroed so the stored last-read time can be matched exactly.
		time.set(Calendar.SECOND, 0);
		time.set(Calendar.MILLISECOND, 0);
		band.records.add(new StandInBand.Record(time, 1, 300, 210, 12));
		time.add(Calendar.MINUTE, 10);
		band.records.add(new StandInBand.Record(time, 3, 20, 0, 0));
		PremierMainActivity activity = startConnected();
		View root = AppHost.show(activity, new PremierRecordFragment());

		root.findViewById(R.id.llSyncBandData).performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		ActivityController<SyncDataActivity> sync = Robolectric.buildActivity(SyncDataActivity.class, started).setup();
		AppHost.run();

		Activity screen = sync.get();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.llClose).getVisibility());
		assertEquals(screen.getString(R.string.app_history_data_reach_newest), ((TextView) screen.findViewById(R.id.tvState)).getText().toString());
		// The last-read time is that of the newest record, the 08:10 one, since time was moved on
		// to it.
		assertEquals(String.valueOf(time.getTimeInMillis()),
				IBraceletplusSQLiteHelper.getRunningData(helper, CommonAttributes.P_LAST_READ_BAND_DATA_TIME, ""));
		String day = new java.text.SimpleDateFormat("yyyy-MM-dd").format(time.getTime());
		assertEquals(300, IBraceletplusSQLiteHelper.getSportHistoryByDate(helper, day, 1).getStep());
		assertEquals(1, IBraceletplusSQLiteHelper.getSleepHistory(helper, "sleep_history_statistic_day", 1, day, day).getAlHistoryItem().size());
		// the personal info went first
		assertEquals(0xF2, band.received.get(band.received.size() - 2)[0] & 0xff);
	}

	@Test
	public void syncCanBeCanceledAndStopsWhenThePersonalInfoIsRefused() {
		Calendar time = Calendar.getInstance();
		time.add(Calendar.HOUR_OF_DAY, -5);
		// Twenty records ten minutes apart, starting five hours back, so all lie in the past.
		for (int i = 0; i < 20; i++) {
			band.records.add(new StandInBand.Record(time, 1, 10, 7, 1));
			time.add(Calendar.MINUTE, 10);
		}
		startConnected();
		ActivityController<SyncDataActivity> sync = Robolectric.buildActivity(SyncDataActivity.class).setup();
		TextView tvState = (TextView) sync.get().findViewById(R.id.tvState);
		Intent cmd = new Intent(app, BluetoothLeService.class).putExtra("cmd", "synchistory");
		app.startService(cmd);
		// a few records in, back cancels the sync
		AppHost.runTasks(12);
		sync.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AppHost.run();
		assertEquals(sync.get().getString(R.string.app_history_data_canceled), tvState.getText().toString());
		int stored = IBraceletplusSQLiteHelper.getSportHistory(helper, "sport_history", 1, "2000", "3000").getAlHistoryItem().size();
		assertTrue(stored > 0 && stored < 20);
		// A canceled sync stores no last-read time, so the next one starts from the beginning.
		assertEquals("", IBraceletplusSQLiteHelper.getRunningData(helper, CommonAttributes.P_LAST_READ_BAND_DATA_TIME, ""));

		// The same command again, now with a band that refuses the personal info, stops the sync
		// before any records.
		band.refusePersonalInfo = true;
		sync = Robolectric.buildActivity(SyncDataActivity.class).setup();
		app.startService(cmd);
		AppHost.run();
		assertEquals(sync.get().getString(R.string.app_history_data_update_personal_info_error),
				((TextView) sync.get().findViewById(R.id.tvState)).getText().toString());
	}

	@Test
	public void aBandThatStopsAnsweringTimesOutTheSyncAndBackLeavesWhenNotConnected() {
		// not connected: back leaves the sync screen
		Activity screen = Robolectric.buildActivity(SyncDataActivity.class).setup().get();
		// Back needs both down and up to leave.
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(screen.isFinishing());

		startConnected();
		band.silent = true;
		screen = Robolectric.buildActivity(SyncDataActivity.class).setup().get();
		app.startService(new Intent(app, BluetoothLeService.class).putExtra("cmd", "synchistory"));
		AppHost.run();
		// Nothing is sent before the clock reaches detectBleCmdTimeout, even with a silent band.
		assertFalse(sent(CommonAttributes.ACTION_NOTIFY_BLE_SEND_CMD_TIMEOUT));
		AppHost.advance(CommonAttributes.detectBleCmdTimeout);
		assertTrue(sent(CommonAttributes.ACTION_NOTIFY_BLE_SEND_CMD_TIMEOUT));
		assertEquals(screen.getString(R.string.state_send_data_failed), ((TextView) screen.findViewById(R.id.tvState)).getText().toString());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.llClose).getVisibility());
	}

	private boolean sent(String action) {
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if (action.equals(intent.getAction())) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void setPersonalInfoShowsTheBandsAnswer() {
		IBraceletplusSQLiteHelper.addRunningData(helper, "Height", "182");
		// The birthday is taken from the current year, so the expected bytes do not depend on the
		// test date.
		IBraceletplusSQLiteHelper.addRunningData(helper, CommonAttributes.P_USER_BIRTHDAY, (Calendar.getInstance().get(Calendar.YEAR) - 40) + "-06-30");
		startConnected();
		// Each new screen sends the personal info again and shows that answer.
		SetPersonalInfoActivity screen = Robolectric.buildActivity(SetPersonalInfoActivity.class).setup().get();
		AppHost.run();
		TextView tvState = (TextView) screen.findViewById(R.id.tvState);
		assertEquals(screen.getString(R.string.app_set_personal_info_suceess), tvState.getText().toString());
		assertArrayEquals(new byte[] { (byte) 0xF2, 0x01, 1, 40, 0, (byte) 182, 0, 70, 70 }, band.personalInfo);

		band.refusePersonalInfo = true;
		screen = Robolectric.buildActivity(SetPersonalInfoActivity.class).setup().get();
		AppHost.run();
		assertEquals(screen.getString(R.string.app_set_personal_info_error),
				((TextView) screen.findViewById(R.id.tvState)).getText().toString());

		// a band that does not answer times out, and the screen can be closed
		band.silent = true;
		screen = Robolectric.buildActivity(SetPersonalInfoActivity.class).setup().get();
		AppHost.advance(CommonAttributes.detectBleCmdTimeout);
		assertEquals(screen.getString(R.string.state_send_data_failed),
				((TextView) screen.findViewById(R.id.tvState)).getText().toString());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.llClose).getVisibility());
	}

	@Test
	public void sleepingModeRoundTrip() {
		startConnected();
		ActivityController<EnterSleepingActivity> sleeping = Robolectric.buildActivity(EnterSleepingActivity.class).setup();
		AppHost.run();
		// the band took sleep, vibrate and ring, reported it, and the app let the link go
		assertEquals(0xE0, band.mode);
		assertFalse(band.isConnected());
		assertEquals(String.valueOf(CommonAttributes.ble_disconnected), state());

		// Back ends sleeping mode: the app reconnects, the band changes mode and the flag becomes
		// "false".
		sleeping.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AppHost.run();
		assertTrue(band.isConnected());
		assertEquals(0x60, band.mode);
		assertEquals("false", IBraceletplusSQLiteHelper.getRunningData(helper, CommonAttributes.P_SLEEPING_MODE, ""));
		assertTrue(sleeping.get().isFinishing());
	}

	@Test
	public void findBandSendsF3AndStops() {
		PremierMainActivity activity = startConnected();
		View root = AppHost.show(activity, new PremierSettingDeviceInfoFragment());
		root.findViewById(R.id.btCallBand).performClick();
		AppHost.run();
		assertArrayEquals(new byte[] { (byte) 0xF3, 0x01, 0x01, 0x01 }, band.lastReceived(0xF3));
		// A second press sends the other form of the command.
		root.findViewById(R.id.btCallBand).performClick();
		AppHost.run();
		assertArrayEquals(new byte[] { (byte) 0xF3, 0x01, (byte) 0xA1, (byte) 0xA1 }, band.lastReceived(0xF3));
	}

	/** The call state changes, and the system tells a new ReceiverHelper of it, as it does for each change. */
	private void callState(int state, String number) {
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state, number);
		// A new receiver for each change, as the system makes; the run lets the service act on it.
		new ReceiverHelper().onReceive(app, new Intent("android.intent.action.PHONE_STATE"));
		AppHost.run();
	}

	@Test
	public void eachIncomingCallAndMessageAlertTheBandOnceWhenEnabled() {
		startConnected();
		for (int call = 0; call < 2; call++) {
			callState(TelephonyManager.CALL_STATE_RINGING, "5551234");
			// Idle between rings, so each ring is a new call and alerts once.
			callState(TelephonyManager.CALL_STATE_IDLE, "");
		}
		int alerts = 0;
		for (byte[] cmd : band.received) {
			alerts += (cmd[0] & 0xff) == 0xF7 ? 1 : 0;
		}
		assertEquals(2, alerts);
		assertArrayEquals(new byte[] { (byte) 0xF7, 0x01, CommonAttributes.BIT_OF_ALARM_CALL }, band.lastReceived(0xF7));

		// Cleared, so only the commands that follow are counted.
		band.received.clear();
		IBraceletplusSQLiteHelper.addRunningData(helper, CommonAttributes.P_ENABLE_NEW_SMS, "false");
		app.sendBroadcast(new Intent(CommonAttributes.ACTION_NEW_SMS).setPackage(app.getPackageName()));
		AppHost.run();
		assertNull(band.lastReceived(0xF7));
	}

	@Test
	public void bandKeysTakeAPictureAndPlayOrPauseMusic() {
		startConnected();
		band.pressKey(1);
		AppHost.run();
		assertEquals(1, pictureRequests());

		// With the remote camera off, a key 1 press sends no further picture request.
		IBraceletplusSQLiteHelper.addRunningData(helper, CommonAttributes.P_ENABLE_REMOTE_CONTROL_CAMERA, "false");
		band.pressKey(1);
		AppHost.run();
		assertEquals(1, pictureRequests());

		band.pressKey(2);
		AppHost.run();
		java.util.List<KeyEvent> keys = shadowOf((android.media.AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getDispatchedMediaKeyEvents();
		// Key 2 gives two dispatched media key events; the first is play or pause.
		assertEquals(2, keys.size());
		assertEquals(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, keys.get(0).getKeyCode());
	}

	private int pictureRequests() {
		int count = 0;
		for (Intent sent : shadowOf(app).getBroadcastIntents()) {
			count += CommonAttributes.ACTION_TAKE_PICTURE.equals(sent.getAction()) ? 1 : 0;
		}
		return count;
	}

	@Test
	public void droppedLinkMakesANoticeAndReconnects() {
		// The notice is made only with anti-lost on.
		IBraceletplusSQLiteHelper.addRunningData(helper, CommonAttributes.P_ENABLE_ANTI_LOST, "true");
		startConnected();
		band.dropLink();
		AppHost.run();
		assertEquals(String.valueOf(CommonAttributes.ble_disconnected), state());
		assertEquals(1, IBraceletplusSQLiteHelper.getNotices(helper, 1).getAllNoticeItems().size());
		assertTrue(IBraceletplusSQLiteHelper.getNotices(helper, 1).getAllNoticeItems().values().iterator().next().getmContent().contains("Band Q4034"));

		// The reconnect waits a full reconnect period.
		AppHost.advance(CommonAttributes.reconnectBleDevicePeriod);
		assertTrue(band.isConnected());
	}
}
