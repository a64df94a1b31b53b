/*
 * Callback through which a list asks its owner to load the next page of data, passing a View.
 */
package com.seltarix.icm.icmapp.control;

import android.view.View;

public interface OnListLoadNextPageListener {

	/**
	 * 通知调用者加载下一页
	 */
	void onLoadNextPage(View view);

}
