/*
 * Shows a full-screen confirmation dialog; its confirm button ends the app process through
 * SophixManager's killProcessSafely.
 */
package com.seltarix.icm.icmapp.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.seltarix.icm.icmapp.R;
import com.taobao.sophix.SophixManager;

public class DialogActivity extends Activity {
	private Button bt_confirm;
	int type=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_activity_dialog_layout);
		// Stretches the dialog window to fill the screen in both directions.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		findViewById(R.id.confirm_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
					SophixManager.getInstance().killProcessSafely();
					
			}
		});
	}
}
