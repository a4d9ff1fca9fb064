package com.fenvomex.q4034.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import com.fenvomex.q4034.CommonAttributes;

import java.io.File;
import java.util.UUID;

/**
 * Facts about the phone and the app for the server requests, and the few file helpers the screens
 * use.
 */
public class SysUtils {

	public static String getApiVersion() {
		return CommonAttributes.IPSVR_VERSION;
	}

	public static String getVID() {
		return CommonAttributes.VID;
	}

	public static String getPhoneId(Context context) {
		// Settings.Secure.ANDROID_ID of the device.
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String getPhoneName() {
		// PHONENAME_FMT receives the manufacturer first, then the model.
		return String.format(CommonAttributes.PHONENAME_FMT, Build.MANUFACTURER, Build.MODEL);
	}

	public static String getPhoneOS(Context context) {
		return CommonAttributes.OS + " " + Build.VERSION.RELEASE;
	}

	public static String getAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static String createUID() {
		// The 36-character UUID without its four dashes gives 32 hex characters.
		return UUID.randomUUID().toString().replace("-", "");
	}

	/**
	 * The folder path below the external storage, made if needed; "" when there is no storage or
	 * the folder cannot be made.
	 */
	public static String createSDCardDir(String path) {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return "";
		}
		File dir = new File(Environment.getExternalStorageDirectory(), path);
		// An existing folder is returned as is; mkdirs also creates missing parent folders.
		if (!dir.isDirectory() && !dir.mkdirs()) {
			return "";
		}
		return dir.getPath();
	}

	public static boolean fileIsExists(String filename) {
		return new File(filename).exists();
	}

	public static boolean deleteFile(String filename) {
		// Returns false when the file is missing or cannot be deleted.
		return new File(filename).delete();
	}
}
