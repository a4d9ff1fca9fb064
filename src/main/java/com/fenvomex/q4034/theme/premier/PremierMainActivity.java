package com.fenvomex.q4034.theme.premier;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SlidingPaneLayout;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvomex.q4034.BleDeviceItem;
import com.fenvomex.q4034.BleFragmentActivity;
import com.fenvomex.q4034.CommonAttributes;
import com.fenvomex.q4034.IBraceletplusSQLiteHelper;
import com.fenvomex.q4034.LoginActivity;
import com.fenvomex.q4034.R;
import com.fenvomex.q4034.utils.SysUtils;
import com.fenvomex.q4034.widget.SlideMenuItem;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PremierMainActivity extends BleFragmentActivity 
								implements PremierSlideListFragment.Callbacks {
	private String TAG = "PremierMainActivity";
	private SlidingPaneLayout mSlidingLayout;
	private Fragment mContent;
	private long last_auth_timestamp = 0;
	protected Thread logoutThread;
	private Thread getUserInfoThread;
	private Thread getDeviceInfoThread;
	private Thread addUserInfoThread;
	private Thread updateUserInfoThread;
	private Thread authDeviceThread;

	private static boolean isExit = false; 
	private Integer mCurMenuItem;
	protected Bitmap mBitmap;
	protected String mSaveMessage;
	protected String imgUrl;
	protected String curAvatarFilename;
	private AlertDialog showingDialog = null;
	
	private Runnable saveFileRunnable = new Runnable() {
		
		@Override
		public void run() {
			try {
				saveFile(mBitmap, curAvatarFilename);
				mSaveMessage = "图片保存成功！";
			} catch (IOException e) {
				mSaveMessage = "图片保存失败！";
				e.printStackTrace();
			}
			// The refresh runs whether the save succeeded or failed. mSaveMessage only feeds the
			// log.
			messageHandler.sendMessage(messageHandler.obtainMessage());
		}
	};
	
	/**
	 * Handlers created with the activity are bound to the main thread, which lets the background
	 * threads below touch the UI through them.
	 */
	private Handler messageHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Log.d(TAG, mSaveMessage);
			updateSlideListFragment();
			return true;
		}
	});
	
	
	private Runnable connectNet = new Runnable() {

		@Override
		public void run() {
			try {
				String imgPath = SysUtils.createSDCardDir(CommonAttributes.P_IMAGE_PATH);
				if (imgPath.length()!=0) {
					curAvatarFilename = imgPath + "/"+CommonAttributes.P_IMAGE_HEADIMG;
					byte[] data = getImage(imgUrl);
					if(data!=null){
						mBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
					}else{
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(PremierMainActivity.this, "Image error!", Toast.LENGTH_SHORT).show();
							}
						});
					}
					mBitmap = BitmapFactory.decodeStream(getImageStream(imgUrl));
					connectHandler.sendEmptyMessage(0);
					Log.d(TAG, "set image ...");
				}
			} catch (Exception e) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(PremierMainActivity.this, "无法链接网络！", Toast.LENGTH_SHORT).show();
					}
				});
				e.printStackTrace();
			}
		}
	};
	
	private Handler connectHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Log.d(TAG, "display image");
			// The file is written only when decoding produced a bitmap. The write runs on its own
			// thread.
			if(mBitmap!=null){
				new Thread(saveFileRunnable).start();//save image
			}
			return true;
		}
	});   
	
	public byte[] getImage(String path) throws Exception{
        URL url = new URL(path);
        HttpURLConnection conn = (HttpURLConnection)url.openConnection();
        // The connect timeout is 5 s, and a status other than 200 returns null.
        conn.setConnectTimeout(5 * 1000);
        conn.setRequestMethod("GET");
        InputStream inStream = conn.getInputStream();
        if(conn.getResponseCode() == 200){
            return readStream(inStream);
        }
        return null;
    }

	public InputStream getImageStream(String path) throws Exception{
        URL url = new URL(path);
        HttpURLConnection conn = (HttpURLConnection)url.openConnection();
        conn.setConnectTimeout(5 * 1000);
        conn.setRequestMethod("GET");
        if(conn.getResponseCode() == 200){
            return conn.getInputStream();
        }
        return null;
    }
	
    /**
     * Reads in 1 KB chunks until end of stream, then closes both streams. An empty body gives a
     * zero-length array.
     */
    public static byte[] readStream(InputStream inStream) throws Exception{
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        while( (len = inStream.read(buffer)) != -1){
            outStream.write(buffer, 0, len);
        }
        outStream.close();
        inStream.close();
        return outStream.toByteArray();
    }
	
    /**
     * Writes JPEG at quality 100 and overwrites any existing file. The stream is closed in
     * finally, so the file handle is released even if compress throws.
     */
    public void saveFile(Bitmap bm, String fileName) throws IOException {
		File myCaptureFile = new File(fileName);
		BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
		try {
			bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.flush();
		} finally {
			bos.close();
		}
	}	
		
	/**
	 * LoginActivity is started before the local login data is cleared and this activity finishes.
	 */
	private void backToLogin() {
		Intent intent = new Intent(this,LoginActivity.class);
		startActivity(intent);
		resetLocalUserInfo();
		finish();
	}	
	
	/**
	 * Every request uses the same envelope: action_cmd, seq_id (the current time in milliseconds
	 * as a string), version, and a body with the passport as tid and the hardware vid. Any
	 * exception makes the method return "", which the matching handler fails to parse.
	 */
	private String getUserInfo() {
		String url = "https://api.server.example:8081/ronaldo-member";
		HttpPost request = new HttpPost(url);

		JSONObject param = new JSONObject();
		try {
			param.put("action_cmd", "member_info");

			long ts = System.currentTimeMillis();
			param.put("seq_id", String.valueOf(ts));

			param.put("version", SysUtils.getApiVersion());// 手机程序版本信息

			JSONObject bodyInfo = new JSONObject();
			String passport = IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, CommonAttributes.P_USER_PASSPORT, "");
			bodyInfo.put("tid", passport);// 用户身份标识

			bodyInfo.put("vid", SysUtils.getVID());// 硬件型号，硬件VID

			param.put("body", bodyInfo);

			Log.i(TAG, "getUserInfo request:" + param.optString("action_cmd"));

			StringEntity se = new StringEntity(param.toString());
			request.setEntity(se);

			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse httpResponse = httpClient.execute(request);
			String response = EntityUtils.toString(httpResponse.getEntity());
			return response;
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

	private String getDeviceInfo() {
		String url = "https://api.server.example:8081/ronaldo-member";
		HttpPost request = new HttpPost(url);

		JSONObject param = new JSONObject();
		try {
			param.put("action_cmd", "member_device_info");

			long ts = System.currentTimeMillis();
			param.put("seq_id", String.valueOf(ts));

			param.put("version", SysUtils.getApiVersion());// 手机程序版本信息

			JSONObject bodyInfo = new JSONObject();
			String passport = IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, CommonAttributes.P_USER_PASSPORT, "");
			bodyInfo.put("tid", passport);// 用户身份标识

			bodyInfo.put("vid", SysUtils.getVID());// 硬件型号，硬件VID

			param.put("body", bodyInfo);

			Log.i(TAG, "getDeviceInfo request:" + param.optString("action_cmd"));

			StringEntity se = new StringEntity(param.toString());
			request.setEntity(se);

			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse httpResponse = httpClient.execute(request);
			String response = EntityUtils.toString(httpResponse.getEntity());
			return response;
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

	/**
	 * Removes every stored login and profile value, plus the cached avatar file when the image
	 * directory is available. The slide list is refreshed afterwards so it stops showing the old
	 * user.
	 */
	public void resetLocalUserInfo(){
		IBraceletplusSQLiteHelper.delRunningData(iBraceletplusHelper, CommonAttributes.P_USER_PASSPORT);
		IBraceletplusSQLiteHelper.delRunningData(iBraceletplusHelper, CommonAttributes.P_USER_ID);
		IBraceletplusSQLiteHelper.delRunningData(iBraceletplusHelper, CommonAttributes.P_USER_NAME);
		IBraceletplusSQLiteHelper.delRunningData(iBraceletplusHelper, CommonAttributes.P_NICK_NAME);
		IBraceletplusSQLiteHelper.delRunningData(iBraceletplusHelper, CommonAttributes.P_USER_GENDER);
		IBraceletplusSQLiteHelper.delRunningData(iBraceletplusHelper, CommonAttributes.P_USER_HEIGHT);
		IBraceletplusSQLiteHelper.delRunningData(iBraceletplusHelper, CommonAttributes.P_USER_WEIGHT);
		IBraceletplusSQLiteHelper.delRunningData(iBraceletplusHelper, CommonAttributes.P_USER_STEPSTRIDE);
		IBraceletplusSQLiteHelper.delRunningData(iBraceletplusHelper, CommonAttributes.P_USER_BIRTHDAY);
		IBraceletplusSQLiteHelper.delRunningData(iBraceletplusHelper, CommonAttributes.P_UPDATE_USERINFO_STATE);
		String imgPath = SysUtils.createSDCardDir(CommonAttributes.P_IMAGE_PATH);
		if (imgPath.length()!=0) {
			String headImgFilename = imgPath + "/"+CommonAttributes.P_IMAGE_HEADIMG;
			SysUtils.deleteFile(headImgFilename);
		}		
		updateSlideListFragment();
	}
	
	private String addUserInfo() {
		String url = "https://api.server.example:8081/ronaldo-member";
		HttpPost request = new HttpPost(url);

		JSONObject param = new JSONObject();
		try {
			param.put("action_cmd", "user_add");

			long ts = System.currentTimeMillis();
			param.put("seq_id", String.valueOf(ts));

			param.put("version", SysUtils.getApiVersion());// 手机程序版本信息

			JSONObject bodyInfo = new JSONObject();
			String passport = IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, CommonAttributes.P_USER_PASSPORT, "");
			bodyInfo.put("tid", passport);// 用户身份标识

			// A new UID is created and stored locally before the request is sent, so it stays
			// stored even if user_add fails.
			String newUID = SysUtils.createUID();
			IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper, CommonAttributes.P_USER_ID, newUID);
			bodyInfo.put("uid", newUID);// UID
			
			bodyInfo.put("vid", SysUtils.getVID());// 硬件型号，硬件VID

			String nickname = IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, CommonAttributes.P_NICK_NAME, "");
			// The name is URL-encoded here, and getUserInfoHandler decodes it when it comes back.
			nickname = URLEncoder.encode(nickname, "utf-8");
			bodyInfo.put("name", nickname);// 昵称
			
			// Unset values fall back to gender 1, height 170, weight 70, stride 70 and birthday
			// 1980-01-01. A stored gender that is not an integer throws NumberFormatException, and
			// the method returns "".
			int nGender = Integer.valueOf(
					IBraceletplusSQLiteHelper.getRunningData(
							iBraceletplusHelper, CommonAttributes.P_USER_GENDER,
							String.valueOf(1)));
			bodyInfo.put("gender", nGender);// 性别
			
			String height = IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, CommonAttributes.P_USER_HEIGHT, String.valueOf(170));
			bodyInfo.put("height", height);// 身高
			
			String weight = IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, CommonAttributes.P_USER_WEIGHT, String.valueOf(70));
			bodyInfo.put("weight", weight);// 体重
			
			String stride = IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, CommonAttributes.P_USER_STEPSTRIDE, String.valueOf(70));
			bodyInfo.put("stride", stride);// 步幅
			
			String birthday = IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, CommonAttributes.P_USER_BIRTHDAY, "1980-01-01");
			bodyInfo.put("birth", birthday);// 出生年月日，采用YYYY-MM-DD格式
			
			param.put("body", bodyInfo);

			Log.i(TAG, "addUserInfo request:" + param.optString("action_cmd"));

			StringEntity se = new StringEntity(param.toString());
			request.setEntity(se);

			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse httpResponse = httpClient.execute(request);
			String response = EntityUtils.toString(httpResponse.getEntity());
			return response;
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

	private String updateUserInfo() {
		String url = "https://api.server.example:8081/ronaldo-member";
		HttpPost request = new HttpPost(url);

		JSONObject param = new JSONObject();
		try {
			param.put("action_cmd", "user_update");

			long ts = System.currentTimeMillis();
			param.put("seq_id", String.valueOf(ts));

			param.put("version", SysUtils.getApiVersion());// 手机程序版本信息

			JSONObject bodyInfo = new JSONObject();
			String passport = IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, CommonAttributes.P_USER_PASSPORT, "");
			bodyInfo.put("tid", passport);// 用户身份标识

			String uid = IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, CommonAttributes.P_USER_ID, "");
			bodyInfo.put("uid", uid);// UID
			
			bodyInfo.put("vid", SysUtils.getVID());// 硬件型号，硬件VID

			String nickname = IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, CommonAttributes.P_NICK_NAME, "");
			nickname = URLEncoder.encode(nickname, "utf-8");
			bodyInfo.put("name", nickname);// 昵称
			
			int nGender = Integer.valueOf(
					IBraceletplusSQLiteHelper.getRunningData(
							iBraceletplusHelper, CommonAttributes.P_USER_GENDER,
							String.valueOf(1)));
			bodyInfo.put("gender", nGender);// 性别
			
			String height = IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, CommonAttributes.P_USER_HEIGHT, String.valueOf(170));
			bodyInfo.put("height", height);// 身高
			
			String weight = IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, CommonAttributes.P_USER_WEIGHT, String.valueOf(70));
			bodyInfo.put("weight", weight);// 体重
			
			String stride = IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, CommonAttributes.P_USER_STEPSTRIDE, String.valueOf(70));
			bodyInfo.put("stride", stride);// 步幅
			
			String birthday = IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, CommonAttributes.P_USER_BIRTHDAY, "1980-01-01");
			bodyInfo.put("birth", birthday);// 出生年月日，采用YYYY-MM-DD格式
			
			param.put("body", bodyInfo);

			Log.i(TAG, "updateUserInfo request:" + param.optString("action_cmd"));

			StringEntity se = new StringEntity(param.toString());
			request.setEntity(se);

			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse httpResponse = httpClient.execute(request);
			String response = EntityUtils.toString(httpResponse.getEntity());
			return response;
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

	private String logout() {
		String url = "https://api.server.example:8081/ronaldo-member";
		HttpPost request = new HttpPost(url);

		JSONObject param = new JSONObject();
		try {
			param.put("action_cmd", "logout");
			
			long ts = System.currentTimeMillis();
			param.put("seq_id", String.valueOf(ts));

			param.put("version", SysUtils.getApiVersion());// 手机程序版本信息

			JSONObject bodyInfo = new JSONObject();
			String passport = IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, CommonAttributes.P_USER_PASSPORT, "");
			bodyInfo.put("tid", passport);// 用户身份标识

			bodyInfo.put("vid", SysUtils.getVID());// 硬件型号，硬件VID

			param.put("body", bodyInfo);

			Log.i(TAG, "updateUserInfo request:" + param.optString("action_cmd"));

			StringEntity se = new StringEntity(param.toString());
			request.setEntity(se);

			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse httpResponse = httpClient.execute(request);
			String response = EntityUtils.toString(httpResponse.getEntity());
			return response;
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

	private String auth(String deviceName, String macAddr) {
		String url = "https://api.server.example:8081/ronaldo-gearcenter";
		HttpPost request = new HttpPost(url);

		JSONObject param = new JSONObject();
		try {
			param.put("action_cmd", "gear_auth");
			
			long ts = System.currentTimeMillis();
			param.put("seq_id", String.valueOf(ts));

			param.put("version", SysUtils.getApiVersion());// 手机程序版本信息

			String passport = IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, CommonAttributes.P_USER_PASSPORT, "");
			JSONObject bodyInfo = new JSONObject();
			bodyInfo.put("tid", passport);// 用户身份标识

			bodyInfo.put("mac_id", macAddr);
			
			bodyInfo.put("device_name", URLEncoder.encode(deviceName, "utf-8"));
			
			bodyInfo.put("vid", SysUtils.getVID());// 硬件型号，硬件VID
			
			bodyInfo.put("phone_id", SysUtils.getPhoneId(this));
			bodyInfo.put("phone_name", SysUtils.getPhoneName());
			bodyInfo.put("phone_os", SysUtils.getPhoneOS(this));
			bodyInfo.put("app_version", SysUtils.getAppVersion(this));
			
			param.put("body", bodyInfo);

			Log.i(TAG, "auth request:" + param.optString("action_cmd"));

			StringEntity se = new StringEntity(param.toString());
			request.setEntity(se);

			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse httpResponse = httpClient.execute(request);
			String response = EntityUtils.toString(httpResponse.getEntity());
			return response;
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

	private String gps_upload(String longitude, String latitude) {
		String url = "https://api.server.example:8081/ronaldo-dc";
		HttpPost request = new HttpPost(url);

		JSONObject param = new JSONObject();
		try {
			param.put("action_cmd", "gps_upload");
			
			long ts = System.currentTimeMillis();
			param.put("seq_id", String.valueOf(ts));

			param.put("version", SysUtils.getApiVersion());// 手机程序版本信息

			String passport = IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, CommonAttributes.P_USER_PASSPORT, "");
			JSONObject bodyInfo = new JSONObject();
			bodyInfo.put("tid", passport);// 用户身份标识

			bodyInfo.put("vid", SysUtils.getVID());// 硬件型号，硬件VID

			bodyInfo.put("long", longitude);
			bodyInfo.put("lat", latitude);

			bodyInfo.put("phone_id", SysUtils.getPhoneId(this));
			bodyInfo.put("phone_name", SysUtils.getPhoneName());
			bodyInfo.put("phone_os", SysUtils.getPhoneOS(this));
			bodyInfo.put("app_version", SysUtils.getAppVersion(this));

			param.put("body", bodyInfo);

			Log.i(TAG, "gps_upload request:" + param.optString("action_cmd"));

			StringEntity se = new StringEntity(param.toString());
			request.setEntity(se);

			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse httpResponse = httpClient.execute(request);
			String response = EntityUtils.toString(httpResponse.getEntity());
			return response;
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
	
	/**
	 * Each known code shows one dialog. For 42002, 42003, 42005 and 41004, OK clears the local
	 * login and returns to LoginActivity. For 42001 and 42004, both buttons only close the dialog.
	 * Unknown codes get a toast.
	 */
	protected void process_errorcode(int errorCode, JSONObject resultObj){
		try {
			LayoutInflater factory = 
					(LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View outerView = factory.inflate(R.layout.wheel_text_centered, null);
			TextView tvText = (TextView) outerView.findViewById(R.id.text);				
			switch(errorCode){
				case 42001:
					if(tvText != null)
						tvText.setText(R.string.app_mac_illegal);
					// Any dialog still on screen is dismissed first, so showingDialog only ever
					// holds the one being shown.
					if(showingDialog != null){
						showingDialog.dismiss();
						showingDialog = null;
					}
					showingDialog = new AlertDialog.Builder(this)
							.setView(outerView)
							.setTitle(R.string.app_info)
							.setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
								}
							})
							.setNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
								}
							}).show();				
					break;
				case 42002:
					if(tvText != null)
						tvText.setText(R.string.app_mac_too_many_uses);
					if(showingDialog != null){
						showingDialog.dismiss();
						showingDialog = null;
					}
					showingDialog = new AlertDialog.Builder(this)
							.setView(outerView)
							.setTitle(R.string.app_info)
							.setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									backToLogin();									
								}
							})
							.setNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
								}
							}).show();				
					break;
				case 42003:
					if(tvText != null){
						String errorMsg = getString(R.string.app_mac_was_binded);
						// The bound user name arrives URL-encoded. Names longer than 6 characters
						// are masked to the first 3 and last 3, so "abcdefgh" becomes "abc***fgh".
						// Names of 6 or fewer are shown whole. The resource string needs a format
						// slot for the name.
						if(!resultObj.getJSONObject("body").isNull("bind_username")){
							String bind_username = (String) resultObj.getJSONObject("body").get("bind_username");	
							try {
								bind_username = URLDecoder.decode(bind_username, "utf-8");
								int len = bind_username.length();
								if(len > 6)
								{
									String head = bind_username.substring(0, 3);
									String tail = bind_username.substring(len-3);
									bind_username = head + "***" + tail;
								}
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							errorMsg = String.format(errorMsg, bind_username);	
						}
						tvText.setText(errorMsg);
					}
					if(showingDialog != null){
						showingDialog.dismiss();
						showingDialog = null;
					}
					showingDialog = new AlertDialog.Builder(this)
							.setView(outerView)
							.setTitle(R.string.app_info)
							.setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									backToLogin();									
								}
							})
							.setNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
								}
							}).show();				
					break;
				case 42004:
					if(tvText != null)
						tvText.setText(R.string.app_mac_was_useless);
					if(showingDialog != null){
						showingDialog.dismiss();
						showingDialog = null;
					}
					showingDialog = new AlertDialog.Builder(this)
							.setView(outerView)
							.setTitle(R.string.app_warning)
							.setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
								}
							})
							.setNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
								}
							}).show();				
					break;
				case 42005:
					if(tvText != null){
						String errorMsg = getString(R.string.app_mac_was_binded);
						// This case uses the same masking and message as 42003.
						if(!resultObj.getJSONObject("body").isNull("bind_username")){
							String bind_username = (String) resultObj.getJSONObject("body").get("bind_username");	
							try {
								bind_username = URLDecoder.decode(bind_username, "utf-8");
								int len = bind_username.length();
								if(len > 6)
								{
									String head = bind_username.substring(0, 3);
									String tail = bind_username.substring(len-3);
									bind_username = head + "***" + tail;
								}
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							errorMsg = String.format(errorMsg, bind_username);	
						}
						tvText.setText(errorMsg);
					}
					if(showingDialog != null){
						showingDialog.dismiss();
						showingDialog = null;
					}
					showingDialog = new AlertDialog.Builder(this)
							.setView(outerView)
							.setTitle(R.string.app_info)
							.setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									backToLogin();									
								}
							})
							.setNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
								}
							}).show();				
					break;
					
				case 41004:
					if(tvText != null)
						tvText.setText(R.string.app_token_expired);
					if(showingDialog != null){
						showingDialog.dismiss();
						showingDialog = null;
					}
					showingDialog = new AlertDialog.Builder(this)
							.setView(outerView)
							.setTitle(R.string.app_info)
							.setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									backToLogin();									
								}
							})
							.setNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
								}
							}).show();				
					break;
				default:
					Toast.makeText(this, R.string.app_auth_error_499, Toast.LENGTH_SHORT).show();
					break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	protected void process_authflag(JSONObject resultObj){
		try {
			if(!resultObj.getJSONObject("body").isNull("auth_flag")){
				int auth_flag = (Integer) resultObj.getJSONObject("body").get("auth_flag");
				// The error code must arrive as a JSON string such as "200". A JSON number fails
				// the String cast.
				int errorCode = Integer.valueOf((String) resultObj
						.get("error_code"));
				Log.w(TAG, "addUserInfo result : " + errorCode);
				// auth_flag 1 disconnects and shuts the app down before the error dialog is built.
				// Flag 2 disconnects and keeps the app running. Flag 3 only turns off history
				// sync. Any other flag, or a null one, shows nothing.
				switch(auth_flag){
					case 1:
						disconnect();
						// first call arms the exit confirmation, second one actually exits
						exit();
						exit();
						process_errorcode(errorCode, resultObj);
						break;
					case 2:
						disconnect();
						process_errorcode(errorCode, resultObj);
						break;
					case 3:
						IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper, 
								CommonAttributes.P_ENABLE_SYNC_HISTORY_DATA, String.valueOf(false));
						process_errorcode(errorCode, resultObj);
						break;
					default:
						break;
				}
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	Handler getUserInfoHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			String result = msg.getData().getString("result");
			Log.i(TAG, "getUserInfo result:" + result);

			try {
				JSONObject resultObj = new JSONObject(result);

				// error_code is read as a JSON string and parsed, so "200" matches case 200. When
				// the request failed, result is "" and new JSONObject("") throws. The catch blocks
				// then skip everything else.
				int errorCode = Integer.valueOf((String) resultObj
						.get("error_code"));
				Log.w(TAG, "getUserInfo result : " + errorCode);

				switch (errorCode) {
				case 200:
						if (!resultObj.getJSONObject("body").isNull("userinfo")) {
							JSONArray userinfo = resultObj.getJSONObject("body")
									.getJSONArray("userinfo");
							Log.i(TAG, "get userinfo length :" + userinfo.length());
							// An empty userinfo array means the server has no profile for this
							// passport, so the locally stored profile is registered with user_add.
							if(userinfo.length() == 0)
							{
								addUserInfoThread = new Thread(addUserInfoRunnable);
								addUserInfoThread.start();
							}else{
								// Only the first entry is used. Each field is copied into local
								// storage only when the server sent it non-null, so missing fields
								// keep their local values.
								JSONObject userinfoObj = (JSONObject) userinfo.get(0);
								if (!userinfoObj.isNull("uid"))
									IBraceletplusSQLiteHelper.addRunningData(
											iBraceletplusHelper,
											CommonAttributes.P_USER_ID, userinfoObj.getString("uid"));
								if (!userinfoObj.isNull("name")){
									// Names are URL-encoded by addUserInfo and updateUserInfo, so
									// they are decoded before storing.
									String nickname = URLDecoder.decode(
											userinfoObj.getString("name"), "utf-8");
									IBraceletplusSQLiteHelper
											.addRunningData(
													iBraceletplusHelper,
													CommonAttributes.P_NICK_NAME, nickname);
								}
								if (!userinfoObj.isNull("gender"))
									IBraceletplusSQLiteHelper
											.addRunningData(
													iBraceletplusHelper,
													CommonAttributes.P_USER_GENDER, userinfoObj
															.getString("gender"));
								if (!userinfoObj.isNull("height"))
									IBraceletplusSQLiteHelper
											.addRunningData(
													iBraceletplusHelper,
													CommonAttributes.P_USER_HEIGHT, userinfoObj
															.getString("height"));
								if (!userinfoObj.isNull("weight"))
									 IBraceletplusSQLiteHelper
											.addRunningData(
													iBraceletplusHelper,
													CommonAttributes.P_USER_WEIGHT, userinfoObj
															.getString("weight"));
								if (!userinfoObj.isNull("stride"))
									 IBraceletplusSQLiteHelper
											.addRunningData(
													iBraceletplusHelper,
													CommonAttributes.P_USER_STEPSTRIDE, userinfoObj
															.getString("stride"));
								if (!userinfoObj.isNull("birth"))
									 IBraceletplusSQLiteHelper
											.addRunningData(
													iBraceletplusHelper,
													CommonAttributes.P_USER_BIRTHDAY, userinfoObj
															.getString("birth"));
								if (!userinfoObj.isNull("img_url"))
								{
									// A non-null img_url starts the avatar download. The image is
									// saved to the head-image file and the slide list is then
									// refreshed.
									imgUrl = userinfoObj.getString("img_url");
									new Thread(connectNet).start();
								}	
							}
					}
					break;
				default:
					process_authflag(resultObj);
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}

	});
	
	Runnable getUserInfoRunnable = new Runnable() {
		public void run() {
			postResult(getUserInfoHandler, getUserInfo());
		}
	};

	Handler getDeviceInfoHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			String result = msg.getData().getString("result");
			Log.i(TAG, "getDeviceInfo result:" + result);

			try {
				JSONObject resultObj = new JSONObject(result);

				int errorCode = Integer.valueOf((String) resultObj
						.get("error_code"));
				Log.w(TAG, "getDeviceInfo result : " + errorCode);

				switch (errorCode) {
				case 200:
						if (!resultObj.getJSONObject("body").isNull("deviceinfo")) {
							JSONArray deviceinfo = resultObj.getJSONObject("body")
									.getJSONArray("deviceinfo");
							Log.i(TAG, "get deviceinfo length :" + deviceinfo.length());
							// Missing fields are stored as "". The alias is URL-decoded. The
							// update broadcast is sent only when at least one device came back.
							if(deviceinfo.length() != 0)
							{
								for(int i=0; i<deviceinfo.length(); i++){
									JSONObject deviceinfoObj = (JSONObject) deviceinfo.get(i);
									String deviceName = "";
									String alias = "";
									String macAddress = "";
									String timestamp = "";
									if (!deviceinfoObj.isNull("device_name"))
									{
										deviceName = deviceinfoObj.getString("device_name");
									}
									if (!deviceinfoObj.isNull("mac_id"))
										macAddress = deviceinfoObj.getString("mac_id");
									if (!deviceinfoObj.isNull("alias"))
										alias = URLDecoder.decode(
												deviceinfoObj.getString("alias"), "utf-8");
									if (!deviceinfoObj.isNull("timestamp"))
										timestamp = deviceinfoObj.getString("timestamp");
									IBraceletplusSQLiteHelper.insertBindedDeviceInfoData(iBraceletplusHelper, deviceName, macAddress, alias, timestamp);
								}
								//广播通知更新绑定列表
								Intent intent = new Intent(CommonAttributes.ACTION_NOTIFY_UPDATED_BINDED_DEVICE);
								sendBroadcast(intent);
							}
					}
					break;
				default:
					process_authflag(resultObj);
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}

	});
	
	Runnable getDeviceInfoRunnable = new Runnable() {
		public void run() {
			postResult(getDeviceInfoHandler, getDeviceInfo());
		}
	};	
	
	Handler addUserInfoHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			String result = msg.getData().getString("result");
			Log.i(TAG, "addUserInfo result:" + result);

			try {
				JSONObject resultObj = new JSONObject(result);

				int errorCode = Integer.valueOf((String) resultObj
						.get("error_code"));
				Log.w(TAG, "addUserInfo result : " + errorCode);

				switch (errorCode) {
				case 200:
					break;
				default:
					process_authflag(resultObj);
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}

	});
	
	Runnable addUserInfoRunnable = new Runnable() {
		public void run() {
			postResult(addUserInfoHandler, addUserInfo());
		}
	};	
	
	Handler updateUserInfoHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			String result = msg.getData().getString("result");
			Log.i(TAG, "updateUserInfo result:" + result);

			try {
				JSONObject resultObj = new JSONObject(result);

				int errorCode = Integer.valueOf((String) resultObj
						.get("error_code"));
				Log.w(TAG, "updateUserInfo result : " + errorCode);

				switch (errorCode) {
				case 200:
					// Clearing the flag means the next exit skips the profile upload until
					// something sets it to true again.
					IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper, 
							CommonAttributes.P_UPDATE_USERINFO_STATE, String.valueOf(false));
					break;
				default:
					process_authflag(resultObj);
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// the app exits whether or not the upload got an answer
			IBraceletplusSQLiteHelper.addRunningData(
					iBraceletplusHelper, CommonAttributes.P_BLE_DISCONNECT_MODE, String.valueOf(true));
			finishService();
			finish();
			System.exit(0);
			return true;
		}

	});
	
	Runnable updateUserInfoRunnable = new Runnable() {
		public void run() {
			postResult(updateUserInfoHandler, updateUserInfo());
		}
	};		
	
	Handler logoutHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			String result = msg.getData().getString("result");
			Log.i(TAG, "logout result:" + result);

			try {
				JSONObject resultObj = new JSONObject(result);

				int errorCode = Integer.valueOf((String) resultObj
						.get("error_code"));
				Log.w(TAG, "ble logout result : " + errorCode);

				switch (errorCode) {
				default:
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				resetLocalUserInfo();
				Intent intent = new Intent(CommonAttributes.ACTION_APP_LOGOUT);
				sendBroadcast(intent);
			}
			return true;
		}

	});
	
	Runnable logoutRunnable = new Runnable() {
		public void run() {
			postResult(logoutHandler, logout());
		}
	};
	
	Handler authHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			String result = msg.getData().getString("result");
			Log.i(TAG, "auth result:" + result);

			try {
				JSONObject resultObj = new JSONObject(result);

				int errorCode = Integer.valueOf((String) resultObj
						.get("error_code"));
				Log.w(TAG, "ble auth result : " + errorCode);
				// 发送广播通知更新连接状态
				final Intent authIntent = new Intent(CommonAttributes.ACTION_NOTIFY_AUTH_DEVICE);
				authIntent.putExtra("error_code", errorCode);
				sendBroadcast(authIntent);

				switch (errorCode) {
				case 200:
					// History sync is switched back on only by a 200 from device auth.
					// process_authflag with flag 3 switches it off.
					IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper, 
							CommonAttributes.P_ENABLE_SYNC_HISTORY_DATA, String.valueOf(true));
					break;
				default:
					process_authflag(resultObj);
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}

	});

	Runnable authRunnable = new Runnable() {
		public void run() {
			String passport = IBraceletplusSQLiteHelper.getRunningData(iBraceletplusHelper, CommonAttributes.P_USER_PASSPORT, "");
			String deviceName = mDeviceName;
			String macAddr = mDeviceAddress;
			// When no device is connected in this session, the device last stored in the database
			// is used instead. The request is sent only with a non-empty passport and a non-null
			// address.
			if (macAddr == null || macAddr.length() == 0) {
				BleDeviceItem item = IBraceletplusSQLiteHelper.getBleDeviceInfo(iBraceletplusHelper);
				deviceName = item.getBleDeviceName();
				macAddr = item.getBleDeviceAddress();
			}
			if (passport.length() > 0 && macAddr != null) {
				postResult(authHandler, auth(deviceName, macAddr));
			}
		}
	};

	/**
	 * Hands a request's answer to its handler on the main thread, as gpsUploadRunnable does.
	 */
	private void postResult(Handler handler, String result) {
		Message msg = new Message();
		Bundle data = new Bundle();
		data.putString("result", result);
		msg.setData(data);
		handler.sendMessage(msg);
	}	
	
	Handler gpsUploadHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			String result = msg.getData().getString("result");
			Log.i(TAG, "gps_upload result:" + result);
			return true;
		}

	});

	Runnable gpsUploadRunnable = new Runnable() {
		public void run() {
			Double latitude = Double.valueOf(IBraceletplusSQLiteHelper.getRunningData(
					iBraceletplusHelper, 
					CommonAttributes.P_UPDATE_USERINFO_LATITUDE, "0.0"));
			Double longitude = Double.valueOf(IBraceletplusSQLiteHelper.getRunningData(
					iBraceletplusHelper, 
					CommonAttributes.P_UPDATE_USERINFO_LONGITUDE, "0.0"));
			// 0.0 is the value used when nothing is stored, so a position of exactly 0,0 is never
			// uploaded. If no fix is found now, the position stored last time is uploaded again.
			if(latitude!=0||longitude!=0){
				String sLatitude = String.valueOf(latitude);
				String sLongitude = String.valueOf(longitude);
				String result = gps_upload(sLongitude, sLatitude);
				Message msg = new Message();
				Bundle data = new Bundle();
				data.putString("result", result);
				msg.setData(data);
				gpsUploadHandler.sendMessage(msg);						
			}
		}
	};		
	private Thread gpsUploadThread = null;
	public void startGetUserInfoThread() {
		String passport = IBraceletplusSQLiteHelper.getRunningData(
				iBraceletplusHelper, CommonAttributes.P_USER_PASSPORT, "");
		if(passport.length()==0){
			return;
		}
		getUserInfoThread = new Thread(getUserInfoRunnable);
		getUserInfoThread.start();
	}	

	public void startGetDeviceInfoThread() {
		// The local bound-device table is cleared before the passport check. Without a login it
		// stays empty, and with one it is refilled from the server's answer.
		IBraceletplusSQLiteHelper.deleteBindedDeviceInfoData(iBraceletplusHelper);
		String passport = IBraceletplusSQLiteHelper.getRunningData(
				iBraceletplusHelper, CommonAttributes.P_USER_PASSPORT, "");
		if(passport.length()==0){
			return;
		}
		getDeviceInfoThread = new Thread(getDeviceInfoRunnable);
		getDeviceInfoThread.start();
	}
	
	public void startLogoutThread() {
		logoutThread = new Thread(logoutRunnable);
		logoutThread.start();
	}
	
	public void startAuthDeviceThread() {
		long now = System.currentTimeMillis();
		// A call within 10 s of the previous call is dropped, and the dropped call still moves the
		// timestamp forward. With calls at 0 s, 8 s and 16 s, only the first runs, because 16 − 8
		// = 8 is still under 10 s. The field starts at 0, so the first call after launch always
		// runs.
		if((now - last_auth_timestamp)<10000)//10s内有效
		{
			last_auth_timestamp = now;
			return;
		}		
		authDeviceThread = new Thread(authRunnable);
		authDeviceThread.start();
		last_auth_timestamp = now;
	}

	public void startGpsUploadThread() {
		// The position is written on the calling thread before the upload thread starts, so the
		// runnable reads the fresh value.
		storeLastKnownPosition();
		gpsUploadThread = new Thread(gpsUploadRunnable);
		gpsUploadThread.start();
	}
		
	/**
	 * Stores the phone's last known position where gpsUploadRunnable reads it.
	 */
	private void storeLastKnownPosition() {
		// Without fine-location permission nothing is written, and any earlier stored position
		// stays.
		if (checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			return;
		}
		LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		// The first enabled provider that has a last known fix wins. Latitude and longitude are
		// stored as decimal strings.
		for (String provider : locationManager.getProviders(true)) {
			Location location = locationManager.getLastKnownLocation(provider);
			if (location != null) {
				IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper, CommonAttributes.P_UPDATE_USERINFO_LATITUDE,
						String.valueOf(location.getLatitude()));
				IBraceletplusSQLiteHelper.addRunningData(iBraceletplusHelper, CommonAttributes.P_UPDATE_USERINFO_LONGITUDE,
						String.valueOf(location.getLongitude()));
				return;
			}
		}
	}

	public boolean isOpened(){
		return mSlidingLayout.isOpen();
	}
	
	public void openPane(){
		mSlidingLayout.openPane();
	}
	
	public void closePane(){
		mSlidingLayout.closePane();
	}

	public void switchContent(Fragment from, Fragment to) {
		// Switching to the fragment already shown does nothing.
		if (mContent != to) {
			mContent = to;
			FragmentTransaction transaction = getSupportFragmentManager()
					.beginTransaction();
			// A fragment is added only the first time. After that it is hidden and shown, which
			// keeps its view state between switches.
			if (!to.isAdded()) { // 先判断是否被add过
				transaction.hide(from).add(R.id.content_pane, to).commit(); // 隐藏当前的fragment，add下一个到Activity中
			} else {
				transaction.hide(from).show(to).commit(); // 隐藏当前的fragment，显示下一个
			}
		}
	}

	public void updateSlideListFragment(){
		((PremierSlideListFragment)getSupportFragmentManager().
				findFragmentById(R.id.slide_list)).initListData();
		((PremierSlideListFragment)getSupportFragmentManager().
				findFragmentById(R.id.slide_list)).getmAdapter().notifyDataSetChanged();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
		

		// requestWindowFeature must come before setContentView, and setContentView must come
		// before the slide_list fragment can be found.
		setContentView(R.layout.activity_main_premier);
		
		((PremierSlideListFragment)getSupportFragmentManager().
				findFragmentById(R.id.slide_list)).setActivateOnItemClick(true);

		mSlidingLayout = (SlidingPaneLayout) findViewById(R.id.sliding_pane_layout);
		mSlidingLayout.setPanelSlideListener(new SliderListener());
		mSlidingLayout.openPane();

		// The listener runs once after the first layout and syncs the option menus with the pane
		// state set by openPane above.
		mSlidingLayout.getViewTreeObserver().addOnGlobalLayoutListener(
				new GZSlideLayoutListener());

		startGetUserInfoThread();
		startGetDeviceInfoThread();
		startGpsUploadThread();
		// Selects the list entry at index 1 as the first content screen.
		onItemSelected("1");		
		
	}

	@SuppressLint("NewApi")
	private class GZSlideLayoutListener implements
			ViewTreeObserver.OnGlobalLayoutListener {
		@Override
		public void onGlobalLayout() {
			if (mSlidingLayout.isSlideable() && !mSlidingLayout.isOpen()) {
				panelClosed();
			} else {
				panelOpened();
			}

			// API 16 renamed the removal method. Removing the listener keeps it from running on
			// every later layout pass.
			if (Build.VERSION.SDK_INT >= 16) {
				mSlidingLayout.getViewTreeObserver()
						.removeOnGlobalLayoutListener(this);
			} else {
				mSlidingLayout.getViewTreeObserver().removeGlobalOnLayoutListener(
						this);
			}
		}
	}
	
	private class SliderListener extends
			SlidingPaneLayout.SimplePanelSlideListener {
		@Override
		public void onPanelOpened(View panel) {
			panelOpened();
		}

		@Override
		public void onPanelClosed(View panel) {
			panelClosed();
		}

		@Override
		public void onPanelSlide(View view, float slideOffset) {
		}
	}	

	@Override
	public void onItemSelected(String id) {
		// Selection is ignored while a slideable pane is closed. id is an index into mListData.
		// Entries whose type is not SLIDE_MENU_ITEM are ignored.
		if (!mSlidingLayout.isSlideable() || mSlidingLayout.isOpen()) {
			SlideMenuItem item = ((PremierSlideListFragment)getSupportFragmentManager().
				findFragmentById(R.id.slide_list)).mListData.get(Integer.valueOf(id));
			if(item.getmType()!=PremierSlideListFragment.SLIDE_MENU_ITEM)
				return;
			if(mCurMenuItem == Integer.valueOf(id))
				mSlidingLayout.closePane();
			mCurMenuItem = Integer.valueOf(id);
			int nSize = ((PremierSlideListFragment)getSupportFragmentManager().
						findFragmentById(R.id.slide_list)).mListData.size();
			// All entries are reset to state 0 before the selected one is set to 1, so only one
			// entry is marked.
			for(int i=0; i<nSize; i++)
			{
				((PremierSlideListFragment)getSupportFragmentManager().
					findFragmentById(R.id.slide_list)).mListData.get(i).setmState(0);
			}
			item.setmState(1);
			((PremierSlideListFragment)getSupportFragmentManager().
				findFragmentById(R.id.slide_list)).getmAdapter().notifyDataSetChanged();
			switch(item.getmTag()){
				case PremierSlideListFragment.PRIMIER_SLIDE_MENU_MAIN:{
					PremierMainFragment mainFragment = new PremierMainFragment();
					getFragmentManager().beginTransaction()
							   .replace(R.id.content_pane, mainFragment)
							   .commit();
					setFragment(mainFragment);
					setmCurFragmentName("PremierMainFragment");			
				}
					break;
				case PremierSlideListFragment.PRIMIER_SLIDE_MENU_SPORT:{
					PremierGoalSettingFragment goalSettingFragment = new PremierGoalSettingFragment();
					getFragmentManager().beginTransaction()
							   .replace(R.id.content_pane, goalSettingFragment)
							   .commit();
					setFragment(goalSettingFragment);
					setmCurFragmentName("PremierGoalSettingFragment");				
					}
					break;
				case PremierSlideListFragment.PRIMIER_SLIDE_MENU_RECORD:{
					PremierRecordFragment recordFragment = new PremierRecordFragment();
					getFragmentManager().beginTransaction()
							   .replace(R.id.content_pane, recordFragment)
							   .commit();
					setFragment(recordFragment);
					setmCurFragmentName("PremierRecordFragment");				
					}
					break;
				case PremierSlideListFragment.PRIMIER_SLIDE_MENU_HEALTH:{
					PremierHealthFragment healthFragment = new PremierHealthFragment();
					getFragmentManager().beginTransaction()
							   .replace(R.id.content_pane, healthFragment)
							   .commit();
					setFragment(healthFragment);
					setmCurFragmentName("PremierHealthFragment");				
					}
					break;
				case PremierSlideListFragment.PRIMIER_SLIDE_MENU_SPORT_DATE:{
					PremierMainFragment mainFragment = new PremierMainFragment();
					getFragmentManager().beginTransaction()
							   .replace(R.id.content_pane, mainFragment)
							   .commit();
					setFragment(mainFragment);
					setmCurFragmentName("PremierMainFragment");				
					}
					break;
				case PremierSlideListFragment.PRIMIER_SLIDE_MENU_MESSAGE:{
					PremierNoticeFragment noticeFragment = new PremierNoticeFragment();
					getFragmentManager().beginTransaction()
							   .replace(R.id.content_pane, noticeFragment)
							   .commit();
					setFragment(noticeFragment);
					setmCurFragmentName("PremierNoticeFragment");				
					}
					break;		
				case PremierSlideListFragment.PRIMIER_SLIDE_MENU_ACHIEVEMENT:{
					PremierMainFragment mainFragment = new PremierMainFragment();
					getFragmentManager().beginTransaction()
							   .replace(R.id.content_pane, mainFragment)
							   .commit();
					setFragment(mainFragment);
					setmCurFragmentName("PremierMainFragment");				
					}
					break;			
				case PremierSlideListFragment.PRIMIER_SLIDE_MENU_PLUS:{
					PremierMainFragment mainFragment = new PremierMainFragment();
					getFragmentManager().beginTransaction()
							   .replace(R.id.content_pane, mainFragment)
							   .commit();
					setFragment(mainFragment);
					setmCurFragmentName("PremierMainFragment");				
					}
					break;		
				case PremierSlideListFragment.PRIMIER_SLIDE_MENU_BAND:{//Device Info Board
					PremierSettingDeviceInfoFragment fragment = new PremierSettingDeviceInfoFragment();
					getFragmentManager().beginTransaction()
							   .replace(R.id.content_pane, fragment)
							   .commit();
					setFragment(fragment);
					setmCurFragmentName("PremierSettingDeviceInfoFragment");				
					}
					break;		
				case PremierSlideListFragment.PRIMIER_SLIDE_MENU_ABOUT:{//About Board
					PremierAboutFragment fragment = new PremierAboutFragment();
					getFragmentManager().beginTransaction()
							   .replace(R.id.content_pane, fragment)
							   .commit();
					setFragment(fragment);
					setmCurFragmentName("PremierAboutFragment");				
					}
					break;							
				default:
					break;
			}
			if(mCurMenuItem!=-1)
				mSlidingLayout.closePane();
		}		
	}



	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Subtracting 1<<16 (65536) maps a request code of 65536 to case 0 and 65537 to case 1.
		// Any code below 65536 goes negative and falls to default. The support FragmentActivity
		// adds (fragment index + 1) << 16 to codes started from a fragment, so these cases match
		// the first fragment's requests 0 and 1.
		switch (requestCode-(1<<16)) {
			case 0:
				if (data != null && resultCode == 0) {
					// 扫描绑定后，重新连接设备
					String deviceMacAddress = data.getStringExtra("deviceMacAddress");
					reconnectBleDevice(deviceMacAddress);
				}
				break;
			case 1:
				initSettings();//usr settings changed
				break;
			default:
				break;
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retVal;
		
		// The home button opens the pane only when it is closed. Otherwise the base class handles
		// the item.
		if (item.getItemId() == android.R.id.home && !mSlidingLayout.isOpen()) {
			mSlidingLayout.openPane();
			retVal = true;
		}else{
			retVal = super.onOptionsItemSelected(item);
		}
		return retVal;
		
	}	
	
	private void panelClosed() {
		Fragment fragment;
		fragment = getSupportFragmentManager().findFragmentById(
				R.id.content_pane);
		if (fragment != null) {
			fragment.setHasOptionsMenu(false);
		}
		fragment = getSupportFragmentManager().findFragmentById(
				R.id.slide_list);
		if (fragment != null) {
			fragment.setHasOptionsMenu(false);
		}
	}

	private void panelOpened() {
		Fragment fragment;
		if (mSlidingLayout.isSlideable()) {
			fragment = getSupportFragmentManager().findFragmentById(
					R.id.content_pane);
			if (fragment != null) {
				fragment.setHasOptionsMenu(false);
			}
			fragment = getSupportFragmentManager().findFragmentById(
					R.id.slide_list);
			if (fragment != null) {
				fragment.setHasOptionsMenu(false);
			}
		} else {
			fragment = getSupportFragmentManager().findFragmentById(
					R.id.content_pane);
			if (fragment != null) {
				fragment.setHasOptionsMenu(false);
			}
			fragment = getSupportFragmentManager().findFragmentById(
					R.id.slide_list);
			if (fragment != null) {
				fragment.setHasOptionsMenu(false);
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retVal = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			FragmentManager manager = getSupportFragmentManager();
			// Back with an empty back stack goes through the two-press exit in exit().
			if (manager.getBackStackEntryCount() == 0) { // 回退栈为空，按返回键退出应用程序
				exit();			
				retVal = false;
			} else { //否者回到上一个Fragment
				retVal = super.onKeyDown(keyCode, event);
			}
		} else {
			retVal = super.onKeyDown(keyCode, event);
		}
		return retVal;
	}

	Handler mHandler = new Handler(new Handler.Callback(){

		@Override
		public boolean handleMessage(Message msg) {
			// Runs 2 s after the first press and closes the exit window, so a later press starts
			// over with the toast.
			isExit = false;
			
			return true;
		}}
	);
	
	/**
	 * This is a two-press exit. The first call sets isExit and schedules mHandler to clear it
	 * after 2000 ms. A second call inside that window leaves the app. isExit is static, so the
	 * window is shared by every instance of this activity.
	 */
	public void exit() {
		openPane();
		if (!isExit) {
			isExit = true;
			Toast.makeText(getApplicationContext(), 
					getResources().getString(R.string.app_exit_confirm),
				Toast.LENGTH_SHORT).show();

			mHandler.sendEmptyMessageDelayed(0, 2000);
		} else {
			String passport = IBraceletplusSQLiteHelper.getRunningData(
					iBraceletplusHelper, CommonAttributes.P_USER_PASSPORT, "");
			boolean updateUserInfo = Boolean.valueOf(IBraceletplusSQLiteHelper.getRunningData(
					iBraceletplusHelper, CommonAttributes.P_UPDATE_USERINFO_STATE, String.valueOf(false)));	
			// The profile is uploaded only when a passport exists and the stored update flag is
			// "true". In that case the thread's handler does the shutdown, and this method returns
			// without exiting.
			if (passport.length() > 0 && updateUserInfo) {
				// updateUserInfoHandler finishes the app once the profile is uploaded
				updateUserInfoThread = new Thread(updateUserInfoRunnable);
				updateUserInfoThread.start();
				return;
			}
			// The disconnect mode is written before the service is finished and the process is
			// killed with System.exit(0). Nothing after these lines runs.
			IBraceletplusSQLiteHelper.addRunningData(
					iBraceletplusHelper, CommonAttributes.P_BLE_DISCONNECT_MODE, String.valueOf(true));
			finishService();
			finish();
			System.exit(0);
		}
	}	
}
