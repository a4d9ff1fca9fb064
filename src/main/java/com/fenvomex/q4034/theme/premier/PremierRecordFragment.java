/*
 * Shows recorded activity and sleep as a chart for one day, month or year, lets the user page
 * between periods, and starts a manual band sync. onCreateView wires the controls, then init reads
 * the stored connection state and listens for state broadcasts, and a refreshData plus
 * updateMainActionUI pair draws the first view. Every later control changes periodType or curDate
 * and repeats that same pair. refreshData queries hourly, daily or monthly statistics, turns them
 * into percent-of-goal values keyed by slot labels, and swaps in a new chart view. The receiver
 * registered in init is unregistered in onDetach, and a returning sync activity triggers a redraw
 * through onActivityResult.
 */
package com.fenvomex.q4034.theme.premier;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvomex.q4034.BleFragmentActivity;
import com.fenvomex.q4034.CommonAttributes;
import com.fenvomex.q4034.IBraceletplusSQLiteHelper;
import com.fenvomex.q4034.R;
import com.fenvomex.q4034.SyncDataActivity;
import com.fenvomex.q4034.utils.SleepHistoryItem;
import com.fenvomex.q4034.utils.SportHistoryItem;
import com.fenvomex.q4034.widget.ChartEntity;
import com.fenvomex.q4034.widget.DeviceInfo;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Must be hosted by PremierMainActivity: onCreateView, init, onActivityResult and onNotifyBleState
 * all cast getActivity() to it, and init and refreshData read the helper it holds in a static
 * field.
 */
public class PremierRecordFragment extends Fragment {
	/**
	 * The fragment argument representing the item ID that this fragment
	 * represents.
	 */
	public static final String ARG_ITEM_ID = "item_id";
	protected static final String TAG = "PremierRecordFragment";
	private View mRootView;
	LayoutInflater mInflater;
	private LinearLayout layout_chart;
	private ImageView ivPrePage;
	private ImageView ivNextPage;
	private TextView tvDate;
	/**
	 * Selects the view mode: 1 is day, 2 is month, 3 is year. refreshData uses it to choose the
	 * query and slot count, and updateMainActionUI uses it to choose the label and the highlighted
	 * tab.
	 */
	private int periodType = 1;
	/**
	 * Every assignment formats a full yyyy-MM-dd string, even in month or year mode, so switching
	 * back to day view keeps the day. updateMainActionUI trims 3 or 6 characters for the label.
	 */
	private String curDate;
	private TextView tv_record_by_day;
	private TextView tv_record_by_month;
	private TextView tv_record_by_year;
	private TextView tvConnectState;
	private LinearLayout layoutTitleBar;

	private LinearLayout llSyncBandData;
	private ImageView ivSyncBandData;

	/**
	 * Filled by initDb from the host's static helper. It backs the history queries in refreshData
	 * and the sync-enable flag read by the sync button.
	 */
	private IBraceletplusSQLiteHelper iBraceletplusHelper;

    private PremierMainActivity mainActivity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// set true to get info of creating option menu
		setHasOptionsMenu(true);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	    inflater.inflate(R.menu.detail, menu);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
			Bundle savedInstanceState) {

        // The cast fails with an exception for any other host type, and a missing host yields no
        // view at all. Every later step assumes mRootView exists.
        mainActivity = (PremierMainActivity) getActivity();
        if (mainActivity == null) return null;

        mRootView = inflater.inflate(R.layout.fragment_record_premier, container, false);

        layoutTitleBar = (LinearLayout) mRootView.findViewById(R.id.layoutTitleBar);

        LinearLayout llMenu = (LinearLayout) mRootView.findViewById(R.id.llMenu);
        llMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.openPane();
            }
        });

        llSyncBandData = (LinearLayout)mRootView.findViewById(R.id.llSyncBandData);
        llSyncBandData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This local shadows the mainActivity field and only needs the base-class type,
                // which is enough to call syncHistoryDataManual.
                BleFragmentActivity mainActivity = (BleFragmentActivity)getActivity();
                if (mainActivity != null) {


                    // The flag defaults to "true" when nothing is stored. Boolean.valueOf yields
                    // false for any text other than "true" in any case, so only an explicitly
                    // stored non-true value blocks the sync.
                    boolean bEnable = Boolean.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, CommonAttributes.P_ENABLE_SYNC_HISTORY_DATA, String.valueOf(true)));
                    // When sync is disabled, the user sees a warning, and neither the sync
                    // activity nor the manual sync flag is touched.
                    if (bEnable == false) {
                        new AlertDialog.Builder(mainActivity)
                                .setTitle(R.string.app_warning)
                                .setMessage(R.string.app_auth_error_499)
                                .setPositiveButton(R.string.action_ok, null)
                                .show();

                        return;
                    }

                    Intent intent = new Intent();
                    intent.setClass(mainActivity, SyncDataActivity.class);
                    // The request code must match the case in onActivityResult, which finishes the
                    // manual sync and redraws the chart.
                    startActivityForResult(intent, CommonAttributes.RESULT_SYNC_BAND_DATA);


                    // Runs right after the sync activity is launched. onActivityResult later
                    // passes false and redraws once that activity returns.
                    mainActivity.syncHistoryDataManual(true);
                }
            }
        });

        ivSyncBandData = (ImageView)mRootView.findViewById(R.id.ivSyncBandData);


		// The screen opens on today's date, and curDate starts from the same formatted string.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date today = new Date();
		String todayString = sdf.format(today);
		curDate = todayString;

		tvDate = (TextView) mRootView.findViewById(R.id.tv_date);
		tvDate.setText(todayString);
		ivPrePage = (ImageView) mRootView.findViewById(R.id.ivPrePage);
		ivNextPage = (ImageView) mRootView.findViewById(R.id.ivNextPage);
		
		ivPrePage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				try {
					
					
					// Steps curDate back by one unit of the current period. Calendar clamps the
					// day when it moves to a shorter month, so going back one month from a 31st
					// lands on a 30-day month's 30th.
					switch(periodType) {
					case 1:
						
						Date dt1 = new SimpleDateFormat("yyyy-MM-dd").parse(curDate);
						Calendar rightNow1 = Calendar.getInstance();
						rightNow1.setTime(dt1);
						rightNow1.add(Calendar.DAY_OF_MONTH, -1);
						curDate = new SimpleDateFormat("yyyy-MM-dd").format(rightNow1.getTime());
						break;
			        case 2:
			        	Date dt2 = new SimpleDateFormat("yyyy-MM-dd").parse(curDate);
						Calendar rightNow2 = Calendar.getInstance();
						rightNow2.setTime(dt2);
						rightNow2.add(Calendar.MONTH, -1);
						curDate= new SimpleDateFormat("yyyy-MM-dd").format(rightNow2.getTime());
			        	break;
			        case 3:
			        	Date dt3 = new SimpleDateFormat("yyyy-MM-dd").parse(curDate);
						Calendar rightNow3 = Calendar.getInstance();
						rightNow3.setTime(dt3);
						rightNow3.add(Calendar.YEAR, -1);
						curDate= new SimpleDateFormat("yyyy-MM-dd").format(rightNow3.getTime());
			        	break;
			           
					}
					
					// The chart is rebuilt first, then the date label, the tab highlight and the
					// next-arrow visibility follow the new curDate.
					refreshData(periodType, curDate);
			        updateMainActionUI(periodType, curDate);
			        
				} catch (ParseException e) {
					e.printStackTrace();
				}
			
			}
		});
		
		ivNextPage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					Date today = new Date();
					
					// Today's instant is captured once per click and serves as the upper bound for
					// month and year steps.
					Calendar calToday = Calendar.getInstance();
					calToday.setTime(today);


					
					
					switch(periodType) {
					case 1:
						// The day step has no cap of its own. It depends on updateMainActionUI
						// hiding the next arrow once curDate equals today.
						Date dt1 = new SimpleDateFormat("yyyy-MM-dd").parse(curDate);
						Calendar rightNow1 = Calendar.getInstance();
						rightNow1.setTime(dt1);
						rightNow1.add(Calendar.DAY_OF_MONTH, 1);
						curDate = new SimpleDateFormat("yyyy-MM-dd").format(rightNow1.getTime());
						break;
						           
			        case 2:
			        	
			        	Date dt2 = new SimpleDateFormat("yyyy-MM-dd").parse(curDate);
						Calendar rightNow2 = Calendar.getInstance();
						rightNow2.setTime(dt2);
						rightNow2.add(Calendar.MONTH, 1);
						
						// If one month ahead would pass the current moment, curDate becomes today
						// instead, so paging forward from last month's 20th when today is the 10th
						// lands on today.
						if (calToday.getTimeInMillis() < rightNow2.getTimeInMillis()) {
							curDate= new SimpleDateFormat("yyyy-MM-dd").format(calToday.getTime());
							break;
						}
						
						curDate= new SimpleDateFormat("yyyy-MM-dd").format(rightNow2.getTime());
			        	break;
			        case 3:
			        	
			        	Date dt3 = new SimpleDateFormat("yyyy-MM-dd").parse(curDate);
						Calendar rightNow3 = Calendar.getInstance();
						rightNow3.setTime(dt3);
						rightNow3.add(Calendar.YEAR, 1);
						
						// Applies the same cap for years: a step past the current moment snaps
						// curDate to today rather than a future date.
						if (calToday.getTimeInMillis() < rightNow3.getTimeInMillis()) {
							curDate= new SimpleDateFormat("yyyy-MM-dd").format(calToday.getTime());
							break;
						}
						
						curDate= new SimpleDateFormat("yyyy-MM-dd").format(rightNow3.getTime());
			        	break;
			        	           
					}
					
					refreshData(periodType, curDate);
			        updateMainActionUI(periodType, curDate);
			        
				} catch (ParseException e) {
					e.printStackTrace();
				}
				
			}
		});
		tv_record_by_day = (TextView) mRootView.findViewById(R.id.tv_record_by_day);
		tv_record_by_month = (TextView) mRootView.findViewById(R.id.tv_record_by_month);
		tv_record_by_year = (TextView) mRootView.findViewById(R.id.tv_record_by_year);
		
		tv_record_by_day.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Changing the mode keeps curDate unchanged, so the chart re-centres on the same
				// date at the new granularity.
				periodType = 1;
		        refreshData(periodType, curDate);
		        updateMainActionUI(periodType, curDate);
			}
		});
		tv_record_by_month.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				periodType = 2;
		        refreshData(periodType, curDate);
		        updateMainActionUI(periodType, curDate);
			}
		});
		tv_record_by_year.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				periodType = 3;
		        refreshData(periodType, curDate);
		        updateMainActionUI(periodType, curDate);
			}
		});

		// init must run before the first refreshData, because initDb inside it sets
		// iBraceletplusHelper, which the history queries use.
		init();
        refreshData(periodType, curDate);
        updateMainActionUI(periodType, curDate);

		return mRootView;
	}

	/**
	 * Builds a ChartEntity for the given period, fills its sport and sleep maps from the database,
	 * and replaces whatever chart is currently in lay_chart. The date parameter is not read; the
	 * body parses the curDate field.
	 */
	private void refreshData(int periodType, String date) {

		
		layout_chart = (LinearLayout) mRootView.findViewById(R.id.lay_chart);
	    LinearLayout.LayoutParams layParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layParam.gravity = Gravity.CENTER_HORIZONTAL;

        // hList holds the axis labels, while wList holds the slot keys shared by both the sport
        // map and the sleep map.
        ChartEntity entity = new ChartEntity();
        List<String> hList = new ArrayList<String>();
        List<String> wList = new ArrayList<String>();
        HashMap<String, SportHistoryItem> mapSportItem = new HashMap<String, SportHistoryItem>();
        HashMap<String, SleepHistoryItem> mapSleepItem = new HashMap<String, SleepHistoryItem>();
        entity.startX = 55;

        // Goals come from stored running data, with CommonAttributes defaults. Each branch below
        // rescales them before they are used as divisors for the percent values.
        entity.goalStep = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(BleFragmentActivity.iBraceletplusHelper, "goal_step", String.valueOf(CommonAttributes.goal_step_default)));
        entity.goalDistance = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(BleFragmentActivity.iBraceletplusHelper, "goal_distance", String.valueOf(CommonAttributes.goal_distance_default)));
        entity.goalCalorie = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(BleFragmentActivity.iBraceletplusHelper, "goal_calorie", String.valueOf(CommonAttributes.goal_calorie_default)));
        entity.goalSleep = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(BleFragmentActivity.iBraceletplusHelper, "goal_sleep", String.valueOf(CommonAttributes.goal_sleep_default)));


        DisplayMetrics dm = new DisplayMetrics();
        mainActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int widthPixels = dm.widthPixels;
        int height = dm.heightPixels;

        // The chart height is the screen height minus 240dp, converted back to dip. For example,
        // 1920px tall at density 3 gives (1920 - 720) / 3 = 400dip.
        int dipChartHeight = DeviceInfo.px2dip(mainActivity, height - DeviceInfo.DipToPixels(mainActivity, 240));
        switch (periodType) {
            case 1:
                // Day view compares each hour against 60% of the goal. A 10000-step goal becomes
                // 6000, so 3000 steps in one hour plot as 3000*100/6000 = 50.
                entity.goalStep =  (int)(1 * 0.6 * entity.goalStep);
                entity.goalDistance = (int)(1 * 0.6 * entity.goalDistance);
                entity.goalCalorie = (int)(1 * 0.6 * entity.goalCalorie);
                // There are 24 hourly columns, and hList adds a 25th label so that the axis ends
                // at 24:00.
                entity.scale = 24;
                entity.scale2 = 1;
                entity.row_height = dipChartHeight;
                entity.row_weight = 15;
                entity.padding_weight = 3;
                hList.add("00:00");
                hList.add("01:00");
                hList.add("02:00");
                hList.add("03:00");
                hList.add("04:00");
                hList.add("05:00");
                hList.add("06:00");
                hList.add("07:00");
                hList.add("08:00");
                hList.add("09:00");
                hList.add("10:00");
                hList.add("11:00");
                hList.add("12:00");
                hList.add("13:00");
                hList.add("14:00");
                hList.add("15:00");
                hList.add("16:00");
                hList.add("17:00");
                hList.add("18:00");
                hList.add("19:00");
                hList.add("20:00");
                hList.add("21:00");
                hList.add("22:00");
                hList.add("23:00");
                hList.add("24:00");

                entity.hList = hList;



                SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd");
                ParsePosition pos = new ParsePosition(0);
                // The ParsePosition variant reads the date from the start of curDate; formatting
                // it again gives the start bound of the query.
                Date strtodate = formatter.parse(curDate, pos);
                String start_date = formatter.format(strtodate);

                // The end bound is one day later: start seconds plus 86400, formatted back as
                // yyyy-MM-dd.
                long endTime = (strtodate.getTime() / 1000) + 60 * 60 * 24;
                Date endDate = new Date(endTime * 1000);
                String end_date = formatter.format(endDate);

                // Hourly sport statistics for the day. Each key's text after the first space is
                // parsed as the hour.
                HashMap<String, SportHistoryItem> hmapHistory = IBraceletplusSQLiteHelper.getSportHistory(iBraceletplusHelper, "sport_history_statistic_hour", CommonAttributes.history_date_daily, start_date, end_date).getAlHistoryItem();
                Iterator<Map.Entry<String, SportHistoryItem>> iter = hmapHistory.entrySet().iterator();
                int maxStep = 1;
                int maxDistance = 1;
                int maxCalorie = 1;
                while (iter.hasNext()) {
                    Map.Entry<String, SportHistoryItem> entry = iter.next();
                    Integer step = entry.getValue().getStep();
                    if (step > maxStep) maxStep = step;

                    Integer distance = entry.getValue().getDistance();
                    if (distance > maxDistance) maxDistance = distance;

                    Integer calorie = entry.getValue().getCalorie();
                    if (calorie > maxCalorie) maxCalorie = calorie;

                }
                iter = hmapHistory.entrySet().iterator();
                // Holds one slot per hour plus a trailing slot. Hours with no row stay 0 because
                // new int arrays start zeroed.
                int[] arrStep = new int[24+1];
                int[] arrDistance = new int[24+1];
                int[] arrCalorie = new int[24+1];
                int index = 0;
                while (iter.hasNext()) {
                    Map.Entry<String, SportHistoryItem> entry = iter.next();
                    String key = entry.getKey();
                    Integer step = entry.getValue().getStep();
                    Integer distance = entry.getValue().getDistance();
                    Integer calorie = entry.getValue().getCalorie();

                    // For example, a key whose second space-separated token is "07" puts that
                    // hour's values at index 7.
                    int nHour = Integer.valueOf(key.split(" ")[1]);
                    // Integer percent of the scaled goal. Values above 100 are kept, so a busy
                    // hour can plot past the goal.
                    arrStep[nHour] = step * 100 / entity.goalStep;
                    arrDistance[nHour] = distance * 100 / entity.goalDistance;
                    arrCalorie[nHour] = calorie * 100 / entity.goalCalorie;
                    index++;

                }

                // The extra 25th slot is always plotted as zero.
                arrStep[24] = 0;
                arrDistance[24] = 0;
                arrCalorie[24] = 0;

                // Slot keys are "1,false" to "25,false", except every fifth one, such as "5,true"
                // and "10,true", which the chart can mark.
                for (int i = 0; i < 24+1; i++) {
                    String curStr = "";
                    if ((i + 1) % 5 == 0) {
                        curStr = (i + 1) + ",true";
                    } else {
                        curStr = (i + 1) + ",false";
                    }

                    wList.add(curStr);
                    int stepCount = 0;
                    int distanceCount = 0;
                    int calorieCount = 0;
                    stepCount = arrStep[i];
                    // Negative percentages are clamped to zero before they are stored.
                    if (stepCount < 0) stepCount = 0;
                    distanceCount = arrDistance[i];
                    if (distanceCount < 0) distanceCount = 0;
                    calorieCount = arrCalorie[i];
                    if (calorieCount < 0) calorieCount = 0;

                    mapSportItem.put(curStr, new SportHistoryItem(stepCount, distanceCount, calorieCount));
                }

                // Hourly sleep rows use the same date window and the same hour-from-key parsing as
                // the sport rows.
                HashMap<String, SleepHistoryItem> hmapSleepHistory = IBraceletplusSQLiteHelper.getSleepHistory(iBraceletplusHelper, "sleep_history_statistic_hour", 1, start_date, end_date).getAlHistoryItem();
                Iterator<Map.Entry<String, SleepHistoryItem>> iterSleep = hmapSleepHistory.entrySet().iterator();

                iterSleep = hmapSleepHistory.entrySet().iterator();
                SleepHistoryItem[] arrSleepHistory = new SleepHistoryItem[24+1];
                index = 0;
                while (iterSleep.hasNext()) {
                    Map.Entry<String, SleepHistoryItem> entry = iterSleep.next();
                    String key = entry.getKey();
                    SleepHistoryItem val = entry.getValue();

                    int nHour = Integer.valueOf(key.split(" ")[1]);
                    arrSleepHistory[nHour] = val;
                    index++;

                }

                // The trailing slot never carries sleep data. Hours with no row map to null in
                // mapSleep.
                arrSleepHistory[24] = null;

                // The sleep map uses the same keys as the sport map, so each slot's sport and
                // sleep values line up.
                for (int i = 0; i < 24+1; i++) {
                    String curStr = "";
                    if ((i + 1) % 5 == 0) {
                        curStr = (i + 1) + ",true";
                    } else {
                        curStr = (i + 1) + ",false";
                    }


                    SleepHistoryItem sleepItem = arrSleepHistory[i];
                    mapSleepItem.put(curStr, sleepItem);

                }

                // In day view the sleep goal is forced to 1, replacing the stored goal.
                entity.goalSleep = 1;
                break;
            case 2:
                // Month view always reserves 31 day columns, whatever the real length of the
                // month.
                entity.scale = 31;
                entity.scale2 = 1;
                entity.row_height = dipChartHeight;
                entity.row_weight = 13;
                entity.padding_weight = 3;
                hList.add("1");
                hList.add("2");
                hList.add("3");
                hList.add("4");
                hList.add("5");
                hList.add("6");
                hList.add("7");
                hList.add("8");
                hList.add("9");
                hList.add("10");
                hList.add("11");
                hList.add("12");
                hList.add("13");
                hList.add("14");
                hList.add("15");
                hList.add("16");
                hList.add("17");
                hList.add("18");
                hList.add("19");
                hList.add("20");
                hList.add("21");
                hList.add("22");
                hList.add("23");
                hList.add("24");
                hList.add("25");
                hList.add("26");
                hList.add("27");
                hList.add("28");
                hList.add("29");
                hList.add("30");
                hList.add("31");
                hList.add("31");

                entity.hList = hList;



                // The yyyy-MM format reads only the year and month from the front of curDate, so
                // the start bound is the month itself.
                formatter = new SimpleDateFormat ("yyyy-MM");
                pos = new ParsePosition(0);
                strtodate = formatter.parse(curDate, pos);
                start_date = formatter.format(strtodate);

                // The end bound is the following month; for December, Calendar rolls it into
                // January of the next year.
                Calendar rightNow = Calendar.getInstance();
                rightNow.setTime(strtodate);
                rightNow.add(Calendar.MONTH,1);
                endDate = rightNow.getTime();
                end_date = formatter.format(endDate);

                // Daily sport statistics for the month, with goals left at their stored, unscaled
                // values.
                hmapHistory = IBraceletplusSQLiteHelper.getSportHistory(iBraceletplusHelper, "sport_history_statistic_day", CommonAttributes.history_date_daily, start_date, end_date).getAlHistoryItem();
                iter = hmapHistory.entrySet().iterator();
                maxStep = 1;
                maxDistance = 1;
                maxCalorie = 1;
                while (iter.hasNext()) {
                    Map.Entry<String, SportHistoryItem> entry = iter.next();
                    Integer step = entry.getValue().getStep();
                    if (step > maxStep) maxStep = step;

                    Integer distance = entry.getValue().getDistance();
                    if (distance > maxDistance) maxDistance = distance;

                    Integer calorie = entry.getValue().getCalorie();
                    if (calorie > maxCalorie) maxCalorie = calorie;

                }
                iter = hmapHistory.entrySet().iterator();
                // Holds 31 day slots plus one trailing slot, all zero until filled.
                arrStep = new int[31+1];
                arrDistance = new int[31+1];
                arrCalorie = new int[31+1];
                index = 0;
                while (iter.hasNext()) {
                    Map.Entry<String, SportHistoryItem> entry = iter.next();
                    String key = entry.getKey();
                    Integer step = entry.getValue().getStep();
                    Integer distance = entry.getValue().getDistance();
                    Integer calorie = entry.getValue().getCalorie();

                    // The third dash-separated field of the key is the day of the month, so day
                    // "05" fills index 4.
                    int nDay = Integer.valueOf(key.split("-")[2]);
                    nDay = nDay - 1;
                    // For example, with a 10000-step goal, 8000 steps on a day plot as 80.
                    arrStep[nDay] = step * 100 / entity.goalStep;
                    arrDistance[nDay] = distance * 100 / entity.goalDistance;
                    arrCalorie[nDay] = calorie * 100 / entity.goalCalorie;
                    index++;

                }

                // The 32nd slot is always plotted as zero.
                arrStep[31] = 0;
                arrDistance[31] = 0;
                arrCalorie[31] = 0;

                // Produces 32 keys, from "1,false" to "32,false", with every fifth one, "5,true"
                // to "30,true", flagged.
                for (int i = 0; i < 31+1; i++) {
                    String curStr = "";
                    if ((i + 1) % 5 == 0) {
                        curStr = (i + 1) + ",true";
                    } else {
                        curStr = (i + 1) + ",false";
                    }

                    wList.add(curStr);
                    int stepCount = 0;
                    int distanceCount = 0;
                    int calorieCount = 0;
                    stepCount = arrStep[i];
                    if (stepCount < 0) stepCount = 0;
                    distanceCount = arrDistance[i];
                    if (distanceCount < 0) distanceCount = 0;
                    calorieCount = arrCalorie[i];
                    if (calorieCount < 0) calorieCount = 0;

                    mapSportItem.put(curStr, new SportHistoryItem(stepCount, distanceCount, calorieCount));
                }

                // Daily sleep rows for the same month window, indexed the same way by day minus
                // one.
                hmapSleepHistory = IBraceletplusSQLiteHelper.getSleepHistory(iBraceletplusHelper, "sleep_history_statistic_day", 1, start_date, end_date).getAlHistoryItem();
                iterSleep = hmapSleepHistory.entrySet().iterator();

                iterSleep = hmapSleepHistory.entrySet().iterator();
                arrSleepHistory = new SleepHistoryItem[31+1];
                index = 0;
                while (iterSleep.hasNext()) {
                    Map.Entry<String, SleepHistoryItem> entry = iterSleep.next();
                    String key = entry.getKey();
                    SleepHistoryItem val = entry.getValue();

                    int nDay = Integer.valueOf(key.split("-")[2]);
                    nDay = nDay - 1;
                    arrSleepHistory[nDay] = val;
                    index++;

                }

                arrSleepHistory[31] = null;

                // Only the 31 day keys get sleep entries, so the trailing "32,false" slot has none
                // in mapSleep.
                for (int i = 0; i < 31; i++) {
                    String curStr = "";
                    if ((i + 1) % 5 == 0) {
                        curStr = (i + 1) + ",true";
                    } else {
                        curStr = (i + 1) + ",false";
                    }


                    SleepHistoryItem sleepItem = arrSleepHistory[i];
                    mapSleepItem.put(curStr, sleepItem);

                }
                break;
            case 3:
                // Year view starts the plot slightly further right than the other two views (60
                // instead of 55).
                entity.startX = 60;

                // Monthly totals are compared against 30 times the daily goal. A 10000-step goal
                // becomes 300000, so 150000 steps in a month plot as 50.
                entity.goalStep =  entity.goalStep * 30;
                entity.goalDistance = entity.goalDistance * 30;
                entity.goalCalorie =  entity.goalCalorie * 30;
                entity.goalSleep =  entity.goalSleep * 30;

                // There are 12 monthly columns; hList carries one extra label after them.
                entity.scale = 12;
                entity.scale2 = 1;
                entity.row_height = dipChartHeight;
                entity.row_weight = 13;
                entity.padding_weight = 3;
                hList.add("1");
                hList.add("2");
                hList.add("3");
                hList.add("4");
                hList.add("5");
                hList.add("6");
                hList.add("7");
                hList.add("8");
                hList.add("9");
                hList.add("10");
                hList.add("11");
                hList.add("12");
                hList.add("12");

                entity.hList = hList;



                // The range covers the year of curDate, from "yyyy-01" through "yyyy-12" of that
                // same year.
                formatter = new SimpleDateFormat ("yyyy");
                pos = new ParsePosition(0);
                strtodate = formatter.parse(curDate, pos);
                start_date = formatter.format(strtodate);
                start_date += "-01";

                Calendar rightNow1 = Calendar.getInstance();
                rightNow1.setTime(strtodate);
                endDate = rightNow1.getTime();
                end_date = formatter.format(endDate);
                end_date += "-12";

                // Monthly sport statistics for the year. The second dash-separated field of each
                // key is the month number.
                hmapHistory = IBraceletplusSQLiteHelper.getSportHistory(iBraceletplusHelper, "sport_history_statistic_month", CommonAttributes.history_date_daily, start_date, end_date).getAlHistoryItem();
                iter = hmapHistory.entrySet().iterator();
                maxStep = 1;
                maxDistance = 1;
                maxCalorie = 1;
                while (iter.hasNext()) {
                    Map.Entry<String, SportHistoryItem> entry = iter.next();
                    Integer step = entry.getValue().getStep();
                    if (step > maxStep) maxStep = step;

                    Integer distance = entry.getValue().getDistance();
                    if (distance > maxDistance) maxDistance = distance;

                    Integer calorie = entry.getValue().getCalorie();
                    if (calorie > maxCalorie) maxCalorie = calorie;

                }
                iter = hmapHistory.entrySet().iterator();
                arrStep = new int[12+1];
                arrDistance = new int[12+1];
                arrCalorie = new int[12+1];
                index = 0;
                while (iter.hasNext()) {
                    Map.Entry<String, SportHistoryItem> entry = iter.next();
                    String key = entry.getKey();
                    Integer step = entry.getValue().getStep();
                    Integer distance = entry.getValue().getDistance();
                    Integer calorie = entry.getValue().getCalorie();

                    // Month "03" maps to index 2, and the trailing index 12 stays zero.
                    int nMonth = Integer.valueOf(key.split("-")[1]);
                    nMonth = nMonth - 1;
                    arrStep[nMonth] = step * 100 / entity.goalStep;
                    arrDistance[nMonth] = distance * 100 / entity.goalDistance;
                    arrCalorie[nMonth] = calorie * 100 / entity.goalCalorie;
                    index++;

                }

                arrStep[12] = 0;
                arrDistance[12] = 0;
                arrCalorie[12] = 0;

                // Produces 13 sport keys, "1,false" to "13,false", with "5,true" and "10,true"
                // flagged.
                for (int i = 0; i < 12+1; i++) {
                    String curStr = "";
                    if ((i + 1) % 5 == 0) {
                        curStr = (i + 1) + ",true";
                    } else {
                        curStr = (i + 1) + ",false";
                    }

                    wList.add(curStr);
                    int stepCount = 0;
                    int distanceCount = 0;
                    int calorieCount = 0;
                    stepCount = arrStep[i];
                    if (stepCount < 0) stepCount = 0;
                    distanceCount = arrDistance[i];
                    if (distanceCount < 0) distanceCount = 0;
                    calorieCount = arrCalorie[i];
                    if (calorieCount < 0) calorieCount = 0;

                    mapSportItem.put(curStr, new SportHistoryItem(stepCount, distanceCount, calorieCount));
                }

                // Monthly sleep rows for the same year range.
                hmapSleepHistory = IBraceletplusSQLiteHelper.getSleepHistory(iBraceletplusHelper, "sleep_history_statistic_month", 1, start_date, end_date).getAlHistoryItem();
                iterSleep = hmapSleepHistory.entrySet().iterator();

                iterSleep = hmapSleepHistory.entrySet().iterator();
                arrSleepHistory = new SleepHistoryItem[12+1];
                index = 0;
                while (iterSleep.hasNext()) {
                    Map.Entry<String, SleepHistoryItem> entry = iterSleep.next();
                    String key = entry.getKey();
                    SleepHistoryItem val = entry.getValue();

                    int nMonth = Integer.valueOf(key.split("-")[1]);
                    nMonth = nMonth - 1;
                    arrSleepHistory[nMonth] = val;
                    index++;

                }

                arrSleepHistory[12] = null;

                // Only the 12 month keys get sleep entries, so the "13,false" slot has none in
                // mapSleep.
                for (int i = 0; i < 12; i++) {
                    String curStr = "";
                    if ((i + 1) % 5 == 0) {
                        curStr = (i + 1) + ",true";
                    } else {
                        curStr = (i + 1) + ",false";
                    }


                    SleepHistoryItem sleepItem = arrSleepHistory[i];
                    mapSleepItem.put(curStr, sleepItem);

                }
                break;
        }




		// Each period branch has filled these lists and maps. The chart view reads them all from
		// the entity.
		entity.wList = wList;
		entity.map = mapSportItem;
		entity.mapSleep = mapSleepItem;
        // A fresh chart view is built on every refresh and replaces all previous children of the
        // container.
        PremierChartView chartView = new PremierChartView(mRootView.getContext(), entity);
		layout_chart.removeAllViews();
		layout_chart.addView(chartView, layParam);
		
		
		
	}
	
	/**
	 * Copies the host's static helper into the field. If there is no host, the field stays as it
	 * was.
	 */
	private void initDb() {
		PremierMainActivity mainActivity = (PremierMainActivity)getActivity();
		if (mainActivity != null) {
			iBraceletplusHelper = PremierMainActivity.iBraceletplusHelper;
		}
	}
	
	/**
	 * 初始化数据信息
	 */
	private void init(){
		
		// The helper is set before anything else, because the click handlers and refreshData read
		// it.
		initDb();
		// tvConnectState must be found before onNotifyBleState runs, because that method writes to
		// it unconditionally.
		tvConnectState = (TextView)mRootView.findViewById(R.id.tvConnectState);
		PremierMainActivity mainActivity = (PremierMainActivity)getActivity();
		if (mainActivity != null) {
			// When no state is stored, the value 0 is used. The label and sync button then reflect
			// the last saved state until a broadcast arrives.
			int state = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(PremierMainActivity.iBraceletplusHelper, CommonAttributes.P_CUR_BLE_STATE, String.valueOf(0)));
			onNotifyBleState(state);
			
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(CommonAttributes.ACTION_NOTIFY_BLE_STATE_CHANGED);
			// Registered on the host activity; onDetach unregisters this same receiver from the
			// host.
			mainActivity.registerReceiver(receiver, intentFilter);
		}
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		
		// Undoes the registration made in init, so the receiver stops updating views once the
		// fragment is detached.
		BleFragmentActivity mainActivity = (BleFragmentActivity)getActivity();
		if (mainActivity != null) {
			mainActivity.unregisterReceiver(receiver);
		}
	}

	/**
	 * Forwards each BLE state-change broadcast to onNotifyBleState. A broadcast with no state
	 * extra counts as 0.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(CommonAttributes.ACTION_NOTIFY_BLE_STATE_CHANGED)) {
				int state = intent.getIntExtra("state", 0);
				onNotifyBleState(state);
			} 
		}

	};
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Handles the return from the SyncDataActivity launched by the sync button; any other
	    // request code is ignored.
	    switch (requestCode) {
	   
	    case CommonAttributes.RESULT_SYNC_BAND_DATA:
	    	
	    	PremierMainActivity mainActivity = (PremierMainActivity)getActivity();
        	if (mainActivity != null) {
        		
        		// Clears the manual sync flag set when the sync started, then redraws the chart so
        		// any newly synced history appears.
        		mainActivity.syncHistoryDataManual(false);
        		refreshData(periodType, curDate);
        		
        	}
	    	
	        break;
	   
	    }
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {	
	    switch (item.getItemId()) {
        // The settings item is consumed with no action; other items fall through to the framework.
        case R.id.action_settings:
        	
        	return true;
        }
	    return super.onOptionsItemSelected(item);

	}
	
	/**
	 * Maps a BLE state code to the status label and to whether the sync button can be tapped.
	 */
	public void onNotifyBleState(int state) {
		PremierMainActivity mainActivity = (PremierMainActivity)getActivity();
		if (mainActivity == null) return;
		
		Resources res = mainActivity.getResources();
		// A code outside the listed cases shows the disconnected text and leaves the sync button
		// as it was.
		String stateText = res.getString(R.string.state_disconnected);
		switch (state) {
		// While disconnected or connecting, the sync button shows its disabled image and ignores
		// taps.
		case CommonAttributes.ble_disconnected:
			stateText = res.getString(R.string.state_disconnected);
			if (ivSyncBandData != null) {
				ivSyncBandData.setImageResource(R.drawable.sync_band_data_disenable);
			}
			if (llSyncBandData != null) {
				llSyncBandData.setClickable(false);
			}
			break;
		case CommonAttributes.ble_connecting:
			stateText = res.getString(R.string.state_connecting);
			if (ivSyncBandData != null) {
				ivSyncBandData.setImageResource(R.drawable.sync_band_data_disenable);
			}
			if (llSyncBandData != null) {
				llSyncBandData.setClickable(false);
			}
			break;
		// Connected states, and the failure states below, all show the enabled image and accept
		// taps on the sync button.
		case CommonAttributes.ble_connected:
			stateText = res.getString(R.string.state_connected);
			if (ivSyncBandData != null) {
				ivSyncBandData.setImageResource(R.drawable.sync_band_data_enable);
			}
			if (llSyncBandData != null) {
				llSyncBandData.setClickable(true);
			}
			break;
		case CommonAttributes.ble_connected_completed:
			stateText = res.getString(R.string.state_connected_completed);
			if (ivSyncBandData != null) {
				ivSyncBandData.setImageResource(R.drawable.sync_band_data_enable);
			}
			if (llSyncBandData != null) {
				llSyncBandData.setClickable(true);
			}
			break;
		case CommonAttributes.ble_connected_failed:
			stateText = res.getString(R.string.state_connected_failed);
			if (ivSyncBandData != null) {
				ivSyncBandData.setImageResource(R.drawable.sync_band_data_enable);
			}
			if (llSyncBandData != null) {
				llSyncBandData.setClickable(true);
			}
			break;
		case CommonAttributes.ble_send_data_failed:
			stateText = res.getString(R.string.state_send_data_failed);
			if (ivSyncBandData != null) {
				ivSyncBandData.setImageResource(R.drawable.sync_band_data_enable);
			}
			if (llSyncBandData != null) {
				llSyncBandData.setClickable(true);
			}
			break;
		}
		// Assumes init has already located tvConnectState; a broadcast arriving before that would
		// find it null.
		tvConnectState.setText(stateText);
	}
	
	/**
	 * Updates the date label, highlights the active tab, and hides the next arrow when the period
	 * shown contains today.
	 */
	private void updateMainActionUI(int periodType, String date) {
		switch(periodType) {
		case 1:
        	
        	
			tvDate.setText(date);
			
			tv_record_by_day.setBackgroundResource(R.drawable.dup_sharp_radius_half_left_10_selected);
			tv_record_by_month.setBackgroundResource(R.drawable.dup_sharp_radius_none_mid_10_normal);
			tv_record_by_year.setBackgroundResource(R.drawable.dup_sharp_radius_half_right_10_normal);
			
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Date today = new Date();
			String todayString = sdf.format(today);

            // In day view the arrow hides only when curDate is today, which stops forward paging
            // past today.
            if (!todayString.equalsIgnoreCase(date)) {
                ivNextPage.setVisibility(View.VISIBLE);
            } else {
                ivNextPage.setVisibility(View.INVISIBLE);
            }
         
			break;
        case 2:
            
            // curDate is 10 characters, so dropping 3 leaves yyyy-MM as the month label, and that
            // same text is compared with the current month.
            tvDate.setText(date.substring(0, date.length() - 3));

            tv_record_by_day.setBackgroundResource(R.drawable.dup_sharp_radius_half_left_10_normal);
            tv_record_by_month.setBackgroundResource(R.drawable.dup_sharp_radius_none_mid_10_selected);
            tv_record_by_year.setBackgroundResource(R.drawable.dup_sharp_radius_half_right_10_normal);
            
            sdf = new SimpleDateFormat("yyyy-MM");
			today = new Date();
			todayString = sdf.format(today);
            if (!todayString.equalsIgnoreCase(date.substring(0, date.length() - 3))) {
                ivNextPage.setVisibility(View.VISIBLE);
            } else {
                ivNextPage.setVisibility(View.INVISIBLE);
            }
		
        	
        	break;
        case 3:
            
            // Dropping 6 characters leaves only yyyy, which serves as both the year label and the
            // comparison with the current year.
            tvDate.setText(date.substring(0, date.length() - 6));

            tv_record_by_day.setBackgroundResource(R.drawable.dup_sharp_radius_half_left_10_normal);
            tv_record_by_month.setBackgroundResource(R.drawable.dup_sharp_radius_none_mid_10_normal);
            tv_record_by_year.setBackgroundResource(R.drawable.dup_sharp_radius_half_right_10_selected);
            
            sdf = new SimpleDateFormat("yyyy");
			today = new Date();
			todayString = sdf.format(today);
            if (!todayString.equalsIgnoreCase(date.substring(0, date.length() - 6))) {
                ivNextPage.setVisibility(View.VISIBLE);
            } else {
                ivNextPage.setVisibility(View.INVISIBLE);
            }
		
        	break;
		
		}
	}
}
