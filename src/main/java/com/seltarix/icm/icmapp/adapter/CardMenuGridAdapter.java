/*
 * Builds the fixed set of action buttons shown in a grid for one card, then serves them to an
 * Android grid view. The constructor reads the account type, card state, card type, media string,
 * validity flag and remote-termination flag from a CardInfo, picks one label/icon list through
 * nested branches, and stores each button as a map with keys "iconName" (label text) and "icon"
 * (drawable resource id). For some cloud-card cases it also asks ReadHceCardOperatorImpl whether
 * the card number is present, and that answer chooses a fuller or shorter list. The list is fixed
 * after construction: getCount, getItem and getView only read it, and getView binds each map into
 * a recycled row through CardMenuViewHolder.
 */
package com.seltarix.icm.icmapp.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltarix.icm.hcelib.hce.activity.ReadHceCardOperatorImpl;
import com.seltarix.icm.icmapp.R;
import com.seltarix.icm.icmapp.bean.CardInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CardMenuGridAdapter extends BaseAdapter {

	/**
	 * Button entries in display order; only the constructor adds or removes entries, and every
	 * entry it adds is a non-null map holding a String under "iconName" and an Integer drawable id
	 * under "icon".
	 */
	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	private LayoutInflater mLayoutInflater = null;

	/**
	 * All branching on the card fields happens here, once; the chosen list is never rebuilt, so a
	 * changed CardInfo needs a new adapter. The field getters are only ever compared with equals
	 * on a literal or a resource string, so a null field just fails every match, but a null
	 * cardInfo throws.
	 */
	public CardMenuGridAdapter(Context context, CardInfo cardInfo) {
		mLayoutInflater = LayoutInflater.from(context);

		String cardType = cardInfo.getCARDTYPE();
		String cardState = cardInfo.getCARDSTATE();
		String cm = cardInfo.getCARDMEDIA();
		String acctolType = cardInfo.getACCTOLTYPE();
		// Only read in the branches that remove the cancel button; when it is false the cancel
		// entry is dropped from the cloud-card lists.
		boolean isRemoteDestory=cardInfo.isHCETERMINATEBYUE();
		Map<String, Object> map = null;
		// 特殊类型账户 只有这里几个按钮 如有变动 这里要修改

		if ("07".equals(acctolType)) {

			// Account type "07" gets three buttons and returns at once, so none of the later
			// account-type or card-state checks run for it.
			String[] Menunames = {
					(context.getResources().getString(R.string.string_account_list)),
					(context.getResources().getString(R.string.string_account_update)),
					(context.getResources().getString(R.string.string_account_detail)) };
			int[] MenuImage = { R.drawable.ico_card_bill,
					R.drawable.ico_card_modify, R.drawable.ico_card_detail };
			// Labels and icons are parallel arrays matched by index; every loop in this
			// constructor indexes MenuImage by Menunames' length, so an icon array shorter than
			// its label array throws ArrayIndexOutOfBoundsException and extra icons are ignored.
			for (int i = 0; i < Menunames.length; i++) {
				map = new HashMap<String, Object>();
				map.put("iconName", Menunames[i]);
				map.put("icon", MenuImage[i]);
				data.add(map);
			}
			// This early return is the only one; the other account types reach the end of the
			// constructor through the if/else chain instead.
			return;
		}

		// Account type "06" is the only branch that adds the balance button; for example it yields
		// four entries: list, update, detail, balance.
		if ("06".equals(acctolType)) {

			String[] Menunames = {
					(context.getResources().getString(R.string.string_account_list)),
					(context.getResources().getString(R.string.string_account_update)),
					(context.getResources().getString(R.string.string_account_detail)),
					(context.getResources().getString(R.string.string_account_money)) };
			int[] MenuImage = { R.drawable.ico_card_bill,
					R.drawable.ico_card_modify, R.drawable.ico_card_detail,R.drawable.ico_card_balance };
			for (int i = 0; i < Menunames.length; i++) {
				map = new HashMap<String, Object>();
				map.put("iconName", Menunames[i]);
				map.put("icon", MenuImage[i]);
				data.add(map);
			}
		}else if ("00".equals(acctolType)) {
			// For account type "00", VALID "1" gives only list and detail; any other value, null
			// included, gives four entries: list, recharge, update, detail.
			String valid =cardInfo.getVALID();
			if("1".equals(valid)){
				String[] Menunames = {
						(context.getResources().getString(R.string.string_account_list)),
						(context.getResources().getString(R.string.string_account_detail)) };
				int[] MenuImage = { R.drawable.ico_card_bill,
						R.drawable.ico_card_detail };
				for (int i = 0; i < Menunames.length; i++) {
					map = new HashMap<String, Object>();
					map.put("iconName", Menunames[i]);
					map.put("icon", MenuImage[i]);
					data.add(map);
				}
			}else {
				String[] Menunames = {
						(context.getResources().getString(R.string.string_account_list)),
						(context.getResources().getString(R.string.string_account_recharge)),
						(context.getResources().getString(R.string.string_account_update)),
						(context.getResources().getString(R.string.string_account_detail)) };
				int[] MenuImage = { R.drawable.ico_card_bill,
						R.drawable.ico_card_recharge,R.drawable.ico_card_modify, R.drawable.ico_card_detail };
				for (int i = 0; i < Menunames.length; i++) {
					map = new HashMap<String, Object>();
					map.put("iconName", Menunames[i]);
					map.put("icon", MenuImage[i]);
					data.add(map);
				}
			}
		}else {
			// Every other account type reaches here. Full menus are built only when the state is
			// not "4" and VALID is not "1" (a null in either counts as a pass); otherwise the
			// short menus in the final else are used. A cardType other than "0", "1" or "2"
			// matches no branch below and leaves the grid empty.
			if (!"4".equals(cardState) && !"1".equals(cardInfo.getVALID())) {

				
				// Card type "0": the media string selects the menu, checked against Chinese
				// literals here, unlike the type "2" branch, which reads them from string
				// resources.
				if ("0".equals(cardType)) {

					// The seven-button menu for this media has no cancel entry and does no
					// cloud-card check.
					if ("大卡".equals(cm)) {
						String[] Menunames = {
								(context.getResources().getString(R.string.string_account_read)),
								(context.getResources().getString(R.string.string_account_list)),
								(context.getResources().getString(R.string.string_account_recharge)),
								(context.getResources().getString(R.string.string_account_bu)),
								(context.getResources().getString(R.string.string_account_gua)),
								(context.getResources().getString(R.string.string_account_update)),
								(context.getResources().getString(R.string.string_account_detail)) };
						int[] MenuImage = { R.drawable.ico_card_reading,
								R.drawable.ico_card_bill,
								R.drawable.ico_card_recharge,
								R.drawable.ico_card_reload,
								R.drawable.ico_card_loss,
								R.drawable.ico_card_modify,
								R.drawable.ico_card_detail };
						for (int i = 0; i < Menunames.length; i++) {
							map = new HashMap<String, Object>();
							map.put("iconName", Menunames[i]);
							map.put("icon", MenuImage[i]);
							data.add(map);
						}

					} else if ("云卡".equals(cm)) {

						// A new ReadHceCardOperatorImpl is created for each check; the boolean it
						// returns for this card number picks the eight-button menu or the
						// four-button menu below.
						boolean flag = new ReadHceCardOperatorImpl(context)
								.hasCloudCardOnCurrentOrgID(cardInfo.getCARDNO());

						// Both lists keep the cancel entry second to last, which the removal after
						// this if/else depends on. Example: flag true and isRemoteDestory false
						// gives 8 entries, data.remove(6) drops cancel, leaving 7. If either list
						// is reordered, that removal deletes a different button.
						if (flag) {
							String[] Menunames = {
									(context.getResources().getString(R.string.string_account_read)),
									(context.getResources().getString(R.string.string_account_list)),
									(context.getResources()
											.getString(R.string.string_account_recharge)),
									(context.getResources()
											.getString(R.string.string_account_bu)),
									(context.getResources()
											.getString(R.string.string_account_gua)),
									(context.getResources()
											.getString(R.string.string_account_update)),
									(context.getResources()
											.getString(R.string.string_account_cancle)),
									(context.getResources()
											.getString(R.string.string_account_detail)) };
							int[] MenuImage = { R.drawable.ico_card_reading,
									R.drawable.ico_card_bill,
									R.drawable.ico_card_recharge,
									R.drawable.ico_card_reload,
									R.drawable.ico_card_loss,
									R.drawable.ico_card_modify,
									R.drawable.ico_card_cancel,
									R.drawable.ico_card_detail
								};
							for (int i = 0; i < Menunames.length; i++) {
								map = new HashMap<String, Object>();
								map.put("iconName", Menunames[i]);
								map.put("icon", MenuImage[i]);
								data.add(map);
							}
						} else {

							// Shorter menu for a card the check did not find: no read, recharge or
							// reissue entries, with cancel still second to last so the later
							// removal hits it.
							String[] Menunames = {
									(context.getResources()
											.getString(R.string.string_account_list)),
									(context.getResources()
											.getString(R.string.string_account_gua)),
									(context.getResources()
											.getString(R.string.string_account_cancle)),
									(context.getResources()
											.getString(R.string.string_account_detail)) };
							int[] MenuImage = { R.drawable.ico_card_bill,
									R.drawable.ico_card_loss,
									R.drawable.ico_card_cancel,
									R.drawable.ico_card_detail };
							for (int i = 0; i < Menunames.length; i++) {
								map = new HashMap<String, Object>();
								map.put("iconName", Menunames[i]);
								map.put("icon", MenuImage[i]);
								data.add(map);
							}
						}
						//如果卡未被后台发送删除指令，不删除
						
						if (!isRemoteDestory) data.remove(data.size()-2);
						
					} else {
						// Any other media for card type "0" keeps all eight buttons, cancel
						// included, with no remote-termination check.
						String[] Menunames = {
								(context.getResources().getString(R.string.string_account_read)),
								(context.getResources().getString(R.string.string_account_list)),
								(context.getResources().getString(R.string.string_account_recharge)),
								(context.getResources().getString(R.string.string_account_bu)),
								(context.getResources().getString(R.string.string_account_gua)),
								(context.getResources().getString(R.string.string_account_update)),
								(context.getResources().getString(R.string.string_account_cancle)),
								(context.getResources().getString(R.string.string_account_detail)) };
						int[] MenuImage = { R.drawable.ico_card_reading,
								R.drawable.ico_card_bill,
								R.drawable.ico_card_recharge,
								R.drawable.ico_card_reload,
								R.drawable.ico_card_loss,
								R.drawable.ico_card_modify,
								R.drawable.ico_card_cancel,
								R.drawable.ico_card_detail };
						for (int i = 0; i < Menunames.length; i++) {
							map = new HashMap<String, Object>();
							map.put("iconName", Menunames[i]);
							map.put("icon", MenuImage[i]);
							data.add(map);
						}
					}
				} else if ("1".equals(cardType)) {
					// Card type "1" gets smaller menus; this media shows list, loss report and
					// detail only.
					if ("大卡".equals(cm)) {
						String[] Menunames = {
								(context.getResources()
										.getString(R.string.string_account_list)),
								(context.getResources().getString(R.string.string_account_gua)),
								(context.getResources()
										.getString(R.string.string_account_detail)) };
						int[] MenuImage = { R.drawable.ico_card_bill,
								R.drawable.ico_card_loss, R.drawable.ico_card_detail };
						for (int i = 0; i < Menunames.length; i++) {
							map = new HashMap<String, Object>();
							map.put("iconName", Menunames[i]);
							map.put("icon", MenuImage[i]);
							data.add(map);
						}
					} else if ("云卡".equals(cm)) {
						// Both outcomes of the check build a four-entry list with cancel at index
						// 2, so the removal after this if/else leaves list, loss and detail when
						// isRemoteDestory is false.
						boolean Flag = new ReadHceCardOperatorImpl(context)
								.hasCloudCardOnCurrentOrgID(cardInfo.getCARDNO());
						if (Flag) {
							String[] Menunames = {
									(context.getResources()
											.getString(R.string.string_account_list)),
									(context.getResources()
											.getString(R.string.string_account_gua)),
									(context.getResources()
											.getString(R.string.string_account_cancle)),
									(context.getResources()
											.getString(R.string.string_account_detail)) };
							int[] MenuImage = { R.drawable.ico_card_bill,
									R.drawable.ico_card_loss,
									R.drawable.ico_card_cancel,
									R.drawable.ico_card_detail };
							for (int i = 0; i < Menunames.length; i++) {
								map = new HashMap<String, Object>();
								map.put("iconName", Menunames[i]);
								map.put("icon", MenuImage[i]);
								data.add(map);
							}
						} else {
							String[] Menunames = {
									(context.getResources()
											.getString(R.string.string_account_list)),
									(context.getResources()
											.getString(R.string.string_account_gua)),
									(context.getResources()
											.getString(R.string.string_account_cancle)),
									(context.getResources()
											.getString(R.string.string_account_detail)) };
							int[] MenuImage = { R.drawable.ico_card_bill,
									R.drawable.ico_card_loss,
									R.drawable.ico_card_cancel,
									R.drawable.ico_card_detail };
							for (int i = 0; i < Menunames.length; i++) {
								map = new HashMap<String, Object>();
								map.put("iconName", Menunames[i]);
								map.put("icon", MenuImage[i]);
								data.add(map);
							}
						}
						//如果卡未被后台发送删除指令，不删除
						
						if(!isRemoteDestory) data.remove(data.size()-2);
						
					} else {
						// Six buttons for other media on card type "1": no read or reissue entry,
						// but cancel is kept unconditionally.
						String[] Menunames = {
								(context.getResources().getString(R.string.string_account_list)),
								(context.getResources()
										.getString(R.string.string_account_recharge)),
								(context.getResources().getString(R.string.string_account_gua)),
								(context.getResources()
										.getString(R.string.string_account_update)),
								(context.getResources()
										.getString(R.string.string_account_cancle)),
								(context.getResources()
										.getString(R.string.string_account_detail)) };
						int[] MenuImage = { R.drawable.ico_card_bill,
								R.drawable.ico_card_recharge,
								R.drawable.ico_card_loss,
								R.drawable.ico_card_modify,
								R.drawable.ico_card_cancel,
								R.drawable.ico_card_detail };
						for (int i = 0; i < Menunames.length; i++) {
							map = new HashMap<String, Object>();
							map.put("iconName", Menunames[i]);
							map.put("icon", MenuImage[i]);
							data.add(map);
						}
					}
				} else if ("2".equals(cardType)) {
					// The media is compared with localized string resources here, so a match
					// depends on the resource value for the current locale equalling the stored
					// media string exactly.
					if (context.getResources().getString(R.string.string_big_card).equals(cm)) {
						String[] Menunames = {
								(context.getResources().getString(R.string.string_account_read)),
								(context.getResources().getString(R.string.string_account_list)),
								(context.getResources()
										.getString(R.string.string_account_recharge)),
								(context.getResources().getString(R.string.string_account_bu)),
								(context.getResources().getString(R.string.string_account_gua)),
								(context.getResources()
										.getString(R.string.string_account_update)),
								(context.getResources()
										.getString(R.string.string_account_detail)) };
						int[] MenuImage = { R.drawable.ico_card_reading,
								R.drawable.ico_card_bill,
								R.drawable.ico_card_recharge,
								R.drawable.ico_card_reload,
								R.drawable.ico_card_loss,
								R.drawable.ico_card_modify,
								R.drawable.ico_card_detail };
						for (int i = 0; i < Menunames.length; i++) {
							map = new HashMap<String, Object>();
							map.put("iconName", Menunames[i]);
							map.put("icon", MenuImage[i]);
							data.add(map);
						}
					} else if (context.getResources().getString(R.string.string_yun_card).equals(cm)) {
						// Same structure as the card type "0" cloud branch: eight or four entries,
						// with cancel second to last in both for the removal that follows.
						boolean flag = new ReadHceCardOperatorImpl(context)
								.hasCloudCardOnCurrentOrgID(cardInfo.getCARDNO());
						if (flag) {
							String[] Menunames = {
									(context.getResources()
											.getString(R.string.string_account_read)),
									(context.getResources()
											.getString(R.string.string_account_list)),
									(context.getResources()
											.getString(R.string.string_account_recharge)),
									(context.getResources()
											.getString(R.string.string_account_bu)),
									(context.getResources()
											.getString(R.string.string_account_gua)),
									(context.getResources()
											.getString(R.string.string_account_update)),
									(context.getResources()
											.getString(R.string.string_account_cancle)),
									(context.getResources()
											.getString(R.string.string_account_detail)) };
							int[] MenuImage = { R.drawable.ico_card_reading,
									R.drawable.ico_card_bill,
									R.drawable.ico_card_recharge,
									R.drawable.ico_card_reload,
									R.drawable.ico_card_loss,
									R.drawable.ico_card_modify,
									R.drawable.ico_card_cancel,
									R.drawable.ico_card_detail};
							for (int i = 0; i < Menunames.length; i++) {
								map = new HashMap<String, Object>();
								map.put("iconName", Menunames[i]);
								map.put("icon", MenuImage[i]);
								data.add(map);
							}
						} else {
							String[] Menunames = {
									(context.getResources()
											.getString(R.string.string_account_list)),
									(context.getResources()
											.getString(R.string.string_account_gua)),
									(context.getResources()
											.getString(R.string.string_account_cancle)),
									(context.getResources()
											.getString(R.string.string_account_detail)) };
							int[] MenuImage = { R.drawable.ico_card_bill,
									R.drawable.ico_card_loss,
									R.drawable.ico_card_cancel,
									R.drawable.ico_card_detail };
							for (int i = 0; i < Menunames.length; i++) {
								map = new HashMap<String, Object>();
								map.put("iconName", Menunames[i]);
								map.put("icon", MenuImage[i]);
								data.add(map);
							}
						}
						//如果卡未被后台发送删除指令，不删除
						
						if (!isRemoteDestory) data.remove(data.size()-2);
						
					} else {
						// Fallback for card type "2" with unmatched media keeps all eight buttons.
						String[] Menunames = {
								(context.getResources().getString(R.string.string_account_read)),
								(context.getResources().getString(R.string.string_account_list)),
								(context.getResources()
										.getString(R.string.string_account_recharge)),
								(context.getResources().getString(R.string.string_account_bu)),
								(context.getResources().getString(R.string.string_account_gua)),
								(context.getResources()
										.getString(R.string.string_account_update)),
								(context.getResources()
										.getString(R.string.string_account_cancle)),
								(context.getResources()
										.getString(R.string.string_account_detail)) };
						int[] MenuImage = { R.drawable.ico_card_reading,
								R.drawable.ico_card_bill,
								R.drawable.ico_card_recharge,
								R.drawable.ico_card_reload,
								R.drawable.ico_card_loss,
								R.drawable.ico_card_modify,
								R.drawable.ico_card_cancel,
								R.drawable.ico_card_detail };
						for (int i = 0; i < Menunames.length; i++) {
							map = new HashMap<String, Object>();
							map.put("iconName", Menunames[i]);
							map.put("icon", MenuImage[i]);
							data.add(map);
						}
					}
				}
			} else {
				// Reached when the state is "4" or VALID is "1"; only list, detail and possibly
				// cancel are offered, whatever the card type.
				if ("大卡".equals(cm)) {
					String[] Menunames = { (context.getResources().getString(R.string.string_account_list)),
							(context.getResources().getString(R.string.string_account_detail)) };
					int[] MenuImage = { R.drawable.ico_card_bill, R.drawable.ico_card_detail };
					for (int i = 0; i < Menunames.length; i++) {
						map = new HashMap<String, Object>();
						map.put("iconName", Menunames[i]);
						map.put("icon", MenuImage[i]);
						data.add(map);
					}
				} else {
					// Default short menu; index 1 is the cancel entry, which the removal after the
					// loop relies on.
					String[] Menunames = { (context.getResources().getString(R.string.string_account_list)),
							(context.getResources().getString(R.string.string_account_cancle)),
							(context.getResources().getString(R.string.string_account_detail)) };
					int[] MenuImage = { R.drawable.ico_card_bill, R.drawable.ico_card_cancel,
							R.drawable.ico_card_detail };

					// The media checked here, combined with state "4", replaces the default with
					// list and detail only, so the cancel entry is never added in that case.
					if ("手环".equals(cm)){
						if ("4".equals(cardState)){
							Menunames = new String[]{ (context.getResources().getString(R.string.string_account_list)),
								(context.getResources().getString(R.string.string_account_detail)) };
							MenuImage = new int[]{ R.drawable.ico_card_bill, R.drawable.ico_card_detail };
						}
					}

					// After this loop, data.remove(1) runs only for the cloud media, which never
					// takes the override above, so the list still has three entries and index 1 is
					// cancel; e.g. isRemoteDestory false leaves list and detail.
					for (int i = 0; i < Menunames.length; i++) {
						map = new HashMap<String, Object>();
						map.put("iconName", Menunames[i]);
						map.put("icon", MenuImage[i]);
						data.add(map);
					}
					//如果卡未被后台发送删除指令，不删除
					if ("云卡".equals(cm) &&(!isRemoteDestory) ) data.remove(1);
				}
			}
		}
	}

	/**
	 * Size of the list fixed in the constructor; it can be zero when no branch matched.
	 */
	public int getCount() {
		return data.size();
	}

	/**
	 * Returns the entry map itself, so callers read "iconName" and "icon" from it to tell which
	 * button was tapped.
	 */
	public Object getItem(int position) {
		return data.get(position);
	}

	/**
	 * The position doubles as the id because the list never changes after construction.
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Inflates a row only when no recycled view is offered and caches its child views in a holder
	 * stored as the view tag; a recycled view must come from this adapter, or the tag cast fails.
	 * The null root passed to inflate is why the lint warning is suppressed.
	 */
	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {
		CardMenuViewHolder itemViewHolder = null;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.card_menu_grid_item, null);
			itemViewHolder = new CardMenuViewHolder(convertView);
			convertView.setTag(itemViewHolder);
		} else {
			itemViewHolder = (CardMenuViewHolder) convertView.getTag();
		}

		// Every entry the constructor adds is non-null, so the else branch is not reached with the
		// shown constructor. The casts require the map values to be an Integer and a String.
		if (data.get(position) != null) {
			Map<String, Object> obj = data.get(position);
			itemViewHolder.icon.setBackgroundResource((Integer) obj.get("icon"));
			itemViewHolder.iconName.setText((String) obj.get("iconName"));
		} else {
			itemViewHolder.icon.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	/**
	 * Looks up the icon and label views once per inflated row so that recycled rows skip
	 * findViewById.
	 */
	public class CardMenuViewHolder {

		public View itemView;
		private ImageView icon;
		private TextView iconName;

		public CardMenuViewHolder(View itemView) {
			this.itemView = itemView;
			icon = (ImageView) itemView.findViewById(R.id.icon);
			iconName = (TextView) itemView.findViewById(R.id.iconName);
		}
	}

}
