/*
 * Inflates a bottom popup with a message, a confirm row and a cancel row. The confirm row runs the
 * caller's listener, while the cancel row and a release above the panel dismiss the window. The
 * window spans the full width, wraps its content height and is focusable. The caller shows it.
 */
package com.seltarix.icm.icmapp.control;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.seltarix.icm.icmapp.R;

/**
 * Bottom confirmation popup: shows a question; its ll_confirm row goes to the caller's listener,
 * the cancel row and a touch outside only dismiss it.
 */
public class ConfirmPopWindow extends PopupWindow {

	private View mMenuView;

	@SuppressLint("InflateParams")
	public ConfirmPopWindow(Activity context, View.OnClickListener itemsOnClick, String msg) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with a null root, so the layout's own root params are not applied until it
		// becomes the content view.
		mMenuView = inflater.inflate(R.layout.popup_window_confirm, null);
		((TextView) mMenuView.findViewById(R.id.tv_confirm_msg)).setText(msg);
		// The window does not close itself on confirm; itemsOnClick must call dismiss if it should
		// close.
		mMenuView.findViewById(R.id.ll_confirm).setOnClickListener(itemsOnClick);
		mMenuView.findViewById(R.id.ll_cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		this.setContentView(mMenuView);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.AnimBottom);
		// Translucent black (alpha 0xb0, about 69%) painted behind the inflated layout.
		this.setBackgroundDrawable(new ColorDrawable(0xb0000000));
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v, MotionEvent event) {
				// Top edge of pop_layout inside the root view; touches above it fall on the area
				// outside the panel.
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				// Only ACTION_UP is checked; e.g. with the panel top at 300 px, a release at y 120
				// dismisses, and a release at 350 does not.
				if (event.getAction() == MotionEvent.ACTION_UP && (int) event.getY() < height) {
					dismiss();
				}
				// Returning true consumes every touch on the root view, including ones inside the
				// panel that reach it.
				return true;
			}
		});
	}
}
