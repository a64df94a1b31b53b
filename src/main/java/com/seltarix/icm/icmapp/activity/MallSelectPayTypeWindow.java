/*
 * Popup listing a user's CardInfo entries as payment choices. The caller supplies both the list
 * and the item click listener, so what a selection does is decided by the caller. The window
 * itself only closes, through the close icon or a tap released above the pop_layout area.
 */
package com.seltarix.icm.icmapp.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.seltarix.icm.icmapp.R;
import com.seltarix.icm.icmapp.bean.CardInfo;

import java.util.List;

@SuppressLint("InflateParams")
public class MallSelectPayTypeWindow extends PopupWindow {
    private ListView lv_pay_set;
    private SetPayTypeAdapter setPayTypeAdapter;
    Button btn_gotopay;
    private View mMenuView;
    private ImageView closeButton;

    @SuppressWarnings("deprecation")
    public MallSelectPayTypeWindow(Activity context, List<CardInfo> list, AdapterView.OnItemClickListener onItemClickListener) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.activity_popwindow_mall_pay_set, null);
        lv_pay_set = (ListView) mMenuView.findViewById(R.id.lv_pay_set);
        setPayTypeAdapter = new SetPayTypeAdapter(context, list);
        lv_pay_set.setAdapter(setPayTypeAdapter);
        lv_pay_set.setOnItemClickListener(onItemClickListener);
        closeButton = (ImageView) mMenuView.findViewById(R.id.close_popw);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(mMenuView);
        int w = WindowManager.LayoutParams.MATCH_PARENT;
        setWidth(w);
        setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        setFocusable(true);

        // ARGB 0xb0000000 is black at alpha 0xb0 (176 of 255), dimming the area behind the list.
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        setBackgroundDrawable(dw);
        // 点击弹框内容区域以上的位置时关闭
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {

                // The listener sits on the popup's root view, so y is relative to that root. For
                // example, an ACTION_UP at y 120 with pop_layout's top at 300 lands on the dimmed
                // area and dismisses the popup. Returning true consumes every touch on the root.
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

    /**
     * Converts dp to pixels, adding 0.5 before truncation to round to the nearest pixel: 11 dp at
     * density 1.5 gives 16.5 + 0.5 = 17.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public class SetPayTypeAdapter extends BaseAdapter {
        private Context mContext;
        private List<CardInfo> data;

        public SetPayTypeAdapter(Context mContext, List<CardInfo> data) {
            this.mContext = mContext;
            // The caller's list is kept as given, so changes to it appear only after the adapter
            // is notified.
            this.data = data;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids shift when items are added or removed.
            return position;
        }

        @SuppressLint("ViewHolder")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is ignored, so the tag is always
            // set and the cast below always finds a holder.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_pay_set, null);
            if (convertView != null) {
                ViewHolder holder = new ViewHolder();
                holder.card_name = (TextView) convertView.findViewById(R.id.card_name);
                holder.drag_handle = (ImageView) convertView.findViewById(R.id.drag_handle);
                holder.view = convertView.findViewById(R.id.view);
                convertView.setTag(holder);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();

            // The drag handle and the extra view in the row layout are hidden in this list.
            holder.drag_handle.setVisibility(View.GONE);
            holder.view.setVisibility(View.GONE);
            CardInfo cardInfo = data.get(position);
            // Only account types "00", "06" and "07" get a label; any other type leaves card_name
            // with the layout's default text.
            if ("00".equals(cardInfo.getACCOUNTTYPE())) {
                holder.card_name.setText(mContext.getString(R.string.lable_card_account));
            } else if("06".equals(cardInfo.getACCOUNTTYPE())) {
                holder.card_name.setText(mContext.getString(R.string.lable_unipay_III));
            } else if("07".equals(cardInfo.getACCOUNTTYPE())) {
                holder.card_name.setText(mContext.getString(R.string.lable_unipay_I));
            }

            return convertView;
        }

        private class ViewHolder {
            public ImageView drag_handle;
            public TextView card_name;
            public View view;
        }
    }
}
