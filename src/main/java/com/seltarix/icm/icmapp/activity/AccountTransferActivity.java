/*
 * Lets the user choose a transfer payee, either by typing an 11- or 14-character key or by tapping
 * a recent payee, and then opens ScanPayPersonActivity with that payee. On start it loads recent
 * transfers from QRPaymentManager and drops repeated payee codes. On a worker thread it then
 * requests each payee's photo into a row map, and posts the list to the UI through the Handler
 * made in onCreate. A typed or tapped key goes to getAcctInfo, which picks a lookup by length; a
 * mobile lookup that returns several accounts shows a chooser dialog built the same way. Replies
 * are JSON parsed with Gson, and the one progress dialog is shown before each request and closed
 * in its callback.
 */
package com.seltarix.icm.icmapp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.seltarix.icm.icmapp.HBApplication;
import com.seltarix.icm.icmapp.R;
import com.seltarix.icm.icmapp.adapter.AccountListAdapter;
import com.seltarix.icm.icmapp.bean.GetPhotoRsp;
import com.seltarix.icm.icmapp.bean.UserInfo;
import com.seltarix.icm.icmapp.control.ICMProgressDialog;
import com.seltarix.icm.icmapp.qrpay.AsyncCallBack;
import com.seltarix.icm.icmapp.qrpay.QRPaymentManager;
import com.seltarix.icm.icmapp.qrpay.bean.AccountInfoRsp;
import com.seltarix.icm.icmapp.qrpay.bean.AccountListRsp;
import com.seltarix.icm.icmapp.qrpay.bean.PersonQRData;
import com.seltarix.icm.icmapp.qrpay.bean.TransferInfo;
import com.seltarix.icm.icmapp.qrpay.bean.TransferInfoRsp;
import com.seltarix.icm.icmapp.util.ConfigUtil;
import com.seltarix.icm.icmapp.util.ExceptionMsgUtil;
import com.seltarix.icm.icmapp.util.IPhoneDialogUtil;
import com.seltarix.icm.icmapp.util.SharedPreferencesUtil;
import com.seltarix.icm.icmapp.util.ToastUtil;
import com.seltarix.icm.icmapp.util.ViewUtils;
import com.seltarix.icm.icmapp.view.UIAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 二维码转账
 * 
 */
public class AccountTransferActivity extends BaseActivity implements View.OnClickListener {
    private Context mContext;
    private UIAlertDialog menuDialog;
    private AccountListAdapter listAdapter;
    private Handler handler;
    private EditText acctEdit;
    private Button btn_next;
    private ImageView iv_back;
    private LinearLayout recent_layout;
    private ListView listView;
    /**
     * Rows of the recent-payee list, each a map with name, code and, when the photo lookup
     * succeeds, icon. It is filled on the worker thread in getRecentTransfer and handed to the
     * adapter in updateList.
     */
    private List<Map<String, String>> recentList = new ArrayList<Map<String, String>>();
    /**
     * Photo endpoint, built once in onCreate from the app base URL and the configured path;
     * getAcctPhoto appends the CUSTNO query to it.
     */
    private String GET_PHOTO_URL;
    private ICMProgressDialog m_pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_account_transfer);
        mContext = this;
        // Created on the main thread, so runnables that updateList and showMenuList post from
        // worker threads run on the UI thread.
        handler = new Handler();
        GET_PHOTO_URL = HBApplication.REQURL + ConfigUtil.getPropertiesURL(this, "getPicByCustNO_url");
        TextView tvTitle = (TextView) findViewById(R.id.header_white_title);
        tvTitle.setText(getString(R.string.lable_account_trans));
        iv_back = (ImageView) findViewById(R.id.header_white_btn_back);
        acctEdit = (EditText) findViewById(R.id.edit_account);
        btn_next = (Button) findViewById(R.id.btn_next);
        recent_layout = (LinearLayout) findViewById(R.id.recent_layout);
        listView = (ListView) findViewById(R.id.listView);
        iv_back.setOnClickListener(this);
        btn_next.setOnClickListener(this);
        menuDialog = new UIAlertDialog(this);
        m_pDialog = new ICMProgressDialog(mContext);
        m_pDialog.setTitle(getString(R.string.lable_loading));
        // Runs last, so every view and dialog that the callbacks touch is already set up.
        loadRecentTransfer();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_white_btn_back:
                finish();
                break;
            case R.id.btn_next:
                ViewUtils.hideInputMethod(mContext, acctEdit);
                // Spaces at the ends and every dash are removed before the length check, so
                // "138-1234-5678" becomes the 11-character key "13812345678" and takes the mobile
                // lookup.
                String key = acctEdit.getText().toString().trim().replace("-", "");
                getAcctInfo(key);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the progress dialog in case a request is still pending when the screen goes away.
        m_pDialog.cancel();
    }

    /**
     * 查询最近转账信息
     */
    private void loadRecentTransfer() {
        m_pDialog.show();
        // Reads the logged-in user saved under the login preferences; without it no recent list is
        // requested.
        UserInfo userInfo = (UserInfo) SharedPreferencesUtil.getCLS1("login", "UserInfo");
        if (userInfo != null) {
            String accCode = userInfo.getACCCODE();
            String orgId = HBApplication.getOrgId();
            QRPaymentManager.getInstance().queryRecentTransfer(this, accCode, orgId, new AsyncCallBack() {

                @Override
                public void onCompleted(boolean success, Object obj) {
                    m_pDialog.dismiss();
                    // infoList ends as an empty list, never null, after a failed request, a code
                    // other than T0000 or a missing LIST, so the loop below can always run.
                    List<TransferInfo> infoList = null;
                    if (success) {
                        String result = (String) obj;
                        TransferInfoRsp rsp = new Gson().fromJson(result, TransferInfoRsp.class);
                        // 返回码为T0000时取转账列表
                        if (rsp.getRETCODE().equals("T0000")) {
                            infoList = rsp.getLIST();
                        }
                    } else {
                        infoList = new ArrayList<TransferInfo>();
                    }
                    if (infoList == null) {
                        infoList = new ArrayList<TransferInfo>();
                    }

                    // Keeps only the first entry for each payee code, in server order; codes A, B,
                    // A yield two rows, A and B.
                    List<String> codeList = new ArrayList<String>();
                    List<TransferInfo> retList = new ArrayList<TransferInfo>();
                    for (TransferInfo transferInfo : infoList) {
                        if (!codeList.contains(transferInfo.getCOMPECUSTCODE())) {
                            codeList.add(transferInfo.getCOMPECUSTCODE());
                            retList.add(transferInfo);
                        }
                    }

                    // Reached even with an empty list, so updateList still dismisses the dialog
                    // and sets up the ListView.
                    getRecentTransfer(retList);
                }
            });
        }
    }

    /**
     * 遍历最近转账信息
     * 
     * @param infoList
     */
    private void getRecentTransfer(final List<TransferInfo> infoList) {
        m_pDialog.show();
        new Thread() {

            @Override
            public void run() {
                // loopj 1.4.11 makes a response handler only on a thread with a looper
                Looper.prepare();
                // Photo requests are made one per payee in list order, each filling the icon key
                // of its own map, and each row is added to recentList after its request call
                // returns.
                for (TransferInfo tr : infoList) {
                    Map<String, String> item = new HashMap<String, String>();
                    item.put("name", tr.getCOMPECUSTNAME());
                    item.put("code", tr.getCOMPECUSTCODE());
                    getAcctPhoto(item);
                    recentList.add(item);
                }
                // Called after the loop, so the adapter is built once from the full list.
                updateList();
            }
        }.start();
    }

    /**
     * Hands the finished list to the UI thread; this is also where the progress dialog opened in
     * getRecentTransfer is dismissed.
     */
    private void updateList() {
        handler.post(new Runnable() {
            public void run() {
                m_pDialog.dismiss();
                // The recent section is made visible only when at least one payee exists; with
                // none it keeps the visibility set in the layout.
                if (recentList != null && recentList.size() > 0) {
                    recent_layout.setVisibility(View.VISIBLE);
                }
                listAdapter = new AccountListAdapter(mContext, recentList);
                listView.setAdapter(listAdapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The code is read back from the row's code_text view, not from
                        // recentList, so the adapter has to put the payee code there. It then goes
                        // through the same length check as typed input.
                        TextView codeText = (TextView) view.findViewById(R.id.code_text);
                        String code = codeText.getText().toString().trim();
                        getAcctInfo(code);
                    }
                });
            }
        });
    }

    /**
     * Chooses the lookup by key length: 14 characters query by customer number and 11 by mobile.
     * Any other length only shows a toast, and no request is sent.
     */
    private void getAcctInfo(final String key) {
        if (key.length() != 11 && key.length() != 14) {
            ToastUtil.showToast(this, getResources().getString(R.string.lable_pre_phoneno), 1);
        } else if (key.length() == 14) {
            // The typed key itself becomes the account code passed on, while the payee name comes
            // from the reply.
            final String accCode = key;
            m_pDialog.show();
            QRPaymentManager.getInstance().queryAcctByCustNo(this, key, new AsyncCallBack() {

                @Override
                public void onCompleted(boolean success, final Object obj) {
                    m_pDialog.hide();
                    if (success) {
                        String result = (String) obj;
                        AccountInfoRsp rsp = new Gson().fromJson(result, AccountInfoRsp.class);
                        // Only AAAAAAA counts as found; any other code is mapped through
                        // ExceptionMsgUtil into the message shown in a dialog.
                        if (rsp.getRETCODE().equals("AAAAAAA")) {
                            // The payee is passed with no preset amount and an empty note. This
                            // activity then finishes, so Back from the next screen does not return
                            // here.
                            PersonQRData personData = new PersonQRData();
                            personData.setFlag("00");
                            personData.setAccCode(accCode);
                            personData.setAccName(rsp.getCUSTNAME());
                            personData.setAmount("0");
                            personData.setMark("");
                            personData.setHasAmount(false);
                            Intent intent = new Intent(mContext, ScanPayPersonActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("person", personData);
                            intent.putExtras(bundle);
                            startActivity(intent);
                            finish();
                        } else {
                            String errorMsg = ExceptionMsgUtil.getMsg(rsp.getRETCODE().trim());
                            showQueryAcctError(errorMsg);
                        }
                    } else {
                        // A failed request, as opposed to a bad return code, shows the generic
                        // lookup-failed text.
                        showQueryAcctError(getResources().getString(R.string.lable_pre_phonefail));
                    }
                }
            });
        } else if (key.length() == 11) {
            final String mobile = key;
            m_pDialog.show();
            QRPaymentManager.getInstance().queryAcctByMobile(this, mobile, new AsyncCallBack() {

                @Override
                public void onCompleted(boolean success, final Object obj) {
                    m_pDialog.hide();
                    if (success) {
                        String result = (String) obj;
                        final AccountListRsp rsp = new Gson().fromJson(result, AccountListRsp.class);
                        if (rsp.getRETCODE().equals("AAAAAAA")) {
                            // One mobile number can map to several accounts. None gives the
                            // lookup-failed text, exactly one goes straight on with its
                            // CUSTOMERCODE and CUSTOMERNAME, and two or more open the chooser.
                            if (rsp.getRESLIST().isEmpty()) {
                                showQueryAcctError(getResources().getString(R.string.lable_pre_phonefail));
                            } else if (rsp.getRESLIST().size() == 1) {
                                Map<String, String> accInfo = rsp.getRESLIST().get(0);
                                PersonQRData personData = new PersonQRData();
                                personData.setFlag("00");
                                personData.setAccCode(accInfo.get("CUSTOMERCODE"));
                                personData.setAccName(accInfo.get("CUSTOMERNAME"));
                                personData.setAmount("0");
                                personData.setMark("");
                                personData.setHasAmount(false);
                                Intent intent = new Intent(mContext, ScanPayPersonActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("person", personData);
                                intent.putExtras(bundle);
                                startActivity(intent);
                                finish();
                            } else {
                                // 显示账户列表
                                showAcctList(rsp);
                            }
                        } else {
                            String errorMsg = ExceptionMsgUtil.getMsg(rsp.getRETCODE().trim());
                            showQueryAcctError(errorMsg);
                        }
                    } else {
                        showQueryAcctError(getResources().getString(R.string.lable_pre_phonefail));
                    }
                }
            });
        }
    }

    /**
     * 显示账户列表
     * 
     * @param rsp
     */
    private void showAcctList(final AccountListRsp rsp) {
        new Thread() {

            @Override
            public void run() {
                // loopj 1.4.11 makes a response handler only on a thread with a looper
                Looper.prepare();
                // Each account becomes a menu row titled CUSTOMERNAME(CUSTOMERCODE), so "X" and
                // "Y" give "X(Y)", with NODENAME as subtitle and the code kept for the photo
                // lookup. Rows keep the order of accList, which showMenuList relies on.
                List<Map<String, String>> accList = rsp.getRESLIST();
                List<Map<String, String>> itemList = new ArrayList<Map<String, String>>();
                for (Map<String, String> map : accList) {
                    Map<String, String> item = new HashMap<String, String>();
                    item.put("title", map.get("CUSTOMERNAME") + "(" + map.get("CUSTOMERCODE") + ")");
                    item.put("subtitle", map.get("NODENAME"));
                    item.put("code", map.get("CUSTOMERCODE"));
                    getAcctPhoto(item);
                    itemList.add(item);
                }
                showMenuList(itemList, accList);
            }
        }.start();
    }

    /**
     * Runs on the UI thread through the handler and sets up the shared menuDialog as a list
     * dialog.
     */
    private void showMenuList(final List<Map<String, String>> itemList, final List<Map<String, String>> accList) {
        handler.post(new Runnable() {
            public void run() {
                menuDialog.setTtileMsg(getString(R.string.lable_pre_xxx), "");
                menuDialog.setListDialog(true);
                menuDialog.setItems(itemList, new AdapterView.OnItemClickListener() {

                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        // position indexes accList directly because itemList was built with one
                        // row per account, in the same order.
                        Map<String, String> rsp = accList.get(position);
                        PersonQRData personData = new PersonQRData();
                        personData.setFlag("00");
                        personData.setAccCode(rsp.get("CUSTOMERCODE"));
                        personData.setAccName(rsp.get("CUSTOMERNAME"));
                        personData.setAmount("0");
                        personData.setMark("");
                        personData.setHasAmount(false);
                        Intent intent = new Intent(mContext, ScanPayPersonActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("person", personData);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        ((Activity) mContext).finish();
                    }
                });
                menuDialog.show();
            }
        });
    }

    /**
     * Shows a one-button notice; confirm only closes it, and the user stays on this screen to try
     * another key.
     */
    private void showQueryAcctError(String msg) {
        IPhoneDialogUtil.showDialog(mContext, getString(R.string.lable_notice1), msg, getString(R.string.lable_confirm), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                IPhoneDialogUtil.dismissDialog();
            }
        });
    }

    /**
     * 获取客户头像
     * 
     * @param map
     */
    private void getAcctPhoto(Map<String, String> map) {
        // Adds the payee photo to the given row map under icon. The map is handed to AsyncCallBack
        // and read back in the callback through getArgs()[0].
        String code = map.get("code");

        String GET_PHOT_REQ = GET_PHOTO_URL + "?CUSTNO=" + code;

        QRPaymentManager.getInstance().synchHttpRequest(this, GET_PHOT_REQ, "", false, new AsyncCallBack(map) {

            @Override
            public void onCompleted(boolean success, Object obj) {
                // A failed request reports nothing and leaves the map without an icon; a reply
                // other than AAAAAAA shows a toast instead.
                if (success) {
                    String result = (String) obj;
                    GetPhotoRsp rsp = new Gson().fromJson(result, GetPhotoRsp.class);
                    if (rsp.getRETCODE().equals("AAAAAAA")) {
                        Map<String, String> map = (Map<String, String>) getArgs()[0];
                        map.put("icon", rsp.getIMGHEX());
                    } else {
                        // Posted with runOnUiThread so the toast is shown from the UI thread,
                        // since getAcctPhoto is called from the worker threads of
                        // getRecentTransfer and showAcctList.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                ToastUtil.showToast(AccountTransferActivity.this, R.string.string_get_data);
                            }
                        });
                    }
                }
            }
        });
    }
}
