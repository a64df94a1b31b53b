/*
 * Builds a vertical layout with a multi-line EditText above a right-aligned counter TextView.
 * setLength and setType only store settings; show() then installs the length filter and a text
 * watcher, so it must be called after them. Every text change recomputes the counter from the
 * current length and the stored maximum.
 */
package com.seltarix.icm.icmapp.control;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 带字数统计的输入框：限制最大字数，并在右下角显示已输入字数
 * (type "Percentage" 显示为 "已输入/最大"，否则显示剩余字数)
 */
public class AnFQNumEditText extends LinearLayout {
	private final EditText editText;
	private final TextView numText;
	/**
	 * Default of 100 characters applies when setLength is never called before show.
	 */
	private int maxLength = 100;
	private String type = "Singular";

	public AnFQNumEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		editText = new EditText(context);
		editText.setGravity(Gravity.TOP);
		editText.setMinLines(4);
		addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		numText = new TextView(context);
		numText.setGravity(Gravity.RIGHT);
		addView(numText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Only stored; a call after show changes the counter's arithmetic but not the filter already
	 * installed.
	 */
	public AnFQNumEditText setLength(int length) {
		maxLength = length;
		return this;
	}

	public AnFQNumEditText setType(String type) {
		this.type = type;
		return this;
	}

	/**
	 * Each call adds another watcher, so calling show twice makes every edit update the counter
	 * twice.
	 */
	public void show() {
		editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				updateNum();
			}
		});
		// Fills the counter before the first edit, e.g. "0/100" or "100" with the default length.
		updateNum();
	}

	private void updateNum() {
		int len = editText.getText().length();
		// With maxLength 100 and 30 characters typed, "Percentage" gives "30/100"; any other type,
		// including the default "Singular", gives "70".
		numText.setText("Percentage".equals(type) ? len + "/" + maxLength : String.valueOf(maxLength - len));
	}

	public Editable getText() {
		return editText.getText();
	}
}
