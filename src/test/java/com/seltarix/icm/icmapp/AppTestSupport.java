package com.seltarix.icm.icmapp;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.widget.TabHost;

import appserver.AppServer;

import com.seltarix.icm.push.MqttTestBroker;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.seltarix.icm.icmapp.activity.LaunchActivity;
import com.seltarix.icm.push.DeviceService;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Tests' access to the server stand-in: one AppServer for the test run, the app pointed at it, and a
 * wait that runs the main looper (loopj answers on its own threads and posts to it).
 */
public final class AppTestSupport {
    private static AppServer server;

    /**
     * Robolectric's own TabHost shadows keep the tabs out of the TabWidget (MainActivity's tabs); these
     * two, named in robolectric.properties, let TabHost run as it is.
     */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    private AppTestSupport() {
    }

    /**
     * The running stand-in (started once); also points HBApplication.REQURL and URL_ATTACHMENT at it and
     * URL_MQTT at the test broker; gives bindService the push DeviceService's binder (Robolectric otherwise
     * hands MainActivity a null one).
     */
    public static synchronized AppServer server() throws IOException {
        // The server is started only on the first call. Later calls only point the app at it
        // again.
        if (server == null) {
            server = AppServer.start();
        }
        // This runs on every call, so a test that switched REQURL to HTTPS or to another path gets
        // the plain HTTP URL back by calling server().
        HBApplication.setREQURL(server.url());
        HBApplication.setURL_MQTT(MqttTestBroker.url());
        HBApplication.setURL_ATTACHMENT(server.url() + "attachment/");
        Application app = RuntimeEnvironment.getApplication();
        // the binder of a service not created here, so it opens no push connection of its own
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DeviceService.class),
                new DeviceService().onBind(null));
        return server;
    }

    /**
     * Starts a new install of the app over HTTPS as the README's start does: LaunchActivity registers it with
     * the stand-in (downLoadcert_url) and goes on to its next screen. Returns the library id the stand-in gave;
     * the app is pointed back at the stand-in's HTTP URL.
     */
    public static String register() throws IOException {
        AppServer s = server();
        // a new install's process: nothing downloaded yet
        HBApplication.setIsDownCert(false);
        // HTTPS is what makes LaunchActivity download the certificate and register. Over plain
        // HTTP it would skip registration.
        HBApplication.setREQURL(s.httpsUrl());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE, Manifest.permission.CAMERA);
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // The wait needs both conditions: the certificate being downloaded and the next screen
        // being started. Either one alone could return before registration has finished.
        waitUntil(() -> HBApplication.getIsDownCert() && shadowOf(launch).getNextStartedActivity() != null);
        HBApplication.setREQURL(s.url());
        return HBApplication.getLibID();
    }

    /** Puts the stand-in's state back to seed.json, for tests that change it. */
    public static void resetServer() throws IOException {
        JsonObject db = server().db();
        // The seed is parsed again on every call, so edits that tests make to db can never leak
        // into a later reset.
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/appserver/seed.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        // db is emptied and refilled in place rather than replaced, so anything already holding
        // this JsonObject sees the seeded state.
        synchronized (server) {
            // The keys are copied out first, because removing entries while iterating the live
            // keySet would break the iteration.
            for (String key : db.keySet().toArray(new String[0])) {
                db.remove(key);
            }
            for (Map.Entry<String, com.google.gson.JsonElement> e : seed.entrySet()) {
                db.add(e.getKey(), e.getValue());
            }
        }
    }

    /**
     * Runs the main looper, moving its clock on with real time (so postDelayed runs too), until the
     * condition holds; fails after 20 s.
     */
    public static void waitUntil(BooleanSupplier condition) {
        // The deadline is 20 000 ms of wall-clock time, not looper time.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Runs whatever is due in the next 20 ms of looper time. The condition is tested only
            // after this, so the looper always runs at least once.
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) {
                return;
            }
            // The deadline is checked after the condition, so a condition that becomes true at the
            // last pass still succeeds.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within 20 s");
            }
            try {
                // The real sleep gives loopj's threads time to post their answers to the main
                // looper.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
