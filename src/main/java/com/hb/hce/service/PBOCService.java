package com.hb.hce.service;

import android.annotation.TargetApi;
import android.nfc.cardemulation.HostApduService;
import android.os.Build;
import android.os.Bundle;

import com.hb.hce.HceUrlConfig;
import com.hb.hce.trade.TradeProcessor;

//Host-based Card Emulation
@TargetApi(Build.VERSION_CODES.KITKAT)
public class PBOCService extends HostApduService {

    private TradeProcessor tradeProcessor;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before TradeProcessor is created, so construction already sees this context.
        HceUrlConfig.appContext = getApplicationContext();
        tradeProcessor = new TradeProcessor();
        tradeProcessor.reset();
    }

    //    Indicates that the nfc adapter chose to deactivate this service and activate a different one. This service will be notified when it is no longer the preferred service.
    @Override
    public void onDeactivated(int reason) {
        // The reason says whether the NFC link was lost or another service was selected. It is
        // passed on so the processor can end the transaction.
        tradeProcessor.onEvent(reason);
    }

    @Override
    public byte[] processCommandApdu(byte[] commandApdu, Bundle extras) {
        // Called once per APDU. The returned bytes are sent to the reader as the response.
        return tradeProcessor.handleRequest(commandApdu, extras);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
