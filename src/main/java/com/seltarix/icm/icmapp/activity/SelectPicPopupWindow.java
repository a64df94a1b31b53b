/*
 * Builds a payment chooser popup with up to four options: online, Alipay, bank card and WeChat
 * Pay. Each option is made visible and given the caller's shared click listener only when its flag
 * is true, and is otherwise hidden with GONE. Tapping the close icon, or releasing a touch above
 * the options panel, dismisses the popup.
 */
package com.seltarix.icm.icmapp.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seltarix.icm.icmapp.R;
import com.seltarix.icm.icmapp.bean.CardInfo;

/**
 * 自定义PopupWindow 页面显示
 */
@SuppressLint("InflateParams") 
public class SelectPicPopupWindow extends PopupWindow {
	private TextView btn_pick_photo;
	private RelativeLayout rl_bank_card,rl_alipay,rl_online,rl_weixinpay;
	Button btn_gotopay;
	private View mMenuView;
	private ImageView closeButton;

	@SuppressLint("ClickableViewAccessibility") 
	public SelectPicPopupWindow(Activity context, CardInfo cardInfo,boolean online,boolean bank,boolean alipay,boolean weixinpay, View.OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.activity_popwindow, null);
		rl_online = (RelativeLayout) mMenuView.findViewById(R.id.rl_online);
		rl_alipay = (RelativeLayout) mMenuView.findViewById(R.id.rl_alipay);
		rl_bank_card = (RelativeLayout) mMenuView.findViewById(R.id.rl_bank_card);
		rl_weixinpay = (RelativeLayout) mMenuView.findViewById(R.id.rl_weixinpay);
		btn_pick_photo = (TextView) mMenuView.findViewById(R.id.btn_pick_photo);
		closeButton = (ImageView) mMenuView.findViewById(R.id.close_popw);
		closeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				dismiss();
			}
		});
		if(online){
			rl_online.setVisibility(View.VISIBLE);
			rl_online.setOnClickListener(itemsOnClick);
		}else{
			rl_online.setVisibility(View.GONE);
		}
		if(alipay){
			rl_alipay.setVisibility(View.VISIBLE);
			rl_alipay.setOnClickListener(itemsOnClick);
		}else{
			rl_alipay.setVisibility(View.GONE);
		}
		if(bank){
			// Card type "1" shows the 建设银行 label; any other type, null included, shows VBANK.
			if("1".equals(cardInfo.getCARDTYPE())){
				btn_pick_photo.setText("建设银行");
			}else{
				btn_pick_photo.setText("VBANK");
			}
			rl_bank_card.setVisibility(View.VISIBLE);
			rl_bank_card.setOnClickListener(itemsOnClick);
		}else{
			rl_bank_card.setVisibility(View.GONE);
		}
		if(weixinpay){
			rl_weixinpay.setVisibility(View.VISIBLE);
			rl_weixinpay.setOnClickListener(itemsOnClick);
		}else{
			rl_weixinpay.setVisibility(View.GONE);
		}
		
		// 设置PopupWindow 的 View
		this.setContentView(mMenuView);
		// 设置 PopupWindow 的宽
		this.setWidth(LayoutParams.MATCH_PARENT);
		// 设置 PopupWindow 的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置允许在 PopupWindow 外点击消失
		this.setFocusable(true);
		// 设置PopupWindow 弹出窗体的背景
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		this.setBackgroundDrawable(dw);
		
		// mMenuView 添加 OnTouchListener 监听判断出点击位置是否取消
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility") 
			public boolean onTouch(View v, MotionEvent event) {
				// The top edge of pop_layout is the boundary: a touch released with y above it, in
				// mMenuView coordinates, lies outside the visible panel and dismisses the popup.
				// Returning true consumes every touch on the root view.
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}				
				return true;
			}
		});
	}
}
