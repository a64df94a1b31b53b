/*
 * Shows the outcome of an invitation using the activity_cancel_result layout. It always opens in
 * the success state with an animated hook icon, and both the confirm button and the header back
 * button just close it.
 */
package com.seltarix.icm.icmapp.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltarix.icm.icmapp.R;
import com.seltarix.icm.icmapp.view.HookIcon;

public class InviteResultActivity extends BaseActivity {

    HookIcon mHookIcon;
    ImageView ivFaild;
    TextView tvResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cancel_result);

        TextView titile = (TextView) findViewById(R.id.header_white_title);
        titile.setText("邀请");

        mHookIcon = (HookIcon) findViewById(R.id.hookIcon);
        ivFaild = (ImageView) findViewById(R.id.pay_result_faild);
        tvResult = (TextView) findViewById(R.id.pay_result_text);
        // No other state is used here; showFail is never called by this class.
        showSuccess("车辆预约成功!");

        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        findViewById(R.id.header_white_btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * showSuccess and showFail toggle the same two views in opposite ways, so only the hook icon
     * or the failure image is visible at a time.
     */
    public void showSuccess(String text) {
        mHookIcon.setVisibility(View.VISIBLE);
        ivFaild.setVisibility(View.GONE);
        tvResult.setText(text);

        // Started after the icon is made visible so the animation can be seen.
        mHookIcon.startAnim();
    }

    /**
     * The failure state shows a static image with no animation.
     */
    public void showFail(String text) {
        ivFaild.setVisibility(View.VISIBLE);
        mHookIcon.setVisibility(View.GONE);

        tvResult.setText(text);
    }

}
