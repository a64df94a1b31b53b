/*
 * Loads the account's card entries from the server, shows them in a drag-sortable list, and sends
 * the user's new order back. onCreate sets up the header with save disabled and calls
 * loadAccountData. On a success code, loadAccountData stores the entries in list, and init wraps
 * that same list in JazzAdapter. Each drop moves an entry inside the adapter, which reorders list
 * in place, and enables save. setAccountSort then numbers list in its current order, posts it, and
 * closes the screen on success.
 */
package com.seltarix.icm.icmapp.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.seltarix.icm.icmapp.HBApplication;
import com.seltarix.icm.icmapp.R;
import com.seltarix.icm.icmapp.bean.CardInfo;
import com.seltarix.icm.icmapp.control.ICMProgressDialog;
import com.seltarix.icm.icmapp.control.dslv.DragSortListView;
import com.seltarix.icm.icmapp.entity.req.CardListInfoReq;
import com.seltarix.icm.icmapp.entity.resp.CardListInfoRsp;
import com.seltarix.icm.icmapp.util.AsyncHttpHelper;
import com.seltarix.icm.icmapp.util.ConfigUtil;
import com.seltarix.icm.icmapp.util.HttpCallBack;
import com.seltarix.icm.icmapp.util.ToastUtil;

import cz.msebera.android.httpclient.Header;

import java.util.List;

public class PaySetActivity extends BaseActivity {
    /**
     * Named like its class; null until a load succeeds and init creates it. Its remove and insert
     * calls work on the same List instance held in list, so drags reorder that list directly.
     */
    private JazzAdapter JazzAdapter;
    private DragSortListView drag_listview;
    /**
     * Set only from a successful load response. setAccountSort numbers and sends its entries in
     * their current order, which already reflects any drags.
     */
    private List<CardInfo> list;
    private ImageView btnBack;
    private TextView header_white_right_txt; //标题右侧文字
    private Context context;
    private TextView noCard;

    /**
     * Caller-supplied text from the operate extra, used only as the header title.
     */
    private String operate;
    private ICMProgressDialog save_data_Dialog; //保存数据进度条
    private ICMProgressDialog get_data_Dialog; //获取数据进度条

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_set);
        context = this;
        TextView about = (TextView) findViewById(R.id.header_white_title);
        header_white_right_txt = (TextView) findViewById(R.id.header_white_right_txt);
        header_white_right_txt.setVisibility(View.VISIBLE);
        header_white_right_txt.setText("保存");
        noCard = (TextView) findViewById(R.id.no_card);

        //进入方式
        operate = this.getIntent().getStringExtra("operate");

        // 头部标题显示进入方式
        about.setText(operate);
        // 未调整顺序前保存按钮不可用
        header_white_right_txt.setEnabled(false);
        // Gray marks the save action as unavailable until onDrop enables it and switches the
        // colour to white.
        header_white_right_txt.setTextColor(getResources().getColor(R.color.color_text_darkgray));
        save_data_Dialog = new ICMProgressDialog(context);
        save_data_Dialog.setTitle(R.string.progress_dialog_payset_save_data);
        // Only the save dialog gets a title; the load dialog is shown without one.
        get_data_Dialog = new ICMProgressDialog(context);
        header_white_right_txt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setAccountSort();
            }
        });
        btnBack = (ImageView) findViewById(R.id.header_white_btn_back);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        // 加载付款设置
        loadAccountData();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels both dialogs so neither stays open once the activity is gone, even if a request
        // is still pending.
        save_data_Dialog.cancel();
        get_data_Dialog.cancel();
    }

    // 加载付款设置卡种排序
    private void loadAccountData() {
        // Stays up until the callback cancels it, on both the success and failure paths.
        get_data_Dialog.show();
        String accid = HBApplication.getAccId();
        // 查询卡种类别
        CardListInfoReq req = new CardListInfoReq();
        Gson gson = new Gson();
        req.setACCID(accid);
        String reqParam = gson.toJson(req);
        // Posts only the account id to the payordqr endpoint. If the return code does not match, a
        // toast is shown and list stays null. Since no adapter or drop listener exists, save
        // cannot be enabled.
        AsyncHttpHelper.getInstance().post(this, HBApplication.REQURL + ConfigUtil.getPropertiesURL(this, "payordqr"), reqParam, new HttpCallBack<CardListInfoRsp>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, CardListInfoRsp response) {
                String code = response.getRETCODE();
                get_data_Dialog.cancel();
                if (code.equals("AAAAAAA")) {
                    list = response.getRESLIST();
                    init(list);
                } else {
                    ToastUtil.showToast(context, R.string.account_sort_read_failure, 0);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, CardListInfoRsp errorResponse) {
                super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
                get_data_Dialog.cancel();
            }
        });
    }

    // 卡种排序设置
    private void setAccountSort() {
        // Runs only after a drop has enabled the save text.
        save_data_Dialog.show();
        String accid = HBApplication.getAccId();
        CardListInfoReq req = new CardListInfoReq();
        Gson gson = new Gson();
        req.setACCID(accid);
        // 按当前列表顺序从1开始编号
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                // i + 1 is added before the string concatenation, so the first entry gets "1", the
                // second "2". For example, a dragged order B, C, A sends B=1, C=2, A=3.
                list.get(i).setPAYORDER(i + 1 + "");
            }
        }
        // The same entry objects, now carrying their order numbers, are sent back with the account
        // id.
        req.setREQLIST(list);
        String reqParam = gson.toJson(req);
        // 回调函数
        AsyncHttpHelper.getInstance().post(this, HBApplication.REQURL + ConfigUtil.getPropertiesURL(this, "payordst"), reqParam, new HttpCallBack<CardListInfoRsp>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, CardListInfoRsp response) {
                String code = response.getRETCODE();
                save_data_Dialog.cancel();
                // Only a success closes the screen. On a failure code it stays open with the
                // current order, so saving can be tried again.
                if (code.equals("AAAAAAA")) {
                    ToastUtil.showToast(context, R.string.account_sort_set, 0);
                    finish();
                } else {
                    ToastUtil.showToast(context, R.string.account_sort_set_failure, 0);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, CardListInfoRsp errorResponse) {
                super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
                save_data_Dialog.cancel();
            }
        });
    }

    /**
     * from and to are adapter positions. For example, with A, B, C, dragging from 0 to 2 removes
     * A, leaving B, C, then inserts it at 2, giving B, C, A.
     */
    private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            if (JazzAdapter != null) {
                CardInfo item = JazzAdapter.getItem(from);
                JazzAdapter.remove(item);
                JazzAdapter.insert(item, to);
                // 顺序变动后启用保存按钮
                header_white_right_txt.setEnabled(true);
                header_white_right_txt.setTextColor(getResources().getColor(R.color.color_text_white));
            }
        }
    };

    /**
     * An empty list still gets an adapter and listener; the no-card text is just made visible as
     * well.
     */
    private void init(List<CardInfo> list) {
        if (list.size() == 0) {
            noCard.setVisibility(View.VISIBLE);
        }
        drag_listview = (DragSortListView) findViewById(R.id.drag_listview);
        JazzAdapter = new JazzAdapter(list);
        drag_listview.setAdapter(JazzAdapter);
        drag_listview.setDropListener(onDrop);
    }

    private class JazzAdapter extends ArrayAdapter<CardInfo> {
        public JazzAdapter(List<CardInfo> artists) {
            super(PaySetActivity.this, R.layout.item_pay_set, R.id.card_name, artists);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // ArrayAdapter inflates item_pay_set when it cannot reuse convertView and writes the
            // item's toString into card_name. Only a newly inflated view gets a holder as its tag;
            // a recycled one keeps its existing tag.
            View v = super.getView(position, convertView, parent);
            if (v != convertView && v != null) {
                ViewHolder holder = new ViewHolder();
                holder.card_name = (TextView) v.findViewById(R.id.card_name);
                v.setTag(holder);
            }
            ViewHolder holder = (ViewHolder) v.getTag();
            CardInfo cardInfo = getItem(position);
            // Types 00, 06 and 07 replace that text with a fixed label. Any other type keeps the
            // toString text just set by the superclass, so a recycled row never shows a stale
            // label.
            if ("00".equals(cardInfo.getACCOUNTTYPE())) {
                holder.card_name.setText(getString(R.string.lable_card_account));
            } else if ("06".equals(cardInfo.getACCOUNTTYPE())) {
                holder.card_name.setText(getString(R.string.lable_unipay_III));
            } else if ("07".equals(cardInfo.getACCOUNTTYPE())) {
                holder.card_name.setText(getString(R.string.lable_unipay_I));
            }
            return v;
        }
    }

    private class ViewHolder {
        public TextView card_name;
    }
}
