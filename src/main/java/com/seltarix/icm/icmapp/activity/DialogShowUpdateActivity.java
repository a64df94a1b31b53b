/*
 * Shows the update notice full-screen and routes the user's choice. Confirm deletes any file at
 * the "filePath" extra, starts DialogShowUVProgressActivity with the "downloadURL" extra when that
 * URL is non-empty, and closes this dialog. Cancel finishes every activity in
 * PublicWay.activityList and then this one.
 */
package com.seltarix.icm.icmapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.seltarix.icm.icmapp.R;
import com.seltarix.icm.icmapp.util.feedback.PublicWay;

import java.io.File;
import java.util.List;

/**
 * 描述：弹框显示强制和普通升级
 */
public class DialogShowUpdateActivity extends Activity {
    private Button bt_confirm;
    String notice = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customdialog);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        Intent intent = getIntent();
        final String downloadURL = intent.getStringExtra("downloadURL");
        String remark = intent.getStringExtra("remark");
        final String filePath = intent.getStringExtra("filePath");
        boolean isForce = intent.getBooleanExtra("isForce", true);

        notice = getString(R.string.lable_info12);
        // A non-empty remark replaces the default text, and each two-character sequence of
        // backslash and n in it becomes a real line break.
        if (null != remark && !"".equals(remark)) {
            notice = remark.replace("\\n", "\n");
        }
        final Button tvConfirm = (Button) findViewById(R.id.confirm_btn);
        final Button tvConcel = (Button) findViewById(R.id.cancel_btn);

        tvConfirm.setText(getString(R.string.lable_confirm));
        tvConcel.setText(getString(R.string.cancel));
        TextView tvMessage = (TextView) findViewById(R.id.message);
        tvMessage.setText(notice);

        findViewById(R.id.confirm_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File file = new File(filePath);
                if (file.exists()) {
                    file.delete();
                }
                // With a null or empty URL nothing is downloaded and the dialog just closes.
                if (null != downloadURL && !"".equals(downloadURL)) {
                    Intent intent = new Intent(DialogShowUpdateActivity.this, DialogShowUVProgressActivity.class);
                    intent.putExtra("downloadURL", downloadURL);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
                finish();
            }
        });

        findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Activity> activityList = PublicWay.activityList;
                // Cancel exits all the app's tracked screens; a null or empty list leaves only
                // this activity to finish.
                if (null != activityList && activityList.size() > 0) {
                    for (Activity act : activityList) {
                        act.finish();
                    }
                }
                finish();
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        finish();
    }
}
