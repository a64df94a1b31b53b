/*
 * Shows the activity_spare_two layout and adds nothing else to BaseActivity; onResume only
 * delegates to the superclass.
 */
package com.seltarix.icm.icmapp.activity;

import android.os.Bundle;

import com.seltarix.icm.icmapp.R;

/**
 * 备用页面
 */
public class SpareTwoActivity extends BaseActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_spare_two);
		
	}
	@Override
	public void onResume() {
		super.onResume();
	}
}
