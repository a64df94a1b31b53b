/*
 * Android HCE service that passes each reader command to the EDV3App singleton. For every command
 * it records the APDU, points Contents.hos at itself, reloads card state through onInitService and
 * runs process with mode 0. processCommandApdu returns null, so the reply is sent later rather
 * than returned. Deactivation and destruction are passed on so the card image gets saved.
 */
package com.seltarix.icm.hcelib.EDV3AppPack;

import android.content.Context;
import android.nfc.cardemulation.HostApduService;
import android.os.Bundle;

import com.seltarix.icm.hcelib.util.Contents;
import com.seltarix.icm.icmapp.HBApplication;

import javacard.framework.APDU;

/**
 * 手机靠近POS时把每条APDU交给edv3电子钱包应用，应答经Contents.hos发回
 */
public class EDV3ApduService extends HostApduService {
	private HBApplication application;
	private EDV3App edv3App;

	@Override
	public void onCreate() {
		super.onCreate();
		application = (HBApplication) getApplication();
		application.addService(this);
		edv3App = EDV3App.getInstance(application, this);
	}

	@Override
	public byte[] processCommandApdu(byte[] commandApdu, Bundle extras) {
		Contents.addApduList(commandApdu);
		Contents.hos = this;
		edv3App.onInitService(getSharedPreferences("hcehengbao", Context.MODE_PRIVATE), this);
		APDU apdu = APDU.apdu;
		apdu.setBuffer(commandApdu);
		edv3App.process(apdu, (byte) 0);
		return null;
	}

	@Override
	public void onDeactivated(int reason) {
		edv3App.onDeactivated(reason);
	}

	@Override
	public void onDestroy() {
		application.removeService(this);
		edv3App.onDestroy();
		super.onDestroy();
	}
}
