/*
 * Lets the user rename a card. The typed name must be non-empty and made only of letters, digits
 * or CJK ideographs; it is then sent as JSON in a POST request. On the success code the updated
 * CardInfo goes back to the caller with result code 2 and a result screen opens. The progress
 * dialog is shown for the request and hidden in both callbacks.
 */
package com.seltarix.icm.icmapp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.seltarix.icm.icmapp.HBApplication;
import com.seltarix.icm.icmapp.R;
import com.seltarix.icm.icmapp.bean.CardInfo;
import com.seltarix.icm.icmapp.control.ICMProgressDialog;
import com.seltarix.icm.icmapp.entity.req.CardChangeNameReq;
import com.seltarix.icm.icmapp.entity.resp.BaseRsp;
import com.seltarix.icm.icmapp.util.AsyncHttpHelper;
import com.seltarix.icm.icmapp.util.ConfigUtil;
import com.seltarix.icm.icmapp.util.HttpCallBack;
import com.seltarix.icm.icmapp.util.ToastUtil;

import cz.msebera.android.httpclient.Header;

public class CardChangeNameActivity extends BaseActivity implements OnClickListener{

	private Button savedUser; 
	private EditText cardName;
	private String carder;
	private ImageView btn_back;
	private ICMProgressDialog m_pDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_card_name);
		TextView ic_back_title = (TextView)findViewById(R.id.header_white_title);
		ic_back_title.setText("卡片别名修改");
		btn_back=(ImageView)findViewById(R.id.header_white_btn_back);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				CardChangeNameActivity.this.finish();
			
			}
		});
		m_pDialog = new ICMProgressDialog(this);
		m_pDialog.setTitle(R.string.progress_dialog_verify);
		// cardInfo must come with the launching intent, because initView reads it straight away.
		cardInfo=(CardInfo)getIntent().getSerializableExtra("cardInfo");
		initView();
	}
    
	@Override
	protected void onDestroy() {
		super.onDestroy();
		m_pDialog.dismiss();
	}

	private CardInfo cardInfo;

	protected void initView() {
		cardName = (EditText)findViewById(R.id.cardName); 
		// The current name is shown only as a hint, so the field starts empty and the user must
		// type the new name.
		if(cardInfo.getCARDNNAME()!=null){
			cardName.setHint(cardInfo.getCARDNNAME());
		}
		
		savedUser = (Button)findViewById(R.id.savedUser); 
		savedUser.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.savedUser: 
			carder = cardName.getText().toString().trim();
			if (TextUtils.isEmpty(carder)) {
				ToastUtil.showToast(this, R.string.error_empty_usrName, Toast.LENGTH_SHORT);
				cardName.requestFocus();
				return;
			}else{
				// Allows any run of ASCII letters, digits and characters from U+4E00 to U+9FA5, so
				// "Card01" passes and "my card" fails on the space.
				String reg = "^[a-zA-Z\u4e00-\u9fa50-9]*$"; 
		        if(!carder.matches(reg)){  
		        	ToastUtil.showToast(this, "昵称只能是中文、英文或数字", Toast.LENGTH_SHORT);

		        	cardName.requestFocus();
		        	return;
		        }
			} 
			CardChangeNameReq chgNameReq  = new CardChangeNameReq();
			chgNameReq.setCARDNAME(carder);
			chgNameReq.setCARDNO(cardInfo.getCARDNO());
			chgNameReq.setORGID(HBApplication.getOrgId());
			// The keyboard is hidden before the request and the dialog start.
			hideSoftInput(new View[]{cardName});
			chgCardName(chgNameReq);
			break;
		case R.id.btn_back:
			CardChangeNameActivity.this.finish();
			break;
		}
	}
    
	/**
	 * Serialises the request with Gson and posts it to the base URL plus the path read from the
	 * config key modifyCardName_url.
	 */
	public void chgCardName(CardChangeNameReq chgNameReq){
		m_pDialog.show();
		Gson gson = new Gson();
		String reqParam = gson.toJson(chgNameReq);
		AsyncHttpHelper.getInstance().post(
				CardChangeNameActivity.this,
				HBApplication.REQURL + ConfigUtil.getPropertiesURL(this,"modifyCardName_url"),
				reqParam, new HttpCallBack<BaseRsp>(){
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String rawJsonResponse,
							BaseRsp response) {
						m_pDialog.hide();
						checkChgResult(response);
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, String rawJsonData,
							BaseRsp errorResponse) {
						// On failure the base handling runs first and then the dialog is hidden;
						// the screen stays open.
						super.onFailure(statusCode, headers, throwable,
								rawJsonData, errorResponse);
						m_pDialog.hide();
					}
		});
	}
	/**
	 * RETCODE "AAAAAAA" is taken as success: the new name is written into cardInfo, a success
	 * screen starts and the card is returned with result code 2. "CAM0701" shows the failure
	 * toast, and any other code does nothing.
	 */
	private void checkChgResult(BaseRsp rsp){
		String code = rsp.getRETCODE();
		if(code.equals("AAAAAAA")){
			cardInfo.setCARDNNAME(cardName.getText().toString());
			startActivity(OperationResultActivity.getIntent(this,"卡片别名修改",true,"卡片别名修改成功"));
			Intent intent = new Intent();
			intent.putExtra("cardInfo", cardInfo);
			setResult(2, intent);
			finish();
		}else if(code.equals("CAM0701")){
			ToastUtil.showToast(this, R.string.update_cardName_fail, Toast.LENGTH_SHORT);
		}
	}
	/**
	 * Hides the soft keyboard for the window of each given view in turn.
	 */
	public void hideSoftInput(View[] view){
	    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	    for(int i=0;i<view.length;i++){
	    	imm.hideSoftInputFromWindow(view[i].getWindowToken(), 0);
	    }
	  }  
}
