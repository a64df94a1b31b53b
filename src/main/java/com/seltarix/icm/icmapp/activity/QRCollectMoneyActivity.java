/*
 * Shows the account holder a QR code for collecting money and reacts to payment broadcasts aimed
 * at that code. onCreate builds the pipe-delimited payload from the stored user info, and
 * makeQrCode renders it with the user's photo as the centre logo. The amount popup's callback
 * rebuilds the payload and re-renders. A receiver registered in onCreate and unregistered in
 * onDestroy updates the payer status row while a transfer is in progress. On completion it shows a
 * success popup that is built one second after creation. The save action asks for storage
 * permission, then writes the QR code merged onto a background image as a JPEG.
 */
package com.seltarix.icm.icmapp.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.google.zxing.QRCodeUtil;
import com.google.zxing.WriterException;
import com.seltarix.icm.hcelib.util.DensityUtil;
import com.seltarix.icm.icmapp.HBApplication;
import com.seltarix.icm.icmapp.R;
import com.seltarix.icm.icmapp.adapter.MyListViewAdapter;
import com.seltarix.icm.icmapp.adapter.OnMultiClickListener;
import com.seltarix.icm.icmapp.bean.GetPhotoRsp;
import com.seltarix.icm.icmapp.bean.UserInfo;
import com.seltarix.icm.icmapp.control.ICMProgressDialog;
import com.seltarix.icm.icmapp.control.SystemBarTintManager;
import com.seltarix.icm.icmapp.qrpay.AsyncCallBack;
import com.seltarix.icm.icmapp.qrpay.QRPaymentManager;
import com.seltarix.icm.icmapp.qrpay.bean.QRPaidResult;
import com.seltarix.icm.icmapp.util.ConfigUtil;
import com.seltarix.icm.icmapp.util.PermissionsUtils;
import com.seltarix.icm.icmapp.util.SharedPreferencesUtil;
import com.seltarix.icm.icmapp.util.StringUtil;
import com.seltarix.icm.icmapp.util.TimerUtil;
import com.seltarix.icm.icmapp.util.ToastUtil;
import com.seltarix.icm.icmapp.util.ViewUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 *
 * 收款主界面。
 *
 *
 */
public class QRCollectMoneyActivity extends BaseActivity implements OnClickListener {

    public static final String TAG = "QRCollectMoneyActivity";

    // Context.RECEIVER_NOT_EXPORTED (API 33)
    private static final int RECEIVER_NOT_EXPORTED = 0x4;

    // 收款金额
    private String receiveMoney;

    // 收款备注
    private String receiveMark;

    //等待中对话框
    private ICMProgressDialog m_pDialog;

    /**
     * Holds the rendered QR bitmap. saveImgToLocal reads it back by casting its drawable to
     * BitmapDrawable, so it must be set through setImageBitmap.
     */
    private ImageView qrcodeImg;

    /**
     * Container of the QR code. Its measured width, height, left and top are reused as the size
     * and position of the success popup.
     */
    private LinearLayout qr_layout;

    private Context mContext;

    private TextView money_update_text,save_qrimg_text;

    private TextView amount_text;

    private TextView mark_text;
    private ImageView iv_back;
    private TextView payPersonText;

    private TextView payStatusText;

    private RelativeLayout payStatusLayout;

    /**
     * Main-thread handler, used only to defer building the success popup.
     */
    private Handler winHandler = new Handler();

    //金额设置对话框
    private MoneySetupPopWindow moneyWindow;

    /**
     * Stays null until the delayed runnable in initPayOkWindow runs, so showSuccessWindow has to
     * check it.
     */
    private PopupWindow successWindow;

    /**
     * Loaded from preferences in onCreate. It supplies the account code and name for every payload
     * and the nickname printed on the saved image.
     */
    private UserInfo userInfo;

    private TextView win_name_text;
    private TextView win_money_text;
    private TextView win_remarks_text;

    //付款人图像
    private ImageView iv1;

    //付款成功提示框下的头像
    ImageView imgPhoto;

   //广播，接收转账支付广播
    private TransferPayBroadcastReceiver transferPayBroadcastReceiver;

    /**
     * Payload fields are "00", account code, amount, account name and remark, joined by "|". For
     * code C and name N the first payload is "00|C|0|N|", with an amount of 0 and an empty remark.
     */
    private String contentQRCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must come first because every findViewById below depends on it. User info
        // must be loaded before the payload and makeQrCode use it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_collect);
        // Tints the status bar only on KitKat and later, where translucent status is available.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.color_bg_blue);
        }
        mContext = this;

        TextView titleview = (TextView) $(R.id.header_text);
        ViewUtils.setDrawableLeft(mContext, titleview, 14);
        TextView tvTitle = (TextView) findViewById(R.id.header_white_title);
        tvTitle.setText(mContext.getString(R.string.string_i_collect_money));
        iv_back = (ImageView) findViewById(R.id.header_white_btn_back);
        iv_back.setOnClickListener(this);

        amount_text = (TextView) findViewById(R.id.amount_text);
        mark_text = (TextView) findViewById(R.id.mark_text);
        qrcodeImg = (ImageView) findViewById(R.id.qrcode_img);
        money_update_text = (TextView) findViewById(R.id.money_update_text);
        save_qrimg_text = (TextView) findViewById(R.id.save_qrimg_text);
        money_update_text.setText(mContext.getString(R.string.lable_account_Setting));
        save_qrimg_text.setText(mContext.getString(R.string.string_save_code));
        money_update_text.setOnClickListener(this);
        save_qrimg_text.setOnClickListener(this);

        // Amount and remark labels start hidden. The money popup callback shows them once values
        // are entered.
        amount_text.setVisibility(View.GONE);
        mark_text.setVisibility(View.GONE);
        qr_layout = (LinearLayout) findViewById(R.id.qr_layout);
        m_pDialog = new ICMProgressDialog(this);
        m_pDialog.setTitle(mContext.getString(R.string.string_waitting));

        //付款人的状态相关控件
        payStatusLayout = (RelativeLayout) findViewById(R.id.person_pay_status_layout);
        payPersonText = (TextView) findViewById(R.id.pay_person_text);
        iv1 = (ImageView) findViewById(R.id.iv_image);
        payStatusText = (TextView) findViewById(R.id.pay_status_text);
        payStatusLayout.setVisibility(View.GONE);
        setupBroadcastReceiver();
        //获取用户信息
        userInfo = (UserInfo) SharedPreferencesUtil
                .getCLS1("login", "UserInfo");
         // The amount field is the literal "0" until the user sets an amount.
         contentQRCode = new StringBuilder("00|").append(
                userInfo.getACCCODE()).append("|").append("0").append("|").append(userInfo.getACCNAME()).append("|").toString();
        makeQrCode();

        //弹出金额设置框，监听其返回的金额和备注信息，根据这些信息再次制作二维码。
        moneyWindow = new MoneySetupPopWindow(this,new MoneySetupPopWindow.MoneySettingCallback() {
            @Override
            public void onResult(String money, String mark) {
                receiveMark = mark;
                // The entered amount is converted with StringUtil.yuanToFen. The result is
                // compared with the string "0" as text, so only an exact "0" counts as no amount.
                receiveMoney = StringUtil.yuanToFen(money);

                // With no amount, the button reverts to the set-amount label and the amount line
                // hides. In both branches the remark is shown only when it is not blank.
                if (receiveMoney.equals("0")) {
                    money_update_text.setText(mContext.getString(R.string.lable_account_Setting));
                    amount_text.setText("");
                    amount_text.setVisibility(View.GONE);
                    if (!StringUtil.isBlank(receiveMark)) {
                        mark_text.setText(receiveMark);
                        mark_text.setVisibility(View.VISIBLE);
                    } else {
                        mark_text.setText("");
                        mark_text.setVisibility(View.GONE);
                    }
                } else {
                    money_update_text.setText(mContext.getString(R.string.lable_modify_jine));
                    // Converts back with fenToYuan for display, prefixed by the currency sign.
                    amount_text.setText("¥" + StringUtil.fenToYuan(receiveMoney));
                    amount_text.setVisibility(View.VISIBLE);
                    if (!StringUtil.isBlank(receiveMark)) {
                        mark_text.setText(receiveMark);
                        mark_text.setVisibility(View.VISIBLE);
                    } else {
                        mark_text.setText("");
                        mark_text.setVisibility(View.GONE);
                    }
                }
                // Same layout as the first payload, except that the converted amount and the
                // remark now fill the third and fifth fields.
                contentQRCode = new StringBuilder("00|").append(
                        userInfo.getACCCODE()).append("|").append(receiveMoney).append("|").append(userInfo.getACCNAME())
                        .append("|").append(receiveMark).toString();

                makeQrCode();
            }
        });

        // Schedules popup construction. It does not show anything.
        initPayOkWindow();
    }

    /**
     * 付款成功后弹窗
     */
    @SuppressLint("InflateParams")
    private void initPayOkWindow() {
        // Deferring by 1000 ms lets qr_layout finish a layout pass, so getWidth and getHeight
        // return measured sizes instead of 0 when the popup is created.
        winHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                View contentView = LayoutInflater.from(mContext).inflate(
                        R.layout.activity_collect_success_window, null);
                win_name_text = (TextView) contentView.findViewById(R.id.name_text);
                imgPhoto = (ImageView) contentView.findViewById(R.id.iv);
                win_money_text = (TextView) contentView.findViewById(R.id.money_text);
                win_remarks_text = (TextView) contentView.findViewById(R.id.remarks_text);
                Drawable img = getResources().getDrawable(
                        R.drawable.ico_default_usr_pic);
                img.setBounds(0, 0, ViewUtils.dip2px(mContext, 70), ViewUtils.dip2px(mContext, 70));
                //二维码所在的布局为基准大小
                successWindow = new PopupWindow(contentView,
                        qr_layout.getWidth(), qr_layout.getHeight());


                // A tap on the popup forces portrait orientation and dismisses it. Dismissal also
                // happens on a timer in showSuccessWindow.
                contentView.setOnClickListener(new OnMultiClickListener() {
                    @Override
                    public void onMultiClick(View v) {

                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        //弹窗消失
                        successWindow.dismiss();

                    }
                });

            }
        }, 1000);

    }


    /**
     * 注册广播接收器
     */
    private void setupBroadcastReceiver() {

        this.transferPayBroadcastReceiver = new TransferPayBroadcastReceiver();

        // One filter covers both payment actions. onReceive tells them apart by action and
        // payType.
        IntentFilter transferPayIntentFilter = new IntentFilter();
        transferPayIntentFilter.addAction(TransferPayBroadcastReceiver.ACTION_TRANSFER_PAYING);
        transferPayIntentFilter.addAction(TransferPayBroadcastReceiver.ACTION_TRANSFER_PAYED);

        if (Build.VERSION.SDK_INT >= 33) {
            // Below API 33 the receiver is registered with the app's own permission, so only
            // senders holding it can reach it.
            this.registerReceiver(transferPayBroadcastReceiver, transferPayIntentFilter, RECEIVER_NOT_EXPORTED);
        } else {
            // Below API 33 only senders holding the app's own signature permission reach it.
            this.registerReceiver(transferPayBroadcastReceiver, transferPayIntentFilter,
                    com.seltarix.icm.icmapp.Manifest.permission.permission, null);
        }
    }


    /**
     * Reveals the payer row with the given name and status text, then fetches the payer's photo.
     * The photo request runs asynchronously, so iv1 is filled after this method returns.
     */
    private void showPayingInfo(String userId, String name, String status) {

        payStatusLayout.setVisibility(View.VISIBLE);
        payPersonText.setText(name);
        payStatusText.setText(status);
        //支付中界面更新人物图像
        String getPhotoUrl = new StringBuilder().append(HBApplication.REQURL)
                .append(ConfigUtil.getPropertiesURL(mContext, "getPicByCustNO_url")).toString();
        String param ="";
        // Request URL is the base URL, the configured path, then "?CUSTNO=" and the payer id. The
        // body parameter is empty.
        QRPaymentManager.getInstance().getHttpRequest(this, new StringBuilder().append(getPhotoUrl).append("?CUSTNO=").append(userId).toString(), param, false, new AsyncCallBack() {
            @Override
            public void onCompleted(boolean flag, Object obj) {
                if (flag) {
                    String result=(String) obj;
                    Gson gson=new Gson();
                    GetPhotoRsp getPhotoRsp=gson.fromJson(result,GetPhotoRsp.class);
                    // Only a RETCODE equal to this fixed string loads the remote photo. Any other
                    // code, or a failed request, shows the default avatar.
                    if (getPhotoRsp.getRETCODE().equals("AAAAAAA")) {
                        // IMGHEX is appended to the attachment base URL to form the image address.
                        // The loaded image is cropped by CircleTransform2.
                        String imgUrl= new StringBuffer().append(HBApplication.URL_ATTACHMENT).append(getPhotoRsp.getIMGHEX()).toString();
                        Glide.with(QRCollectMoneyActivity.this).load(imgUrl).error(R.drawable.ico_default_usr_pic)
                                .placeholder(R.drawable.ico_default_usr_pic)
                                .fallback(R.drawable.ico_default_usr_pic).transform(new MyListViewAdapter.CircleTransform2(QRCollectMoneyActivity.this)).into(iv1);
                    }else{
                        Drawable img = getResources().getDrawable(
                                R.drawable.ico_default_usr_pic);
                        iv1.setImageDrawable(img);
                    }
                }else {
                    Drawable img = getResources().getDrawable(
                            R.drawable.ico_default_usr_pic);
                    iv1.setImageDrawable(img);
                }
            }
        });
    }

    /**
     * 根据当前信息重新生成二维码
     */
    private void makeQrCode() {
        // Encodes contentQRCode through QRPaymentManager, then loads the user's photo and embeds
        // it as the QR logo. If the photo fails to load, the bundled icon1 resource is used as the
        // logo instead.
        try {
            final String encodeText = QRPaymentManager.getInstance().createCollectQrCode(contentQRCode);

            int width = ViewUtils.getScreenWidth(mContext);

            // QR bitmap side is 60% of screen width, for example 648 px on a 1080 px wide screen.
            final int qrcodeW = (int) (width * 0.6);

            String photoPath = userInfo.getPHOTOPATH();
            // The path from preferences replaces the value just read from userInfo, so only the
            // stored path decides the logo URL.
            photoPath = SharedPreferencesUtil.takePhotoPath();
            String  photoUrl= new StringBuffer().append(HBApplication.URL_ATTACHMENT).append(photoPath).toString();

            // Glide loads the photo asynchronously. The image view therefore keeps its previous
            // code until one of these callbacks runs.
            Glide.with(mContext).load(photoUrl).asBitmap().into(new SimpleTarget<Bitmap>() {

                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    Bitmap codeBit = null;
                    try {
                        // If encoding throws WriterException, codeBit stays null and the image
                        // view is given a null bitmap.
                        codeBit = QRCodeUtil.createQRCodeWithLogo(encodeText, qrcodeW, resource);
                    } catch (WriterException e) {
                        e.printStackTrace();
                    }
                    m_pDialog.hide();
                    LinearLayout.LayoutParams para;
                    para = (LinearLayout.LayoutParams) qrcodeImg.getLayoutParams();
                    // Display size is half the screen width, for example 540 px on a 1080 px
                    // screen. The 648 px bitmap is therefore scaled down to fit.
                    para.height = DensityUtil.getScreenWidthNew(QRCollectMoneyActivity.this) / 2;
                    para.width = DensityUtil.getScreenWidthNew(QRCollectMoneyActivity.this) / 2;
                    qrcodeImg.setLayoutParams(para);
                    qrcodeImg.setImageBitmap(codeBit);
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    super.onLoadFailed(e, errorDrawable);
                    //获取默认图片
                    try {
                        // Fallback logo decoded from a raw resource stream. Any failure here is
                        // caught and leaves the previous image in place.
                        InputStream is=getResources().openRawResource(R.drawable.icon1);
                        BitmapDrawable bmpDraw=new BitmapDrawable(is);
                        Bitmap bmp=bmpDraw.getBitmap();

                        Bitmap codeBit = null;
                        codeBit = QRCodeUtil.createQRCodeWithLogo(encodeText, qrcodeW, bmp);
                        LinearLayout.LayoutParams para;
                        para = (LinearLayout.LayoutParams) qrcodeImg.getLayoutParams();
                        para.height = DensityUtil.getScreenWidthNew(QRCollectMoneyActivity.this) / 2;
                        para.width = DensityUtil.getScreenWidthNew(QRCollectMoneyActivity.this) / 2;
                        qrcodeImg.setLayoutParams(para);
                        qrcodeImg.setImageBitmap(codeBit);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    // 广播接收者
    public class TransferPayBroadcastReceiver extends BroadcastReceiver {

        /**
         * Action strings must match those used by the sender exactly, or the filter never delivers
         * the broadcast.
         */
        public static final String ACTION_TRANSFER_PAYING = "com.seltarix.icm.icmapp.actin.ACTION_TRANSFER_PAYING";
        public static final String ACTION_TRANSFER_PAYED = "com.seltarix.icm.icmapp.actin.ACTION_TRANSFER_PAYED";

        /**
         * Each action is accepted only when the payType extra carries its matching value: 5 for
         * paying and 6 for paid.
         */
        public final int PUSH_MSG_ICMAPP_TRANSFER_PAYING = 5; // 收款方检测到转账操作
        public final int PUSH_MSG_ICMAPP_TRANSFER_PAYED = 6; // 收款方检测到交易完成

        @Override
        public void onReceive(Context context, Intent intent) {

            // Reads the serialized QRPaidResult from the "paidResult" extra before checking which
            // action arrived.
            QRPaidResult paidResult = (QRPaidResult) intent.getExtras().getSerializable("paidResult");

            String action = intent.getAction();
            int payType = intent.getExtras().getInt("payType");

            // A broadcast whose action and payType do not pair up is ignored.
            if (TransferPayBroadcastReceiver.ACTION_TRANSFER_PAYING.equals(action)
                    && payType == PUSH_MSG_ICMAPP_TRANSFER_PAYING) {

                showPayingInfo(paidResult.getUserId(), paidResult.getName(), getString(R.string.string_scan_paying));
            } else if (TransferPayBroadcastReceiver.ACTION_TRANSFER_PAYED.equals(action)
                    && payType == PUSH_MSG_ICMAPP_TRANSFER_PAYED) {
                // 交易成功
                payStatusText.setText("¥" + StringUtil.fenToYuan(paidResult.getAmount()));

                showSuccessWindow(paidResult);

            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate. Without it the receiver would stay registered
        // after the activity ends.
        this.unregisterReceiver(transferPayBroadcastReceiver);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.money_update_text:
                moneyWindow.show();
                break;
            case R.id.save_qrimg_text:
                String[] permissionsStorage =
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
                // Storage permission is checked first. The outcome arrives through
                // permissionsResultStorage, which saves the image or shows a toast.
                PermissionsUtils.getInstance().chekPermissions(this, permissionsStorage, permissionsResultStorage);
            break;
            case R.id.header_white_btn_back:
                finish();
            break;

            default:
                break;
        }
    }

    // 保存照片
    PermissionsUtils.IPermissionsResult permissionsResultStorage = new PermissionsUtils.IPermissionsResult() {
        @Override
        public void passPermissons() {
            saveImgToLocal();
        }

        @Override
        public void forbitPermissons() {
            // The third argument, 0, is the toast duration passed to ToastUtil.
            ToastUtil.showToast(QRCollectMoneyActivity.this, getString(R.string.lable_open_permission), 0);
        }
    };

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the grant results to PermissionsUtils so that it can invoke the pass or forbid
        // callback.
        PermissionsUtils.getInstance().onRequestPermissionsResult(this,requestCode, permissions, grantResults);
    }

    /**
     * 保存图片到本地
     */
    public static boolean saveImg(Context context, Bitmap bitmap, String filePath) {
        // Returns true only when the bitmap is non-null and JPEG compression at quality 100 into
        // filePath succeeds. A missing or unwritable path yields false.
        boolean isSuccess = false;
        if (null != bitmap ) {
            try {
                if(bitmap.compress(Bitmap.CompressFormat.JPEG,100,new FileOutputStream(filePath))){
                    isSuccess = true;
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        return isSuccess;
    }

    /**
     * 保存包含logo的二维码图片到本地指定文件夹
     */
    private void saveImgToLocal(){
        // Combines the background image, the current QR bitmap and a caption containing the
        // account name into one bitmap.
        Bitmap shoukuanBg = BitmapFactory.decodeResource(QRCollectMoneyActivity.this.getResources(), R.drawable.shoukuanma_bg);
        Bitmap qrBitmap = ((BitmapDrawable) qrcodeImg.getDrawable()).getBitmap();
        String nickName = userInfo.getACCNAME();

        Bitmap localBmp = ViewUtils.mergeBitmap(this, shoukuanBg, qrBitmap, getString(R.string.string_scan_code1, nickName));

        // The file name is the current time in milliseconds under the external storage root, so
        // each save creates a new file.
        String qrCodePath = Environment.getExternalStorageDirectory() + "/" + System.currentTimeMillis() + ".jpg";
        boolean isSuccess = saveImg(this, localBmp, qrCodePath);
        if (isSuccess) {
            //通知图库更新
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(new File(qrCodePath));
            intent.setData(uri);
            sendBroadcast(intent);

            ToastUtil.showToast(QRCollectMoneyActivity.this, getString(R.string.string_scan_code2) + qrCodePath);

        } else {
            ToastUtil.showToast(QRCollectMoneyActivity.this, "保存失败");
        }
    }


    /**
     * 显示付款成功窗
     */
    private void showSuccessWindow(QRPaidResult paidResult){

        // A payment arriving in the first second after creation finds the popup still null and
        // shows nothing.
        if (successWindow != null) {

            //获取付款人头像
            QRPaymentManager.getInstance().getUserPhoto(this, paidResult.getUserId(), new AsyncCallBack() {

                @Override
                public void onCompleted(boolean isSuccess, Object response) {
                    if (isSuccess) {
                        try {
                            String imgUrl= new StringBuffer().append(HBApplication.URL_ATTACHMENT).append((String) response).toString();
                            Glide.with(QRCollectMoneyActivity.this).load(imgUrl).error(R.drawable.ico_default_usr_pic)
                                    .placeholder(R.drawable.ico_default_usr_pic)
                                    .fallback(R.drawable.ico_default_usr_pic).transform(new MyListViewAdapter.CircleTransform2(QRCollectMoneyActivity.this)).into(imgPhoto);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    } else {
                        // 响应失败
                    }

                }
            });

            //二维码所在的布局为基准大小
            successWindow.setHeight(qr_layout.getHeight());
            // Size is reapplied at show time because qr_layout's measured size can differ from the
            // size when the popup was built.
            successWindow.setWidth(qr_layout.getWidth());
            win_name_text.setText(paidResult.getName());
            win_money_text.setText("¥ " + StringUtil.fenToYuan(paidResult.getAmount()));
            win_remarks_text.setText(paidResult.getRemarks());
            // The popup is anchored on the ll view at qr_layout's left and top offsets, so it
            // covers the QR area.
            successWindow.showAtLocation((View) findViewById(R.id.ll), Gravity.NO_GRAVITY, qr_layout.getLeft(), qr_layout.getTop());

            // TimerUtil runs the dismiss after the 3000 it is scheduled with. The popup therefore
            // closes even if the user never taps it.
            new TimerUtil(new Runnable() {
                @Override
                public void run() {

                    //弹窗消失
                    successWindow.dismiss();
                }
            }).schedule(3000);
        }

    }





}
