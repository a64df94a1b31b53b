/*
 * Full-screen popup for entering an amount and a remark. CashierInputFilter limits what can be
 * typed as the amount. On confirm, the amount goes through StringUtil.yuanToFen and is checked
 * against a limit; if it passes, the popup closes and both texts go to MoneySettingCallback.
 * show() anchors the popup on the host activity's R.id.ll view and then raises the soft keyboard
 * on the amount field.
 */
package com.seltarix.icm.icmapp.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.seltarix.icm.icmapp.R;
import com.seltarix.icm.icmapp.util.CashierInputFilter;
import com.seltarix.icm.icmapp.util.StringUtil;
import com.seltarix.icm.icmapp.util.ToastUtil;

@SuppressLint("InflateParams")
public class MoneySetupPopWindow extends PopupWindow {

    private Context mContext;
    private View rootView;
    private ImageView iv_back;
    private EditText edit_money;
    private EditText mark_edit;
    private Button btn_confirm;
    private MoneySettingCallback mCallback;
    private Handler handler = new Handler();

    public MoneySetupPopWindow(final Activity context, MoneySettingCallback callback) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.activity_money_setting, null);
        rootView.setPadding(0, 0, 0, 0);
        mContext = context;
        mContext = context;
        mCallback = callback;
        setContentView(rootView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        // ColorDrawable(0) is a fully transparent background.
        setBackgroundDrawable(new ColorDrawable(0));

        TextView tvTitle = (TextView) rootView
                .findViewById(R.id.header_white_title);
        tvTitle.setText(context
                .getString(R.string.lable_account_Setting));

        iv_back = (ImageView) rootView
                .findViewById(R.id.header_white_btn_back);
        iv_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        edit_money = (EditText) rootView.findViewById(R.id.edit_money);
        edit_money.setFocusable(true);
        edit_money.setFocusableInTouchMode(true);
        mark_edit = (EditText) rootView.findViewById(R.id.mark_edit);
        InputFilter[] is = {new CashierInputFilter()};
        edit_money.setFilters(is);
        btn_confirm = (Button) rootView.findViewById(R.id.btn_confirm);
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result of StringUtil.yuanToFen is parsed as a long; a result that is not a
                // number throws NumberFormatException here. Values above 100000 get a toast and
                // the popup stays open.
                long fen = Long.parseLong(StringUtil.yuanToFen(edit_money.getText().toString()));
                if (fen > 100000L) {
                    ToastUtil.showToast(context, context.getString(R.string.lable_account_limit), Toast.LENGTH_LONG);
                } else {
                    // The popup closes before the fields are read, and their text is still
                    // available afterwards.
                    dismiss();
                    // A zero value clears both fields, so the callback receives an empty money
                    // string and an empty mark.
                    if (fen == 0) {
                        edit_money.setText("");
                        mark_edit.setText("");
                    }
                    String money = edit_money.getText().toString();
                    String mark = mark_edit.getText().toString();
                    mCallback.onResult(money, mark);
                }

            }
        });
    }

    /**
     * The host activity must contain a view with id ll, since mContext is cast to Activity to find
     * the anchor; NO_GRAVITY with offsets 0, 0 puts the popup at the top-left. The keyboard
     * request waits 200 ms on the handler so that it runs after the popup has been shown.
     */
    public void show() {
        showAtLocation((View) ((Activity) mContext).findViewById(R.id.ll),
                Gravity.NO_GRAVITY, 0, 0);
        edit_money.requestFocus();
        // 延迟弹出软键盘
        handler.postDelayed(new Runnable() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) mContext
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(edit_money, 0);
            }
        }, 200);
    }

    /**
     * Receives the amount and remark text as typed, after the popup has closed.
     */
    public interface MoneySettingCallback {
        void onResult(String money, String mark);
    }
}
