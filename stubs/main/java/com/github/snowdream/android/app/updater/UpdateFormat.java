// Stand-in for the snowdream updater library, which no registry serves: the update file formats.
package com.github.snowdream.android.app.updater;

public enum UpdateFormat {
	XML
}
