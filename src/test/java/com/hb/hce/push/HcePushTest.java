package com.hb.hce.push;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.hb.hce.HceLibraryTest;
import com.hb.hce.HceUrlConfig;
import com.hb.hce.db.CardDao;
import com.hb.hce.db.CardRecord;
import com.hb.hce.db.HceConfigDao;
import com.hb.hce.db.LukDao;
import com.hb.hce.hceclient.HCEApplicationInterface;
import com.hb.hce.hceclient.HCEApplyCardInformation;
import com.hb.hce.hceclient.HCEClient;
import com.hb.hce.hceclient.HCEError;
import com.hb.hce.hceclient.HCEPaymentCard;
import com.hb.hce.hceclient.HCEPaymentTransaction;
import com.hb.hce.hceclient.activation.HCEClientImpl;
import com.hb.hce.service.PBOCService;
import com.hb.hce.trade.TradeProcessor;
import com.hb.hce.util.HandleData;
import com.seltarix.icm.push.MqttTestBroker;

import hcecpp.HcecppServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The library's push: remote management notices from the hcecpp stand-in over MQTT update the card. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HcePushTest {
    final List<HCEError> errors = new ArrayList<HCEError>();

    static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    HCEError nextError() throws Exception {
        final int n = errors.size();
        await(() -> errors.size() > n);
        return errors.get(n);
    }

    @Test
    public void remoteManagementNoticesUpdateTheCard() throws Exception {
        HcecppServer server = HcecppServer.start();
        try {
            server.startPush(MqttTestBroker.url());
            final Application ctx = RuntimeEnvironment.getApplication();
            ctx.getSharedPreferences("hce_url_config", 0).edit().putString("serverUrl", server.url())
                    .putString("pushServerUrl", server.pushUrl()).commit();
            Field f = HCEClientImpl.class.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
            HceUrlConfig.pendingError = null;
            // TradeProcessor keeps the card data reader made on an earlier test's context: a new one for this one
            TradeProcessor.pbocData = null;
            HCEClient client = HCEClientImpl.getInstance(ctx);
            client.setApplicationInterface(new HCEApplicationInterface() {
                public boolean isReady() {
                    return true;
                }

                public void onPaymentCardEvent(PaymentCardEvent e, HCEPaymentCard card) {
                }

                public void onPaymentTransactionEvent(PaymentTransactionEvent e, HCEPaymentTransaction t) {
                }

                public void onTransactionError(HCEError e, HCEPaymentTransaction t, String msg) {
                }

                public void onError(HCEError e, String msg) {
                    errors.add(e);
                }
            });
            final HCEError[] init = new HCEError[1];
            client.initialize("campus", (e, id) -> init[0] = e);
            await(() -> init[0] != null);
            assertEquals(HCEError.ERROR_NONE, init[0]);

            // the library starts its push service after registering, as the boot broadcast does
            Intent started = shadowOf(ctx).getNextStartedService();
            assertEquals(PushService.class.getName(), started.getComponent().getClassName());
            new PushReciver().onReceive(ctx, new Intent(Intent.ACTION_BOOT_COMPLETED));
            assertEquals(PushService.class.getName(), shadowOf(ctx).getNextStartedService().getComponent().getClassName());
            final PushService push = Robolectric.buildService(PushService.class).create().get();
            final String pushId = HceConfigDao.getCloudPushId(ctx);
            await(() -> Boolean.TRUE.equals(server.online.get(pushId)));

            HCEApplyCardInformation info = new HCEApplyCardInformation();
            info.address = "6217000010001234567";
            info.cardType = HCEPaymentCard.CardType.PBOC_DEBIT;
            info.applicationReference = "123";
            info.cardHolderIdNumber = "ZHANG/SAN";
            client.applyCard(info);
            assertEquals(HCEError.ERROR_NONE, nextError());
            final String token = server.cards.keySet().iterator().next();
            client.applyActivationCode(token);
            assertEquals(HCEError.ERROR_NONE, nextError());
            client.activateCard(token, server.cards.get(token).get("activationCode").getAsString());
            assertEquals(HCEError.ERROR_NONE, nextError());

            // card parameters and LUKs arrive by push, each answered with an activation proof
            await(() -> server.proofs.size() == 2);
            assertEquals("NORMAL", CardDao.getCardByToken(ctx, token).getStatus());
            assertEquals(true, LukDao.hasLukWithAtc(ctx, token, "5"));
            // the first activated card pays: a tap reaches SELECT AID
            assertTrue(client.setDefaultPaymentCard(client.getPaymentCards().get(0)));
            PBOCService pos = Robolectric.setupService(PBOCService.class);
            CardRecord card = CardDao.getCardByToken(ctx, token);
            assertArrayEquals(HandleData.HexString2Bytes(card.getPpseFci()), HceLibraryTest.tap(pos, "00A404000E325041592E5359532E444446303100"));
            assertArrayEquals(HandleData.HexString2Bytes(card.getPaymentFci()), HceLibraryTest.tap(pos, "00A4040008" + HcecppServer.AID + "00"));

            final HCEError[] revoked = new HCEError[1];
            client.revokeCard(token, (e, msg) -> revoked[0] = e);
            await(() -> revoked[0] != null && server.proofs.size() == 3);
            assertNull(CardDao.getCardByToken(ctx, token));
            push.onDestroy();
        } finally {
            server.stop();
        }
    }
}
