/*
 * Manages the signed-in account's list of organizations. On each resume it fetches the list from
 * the server, and a pop-up menu lets the user make a row the default or delete it after a
 * confirmation window. The current organization's IDs live in HBApplication's static setters.
 * Whenever the default changes, getUserInfo reloads account details and notice counters into the
 * default SharedPreferences. onPause writes the current organization back to preferences and sets
 * the stored token as default payment card. Removing the last organization clears preferences,
 * closes this screen and MainActivity, and opens the login screen.
 */
package com.seltarix.icm.icmapp.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.hb.hce.hceclient.YikatongClient;
import com.seltarix.icm.hcelib.activity.database.DBContents;
import com.seltarix.icm.hcelib.activity.database.DBManager;
import com.seltarix.icm.icmapp.HBApplication;
import com.seltarix.icm.icmapp.R;
import com.seltarix.icm.icmapp.adapter.OrgListAdapter;
import com.seltarix.icm.icmapp.bean.AccountOrg;
import com.seltarix.icm.icmapp.bean.UserInfo;
import com.seltarix.icm.icmapp.control.ConfirmPopWindow;
import com.seltarix.icm.icmapp.control.ICMProgressDialog;
import com.seltarix.icm.icmapp.control.OrgMgrPopWindow;
import com.seltarix.icm.icmapp.entity.req.AccInfoReq;
import com.seltarix.icm.icmapp.entity.req.ORGID;
import com.seltarix.icm.icmapp.entity.req.OrgDelReq;
import com.seltarix.icm.icmapp.entity.req.OrgQueryReq;
import com.seltarix.icm.icmapp.entity.resp.AccInfoRsp;
import com.seltarix.icm.icmapp.entity.resp.BaseRsp;
import com.seltarix.icm.icmapp.entity.resp.OrgQueryRsp;
import com.seltarix.icm.icmapp.util.AsyncHttpHelper;
import com.seltarix.icm.icmapp.util.ConfigUtil;
import com.seltarix.icm.icmapp.util.HttpCallBack;
import com.seltarix.icm.icmapp.util.SharedPreferencesUtil;
import com.seltarix.icm.icmapp.util.ToastUtil;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * 机构管理页面
 *
 */
public class OrgMgrActivity extends BaseActivity implements OrgListAdapter.OrgItemClickCallback {

    /**
     * The adapter is built over orgList itself, so every change to orgList needs a following
     * notifyDataSetChanged before the rows redraw.
     */
    private OrgListAdapter adapter;
    private ListView lvOrgList;
    private ImageView ivAdd;
    /**
     * A single progress dialog is shared by all three requests, so whichever callback hides it
     * first hides it for all of them.
     */
    private ICMProgressDialog m_pDialog;
    /**
     * Backing list for the adapter; the position passed to onClick indexes straight into it, and
     * after a query the default organization sits at index 0.
     */
    LinkedList<AccountOrg> orgList = new LinkedList<AccountOrg>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_org_mgr);
        TextView tvTitle = (TextView) findViewById(R.id.tab_title_text);
        tvTitle.setText(R.string.title_agency_setting);
        m_pDialog = new ICMProgressDialog(this);
        ivAdd = (ImageView) findViewById(R.id.btn_add);
        ivAdd.setVisibility(View.VISIBLE);
        adapter = new OrgListAdapter(this, orgList, this);
        lvOrgList = (ListView) findViewById(R.id.org_list);
        lvOrgList.setAdapter(adapter);
        // Captured once per activity instance, so the back button can tell whether the
        // organization changed while this screen was open.
        initOrgId = HBApplication.getOrgId();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listeners are re-bound and the list is re-queried on every resume, so an organization
        // added in OrgAddActivity shows up on return.
        bindView();
        getOrgList();
    }

    @SuppressLint("DefaultLocale")
	@Override
    public void onPause() {
    	super.onPause();
    	SharedPreferences preferences = PreferenceManager
		.getDefaultSharedPreferences(this);
    	// Each value is written through its own editor and applied on its own, so the current
    	// organization survives into the next launch under these keys.
    	preferences.edit().putString("DEFAULT_ORGID", HBApplication.getOrgId()).apply();
    	preferences.edit().putString("DEFAULT_ORG_NAME", HBApplication.getOrgName()).apply();
    	preferences.edit().putString("DEFAULT_ACCID", HBApplication.getAccId()).apply();
    	preferences.edit().putString("DEFAULT_ORG_OL_AID", HBApplication.getOrgOnLineAID()).apply();
    	preferences.edit().putString("DEFAULT_ORG_OFF_AID", HBApplication.getOrgOfflineAID()).apply();
    	preferences.edit().putString("ACCNAME", HBApplication.getUserInfo().getACCNAME()).apply();
    	DBContents.getInstance();
    	// The table-create statement runs before the token lookup so the read does not hit a
    	// missing table.
    	DBManager.openDB(this);
		DBManager.db.execSQL(DBContents.TABLE_CREATE);
    	try {
    		// Any exception from the lookup or from setting the payment card is caught, so onPause
    		// still reaches the request cancellation below.
    		String CloudNo = DBContents.getTokenPan(this);
        	if(CloudNo != null){
        		// The token number is lower-cased before the comparison, and the default payment
        		// card is set only when it differs from "000000".
        		CloudNo = CloudNo.toLowerCase();
        		if(!CloudNo.equals("000000"))
        			YikatongClient.setDefaultPaymentCard(this,CloudNo);
        	}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	// Cancels outstanding requests tied to this context, so their callbacks do not touch the
    	// list or dialog after the screen leaves the foreground.
    	AsyncHttpHelper.getInstance().cancelRequest(this);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        m_pDialog.dismiss();
    }

    /**
     * 绑定页面控件.
     */
    private void bindView() {

        // The add button only opens OrgAddActivity; the new row appears when onResume re-queries
        // the list.
        ivAdd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OrgMgrActivity.this, OrgAddActivity.class);
                startActivity(intent);
            }
        });

        ImageView btn_back = (ImageView) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	String exitOrgId = HBApplication.getOrgId();
        		// Tags a new notice when the organization at exit differs from the one at entry;
        		// for example, entering with "A" and leaving with "B" sets the tag true, while
        		// leaving with "A" sets it false.
        		if(initOrgId.equals(exitOrgId)){
        			HBApplication.setNewNoticeTag(false);
        		}else{
        			HBApplication.setNewNoticeTag(true);
        		}
            	finish();
            }

        });
    }

    /**
     * deleteOrgs:(删除机构). <br/>
     *
     * @param req
     */
    private void deleteOrgs(OrgDelReq req, final int position,
                            AccountOrg delOrg) {

        // Sends the single-organization delete request; position and delOrg come from the tapped
        // row, and the list must not have changed since the tap for remove(position) to drop the
        // right item.
        Gson gson = new Gson();
        String reqParam = gson.toJson(req);
        m_pDialog.show();
        AsyncHttpHelper.getInstance().post(this, HBApplication.REQURL + ConfigUtil.getPropertiesURL(
                this, "delOrg_url"), reqParam,
                new HttpCallBack<BaseRsp>() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          String rawJsonResponse, BaseRsp response) {

                        // A return code other than "AAAAAAA" hides the dialog and leaves the list
                        // untouched.
                        m_pDialog.hide();
                        if (response.getRETCODE().equals("AAAAAAA")) {
                            ToastUtil.showToast(OrgMgrActivity.this,
                                    R.string.success_del_org_account,
                                    Toast.LENGTH_SHORT);
                            // The row is removed only after the server confirms, not before the
                            // request.
                            orgList.remove(position);

                            if (orgList.size() > 0) {
                                // If the removed row was the default, the first remaining row
                                // becomes default and its IDs replace the current ones in
                                // HBApplication, then account info is reloaded for it.
                                if (delOrg.isISDEFAULT()) {
                                    AccountOrg org = orgList.get(0);
                                    org.setISDEFAULT(true);
                                    HBApplication.setOrgId(org.getORGID());
                                    HBApplication.setOrgName(org.getORGNAME());
                                    HBApplication.setAccId(org.getACCID());
                                    HBApplication.setOrgOfflineAID(org
                                            .getAPPIDOF());
                                    HBApplication.setOrgOnLineAID(org
                                            .getAPPIDOL());
                                    getUserInfo();
                                }
                            }
                            adapter.notifyDataSetChanged();

                            // With no organizations left, preferences are wiped and the user is
                            // sent to log in again.
                            if (orgList.size() == 0) {
                                SharedPreferences preferences = PreferenceManager
                                        .getDefaultSharedPreferences(OrgMgrActivity.this);
                                preferences.edit().clear().apply();
                                OrgMgrActivity.this.finish();
                                MainActivity.instance.finish();
                                startActivity(new Intent(OrgMgrActivity.this, LoginActivity.class));
                            }

                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, String rawJsonData,
                                          BaseRsp errorResponse) {
                        // The dialog is hidden before the shared base failure handling runs.
                        m_pDialog.hide();
                        super.onFailure(statusCode, headers, throwable, rawJsonData,
                                errorResponse);
                    }
                });

    }

    /**
     * getOrgList:(获取机构列表). <br/>
     *
     */
    private void getOrgList() {
        // Queries all organizations for the current mobile number and token; the reply rebuilds
        // orgList and decides which organization is current.
        m_pDialog.show();

        OrgQueryReq req = new OrgQueryReq();
        req.setMOBILE(HBApplication.getMOBILENO());
        req.setToken(HBApplication.getToken());
        Gson gson = new Gson();
        String reqParam = gson.toJson(req);
        AsyncHttpHelper.getInstance().post(this, HBApplication.REQURL + ConfigUtil.getPropertiesURL(
                this, "queryOrg_url"), reqParam,
                new HttpCallBack<OrgQueryRsp>() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          String rawJsonResponse, OrgQueryRsp response) {
                        // checkQueryResult may start getUserInfo, which shows the dialog, and the
                        // hide on the next line then closes it at once.
                        checkQueryResult(response);
                        m_pDialog.hide();
                    }

                    /**
                     * checkQueryResult:(查询结果处理). <br/>
                     *
                     * @param response
                     */
                    private void checkQueryResult(OrgQueryRsp response) {
                        // The list is emptied on every reply, including the failure branch below,
                        // so stale rows never mix with new ones.
                        orgList.clear();
                        if (response.getRETCODE().equals("AAAAAAA")) {

                            List<AccountOrg> tmpOrgList = response.getRESLIST();

                            if (tmpOrgList.size() > 0) {
                                Boolean isAddOrg = false;
                                for (AccountOrg item : tmpOrgList) {
                                    // Rows are matched to the current organization by name, not
                                    // ID. A match goes to the front and is marked default, and the
                                    // rest are appended in server order. For server order [X, Y,
                                    // Z] with current name Y, orgList becomes [Y, X, Z]. If
                                    // several rows share the name, each one is moved to the front
                                    // and triggers getUserInfo, and the last of them ends at index
                                    // 0.
                                    if (item.getORGNAME().equals(
                                            HBApplication.getOrgName())) {
                                        item.setISDEFAULT(true);
                                        orgList.add(0, item);
                                        isAddOrg = true;

                                        HBApplication.setOrgId(item.getORGID());
                                        HBApplication.setOrgName(item
                                                .getORGNAME());
                                        HBApplication.setAccId(item.getACCID());
                                        HBApplication.setOrgOfflineAID(item
                                                .getAPPIDOF());
                                        HBApplication.setOrgOnLineAID(item
                                                .getAPPIDOL());
                                        getUserInfo();
                                    } else {
                                        item.setISDEFAULT(false);
                                        orgList.add(item);
                                    }
                                    // Notifies the adapter once per item rather than once after
                                    // the loop.
                                    adapter.notifyDataSetChanged();
                                }
                                if (!isAddOrg) {
                                    // With no name match every row was appended in server order,
                                    // so the server's first row is also orgList's index 0. That
                                    // row becomes default, and its IDs become current.
                                    AccountOrg org = tmpOrgList.get(0);
                                    org.setISDEFAULT(true);
                                    HBApplication.setOrgId(org.getORGID());
                                    HBApplication.setOrgName(org.getORGNAME());
                                    HBApplication.setAccId(org.getACCID());
                                    HBApplication.setOrgOfflineAID(org
                                            .getAPPIDOF());
                                    HBApplication.setOrgOnLineAID(org
                                            .getAPPIDOL());
                                    getUserInfo();
                                }
                            } else if (tmpOrgList.size() == 0) {
                                // An empty list takes the same logout path as deleting the last
                                // organization.
                                SharedPreferences preferences = PreferenceManager
                                        .getDefaultSharedPreferences(OrgMgrActivity.this);
                                preferences.edit().clear().apply();
                                OrgMgrActivity.this.finish();
                                MainActivity.instance.finish();
                                startActivity(new Intent(OrgMgrActivity.this, LoginActivity.class));
                            }
                        } else {
                            // A non-success return code shows a fetch-failed toast and closes the
                            // screen; the list has already been cleared.
                            ToastUtil.showToast(OrgMgrActivity.this,
                                    R.string.fetch_org_info_failed,
                                    Toast.LENGTH_SHORT);
                            OrgMgrActivity.this.finish();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, String rawJsonData,
                                          OrgQueryRsp errorResponse) {
                        // Base failure handling runs first, then the dialog is hidden.
                        super.onFailure(statusCode, headers, throwable, rawJsonData,
                                errorResponse);
                        m_pDialog.hide();
                    }
                });
    }


    /**
     * Both windows are recreated on each use; the menu's click listener is also passed to the
     * confirmation window, so one switch handles clicks from both.
     */
    OrgMgrPopWindow menuWindow;
    ConfirmPopWindow confirmWindow;

    /**
     * Animates removal of the row at position: it fades that row out and slides the child views
     * listed after it upward, then changes the data once the animation ends. The row's child index
     * is position minus the first visible position; for example, position 5 with first visible 3
     * gives child 2.
     */
    public void deleteOrg(int position) {
        int firstVisiblePosition = lvOrgList.getFirstVisiblePosition();
        ArrayList<Animator> animators = new ArrayList<>();

        View itemToDelete = lvOrgList.getChildAt(position - firstVisiblePosition);
        int viewHeight = itemToDelete.getHeight();
        int dividerHeight = lvOrgList.getDividerHeight();

        ObjectAnimator hideAnimator = ObjectAnimator.ofFloat(itemToDelete, "alpha", 1, 0);
        animators.add(hideAnimator);

        int delay = 0;
        for (int i = position + 1; i < lvOrgList.getChildCount(); i++) {
            View viewToMove = lvOrgList.getChildAt(i);
            // Each following view moves up by one row plus one divider; a 120-pixel row with a
            // 2-pixel divider gives a translation of −122.
            ObjectAnimator moveAnimator = ObjectAnimator.ofFloat(viewToMove, "translationY", 0, -viewHeight - dividerHeight);
            moveAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            moveAnimator.setStartDelay(delay);
            animators.add(moveAnimator);
        }

        AnimatorSet set = new AnimatorSet();
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The item leaves the data only when the animation ends, so the rows are not
                // rebound while they are still moving.
                orgList.remove(position);
                // ListView reuses child views, so alpha and translation are reset here; otherwise
                // reused rows would stay faded or shifted.
                for (int i = 0; i < lvOrgList.getChildCount(); i++) {
                    View v = lvOrgList.getChildAt(i);
                    v.setAlpha(1);
                    v.setTranslationY(0);
                }
                // If the removed item was the default, the new first item takes the flag, so a
                // non-empty list always keeps a default.
                boolean hasDefaultOrg = false;
                for (AccountOrg item : orgList) {
                    if (item.isISDEFAULT()) {
                        hasDefaultOrg = true;
                    }
                }
                if(!hasDefaultOrg && orgList.size()>0){
                	orgList.get(0).setISDEFAULT(true);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        // All animators start together; delay stays 0 for each move animator.
        set.playTogether(animators);
        set.start();
    }


    //实现click接口的类
    @Override
    public void onClick(final int position) {
        //实现监听类
        View.OnClickListener itemsOnClick = new View.OnClickListener() {

            // Handles three view IDs: the two menu entries and the confirm button of the
            // confirmation window. The position is captured from the outer call, so every branch
            // acts on the row that opened the menu.
            public void onClick(View v) {
                // The menu is dismissed on any click, including the confirm click that arrives
                // from the confirmation window.
                menuWindow.dismiss();
                switch (v.getId()) {
                    case R.id.ll_menu1:
                        final AccountOrg orgBean = orgList.get(position);

                        // Making a row default copies its IDs into HBApplication before the
                        // account info request, which reads them.
                        HBApplication.setOrgId(orgBean.getORGID());
                        HBApplication.setOrgName(orgBean.getORGNAME());
                        HBApplication.setAccId(orgBean.getACCID());
                        HBApplication.setOrgOfflineAID(orgBean.getAPPIDOF());
                        HBApplication.setOrgOnLineAID(orgBean.getAPPIDOL());

                        orgBean.setISDEFAULT(true);

                        // Other rows are cleared by ACCID comparison, so any row sharing the
                        // selected ACCID keeps its default flag.
                        for (AccountOrg agency : orgList) {
                            if (!agency.getACCID().equals(orgBean.getACCID())) {
                                agency.setISDEFAULT(false);
                            }
                        }

                        getUserInfo();
                        adapter.notifyDataSetChanged();
                        break;
                    case R.id.ll_menu2:

                        final AccountOrg delOrg = orgList.get(position);

                        // When only one organization remains, the prompt adds a warning that the
                        // account will stop working.
                        if (orgList.size() == 1) {
                            confirmWindow = new ConfirmPopWindow(
                                    OrgMgrActivity.this, this, "删除机构 " + delOrg.getORGNAME() + ",账号将失效?");
                        } else {
                            confirmWindow = new ConfirmPopWindow(
                                    OrgMgrActivity.this, this, "删除机构 " + delOrg.getORGNAME() + "?");
                        }

                        confirmWindow.showAtLocation((View) findViewById(R.id.layout_orgMgr_root),
                                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                        break;
                    case R.id.ll_confirm:
                        final AccountOrg delOrg1 = orgList.get(position);
                        // The request carries the mobile number and a list holding only the chosen
                        // organization's ID; the confirmation window closes after the request is
                        // sent.
                        OrgDelReq req = new OrgDelReq();
                        req.setMOBILE(HBApplication.getMOBILENO());
                        List<ORGID> delOrgList = new ArrayList<>();
                        delOrgList.add(new ORGID(delOrg1.getORGID()));
                        req.setORGLIST(delOrgList);

                        deleteOrgs(req, position, delOrg1);
                        confirmWindow.dismiss();
                    default:
                        break;
                }


            }

        };
        //实例化OrgMgrPopWindow
        menuWindow = new OrgMgrPopWindow(this, itemsOnClick);
        //显示窗口
        menuWindow.showAtLocation((View) findViewById(R.id.layout_orgMgr_root),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); //设置layout在PopupWindow中显示的位置
    }


    /**
     * Stays empty until onCreate reads the current organization ID.
     */
    private String initOrgId = "";

    /**
     * getUserInfo:(获取账号信息). <br/>
     */

    @SuppressLint("SimpleDateFormat")
	private void getUserInfo() {

        // Builds the account request from HBApplication's current token, ACCID and ORGID, so
        // callers must set those first.
        Gson gson = new Gson();
        AccInfoReq req = new AccInfoReq();
        req.setToken(HBApplication.getToken());
        req.setACCID(HBApplication.getAccId());
        req.setORGID(HBApplication.getOrgId());

        
        SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(this);

		// The latest notice ID defaults to "0" when none is stored.
		String latestInfoId = preferences.getString(HBApplication.getTAG_LATEST_NOTIFICATION(),
				"0");
		req.setINFOID(latestInfoId);
		// When no start date is stored, it falls back to the epoch formatted as yyyyMMdd in the
		// device time zone: "19700101" at UTC, or "19691231" anywhere west of UTC.
		String date = preferences.getString(HBApplication.getTAG_STARTDATE(),
				new SimpleDateFormat("yyyyMMdd")
						.format(new Date(0)));
		req.setSTARTDATE(date);
        
        String reqParam = gson.toJson(req);

        m_pDialog.show();
        AsyncHttpHelper.getInstance().post(this,
                HBApplication.REQURL + ConfigUtil.getPropertiesURL(this,
                        "queryAccInfo_url"), reqParam,
                new HttpCallBack<AccInfoRsp>() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          String rawJsonResponse, AccInfoRsp response) {
                        if (response.getRETCODE().equals("AAAAAAA")) {
                            UserInfo userInfo = new UserInfo();
                            userInfo.setACCID(response.getACCID());
                            userInfo.setCERTNO(response.getCERTNO());
                            userInfo.setCERTTYPEID(response.getCERTTYPEID());
                            userInfo.setCERTTYPENAME(response.getCERTTYPENAME());
                            userInfo.setSEX(response.getSEX());
                            userInfo.setMOBILE(response.getMOBILE());
                            userInfo.setACCNAME(response.getACCNAME());
                            userInfo.setNICKNAME(response.getNICKNAME());
                            // An account state of "0" maps to the normal label; any other value
                            // maps to the disabled label.
                            userInfo.setACCSTATE(response.getACCSTATE().equals(
                                    "0") ? "正常" : "禁用");
                            userInfo.setACCCODE(response.getACCCODE());
                            userInfo.setINFONUM(response.getINFONUM());
                            String infoNum = response.getINFONUM();
							String infoNumLocal = preferences.getString(HBApplication.getTAG_NOTICENUM(),"0");
							// Compares the server's notice count with the stored one. For stored
							// "3" and server "5", the flag becomes "true" and "5" is stored. Equal
							// counts set the flag "false" and leave the count as it is.
							if(!infoNum.equals(infoNumLocal)){
								preferences.edit().putString(HBApplication.getTAG_NOTICEFLAG(),"true").apply();
								preferences.edit().putString(HBApplication.getTAG_NOTICENUM(),infoNum).apply();
							}else{
								preferences.edit().putString(HBApplication.getTAG_NOTICEFLAG(),"false").apply();
							}
                            HBApplication.setUserInfo(userInfo);

                            String photoPath = response.getPHOTOPATH();
                            // Keeps only the part after the last slash: "a/b/c.jpg" gives "c.jpg",
                            // a path without a slash stays whole, and null stays null; the full
                            // path still goes to storagePhotoPath below.
                            String photoName = photoPath == null ? null : photoPath.substring(photoPath.lastIndexOf('/') + 1);
                            userInfo.setPHOTOPATH(photoName);

                            Gson gson = new Gson();
                            String userInfoString = gson.toJson(userInfo);
                            // The user info, with the trimmed photo name, is stored as JSON, and
                            // the account name is also stored separately under ACCNAME.
                            preferences.edit().putString("USER_INFO", userInfoString).apply();
                            preferences.edit().putString("ACCNAME", userInfo.getACCNAME()).apply();

                            preferences.getString("USER_PIC_NAME", "");

                            SharedPreferencesUtil.storagePhotoPath(photoPath);
                        }
                        // The dialog is hidden whatever the return code.
                        m_pDialog.hide();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, String rawJsonData,
                                          AccInfoRsp errorResponse) {
                        m_pDialog.hide();
                        super.onFailure(statusCode, headers, throwable, rawJsonData,
                                errorResponse);
                    }
                });
    }
    
	public void setBackgroundAlpha(float bgAlpha) {
		// The window attributes are read, changed and written back, because changing the returned
		// object alone does not alter the displayed window.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha; //0.0-1.0
		getWindow().setAttributes(lp);
	}

}
