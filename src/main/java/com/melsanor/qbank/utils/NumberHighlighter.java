/*
 * Wraps a string in a SpannableString and styles each maximal run of ASCII digits by relative
 * size, by color, or both. Example: "共12题3分" gets spans over "12" and "3" only.
 */
package com.melsanor.qbank.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 数字高亮
 * */

public class NumberHighlighter {
    /** 数字缩放 */
    public static SpannableString scaleNumbers(String input, float fontScale) {
        final String t = "[\\d]+";

        Pattern pattern = Pattern.compile(t);
        Matcher matcher = pattern.matcher(input);

        SpannableString spannableString = new SpannableString(input);
        while (matcher.find()) {
            // A new span object is created for each match, because setting the same span object
            // again on a text moves it instead of adding a second range. With INCLUSIVE_EXCLUSIVE,
            // text later inserted right before a run takes the style, while text inserted right
            // after it does not.
            spannableString.setSpan(new RelativeSizeSpan(fontScale), matcher.start(), matcher.end(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        return spannableString;
    }

    /** 数字变色 */
    public static SpannableString colorNumbers(String input, int color) {
        final String t = "[\\d]+";

        Pattern pattern = Pattern.compile(t);
        Matcher matcher = pattern.matcher(input);

        SpannableString spannableString = new SpannableString(input);
        while (matcher.find()) {
            // Uses the same digit matching as scaleNumbers, adding one color span per run.
            spannableString.setSpan(new ForegroundColorSpan(color), matcher.start(), matcher.end(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        return spannableString;
    }

    /** 数字缩放且变色 */
    public static SpannableString scaleAndColorNumbers(String input, float fontScale, int color) {
        final String t = "[\\d]+";

        Pattern pattern = Pattern.compile(t);
        Matcher matcher = pattern.matcher(input);

        SpannableString spannableString = new SpannableString(input);
        while (matcher.find()) {
            // Each run gets two separate spans, one per style, each created fresh for the reason
            // given above.
            spannableString.setSpan(new RelativeSizeSpan(fontScale), matcher.start(), matcher.end(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(color), matcher.start(), matcher.end(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        return spannableString;
    }
}
