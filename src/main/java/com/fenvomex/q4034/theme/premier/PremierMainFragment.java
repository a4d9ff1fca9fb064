/*
 * Shows a one-day activity dashboard: a large ring view and two small ring views are filled from
 * stored running data for today or from the history table for other days, next to weather,
 * battery, connection state and signal readouts. onCreateView inflates the layout, wires the click
 * and touch handlers, loads the step page for today, then calls init(). init() decodes the static
 * bitmaps that other views read through the static getters, starts a repeating weather refresh,
 * seeds the readouts from stored values and registers a BroadcastReceiver for live updates. The
 * fields curDate and curType choose what refreshData draws: the date arrows and the today button
 * change curDate, and touches on the big ring change curType. onDetach unregisters the receiver
 * and stops the weather timer.
 */
package com.fenvomex.q4034.theme.premier;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.snowdream.android.app.downloader.DownloadTask;
import com.github.snowdream.android.app.updater.AbstractUpdateListener;
import com.github.snowdream.android.app.updater.UpdateFormat;
import com.github.snowdream.android.app.updater.UpdateInfo;
import com.github.snowdream.android.app.updater.UpdateManager;
import com.github.snowdream.android.app.updater.UpdateOptions;
import com.github.snowdream.android.app.updater.UpdatePeriod;
import com.fenvomex.q4034.BleFragmentActivity;
import com.fenvomex.q4034.CommonAttributes;
import com.fenvomex.q4034.IBraceletplusSQLiteHelper;
import com.fenvomex.q4034.R;
import com.fenvomex.q4034.utils.ScreenShot;
import com.fenvomex.q4034.utils.SleepItem;
import com.fenvomex.q4034.utils.SportHistoryItem;
import com.fenvomex.q4034.widget.DrawCG;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

/**
 * The bitmaps and the ring paint are static, so each call to init() on any instance replaces the
 * objects that every reader of the static getters receives.
 */
public class PremierMainFragment extends Fragment {
	
	// fields
	
	// constants
	/**
	 * The fragment argument representing the item ID that this fragment
	 * represents.
	 */
	public static final String ARG_ITEM_ID = "item_id";
	protected static final String TAG = "PremierMainFragment";

	/**
	 * Passed unchanged as the sleepMode argument of each refreshData call, which forwards it to
	 * setModeInfo on the big ring.
	 */
	protected boolean isSleep = false;
	/**
	 * Selected page: 1 is running (steps, distance, calories) and 4 is sleep; refreshData also
	 * draws 2 and 3. The touch handler sets it, the date buttons keep it, and OnNotifyRunningData
	 * updates the screen only while it is 1.
	 */
	protected int curType = 1;
	
	/**
	 * Fill paint shared through getRingBmpPaint(); init() sets it to battery_full_color,
	 * anti-aliased, FILL style.
	 */
	private static Paint mRingBmpPaint;
	/**
	 * Each of these bitmaps is null until init() decodes it, so any view that reads one through
	 * its getter before then gets null.
	 */
	private static Bitmap ring_base_bmp;
	private static Bitmap ring_sleep_base_bmp;
	private static Bitmap ring_sleep_action_bmp;
	private static Bitmap ring_sleep_action_sleeping_bmp;	
	private static Bitmap ring_sleep_mode_bmp;
	private static Bitmap ring_edit_goal_bmp;
	private static Bitmap small_ring_base_bmp;	
	private static Bitmap main_item_normal_bmp;
	private static Bitmap main_item_selected_bmp;	
	private static Bitmap main_item_running_bmp;
	private static Bitmap main_item_sleep_bmp;	
	private static Bitmap main_item_friend_bmp;
	private static Bitmap main_item_health_bmp;
	/**
	 * Inflated layout; every later findViewById call in this class, including those made from
	 * broadcasts and the update listener, goes through it.
	 */
	private View mRootView;
	private LinearLayout layoutTitleBar;
	private LinearLayout llMain;
	/**
	 * Big ring; its touch listener in onCreateView maps positions to pages, and its select mode is
	 * set by refreshData.
	 */
	private PremierSportTasksView mSportTasksView;
	
	private PremierMainActivity mainActivity;
	/**
	 * Small rings whose meaning depends on the page: step count and distance on page 1, deep and
	 * light sleep on page 4 (curDistanceItem shows deep, curStepItem shows light).
	 */
	private PremierSmallSportTasksView curStepItem;
	private PremierSmallSportTasksView curDistanceItem;
	/**
	 * Static accessors let the ring views get the shared bitmaps and paint without holding a
	 * reference to the fragment; a setter replaces the instance for all later readers.
	 */
	public static Paint getRingBmpPaint() {
		return mRingBmpPaint;
	}
	public static Bitmap getRingBmp() {
		return ring_base_bmp;
	}
	
	public static Bitmap getRingSleepBmp() {
		return ring_sleep_base_bmp;
	}
	public static Bitmap getSmallRingBmp() {
		return small_ring_base_bmp;
	}
	
	public static Bitmap getMainItemNormalBmp() {
		return main_item_normal_bmp;
	}
	
	public static Bitmap getMainItemSelectedBmp() {
		return main_item_selected_bmp;
	}

	public static Bitmap getMain_item_running_bmp() {
		return main_item_running_bmp;
	}

	public static void setMain_item_running_bmp(Bitmap main_item_running_bmp) {
		PremierMainFragment.main_item_running_bmp = main_item_running_bmp;
	}

	public static Bitmap getMain_item_sleep_bmp() {
		return main_item_sleep_bmp;
	}

	public static void setMain_item_sleep_bmp(Bitmap main_item_sleep_bmp) {
		PremierMainFragment.main_item_sleep_bmp = main_item_sleep_bmp;
	}

	public static Bitmap getMain_item_friend_bmp() {
		return main_item_friend_bmp;
	}

	public static void setMain_item_friend_bmp(Bitmap main_item_friend_bmp) {
		PremierMainFragment.main_item_friend_bmp = main_item_friend_bmp;
	}

	public static Bitmap getMain_item_health_bmp() {
		return main_item_health_bmp;
	}

	public static void setMain_item_health_bmp(Bitmap main_item_health_bmp) {
		PremierMainFragment.main_item_health_bmp = main_item_health_bmp;
	}

	public static Bitmap getRing_sleep_action_bmp() {
		return ring_sleep_action_bmp;
	}

	public static void setRing_sleep_action_bmp(Bitmap ring_sleep_action_bmp) {
		PremierMainFragment.ring_sleep_action_bmp = ring_sleep_action_bmp;
	}

	public static Bitmap getRing_sleep_mode_bmp() {
		return ring_sleep_mode_bmp;
	}

	public static void setRing_sleep_mode_bmp(Bitmap ring_sleep_mode_bmp) {
		PremierMainFragment.ring_sleep_mode_bmp = ring_sleep_mode_bmp;
	}

	public static Bitmap getRing_edit_goal_bmp() {
		return ring_edit_goal_bmp;
	}

	public static void setRing_edit_goal_bmp(Bitmap ring_edit_goal_bmp) {
		PremierMainFragment.ring_edit_goal_bmp = ring_edit_goal_bmp;
	}

	/**
	 * Built in init() with a uniform 0.42 scale on both axes.
	 */
	private Matrix matrix;
	
	LayoutInflater mInflater;
	
	// database
	private IBraceletplusSQLiteHelper iBraceletplusHelper;
	
	// functions
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this flag the framework never calls onCreateOptionsMenu for this fragment.
		setHasOptionsMenu(true);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	
	    // Inflate the menu; this adds items to the action bar if it is present.
	    inflater.inflate(R.menu.detail, menu);	  
	}
	
	/**
	 * Shown day as a "yyyy-MM-dd" string. It starts as today, the arrows move it one day at a
	 * time, and isToday compares it with today's string to choose between live data and history.
	 */
	private String curDate;
	private TextView tvDate;
	private LinearLayout llActionRecord;
	private View llActionToday;
	private ViewPager viewPager;
	private ImageView ivPrePage;
	private ImageView ivNextPage;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {	
		
		mainActivity = (PremierMainActivity) getActivity();
		// With no hosting activity nothing is inflated and no handlers are wired; the fragment
		// gets no view.
		if (mainActivity == null) {
            return null;
		}
		
		// Must run before the read below because it fills iBraceletplusHelper; the sleeping flag
		// is stored as text, defaults to "false" and is parsed with Boolean.valueOf, so any text
		// other than "true" (case ignored) reads as false.
		initDb();		
		boolean isSleeping = Boolean.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, CommonAttributes.P_SLEEPING_MODE, String.valueOf(false)));
		
		if (isSleeping){
			enterSleepingMode();
		}
		
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		mRootView = inflater.inflate(R.layout.fragment_main_premier, container,
				false);
		layoutTitleBar = (LinearLayout) mRootView.findViewById(R.id.layoutTitleBar);
		llMain = (LinearLayout) mRootView.findViewById(R.id.llMain);
		
		LinearLayout llMenu = (LinearLayout)mRootView.findViewById(R.id.llMenu);
		llMenu.setOnClickListener(new View.OnClickListener() {		
			@Override
				public void onClick(View view) {
			mainActivity.openPane();
		}
	});
		
		LinearLayout llMessageBox = (LinearLayout) mRootView
				.findViewById(R.id.llMessageBox);
		llMessageBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Swaps the whole content pane for the notice screen and records the new fragment
				// and its name on the activity, which keeps track of the current screen.
				PremierNoticeFragment noticeFragment = new PremierNoticeFragment();
				getFragmentManager().beginTransaction().replace(R.id.content_pane, noticeFragment).commit();
				mainActivity.setFragment(noticeFragment);
				mainActivity.setmCurFragmentName("PremierNoticeFragment");
			}
		});
		
		LinearLayout llShare = (LinearLayout) mRootView
				.findViewById(R.id.llShare);
		llShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				ScreenShot.share(getActivity(), "");

			}
		});
		
		ivSignal = (ImageView)mRootView.findViewById(R.id.ivSignal);

		ivPrePage = (ImageView)mRootView.findViewById(R.id.ivPrePage);
		ivNextPage = (ImageView)mRootView.findViewById(R.id.ivNextPage);
		// Formats with the device's default time zone, the same as isToday, so the two strings
		// agree.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date today = new Date();			
		curDate = sdf.format(today);
		tvDate = (TextView)mRootView.findViewById(R.id.tv_date);
		
		mSportTasksView = (PremierSportTasksView)mRootView.findViewById(R.id.sport_tasks_view);
		curDistanceItem = (PremierSmallSportTasksView)mRootView.findViewById(R.id.distance_sport_tasks_view);
		curStepItem = (PremierSmallSportTasksView)mRootView.findViewById(R.id.step_sport_tasks_view);		
		// If the layout has no big ring, no touch handling is installed and no initial refreshData
		// runs.
		if (mSportTasksView != null) {
			// Hit-tests the touch against the big ring's size and the selected-item bitmap size,
			// in order, and the first match wins. Example with a 600x600 view and a 100x100
			// selector: (320,50) has y<100 and |320-300|<100, so it picks the step page; (300,450)
			// misses the top, left, bottom (|450-600|=150) and right tests, then falls inside the
			// centre box (|0|<100, |450-450|<100) and opens goal setting if curType is 1.
			mSportTasksView.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					System.out.println("\ufffd\ufffd\u01f0\ufffd\ufffd\u0221\u03bb\ufffd\u00e3\ufffd"+event.getX()+"   "+event.getY());
					mRootView.getTag(R.id.sport_task_view_tag);	
					
					int nWidth = mSportTasksView.getWidth();
					int nHeight = mSportTasksView.getHeight();
					
					// main_item_selected_bmp is decoded by init(), which runs later in
					// onCreateView but before any touch can be delivered.
					int nSelectorWidth = main_item_selected_bmp.getWidth();
					int nSelectorHeight = main_item_selected_bmp.getHeight();
					
					float eventX = event.getX();
					float eventY = event.getY();
					
					// Top-centre band: step page.
					if ((eventY < nSelectorHeight) && (Math.abs(eventX - nWidth/2) < nSelectorWidth)){
						//step
						curType = 1;			
						refreshData(curType, isSleep, curDate);
					}else if ((eventX < nSelectorWidth) && (Math.abs(eventY - nHeight/2) < nSelectorHeight)){
						//health(sport): no action
					}else if ((Math.abs(eventX - nWidth/2) < nSelectorWidth) && (Math.abs(eventY - nHeight) < nSelectorHeight)){
						//sleep					
						curType = 4;			
						refreshData(curType, isSleep, curDate);
					}else if ((Math.abs(eventX - nWidth) < nSelectorWidth) && (Math.abs(eventY - nHeight/2) < nSelectorHeight)){
						//health(sleep): no action
					}else if ((Math.abs(eventX - nWidth/2) < nWidth/6) && (Math.abs(eventY - nHeight*3/4) < nHeight/6)){
						switch(curType){
						case 1:
						{
							PremierGoalSettingFragment goalSettingFragment = new PremierGoalSettingFragment();
							getFragmentManager().beginTransaction().replace(R.id.content_pane, goalSettingFragment).commit();
							mainActivity.setFragment(goalSettingFragment);
							mainActivity.setmCurFragmentName("PremierGoalSettingFragment");
							
						}
							break;
						default:
							break;
						}
					}
					// Returning false does not consume the event, so the view's own onTouchEvent
					// still runs.
					return false;
				}				
			});
			
			// First load is always the step page for today.
			refreshData(1, isSleep, curDate);
		}
		ivPrePage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Steps back one day with Calendar, which crosses month and year ends (the first
				// of a month becomes the last day of the previous one). If curDate cannot be
				// parsed, the exception is printed and curDate stays unchanged.
				try {
					String start_date = curDate;
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
					Date curViewDate_obj = formatter.parse(start_date);
					Calendar calendarQuery = Calendar.getInstance();
	                calendarQuery.setTime(curViewDate_obj);
	                calendarQuery.add(Calendar.DATE, -1);
	                
					curDate = new SimpleDateFormat("yyyy-MM-dd").format(calendarQuery.getTime());
					refreshData(curType, isSleep, curDate);
					
					// Refreshes the today and record buttons and the next arrow for the new day.
					updateMainActionUI(curDate);
				} catch (ParseException e) {
					e.printStackTrace();
				}				
			}
		});
		ivNextPage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same as the previous-day handler but one day forward; updateMainActionUI hides
				// this arrow once the shown day is today.
				try {
					String start_date = curDate;
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
					Date curViewDate_obj = formatter.parse(start_date);
					Calendar calendarQuery = Calendar.getInstance();
	                calendarQuery.setTime(curViewDate_obj);
	                calendarQuery.add(Calendar.DATE, 1);
	                
					curDate = new SimpleDateFormat("yyyy-MM-dd").format(calendarQuery.getTime());
					refreshData(curType, isSleep, curDate);
					
					updateMainActionUI(curDate);
				} catch (ParseException e) {
					e.printStackTrace();
				}				
			}
		});
		
		llActionToday = (LinearLayout)mRootView.findViewById(R.id.llActionToday);
		llActionToday.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View view) {
				// Jumps back to today on the current page, keeping curType.
				try {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					Date today = new Date();			
					curDate = sdf.format(today);
					refreshData(curType, isSleep, curDate);	
					
					updateMainActionUI(curDate);
				} catch (Exception e) {
					e.printStackTrace();
				}				
			}
		});
		
		llActionRecord = (LinearLayout)mRootView.findViewById(R.id.llActionRecord);
		llActionRecord.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View view) {
				try {
					PremierRecordFragment recordFragment = new PremierRecordFragment();
					// Replaces the content pane with the history record screen and records it on
					// the activity as the current fragment.
					getFragmentManager().beginTransaction().replace(R.id.content_pane, recordFragment).commit();
					mainActivity.setFragment(recordFragment);
					mainActivity.setmCurFragmentName("PremierRecordFragment");					
				} catch (Exception e) {
					e.printStackTrace();
				}				
			}
		});
		
		tvRssi = (TextView)mRootView.findViewById(R.id.tv_rssi);

		// Must run after mRootView is inflated, because init() looks up the battery and connection
		// views there before calling the notify methods that draw on them.
		init();
		
		LinearLayout llUpdatePane = (LinearLayout)mRootView.findViewById(R.id.llUpdatePane);
		llUpdatePane.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View view) {
				// Same options as checkVersion, but check is called without a listener, so nothing
				// in this class reacts to the result.
				UpdateManager manager = new UpdateManager(mainActivity);
		        String updateUrl = getResources().getString(R.string.auto_update_xml);
		        UpdateOptions options = new UpdateOptions.Builder(mainActivity)
		                              .checkUrl(updateUrl)
		                              .updateFormat(UpdateFormat.XML)
		                              .updatePeriod(new UpdatePeriod(0))
		                              .checkPackageName(true)
		                              .build();
		        manager.check(mainActivity,options);			
			}
		});
		
		// Runs on every view creation; the update pane stays as the layout defines it until the
		// listener below shows it.
		checkVersion();
		return mRootView;
	}

	/**
	 * Asks the updater to check the XML at the auto_update_xml URL. Of the listener callbacks only
	 * onShowUpdateUI does anything here: it makes the update pane visible so the user can tap it
	 * to run the check again.
	 */
	private void checkVersion() {
		UpdateManager manager = new UpdateManager(mainActivity);
        String updateUrl = getResources().getString(R.string.auto_update_xml);
        UpdateOptions options = new UpdateOptions.Builder(mainActivity)
                              .checkUrl(updateUrl)
                              .updateFormat(UpdateFormat.XML)
                              .updatePeriod(new UpdatePeriod(0))
                              .checkPackageName(true)
                              .build();
        manager.check(mainActivity,options,new AbstractUpdateListener() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onShowUpdateUI(UpdateInfo info) {
                // Uses mRootView from the time of the check, so the pane shown belongs to the view
                // that started it.
                LinearLayout llUpdatePane = (LinearLayout)mRootView.findViewById(R.id.llUpdatePane);
                llUpdatePane.setVisibility(View.VISIBLE);
                
            }

            @Override
            public void onShowUpdateProgressUI(UpdateInfo info,  DownloadTask task, int currentPos) {
                
            }

            @Override
            public void onShowNoUpdateUI() {
                
            }

            @Override
            public void ExitApp() {
                
            }
            
        });
	}
	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// No request code has a case, so every result is ignored.
		BleFragmentActivity mainActivity = (BleFragmentActivity) getActivity();
		if (mainActivity != null) {
				switch (requestCode) {
				default:
					break;

				}			
		}
	}
	
	/**
	 * Compares the formatted current date with the argument; the argument has to use the same
	 * "yyyy-MM-dd" form, so a value like one without zero-padded months never matches.
	 */
	private boolean isToday(String date){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date today = new Date();			
		String todayString = sdf.format(today);
		return todayString.equalsIgnoreCase(date);
	}
	
	/**
	 * On any day other than today, shows the jump-to-today button, the record button and the
	 * next-day arrow. On today they are made INVISIBLE, which keeps their layout space.
	 */
	private void updateMainActionUI(String date){
		if (!isToday(date)){
			llActionToday.setVisibility(View.VISIBLE);
			llActionRecord.setVisibility(View.VISIBLE);
			ivNextPage.setVisibility(View.VISIBLE);
		}else{
			llActionToday.setVisibility(View.INVISIBLE);
			llActionRecord.setVisibility(View.INVISIBLE);
			ivNextPage.setVisibility(View.INVISIBLE);
		}
	}
	
	private ImageView ivSignal;	
	/**
	 * Copies the static helper from PremierMainActivity; other code in this class reads
	 * PremierMainActivity.iBraceletplusHelper or BleFragmentActivity.iBraceletplusHelper directly.
	 */
	private void initDb() {
		iBraceletplusHelper = PremierMainActivity.iBraceletplusHelper;
	}
	/**
	 * Sets the date label, loads step, distance and calorie totals (live stored values for today,
	 * the daily history row for any other day), reads the three goals, then draws the page chosen
	 * by dataType. Stored values are text parsed with Integer.valueOf, which throws
	 * NumberFormatException for non-numeric text.
	 */
	public void refreshData(int dataType, boolean sleepMode, String theDay){		
		tvDate.setText(theDay);
		int nTodaySportCount;
		int todayDistance;
		int todayCalorie;
		if (isToday(theDay)){
			nTodaySportCount = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(
							PremierMainActivity.iBraceletplusHelper,
							CommonAttributes.P_TEMP_RUNNING_DATA_STEP,
							String.valueOf(0)));
			todayDistance = Integer
					.valueOf(IBraceletplusSQLiteHelper.getRunningData(
							PremierMainActivity.iBraceletplusHelper,
							CommonAttributes.P_TEMP_RUNNING_DATA_DISTANCE,
							String.valueOf(0)));
			todayCalorie = Integer
					.valueOf(IBraceletplusSQLiteHelper.getRunningData(
							PremierMainActivity.iBraceletplusHelper,
							CommonAttributes.P_TEMP_RUNNING_DATA_CALORIE,
							String.valueOf(0)));
		}else{
			// Daily-granularity history lookup for theDay; its step, distance and calorie fields
			// are used directly.
			SportHistoryItem item = IBraceletplusSQLiteHelper.getSportHistoryByDate(iBraceletplusHelper, theDay, CommonAttributes.history_date_daily);
			nTodaySportCount = item.getStep();
			todayDistance = item.getDistance();
			todayCalorie = item.getCalorie();
		}
		// Goals fall back to the CommonAttributes defaults when no value is stored, and are used
		// as divisors below.
		final int stepGoal = Integer
				.valueOf(IBraceletplusSQLiteHelper.getRunningData(
						PremierMainActivity.iBraceletplusHelper,
						"goal_step",
						String.valueOf(CommonAttributes.goal_step_default)));
		final int distanceGoal = Integer
				.valueOf(IBraceletplusSQLiteHelper.getRunningData(
						PremierMainActivity.iBraceletplusHelper,
						"goal_distance",
						String.valueOf(CommonAttributes.goal_distance_default)));
		final int calorieGoal = Integer
				.valueOf(IBraceletplusSQLiteHelper.getRunningData(
						PremierMainActivity.iBraceletplusHelper,
						"goal_calorie",
						String.valueOf(CommonAttributes.goal_calorie_default)));
		switch(dataType){
		case 1:
			//running
		{
			mSportTasksView.setmSelectMode(1);
			mSportTasksView.invalidate();
			
			// steps are capped at the goal for the overall exercise rate only
			int nCappedSportCount = ((stepGoal-nTodaySportCount)<0?stepGoal:nTodaySportCount);
			// Integer average of three percentages, each truncated first. Example: 12000 steps
			// against 10000 is capped to 10000 (100), 4000 of 8000 distance gives 50, and 150 of
			// 300 calories gives 50, so (100+50+50)/3 = 66. Only steps are capped; distance and
			// calorie terms can go above 100.
			int exercise = (nCappedSportCount*100 / stepGoal + todayDistance*100 / distanceGoal + todayCalorie*100 / calorieGoal)/3;
			// The same view as mSportTasksView, looked up again by id.
			PremierSportTasksView stView = (PremierSportTasksView)mRootView.findViewById(R.id.sport_tasks_view);
			stView.setProgress(exercise,
					getString(R.string.premier_daily_running),
					String.valueOf(exercise)+"%",
					getString(R.string.premier_daily_running_calories_used),
					String.valueOf(todayCalorie),
					getString(R.string.premier_daily_running_goal),
					String.valueOf(stepGoal));
			int nDistance = todayDistance;
			String todayDistance_display = "";
			// Stored unit 1 means miles; any other value uses metres, switching to kilometres
			// above 1000.
			switch(Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "distanceUnit", String.valueOf(0)))){
				// kilometres / metres
				default:
					// Example: 2345 m becomes 2.345, is rounded half-up to one decimal as 2.3 and
					// gets the km suffix; exactly 1000 m stays "1000" with the metre suffix.
					if (nDistance > 1000){
				    	float fDistance = (float)((double)nDistance/1000);
				    	BigDecimal bTodayDistance = new BigDecimal(fDistance);
						todayDistance_display = String.valueOf(bTodayDistance.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue())+getResources().getString(R.string.distance_unit_km);
				    }else{
				    	todayDistance_display = String.valueOf(nDistance)+getResources().getString(R.string.distance_unit_m);
				    }
					break;
				// 1: miles
				case 1:
					// Miles are always shown to one decimal, with no small-distance branch.
					float fDistance = (float)((double)nDistance *CommonAttributes.KM2MILE/1000);
			    	BigDecimal bTodayDistance = new BigDecimal(fDistance);
					todayDistance_display = String.valueOf(bTodayDistance.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue())+getResources().getString(R.string.distance_unit_mile);
					break;		
			}
			
			// Small-ring percentages are not capped, so 15000 steps against 10000 passes 150.
			curDistanceItem.setProgress(todayDistance*100 / distanceGoal,
					getString(R.string.premier_daily_running_distance),
					todayDistance_display);
			curStepItem.setProgress(nTodaySportCount*100 / stepGoal,
					getString(R.string.premier_daily_running_step),
					String.valueOf(nTodaySportCount));			
		}
			break;
		case 2:
			// Page 2 draws fixed figures (100 and "1"), and both small rings take the step
			// percentage with message strings formatted from constant arguments.
			mSportTasksView.setmSelectMode(2);
			mSportTasksView.setModeInfo(100,
					getString(R.string.premier_daily_user_title),
					String.valueOf(1),
					getString(R.string.premier_daily_user_state),
					getString(R.string.premier_daily_user_action),sleepMode);
			mSportTasksView.invalidate();
			
			curDistanceItem.setProgress(nTodaySportCount*100 / stepGoal,
					getString(R.string.premier_daily_running_sport_date),
					String.format(getResources().getString(R.string.premier_running_date_message), 1));
			
			curStepItem.setProgress(nTodaySportCount*100 / stepGoal,
					getString(R.string.premier_daily_running_friends),
					String.format(getResources().getString(R.string.premier_friends_message), 0));
			
			break;
		case 3:
			// Page 3 is built the same way as page 2, with the fixed figure 87 and constant
			// message arguments.
			mSportTasksView.setmSelectMode(3);
			mSportTasksView.setModeInfo(87,
					getString(R.string.premier_daily_health_title),
					String.valueOf(87),
					getString(R.string.premier_daily_health_state),
					getString(R.string.premier_daily_health_action),sleepMode);
			mSportTasksView.invalidate();
			curDistanceItem.setProgress(nTodaySportCount*100 / stepGoal,
					getString(R.string.premier_daily_running_sport),
					String.format(getResources().getString(R.string.premier_sport_message), 1, 30));
			
			curStepItem.setProgress(nTodaySportCount*100 / stepGoal,
					getString(R.string.premier_daily_running_sleep),
					String.format(getResources().getString(R.string.premier_sleep_message), 6, 40));
			
			break;
		case 4:
			mSportTasksView.setmSelectMode(4);
			mSportTasksView.invalidate();
			
			// Builds the sleep window for theDay D: D 21:00 minus one day gives D-1 21:00 as the
			// start; D 21:00 plus 43200000 ms (12 hours) is D+1 09:00, minus one day gives D 09:00
			// as the end. theDay must parse as "yyyy-MM-dd".
			String start_date = theDay;
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			ParsePosition pos = new ParsePosition(0);
			Date curViewDate_obj = formatter.parse(start_date+" 21:00:00", pos);
			Calendar calendarQuery = Calendar.getInstance();
            calendarQuery.setTime(curViewDate_obj);
            calendarQuery.add(Calendar.DATE, -1);

            Date sleepStartDate=calendarQuery.getTime(); 
            String start_sleep_date = formatter.format(sleepStartDate);            
            Date sleepEndDate = new Date(curViewDate_obj.getTime()+43200000L);
			calendarQuery.setTime(sleepEndDate);
            calendarQuery.add(Calendar.DATE, -1);
            sleepEndDate=calendarQuery.getTime(); 
            String end_sleep_date = formatter.format(sleepEndDate);
    		Iterator<Map.Entry<String, SportHistoryItem>> iter = IBraceletplusSQLiteHelper
			.getSportHistory(
					iBraceletplusHelper,
					"sport_history",
					CommonAttributes.history_date_sleep,
					start_sleep_date,
					end_sleep_date)
    				.getAlHistoryItem().entrySet().iterator();
    		// 144 ten-minute slots cover a full day. Keys are "date time" strings: hours 21-23 map
    		// to (hour-21)*6+minute/10 (21:00 is 0, 23:50 is 17), hours 0-9 to
    		// (hour+3)*6+minute/10 (00:00 is 18, 09:50 is 77), and any other hour falls to slot 0.
    		SleepItem sleepItems[] = new SleepItem[144];
    		int nDeepPiece = 0;
    		int nLightPiece = 0;
    		while (iter.hasNext()) {
    			Map.Entry<String, SportHistoryItem> entry = iter.next();					
    			String key = entry.getKey();
    			String keyTime = key.split(" ")[1];
    			String[] keyTimeItems = keyTime.split(":");
    			int hour = Integer.valueOf(keyTimeItems[0]);
    			int minute = Integer.valueOf(keyTimeItems[1]);									
    			int sleepIndex = 0;
    			if (hour >= 21){
    				sleepIndex = (hour-21)*6+minute/10;
    			}else if (hour <= 9){
    				sleepIndex = (hour+3)*6+minute/10;
    			}
    			Integer val = entry.getValue().getStep();
    			int type;
    			// Each record counts as ten minutes, classified by its step value: above
    			// sleep_awake is awake (type 1, not counted), above sleep_light is light sleep,
    			// and anything else is deep sleep.
    			if (val > CommonAttributes.sleep_awake) {
    				type = 1;
    			} else if (val > CommonAttributes.sleep_light) {
    				type = 2;
    				nLightPiece++;
    			} else {
    				type = 3;
    				nDeepPiece++;
    			}									
    			// A later record that lands on the same slot replaces the earlier item.
    			sleepItems[sleepIndex] = new SleepItem(type, CommonAttributes.sleep_item_angle);
    		}
    		
    		int deepMinute = nDeepPiece*10;
    		int lightMinute = nLightPiece*10;
    		int totalMinute = deepMinute+lightMinute;
    		// Sleep goal is read as hours through BleFragmentActivity's helper, with
    		// goal_sleep_default when nothing is stored.
    		String goalSleep = IBraceletplusSQLiteHelper
					.getRunningData(
							BleFragmentActivity.iBraceletplusHelper,
							"goal_sleep",
							String.valueOf(CommonAttributes.goal_sleep_default));
			// Example: 25 deep and 15 light pieces give 400 minutes; with an 8-hour goal,
			// 400*100/480 = 83, which is "good". Below 40 is "bad", 40 to 69 is "normal", and 70
			// or more is "good".
			int sleepRate = (totalMinute*100)/(60*Integer.valueOf(goalSleep));
			int hour = totalMinute/60;
			int minute = totalMinute%60;
			// 400 minutes formats as "06:40".
			String time = String.format("%1$02d:%2$02d",hour,minute);
			String sleepState;
			if (sleepRate < 40){
				sleepState = getString(R.string.premier_daily_sleep_state_bad);
			}else if (sleepRate < 70){
				sleepState = getString(R.string.premier_daily_sleep_state_normal);
			}else{
				sleepState = getString(R.string.premier_daily_sleep_state_good);
			}
			mSportTasksView.setModeInfo(sleepRate,
					getString(R.string.premier_daily_sleep_title),
					String.valueOf(sleepRate)+"%",
					sleepState,
					getString(R.string.premier_daily_sleep_action),sleepMode);		
			mSportTasksView.invalidate();
			
			 // hour and minute are reused for the deep-sleep and then the light-sleep split; both
			 // small rings are drawn fully filled and show only the durations.
			 hour = deepMinute/60;
			 minute = deepMinute%60;
			curDistanceItem.setProgress(100, 
					getString(R.string.sleep_deep),
					String.format(getResources().getString(R.string.premier_sport_message), hour, minute));
			
			 hour = lightMinute/60;
			 minute = lightMinute%60;
			curStepItem.setProgress(100, 
					getString(R.string.sleep_light),
					String.format(getResources().getString(R.string.premier_sport_message), hour, minute));
			break;
		default:
			break;
		}
	}
	
	/**
	 * Reads city, temperature and two weather icon resource ids from stored running data, with the
	 * "nothing" strings and 0 as defaults, and writes them into whichever of the views exist in
	 * the layout. Does nothing when the fragment has no activity.
	 */
	public void refreshWeatherUI() {
		BleFragmentActivity mainActivity = (BleFragmentActivity) getActivity();
		if (mainActivity != null) {
			final String tempCity = IBraceletplusSQLiteHelper
					.getRunningData(
							iBraceletplusHelper,
							CommonAttributes.P_WEATHER_TEMP_CITY,
							mainActivity.getString(R.string.weather_city_nothing));
			final String tempToday = IBraceletplusSQLiteHelper
					.getRunningData(
							iBraceletplusHelper,
							CommonAttributes.P_WEATHER_TEMP_TODAY,
							mainActivity.getString(R.string.weather_temp_nothing));

			final int fromImgId = Integer.valueOf(IBraceletplusSQLiteHelper
					.getRunningData(
							iBraceletplusHelper,
							CommonAttributes.P_WEATHER_FROM_IMG_ID,
							String.valueOf(0)));

			final int toImgId = Integer.valueOf(IBraceletplusSQLiteHelper
					.getRunningData(
							iBraceletplusHelper,
							CommonAttributes.P_WEATHER_TO_IMG_ID,
							String.valueOf(0)));

			if (mRootView != null) {
				TextView tvTempCity = (TextView) mRootView.findViewById(R.id.tv_temp_city);
				if (tvTempCity != null){					
					tvTempCity.setText(tempCity);
				}
				
				TextView tvTempToday = (TextView) mRootView.findViewById(R.id.tv_temp_today);
				if (tvTempToday != null){	
					String unitDesc = "";
					// Adds a degree unit only when a real temperature is stored, not the
					// weather_temp_nothing default. The choice comes from the stored distanceUnit:
					// 0 gives Celsius and any other value gives Fahrenheit.
					if (!tempToday.equalsIgnoreCase(mainActivity.getString(R.string.weather_temp_nothing))){
						int unit = Integer.valueOf(IBraceletplusSQLiteHelper
								.getRunningData(
										iBraceletplusHelper,
										"distanceUnit",
										String.valueOf(0)));
						if (unit == 0){
							unitDesc = mainActivity.getResources().getString(R.string.setting_temp_unit_c);
						}else{
							unitDesc = mainActivity.getResources().getString(R.string.setting_temp_unit_f);
						}
					}
					tvTempToday.setText(tempToday+unitDesc);
				}

				ImageView ivWeather_1 = (ImageView) mRootView.findViewById(R.id.ivWeather_1);
				if (ivWeather_1 != null){	
					ivWeather_1.setImageResource(fromImgId);
					// When both ids are equal only the second icon stays visible; INVISIBLE keeps
					// the first icon's space in the layout.
					if (fromImgId == toImgId){
						ivWeather_1.setVisibility(View.INVISIBLE);
					}else{
						ivWeather_1.setVisibility(View.VISIBLE);
					}
				}
				
				ImageView ivWeather_2 = (ImageView) mRootView.findViewById(R.id.ivWeather_2);
				if (ivWeather_2 != null){	
					ivWeather_2.setImageResource(toImgId);
				}
			}
		}
	}
	
	/**
	 * Run once per onCreateView. The statements that follow depend on their order: the bitmaps and
	 * paint are set first, then the battery and state views, and only after that the notify
	 * methods that draw on them.
	 */
	private void init() {
		//init matrix
		matrix = new Matrix();
		matrix.postScale(0.42f, 0.42f);
		
		//init bitmap
		ring_base_bmp = BitmapFactory.decodeResource(getResources(), R.drawable.running_bg);
		ring_sleep_base_bmp = BitmapFactory.decodeResource(getResources(), R.drawable.sleep_bg);
		ring_sleep_action_bmp = BitmapFactory.decodeResource(getResources(), R.drawable.sleep_action);
		ring_sleep_action_sleeping_bmp = BitmapFactory.decodeResource(getResources(), R.drawable.sleep_action_sleeping);
		
		ring_sleep_mode_bmp = BitmapFactory.decodeResource(getResources(), R.drawable.sleep_mode);
		ring_edit_goal_bmp = BitmapFactory.decodeResource(getResources(), R.drawable.edit_goal);
		small_ring_base_bmp = BitmapFactory.decodeResource(getResources(), R.drawable.running_small);
		main_item_normal_bmp = BitmapFactory.decodeResource(getResources(), R.drawable.main_item_normal);
		main_item_selected_bmp = BitmapFactory.decodeResource(getResources(), R.drawable.main_item_selected);

		main_item_running_bmp = BitmapFactory.decodeResource(getResources(), R.drawable.main_item_running);
		main_item_sleep_bmp = BitmapFactory.decodeResource(getResources(), R.drawable.main_item_sleep);
		main_item_friend_bmp = BitmapFactory.decodeResource(getResources(), R.drawable.main_item_friend);
		main_item_health_bmp = BitmapFactory.decodeResource(getResources(), R.drawable.main_item_health);
		
		mRingBmpPaint=new Paint();
		mRingBmpPaint.setColor(getResources().getColor(R.color.battery_full_color));
		mRingBmpPaint.setAntiAlias(true);
		mRingBmpPaint.setStyle(Paint.Style.FILL);
		ivBattery = (ImageView)mRootView.findViewById(R.id.ivBattery);
		tvConnectState = (TextView)mRootView.findViewById(R.id.tvConnectState);
		// Battery icon renderer built with the values 58 and 40; drawRect turns a 0..1 fraction
		// into a bitmap.
		mBatteryDrawCG = new DrawCG(mRootView.getContext(),58,40);	
		
		// Draws the weather once right away, then every readWeatherFromPreferencePeriod
		// milliseconds. The runnable posts itself again each time, so the loop continues until
		// onDetach removes it.
		refreshWeatherUI();
		// The Handler binds to the looper of the calling thread, so the runnable runs on the UI
		// thread where the views can be touched.
		refreshWeatherHandler = new Handler();  
		refreshWeatherRunnable = new Runnable() {  
		    @Override
		    public void run() {  
		    	refreshWeatherUI();
		        refreshWeatherHandler.postDelayed(this, CommonAttributes.readWeatherFromPreferencePeriod);  
		    }  
		};			
		// Start the initial runnable task by posting through the handler  
		refreshWeatherHandler.postDelayed(refreshWeatherRunnable, CommonAttributes.readWeatherFromPreferencePeriod);
		
		BleFragmentActivity mainActivity = (BleFragmentActivity) getActivity();
		if (mainActivity != null) {					
			
			// Seeds the connection, step, calorie and battery readouts from stored values so the
			// screen is filled before the first broadcast. Distance is derived from the step count
			// with calcDistance, as the receiver does, rather than read from storage.
			int state = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(
					BleFragmentActivity.iBraceletplusHelper,
					CommonAttributes.P_CUR_BLE_STATE,
					String.valueOf(0)));
			onNotifyBleState(state);
			
			int step = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(
					iBraceletplusHelper,
					CommonAttributes.P_TEMP_RUNNING_DATA_STEP,
					String.valueOf(0)));
			int distance = BleFragmentActivity.calcDistance(step);
			int calorie = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(
					iBraceletplusHelper,
					CommonAttributes.P_TEMP_RUNNING_DATA_CALORIE,
					String.valueOf(0)));
			OnNotifyRunningData(step, distance, calorie);
			
			int battery_value = Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(
					iBraceletplusHelper,
					CommonAttributes.P_TEMP_BATTERY_VALUE,
					String.valueOf(0)));
			onNotifyBatteryData(battery_value);
			
			// Listens for six actions; onReceive routes each one to its notify method.
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(CommonAttributes.ACTION_NOTIFY_RUNNING_DATA);
			intentFilter.addAction(CommonAttributes.ACTION_NOTIFY_BATTERY_DATA);
			intentFilter.addAction(CommonAttributes.ACTION_NOTIFY_BLE_STATE_CHANGED);
			intentFilter.addAction(CommonAttributes.ACTION_NOTIFY_WEATHER_DATA_3);			
			intentFilter.addAction(CommonAttributes.ACTION_NOTIFY_RSSI_DATA);
			intentFilter.addAction(CommonAttributes.ACTION_NOTIFY_AUTH_DEVICE);					
			mainActivity.registerReceiver(receiver, intentFilter);
		}
	}
	
    /**
     * Pairs with init(): unregisters the receiver registered there and stops the repeating weather
     * runnable.
     */
    @Override  
    public void onDetach() {  
        super.onDetach();  
        
		BleFragmentActivity mainActivity = (BleFragmentActivity) getActivity();
		if (mainActivity != null) {
			mainActivity.unregisterReceiver(receiver);

		}
		refreshWeatherHandler.removeCallbacks(refreshWeatherRunnable);
    }
	
    private TextView tvRssi;
    
    /**
     * Code 200 hides the authorisation warning text and any other code shows it; the receiver
     * passes 200 when the intent has no error_code extra.
     */
    protected void onNotifyAuthDevice(int error_code) {
		TextView tvAuth = (TextView)mRootView.findViewById(R.id.tv_auth);
		switch(error_code){
			case 200:
				if (tvAuth != null){
					tvAuth.setVisibility(View.INVISIBLE);
				}
				break;
			default:
				if (tvAuth != null){
					tvAuth.setVisibility(View.VISIBLE);
				}
				break;
		}
	}
	
	/**
	 * Live version of refreshData page 1, used for broadcasts and the initial seed. It acts only
	 * when the step page shows today, reads the goals again, and discards any exception, leaving
	 * the screen as it was.
	 */
	public void OnNotifyRunningData(int step, int distance, int calorie) {

		try {
			if (curType == 1){
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				Date today = new Date();			
				String todayDate = sdf.format(today);
				if (curDate.equalsIgnoreCase(todayDate)){
					int nTodaySportCount = step;
					final int stepGoal = Integer
							.valueOf(IBraceletplusSQLiteHelper.getRunningData(
									PremierMainActivity.iBraceletplusHelper,
									"goal_step",
									String.valueOf(CommonAttributes.goal_step_default)));
					final int distanceGoal = Integer
							.valueOf(IBraceletplusSQLiteHelper.getRunningData(
									PremierMainActivity.iBraceletplusHelper,
									"goal_distance",
									String.valueOf(CommonAttributes.goal_distance_default)));
					final int calorieGoal = Integer
							.valueOf(IBraceletplusSQLiteHelper.getRunningData(
									PremierMainActivity.iBraceletplusHelper,
									"goal_calorie",
									String.valueOf(CommonAttributes.goal_calorie_default)));
					// The cap overwrites nTodaySportCount, while the small step ring below still
					// uses the uncapped step parameter.
					nTodaySportCount = ((stepGoal-nTodaySportCount)<0?stepGoal:nTodaySportCount);
					int exercise = (nTodaySportCount*100 / stepGoal + distance*100 / distanceGoal + calorie*100 / calorieGoal)/3;
					PremierSportTasksView stView = (PremierSportTasksView)mRootView.findViewById(R.id.sport_tasks_view);
					stView.setProgress(exercise,
							getString(R.string.premier_daily_running),
							String.valueOf(exercise)+"%",
							getString(R.string.premier_daily_running_calories_used),
							String.valueOf(calorie),
							getString(R.string.premier_daily_running_goal),
							String.valueOf(stepGoal));
					int nDistance = distance;
					String todayDistance_display = "";
					switch(Integer.valueOf(IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, "distanceUnit", String.valueOf(0)))){
						// kilometres / metres
						default:
							if (nDistance > 1000){
						    	float fDistance = (float)((double)nDistance/1000);
						    	BigDecimal bTodayDistance = new BigDecimal(fDistance);
								todayDistance_display = String.valueOf(bTodayDistance.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue())+getResources().getString(R.string.distance_unit_km);
						    }else{
						    	todayDistance_display = String.valueOf(nDistance)+getResources().getString(R.string.distance_unit_m);
						    }
							break;
						// 1: miles
						case 1:
							float fDistance = (float)((double)nDistance *CommonAttributes.KM2MILE/1000);
					    	BigDecimal bTodayDistance = new BigDecimal(fDistance);
							todayDistance_display = String.valueOf(bTodayDistance.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue())+getResources().getString(R.string.distance_unit_mile);
							break;		
					}
					
					curDistanceItem.setProgress(distance*100 / distanceGoal,
							getString(R.string.premier_daily_running_distance),
							todayDistance_display);
					curStepItem.setProgress(step*100 / stepGoal,
							getString(R.string.premier_daily_running_step),
							String.valueOf(step));			
				}				
			}
			
		} catch (Exception e) {
		}
	}
	private Handler refreshWeatherHandler;
	private Runnable refreshWeatherRunnable;
	private ImageView ivBattery;
	/**
	 * Last battery fraction (0..1), kept so onNotifyBleState can redraw the icon without a new
	 * battery value.
	 */
	private double dCurBatteryProgress;
	private TextView tvConnectState;
	private DrawCG mBatteryDrawCG;
	/**
	 * Registered in init() and removed in onDetach. Each branch reads its extras with defaults: 0
	 * for counts, state, rssi and battery, and 200 for error_code.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (action
					.equals(CommonAttributes.ACTION_NOTIFY_RUNNING_DATA)) {

				int step = intent.getIntExtra(
						"stepCount", 0);				
				// Distance is not sent with the intent; it is derived from the step count.
				int distance = BleFragmentActivity.calcDistance(step);
				int calorie = intent.getIntExtra(
						"calorieCount", 0);

				OnNotifyRunningData(step, distance, calorie);
			}else if (action.equals(CommonAttributes.ACTION_NOTIFY_BLE_STATE_CHANGED)){
				int state = intent.getIntExtra("state", 0);					
				onNotifyBleState(state);
			}else if (action.equals(CommonAttributes.ACTION_NOTIFY_WEATHER_DATA_3)){
				refreshWeatherUI();			
			}else if (action.equals(CommonAttributes.ACTION_NOTIFY_RSSI_DATA)){
				int rssi = intent.getIntExtra("rssi", 0);					
				onNotifyBleRssi(rssi);
			}else if (action.equals(CommonAttributes.ACTION_NOTIFY_BATTERY_DATA)){
				int data = intent.getIntExtra("battery", 0);					
				// The battery value is stored before it is drawn, so init() can restore it the
				// next time the view is created.
				IBraceletplusSQLiteHelper.addRunningData(
						iBraceletplusHelper,
						CommonAttributes.P_TEMP_BATTERY_VALUE,
						String.valueOf(data));
				onNotifyBatteryData(data);					
			}else if (action.equals(CommonAttributes.ACTION_NOTIFY_AUTH_DEVICE)){
				int error_code = intent.getIntExtra("error_code", 200);					
				onNotifyAuthDevice(error_code);
			}
		}
	};

	/**
	 * Uses the mainActivity field set in onCreateView, so it needs a created view. Unknown states
	 * keep the "disconnected" text.
	 */
	public void onNotifyBleState(int state) {

		Resources res = mainActivity.getResources();
		String stateText = res.getString(R.string.state_disconnected);
		switch (state) {
		case CommonAttributes.ble_disconnected:
			stateText = res.getString(R.string.state_disconnected);
			
			// On disconnect the stored battery value is set to 0 and the icon is emptied.
			IBraceletplusSQLiteHelper.addRunningData(
					iBraceletplusHelper,
					CommonAttributes.P_TEMP_BATTERY_VALUE,
					String.valueOf(0));
			onNotifyBatteryData(0);
			
			break;
		case CommonAttributes.ble_connecting:
			stateText = res.getString(R.string.state_connecting);
			break;
		case CommonAttributes.ble_connected:
			stateText = res.getString(R.string.state_connected);
			// A fresh connection starts the activity's device authorisation thread; its result
			// comes back as ACTION_NOTIFY_AUTH_DEVICE.
			mainActivity.startAuthDeviceThread();
			
			break;
		case CommonAttributes.ble_connected_completed:
			stateText = res.getString(R.string.state_connected_completed);
			break;
		case CommonAttributes.ble_connected_failed:
			stateText = res.getString(R.string.state_connected_failed);
			break;
		case CommonAttributes.ble_send_data_failed:
			stateText = res.getString(R.string.state_send_data_failed);
			break;
		default:
			break;
		}
		
		tvConnectState.setText(stateText);
		if (ivBattery != null){
			// Redraws the battery icon from the last fraction on every state change; after a
			// disconnect that fraction is 0.
			ivBattery.setImageBitmap(mBatteryDrawCG.drawRect(dCurBatteryProgress));
		}
	}
	public static Bitmap getRing_sleep_action_sleeping_bmp() {
		return ring_sleep_action_sleeping_bmp;
	}
	public static void setRing_sleep_action_sleeping_bmp(
			Bitmap ring_sleep_action_sleeping_bmp) {
		PremierMainFragment.ring_sleep_action_sleeping_bmp = ring_sleep_action_sleeping_bmp;
	}
	
	/**
	 * When the stored sleeping flag is on, this only shows a short toast; the page and data are
	 * not changed.
	 */
	private void enterSleepingMode() {
		BleFragmentActivity mainActivity = (BleFragmentActivity) getActivity();
		if (mainActivity != null) {
			Toast.makeText(mainActivity, R.string.sleep_not_support_tips, Toast.LENGTH_SHORT).show();
		}		
	}
	
	public void onNotifyBatteryData(int data) {

		if (ivBattery != null){
			// Converts a percentage to a fraction, so 75 becomes 0.75. The value is stored only
			// when the battery view exists.
			double dbData = (double)data/100;
			dCurBatteryProgress = dbData;
			ivBattery.setImageBitmap(mBatteryDrawCG.drawRect(dbData));
		}
	}

	/**
	 * Maps RSSI in dBm to five signal icons using strict thresholds: -45 gives 4 bars, -70 gives 2
	 * (above -80 but not above -65), and exactly -95 gives 0. The raw value is also shown as text.
	 */
	private void onNotifyBleRssi(int rssi) {
		int signalImg;
		if (rssi > -50) {
			signalImg = R.drawable.icon_signal4;
		} else if (rssi > -65) {
			signalImg = R.drawable.icon_signal3;
		} else if (rssi > -80) {
			signalImg = R.drawable.icon_signal2;
		} else if (rssi > -95) {
			signalImg = R.drawable.icon_signal1;
		} else {
			signalImg = R.drawable.icon_signal0;
		}

		if (ivSignal != null) {
			ivSignal.setImageResource(signalImg);
		}
		
		if (tvRssi != null){
			tvRssi.setText(String.valueOf(rssi));
		}
	}
}
