package com.fenvomex.q4034;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvomex.q4034.theme.premier.PremierMainActivity;
import com.fenvomex.q4034.theme.premier.PremierRecordFragment;
import com.fenvomex.q4034.theme.premier.PremierSmallSportTasksView;
import com.fenvomex.q4034.utils.NoticeItem;
import com.fenvomex.q4034.utils.SleepHistoryItem;
import com.fenvomex.q4034.utils.SportHistoryItem;
import com.fenvomex.q4034.utils.StringToAscii;
import com.fenvomex.q4034.widget.ChartEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
	private IBraceletplusSQLiteHelper helper;

	@Before
	public void open() {
		AppHost.reset();
		helper = new IBraceletplusSQLiteHelper(RuntimeEnvironment.getApplication(), CommonAttributes.APP_DBNAME, null, CommonAttributes.APP_DBVER);
	}

	/** Stores a day's records: 08:00-08:50 activity of 200 steps each, a night of sleep slots. */
	static void storeDay(IBraceletplusSQLiteHelper helper, String day) {
		// m/10 turns 0, 10, … 50 into the digits 0 to 5, so the six records fall at 08:00 to 08:50
		// and add up to 1200 steps, 840 distance and 60 calories.
		for (int m = 0; m < 60; m += 10) {
			IBraceletplusSQLiteHelper.insertSportHistory(helper, day + " 08:" + m / 10 + "0:00", 1, 200, 140, 10);
		}
		// Type 2 at 09:10 keeps these 500 steps out of every type 1 sum below.
		IBraceletplusSQLiteHelper.insertSportHistory(helper, day + " 09:10:00", 2, 500, 400, 30);
		// 02:00 awake (50), 02:10 light (20), 02:20 and 02:30 deep (5)
		int[] sleep = { 50, 20, 5, 5 };
		for (int i = 0; i < sleep.length; i++) {
			// The sleep value goes in the step column, with distance and calories zero.
			IBraceletplusSQLiteHelper.insertSportHistory(helper, day + " 02:" + i + "0:00", CommonAttributes.history_date_sleep, sleep[i], 0, 0);
		}
	}

	@Test
	public void asciiHexTakesEachByteUnsigned() {
		// é is two UTF-8 bytes, C3 and A9, and each must come out as two hex digits, not as a
		// negative number's digits.
		assertEquals("41C3A9", StringToAscii.parseAscii("A\u00e9"));
	}

	@Test
	public void runningDataRoundTripAndDefault() {
		assertEquals("none", IBraceletplusSQLiteHelper.getRunningData(helper, "goal_step", "none"));
		IBraceletplusSQLiteHelper.addRunningData(helper, "goal_step", "6000");
		// A second add under the same key replaces the value, so only 7000 reads back.
		IBraceletplusSQLiteHelper.addRunningData(helper, "goal_step", "7000");
		IBraceletplusSQLiteHelper.addRunningData(helper, CommonAttributes.P_USER_PASSPORT, "token");
		assertEquals("7000", IBraceletplusSQLiteHelper.getRunningData(helper, "goal_step", "none"));
		assertEquals("token", IBraceletplusSQLiteHelper.getRunningData(helper, "", ""));
		// Deleting one key leaves the others, so the passport entry still reads back.
		IBraceletplusSQLiteHelper.delRunningData(helper, "goal_step");
		assertEquals("none", IBraceletplusSQLiteHelper.getRunningData(helper, "goal_step", "none"));
		assertEquals("token", IBraceletplusSQLiteHelper.getRunningData(helper, "", ""));
	}

	@Test
	public void historySumsAndSleepSecondsPerHourDayAndMonth() {
		storeDay(helper, "2026-12-11");
		storeDay(helper, "2026-11-30");
		// Same time and type as storeDay's first record, so it replaces that record: hour 08 holds
		// 5 × 200 + 300 = 1300 steps, 5 × 140 + 210 = 910 distance and 5 × 10 + 12 = 62 calories.
		IBraceletplusSQLiteHelper.insertSportHistory(helper, "2026-12-11 08:00:00", 1, 300, 210, 12);

		Map<String, SportHistoryItem> hours = IBraceletplusSQLiteHelper.getSportHistory(helper, "sport_history_statistic_hour", 1,
				"2026-12-11", "2026-12-12").getAlHistoryItem();
		// Only type 1 counts here, so the 09:10 type 2 record and the sleep slots add no hour.
		assertEquals(1, hours.size());
		assertEquals(1300, hours.get("2026-12-11 08").getStep());
		assertEquals(910, hours.get("2026-12-11 08").getDistance());
		assertEquals(62, hours.get("2026-12-11 08").getCalorie());

		assertEquals(1300, IBraceletplusSQLiteHelper.getSportHistory(helper, "sport_history_statistic_day", 1, "2026-12", "2027-01")
				.getAlHistoryItem().get("2026-12-11").getStep());
		Map<String, SportHistoryItem> months = IBraceletplusSQLiteHelper.getSportHistory(helper, "sport_history_statistic_month", 1,
				"2026-01", "2026-12").getAlHistoryItem();
		// Only November and December hold records, and November keeps storeDay's plain 1200.
		assertEquals(2, months.size());
		assertEquals(1200, months.get("2026-11").getStep());
		assertEquals(500, IBraceletplusSQLiteHelper.getSportHistoryByDate(helper, "2026-12-11", 2).getStep());
		// A day with no records gives an item with zero steps, not null.
		assertEquals(0, IBraceletplusSQLiteHelper.getSportHistoryByDate(helper, "2026-12-10", 1).getStep());

		SleepHistoryItem night = IBraceletplusSQLiteHelper.getSleepHistory(helper, "sleep_history_statistic_day", 1,
				"2026-12", "2027-01").getAlHistoryItem().get("2026-12-11");
		// Each 10-minute slot counts as 600 seconds: one awake, one light and two deep slots.
		assertEquals(600, night.getmAwake());
		assertEquals(600, night.getmLight());
		assertEquals(1200, night.getmDeep());
		assertEquals(1200, IBraceletplusSQLiteHelper.getSleepHistory(helper, "sleep_history_statistic_month", 1, "2026-01", "2026-12")
				.getAlHistoryItem().get("2026-11").getmDeep());

		Map<String, SportHistoryItem> slots = IBraceletplusSQLiteHelper.getSportHistory(helper, "sport_history", 1024,
				"2026-12-10 21:00:00", "2026-12-11 09:00:00").getAlHistoryItem();
		// Type 1024 returns only the four 02:xx sleep slots, and the 08:xx activity in the same
		// window is left out. Each slot's value reads back as its step.
		assertEquals(4, slots.size());
		assertEquals(20, slots.get("2026-12-11 02:10:00").getStep());
	}

	@Test
	public void noticesListedThenDeleted() {
		IBraceletplusSQLiteHelper.insertNotice(helper, CommonAttributes.notice_type_disconnected_system, "Lost Band A", "2026-12-11 10:00");
		IBraceletplusSQLiteHelper.insertNotice(helper, CommonAttributes.notice_type_disconnected_system, "Lost Band B", "2026-12-11 11:00");
		HashMap<Integer, NoticeItem> notices = IBraceletplusSQLiteHelper.getNotices(helper, 1).getAllNoticeItems();
		assertEquals(2, notices.size());
		// Notice ids are the map keys, so the one to delete is found by its content.
		int first = -1;
		for (Map.Entry<Integer, NoticeItem> e : notices.entrySet()) {
			if (e.getValue().getmContent().equals("Lost Band A")) {
				first = e.getKey();
				assertEquals("2026-12-11 10:00", e.getValue().getmDate());
			}
		}
		IBraceletplusSQLiteHelper.deleteNoticeContent(helper, first);
		notices = IBraceletplusSQLiteHelper.getNotices(helper, 1).getAllNoticeItems();
		assertEquals(1, notices.size());
		assertEquals("Lost Band B", notices.values().iterator().next().getmContent());
	}

	@Test
	public void boundDevicesAndCurrentDevice() {
		// With no current device an item is still returned, but its address is null.
		assertNull(IBraceletplusSQLiteHelper.getBleDeviceInfo(helper).getBleDeviceAddress());
		IBraceletplusSQLiteHelper.insertDeviceInfoData(helper, "Band A", "AA:00");
		IBraceletplusSQLiteHelper.insertDeviceInfoData(helper, "Band B", "BB:00");
		// The latest insert becomes the current device.
		assertEquals("BB:00", IBraceletplusSQLiteHelper.getBleDeviceInfo(helper).getBleDeviceAddress());
		assertEquals("Band B", IBraceletplusSQLiteHelper.getBleDeviceInfo(helper).getBleDeviceName());
		IBraceletplusSQLiteHelper.deleteDeviceInfoData(helper, "AA:00");
		// Deleting an address that is not current leaves the current device in place.
		assertEquals("BB:00", IBraceletplusSQLiteHelper.getBleDeviceInfo(helper).getBleDeviceAddress());
		IBraceletplusSQLiteHelper.deleteDeviceInfoData(helper, "");
		assertNull(IBraceletplusSQLiteHelper.getBleDeviceInfo(helper).getBleDeviceAddress());

		IBraceletplusSQLiteHelper.insertBindedDeviceInfoData(helper, "Band A", "AA:00", "Mine", "1");
		IBraceletplusSQLiteHelper.insertBindedDeviceInfoData(helper, "Band C", "CC:00", "", "2");
		Map<Integer, BleDeviceItem> bound = IBraceletplusSQLiteHelper.getBindedDevices(helper).getAllItems();
		assertEquals(2, bound.size());
		boolean found = false;
		for (BleDeviceItem item : bound.values()) {
			found |= item.getBleDeviceAddress().equals("AA:00") && item.getNickname().equals("Mine");
		}
		assertTrue(found);
		IBraceletplusSQLiteHelper.deleteBindedDeviceInfoData(helper);
		assertEquals(0, IBraceletplusSQLiteHelper.getBindedDevices(helper).getAllItems().size());
	}

	static String countOf(View root, int id) throws Exception {
		// This reads the private field mCount, so renaming it in PremierSmallSportTasksView breaks
		// these tests.
		java.lang.reflect.Field field = PremierSmallSportTasksView.class.getDeclaredField("mCount");
		field.setAccessible(true);
		return (String) field.get(root.findViewById(id));
	}

	@Test
	public void mainScreenPreviousDayShowsThatDaysTotals() throws Exception {
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DATE, -1);
		storeDay(helper, new SimpleDateFormat("yyyy-MM-dd").format(yesterday.getTime()));
		PremierMainActivity activity = Robolectric.buildActivity(PremierMainActivity.class).setup().get();
		View root = activity.getFragmentManager().findFragmentById(R.id.content_pane).getView();
		// Today has no records, so the step ring starts at 0.
		assertEquals("0", countOf(root, R.id.step_sport_tasks_view));

		root.findViewById(R.id.ivPrePage).performClick();
		// These are yesterday's six 08:xx records: 6 × 200 steps and 6 × 140 = 840 m.
		assertEquals("1200", countOf(root, R.id.step_sport_tasks_view));
		assertEquals("840m", countOf(root, R.id.distance_sport_tasks_view));
		// Away from today, the today button is shown.
		assertEquals(View.VISIBLE, root.findViewById(R.id.llActionToday).getVisibility());
	}

	@Test
	public void mainScreenSleepViewShowsTheNightsDeepAndLightSleep() throws Exception {
		storeDay(helper, new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime()));
		PremierMainActivity activity = Robolectric.buildActivity(PremierMainActivity.class).setup().get();
		View root = activity.getFragmentManager().findFragmentById(R.id.content_pane).getView();
		View rings = root.findViewById(R.id.sport_tasks_view);
		long now = android.os.SystemClock.uptimeMillis();
		// the sleep item sits at the bottom middle of the rings
		rings.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN,
				rings.getWidth() / 2, rings.getHeight() - 5, 0));
		// Deep sleep is two slots, 1200 s = 0 h 20 min, and shows on the distance view. Light
		// sleep is one slot, 0 h 10 min, and shows on the step view.
		assertEquals(activity.getString(R.string.premier_sport_message, 0, 20), countOf(root, R.id.distance_sport_tasks_view));
		assertEquals(activity.getString(R.string.premier_sport_message, 0, 10), countOf(root, R.id.step_sport_tasks_view));
	}

	private static ChartEntity chartOf(View root) throws Exception {
		View chart = ((LinearLayout) root.findViewById(R.id.lay_chart)).getChildAt(0);
		// The chart is the first child of lay_chart, and its data sits in the private field
		// entity.
		java.lang.reflect.Field field = chart.getClass().getDeclaredField("entity");
		field.setAccessible(true);
		return (ChartEntity) field.get(chart);
	}

	@Test
	public void recordScreenChartsDayMonthAndYear() throws Exception {
		String today = new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime());
		storeDay(helper, today);
		PremierMainActivity activity = Robolectric.buildActivity(PremierMainActivity.class).setup().get();
		PremierRecordFragment fragment = new PremierRecordFragment();
		View root = AppHost.show(activity, fragment);

		// hour 08 holds 1200 steps, 50% of the day view's 60% of the 4000 goal, in column "9,false"
		assertEquals(50, chartOf(root).map.get("9,false").getStep());
		// Sleep column 3 holds the two deep slots, 2 × 600 s.
		assertEquals(1200, chartOf(root).mapSleep.get("3,false").getmDeep());

		root.findViewById(R.id.tv_record_by_month).performClick();
		int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		// A column key is the day plus whether that day is a multiple of 5.
		String column = day + ((day % 5 == 0) ? ",true" : ",false");
		// the day's 1200 steps of the 4000 goal
		assertEquals(30, chartOf(root).map.get(column).getStep());
		assertEquals(today.substring(0, 7), ((TextView) root.findViewById(R.id.tv_date)).getText().toString());

		root.findViewById(R.id.tv_record_by_year).performClick();
		int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
		// 1200 of 30 days of the goal
		assertEquals(1, chartOf(root).map.get(month + ((month % 5 == 0) ? ",true" : ",false")).getStep());
	}
}
