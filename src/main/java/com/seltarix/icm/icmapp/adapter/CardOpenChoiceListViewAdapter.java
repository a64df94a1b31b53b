/*
 * Shows a single-choice list of cards and reports the chosen card's map through
 * CardOpenChoiceCallBack. Each row is a map with "cardMedia" and "cardType" entries. The chosen
 * row index lives in checkPosition and starts at the first row, and getView compares each row with
 * it to pick the chosen or unchosen radio image. A tap on a row stores its position, redraws the
 * list with notifyDataSetChanged and sends the new choice to the callback. getView also sends the
 * current choice to the callback each time it draws a non-null row, so the listener hears of the
 * first row before any tap.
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

import java.util.List;
import java.util.Map;

/**
 * 卡选择画面适配器
 */

public class CardOpenChoiceListViewAdapter extends BaseAdapter {

    /**
     * Held by reference, so changes the caller makes to this list appear after the next
     * notifyDataSetChanged.
     */
    private List<Map<String, String>> list;
    private LayoutInflater mLayoutInflater = null;
    private CardOpenChoiceCallBack callback;
    // 当前选中项位置
    private int checkPosition = 0;

    /**
     * @param mContext
     * @param list     卡列表
     */
    public CardOpenChoiceListViewAdapter(Context mContext, List<Map<String, String>> list, CardOpenChoiceCallBack mCardOpenListViewCallBack) {
        mLayoutInflater = LayoutInflater.from(mContext);
        this.list = list;
        this.callback = mCardOpenListViewCallBack;
    }

    /**
     * 取得Item数
     */
    @Override
    public int getCount() {
        return list.size();
    }

    /**
     * 取得Item数据
     */
    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    /**
     * 取得ItemId
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 取得View
     */
    @SuppressLint("InflateParams")
    public View getView(final int position, View convertView, ViewGroup parent) {

        CardChoiceItemViewHolder cardChoiceHolder;

        // Only a freshly inflated row builds a holder; a recycled row reuses the holder stored in
        // its tag, so the child views are looked up once per inflated row.
        if (convertView == null) {
            // 获取合适的布局
            convertView = mLayoutInflater.inflate(R.layout.card_open_choice_list_item, null);

            cardChoiceHolder = new CardChoiceItemViewHolder(convertView);
            convertView.setTag(cardChoiceHolder);

        } else {
            cardChoiceHolder = (CardChoiceItemViewHolder) convertView.getTag();
        }

        if (list.get(position) != null) {

            final Map<String, String> obj = list.get(position);

            // 通知当前选中项
            callback.onResult(list.get(checkPosition));

            // 进行设置 checkPosition每个item做判断，如果position == checkPosition，则选中
            if (checkPosition == position) {
                cardChoiceHolder.cardRadioBtn.setBackgroundResource(R.drawable.radio_btn_chosen);
            } else {
                cardChoiceHolder.cardRadioBtn.setBackgroundResource(R.drawable.radio_btn_unchosen);
            }

            // 卡种类
            String cardMedia = obj.get("cardMedia");

            // A media string that matches none of 云卡, 手环 or 大卡 gets the same icon as 主账户.
            if (cardMedia.equals("主账户")) {
                cardChoiceHolder.cardIconx.setBackgroundResource(R.drawable.ico_one_card);
            } else if (cardMedia.equals("云卡")) {
                cardChoiceHolder.cardIconx.setBackgroundResource(R.drawable.ico_water);
            } else if (cardMedia.equals("手环")) {
                cardChoiceHolder.cardIconx.setBackgroundResource(R.drawable.ico_hand_cirle);
            } else if (cardMedia.equals("大卡")) {
                cardChoiceHolder.cardIconx.setBackgroundResource(R.drawable.ico_bus);
            } else {
                cardChoiceHolder.cardIconx.setBackgroundResource(R.drawable.ico_one_card);
            }

            // 卡类型
            String cardType = obj.get("cardType");
            cardChoiceHolder.cardType.setText(cardType);

            // FrameLayout外层设置监听
            cardChoiceHolder.flCardChoice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the final parameter captured when this row was drawn, and
                    // notifyDataSetChanged redraws every visible row so the old choice loses its
                    // chosen image. Example: with row 0 chosen, tapping row 2 sets checkPosition
                    // to 2, and the redraw shows row 2 chosen and row 0 unchosen.
                    checkPosition = position;
                    notifyDataSetChanged();
                    callback.onResult(list.get(checkPosition));
                }
            });

        }

        return convertView;
    }

    /**
     * 反馈回调函数
     */
    public interface CardOpenChoiceCallBack {
        /**
         * Can be called many times with the same map: once for each drawn row as well as once per
         * tap.
         */
        void onResult(Map<String, String> cardMap);
    }

    /**
     * 卡选择画面项ViewHolder
     */
    public class CardChoiceItemViewHolder {
        public View itemView;
        // 卡标识
        public ImageView cardIconx;
        // 单选按钮
        public ImageView cardRadioBtn;
        // 卡类型
        public TextView cardType;
        // layout
        public FrameLayout flCardChoice;

        /**
         * Looks up the four child views of card_open_choice_list_item once, when the row is
         * inflated.
         */
        public CardChoiceItemViewHolder(View convertView) {
            super();
            this.itemView = convertView;
            this.cardIconx = (ImageView) itemView.findViewById(R.id.card_iconx);
            this.cardRadioBtn = (ImageView) itemView.findViewById(R.id.card_radio_btn);
            this.cardType = (TextView) itemView.findViewById(R.id.card_type);
            this.flCardChoice = (FrameLayout) itemView.findViewById(R.id.fl_card_choice);
        }
    }
}
