/*
 * Stand-in for the app's server (see AppServer): the TSM paths (tsm_url) that open and close the card
 * in a wristband. Body CommonInfoReq {url, params}: "appManager" (AppManagementReq, operType 9 open,
 * 11 close) starts a script session for the card's UID (pamid); "writeCardNotify" (WriteCardResultReq)
 * hands back the card's answer to the last command and gets the next commands, until finishFlag 0.
 * Script: read the UID (FFCA000000, which the app reads as EF15's serial), GET CHALLENGE, then
 * EXTERNAL AUTHENTICATE with the card's key (CardKeys) and UPDATE BINARY of the inside number in EF15
 * (the new card number to open, zeros to close). At the end the card is added to, or removed from,
 * the holder's cards; a close needs the card's consume password (sent as typed) and moves the card's
 * balance to the main account. Sessions are kept in db() under "tsm". Also check_smcode_pwd_url
 * (CardOpenBandActivity): the SMS code kept in "smsCodes" under mobile_type and the main account's
 * consume password (Base64).
 */
package appserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Iterator;

final class DeviceRoutes {
    private DeviceRoutes() {
    }

    static void register(AppServer s) {
        s.route("check_smcode_pwd_url", (server, req) -> {
            JsonObject r = req.json();
            String key = CardRoutes.str(r, "mobile") + "_" + CardRoutes.str(r, "type");
            if (!"0".equals(SignInRoutes.smsStatus(server, key, CardRoutes.str(r, "smCode")))) {
                return CardRoutes.ret("-1");
            }
            JsonObject main = CardRoutes.account(server, CardRoutes.str(r, "accId"), null);
            if (main == null || !CardRoutes.pwdOk(main, CardRoutes.str(r, "pwd"))) {
                return CardRoutes.ret("CAM0102");
            }
            server.db().getAsJsonObject("smsCodes").remove(key);
            return CardRoutes.ret(CardRoutes.OK);
        });
        s.route("tsm_url", (server, req) -> {
            JsonObject body = req.json();
            JsonObject p = body.getAsJsonObject("params");
            synchronized (server) {
                if ("appManager".equals(CardRoutes.str(body, "url"))) {
                    return appManager(server, p);
                }
                if ("writeCardNotify".equals(CardRoutes.str(body, "url"))) {
                    return writeCardNotify(server, p);
                }
            }
            return reply("B0404", null, 0);
        });
    }

    private static JsonObject sessions(AppServer server) {
        if (!server.db().has("tsm")) {
            server.db().add("tsm", new JsonObject());
        }
        return server.db().getAsJsonObject("tsm");
    }

    private static JsonObject cardBySerial(AppServer server, String serial) {
        for (JsonElement e : server.db().getAsJsonArray("cards")) {
            if (CardRoutes.str(e.getAsJsonObject(), "CARDSERIALNO").equalsIgnoreCase(serial)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static Object appManager(AppServer server, JsonObject p) {
        String pamid = CardRoutes.str(p, "pamid").toUpperCase();
        String op = CardRoutes.str(p, "operType");
        if (pamid.length() != 8 || !("9".equals(op) || "11".equals(op))) {
            return reply("B0101", null, 0);
        }
        if ("11".equals(op) && cardBySerial(server, pamid) == null) {
            // closing a card the server does not have (opening one it has is refused once the UID is read)
            return reply("B0103", null, 0);
        }
        if ("11".equals(op) && !CardRoutes.str(cardBySerial(server, pamid), "CONSUMEPWD").equals(CardRoutes.str(p, "consumePwd"))) {
            return reply("B0108", null, 0);
        }
        JsonObject session = p.deepCopy();
        session.addProperty("step", 1);
        sessions(server).add(pamid, session);
        return reply("B0000", capdus(1, "FFCA000000"), 1);
    }

    private static Object writeCardNotify(AppServer server, JsonObject p) {
        String pamid = CardRoutes.str(p, "pamid").toUpperCase();
        JsonObject session = sessions(server).getAsJsonObject(pamid);
        if (session == null) {
            return reply("B0104", null, 0);
        }
        String rapdu = CardRoutes.str(p, "rapdu").toUpperCase();
        if (p.get("exeResult").getAsInt() != 0 || !rapdu.endsWith("9000")) {
            sessions(server).remove(pamid);
            return reply("B0105", null, 0);
        }
        String data = rapdu.substring(0, rapdu.length() - 4);
        int step = session.get("step").getAsInt();
        boolean open = "9".equals(CardRoutes.str(session, "operType"));
        if (step == 1) {
            if (!data.equals(pamid)) {
                sessions(server).remove(pamid);
                return reply("B0106", null, 0);
            }
            if (open && cardBySerial(server, pamid) != null) {
                sessions(server).remove(pamid);
                return reply("OC10065", null, 0);
            }
            session.addProperty("step", 2);
            return reply("B0000", capdus(2, "0084000008"), 1);
        }
        if (step == 2 && data.length() == 16) {
            String cardNo = open ? newCardNo(server) : "00000000";
            session.addProperty("step", 3);
            session.addProperty("newCardNo", cardNo);
            JsonObject c = capdus(3, "0082000308" + CardKeys.encRandom(pamid, data));
            c.getAsJsonArray("capduList").add(capdu(4, "00D6951004" + cardNo));
            return reply("B0000", c, 1);
        }
        sessions(server).remove(pamid);
        if (step != 3) {
            return reply("B0107", null, 0);
        }
        JsonArray cards = server.db().getAsJsonArray("cards");
        JsonObject main = CardRoutes.account(server, CardRoutes.str(session, "custId"), null);
        if (open) {
            JsonObject holder = SignInRoutes.holder(server, CardRoutes.str(session, "custId"));
            JsonObject card = new JsonObject();
            card.addProperty("ACCID", CardRoutes.str(session, "custId"));
            card.addProperty("CARDID", "T" + pamid);
            card.addProperty("CARDNO", CardRoutes.str(session, "newCardNo"));
            card.addProperty("CARDSERIALNO", pamid);
            card.addProperty("CARDMEDIA", "手环");
            card.addProperty("CARDTYPE", "0");
            card.addProperty("ACCTTYPE", "0");
            card.addProperty("CARDSTATE", "0");
            card.addProperty("CARDBALANCE", "0");
            card.addProperty("CARDNNAME", CardRoutes.str(session, "otherName"));
            card.addProperty("VALID", "0");
            card.addProperty("CUSTOMERNAME", CardRoutes.str(holder, "ACCNAME"));
            card.addProperty("CERTNO", CardRoutes.str(holder, "CERTNO"));
            card.addProperty("CONSUMEPWD", CardRoutes.str(main, "CONSUMEPWD"));
            card.addProperty("CONSUMELIMITONCE", CardRoutes.str(main, "CONSUMELIMITONCE"));
            card.addProperty("CONSUMESUMLIMIT", CardRoutes.str(main, "CONSUMESUMLIMIT"));
            cards.add(card);
        } else {
            for (Iterator<JsonElement> it = cards.iterator(); it.hasNext(); ) {
                JsonObject card = it.next().getAsJsonObject();
                if (CardRoutes.str(card, "CARDSERIALNO").equalsIgnoreCase(pamid)) {
                    if (main != null) {
                        CardRoutes.credit(server, main, Long.parseLong(CardRoutes.str(card, "CARDBALANCE")), "充值");
                    }
                    it.remove();
                }
            }
        }
        return reply("B0000", null, 0);
    }

    /** The next free card number of the form 2019nnnn. */
    private static String newCardNo(AppServer server) {
        long max = 20190000;
        for (JsonElement e : server.db().getAsJsonArray("cards")) {
            String no = CardRoutes.str(e.getAsJsonObject(), "CARDNO");
            if (no.matches("\\d{8}")) {
                max = Math.max(max, Long.parseLong(no));
            }
        }
        return String.valueOf(max + 1);
    }

    private static JsonObject capdu(int index, String apdu) {
        JsonObject c = new JsonObject();
        c.addProperty("apduIndex", index);
        c.addProperty("apdu", apdu);
        return c;
    }

    private static JsonObject capdus(int index, String apdu) {
        JsonArray list = new JsonArray();
        list.add(capdu(index, apdu));
        JsonObject c = new JsonObject();
        c.add("capduList", list);
        return c;
    }

    private static JsonObject reply(String code, JsonObject capdus, int finishFlag) {
        JsonObject busRspn = new JsonObject();
        busRspn.addProperty("rjctCd", code);
        busRspn.addProperty("rjctInf", "B0000".equals(code) ? "成功" : "失败");
        JsonObject o = new JsonObject();
        o.add("busRspn", busRspn);
        o.addProperty("finishFlag", finishFlag);
        if (capdus != null) {
            o.add("capdus", capdus);
        }
        return o;
    }
}
