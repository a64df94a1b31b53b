/*
 * Fetches one page of trades for the card passed in the intent and shows them in a sticky-header
 * list. onCreate reads the card first, then loadData posts the JSON of buildRequest to the trade
 * query address while a progress dialog is shown. On a success code with a non-empty list,
 * initView turns each trade into a map of display strings for TradeListNewAdapter. Subclasses
 * change the query by overriding buildRequest, which runs only after cardInfo is set. Failures and
 * empty results end in a toast and leave the list without an adapter.
 */
package com.seltarix.icm.icmapp.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.seltarix.icm.icmapp.HBApplication;
import com.seltarix.icm.icmapp.R;
import com.seltarix.icm.icmapp.adapter.TradeListNewAdapter;
import com.seltarix.icm.icmapp.bean.CardInfo;
import com.seltarix.icm.icmapp.control.ICMProgressDialog;
import com.seltarix.icm.icmapp.control.TradeListHeadersListView;
import com.seltarix.icm.icmapp.entity.req.TradeInfoReq;
import com.seltarix.icm.icmapp.entity.resp.TradeInfoRsp;
import com.seltarix.icm.icmapp.entity.resp.TradeQueryRsp;
import com.seltarix.icm.icmapp.util.AsyncHttpHelper;
import com.seltarix.icm.icmapp.util.ConfigUtil;
import com.seltarix.icm.icmapp.util.HttpCallBack;
import com.seltarix.icm.icmapp.util.StringUtil;
import com.seltarix.icm.icmapp.util.ToastUtil;

import cz.msebera.android.httpclient.Header;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * A card's or account's trade history from the server (trade_query_url, TradeInfoReq ->
 * TradeQueryRsp), newest first, with a month label where the month changes.
 */
public class TradeListActivity extends BaseActivity {

    /**
     * Set from the "cardInfo" intent extra in onCreate and read by buildRequest, including
     * overrides; the extra must be present, since the request reads its fields directly.
     */
    protected CardInfo cardInfo;

    private TradeListHeadersListView stickyLV;

    /**
     * Shown while the query runs and cancelled in both callbacks; onDestroy also dismisses it so
     * it does not outlive the activity.
     */
    private ICMProgressDialog m_pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trade);
        stickyLV = (TradeListHeadersListView) findViewById(R.id.stickyList);
        TextView titleStr = (TextView) findViewById(R.id.header_white_title);
        titleStr.setText(R.string.trade_list);
        ImageView btnBack = (ImageView) findViewById(R.id.header_white_btn_back);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                finish();
            }
        });
        // Must come before loadData, because buildRequest reads cardInfo as soon as the request
        // body is serialized.
        cardInfo = (CardInfo) getIntent().getSerializableExtra("cardInfo");
        m_pDialog = new ICMProgressDialog(this);
        loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        m_pDialog.dismiss();
    }

    /**
     * The query of this screen: the card's own trades.
     */
    protected TradeInfoReq buildRequest() {
        TradeInfoReq req = new TradeInfoReq();
        req.setACCID(HBApplication.getAccId());
        req.setORGID(HBApplication.getOrgId());
        req.setCARDNO(cardInfo.getCARDNO());
        req.setACCTTYPE(cardInfo.getACCTTYPE());
        // Only the first page, at most 50 trades, is requested; nothing in this class asks for
        // later pages.
        req.setPAGESIZE("50");
        req.setCURRENTPAGENO("1");
        return req;
    }

    private void loadData() {
        m_pDialog.show();
        // The body is the Gson JSON of buildRequest(), so any subclass override is what gets sent;
        // the callback receives the reply already parsed into TradeQueryRsp.
        AsyncHttpHelper.getInstance().post(this,
                HBApplication.REQURL + ConfigUtil.getPropertiesURL(this, "trade_query_url"),
                new Gson().toJson(buildRequest()), new HttpCallBack<TradeQueryRsp>() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,
                                          TradeQueryRsp response) {
                        // Cancelled first so the dialog closes on every outcome, including both
                        // early returns below.
                        m_pDialog.cancel();
                        // Any return code other than HBApplication.RESP_CODE counts as a failed
                        // query and gets the same toast as a network failure.
                        if (!HBApplication.RESP_CODE.equals(response.getRETCODE())) {
                            ToastUtil.showToast(TradeListActivity.this, R.string.lable_card_detial_fail, Toast.LENGTH_SHORT);
                            return;
                        }
                        List<TradeInfoRsp> trades = response.getRESLIST();
                        // A null or empty RESLIST gets its own no-trades toast and never reaches
                        // initView, so no adapter is set.
                        if (trades == null || trades.isEmpty()) {
                            ToastUtil.showToast(TradeListActivity.this, R.string.null_get_trade, Toast.LENGTH_SHORT);
                            return;
                        }
                        initView(trades);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                          String rawJsonData, TradeQueryRsp errorResponse) {
                        super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
                        m_pDialog.cancel();
                        ToastUtil.showToast(TradeListActivity.this, R.string.lable_card_detial_fail, Toast.LENGTH_SHORT);
                    }
                });
    }

    /**
     * TRDATE is yyyyMMddHHmmss, amounts are in fen; a top-up counts as income, every other trade as
     * expense.
     */
    private void initView(List<TradeInfoRsp> trades) {
        // Each map holds display strings under week, date, time, remark, tramount, tramountori,
        // icon and amount, built for TradeListNewAdapter.
        ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
        for (TradeInfoRsp trade : trades) {
            HashMap<String, String> map = new HashMap<String, String>();
            Date date;
            try {
                date = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).parse(trade.getTRDATE());
            } catch (ParseException e) {
                // A trade whose TRDATE cannot be parsed is dropped here, so the shown list can be
                // shorter than RESLIST.
                continue;
            }
            // Weekday, month-day and hour-minute all come from the same parsed Date; with
            // Locale.CHINA the weekday name is in Chinese.
            map.put("week", new SimpleDateFormat("EEEE", Locale.CHINA).format(date));
            map.put("date", new SimpleDateFormat("MM-dd", Locale.CHINA).format(date));
            map.put("time", new SimpleDateFormat("HH:mm", Locale.CHINA).format(date));
            map.put("remark", trade.getTRTYPE());
            map.put("tramount", trade.getTRAMOUNT());
            map.put("tramountori", trade.getTRAMOUNTORI());
            // The sign is added below from the trade type, not taken from TRAMOUNT.
            String yuan = StringUtil.convertString(trade.getTRAMOUNT()) + getString(R.string.lable_coin);
            // TRTYPE is compared with the localized lable_card_charge text, so a trade is shown as
            // income only when its type matches that string exactly.
            if (getString(R.string.lable_card_charge).equals(trade.getTRTYPE())) {
                // The drawable id is stored as a decimal string because the map holds only String
                // values.
                map.put("icon", String.valueOf(R.drawable.ico_trade_income));
                map.put("amount", "+" + yuan);
            } else {
                map.put("icon", String.valueOf(R.drawable.ico_trade_expense));
                map.put("amount", "-" + yuan);
            }
            list.add(map);
        }
        // A fresh adapter replaces any previous one on the list view.
        TradeListNewAdapter adapter = new TradeListNewAdapter();
        adapter.init(this, list);
        stickyLV.setAdapter(adapter);
    }
}
