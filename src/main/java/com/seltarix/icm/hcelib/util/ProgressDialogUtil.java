/*
 * Keeps at most one progress dialog in a static field; showing a new one closes the previous one
 * first.
 */
package com.seltarix.icm.hcelib.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 全局唯一的等待框
 */
public class ProgressDialogUtil {
	private static ProgressDialog dialog;

	public static void showProgressDialog(Context context, String message) {
		closeProgressDialog();
		dialog = ProgressDialog.show(context, null, message);
	}

	public static void closeProgressDialog() {
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			// The field is cleared whether or not the dialog was showing, so repeated closes do
			// nothing.
			dialog = null;
		}
	}
}
