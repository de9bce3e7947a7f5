/*
 * Formatting and validation helpers for strings: blank checks, grouping characters in fours,
 * rendering timestamps through three shared date patterns, turning cents into a two-decimal
 * amount, URL encoding, email and mobile checks, list and array conversion, and picking a label
 * language from a JSON object. Each method works on its arguments alone, apart from the shared
 * SimpleDateFormat fields. Those fields are not synchronized, so they must not be used from
 * several threads at once.
 */
package com.dorvolin.believe.util;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StringUtil {

    /**
     * 只到日期Format
     */
    public final static SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    /**
     * 到分钟Format
     */
    public final static SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

    /**
     * 到秒Format
     */
    public final static SimpleDateFormat simpleDateFormat3 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    /**
     * is the string empty or is null
     *
     * @param value
     * @return
     */
    public static boolean isEmpty(String value) {
        return isEmpty(value, null);
    }

    /**
     * is the string not empty and not null
     *
     * @param value
     * @return
     */
    public static boolean isNotEmpty(String value) {
        return !isEmpty(value);
    }

    /**
     * is the string nullStr
     *
     * @param value
     * @param nullStr
     * @return
     */
    public static boolean isEmpty(String value, String nullStr) {
        // nullStr is compared case-insensitively and without trimming, so with "null" the value
        // "NULL" counts as empty but " null " does not.
        return value == null || value.trim().length() == 0 || (nullStr != null && value.equalsIgnoreCase(nullStr));
    }

    /**
     * is the string nullStr
     *
     * @param value
     * @param nullStr
     * @return
     */
    public static boolean isNotEmpty(String value, String nullStr) {
        return !isEmpty(value, nullStr);
    }

    /**
     * formatStr
     */
    public static String formatStr(String temp) {
        final StringBuilder strBuilder = new StringBuilder(temp);
        // A space goes in at every fifth position of the growing builder, splitting the text into
        // groups of four: "1234567890" becomes "1234 5678 90". Text whose length is an exact
        // multiple of four gets no trailing space.
        for (int i = 4; i < strBuilder.length(); i += 5) {
            strBuilder.insert(i, " ");
        }
        return strBuilder.toString();
    }

    /**
     * formatDate
     *
     * @param time
     *            : in mill-second
     */
    public static String formatDate(final long time) {
        return getDateTimeString(simpleDateFormat1, new Date(time));
    }

    /**
     * formatDateTime
     *
     * @param date
     */
    public static String formatDate(final Date date) {
        // Unlike the millisecond overload above, which shows only the date, a Date argument is
        // shown to the minute.
        return getDateTimeString(simpleDateFormat2, date);
    }

    /**
     * formatDateTime
     *
     * @param time
     *            : in second
     */
    public static String formatDateTime(final long time) {
        // The argument is in seconds and is scaled to milliseconds as a long.
        return getDateTimeString(simpleDateFormat2, new Date(time * 1000));
    }

    /**
     * 格式化时间yyyy-MM-dd HH:mm:ss
     *
     * @param time
     * @return
     */
    public static String formatDateTime_yyyyMMddHHmmss(final long time) {
        return getDateTimeString(simpleDateFormat3, new Date(time));
    }

    /**
     * 获取specialDate的时间string
     *
     * @param sdf
     * @param specialDate
     * @return
     */
    public static String getDateTimeString(final SimpleDateFormat sdf, final Date specialDate) {
        return sdf.format(specialDate);
    }

    /**
     * 价格单位从分转成为元，且格式为00.00
     *
     * @param price
     * @return
     */
    public static String formatCashStyle(int price) {
        // Cents become a decimal amount: 12345 gives "123.45" and -5 gives "-0.05". Float division
        // keeps about seven significant digits, so very large amounts are rounded. String.format
        // also uses the default locale's decimal separator.
        final float floatPrice = price / 100f;
        final String strFormat = "%.2f";
        final String strYuan = String.format(strFormat, floatPrice);
        return strYuan;
    }

    /**
     * 分数除以100，且格式为0.00
     *
     * @param price
     * @return
     */
    public static String formatScoreStyle(float price) {
        // Applies the same scaling to a score: 250 gives "2.50".
        final float floatPrice = price / 100f;
        final String strFormat = "%.2f";
        final String strScore = String.format(strFormat, floatPrice);
        return strScore;
    }

    /**
     * value值去空
     *
     * @param value
     * @return
     */
    public static String getValue(String value) {
        return value == null ? "" : value;
    }

    /**
     * URLEncode
     *
     * @param value
     * @return
     */
    public static String getURLEncode(String value) {
        // The one-argument encode uses the platform default charset and form encoding, so a space
        // becomes "+".
        return URLEncoder.encode(value);
    }

    /**
     * 检测邮箱
     *
     * @param email
     * @return
     */
    public static boolean checkEmail(String email) {
        // The local part allows letters, digits, "_", "-" and ".". The domain is a run of dotted
        // labels or a bracketed numeric prefix, and it must end in 2 to 4 letters or 1 to 3
        // digits, so a six-letter top-level domain fails.
        final Pattern pattern = Pattern.compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");

        return pattern.matcher(email).matches();
    }

    /**
     * 检测输入的手机号码
     *
     * @param phone
     * @return
     */
    public static boolean checkPhone(String phone) {
        // Accepts exactly eleven digits, starting with 1 and with a second digit from 3 to 9;
        // spaces, a leading + or a country code all fail.
        final Pattern pattern = Pattern.compile("^1[3-9]\\d{9}$");
        return pattern.matcher(phone).matches();

    }

    /**
     * 将list转换为string[]
     *
     * @param arrayList
     * @return
     */
    public static String[] listToArray(List<String> arrayList) {
        String[] ss = null;
        // A null list gives null here, while arrayToList turns a null array into an empty list.
        if (arrayList != null) {
            final int size = arrayList.size();
            ss = arrayList.toArray(new String[size]);
        }
        return ss;
    }

    /**
     * 将str[]转换为list
     *
     * @param array
     * @return
     */
    public static List<String> arrayToList(String[] array) {
        final List<String> arrayList = new ArrayList<String>();
        if (array != null) {
            for (final String str : array) {
                arrayList.add(str);
            }
        }
        return arrayList;
    }

    /**
     * 将JSONArray转换成List<String>
     *
     * @param jsonArray
     * @return
     */
    public static List<String> jsonArrayToList(JSONArray jsonArray) {
        List<String> list = null;
        if (jsonArray == null) {
            return list;
        }
        list = new ArrayList<String>();

        try {
            String value;
            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); ++i) {
                    value = jsonArray.getString(i);
                    list.add(value);
                }
            }
        } catch (JSONException e) {
            // Any failure discards the partial result, so callers get null both for a null input
            // and for an unreadable element.
            list = null;
        }

        return list;
    }

    /**
     * 按当前语言获取标签名称
     *
     * @param label 标签名称为json对象格式string
     * @return
     */
    public static String getLocaleTagLabel(String label) {
        String result = "";
        try {
            JSONObject jsonObject = new JSONObject(label);
            String local = Locale.getDefault().getLanguage();
            // Only the language is compared with "zh", so every Chinese locale reads "zh_CN" and
            // all other languages read "en_US".
            if (local.trim().equals(Locale.CHINESE.toString().trim())) {
                result = jsonObject.getString("zh_CN");
            } else {
                result = jsonObject.getString("en_US");
            }
        } catch (JSONException e) {
            // Invalid JSON or a missing key leaves the result as "".
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 获取没翻译的标签名称, 标签名称为json对象格式string
     *
     * @param label
     * @return
     */
    public static String getTagLabelOfUS(String label) {
        String result = "";
        try {
            JSONObject jsonObject = new JSONObject(label);
            // Reads "en_US" whatever the device language; errors leave the result as "".
            result = jsonObject.getString("en_US");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

}
