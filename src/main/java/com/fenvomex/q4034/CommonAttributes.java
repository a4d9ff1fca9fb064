/*
 * Shared constants and a few changeable static settings for the band app. They cover the keys
 * under which profile and running values are stored, bit masks for band alerts, chart selector
 * codes, BLE state codes and timings, broadcast action strings, unit conversion factors, default
 * goals, weather codes and sleep thresholds. There are no methods: other classes read the fields
 * directly. The non-final statics, such as ble_protocol_type, ble_type, ble_connect_mode,
 * enable_rssi_alarm, app_count, ble_maxCmdLen and the conversion factors, are shared state that
 * any class can reassign while the app runs.
 */
package com.fenvomex.q4034;

public class CommonAttributes {

	public static final String VID = "000005001002"; 
	public static final String VERIFY_CODE = "abcdef";
	public static final String BUILD_NO = "150316.2";
	public final static String OS = "Android";

	/**
	 * The P_ strings are storage keys. EnterSleepingActivity, for example, passes P_SLEEPING_MODE
	 * to IBraceletplusSQLiteHelper.addRunningData and getRunningData. Renaming a key means values
	 * already saved under the old text are no longer found.
	 */
	public static final String P_USER_ID = "userid";
	public static final String P_USER_NAME = "username";
	public static final String P_NICK_NAME = "nickname"; 
	public static final String P_USER_PASSPORT = "";// 通行证
	public static final String P_USER_HEIGHT = "Height";
	public static final String P_USER_WEIGHT = "Weight";
	public static final String P_USER_BIRTHDAY = "Birthday";
	public static final String P_USER_GENDER = "Gender";
	public static final String P_USER_STEPSTRIDE = "StepStride";

	/**
	 * Flags such as P_SLEEPING_MODE, P_ENABLE_VIBRATE_MODE and P_ENABLE_RING_MODE are written as
	 * String.valueOf(boolean) and read back with Boolean.valueOf. Any stored text other than
	 * "true" (in any letter case) therefore reads as false.
	 */
	public static final String P_TEMP_BATTERY_VALUE = "temp_battery_value";
	public static final String P_TEMP_RUNNING_DATA_STEP = "temp_running_data_step";
	public static final String P_TEMP_RUNNING_DATA_DISTANCE = "temp_running_data_distance";
	public static final String P_TEMP_RUNNING_DATA_CALORIE = "temp_running_data_calorie";
	public static final String P_BLE_DISCONNECT_MODE = "ble_disconnect_mode";
	public static final String P_ENABLE_VIBRATE_MODE = "Enable_Vibrate_Mode";
	public static final String P_ENABLE_ANTI_LOST = "Enable_Anti_Lost";
	public static final String P_ENABLE_RING_MODE = "Enable_Ring_Mode";
	public static final String P_SLEEPING_MODE = "Sleeping_Mode";
	public static final String P_ENABLE_REMOTE_CONTROL_CAMERA = "Enable_Remote_Control_Camera";
	public static final String P_ENABLE_REMOTE_CONTROL_MUSIC = "Enable_Remote_Control_Music";
	public static final String P_ENABLE_SYNC_HISTORY_DATA = "Enable_Sync_History_data";
	public static final String P_ENABLE_NEW_SMS = "Enable_New_Sms";
	public static final String P_ENABLE_NEW_CALL = "Enable_New_Call";
	public static final String P_ENABLE_NEW_EMAIL = "Enable_New_Email";
	public static final String P_LAST_READ_BAND_DATA_TIME = "Last_Read_Band_Data_Time";
	public static final String P_WEATHER_FROM_IMG_ID = "WeatherFromImgId";
	public static final String P_WEATHER_TO_IMG_ID = "WeatherToImgId";
	public static final String P_WEATHER_TIMESTAMP = "WeatherTimeStamp";
	public static final String P_WEATHER_TEMP_CITY = "WeatherTempCity";
	public static final String P_WEATHER_TEMP_TODAY = "WeatherTempToday";
	public static final String P_LOCAL_CITI_NAME = "Local_City_Name";
	public final static String P_UPDATE_USERINFO_STATE = "update_userinfo_state";
	public final static String P_UPDATE_USERINFO_LONGITUDE = "longitude";
	public final static String P_UPDATE_USERINFO_LATITUDE = "latitude";
	
	public static final String P_CUR_BLE_STATE = "cur_ble_state";
	public static final String P_ENABLE_DEBUG_SEND_SIGNAL_TO_IBRACELETPLUS = "Enable_Debug_send_signal_to_ibraceletplus";
	public static final String P_FIRST_SYNC_HISTORYDATA = "first_sync_historydata";

    /**
     * One directory and two file names used for the profile picture and its working copy.
     */
    public static final String P_IMAGE_PATH = "/qilive/imgs";
    public static final String P_IMAGE_HEADIMG = "headimg.jpg";
    public static final String P_IMAGE_HEADIMG_TEMP = "headimg_temp.jpg";
	
	// alarm bit flags
	public final static byte BIT_OF_ALARM_NONE = 0x00;
	/**
	 * Each alarm type owns a different single bit of one byte, so the masks can be OR-ed together
	 * and tested with AND. Values above 0x7F need the byte cast, which makes BIT_OF_ALARM_CALL
	 * equal to -128 as a Java byte. EnterSleepingActivity also uses this mask to test the top bit
	 * of a band status byte.
	 */
	public final static byte BIT_OF_ALARM_CALL = ((byte) 0x80);
	public final static byte BIT_OF_ALARM_WEIXIN = ((byte) 0x01);
	public final static byte BIT_OF_ALARM_FACEBOOK = ((byte) 0x04);
	public final static byte BIT_OF_ALARM_TWITTER = ((byte) 0x02);
	public final static byte BIT_OF_ALARM_SCHEDULE = ((byte) 0x10);
	public final static byte BIT_OF_ALARM_LOW_BATTERY = ((byte) 0x08);
	public final static byte BIT_OF_ALARM_SMS = ((byte) 0x40);
	public final static byte BIT_OF_ALARM_EMAIL = ((byte) 0x20);
	
	// enum for activity statistics
	public final static int E_CHART_ACTIVITY_DAILY = 0; 
	/**
	 * The activity metrics take 0 to 3 and the sleep metrics take 4 to 7. Because the ranges don't
	 * overlap, a single int can name a metric from either chart. Period codes 0 to 3 form a
	 * separate value space.
	 */
	public final static int E_CHART_ACTIVITY_SLEEP = 1;
	
	public final static int E_CHART_PERIOD_DAY = 0;
	public final static int E_CHART_PERIOD_WEEK = 1;
	public final static int E_CHART_PERIOD_MONTH = 2;
	public final static int E_CHART_PERIOD_YEAR = 3;
	
	public final static int E_CHART_ACTIVIT_ACTIVITY = 0;
	public final static int E_CHART_ACTIVIT_STEPS = 1;
	public final static int E_CHART_ACTIVIT_CALORIES = 2;
	public final static int E_CHART_ACTIVIT_DISTANCE = 3;
	
	public final static int E_CHART_SLEEP_TOTAL = 4;
	public final static int E_CHART_SLEEP_DEEP = 5;
	public final static int E_CHART_SLEEP_LIGHT = 6;
	public final static int E_CHART_SLEEP_AWAKE = 7;
    
	// used for bluetooth les	
	public final static int ble_disconnected = 0;
	/**
	 * Codes 0 to 5 are the values carried in the "state" extra of ACTION_NOTIFY_BLE_STATE_CHANGED;
	 * EnterSleepingActivity reads that extra with ble_disconnected as the default. The mode, type
	 * and protocol pairs that follow start at 1 and are compared only within their own pair.
	 */
	public final static int ble_connecting = 1;
	public final static int ble_connected = 2;
	public final static int ble_connected_completed = 3;
	public final static int ble_connected_failed = 4;
	public final static int ble_send_data_failed = 5;
	public final static int ble_connect_mode_forever = 1;
	public final static int ble_connect_mode_once = 2;
	public final static int ble_connect_type_premier = 1;
	public final static int ble_connect_type_xd = 2;
	public final static int ble_protocol_type_no_response = 1;
	public final static int ble_protocol_type_has_response = 2;
	
	/**
	 * Progress codes for service discovery, together with an attempt count of 5.
	 */
	public final static int DISCOVERY_SERVICE_INIT = 0x00;
	public final static int DISCOVERY_SERVICE_PROCCESSING = 0x01;
	public final static int DISCOVERY_SERVICE_SUCCESS = 0x02;
	public final static int MAX_DISCOVERY_SERVICE_TIMES = 5;
	
	/**
	 * These are not final, so every class shares one value and sees whatever was last assigned.
	 * They start from the first constant of each pair above.
	 */
	public static int ble_protocol_type = CommonAttributes.ble_protocol_type_no_response;
	public static int ble_type = CommonAttributes.ble_connect_type_premier;
	public static int ble_connect_mode = CommonAttributes.ble_connect_mode_forever;

	
	// used for bluetooth scan	
	public final static int searchingBandAnimationPeriod = 200;
	/**
	 * Timings are written as seconds times 1000, so they are in milliseconds. For example, 10*1000
	 * is 10 000 ms, or ten seconds.
	 */
	public final static int searchingBandTimeOutPeriod = 10*1000;
	public final static int alarmSearchingPeriod = 3*1000;
	public final static int alarmSearchingPeriodInteval = 2*1000;
	public final static int alarmDelayPeriod = 5*1000;
	public final static int readRssiPeriod = 1000;	
	public final static int scaningBandAnimationPeriod = 300;		
	public final static int reScanBleDevicePeriod = 3000;
	public final static int connectBleDeviceTimeout = 10*1000;
	public final static int detectBleCmdTimeout = 5*1000;
	public final static int detectBleCmdPeriod = 100;
	public final static int detectBleSyncHistoryCmdTimeout = 15*1000;
	public final static int reconnectBleDevicePeriod = 5000;
	public final static int noNewerHistorydataWatingPeriod = 3000;
	public static String PREFERENCES_NOTIFYINFO_NAME = "notifyinfo";
	public static String ACTION_TIMEOUT_CMD = "ACTION_TIMEOUT_CMD";
	public final static int reDiscoverServicePeriod = 5*1000;
	public static boolean enable_rssi_alarm = false;
	public static int app_count = 6;
	public static int ble_maxCmdLen = 20;
	public final static int detectBleStateChangingPeriod = 2000;
	public final static boolean enable_cloud_service = false;
	public final static boolean ENABLE_ANTI_LOST_DEFAULT = false;
	
	/**
	 * outOfDistanceRssi sits 5 below intOfDistanceRssi, so the two limits are different numbers
	 * with a gap between them.
	 */
	public final static int outOfDistanceRssi = -185;
	public final static int intOfDistanceRssi = -180;
	
	public final static int readBatteryPeriod = 1000;
	public final static int syncBandCurDataPeriod = 2*1000;
	public final static int syncBandDataPeriod = 300*1000;
	public final static int checkNoticePeriod = 2*1000;
	public final static int detectEmailPeriod = 60*1000;
	public final static int readNewSmsAndMissCallPeriod = 5*1000;
	/**
	 * EnterSleepingActivity uses MAX_TRY_TIMES as a loop bound, so at 1 each band-mode command is
	 * sent once. Raising it repeats the same command that many times in a row.
	 */
	public final static int MAX_TRY_TIMES = 1;
	public final static int MAX_ALARM_TRY_TIMES = 1;
	public final static int MAX_PLAY_ALARM_TIMES = 3;
	
	/**
	 * Multiply a metric value by the matching factor to get the imperial one. For example, 70 kg ×
	 * 2.2046225 ≈ 154.3 lb, and 5 km × 0.6213712 ≈ 3.11 miles. These are mutable statics, not
	 * constants.
	 */
	public static float CALORIEQUOTE = 0.78f;
    public static float KG2LB = 2.2046225f;// 1kg to xxxLB
    public static float M2FEET = 3.2808f;// 1 meter to xxx ft
    public static float M2INCH = 39.37008f;// 1 meter to xxx inch
    public static float KM2MILE = 0.6213712f;// 1 km to xxx mile
    public static float CM2INCH = 0.3937008f;// 1 cm to xxx inch

	public final static int goal_calorie_default = 300;
	public final static int goal_sleep_default = 8;
	public final static int goal_step_default = 4000;
	public final static int goal_distance_default = 2000;
	
	// notice type
	public final static int notice_type_none = 1024;
	/**
	 * notice_type_none is 1024, well apart from 0 and 1, so it can't be mistaken for either
	 * disconnect type.
	 */
	public final static int notice_type_disconnected_system = 0;
	public final static int notice_type_disconnected_user = 1;
	
	/**
	 * The codes 1 through 7 are all distinct, so a handler that compares against them can tell
	 * which one came back.
	 */
	public final static int RESULT_SELECT_CITY = 1;
	public final static int RESULT_SETTING_USERINFO = 2;
	public final static int RESULT_SETTING_GOALINFO = 3;
	public final static int RESULT_SETTING_DEVICEINFO = 4;
	public final static int RESULT_SETTING_NORIFYINFO = 5;
	public final static int RESULT_SYNC_BAND_DATA = 6;
	public final static int RESULT_LEAVE_SLEEPING_MODE = 7;

	/**
	 * A broadcast reaches a receiver only when its action string matches the registered filter
	 * exactly. EnterSleepingActivity, for example, filters on
	 * ACTION_NOTIFY_BLE_SLEEPING_MODE_CHANGE and ACTION_NOTIFY_BLE_STATE_CHANGED. Senders and
	 * receivers must therefore use these same constants, and changing one value cuts off delivery.
	 */
	public final static String ACTION_APP_LOGOUT = "com.jaga.smartband.ACTION_APP_LOGOUT";
	public final static String ACTION_NOTIFY_BLE_SET_PERSONAL_INFO_SUCCESS = "com.fenvomex.q4034.ACTION_NOTIFY_BLE_SET_PERSONAL_INFO_SUCCESS";
	public final static String ACTION_NOTIFY_BLE_SET_PERSONAL_INFO_ERROR = "com.fenvomex.q4034.ACTION_NOTIFY_BLE_SET_PERSONAL_INFO_ERROR";
	public final static String ACTION_NOTIFY_BLE_SLEEPING_MODE_CHANGE = "com.jaga.ibraceletplus.premier.ACTION_NOTIFY_BLE_SLEEPING_MODE_CHANGE";
	public final static String ACTION_NOTIFY_BLE_SYNC_DATETIME= "com.fenvomex.q4034.ACTION_NOTIFY_BLE_SYNC_DATETIME";
	public final static String ACTION_NOTIFY_BLE_CONNECT_FALSE_ERROR = "com.fenvomex.q4034.ACTION_NOTIFY_BLE_CONNECT_FALSE_ERROR";
	public final static String ACTION_NOTIFY_BLE_SYNC_DATA_FINISH = "com.fenvomex.q4034.ACTION_NOTIFY_BLE_SYNC_DATA_FINISH";
	public final static String ACTION_NOTIFY_BLE_SYNC_DATA_FINISH_CANCELING = "com.fenvomex.q4034.ACTION_NOTIFY_BLE_SYNC_DATA_FINISH_CANCELING";
	public final static String ACTION_NOTIFY_BLE_SYNC_DATA_FINISH_BY_CANCEL = "com.fenvomex.q4034.ACTION_NOTIFY_BLE_SYNC_DATA_FINISH_BY_CANCEL";
	public final static String ACTION_NOTIFY_BLE_SYNC_DATA_UPDATE_PERSONAL_ERROR = "com.fenvomex.q4034.ACTION_NOTIFY_BLE_SYNC_DATA_UPDATE_PERSONAL_ERROR";
	public final static String ACTION_NOTIFY_BLE_SYNC_DATA_ERROR = "com.fenvomex.q4034.ACTION_NOTIFY_BLE_SYNC_DATA_ERROR";
	public final static String ACTION_NOTIFY_BLE_SEND_CMD_TIMEOUT= "com.fenvomex.q4034.ACTION_NOTIFY_BLE_SEND_CMD_TIMEOUT";
	
	public final static String ACTION_NOTIFY_REFRESH_WEATHER= "com.jaga.ibraceletplus.elisung.ACTION_NOTIFY_REFRESH_WEATHER";
	public final static String ACTION_HISTORY_GOAL_BACK = "com.jaga.ibraceletplus.dup.HISTORY_GOAL_BACK";
	public final static String ACTION_NEW_SMS = "com.jaga.ibraceletplus.metro.metro.NEWSMS_BROADCAST";
	public final static String ACTION_NEW_CALL = "com.jaga.ibraceletplus.metro.metro.NEWCALL_BROADCAST";
	public final static String ACTION_TAKE_PICTURE = "com.jaga.ibraceletplus.metro.metro.TAKE_PICTURE";
	public final static String ACTION_RESTART_SERVICE = "com.jaga.ibraceletplus.metro.metro.RESTART_SERVICE";
	public final static String ACTION_NOTIFY_SCAN_DEVICE_DATA = "com.fenvomex.q4034.SCANDEVICEDATA_BROADCAST";
	/**
	 * These two are the Android platform's own actions: the A2DP profile connection-state change
	 * and the Bluetooth adapter state change. They must stay identical to the system strings to
	 * receive those broadcasts.
	 */
	public final static String ACTION_BLE_CONNECTION_STATE_CHANGE = "android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED";
	public final static String ACTION_BLE_STATE_CHANGE = "android.bluetooth.adapter.action.STATE_CHANGED";
	public final static String ACTION_NOTIFY_RUNNING_DATA = "com.jaga.ibraceletplus.metro.metro.RUNNINGDATA_BROADCAST";	
	public final static String ACTION_NOTIFY_AUTH_DEVICE = "com.jaga.smartband.ACTION_NOTIFY_AUTH_DEVICE";
	public final static String ACTION_NOTIFY_UPDATED_BINDED_DEVICE = "com.jaga.smartband.ACTION_NOTIFY_UPDATED_BINDED_DEVICE";
	public final static String ACTION_NOTIFY_BATTERY_DATA = "com.jaga.ibraceletplus.metro.metro.BATTERYDATA_BROADCAST";
	public final static String ACTION_NOTIFY_BLE_STATE_CHANGED = "com.jaga.ibraceletplus.metro.metro.BLESTATECHANGED_BROADCAST";
	public final static String ACTION_NOTIFY_SETTING_UPDATED = "com.jaga.ibraceletplus.dup.SETTINGUPDATE_BROADCAST"; 
	public final static String ACTION_NOTIFY_RSSI_DATA = "com.jaga.ibraceletplus.metro.metro.RSSIDATA_BROADCAST";	
	public final static String ACTION_NOTIFY_WEATHER_DATA_3 = "com.fenvomex.q4034.WEATHER_DATA_3";
	
	public final static String IPSVR_URL = "ronaldo-ipsvr";
	public final static String IPSVR_URL_GPS = "ronaldo-dc";
	public final static String IPSVR_URL_GEAR = "ronaldo-gearcenter";
	public final static String IPSVR_URL_MEMBER = "ronaldo-member";
	public final static String IPSVR_VERSION = "1.0";
	/**
	 * EnterSleepingActivity passes these as the database name and version to the
	 * IBraceletplusSQLiteHelper constructor.
	 */
	public final static String APP_DBNAME = "ibraceletplus.db";
	public final static int APP_DBVER = 3;
	public final static String SERVER_URL="https://api.example:8081/"; 
	public final static int MAX_SYNC_HISTORY_DATA_HOUR = 3; 
	
	public final static int history_date_daily = 1;
	public final static int history_date_running = 2;
	public final static int history_date_sleep = 1024;

	/**
	 * Weather codes run from 1 through 22, and no constant here takes the value 2.
	 */
	public final static byte WEATHER_TYPE_CLEAR = 1;
	public final static byte WEATHER_TYPE_CLOUDY = 3;
	public final static byte WEATHER_TYPE_DRIZZLE = 4;
	public final static byte WEATHER_TYPE_RAIN = 5;
	public final static byte WEATHER_TYPE_HEAVYRAIN = 6;
	public final static byte WEATHER_TYPE_THUNDERRAIN = 7;
	public final static byte WEATHER_TYPE_LIGHTSNOW = 8;
	public final static byte WEATHER_TYPE_SNOW = 9;
	public final static byte WEATHER_TYPE_HEAVYSNOW = 10;
	public final static byte WEATHER_TYPE_SNOWRAIN = 11;
	public final static byte WEATHER_TYPE_FLOG = 12;
	public final static byte WEATHER_TYPE_HAIL = 13;
	public final static byte WEATHER_TYPE_HAILRAIN = 14;
	public final static byte WEATHER_TYPE_SAND = 15;
	public final static byte WEATHER_TYPE_STORM = 16;
	public final static byte WEATHER_TYPE_WIND = 17;
	public final static byte WEATHER_TYPE_GALE = 18;
	public final static byte WEATHER_TYPE_HEAVYGALE = 19;
	public final static byte WEATHER_TYPE_TORNADO = 20;
	public final static byte WEATHER_TYPE_THONDERSTORM = 21;
	public final static byte WEATHER_TYPE_HEAVYTHONDERSTORM = 22;
	public static final int PWD_LEN_MIN = 6;
	public static final int PWD_LEN_MAX = 16;

	public final static int REFRESH_WEATHER_BEGIN_HOUR = 6;
	public final static int REFRESH_WEATHER_END_HOUR = 22;
	
	/**
	 * 1000*60 is 60 000 ms, or one minute. uodateTempPeriod is 1000*60*60 = 3 600 000 ms, or one
	 * hour, which still fits in an int.
	 */
	public final static int refreshWeatherPeriod = 1000*60;
	public final static int readWeatherFromPreferencePeriod = 1000*10;
	public final static int getDeviceTimePeriod = 5000;
	public final static int writeNoRespBleCmdPeriod = 2000;
	public final static int uodateTempPeriod = 1000*60*60;
	

	//for sleep stats
	public final static int sleep_extremely_light = 30;
	/**
	 * The thresholds ascend: deep 0, light 15, extremely light 30, awake 40.
	 */
	public final static int sleep_light = 15;
	public final static int sleep_deep = 0;
	public final static int sleep_awake = 40;
	public final static float sleep_item_angle = 5f;
	
	/**
	 * A positional format that joins two arguments with one space. For example,
	 * String.format(PHONENAME_FMT, "A", "B") yields "A B".
	 */
	public static final String PHONENAME_FMT = "%1$s %2$s";
}
