// Stand-in for the snowdream updater library, which no registry serves: what a check tells its
// caller, on the main thread.
package com.github.snowdream.android.app.updater;

import com.github.snowdream.android.app.downloader.DownloadTask;

public abstract class AbstractUpdateListener {

	public void onStart() {
	}

	public void onFinish() {
	}

	public abstract void onShowUpdateUI(UpdateInfo info);

	public abstract void onShowUpdateProgressUI(UpdateInfo info, DownloadTask task, int currentPos);

	public abstract void onShowNoUpdateUI();

	/**
	 * The update XML could not be read; unless UpdateManager's own messages are shown, the caller
	 * hears that there is no update.
	 */
	void onCheckFailed() {
		onShowNoUpdateUI();
	}

	public abstract void ExitApp();
}
