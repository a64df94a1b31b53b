/*
 * Base for list adapters that split getView into three hooks: a subclass inflates a new row or
 * prepares a recycled one, then binds data to whichever it got. The list is kept by reference, so
 * edits to it show after notifyDataSetChanged.
 */
package com.seltarix.icm.icmapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器基类：新建行noConvertView，复用行hasConvertView，然后initConvertView填数据
 */
public abstract class CommonAdapter<T> extends BaseAdapter {
    protected Context context;
    protected List<T> list;
    protected LayoutInflater inflater;

    public CommonAdapter(Context context, List<T> list) {
        this.context = context;
        this.list = list;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list reports zero rows.
        return list == null ? 0 : list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Whichever hook ran, its returned view is what initConvertView binds and what getView
        // returns.
        convertView = convertView == null ? noConvertView(position, convertView, parent)
                : hasConvertView(position, convertView, parent);
        return initConvertView(position, convertView, parent);
    }

    protected abstract View noConvertView(int position, View convertView, ViewGroup parent);

    protected abstract View hasConvertView(int position, View convertView, ViewGroup parent);

    protected abstract View initConvertView(int position, View convertView, ViewGroup parent);
}
