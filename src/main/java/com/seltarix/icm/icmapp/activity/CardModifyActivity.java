/*
 * Lists the changes that can be made to one card and opens the matching screen for the tapped row.
 * The CardInfo arrives as the "cardInfo" extra. getListData builds the rows from CARDMEDIA, and
 * init binds them to the list view and sets the click handler. The handler maps positions to
 * screens using the same CARDMEDIA test, so the two must stay in step. Screens started for a
 * result may hand back an updated CardInfo, which replaces the stored one.
 */
package com.seltarix.icm.icmapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltarix.icm.icmapp.R;
import com.seltarix.icm.icmapp.adapter.CardModifyListViewAdapter;
import com.seltarix.icm.icmapp.bean.CardInfo;
import com.seltarix.icm.icmapp.control.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 
 * 二维码账户管理界面 
 */
public class CardModifyActivity extends BaseActivity {
	
	/**
	 * The card being managed: set from the intent in onCreate and replaced in onActivityResult
	 * when a child screen returns one.
	 */
	private CardInfo cardInfo;
	/**返回按钮*/
	private ImageView btnBack;
	private MyListView myListView;
	/**
	 * One map per row with keys "image", "iconName" and "iconx", read by
	 * CardModifyListViewAdapter.
	 */
	private List<Map<String, Object>> list=new ArrayList<Map<String,Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card_modify);
		//界面标题初始化设置
		TextView about = (TextView) findViewById(R.id.header_white_title);
		about.setText(R.string.cardModify_title);
		btnBack = (ImageView) findViewById(R.id.header_white_btn_back);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				CardModifyActivity.this.finish();
			}
		});
		cardInfo = (CardInfo)getIntent().getSerializableExtra("cardInfo");
		String cardMedia = cardInfo.getCARDMEDIA();
		// An empty media value, or one equal to the card-account label, switches the title to the
		// account-modify text.
		if ("".equals(cardMedia) || getString(R.string.lable_card_account).equals(cardMedia)){
			about.setText(getString(R.string.lable_account_modify));
		}
		init();
	}

	@Override
	public void onResume(){
		super.onResume();
	}

	private void init(){
		// Cleared first so that calling init again does not duplicate rows.
		list.clear();
		getListData();
		String CARDMEDIA = cardInfo.getCARDMEDIA();
		myListView = (MyListView)findViewById(R.id.card_modify_listview);
		myListView.setAdapter(new CardModifyListViewAdapter(this,list));
		myListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// A single-row list only offers the limit change. It is started with request code
				// 0 (the position), and this screen closes at once.
				if (list.size() == 1){
					Intent intent = new Intent(CardModifyActivity.this,CardChgCosumeLimitActivity.class);
					intent.putExtra("cardInfo", cardInfo);
					startActivityForResult(intent,position);
					CardModifyActivity.this.finish();
				}else{
					// With three rows, position 0 opens the password change, 1 the limit change
					// (request code 1) and 2 the nickname change (request code 2).
					if(position == 0){
						Intent intent = new Intent(CardModifyActivity.this,CardChangePwdActivity.class);
						intent.putExtra("cardInfo", cardInfo);
						startActivity(intent);
					}
					if(position == 1){
						Intent intent = new Intent(CardModifyActivity.this,CardChgCosumeLimitActivity.class);
						intent.putExtra("cardInfo", cardInfo);
						startActivityForResult(intent,position);
					}
					// The same literal "主账户" and empty-string test as getListData, so the branch
					// taken matches the rows that were built.
					if (!CARDMEDIA.equals("主账户") && !"".equals(CARDMEDIA)){
						if(position == 2){
							Intent intent = new Intent(CardModifyActivity.this,CardChangeNameActivity.class);
							intent.putExtra("cardInfo", cardInfo);
							startActivityForResult(intent,position);
						}
						if(position == 3){
							Intent intent = new Intent(CardModifyActivity.this,CardOpenAgreeQCActivity.class);
							intent.putExtra("cardInfo", cardInfo);
							startActivityForResult(intent,position);
						}
					}else{
						if(position == 2){
							Intent intent = new Intent(CardModifyActivity.this,CardOpenAgreeQCActivity.class);
							intent.putExtra("cardInfo", cardInfo);
							startActivityForResult(intent,position);
						}
					}
				}
			}

		});
	}
	
	/**
	 * Always starts with the limit row. For other media that first row is removed and the same map
	 * object is overwritten as the password row, then separate limit and nickname rows are
	 * appended. CARDMEDIA "" or "主账户" gives 1 row; any other value gives 3: password, limit,
	 * nickname.
	 */
	private void getListData(){
		String CARDMEDIA = cardInfo.getCARDMEDIA();
		int iconx = R.drawable.ico_more;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("image",R.drawable.cosume_limit_modify);
		map.put("iconName",getString(R.string.lable_limit_modify));
		map.put("iconx",R.drawable.ico_more);
		list.add(map);

		// A null CARDMEDIA throws here, since equals is called on it.
		if (!CARDMEDIA.equals("主账户") && !"".equals(CARDMEDIA)){
			list.remove(0);
			map.put("image",R.drawable.cosume_pwd_modify);
			map.put("iconName",getString(R.string.lable_password_modify));
			map.put("iconx",iconx);
			list.add(map);
			Map<String, Object> map1 = new HashMap<String, Object>();
			map1.put("image",R.drawable.cosume_limit_modify);
			map1.put("iconName",getString(R.string.lable_limit_modify));
			map1.put("iconx",R.drawable.ico_more);
			list.add(map1);
			Map<String, Object> map2 = new HashMap<String, Object>();
			map2.put("image",R.drawable.card_nickname_modify);
			map2.put("iconName",getString(R.string.lable_cardname_modify));
			map2.put("iconx",iconx);
			list.add(map2);
		}

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes are the list positions passed to startActivityForResult. For codes 1 to 3,
		// any returned Intent replaces cardInfo whatever the result code. Only the field changes;
		// the rows are not rebuilt.
		if (requestCode == 1 && data != null){
			cardInfo = (CardInfo)data.getSerializableExtra("cardInfo");
		}
		if (requestCode == 2 && data != null){
			cardInfo = (CardInfo)data.getSerializableExtra("cardInfo");
		}
		if (requestCode == 3 && data != null){
			cardInfo = (CardInfo)data.getSerializableExtra("cardInfo");
		}
	}

}
