/*
 * Stand-in for the app's own server (HBApplication.REQURL, path appserver/), which can't be had here.
 * A small working replacement on this machine: the JDK's HTTP server on 127.0.0.1, and the same paths over
 * HTTPS (the JDK's HTTPS server, its key and certificate in stubs/appserver/appserver.p12, which the JVM trusts
 * through javax.net.ssl.trustStore = stubs/appserver/truststore.p12), state seeded from
 * stubs/appserver/seed.json and kept in memory, each area's paths in its own *Routes class.
 */
package appserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class AppServer {

    /** One path of the server: the reply is a String (sent as it is), a byte[] or a bean (sent as JSON). */
    public interface Route {
        Object handle(AppServer server, Request request) throws Exception;
    }

    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final Map<String, String> headers;
        public final byte[] body;

        Request(String method, String path, Map<String, String> query, Map<String, String> headers, byte[] body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        public JsonObject json() {
            String t = text().trim();
            return t.isEmpty() ? new JsonObject() : JsonParser.parseString(t).getAsJsonObject();
        }

        /** The path after the route's own path, e.g. "ABC" for route "activationProof" and path "activationProof/ABC". */
        public String rest(String route) {
            return path.length() > route.length() ? path.substring(route.length() + 1) : "";
        }
    }

    public static final String BASE = "/appserver/";
    public static final Gson GSON = new Gson();
    /** The server's keys: "server" (its HTTPS certificate) and "client" (the certificate handed to the app). */
    static final String KEYSTORE = "stubs/appserver/appserver.p12";
    private static final char[] KEYSTORE_PASSWORD = "appserver".toCharArray();

    private final HttpServer http;
    private final HttpsServer https;
    private final KeyStore keys;
    private final ThreadLocal<List<Runnable>> afterReply = ThreadLocal.withInitial(ArrayList::new);
    private final JsonObject db;
    private final Map<String, Route> routes = new LinkedHashMap<String, Route>();
    private final Map<String, Route> depositOps = new LinkedHashMap<String, Route>();

    private AppServer(int port, int httpsPort) throws IOException, GeneralSecurityException {
        db = JsonParser.parseString(new String(Files.readAllBytes(seedFile().toPath()), StandardCharsets.UTF_8))
                .getAsJsonObject();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(new File(KEYSTORE).toPath())) {
            keys.load(in, KEYSTORE_PASSWORD);
        }
        KeyStore serverKey = KeyStore.getInstance("PKCS12");
        serverKey.load(null, null);
        serverKey.setKeyEntry("server", key("server"), KEYSTORE_PASSWORD, keys.getCertificateChain("server"));
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(serverKey, KEYSTORE_PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", httpsPort), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/", this::serve);
        route("deposit_url", (server, request) -> {
            String op = request.json().get("url").getAsString();
            Route r = depositOps.get(op);
            if (r == null) {
                return JsonParser.parseString("{\"rspnInfo\":{\"code\":\"E0404\",\"info\":\"unknown operation " + op + "\"}}");
            }
            return r.handle(server, request);
        });
        SignInRoutes.register(this);
        CardRoutes.register(this);
        AccountRoutes.register(this);
        CloudCardRoutes.register(this);
        DeviceRoutes.register(this);
        QrRoutes.register(this);
        http.start();
        https.start();
    }

    private static File seedFile() {
        String p = System.getProperty("appserver.seed");
        return new File(p != null ? p : "stubs/appserver/seed.json");
    }

    /** Starts a server on free ports of 127.0.0.1 (HTTP and HTTPS). */
    public static AppServer start() throws IOException {
        return start(0, 0);
    }

    public static AppServer start(int port, int httpsPort) throws IOException {
        try {
            return new AppServer(port, httpsPort);
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /** The REQURL that points the app at this server. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + BASE;
    }

    /** The REQURL that points the app at this server over HTTPS. */
    public String httpsUrl() {
        return "https://127.0.0.1:" + https.getAddress().getPort() + BASE;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
    }

    /** A certificate of the server's keystore ("server", "client"). */
    X509Certificate certificate(String alias) throws GeneralSecurityException {
        return (X509Certificate) keys.getCertificate(alias);
    }

    PrivateKey key(String alias) throws GeneralSecurityException {
        return (PrivateKey) keys.getKey(alias, KEYSTORE_PASSWORD);
    }

    /** Runs the task once the reply to the request being handled has been sent (a push that must follow it). */
    public void afterReply(Runnable task) {
        afterReply.get().add(task);
    }

    /** The server's state, seeded from seed.json. */
    public synchronized JsonObject db() {
        return db;
    }

    /**
     * Registers a path. A path registered again chains: a route that returns null hands the request on to
     * the route registered before it under the same path.
     */
    public void route(String path, Route route) {
        Route before = routes.get(path);
        routes.put(path, before == null ? route : (server, request) -> {
            Object reply = route.handle(server, request);
            return reply != null ? reply : before.handle(server, request);
        });
    }

    /** One operation of deposit_url, whose body is CommonInfoReq {url: operation, params: bean}. */
    public void depositOp(String op, Route route) {
        depositOps.put(op, route);
    }

    private Route find(String path) {
        String p = path;
        while (true) {
            Route r = routes.get(p);
            if (r != null) {
                return r;
            }
            int i = p.lastIndexOf('/');
            if (i <= 0) {
                return null;
            }
            p = p.substring(0, i);
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        String full = ex.getRequestURI().getPath();
        String path = full.startsWith(BASE) ? full.substring(BASE.length()) : full.substring(1);
        Map<String, String> query = new LinkedHashMap<String, String>();
        String q = ex.getRequestURI().getRawQuery();
        if (q != null) {
            for (String kv : q.split("&")) {
                int i = kv.indexOf('=');
                query.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"),
                        i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
        }
        Map<String, String> headers = new LinkedHashMap<String, String>();
        for (String h : ex.getRequestHeaders().keySet()) {
            headers.put(h.toLowerCase(), ex.getRequestHeaders().getFirst(h));
        }
        byte[] body = readAll(ex.getRequestBody());
        afterReply.get().clear();
        Route route = find(path);
        int status = 200;
        byte[] out;
        String type = "application/json; charset=UTF-8";
        try {
            if (route == null) {
                status = 404;
                out = ("no such path: " + path).getBytes(StandardCharsets.UTF_8);
            } else {
                Object reply;
                synchronized (this) {
                    reply = route.handle(this, new Request(ex.getRequestMethod(), path, query, headers, body));
                }
                if (reply instanceof byte[]) {
                    out = (byte[]) reply;
                    type = "application/octet-stream";
                } else if (reply instanceof String) {
                    out = ((String) reply).getBytes(StandardCharsets.UTF_8);
                    if (((String) reply).trim().startsWith("<")) {
                        type = "text/html; charset=UTF-8";
                    }
                } else {
                    out = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (Exception e) {
            status = 500;
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
        List<Runnable> tasks = new ArrayList<Runnable>(afterReply.get());
        afterReply.get().clear();
        synchronized (this) {
            for (Runnable task : tasks) {
                task.run();
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            bo.write(buf, 0, n);
        }
        return bo.toByteArray();
    }

    /** Runs the server in the foreground on the given ports (default 8088, HTTPS 8089). */
    public static void main(String[] args) throws Exception {
        AppServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8088, args.length > 1 ? Integer.parseInt(args[1]) : 8089);
        System.out.println("appserver on " + s.url() + " and " + s.httpsUrl());
    }
}
