// Stand-in for the snowdream downloader's DownloadTask, which no registry serves: the updater
// stand-in downloads nothing, so a task is only a type in the listener's signature.
package com.github.snowdream.android.app.downloader;

public class DownloadTask {
}
