package com.fenvomex.q4034;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import com.fenvomex.q4034.utils.NoticeItem;
import com.fenvomex.q4034.utils.NoticeItems;
import com.fenvomex.q4034.utils.SleepHistory;
import com.fenvomex.q4034.utils.SleepHistoryItem;
import com.fenvomex.q4034.utils.SportHistory;
import com.fenvomex.q4034.utils.SportHistoryItem;

/**
 * The app's one store: running data (settings and state as strings), the current band, the bands
 * bound on the server, notices and the band's 10-minute history records. The statistic tables the
 * charts read are views over sport_history.
 */
public class IBraceletplusSQLiteHelper extends SQLiteOpenHelper {

	private static final String[] PERIODS = { "hour", "day", "month" };
	/**
	 * Prefix lengths of "yyyy-MM-dd HH:mm:ss": 13 keeps "yyyy-MM-dd HH" for hours, 10 "yyyy-MM-dd"
	 * for days, 7 "yyyy-MM" for months.
	 */
	private static final int[] PERIOD_KEY_LEN = { 13, 10, 7 };

	public IBraceletplusSQLiteHelper(Context context, String name, CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE running_data (key TEXT PRIMARY KEY, value TEXT)");
		db.execSQL("CREATE TABLE device_info (name TEXT, address TEXT)");
		db.execSQL("CREATE TABLE binded_device (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, mac TEXT, alias TEXT, timestamp TEXT)");
		db.execSQL("CREATE TABLE notice (id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER, content TEXT, date TEXT, unread INTEGER)");
		// The (date, type) key lets a record read again replace the first.
		db.execSQL("CREATE TABLE sport_history (date TEXT, type INTEGER, step INTEGER, distance INTEGER, calorie INTEGER, PRIMARY KEY (date, type))");
		for (int i = 0; i < PERIODS.length; i++) {
			String key = "substr(date, 1, " + PERIOD_KEY_LEN[i] + ")";
			// Views need no refresh: they sum sport_history whenever they are read.
			db.execSQL("CREATE VIEW sport_history_statistic_" + PERIODS[i] + " AS SELECT " + key
					+ " AS date, type, sum(step) AS step, sum(distance) AS distance, sum(calorie) AS calorie"
					+ " FROM sport_history GROUP BY " + key + ", type");
			// each sleep slot is 600 s, split by the slot's activity count as PremierMainFragment does
			db.execSQL("CREATE VIEW sleep_history_statistic_" + PERIODS[i] + " AS SELECT " + key + " AS date,"
					+ " sum(CASE WHEN step > " + CommonAttributes.sleep_awake + " THEN 600 ELSE 0 END) AS awake,"
					+ " sum(CASE WHEN step > " + CommonAttributes.sleep_light + " AND step <= " + CommonAttributes.sleep_awake + " THEN 600 ELSE 0 END) AS light,"
					+ " sum(CASE WHEN step <= " + CommonAttributes.sleep_light + " THEN 600 ELSE 0 END) AS deep"
					+ " FROM sport_history WHERE type = " + CommonAttributes.history_date_sleep + " GROUP BY " + key);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops every table, losing settings, bands, notices and history. Views
		// go first as they depend on sport_history.
		for (String period : PERIODS) {
			db.execSQL("DROP VIEW IF EXISTS sport_history_statistic_" + period);
			db.execSQL("DROP VIEW IF EXISTS sleep_history_statistic_" + period);
		}
		for (String table : new String[] { "running_data", "device_info", "binded_device", "notice", "sport_history" }) {
			db.execSQL("DROP TABLE IF EXISTS " + table);
		}
		onCreate(db);
	}

	// running data

	public static void addRunningData(IBraceletplusSQLiteHelper helper, String key, String value) {
		ContentValues values = new ContentValues();
		values.put("key", key);
		values.put("value", value);
		// key is the primary key, so this inserts or replaces in one step.
		helper.getWritableDatabase().insertWithOnConflict("running_data", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public static String getRunningData(IBraceletplusSQLiteHelper helper, String key, String defaultValue) {
		Cursor cursor = helper.getReadableDatabase().rawQuery("SELECT value FROM running_data WHERE key = ?", new String[] { key });
		try {
			// A row whose value is NULL returns null, not the default.
			return cursor.moveToFirst() ? cursor.getString(0) : defaultValue;
		} finally {
			cursor.close();
		}
	}

	public static void delRunningData(IBraceletplusSQLiteHelper helper, String key) {
		helper.getWritableDatabase().delete("running_data", "key = ?", new String[] { key });
	}

	// the current band

	public static void insertDeviceInfoData(IBraceletplusSQLiteHelper helper, String name, String address) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// Delete then insert keeps at most one current band.
		db.delete("device_info", null, null);
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("address", address);
		db.insert("device_info", null, values);
	}

	/**
	 * The address of the item is null when no band is stored.
	 */
	public static BleDeviceItem getBleDeviceInfo(IBraceletplusSQLiteHelper helper) {
		Cursor cursor = helper.getReadableDatabase().rawQuery("SELECT name, address FROM device_info", null);
		try {
			if (cursor.moveToFirst()) {
				return new BleDeviceItem(cursor.getString(0), cursor.getString(1), "", "", 0);
			}
			return new BleDeviceItem(null, null, "", "", 0);
		} finally {
			cursor.close();
		}
	}

	/**
	 * An empty address clears the stored band whatever it is.
	 */
	public static void deleteDeviceInfoData(IBraceletplusSQLiteHelper helper, String address) {
		if (address.length() == 0) {
			helper.getWritableDatabase().delete("device_info", null, null);
		} else {
			helper.getWritableDatabase().delete("device_info", "address = ?", new String[] { address });
		}
	}

	// bands bound to the user on the server

	public static void insertBindedDeviceInfoData(IBraceletplusSQLiteHelper helper, String name, String mac, String alias, String timestamp) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("mac", mac);
		values.put("alias", alias);
		values.put("timestamp", timestamp);
		// Plain insert: the same mac added twice gets two rows with different ids.
		helper.getWritableDatabase().insert("binded_device", null, values);
	}

	public static void deleteBindedDeviceInfoData(IBraceletplusSQLiteHelper helper) {
		helper.getWritableDatabase().delete("binded_device", null, null);
	}

	public static BleDeviceItems getBindedDevices(IBraceletplusSQLiteHelper helper) {
		BleDeviceItems items = new BleDeviceItems();
		Cursor cursor = helper.getReadableDatabase().rawQuery("SELECT id, name, mac, alias, timestamp FROM binded_device", null);
		try {
			while (cursor.moveToNext()) {
				items.addItem(cursor.getInt(0), new BleDeviceItem(cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), 0));
			}
		} finally {
			cursor.close();
		}
		return items;
	}

	// notices

	public static void insertNotice(IBraceletplusSQLiteHelper helper, int type, String content, String date) {
		ContentValues values = new ContentValues();
		values.put("type", type);
		values.put("content", content);
		values.put("date", date);
		// New notices start unread.
		values.put("unread", 1);
		helper.getWritableDatabase().insert("notice", null, values);
	}

	/**
	 * unread 1 lists the notices not yet confirmed.
	 */
	public static NoticeItems getNotices(IBraceletplusSQLiteHelper helper, int unread) {
		NoticeItems items = new NoticeItems();
		Cursor cursor = helper.getReadableDatabase().rawQuery("SELECT id, content, date FROM notice WHERE unread = ?",
				new String[] { String.valueOf(unread) });
		try {
			while (cursor.moveToNext()) {
				items.addHistoryItem(cursor.getInt(0), new NoticeItem(cursor.getString(1), cursor.getString(2)));
			}
		} finally {
			cursor.close();
		}
		return items;
	}

	public static void deleteNoticeContent(IBraceletplusSQLiteHelper helper, int id) {
		helper.getWritableDatabase().delete("notice", "id = ?", new String[] { String.valueOf(id) });
	}

	// history

	/**
	 * One 10-minute record of the band, date as "yyyy-MM-dd HH:mm:ss"; a record read again
	 * replaces the first.
	 */
	public static void insertSportHistory(IBraceletplusSQLiteHelper helper, String date, int type, int step, int distance, int calorie) {
		ContentValues values = new ContentValues();
		values.put("date", date);
		values.put("type", type);
		values.put("step", step);
		values.put("distance", distance);
		values.put("calorie", calorie);
		helper.getWritableDatabase().insertWithOnConflict("sport_history", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * Rows of sport_history or one of its statistic views, keyed by their date, from and to
	 * included.
	 */
	public static SportHistory getSportHistory(IBraceletplusSQLiteHelper helper, String table, int type, String from, String to) {
		SportHistory history = new SportHistory();
		// table goes into the SQL as text, so it must be one of the names created in onCreate;
		// type, from and to are bound.
		Cursor cursor = helper.getReadableDatabase().rawQuery("SELECT date, step, distance, calorie FROM " + table
				+ " WHERE type = ? AND date >= ? AND date <= ?", new String[] { String.valueOf(type), from, to });
		try {
			while (cursor.moveToNext()) {
				history.addHistoryItem(cursor.getString(0), new SportHistoryItem(cursor.getInt(1), cursor.getInt(2), cursor.getInt(3)));
			}
		} finally {
			cursor.close();
		}
		return history;
	}

	/**
	 * Seconds awake, in light and in deep sleep per period of a sleep statistic view. The sleep
	 * views hold the sleep records only, so type names no further filter.
	 */
	public static SleepHistory getSleepHistory(IBraceletplusSQLiteHelper helper, String table, int type, String from, String to) {
		SleepHistory history = new SleepHistory();
		Cursor cursor = helper.getReadableDatabase().rawQuery("SELECT date, awake, light, deep FROM " + table
				+ " WHERE date >= ? AND date <= ?", new String[] { from, to });
		try {
			while (cursor.moveToNext()) {
				history.addHistoryItem(cursor.getString(0), new SleepHistoryItem(cursor.getInt(1), cursor.getInt(2), cursor.getInt(3)));
			}
		} finally {
			cursor.close();
		}
		return history;
	}

	/**
	 * The day's totals of one type, zeros when the day has none.
	 */
	public static SportHistoryItem getSportHistoryByDate(IBraceletplusSQLiteHelper helper, String date, int type) {
		// The day view's dates are "yyyy-MM-dd", so date must have that form to match.
		SportHistoryItem item = getSportHistory(helper, "sport_history_statistic_day", type, date, date).getAlHistoryItem().get(date);
		return item != null ? item : new SportHistoryItem(0, 0, 0);
	}
}
