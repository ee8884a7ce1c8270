/*
 * Static, stateless formatters for question numbering: letters, circled numbers, Chinese numerals
 * and English words. Each covers a limited range, and several fall back to plain digits outside
 * it.
 */
package com.zenreren.ai.test.base.lib;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * 数字与字母、带圈数字、中文数字、英文单词之间的转换
 */
public class NumberUtil {
    /**
     * Requires at least one digit on each side of the point: -3.14 and 7 match, while .5, 1. and
     * +1 do not.
     */
    private static final Pattern NUMERIC = Pattern.compile("-?[0-9]+(\\.[0-9]+)?");
    private static final char[] CH_NUMBER = {'零', '一', '二', '三', '四', '五', '六', '七', '八', '九'};
    private static final String[] CH_UNIT = {"", "十", "百", "千"};
    private static final String[] EN_ONES = {"Zero", "One", "Two", "Three", "Four", "Five", "Six",
            "Seven", "Eight", "Nine", "Ten", "Eleven", "Twelve", "Thirteen", "Fourteen", "Fifteen",
            "Sixteen", "Seventeen", "Eighteen", "Nineteen"};
    private static final String[] EN_TENS = {"", "", "Twenty", "Thirty", "Forty", "Fifty", "Sixty",
            "Seventy", "Eighty", "Ninety"};

    /**
     * 是否为数字（整数或小数，可带负号）
     */
    public static boolean isNumeric(String str) {
        return !TextUtils.isEmpty(str) && NUMERIC.matcher(str).matches();
    }

    /**
     * 1->A, 2->B ...
     */
    public static char int2Char(int number) {
        // There is no range check: 26 gives Z, and 0 gives the character just before A.
        return (char) ('A' + number - 1);
    }

    /**
     * A->1, B->2 ...; a letter in either case, otherwise the text is read as a number and a
     * NumberFormatException is thrown when it is not one.
     */
    public static int Char2Int(String str) {
        String s = str.trim();
        if (s.length() == 1 && Character.isLetter(s.charAt(0))) {
            // Lower case is upper-cased first, so b and B both give 2.
            return Character.toUpperCase(s.charAt(0)) - 'A' + 1;
        }
        return Integer.parseInt(s);
    }

    /**
     * 带圈数字：1->①，20->⑳，21~35->㉑~㉟，36~50->㊱~㊿，其余用括号，如(51)
     */
    public static String getOvalNumeric(int number) {
        if (number >= 1 && number <= 20) {
            // Each of the three ranges maps onto its own run of code points. For 21 the offset is
            // 0, giving 0x3251, the ㉑ of the comment above.
            return String.valueOf((char) (0x2460 + number - 1));
        } else if (number >= 21 && number <= 35) {
            return String.valueOf((char) (0x3251 + number - 21));
        } else if (number >= 36 && number <= 50) {
            return String.valueOf((char) (0x32B1 + number - 36));
        }
        // 0 and negative numbers also take this form, for example (0).
        return "(" + number + ")";
    }

    /**
     * 阿拉伯数字（1~9999）转中文数字，10->一十，11->一十一，105->一百零五
     */
    public static String numberToCH(int number) {
        StringBuilder builder = new StringBuilder();
        boolean zero = false;
        // Digits are read from the units up and prepended, and unit is the index into CH_UNIT.
        // Tracing 105: 5 gives 五, the 0 gives 零五 and sets zero, then 1 gives 一百零五. A 0 or negative
        // number gives an empty string.
        for (int unit = 0; number > 0; unit++) {
            int digit = number % 10;
            if (digit == 0) {
                // 连续的零只读一个，末尾的零不读
                if (builder.length() > 0 && !zero) {
                    builder.insert(0, CH_NUMBER[0]);
                    zero = true;
                }
            } else {
                builder.insert(0, CH_UNIT[unit]);
                builder.insert(0, CH_NUMBER[digit]);
                // Reset so that a later zero can add one 零 again, as in 1010 giving 一千零一十.
                zero = false;
            }
            number /= 10;
        }
        return builder.toString();
    }

    /**
     * 数字转英文单词，1->One，21->Twenty-One；100及以上直接返回数字
     */
    public static String formatEnglishNumeric(int number) {
        if (number >= 0 && number < 20) {
            return EN_ONES[number];
        } else if (number >= 20 && number < 100) {
            int ones = number % 10;
            // 45 gives Forty-Five, while a round ten such as 30 gives just Thirty.
            return ones == 0 ? EN_TENS[number / 10] : EN_TENS[number / 10] + "-" + EN_ONES[ones];
        }
        return String.valueOf(number);
    }
}
