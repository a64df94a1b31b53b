/*
 * Shows local images in a grid, lets the user pick one, and uploads it as the user's profile
 * photo. onCreate tints the status bar on KitKat and later and binds the views. init then wires
 * the ImageWorker-backed adapter, starts the photo cursor task, and attaches click, scroll and
 * done listeners. The selection is kept both in the adapter's select map and in selectedTree, and
 * both are cleared on every tap so at most one entry remains. The done button fades in only while
 * one image is selected; pressing it compresses that image and posts it with the user's mobile
 * number, storing the new photo name locally on success.
 */
package com.seltarix.icm.icmapp.activity;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.seltarix.icm.icmapp.HBApplication;
import com.seltarix.icm.icmapp.R;
import com.seltarix.icm.icmapp.adapter.ImageAdapter;
import com.seltarix.icm.icmapp.bean.UserInfo;
import com.seltarix.icm.icmapp.control.SystemBarTintManager;
import com.seltarix.icm.icmapp.entity.resp.BaseRsp;
import com.seltarix.icm.icmapp.util.AsyncHttpHelper;
import com.seltarix.icm.icmapp.util.ConfigUtil;
import com.seltarix.icm.icmapp.util.HttpCallBack;
import com.seltarix.icm.icmapp.util.ImageUtil;
import com.seltarix.icm.icmapp.util.ImageWorker;
import com.seltarix.icm.icmapp.util.LoadLocalPhotoCursorTask;
import com.seltarix.icm.icmapp.util.SharedPreferencesUtil;
import com.seltarix.icm.icmapp.util.ToastUtil;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

/**
 * 缩略图列表
 */
public class GridImageActivity extends FragmentActivity {
    private GridView gridView;
    private ImageView btn_back;// 返回按钮
    private ImageAdapter adapter;
    private View loadView;
    private Button doneBtn;// 完成按钮
    /**
     * Fade-in and fade-out animations for the done button, built in initAnimation.
     */
    private AlphaAnimation inAlphaAni;
    private AlphaAnimation outAlphaAni;
    private TextView selectedNum;// 已选择的图片数目
    private ProgressDialog progressDialog;
    private LoadLocalPhotoCursorTask cursorTask;// 加载本地图片游标的异步任务
    /**
     * Paused while the grid scrolls and resumed when scrolling stops.
     */
    private ImageWorker imageWorker;// 异步加载

    // 默认存放的是所有图片的路径
    private ArrayList<Uri> uriArray = new ArrayList<Uri>();

    // 选中的图片
    private TreeMap<Long, Uri> selectedTree = new TreeMap<Long, Uri>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdcard);
        // FLAG_TRANSLUCENT_STATUS exists only from API 19, so older devices keep the default
        // status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.status_bar_bg_blue);// 通知栏所需颜色
        }
        createView();
        init();
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            // OR sets the flag; AND with its complement clears it, leaving the other window flags
            // untouched.
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    private void createView() {
        // Created once here, shown by UploadImages and dismissed on each of its exit paths.
        progressDialog = new ProgressDialog(this);
        gridView = (GridView) findViewById(R.id.sdcard);
        loadView = findViewById(R.id.load_layout);
        doneBtn = (Button) findViewById(R.id.ok_btn);
        selectedNum = (TextView) findViewById(R.id.selected_num);
        TextView tv = (TextView) findViewById(R.id.header_white_title);
        tv.setText(getString(R.string.lable_upload_iamge));
        btn_back = (ImageView) findViewById(R.id.header_white_btn_back);
        btn_back.setVisibility(View.VISIBLE);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    private void init() {
        imageWorker = new ImageWorker(this);
        // A 1x1 ARGB_8888 bitmap from one zeroed pixel, which is fully transparent, is given to
        // the worker through setLoadBitmap.
        Bitmap b = Bitmap.createBitmap(new int[1], 1, 1, Bitmap.Config.ARGB_8888);
        imageWorker.setLoadBitmap(b);
        adapter = new ImageAdapter(imageWorker, this);
        gridView.setAdapter(adapter);
        // The adapter is attached first because the load callback updates it.
        loadData();// 加载数据
        initAnimation();
        onItemClick();
        onScroll();// 滚动时禁止加载图片
        doneClick();
    }

    /**
     * @see 初始化动画
     */
    private void initAnimation() {
        // Alpha goes from 0 to 1 over 200 ms; the fade-out reverses the same values.
        float fromAlpha = 0.0f;
        float toAlpha = 1.0f;
        int duration = 200;
        inAlphaAni = new AlphaAnimation(fromAlpha, toAlpha);
        inAlphaAni.setDuration(duration);
        inAlphaAni.setFillAfter(true);// 调用该方法使之动画结束后能够保持动画结束时的状态

        outAlphaAni = new AlphaAnimation(toAlpha, fromAlpha);
        outAlphaAni.setDuration(duration);
        outAlphaAni.setFillAfter(true);
    }

    /**
     * @see 加载本地所有的图片
     */
    private void loadData() {
        cursorTask = new LoadLocalPhotoCursorTask(this);
        cursorTask.setOnLoadPhotoCursor(new LoadLocalPhotoCursorTask.OnLoadPhotoCursor() {
            @Override
            public void onLoadPhotoSursorResult(ArrayList<Uri> uriArray, ArrayList<Long> origIdArray) {
                // Non-short-circuit & evaluates both checks; the grid updates only when both lists
                // are non-null and non-empty, otherwise the loading view stays visible.
                boolean b = isNotNull(uriArray) & isNotNull(origIdArray);
                if (b) {
                    // Replacing the field lets grid positions index the new list, while the
                    // matching ids go to the adapter.
                    GridImageActivity.this.uriArray = uriArray;
                    loadView.setVisibility(View.GONE);
                    adapter.setOrigIdArray(origIdArray);
                    adapter.notifyDataSetChanged();
                }
            }
        });
        cursorTask.execute();
    }

    private void onItemClick() {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CheckBox selectBtn = (CheckBox) view.findViewById(R.id.select_btn);
                // 只能选择单张图片
                adapter.removeSelectMap();
                selectedTree.clear();
                adapter.notifyDataSetChanged();

                // b is the inverse of the tapped cell's checkbox state.
                boolean b = !selectBtn.isChecked();
                selectBtn.setChecked(b);
                // 存储图片存储id
                adapter.putSelectMap(id, b);
                // 选中的图片
                Uri uri = uriArray.get(position);
                if (b) {
                    selectedTree.put(id, uri);
                } else {
                    selectedTree.remove(id);
                }

                // With single selection the size is only 0 or 1, so the button fades in at 1 and
                // out at 0. The visibility checks stop the same animation from replaying.
                if (doneBtn.getVisibility() == View.GONE && selectedTree.size() == 1) {
                    doneBtn.startAnimation(inAlphaAni);
                    doneBtn.setVisibility(View.VISIBLE);
                } else if (doneBtn.getVisibility() == View.VISIBLE
                        && (selectedTree.size() == 0 || selectedTree.size() > 1)) {
                    doneBtn.startAnimation(outAlphaAni);
                    doneBtn.setVisibility(View.GONE);
                }

                // For example, one selection shows "已选择 1 张" and none shows an empty string.
                String numString = selectedTree.size() == 0 ? "" : "已选择 " + selectedTree.size() + " 张";
                selectedNum.setText(numString);
            }
        });
    }

    private void onScroll() {
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Image loading is paused during touch scrolls and flings and resumes only when
                // the grid is idle.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    imageWorker.setPauseWork(false);
                } else {
                    imageWorker.setPauseWork(true);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    private void doneClick() {
        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Uri uri = null;
                // Takes the Uri of the last entry whose id is non-zero; with single selection that
                // is the one chosen image.
                for (Map.Entry<Long, Uri> entry : selectedTree.entrySet()) {
                    Long key = entry.getKey();
                    if (key != 0 && key != null) {
                        uri = entry.getValue();
                    }
                }
                UploadImages(uri);
            }
        });
    }

    /**
     * True only for a non-null list with at least one element.
     */
    private static boolean isNotNull(ArrayList list) {
        if (list != null && list.size() > 0) {
            return true;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Tells the cursor task and the image worker to stop early once the activity is destroyed.
        cursorTask.setExitTasksEarly(true);
        imageWorker.setExitTasksEarly(true);
    }

    /**
     * 修改头像
     */
    public void UploadImages(Uri uri) {
        progressDialog.setMessage(getText(R.string.uploading_photos));// uploading_photos:正在上传头像
        progressDialog.show();
        UserInfo userInfo = (UserInfo) SharedPreferencesUtil.getCLS1("login", "UserInfo");
        // The full name ("orgId/generatedName") is the multipart file name. On success, only the
        // part after the last '/' goes into the user info.
        final String imagName = HBApplication.getOrgId() + "/" + ImageUtil.getUpLoadFileName();
        // 注意本地路径
        String RealFilePath = ImageUtil.getRealFilePath(this, uri);
        byte[] imgBytes = ImageUtil.transImage(RealFilePath, 245, 245, 70);
        // A null result from transImage aborts before any request, dismissing the dialog and
        // showing the failure toast.
        if (imgBytes == null) {
            progressDialog.dismiss();
            ToastUtil.showToast(GridImageActivity.this, R.string.update_photo_fail, Toast.LENGTH_SHORT);
            return;
        }
        RequestParams params = new RequestParams();
        // The form carries the mobile number and the image bytes as a stream under IMGHEX.
        params.put("MOBILE", userInfo.getMOBILE());
        params.put("IMGHEX", new ByteArrayInputStream(imgBytes), imagName, "mutilpart/form-data");
        AsyncHttpHelper.getInstance().post(GridImageActivity.this,
                HBApplication.REQURL + ConfigUtil.getPropertiesURL(this, "updatePhoto_url"), params,
                new HttpCallBack<BaseRsp>() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString, BaseRsp response) {
                        progressDialog.dismiss();
                        String code = response.getRETCODE();

                        // Only "AAAAAAA" takes the success path. The three CAM codes show a
                        // failure toast, and any other code just dismisses the dialog.
                        if (code.equals("AAAAAAA")) {
                            ToastUtil.showToast(GridImageActivity.this, getString(R.string.lable_modifyimg_success),
                                    Toast.LENGTH_SHORT);
                            // 只保存文件名部分
                            String imgNamex = imagName.substring(imagName.lastIndexOf('/') + 1);
                            // The full name is stored as the photo path, while the user info keeps
                            // only the file name.
                            SharedPreferencesUtil.storagePhotoPath(imagName);
                            UserInfo userInfo = (UserInfo) SharedPreferencesUtil.getCLS1("login", "UserInfo");
                            userInfo.setPHOTOPATH(imgNamex);
                            // The updated user info is pushed to the application object before the
                            // screen closes.
                            HBApplication.setUserInfo(userInfo);
                            finish();
                        } else if (code.equals("CAM1101") || code.equals("CAM1001")
                                || code.equals("CAM1103")) {
                            ToastUtil.showToast(GridImageActivity.this, R.string.update_photo_fail, Toast.LENGTH_SHORT);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String errorResponse,
                                          BaseRsp errorResponse2) {
                        super.onFailure(statusCode, headers, throwable, errorResponse, errorResponse2);
                        progressDialog.dismiss();

                        // On failure, UserInfoActivity is opened and this screen finishes after an
                        // error toast.
                        Intent intent = new Intent(GridImageActivity.this, UserInfoActivity.class);
                        startActivity(intent);
                        ToastUtil.showToast(GridImageActivity.this, "服务器异常！");
                        finish();
                    }
                });
    }

}
