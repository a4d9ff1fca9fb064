// Stand-in for the snowdream updater library, which no registry serves: what the update file
// tells of the newest version.
package com.github.snowdream.android.app.updater;

public class UpdateInfo {
	int versionCode;
	String versionName = "";
	String packageName = "";
}
