/*
 * This screen pays a merchant from a scanned QR code. onCreate reads the merchant data and order
 * flags from the intent, then either fixes the amount from the code or lets the user type one. The
 * pay button runs PayConfirm, which sets payMoney in fen and calls loadPayAccountData. That
 * request fills list with the user's pay accounts and shows them in a MallSelectPayTypeWindow.
 * Picking one builds a CardInfo order and opens PasswordPayPopupWindow, whose callback opens a
 * waiting or result screen and closes this one.
 */
package com.seltarix.icm.icmapp.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.seltarix.icm.icmapp.HBApplication;
import com.seltarix.icm.icmapp.R;
import com.seltarix.icm.icmapp.bean.CardInfo;
import com.seltarix.icm.icmapp.entity.req.CardListInfoReq;
import com.seltarix.icm.icmapp.entity.resp.CardListInfoRsp;
import com.seltarix.icm.icmapp.qrpay.bean.MercQRData;
import com.seltarix.icm.icmapp.util.AsyncHttpHelper;
import com.seltarix.icm.icmapp.util.CashierInputFilter;
import com.seltarix.icm.icmapp.util.ConfigUtil;
import com.seltarix.icm.icmapp.util.HttpCallBack;
import com.seltarix.icm.icmapp.util.StringUtil;
import com.seltarix.icm.icmapp.util.ToastUtil;
import com.seltarix.icm.icmapp.util.ViewUtils;

import cz.msebera.android.httpclient.Header;

import java.util.List;

/**
 * 扫码支付[向商家付款]
 * 
 */
public class ScanPayMercActivity extends BaseActivity implements View.OnClickListener{
    private Context mContext;
    private ImageView iv_back;
    private ImageView merc_photo_img;
    private TextView merc_name_text;
    private TextView merc_money_text;
    private EditText edit_money;
    private Button btn_pay;

    private MercQRData mercQrData;
    /**
     * This is the swept-order flag from the intent; when it is true, the order also carries
     * qrSweptTranNo.
     */
    private boolean sweptOrder;
    private String qrSweptTranNo;
	String chanel;
	private String payMoney;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_pay_merchant);
        mContext = this;
        ((TextView) findViewById(R.id.header_white_title)).setText("向商户付款");
        iv_back = (ImageView) findViewById(R.id.header_white_btn_back);
        btn_pay = (Button) findViewById(R.id.btn_pay);
        
        iv_back.setOnClickListener(this);
        btn_pay.setOnClickListener(this);
        
        Bundle bundle = getIntent().getExtras();
        sweptOrder = bundle.getBoolean("sweptOrder");
		// Defaults to an empty string when the extra is absent.
		qrSweptTranNo = bundle.getString("qrSweptTranNo", "");
		// Every later step reads this merchant data, so the intent must carry a MercQRData under
		// "merchant".
		mercQrData = (MercQRData) bundle.getSerializable("merchant");
		// The channel decides which QR string is sent with the order: "zx" selects the parsed
		// code, and anything else selects the raw data.
		chanel = bundle.getString("chanel");

        merc_photo_img = (ImageView) findViewById(R.id.merc_photo_img);
        merc_name_text = (TextView) findViewById(R.id.merc_name_text);
        merc_money_text = (TextView) findViewById(R.id.merc_money_text);
        edit_money = (EditText) findViewById(R.id.edit_money);

        // CashierInputFilter limits what can be typed as an amount; below it is paired with a
        // decimal number keyboard.
        InputFilter[] is = {new CashierInputFilter()};
        
        Bitmap mercImg = BitmapFactory.decodeResource(getResources(), R.drawable.ico_trade_expense);
		Bitmap icon = ViewUtils.getCircleBitmap(mercImg);
		merc_photo_img.setImageBitmap(ViewUtils.scaleImage(icon, 2.8f));	
        edit_money.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        edit_money.setFilters(is);
        
        // Both branches show the input and hide merc_money_text. Only a code that carries an
        // amount fills the field from its fen value and locks it.
        if(mercQrData.isHasAmount()){
        	edit_money.setVisibility(View.VISIBLE);
        	merc_money_text.setVisibility(View.GONE);
        	String info = "向&nbsp;<font color='#1b82d1'>" + mercQrData.getMercName() + "</font>&nbsp;付款";
        	merc_name_text.setText(Html.fromHtml(info));
			edit_money.setText(StringUtil.fenToYuan(mercQrData.getAmount()));
            edit_money.setEnabled(false);
        }else{
        	edit_money.setVisibility(View.VISIBLE);
        	merc_money_text.setVisibility(View.GONE);
        	
        	String info = "向&nbsp;<font color='#1b82d1'>" + mercQrData.getMercName() + "</font>&nbsp;付款";
        	merc_name_text.setText(Html.fromHtml(info));
        }
    }

    /**
     *  扫码支付统一下单
     */
    private void PayConfirm(){

        // Hides the soft keyboard before the account chooser pops up over the screen.
        if (edit_money.getVisibility() == View.VISIBLE) {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            View focusView = this.getCurrentFocus();
            if (focusView != null) {
                imm.hideSoftInputFromWindow(focusView.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }

		String money  = edit_money.getText().toString().trim();
		// A fixed amount is taken as it is from the QR data, already in fen; a typed amount is
		// converted from yuan.
		if(mercQrData.isHasAmount()){
			payMoney = mercQrData.getAmount();
		}else{
			payMoney = StringUtil.yuanToFen(money);// 元转化为分
		}
        // Only the exact string "0" is rejected here; every other amount goes on to account
        // selection.
        if(payMoney.trim().equals("0")){
            ToastUtil.showToast(getApplicationContext(),"支付金额错误",Toast.LENGTH_SHORT);
        }else{
            // 选择支付账户后输入密码 (onItemClickListener)
            loadPayAccountData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_white_btn_back:
                finish();
                break;
            case R.id.btn_pay:
            	String inputMoney  = edit_money.getText().toString().trim();
            	// Typed input is required only when the QR data has no amount of its own.
            	if(TextUtils.isEmpty(mercQrData.getAmount()) && TextUtils.isEmpty(inputMoney)){
            		ToastUtil.showToast(getApplicationContext(),"请输入付款金额",Toast.LENGTH_SHORT);
            		break;
            	}
            	PayConfirm();
            	break;
            default:
                break;
        }
    }

    private PasswordPayPopupWindow passWindow;
    /**
     * Callback of the password popup. The amount, discounted amount and pay type come back inside
     * the CardInfo built in onItemClickListener, and pwdCorrect is not read. Pay type "2", which
     * getOrderPayType gives for account type "07", opens the waiting screen. Any other pay type
     * opens the result screen with the same extras, and saleMoney is added only when non-empty.
     */
    private PasswordPayPopupWindow.PwdVerifyCallback pwdVerifyCallback = new PasswordPayPopupWindow.PwdVerifyCallback() {
        @Override
        public void onResult(boolean pwdCorrect, CardInfo cardInfo, String password) {

            String money = cardInfo.getPayMoney();
            String saleMoney = cardInfo.getSaleMoney();
            String payType = cardInfo.getPayType();
            
            Intent intent;
            if("2".equals(payType)){
                 intent = new Intent(mContext, ScanPayMercResultWattingActivity.class);
            	 intent.putExtra("money", money);
                 intent.putExtra("payStatus", cardInfo.getPayStatus());
                 intent.putExtra("mercName", mercQrData.getMercName());
                 intent.putExtra("payType", cardInfo.getPayType());
                 if(!TextUtils.isEmpty(saleMoney)){
                 	intent.putExtra("saleMoney", saleMoney);
                 }
            }else{
	            intent = new Intent(mContext, ScanPayMercResultActivity.class);
	            intent.putExtra("money", money);
	            intent.putExtra("payStatus", cardInfo.getPayStatus());
	            intent.putExtra("mercName", mercQrData.getMercName());
	            intent.putExtra("payType", cardInfo.getPayType());
	            if(!TextUtils.isEmpty(saleMoney)){
                intent.putExtra("saleMoney", saleMoney);
            }
            }
            startActivity(intent);
            // This screen closes once the next screen starts, so back does not return to the
            // payment form.
            finish();
        }

        @Override
        public void onResult(String password) {
        }
    };

    /**
     * Holds the accounts from the last successful request; position in onItemClickListener indexes
     * into it.
     */
    private List<CardInfo> list;
    /**
     * Builds the order once a pay account is chosen (PayConfirm, then loadPayAccountData), with the
     * pay type of the chosen account and the payMoney PayConfirm set.
     */
    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener(){
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // 隐藏弹出窗口
            if (passWindowPayType != null) {
                passWindowPayType.dismiss();
            }
            // Does nothing unless accounts are loaded, so a tap after list was cleared is ignored.
            if (list != null && list.size() > 0){
                CardInfo cardInfo = new CardInfo();
                cardInfo.setCARDTYPE("3");
                cardInfo.setPayMoney(payMoney);
    			cardInfo.setQrSweptOrder(sweptOrder);
    			cardInfo.setPayChanel(chanel);
    			cardInfo.setMerchantNo(mercQrData.getMercNo());
    			if("zx".equals(chanel)){
    				cardInfo.setQrCode(mercQrData.getQrcode());
    			}else{
    				cardInfo.setQrCode(mercQrData.getRawData());
    			}
    			if(sweptOrder){
    				cardInfo.setQrSweptTranNo(qrSweptTranNo);
    			}
                // The pay type comes from the tapped account; for example, account type "06" gives
                // order pay type "3".
                cardInfo.setPayType(getOrderPayType(list.get(position)));

                passWindow = new PasswordPayPopupWindow(ScanPayMercActivity.this, cardInfo, pwdVerifyCallback);
                passWindow.showAtLocation((View) ScanPayMercActivity.this.findViewById(R.id.ll), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

            }
        }
    };
    private MallSelectPayTypeWindow passWindowPayType;
    private void loadPayAccountData() {
    	// Empties the previous result before a new request; on success the field is replaced with
    	// the new list.
    	if(list!=null && list.size()>0){
    		list.clear();
    	}
        // The request body holds only the account id from HBApplication.
        String accid = HBApplication.getAccId();
        CardListInfoReq req = new CardListInfoReq();
        Gson gson = new Gson();
        req.setACCID(accid);
        String reqParam = gson.toJson(req);

        AsyncHttpHelper.getInstance().post(ScanPayMercActivity.this,
                HBApplication.REQURL + ConfigUtil.getPropertiesURL(this, "payordqr"),
                reqParam,
                new HttpCallBack<CardListInfoRsp>() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, CardListInfoRsp response) {
                        String retCode = response.getRETCODE();
                        // Only the success code with a non-empty list shows the account chooser.
                        // An empty list or any other code shows a toast, and the flow stops there.
                        if (retCode.equals("AAAAAAA")) {
                            list = response.getRESLIST();
                            if (list!=null && list.size()>0){
                                passWindowPayType = new MallSelectPayTypeWindow(ScanPayMercActivity.this, response.getRESLIST(),
                                        onItemClickListener);
                                passWindowPayType.showAtLocation((View) ScanPayMercActivity.this.findViewById(R.id.ll), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                            }else{
                                ToastUtil.showToast(ScanPayMercActivity.this, R.string.failure_get_pay_type, Toast.LENGTH_SHORT);
                            }
                        } else {
                            ToastUtil.showToast(ScanPayMercActivity.this, "获取支付账户失败", Toast.LENGTH_SHORT);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, CardListInfoRsp errorResponse) {
                        // Failure handling is left to HttpCallBack, and nothing here reopens the
                        // chooser.
                        super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
                    }
                });
    }

    /**
     * Maps account type to order pay type: "00" gives "1", "06" gives "3", "07" gives "2", and
     * anything else, including null, gives an empty string.
     */
    private String getOrderPayType(CardInfo cardInfo) {
        String orderPayType = "";
        if ("00".equals(cardInfo.getACCOUNTTYPE())) {
            orderPayType = "1";
        } else if ("06".equals(cardInfo.getACCOUNTTYPE())) {
            orderPayType = "3";
        } else if ("07".equals(cardInfo.getACCOUNTTYPE())) {
            orderPayType = "2";
        }
        return orderPayType;
    }

	/**
	 * An input filter that blocks a second '.' or ',' and stops new digits after the separator
	 * once the decimal part is full.
	 */
	public class DecimalDigitsInputFilter implements InputFilter {
	    private final int decimalDigits;

	    public DecimalDigitsInputFilter(int decimalDigits) {
	        this.decimalDigits = decimalDigits;
	    }

	    @Override
	    public CharSequence filter(CharSequence source, int start, int end,
	        Spanned dest, int dstart, int dend) {
	        // Finds the first separator already in the field; -1 means there is none, and then any
	        // input is accepted.
	        int dotPos = -1;
	        int len = dest.length();
	        for (int i = 0; i < len; i++) {
	            char c = dest.charAt(i);
	            if (c == '.' || c == ',') {
	                dotPos = i;
	                break;
	            }
	        }
	        if (dotPos >= 0) {

	            // protects against many dots
	            if (source.equals(".") || source.equals(","))
	            {
	                return "";
	            }
	            // if the text is entered before the dot
	            if (dend <= dotPos) {
	                // Edits before the separator are not limited.
	                return null;
	            }
	            // len - dotPos counts the separator plus the digits after it. With decimalDigits
	            // 2, "12.3" gives 4 - 2 = 2, so one more digit is accepted; "12.34" gives 3, so
	            // the next digit is rejected.
	            if (len - dotPos > decimalDigits) {
	                return "";
	            }
	        }

	        return null;
	    }
	}
}
