/*
 * Shows the system notification list, fetched from the server a page at a time and extended by
 * pull-up loading. onCreate requests page 1 and advances pageNo. Each later load posts, after a
 * two-second delay, a request for the current pageNo and then advances it again. Each successful
 * page is appended to data, which NoticesAdapter displays, and the first item's INFOID and
 * STARTDATE are saved in default shared preferences. The saved INFOID is sent as LASTINFOID on
 * every request, and tapping a row opens NoticesDetailActivity with that notice's id and type.
 */
package com.seltarix.icm.icmapp.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.seltarix.icm.icmapp.HBApplication;
import com.seltarix.icm.icmapp.R;
import com.seltarix.icm.icmapp.adapter.NoticesAdapter;
import com.seltarix.icm.icmapp.bean.NoteListItem;
import com.seltarix.icm.icmapp.control.ICMProgressDialog;
import com.seltarix.icm.icmapp.control.scrollview.LoadingMoreListView;
import com.seltarix.icm.icmapp.entity.req.NoteListQryReq;
import com.seltarix.icm.icmapp.entity.resp.NoteListQryResp;
import com.seltarix.icm.icmapp.util.AsyncHttpHelper;
import com.seltarix.icm.icmapp.util.ConfigUtil;
import com.seltarix.icm.icmapp.util.HttpCallBack;
import com.seltarix.icm.icmapp.util.ToastUtil;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 通知界面
 */
public class NoticesActivity extends BaseActivity implements LoadingMoreListView.IXListViewListener {

    private LoadingMoreListView noticesListView;                                            // 通知列表视图
    private ArrayList<NoteListItem> data;                                                   // 通知列表数据
    private Handler mHandler;                                                               // handler
    /**
     * Next page to request. It is incremented as soon as a request is sent, not when the response
     * arrives, so it already reads 2 while the first page is still loading.
     */
    private int pageNo = 1;                                                                 // 请求页码
    /**
     * Sent as PAGESIZE. The footer check in the success callback compares against the literal 10,
     * not against this field.
     */
    private int pageSize = 10;                                                              // 请求获取的数据条数
    private NoticesAdapter adapter;                                                         // 通知适配器
    private ICMProgressDialog dialog;                                                       // 加载数据的加载进度对话框
    private ImageView btnBack;                                                              // 头部返回按钮
    /**
     * True only for the first load, where it makes getNoteList show the progress dialog and lets
     * the callbacks hide it. onRefresh and onLoadMore set it false, so later loads run without a
     * dialog.
     */
    boolean flag = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notices);

        TextView tv = (TextView) findViewById(R.id.header_white_title);
        tv.setText(getString(R.string.title_system_notification));

        noticesListView = (LoadingMoreListView) findViewById(R.id.notice_listview);
        noticesListView.setPullLoadEnable(true);            //只开启加载更多功能
        noticesListView.setPullRefreshEnable(false);
        noticesListView.setXListViewListener(this);

        btnBack=(ImageView)findViewById(R.id.header_white_btn_back);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        data = new ArrayList<NoteListItem>();
        mHandler = new Handler();
        // Sends the page 1 request before the adapter exists. The success callback calls
        // adapter.notifyDataSetChanged(), so adapter must be assigned before any response is
        // handled.
        getNoteList();
        ++pageNo;
        adapter = new NoticesAdapter(this, data);
        noticesListView.setAdapter(adapter);
        noticesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The code treats the list's adapter as a HeaderViewListAdapter, so the click
                // position counts a header row and position - 1 gives the item index. With 10
                // items, positions 1 to 10 map to items 0 to 9, while position 11 gives 10, which
                // fails the count check and is ignored.
                @SuppressWarnings("deprecation")
                HeaderViewListAdapter adapter = (HeaderViewListAdapter) noticesListView
                        .getAdapter();
                NoticesAdapter mAdapter = (NoticesAdapter) adapter
                        .getWrappedAdapter();
                int count = mAdapter.getCount();
                int nowItemNum = position - 1;
                if (nowItemNum < count) {
                    NoteListItem obj = (NoteListItem) mAdapter.getItem(nowItemNum);
                    Intent intent = new Intent(NoticesActivity.this,
                            NoticesDetailActivity.class);
                    // NoticesDetailActivity reads these two extras back under the same keys.
                    intent.putExtra("infoId", obj.getINFOID());
                    intent.putExtra("infoType", obj.getINFOTYPE());
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 通知列表请求获取通知数据
     *
     */
    private void getNoteList() {
        if (flag) {
            dialog = new ICMProgressDialog(this, getString(R.string.lable_notice_loading));
            dialog.setCancelable(true);
            dialog.show();
        }
        // LASTINFOID is the INFOID saved from the first item of the last non-empty page, or "0"
        // when nothing has been saved yet.
        SharedPreferences pref= PreferenceManager.getDefaultSharedPreferences(this);
        String latestInfoId=pref.getString(HBApplication.getTAG_LATEST_NOTIFICATION(), "0");
        NoteListQryReq req = new NoteListQryReq();
        req.setLASTINFOID(latestInfoId);
        req.setACCID(HBApplication.getAccId());
        req.setPAGESIZE(String.valueOf(pageSize));
        req.setCURRENTPAGENO(String.valueOf(pageNo));
        AsyncHttpHelper.getInstance().post(this,
                HBApplication.REQURL+ ConfigUtil.getPropertiesURL(this,"notelist_query_url"),
                new Gson().toJson(req), new HttpCallBack<NoteListQryResp>() {
                    @Override
                    public void onSuccess(int statusCode,
                                          Header[] headers,
                                          String rawJsonResponse,
                                          NoteListQryResp response) {
                        String code = response.getRETCODE();
                        // 关闭加载提示框
                        if (flag) {
                            dialog.hide();
                        }
                        // Only a RETCODE of "AAAAAAA" takes the success branch. Any other code
                        // shows the error toast, and the adapter and footer below are still
                        // refreshed.
                        if (code.equals("AAAAAAA")) {
                            if (response.getRESLIST().size() > 0) {
                                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(NoticesActivity.this);
                                // Every non-empty page, later pages included, overwrites both
                                // saved values with its own first item. The stored id therefore
                                // follows whichever page arrived last.
                                pref.edit().putString(HBApplication.getTAG_LATEST_NOTIFICATION(), ((NoteListItem) response.getRESLIST().get(0)).getINFOID()).apply();
                                pref.edit().putString(HBApplication.getTAG_STARTDATE(), ((NoteListItem) response.getRESLIST().get(0)).getSTARTDATE()).apply();
                                // Pages are appended in the order they arrive, and nothing here
                                // removes earlier items.
                                data.addAll(response.getRESLIST());
                            } else {
                                //result 为空，上个界面保持原来的数据不用加载
                                ToastUtil.showToast(NoticesActivity.this, R.string.null_get_notices, Toast.LENGTH_SHORT);
                            }
                        } else {
                            ToastUtil.showToast(NoticesActivity.this,R.string.error_get_notices,Toast.LENGTH_SHORT);
                        }
                        adapter.notifyDataSetChanged();
                        // The check uses the running total in data, not the size of this page. A
                        // first page of 7 items marks the footer as having no more, while a first
                        // page of 10 leaves loading enabled.
                        if (data != null && data.size() < 10) {
                            // 底部没有更多
                            noticesListView.setFooterData(true);
                        } else {
                            noticesListView.setFooterData(false);
                        }
                    }
                    @Override
                    public void onFailure(int statusCode,Header[] headers, Throwable throwable, String rawJsonData, NoteListQryResp errorResponse) {
                        // On a transport failure the dialog is hidden and pageNo is stepped back
                        // so the same page is requested again. The list and the footer stay as
                        // they were.
                        super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
                        --pageNo;
                        if (flag) {
                            dialog.hide();
                        }
                    }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog exists only if a load ran while flag was set. Dismissing it here keeps its
        // window from outliving the activity.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    //下拉刷新
    @Override
    public void onRefresh() {
        // After two seconds, requests page 1 without a dialog and leaves pageNo at 2 for the next
        // load-more.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                flag = false;
                pageNo = 1;
                getNoteList();
                ++pageNo;
                onLoad();
            }
        }, 2000);
    }

    //上拉加载
    @Override
    public void onLoadMore() {
            //数据加载
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Each load-more requests the current pageNo and then advances it; a
                    // transport failure steps it back.
                    flag = false;
                    getNoteList();
                    ++pageNo;
                    // onLoad runs right after the request is sent, so the loading indicator stops
                    // before the page arrives.
                    onLoad();
                }
            }, 2000);
    }

    @SuppressLint("SimpleDateFormat")
    private void onLoad() {
        // Clears both the refresh and load-more indicators and stamps the current time, in
        // yyyy-MM-dd HH:mm:ss form, as the last refresh time.
        noticesListView.stopRefresh();
        noticesListView.stopLoadMore();
        noticesListView.setRefreshTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
    }

}
