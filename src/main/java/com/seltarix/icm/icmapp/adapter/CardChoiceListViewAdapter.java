/*
 * Draws a single-choice list of bound cards (CardInfo) as radio rows and reports the chosen card
 * through CardChoiceCallBack. checkPosition starts at 0, so the first card counts as chosen until
 * the user taps another. Every getView call reports list.get(checkPosition) before binding, so the
 * callback fires once for each row drawn and not only on taps. Each row shows a radio mark, an
 * icon chosen by card medium, a name and a formatted balance. When the name is empty, a label
 * picked by account type is shown instead.
 */
package com.seltarix.icm.icmapp.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltarix.icm.icmapp.R;
import com.seltarix.icm.icmapp.bean.CardInfo;
import com.seltarix.icm.icmapp.util.StringUtil;

import java.util.List;

//管理绑定的卡列表
public class CardChoiceListViewAdapter extends BaseAdapter {

	private LayoutInflater mLayoutInflater = null;
	private List<CardInfo> list;
	/**
	 * Index of the chosen card. With an empty list getView is never called, so index 0 is never
	 * read from it.
	 */
	private int checkPosition = 0;
	private CardChoiceCallBack callback;
	private Context mContext;
	
	public CardChoiceListViewAdapter(Context mContext, List<CardInfo> list,CardChoiceCallBack callBack) {
		mLayoutInflater = LayoutInflater.from(mContext);
		this.list = list;
		this.callback=callBack;
		this.mContext=mContext;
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
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		CardChoiceItemViewHolder cardChoiceHolder;
        if (convertView == null) {
        	
        	convertView = mLayoutInflater.inflate(R.layout.card_choice_list_item, null);
			cardChoiceHolder = new CardChoiceItemViewHolder(convertView);
			convertView.setTag(cardChoiceHolder);
		} else {
			cardChoiceHolder = (CardChoiceItemViewHolder) convertView.getTag();
		}
		
		// This runs for every row bound. For example, three visible rows send the same card three
		// times, and a null entry at checkPosition is passed as null.
		callback.onResult(list.get(checkPosition));
		
        if (list.get(position) == null){
        } else {
        	CardInfo obj = list.get(position);
			if (checkPosition == position) {
				cardChoiceHolder.cardRadioBtn.setBackgroundResource(R.drawable.radio_btn_chosen);
			} else {
				cardChoiceHolder.cardRadioBtn.setBackgroundResource(R.drawable.radio_btn_unchosen);
			}
			// A null medium throws here. Labels with no matching branch fall through to the same
			// one-card icon as the first branch.
			String cardMedia = obj.getCARDMEDIA();
			if(cardMedia.equals("主账户")){
				cardChoiceHolder.cardIconx.setBackgroundResource(R.drawable.ico_one_card);
			}else if(cardMedia.equals("云卡")){
				cardChoiceHolder.cardIconx.setBackgroundResource(R.drawable.ico_water);
			}else if(cardMedia.equals("手环")){
				cardChoiceHolder.cardIconx.setBackgroundResource(R.drawable.ico_hand_cirle);
			}else if(cardMedia.equals("大卡")){
				cardChoiceHolder.cardIconx.setBackgroundResource(R.drawable.ico_bus);
			}
			else{
				cardChoiceHolder.cardIconx.setBackgroundResource(R.drawable.ico_one_card);
			}
			
			String cardNo = obj.getCARDNO();
			String cardName = obj.getCARDNNAME();
			// The plain "0" stays when formatting throws, for example on a null balance, so it
			// lacks the string_money1 formatting.
			String cardBalance = "0";
			try{
				cardBalance = String.format(mContext.getResources().getString(R.string.string_money1),
						StringUtil.convertString(obj.getCARDBALANCE())) ;
			}catch(Exception e){
			}

			int length = cardNo.length();
        	// Rows are reused, so visibility is reset on every bind; otherwise a row hidden for an
        	// "06" account would keep its balance hidden when it later shows another card.
        	cardChoiceHolder.cardBalance.setVisibility(View.VISIBLE);
			// The literal-first equals keeps a null name from throwing; the name is then left
			// null. An empty name becomes one label for type "07", another for "06" (which also
			// hides the balance), and a third for any other type.
			if ("".equals(cardName)){
				String ACCTOLTYPE = obj.getACCTOLTYPE();
				if ("07".equals(ACCTOLTYPE)){
					cardName = mContext.getResources().getString(R.string.string_account_type1);
				}else if ("06".equals(ACCTOLTYPE)){
					cardName = mContext.getResources().getString(R.string.string_account_type2);
					cardChoiceHolder.cardBalance.setVisibility(View.GONE);
				}else{
					cardName = mContext.getResources().getString(R.string.string_account_type3);
				}
			}

			if (!"".equals(cardNo)){
				if (cardNo.length()>4){
					int subL =length - 4;
				}else{
				}
			}else{
			}
			cardChoiceHolder.cardName.setText(cardName);
			cardChoiceHolder.cardBalance.setText(cardBalance);

			// A tap moves checkPosition and redraws the list. The redraw reports the card again
			// through getView, and then the listener reports it once more directly.
			cardChoiceHolder.flCardChoice.setOnClickListener(new View.OnClickListener() {
	        	
				@Override
				public void onClick(View v) {
					checkPosition = position; 
					notifyDataSetChanged(); 
					callback.onResult(list.get(checkPosition));
				}});
        }
		return convertView;
	}
	
	public class CardChoiceItemViewHolder{
		public View itemView;
		public ImageView cardIconx;
		public ImageView cardRadioBtn;
		public TextView cardName;
		public TextView cardBalance;
		public LinearLayout flCardChoice;
		
		public CardChoiceItemViewHolder(View itemView) {
			this.itemView = itemView;
			cardIconx = (ImageView) itemView.findViewById(R.id.card_iconx);
			cardRadioBtn = (ImageView) itemView.findViewById(R.id.card_radio_btn);
			cardName = (TextView) itemView.findViewById(R.id.card_name);
			cardBalance = (TextView) itemView.findViewById(R.id.card_balance);
			flCardChoice = (LinearLayout) itemView.findViewById(R.id.fl_card_choice);
		}
		
	}
	
	/**
	 * Receives the card currently chosen, which may be null if that list entry is null.
	 */
	public interface CardChoiceCallBack{
		void onResult(CardInfo cardInfo);
	}

}
