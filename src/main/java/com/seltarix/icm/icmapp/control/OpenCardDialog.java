/*
 * Dialog offering two card-issuing choices as radio buttons, with a title and a close image that
 * dismisses it. The layout is inflated once in the constructor. The title, item texts and click
 * listeners are then applied to the views found there.
 */
package com.seltarix.icm.icmapp.control;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.seltarix.icm.icmapp.R;

/**
 * 自定义对话框类
 *
 */
public class OpenCardDialog extends Dialog {

	private TextView titleTxv;  //标题
	private RadioButton open_hand_ring;  //手环发卡
	private RadioButton open_HCE;  //Hce发卡
	private ImageView close;//关闭图片

	public OpenCardDialog(Context context) {
		super(context, R.style.dialog);
		setCustomView();

	}

	public OpenCardDialog(Context context, int theme) {
		super(context, R.style.dialog);
		setCustomView();

	}

	/**
	 * Runs from both constructors, so titleTxv and both radio buttons are non-null before any
	 * setter can reach them.
	 */
	@SuppressLint("InflateParams")
	private void setCustomView() {
		View mView = LayoutInflater.from(getContext()).inflate(R.layout.card_open_dialog, null);

		titleTxv = (TextView) mView.findViewById(R.id.choice_card_title);
		open_hand_ring=(RadioButton) mView.findViewById(R.id.open_hand_ring);
		open_HCE=(RadioButton) mView.findViewById(R.id.open_hce);

		close=(ImageView)mView.findViewById(R.id.close_card_open);
		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		// Goes to Dialog directly, because this class's own setContentView(View) override does
		// nothing.
		super.setContentView(mView);
	}

	/**
	 * Left empty so a caller cannot replace the inflated layout that the setters depend on.
	 */
	@Override
	public void setContentView(View view) {
	}

	@Override
	public void setTitle(CharSequence title) {
		titleTxv.setText(title);
	}

	public void setItem1(CharSequence title){
		open_hand_ring.setText(title);
	}
	public void setItem2(CharSequence title){
		open_HCE.setText(title);
	}

	/**
	 * Resolves the string resource and reuses setTitle(CharSequence), so both forms write to
	 * titleTxv.
	 */
	@Override
	public void setTitle(int titleId) {
		this.setTitle(getContext().getString(titleId));
	}

	public void setMessage(CharSequence msg) {
	}

	public void setPositiveText(CharSequence text) {
	}

	public void setNegativeText(CharSequence text) {
	}

	public void setOnPositiveListener(android.view.View.OnClickListener listener) {
	}

	public void setOnNegativeListener(android.view.View.OnClickListener listener) {
	}

	/**
	 * Each radio button has its own listener, and passing null removes it.
	 */
	public void setOpenHandRingListener(android.view.View.OnClickListener listener) {
		open_hand_ring.setOnClickListener(listener);
	}
	public void setOpenHCEListener(android.view.View.OnClickListener listener) {
		open_HCE.setOnClickListener(listener);
	}

}
