/*
 * Shows account rows built from maps whose keys are "name", "code" and "icon". getView reuses
 * convertView when one is passed in, sets the name and code text, and loads the icon with Glide.
 * The image URL is the attachment prefix followed by the "icon" value, and the result is cropped
 * round by MyListViewAdapter.CircleTransform2. The default user picture is shown while the image
 * loads and when loading fails. A private helper can instead decode a hex string into a round
 * bitmap and set it as the icon's background.
 */
package com.seltarix.icm.icmapp.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.seltarix.enc.util.HexBinary;
import com.seltarix.icm.icmapp.HBApplication;
import com.seltarix.icm.icmapp.R;
import com.seltarix.icm.icmapp.util.ViewUtils;

import java.util.List;
import java.util.Map;

public class AccountListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<Map<String ,String>> mData;

    private Context context;

    public AccountListAdapter(Context context,List<Map<String ,String>> data){
        this.mInflater = LayoutInflater.from(context);
        this.context=context;
        this.mData = data;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RelativeLayout relativeLayout;
        TextView name_text,code_text;
        ImageView image_icon;
        // The tag holds only the layout_item RelativeLayout, not a view holder, so the text and
        // image views are still looked up on every bind.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.layout_account_list_item, null);
            relativeLayout=(RelativeLayout)convertView.findViewById(R.id.layout_item);
            convertView.setTag(relativeLayout);
        }
        else{
            relativeLayout=(RelativeLayout)convertView.getTag();
        }
        
        name_text = (TextView) convertView.findViewById(R.id.name_text);
        code_text = (TextView) convertView.findViewById(R.id.code_text);
        image_icon = (ImageView) convertView.findViewById(R.id.image_icon);
        
        Map<String,String> map=mData.get(position);
        
        // A key missing from the map gives null, which TextView displays as empty text.
        name_text.setText(map.get("name"));
        code_text.setText(map.get("code"));
        // The icon key is appended to the attachment prefix, e.g. "a.png" becomes
        // ".../attachment/a.png".
        final String url=HBApplication.URL_ATTACHMENT;
        String str=url+map.get("icon");

        // Calling into on a recycled ImageView makes Glide drop any earlier request for that view,
        // so an icon still loading for another row cannot land here.
        Glide.with(context).load(str)
                .error(R.drawable.ico_default_usr_pic)//image loaded error default image
                .placeholder(R.drawable.ico_default_usr_pic)  //image loading default image
                .fallback(R.drawable.ico_default_usr_pic)
                .transform(new MyListViewAdapter.CircleTransform2(context))
                .into(image_icon) ; //image show in target view
        
        return convertView;
        
    }
    
    /**
     * Decodes the hex string to bytes and then to a bitmap, and crops it round. Any exception from
     * decoding or cropping is caught and printed, which leaves the ImageView as it was.
     */
    private void setIcon(String imgHex,ImageView image_icon){
        try {
            final byte[] imgbyte = HexBinary.decode(imgHex);
            Bitmap iconBitmap = BitmapFactory.decodeByteArray(imgbyte, 0, imgbyte.length);
            //裁剪成圆的bitmap
            Bitmap headBitmap = ViewUtils.getCircleBitmap(iconBitmap);
            //ImageView设置显示的是圆形的
            Drawable img = new BitmapDrawable(null, headBitmap);
            image_icon.setBackground(img);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
