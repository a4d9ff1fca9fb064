// Stand-in for the snowdream updater library, which no registry serves: how long to wait between
// checks; the stand-in checks every time it is asked.
package com.github.snowdream.android.app.updater;

public class UpdatePeriod {
	final long period;

	public UpdatePeriod(long period) {
		this.period = period;
	}
}
