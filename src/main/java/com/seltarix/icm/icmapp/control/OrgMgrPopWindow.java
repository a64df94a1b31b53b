/*
 * Full-width bottom popup menu with two item rows and a cancel row, inflated from a shared
 * three-item layout. The caller's single click listener is attached to both item rows. The cancel
 * row, and any touch released above the menu panel, dismiss the popup. The second constructor and
 * the setText methods only relabel views the first constructor built.
 */
package com.seltarix.icm.icmapp.control;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seltarix.icm.icmapp.R;

public class OrgMgrPopWindow extends PopupWindow {

	private View mMenuView;
	private LinearLayout ll_menu1;
	private LinearLayout ll_menu2;
	private RelativeLayout rl_menu3;
	private TextView tv_menu1;
	private TextView tv_menu2;
	
	@SuppressLint("InflateParams")
	public OrgMgrPopWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.popup_window_three_item_menu, null);
		
		tv_menu1 = (TextView) mMenuView.findViewById(R.id.tv_menu1);
        tv_menu1.setText(context.getResources().getString(R.string.string_set_jigou));
        
        tv_menu2 = (TextView) mMenuView.findViewById(R.id.tv_menu2);
        tv_menu2.setText(context.getResources().getString(R.string.string_delete_jigou));
        
        
		rl_menu3 = (RelativeLayout) mMenuView.findViewById(R.id.rl_menu3);
		rl_menu3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		ll_menu1 = (LinearLayout) mMenuView.findViewById(R.id.ll_menu1);
		ll_menu2 = (LinearLayout) mMenuView.findViewById(R.id.ll_menu2);
		// Both rows share one listener, so it must tell them apart by the clicked view, for
		// example by the id ll_menu1 or ll_menu2.
		ll_menu1.setOnClickListener(itemsOnClick);
		ll_menu2.setOnClickListener(itemsOnClick);
		
		
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimBottom);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v, MotionEvent event) {

				// The top of pop_layout inside mMenuView marks the panel's upper edge. With a top
				// of 600, a release at y 300 dismisses the popup, while a release at y 700 leaves
				// it open. Returning true consumes every touch on this view.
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
	
	 @SuppressLint("InflateParams")
		public OrgMgrPopWindow(Activity context, View.OnClickListener itemsOnClick,String menu1,String menu2) {
	        // Builds the views first, so tv_menu1 and tv_menu2 exist before the default labels are
	        // overwritten.
	        this(context, itemsOnClick);
	        tv_menu1.setText(menu1);
	        tv_menu2.setText(menu2);
	    }
	 
	    public void setText1(CharSequence text){
	        // The comparison uses the argument's own equals, which for a String means equal
	        // content. On a match the label is hidden but still receives the text. Later calls do
	        // not make it visible again.
	        if(text.equals("开通手环")){
	            tv_menu1.setVisibility(View.GONE);
	        }
	        tv_menu1.setText(text);	 
	    }
	    
	    public void setText2(CharSequence text){
	        tv_menu2.setText(text);
	    }

	

}
