/*
 * Reads balance, state, holder details and trade records for the organisation's offline AID from
 * the local card. It stores them as extras on this activity's own intent, then hands over to the
 * card read result screen.
 */
package com.seltarix.icm.hcelib.hce.activity;

import android.content.Intent;
import android.os.Bundle;

import com.seltarix.icm.icmapp.HBApplication;
import com.seltarix.icm.icmapp.activity.CardReadResultActivity;
import com.seltarix.icm.icmapp.bean.TradeLog;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 云卡读卡结果：从本机云卡读出余额、状态、持卡人和交易记录，按实体卡读卡结果页显示
 */
public class HceCardReadResultActivity extends CardReadResultActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		String aid = HBApplication.getOrgOfflineAID();
		ReadHceCardOperatorImpl readCard = new ReadHceCardOperatorImpl(this);
		// The balance is formatted with two decimals, so 12.5 becomes "12.50".
		intent.putExtra("cardBalance", new DecimalFormat("0.00").format(readCard.getBlanceResult(aid)));
		intent.putExtra("cardState", readCard.getStateResult(aid));
		intent.putExtra("cardHolderInfo", readCard.getCardholderMessage(aid));
		intent.putExtra("tmpLogData", new ArrayList<TradeLog>(readCard.getRecord(aid)));
		// super.onCreate is called last, so every extra is already on the intent when the parent
		// sets up its screen.
		super.onCreate(savedInstanceState);
	}
}
