/*
 * Shows a card's trade records in a list with sticky headers. Callers build the launch intent with
 * getIntent, which stores a copy of the records under "TRADELOG"; onCreate reads that extra back
 * and hands it to initView. initView turns each TradeLog into a string map of weekday, date, time,
 * remark, icon and signed amount for TradeListAdapter. A missing list or a failed read shows a
 * toast and closes the screen.
 */
package com.seltarix.icm.icmapp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.seltarix.icm.icmapp.R;
import com.seltarix.icm.icmapp.adapter.TradeListAdapter;
import com.seltarix.icm.icmapp.bean.TradeLog;
import com.seltarix.icm.icmapp.control.TradeListHeadersListView;
import com.seltarix.icm.icmapp.util.DateUtil;
import com.seltarix.icm.icmapp.util.ToastUtil;
import com.seltarix.icm.icmapp.util.ToolKits;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CardReadTradeLogActivity extends BaseActivity {

    private TradeListHeadersListView stickyLV;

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

        // The unchecked cast of the extra can throw; the catch shows the no-trade toast and
        // finishes instead of showing a list.
        try {
            ArrayList<TradeLog> logList =
                    (ArrayList<TradeLog>) getIntent().getSerializableExtra("TRADELOG");
            initView(logList);
        } catch (Exception e) {
            e.printStackTrace();
            ToolKits.showCommonTosat(this, false, ToolKits.getStringbyId(this,
                    R.string.null_get_trade), Toast.LENGTH_SHORT);
            this.finish();
        }

    }

    /**
     * Returns null, not an intent, when logList is null or empty, so callers must check the list
     * before starting the activity.
     */
    public static Intent getIntent(Context cxt, List<TradeLog> logList) {
        Intent result = new Intent(cxt, CardReadTradeLogActivity.class);
        // Copies the records into an ArrayList, which is Serializable, so putExtra can store them.
        ArrayList<TradeLog> tradeList = new ArrayList<TradeLog>();

        if (logList != null && logList.size() > 0) {

            for (TradeLog temp : logList) {
                tradeList.add(temp);
            }
            result.putExtra("TRADELOG", tradeList);

        } else {
            result = null;
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    private void initView(final ArrayList<TradeLog> logList) {

        final TradeListAdapter adapter = new TradeListAdapter();
        ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

        // A null list, for example when the extra is absent, shows the empty-card toast and
        // finishes.
        if (logList != null) {

            for (TradeLog temp : logList) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("week", DateUtil.date2Week(this, temp.getTradeDate()));
                map.put("date", DateUtil.getMonthDate(temp.getTradeDate()));
                map.put("time", DateUtil.date2Time(temp.getTradeDate()));
                map.put("remark", temp.getTradeType());

                // A trade whose type equals the charge label gets the income icon and a "+" sign,
                // e.g. money "10.00" gives "+10.00" followed by the coin label. Every other type
                // gets the expense icon and "-".
                if (temp.getTradeType().equals(getString(R.string.lable_card_charge))) {
                    // The drawable id is stored as a string because every map value is a string.
                    map.put("icon", String.valueOf(R.drawable.ico_trade_income));
                    map.put("amount", "+" + temp.getTradeMoney() + getString(R.string.lable_coin));
                } else {
                    map.put("icon", String.valueOf(R.drawable.ico_trade_expense));
                    map.put("amount", "-" + temp.getTradeMoney() + getString(R.string.lable_coin));
                }
                list.add(map);
            }
            adapter.init(this, list);
            stickyLV.setAdapter(adapter);
        } else {
            ToastUtil.showToast(this, this.getString(R.string.lable_card_empty), Toast.LENGTH_SHORT);
            this.finish();
        }

    }

}
