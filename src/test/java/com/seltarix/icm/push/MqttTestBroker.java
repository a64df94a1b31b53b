package com.seltarix.icm.push;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * A real MQTT broker for the tests: Debian's mosquitto (installed by .ci/run), started once per test JVM
 * on a free port of 127.0.0.1 and stopped when the JVM exits. Its URL is kept in the system property
 * "appserver.mqtt", which the server stand-in publishes to and later callers reuse.
 */
public final class MqttTestBroker {
    public static final String PROPERTY = "appserver.mqtt";

    private MqttTestBroker() {
    }

    /** Starts the broker if this JVM has none yet and returns its URL, e.g. tcp://127.0.0.1:40123. */
    public static synchronized String url() {
        // The property doubles as the once-per-JVM marker, and the method is synchronized, so
        // concurrent first callers start only one broker and later callers get the same URL.
        String url = System.getProperty(PROPERTY);
        if (url != null) {
            return url;
        }
        try {
            int port;
            // Binding port 0 lets the OS pick a free port; the socket is closed again so mosquitto
            // can bind that port itself.
            try (ServerSocket s = new ServerSocket(0)) {
                port = s.getLocalPort();
            }
            // Without the Debian path, the executable is looked up on the PATH.
            String exe = new File("/usr/sbin/mosquitto").exists() ? "/usr/sbin/mosquitto" : "mosquitto";
            final Process p = new ProcessBuilder(exe, "-p", String.valueOf(port))
                    .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            // The broker is only stopped when the JVM exits, so every test in the JVM shares it.
            Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
            long end = System.currentTimeMillis() + 10000;
            // Polls every 50 ms until a TCP connect succeeds. It gives up at once if the process
            // has exited, otherwise after 10 seconds.
            while (true) {
                try (Socket ignored = new Socket("127.0.0.1", port)) {
                    break;
                } catch (IOException e) {
                    if (!p.isAlive() || System.currentTimeMillis() > end) {
                        throw new IllegalStateException("mosquitto did not start on port " + port, e);
                    }
                    Thread.sleep(50);
                }
            }
            url = "tcp://127.0.0.1:" + port;
            System.setProperty(PROPERTY, url);
            return url;
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("cannot start mosquitto (apt-get install mosquitto)", e);
        }
    }
}
