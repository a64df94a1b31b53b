/*
 * Static helpers that show the app's 温馨提示 dialogs through CustomDialog.Builder, track one current
 * dialog in shared static fields, keep a list of activities for a whole-app exit, and show toasts.
 * The showDialog(Context,String) style methods dismiss whatever is marked as showing and replace
 * it. The listener-taking overloads do nothing while curDialog is still on screen. The
 * int-returning modal overloads return what the builder's showDialog or showDialog1 yields, or 0
 * when nothing was shown. closeDialog, or the 确认 button of showDialog1, clears curDialog and
 * hasShowedDialog so later calls are not blocked.
 */
package com.seltarix.icm.hcelib.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.seltarix.icm.hcelib.EDV3AppPack.EDV3App;
import com.seltarix.icm.hcelib.global.GlobalInfo;
import com.seltarix.icm.hcelib.util.CustomDialog.Builder;
import com.seltarix.icm.icmapp.R;
import com.seltarix.icm.icmapp.util.ToastUtil;

import java.util.ArrayList;

public class IPhoneDialogUtil {

	/**
	 * Used only by showWaitDialog: it remembers the dialog it built, so a later call can tell
	 * whether that dialog is still current and rewrite its message through the builder.
	 */
	private static CustomDialog dialog;
	private static Builder builder;

	public static void showDialog(Context cxt, String content) {
		// The flag is set only together with a non-null curDialog and cleared only together with
		// it, so curDialog is non-null whenever it is true.
		if (hasShowedDialog) {
			curDialog.dismiss();
		}
		Builder builder = new Builder(cxt);

		CustomDialog dialog = builder.setMessage(content).setTitle("温馨提示")
				.setLeftLine(false).setHengxian(false).setLLbutton(false)
				.create();

		// State is updated only after show() returns; an exception is printed and swallowed, and
		// the flag and curDialog keep their earlier values.
		try {
			dialog.show();
			curDialog = dialog;
			hasShowedDialog = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows a message dialog or, when the one it built is still current, reuses it as a progress
	 * text that can be updated repeatedly.
	 */
	public static void showWaitDialog(Context cxt, String content) {
		// Example: the first call, with the flag false, builds and shows a dialog. A second call,
		// while that same dialog is curDialog and the flag is true, takes the else branch and only
		// changes the text. If another method has since replaced curDialog, a fresh dialog is
		// built.
		if (!hasShowedDialog || curDialog != dialog) {
			if (hasShowedDialog && curDialog != null) {
				curDialog.dismiss();
			}
			builder = new Builder(cxt);
			dialog = builder.setMessage(content).setTitle("温馨提示")
					.setLeftLine(false).setHengxian(false).setLLbutton(false)
					.create();
			try {
				dialog.show();
				curDialog = dialog;
				hasShowedDialog = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// Writes straight into the builder's tv_message view, so on this path cxt is ignored
			// and no new dialog is created.
			builder.tv_message.setText(content);
		}

	}

	/**
	 * Same replace-then-show flow as showDialog(Context,String), but with a 确认 button whose click
	 * also clears EDV3App.MF and GlobalInfo.isHCEAirCircle and closes the progress dialog.
	 */
	public static void showDialog1(Context cxt, String content) {
		if (hasShowedDialog) {
			curDialog.dismiss();
		}
		Builder builder = new Builder(cxt);

		CustomDialog dialog = builder
				.setMessage(content)
				.setTitle("温馨提示")
				.setLeftLine(false)
				.setHengxian(true)
				.setLLbutton(true)
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						EDV3App.MF = null;
						ProgressDialogUtil.closeProgressDialog();
						// Resets the shared state so the next guarded overload is not blocked by
						// this dismissed dialog.
						hasShowedDialog = false;
						curDialog = null;
						GlobalInfo.isHCEAirCircle = false;
						dialog.dismiss();
					}
				}).create();

		try {
			dialog.show();
			curDialog = dialog;
			hasShowedDialog = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * hasShowedDialog is set only by the replace-style methods. curDialog is the last dialog any
	 * method here created and is what the isShowing() guards read.
	 */
	public static boolean hasShowedDialog = false;
	public static CustomDialog curDialog = null;

	/**
	 * No-op when curDialog is null. It leaves dialog and builder alone, so a later showWaitDialog
	 * sees the cleared flag and builds a new dialog.
	 */
	public static void closeDialog() {
		if (curDialog != null) {
			curDialog.dismiss();
			hasShowedDialog = false;
			curDialog = null;
		}
	}

	/**
	 * 
	 * @描述：单个确定按钮
	 * @param cxt
	 * @param content
	 * @param listener
	 */
	public static void showDialog(Context cxt, String content,
			DialogInterface.OnClickListener listener) {

		// While another dialog is still on screen this call shows nothing and the listener never
		// runs. Unlike the replace-style methods, hasShowedDialog is not set here.
		if (curDialog == null || !curDialog.isShowing()) {
			CustomDialog dialog = new CustomDialog.Builder(cxt).setMessage(content)
					.setTitle("温馨提示").setLeftLine(false)
					.setPositiveButton("确定", listener).create();
			try {
				// curDialog is assigned before show(). If show() throws, it still refers to the
				// unshown dialog, whose isShowing() is false, so the next guarded call proceeds.
				curDialog = dialog;
				dialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 *
	 * @描述：单个确定按钮，按钮名字可自定义
	 * @param cxt
	 * @param content
	 * @param listener
	 */
	public static void showDialog(Context cxt, String content,
			DialogInterface.OnClickListener listener, String btnString) {

		if (curDialog == null || !curDialog.isShowing()) {
			CustomDialog dialog = new CustomDialog.Builder(cxt).setMessage(content)
					.setTitle("温馨提示").setLeftLine(false)
					.setPositiveButton(btnString, listener).create();
			try {
				curDialog = dialog;
				dialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 
	 * @描述：单个确定按钮,可取消(false表示不可取消，true表示可取消)。
	 * @param cxt
	 * @param content
	 * @param listener
	 * @param cancleable
	 */
	public static void showDialog(Context cxt, String content,
			DialogInterface.OnClickListener listener, boolean cancleable) {

		if (curDialog == null || !curDialog.isShowing()) {
			CustomDialog dialog = new CustomDialog.Builder(cxt).setMessage(content)
					.setTitle("温馨提示").setLeftLine(false)
					.setPositiveButton("确定", listener).create();
			try {
				curDialog = dialog;
				// With false, the Dialog API ignores the back key and outside touches, so only the
				// button closes it.
				curDialog.setCancelable(cancleable);
				dialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 
	 * @描述：带确定和取消按钮
	 * @param cxt
	 * @param content
	 * @param confirmClick
	 *            确定后的逻辑
	 * @param confirmString
	 * @param cancleListener
	 *            取消后的逻辑
	 * @param cancleString
	 * @param cancelable
	 */
	public static void showDialog(Context cxt, String content,
			DialogInterface.OnClickListener confirmClick,
			String confirmString,
			DialogInterface.OnClickListener cancleListener,
			String cancleString, boolean cancelable) {

		if (curDialog == null || !curDialog.isShowing()) {
			CustomDialog dialog = new CustomDialog.Builder(cxt).setMessage(content)
					.setTitle("温馨提示").setLeftLine(true)
					.setPositiveButton(confirmString, confirmClick)
					.setNegativeButton(cancleString, cancleListener).create();
			try {
				curDialog = dialog;
				curDialog.setCancelable(cancelable);
				dialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Same guard and two-button layout as the seven-argument showDialog, with setHengxian(true)
	 * and setLLbutton(true) added.
	 */
	public static void showHceOrBleDialog(Context cxt, String content,
			DialogInterface.OnClickListener confirmClick,
			String confirmString,
			DialogInterface.OnClickListener cancleListener,
			String cancleString, boolean cancelable) {

	if (curDialog == null || !curDialog.isShowing()) {
			CustomDialog dialog = new CustomDialog.Builder(cxt).setMessage(content)
					.setTitle("温馨提示").setHengxian(true).setLeftLine(true).setLLbutton(true)
					.setPositiveButton(confirmString, confirmClick)
					.setNegativeButton(cancleString, cancleListener).create();
			try {
				curDialog = dialog;
				curDialog.setCancelable(cancelable);
				dialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 *
	 * @描述：进度条dialog,用于等待时长或无法加载数目的等待
	 * @param context
	 * @param msg
	 * @param buttonName
	 * @param listener
	 */
	public static void showDialogProgress(Context context, String msg,
			String buttonName, DialogInterface.OnClickListener listener) {
		// No guard and no try: this always builds and shows, and it sets curDialog but not
		// hasShowedDialog.
		Builder builder = new CustomDialog.Builder(context);
		builder.setTitle("温馨提示");
		// 加载进度条
		LinearLayout ll = new LinearLayout(context);
		ll.setOrientation(LinearLayout.HORIZONTAL);
		ll.setGravity(Gravity.CENTER);
		// DensityUtil converts 5 dp to pixels, because setMargins takes pixels.
		int margin = DensityUtil.dip2px(5);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(margin, margin, margin, margin);

		ll.setLayoutParams(params);
		ProgressBar pb = new ProgressBar(context);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				DensityUtil.dip2px(30), DensityUtil.dip2px(30));
		int padding = DensityUtil.dip2px(5);
		pb.setPadding(padding, padding, padding, padding);
		pb.setLayoutParams(layoutParams);
		// Walks up the parent chain to the topmost parent of the progress bar and, if that is a
		// View, gives it a light grey background.
		ViewParent vp = pb.getParent();
		while (vp != null) {
			ViewParent parentOfParent = vp.getParent();
			if (parentOfParent != null) {
				vp = parentOfParent;
			} else {
				break;
			}
		}
		if (vp instanceof View) {
			((View) vp).setBackgroundColor(Color.LTGRAY);
		}

		ll.addView(pb);

		TextView tv = new TextView(context);
		tv.setText(msg);
		tv.setTextSize(DensityUtil.sp2px(context, 8));
		ll.addView(tv);
		builder.setContentView(ll);
		builder.setPositiveButton(buttonName, listener);
		CustomDialog dialog = builder.create();
		// Marking it current makes the guarded overloads show nothing while this progress dialog
		// is up.
		curDialog = dialog;

		dialog.show();
	}

	/**
	 *
	 * @描述：模态对话框，已封装好，只需一行代码就可以，返回1--确定，2--取消
	 * @param cxt
	 * @param content
	 * @param isModoul
	 * @return
	 */
	public static int showDialog(Context cxt, final String content,
			boolean isModoul) {
		Builder builder;
		// Only shows when isModoul is true and no other dialog is on screen; otherwise it falls
		// through to return 0.
		if ((curDialog == null || !curDialog.isShowing()) && isModoul) {
			builder = new Builder(cxt);
			final CustomDialog modoulDialog = builder
					.setMessage(content)
					.setLeftLine(true)
					.setTitle("温馨提示")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// endDialog gets 1 for 确定 and 2 for 取消, matching the return
									// codes in this method's doc.
									builder.endDialog(1);
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									LogWriter.getInstance().print("按下取消");
									builder.endDialog(2);
								}
							}).create();
			try {
				// The builder is shown, not modoulDialog directly, and its int result is returned.
				// Here curDialog is set only after that call returns, while the later overloads
				// set it before.
				int showDialog = builder.showDialog();
				curDialog = modoulDialog;
				LogWriter.getInstance().print("返回：" + showDialog);
				return showDialog;
			} catch (Exception e) {
				e.printStackTrace();
				LogWriter.getInstance().print(e.toString());
			}
		}
		// 0 covers every case where nothing was shown: isModoul false, another dialog still
		// showing, or an exception.
		return 0;
	}

	/**
	 * 此方法只显示确定按钮，用于必选的情况
	 */
	public static int showDialog(Context cxt, final String content,
			boolean isModoul, boolean noCancle) {
		Builder builder;
		if ((curDialog == null || !curDialog.isShowing()) && isModoul) {
			// Only a 确定 button is added, so the only code this method passes to endDialog is 1.
			builder = new CustomDialog.Builder(cxt);
			final CustomDialog modoulDialog = builder.setMessage(content)
					.setLeftLine(true).setTitle("温馨提示")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							builder.endDialog(1);
						}
					}).create();
			try {
				curDialog = modoulDialog;
				return builder.showDialog();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return 0;

	}

	/**
	 * 
	 * @描述：此方法可自定义按钮的按钮事件
	 * @param cxt
	 * @param content
	 * @param confirmClick
	 * @param cancleListener
	 * @return
	 */
	public static int showDialog(Context cxt, String content,
			boolean isModoul, boolean noCancle,
			DialogInterface.OnClickListener confirmClick,
			DialogInterface.OnClickListener cancleListener) {
		Builder builder;
		if ((curDialog == null || !curDialog.isShowing()) && isModoul) {
			// The caller's listeners are wired directly to the buttons. The returned int is
			// whatever builder.showDialog() yields.
			builder = new CustomDialog.Builder(cxt);
			final CustomDialog modoulDialog = builder.setMessage(content)
					.setLeftLine(true).setTitle("温馨提示")
					.setPositiveButton("确定", confirmClick)
					.setNegativeButton("取消", cancleListener).create();
			try {
				curDialog = modoulDialog;
				return builder.showDialog();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	/**
	 * 
	 * @描述：此方法可自定义按钮的按钮事件以及按钮字体
	 * @param cxt
	 * @param content
	 * @param confirmClick
	 * @param cancleListener
	 * @return
	 */
	public static int showDialog(Context cxt, String content,
			boolean isModoul, boolean noCancle,
			DialogInterface.OnClickListener confirmClick,
			DialogInterface.OnClickListener cancleListener,
								 String confirmtest,String canceltest) {
		Builder builder;
		// Unlike the other modal overloads, isModoul is not checked here; only the curDialog guard
		// decides whether to show.
		if ((curDialog == null || !curDialog.isShowing())) {
			builder = new CustomDialog.Builder(cxt);
			final CustomDialog modoulDialog = builder.setMessage(content)
					.setLeftLine(true).setTitle("温馨提示")
					.setPositiveButton(confirmtest, confirmClick)
					.setNegativeButton(canceltest, cancleListener).create();
			try {
				curDialog = modoulDialog;
				return builder.showDialog();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	/**
	 * 
	 * @描述：此方法取消了“取消按钮”，只显示“确定按钮”，显示后返回1
	 * @param cxt
	 * @param content
	 * @param isModoul
	 * @param confirmClick
	 * @return
	 */
	public static int showDialog(Context cxt, String content,
			boolean isModoul, DialogInterface.OnClickListener confirmClick) {
		Builder builder;
		if ((curDialog == null || !curDialog.isShowing()) && isModoul) {
			builder = new CustomDialog.Builder(cxt);
			final CustomDialog modoulDialog = builder.setMessage(content)
					.setLeftLine(true).setTitle("温馨提示")
					.setPositiveButton("确定", confirmClick).create();
			try {
				curDialog = modoulDialog;
				// The builder's result is discarded: whenever showDialog() returns without
				// throwing, the method returns 1.
				builder.showDialog();
				return 1;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	/**
	 * @描述：退出确认对话框，按钮事件可自定义
	 * @param cxt
	 * @param content
	 * @param isModoul
	 * @param confirmclick
	 * @param cancleListener
	 * @return
	 */

	public static int showAppExitDialog(Context cxt, String content,
			boolean isModoul, boolean noCancle,
			DialogInterface.OnClickListener confirmclick,
			DialogInterface.OnClickListener cancleListener) {
		Builder builder;
		// Same flow as the custom-listener modal showDialog, with a fixed exit title instead of
		// 温馨提示.
		if ((curDialog == null || !curDialog.isShowing()) && isModoul) {
			builder = new CustomDialog.Builder(cxt);
			final CustomDialog modoulDialog = builder.setMessage(content)
					.setLeftLine(true).setTitle("你确定退出移动支付？——标题")
					.setPositiveButton("确定", confirmclick)
					.setNegativeButton("取消", cancleListener).create();
			try {
				curDialog = modoulDialog;
				return builder.showDialog();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	/**
	 * Created lazily by addActivity. It stays null until the first add, which is why remove and
	 * finishAll check for null.
	 */
	private static ArrayList<Activity> activityList;

	/**
	 * 
	 * @描述：将Activity加入到list列表中，作用：当程序退出时，将列表中的所有Activity销毁掉，
	 *      关闭程序。
	 * @param activity
	 */
	public static void addActivity(Activity activity) {
		// No duplicate check, so adding the same activity twice stores it twice.
		if (activityList == null) {
			activityList = new ArrayList<Activity>();
		}
		activityList.add(activity);

	}

	/**
	 * 
	 * @描述：将activity从列表中移除
	 * @param activity
	 */
	public static void removeActivity(Activity activity) {
		if (activityList != null) {
			int size = activityList.size();
			// Matches by identity and removes only the first match. The break matters because size
			// is cached and removal shifts later indices.
			for (int i = 0; i < size; i++) {
				if (activityList.get(i) != null) {
					if (activityList.get(i) == activity) {
						activityList.remove(i);
						break;
					}
				}
			}
		}
	}

	/**
	 * 
	 * @描述：将列表中的所有activity全部销毁。
	 */
	public static void finishAllActivity() {
		if (activityList != null) {
			int size = activityList.size();
			// Calls finish() on every non-null entry in order, then empties the list so finished
			// activities are not kept.
			for (int i = 0; i < size; i++) {
				if (activityList.get(i) != null) {
					activityList.get(i).finish();
				}
			}
			activityList.clear();
		}
	}

	/**
	 * 
	 * @描述：销毁所有activity并退出进程
	 * @param context
	 */
	public static void AppExit(Context context) {
		try {
			finishAllActivity();
			// Ends the process right after the finish() requests, so any work the activities would
			// do afterwards does not run.
			System.exit(0);
		} catch (Exception e) {
			LogWriter.getInstance().print(e.toString());
		}
	}

	/**
	 * 
	 * @描述：按钮文字可自定义的模态对话框，不检查当前是否已有对话框显示
	 * @param cxt
	 * @param content
	 * @param isModoul
	 * @param confirmClick
	 * @param cancleListener
	 * @param confirmString
	 * @param cancleString
	 * @return
	 */
	public static int showDialog1(Context cxt, String content,
			boolean isModoul, boolean noCancle,
			DialogInterface.OnClickListener confirmClick,
			DialogInterface.OnClickListener cancleListener,
			String confirmString, String cancleString) {

		Builder builder;
		// No curDialog check: whenever isModoul is true this shows, even over a dialog that is
		// already on screen, and it uses the builder's showDialog1.
		if (isModoul) {
			builder = new CustomDialog.Builder(cxt);
			final CustomDialog modoulDialog = builder.setMessage(content)
					.setLeftLine(true).setTitle("温馨提示")
					.setPositiveButton(confirmString, confirmClick)
					.setNegativeButton(cancleString, cancleListener).create();
			try {
				curDialog = modoulDialog;
				return builder.showDialog1();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	/**
	 * 
	 * @描述：apk退出的提示框
	 * @param cxt
	 * @param content
	 * @param isModoul
	 * @return
	 */
	public static int showAppExitDialog(final Context cxt, String content,
			boolean isModoul, boolean noCancle) {
		Builder builder;
		if ((curDialog == null || !curDialog.isShowing()) && isModoul) {
			builder = new CustomDialog.Builder(cxt);
			final CustomDialog modoulDialog = builder.setMessage(content)
					.setLeftLine(true).setTitle("温馨提示")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// 确定 finishes all tracked activities and ends the process. 取消 goes
							// through closeDialog, so the shared state is reset.
							AppExit(cxt);
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							closeDialog();
						}
					}).create();
			try {
				curDialog = modoulDialog;
				return builder.showDialog1();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return 0;

	}

	public interface closeDialog {
		void colseMethod();
	}

	/**
	 * 向用户展示一个时长比较短的消息
	 * 
	 * @param text
	 *            待展示的消息
	 */
	public static void showToast(Context context, String text) {
		ToastUtil.showToast(context, text);
	}

	/**
	 * 向用户展示一个时长比较短的消息
	 * 
	 * @param resId
	 *            待展示的字符串资源ID
	 */
	public static void showToast(Context context, int resId) {
		String text = context.getResources().getString(resId);
		// A resource that resolves to an empty string shows no toast.
		if (text != null && !text.isEmpty())
			showToast(context, text);
	}

	/**
	 * Shows the common_toast layout as inflated, centred and shifted 40 px up, since Toast offsets
	 * are in pixels and a negative y moves it upward.
	 */
	public static void showSuccessToast(Context context, String text) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.common_toast, null);
		Toast toast = new Toast(context);
		toast.setGravity(Gravity.CENTER, 0, -40);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(view);
		toast.show();
	}

}
