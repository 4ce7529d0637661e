/*
 * Validates 11-digit numbers that start with 1 and formats numbers into 3-4-4 groups with a chosen
 * separator.
 */
package com.melsanor.qbank.utils;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhoneUtils {


    /**
     * 是否是电话号码
     */
    public static boolean isPhoneNumber(String phoneNum) {
        if (TextUtils.isEmpty(phoneNum) || TextUtils.isEmpty(phoneNum.trim())) {
            return false;
        } else {
            // The string is matched untrimmed, so surrounding spaces make it fail; " 13812345678"
            // gives false.
            String regex = "^1\\d{10}";
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(phoneNum);
            return matcher.matches();
        }
    }


        /**
         *
         * @param phoneNum 号码
         * @param split 字符间隔
         */
    public static String formatPhoneNumber(String phoneNum, String split) {
        // Blank input or an empty separator is returned unchanged.
        if (TextUtils.isEmpty(phoneNum) || TextUtils.isEmpty(phoneNum.trim())) {
            return phoneNum;
        }

        if (TextUtils.isEmpty(split)) {
            return phoneNum;
        }

        // Whitespace is removed before grouping; digits beyond the eleventh stay in the last
        // group.
        String result = phoneNum.replaceAll("[\\s]+", "");
        int length = result.length();

        StringBuilder builder = new StringBuilder(result);

        // "13812345678" with "-" gives "138-1234-5678", and "1381234" gives "138-1234". The second
        // index is offset by the split length so it falls after the seventh digit.
        if (length > 7) {
            builder
                    .insert(3, split)
                    .insert(7 + split.length(), split);
        } else if (length > 3) {
            builder.insert(3, split);
        }

        return builder.toString();
    }

}
