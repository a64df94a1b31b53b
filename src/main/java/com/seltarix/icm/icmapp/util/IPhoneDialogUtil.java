/*
 * Shows alert dialogs one at a time. Each show first dismisses the dialog held in a static field,
 * then builds a non-cancelable dialog from the given builder and stores it. The three public
 * variants give a single fixed confirm button, a titled dialog with custom confirm text, or a
 * two-button dialog.
 */
package com.seltarix.icm.icmapp.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 提示对话框，同一时间只有一个
 */
public class IPhoneDialogUtil {
    /**
     * Holds the dialog currently shown, or null. It keeps that dialog, and the Context it was
     * built with, until it is dismissed.
     */
    private static AlertDialog dialog;

    private static void show(AlertDialog.Builder builder) {
        dismissDialog();
        // Non-cancelable, so back presses and outside taps do not close it; only a button or
        // dismissDialog does.
        dialog = builder.setCancelable(false).create();
        dialog.show();
    }

    public static void showDialog(Context context, String msg, DialogInterface.OnClickListener onConfirm) {
        show(new AlertDialog.Builder(context).setMessage(msg).setPositiveButton("确定", onConfirm));
    }

    public static void showDialog(Context context, String title, String msg, String confirmText,
                                  DialogInterface.OnClickListener onConfirm) {
        show(new AlertDialog.Builder(context).setTitle(title).setMessage(msg).setPositiveButton(confirmText, onConfirm));
    }

    /**
     * 左右两个按钮：左leftText（onLeft），右rightText（onRight）
     */
    public static void showDialog(Context context, String title, String msg, DialogInterface.OnClickListener onLeft,
                                  DialogInterface.OnClickListener onRight, String leftText, String rightText) {
        // onLeft is attached to the negative button and onRight to the positive button.
        show(new AlertDialog.Builder(context).setTitle(title).setMessage(msg).setNegativeButton(leftText, onLeft)
                .setPositiveButton(rightText, onRight));
    }

    public static void dismissDialog() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // Cleared even when the dialog was no longer showing, so the field never points to an
            // old dialog.
            dialog = null;
        }
    }
}
