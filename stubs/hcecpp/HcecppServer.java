/*
 * Stand-in for the UnionPay HCE cloud payment platform "hcecpp" that the com.hb.hce library talks to
 * (HceUrlConfig.getServerUrl(), default https://203.0.113.10:10007/hcecpp/, and the push server
 * getPushServerUrl()), which can't be had here. A small working replacement on 127.0.0.1: the JDK's HTTP
 * server for the library's requests (push id, app registration, card apply, activation code and
 * activation, remote management, activation proofs, LUK states, card delete, trade log), state kept in
 * memory, and the keys it works with kept in hcecpp.p12 beside this file: "server" (the certificate it
 * hands out as hceServerAppCertificate and shows on its push TLS port), "client" (the client credentials
 * it issues) and "app" (the public half of the library's default key in ClientInitializer). Remote
 * management notices go out over MQTT through the broker given to startPush: the library connects to a
 * TLS port here that hands the bytes on to that broker.
 */
package hcecpp;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

/**
 * Serves the card platform's JSON API over HTTP on a loopback port, keeping all state in memory
 * and its keys in a PKCS12 file. serve reads each body, runs handle under the object lock and
 * answers 200, 404 for an unknown path or 500 on an exception; it then sends the pushes queued
 * while handling. Calls must follow the chain push/register, appRegister, card/apply,
 * activationCode, activate, since each checks an id or code an earlier call issued. Activation and
 * deletion store notices that card/rm hands out once, and each accepts one proof at its own URL.
 * startPush must come before any MQTT push; without it, notices are only stored.
 */
public final class HcecppServer {

    private static final char[] PASS = "hcecpp".toCharArray();
    /** UnionPay debit application id, as a POS selects it. */
    public static final String AID = "A000000333010101";

    private final HttpServer http;
    private final KeyStore keys;
    private final SecureRandom random = new SecureRandom();
    private final Gson gson = new Gson();
    /** cloudPushId -> device */
    private final Map<String, JsonObject> pushIds = new LinkedHashMap<String, JsonObject>();
    /** hceLibId -> registration (cloudPushId, mobileKey) */
    private final Map<String, JsonObject> libs = new LinkedHashMap<String, JsonObject>();
    /** tokenPan -> card */
    public final Map<String, JsonObject> cards = new LinkedHashMap<String, JsonObject>();
    /** RNS message id -> [hceLibId, reply] */
    private final Map<String, String[]> notices = new LinkedHashMap<String, String[]>();
    /** RNS message ids the library fetched and has not yet answered with an activation proof. */
    private final List<String> unproven = new ArrayList<String>();
    /** Activation proofs and LUK states the library sent. */
    public final List<JsonObject> proofs = new ArrayList<JsonObject>();
    public final List<JsonObject> lukStates = new ArrayList<JsonObject>();
    /** cloudPushId -> whether the library is online, from its will topic ("0" online, "1" gone). */
    public final Map<String, Boolean> online = new java.util.concurrent.ConcurrentHashMap<String, Boolean>();
    private MqttClient publisher;
    private SSLServerSocket pushTls;
    /** Pushes of the request being handled, sent once its reply is (the library acts on the reply first). */
    private final List<Callable<Object>> afterReply = new ArrayList<Callable<Object>>();

    private HcecppServer() throws Exception {
        keys = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream(keyFile());
        keys.load(in, PASS);
        in.close();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/hcecpp/", this::serve);
        http.start();
    }

    private static File keyFile() {
        String p = System.getProperty("hcecpp.keys");
        return new File(p != null ? p : "stubs/hcecpp/hcecpp.p12");
    }

    public static HcecppServer start() throws Exception {
        return new HcecppServer();
    }

    /** The serverUrl of the "hce_url_config" preferences. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/hcecpp/";
    }

    /**
     * Sends remote management notices through the MQTT broker at brokerUri (tcp://host:port) and opens
     * the TLS port whose address pushUrl() gives.
     */
    public void startPush(String brokerUri) throws Exception {
        final URI broker = new URI(brokerUri);
        publisher = new MqttClient(brokerUri, "hcecpp-" + random.nextInt(100000), new MemoryPersistence());
        publisher.setCallback(new MqttCallback() {
            public void connectionLost(Throwable cause) {
            }

            public void messageArrived(String topic, MqttMessage message) {
                online.put(topic.substring("hcecpp/will/".length()), "0".equals(message.toString()));
            }

            public void deliveryComplete(IMqttDeliveryToken token) {
            }
        });
        publisher.connect();
        publisher.subscribe("hcecpp/will/+");
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        KeyStore server = KeyStore.getInstance("PKCS12");
        server.load(null, null);
        server.setKeyEntry("server", keys.getKey("server", PASS), PASS, keys.getCertificateChain("server"));
        kmf.init(server, PASS);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        pushTls = (SSLServerSocket) tls.getServerSocketFactory().createServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(() -> {
            while (!pushTls.isClosed()) {
                try {
                    Socket client = pushTls.accept();
                    Socket upstream = new Socket(broker.getHost(), broker.getPort());
                    pipe(client, upstream);
                    pipe(upstream, client);
                } catch (Exception e) {
                    return;
                }
            }
        }, "hcecpp-push-tls");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** The pushServerUrl of the "hce_url_config" preferences. */
    public String pushUrl() {
        return "ssl://127.0.0.1:" + pushTls.getLocalPort();
    }

    private static void pipe(final Socket from, final Socket to) {
        Thread t = new Thread(() -> {
            try {
                InputStream in = from.getInputStream();
                OutputStream out = to.getOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                    out.flush();
                }
            } catch (Exception ignored) {
            }
            try {
                from.close();
                to.close();
            } catch (Exception ignored) {
            }
        });
        t.setDaemon(true);
        t.start();
    }

    public void stop() throws Exception {
        http.stop(0);
        if (publisher != null) {
            publisher.disconnect();
            publisher.close();
        }
        if (pushTls != null) {
            pushTls.close();
        }
    }

    private void serve(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath().substring("/hcecpp/".length());
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = ex.getRequestBody();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                body.write(buf, 0, n);
            }
            String text = new String(body.toByteArray(), StandardCharsets.UTF_8).trim();
            JsonObject req = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
            JsonObject reply;
            synchronized (this) {
                reply = handle(path, req);
            }
            byte[] out = (reply == null ? "no such path: " + path : gson.toJson(reply)).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            ex.sendResponseHeaders(reply == null ? 404 : 200, out.length);
            ex.getResponseBody().write(out);
        } catch (Exception e) {
            try {
                ex.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
            }
        }
        ex.close();
        for (Callable<Object> push : afterReply) {
            try {
                push.call();
            } catch (Exception e) {
                System.err.println("hcecpp: cannot push: " + e);
            }
        }
        afterReply.clear();
    }

    private JsonObject handle(String path, JsonObject req) throws Exception {
        if (path.equals("push/register")) {
            JsonObject reg = req.getAsJsonObject("hceCloudPushRegistration");
            if (reg == null || !reg.has("deviceId")) {
                return code(103, "deviceId missing");
            }
            String id = "CP" + digits(14);
            pushIds.put(id, reg);
            JsonObject r = code(100, null);
            r.add("hceCloudPushRegistration", obj("cloudPushId", id));
            return r;
        }
        if (path.equals("cloudAccount/appRegister")) {
            return register(req.getAsJsonObject("hceClientRegistration"));
        }
        if (path.equals("card/apply")) {
            return apply(req.getAsJsonObject("hceCardRequest"));
        }
        if (path.equals("card/activationCode")) {
            JsonObject r = req.getAsJsonObject("hceActivationRequest");
            JsonObject card = ownCard(r);
            if (card == null) {
                return code(104, "unknown card");
            }
            card.addProperty("activationCode", digits(6));
            JsonObject ok = code(100, null);
            ok.add("hceActivationResponse", obj("cardActivationUrl", url() + "card/activate"));
            return ok;
        }
        if (path.equals("card/activate")) {
            JsonObject r = req.getAsJsonObject("hceCardActivation");
            JsonObject card = ownCard(r);
            if (card == null || !card.has("activationCode")
                    || !card.get("activationCode").getAsString().equals(str(r, "activationCode"))) {
                return code(104, "wrong activation code");
            }
            card.remove("activationCode");
            card.addProperty("status", "ACTIVATED");
            String token = str(r, "tokenPan");
            notice(card.get("hceLibId").getAsString(), profile(token));
            notice(card.get("hceLibId").getAsString(), luks(token, 1, 5));
            return code(100, null);
        }
        if (path.equals("card/rm")) {
            JsonObject s = req.getAsJsonObject("cardRMSessionSetup");
            String[] n = notices.get(str(s, "RNS_MsgID"));
            if (n == null || !n[0].equals(str(s, "HCELIB_ID"))) {
                return code(104, "unknown message");
            }
            notices.remove(str(s, "RNS_MsgID"));
            unproven.add(str(s, "RNS_MsgID"));
            return JsonParser.parseString(n[1]).getAsJsonObject();
        }
        if (path.startsWith("card/proof/")) {
            // each message's proof URL names it: a proof counts once, for a message the library fetched
            if (!unproven.remove(path.substring("card/proof/".length()))) {
                return code(104, "unknown message");
            }
            proofs.add(req.getAsJsonObject("activationProof"));
            return code(100, null);
        }
        if (path.equals("luk/state")) {
            JsonObject up = req.getAsJsonObject("LUKStateUpload");
            if (up == null || !libs.containsKey(str(up, "hceLibId"))) {
                return code(105, "unknown hceLibId");
            }
            for (int i = 0; i < up.getAsJsonArray("LUKStates").size(); i++) {
                JsonObject st = up.getAsJsonArray("LUKStates").get(i).getAsJsonObject();
                st.addProperty("time", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
                lukStates.add(st);
            }
            return code(100, null);
        }
        if (path.startsWith("cloudAccount/cancelAccountFromApp/")) {
            JsonObject r = req.getAsJsonObject("hceCardDeleteRequest");
            JsonObject card = ownCard(r);
            if (card == null || !path.endsWith("/" + str(r, "hceLibId"))) {
                return code(104, "unknown card");
            }
            card.addProperty("status", "DELETED");
            JsonObject wipe = new JsonObject();
            wipe.addProperty("activationProofURL", url() + "card/proof");
            JsonArray tokens = new JsonArray();
            tokens.add(str(r, "tokenPan"));
            wipe.add("tokenPans", tokens);
            JsonObject msg = code(100, null);
            msg.add("unionpayCardRemoteWipePaymentCards", wipe);
            notice(str(r, "hceLibId"), msg);
            return code(100, null);
        }
        if (path.equals("request_trade_log.jsp")) {
            JsonObject r = req.getAsJsonObject("hceTradeLogRequest");
            if (r == null || !libs.containsKey(str(r, "hceLibId"))) {
                return code(105, "unknown hceLibId");
            }
            JsonArray records = new JsonArray();
            for (JsonObject st : lukStates) {
                String time = st.get("time").getAsString();
                if (str(st, "LUK_ID").startsWith(str(r, "tokenPan")) && time.compareTo(str(r, "startTime")) >= 0
                        && time.compareTo(str(r, "endTime")) <= 0) {
                    records.add(st);
                }
            }
            JsonObject log = new JsonObject();
            log.addProperty("tokenPan", str(r, "tokenPan"));
            log.add("records", records);
            JsonObject ok = code(100, null);
            ok.add("hceTradeLog", log);
            return ok;
        }
        return null;
    }

    private JsonObject register(JsonObject reg) throws Exception {
        if (reg == null || !reg.has("unionpay") || !pushIds.containsKey(str(reg.getAsJsonObject("unionpay"), "cloudPushId"))) {
            return code(104, "unknown cloudPushId");
        }
        byte[] messageKey = bytes(16);
        byte[] mobileKey = bytes(16);
        String libId = "HL" + digits(16);
        JsonObject lib = obj("cloudPushId", str(reg.getAsJsonObject("unionpay"), "cloudPushId"));
        lib.addProperty("mobileKey", hex(mobileKey));
        libs.put(libId, lib);

        PublicKey appKey = keys.getCertificate("app").getPublicKey();
        PublicKey clientKey = keys.getCertificate("client").getPublicKey();
        Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(messageKey, "AES"));
        PrivateKey clientPrivate = (PrivateKey) keys.getKey("client", PASS);

        JsonObject cred = new JsonObject();
        cred.addProperty("hceServerAppCertificate", b64(keys.getCertificate("server").getEncoded()));
        cred.addProperty("clientCertificate", b64(keys.getCertificate("client").getEncoded()));
        cred.addProperty("clientPrivateKey", b64(aes.doFinal(clientPrivate.getEncoded())));
        cred.addProperty("messageEncryptionKey", hex(bytes(16)));
        cred.addProperty("messageMacKey", hex(bytes(16)));
        JsonObject unionpay = obj("CMS_ID", "CMS" + digits(6));
        unionpay.addProperty("cardRequestUrl", url() + "card/apply");
        unionpay.addProperty("remoteManagementUrl", url() + "card/rm");
        unionpay.addProperty("mobileKeyConf", b64(rsa(clientKey, mobileKey)));
        unionpay.addProperty("mobileKeyMac", b64(rsa(clientKey, bytes(8))));
        JsonObject r = obj("hceLibId", libId);
        r.addProperty("messageKeyEncryptionKey", b64(rsa(appKey, messageKey)));
        r.add("clientCredentials", cred);
        r.add("unionpay", unionpay);
        JsonObject ok = code(100, null);
        ok.add("hceClientRegistration", r);
        return ok;
    }

    private JsonObject apply(JsonObject req) {
        if (req == null || !libs.containsKey(str(req, "hceLibId"))) {
            return code(105, "unknown hceLibId");
        }
        JsonObject info = req.getAsJsonObject("requestInfo");
        String pan = str(info, "cardPan");
        if (pan.length() < 13) {
            return code(104, "bad card number");
        }
        String token = "6" + digits(18);
        JsonObject card = obj("cardPan", pan);
        card.addProperty("cardHolderName", str(info, "cardHolderName"));
        card.addProperty("hceLibId", str(req, "hceLibId"));
        card.addProperty("status", "REQUESTED");
        cards.put(token, card);
        return applyReply(token);
    }

    /** The hceCardResponse (HCECardApplyResponse) of a card. */
    public JsonObject applyReply(String token) {
        JsonObject card = cards.get(token);
        JsonObject r = obj("tokenPan", token);
        r.addProperty("cardPan", card.get("cardPan").getAsString());
        r.addProperty("validDate", new SimpleDateFormat("yyyyMMdd").format(new Date()));
        r.addProperty("expiryDate", "20451231");
        r.addProperty("cardLogo", "cup");
        r.addProperty("activationRequestUrl", url() + "card/activationCode");
        JsonObject ok = code(100, null);
        ok.add("hceCardResponse", r);
        return ok;
    }

    /** The card parameters (HCECardParamResponse) of a card: EMV data for a contactless UnionPay debit card. */
    public JsonObject profile(String token) {
        JsonObject card = cards.get(token);
        JsonObject ok = code(100, null);
        ok.add("unionpayCardProfile", profile(token, card.get("cardPan").getAsString(),
                card.get("cardHolderName").getAsString(), url() + "card/proof", url() + "luk/state"));
        return ok;
    }

    /**
     * The unionpayCardProfile of an applicant's card: token, card number and holder name, and the URLs its
     * activation proof and LUK states go to. The app's server hands its cloud card's out through this too.
     */
    public static JsonObject profile(String token, String pan, String name, String proofUrl, String lukUrl) {
        String panHex = pan.length() % 2 == 0 ? pan : pan + "F";
        String label = hex("UnionPay Debit".getBytes(StandardCharsets.US_ASCII));
        String app = "4F08" + AID + "50" + len(label) + label + "870101";
        String ppse = "840E" + hex("2PAY.SYS.DDF01".getBytes(StandardCharsets.US_ASCII)) + "A5" + len(tlv("BF0C", tlv("61", app))) + tlv("BF0C", tlv("61", app));
        String pdol = "9F66049F02069F03069F1A0295055F2A029A039C019F3704";
        String fci = "8408" + AID + "A5" + len("50" + len(label) + label + "9F38" + len(pdol) + pdol) + "50" + len(label) + label + "9F38" + len(pdol) + pdol;
        JsonObject d = new JsonObject();
        d.addProperty("PPSE_FCI", "6F" + len(ppse) + ppse + "9000");
        d.addProperty("AID", AID);
        d.addProperty("PAN", panHex);
        d.addProperty("PAN_SequenceNumber", "01");
        d.addProperty("applicationEffectiveDate", "200101");
        d.addProperty("applicationExpiryDate", "451231");
        d.addProperty("applicationLabel", label);
        d.addProperty("applicationUsageControl", "FF00");
        d.addProperty("issuerCountryCode", "0156");
        d.addProperty("issuerData", "07010103A00000010A0100000000000000000000");
        d.addProperty("Payment_FCI", "6F" + len(fci) + fci + "9000");
        d.addProperty("track2_equivalentData", panHex.replace("F", "") + "D45122200000000000000F");
        d.addProperty("cardholderName", hex(name.getBytes(StandardCharsets.UTF_8)));
        d.addProperty("cardProductInformation", "0100000000000000000000000000000000");
        d.addProperty("AIP", "0040");
        JsonObject mpp = new JsonObject();
        mpp.add("contactlessPaymentData", d);
        mpp.add("cardRiskManagementData", new JsonObject());
        JsonObject bl = new JsonObject();
        bl.addProperty("CVM_ResetTimeout", 30);
        JsonArray cvms = new JsonArray();
        cvms.add(obj("CVM", "01"));
        bl.add("cardholderValidators", cvms);
        JsonObject cp = obj("DC_ID", "DC01");
        cp.addProperty("CL_Supported", true);
        cp.addProperty("RL_Supported", false);
        cp.add("CP_MPP", mpp);
        cp.add("CP_BL", bl);
        JsonObject p = obj("tokenPan", token);
        p.addProperty("activationProofURL", proofUrl);
        p.addProperty("lukURL", lukUrl);
        p.addProperty("profileVersion", "1.0");
        p.add("qUICC_CP", cp);
        return p;
    }

    /**
     * LUKs (LUKResponse) of a card for the ATCs from..to, each session key 3DES-encrypted under the mobile
     * key: the one issued at registration, or mobileKeyHex when given.
     */
    public JsonObject luks(String token, int from, int to) throws Exception {
        return luks(token, from, to, libs.get(cards.get(token).get("hceLibId").getAsString()).get("mobileKey").getAsString());
    }

    public JsonObject luks(String token, int from, int to, String mobileKeyHex) throws Exception {
        byte[] k = unhex(mobileKeyHex);
        byte[] k24 = new byte[24];
        System.arraycopy(k, 0, k24, 0, 16);
        System.arraycopy(k, 0, k24, 16, 8);
        Cipher des = Cipher.getInstance("DESede/ECB/NoPadding");
        des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k24, "DESede"));
        SimpleDateFormat f = new SimpleDateFormat("yyMMddHH");
        String effect = f.format(new Date(System.currentTimeMillis() - 86400000L));
        String expiry = f.format(new Date(System.currentTimeMillis() + 30 * 86400000L));
        JsonArray list = new JsonArray();
        for (int atc = from; atc <= to; atc++) {
            String serial = (token + "000000000000000000000000000000000").substring(0, 34);
            ByteArrayOutputStream luk = new ByteArrayOutputStream();
            luk.write(new byte[] {1, 0, 1, 1});
            luk.write(des.doFinal(bytes(16)));
            luk.write(bytes(16));
            luk.write(bytes(8));
            JsonObject one = obj("LUK_ID", serial + String.format("%04X", atc) + effect + expiry);
            one.addProperty("LUK", b64(luk.toByteArray()));
            list.add(one);
        }
        JsonObject keysObj = obj("tokenPan", token);
        keysObj.addProperty("activationProofURL", url() + "card/proof");
        keysObj.add("qUICC_LUKs", list);
        JsonObject ok = code(100, null);
        ok.add("unionpayCardLimitedUseKeys", keysObj);
        return ok;
    }

    /** Keeps a remote management reply and tells the library of it by push (when startPush was called) after the answer to the request has gone out. */
    private void notice(String libId, JsonObject reply) throws Exception {
        String msgId = "RNS" + digits(11);
        // the proof URL the reply hands out names this message
        for (String k : reply.keySet()) {
            if (reply.get(k).isJsonObject() && reply.getAsJsonObject(k).has("activationProofURL")) {
                reply.getAsJsonObject(k).addProperty("activationProofURL", url() + "card/proof/" + msgId);
            }
        }
        notices.put(msgId, new String[] {libId, gson.toJson(reply)});
        if (publisher != null) {
            ByteArrayOutputStream rns = new ByteArrayOutputStream();
            rns.write(msgId.getBytes(StandardCharsets.US_ASCII));
            rns.write(bytes(40));
            JsonObject msg = new JsonObject();
            msg.add("rnsMsg", obj("RNS_Msg", b64(rns.toByteArray())));
            String topic = "hcecpp/" + libs.get(libId).get("cloudPushId").getAsString() + "/rm";
            afterReply.add(() -> {
                publisher.publish(topic, gson.toJson(msg).getBytes(StandardCharsets.UTF_8), 1, false);
                return null;
            });
        }
    }

    /** The mobile key issued to a library at registration (hex). */
    public String mobileKey(String libId) {
        return libs.get(libId).get("mobileKey").getAsString();
    }

    private JsonObject ownCard(JsonObject r) {
        JsonObject card = r == null ? null : cards.get(str(r, "tokenPan"));
        return card != null && card.get("hceLibId").getAsString().equals(str(r, "hceLibId"))
                && !"DELETED".equals(card.get("status").getAsString()) ? card : null;
    }

    private static JsonObject code(int code, String reason) {
        JsonObject o = new JsonObject();
        o.addProperty("respCode", code);
        o.addProperty("respReason", reason == null ? "success" : reason);
        return o;
    }

    private static JsonObject obj(String k, String v) {
        JsonObject o = new JsonObject();
        o.addProperty(k, v);
        return o;
    }

    private static String str(JsonObject o, String k) {
        return o != null && o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    private static byte[] rsa(PublicKey key, byte[] data) throws Exception {
        Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        c.init(Cipher.ENCRYPT_MODE, key);
        return c.doFinal(data);
    }

    private byte[] bytes(int n) {
        byte[] b = new byte[n];
        random.nextBytes(b);
        return b;
    }

    private String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    private static String b64(byte[] b) {
        return Base64.getEncoder().encodeToString(b);
    }

    private static String tlv(String tag, String valueHex) {
        return tag + len(valueHex) + valueHex;
    }

    private static String len(String hex) {
        return String.format("%02X", hex.length() / 2);
    }

    public static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02X", x));
        }
        return sb.toString();
    }

    private static byte[] unhex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }
}
