/*
 * Shows the outcome of a card cancellation request that arrives as a JSON string extra named
 * result. onCreate reads resultCode and chooses either the success message or one of several
 * failure messages. The confirm and back buttons both just close the screen. showSuccess and
 * showFail switch which of the two icons is visible and write into the same result text view.
 */
package com.seltarix.icm.icmapp;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltarix.icm.icmapp.activity.BaseActivity;
import com.seltarix.icm.icmapp.view.HookIcon;

import org.json.JSONObject;

/**
 * 卡销户结果界面
 *
 */
public class CancelResultActivity extends BaseActivity {
    HookIcon mHookIcon;
    ImageView ivFaild;
    TextView tvResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancel_result);
        TextView tvTitle = findViewById(R.id.header_white_title);
        tvTitle.setText(getResources().getString(R.string.string_cancle));

        mHookIcon = findViewById(R.id.hookIcon);
        ivFaild = findViewById(R.id.pay_result_faild);
        tvResult = findViewById(R.id.pay_result_text);

        // The extra holds raw JSON. A missing extra, invalid JSON or an absent resultCode key
        // throws, and the catch below then shows the generic failure message.
        String rawJsonResponse = getIntent().getStringExtra("result");
        try {
            JSONObject object = new JSONObject(rawJsonResponse);
            String resCode = object.getString("resultCode");
            // Only the application's success code counts as success. Each other listed code gets
            // its own message, and any unknown code falls back to the same text as a parse
            // failure.
            if ((HBApplication.RESP_CODE).equals(resCode)) {
                showSuccess(getResources().getString(R.string.string_cancle_msg1));
            } else if ("B0005".equals(resCode)) {
                showFail(getResources().getString(R.string.string_cancle_msg2));
            } else if ("T0015".equals(resCode)) {
                showFail(getResources().getString(R.string.string_cancle_msg3));
            } else if ("T0016".equals(resCode)) {
                showFail(getResources().getString(R.string.string_cancle_msg4));
            } else {
                showFail(getResources().getString(R.string.string_cancle_msg5));
            }
        } catch (Exception e) {
            e.printStackTrace();
            showFail(getResources().getString(R.string.string_cancle_msg5));
        }
        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        findViewById(R.id.header_white_btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
    }

    public void showSuccess(String text) {
        mHookIcon.setVisibility(View.VISIBLE);
        ivFaild.setVisibility(View.GONE);
        tvResult.setText(text);
        // The animation starts only after the icon is made visible, so it plays on screen.
        mHookIcon.startAnim();
    }

    public void showFail(String text) {
        ivFaild.setVisibility(View.VISIBLE);
        mHookIcon.setVisibility(View.GONE);
        tvResult.setText(text);
    }
}
