/* Stand-in for the app's server (see AppServer): the paths of the card screens: account password check (accV_url), report loss, rename, consume password and limits, agreements, pay order, trade list, deposit_url operations (channels, load orders with their MAC2 and TAC, pending loads and subsidies). */
package appserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * State: the cards of seed.json's "cards" (CardInfo fields, consume password in CONSUMEPWD), and this
 * area's own keys: "deposit" (per-organisation channels, agreement rules, bank BINs, top balance),
 * "loadOrders" (by load number), "pendingLoads" and "subsidies" (waiting to be written to a card),
 * "trades". Amounts are in fen; the cryptograms come from CardKeys.
 */
final class CardRoutes {
    static final String OK = "AAAAAAA";
    static final String DEPOSIT_OK = "B0000";

    private CardRoutes() {
    }

    static void register(AppServer s) {
        s.route("card_report_loss_url", (server, req) -> {
            JsonObject r = req.json();
            JsonObject card = card(server, str(r, "CARDNO"));
            if (card == null) {
                return ret("CAM0104");
            }
            if (!pwdOk(card, str(r, "PASSWORD"))) {
                return ret("CAM0101");
            }
            card.addProperty("CARDSTATE", "4");
            return ret(OK);
        });
        s.route("accV_url", (server, req) -> {
            JsonObject r = req.json();
            JsonObject account = account(server, str(r, "ACCID"), null);
            return ret(account != null && pwdOk(account, str(r, "CONSUMEPWD")) ? OK : "CAM0102");
        });
        s.route("modifyCardName_url", (server, req) -> {
            JsonObject r = req.json();
            JsonObject card = card(server, str(r, "CARDNO"));
            if (card == null || str(r, "CARDNAME").isEmpty()) {
                return ret("CAM0701");
            }
            card.addProperty("CARDNNAME", str(r, "CARDNAME"));
            return ret(OK);
        });
        s.route("update_consumePwd_url", (server, req) -> {
            JsonObject r = req.json();
            // ACCTVALUE is a card number for a card, the account id for an online account.
            JsonObject card = card(server, str(r, "ACCTVALUE"));
            if (card == null) {
                card = account(server, str(r, "ACCTVALUE"), null);
            }
            if (card == null) {
                return ret("CAM0104");
            }
            if (!pwdOk(card, str(r, "OLDPWD"))) {
                return ret("CAM0802");
            }
            card.addProperty("CONSUMEPWD", decode(str(r, "NEWPWD")));
            return ret(OK);
        });
        s.route("update_consume_limit_url", (server, req) -> {
            JsonObject r = req.json();
            // An online account's limits are keyed by its account id, its type by ACCTTYPE (06, 07).
            JsonObject card = card(server, str(r, "CARDNO"));
            if (card == null) {
                String t = str(r, "ACCTTYPE");
                card = account(server, str(r, "CARDNO"), "06".equals(t) || "07".equals(t) ? t : null);
            }
            if (card == null) {
                return ret("CAM0104");
            }
            card.addProperty("CONSUMELIMITONCE", str(r, "LIMITONCE"));
            card.addProperty("CONSUMESUMLIMIT", str(r, "LIMITTODAY"));
            if (r.has("LIMITONCENOPWD")) {
                card.addProperty("CONSUMELIMITNOPWD", str(r, "LIMITONCENOPWD"));
            }
            return ret(OK);
        });
        s.route("agreement_query_url", (server, req) -> {
            JsonObject reply = ret(OK);
            reply.add("RESLIST", org(server, str(req.json(), "ORGID")).getAsJsonArray("rules"));
            return reply;
        });
        s.route("depositStateModify_url", (server, req) -> {
            JsonObject r = req.json();
            JsonObject card = card(server, str(r, "CARDNO"));
            if (card == null) {
                card = account(server, str(r, "ACCID"), null);
            }
            if (card == null) {
                return ret("CAM0104");
            }
            String bankNo = str(r, "BANKNO");
            if (!bankNo.isEmpty() && !knownBin(org(server, str(r, "ORGID")), bankNo)) {
                return ret("UBP0101");
            }
            card.addProperty("CARDBANKACCOUNT", bankNo);
            card.addProperty("LOADTYPE", str(r, "LOADTYPE"));
            return ret(OK);
        });
        s.route("payordqr", (server, req) -> {
            JsonObject reply = ret(OK);
            JsonArray list = new JsonArray();
            for (JsonObject c : payAccounts(server, str(req.json(), "ACCID"))) {
                JsonObject a = new JsonObject();
                a.addProperty("ACCOUNTTYPE", str(c, "ACCTOLTYPE"));
                a.addProperty("ACCOUNTID", str(c, "CARDNO"));
                a.addProperty("CARDNNAME", str(c, "CARDNNAME"));
                a.addProperty("PAYORDER", str(c, "PAYORDER"));
                list.add(a);
            }
            reply.add("RESLIST", list);
            return reply;
        });
        s.route("payordst", (server, req) -> {
            JsonObject r = req.json();
            List<JsonObject> accounts = payAccounts(server, str(r, "ACCID"));
            if (!r.has("REQLIST") || r.getAsJsonArray("REQLIST").size() != accounts.size()) {
                return ret("CAM0105");
            }
            for (JsonElement e : r.getAsJsonArray("REQLIST")) {
                JsonObject item = e.getAsJsonObject();
                for (JsonObject c : accounts) {
                    if (str(c, "ACCTOLTYPE").equals(str(item, "ACCOUNTTYPE"))) {
                        c.addProperty("PAYORDER", str(item, "PAYORDER"));
                    }
                }
            }
            return ret(OK);
        });
        s.route("trade_query_url", (server, req) -> {
            JsonObject r = req.json();
            JsonArray list = new JsonArray();
            JsonArray trades = server.db().getAsJsonArray("trades");
            for (int i = trades.size() - 1; i >= 0; i--) {
                JsonObject t = trades.get(i).getAsJsonObject();
                if (str(t, "CARDNO").equals(str(r, "CARDNO"))) {
                    list.add(t);
                }
            }
            JsonObject reply = ret(OK);
            reply.add("RESLIST", list);
            return reply;
        });

        s.depositOp("searchPaylist", (server, req) -> {
            JsonObject reply = drsp(DEPOSIT_OK);
            reply.add("payList", org(server, str(params(req), "orgId")).getAsJsonArray("payChannels"));
            return reply;
        });
        s.depositOp("createOrder", CardRoutes::createOrder);
        s.depositOp("getEnRandom", (server, req) -> {
            JsonObject p = params(req);
            JsonObject card = card(server, str(p, "cardNo"));
            if (card == null || !str(card, "CARDSERIALNO").equalsIgnoreCase(str(p, "cardSerialNo"))) {
                return drsp("B0104");
            }
            JsonObject reply = drsp(DEPOSIT_OK);
            reply.addProperty("cardNo", str(p, "cardNo"));
            reply.addProperty("enCardRandom", CardKeys.encRandom(str(p, "cardSerialNo"), str(p, "cardRandom")));
            return reply;
        });
        s.depositOp("searchOrder", CardRoutes::searchOrder);
        s.depositOp("resultNotify", CardRoutes::resultNotify);
        s.depositOp("passBookSearch", (server, req) -> {
            JsonObject p = params(req);
            JsonObject reply = drsp(DEPOSIT_OK);
            reply.addProperty("cardNo", str(p, "cardNo"));
            reply.add("loadList", waiting(server.db().getAsJsonArray("pendingLoads"), "CARDNO", str(p, "cardNo")));
            return reply;
        });
        s.depositOp("toRecSubSearch", (server, req) -> {
            JsonObject reply = drsp(DEPOSIT_OK);
            reply.add("loadList", waiting(server.db().getAsJsonArray("subsidies"), "CARDID", str(params(req), "cardId")));
            return reply;
        });
        s.depositOp("loadBoardReceive", (server, req) -> {
            JsonObject p = params(req);
            return collect(find(server.db().getAsJsonArray("pendingLoads"), "loadNo", str(p, "LOADNO")), p);
        });
        s.depositOp("receiveSubsidy", (server, req) -> {
            JsonObject p = params(req);
            return collect(find(server.db().getAsJsonArray("subsidies"), "loadNo", str(p, "TRANID")), p);
        });
        s.depositOp("loadBoardConfirm", (server, req) -> {
            JsonObject p = params(req);
            return confirm(server, find(server.db().getAsJsonArray("pendingLoads"), "loadNo", str(p, "LOADNO")),
                    "0".equals(str(p, "RST")), "圈存补登");
        });
        s.depositOp("subsidyResult", (server, req) -> {
            JsonObject p = params(req);
            JsonObject entry = find(server.db().getAsJsonArray("subsidies"), "loadNo", str(p, "TRANID"));
            if (entry != null && "done".equals(str(entry, "state"))) {
                return ret("SUB0301");
            }
            return confirm(server, entry, "0".equals(str(p, "RESULT")), "补助");
        });
    }

    /**
     * A load order. An online account (no card number) is credited at once from the bank card; an
     * offline card's order is paid from the bank card or the online account and credited when the
     * card reports its TAC.
     */
    private static Object createOrder(AppServer server, AppServer.Request req) throws Exception {
        JsonObject p = params(req);
        String channel = str(p, "outletType");
        long add = num(str(p, "addAmount"));
        JsonObject deposit = org(server, str(p, "orgId"));
        boolean online = str(p, "cardNo").isEmpty();
        JsonObject card = online ? account(server, str(p, "accId"), null) : card(server, str(p, "cardNo"));
        if (card == null || "4".equals(str(card, "CARDSTATE")) || add <= 0) {
            return drsp("CAM4601");
        }
        if (!online && waiting(server.db().getAsJsonArray("pendingLoads"), "CARDNO", str(card, "CARDNO")).size() > 0) {
            JsonObject reply = drsp("B0107");
            reply.addProperty("result", "1");
            return reply;
        }
        long before = online ? num(str(card, "CARDBALANCE")) : num(str(p, "amount"));
        if (before + add > deposit.get("maxBalance").getAsLong()) {
            return drsp("B0106");
        }
        JsonObject payer = null;
        if ("2".equals(channel)) {
            String bank = str(card, "CARDBANKACCOUNT");
            if (bank.isEmpty() || !bank.equals(str(p, "bankCardNo"))) {
                return drsp("B0105");
            }
        } else if ("3".equals(channel)) {
            payer = account(server, str(card, "ACCID"), null);
            if (payer == null || num(str(payer, "CARDBALANCE")) < add) {
                return drsp("CMC0104");
            }
            long once = num(str(payer, "CONSUMELIMITONCE"));
            if (once > 0 && add > once) {
                return drsp("CMC0113");
            }
            payer.addProperty("CARDBALANCE", String.valueOf(num(str(payer, "CARDBALANCE")) - add));
        }
        JsonObject orders = server.db().getAsJsonObject("loadOrders");
        String loadNo = String.format(Locale.ROOT, "L%s%04d", now().substring(0, 8), orders.size() + 1);
        JsonObject order = new JsonObject();
        order.addProperty("cardNo", str(card, "CARDNO"));
        order.addProperty("amount", add);
        order.addProperty("channel", channel);
        order.addProperty("payer", payer == null ? "" : str(payer, "CARDNO"));
        order.addProperty("loadSeq", str(p, "loadSeq"));
        // Alipay and WeChat orders wait for a payment that no SDK here makes.
        boolean paid = "2".equals(channel) || "3".equals(channel);
        order.addProperty("state", paid ? "paid" : "unpaid");
        orders.add(loadNo, order);
        if (online && paid) {
            credit(server, card, add, "充值");
            order.addProperty("state", "done");
        }
        JsonObject reply = drsp(DEPOSIT_OK);
        reply.addProperty("loadNo", loadNo);
        reply.addProperty("payInfo", paid ? "" : "loadNo=" + loadNo);
        return reply;
    }

    /** The load script of a paid order: checks the card's MAC1 and answers the CREDIT FOR LOAD with MAC2. */
    private static Object searchOrder(AppServer server, AppServer.Request req) throws Exception {
        JsonObject p = params(req);
        JsonObject order = orderOf(server, str(p, "loadNo"));
        if (order == null) {
            return drsp("B0201");
        }
        JsonObject reply = drsp(DEPOSIT_OK);
        String state = str(order, "state");
        if ("unpaid".equals(state) || "failed".equals(state)) {
            reply.addProperty("result", "unpaid".equals(state) ? "1" : "2");
            return reply;
        }
        String serial = str(p, "cardSerialNo");
        String amount = hex8(order.get("amount").getAsLong());
        if (!amount.equalsIgnoreCase(str(p, "addAmount")) || !CardKeys.loadMac1(serial, str(p, "randomNo"),
                str(p, "tradesNo"), str(p, "amount"), amount, str(p, "terminalNo")).equalsIgnoreCase(str(p, "mac"))) {
            return drsp("B0202");
        }
        String dateTime = now();
        order.addProperty("serial", serial);
        order.addProperty("atc", str(p, "tradesNo"));
        order.addProperty("balance", str(p, "amount"));
        order.addProperty("terminal", str(p, "terminalNo"));
        order.addProperty("dateTime", dateTime);
        order.addProperty("state", "scripted");
        reply.addProperty("result", "0");
        reply.addProperty("loadSp", "805200000B" + dateTime + CardKeys.loadMac2(serial, str(p, "randomNo"),
                str(p, "tradesNo"), amount, str(p, "terminalNo"), dateTime));
        return reply;
    }

    /**
     * The card's result of a load: status 0 with a TAC that checks out credits the card; 1 (rolled
     * back) refunds the payer; 2 (unknown) leaves the money as a pending load to collect. A notice
     * for an order already settled is acknowledged again.
     */
    private static Object resultNotify(AppServer server, AppServer.Request req) throws Exception {
        JsonObject p = params(req);
        JsonObject order = orderOf(server, str(p, "loadNo"));
        if (order == null) {
            return drsp("B0201");
        }
        String state = str(order, "state");
        if ("done".equals(state) || "failed".equals(state) || "pending".equals(state)) {
            return drsp(DEPOSIT_OK);
        }
        long add = order.get("amount").getAsLong();
        JsonObject card = card(server, str(order, "cardNo"));
        String status = str(p, "status");
        if ("0".equals(status) && "scripted".equals(state)) {
            long after = Long.parseLong(str(order, "balance"), 16) + add;
            String tac = CardKeys.loadTac(str(order, "serial"), hex8(after), str(order, "atc"), hex8(add),
                    str(order, "terminal"), str(order, "dateTime"));
            if (!tac.equalsIgnoreCase(str(p, "tac"))) {
                return drsp("B0203");
            }
            card.addProperty("CARDBALANCE", String.valueOf(after));
            trade(server, card, add, after, "充值");
            order.addProperty("state", "done");
        } else if ("1".equals(status)) {
            JsonObject payer = card(server, str(order, "payer"));
            if (payer != null) {
                payer.addProperty("CARDBALANCE", String.valueOf(num(str(payer, "CARDBALANCE")) + add));
            }
            order.addProperty("state", "failed");
        } else {
            JsonObject pending = new JsonObject();
            pending.addProperty("CARDNO", str(order, "cardNo"));
            pending.addProperty("loadNo", str(p, "loadNo"));
            pending.addProperty("addAmount", String.valueOf(add));
            pending.addProperty("subName", "圈存补登");
            pending.addProperty("newCtrlsNO", String.valueOf(num(str(order, "loadSeq")) + 1));
            pending.addProperty("buildDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date()));
            pending.addProperty("state", "waiting");
            server.db().getAsJsonArray("pendingLoads").add(pending);
            order.addProperty("state", "pending");
        }
        return drsp(DEPOSIT_OK);
    }

    /** Collecting a pending load or subsidy: checks MAC1 and answers MAC2 with the host date and time. */
    private static Object collect(JsonObject entry, JsonObject p) {
        if (entry == null || "done".equals(str(entry, "state"))) {
            return ret("SUB0101");
        }
        String serial = str(p, "CARDSERIALNO");
        String amount = hex8(num(str(entry, "addAmount")));
        if (!amount.equalsIgnoreCase(str(p, "TRANAMTFORMAC2")) || !CardKeys.loadMac1(serial, str(p, "LOADRANDOM"),
                str(p, "LOADTRANSNO"), str(p, "BALANCEFORMAC2"), amount, str(p, "TERMNOFORMAC2")).equalsIgnoreCase(str(p, "MAC1"))) {
            return ret("QC0102");
        }
        String dateTime = now();
        JsonObject reply = ret(OK);
        reply.addProperty("TRANDATE", dateTime.substring(0, 8));
        reply.addProperty("TRANTIME", dateTime.substring(8));
        reply.addProperty("MAC2", CardKeys.loadMac2(serial, str(p, "LOADRANDOM"), str(p, "LOADTRANSNO"), amount,
                str(p, "TERMNOFORMAC2"), dateTime));
        entry.addProperty("balance", Long.parseLong(str(p, "BALANCEFORMAC2"), 16));
        entry.addProperty("state", "collecting");
        return reply;
    }

    private static Object confirm(AppServer server, JsonObject entry, boolean written, String type) {
        if (entry == null) {
            return ret("SUB0101");
        }
        if ("done".equals(str(entry, "state"))) {
            return ret(OK);
        }
        if (written && "collecting".equals(str(entry, "state"))) {
            long add = num(str(entry, "addAmount"));
            long after = entry.get("balance").getAsLong() + add;
            JsonObject card = entry.has("CARDNO") ? card(server, str(entry, "CARDNO")) : byId(server, str(entry, "CARDID"));
            card.addProperty("CARDBALANCE", String.valueOf(after));
            trade(server, card, add, after, type);
            entry.addProperty("state", "done");
        } else {
            entry.addProperty("state", "waiting");
        }
        return ret(OK);
    }

    static void credit(AppServer server, JsonObject card, long add, String type) {
        long after = num(str(card, "CARDBALANCE")) + add;
        card.addProperty("CARDBALANCE", String.valueOf(after));
        trade(server, card, add, after, type);
    }

    private static void trade(AppServer server, JsonObject card, long amount, long after, String type) {
        JsonObject t = new JsonObject();
        t.addProperty("CARDNO", str(card, "CARDNO"));
        t.addProperty("CARDMEDIA", str(card, "CARDMEDIA"));
        t.addProperty("TRDATE", now());
        t.addProperty("TRTYPE", type);
        t.addProperty("TRAMOUNT", String.valueOf(amount));
        t.addProperty("TRAFTERAMOUNT", String.valueOf(after));
        server.db().getAsJsonArray("trades").add(t);
    }

    static JsonObject card(AppServer server, String cardNo) {
        return find(server.db().getAsJsonArray("cards"), "CARDNO", cardNo);
    }

    private static JsonObject byId(AppServer server, String cardId) {
        return find(server.db().getAsJsonArray("cards"), "CARDID", cardId);
    }

    /** The online account (CARDTYPE 1) of an account id: its main account, or the one of the given type. */
    static JsonObject account(AppServer server, String accId, String type) {
        for (JsonElement e : server.db().getAsJsonArray("cards")) {
            JsonObject c = e.getAsJsonObject();
            if (str(c, "ACCID").equals(accId) && "1".equals(str(c, "CARDTYPE"))
                    && (type == null ? "00" : type).equals(str(c, "ACCTOLTYPE"))) {
                return c;
            }
        }
        return null;
    }

    /** The accounts an account id can pay with (main account 00, bank accounts 06 and 07), by pay order. */
    private static List<JsonObject> payAccounts(AppServer server, String accId) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonElement e : server.db().getAsJsonArray("cards")) {
            JsonObject c = e.getAsJsonObject();
            String t = str(c, "ACCTOLTYPE");
            if (str(c, "ACCID").equals(accId) && ("00".equals(t) || "06".equals(t) || "07".equals(t))) {
                list.add(c);
            }
        }
        list.sort((a, b) -> Long.compare(num(str(a, "PAYORDER")), num(str(b, "PAYORDER"))));
        return list;
    }

    private static JsonObject orderOf(AppServer server, String loadNo) {
        JsonElement e = server.db().getAsJsonObject("loadOrders").get(loadNo);
        return e == null ? null : e.getAsJsonObject();
    }

    private static JsonObject org(AppServer server, String orgId) {
        JsonObject deposit = server.db().getAsJsonObject("deposit");
        return deposit.has(orgId) ? deposit.getAsJsonObject(orgId) : deposit.getAsJsonObject("default");
    }

    private static boolean knownBin(JsonObject org, String bankNo) {
        for (JsonElement e : org.getAsJsonArray("bankBins")) {
            if (bankNo.startsWith(e.getAsString())) {
                return true;
            }
        }
        return false;
    }

    private static JsonArray waiting(JsonArray entries, String key, String value) {
        JsonArray list = new JsonArray();
        for (JsonElement e : entries) {
            JsonObject o = e.getAsJsonObject();
            if (str(o, key).equals(value) && !"done".equals(str(o, "state"))) {
                list.add(o);
            }
        }
        return list;
    }

    static JsonObject find(JsonArray entries, String key, String value) {
        for (JsonElement e : entries) {
            if (str(e.getAsJsonObject(), key).equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The consume password is kept as typed; requests carry it Base64-encoded. */
    static boolean pwdOk(JsonObject card, String base64) {
        return str(card, "CONSUMEPWD").equals(decode(base64));
    }

    private static String decode(String base64) {
        try {
            return new String(Base64.getDecoder().decode(base64), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    private static JsonObject params(AppServer.Request req) {
        return req.json().getAsJsonObject("params");
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static long num(String s) {
        return s.isEmpty() ? 0 : Long.parseLong(s);
    }

    private static String hex8(long v) {
        return String.format(Locale.ROOT, "%08X", v);
    }

    private static String now() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT).format(new Date());
    }

    /** BaseRsp-style reply. */
    static JsonObject ret(String code) {
        JsonObject o = new JsonObject();
        o.addProperty("RETCODE", code);
        return o;
    }

    /** deposit_url reply with rspnInfo. */
    private static JsonObject drsp(String code) {
        JsonObject info = new JsonObject();
        info.addProperty("code", code);
        info.addProperty("info", DEPOSIT_OK.equals(code) ? "成功" : "失败");
        JsonObject o = new JsonObject();
        o.add("rspnInfo", info);
        return o;
    }
}
