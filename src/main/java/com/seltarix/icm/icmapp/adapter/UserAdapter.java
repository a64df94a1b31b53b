/*
 * Builds the user settings list from string maps and picks the row layout by position. Position 0
 * is the photo row, positions 1 and 2 use the option layout, and every later position uses the
 * plain describe-and-content layout. Each getView call inflates a new row. The icon, iconx and
 * content fields are overwritten on each call and refer to the row bound last.
 */
package com.seltarix.icm.icmapp.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.seltarix.icm.icmapp.R;
import com.seltarix.icm.icmapp.bean.UserInfo;
import com.seltarix.icm.icmapp.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class UserAdapter extends BaseAdapter{
	
	private String content;
	
	private ImageView icon;
	private ImageView iconx;	
	
	private Context mContext;
	
    private ArrayList<HashMap<String, String>> data;
	
	public UserAdapter(Context context, ArrayList<HashMap<String, String>> data) {
        mContext = context;
        this.data = data;
    }

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Wraps every occurrence of key in s with an HTML font tag of the given color and parses the
	 * result into styled text with Html.fromHtml. With key "A", text "A-B" and color "#d61f1f",
	 * only the "A" part is colored.
	 */
	private Spanned setKeyColor(String key, String s, String color) {
	    String colorKey = "<font color=\"" + color + "\">" + key + "</font>";
	    return Html.fromHtml(s.replace(key, colorKey));
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		HashMap<String, String> map = data.get(position);
		if (position == 0) {
            view = LayoutInflater.from(mContext).inflate(R.layout.setting_adapter_user_photo, null);
            icon = (ImageView) view.findViewById(R.id.icon);
            iconx = (ImageView) view.findViewById(R.id.iconx);
            // The photo row loads an image only when a UserInfo is stored under "login" and
            // "UserInfo". The image address is the stored photo path appended to a fixed base. The
            // default picture shows while loading and on error, and the result is drawn through a
            // circular transform.
            if (data.get(position) != null) {
            	UserInfo userInfo = (UserInfo) SharedPreferencesUtil.getCLS1("login", "UserInfo");
            	if(userInfo != null){
            		String photoPath = SharedPreferencesUtil.takePhotoPath();
            		String imageUrl = "https://campus-card.example/attachment/" + photoPath;
            		Glide.with(mContext)
            		.load(imageUrl)
            		.error(R.drawable.ico_default_pic)
                    .placeholder(R.drawable.ico_default_pic)
                    .fallback(R.drawable.ico_default_pic)
                    .transform(new MyListViewAdapter.CircleTransform2(mContext))
                    .into(icon);
            	}
           		// The iconx value must be a decimal resource id, or Integer.valueOf throws
           		// NumberFormatException.
           		iconx.setBackgroundResource(Integer.valueOf(map.get("iconx")));
                
            } else {
            	// A null map hides both images and leaves the photo row blank.
            	icon.setVisibility(View.INVISIBLE);
            	iconx.setVisibility(View.INVISIBLE);
            }
        } else if (position ==1 || position ==2) {
        	view = LayoutInflater.from(mContext).inflate(R.layout.setting_adapter_user_op, null);
        	ViewHolder holder = new ViewHolder();
	        holder.describe = (TextView) view.findViewById(R.id.describe);
	        holder.content = (TextView) view.findViewById(R.id.content);
	        view.setTag(holder);
            iconx = (ImageView) view.findViewById(R.id.iconx);
            // A null map leaves describe and content at their layout text.
            if (data.get(position) != null) {
                holder.describe.setText(map.get("describe"));
            	content = map.get("content");
            	holder.content.setText(content);
            	
            	iconx.setBackgroundResource(Integer.valueOf(map.get("iconx")));
                
            }
        } else {
        	view = LayoutInflater.from(mContext).inflate(R.layout.setting_adapter_user, null);
        	ViewHolder holder = new ViewHolder();
	        holder.describe = (TextView) view.findViewById(R.id.describe);
	        holder.content = (TextView) view.findViewById(R.id.content);
            view.setTag(holder);
            if (data != null) {
	           holder.describe.setText(map.get("describe"));
	           content = map.get("content");
               // Content equal to the string_not_use text is colored red. Because the key and the
               // text are the same string, the whole value turns red.
               if (mContext.getResources().getString(R.string.string_not_use).equals(content)) {
		           holder.content.setText(setKeyColor(content, content, "#d61f1f"));
               } else {
            	   holder.content.setText(content);
               }
            }
        }
		return view;
	}
	
	 private final static class ViewHolder {
		 public TextView describe;
		 public TextView content;
	}
}
