/*
 * The last screen of a merchant payment, showing the outcome and amounts that the payment screen
 * passed in the intent. onCreate reads the money, merchant name, pay status and optional
 * discounted amount, and fills the text views once. Both the back arrow and the confirm button
 * just close the screen.
 */
package com.seltarix.icm.icmapp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltarix.icm.icmapp.R;
import com.seltarix.icm.icmapp.util.StringUtil;

public class ScanPayMercResultActivity extends BaseActivity implements View.OnClickListener {
    private Context mContext;
    private ImageView iv_back;
    private Button btn_confirm;
    private TextView pay_result_text;
    private TextView pay_info_text;
    private TextView pay_money_text;
    private TextView pay_sale_money_text;
    private ImageView pay_result_img;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_pay_result);

        mContext = this;
        ((TextView) findViewById(R.id.header_white_title)).setText("向商户付款");
        iv_back = (ImageView) findViewById(R.id.header_white_btn_back);
        btn_confirm = (Button) findViewById(R.id.btn_confirm);
        iv_back.setOnClickListener(this);
        btn_confirm.setOnClickListener(this);

        Intent intent = getIntent();
        // Every value is read as a string from the intent extras; the two amounts are converted
        // for display by StringUtil.fenToYuan.
        String money  = intent.getExtras().getString("money");
        String mercName = intent.getExtras().getString("mercName");
        String payStatus = intent.getExtras().getString("payStatus");
        String saleMoney = intent.getExtras().getString("saleMoney");
        
        pay_result_text = (TextView) findViewById(R.id.pay_result_text);
        pay_info_text = (TextView) findViewById(R.id.pay_info_text);
        pay_money_text = (TextView) findViewById(R.id.pay_money_text);
        pay_sale_money_text = (TextView) findViewById(R.id.pay_sale_money_text);

        // Only the exact status "waitting" shows the in-progress text; any other value, including
        // a missing one, shows as paid.
        if("waitting".equals(payStatus)){
            pay_result_text.setText("交易中");
        }else{
            pay_result_text.setText("付款成功");
        }
        // Two lines appear only when saleMoney is present and differs from money. For example,
        // money "1000" with saleMoney "800" shows both the amount due and the amount paid. With
        // saleMoney "1000" or no saleMoney, a single amount line is shown.
        if(!TextUtils.isEmpty(saleMoney)){
        	if(saleMoney.equals(money)){
                pay_sale_money_text.setVisibility(View.GONE);
                pay_money_text.setText(StringUtil.fenToYuan(money) + " 元");
            }else{
                pay_sale_money_text.setVisibility(View.VISIBLE);
                pay_money_text.setText("应付： " + StringUtil.fenToYuan(money) + " 元");
                pay_sale_money_text.setText("实付： " + StringUtil.fenToYuan(saleMoney) + " 元");
            }
        }else{
            pay_sale_money_text.setVisibility(View.GONE);
            pay_money_text.setText(StringUtil.fenToYuan(money) + " 元");
        }

        pay_info_text.setText("已向" + mercName + "付款");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                finish();
                break;
            case R.id.header_white_btn_back:
                finish();
                break;
            default:
                break;
        }
    }
}
