/*
 * Lists a card's pending reload or subsidy records so they can be written to the card by
 * ReloadActivity. Two tab-like TextViews flip the isQC flag, and each switch first re-posts any
 * confirm request saved in SharedPreferences under the org id and card number, then queries the
 * matching record list. Every request goes to the same deposit_url, and the service name travels
 * inside the JSON body. Both inquiry replies clear and refill the one loadList that the adapter
 * displays. The confirm button forwards that list, the card and isQC, so the adapter and progress
 * dialog must exist before any request is sent.
 */
package com.seltarix.icm.icmapp.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.seltarix.icm.blelib.comm.LAwatch.EmptyCircleOperator;
import com.seltarix.icm.icmapp.HBApplication;
import com.seltarix.icm.icmapp.R;
import com.seltarix.icm.icmapp.adapter.SuppleRegisterAdapter;
import com.seltarix.icm.icmapp.bean.CardInfo;
import com.seltarix.icm.icmapp.bean.CommonInfoReq;
import com.seltarix.icm.icmapp.control.ICMProgressDialog;
import com.seltarix.icm.icmapp.entity.req.QCRetroInquiryReq;
import com.seltarix.icm.icmapp.entity.req.SubsidyInquiryReq;
import com.seltarix.icm.icmapp.entity.resp.QCRetroCollectionconfirmResp;
import com.seltarix.icm.icmapp.entity.resp.QCRetroInquiryRsp;
import com.seltarix.icm.icmapp.entity.resp.RetroInfo;
import com.seltarix.icm.icmapp.entity.resp.RspnInfo;
import com.seltarix.icm.icmapp.entity.resp.WriteCardResp;
import com.seltarix.icm.icmapp.util.AsyncHttpHelper;
import com.seltarix.icm.icmapp.util.ConfigUtil;
import com.seltarix.icm.icmapp.util.HttpCallBack;
import com.seltarix.icm.icmapp.util.LogUtil;
import com.seltarix.icm.icmapp.util.ToastUtil;

import cz.msebera.android.httpclient.Header;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps one screen state in isQC and one record list in loadList; each network callback runs on
 * this activity and updates both the list and the empty-state text.
 */
@SuppressLint("ResourceAsColor")
public class CardSupplementalRegisterActivity extends BaseActivity implements View.OnClickListener{

    private static final String TAG = "SupplementalRegisterActivity";
    private ImageView header_white_btn_back;
    private SuppleRegisterAdapter qcListAdapter;
    private TextView header_white_title,noSuppleRecord,btnQCQuery,btnSubsidyQuery;
    /**
     * Handed to the adapter in initView; every refresh clears and refills this same list and then
     * calls notifyDataSetChanged, and it is the list passed to ReloadActivity on confirm.
     */
    private List<RetroInfo> loadList = new ArrayList<RetroInfo>();
    private Button supple_yes;
    private  CardInfo cardInfo;
    /**
     * false means the subsidy tab is selected, which matches the starting colours set in onCreate
     * (reload text white, subsidy text green); the value is also passed on to ReloadActivity.
     */
    private boolean isQC = false;
    /**
     * Builds the inquiry parameter objects from cardInfo and a control number.
     */
    private EmptyCircleOperator eco;
    /**
     * One dialog shared by all requests; each success and failure callback hides it.
     */
    private ICMProgressDialog m_pDialog ;

    /**
     * Neither value is reassigned in this class, so every inquiry is sent with control number "0".
     */
    private String cqControlNumber = "0",subsidyCtrlNo = "0";

    /**
     * A value of "1" from the intent makes the screen open on the reload tab instead of the
     * subsidy tab.
     */
    String isRecharge = "";
    String url;

    Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_supplemental_register);
        mContext = this;
        header_white_btn_back = (ImageView) findViewById(R.id.header_white_btn_back);
        header_white_title = (TextView) findViewById(R.id.header_white_title);
        header_white_title.setText(getString(R.string.lable_card_reload));
        header_white_btn_back.setOnClickListener(this);

        supple_yes = (Button) findViewById(R.id.supple_yes);
        supple_yes.setOnClickListener(this);
        supple_yes.setText(getString(R.string.lable_confirm1));

        btnQCQuery = (TextView) findViewById(R.id.btn_qc_query);
        btnQCQuery.setOnClickListener(this);
        btnQCQuery.setTextColor(getResources().getColor(R.color.color_text_white));

        noSuppleRecord = (TextView) findViewById(R.id.no_supple_record);

        btnSubsidyQuery = (TextView) findViewById(R.id.btn_subsidy_query);
        btnSubsidyQuery.setOnClickListener(this);
        btnSubsidyQuery.setTextColor(getResources().getColor(R.color.color_text_amount_green));

        // Must run before any request below, because every inquiry callback calls
        // qcListAdapter.notifyDataSetChanged.
        initView();

        Intent intent = this.getIntent();
        // The "cardInfo" extra is required: both resend methods call getCARDNO on it to build the
        // preference key.
        cardInfo = (CardInfo) intent.getSerializableExtra("cardInfo");
        isRecharge = (String) intent.getSerializableExtra("isRecharge");

        eco = new EmptyCircleOperator(mContext);
        m_pDialog = new ICMProgressDialog(this);

       // isQC is still false at this point, so the inner first branch runs, selecting the reload
       // tab and starting the reload path.
       if("1".equals(isRecharge)){
            if (!isQC) {

                isQC = true;

                btnQCQuery.setBackground(getResources().getDrawable(R.drawable.bg_reload_selected));
                btnQCQuery.setTextColor(getResources().getColor(R.color.color_text_blue));
                btnSubsidyQuery.setBackground(getResources().getDrawable(R.drawable.bg_subsidy_unselected));
                btnSubsidyQuery.setTextColor(getResources().getColor(R.color.color_text_white));

                ResendQCReloadConfirm();
            } else {
                isQC = false;

                btnSubsidyQuery.setBackground(getResources().getDrawable(R.drawable.bg_subsidy_selected));
                btnSubsidyQuery.setTextColor(getResources().getColor(R.color.color_text_amount_green));
                btnQCQuery.setBackground(getResources().getDrawable(R.drawable.bg_reload_unselected));
                btnQCQuery.setTextColor(getResources().getColor(R.color.color_text_white));

                ResendSubsidyReloadConfirm();
            }
        }else{
            // Without the recharge flag isQC is still false here, so the subsidy path runs,
            // matching the default tab colours.
            if(isQC){
                ResendQCReloadConfirm();
            }else{
                ResendSubsidyReloadConfirm();
            }
        }
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.header_white_btn_back:
                finish();
                break;
            case R.id.btn_qc_query:

                LogUtil.d("bd","isQC :" + isQC);

                // Only a change of tab acts; tapping the tab already selected sends no request and
                // leaves the list as it is.
                if(!isQC){
                    isQC = true;

                    btnQCQuery.setBackground(getResources().getDrawable(R.drawable.bg_reload_selected));
                    btnQCQuery.setTextColor(getResources().getColor(R.color.color_text_blue));
                    btnSubsidyQuery.setBackground(getResources().getDrawable(R.drawable.bg_subsidy_unselected));
                    btnSubsidyQuery.setTextColor(getResources().getColor(R.color.color_text_white));

                   ResendQCReloadConfirm();
                }
                break;
            case R.id.btn_subsidy_query:

                if(isQC){
                    isQC = false;

                    btnSubsidyQuery.setBackground(getResources().getDrawable(R.drawable.bg_subsidy_selected));
                    btnSubsidyQuery.setTextColor(getResources().getColor(R.color.color_text_amount_green));
                    btnQCQuery.setBackground(getResources().getDrawable(R.drawable.bg_reload_unselected));
                    btnQCQuery.setTextColor(getResources().getColor(R.color.color_text_white));

                    ResendSubsidyReloadConfirm();
                }
                break;
            case R.id.supple_yes:
                // An empty list, whether from no records, a failed reply code or a reply not yet
                // returned, shows a toast instead of moving on.
                if (loadList.size() == 0) {
                    ToastUtil.showToast(CardSupplementalRegisterActivity.this, getString(R.string.lable_no_reloaddata), 0);
                } else {
                    Intent intent = new Intent(CardSupplementalRegisterActivity.this,ReloadActivity.class);
                    intent.putExtra("cardInfo",cardInfo);
                    // The cast holds because loadList is created as an ArrayList.
                    intent.putExtra("retrolist",(Serializable) loadList);
                    intent.putExtra("isQC",isQC);
                    startActivity(intent);
                    // Finishing means back from ReloadActivity skips this screen, and a return
                    // trip reruns onCreate with a fresh query.
                    finish();
                }
                break;
            default:
                break;
        }
    }


    /**
     * Resends a stored subsidy confirm request, if there is one, before querying subsidy records;
     * with nothing stored it goes straight to the query.
     */
    private   void ResendSubsidyReloadConfirm() {

        m_pDialog.show();

        final SharedPreferences sp = getSharedPreferences("SUBSIDY_LIST",MODE_PRIVATE);
         // The key joins org id and card number with an underscore, e.g. org 12 and card 8800 give
         // "12_8800"; an absent entry reads as "".
         String reqData = sp.getString((HBApplication.getOrgId() + "_" + cardInfo.getCARDNO()),"");

        if (reqData.equals("")) {
            loadSubsidyData();
        } else {

            AsyncHttpHelper.getInstance().post(mContext, HBApplication.REQURL + ConfigUtil.getPropertiesURL(mContext,"deposit_url"), reqData, new HttpCallBack<QCRetroCollectionconfirmResp>() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, QCRetroCollectionconfirmResp response) {
                    m_pDialog.hide();
                    String code = response.getRETCODE();

                    LogUtil.e("bd", "补登确认code ：" + code);

                    // Either code counts as accepted; the stored request is then removed so it is
                    // not sent again, and only after that is the list loaded.
                    if (code != null && (code.equals("AAAAAAA") || code.equals("SUB0301"))) {


                        SharedPreferences.Editor editor = sp.edit();
                        editor.remove(HBApplication.getOrgId() + "_" + cardInfo.getCARDNO()).apply();

                        loadSubsidyData();

                    }
                   else {
                       // On any other code the stored request stays in place and no list is
                       // loaded, so the resend is tried again the next time the subsidy tab is
                       // chosen.
                       Log.d("ReloadActivity", "重复通知失败");
                       ToastUtil.showToast(mContext, getString(R.string.lable_info1), 0);
                    }
                }
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBytes, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseBytes, throwable);
                    // A transport failure changes neither the stored request nor the list, and
                    // loadSubsidyData is not called.
                    m_pDialog.hide();
                    Log.d("ReloadActivity", "重复通知失败");
                }
            });
        }
    }

    /**
     * Same resend-then-query flow as the subsidy variant, but it reads the "LOAD_LIST" preferences
     * and shows the dialog only when a request is stored, since loadQCData shows it itself.
     */
    private void ResendQCReloadConfirm() {


        final SharedPreferences sp = getSharedPreferences("LOAD_LIST",MODE_PRIVATE);
        final String reqData = sp.getString((HBApplication.getOrgId() + "_" + cardInfo.getCARDNO()),"");



        if (reqData.equals("")) {
            loadQCData();
        } else {
            m_pDialog.show();
            AsyncHttpHelper.getInstance().post(mContext, HBApplication.REQURL + ConfigUtil.getPropertiesURL(mContext,"deposit_url"), reqData, new HttpCallBack<QCRetroCollectionconfirmResp>() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, QCRetroCollectionconfirmResp response) {
                    m_pDialog.hide();

                    // A null raw body is treated as a failed resend, before the reply is parsed.
                    if (rawJsonResponse == null) {
                        Log.d("ReloadActivity","重复通知失败");
                        ToastUtil.showToast(mContext,getString(R.string.lable_info1),0);
                    } else {
                            // Only an exact return code of B0000 or AAAAAAA, or a deposit reply
                            // whose rspnInfo code is B0000, counts as success.
                            String retCode = response != null ? response.getRETCODE() : null;
                            // The raw body is parsed a second time as WriteCardResp to reach its
                            // rspnInfo, since that code is not read from the typed response.
                            RspnInfo rspnInfo = new Gson().fromJson(rawJsonResponse, WriteCardResp.class).getRspnInfo();
                            boolean isSucc = "B0000".equals(retCode) || "AAAAAAA".equals(retCode)
                                    || (rspnInfo != null && "B0000".equals(rspnInfo.getCode()));

                            if (isSucc) {
                                SharedPreferences.Editor editor = sp.edit();
                                // Removing the entry before querying keeps the same confirm from
                                // being posted on the next tab switch.
                                editor.remove(HBApplication.getOrgId() + "_" + cardInfo.getCARDNO()).apply();
                                loadQCData();
                            } else {
                                Log.d("ReloadActivity", "重复通知失败");
                                ToastUtil.showToast(mContext,getString(R.string.lable_info1),0);
                            }
                        }
                    }
                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBytes, Throwable throwable) {
                        // The stored request is kept, so it is re-posted the next time the reload
                        // path runs.
                        m_pDialog.hide();
                        super.onFailure(statusCode, headers, responseBytes, throwable);
                        Log.d("ReloadActivity","重复通知失败");
                    }

            });
        }
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause");
        super.onPause();
    }

    @Override
    public void onResume() {
        Log.e(TAG, "=== onResume");
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dismissing here keeps the dialog from outliving the activity if a request is still open
        // when the screen closes.
        if (m_pDialog != null) {
            m_pDialog.dismiss();
        }
    }

    /**
     * Starts the reload record query; the dialog title is set before showing so it names the
     * reload search.
     */
    private void loadQCData() {
        m_pDialog.setTitle(R.string.retrieving_load_record);
        m_pDialog.show();
        // cqControlNumber is always "0" here, so the query starts from the beginning each time.
        QCRetroInquiryReq QCRetroInquiryReq = eco.getQCRetroJson(cardInfo,cqControlNumber);

        CommonInfoReq comReq = new CommonInfoReq();
        comReq.setParams(QCRetroInquiryReq);
        // The service name goes in the body; the HTTP target is the shared deposit_url.
        comReq.setUrl("passBookSearch");
        Gson gson = new Gson();
        String jsonData = gson.toJson(comReq);

        sendQCRetroInquiryReq(jsonData);
    }

    private void sendQCRetroInquiryReq(final String jsonData) {
        AsyncHttpHelper.getInstance().post(mContext, HBApplication.REQURL + ConfigUtil.getPropertiesURL(mContext,"deposit_url"), jsonData,new HttpCallBack<QCRetroInquiryRsp>(){

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, QCRetroInquiryRsp response) {
                LogUtil.e("bd","补登响应报文response :" + response);
                m_pDialog.hide();

                // The list is cleared before the response code is checked. On a non-B0000 reply
                // the list stays empty and the adapter is notified, and confirm then
                // reports no data.
                loadList.clear();
                qcListAdapter.notifyDataSetChanged();

                // Only an exact "B0000" code fills the list; the reply's getRspnInfo result is
                // dereferenced without a check.
                if(response.getRspnInfo().getCode().equals("B0000")){
                    loadList.addAll(response.getLoadList());

                    // An empty but accepted reply shows the "no reload records" text in place of
                    // the list.
                    if(loadList.size() == 0){
                        noSuppleRecord.setVisibility(View.VISIBLE);
                        noSuppleRecord.setText(getString(R.string.lable_info10));
                    }else{
                        noSuppleRecord.setVisibility(View.GONE);
                    }

                    // Marks the adapter as showing reload records, so it matches the isQC value
                    // forwarded on confirm.
                    qcListAdapter.setQC(true);
                    qcListAdapter.notifyDataSetChanged();
                }else{
                    // On any other code the list is already empty, and noSuppleRecord keeps
                    // whatever visibility and text it had before.
                    ToastUtil.showToast(mContext,R.string.error_search_card_failure,0);
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, QCRetroInquiryRsp errorResponse) {
                super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
                // The list is left as it was, so records from an earlier query stay on screen and
                // can still be confirmed.
                m_pDialog.hide();
            }
        });
    }

    /**
     * Mirror of loadQCData for subsidies: it sends subsidyCtrlNo under the "toRecSubSearch"
     * service name.
     */
    private void loadSubsidyData() {
        m_pDialog.setTitle(R.string.retrieving_subsidy_record);
        m_pDialog.show();

        SubsidyInquiryReq subsidyInquiryReq = eco.getSubsidyInquiryJson(cardInfo, subsidyCtrlNo);
        CommonInfoReq comReq = new CommonInfoReq();
        comReq.setParams(subsidyInquiryReq);
        comReq.setUrl("toRecSubSearch");
        Gson gson = new Gson();
        String jsonData = gson.toJson(comReq);

        sendSubsidyInquiryReq(jsonData);
    }

    private void sendSubsidyInquiryReq(String jsonData) {
        // The subsidy reply is read with the same QCRetroInquiryRsp type as the reload reply, so
        // both fill loadList with RetroInfo items.
        AsyncHttpHelper.getInstance().post(mContext, HBApplication.REQURL + ConfigUtil.getPropertiesURL(mContext,"deposit_url"), jsonData,new HttpCallBack<QCRetroInquiryRsp>(){

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, QCRetroInquiryRsp response) {
                m_pDialog.hide();

                // Clearing before the code check means a non-B0000 reply leaves an empty list, and
                // confirm then reports no data.
                loadList.clear();
                qcListAdapter.notifyDataSetChanged();

                if(response.getRspnInfo().getCode().equals("B0000")){
                    loadList.addAll(response.getLoadList());

                    if(loadList.size() == 0){
                        noSuppleRecord.setVisibility(View.VISIBLE);
                        // Uses the subsidy-specific empty text, unlike the reload path.
                        noSuppleRecord.setText(getString(R.string.lable_info11));
                    }else{
                        noSuppleRecord.setVisibility(View.GONE);
                    }

                    // Switches the adapter to subsidy mode, matching isQC false sent on confirm.
                    qcListAdapter.setQC(false);
                    qcListAdapter.notifyDataSetChanged();
                }else{
                    ToastUtil.showToast(mContext,R.string.error_search_card_failure,0);
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, QCRetroInquiryRsp errorResponse) {
                super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
                // Like the reload query, a failure keeps the previous list and only hides the
                // dialog.
                m_pDialog.hide();
            }
        });
    }


    /**
     * Binds loadList to the category list view once; later refreshes only notify this adapter.
     */
    public void initView(){
        ListView list=(ListView) findViewById(R.id.categorylist);

        qcListAdapter = new SuppleRegisterAdapter(CardSupplementalRegisterActivity.this, loadList);

        list.setAdapter(qcListAdapter);
    }
}
