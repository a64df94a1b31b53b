/*
 * Reads this app's version from the package manager and formats it as the version name followed by
 * the version code in parentheses.
 */
package com.seltarix.icm.icmapp.crash;

import android.content.Context;
import android.content.pm.PackageInfo;

public class ErrorUtil {
	private final Context myContext;

	public ErrorUtil(Context context) {
		myContext = context;
	}

	public String getVersionName() {
		// Starts empty, so any failure in the lookup returns "" instead of throwing.
		String version = "";
		try {
			PackageInfo packageInfo = myContext.getPackageManager()
					.getPackageInfo(myContext.getPackageName(), 0);
			// For example, versionName 1.2 and versionCode 5 give "1.2 (5)".
			version = packageInfo.versionName + " (" + packageInfo.versionCode
					+ ")";
		} catch (Exception ignored) {
		}
		return version;
	}
}
