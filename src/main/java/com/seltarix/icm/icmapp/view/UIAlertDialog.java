/*
 * Builds and shows a custom AlertDialog in one of two forms: a centred message box with OK and
 * cancel buttons, or a bottom-anchored list, optionally styled as a context menu. Callers set the
 * title, message, button handlers, items and flags through setters, then call show(), which reads
 * those fields only at that moment. show() creates a fresh builder and dialog on each call, shows
 * it, and then replaces the window's content with a custom layout and fills in its views. Buttons
 * that have a handler are wrapped in IOnClickListerner, so the dialog closes after the handler
 * runs; buttons without one only dismiss it.
 */
package com.seltarix.icm.icmapp.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.seltarix.icm.icmapp.R;
import com.seltarix.icm.icmapp.adapter.DialogListAdapter;
import com.seltarix.icm.icmapp.util.StringUtil;
import com.seltarix.icm.icmapp.util.ViewUtils;

import java.util.List;
import java.util.Map;

/**
 * AlertDialog自定义
 */
public class UIAlertDialog {
    /**
     * 上下文
     */
    private Activity activity;
    /**
     * Receives taps on list rows; it is used only by the list form.
     */
    private AdapterView.OnItemClickListener itemClickListener;
    /**
     * 对话框建造者
     */
    private AlertDialog.Builder dialogBuilder;
    /**
     * 对话框
     */
    private AlertDialog dialog;
    /**
     * 对话框布局
     */
    private Window dialogWindow;
    /**
     * 标题
     */
    private String title;
    /**
     * 确定按钮事件
     */
    private View.OnClickListener positiveOnClick;
    /**
     * 取消按钮事件
     */
    private View.OnClickListener negativeOnClick;
    /**
     * 内容
     */
    private String msg;
    /**
     * 是否是列表
     */
    private boolean isListDialog;
    /**
     * 是否是ContextMeun
     */
    private boolean isContextMenu;
    /**
     * 列表内容
     */
    private List<Map<String, String>> items;
    /**
     * 是否关闭activity
     */
    private boolean isFinishContext;
    /**
     * 确定的文本
     */
    private String positiveText = "";
    /**
     * 取消件的文本
     */
    private String negativeText = "";
    /**
     * 取消按钮事件
     */
    private View.OnClickListener cancelOnClick;
    /**
     * Label for the list form's bottom button; a blank value keeps the layout's own text.
     */
    private String cancelText;

    private EditText editText;

    /**
     * Size for the message text; 17 by default, and 0 leaves the size from the layout unchanged.
     */
    private float fontSize = 17;

    public UIAlertDialog(Activity activity) {
        this.activity = activity;
        // Default button labels come from string resources, but they are shown only when a handler
        // is set, and the setters for handlers also replace them.
        this.positiveText = activity.getResources().getString(R.string.string_dialog_sure);
        this.negativeText = activity.getResources().getString(R.string.cancel);
    }

    public void setCancelOnClick(String text, View.OnClickListener cancelOnClick) {
        this.cancelText = text;
        this.cancelOnClick = cancelOnClick;
    }

    /**
     * 初始化对话框
     */
    private void initDialog() {
        // A new builder on every show() call, so a later show() builds a new dialog from the
        // current field values.
        dialogBuilder = new AlertDialog.Builder(activity);
    }

    public void setContextMenu(boolean isContextMenu) {
        this.isContextMenu = isContextMenu;
    }

    /**
     * 设置列表item
     *
     * @param items
     * @param itemClickListener
     */
    public void setItems(List<Map<String, String>> items, AdapterView.OnItemClickListener itemClickListener) {
        // Setting items also switches show() to the list form; setListDialog(false) afterwards
        // switches it back.
        isListDialog = true;
        this.items = items;
        this.itemClickListener = itemClickListener;
    }

    /**
     * 设置标题和内容信息
     *
     * @param title
     * @param msg
     */
    public void setTtileMsg(String title, String msg) {
        this.title = title;
        this.msg = msg;
    }

    /**
     * 设置正确按钮事件
     *
     * @param positiveOnClick
     */
    public void setPositiveOnClick(String text, View.OnClickListener positiveOnClick) {
        // The text and the handler are set together; passing a null handler keeps the layout's
        // label and makes the button only dismiss.
        this.positiveText = text;
        this.positiveOnClick = positiveOnClick;
    }


    /**
     * 设置取消按钮事件
     *
     * @param negativeOnClick
     */
    public void setNegativeOnClick(String text, View.OnClickListener negativeOnClick) {
        this.negativeText = text;
        this.negativeOnClick = negativeOnClick;
    }

    /**
     * 展示对话框
     */
    public void show() {
        // Every setter must run before this point, since show() reads the fields only here.
        this.initDialog();
        if (isListDialog) {
            if (isFinishContext) {
                dialogBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Finishes the activity on back-key down; the listener returns false, so
                        // normal key handling, such as cancelling the dialog, still goes on.
                        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                            UIAlertDialog.this.activity.finish();
                        }
                        return false;
                    }
                });
            }
            // setOnKeyListener replaces the previous listener, so this menu-key listener also
            // repeats the back-key finish handling set just above.
            dialogBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // The menu key closes the list dialog.
                    if (keyCode == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN) {
                        dismiss();
                    }
                    if (isFinishContext && keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                        UIAlertDialog.this.activity.finish();
                    }
                    return false;
                }
            });
            dialog = dialogBuilder.create();
            // Only the back key or a button can close the dialog; taps outside it do nothing.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            // Styling runs after show(), because the dialog's window content is replaced only once
            // it is showing.
            this.setShowListDialog();
        } else {
            dialog = dialogBuilder.create();
            dialog.setCanceledOnTouchOutside(false);
            // The layout passed to setView is replaced later, when setShowAlertDialog calls
            // setContentView.
            View dialogLayout = View.inflate(activity, R.layout.layout_alertdialog, null);
            dialog.setView(dialogLayout);

            dialog.show();
            this.setShowAlertDialog();
        }
    }

    /**
     * 设置对话框样式
     */
    private void setShowAlertDialog() {
        dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setWindowAnimations(R.style.dialogWindowAnim);
        dialogWindow.setContentView(R.layout.layout_alertdialog);
        //防止背景颜色灰色
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.alpha = 0.95f;// 透明度
        // Height is the full screen height; the width is 80 % of the screen, so a 1080 px wide
        // screen gives 864 px.
        lp.height = ViewUtils.getScreenHeight(activity) * 1;
        lp.width = (int) (ViewUtils.getScreenWidth(activity) * 0.8);
        dialogWindow.setAttributes(lp);
        TextView titleView = (TextView) dialogWindow.findViewById(R.id.title);
        TextView contentView = (TextView) dialogWindow.findViewById(R.id.content);
        titleView.setText(this.title);
        contentView.setText(this.msg);
        if (this.fontSize != 0) contentView.setTextSize(this.fontSize);
        Button btn_ok = (Button) dialogWindow.findViewById(R.id.btn_ok);
        Button btn_cancel = (Button) dialogWindow.findViewById(R.id.btn_cancel);
        // With a handler, the button shows the stored text and runs the handler before dismissing;
        // the two null checks below give a button with no handler a listener that just dismisses.
        if (positiveOnClick != null) {
            btn_ok.setText(this.positiveText);
            btn_ok.setOnClickListener(new IOnClickListerner(positiveOnClick, this.dialog));
        }
        if (negativeOnClick != null) {
            btn_cancel.setText(this.negativeText);

            btn_cancel.setOnClickListener(new IOnClickListerner(negativeOnClick, this.dialog));
        }
        if (positiveOnClick == null) {
            btn_ok.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
        if (negativeOnClick == null) {
            btn_cancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
    }

    public void setBtnDrawable(Button btn, Drawable draw) {
        // setBackground only exists from API 16, so older devices use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            //16以前(低版本)
            btn.setBackgroundDrawable(draw);
        } else {
            //16以后(高版本)
            btn.setBackground(draw);
        }
    }

    public void setFontSize(float a) {
        this.fontSize = a;
    }

    /**
     * 设置列表对话框样式
     */
    @SuppressLint("NewApi")
    private void setShowListDialog() {
        dialogWindow = dialog.getWindow();
        // The list form sits at the bottom of the screen at full screen width.
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.listDialogWindowAnim);
        dialogWindow.setContentView(R.layout.layout_alertdialog_list);
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
        android.view.WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = ViewUtils.getScreenWidth(activity);
        dialogWindow.setAttributes(lp);
        TextView title = (TextView) dialogWindow.findViewById(R.id.title);
        title.setText(this.title);
        Button cancelBtn = (Button) dialogWindow.findViewById(R.id.bottomBtn);
        // By default the bottom button just closes the dialog; a cancelOnClick set through
        // setCancelOnClick replaces this, and the dialog then stays open unless that handler
        // dismisses it.
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dismiss();
            }
        });
        LinearLayout bottomView = (LinearLayout) dialogWindow.findViewById(R.id.bottomLayout);
        // In context-menu form the bottom button area, the divider and the title are hidden, which
        // leaves only the list.
        if (isContextMenu) {
            bottomView.setVisibility(View.GONE);
        }
        if (!StringUtil.isBlank(cancelText)) {
            cancelBtn.setText(cancelText);
        }
        if (cancelOnClick != null) {
            cancelBtn.setOnClickListener(cancelOnClick);
        }
        if (isContextMenu) {
            View deviderView = dialogWindow.findViewById(R.id.devider_view);
            deviderView.setVisibility(View.GONE);
            title.setVisibility(View.GONE);
        }
        ListView listView = (ListView) dialogWindow.findViewById(R.id.list);
        listView.setOnItemClickListener(itemClickListener);
        // Each map in items is one row, and DialogListAdapter renders the rows.
        DialogListAdapter listAdapter = new DialogListAdapter(activity, items);
        listView.setAdapter(listAdapter);
    }

    public boolean isShowing() {
        // Before the first show() no dialog exists, so the result is false.
        if (dialog == null) {
            return false;
        } else {
            return dialog.isShowing();
        }
    }

    /**
     * dialog is only assigned in show(), so call show() first.
     */
    public void dismiss() {
        dialog.dismiss();
    }

    public void setListDialog(boolean isListDialog) {
        this.isListDialog = isListDialog;
    }

    public void setFinishContext(boolean finishActivity) {
        this.isFinishContext = finishActivity;
    }

    public EditText getEditText() {
        return editText;
    }

}
