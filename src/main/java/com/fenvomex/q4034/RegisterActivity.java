/*
 * Collects an e-mail-style user name and a password, validates them on the UI thread, then sends a
 * JSON registration request from a background thread and reports the server's reply through a
 * Handler. The click listener stores the inputs in fields, starts registerThread running runnable,
 * and shows a loading dialog. runnable calls register and hands the response string to handler as
 * the "result" bundle entry. handler reads error_code, saves the user name and returns to
 * LoginActivity on 200, and on every path clears the busy state and closes the dialog. The back
 * key either cancels a pending registration or leaves for the login screen.
 */
package com.fenvomex.q4034;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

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

public class RegisterActivity extends Activity {
	private String TAG = "Register activity";

	protected String username;
	protected String password;
	protected LoadingDialog operatingDialog;

	private LinearLayout llRegister;

	private IBraceletplusSQLiteHelper iBraceletplusHelper;

	/**
	 * True from the moment the request thread starts until handler's finally block or a back-key
	 * cancel; resetLoginState uses it to choose between cancelling and leaving.
	 */
	private boolean registing = false;
	protected Thread registerThread = null;

	/**
	 * The Handler is created while the activity is constructed on the main thread, so its
	 * callback, and with it every toast and dialog call, runs on the UI thread.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			try {
				String result = msg.getData().getString("result");
				Log.i(TAG, "result:" + result);
				JSONObject resultObj = new JSONObject(result);

				// error_code is expected as a JSON string; a numeric value fails the cast and is
				// caught by the generic Exception handler, which shows the same error toast.
				int errorCode = Integer.valueOf((String) resultObj.get("error_code"));
				Log.w(TAG, "ble register result : " + errorCode);
				switch (errorCode) {
				case 200:
					IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper, CommonAttributes.P_USER_NAME, username);
					Toast.makeText(RegisterActivity.this, R.string.app_register_success, Toast.LENGTH_LONG).show();
					backToLogin();
					break;
				case 41001:
				case 41002:
				case 41003:
					if (!resultObj.getJSONObject("body").isNull("activate_flag")) {
						int activate_flag = (int) resultObj.getJSONObject("body").get("activate_flag");
						switch (activate_flag) {
						case 0:
							break;
						}
					}
				// Reached by any unlisted code and, since there is no break above, by 41001 to
				// 41003 as well.
				default:
					Toast.makeText(RegisterActivity.this, R.string.app_register_error_499, Toast.LENGTH_LONG).show();
					break;
				}
				return true;
			} catch (JSONException e) {
				// An empty or non-JSON result, such as the "" register returns when the request
				// fails, throws here.
				e.printStackTrace();
				Toast.makeText(RegisterActivity.this, R.string.app_register_error_499, Toast.LENGTH_LONG).show();
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(RegisterActivity.this, R.string.app_register_error_499, Toast.LENGTH_LONG).show();
			} finally {
				// The finally block runs before either return, so every reply, success or failure,
				// ends the busy state and closes the dialog.
				registing = false;
				registerThread = null;
				operatingDialog.hide();
				operatingDialog.dismiss();
			}

			return true;
		}
	});

	Runnable runnable = new Runnable() {
		public void run() {
			// Runs on registerThread and reads the username and password fields the click listener
			// set just before starting it.
			String result = register(username, password);

			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("result", result);
			msg.setData(data);

			// Posting through handler moves the result off the worker thread onto the UI thread.
			handler.sendMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);

		init();
	}

	private void init() {
		initDb();

		LinearLayout llBack = (LinearLayout) findViewById(R.id.llBack);

		llBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				backToLogin();
			}
		});

		llRegister = (LinearLayout) findViewById(R.id.llRegister);

		llRegister.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				EditText etName = (EditText) findViewById(R.id.etName);
				etName.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
				EditText etPassword = (EditText) findViewById(R.id.etPassword);

				username = etName.getText().toString();
				password = etPassword.getText().toString();

				// Checks run in order: empty name, then name format, then password length; the
				// first failure sets an error on its field, and no request is sent.
				if (username == null || username.trim().equals("")) {
					etName.setError(RegisterActivity.this.getResources().getString(R.string.app_login_username_missed));
				} else if (!username.matches("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$")) {
					etName.setError(RegisterActivity.this.getResources().getString(R.string.app_login_username_format_invalid));
				} else if (password == null || password.trim().equals("") || password.length() < CommonAttributes.PWD_LEN_MIN || password.length() > CommonAttributes.PWD_LEN_MAX) {
					etPassword.setError(String.format(RegisterActivity.this.getResources().getString(R.string.app_login_password_len_invalid), CommonAttributes.PWD_LEN_MIN,
							CommonAttributes.PWD_LEN_MAX));
				} else {
					// Setting the flag first means a back press during the request cancels instead
					// of leaving the screen.
					registing = true;

					registerThread = new Thread(runnable);
					registerThread.start();

					operatingDialog = new LoadingDialog(RegisterActivity.this);
					operatingDialog.setTips(RegisterActivity.this.getResources().getString(R.string.action_register_progress));
					operatingDialog.setCanceledOnTouchOutside(false);
					operatingDialog.show();
				}
			}
		});
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			resetLoginState();
		}

		return super.onKeyDown(keyCode, event);
	}

	private void resetLoginState() {
		if (registing) {
			registing = false;

			registerThread.interrupt();
			registerThread = null;

			operatingDialog.hide();
			operatingDialog.dismiss();
		} else {
			backToLogin();
		}
	}

	/**
	 * With CLEAR_TOP and SINGLE_TOP, an existing LoginActivity in the task is brought forward with
	 * the activities above it cleared, and this screen finishes either way.
	 */
	private void backToLogin() {
		Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);

		finish();
	}

	private void initDb() {
		iBraceletplusHelper = new IBraceletplusSQLiteHelper(this, CommonAttributes.APP_DBNAME, null, CommonAttributes.APP_DBVER);
	}

	/**
	 * Builds an envelope of action_cmd, seq_id (current milliseconds as a string) and version,
	 * wraps user and device fields in body, POSTs it, and returns the response text; any exception
	 * yields "". It blocks on the network, so it is called only from registerThread.
	 */
	private String register(String username, String password) {
		final String url = "https://api.vendor.example:8081/ronaldo-member";
		HttpPost request = new HttpPost(url);

		JSONObject param = new JSONObject();

		try {
			param.put("action_cmd", "register");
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

			// the user name doubles as the email address
			bodyInfo.put("email", encodedUsername);

			param.put("body", bodyInfo);

			StringEntity se = new StringEntity(param.toString());
			request.setEntity(se);

			HttpResponse httpResponse = new DefaultHttpClient().execute(request);
			String result = EntityUtils.toString(httpResponse.getEntity());

			return result;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return "";
	}
}
