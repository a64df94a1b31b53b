/*
 * Lets the user pick one of the account's cards for the operation named by the "operate" intent
 * extra, then hands that card to the operation's next screen. If no card arrives in the intent, it
 * posts a card-list request, keeps only the returned cards that the operation's rules allow, and
 * shows them in a list; choosing one stores it in cardInfo and enables the confirm button. For
 * most operations, confirm starts the next screen with the card and finishes. For the two destroy
 * operations it opens a password popup, and that popup's callback either posts a report-loss
 * request and opens a result page, or passes the password to a cancellation screen. The popup and
 * two progress dialogs are fields shared by these callbacks, and onDestroy dismisses both dialogs.
 */
package com.seltarix.icm.icmapp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.seltarix.icm.hcelib.hce.activity.CardhceDeleteActivity;
import com.seltarix.icm.hcelib.hce.activity.HceCardReadResultActivity;
import com.seltarix.icm.hcelib.hce.activity.ReadHceCardOperatorImpl;
import com.seltarix.icm.icmapp.HBApplication;
import com.seltarix.icm.icmapp.R;
import com.seltarix.icm.icmapp.adapter.CardChoiceListViewAdapter;
import com.seltarix.icm.icmapp.bean.CardInfo;
import com.seltarix.icm.icmapp.control.ICMProgressDialog;
import com.seltarix.icm.icmapp.control.MyListView;
import com.seltarix.icm.icmapp.entity.req.CardListInfoReq;
import com.seltarix.icm.icmapp.entity.req.CardReportLossReq;
import com.seltarix.icm.icmapp.entity.resp.BaseRsp;
import com.seltarix.icm.icmapp.entity.resp.CardListInfoRsp;
import com.seltarix.icm.icmapp.util.AsyncHttpHelper;
import com.seltarix.icm.icmapp.util.ConfigUtil;
import com.seltarix.icm.icmapp.util.HttpCallBack;
import com.seltarix.icm.icmapp.util.ToastUtil;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

/**
 * card read choice
 *
 */
public class CardChoiceActivity extends BaseActivity {
    /**
     * The card that confirm acts on, taken from the intent extra or from the list's selection
     * callback; it stays null until then, so confirm starts disabled.
     */
    private CardInfo cardInfo;

    /**
     * The same object as this activity; the popup code casts it back to Activity.
     */
    private Context context;

    private MyListView myListView;

    private Button confirm;

    private TextView noCard;

    private TextView tv_dialog;

    /**
     * The popup most recently opened by confirm; both password callbacks dismiss it, so they
     * depend on confirm having created it first.
     */
    PasswordPopupWindow passWindow;

    /**
     * Compared with string resources in confirm, in the list filter and in init; a value that
     * matches none of them adds no card to the list, and confirm then does nothing.
     */
    private String operate;

    /**
     * Shown only while a report-loss request is running.
     */
    private ICMProgressDialog m_pDialog;

    /**
     * Shown while the card list loads. init cancels it only when the list is empty; otherwise it
     * stays up until the selection callback, a non-success reply or a request failure cancels it.
     */
    private ICMProgressDialog load_card_Dialog;

    /**
     * Cards that passed the filter for the current operation; the adapter receives this same list
     * instance.
     */
    private List<CardInfo> cardList = new ArrayList<CardInfo>();

    private ImageView btnBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_choice);
        context = this;
        TextView tv = (TextView) findViewById(R.id.header_white_title);
        tv.setText(R.string.card_choice);
        // Both dialogs are created here, before loadData or any callback can show them.
        m_pDialog = new ICMProgressDialog(context);
        m_pDialog.setTitle(R.string.progress_dialog_card_report_loss);
        load_card_Dialog = new ICMProgressDialog(context);
        load_card_Dialog.setTitle(R.string.progress_dialog_load_card);
        // operate must be read before loadData runs, because the filter in onSuccess branches on
        // it.
        operate = getIntent().getStringExtra("operate");
        noCard = (TextView) findViewById(R.id.no_card);
        confirm = (Button) findViewById(R.id.card_choice_yes);
        tv_dialog = (TextView) findViewById(R.id.tv_dialog);
        // Disabled until a card is chosen. performClick, used below, still calls the listener
        // while the button is disabled.
        confirm.setEnabled(false);
        confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each branch compares operate with one resource string, and the first match wins.
                // For reading, CARDMEDIA chooses the reader screen.
                if (getString(R.string.read_card).equals(operate)) {
                    String cardMedia = cardInfo.getCARDMEDIA();

                    if (cardMedia.equals("大卡")) {
                        Intent intent = new Intent(CardChoiceActivity.this, ICCardReaderActivity.class);
                        intent.putExtra("cardInfo", cardInfo);
                        startActivity(intent);
                    } else if (cardMedia.equals("手环")) {
                        Intent intent = new Intent(CardChoiceActivity.this, BraceletCardReaderActivity.class);
                        intent.putExtra("cardInfo", cardInfo);
                        startActivity(intent);
                    } else if (cardMedia.equals("云卡")) {
                        Intent intent = new Intent(CardChoiceActivity.this, HceCardReadResultActivity.class);
                        intent.putExtra("cardInfo", cardInfo);
                        startActivity(intent);
                    }
                    // finish runs for any media, so a card whose media matches none of the three
                    // strings closes this screen without starting another.
                    finish();

                } else if (getString(R.string.lable_card_scan).equals(operate)) {
                    Intent intent = new Intent(CardChoiceActivity.this, CardDataAppActivity.class);
                    intent.putExtra("cardInfo", cardInfo);
                    startActivity(intent);
                    finish();
                } else if (getString(R.string.lable_card_detial).equals(operate)) {
                    Intent intent = new Intent(CardChoiceActivity.this, TradeListActivity.class);
                    intent.putExtra("cardInfo", cardInfo);
                    startActivity(intent);
                    finish();
                } else if (getString(R.string.lable_card_charge).equals(operate)) {
                    Intent intent = new Intent(CardChoiceActivity.this, CardRechargeActivity.class);
                    intent.putExtra("cardInfo", cardInfo);

                    startActivity(intent);
                    finish();
                } else if (getString(R.string.lable_card_rechrage).equals(operate)) {
                    Intent intent = new Intent(CardChoiceActivity.this, CardSupplementalRegisterActivity.class);
                    intent.putExtra("cardInfo", cardInfo);

                    startActivity(intent);
                    finish();
                } else if (getString(R.string.lable_card_destroy).equals(operate)) {
                    // Unlike the other branches, this one does not finish; the activity stays open
                    // under the popup until cardReportLossCallback decides.
                    passWindow = new PasswordPopupWindow((Activity) context, cardInfo, cardReportLossCallback);
                    // Show pop-up menu
                    passWindow.showAtLocation((View) ((Activity) context).findViewById(R.id.card_choice_yes),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

                } else if (getString(R.string.lable_card_destroy1).equals(operate)) {
                    // Same popup as above, but cardCancelCallback receives the result.
                    passWindow = new PasswordPopupWindow((Activity) context, cardInfo, cardCancelCallback);
                    // Show pop-up menu
                    passWindow.showAtLocation((View) ((Activity) context).findViewById(R.id.card_choice_yes),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

                }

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

        // A card handed on by the card wallet's menu (CardFragment) goes to the operation's next
        // step at once, without the list; the post waits for the window the popup needs.
        cardInfo = (CardInfo) getIntent().getSerializableExtra("cardInfo");
        // The list is fetched only when no card was passed in; otherwise confirm acts on the
        // passed card directly.
        if (cardInfo == null) {
            loadData();
        } else {
            confirm.post(new Runnable() {
                @Override
                public void run() {
                    confirm.performClick();
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both dialogs are dismissed so neither outlives the activity's window, whichever request
        // was still running.
        m_pDialog.dismiss();
        load_card_Dialog.dismiss();

    }

    /**
     * Report loss callback: the progress dialog shows only while a checked password's request runs.
     */
    private PasswordPopupWindow.PwdVerifyCallback cardReportLossCallback = new PasswordPopupWindow.PwdVerifyCallback() {

        @Override
        public void onResult(boolean success, CardInfo cardInfo, String pwd) {
            // Whether the password is correct
            if (success) {
                // Nothing happens when success is false, so the popup stays open for another
                // attempt.
                m_pDialog.show();

                CardReportLossReq req = new CardReportLossReq();
                req.setCARDNO(cardInfo.getCARDNO());
                // The password goes out as Base64 of its bytes with NO_WRAP, so no line breaks are
                // added; for example, "1234" becomes "MTIzNA==".
                req.setPASSWORD(Base64.encodeToString(pwd.getBytes(), Base64.NO_WRAP));
                req.setORGID(HBApplication.getOrgId());
                Gson gson = new Gson();
                // The endpoint is HBApplication.REQURL followed by the path configured under
                // "card_report_loss_url".
                AsyncHttpHelper.getInstance().post(
                        context,
                        HBApplication.REQURL + ConfigUtil.getPropertiesURL(context, "card_report_loss_url"),
                        gson.toJson(req), new HttpCallBack<BaseRsp>() {


                            @Override
                            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,
                                                  BaseRsp response) {
                                // Cancel dialog
                                m_pDialog.cancel();
                                // Reported loss desired result is presented on the results page
                                if (response.getRETCODE().equals("AAAAAAA")) {
                                    // Both result branches dismiss the popup, open
                                    // OperationResultActivity and finish. Only the success flag
                                    // and the message differ, chosen by whether RETCODE equals
                                    // "AAAAAAA".
                                    passWindow.dismiss();
                                    context.startActivity(OperationResultActivity.getIntent(context,
                                            getString(R.string.lable_card_destroy), true,
                                            getString(R.string.lable_card_destroy_success)));
                                    finish();

                                } else {
                                    passWindow.dismiss();
                                    context.startActivity(OperationResultActivity.getIntent(context,
                                            getString(R.string.lable_card_destroy), false,
                                            getString(R.string.lable_card_destroy_fail)));
                                    finish();

                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                                  String rawJsonData, BaseRsp errorResponse) {
                                // A network failure is reported on the same result page as a
                                // non-success reply.
                                super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);

                                // Cancel dialog
                                m_pDialog.cancel();

                                passWindow.dismiss();
                                context.startActivity(OperationResultActivity.getIntent(context,
                                        getString(R.string.lable_card_destroy), false,
                                        getString(R.string.lable_card_destroy_fail)));
                                finish();
                            }

                        });
            }

        }
    };

    /**
     * The card cancellation passed password callback
     */
    private PasswordPopupWindow.PwdVerifyCallback cardCancelCallback = new PasswordPopupWindow.PwdVerifyCallback() {

        // Cancel callback: only when the password check passed do wristband and cloud cards
        // move on to the next screen with the password given.
        @Override
        public void onResult(boolean success, CardInfo cardInfo, String pwd) {
            // The media is read before success is checked, on the card the popup passes back.
            String cardMedia = cardInfo.getCARDMEDIA();
            // A failed check, or media other than wristband or cloud card, does nothing, leaving the popup open.
            if (success && cardMedia.equals("手环")) {
                Intent intent = new Intent();
                intent.setClass(context, TSMActivity.class);
                // Both cancellation screens receive tag 2, the plain-text password and the card.
                intent.putExtra("tag", 2);
                intent.putExtra("password", pwd);
                intent.putExtra("cardInfo", cardInfo);
                context.startActivity(intent);
                passWindow.dismiss();
                finish();
            } else if (success && cardMedia.equals("云卡")) {
                Intent intent = new Intent();
                intent.setClass(context, CardhceDeleteActivity.class);
                intent.putExtra("tag", 2);
                intent.putExtra("password", pwd);
                intent.putExtra("cardInfo", cardInfo);
                context.startActivity(intent);
                passWindow.dismiss();
                finish();
            }


        }
    };

    /**
     * request card number
     */
    private void loadData() {

        // Clearing first keeps a repeated load from adding the same cards twice.
        cardList.clear();
        load_card_Dialog.show();
        String accid = HBApplication.getAccId();
        CardListInfoReq commReq = new CardListInfoReq();
        Gson gson = new Gson();
        commReq.setACCID(accid);
        commReq.setORGID(HBApplication.getOrgId());
        // The request always asks the server to leave out the HCE parameters.
        commReq.setQUERYHCEPARAM(false);
        String reqParam = gson.toJson(commReq);
        AsyncHttpHelper.getInstance().post(this,
                HBApplication.REQURL + ConfigUtil.getPropertiesURL(this, "cardList_url"), reqParam,
                new HttpCallBack<CardListInfoRsp>() {


                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,
                                          CardListInfoRsp response) {

                        String code = response.getRETCODE();
                        // Starts as an empty CardInfo and is replaced by any card with ACCTOLTYPE
                        // "00". Because the replacement happens inside the loop, a destroy-branch
                        // card can only copy the balance of an "00" card that comes earlier in
                        // RESLIST, or the same card.
                        CardInfo mainAccount = new CardInfo();

                        if (code.equals("AAAAAAA")) {

                            // Every card in RESLIST goes through the single branch that matches
                            // operate and is either added to cardList or skipped.
                            List<CardInfo> list = response.getRESLIST();
                            for (CardInfo cardInfo : list) {
                                String cardType = cardInfo.getCARDTYPE();
                                String cardMedia = cardInfo.getCARDMEDIA();
                                String cardState = cardInfo.getCARDSTATE();
                                String valid = cardInfo.getVALID();
                                // record master account information
                                if ("00".equals(cardInfo.getACCTOLTYPE())) {
                                    mainAccount = cardInfo;
                                }
                                if (getString(R.string.lable_card_read).equals(operate)) {
                                    // Reading keeps cards whose CARDTYPE is not "1", whose
                                    // CARDSTATE is not "4" and whose VALID is "0". A "云卡" card
                                    // must also be present locally for the current org ID.
                                    if (!"1".equals(cardType) && !"4".equals(cardState) && "0".equals(valid)) {
                                        // the type is sub cloud ,need check
                                        // it's in local or not
                                        if ("云卡".equals(cardMedia)) {
                                            ReadHceCardOperatorImpl readHCECardOperatorImpl = new ReadHceCardOperatorImpl(CardChoiceActivity.this.context);
                                            boolean flag = readHCECardOperatorImpl.hasCloudCardOnCurrentOrgID(cardInfo.getCARDNO());
                                            if (flag) {
                                                // It is local, you can read
                                                cardList.add(cardInfo);
                                            }
                                        } else {
                                            cardList.add(cardInfo);
                                        }
                                    }
                                } else if (getString(R.string.lable_card_scan).equals(operate)) {
                                    // Scanning ignores state and validity and keeps only
                                    // ACCTOLTYPE "00" or "07".
                                    if ("00".equals(cardInfo.getACCTOLTYPE()) || "07".equals(cardInfo.getACCTOLTYPE())) {
                                        cardList.add(cardInfo);
                                    }
                                } else if (getString(R.string.lable_card_detial).equals(operate)) {
                                    // Detail listing uses the same rule as scanning.
                                    if ("00".equals(cardInfo.getACCTOLTYPE()) || "07".equals(cardInfo.getACCTOLTYPE())) {
                                        cardList.add(cardInfo);
                                    }
                                } else if (getString(R.string.lable_card_charge).equals(operate)) {
                                    // Example: a card with state "0", valid "0", type "1", media
                                    // "" and ACCTOLTYPE "00" is added by the first inner branch,
                                    // while the same card with ACCTOLTYPE "06" is skipped. A
                                    // type-"1" card with any other media matches neither inner
                                    // branch and is skipped.
                                    if (!"4".equals(cardState) && "0".equals(valid)) {
                                        if ("1".equals(cardType)
                                                && ("".equals(cardMedia) || "主账户".equals(cardMedia))) {
                                            if (!"06".equals(cardInfo.getACCTOLTYPE())) {
                                                cardList.add(cardInfo);
                                            }
                                        } else if (!"1".equals(cardType)) {

                                            if ("云卡".equals(cardMedia)) {
                                                // 云卡需要额外判断本地是否有
                                                ReadHceCardOperatorImpl readHCECardOperatorImpl = new ReadHceCardOperatorImpl(CardChoiceActivity.this.context);
                                                boolean flag = readHCECardOperatorImpl.hasCloudCardOnCurrentOrgID(cardInfo.getCARDNO());
                                                if (flag && !"06".equals(cardInfo.getACCTOLTYPE())) {
                                                    // 本地有，可以充值 而且不能是圈存子账户
                                                    cardList.add(cardInfo);
                                                }
                                            } else {
                                                // 不是云卡 如果不是圈存子账户则可以进行充值
                                                if (!"06".equals(cardInfo.getACCTOLTYPE())) {
                                                    cardList.add(cardInfo);
                                                }
                                            }
                                        }
                                    }
                                } else if (getString(R.string.lable_card_rechrage).equals(operate)) {
                                    // Same rule as reading: not type "1", not state "4", valid
                                    // "0", and a "云卡" card only if it is present locally.
                                    if (!"1".equals(cardType) && !"4".equals(cardState) && "0".equals(valid)) {
                                        if ("云卡".equals(cardMedia)) {
                                            ReadHceCardOperatorImpl readHCECardOperatorImpl = new ReadHceCardOperatorImpl(CardChoiceActivity.this.context);
                                            boolean flag = readHCECardOperatorImpl.hasCloudCardOnCurrentOrgID(cardInfo.getCARDNO());
                                            if (flag) {
                                                cardList.add(cardInfo);
                                            }
                                        } else {
                                            cardList.add(cardInfo);
                                        }
                                    }
                                } else if (getString(R.string.lable_card_destroy).equals(operate)) {
                                    // Keeps cards with ACCTTYPE "0", an empty ACCTOLTYPE and a
                                    // state other than "4". It then overwrites the name and media
                                    // on the response object itself, so the list shows the
                                    // resource labels instead of the server values.
                                    if ("0".equals(cardInfo.getACCTTYPE()) && TextUtils.isEmpty(cardInfo.getACCTOLTYPE())
                                            && !"4".equals(cardState)) {
                                        cardInfo.setCARDNNAME(getString(R.string.lable_card_account));
                                        cardInfo.setCARDMEDIA(getString(R.string.lable_main_account));
                                        // The balance is copied only when an "00" card has been
                                        // seen; otherwise the card keeps its own balance.
                                        if ("00".equals(mainAccount.getACCTOLTYPE())) {

                                            cardInfo.setCARDBALANCE(mainAccount.getCARDBALANCE());
                                        }
                                        cardList.add(cardInfo);
                                    }
                                } else if (getString(R.string.lable_card_destroy1).equals(operate)) {
                                    // Keeps valid cards whose media is not empty and is neither
                                    // "主账户" nor "大卡". A "云卡" card also needs isHCETERMINATEBYUE to
                                    // be true.
                                    if (!"".equals(cardMedia) && "0".equals(valid) && !"主账户".equals(cardMedia)
                                            && !"大卡".equals(cardMedia)) {
                                        if ("云卡".equals(cardMedia)) {
                                            if (cardInfo.isHCETERMINATEBYUE()) {
                                                cardList.add(cardInfo);
                                            }
                                        } else {
                                            cardList.add(cardInfo);
                                        }
                                    }
                                }
                            }
                            // The list is built only after every card has been filtered. The
                            // return leaves onSuccess with load_card_Dialog still showing whenever
                            // cards were found.
                            init();
                            return;
                        } else {
                            // On a non-success code no list is built, so confirm stays disabled
                            // and the user sees only the toast.
                            load_card_Dialog.cancel();
                            ToastUtil.showToast(context, R.string.error_search_card_failure, Toast.LENGTH_SHORT);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
                                          CardListInfoRsp errorResponse) {
                        super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
                        // After a transport failure only the dialog is cancelled; no list is built
                        // and the empty-state text is not shown.
                        load_card_Dialog.cancel();
                    }

                });
    }

    /**
     * init choice list view
     */
    private void init() {
        // An empty result shows the empty-state text, and the adapter below is still attached with
        // the empty list.
        if (cardList.size() == 0) {
            // notice the choice is empty
            load_card_Dialog.cancel();
            noCard.setVisibility(View.VISIBLE);
            // For report loss, the confirm label changes whether or not cards were found, but
            // tv_dialog appears only when the list has cards.
            if (getString(R.string.lable_card_destroy).equals(operate)) {
                confirm.setText(getString(R.string.string_account_gua));
            }
        } else {
            if (getString(R.string.lable_card_destroy).equals(operate)) {
                tv_dialog.setVisibility(View.VISIBLE);
                confirm.setText(getString(R.string.string_account_gua));
            }
        }
        // The list view is looked up here, not in onCreate, because only a finished load needs it.
        myListView = (MyListView) findViewById(R.id.card_choice_listview);

        CardChoiceListViewAdapter cardChoiceListViewAdapter = new CardChoiceListViewAdapter(CardChoiceActivity.this,
                cardList, callBack);
        myListView.setAdapter(cardChoiceListViewAdapter);
    }

    /**
     * Card call back, set confirm event Enabled
     */
    private CardChoiceListViewAdapter.CardChoiceCallBack callBack = new CardChoiceListViewAdapter.CardChoiceCallBack() {

        @Override
        public void onResult(CardInfo cardInfo) {
            // Choosing a card cancels the load dialog, which init leaves showing when the list is
            // not empty. Each later choice replaces the stored card.
            load_card_Dialog.cancel();
            // record the card
            CardChoiceActivity.this.cardInfo = cardInfo;
            // set confirm event Enabled
            confirm.setEnabled(true);

        }
    };
}
