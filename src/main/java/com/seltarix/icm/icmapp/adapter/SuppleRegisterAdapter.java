/*
 * Binds a list of RetroInfo records to list rows and picks one of two row layouts by the isQC
 * flag, which starts true and can be changed with setQC. Each getView call inflates a fresh row,
 * fills a ViewHolder for it and stores that holder as the row's tag. It then writes the record's
 * date text, a weekday or sub name, the formatted amount and a fixed icon. The QC layout derives
 * the month-day, the clock time and the weekday from the build date string, with getWeekOfDate
 * supplying the weekday name.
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

import com.seltarix.icm.icmapp.R;
import com.seltarix.icm.icmapp.entity.resp.RetroInfo;
import com.seltarix.icm.icmlib.utils.PubUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SuppleRegisterAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<RetroInfo> mData;
	private Context context;
	private String currencySymbol;
	/**
	 * Selects the row layout in getView. True, the default, gives the QC layout with date, time
	 * and weekday. False gives the plain layout, which shows a year-month label and the sub name
	 * in the weekday slot.
	 */
	private boolean isQC;

	/*
	 * 构造函数
	 * 
	 * @param mContext
	 */
	public SuppleRegisterAdapter(Context mContext, List<RetroInfo> draftsList) {
		this.mData = draftsList;
		currencySymbol = Currency.getInstance(Locale.CHINA).getSymbol();
		mInflater = LayoutInflater.from(mContext);
		context = mContext;
		isQC = true;
	}

	public boolean isQC() {
		return isQC;
	}

	public void setQC(boolean isQC) {
		this.isQC = isQC;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	public long getItemId(int index) {
		return index;
	}

	@SuppressLint("InflateParams")
	public View getView(int index, View convertView, ViewGroup parent) {
		// 自定义视图
		ViewHolder listItemView = null;

		// Both branches ignore the passed convertView and inflate a new row, so every call costs
		// one inflation.
		if (isQC == false) {
			listItemView = new ViewHolder();
			// 获取list_item布局文件的视图
			convertView = mInflater.inflate(R.layout.supple_register_list, null);
			convertView.setMinimumHeight(100);
			// 获取控件对象
			listItemView.type = (ImageView) convertView
					.findViewById(R.id.reload_type);
			listItemView.weekDay = (TextView) convertView
					.findViewById(R.id.weekday);
			listItemView.money = (TextView) convertView
					.findViewById(R.id.reload_amount);
			listItemView.time = (TextView) convertView.findViewById(R.id.time);

			// 设置控件集到convertView
			convertView.setTag(listItemView);
			// The build date is split at its space and element 0 is the date part.
			String year = mData.get(index).getBuildDate().split(" ")[0];
			// Dropping the last three characters removes a trailing "-dd", so a date part shaped
			// yyyy-MM-dd becomes yyyy-MM.
			String time = year.substring(0, year.length() - 3);
			listItemView.time.setText(time);
			listItemView.weekDay.setText(mData.get(index).getSubName());
			String strMoney = mData.get(index).getAddAmount();
			// The amount string goes through PubUtils.MoneyFormat with 10, and the result is
			// substituted into the string_yuan template.
			listItemView.money
					.setText(String.format(context.getResources().getString(R.string.string_yuan), PubUtils
							.MoneyFormat(strMoney, 10)));
			listItemView.money.setTextColor(context.getResources().getColor(R.color.color_text_blue));

			listItemView.type.setImageDrawable(context.getResources()
					.getDrawable(R.drawable.ico_reload_list));
		} else {
			ViewHolder viewHolderQC = new ViewHolder();
			// 获取list_item布局文件的视图
			convertView = mInflater
					.inflate(R.layout.supple_register_list_qc, null);
			convertView.setMinimumHeight(100);
			// 获取控件对象
			viewHolderQC.day = (TextView) convertView.findViewById(R.id.date);
			viewHolderQC.time = (TextView) convertView.findViewById(R.id.time);
			viewHolderQC.money = (TextView) convertView
					.findViewById(R.id.reload_amount);
			viewHolderQC.weekDay = (TextView) convertView
					.findViewById(R.id.weekday);
			viewHolderQC.type = (ImageView) convertView
					.findViewById(R.id.reload_type);
			// 设置控件集到convertView
			convertView.setTag(viewHolderQC);

			String day = mData.get(index).getBuildDate().split(" ")[0];
			// substring(5) drops the leading "yyyy-" of a yyyy-MM-dd date part and leaves MM-dd.
			viewHolderQC.day.setText(day.substring(5));
			// Element 1 after the space is the clock part. A build date with no space makes this
			// index throw ArrayIndexOutOfBoundsException.
			viewHolderQC.time.setText(mData.get(index).getBuildDate()
					.split(" ")[1]);
			// The whole build date is parsed to find its weekday. If parsing fails, the message is
			// printed and the weekday view keeps its layout text.
			try {

				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd hh:mm:ss");
				Date date = sdf.parse(mData.get(index).getBuildDate());
				viewHolderQC.weekDay.setText(getWeekOfDate(date));

			} catch (ParseException e) {
				System.out.println(e.getMessage());
			}

			String strMoney = mData.get(index).getAddAmount();
			viewHolderQC.money
					.setText(String.format(context.getResources().getString(R.string.string_yuan), PubUtils
							.MoneyFormat(strMoney, 10)));
			// QC rows use the green amount color and the subsidy icon, while plain rows use the
			// blue color and the reload icon.
			viewHolderQC.money.setTextColor(context.getResources().getColor(R.color.color_text_amount_green));
			viewHolderQC.type.setImageDrawable(context.getResources()
					.getDrawable(R.drawable.ico_subsidy_list));
		}
		return convertView;
	}

	/*
	 * 自定义控件集合
	 */
	public final class ViewHolder {
		/**
		 * Only the QC branch fills day; in the plain branch it stays null.
		 */
		public TextView day;
		public ImageView type;
		public TextView weekDay;
		public TextView money;
		public TextView time;
	}

	/*
	 * 自定义控件集合
	 */
	public final class ViewHolderQC {
		public TextView day;
		public TextView time;
		public TextView money;
		public TextView weekDay;
		public ImageView type;
	}

	/**
	 * Turns a date into a localized weekday name taken from string resources ordered Sunday first.
	 */
	private String getWeekOfDate(Date dt) {

		String[] weekDaysName = { context.getResources().getString(R.string.string_sunday),
				context.getResources().getString(R.string.string_monday),
				context.getResources().getString(R.string.string_tuesday),
				context.getResources().getString(R.string.string_wednesday),
				context.getResources().getString(R.string.string_thursday),
				context.getResources().getString(R.string.string_friday),
				context.getResources().getString(R.string.string_saturday) };

		String[] weekDaysCode = { "0", "1", "2", "3", "4", "5", "6" };

		Calendar calendar = Calendar.getInstance();
		calendar.setTime(dt);

		// 一周的第几天
		int intWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;

		// Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), and subtracting 1 gives 0 to
		// 6. Sunday therefore maps to index 0 and Saturday to index 6 of the names array.
		return weekDaysName[intWeek];
	}

}
