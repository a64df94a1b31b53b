/*
 * Drives the HCE client library with Robolectric against a local HcecppServer. Before each test it
 * starts the server, stores its URL in the preferences the library reads, clears the client
 * singleton and the cached trade data, and creates a fresh client. That client is wired to a
 * listener that records every callback. Results arrive asynchronously, so tests wait through
 * await, which pumps the main looper until a condition holds or 20 seconds pass. The initialize
 * and applyCard helpers chain into the card tests, which then check the library's local store
 * (CardDao, HceConfigDao, LukDao, SecretKeyDao) and also the state the server recorded.
 */
package com.hb.hce;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.hb.hce.bean.TransData;
import com.hb.hce.db.CardDao;
import com.hb.hce.db.CardRecord;
import com.hb.hce.db.HceConfigDao;
import com.hb.hce.db.LukDao;
import com.hb.hce.db.SecretKeyDao;
import com.hb.hce.hceclient.HCEApplicationInterface;
import com.hb.hce.hceclient.HCEApplyCardInformation;
import com.hb.hce.hceclient.HCEClient;
import com.hb.hce.hceclient.HCEError;
import com.hb.hce.hceclient.HCEPaymentCard;
import com.hb.hce.hceclient.HCEPaymentTransaction;
import com.hb.hce.hceclient.TradeLogEntry;
import com.hb.hce.hceclient.YikatongClient;
import com.hb.hce.hceclient.activation.HCEClientImpl;
import com.hb.hce.service.PBOCService;
import com.hb.hce.trade.TradeProcessor;
import com.hb.hce.util.HandleData;

import hcecpp.HcecppServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The UnionPay HCE library against the hcecpp stand-in: registration, card life, tap to pay, trade log. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HceLibraryTest {
    /**
     * Used as the apply address, and as the card id in calls made before any card exists.
     */
    static final String PAN = "6217000010001234567";

    HcecppServer server;
    Application ctx;
    HCEClient client;
    /**
     * onError answers in arrival order; nextError reads this list by index, so each call takes
     * exactly one new entry.
     */
    final List<HCEError> errors = new ArrayList<HCEError>();
    /**
     * Card, transaction and transaction-error callbacks all land here as their enum values, so
     * tests check membership rather than order.
     */
    final List<Object> events = new ArrayList<Object>();

    final HCEApplicationInterface app = new HCEApplicationInterface() {
        public boolean isReady() {
            return true;
        }

        public void onPaymentCardEvent(PaymentCardEvent e, HCEPaymentCard card) {
            events.add(e);
        }

        public void onPaymentTransactionEvent(PaymentTransactionEvent e, HCEPaymentTransaction t) {
            events.add(e);
        }

        public void onTransactionError(HCEError e, HCEPaymentTransaction t, String msg) {
            events.add(e);
        }

        public void onError(HCEError e, String msg) {
            errors.add(e);
        }
    };

    @Before
    public void setUp() throws Exception {
        server = HcecppServer.start();
        ctx = RuntimeEnvironment.getApplication();
        // Written before the client is created, so the client built below is pointed at this
        // test's server.
        ctx.getSharedPreferences("hce_url_config", 0).edit().putString("serverUrl", server.url()).commit();
        // Clears the private static singleton by reflection; otherwise getInstance would hand back
        // a client made for an earlier test's context and server.
        Field f = HCEClientImpl.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        HceUrlConfig.pendingError = null;
        // TradeProcessor keeps the card data reader made on an earlier test's context: a new one for this one
        TradeProcessor.pbocData = null;
        client = HCEClientImpl.getInstance(ctx);
        client.setApplicationInterface(app);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /**
     * Each round checks the condition first, fails once the 20000 ms deadline has passed, runs
     * pending main-looper tasks so posted callbacks fire, then sleeps 20 ms; that gives roughly
     * 1000 rounds at most.
     */
    static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    HCEError nextError() throws Exception {
        // Takes the size before waiting: with 2 errors already recorded it waits for a third and
        // returns errors.get(2), so an older answer is never taken for the new one.
        final int n = errors.size();
        await(() -> errors.size() > n);
        return errors.get(n);
    }

    void initialize() throws Exception {
        // A one-element array lets the lambda store the answer; null means no answer has come yet.
        final HCEError[] result = new HCEError[1];
        client.initialize("campus", (e, id) -> result[0] = e);
        await(() -> result[0] != null);
        assertEquals(HCEError.ERROR_NONE, result[0]);
    }

    String applyCard() throws Exception {
        HCEApplyCardInformation info = new HCEApplyCardInformation();
        info.address = PAN;
        info.cardType = HCEPaymentCard.CardType.PBOC_DEBIT;
        info.applicationReference = "123";
        info.cardHolderIdNumber = "ZHANG/SAN"; // the library sends it as the card holder's name
        client.applyCard(info);
        assertEquals(HCEError.ERROR_NONE, nextError());
        // Returns the token the server issued by taking the first key of server.cards, which
        // relies on this card being the only one on the server.
        return server.cards.keySet().iterator().next();
    }

    @Test
    public void initializeRegistersAndKeepsKeys() throws Exception {
        assertFalse(client.isInitialized());
        initialize();
        assertTrue(client.isInitialized());
        String libId = HceConfigDao.getHceLibId(ctx);
        assertEquals(server.mobileKey(libId), HceConfigDao.getUnionpayMobileKeyConf(ctx).toUpperCase());
        assertNotNull(SecretKeyDao.getServerAppCertificate(ctx));
        assertNotNull(SecretKeyDao.getClientPrivateKey(ctx));
        assertTrue(HceConfigDao.getConfigValue(ctx, "unionpay_cardRequestUrl").startsWith(server.url()));
    }

    @Test
    public void applyActivateAndRevokeCard() throws Exception {
        // Called before initialize: the answer comes through onError as ERROR_NOT_INITIALIZED.
        client.applyCard(new HCEApplyCardInformation());
        assertEquals(HCEError.ERROR_NOT_INITIALIZED, nextError());
        initialize();
        String token = applyCard();
        assertTrue(events.contains(HCEApplicationInterface.PaymentCardEvent.CARD_ADDED));
        client.applyActivationCode(token);
        assertEquals(HCEError.ERROR_NONE, nextError());
        assertEquals("ACTIVATE_CODE_REQUESTED", CardDao.getCardByToken(ctx, token).getStatus());

        // A wrong code is refused with ERROR_CARD_ACTIVATE, and then the real code is read from
        // the server's own card record.
        client.activateCard(token, "wrong");
        assertEquals(HCEError.ERROR_CARD_ACTIVATE, nextError());
        client.activateCard(token, server.cards.get(token).get("activationCode").getAsString());
        assertEquals(HCEError.ERROR_NONE, nextError());
        assertEquals("CLOUD_CARD_ACTIVATED", CardDao.getCardByToken(ctx, token).getStatus());

        final HCEError[] revoked = new HCEError[1];
        client.revokeCard(token, (e, msg) -> revoked[0] = e);
        await(() -> revoked[0] != null);
        assertEquals(HCEError.ERROR_NONE, revoked[0]);
        // Revocation is checked on the server side, where the card's status becomes DELETED.
        assertEquals("DELETED", server.cards.get(token).get("status").getAsString());
    }

    @Test
    public void revokeAndActivateBeforeInitializeAreAnswered() throws Exception {
        final HCEError[] revoked = new HCEError[1];
        client.revokeCard(PAN, (e, msg) -> revoked[0] = e);
        await(() -> revoked[0] != null);
        assertEquals(HCEError.ERROR_NOT_INITIALIZED, revoked[0]);
        client.activateCard(PAN, "123456");
        assertEquals(HCEError.ERROR_NOT_INITIALIZED, nextError());
    }

    @Test
    public void aTradeLogTheServerCannotGiveIsAnswered() throws Exception {
        // One slot for each request, so the second answer cannot be mistaken for the first.
        final HCEError[] result = new HCEError[2];
        // refused: the server has not registered this library
        client.getPaymentTradeLog(PAN, "20000101000000", "29991231235959", (e, entry) -> result[0] = e);
        await(() -> result[0] != null);
        assertFalse(HCEError.ERROR_NONE == result[0]);
        // With the server gone, the second request cannot be answered by it and must still reach
        // the callback with an error.
        server.stop();
        client.getPaymentTradeLog(PAN, "20000101000000", "29991231235959", (e, entry) -> result[1] = e);
        await(() -> result[1] != null);
        assertFalse(HCEError.ERROR_NONE == result[1]);
    }

    /**
     * Feeds a hex APDU to the HCE service the way a reader would and returns the response bytes.
     */
    public static byte[] tap(PBOCService pos, String apdu) {
        return pos.processCommandApdu(HandleData.HexString2Bytes(apdu), null);
    }

    @Test
    public void personalizedCardPaysAtPos() throws Exception {
        initialize();
        String token = applyCard();
        // setupService creates the service and runs its onCreate before any tap.
        PBOCService pos = Robolectric.setupService(PBOCService.class);
        String selectPpse = "00A404000E325041592E5359532E444446303100";
        // no default card yet
        assertArrayEquals(new byte[] {0x69, (byte) 0x84}, tap(pos, selectPpse));

        // Personalization, the status change and the key download are fed the server's replies
        // directly rather than fetching them.
        YikatongClient.setContext(ctx);
        assertTrue(YikatongClient.hcePersonalization(ctx, server.applyReply(token).toString(), server.profile(token).toString()));
        assertTrue(client.setDefaultPaymentCard(client.getPaymentCards().get(0)));
        assertEquals(token, client.getDefaultPaymentCard().getCardNumber());
        CardRecord card = CardDao.getDefaultCard(ctx);
        assertEquals("NORMAL", card.getStatus());
        // Status 2 is stored as PAUSE; status 0 is set right after, before paying.
        assertTrue(YikatongClient.hceCardStatusUpdate(ctx, token, 2, "20451231"));
        assertEquals("PAUSE", CardDao.getCardByToken(ctx, token).getStatus());
        assertTrue(YikatongClient.hceCardStatusUpdate(ctx, token, 0, "20451231"));
        // A reply carrying only respCode 106 and no keys makes the download return false.
        assertFalse(YikatongClient.hceLukDownload(ctx, "{\"respCode\":106}"));
        String yikatongKey = HceConfigDao.getUnionpayMobileKeyConf(ctx);
        // The server builds the key set for ATC 1 to 1 with the mobile key the library stored at
        // initialize.
        assertTrue(YikatongClient.hceLukDownload(ctx, server.luks(token, 1, 1, yikatongKey).toString()));
        assertTrue(LukDao.hasLukWithAtc(ctx, token, "1"));

        // Once a default card and a key exist, selecting PPSE returns the card's stored PPSE FCI
        // instead of 69 84.
        assertArrayEquals(HandleData.HexString2Bytes(card.getPpseFci()), tap(pos, selectPpse));
        String selectAid = "00A4040008" + HcecppServer.AID + "00";
        assertArrayEquals(HandleData.HexString2Bytes(card.getPaymentFci()), tap(pos, selectAid));
        // GPO: the terminal data tags the code looks up are hidden (empty) in TradeProcessor, so it refuses; the ATC moves on
        String pdol = "B6000000" + "000000000100" + "000000000000" + "0156" + "0000000000" + "0156" + "261214" + "00" + "12345678";
        // Lc 0x23 is 35 bytes: the two bytes 83 21, then the 33 pdol bytes (4+6+6+2+5+2+3+1+4),
        // and 0x21 is that 33.
        assertArrayEquals(new byte[] {0x69, (byte) 0x85}, tap(pos, "80A80000238321" + pdol + "00"));
        // The ATC is stored as 1 even though the GPO was refused.
        assertEquals("1", CardDao.getCardByToken(ctx, token).getAtc());
        // no LUK for the next ATC: used up, the app is told to fetch more
        tap(pos, selectPpse);
        // The only key was for ATC 1, so this select finds none for the next ATC and answers 69
        // 86; the error event is posted asynchronously, hence the await.
        assertArrayEquals(new byte[] {0x69, (byte) 0x86}, tap(pos, selectAid));
        await(() -> events.contains(HCEError.ERROR_TRANS_UPDATE));

        // the LUK-consumed notice the tap's handler sends, and the trade log built from it
        String lukId = server.luks(token, 1, 1).getAsJsonObject("unionpayCardLimitedUseKeys").getAsJsonArray("qUICC_LUKs")
                .get(0).getAsJsonObject().get("LUK_ID").getAsString();
        // Sends the notice directly, with an empty TransData, as the tap's handler would.
        TradeProcessor.getPBOCData().notifyLukConsumed(lukId, CardDao.getCardByToken(ctx, token), new TransData());
        // Waits for the server to log exactly one key state, which must be CONSUMED.
        await(() -> server.lukStates.size() == 1);
        assertEquals("CONSUMED", server.lukStates.get(0).get("status").getAsString());
        final TradeLogEntry[] log = new TradeLogEntry[1];
        // Passes once the trade log request delivers an entry.
        client.getPaymentTradeLog(token, "20000101000000", "29991231235959", (e, entry) -> log[0] = entry);
        await(() -> log[0] != null);
    }
}
