/*
 * Drives the personal center list: row 0 uses a profile layout and every other row a menu layout,
 * each filled from a HashMap. Two view types keep a recycled profile row from being given to a
 * menu row or the reverse. A new-notice flag, read from default preferences when the adapter is
 * built, decides whether row NOTICE_ROW shows its red dot, and dissmissBud hides it.
 * CircleTransform2 is a Glide transformation that crops bitmaps to a circle.
 */
package com.seltarix.icm.icmapp.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.seltarix.icm.icmapp.HBApplication;
import com.seltarix.icm.icmapp.R;
import com.seltarix.icm.icmapp.util.ViewUtils;

import java.util.HashMap;
import java.util.List;

/**
 * 个人中心列表：第0行为用户信息（userName, nickName, phone, orgName, icon），其余为菜单行（iconName, icon, iconx）
 */
public class MyListViewAdapter extends BaseAdapter {
    /**
     * Only this row index can show the new-notice mark; moving the notice entry in the list means
     * changing this number.
     */
    private static final int NOTICE_ROW = 4;
    private final Context context;
    private final List<HashMap> list;
    /**
     * Read once in the constructor; after that only dissmissBud changes it, and that call does not
     * write the preference.
     */
    private boolean showBud;

    public MyListViewAdapter(Context context, List<HashMap> list) {
        this.context = context;
        this.list = list;
        // 有新通知时消息行显示红点
        showBud = "true".equals(PreferenceManager.getDefaultSharedPreferences(context)
                .getString(HBApplication.getTAG_NOTICEFLAG(), "false"));
    }

    public void dissmissBud() {
        showBud = false;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must match getItemViewType, which returns 0 for the profile row and 1 for the menu rows.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Text values go through String.valueOf, so a missing key shows as "null"; icon entries
        // are cast to Integer and must hold a drawable id.
        HashMap map = list.get(position);
        if (position == 0) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.setting_adapter_user_photo, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.userName)).setText(String.valueOf(map.get("userName")));
            ((TextView) convertView.findViewById(R.id.nickName)).setText(String.valueOf(map.get("nickName")));
            ((TextView) convertView.findViewById(R.id.phone)).setText(String.valueOf(map.get("phone")));
            ((TextView) convertView.findViewById(R.id.orgName)).setText(String.valueOf(map.get("orgName")));
            ((ImageView) convertView.findViewById(R.id.icon)).setImageResource((Integer) map.get("icon"));
        } else {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.setting_adapter_user, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.iconName)).setText(String.valueOf(map.get("iconName")));
            ((ImageView) convertView.findViewById(R.id.icon)).setImageResource((Integer) map.get("icon"));
            ((ImageView) convertView.findViewById(R.id.iconx)).setImageResource((Integer) map.get("iconx"));
            // The visibility is set on every bind, so a recycled menu row never keeps a dot meant
            // for row NOTICE_ROW.
            convertView.findViewById(R.id.label_new).setVisibility(position == NOTICE_ROW && showBud ? View.VISIBLE : View.GONE);
        }
        return convertView;
    }

    /**
     * Glide圆形头像
     */
    public static class CircleTransform2 extends BitmapTransformation {

        public CircleTransform2(Context context) {
            super(context);
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            // The crop is done by ViewUtils.getCircleBitmap on the bitmap Glide supplies.
            return ViewUtils.getCircleBitmap(toTransform);
        }

        @Override
        public String getId() {
            // The class name is this transformation's key in Glide's cache, so all instances share
            // cached results.
            return getClass().getName();
        }
    }
}
