/*
 * Shows a QR code for the current account and organization and, when the server grants it, lets
 * the user create a visitor invite code. onCreate calls getQRcode, and on success makeBarAndQrCode
 * records the department, end time and visitor/car permission flags, then draws the code into
 * qrcodeImg and mNewQrImage. The bottom bar opens VisitorInputActivity, whose result reaches
 * getVisitorQRcode; that method stores the returned CODEID through PrefUtil and calls refreshUi,
 * after which the bottom bar saves the image instead. The title's right-hand text deletes the
 * stored code. When loading the first code fails, the runnable shows a three-second countdown and
 * then finishes the activity.
 */
package com.seltarix.icm.icmapp.access;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.zxing.QRCodeUtil;
import com.google.zxing.WriterException;
import com.seltarix.icm.icmapp.HBApplication;
import com.seltarix.icm.icmapp.R;
import com.seltarix.icm.icmapp.activity.BaseActivity;
import com.seltarix.icm.icmapp.control.ICMProgressDialog;
import com.seltarix.icm.icmapp.control.SystemBarTintManager;
import com.seltarix.icm.icmapp.entity.req.AccInfoReq;
import com.seltarix.icm.icmapp.entity.req.AccessDoorReq;
import com.seltarix.icm.icmapp.entity.resp.DoorRsp;
import com.seltarix.icm.icmapp.util.AsyncHttpHelper;
import com.seltarix.icm.icmapp.util.HttpCallBack;
import com.seltarix.icm.icmapp.util.InternetUtil;
import com.seltarix.icm.icmapp.util.PermissionsUtils;
import com.seltarix.icm.icmapp.util.ToastUtil;
import com.seltarix.icm.icmapp.util.ViewUtils;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * 门禁二维码展示
 */
public class QRAccessActivity extends BaseActivity implements View.OnClickListener {
  public static final String TAG = "QRPaymentActivity";

  private ImageView qrcodeImg;
  private TextView tvBottom, tvRomeNumber;
  private ImageView iv_back;

  private Context mContext;
  /**
   * Replaced by the response's QRCODE in makeBarAndQrCode before any bitmap is drawn.
   */
  private String contentQRCode = "123456789";

  private ImageView ivAdd;
  private RelativeLayout rlVisitor;
  private ICMProgressDialog m_pDialog;
  private TextView tvName, tvLimitTime, titleRight, tvTitle;
  private LinearLayout ll_visite_list, lBottom;
  /**
   * These values are filled from the first QR response in makeBarAndQrCode and passed on as extras
   * to VisitorInputActivity and VisitorRecordActivity, so they stay empty until that response
   * arrives.
   */
  private String doorNumber = "";
  private String CARPOWER = "";
  String CARPERIOD = "";
  private String visitorPower = "";
  private String endTime = "";
  private TextView tv_error_msg;
  /**
   * Seconds left in the error countdown. It is reset to 3 before each new countdown is posted.
   */
  private int time = 3;
  private String error_msg = "";
  /**
   * A new Handler is created for each error countdown, and onPause clears it.
   */
  private Handler handler;

  /**
   * Storage permission callback: a grant writes the current QR bitmap to storage, and a refusal
   * only shows a toast.
   */
  PermissionsUtils.IPermissionsResult permissionsResultStorage = new PermissionsUtils.IPermissionsResult() {
    @Override
    public void passPermissons() {
      savePic();
    }

    @Override
    public void forbitPermissons() {
      ToastUtil.showToast(QRAccessActivity.this, getString(R.string.lable_open_permission), 0);
    }
  };

  // 生成的二维码图片
  private Bitmap mNewQrImage;
  private LinearLayout code_img_layout;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_qr_access);
    if (Build.VERSION.SDK_INT >= 19) {
      setTranslucentStatus(true);
      SystemBarTintManager tintManager = new SystemBarTintManager(this);
      tintManager.setStatusBarTintEnabled(true);
      tintManager.setStatusBarTintResource(R.color.color_bg_blue);
    }
    // FLAG_SECURE stops the window from being captured in screenshots or shown in the recent-apps
    // preview while the code is on screen.
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
    mContext = this;
    code_img_layout = (LinearLayout) findViewById(R.id.code_img_layout);
    iv_back = (ImageView) findViewById(R.id.header_white_btn_back);
    iv_back.setOnClickListener(this);
    rlVisitor = (RelativeLayout) findViewById(R.id.tv_visitor);
    qrcodeImg = (ImageView) findViewById(R.id.qrcode_img);
    tvBottom = (TextView) findViewById(R.id.tv_bottom);
    tvRomeNumber = (TextView) findViewById(R.id.code_update_text);
    ivAdd = (ImageView) findViewById(R.id.iv_add);
    tv_error_msg = (TextView) findViewById(R.id.tv_error_msg);
    ll_visite_list = (LinearLayout) findViewById(R.id.ll_visite_list);
    lBottom = (LinearLayout) findViewById(R.id.lBottom);
    m_pDialog = new ICMProgressDialog(this);
    m_pDialog.setTitle(getResources().getString(R.string.string_waitting));
    tvName = (TextView) findViewById(R.id.tv_name);
    tvLimitTime = (TextView) findViewById(R.id.tv_limit_time_txt);
    // Without a network the screen toasts and finishes. initTitle below still runs because
    // finish() does not return early.
    if (InternetUtil.isNetWorking(QRAccessActivity.this)) {
      getQRcode();
    } else {
      ToastUtil.showToast(QRAccessActivity.this, getResources().getString(R.string.net_error), 0);
      finish();
    }

    initTitle();

    lBottom.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        // The action is chosen by the bar's current label. Once refreshUi has set the save-photo
        // label, a tap saves the image; before that, a tap opens the visitor input form.
        if (tvBottom.getText().equals(getResources().getString(R.string.string_save_photo))) {

          String[] permissionsStorage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
          PermissionsUtils.getInstance().chekPermissions(QRAccessActivity.this, permissionsStorage, permissionsResultStorage);
        } else {
          Intent intent = new Intent(new Intent(QRAccessActivity.this, VisitorInputActivity.class));
          intent.putExtra("doorNumber", doorNumber);
          intent.putExtra("CARPOWER", CARPOWER);
          intent.putExtra("visitorPower", visitorPower);
          intent.putExtra("endTime", endTime);
          intent.putExtra("CARPERIOD", CARPERIOD);
          // Request code 0. The form's RESULT_OK data is handled in onActivityResult.
          startActivityForResult(intent, 0);
        }
      }
    });

    ll_visite_list.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (InternetUtil.isNetWorking(QRAccessActivity.this)) {
          Intent i = new Intent(QRAccessActivity.this, VisitorRecordActivity.class);
          i.putExtra("CARPOWER", CARPOWER);
          i.putExtra("visitorPower", visitorPower);
          startActivity(i);
        } else {
          ToastUtil.showToast(QRAccessActivity.this, getResources().getString(R.string.net_error));
        }
      }
    });
  }

  @TargetApi(Build.VERSION_CODES.M)
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Passes the grant results to PermissionsUtils, which then calls passPermissons or
    // forbitPermissons on the callback registered in the bottom-bar click.
    PermissionsUtils.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
  }

  /**
   * Writes the bitmap as a quality-100 JPEG to the given path. It returns false when the bitmap is
   * null, when the file cannot be opened, or when compress reports failure.
   */
  public static boolean saveImg(Context mContext, Bitmap bitmap, String path) {
    boolean result = false;
    if (bitmap != null) {
      try {
        result = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, new FileOutputStream(path));
      } catch (FileNotFoundException e) {
        e.printStackTrace();
      }
    }
    return result;
  }

  /**
   * 保存图片
   */
  private void savePic() {
    // Does nothing until makeBarAndQrCode has produced a bitmap.
    if (mNewQrImage != null) {
      // The millisecond timestamp in the name gives each save its own file in the external storage
      // root.
      String path = Environment.getExternalStorageDirectory() + "/example_pic" + System.currentTimeMillis() + ".jpg";
      boolean isok = saveImg(this, mNewQrImage, path);
      if (isok) {
        // The media-scanner broadcast lets gallery apps index the new file.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(new File(path));
        intent.setData(uri);
        sendBroadcast(intent);
        ToastUtil.showToast(this, getResources().getString(R.string.string_save_photo1) + path);
      } else {
        ToastUtil.showToast(this, "保存失败");
      }
    }
  }


  /**
   * Sets the header text and wires the back arrow and the right-hand "done" text. That text
   * triggers deletion of the invite code saved earlier.
   */
  public void initTitle() {
    tvTitle = (TextView) findViewById(R.id.header_white_title);
    tvTitle.setText(getResources().getString(R.string.string_access_title));

    LinearLayout llTitle = (LinearLayout) findViewById(R.id.title);
    TextView view = (TextView) llTitle.findViewById(R.id.header_white_title);
    titleRight = (TextView) llTitle.findViewById(R.id.header_white_right_txt);
    titleRight.setTextColor(Color.parseColor("#F7AB38"));
    titleRight.setText(getResources().getString(R.string.string_access_done));

    ImageView image = (ImageView) findViewById(R.id.header_white_btn_back);
    image.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        QRAccessActivity.this.finish();
      }
    });
    titleRight.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (InternetUtil.isNetWorking(QRAccessActivity.this)) {
          // Reads the CODEID that getVisitorQRcode saved. This is null if none has ever been
          // saved.
          String CodeId = PrefUtil.getString(QRAccessActivity.this);
          delete(CodeId);
        } else {
          ToastUtil.showToast(QRAccessActivity.this, R.string.net_error);
        }
      }
    });
  }

  /**
   * Posts ACCID, ORGID and the given CODEID as JSON to delVititorQrc. A RETCODE of "AAAAAAA" shows
   * a success toast and closes the screen; any other code shows a failure toast and keeps the
   * screen open.
   */
  public void delete(String CODEID) {

    AccInfoReq ac = new AccInfoReq();
    ac.setACCID(HBApplication.getAccId());
    ac.setORGID(HBApplication.getOrgId());
    ac.setCODEID(CODEID);
    String reqParam = new Gson().toJson(ac);
    AsyncHttpHelper.getInstance().post(
      this,
      HBApplication.REQURL + "delVititorQrc",
      reqParam, new HttpCallBack<DoorRsp>() {

      @Override
      public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, DoorRsp response) {
        m_pDialog.hide();
        if (response.getRETCODE().equals("AAAAAAA")) {
          ToastUtil.showToast(QRAccessActivity.this, getResources().getString(R.string.string_do_success));
          finish();
        } else {
          ToastUtil.showToast(QRAccessActivity.this, getResources().getString(R.string.string_do_fail));
        }

      }


      @Override
      public void onFailure(
        int statusCode,
        Header[] headers,
        Throwable throwable,
        String rawJsonData,
        DoorRsp errorResponse) {
        super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
        m_pDialog.hide();
      }
    });
  }

  /**
   * Posts ACCID and ORGID as JSON to getOwnerQrc. A RETCODE of "AAAAAAA" renders the code with
   * permission flags loaded; any other code starts the error countdown with the server's RETMSG.
   */
  public void getQRcode() {

    AccessDoorReq ac = new AccessDoorReq();
    ac.setACCID(HBApplication.getAccId());
    ac.setORGID(HBApplication.getOrgId());
    String reqParam = new Gson().toJson(ac);
    AsyncHttpHelper.getInstance().post(
      this,
      HBApplication.REQURL + "getOwnerQrc",
      reqParam, new HttpCallBack<DoorRsp>() {

      @Override
      public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, DoorRsp response) {
        if (response.getRETCODE().equals("AAAAAAA")) {
          makeBarAndQrCode(response, true);
        } else {
          time = 3;
          error_msg = response.getRETMSG();
          handler = new Handler();
          tv_error_msg.setText(error_msg);
          // The first tick runs at once, so with time at 3 the message shows for ticks 3, 2 and 1,
          // about three seconds, before the fourth tick finishes the activity.
          handler.post(runnable);
        }
      }


      @Override
      public void onFailure(
        int statusCode,
        Header[] headers,
        Throwable throwable,
        String rawJsonData,
        DoorRsp errorResponse) {
        super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
        m_pDialog.hide();
        // A failure callback with a null throwable starts no countdown and leaves the screen open
        // without a code.
        if (throwable != null) {
          time = 3;
          error_msg = getResources().getString(R.string.string_server_error) + "！";
          handler = new Handler();
          tv_error_msg.setText(error_msg);
          handler.post(runnable);
        }
      }
    });
  }

  // 显示错误信息，倒计时结束后关闭页面
  Runnable runnable = new Runnable() {

    // Each tick shows the message, decrements time and reschedules itself one second later. When
    // time reaches 0, it hides the message and finishes the activity.
    @Override
    public void run() {
      if (time > 0) {
        tv_error_msg.setText(error_msg);
        tv_error_msg.setVisibility(View.VISIBLE);
        time--;
        handler.postDelayed(this, 1000);
      } else {
        tv_error_msg.setVisibility(View.GONE);
        finish();
      }

    }
  };

  @Override
  public void onPause() {
    super.onPause();
    // Removes pending ticks so that a paused screen is not finished by the countdown. The
    // countdown does not restart on resume.
    if (handler != null && runnable != null) {
      handler.removeCallbacks(runnable);
      handler = null;
    }
  }

  /**
   * Switches the screen to invite mode after a visitor code is issued. It hides the delete text,
   * shows the visitor name and validity, relabels the bottom bar to save, and retitles the header.
   * It then redraws with isLoadQrcode false, so the permission flags from the first response are
   * kept.
   */
  public void refreshUi(DoorRsp response) {

    titleRight.setVisibility(View.INVISIBLE);

    rlVisitor.setVisibility(View.VISIBLE);
    tvBottom.setText(getResources().getString(R.string.string_save_photo));
    tvName.setText(response.getVISITORNAME());
    tvLimitTime.setText(response.getVALIDDATE());

    ivAdd.setVisibility(View.GONE);
    tvTitle.setText(getResources().getString(R.string.string_eccess_invite_code));
    makeBarAndQrCode(response, false);
  }


  /**
   * Posts the account, organization and visitor name, sex, phone and reason as JSON to
   * getVititorQrc. Success stores the CODEID and refreshes the UI; any other code toasts RETMSG; a
   * null response does nothing beyond hiding the dialog.
   */
  public void getVisitorQRcode(String name, String sex, String num, String reason) {

    AccessDoorReq ac = new AccessDoorReq();
    ac.setACCID(HBApplication.getAccId());
    ac.setORGID(HBApplication.getOrgId());
    ac.setVISITORNAME(name);
    ac.setVISITORSEX(sex);
    ac.setVISITORPHONE(num);
    ac.setVISITORRESON(reason);
    String reqParam = new Gson().toJson(ac);
    AsyncHttpHelper.getInstance().post(
      this,
      HBApplication.REQURL + "getVititorQrc",
      reqParam, new HttpCallBack<DoorRsp>() {

      @Override
      public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, DoorRsp response) {
        m_pDialog.hide();
        if (response != null) {
          if (response.getRETCODE().equals("AAAAAAA")) {
            // Storing the CODEID in preferences lets the title's delete action find it later,
            // including after the activity has been recreated.
            PrefUtil.putString(QRAccessActivity.this, response.getCODEID());
            refreshUi(response);
          } else {
            ToastUtil.showToast(QRAccessActivity.this, response.getRETMSG());
          }
        }
      }


      @Override
      public void onFailure(
        int statusCode,
        Header[] headers,
        Throwable throwable,
        String rawJsonData,
        DoorRsp errorResponse) {
        super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
        m_pDialog.hide();
        if (throwable != null) {
          ToastUtil.showToast(QRAccessActivity.this, throwable.getLocalizedMessage());
        }
      }
    });
  }


  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only RESULT_OK is handled. The four extras are forwarded as they are, and when offline, no
    // request is sent.
    if (RESULT_OK == resultCode) {

      String ACCIDEND = data.getStringExtra("name");
      String ACCIDTONAME = data.getStringExtra("sex");
      String ACCIDSTA = data.getStringExtra("phone");
      String VISITORRESON = data.getStringExtra("reason");
      if (InternetUtil.isNetWorking(QRAccessActivity.this)) {
        getVisitorQRcode(ACCIDEND, ACCIDTONAME, ACCIDSTA, VISITORRESON);
      }
    }
  }


  @Override
  public void onClick(View v) {

    switch (v.getId()) {
      case R.id.header_white_btn_back:

        break;
    }


  }

  private void makeBarAndQrCode(DoorRsp response, boolean isLoadQrcode) {

    // The department name is both shown under the code and kept in doorNumber for the visitor
    // form.
    doorNumber = response.getDEPTNAME();
    tvRomeNumber.setText(response.getDEPTNAME());

    endTime = response.getENDTIME();
    if (isLoadQrcode) {
      visitorPower = response.getVISITORPOWER();
      CARPOWER = response.getCARPOWER();
      // Permission flags are compared with the string "1"; either flag enables the visitor list
      // and the bottom bar. CARPERIOD is copied only in that case, so otherwise it keeps its
      // earlier value.
      if ("1".equals(visitorPower) || "1".equals(CARPOWER)) {
        ll_visite_list.setVisibility(View.VISIBLE);
        lBottom.setVisibility(View.VISIBLE);
        CARPERIOD = response.getCARPERIOD();
      } else {
        ll_visite_list.setVisibility(View.GONE);
        lBottom.setVisibility(View.GONE);
      }
    }

    try {
      int screenWidth = ViewUtils.getScreenHeight(mContext);
      screenWidth = ViewUtils.getScreenWidth(mContext);
      // The code is 60% of the screen width; for example, a 1080 px wide screen gives a 648 px
      // code.
      int QR_WIDTH = (int) (screenWidth * 0.6);
      contentQRCode = response.getQRCODE();
      // 二维码中间的logo
      Bitmap logoIcon = BitmapFactory.decodeResource(getResources(), R.drawable.icon1);
      // The result is kept in mNewQrImage so that savePic writes exactly the image on screen.
      mNewQrImage = QRCodeUtil.createQRCodeWithLogo(contentQRCode, QR_WIDTH, logoIcon);
      qrcodeImg.setImageBitmap(mNewQrImage);
    } catch (WriterException e) {
      // If encoding fails, qrcodeImg and mNewQrImage keep whatever they held before.
      e.printStackTrace();
    }
  }

}
