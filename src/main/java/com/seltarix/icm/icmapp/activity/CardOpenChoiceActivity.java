/*
 * Lets the user pick the hardware to open a card on from two fixed rows and, on confirm, sends
 * them to the next screen. onCreate wires the confirm and back buttons, calls loadData to fetch
 * the account's existing cards asynchronously into cardList, then init fills the list view. The
 * adapter callback stores the tapped row in cardInfo, which the confirm handler reads together
 * with cardList. If the confirm is pressed before the server reply arrives, the existing-card
 * check sees the list that loadData cleared.
 */
package com.seltarix.icm.icmapp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.seltarix.icm.hcelib.activity.database.DBContents;
import com.seltarix.icm.hcelib.activity.database.DBManager;
import com.seltarix.icm.hcelib.activity.database.DBOftenMethod;
import com.seltarix.icm.hcelib.hce.activity.HceAcountApply;
import com.seltarix.icm.hcelib.hce.activity.ReadHceCardOperatorImpl;
import com.seltarix.icm.icmapp.HBApplication;
import com.seltarix.icm.icmapp.R;
import com.seltarix.icm.icmapp.adapter.CardOpenChoiceListViewAdapter;
import com.seltarix.icm.icmapp.bean.CardInfo;
import com.seltarix.icm.icmapp.control.ICMProgressDialog;
import com.seltarix.icm.icmapp.control.MyListView;
import com.seltarix.icm.icmapp.entity.req.CardListInfoReq;
import com.seltarix.icm.icmapp.entity.resp.CardListInfoRsp;
import com.seltarix.icm.icmapp.util.AsyncHttpHelper;
import com.seltarix.icm.icmapp.util.ConfigUtil;
import com.seltarix.icm.icmapp.util.HttpCallBack;
import com.seltarix.icm.icmapp.util.ToastUtil;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 开卡选择硬件类型界面
 */
public class CardOpenChoiceActivity extends BaseActivity {
	private MyListView myListView;
	private ICMProgressDialog m_pDialog;
	private Context context;
	private ImageView btnBack;
	PasswordPopupWindow passWindow;
	/**
	 * Server card list; the network reply replaces this reference, and the confirm handler scans
	 * it for an existing 云卡 entry.
	 */
	private List<CardInfo> cardList = new ArrayList<CardInfo>();
	/**
	 * The adapter calls onResult with the tapped row's map, which becomes the current selection.
	 */
	private CardOpenChoiceListViewAdapter.CardOpenChoiceCallBack callBack=new CardOpenChoiceListViewAdapter.CardOpenChoiceCallBack() {
		@Override
		public void onResult(Map<String, String> info) {
			cardInfo=info;
		}
	};
	/**
	 * Selected row map with keys cardMedia and cardType, as built in init; null until a row is
	 * tapped.
	 */
	private Map<String,String> cardInfo;
	/**
	 * Taken from the "operate" intent extra; confirm acts only when it equals the lable_card_open
	 * string.
	 */
	private String operate;
	private Button confirm;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card_open_choice);
		context = this;
		// 设置标题
		TextView tv_title = (TextView) findViewById(R.id.header_white_title);
		tv_title.setText(R.string.card_open_choice);
		// 获得进度条dialog
		m_pDialog = new ICMProgressDialog(context);
		m_pDialog.setTitle(R.string.progress_dialog_card_report_loss);
		//传入的操作类型
		operate = getIntent().getStringExtra("operate");
		confirm = (Button) findViewById(R.id.card_choice_yes);
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Both a selection and the card-open operation are required; otherwise the click
				// is ignored.
				if (cardInfo != null && getString(R.string.lable_card_open).equals(operate)) {
					// cardInfo is set only by the list adapter callback, so pressing confirm
					// before choosing a row does nothing.
					if (cardInfo.get("cardMedia").equals("云卡")) {
						// Set when any fetched card has CARDMEDIA 云卡; the loop variable shadows
						// the cardInfo field only inside the loop.
						boolean hceCard = false;
						for (final CardInfo cardInfo : cardList) {
							if ("云卡".equals(cardInfo.getCARDMEDIA())) {
								hceCard = true;
							}
						}
						// An existing cloud card shows a failure result screen instead of starting
						// the application flow.
						if(hceCard){
							startActivity(OperationResultActivity.getIntent(CardOpenChoiceActivity.this,"云卡开卡",false,"云卡已存在，不可重复开通"));
						} else{
							// The database is opened first because the next two calls use
							// DBManager.db; the table is created and the data for id 1 is deleted
							// before the org check runs.
							DBManager.openDB(CardOpenChoiceActivity.this);

							DBManager.db.execSQL(DBContents.TABLE_CREATE);
							DBOftenMethod.DeleteAllData(context, 1);
							boolean flag = new ReadHceCardOperatorImpl(CardOpenChoiceActivity.this).hasCloudCardOnCurrentOrgID("00000000");
							// A false result leads to the failure result screen; only true
							// launches HceAcountApply.
							if(!flag) {
								startActivity(OperationResultActivity.getIntent(CardOpenChoiceActivity.this, "云卡开卡", false, "同机构云卡已存在，请清除应用数据后重试"));
							}else
							{
								Intent it = new Intent(CardOpenChoiceActivity.this, HceAcountApply.class);
								startActivity(it);
							}
						}
						// Runs after every 云卡 branch, so back navigation does not return to this
						// chooser.
						finish();
					}else {
						// Any other media, which in init can only be 手环, goes to the band-binding
						// screen.
						Intent intent = new Intent(CardOpenChoiceActivity.this, CardOpenBandActivity.class);
						startActivity(intent);
						finish();
					}
				}

			}
		});
		// 加载数据
		loadData();
		// 返回按钮
		btnBack = (ImageView) findViewById(R.id.header_white_btn_back);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// The display list is built locally and does not wait for loadData's network reply.
		init();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * 获取卡列表数据
	 */
	private void loadData() {
		// Empties the list before the request so an unfinished or failed request leaves no stale
		// entries.
		cardList.clear();
		String accid = HBApplication.getAccId();
		CardListInfoReq req = new CardListInfoReq();
		Gson gson = new Gson();
		req.setACCID(accid);
		req.setORGID(HBApplication.getOrgId());
		req.setQUERYHCEPARAM(false);
		String reqParam = gson.toJson(req);
		// The URL is REQURL plus the cardList_url property; the body is the JSON of req with
		// QUERYHCEPARAM false.
		AsyncHttpHelper.getInstance().post(this, HBApplication.REQURL + ConfigUtil.getPropertiesURL(this, "cardList_url"), reqParam, new HttpCallBack<CardListInfoRsp>() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, CardListInfoRsp response) {
				// Only RETCODE "AAAAAAA" fills cardList; any other code shows a search-failure
				// toast and leaves the list empty.
				if (response.getRETCODE().equals("AAAAAAA")) {
					cardList = response.getRESLIST();
				} else {
					ToastUtil.showToast(context, R.string.error_search_card_failure, Toast.LENGTH_SHORT);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, CardListInfoRsp errorResponse) {
				// Failure is handled by the base callback only, so cardList stays as cleared.
				super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dismissed here so the dialog does not outlive the activity.
		m_pDialog.dismiss();
	}

	private void init(){
		myListView = (MyListView) findViewById(R.id.card_open_choice_listview);
		// A local list that shadows the cardList field; it only feeds the list view and is never
		// sent to the server.
		List<Map<String, String>> cardList = new ArrayList<Map<String, String>>();
		Map<String, String> map1 = new HashMap<String, String>();
		map1.put("cardMedia", "云卡");
		map1.put("cardType", "云卡");
		Map<String, String> map2 = new HashMap<String, String>();
		map2.put("cardMedia", "手环");
		map2.put("cardType", "手环");
		cardList.add(map1);
		cardList.add(map2);
		// Passing callBack is what links a row tap to the cardInfo field read on confirm.
		CardOpenChoiceListViewAdapter cardOpenChoiceListViewAdapter = new CardOpenChoiceListViewAdapter(this, cardList, callBack);
		myListView.setAdapter(cardOpenChoiceListViewAdapter);
	}
}
