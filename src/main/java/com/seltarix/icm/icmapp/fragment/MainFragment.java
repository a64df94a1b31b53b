/*
 * Builds the home screen: a title with the organisation name, four fixed shortcut buttons, a
 * one-row grid of menu entries and up to three notices, with an AVDFragment child added in
 * onCreate. onCreateView binds the views and starts the notice load, which shows the cached list
 * first and then a server page. onResume reads the stored UserInfo; when ACCOUNTCLS1 is "0" it
 * verifies the token through checkTokenNew, whose callback calls init, and otherwise it calls init
 * at once. The openAccountOne flag set by that check is shared state: it picks the grid data, the
 * access button's look and how the pay-code button and grid entries route.
 */
package com.seltarix.icm.icmapp.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.seltarix.icm.hcelib.util.DensityUtil;
import com.seltarix.icm.icmapp.HBApplication;
import com.seltarix.icm.icmapp.R;
import com.seltarix.icm.icmapp.access.QRAccessActivity;
import com.seltarix.icm.icmapp.activity.AccountOneOpenActivity;
import com.seltarix.icm.icmapp.activity.NoticesDetailActivity;
import com.seltarix.icm.icmapp.activity.QRCollectMoneyActivity;
import com.seltarix.icm.icmapp.activity.QRPaymentActivity;
import com.seltarix.icm.icmapp.activity.ScanQRcodeActivity;
import com.seltarix.icm.icmapp.activity.UnipayQRcodeActivity;
import com.seltarix.icm.icmapp.adapter.MenuGridAdapter;
import com.seltarix.icm.icmapp.adapter.MenuGridAdapterV2;
import com.seltarix.icm.icmapp.bean.CardInfo;
import com.seltarix.icm.icmapp.bean.CheckAccountOneBackInfo;
import com.seltarix.icm.icmapp.bean.GridItemBean;
import com.seltarix.icm.icmapp.bean.NoteListItem;
import com.seltarix.icm.icmapp.bean.OpenAccountOneInfo;
import com.seltarix.icm.icmapp.bean.UserInfo;
import com.seltarix.icm.icmapp.entity.req.CardListInfoReq;
import com.seltarix.icm.icmapp.entity.req.NoteListQryReq;
import com.seltarix.icm.icmapp.entity.resp.CardListInfoRsp;
import com.seltarix.icm.icmapp.entity.resp.NoteListQryResp;
import com.seltarix.icm.icmapp.qrpay.QRPaymentManager;
import com.seltarix.icm.icmapp.qrpay.UnipayUserPayCodeDbBase;
import com.seltarix.icm.icmapp.qrpay.UserPayCodeDbBase;
import com.seltarix.icm.icmapp.util.AsyncHttpHelper;
import com.seltarix.icm.icmapp.util.ConfigUtil;
import com.seltarix.icm.icmapp.util.HomeViewDeliver;
import com.seltarix.icm.icmapp.util.HttpCallBack;
import com.seltarix.icm.icmapp.util.SharedPreferencesUtil;
import com.seltarix.icm.icmapp.util.ToastUtil;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面
 */
public class MainFragment extends Fragment {

    /**
     * Set to the latest instance each time onCreateView runs, so code elsewhere can reach the
     * fragment without a reference.
     */
    public static MainFragment instance = null;
    private View view;
    Button btnSaoyisao, btnReceivePay, btnRecharge, btnAccess;
    private RelativeLayout rl_middle_menu;
    private final String AVD_FRAGMENT_TAG = "com.seltarix.icm.icmapp.fragment.AVDFragment";
    private LinearLayout fragment_notice_ll;
    private GridView myGridView;
    String pageType, menuType;
    String[] menuNames = null;
    int[] menuIcons = new int[]{};
    public MenuGridAdapterV2 adapter;
    private int pageNo = 1;
    private int pageSize = 10;
    /**
     * Notices currently shown; getNoteList fills it from the local cache and then from the server,
     * and setNoticesList renders it.
     */
    private ArrayList<NoteListItem> data = new ArrayList<>();
    /**
     * Grid entries keyed by position, chosen in init; the click listener reads the class and name
     * for the tapped position from here.
     */
    private SparseArray<GridItemBean> mSparseArray = null;
    private List<CardInfo> cardList = new ArrayList<>();
    /**
     * Card picked by loadData from the card list; it is a field, so it keeps the last match across
     * calls.
     */
    private CardInfo selectedCardInfo = null;
    //true 开通一账通的用户，false 没有开通一账通用户
    private boolean openAccountOne = false;


    public MainFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is kept in a field because init later looks up the grid from it on every
        // resume.
        view = inflater.inflate(R.layout.fragment_main, container, false);
        TextView tv = (TextView) view.findViewById(R.id.tab_title_text);
        fragment_notice_ll = (LinearLayout) view.findViewById(R.id.fragment_notice_ll);
        tv.setText(HBApplication.getOrgName());

        btnSaoyisao = (Button) view.findViewById(R.id.bt_saoyisao);
        btnReceivePay = (Button) view.findViewById(R.id.bt_receivepay);
        btnRecharge = (Button) view.findViewById(R.id.bt_recharge);
        btnAccess = (Button) view.findViewById(R.id.bt_access);

        rl_middle_menu = (RelativeLayout) view.findViewById(R.id.rl_middle_menu);
        // instance is only assigned here, after the views are bound, so it points to a fragment
        // whose buttons exist.
        instance = this;
        // Notices are requested on every view creation, not on resume, so returning to the screen
        // does not refetch them.
        getNoteList();
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateView, so the child container R.id.fragment_main_ll is filled as soon
        // as the layout exists.
        addBFragment();
        if (getActivity() != null) {
            // Writes the current contents of data under the "page_main_notices" key; on a new
            // instance data is still empty here, and because onCreate precedes onCreateView,
            // getNoteList then reads back what this call stored.
            SharedPreferencesUtil.setTabListNotices(getActivity(), data, "page_main_notices");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * 加载AVDFragment
     */
    private void addBFragment() {
        // Uses the child fragment manager so the AVDFragment lives and is destroyed with this
        // fragment.
        FragmentTransaction fragmentTransaction = getChildFragmentManager()
                .beginTransaction();
        AVDFragment mAVDFragment = new AVDFragment();
        // A freshly created instance is not yet added, so this adds it under tag "b" and pushes
        // the transaction on the child back stack; commitAllowingStateLoss avoids the exception a
        // plain commit throws once state has been saved.
        if (!mAVDFragment.isAdded()) {
            fragmentTransaction.add(R.id.fragment_main_ll, mAVDFragment, "b");
            fragmentTransaction.addToBackStack("b");
            fragmentTransaction.commitAllowingStateLoss();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Login data stored under "login"/"UserInfo"; it can be null when nobody is logged in, in
        // which case init runs with a null user.
        UserInfo userInfo = (UserInfo) SharedPreferencesUtil.getCLS1("login", "UserInfo");
        if (userInfo != null) {
            // Only accounts whose ACCOUNTCLS1 is "0" need a remote token check; init then runs
            // from the checkTokenNew callback instead of synchronously, so the grid appears after
            // the response.
            if ("0".equals(userInfo.getACCOUNTCLS1())) {
                checkTokenNew(userInfo);
            } else {
                openAccountOne = false;
                init(userInfo);

            }
        } else {
            openAccountOne = false;
            init(userInfo);
        }

    }

    /**
     * Forces a new token check and grid rebuild; checkTokenNew reads getACCCODE from the user, so
     * this needs a stored, non-null UserInfo.
     */
    public void refreshData() {
        final UserInfo userInfo = (UserInfo) SharedPreferencesUtil.getCLS1("login", "UserInfo");
        checkTokenNew(userInfo);
    }

    private void init(final UserInfo userInfo) {
        // init runs on every resume, so listeners and the grid adapter are replaced each time
        // rather than added again.
        initListener();
        rl_middle_menu.setVisibility(View.VISIBLE);
        myGridView = (GridView) view.findViewById(R.id.main_gridview);
        // A transparent selector stops the grid from drawing its default highlight behind a
        // pressed item.
        myGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        pageType = SharedPreferencesUtil.getPageType("login", "pageType");//获取本地存储的页面展示类型
        menuType = SharedPreferencesUtil.getMenuType();//获取本地存储的菜单展示类型（类型01为默认页面展示 类型02为两级页面不展示第三方模块）
        final String isHaveThird = SharedPreferencesUtil.isHaveThird();//从本地获取三方的权限值（无三方权限使用两级页面）
        if (openAccountOne) {
            //开通一账通用户
            btnAccess.setText(getResources().getString(R.string.string_access_code));
            // setCompoundDrawables draws nothing for a drawable without bounds, so bounds are set
            // to its intrinsic minimum size first.
            Drawable up = this.getResources().getDrawable(R.drawable.icon_txm);
            up.setBounds(0, 0, up.getMinimumWidth(), up.getMinimumHeight());
            btnAccess.setCompoundDrawables(null, up, null, null);
            // Grid choice: the "All" variant is used only when pageType is "01", menuType is not
            // "02" and isHaveThird is not "yes"; every other combination, including unknown page
            // types, gets the plain grid. The suffix-1 variants are used for users with the
            // account-one service open.
            if ("01".equals(pageType)) {
                if ("02".equals(menuType)) {
                    //两级页面
                    mSparseArray = HomeViewDeliver.getGridData1();
                } else if (isHaveThird.equals("yes")) {
                    //三方权限展示默认页面
                    mSparseArray = HomeViewDeliver.getGridData1();
                } else {
                    //不展示三方，全部展示一级页面入口
                    mSparseArray = HomeViewDeliver.getGridAllData1();
                }
            } else if ("02".equals(pageType)) {
                mSparseArray = HomeViewDeliver.getGridData1();
            } else {
                mSparseArray = HomeViewDeliver.getGridData1();
            }
        } else {
            //未开通一账通用户
            if ("01".equals(pageType)) {
                if ("02".equals(menuType)) {
                    //两级页面
                    mSparseArray = HomeViewDeliver.getGridData();
                } else if (isHaveThird.equals("yes")) {
                    //三方权限展示默认页面
                    mSparseArray = HomeViewDeliver.getGridData();
                } else {
                    //不展示三方，全部展示一级页面入口
                    mSparseArray = HomeViewDeliver.getGridAllData();
                }
            } else if ("02".equals(pageType)) {
                mSparseArray = HomeViewDeliver.getGridData();
            } else {
                mSparseArray = HomeViewDeliver.getGridData();
            }

        }

        // A new MenuGridAdapter is built from mSparseArray on each init; the adapter field is not
        // used here.
        MenuGridAdapter newAdapter = new MenuGridAdapter(getActivity(), mSparseArray);
        ViewGroup.LayoutParams params = myGridView.getLayoutParams();
        // Column pitch is a quarter of the screen width minus 60dp, multiplied by the item count.
        // Example: a 1080px screen at density 3 gives 60dp = 180px, (1080 - 180) / 4 = 225, and 6
        // items make the grid 1350px wide.
        params.width = (DensityUtil.getScreenWidthNew(HBApplication.mContext) - DensityUtil.dip2px(getActivity(), 60)) / 4 * mSparseArray.size();

        myGridView.setLayoutParams(params);
        // One column per item keeps every entry on a single row; the column width is a plain
        // quarter of the screen, 270px in the example above.
        myGridView.setNumColumns(mSparseArray.size());
        myGridView.setColumnWidth(DensityUtil.getScreenWidthNew(getActivity()) / 4);
        myGridView.setAdapter(newAdapter);
        myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // The intent targets the entry's own class, and the branches below only decide
                // which extras go with it and whether it starts now or after a request.
                final Intent intent = new Intent(getActivity(), mSparseArray.get(position).getItemClass());
                final String operate = mSparseArray.get(position).getItemName();
                Class classLocal = mSparseArray.get(position).getItemClass();
                // Bind-card entries go through loadData, which starts the intent only after a
                // suitable card is found; the class check keeps an account-opening entry with that
                // label on the branch below.
                if (getResources().getString(R.string.string_bind_card).equals(operate) && AccountOneOpenActivity.class != classLocal) {
                    //绑定银行卡
                    loadData(intent, operate);
                } else if (AccountOneOpenActivity.class == classLocal) {
                    //开通一账通
                    if (openAccountOne) {
                        // Users with the service already open get type "opened_token" next to the
                        // user object, so the target screen can tell the two cases apart.
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("userInfo", userInfo);
                        bundle.putString("type", "opened_token");
                        intent.putExtra("bundle", bundle);
                        startActivity(intent);
                    } else {
                        //没有开通一账通用户
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("userInfo", userInfo);
                        intent.putExtra("bundle", bundle);
                        startActivity(intent);

                    }
                } else {
                    // Every other entry receives its display name as the "operate" extra.
                    intent.putExtra("operate", operate);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Shows cached notices first, then asks the server for page pageNo of pageSize items after the
     * last notification id saved in the default preferences ("0" when none is saved).
     */
    private void getNoteList() {

        //先展示本地缓存的公告
        data.clear();
        //此处判断是否add当前Fragment
        if (isAdded() && getActivity() != null) {
            // The isAdded and activity checks guard the cache read, which needs a context.
            data.addAll(SharedPreferencesUtil.getTabListNotices(getActivity(), "page_main_notices"));
            setNoticesList();
        }

        //本地存储的最新推送消息id
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String latestInfoId = preferences.getString(HBApplication.getTAG_LATEST_NOTIFICATION(), "0");
        final NoteListQryReq req = new NoteListQryReq();
        req.setLASTINFOID(latestInfoId);
        req.setACCID(HBApplication.getAccId());
        req.setPAGESIZE(String.valueOf(pageSize));
        req.setCURRENTPAGENO(String.valueOf(pageNo));
        AsyncHttpHelper.getInstance().post(getActivity(), HBApplication.REQURL + ConfigUtil.getPropertiesURL(getActivity(), "notelist_query_url"), new Gson().toJson(req), new HttpCallBack<NoteListQryResp>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, NoteListQryResp response) {
                // Only RETCODE "AAAAAAA" is handled as success; any other code leaves the cached
                // list on screen.
                if (response.getRETCODE().equals("AAAAAAA")) {
                    // A successful but empty result clears data without touching the cache, and
                    // setNoticesList then hides the notice area.
                    data.clear();
                    if (response.getRESLIST().size() > 0) {
                        data.addAll(response.getRESLIST());
                        //此处判断是否add当前Fragment Activity不为null
                        if (isAdded() && getActivity() != null) {
                            //存储数据
                            SharedPreferencesUtil.setTabListNotices(getActivity(), data, "page_main_notices");
                        }
                    }

                    setNoticesList();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, NoteListQryResp errorResponse) {
                // On network failure the cached notices stay visible.
                super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);

            }
        });

    }

    private void setNoticesList() {
        // An empty or null list hides the container instead of leaving old rows.
        if (data != null && data.size() > 0) {
            // Old rows are removed first because this runs twice per load, once for the cache and
            // once for the server result.
            fragment_notice_ll.removeAllViews();
            fragment_notice_ll.setVisibility(View.VISIBLE);
            for (int i = 0; i < data.size(); i++) {
                // At most the first three notices get a row; later items are skipped.
                if (i < 3) {
                    final NoteListItem item = data.get(i);
                    View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_fragment_notice, null);
                    TextView title = (TextView) view.findViewById(R.id.notice_title);
                    TextView date = (TextView) view.findViewById(R.id.notice_date);
                    TextView notice_type = (TextView) view.findViewById(R.id.notice_type);

                    RelativeLayout rl_parent = (RelativeLayout) view.findViewById(R.id.rl_parent);
                    RelativeLayout.LayoutParams linearParams2 = (RelativeLayout.LayoutParams) rl_parent.getLayoutParams(); //取rl_parent当前的布局参数
                    // 50dp is converted with dip2px; at density 2.0 that is 50 * 2 + 0.5 = 100.5,
                    // truncated to 100px.
                    linearParams2.height = dip2px(getActivity(), 50);// 高度设为50dp
                    rl_parent.setLayoutParams(linearParams2); //使设置好的布局参数应用到rl_parent


                    fragment_notice_ll.addView(view);
                    title.setText(item.getINFOSUBJECT());
                    notice_type.setText("【" + item.getINFOTYPE() + "】 ");
                    String dateText = item.getSTARTDATE();
                    // The first eight characters of STARTDATE are split 4-2-2 with dashes between
                    // them; a shorter string makes substring throw.
                    date.setText(dateText.substring(0, 4) + "-" + dateText.substring(4, 6) + "-" + dateText.substring(6, 8));
                    // Each row captures its own item, so a tap opens the detail screen with that
                    // notice's id and type.
                    rl_parent.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), NoticesDetailActivity.class);
                            intent.putExtra("infoId", item.getINFOID());
                            intent.putExtra("infoType", item.getINFOTYPE());
                            startActivity(intent);
                        }
                    });
                }
            }
        } else {
            fragment_notice_ll.setVisibility(View.GONE);
        }
    }

    public void initListener() {
        btnSaoyisao.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ScanQRcodeActivity.class);
                intent.putExtra("operate", getResources().getString(R.string.string_scan_code));
                startActivity(intent);
            }
        });
        btnReceivePay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), QRCollectMoneyActivity.class);
                startActivity(intent);
            }
        });
        // The pay-code button opens QRPaymentActivity directly, except for users with the service
        // open, whose route is decided by checkToken.
        btnRecharge.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), QRPaymentActivity.class);
                intent.putExtra("operate", getResources().getString(R.string.string_pay_code));
                if (openAccountOne) {
                    //一账通用户使用银联付款码
                    checkToken((UserInfo) SharedPreferencesUtil.getCLS1("login", "UserInfo"), intent, "top_menu");
                    return;
                }
                startActivity(intent);
            }
        });
        btnAccess.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), QRAccessActivity.class);
                intent.putExtra("operate", getResources().getString(R.string.string_access_code));
                startActivity(intent);
            }
        });
    }

    /**
     * Converts dp to pixels with the display density, adding 0.5 before truncation to round: 15dp
     * at density 1.5 gives 22.5 + 0.5 = 23px.
     */
    public int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Fetches the user's cards, selects one and only then starts the given intent with "pay_set",
     * the card and the operate name; if no card qualifies, nothing is started.
     */
    public void loadData(final Intent intent, final String operate) {
        cardList.clear();
        String accid = HBApplication.getAccId();
        CardListInfoReq req = new CardListInfoReq();
        Gson gson = new Gson();
        req.setACCID(accid);
        req.setORGID(HBApplication.getOrgId());
        // The card list is requested without HCE parameters.
        req.setQUERYHCEPARAM(false);
        String reqParam = gson.toJson(req);
        AsyncHttpHelper.getInstance().post(
                getActivity(),
                HBApplication.REQURL
                        + ConfigUtil.getPropertiesURL(getActivity(), "cardList_url"),
                reqParam, new HttpCallBack<CardListInfoRsp>() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          String rawJsonResponse, CardListInfoRsp response) {
                        String code = response.getRETCODE();
                        new CardInfo();
                        if (code.equals("AAAAAAA")) {
                            // cardList is replaced by the server list, so the clear at the start
                            // only matters until the response arrives.
                            cardList = response.getRESLIST();
                            for (int i = 0; i < cardList.size(); i++) {

                                CardInfo cardInfo = cardList.get(i);
                                // A card qualifies when ACCTOLTYPE is "00", or when ACCTOLTYPE is
                                // empty and ACCTTYPE is "0"; the loop does not break, so the last
                                // qualifying card in list order wins.
                                if ("00".equals(cardInfo.getACCTOLTYPE())) {
                                    selectedCardInfo = cardInfo;
                                }
                                if (TextUtils.isEmpty(cardInfo.getACCTOLTYPE()) && "0".equals(cardInfo.getACCTTYPE())) {
                                    selectedCardInfo = cardInfo;
                                }
                            }
                            // selectedCardInfo is not reset at the start of loadData, so a card
                            // picked by an earlier call also satisfies this check.
                            if (selectedCardInfo != null) {
                                intent.putExtra("pay_set", "yes");
                                intent.putExtra("cardInfo", selectedCardInfo);
                                intent.putExtra("operate", operate);
                                startActivity(intent);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, String rawJsonData,
                                          CardListInfoRsp errorResponse) {
                        super.onFailure(statusCode, headers, throwable,
                                rawJsonData, errorResponse);
                        if (isAdded()) {
                            getActivity();
                        }
                    }

                });
    }

    /**
     * Asks the server whether the user's account-one token is valid and routes by the answer; type
     * "top_menu" means the call came from the pay-code button, any other value means the given
     * intent is started with extras.
     */
    public void checkToken(final UserInfo userInfo, final Intent intent, final String type) {
        Gson gson = new Gson();
        OpenAccountOneInfo openAccountOneInfo = new OpenAccountOneInfo();
        // Only the account code is sent; a null userInfo makes this throw before any request.
        openAccountOneInfo.setAcodeId(userInfo.getACCCODE());
        String reqParam = gson.toJson(openAccountOneInfo);
        AsyncHttpHelper.getInstance().post(getActivity(),
                HBApplication.REQURL + ConfigUtil.getPropertiesURL(getActivity(), "checktoken"),
                reqParam, new HttpCallBack<CheckAccountOneBackInfo>() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, CheckAccountOneBackInfo response) {
                        String status = response.getRsCode();//返回码
                        String result = response.getResult();//验证结果
                        if ("AAAAAAA".equals(status)) {
                            // Result "1" means the token has lapsed and the application flow must
                            // run again; any other result under a success status counts as an open
                            // token.
                            if ("1".equals(result)) {
                                //1-token已失效，需重新触发ACODE申请流程
                                if ("top_menu".equals(type)) {
                                    //开通一账通
                                    Intent intentNew = new Intent(getActivity(), AccountOneOpenActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("userInfo", userInfo);
                                    intentNew.putExtra("bundle", bundle);
                                    // The pay-code button sends a user with a lapsed token to
                                    // AccountOneOpenActivity with the user object, ignoring the
                                    // passed intent.
                                    startActivity(intentNew);
                                } else {
                                    //没有开通一账通用户
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("userInfo", userInfo);
                                    intent.putExtra("bundle", bundle);
                                    startActivity(intent);
                                }
                            } else {
                                //0，token已开通
                                if ("top_menu".equals(type)) {
                                    // With an open token the pay-code button shows the Unipay
                                    // payment code screen.
                                    startActivity(new Intent(getActivity(), UnipayQRcodeActivity.class));
                                } else {
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("userInfo", userInfo);
                                    bundle.putString("type", "opened_token");
                                    intent.putExtra("bundle", bundle);
                                    startActivity(intent);
                                }

                            }
                        } else {
                            //查询失败，删除本地的
                            try {
                                // A non-success status removes the stored Unipay codes for this
                                // account code and then shows a failure toast; a failed delete is
                                // only logged so the toast still shows.
                                UnipayUserPayCodeDbBase.getInstance().deleteDeadCodeAll(userInfo.getACCCODE());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            ToastUtil.showToast(getActivity(), getResources().getString(R.string.string_check_token_fail), Toast.LENGTH_SHORT);

                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, CheckAccountOneBackInfo errorResponse) {
                        super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
                        if ("top_menu".equals(type)) {
                            if (isAdded() && getActivity() != null) {
                                //本地有可用的付款码才进入付款页面
                                int codeNum = QRPaymentManager.getInstance().getAvailUnipayUserPayCode(getActivity());
                                if (codeNum > 0) {
                                    startActivity(new Intent(getActivity(), UnipayQRcodeActivity.class));

                                }

                            }

                        }


                    }
                });
    }

    /**
     * Checks the token and records the answer in openAccountOne before rebuilding the grid, so
     * init sees the updated flag.
     */
    public void checkTokenNew(UserInfo userInfo) {
        Gson gson = new Gson();
        OpenAccountOneInfo openAccountOneInfo = new OpenAccountOneInfo();
        openAccountOneInfo.setAcodeId(userInfo.getACCCODE());
        String reqParam = gson.toJson(openAccountOneInfo);
        AsyncHttpHelper.getInstance().post(getActivity(),
                HBApplication.REQURL + ConfigUtil.getPropertiesURL(getActivity(), "checktoken"),
                reqParam, new HttpCallBack<CheckAccountOneBackInfo>() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, CheckAccountOneBackInfo response) {
                        String status = response.getRsCode();//返回码
                        String result = response.getResult();//验证结果
                        if ("AAAAAAA".equals(status)) {
                            if ("1".equals(result)) {
                                //1-token已失效，需重新触发ACODE申请流程
                                openAccountOne = false;
                                try {
                                    UnipayUserPayCodeDbBase.getInstance().deleteDeadCodeAll(userInfo.getACCCODE());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                //0，token已开通
                                openAccountOne = true;
                                try {
                                    UserPayCodeDbBase.getInstance().deleteCodeAll(userInfo.getACCCODE());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            //查询失败，删除本地的
                            openAccountOne = false;
                            try {
                                UnipayUserPayCodeDbBase.getInstance().deleteDeadCodeAll(userInfo.getACCCODE());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // init needs the fragment's resources and views, so it runs only while the
                        // fragment is attached.
                        if (isAdded()) {
                            init(userInfo);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, CheckAccountOneBackInfo errorResponse) {
                        super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
                        if (isAdded()) {
                            // On network failure openAccountOne keeps its previous value and the
                            // grid is still built with it.
                            init(userInfo);
                        }
                    }
                });
    }

}
