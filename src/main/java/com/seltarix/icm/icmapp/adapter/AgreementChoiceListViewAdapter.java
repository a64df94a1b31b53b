/*
 * Draws a single-choice list of QCRuleInfo entries as radio rows and reports the chosen rule code
 * through AgreementChoiceCallBack. The choice is made one of two ways. While LOADTYPE is empty,
 * the row at index checkPosition (initially 0) is chosen. Otherwise, any row whose rule code
 * equals LOADTYPE is chosen. Every bind of a chosen row calls onResult. A tap stores the row's
 * position and code, redraws the list and reports again, so callers can receive the same code many
 * times.
 */
package com.seltarix.icm.icmapp.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltarix.icm.icmapp.R;
import com.seltarix.icm.icmapp.bean.QCRuleInfo;

import java.util.List;

public class AgreementChoiceListViewAdapter extends BaseAdapter {

	private LayoutInflater mLayoutInflater = null;
	private List<QCRuleInfo> list;
	/**
	 * Index of the chosen row; it is consulted only while LOADTYPE is empty.
	 */
	private int checkPosition = 0;
	/**
	 * Rule code of the chosen entry. An empty string means selection falls back to checkPosition,
	 * and a null value throws at the equals call in getView.
	 */
	private String LOADTYPE;
	private AgreementChoiceCallBack callBack;
	
	public AgreementChoiceListViewAdapter(Context mContext, List<QCRuleInfo> list,String LOADTYPE, AgreementChoiceCallBack callBack) {
		mLayoutInflater = LayoutInflater.from(mContext);
		this.list = list;
		this.LOADTYPE = LOADTYPE;
		this.callBack= callBack;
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
		AgreementChoiceItemViewHolder agreementChoiceHolder;
        if (convertView == null) {
        	
        	convertView = mLayoutInflater.inflate(R.layout.agreement_choice_list_item, null);
			agreementChoiceHolder = new AgreementChoiceItemViewHolder(convertView);
			convertView.setTag(agreementChoiceHolder);
		} else {
			agreementChoiceHolder = (AgreementChoiceItemViewHolder) convertView.getTag();
		}
        if (list.get(position) == null){
        } else {
        	QCRuleInfo info = list.get(position);
			// For example, with LOADTYPE "" and checkPosition 0, row 0 is drawn chosen and its
			// rule code is sent on every bind of that row.
			if (LOADTYPE.equals("")){
				if (checkPosition == position) {
					agreementChoiceHolder.agreement_radio_btn.setBackgroundResource(R.drawable.radio_btn_chosen);
					callBack.onResult(list.get(checkPosition).getRULECODE());
				} else {
					agreementChoiceHolder.agreement_radio_btn.setBackgroundResource(R.drawable.radio_btn_unchosen);
				}
			}else{
				String type = info.getRULECODE();
				// A null rule code throws here. If several entries share the LOADTYPE code, each
				// of them is drawn chosen and reported.
				if (type.equals(LOADTYPE)){
					agreementChoiceHolder.agreement_radio_btn.setBackgroundResource(R.drawable.radio_btn_chosen);
					callBack.onResult(LOADTYPE);
				}else{
					agreementChoiceHolder.agreement_radio_btn.setBackgroundResource(R.drawable.radio_btn_unchosen);
				}
			}

			agreementChoiceHolder.agreement_name.setText(info.getRULENAME());

			// The listener is replaced on every bind, and it captures the final position
			// parameter, so a recycled row always acts for the entry it currently shows.
			agreementChoiceHolder.fl_agreement_choice.setOnClickListener(new View.OnClickListener() {
	        	
				@Override
				public void onClick(View v) {
					checkPosition = position; 
					
					// Storing the code means that after the first tap, selection works by matching
					// codes rather than by index.
					LOADTYPE = list.get(checkPosition).getRULECODE();
					// Rebinding the visible rows calls onResult again from getView for the chosen
					// row before the direct call below.
					notifyDataSetChanged(); 
					callBack.onResult(LOADTYPE);
				}});
        }
		return convertView;
	}
	
	public class AgreementChoiceItemViewHolder{
		public View itemView;
		public ImageView agreement_radio_btn;
		public TextView agreement_name;
		public FrameLayout fl_agreement_choice;

		public AgreementChoiceItemViewHolder(View itemView) {
			this.itemView = itemView;
			agreement_radio_btn = (ImageView) itemView.findViewById(R.id.agreement_radio_btn);
			agreement_name = (TextView) itemView.findViewById(R.id.agreement_name);
			fl_agreement_choice = (FrameLayout) itemView.findViewById(R.id.fl_agreement_choice);
		}
		
	}
	
	/**
	 * Receives the rule code of the entry currently chosen.
	 */
	public interface AgreementChoiceCallBack{
		void onResult(String LOADTYPE);
	} 
}
