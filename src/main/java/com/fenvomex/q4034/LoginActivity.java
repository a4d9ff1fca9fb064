package com.fenvomex.q4034;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.fenvomex.q4034.theme.premier.PremierMainActivity;
import com.fenvomex.q4034.utils.LoadingDialog;
import com.fenvomex.q4034.utils.SysUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login screen. It checks the address and password, posts the login on a background thread and, on
 * error_code 200, stores the returned tid and the username, then opens PremierMainActivity.
 */
public class LoginActivity extends Activity {
	private String TAG = "Login activity";

	protected String username;
	protected String password;
	protected LoadingDialog operatingDialog;

	private IBraceletplusSQLiteHelper iBraceletplusHelper;

	protected Thread loginThread = null;

	/**
	 * This field is built while the activity is constructed on the main thread, so results are
	 * handled there and may show toasts and start activities.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			try {
				String result = msg.getData().getString("result");
				Log.i(TAG, "result:" + result);
				// When the request failed, login() returns "", which makes this throw
				// JSONException and show the error toast.
				JSONObject resultObj = new JSONObject(result);

				// Only 200 counts as success; any other code shows the same generic login error.
				int errorCode = Integer.valueOf((String) resultObj.get("error_code"));
				Log.w(TAG, "login result : " + errorCode);
				switch (errorCode) {
				case 200:
					IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper, CommonAttributes.P_USER_PASSPORT,
							resultObj.getJSONObject("body").getString("tid"));
					IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper, CommonAttributes.P_USER_NAME, username);
					startActivity(new Intent(LoginActivity.this, PremierMainActivity.class));
					finish();
					break;
				default:
					Toast.makeText(LoginActivity.this, R.string.app_login_error, Toast.LENGTH_LONG).show();
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(LoginActivity.this, R.string.app_login_error, Toast.LENGTH_LONG).show();
			} finally {
				loginThread = null;
				operatingDialog.dismiss();
			}

			return true;
		}
	});

	/**
	 * This runs on loginThread to keep the network call off the main thread. The response text
	 * goes back through handler.
	 */
	Runnable runnable = new Runnable() {
		public void run() {
			String result = login(username, password);

			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("result", result);
			msg.setData(data);

			handler.sendMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		init();
	}

	private void init() {
		initDb();

		LinearLayout llRegister = (LinearLayout) findViewById(R.id.llRegister);
		llRegister.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
				finish();
			}
		});

		LinearLayout llLogin = (LinearLayout) findViewById(R.id.llLogin);
		llLogin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				EditText etName = (EditText) findViewById(R.id.etName);
				EditText etPassword = (EditText) findViewById(R.id.etPassword);

				username = etName.getText().toString();
				password = etPassword.getText().toString();

				// The checks run in order: empty name, address format, then password length. Only
				// the first failing field gets an error.
				if (username == null || username.trim().equals("")) {
					etName.setError(getResources().getString(R.string.app_login_username_missed));
				} else if (!username.matches("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$")) {
					etName.setError(getResources().getString(R.string.app_login_username_format_invalid));
				} else if (password == null || password.trim().equals("") || password.length() < CommonAttributes.PWD_LEN_MIN
						|| password.length() > CommonAttributes.PWD_LEN_MAX) {
					etPassword.setError(String.format(getResources().getString(R.string.app_login_password_len_invalid),
							CommonAttributes.PWD_LEN_MIN, CommonAttributes.PWD_LEN_MAX));
				} else if (loginThread == null) {
					loginThread = new Thread(runnable);
					loginThread.start();

					// The dialog can be created after the thread starts because the result message
					// cannot be handled before this click handler returns.
					operatingDialog = new LoadingDialog(LoginActivity.this);
					operatingDialog.setTips(getResources().getString(R.string.action_login_progress));
					operatingDialog.setCanceledOnTouchOutside(false);
					operatingDialog.show();
				}
			}
		});
	}

	private void initDb() {
		iBraceletplusHelper = new IBraceletplusSQLiteHelper(this, CommonAttributes.APP_DBNAME, null, CommonAttributes.APP_DBVER);
	}

	/**
	 * Returns the response body, or "" on any encoding, protocol, I/O or JSON failure.
	 */
	private String login(String username, String password) {
		HttpPost request = new HttpPost(CommonAttributes.SERVER_URL + CommonAttributes.IPSVR_URL_MEMBER);

		JSONObject param = new JSONObject();

		try {
			param.put("action_cmd", "login");
			// The current time in milliseconds, sent as a string.
			param.put("seq_id", String.valueOf(System.currentTimeMillis()));
			param.put("version", SysUtils.getApiVersion());

			JSONObject bodyInfo = new JSONObject();

			String encodedUsername = URLEncoder.encode(username, "utf-8");
			bodyInfo.put("username", encodedUsername);
			bodyInfo.put("pwd", password);
			bodyInfo.put("vid", SysUtils.getVID());
			bodyInfo.put("phone_id", SysUtils.getPhoneId(this));
			bodyInfo.put("phone_name", SysUtils.getPhoneName());
			bodyInfo.put("phone_os", SysUtils.getPhoneOS(this));
			bodyInfo.put("app_version", SysUtils.getAppVersion(this));
			bodyInfo.put("email", encodedUsername);

			param.put("body", bodyInfo);

			request.setEntity(new StringEntity(param.toString()));

			HttpResponse httpResponse = new DefaultHttpClient().execute(request);
			return EntityUtils.toString(httpResponse.getEntity());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return "";
	}
}
