/*
 * Static card-loss report screen: it sets the title and shows a back arrow and a confirm text
 * button, and both buttons only close the screen.
 */
package com.seltarix.icm.icmapp.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltarix.icm.icmapp.R;

public class CardReportLossActivity extends BaseActivity {
    private ImageView btnBack;
    private TextView finishButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_report_loss);
        TextView titleStr = (TextView) findViewById(R.id.header_white_title);
        titleStr.setText(R.string.card_reprot_loss);

        btnBack = (ImageView) findViewById(R.id.header_white_btn_back);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                finish();
            }
        });
        // The header's right-side text view doubles as the confirm button and is hidden until made
        // visible here.
        finishButton = (TextView) findViewById(R.id.header_white_right_txt);
        finishButton.setText("确定");
        finishButton.setVisibility(View.VISIBLE);
        finishButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                finish();
            }
        });

    }

    /**
     * Only defers to BaseActivity and adds no behaviour of its own.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

}
