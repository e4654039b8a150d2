/*
 * Parses and formats dates, creating a new SimpleDateFormat on each call in the default locale.
 * Parse failures become the current time, and format failures an empty string.
 */
package com.dalrovo.launcher.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtl {
	/**
	 * Expects yyyy-MM-dd; unparseable or null input yields the current moment rather than null.
	 */
	public static Date formatDateToDate(String strDat) {
		Date returnDate = null;
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			returnDate = format.parse(strDat);
		} catch (Exception e) {
			e.printStackTrace();
			returnDate = new Date(System.currentTimeMillis());
		}
		return returnDate;
	}

	/**
	 * Zero-padded month and day; a null date is caught and gives an empty string.
	 */
	public static String formatDateToMonthDay(Date date) {
		String returnStr = "";
		try {
			SimpleDateFormat format = new SimpleDateFormat("MM/dd");
			returnStr = format.format(date);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnStr;
	}

	public static String formatDateToMonthDay2(Date strDat) {
		String returnStr = "";
		try {
			SimpleDateFormat format = new SimpleDateFormat("MM月dd日");
			returnStr = format.format(strDat);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnStr;
	}

	/**
	 * Short weekday name for a yyyy-MM-dd string. Because formatDateToDate never returns null, a
	 * bad string yields today's weekday, not an empty string.
	 */
	public static String formatDateToWeek(String strDat) {
		String returnStr = "";
		try {
			SimpleDateFormat format = new SimpleDateFormat("E");
			returnStr = format.format(formatDateToDate(strDat));
		} catch (Exception e) {
			e.printStackTrace();
			returnStr = "";
		}
		return returnStr;
	}
}
