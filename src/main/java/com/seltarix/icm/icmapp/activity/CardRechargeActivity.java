/*
 * Runs the card recharge screen: the user picks a preset or custom amount, loads the available pay
 * channels from the server, chooses one, and then confirms. `payChannel` posts a `searchPaylist`
 * request and hands the returned channel list to `handler`, which works out which channels to
 * offer and opens a `SelectPicPopupWindow` wired to `itemsOnClick`. Pressing recharge calls
 * `ResendConfirm`, which first resends any request stored in the `LOAD_LIST` preferences for this
 * card and only then shows the password popup. `pwdVerifyCallback` starts `RechargeActivity` with
 * the amount, password, card, channel flag and card type, then finishes this screen. `money`,
 * `select`, `Flag` and `cardtype` are the state these steps share.
 */
package com.seltarix.icm.icmapp.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.seltarix.icm.blelib.comm.LAwatch.EmptyCircleOperator;
import com.seltarix.icm.icmapp.HBApplication;
import com.seltarix.icm.icmapp.R;
import com.seltarix.icm.icmapp.activity.PasswordPayPopupWindow.PwdVerifyCallback;
import com.seltarix.icm.icmapp.bean.CardInfo;
import com.seltarix.icm.icmapp.bean.CommonInfoReq;
import com.seltarix.icm.icmapp.control.ICMProgressDialog;
import com.seltarix.icm.icmapp.entity.req.PayChannelReq;
import com.seltarix.icm.icmapp.entity.resp.OutletType;
import com.seltarix.icm.icmapp.entity.resp.PayChannelResp;
import com.seltarix.icm.icmapp.entity.resp.QCRetroCollectionconfirmResp;
import com.seltarix.icm.icmapp.entity.resp.RspnInfo;
import com.seltarix.icm.icmapp.entity.resp.WriteCardResp;
import com.seltarix.icm.icmapp.util.AsyncHttpHelper;
import com.seltarix.icm.icmapp.util.CashierInputFilter;
import com.seltarix.icm.icmapp.util.ConfigUtil;
import com.seltarix.icm.icmapp.util.HttpCallBack;
import com.seltarix.icm.icmapp.util.LogUtil;
import com.seltarix.icm.icmapp.util.SharedPreferencesUtil;
import com.seltarix.icm.icmapp.util.ToastUtil;
import com.seltarix.icm.icmapp.util.ToolKits;

import cz.msebera.android.httpclient.Header;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 卡片充值
 * 
 */
public class CardRechargeActivity extends BaseActivity implements
		OnClickListener {
	/**
	 * Shows the last four characters of the card number, or the whole number when it has four or
	 * fewer; it is hidden when the card has no number.
	 */
	private TextView tv_account;
	/**
	 * Shows `CARDBALANCE` divided by 100, with two decimals and the coin label.
	 */
	private TextView tv_blance;
	/**
	 * Shows the name of the pay channel chosen in the popup.
	 */
	private TextView tv_style;
	private ImageView iv_back;
	private Button btn_recharge;
	private RelativeLayout rl_select_pay_mode;
	/**
	 * Builds the pay channel request body used by `payChannel`.
	 */
	private EmptyCircleOperator eco;

	/**
	 * The six amount tiles below each have a container, a main text and a sub text; `onClick`
	 * highlights one of them and `clearSelection` resets all of them.
	 */
	private LinearLayout amount20;
	private LinearLayout amount30;
	private LinearLayout amount50;
	private LinearLayout amount100;
	private LinearLayout amount200;
	private LinearLayout amountInput;
	private TextView tvAmount20;
	private TextView tvAmount30;
	private TextView tvAmount50;
	private TextView tvAmount100;
	private TextView tvAmount200;
	private TextView tvAmountInput;
	private TextView tvSubAmount20;
	private TextView tvSubAmount30;
	private TextView tvSubAmount50;
	private TextView tvSubAmount100;
	private TextView tvSubAmount200;
	private TextView tvSubAmountInput;

	/**
	 * Amount as text, either a preset such as "20" or a validated custom entry; it stays null
	 * until a tile is chosen and is passed on as the "money" extra.
	 */
	private String money;
	private CardInfo cardInfo;
	/**
	 * Channel code set by `itemsOnClick`: "1", "2", "3" or "4"; it is also written to the shared
	 * "flag" preference.
	 */
	private String Flag;
	/**
	 * Becomes true once a channel row is tapped; the recharge button refuses to go on while it is
	 * false.
	 */
	private boolean select = false;

	/**
	 * Copied from `cardInfo` when the channel list is handled, and forwarded to
	 * `RechargeActivity`.
	 */
	private String cardtype;
	ICMProgressDialog dialog;
	PasswordPayPopupWindow passWindow;
	private Context mContext;
	// 获取渠道列表
	private String jsonData;

	/**
	 * Runs on the thread that created the activity; message 1 carries the `List<OutletType>` from
	 * `payChannel`.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				@SuppressWarnings("unchecked")
				List<OutletType> type = (List<OutletType>) msg.obj;
				// 拿到列表中得值，显示出来即可！
				LogUtil.e("qc", "type :" + (type == null ? 0 : type.size()));
				// A null or empty list shows `lable_info9` and closes the screen.
				if (type != null && type.size() >= 1) {

					// 如果该账户有银行绑定记录时，判断可充值方式！
					boolean online = false;
					boolean bank = false;
					boolean alipay = false;
					boolean weixinpay = false;
					cardtype = cardInfo.getCARDTYPE();
					LogUtil.e("qc", "账户类型cardtype :" + cardtype);

					String CARDBANKACCOUNT = cardInfo.getCARDBANKACCOUNT();
					// For card type "1" the online option is never offered. Example: list types
					// "1" and "4" give alipay and weixinpay, but not bank.
					if (cardtype.equals("1")) {
						if (type.size() > 1) {
							// Probe objects that carry only an outlet type; `contains` matches
							// them through `OutletType.equals`.
							OutletType bankType = new OutletType();
							bankType.setOutletType("2");
							OutletType alipayType = new OutletType();
							alipayType.setOutletType("1");
							OutletType weixinpayType = new OutletType();
							weixinpayType.setOutletType("4");

							// Bank is offered only when the card has a non-empty bank account,
							// even if the server lists channel "2".
							if (CARDBANKACCOUNT != null
									&& !"".equals(CARDBANKACCOUNT)) {
								if (type.contains(bankType))
									bank = true;
							}
							if (type.contains(alipayType))
								alipay = true;
							if (type.contains(weixinpayType))
								weixinpay = true;
							online = false;
						} else {
							// With exactly one entry only that entry is checked, and bank still
							// needs a bank account.
							OutletType item = type.get(0);
							if (item.getOutletType().equals("1")) {
								alipay = true;
							} else if (item.getOutletType().equals("2")) {
								if (CARDBANKACCOUNT != null
										&& !"".equals(CARDBANKACCOUNT)) {
									bank = true;
								}
							} else if (item.getOutletType().equals("4")) {
								weixinpay = true;
							}
						}
					} else {
						// For any other card type online is always true, so the popup is always
						// shown.
						online = true;
						OutletType bankType = new OutletType();
						bankType.setOutletType("2");
						OutletType alipayType = new OutletType();
						alipayType.setOutletType("1");
						OutletType weixinpayType = new OutletType();
						weixinpayType.setOutletType("4");

						if (CARDBANKACCOUNT != null
								&& !"".equals(CARDBANKACCOUNT)) {
							bank = type.contains(bankType) ? true : false;
						}
						alipay = type.contains(alipayType) ? true : false;
						weixinpay = type.contains(weixinpayType) ? true : false;
					}

					// If no channel is usable, an error toast appears and the screen stays open.
					if (alipay || bank || online || weixinpay) {
						
						// `menuWindow` is first assigned here; `itemsOnClick` dereferences it, so
						// it relies on this popup having been shown.
						menuWindow = new SelectPicPopupWindow(
								CardRechargeActivity.this,cardInfo,online,bank, alipay,weixinpay,
								itemsOnClick);
						// 显示窗口
						menuWindow.showAtLocation((View)
								CardRechargeActivity.this
										.findViewById(R.id.ll),
								Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
								0); // 设置layout在PopupWindow中显示的位置
					}else {
						ToolKits.showCommonTosat(mContext, false, ToolKits.getStringbyId(
								mContext, R.string.error_pay_channel), 0);
					}
				} else {
					ToastUtil.showToast(CardRechargeActivity.this,
							getString(R.string.lable_info9), 0);
					finish();
				}

				break;

			case 2:
				// Shows the `error_quancun` message and closes the screen.
				ToolKits.showCommonTosat(mContext, false, ToolKits.getStringbyId(
						mContext, R.string.error_quancun), 0);
				finish();
				break;

			default:
				break;

			}
		}
	};

	SelectPicPopupWindow menuWindow; // 自定义菜单

	/**
	 * Expects a non-null `CardInfo` extra named "cardInfo" whose `CARDMEDIA` is non-null, because
	 * `equals` is called on both without checks.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card_rechard);
		dialog = new ICMProgressDialog(this, getString(R.string.lable_hold));
		mContext = this;
		eco = new EmptyCircleOperator(mContext);
		TextView tvTitle = (TextView) findViewById(R.id.header_white_title);
		iv_back = (ImageView) findViewById(R.id.header_white_btn_back);
		tv_account = (TextView) findViewById(R.id.tv_account);
		tv_blance = (TextView) findViewById(R.id.tv_blance);
		tv_style = (TextView) findViewById(R.id.tv_style);
		btn_recharge = (Button) findViewById(R.id.btn_recharge);
		rl_select_pay_mode = (RelativeLayout) findViewById(R.id.rl_select_pay_mode);
		iv_back.setOnClickListener(this);
		btn_recharge.setOnClickListener(this);
		rl_select_pay_mode.setOnClickListener(this);

		TextView tvAccountName = (TextView) findViewById(R.id.tv_accountName);
		Intent intent = getIntent();
		cardInfo = (CardInfo) intent.getSerializableExtra("cardInfo");
		// A non-empty media other than "主账户" gets the card recharge title and the card name. The
		// main account instead falls back to a default name when the card name is empty.
		if (!cardInfo.getCARDMEDIA().equals("主账户")
				&& !"".equals(cardInfo.getCARDMEDIA())) {
			tvTitle.setText(getString(R.string.lable_card_charge2));
			tvAccountName.setText(cardInfo.getCARDNNAME());
		} else {
			tvTitle.setText(getString(R.string.lable_one_card_main_charge));
			if (cardInfo.getCARDNNAME() == null
					|| "".equals(cardInfo.getCARDNNAME()))
				tvAccountName.setText(getString(R.string.lable_one_card_main));
			else
				tvAccountName.setText(cardInfo.getCARDNNAME());
		}

		// Without a card number, the number and its surrounding labels are hidden.
		if (cardInfo.getCARDNO() == null || "".equals(cardInfo.getCARDNO())) {
			TextView tv_account_be = (TextView) findViewById(R.id.tv_account_be);
			TextView tv_account_en = (TextView) findViewById(R.id.tv_account_en);
			tv_account_be.setVisibility(View.GONE);
			tv_account_en.setVisibility(View.GONE);
			tv_account.setVisibility(View.GONE);

		} else {
			if (cardInfo.getCARDNO().length() > 4)
				tv_account.setText(cardInfo.getCARDNO().substring(
						cardInfo.getCARDNO().length() - 4,
						cardInfo.getCARDNO().length()));
			else
				tv_account.setText(cardInfo.getCARDNO());

		}

		DecimalFormat decimalFormat = new DecimalFormat("0.00");
		// The balance must parse as a double. Example: "1234" gives 12.34 and is shown as "12.34"
		// plus the coin label.
		tv_blance.setText(decimalFormat.format(Double.valueOf(cardInfo
				.getCARDBALANCE()) / 100) + getString(R.string.lable_coin));
		initAmountInput();

	}

	/**
	 * Binds the five preset tiles and the custom tile, sending every click to `onClick`.
	 */
	private void initAmountInput() {
		amount20 = (LinearLayout) findViewById(R.id.btn_recharge_20);
		tvAmount20 = (TextView) findViewById(R.id.tv_recharge_20);
		tvSubAmount20 = (TextView) findViewById(R.id.tv_recharge_20_sub);
		amount20.setOnClickListener(this);

		amount30 = (LinearLayout) findViewById(R.id.btn_recharge_30);
		tvAmount30 = (TextView) findViewById(R.id.tv_recharge_30);
		tvSubAmount30 = (TextView) findViewById(R.id.tv_recharge_30_sub);
		amount30.setOnClickListener(this);

		amount50 = (LinearLayout) findViewById(R.id.btn_recharge_50);
		tvAmount50 = (TextView) findViewById(R.id.tv_recharge_50);
		tvSubAmount50 = (TextView) findViewById(R.id.tv_recharge_50_sub);
		amount50.setOnClickListener(this);

		amount100 = (LinearLayout) findViewById(R.id.btn_recharge_100);
		tvAmount100 = (TextView) findViewById(R.id.tv_recharge_100);
		tvSubAmount100 = (TextView) findViewById(R.id.tv_recharge_100_sub);
		amount100.setOnClickListener(this);

		amount200 = (LinearLayout) findViewById(R.id.btn_recharge_200);
		tvAmount200 = (TextView) findViewById(R.id.tv_recharge_200);
		tvSubAmount200 = (TextView) findViewById(R.id.tv_recharge_200_sub);
		amount200.setOnClickListener(this);

		amountInput = (LinearLayout) findViewById(R.id.btn_recharge_input);
		tvAmountInput = (TextView) findViewById(R.id.tv_recharge_input);
		tvSubAmountInput = (TextView) findViewById(R.id.tv_recharge_input_sub);
		amountInput.setOnClickListener(this);

	}

	/**
	 * Looks up a stored request under the key orgId + "_" + card number. With none, the password
	 * popup opens at once. Otherwise the request is posted to the deposit URL again, and the popup
	 * opens only after the server accepts it. On rejection a toast appears and the flow stops, so
	 * the user can't go on until a resend succeeds.
	 */
	private void ResendConfirm() {

		SharedPreferences sp = getSharedPreferences("LOAD_LIST",
				Context.MODE_PRIVATE);
		String reqData = sp.getString(HBApplication.getOrgId() + "_"
				+ cardInfo.getCARDNO(), "");
		if (reqData.equals("")) {
			passWindow = new PasswordPayPopupWindow(this, cardInfo,
					pwdVerifyCallback);
			passWindow.showAtLocation((View) CardRechargeActivity.this
					.findViewById(R.id.ll), Gravity.BOTTOM
					| Gravity.CENTER_HORIZONTAL, 0, 0);
		} else {
			dialog.show();
			AsyncHttpHelper.getInstance().post(
					mContext,
					HBApplication.REQURL
							+ ConfigUtil.getPropertiesURL(mContext,
									"deposit_url"), reqData,
					new HttpCallBack<WriteCardResp>() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String rawJsonResponse, WriteCardResp response) {
							dialog.hide();
							// Without a raw body the resend counts as failed, the entry is kept,
							// and no popup opens.
							if (rawJsonResponse == null) {
								Log.d("ReloadActivity", "重复通知失败");
								ToastUtil.showToast(mContext,
										getString(R.string.lable_info1), 0);
								return;
							}
							boolean result = false;
							// Success means an rspnInfo code of "B0000" or a return code of
							// "AAAAAAA" in the raw response.
							RspnInfo rspnInfo = response.getRspnInfo();
							// Parses the raw JSON a second time into another response type, just
							// to read `RETCODE`.
							String retCode = new Gson().fromJson(rawJsonResponse, QCRetroCollectionconfirmResp.class).getRETCODE();
							if ((rspnInfo != null && "B0000".equals(rspnInfo.getCode()))
									|| "AAAAAAA".equals(retCode)) {
								result = true;
							}
							if (result) {
								Log.d("ReloadActivity", "重复通知成功");
								// Removes the stored request with the same key it was read under,
								// so the next press goes straight to the password popup.
								Editor editor = sp.edit();
								editor.remove(
										HBApplication.getOrgId() + "_"
												+ cardInfo.getCARDNO()).apply();
								passWindow = new PasswordPayPopupWindow(
										CardRechargeActivity.this, cardInfo,
										pwdVerifyCallback);
								passWindow
										.showAtLocation((View) CardRechargeActivity.this
												.findViewById(R.id.ll),
												Gravity.BOTTOM
														| Gravity.CENTER_HORIZONTAL,
												0, 0);
							} else {
								Log.d("ReloadActivity", "重复通知失败");
								ToastUtil.showToast(mContext,
										getString(R.string.lable_info1), 0);
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBytes, Throwable throwable) {
							// On a transport failure the dialog closes and the stored request is
							// kept for the next attempt; no popup opens.
							dialog.hide();
							super.onFailure(statusCode, headers, responseBytes,
									throwable);
							Log.d("ReloadActivity", "重复通知失败");
						}
					});
		}
	}

	/**
	 * Dismisses the password popup and the progress dialog so their windows aren't left attached
	 * to a destroyed activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (passWindow != null && passWindow.isShowing()) {
			passWindow.dismiss();
		}
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// Each tap fetches the channel list again and opens a new popup.
		case R.id.rl_select_pay_mode:

			payChannel();

			break;
		case R.id.btn_recharge_20:
			// `clearSelection` runs first so only the tapped tile stays highlighted; then `money`
			// is set and the button label is formatted with it.
			clearSelection();
			amount20.setBackground(getResources().getDrawable(
					R.drawable.bg_recharge_amount_selected));
			tvAmount20.setTextColor(getResources().getColor(
					R.color.color_text_white));
			tvSubAmount20.setTextColor(getResources().getColor(
					R.color.color_text_white));
			money = "20";
			btn_recharge.setText(getString(R.string.live_online_person_count,
					money));
			break;
		case R.id.btn_recharge_30:
			clearSelection();
			amount30.setBackground(getResources().getDrawable(
					R.drawable.bg_recharge_amount_selected));
			tvAmount30.setTextColor(getResources().getColor(
					R.color.color_text_white));
			tvSubAmount30.setTextColor(getResources().getColor(
					R.color.color_text_white));
			money = "30";
			btn_recharge.setText(getString(R.string.live_online_person_count,
					money));

			break;
		case R.id.btn_recharge_50:
			clearSelection();
			amount50.setBackground(getResources().getDrawable(
					R.drawable.bg_recharge_amount_selected));
			tvAmount50.setTextColor(getResources().getColor(
					R.color.color_text_white));
			tvSubAmount50.setTextColor(getResources().getColor(
					R.color.color_text_white));
			money = "50";
			btn_recharge.setText(getString(R.string.live_online_person_count,
					money));

			break;
		case R.id.btn_recharge_100:
			clearSelection();
			amount100.setBackground(getResources().getDrawable(
					R.drawable.bg_recharge_amount_selected));
			tvAmount100.setTextColor(getResources().getColor(
					R.color.color_text_white));
			tvSubAmount100.setTextColor(getResources().getColor(
					R.color.color_text_white));
			money = "100";
			btn_recharge.setText(getString(R.string.live_online_person_count,
					money));

			break;
		case R.id.btn_recharge_200:
			clearSelection();
			amount200.setBackground(getResources().getDrawable(
					R.drawable.bg_recharge_amount_selected));
			tvAmount200.setTextColor(getResources().getColor(
					R.color.color_text_white));
			tvSubAmount200.setTextColor(getResources().getColor(
					R.color.color_text_white));
			money = "200";
			btn_recharge.setText(getString(R.string.live_online_person_count,
					money));

			break;
		case R.id.btn_recharge_input:

			// The custom amount dialog; `money` changes only when the entry passes every check
			// below.
			final Dialog myDialog = new AlertDialog.Builder(this).create();
			myDialog.show();
			// The layout is set after `show()` because showing the `AlertDialog` installs its own
			// content first.
			myDialog.getWindow().setContentView(R.layout.dialog_amount_input);
			// Clearing this flag lets the `EditText` inside the `AlertDialog` receive the soft
			// keyboard.
			myDialog.getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			final EditText editText = (EditText) myDialog.getWindow()
					.findViewById(R.id.editText_amount);
			// Input is capped at 7 characters, for example "9999.99".
			InputFilter[] filters = { new CashierInputFilter(7),
					new LengthFilter(7) };
			editText.setFilters(filters);

			// The keyboard is requested after 300 ms on a timer thread, then posted back to the UI
			// thread because views may only be touched there.
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showKeyboard(editText);
						}
					});
				}
			}, 300);

			myDialog.getWindow().findViewById(R.id.button_amountinput_ok)
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							// Spaces are stripped before validation, so "2 0" is taken as "20".
							// Only a valid amount replaces money.
							String input = editText.getText().toString()
									.replace(" ", "");
							// An empty entry shows `lable_info4` and leaves the dialog open.
							if (TextUtils.isEmpty(input)) {
								ToastUtil.showToast(getApplicationContext(),
										getString(R.string.lable_info4), 0);
							} else if (!input
									.matches("^(([0-9]\\d*)(\\.\\d{1,2})?|0\\.([1-9]|\\d[1-9])0)$")) {
								ToastUtil.showToast(
										CardRechargeActivity.this,
										getString(R.string.lable_info4), 0);

							} else if (input.equals("0") || input.equals("0.0")
									|| input.equals("0.00")) {
								ToastUtil.showToast(
										CardRechargeActivity.this,
										getString(R.string.lable_info5), 0);

							} else {
								// A valid amount closes the dialog, highlights the custom tile,
								// and shows the amount on the tile and on the recharge button.
								money = input;
								myDialog.dismiss();
								clearSelection();
								amountInput.setBackground(getResources()
										.getDrawable(
												R.drawable.bg_recharge_amount_selected));
								tvAmountInput.setText(money
										+ getString(R.string.lable_coin));
								tvAmountInput.setTextColor(getResources()
										.getColor(R.color.color_text_white));
								tvSubAmountInput.setText(getString(
										R.string.lable_info6, money));
								tvSubAmountInput.setTextColor(getResources()
										.getColor(R.color.color_text_white));
								tvSubAmountInput.setVisibility(View.VISIBLE);
								btn_recharge.setText(getString(
										R.string.lable_info7, money));

							}
						}
					});
			myDialog.getWindow().findViewById(R.id.button_amountinput_cancel)
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							myDialog.dismiss();
						}
					});
			break;
		// Checks run in order: an amount is needed first (`lable_info2`), then a chosen channel
		// (`lable_info3`), and only then does `ResendConfirm` run.
		case R.id.btn_recharge:
			if (TextUtils.isEmpty(money)) {
				ToastUtil.showToast(getApplicationContext(),
						getString(R.string.lable_info2), 0);
			} else if (!select) {
				ToastUtil.showToast(getApplicationContext(),
						getString(R.string.lable_info3), 0);
			} else {
				ResendConfirm();
			}
			break;
		case R.id.header_white_btn_back:
			// Back simply finishes; no selection is kept.
			finish();
			break;
		}
	}

	/**
	 * The view is made focusable and given focus before `showSoftInput`, because the input method
	 * opens only for the focused view. A null view is ignored.
	 */
	public void showKeyboard(final EditText editText) {
		if (editText != null) {
			editText.setFocusable(true);
			editText.setFocusableInTouchMode(true);
			editText.requestFocus();
			((InputMethodManager) editText.getContext().getSystemService(
					INPUT_METHOD_SERVICE)).showSoftInput(editText, 0);
		}
	}

	/**
	 * Puts all six tiles back in their unselected colours. It also restores the custom tile text
	 * to "其他金额" and hides its sub text, so callers set the new selection after calling it.
	 */
	private void clearSelection() {
		amount20.setBackground(getResources().getDrawable(
				R.drawable.bg_recharge_amount));
		tvAmount20.setTextColor(getResources().getColor(
				R.color.color_text_blue));
		tvSubAmount20.setTextColor(getResources().getColor(
				R.color.color_text_light_blue));

		amount30.setBackground(getResources().getDrawable(
				R.drawable.bg_recharge_amount));
		tvAmount30.setTextColor(getResources().getColor(
				R.color.color_text_blue));
		tvSubAmount30.setTextColor(getResources().getColor(
				R.color.color_text_light_blue));

		amount50.setBackground(getResources().getDrawable(
				R.drawable.bg_recharge_amount));
		tvAmount50.setTextColor(getResources().getColor(
				R.color.color_text_blue));
		tvSubAmount50.setTextColor(getResources().getColor(
				R.color.color_text_light_blue));

		amount100.setBackground(getResources().getDrawable(
				R.drawable.bg_recharge_amount));
		tvAmount100.setTextColor(getResources().getColor(
				R.color.color_text_blue));
		tvSubAmount100.setTextColor(getResources().getColor(
				R.color.color_text_light_blue));

		amount200.setBackground(getResources().getDrawable(
				R.drawable.bg_recharge_amount));
		tvAmount200.setTextColor(getResources().getColor(
				R.color.color_text_blue));
		tvSubAmount200.setTextColor(getResources().getColor(
				R.color.color_text_light_blue));

		amountInput.setBackground(getResources().getDrawable(
				R.drawable.bg_recharge_amount));
		tvAmountInput.setText("其他金额");
		tvAmountInput.setTextColor(getResources().getColor(
				R.color.color_text_blue));
		tvSubAmountInput.setVisibility(View.GONE);

	}

	/**
	 * 获取充值渠道
	 */
	private void payChannel() {
		// When offline, no request is sent and only an error toast appears.
		if (ToolKits.isNetworkConnected(mContext)) {
			dialog.show();
			PayChannelReq pay = new PayChannelReq();
			// The channel request body is filled in by `eco`, wrapped in `CommonInfoReq` with the
			// interface name "searchPaylist", and posted to the same `deposit_url` that
			// `ResendConfirm` uses.
			PayChannelReq payChannel = eco.getPayChannelJson(pay);
			CommonInfoReq comReq = new CommonInfoReq();
			comReq.setParams(payChannel);// 设置请求实体
			comReq.setUrl("searchPaylist");// 设置接口名称
			Gson gson = new Gson();
			jsonData = gson.toJson(comReq);
			AsyncHttpHelper.getInstance().post(mContext,
					HBApplication.REQURL + ConfigUtil.getPropertiesURL(mContext, "deposit_url"),
					jsonData,
					new HttpCallBack<PayChannelResp>() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String jsonString, PayChannelResp resp) {
							dialog.hide();
							RspnInfo rspnInfo = resp.getRspnInfo();
							String code = rspnInfo.getCode();
							LogUtil.e("qc", "code :" + code);
							// Only code "B0000" passes the list on to `handler` as message 1. Any
							// other code shows `lable_info8` and closes the screen.
							if (code.equals("B0000")) {
								List<OutletType> payList = resp.getPayList();
								Message msg = new Message();
								msg.obj = payList;
								msg.what = 1;
								handler.sendMessage(msg);
							} else {

								ToastUtil.showToast(mContext,getString(R.string.lable_info8), 0);
								finish();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBytes, Throwable throwable) {
							// A transport failure just closes the dialog; the screen stays open,
							// so the user can tap the pay mode row again.
							super.onFailure(statusCode, headers, responseBytes,
									throwable);
							dialog.hide();
						}
					});
		} else {
			ToolKits.showCommonTosat(mContext, false, ToolKits.getStringbyId(
					mContext, R.string.error_pay_channel), 0);
		}

	}

	// 为弹出窗口实现监听类
	private OnClickListener itemsOnClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			menuWindow.dismiss();
			switch (v.getId()) {
			// 选择银行卡
			case R.id.rl_bank_card:
				menuWindow.dismiss();
				select = true;
				Flag = "2";
				// The bank label depends on the card type: "1" uses the `lable_construct` text,
				// and any other type shows "VBANK".
				if ("1".equals(cardInfo.getCARDTYPE()))
					tv_style.setText(getString(R.string.lable_construct));
				else
					tv_style.setText("VBANK");
				SharedPreferencesUtil.storageSP(SharedPreferencesUtil.USER,
						"flag", Flag);
				break;
			// 选择在线充值
			case R.id.rl_online:
				menuWindow.dismiss();
				select = true;
				Flag = "3";
				tv_style.setText(getString(R.string.lable_card_account));
				SharedPreferencesUtil.storageSP(SharedPreferencesUtil.USER,"flag", Flag);
				break;
			case R.id.rl_alipay:
				menuWindow.dismiss();
				select = true;
				Flag = "1";
				tv_style.setText(getString(R.string.lable_alipay));
				SharedPreferencesUtil.storageSP(SharedPreferencesUtil.USER,"flag", Flag);
				break;
			case R.id.rl_weixinpay:
				menuWindow.dismiss();
				select = true;
				Flag = "4";
				tv_style.setText("微信");
				SharedPreferencesUtil.storageSP(SharedPreferencesUtil.USER,"flag", Flag);
				break;
			default:
				break;
			}
		}

	};
	
	/**
	 * Acts only when the password is correct, opening `RechargeActivity` and closing this screen.
	 * A wrong password does nothing here.
	 */
	private PwdVerifyCallback pwdVerifyCallback = new PwdVerifyCallback() {

		@Override
		public void onResult(boolean pwdCorrect, CardInfo cardInfo, String password) {
			if (pwdCorrect) {
				// The channel comes from the stored "flag" preference, not from the `Flag` field.
				String flag = SharedPreferencesUtil.takeSP(SharedPreferencesUtil.USER, "flag");
				Intent intent = new Intent(CardRechargeActivity.this,
						RechargeActivity.class);
				intent.putExtra("money", money);
				intent.putExtra("password", password);
				// The extra uses the `cardInfo` handed back by the popup, not the field of the
				// same name.
				intent.putExtra("cardInfo", cardInfo);// 流通卡/绑卡电子账户信息
				intent.putExtra("flag", flag);// 充值方式

				intent.putExtra("cardtype", cardtype);// 账户类型
				
				startActivity(intent);
				finish();
			}
		}

		@Override
		public void onResult(String password) {
			
		}
	};

}
