/*
 * Lists the entries held by the CardInfo passed in the "cardInfo" intent extra and opens
 * WalletTradeListActivity for the tapped entry. onCreate sets up the header and back button and
 * reads the extra, then init binds the entries to the list view and installs the click handler.
 */
package com.seltarix.icm.icmapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltarix.icm.icmapp.R;
import com.seltarix.icm.icmapp.adapter.OnlineWalletListViewAdapter;
import com.seltarix.icm.icmapp.bean.CardInfo;
import com.seltarix.icm.icmapp.control.MyListView;

import java.util.ArrayList;
import java.util.List;

public class OnlineWalletDetailsActivity extends com.seltarix.icm.icmapp.activity.BaseActivity {
	private ImageView btnBack;
	private List<CardInfo> list=new ArrayList<CardInfo>();
	private MyListView myListView;
	private CardInfo cardInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_online_wallet);

		TextView tv=(TextView)findViewById(R.id.header_white_title);
        tv.setText(R.string.online_wallet);

		btnBack=(ImageView)findViewById(R.id.header_white_btn_back);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		// init calls cardInfo.getList() directly, so this extra must be present.
		cardInfo=(CardInfo) getIntent().getSerializableExtra("cardInfo");

		init();

	}


	@Override
	public void onResume() {
		super.onResume();
		
	}

	private void init(){
		// Clears only the initial empty list. The field is then replaced by the CardInfo's own
		// list, which both the adapter and the click handler use.
		list.clear();
		list=cardInfo.getList();
		myListView=(MyListView)findViewById(R.id.online_wallet_listview);
		myListView.setAdapter(new OnlineWalletListViewAdapter(this,list));

		myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
				Intent intent = new Intent(OnlineWalletDetailsActivity.this, WalletTradeListActivity.class);
				// The click position indexes list directly, and the chosen entry is passed on
				// under the same "cardInfo" key that this screen reads.
				CardInfo cardInfo=list.get(position);
				intent.putExtra("cardInfo", cardInfo);
				startActivity(intent);
			}
		});
	}
	
}
