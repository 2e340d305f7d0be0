/*
 * Turns the server's UTC timestamps and decimal price strings into display text. The time methods
 * share parseUTC, which reads the text as UTC. They then format the resulting Date in the device's
 * default time zone, and input that can't be parsed comes back unchanged. The price methods use
 * BigDecimal, so decimal digits are exact, and they drop trailing zeros for display.
 */
package com.garvinor.utils;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 时间和价格的显示转换。服务器时间为UTC，格式 yyyy-MM-dd'T'HH:mm:ss。
 */
public class DataConvertUtil {

    private static Date parseUTC(String utc) {
        // Shorter text can't hold the whole pattern. Longer text keeps only its first 19
        // characters, so fractional seconds or a zone suffix after the seconds are ignored.
        if (utc == null || utc.length() < 19) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.CHINA);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(utc.substring(0, 19));
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * UTC时间转为本地时间，按给定格式显示；无法解析时原样返回。
     */
    public static String convertUTC2GMT(String utc, String pattern) {
        Date date = parseUTC(utc);
        if (date == null) {
            return utc;
        }
        // This formatter has no time zone set, so it uses the device default; that is the step
        // where the UTC instant becomes local time.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /**
     * 刚刚、N分钟前、N小时前、N天前，超过一周显示日期。
     */
    public static String convertTime(String utc) {
        Date date = parseUTC(utc);
        if (date == null) {
            return utc;
        }
        long minutes = (System.currentTimeMillis() - date.getTime()) / 60000;
        // A timestamp in the future gives a negative count and also shows as 刚刚. For example, 150
        // minutes ago lands in the hours branch and shows 2小时前 by integer division.
        if (minutes < 1) {
            return "刚刚";
        } else if (minutes < 60) {
            return minutes + "分钟前";
        } else if (minutes < 60 * 24) {
            return minutes / 60 + "小时前";
        } else if (minutes < 60 * 24 * 7) {
            return minutes / 60 / 24 + "天前";
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
    }

    /**
     * 价格去掉多余的0，如 "99.00" 显示为 "99"，"99.50" 显示为 "99.5"。
     */
    public static String convertPrice(String price) {
        try {
            // toPlainString keeps "100" as 100, where stripTrailingZeros alone would give 1E+2. A
            // null or non-numeric price fails here and is returned as it came.
            return new BigDecimal(price.trim()).stripTrailingZeros().toPlainString();
        } catch (Exception e) {
            return price;
        }
    }

    /**
     * 两个价格相减；无法计算时返回 "0"。
     */
    public static String subtract(String minuend, String subtrahend) {
        try {
            // For example, "100.50" minus "0.5" gives "100". A null or non-numeric operand gives
            // "0" instead of an exception.
            return new BigDecimal(minuend.trim()).subtract(new BigDecimal(subtrahend.trim())).stripTrailingZeros().toPlainString();
        } catch (Exception e) {
            return "0";
        }
    }
}
