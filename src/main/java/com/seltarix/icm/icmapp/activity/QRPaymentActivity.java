/*
 * Shows the user's payment code as a barcode and a QR code, and redraws both once a minute from a
 * code string taken from QRPaymentManager while the screen is in the foreground. onResume checks
 * the network and calls checkApplyCode, which either requests codes first (hiding the images
 * behind a progress dialog) or starts the timer at once; onPause stops the timer. Each timer tick
 * posts to the main-thread Handler, stores the current code in contentQRCode, and redraws either
 * the inline images or the full-screen popup. A tick also requests a new batch when 5 or fewer
 * codes remain. Tapping the barcode asks for landscape, and when onConfigurationChanged reports
 * landscape the enlarged barcode fills a PopupWindow; back or a tap on the popup returns to
 * portrait.
 */
package com.seltarix.icm.icmapp.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.zxing.QRCodeUtil;
import com.google.zxing.WriterException;
import com.seltarix.icm.icmapp.R;
import com.seltarix.icm.icmapp.adapter.OnMultiClickListener;
import com.seltarix.icm.icmapp.bean.UserInfo;
import com.seltarix.icm.icmapp.control.ICMProgressDialog;
import com.seltarix.icm.icmapp.control.SystemBarTintManager;
import com.seltarix.icm.icmapp.qrpay.AsyncCallBack;
import com.seltarix.icm.icmapp.qrpay.QRPaymentManager;
import com.seltarix.icm.icmapp.qrpay.bean.UserPayCodeCreateReq;
import com.seltarix.icm.icmapp.util.IPhoneDialogUtil;
import com.seltarix.icm.icmapp.util.InternetUtil;
import com.seltarix.icm.icmapp.util.SharedPreferencesUtil;
import com.seltarix.icm.icmapp.util.ToastUtil;
import com.seltarix.icm.icmapp.util.ViewUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 付款码页面：显示条形码和二维码，并定时刷新付款码
 *
 */
public class QRPaymentActivity extends BaseActivity  implements View.OnClickListener{
    public static final String TAG = "QRPaymentActivity";

    private Context mContext;
    /**
     * Full-screen popup built once in initPopWindow; whether it is showing decides if
     * updateCodeImg redraws the popup or the inline images.
     */
    private PopupWindow fullImageWindow;

    /**
     * These two views belong to the popup layout, not the activity layout, and stay null until
     * initPopWindow runs at the end of onCreate.
     */
    private TextView winTextView;
    private ImageView winImgView;

    private TextView barcode_text;
    private ImageView barcodeImg;
    private ImageView qrcodeImg;
    private TextView code_update_text;

    private TextView receive_pay_text;
    private LinearLayout code_img_layout;

    /**
     * Current payment code string, written only on the main thread by a timer tick and read by
     * every image builder; it stays null until a tick finds a non-empty code.
     */
    private String contentQRCode;
    private ICMProgressDialog m_pDialog;
    /**
     * Created together with mTimerTask in initUpdateCodeTimer and cleared together in onPause.
     */
    private Timer mTimer;//定时刷新付款码
    private TimerTask mTimerTask;
    /**
     * Created with the activity on the main thread, so Runnables the Timer thread posts here run
     * where views may be touched.
     */
    private Handler handler = new Handler();
    /**
     * Records which image the popup holds, so a refresh redraws the same kind.
     */
    private boolean isShowQR;
    /**
     * True between onResume and onPause; an apply callback checks it before starting the timer.
     */
    private boolean mResumed;
    private ImageView iv_back;

    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired.
     */
    private ExitBroadcastReceiver exitBroadcastReceiver;//关闭activity广播接受器

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_payment);
        //沉侵式状体栏
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.color_bg_blue);
        }

        // The activity itself; the exit receiver later casts it back to Activity to finish it.
        mContext = this;

        code_img_layout = (LinearLayout) findViewById(R.id.code_img_layout);
        TextView titleview = (TextView) $(R.id.header_text);
        ViewUtils.setDrawableLeft(mContext, titleview, 14);

        TextView tvTitle = (TextView) findViewById(R.id.header_white_title);
        tvTitle.setText(getString(R.string.string_pay_code));

        iv_back = (ImageView) findViewById(R.id.header_white_btn_back);
        iv_back.setOnClickListener(this);

        barcode_text = (TextView) findViewById(R.id.barcode_text);
        barcodeImg = (ImageView) findViewById(R.id.barcode_img);
        qrcodeImg = (ImageView) findViewById(R.id.qrcode_img);

        receive_pay_text = (TextView) findViewById(R.id.receive_pay);
        ViewUtils.setDrawableLeft(mContext, receive_pay_text, 38);

        code_update_text = (TextView) findViewById(R.id.code_update_text);
        barcode_text.setText(getString(R.string.string_pay_code1));
        code_update_text.setText(getString(R.string.string_pay_code2));

        qrcodeImg.setOnClickListener(this);

        receive_pay_text.setOnClickListener(this);
        // Created once, shown while checkApplyCode waits for codes, and dismissed in onDestroy.
        m_pDialog = new ICMProgressDialog(this);
        m_pDialog.setTitle(getString(R.string.string_waitting));

        //绑定BroadcastReceiver
        setupBroadcastReceiver();

        //绑定付款界面条形码点击事件
        setupBarCodeClickEvent();

        ViewUtils.setDrawableLeft(mContext, receive_pay_text, 18);

        // Must run before anything calls fullShowBarImg or fullShowQrImg, which use the popup
        // views without null checks; onResume, which starts the ticks, follows onCreate.
        initPopWindow();
    }

    /**
     * 绑定BroadcastReceiver
     * 关闭程序应该把所有Activity退出，包含该Activity
     */
    private void setupBroadcastReceiver() {
        // Any broadcast with ACTION_EXIT_ACTIVITY finishes this screen.
        exitBroadcastReceiver = new ExitBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ExitBroadcastReceiver.ACTION_EXIT_ACTIVITY); //add actions
        registerReceiver(exitBroadcastReceiver, intentFilter);
    }

    /**
     * 绑定付款界面条形码点击事件
     */
    private void setupBarCodeClickEvent() {
        // The caption and the barcode image only request landscape; the enlarged barcode is drawn
        // later, in onConfigurationChanged, when the new orientation is reported.
        barcode_text.setOnClickListener(new OnMultiClickListener() {

            @Override
            public void onMultiClick(View v) {
                QRPaymentActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        });

        barcodeImg.setOnClickListener(new OnMultiClickListener() {

            @Override
            public void onMultiClick(View v) {
                QRPaymentActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        });
    }

    /**
     * 检查付款码申请策略
     * 如果本地没有付款码，立即申请付款码，申请成功后启动定时刷新;
     * 否则，直接启动定时刷新
     */
    private void checkApplyCode() {
        //本地无码时申请
        QRPaymentManager qrPaymentManager = QRPaymentManager.getInstance();
        // With zero local codes there is nothing to draw, so codes are requested first; otherwise
        // the timer starts at once and its first tick runs immediately.
        int codeNum = qrPaymentManager.getAvailUserPayCode(mContext);
        if (codeNum == 0) {
            code_img_layout.setVisibility(View.GONE);//隐藏
            receive_pay_text.setVisibility(View.GONE);

            m_pDialog.show();//正在申请付款码

            // The stored login user's ACCCODE becomes the acodeId of the request.
            UserInfo userInfo = (UserInfo) SharedPreferencesUtil.getCLS1("login", "UserInfo");
            UserPayCodeCreateReq userPayCodeReq = new UserPayCodeCreateReq();
            userPayCodeReq.setAcodeId(userInfo.getACCCODE());

            qrPaymentManager.applyUserPayCode(mContext, userPayCodeReq, new AsyncCallBack() {
                @Override
                public void onCompleted(boolean success, Object obj) {
                    // The progress dialog is hidden whatever the result.
                    m_pDialog.hide();//停止提示

                    boolean isApplyOK = success;
                    if (isApplyOK) {
                        // The callback can arrive after onPause; starting the timer then would
                        // leave it ticking in the background, so the next onResume calls
                        // checkApplyCode again.
                        if (mResumed) {
                            initUpdateCodeTimer(); //开启定时刷新付款码
                        }
                    } else {
                        //根据网络状态提示错误原因
                        String netStr;
                        // Offline gives the net_error text, otherwise lable_qrcode2; cancel
                        // finishes the activity and retry runs the whole check again.
                        if (!InternetUtil.isNetWorking(QRPaymentActivity.this)) {
                            netStr = getString(R.string.net_error);
                        } else {
                            netStr = getString(R.string.lable_qrcode2);
                        }

                        //创建对话框
                        IPhoneDialogUtil.showDialog(mContext,
                                getString(R.string.lable_qrcode3), netStr,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int arg) {
                                        IPhoneDialogUtil.dismissDialog();

                                        QRPaymentActivity.this.finish();//取消对话框并退出
                                    }
                                }, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int arg) {
                                        IPhoneDialogUtil.dismissDialog();

                                        // Retry re-counts local codes first, so codes that arrived
                                        // meanwhile start the timer with no new request.
                                        checkApplyCode();//重新申请付款码
                                    }
                                }, getString(R.string.cancel), getString(R.string.retry));
                    }
                }
            });
        } else {
            initUpdateCodeTimer(); //开启定时刷新付款码
        }
    }

    /**
     * 初始化定时刷新付款码定时器
     */
    private void initUpdateCodeTimer() {
        // Cancels an existing timer before making another, so repeated calls (retry, or a resume
        // after a callback) never leave two timers ticking; a cancelled Timer cannot be
        // rescheduled, hence the new instance.
        if (null != mTimer && null != mTimerTask) {
            mTimer.cancel();
            mTimer = null;
            mTimerTask.cancel();
            mTimerTask = null;
        }

        //刷新定时器
        mTimer = new Timer();
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                synchUpdateCodeImg();
            }
        };
        // Zero delay makes the first refresh immediate, then one every 60,000 ms on the Timer's
        // own thread, which is why synchUpdateCodeImg only posts work to the handler.
        mTimer.schedule(mTimerTask, 0, 60 * 1000);// 每隔1分钟调用一次
    }

    /**
     * 生成条形码和二维码图片
     */
    private void makeBarAndQrCode() {
        // Shows again the images that checkApplyCode or a failure path hid, now that a code is
        // being drawn.
        if (code_img_layout.getVisibility() == View.GONE) {
            code_img_layout.setVisibility(View.VISIBLE);//显示
            receive_pay_text.setVisibility(View.VISIBLE);
        }

        try {
            //根据不同屏幕尺寸设置二维码图片尺寸
            int screenHeight = ViewUtils.getScreenHeight(mContext);
            int screenWidth = ViewUtils.getScreenWidth(mContext);

            // Sizes follow the screen; for a 1080 by 1920 screen the barcode is 1026 by 288 px and
            // the QR side is 486 px.
            int barHeight = (int) (screenHeight * 0.15);//条码高度
            int barWidth = (int) (screenWidth * 0.95);//条码宽度
            int qrWidth = (int) (screenWidth * 0.45);//二维码边长

            //生成条形码
            Bitmap barcodeBitmap = QRCodeUtil.creatBarcode(mContext, contentQRCode,
                    barWidth, barHeight, false);
            barcodeImg.setImageBitmap(barcodeBitmap);
            // The view's layout size is set to the bitmap size so the barcode is not scaled by the
            // view.
            ViewGroup.LayoutParams barParams = barcodeImg.getLayoutParams();
            barParams.height = barHeight;
            barParams.width = barWidth;
            barcodeImg.setLayoutParams(barParams);

            //生成二维码
            qrcodeImg.setImageBitmap(QRCodeUtil.createQRCode(contentQRCode, qrWidth));
        } catch (WriterException e) {
            // An encoding failure is only printed; image views not yet updated keep their previous
            // bitmaps.
            e.printStackTrace();
        }
    }

    /**
     * 刷新付款码
     */
    private void synchUpdateCodeImg() {
        //定时器操作付款码
        handler.post(new Runnable() {
            // Runs on the main thread; everything below may touch views.
            public void run() {
                //检测网络状态
                if (!InternetUtil.isNetWorking(QRPaymentActivity.this)) {
                    /**
                     * 处理断网情况下的操作
                     * 1.本地无付款码时隐藏付款码
                     * 2.构建AlertDialog，文字内容提示：网络故障
                     * 3.显示取消和重试按钮
                     *   3.1 重试，关闭AlertDialog,重新申请付款码
                     *   3.2 取消，先关闭AlertDialog,然后关闭当前Activity
                     *
                     */
                    QRPaymentManager qrPaymentManager = QRPaymentManager.getInstance();
                    // Offline with no local codes: hide the images and offer cancel (finish) or
                    // retry (checkApplyCode).
                    int codeNum = qrPaymentManager.getAvailUserPayCode(mContext);
                    if (codeNum == 0) {
                        code_img_layout.setVisibility(View.GONE);//隐藏

                        String netStr;
                        netStr = getString(R.string.lable_qrcode1);

                        IPhoneDialogUtil.showDialog(mContext,
                                getString(R.string.lable_qrcode3), netStr,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int arg) {
                                        IPhoneDialogUtil.dismissDialog();

                                        QRPaymentActivity.this.finish();//取消对话框并退出
                                    }
                                }, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int arg) {
                                        IPhoneDialogUtil.dismissDialog();

                                        checkApplyCode();//重新申请付款码
                                    }
                                }, getString(R.string.cancel), getString(R.string.retry));

                    }

                    // Runs in both offline cases; a null or empty result leaves contentQRCode and
                    // the images unchanged.
                    String str = qrPaymentManager.getUserPayCode(mContext);
                    if (null != str && !str.equals("")) {
                        contentQRCode = str;

                        updateCodeImg();//刷新付款码图片
                    }

                } else {
                    /**
                     * 正常情况
                     * 1.取出付款码，生成付款码图片，刷新信息
                     * 2.本地付款码不足时申请新的付款码
                     */
                    //直接读本地数据
                    QRPaymentManager qrPaymentManager = QRPaymentManager.getInstance();

                    // 取出符合要求的付款码，刷新信息
                    String str = qrPaymentManager.getUserPayCode(mContext);
                    // The same guard as offline: without a usable code the previous one stays on
                    // screen.
                    if (null != str && !str.equals("")) {
                        contentQRCode = str;

                        updateCodeImg();//刷新付款码图片
                    }

                    //当缓存的付款码不超过5组时，立即请求码组申请
                    if (qrPaymentManager.getAvailUserPayCode(mContext) <= 5) {
                        UserPayCodeCreateReq userPayCodeReq = new UserPayCodeCreateReq();
                        UserInfo userInfo1 = (UserInfo) SharedPreferencesUtil.getCLS1("login", "UserInfo");
                        userPayCodeReq.setAcodeId(userInfo1.getACCCODE());

                        qrPaymentManager.applyUserPayCode(mContext, userPayCodeReq, new AsyncCallBack() {
                            @Override
                            public void onCompleted(boolean success, Object obj) {
                                boolean isApplyOK = success;
                                if (isApplyOK) {
                                    // Success only logs; new codes are picked up by a later tick.
                                    Log.i(TAG, "付款码申请成功");
                                } else {
                                    Log.e(TAG, "付款码申请失败");
                                    // The timer keeps running, so a later tick that draws a code
                                    // makes the images visible again through makeBarAndQrCode.
                                    code_img_layout.setVisibility(View.GONE);//隐藏

                                    /**
                                     * 处理申请失败情况下的操作
                                     * 1.暂时隐藏付款码
                                     * 2.构建AlertDialog，根据网络状态提示错误原因
                                     * 3.显示取消和重试按钮
                                     *   3.1 重试，关闭AlertDialog,重新申请付款码
                                     *   3.2 取消，先关闭AlertDialog,然后关闭当前Activity
                                     */
                                    String netStr;
                                    // Offline here gives lable_qrcode1, unlike the net_error text
                                    // used in checkApplyCode.
                                    if (!InternetUtil.isNetWorking(QRPaymentActivity.this)) {
                                        netStr = getString(R.string.lable_qrcode1);
                                    } else {
                                        netStr = getString(R.string.lable_qrcode2);
                                    }

                                    IPhoneDialogUtil.showDialog(mContext,
                                            getString(R.string.lable_qrcode3), netStr,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int arg) {
                                                    IPhoneDialogUtil.dismissDialog();

                                                    QRPaymentActivity.this.finish();//取消对话框并退出
                                                }
                                            }, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int arg) {
                                                    IPhoneDialogUtil.dismissDialog();

                                                    checkApplyCode();//重新申请付款码
                                                }
                                            }, getString(R.string.cancel), getString(R.string.retry));
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set before checkApplyCode so a callback that completes while resumed may start the
        // timer.
        mResumed = true;

        /**
         * 判断是否有网络连接
         * 如果未检测到网络，则弹出Toast提示信息，并执行 finish();
         * 否则检查付款码申请策略
         */
        //检测网络状态
        if (!InternetUtil.isNetWorking(this)) {
            // Without a network the screen shows a toast and closes, and no timer is started.
            String str = getResources().getString(R.string.net_error);
            ToastUtil.showToast(QRPaymentActivity.this, str);

            finish();
        } else {
            checkApplyCode();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared first so a pending apply callback will not restart the timer; cancelling stops
        // ticks while the screen is not in the foreground.
        mResumed = false;
        if (null != mTimer) {
            mTimer.cancel();
            mTimer = null;
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }

    /**
     * 更新付款码图片
     */
    private void updateCodeImg() {
        // While the popup is showing only the popup image is rebuilt; the inline images are
        // rebuilt from contentQRCode when portrait returns through onConfigurationChanged.
        if (null != fullImageWindow && fullImageWindow.isShowing()) {
            if (isShowQR) {
                fullShowQrImg();
            } else {
                fullShowBarImg();
            }
        } else {
            makeBarAndQrCode();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //解绑Activity退出广播接收器
        unregisterReceiver(exitBroadcastReceiver);

        // The progress dialog may still be showing if a request was pending when the activity
        // ended.
        m_pDialog.dismiss();
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            // The QR code opens full screen without any orientation change, unlike the barcode.
            case R.id.qrcode_img:
                fullShowQrImg();

                break;
            case R.id.receive_pay:
                // Opens the collect-money screen on top of this one.
                intent = new Intent(this, QRCollectMoneyActivity.class);
                this.startActivity(intent);

                break;
            case R.id.header_white_btn_back:
                QRPaymentActivity.this.finish();
                break;
        }
    }

    private void fullShowBarImg() {
        winTextView.setVisibility(View.VISIBLE);
        getString(R.string.lable_sacn_code_notice);
        winTextView.setText(getString(R.string.lable_sacn_code_notice));

        int screenHeight = ViewUtils.getScreenHeight(mContext);
        int screenWidth = ViewUtils.getScreenWidth(mContext);

        // If ViewUtils reports 1920 wide and 1080 high, the popup barcode is 1440 by 486 px.
        int barHeight = (int) (screenHeight * 0.45);
        int barWidth = (int) (screenWidth * 0.75);

        Bitmap barcodeBitmap = QRCodeUtil.creatBarcode(mContext, contentQRCode, barWidth, barHeight, true);
        winImgView.setImageBitmap(barcodeBitmap);
        // Set so a later refresh redraws a barcode, not a QR code.
        isShowQR = false;
        // PopupWindow.showAtLocation returns early when the popup is already showing, so a refresh
        // only swaps the bitmap.
        fullImageWindow.showAtLocation((View) findViewById(R.id.ll), Gravity.CENTER, 0, 0);
    }

    private void fullShowQrImg() {
        // The notice text is shown only with the barcode.
        winTextView.setVisibility(View.GONE);

        int screenWidth = ViewUtils.getScreenWidth(mContext);
        // The QR side is 75% of the screen width; a 1080 px wide screen gives 810 px.
        int qrWidth = (int) (screenWidth * 0.75);

        Bitmap newBitmap;
        try {
            newBitmap = QRCodeUtil.createQRCode(contentQRCode, qrWidth);
            winImgView.setImageBitmap(newBitmap);

        } catch (WriterException e) {
            e.printStackTrace();
        }

        // Set even when encoding failed, in which case the popup keeps whatever bitmap it held.
        isShowQR = true;
        fullImageWindow.showAtLocation((View) findViewById(R.id.ll), Gravity.CENTER, 0, 0);

    }

    @SuppressLint("InflateParams")
    private void initPopWindow() {
        View view = LayoutInflater.from(this).inflate(R.layout.activity_image_full, null);
        winTextView = (TextView) view.findViewById(R.id.code_text);
        winTextView.setTextColor(Color.parseColor("#e0483e"));

        winImgView = (ImageView) view.findViewById(R.id.code_img);
        // -1 is MATCH_PARENT for both width and height, so the popup covers the screen on a white
        // background.
        fullImageWindow = new PopupWindow(view, -1, -1);
        fullImageWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));

        view.setOnClickListener(new OnMultiClickListener() {

            @Override
            public void onMultiClick(View v) {
                // A tap anywhere on the popup content restores portrait and closes it, the same as
                // the back key.
                QRPaymentActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                fullImageWindow.dismiss();
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        boolean isLandScale = (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);

        // Landscape shows the enlarged barcode; portrait rebuilds the inline images at the new
        // screen size, while closing the popup is left to the tap and back handlers.
        if (isLandScale) {
            fullShowBarImg();
        } else {
            makeBarAndQrCode();
        }

    }

    @Override
    public void onBackPressed() {
        //点击回退按钮时，检测是否正在全屏显示付款码，
        // 如果是，则回到竖屏状态，否则，直接退出该Activity
        if (fullImageWindow != null && fullImageWindow.isShowing()) {
            // Back first leaves full screen and restores portrait instead of leaving the activity.
            QRPaymentActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            fullImageWindow.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 关闭activity广播接受器
     */
    public class ExitBroadcastReceiver extends BroadcastReceiver {
        /**
         * Senders must use exactly this action string for the receiver registered in onCreate to
         * match.
         */
        public static final String ACTION_EXIT_ACTIVITY = "com.seltarix.icm.icmapp.actin.ACTION_EXIT_ACTIVITY";

        /**
         * Finishes through mContext, which onCreate set to this activity.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            //收到退出广播时关闭当前Activity
            ((Activity) mContext).finish();
        }

    }

}
