/*
 * Click listener that forwards each click to a wrapped listener and then dismisses a dialog, so a
 * dialog button closes its dialog after its own action runs.
 */
package com.seltarix.icm.icmapp.view;

import android.app.AlertDialog;
import android.view.View;

import java.lang.reflect.Method;

/**
 * 增强OnClickListerner
 */
public class IOnClickListerner implements View.OnClickListener {
	
	/**
	 * 主要事件(接收onClick方法的类)
	 */
	private View.OnClickListener mainClickEvent;
	
	private AlertDialog dialog;
	
	public IOnClickListerner(View.OnClickListener mainClickEvent, AlertDialog dialog) {
		this.mainClickEvent = mainClickEvent;
		this.dialog = dialog;
	}

	public void onClick(View v) {
		try {
			// getMethod finds the public onClick(View) on the wrapped listener's runtime class, so
			// the reflective call acts like calling mainClickEvent.onClick(v).
			Method onClick = this.mainClickEvent.getClass().getMethod(
					"onClick", new Class<?>[] { View.class });
			onClick.invoke(this.mainClickEvent, new Object[] { v });
			// Dismissal runs only if the wrapped handler returns normally; if it throws, the
			// exception is printed and the dialog stays open.
			this.dialog.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
