/*
 * Builds and shows a styled dialog from one layout, with a title, either a text message or a
 * caller-supplied view, and up to two buttons whose clicks are forwarded to DialogInterface
 * listeners. Builder setters only store values; create() inflates the layout, hides each optional
 * part that was not enabled, sizes the window from the screen and shows it. showDialog() then
 * blocks its thread in a nested Looper loop until endDialog() stores a result and posts a message
 * whose handler throws to leave that loop. create() must run before showDialog() or endDialog(),
 * and showDialog() or showDialog1() before endDialog(), since those calls use the fields they set.
 */
package com.seltarix.icm.hcelib.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seltarix.icm.icmapp.R;

public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
    }

    /**
     * Theme constructor, used by create() with R.style.mystyle.
     */
    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Keeps the created dialog, its message view and the result as well as the settings, so one
     * instance serves both construction and the blocking show/end cycle.
     */
    public static class Builder {
        private Context context;
        private String title;
        private String message;
        private String confirm_btnText;
        private String cancel_btnText;
        private View contentView;
        /**
         * These three flags and cancelable start false, so the left line, the hengxian layout and
         * the ll_button layout stay hidden, and the back key does not cancel, unless a setter
         * turns them on.
         */
        private boolean showLeftLine = false;
        private boolean showHengxian = false;
        private boolean showLLbutton = false;
        private boolean cancelable = false;
        /**
         * Static, so it is shared by every Builder: endDialog() on any builder posts to whichever
         * handler the most recent showDialog() or showDialog1() created.
         */
        static Handler mHandler;
        private LinearLayout leftLine;
        private LinearLayout hengxian;
        private LinearLayout ll_button;
        public TextView tv_message;
        /**
         * Value returned by showDialog(); 0 until setDialogResult() or endDialog() changes it.
         */
        int dialogResult;
        DialogInterface.OnClickListener confirm_btnClickListener;
        DialogInterface.OnClickListener cancel_btnClickListener;
        CustomDialog dialog;

        public Builder(Context context) {
            this.context = context;
        }

        public int getDialogResult() {
            return dialogResult;
        }

        public void setDialogResult(int dialogResult) {
            this.dialogResult = dialogResult;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public void setContentMessage(String message) {
            // Only stores the text; once create() has run it does not update tv_message, so call
            // it before create() or write to tv_message directly.
            this.message = message;
        }

        public Builder setMessage(int message) {
            this.message = (String) context.getText(message);
            return this;
        }

        public Builder setTitle(int title) {
            this.title = (String) context.getText(title);
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setLeftLine(boolean b) {
            showLeftLine = b;
            return this;
        }

        public Builder setHengxian(boolean bo) {
            showHengxian = bo;
            return this;
        }

        public Builder setLLbutton(boolean b) {
            showLLbutton = b;
            return this;
        }

        public Builder setCancleable(boolean b) {
            cancelable = b;
            // Also applies the flag right away when create() has already produced a dialog, so
            // cancelability can change while it is on screen.
            if (dialog != null) {
                dialog.setCancelable(b);
            }
            return this;
        }

        public Builder setContentView(View v) {
            this.contentView = v;
            return this;
        }

        public Builder setPositiveButton(int confirm_btnText,
                                         DialogInterface.OnClickListener listener) {
            this.confirm_btnText = (String) context.getText(confirm_btnText);
            this.confirm_btnClickListener = listener;
            return this;
        }

        public Builder setPositiveButton(String confirm_btnText,
                                         DialogInterface.OnClickListener listener) {
            this.confirm_btnText = confirm_btnText;
            this.confirm_btnClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(int cancel_btnText,
                                         DialogInterface.OnClickListener listener) {
            this.cancel_btnText = (String) context.getText(cancel_btnText);
            this.cancel_btnClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String cancel_btnText,
                                         DialogInterface.OnClickListener listener) {
            this.cancel_btnText = cancel_btnText;
            this.cancel_btnClickListener = listener;
            return this;
        }

        public CustomDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Each create() makes a new dialog and replaces the one held in the field; the button
            // listeners and endDialog() then act on the newest one.
            dialog = new CustomDialog(context, R.style.mystyle);

            dialog.setCancelable(cancelable);

            // Inflated with no parent, so the layout's own root size is not applied; the explicit
            // MATCH_PARENT by WRAP_CONTENT params passed to addContentView are used instead.
            View layout = inflater.inflate(R.layout.customdialog2, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ((TextView) layout.findViewById(R.id.title)).setText(title);
            ((TextView) layout.findViewById(R.id.title)).getPaint()
                    .setFakeBoldText(true);

            leftLine = (LinearLayout) layout.findViewById(R.id.confirmLeftLine);
            if (!showLeftLine) {
                leftLine.setVisibility(View.GONE);
            }

            hengxian = (LinearLayout) layout.findViewById(R.id.hengxian);
            if (!showHengxian) {
                hengxian.setVisibility(View.GONE);
            }

            ll_button = (LinearLayout) layout.findViewById(R.id.ll_button);
            if (!showLLbutton) {
                ll_button.setVisibility(View.GONE);
            }

            // 设置确定按钮
            if (confirm_btnText != null) {
                ((Button) layout.findViewById(R.id.confirm_btn))
                        .setText(confirm_btnText);
                // The click only forwards to the listener with BUTTON_POSITIVE and does not
                // dismiss, so the listener must call dismiss() or endDialog() itself.
                if (confirm_btnClickListener != null) {
                    ((Button) layout.findViewById(R.id.confirm_btn))
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    confirm_btnClickListener.onClick(dialog,
                                            DialogInterface.BUTTON_POSITIVE);
                                }
                            });
                }
            } else {
                // With no text the button is hidden even if a listener was given.
                layout.findViewById(R.id.confirm_btn).setVisibility(View.GONE);
            }
            // 设置取消按钮
            if (cancel_btnText != null) {
                ((Button) layout.findViewById(R.id.cancel_btn))
                        .setText(cancel_btnText);
                if (cancel_btnClickListener != null) {
                    ((Button) layout.findViewById(R.id.cancel_btn))
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    cancel_btnClickListener.onClick(dialog,
                                            DialogInterface.BUTTON_NEGATIVE);
                                }
                            });
                }
            } else {
                layout.findViewById(R.id.cancel_btn).setVisibility(View.GONE);
            }

            // The message takes priority: contentView is shown only when no message was set, and
            // then replaces everything inside rlView.
            if (message != null) {
                tv_message = ((TextView) layout.findViewById(R.id.message));
                tv_message.setText(message);
            } else if (contentView != null) {
                // 如果设置contentView，则显示contentView
                RelativeLayout rl = (RelativeLayout) layout
                        .findViewById(R.id.rlView);
                rl.removeAllViews();
                rl.addView(contentView);

            }

            dialog.setContentView(layout);

            // 设置dialog为屏幕宽度的75%
            WindowManager wm = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            // Example: on a 1080 by 1920 display the window becomes 810 px wide and 514 px high,
            // since 1920 * 0.268 = 514.56 is truncated to 514.
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.height = (int) (display.getHeight() * 0.268); // 高度设置为屏幕的0.268
            lp.width = (int) (display.getWidth() * 0.75); // 宽度设置为屏幕的0.75
            dialog.getWindow().setAttributes(lp);

            // create() already shows the dialog, so callers that need no blocking result can stop
            // here.
            dialog.show();

            return dialog;
        }

        public int showDialog() {
            // Handler() binds to the calling thread's Looper, so showDialog() must run on a thread
            // that has one; the handler throws on any message so that the nested loop below ends.
            mHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    throw new RuntimeException();
                }
            };
            dialog.show();

            try {
                Looper.getMainLooper();
                // Runs a nested message loop on the current thread, so UI events, including the
                // button clicks, keep being handled while this method waits; when endDialog()
                // posts to the handler it throws, the exception leaves loop(), the catch absorbs
                // it and the stored result is returned.
                Looper.loop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return dialogResult;

        }

        public int showDialog1() {
            // Installs the same throwing handler but neither shows the dialog nor waits; it
            // returns the current dialogResult at once.
            mHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    throw new RuntimeException();

                }
            };
            return dialogResult;
        }

        public void endDialog(int dialogResult) {
            dialog.dismiss();
            // The result is stored before the message is posted, so by the time the nested loop in
            // showDialog() ends, dialogResult already holds the new value.
            this.setDialogResult(dialogResult);
            Message m = mHandler.obtainMessage();

            mHandler.sendMessage(m);
        }

    }
}
