/*
 * Lists account organizations from a LinkedList of AccountOrg, one row per entry. Each row shows
 * the organization name and a default flag that is visible only when isISDEFAULT is true. A fresh
 * org_item row is inflated on each call. A tap anywhere on a row passes its position to
 * OrgItemClickCallback. setData swaps the list without redrawing.
 */
package com.seltarix.icm.icmapp.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seltarix.icm.icmapp.R;
import com.seltarix.icm.icmapp.bean.AccountOrg;

import java.util.HashMap;
import java.util.LinkedList;

public class OrgListAdapter extends BaseAdapter
{

	private Context mContext;

	private LinkedList<AccountOrg> data;

	private OrgItemClickCallback callback;

	HashMap<String, Boolean> states = new HashMap<String, Boolean>();

	public OrgListAdapter(Context mContext, LinkedList<AccountOrg> data, OrgItemClickCallback callback)
	{
		super();
		this.mContext = mContext;
		this.data = data;
		this.callback = callback;
	}

	@Override
	public int getCount()
	{
		return data.size();
	}

	@Override
	public Object getItem(int position)
	{
		return data.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@SuppressLint({"ViewHolder", "InflateParams"})
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
	    AccountOrg orgBean = data.get(position);
		View  view= LayoutInflater.from(mContext).inflate(R.layout.org_item, null);
		TextView tvOrgName = (TextView) view.findViewById(R.id.tv_agency_name);
		tvOrgName.setText(orgBean.getORGNAME());
        TextView tvDefaultOrg = (TextView) view.findViewById(R.id.tv_default_flag);
        boolean  res = orgBean.isISDEFAULT();
        // INVISIBLE rather than GONE keeps the flag's space in the row layout.
        if(res){
            tvDefaultOrg.setVisibility(View.VISIBLE);
        }else{
            tvDefaultOrg.setVisibility(View.INVISIBLE);
        }
		//监听
        view.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The listener sits on the whole row view, so a tap anywhere in it reports the
                // position captured when the row was built.
                callback.onClick(position);
            }
        });

		return view;
	}

	/**
	 * Returns the live list the adapter holds, not a copy.
	 */
	public LinkedList<AccountOrg> getData()
	{
		return data;
	}

	public void setData(LinkedList<AccountOrg> data)
	{
		this.data = data;
	}

	public interface OrgItemClickCallback
	{
        void onClick(int position);
	}

}
