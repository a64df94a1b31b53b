package com.seltarix.icm.icmapp.activity;

import com.seltarix.icm.icmapp.entity.req.TradeInfoReq;

/**
 * The trade history of one wallet of an online account (OnlineWalletDetailsActivity): the
 * account's trades narrowed to the wallet's account type.
 */
public class WalletTradeListActivity extends TradeListActivity {

    /**
     * Keeps every field the parent request sets and only adds the wallet's account type.
     */
    @Override
    protected TradeInfoReq buildRequest() {
        TradeInfoReq req = super.buildRequest();
        req.setACCTTYPE(cardInfo.getACCTOLTYPE());
        return req;
    }
}
