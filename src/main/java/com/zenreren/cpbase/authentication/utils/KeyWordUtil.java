/*
 * Builds a SpannableString with a foreground color span over each match of the keyword. Null text
 * gives an empty string, and a null or empty keyword leaves the text uncolored.
 */
package com.zenreren.cpbase.authentication.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import java.util.Locale;

/**
 * 关键字高亮
 */
public class KeyWordUtil {

    /**
     * Colours every occurrence of the keyword in the text, ignoring case.
     */
    public static SpannableString matcherSearchTitle(int color, String text, String keyword) {
        SpannableString s = new SpannableString(text == null ? "" : text);
        if (text == null || keyword == null || keyword.isEmpty()) {
            return s;
        }
        // Locale.ROOT keeps the lowercasing the same in every device language. Example: text
        // "Abab" with keyword "AB" gets spans 0-2 and 2-4, and the search resumes at end, so
        // matches never overlap.
        String lowerText = text.toLowerCase(Locale.ROOT);
        String lowerKey = keyword.toLowerCase(Locale.ROOT);
        int start = lowerText.indexOf(lowerKey);
        while (start >= 0) {
            int end = start + lowerKey.length();
            s.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = lowerText.indexOf(lowerKey, end);
        }
        return s;
    }
}
