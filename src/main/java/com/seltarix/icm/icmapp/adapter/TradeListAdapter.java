/*
 * Shows transaction rows held as string maps and groups them under month headers for a
 * sticky-header list through TradeListHeadersAdapter. init must be called with the context and
 * list before the list view asks for a count, since every method reads those fields. getView fills
 * a fresh row from the week, date, time, icon, amount and remark keys. getHeaderId and
 * getHeaderView both read the month from the first two characters of the date value, so
 * neighbouring rows with the same month share one header.
 */
package com.seltarix.icm.icmapp.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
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

/**
 * Trade list adapter whose rows are string maps, with headers grouped by month.
 */
public class TradeListAdapter extends BaseAdapter implements TradeListHeadersAdapter {

    private Context mContext;

    private ArrayList<HashMap<String, String>> list;

    /**
     * The row views are kept in fields and overwritten on each getView call, so they only refer to
     * the row bound last.
     */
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
        // date is null only when the inflated layout has no date view; the row is then left
        // unfilled with its icon hidden.
        if (date != null) {
            week.setText(data.get("week"));
            date.setText(data.get("date"));
            time.setText(data.get("time"));
            // The icon value must be a decimal resource id, or Integer.valueOf throws
            // NumberFormatException.
            icon.setBackgroundResource(Integer.valueOf(data.get("icon")));
            amount.setText( data.get("amount"));
            // A leading minus marks an outgoing amount, which is drawn in opaque red. Blank and
            // all other amounts use the green color.
            if(!StringUtil.isBlank(data.get("amount")) && data.get("amount").startsWith("-")) {
                amount.setTextColor(0xffff0000);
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

        HashMap<String, String> data = list.get(position);
        TextView headView = new TextView(mContext);
        // With a null map the header gets no text but still receives the size, padding, color and
        // background set below.
        if (data != null) {
            String mm = data.get("date");
            String m_;
            // A leading zero is dropped from the two-character month, so "03" shows as 3 and "12"
            // as 12 in the month template.
            if (mm.substring(0, 1).startsWith("0")) {
                m_ = mm.substring(1, 2);
            } else {
                m_ = mm.substring(0, 2);
            }
            headView.setText(String.format(mContext.getResources().getString(R.string.string_month), m_));
        }
        headView.setTextSize(18);
        headView.setPadding(25, 0, 0, 0);
        Color c = new Color();
        headView.setTextColor(Color.BLACK);
        Drawable draw = mContext.getResources().getDrawable(R.color.color_gridline);
        headView.setBackgroundDrawable(draw);
        return headView;
    }

    /**
     * Puts positions under one header per month, taken from the first two characters of the
     * "date" value, so grouping follows the month shown.
     */
    @Override
    public long getHeaderId(int position) {
        // A date value shorter than two characters makes substring throw
        // StringIndexOutOfBoundsException.
        return list.get(position).get("date").substring(0, 2).hashCode();
    }

}
