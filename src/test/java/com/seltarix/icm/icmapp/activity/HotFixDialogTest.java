/*
 * Checks that the confirm button of the hot-fix restart dialog kills the current process, as seen
 * through Robolectric's ShadowProcess, with a plain Application configured in place of the app's
 * own.
 */
package com.seltarix.icm.icmapp.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Process;

import com.seltarix.icm.icmapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowProcess;

/** The restart prompt after a hot fix: its confirm button ends the process through the hot-fix SDK. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HotFixDialogTest {

    @Test
    public void confirmEndsTheProcess() {
        DialogActivity activity = Robolectric.buildActivity(DialogActivity.class).setup().get();
        // Checking that the process is not yet killed before the click shows that building the
        // screen alone does not end it.
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        activity.findViewById(R.id.confirm_btn).performClick();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
