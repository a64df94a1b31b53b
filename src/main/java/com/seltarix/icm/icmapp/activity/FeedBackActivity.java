/*
 * Collects a feedback text and up to four pictures and posts them together as one JSON request.
 * The pictures live in the shared Bimp.tempSelectBitmap list. The grid adapter draws them with a
 * trailing add tile that opens FeedBackAllPActivity, and it refreshes whenever this screen
 * restarts. On submit each picture is shrunk and Base64-encoded, then put into a FeedBackReq with
 * the text, app version, account and phone, and sent through AsyncHttpHelper. A RETCODE of
 * "AAAAAAA" opens the result screen, clears the shared selection, broadcasts
 * "data.broadcast.action" and closes; any other reply shows an error toast.
 */
package com.seltarix.icm.icmapp.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.seltarix.icm.icmapp.HBApplication;
import com.seltarix.icm.icmapp.R;
import com.seltarix.icm.icmapp.control.AnFQNumEditText;
import com.seltarix.icm.icmapp.control.ICMProgressDialog;
import com.seltarix.icm.icmapp.entity.req.FeedBackReq;
import com.seltarix.icm.icmapp.entity.resp.FeedBackRsp;
import com.seltarix.icm.icmapp.util.AsyncHttpHelper;
import com.seltarix.icm.icmapp.util.ConfigUtil;
import com.seltarix.icm.icmapp.util.HttpCallBack;
import com.seltarix.icm.icmapp.util.ImageUtil;
import com.seltarix.icm.icmapp.util.PermissionAbstractUtils;
import com.seltarix.icm.icmapp.util.PermissionsUtils;
import com.seltarix.icm.icmapp.util.ToastUtil;
import com.seltarix.icm.icmapp.util.feedback.Bimp;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener {

    private Context context;

    /**
     * Never changed in this class, so it is always sent as the string "0".
     */
    private byte problemType = 0;

    private AnFQNumEditText writeIdea;
    private GridView add_picture;
    private ImageView btn_back;
    private TextView tvSubmit;
    private FeedBackGridAdapter adapter;
    private ICMProgressDialog m_pDialog;                                  //进度框
    /**
     * Because it is static, every onCreate replaces the bitmap shared by all instances.
     */
    public static Bitmap bimap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bimap = BitmapFactory.decodeResource(
                getResources(),
                R.drawable.icon1);

        setContentView(R.layout.activity_feed_back);
        ((TextView) findViewById(R.id.header_white_title)).setText(R.string.feed_back);

        tvSubmit = (TextView) findViewById(R.id.header_white_right_txt);
        tvSubmit.setText(getString(R.string.submit_feed_back));
        tvSubmit.setVisibility(View.VISIBLE);
        tvSubmit.setOnClickListener(this);

        context = this;
        writeIdea = (AnFQNumEditText) findViewById(R.id.write_idea);
        writeIdea.setLength(200).setType("Percentage").show();

        btn_back = (ImageView) findViewById(R.id.header_white_btn_back);
        btn_back.setVisibility(View.VISIBLE);
        btn_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The shared selection and its counter are reset together so the next visit starts
                // with an empty grid; the broadcast asks any registered receiver to refresh.
                Bimp.tempSelectBitmap.clear();
                Bimp.max = 0;
                Intent intent = new Intent("data.broadcast.action");
                sendBroadcast(intent); // // 发送刷新广播
                finish();
            }
        });
        add_picture = (GridView) findViewById(R.id.add_picture);
        add_picture.setSelector(new ColorDrawable(Color.TRANSPARENT));
        adapter = new FeedBackGridAdapter(this);
        adapter.update();
        add_picture.setAdapter(adapter);
        add_picture.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, final int arg2, long arg3) {
                // The cell at index size is the add tile, because getCount returns one more than
                // the list size while fewer than four pictures are chosen.
                if (arg2 == Bimp.tempSelectBitmap.size()) {
                    /**************** 安卓权限 ****************/

                    String[] permission = {Manifest.permission.READ_EXTERNAL_STORAGE};
                    PermissionsUtils permissionsUtils = PermissionsUtils.getInstance();
                    // The picker opens only after read-storage permission is granted, and the
                    // answer comes back through onRequestPermissionsResult.
                    permissionsUtils.chekPermissions(FeedBackActivity.this, permission, new PermissionAbstractUtils() {
                        @Override
                        public void PassPermissons() {
                            Intent intent = new Intent(FeedBackActivity.this, FeedBackAllPActivity.class);
                            startActivity(intent);
                        }

                        @Override
                        public void ForbitPermissons() {
                            ToastUtil.showToast(FeedBackActivity.this, getString(R.string.lable_open_permission), 0);
                        }
                    });
                    /**************** 安卓权限 ****************/

                } else {
                    Intent intent = new Intent(FeedBackActivity.this, FeedBackPreviewActivity.class);
                    // The extra is always the string "0", not the tapped index arg2.
                    intent.putExtra("position", "0");
                    startActivity(intent);
                }
            }
        });

        m_pDialog = new ICMProgressDialog(this);
        m_pDialog.setTitle(R.string.progress_dialog_submit);
    }

    /********************************************** 安卓权限 ***************************************************/
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the system result so PermissionsUtils can invoke the PermissionAbstractUtils
        // callback passed from the grid click.
        PermissionsUtils.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
    /********************************************** 安卓权限 ***************************************************/

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_white_right_txt:
                String s = writeIdea.getText().toString().trim();
                // Empty or whitespace-only text stops submission with a toast, even when pictures
                // are chosen.
                if (s.equals("")) {
                    ToastUtil.showToast(this, R.string.feed_back_idea_none, 0);
                    break;
                }
                hideSoftInput(new View[]{writeIdea});
                int num = Bimp.tempSelectBitmap.size();
                List<FeedBackReq.PicItem> picItems = new ArrayList<>();
                FeedBackReq req = new FeedBackReq();
                if (num >= 0) {
                    // The try wraps the whole loop, so an exception on one picture skips it and
                    // every later picture, but the request is still sent with those already
                    // encoded.
                    try {
                        for (int i = 0; i < num; i++) {
                            String path = Bimp.tempSelectBitmap.get(i).imagePath;
                            // Each image is passed to ImageUtil.transImage with 600, 600 and 70; a
                            // null result drops just that picture.
                            byte[] ico = ImageUtil.transImage(path, 600, 600, 70);
                            if (null != ico) {
                                // NO_WRAP keeps the Base64 text free of line breaks inside the
                                // JSON string.
                                String str = Base64.encodeToString(ico, Base64.NO_WRAP);
                                // PicItem is an inner class of FeedBackReq, so it must be created
                                // through the req instance.
                                FeedBackReq.PicItem picItem = req.new PicItem();
                                picItem.setITEM(str);
                                picItems.add(picItem);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                req.setPROBLEMTYPE(String.valueOf(problemType));
                req.setPROBLEMDESC(s);
                req.setREQLIST(picItems);
                req.setCHANNEL("1");
                req.setAPPVERSION(ConfigUtil.getVersionName(FeedBackActivity.this));
                req.setACCID(HBApplication.getAccId());
                req.setPHONE(HBApplication.getMOBILENO());
                submitFeedBack(req);

                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissed here so the dialog is not left attached to a destroyed window.
        m_pDialog.dismiss();
    }

    public void submitFeedBack(FeedBackReq req) {
        // The dialog is hidden again on every callback path: success, error code and failure.
        m_pDialog.show();
        Gson gson = new Gson();
        // Gson serialises the request's fields into the JSON body posted below.
        String params = gson.toJson(req);
        AsyncHttpHelper.getInstance().post(this, HBApplication.REQURL + ConfigUtil.getPropertiesURL(FeedBackActivity.this, "feed_back_url"), params, new HttpCallBack<FeedBackRsp>() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, FeedBackRsp response) {
                // Only "AAAAAAA" counts as success; any other code shows the submit-error toast
                // and leaves the form filled for another try.
                if (response.getRETCODE().equals("AAAAAAA")) {
                    m_pDialog.hide();
                    startActivity(OperationResultActivity.getIntent(FeedBackActivity.this, "使用反馈", true, "使用反馈提交成功"));
                    // The selection is cleared after the result screen starts, so the next
                    // feedback begins empty.
                    Bimp.tempSelectBitmap.clear();
                    Bimp.max = 0;
                    Intent intent = new Intent("data.broadcast.action");
                    sendBroadcast(intent); // // 发送刷新广播
                    finish();
                } else {
                    m_pDialog.hide();
                    ToastUtil.showToast(context, R.string.feed_back_submit_error, 0);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, FeedBackRsp errorResponse) {
                super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
                // This override only hides the dialog and leaves the form filled.
                m_pDialog.hide();
            }
        });
    }

    /**
     * 功能：隐藏弹出软键盘
     * <p/>
     */
    private void hideSoftInput(View[] likeBaseActivity) {
        InputMethodManager imm = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Each view's window token identifies the window whose keyboard is closed.
        for (View editText : likeBaseActivity) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    @Override
    protected void onRestart() {
        // Returning from the picker or preview restarts this activity, so the grid is rebuilt from
        // the current shared list.
        adapter.update();
        super.onRestart();
    }

    public class FeedBackGridAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private boolean shape;

        public boolean isShape() {
            return shape;
        }

        public void setShape(boolean shape) {
            this.shape = shape;
        }

        public FeedBackGridAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public void update() {
            loading();
        }

        /**
         * Shows one extra add tile until four pictures are chosen. For example, 2 pictures give 3
         * cells, while 4 pictures give 4 cells and no add tile.
         */
        public int getCount() {
            int size = Bimp.tempSelectBitmap.size();
            if (size != 4) {
                return (Bimp.tempSelectBitmap.size() + 1);
            }else {
                return 4;
            }
        }

        public Object getItem(int arg0) {
            return null;
        }

        public long getItemId(int arg0) {
            return 0;
        }

        private int selectedPosition = -1;

        public void setSelectedPosition(int position) {
            selectedPosition = position;
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            if (convertView == null) {

                // Inflated once per new cell; the holder caches the ImageView so recycled cells
                // skip findViewById.
                convertView = inflater.inflate(R.layout.feed_back_grid_item, parent, false);
                holder = new ViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.item_grid_image_feed);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The cell at index size is the add tile, and every lower index shows the chosen
            // picture's bitmap.
            if (position == Bimp.tempSelectBitmap.size()) {
                holder.image.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_addpic_unfocused));
                if (position == 4) {
                    holder.image.setVisibility(View.GONE);
                }
            } else {
                holder.image.setImageBitmap(Bimp.tempSelectBitmap.get(position).getBitmap());
            }
            return convertView;
        }

        public class ViewHolder {
            public ImageView image;
        }

        @SuppressLint("HandlerLeak")
        Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        adapter.notifyDataSetChanged();
                        break;
                }
                super.handleMessage(msg);
            }
        };

        public void loading() {
            // The worker raises Bimp.max one step at a time until it equals the list size, posting
            // a refresh after each step and once more when they match. Example: max 0 with 3
            // pictures posts four refreshes and leaves max at 3.
            new Thread(new Runnable() {
                public void run() {
                    while (true) {
                        if (Bimp.max == Bimp.tempSelectBitmap.size()) {
                            Message message = new Message();
                            message.what = 1;
                            handler.sendMessage(message);
                            break;
                        } else {
                            Bimp.max += 1;
                            Message message = new Message();
                            message.what = 1;
                            handler.sendMessage(message);
                        }
                    }
                }
            }).start();
        }
    }
}
