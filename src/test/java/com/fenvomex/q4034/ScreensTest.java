package com.fenvomex.q4034;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.webkit.WebView;

import com.fenvomex.q4034.theme.premier.HtmlContentActivity;
import com.fenvomex.q4034.theme.premier.PremierAboutFragment;
import com.fenvomex.q4034.theme.premier.PremierGoalSettingFragment;
import com.fenvomex.q4034.theme.premier.PremierMainActivity;
import com.fenvomex.q4034.theme.premier.PremierNoticeFragment;
import com.fenvomex.q4034.theme.premier.PremierSettingNotifyInfoFragment;
import com.fenvomex.q4034.theme.premier.PremierSettingUserInfoFragment;
import com.fenvomex.q4034.theme.premier.PremierSportScheduleFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	private Application app;
	private IBraceletplusSQLiteHelper helper;
	private PremierMainActivity activity;

	@Before
	public void setUp() {
		AppHost.reset();
		app = RuntimeEnvironment.getApplication();
		helper = new IBraceletplusSQLiteHelper(app, CommonAttributes.APP_DBNAME, null, CommonAttributes.APP_DBVER);
	}

	private String stored(String key) {
		// A missing key reads as an empty string.
		return IBraceletplusSQLiteHelper.getRunningData(helper, key, "");
	}

	@Test
	public void messageBoxOpensTheNoticesWhichDeleteOnConfirm() throws Exception {
		IBraceletplusSQLiteHelper.insertNotice(helper, CommonAttributes.notice_type_disconnected_system, "Lost the link to Band A", "2026-12-11 10:00");
		activity = Robolectric.buildActivity(PremierMainActivity.class).setup().get();
		activity.findViewById(R.id.llMessageBox).performClick();
		activity.getFragmentManager().executePendingTransactions();
		final android.app.Fragment shown = activity.getFragmentManager().findFragmentById(R.id.content_pane);
		assertTrue(shown instanceof PremierNoticeFragment);

		final ListView list = (ListView) shown.getView().findViewById(R.id.notice_listView);
		// the notices are loaded on a worker, but the list changes only on the UI thread
		((Thread) ReflectionHelpers.getField(shown, "mThread")).join();
		// The worker has finished, yet its update is still waiting on the UI thread, so the list
		// stays empty until the looper runs.
		assertEquals(0, list.getAdapter().getCount());
		AppHost.waitFor(() -> list.getAdapter().getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Lost the link to Band A", ((TextView) row.findViewById(R.id.ItemTitle)).getText().toString());
		row.findViewById(R.id.ivActionConfirm).performClick();
		AppHost.run();
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(0, IBraceletplusSQLiteHelper.getNotices(helper, 1).getAllNoticeItems().size());
	}

	/** The phone's picture store, which Robolectric lacks: keeps one picture in a file. */
	public static class PictureStore extends android.content.ContentProvider {
		private File file;

		@Override
		public boolean onCreate() {
			// The picture lives in the cache folder, where the share test checks that bytes were
			// written.
			file = new File(getContext().getCacheDir(), "picture");
			return true;
		}

		@Override
		public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
			// Every insert gives id 1 whatever the values, so the shared picture always ends in
			// media/1.
			return android.net.Uri.withAppendedPath(uri, "1");
		}

		@Override
		public android.os.ParcelFileDescriptor openFile(android.net.Uri uri, String mode) throws java.io.FileNotFoundException {
			// Opens the one file in the mode asked for, so a write goes straight into it.
			return android.os.ParcelFileDescriptor.open(file, android.os.ParcelFileDescriptor.parseMode(mode));
		}

		@Override
		public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
			return 1;
		}

		@Override
		public int delete(android.net.Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(android.net.Uri uri) {
			return "image/jpeg";
		}
	}

	@Test
	public void shareOffersAPictureOfTheScreen() {
		// Registered under the media authority before the activity starts, so the share's insert
		// and write reach this store.
		Robolectric.setupContentProvider(PictureStore.class, "media");
		activity = Robolectric.buildActivity(PremierMainActivity.class).setup().get();
		activity.findViewById(R.id.llShare).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		// The path is the one the share inserted under; the trailing 1 comes from
		// PictureStore.insert.
		assertEquals("content://media/external/images/media/1", send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
		// A non-empty file shows that the screen was written through openFile.
		assertTrue(new File(app.getCacheDir(), "picture").length() > 0);
	}

	@Test
	public void cameraSavesAPictureWhenTheBandAsks() {
		activity = Robolectric.buildActivity(PremierMainActivity.class).setup().get();
		AppHost.show(activity, new CameraFragment());
		// The band's request arrives as this broadcast while the camera screen is shown.
		app.sendBroadcast(new Intent(CommonAttributes.ACTION_TAKE_PICTURE));
		AppHost.run();
		File[] pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
		assertEquals(1, pictures.length);
		assertTrue(pictures[0].getName().endsWith(".jpg"));
	}

	/** Opens the user info row's wheel and drags it up by two rows. */
	static void pickTwoRowsOn(View root, int rowId) {
		root.findViewById(rowId).performClick();
		Application app = RuntimeEnvironment.getApplication();
		View wheel = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.sport_purpose);
		// Wheel rows are 40 dp, scaled to pixels by the screen density.
		float rowHeight = 40 * app.getResources().getDisplayMetrics().density;
		long now = SystemClock.uptimeMillis();
		// Going down on row 3 and moving to row 1 drags two rows up, with all events at one
		// timestamp.
		wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 3 * rowHeight, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, rowHeight, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, rowHeight, 0));
	}

	@Test
	public void userInfoStoresAPickedHeightSendsItAndMarksTheProfileForUpload() {
		activity = Robolectric.buildActivity(PremierMainActivity.class).setup().get();
		View root = AppHost.show(activity, new PremierSettingUserInfoFragment());
		// 170 + 2
		pickTwoRowsOn(root, R.id.llHeight);
		assertEquals("172", stored("Height"));
		assertEquals("true", stored(CommonAttributes.P_UPDATE_USERINFO_STATE));
		// and sent to the band
		assertEquals("setpersonalinfo", shadowOf(app).getNextStartedService().getStringExtra("cmd"));
		assertEquals("172", ((TextView) root.findViewById(R.id.tvHeight)).getText().toString());
	}

	@Test
	public void goalSettingStoresAPickedStepGoalWithItsDistanceAndCalories() {
		// With a stride of 80, the distance is 8000 × 80 / 100 = 6400 m, so the stride is taken in
		// centimetres.
		IBraceletplusSQLiteHelper.addRunningData(helper, "StepStride", "80");
		activity = Robolectric.buildActivity(PremierMainActivity.class).setup().get();
		View root = AppHost.show(activity, new PremierGoalSettingFragment());
		root.findViewById(R.id.llStep).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((com.wangjie.wheelview.WheelView) dialog.findViewById(R.id.wheel_view_wv)).setSeletion(6);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.run();
		assertEquals("8000", stored("goal_step"));
		assertEquals("6400", stored("goal_distance"));
		assertEquals("349", stored("goal_calorie"));
		assertEquals("6400m", ((TextView) root.findViewById(R.id.tvDistance)).getText().toString());
	}

	@Test
	public void notifySwitchesStoreTheirKeysAndAntiLostTellsTheService() {
		activity = Robolectric.buildActivity(PremierMainActivity.class).setup().get();
		View root = AppHost.show(activity, new PremierSettingNotifyInfoFragment());
		ViewGroup rows = (ViewGroup) root.findViewById(R.id.function_setting);
		// There are five switch rows: row 0 is anti-lost and row 3 is new calls.
		assertEquals(5, rows.getChildCount());
		((Checkable) rows.getChildAt(0).findViewById(R.id.switch_id)).toggle();
		assertEquals("true", stored(CommonAttributes.P_ENABLE_ANTI_LOST));
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals("startRssiMode", started.getStringExtra("cmd"));
		assertTrue(started.getBooleanExtra("enable", false));

		((Checkable) rows.getChildAt(3).findViewById(R.id.switch_id)).toggle();
		assertEquals("false", stored(CommonAttributes.P_ENABLE_NEW_CALL));
	}

	@Test
	public void aboutLicenceRowOpensThePage() {
		activity = Robolectric.buildActivity(PremierMainActivity.class).setup().get();
		View root = AppHost.show(activity, new PremierAboutFragment());
		assertEquals(activity.getString(R.string.app_ver, "1.0", "150316.2"), ((TextView) root.findViewById(R.id.tvAppVer)).getText().toString());
		root.findViewById(R.id.llSoftLicense).performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		// The licence page is chosen by the raw resource id passed in the intent.
		assertEquals(R.raw.softwarelicense, started.getIntExtra("raw_id", 0));

		// Starting the page from that same intent loads the raw HTML into the web view.
		HtmlContentActivity page = Robolectric.buildActivity(HtmlContentActivity.class, started).setup().get();
		assertEquals(activity.getString(R.string.soft_license), ((TextView) page.findViewById(R.id.tvTitle)).getText().toString());
		String html = shadowOf((WebView) page.findViewById(R.id.wvContent)).getLastLoadDataWithBaseURL().data;
		assertTrue(html.contains("<h1>Software licence</h1>"));
	}

	@Test
	public void sportScheduleSeekBarAt80Shows19500Steps() {
		activity = Robolectric.buildActivity(PremierMainActivity.class).setup().get();
		View root = AppHost.show(activity, new PremierSportScheduleFragment());
		((SeekBar) root.findViewById(R.id.sport_schedule_seekbar)).setProgress(80);
		// 19500 steps give 13.65 km, which is 0.7 m a step.
		assertEquals("19500", ((TextView) root.findViewById(R.id.tvSchedulePurpose)).getText().toString());
		assertEquals("13.65", ((TextView) root.findViewById(R.id.tvSchedulePurposeDistance)).getText().toString());
		assertEquals("745", ((TextView) root.findViewById(R.id.tvSchedulePurposeCalories)).getText().toString());
	}
}
