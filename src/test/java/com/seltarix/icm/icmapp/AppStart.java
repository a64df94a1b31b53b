package com.seltarix.icm.icmapp;

import static com.seltarix.icm.icmapp.AppTestSupport.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.seltarix.icm.icmapp.activity.LaunchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start (not one of the tests: its name keeps it out of the test run). Starts the app
 * from its launcher activity against the server stand-in over HTTPS (so it registers the app), logs in with the seeded user and prints
 * what each screen shows: mvn -o -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // over HTTPS, so the start registers the app (downLoadcert_url) as it does with the real server
        HBApplication.setREQURL(AppTestSupport.server().httpsUrl());
        // All five permissions are granted up front, so LaunchActivity has nothing to ask for and
        // goes straight on to its next screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CALL_PHONE, Manifest.permission.CAMERA);
        // setup() runs the activity through create, start and resume, so its requests are already
        // sent when it returns.
        Activity screen = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        show(screen);
        screen = follow(screen);
        show(screen);
        ((TextView) screen.findViewById(R.id.login_name)).setText("13800000001");
        ((TextView) screen.findViewById(R.id.login_pwd)).setText("abc123");
        System.out.println("[login as 13800000001]");
        screen.findViewById(R.id.login_btn).performClick();
        screen = follow(screen);
        final Activity main = screen;
        // The main screen is printed only once the notices have arrived, so the output shows the
        // server's data and not an empty layout.
        waitUntil(() -> ((ViewGroup) main.findViewById(R.id.fragment_notice_ll)).getChildCount() > 0);
        show(screen);
        System.out.println("[registered as " + HBApplication.getLibID() + "]");
    }

    /**
     * Waits for the screen that `from` starts, then builds that screen from the same intent, so
     * its extras reach it as the app sent them.
     */
    private static Activity follow(Activity from) {
        // This is a one-element array because the lambda cannot assign a local variable.
        final Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return Robolectric.buildActivity(activityClass(next[0]), next[0])
                .setup().get();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // The intent must name a component; its class is loaded by name.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static void show(Activity a) {
        System.out.println("== " + a.getClass().getSimpleName());
        print(a.getWindow().getDecorView());
    }

    /**
     * Prints, depth first, every non-empty text under `v`. A view that is not VISIBLE is skipped
     * along with its whole subtree.
     */
    private static void print(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
