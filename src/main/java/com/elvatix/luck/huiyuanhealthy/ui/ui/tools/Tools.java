/*
 * Static helpers that turn loosely typed server values into strings, ints and booleans, check
 * phone and ID numbers, and convert between epoch seconds and date text. The date methods create a
 * new SimpleDateFormat on every call, so they use the device's default time zone.
 */
package com.elvatix.luck.huiyuanhealthy.ui.ui.tools;

import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

public class Tools {

    /** null or blank */
    public static boolean isNull(String str) {
        // Whitespace-only text such as "  " counts as empty.
        return str == null || str.trim().length() == 0;
    }

    /** the view's text is blank */
    public static boolean isNull(TextView tv) {
        return tv == null || tv.getText() == null || isNull(tv.getText().toString());
    }

    public static String formatString(Object obj) {
        return obj == null ? "" : obj.toString();
    }

    public static int formatNumInt(Object obj) {
        if (obj == null) {
            return 0;
        }
        if (obj instanceof Number) {
            return ((Number) obj).intValue();
        }
        try {
            // Text is parsed as a double and then truncated, so "3.7" gives 3 and "abc" gives 0;
            // Number values are truncated the same way by intValue.
            return (int) Double.parseDouble(obj.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static boolean formatBoolean(Object obj) {
        if (obj instanceof Boolean) {
            return (Boolean) obj;
        }
        String s = formatString(obj).trim();
        // null becomes "" and returns false; "TRUE" and "1" return true, and any other text
        // returns false.
        return s.equalsIgnoreCase("true") || s.equals("1");
    }

    /** 11-digit mainland mobile number */
    public static boolean isMobileNO(String mobiles) {
        // After trimming, the text must be exactly 11 digits: a 1, then a digit from 3 to 9, then
        // nine more digits.
        return mobiles != null && Pattern.matches("^1[3-9]\\d{9}$", mobiles.trim());
    }

    /** 18-char ID number with its check digit, or the 15-digit old form */
    public static boolean personIdValidation(String id) {
        if (id == null) {
            return false;
        }
        if (id.matches("^\\d{15}$")) {
            return true;
        }
        // An 18-character ID must be 17 digits followed by a digit or X/x. The 15-digit form has
        // no check digit and passes on its format alone.
        if (!id.matches("^\\d{17}[\\dXx]$")) {
            return false;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        char[] codes = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            // Each of the first 17 digits is weighted and the results are summed; the sum mod 11
            // indexes codes. For example, a sum of 200 gives 200 % 11 = 2, so the last character
            // must be X or x.
            sum += (id.charAt(i) - '0') * weights[i];
        }
        return codes[sum % 11] == Character.toUpperCase(id.charAt(17));
    }

    /** epoch seconds -> "H:mm" */
    public static String SubTime2(String secs) {
        // Seconds are multiplied by 1000 because Date takes milliseconds. Unlike SubTime3, a
        // non-numeric input throws NumberFormatException here.
        return new SimpleDateFormat("H:mm").format(new Date(Long.parseLong(secs.trim()) * 1000L));
    }

    /** epoch seconds -> "yyyy-MM-dd HH:mm" */
    public static String SubTime3(String secs) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Long.parseLong(secs.trim()) * 1000L));
        } catch (NumberFormatException e) {
            // Input that is not a number is returned unchanged instead of formatted.
            return secs;
        }
    }

    /** "8:30" -> minutes of the day, comparable with SubTime2's text */
    public static long getTimeToLong(String time) {
        String[] hm = time.trim().split(":");
        // "8:30" gives 8*60+30 = 510; text without a colon, or with non-digits, throws.
        return Long.parseLong(hm[0]) * 60 + Long.parseLong(hm[1]);
    }

    /** "yyyy-M-d H:mm" -> epoch seconds (0 when unreadable) */
    public static long getStringTimeToLong(String time) {
        try {
            // Dividing the milliseconds by 1000 gives seconds. Single-letter fields also accept
            // zero-padded numbers.
            return new SimpleDateFormat("yyyy-M-d H:mm").parse(time).getTime() / 1000L;
        } catch (ParseException e) {
            return 0;
        }
    }

    /** "yyyy-MM-dd" -> epoch seconds as text ("" when unreadable) */
    public static String getStringToGetLongTime(String date) {
        try {
            // Gives the start of that day in the default time zone, in seconds.
            return String.valueOf(new SimpleDateFormat("yyyy-MM-dd").parse(date).getTime() / 1000L);
        } catch (ParseException e) {
            return "";
        }
    }
}
