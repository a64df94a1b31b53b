/*
 * Shows transaction rows held as string maps and puts a month label inside the first row of each
 * month instead of using real sticky headers. getHeaderId returns 0 for every position, so all
 * rows fall under one header, which getHeaderView returns as an empty TextView. init must supply
 * the context and list before use. getView compares each row's month with the previous row's
 * month. It also adds a note quoting the original value to a negative amount whose paid value is
 * below that original.
 */
package com.seltarix.icm.icmapp.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltarix.icm.icmapp.R;
import com.seltarix.icm.icmapp.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class TradeListNewAdapter extends BaseAdapter implements TradeListHeadersAdapter {

    private Context mContext;

    private ArrayList<HashMap<String, String>> list;

    private TextView week;

    private TextView date;

    private TextView time;

    private ImageView icon;

    private TextView amount;

    private TextView remark;

    public void init(Context context, ArrayList<HashMap<String, String>> list) {
        this.list = list;
        this.mContext = context;
        mContext = context;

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

    @SuppressLint( {"ViewHolder", "InflateParams"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        HashMap<String, String> data = list.get(position);
        convertView = LayoutInflater.from(mContext).inflate(R.layout.trade_list_item, null);
        week = (TextView) convertView.findViewById(R.id.week);
        date = (TextView) convertView.findViewById(R.id.date);
        time = (TextView) convertView.findViewById(R.id.time);
        icon = (ImageView) convertView.findViewById(R.id.icon);
        amount = (TextView) convertView.findViewById(R.id.amount);
        remark = (TextView) convertView.findViewById(R.id.remark);
        TextView tvMonth = (TextView) convertView.findViewById(R.id.month);
        // date is null only when the inflated layout has no date view; the row is then left
        // unfilled with its icon hidden.
        if (date != null) {

            String mm = data.get("date");
            String m_;
            // The month is the first two characters of the date value with any leading zero
            // removed, so "03" gives "3".
            if (mm.substring(0, 1).startsWith("0")) {
                m_ = mm.substring(1, 2);
            } else {
                m_ = mm.substring(0, 2);
            }

            String mm_;
            // The first row compares against "-1", which never equals a one- or two-digit month,
            // so it always shows a label.
            if (position == 0) {
                mm_ = "-1";
            } else {

                String mmm = list.get(position - 1).get("date");
                if (mmm.substring(0, 1).startsWith("0")) {
                    mm_ = mmm.substring(1, 2);
                } else {
                    mm_ = mmm.substring(0, 2);
                }
            }
            // For example, rows in months 03, 03 and 02 show the label at positions 0 and 2 and
            // hide it at position 1, whose month matches the row before.
            if (!m_.equals(mm_)) {
                tvMonth.setText(String.format(mContext.getResources().getString(R.string.string_month), m_));
                tvMonth.setVisibility(View.VISIBLE);
            } else {
                tvMonth.setVisibility(View.GONE);
            }

            week.setText(data.get("week"));
            date.setText(data.get("date"));
            time.setText(data.get("time"));
            // The icon value must be a decimal resource id, or Integer.valueOf throws
            // NumberFormatException.
            icon.setBackgroundResource(Integer.valueOf(data.get("icon")));
            amount.setText
                    (data.get("amount"));
            String tramountori = (String) data.get("tramountori");
            String tramount = (String) data.get("tramount");
            if (!StringUtil.isBlank(data.get("amount")) && data.get("amount").startsWith("-")) {
                amount.setTextColor(0xffff0000);
                // Only negative amounts with both tramount and tramountori present reach the note.
                // Both must parse as ints, or parseInt throws NumberFormatException.
                if (TextUtils.isEmpty(tramountori) == false && TextUtils.isEmpty(tramount) == false) {
                    // For example, tramount 800 and tramountori 1000 give the amount text followed
                    // by a note built from tramountori through StringUtil.convertString. An equal
                    // or larger tramount keeps the bare amount.
                    if (Integer.parseInt(tramount) < Integer.parseInt(tramountori)) {
                        amount.setText(((String) data.get("amount")) + "（应付" + StringUtil.convertString(tramountori) + "元）");
                    } else {
                        amount.setText(data.get("amount"));
                    }
                }
            } else {
                amount.setTextColor(mContext.getResources().getColor(R.color.color_text_amount_green));
            }
            remark.setText(data.get("remark"));
        } else {
            icon.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {

        HashMap<String, String> map = list.get(position);
        TextView headView = new TextView(mContext);

        return headView;
    }

    @Override
    public long getHeaderId(int position) {
        // A constant id puts every row under the same single header.
        return 0;
    }

}
