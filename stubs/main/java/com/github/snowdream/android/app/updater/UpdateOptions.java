// Stand-in for the snowdream updater library, which no registry serves: where and how to check.
package com.github.snowdream.android.app.updater;

import android.content.Context;

public class UpdateOptions {
	String checkUrl;
	UpdateFormat updateFormat;
	UpdatePeriod updatePeriod;
	boolean checkPackageName;

	public static class Builder {
		private final UpdateOptions options = new UpdateOptions();

		public Builder(Context context) {
		}

		public Builder checkUrl(String url) {
			options.checkUrl = url;
			return this;
		}

		public Builder updateFormat(UpdateFormat format) {
			options.updateFormat = format;
			return this;
		}

		public Builder updatePeriod(UpdatePeriod period) {
			options.updatePeriod = period;
			return this;
		}

		public Builder checkPackageName(boolean check) {
			options.checkPackageName = check;
			return this;
		}

		public UpdateOptions build() {
			return options;
		}
	}
}
