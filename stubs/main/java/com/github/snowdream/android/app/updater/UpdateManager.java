// Stand-in for the snowdream updater library, which no registry serves. check() reads the update
// XML (<update><versionCode/><versionName/><packageName/></update>) at the check URL off the main
// thread and compares it with the installed app; it downloads and installs nothing.
package com.github.snowdream.android.app.updater;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Xml;
import android.widget.Toast;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateManager {
	private static final String TAG = "UpdateManager";

	public UpdateManager(Context context) {
	}

	/**
	 * Tells the user whether a newer version is served, or that the check failed.
	 */
	public void check(final Context context, UpdateOptions options) {
		check(context, options, new AbstractUpdateListener() {
			@Override
			public void onShowUpdateUI(UpdateInfo info) {
				Toast.makeText(context, "Version " + info.versionName + " is available", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onShowUpdateProgressUI(UpdateInfo info, com.github.snowdream.android.app.downloader.DownloadTask task, int currentPos) {
			}

			@Override
			public void onShowNoUpdateUI() {
				Toast.makeText(context, "You have the newest version", Toast.LENGTH_LONG).show();
			}

			@Override
			void onCheckFailed() {
				Toast.makeText(context, "The update check failed", Toast.LENGTH_LONG).show();
			}

			@Override
			public void ExitApp() {
			}
		});
	}

	public void check(final Context context, final UpdateOptions options, final AbstractUpdateListener listener) {
		final Handler handler = new Handler(Looper.getMainLooper());
		listener.onStart();
		new Thread(new Runnable() {
			@Override
			public void run() {
				UpdateInfo found = null;
				boolean failed = false;
				try {
					UpdateInfo info = read(options.checkUrl);
					PackageInfo installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
					boolean samePackage = !options.checkPackageName || context.getPackageName().equals(info.packageName);
					if (samePackage && info.versionCode > installed.versionCode) {
						found = info;
					}
				} catch (Exception e) {
					Log.w(TAG, "update check failed", e);
					failed = true;
				}
				final UpdateInfo result = found;
				final boolean checkFailed = failed;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (result != null) {
							listener.onShowUpdateUI(result);
						} else if (checkFailed) {
							listener.onCheckFailed();
						} else {
							listener.onShowNoUpdateUI();
						}
						listener.onFinish();
					}
				});
			}
		}).start();
	}

	private static UpdateInfo read(String checkUrl) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(checkUrl).openConnection();
		conn.setConnectTimeout(5000);
		InputStream in = conn.getInputStream();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			UpdateInfo info = new UpdateInfo();
			String tag = null;
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG) {
					tag = parser.getName();
				} else if (event == XmlPullParser.END_TAG) {
					tag = null;
				} else if (event == XmlPullParser.TEXT && tag != null) {
					String text = parser.getText().trim();
					if (tag.equals("versionCode")) {
						info.versionCode = Integer.parseInt(text);
					} else if (tag.equals("versionName")) {
						info.versionName = text;
					} else if (tag.equals("packageName")) {
						info.packageName = text;
					}
				}
			}
			return info;
		} finally {
			in.close();
			conn.disconnect();
		}
	}
}
