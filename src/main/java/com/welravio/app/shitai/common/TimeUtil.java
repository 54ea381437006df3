/*
 * Converts between epoch milliseconds and text. It parses two fixed formats and caller-given
 * patterns, formats full timestamps, and turns a timestamp into a relative label, either by
 * calendar day or by elapsed time. Each call builds its own SimpleDateFormat, so no formatter
 * instance is shared between calls.
 */
package com.welravio.app.shitai.common;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 时间工具类
 */
public class TimeUtil {

	/**
	 * 字符串转换成日期，字符串格式形如：Tue, 3 Jun 2015 17:14:59 GMT
	 * 
	 * @param gmtTime
	 * @return
	 * @throws ParseException
	 */
	public static long getLongByGMT(String gmtTime) throws ParseException {
		// Locale.ENGLISH keeps English day and month names parseable whatever the device locale
		// is, and the zone name in the string, such as GMT, sets the zone.
		SimpleDateFormat Gmt = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss z", Locale.ENGLISH);
		return Gmt.parse(gmtTime).getTime();
	}

	/**
	 * 字符串转换成日期，字符串格式形如：2015-06-03 17:14
	 * 
	 * @param gmtTime
	 * @return
	 * @throws ParseException
	 */
	public static long getLongByGMT1(String gmtTime) throws ParseException {
		// The pattern has no zone, so the text is read in the device's default time zone.
		SimpleDateFormat Gmt = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
		return Gmt.parse(gmtTime).getTime();
	}

	/**
	 * 格式化日期
	 * 
	 * @param stamp
	 * @return
	 */
	public static String displayTime(long stamp) {
		SimpleDateFormat mh = new SimpleDateFormat("MM-dd HH:mm:ss", Locale.CHINESE);
		SimpleDateFormat hm = new SimpleDateFormat("HH:mm:ss", Locale.CHINESE);
		long now = System.currentTimeMillis();
		// Start of the current day in the device's local time zone.
		long offset = TimeZone.getDefault().getOffset(now);
		// With an offset of +8h (28800000) and now = 90000000, (now + offset) % 86400000 =
		// 32400000, so startT = 57600000, which is local midnight.
		long startT = now - (now + offset) % 86400000L;
		long timeGap = (startT - stamp) / 1000L;
		String str = null;
		// timeGap is the number of seconds from stamp back to today's midnight: zero or less
		// (today or a future stamp) shows only the time, up to 86400 is yesterday, up to 172800 is
		// the day before, and older stamps show month and day.
		if (timeGap <= 0L) {
			str = hm.format(Long.valueOf(stamp));
		} else if ((timeGap > 0L) && (timeGap <= 86400L)) {
			str = "昨天" + hm.format(Long.valueOf(stamp));
		} else if ((timeGap > 86400L) && (timeGap <= 172800L)) {
			str = "前天" + hm.format(Long.valueOf(stamp));
		} else {
			str = mh.format(Long.valueOf(stamp));
		}
		return str;
	}

	/**
	 * 将毫秒时间转换为 yyyy-MM-dd HH:mm:ss 格式的字符串
	 * 
	 * @return
	 */
	public static String getNormalTime(long value) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);
		String time = format.format(new Date(value));
		return time;
	}

	/**
	 * 将 yyyy-MM-dd HH:mm:ss 格式的字符串转换为日期
	 * 
	 * @param strDate
	 * @return
	 */
	public static Date strToDate(String strDate) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);
		ParsePosition pos = new ParsePosition(0);
		// The ParsePosition form returns null instead of throwing when the text does not match.
		Date strtodate = formatter.parse(strDate, pos);
		return strtodate;
	}

	public static Date strToDate(String strDate,String type) {
		SimpleDateFormat formatter = new SimpleDateFormat(type, Locale.CHINESE);
		ParsePosition pos = new ParsePosition(0);
		Date strtodate = formatter.parse(strDate, pos);
		return strtodate;
	}

	/**
	 * 把毫秒时间戳转换为：xx前
	 * @param timeLong
	 * @return
	 */
	public static String getStandardDate(long timeLong) {
		StringBuffer sb = new StringBuffer();

		long t = timeLong;

		long time = System.currentTimeMillis() - t;
		
		long mill = (long) Math.floor(time / 1000);// 秒前
		long minute = (long) Math.floor(time / 60 / 1000.0f);// 分钟前
		long hour = (long) Math.floor(time / 60 / 60 / 1000.0f);// 小时
		long day = (long) Math.floor(time / 24 / 60 / 60 / 1000.0f);// 天前

			// A unit applies only when its value exceeds 1, so an exact 1 falls to the next
			// smaller unit: 90 minutes gives hour 1 and minute 90, which reaches the minute >= 60
			// branch and yields "1小时前"; one second or a future stamp yields "刚刚".
			if (day - 1 > 0) {
				sb.append(day + "天");
			} else if (hour - 1 > 0){
				if (hour >= 24) {
					sb.append("1天");
				} else {
					sb.append(hour + "小时");
				}
			} else if (minute - 1 > 0){
				if (minute >= 60) {
					sb.append("1小时");
				} else {
					sb.append(minute + "分钟");
				}
			} else if (mill - 1 > 0) {
				if (mill >= 60) {
					sb.append("1分钟");
				} else {
					sb.append(mill + "秒");
				}
			} else {
				sb.append("刚刚");
			}
			// Every label except 刚刚 gets the 前 suffix.
			if (!sb.toString().equals("刚刚")) {
				sb.append("前");
			}

		return sb.toString();
	}
}
