/*
 * Forwards to View.postOnAnimation, which runs the command on the next animation frame; the
 * annotation marks the class as needing API 16.
 */
package com.seltarix.icm.icmapp.util.feedback;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class SDK16 {

	public static void postOnAnimation(View view, Runnable command) {
		view.postOnAnimation(command);
	}

}
