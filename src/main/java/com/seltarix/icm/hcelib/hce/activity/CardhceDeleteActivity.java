/*
 * Cancels the current account's card as soon as the screen is created, with a progress dialog
 * shown meanwhile. On success it first clears the local card data. Both outcomes go through
 * done(), which shows the shared result page and closes this screen.
 */
package com.seltarix.icm.hcelib.hce.activity;

import android.os.Bundle;

import com.seltarix.icm.hcelib.activity.database.DBOftenMethod;
import com.seltarix.icm.hcelib.hce.CallbackAggregation;
import com.seltarix.icm.hcelib.hce.bean.hceCardDeleteRequest;
import com.seltarix.icm.hcelib.hce.users.HceCardDeleteASK;
import com.seltarix.icm.icmapp.HBApplication;
import com.seltarix.icm.icmapp.R;
import com.seltarix.icm.icmapp.activity.BaseActivity;
import com.seltarix.icm.icmapp.activity.OperationResultActivity;
import com.seltarix.icm.icmapp.control.ICMProgressDialog;

/**
 * 云卡注销：请求服务端注销本账户的云卡，成功后清除本机云卡数据
 */
public class CardhceDeleteActivity extends BaseActivity {
	private ICMProgressDialog m_pDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_pDialog = new ICMProgressDialog(this);
		m_pDialog.setTitle(R.string.hce_deleting_card);
		// The dialog is shown before the request starts, and done() dismisses it on both success
		// and failure.
		m_pDialog.show();
		// The account, library and organisation ids are read from HBApplication when the request
		// is sent.
		hceCardDeleteRequest request = new hceCardDeleteRequest();
		request.setACCNO(HBApplication.getAccId());
		request.setHCELIB(HBApplication.getLibID());
		request.setORGID(HBApplication.getOrgId());
		new HceCardDeleteASK().hceCardDeleteASK(this, request, new CallbackAggregation.DataCallBack() {
			@Override
			public void onSuccess(String result) {
				// Local data is deleted before the success page is opened, so the result page
				// appears after the cleanup.
				DBOftenMethod.DeleteAllData(CardhceDeleteActivity.this, 1);
				done(true, getString(R.string.hce_delete_ok));
			}

			@Override
			public void onFailure(int errorCode, String errorMsg) {
				// The server's error message becomes the note on the failure page.
				done(false, errorMsg);
			}
		});
	}

	/**
	 * Calling finish() removes this screen, so going back from the result page does not run the
	 * cancellation again.
	 */
	private void done(boolean success, String note) {
		m_pDialog.dismiss();
		startActivity(OperationResultActivity.getIntent(this, getString(R.string.hce_delete_title), success, note));
		finish();
	}
}
