/*
 * Formats dates for display and for requests. The current date and millisecond times use fixed
 * patterns. Trade dates read from the card as yyyy-MM-dd HH:mm:ss are parsed and reformatted to
 * month-day, hour-minute or weekday. Each call makes its own SimpleDateFormat, so no formatter is
 * shared between threads.
 */
package com.seltarix.icm.icmapp.util;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期格式转换；卡上读出的交易日期为yyyy-MM-dd HH:mm:ss（pbocProcess、ReadHceCardOperatorImpl）
 */
public class DateUtil {
    private static final String FULL = "yyyyMMddHHmmss";

    public static String getCurruntDate() {
        return getCurruntDate("yyyyMMdd");
    }

    public static String getCurruntDate(String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
    }

    public static String tranferMsToDate(long ms) {
        // The milliseconds are formatted in the device's default time zone as a 14-digit
        // yyyyMMddHHmmss string.
        return new SimpleDateFormat(FULL, Locale.getDefault()).format(new Date(ms));
    }

    private static Date parse(String tradeDate) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(tradeDate);
        } catch (ParseException e) {
            // An unparsable trade date becomes the epoch instant, so callers get a formatted 1970
            // date instead of an exception.
            return new Date(0);
        }
    }

    /**
     * MM-dd
     */
    public static String getMonthDate(String tradeDate) {
        return new SimpleDateFormat("MM-dd", Locale.getDefault()).format(parse(tradeDate));
    }

    /**
     * HH:mm
     */
    public static String date2Time(String tradeDate) {
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(parse(tradeDate));
    }

    /**
     * 星期几
     */
    public static String date2Week(Context context, String tradeDate) {
        // Uses the locale from the resources' configuration rather than the default locale, so the
        // weekday name follows that configuration.
        return new SimpleDateFormat("EEEE", context.getResources().getConfiguration().locale).format(parse(tradeDate));
    }
}
