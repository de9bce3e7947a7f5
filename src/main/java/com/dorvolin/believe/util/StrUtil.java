/*
 * String and date conversions that tolerate bad input. Dates are reparsed through shared patterns,
 * and numbers parse to null on failure. isNul defines the blank values that the all-checks and the
 * list splitters build on.
 */
package com.dorvolin.believe.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class StrUtil {
	/**
	 * These are shared instances, and SimpleDateFormat is not synchronized, so they must not be
	 * used from several threads at once.
	 */
	public static final SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
	public static final SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
	public static final SimpleDateFormat simpleDateFormat3 = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());

	public static String formatDate(String date) {
		Date datetemp = null;
		try {
			// Only the day is shown, so the date part is all that is read.
			datetemp = simpleDateFormat2.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
			// Input that cannot be parsed is returned unchanged rather than reformatted.
			return date;
		}
		// Reformatting through the same pattern pads the fields, so a one-digit month or day comes
		// out with two digits. Any text after the day was already ignored by parse.
		String str = simpleDateFormat2.format(datetemp);
		return str;

	}

	public static String formatDate(Date date) {
		return simpleDateFormat2.format(date);
	}

	public static int bijiaodate(String date) {
		Date datetemp = null;
		Date today = null;
		String dateIn = null;
		String dateThis = null;
		try {
			// Only the days are compared, so the date part is all that is read.
			datetemp = simpleDateFormat2.parse(date);
			today = new Date();
			// Both days are written as eight-digit yyyyMMdd, where string order matches calendar
			// order. The result is therefore negative before today, zero for today and positive
			// after; its size is a character difference, not a day count.
			dateIn = simpleDateFormat3.format(datetemp);
			dateThis = simpleDateFormat3.format(today);

		} catch (ParseException e) {
			e.printStackTrace();
			throw new IllegalArgumentException(date, e);
		}

		return dateIn.compareTo(dateThis);

	}

	public static Integer toInt(Object numStr) {
		Integer integer = null;
		try {
			// parseInt does not trim, so " 5" and "3.0" both give null, as does a null argument.
			integer = numStr == null ? null : Integer.parseInt(numStr.toString());
		} catch (NumberFormatException e) {

		}
		return integer;
	}

	public static Double toDouble(Object numStr) {
		Double d = null;
		try {
			d = (numStr == null ? null : Double.parseDouble(numStr.toString()));
		} catch (NumberFormatException e) {

		}
		return d;
	}

	public static String toStr(Object obj) {
		return obj == null ? null : obj.toString();
	}

	public static boolean isNul(Object obj) {
		// "null" and "undefined" match only as exact, case-sensitive strings. Any other object
		// counts as blank when its toString is whitespace only.
		return ((obj == null) || "".equals(obj) || "null".equals(obj) || "undefined".equals(obj) || "".equals(obj.toString().trim()));
	}

	public static boolean allAreNul(Object... obj) {
		if (obj != null) {
			for (final Object o : obj) {
				if (!isNul(o)) {
					return false;
				}
			}
			return true;
		}
		// A null or empty argument list counts as all blank.
		return true;
	}

	public static boolean allNotNul(Object... obj) {
		if (obj != null) {
			for (final Object o : obj) {
				if (isNul(o)) {
					return false;
				}
			}
			return true;
		}
		// A null array gives false, but an empty array skips the loop and gives true.
		return false;
	}

	/**
	 * <P>
	 * 【功能描述】: 计算匹配的字符串个数（匹配可重叠）
	 * 
	 * 
	 * @param src
	 * @param str
	 * @return
	 */
	public static int countMatchRide(String src, String str) {
		int total = 0;
		String tmp = src;
		// Every start position is tested, so "aaaa" with "aa" counts 3; a null src gives 0.
		while (tmp != null && tmp.length() >= str.length()) {
			if (tmp.indexOf(str) == 0) {
				total++;
			}
			tmp = tmp.substring(1);
		}
		return total;
	}

	/**
	 * <P>
	 * 【功能描述】: 计算匹配的字符串个数（匹配不重叠）
	 * 
	 * 
	 * @param src
	 * @param str
	 * @return
	 */
	public static int countMatchNoRide(String src, String str) {
		int total = 0;
		String tmp = src;
		while (tmp != null && tmp.length() >= str.length()) {
			if (tmp.indexOf(str) == 0) {
				total++;
				// After a match the search resumes past it, so "aaaa" with "aa" counts 2.
				tmp = tmp.substring(str.length());
			} else {
				tmp = tmp.substring(1);
			}
		}
		return total;
	}

	public static List<Integer> strIds2IntList(String idsStr, String sepStr) {
		List<Integer> idList = null;

		if (!isNul(idsStr) && !isNul(sepStr)) {
			idList = new ArrayList<Integer>();
			// split takes a regular expression, so separators such as "|" or "." need escaping. A
			// whitespace-only separator fails the isNul check above, and the method returns null.
			final String[] idArr = idsStr.split(sepStr);
			for (final String id : idArr) {
				if (!isNul(id)) {
					final Integer iId = toInt(id.trim());
					if (iId != null) {
						idList.add(iId);
					}
				}
			}

			// An input that yields no valid ids, such as "a,,b" with ",", gives null rather than
			// an empty list.
			if (idList.size() <= 0) {
				idList = null;
			}
		}

		return idList;
	}

	public static List<String> strs2StrList(String strs, String sep) {
		List<String> strList = null;

		if (!isNul(strs) && !isNul(sep)) {
			strList = new ArrayList<String>();
			final String[] strArr = strs.split(sep);
			for (final String str : strArr) {
				if (!isNul(str)) {
					// Items are trimmed, and blank, "null" and "undefined" items are dropped.
					strList.add(str.trim());
				}
			}

			if (strList.size() <= 0) {
				strList = null;
			}
		}

		return strList;
	}

}
