/*
 * Lists online wallets from CardInfo entries, showing each wallet's name, consume mode and
 * balance. Rows are recycled through the OnlineWalletItemViewHolder kept in the view tag. The
 * consume mode picks the labels. Mode "0" shows the count label and puts the raw balance into
 * string_str1. Any other mode shows the money label and puts the balance, passed through
 * StringUtil.convertString, into string_yuan1.
 */
package com.seltarix.icm.icmapp.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TableLayout;
import android.widget.TextView;

import com.seltarix.icm.icmapp.R;
import com.seltarix.icm.icmapp.bean.CardInfo;
import com.seltarix.icm.icmapp.util.StringUtil;

import java.util.List;

/*
 * 联机钱包列表适配器
 */
public class OnlineWalletListViewAdapter extends BaseAdapter {
	private LayoutInflater mLayoutInflater = null;
	List<CardInfo> list;
	private Context mContext;

	public OnlineWalletListViewAdapter(Context mContext, List<CardInfo> list) {
		mLayoutInflater = LayoutInflater.from(mContext);
		this.list = list;
		this.mContext = mContext;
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

	@SuppressLint("InflateParams")
	public View getView(final int position, View convertView, ViewGroup parent) {
		OnlineWalletItemViewHolder onlineWalletHolder;
		// Only a newly inflated row builds a holder; a recycled row takes its holder from the tag.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.online_wallet_list_view, null);
			onlineWalletHolder = new OnlineWalletItemViewHolder(convertView);
			convertView.setTag(onlineWalletHolder);
		} else {
			onlineWalletHolder = (OnlineWalletItemViewHolder) convertView.getTag();
		}

		if (list.get(position) != null) {
			CardInfo obj = list.get(position);
			// 钱包名称
			onlineWalletHolder.name.setText(obj.getCARDNNAME());
			// 消费模式
			String type = obj.getCONSUMEMODEL();
			// 消费钱包 0 :次数 其他：金额
			if ("0".equals(type)) {
				// Reached only when the mode is exactly "0"; because equals is called on the
				// literal, a null mode goes to the money branch instead of throwing.
				onlineWalletHolder.type.setText(mContext.getResources().getString(R.string.string_str));
				// The balance goes into the format unchanged, so a count is shown as stored.
				onlineWalletHolder.balance.setText(String.format(
						mContext.getResources().getString(R.string.string_str1), obj.getCARDBALANCE()));
			} else {
				onlineWalletHolder
						.type
						.setText(mContext.getResources().getString(R.string.string_account_money1));
				// Here the balance goes through StringUtil.convertString before it fills the
				// format.
				onlineWalletHolder.balance.setText(String.format(mContext.getResources()
						.getString(R.string.string_yuan1), StringUtil.convertString(obj.getCARDBALANCE())));
			}
		}
		return convertView;
	}

	public class OnlineWalletItemViewHolder {
		public View itemView;
		// 钱包名称
		public TextView name;
		// 消费模式
		public TextView type;
		// 余额
		public TextView balance;

		public TableLayout layout;

		/**
		 * Resolves the row's views once for each inflated row.
		 */
		public OnlineWalletItemViewHolder(View itemView) {
			this.itemView = itemView;
			this.name = (TextView) itemView.findViewById(R.id.online_wallet_name);
			this.type = (TextView) itemView.findViewById(R.id.online_wallet_type);
			this.balance = (TextView) itemView.findViewById(R.id.online_wallet_balance);
			this.layout = (TableLayout) itemView.findViewById(R.id.online_wallet_table);
		}
	}
}
