/*
 * Stand-in for the app's server (see AppServer): the paths of the pay codes (userPayCode_apply_url,
 * qrBatchApplyCode), merchants (getMerchant_url, accountinfoByTermNo_url), QR payments (qrPay_url and
 * transfer_url from the app, qrPosPay from a merchant's terminal that takes a shown pay code, wposSettle from
 * a water-control terminal), the push details (activationProof/<owner>, cardRMSessionSetup/<owner>) and the
 * QR cancel (qrCancelManual). Payments move money between main accounts (seed "cards", ACCTOLTYPE "00"; for
 * qrPay_url the account of the pay type) and merchants; each result the real server pushes is published to the MQTT broker (system property
 * appserver.mqtt) on qrc/<kind>/<ACCCODE>. State under db().qr: merchants (seed), codes, msgs, trades.
 */
package appserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Map;

final class QrRoutes {
    static final String OK = "Q0000";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static int serial;

    private QrRoutes() {
    }

    static void register(AppServer s) {
        // pay codes, 10 a batch: invalidTime in minutes for the campus code, in seconds for UnionPay
        s.route("userPayCode_apply_url", (srv, req) -> applyCodes(srv, req.json(), "28", 18, "5", 5 * 60));
        s.route("qrBatchApplyCode", (srv, req) -> applyCodes(srv, req.json(), "62", 19, "120", 120));
        s.route("qrPosPay", QrRoutes::posPay);
        s.route("qrPay_url", QrRoutes::qrPay);
        s.route("transfer_url", QrRoutes::transfer);
        s.route("wposSettle", QrRoutes::wposSettle);
        // the detail of a push kept by publish; a message not kept here goes on to an earlier route
        s.route("activationProof", (srv, req) -> {
            JsonObject msg = msg(srv, req.rest("activationProof"), req.json(), "activationProof");
            if (msg == null) {
                return null;
            }
            msg.addProperty("proved", true);
            return retcode("AAAAAAA");
        });
        s.route("cardRMSessionSetup", (srv, req) -> {
            JsonObject msg = msg(srv, req.rest("cardRMSessionSetup"), req.json(), "cardRMSessionSetup");
            return msg == null ? null : msg.get("result");
        });
        s.route("getMerchant_url", (srv, req) -> {
            String no = str(req.json(), "MERCHANTNO");
            JsonObject m = merchants(srv).getAsJsonObject(no == null ? "" : no);
            if (m == null) {
                return retcode("CAM0701");
            }
            JsonObject r = retcode("AAAAAAA");
            r.addProperty("MERCHANTNO", no);
            r.addProperty("MERCHANTNAME", str(m, "name"));
            return r;
        });
        s.route("accountinfoByTermNo_url", (srv, req) -> {
            JsonObject q = req.json();
            for (Map.Entry<String, JsonElement> e : merchants(srv).entrySet()) {
                JsonObject m = e.getValue().getAsJsonObject();
                if (str(m, "TERMNO").equals(str(q, "TERMNO")) && str(m, "HDSERIAL").equals(str(q, "HDSERIAL"))) {
                    JsonObject r = retcode("AAAAAAA");
                    r.addProperty("MERCHANTNO", e.getKey());
                    r.addProperty("MERCHANTNAME", str(m, "name"));
                    return r;
                }
            }
            return retcode("CAM0701");
        });
        s.route("qrCancelManual", QrRoutes::cancel);
    }

    /** Issues a batch of pay codes to the account, each usable once until it dies. */
    private static Object applyCodes(AppServer srv, JsonObject req, String prefix, int length, String invalidTime,
            int seconds) {
        String acc = str(req, "acodeId");
        JsonObject r = new JsonObject();
        JsonArray list = new JsonArray();
        if (mainCard(srv, acc) == null) {
            r.add("rspnInfo", rspn("Q0001", "账户不存在"));
            r.add("codeList", list);
            return r;
        }
        JsonObject codes = state(srv, "codes");
        JsonObject counters = state(srv, "counters");
        long index = counters.has(acc) ? counters.get(acc).getAsLong() : 0;
        for (int i = 0; i < 10; i++) {
            index++;
            StringBuilder code = new StringBuilder(prefix);
            while (code.length() < length) {
                code.append(RANDOM.nextInt(10));
            }
            JsonObject c = new JsonObject();
            c.addProperty("acc", acc);
            c.addProperty("dead", System.currentTimeMillis() + seconds * 1000L);
            c.addProperty("used", false);
            codes.add(code.toString(), c);
            JsonObject item = new JsonObject();
            item.addProperty("qrIndex", String.valueOf(index));
            item.addProperty("qrcode", code.toString());
            list.add(item);
        }
        counters.addProperty(acc, index);
        r.add("rspnInfo", rspn(OK, "成功"));
        r.addProperty("invalidTime", invalidTime);
        r.add("codeList", list);
        return r;
    }

    /** A merchant's terminal takes the pay code the app shows: {payCode, mercNo, amount (fen)}. */
    private static Object posPay(AppServer srv, AppServer.Request req) {
        JsonObject q = req.json();
        JsonObject code = state(srv, "codes").getAsJsonObject(String.valueOf(str(q, "payCode")));
        JsonObject merchant = merchants(srv).getAsJsonObject(String.valueOf(str(q, "mercNo")));
        if (code == null) {
            return rspnReply("Q0102", "付款码无效");
        }
        if (code.get("used").getAsBoolean()) {
            return rspnReply("Q0101", "付款码已使用");
        }
        if (code.get("dead").getAsLong() < System.currentTimeMillis()) {
            return rspnReply("Q0103", "付款码已过期");
        }
        if (merchant == null) {
            return rspnReply("Q0104", "商户不存在");
        }
        code.addProperty("used", true);
        String acc = code.get("acc").getAsString();
        JsonObject result = pay(srv, acc, "00", str(q, "mercNo"), merchant, Long.parseLong(str(q, "amount")));
        if (result == null) {
            return rspnReply("Q0105", "余额不足");
        }
        publish(srv, "qrc/userpay/" + acc, acc, result);
        JsonObject r = rspnReply(OK, "成功");
        r.addProperty("tradNo", str(result, "tradNo"));
        return r;
    }

    /**
     * The app pays a merchant whose code it scanned (PasswordPayPopupWindow, CARDTYPE "3") from the account of
     * the chosen PAYTYPE: "1" the main account ("00"), "2" the class I account ("07"), "3" the class III one ("06").
     */
    private static Object qrPay(AppServer srv, AppServer.Request req) {
        JsonObject q = req.json();
        String acc = str(q, "ACCCODE");
        String type = "1".equals(str(q, "PAYTYPE")) ? "00" : "2".equals(str(q, "PAYTYPE")) ? "07" : "3".equals(str(q, "PAYTYPE")) ? "06" : "";
        JsonObject merchant = merchants(srv).getAsJsonObject(String.valueOf(str(q, "MERCHANTNO")));
        if (merchant == null) {
            return rspnReply("Q0104", "商户不存在");
        }
        if (!checkPassword(card(srv, acc, type), str(q, "PASSWORD"))) {
            return rspnReply("Q0106", "支付密码错误");
        }
        JsonObject result = pay(srv, acc, type, str(q, "MERCHANTNO"), merchant, Long.parseLong(str(q, "AMOUNT")));
        if (result == null) {
            return rspnReply("Q0105", "余额不足");
        }
        JsonObject r = rspnReply(OK, "成功");
        for (String k : new String[] {"tradNo", "amount", "oriAmount", "payTime"}) {
            r.add(k, result.get(k));
        }
        // pay type "2": the account answers later, so the app waits for the result pushed after this reply
        if ("2".equals(str(q, "PAYTYPE"))) {
            r.addProperty("status", "waitting");
            srv.afterReply(() -> publish(srv, "qrc/userpay/" + acc, acc, result));
        } else {
            r.addProperty("status", "3");
        }
        return r;
    }

    /**
     * The app pays another person whose code it scanned (PasswordPayPopupWindow, CARDTYPE "4"): main account
     * to main account; the payee is told by a push on qrc/transfer/<payee>.
     */
    private static Object transfer(AppServer srv, AppServer.Request req) {
        JsonObject q = req.json();
        String acc = str(q, "ACCCODE");
        String payee = String.valueOf(str(q, "RECEIVEACCCODE"));
        if (mainCard(srv, payee) == null || payee.equals(acc)) {
            return rspnReply("Q0107", "收款账户不存在");
        }
        if (!checkPassword(mainCard(srv, acc), str(q, "PASSWORD"))) {
            return rspnReply("Q0106", "支付密码错误");
        }
        long amount = Long.parseLong(str(q, "AMOUNT"));
        if (amount <= 0 || !move(srv, acc, -amount)) {
            return rspnReply("Q0105", "余额不足");
        }
        move(srv, payee, amount);
        JsonObject result = new JsonObject();
        result.addProperty("status", "3");
        result.addProperty("tradNo", tradNo());
        result.addProperty("amount", String.valueOf(amount));
        result.addProperty("oriAmount", String.valueOf(amount));
        result.addProperty("payTime", now());
        result.addProperty("userId", acc);
        result.addProperty("name", str(account(srv, acc), "ACCNAME"));
        result.addProperty("remarks", str(q, "REMARKS"));
        publish(srv, "qrc/transfer/" + payee, payee, result);
        JsonObject r = rspnReply(OK, "成功");
        for (String k : new String[] {"tradNo", "amount", "oriAmount", "payTime", "status"}) {
            r.add(k, result.get(k));
        }
        return r;
    }

    /** A water-control terminal settles a use: {accCode, stationNo, orderAmount, settleAmount (fen)}. */
    private static Object wposSettle(AppServer srv, AppServer.Request req) {
        JsonObject q = req.json();
        String acc = str(q, "accCode");
        long amount = Long.parseLong(str(q, "settleAmount"));
        if (!move(srv, acc, -amount)) {
            return rspnReply("Q0105", "余额不足");
        }
        JsonObject result = new JsonObject();
        result.addProperty("orderAmount", str(q, "orderAmount"));
        result.addProperty("settleAmount", String.valueOf(amount));
        result.addProperty("settleTime", now());
        result.addProperty("userId", acc);
        publish(srv, "qrc/wpossettle/" + acc, acc, result);
        return rspnReply(OK, "成功");
    }

    /** Cancels a trade of the scanning user: CancelPay {GID, timeStamp, requestFlowNo, custId, oriRequestFlowNo}. */
    private static Object cancel(AppServer srv, AppServer.Request req) {
        JsonObject q = req.json();
        JsonObject trade = state(srv, "trades").getAsJsonObject(String.valueOf(str(q, "oriRequestFlowNo")));
        JsonObject r = new JsonObject();
        if (trade == null || !String.valueOf(str(q, "custId")).equals(str(trade, "accId"))) {
            r.addProperty("resultCode", "B0005");
        } else if (trade.has("cancelled")) {
            r.addProperty("resultCode", "T0015");
        } else {
            JsonObject m = merchants(srv).getAsJsonObject(str(trade, "mercNo"));
            long amount = trade.get("amount").getAsLong();
            m.addProperty("balance", m.get("balance").getAsLong() - amount);
            move(srv, str(trade, "acc"), str(trade, "type"), amount);
            trade.addProperty("cancelled", str(q, "requestFlowNo"));
            r.addProperty("resultCode", "AAAAAAA");
        }
        return r;
    }

    /** Moves the amount from the account of the type to the merchant; the paid result, or null when the balance is short. */
    private static JsonObject pay(AppServer srv, String acc, String type, String mercNo, JsonObject merchant, long amount) {
        if (amount <= 0 || !move(srv, acc, type, -amount)) {
            return null;
        }
        merchant.addProperty("balance", merchant.get("balance").getAsLong() + amount);
        String tradNo = tradNo();
        JsonObject trade = new JsonObject();
        trade.addProperty("acc", acc);
        trade.addProperty("type", type);
        trade.addProperty("accId", str(account(srv, acc), "ACCID"));
        trade.addProperty("mercNo", mercNo);
        trade.addProperty("amount", amount);
        state(srv, "trades").add(tradNo, trade);

        JsonObject result = new JsonObject();
        result.addProperty("status", "3");
        result.addProperty("tradNo", tradNo);
        result.addProperty("amount", String.valueOf(amount));
        result.addProperty("oriAmount", String.valueOf(amount));
        result.addProperty("payTime", now());
        result.addProperty("payeeId", mercNo);
        result.addProperty("payeeName", str(merchant, "name"));
        return result;
    }

    /**
     * Keeps the result under a new message id for its owner (an ACCCODE, or the libID of an HCE push) and
     * pushes {rnsMsg:{RNS_Msg: id}} on the topic; the app fetches the result through
     * cardRMSessionSetup/<owner> and acknowledges it through activationProof/<owner>. Other routes (the cloud
     * card's remote management) use it for their pushes too.
     */
    static void publish(AppServer srv, String topic, String owner, JsonElement result) {
        String id = "RNS" + System.currentTimeMillis() + String.format("%04d", ++serial);
        JsonObject msg = new JsonObject();
        msg.addProperty("acc", owner);
        msg.add("result", result);
        state(srv, "msgs").add(id, msg);
        JsonObject rns = new JsonObject();
        rns.addProperty("RNS_Msg", id);
        JsonObject push = new JsonObject();
        push.add("rnsMsg", rns);
        publishRaw(topic, push.toString());
    }

    /** Publishes one message (QoS 1) to the broker named by the system property appserver.mqtt. */
    static void publishRaw(String topic, String payload) {
        String url = System.getProperty("appserver.mqtt", "tcp://127.0.0.1:1883");
        try {
            MqttClient client = new MqttClient(url, MqttClient.generateClientId(), new MemoryPersistence());
            client.connect();
            client.publish(topic, new MqttMessage(payload.getBytes(StandardCharsets.UTF_8)));
            client.disconnect();
            client.close();
        } catch (Exception e) {
            System.err.println("appserver: cannot publish to " + url + ": " + e);
        }
    }

    /** The kept message named by body.<part>.RNS_MsgID, if it belongs to the owner in the path. */
    private static JsonObject msg(AppServer srv, String owner, JsonObject body, String part) {
        JsonObject p = body.getAsJsonObject(part);
        String id = p == null ? null : str(p, "RNS_MsgID");
        JsonObject msg = id == null ? null : state(srv, "msgs").getAsJsonObject(id);
        return msg != null && owner.equals(str(msg, "acc")) ? msg : null;
    }

    /** The card holder of the account code (seed "holders"), or null. */
    private static JsonObject account(AppServer srv, String acc) {
        for (JsonElement e : srv.db().getAsJsonArray("holders")) {
            if (e.getAsJsonObject().get("ACCCODE").getAsString().equals(acc)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The holder's main account (seed "cards", ACCTOLTYPE "00"), which QR payments draw on; or null. */
    private static JsonObject mainCard(AppServer srv, String acc) {
        return card(srv, acc, "00");
    }

    /** The holder's online account of the type (ACCTOLTYPE), or null. */
    private static JsonObject card(AppServer srv, String acc, String type) {
        JsonObject holder = account(srv, acc);
        for (JsonElement e : srv.db().getAsJsonArray("cards")) {
            JsonObject c = e.getAsJsonObject();
            if (holder != null && str(c, "ACCID").equals(str(holder, "ACCID")) && type.equals(str(c, "ACCTOLTYPE"))) {
                return c;
            }
        }
        return null;
    }

    /** Adds delta (fen) to the main account's balance; false when there is none or it would go below zero. */
    private static boolean move(AppServer srv, String acc, long delta) {
        return move(srv, acc, "00", delta);
    }

    /** Adds delta (fen) to the balance of the account of the type; false when there is none or it would go below zero. */
    private static boolean move(AppServer srv, String acc, String type, long delta) {
        JsonObject c = card(srv, acc, type);
        long balance = c == null ? -1 : Long.parseLong(str(c, "CARDBALANCE"));
        if (balance < 0 || balance + delta < 0) {
            return false;
        }
        c.addProperty("CARDBALANCE", String.valueOf(balance + delta));
        return true;
    }

    /** Checks the Base64 consume password against the account's. */
    private static boolean checkPassword(JsonObject c, String base64) {
        return c != null && base64 != null
                && new String(Base64.getDecoder().decode(base64), StandardCharsets.UTF_8).equals(str(c, "CONSUMEPWD"));
    }

    private static JsonObject merchants(AppServer srv) {
        return state(srv, "merchants");
    }

    private static JsonObject state(AppServer srv, String key) {
        JsonObject qr = srv.db().getAsJsonObject("qr");
        if (qr == null) {
            qr = new JsonObject();
            srv.db().add("qr", qr);
        }
        JsonObject o = qr.getAsJsonObject(key);
        if (o == null) {
            o = new JsonObject();
            qr.add(key, o);
        }
        return o;
    }

    private static String tradNo() {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", ++serial);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static JsonObject retcode(String code) {
        JsonObject r = new JsonObject();
        r.addProperty("RETCODE", code);
        return r;
    }

    private static JsonObject rspn(String code, String info) {
        JsonObject r = new JsonObject();
        r.addProperty("code", code);
        r.addProperty("info", info);
        return r;
    }

    private static JsonObject rspnReply(String code, String info) {
        JsonObject r = new JsonObject();
        r.add("rspnInfo", rspn(code, info));
        return r;
    }
}
