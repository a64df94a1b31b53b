/* Stand-in for the app's server (see AppServer): the paths of the app's registration (downLoadcert_url), login, registration, password reset, account info, card list, notices, banners, app version. */
package appserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.UUID;

/**
 * State in seed.json: "orgs", "holders" (card holders by ACCID; ACODETOKEN "0" when the holder's
 * pay token is open), "cards" (CardInfo fields with ACCID and the card password CONSUMEPWD; INITPWD
 * marks a card still on its initial password), "users" (MOBILE, LGNPWD, ACCID, FAILEDNUM),
 * "smsCodes" (key mobile_type: {code, time in ms}, read by tests and the start), "tokens",
 * "notices", "banners", "appVersion" (versionCode, versionName, the package's url); "apps" (registered
 * installs by library id) at run time. Passwords arrive Base64 encoded.
 */
final class SignInRoutes {
    static final String OK = "AAAAAAA";
    /** Wrong passwords allowed before the login locks. */
    static final int MAX_FAILED = 5;
    /** How long an SMS code stays valid. */
    static final long SMS_VALID_MS = 5 * 60 * 1000L;
    private static final SecureRandom RANDOM = new SecureRandom();

    private SignInRoutes() {
    }

    static void register(AppServer s) {
        s.route("cardV_urlNew", SignInRoutes::verifyCard);
        s.route("cardV_url", SignInRoutes::verifyCard);
        s.route("send_SM_code_url", (server, req) -> {
            JsonObject r = req.json();
            JsonObject sms = new JsonObject();
            sms.addProperty("code", String.format("%06d", RANDOM.nextInt(1000000)));
            sms.addProperty("time", System.currentTimeMillis());
            server.db().getAsJsonObject("smsCodes").add(str(r, "mobile") + "_" + str(r, "type"), sms);
            JsonObject rsp = new JsonObject();
            rsp.addProperty("status", "200");
            return rsp;
        });
        s.route("check_SM_code_url", (server, req) -> {
            JsonObject r = req.json();
            String key = str(r, "mobile") + "_" + str(r, "type");
            String status = smsStatus(server, key, str(r, "code"));
            if ("0".equals(status)) {
                server.db().getAsJsonObject("smsCodes").remove(key);
            }
            JsonObject rsp = new JsonObject();
            rsp.addProperty("status", status);
            return rsp;
        });
        s.route("register_url", (server, req) -> {
            JsonObject r = req.json();
            String accId = str(r, "ACCID");
            if (holder(server, accId) == null) {
                return ret("CAM0401");
            }
            if (user(server, "MOBILE", str(r, "MOBILE")) != null) {
                return ret("CAM0402");
            }
            if (user(server, "ACCID", accId) != null) {
                return ret("CAM0403");
            }
            JsonObject u = new JsonObject();
            u.addProperty("MOBILE", str(r, "MOBILE"));
            u.addProperty("LGNPWD", decode(str(r, "LGNPWD")));
            u.addProperty("ACCID", accId);
            u.addProperty("DEFAULTRESETPWD", "1");
            u.addProperty("FAILEDNUM", 0);
            server.db().getAsJsonArray("users").add(u);
            return ret(OK);
        });
        s.route("check_phone_url", (server, req) ->
                ret(user(server, "MOBILE", str(req.json(), "MOBILE")) != null ? OK : "CAM1001"));
        s.route("resetPwd_url", (server, req) -> {
            JsonObject r = req.json();
            JsonObject u = user(server, "MOBILE", str(r, "MOBILE"));
            if (u == null) {
                return ret("CAM1001");
            }
            u.addProperty("LGNPWD", decode(str(r, "NEWPWD")));
            u.addProperty("FAILEDNUM", 0);
            return ret(OK);
        });
        s.route("updatePwd_url", (server, req) -> {
            JsonObject r = req.json();
            JsonObject u = user(server, "MOBILE", str(r, "MOBILE"));
            if (u == null || !str(u, "LGNPWD").equals(decode(str(r, "OLDPWD")))) {
                return ret("CAM0202");
            }
            u.addProperty("LGNPWD", decode(str(r, "NEWPWD")));
            u.addProperty("DEFAULTRESETPWD", "1");
            return ret(OK);
        });
        s.route("login_url", SignInRoutes::login);
        s.route("downLoadcert_url", SignInRoutes::registerApp);
        s.route("queryAccInfo_url", (server, req) -> {
            JsonObject r = req.json();
            JsonObject h = holder(server, str(r, "ACCID"));
            JsonObject u = AccountRoutes.manager(server, str(r, "ACCID"));
            if (h == null || u == null) {
                return ret("CAM0001");
            }
            JsonObject rsp = h.deepCopy();
            rsp.remove("ACODETOKEN");
            rsp.addProperty("RETCODE", OK);
            rsp.addProperty("MOBILE", str(u, "MOBILE"));
            rsp.addProperty("INFONUM", String.valueOf(notices(server, str(h, "ORGID")).size()));
            // the update the app's version code (VERSIONID) lacks: the package download/ serves, its size and MD5
            JsonObject v = server.db().getAsJsonObject("appVersion");
            boolean newer = num(str(v, "versionCode"), 0) > num(str(r, "VERSIONID"), 0);
            rsp.addProperty("NEWAPPNUM", newer ? str(v, "versionCode") : "0");
            rsp.addProperty("VERSIONNAME", str(v, "versionName"));
            byte[] pkg = AccountRoutes.updatePackage(server);
            rsp.addProperty("FILENAME", str(v, "url").substring(str(v, "url").lastIndexOf('/') + 1));
            rsp.addProperty("FILELENGTH", String.valueOf(pkg.length));
            rsp.addProperty("APPVERSIONFILE", CardKeys.hex(MessageDigest.getInstance("MD5").digest(pkg)));
            return rsp;
        });
        s.route("cardList_url", (server, req) -> {
            String accId = str(req.json(), "ACCID");
            if (holder(server, accId) == null) {
                return ret("CAM0001");
            }
            JsonArray list = new JsonArray();
            for (JsonElement e : server.db().getAsJsonArray("cards")) {
                JsonObject c = e.getAsJsonObject();
                if (str(c, "ACCID").equals(accId)) {
                    JsonObject card = c.deepCopy();
                    card.remove("CONSUMEPWD");
                    card.remove("INITPWD");
                    list.add(card);
                }
            }
            JsonObject rsp = ret(OK);
            rsp.add("RESLIST", list);
            return rsp;
        });
        s.route("notelist_query_url", (server, req) -> {
            JsonObject r = req.json();
            JsonObject h = holder(server, str(r, "ACCID"));
            JsonArray all = notices(server, h == null ? "" : str(h, "ORGID"));
            int size = Math.max(1, num(str(r, "PAGESIZE"), 10));
            int page = Math.max(1, num(str(r, "CURRENTPAGENO"), 1));
            JsonArray list = new JsonArray();
            for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
                list.add(all.get(i));
            }
            JsonObject rsp = ret(OK);
            rsp.add("RESLIST", list);
            return rsp;
        });
        s.route("getADVlist", (server, req) -> {
            JsonObject rsp = new JsonObject();
            rsp.addProperty("rsCode", OK);
            JsonArray list = server.db().getAsJsonArray("banners").deepCopy();
            for (JsonElement e : list) {
                e.getAsJsonObject().addProperty("advPath", server.url() + str(e.getAsJsonObject(), "advPath"));
            }
            rsp.add("list", list);
            return rsp;
        });
        // the banner pictures: one plain placeholder image
        s.route("banner", (server, req) -> Files.readAllBytes(Paths.get("src/main/res/drawable/pic.png")));
        s.route("checktoken", (server, req) -> {
            String acode = str(req.json(), "acodeId");
            JsonObject h = null;
            for (JsonElement e : server.db().getAsJsonArray("holders")) {
                if (str(e.getAsJsonObject(), "ACCCODE").equals(acode)) {
                    h = e.getAsJsonObject();
                }
            }
            JsonObject rsp = new JsonObject();
            rsp.addProperty("rsCode", h == null ? "CAM0001" : OK);
            rsp.addProperty("result", h == null ? "1" : str(h, "ACODETOKEN"));
            return rsp;
        });
        s.route("isCheckArVersion_url", (server, req) -> {
            JsonObject v = server.db().getAsJsonObject("appVersion");
            JsonObject rsp = new JsonObject();
            rsp.addProperty("rsCode", OK);
            boolean newer = compareVersions(str(v, "versionName"), str(req.json(), "versionCode")) > 0;
            // installType 0/1 ask for an update, any other value means none
            rsp.addProperty("installType", newer ? str(v, "installType") : "2");
            rsp.addProperty("remark", str(v, "remark"));
            rsp.addProperty("url", server.url() + str(v, "url"));
            return rsp;
        });
    }

    /** cardV_url(New): card number, holder name and card password; ALLOWINIT "0" refuses an initial password. */
    private static Object verifyCard(AppServer server, AppServer.Request req) {
        JsonObject r = req.json();
        JsonObject card = CardRoutes.card(server, str(r, "CARDNO"));
        if (card == null || "1".equals(str(card, "CARDTYPE"))) {
            return ret("CAM0101");
        }
        JsonObject h = holder(server, str(card, "ACCID"));
        if (h == null || !str(h, "ACCNAME").equals(str(r, "ACCNAME"))
                || !str(card, "CONSUMEPWD").equals(decode(str(r, "CONSUMEPWD")))) {
            return ret("CAM0102");
        }
        if (card.has("INITPWD") && card.get("INITPWD").getAsBoolean() && "0".equals(str(r, "ALLOWINIT"))) {
            return ret("CAM0103");
        }
        String state = str(card, "CARDSTATE");
        if (!"0".equals(state)) {
            return ret("4".equals(state) ? "CAM0104" : "5".equals(state) ? "CAM0105" : "6".equals(state) ? "CAM0106" : "CAM0107");
        }
        JsonObject u = user(server, "ACCID", str(card, "ACCID"));
        JsonObject rsp = ret(OK);
        rsp.addProperty("ACCID", str(card, "ACCID"));
        // 0: the holder already has a login
        rsp.addProperty("WEBSTATUS", u != null ? "0" : "1");
        rsp.addProperty("BINDMOBILE", u != null ? str(u, "MOBILE") : "");
        return rsp;
    }

    /**
     * An install of the app registers (AppRegisterInfo: appName, appVersion, imei, macAddress) and gets a new
     * library id, kept with what it sent under "apps", the server's certificate and the client certificate and
     * key (PKCS#8), Base64 as in PEM; the app adds the certificates' PEM head and tail itself.
     */
    private static Object registerApp(AppServer server, AppServer.Request req) throws Exception {
        if (!server.db().has("apps")) {
            server.db().add("apps", new JsonObject());
        }
        JsonObject apps = server.db().getAsJsonObject("apps");
        String libId = String.format("LIB%04d", apps.size() + 1);
        apps.add(libId, req.json());
        Base64.Encoder pem = Base64.getMimeEncoder(64, "\n".getBytes(StandardCharsets.US_ASCII));
        JsonObject rsp = ret(OK);
        rsp.addProperty("libId", libId);
        rsp.addProperty("appServerCertificate", pem.encodeToString(server.certificate("server").getEncoded()));
        rsp.addProperty("clientCertificate", pem.encodeToString(server.certificate("client").getEncoded()));
        rsp.addProperty("clientPrivateKey", "-----BEGIN PRIVATE KEY-----\n"
                + pem.encodeToString(server.key("client").getEncoded()) + "\n-----END PRIVATE KEY-----\n");
        return rsp;
    }

    /** The SMS code kept under key (mobile_type) against the one sent: "0" right, "1" expired, "2" wrong or none. */
    static String smsStatus(AppServer server, String key, String code) {
        JsonObject codes = server.db().getAsJsonObject("smsCodes");
        JsonObject sms = codes.has(key) ? codes.getAsJsonObject(key) : null;
        if (sms == null || !str(sms, "code").equals(code)) {
            return "2";
        }
        return System.currentTimeMillis() - sms.get("time").getAsLong() > SMS_VALID_MS ? "1" : "0";
    }

    /** LGNTYPE "0": phone number, "1": account number (ACCCODE). */
    private static Object login(AppServer server, AppServer.Request req) {
        JsonObject r = req.json();
        JsonObject u;
        if ("0".equals(str(r, "LGNTYPE"))) {
            u = user(server, "MOBILE", str(r, "LGNVALUE"));
            if (u == null) {
                return ret("CAM0203");
            }
        } else {
            u = null;
            for (JsonElement e : server.db().getAsJsonArray("holders")) {
                if (str(e.getAsJsonObject(), "ACCCODE").equals(str(r, "LGNVALUE"))) {
                    u = user(server, "ACCID", str(e.getAsJsonObject(), "ACCID"));
                }
            }
            if (u == null) {
                return ret("CAM0201");
            }
        }
        JsonObject h = holder(server, str(u, "ACCID"));
        if (!"0".equals(str(h, "ACCSTATE"))) {
            return ret("CAM0204");
        }
        int failed = u.get("FAILEDNUM").getAsInt();
        JsonObject rsp = ret(OK);
        if (failed >= MAX_FAILED || !str(u, "LGNPWD").equals(decode(str(r, "LGNPWD")))) {
            failed = Math.min(MAX_FAILED, failed + 1);
            u.addProperty("FAILEDNUM", failed);
            rsp.addProperty("ISPASS", "false");
            rsp.addProperty("FAILEDNUM", String.valueOf(failed));
            rsp.addProperty("LASTTESTNUM", String.valueOf(MAX_FAILED - failed));
            rsp.addProperty("MAXFAILDNUM", String.valueOf(MAX_FAILED));
            rsp.addProperty("GETMAXFAILDNUM", failed >= MAX_FAILED ? "true" : "false");
            return rsp;
        }
        u.addProperty("FAILEDNUM", 0);
        String token = UUID.randomUUID().toString().replace("-", "");
        server.db().getAsJsonObject("tokens").addProperty(token, str(u, "ACCID"));
        JsonObject org = null;
        for (JsonElement e : server.db().getAsJsonArray("orgs")) {
            if (str(e.getAsJsonObject(), "ORGID").equals(str(h, "ORGID"))) {
                org = e.getAsJsonObject();
            }
        }
        rsp.addProperty("ISPASS", "true");
        rsp.addProperty("token", token);
        rsp.addProperty("ACCID", str(u, "ACCID"));
        rsp.addProperty("MOBILE", str(u, "MOBILE"));
        rsp.addProperty("ORGID", str(h, "ORGID"));
        rsp.addProperty("ORGNAME", org == null ? "" : str(org, "ORGNAME"));
        rsp.addProperty("APPIDOL", org == null ? "" : str(org, "APPIDOL"));
        rsp.addProperty("APPIDOF", org == null ? "" : str(org, "APPIDOF"));
        rsp.addProperty("DEFAULTRESETPWD", str(u, "DEFAULTRESETPWD"));
        String[] kinds = {"06", "00"};
        String[] fields = {"ACCOUNTCLS3", "ACCOUNTOL"};
        for (int i = 0; i < kinds.length; i++) {
            boolean has = false;
            for (JsonElement e : server.db().getAsJsonArray("cards")) {
                JsonObject c = e.getAsJsonObject();
                has |= str(c, "ACCID").equals(str(u, "ACCID")) && kinds[i].equals(str(c, "ACCTOLTYPE"));
            }
            rsp.addProperty(fields[i], has ? "1" : "0");
        }
        // ACCOUNTCLS1 "0" for every holder: each may hold a class I account opened with the bank token,
        // and checktoken tells whether it is open
        rsp.addProperty("ACCOUNTCLS1", "0");
        // OFFSTATE: the holder has an offline card; BANKACCOUNT: the bank card bound to the main account
        rsp.addProperty("OFFSTATE", "0");
        for (JsonElement e : server.db().getAsJsonArray("cards")) {
            JsonObject c = e.getAsJsonObject();
            if (str(c, "ACCID").equals(str(u, "ACCID")) && "0".equals(str(c, "CARDTYPE"))) {
                rsp.addProperty("OFFSTATE", "1");
            }
            if (str(c, "ACCID").equals(str(u, "ACCID")) && "00".equals(str(c, "ACCTOLTYPE")) && c.has("CARDBANKACCOUNT")) {
                rsp.addProperty("BANKACCOUNT", str(c, "CARDBANKACCOUNT"));
            }
        }
        return rsp;
    }

    static JsonObject holder(AppServer server, String accId) {
        for (JsonElement e : server.db().getAsJsonArray("holders")) {
            if (str(e.getAsJsonObject(), "ACCID").equals(accId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static JsonObject user(AppServer server, String field, String value) {
        for (JsonElement e : server.db().getAsJsonArray("users")) {
            if (str(e.getAsJsonObject(), field).equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonArray notices(AppServer server, String orgId) {
        JsonArray list = new JsonArray();
        for (JsonElement e : server.db().getAsJsonArray("notices")) {
            if (str(e.getAsJsonObject(), "ORGID").equals(orgId)) {
                list.add(e);
            }
        }
        return list;
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = num(i < x.length ? x[i] : "0", 0) - num(i < y.length ? y[i] : "0", 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static JsonObject ret(String code) {
        JsonObject o = new JsonObject();
        o.addProperty("RETCODE", code);
        return o;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static int num(String s, int dflt) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    private static String decode(String base64) {
        try {
            return new String(Base64.getDecoder().decode(base64), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }
}
