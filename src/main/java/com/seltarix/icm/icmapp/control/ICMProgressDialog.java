/*
 * Progress dialog preset as a non-cancelable, indeterminate spinner that can show the given text
 * as its message.
 */
package com.seltarix.icm.icmapp.control;

import android.app.ProgressDialog;
import android.content.Context;

public class ICMProgressDialog extends ProgressDialog{

	public ICMProgressDialog(Context context) {
		super(context);
		this.setCancelable(false);
		this.setProgressStyle(ProgressDialog.STYLE_SPINNER); 
		this.setIndeterminate(true); 
	}
	
	public ICMProgressDialog(Context context,String title) {
		super(context);
		this.setCancelable(false);
		this.setProgressStyle(ProgressDialog.STYLE_SPINNER); 
		this.setIndeterminate(true); 
		
		this.setMessage(title);
	}

	/**
	 * Routes any title into the message text, so setTitle changes the spinner's line of text
	 * instead of a title bar.
	 */
	@Override
	public void setTitle(CharSequence title){
		this.setMessage(title);
	}
	
}
