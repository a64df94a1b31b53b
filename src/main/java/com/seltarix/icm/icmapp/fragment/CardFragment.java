/*
 * Shows the card wallet tab: a header panel with the main account's balance and card number, a
 * list of the user's cards, and shortcuts to the scan and collect-money screens. Each time the
 * fragment resumes, loadData first redraws the header from the cached "balance&=cardNo" string. It
 * then posts a card-list request and, from the reply, rebuilds the list, the card map held by
 * HBApplication and that cache. Depending on the stored UserInfo, onResume either shows the
 * balance panel at once or asks the server through checkToken, and initView then chooses between
 * the panel and the card image. Tapping a row opens a menu for that card, which starts the
 * matching activity with the card as the "cardInfo" extra.
 */
package com.seltarix.icm.icmapp.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.seltarix.icm.hcelib.util.DensityUtil;
import com.seltarix.icm.icmapp.HBApplication;
import com.seltarix.icm.icmapp.R;
import com.seltarix.icm.icmapp.activity.CardChoiceActivity;
import com.seltarix.icm.icmapp.activity.CardDataAppActivity;
import com.seltarix.icm.icmapp.activity.CardModifyActivity;
import com.seltarix.icm.icmapp.activity.CardRechargeActivity;
import com.seltarix.icm.icmapp.activity.CardSupplementalRegisterActivity;
import com.seltarix.icm.icmapp.activity.QRCollectMoneyActivity;
import com.seltarix.icm.icmapp.activity.ScanQRcodeActivity;
import com.seltarix.icm.icmapp.activity.TradeListActivity;
import com.seltarix.icm.icmapp.adapter.CardMenuGridAdapter;
import com.seltarix.icm.icmapp.bean.CardInfo;
import com.seltarix.icm.icmapp.bean.CheckAccountOneBackInfo;
import com.seltarix.icm.icmapp.bean.OpenAccountOneInfo;
import com.seltarix.icm.icmapp.bean.UserInfo;
import com.seltarix.icm.icmapp.control.ICMProgressDialog;
import com.seltarix.icm.icmapp.control.OrgMgrPopWindow;
import com.seltarix.icm.icmapp.entity.req.CardListInfoReq;
import com.seltarix.icm.icmapp.entity.resp.CardListInfoRsp;
import com.seltarix.icm.icmapp.util.AsyncHttpHelper;
import com.seltarix.icm.icmapp.util.ConfigUtil;
import com.seltarix.icm.icmapp.util.HttpCallBack;
import com.seltarix.icm.icmapp.util.SharedPreferencesUtil;
import com.seltarix.icm.icmapp.util.StringUtil;
import com.seltarix.icm.icmapp.util.ToastUtil;

import cz.msebera.android.httpclient.Header;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 卡包界面的切换界面
 *
 */
public class CardFragment extends Fragment{
    /**
     * These views are bound in onCreateView; onResume, loadData's callbacks and setLayoutParams
     * all use them, so they must run only after the view has been inflated.
     */
    TextView tv_title;
    TextView cardMoney;
    TextView cardNO;
    ImageView mImae;
    RelativeLayout mRelativeLayout;
    ListView cardListView;

    private View view;
    /**
     * Index of the last tapped row, or -1 until a row is tapped.
     */
    public int clickPosition = -1;
    /**
     * Progress dialog titled for the card list; both card-list callbacks hide it.
     */
    private ICMProgressDialog m_pDialog;

    /**
     * Cleared at the start of every load, then pointed at the server's list when the reply
     * succeeds.
     */
    private List<CardInfo> cardList = new ArrayList<>();
    private OrgMgrPopWindow menuWindow;//弹出层
    /**
     * Becomes "yes" as soon as any card with ACCTOLTYPE "06" arrives; nothing in this class sets
     * it back to "no".
     */
    private String isHaveThird = "no";

    /**
     * Only inflates the layout and wires the views and listeners; no data is loaded here, because
     * onResume does that each time the fragment becomes visible.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // 引入布局
        view = inflater.inflate(R.layout.fragment_card, container,false);
        TextView tv_tab_title = (TextView)view.findViewById(R.id.tab_title_text);
        tv_tab_title.setTextSize(20);
        tv_tab_title.setText(HBApplication.getOrgName());
        tv_tab_title.setVisibility(View.VISIBLE);
        m_pDialog = new ICMProgressDialog(getActivity());
        m_pDialog.setTitle(R.string.progress_dialog_card_list);
        cardMoney =(TextView) view.findViewById(R.id.cardMoney);
        cardNO = (TextView)view.findViewById(R.id.cardNo);
        TextView tv = (TextView)view.findViewById(R.id.info);
        tv.setText(getString(R.string.string_fragment_card));
        mImae = (ImageView)view.findViewById(R.id.iv_card);
        mRelativeLayout = (RelativeLayout) view.findViewById(R.id.rl);
        tv_title = (TextView)view.findViewById(R.id.tv_title);
        tv_title.setText(getResources().getString(R.string.string_fragment_card_money));
        cardListView = (ListView) view.findViewById(R.id.card_listview);
        // The CardInfo is read from the adapter at the tapped position, so the menu always gets
        // the row's object from the list that is currently shown.
        cardListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                clickPosition = position;
                showCardMenu((CardInfo) parent.getItemAtPosition(clickPosition));
            }
        });

        // Both shortcut buttons start their screen with an "operate" extra that carries a label
        // string from resources, not a code.
        view.findViewById(R.id.card_saoyisao).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), ScanQRcodeActivity.class);
                intent.putExtra("operate", getResources().getString(R.string.string_scan_code));
                startActivity(intent);
            }
        });
        view.findViewById(R.id.card_skm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), QRCollectMoneyActivity.class);
                intent.putExtra("operate", getResources().getString(R.string.string_pay_code));
                startActivity(intent);
            }
        });

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Reloads on every resume, so the balances are refetched after returning from any activity
     * started here. The UserInfo comes from the "login" preferences; if it is null, neither branch
     * runs and the panel and image keep their layout visibility.
     */
    @Override
    public void onResume() {
        super.onResume();

        UserInfo userInfo = (UserInfo) SharedPreferencesUtil.getCLS1("login","UserInfo");
        loadData();
        if(userInfo != null){
            // Any ACCOUNTCLS1 other than "0", null included, shows the panel without asking the
            // server; only "0" defers the choice to checkToken.
            if(!"0".equals(userInfo.getACCOUNTCLS1())){
                mRelativeLayout.setVisibility(View.VISIBLE);
                mImae.setVisibility(View.GONE);
                setLayoutParams();
            }else {
                checkToken(userInfo);
            }

        }
    }

    /**
     * Works in two phases: the cached values give an immediate header, and the network reply then
     * overwrites them and fills the list.
     */
    private void loadData() {
        // 先显示本地缓存的余额和卡号（格式：余额&=卡号）
        if(isAdded() && getActivity() != null) {
            String card = SharedPreferencesUtil.getCardSomeInfo();
            // The cache splits at the first "&=", e.g. "1234&=62001" gives balance "1234" and card
            // number "62001"; a string without "&=" is ignored.
            if (!TextUtils.isEmpty(card) && card.contains("&=")) {
                String card_ye = card.substring(0, card.indexOf("&="));
                String car_no = card.substring(card.indexOf("&=") + 2, card.length());
                if (!TextUtils.isEmpty(card_ye)) {
                    // Balance is stored in cents and shown in yuan with two decimals, e.g. "1234"
                    // becomes "12.34". A non-numeric cached value makes Double.valueOf throw here.
                    cardMoney.setText(new DecimalFormat("0.00").format(Double.valueOf(card_ye.equals("") ? "0" : card_ye)/100));
                }
                // The card number is shown after the card-number label and two spaces.
                if (!TextUtils.isEmpty(car_no)) {
                    cardNO.setText(car_no.equals("") ? "" : getResources().getString(R.string.string_card_no) + "  " + car_no);
                }
            }
        }

        // The list view keeps showing its adapter's own copy until a successful reply installs a
        // new adapter.
        cardList.clear();       //清空当前集合

        // The request body is the account id, the org id and QUERYHCEPARAM false, serialised by
        // Gson; the URL is REQURL plus the "cardList_url" property.
        String accId = HBApplication.getAccId();
        CardListInfoReq req = new CardListInfoReq();
        Gson gson = new Gson();
        req.setACCID(accId);
        req.setORGID(HBApplication.getOrgId());
        req.setQUERYHCEPARAM(false);
        String json = gson.toJson(req);
        AsyncHttpHelper.getInstance().post(getActivity(),
               HBApplication.REQURL+ ConfigUtil.getPropertiesURL(getActivity(), "cardList_url"),
                json, new HttpCallBack<CardListInfoRsp>() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String response, CardListInfoRsp entity) {
                        // The dialog is hidden before the isAdded check, so it also closes when
                        // the fragment has been detached.
                        m_pDialog.hide();
                        if (!isAdded() || getActivity() == null) {
                            return;
                        }
                        String code = entity.getRETCODE();
                        // Starts as an empty CardInfo; if no card is picked as main, type-1 cards
                        // copy this object's unset balance and limits.
                        CardInfo mainCard = new CardInfo();
                        if (code.equals("AAAAAAA")) {
                            cardList = entity.getRESLIST();
                            Map<String, CardInfo> cardInfoMap = new HashMap<String, CardInfo>();
                            for (int i = 0; i < cardList.size(); i++) {
                                CardInfo cardInfo = cardList.get(i);
                                String carCard = cardInfo.getCARDMEDIA();
                                String ACCTOLTYPE = cardInfo.getACCTOLTYPE();
                                if("06".equals(cardInfo.getACCTOLTYPE())){
                                    isHaveThird = "yes";
                                }
                                // ACCTOLTYPE is tested before CARDMEDIA, so a "00", "07" or "06"
                                // account is styled by type whatever its media. A "00" account, a
                                // "主账户" card and any card with an unknown media all become
                                // mainCard, and a later match overwrites an earlier one, so the
                                // last such card in the list wins.
                                if ("00".equals(ACCTOLTYPE)) {
                                    // For example, CARDBALANCE "500" shows as "5.00". The cache is
                                    // written in the same "balance&=cardNo" form that the start of
                                    // loadData reads back.
                                    cardMoney.setText(new DecimalFormat("0.00").format(Double.valueOf(cardInfo.getCARDBALANCE().equals("") ? "0" : cardInfo.getCARDBALANCE())/100));
                                    cardNO.setText(cardInfo.getCARDNO().equals("") ? "" : getResources().getString(R.string.string_card_no) + "  " + cardInfo.getCARDNO());
                                    SharedPreferencesUtil.setCardSomeInfo(cardInfo.getCARDBALANCE() + "&=" + cardInfo.getCARDNO());
                                    mainCard = cardInfo;
                                }  else if ("07".equals(ACCTOLTYPE)) {//一类
                                    cardInfo.setFlag(false);    //置默认状态
                                    cardInfo.setIcon(R.drawable.logo_card_bracelet);
                                    cardInfo.setBack_img(R.drawable.bg_yilei);
                                    cardInfo.setCARDNNAME(getResources().getString(R.string.string_account_type1));
                                } else if ("06".equals(ACCTOLTYPE)){
                                    cardInfo.setFlag(false);    //置默认状态
                                    cardInfo.setIcon(R.drawable.icon_sanlei);
                                    cardInfo.setBack_img(R.drawable.bg_sanlei);
                                    cardInfo.setCARDNNAME(getResources().getString(R.string.string_account_type2));
                                }else if (carCard.equals("大卡")) {
                                    cardInfo.setFlag(false);    //置默认状态
                                    cardInfo.setIcon(R.drawable.logo_card_ic);
                                    cardInfo.setBack_img(R.drawable.kabao_bg_shitika);
                                } else if (carCard.equals("手环")) {
                                    cardInfo.setFlag(false);    //置默认状态
                                    cardInfo.setIcon(R.drawable.logo_card_bracelet);
                                    cardInfo.setBack_img(R.drawable.kabao_bg_zhinengchuandai);
                                } else if (carCard.equals("云卡")) {
                                    cardInfo.setFlag(false);    //置默认状态
                                    cardInfo.setIcon(R.drawable.logo_card_hce);
                                    cardInfo.setBack_img(R.drawable.kabao_bg_yunka);
                                } else if(carCard.equals("主账户")){
                                    cardInfo.setFlag(false);    //置默认状态
                                    cardInfo.setIcon(R.drawable.logo_card_mainaccount);
                                    cardInfo.setBack_img(R.drawable.kabao_bg_zhuzhanghu);
                                    mainCard = cardInfo;
                                }
                                else {
                                    cardInfo.setIcon(R.drawable.logo_card_mainaccount);
                                    cardInfo.setBack_img(R.drawable.kabao_bg_zhuzhanghu);
                                    mainCard = cardInfo;
                                }
                                // Keyed by CARDNO, so a duplicate card number keeps only the later
                                // card.
                                cardInfoMap.put(cardInfo.getCARDNO(), cardInfo);
                            }
                            //除一类户（07）和三类户（06）外，卡类型为1的卡的卡余额、单笔限额和每日限额取主账户的
                            for (CardInfo info : cardList) {
                                String cardType = info.getCARDTYPE();
                                String ACCTOLTYPE = info.getACCTOLTYPE();
                                if (!"06".equals(ACCTOLTYPE)&&!"07".equals(ACCTOLTYPE) && "1".equals(cardType)) {
                                    info.setCARDBALANCE(mainCard.getCARDBALANCE());
                                    info.setCONSUMELIMITONCE(mainCard.getCONSUMELIMITONCE());
                                    info.setCONSUMESUMLIMIT(mainCard.getCONSUMESUMLIMIT());
                                }
                            }
                            // Published after the second pass, and it holds the same objects, so
                            // the map's cards carry the copied balances and limits.
                            HBApplication.setMap(cardInfoMap);
                            // One row a card: its icon (the 00 account, shown in the panel above, has
                            // none), name and balance; a copy, as the next load clears cardList.
                            cardListView.setAdapter(new ArrayAdapter<CardInfo>(getActivity(), R.layout.card_list_item, R.id.card_name, new ArrayList<CardInfo>(cardList)) {
                                @Override
                                public View getView(int position, View convertView, ViewGroup parent) {
                                    View row = super.getView(position, convertView, parent);
                                    CardInfo card = getItem(position);
                                    ((ImageView) row.findViewById(R.id.card_icon)).setImageResource(card.getIcon() == null ? 0 : card.getIcon());
                                    ((TextView) row.findViewById(R.id.card_name)).setText(card.getCARDNNAME());
                                    ((TextView) row.findViewById(R.id.card_balance)).setText(String.format(getString(R.string.string_money1), StringUtil.convertString(card.getCARDBALANCE())));
                                    return row;
                                }
                            });
                        } else {
                            // On any other return code only a toast appears; the header and the
                            // list keep their earlier content.
                            ToastUtil.showToast(getActivity(), R.string.error_search_card_failure, 0);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseBody, CardListInfoRsp errorResponse) {
                        super.onFailure(statusCode, headers, throwable, responseBody, errorResponse);
                        m_pDialog.hide();
                        if (isAdded()) {
                            getActivity();
                        }

                    }
                });
    }

    /**
     * The tapped card's own menu (CardMenuGridAdapter); each entry opens its job for that card. 读卡,
     * 挂失 and 注销 go through CardChoiceActivity with the card, which picks the reader screen or asks
     * for the password and goes on as it does for a card chosen in its list.
     */
    private void showCardMenu(final CardInfo card) {
        final CardMenuGridAdapter menu = new CardMenuGridAdapter(getActivity(), card);
        new AlertDialog.Builder(getActivity()).setAdapter(menu, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Each menu item is a map whose "iconName" is a label string. It is compared with
                // string resources, so the labels the adapter supplies must match these resources
                // exactly or the tap falls through to the final branch.
                Object job = ((Map<?, ?>) menu.getItem(which)).get("iconName");
                // Every target gets the same card under "cardInfo"; only the class and, for the
                // CardChoiceActivity entries, the "operate" label differ.
                Intent intent = new Intent().putExtra("cardInfo", card);
                if (getString(R.string.string_account_update).equals(job)) {
                    intent.setClass(getActivity(), CardModifyActivity.class);
                } else if (getString(R.string.string_account_detail).equals(job)) {
                    intent.setClass(getActivity(), CardDataAppActivity.class);
                } else if (getString(R.string.string_account_list).equals(job)) {
                    intent.setClass(getActivity(), TradeListActivity.class);
                } else if (getString(R.string.string_account_recharge).equals(job)) {
                    intent.setClass(getActivity(), CardRechargeActivity.class);
                } else if (getString(R.string.string_account_bu).equals(job)) {
                    intent.setClass(getActivity(), CardSupplementalRegisterActivity.class);
                } else if (getString(R.string.string_account_read).equals(job)) {
                    // Reading, reporting loss and cancelling share CardChoiceActivity and are told
                    // apart only by the "operate" label.
                    intent.setClass(getActivity(), CardChoiceActivity.class).putExtra("operate", getString(R.string.read_card));
                } else if (getString(R.string.string_account_gua).equals(job)) {
                    intent.setClass(getActivity(), CardChoiceActivity.class).putExtra("operate", getString(R.string.lable_card_destroy));
                } else if (getString(R.string.string_account_cancle).equals(job)) {
                    intent.setClass(getActivity(), CardChoiceActivity.class).putExtra("operate", getString(R.string.lable_card_destroy1));
                } else {
                    // 余额 (a 06 account): no screen of the app shows a 06 account's balance
                    return;
                }
                startActivity(intent);
            }
        }).show();
    }

    /**
     * Sends the user's ACCCODE as acodeId to the "checktoken" URL. On the success code, the
     * server's result goes to initView; any other code calls initView("1"), which shows the
     * balance panel.
     */
    public void checkToken(UserInfo userInfo){

        Gson gson = new Gson();
        OpenAccountOneInfo openAccountOneInfo = new OpenAccountOneInfo();
        openAccountOneInfo.setAcodeId(userInfo.getACCCODE());
        String json = gson.toJson(openAccountOneInfo);
        AsyncHttpHelper.getInstance().post(getActivity(), HBApplication.REQURL
                + ConfigUtil.getPropertiesURL(getActivity(), "checktoken"), json,
                new HttpCallBack<CheckAccountOneBackInfo>() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String response,
                                          CheckAccountOneBackInfo entity) {
                        String code = entity.getRsCode();
                        String result = entity.getResult();
                        // The same success code that loadData checks for the card list.
                        if ("AAAAAAA".equals(code)) {   //成功
                            initView(result);
                        } else {    //失败
                            initView("1");
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, String errorResponse,
                                          CheckAccountOneBackInfo t) {
                        super.onFailure(statusCode, headers, throwable, errorResponse, t);
                        if (isAdded()) {
                            getActivity();
                        }
                    }

                });
    }

    /**
     * Only "0" shows the card image and hides the panel; any other value, null included, shows the
     * panel. Either way the image is resized afterwards.
     */
    public void initView(String result){
        if("0".equals(result)){
            mImae.setVisibility(View.VISIBLE);
            mRelativeLayout.setVisibility(View.GONE);
        }else{
            mRelativeLayout.setVisibility(View.VISIBLE);
            mImae.setVisibility(View.GONE);
        }
        setLayoutParams();
    }

    /**
     * Sets the image height from the screen width less 40dp, divided by 1.59; the width stays as
     * the layout gives it. For example, a 1080px screen at density 3 gives (1080 - 120) / 1.59 ≈
     * 603.8, truncated to 603px.
     */
    public  void setLayoutParams(){
        // Any exception, such as layout params that are not RelativeLayout.LayoutParams, is
        // printed and otherwise ignored, so the image keeps its earlier height.
        try{
            if(isAdded() && getActivity() != null) {
                RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) mImae.getLayoutParams();
                int h = (int) ((DensityUtil.getScreenWidthNew(getActivity()) - DensityUtil.dip2px(getActivity(), 40)) / 1.59);
                rlp.height = h;
                mImae.setLayoutParams(rlp);
            }
        }catch ( Exception e){
            e.printStackTrace();
        }
    }
}
