/* Stand-in for the app's server (see AppServer): the paths of the cloud card (HCE): SMS, apply, activation, card key, LUK states, activation proof, delete, remote management. */
package appserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import hcecpp.HcecppServer;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;

/**
 * State: "cloudCards" (one entry a card issued: ACCNO, ORGID, HCELIB, CLOUDNO, UID, CARDNO, STATE applied /
 * active / deleted, LUKS: each LUK_ID handed out and its state), "smsCodes" (shared with SignInRoutes, key
 * mobile_2), "hcePush" (key HCELIB: the remote management messages waiting, each RNS_MsgID and detail; each is announced on the MQTT topic icmapp/hce/<libId>).
 * The cloud card also stands in "cards" as the
 * account's 云卡 with CARDNO = its cloud number and CARDSERIALNO = its UID, so the card list, recharge and
 * loads find it. Card keys come from CardKeys, derived from the UID.
 */
public final class CloudCardRoutes {
    private static final SecureRandom RANDOM = new SecureRandom();

    private CloudCardRoutes() {
    }

    static void register(AppServer s) {
        s.route("hceSendSMCode", (server, req) -> {
            JsonObject r = req.json();
            JsonObject sms = new JsonObject();
            sms.addProperty("code", String.format("%06d", RANDOM.nextInt(1000000)));
            sms.addProperty("time", System.currentTimeMillis());
            codes(server).add(str(r, "mobile") + "_" + str(r, "type"), sms);
            JsonObject rsp = new JsonObject();
            rsp.addProperty("status", "200");
            rsp.addProperty("msg", "短信验证码已发送");
            return rsp;
        });
        s.route("hceCardApply", CloudCardRoutes::apply);
        s.route("hceCardActivation", (server, req) -> {
            JsonObject r = req.json();
            JsonObject cc = cloudCard(server, str(r, "ACCNO"), str(r, "ORGID"));
            if (cc == null || !str(cc, "CLOUDNO").equalsIgnoreCase(str(r, "CLOUDNO"))) {
                return resp("101", "no such cloud card");
            }
            cc.addProperty("STATE", "active");
            cc.addProperty("HCELIB", str(r, "HCELIB"));
            return resp("100", "");
        });
        s.route("hceCardKey", (server, req) -> {
            JsonObject r = req.json();
            JsonObject cc = byCloudNo(server, str(r, "CLOUDNO"));
            if (cc == null) {
                return resp("101", "no such cloud card");
            }
            // the key of the next load: its random and the load session key of that online ATC
            String random = hex(4);
            String atc = ("0000" + str(r, "ATC")).substring(str(r, "ATC").length());
            JsonObject key = new JsonObject();
            key.addProperty("LUK_ID", str(cc, "CLOUDNO") + atc);
            key.addProperty("RANDOM", random);
            key.addProperty("LUK", CardKeys.loadSession(str(cc, "UID"), random, atc));
            issued(cc, str(key, "LUK_ID"));
            JsonObject rsp = resp("100", "");
            rsp.add("HCECARDKEYRESPONSE", key);
            return rsp;
        });
        s.route("hceCardCancel", (server, req) -> {
            JsonObject r = req.json();
            JsonObject cc = cloudCard(server, str(r, "ACCNO"), str(r, "ORGID"));
            if (cc == null) {
                return resp("103", "no cloud card");
            }
            cc.addProperty("STATE", "deleted");
            JsonArray cards = server.db().getAsJsonArray("cards");
            for (int i = cards.size() - 1; i >= 0; i--) {
                if (str(cards.get(i).getAsJsonObject(), "CARDSERIALNO").equals(str(cc, "UID"))) {
                    cards.remove(i);
                }
            }
            return resp("100", "");
        });
        s.route("lukStates", (server, req) -> {
            // each state names one of a card's LUKs; a consumed LUK changes no more
            for (JsonElement e : req.json().getAsJsonArray("LUKSTATES")) {
                String id = str(e.getAsJsonObject(), "LUK_ID");
                JsonObject luks = null;
                for (JsonElement c : server.db().getAsJsonArray("cloudCards")) {
                    JsonObject cl = c.getAsJsonObject().getAsJsonObject("LUKS");
                    if (cl != null && cl.has(id) && !"deleted".equals(str(c.getAsJsonObject(), "STATE"))) {
                        luks = cl;
                    }
                }
                if (luks == null || "CONSUMED".equals(str(luks, id))) {
                    return resp("105", "no such LUK: " + id);
                }
                luks.addProperty(id, str(e.getAsJsonObject(), "STATUS"));
            }
            return resp("100", "");
        });
        s.route("cardRMSessionSetup", (server, req) -> {
            String id = str(req.json().getAsJsonObject("cardRMSessionSetup"), "RNS_MsgID");
            for (JsonElement e : pushes(server, req.rest("cardRMSessionSetup"))) {
                if (str(e.getAsJsonObject(), "RNS_MsgID").equals(id)) {
                    return e.getAsJsonObject().getAsJsonObject("detail");
                }
            }
            return resp("104", "no such message");
        });
        s.route("activationProof", (server, req) -> {
            JsonObject proof = req.json().getAsJsonObject("activationProof");
            JsonArray list = pushes(server, req.rest("activationProof"));
            JsonObject rsp = new JsonObject();
            rsp.addProperty("respCode", "104");
            for (int i = 0; i < list.size(); i++) {
                if (str(list.get(i).getAsJsonObject(), "RNS_MsgID").equals(str(proof, "RNS_MsgID"))) {
                    list.remove(i);
                    rsp.addProperty("respCode", "100");
                    break;
                }
            }
            return rsp;
        });
    }

    private static Object apply(AppServer server, AppServer.Request req) {
        JsonObject r = req.json();
        JsonObject sms = codes(server).getAsJsonObject(str(r, "PHONE") + "_2");
        if (sms == null || !str(sms, "code").equals(str(r, "CODE"))) {
            return resp("-1", "SMS code");
        }
        String accId = str(r, "ACCNO");
        JsonObject holder = SignInRoutes.holder(server, accId);
        JsonObject main = null;
        JsonObject cloud = null;
        for (JsonElement e : server.db().getAsJsonArray("cards")) {
            JsonObject c = e.getAsJsonObject();
            if (str(c, "ACCID").equals(accId) && "主账户".equals(str(c, "CARDMEDIA"))) {
                main = c;
            } else if (str(c, "ACCID").equals(accId) && "云卡".equals(str(c, "CARDMEDIA"))) {
                cloud = c;
            }
        }
        if (holder == null || main == null) {
            return resp("101", "no such account");
        }
        String pwd = new String(Base64.getDecoder().decode(str(r, "PASSWORD")), StandardCharsets.UTF_8);
        if (!pwd.equals(str(main, "CONSUMEPWD"))) {
            return resp("106", "CAM0102");
        }
        JsonObject old = cloudCard(server, accId, str(r, "ORGID"));
        if (old != null && "active".equals(str(old, "STATE"))) {
            return resp("107", "cloud card exists");
        }
        codes(server).remove(str(r, "PHONE") + "_2");
        if (cloud == null) {
            cloud = new JsonObject();
            cloud.addProperty("ACCID", accId);
            cloud.addProperty("CARDID", String.valueOf(server.db().getAsJsonArray("cards").size() + 1));
            cloud.addProperty("CARDMEDIA", "云卡");
            cloud.addProperty("CUSTOMERNAME", str(holder, "ACCNAME"));
            cloud.addProperty("CERTNO", str(holder, "CERTNO"));
            cloud.addProperty("HCETERMINATEBYUE", true);
            cloud.addProperty("CARDTYPE", "0");
            cloud.addProperty("ACCTOLTYPE", "");
            cloud.addProperty("ACCTTYPE", "0");
            cloud.addProperty("CARDSTATE", "0");
            cloud.addProperty("VALID", "0");
            cloud.addProperty("CARDBALANCE", "0");
            cloud.addProperty("CONSUMEPWD", str(main, "CONSUMEPWD"));
            cloud.addProperty("CONSUMELIMITONCE", str(main, "CONSUMELIMITONCE"));
            cloud.addProperty("CONSUMESUMLIMIT", str(main, "CONSUMESUMLIMIT"));
            server.db().getAsJsonArray("cards").add(cloud);
        }
        String uid = hex(4);
        // the app knows its cloud card in the card list by CARDNO = the cloud number in lower case
        String cloudNo = hex(8).toLowerCase(Locale.ROOT);
        cloud.addProperty("CARDNO", cloudNo);
        cloud.addProperty("CARDSERIALNO", uid);
        cloud.addProperty("CARDNNAME", str(r, "OTHERNAME"));
        cloud.addProperty("CARDBALANCE", "0");
        JsonObject cc = new JsonObject();
        cc.addProperty("ACCNO", accId);
        cc.addProperty("ORGID", str(r, "ORGID"));
        cc.addProperty("HCELIB", str(r, "HCELIB"));
        cc.addProperty("CLOUDNO", cloudNo);
        cc.addProperty("UID", uid);
        cc.addProperty("CARDNO", str(cloud, "CARDNO"));
        cc.addProperty("STATE", "applied");
        if (old != null) {
            server.db().getAsJsonArray("cloudCards").remove(old);
        }
        server.db().getAsJsonArray("cloudCards").add(cc);

        JsonObject card = new JsonObject();
        card.addProperty("UID", uid);
        card.addProperty("CARDID", String.format("%08d", RANDOM.nextInt(100000000)));
        card.addProperty("EXPIRYDATE", "20301231");
        card.addProperty("CARDSTATUS", "00");
        card.addProperty("CARDTYPECODE", "01");
        card.addProperty("NAME", str(holder, "ACCNAME"));
        card.addProperty("CERTNO", str(holder, "CERTNO"));
        card.addProperty("CERTTYPE", "01");
        card.addProperty("PASSWORD", Base64.getEncoder().encodeToString(pwd.getBytes(StandardCharsets.UTF_8)));
        card.addProperty("SINGLELIMIT", str(main, "CONSUMELIMITONCE"));
        card.addProperty("TOTALLIMIT", str(main, "CONSUMESUMLIMIT"));
        card.addProperty("TRANDATE", new SimpleDateFormat("yyMMdd", Locale.ROOT).format(new Date()));
        card.addProperty("L2ORGNO", "0000" + str(r, "ORGID"));
        card.addProperty("L3ORGNO", "0000" + str(r, "ORGID"));
        JsonArray keys = new JsonArray();
        keys.add(key("3A", "00", CardKeys.pin(uid)));
        keys.add(key("27", "01", CardKeys.cardKey(uid, CardKeys.DPK)));
        keys.add(key("26", "01", CardKeys.cardKey(uid, CardKeys.DLK)));
        keys.add(key("25", "01", CardKeys.cardKey(uid, CardKeys.DTK)));
        keys.add(key("39", "03", CardKeys.cardKey(uid, CardKeys.DEAK)));
        JsonObject rsp = resp("100", "");
        rsp.addProperty("CLOUDNO", cloudNo);
        rsp.add("HCE_CARD_RESPONSE", card);
        rsp.add("KEYS", keys);
        // with a bank card on the account, the UnionPay online card the phone keeps beside it
        if (!str(main, "CARDBANKACCOUNT").isEmpty()) {
            rsp.add("unionpayCardProfile", HcecppServer.profile(cloudNo, str(main, "CARDBANKACCOUNT"),
                    str(holder, "ACCNAME"), server.url() + "activationProof/" + str(r, "HCELIB"), server.url() + "lukStates"));
        }
        return rsp;
    }

    /** Queues a remote management message for the cloud card: a new purchase key (an offline LUK) valid from date. */
    public static String pushPurchaseKey(AppServer server, String cloudNo, String date) {
        JsonObject cc = byCloudNo(server, cloudNo);
        JsonObject luk = new JsonObject();
        luk.addProperty("INDEX", "1");
        luk.addProperty("LUK_ID", str(cc, "CLOUDNO") + date.substring(2));
        luk.addProperty("LUK", CardKeys.purchaseKey(str(cc, "UID"), date));
        issued(cc, str(luk, "LUK_ID"));
        JsonArray luks = new JsonArray();
        luks.add(luk);
        JsonObject keys = new JsonObject();
        keys.addProperty("tokenPan", str(cc, "CLOUDNO"));
        keys.addProperty("OrgId", str(cc, "ORGID"));
        keys.add("qUICC_LUKs", luks);
        JsonObject detail = resp("100", "");
        detail.add("unionpayCardLimitedUseKeys", keys);
        return push(server, cc, detail);
    }

    /** Queues a remote management message for the cloud card: a new validity date and card status. */
    public static String pushValidity(AppServer server, String cloudNo, String validDate, String status) {
        JsonObject cc = byCloudNo(server, cloudNo);
        JsonObject update = new JsonObject();
        update.addProperty("CloudNo", str(cc, "CLOUDNO"));
        update.addProperty("STATUS", status);
        update.addProperty("validDate", validDate);
        JsonObject detail = resp("100", "");
        detail.add("HCECARDUPDATERESPONSE", update);
        return push(server, cc, detail);
    }

    /** Keeps the message for cardRMSessionSetup and notifies the phone on icmapp/hce/<libId> (as QrRoutes does). */
    private static String push(AppServer server, JsonObject cc, JsonObject detail) {
        JsonObject msg = new JsonObject();
        String id = hex(8);
        msg.addProperty("RNS_MsgID", id);
        msg.add("detail", detail);
        pushes(server, str(cc, "HCELIB")).add(msg);
        JsonObject rns = new JsonObject();
        rns.addProperty("RNS_Msg", id);
        JsonObject notice = new JsonObject();
        notice.add("rnsMsg", rns);
        QrRoutes.publishRaw("icmapp/hce/" + str(cc, "HCELIB"), notice.toString());
        return id;
    }

    /** Notes a LUK handed to the card, whose states lukStates then takes. */
    private static void issued(JsonObject cc, String lukId) {
        if (!cc.has("LUKS")) {
            cc.add("LUKS", new JsonObject());
        }
        cc.getAsJsonObject("LUKS").addProperty(lukId, "READY");
    }

    private static JsonArray pushes(AppServer server, String libId) {
        JsonObject all = server.db().getAsJsonObject("hcePush");
        if (!all.has(libId)) {
            all.add(libId, new JsonArray());
        }
        return all.getAsJsonArray(libId);
    }

    private static JsonObject codes(AppServer server) {
        return server.db().getAsJsonObject("smsCodes");
    }

    private static JsonObject cloudCard(AppServer server, String accNo, String orgId) {
        for (JsonElement e : server.db().getAsJsonArray("cloudCards")) {
            JsonObject c = e.getAsJsonObject();
            if (str(c, "ACCNO").equals(accNo) && str(c, "ORGID").equals(orgId) && !"deleted".equals(str(c, "STATE"))) {
                return c;
            }
        }
        return null;
    }

    public static JsonObject byCloudNo(AppServer server, String cloudNo) {
        for (JsonElement e : server.db().getAsJsonArray("cloudCards")) {
            if (str(e.getAsJsonObject(), "CLOUDNO").equalsIgnoreCase(cloudNo)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject key(String type, String index, String value) {
        JsonObject k = new JsonObject();
        k.addProperty("TYPE", type);
        k.addProperty("KEYINDEX", index);
        k.addProperty("KEY", value);
        return k;
    }

    private static JsonObject resp(String code, String reason) {
        JsonObject r = new JsonObject();
        r.addProperty("RESPCODE", code);
        r.addProperty("RESPREASON", reason);
        return r;
    }

    private static String hex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return CardKeys.hex(b);
    }

    private static String str(JsonObject o, String key) {
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? "" : o.get(key).getAsString();
    }
}
