/*
 * Lets a user change a card's single-payment limit, daily limit and, for card type "1", the online
 * no-password limit, then sends the change to the server and, for other card types, also writes it
 * to the card. onClick validates the inputs into the strLimit fields and opens a password popup.
 * On a correct password the card medium picks the route: NFC reader or Bluetooth terminal for 大卡,
 * BLE scan and connect for 手环, or an immediate request for 云卡. mHandler message codes and
 * connectCallback move each step back onto the main thread. Every route posts the new limits
 * through chgCardCosumeLimit; checkChgResult then either finishes (type "1") or checks the card
 * serial, gets a server-encrypted random value and writes the limits to the card. Card-side
 * failures after the server accepted the change call rollbackConsumePwd, which resends the limits
 * captured in onCreate and ends the activity.
 */
package com.seltarix.icm.icmapp.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.seltarix.icm.blelib.comm.LAwatch.BLEReadCardOperatorImpl;
import com.seltarix.icm.blelib.comm.LAwatch.EmptyCircleOperator;
import com.seltarix.icm.blelib.interfaces.comm.ReadCardOperator;
import com.seltarix.icm.hcelib.hce.activity.ReadHceCardOperatorImpl;
import com.seltarix.icm.icmapp.HBApplication;
import com.seltarix.icm.icmapp.R;
import com.seltarix.icm.icmapp.bean.CardInfo;
import com.seltarix.icm.icmapp.bean.CommonInfoReq;
import com.seltarix.icm.icmapp.bean.DeviceInfo;
import com.seltarix.icm.icmapp.control.ICMProgressDialog;
import com.seltarix.icm.icmapp.control.SystemBarTintManager;
import com.seltarix.icm.icmapp.entity.req.CardChgConsumeReq;
import com.seltarix.icm.icmapp.entity.req.EncryptRandomReq;
import com.seltarix.icm.icmapp.entity.resp.EncryptRandomRsp;
import com.seltarix.icm.icmapp.entity.resp.UpdateNickNameRsp;
import com.seltarix.icm.icmapp.nfc.NFCBaseActivity;
import com.seltarix.icm.icmapp.util.AsyncHttpHelper;
import com.seltarix.icm.icmapp.util.ConfigUtil;
import com.seltarix.icm.icmapp.util.EnumDeviceType;
import com.seltarix.icm.icmapp.util.ExitApplication;
import com.seltarix.icm.icmapp.util.HttpCallBack;
import com.seltarix.icm.icmapp.util.LogUtil;
import com.seltarix.icm.icmapp.util.SharedPreferencesUtil;
import com.seltarix.icm.icmapp.util.StringUtil;
import com.seltarix.icm.icmapp.util.ToastUtil;
import com.seltarix.icm.icmapp.util.feedback.PublicWay;
import com.seltarix.icm.icmlib.BLEwatchOperatorImpl;
import com.seltarix.icm.icmlib.IUKeyInterface_HB;
import com.seltarix.icm.icmlib.ReadCardOperatorImpl;

import cz.msebera.android.httpclient.Header;

import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint({ "InflateParams", "DefaultLocale" })
public class CardChgCosumeLimitActivity extends NFCBaseActivity implements View.OnClickListener {
	private static final String TAG = "CardChgCosumeLimitActivity";

	private Context mContext;
	private ImageView btn_back;
	private TextView tv;
	private Button btnSubmit;
	private EditText single_limit_edit, oneday_limit_edit;
	private CardInfo cardInfo;
	// Replaced in showTerminalDialog by the JSON list saved under the "DEVICE" preference; only
	// the first entry marked default is used.
	LinkedList<DeviceInfo> deviceList = new LinkedList<DeviceInfo>();
	// deviceAddress is the terminal address, taken from the saved default device or from
	// DeviceChooseActivity. strLimitOnce and strLimitToday are set only after onClick validation
	// passes, and later handler steps and the card write read them from here.
	private String deviceAddress, strLimitOnce, strLimitToday;
	// These three old-limit fields are copied from the incoming cardInfo in onCreate, before any
	// edit, so rollbackConsumePwd can restore the server values and the returned cardInfo.
	private String oldOfflineConsumeLimitOnce;
	private String oldOnlineNoPwdLimit;
	private String oldOfflineConsumeLimitDay;
	private PasswordPopupWindow passWindow;
	// Bracelet address saved by an earlier successful change, keyed by org id plus serial number;
	// when empty, any scanned device is accepted.
	private String takeAddress;
	// Set for each scanned device and for each connect request; checkChgResult saves it as the
	// bracelet address, and the 20 s timeout compares it with takeAddress.
	private String address;
	// Looper of the BLE connect thread; onDestroy quits it so that thread can end.
	private Looper connectLooper;
	private EditText single_no_pwd_limit_edit;
	private TextView single_no_pwd_limit;
	//读卡器
	private ReadCardOperator readCard;
	// "1" selects the account route: the no-password field is shown, no reader is created and no
	// card write follows the server update.
	private String cardType;
	private ICMProgressDialog progressDialog;
	private LinearLayout singleNoPwd;
	private View shadowOnline;
	// Only assigned when cardType is "1"; on the other routes it stays null when passed to
	// getChgCosumeJson.
	private String strLimitOnceNoPwd;
	private BluetoothAdapter mBluetoothAdapter;
	//用于倒计时的计时器对象  
	private Timer timer;
	//计时器的任务  
	private TimerTask timerTask;
	
	// Main-thread dispatcher for the flow: 1 opens the bracelet dialog, 2 sends the server request
	// after a connect succeeds, 11 connects to a scanned bracelet, 48 handles a wrong card, and 88
	// hides the progress dialog. Background callbacks post here instead of touching views
	// themselves.
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					showBraceletDialog();//dialog
					break;
				case 2:
					// Built from the card number, org id, the three validated limits and the
					// account type; reached only through connectCallback success.
					CardChgConsumeReq chgCosumeReq2 = new CardChgConsumeReq();
					EmptyCircleOperator eco2 = new EmptyCircleOperator(mContext);
					chgCosumeReq2 = eco2.getChgCosumeJson(chgCosumeReq2, cardInfo.getCARDNO(), HBApplication.getOrgId(),
							strLimitOnce, strLimitOnceNoPwd, strLimitToday, cardInfo.getACCTTYPE());
		
					hideSoftInput(new View[] { single_limit_edit, oneday_limit_edit });
					progressDialog.setTitle(R.string.updating_consume_limit);
					progressDialog.show();
					chgCardCosumeLimit(chgCosumeReq2);
					break;
				case 11:
					// The connect call runs on its own thread with a Looper; the existing comment
					// notes the connect call must run off the main thread. Looper.loop() keeps
					// that thread alive for the callback until the screen is destroyed.
					final String connectAddress = (String) msg.obj;
					address = connectAddress;
					Thread thread1 = new Thread() {
						public void run() {
							Looper.prepare();
							connectLooper = Looper.myLooper();

							BLEwatchOperatorImpl.getInstance(mContext).stopScanBLE();
							//连接需放到子线程
							BLEwatchOperatorImpl.getInstance(mContext).connect(mContext, 262144,
									10, connectAddress, new connectCallback());
							// Blocks this thread until onDestroy calls quitSafely on
							// connectLooper.
							Looper.loop();
						}
					};

					// 启动线程
					thread1.start();
					break;
				// A wrong card rolls back the server change made before this, then the rollback
				// ends the activity.
				case 48:// 读卡器读卡失败
					ToastUtil.showToast(mContext, "读卡失败，请使用正确的卡片,", Toast.LENGTH_SHORT);
					rollbackConsumePwd();//失败回滚
					break;
				// Posted by the bracelet timeout and by failed connects, both of which can run off
				// the main thread, so hiding the dialog happens here.
				case 88:
					if (progressDialog != null) {
						progressDialog.hide();
					}
					break;
			}
		};
	};

	// Runs the result loop on the UI thread. address is overwritten for every device in the list,
	// and message 11 is posted for each device that matches takeAddress, or for every device when
	// takeAddress is empty. Each posted message starts its own connect thread.
	IUKeyInterface_HB.IScanBLECallback scanBLECallback = new IUKeyInterface_HB.IScanBLECallback() {

		@Override
		public void onSuccess(final List<BluetoothDevice> resultList) {
			 runOnUiThread(new Runnable() {
			 @Override
			 public void run() {
			 Log.e("wz", "找到蓝牙设备");
			 //对扫描到的每个设备信息进行解析
			 for (BluetoothDevice bluetoothDevice : resultList) {
				 address = bluetoothDevice.getAddress();
				Log.e("wz","address :"+address);
				if (address.equals(takeAddress) || TextUtils.isEmpty(takeAddress)) {
					Message msg = new Message();
					msg.what = 11;
					msg.obj = address;
					mHandler.sendMessage(msg);
				}
			 }
			 }
			 });
		}

		// Scan failures are not acted on; when takeAddress is known, the 20 s timer is what ends
		// the wait.
		@Override
		public void onFailure(int errorCode, String errorMsg) {

		}
	};
	//读卡器
	private boolean nfcDialogShown = false; //读卡器的dialog

	// The intent must carry a non-null "cardInfo" extra, because cardType and the card medium are
	// read from it directly.
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_update_card_cosume_limit);
		
		// The translucent status flag needs API 19, so older devices keep the default status bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { //4.4开始才有
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			
			tintManager.setStatusBarTintResource(R.color.status_bar_bg_blue); //通知栏所需颜色

		}
		
		mContext = this;
		PublicWay.activityList.add(CardChgCosumeLimitActivity.this);
		cardInfo = (CardInfo) getIntent().getSerializableExtra("cardInfo");
		cardType = cardInfo.getCARDTYPE();
		// Snapshot taken before initView and before any user edit; rollbackConsumePwd sends these
		// values back.
		oldOfflineConsumeLimitDay = cardInfo.getCONSUMESUMLIMIT();
		oldOfflineConsumeLimitOnce = cardInfo.getCONSUMELIMITONCE();
		oldOnlineNoPwdLimit = cardInfo.getCONSUMELIMITNOPWD();
		Log.d(TAG, "=== cardType = " + cardType);
		initView();
		//读卡器
		String cardMedia;
		// The reader implementation follows the card medium. None is created for cardType "1"
		// because that route never reads the card. An unrecognised medium also leaves readCard
		// null.
		if(!cardType.equals("1")){
			cardMedia = cardInfo.getCARDMEDIA();
			if (cardMedia.equals("大卡")) {//大卡
				readCard = new ReadCardOperatorImpl(mContext);
				// Only the 大卡 medium installs NFChandler, which reacts when a card is detected.
				initReaderCardHandler();

			} else if (cardMedia.equals("手环")) {//手环
				readCard = new BLEReadCardOperatorImpl(mContext);
			} else if (cardMedia.equals("云卡")) {//云卡
				readCard = new ReadHceCardOperatorImpl(mContext);
			}
		}
		// One progress dialog is shared by every step; each step retitles it before showing it.
		progressDialog = new ICMProgressDialog(mContext,
				mContext.getText(R.string.updating_consume_limit).toString());
	}
	
	@TargetApi(19)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		android.view.WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if(progressDialog!=null)
			progressDialog.dismiss();
		
			String cardMedia = cardInfo.getCARDMEDIA();
			if (!cardType.equals("1") && cardMedia.equals("大卡")) {
				HBApplication.mIcmLib.disConnect();
			} else if (cardMedia.equals("手环")) {//手环
				BLEwatchOperatorImpl.getInstance(mContext).stopScanBLE();
				BLEwatchOperatorImpl.getInstance(mContext).release();
			}
		if (connectLooper != null) {
			connectLooper.quitSafely();
		}
	}

	// Fills the fields from cardInfo through StringUtil.convertString, and hides the no-password
	// row, label, field and shadow unless cardType is "1".
	protected void initView() {

		btn_back = (ImageView) findViewById(R.id.header_white_btn_back);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(this);

		tv = (TextView) findViewById(R.id.header_white_title);
		tv.setText(getString(R.string.lable_consume));

		btnSubmit = (Button) findViewById(R.id.btn_confirm);
		btnSubmit.setOnClickListener(this);

		single_no_pwd_limit = (TextView) findViewById(R.id.single_no_pwd_limit);
		single_no_pwd_limit_edit = (EditText) findViewById(R.id.single_no_pwd_limit_edit);
		if(cardInfo.getCONSUMELIMITNOPWD()!=null && !"".equals(cardInfo.getCONSUMELIMITNOPWD())){
			single_no_pwd_limit_edit.setText(StringUtil.convertString(cardInfo.getCONSUMELIMITNOPWD()));
		}
		
		shadowOnline = findViewById(R.id.shadowOnline);
		singleNoPwd = (LinearLayout)findViewById(R.id.singleNoPwd);
		if(!cardType.equals("1")){
			singleNoPwd.setVisibility(View.GONE);
			single_no_pwd_limit.setVisibility(View.GONE);
			single_no_pwd_limit_edit.setVisibility(View.GONE);
			shadowOnline.setVisibility(View.GONE);
		}
		
		single_limit_edit = (EditText) findViewById(R.id.single_limit_edit);
		if(cardInfo.getCONSUMELIMITONCE()!=null && !"".equals(cardInfo.getCONSUMELIMITONCE())){
			single_limit_edit.setText(StringUtil.convertString(cardInfo.getCONSUMELIMITONCE()));
			// Moves the cursor to the end of the pre-filled value.
			single_limit_edit.setSelection(single_limit_edit.getText().toString().length());
		}
		
		oneday_limit_edit = (EditText) findViewById(R.id.oneday_limit_edit);
		if(cardInfo.getCONSUMESUMLIMIT()!=null && !"".equals(cardInfo.getCONSUMESUMLIMIT())){
			oneday_limit_edit.setText(StringUtil.convertString(cardInfo.getCONSUMESUMLIMIT()));
			oneday_limit_edit.setSelection(oneday_limit_edit.getText().toString().length());
		}
		
	}
	
	// Cancels and nulls both the task and the timer; it is also called from inside the task when
	// the timeout fires.
	private void stopTimer() {
		LogUtil.e("wz", "销毁timer");
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_confirm:
				strLimitOnce = single_limit_edit.getText().toString().trim();// 单笔限额
				if (TextUtils.isEmpty(strLimitOnce)) {
					ToastUtil.showToast(CardChgCosumeLimitActivity.this, R.string.error_single_limit, Toast.LENGTH_SHORT);
					single_limit_edit.requestFocus();
					return;
				}else if(!strLimitOnce.matches("^[0-9]{1,20}(\\.{0,1}[0-9]{1,2})?$")){
					ToastUtil.showToast(CardChgCosumeLimitActivity.this, R.string.only_single_limit_decimal, Toast.LENGTH_SHORT);
					single_limit_edit.requestFocus();
					return;
				}else if(Float.valueOf(strLimitOnce)>100000F){
					ToastUtil.showToast(CardChgCosumeLimitActivity.this, R.string.only_single_limit, Toast.LENGTH_SHORT);
					single_limit_edit.requestFocus();
					return;
				}
	
				strLimitToday = oneday_limit_edit.getText().toString().trim();// 日累计限额
				if (TextUtils.isEmpty(strLimitToday)) {
					ToastUtil.showToast(CardChgCosumeLimitActivity.this, R.string.error_oneday_limit, Toast.LENGTH_SHORT);
					single_limit_edit.requestFocus();
					return;
				}else if(!strLimitToday.matches("^[0-9]{1,20}(\\.{0,1}[0-9]{1,2})?$")){
					ToastUtil.showToast(CardChgCosumeLimitActivity.this, R.string.only_oneday_limit_decimal, Toast.LENGTH_SHORT);
					oneday_limit_edit.requestFocus();
					return;
				}else if(Float.valueOf(strLimitToday)>100000F){
					ToastUtil.showToast(CardChgCosumeLimitActivity.this, R.string.only_oneday_limit, Toast.LENGTH_SHORT);
					single_limit_edit.requestFocus();
					return;
				}else if(Float.valueOf(strLimitToday)<Float.valueOf(strLimitOnce)){
					ToastUtil.showToast(CardChgCosumeLimitActivity.this, R.string.single_greater_oneday, Toast.LENGTH_SHORT);
					single_limit_edit.requestFocus();
					return;
				}
				
				// Only type "1" collects the no-password limit; it is capped at 100000 but not
				// compared with the other two limits.
				if(cardType.equals("1")){//云卡、手环没有在线免密金额
					strLimitOnceNoPwd = single_no_pwd_limit_edit.getText().toString().trim();// 在线单笔免密限额
					if (TextUtils.isEmpty(strLimitOnceNoPwd)) {
						ToastUtil.showToast(CardChgCosumeLimitActivity.this, R.string.error_online_nopwd_limit, Toast.LENGTH_SHORT);
						single_no_pwd_limit_edit.requestFocus();
						return;
					}else if(!strLimitOnceNoPwd.matches("^[0-9]{1,20}(\\.{0,1}[0-9]{1,2})?$")){
						ToastUtil.showToast(CardChgCosumeLimitActivity.this, R.string.only_online_nopwd_limit_decimal, Toast.LENGTH_SHORT);
						single_no_pwd_limit_edit.requestFocus();
						return;
					}else if(Float.valueOf(strLimitOnceNoPwd)>100000F){
						ToastUtil.showToast(CardChgCosumeLimitActivity.this, R.string.only_online_nopwd_limit, Toast.LENGTH_SHORT);
						single_no_pwd_limit_edit.requestFocus();
						return;
					}
				}

				// Hides the keyboard first so it does not cover the popup shown at the bottom.
				hintKbTwo();
				// The popup checks the password. A wrong password only dismisses it; a correct one
				// starts the route for the card type and medium.
				passWindow = new PasswordPopupWindow((Activity) mContext, cardInfo, new PasswordPopupWindow.PwdVerifyCallback() {
					@Override
					public void onResult(boolean pwdCorrect, final CardInfo cardInfo, String strPwd) {
						passWindow.dismiss();
						String cardMedia = cardInfo.getCARDMEDIA();
						if (pwdCorrect) {
							if ((!cardType.equals("1"))) {
								cardMedia = cardInfo.getCARDMEDIA();
								if (cardMedia.equals("大卡")) {
									// isNFC waits for a tap that NFChandler handles, isDevice asks
									// for a Bluetooth terminal, and isNotNFCDevice ends on a
									// failure result page without any server call.
									EnumDeviceType type = getSupportDeviceType();
									switch (type) {
										case isNFC:
											//支持NFC
											showNFCdialog();
											nfcDialogShown = true;
											break;
										case isDevice:
											showTerminalDialog();
											break;
										case isNotNFCDevice:
											startActivity(OperationResultActivity.getIntent(mContext, "消费限额修改", false, "当前设备不支持NFC，请启用支付终端，并使用支付终端连接卡片"));
											break;
									}
								} else if (cardMedia.equals("手环")) {
									// The bracelet dialog is built through mHandler message 1, not
									// directly in this callback.
									Message msg = new Message();
									msg.what = 1;
									mHandler.sendMessage(msg);
								} else if (cardMedia.equals("云卡")) {
									// The 云卡 route has no connect step: it shows the status dialog
									// and posts the server request at once; checkChgResult then
									// reads the card through the HCE reader.
									showHCEDialog();
									
									CardChgConsumeReq chgCosumeReq = new CardChgConsumeReq();
									EmptyCircleOperator eco = new EmptyCircleOperator(mContext);
									chgCosumeReq = eco.getChgCosumeJson(chgCosumeReq, cardInfo.getCARDNO(), HBApplication.getOrgId(),
											strLimitOnce, strLimitOnceNoPwd, strLimitToday, cardInfo.getACCTTYPE());
									hideSoftInput(new View[] { single_limit_edit, oneday_limit_edit });
									chgCardCosumeLimit(chgCosumeReq);
								}
							} else {
								// For type "1" the request is keyed by the account id rather than
								// the card number. After a successful server change,
								// checkChgResult finishes without touching a card.
								CardChgConsumeReq chgCosumeReq1 = new CardChgConsumeReq();
								EmptyCircleOperator eco1 = new EmptyCircleOperator(mContext);
								chgCosumeReq1 = eco1.getChgCosumeJson(chgCosumeReq1, HBApplication.getAccId(), HBApplication.getOrgId(),
										strLimitOnce, strLimitOnceNoPwd, strLimitToday, cardInfo.getACCTTYPE());
								// An online account type of "06" or "07" replaces the account type
								// set by getChgCosumeJson.
								if ("06".equals(cardInfo.getACCTOLTYPE()) || "07".equals(cardInfo.getACCTOLTYPE())) {
									chgCosumeReq1.setACCTTYPE(cardInfo.getACCTOLTYPE());
								}
		
								hideSoftInput(new View[] { single_limit_edit, oneday_limit_edit });
								chgCardCosumeLimit(chgCosumeReq1);

							}
						}
					}
				});
				// Anchored to the root layout so the popup sits at the bottom centre.
				passWindow.showAtLocation((View) findViewById(R.id.LinearLayout_update_card_cosume_limit), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				break;
			case R.id.header_white_btn_back:
				finish();
				break;
			default:
				break;
		}
	}

	// Hides the keyboard for the focused view only if there is one; the second call repeats the
	// hide with HIDE_NOT_ALWAYS while the input method is still active.
	public void hintKbTwo() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			if (imm.isActive() && imm != null && getCurrentFocus().getWindowToken() != null) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	// Serialises the request with Gson and posts it to the URL configured as
	// "update_consume_limit_url". A response goes to checkChgResult. A transport failure hides the
	// dialog, disconnects mIcmLib for non-"1" cards and sends no rollback.
	public void chgCardCosumeLimit(CardChgConsumeReq chgNameReq) {
		progressDialog.setTitle(R.string.updating_consume_limit);
		progressDialog.show();
		Gson gson = new Gson();
		String reqParam = gson.toJson(chgNameReq);
		LogUtil.e(TAG, "修改卡片消费限额上送报文参数" + reqParam);

		AsyncHttpHelper.getInstance().post(CardChgCosumeLimitActivity.this,
				HBApplication.REQURL + ConfigUtil.getPropertiesURL(this, "update_consume_limit_url"),
				reqParam,
				new HttpCallBack<UpdateNickNameRsp>() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String rawJsonResponse, UpdateNickNameRsp response) {
						Gson gson = new Gson();
						LogUtil.e("xg", "修改卡片消费限额响应报文response :" + gson.toJson(response));
						checkChgResult(response);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, String rawJsonData,
							UpdateNickNameRsp errorResponse) {
						super.onFailure(statusCode, headers, throwable, rawJsonData,
								errorResponse);
						progressDialog.hide();
						if (!cardType.equals("1")) {
							HBApplication.mIcmLib.disConnect();
						}
					}

				});
	}
	
	// "AAAAAAA" is the only code treated as success. For type "1", the edited limits go into
	// cardInfo, the result is returned with code 1 and the activity finishes. For other types the
	// card is checked and written next. Any other code hides the dialog, disconnects and shows a
	// message chosen by code.
	private void checkChgResult(UpdateNickNameRsp userRsp) {
		String code = userRsp.getRETCODE();
		String cardMedia = cardInfo.getCARDMEDIA();
		if (code.equals("AAAAAAA")) {
			if (cardType.equals("1")) {

				progressDialog.hide();

				cardInfo.setCONSUMELIMITONCE(StringUtil.convertString2(single_limit_edit.getText().toString().trim()));
				cardInfo.setCONSUMESUMLIMIT(StringUtil.convertString2(oneday_limit_edit.getText().toString().trim()));
				cardInfo.setCONSUMELIMITNOPWD(StringUtil.convertString2(single_no_pwd_limit_edit.getText().toString().trim()));
				startActivity(OperationResultActivity.getIntent(CardChgCosumeLimitActivity.this, "消费限额修改", true, "消费限额修改成功"));

				Intent intent = new Intent();
				intent.putExtra("cardInfo", cardInfo);
				setResult(1, intent);
				finish();

			} else {
				String AID = HBApplication.getOrgOfflineAID();
				LogUtil.e(TAG, "AID :"+AID);
				// The bracelet needs connectApdu before readCard can exchange commands with it.
				if (cardMedia.equals("手环")) {
					BLEwatchOperatorImpl.getInstance(CardChgCosumeLimitActivity.this).connectApdu();
				}
				//校验卡序列号
				String strSerialNO = cardInfo.getCARDSERIALNO();
				// The serial read from the card must match the stored one, ignoring case; an empty
				// value on either side counts as a mismatch and leads to rollback through message
				// 48.
				String strUid = readCard.getCardSerialNo(AID);//静默获取序列号
				if(TextUtils.isEmpty(strSerialNO)||TextUtils.isEmpty(strUid)||!strSerialNO.equalsIgnoreCase(strUid)){
					mHandler.sendEmptyMessage(48);
				}else{
					//存address
					String orgId = HBApplication.getOrgId();
					// showBraceletDialog looks this up with org id plus the upper-cased stored
					// serial; here the key uses the serial as the reader returned it.
					SharedPreferencesUtil.storageSP(SharedPreferencesUtil.ORGANDCARDNAME,orgId+strUid,address);
					String strRandom = readCard.getRandomNumber(AID);
					// With no random value the card cannot be written, so the server change is
					// reverted.
					if(strRandom==null){
						rollbackConsumePwd();//失败回滚
					}else{
						// The random value is sent with the serial, card number and online account
						// type so the server can encrypt it for this card.
						sendRandomforEncrypt(strRandom, cardInfo.getCARDSERIALNO(), cardInfo.getCARDNO(),
								cardInfo.getACCTOLTYPE());
					}
				}
			
			} 

		} else {
			progressDialog.hide();
			if (!cardType.equals("1")) {
				HBApplication.mIcmLib.disConnect();
			}
			// CAM2700 to CAM2708 each map to a specific failure text, with 2700 and 2701 sharing
			// one; any other code gets the generic failure page.
			switch (code) {
				case "CAM2700":
					startActivity(OperationResultActivity.getIntent(mContext, "消费限额修改", false,
							"消费限额修改失败，系统错误"));
					break;
				case "CAM2701":
					startActivity(OperationResultActivity.getIntent(mContext, "消费限额修改", false,
							"消费限额修改失败，系统错误"));
					break;
				case "CAM2702":
					startActivity(OperationResultActivity.getIntent(mContext, "消费限额修改", false,
							"消费限额修改失败，数据库错误"));
					break;
				case "CAM2703":
					startActivity(OperationResultActivity.getIntent(mContext, "消费限额修改", false,
							"消费限额修改失败，机构信息不存在"));
					break;
				case "CAM2704":
					startActivity(OperationResultActivity.getIntent(mContext, "消费限额修改", false,
							"消费限额修改失败，单笔限额不能大于卡片机构最大余额"));
					break;
				case "CAM2705":
					startActivity(OperationResultActivity.getIntent(mContext, "消费限额修改", false,
							"消费限额修改失败，单日限额不能大于卡片机构最大余额"));
					break;
				case "CAM2706":
					startActivity(OperationResultActivity.getIntent(mContext, "消费限额修改", false,
							"消费限额修改失败，单笔限额不能大于一卡通账户机构最大余额"));
					break;
				case "CAM2707":
					startActivity(OperationResultActivity.getIntent(mContext, "消费限额修改", false,
							"消费限额修改失败，单日限额不能大于一卡通账户机构最大余额"));
					break;
				case "CAM2708":
					startActivity(OperationResultActivity.getIntent(mContext, "消费限额修改", false,
							"消费限额修改失败，单笔免密限额不能大于一卡通账户机构最大余额"));
					break;
				default:
					startActivity(OperationResultActivity.getIntent(mContext, "消费限额修改", false, "消费限额修改失败"));
					break;
			}
		}
	}
	
	// Full-screen dialog for the Bluetooth terminal route; its back button finishes the whole
	// activity. Start reads the saved device list and connects to the default device on a new
	// thread, and connectCallback then posts message 2. With no saved list, getBtAddress opens
	// DeviceChooseActivity instead.
	private void showTerminalDialog() {
		View terminalDialogView = LayoutInflater.from(this).inflate(R.layout.activity_card_reader, null);
		tvTip = (TextView) terminalDialogView.findViewById(R.id.tv_card_reader_tip);
		ivTip = (ImageView) terminalDialogView.findViewById(R.id.iv_card_reader_tip);
		TextView tvTitle = (TextView) terminalDialogView.findViewById(R.id.header_white_title);
		tvTitle.setText(getString(R.string.lable_consume));
	
		ImageView btn_back = (ImageView) terminalDialogView.findViewById(R.id.header_white_btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		ivTip.setImageResource(R.drawable.img_terminal_reader);
		tvTip.setText(R.string.open_terminal_tip);
		Button start;
		start = (Button) terminalDialogView.findViewById(R.id.btn_card_ready);
		start.setVisibility(View.VISIBLE);
		
		final Dialog Terminaldialog = new Dialog(this, R.style.dialog);
		Terminaldialog.setContentView(terminalDialogView);
		Terminaldialog.show();
		Terminaldialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		
		start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String devices = PreferenceManager.getDefaultSharedPreferences((CardChgCosumeLimitActivity.this)).getString(
						"DEVICE", "");
				Gson gson = new Gson();
				progressDialog.setTitle(R.string.connecting_bluetooth_terminal);
				progressDialog.show();
				if (devices != null && !"".equals(devices)) {
					// 把Gson串转化为DeviceInfo列表
					deviceList = gson.fromJson(devices, new TypeToken<LinkedList<DeviceInfo>>() {
					}.getType());
					// Stops at the first device marked default. If none is marked, deviceAddress
					// keeps its earlier value, which is null on first use.
					for (int i = 0; i < deviceList.size(); i++) {
						DeviceInfo tem = deviceList.get(i);
						if (tem.isISDEFAULT()) {
							deviceAddress = tem.getADDRESS();
							break;
						}
					}
					LogUtil.d(TAG, "=== deviceAddress = " + deviceAddress);
					Thread thread1 = new Thread() {
						public void run() {
							HBApplication.mIcmLib.connect(mContext, 262144, 10, deviceAddress,new connectCallback());
						}
					};
		
					// 启动线程
					thread1.start();
		
				} else
					getBtAddress();
			}
		});
	}
	
	// Full-screen dialog for the bracelet route. Start looks up the saved bracelet address, starts
	// a BLE scan handled by scanBLECallback, and, when an address is known, arms a 20 s timeout.
	// With no adapter or Bluetooth turned off, it shows a toast and finishes.
	private void showBraceletDialog() {
		View terminalDialogView = LayoutInflater.from(this).inflate(R.layout.activity_card_reader, null);
		tvTip = (TextView) terminalDialogView.findViewById(R.id.tv_card_reader_tip);
		ivTip = (ImageView) terminalDialogView.findViewById(R.id.iv_card_reader_tip);
		TextView tvTitle = (TextView) terminalDialogView.findViewById(R.id.header_white_title);
		tvTitle.setText(getString(R.string.lable_consume));

		ImageView btn_back = (ImageView) terminalDialogView.findViewById(R.id.header_white_btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		ivTip.setImageResource(R.drawable.img_card_reader_hand);
		tvTip.setText(R.string.open_bracelet_tip);
		Button start;
		start = (Button) terminalDialogView.findViewById(R.id.btn_card_ready);
		start.setText(R.string.start_connect_bracelet);
		start.setVisibility(View.VISIBLE);

		final Dialog Terminaldialog = new Dialog(this, R.style.dialog);
		Terminaldialog.setContentView(terminalDialogView);
		Terminaldialog.show();
		Terminaldialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		
		start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				progressDialog.setTitle(R.string.connecting_bracelet_card);
				progressDialog.show();
				String orgId = HBApplication.getOrgId();
				String cardserialno = cardInfo.getCARDSERIALNO();
				// Upper-cased so the lookup key has the form org id plus upper-case serial.
				cardserialno = cardserialno.toUpperCase();
				takeAddress = SharedPreferencesUtil.takeSP(SharedPreferencesUtil.ORGANDCARDNAME,orgId+cardserialno);
				LogUtil.e("wz","takeAddress :"+takeAddress);
				BLEwatchOperatorImpl.getInstance(mContext).init(mContext);
				mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
				if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
					BLEwatchOperatorImpl.getInstance(mContext).scanBLE(scanBLECallback, mContext, cardInfo);
					// No timeout is armed when no address was saved, so the wait then ends only on
					// a connect result or when the user leaves.
					if (!TextUtils.isEmpty(takeAddress)) {
						//开启计时器，20秒未连上手环自动关闭  
						timer = new Timer();
						timerTask = new TimerTask() {
							@Override
							public void run() {
								// 关闭timer  
								stopTimer();
								// Runs on the timer thread after 20000 ms. A matching scan result
								// sets address before the connect finishes, so once a match was
								// seen the timeout does nothing even if the connect is still
								// pending.
								if (TextUtils.isEmpty(address) || !address.equals(takeAddress)) {
									// 连接超时  
									BLEwatchOperatorImpl.getInstance(mContext).stopScanBLE();
									mHandler.sendEmptyMessage(88);
									ToastUtil.showToast(mContext, R.string.bracelet_connect_failure, Toast.LENGTH_SHORT);
									finish();
								}
							}
						};
						//设定指定的时间time,此处为20000毫秒	  
						timer.schedule(timerTask, 20000);
					}

				} else {
					ToastUtil.showToast(CardChgCosumeLimitActivity.this, "蓝牙没有开启，请开启本机蓝牙", Toast.LENGTH_SHORT);
					finish();
				}
				}

		});
	}

	// Status-only dialog for the 云卡 route: no start button, and its back button finishes the
	// activity.
	private void showHCEDialog() {
		View terminalDialogView = LayoutInflater.from(this).inflate(R.layout.activity_card_reader, null);
		tvTip = (TextView) terminalDialogView.findViewById(R.id.tv_card_reader_tip);
		ivTip = (ImageView) terminalDialogView.findViewById(R.id.iv_card_reader_tip);
	
		TextView tvTitle = (TextView) terminalDialogView.findViewById(R.id.header_white_title);
		tvTitle.setText(R.string.update_consume_limit);
	
		ImageView btn_back = (ImageView) terminalDialogView.findViewById(R.id.header_white_btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	
		ivTip.setImageResource(R.drawable.img_card_reader_tips);
		tvTip.setText(R.string.updating_consume_limit);
	
		final Dialog Terminaldialog = new Dialog(this, R.style.dialog);
		Terminaldialog.setContentView(terminalDialogView);
		Terminaldialog.show();
		Terminaldialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
	}
	// Each view's window token is passed to the input method so the keyboard closes whichever
	// field held it.
	public void hideSoftInput(View[] view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		for (int i = 0; i < view.length; i++) {
			imm.hideSoftInputFromWindow(view[i].getWindowToken(), 0);
		}
	}
	@SuppressLint("HandlerLeak")
	private void initReaderCardHandler() {
		NFChandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (!isFinishing()) {
					super.handleMessage(msg);
					switch (msg.what) {
						case 1000:// 侦测到接触设备
							if (nfcDialogShown) {
								closeNFCdialog();
							} else {
								return;
							}
		
							CardChgConsumeReq chgCosumeReq = new CardChgConsumeReq();
							EmptyCircleOperator eco = new EmptyCircleOperator(mContext);
							chgCosumeReq = eco.getChgCosumeJson(chgCosumeReq, cardInfo.getCARDNO(), HBApplication.getOrgId(),
									strLimitOnce, strLimitOnceNoPwd, strLimitToday, cardInfo.getACCTTYPE());
							hideSoftInput(new View[] { single_limit_edit, oneday_limit_edit });
		
							//校验卡序列号
							String strSerialNO = cardInfo.getCARDSERIALNO();
							String AID = HBApplication.getOrgOfflineAID();
							String strUid = readCard.getCardSerialNo(AID);//静默获取序列号
							if(TextUtils.isEmpty(strSerialNO)||TextUtils.isEmpty(strUid)||!strSerialNO.equalsIgnoreCase(strUid)){
								ToastUtil.showToast(mContext, "读卡失败，请使用正确的卡片,", Toast.LENGTH_SHORT);
								finish();
							}else{
								chgCardCosumeLimit(chgCosumeReq);
							}
		
							break;
					}
				}
			}
		};
		
	}
	// Wraps the encrypt request in a CommonInfoReq with url "getEnRandom" and posts it to the URL
	// configured as "deposit_url". Code "B0000" carries the encrypted random used to write the
	// card. Any other code, a failed write or a transport failure disconnects mIcmLib and calls
	// rollbackConsumePwd.
	public void sendRandomforEncrypt(String strRandom, String cardSerialNo, String cardNo, String accountType) {
		// 通讯
		EncryptRandomReq qReq = new EncryptRandomReq();
		EmptyCircleOperator eco = new EmptyCircleOperator(mContext);
		EncryptRandomReq enRandomReqJson = eco.getEnRandomJson(qReq, strRandom, cardSerialNo, cardNo);
	
		CommonInfoReq comReq = new CommonInfoReq();
		comReq.setParams(enRandomReqJson);
		comReq.setUrl("getEnRandom");
		Gson gson = new Gson();
		String jsonData = gson.toJson(comReq);
	
		AsyncHttpHelper.getInstance().post(mContext, HBApplication.REQURL + ConfigUtil.getPropertiesURL(mContext, "deposit_url"),
				jsonData, new HttpCallBack<EncryptRandomRsp>() {
				@Override
					public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, EncryptRandomRsp response) {
					
					progressDialog.hide();
					if (response.getRspnInfo().getCode().equals("B0000")) {
						String enRandom = response.getEnCardRandom();
		
						Boolean bRet;
		
						// 写卡写入消费限额
						bRet = readCard.writeCardCosumeLimit(enRandom, strLimitOnce, strLimitToday);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								HBApplication.mIcmLib.disConnect();
							}
						});
						if (bRet) {
							startActivity(OperationResultActivity.getIntent(CardChgCosumeLimitActivity.this,
									"消费限额修改", true, "消费限额修改成功"));
		
							// The returned cardInfo gets the two written limits; the no-password
							// value is left as it was.
							cardInfo.setCONSUMELIMITONCE(StringUtil.convertString2(single_limit_edit.getText().toString().trim()));
							cardInfo.setCONSUMESUMLIMIT(StringUtil.convertString2(oneday_limit_edit.getText().toString().trim()));
		
							Intent intent = new Intent();
							intent.putExtra("cardInfo", cardInfo);
							setResult(1, intent);
							finish();
						} else {
							progressDialog.hide();
							rollbackConsumePwd();//失败回滚
						}
					} else {
						// 关闭设备
						HBApplication.mIcmLib.disConnect();
		
						rollbackConsumePwd();//失败回滚
					}
				}
		
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBytes, Throwable throwable) {
					super.onFailure(statusCode, headers, responseBytes, throwable);
					// 关闭设备
					HBApplication.mIcmLib.disConnect();
					progressDialog.hide();
				rollbackConsumePwd();//失败回滚
			 }
		
		 });

	}
	// Request code 128 ties the DeviceChooseActivity result to onActivityResult.
	public void getBtAddress() {
		// 选择蓝牙设备
		Intent serverIntent = new Intent(this, DeviceChooseActivity.class);
		startActivityForResult(serverIntent, 128);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil.d(TAG, "=== onActivityResult resultCode =" + resultCode);
		switch (requestCode) {
			case 128:
				if (resultCode == 1) {
					deviceAddress = data.getExtras().getString(HBApplication.EXTRA_DEVICE_ADDRESS);
					LogUtil.d(TAG, "=== strDevAddress " + deviceAddress);

					CardChgConsumeReq chgCosumeReq = new CardChgConsumeReq();
					EmptyCircleOperator eco = new EmptyCircleOperator(mContext);
					chgCosumeReq = eco.getChgCosumeJson(chgCosumeReq, cardInfo.getCARDNO(), HBApplication.getOrgId(),
							strLimitOnce, strLimitOnceNoPwd, strLimitToday, cardInfo.getACCTTYPE());
					hideSoftInput(new View[] { single_limit_edit, oneday_limit_edit });
		
					chgCardCosumeLimit(chgCosumeReq);
				}
				break;
		}
	}
	//失败回滚
	private void rollbackConsumePwd(){
		CardChgConsumeReq chgCosumeReq = new CardChgConsumeReq();
		EmptyCircleOperator eco = new EmptyCircleOperator(CardChgCosumeLimitActivity.this);
		chgCosumeReq = eco.getChgCosumeJson(chgCosumeReq, cardInfo.getCARDNO(), HBApplication.getOrgId(),
				StringUtil.convertString(oldOfflineConsumeLimitOnce), StringUtil.convertString(oldOnlineNoPwdLimit),
				StringUtil.convertString(oldOfflineConsumeLimitDay), cardInfo.getACCTTYPE());
		Gson gson = new Gson();
		String reqParam = gson.toJson(chgCosumeReq);
		LogUtil.e(TAG, "修改卡片消费限额上送报文参数"+reqParam);
		
		AsyncHttpHelper.getInstance().post(CardChgCosumeLimitActivity.this,
				HBApplication.REQURL + ConfigUtil.getPropertiesURL(CardChgCosumeLimitActivity.this, "update_consume_limit_url"),
				reqParam,
				new HttpCallBack<UpdateNickNameRsp>() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String rawJsonResponse, UpdateNickNameRsp response) {
						Gson gson = new Gson();
						LogUtil.e("xg", "修改卡片消费限额响应报文response :" + gson.toJson(response));
						startActivity(OperationResultActivity.getIntent(CardChgCosumeLimitActivity.this, "消费限额修改", false, "消费限额修改失败"));
						progressDialog.hide();
						
						cardInfo.setCONSUMELIMITONCE(oldOfflineConsumeLimitOnce);
						cardInfo.setCONSUMESUMLIMIT(oldOfflineConsumeLimitDay);
						cardInfo.setCONSUMELIMITNOPWD(oldOnlineNoPwdLimit);
						Intent intent = new Intent();
						intent.putExtra("cardInfo", cardInfo);
						setResult(1, intent);
						finish();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, String rawJsonData,
							UpdateNickNameRsp errorResponse) {
						super.onFailure(statusCode, headers, throwable, rawJsonData,
								errorResponse);
						startActivity(OperationResultActivity.getIntent(CardChgCosumeLimitActivity.this, "消费限额修改", false, "消费限额修改失败"));
						progressDialog.hide();
						
						cardInfo.setCONSUMELIMITONCE(oldOfflineConsumeLimitOnce);
						cardInfo.setCONSUMESUMLIMIT(oldOfflineConsumeLimitDay);
						cardInfo.setCONSUMELIMITNOPWD(oldOnlineNoPwdLimit);
						Intent intent = new Intent();
						intent.putExtra("cardInfo", cardInfo);
						setResult(1, intent);
						finish();
					}

				});
	}
	// Shared by the terminal connect and the bracelet connect. Error code 0 posts message 2, which
	// builds and sends the server request on the main thread. Any other code hides the dialog
	// through message 88, shows a toast and finishes.
	public class connectCallback implements IUKeyInterface_HB.OnSafeCallback<String> {

		@Override
		public void onResult(int errorCode, String result) {
		
			LogUtil.e(TAG, "=== connectCallback errorCode :" + errorCode);
			if (errorCode == 0) { // 成功
				ToastUtil.showToast(mContext, "连接成功", Toast.LENGTH_SHORT);
				mHandler.sendEmptyMessage(2);
			} else {
				mHandler.sendEmptyMessage(88);
				ToastUtil.showToast(mContext, R.string.bracelet_connect_failure, Toast.LENGTH_SHORT);
				finish();
			}
		}
	}
}
