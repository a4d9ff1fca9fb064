package com.fenvomex.q4034;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvomex.q4034.theme.premier.PremierMainActivity;
import com.fenvomex.q4034.theme.premier.PremierSettingUserInfoFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import standin.StandInBand;
import standin.StandInMemberServer;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	private StandInMemberServer server;
	private IBraceletplusSQLiteHelper helper;

	@Before
	public void setUp() throws Exception {
		// The service is held statically across tests, so it is dropped before each one.
		AppHost.reset();
		server = StandInMemberServer.start();
		// Same database name and version as the app, so the test reads and writes what the app
		// sees.
		helper = new IBraceletplusSQLiteHelper(RuntimeEnvironment.getApplication(), CommonAttributes.APP_DBNAME, null, CommonAttributes.APP_DBVER);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** One request to the member server as the app makes it. */
	static JSONObject call(String path, String action, JSONObject body) throws Exception {
		// setDoOutput makes this a POST; the body is the app's envelope with the command, a
		// sequence id and a version around the request body.
		HttpURLConnection conn = (HttpURLConnection) new URL("https://api.example:8081/" + path).openConnection();
		conn.setDoOutput(true);
		OutputStream out = conn.getOutputStream();
		out.write(new JSONObject().put("action_cmd", action).put("seq_id", "1").put("version", "1.0").put("body", body).toString()
				.getBytes(StandardCharsets.UTF_8));
		out.close();
		InputStream in = conn.getInputStream();
		JSONObject answer = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		in.close();
		return answer;
	}

	/** Registers and logs in a user on the server; returns the token. */
	static String account(String name) throws Exception {
		JSONObject user = new JSONObject().put("username", name).put("pwd", "secret1");
		call("ronaldo-member", "register", user);
		// The register answer is ignored, so a name already registered still gets a token if the
		// password matches.
		return call("ronaldo-member", "login", user).getJSONObject("body").getString("tid");
	}

	private void logIn(String name, String tid) {
		// Writes what a completed login stores, without going through the screens.
		IBraceletplusSQLiteHelper.addRunningData(helper, CommonAttributes.P_USER_PASSPORT, tid);
		IBraceletplusSQLiteHelper.addRunningData(helper, CommonAttributes.P_USER_NAME, name);
	}

	private static void fill(Activity activity, String name, String password) {
		((EditText) activity.findViewById(R.id.etName)).setText(name);
		((EditText) activity.findViewById(R.id.etPassword)).setText(password);
	}

	@Test
	public void registerThenLogInThroughTheScreens() throws Exception {
		final RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		fill(register, "ann@example.com", "secret1");
		register.findViewById(R.id.llRegister).performClick();
		AppHost.waitFor(() -> register.isFinishing());
		// After registering, the app goes to login rather than the main screen, and the settings
		// pane still offers login.
		assertEquals(LoginActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
		// registered, not yet logged in
		PremierMainActivity main = Robolectric.buildActivity(PremierMainActivity.class).setup().get();
		assertEquals(main.getString(R.string.setting_user_info_login),
				((TextView) AppHost.show(main, new PremierSettingUserInfoFragment()).findViewById(R.id.tvLogin)).getText().toString());

		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		fill(login, "ann@example.com", "secret1");
		login.findViewById(R.id.llLogin).performClick();
		AppHost.waitFor(() -> login.isFinishing());
		assertEquals(PremierMainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertEquals("ann@example.com", IBraceletplusSQLiteHelper.getRunningData(helper, CommonAttributes.P_USER_NAME, ""));
		String tid = IBraceletplusSQLiteHelper.getRunningData(helper, CommonAttributes.P_USER_PASSPORT, "");
		// The passport stored by the login screen must be one the server accepts.
		assertEquals("200", call("ronaldo-member", "member_info", new JSONObject().put("tid", tid)).getString("error_code"));
	}

	@Test
	public void registerAndLoginRefuseBadInput() throws Exception {
		final RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		fill(register, "not-an-address", "secret1");
		register.findViewById(R.id.llRegister).performClick();
		// The address format is checked on the screen before any request, so the error is on the
		// field at once, with no waiting.
		assertEquals(register.getString(R.string.app_login_username_format_invalid),
				((EditText) register.findViewById(R.id.etName)).getError().toString());

		account("ann@example.com");
		fill(register, "ann@example.com", "secret1");
		register.findViewById(R.id.llRegister).performClick();
		// A second registration of a name is refused by the server; the screen shows a toast and
		// stays open.
		AppHost.waitFor(() -> register.getString(R.string.app_register_error_499).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(register.isFinishing());

		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		fill(login, "ann@example.com", "short");
		login.findViewById(R.id.llLogin).performClick();
		// Length is checked on the screen against 6 to 16 characters.
		assertEquals(login.getString(R.string.app_login_password_len_invalid, 6, 16), ((EditText) login.findViewById(R.id.etPassword)).getError().toString());
		fill(login, "ann@example.com", "wrong-password");
		login.findViewById(R.id.llLogin).performClick();
		AppHost.waitFor(() -> login.getString(R.string.app_login_error).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		// A refused login stores no passport.
		assertEquals("", IBraceletplusSQLiteHelper.getRunningData(helper, CommonAttributes.P_USER_PASSPORT, ""));
	}

	@Test
	public void startupFetchesProfileAndBoundBandsAndUploadsThePositionAndLogoutForgetsThem() throws Exception {
		String tid = account("ann@example.com");
		call("ronaldo-member", "user_add", new JSONObject().put("tid", tid).put("uid", "u1").put("name", "Ann").put("gender", 0)
				.put("height", "182").put("weight", "61").put("stride", "74").put("birth", "1990-05-01"));
		call("ronaldo-gearcenter", "gear_auth", new JSONObject().put("tid", tid).put("mac_id", "C0:FF:EE:00:00:01").put("device_name", "Band+A"));
		logIn("ann@example.com", tid);
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location position = new Location(LocationManager.GPS_PROVIDER);
		position.setLatitude(48.25);
		position.setLongitude(16.5);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(position);

		PremierMainActivity activity = Robolectric.buildActivity(PremierMainActivity.class).setup().get();
		// Profile, bands and position arrive by separate requests in no fixed order, so the wait
		// covers all three.
		AppHost.waitFor(() -> IBraceletplusSQLiteHelper.getBindedDevices(helper).getAllItems().size() == 1
				&& "182".equals(IBraceletplusSQLiteHelper.getRunningData(helper, "Height", "")) && server.positions.length() == 1);
		assertEquals("Ann", IBraceletplusSQLiteHelper.getRunningData(helper, "nickname", ""));
		assertEquals("0", IBraceletplusSQLiteHelper.getRunningData(helper, "Gender", ""));
		// The name sent as "Band+A" is expected back with a space.
		assertEquals("Band A", IBraceletplusSQLiteHelper.getBindedDevices(helper).getAllItems().values().iterator().next().getBleDeviceName());
		assertEquals("48.25", server.positions.getJSONObject(0).getString("lat"));
		assertEquals("16.5", server.positions.getJSONObject(0).getString("long"));

		View userInfo = AppHost.show(activity, new PremierSettingUserInfoFragment());
		assertEquals("1990", ((TextView) userInfo.findViewById(R.id.tvBirthday)).getText().toString());
		assertEquals(activity.getString(R.string.setting_user_info_logout), ((TextView) userInfo.findViewById(R.id.tvLogin)).getText().toString());
		userInfo.findViewById(R.id.llLogin).performClick();
		// Logout clears the passport first. The profile values and the server token go with it, so
		// the token now answers "41004" instead of "200".
		AppHost.waitFor(() -> IBraceletplusSQLiteHelper.getRunningData(helper, CommonAttributes.P_USER_PASSPORT, "").isEmpty());
		assertEquals("", IBraceletplusSQLiteHelper.getRunningData(helper, "Height", ""));
		assertEquals("41004", call("ronaldo-member", "member_info", new JSONObject().put("tid", tid)).getString("error_code"));
	}

	@Test
	public void profileIsAddedWhenTheServerHasNone() throws Exception {
		String tid = account("ann@example.com");
		logIn("ann@example.com", tid);
		IBraceletplusSQLiteHelper.addRunningData(helper, "Height", "175");
		Robolectric.buildActivity(PremierMainActivity.class).setup();
		// The server has no profile here, so the app uploads the locally stored height, under the
		// local userid.
		AppHost.waitFor(() -> call("ronaldo-member", "member_info", new JSONObject().put("tid", tid))
				.getJSONObject("body").getJSONArray("userinfo").length() == 1);
		JSONObject profile = call("ronaldo-member", "member_info", new JSONObject().put("tid", tid)).getJSONObject("body")
				.getJSONArray("userinfo").getJSONObject(0);
		assertEquals("175", profile.getString("height"));
		assertEquals(IBraceletplusSQLiteHelper.getRunningData(helper, "userid", ""), profile.getString("uid"));
	}

	@Test
	public void authOnConnectBindsTheBandAndABandBoundElsewhereIsRefused() throws Exception {
		StandInBand band = new StandInBand("Band Q4034", "C0:FF:EE:00:40:34");
		IBraceletplusSQLiteHelper.insertDeviceInfoData(helper, band.name, band.address);
		final String annTid = account("ann@example.com");
		logIn("ann@example.com", annTid);
		Robolectric.buildActivity(PremierMainActivity.class).setup();
		AppHost.waitFor(() -> call("ronaldo-member", "member_device_info", new JSONObject().put("tid", annTid))
				.getJSONObject("body").getJSONArray("deviceinfo").length() == 1);
		// The sync flag is set only after the binding is done, so the wait makes the band list
		// final.
		AppHost.waitFor(() -> "true".equals(IBraceletplusSQLiteHelper.getRunningData(helper, "Enable_Sync_History_data", "")));
		JSONArray bands = call("ronaldo-member", "member_device_info", new JSONObject().put("tid", annTid)).getJSONObject("body").getJSONArray("deviceinfo");
		assertEquals(band.address, bands.getJSONObject(0).getString("mac_id"));

		// A second account on the same band: binding is refused, the dialog names the other
		// account masked, and the app lets the link go.
		logIn("bob@example.com", account("bob@example.com"));
		final Activity activity = Robolectric.buildActivity(PremierMainActivity.class).setup().get();
		AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		TextView text = (TextView) shadowOf(dialog).getView().findViewById(R.id.text);
		assertEquals(activity.getString(R.string.app_mac_was_binded, "ann***com"), text.getText().toString());
		AppHost.run();
		assertFalse(band.isConnected());
	}

	@Test
	public void exitUploadsABirthYearPickedOnTheUserInfoScreen() throws Exception {
		String tid = account("ann@example.com");
		call("ronaldo-member", "user_add", new JSONObject().put("tid", tid).put("uid", "u1").put("name", "Ann").put("gender", 0)
				.put("height", "182").put("weight", "61").put("stride", "74").put("birth", "1990-05-01"));
		logIn("ann@example.com", tid);
		PremierMainActivity activity = Robolectric.buildActivity(PremierMainActivity.class).setup().get();
		AppHost.waitFor(() -> "182".equals(IBraceletplusSQLiteHelper.getRunningData(helper, "Height", "")));
		// 1990 + 2
		ScreensTest.pickTwoRowsOn(AppHost.show(activity, new PremierSettingUserInfoFragment()), R.id.llBirthday);

		// the second press of back exits; the looper is not run from here on, since the upload's
		// handler ends the process
		activity.exit();
		// The wait below uses real time rather than AppHost.waitFor, because running the looper
		// would deliver the handler's message and end the process. Removing the messages keeps
		// that from happening later.
		activity.exit();
		java.lang.reflect.Field field = PremierMainActivity.class.getDeclaredField("updateUserInfoHandler");
		field.setAccessible(true);
		android.os.Handler handler = (android.os.Handler) field.get(activity);
		long end = System.currentTimeMillis() + 10000;
		// Only the upload, on its own thread, can post to the handler, so the loop waits for it
		// without running the looper.
		while (!handler.hasMessages(0) && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		assertTrue(handler.hasMessages(0));
		handler.removeCallbacksAndMessages(null);
		// Two rows down from the stored year changes only the year; month and day are kept.
		assertEquals("1992-05-01", call("ronaldo-member", "member_info", new JSONObject().put("tid", tid)).getJSONObject("body")
				.getJSONArray("userinfo").getJSONObject(0).getString("birth"));
	}

	@Test
	public void updatePaneShowsWhenTheServedVersionIsNewer() throws Exception {
		final PremierMainActivity activity = Robolectric.buildActivity(PremierMainActivity.class).setup().get();
		final View pane = activity.findViewById(R.id.llUpdatePane);
		AppHost.waitFor(() -> pane.getVisibility() == View.VISIBLE);
	}
}
